// A stand-in for the app's API server, for tests and manual runs.
// It serves the endpoints that the README's section "The API stand-in" describes, under /api on
// 127.0.0.1, seeded from stubs/seed.json (images from stubs/images/), keeping every change in
// memory until reset().
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class ApiServer {

    private static final Path SEED = Paths.get("stubs", "seed.json");
    private static final Path IMAGES = Paths.get("stubs", "images");
    private static final int PAGE_SIZE = 20;
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer server;
    private final Object lock = new Object();
    private JsonObject db;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();

    /** A refusal: HTTP status plus message. */
    private static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    /** One request, parsed. */
    private static final class Req {
        String method, path;
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        JsonObject user;
    }

    /** An answer: JSON envelope (with extra top-level fields) or raw bytes. */
    private static final class Res {
        int code = 200;
        JsonElement data = JsonNull.INSTANCE;
        JsonObject extra = new JsonObject();
        byte[] raw;
        String type;
    }

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-stub");
            t.setDaemon(true);
            return t;
        }));
        reset();
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer(port);
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    public void reset() {
        synchronized (lock) {
            try {
                db = JsonParser.parseString(Files.readString(SEED, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + SEED.toAbsolutePath(), e);
            }
            tokens.clear();
            lastIds.clear();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer s = start(port);
        System.out.println("API stand-in running; use -Ddocu.api=" + s.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = parse(ex);
            synchronized (lock) {
                res = route(req, ex.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (Fail f) {
            res = new Res();
            res.code = f.code;
            JsonObject o = new JsonObject();
            o.addProperty("success", false);
            o.addProperty("status", "error");
            o.addProperty("message", f.getMessage());
            res.raw = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            res = new Res();
            res.code = 500;
            JsonObject o = new JsonObject();
            o.addProperty("success", false);
            o.addProperty("status", "error");
            o.addProperty("message", "server error: " + e);
            res.raw = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
        }
        byte[] bytes;
        String type;
        if (res.raw != null) {
            bytes = res.raw;
            type = res.type != null ? res.type : "application/json; charset=utf-8";
        } else {
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            o.addProperty("status", "success");
            o.add("data", res.data);
            for (Map.Entry<String, JsonElement> e : res.extra.entrySet()) o.add(e.getKey(), e.getValue());
            bytes = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(res.code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        r.path = ex.getRequestURI().getRawPath();
        parseForm(ex.getRequestURI().getRawQuery(), r.query);
        byte[] raw;
        try (InputStream in = ex.getRequestBody()) {
            raw = in.readAllBytes();
        }
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (!text.isEmpty()) {
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            boolean json = (ct != null && ct.toLowerCase(Locale.ROOT).contains("json")) || text.startsWith("{");
            if (json) {
                try {
                    JsonElement e = JsonParser.parseString(text);
                    if (!e.isJsonObject()) throw new Fail(422, "body must be a JSON object");
                    r.body = e.getAsJsonObject();
                } catch (com.google.gson.JsonParseException e) {
                    throw new Fail(422, "malformed JSON body");
                }
            } else {
                Map<String, String> form = new HashMap<>();
                parseForm(text, form);
                for (Map.Entry<String, String> e : form.entrySet()) r.body.addProperty(e.getKey(), e.getValue());
            }
        }
        return r;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null) return;
        for (String piece : raw.split("&")) {
            if (piece.isEmpty()) continue;
            int eq = piece.indexOf('=');
            String k = eq < 0 ? piece : piece.substring(0, eq);
            String v = eq < 0 ? "" : piece.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private Res route(Req r, String auth) {
        String p = r.path;
        if (!p.startsWith("/api/")) throw new Fail(404, "not found");
        String[] s = p.substring(5).split("/", -1);
        String m = r.method;

        if (s.length == 2 && s[0].equals("images")) { if (!m.equals("GET")) throw notAllowed(); return image(s[1]); }
        if (s.length == 1 && s[0].equals("login")) { if (!m.equals("POST")) throw notAllowed(); return login(r); }
        if (s.length == 2 && s[0].equals("pdf") && !s[1].isEmpty()) {
            // an outside PDF viewer fetches the report, so it asks for no token
            if (!m.equals("GET")) throw notAllowed();
            Res res = new Res();
            dailyPdf(r, s, res, null);
            return res;
        }

        Endpoint e = match(m, s);
        if (e == null) throw new Fail(404, "not found");
        String token = bearer(auth);
        Integer uid = token == null ? null : tokens.get(token);
        if (uid == null) throw new Fail(401, "Unauthenticated");
        r.user = byId("users", uid);
        if (r.user == null) throw new Fail(401, "Unauthenticated");
        Res res = new Res();
        e.run(r, s, res, token);
        return res;
    }

    private interface Endpoint { void run(Req r, String[] s, Res res, String token); }

    /** Finds the handler for method and path pieces; null (404) for an unknown path, 404 for a wrong method too. */
    private Endpoint match(String m, String[] s) {
        String a = s[0];
        int n = s.length;
        if (n == 1) {
            switch (a) {
                case "logout": return only(m, "POST", (r, x, res, t) -> { tokens.remove(t); });
                case "check-token": return only(m, "GET", (r, x, res, t) -> { JsonObject o = new JsonObject(); o.addProperty("status", "success"); res.data = o; });
                case "shifts": return only(m, "GET", (r, x, res, t) -> res.data = idNames("shifts"));
                case "all-checklist": return only(m, "GET", this::allChecklist);
                case "dailies": return only(m, "POST", this::storeDaily);
                case "history": return only(m, "GET", this::history);
                case "delete-history": return only(m, "POST", this::deleteHistory);
                case "get-daily-status": return only(m, "GET", this::dailyStatus);
                case "all-location": return only(m, "GET", (r, x, res, t) -> res.data = idNames("locations"));
                case "get-pmm-role": return only(m, "GET", (r, x, res, t) -> res.data = idNames("pmm_roles"));
                case "get-qa": return only(m, "GET", this::listQa);
                case "all-needs": return only(m, "GET", (r, x, res, t) -> res.data = idNames("needs"));
                case "qa-store": return only(m, "POST", this::storeQa);
                case "qa-chat": return only(m, "POST", this::storeChat);
                case "swp": return only(m, "GET", this::swp);
                case "stbm":
                    if (m.equals("GET")) return this::listStbm;
                    return only(m, "POST", this::saveStbm);
                case "get-todo-list": return only(m, "GET", this::todoList);
                case "all-approval": return only(m, "GET", this::approvals);
                case "update-approval": return only(m, "POST", this::updateApproval);
                case "all-unit": return only(m, "GET", this::allUnits);
                case "all-form": return only(m, "GET", this::allForms);
                default: return null;
            }
        }
        if (n == 2 && !s[1].isEmpty()) {
            switch (a) {
                case "unit": return only(m, "GET", this::formUnits);
                case "qa-chat":
                    if (m.equals("GET")) return this::chat;
                    return only(m, "DELETE", this::deleteChat);
                case "stbm":
                    if (m.equals("GET")) return this::stbmDetail;
                    if (m.equals("PUT")) return this::saveStbm;
                    return only(m, "DELETE", this::deleteStbm);
                case "todo-list-update": return only(m, "POST", this::updateTodo);
                default: return null;
            }
        }
        if (n == 3 && a.equals("checklist") && s[2].equals("detail")) return only(m, "GET", this::checklistDetail);
        if (n == 3 && a.equals("stbm") && s[1].equals("pdf") && !s[2].isEmpty()) return only(m, "GET", this::stbmPdf);
        return null;
    }

    private static Endpoint only(String m, String want, Endpoint e) {
        if (!m.equals(want)) throw notAllowed();
        return e;
    }

    private static Fail notAllowed() { return new Fail(404, "not found"); }

    private static String bearer(String auth) {
        if (auth == null) return null;
        auth = auth.trim();
        if (!auth.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        String t = auth.substring(7).trim();
        return t.isEmpty() ? null : t;
    }

    // ---------------------------------------------------------------- data helpers

    private JsonArray list(String name) { return db.getAsJsonArray(name); }

    private JsonObject byId(String table, int id) {
        return find(list(table), o -> intOf(o.get("id")) != null && intOf(o.get("id")) == id);
    }

    private static JsonObject find(JsonArray arr, Predicate<JsonObject> p) {
        for (JsonElement e : arr) if (p.test(e.getAsJsonObject())) return e.getAsJsonObject();
        return null;
    }

    private static List<JsonObject> objects(JsonArray arr) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject need(String table, int id) {
        JsonObject o = byId(table, id);
        if (o == null) throw new Fail(404, "unknown id " + id);
        return o;
    }

    private int nextId(String key, JsonArray arr) {
        Integer last = lastIds.get(key);
        if (last == null) {
            last = 0;
            for (JsonElement e : arr) last = Math.max(last, intOf(e.getAsJsonObject().get("id")));
        }
        lastIds.put(key, last + 1);
        return last + 1;
    }

    /** An integer from a JSON number or numeric string; null when absent or not an integer. */
    private static Integer intOf(JsonElement e) {
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
        try {
            double d = Double.parseDouble(e.getAsString().trim());
            return d == Math.rint(d) ? (int) d : null;
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private static String str(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String str(JsonObject o, String k) { return str(o.get(k)); }

    private static int num(JsonObject o, String k) { return intOf(o.get(k)); }

    private static boolean bool(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return false;
        String t = e.getAsString();
        return t.equals("true") || t.equals("1");
    }

    /** A query parameter, null when absent or empty (= no filter). */
    private static String q(Req r, String k) {
        String v = r.query.get(k);
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    private static Integer qInt(Req r, String k) {
        String v = q(r, k);
        if (v == null) return null;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Fail(422, k + " must be a number");
        }
    }

    private static LocalDate qDate(Req r, String k) {
        String v = q(r, k);
        return v == null ? null : date(v, k);
    }

    private static LocalDate date(String v, String k) {
        try {
            return LocalDate.parse(v.trim());
        } catch (DateTimeParseException e) {
            throw new Fail(422, k + " must be yyyy-MM-dd");
        }
    }

    private static int pathId(String piece) {
        try {
            return Integer.parseInt(piece);
        } catch (NumberFormatException e) {
            throw new Fail(404, "unknown id " + piece);
        }
    }

    private static boolean contains(String hay, String needle) {
        return hay != null && hay.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT));
    }

    private static boolean isAdmin(JsonObject user) { return "admin".equals(str(user, "role")); }

    private static void requireAdmin(Req r) {
        if (!isAdmin(r.user)) throw new Fail(403, "only an admin may do this");
    }

    private String nameOf(String table, JsonElement id) {
        Integer i = intOf(id);
        JsonObject o = i == null ? null : byId(table, i);
        return o == null ? null : str(o, "name");
    }

    private JsonArray idNames(String table) {
        JsonArray out = new JsonArray();
        for (JsonObject o : objects(list(table))) {
            JsonObject x = new JsonObject();
            x.add("id", o.get("id"));
            x.add("name", o.get("name"));
            out.add(x);
        }
        return out;
    }

    private String imageUrl(JsonElement name) {
        String n = str(name);
        return n == null || n.isEmpty() ? null : baseUrl() + "/images/" + n;
    }

    private static String today() { return LocalDate.now().toString(); }

    // ---------------------------------------------------------------- auth

    private Res login(Req r) {
        String email = str(r.body, "email");
        String password = str(r.body, "password");
        if (email == null || email.isBlank() || password == null || password.isEmpty())
            throw new Fail(422, "email and password are required");
        JsonObject u = find(list("users"), o -> email.trim().equalsIgnoreCase(str(o, "email")));
        if (u == null || !password.equals(str(u, "password"))) throw new Fail(401, "Email atau password salah");
        if (!"1".equals(str(u, "approve"))) throw new Fail(403, "Akun belum disetujui admin");
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        tokens.put(token.toString(), num(u, "id"));
        JsonObject d = new JsonObject();
        d.add("id", u.get("id"));
        d.add("name", u.get("name"));
        d.add("role", u.get("role"));
        d.add("location_id", u.get("location_id"));
        d.addProperty("location", nameOf("locations", u.get("location_id")));
        d.addProperty("all_site", bool(u, "all_site"));
        Res res = new Res();
        res.data = d;
        res.extra.addProperty("access_token", token.toString());
        return res;
    }

    // ---------------------------------------------------------------- checklist

    /** Units the user may see: at the user's location, or all for all_site. */
    private List<JsonObject> visibleUnits(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : objects(list("units")))
            if (bool(user, "all_site") || num(u, "location_id") == num(user, "location_id")) out.add(u);
        return out;
    }

    private void allChecklist(Req r, String[] s, Res res, String t) {
        List<JsonObject> units = visibleUnits(r.user);
        JsonArray out = new JsonArray();
        for (JsonObject f : objects(list("forms"))) {
            boolean has = bool(r.user, "all_site")
                    || units.stream().anyMatch(u -> str(u, "type_unit").equals(str(f, "type_unit")));
            if (!has) continue;
            JsonObject x = new JsonObject();
            x.add("id", f.get("id"));
            x.add("title", f.get("title"));
            out.add(x);
        }
        res.data = out;
    }

    private void formUnits(Req r, String[] s, Res res, String t) {
        JsonObject f = need("forms", pathId(s[1]));
        JsonArray out = new JsonArray();
        for (JsonObject u : visibleUnits(r.user)) {
            if (!str(u, "type_unit").equals(str(f, "type_unit"))) continue;
            JsonObject x = new JsonObject();
            x.add("id", u.get("id"));
            x.add("unit_code", u.get("unit_code"));
            x.add("location_id", u.get("location_id"));
            out.add(x);
        }
        res.data = out;
    }

    private JsonObject findDaily(int formId, int unitId, int shiftId, String date) {
        return find(list("dailies"), d -> num(d, "form_id") == formId && num(d, "unit_id") == unitId
                && num(d, "shift_id") == shiftId && date.equals(str(d, "date")));
    }

    private void checklistDetail(Req r, String[] s, Res res, String t) {
        JsonObject f = need("forms", pathId(s[1]));
        Integer unit = qInt(r, "unit");
        Integer shift = qInt(r, "shift");
        JsonObject daily = unit == null || shift == null ? null : findDaily(num(f, "id"), unit, shift, today());
        JsonArray statuses = idNames("statuses");
        JsonArray out = new JsonArray();
        for (JsonObject sec : objects(f.getAsJsonArray("sections"))) {
            JsonArray qs = new JsonArray();
            for (JsonObject q : objects(sec.getAsJsonArray("questions"))) {
                JsonObject answer = daily == null ? null
                        : find(daily.getAsJsonArray("details"), d -> num(d, "form_item_id") == num(q, "id"));
                JsonObject x = new JsonObject();
                x.add("id", q.get("id"));
                x.add("name", q.get("name"));
                x.add("status_id", answer == null ? JsonNull.INSTANCE : answer.get("status_id"));
                x.add("note", answer == null ? JsonNull.INSTANCE : answer.get("note"));
                x.addProperty("answered", answer != null);
                x.add("available_statuses", statuses.deepCopy());
                qs.add(x);
            }
            JsonObject x = new JsonObject();
            x.add("id", sec.get("id"));
            x.add("name", sec.get("name"));
            x.add("questions", qs);
            out.add(x);
        }
        res.data = out;
    }

    private void storeDaily(Req r, String[] s, Res res, String t) {
        JsonObject b = r.body;
        Integer formId = intOf(b.get("form_id")), unitId = intOf(b.get("unit_id")), shiftId = intOf(b.get("shift_id"));
        JsonObject form = formId == null ? null : byId("forms", formId);
        JsonObject unit = unitId == null ? null : byId("units", unitId);
        JsonObject shift = shiftId == null ? null : byId("shifts", shiftId);
        if (form == null) throw new Fail(422, "unknown form_id");
        if (unit == null) throw new Fail(422, "unknown unit_id");
        if (shift == null) throw new Fail(422, "unknown shift_id");
        JsonElement detailsEl = b.get("details");
        if (detailsEl == null || !detailsEl.isJsonArray() || detailsEl.getAsJsonArray().isEmpty())
            throw new Fail(422, "details must not be empty");
        List<Integer> questionIds = new ArrayList<>();
        for (JsonObject sec : objects(form.getAsJsonArray("sections")))
            for (JsonObject q : objects(sec.getAsJsonArray("questions"))) questionIds.add(num(q, "id"));
        JsonArray details = new JsonArray();
        for (JsonElement e : detailsEl.getAsJsonArray()) {
            if (!e.isJsonObject()) throw new Fail(422, "each detail must be an object");
            JsonObject d = e.getAsJsonObject();
            Integer item = intOf(d.get("form_item_id")), status = intOf(d.get("status_id"));
            if (item == null || !questionIds.contains(item)) throw new Fail(422, "unknown form_item_id");
            if (status == null || byId("statuses", status) == null) throw new Fail(422, "unknown status_id");
            JsonObject x = new JsonObject();
            x.addProperty("form_item_id", item);
            x.addProperty("status_id", status);
            String note = str(d, "note");
            x.addProperty("note", note == null ? "" : note);
            details.add(x);
        }
        String day = today();
        if (findDaily(formId, unitId, shiftId, day) != null)
            throw new Fail(422, "a checklist for this form, unit and shift is already stored today");
        String prefix = "DR-" + day.replace("-", "") + "-";
        int seq = 1;
        while (true) {
            String candidate = prefix + String.format("%03d", seq);
            if (find(list("dailies"), d -> candidate.equals(str(d, "code_report"))) == null) break;
            seq++;
        }
        JsonObject d = new JsonObject();
        d.addProperty("id", nextId("dailies", list("dailies")));
        d.addProperty("code_report", prefix + String.format("%03d", seq));
        d.addProperty("form_id", formId);
        d.addProperty("user_id", num(r.user, "id"));
        d.addProperty("shift_id", shiftId);
        d.add("location_id", unit.get("location_id"));
        d.addProperty("unit_id", unitId);
        String statusDaily = str(b, "status_daily");
        d.addProperty("status_daily", statusDaily == null || statusDaily.isBlank() ? "pending" : statusDaily);
        String comment = str(b, "comment");
        d.addProperty("comment", comment == null ? "" : comment);
        d.addProperty("date", day);
        d.addProperty("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm")));
        d.add("details", details);
        list("dailies").add(d);
        res.data = d.deepCopy();
    }

    private JsonObject historyItem(JsonObject d) {
        JsonObject unit = byId("units", num(d, "unit_id"));
        JsonObject form = byId("forms", num(d, "form_id"));
        JsonObject rusak = find(list("statuses"), st -> "Rusak".equalsIgnoreCase(str(st, "name")));
        int count = 0;
        for (JsonObject x : objects(d.getAsJsonArray("details")))
            if (rusak != null && intOf(x.get("status_id")) != null && num(x, "status_id") == num(rusak, "id")) count++;
        JsonObject x = new JsonObject();
        x.add("id", d.get("id"));
        x.add("code_report", d.get("code_report"));
        x.addProperty("unit_code", unit == null ? null : str(unit, "unit_code"));
        x.addProperty("unit_type_name", unit == null ? null : str(unit, "unit_type"));
        x.addProperty("form_title", form == null ? null : str(form, "title"));
        x.addProperty("user_name", nameOf("users", d.get("user_id")));
        x.addProperty("location_name", nameOf("locations", d.get("location_id")));
        x.addProperty("shift_name", nameOf("shifts", d.get("shift_id")));
        x.addProperty("rusak_count", String.valueOf(count));
        x.add("status_checklist", d.get("status_daily"));
        x.addProperty("waktu", str(d, "date") + " " + str(d, "time"));
        return x;
    }

    private void history(Req r, String[] s, Res res, String t) {
        String search = q(r, "search");
        List<JsonObject> ds = objects(list("dailies"));
        ds.sort(Comparator.comparing((JsonObject d) -> str(d, "date"))
                .thenComparing(d -> str(d, "time"))
                .thenComparing(d -> num(d, "id")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject d : ds) {
            JsonObject x = historyItem(d);
            if (search != null && !contains(str(x, "code_report"), search) && !contains(str(x, "unit_code"), search)) continue;
            out.add(x);
        }
        res.data = out;
    }

    private void deleteHistory(Req r, String[] s, Res res, String t) {
        requireAdmin(r);
        Integer id = intOf(r.body.get("id"));
        if (id == null && r.query.get("id") != null) id = intOf(new JsonPrimitive(r.query.get("id")));
        if (id == null) throw new Fail(422, "id is required");
        JsonObject d = need("dailies", id);
        JsonObject x = historyItem(d);
        list("dailies").remove(d);
        res.data = x;
    }

    private void dailyPdf(Req r, String[] s, Res res, String t) {
        JsonObject d = need("dailies", pathId(s[1]));
        JsonObject h = historyItem(d);
        JsonObject form = byId("forms", num(d, "form_id"));
        List<String> lines = new ArrayList<>();
        lines.add("Daily Checklist Report " + str(d, "code_report"));
        lines.add("Unit: " + str(h, "unit_code") + " (" + str(h, "unit_type_name") + ")");
        lines.add("Form: " + str(h, "form_title"));
        lines.add("Shift: " + str(h, "shift_name"));
        lines.add("Date: " + str(h, "waktu"));
        lines.add("Location: " + str(h, "location_name"));
        lines.add("Inspector: " + str(h, "user_name"));
        lines.add("Status: " + str(h, "status_checklist"));
        lines.add("Comment: " + nz(str(d, "comment")));
        for (JsonObject a : objects(d.getAsJsonArray("details"))) {
            String question = "Item " + str(a, "form_item_id");
            if (form != null)
                for (JsonObject sec : objects(form.getAsJsonArray("sections")))
                    for (JsonObject qq : objects(sec.getAsJsonArray("questions")))
                        if (num(qq, "id") == num(a, "form_item_id")) question = str(sec, "name") + " - " + str(qq, "name");
            String note = nz(str(a, "note"));
            lines.add(question + ": " + nz(nameOf("statuses", a.get("status_id"))) + (note.isEmpty() ? "" : " (" + note + ")"));
        }
        pdf(res, lines);
    }

    private void dailyStatus(Req r, String[] s, Res res, String t) {
        Integer loc = qInt(r, "location_id");
        if (loc == null) loc = num(r.user, "location_id");
        need("locations", loc);
        LocalDate day = qDate(r, "tanggal");
        String date = (day == null ? LocalDate.now() : day).toString();
        final int locationId = loc;
        JsonArray shifts = new JsonArray();
        for (JsonObject sh : objects(list("shifts"))) {
            JsonArray units = new JsonArray();
            for (JsonObject u : objects(list("units"))) {
                if (num(u, "location_id") != locationId) continue;
                boolean done = find(list("dailies"), d -> num(d, "unit_id") == num(u, "id")
                        && num(d, "shift_id") == num(sh, "id") && date.equals(str(d, "date"))) != null;
                JsonObject x = new JsonObject();
                x.add("unit_code", u.get("unit_code"));
                x.addProperty("status_checklist", done ? "Completed" : "Belum Checklist");
                x.addProperty("image", imageUrl(u.get("image")));
                x.addProperty("color", done ? "#4CAF50" : "#F44336");
                units.add(x);
            }
            JsonObject x = new JsonObject();
            x.add("shift_name", sh.get("name"));
            x.add("units", units);
            shifts.add(x);
        }
        JsonObject o = new JsonObject();
        o.add("shifts", shifts);
        res.data = o;
    }

    // ---------------------------------------------------------------- Q&A

    private JsonObject qaItem(JsonObject qa, String sender) {
        JsonObject owner = byId("users", num(qa, "user_id"));
        JsonObject need = byId("needs", num(qa, "need_id"));
        int unread = 0;
        for (JsonObject m : objects(qa.getAsJsonArray("messages")))
            if (!bool(m, "read") && (sender == null || !sender.equals(str(m, "sender")))) unread++;
        JsonObject x = new JsonObject();
        x.add("id", qa.get("id"));
        x.addProperty("nama", owner == null ? null : str(owner, "name"));
        x.addProperty("jabatan", owner == null ? null : str(owner, "role"));
        x.addProperty("location_name", owner == null ? null : nameOf("locations", owner.get("location_id")));
        x.addProperty("need_name", need == null ? null : str(need, "name"));
        x.add("deskripsi", qa.get("deskripsi"));
        x.addProperty("unreadReplies", unread);
        x.add("status", qa.get("status"));
        return x;
    }

    private void listQa(Req r, String[] s, Res res, String t) {
        String status = q(r, "status");
        Integer role = qInt(r, "role_pmm_id");
        String sender = q(r, "sender");
        JsonArray out = new JsonArray();
        for (JsonObject qa : objects(list("qa"))) {
            if (status != null && !status.equalsIgnoreCase(str(qa, "status"))) continue;
            if (role != null) {
                JsonObject need = byId("needs", num(qa, "need_id"));
                if (need == null || num(need, "pmm_role_id") != role) continue;
            }
            out.add(qaItem(qa, sender));
        }
        res.data = out;
    }

    private void storeQa(Req r, String[] s, Res res, String t) {
        Integer needId = intOf(r.body.get("need_id"));
        if (needId == null || byId("needs", needId) == null) throw new Fail(422, "unknown need_id");
        String desc = str(r.body, "deskripsi");
        if (desc == null || desc.isBlank()) throw new Fail(422, "deskripsi is required");
        JsonObject qa = new JsonObject();
        qa.addProperty("id", nextId("qa", list("qa")));
        qa.addProperty("user_id", num(r.user, "id"));
        qa.addProperty("need_id", needId);
        qa.addProperty("deskripsi", desc.trim());
        qa.addProperty("status", "ongoing");
        qa.add("messages", new JsonArray());
        list("qa").add(qa);
        res.data = qaItem(qa, str(r.body, "sender"));
    }

    private JsonArray allMessages() {
        JsonArray all = new JsonArray();
        for (JsonObject qa : objects(list("qa"))) all.addAll(qa.getAsJsonArray("messages"));
        return all;
    }

    private JsonObject messageItem(JsonObject qa, JsonObject m) {
        JsonObject x = new JsonObject();
        x.add("id", m.get("id"));
        x.add("qa_id", qa.get("id"));
        x.add("sender", m.get("sender"));
        x.add("message", m.get("message"));
        x.add("created_at", m.get("created_at"));
        x.addProperty("image_url", imageUrl(m.get("image")));
        return x;
    }

    private void chat(Req r, String[] s, Res res, String t) {
        JsonObject qa = need("qa", pathId(s[1]));
        String sender = q(r, "sender");
        List<JsonObject> ms = objects(qa.getAsJsonArray("messages"));
        ms.sort(Comparator.comparing((JsonObject m) -> str(m, "created_at")).thenComparing(m -> num(m, "id")));
        JsonArray out = new JsonArray();
        for (JsonObject m : ms) {
            out.add(messageItem(qa, m));
            if (sender != null && !sender.equals(str(m, "sender"))) m.addProperty("read", true);
        }
        res.data = out;
    }

    private void storeChat(Req r, String[] s, Res res, String t) {
        Integer qaId = intOf(r.body.get("qa_id"));
        JsonObject qa = qaId == null ? null : byId("qa", qaId);
        if (qa == null) throw new Fail(422, "unknown qa_id");
        String message = str(r.body, "message");
        if (message == null || message.isBlank()) throw new Fail(422, "message is required");
        if ("completed".equalsIgnoreCase(str(qa, "status"))) throw new Fail(422, "this question is completed");
        String sender = str(r.body, "sender");
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId("messages", allMessages()));
        m.addProperty("sender", sender == null || sender.isBlank() ? "docu" : sender.trim());
        m.addProperty("message", message);
        m.addProperty("created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        m.add("image", JsonNull.INSTANCE);
        m.addProperty("read", false);
        qa.getAsJsonArray("messages").add(m);
        res.data = messageItem(qa, m);
    }

    private void deleteChat(Req r, String[] s, Res res, String t) {
        int id = pathId(s[1]);
        for (JsonObject qa : objects(list("qa"))) {
            JsonObject m = find(qa.getAsJsonArray("messages"), x -> num(x, "id") == id);
            if (m == null) continue;
            if (!"docu".equals(str(m, "sender"))) throw new Fail(403, "only your own (docu) messages can be deleted");
            JsonObject x = messageItem(qa, m);
            qa.getAsJsonArray("messages").remove(m);
            res.data = x;
            return;
        }
        throw new Fail(404, "unknown id " + id);
    }

    // ---------------------------------------------------------------- SWP

    private void swp(Req r, String[] s, Res res, String t) {
        String search = q(r, "search");
        JsonArray out = new JsonArray();
        for (JsonObject o : objects(list("swp"))) {
            if (search != null && !contains(str(o, "title"), search)) continue;
            JsonObject x = new JsonObject();
            x.add("id", o.get("id"));
            x.add("title", o.get("title"));
            x.add("file", o.get("file"));
            out.add(x);
        }
        res.data = out;
    }

    // ---------------------------------------------------------------- STBM

    private void listStbm(Req r, String[] s, Res res, String t) {
        String search = q(r, "search");
        Integer loc = qInt(r, "location_id");
        LocalDate day = qDate(r, "tanggal");
        JsonArray out = new JsonArray();
        for (JsonObject o : objects(list("stbm"))) {
            String creator = nameOf("users", o.get("user_id"));
            if (search != null && !contains(str(o, "topic"), search) && !contains(creator, search)) continue;
            if (loc != null && num(o, "location_id") != loc) continue;
            if (day != null && !day.toString().equals(str(o, "date"))) continue;
            JsonObject x = new JsonObject();
            x.add("id", o.get("id"));
            x.addProperty("name", creator);
            x.add("topic", o.get("topic"));
            x.add("date", o.get("date"));
            x.addProperty("location", nameOf("locations", o.get("location_id")));
            out.add(x);
        }
        res.data = out;
    }

    private static JsonObject stbmItem(JsonObject o) {
        JsonArray ps = new JsonArray();
        for (JsonElement p : o.getAsJsonArray("participants")) {
            JsonObject x = new JsonObject();
            x.add("name", p);
            ps.add(x);
        }
        JsonObject x = new JsonObject();
        x.add("id", o.get("id"));
        x.add("topic", o.get("topic"));
        x.add("date", o.get("date"));
        x.add("location_id", o.get("location_id"));
        x.add("participants", ps);
        return x;
    }

    private void stbmDetail(Req r, String[] s, Res res, String t) {
        res.data = stbmItem(need("stbm", pathId(s[1])));
    }

    private void saveStbm(Req r, String[] s, Res res, String t) {
        JsonObject existing = s.length == 2 ? need("stbm", pathId(s[1])) : null;
        JsonObject b = r.body;
        String topic = str(b, "topic");
        String date = str(b, "date");
        if (topic == null || topic.isBlank()) throw new Fail(422, "topic is required");
        if (date == null || date.isBlank()) throw new Fail(422, "date is required");
        date = date(date, "date").toString();
        Integer loc = intOf(b.get("location_id"));
        if (b.has("location_id") && !b.get("location_id").isJsonNull() && !str(b, "location_id").isBlank() && loc == null)
            throw new Fail(422, "location_id must be a number");
        if (loc == null) loc = existing != null ? num(existing, "location_id") : num(r.user, "location_id");
        if (byId("locations", loc) == null) throw new Fail(422, "unknown location_id");
        JsonArray names = new JsonArray();
        JsonElement pe = b.get("participants");
        if (pe != null && pe.isJsonPrimitive()) {
            try {
                pe = JsonParser.parseString(pe.getAsString());
            } catch (com.google.gson.JsonParseException e) {
                throw new Fail(422, "participants must be a list of names");
            }
        }
        if (pe != null && !pe.isJsonNull()) {
            if (!pe.isJsonArray()) throw new Fail(422, "participants must be a list of names");
            for (JsonElement p : pe.getAsJsonArray()) {
                String name = p.isJsonObject() ? str(p.getAsJsonObject(), "name") : str(p);
                if (name != null && !name.isBlank()) names.add(name.trim());
            }
        }
        JsonObject o = existing != null ? existing : new JsonObject();
        if (existing == null) {
            o.addProperty("id", nextId("stbm", list("stbm")));
            list("stbm").add(o);
        }
        o.addProperty("topic", topic.trim());
        o.addProperty("date", date);
        o.addProperty("location_id", loc);
        if (existing == null) o.addProperty("user_id", num(r.user, "id"));
        if (existing == null || pe != null) o.add("participants", names);
        res.data = stbmItem(o);
    }

    private void deleteStbm(Req r, String[] s, Res res, String t) {
        requireAdmin(r);
        JsonObject o = need("stbm", pathId(s[1]));
        list("stbm").remove(o);
        res.data = stbmItem(o);
    }

    private void stbmPdf(Req r, String[] s, Res res, String t) {
        JsonObject o = need("stbm", pathId(s[2]));
        List<String> lines = new ArrayList<>();
        lines.add("STBM Report #" + str(o, "id"));
        lines.add("Topic: " + str(o, "topic"));
        lines.add("Date: " + str(o, "date"));
        lines.add("Location: " + nz(nameOf("locations", o.get("location_id"))));
        lines.add("Creator: " + nz(nameOf("users", o.get("user_id"))));
        lines.add("Participants:");
        int i = 1;
        for (JsonElement p : o.getAsJsonArray("participants")) lines.add((i++) + ". " + str(p));
        if (i == 1) lines.add("-");
        pdf(res, lines);
    }

    // ---------------------------------------------------------------- todo

    private JsonObject todoItem(JsonObject o) {
        JsonObject unit = byId("units", num(o, "unit_id"));
        JsonObject x = new JsonObject();
        x.add("id", o.get("id"));
        x.add("tanggal", o.get("tanggal"));
        x.addProperty("code_unit", unit == null ? null : str(unit, "unit_code"));
        x.addProperty("location", nameOf("locations", o.get("location_id")));
        x.add("description", o.get("description"));
        x.add("status_todo", o.get("status_todo"));
        x.add("comment", o.get("comment"));
        return x;
    }

    private void todoList(Req r, String[] s, Res res, String t) {
        String status = q(r, "status_data");
        List<String> statuses;
        if (status == null) statuses = List.of("waiting", "ongoing", "done");
        else if (status.equalsIgnoreCase("ongoing")) statuses = List.of("waiting", "ongoing");
        else if (status.equalsIgnoreCase("completed")) statuses = List.of("done");
        else throw new Fail(422, "status_data must be ongoing or completed");
        Integer page = qInt(r, "page");
        if (page == null) page = 1;
        if (page < 1) throw new Fail(422, "page must be 1 or more");
        String search = q(r, "search");
        Integer loc = qInt(r, "location_id");
        LocalDate from = qDate(r, "tanggal_awal"), to = qDate(r, "tanggal_akhir");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : objects(list("todos"))) {
            if (!statuses.contains(str(o, "status_todo"))) continue;
            JsonObject x = todoItem(o);
            if (search != null && !contains(str(x, "description"), search) && !contains(str(x, "code_unit"), search)) continue;
            if (loc != null && num(o, "location_id") != loc) continue;
            LocalDate d = LocalDate.parse(str(o, "tanggal"));
            if (from != null && d.isBefore(from)) continue;
            if (to != null && d.isAfter(to)) continue;
            rows.add(x);
        }
        rows.sort(Comparator.comparing(x -> num(x, "id")));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) out.add(rows.get(i));
        res.data = out;
        res.extra.addProperty("canEdit", isAdmin(r.user));
    }

    private void updateTodo(Req r, String[] s, Res res, String t) {
        requireAdmin(r);
        JsonObject o = need("todos", pathId(s[1]));
        String status = str(r.body, "status_todo");
        if (status != null && !List.of("waiting", "ongoing", "done").contains(status))
            throw new Fail(422, "status_todo must be waiting, ongoing or done");
        if (status != null) o.addProperty("status_todo", status);
        if (r.body.has("comment")) {
            String c = str(r.body, "comment");
            o.addProperty("comment", c == null ? "" : c);
        }
        res.data = todoItem(o);
    }

    // ---------------------------------------------------------------- approvals and master data

    private static JsonObject approvalItem(JsonObject u) {
        JsonObject x = new JsonObject();
        for (String k : new String[]{"id", "name", "username", "email", "role", "approve"}) x.add(k, u.get(k));
        return x;
    }

    private void approvals(Req r, String[] s, Res res, String t) {
        String search = q(r, "search");
        JsonArray out = new JsonArray();
        for (JsonObject u : objects(list("users"))) {
            if (search != null && !contains(str(u, "name"), search) && !contains(str(u, "username"), search)
                    && !contains(str(u, "email"), search)) continue;
            out.add(approvalItem(u));
        }
        res.data = out;
    }

    private void updateApproval(Req r, String[] s, Res res, String t) {
        requireAdmin(r);
        Integer id = intOf(r.body.get("id"));
        if (id == null) throw new Fail(422, "id is required");
        JsonObject u = need("users", id);
        String approve = str(r.body, "approve");
        if (!"1".equals(approve) && !"0".equals(approve)) throw new Fail(422, "approve must be \"1\" or \"0\"");
        u.addProperty("approve", approve);
        res.data = approvalItem(u);
    }

    private void allUnits(Req r, String[] s, Res res, String t) {
        String search = q(r, "search");
        JsonArray out = new JsonArray();
        for (JsonObject u : objects(list("units"))) {
            if (search != null && !contains(str(u, "unit_code"), search)) continue;
            JsonObject x = new JsonObject();
            x.add("id", u.get("id"));
            x.add("unit_code", u.get("unit_code"));
            x.addProperty("location", nameOf("locations", u.get("location_id")));
            for (String k : new String[]{"type_unit", "manufacture", "unit_type", "production_year",
                    "serial_number_unit", "serial_number_chassis", "hours_meter"}) x.add(k, u.get(k));
            out.add(x);
        }
        res.data = out;
    }

    private void allForms(Req r, String[] s, Res res, String t) {
        String search = q(r, "search");
        JsonArray out = new JsonArray();
        for (JsonObject f : objects(list("forms"))) {
            if (search != null && !contains(str(f, "title"), search)) continue;
            JsonObject x = new JsonObject();
            for (String k : new String[]{"id", "title", "note", "type_unit"}) x.add(k, f.get(k));
            out.add(x);
        }
        res.data = out;
    }

    // ---------------------------------------------------------------- files

    private Res image(String raw) {
        String name = URLDecoder.decode(raw, StandardCharsets.UTF_8);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) throw new Fail(404, "not found");
        Path file = IMAGES.resolve(name);
        if (!Files.isRegularFile(file)) throw new Fail(404, "unknown image " + name);
        Res res = new Res();
        try {
            res.raw = Files.readAllBytes(file);
        } catch (IOException e) {
            throw new Fail(404, "unknown image " + name);
        }
        res.type = "image/png";
        return res;
    }

    private static String nz(String v) { return v == null ? "" : v; }

    /** Keeps text to characters the standard WinAnsi font can show. */
    private static String winAnsi(String v) {
        StringBuilder b = new StringBuilder();
        for (char c : nz(v).toCharArray()) b.append((c >= 0x20 && c <= 0x7e) || (c >= 0xa0 && c <= 0xff) ? c : '?');
        return b.toString();
    }

    private static void pdf(Res res, List<String> lines) {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            int perPage = 45;
            for (int start = 0; start < lines.size(); start += perPage) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(font, 12);
                    cs.setLeading(16);
                    cs.newLineAtOffset(50, 740);
                    for (String line : lines.subList(start, Math.min(lines.size(), start + perPage))) {
                        cs.showText(winAnsi(line));
                        cs.newLine();
                    }
                    cs.endText();
                }
            }
            doc.save(out);
            res.raw = out.toByteArray();
            res.type = "application/pdf";
        } catch (IOException e) {
            throw new IllegalStateException("cannot make the PDF", e);
        }
    }
}
