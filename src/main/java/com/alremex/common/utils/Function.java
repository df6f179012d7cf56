/*
 * Declares a single-method mapping from a T value to an R result.
 */
package com.alremex.common.utils;

public interface Function<T, R> {
    R apply(T t);
}
