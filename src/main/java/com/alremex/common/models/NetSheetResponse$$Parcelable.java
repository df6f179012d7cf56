/*
 * Wraps a NetSheetResponse so it can travel in an Android Parcel, passing its footer, header,
 * client and body to each part's own wrapper. write and read share one IdentityCollection across
 * the whole object graph. Each object gets an integer key the first time it is written, and any
 * later reference to the same object writes only that key, so read can return the same instance.
 * The read order must match the write order field for field, because the parcel carries no field
 * names.
 */
package com.alremex.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NetSheetResponse$$Parcelable
    implements Parcelable, ParcelWrapper<com.alremex.common.models.NetSheetResponse> {

  /**
   * The wrapped model, returned as is by getParcel.
   */
  private com.alremex.common.models.NetSheetResponse netSheetResponse$$0;

  public NetSheetResponse$$Parcelable(com.alremex.common.models.NetSheetResponse netSheetResponse) {
    netSheetResponse$$0 = netSheetResponse;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // A new IdentityCollection for each call means shared-instance tracking covers only this one
    // write, not any earlier parcel.
    write(netSheetResponse$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(com.alremex.common.models.NetSheetResponse netSheetResponse, Parcel parcel, int flags, IdentityCollection identityMap) {
    // getKey returns -1 for an object not yet written in this pass. Any other value means the
    // object was already written, so only that key is written as a back-reference.
    int identity = identityMap.getKey(netSheetResponse);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(netSheetResponse));
      {
        // Footer, header, client, body is the fixed wire order. read takes them in the same
        // sequence, so reordering one side alone shifts and corrupts every later field.
        com.alremex.common.models.NetSheetResponse.Footer footer = netSheetResponse.footer;
        NetSheetResponse$Footer$$Parcelable.write(footer, parcel, flags, identityMap);
      }
      {
        com.alremex.common.models.NetSheetResponse.Header header = netSheetResponse.header;
        NetSheetResponse$Header$$Parcelable.write(header, parcel, flags, identityMap);
      }
      {
        com.alremex.common.models.NetSheetResponse.Client client = netSheetResponse.client;
        NetSheetResponse$Client$$Parcelable.write(client, parcel, flags, identityMap);
      }
      {
        com.alremex.common.models.NetSheetResponse.Body body = netSheetResponse.body;
        NetSheetResponse$Body$$Parcelable.write(body, parcel, flags, identityMap);
      }
    }
  }

  @Override
  public int describeContents() {
    // No file descriptors or other special objects are written, so the content flags are zero.
    return 0;
  }

  @Override
  public com.alremex.common.models.NetSheetResponse getParcel() {
    return netSheetResponse$$0;
  }

  public static final Parcelable.Creator<NetSheetResponse$$Parcelable> CREATOR = new Parcelable.Creator<NetSheetResponse$$Parcelable>() {
    @Override
    public NetSheetResponse$$Parcelable[] newArray(int size) {
      return new NetSheetResponse$$Parcelable[size];
    }

    @Override
    public NetSheetResponse$$Parcelable createFromParcel(Parcel parcel) {
      return new NetSheetResponse$$Parcelable(read(parcel, new IdentityCollection()));
    }
  };

  public static com.alremex.common.models.NetSheetResponse read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    // A key already in the map is a back-reference. If its slot is still reserved, that object is
    // still being built higher up in this same read, and this path cannot resolve it.
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.alremex.common.models.NetSheetResponse) identityMap.get(identity);
    }
    // The empty instance goes into the map before its children are read, so a child that refers
    // back to it finds it there instead of recursing.
    int reservation = identityMap.reserve();
    com.alremex.common.models.NetSheetResponse netSheetResponse = new com.alremex.common.models.NetSheetResponse();
    identityMap.put(reservation, netSheetResponse);
    com.alremex.common.models.NetSheetResponse.Footer footer;
    com.alremex.common.models.NetSheetResponse.Header header;
    com.alremex.common.models.NetSheetResponse.Client client;
    com.alremex.common.models.NetSheetResponse.Body body;
    footer = NetSheetResponse$Footer$$Parcelable.read(parcel, identityMap);
    netSheetResponse.footer = footer;
    header = NetSheetResponse$Header$$Parcelable.read(parcel, identityMap);
    netSheetResponse.header = header;
    client = NetSheetResponse$Client$$Parcelable.read(parcel, identityMap);
    netSheetResponse.client = client;
    body = NetSheetResponse$Body$$Parcelable.read(parcel, identityMap);
    netSheetResponse.body = body;
    // Records the finished object under the key read from the parcel, so later back-references to
    // it resolve to this instance.
    identityMap.put(identity, netSheetResponse);
    return netSheetResponse;
  }
}
