// Stand-in: a small replacement for the com.meltetec ORM the app was built with (not served).
package com.meltetec.query;

import com.meltetec.Model;

/** A query that changes rows of a T table when executed. */
public abstract class ExecutableQueryBase<T extends Model> {

    public abstract void execute();
}
