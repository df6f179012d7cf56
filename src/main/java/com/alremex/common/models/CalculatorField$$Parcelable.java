package com.alremex.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel wrapper for CalculatorField. write() and read() walk the fields in the same order; the
 * field list is shared with CalculatorField$ComboField$$Parcelable through writeFields and
 * readFields. The formatter is not carried, so a field read back uses the default formatter.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class CalculatorField$$Parcelable
    implements Parcelable, ParcelWrapper<com.alremex.common.models.CalculatorField>
{

    private com.alremex.common.models.CalculatorField calculatorField$$0;

    public static final Parcelable.Creator<CalculatorField$$Parcelable> CREATOR = new Creator<CalculatorField$$Parcelable>() {

        @Override
        public CalculatorField$$Parcelable createFromParcel(Parcel parcel) {
            return new CalculatorField$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public CalculatorField$$Parcelable[] newArray(int size) {
            return new CalculatorField$$Parcelable[size];
        }

    }
    ;

    public CalculatorField$$Parcelable(com.alremex.common.models.CalculatorField calculatorField) {
        calculatorField$$0 = calculatorField;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(calculatorField$$0, parcel, flags, new IdentityCollection());
    }

    // An object seen before in this parcel goes out as its key only, so shared fields (an input
    // that is also an output line) come back as one object.
    public static void write(com.alremex.common.models.CalculatorField calculatorField, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(calculatorField);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(calculatorField));
        writeFields(calculatorField, parcel);
    }

    /**
     * A calculated field (one that works its value out from other fields) goes out with the value
     * it has now, and comes back as a plain field holding that value.
     */
    static void writeFields(com.alremex.common.models.CalculatorField field, Parcel parcel) {
        parcel.writeInt(field.label);
        parcel.writeString(field.labelText);
        parcel.writeInt(field.outputTitle);
        parcel.writeStringArray(field.labelArguments);
        parcel.writeString(field.type);
        parcel.writeString(field.fieldName);
        parcel.writeString(field.value);
        parcel.writeSerializable(field.isCalculated() ? field.getNumericValue() : field.numericValue);
        parcel.writeSerializable(field.dateValue);
        parcel.writeString(field.defaultValue);
        parcel.writeInt(field.isTotal ? 1 : 0);
        parcel.writeInt(field.dirty || field.isCalculated() ? 1 : 0);
        parcel.writeString(field.suffix);
    }

    @Override
    public com.alremex.common.models.CalculatorField getParcel() {
        return calculatorField$$0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static com.alremex.common.models.CalculatorField read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.alremex.common.models.CalculatorField) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        com.alremex.common.models.CalculatorField calculatorField = new com.alremex.common.models.CalculatorField();
        identityMap.put(reservation, calculatorField);
        readFields(calculatorField, parcel);
        identityMap.put(identity, calculatorField);
        return calculatorField;
    }

    // Same order as writeFields.
    static void readFields(com.alremex.common.models.CalculatorField field, Parcel parcel) {
        field.label = parcel.readInt();
        field.labelText = parcel.readString();
        field.outputTitle = parcel.readInt();
        field.labelArguments = parcel.createStringArray();
        field.type = parcel.readString();
        field.fieldName = parcel.readString();
        field.value = parcel.readString();
        field.numericValue = (BigDecimal) parcel.readSerializable();
        field.dateValue = (Date) parcel.readSerializable();
        field.defaultValue = parcel.readString();
        field.isTotal = parcel.readInt() == 1;
        field.dirty = parcel.readInt() == 1;
        field.suffix = parcel.readString();
    }

}
