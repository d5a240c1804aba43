/*
 * Stand-in for the app's web services (front services, data host, catalogue hosts, media host,
 * web pages and tracker): a small HTTP server on the JDK's com.sun.net.httpserver that answers
 * from the data files in stubs/data, loaded fresh at each start.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stand-in server. {@code StandInServer.start()} binds a free loopback port and loads the
 * data of stubs/data (relative to the working directory); {@link #url()} is what the app's
 * {@code levoyage.server} property takes. Accessors read back what the app sent.
 */
public final class StandInServer {

    static final String ISO = "yyyy-MM-dd'T'HH:mm:ss";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final String url;

    // Data, mutable while the server runs; guarded by this.
    JsonObject site;
    JsonArray members;
    JsonArray sales;
    JsonObject catalogue;
    final List<JsonObject> orders = new ArrayList<>();
    final List<Map<String, String>> trackingHits = new ArrayList<>();
    final List<Map<String, String>> bookings = new ArrayList<>();
    final List<String> mails = new ArrayList<>();

    private final FrontServices front = new FrontServices(this);
    private final Catalogue shop = new Catalogue(this);

    private StandInServer(File dataDir) throws IOException {
        site = read(new File(dataDir, "site.json"));
        JsonObject m = read(new File(dataDir, "members.json"));
        members = m.getAsJsonArray("members");
        for (JsonElement e : m.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("orderDate", iso(day(o.get("orderDay").getAsInt())));
            o.addProperty("checkingDate", o.has("checkinDay") ? iso(day(o.get("checkinDay").getAsInt())) : "");
            o.remove("orderDay");
            o.remove("checkinDay");
            orders.add(o);
        }
        sales = read(new File(dataDir, "sales.json")).getAsJsonArray("sales");
        catalogue = read(new File(dataDir, "catalogue.json"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts a server on the data of stubs/data under the working directory. */
    public static StandInServer start() {
        return start(new File("stubs/data"));
    }

    /** Starts a server on the data files (site, members, sales, catalogue .json) of dataDir. */
    public static StandInServer start(File dataDir) {
        try {
            StandInServer server = new StandInServer(dataDir);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** {@code http://127.0.0.1:<port>}, also the data host, and the media host plus "/media". */
    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Latest app version: a lower User-Agent version gets Parameters result 3. */
    public synchronized void setLatestVersion(String version) {
        site.addProperty("latestVersion", version);
    }

    /** Minimum app version: a lower User-Agent version gets Parameters result 4. */
    public synchronized void setMinimumVersion(String version) {
        site.addProperty("minimumVersion", version);
    }

    /** Closes the site for maintenance: Parameters then answers result 2 (service unavailable). */
    public synchronized void setClosed(boolean closed) {
        site.addProperty("closed", closed);
    }

    /** Query parameters (decoded) of each hit received on /track, oldest first. */
    public synchronized List<Map<String, String>> trackingHits() {
        return new ArrayList<>(trackingHits);
    }

    /** Form fields of each booking POST received, oldest first. */
    public synchronized List<Map<String, String>> bookings() {
        return new ArrayList<>(bookings);
    }

    /** Mails the server "sent": "password:", "activation:" or "change:" followed by the address. */
    public synchronized List<String> mails() {
        return new ArrayList<>(mails);
    }

    /** The orders of a member as Orders returns them (recorded bookings included). */
    public synchronized List<JsonObject> orders(int memberId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : orders) {
            if (o.get("memberId").getAsInt() == memberId) {
                list.add(o.deepCopy());
            }
        }
        return list;
    }

    /** The live data of a member (null if unknown); a test may change it, e.g. its "state". */
    public synchronized JsonObject member(String email) {
        return memberByEmail(email);
    }


    /** A request as the handlers see it. */
    static final class Req {
        String method;
        String path;
        Map<String, String> query;
        HttpExchange ex;
        String body;

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }
    }

    /** A response: status, content type, bytes. */
    static final class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req r = new Req();
            r.ex = ex;
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath();
            r.query = form(ex.getRequestURI().getRawQuery());
            r.body = readAll(ex.getRequestBody());
            synchronized (this) {
                resp = route(r);
            }
        } catch (NumberFormatException e) {
            resp = text(400, String.valueOf(e));
        } catch (RuntimeException e) {
            resp = text(500, String.valueOf(e));
        }
        if (resp.type != null) {
            ex.getResponseHeaders().set("Content-Type", resp.type);
        }
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        if (resp.body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(resp.body);
        }
        ex.close();
    }

    private Resp route(Req r) {
        String p = r.path;
        int vpv = p.indexOf("/2.0/vpv/");
        if (vpv >= 0 && (vpv == 0 || p.startsWith("/frontservices/"))) {
            return front.handle(r, p.substring(vpv + "/2.0/vpv/".length()).split("/"));
        }
        if (p.startsWith("/ws/")) {
            return shop.handle(r, p.substring(4).split("/"));
        }
        if (p.equals("/booking") && r.method.equals("POST")) {
            return shop.book(r);
        }
        if (p.equals("/track")) {
            trackingHits.add(r.query);
            return new Resp(204, null, new byte[0]);
        }
        if (p.startsWith("/media/")) {
            return media(p.substring(7).replaceAll("^/+", ""));
        }
        String[] seg = p.substring(1).split("/");
        if (seg.length == 2 && seg[0].equals("sale")) {
            return shop.salePage(seg[1]);
        }
        if (seg.length == 2 && (seg[0].equals("product") || seg[0].equals("video"))) {
            return shop.productPage(seg[1], seg[0].equals("video"));
        }
        if (seg.length == 2 && seg[0].equals("sponsor")) {
            return front.sponsorPage(seg[1]);
        }
        if (seg.length == 4 && ("/" + seg[0]).equals(s(site.getAsJsonObject("webView"), "addressbook"))) {
            return front.addressBook(r, seg);
        }
        return text(404, "Not found: " + p);
    }

    /** Serves a solid PNG whose colour is that of the longest images key the name starts with. */
    private Resp media(String name) {
        String colour = null;
        int best = -1;
        for (Map.Entry<String, JsonElement> e : site.getAsJsonObject("images").entrySet()) {
            if (!e.getKey().startsWith("_") && name.startsWith(e.getKey()) && e.getKey().length() > best) {
                best = e.getKey().length();
                colour = e.getValue().getAsString();
            }
        }
        if (colour == null || !name.endsWith(".png")) {
            return text(404, "No media " + name);
        }
        return new Resp(200, "image/png", png(160, 100, Integer.parseInt(colour.substring(1), 16)));
    }


    static Resp json(Object o) {
        return new Resp(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    static Resp text(int status, String text) {
        return new Resp(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static Resp html(int status, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
        return new Resp(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON object from key, value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            String key = (String) kv[k];
            Object v = kv[k + 1];
            if (v instanceof JsonElement) {
                o.add(key, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(key, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(key, (Boolean) v);
            } else if (v != null) {
                o.addProperty(key, v.toString());
            }
        }
        return o;
    }

    /** Adds the members of b to a; returns a. */
    static JsonObject merge(JsonObject a, JsonObject b) {
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            a.add(e.getKey(), e.getValue());
        }
        return a;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int i(JsonObject o, String key, int def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    static boolean b(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /** Parses a JSON body; null if it is not a JSON object. */
    static JsonObject body(Req r) {
        try {
            JsonElement e = JsonParser.parseString(r.body);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Now, from the wall clock (java.util.Date, not a call that a test host may fake). */
    static Date now() {
        return new Date();
    }

    /** 07:00 on the day that is days from today. */
    static Date day(int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(now());
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, 7);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** The app's date format, in the default time zone as the app reads it. */
    static String iso(Date d) {
        return new SimpleDateFormat(ISO, Locale.ROOT).format(d);
    }

    static String hmac(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first object of the array whose key has the value (compared ignoring case), or null. */
    static JsonObject first(JsonArray array, String key, Object value) {
        for (JsonElement e : array) {
            if (value != null && String.valueOf(value).equalsIgnoreCase(s(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject memberByEmail(String email) {
        return first(members, "email", email);
    }

    JsonObject memberById(int id) {
        return first(members, "memberId", id);
    }

    /** The sale with this id, live: a test may change its days before the app asks again. */
    public JsonObject sale(int id) {
        return first(sales, "id", id);
    }

    /** The live catalogue (catalogue.json): a test may change it before the app asks again. */
    public synchronized JsonObject catalogue() {
        return catalogue;
    }

    JsonObject regInfo(int siteId) {
        return first(site.getAsJsonArray("registrationInfos"), "siteId", siteId);
    }

    /** Parses "a=1&b=2", decoding values that are URL-encoded; raw values are kept as sent. */
    static Map<String, String> form(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (v.contains("%") || v.contains("+")) {
                try {
                    v = URLDecoder.decode(v, "UTF-8");
                } catch (Exception e) {
                    // keep the raw value
                }
            }
            map.put(k, v);
        }
        return map;
    }

    private static JsonObject read(File f) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A w x h PNG of one RGB colour. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    raw.write(rgb >> 16);
                    raw.write(rgb >> 8);
                    raw.write(rgb);
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            DeflaterOutputStream d = new DeflaterOutputStream(z);
            d.write(raw.toByteArray());
            d.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        DataOutputStream o = new DataOutputStream(out);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }
}
