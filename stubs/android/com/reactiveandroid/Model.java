// Stand-in: a small replacement for ReActiveAndroid, the ORM the app was built with (not served).
package com.reactiveandroid;

/** A row of a @Table class. Subclasses need a no-argument constructor for reading. */
public abstract class Model {

    public Model() {
    }

    /** Inserts the row (id 0) or updates it; returns its id, which is also set on the field. */
    public Long save() {
        return ReActiveAndroid.getTableInfo(getClass()).save(this);
    }

    public void delete() {
        ReActiveAndroid.getTableInfo(getClass()).delete(this);
    }
}
