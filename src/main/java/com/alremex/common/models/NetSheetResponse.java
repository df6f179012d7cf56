package com.alremex.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class NetSheetResponse {
  @SerializedName("header")
  @Expose
  public Header header = new Header();

  @SerializedName("body")
  @Expose
  public Body body = new Body();

  @SerializedName("footer")
  @Expose
  public Footer footer = new Footer();

  @SerializedName("client")
  @Expose
  public Client client = new Client();

  @Override
  public String toString() {
    return "NetSheetResponse{" +
        "header=" + header +
        ", body=" + body +
        ", footer=" + footer +
        ", client=" + client +
        '}';
  }

  @Parcel
  public static class Section {
    @SerializedName("subtitle")
    @Expose
    public String subtitle;

    @SerializedName("title")
    @Expose
    public String title;

    /**
     * Starts empty rather than null. The section wrapper writes an empty list as count 0, which is
     * distinct from the -1 used for null.
     */
    @SerializedName("items")
    @Expose
    public List<Item> items = new ArrayList<>();

    @Override
    public String toString() {
      return "Section{" +
          "title='" + title + '\'' +
          ", subtitle='" + subtitle + '\'' +
          ", items=" + items +
          '}';
    }
  }

  @Parcel
  public static class Report {
    @SerializedName("title")
    @Expose
    public String title;

    /**
     * Here subtitle is a list of lines, unlike Section.subtitle, which is a single string.
     */
    @SerializedName("subtitle")
    @Expose
    public List<String> subtitle = new ArrayList<>();

    @SerializedName("sections")
    @Expose
    public List<Section> sections = new ArrayList<>();

    @Override
    public String toString() {
      return "Report{" +
          "title='" + title + '\'' +
          ", subtitle=" + subtitle +
          ", sections=" + sections +
          '}';
    }
  }

  /**
   * The flags use boxed Boolean so an unset flag can stay null. The item wrapper keeps that null
   * through its -1 presence marker.
   */
  @Parcel
  public static class Item {
    @SerializedName("emphasise")
    @Expose
    public Boolean emphasise;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("value")
    @Expose
    public String value;

    @SerializedName("accent")
    @Expose
    public Boolean accent;

    @SerializedName("highlight")
    @Expose
    public Boolean highlight;

    @Override
    public String toString() {
      return "Item{" +
          "name='" + name + '\'' +
          ", value='" + value + '\'' +
          ", emphasise=" + emphasise +
          ", accent=" + accent +
          ", highlight=" + highlight +
          '}';
    }
  }

  @Parcel
  public static class Header {
    @SerializedName("agent")
    @Expose
    public Agent agent = new Agent();

    @Override
    public String toString() {
      return "Header{" +
          "agent=" + agent +
          '}';
    }
  }

  @Parcel
  public static class Footer {
    /**
     * Starts as an empty list, so a new footer parcels its disclaimer as count 0 rather than -1.
     */
    @SerializedName("disclaimer")
    @Expose
    public List<String> disclaimer = new ArrayList<>();

    @SerializedName("copyright")
    @Expose
    public String copyright;

    @Override
    public String toString() {
      return "Footer{" +
          "disclaimer=" + disclaimer +
          ", copyright='" + copyright + '\'' +
          '}';
    }
  }

  @Parcel
  public static class Client {
    @SerializedName("name")
    @Expose
    public String name;

    @Override
    public String toString() {
      return "Client{" +
          "name='" + name + '\'' +
          '}';
    }
  }

  @Parcel
  public static class Body {
    /**
     * Starts as an empty Report, so a new body's report has non-null subtitle and sections lists.
     */
    @SerializedName("report")
    @Expose
    public Report report = new Report();

    @Override
    public String toString() {
      return "Body{" +
          "report=" + report +
          '}';
    }
  }

  @Parcel
  public static class Agent {
    @SerializedName("phone")
    @Expose
    public String phone;

    @SerializedName("name")
    @Expose
    public String name;

    /**
     * company alone defaults to an empty string. The other agent fields start as null.
     */
    @SerializedName("company")
    @Expose
    public String company="";

    @SerializedName("email")
    @Expose
    public String email;

    @Override
    public String toString() {
      return "Agent{" +
          "name='" + name + '\'' +
          ", phone='" + phone + '\'' +
          ", email='" + email + '\'' +
          ", company='" + company + '\'' +
          '}';
    }
  }
}
