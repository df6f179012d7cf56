package com.alremex.common.models;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.parse.Parse;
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
        ParseObject.registerSubclass(CloudFarmReport.class);
        // A ParseObject needs Parse set up, as the app's ParseDotComService does at start.
        try {
            Parse.initialize(new Parse.Configuration.Builder(RuntimeEnvironment.getApplication())
                    .applicationId("propertyforce").clientKey("").server("http://127.0.0.1:1337/parse/").build());
        } catch (IllegalStateException alreadySetUp) {
        }
        JsonArray properties = JsonParser.parseString("["
                + "{\"A000_PropertyNumber\": 1, \"A002_HouseNumber\": \"12\", \"Status\": \"Contacted\"},"
                + "{\"A000_PropertyNumber\": 2, \"A002_HouseNumber\": \"14\", \"Status\": \"No Contact\"}]")
                .getAsJsonArray();
        CloudFarmReport report = new CloudFarmReport();
        report.setName("Elm St");
        report.setProperties(properties);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(Parcels.wrap(report), 0);
        parcel.setDataPosition(0);
        Parcelable read = parcel.readParcelable(getClass().getClassLoader());
        parcel.recycle();
        CloudFarmReport copy = Parcels.unwrap(read);

        assertEquals("Elm St", copy.getName());
        assertEquals(properties, copy.getProperties());
    }
}
