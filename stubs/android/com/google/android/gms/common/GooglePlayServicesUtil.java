// Stand-in for Google Play services base's GooglePlayServicesUtil (the real one checks for the Play
// services app, which is not on these devices). The stand-ins in stubs/ serve the Play services
// APIs the app uses from Android's LocationManager, so they are available when it is.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return context.getSystemService(Context.LOCATION_SERVICE) != null
                ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    /** A dialog telling of the error, or null for SUCCESS; there is nothing to install or update. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (" + new ConnectionResult(errorCode) + ")")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
