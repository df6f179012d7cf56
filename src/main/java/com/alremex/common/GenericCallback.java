/*
 * Single-method callback that hands one value of type T to its receiver.
 */
package com.alremex.common;

@FunctionalInterface
public interface GenericCallback<T> {
    void done(T response);
}
