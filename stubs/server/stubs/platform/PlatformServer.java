// Stands in for the course platform server (not to be had here): a small HTTP server on 127.0.0.1 that
// answers every HttpUrls request of the app with the platform's JSON, from the seed platform-seed.json.
package stubs.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class PlatformServer {

    private final HttpServer server;
    private final JsonObject seed;
    private final Map<String, JsonObject> tokens = new HashMap<>();   // login token -> userEntity
    private final Map<String, String> codes = new HashMap<>();        // tel -> SMS code
    private final Map<String, Long> codeTimes = new HashMap<>();      // tel -> time the code was sent
    private final Map<String, Long> verified = new HashMap<>();       // tel -> time its code was checked
    private final Map<String, String> whiteTokens = new HashMap<>();  // whiteboard uuid -> room token
    private final List<String> watched = new ArrayList<>();           // "userid:ffid"
    private final List<String> requests = new ArrayList<>();          // "METHOD /path"
    private final SecureRandom random = new SecureRandom();
    /** How long an SMS code (and a checked code, for the reset) stays valid. */
    public volatile long codeLifeMs = 5 * 60 * 1000;

    private PlatformServer(int port) throws IOException {
        seed = JsonParser.parseReader(new InputStreamReader(
                PlatformServer.class.getClassLoader().getResourceAsStream("platform-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static PlatformServer start(int port) throws IOException {
        PlatformServer s = new PlatformServer(port);
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The code last sent to this phone and not yet used (what the SMS would show). */
    public synchronized String smsCode(String tel) {
        return codes.get(tel);
    }

    public synchronized List<String> watched() {
        return new ArrayList<>(watched);
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Ends every login session, as the platform does when tokens expire. */
    public synchronized void revokeTokens() {
        tokens.clear();
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), q);
        if ("POST".equals(ex.getRequestMethod())) {
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
        }
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        JsonObject out;
        try {
            out = answer(ex.getRequestMethod() + " " + path, q, ex.getRequestHeaders().getFirst("token"));
        } catch (RuntimeException e) {
            out = fail(9999, "服务器内部错误");
        }
        byte[] body = (out == null ? "{}" : out.toString()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(out == null ? 404 : 200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void parse(String s, Map<String, String> q) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private synchronized JsonObject answer(String req, Map<String, String> q, String token) {
        requests.add(req);
        long now = System.currentTimeMillis();
        String tel = q.get("tel");
        switch (req) {
            case "POST /api/user/login":
                return login(q.get("username"), q.get("password"));
            case "GET /api/sms/send": {
                if (find("users", u -> ent(u).get("tel").getAsString().equals(tel)) == null) return data(-3);
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(tel, code);
                codeTimes.put(tel, now);
                // Prints the code to standard output instead of texting it to the phone as the
                // platform's SMS service does; a test reads the code back through smsCode.
                System.out.println("[SMS to " + tel + "] 验证码 " + code);
                return data(1);
            }
            case "GET /api/sms/check": {
                String code = codes.get(tel);
                int r = code == null ? 0 : now - codeTimes.get(tel) > codeLifeMs ? -1 : code.equals(q.get("code")) ? 1 : 0;
                if (r == 1) {
                    codes.remove(tel);
                    verified.put(tel, now);
                }
                return data(r);
            }
            case "POST /api/user/resetpwd": {
                Long v = verified.get(tel);
                JsonObject u = find("users", x -> ent(x).get("tel").getAsString().equals(tel));
                if (v == null || now - v > codeLifeMs || u == null) return fail(403, "请先验证手机验证码");
                String pwd = q.get("pwd");
                if (pwd == null || !pwd.matches("(?=.*[0-9])(?=.*[a-zA-Z])[a-zA-Z0-9]{6,12}")) return fail(400, "密码须为6-12位字母和数字");
                u.addProperty("password", pwd);
                verified.remove(tel);
                return ok();
            }
        }
        JsonObject user = tokens.get(token == null ? "" : token);
        if (user == null) return fail(464, "登录已过期，请重新登录");
        String grade = user.get("gradeid").getAsString();
        switch (req) {
            case "GET /api/live/rooms": {
                String g = q.getOrDefault("gradeid", "").isEmpty() ? grade : q.get("gradeid");
                return ok("data", page(rows("rooms", r -> is(r, "gradeid", g) && is(r, "roomType", q.get("roomType"))), q, "page", "pageline", "items"));
            }
            case "GET /api/live/mylessons":
                return ok("data", page(rows("lessons", l -> is(l, "gradeid", grade) && is(l, "weekday", q.get("weekday"))), q, "page", "pageline", "items"));
            case "GET /api/live/validate":
                return validate(user, q);
            case "GET /api/replay/rooms":
                return ok("data", page(rows("replays", r -> is(r, "roomId", q.get("roomId")) && !r.has("rtid")), q, "curPage", "size", "list"));
            case "GET /api/replay/course":
                return ok("data", page(rows("replays", r -> is(r, "rtid", q.get("rtid"))), q, "page", "pageline", "list").get("list"));
            case "GET /api/replay/mine": {
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject l : rows("lessons", l -> is(l, "gradeid", grade) && find("replays", r -> is(r, "rtid", l.get("rtid").getAsString())) != null)) {
                    JsonObject r = new JsonObject();
                    r.add("rtid", l.get("rtid"));
                    r.add("roomId", l.get("roomid"));
                    r.add("subjectName", l.get("subject"));
                    r.add("teacherName", l.get("teachername"));
                    r.addProperty("courseDate", l.get("courseDate").getAsString());
                    r.add("startTime", l.get("startTime"));
                    r.add("endTime", l.get("endTime"));
                    JsonArray grades = new JsonArray();
                    for (JsonElement tc : l.getAsJsonArray("teacherclasses")) {
                        JsonObject gc = new JsonObject();
                        gc.add("gradeName", tc.getAsJsonObject().get("gradename"));
                        gc.add("classes", tc.getAsJsonObject().get("classinfovos"));
                        grades.add(gc);
                    }
                    r.add("gradeClasses", grades);
                    mine.add(r);
                }
                return ok("data", page(mine, q, "curPage", "size", "items"));
            }
            case "POST /api/replay/watched": {
                if (find("replays", r -> is(r, "ffid", q.get("ffid"))) == null) return fail(404, "回放不存在");
                watched.add(user.get("userid").getAsString() + ":" + q.get("ffid"));
                return ok();
            }
            case "GET /api/whiteboard/token": {
                if (find("lessons", l -> is(l, "uuid", q.get("uuid"))) == null) return fail(404, "白板房间不存在");
                JsonObject out = ok();
                out.addProperty("token", whiteTokens.computeIfAbsent(q.get("uuid"), k -> "WT" + UUID.randomUUID().toString().replace("-", "")));
                return out;
            }
        }
        return null;
    }

    private JsonObject login(String name, String pwd) {
        JsonObject u = find("users", x -> ent(x).get("username").getAsString().equals(name) || ent(x).get("usercode").getAsString().equals(name));
        if (u == null) return fail(522, "用户不存在");
        if (!u.get("password").getAsString().equals(pwd)) return fail(528, "密码错误");
        JsonObject ent = ent(u);
        int status = ent.get("status").getAsInt();
        if (status == -1) return fail(635, "帐号已注销");
        if (status == 0) return fail(523, "帐号已停用，请联系管理员");
        JsonObject school = find("schools", s -> is(s, "schoolid", ent.get("schoolid").getAsString()));
        JsonObject entity = ent.deepCopy();
        entity.add("schoolname", school.get("schoolname"));
        entity.add("schoolcode", school.get("schoolcode"));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, ent);
        JsonObject out = ok("userEntity", entity);
        out.addProperty("token", token);
        out.add("changePassword", u.get("changePassword"));
        return out;
    }

    private JsonObject validate(JsonObject user, Map<String, String> q) {
        String msg;
        if (!user.get("userid").getAsString().equals(q.get("userId"))) {
            msg = "用户信息不一致";
        } else if ("1".equals(q.get("roomType"))) {
            JsonObject l = find("lessons", x -> is(x, "rtid", q.get("rtid")) && is(x, "roomid", q.get("roomid")) && is(x, "gradeid", user.get("gradeid").getAsString()));
            int st = l == null ? -1 : l.get("opertstatus").getAsInt();
            msg = l == null ? "课程不存在" : st == 3 ? "" : st == 1 ? "课程直播已结束" : "课程直播尚未开始";
        } else {
            JsonObject r = find("rooms", x -> is(x, "roomId", q.get("roomid")) && is(x, "gradeid", user.get("gradeid").getAsString()));
            msg = r == null ? "您不能进入该直播间" : r.get("open").getAsBoolean() ? "" : "直播间未开放";
        }
        JsonObject out = ok("data", new JsonPrimitive(msg.isEmpty()));
        out.addProperty("msg", msg);
        return out;
    }

    private static JsonObject page(List<JsonObject> all, Map<String, String> q, String curKey, String sizeKey, String listKey) {
        int cur = Integer.parseInt(q.getOrDefault(curKey, "1"));
        int size = Integer.parseInt(q.getOrDefault(sizeKey, "10"));
        JsonArray items = new JsonArray();
        for (int i = Math.max(0, (cur - 1) * size); i < Math.min(all.size(), cur * size); i++) items.add(all.get(i));
        JsonObject pg = new JsonObject();
        pg.addProperty("cur", cur);
        pg.addProperty("total", all.size());
        JsonObject data = new JsonObject();
        data.add(listKey, items);
        data.add("page", pg);
        return data;
    }

    private List<JsonObject> rows(String table, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(table)) {
            if (p.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonObject find(String table, Predicate<JsonObject> p) {
        List<JsonObject> r = rows(table, p);
        return r.isEmpty() ? null : r.get(0);
    }

    private static JsonObject ent(JsonObject user) {
        return user.getAsJsonObject("entity");
    }

    private static boolean is(JsonObject o, String key, String value) {
        return o.has(key) && o.get(key).getAsString().equals(value);
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        return o;
    }

    private static JsonObject ok(String key, JsonElement value) {
        JsonObject o = ok();
        o.add(key, value);
        return o;
    }

    private static JsonObject data(int value) {
        JsonObject o = ok();
        o.addProperty("data", value);
        return o;
    }

    private static JsonObject fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }
}
