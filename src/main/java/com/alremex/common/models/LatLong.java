/*
 * Holds a latitude and a longitude as nullable Doubles under the Gson keys lat and lng; the
 * two-argument constructor takes latitude first.
 */
package com.alremex.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class LatLong {

    @Expose
    @SerializedName("lng")
    public Double lng;
    @Expose
    @SerializedName("lat")
    public Double lat;

    public LatLong() {
    }

    public LatLong(double latitude, double longitude) {
        lat = latitude;
        lng = longitude;
    }
}
