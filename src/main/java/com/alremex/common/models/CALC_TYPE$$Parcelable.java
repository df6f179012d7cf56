package com.alremex.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel wrapper for CALC_TYPE. The type travels as its typeName and display name id, and read()
 * hands back the existing constant for that id (CALC_TYPE.get), never a new instance: the
 * calculators compare types by identity (calcType == CALC_TYPE.PITI).
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class CALC_TYPE$$Parcelable
    implements Parcelable, ParcelWrapper<com.alremex.common.models.CALC_TYPE>
{

    private com.alremex.common.models.CALC_TYPE cALC_TYPE$$0;

    public static final Parcelable.Creator<CALC_TYPE$$Parcelable> CREATOR = new Creator<CALC_TYPE$$Parcelable>() {

        @Override
        public CALC_TYPE$$Parcelable createFromParcel(Parcel parcel) {
            return new CALC_TYPE$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public CALC_TYPE$$Parcelable[] newArray(int size) {
            return new CALC_TYPE$$Parcelable[size];
        }

    }
    ;

    public CALC_TYPE$$Parcelable(com.alremex.common.models.CALC_TYPE cALC_TYPE) {
        cALC_TYPE$$0 = cALC_TYPE;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(cALC_TYPE$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(com.alremex.common.models.CALC_TYPE cALC_TYPE, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(cALC_TYPE);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(cALC_TYPE));
        parcel.writeString(cALC_TYPE.typeName);
        // displayName is private to CALC_TYPE, so it is read by reflection.
        parcel.writeInt(InjectionUtil.getField(int.class, com.alremex.common.models.CALC_TYPE.class, cALC_TYPE, "displayName"));
    }

    @Override
    public com.alremex.common.models.CALC_TYPE getParcel() {
        return cALC_TYPE$$0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static com.alremex.common.models.CALC_TYPE read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.alremex.common.models.CALC_TYPE) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        // typeName is read only to keep the wire order; the display name id picks the constant.
        parcel.readString();
        com.alremex.common.models.CALC_TYPE cALC_TYPE = com.alremex.common.models.CALC_TYPE.get(parcel.readInt());
        identityMap.put(reservation, cALC_TYPE);
        identityMap.put(identity, cALC_TYPE);
        return cALC_TYPE;
    }

}
