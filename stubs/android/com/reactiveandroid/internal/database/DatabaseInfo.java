// Stand-in: a small replacement for ReActiveAndroid, the ORM the app was built with (not served).
package com.reactiveandroid.internal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Database;
import com.reactiveandroid.serializer.TypeSerializer;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An open database (file name + ".db", at the @Database version) and its tables. */
public final class DatabaseInfo {

    private final SQLiteOpenHelper helper;
    private final List<TableInfo> tables = new ArrayList<>();
    private final Map<Class<?>, TypeSerializer<Object, Object>> serializers = new HashMap<>();
    private final Map<Class<?>, Class<?>> serializedTypes = new HashMap<>();

    @SuppressWarnings("unchecked")
    public DatabaseInfo(Context context, final DatabaseConfig config) {
        Database database = config.databaseClass.getAnnotation(Database.class);
        for (Class<?> serializerClass : config.typeSerializers) {
            ParameterizedType types = (ParameterizedType) serializerClass.getGenericSuperclass();
            Class<?> deserialized = (Class<?>) types.getActualTypeArguments()[0];
            try {
                serializers.put(deserialized, (TypeSerializer<Object, Object>) serializerClass.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(serializerClass.getName(), e);
            }
            serializedTypes.put(deserialized, (Class<?>) types.getActualTypeArguments()[1]);
        }
        for (Class<?> modelClass : config.modelClasses) {
            tables.add(new TableInfo(modelClass.asSubclass(Model.class), this));
        }
        helper = new SQLiteOpenHelper(context, database.name() + ".db", null, database.version()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (config.migrationsChecking) {
                    throw new IllegalStateException("No migration from version " + oldVersion + " to " + newVersion);
                }
                createTables(db);
            }
        };
    }

    private void createTables(SQLiteDatabase db) {
        for (TableInfo table : tables) {
            db.execSQL(table.getCreateSql());
        }
    }

    public SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    public void beginTransaction() {
        getWritableDatabase().beginTransaction();
    }

    public void endTransaction() {
        getWritableDatabase().endTransaction();
    }

    public void close() {
        helper.close();
    }

    public List<TableInfo> getTables() {
        return tables;
    }

    TypeSerializer<Object, Object> getSerializer(Class<?> type) {
        return serializers.get(type);
    }

    /** The type a field of this type is stored as. */
    Class<?> getStoredType(Class<?> type) {
        Class<?> stored = serializedTypes.get(type);
        return stored != null ? stored : type;
    }
}
