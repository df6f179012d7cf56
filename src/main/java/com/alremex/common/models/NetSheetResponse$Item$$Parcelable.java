/*
 * Moves a NetSheetResponse.Item through an Android Parcel as an identity key, three nullable
 * Booleans and two strings. Each Boolean is written as a presence int, -1 for null or 1 for set,
 * followed by 1 or 0 when set, so read can restore null, true and false. The field order
 * highlight, emphasise, name, value, accent is fixed and shared by write and read. It differs from
 * the declaration order in the model, so the two methods must be changed together.
 */
package com.alremex.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NetSheetResponse$Item$$Parcelable
    implements Parcelable, ParcelWrapper<com.alremex.common.models.NetSheetResponse.Item> {

  private com.alremex.common.models.NetSheetResponse.Item item$$0;

  public NetSheetResponse$Item$$Parcelable(com.alremex.common.models.NetSheetResponse.Item item) {
    item$$0 = item;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(item$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(com.alremex.common.models.NetSheetResponse.Item item, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(item);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(item));
      // Null writes a single int, -1. True writes 1 then 1, and false writes 1 then 0, which keeps
      // the three states distinct.
      if (item.highlight == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(item.highlight ? 1 : 0);
      }
      if (item.emphasise == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(item.emphasise ? 1 : 0);
      }
      // The strings sit between emphasise and accent, so readString must be called at exactly this
      // point on the way back.
      parcel.writeString(item.name);
      parcel.writeString(item.value);
      // accent is written last, after both strings, and uses the same presence-then-value
      // encoding.
      if (item.accent == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(item.accent ? 1 : 0);
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.alremex.common.models.NetSheetResponse.Item getParcel() {
    return item$$0;
  }

  public static final Parcelable.Creator<NetSheetResponse$Item$$Parcelable> CREATOR = new Parcelable.Creator<NetSheetResponse$Item$$Parcelable>() {
    @Override
    public NetSheetResponse$Item$$Parcelable[] newArray(int size) {
      return new NetSheetResponse$Item$$Parcelable[size];
    }

    @Override
    public NetSheetResponse$Item$$Parcelable createFromParcel(Parcel parcel) {
      return new NetSheetResponse$Item$$Parcelable(read(parcel, new IdentityCollection()));
    }
  };

  public static com.alremex.common.models.NetSheetResponse.Item read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        // Thrown when the key names an item that is still being built higher in this same read.
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.alremex.common.models.NetSheetResponse.Item) identityMap.get(identity);
    }
    // The reservation is taken before any field is read, mirroring write, where the key comes
    // before the data.
    int reservation = identityMap.reserve();
    java.lang.Boolean highlight;
    java.lang.Boolean emphasise;
    java.lang.String name;
    java.lang.String value;
    java.lang.Boolean accent;
    com.alremex.common.models.NetSheetResponse.Item item = new com.alremex.common.models.NetSheetResponse.Item();
    identityMap.put(reservation, item);
    int highlightPresent;
    highlightPresent = parcel.readInt();
    // A negative marker means null was written and no value int follows, so nothing more is read
    // for this field.
    if (highlightPresent < 0) {
      highlight = null;
    } else {
      int highlightValue;
      highlightValue = parcel.readInt();
      // Only 1 gives true. 0, or any other stored int, gives false.
      highlight = (highlightValue) == 1;
    }
    item.highlight = highlight;
    int emphasisePresent;
    emphasisePresent = parcel.readInt();
    if (emphasisePresent < 0) {
      emphasise = null;
    } else {
      int emphasiseValue;
      emphasiseValue = parcel.readInt();
      emphasise = (emphasiseValue) == 1;
    }
    item.emphasise = emphasise;
    name = parcel.readString();
    item.name = name;
    value = parcel.readString();
    item.value = value;
    int accentPresent;
    accentPresent = parcel.readInt();
    // The same presence check as for highlight, applied to the last field in the parcel.
    if (accentPresent < 0) {
      accent = null;
    } else {
      int accentValue;
      accentValue = parcel.readInt();
      accent = (accentValue) == 1;
    }
    item.accent = accent;
    // Registers the completed item under its parcel key so repeated references share it.
    identityMap.put(identity, item);
    return item;
  }
}
