/*
 * Robolectric tests of NoteActivity, the score viewer, covering opening, playback, saving,
 * publishing, buying, sharing and task practice. Scores are made by opening the basic editor and
 * copying its module. They are stored in the test server's Store as Base64 of gzip of Gson JSON,
 * and linked from seeded materials, library items, orders or task materials, always under the
 * Store's monitor. The viewer is opened with an id extra and a type extra: 0 for the user's
 * material, 2 for a library item, 3 for a bought order and 4 for a task material. Tests tap by id
 * or shown text, poll with timeouts, and check toasts, intents sent to WeChat and the Store.
 * Practice tests feed drum hits through MidiDrum or as EventBus events timed from the recording
 * start.
 */
package com.evmeto.musicnotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evmeto.musicnotation.buss.musiclib.BeatPlayer;
import com.evmeto.musicnotation.buss.musiclib.MusicModule;
import com.evmeto.musicnotation.buss.musiclib.XMLRenderView;
import com.evmeto.musicnotation.buss.ui.activity.BasicEditMusicActivity;
import com.evmeto.musicnotation.buss.ui.activity.MainActivity;
import com.evmeto.musicnotation.buss.ui.activity.NoteActivity;
import com.evmeto.musicnotation.buss.utils.GZipUtil;
import com.evmeto.musicnotation.testing.Ui;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.android.tpush.service.util.SharePrefsUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tincent.android.event.TXNativeEvent;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

/** The score viewer's jobs (J16-J21): NoteActivity opening, playing, saving, publishing, buying, sharing and practising a score. */
@RunWith(RobolectricTestRunner.class)
public class ViewerJobsTest {

    /** A new score as the basic editor starts it (one empty 4/4 measure at 120). */
    static MusicModule newScore() throws Exception {
        // edit_type 0 starts an empty score. Its module is read from the editor's private field
        // and copied with MusicModule.copy before the editor finishes.
        BasicEditMusicActivity editor = (BasicEditMusicActivity) Ui.start(BasicEditMusicActivity.class, new Intent().putExtra("edit_type", 0));
        MusicModule m = MusicModule.copy((MusicModule) Ui.field(editor, "musicModule"));
        editor.finish();
        return m;
    }

    /** The score's file on the server as the app uploads it: Base64 of gzip of the module's JSON; answers its URL. */
    static String scoreFile(MusicModule m) {
        // Encoding chain: Gson JSON, then gzip as UTF-8, then Base64 DEFAULT. scoreAt reverses
        // these steps.
        String text = Base64.encodeToString(GZipUtil.compress(new Gson().toJson(m), "UTF-8"), Base64.DEFAULT);
        Store store = Ui.server().store;
        synchronized (store) {
            // A fresh id keeps the key unique. The returned URL is the server base plus files/
            // plus this key, the prefix scoreAt strips off.
            String key = "scoreMaterialJson/" + store.nextId() + ".mxml";
            store.files.put(key, text.getBytes(StandardCharsets.UTF_8));
            return Ui.server().base + "files/" + key;
        }
    }

    static JsonObject user(String mobile) {
        Store store = Ui.server().store;
        synchronized (store) {
            JsonObject u = store.userByMobile(mobile);
            // Returns the existing user or creates one, so sellers and teachers need not have
            // logged in.
            return u != null ? u : store.newUser(mobile);
        }
    }

    /** The seller's score published in the library at this price (0 free). */
    static int libraryScore(String sellerMobile, String name, int price) throws Exception {
        String file = scoreFile(newScore());
        Store store = Ui.server().store;
        synchronized (store) {
            int lid = store.nextId();
            JsonObject lib = new JsonObject();
            lib.addProperty("lid", lid);
            lib.addProperty("uid", user(sellerMobile).get("uid").getAsString());
            lib.addProperty("type", 0);
            lib.addProperty("source_id", 0);
            lib.addProperty("status", "1");
            lib.addProperty("name", name);
            lib.addProperty("intro", "");
            lib.addProperty("score_json", file);
            lib.addProperty("score_pic", Ui.server().base + "img/" + lid + ".png");
            lib.addProperty("price", String.valueOf(price));
            // free is "1" when a price is set and "0" otherwise. For example, price 6 gives "1"
            // and price 0 gives "0"; the publishing test expects "0" for a free release.
            lib.addProperty("free", price > 0 ? "1" : "0");
            lib.add("lcids", new JsonArray());
            lib.addProperty("create_time", System.currentTimeMillis() / 1000);
            store.libs.add(lib);
            return lid;
        }
    }

    static Intent open(int id, int type) {
        // The viewer reads the item to open from id and decides how to treat it from type.
        return new Intent().putExtra("id", id).putExtra("type", type);
    }

    /** The score text the server holds at this URL, decoded as the viewer does (Base64, gzip). */
    static String scoreAt(String url) {
        byte[] file;
        synchronized (Ui.server().store) {
            // The file key is the URL with the server's files/ prefix removed. The bytes are taken
            // under the lock and decoded after it is released.
            file = Ui.server().store.files.get(url.substring((Ui.server().base + "files/").length()));
        }
        return GZipUtil.uncompressToString(Base64.decode(file, Base64.DEFAULT));
    }

    static JsonObject material(String mobile, String name) {
        synchronized (Ui.server().store) {
            for (JsonObject m : Ui.server().store.materials) {
                // Matches both owner and name. user() is called for each row, so an unknown mobile
                // gets a new user.
                if (m.get("uid").getAsString().equals(user(mobile).get("uid").getAsString()) && m.get("name").getAsString().equals(name)) return m;
            }
        }
        return null;
    }

    /** A folder of the user's materials. */
    static int folder(String mobile, String name) {
        Store store = Ui.server().store;
        synchronized (store) {
            int mid = store.nextId();
            JsonObject f = new JsonObject();
            f.addProperty("mid", mid);
            f.addProperty("uid", user(mobile).get("uid").getAsString());
            f.addProperty("pid", 0);
            f.addProperty("type", 1);
            f.addProperty("name", name);
            f.addProperty("sort", 0);
            f.addProperty("create_time", System.currentTimeMillis() / 1000);
            store.materials.add(f);
            return mid;
        }
    }

    /** Taps the row of a list that shows this text. */
    static void clickItem(String text) throws InterruptedException {
        View v = Ui.find(text);
        if (v == null) throw new AssertionError("no row " + text + "\n" + Ui.screen());
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int at = list.getPositionForView(v);
        list.performItemClick(v, at, list.getItemIdAtPosition(at));
        Ui.idle(100);
    }

    /** The viewer's score view, once the score is rendered and its player made. */
    static XMLRenderView rendered() throws InterruptedException {
        XMLRenderView render = (XMLRenderView) Ui.byId("render_view");
        // midiPlayer is set once the score is rendered, so its presence is the readiness signal;
        // rendering may take up to 20 s.
        Ui.waitFor("the rendered score", () -> render.midiPlayer != null, 20000);
        return render;
    }

    /** The result the screen finished with goes back to the screen that asked for it, as the system does. */
    static void returnResult(Activity from, Activity to) {
        Intent asked;
        do {
            // Launches are popped in order and discarded until one targets from's component, so
            // other screens that to started are skipped.
            asked = shadowOf(to).getNextStartedActivityForResult().intent;
        } while (!from.getComponentName().equals(asked.getComponent()));
        // from's result code and intent reach to as the answer to that request.
        shadowOf(to).receiveResult(asked, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Before
    public void noScoreInHand() {
        // currentEditMusicModule is a static shared by the editor and viewer. Clearing it stops a
        // module left by an earlier test from being used.
        MusicalApplication.currentEditMusicModule = null;
    }

    @Test
    public void editorScoreIsSavedAsMaterialAndItsIdGoesBack() throws Exception {
        Ui.logIn("13900001701");
        int folder = folder("13900001701", "练习曲");
        Activity editor = Ui.start(BasicEditMusicActivity.class, new Intent().putExtra("edit_type", 0));
        // The editor gets a second to set up before the save form is opened.
        Ui.idle(1000);
        Ui.click("imgBtnZhuanPu");
        Ui.type("tvName", "练习一");
        Ui.type("tvSubject", "小鼓练习");
        Ui.type("tvRemark", "第一课");
        Ui.click("btnOk");
        // The save involves an upload, hence the 20 s wait for its toast.
        Ui.waitFor("the material saved", () -> ShadowToast.showedToast("保存成功"), 20000);
        JsonObject saved = material("13900001701", "练习一");
        // The uploaded file must decode to exactly the JSON of the module the app holds as
        // current, in the same format scoreFile writes.
        assertEquals(new Gson().toJson(MusicalApplication.currentEditMusicModule), scoreAt(saved.get("score_json").getAsString()));
        assertEquals("第一课", saved.get("intro").getAsString());

        // After saving, the viewer is in front; it is kept so its result can be returned to the
        // editor.
        Activity viewer = Ui.current;
        Ui.click("btnSave");
        Ui.click("tvChoose");
        clickItem("我的素材");
        Ui.waitFor("the folders", () -> Ui.find("练习曲") != null, 5000);
        Ui.click("cbox");
        Ui.click("btnOk");
        // The first OK closes the folder picker with the ticked folder, and the second submits the
        // save form.
        Ui.click("btnOk");
        Ui.waitFor("the material updated", () -> ShadowToast.showedToast("更新成功"), 20000);
        // The material's pid must now be the folder's mid.
        assertEquals(folder, material("13900001701", "练习一").get("pid").getAsInt());

        Ui.click("btnBack");
        returnResult(viewer, editor);
        Ui.click("imgBtnZhuanPu");
        // The reopened save form carries the saved material's mid as its id extra.
        assertEquals(saved.get("mid").getAsInt(), Ui.current.getIntent().getIntExtra("id", -1));

        Ui.click("btnBack");                      // 文件, giving the edited score up: a new score starts empty
        Ui.click("btnWenjian");
        Ui.click("btnOk");
        // With the edited score given up, the editor's next new score has no name carried over.
        assertEquals("", newScore().musicName);
    }

    /** The user's material holding this score, as the viewer saved it; answers its mid. */
    static int myMaterial(String mobile, MusicModule score) {
        String file = scoreFile(score);
        Store store = Ui.server().store;
        synchronized (store) {
            int mid = store.nextId();
            JsonObject m = new JsonObject();
            m.addProperty("mid", mid);
            m.addProperty("uid", user(mobile).get("uid").getAsString());
            m.addProperty("pid", 0);
            m.addProperty("type", 0);
            // Name and intro come from the module, and type 0 marks a score. score_pic is the URL
            // the share test expects as the shared link.
            m.addProperty("name", score.musicName);
            m.addProperty("intro", score.intro);
            m.addProperty("score_json", file);
            m.addProperty("score_pic", Ui.server().base + "img/" + mid + ".png");
            m.addProperty("create_time", System.currentTimeMillis() / 1000);
            store.materials.add(m);
            return mid;
        }
    }

    static String read(String path) {
        try {
            // Any IOException is rethrown unchecked, so waitFor lambdas can call this.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Drags the seek bar's thumb to this fraction of its length, as a finger does. */
    static void drag(View bar, float fraction) throws InterruptedException {
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float y = bar.getHeight() / 2f;
        // The drag starts at the track's left edge and ends at padding plus track width times
        // fraction. A 1000 px bar without padding and 0.7 ends at 700 px.
        float from = bar.getPaddingLeft(), to = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        long t = SystemClock.uptimeMillis();
        // Coordinates are relative to the bar, at half its height; down, move and up are 50 ms
        // apart.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
        Ui.idle(100);
    }

    @Test
    public void materialOpensPlaysAtTheChosenTempoWithASong() throws Exception {
        Ui.logIn("13900001702");
        MusicModule score = newScore();
        score.musicName = "练习二";
        // Type 0 opens the user's own material.
        NoteActivity viewer = (NoteActivity) Ui.start(NoteActivity.class, open(myMaterial("13900001702", score), 0));
        XMLRenderView render = rendered();
        assertEquals("练习二", ((TextView) Ui.byId("tvTitle")).getText().toString());

        Ui.click("播放");
        Ui.waitFor("playing", () -> render.midiPlayer.isPlaying(), 10000);
        // The second tap pauses and the third resumes the same player.
        Ui.click("播放");
        assertTrue(render.midiPlayer.isPause());
        Ui.click("播放");
        assertTrue(render.midiPlayer.isPlaying());
        Ui.click("停止");
        // Stop must both halt the player and leave btnBofang unchecked.
        assertTrue(!render.midiPlayer.isPlaying() && !((CheckBox) Ui.byId("btnBofang")).isChecked());
        // 循环, 节拍器 and 鼓声 show on as they start and play so; tapped, they show off and play so
        for (boolean on : new boolean[]{true, false}) {
            // All three toggles show on in the first round and off in the second.
            assertTrue(showsOn("btnChongFu") == on && showsOn("btn_metronome") == on && showsOn("btnGusheng") == on);
            Ui.click("播放");
            Ui.waitFor("playing", () -> render.midiPlayer.isPlaying(), 10000);
            // the player's settings as this start set them
            assertTrue((Boolean) Ui.field(render.midiPlayer, "isLoop") == on && (Boolean) Ui.field(render.midiPlayer, "isMetronome") == on
                    && (Boolean) Ui.field(render.midiPlayer, "isDrumOff") != on);
            Ui.click("停止");
            // Tapping the three toggles switches them off for the second round.
            for (String toggle : new String[]{"循环", "节拍器", "鼓声"}) Ui.click(toggle);
        }

        Ui.click("tvTempo");
        drag(Ui.byId("seekBar"), 0.7f);
        // With the drag at 0.7 the bar shows 120%.
        assertEquals("120%", ((TextView) Ui.byId("tvTempo")).getText().toString());
        // The rewritten score file carries tempo 144, which is 120 × 1.2, so the shown percentage
        // is applied to the score's 120.
        Ui.waitFor("the score at 120%", () -> read(render.xmlFilePath).contains("<sound tempo=\"144.0\""), 20000);

        File song = new File(viewer.getCacheDir(), "伴奏.wav");
        // A WAV from the app's raw resources is copied into the cache dir as the accompaniment.
        Files.copy(viewer.getResources().openRawResource(R.raw.half), song.toPath());
        chooseSong(viewer, render, song);
        assertEquals("伴奏.wav", ((TextView) Ui.byId("tvMusicName")).getText().toString());
        assertTrue(read(render.xmlFilePath).contains("<sound tempo=\"144.0\""));   // still at 120%
        BeatPlayer withSong = render.midiPlayer;
        Ui.click("imgDelMusic");
        // Removing the song makes a new player; the tempo must still be 144 afterwards.
        Ui.waitFor("the score without the song", () -> render.midiPlayer != withSong, 20000);
        assertTrue(read(render.xmlFilePath).contains("<sound tempo=\"144.0\""));
    }

    @Test
    public void aPlayWithoutRepeatEndsAfterTheCountInAndTheScore() throws Exception {
        Ui.logIn("13900001703");
        MusicModule score = newScore();
        score.musicName = "练习五";
        Ui.start(NoteActivity.class, open(myMaterial("13900001703", score), 0));
        XMLRenderView render = rendered();
        // The loop toggle starts on, so one tap turns it off.
        Ui.click("循环");                                    // off: the score plays once
        Ui.click("播放");
        Ui.waitFor("playing", () -> render.midiPlayer.isPlaying(), 10000);
        // a measure of count-in and the one-measure score at 120 (4 s), then the play button is up again
        Ui.waitFor("the end", () -> !((CheckBox) Ui.byId("btnBofang")).isChecked(), 8000);
    }

    @Test
    public void aSongWhoseOffsetIsTheCountInPlays() throws Exception {
        Ui.logIn("13900001704");
        MusicModule score = newScore();
        score.musicName = "练习六";
        NoteActivity viewer = (NoteActivity) Ui.start(NoteActivity.class, open(myMaterial("13900001704", score), 0));
        XMLRenderView render = rendered();
        File song = new File(viewer.getCacheDir(), "song.wav");            // 3 s: a 2 s intro, as long as the count-in
        // 132300 samples at 44100 Hz last 3 s. The count-in, one 4/4 measure at 120, is 4 × 500 ms
        // = 2000 ms, matching the stored 2000 ms offset.
        EditorJobsTest.writeWav(song, 44100, 132300, (short) 2000);
        // The offset is stored under the song's file URI, which the viewer looks up on choosing
        // it.
        SharePrefsUtil.setString(viewer, Uri.fromFile(song).toString(), "2000");   // the song's offset as the editor keeps it
        chooseSong(viewer, render, song);
        Ui.click("播放");
        Ui.waitFor("playing", () -> render.midiPlayer.isPlaying(), 10000);
    }

    /** Picks the song with the viewer's add-music button and waits for the score's new player. */
    private static void chooseSong(NoteActivity viewer, XMLRenderView render, File song) throws InterruptedException {
        Ui.click("rlAddMusic");
        Intent asked = shadowOf(viewer).getNextStartedActivityForResult().intent;
        // The request intent is answered with RESULT_OK and the song's file URI as data.
        shadowOf(viewer).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        // The player present once the result is delivered is the baseline, and a different player
        // means the song is loaded.
        BeatPlayer before = render.midiPlayer;
        Ui.waitFor("the score with the song", () -> render.midiPlayer != before, 20000);
    }

    /** The loading dialog (LoadDialogMgr's) of the screen in front shows. */
    static boolean loading() {
        // The loading dialog is a fragment tagged LoadTipDialog on the front activity.
        return ((FragmentActivity) Ui.current).getSupportFragmentManager().findFragmentByTag("LoadTipDialog") != null;
    }

    /** Whether the viewer's toggle shows its on art. */
    static boolean showsOn(String id) {
        // The toggle's button drawable is a state drawable; its current state's resource must be
        // toggle_on.
        return shadowOf(((CheckBox) Ui.byId(id)).getButtonDrawable().getCurrent()).getCreatedFromResId() == R.drawable.toggle_on;
    }

    @Test
    public void aScoreThatFailsToDownloadLeavesTheViewerUsable() throws Exception {
        Ui.logIn("13900001705");
        MusicModule score = newScore();
        score.musicName = "练习五";
        int mid = myMaterial("13900001705", score);
        synchronized (Ui.server().store) {
            // The material's score_json is changed to a file the Store does not hold, so the
            // download fails.
            material("13900001705", "练习五").addProperty("score_json", Ui.server().base + "files/gone.mxml");
        }
        NoteActivity viewer = (NoteActivity) Ui.start(NoteActivity.class, open(mid, 0));
        Ui.waitFor("the failed download", () -> ShadowToast.showedToast("乐谱下载失败，请重试."), 20000);
        Ui.idle(100);
        // After the failure the loading dialog must be gone, and back must still finish the
        // viewer.
        assertTrue(!loading());
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void publishingFromTheViewerReleasesTheScore() throws Exception {
        Ui.logIn("13900001801");                  // no right to publish yet: refused
        MusicModule score = newScore();
        score.musicName = "练习三";
        int mid = myMaterial("13900001801", score);
        Ui.start(NoteActivity.class, open(mid, 0));
        rendered();
        Ui.click("发布");
        // Subject, category and free price are entered only on this first try.
        Ui.type("tvSubject", "节奏练习");
        Ui.click("rlFenlei");
        clickItem("摇滚");
        Ui.click("btnOk");
        Ui.click("rlPrice");
        clickItem("免费");
        Ui.click("保存并发布");
        Ui.waitFor("the refusal", () -> Ui.find("请先在高级权限中申请发布权限") != null, 20000);
        // The loading dialog must close before the refusal dialog is dismissed with the platform
        // OK text.
        Ui.waitFor("the loading closed", () -> !loading(), 2000);
        Ui.click(Ui.current.getString(android.R.string.ok));
        synchronized (Ui.server().store) {
            // issue_auth 2 is set on the server row, so the second try is allowed.
            user("13900001801").addProperty("issue_auth", 2);
        }
        Ui.click("发布");
        // Nothing is typed again, so the assertions below show the form kept the first try's
        // subject, category and price.
        Ui.click("保存并发布");
        Ui.waitFor("the release", () -> ShadowToast.showedToast("发布成功"), 20000);
        Ui.waitFor("the loading closed", () -> !loading(), 2000);
        JsonObject lib;
        synchronized (Ui.server().store) {
            // The release is the last library row added.
            lib = Ui.server().store.libs.get(Ui.server().store.libs.size() - 1);
        }
        assertEquals(mid, lib.get("source_id").getAsInt());
        // The chosen category is stored as the id list ["2"], and free "0" marks a free price.
        assertEquals("[\"2\"]", lib.get("lcids").toString());
        assertEquals("0", lib.get("free").getAsString());
        MusicModule released = new Gson().fromJson(scoreAt(lib.get("score_json").getAsString()), MusicModule.class);
        assertEquals("节奏练习", released.displayName);
    }

    @Test
    public void buyingAPaidScoreLeavesItUnbought() throws Exception {
        synchronized (Ui.server().store) {
            // The payment password is set on the buyer's server row before login.
            user("13900001901").addProperty("pay_pwd", "123456");
        }
        Ui.logIn("13900001901");
        int lid = libraryScore("13900001900", "付费谱", 6);
        // MainActivity is started as home beneath the viewer.
        Ui.start(MainActivity.class, new Intent());
        Ui.start(NoteActivity.class, open(lid, 2));
        Ui.waitFor("the pay dialog", () -> Ui.find("￥ 6") != null, 20000);
        // imgLinqian pays from the balance with a password; the wrong password must be refused.
        Ui.click("imgLinqian");
        Ui.type("editPwd", "654321");
        Ui.waitFor("the refusal", () -> Ui.find("支付密码错误") != null, 10000);
        Ui.click("OK");                                      // one dialog over home and the viewer
        assertNull(Ui.find("支付密码错误"));
        Ui.start(NoteActivity.class, open(lid, 2));
        Ui.waitFor("the pay dialog", () -> Ui.find("￥ 6") != null, 20000);
        Ui.click("imgLinqian");
        Ui.type("editPwd", "123456");
        // Even the right password leaves the order unpaid in the server's answer.
        Ui.waitFor("the answer", () -> Ui.find("支付未完成，订单未支付") != null, 10000);

        Ui.start(NoteActivity.class, open(lid, 2));
        Ui.waitFor("the pay dialog", () -> Ui.find("￥ 6") != null, 20000);
        Ui.click("imgAli");
        Ui.waitFor("the Alipay QR code", () -> Ui.find("支付宝支付") != null, 10000);
        // llPay on the Alipay code screen goes back to the pay dialog.
        Ui.click("llPay");
        Ui.waitFor("the pay dialog again", () -> Ui.find("支付宝支付") == null && Ui.find("￥ 6") != null, 20000);
        Ui.click("imgWx");
        Ui.waitFor("the WeChat QR code", () -> Ui.find("微信支付") != null, 10000);
        // Without the package installed, the WeChat SDK would not hand the order over.
        weChatInstalled();
        // The count before the tap indexes the intent this tap sends.
        int asked = Ui.toOtherApps.size();
        Ui.click("llPay");                                         // WeChat's app is handed the order
        Ui.waitFor("WeChat's app", () -> Ui.toOtherApps.size() > asked, 10000);
        Intent toWeChat = Ui.toOtherApps.get(asked);
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        PayReq req = new PayReq();
        // The pay request is rebuilt from the intent's extras and must pass the SDK's own argument
        // check.
        req.fromBundle(toWeChat.getExtras());
        assertTrue(req.checkArgs());
        // prepayId must end with the order_no of the latest order.
        assertTrue(req.prepayId.endsWith(Ui.server().store.orders.get(Ui.server().store.orders.size() - 1).get("order_no").getAsString()));
        Ui.idle(1000);
        // No save-as entry appears, so the score stays unbought.
        assertTrue(Ui.find("另存为") == null);
        synchronized (Ui.server().store) {
            int orders = 0;
            for (JsonObject o : Ui.server().store.orders) {
                if (o.get("relevance_id").getAsInt() != lid) continue;
                orders++;
                assertEquals(0, o.get("status").getAsInt());
            }
            // Every order for this item stays at status 0, four in all.
            assertEquals(4, orders);
        }
    }

    /** WeChat on the phone: the package the WeChat SDK hands its requests to, signed as the SDK checks. */
    static void weChatInstalled() throws Exception {
        // The signature the SDK checks is read from its private static field by reflection.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        // The meta-data names a pay entry class in the installed package.
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntryActivity");
        // Installing through the shadow package manager makes the package visible to the SDK's
        // lookups.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    @Test
    public void sharingHandsWeChatTheScoreLink() throws Exception {
        weChatInstalled();
        Ui.logIn("13900002001");
        MusicModule score = newScore();
        score.musicName = "练习四";
        int mid = myMaterial("13900002001", score);
        Ui.start(NoteActivity.class, open(mid, 0));
        rendered();
        Ui.click("分享");
        // imgWxQ shares to the timeline scene, asserted below.
        Ui.byId("imgWxQ").performClick();
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // The share request is rebuilt from the intent's extras; its link is the material's
        // score_pic.
        SendMessageToWX.Req req = new SendMessageToWX.Req(toWeChat.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("练习四", req.message.title);
        assertEquals(material("13900002001", "练习四").get("score_pic").getAsString(), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    /** The user's paid order for the library item, which only a test can make (the stand-in never takes a payment); answers its id. */
    static int paidOrder(String mobile, int lid) {
        Store store = Ui.server().store;
        synchronized (store) {
            int id = store.nextId();
            JsonObject o = new JsonObject();
            o.addProperty("order_id", id);
            o.addProperty("uid", user(mobile).get("uid").getAsString());
            o.addProperty("relevance_id", lid);
            o.addProperty("kind", 0);
            o.addProperty("pay_price", "6");
            // status 1 marks the order paid. The order id, not the library id, is what the viewer
            // is opened with under type 3.
            o.addProperty("status", 1);
            o.addProperty("create_time", System.currentTimeMillis() / 1000);
            store.orders.add(o);
            return id;
        }
    }

    /** The viewer's buttons shown for this score, once its info has come, and whether it asks for payment. */
    static String buttons(Intent score, String name) throws InterruptedException {
        // The order count before opening tells whether opening the score made an order.
        int orders = orders();
        Activity viewer = Ui.start(NoteActivity.class, score);
        Ui.waitFor("the score's info", () -> name.equals(((TextView) viewer.findViewById(R.id.tvTitle)).getText().toString()), 10000);
        Ui.idle(500);
        // an order the app made (a score to buy) is answered with the pay dialog: that answer too
        Ui.waitFor("the pay dialog of the order made", () -> orders() == orders || Ui.find("请选择支付方式") != null, 10000);
        StringBuilder shown = new StringBuilder();
        // Ids are checked in a fixed order, so the result is stable. For example, an own material
        // gives "btnEdit btnSaveOther btnFabu btnShare".
        for (String id : new String[]{"btnEdit", "btnSave", "btnSaveOther", "btnFabu", "btnShare", "btnBuyRecord", "btnComment", "btnStartTask"}) {
            if (viewer.findViewById(viewer.getResources().getIdentifier(id, "id", viewer.getPackageName())).isShown()) shown.append(id).append(' ');
        }
        if (Ui.find("请选择支付方式") != null) shown.append("pay");
        // trim drops the trailing space after the last id.
        return shown.toString().trim();
    }

    static int orders() {
        synchronized (Ui.server().store) {
            return Ui.server().store.orders.size();
        }
    }

    @Test
    public void buttonsShowAsTheServerFlagsSay() throws Exception {
        Ui.logIn("13900001601");
        MusicModule score = newScore();
        score.musicName = "我的谱";
        int mine = myMaterial("13900001601", score);
        int others = libraryScore("13900001600", "别人的谱", 0);
        int published = libraryScore("13900001601", "我发布的谱", 0);
        int paid = libraryScore("13900001600", "付费的谱", 6);
        // A bought score is opened by the paid order's id with type 3.
        int bought = paidOrder("13900001601", libraryScore("13900001600", "买过的谱", 6));
        int task = taskScore("13900001600", "13900001601", score);
        assertEquals("btnEdit btnSaveOther btnFabu btnShare", buttons(open(mine, 0), "我的谱"));
        assertEquals("btnSaveOther btnShare btnComment", buttons(open(others, 2), "别人的谱"));
        assertEquals("btnSaveOther btnShare btnBuyRecord btnComment", buttons(open(published, 2), "我发布的谱"));
        assertEquals("btnSaveOther btnShare btnComment", buttons(open(bought, 3), "买过的谱"));
        // A task score opens with only the start-task button.
        assertEquals("btnStartTask", buttons(open(task, 4), "我的谱"));
        // A paid, unbought score shows no save buttons and triggers the pay dialog.
        assertEquals("btnShare btnComment pay", buttons(open(paid, 2), "付费的谱"));
    }

    /** The teacher's task for the student with this score in it; answers the task item's tmid. */
    static int taskScore(String teacherMobile, String studentMobile, MusicModule score) {
        String file = scoreFile(score);
        Store store = Ui.server().store;
        synchronized (store) {
            // The task, its one score item and the pupil's assignment are the minimal rows the
            // viewer reads; the tmid opens it.
            int tid = store.nextId(), tmid = store.nextId();
            JsonObject task = new JsonObject();
            task.addProperty("tid", tid);
            task.addProperty("uid", user(teacherMobile).get("uid").getAsString());
            task.addProperty("title", "本周练习");
            task.addProperty("status", "1");
            store.tasks.add(task);
            JsonObject item = new JsonObject();
            item.addProperty("tmid", tmid);
            item.addProperty("tid", tid);
            item.addProperty("name", score.musicName);
            item.addProperty("intro", "");
            item.addProperty("score_json", file);
            item.addProperty("score_pic", "");
            item.addProperty("dimension_type", 1);
            store.taskMaterials.add(item);
            JsonObject pupil = new JsonObject();
            pupil.addProperty("tuid", store.nextId());
            pupil.addProperty("tid", tid);
            pupil.addProperty("uid", user(studentMobile).get("uid").getAsString());
            store.taskUsers.add(pupil);
            return tmid;
        }
    }

    /**
     * Drum keys that practise stores as the right and left channels, and that hit and strike send.
     */
    static final int RIGHT_PAD = 38, LEFT_PAD = 36;

    /** A score of one 4/4 measure at 120 with a right-hand note on beat 1 and a left-hand note on beat 3. */
    static MusicModule twoNotes() throws Exception {
        MusicModule score = newScore();
        score.musicName = "两拍";
        score.measures.get(0).columnDatas.get(0).get(0).selected = true;
        // Column 2 is beat 3, which at 120 falls 1000 ms after beat 1.
        score.measures.get(0).columnDatas.get(2).get(4).selected = true;
        return score;
    }

    /** The task's score open, ready to practise with the drum's pads matched (J13). */
    static NoteActivity practise(String student, MusicModule score) throws Exception {
        int tmid = taskScore("13900002100", student, score);
        // Both channels are written to preferences before the viewer opens.
        SharePrefsUtil.setInt(RuntimeEnvironment.getApplication(), "BasicRightChannel", RIGHT_PAD);
        SharePrefsUtil.setInt(RuntimeEnvironment.getApplication(), "BasicLeftChannel", LEFT_PAD);
        NoteActivity viewer = (NoteActivity) Ui.start(NoteActivity.class, open(tmid, 4));
        rendered();
        return viewer;
    }

    /** When the practice's recording started (device clock, ms), once it has. */
    static long recordingStart(NoteActivity viewer) throws Exception {
        // startRecordTime is a private field that stays 0 until recording starts.
        Ui.waitFor("the recording", () -> (Long) Ui.field(viewer, "startRecordTime") > 0, 10000);
        Ui.idle(200);
        return (Long) Ui.field(viewer, "startRecordTime");
    }

    /** A pad struck at this time (device clock, ms), as MusicalApplication's DeviceAddListener posts it. */
    static void hit(int key, long at) {
        TXNativeEvent event = new TXNativeEvent("onReceiveMidiMsg" + key);
        // The event's name, channel and timestamp mirror what the listener posts, so the drum
        // device is bypassed.
        event.midiChannel = key;
        event.timeStamp = at;
        EventBus.getDefault().post(event);
    }

    /** The drum's pad struck at this time (ms). */
    static void strike(int key, long at) throws Exception {
        while (System.currentTimeMillis() < at - 15) Ui.idle(1);
        while (System.currentTimeMillis() < at) Thread.yield();
        // The loops above idle in 1 ms steps until 15 ms before the target time, then yield, so
        // this hit reaches the drum close to at.
        MidiDrum.hit(key);
    }

    @Test
    public void practisingATaskScoresTheHitsAndSendsTheResult() throws Exception {
        Ui.logIn("13900002101");
        NoteActivity viewer = practise("13900002101", twoNotes());
        Ui.click("开始任务");
        // The count-in is 4 beats × 500 ms = 2000 ms, and 270 ms more is added for latency.
        long beat1 = recordingStart(viewer) + 2000 + 270;   // after the one-measure count-in and the drum's latency
        strike(RIGHT_PAD, beat1);
        // Beat 3 is 2 beats × 500 ms after beat 1.
        strike(LEFT_PAD, beat1 + 1000);
        // Idling until 2600 ms after beat 1 goes past the measure's end at 2000 ms, so the pass is
        // complete.
        Ui.idle(beat1 + 2600 - System.currentTimeMillis());  // the score played through once
        Ui.click("结束任务");
        Ui.waitFor("the result", () -> Ui.find("任务提醒") != null, 10000);
        Matcher shown = Pattern.compile("本次得分:([0-9.]+)分").matcher(((TextView) Ui.byId("tvContent")).getText());
        assertTrue(Ui.screen(), shown.find());
        // Both notes are hit on time, which gives 100.0.
        assertEquals("100.0", shown.group(1));
        // btnOk sends the result; the store is polled until the row for this user holds the shown
        // score.
        Ui.click("btnOk");
        String uid = user("13900002101").get("uid").getAsString();
        Ui.waitFor("the result sent", () -> {
            synchronized (Ui.server().store) {
                for (JsonObject r : Ui.server().store.taskResults) {
                    // Only the user's first result row is compared.
                    if (r.get("uid").getAsString().equals(uid)) return r.get("max_score").getAsDouble() == Double.parseDouble(shown.group(1));
                }
            }
            return false;
        }, 10000);
    }

    @Test
    public void practiceCountsHitsInsideHalfANoteOfTheirTimeOnlyAndNeedsAFullPass() throws Exception {
        Ui.logIn("13900002102");
        NoteActivity viewer = practise("13900002102", twoNotes());
        Ui.click("开始任务");
        long beat1 = recordingStart(viewer) + 2000 + 270;
        hit(LEFT_PAD, beat1);               // the wrong pad
        hit(RIGHT_PAD, beat1 + 60);         // inside: a sixteenth is 125 ms, half of it either side
        hit(RIGHT_PAD, beat1 - 30);         // the same note again: it counts once
        // This hit is 65 ms early, beyond the 62.5 ms half-window, so it misses.
        hit(LEFT_PAD, beat1 + 1000 - 65);   // outside
        Ui.idle(beat1 + 2600 - System.currentTimeMillis());
        Ui.click("结束任务");
        Ui.waitFor("the result", () -> Ui.find("任务提醒") != null, 10000);
        // One of two notes is counted: the wrong pad, the duplicate and the late hit score
        // nothing, giving 50.0.
        assertTrue(((TextView) Ui.byId("tvContent")).getText().toString().contains("本次得分:50.0分"));
        // btnCancel closes the result without sending it.
        Ui.click("btnCancel");

        Ui.click("开始任务");
        // Ending straight after one hit stops the run before a full pass, so the score is 0.
        hit(RIGHT_PAD, recordingStart(viewer) + 2000 + 270);
        Ui.click("结束任务");
        Ui.waitFor("the result", () -> Ui.find("任务提醒") != null, 10000);
        assertTrue(((TextView) Ui.byId("tvContent")).getText().toString().contains("未完成1次完整曲目演奏，\n本次练习得分为0.0分"));
    }
}
