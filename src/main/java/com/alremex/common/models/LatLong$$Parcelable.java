/*
 * Wraps a LatLong so it can travel in an Android Parcel, writing and reading its two nullable
 * coordinates. An IdentityCollection tracks the instances already handled, so a repeated object is
 * written in full once and after that as just its key. On reading, that key returns the same
 * instance.
 */
package com.alremex.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class LatLong$$Parcelable
    implements Parcelable, ParcelWrapper<com.alremex.common.models.LatLong>
{

    private com.alremex.common.models.LatLong latLong;
    // Each unparcel starts a fresh IdentityCollection, so keys are shared only within one parcel
    // operation.
    public static final Parcelable.Creator<LatLong$$Parcelable> CREATOR = new Creator<LatLong$$Parcelable>() {


        @Override
        public LatLong$$Parcelable createFromParcel(Parcel parcel) {
            return new LatLong$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public LatLong$$Parcelable[] newArray(int size) {
            return new LatLong$$Parcelable[size] ;
        }

    }
    ;

    public LatLong$$Parcelable(com.alremex.common.models.LatLong wrapped) {
        latLong = wrapped;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(latLong, parcel, flags, new IdentityCollection());
    }

    // Writes a new key, then lng and then lat, each as -1 for null or as 1 followed by the double.
    // For example, lat 40.0 and lng -75.0 write the key, 1, -75.0, 1, 40.0. read must consume the
    // values in this same order.
    public static void write(com.alremex.common.models.LatLong value, Parcel parcel, int parcelableFlags, IdentityCollection identityMap) {
        int identity = identityMap .getKey(value);
        if (identity != (-1)) {
            parcel .writeInt(identity);
            return ;
        }
        parcel .writeInt((identityMap .put(value)));
        if (value .lng == null) {
            parcel .writeInt((-1));
        } else {
            parcel .writeInt(1);
            parcel .writeDouble(value .lng);
        }
        if (value .lat == null) {
            parcel .writeInt((-1));
        } else {
            parcel .writeInt(1);
            parcel .writeDouble(value .lat);
        }
    }

    @Override
    public com.alremex.common.models.LatLong getParcel() {
        return latLong;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    public static com.alremex.common.models.LatLong read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.alremex.common.models.LatLong) identityMap .get(identity));
        }
        // The empty instance is registered under a reserved slot before its fields are read. A key
        // that is found still reserved therefore means an object refers back to one still being
        // built, which throws the exception above.
        int reservation = identityMap .reserve();
        Double lat;
        Double lng;
        com.alremex.common.models.LatLong value = new com.alremex.common.models.LatLong();
        identityMap .put(reservation, value);
        // A negative marker means null; otherwise a double follows.
        if ((parcel .readInt()) < 0) {
            lng = null;
        } else {
            lng = parcel .readDouble();
        }
        value .lng = lng;
        if ((parcel .readInt()) < 0) {
            lat = null;
        } else {
            lat = parcel .readDouble();
        }
        value .lat = lat;
        identityMap .put(identity, value);
        return value;
    }

}
