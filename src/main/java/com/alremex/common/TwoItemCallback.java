/*
 * Callback that delivers two values of independent types in a single call.
 */
package com.alremex.common;

@FunctionalInterface
public interface TwoItemCallback<O, T> {
    void done(O t1, T t2);
}
