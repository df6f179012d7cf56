/*
 * Carries a NetSheetResponse.Body through an Android Parcel as an identity key followed by its
 * report. The report is written and read through the report wrapper using the same
 * IdentityCollection. Because the collection is shared, a report instance reached twice within one
 * graph is written once and read back as one object.
 */
package com.alremex.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NetSheetResponse$Body$$Parcelable
    implements Parcelable, ParcelWrapper<com.alremex.common.models.NetSheetResponse.Body> {

  private com.alremex.common.models.NetSheetResponse.Body body$$0;

  public NetSheetResponse$Body$$Parcelable(com.alremex.common.models.NetSheetResponse.Body body) {
    body$$0 = body;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // This is the top-level entry, and tracking starts empty here, so identity keys apply only
    // within this one parcel.
    write(body$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(com.alremex.common.models.NetSheetResponse.Body body, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(body);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // put assigns and returns a new key. The key comes before the report's data so that read can
      // tell a new body from a back-reference.
      parcel.writeInt(identityMap.put(body));
      {
        com.alremex.common.models.NetSheetResponse.Report report = body.report;
        // Passing identityMap on keeps one numbering across the whole nested write.
        NetSheetResponse$Report$$Parcelable.write(report, parcel, flags, identityMap);
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.alremex.common.models.NetSheetResponse.Body getParcel() {
    return body$$0;
  }

  public static final Parcelable.Creator<NetSheetResponse$Body$$Parcelable> CREATOR = new Parcelable.Creator<NetSheetResponse$Body$$Parcelable>() {
    @Override
    public NetSheetResponse$Body$$Parcelable[] newArray(int size) {
      return new NetSheetResponse$Body$$Parcelable[size];
    }

    @Override
    public NetSheetResponse$Body$$Parcelable createFromParcel(Parcel parcel) {
      return new NetSheetResponse$Body$$Parcelable(read(parcel, new IdentityCollection()));
    }
  };

  public static com.alremex.common.models.NetSheetResponse.Body read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      // Thrown when the key names a body whose read is still in progress further up the call
      // chain.
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.alremex.common.models.NetSheetResponse.Body) identityMap.get(identity);
    }
    int reservation = identityMap.reserve();
    com.alremex.common.models.NetSheetResponse.Body body = new com.alremex.common.models.NetSheetResponse.Body();
    // The body is in the map before the report is read, so anything inside the report that refers
    // back to it can be resolved.
    identityMap.put(reservation, body);
    com.alremex.common.models.NetSheetResponse.Report report;
    report = NetSheetResponse$Report$$Parcelable.read(parcel, identityMap);
    body.report = report;
    // Registers the completed body under the key from the parcel, so any later back-reference to
    // this key returns it.
    identityMap.put(identity, body);
    return body;
  }
}
