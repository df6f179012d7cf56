package com.alremex.common.utils.db;

import android.content.Context;

import bolts.Task;

import com.reactiveandroid.ReActiveAndroid;
import com.reactiveandroid.ReActiveConfig;
import com.reactiveandroid.annotation.Database;
import com.reactiveandroid.internal.database.DatabaseConfig;
import com.alremex.common.GenericCallback;
import com.alremex.common.models.FarmReport;
import com.alremex.common.models.FarmReportProperty;
import com.alremex.common.models.LogEntry;

import java.util.ArrayList;
import java.util.Collection;

@Database(name = AppDatabase.dbName, version = 18)
public class AppDatabase {

    static final String dbName = "propertyforce";

    private static boolean initComplete = false;

    private static Collection<Runnable> whenComplete;

    /**
     * Setup runs on a background thread. completion receives null on success or the
     * RuntimeException on failure. An IllegalStateException is not passed to completion: the
     * database file is deleted and the exception is rethrown inside the task.
     */
    public static void init(final Context context, final GenericCallback<RuntimeException> completion) {
        Task.callInBackground(() -> {
            try {
                DatabaseConfig dc = new DatabaseConfig.Builder(AppDatabase.class)
                        .addModelClasses(LogEntry.class, FarmReport.class, FarmReportProperty.class)
                        .disableMigrationsChecking()
                        .addTypeSerializers(JsonSerializer.class)
                        .build();

                ReActiveAndroid.init(new ReActiveConfig.Builder(context)
                        .addDatabaseConfigs(dc)
                        .build());

                completion.done(null);

                // This is set only after completion.done(null) returns, so code inside that
                // callback still sees isInitComplete() as false.
                initComplete = true;

                // Queued actions run on the background thread, after the completion callback.
                if (whenComplete != null) {
                    for (Runnable action : whenComplete) {
                        action.run();
                    }
                    // Clearing the list means each queued action runs at most once.
                    whenComplete = null;
                }

            } catch (IllegalStateException e) {
                // Delete the stored database file before rethrowing
                context.deleteDatabase(dbName + ".db");
                throw e;
            } catch (RuntimeException e) {
                completion.done(e);

            }


            return null;
        });
    }

    public static boolean isInitComplete() {
        return initComplete;
    }

    /**
     * The list is created lazily. It is emptied and nulled when init finishes.
     */
    public static void runWhenComplete(Runnable action) {
        if (whenComplete == null) {
            whenComplete = new ArrayList<>();
        }
        whenComplete.add(action);
    }


}
