/*
 * Checks the local database's start-up and its queued-action hook end to end. It waits for the
 * start-up init to finish, then saves a farm report with one property as if left from an earlier
 * session. It opens the main screen and expects both tables emptied and a log entry written. Last,
 * it checks that AppDatabase.runWhenComplete runs an action at once on an open database, and that
 * later init calls do not run it again.
 */
package com.alremex.common.utils.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alremex.common.models.FarmReport;
import com.alremex.common.models.FarmReportProperty;
import com.alremex.common.models.LogEntry;
import com.alremex.testing.Device;
import com.alremex.common.utils.services.WebServiceFarmReport;
import com.alremex.testing.MainScreen;
import com.google.gson.Gson;

import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J46: the application's start opens the local database; the app keeps its log there, clears the
 * farm reports of an earlier session when the main screen opens, and runs an action queued for the
 * database once it is open, once only.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    @Test
    public void theStartOpensTheDatabaseTheAppKeepsItsLogAndClearsOldFarmReports() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Polls for at most 100 × 100 ms, ten seconds, so a slow start fails on the assertion
        // below rather than hanging the run.
        for (int i = 0; i < 100 && !AppDatabase.isInitComplete(); i++) {
            Thread.sleep(100);
        }
        assertTrue(AppDatabase.isInitComplete());
        FarmReport earlier = new FarmReport(app);
        earlier.setName("Left from the last session");
        earlier.createDate = new Date();
        CountDownLatch dataSet = new CountDownLatch(1);
        // setData finishes asynchronously and reports through its callback, so the latch keeps
        // save() from running until setData has called back.
        earlier.setData(new Gson().fromJson("{\"reportId\": \"r-1\", \"Properties\": "
                + "[{\"A002_HouseNumber\": \"5\", \"A004_StreetName\": \"Pine St\"}]}", WebServiceFarmReport.class), app, dataSet::countDown);
        assertTrue(dataSet.await(10, TimeUnit.SECONDS));
        earlier.save();

        Device device = MainScreen.open(MainScreen.newEmail("database"));

        // Both the reports and their property rows must be gone once the main screen has opened.
        assertEquals(0, AbstractModel.Companion.getAll(FarmReport.class).size());
        assertEquals(0, AbstractModel.Companion.getAll(FarmReportProperty.class).size());
        assertTrue(LogEntry.getAll().stream().anyMatch(e -> "Contact information confirmed".equals(e.getMessage())));

        AtomicInteger runs = new AtomicInteger();
        AppDatabase.runWhenComplete(runs::incrementAndGet);
        // The database is already open here, so runWhenComplete must run the action before it
        // returns.
        assertEquals(1, runs.get());   // the database is open: it runs at once
        AtomicInteger opened = new AtomicInteger();
        AppDatabase.init(app, e -> opened.incrementAndGet());
        MainScreen.until(device, 10, () -> runs.get() == 1);
        // Each init call counts its own completion, and the test waits for both, so any rerun of
        // the queued action would already have happened.
        AppDatabase.init(app, e -> opened.incrementAndGet());
        MainScreen.until(device, 10, () -> opened.get() == 2);
        // Two more inits have completed and the count is still one, so the action ran once and not
        // on every init.
        assertEquals(1, runs.get());
    }
}
