/*
 * Stand-in for the app's web services: the catalogue hosts (/ws/..., Basic authentication), the
 * booking POST that records an order, and the sale and product web pages.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import standin.StandInServer.Req;
import standin.StandInServer.Resp;

import static standin.StandInServer.b;
import static standin.StandInServer.day;
import static standin.StandInServer.esc;
import static standin.StandInServer.html;
import static standin.StandInServer.i;
import static standin.StandInServer.iso;
import static standin.StandInServer.json;
import static standin.StandInServer.obj;
import static standin.StandInServer.s;
import static standin.StandInServer.text;

/** Catalogue calls, booking and pages of the stand-in server. */
final class Catalogue {

    private final StandInServer srv;

    Catalogue(StandInServer srv) {
        this.srv = srv;
    }

    Resp handle(Req r, String[] seg) {
        String credentials = s(srv.site, "catalogueCredentials");
        String expected = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
        String auth = r.header("Authorization");
        if (auth == null || !auth.trim().equals(expected)) {
            return new Resp(401, null, new byte[0]);
        }
        String call = r.method.equals("GET") ? seg[0] + "/" + (seg.length - 1) : "";
        if (call.equals("getUniversesByOperation/1")) {
            JsonObject root = srv.catalogue.getAsJsonObject("universes").getAsJsonObject(seg[1]);
            return root == null ? text(404, "No catalogue " + seg[1]) : json(universe(root, 0));
        }
        if (call.equals("getProductsByUniverse/1")) {
            return products(seg[1]);
        }
        if (call.equals("getProductById/1") || call.equals("getOffersByProductId/0")) {
            String id = seg.length > 1 ? seg[1] : r.query.get("pid");
            JsonObject p = product(Long.parseLong(id), r.query.get("sale"));
            return p == null ? text(404, "No product " + id) : json(seg.length > 1 ? detail(p) : offers(p));
        }
        return text(404, "Unknown catalogue call " + r.path);
    }

    private JsonObject universe(JsonObject n, long parentId) {
        long id = n.get("id").getAsLong();
        JsonArray children = new JsonArray();
        if (n.has("children")) {
            for (JsonElement c : n.getAsJsonArray("children")) {
                children.add(universe(c.getAsJsonObject(), id));
            }
        }
        return obj("id", id, "parentId", parentId, "code", s(n, "code"), "label_fr", s(n, "label"), "label_es", s(n, "label"),
                "background", s(n, "background") == null ? "" : s(n, "background"), "selected", false,
                "universeAllProduct", false, "children", children);
    }

    /** Products of a universe: those filed under it or its sub-universes; all for a root or an all=true node. */
    private Resp products(String code) {
        for (Map.Entry<String, JsonElement> tree : srv.catalogue.getAsJsonObject("universes").entrySet()) {
            JsonObject root = tree.getValue().getAsJsonObject();
            JsonObject node = find(root, code);
            if (node == null) {
                continue;
            }
            Set<String> codes = new HashSet<>();
            collect(node, codes);
            boolean all = node == root || b(node, "all");
            JsonArray list = new JsonArray();
            for (JsonElement e : srv.catalogue.getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject();
                boolean filed = all;
                for (JsonElement u : p.getAsJsonArray("universes")) {
                    filed |= codes.contains(u.getAsString());
                }
                if (filed && tree.getKey().equals(s(p, "sale"))) {
                    list.add(summary(p));
                }
            }
            return json(obj("products", list));
        }
        return text(404, "No universe " + code);
    }

    private static JsonObject find(JsonObject n, String code) {
        JsonObject found = code.equals(s(n, "code")) ? n : null;
        if (n.has("children")) {
            for (JsonElement c : n.getAsJsonArray("children")) {
                found = found != null ? found : find(c.getAsJsonObject(), code);
            }
        }
        return found;
    }

    private static void collect(JsonObject n, Set<String> codes) {
        codes.add(s(n, "code"));
        if (n.has("children")) {
            for (JsonElement c : n.getAsJsonArray("children")) {
                collect(c.getAsJsonObject(), codes);
            }
        }
    }

    private JsonObject product(long id, String sale) {
        for (JsonElement e : srv.catalogue.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("id").getAsLong() == id && (sale == null || sale.equals(s(p, "sale")))) {
                return p;
            }
        }
        return null;
    }

    /** The Product of lists: its price is the lowest minPrice of its formulas. */
    private JsonObject summary(JsonObject p) {
        JsonObject best = cheapest(p);
        return obj("id", p.get("id").getAsLong(), "title", s(p, "title"), "subTitle", s(p, "subTitle"),
                "imagePath", s(p, "image"), "price", Float.parseFloat(s(best, "price")),
                "fullPrice", s(best, "fullPrice") == null ? 0f : Float.parseFloat(s(best, "fullPrice")));
    }

    private JsonObject cheapest(JsonObject p) {
        JsonObject best = null;
        for (JsonElement f : p.getAsJsonArray("formulas")) {
            JsonObject price = minPrice(p, f.getAsJsonObject());
            if (best == null || Float.parseFloat(s(price, "price")) < Float.parseFloat(s(best, "price"))) {
                best = price;
            }
        }
        return best;
    }

    /** {priceType, price, fullPrice} of the cheapest open departure of a formula (of any, if it is sold out), as strings. */
    private JsonObject minPrice(JsonObject p, JsonObject f) {
        JsonObject best = null;
        for (int pass = 0; pass < 2 && best == null; pass++) {
            for (JsonElement c : f.getAsJsonArray("cities")) {
                for (JsonObject a : availabilities(p, f, c.getAsJsonObject())) {
                    if ((pass == 1 || !b(a, "disabled")) && (best == null || a.get("ttcPrice").getAsFloat() < best.get("ttcPrice").getAsFloat())) {
                        best = a;
                    }
                }
            }
        }
        float brochure = best == null ? 0f : best.get("brochurePrice").getAsFloat();
        return obj("priceType", s(f, "priceType"), "price", String.valueOf(best == null ? 0f : best.get("ttcPrice").getAsFloat()),
                "fullPrice", brochure > 0 ? String.valueOf(brochure) : null);
    }

    /** The availabilities of a formula from a city, one per departure, in departure order. */
    private List<JsonObject> availabilities(JsonObject p, JsonObject f, JsonObject city) {
        List<JsonObject> list = new ArrayList<>();
        int extra = i(city, "extra", 0);
        JsonArray departures = f.getAsJsonArray("departures");
        for (int k = 0; k < departures.size(); k++) {
            JsonObject d = departures.get(k).getAsJsonObject();
            Date date = day(d.get("day").getAsInt());
            int nights = d.get("nights").getAsInt();
            int brochure = i(d, "brochurePrice", 0);
            list.add(obj("key", p.get("id").getAsLong() + "-" + s(f, "code") + "-" + s(city, "code") + "-" + k,
                    "label", fr("EEE d MMMM yyyy", date) + " - " + nights + " nuits",
                    "ttcPrice", (float) (d.get("price").getAsInt() + extra),
                    "brochurePrice", (float) (brochure > 0 ? brochure + extra : 0),
                    "durationDays", nights + 1, "durationNights", nights, "dateMonthYear", fr("MMMM yyyy", date),
                    "dateInWeekDayLong", fr("EEEE", date), "dateInWeekDay", fr("EEE", date), "dateInDay", fr("d", date),
                    "disabled", b(d, "disabled")));
        }
        return list;
    }

    private static String fr(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.FRANCE).format(date);
    }

    /** GetProductById: the product sheet. */
    private JsonObject detail(JsonObject p) {
        JsonObject summary = summary(p);
        long id = p.get("id").getAsLong();
        JsonObject map = p.getAsJsonObject("map");
        return obj("id", id, "price", summary.get("price"), "fullPrice", summary.get("fullPrice"),
                "priceType", s(cheapest(p), "priceType"), "contactContent", s(p, "contact"), "title", s(p, "title"),
                "url", srv.url() + "/product/" + id, "video", b(p, "video") ? srv.url() + "/video/" + id : null,
                "product", summary, "map", map == null ? null : obj("description", s(map, "description"),
                        "latitude", map.get("latitude").getAsDouble(),
                        "longitude", String.valueOf(map.get("longitude").getAsDouble()), "hasImage", false),
                "mainCharacteristics", p.get("characteristics").deepCopy(), "slideShow", p.get("slideShow").deepCopy());
    }

    /** GetOffersByProductId: formulas (booking params, min price, pax) and their availabilities by city. */
    private JsonObject offers(JsonObject p) {
        JsonArray formulas = new JsonArray();
        JsonObject availabilities = new JsonObject();
        for (JsonElement e : p.getAsJsonArray("formulas")) {
            JsonObject f = e.getAsJsonObject();
            JsonObject pax = f.getAsJsonObject("pax");
            JsonArray adults = new JsonArray();
            for (int k = 1; k <= i(pax, "adults", 1); k++) {
                adults.add(k);
            }
            JsonArray children = new JsonArray();
            for (int k = 0; k <= i(pax, "children", 0); k++) {
                children.add(k);
            }
            formulas.add(obj("code", s(f, "code"), "label", s(f, "label"), "characteristics", f.get("characteristics").deepCopy(),
                    "bookingParams", obj("sale", s(p, "sale"), "productId", String.valueOf(p.get("id").getAsLong()), "formula", s(f, "code")),
                    "minPrice", minPrice(p, f), "pax", obj("minPax", i(pax, "minPax", 1), "maxPax", i(pax, "maxPax", 1),
                            "nbAdults", adults, "nbChildren", children)));
            JsonArray cities = new JsonArray();
            JsonObject byCity = obj("cities", cities);
            for (JsonElement c : f.getAsJsonArray("cities")) {
                cities.add(obj("code", s(c.getAsJsonObject(), "code"), "label", s(c.getAsJsonObject(), "label")));
                JsonArray list = new JsonArray();
                for (JsonObject a : availabilities(p, f, c.getAsJsonObject())) {
                    list.add(a);
                }
                byCity.add(s(c.getAsJsonObject(), "code"), list);
            }
            availabilities.add(s(f, "code"), byCity);
        }
        return obj("bookingUrl", srv.url() + "/booking", "childMinAge", i(p, "childMinAge", 0),
                "childMaxAge", i(p, "childMaxAge", 0), "formulas", formulas, "availabilities", availabilities);
    }

    /** The booking POST (form of ProductConfigureFragment.formatPostData): records an order. */
    Resp book(Req r) {
        Map<String, String> form = StandInServer.form(r.body);
        JsonObject m = null;
        JsonObject p = null;
        JsonObject f = null;
        JsonObject dep = null;
        JsonObject avail = null;
        try {
            m = srv.memberById(Integer.parseInt(form.get("memberId")));
            p = product(Long.parseLong(form.get("productId")), form.get("sale"));
            for (JsonElement e : p.getAsJsonArray("formulas")) {
                f = s(e.getAsJsonObject(), "code").equals(form.get("formula")) ? e.getAsJsonObject() : f;
            }
            for (JsonElement c : f.getAsJsonArray("cities")) {
                List<JsonObject> list = availabilities(p, f, c.getAsJsonObject());
                for (int k = 0; k < list.size(); k++) {
                    if (s(c.getAsJsonObject(), "code").equals(form.get("depCityCode")) && s(list.get(k), "key").equals(form.get("disponibility"))) {
                        avail = list.get(k);
                        dep = f.getAsJsonArray("departures").get(k).getAsJsonObject();
                    }
                }
            }
        } catch (RuntimeException e) {
            avail = null;
        }
        int adults = parse(form.get("nbAdults"));
        int children = parse(form.get("nbChildren"));
        JsonObject pax = f == null ? null : f.getAsJsonObject("pax");
        String why = m == null ? "Membre inconnu." : avail == null ? "Départ inconnu."
                : b(avail, "disabled") || adults < 1 || adults > i(pax, "adults", 1) || children < 0
                || children > i(pax, "children", 0) || adults + children > i(pax, "maxPax", 1)
                || adults + children < i(pax, "minPax", 1)
                ? "Ce départ n'est pas disponible pour " + adults + " adulte(s) et " + children + " enfant(s)." : null;
        if (why != null) {
            return html(400, "Réservation impossible", "<p>" + esc(why) + "</p>");
        }
        float amount = avail.get("ttcPrice").getAsFloat() * (s(f, "priceType").contains("Pers") ? adults + children : 1);
        String operationCode = s(p, "sale");
        for (JsonElement e : srv.sales) {
            if (s(p, "sale").equals(s(e.getAsJsonObject(), "externalReference"))) {
                operationCode = s(e.getAsJsonObject(), "operationCode");
            }
        }
        String number = "LV" + (200001 + srv.bookings.size());
        srv.bookings.add(form);
        srv.orders.add(obj("memberId", m.get("memberId").getAsInt(), "bookingNumber", number, "operationCode", operationCode,
                "fullName", s(p, "title"), "orderDate", iso(StandInServer.now()), "checkingDate", iso(day(dep.get("day").getAsInt())),
                "orderAmount", amount, "orderStatusId", 1, "orderStatusName", "Confirmée", "orderOriginId", 2));
        return html(200, "Réservation confirmée", "<p>Réservation n° " + number + " : " + esc(s(p, "title")) + ", "
                + esc(s(avail, "label")) + ", " + adults + " adulte(s), " + children + " enfant(s).</p><p>Montant : "
                + String.format(Locale.FRANCE, "%.2f", amount) + " €</p>");
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** The web catalogue page of a sale (its externalDestinationURL). */
    Resp salePage(String id) {
        JsonObject sale = id.matches("\\d+") ? srv.sale(Integer.parseInt(id)) : null;
        if (sale == null) {
            return html(404, "Vente inconnue", "");
        }
        String period = "Du " + fr("d MMMM", day(sale.get("beginDay").getAsInt())) + " au "
                + fr("d MMMM yyyy", day(sale.get("endDay").getAsInt()));
        return html(200, s(sale, "fullName"), "<p>" + esc(period) + "</p><p>" + esc(s(sale, "description")) + "</p>");
    }

    /** A product's details page (GetProductById url), or its video page. */
    Resp productPage(String id, boolean video) {
        JsonObject p = id.matches("\\d+") ? product(Long.parseLong(id), null) : null;
        if (p == null || (video && !b(p, "video"))) {
            return html(404, "Produit inconnu", "");
        }
        if (video) {
            return html(200, "Vidéo : " + s(p, "title"), "<p>" + esc(s(p, "subTitle")) + "</p>");
        }
        StringBuilder b = new StringBuilder("<h2>" + esc(s(p, "subTitle")) + "</h2><p>" + esc(s(p, "description")) + "</p><ul>");
        for (JsonElement c : p.getAsJsonArray("characteristics")) {
            b.append("<li>").append(esc(c.getAsString())).append("</li>");
        }
        return html(200, s(p, "title"), b.append("</ul>").toString());
    }
}
