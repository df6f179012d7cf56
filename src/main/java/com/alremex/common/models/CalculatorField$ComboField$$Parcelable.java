/*
 * Wraps a CalculatorField.ComboField so it can travel in a Parcel. write and read pass an
 * IdentityCollection, which maps each integer key to an object within one parcel, so a field
 * reached twice is written once and read back as the same instance. CREATOR and writeToParcel each
 * start a fresh collection, so keys never carry over between parcels.
 */
package com.alremex.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel wrapper for CalculatorField.ComboField: the CalculatorField fields, then the percent
 * flag.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class CalculatorField$ComboField$$Parcelable
    implements Parcelable, ParcelWrapper<com.alremex.common.models.CalculatorField.ComboField>
{

    private com.alremex.common.models.CalculatorField.ComboField comboField$$0;

    public static final Parcelable.Creator<CalculatorField$ComboField$$Parcelable> CREATOR = new Creator<CalculatorField$ComboField$$Parcelable>() {

        @Override
        public CalculatorField$ComboField$$Parcelable createFromParcel(Parcel parcel) {
            return new CalculatorField$ComboField$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public CalculatorField$ComboField$$Parcelable[] newArray(int size) {
            return new CalculatorField$ComboField$$Parcelable[size];
        }

    }
    ;

    public CalculatorField$ComboField$$Parcelable(com.alremex.common.models.CalculatorField.ComboField comboField) {
        comboField$$0 = comboField;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(comboField$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(com.alremex.common.models.CalculatorField.ComboField comboField, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(comboField);
        // A field already written in this parcel goes out as its key alone, and read returns the
        // earlier instance for that key.
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // The field is registered before its contents are written, so the key written first is the
        // one read looks up.
        parcel.writeInt(identityMap.put(comboField));
        CalculatorField$$Parcelable.writeFields(comboField, parcel);
        // This must come after writeFields, because readFields consumes exactly the base fields
        // and leaves this int next in the parcel.
        parcel.writeInt(comboField.percent ? 1 : 0);
    }

    @Override
    public com.alremex.common.models.CalculatorField.ComboField getParcel() {
        return comboField$$0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static com.alremex.common.models.CalculatorField.ComboField read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A reserved key belongs to an object that is still being filled in, so meeting it
            // again means the object contains itself.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.alremex.common.models.CalculatorField.ComboField) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        com.alremex.common.models.CalculatorField.ComboField comboField = new com.alremex.common.models.CalculatorField.ComboField();
        // The new object takes the reserved slot before its fields are read, and it is stored
        // under the written key only once it is complete.
        identityMap.put(reservation, comboField);
        CalculatorField$$Parcelable.readFields(comboField, parcel);
        // A 1 marks the value as a percent of a base, and any other int marks it as an amount.
        comboField.percent = parcel.readInt() == 1;
        identityMap.put(identity, comboField);
        return comboField;
    }

}
