// Stand-in: a small replacement for the com.meltetec ORM the app was built with (not served).
package com.meltetec;

/** A row of a @Table class. Subclasses need a no-argument constructor for reading. */
public abstract class Model {

    public Model() {
    }

    /** Inserts the row (id 0) or updates it; returns its id, which is also set on the field. */
    public Long save() {
        return MelteTec.getTableInfo(getClass()).save(this);
    }

    public void delete() {
        MelteTec.getTableInfo(getClass()).delete(this);
    }
}
