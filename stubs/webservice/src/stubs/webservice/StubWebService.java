// Stand-in for the maker's web services (login, rep data, property data, farms, PDFs, documents,
// net sheets, CoreFact) and for the outside REST services the app calls (Mapbox, MapQuest, Google
// reverse geocoding, Campaign Monitor). It answers from the data set in stubs/webservice/data,
// writes what the real servers would e-mail to an outbox folder, and serves the branding
// container it zips at start-up from stubs/webservice/container. This part: server and accounts.
package stubs.webservice;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StubWebService {

  /** The one loopback port. The app's URL resources in values/urls.xml name the same port. */
  public static final int PORT = 8089;
  public static final String BASE = "http://127.0.0.1:" + PORT;
  static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
  static File dir, outbox;
  private static HttpServer server;

  interface Ws { void fill(Req r, JsonObject body) throws Exception; }
  interface Route { void handle(Req r) throws Exception; }

  private static final Map<String, Object[]> WS = new HashMap<>();
  private static final Map<String, Route> ROUTES = new HashMap<>(), RAW = new HashMap<>();

  /** A refused request: the code and text go into StatusCode and Status of the answer. */
  static final class Refusal extends Exception {
    private static final long serialVersionUID = 1L;
    final String code;
    Refusal(String code, String status) { super(status); this.code = code; }
  }

  public static synchronized void start() throws IOException {
    if (server != null) return;
    dir = new File(System.getProperty("stub.webservice.dir", "stubs/webservice"));
    outbox = new File(System.getProperty("stub.outbox.dir", "target/outbox"));
    outbox.mkdirs();
    System.setProperty("java.awt.headless", "true");
    try {
      loadAccounts();
      PropertyData.load();
      Docs.buildContainer();
    } catch (Exception e) {
      throw new IOException("Cannot set up the stub web service", e);
    }
    ws("RequestRepData", "RepData", StubWebService::repData);
    String[] auth = {"AuthenticateUser", "GetKeyWithTACCheck", "GetFarmKeyWithTACCheck", "UserAcceptedTACPropertyData", "UserAcceptedTACFarmData"};
    for (int i = 0; i < auth.length; i++) {
      int mode = i;
      ws(auth[i], "Authentication", (r, b) -> auth(r, b, mode));
    }
    ws("UpdateReferral", "Authentication", StubWebService::updateReferral);
    ws("ChangePassword", "WebServiceBody", StubWebService::changePassword);
    ws("GetFarmCredits", "FarmCount", (r, b) -> b.addProperty("Count", keyUser(r, true, true).get("credits").getAsInt()));
    ws("FindByAddress", "Property", PropertyData::findByAddress);
    ws("FindByOwner", "Property", PropertyData::findByOwner);
    ws("FindByAPN", "Property", PropertyData::findByApn);
    ws("GetMapDT", "Property", PropertyData::mapDT);
    ws("SendDocumentImage", "WebServiceBody", PropertyData::sendDocument);
    ws("GetProfilePdf", "PdfResponse", PropertyData::profilePdf);
    ws("GetFarmCount", "FarmCount", (r, b) -> PropertyData.farm(r, b, false));
    ws("GetFarmReportv2", "WebServiceFarmReport", (r, b) -> PropertyData.farm(r, b, true));
    ws("GetFarmLabelsPdfCloud", "PdfResponse", PropertyData::farmLabels);
    ws("SendWalkingFarmPdfCloud", "PdfResponse", PropertyData::walkingFarm);
    ROUTES.put("containers", Docs::serveContainer);
    ROUTES.put("mapbox", Outside::mapbox);
    ROUTES.put("mapquest", Outside::mapquest);
    ROUTES.put("google", Outside::google);
    ROUTES.put("createsend", Outside::campaignMonitor);
    ws("CoreFactLinkAccount", "CoreFactUserResponse", (r, b) -> Outside.coreFactAccount(r, b, false));
    ws("CoreFactCreateAccount", "CoreFactUserResponse", (r, b) -> Outside.coreFactAccount(r, b, true));
    ws("CoreFactUploadFarms", "CoreFactUploadResponse", Outside::coreFactUpload);
    RAW.put("BuyerNetSheet", Outside::netSheet);
    RAW.put("SellerNetSheet", Outside::netSheet);
    RAW.put("SendReportPdf", Outside::sendPdf);
    RAW.put("SendCrashNotification", Outside::crashNotification);
    ROUTES.put("corefact", Outside::coreFactSso);
    HttpServer s = null;
    // Runs in other worktrees share the port: wait up to ten minutes for the one holding it.
    for (long end = System.currentTimeMillis() + 600_000L; s == null; ) {
      try {
        s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
      } catch (java.net.BindException e) {
        if (System.currentTimeMillis() > end) throw e;
        try { Thread.sleep(2000); } catch (InterruptedException ie) { throw e; }
      }
    }
    s.createContext("/", StubWebService::dispatch);
    s.setExecutor(Executors.newCachedThreadPool(task -> {
      Thread t = new Thread(task, "stub-webservice");
      t.setDaemon(true);
      return t;
    }));
    s.start();
    server = s;
  }

  public static void main(String[] args) throws IOException {
    start();
    System.out.println("Stub web service on " + BASE + ", outbox " + outbox.getAbsolutePath());
  }

  private static void ws(String name, String type, Ws handler) {
    WS.put(name, new Object[]{type, handler});
  }

  /**
   * /ws/{name} answers {"d": body} with body {"__type", "StatusCode", "Status", ...} (ASP.NET form);
   * the net sheet and report PDF calls under /ws/ answer plain JSON.
   */
  private static void dispatch(HttpExchange x) throws IOException {
    Req r = new Req(x);
    try {
      String[] parts = r.path.split("/");
      String first = parts.length > 1 ? parts[1] : "";
      if (first.equals("ws") && parts.length == 3 && WS.containsKey(parts[2])) {
        Object[] w = WS.get(parts[2]);
        JsonObject b = o("__type", w[0] + ":#WebService", "StatusCode", "OK", "Status", "Success");
        try {
          ((Ws) w[1]).fill(r, b);
        } catch (Refusal e) {
          b.addProperty("StatusCode", e.code);
          b.addProperty("Status", e.getMessage());
        }
        r.json(200, o("d", b));
      } else if (first.equals("ws") && parts.length == 3 && RAW.containsKey(parts[2])) {
        RAW.get(parts[2]).handle(r);
      } else if (ROUTES.containsKey(first)) {
        ROUTES.get(first).handle(r);
      } else {
        r.send(404, "text/plain", ("Not found: " + r.path).getBytes(StandardCharsets.UTF_8));
      }
    } catch (Exception e) {
      e.printStackTrace();
      r.send(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
    }
  }

  // ---- JSON helpers ----

  static JsonObject o(Object... kv) {
    JsonObject o = new JsonObject();
    for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
    return o;
  }

  static JsonArray a(Object... values) {
    JsonArray a = new JsonArray();
    for (Object v : values) a.add(el(v));
    return a;
  }

  static JsonElement el(Object v) {
    if (v == null) return JsonNull.INSTANCE;
    if (v instanceof JsonElement) return (JsonElement) v;
    if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
    if (v instanceof Double && (Double) v == Math.rint((Double) v)) return new JsonPrimitive(((Double) v).longValue());
    if (v instanceof Number) return new JsonPrimitive((Number) v);
    if (v instanceof Collection) return a(((Collection<?>) v).toArray());
    return new JsonPrimitive(v.toString());
  }

  static JsonElement read(String name) throws IOException {
    return JsonParser.parseString(Files.readString(new File(dir, "data/" + name).toPath()));
  }

  static String str(JsonObject o, String key) {
    JsonElement e = o == null ? null : o.get(key);
    return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
  }

  static double num(JsonObject o, String key) {
    String s = str(o, key).replaceAll("[^0-9.\\-]", "");
    return s.isEmpty() ? 0 : Double.parseDouble(s);
  }

  static JsonObject obj(JsonObject o, String key) {
    return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
  }

  static List<JsonElement> list(JsonObject o, String key) {
    List<JsonElement> l = new ArrayList<>();
    if (o != null && o.has(key) && o.get(key).isJsonArray()) o.getAsJsonArray(key).forEach(l::add);
    return l;
  }

  static String decode(String s) {
    return URLDecoder.decode(s, StandardCharsets.UTF_8);
  }

  /** One request, with its query parameters decoded once. */
  static final class Req {
    final HttpExchange x;
    final String path;
    final Map<String, String> q = new HashMap<>();
    final byte[] body;

    Req(HttpExchange x) throws IOException {
      this.x = x;
      path = x.getRequestURI().getRawPath();
      String query = x.getRequestURI().getRawQuery();
      for (String pair : query == null ? new String[0] : query.split("&")) {
        int eq = pair.indexOf('=');
        q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
      }
      body = x.getRequestBody().readAllBytes();
    }

    String p(String key) {
      return q.getOrDefault(key, "").trim();
    }

    JsonObject json() {
      return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    void json(int code, Object o) throws IOException {
      send(code, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    void send(int code, String type, byte[] data) throws IOException {
      x.getResponseHeaders().set("Content-Type", type);
      boolean head = x.getRequestMethod().equals("HEAD");
      if (head) x.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
      x.sendResponseHeaders(code, head ? -1 : data.length);
      try (OutputStream out = x.getResponseBody()) {
        if (!head) out.write(data);
      }
    }
  }

  // ---- reps, users and keys (data/reps.json, data/users.json) ----

  static final List<JsonObject> reps = new ArrayList<>(), users = new ArrayList<>(), coreFact = new ArrayList<>();
  static JsonObject agreements;

  /** A key, the user it was given to, whether it is a farm key, and when it runs out. */
  private record Key(JsonObject user, boolean farm, long expires) { }

  private static final Map<String, Key> keys = new ConcurrentHashMap<>();

  private static void loadAccounts() throws IOException {
    reps.clear();
    users.clear();
    coreFact.clear();
    keys.clear();
    read("reps.json").getAsJsonArray().forEach(e -> reps.add(e.getAsJsonObject()));
    JsonObject u = read("users.json").getAsJsonObject();
    agreements = u.getAsJsonObject("agreements");
    u.getAsJsonArray("users").forEach(e -> users.add(e.getAsJsonObject()));
    u.getAsJsonArray("corefact").forEach(e -> coreFact.add(e.getAsJsonObject()));
  }

  static JsonObject rep(String code) {
    return reps.stream().filter(r -> str(r, "code").equalsIgnoreCase(code)).findFirst().orElse(null);
  }

  private static JsonObject user(String name, String office) {
    return users.stream().filter(u -> str(u, "user").equalsIgnoreCase(name)
        && (office == null || str(u, "office").equalsIgnoreCase(office))).findFirst().orElse(null);
  }

  private static void repData(Req r, JsonObject b) {
    JsonObject rep = rep(r.p("repCode"));
    if (rep == null) {
      String error = "Invalid security code " + r.p("repCode");
      b.add("Type", el("INVALID"));
      b.add("Error", el(error));
      b.add("StatusCode", el("IR"));
      b.add("Status", el(error));
      return;
    }
    synchronized (rep) {
      rep.entrySet().forEach(e -> b.add(e.getKey(), e.getValue().deepCopy()));
    }
    for (String k : new String[]{"code", "container", "password"}) b.remove(k);
    b.addProperty("ContainerUrl", BASE + "/containers/" + str(rep, "container"));
    b.addProperty("Error", "");
  }

  /**
  * mode 0 AuthenticateUser, 1 GetKeyWithTACCheck, 2 GetFarmKeyWithTACCheck, 3 and 4 the
  * property and farm terms accepted. The password comes as Base64 of its URL-encoded form.
  */
  private static void auth(Req r, JsonObject b, int mode) throws Refusal {
    if (rep(r.p("office")) == null)
      throw new Refusal("code18a", "ERROR: Unknown security code " + r.p("office") + " [code18a]");
    // Offices whose data provider needs no log-in (not LPS) take the blank credentials the app
    // sends for them (their agents never enter any: the settings screen hides the fields).
    if (mode == 0 && r.p("userName").isEmpty() && !str(rep(r.p("office")), "ProviderId").equals("LPS")) return;
    JsonObject u = user(r.p("userName"), r.p("office"));
    String password = null;
    try {
      password = decode(new String(Base64.getDecoder().decode(r.p("password")), StandardCharsets.UTF_8));
    } catch (RuntimeException e) {
      // not Base64: no password matches
    }
    synchronized (users) {
      if (u == null || !str(u, "password").equals(password))
        throw new Refusal("code17", "ERROR: Invalid user name or password [code17]");
      if (u.has("disabled")) throw new Refusal("IR", "ERROR: This account is inactive, please call your title rep");
      if (u.has("expired")) throw new Refusal("EXPIRED", "ERROR: Your password has expired");
      boolean farm = mode == 2 || mode == 4;
      String accepted = farm ? "tacFarm" : "tacProperty";
      JsonObject terms = agreements.getAsJsonObject(farm ? "farm" : "property");
      String version = str(terms, "version");
      b.addProperty("AgreementVersion", version);
      b.addProperty("AgreementHtml", str(terms, "html"));
      if (mode >= 3 && version.equals(r.p("tcid"))) u.addProperty(accepted, version);
      if (mode != 0 && !version.equals(str(u, accepted))) throw new Refusal("TERMS", "Please accept the terms and conditions");
      String key = UUID.randomUUID().toString();
      keys.put(key, new Key(u, farm, System.currentTimeMillis() + 60_000L * u.get("keyMinutes").getAsLong()));
      b.addProperty("Key", key);
    }
  }

  /** The user of the request's key; null when no key was sent and none is required. */
  static JsonObject keyUser(Req r, boolean farm, boolean required) throws Refusal {
    if (r.p("key").isEmpty() && !required) return null;
    Key k = keys.get(r.p("key"));
    if (k == null || k.farm() != farm || k.expires() <= System.currentTimeMillis())
      throw new Refusal("IK", "code13_IK Invalid Key");
    return k.user();
  }

  /** Uses one credit of the key's user, if there is one. */
  static void useCredit(JsonObject user) throws Refusal {
    if (user == null) return;
    synchronized (users) {
      int credits = user.get("credits").getAsInt();
      if (credits <= 0) throw new Refusal("NC", "No Credits remaining on this account");
      user.addProperty("credits", credits - 1);
    }
  }

  /** The values come URL-encoded once more than the query itself. */
  private static void changePassword(Req r, JsonObject b) throws Refusal {
    JsonObject u = user(decode(r.p("user")), null);
    String old = decode(r.p("oldPassword")), pw = decode(r.p("newPassword"));
    synchronized (users) {
      if (u == null || !str(u, "password").equals(old))
        throw new Refusal("code17", "ERROR: The user name or old password is incorrect [code17]");
      checkPassword(pw, old);
      u.addProperty("password", pw);
      u.remove("expired");
    }
    b.addProperty("Status", "Your password has been changed");
  }

  private static void checkPassword(String pw, String old) throws Refusal {
    if (pw.length() < 8 || pw.equals(old) || !pw.matches(".*[A-Z].*") || !pw.matches(".*[^A-Za-z].*"))
      throw new Refusal("PW", "ERROR: The new password needs 8 or more characters, an upper case letter"
          + " and a number or symbol, and must differ from the old one");
  }

  /**
  * The referral code is a rep's security code. A password creates the rep's external user (or
  * signs it in) and answers its id as Key; the contact details update the rep's user fields.
  */
  private static void updateReferral(Req r, JsonObject b) throws Refusal {
    JsonObject rep = rep(r.p("referralCode"));
    if (rep == null) throw new Refusal("IR", "ERROR: Invalid referral code " + r.p("referralCode"));
    synchronized (rep) {
      String pw = r.q.get("password");
      if (pw != null && rep.has("password")) {
        if (!str(rep, "password").equals(pw)) throw new Refusal("code17", "ERROR: Invalid user name or password [code17]");
      } else if (pw != null) {
        if (!rep.has("CreateExternalAccount") || !rep.get("CreateExternalAccount").getAsBoolean())
          throw new Refusal("CR", "ERROR: No external account can be made for this code");
        checkPassword(pw, "");
        rep.addProperty("password", pw);
        rep.addProperty("ExternalUserId", "ext-" + UUID.randomUUID().toString().substring(0, 8));
        rep.addProperty("CreateExternalAccount", false);
        rep.addProperty("SignInToExternalAccount", true);
      }
      String[] fields = {"phone", "UserPhone", "firstName", "UserFirst", "lastName", "UserLast", "company", "UserCompany"};
      for (int i = 0; i < fields.length; i += 2)
        if (!r.p(fields[i]).isEmpty()) rep.addProperty(fields[i + 1], r.p(fields[i]));
      b.add("Key", rep.get("ExternalUserId"));
      b.addProperty("Status", "Referral updated");
    }
  }
}
