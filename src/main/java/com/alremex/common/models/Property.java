/*
 * Models one property record returned by a web service, moved between Android components by the
 * parcel wrappers above. Each field names its JSON key twice, once for Gson (@SerializedName with
 * @Expose) and once for Jackson (@JsonProperty), and the nested ComparableSale, AreaSales,
 * Neighbor, PropertyLocation and TransactionHistory classes follow the same pattern. Values are
 * kept as strings; most accessors return them raw, while a few format prices or build Android
 * Address objects and display strings. equals, hashCode and compareTo all compare the text from
 * toString, so two Property objects with the same formatted site address are equal whatever their
 * other fields hold.
 */
package com.alremex.common.models;

import android.content.Context;
import android.location.Address;
import android.text.Html;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alremex.common.R;
import com.alremex.common.utils.AppUtils;
import com.alremex.common.utils.RepConstants;
import com.alremex.common.utils.StringUtilities;
import com.alremex.common.utils.services.AbstractWebServiceBody;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.parceler.Parcel;

@Parcel
@JsonIgnoreProperties({"__type", "responseType"})
public class Property extends AbstractWebServiceBody implements Comparable<Property> {

    // Null until the JSON supplies it; the parcel writes a null list as -1 and reads it back as
    // null.
    @Expose
    @SerializedName("ComparableSales")
    @JsonProperty("ComparableSales")
    public List<ComparableSale> comparableSales = null;

    // Unlike the other lists this starts as an empty ArrayList. A Property built from JSON without
    // a "Locations" key therefore keeps an empty list, which is parcelled as count 0 rather than
    // null.
    @Expose
    @SerializedName("Locations")
    @JsonProperty("Locations")
    public List<PropertyLocation> locations = new ArrayList<>();

    @Expose
    @SerializedName("Neighborhood")
    @JsonProperty("Neighborhood")
    public List<Neighbor> neighborhood = null;

    @Expose
    @SerializedName("TransHistory")
    @JsonProperty("TransHistory")
    public List<TransactionHistory> transHistory = null;

    // Stays null unless the JSON supplies it, and the median and price-range accessors further
    // down dereference it.
    @Expose
    @SerializedName("AreaSales")
    @JsonProperty("AreaSales")
    public AreaSales areaSales;

    @Expose
    @SerializedName("APN")
    @JsonProperty("APN")
    public String apn;

    @Expose
    @SerializedName("AssessedValue")
    @JsonProperty("AssessedValue")
    public String assessedValue;

    @Expose
    @SerializedName("Basement")
    @JsonProperty("Basement")
    public String basement;

    @Expose
    @SerializedName("Baths")
    @JsonProperty("Baths")
    public String baths;

    @Expose
    @SerializedName("Bedrooms")
    @JsonProperty("Bedrooms")
    public String bedrooms;

    @Expose
    @SerializedName("BuildingArea")
    @JsonProperty("BuildingArea")
    public String buildingArea;

    @Expose
    @SerializedName("CityMuniTwp")
    @JsonProperty("CityMuniTwp")
    public String cityMuniTwp;

    @Expose
    @SerializedName("ComparablesMapData")
    @JsonProperty("ComparablesMapData")
    public String comparablesMapData;

    @Expose
    @SerializedName("ComparablesMapEncoding")
    @JsonProperty("ComparablesMapEncoding")
    public String comparablesMapEncoding;

    @Expose
    @SerializedName("ComparablesMapType")
    @JsonProperty("ComparablesMapType")
    public String comparablesMapType;

    // A boxed Boolean keeps "absent" distinct from false, and the parcel encodes that third state
    // explicitly.
    @Expose
    @SerializedName("dataRestrictedByState")
    @JsonProperty("dataRestrictedByState")
    public Boolean dataRestrictedByState;

    @Expose
    @SerializedName("DocumentNumber")
    @JsonProperty("DocumentNumber")
    public String documentNumber;

    // JSON keys are case-sensitive, and this class mixes lower-camel keys such as "fips",
    // "latitude" and the "mailing..." group with upper-camel keys elsewhere. Each name must match
    // the service exactly, or the field stays null.
    @Expose
    @SerializedName("fips")
    @JsonProperty("fips")
    public String fips;

    @Expose
    @SerializedName("Fireplace")
    @JsonProperty("Fireplace")
    public String fireplace;

    @Expose
    @SerializedName("foreclosureStatus")
    @JsonProperty("foreclosureStatus")
    public String foreclosureStatus;

    @Expose
    @SerializedName("GarageNumCars")
    @JsonProperty("GarageNumCars")
    public String garageNumCars;

    @Expose
    @SerializedName("GarageType")
    @JsonProperty("GarageType")
    public String garageType;

    // Coordinates are kept as text. getAddress parses them with Double.parseDouble, so a non-blank
    // value that is not a number throws NumberFormatException there.
    @Expose
    @SerializedName("latitude")
    @JsonProperty("latitude")
    public String latitude;

    @Expose
    @SerializedName("LegalBriefDescription")
    @JsonProperty("LegalBriefDescription")
    public String legalBriefDescription;

    @Expose
    @SerializedName("longitude")
    @JsonProperty("longitude")
    public String longitude;

    @Expose
    @SerializedName("LotSize")
    @JsonProperty("LotSize")
    public String lotSize;

    @Expose
    @SerializedName("LotSizeUnits")
    @JsonProperty("LotSizeUnits")
    public String lotSizeUnits;

    @Expose
    @SerializedName("mailingAddress")
    @JsonProperty("mailingAddress")
    public String mailingAddress;

    @Expose
    @SerializedName("mailingCity")
    @JsonProperty("mailingCity")
    public String mailingCity;

    @Expose
    @SerializedName("mailingState")
    @JsonProperty("mailingState")
    public String mailingState;

    @Expose
    @SerializedName("mailingUnit")
    @JsonProperty("mailingUnit")
    public String mailingUnit;

    @Expose
    @SerializedName("mailingUnitType")
    @JsonProperty("mailingUnitType")
    public String mailingUnitType;

    @Expose
    @SerializedName("mailingZip")
    @JsonProperty("mailingZip")
    public String mailingZip;

    @Expose
    @SerializedName("mailingZip4")
    @JsonProperty("mailingZip4")
    public String mailingZip4;

    @Expose
    @SerializedName("MarketValue")
    @JsonProperty("MarketValue")
    public String marketValue;

    @Expose
    @SerializedName("NumUnits")
    @JsonProperty("NumUnits")
    public String numUnits;

    // platMapData is the only field with a setter (setMapData); all other fields are public and
    // assigned directly by Gson, Jackson and the parcel reader.
    @Expose
    @SerializedName("PlatMapData")
    @JsonProperty("PlatMapData")
    public String platMapData;

    @Expose
    @SerializedName("PlatMapEncoding")
    @JsonProperty("PlatMapEncoding")
    public String platMapEncoding;

    @Expose
    @SerializedName("PlatMapType")
    @JsonProperty("PlatMapType")
    public String platMapType;

    @Expose
    @SerializedName("Pool")
    @JsonProperty("Pool")
    public String pool;

    @Expose
    @SerializedName("PrimaryOwnerName")
    @JsonProperty("PrimaryOwnerName")
    public String primaryOwnerName;

    @Expose
    @SerializedName("restrictForeclosure")
    @JsonProperty("restrictForeclosure")
    public String restrictForeclosure;

    @Expose
    @SerializedName("SalesPrice")
    @JsonProperty("SalesPrice")
    public String salesPrice;

    @Expose
    @SerializedName("SecondaryOwnerName")
    @JsonProperty("SecondaryOwnerName")
    public String secondaryOwnerName;

    @Expose
    @SerializedName("SellerName")
    @JsonProperty("SellerName")
    public String sellerName;

    @Expose
    @SerializedName("SiteAddress")
    @JsonProperty("SiteAddress")
    public String siteAddress;

    @Expose
    @SerializedName("SiteCity")
    @JsonProperty("SiteCity")
    public String siteCity;

    @Expose
    @SerializedName("SiteState")
    @JsonProperty("SiteState")
    public String siteState;

    @Expose
    @SerializedName("SiteUnit")
    @JsonProperty("SiteUnit")
    public String siteUnit;

    @Expose
    @SerializedName("SiteUnitType")
    @JsonProperty("SiteUnitType")
    public String siteUnitType;

    @Expose
    @SerializedName("SiteZip")
    @JsonProperty("SiteZip")
    public String siteZip;

    @Expose
    @SerializedName("SiteZip4")
    @JsonProperty("SiteZip4")
    public String siteZip4;

    @Expose
    @SerializedName("TaxAmount")
    @JsonProperty("TaxAmount")
    public String taxAmount;

    @Expose
    @SerializedName("TotalRooms")
    @JsonProperty("TotalRooms")
    public String totalRooms;

    @Expose
    @SerializedName("TransferDate")
    @JsonProperty("TransferDate")
    public String transferDate;

    @Expose
    @SerializedName("UseCode")
    @JsonProperty("UseCode")
    public String useCode;

    @Expose
    @SerializedName("YearBuilt")
    @JsonProperty("YearBuilt")
    public String yearBuilt;

    @Expose
    @SerializedName("Zoning")
    @JsonProperty("Zoning")
    public String zoning;

    /**
     * No args constructor for use in serialization
     *
     */
    public Property() {
        // Gson and the parcel reader both create instances through this constructor and then
        // assign fields from their input. The fixed "Profile" argument goes to the
        // AbstractWebServiceBody constructor before any field is filled.
        super("Profile");
    }

    // Uses a new default Gson on each call, so the @SerializedName keys decide the mapping and the
    // Jackson annotations play no part.
    public static Property fromJson(String json){
        return new Gson().fromJson(json, Property.class);
    }

    // Builds an Android Address from the site fields. The street line is siteAddress plus a space
    // and siteUnit when the unit is non-empty: street "S" and unit "U" give "S U". Unlike
    // getAddressString, the unit type is left out, and latitude and longitude are set only when
    // non-blank.
    public Address getAddress() {
        final Address address = new Address(RepConstants.LOCALE);
        String street = siteAddress;
        final String unit = siteUnit;

        if (unit != null && unit.length() > 0) {
            street = street + " " + unit;
        }
        address.setAddressLine(0, street);
        address.setLocality(siteCity);
        address.setAdminArea(siteState);
        address.setPostalCode(siteZip);
        if (StringUtilities.isNotBlank(latitude)) {
            address.setLatitude(Double.parseDouble(latitude));
        }
        if (StringUtilities.isNotBlank(longitude)) {
            address.setLongitude(Double.parseDouble(longitude));
        }

        return address;
    }

    // Formats the site address on one line: street, then unit type and unit when the unit is
    // non-blank, then city, state and zip. Street "S", type "T", unit "U", city "C", state "ST"
    // and zip "Z" give "S T U C, ST Z". With a blank unit, the unit type is dropped too.
    public String getAddressString() {
        final StringBuilder fullAddress = new StringBuilder();
        fullAddress.append(siteAddress);
        if (StringUtilities.isNotBlank(siteUnit)) {
            fullAddress.append(" ");
            if (StringUtilities.isNotBlank(siteUnitType)) {
                fullAddress.append(siteUnitType).append(" ");
            }
            fullAddress.append(siteUnit);
        }
        fullAddress.append(" ").append(siteCity).append(", ").append(siteState).append(" ").append(siteZip);

        return fullAddress.toString();
    }

    public String getApn() {
        return apn;
    }

    public AreaSales getAreaSales() {
        return areaSales;
    }

    public String getAssessedValue() {
        return assessedValue;
    }

    public String getBasement() {
        return basement;
    }

    // Several getters return a field under another name: getBathsTotal returns baths,
    // getGarageSlots returns garageNumCars, getLegalDescription returns legalBriefDescription,
    // getLotArea returns lotSize, getNeighbors returns neighborhood, and getMapData,
    // getMapEncoding and getMapType return the platMap fields.
    public String getBathsTotal() {
        return baths;
    }

    public String getBedrooms() {
        return bedrooms;
    }

    public String getBuildingArea() {
        return buildingArea;
    }

    public String getCityMuniTwp() {
        return cityMuniTwp;
    }

    // The list itself is returned, not a copy, so a caller's changes show up in this Property and
    // in anything parcelled from it afterwards.
    public List<ComparableSale> getComparableSales() {
        return comparableSales;
    }

    public String getComparablesMapData() {
        return comparablesMapData;
    }

    public String getComparablesMapEncoding() {
        return comparablesMapEncoding;
    }

    public String getComparablesMapType() {
        return comparablesMapType;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public String getFireplace() {
        return fireplace;
    }

    public String getGarageSlots() {
        return garageNumCars;
    }

    public String getGarageType() {
        return garageType;
    }

    public String getLegalDescription() {
        return legalBriefDescription;
    }

    public List<PropertyLocation> getLocations() {
        return locations;
    }

    public String getLotArea() { return lotSize; }

    public String getLotSizeUnits() {
        return lotSizeUnits;
    }

    public String getMarketValue() {
        return marketValue;
    }

    public List<Neighbor> getNeighbors() {
        return neighborhood;
    }

    public String getNumUnits() {
        return numUnits;
    }

    public String getMapData() {
        return platMapData;
    }

    public void setMapData(final String mapData) { this.platMapData = mapData; }

    public String getMapEncoding() {
        return platMapEncoding;
    }

    public String getMapType() {
        return platMapType;
    }

    public String getPool() {
        return pool;
    }

    public String getPrimaryOwnerName() {
        return primaryOwnerName;
    }

    // Unlike the neighbouring getters, this returns salesPrice passed through
    // StringUtilities.formatCurrencyShort. The raw value stays in the field, and that raw value is
    // what JSON and the parcel carry.
    public String getSalesPrice() {
        return StringUtilities.formatCurrencyShort(salesPrice);
    }

    public String getSecondaryOwnerName() {
        return secondaryOwnerName;
    }

    public String getSellerName() {
        return sellerName;
    }

    // These site getters expose the same fields that getAddress, getAddressString and toString
    // combine.
    public String getStreetAddress() {
        return siteAddress;
    }

    public String getCity() {
        return siteCity;
    }

    public String getState() {
        return siteState;
    }

    public String getUnit() {
        return siteUnit;
    }

    public String getUnitType() {
        return siteUnitType;
    }

    public String getZip() {
        return siteZip;
    }

    public String getSiteZip4() {
        return siteZip4;
    }

    public String getTaxAmount() {
        return taxAmount;
    }

    public String getTotalRooms() {
        return totalRooms;
    }

    public List<TransactionHistory> getTransactionHistory() {
        return transHistory;
    }

    public String getTransferDate() {
        return transferDate;
    }

    // Puts a fixed label line in front of transferDate as it is, with no date parsing or
    // formatting.
    public String getSaleDate() {
        return "Last sold:\n" + transferDate;
    }

    public String getUseCode() {
        return useCode;
    }

    public String getYearBuilt() { return yearBuilt; }

    public String getZoning() {
        return zoning;
    }

    public Boolean getDataRestrictedByState() {
        return dataRestrictedByState;
    }

    public String getMailingAddress() {
        return mailingAddress;
    }

    public String getMailingCity() {
        return mailingCity;
    }

    public String getMailingState() {
        return mailingState;
    }

    public String getMailingUnit() {
        return mailingUnit;
    }

    public String getMailingUnitType() {
        return mailingUnitType;
    }

    public String getMailingZip() {
        return mailingZip;
    }

    public String getMailingZip4() {
        return mailingZip4;
    }

    public String getFips() {
        return fips;
    }

    public String getForeclosureStatus() {
        return foreclosureStatus;
    }

    // Builds the display text that also drives equals, hashCode and compareTo. The street line is
    // siteAddress plus " " and siteUnit when the unit is non-empty. When AppUtils has a Context,
    // that line is passed through the R.string.address_line format, and then through
    // Html.fromHtml. A newline and "city, state zip" follow, so without a Context, street "S",
    // unit "U", city "C", state "ST" and zip "Z" give "S U\nC, ST Z". The unit type never appears.
    @Override
    public String toString() {
        String address = siteAddress;
        if (siteUnit != null && siteUnit.length() > 0) {
            address = address + " " + siteUnit;
        }

        // The context check means this text, and therefore equality, depends on whether AppUtils
        // currently holds a Context.
        final Context context = AppUtils.Companion.getContext();
        if (context != null) {
            address = context.getString(R.string.address_line, address);
        }

        return Html.fromHtml(address) + "\n" + siteCity + ", " + siteState + " " + siteZip;
    }

    @Override
    public int hashCode() {
        // Computed from the same text as equals, so equal properties always hash alike; every call
        // builds the full toString.
        return toString().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        //Check for reference equality.
        if (obj == this) {
            return true;
        }

        //Type check and cast
        if (!(obj instanceof Property)) {
            return false;
        }

        final Property property = (Property) obj;

        // Compares only the formatted address text. Two records with different owners, prices or
        // APNs but the same site address, unit, city, state and zip are equal.
        return toString().equals(property.toString());
    }

    // These accessors read straight through areaSales, so they need it to be non-null.
    public String getMedianLotSize() {
        return areaSales.medianLotSize;
    }
    public String getMedianLivingArea() {
        return areaSales.medianLivingArea;
    }
    public String getPriceRangeMin() {
        return areaSales.priceRangeMin;
    }
    public String getPriceRangeMax() {
        return areaSales.priceRangeMax;
    }
    // Like getSalesPrice, the median value comes back through formatCurrencyShort rather than raw.
    public String getMedianValue() {
        return StringUtilities.formatCurrencyShort(areaSales.medianValue);
    }
    public String getMedianNumBeds() {
        return areaSales.medianNumBeds;
    }
    public String getMedianNumBaths() {
        return areaSales.medianNumBaths;
    }
    public String getMedianYearBuilt() {
        return areaSales.medianYearBuilt;
    }

    // Serialises with a new default Gson, so keys come from @SerializedName; the result is a
    // JsonElement tree, not a string.
    public JsonElement toJson() {
        return new Gson().toJsonTree(this);
    }

    // One entry of the "ComparableSales" array. Gson fills type from the "__type" key, while
    // Jackson is told to ignore that key.
    @Parcel
    @JsonIgnoreProperties({"__type"})
    public static class ComparableSale {

        @Expose
        @SerializedName("__type")
        public String type;

        @Expose
        @SerializedName("Baths")
        @JsonProperty("Baths")
        public String baths;

        @Expose
        @SerializedName("Bedrooms")
        @JsonProperty("Bedrooms")
        public String bedrooms;

        @Expose
        @SerializedName("PricePerSQFT")
        @JsonProperty("PricePerSQFT")
        public String pricePerSqFt;

        @Expose
        @SerializedName("RecordingDate")
        @JsonProperty("RecordingDate")
        public String recordingDate;

        @Expose
        @SerializedName("SalePrice")
        @JsonProperty("SalePrice")
        public String salePrice;

        @Expose
        @SerializedName("SiteAddress")
        @JsonProperty("SiteAddress")
        public String address;

        @Expose
        @SerializedName("SiteCity")
        @JsonProperty("SiteCity")
        public String city;

        @Expose
        @SerializedName("SiteUnit")
        @JsonProperty("SiteUnit")
        public String unit;

        @Expose
        @SerializedName("SiteUnitType")
        @JsonProperty("SiteUnitType")
        public String unitType;

        @Expose
        @SerializedName("UseCodeDescription")
        @JsonProperty("UseCodeDescription")
        public String useCodeDescription;

        @Expose
        @SerializedName("bldgSize")
        @JsonProperty("bldgSize")
        public String buildingArea;

        @Expose
        @SerializedName("lotSize")
        @JsonProperty("lotSize")
        public String lotSize;

        @Expose
        @SerializedName("siteState")
        @JsonProperty("siteState")
        public String state;

        @Expose
        @SerializedName("siteZip")
        @JsonProperty("siteZip")
        public String zip;

        /**
         * No args constructor for use in serialization
         */
        public ComparableSale() {
        }

        @Override
        public String toString() {
            // reflectionToString lists the fields by reflection, so a new field appears here
            // without editing this method.
            return ToStringBuilder.reflectionToString(this);
        }

        @Override
        public int hashCode() {
            // Hashes thirteen of the fifteen fields, the same set that equals compares. state and
            // zip are left out of both, so sales that differ only there are equal and hash alike.
            return new HashCodeBuilder()
                    .append(type)
                    .append(baths)
                    .append(bedrooms)
                    .append(pricePerSqFt)
                    .append(recordingDate)
                    .append(salePrice)
                    .append(address)
                    .append(city)
                    .append(unit)
                    .append(unitType)
                    .append(useCodeDescription)
                    .append(buildingArea)
                    .append(lotSize)
                    .toHashCode();
        }

        // Works like Property.getAddress, except the unit type is included, and only when the unit
        // is non-empty. Street "S", type "T" and unit "U" give "S T U", while an empty unit drops
        // both. No coordinates are set.
        public Address getAddress() {
            final Address myAddress = new Address(RepConstants.LOCALE);
            String street = address;
            final String unit = this.unit;

            if (unit != null) {
                if (unit.length() > 0) {
                    if (unitType != null) {
                        if (unitType.length() > 0) {
                            street = street + " " + this.unitType;
                        }
                    }
                    street = street + " " + this.unit;
                }
            }
            myAddress.setAddressLine(0, street);
            myAddress.setLocality(city);
            myAddress.setAdminArea(state);
            myAddress.setPostalCode(zip);

            return myAddress;
        }

        @Override
        public boolean equals(final Object obj) {
            //Check for reference equality.
            if (obj == this) {
                return true;
            }

            //Type check and cast
            if (!(obj instanceof ComparableSale)) {
                return false;
            }

            final ComparableSale that = (ComparableSale) obj;

            // Compares the same fields, in the same order, that hashCode feeds, which keeps the
            // two consistent.
            return new EqualsBuilder()
                    .append(type, that.type)
                    .append(baths, that.baths)
                    .append(bedrooms, that.bedrooms)
                    .append(pricePerSqFt, that.pricePerSqFt)
                    .append(recordingDate, that.recordingDate)
                    .append(salePrice, that.salePrice)
                    .append(address, that.address)
                    .append(city, that.city)
                    .append(unit, that.unit)
                    .append(unitType, that.unitType)
                    .append(useCodeDescription, that.useCodeDescription)
                    .append(buildingArea, that.buildingArea)
                    .append(lotSize, that.lotSize)
                    .isEquals();
        }
    }

    // A flat group of string values read from the "AreaSales" object. Property's median and
    // price-range accessors read from it, and it has no accessors of its own.
    @Parcel
    @JsonIgnoreProperties({"__type"})
    public static class AreaSales {

        @Expose
        @SerializedName("__type")
        public String type;

        @Expose
        @SerializedName("MaxDistance")
        @JsonProperty("MaxDistance")
        public String maxDistance;

        @Expose
        @SerializedName("MaxLivingArea")
        @JsonProperty("MaxLivingArea")
        public String maxLivingArea;

        @Expose
        @SerializedName("MaxLotSize")
        @JsonProperty("MaxLotSize")
        public String maxLotSize;

        @Expose
        @SerializedName("MaxNumBaths")
        @JsonProperty("MaxNumBaths")
        public String maxNumBaths;

        @Expose
        @SerializedName("MaxNumBeds")
        @JsonProperty("MaxNumBeds")
        public String maxNumBeds;

        @Expose
        @SerializedName("MaxPricePerSqFt")
        @JsonProperty("MaxPricePerSqFt")
        public String maxPricePerSqFt;

        @Expose
        @SerializedName("MaxStories")
        @JsonProperty("MaxStories")
        public String maxStories;

        @Expose
        @SerializedName("MaxTotalValue")
        @JsonProperty("MaxTotalValue")
        public String maxTotalValue;

        @Expose
        @SerializedName("MaxYearBuilt")
        @JsonProperty("MaxYearBuilt")
        public String maxYearBuilt;

        @Expose
        @SerializedName("MedianDistance")
        @JsonProperty("MedianDistance")
        public String medianDistance;

        @Expose
        @SerializedName("MedianLivingArea")
        @JsonProperty("MedianLivingArea")
        public String medianLivingArea;

        @Expose
        @SerializedName("MedianLotSize")
        @JsonProperty("MedianLotSize")
        public String medianLotSize;

        @Expose
        @SerializedName("MedianNumBaths")
        @JsonProperty("MedianNumBaths")
        public String medianNumBaths;

        @Expose
        @SerializedName("MedianNumBeds")
        @JsonProperty("MedianNumBeds")
        public String medianNumBeds;

        @Expose
        @SerializedName("MedianPricePerSqFt")
        @JsonProperty("MedianPricePerSqFt")
        public String medianPricePerSqFt;

        @Expose
        @SerializedName("MedianStories")
        @JsonProperty("MedianStories")
        public String medianStories;

        @Expose
        @SerializedName("MedianTotalValue")
        @JsonProperty("MedianTotalValue")
        public String medianTotalValue;

        @Expose
        @SerializedName("MedianValue")
        @JsonProperty("MedianValue")
        public String medianValue;

        @Expose
        @SerializedName("MedianYearBuilt")
        @JsonProperty("MedianYearBuilt")
        public String medianYearBuilt;

        @Expose
        @SerializedName("MinDistance")
        @JsonProperty("MinDistance")
        public String minDistance;

        @Expose
        @SerializedName("MinLivingArea")
        @JsonProperty("MinLivingArea")
        public String minLivingArea;

        @Expose
        @SerializedName("MinLotSize")
        @JsonProperty("MinLotSize")
        public String minLotSize;

        @Expose
        @SerializedName("MinNumBaths")
        @JsonProperty("MinNumBaths")
        public String minNumBaths;

        @Expose
        @SerializedName("MinNumBeds")
        @JsonProperty("MinNumBeds")
        public String minNumBeds;

        @Expose
        @SerializedName("MinPricePerSqFt")
        @JsonProperty("MinPricePerSqFt")
        public String minPricePerSqFt;

        @Expose
        @SerializedName("MinStories")
        @JsonProperty("MinStories")
        public String minStories;

        @Expose
        @SerializedName("MinTotalValue")
        @JsonProperty("MinTotalValue")
        public String minTotalValue;

        @Expose
        @SerializedName("MinYearBuilt")
        @JsonProperty("MinYearBuilt")
        public String minYearBuilt;

        @Expose
        @SerializedName("PriceRangeMax")
        @JsonProperty("PriceRangeMax")
        public String priceRangeMax;

        @Expose
        @SerializedName("PriceRangeMin")
        @JsonProperty("PriceRangeMin")
        public String priceRangeMin;

        @Expose
        @SerializedName("SubjectLivingArea")
        @JsonProperty("SubjectLivingArea")
        public String subjectLivingArea;

        @Expose
        @SerializedName("SubjectLotSize")
        @JsonProperty("SubjectLotSize")
        public String subjectLotSize;

        @Expose
        @SerializedName("SubjectNumBaths")
        @JsonProperty("SubjectNumBaths")
        public String subjectNumBaths;

        @Expose
        @SerializedName("SubjectNumBeds")
        @JsonProperty("SubjectNumBeds")
        public String subjectNumBeds;

        @Expose
        @SerializedName("SubjectPricePerSqFt")
        @JsonProperty("SubjectPricePerSqFt")
        public String subjectPricePerSqFt;

        @Expose
        @SerializedName("SubjectSalePrice")
        @JsonProperty("SubjectSalePrice")
        public String subjectSalePrice;

        @Expose
        @SerializedName("SubjectStories")
        @JsonProperty("SubjectStories")
        public String subjectStories;

        @Expose
        @SerializedName("SubjectTotalValue")
        @JsonProperty("SubjectTotalValue")
        public String subjectTotalValue;

        @Expose
        @SerializedName("SubjectYearBuilt")
        @JsonProperty("SubjectYearBuilt")
        public String subjectYearBuilt;

        @Expose
        @SerializedName("TotalAreaSales")
        @JsonProperty("TotalAreaSales")
        public String totalAreaSales;

        /**
         * No args constructor for use in serialization
         */
        public AreaSales() {
        }

        @Override
        public String toString() {
            // Prints the fields by reflection, so the output grows with the class.
            return ToStringBuilder.reflectionToString(this);
        }

        @Override
        public int hashCode() {
            // Every declared field, type included, goes into the hash in the same order that
            // equals compares them.
            return new HashCodeBuilder().append(type).append(maxDistance).append(maxLivingArea).append(maxLotSize).append(maxNumBaths).append(maxNumBeds).append(maxPricePerSqFt).append(maxStories).append(maxTotalValue).append(maxYearBuilt).append(medianDistance).append(medianLivingArea).append(medianLotSize).append(medianNumBaths).append(medianNumBeds).append(medianPricePerSqFt).append(medianStories).append(medianTotalValue).append(medianValue).append(medianYearBuilt).append(minDistance).append(minLivingArea).append(minLotSize).append(minNumBaths).append(minNumBeds).append(minPricePerSqFt).append(minStories).append(minTotalValue).append(minYearBuilt).append(priceRangeMax).append(priceRangeMin).append(subjectLivingArea).append(subjectLotSize).append(subjectNumBaths).append(subjectNumBeds).append(subjectPricePerSqFt).append(subjectSalePrice).append(subjectStories).append(subjectTotalValue).append(subjectYearBuilt).append(totalAreaSales).toHashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            //Check for reference equality.
            if (obj == this) {
                return true;
            }

            //Type check and cast
            if (!(obj instanceof AreaSales)) {
                return false;
            }

            final AreaSales that = (AreaSales) obj;

            return new EqualsBuilder().append(type, that.type).append(maxDistance, that.maxDistance).append(maxLivingArea, that.maxLivingArea).append(maxLotSize, that.maxLotSize).append(maxNumBaths, that.maxNumBaths).append(maxNumBeds, that.maxNumBeds).append(maxPricePerSqFt, that.maxPricePerSqFt).append(maxStories, that.maxStories).append(maxTotalValue, that.maxTotalValue).append(maxYearBuilt, that.maxYearBuilt).append(medianDistance, that.medianDistance).append(medianLivingArea, that.medianLivingArea).append(medianLotSize, that.medianLotSize).append(medianNumBaths, that.medianNumBaths).append(medianNumBeds, that.medianNumBeds).append(medianPricePerSqFt, that.medianPricePerSqFt).append(medianStories, that.medianStories).append(medianTotalValue, that.medianTotalValue).append(medianValue, that.medianValue).append(medianYearBuilt, that.medianYearBuilt).append(minDistance, that.minDistance).append(minLivingArea, that.minLivingArea).append(minLotSize, that.minLotSize).append(minNumBaths, that.minNumBaths).append(minNumBeds, that.minNumBeds).append(minPricePerSqFt, that.minPricePerSqFt).append(minStories, that.minStories).append(minTotalValue, that.minTotalValue).append(minYearBuilt, that.minYearBuilt).append(priceRangeMax, that.priceRangeMax).append(priceRangeMin, that.priceRangeMin).append(subjectLivingArea, that.subjectLivingArea).append(subjectLotSize, that.subjectLotSize).append(subjectNumBaths, that.subjectNumBaths).append(subjectNumBeds, that.subjectNumBeds).append(subjectPricePerSqFt, that.subjectPricePerSqFt).append(subjectSalePrice, that.subjectSalePrice).append(subjectStories, that.subjectStories).append(subjectTotalValue, that.subjectTotalValue).append(subjectYearBuilt, that.subjectYearBuilt).append(totalAreaSales, that.totalAreaSales).isEquals();
        }
    }

    // One entry of the "Neighborhood" array. Gson fills type from "__type", and Jackson ignores
    // that key.
    @Parcel
    @JsonIgnoreProperties({"__type"})
    public static class Neighbor {

        @Expose
        @SerializedName("__type")
        public String type;

        @Expose
        @SerializedName("OwnerName")
        @JsonProperty("OwnerName")
        public String ownerName;

        @Expose
        @SerializedName("SiteAddress")
        @JsonProperty("SiteAddress")
        public String siteAddress;

        /**
         * No args constructor for use in serialization
         */
        public Neighbor() {
        }

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this);
        }

        @Override
        public int hashCode() {
            // All three fields take part in both hashing and equality.
            return new HashCodeBuilder().append(type).append(ownerName).append(siteAddress).toHashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            //Check for reference equality.
            if (obj == this) {
                return true;
            }

            //Type check and cast
            if (!(obj instanceof Neighbor)) {
                return false;
            }

            final Neighbor that = (Neighbor) obj;

            return new EqualsBuilder().append(type, that.type).append(ownerName, that.ownerName).append(siteAddress, that.siteAddress).isEquals();
        }
    }

    // One entry of the "Locations" list, which Property starts as an empty list rather than null.
    @Parcel
    @JsonIgnoreProperties({"__type"})
    public static class PropertyLocation {

        @Expose
        @SerializedName("Address")
        @JsonProperty("Address")
        public String address;

        @Expose
        @SerializedName("APN")
        @JsonProperty("APN")
        public String apn;

        @Expose
        @SerializedName("City")
        @JsonProperty("City")
        public String city;

        @Expose
        @SerializedName("county")
        @JsonProperty("county")
        public String county;

        @Expose
        @SerializedName("FIPS")
        @JsonProperty("FIPS")
        public String fIPS;

        @Expose
        @SerializedName("State")
        @JsonProperty("State")
        public String state;

        @Expose
        @SerializedName("UnitNumber")
        @JsonProperty("UnitNumber")
        public String unitNumber;

        @Expose
        @SerializedName("UnitType")
        @JsonProperty("UnitType")
        public String unitType;

        @Expose
        @SerializedName("ZIP")
        @JsonProperty("ZIP")
        public String zip;

        @Expose
        @SerializedName("ZIP4")
        @JsonProperty("ZIP4")
        public String zIP4;

        @Expose
        @SerializedName("__type")
        public String type;

        /**
         * No args constructor for use in serialization
         */
        public PropertyLocation() {
        }

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this);
        }

        @Override
        public int hashCode() {
            // county is left out of both hashCode and equals, so locations that differ only by
            // county are equal.
            return new HashCodeBuilder().append(type).append(apn).append(address).append(city).append(fIPS).append(state).append(unitNumber).append(unitType).append(zip).append(zIP4).toHashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            //Check for reference equality.
            if (obj == this) {
                return true;
            }

            //Type check and cast
            if (!(obj instanceof PropertyLocation)) {
                return false;
            }

            final PropertyLocation that = (PropertyLocation) obj;

            // Compares the same ten fields in the same order that hashCode uses.
            return new EqualsBuilder().append(type, that.type).append(apn, that.apn).append(address, that.address).append(city, that.city).append(fIPS, that.fIPS).append(state, that.state).append(unitNumber, that.unitNumber).append(unitType, that.unitType).append(zip, that.zip).append(zIP4, that.zIP4).isEquals();
        }
    }

    // One entry of the "TransHistory" array. Some JSON keys differ from the field names:
    // "DocumentNum" fills documentNumber and "TS_Num" fills tsNum, so a search by field name will
    // not find the wire key.
    @Parcel
    @JsonIgnoreProperties({"__type"})
    public static class TransactionHistory {

        @Expose
        @SerializedName("__type")
        public String type;

        @Expose
        @SerializedName("AuctionDateTime")
        @JsonProperty("AuctionDateTime")
        public String auctionDateTime;

        @Expose
        @SerializedName("AuctionLocation")
        @JsonProperty("AuctionLocation")
        public String auctionLocation;

        @Expose
        @SerializedName("BeneficiaryName")
        @JsonProperty("BeneficiaryName")
        public String beneficiaryName;

        @Expose
        @SerializedName("BuyerName")
        @JsonProperty("BuyerName")
        public String buyerName;

        @Expose
        @SerializedName("BuyerVesting")
        @JsonProperty("BuyerVesting")
        public String buyerVesting;

        @Expose
        @SerializedName("cmtIdentifier")
        @JsonProperty("cmtIdentifier")
        public String cmtIdentifier;

        @Expose
        @SerializedName("DocumentNum")
        @JsonProperty("DocumentNum")
        public String documentNumber;

        @Expose
        @SerializedName("DocumentType")
        @JsonProperty("DocumentType")
        public String documentType;

        @Expose
        @SerializedName("FirstTD")
        @JsonProperty("FirstTD")
        public String firstTd;

        @Expose
        @SerializedName("LoanAmount")
        @JsonProperty("LoanAmount")
        public String loanAmount;

        @Expose
        @SerializedName("LoanDate")
        @JsonProperty("LoanDate")
        public String loanDate;

        @Expose
        @SerializedName("LoanDoc")
        @JsonProperty("LoanDoc")
        public String loanDoc;

        @Expose
        @SerializedName("MinBidAmount")
        @JsonProperty("MinBidAmount")
        public String minBidAmount;

        @Expose
        @SerializedName("MortgageDoc")
        @JsonProperty("MortgageDoc")
        public String mortgageDoc;

        @Expose
        @SerializedName("Price")
        @JsonProperty("Price")
        public String price;

        @Expose
        @SerializedName("RecordingDate")
        @JsonProperty("RecordingDate")
        public String recordingDate;

        @Expose
        @SerializedName("SellerName")
        @JsonProperty("SellerName")
        public String sellerName;

        @Expose
        @SerializedName("TrusteeName")
        @JsonProperty("TrusteeName")
        public String trusteeName;

        @Expose
        @SerializedName("TS_Num")
        @JsonProperty("TS_Num")
        public String tsNum;

        @Expose
        @SerializedName("TrustorNames")
        @JsonProperty("TrustorNames")
        public String trustorNames;

        @Expose
        @SerializedName("TypeOfSale")
        @JsonProperty("TypeOfSale")
        public String typeOfSale;

        /**
         * No args constructor for use in serialization
         */
        public TransactionHistory() {
        }

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this);
        }

        @Override
        public int hashCode() {
            // All twenty-two fields feed the hash, in an order that differs from the declarations
            // but matches equals.
            return new HashCodeBuilder()
                    .append(type)
                    .append(auctionDateTime)
                    .append(auctionLocation)
                    .append(beneficiaryName)
                    .append(buyerName)
                    .append(buyerVesting)
                    .append(documentNumber)
                    .append(documentType)
                    .append(firstTd)
                    .append(loanAmount)
                    .append(loanDate)
                    .append(loanDoc)
                    .append(minBidAmount)
                    .append(mortgageDoc)
                    .append(price)
                    .append(recordingDate)
                    .append(sellerName)
                    .append(tsNum)
                    .append(trusteeName)
                    .append(trustorNames)
                    .append(typeOfSale)
                    .append(cmtIdentifier)
                    .toHashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            //Check for reference equality.
            if (obj == this) {
                return true;
            }

            //Type check and cast
            if (!(obj instanceof TransactionHistory)) {
                return false;
            }

            final TransactionHistory that = (TransactionHistory) obj;

            // Checks the same fields in the same order as hashCode, keeping the two in step.
            return new EqualsBuilder()
                    .append(type, that.type)
                    .append(auctionDateTime, that.auctionDateTime)
                    .append(auctionLocation, that.auctionLocation)
                    .append(beneficiaryName, that.beneficiaryName)
                    .append(buyerName, that.buyerName)
                    .append(buyerVesting, that.buyerVesting)
                    .append(documentNumber, that.documentNumber)
                    .append(documentType, that.documentType)
                    .append(firstTd, that.firstTd)
                    .append(loanAmount, that.loanAmount)
                    .append(loanDate, that.loanDate)
                    .append(loanDoc, that.loanDoc)
                    .append(minBidAmount, that.minBidAmount)
                    .append(mortgageDoc, that.mortgageDoc)
                    .append(price, that.price)
                    .append(recordingDate, that.recordingDate)
                    .append(sellerName, that.sellerName)
                    .append(tsNum, that.tsNum)
                    .append(trusteeName, that.trusteeName)
                    .append(trustorNames, that.trustorNames)
                    .append(typeOfSale, that.typeOfSale)
                    .append(cmtIdentifier, that.cmtIdentifier)
                    .isEquals();
        }
    }

    // Orders properties by comparing their toString text character by character, so "10 X" sorts
    // before "9 X" because '1' precedes '9'. It returns 0 exactly when equals is true, since both
    // use the same text.
    @Override
    public int compareTo(Property property) {
        return this.toString().compareTo(property.toString());
    }
}
