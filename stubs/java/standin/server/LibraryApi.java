/*
 * Stand-in for the app's backend server (which can't be had): the shared library - publishing
 * materials and courseware, the rights to publish, browsing, orders (never paid here: billing can't
 * be had), purchase records, comments and complaints. A library item's "free" is "1" for a paid item.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

final class LibraryApi extends Api {

    LibraryApi(StandInServer s) {
        super(s);
        on("lib_add", r -> {
            int type = r.i("type", 0);
            JsonObject src = MaterialApi.mine(type == 0 ? db.materials : db.courseware, type == 0 ? "mid" : "cid", r, r.i("source_id", 0));
            if (src == null || num(src, "type") != 0) return fail("作品不存在");
            JsonObject refused = refuse(r);
            return refused != null ? refused : publish(r, type, src);
        });
        on("release", r -> {
            JsonObject refused = refuse(r);
            if (refused != null) return refused;
            JsonObject m = MaterialApi.mine(db.materials, "mid", r, r.i("mid", 0));
            if (m == null || num(m, "type") != 0) {
                int id = db.nextId();
                m = obj("mid", id, "id", id, "uid", r.uid(), "pid", 0, "type", 0, "lid", 0, "sort", 0, "source", 0, "status", 1,
                        "dimension", "", "dimension_type", 0, "create_time", now());
                db.materials.add(m);
            }
            for (String k : new String[]{"name", "intro", "score_json", "score_pic"}) if (!r.s(k).isEmpty()) m.addProperty(k, r.s(k));
            m.addProperty("update_time", now());
            return publish(r, 0, m);
        });
        on("release_audit", r -> {
            int need = num(db.data.getAsJsonObject("common_config"), "auth_release_material_limit");
            if (MaterialApi.scores(db.materials, "mid", r, r.ids("mids")).size() < need) return fail("请选择" + need + "首自己的乐谱");
            r.user.addProperty("issue_auth", 2);
            System.out.println("[stand-in server] publishing right granted to user " + r.uid() + " (no reviewer here)");
            return ok();
        });
        on("charge_audit", r -> {
            int need = num(db.data.getAsJsonObject("common_config"), "auth_charge_release_limit");
            if (num(db.userInfo(r.user), "free_score_count") < need) return fail("免费发布满" + need + "首后才能申请");
            r.user.addProperty("charge_auth", 2);
            System.out.println("[stand-in server] paid-publishing right granted to user " + r.uid() + " (no reviewer here)");
            return ok();
        });
        on("lib_list_new", r -> {
            JsonObject owner = find(db.users, "usertoken", r.s("usertoken"));
            double from = r.d("s_create_time");
            double to = r.has("e_create_time") ? r.d("e_create_time") + 86400 : Double.MAX_VALUE;
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject lib : db.libs) {
                if (r.s("type").equals("1") ? !is(lib, "uid", r.uid()) : !is(lib, "status", 1)) continue;
                if (!r.s("lcid").isEmpty() && !has(lib.getAsJsonArray("lcids"), r.s("lcid"))) continue;
                if (r.i("free", 0) == 1 && !is(lib, "free", 1) || r.i("free", 0) == 2 && is(lib, "free", 1)) continue;
                if (!r.s("uid").isEmpty() && !is(lib, "uid", r.s("uid"))) continue;
                if (!r.s("usertoken").isEmpty() && (owner == null || !is(lib, "uid", str(owner, "uid")))) continue;
                if (!str(lib, "name").contains(r.s("search")) || dbl(lib, "create_time") < from || dbl(lib, "create_time") >= to) continue;
                l.add(book(r, lib));
            }
            Comparator<JsonObject> newest = order("create_time", "lid");
            l.sort(r.i("sort", 0) == 1 ? Comparator.comparingInt((JsonObject o) -> -num(o, "sales")).thenComparing(newest)
                    : r.i("sort", 0) == 2 ? order("name", "lid") : newest);
            return page(r, l, "lid");
        });
        on("lib_user_list", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject u : db.users) {
                List<JsonObject> works = new ArrayList<>();
                for (JsonObject lib : db.published(u)) {
                    if (r.s("lcid").isEmpty() || has(lib.getAsJsonArray("lcids"), r.s("lcid"))) works.add(book(r, lib));
                }
                if (works.isEmpty() || !str(u, "nickname").contains(r.s("search"))) continue;
                JsonObject o = db.publicUser(u);
                o.add("library", arr(works));
                l.add(o);
            }
            return page(r, l, "uid");
        });
        on("create_order", r -> {
            int id = r.i("id", 0);
            int kind = r.i("type", 0);
            double price;
            if (kind == 0) {
                JsonObject lib = find(db.libs, "lid", id);
                if (lib == null) return fail("作品不存在");
                if (is(lib, "uid", r.uid())) return fail("不能购买自己的作品");
                if (!is(lib, "free", 1)) return fail("免费作品无需购买");
                if (db.purchase(r.user, lib) != null) return fail("已购买");
                price = dbl(lib, "price");
            } else {
                JsonObject plan = find(list(db.data.getAsJsonArray("member_list")), "mpid", id);
                if (plan == null) return fail("会员套餐不存在");
                price = dbl(plan, "price");
            }
            int oid = db.nextId();
            JsonObject o = obj("order_id", oid, "order_no", "SO" + now() + oid, "uid", r.uid(), "relevance_id", id, "kind", kind,
                    "pay_back", String.valueOf(kind), "type", 0, "total_price", money(price), "actual_price", money(price), "pay_price", money(price),
                    "official_tax_price", "0", "breaks_price", "0", "pay_time", 0, "pay_way", "", "pay_serial_number", "", "wx_pay_params", "",
                    "remark", "", "status", 0, "create_time", now());
            db.orders.add(o);
            return ok(o.deepCopy());
        });
        on("create_pay_order", r -> {
            JsonObject o = find(db.orders, "order_id", r.i("order_id", 0));
            if (o == null || !is(o, "uid", r.uid())) return fail("订单不存在");
            if (is(o, "status", 1)) return fail("订单已支付");
            if (r.s("pay_way").equals("balance") && !r.user.has("pay_pwd")) return fail("请先设置支付密码");
            if (r.s("pay_way").equals("balance") && !is(r.user, "pay_pwd", r.s("pwd"))) return fail("支付密码错误");
            o.addProperty("pay_way", r.s("pay_way"));
            System.out.println("[stand-in server] order " + str(o, "order_id") + " by " + r.s("pay_way") + " left unpaid (no payment can be had here)");
            if (r.s("pay_way").equals("balance")) return fail(2, "支付未完成，订单未支付");
            // What the pay apps would be handed: a QR code picture for a scan, the order for an app payment.
            JsonObject param = obj("balance", false);
            String way = r.s("pay_way");
            if (way.endsWith("_scan")) param.addProperty(way, base + "img/" + way + "_" + str(o, "order_no") + ".png");
            if (way.equals("wechat_app")) param.add(way, wechatPay(o));
            if (way.equals("alipay_app")) param.addProperty(way, "out_trade_no=" + str(o, "order_no") + "&total_amount=" + str(o, "pay_price"));
            return ok(obj("order_id", str(o, "order_id"), "pay_way", way, "pay_status", "unpaid", "payParam", param));
        });
        on("sucai_buy_record", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : db.paidOrders()) {
                JsonObject lib = is(o, "kind", 0) ? find(db.libs, "lid", str(o, "relevance_id")) : null;
                if (lib == null || !str(lib, "name").contains(r.s("search"))) continue;
                if (r.has("lid") ? !is(lib, "lid", r.s("lid")) || !is(lib, "uid", r.uid()) : !is(o, "uid", r.uid())) continue;
                JsonObject c = find(db.comments, "order_id", str(o, "order_id"));
                double time = dbl(o, "pay_time") > 0 ? dbl(o, "pay_time") : dbl(o, "create_time");
                JsonObject rec = obj("blid", num(o, "order_id"), "bmid", str(lib, "source_id"), "lid", str(lib, "lid"), "name", str(lib, "name"),
                        "intro", str(lib, "intro"), "uid", str(lib, "uid"), "type", num(lib, "type"), "source_data", "", "stave", "", "pattern", "",
                        "comment_status", c == null ? 1 : 2, "create_time", (long) time, "update_time", (long) time, "order_id", str(o, "order_id"),
                        "library_comment", c == null ? null : c.deepCopy(), "library_classify", db.classesOf(lib.getAsJsonArray("lcids")), "orders", o.deepCopy());
                rec.add("user", db.publicUser(db.user(r.has("lid") ? str(o, "uid") : str(lib, "uid"))));
                l.add(rec);
            }
            l.sort(order("create_time", "blid"));
            return page(r, l, "blid");
        });
        on("add_comment", r -> {
            JsonObject o = find(db.paidOrders(), "order_id", r.i("order_id", 0));
            if (o == null || !is(o, "uid", r.uid()) || !is(o, "kind", 0)) return fail("订单不存在或未支付");
            if (find(db.comments, "order_id", str(o, "order_id")) != null) return fail("已评论过");
            if (r.s("content").isEmpty()) return fail("请输入评论内容");
            int id = db.nextId();
            db.comments.add(obj("lcid", id, "lid", num(o, "relevance_id"), "order_id", num(o, "order_id"), "content", r.s("content"),
                    "uid", r.uid(), "level", Math.round(r.d("level")), "create_time", now(), "update_time", now()));
            return ok();
        });
        on("comment_list", r -> {
            List<JsonObject> l = MaterialApi.copies(where(db.comments, "lid", r.s("lid")));
            for (JsonObject c : l) c.add("user", db.publicUser(db.user(str(c, "uid"))));
            l.sort(order("create_time", "lcid"));
            return page(r, l, "lcid");
        });
        on("tousu_add", r -> {
            if (find(db.libs, "lid", r.s("lid")) == null) return fail("作品不存在");
            int id = db.nextId();
            db.complaints.add(obj("id", id, "uid", r.uid(), "lid", r.s("lid"), "cmid", r.s("cmid"), "content", r.s("content"), "create_time", now()));
            System.out.println("[stand-in server] complaint about library item " + r.s("lid") + ": " + r.s("content"));
            return ok();
        });
    }

    /**
     * What WeChat's app is handed for an app payment (a PayReq): the merchant of the data file, a prepay id for the order,
     * signed as WeChat Pay signs it (MD5 of the fields in key order and the merchant's key, in upper case).
     */
    private JsonObject wechatPay(JsonObject o) throws Exception {
        JsonObject m = db.data.getAsJsonObject("wechat_pay");
        // The prepay id is made here from the order number, whereas a real merchant backend gets
        // it from WeChat Pay's unified order call, so WeChat's app has no real payment to complete
        // with it.
        JsonObject p = obj("appid", str(m, "appid"), "noncestr", UUID.randomUUID().toString().replace("-", ""), "package", "Sign=WXPay",
                "partnerid", str(m, "partnerid"), "prepayid", "wx" + str(o, "order_no"), "timestamp", String.valueOf(now()));
        StringBuilder signed = new StringBuilder();
        for (String k : p.keySet()) signed.append(k).append('=').append(str(p, k)).append('&');
        byte[] md5 = MessageDigest.getInstance("MD5").digest((signed + "key=" + str(m, "key")).getBytes(StandardCharsets.UTF_8));
        p.addProperty("sign", String.format("%032X", new BigInteger(1, md5)));
        p.add("package_value", p.remove("package"));
        return p;
    }

    /** Why the user may not publish what the request asks, or null. */
    private JsonObject refuse(Req r) {
        if (num(r.user, "issue_auth") != 2) return fail("请先在高级权限中申请发布权限");
        if (r.ids("lcids").isEmpty()) return fail("请选择分类");
        if (!r.s("apple_product").isEmpty() && price(r) == null) return fail("价格不存在");
        if (price(r) != null && dbl(price(r), "price") > 0 && num(r.user, "charge_auth") != 2) return fail("请先申请收费发布权限");
        return null;
    }

    private JsonObject price(Req r) {
        return r.s("apple_product").isEmpty() ? null : find(list(db.data.getAsJsonArray("prices")), "apple_product", r.s("apple_product"));
    }

    /** Publishes (or publishes again) a material (type 0) or courseware (type 1) as it is now. */
    private JsonObject publish(Req r, int type, JsonObject src) {
        int sourceId = num(src, type == 0 ? "mid" : "cid");
        JsonObject lib = null;
        for (JsonObject l : db.published(r.user)) if (num(l, "type") == type && num(l, "source_id") == sourceId) lib = l;
        if (lib == null) {
            lib = obj("lid", db.nextId(), "uid", r.uid(), "type", type, "source_id", sourceId, "mid", String.valueOf(sourceId), "status", "1",
                    "official", "0", "stave", "", "pattern", "", "source_data", "", "download", "0", "register_sync", "0", "remark", "",
                    "status_remark", "", "create_time", now());
            db.libs.add(lib);
        }
        for (String k : new String[]{"name", "intro", "score_json", "score_pic"}) lib.add(k, src.get(k));
        JsonArray lcids = new JsonArray();
        for (int id : r.ids("lcids")) lcids.add(String.valueOf(id));
        lib.add("lcids", lcids);
        double price = price(r) == null ? 0 : dbl(price(r), "price");
        lib.addProperty("price", money(price));
        lib.addProperty("free", price > 0 ? "1" : "0");
        lib.addProperty("apple_product", r.s("apple_product"));
        lib.addProperty("update_time", now());
        if (type == 1) {
            String lid = str(lib, "lid");
            db.coursewareItems.removeIf(i -> is(i, "lid", lid));
            MaterialApi.addScores(db, 0, num(lib, "lid"), MaterialApi.copies(where(db.coursewareItems, "cid", sourceId)));
        }
        return ok(obj("lid", num(lib, "lid")));
    }

    /** A library item as the lists show it to the asking user. */
    private JsonObject book(Req r, JsonObject lib) {
        JsonObject o = lib.deepCopy();
        int sales = 0;
        for (JsonObject order : db.paidOrders()) if (is(order, "kind", 0) && is(order, "relevance_id", str(lib, "lid"))) sales++;
        JsonObject owner = db.user(str(lib, "uid"));
        o.addProperty("sales", String.valueOf(sales));
        o.addProperty("is_buy", db.purchase(r.user, lib) != null ? "1" : "0");
        o.addProperty("comment_number", String.valueOf(where(db.comments, "lid", str(lib, "lid")).size()));
        o.addProperty("score_number", str(o, "comment_number"));
        o.add("library_classify", db.classesOf(lib.getAsJsonArray("lcids")));
        o.add("user", db.publicUser(owner));
        o.addProperty("nickname", str(owner, "nickname"));
        o.addProperty("head", str(owner, "head"));
        return o;
    }
}
