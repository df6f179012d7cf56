/*
 * Saves a farm report with three properties into the app's database, reads it back, deletes one
 * property and then deletes all reports, checking the stored rows after each step. setUp waits for
 * the background AppDatabase.init that the application starts. tearDown resets the private static
 * initComplete flag, so the next case waits for its own application's init. saveReport builds the
 * report from JSON parsed with Gson and waits on a latch for setData's callback. It then sorts by
 * street, which stores the report and gives it an id.
 */
package com.alremex.common.utils.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.alremex.common.models.FarmReport;
import com.alremex.common.models.FarmReportProperty;
import com.alremex.common.models.LatLong;
import com.alremex.common.utils.services.WebServiceFarmReport;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The farm report tables through AppDatabase.init and the FarmReport model.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    /**
     * The houses are listed out of street order so the sorting shows. Sorted by street they read 3
     * Elm St, 20 Elm St, 5 Pine St. House 3 coming before 20 shows that numbers are compared as
     * numbers, since as text "20" would come first.
     */
    private static final String FARM_DATA = "{\"reportId\": \"r-1\", \"Properties\": ["
            + "{\"A002_HouseNumber\": \"5\", \"A004_StreetName\": \"Pine St\"},"
            + "{\"A002_HouseNumber\": \"20\", \"A004_StreetName\": \"Elm St\"},"
            + "{\"A002_HouseNumber\": \"3\", \"A004_StreetName\": \"Elm St\"}]}";

    private Context context;

    @Before
    public void setUp() throws InterruptedException {
        context = RuntimeEnvironment.getApplication();
        // The application's start runs AppDatabase.init on a background thread; the test waits for
        // it rather than opening the database a second time beside it.
        for (int i = 0; i < 100 && !AppDatabase.isInitComplete(); i++) {
            Thread.sleep(100);
        }
        assertTrue(AppDatabase.isInitComplete());
    }

    /** The flag outlives the case's application: the next case's start is awaited afresh. */
    @After
    public void tearDown() throws ReflectiveOperationException {
        Field initComplete = AppDatabase.class.getDeclaredField("initComplete");
        initComplete.setAccessible(true);
        initComplete.setBoolean(null, false);
    }

    /** A report with three properties, sorted by street (which saves it); returns its id. */
    private long saveReport() throws InterruptedException {
        FarmReport report = new FarmReport(context);
        report.setName("Elm and Pine");
        // Fixed epoch milliseconds let the read-back compare getTime exactly.
        report.createDate = new Date(1700000000000L);
        report.zoom = 15.5;
        report.setCenter(new LatLong(33.5, -117.25));
        CountDownLatch dataSet = new CountDownLatch(1);
        // setData finishes asynchronously. Its callback counts down the latch, and the await fails
        // the test after ten seconds.
        report.setData(new Gson().fromJson(FARM_DATA, WebServiceFarmReport.class), context, dataSet::countDown);
        assertTrue(dataSet.await(10, TimeUnit.SECONDS));

        report.sortPropertyList(FarmReport.SORT_ORDER.STREET, context);
        // A positive id shows that sorting saved the report.
        assertTrue(report.getId() > 0);
        return report.getId();
    }

    private static String address(FarmReportProperty property) {
        return property.getData().get("A002_HouseNumber").getAsString() + " "
                + property.getData().get("A004_StreetName").getAsString();
    }

    @Test
    public void savedReportReadsBackWithItsPropertiesInOrder() throws InterruptedException {
        long id = saveReport();

        FarmReport loaded = FarmReport.get(id);

        assertEquals("Elm and Pine", loaded.getName());
        assertEquals(1700000000000L, loaded.createDate.getTime());
        assertEquals(15.5, loaded.zoom, 0);
        // The center's longitude comes back through getShape's JSON object rather than as a
        // LatLong.
        assertEquals(-117.25, loaded.getShape().get("longitude").getAsDouble(), 0);
        List<FarmReportProperty> properties = loaded.getProperties();
        assertEquals(3, properties.size());
        assertEquals("3 Elm St", address(properties.get(0)));
        assertEquals("20 Elm St", address(properties.get(1)));
        assertEquals("5 Pine St", address(properties.get(2)));
    }

    @Test
    public void deletedPropertyIsGoneFromTheStoredReport() throws InterruptedException {
        long id = saveReport();
        FarmReport report = FarmReport.get(id);
        CountDownLatch deleted = new CountDownLatch(1);
        AtomicReference<Throwable> error = new AtomicReference<>();

        // Deletes the first stored property, 3 Elm St. Both success and failure count down the
        // latch, and failure also records its throwable.
        report.deleteProperty(0, deleted::countDown, e -> {
            error.set(e);
            deleted.countDown();
        });

        assertTrue(deleted.await(10, TimeUnit.SECONDS));
        assertNull(error.get());
        // The report is reloaded from the database, so the check sees what was stored and not the
        // in-memory report.
        List<FarmReportProperty> properties = FarmReport.get(id).getProperties();
        assertEquals(2, properties.size());
        assertEquals("20 Elm St", address(properties.get(0)));
        assertEquals("5 Pine St", address(properties.get(1)));
    }

    @Test
    public void deleteAllCommitsBothDeletes() throws InterruptedException {
        saveReport();

        FarmReport.deleteAll();

        // Both tables must be empty, the property rows as well as the reports.
        assertEquals(0, AbstractModel.Companion.getAll(FarmReport.class).size());
        assertEquals(0, AbstractModel.Companion.getAll(FarmReportProperty.class).size());
    }
}
