// Stand-in: a small replacement for ReActiveAndroid, the ORM the app was built with (not served).
package com.reactiveandroid.query;

import com.reactiveandroid.Model;

/** A query that changes rows of a T table when executed. */
public abstract class ExecutableQueryBase<T extends Model> {

    public abstract void execute();
}
