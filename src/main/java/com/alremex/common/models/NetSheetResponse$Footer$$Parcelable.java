package com.alremex.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NetSheetResponse$Footer$$Parcelable
    implements Parcelable, ParcelWrapper<com.alremex.common.models.NetSheetResponse.Footer> {

  private com.alremex.common.models.NetSheetResponse.Footer footer$$0;

  public NetSheetResponse$Footer$$Parcelable(com.alremex.common.models.NetSheetResponse.Footer footer) {
    footer$$0 = footer;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(footer$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(com.alremex.common.models.NetSheetResponse.Footer footer, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(footer);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(footer));
      parcel.writeString(footer.copyright);
      // A null list is written as -1 alone, and an empty list as 0 with no strings. For example, a
      // list holding "a" and "b" becomes 2, "a", "b".
      if (footer.disclaimer == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(footer.disclaimer.size());
        // Lines are written in list order, and read appends them in the same order, so the order
        // survives the round trip.
        for (String line : footer.disclaimer) {
          parcel.writeString(line);
        }
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.alremex.common.models.NetSheetResponse.Footer getParcel() {
    return footer$$0;
  }

  public static final Parcelable.Creator<NetSheetResponse$Footer$$Parcelable> CREATOR = new Parcelable.Creator<NetSheetResponse$Footer$$Parcelable>() {
    @Override
    public NetSheetResponse$Footer$$Parcelable[] newArray(int size) {
      return new NetSheetResponse$Footer$$Parcelable[size];
    }

    @Override
    public NetSheetResponse$Footer$$Parcelable createFromParcel(Parcel parcel) {
      return new NetSheetResponse$Footer$$Parcelable(read(parcel, new IdentityCollection()));
    }
  };

  public static com.alremex.common.models.NetSheetResponse.Footer read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        // Thrown when the key belongs to a footer that is still partly built within this same
        // read.
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.alremex.common.models.NetSheetResponse.Footer) identityMap.get(identity);
    }
    int reservation = identityMap.reserve();
    com.alremex.common.models.NetSheetResponse.Footer footer = new com.alremex.common.models.NetSheetResponse.Footer();
    identityMap.put(reservation, footer);
    String copyright;
    java.util.List<java.lang.String> disclaimer;
    String line;
    copyright = parcel.readString();
    footer.copyright = copyright;
    int size;
    size = parcel.readInt();
    // Any negative count restores null, and -1 is the only negative value the writer produces for
    // that case.
    if (size < 0) {
      disclaimer = null;
    } else {
      // The list is sized to the count. With a count of 0 the loop never runs and an empty list
      // results.
      disclaimer = new java.util.ArrayList<java.lang.String>(size);
      for (int i = 0; i < size; i++) {
        line = parcel.readString();
        disclaimer.add(line);
      }
    }
    footer.disclaimer = disclaimer;
    identityMap.put(identity, footer);
    return footer;
  }
}
