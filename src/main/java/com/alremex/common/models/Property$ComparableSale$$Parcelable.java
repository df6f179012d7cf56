/*
 * Moves a Property.ComparableSale through a Parcel. write sends an identity int and then the
 * sale's fifteen string fields, and read takes them back in the same order. Property's wrapper
 * calls these statics for each element of comparableSales with one shared IdentityCollection, so a
 * sale listed twice is sent once.
 */
package com.alremex.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Property$ComparableSale$$Parcelable
    implements Parcelable, ParcelWrapper<com.alremex.common.models.Property.ComparableSale>
{

    private com.alremex.common.models.Property.ComparableSale comparableSale$$0;

    public Property$ComparableSale$$Parcelable(com.alremex.common.models.Property.ComparableSale comparableSale) {
        comparableSale$$0 = comparableSale;
    }

    public void writeToParcel(Parcel parcel, int i) {
        // Starts a new identity map, so keys from any other parcel write do not apply here.
        write(comparableSale$$0, parcel, i, new IdentityCollection());
    }

    public static void write(com.alremex.common.models.Property.ComparableSale comparableSale, Parcel parcel, int i, IdentityCollection identityMap) {
        // Any key other than -1 means this sale was already written in this pass, and the whole
        // record shrinks to that one int.
        int key = identityMap .getKey(comparableSale);
        if (key != -1) {
            parcel .writeInt(key);
        } else {
            // put assigns the key that read will see first for this record.
            parcel .writeInt(identityMap .put(comparableSale));
            parcel .writeString(comparableSale.zip);
            parcel .writeString(comparableSale.address);
            parcel .writeString(comparableSale.salePrice);
            parcel .writeString(comparableSale.city);
            parcel .writeString(comparableSale.lotSize);
            parcel .writeString(comparableSale.recordingDate);
            parcel .writeString(comparableSale.buildingArea);
            parcel .writeString(comparableSale.useCodeDescription);
            parcel .writeString(comparableSale.type);
            parcel .writeString(comparableSale.bedrooms);
            parcel .writeString(comparableSale.unitType);
            parcel .writeString(comparableSale.baths);
            parcel .writeString(comparableSale.unit);
            parcel .writeString(comparableSale.pricePerSqFt);
            // state is the last value on the wire; a field added here must be read at the same
            // position in read.
            parcel .writeString(comparableSale.state);
        }
    }

    public com.alremex.common.models.Property.ComparableSale getParcel() {
        return comparableSale$$0;
    }

    /**
     * Returns either the instance already registered under the leading key or a new one filled
     * from the next fifteen strings.
     */
    public static com.alremex.common.models.Property.ComparableSale read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            // A reserved key means a reference to a sale that is still being read, which is
            // reported as a loop.
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.alremex.common.models.Property.ComparableSale) identityMap .get(identity));
        }
        int reservation = identityMap .reserve();
        com.alremex.common.models.Property.ComparableSale comparableSale = new com.alremex.common.models.Property.ComparableSale();
        // Registering under a reserved slot before the body is read marks the sale as under
        // construction.
        identityMap .put(reservation, comparableSale);
        comparableSale .zip = parcel .readString();
        comparableSale .address = parcel .readString();
        comparableSale .salePrice = parcel .readString();
        comparableSale .city = parcel .readString();
        comparableSale .lotSize = parcel .readString();
        comparableSale .recordingDate = parcel .readString();
        comparableSale .buildingArea = parcel .readString();
        comparableSale .useCodeDescription = parcel .readString();
        comparableSale .type = parcel .readString();
        comparableSale .bedrooms = parcel .readString();
        comparableSale .unitType = parcel .readString();
        comparableSale .baths = parcel .readString();
        comparableSale .unit = parcel .readString();
        comparableSale .pricePerSqFt = parcel .readString();
        comparableSale .state = parcel .readString();
        // The final registration under the stream key makes later back-references return this
        // instance.
        identityMap .put(identity, comparableSale);
        return comparableSale;
    }

    public int describeContents() {
        return  0;
    }

    public final static Parcelable.Creator<Property$ComparableSale$$Parcelable> CREATOR = new Parcelable.Creator<Property$ComparableSale$$Parcelable>() {


        public Property$ComparableSale$$Parcelable createFromParcel(Parcel parcel) {
            // Each standalone unparcel uses its own empty identity map.
            return new Property$ComparableSale$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public Property$ComparableSale$$Parcelable[] newArray(int i) {
            return new Property$ComparableSale$$Parcelable[i] ;
        }

    }
    ;

}
