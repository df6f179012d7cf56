// Stand-in for Firebase IID's InstanceIdResult (the real push registration needs the Play services
// app on the device).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
