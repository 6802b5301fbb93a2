/*
 * Stand-in for the app's backend server (which can't be had): the common part of its endpoint
 * groups - the answer shape {"code","msg","data","hasnext","lastid"}, paging and small JSON helpers.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

abstract class Api {
    static final int PAGE_SIZE = 20;

    interface Handler {
        /** Answers a JsonObject, or a Req.Bytes for non-JSON answers. */
        Object call(Req r) throws Exception;
    }

    final StandInServer server;
    final Store db;
    final String base;

    Api(StandInServer server) {
        this.server = server;
        this.db = server.store;
        this.base = server.base;
    }

    void on(String name, Handler h) {
        server.routes.put(name, h);
    }

    static JsonObject ok(JsonElement data) {
        JsonObject o = obj("code", 0, "msg", "ok", "hasnext", 0, "lastid", "");
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    static JsonObject ok() {
        return ok(new JsonObject());
    }

    static JsonObject fail(int code, String msg) {
        return obj("code", code, "msg", msg, "hasnext", 0, "lastid", "");
    }

    static JsonObject fail(String msg) {
        return fail(1, msg);
    }

    /** One page of the list: after the item whose idKey is lastid when pageflag asks for the next page. */
    static JsonObject page(Req r, List<JsonObject> list, String idKey) {
        String last = r.s("lastid", "0");
        int from = 0;
        if (!r.s("pageflag", "1").equals("0") && !last.equals("0") && !last.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                if (str(list.get(i), idKey).equals(last)) from = i + 1;
            }
        }
        int to = Math.min(list.size(), from + PAGE_SIZE);
        JsonObject o = ok(arr(list.subList(from, to)));
        o.addProperty("hasnext", to < list.size() ? 1 : 0);
        o.addProperty("lastid", to > from ? str(list.get(to - 1), idKey) : from > 0 ? last : "0");
        return o;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static void put(JsonObject o, String k, Object v) {
        if (v instanceof JsonElement) o.add(k, (JsonElement) v);
        else if (v instanceof Number) o.addProperty(k, (Number) v);
        else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
        else if (v == null) o.add(k, JsonNull.INSTANCE);
        else o.addProperty(k, v.toString());
    }

    static JsonArray arr(Collection<? extends JsonElement> l) {
        JsonArray a = new JsonArray();
        for (JsonElement e : l) a.add(e);
        return a;
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null) for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String k) {
        return (int) dbl(o, k);
    }

    static double dbl(JsonObject o, String k) {
        try {
            return Double.parseDouble(str(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean is(JsonObject o, String k, Object v) {
        return str(o, k).equals(String.valueOf(v));
    }

    static JsonObject find(List<JsonObject> l, String k, Object v) {
        for (JsonObject o : l) if (is(o, k, v)) return o;
        return null;
    }

    static List<JsonObject> where(List<JsonObject> l, String k, Object v) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : l) if (is(o, k, v)) out.add(o);
        return out;
    }

    static boolean has(JsonArray a, Object v) {
        return a != null && a.contains(new JsonPrimitive(String.valueOf(v)));
    }

    /** An amount as the app shows it, e.g. "6" or "9.9". */
    static String money(double v) {
        return new java.math.BigDecimal(String.valueOf(Math.round(v * 100) / 100.0)).stripTrailingZeros().toPlainString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Order of a user's files: by name, newest first, or else by their sort number then newest first. */
    static Comparator<JsonObject> order(String sort, String idKey) {
        Comparator<JsonObject> newest = Comparator.comparingInt((JsonObject o) -> -num(o, idKey));
        if (sort.equals("name")) return Comparator.comparing((JsonObject o) -> str(o, "name")).thenComparing(newest);
        if (sort.equals("create_time")) return Comparator.comparingDouble((JsonObject o) -> -dbl(o, "create_time")).thenComparing(newest);
        return Comparator.comparingInt((JsonObject o) -> num(o, "sort")).thenComparing(newest);
    }

    /** The user's items of a folder tree with their pid (or all matching the search), folders only for type 1. */
    static List<JsonObject> folder(List<JsonObject> all, Req r, String idKey) {
        String search = r.s("search");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : all) {
            if (!is(o, "uid", r.uid())) continue;
            if (search.isEmpty() ? num(o, "pid") != r.i("pid", 0) : !str(o, "name").contains(search)) continue;
            if (r.s("type").equals("1") && num(o, "type") != 1) continue;
            l.add(o);
        }
        l.sort(order(r.s("sort"), idKey));
        return l;
    }

    /** The items with the given ids and everything in the folders among them. */
    static List<JsonObject> withContents(List<JsonObject> all, String idKey, List<Integer> ids) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all) {
            if (ids.contains(num(o, idKey)) && !out.contains(o)) {
                out.add(o);
                List<Integer> sub = new ArrayList<>();
                for (JsonObject c : all) if (num(c, "pid") == num(o, idKey) && num(o, "type") == 1) sub.add(num(c, idKey));
                for (JsonObject c : withContents(all, idKey, sub)) if (!out.contains(c)) out.add(c);
            }
        }
        return out;
    }
}
