/*
 * Stand-in for the app's web services: the front services (Parameters, GetShareLinks) and the
 * data host's member and sale calls (/2.0/vpv/...), with the VPMWS signature check, plus the
 * address-book and sponsorship pages.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer.Req;
import standin.StandInServer.Resp;

import static standin.StandInServer.b;
import static standin.StandInServer.body;
import static standin.StandInServer.day;
import static standin.StandInServer.esc;
import static standin.StandInServer.html;
import static standin.StandInServer.i;
import static standin.StandInServer.iso;
import static standin.StandInServer.json;
import static standin.StandInServer.obj;
import static standin.StandInServer.s;
import static standin.StandInServer.text;

/** Front services and data-host calls of the stand-in server. */
final class FrontServices {

    static final String UNAUTHORIZED = "mob_voyage.global.errors_alert.unauthorized";
    private static final Pattern AGENT = Pattern.compile("voyage-android-(smartphone|tablet) (\\S+)");

    private final StandInServer srv;

    FrontServices(StandInServer srv) {
        this.srv = srv;
    }

    Resp handle(Req r, String[] seg) {
        String name = seg[0];
        if (r.method.equals("POST") && seg.length == 1) {
            switch (name) {
                case "Validate": return validate(body(r));
                case "RemindPassword": return remindPassword(body(r));
                case "SendActivationMail": return sendActivationMail(body(r));
                case "ChangeActivationMail": return changeActivationMail(body(r));
                case "Subscribe": return subscribe(body(r));
                case "UpdateInfo": return updateInfo(signer(r), body(r));
                default: return text(404, "Unknown service " + r.path);
            }
        }
        if (name.equals("Parameters") && seg.length == 4) {
            return parameters(r, seg);
        }
        int args = name.equals("Orders") ? 4 : name.equals("Operations") ? 3 : name.equals("enteroperation") ? 2
                : name.equals("GetShareLinks") || name.equals("GetProfile") ? 1 : -1;
        if (!r.method.equals("GET") || seg.length != args) {
            return text(404, "Unknown service " + r.method + " " + r.path);
        }
        JsonObject m = signer(r);
        if (m == null) {
            return result(2, UNAUTHORIZED);
        }
        switch (name) {
            case "GetShareLinks": return shareLinks(m);
            case "GetProfile": return success(memberJson(m, false));
            case "Orders": return orders(m, Integer.parseInt(seg[2]), Integer.parseInt(seg[3]));
            case "Operations": return operations();
            default: return enterOperation(Integer.parseInt(seg[1]));
        }
    }

    /** Parameters/{deviceId}/{culture}/{lastModification}: result from the User-Agent version. */
    private Resp parameters(Req r, String[] seg) {
        Integer.parseInt(seg[1]); // deviceId: a number, or 400
        String agent = r.header("User-Agent");
        Matcher m = AGENT.matcher(agent == null ? "" : agent.trim());
        if (!m.matches() || b(srv.site, "closed")) {
            return result(2, null);
        }
        String version = m.group(2);
        int code = compare(version, s(srv.site, "minimumVersion")) < 0 ? 4
                : compare(version, s(srv.site, "latestVersion")) < 0 ? 3 : 1;
        JsonArray infos = new JsonArray();
        for (JsonElement e : srv.site.getAsJsonArray("registrationInfos")) {
            JsonObject info = e.getAsJsonObject().deepCopy();
            Calendar c = Calendar.getInstance();
            c.setTime(StandInServer.now());
            c.add(Calendar.YEAR, -info.remove("minimumAge").getAsInt());
            info.addProperty("birthDayMinValue", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(c.getTime()) + "T00:00:00");
            info.remove("emailMaxLength");
            infos.add(info);
        }
        JsonObject texts = srv.site.getAsJsonObject("texts");
        JsonElement culture = texts.has(seg[2]) ? texts.get(seg[2]) : texts.get(s(srv.site, "defaultCulture"));
        JsonObject webView = new JsonObject();
        for (Map.Entry<String, JsonElement> e : srv.site.getAsJsonObject("webView").entrySet()) {
            webView.addProperty(e.getKey(), srv.url() + e.getValue().getAsString());
        }
        return json(obj("result", code, "datas", obj("theme", "default",
                "hosts", obj("dataHost", srv.url(), "mediaHost", srv.url() + "/media"),
                "registrationInfos", infos, "filters", srv.site.get("filters").deepCopy(),
                "ressources", culture.deepCopy(), "webView", webView)));
    }

    /** Compares dotted version numbers ("1.0.2" < "1.1"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int u = k < x.length ? num(x[k]) : 0;
            int v = k < y.length ? num(y[k]) : 0;
            if (u != v) {
                return u < v ? -1 : 1;
            }
        }
        return 0;
    }

    private static int num(String s) {
        String digits = s.replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private Resp shareLinks(JsonObject m) {
        String link = srv.url() + "/sponsor/" + m.get("memberId").getAsInt();
        try {
            return success(obj("facebook", link + "?via=facebook", "twitter", link + "?via=twitter",
                    "custom", URLEncoder.encode(link, "UTF-8"), "sponsorshipEmailContent",
                    s(srv.site, "sponsorEmail").replace("{firstName}", s(m, "firstName")).replace("{link}", link)));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page behind a member's sponsorship link. */
    Resp sponsorPage(String memberId) {
        JsonObject m = memberId.matches("\\d+") ? srv.memberById(Integer.parseInt(memberId)) : null;
        return m == null ? html(404, "Invitation inconnue", "")
                : html(200, "Invitation de " + s(m, "firstName"), "<p>Rejoignez Le Voyage.</p>");
    }

    /** /addressbook/{memberId}/{siteId}/{time}?s=..., signed as HeaderUtils.createSignedUrl. */
    Resp addressBook(Req r, String[] seg) {
        JsonObject m = seg[1].matches("\\d+") ? srv.memberById(Integer.parseInt(seg[1])) : null;
        String sig = r.query.get("s");
        if (m == null || s(m, "token") == null || sig == null
                || !same(StandInServer.hmac(s(m, "token"), "GET\n" + r.path), sig)) {
            return html(403, "Accès refusé", "<p>Lien non valide.</p>");
        }
        StringBuilder b = new StringBuilder("<p>" + esc(s(m, "firstName") + " " + s(m, "lastName")) + "</p><ul>");
        JsonArray list = m.has("addresses") ? m.getAsJsonArray("addresses") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject a = e.getAsJsonObject();
            b.append("<li><b>").append(esc(s(a, "label"))).append("</b> ").append(esc(s(a, "street") + ", "
                    + s(a, "postCode") + " " + s(a, "city"))).append("</li>");
        }
        return html(200, "Mes adresses", b.append("</ul>").append(list.size() == 0 ? "<p>Aucune adresse.</p>" : "").toString());
    }

    /** Validate {email, password|token}: 1 ok, 2 unknown, 3 wrong credentials, 4-7 from the state. */
    private Resp validate(JsonObject in) {
        JsonObject m = in == null ? null : srv.memberByEmail(s(in, "email"));
        if (m == null) {
            return result(2, null);
        }
        String password = s(in, "password");
        String token = s(in, "token");
        if (password != null ? !password.equals(s(m, "password")) : token == null || token.isEmpty() || !token.equals(s(m, "token"))) {
            return result(3, null);
        }
        String state = s(m, "state");
        int code = "locked".equals(state) ? 4 : "notActivated".equals(state) ? 5 : "deactivated".equals(state) ? 6
                : "blacklisted".equals(state) ? 7 : 1;
        if (code == 1 && s(m, "token") == null) {
            m.addProperty("token", newToken());
        }
        return json(obj("result", code, "member", code == 1 ? memberJson(m, true) : code == 5 ? obj("email", s(m, "email")) : null,
                "timeStamp", code == 1 ? iso(StandInServer.now()) : null));
    }

    private static JsonObject memberJson(JsonObject m, boolean full) {
        String birth = s(m, "birthDate");
        JsonObject o = obj("email", s(m, "email"), "firstName", s(m, "firstName"), "lastName", s(m, "lastName"),
                "birthDate", (birth == null || birth.isEmpty() ? "1900-01-01" : birth) + "T00:00:00",
                "memberSince", s(m, "memberSince") + "T00:00:00");
        return full ? StandInServer.merge(o, obj("t", s(m, "token"), "culture", s(m, "culture"), "isCustomer", b(m, "isCustomer"),
                "memberId", m.get("memberId").getAsInt(), "siteId", i(m, "siteId", 1))) : o;
    }

    private Resp remindPassword(JsonObject in) {
        JsonObject m = in == null ? null : srv.memberByEmail(s(in, "email"));
        if (m == null) {
            return result(2, "mob_voyage.prelogin.remindpassword.error_unknown_email");
        }
        srv.mails.add("password:" + s(m, "email"));
        return result(1, null);
    }

    /** Sends the (re)activation mail of a member that is not activated or deactivated. */
    private Resp sendActivationMail(JsonObject in) {
        JsonObject m = in == null ? null : srv.memberByEmail(s(in, "email"));
        String state = m == null ? null : s(m, "state");
        if (!"notActivated".equals(state) && !"deactivated".equals(state)) {
            return result(2, "mob_voyage.prelogin.activation.error_unknown_email");
        }
        srv.mails.add("activation:" + s(m, "email"));
        return result(1, null);
    }

    /** Moves a not-activated account to a new email and sends the activation mail there. */
    private Resp changeActivationMail(JsonObject in) {
        JsonObject m = in == null ? null : srv.memberByEmail(s(in, "oldEmail"));
        String email = in == null ? null : s(in, "newEmail");
        JsonObject other = srv.memberByEmail(email);
        String error = m == null || !"notActivated".equals(s(m, "state")) ? "unknown_email"
                : email == null || !email.matches(s(srv.regInfo(1), "emailRegex")) ? "email_format"
                : other != null && other != m ? "email_taken" : null;
        if (error != null) {
            return result(2, "mob_voyage.prelogin.activation.error_" + error);
        }
        m.addProperty("email", email);
        srv.mails.add("change:" + email);
        return result(1, null);
    }

    /**
     * Subscribe: the checks of the registration rules, reported per field in datas.msgKeys with
     * the codes SubscriptionFragment maps (400-402 email, 430-433 birth date, else 2). A new
     * member is stored active, since the confirmation screen signs it in at once.
     */
    private Resp subscribe(JsonObject in) {
        JsonObject rules = in == null ? null : srv.regInfo(i(in, "siteId", 0));
        if (rules == null) {
            return json(obj("result", 2, "datas", obj("msgKeys", obj("email", "subscribe.error_email_wrong_format"))));
        }
        String first = trim(s(in, "firstName"));
        String last = trim(s(in, "lastName"));
        String email = trim(s(in, "email"));
        String password = s(in, "password") == null ? "" : s(in, "password");
        String birth = b(rules, "showBirthDate") ? trim(s(in, "birthdayDate")) : "";
        int civility = i(in, "civility", 0);
        int birthCode = b(rules, "showBirthDate") ? checkBirth(birth, i(rules, "minimumAge", 0)) : 0;
        int emailCode = email.isEmpty() || email.length() > i(rules, "emailMaxLength", 100) ? 402
                : !email.matches(s(rules, "emailRegex")) ? 401 : srv.memberByEmail(email) != null ? 400 : 0;
        JsonObject keys = obj(
                "civility", civility != 1 && civility != 2 ? "subscribe.error_gender_empty" : null,
                "firstName", first.isEmpty() ? "subscribe.error_firstname_empty"
                        : first.length() > i(rules, "firstNameMaxLength", 50) ? "subscribe.error_firstname_length" : null,
                "lastName", last.isEmpty() ? "subscribe.error_lastname_empty"
                        : last.length() > i(rules, "lastNameMaxLength", 50) ? "subscribe.error_lastname_length" : null,
                "birthdayDate", birthCode == 0 ? null : birthCode == 431 ? "subscribe.error_dateofbirth_minimum"
                        : birthCode == 433 ? "subscribe.error_dateofbirth_future" : "subscribe.error_dateofbirth_empty",
                "email", emailCode == 0 ? null : emailCode == 402 ? "subscribe.error_email_empty"
                        : emailCode == 401 ? "subscribe.error_email_wrong_format" : "subscribe.error_email_already_exist",
                "password", password.isEmpty() ? "subscribe.error_password_empty"
                        : !passwordOk(password, rules, first, last) ? "subscribe.error_password_wrong_format" : null);
        if (keys.size() > 0) {
            return json(obj("result", emailCode != 0 ? emailCode : birthCode != 0 ? birthCode : 2, "datas", obj("msgKeys", keys)));
        }
        int id = 1000;
        for (JsonElement e : srv.members) {
            id = Math.max(id, e.getAsJsonObject().get("memberId").getAsInt());
        }
        srv.members.add(obj("memberId", id + 1, "email", email, "password", password, "token", newToken(),
                "state", "active", "civility", civility, "firstName", first, "lastName", last, "birthDate", birth,
                "memberSince", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(StandInServer.now()),
                "culture", s(srv.site, "defaultCulture"), "siteId", i(in, "siteId", 1), "isCustomer", false,
                "crmOptIn", b(in, "crmOptIn")));
        return result(1, null);
    }

    /** 0 if the yyyy-MM-dd birth date is valid and old enough, else its Subscribe code. */
    private static int checkBirth(String birth, int minimumAge) {
        if (birth.isEmpty()) {
            return 432;
        }
        Date date;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
            f.setLenient(false);
            date = f.parse(birth);
        } catch (ParseException e) {
            return 430;
        }
        Calendar limit = Calendar.getInstance();
        limit.setTime(StandInServer.now());
        if (date.after(limit.getTime())) {
            return 433;
        }
        limit.add(Calendar.YEAR, -minimumAge);
        return date.after(limit.getTime()) ? 431 : 0;
    }

    private static boolean passwordOk(String password, JsonObject rules, String first, String last) {
        String upper = password.toUpperCase(Locale.ROOT);
        return password.matches(s(rules, "passwordRegex"))
                && (first.isEmpty() || !upper.contains(first.toUpperCase(Locale.ROOT)))
                && (last.isEmpty() || !upper.contains(last.toUpperCase(Locale.ROOT)));
    }

    /** UpdateInfo {email, oldPassword, newPassword} (signed): changes them, returns a new token. */
    private Resp updateInfo(JsonObject m, JsonObject in) {
        if (m == null || in == null) {
            return result(2, UNAUTHORIZED);
        }
        JsonObject rules = srv.regInfo(i(m, "siteId", 1));
        String email = trim(s(in, "email"));
        String password = s(in, "newPassword") == null ? "" : s(in, "newPassword");
        JsonObject other = srv.memberByEmail(email);
        String error = !password.isEmpty() && !s(m, "password").equals(s(in, "oldPassword")) ? "wrong_password"
                : !password.isEmpty() && !passwordOk(password, rules, s(m, "firstName"), s(m, "lastName")) ? "password_format"
                : !email.isEmpty() && !email.matches(s(rules, "emailRegex")) ? "email_format"
                : other != null && other != m ? "email_taken" : null;
        if (error != null) {
            return result(2, "mob_voyage.member.account.error_" + error);
        }
        if (!email.isEmpty()) {
            m.addProperty("email", email);
        }
        if (!password.isEmpty()) {
            m.addProperty("password", password);
        }
        m.addProperty("token", newToken());
        return json(obj("result", 1, "datas", s(m, "token")));
    }

    /** Orders/{deviceId}/{page}/{size}: the member's orders, newest first, one page of them. */
    private Resp orders(JsonObject m, int page, int size) {
        List<JsonObject> list = srv.orders(m.get("memberId").getAsInt());
        list.sort(Comparator.comparing((JsonObject o) -> s(o, "orderDate")).reversed());
        JsonArray datas = new JsonArray();
        for (int k = Math.max(0, (page - 1) * size); k < Math.min(list.size(), page * size); k++) {
            datas.add(StandInServer.merge(list.get(k), obj("firstname", s(m, "firstName"), "lastName", s(m, "lastName"))));
        }
        return success(datas);
    }

    /** Operations: the current sales (closing soonest first), then the upcoming ones (opening soonest first). */
    private Resp operations() {
        Date now = StandInServer.now();
        List<JsonObject> current = new ArrayList<>();
        List<JsonObject> upcoming = new ArrayList<>();
        for (JsonElement e : srv.sales) {
            JsonObject sale = e.getAsJsonObject();
            if (now.before(day(sale.get("endDay").getAsInt()))) {
                (now.before(day(sale.get("beginDay").getAsInt())) ? upcoming : current).add(sale);
            }
        }
        current.sort(Comparator.comparingInt((JsonObject o) -> o.get("endDay").getAsInt()));
        upcoming.sort(Comparator.comparingInt((JsonObject o) -> o.get("beginDay").getAsInt()));
        JsonArray currentOrder = new JsonArray();
        JsonArray upcomingOrder = new JsonArray();
        JsonArray operations = new JsonArray();
        for (JsonObject sale : current) {
            currentOrder.add(sale.get("id").getAsInt());
            operations.add(operation(sale, true));
        }
        for (JsonObject sale : upcoming) {
            upcomingOrder.add(sale.get("id").getAsInt());
            operations.add(operation(sale, false));
        }
        return success(obj("currentOrder", currentOrder, "upcomingOrder", upcomingOrder, "operations", operations));
    }

    private JsonObject operation(JsonObject sale, boolean current) {
        int id = sale.get("id").getAsInt();
        int template = i(sale, "template", 6);
        String media = "sale" + id + "_";
        return obj("id", id, "operationCode", s(sale, "operationCode"), "fullName", s(sale, "fullName"),
                "externalDestinationURL", template == 1 ? "" : srv.url() + "/sale/" + id,
                "beginDate", iso(day(sale.get("beginDay").getAsInt())), "endDate", iso(day(sale.get("endDay").getAsInt())),
                "mediaUrls", obj("bannerImage", media + "banner.png", "bannerImageSoon", media + "soon.png",
                        "headerImage", media + "header.png", "homeImageSoon", media + "home_soon.png", "logoImage", media + "logo.png"),
                "filters", sale.has("filters") ? sale.get("filters").deepCopy() : new JsonArray(),
                "externalReference", s(sale, "externalReference") == null ? "" : s(sale, "externalReference"),
                "isCurrent", current, "operationType", 0, "template", template);
    }

    /** enteroperation/{id}: 1 with the sale's details while it is open, else 2. */
    private Resp enterOperation(int id) {
        JsonObject sale = srv.sale(id);
        Date now = StandInServer.now();
        if (sale == null) {
            return json(obj("result", 2, "datas", new JsonObject()));
        }
        Date begin = day(sale.get("beginDay").getAsInt());
        boolean open = !now.before(begin) && now.before(day(sale.get("endDay").getAsInt()));
        return json(obj("result", open ? 1 : 2, "datas", obj("isNightSale", false, "openingTime", iso(begin),
                "isDEEE", false, "showMemberDeliveryDate", false, "specialEventType", 0,
                "isFilter", sale.has("filters") && sale.getAsJsonArray("filters").size() > 0, "msgKeys", new JsonObject())));
    }

    /**
     * The active member whose token signs the request ("Authorization: VPMWS id:sig", sig =
     * Base64 HMAC-SHA256 of "METHOD\nX-VP-Date\npath"), or null if the signature does not hold.
     */
    JsonObject signer(Req r) {
        String auth = r.header("Authorization");
        String date = r.header("X-VP-Date");
        if (auth == null || date == null || !auth.startsWith("VPMWS ") || auth.indexOf(':') < 0) {
            return null;
        }
        String id = auth.substring(6, auth.indexOf(':'));
        JsonObject m = id.matches("\\d+") ? srv.memberById(Integer.parseInt(id)) : null;
        if (m == null || s(m, "token") == null || !"active".equals(s(m, "state"))) {
            return null;
        }
        String expected = StandInServer.hmac(s(m, "token"), r.method + "\n" + date + "\n" + r.path);
        return same(expected, auth.substring(auth.indexOf(':') + 1)) ? m : null;
    }

    private static boolean same(String a, String b) {
        return MessageDigest.isEqual(a.getBytes(StandardCharsets.UTF_8), b.getBytes(StandardCharsets.UTF_8));
    }

    private static Resp result(int code, String msgKey) {
        return json(obj("result", code, "msgKey", msgKey));
    }

    private static Resp success(JsonElement datas) {
        return json(obj("result", 1, "datas", datas));
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
