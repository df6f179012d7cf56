/*
 * Moves a NetSheetResponse.Agent in and out of an Android Parcel as an identity key followed by
 * four strings: phone, name, company and email. write and read are static so that parent wrappers,
 * such as the header's, can call them with their shared IdentityCollection. writeToParcel and
 * CREATOR start a new collection when an Agent is parcelled on its own.
 */
package com.alremex.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NetSheetResponse$Agent$$Parcelable
    implements Parcelable, ParcelWrapper<com.alremex.common.models.NetSheetResponse.Agent> {

  private com.alremex.common.models.NetSheetResponse.Agent agent$$0;

  public NetSheetResponse$Agent$$Parcelable(com.alremex.common.models.NetSheetResponse.Agent agent) {
    agent$$0 = agent;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(agent$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(com.alremex.common.models.NetSheetResponse.Agent agent, Parcel parcel, int flags, IdentityCollection identityMap) {
    // -1 means this agent is new to the current pass. Otherwise the parcel gets only the earlier
    // key and none of the strings.
    int identity = identityMap.getKey(agent);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(agent));
      // The order phone, name, company, email must match the reads below exactly. writeString and
      // readString carry a null string back as null.
      parcel.writeString(agent.phone);
      parcel.writeString(agent.name);
      parcel.writeString(agent.company);
      parcel.writeString(agent.email);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.alremex.common.models.NetSheetResponse.Agent getParcel() {
    return agent$$0;
  }

  public static final Parcelable.Creator<NetSheetResponse$Agent$$Parcelable> CREATOR = new Parcelable.Creator<NetSheetResponse$Agent$$Parcelable>() {
    @Override
    public NetSheetResponse$Agent$$Parcelable[] newArray(int size) {
      return new NetSheetResponse$Agent$$Parcelable[size];
    }

    @Override
    public NetSheetResponse$Agent$$Parcelable createFromParcel(Parcel parcel) {
      return new NetSheetResponse$Agent$$Parcelable(read(parcel, new IdentityCollection()));
    }
  };

  public static com.alremex.common.models.NetSheetResponse.Agent read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      // A reserved key points at an object that is still being built, which this reader cannot
      // hand back.
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.alremex.common.models.NetSheetResponse.Agent) identityMap.get(identity);
    }
    int reservation = identityMap.reserve();
    com.alremex.common.models.NetSheetResponse.Agent agent = new com.alremex.common.models.NetSheetResponse.Agent();
    // The blank agent is registered before its strings are read, in step with write, where the key
    // is taken before the fields.
    identityMap.put(reservation, agent);
    String phone;
    String name;
    String company;
    String email;
    phone = parcel.readString();
    agent.phone = phone;
    name = parcel.readString();
    agent.name = name;
    company = parcel.readString();
    agent.company = company;
    email = parcel.readString();
    agent.email = email;
    // Stores the agent under the parcel's key so that a later back-reference to it returns this
    // same instance.
    identityMap.put(identity, agent);
    return agent;
  }
}
