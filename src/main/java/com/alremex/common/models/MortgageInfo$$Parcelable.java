/*
 * Writes a MortgageInfo into an Android Parcel and rebuilds it. writeToParcel and CREATOR each
 * start a new IdentityCollection and pass it through every nested wrapper, such as CALC_TYPE,
 * CalculatorField, ComboField and Expense. Because the map is shared, an object reached twice is
 * written once and then only as its key, and reading hands back the one instance. Each field is
 * written by its own wrapper's static write and read back by the matching read in the same
 * position. The two plain ints and the fileName string go in with no identity prefix.
 */
package com.alremex.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel wrapper for MortgageInfo, the PITI and affordability result handed to the result screen
 * (Parcels.wrap finds it by name). write() and read() walk the fields in the same order. The output
 * field list is carried too, after the fields, so its entries come back as the same objects as the
 * fields they share. The two calculated fields (homeowners insurance, loan amount) come back as
 * plain fields holding the value they had when written.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class MortgageInfo$$Parcelable
    implements Parcelable, ParcelWrapper<com.alremex.common.models.MortgageInfo>
{

    // The wrapped MortgageInfo, set by the constructor or by CREATOR and returned by getParcel.
    private com.alremex.common.models.MortgageInfo mortgageInfo$$0;

    // Android needs this CREATOR to rebuild the wrapper. Each createFromParcel starts a new
    // identity map, so keys from one parcel mean nothing in another.
    public static final Parcelable.Creator<MortgageInfo$$Parcelable> CREATOR = new Creator<MortgageInfo$$Parcelable>() {

        @Override
        public MortgageInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new MortgageInfo$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public MortgageInfo$$Parcelable[] newArray(int size) {
            return new MortgageInfo$$Parcelable[size];
        }

    }
    ;

    public MortgageInfo$$Parcelable(com.alremex.common.models.MortgageInfo mortgageInfo) {
        mortgageInfo$$0 = mortgageInfo;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(mortgageInfo$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(com.alremex.common.models.MortgageInfo mortgageInfo, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(mortgageInfo);
        // This instance was written earlier in the same parcel, for example when reached through
        // another object, so only its key goes out.
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // The key goes ahead of the fields, and read files the finished object under it, so later
        // references by key resolve to this object.
        parcel.writeInt(identityMap.put(mortgageInfo));
        // The calculation type comes first, so read sets it before any field.
        CALC_TYPE$$Parcelable.write(mortgageInfo.calcType, parcel, flags, identityMap);
        CalculatorField$$Parcelable.write(mortgageInfo.downPayment, parcel, flags, identityMap);
        CalculatorField$$Parcelable.write(mortgageInfo.yearlyInsurance, parcel, flags, identityMap);
        CalculatorField$$Parcelable.write(mortgageInfo.monthlyPMI, parcel, flags, identityMap);
        CalculatorField$$Parcelable.write(mortgageInfo.totalMonthlyPayment, parcel, flags, identityMap);
        CalculatorField$$Parcelable.write(mortgageInfo.monthlyPrincipalAndInterest, parcel, flags, identityMap);
        CalculatorField$$Parcelable.write(mortgageInfo.details, parcel, flags, identityMap);
        CalculatorField$$Parcelable.write(mortgageInfo.interestRate, parcel, flags, identityMap);
        CalculatorField$$Parcelable.write(mortgageInfo.mortgageAmount, parcel, flags, identityMap);
        CalculatorField$$Parcelable.write(mortgageInfo.term, parcel, flags, identityMap);
        CalculatorField$$Parcelable.write(mortgageInfo.monthlyInsurance, parcel, flags, identityMap);
        CalculatorField$$Parcelable.write(mortgageInfo.duesPayableAtClosing, parcel, flags, identityMap);
        // propertyTax is a ComboField and goes through the ComboField wrapper. read must use the
        // same wrapper in the same position, or every later value is read from the wrong place.
        CalculatorField$ComboField$$Parcelable.write(mortgageInfo.propertyTax, parcel, flags, identityMap);
        CalculatorField$$Parcelable.write(mortgageInfo.homeWarranty, parcel, flags, identityMap);
        CalculatorField$$Parcelable.write(mortgageInfo.nameOne, parcel, flags, identityMap);
        CalculatorField$$Parcelable.write(mortgageInfo.nameTwo, parcel, flags, identityMap);
        CalculatorField$$Parcelable.write(mortgageInfo.addressLineOne, parcel, flags, identityMap);
        CalculatorField$$Parcelable.write(mortgageInfo.addressLineTwo, parcel, flags, identityMap);
        CalculatorField$$Parcelable.write(mortgageInfo.city, parcel, flags, identityMap);
        CalculatorField$$Parcelable.write(mortgageInfo.zip, parcel, flags, identityMap);
        CalculatorField$$Parcelable.write(mortgageInfo.closingDate, parcel, flags, identityMap);
        // County index and then state index go in as bare ints. read takes them in that same order
        // between closingDate and closingFee.
        parcel.writeInt(mortgageInfo.countyIndex);
        parcel.writeInt(mortgageInfo.stateIndex);
        CalculatorField$$Parcelable.write(mortgageInfo.closingFee, parcel, flags, identityMap);
        CalculatorField$$Parcelable.write(mortgageInfo.conservationFee, parcel, flags, identityMap);
        // The expense list is framed by a count, or by -1 for null, before its entries. The
        // matching loop is written inline in read.
        writeList(mortgageInfo.additionalExpenses, parcel, flags, identityMap);
        CalculatorField$$Parcelable.write(mortgageInfo.additionalExpensesAmount, parcel, flags, identityMap);
        CalculatorField$$Parcelable.write(mortgageInfo.mortgageRegistrationTaxRate, parcel, flags, identityMap);
        CalculatorField$$Parcelable.write(mortgageInfo.stateDeedTaxRate, parcel, flags, identityMap);
        CalculatorField$$Parcelable.write(mortgageInfo.specialAssessmentsPending, parcel, flags, identityMap);
        CalculatorField$$Parcelable.write(mortgageInfo.purchasePrice, parcel, flags, identityMap);
        // fileName is declared on CalculatorsCommon and is read by name through InjectionUtil
        // rather than by field access. Renaming that field breaks this call and the setField in
        // read, and the compiler does not catch it.
        parcel.writeString(((String) InjectionUtil.getField(java.lang.String.class, com.alremex.common.models.CalculatorsCommon.class, mortgageInfo, "fileName")));
        // getOutputFields is called once. Its size is written first so read knows how many entries
        // follow.
        List<CalculatorField> outputFields = mortgageInfo.getOutputFields();
        parcel.writeInt(outputFields.size());
        for (CalculatorField field : outputFields) {
            // Any entry that is the same instance as a field written above costs only its key int
            // here.
            CalculatorField$$Parcelable.write(field, parcel, flags, identityMap);
        }
    }

    // A null list is written as -1, so null and empty read back as they were.
    private static void writeList(List<CalculatorsCommon.Expense> expenses, Parcel parcel, int flags, IdentityCollection identityMap) {
        if (expenses == null) {
            parcel.writeInt(-1);
        } else {
            // Size first, then each Expense through its wrapper on the shared map. For example,
            // three entries give the int 3 followed by three Expense records.
            parcel.writeInt(expenses.size());
            for (CalculatorsCommon.Expense expense : expenses) {
                CalculatorsCommon$Expense$$Parcelable.write(expense, parcel, flags, identityMap);
            }
        }
    }

    @Override
    public com.alremex.common.models.MortgageInfo getParcel() {
        return mortgageInfo$$0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static com.alremex.common.models.MortgageInfo read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // The key is known, so the object was already read in this parcel, or is still being read.
        if (identityMap.containsKey(identity)) {
            // A reserved key belongs to an object that is still being built. Handing it out would
            // expose a half-filled instance, so reading stops with an exception.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.alremex.common.models.MortgageInfo) identityMap.get(identity);
        }
        // The slot is reserved before anything nested is read, so keys given out while reading
        // follow the order they were given out while writing.
        int reservation = identityMap.reserve();
        // Only the no-arg constructor runs; every value comes from the parcel.
        com.alremex.common.models.MortgageInfo mortgageInfo = new com.alremex.common.models.MortgageInfo();
        // The empty MortgageInfo is filed under the reservation before its fields, so a nested
        // reference back to it finds an object.
        identityMap.put(reservation, mortgageInfo);
        mortgageInfo.calcType = CALC_TYPE$$Parcelable.read(parcel, identityMap);
        mortgageInfo.downPayment = CalculatorField$$Parcelable.read(parcel, identityMap);
        mortgageInfo.yearlyInsurance = CalculatorField$$Parcelable.read(parcel, identityMap);
        mortgageInfo.monthlyPMI = CalculatorField$$Parcelable.read(parcel, identityMap);
        mortgageInfo.totalMonthlyPayment = CalculatorField$$Parcelable.read(parcel, identityMap);
        mortgageInfo.monthlyPrincipalAndInterest = CalculatorField$$Parcelable.read(parcel, identityMap);
        mortgageInfo.details = CalculatorField$$Parcelable.read(parcel, identityMap);
        mortgageInfo.interestRate = CalculatorField$$Parcelable.read(parcel, identityMap);
        mortgageInfo.mortgageAmount = CalculatorField$$Parcelable.read(parcel, identityMap);
        mortgageInfo.term = CalculatorField$$Parcelable.read(parcel, identityMap);
        mortgageInfo.monthlyInsurance = CalculatorField$$Parcelable.read(parcel, identityMap);
        mortgageInfo.duesPayableAtClosing = CalculatorField$$Parcelable.read(parcel, identityMap);
        mortgageInfo.propertyTax = CalculatorField$ComboField$$Parcelable.read(parcel, identityMap);
        mortgageInfo.homeWarranty = CalculatorField$$Parcelable.read(parcel, identityMap);
        mortgageInfo.nameOne = CalculatorField$$Parcelable.read(parcel, identityMap);
        mortgageInfo.nameTwo = CalculatorField$$Parcelable.read(parcel, identityMap);
        mortgageInfo.addressLineOne = CalculatorField$$Parcelable.read(parcel, identityMap);
        mortgageInfo.addressLineTwo = CalculatorField$$Parcelable.read(parcel, identityMap);
        mortgageInfo.city = CalculatorField$$Parcelable.read(parcel, identityMap);
        mortgageInfo.zip = CalculatorField$$Parcelable.read(parcel, identityMap);
        mortgageInfo.closingDate = CalculatorField$$Parcelable.read(parcel, identityMap);
        mortgageInfo.countyIndex = parcel.readInt();
        mortgageInfo.stateIndex = parcel.readInt();
        mortgageInfo.closingFee = CalculatorField$$Parcelable.read(parcel, identityMap);
        mortgageInfo.conservationFee = CalculatorField$$Parcelable.read(parcel, identityMap);
        // A count of -1 restores null. Zero gives an empty list, and for example 2 reads two
        // Expense records.
        int count = parcel.readInt();
        if (count < 0) {
            mortgageInfo.additionalExpenses = null;
        } else {
            mortgageInfo.additionalExpenses = new ArrayList<CalculatorsCommon.Expense>(count);
            for (int i = 0; i < count; i++) {
                mortgageInfo.additionalExpenses.add(CalculatorsCommon$Expense$$Parcelable.read(parcel, identityMap));
            }
        }
        mortgageInfo.additionalExpensesAmount = CalculatorField$$Parcelable.read(parcel, identityMap);
        mortgageInfo.mortgageRegistrationTaxRate = CalculatorField$$Parcelable.read(parcel, identityMap);
        mortgageInfo.stateDeedTaxRate = CalculatorField$$Parcelable.read(parcel, identityMap);
        mortgageInfo.specialAssessmentsPending = CalculatorField$$Parcelable.read(parcel, identityMap);
        mortgageInfo.purchasePrice = CalculatorField$$Parcelable.read(parcel, identityMap);
        // This reads the string written after purchasePrice and puts it into CalculatorsCommon's
        // fileName by reflection.
        InjectionUtil.setField(com.alremex.common.models.CalculatorsCommon.class, mortgageInfo, "fileName", parcel.readString());
        int outputCount = parcel.readInt();
        // The list is sized to the written count. Entries that were written as keys come back as
        // the instances already set on the fields above.
        List<CalculatorField> outputFields = new ArrayList<CalculatorField>(outputCount);
        for (int i = 0; i < outputCount; i++) {
            outputFields.add(CalculatorField$$Parcelable.read(parcel, identityMap));
        }
        // The output list is set only after all the fields, so its entries and the fields hold the
        // same objects.
        mortgageInfo.setOutputFields(outputFields);
        // The finished object is also filed under its written key, so later references to that key
        // return it.
        identityMap.put(identity, mortgageInfo);
        return mortgageInfo;
    }

}
