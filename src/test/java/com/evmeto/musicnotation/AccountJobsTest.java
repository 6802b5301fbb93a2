/*
 * Runs the account, home and settings journeys as Robolectric tests that drive the app's
 * activities through Ui calls, then check both the screen and the records in Ui.server().store.
 * Codes that the store side produces, the picture code and the SMS codes, are read from its maps
 * rather than from the screen. Every change to the store, and most reads, happen inside
 * synchronized on the store object. Tests that alter shared store entries, such as the home pop-up
 * list or the version entry, put the old values back in finally blocks, even when an assertion
 * fails. To act on an earlier screen again, a test assigns Ui.current before its next Ui call.
 */
package com.evmeto.musicnotation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.buss.ui.activity.BindPhoneActivity;
import com.evmeto.musicnotation.buss.ui.activity.LoginActivity;
import com.evmeto.musicnotation.buss.ui.activity.MainActivity;
import com.evmeto.musicnotation.buss.ui.activity.MainTabActivity;
import com.evmeto.musicnotation.buss.ui.activity.NewsActivity;
import com.evmeto.musicnotation.buss.ui.activity.WebviewActivity;
import com.evmeto.musicnotation.buss.ui.personalCenter.SettingActivity;
import com.evmeto.musicnotation.buss.ui.personalCenter.UserInfoActivity;
import com.evmeto.musicnotation.buss.view.QrcodeDialog;
import com.evmeto.musicnotation.buss.view.VideoDialog;
import com.evmeto.musicnotation.testing.Ui;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.tincent.android.utils.DeviceIdUtil;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshGridView;
import com.wildma.pictureselector.PictureSelectActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account, home and settings (issue #6): J1-J7 and J40 through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Looks up the store's record for the mobile while holding the store's lock.
     */
    private static JsonObject user(String mobile) {
        synchronized (Ui.server().store) {
            return Ui.server().store.userByMobile(mobile);
        }
    }

    /**
     * The token the app keeps under the key "token" in TXShareFileUtil. An empty string means
     * none, which the refusal and logout checks compare against.
     */
    private static String token() {
        return TXShareFileUtil.getInstance().getString("token", "");
    }

    /** The picture code the server drew for this device (as shown on its console). */
    private static String pictureCode() throws InterruptedException {
        // The picture code is filed under the id DeviceIdUtil reports for the application, so the
        // same id is used as the key here.
        String uuid = DeviceIdUtil.getDeviceId(RuntimeEnvironment.getApplication());
        // The condition reads through code(), which takes the store lock each time it is
        // evaluated.
        Ui.waitFor("picture code", () -> code(Ui.server().store.imgCodes, uuid) != null, 10000);
        return code(Ui.server().store.imgCodes, uuid);
    }

    /** The SMS code the server sent to the mobile (as shown on its console). */
    private static String smsCode(String mobile) throws InterruptedException {
        // SMS codes are keyed by the mobile number they were sent to.
        Ui.waitFor("SMS code", () -> code(Ui.server().store.smsCodes, mobile) != null, 10000);
        return code(Ui.server().store.smsCodes, mobile);
    }

    /**
     * Returns null while no code exists for the key; j1 relies on that to show that no SMS was
     * issued after a wrong picture code.
     */
    private static String code(Map<String, String> codes, String key) {
        synchronized (Ui.server().store) {
            return codes.get(key);
        }
    }


    /** Taps a check box (Ui.click wants a click listener, which a plain check box has none of). */
    private static void tick(String id) throws InterruptedException {
        // performClick toggles the box, so a second tick would clear it again.
        Ui.byId(id).performClick();
        Ui.idle(100);
    }

    /** Accepts the terms on the login screen and asks for the SMS code: phone, picture code. */
    private static void requestSms(String mobile) throws InterruptedException {
        Ui.start(LoginActivity.class, new Intent());
        Ui.click("同意");
        Ui.type("editPhone", mobile);
        Ui.click("btnGetCode");
        // The picture code is read only after btnGetCode has been pressed for this number.
        Ui.type("editCode", pictureCode());
        Ui.click("确定");
    }

    @Test
    public void j1PhoneLogin() throws Exception {
        requestSms("13900000101");
        // The SMS code is looked up under the same mobile that requestSms typed.
        Ui.type("editCode", smsCode("13900000101"));
        // The terms box is ticked last; without it the login is refused, as the next test shows.
        tick("cb_agree");
        Ui.click("btnLogin");
        Ui.waitFor("home", () -> Ui.current instanceof MainActivity, 10000);
        // The token the app saved must be the one the store holds for the user, and the app's push
        // id must be recorded on that user.
        assertEquals(user("13900000101").get("token").getAsString(), token());
        assertEquals(Constants.PUSH_ID, user("13900000101").get("push_id").getAsString());
        // null is the default for a missing key, so this proves user_info was saved.
        assertNotNull(TXShareFileUtil.getInstance().getString("user_info", null));
    }

    @Test
    public void j1WrongPhoneCodesOrUntickedTermsAreRefused() throws Exception {
        Ui.start(LoginActivity.class, new Intent());
        Ui.click("同意");
        // A seven-digit number must be refused with a toast at btnGetCode.
        Ui.type("editPhone", "1390000");
        Ui.click("btnGetCode");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        Ui.type("editPhone", "13900000102");
        Ui.click("btnGetCode");
        // Appending a digit makes the picture code wrong whatever its value.
        Ui.type("editCode", pictureCode() + "9");
        Ui.click("确定");
        Ui.waitFor("refusal", () -> Ui.find("图形验证码错误") != null, 10000);
        // After the refusal the button still has its idle label, and the store holds no SMS code
        // for the number.
        assertEquals("获取验证码", ((TextView) Ui.byId("btnGetCode")).getText().toString());
        assertNull(code(Ui.server().store.smsCodes, "13900000102"));
        Ui.click("OK");

        Ui.click("btnGetCode");
        Ui.type("editCode", pictureCode());
        Ui.click("确定");
        String sms = smsCode("13900000102");
        // Picks a six-digit code that surely differs from the real one: 111111 when the real code
        // is 000000, otherwise 000000.
        Ui.type("editCode", sms.equals("000000") ? "111111" : "000000");
        Ui.click("btnLogin");
        // The first attempt, with the terms box unticked, must stop at the terms toast.
        assertEquals("请阅读并同意用户条款与隐私政策", ShadowToast.getTextOfLatestToast());
        tick("cb_agree");
        Ui.click("btnLogin");
        Ui.waitFor("refusal", () -> Ui.find("短信验证码错误") != null, 10000);
        // A wrong SMS code leaves no token saved and the login screen open.
        assertEquals("", token());
        assertTrue(Ui.current instanceof LoginActivity);
    }

    @Test
    public void j2WechatLoginBindsPhone() throws Exception {
        Ui.start(LoginActivity.class, new Intent());
        Ui.click("同意");
        tick("cb_agree");
        Ui.click("tvWx");
        // The openid the store records is "wx" followed by the code given here, as the assertions
        // below check.
        Ui.wechatAnswers("c0201");
        // A WeChat account that no user holds must lead to BindPhoneActivity first.
        Ui.waitFor("bind page", () -> Ui.current instanceof BindPhoneActivity, 10000);

        Ui.type("editPhone", "13900000201");
        Ui.click("btnGetCode");
        Ui.type("editCode", pictureCode());
        Ui.click("确定");
        Ui.type("editCode", smsCode("13900000201"));
        Ui.click("btnBind");
        Ui.waitFor("home", () -> Ui.current instanceof MainActivity, 10000);
        JsonObject u = user("13900000201");
        // Binding puts the WeChat openid on the user created for the phone, and the app keeps that
        // user's token.
        assertEquals("wxc0201", u.get("openid").getAsString());
        assertEquals(u.get("token").getAsString(), token());
    }

    @Test
    public void j2KnownWechatUserLogsInDirectly() throws Exception {
        // Pre-creates a user holding openid wxc0202, so the answer c0202 matches it and home opens
        // without a bind page.
        synchronized (Ui.server().store) {
            Ui.server().store.newUser("13900000202").addProperty("openid", "wxc0202");
        }
        Ui.start(LoginActivity.class, new Intent());
        Ui.click("同意");
        tick("cb_agree");
        Ui.click("tvWx");
        Ui.wechatAnswers("c0202");
        Ui.waitFor("home", () -> Ui.current instanceof MainActivity, 10000);
        assertEquals(user("13900000202").get("token").getAsString(), token());
    }

    @Test
    public void loginEndsWhenTokenIsRefusedOrCheckedOut() throws Exception {
        // The check-login answer result=true (logged in on another device) clears the token and opens login.
        Ui.logIn("13900000301");
        Ui.idle(200);
        // Guards the first case: a push id must be set before the check-login path is exercised.
        assertFalse(Constants.PUSH_ID.isEmpty());
        synchronized (Ui.server().store) {
            // store.newToken is called while the app still holds the user's earlier token; the app
            // must then drop its token and open login.
            Ui.server().store.newToken(user("13900000301"));
        }
        Ui.start(SettingActivity.class, new Intent());
        Ui.waitFor("login", () -> Ui.current instanceof LoginActivity, 10000);
        assertEquals("", token());

        // So does any answer 401 (the token is no longer known).
        Ui.logIn("13900000302");
        // The second case runs with an empty push id, so the session must end through the 401
        // answer.
        Constants.PUSH_ID = "";
        synchronized (Ui.server().store) {
            Ui.server().store.newToken(user("13900000302"));
        }
        Ui.start(MainActivity.class, new Intent());
        Ui.waitFor("login", () -> Ui.current instanceof LoginActivity, 10000);
        assertEquals("", token());
    }

    @Test
    public void j3HomeNewsAndWebPages() throws Exception {
        Ui.logIn("13900000401");
        // home_data and the ad are taken from the store's data; the ad is the news entry at index
        // 2.
        JsonObject home = Ui.server().store.data.getAsJsonObject("home_data");
        JsonObject ad = Ui.server().store.data.getAsJsonArray("news").get(2).getAsJsonObject();
        Activity main;
        synchronized (Ui.server().store) {
            JsonArray pop = new JsonArray();
            pop.add(ad);
            // The pop array holds just that ad.
            home.add("pop", pop);
        }
        try {
            main = Ui.start(MainActivity.class, new Intent());
            // isShown() turns the AssertionError from Ui.byId into false, so this condition stays
            // false until imgPop is up.
            Ui.waitFor("home data and pop-up", () -> isShown("imgPop"), 10000);
            // The recommended articles (pictures only).
            assertEquals(2, ((GridView) Ui.byId("gvHot")).getAdapter().getCount());
        } finally {
            synchronized (Ui.server().store) {
                // Empties pop again, even when the wait or the count check failed.
                home.add("pop", new JsonArray());
            }
        }
        // The pop-up ad opens as a web page (J40).
        Ui.click("imgPop");
        // The pop-up opens WebviewActivity with the ad's title and loads the ad's link.
        assertTrue(Ui.current instanceof WebviewActivity);
        assertEquals("连接电子鼓", ((TextView) Ui.byId("tvTitle")).getText().toString());
        assertEquals(ad.get("link").getAsString(), shadowOf((WebView) Ui.byId("webView")).getLastLoadedUrl());

        // "More" lists all news; an item opens as a web page.
        Ui.current = main;
        Ui.click("btnMore");
        assertTrue(Ui.current instanceof NewsActivity);
        Ui.waitFor("news", () -> Ui.find("连接电子鼓") != null, 10000);
        // NewsActivity's gvHot is a PullToRefreshGridView, so the click goes to its inner
        // GridView; position 0 is a different article from the pop-up ad.
        GridView news = ((PullToRefreshGridView) Ui.byId("gvHot")).getRefreshableView();
        news.performItemClick(null, 0, 0);
        Ui.idle(100);
        assertEquals("怎样读鼓谱", ((TextView) Ui.byId("tvTitle")).getText().toString());

        // The library tile opens the tabs on the library page, the avatar on "me"; tabs switch pages.
        Ui.current = main;
        // imgF2 must open MainTabActivity on page 0, imgHead on page 2 with rbtnMe checked, and
        // rbtnTask must move the pager to page 1.
        Ui.click("imgF2");
        assertTrue(Ui.current instanceof MainTabActivity);
        assertEquals(0, ((ViewPager) Ui.byId("pager")).getCurrentItem());
        assertNotNull(Ui.find("我的"));
        Ui.current = main;
        Ui.click("imgHead");
        assertEquals(2, ((ViewPager) Ui.byId("pager")).getCurrentItem());
        assertTrue(((RadioButton) Ui.byId("rbtnMe")).isChecked());
        Ui.byId("rbtnTask").performClick();
        assertEquals(1, ((ViewPager) Ui.byId("pager")).getCurrentItem());
    }

    @Test
    public void j4NewerVersionOpensDownload() throws Exception {
        Ui.logIn("13900000601");
        Ui.start(SettingActivity.class, new Intent());
        // First press: the store's version is not newer, so the up-to-date toast appears.
        assertEquals("V1.0.0", ((TextView) Ui.byId("tvBanben")).getText().toString());
        Ui.click("rlVersion");
        Ui.waitFor("answer", () -> "已是最新版".equals(ShadowToast.getTextOfLatestToast()), 10000);

        JsonObject version = Ui.server().store.data.getAsJsonObject("version");
        synchronized (Ui.server().store) {
            // 1.1.0 is above the shown 1.0.0, so the next check offers an update; the description
            // is the text the test looks for in the dialog.
            version.addProperty("no", "1.1.0");
            version.addProperty("describe", "更稳定的节拍器");
        }
        try {
            Ui.click("rlVersion");
            Ui.waitFor("update dialog", () -> Ui.find("更稳定的节拍器") != null, 10000);
            Ui.byId("btnOk").performClick();
            // btnOk must start an ACTION_VIEW intent on the store's download_url.
            Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(version.get("download_url").getAsString(), view.getDataString());

            // Home asks by itself.
            Ui.start(MainActivity.class, new Intent());
            Ui.waitFor("update dialog", () -> Ui.find("更稳定的节拍器") != null, 10000);
        } finally {
            synchronized (Ui.server().store) {
                // Restores the version entry even if an assertion above failed.
                version.addProperty("no", "1.0.0");
                version.addProperty("describe", "");
            }
        }
    }

    @Test
    public void j5PersonalCentre() throws Exception {
        Ui.logIn("13900000511");
        // Marks the user as a member with an end time and adds two messages with is_read "0" for
        // the user's uid, their ids taken from store.nextId().
        synchronized (Ui.server().store) {
            JsonObject u = user("13900000511");
            u.addProperty("member_status", 1);
            u.addProperty("member_end_time", 1893499200L);
            for (int i = 0; i < 2; i++) {
                JsonObject m = new JsonObject();
                m.addProperty("mid", Ui.server().store.nextId());
                m.addProperty("uid", u.get("uid").getAsString());
                m.addProperty("is_read", "0");
                Ui.server().store.messages.add(m);
            }
        }
        // index 2 opens the tab activity on page 2.
        Activity main = Ui.start(MainTabActivity.class, new Intent().putExtra("index", 2));
        // The unread badge must read 2, one for each message added above.
        Ui.waitFor("unread count", () -> isShown("tvMsgCount") && "2".equals(((TextView) Ui.byId("tvMsgCount")).getText().toString()), 10000);
        // Name, balance, membership end and the renew label come from the user record; tvBanji
        // stays hidden for this user.
        assertEquals("用户0511", ((TextView) Ui.byId("tvName")).getText().toString());
        assertEquals("0.0元", ((TextView) Ui.byId("tvMoney")).getText().toString());
        assertEquals(" 2030-01-01到期", ((TextView) Ui.byId("tvVipEndTime")).getText().toString());
        assertEquals("续费", ((TextView) Ui.byId("btnOpen")).getText().toString());
        assertFalse(isShown("tvBanji"));

        // Each pair is a view id and the class name its click must start, matched by the end of
        // the component's class name.
        String[][] links = {{"tvSetting", "SettingActivity"}, {"tvZixun", "QuestionActivity"}, {"llUserInfo", "UserInfoActivity"},
                {"tvJilu", "MyBuyRecordListActivity"}, {"rlMsg", "MsgCenterActivity"}, {"llQianbao", "QianbaoActivity"},
                {"tvGaoji", "GaojiQuxianActivity"}, {"llHuiyuan", "VipCenterActivity"}, {"tvPuzi", "BookFragment"}, {"btnScan", "CaptureActivity"}};
        for (String[] link : links) {
            Ui.byId(link[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own click started.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertTrue(link[0], next.getComponent().getClassName().endsWith("." + link[1]));
        }
        // A scanned code that is not a class code, such as a web address, is ignored.
        Ui.byId("btnScan").performClick();
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A scan result holding a web address is delivered to the tab activity; afterwards
        // imgUserInfo5 must still open a showing QrcodeDialog.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", "https://www.example.com/"));
        Ui.click("imgUserInfo5");
        assertTrue(Ui.screen(), ShadowDialog.getLatestDialog() instanceof QrcodeDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void j6EditProfile() throws Exception {
        Ui.logIn("13900000801");
        Activity info = Ui.start(UserInfoActivity.class, new Intent());
        JsonObject u = user("13900000801");

        // The nickname goes through its edit dialog, and the test waits until the store's record
        // holds it.
        Ui.click("rlNick");
        Ui.type("editName", "鼓手小明");
        Ui.click("确定");
        Ui.waitFor("nickname stored", () -> stored(u, "nickname").equals("鼓手小明"), 10000);

        Ui.click("rlAddress");
        // Confirming the city picker stores some non-empty value, and the screen must show that
        // same value, whatever it is.
        Ui.click("OK");
        Ui.waitFor("city stored", () -> !stored(u, "address").isEmpty(), 10000);
        assertEquals(stored(u, "address"), ((TextView) Ui.byId("tvAddress")).getText().toString());
        // The address edit must leave the nickname alone.
        assertEquals("鼓手小明", stored(u, "nickname"));

        // The avatar: a picture from the gallery, cut to 200x200, uploaded, then stored as the head.
        Ui.click("imgHead");
        Activity selector = Ui.current;
        assertTrue(selector instanceof PictureSelectActivity);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        // A 300x200 PNG written to the cache directory stands in as the picked picture.
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "png", picture);
        // The selector receives it as a gallery result and must finish once it has handled it.
        shadowOf(selector).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        assertTrue(selector.isFinishing());
        // The selector's result code and intent are delivered to UserInfoActivity as the answer to
        // its request.
        shadowOf(info).receiveResult(new Intent(info, PictureSelectActivity.class), shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        Ui.current = info;
        Ui.waitFor("head stored", () -> stored(u, "head").contains("/files/userHead/"), 10000);
        // The key is the text after "/files/", whose seven characters +7 skips; for a head of
        // .../files/userHead/a.png it is userHead/a.png.
        String key = stored(u, "head").substring(stored(u, "head").indexOf("/files/") + 7);
        synchronized (Ui.server().store) {
            // The stored upload must not be empty.
            assertTrue(Ui.server().store.files.get(key).length > 0);
        }
        // Changing the avatar must also leave the nickname alone.
        assertEquals("鼓手小明", stored(u, "nickname"));
    }

    @Test
    public void j6IntroVideo() throws Exception {
        Ui.logIn("13900000802");
        JsonObject u = user("13900000802");
        synchronized (Ui.server().store) {
            u.addProperty("charge_auth", 2);
        }
        // The phone's gallery holds one video; the user lets the app read it.
        File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "intro.mp4");
        // Only these exact bytes matter: after the upload they are compared byte for byte.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        // The media provider and the storage permissions are set up before the profile screen
        // opens.
        galleryHolds(video);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity info = Ui.start(UserInfoActivity.class, new Intent());
        Ui.idle(500);
        Ui.click("tvOpen");
        // shownById skips hidden views, so the btnCheck found is one on screen.
        Ui.waitFor("gallery", () -> shownById(Ui.current.getWindow().getDecorView(), "btnCheck") != null, 10000);
        shownById(Ui.current.getWindow().getDecorView(), "btnCheck").performClick();
        Ui.click("picture_tv_ok");
        // After the gallery, the test acts on the profile screen again.
        Ui.current = info;
        Ui.waitFor("video stored", () -> stored(u, "video_intro").contains("/files/userVideo/"), 10000);
        // The stored URL is kept and checked against the store's file bytes and then against the
        // player.
        String url = stored(u, "video_intro");
        synchronized (Ui.server().store) {
            assertArrayEquals(Files.readAllBytes(video.toPath()), Ui.server().store.files.get(url.substring(url.indexOf("/files/") + 7)));
        }

        // The intro plays from the server.
        Ui.waitFor("play button", () -> isShown("imgVideo"), 10000);
        Ui.click("imgVideo");
        VideoDialog player = (VideoDialog) ShadowDialog.getLatestDialog();
        assertTrue(player.isShowing());
        // The player dialog must load exactly the URL the store recorded.
        assertEquals(url, player.getVideoplayer().jzDataSource.getCurrentUrl().toString());
    }

    @Test
    public void j6PhoneAndWechatBindings() throws Exception {
        Ui.logIn("13900000803");
        JsonObject u = user("13900000803");
        Ui.start(UserInfoActivity.class, new Intent());
        // The profile must show the user's current phone before the change starts.
        Ui.waitFor("the user's phone", () -> Ui.find("13900000803") != null, 10000);

        // The phone: the old number is proved by an SMS code, then the new one.
        Ui.click("rlChangePhone");
        Ui.click("btnGetCode");
        Ui.type("editCode", pictureCode());
        Ui.click("确定");
        Ui.type("editCode", smsCode("13900000803"));
        Ui.click("下一步");
        Ui.waitFor("second step", () -> Ui.find("确认") != null, 10000);
        // The new number then gets fresh picture and SMS codes of its own.
        Ui.type("editPhone", "13900000813");
        Ui.click("btnGetCode");
        Ui.type("editCode", pictureCode());
        Ui.click("确定");
        Ui.type("editCode", smsCode("13900000813"));
        Ui.click("确认");
        Ui.waitFor("new phone shown", () -> ((TextView) Ui.byId("tvPhone")).getText().toString().equals("13900000813"), 10000);
        // The store's mobile must change as well as the screen.
        assertEquals("13900000813", stored(u, "mobile"));

        // WeChat: authorised through WeChat's app, then unbound with an SMS code.
        Ui.click("rlWx");
        Ui.wechatAnswers("c0803");
        // After binding, the screen shows a name ending in the code, and the store's openid is
        // "wx" plus that code.
        Ui.waitFor("WeChat bound", () -> Ui.find("微信用户c0803") != null, 10000);
        assertEquals("wxc0803", stored(u, "openid"));
        Ui.click("rlWx");
        Ui.click("btnOk");
        Ui.click("btnGetCode");
        Ui.type("editCode", pictureCode());
        Ui.click("确定");
        // Unbinding takes an SMS code for the current number, which by now is the new one.
        Ui.type("editCode", smsCode("13900000813"));
        Ui.click("确认");
        Ui.waitFor("WeChat unbound", () -> Ui.find("未授权") != null, 10000);
        // Unbinding leaves openid as an empty string and wechat_auth as "0".
        assertEquals("", stored(u, "openid"));
        assertEquals("0", stored(u, "wechat_auth"));
    }

    @Test
    public void j7SettingsPagesAndLogout() throws Exception {
        Ui.logIn("13900000701");
        Ui.start(MainActivity.class, new Intent());
        // Waits for common_info before opening settings; the URLs checked below come from the
        // store's common_config.
        Ui.waitFor("config", () -> !TXShareFileUtil.getInstance().getString("common_info", "").isEmpty(), 10000);
        Ui.click("imgHead");
        Ui.click("tvSetting");
        Activity setting = Ui.current;
        assertTrue(setting instanceof SettingActivity);
        JsonObject config = Ui.server().store.data.getAsJsonObject("common_config");
        // Each pair is a settings entry and the common_config key whose URL its web page must
        // load.
        String[][] pages = {{"tvXieyi", "h5_ut_link"}, {"tvYinsi", "h5_pt_link"}, {"tvAbout", "h5_au_link"}};
        for (String[] page : pages) {
            // Each pass starts again from the settings screen.
            Ui.current = setting;
            Ui.click(page[0]);
            assertTrue(Ui.current instanceof WebviewActivity);
            assertEquals(config.get(page[1]).getAsString(), shadowOf((WebView) Ui.byId("webView")).getLastLoadedUrl());
        }

        Ui.current = setting;
        Ui.click("tvExit");
        Ui.click("btnOk");
        Ui.waitFor("login", () -> Ui.current instanceof LoginActivity, 10000);
        // Logout must clear the token both in the app and in the store, open login and finish
        // SettingActivity.
        assertEquals("", token());
        assertEquals("", user("13900000701").get("token").getAsString());
        assertTrue(setting.isFinishing());
    }

    /**
     * Reads one field as a string under the lock; a missing key makes u.get return null, and
     * getAsString then throws.
     */
    private static String stored(JsonObject u, String key) {
        synchronized (Ui.server().store) {
            return u.get(key).getAsString();
        }
    }

    /** The phone's media store (the gallery) holds this one video. */
    private static void galleryHolds(File video) {
        // Columns of the single media row; the row below gives their values in the same order.
        String[] columns = {"_id", "_data", "mime_type", "width", "height", "duration", "_size",
                "bucket_display_name", "_display_name", "bucket_id", "date_added", "media_type", "count"};
        // Path, size and display name come from the file; the other values are fixed.
        Object[] row = {1, video.getAbsolutePath(), "video/mp4", 640, 360, 5000, video.length(), "Camera", video.getName(), 7, 1700000000, 3, 1};
        ContentProvider media = new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                // For this query form a sort text with no offset, or ending in "offset 0", is the
                // first page and gets the row; one ending in, say, "offset 40" gets an empty
                // cursor, so paging stops after one item.
                return page(sort == null || !sort.contains("offset") || sort.endsWith("offset 0"));
            }
            @Override public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal cancel) {
                // For the Bundle form a missing bundle or an offset of 0 is the first page.
                return page(queryArgs == null || queryArgs.getInt(ContentResolver.QUERY_ARG_OFFSET, 0) == 0);
            }
            // Builds a new cursor on each call, holding the row only for the first page.
            private Cursor page(boolean first) {
                MatrixCursor c = new MatrixCursor(columns);
                if (first) c.addRow(row);
                return c;
            }
            // Every other operation does nothing and returns null or 0.
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        media.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal("media", media);
    }

    /** The first shown view with this id name under root. */
    private static View shownById(View root, String id) {
        // A hidden root ends the search: nothing under a hidden view is returned.
        if (!root.isShown()) return null;
        // The getId() > 0 test skips views without an id before the name lookup, which would throw
        // for them.
        if (root.getId() > 0 && root.getResources().getResourceEntryName(root.getId()).equals(id)) return root;
        if (root instanceof ViewGroup) {
            // Depth first in child order; the first match wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = shownById(((ViewGroup) root).getChildAt(i), id);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static boolean isShown(String id) {
        // An AssertionError from Ui.byId is taken as not shown, so this can be used in wait
        // conditions.
        try {
            return Ui.byId(id).isShown();
        } catch (AssertionError e) {
            return false;
        }
    }
}
