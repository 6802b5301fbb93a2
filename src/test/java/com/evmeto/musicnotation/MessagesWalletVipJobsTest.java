/*
 * Robolectric tests that drive the app's message centre, push handling, consultation, wallet and
 * VIP screens against the in-process test server reached through Ui.server(). Each test logs a
 * user in through Ui, opens a screen, clicks and types as a user would, and polls with Ui.waitFor
 * until the expected text or state appears. It then checks what the server's store recorded. The
 * store's contents are read and written only while holding the store's lock. The push helper
 * imitates the push service's broadcast, and post lets a second user act on the server over HTTP.
 */
package com.evmeto.musicnotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.ui.activity.LoginActivity;
import com.evmeto.musicnotation.buss.ui.activity.MainActivity;
import com.evmeto.musicnotation.buss.ui.activity.MainTabActivity;
import com.evmeto.musicnotation.buss.ui.personalCenter.BuyRecordListActivity;
import com.evmeto.musicnotation.buss.ui.personalCenter.GaojiQuxianActivity;
import com.evmeto.musicnotation.buss.ui.personalCenter.MsgCenterActivity;
import com.evmeto.musicnotation.buss.ui.personalCenter.QianbaoActivity;
import com.evmeto.musicnotation.buss.ui.personalCenter.QuestionActivity;
import com.evmeto.musicnotation.buss.ui.personalCenter.VipCenterActivity;
import com.evmeto.musicnotation.testing.Ui;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tincent.android.utils.DeviceIdUtil;
import com.tincent.android.utils.TXShareFileUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Messages (J8), push notifications (J9), consultation (J10), wallet (J38) and VIP (J39). */
@RunWith(RobolectricTestRunner.class)
public class MessagesWalletVipJobsTest {

    /** The push service's broadcast to the app, as XGPushBaseReceiver reads it. */
    private static void push(String action, String type) {
        // setPackage confines the broadcast to the app's own receivers; the custom content is a
        // JSON object, so a type of "task" gives {"type":"task","obj_id":"1"}.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TITLE, "通知")
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "内容")
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"type\":\"" + type + "\",\"obj_id\":\"1\"}"));
    }

    /** What another user does through the server: a POST with that user's token. */
    private static void post(String mobile, String api, String form) throws Exception {
        // The token is read under the store lock, and the request is sent after the lock is
        // released.
        String token;
        synchronized (Ui.server().store) {
            JsonObject u = Ui.server().store.userByMobile(mobile);
            // Any mobile number can act: a user missing from the store is created first.
            if (u == null) u = Ui.server().store.newUser(mobile);
            // A user with an empty token gets a new one from newToken, so the request always
            // carries a non-empty token.
            token = u.get("token").getAsString().isEmpty() ? Ui.server().store.newToken(u) : u.get("token").getAsString();
        }
        // The api name is a path under api/, so "student_add" posts to base + "api/student_add".
        HttpURLConnection c = (HttpURLConnection) new URL(Ui.server().base + "api/" + api).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("token", token);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is the form string as given, in UTF-8; callers must already have encoded its
        // values.
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and waits for the answer; any status other than 200
        // fails the test.
        assertEquals(200, c.getResponseCode());
    }

    /** A message the app shows, in a dialog or (with no screen open) a toast. */
    private static boolean shown(String text) {
        // Whichever way the app shows a message, this is true: text found on the current screen,
        // or the latest toast.
        return Ui.find(text) != null || text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static JsonObject json(String format, Object... args) {
        // The callers write unquoted keys and single-quoted strings, which JsonParser.parseString
        // reads leniently.
        return JsonParser.parseString(String.format(format, args)).getAsJsonObject();
    }

    /**
     * Returns the user's "usertoken" field, creating the user if needed; student_add takes this
     * value to name the invitee.
     */
    private static String usertoken(String mobile) {
        synchronized (Ui.server().store) {
            JsonObject u = Ui.server().store.userByMobile(mobile);
            if (u == null) u = Ui.server().store.newUser(mobile);
            return u.get("usertoken").getAsString();
        }
    }

    @Test
    public void invitedStudentAcceptsInTheMessageCentre() throws Exception {
        String student = "13900080001";
        // The teacher (13800000002) invites the student before the student logs in, so the
        // invitation is waiting as one unread message.
        post("13800000002", "student_add", "type=1&usertoken=" + usertoken(student));
        Ui.logIn(student);
        Ui.start(MainTabActivity.class, new Intent().putExtra("index", 2));
        // Only an unread count of exactly "1" ends the wait; a count of 0 or 2 times out after 10
        // seconds.
        Ui.waitFor("the unread count", () -> ((TextView) Ui.byId("tvMsgCount")).getText().toString().equals("1"), 10000);
        Ui.click("rlMsg");
        Ui.find("班级消息").performClick(); // a tab: checked, with no click listener
        Ui.waitFor("the invitation", () -> Ui.find("学员邀请") != null, 10000);
        Ui.click("同意");
        Ui.waitFor("the answer", () -> Ui.find("已同意") != null, 10000);
        synchronized (Ui.server().store) {
            String teacherUid = Ui.server().store.userByMobile("13800000002").get("uid").getAsString();
            String studentUid = Ui.server().store.userByMobile(student).get("uid").getAsString();
            boolean joined = false;
            for (JsonObject st : Ui.server().store.students) {
                // Any student record linking this teacher's uid (puid) to this student's uid sets
                // joined; later records cannot clear it.
                joined |= st.get("puid").getAsString().equals(teacherUid) && st.get("uid").getAsString().equals(studentUid);
            }
            assertTrue(joined);
        }
    }

    @Test
    public void tappedTaskPushOpensTheTaskTab() throws Exception {
        Ui.logIn("13900090001");
        Activity home = Ui.start(MainActivity.class, new Intent());
        push(XGPushBaseReceiver.ACTION_NOTIFICATION_CLICKED, "task");
        // Tapping a "task" push replaces the home screen with the tab screen, on page 1 of its
        // pager.
        Ui.waitFor("the task tab", () -> Ui.current instanceof MainTabActivity, 10000);
        assertEquals(1, ((ViewPager) Ui.byId("pager")).getCurrentItem());
        // the push went to the running home, which stays the one home under the tab
        Ui.current.finish();
        // Gives the main looper time to bring the earlier activity back as current.
        Ui.idle(100);
        assertSame(home, Ui.current);
    }

    /** A plain push, with no custom content, shows its dialog and, tapped, goes back to the running home. */
    @Test
    public void pushWithoutCustomContentOpensNoPage() throws Exception {
        Ui.logIn("13900090003");
        Activity home = Ui.start(MainActivity.class, new Intent());
        // The same broadcast is sent first as shown, then as clicked; both carry a title and
        // content but no custom content.
        for (String action : new String[]{XGPushBaseReceiver.ACTION_NOTIFICATION_SHOWED, XGPushBaseReceiver.ACTION_NOTIFICATION_CLICKED}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).setPackage(RuntimeEnvironment.getApplication().getPackageName())
                    .putExtra(XGPushBaseReceiver.EXTRA_TITLE, "通知").putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "内容"));
            Ui.idle(200);
            // The test passes only if home stays current, the content text is displayed, and no
            // clicked result is left pending in MessageReceiver.
            Ui.waitFor("the push handled", () -> Ui.current == home && Ui.find("内容") != null && MessageReceiver.xgPushClickedResult == null, 10000);
        }
    }

    /** Each push type's page, from the dialog a push raises while the app runs; a text message is posted as a notification. */
    @Test
    public void pushTypesOpenTheirPages() throws Exception {
        Ui.logIn("13900090002");
        Ui.start(QuestionActivity.class, new Intent());
        // Each row holds a push type, the activity its dialog's OK button must start, and the
        // "index" extra that intent must carry; "withdrawal" opens the wallet at index 1, and
        // "sell_library" opens it at index 0.
        Object[][] routes = {{"system", MsgCenterActivity.class, 0}, {"class", MsgCenterActivity.class, 1},
                {"withdrawal", QianbaoActivity.class, 1}, {"auth", GaojiQuxianActivity.class, 0}, {"task", MainTabActivity.class, 1},
                {"vip", VipCenterActivity.class, 0}, {"buy_library", BuyRecordListActivity.class, 0},
                {"sell_library", QianbaoActivity.class, 0}, {"consulting", QuestionActivity.class, 0}, {"login", LoginActivity.class, 0}};
        for (Object[] route : routes) {
            push(XGPushBaseReceiver.ACTION_NOTIFICATION_SHOWED, (String) route[0]);
            // Runs the queued broadcast so the receiver raises its dialog before btnOk is looked
            // up.
            shadowOf(Looper.getMainLooper()).idle();
            Ui.byId("btnOk").performClick();
            // Takes the oldest intent that Robolectric recorded as started, so each pass checks
            // the activity its own push opened.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals((String) route[0], ((Class<?>) route[1]).getName(), next.getComponent().getClassName());
            // getIntExtra defaults to 0, so rows expecting 0 also pass when the intent carries no
            // index at all.
            assertEquals((String) route[0], route[2], next.getIntExtra("index", 0));
        }
        // The default "x" makes a missing key fail: the stored token must be present and empty.
        assertEquals("", TXShareFileUtil.getInstance().getString("token", "x"));

        push(XGPushBaseReceiver.ACTION_TEXT_MESSAGE, "system");
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A text message is shown as a posted notification rather than a dialog; exactly one must
        // exist.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }


    @Test
    public void withdrawalNeedsWechatAndThePaymentPassword() throws Exception {
        String mobile = "13900038001";
        synchronized (Ui.server().store) {
            // A score of the user's that someone bought for 12.
            JsonObject u = Ui.server().store.newUser(mobile);
            // The payment password is written straight into the store, so this test needs no
            // password-setting flow.
            u.addProperty("pay_pwd", "123456");
            int lid = Ui.server().store.nextId();
            Ui.server().store.libs.add(json("{lid:%d,uid:'%s',name:'卖出的谱子',free:1,price:12}", lid, u.get("uid").getAsString()));
            // A paid order (status 1) for the user's score, bought by uid '0' for 12, gives the
            // wallet a balance of 12.
            Ui.server().store.orders.add(json("{order_id:%d,uid:'0',relevance_id:%d,kind:0,pay_price:'12',status:1,pay_time:1700000000,create_time:1700000000}",
                    Ui.server().store.nextId(), lid));
        }
        Ui.logIn(mobile);
        Activity wallet = Ui.start(QianbaoActivity.class, new Intent());
        Ui.waitFor("the sale", () -> Ui.find("出售《卖出的谱子》") != null, 10000);
        // The first withdrawal attempt asks to link WeChat; the confirm button starts that flow,
        // and wechatAnswers supplies the reply.
        Ui.click("tvTixian");
        Ui.click("确定");
        Ui.wechatAnswers("c3801");
        Ui.waitFor("WeChat authorised", () -> AppManager.getInstance().getUserInfo().wechat_auth == 1, 10000);
        Ui.current = wallet; // WXEntryActivity finished

        Ui.click("tvTixian");
        // "." is not a number above zero, and it is refused before any password is asked for.
        Ui.type("editMoney", ".");
        Ui.click("btnOk");
        assertEquals("提现金额必须大于0", ShadowToast.getTextOfLatestToast());
        Ui.click("tvTixian");
        Ui.type("editMoney", "5");
        Ui.click("btnOk");
        // The wrong password reaches the server, and its refusal may appear in a dialog or a
        // toast, hence shown.
        Ui.type("editPwd", "654321");
        Ui.waitFor("the refusal", () -> shown("支付密码错误"), 10000);
        Ui.click("tvTixian");
        Ui.type("editMoney", "5");
        Ui.click("btnOk");
        Ui.type("editPwd", "123456");
        Ui.waitFor("the request listed", () -> Ui.find("待审核") != null, 10000);
        // 12 less the pending 5 gives a displayed balance of "7.0元".
        Ui.waitFor("the balance less the request", () -> "7.0元".equals(((TextView) Ui.byId("tvMoney")).getText().toString()), 10000);
        synchronized (Ui.server().store) {
            JsonObject w = Ui.server().store.withdrawals.get(Ui.server().store.withdrawals.size() - 1);
            assertEquals(Ui.server().store.userByMobile(mobile).get("uid").getAsString(), w.get("uid").getAsString());
            assertEquals("5", w.get("price").getAsString());
        }
    }

    /** The payment password is set only after the phone check, and only when typed the same twice. */
    @Test
    public void paymentPasswordSteps() throws Exception {
        String mobile = "13900038002";
        Ui.logIn(mobile);
        Ui.start(QianbaoActivity.class, new Intent());
        Ui.click("支付设置");
        Ui.click("获取验证码");
        // The device id is the key under which the server stores this device's picture code.
        String uuid = DeviceIdUtil.getDeviceId(Ui.current);
        Ui.waitFor("the picture code", () -> code(Ui.server().store.imgCodes, uuid) != null, 10000);
        Ui.type("editCode", code(Ui.server().store.imgCodes, uuid));
        Ui.click("确定");
        Ui.waitFor("the SMS code", () -> code(Ui.server().store.smsCodes, mobile) != null, 10000);
        String sms = code(Ui.server().store.smsCodes, mobile);

        // Picks a six-digit code that differs from the real one: if the SMS code is 000000, 111111
        // is typed.
        Ui.type("editCode", sms.equals("000000") ? "111111" : "000000");
        Ui.click("下一步");
        Ui.waitFor("the refusal", () -> shown("短信验证码错误"), 10000);
        // A wrong SMS code must not open the password step.
        assertNull(Ui.find("请设置6位支付密码"));

        Ui.type("editCode", sms);
        Ui.click("下一步");
        Ui.waitFor("the password dialog", () -> Ui.find("请设置6位支付密码") != null, 10000);
        Ui.type("editPwd", "111111");
        // The first six digits move the dialog to the second prompt.
        assertNotNull(Ui.find("请再次输入支付密码"));
        Ui.type("editPwd", "222222");
        // A second entry that differs (222222 after 111111) sends the dialog back to the first
        // prompt.
        assertNotNull(Ui.find("请设置6位支付密码"));
        Ui.type("editPwd", "123456");
        Ui.type("editPwd", "123456");
        Ui.waitFor("the password set", () -> "密码设置成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        synchronized (Ui.server().store) {
            assertEquals("123456", Ui.server().store.userByMobile(mobile).get("pay_pwd").getAsString());
        }
    }

    private static String code(Map<String, String> codes, String key) {
        synchronized (Ui.server().store) {
            // Returns null until the server has issued a code for the key, which the waitFor polls
            // above rely on.
            return codes.get(key);
        }
    }

    @Test
    public void questionIsAskedAndListed() throws Exception {
        Ui.logIn("13900010001");
        Ui.start(QuestionActivity.class, new Intent());
        Ui.click("我要咨询");
        Ui.type("editQuestion", "怎样连接电子鼓？");
        Ui.click("提交");
        Ui.waitFor("the question listed", () -> Ui.find("怎样连接电子鼓？") != null, 10000);
        synchronized (Ui.server().store) {
            // The newest consult record must hold the typed question as its "ask".
            assertEquals("怎样连接电子鼓？", Ui.server().store.consults.get(Ui.server().store.consults.size() - 1).get("ask").getAsString());
        }
    }

    /** A plan is bought through the pay flow, which leaves it unpaid; a redeem code is refused: no VIP either way. */
    @Test
    public void vipIsNeitherBoughtNorRedeemedHere() throws Exception {
        String mobile = "13900039001";
        Ui.logIn(mobile);
        Ui.start(VipCenterActivity.class, new Intent());
        Ui.waitFor("the plans", () -> Ui.find("月卡") != null, 10000);
        // llVipInfo opens the plan's details, which must mention 无限素材, before btnClose dismisses
        // them.
        Ui.click("llVipInfo");
        assertNotNull(Ui.find("无限素材"));
        Ui.click("btnClose");

        ((View) Ui.find("季卡").getParent()).performClick();
        Ui.click("点击开通");
        // The pay dialog shows the price of the quarterly plan chosen through its row, 78.
        Ui.waitFor("the pay dialog", () -> Ui.find("￥ 78") != null, 10000);
        Ui.click("imgWx");
        Ui.waitFor("the QR code step", () -> Ui.find("已完成支付") != null, 10000);
        Ui.click("llPay");
        // Lets the pay step finish; no payment is ever confirmed here.
        Ui.idle(1000);

        Ui.click("兑换");
        // The server refuses this code, and the refusal may appear in a dialog or a toast.
        Ui.type("editName", "VIP-2024-0001");
        Ui.click("btnOk");
        Ui.waitFor("the refusal", () -> shown("兑换码无效"), 10000);
        synchronized (Ui.server().store) {
            JsonObject order = Ui.server().store.orders.get(Ui.server().store.orders.size() - 1);
            // The newest order is the one just placed; it records the WeChat app as its pay way
            // but stays unpaid (status 0).
            assertEquals("wechat_app", order.get("pay_way").getAsString());
            assertEquals(0, order.get("status").getAsInt());
            assertEquals(0, Ui.server().store.userByMobile(mobile).get("member_status").getAsInt());
        }
        // With no membership, the screen still offers to open one.
        assertNotNull(Ui.find("点击开通"));
    }
}
