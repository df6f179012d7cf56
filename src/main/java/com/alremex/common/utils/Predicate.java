/*
 * Declares a single-method test that yields true or false for a T value.
 */
package com.alremex.common.utils;

public interface Predicate<T> {
    boolean test(T t);
}
