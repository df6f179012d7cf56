// Stand-in for Google Play services maps' MapsInitializer (the real maps library needs the Play
// services app on the device). The stand-in map needs no set-up.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
