package com.alremex.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MQGeocodeResponse {

    @Expose
    @SerializedName("info")
    public Info info;
    @Expose
    @SerializedName("options")
    public Options options;
    /**
     * null when the reply has no results key.
     */
    @Expose
    @SerializedName("results")
    public final List<Result> results = null;

    public class Copyright {

        @Expose
        @SerializedName("imageUrl")
        public String imageUrl;
        @Expose
        @SerializedName("text")
        public String text;
        @Expose
        @SerializedName("imageAltText")
        public String imageAltText;

    }

    public class DisplayLatLng {

        @Expose
        @SerializedName("lng")
        public Double lng;
        @Expose
        @SerializedName("lat")
        public Double lat;

    }

    public class Info {

        @Expose
        @SerializedName("copyright")
        public Copyright copyright;
        @Expose
        @SerializedName("statuscode")
        public Integer statuscode;
        /**
         * Since the element type is Object, Gson decodes the elements as its generic types.
         */
        @Expose
        @SerializedName("messages")
        public final List<Object> messages = null;

    }

    public class Location {

        @Expose
        @SerializedName("type")
        public String type;
        /**
         * Area levels 1, 3, 4, 5 and 6 are mapped, each with a matching Type field; Gson ignores
         * any key without a field, so an adminArea2 key would be dropped.
         */
        @Expose
        @SerializedName("adminArea1")
        public String adminArea1;
        @Expose
        @SerializedName("adminArea1Type")
        public String adminArea1Type;
        @Expose
        @SerializedName("adminArea3")
        public String adminArea3;
        @Expose
        @SerializedName("adminArea3Type")
        public String adminArea3Type;
        @Expose
        @SerializedName("adminArea4")
        public String adminArea4;
        @Expose
        @SerializedName("adminArea4Type")
        public String adminArea4Type;
        @Expose
        @SerializedName("adminArea5")
        public String adminArea5;
        @Expose
        @SerializedName("adminArea5Type")
        public String adminArea5Type;
        @Expose
        @SerializedName("adminArea6")
        public String adminArea6;
        @Expose
        @SerializedName("adminArea6Type")
        public String adminArea6Type;
        @Expose
        @SerializedName("street")
        public String street;
        /**
         * Reuses the parcelable LatLong model, while displayLatLng uses its own class with the
         * same lat and lng keys.
         */
        @Expose
        @SerializedName("latLng")
        public LatLong latLng;
        @Expose
        @SerializedName("displayLatLng")
        public DisplayLatLng displayLatLng;
        @Expose
        @SerializedName("postalCode")
        public String postalCode;
        @Expose
        @SerializedName("sideOfStreet")
        public String sideOfStreet;
        @Expose
        @SerializedName("linkId")
        public String linkId;
        @Expose
        @SerializedName("unknownInput")
        public String unknownInput;
        @Expose
        @SerializedName("geocodeQuality")
        public String geocodeQuality;
        @Expose
        @SerializedName("geocodeQualityCode")
        public String geocodeQualityCode;
        @Expose
        @SerializedName("dragPoint")
        public Boolean dragPoint;

        /**
         * Neither LatLong nor DisplayLatLng overrides toString, so those two entries print in the
         * default Object form.
         */
        @Override
        public String toString() {
            return "MQGeocodeResponse.Location(" + "street=" + street + ", adminArea6=" + adminArea6 + ", adminArea6Type=" + adminArea6Type + ", adminArea5=" + adminArea5 + ", adminArea5Type=" + adminArea5Type + ", adminArea4=" + adminArea4 + ", adminArea4Type=" + adminArea4Type + ", adminArea3=" + adminArea3 + ", adminArea3Type=" + adminArea3Type + ", adminArea1=" + adminArea1 + ", adminArea1Type=" + adminArea1Type + ", postalCode=" + postalCode + ", geocodeQualityCode=" + geocodeQualityCode + ", geocodeQuality=" + geocodeQuality + ", dragPoint=" + dragPoint + ", sideOfStreet=" + sideOfStreet + ", linkId=" + linkId + ", unknownInput=" + unknownInput + ", type=" + type + ", latLng=" + latLng + ", displayLatLng=" + displayLatLng + ")";
        }
    }

    public class Options {

        /**
         * The Integer and Boolean wrappers stay null when a key is missing.
         */
        @Expose
        @SerializedName("maxResults")
        public Integer maxResults;
        @Expose
        @SerializedName("thumbMaps")
        public Boolean thumbMaps;
        @Expose
        @SerializedName("ignoreLatLngInput")
        public Boolean ignoreLatLngInput;

    }

    /**
     * The input text, as a single string, that this result answers.
     */
    public class ProvidedLocation {

        @Expose
        @SerializedName("location")
        public String location;

    }

    public class Result {

        @Expose
        @SerializedName("providedLocation")
        public ProvidedLocation providedLocation;
        /**
         * Candidate locations for the provided text; null when the key is absent.
         */
        @Expose
        @SerializedName("locations")
        public final List<Location> locations = null;

    }

}
