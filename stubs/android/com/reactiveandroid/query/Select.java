// Stand-in: a small replacement for ReActiveAndroid, the ORM the app was built with (not served).
package com.reactiveandroid.query;

import android.database.Cursor;

import com.reactiveandroid.ReActiveAndroid;
import com.reactiveandroid.Model;
import com.reactiveandroid.internal.database.TableInfo;

import java.util.List;

/** SELECT * FROM the table of T [WHERE ...] [ORDER BY ...]; where values are bound as parameters. */
public final class Select<T extends Model> {

    private final Class<T> table;
    private String where;
    private String[] arguments;
    private String orderBy;

    private Select(Class<T> table) {
        this.table = table;
    }

    public static <T extends Model> Select<T> from(Class<T> table) {
        return new Select<>(table);
    }

    public Select<T> where(String where, Object... arguments) {
        this.where = where;
        this.arguments = new String[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            this.arguments[i] = String.valueOf(TableInfo.toSqlValue(arguments[i]));
        }
        return this;
    }

    public Select<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public List<T> fetch() {
        return fetch(null);
    }

    /** The first row, or null when none matches. */
    public T fetchSingle() {
        List<T> rows = fetch("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<T> fetch(String limit) {
        TableInfo info = ReActiveAndroid.getTableInfo(table);
        try (Cursor cursor = info.getDatabase().getWritableDatabase()
                .query(info.getName(), null, where, arguments, null, null, orderBy, limit)) {
            return info.read(table, cursor);
        }
    }
}
