/*
 * Serialises a NetSheetResponse.Report for an Android Parcel. The layout is an identity key, the
 * subtitle lines as a counted string list, the title, then the sections as a counted list whose
 * elements go through the section wrapper. A count of -1 marks a null list. The shared
 * IdentityCollection flows down into each section and from there into its items, so the whole
 * report tree is numbered in one sequence and any repeated object is written once.
 */
package com.alremex.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NetSheetResponse$Report$$Parcelable
    implements Parcelable, ParcelWrapper<com.alremex.common.models.NetSheetResponse.Report> {

  private com.alremex.common.models.NetSheetResponse.Report report$$0;

  public NetSheetResponse$Report$$Parcelable(com.alremex.common.models.NetSheetResponse.Report report) {
    report$$0 = report;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(report$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(com.alremex.common.models.NetSheetResponse.Report report, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(report);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(report));
      // -1 stands for a null subtitle list. An empty list writes 0 with nothing after it.
      if (report.subtitle == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(report.subtitle.size());
        for (String line : report.subtitle) {
          parcel.writeString(line);
        }
      }
      parcel.writeString(report.title);
      // Sections are counted, and each is then written either in full or as a back-reference key.
      // For two distinct sections the parcel holds 2 followed by both sections' data.
      if (report.sections == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(report.sections.size());
        for (com.alremex.common.models.NetSheetResponse.Section section : report.sections) {
          NetSheetResponse$Section$$Parcelable.write(section, parcel, flags, identityMap);
        }
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.alremex.common.models.NetSheetResponse.Report getParcel() {
    return report$$0;
  }

  public static final Parcelable.Creator<NetSheetResponse$Report$$Parcelable> CREATOR = new Parcelable.Creator<NetSheetResponse$Report$$Parcelable>() {
    @Override
    public NetSheetResponse$Report$$Parcelable[] newArray(int size) {
      return new NetSheetResponse$Report$$Parcelable[size];
    }

    @Override
    public NetSheetResponse$Report$$Parcelable createFromParcel(Parcel parcel) {
      return new NetSheetResponse$Report$$Parcelable(read(parcel, new IdentityCollection()));
    }
  };

  public static com.alremex.common.models.NetSheetResponse.Report read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        // Thrown when the key names a report that is still partly built within this same read.
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.alremex.common.models.NetSheetResponse.Report) identityMap.get(identity);
    }
    int reservation = identityMap.reserve();
    com.alremex.common.models.NetSheetResponse.Report report = new com.alremex.common.models.NetSheetResponse.Report();
    // The blank report is registered before its lists are read, so a nested section referring back
    // to it resolves.
    identityMap.put(reservation, report);
    java.util.List<java.lang.String> subtitle;
    String title;
    String line;
    List<com.alremex.common.models.NetSheetResponse.Section> sections;
    int subtitleCount;
    subtitleCount = parcel.readInt();
    // A negative count restores null, matching the -1 written for a null list.
    if (subtitleCount < 0) {
      subtitle = null;
    } else {
      subtitle = new java.util.ArrayList<java.lang.String>(subtitleCount);
      for (int i = 0; i < subtitleCount; i++) {
        line = parcel.readString();
        subtitle.add(line);
      }
    }
    report.subtitle = subtitle;
    // The title is read between the two lists, just as it was written.
    title = parcel.readString();
    report.title = title;
    int sectionCount;
    sectionCount = parcel.readInt();
    if (sectionCount < 0) {
      sections = null;
    } else {
      // Each section is read with the same identityMap, so a section that appeared earlier in the
      // list is added again as the same instance.
      sections = new ArrayList<com.alremex.common.models.NetSheetResponse.Section>(sectionCount);
      for (int i = 0; i < sectionCount; i++) {
        com.alremex.common.models.NetSheetResponse.Section section = NetSheetResponse$Section$$Parcelable.read(parcel, identityMap);
        sections.add(section);
      }
    }
    report.sections = sections;
    // Files the report under its parcel key after both lists are filled.
    identityMap.put(identity, report);
    return report;
  }
}
