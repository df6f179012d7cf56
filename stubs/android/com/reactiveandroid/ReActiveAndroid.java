// Stand-in: a small replacement for ReActiveAndroid, the ORM the app was built with (not served).
package com.reactiveandroid;

import com.reactiveandroid.internal.database.DatabaseConfig;
import com.reactiveandroid.internal.database.DatabaseInfo;
import com.reactiveandroid.internal.database.TableInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Entry point: opens each configured database (creating its tables) and finds them again. */
public final class ReActiveAndroid {

    private static final Map<Class<?>, DatabaseInfo> databases = new ConcurrentHashMap<>();
    private static final Map<Class<?>, TableInfo> tables = new ConcurrentHashMap<>();

    private ReActiveAndroid() {
    }

    public static void init(ReActiveConfig config) {
        for (DatabaseConfig databaseConfig : config.databaseConfigs) {
            DatabaseInfo database = new DatabaseInfo(config.context, databaseConfig);
            database.getWritableDatabase();
            DatabaseInfo previous = databases.put(databaseConfig.databaseClass, database);
            if (previous != null) {
                previous.close();
            }
            for (TableInfo table : database.getTables()) {
                tables.put(table.getModelClass(), table);
            }
        }
    }

    public static DatabaseInfo getDatabase(Class<?> databaseClass) {
        DatabaseInfo database = databases.get(databaseClass);
        if (database == null) {
            throw new IllegalStateException("Database " + databaseClass.getName() + " is not initialised");
        }
        return database;
    }

    public static TableInfo getTableInfo(Class<?> modelClass) {
        TableInfo table = tables.get(modelClass);
        if (table == null) {
            throw new IllegalStateException("Model " + modelClass.getName() + " is not registered");
        }
        return table;
    }
}
