/*
 * Stand-in for the app's backend server (which can't be had): its one in-memory store - what the
 * app has sent (users, materials, courseware, library items, orders, classes, tasks, messages ...),
 * uploaded files, pending picture/SMS codes, and the data file for what no job creates.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {
    /** The data file (system property standin.data, else standin/server/data.json on the class path or under stubs/java). */
    public final JsonObject data;
    public final List<JsonObject> users = new ArrayList<>();
    public final List<JsonObject> materials = new ArrayList<>();
    public final List<JsonObject> courseware = new ArrayList<>();
    /** Scores inside a courseware (cid) or inside a published courseware (lid). */
    public final List<JsonObject> coursewareItems = new ArrayList<>();
    public final List<JsonObject> usualLibs = new ArrayList<>();
    public final List<JsonObject> libs = new ArrayList<>();
    /** status 0 unpaid, 1 paid; kind 0 library item, 1 VIP plan. */
    public final List<JsonObject> orders = new ArrayList<>();
    public final List<JsonObject> comments = new ArrayList<>();
    public final List<JsonObject> complaints = new ArrayList<>();
    public final List<JsonObject> students = new ArrayList<>();
    public final List<JsonObject> classes = new ArrayList<>();
    public final List<JsonObject> classMembers = new ArrayList<>();
    public final List<JsonObject> tasks = new ArrayList<>();
    public final List<JsonObject> taskMaterials = new ArrayList<>();
    public final List<JsonObject> taskUsers = new ArrayList<>();
    public final List<JsonObject> taskResults = new ArrayList<>();
    public final List<JsonObject> messages = new ArrayList<>();
    public final List<JsonObject> consults = new ArrayList<>();
    public final List<JsonObject> withdrawals = new ArrayList<>();
    public final Map<String, byte[]> files = new HashMap<>();
    /** Picture codes by uuid and SMS codes by mobile, as printed on the console. */
    public final Map<String, String> imgCodes = new HashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Login tokens that a later login replaced. */
    public final Set<String> replacedTokens = new HashSet<>();
    private final String base;
    private int lastId = 1000;

    Store(String base) {
        this.base = base;
        this.data = JsonParser.parseString(readData().replace("${base}", base)).getAsJsonObject();
        usualLibs.addAll(Api.list(data.getAsJsonArray("usual_lib")));
        // a system measure's file as the editor uploads one: Base64 of the gzipped JSON of its MeasureModule
        for (JsonObject o : usualLibs) files.put("usual_lib/" + Api.str(o, "ulid") + ".txt", o.remove("file").getAsString().getBytes(StandardCharsets.UTF_8));
    }

    public synchronized int nextId() {
        return ++lastId;
    }

    JsonObject user(String uid) {
        return Api.find(users, "uid", uid);
    }

    public JsonObject userByMobile(String mobile) {
        return mobile.isEmpty() ? null : Api.find(users, "mobile", mobile);
    }

    JsonObject userByToken(String token) {
        return token.isEmpty() ? null : Api.find(users, "token", token);
    }

    public JsonObject newUser(String mobile) {
        int id = nextId();
        String usertoken = UUID.randomUUID().toString().replace("-", "");
        boolean teacher = Api.has(data.getAsJsonArray("teacher_mobiles"), mobile);
        JsonObject u = Api.obj("uid", String.valueOf(id), "mobile", mobile, "nickname", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)),
                "head", base + "img/head" + id + ".png", "address", "", "sex", "", "birthday", "", "status", "1", "role", teacher ? 2 : 1,
                "level", 0, "wechat_auth", 0, "wechat_name", "", "openid", "", "unionid", "", "issue_auth", 0, "charge_auth", 0,
                "member_status", 0, "member_end_time", 0, "auth_code_status", 0, "auth_code_end_time", 0, "video_intro", "",
                "usertoken", usertoken, "qrcode", base + "img/" + usertoken + ".png", "login_status", 1, "push_id", "", "device", "", "dev_type", "", "token", "");
        users.add(u);
        return u;
    }

    public String newToken(JsonObject u) {
        if (!Api.str(u, "token").isEmpty()) replacedTokens.add(Api.str(u, "token"));
        String token = UUID.randomUUID().toString();
        u.addProperty("token", token);
        return token;
    }

    /** What user_info answers: the stored user with the counts and sums derived from the store. */
    public JsonObject userInfo(JsonObject u) {
        JsonObject o = publicUser(u);
        for (String k : new String[]{"mobile", "wechat_name", "openid", "unionid", "push_id", "device", "dev_type", "auth_code_status", "auth_code_end_time", "member_end_time"}) o.add(k, u.get(k));
        int free = 0;
        for (JsonObject l : published(u)) if (!Api.is(l, "free", 1) && Api.num(l, "type") == 0) free++;
        o.addProperty("free_score_count", free);
        o.addProperty("class_count", Api.where(classes, "puid", Api.str(u, "uid")).size());
        o.addProperty("balance", balance(u));
        o.addProperty("set_password", u.has("pay_pwd") ? 1 : 0);
        return o;
    }

    /** What other users see of a user. */
    JsonObject publicUser(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"uid", "nickname", "head", "address", "sex", "birthday", "status", "role", "level", "issue_auth", "charge_auth",
                "member_status", "video_intro", "usertoken", "qrcode", "login_status", "wechat_auth"}) o.add(k, u.get(k));
        o.addProperty("score_count", published(u).size());
        return o;
    }

    List<JsonObject> published(JsonObject u) {
        return Api.where(libs, "uid", Api.str(u, "uid"));
    }

    List<JsonObject> paidOrders() {
        return Api.where(orders, "status", 1);
    }

    /** Sales of the user's library items less the withdrawals asked for. */
    double balance(JsonObject u) {
        double sum = 0;
        for (JsonObject o : paidOrders()) {
            JsonObject lib = Api.is(o, "kind", 0) ? Api.find(libs, "lid", Api.str(o, "relevance_id")) : null;
            if (lib != null && Api.is(lib, "uid", Api.str(u, "uid"))) sum += Api.dbl(o, "pay_price");
        }
        for (JsonObject w : Api.where(withdrawals, "uid", Api.str(u, "uid"))) sum -= Api.dbl(w, "price");
        return Math.round(sum * 100) / 100.0;
    }

    /** The paid order by which the user bought the library item, or null. */
    JsonObject purchase(JsonObject u, JsonObject lib) {
        for (JsonObject o : paidOrders()) {
            if (Api.is(o, "uid", Api.str(u, "uid")) && Api.is(o, "kind", 0) && Api.is(o, "relevance_id", Api.str(lib, "lid"))) return o;
        }
        return null;
    }

    /** Whether the user may see a library item's content: own, free or bought. */
    boolean canRead(JsonObject u, JsonObject lib) {
        return Api.is(lib, "uid", Api.str(u, "uid")) || !Api.is(lib, "free", 1) || purchase(u, lib) != null;
    }

    JsonObject message(String uid, int type, String title, String intro, JsonObject act) {
        int id = nextId();
        JsonObject m = Api.obj("mid", id, "uid", uid, "type", type, "title", title, "intro", intro, "is_read", "0",
                "operating", "0", "operating_button", act == null ? 0 : 1, "create_time", Api.now());
        if (act != null) m.add("act", act);
        messages.add(m);
        return m;
    }

    private static String readData() {
        try {
            String path = System.getProperty("standin.data");
            InputStream in = path != null ? new FileInputStream(path) : Store.class.getResourceAsStream("data.json");
            if (in == null) in = new FileInputStream(new File("stubs/java/standin/server/data.json"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server: data file not found", e);
        }
    }

    JsonArray classesOf(JsonArray lcids) {
        JsonArray a = new JsonArray();
        for (JsonObject c : Api.list(data.getAsJsonArray("lib_class"))) if (Api.has(lcids, Api.str(c, "lcid"))) a.add(c);
        return a;
    }
}
