/*
 * Stand-in for the app's backend server (which can't be had): teaching - a teacher's students
 * (requests and invitations become messages; accepting one makes the student) and classes of them,
 * practice tasks and their results, messages, and consultation questions.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

final class ClassApi extends Api {

    ClassApi(StandInServer s) {
        super(s);
        on("student_list", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject st : where(db.students, "puid", r.uid())) {
                JsonObject u = db.user(str(st, "uid"));
                if (r.i("cid", 0) > 0 && member(r.i("cid", 0), str(st, "uid")) != null) continue;
                if (!str(u, "nickname").contains(r.s("search")) && !str(u, "mobile").contains(r.s("search"))) continue;
                l.add(classStudent(st, null));
            }
            l.sort(order("create_time", "sid"));
            return r.has("cid") ? ok(arr(l)) : page(r, l, "sid");
        });
        on("student_search", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject u : db.users) {
                if (r.s("search").isEmpty() || u == r.user || !is(u, "mobile", r.s("search")) && !str(u, "nickname").contains(r.s("search"))) continue;
                JsonObject o = db.publicUser(u);
                o.addProperty("yet", student(r.uid(), str(u, "uid")) != null ? 1 : 0);
                l.add(o);
            }
            return ok(arr(l));
        });
        on("student_add", r -> {
            JsonObject other = find(db.users, "usertoken", r.s("usertoken"));
            if (other == null || other == r.user) return fail("用户不存在");
            boolean meTeacher = num(r.user, "role") == 2;
            if (r.i("type", 0) == 0) {
                if (!meTeacher) return fail("只有老师可以添加学员");
                if (student(r.uid(), str(other, "uid")) == null) addStudent(r.uid(), str(other, "uid"));
                db.message(str(other, "uid"), 1, "新的老师", str(r.user, "nickname") + " 已将你添加为学员", null);
                return ok();
            }
            if (!meTeacher && num(other, "role") != 2) return fail("对方不是老师");
            JsonObject teacher = meTeacher ? r.user : other;
            JsonObject pupil = meTeacher ? other : r.user;
            if (student(str(teacher, "uid"), str(pupil, "uid")) != null) return fail("已是学员");
            db.message(str(other, "uid"), 1, meTeacher ? "学员邀请" : "学员申请",
                    str(r.user, "nickname") + (meTeacher ? " 邀请你成为学员" : " 申请成为你的学员"),
                    obj("kind", "student", "teacher", str(teacher, "uid"), "student", str(pupil, "uid")));
            return ok();
        });
        on("student_del", r -> {
            JsonObject st = find(where(db.students, "puid", r.uid()), "sid", r.s("sid"));
            if (st == null) return fail("学员不存在");
            db.students.remove(st);
            db.classMembers.removeIf(m -> is(m, "sid", str(st, "sid")));
            return ok();
        });

        on("class_list", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : where(db.classes, "puid", r.uid())) if (str(c, "name").contains(r.s("search"))) l.add(classInfo(c));
            l.sort(order("create_time", "cid"));
            return page(r, l, "cid");
        });
        on("class_student", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : where(db.classes, "puid", r.uid())) l.add(classInfo(c));
            l.sort(order("create_time", "cid"));
            return ok(arr(l));
        });
        on("class_create", r -> {
            if (num(r.user, "role") != 2) return fail("只有老师可以创建班级");
            if (r.s("name").isEmpty()) return fail("请输入班级名称");
            int id = db.nextId();
            JsonObject c = obj("cid", id, "puid", r.uid(), "name", r.s("name"), "create_time", now(), "update_time", now());
            db.classes.add(c);
            join(r, c, r.ids("sids"));
            return ok(obj("cid", id));
        });
        on("class_user_add", r -> {
            JsonObject c = myClass(r);
            if (c == null) return fail("班级不存在");
            join(r, c, r.ids("sids"));
            return ok();
        });
        on("class_user_list", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (int cid : r.ids("cids")) {
                JsonObject c = find(where(db.classes, "puid", r.uid()), "cid", cid);
                if (c != null) for (JsonObject m : where(db.classMembers, "cid", cid)) l.add(classStudent(m, m));
            }
            return page(r, l, "cuid");
        });
        on("class_user_del", r -> {
            JsonObject c = myClass(r);
            if (c == null) return fail("班级不存在");
            List<Integer> cuids = r.ids("cuids");
            db.classMembers.removeIf(m -> is(m, "cid", str(c, "cid")) && cuids.contains(num(m, "cuid")));
            return ok();
        });
        on("class_update", r -> {
            JsonObject c = myClass(r);
            if (c == null) return fail("班级不存在");
            if (r.s("name").isEmpty()) return fail("请输入班级名称");
            c.addProperty("name", r.s("name"));
            c.addProperty("update_time", now());
            return ok();
        });
        on("class_dissolve", r -> {
            JsonObject c = myClass(r);
            if (c == null) return fail("班级不存在");
            db.classes.remove(c);
            db.classMembers.removeIf(m -> is(m, "cid", str(c, "cid")));
            return ok();
        });

        on("msg_list", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject m : where(db.messages, "uid", r.uid())) {
                if (num(m, "type") != r.i("type", 0)) continue;
                JsonObject o = m.deepCopy();
                o.remove("act");
                l.add(o);
            }
            l.sort(order("create_time", "mid"));
            JsonObject answer = page(r, l, "mid");
            for (JsonElement e : answer.getAsJsonArray("data")) find(db.messages, "mid", str(e.getAsJsonObject(), "mid")).addProperty("is_read", "1");
            return answer;
        });
        on("msg_unread", r -> {
            int n = 0;
            for (JsonObject m : where(db.messages, "uid", r.uid())) if (is(m, "is_read", 0)) n++;
            return ok(obj("number", n));
        });
        on("msg_opt", r -> {
            JsonObject m = find(where(db.messages, "uid", r.uid()), "mid", r.s("mid"));
            if (m == null || !m.has("act")) return fail("消息不存在");
            if (!is(m, "operating", 0)) return fail("已处理过");
            if (!r.s("status").equals("1") && !r.s("status").equals("-1")) return fail("操作无效");
            m.addProperty("operating", r.s("status"));
            m.addProperty("is_read", "1");
            JsonObject act = m.getAsJsonObject("act");
            if (r.s("status").equals("1")) {
                if (student(str(act, "teacher"), str(act, "student")) == null) addStudent(str(act, "teacher"), str(act, "student"));
            }
            return ok();
        });

        on("task_add", r -> {
            if (r.s("title").isEmpty()) return fail("请输入任务名称");
            int id = db.nextId();
            JsonObject t = obj("tid", id, "uid", r.uid(), "status", "1", "create_time", now());
            db.tasks.add(t);
            return saveTask(r, t);
        });
        on("task_update", r -> {
            JsonObject t = find(where(db.tasks, "uid", r.uid()), "tid", r.s("tid"));
            if (t == null) return fail("任务不存在");
            if (r.s("title").isEmpty()) return fail("请输入任务名称");
            return saveTask(r, t);
        });
        on("task_list", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject t : db.tasks) {
                boolean mine = r.i("type", 0) == 0 ? is(t, "uid", r.uid()) : taskUser(t, r.uid()) != null;
                if (mine && (str(t, "title").contains(r.s("search")))) l.add(taskInfo(t, r.uid()));
            }
            l.sort(order("create_time", "tid"));
            return page(r, l, "tid");
        });
        on("task_details", r -> {
            JsonObject t = visibleTask(r, r.s("tid"));
            return t == null ? fail("任务不存在") : ok(taskInfo(t, r.uid()));
        });
        on("task_material", r -> {
            JsonObject t = visibleTask(r, r.s("tid"));
            if (t == null) return fail("任务不存在");
            boolean teacher = is(t, "uid", r.uid());
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject tm : where(db.taskMaterials, "tid", str(t, "tid"))) {
                JsonObject o = teacher ? tm.deepCopy() : progress(tm, r.uid());
                int done = 0;
                for (JsonObject tu : where(db.taskUsers, "tid", str(t, "tid"))) if (finished(tm, str(tu, "uid"))) done++;
                o.addProperty("finish_number", String.valueOf(done));
                o.addProperty("unfinish_number", String.valueOf(where(db.taskUsers, "tid", str(t, "tid")).size() - done));
                l.add(o);
            }
            return page(r, l, "tmid");
        });
        on("task_user", r -> {
            JsonObject t = find(where(db.tasks, "uid", r.uid()), "tid", r.s("tid"));
            if (t == null) return fail("任务不存在");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject tu : where(db.taskUsers, "tid", str(t, "tid"))) {
                JsonObject o = tu.deepCopy();
                int done = 0;
                int total = 0;
                for (JsonObject tm : where(db.taskMaterials, "tid", str(t, "tid"))) {
                    total++;
                    if (finished(tm, str(tu, "uid"))) done++;
                }
                o.addProperty("finish_number", done);
                o.addProperty("unfinish_number", total - done);
                o.addProperty("finish_status", done == total ? 1 : 0);
                o.add("user", db.publicUser(db.user(str(tu, "uid"))));
                l.add(o);
            }
            return ok(arr(l));
        });
        on("task_finish_info", r -> {
            JsonObject tu = find(db.taskUsers, "tuid", r.s("tuid"));
            JsonObject t = tu == null ? null : find(where(db.tasks, "uid", r.uid()), "tid", str(tu, "tid"));
            if (t == null) return fail("学员不存在");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject tm : where(db.taskMaterials, "tid", str(t, "tid"))) l.add(progress(tm, str(tu, "uid")));
            return ok(arr(l));
        });
        on("task_completed", r -> {
            JsonObject tm = find(db.taskMaterials, "tmid", r.s("tmid"));
            JsonObject t = tm == null ? null : find(db.tasks, "tid", str(tm, "tid"));
            if (t == null || taskUser(t, r.uid()) == null) return fail("任务不存在");
            JsonObject res = result(tm, r.uid());
            if (res == null) {
                res = obj("id", db.nextId(), "tid", num(t, "tid"), "tmid", num(tm, "tmid"), "uid", r.uid(), "finish_dimension", 0, "max_score", 0,
                        "create_time", now());
                db.taskResults.add(res);
            }
            if (r.d("score") >= 60) res.addProperty("finish_dimension", num(res, "finish_dimension") + 1);
            res.addProperty("max_score", Math.max(dbl(res, "max_score"), r.d("score")));
            res.addProperty("update_time", now());
            return ok();
        });

        on("consult_list", r -> {
            List<JsonObject> l = MaterialApi.copies(where(db.consults, "uid", r.uid()));
            l.sort(order("create_time", "qid"));
            return page(r, l, "qid");
        });
        on("consult_add", r -> {
            if (r.s("ask").isEmpty()) return fail("请输入问题");
            db.consults.add(obj("qid", db.nextId(), "uid", r.uid(), "ask", r.s("ask"), "answer", "", "create_time", now()));
            System.out.println("[stand-in server] question from user " + r.uid() + ": " + r.s("ask"));
            return ok();
        });
    }

    private JsonObject student(String teacher, String pupil) {
        for (JsonObject st : where(db.students, "puid", teacher)) if (is(st, "uid", pupil)) return st;
        return null;
    }

    private JsonObject addStudent(String teacher, String pupil) {
        int id = db.nextId();
        JsonObject st = obj("sid", id, "puid", teacher, "uid", pupil, "create_time", now(), "update_time", now());
        db.students.add(st);
        return st;
    }

    private JsonObject member(int cid, String uid) {
        return find(where(db.classMembers, "cid", cid), "uid", uid);
    }

    private JsonObject myClass(Req r) {
        return find(where(db.classes, "puid", r.uid()), "cid", r.s("cid"));
    }

    /** Each of the teacher's students among the sids joins the class and is told so. */
    private void join(Req r, JsonObject c, List<Integer> sids) {
        for (int sid : sids) {
            JsonObject st = find(where(db.students, "puid", r.uid()), "sid", sid);
            if (st == null || member(num(c, "cid"), str(st, "uid")) != null) continue;
            db.classMembers.add(obj("cuid", db.nextId(), "cid", num(c, "cid"), "sid", sid, "uid", str(st, "uid"), "puid", r.uid(),
                    "create_time", now(), "update_time", now()));
            db.message(str(st, "uid"), 1, "加入班级", str(r.user, "nickname") + " 已将你加入班级 " + str(c, "name"), null);
        }
    }

    /** A student (or a class member when m is given) as ClassStudentListBean reads it. */
    private JsonObject classStudent(JsonObject st, JsonObject m) {
        JsonObject o = obj("cuid", m == null ? 0 : num(m, "cuid"), "cid", m == null ? 0 : num(m, "cid"), "sid", num(st, "sid"),
                "uid", num(st, "uid"), "puid", num(st, "puid"), "create_time", num(st, "create_time"), "update_time", num(st, "update_time"));
        o.add("user", db.publicUser(db.user(str(st, "uid"))));
        return o;
    }

    private JsonObject classInfo(JsonObject c) {
        JsonObject o = c.deepCopy();
        List<JsonObject> members = new ArrayList<>();
        List<String> heads = new ArrayList<>();
        for (JsonObject m : where(db.classMembers, "cid", str(c, "cid"))) {
            members.add(classStudent(m, m));
            heads.add(str(db.user(str(m, "uid")), "head"));
        }
        o.addProperty("user_num", members.size());
        o.add("heads", new com.google.gson.Gson().toJsonTree(heads));
        o.add("class_user", arr(members));
        return o;
    }

    /** Stores the task's fields, its materials (kept by source, so results stay) and its students. */
    private JsonObject saveTask(Req r, JsonObject t) {
        String tid = str(t, "tid");
        t.addProperty("title", r.s("title"));
        t.addProperty("description", r.s("description"));
        t.addProperty("end_time", (long) r.d("end_time"));
        t.addProperty("update_time", now());
        List<JsonObject> kept = new ArrayList<>();
        JsonElement material = r.s("material").isEmpty() ? null : JsonParser.parseString(r.s("material"));
        if (material != null && material.isJsonArray()) {
            for (JsonObject sucai : list(material.getAsJsonArray())) {
                JsonObject tm = null;
                for (JsonObject old : where(db.taskMaterials, "tid", tid)) {
                    if (is(old, "source", str(sucai, "source")) && is(old, "source_id", str(sucai, "source_id"))) tm = old;
                }
                if (tm == null) {
                    tm = obj("tmid", db.nextId(), "tid", num(t, "tid"), "create_time", now());
                    db.taskMaterials.add(tm);
                }
                for (String k : new String[]{"name", "intro", "score_json", "score_pic", "source", "source_id", "dimension", "dimension_type"}) {
                    if (sucai.has(k)) tm.add(k, sucai.get(k));
                }
                tm.addProperty("update_time", now());
                kept.add(tm);
            }
            db.taskMaterials.removeIf(tm -> is(tm, "tid", tid) && !kept.contains(tm));
        }
        List<String> pupils = new ArrayList<>();
        for (int sid : r.ids("sids")) {
            JsonObject st = find(where(db.students, "puid", r.uid()), "sid", sid);
            if (st == null) continue;
            pupils.add(str(st, "uid"));
            if (taskUser(t, str(st, "uid")) == null) {
                db.taskUsers.add(obj("tuid", db.nextId(), "tid", num(t, "tid"), "uid", str(st, "uid"), "sid", sid, "puid", r.uid(), "create_time", now()));
                db.message(str(st, "uid"), 0, "新任务", str(r.user, "nickname") + " 给你布置了任务：" + r.s("title"), null);
            }
        }
        db.taskUsers.removeIf(tu -> is(tu, "tid", tid) && !pupils.contains(str(tu, "uid")));
        return ok(obj("tid", num(t, "tid")));
    }

    private JsonObject taskUser(JsonObject t, String uid) {
        return find(where(db.taskUsers, "tid", str(t, "tid")), "uid", uid);
    }

    private JsonObject visibleTask(Req r, String tid) {
        JsonObject t = find(db.tasks, "tid", tid);
        return t != null && (is(t, "uid", r.uid()) || taskUser(t, r.uid()) != null) ? t : null;
    }

    /** The task as TaskListBean reads it; complete tells whether this user finished every material. */
    private JsonObject taskInfo(JsonObject t, String uid) {
        JsonObject o = t.deepCopy();
        List<JsonObject> tms = where(db.taskMaterials, "tid", str(t, "tid"));
        boolean complete = taskUser(t, uid) != null;
        for (JsonObject tm : tms) complete &= finished(tm, uid);
        o.addProperty("material_num", String.valueOf(tms.size()));
        o.addProperty("complete", complete ? "1" : "0");
        if (is(t, "status", 1) && dbl(t, "end_time") > 0 && dbl(t, "end_time") + 86400 < now()) o.addProperty("status", "-1");
        return o;
    }

    private JsonObject result(JsonObject tm, String uid) {
        return find(where(db.taskResults, "tmid", str(tm, "tmid")), "uid", uid);
    }

    /** Passing practices needed: the material's dimension (at least 1). */
    private static int target(JsonObject tm) {
        return Math.max(1, num(tm, "dimension"));
    }

    private boolean finished(JsonObject tm, String uid) {
        return num(result(tm, uid), "finish_dimension") >= target(tm);
    }

    /** A task material with one student's progress on it. */
    private JsonObject progress(JsonObject tm, String uid) {
        JsonObject o = tm.deepCopy();
        JsonObject res = result(tm, uid);
        o.addProperty("finish_dimension", num(res, "finish_dimension"));
        o.addProperty("max_score", money(dbl(res, "max_score")));
        o.addProperty("finish_progress", Math.min(100, num(res, "finish_dimension") * 100 / target(tm)));
        o.addProperty("finish_status", finished(tm, uid) ? "1" : "0");
        return o;
    }
}
