/*
 * Wraps a NetSheetResponse.Header for an Android Parcel. Its only content is the agent, which is
 * handed to the agent wrapper along with the same IdentityCollection. In the parcel, a header is
 * its identity key followed directly by the agent's own key and strings.
 */
package com.alremex.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NetSheetResponse$Header$$Parcelable
    implements Parcelable, ParcelWrapper<com.alremex.common.models.NetSheetResponse.Header> {

  private com.alremex.common.models.NetSheetResponse.Header header$$0;

  public NetSheetResponse$Header$$Parcelable(com.alremex.common.models.NetSheetResponse.Header header) {
    header$$0 = header;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(header$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(com.alremex.common.models.NetSheetResponse.Header header, Parcel parcel, int flags, IdentityCollection identityMap) {
    // A header already seen in this pass is written as its key alone, with no agent data after it.
    int identity = identityMap.getKey(header);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(header));
      {
        com.alremex.common.models.NetSheetResponse.Agent agent = header.agent;
        // The agent shares the identity numbering, so one agent object referenced from two places
        // comes back as one object.
        NetSheetResponse$Agent$$Parcelable.write(agent, parcel, flags, identityMap);
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.alremex.common.models.NetSheetResponse.Header getParcel() {
    return header$$0;
  }

  public static final Parcelable.Creator<NetSheetResponse$Header$$Parcelable> CREATOR = new Parcelable.Creator<NetSheetResponse$Header$$Parcelable>() {
    @Override
    public NetSheetResponse$Header$$Parcelable[] newArray(int size) {
      return new NetSheetResponse$Header$$Parcelable[size];
    }

    @Override
    public NetSheetResponse$Header$$Parcelable createFromParcel(Parcel parcel) {
      return new NetSheetResponse$Header$$Parcelable(read(parcel, new IdentityCollection()));
    }
  };

  public static com.alremex.common.models.NetSheetResponse.Header read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        // Thrown when the key names a header that is still partly built within this same read.
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.alremex.common.models.NetSheetResponse.Header) identityMap.get(identity);
    }
    int reservation = identityMap.reserve();
    com.alremex.common.models.NetSheetResponse.Header header = new com.alremex.common.models.NetSheetResponse.Header();
    // Putting the blank header in the map before reading the agent lets the agent reader resolve a
    // back-reference to it.
    identityMap.put(reservation, header);
    com.alremex.common.models.NetSheetResponse.Agent agent;
    agent = NetSheetResponse$Agent$$Parcelable.read(parcel, identityMap);
    header.agent = agent;
    // Files the header under its parcel key once its agent is attached.
    identityMap.put(identity, header);
    return header;
  }
}
