/*
 * Stand-in for the app's backend server (which can't be had): what no job creates, from the data
 * file - home tiles and news, common config, login backgrounds, version info, library categories,
 * prices and complaint reasons.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

final class InfoApi extends Api {

    InfoApi(StandInServer s) {
        super(s);
        on("home_data", r -> ok(db.data.get("home_data")));
        on("news_list", r -> page(r, list(db.data.getAsJsonArray("news")), "iid"));
        on("common_config", r -> ok(db.data.get("common_config")));
        on("login_bg", r -> {
            List<JsonObject> l = list(db.data.getAsJsonArray("login_bg"));
            return ok(arr(r.has("type") ? where(l, "type", r.s("type")) : l));
        });
        on("check_version", r -> {
            JsonObject v = db.data.getAsJsonObject("version");
            boolean newer = is(v, "platform", r.s("platform", "android")) && compare(str(v, "no"), r.s("no")) > 0;
            return ok(obj("result", newer, "info", v));
        });
        on("lib_class_list", r -> {
            JsonArray all = db.data.getAsJsonArray("lib_class");
            if (r.s("usertoken").isEmpty()) return ok(all);
            JsonArray used = new JsonArray();
            JsonObject owner = find(db.users, "usertoken", r.s("usertoken"));
            if (owner != null) for (JsonObject lib : db.published(owner)) used.addAll(lib.getAsJsonArray("lcids"));
            return ok(db.classesOf(used));
        });
        on("lib_price_list", r -> {
            List<JsonObject> l = list(db.data.getAsJsonArray("prices"));
            return ok(arr(r.has("type") ? where(l, "type", r.s("type")) : l));
        });
        on("tousu_list", r -> ok(db.data.get("tousu")));
    }

    /** Compares dotted version numbers. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = part(x, i) - part(y, i);
            if (d != 0) return d;
        }
        return 0;
    }

    private static int part(String[] v, int i) {
        try {
            return i < v.length ? Integer.parseInt(v[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
