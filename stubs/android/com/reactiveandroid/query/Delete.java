// Stand-in: a small replacement for ReActiveAndroid, the ORM the app was built with (not served).
package com.reactiveandroid.query;

import com.reactiveandroid.ReActiveAndroid;
import com.reactiveandroid.Model;
import com.reactiveandroid.internal.database.TableInfo;

/** Deletes every row of a table. */
public final class Delete extends ExecutableQueryBase<Model> {

    private final Class<? extends Model> table;

    private Delete(Class<? extends Model> table) {
        this.table = table;
    }

    public static Delete from(Class<? extends Model> table) {
        return new Delete(table);
    }

    @Override
    public void execute() {
        TableInfo info = ReActiveAndroid.getTableInfo(table);
        info.getDatabase().getWritableDatabase().delete(info.getName(), null, null);
    }
}
