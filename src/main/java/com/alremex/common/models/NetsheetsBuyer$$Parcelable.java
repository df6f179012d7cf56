/*
 * Serializes a NetsheetsBuyer into an Android Parcel and rebuilds it from one, for Parceler's
 * ParcelWrapper and Android's Parcelable contract. writeToParcel and CREATOR.createFromParcel each
 * start a fresh IdentityCollection and hand it to the static write and read methods. That same
 * collection is passed down to the nested CalculatorField, ComboField, Expense and CALC_TYPE
 * wrappers, so an object reached more than once in one parcel is written once and restored as a
 * single shared instance. read must consume values in exactly the order write emits them, because
 * the parcel holds no field names.
 */
package com.alremex.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings({ "unchecked", "all" })
public class NetsheetsBuyer$$Parcelable
    implements Parcelable, ParcelWrapper<com.alremex.common.models.NetsheetsBuyer>
{

    // The wrapped model; getParcel hands back this same reference, and writeToParcel serializes
    // it.
    private com.alremex.common.models.NetsheetsBuyer netsheetsBuyer$$0;

    // Android looks up this public static CREATOR field by name to rebuild the wrapper on the
    // receiving side.
    public static final android.os.Parcelable.Creator<NetsheetsBuyer$$Parcelable> CREATOR = new Creator<NetsheetsBuyer$$Parcelable>() {


        @Override
        public NetsheetsBuyer$$Parcelable createFromParcel(android.os.Parcel parcel$$27) {
            // A new IdentityCollection per top-level read keeps identity keys from one parcel
            // separate from any other.
            return new NetsheetsBuyer$$Parcelable (read(parcel$$27, new IdentityCollection()));
        }

        @Override
        public NetsheetsBuyer$$Parcelable[] newArray(int size) {
            return new NetsheetsBuyer$$Parcelable[size] ;
        }

    }
    ;

    public NetsheetsBuyer$$Parcelable(com.alremex.common.models.NetsheetsBuyer netsheetsBuyer$$1) {
        netsheetsBuyer$$0 = netsheetsBuyer$$1;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors or other special
        // objects.
        return  0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel$$28, int flags) {
        // A fresh IdentityCollection per write makes identity keys start over for every top-level
        // parcel.
        write(netsheetsBuyer$$0, parcel$$28, flags, new IdentityCollection());
    }

    // Emits an identity key first, then the fields; objects already present in the collection are
    // written as the key alone, which read resolves back to the existing instance.
    public static void write(com.alremex.common.models.NetsheetsBuyer netsheetsBuyer$$2, android.os.Parcel parcel$$29, int flags, IdentityCollection identityMap$$10) {
        int identity$$26 = identityMap$$10 .getKey(netsheetsBuyer$$2 );
        // getKey returns -1 for an unseen object. For example, if the same buyer is reached twice,
        // the first pass writes the key from put followed by every field, and the second writes
        // only that key and returns.
        if (identity$$26  != (- 1)) {
            parcel$$29 .writeInt(identity$$26 );
            return;
        } else {
            parcel$$29 .writeInt(identityMap$$10 .put(netsheetsBuyer$$2 ));
        }
        // The order of the lines from here to the end of the method is the wire format; moving,
        // adding or removing one without the matching change in read shifts every later value.
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .creditFromSellerDescription, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .creditFromSellerAmount, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .interestRate, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .titleSettlementFee, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .recordingFees, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .titleExaminationFee, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .loanAmount, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .armEndorsement, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .cashToOrFromBuyer, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .brokerRetainCommission, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .earnestMoney, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .creditReport, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .floodDetermination, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .lessEstimatedCredits, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .mortgageLength, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .loanOriginationFee, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .mortgageRegistrationTax, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .downPayment, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .hoaMoveInOrTransferFees, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .estimatedBuyingExpenses, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .sellerPaidClosingCosts, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .taxServiceFee, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .ownersPolicy, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .appraisalFee, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .lendersPolicy, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .escrowCompany, parcel$$29, flags, identityMap$$10);
        // The boolean goes out as 1 or 0, and read treats only 1 as true.
        parcel$$29 .writeInt(netsheetsBuyer$$2 .isDetailed? 1 : 0);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .saleType, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .escrowCity, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .escrowCost, parcel$$29, flags, identityMap$$10);
        // escrowCounty goes through Parcel.writeParcelable instead of the shared
        // IdentityCollection, so repeated references to one County are not merged.
        parcel$$29 .writeParcelable(netsheetsBuyer$$2 .escrowCounty, flags);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .zip, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .homeWarranty, parcel$$29, flags, identityMap$$10);
        // fileName is declared on CalculatorsCommon and is fetched reflectively through
        // InjectionUtil; read restores it with the matching setField call at the same position.
        parcel$$29 .writeString(((String ) InjectionUtil.getField(java.lang.String.class, com.alremex.common.models.CalculatorsCommon.class, netsheetsBuyer$$2 , "fileName" )));
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .nameTwo, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .city, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .addressLineOne, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .stateDeedTaxRate, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .additionalExpensesAmount, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .purchasePrice, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .closingDate, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .closingFee, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .conservationFee, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .addressLineTwo, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .mortgageRegistrationTaxRate, parcel$$29, flags, identityMap$$10);
        // A null list is written as count -1 so read can tell it apart from an empty list (count
        // 0); for three expenses the parcel holds 3 followed by three Expense records.
        if (netsheetsBuyer$$2 .additionalExpenses == null) {
            parcel$$29 .writeInt(( - 1));
        } else {
            parcel$$29 .writeInt(netsheetsBuyer$$2 .additionalExpenses.size());
            for (com.alremex.common.models.CalculatorsCommon.Expense expense$$1 : netsheetsBuyer$$2 .additionalExpenses) {
                com.alremex.common.models.CalculatorsCommon$Expense$$Parcelable.write(expense$$1, parcel$$29, flags, identityMap$$10);
            }
        }
        parcel$$29 .writeInt(netsheetsBuyer$$2 .stateIndex);
        // calcType uses its own wrapper but shares the identity collection, like the
        // CalculatorField values.
        com.alremex.common.models.CALC_TYPE$$Parcelable.write(netsheetsBuyer$$2 .calcType, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .specialAssessmentsPending, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .nameOne, parcel$$29, flags, identityMap$$10);
        CalculatorField$$Parcelable.write(netsheetsBuyer$$2 .duesPayableAtClosing, parcel$$29, flags, identityMap$$10);
        // propertyTax goes through the ComboField wrapper, so read must call the same wrapper at
        // this position.
        CalculatorField$ComboField$$Parcelable.write(netsheetsBuyer$$2 .propertyTax, parcel$$29, flags, identityMap$$10);
        // countyIndex is the last value written, and read takes it last.
        parcel$$29 .writeInt(netsheetsBuyer$$2 .countyIndex);
    }

    @Override
    public com.alremex.common.models.NetsheetsBuyer getParcel() {
        return netsheetsBuyer$$0;
    }

    // Returns the instance already built for a repeated identity key; otherwise it creates a new
    // buyer, registers it under a reserved slot before reading any field, fills every field in
    // write order, and finally stores it under the key read from the parcel.
    public static com.alremex.common.models.NetsheetsBuyer read(android.os.Parcel parcel$$30, IdentityCollection identityMap$$11) {
        int identity$$27 = parcel$$30 .readInt();
        // A known key means write emitted only the key here, so no field values follow it and the
        // existing object is returned without reading further.
        if (identityMap$$11 .containsKey(identity$$27)) {
            // A key that is reserved but not yet filled belongs to an object still under
            // construction, which read cannot hand out, so it stops with an exception.
            if (identityMap$$11 .isReserved(identity$$27)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.alremex.common.models.NetsheetsBuyer) identityMap$$11 .get(identity$$27));
        }
        int realIdentity$$0 = identityMap$$11 .reserve();
        // Relies on the public no-argument constructor of NetsheetsBuyer, leaving all fields unset
        // until they are read below.
        com.alremex.common.models.NetsheetsBuyer netsheetsBuyer$$3 = new com.alremex.common.models.NetsheetsBuyer();
        // Registering before reading fields lets nested reads that refer back to this object find
        // it.
        identityMap$$11 .put(realIdentity$$0, netsheetsBuyer$$3);
        netsheetsBuyer$$3 .creditFromSellerDescription = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .creditFromSellerAmount = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .interestRate = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .titleSettlementFee = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .recordingFees = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .titleExaminationFee = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .loanAmount = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .armEndorsement = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .cashToOrFromBuyer = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .brokerRetainCommission = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .earnestMoney = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .creditReport = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .floodDetermination = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .lessEstimatedCredits = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .mortgageLength = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .loanOriginationFee = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .mortgageRegistrationTax = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .downPayment = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .hoaMoveInOrTransferFees = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .estimatedBuyingExpenses = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .sellerPaidClosingCosts = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .taxServiceFee = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .ownersPolicy = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .appraisalFee = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .lendersPolicy = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .escrowCompany = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        // Any value other than 1 reads as false.
        netsheetsBuyer$$3 .isDetailed = parcel$$30 .readInt() == 1;
        netsheetsBuyer$$3 .saleType = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .escrowCity = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .escrowCost = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        // This wrapper's class loader is passed so the County class can be found when
        // unparcelling.
        netsheetsBuyer$$3 .escrowCounty = ((com.alremex.common.models.County) parcel$$30 .readParcelable((com.alremex.common.models.NetsheetsBuyer$$Parcelable.class.getClassLoader())));
        netsheetsBuyer$$3 .zip = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .homeWarranty = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        // Restores the CalculatorsCommon fileName field reflectively, mirroring the getField call
        // in write.
        InjectionUtil.setField(com.alremex.common.models.CalculatorsCommon.class, netsheetsBuyer$$3 , "fileName", parcel$$30 .readString());
        netsheetsBuyer$$3 .nameTwo = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .city = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .addressLineOne = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .stateDeedTaxRate = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .additionalExpensesAmount = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .purchasePrice = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .closingDate = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .closingFee = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .conservationFee = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .addressLineTwo = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .mortgageRegistrationTaxRate = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        // Count -1 yields a null list, 0 an empty list, and n a list presized to n that is filled
        // with n Expense reads.
        int count$$41 = parcel$$30 .readInt();
        java.util.ArrayList<com.alremex.common.models.CalculatorsCommon.Expense> list$$2;
        if (count$$41 < 0) {
            list$$2 = null;
        } else {
            list$$2 = new ArrayList<com.alremex.common.models.CalculatorsCommon.Expense>(count$$41);
            for (int i$$15 = 0; i$$15 < count$$41; i$$15 ++) {
                com.alremex.common.models.CalculatorsCommon.Expense expense$$2 = com.alremex.common.models.CalculatorsCommon$Expense$$Parcelable.read(parcel$$30, identityMap$$11);
                list$$2 .add(expense$$2);
            }
        }
        netsheetsBuyer$$3 .additionalExpenses = list$$2;
        // The remaining reads mirror the tail of write one for one, ending with countyIndex.
        netsheetsBuyer$$3 .stateIndex = parcel$$30 .readInt();
        netsheetsBuyer$$3 .calcType = com.alremex.common.models.CALC_TYPE$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .specialAssessmentsPending = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .nameOne = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .duesPayableAtClosing = CalculatorField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .propertyTax = CalculatorField$ComboField$$Parcelable.read(parcel$$30, identityMap$$11);
        netsheetsBuyer$$3 .countyIndex = parcel$$30 .readInt();
        // Stores the finished buyer under the parcel's own key so later back-references in the
        // same parcel resolve to it.
        identityMap$$11 .put(identity$$27, netsheetsBuyer$$3);
        return netsheetsBuyer$$3;
    }

}
