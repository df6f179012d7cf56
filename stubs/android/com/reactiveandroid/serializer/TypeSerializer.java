// Stand-in: a small replacement for ReActiveAndroid, the ORM the app was built with (not served).
package com.reactiveandroid.serializer;

/**
 * Stores a field of type D as a column of type S (String, Long, Integer, Double, ...). A
 * subclass names both types in its extends clause; null values are stored as NULL without it.
 */
public abstract class TypeSerializer<D, S> {

    public abstract S serialize(D data);

    public abstract D deserialize(S serialized);
}
