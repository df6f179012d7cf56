/*
 * Parcels a Property.Neighbor as an identity int followed by three strings: ownerName, siteAddress
 * and type, in that order. read restores them in the same order and resolves a key already seen in
 * the same read to the existing instance.
 */
package com.alremex.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Property$Neighbor$$Parcelable
    implements Parcelable, ParcelWrapper<com.alremex.common.models.Property.Neighbor>
{

    private com.alremex.common.models.Property.Neighbor neighbor$$0;

    public Property$Neighbor$$Parcelable(com.alremex.common.models.Property.Neighbor neighbor) {
        neighbor$$0 = neighbor;
    }

    public void writeToParcel(Parcel parcel, int i) {
        write(neighbor$$0, parcel, i, new IdentityCollection());
    }

    public static void write(com.alremex.common.models.Property.Neighbor neighbor, Parcel parcel, int i, IdentityCollection identityMap) {
        // -1 means this neighbor is unseen in the pass; otherwise only the key is written, so a
        // repeated neighbor costs one int.
        int key = identityMap .getKey(neighbor);
        if (key != -1) {
            parcel .writeInt(key);
        } else {
            parcel .writeInt(identityMap .put(neighbor));
            parcel .writeString(neighbor.ownerName);
            parcel .writeString(neighbor.siteAddress);
            parcel .writeString(neighbor.type);
        }
    }

    public com.alremex.common.models.Property.Neighbor getParcel() {
        return neighbor$$0;
    }

    /**
     * The read order must match write exactly: ownerName, then siteAddress, then type.
     */
    public static com.alremex.common.models.Property.Neighbor read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            // A key still marked as reserved points back into a read that has not finished, so
            // this throws instead of returning it.
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.alremex.common.models.Property.Neighbor) identityMap .get(identity));
        }
        int reservation = identityMap .reserve();
        com.alremex.common.models.Property.Neighbor neighbor = new com.alremex.common.models.Property.Neighbor();
        // The reserved slot holds the new neighbor while its strings are read; the final put under
        // the stream key follows once they are set.
        identityMap .put(reservation, neighbor);
        neighbor .ownerName = parcel .readString();
        neighbor .siteAddress = parcel .readString();
        neighbor .type = parcel .readString();
        identityMap .put(identity, neighbor);
        return neighbor;
    }

    public int describeContents() {
        return  0;
    }

    public final static Parcelable.Creator<Property$Neighbor$$Parcelable> CREATOR = new Parcelable.Creator<Property$Neighbor$$Parcelable>() {


        // Each standalone unparcel begins with an empty identity map.
        public Property$Neighbor$$Parcelable createFromParcel(Parcel parcel) {
            return new Property$Neighbor$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public Property$Neighbor$$Parcelable[] newArray(int i) {
            return new Property$Neighbor$$Parcelable[i] ;
        }

    }
    ;

}
