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
     * RuntimeException on failure. On an IllegalStateException the database file is deleted
     * first.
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
                Collection<Runnable> queued;
                synchronized (AppDatabase.class) {
                    initComplete = true;
                    // Taking the list means each queued action runs at most once.
                    queued = whenComplete;
                    whenComplete = null;
                }

                // Queued actions run on the background thread, after the completion callback.
                if (queued != null) {
                    for (Runnable action : queued) {
                        action.run();
                    }
                }

            } catch (IllegalStateException e) {
                // Delete the stored database file before reporting the error
                context.deleteDatabase(dbName + ".db");
                completion.done(e);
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
     * The list is created lazily. It is emptied and nulled when init finishes; an action that
     * comes after that runs at once, on the caller's thread.
     */
    public static void runWhenComplete(Runnable action) {
        synchronized (AppDatabase.class) {
            if (!initComplete) {
                if (whenComplete == null) {
                    whenComplete = new ArrayList<>();
                }
                whenComplete.add(action);
                return;
            }
        }
        action.run();
    }


}
