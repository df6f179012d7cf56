/*
 * Moves a Property through an Android Parcel by flattening it, and its nested AreaSales, Neighbor,
 * ComparableSale, PropertyLocation and TransactionHistory objects, into one ordered stream of ints
 * and strings. The static write walks the fields in a fixed order and passes each nested object to
 * that type's own write with the same IdentityCollection, so an instance met twice is sent once
 * and after that only as its integer key. The static read must consume the stream in exactly the
 * same order, rebuild the object graph, and resolve repeated keys back to the same instance.
 * CREATOR is the entry point Android uses to rebuild the wrapper from a parcel.
 */
package com.alremex.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alremex.common.utils.services.AbstractWebServiceBody;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Property$$Parcelable
    implements Parcelable, ParcelWrapper<com.alremex.common.models.Property>
{

    /**
     * The Property carried by this wrapper; it is set once by the constructor and handed back
     * unchanged by getParcel.
     */
    private com.alremex.common.models.Property property$$0;

    public Property$$Parcelable(com.alremex.common.models.Property property) {
        property$$0 = property;
    }

    public void writeToParcel(Parcel parcel, int i) {
        // A fresh IdentityCollection per call means keys only have meaning within this one parcel
        // write; the int flags are passed down to the nested writers untouched.
        write(property$$0, parcel, i, new IdentityCollection());
    }

    /**
     * Writes one Property record: an identity int, then the fields in a fixed order that read
     * mirrors step for step. It takes the caller's identityMap instead of making its own, so any
     * writer that embeds a Property shares one identity space for the whole graph.
     */
    public static void write(com.alremex.common.models.Property property, Parcel parcel, int i, IdentityCollection identityMap) {
        // getKey gives -1 for an instance not yet written in this pass. Any other value means the
        // same object is already in the stream, so only its key is written; a Property written
        // twice with one map costs a single int the second time.
        int key = identityMap .getKey(property);
        if (key != -1) {
            parcel .writeInt(key);
        } else {
            // put registers the instance and returns a new key. The key is written before the
            // fields so the reader can register the object under it before reading the body.
            parcel .writeInt(identityMap .put(property));
            parcel .writeString(property.documentNumber);
            // The Boolean is tri-state on the wire. Null becomes the single int -1, TRUE becomes 1
            // then 1, and FALSE becomes 1 then 0; read tests the first int with >= 0 before it
            // reads the second.
            if (property.dataRestrictedByState == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(0x1);
                parcel .writeInt(((property.dataRestrictedByState)?1 :0));
            }
            parcel .writeString(property.salesPrice);
            parcel .writeString(property.siteState);
            parcel .writeString(property.buildingArea);
            parcel .writeString(property.transferDate);
            parcel .writeString(property.yearBuilt);
            parcel .writeString(property.siteUnitType);
            parcel .writeString(property.comparablesMapData);
            parcel .writeString(property.comparablesMapEncoding);
            parcel .writeString(property.zoning);
            parcel .writeString(property.mailingState);
            parcel .writeString(property.apn);
            parcel .writeString(property.platMapType);
            parcel .writeString(property.longitude);
            parcel .writeString(property.mailingZip4);
            parcel .writeString(property.secondaryOwnerName);
            parcel .writeString(property.restrictForeclosure);
            parcel .writeString(property.pool);
            parcel .writeString(property.siteAddress);
            parcel .writeString(property.fips);
            parcel .writeString(property.foreclosureStatus);
            parcel .writeString(property.totalRooms);
            parcel .writeString(property.bedrooms);
            // Nested objects share identityMap, so an AreaSales instance already written earlier
            // in this pass goes out as just its key.
            Property$AreaSales$$Parcelable.write(property.areaSales, parcel, i, identityMap);
            parcel .writeString(property.useCode);
            parcel .writeString(property.comparablesMapType);
            // Lists are written as a count followed by each element, with -1 standing for a null
            // list. Two neighbors give [2, neighbor, neighbor], an empty list gives [0] and null
            // gives [-1], so the reader tells empty from null by the sign.
            if (property.neighborhood == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(property.neighborhood.size());
                for (com.alremex.common.models.Property.Neighbor neighbor: property.neighborhood) {
                    Property$Neighbor$$Parcelable.write(neighbor, parcel, i, identityMap);
                }
            }
            parcel .writeString(property.platMapEncoding);
            parcel .writeString(property.mailingUnitType);
            parcel .writeString(property.taxAmount);
            parcel .writeString(property.basement);
            parcel .writeString(property.legalBriefDescription);
            parcel .writeString(property.latitude);
            parcel .writeString(property.sellerName);
            parcel .writeString(property.mailingZip);
            parcel .writeString(property.fireplace);
            parcel .writeString(property.numUnits);
            parcel .writeString(property.siteUnit);
            parcel .writeString(property.mailingUnit);
            parcel .writeString(property.cityMuniTwp);
            parcel .writeString(property.siteZip4);
            parcel .writeString(property.primaryOwnerName);
            parcel .writeString(property.assessedValue);
            parcel .writeString(property.garageNumCars);
            parcel .writeString(property.siteCity);
            parcel .writeString(property.mailingCity);
            parcel .writeString(property.lotSize);
            parcel .writeString(property.platMapData);
            parcel .writeString(property.marketValue);
            if (property.comparableSales == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(property.comparableSales.size());
                for (com.alremex.common.models.Property.ComparableSale comparableSale: property.comparableSales) {
                    Property$ComparableSale$$Parcelable.write(comparableSale, parcel, i, identityMap);
                }
            }
            parcel .writeString(property.siteZip);
            parcel .writeString(property.baths);
            parcel .writeString(property.mailingAddress);
            parcel .writeString(property.garageType);
            if (property.locations == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(property.locations.size());
                for (com.alremex.common.models.Property.PropertyLocation propertyLocation: property.locations) {
                    Property$PropertyLocation$$Parcelable.write(propertyLocation, parcel, i, identityMap);
                }
            }
            parcel .writeString(property.lotSizeUnits);
            if (property.transHistory == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(property.transHistory.size());
                for (com.alremex.common.models.Property.TransactionHistory transactionHistory: property.transHistory) {
                    Property$TransactionHistory$$Parcelable.write(transactionHistory, parcel, i, identityMap);
                }
            }
            // These four values belong to AbstractWebServiceBody and are fetched by field name
            // through InjectionUtil, not by direct access. Renaming one of those fields therefore
            // breaks this line at run time without any compile error.
            parcel .writeString(InjectionUtil.getField(java.lang.String.class, AbstractWebServiceBody.class, property, "responseType"));
            parcel .writeString(InjectionUtil.getField(java.lang.String.class, AbstractWebServiceBody.class, property, "type"));
            parcel .writeString(InjectionUtil.getField(java.lang.String.class, AbstractWebServiceBody.class, property, "status"));
            parcel .writeString(InjectionUtil.getField(java.lang.String.class, AbstractWebServiceBody.class, property, "statusCode"));
        }
    }

    /**
     * Returns the wrapped instance: either the one passed to the constructor or the one read built
     * when CREATOR made this wrapper.
     */
    public com.alremex.common.models.Property getParcel() {
        return property$$0;
    }

    /**
     * Rebuilds a Property from the stream that write produced, taking each value in the same
     * order. If the two methods differ in order or count by even one value, every later value
     * lands in the wrong field. When the leading key was already seen in this read, it returns the
     * existing instance.
     */
    public static com.alremex.common.models.Property read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        // A known key means the stream holds only a back-reference. If that key is still reserved,
        // the object is referenced from inside its own unfinished read; this is reported as an
        // instance loop rather than returning a half-built object.
        if (identityMap .containsKey(identity)) {
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.alremex.common.models.Property) identityMap .get(identity));
        }
        // A slot is reserved and the empty instance stored in it before any field is read, so the
        // map records that this object is still being built while the nested reads run.
        int reservation = identityMap .reserve();
        com.alremex.common.models.Property property = new com.alremex.common.models.Property();
        identityMap .put(reservation, property);
        property .documentNumber = parcel .readString();
        int restrictedFlag = parcel .readInt();
        java.lang.Boolean dataRestrictedByState = null;
        // -1 marks a null Boolean. Any non-negative flag means one more int follows, where 1 reads
        // as true and every other value as false.
        if (restrictedFlag >= 0) {
            dataRestrictedByState = (parcel .readInt() == 1);
        }
        property .dataRestrictedByState = dataRestrictedByState;
        property .salesPrice = parcel .readString();
        property .siteState = parcel .readString();
        property .buildingArea = parcel .readString();
        property .transferDate = parcel .readString();
        property .yearBuilt = parcel .readString();
        property .siteUnitType = parcel .readString();
        property .comparablesMapData = parcel .readString();
        property .comparablesMapEncoding = parcel .readString();
        property .zoning = parcel .readString();
        property .mailingState = parcel .readString();
        property .apn = parcel .readString();
        property .platMapType = parcel .readString();
        property .longitude = parcel .readString();
        property .mailingZip4 = parcel .readString();
        property .secondaryOwnerName = parcel .readString();
        property .restrictForeclosure = parcel .readString();
        property .pool = parcel .readString();
        property .siteAddress = parcel .readString();
        property .fips = parcel .readString();
        property .foreclosureStatus = parcel .readString();
        property .totalRooms = parcel .readString();
        property .bedrooms = parcel .readString();
        property .areaSales = Property$AreaSales$$Parcelable.read(parcel, identityMap);
        property .useCode = parcel .readString();
        property .comparablesMapType = parcel .readString();
        int neighborCount = parcel .readInt();
        java.util.ArrayList<com.alremex.common.models.Property.Neighbor> neighbors;
        // A negative count restores null. Otherwise the list comes back as an ArrayList sized to
        // the count, whatever List type the sender held.
        if (neighborCount < 0) {
            neighbors = null;
        } else {
            neighbors = new ArrayList<com.alremex.common.models.Property.Neighbor>(neighborCount);
            for (int index = 0; index < neighborCount; index ++) {
                neighbors .add(Property$Neighbor$$Parcelable.read(parcel, identityMap));
            }
        }
        property .neighborhood = neighbors;
        property .platMapEncoding = parcel .readString();
        property .mailingUnitType = parcel .readString();
        property .taxAmount = parcel .readString();
        property .basement = parcel .readString();
        property .legalBriefDescription = parcel .readString();
        property .latitude = parcel .readString();
        property .sellerName = parcel .readString();
        property .mailingZip = parcel .readString();
        property .fireplace = parcel .readString();
        property .numUnits = parcel .readString();
        property .siteUnit = parcel .readString();
        property .mailingUnit = parcel .readString();
        property .cityMuniTwp = parcel .readString();
        property .siteZip4 = parcel .readString();
        property .primaryOwnerName = parcel .readString();
        property .assessedValue = parcel .readString();
        property .garageNumCars = parcel .readString();
        property .siteCity = parcel .readString();
        property .mailingCity = parcel .readString();
        property .lotSize = parcel .readString();
        property .platMapData = parcel .readString();
        property .marketValue = parcel .readString();
        int saleCount = parcel .readInt();
        java.util.ArrayList<com.alremex.common.models.Property.ComparableSale> comparableSales;
        if (saleCount < 0) {
            comparableSales = null;
        } else {
            comparableSales = new ArrayList<com.alremex.common.models.Property.ComparableSale>(saleCount);
            for (int index = 0; index < saleCount; index ++) {
                comparableSales .add(Property$ComparableSale$$Parcelable.read(parcel, identityMap));
            }
        }
        property .comparableSales = comparableSales;
        property .siteZip = parcel .readString();
        property .baths = parcel .readString();
        property .mailingAddress = parcel .readString();
        property .garageType = parcel .readString();
        int locationCount = parcel .readInt();
        java.util.ArrayList<com.alremex.common.models.Property.PropertyLocation> locations;
        if (locationCount < 0) {
            locations = null;
        } else {
            locations = new ArrayList<com.alremex.common.models.Property.PropertyLocation>(locationCount);
            for (int index = 0; index < locationCount; index ++) {
                locations .add(Property$PropertyLocation$$Parcelable.read(parcel, identityMap));
            }
        }
        property .locations = locations;
        property .lotSizeUnits = parcel .readString();
        int historyCount = parcel .readInt();
        java.util.ArrayList<com.alremex.common.models.Property.TransactionHistory> transHistory;
        if (historyCount < 0) {
            transHistory = null;
        } else {
            transHistory = new ArrayList<com.alremex.common.models.Property.TransactionHistory>(historyCount);
            for (int index = 0; index < historyCount; index ++) {
                transHistory .add(Property$TransactionHistory$$Parcelable.read(parcel, identityMap));
            }
        }
        property .transHistory = transHistory;
        // Restores the four base-class values in the order they were written, again by field name
        // through InjectionUtil.
        InjectionUtil.setField(AbstractWebServiceBody.class, property, "responseType", parcel .readString());
        InjectionUtil.setField(AbstractWebServiceBody.class, property, "type", parcel .readString());
        InjectionUtil.setField(AbstractWebServiceBody.class, property, "status", parcel .readString());
        InjectionUtil.setField(AbstractWebServiceBody.class, property, "statusCode", parcel .readString());
        // Registering the finished object under the key read from the stream makes later
        // back-references in this read resolve to this same instance.
        identityMap .put(identity, property);
        return property;
    }

    /**
     * 0 tells Android the parcel holds no special objects such as file descriptors.
     */
    public int describeContents() {
        return  0;
    }

    /**
     * Android finds this static CREATOR field by name when it unparcels the wrapper.
     */
    public final static Parcelable.Creator<Property$$Parcelable> CREATOR = new Parcelable.Creator<Property$$Parcelable>() {


        public Property$$Parcelable createFromParcel(Parcel parcel) {
            // Each unparcel starts with an empty IdentityCollection, matching the fresh one that
            // writeToParcel uses.
            return new Property$$Parcelable(read(parcel, new IdentityCollection()));
        }

        // Returns an array of nulls of the requested length, as Parcelable.Creator expects.
        public Property$$Parcelable[] newArray(int i) {
            return new Property$$Parcelable[i] ;
        }

    }
    ;

}
