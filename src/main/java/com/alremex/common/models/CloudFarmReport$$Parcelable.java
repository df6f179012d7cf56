/*
 * Wraps a CloudFarmReport so it can be passed through an Android Parcel, writing and reading its
 * fields in one fixed order: name, messages, index, turnover, properties, email, objectId. write
 * and read must change together, because the reader has no field names and only consumes values in
 * sequence. An IdentityCollection lives for one write or read pass and maps each report to an
 * integer key. A report met a second time in that pass is written as just its key and read back as
 * the same instance. CREATOR and writeToParcel each start a fresh collection.
 */
package com.alremex.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alremex.common.utils.JSONUtils;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CloudFarmReport$$Parcelable implements Parcelable, ParcelWrapper<com.alremex.common.models.CloudFarmReport> {

    /**
     * The wrapped report; getParcel hands it back as is and writeToParcel serializes it.
     */
    private com.alremex.common.models.CloudFarmReport cloudFarmReport$$4;

    public static final Creator<com.alremex.common.models.CloudFarmReport$$Parcelable> CREATOR = new Creator<com.alremex.common.models.CloudFarmReport$$Parcelable>() {
        @Override
        public com.alremex.common.models.CloudFarmReport$$Parcelable createFromParcel(Parcel parcel) {
            // A new IdentityCollection per top-level read keeps keys from earlier parcels from
            // matching this one.
            return new com.alremex.common.models.CloudFarmReport$$Parcelable(com.alremex.common.models.CloudFarmReport$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public com.alremex.common.models.CloudFarmReport$$Parcelable[] newArray(int size) {
            return new com.alremex.common.models.CloudFarmReport$$Parcelable[size];
        }
    };

    public CloudFarmReport$$Parcelable(com.alremex.common.models.CloudFarmReport cloudFarmReport$$3) {
        cloudFarmReport$$4 = cloudFarmReport$$3;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(cloudFarmReport$$4, parcel, flags, new IdentityCollection());
    }

    public static void write(com.alremex.common.models.CloudFarmReport cloudFarmReport$$1, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // getKey gives -1 for a report not yet written in this pass; any other value means only
        // the key is written, and read resolves it to the instance it already built.
        int identity = identityCollection.getKey(cloudFarmReport$$1);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // The key goes out before the fields so read can register the new instance under it before
        // reading them.
        int key = identityCollection.put(cloudFarmReport$$1);
        parcel.writeInt(key);
        parcel.writeString(cloudFarmReport$$1.getName());
        // Null is written as -1 so read can tell it from an empty array: null gives -1, an empty
        // array gives 0 and no strings.
        if (cloudFarmReport$$1.getMessages() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(cloudFarmReport$$1.getMessages().length);
            String[] strings__array = cloudFarmReport$$1.getMessages();
            for (String messages_item_0 : strings__array){
                parcel.writeString(messages_item_0);
            }
        }
        parcel.writeInt(cloudFarmReport$$1.getIndex());
        parcel.writeString(cloudFarmReport$$1.getTurnover());

        // Properties must sit between turnover and email here, the same slot read uses for its
        // converter.
        com.alremex.common.utils.JSONUtils.JsonArrayParcelConverter jsonArray_converter = new com.alremex.common.utils.JSONUtils.JsonArrayParcelConverter();
        jsonArray_converter.toParcel(cloudFarmReport$$1.getProperties(), parcel);



        parcel.writeString(cloudFarmReport$$1.getEmail());
        parcel.writeString(cloudFarmReport$$1.getObjectId());
    }

    @Override
    public com.alremex.common.models.CloudFarmReport getParcel() {
        return cloudFarmReport$$4;
    }

    public static com.alremex.common.models.CloudFarmReport read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        // A key already in the collection is either still being built (reserved), which is a cycle
        // and fails, or finished, which is returned without reading any more fields.
        if (identityCollection.containsKey(identity)) {
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.alremex.common.models.CloudFarmReport) identityCollection.get(identity);
        }
        // The instance is registered under a reserved key before its fields are read, and under
        // the parcel's key at the end, so later references in this pass resolve to it.
        int key = identityCollection.reserve();
        com.alremex.common.models.CloudFarmReport cloudFarmReport$$2 = new com.alremex.common.models.CloudFarmReport();
        identityCollection.put(key, cloudFarmReport$$2);
        cloudFarmReport$$2.setName(parcel.readString());
        // Any negative count stands for the -1 written for a null array.
        int messageCount = parcel.readInt();
        if (messageCount < 0) {
            cloudFarmReport$$2.setMessages(null);
        } else {
            String[] cloudFarmMessages = new String[messageCount];
            for (int i = 0; i < messageCount; ++i) {
                String cloudFarmMessages_item = parcel.readString();
                cloudFarmMessages[i] = cloudFarmMessages_item;
            }
            cloudFarmReport$$2.setMessages(cloudFarmMessages);
        }
        cloudFarmReport$$2.setIndex(parcel.readInt());
        cloudFarmReport$$2.setTurnover(parcel.readString());
        com.alremex.common.utils.JSONUtils.JsonArrayParcelConverter jsonArray_converter = new com.alremex.common.utils.JSONUtils.JsonArrayParcelConverter();
        // The converter consumes exactly what JsonArrayParcelConverter.toParcel wrote in write.
        cloudFarmReport$$2.setProperties(jsonArray_converter.fromParcel(parcel));


        cloudFarmReport$$2.setEmail(parcel.readString());
        cloudFarmReport$$2.setObjectId(parcel.readString());
        identityCollection.put(identity, cloudFarmReport$$2);
        return cloudFarmReport$$2;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }
}
