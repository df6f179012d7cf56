/*
 * Parcels a Property.PropertyLocation as an identity int and then its eleven string fields, county
 * among them. read consumes the same sequence and rebuilds the object. The Property wrapper calls
 * these statics for each entry of locations with a shared IdentityCollection, so one location
 * object referenced twice comes back as one object.
 */
package com.alremex.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Property$PropertyLocation$$Parcelable
    implements Parcelable, ParcelWrapper<com.alremex.common.models.Property.PropertyLocation>
{

    /**
     * The wrapped location, set by the constructor and returned by getParcel.
     */
    private com.alremex.common.models.Property.PropertyLocation propertyLocation$$0;

    public Property$PropertyLocation$$Parcelable(com.alremex.common.models.Property.PropertyLocation propertyLocation) {
        propertyLocation$$0 = propertyLocation;
    }

    public void writeToParcel(Parcel parcel, int i) {
        // Standalone writes begin with an empty identity map, so keys never carry over between
        // parcels.
        write(propertyLocation$$0, parcel, i, new IdentityCollection());
    }

    public static void write(com.alremex.common.models.Property.PropertyLocation propertyLocation, Parcel parcel, int i, IdentityCollection identityMap) {
        // A key other than -1 means the location is already in the stream, and only that key is
        // written.
        int key = identityMap .getKey(propertyLocation);
        if (key != -1) {
            parcel .writeInt(key);
        } else {
            // The key goes first so that read can register the location before any of its strings
            // are consumed.
            parcel .writeInt(identityMap .put(propertyLocation));
            parcel .writeString(propertyLocation.unitType);
            parcel .writeString(propertyLocation.zip);
            parcel .writeString(propertyLocation.address);
            parcel .writeString(propertyLocation.city);
            parcel .writeString(propertyLocation.county);
            parcel .writeString(propertyLocation.fIPS);
            parcel .writeString(propertyLocation.unitNumber);
            parcel .writeString(propertyLocation.state);
            parcel .writeString(propertyLocation.zIP4);
            parcel .writeString(propertyLocation.type);
            parcel .writeString(propertyLocation.apn);
        }
    }

    public com.alremex.common.models.Property.PropertyLocation getParcel() {
        return propertyLocation$$0;
    }

    /**
     * Reads the leading key, then either returns the instance registered under it or reads the
     * eleven strings in write's order into a new location.
     */
    public static com.alremex.common.models.Property.PropertyLocation read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            // A reserved key refers to a location whose own read is still in progress; that
            // reference is treated as a loop and throws.
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.alremex.common.models.Property.PropertyLocation) identityMap .get(identity));
        }
        // The new location is registered under a reserved slot before its fields are filled,
        // marking it as incomplete.
        int reservation = identityMap .reserve();
        com.alremex.common.models.Property.PropertyLocation propertyLocation = new com.alremex.common.models.Property.PropertyLocation();
        identityMap .put(reservation, propertyLocation);
        propertyLocation .unitType = parcel .readString();
        propertyLocation .zip = parcel .readString();
        propertyLocation .address = parcel .readString();
        propertyLocation .city = parcel .readString();
        propertyLocation .county = parcel .readString();
        // fIPS takes the sixth string, matching the sixth value written; moving either side alone
        // shifts every later field.
        propertyLocation .fIPS = parcel .readString();
        propertyLocation .unitNumber = parcel .readString();
        propertyLocation .state = parcel .readString();
        propertyLocation .zIP4 = parcel .readString();
        propertyLocation .type = parcel .readString();
        propertyLocation .apn = parcel .readString();
        // Registering under the stream key after the last field lets back-references in the same
        // read return this instance.
        identityMap .put(identity, propertyLocation);
        return propertyLocation;
    }

    /**
     * 0 because nothing but ints and strings goes into the parcel.
     */
    public int describeContents() {
        return  0;
    }

    public final static Parcelable.Creator<Property$PropertyLocation$$Parcelable> CREATOR = new Parcelable.Creator<Property$PropertyLocation$$Parcelable>() {


        public Property$PropertyLocation$$Parcelable createFromParcel(Parcel parcel) {
            // Reads a location with a new identity map and wraps it.
            return new Property$PropertyLocation$$Parcelable(read(parcel, new IdentityCollection()));
        }

        // Returns a null-filled array of the given size.
        public Property$PropertyLocation$$Parcelable[] newArray(int i) {
            return new Property$PropertyLocation$$Parcelable[i] ;
        }

    }
    ;

}
