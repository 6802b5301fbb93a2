/*
 * Robolectric tests that drive the app's score library screens against the local HTTP server that
 * Ui.server() returns. Each test first seeds the server: it makes users, saved materials,
 * published items, orders and comments by posting forms to the api endpoints through api(), or by
 * changing records in Ui.server().store directly. It then logs in, opens a screen, taps and types
 * through Ui, and checks three things: what is shown, the intent each tap starts, and what the
 * store holds afterwards. Every direct read or change of the store is done inside a synchronized
 * block on the store object. Each test uses its own mobile numbers, so the users it makes stay
 * apart from those of the other tests.
 */
package com.evmeto.musicnotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.evmeto.musicnotation.buss.model.LibUserBookBean;
import com.evmeto.musicnotation.buss.ui.activity.CommentListActivity;
import com.evmeto.musicnotation.buss.ui.activity.EditKejianActivity;
import com.evmeto.musicnotation.buss.ui.activity.LibUserPageActivity;
import com.evmeto.musicnotation.buss.ui.activity.MainTabActivity;
import com.evmeto.musicnotation.buss.ui.activity.NoteActivity;
import com.evmeto.musicnotation.buss.ui.activity.SelectSucaiActivity;
import com.evmeto.musicnotation.buss.ui.activity.VideoActivity;
import com.evmeto.musicnotation.buss.ui.fragment.BookFragment;
import com.evmeto.musicnotation.buss.ui.personalCenter.BuyRecordListActivity;
import com.evmeto.musicnotation.buss.ui.personalCenter.GaojiQuxianActivity;
import com.evmeto.musicnotation.buss.ui.personalCenter.MyBuyRecordListActivity;
import com.evmeto.musicnotation.testing.Ui;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshGridView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The score library (jobs J22-J27 of the notes): browsing, creators, publishing and rights, my published works, purchases, sales. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    @Test
    public void publishedScoreShowsInLibraryAndFollowsClassFilter() throws Exception {
        // Auth 2 gives the seller both the publishing right and the paid-publishing right, so the
        // lib_add calls below are accepted.
        JsonObject seller = user("13900000201", 2);
        int lid = publish(seller, "J22甲鼓谱", 1, "score_0");
        // The courseware is built from a newly saved material, then published as library type 1 in
        // class 2, while the score above sits in class 1.
        int cid = api(seller, "courseware_add", "name=J22甲课件&mids=" + savedMaterial(seller, "J22课件里的谱")).getAsJsonObject("data").get("cid").getAsInt();
        int course = api(seller, "lib_add", "type=1&source_id=" + cid + "&lcids=2&apple_product=courseware_0").getAsJsonObject("data").get("lid").getAsInt();
        Ui.logIn("13900000202");
        Ui.start(MainTabActivity.class, new Intent());
        Ui.idle(500);
        search("J22甲");
        // Both titles share the prefix J22甲, so this one search must list both the score and the
        // courseware.
        Ui.waitFor("the published score and courseware", () -> Ui.find("J22甲鼓谱") != null && Ui.find("J22甲课件") != null, 5000);
        choose("流行");
        // 流行 keeps only the class-1 score; the next filter, 摇滚, keeps only the class-2 courseware.
        Ui.waitFor("the score kept by its class", () -> Ui.find("J22甲鼓谱") != null && Ui.find("J22甲课件") == null, 5000);
        choose("摇滚");
        Ui.waitFor("the score dropped by another class", () -> Ui.find("J22甲鼓谱") == null && Ui.find("J22甲课件") != null, 5000);
        clickItem("J22甲课件");
        // getNextStartedActivity takes the intent that the tap just started without launching the
        // activity, so each tap is checked before the next one is made.
        Intent courseware = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditKejianActivity.class.getName(), courseware.getComponent().getClassName());
        // The courseware intent carries the library id returned by lib_add under the extra "cid",
        // not the cid that courseware_add returned.
        assertEquals(course, courseware.getIntExtra("cid", -1));
        assertEquals(2, courseware.getIntExtra("type", -1));
        choose("全部");
        Ui.waitFor("the score again", () -> Ui.find("J22甲鼓谱") != null, 5000);
        clickItem("J22甲鼓谱");
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(lid, open.getIntExtra("id", -1));
        assertEquals(2, open.getIntExtra("type", -1));
    }

    @Test
    public void libraryListPagesSearchesAndSorts() throws Exception {
        JsonObject seller = user("13900000211", 2);
        int sold = 0;
        // 22 scores make two more than one page of 20, so the second page holds exactly 2; only
        // index 5 gets the priced product score_6.
        for (int i = 0; i < 22; i++) {
            int lid = publish(seller, String.format("J22页%02d", i), 4, i == 5 ? "score_6" : "score_0");
            if (i == 5) sold = lid;
        }
        // One paid order gives J22页05 the only sale, which the sort by sales ranks first.
        paidPurchase(user("13900000212", 0), sold);
        Ui.logIn("13900000213");
        Ui.start(MainTabActivity.class, new Intent());
        Ui.waitFor("the first page", () -> shown("gvLib").getCount() > 0, 5000);
        Ui.idle(1000);
        // opening loads the first page twice (onResume and setUserVisibleHint); it shows once
        assertEquals(20, shown("gvLib").getCount());
        search("J22页");
        // by sales (热度) first: the sold one leads, then the newest; one page of 20
        Ui.waitFor("the first page", () -> shown("gvLib").getCount() == 20, 5000);
        // Page one by sales: 05 first, then the rest newest first, so 21 down to 6 (16 items) and
        // 4, 3, 2 (3 items) fill the other 19 places.
        assertEquals("J22页05", name(0));
        assertEquals("J22页21", name(1));
        pullUp("gvLib");
        Ui.waitFor("the next page appended", () -> shown("gvLib").getCount() == 22, 5000);
        // The appended page then holds the two oldest, 01 and 00, so index 21, the last of the 22,
        // is J22页00.
        assertEquals("J22页00", name(21));
        pullUp("gvLib");
        Ui.idle(500);
        // A third pull gets an empty page: the count stays 22 and the app shows its list_no_data
        // toast instead.
        assertEquals(22, shown("gvLib").getCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.list_no_data), ShadowToast.getTextOfLatestToast());
        choose("名称");
        // Sorting by name reloads from page one, so the first 20 are 00 to 19 in order.
        Ui.waitFor("the list by name from the first page", () -> shown("gvLib").getCount() == 20 && name(0).equals("J22页00"), 5000);
        assertEquals("J22页19", name(19));
        choose("收费");
        // Of the 22 scores only J22页05 used score_6; the 收费 filter keeps it alone.
        Ui.waitFor("only the paid one", () -> shown("gvLib").getCount() == 1 && name(0).equals("J22页05"), 5000);
        search("J22页不存在");
        Ui.waitFor("nothing found", () -> shown("gvLib").getCount() == 0 && Ui.find("暂无谱子") != null, 5000);
    }

    @Test
    public void creatorPageShowsWorksPerClassAndIntroVideo() throws Exception {
        JsonObject seller = user("13900000231", 2);
        publish(seller, "J23流行谱", 1, "score_0");
        int rock = publish(seller, "J23摇滚谱", 2, "score_0");
        int mid = savedMaterial(seller, "J23课件谱");
        int cid = api(seller, "courseware_add", "name=J23摇滚课件&mids=" + mid).getAsJsonObject("data").get("cid").getAsInt();
        int course = api(seller, "lib_add", "type=1&source_id=" + cid + "&lcids=2&apple_product=courseware_0").getAsJsonObject("data").get("lid").getAsInt();
        synchronized (Ui.server().store) {
            // Only the seller's user record gets video_intro; the tap on tvName at the end must
            // open this URL.
            seller.addProperty("video_intro", Ui.server().base + "files/intro.mp4");
        }
        // A second creator whose mobile also holds 023, so the first search matches both creators
        // and the second matches only one.
        publish(user("13900000233", 2), "J23另一位的谱", 1, "score_0");
        Ui.logIn("13900000232");
        Ui.start(MainTabActivity.class, new Intent());
        Ui.click("创作者");                                                   // the uploaders of the first class, 流行
        Ui.waitFor("the creators", () -> Ui.find("官方") != null, 5000);
        assertEquals(0, ((ViewPager) Ui.byId("vpAllLib")).getCurrentItem());   // the hidden 已购谱子 page asks for nothing
        Ui.click("全民谱库");                                                 // whose 用户 filter still lists each creator once
        Adapter users = ((AdapterView<?>) Ui.byId("lvYonghu")).getAdapter();
        Set<Object> once = new HashSet<>();
        // HashSet.add returns false for an item it already holds, so a creator listed twice fails
        // here, and the message names that item.
        for (int i = 0; i < users.getCount(); i++) assertTrue(users.getItem(i) + " twice", once.add(users.getItem(i)));
        Ui.click("创作者");
        search("023");
        // The shown creator names are 用户 followed by the last four digits of each mobile.
        Ui.waitFor("both creators", () -> Ui.find("用户0231") != null && Ui.find("用户0233") != null, 5000);
        search("0231");
        Ui.waitFor("the one searched for", () -> Ui.find("用户0231") != null && Ui.find("用户0233") == null, 5000);
        clickItem("用户0231");
        // The creator page opens on the first class, so only the class-1 score is on the shown
        // page at first.
        Ui.waitFor("the works of the first class", () -> Ui.current instanceof LibUserPageActivity && onPage("J23流行谱"), 5000);
        // The seller published three items: the 流行 score, the 摇滚 score and the 摇滚 courseware; the
        // other creator's score is not counted.
        assertEquals("[3]", ((TextView) Ui.byId("tvCount")).getText().toString());
        assertFalse(onPage("J23摇滚谱"));
        Ui.click("摇滚");
        Ui.waitFor("the works of the second class", () -> onPage("J23摇滚谱") && onPage("J23摇滚课件"), 5000);
        clickItem("J23摇滚谱");
        Intent score = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), score.getComponent().getClassName());
        assertEquals(rock, score.getIntExtra("id", -1));
        assertEquals(2, score.getIntExtra("type", -1));
        clickItem("J23摇滚课件");
        Intent courseware = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditKejianActivity.class.getName(), courseware.getComponent().getClassName());
        // As in the library list, the courseware intent carries its library id under "cid", with
        // type 2.
        assertEquals(course, courseware.getIntExtra("cid", -1));
        assertEquals(2, courseware.getIntExtra("type", -1));
        Ui.click("tvName");
        assertTrue(Ui.current instanceof VideoActivity);
        assertEquals(Ui.server().base + "files/intro.mp4", Ui.current.getIntent().getStringExtra("url"));
    }

    @Test
    public void applyForPublishingRightThenPublishAScore() throws Exception {
        // Auth 0: the user starts with neither right, so the rights screen must show 未开通.
        JsonObject me = user("13900000241", 0);
        for (String n : new String[]{"J24样谱一", "J24样谱二", "J24样谱三", "J24新谱"}) savedMaterial(me, n);
        Ui.logIn("13900000241");
        // The main screen is built through an ActivityController, unlike Ui.start, so the test can
        // later pause and resume it to reload the user's info.
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        Ui.current = main.get();
        Ui.click("高级权限");
        // The rights screen is kept as the host that pickMaterial hands each picked material back
        // to.
        Activity rights = Ui.current;
        assertTrue(rights instanceof GaojiQuxianActivity);
        assertEquals("未开通", ((TextView) Ui.byId("tvStatus0")).getText().toString());
        Ui.click("rlFabu");
        Ui.click("rlPuzi0");
        pickMaterial(rights, "J24样谱一");
        Ui.click("rlPuzi1");
        pickMaterial(rights, "J24样谱二");
        Ui.click("提交申请");
        // Only two of the three sample slots are filled here, so the app refuses the application
        // with this toast.
        assertEquals("需要选择3个谱子", ShadowToast.getTextOfLatestToast());
        Ui.click("rlPuzi2");
        pickMaterial(rights, "J24样谱三");
        Ui.click("提交申请");
        Ui.waitFor("the right granted", () -> "申请提交成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        synchronized (Ui.server().store) {
            // The granted application sets issue_auth on the server's user record to 2.
            assertEquals(2, me.get("issue_auth").getAsInt());
        }
        // back to 我的, which reloads the user's info
        rights.finish();
        // Pausing and resuming 我的 makes it fetch the user's info again, so the reopened rights
        // screen reads the new issue_auth.
        main.pause().resume();
        Ui.current = main.get();
        Ui.idle(500);
        Ui.click("高级权限");
        rights = Ui.current;
        Ui.waitFor("the right shown", () -> "已开通".equals(((TextView) Ui.byId("tvStatus0")).getText().toString()), 5000);
        Ui.click("rlFabuPay");
        // The count shows published free works against a limit of 10; this user has published none
        // yet.
        assertEquals("已发布：0/10", ((TextView) Ui.byId("tvCount")).getText().toString());
        Ui.click("发布免费谱子");
        Ui.click("rlPuzi0");
        pickMaterial(rights, "J24新谱");
        Ui.click("rlFenlei");
        clickItem("摇滚");
        // 摇滚 is class 2, which the stored item's lcids must hold below.
        Ui.click("确定");
        Ui.click("btnOk");
        // Saving with no price chosen is refused with this toast, before any request is sent.
        assertEquals("请选择收费金额", ShadowToast.getTextOfLatestToast());
        Ui.click("rlPrice");
        clickItem("免费");
        Ui.click("btnOk");
        Ui.waitFor("published", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        synchronized (Ui.server().store) {
            // lib_add appends to the store's libs, so the last entry is the item just published.
            JsonObject lib = Ui.server().store.libs.get(Ui.server().store.libs.size() - 1);
            assertEquals("J24新谱", lib.get("name").getAsString());
            assertEquals(me.get("uid").getAsString(), lib.get("uid").getAsString());
            assertEquals("[\"2\"]", lib.get("lcids").toString());
            // Picking 免费 stores free as "0".
            assertEquals("0", lib.get("free").getAsString());
        }
    }

    @Test
    public void applyForPaidPublishingAfterTenFreeScores() throws Exception {
        JsonObject me = user("13900000242", 0);
        synchronized (Ui.server().store) {
            // user() set both rights to 0; only the publishing right is then given here, so the
            // paid right is still to be applied for.
            me.addProperty("issue_auth", 2);
        }
        // Ten free scores fill the limit, so the screen shows 10/10 and lets the user apply.
        for (int i = 0; i < 10; i++) publish(me, "J24免费" + i, 1, "score_0");
        Ui.logIn("13900000242");
        Ui.start(GaojiQuxianActivity.class, new Intent());
        Ui.click("rlFabuPay");
        assertEquals("已发布：10/10", ((TextView) Ui.byId("tvCount")).getText().toString());
        Ui.click("申请开通");
        Ui.waitFor("the paid-publishing right", () -> {
            // The store is locked on each check, because the app's request changes charge_auth
            // while the test waits.
            synchronized (Ui.server().store) {
                return me.get("charge_auth").getAsInt() == 2;
            }
        }, 5000);
    }

    @Test
    public void myPublishedWorksBySearchAndDateRange() throws Exception {
        JsonObject me = user("13900000251", 2);
        publish(me, "J25甲谱", 1, "score_0");
        publish(me, "J25乙谱", 2, "score_6");
        Ui.logIn("13900000251");
        Ui.start(MainTabActivity.class, new Intent());
        Ui.click("我的文件");
        assertTrue(Ui.current instanceof BookFragment);
        Ui.waitFor("my published works", () -> Ui.find("J25甲谱") != null && Ui.find("J25乙谱") != null, 5000);
        // The status text sits in the row that holds the name view, two parents up from it.
        assertEquals("已发布", ((TextView) ((View) Ui.find("J25乙谱").getParent().getParent()).findViewById(R.id.tvStatus)).getText().toString());
        // The my-works page has its own search box, editBookSearch, so search() with editLibSearch
        // cannot be used here.
        EditText edit = (EditText) Ui.byId("editBookSearch");
        edit.setText("甲");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Ui.waitFor("the found one", () -> Ui.find("J25甲谱") != null && Ui.find("J25乙谱") == null, 5000);
        clickItem("J25甲谱");
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("type", -1));
        Calendar today = Calendar.getInstance();
        // Today to today: both items were published today, so J25甲谱 must show in this range.
        pickDates(today, today);
        Ui.waitFor("today's works", () -> Ui.find("J25甲谱") != null, 5000);
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DAY_OF_MONTH, -10);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // A range of ten days ago to yesterday leaves out today's works, so the list is empty and
        // shows 暂无谱子.
        pickDates(past, yesterday);
        Ui.waitFor("none in the past range", () -> Ui.find("J25甲谱") == null && Ui.find("暂无谱子") != null, 5000);
    }

    @Test
    public void ratingAndComplainingAboutMyPurchase() throws Exception {
        JsonObject seller = user("13900000261", 2);
        int lid = publish(seller, "J26已购谱", 3, "score_6");
        JsonObject me = user("13900000262", 0);
        // The returned order is the live store record, whose order_id the purchase row must open
        // with below.
        JsonObject order = paidPurchase(me, lid);
        Ui.logIn("13900000262");
        Ui.start(MainTabActivity.class, new Intent());
        Ui.click("购买记录");
        assertTrue(Ui.current instanceof MyBuyRecordListActivity);
        Ui.waitFor("my purchase", () -> Ui.find("J26已购谱") != null, 5000);
        // The paid amount shown matches the score_6 product the seller published with.
        assertNotNull(Ui.find("实付:￥6.0"));
        Ui.click("btnPingLun");
        ((RatingBar) Ui.byId("ratingBar")).setRating(4);
        Ui.type("editContent", "节奏清楚");
        Ui.click("提交");
        Ui.waitFor("the comment stored", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        synchronized (Ui.server().store) {
            JsonObject c = Ui.server().store.comments.get(Ui.server().store.comments.size() - 1);
            assertEquals("节奏清楚", c.get("content").getAsString());
            assertEquals(4, c.get("level").getAsInt());
            assertEquals(lid, c.get("lid").getAsInt());
        }
        // Once rated, the purchase row shows 查看 in place of the rating button.
        Ui.waitFor("the rated purchase", () -> Ui.find("查看") != null, 5000);
        Ui.click("btnWarning");
        Ui.waitFor("the complaint reasons", () -> Ui.find("乐谱有错误") != null, 5000);
        clickItem("乐谱有错误");
        Ui.click("提交");
        Ui.waitFor("the complaint stored", () -> "投诉成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        synchronized (Ui.server().store) {
            JsonObject c = Ui.server().store.complaints.get(Ui.server().store.complaints.size() - 1);
            assertEquals(String.valueOf(lid), c.get("lid").getAsString());
            // The complaint reason 乐谱有错误 is stored as cmid "2".
            assertEquals("2", c.get("cmid").getAsString());
            assertEquals(me.get("uid").getAsString(), c.get("uid").getAsString());
        }
        clickItem("J26已购谱");
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), open.getComponent().getClassName());
        // A purchased score opens with the order id under "id" and type 3, not with its lid and
        // type 2 as in the library.
        assertEquals(order.get("order_id").getAsInt(), open.getIntExtra("id", -1));
        assertEquals(3, open.getIntExtra("type", -1));
    }

    @Test
    public void salesAndCommentsOfMyItem() throws Exception {
        JsonObject seller = user("13900000271", 2);
        int lid = publish(seller, "J27在售谱", 1, "score_12");
        JsonObject buyer = user("13900000272", 0);
        JsonObject order = paidPurchase(buyer, lid);
        // The buyer's comment is added through the api; the seller's comment list must show it
        // with the buyer's name.
        api(buyer, "add_comment", "order_id=" + order.get("order_id").getAsInt() + "&content=很好练&level=5");
        // A second paid order from another buyer makes the two sales that the record list counts.
        paidPurchase(user("13900000273", 0), lid);
        Ui.logIn("13900000271");
        Ui.start(BuyRecordListActivity.class, new Intent().putExtra("lid", lid));
        Ui.waitFor("two sales", () -> Ui.find("购买记录 (2)") != null, 5000);
        assertNotNull(Ui.find("实付:￥12.0"));
        Ui.start(CommentListActivity.class, new Intent().putExtra("lid", lid));
        Ui.waitFor("the comment", () -> Ui.find("用户评价  (1)") != null && Ui.find("很好练") != null, 5000);
        assertNotNull(Ui.find("用户0272"));

        // 21 comments: the 21st comes when the list is scrolled to its end
        synchronized (Ui.server().store) {
            // The only comment so far is this one, the last in the store, and it is used as a
            // template for the copies.
            JsonObject first = Ui.server().store.comments.get(Ui.server().store.comments.size() - 1);
            for (int i = 0; i < 20; i++) {
                JsonObject c = first.deepCopy();
                // Each copy gets a new id from the store, so the list holds 21 different comments.
                c.addProperty("lcid", Ui.server().store.nextId());
                Ui.server().store.comments.add(c);
            }
        }
        Ui.start(CommentListActivity.class, new Intent().putExtra("lid", lid));
        Ui.waitFor("the first page", () -> Ui.find("用户评价  (20)") != null, 5000);
        // Scrolling far past the end reaches the bottom of the list, which asks for the next page
        // with the 21st comment.
        Ui.byId("recyclerView").scrollBy(0, 100000);
        Ui.waitFor("the next page", () -> Ui.find("用户评价  (21)") != null, 5000);
    }

    /** Types the query into the shown search box and presses its search key. */
    private static void search(String text) throws InterruptedException {
        EditText edit = (EditText) Ui.byId("editLibSearch");
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The wait lets the search request start and its loading dialog appear before the check
        // below looks for it.
        Ui.idle(500);
        // the page shows its loading dialog until the answer has come
        Ui.waitFor("the search's answer", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(), 5000);
    }

    /** Taps the list or grid row showing the text, then lets the answers to what it asked arrive. */
    private static void choose(String text) throws InterruptedException {
        // Same as clickItem, plus a 500 wait so the reload that the tap sets off can start.
        clickItem(text);
        Ui.idle(500);
    }

    /** Taps the list or grid row showing the text. */
    private static void clickItem(String text) {
        // Ui.find gives the text's own view; the loop below climbs from it to the row view.
        View v = Ui.find(text);
        if (v == null) throw new AssertionError("no " + text + "\n" + Ui.screen());
        ViewParent p = v.getParent();
        // The loop stops when the parent is the AdapterView, so v ends as the row itself, the view
        // that performItemClick and getPositionForView expect.
        while (!(p instanceof AdapterView)) {
            v = (View) p;
            p = p.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) p;
        int pos = list.getPositionForView(v);
        // performItemClick calls the list's item click listener as a real tap would, with the
        // row's position and item id.
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
    }

    /** The adapter of the shown grid (a pull-to-refresh grid) with this id. */
    private static Adapter shown(String id) {
        // PullToRefreshGridView wraps the real grid; the adapter belongs to getRefreshableView,
        // not to the wrapper.
        return ((PullToRefreshGridView) Ui.byId(id)).getRefreshableView().getAdapter();
    }

    private static String name(int i) {
        // The items of gvLib are LibUserBook beans; their name field is the title the tests
        // compare.
        return ((LibUserBookBean.LibUserBook) shown("gvLib").getItem(i)).name;
    }

    /** Whether the page view_pager shows now holds a view with the text. */
    private static boolean onPage(String text) {
        ViewPager pager = (ViewPager) Ui.byId("view_pager");
        Fragment page = ((FragmentActivity) Ui.current).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        // A page not yet made, or one whose view is gone, counts as not holding the text.
        return page != null && page.getView() != null && holds(page.getView(), text);
    }

    private static boolean holds(View v, String text) {
        // Depth-first search: a TextView with exactly this text matches, otherwise each child of a
        // ViewGroup is searched in turn.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (holds(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Scrolls the grid to its end and drags it up there. */
    private static void pullUp(String id) throws InterruptedException {
        PullToRefreshGridView grid = (PullToRefreshGridView) Ui.byId(id);
        // Selecting the last item scrolls the grid to its end, which a pull up needs before it can
        // load more.
        grid.getRefreshableView().setSelection(grid.getRefreshableView().getCount() - 1);
        Ui.idle(100);
        long t = SystemClock.uptimeMillis();
        // A drag upward, from y 400 through 250 to 100 within 200 ms, sent to the wrapper that
        // watches for the pull.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 250, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 100, 0));
        Ui.idle(100);
    }

    /** What the buyer paid for the library item: an order made as the viewer's buy flow makes it, then paid (billing can't be had). */
    private static JsonObject paidPurchase(JsonObject buyer, int lid) throws Exception {
        // create_order with type=0 orders the library item, as the buy flow does; the order is
        // left unpaid.
        int id = api(buyer, "create_order", "type=0&id=" + lid).getAsJsonObject("data").get("order_id").getAsInt();
        synchronized (Ui.server().store) {
            for (JsonObject o : Ui.server().store.orders) {
                if (o.get("order_id").getAsInt() == id) {
                    // The order is then marked paid in the store: status 1, pay_time in seconds,
                    // and a pay way.
                    o.addProperty("status", 1);
                    o.addProperty("pay_time", System.currentTimeMillis() / 1000);
                    o.addProperty("pay_way", "wechat");
                    // The store's own record is returned, so the tests read its order_id, and
                    // later changes to it are seen by the server.
                    return o;
                }
            }
        }
        // Reached only when the store has no order with the id that create_order gave.
        throw new AssertionError("no order " + id);
    }

    /** Picks the material in SelectSucaiActivity, which the host started for a result, and hands the result back. */
    private static void pickMaterial(Activity host, String name) throws InterruptedException {
        // The select screen must already be Ui.current when this is called, after the host's tap
        // started it.
        Activity select = Ui.current;
        assertTrue(select instanceof SelectSucaiActivity);
        Ui.waitFor(name, () -> Ui.find(name) != null, 5000);
        clickItem(name);
        select.findViewById(R.id.btnOk).performClick();
        // Pressing OK must finish the select screen; its result code and data are then read from
        // its shadow.
        assertTrue(select.isFinishing());
        // receiveResult passes the select screen's result to the host's onActivityResult, as the
        // system would for a started-for-result activity.
        shadowOf(host).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // Ui.current goes back to the host, so the next taps and lookups act on it.
        Ui.current = host;
        Ui.idle(100);
    }

    /** Picks the start and end dates in the two date dialogs the time row opens. */
    private static void pickDates(Calendar from, Calendar to) throws InterruptedException {
        Ui.click("tvTime");
        // The first dialog takes the start date; its OK opens the second one, for the end date, so
        // the latest dialog is read again on each turn.
        for (Calendar day : new Calendar[]{from, to}) {
            DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
            d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Ui.idle(100);
        }
        // Lets the list reload for the new range.
        Ui.idle(400);
    }

    /** A user of the server with the rights to publish and to publish paid items given (2) or not (0). */
    private static JsonObject user(String mobile, int auth) {
        synchronized (Ui.server().store) {
            // An existing user for the mobile is reused; otherwise a new one is made.
            JsonObject u = Ui.server().store.userByMobile(mobile);
            if (u == null) u = Ui.server().store.newUser(mobile);
            // A user needs a token for api() and for logging in, so a token is issued when the
            // stored one is empty.
            if (u.get("token").getAsString().isEmpty()) Ui.server().store.newToken(u);
            // Both rights are set to the same value, either given (2) or not (0).
            u.addProperty("issue_auth", auth);
            u.addProperty("charge_auth", auth);
            return u;
        }
    }

    /** A score saved by the user (as the materials screens save it), published in the class at the price; its lid. */
    private static int publish(JsonObject u, String name, int lcid, String appleProduct) throws Exception {
        int mid = savedMaterial(u, name);
        // type=0 publishes a saved material as a score; lcids names its single class, and
        // apple_product its price product.
        JsonObject r = api(u, "lib_add", "type=0&source_id=" + mid + "&lcids=" + lcid + "&apple_product=" + appleProduct);
        return r.getAsJsonObject("data").get("lid").getAsInt();
    }

    /** A score saved by the user, as the materials screens save it; its mid. */
    private static int savedMaterial(JsonObject u, String name) throws Exception {
        // The material is saved with an empty score, sent percent-encoded in the form.
        return api(u, "material_add", "name=" + name + "&score_json=%7B%7D").getAsJsonObject("data").get("mid").getAsInt();
    }

    /** A request to the stand-in server as the user's app sends it. */
    private static JsonObject api(JsonObject u, String name, String form) throws Exception {
        // Each endpoint is a path under api/ on the server's base URL.
        HttpURLConnection c = (HttpURLConnection) new URL(Ui.server().base + "api/" + name).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The token header makes the server act as this user, as the app's requests do.
        c.setRequestProperty("token", u.get("token").getAsString());
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Closing the output stream ends the form body before the response is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the body, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        }
        JsonObject r = JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
        // Any code other than 0 fails the test, and the failure message shows the whole answer.
        assertEquals(r.toString(), 0, r.get("code").getAsInt());
        return r;
    }
}
