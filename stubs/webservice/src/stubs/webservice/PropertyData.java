// Stand-in for the maker's property-data web service: searches, profiles with comparable sales,
// neighbours and area sales worked out from data/properties.json, farm counts and reports, plat
// maps, document images, and the PDFs made from farm reports kept on the Parse Server.
package stubs.webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static stubs.webservice.StubWebService.*;

/**
 * Answers property-data requests from an in-memory list that load() fills from properties.json
 * rows (values zipped with the field names, nulls dropped) and from areas.json, so load() must run
 * first. Address, owner and APN searches filter that list and pass the matches to answer(), which
 * builds the full profile for a single direct match and a list of locations otherwise. A profile
 * adds comparables, neighbours and area-sale figures chosen by distance from the subject. Farm
 * counts and reports test every property against a polygon or circle and a filter; labels and
 * walking lists read a saved farm from a Parse Server and lay it out as PDF pages.
 */
final class PropertyData {

  static final List<JsonObject> props = new ArrayList<>();
  static JsonObject areas;
  private static int reportIds = 1000;
  private static final Map<String, String> WORDS = Map.ofEntries(Map.entry("STREET", "ST"), Map.entry("AVENUE", "AVE"),
      Map.entry("ROAD", "RD"), Map.entry("DRIVE", "DR"), Map.entry("LANE", "LN"), Map.entry("PLACE", "PL"),
      Map.entry("BOULEVARD", "BLVD"), Map.entry("NORTH", "N"), Map.entry("SOUTH", "S"), Map.entry("EAST", "E"),
      Map.entry("WEST", "W"), Map.entry("UNIT", ""), Map.entry("APT", ""), Map.entry("COUNTY", ""));
  static final Map<String, String> USES = Map.of("SFR", "Single family residence", "CONDO", "Condominium",
      "MFR", "Multi-family", "MOBILE", "Mobile home", "VACANT", "Vacant land", "COMM", "Commercial");

  static void load() throws Exception {
    props.clear();
    JsonObject data = read("properties.json").getAsJsonObject();
    JsonArray fields = data.getAsJsonArray("fields");
    for (JsonElement row : data.getAsJsonArray("rows")) {
      JsonObject p = new JsonObject();
      for (int i = 0; i < fields.size(); i++)
        if (!row.getAsJsonArray().get(i).isJsonNull()) p.add(fields.get(i).getAsString(), row.getAsJsonArray().get(i));
      props.add(p);
    }
    areas = read("areas.json").getAsJsonObject();
  }

  // ---- helpers over the data set ----

  static String norm(String s) {
    return Arrays.stream(s.toUpperCase().replaceAll("[^A-Z0-9 ]", " ").trim().split("\\s+"))
        .map(w -> WORDS.getOrDefault(w, w)).filter(w -> !w.isEmpty()).collect(Collectors.joining(" "));
  }

  static String line(JsonObject p) {
    return str(p, "num") + " " + str(p, "street");
  }

  static String unitLine(JsonObject p) {
    return line(p) + (p.has("unit") ? " Unit " + str(p, "unit") : "");
  }

  static String county(JsonObject p) {
    for (Map.Entry<String, JsonElement> c : obj(obj(areas, "counties"), str(p, "st")).entrySet())
      if (c.getValue().toString().contains("\"" + str(p, "city") + "\"")) return c.getKey();
    return "";
  }

  static String fips(JsonObject p) {
    return str(obj(areas, "fips"), county(p));
  }

  static String stateName(String st) {
    return str(obj(areas, "states"), st);
  }

  private static boolean inState(JsonObject p, String s) {
    return s.isEmpty() || s.equalsIgnoreCase(str(p, "st")) || s.equalsIgnoreCase(stateName(str(p, "st")));
  }

  /** A zip, or "City, ST" (the state also by name); blank matches everywhere. */
  private static boolean inArea(JsonObject p, String area) {
    if (area.matches("\\d{5}(-\\d{4})?")) return area.startsWith(str(p, "zip"));
    String[] cs = area.split(",");
    return area.isEmpty() || cs[0].trim().equalsIgnoreCase(str(p, "city")) && (cs.length < 2 || inState(p, cs[1].trim()));
  }

  private static boolean inCounty(JsonObject p, String county) {
    return county.isEmpty() || norm(county).equals(norm(county(p)));
  }

  static double meters(double lat1, double lon1, double lat2, double lon2) {
    return Math.hypot((lat2 - lat1) * 111320, (lon2 - lon1) * 111320 * Math.cos(Math.toRadians((lat1 + lat2) / 2)));
  }

  static double meters(JsonObject a, JsonObject b) {
    return meters(num(a, "lat"), num(a, "lon"), num(b, "lat"), num(b, "lon"));
  }

  static JsonObject nearest(double lat, double lon, double within, String area) {
    return props.stream().filter(p -> inArea(p, area) && meters(lat, lon, num(p, "lat"), num(p, "lon")) <= within)
        .min(Comparator.comparingDouble(p -> meters(lat, lon, num(p, "lat"), num(p, "lon")))).orElse(null);
  }

  private static List<JsonObject> near(JsonObject p, double within, Predicate<JsonObject> test, int limit) {
    return props.stream().filter(o -> o != p && meters(o, p) < within && test.test(o))
        .sorted(Comparator.comparingDouble(o -> meters(o, p))).limit(limit).collect(Collectors.toList());
  }

  /** Item i of the latest sale [date, price, doc, buyer, seller, type, loan], or "" with no sale. */
  static String sale(JsonObject p, int i) {
    JsonArray s = p.getAsJsonArray("sales");
    return s.size() == 0 ? "" : s.get(0).getAsJsonArray().get(i).getAsString();
  }

  static String mdy(String iso) {
    return iso.isEmpty() ? "" : iso.substring(5, 7) + "/" + iso.substring(8, 10) + "/" + iso.substring(0, 4);
  }

  private static String owner(JsonObject p, int i, int part) {
    JsonArray owners = p.getAsJsonArray("owners");
    if (i >= owners.size()) return "";
    String[] w = owners.get(i).getAsString().split(" ");
    return part < 0 ? String.join(" ", w) : part == 0 ? w[0] : part == 2 ? w[w.length - 1] : w.length > 2 ? w[1] : "";
  }

  /** The mailing address: [line, city, state, zip]; the site for owner-occupied properties. */
  private static String mail(JsonObject p, int i) {
    JsonArray m = p.getAsJsonArray("mail");
    return m != null ? m.get(i).getAsString() : new String[]{line(p), str(p, "city"), str(p, "st"), str(p, "zip")}[i];
  }

  private static List<JsonObject> find(Predicate<JsonObject> test) {
    return props.stream().filter(test).collect(Collectors.toList());
  }

  // ---- searches ----

  /** One match answers its profile; several answer MM (or NM when none matched exactly) with their locations. */
  private static void answer(JsonObject b, List<JsonObject> found, String code, String none) throws Refusal {
    if (found.isEmpty()) throw new Refusal("NF", none);
    if (found.size() == 1 && code.equals("OK")) {
      profile(found.get(0), b);
      return;
    }
    b.add("Locations", el(found.stream().map(p -> o("__type", "PropertyLocation:#WebService", "Address", line(p),
        "APN", str(p, "apn"), "City", str(p, "city"), "county", county(p), "FIPS", fips(p), "State", str(p, "st"),
        "UnitNumber", str(p, "unit"), "UnitType", p.has("unit") ? "Unit" : "", "ZIP", str(p, "zip"),
        "ZIP4", str(p, "zip4"))).collect(Collectors.toList())));
    b.addProperty("StatusCode", code);
    b.addProperty("Status", found.size() + (code.equals("NM") ? " nearby properties, none at this address" : " properties match"));
  }

  /** Matches of the street line (with the unit, else without), else the property at lat/lon. */
  private static List<JsonObject> byAddress(Req r) {
    String a = norm(r.p("address")), area = r.p("zip");
    List<JsonObject> found = find(p -> inArea(p, area) && a.equals(norm(line(p) + " " + str(p, "unit"))));
    if (found.isEmpty()) found = find(p -> inArea(p, area) && a.equals(norm(line(p))));
    JsonObject at = found.isEmpty() ? nearest(parse(r.p("lat")), parse(r.p("lon")), 25, area) : null;
    if (at != null) found.add(at);
    return found;
  }

  static double parse(String s) {
    try {
      return Double.parseDouble(s);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  static void findByAddress(Req r, JsonObject b) throws Refusal {
    keyUser(r, false, false);
    List<JsonObject> found = byAddress(r);
    String street = norm(r.p("address")).replaceFirst("^\\d+\\s*", "");
    if (found.isEmpty()) answer(b, find(p -> inArea(p, r.p("zip")) && norm(str(p, "street")).equals(street)), "NM",
        "ERROR: No property found at " + r.p("address") + ", " + r.p("zip"));
    else answer(b, found, found.size() == 1 ? "OK" : "MM", "");
  }

  static void findByOwner(Req r, JsonObject b) throws Refusal {
    keyUser(r, false, false);
    String first = r.p("firstName").toUpperCase(), last = r.p("lastName").toUpperCase();
    if (last.isEmpty()) throw new Refusal("IN", "ERROR: Please enter the owner's last name");
    List<JsonObject> found = find(p -> inState(p, r.p("state")) && inCounty(p, r.p("county"))
        && (r.p("zip").isEmpty() || r.p("zip").equals(str(p, "zip")))
        && list(p, "owners").stream().map(o -> " " + o.getAsString().toUpperCase() + " ")
        .anyMatch(o -> o.contains(" " + last + " ") && o.contains(" " + first)));
    answer(b, found, found.size() == 1 ? "OK" : "MM", "ERROR: No property found for owner " + first + " " + last);
  }

  static void findByApn(Req r, JsonObject b) throws Refusal {
    keyUser(r, false, false);
    String apn = r.p("apn").replaceAll("[^A-Za-z0-9]", "");
    List<JsonObject> found = find(p -> inState(p, r.p("state")) && inCounty(p, r.p("county"))
        && str(p, "apn").replaceAll("[^A-Za-z0-9]", "").equalsIgnoreCase(apn));
    answer(b, found, found.size() == 1 ? "OK" : "MM", "ERROR: No property found for APN " + r.p("apn"));
  }

  // ---- the profile ----

  static void profile(JsonObject p, JsonObject b) {
    double assessed = num(p, "land") + num(p, "imp"), garage = num(p, "garage");
    String unitType = p.has("unit") ? "Unit" : "";
    boolean absentee = p.has("mail");
    List<JsonObject> comps = near(p, 1609, o -> !sale(o, 0).isEmpty() && str(o, "use").equals(str(p, "use")), 6);
    List<JsonObject> neighbors = near(p, 400, o -> true, 6);
    JsonObject f = o("APN", str(p, "apn"), "fips", fips(p), "AssessedValue", assessed,
        "MarketValue", Math.round(assessed * 1.15 / 1000) * 1000, "Basement", "None", "Baths", num(p, "baths"),
        "Bedrooms", num(p, "beds"), "BuildingArea", num(p, "sqft"), "CityMuniTwp", str(p, "city"),
        "DocumentNumber", sale(p, 2), "Fireplace", num(p, "fire"), "GarageNumCars", garage,
        "GarageType", garage > 0 ? "Attached garage" : "None", "latitude", str(p, "lat"), "longitude", str(p, "lon"),
        "LegalBriefDescription", str(p, "legal"), "LotSize", num(p, "lot"), "LotSizeUnits", "SqFt",
        "mailingAddress", mail(p, 0), "mailingCity", mail(p, 1), "mailingState", mail(p, 2), "mailingZip", mail(p, 3),
        "mailingZip4", absentee ? "" : str(p, "zip4"), "mailingUnit", absentee ? "" : str(p, "unit"),
        "mailingUnitType", absentee ? "" : unitType, "NumUnits", str(p, "use").equals("MFR") ? "2" : "1",
        "Pool", p.get("pool").getAsBoolean() ? "Y" : "N", "PrimaryOwnerName", owner(p, 0, -1),
        "SecondaryOwnerName", owner(p, 1, -1), "SalesPrice", sale(p, 1), "SellerName", sale(p, 4),
        "SiteAddress", line(p), "SiteCity", str(p, "city"), "SiteState", str(p, "st"), "SiteUnit", str(p, "unit"),
        "SiteUnitType", unitType, "SiteZip", str(p, "zip"), "SiteZip4", str(p, "zip4"),
        "TaxAmount", String.format("%.2f", assessed * 0.0105), "TotalRooms", num(p, "beds") + 3,
        "TransferDate", mdy(sale(p, 0)), "UseCode", USES.get(str(p, "use")), "YearBuilt", num(p, "year"),
        "Zoning", str(p, "zoning"), "foreclosureStatus", p.has("fc") ? "Notice of Trustee Sale" : "",
        "restrictForeclosure", "N", "dataRestrictedByState", false,
        "PlatMapType", "DATA", "PlatMapEncoding", "PNG", "PlatMapData", Base64.getEncoder().encodeToString(Docs.map(p, neighbors)),
        "TransHistory", history(p), "AreaSales", areaSales(p),
        "ComparableSales", comps.stream().map(c -> o("__type", "ComparableSale:#WebService", "SiteAddress", line(c),
            "SiteCity", str(c, "city"), "siteState", str(c, "st"), "siteZip", str(c, "zip"), "SiteUnit", str(c, "unit"),
            "SiteUnitType", c.has("unit") ? "Unit" : "", "Bedrooms", num(c, "beds"), "Baths", num(c, "baths"),
            "bldgSize", num(c, "sqft"), "lotSize", num(c, "lot"), "SalePrice", sale(c, 1), "RecordingDate", mdy(sale(c, 0)),
            "PricePerSQFT", Math.round(parse(sale(c, 1)) / num(c, "sqft")), "UseCodeDescription", USES.get(str(c, "use"))))
            .collect(Collectors.toList()),
        "Neighborhood", neighbors.stream().map(n -> o("__type", "Neighbor:#WebService", "OwnerName", owner(n, 0, -1),
            "SiteAddress", unitLine(n))).collect(Collectors.toList()));
    f.entrySet().forEach(e -> b.add(e.getKey(), e.getValue()));
  }

  private static JsonArray history(JsonObject p) {
    JsonArray list = new JsonArray();
    String deed = str(p, "st").equals("CA") ? "Grant Deed" : "Warranty Deed";
    if (p.has("fc")) {
      JsonArray fc = p.getAsJsonArray("fc");
      String ts = fc.get(0).getAsString(), auction = fc.get(1).getAsString();
      list.add(o("__type", "TransactionHistory:#WebService", "DocumentType", "Notice of Trustee Sale", "DocumentNum", ts,
          "TS_Num", ts, "RecordingDate", mdy(LocalDate.parse(auction.substring(0, 10)).minusDays(90).toString()),
          "AuctionDateTime", auction, "AuctionLocation", fc.get(2), "TrusteeName", fc.get(3), "BeneficiaryName", fc.get(4),
          "MinBidAmount", fc.get(5), "TrustorNames", owner(p, 0, -1), "cmtIdentifier", "CMT" + ts));
    }
    for (JsonElement e : p.getAsJsonArray("sales")) {
      JsonArray s = e.getAsJsonArray();
      String loan = s.get(6).getAsDouble() > 0 ? s.get(6).getAsString() : "", doc = s.get(2).getAsString();
      list.add(o("__type", "TransactionHistory:#WebService", "RecordingDate", mdy(s.get(0).getAsString()), "Price", s.get(1),
          "DocumentNum", doc, "DocumentType", deed, "BuyerName", s.get(3), "SellerName", s.get(4), "TypeOfSale", s.get(5),
          "BuyerVesting", s.get(3).getAsString().matches(".*(LLC|LP|Trust|Inc)$") ? "Company or trust" : "Individual",
          "LoanAmount", loan, "FirstTD", loan, "LoanDate", loan.isEmpty() ? "" : mdy(s.get(0).getAsString()),
          "LoanDoc", loan.isEmpty() ? "" : doc + "1", "MortgageDoc", loan.isEmpty() ? "" : doc + "1", "cmtIdentifier", "CMT" + doc));
    }
    return list;
  }

  /** Minimum, median and maximum over the sales within half a mile, and the subject's own values. */
  private static JsonObject areaSales(JsonObject p) {
    List<JsonObject> sold = near(p, 805, o -> !sale(o, 0).isEmpty(), 1000);
    JsonObject a = o("__type", "AreaSales:#WebService", "TotalAreaSales", sold.size(), "SubjectLivingArea", num(p, "sqft"),
        "SubjectLotSize", num(p, "lot"), "SubjectNumBaths", num(p, "baths"), "SubjectNumBeds", num(p, "beds"),
        "SubjectYearBuilt", num(p, "year"), "SubjectTotalValue", num(p, "land") + num(p, "imp"), "SubjectSalePrice", sale(p, 1),
        "SubjectPricePerSqFt", sale(p, 1).isEmpty() ? "" : Math.round(parse(sale(p, 1)) / num(p, "sqft")));
    String[] metrics = {"LivingArea", "sqft", "LotSize", "lot", "NumBaths", "baths", "NumBeds", "beds", "YearBuilt", "year",
        "Distance", "", "PricePerSqFt", "", "TotalValue", ""};
    for (int i = 0; i < metrics.length && !sold.isEmpty(); i += 2) {
      String m = metrics[i], field = metrics[i + 1];
      double[] v = sold.stream().mapToDouble(o -> m.equals("Distance") ? Math.round(meters(o, p) / 16.09) / 100.0
          : m.equals("PricePerSqFt") ? Math.round(parse(sale(o, 1)) / num(o, "sqft"))
          : field.isEmpty() ? parse(sale(o, 1)) : num(o, field)).sorted().toArray();
      a.add("Min" + m, el(v[0]));
      a.add("Median" + m, el(v[(v.length - 1) / 2]));
      a.add("Max" + m, el(v[v.length - 1]));
    }
    a.add("MedianValue", a.get("MedianTotalValue"));
    a.add("PriceRangeMin", a.get("MinTotalValue"));
    a.add("PriceRangeMax", a.get("MaxTotalValue"));
    return a;
  }

  // ---- maps, documents and the profile PDF ----

  static void mapDT(Req r, JsonObject b) throws Refusal {
    keyUser(r, false, false);
    List<JsonObject> found = byAddress(r);
    answer(b, found, found.size() == 1 ? "OK" : "MM", "ERROR: No property found at " + r.p("address"));
    if (found.size() != 1) return;
    JsonObject p = found.get(0);
    Docs.mail(r.p("deliveryEmail"), "Plat map for " + unitLine(p), "The plat map of " + unitLine(p) + ", " + str(p, "city")
        + " (APN " + str(p, "apn") + ") is attached.", "platmap.png", "image/png", Docs.map(p, near(p, 400, o -> true, 20)));
    b.addProperty("Status", "The map was sent to " + r.p("deliveryEmail"));
  }

  /** Finds the document by fips and apn, or by address, city and state, and e-mails its image. */
  static void sendDocument(Req r, JsonObject b) throws Refusal {
    JsonObject user = keyUser(r, false, false), q = JsonParser.parseString(r.q.getOrDefault("parameters", "{}")).getAsJsonObject();
    String apn = str(q, "apn");
    JsonArray doc = null;
    JsonObject p = null;
    for (JsonObject o : find(o -> apn.isEmpty() ? norm(str(q, "streetAddress")).equals(norm(line(o)))
        && str(q, "city").equalsIgnoreCase(str(o, "city")) && inState(o, str(q, "stateCode")) : apn.equals(str(o, "apn"))))
      for (JsonElement e : o.getAsJsonArray("sales"))
        if (e.getAsJsonArray().get(2).getAsString().equals(r.p("docNum"))) {
          doc = e.getAsJsonArray();
          p = o;
        }
    if (doc == null) throw new Refusal("NF", "ERROR: File Not Found: document " + r.p("docNum"));
    useCredit(user);
    Docs.Pdf pdf = new Docs.Pdf().lines(str(p, "st").equals("CA") ? "GRANT DEED" : "WARRANTY DEED", List.of(
        "Recorded " + mdy(doc.get(0).getAsString()) + " as document " + doc.get(2).getAsString() + ", " + county(p)
            + " County, " + stateName(str(p, "st")), "Grantor: " + doc.get(4).getAsString(),
        "Grantee: " + doc.get(3).getAsString(), "Consideration: $" + doc.get(1).getAsString(), "APN: " + str(p, "apn"),
        "Property: " + unitLine(p) + ", " + str(p, "city") + ", " + str(p, "st") + " " + str(p, "zip"),
        "Legal description: " + str(p, "legal")));
    Docs.mail(r.p("email"), r.p("subject"), r.p("body"), "document_" + r.p("docNum") + ".pdf", "application/pdf", pdf.bytes());
    b.addProperty("Status", "The document was sent to " + r.p("email"));
  }

  /** POST {propertyData, showComps, showHistory, showNeighbors, deviceData}: the profile as a PDF. */
  static void profilePdf(Req r, JsonObject b) throws Refusal {
    keyUser(r, false, false);
    JsonObject req = r.json(), d = obj(req, "propertyData");
    if (str(d, "SiteAddress").isEmpty()) throw new Refusal("IN", "ERROR: No property data in the request");
    List<String> l = new ArrayList<>(List.of((str(d, "SiteAddress") + " " + str(d, "SiteUnit")).trim() + ", "
        + str(d, "SiteCity") + ", " + str(d, "SiteState") + " " + str(d, "SiteZip"), ""));
    for (String k : "PrimaryOwnerName SecondaryOwnerName APN UseCode Zoning Bedrooms Baths BuildingArea LotSize YearBuilt AssessedValue TaxAmount TransferDate SalesPrice LegalBriefDescription".split(" "))
      l.add(k + ": " + str(d, k));
    section(l, req, "showComps", d, "ComparableSales", "SiteAddress RecordingDate SalePrice Bedrooms Baths bldgSize");
    section(l, req, "showHistory", d, "TransHistory", "RecordingDate DocumentType DocumentNum Price SellerName BuyerName");
    section(l, req, "showNeighbors", d, "Neighborhood", "SiteAddress OwnerName");
    b.addProperty("DocPdfData", Base64.getEncoder().encodeToString(new Docs.Pdf().lines("Property Profile", l).bytes()));
  }

  private static void section(List<String> l, JsonObject req, String flag, JsonObject d, String key, String columns) {
    if (!str(req, flag).equals("true")) return;
    l.add("");
    l.add(key);
    for (JsonElement e : list(d, key))
      l.add("  " + Arrays.stream(columns.split(" ")).map(c -> str(e.getAsJsonObject(), c)).collect(Collectors.joining("  ")));
  }

  // ---- farms ----

  /** Count, or report, of the properties inside the shape that pass the filter. */
  static void farm(Req r, JsonObject b, boolean report) throws Refusal {
    JsonObject user = keyUser(r, true, false), shape, filter;
    try {
      shape = JsonParser.parseString(r.p("shapeJson")).getAsJsonObject();
      filter = JsonParser.parseString(r.p("filterJson")).getAsJsonObject();
    } catch (RuntimeException e) {
      throw new Refusal("IN", "ERROR: The farm shape or filter cannot be read");
    }
    List<JsonObject> in = new ArrayList<>();
    for (JsonObject p : props) if (inside(shape, num(p, "lat"), num(p, "lon")) && passes(filter, p)) in.add(p);
    String yearAgo = LocalDate.now().minusDays(365).toString();
    long sold = in.stream().filter(p -> sale(p, 0).compareTo(yearAgo) > 0).count();
    if (!report) {
      b.addProperty("Count", in.size());
      b.addProperty("TurnoverPercent", in.isEmpty() ? "-1" : String.valueOf(Math.round(100.0 * sold / in.size())));
      b.add("Message", a(sold + " of these properties sold in the last 12 months."));
      if (user != null) b.getAsJsonArray("Message").add("A report uses one of your " + user.get("credits") + " farm credits.");
      return;
    }
    if (!in.isEmpty()) useCredit(user);
    JsonArray list = new JsonArray();
    for (JsonObject p : in) list.add(record(p, list.size() + 1));
    b.add("Properties", list);
    synchronized (PropertyData.class) {
      b.addProperty("reportId", "FR" + ++reportIds);
    }
  }

  /** A polygon {points: [{x: lat, y: lng}]} or a circle {latitude, longitude, radius in miles}. */
  private static boolean inside(JsonObject shape, double lat, double lon) throws Refusal {
    List<JsonElement> pts = list(shape, "points");
    if (pts.size() >= 3) {
      boolean in = false;
      for (int i = 0, j = pts.size() - 1; i < pts.size(); j = i++) {
        JsonObject a = pts.get(i).getAsJsonObject(), c = pts.get(j).getAsJsonObject();
        double ax = num(a, "x"), ay = num(a, "y"), cx = num(c, "x"), cy = num(c, "y");
        if ((ay > lon) != (cy > lon) && lat < (cx - ax) * (lon - ay) / (cy - ay) + ax) in = !in;
      }
      return in;
    }
    if (!shape.has("radius")) throw new Refusal("IN", "ERROR: A farm needs a polygon of three or more points or a circle");
    return meters(num(shape, "latitude"), num(shape, "longitude"), lat, lon) <= num(shape, "radius") * 1609.344;
  }

  private static boolean passes(JsonObject f, JsonObject p) {
    String date = sale(p, 0).replace("-", ""), start = str(f, "StartDate"), end = str(f, "EndDate");
    return (start.isEmpty() || !date.isEmpty() && date.compareTo(start) >= 0) && (end.isEmpty() || !date.isEmpty() && date.compareTo(end) <= 0)
        && listed(f, "UseCodes", str(p, "use"), USES.get(str(p, "use"))) && listed(f, "SaleTypes", sale(p, 5), "-")
        && range(f, "Bedrooms", num(p, "beds")) && range(f, "Bathrooms", num(p, "baths"))
        && range(f, "LivingArea", num(p, "sqft")) && range(f, "YearBuilt", num(p, "year"))
        && yesNo(f, "OwnerOccupied", !p.has("mail")) && yesNo(f, "HomeownerExemption", !p.has("mail"))
        && yesNo(f, "Pool", p.get("pool").getAsBoolean());
  }

  /** An empty list (or "") passes everything; else one of the values must be listed, in capitals. */
  private static boolean listed(JsonObject f, String key, String a, String b) {
    List<String> values = list(f, key).stream().map(e -> e.getAsString().trim()).collect(Collectors.toList());
    return values.isEmpty() || values.contains(a.toUpperCase()) || values.contains(b.toUpperCase());
  }

  private static boolean range(JsonObject f, String key, double v) {
    String min = str(f, "Min" + key), max = str(f, "Max" + key);
    return (min.isEmpty() || v >= parse(min)) && (max.isEmpty() || v <= parse(max));
  }

  private static boolean yesNo(JsonObject f, String key, boolean v) {
    String s = str(f, key).toUpperCase();
    return !s.startsWith("Y") && !s.startsWith("N") || s.startsWith("Y") == v;
  }

  private static JsonObject record(JsonObject p, int number) {
    return o("__type", "FarmProperty:#WebService", "A000_PropertyNumber", number, "A001_Address", unitLine(p),
        "A002_HouseNumber", str(p, "num"), "A004_StreetName", str(p, "street"), "A005_UnitNumber", str(p, "unit"),
        "A006_CityState", str(p, "city") + " " + str(p, "st"), "A007_ZipCode", str(p, "zip"), "A008_Zip4", str(p, "zip4"),
        "A009_OwnerName2", owner(p, 1, -1), "A010_Owner1FirstName", owner(p, 0, 0), "A011_Owner1MiddleName", owner(p, 0, 1),
        "A012_Owner1LastName", owner(p, 0, 2), "A013_Owner2FirstName", owner(p, 1, 0), "A014_Owner2MiddleName", owner(p, 1, 1),
        "A015_Owner2LastName", owner(p, 1, 2), "A016_OwnerName", owner(p, 0, -1), "A017_FullMailAddress", p.has("mail") ? mail(p, 0) : unitLine(p),
        "A018_MailAddressCityState", mail(p, 1) + ", " + mail(p, 2), "A019_MailAddressZip4", mail(p, 3),
        "A020_UseCodeDescription", USES.get(str(p, "use")), "A021_Zoning", str(p, "zoning"), "A022_BuildingArea", num(p, "sqft"),
        "A024_Bedrooms", num(p, "beds"), "A025_Bathrooms", num(p, "baths"), "A026_Pool", p.get("pool").getAsBoolean() ? "Y" : "N",
        "A029_SalesPrice", sale(p, 1), "A030_SaleDate", mdy(sale(p, 0)), "A031_SalesDocumentNumber", sale(p, 2),
        "A032_AssessedLandValue", num(p, "land"), "A034_AssessedImprovementValue", num(p, "imp"), "A035_LotArea", num(p, "lot"),
        "A037_ParcelNumber", str(p, "apn"), "A038_YearBuilt", num(p, "year"), "A040_OwnerOccupied", p.has("mail") ? "N" : "Y",
        "A041_Latitude", num(p, "lat"), "A042_Longitude", num(p, "lon"), "A044_OwnerPhone", str(p, "phone"),
        "A045_OwnerEmail", str(p, "email"), "Status", "");
  }

  /** The Farm object the app saved on the Parse Server, read with the master key. */
  private static JsonObject parseFarm(String id) throws Refusal {
    try {
      HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("stub.parse.url", "http://127.0.0.1:1337/parse")
          + "/classes/Farm/" + URLEncoder.encode(id, StandardCharsets.UTF_8)).openConnection();
      c.setRequestProperty("X-Parse-Application-Id", System.getProperty("stub.parse.appId", "propertyforce"));
      c.setRequestProperty("X-Parse-Master-Key", System.getProperty("stub.parse.masterKey", "propertyforce-local-master"));
      c.setConnectTimeout(5000);
      if (c.getResponseCode() == 200) return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    } catch (Exception e) {
      // no Parse Server: no farm
    }
    throw new Refusal("NF", "ERROR: File Not Found: farm report " + id);
  }

  /** Mailing labels, three across and ten down, to the owner or the current resident. */
  static void farmLabels(Req r, JsonObject b) throws Refusal {
    keyUser(r, true, false);
    List<JsonElement> l = list(parseFarm(r.p("farmReportId")), "properties");
    Docs.Pdf pdf = new Docs.Pdf().page();
    for (int i = 0; i < l.size(); i++) {
      JsonObject o = l.get(i).getAsJsonObject();
      if (i > 0 && i % 30 == 0) pdf.page();
      double x = 14 + i % 3 * 198, y = 740 - i % 30 / 3 * 72;
      pdf.text(x, y, 10, str(o, "A016_OwnerName").isEmpty() ? "Current Resident" : str(o, "A016_OwnerName"))
          .text(x, y - 13, 10, str(o, "A017_FullMailAddress"))
          .text(x, y - 26, 10, str(o, "A018_MailAddressCityState") + " " + str(o, "A019_MailAddressZip4"));
    }
    b.addProperty("DocPdfData", Base64.getEncoder().encodeToString(pdf.bytes()));
  }

  /** A walking list with propertiesPerPage properties to a page, e-mailed to the agent. */
  static void walkingFarm(Req r, JsonObject b) throws Refusal {
    keyUser(r, true, false);
    JsonObject farm = parseFarm(r.p("reportId"));
    int per = Math.max(1, (int) parse(r.p("propertiesPerPage")));
    List<JsonElement> l = list(farm, "properties");
    Docs.Pdf pdf = new Docs.Pdf().page();
    for (int i = 0; i < l.size(); i++) {
      JsonObject o = l.get(i).getAsJsonObject();
      if (i > 0 && i % per == 0) pdf.page();
      double y = 740 - i % per * 690.0 / per;
      String[] rows = {str(o, "A000_PropertyNumber") + ". " + str(o, "A001_Address") + ", " + str(o, "A006_CityState"),
          "Owner: " + str(o, "A016_OwnerName") + "   Owner occupied: " + str(o, "A040_OwnerOccupied"),
          str(o, "A024_Bedrooms") + " bd / " + str(o, "A025_Bathrooms") + " ba, " + str(o, "A022_BuildingArea") + " sq ft, pool "
              + str(o, "A026_Pool") + ", last sale " + str(o, "A030_SaleDate") + " $" + str(o, "A029_SalesPrice"),
          "Status: " + str(o, "Status"), "Notes: ____________________________________________"};
      for (int k = 0; k < rows.length; k++) pdf.text(40, y - k * 14, 10, rows[k]);
    }
    Docs.mail(r.p("email"), "Walking farm: " + str(farm, "name"), "Your walking farm list for " + str(farm, "name")
        + " is attached.", "walking_farm.pdf", "application/pdf", pdf.bytes());
    b.addProperty("Status", "The walking farm PDF was sent to " + r.p("email"));
  }
}
