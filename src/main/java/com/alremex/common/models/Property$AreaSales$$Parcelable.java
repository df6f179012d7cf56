/*
 * Flattens a Property.AreaSales, a flat record of string values, into a Parcel and rebuilds it.
 * write emits an identity int followed by each field as a string, and read consumes the same
 * sequence in the same order. Property's wrapper calls both statics directly with its own
 * IdentityCollection, while writeToParcel and CREATOR handle an AreaSales parcelled on its own.
 */
package com.alremex.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Property$AreaSales$$Parcelable
    implements Parcelable, ParcelWrapper<com.alremex.common.models.Property.AreaSales>
{

    /**
     * The wrapped AreaSales, fixed at construction and returned by getParcel.
     */
    private com.alremex.common.models.Property.AreaSales areaSales$$0;

    public Property$AreaSales$$Parcelable(com.alremex.common.models.Property.AreaSales areaSales) {
        areaSales$$0 = areaSales;
    }

    public void writeToParcel(Parcel parcel, int i) {
        // A standalone write uses its own identity map, so keys start afresh for each parcel.
        write(areaSales$$0, parcel, i, new IdentityCollection());
    }

    /**
     * A null field is still written and comes back as null, so a record written in full always has
     * the same number of string slots. The field order here does not follow the declaration order
     * in AreaSales; only agreement with read matters.
     */
    public static void write(com.alremex.common.models.Property.AreaSales areaSales, Parcel parcel, int i, IdentityCollection identityMap) {
        // A result of -1 means this instance has not been written in the current pass. Otherwise
        // only the key is written, so one AreaSales shared by two owners crosses the parcel once.
        int key = identityMap .getKey(areaSales);
        if (key != -1) {
            parcel .writeInt(key);
        } else {
            // The new key goes before the fields so the reader can register the instance before it
            // reads the body.
            parcel .writeInt(identityMap .put(areaSales));
            parcel .writeString(areaSales.minPricePerSqFt);
            parcel .writeString(areaSales.minNumBeds);
            parcel .writeString(areaSales.medianStories);
            parcel .writeString(areaSales.medianDistance);
            parcel .writeString(areaSales.subjectLivingArea);
            parcel .writeString(areaSales.subjectTotalValue);
            parcel .writeString(areaSales.maxYearBuilt);
            parcel .writeString(areaSales.minLivingArea);
            parcel .writeString(areaSales.type);
            parcel .writeString(areaSales.medianValue);
            parcel .writeString(areaSales.maxNumBaths);
            parcel .writeString(areaSales.minDistance);
            parcel .writeString(areaSales.minTotalValue);
            parcel .writeString(areaSales.medianNumBaths);
            parcel .writeString(areaSales.subjectPricePerSqFt);
            parcel .writeString(areaSales.medianTotalValue);
            parcel .writeString(areaSales.maxNumBeds);
            parcel .writeString(areaSales.medianPricePerSqFt);
            parcel .writeString(areaSales.medianLotSize);
            parcel .writeString(areaSales.subjectLotSize);
            parcel .writeString(areaSales.maxTotalValue);
            parcel .writeString(areaSales.priceRangeMax);
            parcel .writeString(areaSales.subjectStories);
            parcel .writeString(areaSales.minNumBaths);
            parcel .writeString(areaSales.minStories);
            parcel .writeString(areaSales.maxLotSize);
            parcel .writeString(areaSales.minLotSize);
            parcel .writeString(areaSales.maxPricePerSqFt);
            parcel .writeString(areaSales.maxStories);
            parcel .writeString(areaSales.totalAreaSales);
            parcel .writeString(areaSales.maxDistance);
            parcel .writeString(areaSales.subjectNumBaths);
            parcel .writeString(areaSales.subjectSalePrice);
            parcel .writeString(areaSales.priceRangeMin);
            parcel .writeString(areaSales.subjectNumBeds);
            parcel .writeString(areaSales.minYearBuilt);
            parcel .writeString(areaSales.subjectYearBuilt);
            parcel .writeString(areaSales.medianLivingArea);
            parcel .writeString(areaSales.medianYearBuilt);
            parcel .writeString(areaSales.maxLivingArea);
            parcel .writeString(areaSales.medianNumBeds);
        }
    }

    public com.alremex.common.models.Property.AreaSales getParcel() {
        return areaSales$$0;
    }

    /**
     * Reads the identity int, then either resolves it to an instance built earlier in the same
     * read or builds a new one from the next strings, taken in write's order.
     */
    public static com.alremex.common.models.Property.AreaSales read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            // A key that is still reserved belongs to an object whose read has not finished;
            // meeting it again counts as a loop and throws ParcelerRuntimeException.
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.alremex.common.models.Property.AreaSales) identityMap .get(identity));
        }
        // The empty AreaSales is stored under a reserved slot before its fields are read, which
        // marks it as under construction.
        int reservation = identityMap .reserve();
        com.alremex.common.models.Property.AreaSales areaSales = new com.alremex.common.models.Property.AreaSales();
        identityMap .put(reservation, areaSales);
        areaSales .minPricePerSqFt = parcel .readString();
        areaSales .minNumBeds = parcel .readString();
        areaSales .medianStories = parcel .readString();
        areaSales .medianDistance = parcel .readString();
        areaSales .subjectLivingArea = parcel .readString();
        areaSales .subjectTotalValue = parcel .readString();
        areaSales .maxYearBuilt = parcel .readString();
        areaSales .minLivingArea = parcel .readString();
        // type holds whatever Gson read from the JSON "__type" key and is parcelled like every
        // other field.
        areaSales .type = parcel .readString();
        areaSales .medianValue = parcel .readString();
        areaSales .maxNumBaths = parcel .readString();
        areaSales .minDistance = parcel .readString();
        areaSales .minTotalValue = parcel .readString();
        areaSales .medianNumBaths = parcel .readString();
        areaSales .subjectPricePerSqFt = parcel .readString();
        areaSales .medianTotalValue = parcel .readString();
        areaSales .maxNumBeds = parcel .readString();
        areaSales .medianPricePerSqFt = parcel .readString();
        areaSales .medianLotSize = parcel .readString();
        areaSales .subjectLotSize = parcel .readString();
        areaSales .maxTotalValue = parcel .readString();
        areaSales .priceRangeMax = parcel .readString();
        areaSales .subjectStories = parcel .readString();
        areaSales .minNumBaths = parcel .readString();
        areaSales .minStories = parcel .readString();
        areaSales .maxLotSize = parcel .readString();
        areaSales .minLotSize = parcel .readString();
        areaSales .maxPricePerSqFt = parcel .readString();
        areaSales .maxStories = parcel .readString();
        areaSales .totalAreaSales = parcel .readString();
        areaSales .maxDistance = parcel .readString();
        areaSales .subjectNumBaths = parcel .readString();
        areaSales .subjectSalePrice = parcel .readString();
        areaSales .priceRangeMin = parcel .readString();
        areaSales .subjectNumBeds = parcel .readString();
        areaSales .minYearBuilt = parcel .readString();
        areaSales .subjectYearBuilt = parcel .readString();
        areaSales .medianLivingArea = parcel .readString();
        areaSales .medianYearBuilt = parcel .readString();
        areaSales .maxLivingArea = parcel .readString();
        areaSales .medianNumBeds = parcel .readString();
        // Once every field is set, the instance is recorded under the key from the stream so that
        // later back-references return it.
        identityMap .put(identity, areaSales);
        return areaSales;
    }

    /**
     * No file descriptors or other special objects are written, hence 0.
     */
    public int describeContents() {
        return  0;
    }

    public final static Parcelable.Creator<Property$AreaSales$$Parcelable> CREATOR = new Parcelable.Creator<Property$AreaSales$$Parcelable>() {


        public Property$AreaSales$$Parcelable createFromParcel(Parcel parcel) {
            // Wraps a freshly read AreaSales, using a new identity map for that read.
            return new Property$AreaSales$$Parcelable(read(parcel, new IdentityCollection()));
        }

        // Returns empty slots of the requested length for Android to fill.
        public Property$AreaSales$$Parcelable[] newArray(int i) {
            return new Property$AreaSales$$Parcelable[i] ;
        }

    }
    ;

}
