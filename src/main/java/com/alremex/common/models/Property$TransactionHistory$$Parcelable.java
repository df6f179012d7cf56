/*
 * Carries a Property.TransactionHistory through a Parcel as an identity int followed by its
 * twenty-two string fields. read takes the strings back in the same order into a new instance, or
 * returns the one already registered when the key repeats. The Property wrapper calls these
 * statics once per entry of transHistory and shares one IdentityCollection across the whole
 * property, so a history record referenced twice is written once.
 */
package com.alremex.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Property$TransactionHistory$$Parcelable
    implements Parcelable, ParcelWrapper<com.alremex.common.models.Property.TransactionHistory>
{

    /**
     * The wrapped record, assigned by the constructor and returned by getParcel.
     */
    private com.alremex.common.models.Property.TransactionHistory transactionHistory$$0;

    public Property$TransactionHistory$$Parcelable(com.alremex.common.models.Property.TransactionHistory transactionHistory) {
        transactionHistory$$0 = transactionHistory;
    }

    public void writeToParcel(Parcel parcel, int i) {
        // A new identity map per standalone write keeps keys local to that parcel.
        write(transactionHistory$$0, parcel, i, new IdentityCollection());
    }

    public static void write(com.alremex.common.models.Property.TransactionHistory transactionHistory, Parcel parcel, int i, IdentityCollection identityMap) {
        // -1 from getKey means the record has not been written in this pass; any other key is
        // written alone as a back-reference.
        int key = identityMap .getKey(transactionHistory);
        if (key != -1) {
            parcel .writeInt(key);
        } else {
            // Writing the key before the fields lets the reader register the record before it
            // reads the body.
            parcel .writeInt(identityMap .put(transactionHistory));
            parcel .writeString(transactionHistory.buyerVesting);
            parcel .writeString(transactionHistory.mortgageDoc);
            parcel .writeString(transactionHistory.trusteeName);
            parcel .writeString(transactionHistory.firstTd);
            parcel .writeString(transactionHistory.documentType);
            parcel .writeString(transactionHistory.documentNumber);
            parcel .writeString(transactionHistory.sellerName);
            parcel .writeString(transactionHistory.recordingDate);
            parcel .writeString(transactionHistory.type);
            parcel .writeString(transactionHistory.buyerName);
            parcel .writeString(transactionHistory.loanAmount);
            parcel .writeString(transactionHistory.minBidAmount);
            parcel .writeString(transactionHistory.trustorNames);
            parcel .writeString(transactionHistory.auctionDateTime);
            parcel .writeString(transactionHistory.typeOfSale);
            parcel .writeString(transactionHistory.beneficiaryName);
            parcel .writeString(transactionHistory.price);
            parcel .writeString(transactionHistory.auctionLocation);
            parcel .writeString(transactionHistory.loanDate);
            parcel .writeString(transactionHistory.cmtIdentifier);
            parcel .writeString(transactionHistory.loanDoc);
            // tsNum is the final string of the record, so read must take it last as well.
            parcel .writeString(transactionHistory.tsNum);
        }
    }

    public com.alremex.common.models.Property.TransactionHistory getParcel() {
        return transactionHistory$$0;
    }

    /**
     * Reads the identity int, then either returns the record already built for it or fills a new
     * one from the next twenty-two strings in the order write used.
     */
    public static com.alremex.common.models.Property.TransactionHistory read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            // Seeing a key that is still reserved means the record is referenced from inside its
            // own read, which is reported as a loop.
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.alremex.common.models.Property.TransactionHistory) identityMap .get(identity));
        }
        // The empty record is stored under a reserved slot before reading starts, so the map knows
        // it is under construction.
        int reservation = identityMap .reserve();
        com.alremex.common.models.Property.TransactionHistory transactionHistory = new com.alremex.common.models.Property.TransactionHistory();
        identityMap .put(reservation, transactionHistory);
        transactionHistory .buyerVesting = parcel .readString();
        transactionHistory .mortgageDoc = parcel .readString();
        transactionHistory .trusteeName = parcel .readString();
        transactionHistory .firstTd = parcel .readString();
        transactionHistory .documentType = parcel .readString();
        transactionHistory .documentNumber = parcel .readString();
        transactionHistory .sellerName = parcel .readString();
        transactionHistory .recordingDate = parcel .readString();
        transactionHistory .type = parcel .readString();
        transactionHistory .buyerName = parcel .readString();
        transactionHistory .loanAmount = parcel .readString();
        transactionHistory .minBidAmount = parcel .readString();
        transactionHistory .trustorNames = parcel .readString();
        transactionHistory .auctionDateTime = parcel .readString();
        transactionHistory .typeOfSale = parcel .readString();
        transactionHistory .beneficiaryName = parcel .readString();
        transactionHistory .price = parcel .readString();
        transactionHistory .auctionLocation = parcel .readString();
        transactionHistory .loanDate = parcel .readString();
        transactionHistory .cmtIdentifier = parcel .readString();
        transactionHistory .loanDoc = parcel .readString();
        transactionHistory .tsNum = parcel .readString();
        // Registering under the stream key once the strings are in place lets later
        // back-references return this same instance.
        identityMap .put(identity, transactionHistory);
        return transactionHistory;
    }

    /**
     * Returns 0 because only ints and strings are written.
     */
    public int describeContents() {
        return  0;
    }

    public final static Parcelable.Creator<Property$TransactionHistory$$Parcelable> CREATOR = new Parcelable.Creator<Property$TransactionHistory$$Parcelable>() {


        public Property$TransactionHistory$$Parcelable createFromParcel(Parcel parcel) {
            // Each standalone unparcel reads with its own empty identity map.
            return new Property$TransactionHistory$$Parcelable(read(parcel, new IdentityCollection()));
        }

        // Returns an array of nulls of the requested length.
        public Property$TransactionHistory$$Parcelable[] newArray(int i) {
            return new Property$TransactionHistory$$Parcelable[i] ;
        }

    }
    ;

}
