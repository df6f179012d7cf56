/*
 * Callback that receives an activity's result as a request code and a result code.
 */
package com.alremex.common;

public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode);
}
