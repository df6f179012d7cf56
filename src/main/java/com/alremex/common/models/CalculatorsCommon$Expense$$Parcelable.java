/*
 * Writes one Expense into an Android Parcel and rebuilds it, for the parcel wrappers of the types
 * that hold expenses. write puts down an identity int, then the label string, then the value as a
 * Serializable BigDecimal, and read takes them back in that order. Both sides share an
 * IdentityCollection with the caller. An Expense already handled in the same parcel is written as
 * its identity int alone, and read returns the instance it built earlier. The order of label and
 * value is the whole format, so a change on one side must be made on the other.
 */
package com.alremex.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel wrapper for CalculatorsCommon.Expense: label, then value.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class CalculatorsCommon$Expense$$Parcelable
    implements Parcelable, ParcelWrapper<com.alremex.common.models.CalculatorsCommon.Expense>
{

    // The wrapped Expense, given to the constructor or rebuilt by CREATOR, and returned by
    // getParcel.
    private com.alremex.common.models.CalculatorsCommon.Expense expense$$0;

    public static final Parcelable.Creator<CalculatorsCommon$Expense$$Parcelable> CREATOR = new Creator<CalculatorsCommon$Expense$$Parcelable>() {

        @Override
        public CalculatorsCommon$Expense$$Parcelable createFromParcel(Parcel parcel) {
            // Each parcel gets a fresh IdentityCollection, so identities only link objects within
            // this one parcel.
            return new CalculatorsCommon$Expense$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public CalculatorsCommon$Expense$$Parcelable[] newArray(int size) {
            return new CalculatorsCommon$Expense$$Parcelable[size];
        }

    }
    ;

    public CalculatorsCommon$Expense$$Parcelable(com.alremex.common.models.CalculatorsCommon.Expense expense) {
        expense$$0 = expense;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(expense$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(com.alremex.common.models.CalculatorsCommon.Expense expense, Parcel parcel, int flags, IdentityCollection identityMap) {
        // A key other than -1 means this exact instance was written earlier in the parcel, so only
        // that key goes out and the fields are not repeated.
        int identity = identityMap.getKey(expense);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // put registers the instance and returns its new key, which is written ahead of the fields
        // so read can file the rebuilt object under it.
        parcel.writeInt(identityMap.put(expense));
        parcel.writeString(expense.label);
        parcel.writeSerializable(expense.value);
    }

    @Override
    public com.alremex.common.models.CalculatorsCommon.Expense getParcel() {
        return expense$$0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static com.alremex.common.models.CalculatorsCommon.Expense read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.alremex.common.models.CalculatorsCommon.Expense) identityMap.get(identity);
        }
        // A slot is reserved and filled with the empty Expense before any field is read, so the
        // keys given out on reading follow the order they were given out on writing.
        int reservation = identityMap.reserve();
        com.alremex.common.models.CalculatorsCommon.Expense expense = new com.alremex.common.models.CalculatorsCommon.Expense();
        identityMap.put(reservation, expense);
        expense.label = parcel.readString();
        // The cast needs the value to have been written by writeSerializable as a BigDecimal, as
        // write does.
        expense.value = (BigDecimal) parcel.readSerializable();
        identityMap.put(identity, expense);
        return expense;
    }

}
