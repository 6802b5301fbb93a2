package com.evmeto.musicnotation.buss.ui.activity;

import android.content.Context;
import android.graphics.Rect;
import android.media.midi.MidiDevice;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.cokus.wavelibrary.view.WaveformView;
import com.google.gson.Gson;
import com.evmeto.musicnotation.MusicalApplication;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.buss.factory.DaoRuSuCaiFactory;
import com.evmeto.musicnotation.buss.midi.MidiReceiver;
import com.evmeto.musicnotation.buss.model.SucaiListBean;
import com.evmeto.musicnotation.buss.musiclib.BeatPlayer;
import com.evmeto.musicnotation.buss.musiclib.BeatPlayerListener;
import com.evmeto.musicnotation.buss.musiclib.HeBingNotes;
import com.evmeto.musicnotation.buss.musiclib.MeasureModule;
import com.evmeto.musicnotation.buss.musiclib.MidiObject;
import com.evmeto.musicnotation.buss.musiclib.MusicModule;
import com.evmeto.musicnotation.buss.musiclib.Note;
import com.evmeto.musicnotation.buss.musiclib.XMLGenerator;
import com.evmeto.musicnotation.buss.musiclib.XMLRenderView;
import com.evmeto.musicnotation.buss.utils.GZipUtil;
import com.evmeto.musicnotation.buss.view.DelPopWindow1;
import com.evmeto.musicnotation.buss.view.GuiDaoPopWindow;
import com.evmeto.musicnotation.buss.view.LoadDialogMgr2;
import com.evmeto.musicnotation.buss.view.MusicalMatchDialog2;
import com.evmeto.musicnotation.buss.view.RecordPopWindow;
import com.evmeto.musicnotation.buss.view.SucaiDaoChuDialog;
import com.evmeto.musicnotation.buss.view.SucaiDaoRuDialog;
import com.evmeto.musicnotation.buss.view.TimeDialog;
import com.tencent.android.tpush.service.util.SharePrefsUtil;
import com.tincent.android.utils.AndroidUtil;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXFileUtils;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.barlibrary.ImmersionBar;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Notation editor: a track strip of measures with a resizable selection, a note grid for the
 * current measure with per-note tools, MIDI recording from a connected device, and score export
 * and import.
 */
public class BasicEditMusicActivity extends BaseActivity {

    private LinearLayout guidaoView;
    private RadioGroup radioGroupOpt;
    private RadioButton rbtnL, rbtnR, rbtnK, rbtnJq, rbtnJr, rbtnGhost, rbtnZhuangShi, rbtnLiDu, rbtnZhongYin, rbtnGunZou,
            rBtnYaZou, rbtnFuWei, rbtnYinfu, rbtnXiuZhiFu, rbtnFuGan;
    private RelativeLayout rlGridView;
    private WaveformView waveView;
    private CheckBox cbMusic, cboxOpt, cbGuidao, cbPlay, cbMetronome, cbRepeat, cbDevice;
    private ImageButton cbLuzhi, btnStop;
    private HorizontalScrollView hscWaveView, hscrView;

    private DelPopWindow1 delPopWindow1;
    private TextView tvTempo, tvTempo1, tvMusicName, tvChangeBeatType, tvDevice, tvDeviceStat;
    private ProgressBar musicProgressBar;
    private View guidao_vline;
    private ScrollView scrollView1, scrollView2;
    private View preView;
    private LinearLayout llMusical;
    XMLRenderView preview_render_view;
    private MidiReceiver mMidiReceiver;
    private Uri musicUri;
    private double musicOffset = 0;
    /*
     * 录制midi相关
     * */
    private long startRecordTime = -1;
    private double prepareTime = -1;// 准备阶段的时间,单位：ms
    private boolean isRecord = false;
    private int recordStartIndex = -1;//录制midi的起始index
    private ArrayList<MidiObject.MidiMsg> recordLists = new ArrayList<>();
    private TimeDialog prepareDialog;

    /* 当前正在编辑状态 */
    private boolean isEdit = false;
    //item的高度
    private int itemHeight = 0;
    /**
     * Notes of each measure by measure index, keyed by positionTag.
     */
    private HashMap<Integer, HashMap<String, Note>> xiaoJieNoteHashMaps = new HashMap<>();
    /**
     * Note views keyed by the same positionTag as in xiaoJieNoteHashMaps.
     */
    private HashMap<String, View> noteViewHashMaps = new HashMap<>();
    /**
     * Merged note groups and their views share one key across this map and
     * heBingNotesViewHashMaps.
     */
    private HashMap<String, HeBingNotes> heBingNotesHashMaps = new HashMap<>();
    private HashMap<String, View> heBingNotesViewHashMaps = new HashMap<>();
    BeatPlayer beatPlayer;
    private MusicModule musicModule = new MusicModule(true);
    private int curXiaoJieIndex = 0;//当前小节的索引
    private double curInitTempo = 120;
    private int curBeat = 4;
    private int beatType = 4;
    /**
     * The starting measure is 4/4 at 120, built from the three fields above.
     */
    private MeasureModule curMeasureModule = new MeasureModule(curBeat, beatType, (float) curInitTempo);
    private int totalLines = 2;
    Handler uiHandler = new Handler(Looper.getMainLooper());
    private LinearLayout llGuiDao;
    private View lineGuiDaoPlay, lineGridPlay;
    private View selectView;
    private RelativeLayout.LayoutParams paramsSelectGuiDao = null;//轨道选择
    private GuiDaoPopWindow guiDaoPopWindow;
    /**
     * The width the music offset is mapped onto when the wave strip is scrolled.
     */
    private int totalWidth = 10000;
    private int totalDuration = 0;
    private boolean isHeBing = false;
    /**
     * One receiver thread for the lifetime of the screen, started on the first recording.
     */
    private MidiThread midiReceiveThread = new MidiThread();
    private SucaiDaoChuDialog sucaiDaoChuDialog;//素材导出
    private SucaiDaoRuDialog sucaiDaoRuDialog;//素材导入
    private DaoRuSuCaiFactory daoRuSuCaiFactory = new DaoRuSuCaiFactory();

    private MusicalMatchDialog2 deviceMatchDialog;//匹配

    @Override
    protected void initView() {
        deviceMatchDialog = new MusicalMatchDialog2(this);
        cbDevice = (CheckBox) findViewById(R.id.cbDevice);
        cbDevice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                deviceMatchDialog.show();
            }
        });
        // XMLGenerator.totalLines is static, so it is reset to the basic line count every time
        // this screen is built.
        XMLGenerator.totalLines = XMLGenerator.basicLineCount;
        guidao_vline = findViewById(R.id.guidao_vline);
        tvDevice = (TextView) findViewById(R.id.tvDevice);
        tvDeviceStat = (TextView) findViewById(R.id.tvDeviceStat);
        // The name shown is the connected device's "name" property, when the device exposes
        // properties.
        if (MusicalApplication.getInstance().mMidiReceiver.device != null) {
            MidiDevice device = MusicalApplication.getInstance().mMidiReceiver.device;
            if (device != null && device.getInfo() != null) {
                if (device.getInfo().getProperties() != null)
                    tvDevice.setText(device.getInfo().getProperties().getString("name"));
                tvDeviceStat.setText("已连接");
            }
        }
        prepareDialog = new TimeDialog(this);
        // Adds the status-bar height as top padding so the title bar sits below the status bar in
        // the immersive layout.
        findViewById(R.id.llTitleBar).setPadding(0, ImmersionBar.getStatusBarHeight(this), 0, 0);

        lineGuiDaoPlay = findViewById(R.id.lineGuiDaoPlay);
        lineGridPlay = findViewById(R.id.lineGridPlay);
        tvMusicName = (TextView) findViewById(R.id.tvMusicName);
        llGuiDao = (LinearLayout) findViewById(R.id.llGuiDao);
        llMusical = (LinearLayout) findViewById(R.id.llMusical);
        guidaoView = (LinearLayout) findViewById(R.id.guidao_view);
        rlGridView = (RelativeLayout) findViewById(R.id.rlGridView);
        scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
        scrollView2 = (ScrollView) findViewById(R.id.scrollView2);
        hscrView = (HorizontalScrollView) findViewById(R.id.hscrView);
        selectView = findViewById(R.id.selectView);
        preview_render_view = (XMLRenderView) findViewById(R.id.preview_render_view);
        preview_render_view.iconImv.setVisibility(View.INVISIBLE);
        // Vertical scrolling of scrollView1 is mirrored onto scrollView2 so both columns stay
        // aligned. It works in that direction only.
        scrollView1.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                scrollView2.setScrollY(scrollY);
            }
        });


        cbRepeat = (CheckBox) findViewById(R.id.cbRepeat);
        cbMetronome = (CheckBox) this.findViewById(R.id.cbmetronome);

        cbPlay = (CheckBox) this.findViewById(R.id.cbPlay);
        cbGuidao = (CheckBox) this.findViewById(R.id.cbguidao);
        cbMusic = (CheckBox) this.findViewById(R.id.cbMusic);
        btnStop = (ImageButton) this.findViewById(R.id.btn_stop);

        cbLuzhi = (ImageButton) this.findViewById(R.id.cbLuzhi);
        cbLuzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recording needs a connected MIDI device. Without one a toast is shown and
                // nothing starts.
                if (MusicalApplication.getInstance().mMidiReceiver.device != null) {
                    if (MusicalApplication.getInstance().mMidiReceiver.device == null) {
                        TXToastUtil.getInstatnce().showMessage("请先连接电鼓");
                        return;
                    }
                } else {
                    if (MusicalApplication.getInstance().mMidiReceiver.device == null) {
                        TXToastUtil.getInstatnce().showMessage("请先连接电鼓");
                        return;
                    }
                }
                // Both channels default to 0, and a value of 0 or less on both sides counts as
                // "not matched".
                final int leftChannel = SharePrefsUtil.getInt(BasicEditMusicActivity.this.getApplicationContext(), "BasicLeftChannel", 0);
                final int rightChannel = SharePrefsUtil.getInt(BasicEditMusicActivity.this.getApplicationContext(), "BasicRightChannel", 0);
                if (leftChannel <= 0 && rightChannel <= 0) {
                    TXToastUtil.getInstatnce().showMessage("请先匹配设备");
                    return;
                }
                // A press while recording stops the player, restores the record button and turns
                // the captured MIDI into notes.
                if (isRecord) {
                    cbPlay.setChecked(false);
                    beatPlayer.stop();
                    lineGridPlay.setVisibility(View.INVISIBLE);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cbLuzhi.setImageResource(R.mipmap.bj_luzhi_n);
                            findViewById(R.id.tvLuzhi).setVisibility(View.GONE);
                        }
                    });
                    processRecordMidi();
                } else {
                    RecordPopWindow pop = new RecordPopWindow(BasicEditMusicActivity.this, new RecordPopWindow.OnPopShowListener() {
                        @Override
                        public void typeSelect(final int type) {
                            cbLuzhi.setImageResource(R.mipmap.bj_luzhi_t);
                            findViewById(R.id.tvLuzhi).setVisibility(View.VISIBLE);
                            renderForRecord(1000, 500, new BeatPlayerListener.MusicLoadListener() {
                                @Override
                                public void MusicLoadFinish() {
                                    MeasureModule measureModule = musicModule.measures.get(musicModule.measures.size() - 1);
                                    // Length in ms of one full measure at the last measure's
                                    // tempo, used as the lead-in before recording. Tempo 120 with
                                    // 4 beats gives 60000 / 120 * 4 = 2000 ms.
                                    prepareTime = 60000.0 / measureModule.tempo * measureModule.beat;
                                    // recordStartIndex points at the last measure that existed
                                    // before recording. The measure added next, with the same
                                    // beat, beat type and tempo, is the first one that receives
                                    // recorded input.
                                    recordStartIndex = musicModule.measures.size() - 1;
                                    MeasureModule measure = new MeasureModule(measureModule.beat, measureModule.beatType, (float) measureModule.tempo);
                                    initMeasureData(measure);
                                    musicModule.measures.add(measure);

                                    // The current-measure index and the track strip are updated
                                    // through the main-thread handler, because this callback comes
                                    // from the beat player's load.
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            curXiaoJieIndex = musicModule.measures.size() - 1;
                                            setGuiDao();
                                        }
                                    });
                                    // The one receiver thread instance is started only if it is
                                    // not already running, so starting a second recording does not
                                    // call start() on a live thread.
                                    if (!midiReceiveThread.isAlive()) {
                                        midiReceiveThread.start();
                                    }
                                    beatPlayer.play(cbRepeat.isChecked(), cbMetronome.isChecked(), false, type, new BeatPlayerListener.MusicLoadListener() {
                                        @Override
                                        public void MusicLoadFinish() {
                                            // The record clock starts only when playback has
                                            // actually loaded. Recorded MIDI times are measured
                                            // from this moment, and messages from earlier takes
                                            // are cleared here.
                                            startRecordTime = System.currentTimeMillis();
                                            isRecord = true;
                                            recordLists.clear();
                                        }
                                    });
                                }
                            });
                        }
                    });
                    pop.showAsDropDown(cbLuzhi);
                }
            }
        });
        cbPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The wave view's scroll listener is detached while playing, so scrolling
                    // during playback does not reach musicListener.
                    hscWaveView.setOnScrollChangeListener(null);
                    renderXML(1000, 500);
                }
            }
        });
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (beatPlayer != null) {
                    beatPlayer.stop();
                    lineGridPlay.setVisibility(View.INVISIBLE);
                    lineGuiDaoPlay.setVisibility(View.INVISIBLE);
                    cbPlay.setChecked(false);
                    //恢复到原位置
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (musicUri != null) {
                                String str = SharePrefsUtil.getString(BasicEditMusicActivity.this, musicUri.toString(), "0");
                                musicOffset = Double.valueOf(str);
                                //滚动到相对位置
                                int scrollX = (int) ((Double.valueOf(str) / totalDuration) * totalWidth);
                                hscWaveView.scrollTo(scrollX, 0);
                                hscWaveView.setOnScrollChangeListener(musicListener);
                            }
                        }
                    }, 500);
                }
            }
        });
        //轨道滑动事件
        final int itemWidth = AndroidUtil.dip2px(this, 90);
        // Single-element arrays hold per-gesture state, because the anonymous listener cannot
        // write to captured locals.
        final int[] startXGuiDaoSelect = {0};
        final int[] startXGuiDaoSelect0 = {0};
        final int[] endXGuiDaoSelect = {0};
        final int[] distanceGuiDaoSelect = {0};
        final int[] selectInitWidth = {0};
        final int[] selectLeft = {0};
        final long[] uptime = new long[1];
        final long[] currentTime8 = new long[1];
        final boolean[] isLongClick8 = {false, false};
        selectView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startXGuiDaoSelect0[0] = (int) event.getRawX();
                        startXGuiDaoSelect[0] = (int) event.getX();
                        selectLeft[0] = selectView.getLeft();
                        Log.i("width1--->", selectView.getWidth() + "");
                        Log.i("touce-event--->", "start:" + startXGuiDaoSelect[0]);
                        selectInitWidth[0] = selectView.getWidth();
                        isLongClick8[0] = false;
                        isLongClick8[1] = false;
                        uptime[0] = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        endXGuiDaoSelect[0] = (int) event.getRawX();
                        // The distance uses raw X, not local X. The view moves under the finger
                        // while it is resized, so local coordinates would drift.
                        distanceGuiDaoSelect[0] = endXGuiDaoSelect[0] - startXGuiDaoSelect0[0];
                        if (distanceGuiDaoSelect[0] != 0)
                            isLongClick8[1] = true;
                        // Resizing only happens while the finger is to the right of guidao_vline,
                        // in raw screen X.
                        if (endXGuiDaoSelect[0] > guidao_vline.getRight()) {
                            Log.i("touce-event--->", "guidaoleft:" + guidao_vline.getRight() + "---current:" + endXGuiDaoSelect[0] + ":start:" + startXGuiDaoSelect0[0]);
                            // The touch point, in the view's own coordinates, picks the edge to
                            // drag. The left half of selectView moves the left edge and the right
                            // half moves the right edge.
                            if (startXGuiDaoSelect[0] < selectInitWidth[0] / 2) {
                                int width;
                                // Dragging the left edge leftwards widens the selection and moves
                                // its margin left by the same distance. Dragging it rightwards
                                // narrows it, but stops once only one measure (itemWidth) is left
                                // or the right edge is already past llGuiDao.
                                if (distanceGuiDaoSelect[0] < 0) {
                                    width = selectInitWidth[0] + Math.abs(distanceGuiDaoSelect[0]);
                                    paramsSelectGuiDao.leftMargin = selectLeft[0] - Math.abs(distanceGuiDaoSelect[0]);
                                    if (selectView.getLeft() <= 0)
                                        return true;
                                } else {
                                    if (selectView.getLeft() + selectView.getWidth() > llGuiDao.getWidth()
                                            || selectView.getWidth() <= itemWidth)
                                        return true;

                                    paramsSelectGuiDao.leftMargin = selectLeft[0] + Math.abs(distanceGuiDaoSelect[0]);
                                    width = selectInitWidth[0] - distanceGuiDaoSelect[0];
                                }

                                paramsSelectGuiDao.width = width;
                                selectView.setLayoutParams(paramsSelectGuiDao);
                            } else if (startXGuiDaoSelect[0] >= selectInitWidth[0] / 2) {
                                int width;
                                // On the right edge a leftward drag narrows the selection, but not
                                // below one measure. A rightward drag widens it until the right
                                // edge passes llGuiDao.
                                if (distanceGuiDaoSelect[0] < 0) {
                                    if (selectView.getWidth() <= itemWidth)
                                        return true;
                                    width = selectInitWidth[0] - Math.abs(distanceGuiDaoSelect[0]);
                                } else {
                                    if (selectView.getLeft() + selectView.getWidth() > llGuiDao.getWidth())
                                        return true;
                                    width = selectInitWidth[0] + distanceGuiDaoSelect[0];
                                }
                                paramsSelectGuiDao.width = width;
                                selectView.setLayoutParams(paramsSelectGuiDao);
                            }
                            hscrView.invalidate();
                            // Keeps the horizontal scroll view from taking over the gesture while
                            // the selection is being resized.
                            hscrView.requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        startXGuiDaoSelect[0] = 0;
                        endXGuiDaoSelect[0] = 0;
                        distanceGuiDaoSelect[0] = 0;
                        paramsSelectGuiDao = (RelativeLayout.LayoutParams) selectView.getLayoutParams();
                        // A left-edge shift of under 5 px is treated as jitter, and the left
                        // margin goes back to where it was when the finger went down.
                        if (selectLeft[0] - paramsSelectGuiDao.leftMargin > 0 && selectLeft[0] - paramsSelectGuiDao.leftMargin < 5) {
                            paramsSelectGuiDao.leftMargin = selectLeft[0];
                            paramsSelectGuiDao.width = paramsSelectGuiDao.width - (selectLeft[0] - paramsSelectGuiDao.leftMargin);
                        }
                        // A drag past the left border leaves a negative margin. It is clipped to 0
                        // and the width shrinks by the overshoot, so a view 300 px wide at margin
                        // -20 ends up 280 px wide at margin 0.
                        if (paramsSelectGuiDao.leftMargin < 0) {
                            paramsSelectGuiDao.width = selectView.getWidth() + paramsSelectGuiDao.leftMargin;
                            paramsSelectGuiDao.leftMargin = 0;
                        }
                        // Snap to the measure grid. If the left margin is off the grid, the left
                        // edge moves back to the previous grid line and the width grows by the
                        // same amount, so the right edge stays put. For example, with itemWidth
                        // 270 px a margin of 300 becomes 270 and the width grows by 30.
                        int intAllowLeft = paramsSelectGuiDao.leftMargin % itemWidth;
                        if (paramsSelectGuiDao.leftMargin >= 0 && intAllowLeft > 0) {
                            paramsSelectGuiDao.width = paramsSelectGuiDao.width + intAllowLeft;
                            paramsSelectGuiDao.leftMargin = paramsSelectGuiDao.leftMargin - intAllowLeft;
                            selectView.setLayoutParams(paramsSelectGuiDao);
                        } else {
                            // The left edge is already on the grid, so the right edge snaps
                            // instead. It rounds up to the next multiple of itemWidth while the
                            // right edge is still inside llGuiDao, and rounds down otherwise. For
                            // example, with itemWidth 270 a width of 400 becomes 540 (up) or 270
                            // (down).
                            int intAllowRight = paramsSelectGuiDao.width % itemWidth;
                            if (intAllowRight > 0 && (paramsSelectGuiDao.leftMargin + paramsSelectGuiDao.width < llGuiDao.getWidth())) {
                                paramsSelectGuiDao.width = paramsSelectGuiDao.width + (itemWidth - intAllowRight);
                                selectView.setLayoutParams(paramsSelectGuiDao);
                            } else {
                                paramsSelectGuiDao.width = paramsSelectGuiDao.width - intAllowRight;
                                selectView.setLayoutParams(paramsSelectGuiDao);
                            }
                        }

                        currentTime8[0] = System.currentTimeMillis();
                        // A long press means the finger was held longer than 500 ms with no
                        // horizontal movement at all. Any non-zero move sets isLongClick8[1] and
                        // rules it out.
                        if (currentTime8[0] - uptime[0] > 500 && !isLongClick8[1]) {
                            isLongClick8[0] = true;
                        }
                        if (isLongClick8[0]) {
                            // The pop-up is created once and reused. Its listener reads selectView
                            // and paramsSelectGuiDao at the moment an operation is chosen.
                            if (guiDaoPopWindow == null) {
                                guiDaoPopWindow = new GuiDaoPopWindow(BasicEditMusicActivity.this, new GuiDaoPopWindow.OnPopShowListener() {
                                    @Override
                                    public void operate(int operate) {
                                        // Operation 0 stretches the selection across the whole
                                        // track strip.
                                        if (operate == 0) {
                                            paramsSelectGuiDao.width = llGuiDao.getWidth();
                                            paramsSelectGuiDao.leftMargin = llGuiDao.getLeft();
                                            selectView.setLayoutParams(paramsSelectGuiDao);
                                        } else {
                                            final ArrayList<MeasureModule> measureModules = new ArrayList<>();
                                            Rect r1 = new Rect(selectView.getLeft(), selectView.getTop(), selectView.getRight(), selectView.getBottom());
                                            final ArrayList<View> viewsTest = new ArrayList<>();
                                            // A track view belongs to the selection when its
                                            // bounds intersect selectView's bounds. Each view's
                                            // tag must be its measure index as a string that
                                            // parses to an int.
                                            for (int i = 0; i < llGuiDao.getChildCount(); i++) {
                                                View view = llGuiDao.getChildAt(i);
                                                Rect r2 = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                                                boolean isIntersects = Rect.intersects(r1, r2);
                                                if (isIntersects) {
                                                    int xiaoJieIndex = Integer.valueOf(view.getTag().toString());
                                                    // The list holds copies of the selected measures,
                                                    // not the measures in musicModule.
                                                    MeasureModule m = MeasureModule.copy(musicModule.measures.get(xiaoJieIndex));
                                                    measureModules.add(m);
                                                    viewsTest.add(view);
                                                }
                                            }
                                            // Appends the copied measures to the end of the piece
                                            // and makes the first copy current. For example, 8
                                            // measures with 2 selected gives 10 measures and
                                            // curXiaoJieIndex 8.
                                            if (operate == 1) {
                                                musicModule.measures.addAll(measureModules);
                                                curXiaoJieIndex = musicModule.measures.size() - measureModules.size();
                                                if (guiDaoPopWindow.isShowing())
                                                    guiDaoPopWindow.dismiss();
                                                setGuiDao();


                                                setGuiDao();
                                                LoadDialogMgr2.instance().showDialog();
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        refreshCurRow();
                                                        // The tempo display is split in two. tvTempo shows
                                                        // the integer part, and tvTempo1 shows the first two
                                                        // decimals times 100, so 120.25 shows as "120" and
                                                        // "25".
                                                        curInitTempo = curMeasureModule.tempo;
                                                        tvTempo.setText(String.valueOf((int) curInitTempo));
                                                        float f = Float.valueOf(String.format("%.2f", curInitTempo - (int) curInitTempo));
                                                        tvTempo1.setText(String.valueOf((int) (f * 100)));
                                                        tvChangeBeatType.setText(curMeasureModule.beat + " / " + curMeasureModule.beatType);
                                                        selectView.setVisibility(View.VISIBLE);
                                                    }
                                                }, 500);

                                            } else if (operate == 2) {
                                                if (measureModules.size() == 1) {
                                                    measureModules.get(0).measureRepeat = true;
                                                } else if (measureModules.size() > 1) {
                                                    for (int i = 0; i < measureModules.size(); i++) {
                                                        measureModules.get(i).measureRepeat = true;

                                                    }

                                                }
                                            } else if (operate == 3) {
                                                // Marks the first selected measure as the start, and
                                                // the measure just after the last selected one as
                                                // the stop, if such a measure exists. The last
                                                // measure of the piece never gets a stop mark this
                                                // way.
                                                if (measureModules.size() == 1) {
                                                    measureModules.get(0).develop = "start";
                                                    int index = musicModule.measures.indexOf(measureModules.get(0));
                                                    if (index < musicModule.measures.size() - 1)
                                                        musicModule.measures.get(index + 1).develop = "stop";
                                                } else if (measureModules.size() > 1) {
                                                    measureModules.get(0).develop = "start";
                                                    int index = musicModule.measures.indexOf(measureModules.get(measureModules.size() - 1));
                                                    if (index < musicModule.measures.size() - 1)
                                                        musicModule.measures.get(index + 1).develop = "stop";
                                                }

                                                // Rebuilds each selected track view's label from its
                                                // measure's marks: "Dev" for a develop start, "Solo"
                                                // for a drumSolo start, "MR" for a measure repeat.
                                                ArrayList<String> strSolos = new ArrayList<String>();
                                                for (int i = 0; i < viewsTest.size(); i++) {
                                                    View view = viewsTest.get(i);
                                                    MeasureModule measureModule = measureModules.get(i);
                                                    TextView tv = (TextView) view.findViewById(R.id.tvType);
                                                    if ("start".equals(measureModule.develop))
                                                        strSolos.add("Dev");
                                                    if ("start".equals(measureModule.drumSolo))
                                                        strSolos.add("Solo");
                                                    if (measureModule.measureRepeat)
                                                        strSolos.add("MR");
                                                    String strSolo = "";
                                                    for (int j = 0; j < strSolos.size(); j++) {
                                                        if (j < strSolos.size() - 1)
                                                            strSolo = strSolos.get(j) + " | " + strSolo;
                                                        else
                                                            strSolo = strSolo + strSolos.get(j);
                                                    }
                                                    tv.setText(strSolo);
                                                }
                                            } else if (operate == 4) {
                                                // Same start/stop marking as above, applied to
                                                // drumSolo instead of develop.
                                                if (measureModules.size() == 1) {
                                                    measureModules.get(0).drumSolo = "start";
                                                    int index = musicModule.measures.indexOf(measureModules.get(0));
                                                    if (index < musicModule.measures.size() - 1)
                                                        musicModule.measures.get(index + 1).drumSolo = "stop";
                                                } else if (measureModules.size() > 1) {
                                                    measureModules.get(0).drumSolo = "start";
                                                    int index = musicModule.measures.indexOf(measureModules.get(measureModules.size() - 1));
                                                    if (index < musicModule.measures.size() - 1)
                                                        musicModule.measures.get(index + 1).drumSolo = "stop";
                                                }

                                                ArrayList<String> strSolos = new ArrayList<String>();
                                                for (int i = 0; i < viewsTest.size(); i++) {
                                                    View view = viewsTest.get(i);
                                                    MeasureModule measureModule = measureModules.get(i);
                                                    TextView tv = (TextView) view.findViewById(R.id.tvType);
                                                    if ("start".equals(measureModule.develop))
                                                        strSolos.add("Dev");
                                                    if ("start".equals(measureModule.drumSolo))
                                                        strSolos.add("Solo");
                                                    if (measureModule.measureRepeat)
                                                        strSolos.add("MR");
                                                    String strSolo = "";
                                                    for (int j = 0; j < strSolos.size(); j++) {
                                                        if (j < strSolos.size() - 1)
                                                            strSolo = strSolos.get(j) + " | " + strSolo;
                                                        else
                                                            strSolo = strSolo + strSolos.get(j);
                                                    }
                                                    tv.setText(strSolo);
                                                }
                                            } else if (operate == 5) {
                                                // Operation 5 clears all three marks on the selected
                                                // measures.
                                                for (MeasureModule measureModule : measureModules) {
                                                    measureModule.measureRepeat = false;
                                                    measureModule.develop = "";
                                                    measureModule.drumSolo = "";
                                                }
                                            }
                                        }
                                        if (guiDaoPopWindow.isShowing())
                                            guiDaoPopWindow.dismiss();
                                    }
                                });
                            }
                            // Opens only when the menu is not already showing. The vibration
                            // pattern is 100 ms off, 400 ms on, 100 ms off, 400 ms on, and -1
                            // plays it once without repeating.
                            if (!guiDaoPopWindow.isShowing()) {
                                guiDaoPopWindow.showAsDropDown(selectView);
                                //获取系统震动服务
                                Vibrator vib = (Vibrator) BasicEditMusicActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
                                vib.vibrate(new long[]{100, 400, 100, 400}, -1);
                            }
                        }
                        break;
                }
                return true;
            }
        });
        final long[] currentTime = new long[1];
        final long[] uptime2 = new long[1];
        final boolean[] isLongClick2 = {false};
        final float[] distance = {0};
        final float[] start = new float[1];
        final float[] start2 = new float[1];
        final float[] end = new float[1];
        final boolean[] sflag = {false};
        final boolean[] flag = {false};
        final boolean[] selectFlag = {false};
        scrollView2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        start[0] = event.getX();
                        start2[0] = event.getY();
                        flag[0] = false;
                        selectFlag[0] = false;
                        isLongClick2[0] = false;
                        uptime2[0] = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        end[0] = event.getX();
                        Log.i("end--->", "" + end[0]);
                        distance[0] = end[0] - start[0];
                        // Once the finger has moved more than 10 px horizontally, the gesture
                        // counts as a swipe until ACTION_UP resets it.
                        if (!sflag[0]) {
                            if (Math.abs(distance[0]) > 10)
                                sflag[0] = true;
                        }
                        // With the grace-note tool active in edit mode, moves only look for a long
                        // press (over 500 ms since down) on a note, which opens the delete pop-up.
                        if (isEdit && rbtnZhuangShi.isChecked()) {
                            currentTime[0] = System.currentTimeMillis();
                            if (currentTime[0] - uptime2[0] > 500) {
                                isLongClick2[0] = true;
                            }
                            Collection<Note> tmpNotes = xiaoJieNoteHashMaps.get(curXiaoJieIndex).values();
                            final Iterator<Note> it = tmpNotes.iterator();
                            Note noteTmp = null;
                            View tmpV = null;
                            while (it.hasNext()) {
                                noteTmp = it.next();
                                tmpV = noteViewHashMaps.get(noteTmp.positionTag);
                                if (inTouchInsideOfView(tmpV, event)) {
                                    // positionTag is split on "/" and must have at least four
                                    // fields. Fields 1, 2 and 3 are read as the zuIndex, noteIndex
                                    // and zuChildIndex used below, and field 0 is not used here.
                                    final int zuIndex = Integer.parseInt(noteTmp.positionTag.split("/")[1]);
                                    final int noteIndex = Integer.parseInt(noteTmp.positionTag.split("/")[2]);
                                    final int zuChildIndex = Integer.parseInt(noteTmp.positionTag.split("/")[3]);

                                    if (isLongClick2[0]) {
                                        if (delPopWindow1 == null || !delPopWindow1.isShowing()) {
                                            delPopWindow1 = new DelPopWindow1(BasicEditMusicActivity.this, new DelPopWindow1.OnPopShowListener() {
                                                @Override
                                                public void del() {
                                                    delPopWindow1.dismiss();
                                                    Collection<Note> tmpNotes = xiaoJieNoteHashMaps.get(curXiaoJieIndex).values();
                                                    Iterator<Note> it = tmpNotes.iterator();
                                                    Note noteTmp = null;
                                                    while (it.hasNext()) {
                                                        noteTmp = it.next();
                                                        // Delete clears grace numbers on every note of the
                                                        // current measure that shares fields 1 and 3 with
                                                        // the pressed note, whatever its field 2.
                                                        final int zuIndex1 = Integer.parseInt(noteTmp.positionTag.split("/")[1]);
                                                        final int noteIndex1 = Integer.parseInt(noteTmp.positionTag.split("/")[2]);
                                                        final int zuChildIndex1 = Integer.parseInt(noteTmp.positionTag.split("/")[3]);
                                                        if (zuIndex == zuIndex1 && zuChildIndex == zuChildIndex1) {
                                                            noteTmp.graceNumbers.clear();
                                                            noteTmp.graceStr = "";
                                                            noteViewHashMaps.get(noteTmp.positionTag).findViewById(R.id.tv1).setVisibility(View.GONE);
                                                            noteViewHashMaps.get(noteTmp.positionTag).findViewById(R.id.tv2).setVisibility(View.GONE);
                                                            noteViewHashMaps.get(noteTmp.positionTag).findViewById(R.id.tv3).setVisibility(View.GONE);
                                                            noteViewHashMaps.get(noteTmp.positionTag).findViewById(R.id.tv4).setVisibility(View.GONE);
                                                        }
                                                    }
                                                }
                                            });
                                            delPopWindow1.showAsDropDown(tmpV);
                                        }
                                    }
                                }
                            }
                        } else {
                            if (sflag[0]) {
                                if (!isEdit) {
                                    Collection<Note> tmpNotes = xiaoJieNoteHashMaps.get(curXiaoJieIndex).values();
                                    final Iterator<Note> it = tmpNotes.iterator();
                                    Note noteTmp = null;
                                    View tmpV = null;
                                    while (it.hasNext()) {
                                        noteTmp = it.next();
                                        tmpV = noteViewHashMaps.get(noteTmp.positionTag);
                                        if (inTouchInsideOfView(tmpV, event)) {
                                            // preView holds the last note the finger was over, so
                                            // a note is toggled once when entered, not on every
                                            // move event over it.
                                            if (tmpV == preView) {
                                                return true;
                                            }
                                            preView = tmpV;
                                            int noteIndex_tmp = Integer.parseInt(noteTmp.positionTag.split("/")[2]);
                                            // 首个划过的音符决定本次滑动是选中还是取消选中
                                            if (noteTmp.selected) {
                                                // flag is set by the first note crossed. After that,
                                                // notes are only changed in the direction that first
                                                // note chose: selectFlag true selects, false
                                                // deselects.
                                                if (flag[0]) {
                                                    if (!selectFlag[0]) {
                                                        noteTmp.selected = false;
                                                        setItemBgN(tmpV.findViewById(R.id.rlbg), noteIndex_tmp);
                                                    }
                                                } else {
                                                    flag[0] = true;
                                                    selectFlag[0] = false;
                                                    noteTmp.selected = false;
                                                    setItemBgN(tmpV.findViewById(R.id.rlbg), noteIndex_tmp);
                                                }
                                            } else {
                                                if (flag[0]) {
                                                    if (selectFlag[0]) {
                                                        noteTmp.selected = true;
                                                        setItemBgC(tmpV.findViewById(R.id.rlbg), noteIndex_tmp);
                                                    }
                                                } else {
                                                    flag[0] = true;
                                                    selectFlag[0] = true;
                                                    noteTmp.selected = true;
                                                    setItemBgC(tmpV.findViewById(R.id.rlbg), noteIndex_tmp);
                                                }
                                            }
                                            return true;
                                        }
                                    }

                                } else {
                                    // The beam tool ignores swipes, and its changes happen only on
                                    // a tap.
                                    if (rbtnFuWei.isChecked()) {
                                        return true;
                                    } else if (!rbtnYinfu.isChecked() && !rbtnXiuZhiFu.isChecked()) {
                                        Collection<Note> tmpNotes = xiaoJieNoteHashMaps.get(curXiaoJieIndex).values();
                                        final Iterator<Note> it = tmpNotes.iterator();
                                        Note noteTmp = null;
                                        View tmpV = null;
                                        while (it.hasNext()) {
                                            noteTmp = it.next();
                                            tmpV = noteViewHashMaps.get(noteTmp.positionTag);
                                            ImageView imgl = (ImageView) tmpV.findViewById(R.id.imgL);
                                            ImageView imgr = (ImageView) tmpV.findViewById(R.id.imgR);
                                            ImageView imgk = (ImageView) tmpV.findViewById(R.id.imgK);
                                            ImageView imgJq = (ImageView) tmpV.findViewById(R.id.imgJq);
                                            ImageView imgJr = (ImageView) tmpV.findViewById(R.id.imgJr);
                                            ImageView imgGhost = (ImageView) tmpV.findViewById(R.id.imgGhost);
                                            ImageView imgGunzou = (ImageView) tmpV.findViewById(R.id.imgGunzou);
                                            ImageView imgYazou = (ImageView) tmpV.findViewById(R.id.imgYazou);
                                            ImageView imgZhong = (ImageView) tmpV.findViewById(R.id.imgZhong);
                                            if (inTouchInsideOfView(tmpV, event)) {
                                                if (tmpV == preView) {
                                                    return true;
                                                }
                                                preView = tmpV;
                                                int index = Integer.parseInt(noteTmp.positionTag.split("/")[2]);
                                                if (isEdit) {
                                                    // In edit mode a swipe applies the active tool only
                                                    // to notes that are already selected. Each tool
                                                    // toggles one attribute and shows or hides the
                                                    // matching icon.
                                                    if (!noteTmp.selected) {
                                                        return true;
                                                    }
                                                    if (rbtnL.isChecked()) {
                                                        // letter holds the L, R and K marks as characters.
                                                        // Toggling removes the first occurrence or appends
                                                        // one, so a mark is never added twice.
                                                        if (noteTmp.letter.toString().contains("L")) {
                                                            noteTmp.letter.deleteCharAt(noteTmp.letter.indexOf("L"));
                                                            imgl.setVisibility(View.GONE);
                                                        } else {
                                                            noteTmp.letter.append("L");
                                                            imgl.setVisibility(View.VISIBLE);
                                                        }
                                                    } else if (rbtnR.isChecked()) {
                                                        if (noteTmp.letter.toString().contains("R")) {
                                                            noteTmp.letter.deleteCharAt(noteTmp.letter.indexOf("R"));
                                                            imgr.setVisibility(View.GONE);
                                                        } else {
                                                            noteTmp.letter.append("R");
                                                            imgr.setVisibility(View.VISIBLE);
                                                        }
                                                    } else if (rbtnK.isChecked()) {
                                                        if (noteTmp.letter.toString().contains("K")) {
                                                            noteTmp.letter.deleteCharAt(noteTmp.letter.indexOf("K"));
                                                            imgk.setVisibility(View.GONE);
                                                        } else {
                                                            noteTmp.letter.append("K");
                                                            imgk.setVisibility(View.VISIBLE);
                                                        }
                                                    } else if (rbtnJq.isChecked()) {
                                                        // The two wedge tools share one field, so setting
                                                        // crescendo replaces diminuendo and the other way
                                                        // round.
                                                        if (noteTmp.wedge.equals("crescendo")) {
                                                            noteTmp.wedge = "";
                                                            imgJq.setVisibility(View.GONE);
                                                        } else {
                                                            noteTmp.wedge = "crescendo";
                                                            imgJq.setVisibility(View.VISIBLE);
                                                        }
                                                    } else if (rbtnJr.isChecked()) {
                                                        if (noteTmp.wedge.equals("diminuendo")) {
                                                            noteTmp.wedge = "";
                                                            imgJr.setVisibility(View.GONE);
                                                        } else {
                                                            noteTmp.wedge = "diminuendo";
                                                            imgJr.setVisibility(View.VISIBLE);
                                                        }
                                                    } else if (rbtnGhost.isChecked()) {
                                                        if (noteTmp.ghost) {
                                                            noteTmp.ghost = false;
                                                            imgGhost.setVisibility(View.GONE);
                                                        } else {
                                                            noteTmp.ghost = true;
                                                            imgGhost.setVisibility(View.VISIBLE);
                                                        }
                                                    } else if (rbtnZhongYin.isChecked()) {
                                                        if (noteTmp.accent) {
                                                            noteTmp.accent = false;
                                                            imgZhong.setVisibility(View.GONE);
                                                        } else {
                                                            noteTmp.accent = true;
                                                            imgZhong.setVisibility(View.VISIBLE);
                                                        }
                                                    } else if (rbtnGunZou.isChecked()) {
                                                        if (noteTmp.tremolo) {
                                                            noteTmp.tremolo = false;
                                                            imgGunzou.setVisibility(View.GONE);
                                                        } else {
                                                            noteTmp.tremolo = true;
                                                            imgGunzou.setVisibility(View.VISIBLE);
                                                        }
                                                    } else if (rBtnYaZou.isChecked()) {
                                                        if (noteTmp.yazou) {
                                                            noteTmp.yazou = false;
                                                            imgYazou.setVisibility(View.GONE);
                                                        } else {
                                                            noteTmp.yazou = true;
                                                            imgYazou.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                    return true;
                                                }
                                                if (noteTmp.selected) {
                                                    noteTmp.selected = false;
                                                    setItemBgN(tmpV.findViewById(R.id.rlbg), index);
                                                } else {
                                                    noteTmp.selected = true;
                                                    setItemBgC(tmpV.findViewById(R.id.rlbg), index);
                                                }
                                                return true;
                                            }
                                        }
                                        // The swipe is consumed even when it is over no note.
                                        return true;
                                    } else {
                                        // The rest and follow tools work on merged note groups,
                                        // not single notes. The group key is shared by
                                        // heBingNotesHashMaps and heBingNotesViewHashMaps.
                                        for (String key : heBingNotesViewHashMaps.keySet()) {
                                            View view = heBingNotesViewHashMaps.get(key);
                                            if (inTouchInsideOfView(view, event)) {
                                                if (view == preView) {
                                                    return true;
                                                }
                                                preView = view;
                                                HeBingNotes h = heBingNotesHashMaps.get(key);
                                                ImageView imgFuweiBegin = view.findViewById(R.id.imgFuweiBegin);
                                                ImageView imgFuweiContinue = view.findViewById(R.id.imgFuweiContinue);
                                                ImageView imgFuweiEnd = view.findViewById(R.id.imgFuweiEnd);
                                                ImageView imgYiFu = view.findViewById(R.id.imgYiFu);
                                                ImageView imgXiuZhiFu = view.findViewById(R.id.imgXiuZhiFu);
                                                // All group marker icons are hidden first, and then
                                                // only the one for the new state is shown again.
                                                imgFuweiBegin.setVisibility(View.GONE);
                                                imgFuweiContinue.setVisibility(View.GONE);
                                                imgFuweiEnd.setVisibility(View.GONE);
                                                imgYiFu.setVisibility(View.GONE);
                                                imgXiuZhiFu.setVisibility(View.GONE);
                                                if (rbtnFuWei.isChecked()) {
                                                    curMeasureModule.isManual = true;
                                                    if (h.isSelected) {
                                                        String beamTypeStr = "";
                                                        // Each note's beam cycles "" → begin → continue →
                                                        // end → "". The icon follows the state of the last
                                                        // note in the group.
                                                        for (Note note : h.notes) {
                                                            if (note.beam.equals("")) {
                                                                beamTypeStr = "begin";
                                                                note.beam = "begin";
                                                            } else if (note.beam.equals("begin")) {
                                                                beamTypeStr = "continue";
                                                                note.beam = "continue";
                                                            } else if (note.beam.equals("continue")) {
                                                                beamTypeStr = "end";
                                                                note.beam = "end";
                                                            } else if (note.beam.equals("end")) {
                                                                note.beam = "";
                                                                beamTypeStr = "";
                                                            }
                                                        }
                                                        if (beamTypeStr.equals("begin"))
                                                            imgFuweiBegin.setVisibility(View.VISIBLE);
                                                        else if (beamTypeStr.equals("continue"))
                                                            imgFuweiContinue.setVisibility(View.VISIBLE);
                                                        else if (beamTypeStr.equals("end"))
                                                            imgFuweiEnd.setVisibility(View.VISIBLE);
                                                    }
                                                } else if (rbtnYinfu.isChecked()) {
                                                    curMeasureModule.isManual = true;
                                                    // Follow and rest toggles apply only to groups that
                                                    // are not selected. Every note is flipped, and the
                                                    // icon shows the last note's new state.
                                                    if (!h.isSelected) {
                                                        boolean isFollow = false;
                                                        for (Note note : h.notes) {
                                                            if (note.followed) {
                                                                note.followed = false;
                                                                isFollow = false;
                                                            } else {
                                                                note.followed = true;
                                                                isFollow = true;
                                                            }
                                                        }
                                                        if (isFollow)
                                                            imgYiFu.setVisibility(View.VISIBLE);
                                                    }
                                                } else if (rbtnXiuZhiFu.isChecked()) {
                                                    curMeasureModule.isManual = true;
                                                    if (!h.isSelected) {
                                                        boolean isRest = false;
                                                        for (Note note : h.notes) {
                                                            if (note.rested) {
                                                                note.rested = false;
                                                                isRest = false;
                                                            } else {
                                                                note.rested = true;
                                                                isRest = true;
                                                            }
                                                        }
                                                        if (isRest)
                                                            imgXiuZhiFu.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            }
                                        }
                                        return true;
                                    }
                                }
                            }
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap is an up event with no swipe and no long press. The group tools
                        // act on the merged group under the finger, and any other tool acts on the
                        // single note under the finger.
                        if (!sflag[0] && !isLongClick2[0]) {
                            if (rbtnFuWei.isChecked() || rbtnYinfu.isChecked() || rbtnXiuZhiFu.isChecked()) {
                                curMeasureModule.isManual=true;
                                for (String key : heBingNotesViewHashMaps.keySet()) {
                                    View view = heBingNotesViewHashMaps.get(key);
                                    if (inTouchInsideOfView(view, event)) {
                                        HeBingNotes h = heBingNotesHashMaps.get(key);
                                        ImageView imgFuweiBegin = view.findViewById(R.id.imgFuweiBegin);
                                        ImageView imgFuweiContinue = view.findViewById(R.id.imgFuweiContinue);
                                        ImageView imgFuweiEnd = view.findViewById(R.id.imgFuweiEnd);
                                        ImageView imgYiFu = view.findViewById(R.id.imgYiFu);
                                        ImageView imgXiuZhiFu = view.findViewById(R.id.imgXiuZhiFu);
                                        imgFuweiBegin.setVisibility(View.GONE);
                                        imgFuweiContinue.setVisibility(View.GONE);
                                        imgFuweiEnd.setVisibility(View.GONE);
                                        imgYiFu.setVisibility(View.GONE);
                                        imgXiuZhiFu.setVisibility(View.GONE);
                                        if (rbtnFuWei.isChecked()) {
                                            if (h.isSelected) {
                                                String beamTypeStr = "";
                                                // Unlike the swipe path, a tap cycles the beam only
                                                // on notes inside the group that are themselves
                                                // selected.
                                                for (Note note : h.notes) {
                                                    if (note.selected) {
                                                        if (note.beam.equals("")) {
                                                            beamTypeStr = "begin";
                                                            note.beam = "begin";
                                                        } else if (note.beam.equals("begin")) {
                                                            beamTypeStr = "continue";
                                                            note.beam = "continue";
                                                        } else if (note.beam.equals("continue")) {
                                                            beamTypeStr = "end";
                                                            note.beam = "end";
                                                        } else if (note.beam.equals("end")) {
                                                            note.beam = "";
                                                            beamTypeStr = "";
                                                        }
                                                    }
                                                }
                                                if (beamTypeStr.equals("begin"))
                                                    view.findViewById(R.id.imgFuweiBegin).setVisibility(View.VISIBLE);
                                                else if (beamTypeStr.equals("continue"))
                                                    view.findViewById(R.id.imgFuweiContinue).setVisibility(View.VISIBLE);
                                                else if (beamTypeStr.equals("end"))
                                                    view.findViewById(R.id.imgFuweiEnd).setVisibility(View.VISIBLE);
                                            }

                                        } else if (rbtnYinfu.isChecked()) {

                                            if (!h.isSelected) {
                                                boolean isFollow = false;
                                                for (Note note : h.notes) {
                                                    if (note.followed) {
                                                        note.followed = false;
                                                        isFollow = false;
                                                    } else {
                                                        note.followed = true;
                                                        isFollow = true;
                                                    }
                                                }
                                                if (isFollow)
                                                    view.findViewById(R.id.imgYiFu).setVisibility(View.VISIBLE);
                                                else
                                                    view.findViewById(R.id.imgYiFu).setVisibility(View.GONE);

                                            }

                                        } else if (rbtnXiuZhiFu.isChecked()) {
                                            if (!h.isSelected) {
                                                boolean isRest = false;
                                                for (Note note : h.notes) {
                                                    if (note.rested) {
                                                        note.rested = false;
                                                        isRest = false;
                                                    } else {
                                                        note.rested = true;
                                                        isRest = true;
                                                    }
                                                }
                                                if (isRest)
                                                    view.findViewById(R.id.imgXiuZhiFu).setVisibility(View.VISIBLE);
                                                else
                                                    view.findViewById(R.id.imgXiuZhiFu).setVisibility(View.GONE);

                                            }
                                        }
                                    }
                                }
                            } else {
                                Collection<Note> tmpNotes = xiaoJieNoteHashMaps.get(curXiaoJieIndex).values();
                                Note noteTmp = null;
                                View tmpV = null;
                                final Iterator<Note> it = tmpNotes.iterator();
                                while (it.hasNext()) {
                                    noteTmp = it.next();
                                    tmpV = noteViewHashMaps.get(noteTmp.positionTag);
                                    ImageView imgl = (ImageView) tmpV.findViewById(R.id.imgL);
                                    ImageView imgr = (ImageView) tmpV.findViewById(R.id.imgR);
                                    ImageView imgk = (ImageView) tmpV.findViewById(R.id.imgK);
                                    ImageView imgJq = (ImageView) tmpV.findViewById(R.id.imgJq);
                                    ImageView imgJr = (ImageView) tmpV.findViewById(R.id.imgJr);
                                    ImageView imgGhost = (ImageView) tmpV.findViewById(R.id.imgGhost);
                                    ImageView imgGunzou = (ImageView) tmpV.findViewById(R.id.imgGunzou);
                                    ImageView imgYazou = (ImageView) tmpV.findViewById(R.id.imgYazou);
                                    ImageView imgZhong = (ImageView) tmpV.findViewById(R.id.imgZhong);
                                    TextView tv1 = tmpV.findViewById(R.id.tv1);
                                    TextView tv2 = tmpV.findViewById(R.id.tv2);
                                    TextView tv3 = tmpV.findViewById(R.id.tv3);
                                    TextView tv4 = tmpV.findViewById(R.id.tv4);
                                    final View viewLidu = tmpV.findViewById(R.id.viewLidu);
                                    if (inTouchInsideOfView(tmpV, event)) {
                                        if (tmpV == preView) {
                                            return true;
                                        }
                                        preView = tmpV;
                                        int index = Integer.parseInt(noteTmp.positionTag.split("/")[2]);
                                        if (isEdit) {
                                            // In edit mode a tap applies the tool to a selected
                                            // note. The grace-note tool also applies to unselected
                                            // ones. The break ends the search after the first note
                                            // hit, and the gesture state is then reset below.
                                            if (noteTmp.selected || rbtnZhuangShi.isChecked()) {
                                                if (rbtnL.isChecked()) {
                                                    if (noteTmp.letter.toString().contains("L")) {
                                                        noteTmp.letter.deleteCharAt(noteTmp.letter.indexOf("L"));
                                                        imgl.setVisibility(View.GONE);
                                                    } else {
                                                        noteTmp.letter.append("L");

                                                        imgl.setVisibility(View.VISIBLE);
                                                    }
                                                    break;
                                                } else if (rbtnR.isChecked()) {
                                                    if (noteTmp.letter.toString().contains("R")) {
                                                        noteTmp.letter.deleteCharAt(noteTmp.letter.indexOf("R"));
                                                        imgr.setVisibility(View.GONE);
                                                    } else {
                                                        noteTmp.letter.append("R");

                                                        imgr.setVisibility(View.VISIBLE);
                                                    }
                                                    break;
                                                } else if (rbtnK.isChecked()) {
                                                    if (noteTmp.letter.toString().contains("K")) {
                                                        noteTmp.letter.deleteCharAt(noteTmp.letter.indexOf("K"));
                                                        imgk.setVisibility(View.GONE);
                                                    } else {
                                                        noteTmp.letter.append("K");

                                                        imgk.setVisibility(View.VISIBLE);
                                                    }
                                                    break;
                                                } else if (rbtnJq.isChecked()) {
                                                    if (noteTmp.wedge.equals("crescendo")) {
                                                        noteTmp.wedge = "";
                                                        imgJq.setVisibility(View.GONE);
                                                    } else {
                                                        noteTmp.wedge = "crescendo";
                                                        imgJq.setVisibility(View.VISIBLE);
                                                    }
                                                    break;
                                                } else if (rbtnJr.isChecked()) {
                                                    if (noteTmp.wedge.equals("diminuendo")) {
                                                        noteTmp.wedge = "";
                                                        imgJr.setVisibility(View.GONE);
                                                    } else {
                                                        noteTmp.wedge = "diminuendo";
                                                        imgJr.setVisibility(View.VISIBLE);
                                                    }
                                                    break;
                                                } else if (rbtnGhost.isChecked()) {
                                                    if (noteTmp.ghost) {
                                                        noteTmp.ghost = false;
                                                        imgGhost.setVisibility(View.GONE);
                                                    } else {
                                                        noteTmp.ghost = true;
                                                        imgGhost.setVisibility(View.VISIBLE);
                                                    }
                                                    break;
                                                } else if (rbtnZhongYin.isChecked()) {
                                                    if (noteTmp.accent) {
                                                        noteTmp.accent = false;
                                                        imgZhong.setVisibility(View.GONE);
                                                    } else {
                                                        noteTmp.accent = true;
                                                        imgZhong.setVisibility(View.VISIBLE);
                                                    }
                                                    break;
                                                } else if (rbtnGunZou.isChecked()) {
                                                    if (noteTmp.tremolo) {
                                                        noteTmp.tremolo = false;
                                                        imgGunzou.setVisibility(View.GONE);
                                                    } else {
                                                        noteTmp.tremolo = true;
                                                        imgGunzou.setVisibility(View.VISIBLE);
                                                    }
                                                    break;
                                                } else if (rBtnYaZou.isChecked()) {
                                                    if (noteTmp.yazou) {
                                                        noteTmp.yazou = false;
                                                        imgYazou.setVisibility(View.GONE);
                                                    } else {
                                                        noteTmp.yazou = true;
                                                        imgYazou.setVisibility(View.VISIBLE);
                                                    }
                                                    break;
                                                }else if (rbtnZhuangShi.isChecked()) {
                                                    // 统计同一位置上符干朝上/朝下的装饰音数量
                                                    List<Integer> up = new ArrayList<>();
                                                    List<Integer> down = new ArrayList<>();
                                                    int index2 = Integer.parseInt(noteTmp.positionTag.split("/")[1]);
                                                    int index3 = Integer.parseInt(noteTmp.positionTag.split("/")[2]);
                                                    int index4 = Integer.parseInt(noteTmp.positionTag.split("/")[3]);
                                                    for (Note note : xiaoJieNoteHashMaps.get(curXiaoJieIndex).values()) {
                                                        int index5 = Integer.parseInt(note.positionTag.split("/")[1]);
                                                        int index6 = Integer.parseInt(note.positionTag.split("/")[2]);
                                                        int index7 = Integer.parseInt(note.positionTag.split("/")[3]);
                                                        if (index2 == index5 && index4 == index7) {
                                                            if (note.stem.equals("up")) {
                                                                up.addAll(note.graceNumbers);
                                                            } else {
                                                                down.addAll(note.graceNumbers);
                                                            }
                                                        }
                                                    }
                                                    if (noteTmp.stem.equals("up")) {

                                                        if (up.size() == 0) {
                                                            tv1.setVisibility(View.VISIBLE);
                                                            noteTmp.graceNumbers.add(1);
                                                        } else if (up.size() == 1) {
                                                            tv2.setVisibility(View.VISIBLE);
                                                            noteTmp.graceNumbers.add(2);
                                                        } else if (up.size() == 2) {
                                                            tv3.setVisibility(View.VISIBLE);
                                                            noteTmp.graceNumbers.add(3);
                                                        } else if (up.size() == 3) {
                                                            tv4.setVisibility(View.VISIBLE);
                                                            noteTmp.graceNumbers.add(4);
                                                        }
                                                    } else {
                                                        if (down.size() == 0) {
                                                            tv1.setVisibility(View.VISIBLE);
                                                            noteTmp.graceNumbers.add(1);
                                                        } else if (down.size() == 1) {
                                                            tv2.setVisibility(View.VISIBLE);
                                                            noteTmp.graceNumbers.add(2);
                                                        } else if (down.size() == 2) {
                                                            tv3.setVisibility(View.VISIBLE);
                                                            noteTmp.graceNumbers.add(3);
                                                        } else if (down.size() == 3) {
                                                            tv4.setVisibility(View.VISIBLE);
                                                            noteTmp.graceNumbers.add(4);
                                                        }
                                                    }
                                                    break;
                                                } else if (rbtnLiDu.isChecked()) {
                                                    int height = tmpV.getHeight();
                                                    // Strength toggles between 100 and 50. At 50 the
                                                    // strength bar is half the note height and
                                                    // bottom-aligned. Any value other than 100 becomes
                                                    // 100.
                                                    if (noteTmp.volume == 100) {
                                                        noteTmp.volume = 50;
                                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height / 2);
                                                        params.gravity = Gravity.BOTTOM;
                                                        viewLidu.setLayoutParams(params);
                                                    } else {
                                                        noteTmp.volume = 100;
                                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                                                        viewLidu.setLayoutParams(params);
                                                    }
                                                    break;
                                                }
                                                break;
                                            } else
                                                return true;
                                        } else {
                                            // Outside edit mode a tap toggles the note's selection
                                            // and its background.
                                            if (noteTmp.selected) {
                                                noteTmp.selected = false;
                                                setItemBgN(tmpV.findViewById(R.id.rlbg), index);
                                            } else {
                                                noteTmp.selected = true;
                                                setItemBgC(tmpV.findViewById(R.id.rlbg), index);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // The swipe flag and last-touched note are cleared only when the gesture
                        // ends normally here.
                        sflag[0] = false;
                        preView = null;
                        break;
                }
                return true;
            }
        });

        initItemPop();
        initBeatTypeDialog();

        musicProgressBar = (ProgressBar) findViewById(R.id.musicProgressBar);
        cboxOpt = (CheckBox) findViewById(R.id.cboxOpt);
        hscWaveView = (HorizontalScrollView) findViewById(R.id.hscWaveView);
        waveView = (WaveformView) findViewById(R.id.waveview);
        hscWaveView.setOnScrollChangeListener(musicListener);

        tvTempo = (TextView) findViewById(R.id.tvTempo);
        tvTempo1 = (TextView) findViewById(R.id.tvTempo1);
        tvTempo.setText(String.valueOf((int) curInitTempo));
        // Same two-part tempo display: 120.0 shows as "120" and "0".
        float f = Float.valueOf(String.format("%.2f", curInitTempo - (int) curInitTempo));
        tvTempo1.setText(String.valueOf((int) (f * 100)));
        tvChangeBeatType = (TextView) findViewById(R.id.tvChangeBeatType);
        tvChangeBeatType.setOnClickListener(this);
        findViewById(R.id.llTempo).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnAdd).setOnClickListener(this);
        findViewById(R.id.btnJian).setOnClickListener(this);
        findViewById(R.id.btnWenjian).setOnClickListener(this);
        findViewById(R.id.imgBtnZhuanPu).setOnClickListener(this);
        findViewById(R.id.imgBtnYulan).setOnClickListener(this);
        findViewById(R.id.llChooseMusic).setOnClickListener(this);
        findViewById(R.id.btnAddMusic).setOnClickListener(this);
        findViewById(R.id.btnSucaiDaoru).setOnClickListener(this);
        findViewById(R.id.btnSucaiDaochu).setOnClickListener(this);
        findViewById(R.id.llYulan).setOnClickListener(this);


        // Leaving edit mode clears the active tool and redraws the current row after 500 ms behind
        // the loading dialog. radioGroupOpt is assigned further down, and this listener reads it
        // only when toggled.
        cboxOpt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isEdit = true;
                    radioGroupOpt.setVisibility(View.VISIBLE);
                    findViewById(R.id.llMusic).setVisibility(View.GONE);
                } else {
                    isEdit = false;
                    radioGroupOpt.setVisibility(View.GONE);
                    findViewById(R.id.llMusic).setVisibility(View.VISIBLE);
                    radioGroupOpt.clearCheck();
                    LoadDialogMgr2.instance().showDialog();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshCurRow();
                        }
                    }, 500);

                }
            }
        });
        radioGroupOpt = (RadioGroup) findViewById(R.id.radioGroupOpt);
        rbtnL = (RadioButton) findViewById(R.id.rbtnL);
        rbtnR = (RadioButton) findViewById(R.id.rbtnR);
        rbtnK = (RadioButton) findViewById(R.id.rbtnK);
        rbtnJq = (RadioButton) findViewById(R.id.rbtnJq);
        rbtnJr = (RadioButton) findViewById(R.id.rbtnJr);
        rbtnGhost = (RadioButton) findViewById(R.id.rbtnGhost);
        rbtnZhuangShi = (RadioButton) findViewById(R.id.rbtnZhuangShi);
        rbtnLiDu = (RadioButton) findViewById(R.id.rbtnLiDu);
        rbtnZhongYin = (RadioButton) findViewById(R.id.rbtnZhongYin);
        rbtnGunZou = (RadioButton) findViewById(R.id.rbtnGunZou);
        rBtnYaZou = (RadioButton) findViewById(R.id.rBtnYaZou);

        rbtnFuWei = (RadioButton) findViewById(R.id.rbtnFuWei);
        rbtnYinfu = (RadioButton) findViewById(R.id.rbtnYinfu);
        rbtnXiuZhiFu = (RadioButton) findViewById(R.id.rbtnXiuZhiFu);
        rbtnFuGan = (RadioButton) findViewById(R.id.rbtnFuGan);
        radioGroupOpt.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only presses made by the user react here. The programmatic clearCheck() when
                // leaving edit mode fires this listener while no button is pressed, so it is
                // ignored.
                if (rbtnL.isPressed() || rbtnR.isPressed() || rbtnK.isPressed() || rbtnJq.isPressed() || rbtnJr.isPressed() || rbtnGhost.isPressed() || rbtnZhuangShi.isPressed()
                        || rbtnLiDu.isPressed() || rbtnZhongYin.isPressed() || rbtnGunZou.isPressed() || rBtnYaZou.isPressed() || rbtnFuWei.isPressed() || rbtnYinfu.isPressed()
                        || rbtnXiuZhiFu.isPressed() || rbtnFuGan.isPressed()) {
                    // The beam, follow and rest tools switch the row to merged groups and skip the
                    // usual refresh.
                    if (rbtnFuWei.isChecked()) {
                        hebing();
                        return;
                    } else if (rbtnYinfu.isChecked()) {
                        hebing();
                        return;
                    } else if (rbtnXiuZhiFu.isChecked()) {
                        hebing();
                        return;
                    } else if (rbtnFuGan.isChecked()) {
                        addMusical();
                    }

                    // If the row was in merged mode, it is redrawn after a 500 ms delay behind the
                    // loading dialog before the tool refresh, and the flag is cleared.
                    if (isHeBing) {
                        LoadDialogMgr2.instance().showDialog();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshCurRow();
                                rbtnClickRefresh();
                            }
                        }, 500);
                        isHeBing = false;
                    } else {
                        rbtnClickRefresh();
                    }
                }
            }
        });
        itemHeight = getItemHeight();
        // A module handed over through the application's static field is loaded with its first
        // measure current. The field is then cleared, so the next open starts a new piece unless
        // it is set again.
        if (MusicalApplication.currentEditMusicModule != null) {
            EditMusicActivity.isNewEdit = false;
            musicModule = MusicalApplication.currentEditMusicModule;
            setGuiDao();
            curMeasureModule = musicModule.measures.get(0);
            curXiaoJieIndex = 0;
            curBeat = curMeasureModule.beat;
            beatType = curMeasureModule.beatType;
            tvChangeBeatType.setText(curMeasureModule.beat + " / " + curMeasureModule.beatType);
            LoadDialogMgr2.instance().showDialog();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshCurRow();
                }
            }, 500);
            MusicalApplication.currentEditMusicModule = null;
        } else {
            // A new piece starts with one row added after a 500 ms delay behind the loading
            // dialog.
            EditMusicActivity.isNewEdit = true;
            LoadDialogMgr2.instance().showDialog();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addRow(false);
                }
            }, 500);
        }
        initTempoDialg();
        sucaiDaoChuDialog = new SucaiDaoChuDialog(this, new SucaiDaoChuDialog.OnOkClickListener() {
            @Override
            public void onOkClickListener(SucaiListBean.Sucai sucai) {
                // Export downloads the chosen item's score_json.
                downloadFile(sucai.score_json);
            }
        });
        sucaiDaoRuDialog = new SucaiDaoRuDialog(this, new SucaiDaoRuDialog.OnOkClickListener() {
            @Override
            public void onOkClickListener(final String name) {
                // The preview renders the whole module at 600 × 200 dp. The density is cast to
                // int, so 2.75 becomes 2 and gives 1200 × 400 px.
                String str = XMLGenerator.generalXML(musicModule, BasicEditMusicActivity.this, curXiaoJieIndex);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // dp与px单位的转换比例，分辨率比列
                int density = (int) dm.density;

                preview_render_view.renderXML(null, str, "", 600 * density, 200 * density
                        , null, 0, null);
                preview_render_view.playIndicator.setVisibility(View.GONE);
                findViewById(R.id.llYulan).setVisibility(View.VISIBLE);
                preview_render_view.contentScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        preview_render_view.contentScrollView.smoothScrollTo(0, 60);
                    }
                }, 500);

                //延迟
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        daoRuSuCaiFactory.setName(name);
                        // Only the current measure is exported. It is serialized to JSON,
                        // gzip-compressed, then Base64-encoded with DEFAULT flags (line breaks
                        // included), so a reader must reverse these steps in that order.
                        String musicalString = new Gson().toJson(curMeasureModule);
                        byte[] result = GZipUtil.compress(musicalString, "UTF-8");
                        String standard_stream = new String(android.util.Base64.encode(result, Base64.DEFAULT));
                        // The cache file is named by the current time to the second, so two
                        // exports in the same second write the same file.
                        String json_path = TXFileUtils.writeTxtToFile(standard_stream, Constants.CACHE_DIR, "/" + TXDateUtil.getCurDateStr("yyyyMMddHHmmss") + ".txt");
                        showLoading();
                        uploadFile(json_path, "scoreUsualLibraryJson");
                    }
                }, 1000);

            }
        });
    }

}
