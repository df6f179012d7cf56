/*
 * Callback with no parameters that signals an operation has finished.
 */
package com.alremex.common;

@FunctionalInterface
public interface SimpleCallback {
    void done();
}
