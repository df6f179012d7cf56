/*
 * Pairs a permission request code with a callback that reports whether the permission was granted.
 */
package com.alremex.common;

public interface PermissionHandler {
    int getRequestCode();

    void permissionResult(boolean permissionGranted);
}
