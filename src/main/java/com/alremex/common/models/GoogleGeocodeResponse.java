/*
 * Gson model of a Google geocoding reply: a status string and a list of results, each with address
 * components, a formatted address, geometry, a place ID and type tags. Geometry nests a point
 * location, a location type and a viewport. A field whose key is absent stays null.
 */
package com.alremex.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GoogleGeocodeResponse {

    /**
     * This stays null when the reply has no results key, so check for null before iterating.
     */
    @Expose
    @SerializedName("results")
    public final List<Result> results = null;
    @Expose
    @SerializedName("status")
    public String status;

    /**
     * A single point, read from the lat and lng keys.
     */
    public class Location {

        @Expose
        @SerializedName("lat")
        public Double lat;
        @Expose
        @SerializedName("lng")
        public Double lng;

    }

    private class AddressComponent {

        @Expose
        @SerializedName("long_name")
        public String longName;
        @Expose
        @SerializedName("short_name")
        public String shortName;
        @Expose
        @SerializedName("types")
        public List<String> types = null;

    }

    public class Geometry {

        @Expose
        @SerializedName("location")
        public Location location;
        @Expose
        @SerializedName("location_type")
        public String locationType;
        @Expose
        @SerializedName("viewport")
        public Viewport viewport;

    }

    public class Northeast {

        @Expose
        @SerializedName("lat")
        public Double lat;
        @Expose
        @SerializedName("lng")
        public Double lng;

    }

    public class Result {

        @Expose
        @SerializedName("address_components")
        public List<AddressComponent> addressComponents = null;
        @Expose
        @SerializedName("formatted_address")
        public String formattedAddress;
        @Expose
        @SerializedName("geometry")
        public Geometry geometry;
        @Expose
        @SerializedName("place_id")
        public String placeId;
        @Expose
        @SerializedName("types")
        public final List<String> types = null;

    }

    public class Southwest {

        @Expose
        @SerializedName("lat")
        public Double lat;
        @Expose
        @SerializedName("lng")
        public Double lng;

    }

    /**
     * Bounds a result by two corners, each its own class with the same lat and lng keys.
     */
    public class Viewport {

        @Expose
        @SerializedName("northeast")
        public Northeast northeast;
        @Expose
        @SerializedName("southwest")
        public Southwest southwest;

    }

}
