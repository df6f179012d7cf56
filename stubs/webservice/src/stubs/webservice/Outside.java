// Stand-ins for the other REST services the app calls: Mapbox and MapQuest geocoding and Google
// reverse geocoding over the data set's addresses, Campaign Monitor subscriptions, and the maker's
// net sheet, PDF and CoreFact services.
package stubs.webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.*;
import java.util.stream.Collectors;

import static stubs.webservice.PropertyData.*;
import static stubs.webservice.StubWebService.*;

/**
 * Answers the app's calls to outside REST services from props, areas and coreFact. geocode matches
 * a query against each property's street line and feeds both forward geocoders. The net sheet
 * handlers price a sale through costs, titlePremium and closing, then lay the result out with
 * report. sendPdf turns such a report back into text lines for Docs.Pdf and mails them. The
 * account handlers lock coreFact while they read or change it, and an account only becomes linked
 * when its sign-on page is opened.
 */
final class Outside {

  /** Properties whose street line starts the query; any further words must hold their city or zip. */
  private static List<JsonObject> geocode(String query) {
    String q = norm(query);
    Map<String, JsonObject> found = new LinkedHashMap<>();
    for (JsonObject p : props) {
      String l = norm(line(p)), rest = q.startsWith(l + " ") || q.equals(l) ? q.substring(l.length()) : null;
      if (rest != null && (rest.isBlank() || rest.contains(norm(str(p, "city"))) || rest.contains(str(p, "zip"))))
        found.putIfAbsent(l + str(p, "zip"), p);
    }
    return new ArrayList<>(found.values());
  }

  private static String place(JsonObject p) {
    return line(p) + ", " + str(p, "city") + ", " + str(p, "st") + " " + str(p, "zip");
  }

  /** GET /mapbox/geocoding/v5/mapbox.places/{query}.json; a query "a,b" is a reverse lookup of lon,lat. */
  static void mapbox(Req r) throws Exception {
    // Mapbox ranks fuzzy matches by relevance and gives each feature place_name and center. Here
    // only properties whose street line begins the query are returned, and neither field is given.
    String query = decode(r.path.replaceFirst(".*/mapbox\\.places/", "").replaceFirst("\\.json$", ""));
    String[] ll = query.split(",");
    List<JsonObject> found = geocode(query);
    if (query.matches("\\s*-?[0-9.]+\\s*,\\s*-?[0-9.]+\\s*")) {
      // A reverse lookup here gives at most one feature, an address. Mapbox by default returns one
      // feature per place type.
      JsonObject p = nearest(parse(ll[1].trim()), parse(ll[0].trim()), 100, "");
      found = p == null ? List.of() : List.of(p);
    }
    r.json(200, o("type", "FeatureCollection", "features", found.stream().map(p -> o("id", "address." + str(p, "apn"),
        "type", "Feature", "place_type", a("address"), "address", str(p, "num"), "text", str(p, "street"),
        "geometry", o("type", "Point", "coordinates", a(num(p, "lon"), num(p, "lat"))),
        "context", a(o("id", "postcode.1", "text", str(p, "zip")), o("id", "place.1", "text", str(p, "city")),
            o("id", "region.1", "text", stateName(str(p, "st")))))).collect(Collectors.toList())));
  }

  /** GET /mapquest/geocoding/v1/address?location=... */
  static void mapquest(Req r) throws Exception {
    // MapQuest refuses a request without a key. Here no key is read, and only a missing location
    // is refused.
    if (!r.path.endsWith("/address") || r.p("location").isEmpty()) {
      r.json(200, o("info", o("statuscode", 400, "messages", a("Illegal argument from request: location is required")), "results", a()));
      return;
    }
    r.json(200, o("info", o("statuscode", 0, "messages", a()), "results", a(o("locations", geocode(r.p("location")).stream()
        .map(p -> o("street", line(p), "adminArea5", str(p, "city"), "adminArea3", str(p, "st"), "postalCode", str(p, "zip"),
            "latLng", o("lat", num(p, "lat"), "lng", num(p, "lon")))).collect(Collectors.toList())))));
  }

  /** GET /google/maps/api/geocode/json?latlng=lat,lng: the property standing there, if any. */
  static void google(Req r) throws Exception {
    String[] ll = (r.p("latlng") + ",x").split(",");
    // Google refuses requests without a key and treats 0,0 as a valid position. Here no key is
    // read, and a latitude or longitude that parses to 0 gives INVALID_REQUEST.
    if (parse(ll[0]) == 0 || parse(ll[1]) == 0) {
      r.json(200, o("results", a(), "status", "INVALID_REQUEST"));
      return;
    }
    JsonObject p = nearest(parse(ll[0]), parse(ll[1]), 20, "");
    // Google's results also carry address_components, which are not given here.
    r.json(200, o("status", p == null ? "ZERO_RESULTS" : "OK", "results", p == null ? a() : a(o("formatted_address",
        place(p) + ", USA", "types", a("street_address"), "place_id", "stub-" + str(p, "apn"), "geometry",
        o("location", o("lat", num(p, "lat"), "lng", num(p, "lon")), "location_type", "ROOFTOP")))));
  }

  /** POST /createsend/api/v3.2/subscribers/{listid}.json; the list's welcome mail goes to the outbox. */
  static void campaignMonitor(Req r) throws Exception {
    String auth = r.x.getRequestHeaders().getFirst("Authorization"), key = "";
    try {
      key = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":")[0];
    } catch (RuntimeException e) {
      // no usable header
    }
    JsonObject s = r.json();
    // Campaign Monitor checks that the API key is valid. Here any header whose decoded user part
    // is not empty is accepted.
    if (key.isEmpty()) {
      r.json(401, o("Code", 50, "Message", "Must supply a valid HTTP Basic Authorization header"));
    } else if (!str(s, "EmailAddress").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
      r.json(400, o("Code", 1, "Message", "Invalid Email Address"));
    } else {
      Docs.mail("lists@127.0.0.1", str(s, "EmailAddress"), "Welcome, " + str(s, "Name"), "You are subscribed to the list "
          + r.path.replaceFirst(".*/subscribers/", "").replace(".json", "") + ".", null, null, null);
      r.json(201, str(s, "EmailAddress"));
    }
  }

  // ---- the net sheet service ----

  private static JsonObject error(String code, String message) {
    return o("code", code, "message", message);
  }

  /** POST /ws/SellerNetSheet or /ws/BuyerNetSheet {"data": ...}: the estimate worked out from its inputs; errors {code, message}. */
  static void netSheet(Req r) throws Exception {
    boolean seller = r.path.endsWith("SellerNetSheet");
    JsonObject d = obj(r.json(), "data"), address = obj(d, "address"), where = obj(obj(d, "escrowServices"), "location");
    if (where.size() == 0) where = address;
    String st = str(where, "stateAbbreviation").toUpperCase(), county = str(where, "county").replaceFirst("(?i)\\s*county$", "");
    JsonElement cities = obj(obj(areas, "counties"), st).get(county);
    double price = num(d, seller ? "sellingPrice" : "purchasePrice");
    if (cities != null && cities.isJsonNull())
      r.json(400, error("REPORT_ORT_ERROR_COUNTY_TITLE_UNAVAILABLE", "Title rates are not available for " + county + " County"));
    else if (cities != null && !str(where, "city").isEmpty() && !cities.toString().toUpperCase().contains("\"" + str(where, "city").toUpperCase() + "\""))
      r.json(400, error("REPORT_ORT_ERROR_CITY_INVALID", str(where, "city") + " is not in " + county + " County"));
    else if (price <= 0) r.json(400, error("REPORT_ERROR_PRICE", "The price must be more than zero"));
    else r.json(200, seller ? seller(d, price, st) : buyer(d, price));
  }

  private static double cents(double v) {
    return Math.round(v * 100) / 100.0;
  }

  /** Owner's policy premium from the tiered rates per thousand ([up to, rate], 0 for the rest). */
  private static double titlePremium(double price) {
    double premium = 0, from = 0;
    for (JsonElement t : areas.getAsJsonArray("titleTiers")) {
      double upTo = t.getAsJsonArray().get(0).getAsDouble(), to = upTo == 0 ? price : Math.min(price, upTo);
      premium += Math.max(0, to - from) / 1000 * t.getAsJsonArray().get(1).getAsDouble();
      from = Math.max(from, to);
    }
    return cents(premium);
  }

  private static LocalDate closing(JsonObject d) {
    String s = str(d, "closingDate");
    try {
      if (s.matches("\\d{9,}")) return Instant.ofEpochMilli(Long.parseLong(s)).atZone(ZoneOffset.UTC).toLocalDate();
      String[] p = s.split("[/ ]");
      int year = p.length >= 3 ? Integer.parseInt(p[2]) : 0;
      return p.length >= 3 ? LocalDate.of(year < 100 ? 2000 + year : year, Integer.parseInt(p[0]), Integer.parseInt(p[1])) : LocalDate.parse(s.substring(0, 10));
    } catch (RuntimeException e) {
      return LocalDate.now().plusDays(30);
    }
  }

  /** Closing costs: the escrow fee for one side (or the other company's estimate) and the added fees. */
  private static List<Object[]> costs(JsonObject d, double price) {
    List<Object[]> costs = new ArrayList<>();
    JsonObject escrow = obj(d, "escrowServices"), other = obj(escrow, "other");
    costs.add(str(escrow, "isOldRepublic").equals("false") ? new Object[]{"Escrow fee (" + str(other, "companyName") + ")",
        num(other, "estimatedCost")} : new Object[]{"Escrow fee (half)", cents((num(areas, "escrowBase") + price / 1000 * num(areas, "escrowPerThousand")) / 2)});
    list(d, "additionalFees").forEach(e -> costs.add(new Object[]{str(e.getAsJsonObject(), "description"), num(e.getAsJsonObject(), "amount")}));
    return costs;
  }

  private static double sum(List<Object[]> items) {
    return items.stream().mapToDouble(i -> (Double) i[1]).sum();
  }

  private static JsonObject seller(JsonObject d, double price, String st) {
    LocalDate close = closing(d);
    List<Object[]> costs = costs(d, price), payoffs = new ArrayList<>();
    JsonObject credit = obj(d, "creditToBuyer");
    costs.addAll(List.of(new Object[]{"Real estate commission (" + str(d, "realEstateCommission") + "%)", price * num(d, "realEstateCommission") / 100},
        new Object[]{"Owner's title policy", titlePremium(price)},
        new Object[]{"Transfer tax", cents(price / 1000 * num(obj(areas, "transferTaxPerThousand"), st))},
        new Object[]{"Affidavit fee", num(obj(areas, "affidavitFee"), st)},
        new Object[]{"Property tax proration (" + (close.getDayOfYear() - 1) + " days)", cents(num(d, "propertyTax") * (close.getDayOfYear() - 1) / 365)},
        new Object[]{("Credit to buyer " + str(credit, "description")).trim(), num(credit, "amount")}));
    for (String m : new String[]{"First", "Second"}) {
      JsonObject loan = obj(d, m.toLowerCase() + "MortgagePayoff");
      if (num(loan, "amount") > 0) {
        payoffs.add(new Object[]{m + " mortgage payoff", num(loan, "amount")});
        payoffs.add(new Object[]{m + " mortgage interest to closing (" + close.getDayOfMonth() + " days)",
            cents(num(loan, "amount") * num(loan, "interestRate") / 100 / 365 * close.getDayOfMonth())});
      }
    }
    return report(d, "Seller's Estimated Net Proceeds", close, "Closing costs", costs, "Loan payoffs", payoffs, "Net proceeds",
        List.of(new Object[]{"Selling price", price}, new Object[]{"Total closing costs", -sum(costs)},
            new Object[]{"Total payoffs", -sum(payoffs)}, new Object[]{"Estimated net proceeds", price - sum(costs) - sum(payoffs), true}));
  }

  private static JsonObject buyer(JsonObject d, double price) {
    double down = num(d, "downPayment"), loan = d.has("loanAmount") ? num(d, "loanAmount") : price - down;
    double rate = num(d, "interestRate") / 1200, credit = num(obj(d, "creditFromSeller"), "amount");
    List<Object[]> costs = costs(d, price);
    costs.addAll(List.of(new Object[]{"Loan origination (1%)", loan / 100},
        new Object[]{"Lender's title policy", cents(100 + loan / 1000 * num(areas, "lenderPolicyRate"))},
        new Object[]{"Recording fees", num(areas, "recording")},
        new Object[]{"Prepaid interest (15 days)", cents(loan * rate * 12 / 365 * 15)},
        new Object[]{"Property tax reserves (2 months)", cents(num(d, "propertyTax") / 6)}));
    return report(d, "Buyer's Estimated Costs", closing(d), "Loan", List.of(new Object[]{"Loan amount", loan},
            new Object[]{"Monthly principal and interest (" + str(d, "interestRate") + "%, 30 years)",
                cents(rate == 0 ? loan / 360 : loan * rate / (1 - Math.pow(1 + rate, -360)))}),
        "Closing costs", costs, "Cash to close", List.of(new Object[]{"Purchase price", price}, new Object[]{"Down payment", down},
            new Object[]{"Total closing costs", sum(costs)}, new Object[]{"Credit from seller", -credit},
            new Object[]{"Estimated cash to close", down + sum(costs) - credit, true}));
  }

  /** The NetSheetResponse: header.agent, body.report{title, subtitle[], sections[{title, items[{name, value, emphasise}]}]}, footer, client. */
  @SuppressWarnings("unchecked")
  private static JsonObject report(JsonObject d, String title, LocalDate close, Object... sections) {
    JsonObject ad = obj(d, "address"), agent = obj(d, "agent");
    JsonArray list = new JsonArray();
    for (int i = 0; i < sections.length; i += 2)
      list.add(o("title", sections[i], "items", ((List<Object[]>) sections[i + 1]).stream().map(t -> o("name", t[0],
          "value", String.format("%s$%,.2f", (Double) t[1] < 0 ? "-" : "", Math.abs((Double) t[1])), "emphasise", t.length > 2))
          .collect(Collectors.toList())));
    return o("header", o("agent", o("name", str(agent, "name"), "company", str(agent, "company"), "phone", str(agent, "phone"),
            "email", str(agent, "email"))),
        "body", o("report", o("title", title, "subtitle", a((str(ad, "lineOne") + " " + str(ad, "lineTwo")).trim() + ", "
            + str(ad, "city") + ", " + str(ad, "stateAbbreviation") + " " + str(ad, "zip"), "Estimated closing " + close,
            str(d, "saleType")), "sections", list)),
        "footer", o("disclaimer", areas.get("disclaimer").deepCopy(), "copyright", str(areas, "copyright")),
        "client", o("name", str(d, "pdfAssetPackage")));
  }

  /** POST /ws/SendCrashNotification {"text": ...}: a note to the team's chat channel, kept in the outbox. */
  static void crashNotification(Req r) throws Exception {
    String text = str(r.json(), "text");
    if (text.isEmpty()) {
      r.json(400, error("NO_TEXT", "text is required"));
      return;
    }
    Docs.mail("crash-notifications@127.0.0.1", "Crash notification", text, null, null, null);
    r.json(200, o("ok", true));
  }

  /** POST /ws/SendReportPdf {"data": {"ReportData": NetSheetResponse, "EmailConfiguration": {from, to}}}: rendered and mailed. */
  static void sendPdf(Req r) throws Exception {
    JsonObject d = obj(r.json(), "data"), mail = obj(d, "EmailConfiguration"), rd = obj(d, "ReportData");
    JsonObject report = obj(obj(rd, "body"), "report"), agent = obj(obj(rd, "header"), "agent");
    if (!str(mail, "to").contains("@")) {
      r.json(400, error("PDF_NO_RECIPIENT", "EmailConfiguration.to must be an e-mail address"));
      return;
    }
    List<String> lines = new ArrayList<>(List.of("Prepared by " + str(agent, "name") + ", " + str(agent, "company") + "  "
        + str(agent, "phone") + "  " + str(agent, "email"), "For " + str(obj(rd, "client"), "name")));
    list(report, "subtitle").forEach(e -> lines.add(e.getAsString()));
    for (JsonElement s : list(report, "sections")) {
      lines.add("");
      lines.add(str(s.getAsJsonObject(), "title"));
      list(s.getAsJsonObject(), "items").forEach(i -> lines.add("   " + str(i.getAsJsonObject(), "name") + "   " + str(i.getAsJsonObject(), "value")));
    }
    lines.add("");
    list(obj(rd, "footer"), "disclaimer").forEach(e -> lines.add(e.isJsonObject() ? str(e.getAsJsonObject(), "$t") : e.getAsString()));
    String title = str(report, "title").isEmpty() ? "Report" : str(report, "title");
    Docs.mail(str(mail, "from").isEmpty() ? Docs.FROM : str(mail, "from"), str(mail, "to"), title, "Your report is attached.",
        title.replaceAll("[^A-Za-z0-9]+", "_") + ".pdf", "application/pdf", new Docs.Pdf().lines(title, lines).bytes());
    r.json(200, o("success", true, "to", str(mail, "to")));
  }

  // ---- CoreFact (data/users.json "corefact": its accounts by e-mail) ----

  /**
   * CoreFactLinkAccount or CoreFactCreateAccount {email, userName, repCode[, password, firstName,
   * lastName, state]}: AccountId, AccountStatus and SsoUrl. A known account not yet linked answers
   * UNLINKED_ACCOUNT with the page that links it.
   */
  static void coreFactAccount(Req r, JsonObject b, boolean create) throws Refusal {
    JsonObject in = r.json();
    synchronized (coreFact) {
      JsonObject account = coreFact.stream().filter(x -> str(x, "email").equalsIgnoreCase(str(in, "email"))).findFirst().orElse(null);
      if (create && account != null) throw new Refusal("EX", "ERROR: A CoreFact account already exists for " + str(in, "email"));
      if (!create && account == null) throw new Refusal("NF", "ERROR: No CoreFact account for " + str(in, "email"));
      if (create) {
        if (Arrays.stream("email password firstName lastName state".split(" ")).anyMatch(k -> str(in, k).isEmpty()))
          throw new Refusal("IN", "ERROR: email, password, first and last name and state are needed");
        coreFact.add(account = o("email", str(in, "email"), "accountId", 5001 + coreFact.size(), "linked", true));
      }
      b.add("AccountId", account.get("accountId"));
      b.addProperty("AccountStatus", account.get("linked").getAsBoolean() ? "LINKED_ACCOUNT" : "UNLINKED_ACCOUNT");
      b.addProperty("SsoUrl", BASE + "/corefact/sso?accountId=" + str(account, "accountId"));
    }
  }

  /** CoreFactUploadFarms {accountId, farms: [{id, name, properties}]}. */
  static void coreFactUpload(Req r, JsonObject b) throws Refusal {
    JsonObject in = r.json();
    synchronized (coreFact) {
      JsonObject account = coreFact.stream().filter(x -> str(x, "accountId").equals(str(in, "accountId"))).findFirst().orElse(null);
      if (account == null || !account.get("linked").getAsBoolean()) throw new Refusal("NF", "ERROR: No linked CoreFact account " + str(in, "accountId"));
      List<JsonElement> farms = list(in, "farms");
      b.addProperty("Status", "Uploaded " + farms.size() + " farms with " + farms.stream().mapToInt(f -> list(f.getAsJsonObject(), "properties").size()).sum() + " properties");
    }
  }

  /** GET /corefact/sso?accountId=...: the single sign-on page; opening it links the account. */
  static void coreFactSso(Req r) throws Exception {
    synchronized (coreFact) {
      coreFact.stream().filter(x -> str(x, "accountId").equals(r.p("accountId"))).forEach(x -> x.addProperty("linked", true));
    }
    r.send(200, "text/html; charset=utf-8", ("<html><body><h1>CoreFact</h1><p>Account " + r.p("accountId")
        + " is linked.</p></body></html>").getBytes(StandardCharsets.UTF_8));
  }
}
