/*
 * Checks that a CloudFarmReport and a ParseACL come back unchanged after being written to and read
 * from a real Android Parcel. The report takes the full Parceler path: wrap, writeParcelable,
 * rewind, readParcelable, unwrap. The ACL case calls its converter directly, and a string written
 * after it checks that fromParcel reads back exactly what toParcel wrote.
 */
package com.alremex.common.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.alremex.common.utils.services.ParseDotComService;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The farm report screen receives its CloudFarmReport through a parcel ("cloudReport").
 */
@RunWith(RobolectricTestRunner.class)
public class CloudFarmReportParcelTest {

    @Test
    public void propertiesSurviveAParcel() {
        // Registering the subclass lets Parse create CloudFarmReport instances, so it has to
        // happen before the report below is constructed.
        ParseObject.registerSubclass(CloudFarmReport.class);
        // A ParseObject needs Parse set up, as the app's ParseDotComService does at start.
        try {
            // The catch lets the test go on when Parse is already initialized in this process and
            // initialize throws IllegalStateException.
            Parse.initialize(new Parse.Configuration.Builder(RuntimeEnvironment.getApplication())
                    .applicationId("propertyforce").clientKey("").server("http://127.0.0.1:1337/parse/").build());
        } catch (IllegalStateException alreadySetUp) {
        }
        // These are two property rows that mix number and string values. The final assertEquals
        // compares the whole JsonArray, so every key and value must survive the parcel.
        JsonArray properties = JsonParser.parseString("["
                + "{\"A000_PropertyNumber\": 1, \"A002_HouseNumber\": \"12\", \"Status\": \"Contacted\"},"
                + "{\"A000_PropertyNumber\": 2, \"A002_HouseNumber\": \"14\", \"Status\": \"No Contact\"}]")
                .getAsJsonArray();
        CloudFarmReport report = new CloudFarmReport();
        report.setName("Elm St");
        report.setProperties(properties);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(Parcels.wrap(report), 0);
        // Writing leaves the position at the end of the data, so the parcel must be rewound before
        // anything can be read back.
        parcel.setDataPosition(0);
        // The test class's loader is used to find the Parceler-generated wrapper class when
        // reading.
        Parcelable read = parcel.readParcelable(getClass().getClassLoader());
        parcel.recycle();
        CloudFarmReport copy = Parcels.unwrap(read);

        assertEquals("Elm St", copy.getName());
        assertEquals(properties, copy.getProperties());
    }

    /** The converter named on the report's ACL keeps each id's read and write access. */
    @Test
    public void anACLSurvivesAParcel() {
        ParseACL acl = new ParseACL();
        acl.setPublicReadAccess(true);
        acl.setWriteAccess("agent-1", true);
        ParseDotComService.ParseACLParcelConverter converter = new ParseDotComService.ParseACLParcelConverter();

        Parcel parcel = Parcel.obtain();
        converter.toParcel(acl, parcel);
        // This sentinel follows the ACL data. Reading it back as "next" shows that fromParcel
        // consumed exactly the bytes that toParcel wrote, no more and no fewer.
        parcel.writeString("next");
        parcel.setDataPosition(0);
        ParseACL copy = converter.fromParcel(parcel);
        String next = parcel.readString();
        parcel.recycle();

        // Public read was granted and public write was not. The id was given write access only, so
        // each flag is checked separately, per id and per kind of access.
        assertTrue(copy.getPublicReadAccess());
        assertFalse(copy.getPublicWriteAccess());
        assertTrue(copy.getWriteAccess("agent-1"));
        assertFalse(copy.getReadAccess("agent-1"));
        assertEquals("next", next);
    }
}
