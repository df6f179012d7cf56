// Stand-in: a small replacement for ReActiveAndroid, the ORM the app was built with (not served).
package com.reactiveandroid.internal.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of one Model class: its @PrimaryKey field and its @Column fields (static and
 * transient fields are skipped), with the row reads and writes done through SQLite.
 */
public final class TableInfo {

    private final Class<? extends Model> modelClass;
    private final String name;
    private final DatabaseInfo database;
    private Field primaryKey;
    private final Map<String, Field> columns = new LinkedHashMap<>();

    TableInfo(Class<? extends Model> modelClass, DatabaseInfo database) {
        this.modelClass = modelClass;
        this.name = modelClass.getAnnotation(Table.class).name();
        this.database = database;
        for (Class<?> c = modelClass; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) {
                    continue;
                }
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    primaryKey = field;
                } else if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    columns.put(field.getAnnotation(Column.class).name(), field);
                }
            }
        }
        if (primaryKey == null) {
            throw new IllegalArgumentException(modelClass.getName() + " has no @PrimaryKey");
        }
    }

    public Class<? extends Model> getModelClass() {
        return modelClass;
    }

    public String getName() {
        return name;
    }

    public DatabaseInfo getDatabase() {
        return database;
    }

    String getCreateSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (").append(primaryKey.getName()).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> column : columns.entrySet()) {
            sql.append(", ").append(column.getKey()).append(' ')
                    .append(sqlType(database.getStoredType(column.getValue().getType())));
        }
        return sql.append(')').toString();
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        } else if (type == long.class || type == Long.class || type == int.class || type == Integer.class
                || type == boolean.class || type == Boolean.class || type == Date.class) {
            return "INTEGER";
        }
        throw new IllegalArgumentException("No column type for " + type.getName());
    }

    public Long save(Model model) {
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> column : columns.entrySet()) {
            put(values, column.getKey(), toStored(column.getValue().getType(), get(column.getValue(), model)));
        }
        long id = getId(model);
        if (id > 0 && db.update(name, values, primaryKey.getName() + " = ?", new String[]{String.valueOf(id)}) > 0) {
            return id;
        }
        if (id > 0) {
            values.put(primaryKey.getName(), id);
        }
        id = db.insertOrThrow(name, null, values);
        set(primaryKey, model, id);
        return id;
    }

    public void delete(Model model) {
        database.getWritableDatabase().delete(name, primaryKey.getName() + " = ?",
                new String[]{String.valueOf(getId(model))});
    }

    private long getId(Model model) {
        Object id = get(primaryKey, model);
        return id == null ? 0 : ((Number) id).longValue();
    }

    /** Reads every row of the cursor into a new instance made by the no-argument constructor. */
    public <T extends Model> List<T> read(Class<T> type, Cursor cursor) {
        List<T> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            T model;
            try {
                java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                model = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + type.getName(), e);
            }
            set(primaryKey, model, cursor.getLong(cursor.getColumnIndexOrThrow(primaryKey.getName())));
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                int index = cursor.getColumnIndex(column.getKey());
                Field field = column.getValue();
                if (index < 0 || (cursor.isNull(index) && field.getType().isPrimitive())) {
                    continue;
                }
                Object value = cursor.isNull(index) ? null
                        : read(cursor, index, database.getStoredType(field.getType()));
                set(field, model, fromStored(field.getType(), value));
            }
            result.add(model);
        }
        return result;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == Date.class) {
            return new Date(cursor.getLong(index));
        }
        throw new IllegalArgumentException("No column type for " + type.getName());
    }

    private Object toStored(Class<?> type, Object value) {
        if (value != null && database.getSerializer(type) != null) {
            value = database.getSerializer(type).serialize(value);
        }
        return toSqlValue(value);
    }

    private Object fromStored(Class<?> type, Object value) {
        if (value != null && database.getSerializer(type) != null) {
            return database.getSerializer(type).deserialize(value);
        }
        return value;
    }

    /** Dates as milliseconds, booleans as 1/0; other values as they are. */
    public static Object toSqlValue(Object value) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        } else if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        return value;
    }

    private static void put(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else if (value instanceof Float) {
            values.put(key, (Float) value);
        } else {
            values.put(key, value.toString());
        }
    }

    private static Object get(Field field, Object model) {
        try {
            return field.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object model, Object value) {
        try {
            field.set(model, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
