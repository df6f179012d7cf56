/*
 * Writes a NetSheetResponse.Client to an Android Parcel as an identity key followed by its name,
 * and rebuilds it from one. The static write and read take the caller's IdentityCollection, so the
 * top-level response wrapper can include a client inside its own parcel. The instance methods
 * start a new collection.
 */
package com.alremex.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NetSheetResponse$Client$$Parcelable
    implements Parcelable, ParcelWrapper<com.alremex.common.models.NetSheetResponse.Client> {

  private com.alremex.common.models.NetSheetResponse.Client client$$0;

  public NetSheetResponse$Client$$Parcelable(com.alremex.common.models.NetSheetResponse.Client client) {
    client$$0 = client;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(client$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(com.alremex.common.models.NetSheetResponse.Client client, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(client);
    // Already written in this pass: only the existing key is written, so read returns the same
    // Client object.
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(client));
      // name is the only field carried. A field added to Client must be written here and read
      // below at the same position, or it will not survive a parcel round trip.
      parcel.writeString(client.name);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.alremex.common.models.NetSheetResponse.Client getParcel() {
    return client$$0;
  }

  public static final Parcelable.Creator<NetSheetResponse$Client$$Parcelable> CREATOR = new Parcelable.Creator<NetSheetResponse$Client$$Parcelable>() {
    @Override
    public NetSheetResponse$Client$$Parcelable[] newArray(int size) {
      return new NetSheetResponse$Client$$Parcelable[size];
    }

    @Override
    public NetSheetResponse$Client$$Parcelable createFromParcel(Parcel parcel) {
      // Each standalone unparcel gets its own collection, matching the new one used by
      // writeToParcel.
      return new NetSheetResponse$Client$$Parcelable(read(parcel, new IdentityCollection()));
    }
  };

  public static com.alremex.common.models.NetSheetResponse.Client read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    // A known key means this client was already rebuilt earlier in this read, so the instance is
    // shared rather than duplicated.
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.alremex.common.models.NetSheetResponse.Client) identityMap.get(identity);
    }
    int reservation = identityMap.reserve();
    com.alremex.common.models.NetSheetResponse.Client client = new com.alremex.common.models.NetSheetResponse.Client();
    // The client enters the map before its name is read, keeping the reserve-then-fill order used
    // by every reader here.
    identityMap.put(reservation, client);
    String name;
    name = parcel.readString();
    client.name = name;
    // Files the client under its parcel key so later back-references return it.
    identityMap.put(identity, client);
    return client;
  }
}
