/*
 * Robolectric tests that drive the app's teacher and pupil screens for practice tasks, classes and
 * students, then check the test server's Store. Each test seeds users, students, classes, tasks or
 * materials straight into the Store while holding its monitor. It then logs in, starts a screen,
 * taps views by resource id or shown text, and polls conditions with Ui.waitFor under 5 s limits.
 * Pickers are closed with OK, and their result is handed back to the calling activity with
 * receiveResult. Rows are found on screen by nickname, which is made from the last four digits of
 * a mobile number. switchTo ends all open screens before the next login.
 */
package com.evmeto.musicnotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.GregorianCalendar;
import java.util.List;

import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.factory.TaskFactory;
import com.evmeto.musicnotation.buss.ui.activity.MainTabActivity;
import com.evmeto.musicnotation.buss.ui.activity.MyFabuTaskDetailsActivity;
import com.evmeto.musicnotation.buss.ui.activity.MyTaskDetailsActivity;
import com.evmeto.musicnotation.buss.ui.activity.NoteActivity;
import com.evmeto.musicnotation.buss.ui.fragment.BookFragment;
import com.evmeto.musicnotation.buss.ui.personalCenter.AddStudentActivity;
import com.evmeto.musicnotation.buss.ui.personalCenter.ClassManageActivity;
import com.evmeto.musicnotation.buss.ui.personalCenter.MsgCenterActivity;
import com.evmeto.musicnotation.testing.Ui;
import com.google.gson.JsonObject;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshBase;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

/** Practice tasks, classes and students (J33-J37). */
@RunWith(RobolectricTestRunner.class)
public class TaskClassJobsTest {
    /**
     * Mobile of the teacher account. No helper here creates it, so the Store must already hold it:
     * uid(TEACHER) dereferences its row. Every class, task and material the helpers seed belongs
     * to this user.
     */
    private static final String TEACHER = "13800000002";
    /** A task's end date, 2030-03-05, in seconds. */
    private static final long END = new GregorianCalendar(2030, 2, 5).getTimeInMillis() / 1000;

    /** J37: the teacher adds two students, makes a class of them, renames it and removes one. */
    @Test
    public void teacherMakesClassRenamesItAndRemovesAStudent() throws Exception {
        // newUser numbers come from nextId, so every call yields a fresh user. The mobile is 11
        // characters, so substring(7) keeps its last four digits, the same digits nick uses; this
        // makes the class names unique to this run.
        String a = newUser(), b = newUser();
        String name = "班" + a.substring(7), rename = "新" + name;
        Ui.logIn(TEACHER);
        Ui.start(ClassManageActivity.class, new Intent());
        // rbtn1 selects the tab whose imgAdd opens the student search used in the loop.
        Ui.click("rbtn1");
        for (String m : new String[]{a, b}) {
            Ui.click("imgAdd");
            // The search screen is captured before searching so the loop can later wait for it to
            // finish.
            Activity search = Ui.current;
            Ui.type("editSearch", m);
            Ui.click("btnSearch");
            // Search answers come back from the server asynchronously, so the row showing the
            // user's nickname is awaited, not assumed.
            Ui.waitFor("search answer", () -> Ui.find(nick(m)) != null, 5000);
            clickInRow(nick(m), "btnAdd");
            // Adding a student finishes the search screen. Waiting for that puts the student list
            // back in front before the next imgAdd.
            Ui.waitFor("student added", search::isFinishing, 5000);
        }

        Ui.click("rbtn0");
        Ui.click("imgAdd");
        // add is the class-creation screen. Its btnAdd opens the student picker, and pick later
        // returns the ticked students to it.
        Activity add = Ui.current;
        Ui.type("editName", name);
        Ui.click("btnAdd");
        Ui.waitFor("students to pick", () -> Ui.find(nick(a)) != null && Ui.find(nick(b)) != null, 5000);
        clickInRow(nick(a), "cbox");
        clickInRow(nick(b), "cbox");
        pick(add);
        Ui.click("btnOk");
        Ui.waitFor("class created", add::isFinishing, 5000);
        // The class appearing by name shows that the list reloaded after the creation screen
        // finished.
        Ui.waitFor("class listed", () -> Ui.find(name) != null, 5000);

        clickItem(name);
        Ui.waitFor("members listed", () -> Ui.find(nick(a)) != null && Ui.find(nick(b)) != null, 5000);
        // btnSetting opens a popup window; its rbtn0 shows the editName field for renaming.
        Ui.click("btnSetting");
        popupClick("rbtn0");
        Ui.type("editName", rename);
        Ui.click("btnOk");
        // tvName on the class screen changes only after the rename request is answered, so it is
        // polled rather than read once.
        Ui.waitFor("renamed", () -> ((TextView) Ui.byId("tvName")).getText().toString().equals(rename), 5000);
        clickInRow(nick(a), "cbox");
        // Ticking a's row and then tapping tvDel in the popup removes that member from the class.
        popupClick("tvDel");
        Ui.waitFor("one member left", () -> Ui.find(nick(a)) == null && Ui.find(nick(b)) != null, 5000);
        // The Store lists are read under the same monitor the helpers take, so a server write
        // cannot change them while they are counted.
        synchronized (store()) {
            JsonObject c = findBy(store().classes, "name", rename);
            assertNotNull(c);
            int members = 0;
            // Ids are compared as strings on both sides. getAsString gives the same text whether a
            // row holds the id as a number or as a string, as obj stores it.
            for (JsonObject m : store().classMembers) if (m.get("cid").getAsString().equals(c.get("cid").getAsString())) members++;
            assertEquals(1, members);
        }
    }

    /** J37: a mobile number typed with a space after it still finds the student. */
    @Test
    public void studentSearchFindsANumberTypedWithASpace() throws Exception {
        String a = newUser();
        Ui.logIn(TEACHER);
        Ui.start(AddStudentActivity.class, new Intent());
        // The trailing space is typed on purpose: the search must still match the pupil's number
        // with it.
        Ui.type("editSearch", a + " ");
        Ui.click("btnSearch");
        Ui.waitFor("search answer", () -> Ui.find(nick(a)) != null, 5000);
    }

    /** J33 + J34: a task made for a class's student (a material, a required count, an end date) is in that student's list; a picked material taken out again leaves the others' counts. */
    @Test
    public void taskForAClassStudentShowsInTheirTaskList() throws Exception {
        Ui.logIn(TEACHER);
        // classWith both makes the pupil the teacher's student and puts them in a new class. Its
        // name is returned so the class can be tapped when assigning the task.
        String pupil = newUser(), cls = classWith(pupil), title = "任务" + pupil.substring(7);
        putMaterial(TEACHER, "谱" + title);
        // Two materials are seeded so that one can be removed after picking while the other keeps
        // its typed count.
        putMaterial(TEACHER, "谱乙" + title);
        // The wait below confirms the task page by its heading before imgAdd is tapped.
        Ui.start(BookFragment.class, new Intent().putExtra("index", 2));
        Ui.waitFor("task page", () -> Ui.find("我发布的任务") != null, 5000);
        Ui.click("imgAdd");
        // The creation screen is kept because both pickers below return their choices to it.
        Activity create = Ui.current;
        Ui.type("editName", title);
        Ui.type("editSugject", "每天练");
        Ui.click("btnAddPuzi");
        // btnAddPuzi and then btnSucai open the picker that lists the teacher's materials.
        Ui.click("btnSucai");
        Ui.waitFor("materials", () -> Ui.find("谱" + title) != null, 5000);
        clickItem("谱" + title);
        clickItem("谱乙" + title);
        pick(create);
        // This count of 3 is the value later asserted as the remaining material's dimension.
        Ui.type("editDimension", "3");
        // Removing the second material must leave the first one's typed count untouched.
        clickInRow("谱乙" + title, "btnDel");
        Ui.click("btnSave");                      // no end date yet: asked for one
        assertEquals("请选择任务结束时间", ShadowToast.getTextOfLatestToast());
        Ui.click("tvEndTime");
        // Tapping tvEndTime shows a date dialog; ShadowDialog keeps the latest one shown.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, like GregorianCalendar's, so these values match
        // END's construction.
        date.updateDate(2030, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // tvAddPerson opens the class list. Tapping the class lists its members, and the pupil's
        // box is ticked there.
        Ui.click("tvAddPerson");
        Ui.waitFor("classes", () -> Ui.find(cls) != null, 5000);
        clickItem(cls);
        clickInRow(nick(pupil), "cbox");
        pick(create);
        Ui.click("btnSave");
        // The creation screen finishing is the sign that the save request was answered.
        Ui.waitFor("task saved", create::isFinishing, 5000);
        synchronized (store()) {
            JsonObject t = findBy(store().tasks, "title", title);
            assertEquals(END, t.get("end_time").getAsLong());
            // findBy returns the first material row with this tid. With the second material
            // removed only one remains, and its dimension must be the typed 3.
            assertEquals("3", findBy(store().taskMaterials, "tid", t.get("tid").getAsString()).get("dimension").getAsString());
        }

        switchTo(pupil);
        // Tab index 1 of the main screen shows the logged-in user's task list, where the pupil
        // must find the new title.
        Ui.start(MainTabActivity.class, new Intent().putExtra("index", 1));
        Ui.waitFor("the pupil's task", () -> Ui.find(title) != null, 5000);
    }

    /** J35: the teacher opens a task, sees a pupil's result per material, and edits the task (its end date kept). */
    @Test
    public void teacherSeesAPupilsResultsAndEditsTheTask() throws Exception {
        Ui.logIn(TEACHER);
        String pupil = newUser(), title = "任务" + pupil.substring(7);
        // classWith must run before putTask, because putTask reads the pupil's sid from the
        // students rows.
        classWith(pupil);
        String tid = putTask(title, pupil, "谱甲" + title, "谱乙" + title);
        Ui.logIn(pupil);
        // The result is sent while the pupil is logged in, so it is stored against the pupil. 80
        // is the best score expected on that material's row.
        completed(tmid("谱甲" + title), 80);

        Ui.logIn(TEACHER);
        Ui.start(BookFragment.class, new Intent().putExtra("index", 2));
        Ui.waitFor("task listed", () -> Ui.find(title) != null, 5000);
        clickItem(title);
        Ui.waitFor("details", () -> Ui.find("谱乙" + title) != null && Ui.find(nick(pupil)) != null, 5000);
        clickItem(nick(pupil));
        // The results view loads asynchronously; its completed-count line shows 1 once the single
        // result above is counted.
        Ui.waitFor("results", () -> Ui.find("已完成1个") != null, 5000);
        assertEquals("完成次数：1次", rowText("谱甲" + title, "tvCount"));
        assertEquals("最高得分：80分", rowText("谱甲" + title, "tvDefen"));
        // The second material has no result, so its count must read 0.
        assertEquals("完成次数：0次", rowText("谱乙" + title, "tvCount"));
        // Closing the results view brings back the details screen, where btnEdit is tapped.
        Ui.click("btnClose");

        Ui.click("btnEdit");
        Activity edit = Ui.current;
        // END was stored in seconds; the edit form must show it formatted back as the same day.
        assertEquals("2030-03-05", ((TextView) Ui.byId("tvEndTime")).getText().toString());
        Ui.type("editName", title + "改");
        Ui.click("btnSave");
        Ui.waitFor("task saved", edit::isFinishing, 5000);
        synchronized (store()) {
            JsonObject t = findBy(store().tasks, "tid", tid);
            assertEquals(title + "改", t.get("title").getAsString());
            assertEquals(END, t.get("end_time").getAsLong());
            // Renaming must not drop or duplicate the task's two material rows or its one assigned
            // user. whereIs counts rows whose tid matches.
            assertEquals(2, whereIs(store().taskMaterials, "tid", tid));
            assertEquals(1, whereIs(store().taskUsers, "tid", tid));
        }
    }

    /** J34 + J35: the pupil's and the teacher's task lists, and the teacher's list of a task's materials, show 20; pulling up at the end brings the next page. The pupil sees all of the task's materials. */
    @Test
    public void taskListsLoadTheirNextPageOnPullUp() throws Exception {
        Ui.logIn(TEACHER);
        String pupil = newUser();
        classWith(pupil);
        // 21 tasks is one more than a page of 20, so the next page brings exactly one.
        for (int i = 0; i < 21; i++) putTask("分页" + i + "-" + pupil.substring(7), pupil);
        Ui.start(BookFragment.class, new Intent().putExtra("index", 2));
        // The grid's count is tasks only, while the lists below also count their pull header.
        Ui.waitFor("the teacher's first page", () -> shown("gvTask").getCount() == 20, 5000);
        pullUp("gvTask");
        Ui.waitFor("the teacher's next page", () -> shown("gvTask").getCount() > 20, 5000);

        switchTo(pupil);
        Ui.start(MainTabActivity.class, new Intent().putExtra("index", 1));
        Ui.waitFor("the pupil's first page", () -> shown("lvTask").getCount() == 1 + 20, 5000);   // the pull header, 20 tasks
        pullUp("lvTask");
        Ui.waitFor("the pupil's next page", () -> shown("lvTask").getCount() == 1 + 21, 5000);

        switchTo(TEACHER);
        String[] materials = new String[21];
        for (int i = 0; i < 21; i++) materials[i] = "分页素材" + i + "-" + pupil.substring(7);
        // 21 materials on one task make the teacher's material list page in the same way.
        String tid = putTask("素材分页-" + pupil.substring(7), pupil, materials);
        Ui.start(MyFabuTaskDetailsActivity.class, new Intent().putExtra("id", tid));
        Ui.waitFor("the first page of materials", () -> shown("lvSucai").getCount() == 1 + 20, 5000);
        pullUp("lvSucai");
        Ui.waitFor("the next page of materials", () -> shown("lvSucai").getCount() == 1 + 21, 5000);
        switchTo(pupil);
        // In the pupil's view, llPuzi gets one child per material, so all 21 are shown without
        // paging.
        Ui.start(MyTaskDetailsActivity.class, new Intent().putExtra("id", tid).putExtra("type", 1));
        Ui.waitFor("all materials for the pupil", () -> ((ViewGroup) Ui.byId("llPuzi")).getChildCount() == 21, 5000);
    }

    /** J36: the pupil finds a task by its title, opens it and taps its score to practise it. */
    @Test
    public void pupilFindsATaskAndOpensItsScoreToPractise() throws Exception {
        Ui.logIn(TEACHER);
        // The title ends in two extra characters that the search below drops, so a match on a
        // leading part of the title is what is tested.
        String pupil = newUser(), title = "任务" + pupil.substring(7) + "周练";
        classWith(pupil);
        putTask(title, pupil, "谱" + title);
        Ui.logIn(pupil);
        Ui.start(MainTabActivity.class, new Intent().putExtra("index", 1));
        Ui.type("editSearch", title.substring(0, title.length() - 2));
        // This screen has no search button, so an Enter key press on the field starts the search.
        Ui.byId("editSearch").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Ui.waitFor("found", () -> Ui.find(title) != null, 5000);
        clickItem(title);
        // The details show the description putTask stored (the title with a prefix) and the
        // material's name.
        Ui.waitFor("details", () -> Ui.find("练习" + title) != null && Ui.find("谱" + title) != null, 5000);
        ((ViewGroup) Ui.byId("llPuzi")).getChildAt(0).performClick();
        // Tapping the first score row starts the practice screen. Robolectric records the intent
        // instead of opening it.
        Intent practise = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), practise.getComponent().getClassName());
        // The id extra must be the task material's tmid, and type 4 is the type used to open a
        // task's score in the viewer tests.
        assertEquals(tmid("谱" + title), practise.getIntExtra("id", 0));
        assertEquals(4, practise.getIntExtra("type", 0));
    }

    /** J37: a pupil scans the teacher's code to apply; once the teacher agrees, the pupil is among the teacher's students, until deleted. */
    @Test
    public void pupilJoinsByScanningTheTeachersCode() throws Exception {
        Ui.logIn(TEACHER);
        // The scan payload is JSON holding the teacher's usertoken, read from the Store.
        String code = "{\"usertoken\":\"" + store().userByMobile(TEACHER).get("usertoken").getAsString() + "\"}";
        String pupil = newUser();
        Ui.logIn(pupil);
        // The main screen is kept because the scan result is delivered to it.
        Activity main = Ui.start(MainTabActivity.class, new Intent().putExtra("index", 2));
        Ui.byId("btnScan").performClick();
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The scanner is built from the recorded intent with CODED_CONTENT added. Its result code
        // and intent are then handed to the main screen as a returned result.
        Activity camera = Robolectric.buildActivity(CaptureActivity.class, scan.putExtra(CaptureActivity.CODED_CONTENT, code)).setup().get();
        shadowOf(main).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // The toast is polled because sending the application is asynchronous.
        Ui.waitFor("application sent", () -> "添加申请成功".equals(ShadowToast.getTextOfLatestToast()), 5000);

        switchTo(TEACHER);
        // Message centre index 1 lists applications; the pupil's appears under its application
        // heading.
        Ui.start(MsgCenterActivity.class, new Intent().putExtra("index", 1));
        Ui.waitFor("application", () -> Ui.find("学员申请") != null, 5000);
        clickInRow("学员申请", "btnTongyi");
        // The row's tvSubject turns to the agreed text once the agreement is answered.
        Ui.waitFor("agreed", () -> rowText("学员申请", "tvSubject").equals("已同意"), 5000);
        Ui.start(ClassManageActivity.class, new Intent());
        Ui.click("rbtn1");
        Ui.waitFor("new student", () -> Ui.find(nick(pupil)) != null, 5000);
        clickInRow(nick(pupil), "cbox");
        popupClick("tvDel");
        Ui.waitFor("student deleted", () -> Ui.find(nick(pupil)) == null, 5000);
        synchronized (store()) {
            // Deleting the student must remove the pupil's row from students, not only hide it on
            // screen.
            assertNull(findBy(store().students, "uid", uid(pupil)));
        }
    }

    /** Classes, the create-task button and the task pages are the teacher's (role 2) only. */
    @Test
    public void onlyTeachersGetClassesAndTaskMaking() throws Exception {
        // A freshly made user is not a teacher, so the class, task-creation and published-task
        // entries must be absent.
        Ui.logIn(newUser());
        Ui.start(MainTabActivity.class, new Intent().putExtra("index", 2));
        assertNull(Ui.find("班级管理"));
        Ui.start(MainTabActivity.class, new Intent().putExtra("index", 1));
        assertNull(Ui.find("创建任务"));
        Ui.start(BookFragment.class, new Intent().putExtra("index", 2));
        assertNull(Ui.find("发布的任务"));
        // For such a user the page shows the published-scores heading instead.
        assertNotNull(Ui.find("已发布谱子"));

        switchTo(TEACHER);
        Ui.start(MainTabActivity.class, new Intent().putExtra("index", 2));
        assertNotNull(Ui.find("班级管理"));
        Ui.start(MainTabActivity.class, new Intent().putExtra("index", 1));
        assertNotNull(Ui.find("创建任务"));
        Ui.start(BookFragment.class, new Intent().putExtra("index", 2));
        assertNotNull(Ui.find("发布的任务"));
        assertNotNull(Ui.find("我发布的任务"));
    }

    // --- helpers ---

    private static Store store() {
        // All seeded and server-written data lives in this one Store, and its monitor is the lock
        // every helper takes.
        return Ui.server().store;
    }

    /** A new (student) user; its mobile number's last four digits make its nickname unique. */
    private static String newUser() {
        synchronized (store()) {
            // nextId is taken under the lock, so two callers never get the same number. For id 42
            // the mobile ends in 0042 and the nickname in the same four digits. An id over seven
            // digits lengthens the number, and substring(7) then keeps more than four.
            String mobile = String.format("1370%07d", store().nextId());
            store().newUser(mobile);
            return mobile;
        }
    }

    /** A task of TEACHER's for the pupil (one of TEACHER's students) with these materials (each to pass once), as task_add stores it; its tid. */
    private static String putTask(String title, String pupil, String... materials) {
        // Rows are shaped like the server's task_add records, with every value stored as a string
        // by obj.
        synchronized (store()) {
            int tid = store().nextId();
            long now = System.currentTimeMillis() / 1000;
            store().tasks.add(obj("tid", tid, "uid", uid(TEACHER), "status", 1, "create_time", now, "title", title, "description", "练习" + title,
                    "end_time", END, "update_time", now));
            for (String m : materials) {
                int id = store().nextId();
                // Each material's own id serves as both its tmid and its source_id, and each must
                // be passed once (dimension 1).
                store().taskMaterials.add(obj("tmid", id, "tid", tid, "create_time", now, "name", m, "intro", "", "score_json", "", "score_pic", "",
                        "source", 0, "source_id", id, "dimension", 1, "dimension_type", 1, "update_time", now));
            }
            // The pupil must already have a students row, for example from classWith, since its
            // sid is read here.
            String sid = findBy(store().students, "uid", uid(pupil)).get("sid").getAsString();
            store().taskUsers.add(obj("tuid", store().nextId(), "tid", tid, "uid", uid(pupil), "sid", sid, "puid", uid(TEACHER), "create_time", now));
            // The tid is returned as a string because intents and findBy take it that way.
            return String.valueOf(tid);
        }
    }

    private static int tmid(String name) {
        synchronized (store()) {
            // Material names carry the pupil's digits, so the first row with the name is the
            // wanted one.
            return findBy(store().taskMaterials, "name", name).get("tmid").getAsInt();
        }
    }

    /** The logged-in pupil's practice result for a task material, sent as NoteActivity sends it. */
    private static void completed(int tmid, float score) throws InterruptedException {
        TaskFactory f = new TaskFactory();
        f.setDimension(1);
        f.setScore(score);
        f.setTMid(tmid);
        // makePostRequest returns before the server stores the result, so the store is polled
        // until a taskResults row with this tmid exists.
        AppManager.getInstance().makePostRequest(f.getUrlWithQueryString(Constants.URL_TASK_COMPLETED), f.create(), Constants.URL_TASK_COMPLETED);
        Ui.waitFor("result stored", () -> {
            synchronized (store()) {
                return findBy(store().taskResults, "tmid", String.valueOf(tmid)) != null;
            }
        }, 5000);
    }

    private static int whereIs(List<JsonObject> l, String k, String v) {
        int n = 0;
        // Counts matching rows rather than locating one; rows without the key are skipped. Values
        // are compared as strings.
        for (JsonObject o : l) if (o.has(k) && o.get(k).getAsString().equals(v)) n++;
        return n;
    }

    /** The text of the view with this id in the list row showing text. */
    private static String rowText(String text, String id) {
        View v = Ui.find(text);
        assertNotNull("no " + text + "\n" + Ui.screen(), v);
        // The id name is resolved to the app's resource id at run time.
        int res = v.getResources().getIdentifier(id, "id", v.getContext().getPackageName());
        View target = null;
        // Each ancestor of the text view is searched in turn, going up, until one contains the id.
        // This finds the target inside the nearest row rather than elsewhere on screen.
        for (View p = v; target == null && p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) target = p.findViewById(res);
        return ((TextView) target).getText().toString();
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        // Arguments are read as key and value pairs, and every value is stored as a JSON string.
        // For example, obj("tid", 7) gives {"tid":"7"}.
        for (int i = 0; i < kv.length; i += 2) o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
        return o;
    }

    private static String uid(String mobile) {
        // The user must exist, since the row's uid is read directly.
        return store().userByMobile(mobile).get("uid").getAsString();
    }

    /** A class of TEACHER's with the user as student and member (as student_add and class_create leave them); its name. */
    private static String classWith(String pupil) {
        synchronized (store()) {
            // The sid links the student row to the member row, and the cid gives the class its
            // unique name.
            int sid = store().nextId(), cid = store().nextId();
            long now = System.currentTimeMillis() / 1000;
            store().students.add(obj("sid", sid, "puid", uid(TEACHER), "uid", uid(pupil), "create_time", now, "update_time", now));
            store().classes.add(obj("cid", cid, "puid", uid(TEACHER), "name", "班" + cid, "create_time", now, "update_time", now));
            store().classMembers.add(obj("cuid", store().nextId(), "cid", cid, "sid", sid, "uid", uid(pupil), "puid", uid(TEACHER),
                    "create_time", now, "update_time", now));
            return "班" + cid;
        }
    }

    /** A material of the user's, as material_add stores it. */
    private static void putMaterial(String mobile, String name) {
        synchronized (store()) {
            int id = store().nextId();
            long now = System.currentTimeMillis() / 1000;
            // Type 0 marks a score material, and mid and id are set to the same number.
            store().materials.add(obj("mid", id, "id", id, "uid", uid(mobile), "pid", 0, "type", 0, "name", name, "intro", "", "score_json", "",
                    "score_pic", "", "lid", 0, "save_to", 0, "sort", 0, "source", 0, "status", 1, "dimension", "", "dimension_type", 0,
                    "create_time", now, "update_time", now));
        }
    }

    /** Another user logs in: as after logging out, the screens open so far are gone. */
    private static void switchTo(String mobile) {
        // Screens are ended first, so no screen opened by the previous user stays current after
        // the new login.
        Ui.endScreens();
        Ui.logIn(mobile);
    }

    private static String nick(String mobile) {
        // The nickname the tests expect a new user to show. For 13700000042 it is the prefix
        // followed by 0042.
        return "用户" + mobile.substring(mobile.length() - 4);
    }

    private static JsonObject findBy(List<JsonObject> l, String k, String v) {
        // Returns the first row whose value under k, read as a string, equals v, or null if none
        // does.
        for (JsonObject o : l) if (o.has(k) && o.get(k).getAsString().equals(v)) return o;
        return null;
    }

    /** Clicks the view with this id in the list row showing text. */
    private static void clickInRow(String text, String id) throws InterruptedException {
        View v = Ui.find(text);
        assertNotNull("no " + text + "\n" + Ui.screen(), v);
        int res = v.getResources().getIdentifier(id, "id", v.getContext().getPackageName());
        View target = null;
        for (View p = v; target == null && p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) target = p.findViewById(res);
        // Both lookups are asserted so a missing row or id fails with the current screen dumped
        // rather than with a null dereference.
        assertNotNull("no " + id + " by " + text, target);
        // performClick returns true only when a click listener handled the tap.
        assertTrue(target.performClick());
        // The 100 ms idle lets work the tap posted run before the next step.
        Ui.idle(100);
    }

    /** Taps the list item showing text. */
    private static void clickItem(String text) throws InterruptedException {
        View v = Ui.find(text);
        assertNotNull("no " + text + "\n" + Ui.screen(), v);
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int position = list.getPositionForView(v);
        // performItemClick with the row's own position and id reaches the list's item click
        // listener as a real tap would.
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        Ui.idle(100);
    }

    private static void popupClick(String id) throws InterruptedException {
        // Robolectric keeps the latest PopupWindow shown; the id is looked up inside its content
        // view.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        content.findViewById(content.getResources().getIdentifier(id, "id", content.getContext().getPackageName())).performClick();
        Ui.idle(100);
    }

    /** The list of the shown pull-to-refresh view with this id. */
    private static AbsListView shown(String id) {
        // The pull-to-refresh widget wraps the list, so counts are read from the wrapped
        // AbsListView, header rows included.
        return (AbsListView) ((PullToRefreshBase<?>) Ui.byId(id)).getRefreshableView();
    }

    /** Scrolls the list to its end and drags it up there. */
    private static void pullUp(String id) throws InterruptedException {
        // Selecting the last row scrolls the list to its end, which is where an upward drag loads
        // the next page.
        shown(id).setSelection(shown(id).getCount() - 1);
        Ui.idle(100);
        View view = Ui.byId(id);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 400, moves to 250 and lifts at 100, an upward drag of 300 px
        // over 200 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 250, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 100, 0));
        Ui.idle(100);
    }

    /** Taps OK on the picker in front; what it picked goes back to the caller. */
    private static void pick(Activity caller) throws InterruptedException {
        Activity picker = Ui.current;
        Ui.click("btnOk");
        // OK must finish the picker; otherwise nothing was returned and the caller would wait in
        // vain.
        assertTrue("picker still open\n" + Ui.screen(), picker.isFinishing());
        // The picker's launching intent serves as the request intent, so the caller takes this as
        // the answer to its own request.
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Ui.idle(100);
    }
}
