/*
 * Stand-in for the cloud class API server (Api.HOST), which can't be had here: a small HTTP server
 * answering every call of net/ApiService at its path (/cloudapi/index.php?m=Home&c=..&a=..) with
 * answers computed from the request and a data file (stubs/cloudapi.json by default). Record times
 * are kept there as days before today. The boxes' IPs, warnings and alarm flags live in memory.
 * Run (see README.md): main starts it on -Dcloudapi.port (8080) with -Dcloudapi.data.
 */
package cloudapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class CloudApiServer {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private final JsonObject data;
    private final Map<String, JsonObject> boxes = new HashMap<>();
    private final HttpServer server;

    private CloudApiServer(int port, Path dataFile) throws IOException {
        try (Reader in = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(in).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cloudapi/index.php", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public static CloudApiServer start(int port, Path dataFile) throws IOException {
        return new CloudApiServer(port, dataFile);
    }

    public static void main(String[] args) throws IOException {
        CloudApiServer s = start(Integer.getInteger("cloudapi.port", 8080),
                Paths.get(System.getProperty("cloudapi.data", "stubs/cloudapi.json")));
        System.out.println("cloud API stand-in at " + s.baseUrl());
    }

    /** The base URL to give the app's RetrofitClient. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/cloudapi/";
    }

    public void stop() {
        server.stop(0);
    }

    /** What the box of that campus and MAC has reported (ip, address, warnings, police_flag), or null. */
    public synchronized JsonObject box(String userId, String mac) {
        return boxes.get(userId + "/" + mac);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            p.putAll(form(new String(readAll(ex), StandardCharsets.UTF_8)));
        }
        JsonObject answer;
        synchronized (this) {
            answer = answer(p.getOrDefault("a", ""), p);
        }
        byte[] body = (answer == null ? "{}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String action, Map<String, String> p) {
        switch (action) {
            case "studentapplogin":
                return studentLogin(find("students", "stu_name", p.get("stu_name")), "stu_pass", p.get("stu_pass"));
            case "parentlogin":
                return studentLogin(find("students", "phone", p.get("phone")), "phone_pass", p.get("phone_pass"));
            case "teacherlogin": {
                JsonObject t = find("teachers", "login_name", p.get("login_name"));
                if (t == null || !is(t, "type", p.get("type")) || !is(t, "login_password", p.get("login_password"))) {
                    return result(1, "用户名或密码错误", null);
                }
                return result(0, "登录成功", without(t, "type", "login_password"));
            }
            case "webuserlogin": {
                JsonObject a = find("agents", "username", p.get("username"));
                boolean ok = a != null && is(a, "password", p.get("password"));
                return ok ? result(0, "登录成功", without(a, "password")) : result(1, "用户名或密码错误", null);
            }
            case "getdictdata": {
                JsonObject r = code(0, "meg", "");
                r.add("dicts", all("dicts", "type", p.get("type")));
                return r;
            }
            case "baseinfo": {
                JsonObject r = code(0, "meg", "");
                r.add("years", data.get("years"));
                r.add("subjects", data.get("subjects"));
                return r;
            }
            case "getbystuidbaselogs":
                return result(0, "", records("base", "stu_id", p.get("stu_id"), p));
            case "getbystuidkindlogs":
                return result(0, "", records("special", "stu_id", p.get("stu_id"), p));
            case "getstuviewauth": {
                JsonArray rules = all("rules", "stu_id", p.get("stu_id"));
                return rules.size() == 0 ? result(1, "暂无数据", null) : result(0, "", rules);
            }
            case "groupbyteacherid":
                return teacherTotals(p);
            case "findstuinfobyid": {
                JsonObject s = find("students", "id", p.get("id"));
                return s == null ? result(1, "学生不存在", null) : result(0, "", without(s, "stu_pass", "phone_pass"));
            }
            case "getparentValue": {
                List<JsonElement> versions = new ArrayList<>();
                data.getAsJsonArray("versions").forEach(versions::add);
                versions.sort((a, b) -> b.getAsJsonObject().get("app_version").getAsInt() - a.getAsJsonObject().get("app_version").getAsInt());
                return result(0, "", new Gson().toJsonTree(versions));
            }
            case "submitipaddress":
                return boxReport(p, "ip", p.get("ip_address"), "address", p.get("address"));
            case "warningaddress":
                return boxReport(p, "warning", p.get("user_name") + " " + p.get("location_name"));
            case "updatepolicelog":
                return boxReport(p, "police_flag", "1");
            default:
                return null;
        }
    }

    private JsonObject studentLogin(JsonObject s, String passKey, String pass) {
        if (s == null || !is(s, passKey, pass)) {
            return code(1, "meg", "用户名或密码错误");
        }
        JsonObject r = code(0, "meg", "登录成功");
        r.add("stuinfo", without(s, "stu_pass", "phone_pass"));
        r.add("sturule", all("rules", "stu_id", s.get("id").getAsString()));
        return r;
    }

    /** Records of that kind whose key matches, within start_time..end_time, of year_id when given. */
    private JsonArray records(String kind, String key, String value, Map<String, String> p) {
        long start = millis(p.get("start_time"), Long.MIN_VALUE);
        long end = millis(p.get("end_time"), Long.MAX_VALUE);
        String year = p.getOrDefault("year_id", "");
        JsonArray out = new JsonArray();
        for (JsonElement e : all("records", "kind", kind)) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            long at = watchedAt(r);
            if (!is(r, key, value) || at < start || at > end || (!year.isEmpty() && !is(r, "year_id", year))) {
                continue;
            }
            r.addProperty("create_time", new SimpleDateFormat(TIME).format(new Date(at)));
            r.addProperty("year_name", name("years", r.get("year_id"), "year_name"));
            r.addProperty("stage_name", name("stages", r.get("stage_id"), "stage_name"));
            r.addProperty("model_name", name("models", r.get("model_id"), "model_name"));
            r.addProperty("teacher_name", name("teachers", r.get("teacher_id"), "teacher_name"));
            r.addProperty("type_name", "base".equals(kind) ? "基础课" : r.get("model_name").getAsString());
            out.add(r);
        }
        return out;
    }

    private JsonObject teacherTotals(Map<String, String> p) {
        JsonObject t = find("teachers", "id", p.get("teacher_id"));
        JsonObject r = new JsonObject();
        boolean known = t != null && is(t, "type", p.get("type"));
        r.addProperty("code", known ? "200" : "400");
        if (!known) {
            return r;
        }
        JsonArray base = records("base", "teacher_id", p.get("teacher_id"), p);
        JsonArray special = records("special", "teacher_id", p.get("teacher_id"), p);
        JsonArray total = new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("sum", String.valueOf(base.size()));
        total.add(all);
        r.add("baseinfo", total);
        r.add("basestageinfo", group(base, "stage_id", "stage_name", t));
        r.add("kindinfo", group(special, "model_id", "model_name", t));
        return r;
    }

    private JsonArray group(JsonArray records, String idKey, String nameKey, JsonObject teacher) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonElement e : records) {
            JsonObject r = e.getAsJsonObject();
            JsonObject g = groups.computeIfAbsent(r.get(idKey).getAsString(), id -> {
                JsonObject o = new JsonObject();
                o.addProperty(idKey, id);
                o.addProperty(nameKey, r.get(nameKey).getAsString());
                o.addProperty("teacher_id", teacher.get("id").getAsString());
                o.addProperty("teacher_name", teacher.get("teacher_name").getAsString());
                o.addProperty("sum", "0");
                return o;
            });
            g.addProperty("sum", String.valueOf(g.get("sum").getAsInt() + 1));
        }
        JsonArray out = new JsonArray();
        groups.values().forEach(out::add);
        return out;
    }

    /** Records the keys and values given, in pairs, for the box of that campus and MAC. */
    private JsonObject boxReport(Map<String, String> p, String... keysAndValues) {
        if (find("agents", "id", p.get("user_id")) == null) {
            return result(1, "校区不存在", null);
        }
        JsonObject box = boxes.computeIfAbsent(p.get("user_id") + "/" + p.get("dev_mac"), k -> new JsonObject());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            box.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return result(0, "", null);
    }

    private long watchedAt(JsonObject r) {
        long day = 24L * 3600 * 1000;
        long today = millis(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), 0);
        return today - r.get("days_ago").getAsLong() * day + 10 * 3600 * 1000;
    }

    /** A time as the app sends it, with or without the time of day; none gives unbounded. */
    private static long millis(String time, long unbounded) {
        if (time == null || time.isEmpty()) {
            return unbounded;
        }
        for (String pattern : new String[]{TIME, "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern).parse(time).getTime();
            } catch (ParseException ignored) {
            }
        }
        throw new IllegalArgumentException("bad time " + time);
    }

    private String name(String table, JsonElement id, String nameKey) {
        JsonObject row = id == null ? null : find(table, "id", id.getAsString());
        return row == null ? null : row.get(nameKey).getAsString();
    }

    private JsonObject find(String table, String key, String value) {
        JsonArray rows = all(table, key, value);
        return rows.size() == 0 ? null : rows.get(0).getAsJsonObject();
    }

    private JsonArray all(String table, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(table)) {
            if (is(e.getAsJsonObject(), key, value)) {
                out.add(e);
            }
        }
        return out;
    }

    private static boolean is(JsonObject o, String key, String value) {
        return value != null && o.has(key) && o.get(key).getAsString().equals(value);
    }

    private static JsonObject without(JsonObject o, String... keys) {
        JsonObject copy = o.deepCopy();
        for (String k : keys) {
            copy.remove(k);
        }
        return copy;
    }

    private static JsonObject code(int code, String msgKey, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty(msgKey, msg);
        return r;
    }

    private static JsonObject result(int code, String message, JsonElement data) {
        JsonObject r = code(code, "message", message);
        if (data != null) {
            r.add("data", data);
        }
        return r;
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            m.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try (InputStream in = ex.getRequestBody()) {
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }
}
