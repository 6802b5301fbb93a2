package com.evmeto.musicnotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evmeto.musicnotation.buss.musiclib.BeatPlayer;
import com.evmeto.musicnotation.buss.musiclib.GroupInfoModule;
import com.evmeto.musicnotation.buss.musiclib.MeasureModule;
import com.evmeto.musicnotation.buss.musiclib.MusicModule;
import com.evmeto.musicnotation.buss.musiclib.MusicXmlMaker;
import com.evmeto.musicnotation.buss.musiclib.Note;
import com.evmeto.musicnotation.buss.musiclib.XMLGenerator;
import com.evmeto.musicnotation.buss.ui.activity.BasicEditMusicActivity;
import com.evmeto.musicnotation.buss.ui.activity.EditMusicActivity;
import com.evmeto.musicnotation.buss.ui.activity.MainActivity;
import com.evmeto.musicnotation.buss.ui.activity.RenderActivity;
import com.evmeto.musicnotation.buss.view.TimeDialog;
import com.evmeto.musicnotation.testing.Ui;
import com.google.gson.JsonObject;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshGridView;
import com.tencent.android.tpush.service.util.SharePrefsUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nu.xom.Builder;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.Nodes;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

/**
 * The score editor's jobs through its own screens (J11 basic editor, EditMusicActivity, J12 preview and
 * play, J13 drum pads, J14 recording, J15 measure library, J41 rendering a file), then the rules they
 * rest on (tuplets, time signatures, the track menu, the recording window).
 */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

    @Test
    public void basicEditorBuildsMeasuresOfNotesTupletsTempoAndTimeSignatures() throws Exception {
        Ui.logIn("13911100011");
        openEditor("tvJiChu");
        tap(cell(0, 0, 0));                       // R on the first sixteenth
        tap(cell(1, 1, 2));                       // L on the third sixteenth of beat 2
        tap(cell(3, 0, 0));                       // two R on beat 4, rolled below
        tap(cell(3, 0, 1));
        Ui.byId("cboxOpt").performClick();        // edit mode: accent the R
        press("rbtnZhongYin");
        tap(cell(0, 0, 0));
        press("rbtnGhost");                       // another tool, then back: the accent still shows
        press("rbtnZhongYin");
        assertTrue(cell(0, 0, 0).findViewById(R.id.imgZhong).isShown());
        press("rbtnGunZou");                      // 滚奏 on beat 4's two R: one rolled eighth
        tap(cell(3, 0, 0));
        tap(cell(3, 0, 1));
        Ui.byId("cboxOpt").performClick();
        Ui.idle(700);
        tuplet(2, "tv3");                         // beat 3 becomes a triplet, R on its second note
        tap(cell(2, 0, 1));
        Ui.click("llTempo");                      // tempo 90
        ((SeekBar) Ui.byId("seekBar")).setProgress(90);
        ShadowDialog.getLatestDialog().dismiss();

        Ui.click("btnAdd");                       // measure 2 in 3/4, an L on its first beat
        Ui.idle(700);
        beatType(1);
        tap(cell(0, 1, 0));
        Ui.byId("cboxOpt").performClick();        // 符杆: the L row's stems down
        press("rbtnFuGan");
        ((ViewGroup) Ui.byId("llMusical")).getChildAt(1).performClick();
        Ui.byId("cboxOpt").performClick();
        Ui.click("btnAdd");                       // measure 3, deleted again
        Ui.idle(700);
        Ui.click("btnJian");
        Ui.idle(1000);
        assertEquals(2, ((ViewGroup) Ui.byId("llGuiDao")).getChildCount());

        List<Element> measures = measures(playWholeTrack());
        assertEquals(2, measures.size());
        assertEquals("4/4 90.0", time(measures.get(0)));
        assertEquals("22@667> rest@333 23@333 rest@222 3:2 22@222 3:2 rest@222 3:2 22@333 rest@333", voices(measures.get(0)));
        assertEquals("3/4 90.0", time(measures.get(1)));
        assertEquals("rest@2000 23@2000", voices(measures.get(1)));
        assertEquals("down", measures.get(1).query("note[pitch]/stem").get(0).getValue());
        Activity editor = Ui.current;
        Ui.click("btnBack");                      // leaving asks first
        Ui.click("btnOk");
        assertTrue(editor.isFinishing());
    }

    @Test
    public void previewAndPlayWithMetronomeAndABackingSong() throws Exception {
        Ui.logIn("13911100012");
        openEditor("tvJiChu");
        tap(cell(0, 0, 0));                       // R on beat 1, L on beat 3
        tap(cell(2, 1, 0));
        assertEquals("22@500 rest@500 23@500 rest@500", voices(preview()));          // the preview shows the rendered measure

        File song = new File(Ui.current.getCacheDir(), "song.wav");   // 1.2 s at 22.05 kHz, mono, level 2000: shorter than the score
        writeWav(song, 22050, 26460, (short) 2000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(1200, 0));
        Ui.click("llChooseMusic");
        shadowOf(Ui.current).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(song)));
        Ui.waitFor("the song's waveform", () -> Ui.byId("waveview").isShown(), 5000);
        assertEquals("song.wav", ((TextView) Ui.byId("tvMusicName")).getText().toString());

        Ui.byId("cbMusic").performClick();
        Ui.byId("cbmetronome").performClick();
        short[] out = play();                                     // what goes to the AudioTrack: 44.1 kHz stereo
        List<short[]> sounds = MusicalApplication.getInstance().highSounds;
        float song06 = (float) (2000 / 32768f * 0.6);
        assertMixed(out, 0, song06, sounds.get(22), sounds.get(17));     // R and the first tick
        assertMixed(out, 500, song06, sounds.get(18));                   // a tock on beat 2
        assertMixed(out, 1000, song06, sounds.get(23), sounds.get(18));  // L on beat 3
        assertMixed(out, 1300, 0);                                       // the song over: silence
    }

    @Test
    public void drumKitEditorWritesItsInstrumentsAndReopensAScore() throws Exception {
        Ui.logIn("13911100016");
        openEditor("tvTaoGu");
        assertTrue(Ui.current instanceof EditMusicActivity);
        assertEquals(17, ((ViewGroup) ((ViewGroup) grid().getChildAt(0))).getChildCount() - 1);
        tap(cell(0, 3, 0));                       // closed hi-hat and bass drum on beat 1, snare on beat 3
        tap(cell(0, 8, 0));
        tap(cell(2, 5, 0));
        String written = "3@2000 8@500 rest@500 5@500 rest@500";   // hi-hat stems up (voice 1), drums down (voice 2)
        assertEquals(written, voices(preview()));

        // The viewer's edit button for a drum-kit score: the score handed over, the kit editor opened.
        MusicalApplication.currentEditMusicModule = MusicModule.copy((MusicModule) Ui.field(Ui.current, "musicModule"));
        Ui.start(EditMusicActivity.class, new Intent().putExtra("curMid", 7).putExtra("fromPage", 1));
        Ui.waitFor("the note grid", () -> grid() != null, 5000);
        Ui.idle(300);
        assertEquals(written, voices(preview()));
    }

    @Test
    public void theDrumConnectsAndItsPadsAreMatched() throws Exception {
        Ui.logIn("13911100013");
        openEditor("tvJiChu");
        assertEquals("电鼓", ((TextView) Ui.byId("tvDevice")).getText().toString());
        assertEquals("已连接", ((TextView) Ui.byId("tvDeviceStat")).getText().toString());
        Ui.byId("cbDevice").performClick();
        MidiDrum.hitAndRelease(38);                // the right pad first, then the left one; a release is no hit
        Ui.idle(300);
        MidiDrum.hitAndRelease(36);
        Ui.waitFor("both pads matched", () -> Ui.find("右---已配对--38") != null && Ui.find("左---已配对--36") != null, 5000);
        assertTrue(Ui.screen(), Ui.find("右---已配对--38") != null && Ui.find("左---已配对--36") != null);
        Ui.click("btnSave");
        assertEquals(38, SharePrefsUtil.getInt(Ui.current, "BasicRightChannel", 0));
        assertEquals(36, SharePrefsUtil.getInt(Ui.current, "BasicLeftChannel", 0));
    }

    @Test
    public void padsHitWhileRecordingBecomeNotesOfANewMeasure() throws Exception {
        Ui.logIn("13911100014");
        openEditor("tvJiChu");
        SharePrefsUtil.setInt(Ui.current, "BasicRightChannel", 38);   // as matched before (J13)
        SharePrefsUtil.setInt(Ui.current, "BasicLeftChannel", 36);
        Ui.click("llTempo");                                           // tempo 60: a sixteenth is 250 ms
        ((SeekBar) Ui.byId("seekBar")).setProgress(60);
        ShadowDialog.getLatestDialog().dismiss();
        Ui.click("cbLuzhi");
        popupClick("tv4");                                             // record 4 measures
        Ui.waitFor("the count-in", () -> ShadowDialog.getLatestDialog() instanceof TimeDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000);
        long start = (Long) Ui.field(Ui.current, "startRecordTime") + 4000 + 190;   // from the recording's start: one measure of count-in; the editor's 190 ms
        hitAt(start, 38);                                              // R on the first sixteenth
        hitAt(start + 2 * 250, 36);                                    // L on the third
        hitAt(start + 4 * 250, 38);                                    // R on beat 2
        Ui.idle(300);
        Ui.click("cbLuzhi");                                           // stop
        Ui.waitFor("the recorded notes", () -> !(Boolean) Ui.field(Ui.current, "isRecord"), 5000);
        assertEquals(2, ((ViewGroup) Ui.byId("llGuiDao")).getChildCount());
        Element measure = preview();
        assertEquals("2", measure.getAttributeValue("number"));
        assertEquals("22@500 23@500 22@1000 rest@1000 rest@1000", voices(measure));
    }

    @Test
    public void aSavedMeasureComesBackFromTheLibraryIntoAnotherScore() throws Exception {
        Ui.logIn("13911100015");
        openEditor("tvJiChu");
        tap(cell(0, 0, 0));
        tap(cell(3, 1, 3));
        Ui.click("btnSucaiDaoru");                                   // save the measure as "基本节奏"
        Ui.type("editName", "基本节奏");
        Ui.click("btnOk");
        Ui.waitFor("the saved measure", () -> mine("13911100015").size() == 1, 15000);
        JsonObject saved = mine("13911100015").get(0);
        assertEquals("基本节奏", saved.get("name").getAsString());
        assertEquals(4, saved.get("rhythm_molecular").getAsInt());
        assertTrue(saved.get("score_pic").getAsString().contains("/files/scoreUsualLibrary/"));

        openEditor("tvJiChu");                                       // a new score: insert a system measure, then mine
        Ui.click("btnSucaiDaochu");
        Ui.byId("rbtn1").performClick();                             // the system's measures
        GridView sys = (GridView) ((PullToRefreshGridView) Ui.byId("gvXiTong")).getRefreshableView();
        Ui.waitFor("the system's measures", () -> sys.getChildCount() == 3, 5000);
        sys.performItemClick(sys.getChildAt(2), 2, 0);               // sixteenths, R and L in turn
        Ui.waitFor("the system measure", () -> ((ViewGroup) Ui.byId("llGuiDao")).getChildCount() == 2, 5000);
        Ui.byId("rbtn0").performClick();
        GridView mine = (GridView) ((PullToRefreshGridView) Ui.byId("gvChangYong")).getRefreshableView();
        Ui.waitFor("my measures", () -> mine.getChildCount() == 1, 5000);
        mine.performItemClick(mine.getChildAt(0), 0, 0);
        Ui.waitFor("the inserted measure", () -> ((ViewGroup) Ui.byId("llGuiDao")).getChildCount() == 3, 5000);
        Ui.click("btnCancel");
        ((ViewGroup) Ui.byId("llGuiDao")).getChildAt(1).findViewById(R.id.llZuIndex).performClick();
        Ui.idle(700);
        assertEquals(String.join(" ", java.util.Collections.nCopies(8, "22@125 23@125")), voices(preview()));
        ((ViewGroup) Ui.byId("llGuiDao")).getChildAt(2).findViewById(R.id.llZuIndex).performClick();
        Ui.idle(700);
        assertEquals("22@500 rest@500 rest@500 rest@375 23@125", voices(preview()));

        Ui.click("btnSucaiDaochu");                                  // and delete it from the library
        Ui.click("btnEdit");
        mine.getChildAt(0).findViewById(R.id.btnDel).performClick();
        Ui.waitFor("the deletion", () -> mine("13911100015").isEmpty(), 5000);
    }

    @Test
    public void aScoreOfTwoMeasuresBecomesMusicXmlAndRenders() throws Exception {
        Ui.logIn("13911100021");
        MusicModule score = new MusicModule(false);
        MeasureModule m1 = measure(4, 4, 4, 4, 3, 4);       // beat 3 a triplet
        select(m1, 0, 3, 0);                                // closed hi-hat and bass drum on beat 1
        select(m1, 0, 8, 0);
        select(m1, 1, 5, 0);                                // snare on beat 2
        select(m1, 2, 3, 0);                                // hi-hat triplet on beat 3; beat 4 rests
        select(m1, 2, 3, 1);
        select(m1, 2, 3, 2);
        MeasureModule m2 = measure(3, 4, 4, 4, 4);
        select(m2, 0, 5, 2);                                // snare on beat 1's third sixteenth
        score.measures.add(m1);
        score.measures.add(m2);
        XMLGenerator.totalLines = XMLGenerator.normalLineCount;
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);                  // a comma locale writes the same numbers
        String path;
        try {
            path = XMLGenerator.generalXML(score, RuntimeEnvironment.getApplication(), -1);
        } finally {
            Locale.setDefault(locale);
        }
        List<Element> measures = measures(new Builder().build(new File(path)).getRootElement());
        assertEquals("4/4 120.0", time(measures.get(0)));
        assertEquals("120.00", measures.get(0).query("direction/direction-type/metronome/per-minute").get(0).getValue());
        assertEquals("3@500 rest@500 3@167 3:2 3@167 3:2 3@167 3:2 rest@500 8@500 5@500 rest@500 rest@500", voices(measures.get(0)));
        assertEquals("3/4 120.0", time(measures.get(1)));
        assertEquals("rest@1500 rest@250 5@250 rest@500 rest@500", voices(measures.get(1)));

        Activity render = Ui.start(RenderActivity.class, new Intent().putExtra("xmlPath", path));
        WebView page = (WebView) render.findViewById(R.id.render_webview);
        Ui.waitFor("the rendered score", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null, 10000);
        String svg = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertEquals(2, svg.split("class=\"measure\"").length - 1);
        // laid out for the view's width, in dp
        View view = render.findViewById(R.id.tvWx);
        assertTrue(svg.startsWith("<svg viewBox=\"0 0 " + (int) (view.getWidth() / view.getResources().getDisplayMetrics().density) + " "));
    }

    @Test
    public void tupletChoicesRebuildTheirBeatAndKeepItsLength() throws Exception {
        Ui.logIn("13911100017");
        openEditor("tvJiChu");
        tap(cell(0, 0, 0));                       // dropped when beat 1 becomes a quintuplet
        tuplet(0, "tv5");
        tap(cell(0, 0, 1));
        tuplet(1, "tv3");
        tap(cell(1, 1, 2));
        tuplet(2, "tv6");
        tap(cell(2, 0, 0));
        tuplet(3, "tv3");                         // a triplet, then plain sixteenths again
        tuplet(3, "tv4");
        tap(cell(3, 1, 3));
        assertEquals("rest@100 5:4 22@100 5:4 rest@100 5:4 rest@100 5:4 rest@100 5:4 rest@167 3:2 rest@167 3:2 23@167 3:2 22@500 rest@375 23@125",
                voices(preview()));
    }

    @Test
    public void aTupletPickedInTheMergedViewKeepsBothRowsAndItsMarks() throws Exception {
        Ui.logIn("13911100023");
        openEditor("tvJiChu");
        Ui.byId("cboxOpt").performClick();        // the rest tool shows the merged view
        press("rbtnXiuZhiFu");
        tuplet(1, "tv3");                         // beat 2 becomes a triplet there
        Ui.byId("cboxOpt").performClick();
        Ui.idle(700);
        tap(cell(1, 1, 1));                       // L on its second note
        assertEquals("rest@500 rest@167 3:2 23@167 3:2 rest@167 3:2 rest@500 rest@500", voices(preview()));
    }

    @Test
    public void theEditorOpensWhereTheDecimalSeparatorIsAComma() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Ui.logIn("13911100024");
            openEditor("tvJiChu");
            assertEquals("120 0", ((TextView) Ui.byId("tvTempo")).getText() + " " + ((TextView) Ui.byId("tvTempo1")).getText());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aNewTimeSignatureRebuildsTheCurrentMeasureAndCarriesOn() throws Exception {
        Ui.logIn("13911100018");
        openEditor("tvJiChu");
        tap(cell(0, 0, 0));
        Ui.click("btnAdd");
        Ui.idle(700);
        tap(cell(0, 0, 0));                       // dropped with the change to 6/8
        beatType(8);
        assertEquals("6x2", gridSize());
        tap(cell(1, 1, 1));
        Ui.click("btnAdd");                       // measure 3 takes 6/8, then becomes 7/4
        Ui.idle(700);
        assertEquals("6x2", gridSize());
        beatType(5);
        assertEquals("7x2", gridSize());
        tap(cell(6, 0, 1));
        Ui.click("btnAdd");                       // measure 4 carries 7/4 on
        Ui.idle(700);
        List<Element> m = measures(playWholeTrack());
        assertEquals("4/4 120.0 | 22@2000", time(m.get(0)) + " | " + voices(m.get(0)));
        assertEquals("6/8 120.0 | rest@500 rest@250 23@250 rest@500 rest@500 rest@500 rest@500", time(m.get(1)) + " | " + voices(m.get(1)));
        assertEquals("7/4 120.0 | rest@500 rest@500 rest@500 rest@500 rest@500 rest@500 rest@250 22@250", time(m.get(2)) + " | " + voices(m.get(2)));
        assertEquals("120.0 | rest@3500", time(m.get(3)) + " | " + voices(m.get(3)));
    }

    @Test
    public void notesWithoutANeighbourInFiveOrSevenEighthsAreWritten() throws Exception {
        Ui.logIn("13911100031");
        openEditor("tvJiChu");
        beatType(7);                              // 5/8, an R on beat 1 and no note after it
        tap(cell(0, 0, 0));
        assertTrue(voices(preview()).startsWith("22@2000 "));
        beatType(9);                              // 7/8 likewise
        tap(cell(0, 0, 0));
        assertTrue(voices(preview()).startsWith("22@3000 "));
        beatType(7);                              // 5/8, R on beats 3 and 4 with none before
        tap(cell(2, 0, 0));
        tap(cell(3, 0, 0));
        assertEquals("rest@500 rest@500 22@500 22@500 rest@500", voices(preview()));
        beatType(9);                              // 7/8, a lone R on beat 3
        tap(cell(2, 0, 0));
        assertEquals("rest@500 rest@500 22@500 rest@500 rest@500 rest@500 rest@500", voices(preview()));
    }

    @Test
    public void aRollOverAWholeBeatLastsTheBeat() throws Exception {
        Ui.logIn("13911100032");
        openEditor("tvJiChu");
        for (int c = 0; c < 4; c++) tap(cell(0, 0, c));      // four R on beat 1, rolled (滚奏): one quarter
        Ui.byId("cboxOpt").performClick();
        press("rbtnGunZou");
        for (int c = 0; c < 4; c++) tap(cell(0, 0, c));
        Ui.byId("cboxOpt").performClick();
        Ui.idle(700);
        assertEquals("22@500 rest@500 rest@500 rest@500", voices(preview()));
    }

    @Test
    public void theTrackMenuCopiesAndMarksTheSelectedMeasures() throws Exception {
        Ui.logIn("13911100019");
        openEditor("tvJiChu");
        Ui.click("btnAdd");
        Ui.idle(700);
        tap(cell(1, 0, 0));                       // measure 2, selected in the track strip
        trackMenu("tvCopy");                      // copied to the end: measure 3, now selected
        assertEquals(3, ((ViewGroup) Ui.byId("llGuiDao")).getChildCount());
        trackMenu("tvDevelop");                   // "Dev" on measure 3 only
        assertEquals("Dev", ((TextView) ((ViewGroup) Ui.byId("llGuiDao")).getChildAt(2).findViewById(R.id.tvType)).getText().toString());
        List<Element> measures = measures(playWholeTrack());
        assertEquals("rest@500 22@500 rest@500 rest@500", voices(measures.get(1)));
        assertEquals("rest@500 22@500 rest@500 rest@500", voices(measures.get(2)));
        assertEquals(0, measures.get(0).query("attributes/measure-style").size());
        assertEquals("start", measures.get(2).query("attributes/measure-style/slash/@type").get(0).getValue());
        assertEquals("Develop", measures.get(2).query("direction/direction-type/words").get(0).getValue());
    }

    @Test
    public void eachRecordedHitTakesTheSixteenthWhoseHalfWindowHoldsIt() throws Exception {
        Ui.logIn("13911100020");
        openEditor("tvJiChu");
        // -70 is before the first sixteenth's window, 1990 after the last one's; key 40 is no matched pad.
        record(new int[][]{{38, -70}, {38, 60}, {36, 190}, {40, 500}, {38, 1070}, {38, 1990}});   // 1070: the 10th, not the 9th
        assertEquals("22@250 23@250 rest@500 rest@125 22@375 rest@500", voices(preview()));
    }

    @Test
    public void theDrumKitEditorRecordsEachPadAsItsInstrument() throws Exception {
        Ui.logIn("13911100022");
        openEditor("tvTaoGu");
        record(new int[][]{{38, 0}, {36, 500}, {42, 1000}});       // snare, bass drum, closed hi-hat by their keys
        assertEquals("rest@500 rest@500 3@500 rest@500 5@500 8@500 rest@500 rest@500", voices(preview()));
    }

    // ---- the editor as a person uses it

    static void openEditor(String choice) throws InterruptedException {
        Ui.start(MainActivity.class, new Intent());
        Ui.waitFor("home tiles", () -> Ui.current.findViewById(R.id.imgF1).isShown(), 5000);
        Ui.idle(500);
        Ui.click("imgF1");
        Ui.click(choice);
        Ui.waitFor("the note grid", () -> Ui.current instanceof BasicEditMusicActivity && grid() != null, 5000);
        Ui.idle(300);
    }

    static ViewGroup grid() {
        return (ViewGroup) ((ViewGroup) Ui.current.findViewById(R.id.rlGridView)).getChildAt(0);
    }

    /** The cell of beat group g, row r (0 = R, 1 = L in the basic editor), column c. */
    static View cell(int g, int r, int c) {
        return ((ViewGroup) ((ViewGroup) grid().getChildAt(g)).getChildAt(1 + r)).getChildAt(c);
    }

    /** The tuplet label (连音) on top of beat group g. */
    static View label(int g) {
        return ((ViewGroup) grid().getChildAt(g)).getChildAt(0);
    }

    /** Beat groups x cells a row, of the grid shown. */
    static String gridSize() {
        return grid().getChildCount() + "x" + ((ViewGroup) ((ViewGroup) grid().getChildAt(0)).getChildAt(1)).getChildCount();
    }

    static void touch(View v, int action) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
    }

    /** A finger down and up on a grid cell (the grid's scroll view takes the touches). */
    static void tap(View cellView) throws InterruptedException {
        int[] at = new int[2];
        cellView.getLocationInWindow(at);
        float x = at[0] + cellView.getWidth() / 2f, y = at[1] + cellView.getHeight() / 2f;
        View scroll = Ui.byId("scrollView2");
        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Ui.idle(100);
    }

    /** A tool button pressed by a finger (the tool group reacts to pressed buttons only). */
    static void press(String id) throws InterruptedException {
        View b = Ui.byId(id);
        b.setPressed(true);
        b.performClick();
        b.setPressed(false);
        Ui.idle(700);
    }

    static void popupClick(String id) throws InterruptedException {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = p.getContentView().findViewById(RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(id, "id", RuntimeEnvironment.getApplication().getPackageName()));
        v.performClick();
        Ui.idle(300);
    }

    static void tuplet(int group, String choice) throws InterruptedException {
        touch(label(group), MotionEvent.ACTION_DOWN);
        Ui.idle(400);
        popupClick(choice);
    }

    static void beatType(int item) throws InterruptedException {
        Ui.click("tvChangeBeatType");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        Ui.idle(700);
    }

    /** A long press on the track strip's selection, then a choice of its menu. */
    static void trackMenu(String choice) throws InterruptedException {
        View selection = Ui.byId("selectView");
        touch(selection, MotionEvent.ACTION_DOWN);
        Thread.sleep(600);
        touch(selection, MotionEvent.ACTION_UP);
        Ui.idle(300);
        popupClick(choice);
        Ui.idle(700);
    }

    /** The current measure as the preview (预览) renders it. */
    static Element preview() throws Exception {
        if (Ui.byId("llYulan").isShown()) Ui.click("imgBtnYulan");   // hides the last one
        ShadowWebView page = shadowOf((WebView) Ui.byId("render_webview"));
        Object last = page.getLastLoadDataWithBaseURL();
        long since = System.currentTimeMillis();
        Ui.click("imgBtnYulan");
        Ui.waitFor("the preview", () -> page.getLastLoadDataWithBaseURL() != last, 10000);
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("<svg"));
        return measures(new Builder().build(latestXml(since)).getRootElement()).get(0);
    }

    /** Plays the whole track (轨道 + 播放) and returns the MusicXML the editor wrote for it. */
    static Element playWholeTrack() throws Exception {
        Ui.byId("cbguidao").performClick();
        long since = System.currentTimeMillis();
        play();
        return new Builder().build(latestXml(since)).getRootElement();
    }

    /** Plays (播放) and returns what the player writes to its 44.1 kHz AudioTrack (stereo). */
    static short[] play() throws Exception {
        Ui.byId("cbPlay").performClick();
        Ui.waitFor("the sound", () -> Ui.field(Ui.current, "beatPlayer") != null && ((BeatPlayer) Ui.field(Ui.current, "beatPlayer")).isPlaying(), 20000);
        Method mix = BeatPlayer.class.getDeclaredMethod("mixFiles");
        mix.setAccessible(true);
        return (short[]) mix.invoke(Ui.field(Ui.current, "beatPlayer"));
    }

    /**
     * Records (录制, on and on) from pads matched as 38 right and 36 left: the hits {key, ms after the
     * count-in} as the app hands them on (sixteenths of 125 ms at 120), then stops. A pad hit before
     * 录制 throws nothing (EventBus would log it) and is no note.
     */
    static void record(int[][] hits) throws Exception {
        SharePrefsUtil.setInt(Ui.current, "BasicRightChannel", 38);
        SharePrefsUtil.setInt(Ui.current, "BasicLeftChannel", 36);
        MidiDrum.hit(38);
        Ui.idle(300);
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(l -> l.type == Log.ERROR));
        Ui.click("cbLuzhi");
        popupClick("tvChiXu");
        Ui.waitFor("the count-in", () -> ShadowDialog.getLatestDialog() instanceof TimeDialog, 10000);
        long zero = (Long) Ui.field(Ui.current, "startRecordTime") + (long) (double) (Double) Ui.field(Ui.current, "prepareTime") + 190;
        for (int[] h : hits) {
            TXNativeEvent e = new TXNativeEvent("onReceiveMidiMsg" + h[0]);
            e.midiChannel = h[0];
            e.timeStamp = zero + h[1];
            EventBus.getDefault().post(e);
        }
        Ui.idle(300);
        Ui.click("cbLuzhi");
        Ui.waitFor("the recorded notes", () -> !(Boolean) Ui.field(Ui.current, "isRecord"), 5000);
    }

    static void hitAt(long time, int key) throws Exception {
        Thread.sleep(Math.max(0, time - System.currentTimeMillis()));
        MidiDrum.hit(key);
    }

    // ---- what it writes

    static List<Element> measures(Element score) {
        List<Element> l = new ArrayList<>();
        Elements ms = score.getFirstChildElement("part").getChildElements("measure");
        for (int i = 0; i < ms.size(); i++) l.add(ms.get(i));
        return l;
    }

    /** "beats/beat-type tempo", as the measure sets them (the time signature only where it changes). */
    static String time(Element measure) {
        Nodes t = measure.query("attributes/time"), s = measure.query("sound/@tempo");
        return ((t.size() == 0 ? "" : t.get(0).getValue().replaceAll("(\\d+)(\\d)$", "$1/$2"))
                + (s.size() == 0 ? "" : " " + s.get(0).getValue())).trim();
    }

    /**
     * The shown notes of a measure in order, voice after voice: instrument type (or "rest"),
     * duration in ms, and marks (accent ">", "3:2" for a note of a triplet).
     */
    static String voices(Element measure) {
        StringBuilder sb = new StringBuilder();
        Elements notes = measure.getChildElements("note");
        for (int i = 0; i < notes.size(); i++) {
            Element n = notes.get(i);
            if (n.getAttribute("print-object") != null) continue;
            sb.append(sb.length() == 0 ? "" : " ")
                    .append(n.getFirstChildElement("rest") != null ? "rest" : n.getFirstChildElement("instrument").getAttributeValue("instrumentType"))
                    .append('@').append(Math.round(Double.parseDouble(n.getFirstChildElement("duration").getValue())));
            if (n.query("notations/articulations/accent").size() > 0) sb.append('>');
            Element tm = n.getFirstChildElement("time-modification");
            if (tm != null) sb.append(' ').append(tm.getValue().charAt(0)).append(':').append(tm.getValue().substring(1));
        }
        return sb.toString();
    }

    /** The newest score the editor wrote since then (not a count-in: those are measure 0). */
    static File latestXml(long since) throws IOException {
        File last = null;
        for (File f : Ui.current.getExternalFilesDir(null).listFiles()) {
            if (f.getName().endsWith(".xml") && f.lastModified() >= since - 1000 && (last == null || f.lastModified() >= last.lastModified())
                    && !new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("<measure number=\"0\"")) last = f;
        }
        return last;
    }

    /** The mixed samples from timeMs on hold these sounds (from their start) over the song. */
    static void assertMixed(short[] out, int timeMs, float song, short[]... sounds) {
        int at = timeMs * 441 / 10 * 2;
        for (int i = 0; i < 4000; i++) {
            float d = 0;
            for (short[] s : sounds) d += s[i] / 32768f;
            d += song;
            assertEquals("sample " + i + " after " + timeMs + " ms", (short) (Math.max(-1, Math.min(1, d)) * 32768), out[at + i]);
        }
    }

    /** The usual-measure library entries the server keeps for this user. */
    static List<JsonObject> mine(String mobile) {
        synchronized (Ui.server().store) {
            String uid = Ui.server().store.userByMobile(mobile).get("uid").getAsString();
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : Ui.server().store.usualLibs) if (o.get("uid").getAsString().equals(uid)) l.add(o.deepCopy());
            return l;
        }
    }

    /**
     * A drum-kit measure as the editor builds it at tempo 120: one group a beat, each holding the 17
     * rows of its cells (4 sixteenths, or a tuplet of eighths), none selected.
     */
    static MeasureModule measure(int beat, int beatType, int... cells) {
        MeasureModule m = new MeasureModule(beat, beatType, 120f);
        m.column = 4;
        m.groupNum = beat;
        m.durationUnit = 125;
        for (int g = 0; g < beat; g++) {
            GroupInfoModule info = new GroupInfoModule();
            info.baseColumn = 4;
            info.column = cells[g];
            m.groupInfo.add(info);
            ArrayList<Note> notes = new ArrayList<>();
            for (int r = 0; r < XMLGenerator.normalLineCount; r++) {
                for (int c = 0; c < cells[g]; c++) {
                    Note n = new Note();
                    n.instrumentType = r < 2 ? 22 + r : r;
                    n.groupIndex = g;
                    n.baseColumnNum = 4;
                    n.columnNum = cells[g];
                    n.isGroupFirst = c == 0;
                    n.isGroupLast = c == cells[g] - 1;
                    n.type = cells[g] == 4 ? MusicXmlMaker.NoteType.NoteType_16th.getValue() : MusicXmlMaker.NoteType.NoteType_eighth.getValue();
                    n.baseDuration = cells[g] == 4 ? 125 : 250;
                    if (cells[g] != 4) {
                        n.tupletNum = cells[g];
                        n.tuplet = c == 0 ? "start" : c == cells[g] - 1 ? "stop" : "continue";
                    }
                    n.baseType = n.type;
                    n.duration = n.baseDuration;
                    n.updateNote(m.stems);
                    notes.add(n);
                }
            }
            m.columnDatas.add(notes);
        }
        return m;
    }

    static void select(MeasureModule m, int group, int row, int cell) {
        m.columnDatas.get(group).get(row * m.groupInfo.get(group).column + cell).selected = true;
    }

    static void writeWav(File f, int rate, int samples, short level) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) b.putShort(level);
        Files.write(f.toPath(), b.array());
    }
}
