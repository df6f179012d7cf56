/*
 * Groups the Gson data classes used to build a net sheet request body; the outer class has no
 * state of its own. Each @SerializedName fixes a field's JSON key, and @Expose marks the field for
 * Gson configurations that handle exposed fields only.
 */
package com.alremex.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class NetSheetBody {

    /**
     * Describes the escrow provider: a named company with an estimated cost, a boolean flag, and a
     * location.
     */
    public static class EscrowServices {

        @Expose
        @SerializedName("other")
        public Other other;
        @Expose
        @SerializedName("isOldRepublic")
        public boolean isOldRepublic;
        @Expose
        @SerializedName("location")
        public Location location;

        /**
         * No args constructor for use in serialization
         *
         */
        public EscrowServices() {
        }

        /**
         * This constructor leaves the boolean flag false.
         */
        public EscrowServices(Other other, Location location) {
            this.other = other;
            this.location = location;
        }

    }

    /**
     * The amount is a whole-number Integer, and a null amount is left out by Gson's default
     * settings.
     */
    public static class Credit {

        @Expose
        @SerializedName("amount")
        public Integer amount;
        @Expose
        @SerializedName("description")
        public String description;

        /**
         * No args constructor for use in serialization
         *
         */
        public Credit() {
        }

        public Credit(Integer amount, String description) {
            this.amount = amount;
            this.description = description;
        }

    }

    /**
     * Has no constructors of its own, so callers fill each field directly.
     */
    public static class Agent {

        @Expose
        @SerializedName("phone")
        public String phone;
        @Expose
        @SerializedName("name")
        public String name;
        @Expose
        @SerializedName("email")
        public String email;
        @Expose
        @SerializedName("company")
        public String company;

    }

    public static class Other {

        @Expose
        @SerializedName("companyName")
        public String companyName;
        @Expose
        @SerializedName("estimatedCost")
        public Integer estimatedCost;

        /**
         * No args constructor for use in serialization
         *
         */
        public Other() {
        }

        public Other(String companyName, Integer estimatedCost) {
            this.companyName = companyName;
            this.estimatedCost = estimatedCost;
        }

    }

    /**
     * The state fields are package-private, so outside code sets them only through the State
     * constructor.
     */
    public static class Location {

        @Expose
        @SerializedName("state")
        String stateName;
        @Expose
        @SerializedName("city")
        public String city;
        @Expose
        @SerializedName("county")
        public String county;
        @Expose
        @SerializedName("stateAbbreviation")
        String stateAbbreviation;

        public Location(){}

        /**
         * Fills only the two state fields from the given State; city and county stay null.
         */
        public Location(State state){
            stateName = state.getName();
            stateAbbreviation = state.getAbbreviation();
        }

        public Location(String city, String county) {
            this.city = city;
            this.county = county;
        }
    }

    /**
     * Every field is package-private, so code outside the package fills it through the full
     * constructor.
     */
    public static class Address {

        @Expose
        @SerializedName("lineOne")
        String lineOne;
        @Expose
        @SerializedName("lineTwo")
        String lineTwo;
        @Expose
        @SerializedName("city")
        String city;
        @Expose
        @SerializedName("state")
        String stateName;
        @Expose
        @SerializedName("stateAbbreviation")
        String stateAbbreviation;
        @Expose
        @SerializedName("zip")
        String zip;
        @Expose
        @SerializedName("county")
        String county;

        /**
         * No args constructor for use in serialization
         *
         */
        public Address() {
        }

        public Address(String lineOne, String lineTwo, String city, String stateName, String stateAbbreviation, String zip, String county) {
            this.lineOne = lineOne;
            this.lineTwo = lineTwo;
            this.city = city;
            this.stateName = stateName;
            this.stateAbbreviation = stateAbbreviation;
            this.zip = zip;
            this.county = county;
        }

    }

    /**
     * The amount is in whole units, like Credit's.
     */
    public static class AdditionalFee {

        @Expose
        @SerializedName("description")
        String description;
        @Expose
        @SerializedName("amount")
        Integer amount;

        /**
         * No args constructor for use in serialization
         *
         */
        public AdditionalFee() {
        }

        public AdditionalFee(String description, Integer amount) {
            this.description = description;
            this.amount = amount;
        }

    }
}
