package com.evmeto.musicnotation.buss.ui.activity;
import android.graphics.Color;
import android.media.midi.MidiDeviceStatus;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.evmeto.musicnotation.MusicalApplication;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.buss.midi.MidiReceiver;
import com.evmeto.musicnotation.buss.musiclib.BeatPlayer;
import com.evmeto.musicnotation.buss.musiclib.MeasureModule;
import com.evmeto.musicnotation.buss.musiclib.MusicModule;
import com.evmeto.musicnotation.buss.musiclib.MusicXmlMaker;
import com.evmeto.musicnotation.buss.musiclib.Note;
import com.evmeto.musicnotation.buss.view.LoadDialogMgr2;
import com.evmeto.musicnotation.buss.view.MusicalMatchDialog2;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.utils.AndroidUtil;
import java.util.ArrayList;
import java.util.HashMap;

public class BasicEditMusicActivity extends BaseActivity{

    private LinearLayout llGuiDao;
    private HorizontalScrollView hscWaveView;
    private View lineGridPlay;
    private View selectView;
    private TextView tvDevice;
    private TextView tvDeviceStat;
    private TextView tvChangeBeatType;
    private TextView tvTempo;
    private TextView tvTempo1;
    private CheckBox cbPlay;
    private View lineGuiDaoPlay;

    private double musicOffset = 0;
    private View preView = null;
    private HashMap<String, View> noteViewHashMaps = new HashMap<>();

    // 封装当前试听音频
    BeatPlayer beatPlayer;
    private ArrayList<Integer> selectXieJieArr = new ArrayList<>();
    private MusicModule musicModule = new MusicModule(true);
    private int curXiaoJieIndex = 0;
    // 当前选择的小节的节奏
    private double curInitTempo = 120;
    private int curBeat = 4;
    private int beatType = 4;

    // 当前选择的小节
    private MeasureModule curMeasureModule = new MeasureModule(curBeat, beatType, (float) curInitTempo);
    private RelativeLayout.LayoutParams paramsSelectGuiDao = null;
    private View curSelectView = null;
    private int totalWidth = 10000;
    private int totalDuration = 0;
    private MidiReceiver mMidiReceiver;

    private MidiThread midiReceiveThread = new MidiThread();

    // Rebuilds the measure track and highlights the current measure
    private void setGuiDao(){
        llGuiDao.removeAllViews();
        for (int i = 0; i < musicModule.measures.size(); i++) {
            final int finalI = i;
            final MeasureModule xiaoJie = musicModule.measures.get(i);
            View kedu = LayoutInflater.from(this).inflate(R.layout.item_kedu, null);
            final LinearLayout llKedu = kedu.findViewById(R.id.llKedu);
            final RelativeLayout llZuIndex = kedu.findViewById(R.id.llZuIndex);
            final View llBar = kedu.findViewById(R.id.llBar);
            TextView tvIndex = kedu.findViewById(R.id.tvIndex);
            kedu.setTag("" + i);
            // A measure draws beat - 1 tick marks, each offset by a 90 dp cell divided by beat
            // (integer pixels). For example, a beat of 4 gives 3 ticks.
            for (int k = 0; k < xiaoJie.beat - 1; k++) {
                View count = new View(this);
                count.setBackgroundColor(Color.WHITE);
                LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(AndroidUtil.dip2px(this, 1),
                        AndroidUtil.dip2px(this, 10));
                countParams.setMargins(AndroidUtil.dip2px(this, 90) / xiaoJie.beat, 0, 0, 0);
                count.setLayoutParams(countParams);
                llKedu.addView(count);
            }
            // Indexes below 10 are zero-padded, so measure 1 shows "01" and measure 10 shows "10".
            tvIndex.setText(i + 1 < 10 ? "0" + (i + 1) : i + 1 + "");
            llZuIndex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The selection state is reset and the note views are cleared before the
                    // rebuild, because setGuiDao reads curXiaoJieIndex to choose the highlight.
                    preView = null;
                    curXiaoJieIndex = finalI;
                    curBeat = xiaoJie.beat;
                    beatType = xiaoJie.beatType;
                    noteViewHashMaps.clear();
                    setGuiDao();
                    LoadDialogMgr2.instance().showDialog();
                    // setGuiDao has already switched curMeasureModule to the clicked measure. The
                    // delayed task shows that measure's tempo and beat after refreshCurRow runs
                    // behind the loading dialog.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshCurRow();
                            curInitTempo = curMeasureModule.tempo;
                            tvTempo.setText(String.valueOf((int) (curInitTempo)));
                            // The tempo is split into a whole part and a two-digit fraction. For
                            // example, 120.25 shows "120" and "25". Formatting to two places
                            // before scaling keeps float noise out of the fraction.
                            float adf = Float.valueOf(String.format("%.2f",
                                    curInitTempo - (int)curInitTempo));
                            tvTempo1.setText(String.valueOf((int) (adf * 100)));
                            tvChangeBeatType.setText(curMeasureModule.beat +
                                    " / " + curMeasureModule.beatType + "");
                            selectView.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                }
            });
            // Only the current measure is highlighted. selectView is moved to 90 dp times its
            // index and 18 dp down, and selectXieJieArr holds just that one index.
            if (curXiaoJieIndex == i) {
                selectXieJieArr.clear();
                llBar.setBackgroundResource(R.drawable.bg_1feaf7_c4);
                selectXieJieArr.add(i);
                paramsSelectGuiDao = new RelativeLayout.LayoutParams(
                        AndroidUtil.dip2px(this, 90),
                        AndroidUtil.dip2px(this, 50));
                paramsSelectGuiDao.setMargins(AndroidUtil.dip2px(this, 90) * i,
                        AndroidUtil.dip2px(this, 18), 0, 0);
                selectView.setLayoutParams(paramsSelectGuiDao);
                curSelectView = kedu;
            } else {
                llBar.setBackgroundResource(R.drawable.bg_0d838d_c4);
            }

            llGuiDao.addView(kedu);
        }
        // musicModule.measures must be non-empty and curXiaoJieIndex must be in range, or this get
        // throws. The tempo labels below read from this measure.
        this.curMeasureModule = musicModule.measures.get(curXiaoJieIndex);
        tvTempo.setText(String.valueOf((int) (curMeasureModule.tempo)));
        float adf = Float.valueOf(String.format("%.2f", curMeasureModule.tempo - (int) (curMeasureModule.tempo)));
        tvTempo1.setText(String.valueOf((int) (adf*100)));
    }

    private void initNote(Note note, int index, int row, int page, int baseColumnNum, int columnNum) {
        note.selected = false;
        // Indexes 0 and 1 map to 22 and 23, and 2 to 16 map to themselves. Any other index keeps
        // the note's existing instrumentType.
        if (index == 0){
            note.instrumentType = 22;
        }else if (index == 1){
            note.instrumentType = 23;
        }else if (index == 2){
            note.instrumentType = 2;
        }else if (index == 3){
            note.instrumentType = 3;
        }else if (index == 4){
            note.instrumentType = 4;
        }else if (index == 5){
            note.instrumentType = 5;
        }else if (index == 6){
            note.instrumentType = 6;
        }else if (index == 7){
            note.instrumentType = 7;
        }else if (index == 8){
            note.instrumentType = 8;
        }else if (index == 9){
            note.instrumentType = 9;
        }else if (index == 10){
            note.instrumentType = 10;
        }else if (index == 11){
            note.instrumentType = 11;
        }else if (index == 12){
            note.instrumentType = 12;
        }else if (index == 13){
            note.instrumentType = 13;
        }else if (index == 14){
            note.instrumentType = 14;
        }else if (index == 15){
            note.instrumentType = 15;
        }else if (index == 16){
            note.instrumentType = 16;
        }
        // Page 4 and page 8 pick different note types for the same beat. On page 4, a curBeat
        // outside 2 to 7 leaves note.type unchanged. Other pages never set it here.
        if (page == 4){
            if (curBeat == 2 || curBeat == 3 || curBeat == 4 ||
                    curBeat == 5 || curBeat == 6){
                note.type = MusicXmlMaker.NoteType.NoteType_16th.getValue();
            }else if (curBeat == 7){
                note.type = MusicXmlMaker.NoteType.NoteType_eighth.getValue();
            }
        }else if (page == 8){
            if (curBeat == 3 || curBeat == 5){
                note.type = MusicXmlMaker.NoteType.NoteType_32nd.getValue();
            }else{
                note.type = MusicXmlMaker.NoteType.NoteType_16th.getValue();
            }
        }
        note.baseColumnNum = baseColumnNum;
        note.columnNum = columnNum;

        // One beat lasts 60000 / tempo ms, split into baseColumnNum columns. For example, tempo
        // 120 and baseColumnNum 4 give 500 / 4 = 125 ms per note. This is the value kept when
        // columnNum equals baseColumnNum.
        note.baseDuration = 60 * 1000d / curMeasureModule.tempo / note.baseColumnNum;
        note.duration = (float)note.baseDuration;
        // A columnNum of 4, 8 or 16 is a plain subdivision and overrides the type chosen above.
        // Any other differing value is treated as a tuplet.
        if (columnNum != baseColumnNum){
            if ((columnNum == 4) ||
                    (columnNum == 8) ||
                    (columnNum == 16)){
                if (columnNum == 4){
                    if (page == 4){
                        if (curBeat == 2 || curBeat == 3 || curBeat == 4 ||
                                curBeat == 5 || curBeat == 6){
                            note.type = MusicXmlMaker.NoteType.NoteType_16th.getValue();
                        }else if (curBeat == 7){
                            note.type = MusicXmlMaker.NoteType.NoteType_eighth.getValue();
                        }
                    }else if (page == 8){
                        if (curBeat == 3 || curBeat == 5){
                            note.type = MusicXmlMaker.NoteType.NoteType_32nd.getValue();
                        }else{
                            note.type = MusicXmlMaker.NoteType.NoteType_16th.getValue();
                        }
                    }
                }else if (columnNum == 8){
                    if (page == 4){
                        if (curBeat == 2 || curBeat == 3 || curBeat == 4 ||
                                curBeat == 5 || curBeat == 6){
                            note.type = MusicXmlMaker.NoteType.NoteType_32nd.getValue();
                        }else if (curBeat == 7){
                            note.type = MusicXmlMaker.NoteType.NoteType_32nd.getValue();
                        }
                    }else if (page == 8){
                        if (curBeat == 3 || curBeat == 5){
                            note.type = MusicXmlMaker.NoteType.NoteType_64th.getValue();
                        }else{
                            note.type = MusicXmlMaker.NoteType.NoteType_64th.getValue();
                        }
                    }
                }else if (columnNum == 16){
                    if (page == 4){
                        if (curBeat == 2 || curBeat == 3 || curBeat == 4 ||
                                curBeat == 5 || curBeat == 6){
                            note.type = MusicXmlMaker.NoteType.NoteType_64th.getValue();
                        }else if (curBeat == 7){
                            note.type = MusicXmlMaker.NoteType.NoteType_64th.getValue();
                        }
                    }else if (page == 8){
                        if (curBeat == 3 || curBeat == 5){
                            note.type = MusicXmlMaker.NoteType.NoteType_128th.getValue();
                        }else{
                            note.type = MusicXmlMaker.NoteType.NoteType_128th.getValue();
                        }
                    }
                }
                // Plain subdivision: the beat is divided by columnNum instead. For example, tempo
                // 120 and columnNum 8 give 62.5 ms.
                note.baseDuration = 60 * 1000d / curMeasureModule.tempo / note.columnNum;
                note.duration = (float)note.baseDuration;
            }else{
                // tuplet
                note.tupletNum = columnNum;
                if (page == 4){
                    switch (columnNum){
                        case 3:
                            note.type = MusicXmlMaker.NoteType.NoteType_eighth.getValue();
                            note.baseDuration = (60 * 1000d / curMeasureModule.tempo) / 2f;
                            break;
                        case 5:
                        case 6:
                        case 7:
                            note.type = MusicXmlMaker.NoteType.NoteType_16th.getValue();
                            note.baseDuration = (60 * 1000d / curMeasureModule.tempo) / 4f;
                            break;
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                            note.type = MusicXmlMaker.NoteType.NoteType_32nd.getValue();
                            note.baseDuration = ((60 * 1000d / curMeasureModule.tempo) / 4f) / 2f;
                            break;
                    }
                }else{
                    switch (columnNum){
                        case 3:
                            note.type = MusicXmlMaker.NoteType.NoteType_16th.getValue();
                            note.baseDuration = (60 * 1000d / curMeasureModule.tempo) / 2f;
                            break;
                        case 5:
                        case 6:
                        case 7:
                            note.type = MusicXmlMaker.NoteType.NoteType_32nd.getValue();
                            note.baseDuration = (60 * 1000d / curMeasureModule.tempo) / 4f;
                            break;
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                            note.type = MusicXmlMaker.NoteType.NoteType_64th.getValue();
                            note.baseDuration = ((60 * 1000d / curMeasureModule.tempo) / 4f) / 2f;
                            break;
                    }
                }
                note.duration = (float)note.baseDuration;
            }
        }
        // baseType records the type only after every override above has been applied.
        note.baseType = note.type;
        note.updateNote(curMeasureModule.stems);

        // Stems are keyed by instrumentType as a string. Only "up" or "down" replaces note.stem.
        // Any other value, a missing key or an exception leaves the stem as updateNote set it.
        try {
            String stem = curMeasureModule.stems.get(String.valueOf(note.instrumentType));
            if (stem != null) {
                if ("up".equals(stem) || "down".equals(stem)){
                    note.stem = stem;
                }
            }
        }catch (Exception e){}
    }

    /**
     * Beat 0 alone uses bg_1. After it, pairs of beats cycle through bg_2, bg_3 and bg_4. Beats
     * above 16 or below 0 leave the background unchanged. This must stay in step with setItemBgC.
     */
    private void setItemBgN(View me, int beat){
        if (beat == 0){
            me.setBackgroundResource(R.mipmap.bg_1_n);
        }else if (beat == 1 || beat == 2){
            me.setBackgroundResource(R.mipmap.bg_2_n);
        }else if (beat == 3 || beat == 4){
            me.setBackgroundResource(R.mipmap.bg_3_n);
        }else if (beat == 5 || beat == 6){
            me.setBackgroundResource(R.mipmap.bg_4_n);
        }else if (beat == 7 || beat == 8){
            me.setBackgroundResource(R.mipmap.bg_2_n);
        }else if (beat == 9 || beat == 10){
            me.setBackgroundResource(R.mipmap.bg_3_n);
        }else if (beat == 11 || beat == 12){
            me.setBackgroundResource(R.mipmap.bg_4_n);
        }else if (beat == 13 || beat == 14){
            me.setBackgroundResource(R.mipmap.bg_2_n);
        }else if (beat == 15 || beat == 16){
            me.setBackgroundResource(R.mipmap.bg_3_n);
        }
    }

    /**
     * Same mapping as setItemBgN, using the _c drawables.
     */
    private void setItemBgC(View me, int beat){
        if (beat == 0){
            me.setBackgroundResource(R.mipmap.bg_1_c);
        }else if (beat == 1 || beat == 2){
            me.setBackgroundResource(R.mipmap.bg_2_c);
        }else if (beat == 3 || beat == 4){
            me.setBackgroundResource(R.mipmap.bg_3_c);
        }else if (beat == 5 || beat == 6){
            me.setBackgroundResource(R.mipmap.bg_4_c);
        }else if (beat == 7 || beat == 8){
            me.setBackgroundResource(R.mipmap.bg_2_c);
        }else if (beat == 9 || beat == 10){
            me.setBackgroundResource(R.mipmap.bg_3_c);
        }else if (beat == 11 || beat == 12){
            me.setBackgroundResource(R.mipmap.bg_4_c);
        }else if (beat == 13 || beat == 14){
            me.setBackgroundResource(R.mipmap.bg_2_c);
        }else if (beat == 15 || beat == 16){
            me.setBackgroundResource(R.mipmap.bg_3_c);
        }
    }

    /**
     * The view's window position is compared with the event's raw coordinates. The comparisons are
     * strict, so a touch exactly on an edge counts as outside.
     */
    private boolean inTouchInsideOfView(View tableLayout, MotionEvent paramMotionEvent){
        int[] arrayOfInt = new int[2];
        tableLayout.getLocationInWindow(arrayOfInt);
        int left = arrayOfInt[0];
        int top = arrayOfInt[1];
        int right = left + tableLayout.getWidth();
        int bottom = top + tableLayout.getHeight();
        if ((paramMotionEvent.getRawX() > left) && (paramMotionEvent.getRawX() < right) && (paramMotionEvent.getRawY() > top) && (paramMotionEvent.getRawY() < bottom)) {
            return true;
        }
        return false;
    }

    private MusicalMatchDialog2 deviceMatchDialog;

    /**
     * The beat and beatType digits are joined as text. For example, 3/8 gives 38 and 12/8 gives
     * 128.
     */
    private int getType(MeasureModule measureModule){
        return Integer.parseInt(measureModule.beat + "" + measureModule.beatType);
    }

    private int getItemHeight() {
        return AndroidUtil.dip2px(this, 50);
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        // MIDI messages go to the match dialog while it is showing. Otherwise they are passed to
        // the MIDI thread's handler, off this handler.
        if (event.eventType.contains("onReceiveMidiMsg")) {
            if (this.deviceMatchDialog.isShowing()) {
                this.deviceMatchDialog.onRecMidiMsg(event);
                return;
            }
            Message msg = new Message();
            msg.obj = event;
            midiReceiveThread.sonHandler.sendMessage(msg);
        } else if (event.eventType.equals("onDeviceAdd")) {
            tvDevice.setText(event.obj.toString());
            tvDeviceStat.setText("已连接");
        } else if (event.eventType.equals("onDeviceRemove")) {
            tvDevice.setText("");
            tvDeviceStat.setText("未连接");
        } else if (event.eventType.equals("onDeviceStatusChange")) {
            MidiDeviceStatus status = (MidiDeviceStatus) event.obj;
        }
    }

    void stop(){
        // With no player, nothing is reset, including the play lines and the checkbox.
        if (beatPlayer != null){
            if (beatPlayer.isPlaying()){
                beatPlayer.stop();
            }
            lineGridPlay.setVisibility(View.INVISIBLE);
            lineGuiDaoPlay.setVisibility(View.INVISIBLE);
            cbPlay.setChecked(false);
            // The scroll position is proportional to musicOffset within totalDuration. For
            // example, an offset of 2500 with a duration of 5000 and a width of 10000 scrolls to
            // 5000.
            int scrollXjl = (int)(((double)musicOffset*totalWidth/totalDuration));
            hscWaveView.scrollTo(scrollXjl, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped before the player is released and cleared.
        stop();

        if (beatPlayer != null){
            beatPlayer.release();
            beatPlayer = null;
        }
        if (mMidiReceiver != null){
            mMidiReceiver.close();
            mMidiReceiver = null;
        }
        MusicalApplication.musicUri = null;
    }

}
