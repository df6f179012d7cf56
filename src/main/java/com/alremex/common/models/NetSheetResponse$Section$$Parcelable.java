/*
 * Writes a NetSheetResponse.Section to an Android Parcel and reads it back. The layout is an
 * identity key, the subtitle, the title, then the items as a count followed by each item through
 * the item wrapper. A count of -1 marks a null item list. read must take the fields in exactly
 * this order; the item records continue the same IdentityCollection numbering as the enclosing
 * report.
 */
package com.alremex.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NetSheetResponse$Section$$Parcelable
    implements Parcelable, ParcelWrapper<com.alremex.common.models.NetSheetResponse.Section> {

  private com.alremex.common.models.NetSheetResponse.Section section$$0;

  public NetSheetResponse$Section$$Parcelable(com.alremex.common.models.NetSheetResponse.Section section) {
    section$$0 = section;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(section$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(com.alremex.common.models.NetSheetResponse.Section section, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(section);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(section));
      // subtitle is written before title here and read in the same order below. Swapping either
      // side alone silently exchanges the two strings.
      parcel.writeString(section.subtitle);
      parcel.writeString(section.title);
      // A null items list writes -1 alone. A list of three items writes 3 followed by three item
      // records, each either full data or a back-reference key.
      if (section.items == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(section.items.size());
        for (com.alremex.common.models.NetSheetResponse.Item item : section.items) {
          NetSheetResponse$Item$$Parcelable.write(item, parcel, flags, identityMap);
        }
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.alremex.common.models.NetSheetResponse.Section getParcel() {
    return section$$0;
  }

  public static final Parcelable.Creator<NetSheetResponse$Section$$Parcelable> CREATOR = new Parcelable.Creator<NetSheetResponse$Section$$Parcelable>() {
    @Override
    public NetSheetResponse$Section$$Parcelable[] newArray(int size) {
      return new NetSheetResponse$Section$$Parcelable[size];
    }

    @Override
    public NetSheetResponse$Section$$Parcelable createFromParcel(Parcel parcel) {
      return new NetSheetResponse$Section$$Parcelable(read(parcel, new IdentityCollection()));
    }
  };

  public static com.alremex.common.models.NetSheetResponse.Section read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        // Thrown when the key names a section whose read has not yet finished further up the call
        // chain.
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.alremex.common.models.NetSheetResponse.Section) identityMap.get(identity);
    }
    int reservation = identityMap.reserve();
    com.alremex.common.models.NetSheetResponse.Section section = new com.alremex.common.models.NetSheetResponse.Section();
    // The section goes into the map blank, before its fields, so nested readers can find it by
    // reservation.
    identityMap.put(reservation, section);
    String subtitle;
    List<com.alremex.common.models.NetSheetResponse.Item> items;
    String title;
    subtitle = parcel.readString();
    section.subtitle = subtitle;
    title = parcel.readString();
    section.title = title;
    int itemCount;
    itemCount = parcel.readInt();
    // Any negative count yields null items rather than an empty list.
    if (itemCount < 0) {
      items = null;
    } else {
      items = new ArrayList<com.alremex.common.models.NetSheetResponse.Item>(itemCount);
      for (int i = 0; i < itemCount; i++) {
        // Items share identityMap with the section, report and response readers, which keeps the
        // key numbering aligned with write.
        com.alremex.common.models.NetSheetResponse.Item item = NetSheetResponse$Item$$Parcelable.read(parcel, identityMap);
        items.add(item);
      }
    }
    section.items = items;
    // Registers the finished section under its parcel key for later back-references.
    identityMap.put(identity, section);
    return section;
  }
}
