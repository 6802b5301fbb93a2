/*
 * Robolectric tests that drive the materials and courseware screens reached from BookFragment,
 * then check the records in the store that Ui.server() exposes. Each test first seeds that store
 * directly with the static helpers, always holding the store's lock. It then logs a user in,
 * starts a screen and acts through views found by text or id, with clicks and synthetic touches.
 * Ui.waitFor is used wherever a screen or the store changes after an action. Activities opened
 * from another screen are caught through Ui.current right after the tap that opens them, and
 * picker results are fed back to their caller by returnResult.
 */
package com.evmeto.musicnotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.evmeto.musicnotation.buss.ui.activity.CreateTaskActivity;
import com.evmeto.musicnotation.buss.ui.activity.EditKejianActivity;
import com.evmeto.musicnotation.buss.ui.activity.SelectSucaiActivity;
import com.evmeto.musicnotation.buss.ui.fragment.BookFragment;
import com.evmeto.musicnotation.testing.Ui;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Store;

/** Materials and courseware (J28-J32) through BookFragment's pages and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class MaterialsJobsTest {

    /**
     * A folder is made through the tvAdd popup and the score is moved into it with a long press
     * and 移动. The store must then show the folder's mid as the score's pid.
     */
    @Test
    public void j28_aFolderHoldsTheScoreMovedIntoIt() throws Exception {
        Ui.logIn("13900002801");
        int mid = saveScore("13900002801", "练习曲28");
        Ui.start(BookFragment.class, new Intent());
        Ui.waitFor("the saved score", () -> Ui.find("练习曲28") != null, 5000);

        Ui.click("tvAdd");
        popupClick("新建文件夹");
        Ui.type("editName", "乐谱夹28");
        Ui.click("btnOk");
        Ui.waitFor("the new folder", () -> Ui.find("乐谱夹28") != null, 5000);

        longPress(Ui.find("练习曲28"));
        popupClick("移动");
        itemClick("我的素材");
        // Both the folder and the 请选择文件夹 prompt must show, so the folder list has loaded before
        // check looks for the folder's row.
        Ui.waitFor("the folders", () -> Ui.find("乐谱夹28") != null && Ui.find("请选择文件夹") != null, 5000);
        check("乐谱夹28");
        Ui.click("确定");
        Ui.waitFor("the score gone from the top level", () -> Ui.find("练习曲28") == null, 5000);

        Ui.click("乐谱夹28");
        Ui.waitFor("the score in the folder", () -> Ui.find("练习曲28") != null, 5000);
        synchronized (Ui.server().store) {
            // stored matches values as strings, so the numeric mid is passed as "" + mid; the two
            // JsonElements are compared with equals.
            assertEquals(stored(Ui.server().store.materials, "name", "乐谱夹28").get("mid"), stored(Ui.server().store.materials, "mid", "" + mid).get("pid"));
        }
    }

    /**
     * Deletes two of three scores through the 多选 picker and checks the one left, both in the store
     * and in the fragment's list.
     */
    @Test
    public void j29_pickerDeletesTheChosenMaterialsTogether() throws Exception {
        Ui.logIn("13900002901");
        saveScore("13900002901", "甲曲29");
        saveScore("13900002901", "乙曲29");
        saveScore("13900002901", "丙曲29");
        Ui.start(BookFragment.class, new Intent());
        Ui.waitFor("the saved scores", () -> Ui.find("丙曲29") != null, 5000);

        Ui.click("多选");
        // Caught right after 多选, so Ui.current is the picker screen whose finishing is awaited
        // later.
        Activity picker = Ui.current;
        Ui.waitFor("the materials", () -> Ui.find("丙曲29") != null, 5000);
        itemClick("甲曲29");
        itemClick("丙曲29");
        // The title counts the ticked rows: two items ticked give 已选2项.
        assertNotNull(Ui.find("已选2项"));
        Ui.click("删除");
        assertNotNull(Ui.find("确定要删除已选择的2项文件？"));
        Ui.click("确定");
        Ui.waitFor("the picker closed", picker::isFinishing, 5000);
        synchronized (Ui.server().store) {
            List<String> left = new ArrayList<>();
            // Only names ending in 曲29 are kept, so materials stored for other users do not affect
            // the list compared.
            for (JsonObject m : Ui.server().store.materials) if (m.get("name").getAsString().endsWith("曲29")) left.add(m.get("name").getAsString());
            assertEquals(Arrays.asList("乙曲29"), left);
        }
        Ui.waitFor("the list without them", () -> Ui.find("甲曲29") == null && Ui.find("丙曲29") == null, 5000);
        assertNotNull(Ui.find("乙曲29"));
    }

    /**
     * As a role-2 user, makes a courseware from two picked scores and checks its stored intro and
     * items, then opens it and counts its rows.
     */
    @Test
    public void j30_aCoursewareMadeFromTwoMaterialsListsBoth() throws Exception {
        teacher("13900003001");
        saveScore("13900003001", "甲曲30");
        saveScore("13900003001", "乙曲30");
        Ui.start(BookFragment.class, new Intent());
        Ui.click("我的课件");
        // tvAdd is taken from the page in front, because the id alone does not say which page's
        // view is meant.
        page().findViewById(R.id.tvAdd).performClick();
        popupClick("新建课件");
        Activity create = Ui.current;
        pickTwoAndSave(create, "甲曲30", "乙曲30", "课件30");
        synchronized (Ui.server().store) {
            JsonObject c = stored(Ui.server().store.courseware, "name", "课件30");
            assertEquals("两首练习", c.get("intro").getAsString());
            // items lists the courseware items in store order, which here is the order of the
            // picks.
            assertEquals(Arrays.asList("甲曲30", "乙曲30"), items(c));
        }

        Ui.waitFor("the courseware listed", () -> Ui.find("课件30") != null, 5000);
        tap("课件30");
        // In view mode the list holds only the two items; here the count is 2, with no add tile.
        Ui.waitFor("its two materials", () -> ((ListView) Ui.byId("gvSucai")).getCount() == 2, 5000);
    }

    /**
     * Starts a courseware from one long-pressed score, drops that score from the list and picks
     * two others. Only the two shown must be saved.
     */
    @Test
    public void j30_aCoursewareMadeFromAMaterialHandedInSavesTheMaterialsShown() throws Exception {
        teacher("13900003002");
        saveScore("13900003002", "甲曲30b");
        saveScore("13900003002", "乙曲30b");
        saveScore("13900003002", "丙曲30b");
        // Seeded before the screen starts, so the 选择素材 tile's mid 0 belongs to this user.
        materialNumbered0("13900003002");
        Ui.start(BookFragment.class, new Intent());
        Ui.waitFor("the saved scores", () -> Ui.find("丙曲30b") != null, 5000);
        longPress(Ui.find("甲曲30b"));
        popupClick("创建课件");
        Activity create = Ui.current;
        ((ListView) Ui.byId("gvSucai")).getChildAt(0).findViewById(R.id.btnDel).performClick();   // the material handed in, deleted
        pickTwoAndSave(create, "乙曲30b", "丙曲30b", "课件30b");
        synchronized (Ui.server().store) {
            assertEquals(Arrays.asList("乙曲30b", "丙曲30b"), items(stored(Ui.server().store.courseware, "name", "课件30b")));
        }
    }

    /**
     * Ticking two courseware entries and tapping 创建任务 must open CreateTaskActivity with the
     * materials of both: two from the first and one from the second.
     */
    @Test
    public void j31_coursewareChosenTogetherBecomesOneTaskWithAllTheirMaterials() throws Exception {
        teacher("13900003101");
        saveCourseware("13900003101", "课件31甲", 0, "曲31一", "曲31二");
        saveCourseware("13900003101", "课件31乙", 0, "曲31三");
        // index 1 opens BookFragment on its second page, the courseware list.
        Ui.start(BookFragment.class, new Intent().putExtra("index", 1));
        Ui.waitFor("the courseware", () -> Ui.find("课件31乙") != null, 5000);

        page().findViewById(R.id.tvSelect).performClick();
        // Gives the picker opened by tvSelect time to start before its list is awaited.
        Ui.idle(100);
        Ui.waitFor("the courseware to choose", () -> Ui.find("课件31乙") != null, 5000);
        itemClick("课件31甲");
        itemClick("课件31乙");
        Ui.click("创建任务");
        Ui.waitFor("the new task", () -> Ui.current instanceof CreateTaskActivity, 5000);
        Ui.waitFor("its materials", () -> Ui.find("曲31一") != null && Ui.find("曲31二") != null && Ui.find("曲31三") != null, 5000);
    }

    /**
     * Deletes two of three courseware entries through the picker. The remaining one must show in
     * the list and be the only one stored for this user.
     */
    @Test
    public void j31_coursewareDeletedTogetherLeavesTheListWithTheRest() throws Exception {
        teacher("13900003102");
        saveCourseware("13900003102", "课31丙", 0, "曲31四");
        saveCourseware("13900003102", "课31丁", 0, "曲31五");
        saveCourseware("13900003102", "课31戊", 0, "曲31六");
        Ui.start(BookFragment.class, new Intent().putExtra("index", 1));
        Ui.waitFor("the courseware", () -> Ui.find("课31戊") != null, 5000);

        page().findViewById(R.id.tvSelect).performClick();
        Ui.idle(100);
        Activity picker = Ui.current;
        Ui.waitFor("the courseware to choose", () -> Ui.find("课31戊") != null, 5000);
        itemClick("课31丙");
        itemClick("课31戊");
        Ui.click("删除");
        assertNotNull(Ui.find("确定要删除已选择的2项文件？"));
        Ui.click("确定");
        Ui.waitFor("the picker closed", picker::isFinishing, 5000);
        Ui.waitFor("the list without them", () -> Ui.find("课31丙") == null && Ui.find("课31戊") == null, 5000);
        assertNotNull(Ui.find("课31丁"));
        synchronized (Ui.server().store) {
            List<String> left = new ArrayList<>();
            JsonObject uid = Ui.server().store.userByMobile("13900003102");
            // Entries are matched on uid, so courseware of other users left in the store is
            // ignored.
            for (JsonObject c : Ui.server().store.courseware) if (c.get("uid").equals(uid.get("uid"))) left.add(c.get("name").getAsString());
            assertEquals(Arrays.asList("课31丁"), left);
        }
    }

    /**
     * Opens a courseware, enters edit mode, deletes its first item, adds a third score and renames
     * it. The stored courseware must hold the new name and the second and third scores in that
     * order.
     */
    @Test
    public void j32_editingACoursewareKeepsTheRemainingMaterialsAndAddsTheNewOne() throws Exception {
        teacher("13900003201");
        int cid = saveCourseware("13900003201", "课件32", 0, "曲32一", "曲32二");
        saveScore("13900003201", "曲32三");
        materialNumbered0("13900003201");
        Ui.start(BookFragment.class, new Intent().putExtra("index", 1));
        Ui.waitFor("the courseware", () -> Ui.find("课件32") != null, 5000);
        tap("课件32");
        // Caught after the tap, so it is the screen the courseware opened in, which pick hands its
        // result back to.
        Activity edit = Ui.current;
        Ui.waitFor("its materials", () -> ((ListView) Ui.byId("gvSucai")).getCount() == 2, 5000);
        // 保存 only shows once 编辑 has been tapped, so its absence proves the screen starts
        // read-only.
        assertNull("no saving before editing", Ui.find("保存"));

        Ui.click("编辑");
        ListView list = (ListView) Ui.byId("gvSucai");
        // Row 0 holds 曲32一, so removing it leaves 曲32二 ahead of the newly picked 曲32三.
        list.getChildAt(0).findViewById(R.id.btnDel).performClick();
        pick(edit, "曲32三");
        Ui.type("editName", "课件32改");
        Ui.click("保存");
        Ui.waitFor("the courseware updated", edit::isFinishing, 5000);
        synchronized (Ui.server().store) {
            JsonObject c = stored(Ui.server().store.courseware, "cid", "" + cid);
            assertEquals("课件32改", c.get("name").getAsString());
            assertEquals(Arrays.asList("曲32二", "曲32三"), items(c));
        }
    }

    /**
     * Picks the same material twice in edit mode. It must show once in the list and be saved once.
     */
    @Test
    public void j32_aMaterialAddedInTwoPicksIsListedAndSavedOnce() throws Exception {
        teacher("13900003205");
        int cid = saveCourseware("13900003205", "课件32b", 0, "曲32b");
        materialNumbered0("13900003205");
        // type 1 opens EditKejianActivity on the user's own courseware by cid; type 2 is used
        // below for a published one.
        Activity edit = Ui.start(EditKejianActivity.class, new Intent().putExtra("cid", cid).putExtra("type", 1));
        Ui.waitFor("its material", () -> ((ListView) Ui.byId("gvSucai")).getCount() == 1, 5000);
        Ui.click("编辑");
        for (int i = 0; i < 2; i++) pick(edit, "零号曲");
        // Edit mode adds the tile as a row: 1 existing item + 零号曲 + tile = 3, so a second copy of
        // 零号曲 would give 4.
        assertEquals("its material, the one picked twice and the tile", 3, ((ListView) Ui.byId("gvSucai")).getCount());
        Ui.click("保存");
        Ui.waitFor("the courseware updated", edit::isFinishing, 5000);
        synchronized (Ui.server().store) {
            assertEquals(Arrays.asList("曲32b", "零号曲"), items(stored(Ui.server().store.courseware, "cid", "" + cid)));
        }
    }

    /**
     * A teacher publishes one free and one priced courseware. Another user then copies the free
     * one with 另存为, and opening the priced one only creates an unpaid order and shows the payment
     * choice.
     */
    @Test
    public void j32_aPublishedCoursewareIsCopiedWhenFreeAndOnlyOrderedUnpaidWhenPriced() throws Exception {
        teacher("13900003202");
        synchronized (Ui.server().store) {
            // Both authority fields are set to 2 on the teacher before the screens load the user.
            Ui.server().store.userByMobile("13900003202").addProperty("issue_auth", 2);
            Ui.server().store.userByMobile("13900003202").addProperty("charge_auth", 2);
        }
        saveCourseware("13900003202", "免费课32", 0, "曲32甲");
        saveCourseware("13900003202", "付费课32", 0, "曲32乙");
        Ui.start(BookFragment.class, new Intent().putExtra("index", 1));
        int free = publish("免费课32", "免费");
        int priced = publish("付费课32", "18.0");
        // Closes the teacher's screens before the second user logs in and opens new ones.
        Ui.endScreens();

        Ui.logIn("13900003203");
        // type 2 opens a published courseware by its library id, which publish returns.
        Activity copy = Ui.start(EditKejianActivity.class, new Intent().putExtra("cid", free).putExtra("type", 2));
        Ui.waitFor("the courseware", () -> Ui.find("另存为") != null, 5000);
        Ui.click("另存为");
        Ui.click("确定");
        Ui.waitFor("the copy saved", copy::isFinishing, 5000);
        synchronized (Ui.server().store) {
            // Found by the second user's uid, so it is the copy made just now, with the name and
            // single item of the free courseware.
            JsonObject mine = stored(Ui.server().store.courseware, "uid", Ui.server().store.userByMobile("13900003203").get("uid").getAsString());
            assertEquals("免费课32", mine.get("name").getAsString());
            assertEquals(Arrays.asList("曲32甲"), items(mine));
        }
        Ui.endScreens();

        Ui.start(EditKejianActivity.class, new Intent().putExtra("cid", priced).putExtra("type", 2));
        Ui.waitFor("the payment asked for", () -> Ui.find("请选择支付方式") != null, 5000);
        // The price list entry 18.0 is shown as ￥ 18 on the payment screen.
        assertNotNull(Ui.find("￥ 18"));
        assertNull(Ui.find("另存为"));
        synchronized (Ui.server().store) {
            JsonObject order = stored(Ui.server().store.orders, "relevance_id", "" + priced);
            assertEquals(Ui.server().store.userByMobile("13900003203").get("uid"), order.get("uid"));
            // The order points at the priced library id through relevance_id, belongs to the
            // second user and has status 0. No copy is offered before payment, so 另存为 is absent.
            assertEquals(0, order.get("status").getAsInt());
        }
    }

    /**
     * The webview page built for printing must hold only the chosen item's picture. The one built
     * for saving must hold every picture, in list order.
     */
    @Test
    public void j32_printingTakesTheChosenPictureAndSavingTakesThemAll() throws Exception {
        teacher("13900003204");
        int cid = saveCourseware("13900003204", "课32图", 0, "曲32丙", "曲32丁");
        // The score_pic URLs saveScore gave the two items are read back to be searched for in the
        // page HTML.
        String first, second;
        synchronized (Ui.server().store) {
            first = stored(Ui.server().store.materials, "name", "曲32丙").get("score_pic").getAsString();
            second = stored(Ui.server().store.materials, "name", "曲32丁").get("score_pic").getAsString();
        }
        Ui.start(EditKejianActivity.class, new Intent().putExtra("cid", cid).putExtra("type", 1));
        Ui.waitFor("its materials", () -> ((ListView) Ui.byId("gvSucai")).getCount() == 2, 5000);

        Ui.click("打印");
        itemClick("曲32丁");
        Ui.click("确定");
        // Robolectric's WebView shadow records the last loadDataWithBaseURL call, so its data is
        // the HTML the screen built.
        String page = shadowOf((WebView) Ui.byId("webview")).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains(second) && !page.contains(first));

        Ui.click("保存图片");
        page = shadowOf((WebView) Ui.byId("webview")).getLastLoadDataWithBaseURL().data;
        // indexOf(first) > 0 requires the first picture after the page's start, and the second
        // must come after the first.
        assertTrue(page, page.indexOf(first) > 0 && page.indexOf(second) > page.indexOf(first));
    }

    /**
     * Long-presses a score and drags it. Dropped on another score, its pid stays 0; dropped on a
     * folder, its pid becomes the folder's mid.
     */
    @Test
    public void aScoreDraggedOntoAFolderMovesIntoItButNotOntoAnotherScore() throws Exception {
        Ui.logIn("13900002804");
        int mid = saveScore("13900002804", "甲曲28");
        saveScore("13900002804", "乙曲28");
        int folder = saveFolder("13900002804", "夹28");
        Ui.start(BookFragment.class, new Intent());
        Ui.waitFor("the scores and the folder", () -> Ui.find("甲曲28") != null && Ui.find("夹28") != null, 5000);

        drag("甲曲28", "乙曲28");
        // Nothing on screen changes after the first drag, so the test idles a fixed 500 ms and
        // then reads pid.
        Ui.idle(500);
        synchronized (Ui.server().store) {
            assertEquals(0, stored(Ui.server().store.materials, "mid", "" + mid).get("pid").getAsInt());
        }
        drag("甲曲28", "夹28");
        Ui.waitFor("the score gone into the folder", () -> Ui.find("甲曲28") == null, 5000);
        synchronized (Ui.server().store) {
            assertEquals(folder, stored(Ui.server().store.materials, "mid", "" + mid).get("pid").getAsInt());
        }
    }

    /**
     * Publishes two scores in turn, each in a different class. Each library entry must list only
     * the class chosen for it, so the second publish does not carry the first's class.
     */
    @Test
    public void eachMaterialPublishedInTurnGoesWithTheClassesChosenForIt() throws Exception {
        Ui.logIn("13900002805");
        synchronized (Ui.server().store) {
            // Publishing is offered once issue_auth is 2, as the test sets it before the screen
            // starts.
            Ui.server().store.userByMobile("13900002805").addProperty("issue_auth", 2);
        }
        saveScore("13900002805", "甲曲发布");
        saveScore("13900002805", "乙曲发布");
        Ui.start(BookFragment.class, new Intent());
        Ui.waitFor("the saved scores", () -> Ui.find("乙曲发布") != null, 5000);
        publishMaterial("甲曲发布", "摇滚");
        publishMaterial("乙曲发布", "流行");
        synchronized (Ui.server().store) {
            // lcids is compared as its JSON text, a one-element array of string ids.
            assertEquals("[\"2\"]", stored(Ui.server().store.libs, "name", "甲曲发布").get("lcids").toString());
            assertEquals("[\"1\"]", stored(Ui.server().store.libs, "name", "乙曲发布").get("lcids").toString());
        }
    }

    /**
     * In a picker limited to one item, the first pick is ticked and unticked again before the
     * second is ticked. The result must name only the second.
     */
    @Test
    public void aSinglePickIsChangedByUntickingItFirst() throws Exception {
        Ui.logIn("13900002806");
        saveScore("13900002806", "甲曲单选");
        saveScore("13900002806", "乙曲单选");
        Activity picker = Ui.start(SelectSucaiActivity.class, new Intent().putExtra("max", 1));
        Ui.waitFor("the materials", () -> Ui.find("乙曲单选") != null, 5000);
        itemClick("甲曲单选");
        itemClick("甲曲单选");
        itemClick("乙曲单选");
        Ui.click("btnOk");
        // The picker returns its picks as the string extra list, read from the result Robolectric
        // records for the activity.
        String picked = shadowOf(picker).getResultIntent().getStringExtra("list");
        assertTrue(picked, picked.contains("乙曲单选") && !picked.contains("甲曲单选"));
    }

    /** Publishes the material (long press, 发布) free in the class, and waits for the dialog to close. */
    static void publishMaterial(String name, String cls) throws InterruptedException {
        longPress(Ui.find(name));
        popupClick("发布");
        // Taken right after 发布, so the wait below watches the publish dialog and not any dialog
        // the class or price choice opens later.
        Dialog publish = ShadowDialog.getLatestDialog();
        Ui.click("rlFenlei");
        itemClick(cls);
        Ui.click("确定");
        Ui.click("rlPrice");
        itemClick("免费");
        Ui.click("btnOk");
        Ui.waitFor("the material published", () -> !publish.isShowing(), 5000);
    }

    /**
     * A user without role 2 gets two pages and no 我的课件 tab. A role-2 user gets four, including
     * 我的课件 and 发布的任务.
     */
    @Test
    public void bookFragmentShowsCoursewareAndTasksToRole2Only() throws Exception {
        Ui.logIn("13900002802");
        Ui.start(BookFragment.class, new Intent().putExtra("index", 3));
        ViewPager pages = (ViewPager) Ui.byId("vpBook");
        assertEquals(2, pages.getAdapter().getCount());
        // With two pages, index 3 is clamped to the last page, 1.
        assertEquals("an index past the last page opens the last", 1, pages.getCurrentItem());
        assertNull(Ui.find("我的课件"));
        Ui.endScreens();

        teacher("13900002803");
        Ui.start(BookFragment.class, new Intent().putExtra("index", 3));
        pages = (ViewPager) Ui.byId("vpBook");
        assertEquals(4, pages.getAdapter().getCount());
        assertEquals(3, pages.getCurrentItem());
        assertNotNull(Ui.find("我的课件"));
        assertNotNull(Ui.find("发布的任务"));
    }

    /**
     * Creates the user with role 2 only if no user has that mobile yet, so a user already in the
     * store is reused as it is. Then logs in as that mobile.
     */
    static void teacher(String mobile) {
        synchronized (Ui.server().store) {
            if (Ui.server().store.userByMobile(mobile) == null) Ui.server().store.newUser(mobile).addProperty("role", 2);
        }
        Ui.logIn(mobile);
    }

    /** A score in the user's materials, as the viewer's save leaves it; answers its mid. */
    static int saveScore(String mobile, String name) {
        // Writes the record in the shape the viewer's save leaves. mid and id are both the store's
        // next id, and pid 0 puts the score at the top level.
        Store db = Ui.server().store;
        synchronized (db) {
            int id = db.nextId();
            JsonObject m = new JsonObject();
            m.addProperty("mid", id);
            m.addProperty("id", id);
            m.addProperty("uid", db.userByMobile(mobile).get("uid").getAsString());
            m.addProperty("pid", 0);
            // type 0 marks a score; saveFolder changes it to 1 to make a folder.
            m.addProperty("type", 0);
            m.addProperty("name", name);
            // The picture URL is built from the server's base and the id, so id 7 gives base +
            // "img/7.png".
            m.addProperty("score_pic", Ui.server().base + "img/" + id + ".png");
            m.addProperty("sort", 0);
            db.materials.add(m);
            return id;
        }
    }

    /** A material of the user's numbered 0, the mid the 选择素材 tile of the courseware screens carries (an earlier test's goes). */
    static void materialNumbered0(String mobile) {
        synchronized (Ui.server().store) {
            // Any material already numbered 0 is removed first, so the lookup by mid "0" finds
            // only this one.
            Ui.server().store.materials.removeIf(m -> m.has("mid") && m.get("mid").getAsInt() == 0);
            // Only mid is set to 0; the id field keeps the number nextId gave.
            stored(Ui.server().store.materials, "mid", "" + saveScore(mobile, "零号曲")).addProperty("mid", 0);
        }
    }

    /**
     * Saves a score record and turns it into a folder by setting type 1; answers the folder's mid,
     * which a moved score's pid points to.
     */
    static int saveFolder(String mobile, String name) {
        int mid = saveScore(mobile, name);
        synchronized (Ui.server().store) {
            stored(Ui.server().store.materials, "mid", "" + mid).addProperty("type", 1);
        }
        return mid;
    }

    /** A courseware of the user holding the scores (saved for it), or a folder when none are given; answers its cid. */
    static int saveCourseware(String mobile, String name, int pid, String... scores) {
        Store db = Ui.server().store;
        synchronized (db) {
            // cid and id share the store's next id; pid places the courseware under a folder's
            // cid, or at the top with 0.
            int cid = db.nextId();
            JsonObject c = new JsonObject();
            c.addProperty("cid", cid);
            c.addProperty("id", cid);
            c.addProperty("uid", db.userByMobile(mobile).get("uid").getAsString());
            c.addProperty("pid", pid);
            c.addProperty("type", scores.length == 0 ? 1 : 0);
            c.addProperty("name", name);
            c.addProperty("intro", "练习");
            c.addProperty("sort", 0);
            db.courseware.add(c);
            for (String s : scores) {
                // Each item is a deep copy of a freshly saved score, so it keeps the score's name
                // and picture. Giving it its own id and cmid does not change the material record.
                JsonObject i = stored(db.materials, "mid", "" + saveScore(mobile, s)).deepCopy();
                int id = db.nextId();
                i.addProperty("id", id);
                i.addProperty("cmid", id);
                i.addProperty("cid", cid);
                // cid links the item to this courseware, and lid 0 means it belongs to no library
                // entry.
                i.addProperty("lid", 0);
                db.coursewareItems.add(i);
            }
            return cid;
        }
    }

    /**
     * Collects the names of the courseware's items in store order, matching cid as strings so
     * number and string properties compare alike; the caller must hold the store's lock.
     */
    static List<String> items(JsonObject courseware) {
        List<String> names = new ArrayList<>();
        for (JsonObject i : Ui.server().store.coursewareItems) {
            if (i.get("cid").getAsString().equals(courseware.get("cid").getAsString())) names.add(i.get("name").getAsString());
        }
        return names;
    }

    /**
     * Answers the first object whose k, read as a string, equals v, else fails the test. Every
     * object in the list must hold k.
     */
    static JsonObject stored(List<JsonObject> l, String k, String v) {
        for (JsonObject o : l) if (o.get(k).getAsString().equals(v)) return o;
        throw new AssertionError("nothing stored with " + k + " " + v);
    }

    /** Picks the two materials for the courseware being made on create, names it and saves it. */
    static void pickTwoAndSave(Activity create, String a, String b, String name) throws InterruptedException {
        // Both names are ticked in one picker visit, and the result is returned to create before
        // the form is filled.
        pick(create, a, b);
        Ui.type("editName", name);
        Ui.type("editSugject", "两首练习");
        Ui.click("btnSave");
        Ui.waitFor("the courseware saved", create::isFinishing, 5000);
    }

    /** Publishes the courseware listed on the courseware page in class 流行 at the price, as its owner; answers the library id. */
    static int publish(String name, String price) throws InterruptedException {
        tap(name);
        // Waits until editName shows the tapped name, so the screen has loaded this courseware and
        // not another.
        Ui.waitFor("the courseware", () -> name.equals(((TextView) Ui.byId("editName")).getText().toString()), 5000);
        // 发布 hands on the class and price lists, so a person taps it once they have arrived
        Ui.waitFor("the class and price lists", () -> Ui.field(Ui.current, "libClassBean") != null && Ui.field(Ui.current, "priceListBean") != null, 5000);
        Ui.click("发布");
        Ui.click("rlFenlei");
        itemClick("流行");
        Ui.click("确定");
        Ui.click("rlPrice");
        // price is matched as row text, e.g. 免费 or 18.0 as the price list shows it.
        itemClick(price);
        Ui.click("btnOk");
        // Publishing is confirmed by a library entry with the courseware's name appearing in the
        // store.
        Ui.waitFor("the courseware published", () -> {
            synchronized (Ui.server().store) {
                for (JsonObject l : Ui.server().store.libs) if (l.get("name").getAsString().equals(name)) return true;
                return false;
            }
        }, 5000);
        // Goes back to the courseware list so the next publish can tap its entry there.
        Ui.click("btnBack");
        synchronized (Ui.server().store) {
            return stored(Ui.server().store.libs, "name", name).get("lid").getAsInt();
        }
    }

    /** The page of BookFragment in front (FragmentPagerAdapter tags each page's fragment with its position). */
    static View page() {
        // The tag is built from the pager's id and current position, e.g. page 1 of vpBook gives
        // android:switcher:<id>:1.
        ViewPager vp = (ViewPager) Ui.byId("vpBook");
        return ((FragmentActivity) Ui.current).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + vp.getId() + ":" + vp.getCurrentItem()).getView();
    }

    /** The picker's result handed back to the screen that asked for it (in front again), as the system does. */
    /** 添加 on the courseware screen caller: ticks the materials in the picker and hands them back. */
    static void pick(Activity caller, String... names) throws InterruptedException {
        // btnAdd opens the picker, which becomes Ui.current.
        Ui.click("btnAdd");
        Activity picker = Ui.current;
        // Waits for the last name only, as the whole list loads at once.
        Ui.waitFor("the materials", () -> Ui.find(names[names.length - 1]) != null, 5000);
        for (String name : names) itemClick(name);
        Ui.click("btnOk");
        returnResult(caller, picker);
    }

    static void returnResult(Activity caller, Activity picker) throws InterruptedException {
        // The picker must already be finishing after btnOk, or it has not set its result.
        assertTrue(picker.isFinishing());
        // Robolectric does not pass a finished activity's result back by itself. The picker's code
        // and intent are handed to caller's onActivityResult here, using the picker's own launch
        // intent as the request.
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Ui.idle(100);
    }

    static void popupClick(String text) throws InterruptedException {
        // Only the latest popup window of the application is searched, so it must be the one the
        // preceding tap opened.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no popup showing", p != null && p.isShowing());
        View v = find(p.getContentView(), text);
        assertNotNull("no " + text + " in the popup", v);
        v.performClick();
        Ui.idle(100);
    }

    /**
     * Depth-first search for a visible TextView whose text equals text exactly. A view that is not
     * VISIBLE is skipped with all its children, so hidden entries never match.
     */
    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps the text's nearest clickable view, once it shows. */
    static void tap(String text) throws InterruptedException {
        Ui.waitFor(text, () -> Ui.find(text) != null, 5000);
        View v = Ui.find(text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        Ui.idle(100);
    }

    /** Ticks the box of the folder row showing text. */
    static void check(String text) throws InterruptedException {
        ((View) Ui.find(text).getParent()).findViewById(R.id.cbox).performClick();
        Ui.idle(100);
    }

    /** Taps the list or grid row showing text. */
    static void itemClick(String text) throws InterruptedException {
        View v = Ui.find(text);
        assertNotNull("no " + text + "\n" + Ui.screen(), v);
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int pos = list.getPositionForView(v);
        // performItemClick runs the list's item click listener as a real tap on that row would,
        // with its position and id.
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        Ui.idle(100);
    }

    /** Presses on the grid item and holds past the long-press time, then lifts the finger. */
    static void longPress(View v) throws InterruptedException {
        assertNotNull(Ui.screen(), v);
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        View grid = (View) v.getParent();
        // The row's left and top are in the grid's coordinates, so its centre can be dispatched to
        // the grid directly. For example, left 0 and width 200 give x 100.
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        // Idles 200 ms past the system long-press timeout, so the press is taken as a long press
        // before the finger lifts.
        Ui.idle(ViewConfiguration.getLongPressTimeout() + 200);
        touch(grid, MotionEvent.ACTION_UP, x, y);
    }

    /** Holds the first grid item, then moves it (down a little first) onto the second and lets go. */
    static void drag(String from, String to) throws InterruptedException {
        View v = Ui.find(from), w = Ui.find(to);
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        while (!(w.getParent() instanceof AdapterView)) w = (View) w.getParent();
        View grid = (View) v.getParent();
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        float tx = w.getLeft() + w.getWidth() / 2f, ty = w.getTop() + w.getHeight() / 2f;
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        Ui.idle(ViewConfiguration.getLongPressTimeout() + 200);
        // The first move goes down three times the scaled touch slop, e.g. 24 px for a slop of 8
        // px, so the grid sees movement beyond the slop before the jump to the target.
        touch(grid, MotionEvent.ACTION_MOVE, x, y + 3 * ViewConfiguration.get(grid.getContext()).getScaledTouchSlop());
        touch(grid, MotionEvent.ACTION_MOVE, tx, ty);
        touch(grid, MotionEvent.ACTION_UP, tx, ty);
    }

    static void touch(View grid, int action, float x, float y) throws InterruptedException {
        // Down time and event time are both now, with metaState 0. Idling 100 ms after each event
        // lets the grid's handlers run before the next one.
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        Ui.idle(100);
    }
}
