/*
 * Stand-in for the app's backend server (which can't be had): a user's files - the folder trees of
 * materials (scores) and of courseware (sets of scores), the usual-measure library, and the score
 * info the viewer reads for any score it opens.
 */
package standin.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class MaterialApi extends Api {

    MaterialApi(StandInServer s) {
        super(s);
        on("material_list", r -> page(r, copies(folder(db.materials, r, "mid")), "mid"));
        on("material_add", r -> {
            if (r.s("name").isEmpty()) return fail("请输入名称");
            if (!isFolder(db.materials, "mid", r, r.i("pid", 0))) return fail("目录不存在");
            int id = db.nextId();
            JsonObject m = obj("mid", id, "id", id, "uid", r.uid(), "pid", r.i("pid", 0), "type", r.i("type", 0), "name", r.s("name"),
                    "intro", r.s("intro"), "score_json", r.s("score_json"), "score_pic", r.s("score_pic"), "lid", r.i("lid", 0),
                    "save_to", r.i("save_to", 0), "sort", 0, "source", 0, "status", 1, "dimension", "", "dimension_type", 0,
                    "create_time", now(), "update_time", now());
            db.materials.add(m);
            return ok(shareInfo(m));
        });
        on("material_update", r -> {
            JsonObject m = mine(db.materials, "mid", r, r.i("mid", 0));
            if (m == null) return fail("文件不存在");
            if (r.has("name") && r.s("name").isEmpty()) return fail("请输入名称");
            if (r.has("pid") && !isFolder(db.materials, "mid", r, r.i("pid", 0))) return fail("目录不存在");
            if (r.has("pid")) m.addProperty("pid", r.i("pid", 0));
            for (String k : new String[]{"name", "intro", "score_json", "score_pic"}) if (r.has(k)) m.addProperty(k, r.s(k));
            if (r.has("sort")) m.addProperty("sort", r.i("sort", 0));
            m.addProperty("update_time", now());
            return ok(shareInfo(m));
        });
        on("material_move", r -> move(db.materials, "mid", r, r.ids("mids"), r.i("mid", 0)));
        on("material_del", r -> {
            del(db.materials, "mid", r, r.ids("mids"));
            return ok();
        });
        on("material_all", r -> ok(arr(scores(db.materials, "mid", r, r.ids("mids")))));

        on("courseware_list", r -> {
            List<JsonObject> l = copies(folder(db.courseware, r, "cid"));
            for (JsonObject c : l) c.addProperty("cm_count", where(db.coursewareItems, "cid", str(c, "cid")).size());
            return page(r, l, "cid");
        });
        on("courseware_add", r -> {
            if (r.s("name").isEmpty()) return fail("请输入名称");
            if (!isFolder(db.courseware, "cid", r, r.i("pid", 0))) return fail("目录不存在");
            int id = db.nextId();
            db.courseware.add(obj("cid", id, "id", id, "uid", r.uid(), "pid", r.i("pid", 0), "type", r.i("type", 0), "name", r.s("name"),
                    "intro", r.s("intro"), "status", 1, "lid", 0, "sort", 0, "create_time", now(), "update_time", now()));
            addScores(db, id, 0, scores(db.materials, "mid", r, r.ids("mids")));
            return ok(obj("cid", id));
        });
        on("courseware_update", r -> {
            JsonObject c = mine(db.courseware, "cid", r, r.i("cid", 0));
            if (c == null) return fail("课件不存在");
            if (r.has("name") && r.s("name").isEmpty()) return fail("请输入名称");
            for (String k : new String[]{"name", "intro"}) if (r.has(k)) c.addProperty(k, r.s(k));
            if (r.has("sort")) c.addProperty("sort", r.i("sort", 0));
            if (r.has("cmids")) {
                List<Integer> keep = r.ids("cmids");
                db.coursewareItems.removeIf(i -> is(i, "cid", str(c, "cid")) && !keep.contains(num(i, "id")));
            }
            addScores(db, num(c, "cid"), 0, scores(db.materials, "mid", r, r.ids("mids")));
            c.addProperty("update_time", now());
            return ok();
        });
        on("courseware_move", r -> move(db.courseware, "cid", r, r.ids("cids"), r.i("pid", 0)));
        on("courseware_del", r -> {
            List<Integer> gone = new ArrayList<>();
            for (JsonObject c : del(db.courseware, "cid", r, r.ids("cids"))) gone.add(num(c, "cid"));
            db.coursewareItems.removeIf(i -> gone.contains(num(i, "cid")));
            return ok();
        });
        on("courseware_details", r -> {
            int id = r.i("id", 0);
            // type and id come back as asked, for the copy (courseware_save) to name the same source.
            JsonObject k = obj("id", id, "cid", id, "status", 1, "type", r.i("type", 1), "pid", 0, "lid", 0, "share", 1, "save", 0, "buy", 0,
                    "buy_log", 0, "comment_log", 0, "edit", 0, "release", 0);
            JsonObject src;
            List<JsonObject> items;
            if (r.i("type", 1) == 1) {
                src = mine(db.courseware, "cid", r, id);
                if (src == null || num(src, "type") != 0) return fail("课件不存在");
                items = where(db.coursewareItems, "cid", id);
                k.addProperty("edit", 1);
                k.addProperty("release", 1);
            } else {
                src = r.i("type", 1) == 2 ? find(db.libs, "lid", id) : libOfOrder(r, id);
                if (src == null || num(src, "type") != 1) return fail("课件不存在");
                items = where(db.coursewareItems, "lid", str(src, "lid"));
                libFlags(k, r, src, r.i("type", 1) == 3);
            }
            for (String key : new String[]{"name", "intro", "create_time", "update_time"}) k.add(key, src.get(key));
            k.add("score", arr(copies(items)));
            k.addProperty("cm_count", items.size());
            k.addProperty("share_url", items.isEmpty() ? "" : str(items.get(0), "score_pic"));
            k.addProperty("share_icon", items.isEmpty() ? "" : str(items.get(0), "score_pic"));
            return ok(k);
        });
        on("courseware_save", r -> {
            JsonObject lib = r.i("type", 2) == 2 ? find(db.libs, "lid", r.i("id", 0)) : libOfOrder(r, r.i("id", 0));
            if (lib == null || num(lib, "type") != 1 || !db.canRead(r.user, lib)) return fail("课件不存在或未购买");
            int id = db.nextId();
            db.courseware.add(obj("cid", id, "id", id, "uid", r.uid(), "pid", 0, "type", 0, "name", str(lib, "name"), "intro", str(lib, "intro"),
                    "status", 1, "lid", num(lib, "lid"), "sort", 0, "create_time", now(), "update_time", now()));
            addScores(db, id, 0, where(db.coursewareItems, "lid", str(lib, "lid")));
            return ok(obj("cid", id));
        });
        on("course_all_material", r -> {
            List<Integer> cids = new ArrayList<>();
            for (JsonObject c : withContents(db.courseware, "cid", own(db.courseware, "cid", r, r.ids("cids")))) cids.add(num(c, "cid"));
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject i : db.coursewareItems) if (cids.contains(num(i, "cid"))) items.add(i.deepCopy());
            return page(r, items, "id");
        });

        on("usual_lib_add", r -> {
            if (r.s("name").isEmpty()) return fail("请输入名称");
            int id = db.nextId();
            db.usualLibs.add(obj("ulid", id, "id", id, "uid", r.uid(), "type", 0, "name", r.s("name"), "score_json", r.s("score_json"),
                    "score_pic", r.s("score_pic"), "speed", r.d("speed"), "rhythm_molecular", r.i("rhythm_molecular", 4),
                    "rhythm_denominator", r.i("rhythm_denominator", 4), "section", r.s("section"), "create_time", now()));
            return ok(obj("ulid", id));
        });
        on("usual_lib_list", r -> {
            List<JsonObject> l = copies(where(db.usualLibs, "uid", r.i("type", 0) == 1 ? "0" : r.uid()));
            l.sort(order("create_time", "ulid"));
            return page(r, l, "ulid");
        });
        on("usual_lib_del", r -> {
            List<Integer> ids = r.ids("ulids");
            db.usualLibs.removeIf(o -> is(o, "uid", r.uid()) && ids.contains(num(o, "ulid")));
            return ok();
        });

        on("score_info", r -> {
            int id = r.i("id", 0);
            int type = r.i("type", 0);
            JsonObject o = obj("id", -1, "type", type, "lid", 0, "dimension_type", 0, "share", 0, "save", 0, "buy", 0, "buy_log", 0,
                    "comment_log", 0, "edit", 0, "release", 0, "task", 0, "price", "0");
            JsonObject src;
            if (type == 0) {
                src = mine(db.materials, "mid", r, id);
                if (src == null || num(src, "type") != 0) return fail("乐谱不存在");
                for (String k : new String[]{"share", "save", "edit", "release"}) o.addProperty(k, 1);
                o.addProperty("id", id);
            } else if (type == 2 || type == 3) {
                src = type == 2 ? find(db.libs, "lid", id) : libOfOrder(r, id);
                if (src == null || num(src, "type") != 0) return fail("乐谱不存在");
                libFlags(o, r, src, type == 3);
            } else if (type == 4) {
                src = find(db.taskMaterials, "tmid", id);
                JsonObject task = src == null ? null : find(db.tasks, "tid", str(src, "tid"));
                boolean student = task != null && find(where(db.taskUsers, "tid", str(task, "tid")), "uid", r.uid()) != null;
                if (task == null || !student && !is(task, "uid", r.uid())) return fail("乐谱不存在");
                o.addProperty("task", student ? 1 : 0);
                o.addProperty("dimension_type", num(src, "dimension_type"));
            } else if (type == 5) {
                src = find(db.coursewareItems, "id", id);
                JsonObject c = src == null ? null : find(db.courseware, "cid", str(src, "cid"));
                JsonObject lib = src == null ? null : find(db.libs, "lid", str(src, "lid"));
                if (!(c != null && is(c, "uid", r.uid()) || lib != null && db.canRead(r.user, lib))) return fail("乐谱不存在");
                o.addProperty("save", 1);
                o.addProperty("share", 1);
            } else {
                return fail("乐谱不存在");
            }
            for (String k : new String[]{"name", "intro", "score_json", "score_pic", "create_time", "update_time"}) o.add(k, src.get(k));
            o.addProperty("share_title", str(src, "name"));
            o.addProperty("share_icon", str(src, "score_pic"));
            o.addProperty("share_url", str(src, "score_pic"));
            return ok(o);
        });
    }

    /** The viewer's buttons for a library item: buy until it is free, owned or bought. */
    private void libFlags(JsonObject o, Req r, JsonObject lib, boolean bought) {
        boolean buy = !bought && !db.canRead(r.user, lib);
        o.addProperty("buy", buy ? 1 : 0);
        o.addProperty("save", buy ? 0 : 1);
        o.addProperty("share", 1);
        o.addProperty("buy_log", is(lib, "uid", r.uid()) ? 1 : 0);
        o.addProperty("comment_log", 1);
        o.addProperty("lid", num(lib, "lid"));
        o.addProperty("price", str(lib, "price"));
    }

    /** The library item of the user's paid order (a purchase record's blid). */
    private JsonObject libOfOrder(Req r, int orderId) {
        JsonObject order = find(db.paidOrders(), "order_id", orderId);
        return order == null || !is(order, "uid", r.uid()) ? null : find(db.libs, "lid", str(order, "relevance_id"));
    }

    private static JsonObject shareInfo(JsonObject m) {
        return obj("mid", num(m, "mid"), "share_url", str(m, "score_pic"), "share_icon", str(m, "score_pic"), "share_title", str(m, "name"));
    }

    /** Copies the scores into a courseware (cid) or a published courseware (lid). */
    static void addScores(Store db, int cid, int lid, List<JsonObject> scores) {
        for (JsonObject m : scores) {
            int id = db.nextId();
            JsonObject item = obj("id", id, "cmid", id, "cid", cid, "lid", lid, "mid", num(m, "mid"), "type", 0, "source", 0, "status", 1,
                    "dimension", "", "dimension_type", 0, "create_time", now(), "update_time", now());
            for (String k : new String[]{"name", "intro", "score_json", "score_pic"}) item.add(k, m.get(k));
            db.coursewareItems.add(item);
        }
    }

    /** Copies of the user's scores among the ids and in the folders among them. */
    static List<JsonObject> scores(List<JsonObject> all, String idKey, Req r, List<Integer> ids) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : withContents(all, idKey, own(all, idKey, r, ids))) if (num(o, "type") == 0) l.add(o.deepCopy());
        return l;
    }

    static List<JsonObject> copies(List<JsonObject> l) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : l) out.add(o.deepCopy());
        return out;
    }

    static JsonObject mine(List<JsonObject> all, String idKey, Req r, int id) {
        JsonObject o = find(all, idKey, id);
        return o != null && is(o, "uid", r.uid()) ? o : null;
    }

    private static List<Integer> own(List<JsonObject> all, String idKey, Req r, List<Integer> ids) {
        List<Integer> l = new ArrayList<>();
        for (int id : ids) if (mine(all, idKey, r, id) != null) l.add(id);
        return l;
    }

    private static boolean isFolder(List<JsonObject> all, String idKey, Req r, int pid) {
        JsonObject f = mine(all, idKey, r, pid);
        return pid == 0 || f != null && num(f, "type") == 1;
    }

    private static JsonObject move(List<JsonObject> all, String idKey, Req r, List<Integer> ids, int pid) {
        if (!isFolder(all, idKey, r, pid)) return fail("目标目录不存在");
        for (int id : ids) {
            if (mine(all, idKey, r, id) == null) return fail("文件不存在");
            for (JsonObject c : withContents(all, idKey, Collections.singletonList(id))) if (num(c, idKey) == pid) return fail("不能移到自身里面");
        }
        for (int id : ids) mine(all, idKey, r, id).addProperty("pid", pid);
        return ok();
    }

    /** Deletes the user's items with the ids and all in them; answers what went. */
    private static List<JsonObject> del(List<JsonObject> all, String idKey, Req r, List<Integer> ids) {
        List<JsonObject> gone = withContents(all, idKey, own(all, idKey, r, ids));
        all.removeAll(gone);
        return gone;
    }
}
