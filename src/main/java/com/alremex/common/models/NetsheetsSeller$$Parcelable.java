/*
 * Copies a NetsheetsSeller into an Android Parcel and rebuilds it, wrapping the instance so it can
 * travel as a Parcelable. writeToParcel and CREATOR each start a fresh IdentityCollection and hand
 * it to the static write and read. Those two pass it down to the nested CalculatorField, Expense,
 * CALC_TYPE and ComboField writers and readers. The shared collection numbers each object the
 * first time it is seen, so an object reached twice is stored once and later referenced by its
 * number. write and read must visit the fields in exactly the same order and with the same
 * encodings, because the Parcel holds no field names.
 */
package com.alremex.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Holds one NetsheetsSeller and serves both as the Parcelable handed to Android and as the
 * ParcelWrapper from which getParcel returns the model.
 */
public class NetsheetsSeller$$Parcelable
    implements Parcelable, ParcelWrapper<com.alremex.common.models.NetsheetsSeller>
{

    /**
     * Android calls createFromParcel to rebuild the wrapper, and each call gets its own
     * IdentityCollection. Numbers written by one writeToParcel call are therefore only resolved
     * against objects read back from that same parcel.
     */
    public static final Parcelable.Creator<NetsheetsSeller$$Parcelable> CREATOR = new Creator<NetsheetsSeller$$Parcelable>() {


        @Override
        public NetsheetsSeller$$Parcelable createFromParcel(android.os.Parcel parcel$$1) {
            // Reads one identity number and then the seller fields from the current parcel
            // position, and wraps the rebuilt model.
            return new NetsheetsSeller$$Parcelable(read(parcel$$1, new IdentityCollection()));
        }

        @Override
        public NetsheetsSeller$$Parcelable[] newArray(int size) {
            // Lets Android make typed arrays of this wrapper; the slots start out null.
            return new NetsheetsSeller$$Parcelable[size];
        }
    }
    ;
    /**
     * The wrapped model: it is set once by the constructor and returned by getParcel as the same
     * reference.
     */
    private com.alremex.common.models.NetsheetsSeller netsheetsSeller$$0;

    /**
     * Stores the reference only; nothing is written until writeToParcel runs.
     */
    public NetsheetsSeller$$Parcelable(com.alremex.common.models.NetsheetsSeller netsheetsSeller$$2) {
        netsheetsSeller$$0 = netsheetsSeller$$2;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel$$3, int flags) {
        // A new IdentityCollection per call means repeated objects are shared only within this one
        // write, not across separate writeToParcel calls.
        write(netsheetsSeller$$0, parcel$$3, flags, new IdentityCollection());
    }

    /**
     * Writes the identity number first. If the map already holds this seller, only that number
     * goes out and the method stops, so a seller reached twice is not written twice and recursion
     * on a cycle ends. Otherwise put assigns a new number, that number is written, and every field
     * follows in a fixed order that read mirrors.
     */
    public static void write(com.alremex.common.models.NetsheetsSeller netsheetsSeller$$4, android.os.Parcel parcel$$5, int flags, IdentityCollection identityMap$$0) {
        // getKey returns -1 when this seller has not yet been written through this map.
        int identity$$0 = identityMap$$0 .getKey(netsheetsSeller$$4);
        if (identity$$0 != -1) {
            parcel$$5 .writeInt(identity$$0);
        } else {
            // Registering the seller before its fields are written means any nested writer that
            // meets it again emits just its number.
            parcel$$5 .writeInt(identityMap$$0 .put(netsheetsSeller$$4));
            // Each CalculatorField write receives the same identityMap. A CalculatorField object
            // shared by two fields is therefore written in full once and then referenced by
            // number.
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .creditToBuyerDescription, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .creditToBuyerAmount, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .stateDeedTax, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .cityInspectionReport, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .brokerFeeAmt, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .miscBuyerFinancingFees, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .payoffHandling, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .duesCurrentLetter, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .secondMortgagePayoff, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .secondMortgageInterestDue, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .prepaymentPenalty, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .brokerCommission, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .titleSearch, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .firstMortgageInterestRate, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .firstMortgagePayoff, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .assessmentSearch, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .titleSettlementFee, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .estimatedSellingExpenses, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .lienReleaseFees, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .firstMortgageInterestDue, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .sellingBonus, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .brokerFeePct, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .secondMortgageInterestRate, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .recordingServiceFee, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .specialAssessmentsCertified, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .cashToOrFromSeller, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .specialAssessmentsLevied, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .sellerPaidClosingCosts, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .titleExam, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .resaleDisclosureDocuments, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .escrowCompany, parcel$$5, flags, identityMap$$0);
            // The boolean is stored as an int, 1 for true and 0 for false; read treats only 1 as
            // true.
            parcel$$5 .writeInt(netsheetsSeller$$4 .isDetailed ? 1 : 0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .saleType, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .escrowCity, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .escrowCost, parcel$$5, flags, identityMap$$0);
            // escrowCounty goes through Android's writeParcelable instead of the identity map, so
            // its contents are written in full here and read brings it back with readParcelable.
            // The cast needs the County object to be a Parcelable at run time.
            parcel$$5 .writeParcelable(((Parcelable) netsheetsSeller$$4 .escrowCounty), flags);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .zip, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .homeWarranty, parcel$$5, flags, identityMap$$0);
            // fileName is taken reflectively from the field declared on CalculatorsCommon rather
            // than by direct field access, and is written as a plain String.
            parcel$$5 .writeString(InjectionUtil.getField(java.lang.String.class, com.alremex.common.models.CalculatorsCommon.class, netsheetsSeller$$4, "fileName"));
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .nameTwo, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .city, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .addressLineOne, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .stateDeedTaxRate, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .additionalExpensesAmount, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .purchasePrice, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .closingDate, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .closingFee, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .conservationFee, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .addressLineTwo, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .mortgageRegistrationTaxRate, parcel$$5, flags, identityMap$$0);
            // A null list is written as -1, and a list as its size followed by each Expense, so
            // null and empty stay distinct. For example, null gives -1, an empty list gives 0, and
            // two entries give 2 followed by two Expense records.
            if (netsheetsSeller$$4 .additionalExpenses == null) {
                parcel$$5 .writeInt(-1);
            } else {
                parcel$$5 .writeInt(netsheetsSeller$$4 .additionalExpenses.size());
                for (com.alremex.common.models.CalculatorsCommon.Expense expense$$0
                    : netsheetsSeller$$4 .additionalExpenses)
                {
                    com.alremex.common.models.CalculatorsCommon$Expense$$Parcelable.write(expense$$0, parcel$$5, flags, identityMap$$0);
                }
            }
            // stateIndex and countyIndex are raw ints, written and read back with no range check.
            parcel$$5 .writeInt(netsheetsSeller$$4 .stateIndex);
            // calcType goes through its own wrapper with the shared map, like the CalculatorField
            // fields.
            com.alremex.common.models.CALC_TYPE$$Parcelable.write(netsheetsSeller$$4 .calcType, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .specialAssessmentsPending, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .nameOne, parcel$$5, flags, identityMap$$0);
            com.alremex.common.models.CalculatorField$$Parcelable.write(netsheetsSeller$$4 .duesPayableAtClosing, parcel$$5, flags, identityMap$$0);
            // propertyTax uses the ComboField wrapper, so read must call the matching ComboField
            // reader at this same position.
            com.alremex.common.models.CalculatorField$ComboField$$Parcelable.write(netsheetsSeller$$4 .propertyTax, parcel$$5, flags, identityMap$$0);
            parcel$$5 .writeInt(netsheetsSeller$$4 .countyIndex);
        }
    }

    /**
     * Returns the wrapped instance; after CREATOR rebuilds a wrapper, this is the newly read
     * model.
     */
    @Override
    public com.alremex.common.models.NetsheetsSeller getParcel() {
        return netsheetsSeller$$0;
    }

    /**
     * Mirror of write: reads the identity number, returns an already rebuilt seller for a number
     * seen before, and otherwise builds a new one field by field in write's order. The parcel is
     * read by position, so reading one field out of order shifts every later value.
     */
    public static com.alremex.common.models.NetsheetsSeller read(android.os.Parcel parcel$$6, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$6 .readInt();
        // containsKey is true when this number was already met earlier in the same parcel.
        if (identityMap$$1 .containsKey(identity$$1)) {
            // A number that is only reserved, with no object stored yet, cannot be returned as an
            // instance, so reading stops with ParcelerRuntimeException.
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            // The writer emitted only the number here, so the existing instance is returned and
            // shared.
            return ((com.alremex.common.models.NetsheetsSeller) identityMap$$1 .get(identity$$1));
        } else {
            // reserve and put register the blank instance before any field is read. The put at the
            // end then stores it again under the number read from the parcel once all fields are
            // in.
            int identity$$2 = identityMap$$1 .reserve();
            // Relies on NetsheetsSeller's no-argument constructor, after which fields are assigned
            // directly rather than through init.
            com.alremex.common.models.NetsheetsSeller netsheetsSeller$$1 = new com.alremex.common.models.NetsheetsSeller();
            identityMap$$1 .put(identity$$2, netsheetsSeller$$1);
            netsheetsSeller$$1 .creditToBuyerDescription = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .creditToBuyerAmount = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .stateDeedTax = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .cityInspectionReport = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .brokerFeeAmt = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .miscBuyerFinancingFees = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .payoffHandling = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .duesCurrentLetter = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .secondMortgagePayoff = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .secondMortgageInterestDue = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .prepaymentPenalty = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .brokerCommission = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .titleSearch = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .firstMortgageInterestRate = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .firstMortgagePayoff = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .assessmentSearch = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .titleSettlementFee = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .estimatedSellingExpenses = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .lienReleaseFees = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .firstMortgageInterestDue = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .sellingBonus = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .brokerFeePct = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .secondMortgageInterestRate = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .recordingServiceFee = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .specialAssessmentsCertified = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .cashToOrFromSeller = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .specialAssessmentsLevied = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .sellerPaidClosingCosts = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .titleExam = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .resaleDisclosureDocuments = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .escrowCompany = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            // Only 1 counts as true; any other int read here gives false.
            netsheetsSeller$$1 .isDetailed = parcel$$6 .readInt() == 1;
            netsheetsSeller$$1 .saleType = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .escrowCity = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .escrowCost = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            // Uses this wrapper class's ClassLoader to find the County type and then casts the
            // result; a null written value comes back as null.
            netsheetsSeller$$1 .escrowCounty = ((com.alremex.common.models.County) parcel$$6 .readParcelable(NetsheetsSeller$$Parcelable.class .getClassLoader()));
            netsheetsSeller$$1 .zip = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .homeWarranty = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            // Sets the CalculatorsCommon fileName field reflectively from the next String in the
            // parcel.
            InjectionUtil.setField(com.alremex.common.models.CalculatorsCommon.class, netsheetsSeller$$1, "fileName", parcel$$6 .readString());
            netsheetsSeller$$1 .nameTwo = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .city = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .addressLineOne = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .stateDeedTaxRate = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .additionalExpensesAmount = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .purchasePrice = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .closingDate = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .closingFee = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .conservationFee = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .addressLineTwo = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .mortgageRegistrationTaxRate = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            // A negative count marks a null list. Otherwise the ArrayList is sized to the count
            // and that many Expense records are read, so 2 reads two records and 0 gives an empty
            // list.
            int int$$0 = parcel$$6 .readInt();
            java.util.ArrayList<com.alremex.common.models.CalculatorsCommon.Expense> list$$0;
            if (int$$0 < 0) {
                list$$0 = null;
            } else {
                list$$0 = new java.util.ArrayList<com.alremex.common.models.CalculatorsCommon.Expense>(int$$0);
                for (int int$$1 = 0; int$$1 < int$$0; int$$1++) {
                    list$$0 .add(com.alremex.common.models.CalculatorsCommon$Expense$$Parcelable.read(parcel$$6, identityMap$$1));
                }
            }
            netsheetsSeller$$1 .additionalExpenses = list$$0;
            netsheetsSeller$$1 .stateIndex = parcel$$6 .readInt();
            netsheetsSeller$$1 .calcType = com.alremex.common.models.CALC_TYPE$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .specialAssessmentsPending = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .nameOne = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .duesPayableAtClosing = com.alremex.common.models.CalculatorField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .propertyTax = com.alremex.common.models.CalculatorField$ComboField$$Parcelable.read(parcel$$6, identityMap$$1);
            netsheetsSeller$$1 .countyIndex = parcel$$6 .readInt();
            // Registers the finished seller under the number read from the parcel, so later
            // occurrences of that number in the same parcel return this instance.
            identityMap$$1 .put(identity$$1, netsheetsSeller$$1);
            return netsheetsSeller$$1;
        }
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors.
        return  0;
    }

}
