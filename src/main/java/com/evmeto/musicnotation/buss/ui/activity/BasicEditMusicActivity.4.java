package com.evmeto.musicnotation.buss.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cokus.wavelibrary.utils.SamplePlayer;
import com.cokus.wavelibrary.utils.SoundFile;
import com.cokus.wavelibrary.view.WaveformView;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.buss.musiclib.MeasureModule;
import com.evmeto.musicnotation.buss.musiclib.MusicModule;
import com.evmeto.musicnotation.buss.musiclib.Note;
import com.evmeto.musicnotation.buss.musiclib.NoteBussDrum;
import com.evmeto.musicnotation.buss.musiclib.NoteCrash1;
import com.evmeto.musicnotation.buss.musiclib.NoteCrash2;
import com.evmeto.musicnotation.buss.musiclib.NoteFloorTom;
import com.evmeto.musicnotation.buss.musiclib.NoteFootHh;
import com.evmeto.musicnotation.buss.musiclib.NoteHandHhClosed;
import com.evmeto.musicnotation.buss.musiclib.NoteHandHhOpened;
import com.evmeto.musicnotation.buss.musiclib.NoteRide;
import com.evmeto.musicnotation.buss.musiclib.NoteRideBell;
import com.evmeto.musicnotation.buss.musiclib.NoteSnareDrum;
import com.evmeto.musicnotation.buss.musiclib.NoteSnareDrumClose;
import com.evmeto.musicnotation.buss.musiclib.NoteSnareDrumOpen;
import com.evmeto.musicnotation.buss.musiclib.NoteTom1;
import com.evmeto.musicnotation.buss.musiclib.NoteTom2;
import com.evmeto.musicnotation.buss.musiclib.resample.AudioBufferConverter;
import com.evmeto.musicnotation.buss.view.LoadDialogMgr2;
import com.tencent.android.tpush.service.util.SharePrefsUtil;
import com.tincent.android.utils.TXSysInfoUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ShortBuffer;
import java.util.HashMap;

public class BasicEditMusicActivity extends BaseActivity {
    private Uri musicUri;// 音乐路径
    private ProgressBar musicProgressBar;
    private WaveformView waveView;
    private HorizontalScrollView hscWaveView;
    private SamplePlayer mPlayer;
    private SoundFile mSoundFile;
    private double musicOffset = 0;
    private boolean mLoadingKeepGoing;
    private Thread mLoadSoundFileThread;
    private TextView tvChangeBeatType, tvMusicName;// 拍号
    private AlertDialog beatTypeDialog;// 拍号选择
    private String[] items = {"2 / 4", "3 / 4", "4 / 4", "5 / 4",
            "6 / 4", "7 / 4", "3 / 8", "5 / 8", "6 / 8", "7 / 8",
            "9 / 8", "10 / 8", "12 / 8"};
    private boolean isEdit = false;
    private int itemHeight = 0;
    private RadioButton rbtnFuGan;
    private HashMap<Integer, HashMap<String, Note>> xiaoJieNoteHashMaps = new HashMap<>();
    private MusicModule musicModule = new MusicModule(true);

    private LinearLayout llMusical;

    private int curXiaoJieIndex = 0; // 当前小节index
    private int curBeat = 4; // 当前几拍
    private int beatType = 4; // 每拍用几个节拍表示

    private int totalLines = 2;
    private int totalWidth = 10000;
    private int totalDuration = 0;
    /**
     * This is built from the initial 4/4 values. Later changes to curBeat or beatType do not reach
     * this object.
     */
    private MeasureModule curMeasureModule = new MeasureModule(curBeat, beatType, (float) curInitTempo);
    private void initBeatTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择拍号");
        // Index 2 is "4 / 4", which matches the initial curBeat and beatType.
        builder.setSingleChoiceItems(items, 2, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                beatTypeDialog.dismiss();
                tvChangeBeatType.setText(items[which]);
                // Each item must keep the "N / M" form. For "6 / 8", curBeat = 6 and beatType = 8.
                curBeat = Integer.parseInt(items[which].split("/")[0].trim());
                beatType = Integer.parseInt(items[which].split("/")[1].trim());
                // The current measure is dropped from both the note map and musicModule.measures,
                // so the two stay aligned before addRow(true) runs.
                xiaoJieNoteHashMaps.remove(curXiaoJieIndex);
                musicModule.measures.remove(curXiaoJieIndex);
                LoadDialogMgr2.instance().showDialog();
                // The 500 ms delay returns control to the UI thread, so the loading dialog can be
                // drawn before addRow(true) runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addRow(true);
                    }
                }, 500);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                beatTypeDialog.dismiss();
            }
        });
        beatTypeDialog = builder.create();
    }

    private void loadFromFile(final String path) {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        final File mFile = new File(path);
        try {
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            totalDuration = mediaPlayer.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        }
        tvMusicName.setText(mFile.getName());
        mLoadingKeepGoing = true;
        mLoadSoundFileThread = new Thread()
        {
            public void run()
            {
                try {
                    // If decoding returns null or throws, the thread ends without touching any
                    // view, so the progress bar stays visible.
                    mSoundFile = SoundFile.create(mFile.getAbsolutePath(), null);
                    if (mSoundFile == null) {
                        return;
                    }
                    // 重采样
                    int sampleRate = mSoundFile.getSampleRate();
                    // Any other rate is converted to 44100 Hz stereo. The rate, channel and
                    // sample-count fields are overwritten to match the converted buffer before
                    // reSample() and the SamplePlayer see it.
                    if (sampleRate != 44100) {
                        int targetSampleRate = 44100;
                        AudioBufferConverter converter = new AudioBufferConverter();
                        ShortBuffer convertedShortBuffer = converter.convert(mSoundFile.getSamples(),
                                sampleRate, mSoundFile.getChannels(), targetSampleRate, 2);
                        mSoundFile.mDecodedSamples = convertedShortBuffer;
                        // Reads must start at index 0 of the converted buffer.
                        mSoundFile.mDecodedSamples.rewind();
                        mSoundFile.mSampleRate = targetSampleRate;
                        mSoundFile.mChannels = 2;// 双声道
                        int  curNumSamples = mSoundFile.getNumSamples();
                        // Rescales the sample count to the new rate. For example, 100000 samples
                        // at 22050 Hz become floor(100000 * 44100 / 22050) = 200000.
                        int numSamples = (int) Math.floor(curNumSamples * (double)targetSampleRate / (double)sampleRate);
                        mSoundFile.mNumSamples = numSamples;

                        mSoundFile.reSample();
                    } else {
                        // This branch also rewinds, so the player always gets a buffer positioned
                        // at its start.
                        mSoundFile.getSamples().rewind();
                    }

                    mPlayer = new SamplePlayer(mSoundFile);
                } catch (final Exception e) {
                    e.printStackTrace();
                    return;
                }
                // The flag is checked only after decoding. If it has been cleared by then, the
                // waveform and scroll position are left untouched.
                if (mLoadingKeepGoing)
                {
                    Runnable runnable = new Runnable() {
                        public void run()
                        {
                            waveView.setSoundFile(mSoundFile);
                            DisplayMetrics metrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            float density = metrics.density;
                            waveView.recomputeHeights(density);
                            waveView.setVisibility(View.VISIBLE);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(waveView.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
                            // The right margin is one screen width, so the scroll view can move
                            // the end of the waveform all the way to the left edge.
                            params.setMargins(0, 0, TXSysInfoUtils.getDisplayMetrics(BasicEditMusicActivity.this).widthPixels, 0);
                            waveView.setLayoutParams(params);
                            musicProgressBar.setVisibility(View.GONE);

                            // The offset is stored per music URI string. It defaults to "0" when
                            // nothing has been saved.
                            String toString = SharePrefsUtil.getString(BasicEditMusicActivity.this, musicUri.toString(), "0");
                            musicOffset = Double.valueOf(toString);
                            // Converts the saved millisecond offset into a scroll position across
                            // totalWidth pixels. For example, 30000 ms into a 120000 ms track
                            // gives 30000 / 120000 * 10000 = 2500 px.
                            int movePos = (int) (Double.valueOf(toString)/totalDuration * totalWidth);
                            hscWaveView.scrollTo(movePos, 0);
                        }
                    };
                    runOnUiThread(runnable);
                }
            }
        };
        mLoadSoundFileThread.start();
        findViewById(R.id.btnAddMusic).setVisibility(View.GONE);
    }

    /**
     * 添加合并图标
     */
    private void addHeBingLeftIcon() {
        llMusical.removeAllViews();
        // This always builds exactly two rows: the upper icon, then the lower one.
        for(int r = 0;r < 2; r++) {
            View convertView = LayoutInflater.from(this).inflate(R.layout.view_grid_item, null);
            RelativeLayout rlbg = (RelativeLayout) convertView.findViewById(R.id.rlbg);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imgItem);
            rlbg.setBackgroundResource(R.color.color_1D1C1C);

            if(r == 0){
                imageView.setImageResource(R.mipmap.hebing_up);
            }else if(r == 1){
                imageView.setImageResource(R.mipmap.hebing_down);
            }

            // Items are itemHeight-pixel squares with 1 px above and below. itemHeight must be set
            // before this runs, since at its initial 0 the items have no size.
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(itemHeight, itemHeight);
            llParams.setMargins(0, 1, 0, 1);
            llMusical.addView(convertView, llParams);
        }
    }

    /**
     * 底部线上或下
     * @param r 索引
     * @return 上或下
     */
    private boolean isRowStemUp(int r){
        boolean isUp = true;// 向上
        // A note map must already exist for curXiaoJieIndex. The third "/"-separated field of
        // positionTag is the row index, and the first note found in row r decides the result. A
        // row with no note counts as up.
        for(Note note : xiaoJieNoteHashMaps.get(curXiaoJieIndex).values()) { // 判断是否存在这个音符
            int curR = Integer.parseInt(note.positionTag.split("/")[2]);
            if (curR == r) {
                String stem = "";
                try{
                    // Any exception from the lookup is ignored, leaving stem as the empty string.
                    stem = curMeasureModule.stems.get(String.valueOf(note.instrumentType));
                }catch (Exception e){
                }
                if(stem != null && (stem == "up" || stem == "down")){// 优先读模型的stem属性
                    note.stem = stem;
                }
                // note.stem must be non-null here.
                isUp = note.stem.equals("up");
                break;
            }
        }
        return isUp;
    }

    private void addMusical() {
        llMusical.removeAllViews();
        for (int r = 0; r < totalLines; r++) {
            View convertView = LayoutInflater.from(this).inflate(R.layout.view_grid_item, null);
            RelativeLayout rlbg = (RelativeLayout) convertView.findViewById(R.id.rlbg);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imgItem);
            final ImageView imgUp = (ImageView) convertView.findViewById(R.id.imgUp);
            final ImageView imgDown = (ImageView) convertView.findViewById(R.id.imgDown);
            rlbg.setBackgroundResource(R.color.color_1D1C1C);
            // Rows 0 to 16 get an icon. Any row beyond 16 is left without one.
            if(r == 0){
                imageView.setImageResource(R.mipmap.r1);
            }else if(r == 1){
                imageView.setImageResource(R.mipmap.l1);
            }else if(r == 2){
                imageView.setImageResource(R.mipmap.musical_3);
            }else if(r == 3){
                imageView.setImageResource(R.mipmap.musical_4);
            }else if(r == 4){
                imageView.setImageResource(R.mipmap.musical_5);
            }else if(r == 5){
                imageView.setImageResource(R.mipmap.musical_6);
            }else if(r == 6){
                imageView.setImageResource(R.mipmap.musical_7);
            }else if(r == 7){
                imageView.setImageResource(R.mipmap.musical_8);
            }else if(r == 8){
                imageView.setImageResource(R.mipmap.musical_9);
            }else if(r == 9){
                imageView.setImageResource(R.mipmap.musical_10);
            }else if(r == 10){
                imageView.setImageResource(R.mipmap.musical_11);
            }else if(r == 11){
                imageView.setImageResource(R.mipmap.musical_12);
            }else if(r == 12){
                imageView.setImageResource(R.mipmap.musical_13);
            }else if(r == 13){
                imageView.setImageResource(R.mipmap.musical_14);
            }else if(r == 14){
                imageView.setImageResource(R.mipmap.musical_15);
            }else if(r == 15){
                imageView.setImageResource(R.mipmap.musical_16);
            }else if(r == 16){
                imageView.setImageResource(R.mipmap.musical_17);
            }
            // Stem markers are shown only in edit mode with rbtnFuGan checked. The view tag
            // records the current direction for the click handler.
            if(isEdit && rbtnFuGan.isChecked()) {
                if (!isRowStemUp(r)) {//向下
                    convertView.setTag("down");
                    imgDown.setVisibility(View.VISIBLE);
                } else {//向上
                    convertView.setTag("up");
                    imgUp.setVisibility(View.VISIBLE);
                }
            }
            final int finalR = r;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgDown.setVisibility(View.GONE);
                    imgUp.setVisibility(View.GONE);
                    int row = finalR;
                    if(rbtnFuGan.isChecked()){
                        String tag = (String) convertView.getTag();
                        if("up".equals(tag)){
                            convertView.setTag("down");
                            imgDown.setVisibility(View.VISIBLE);
                        }else if("down".equals(tag)){
                            convertView.setTag("up");
                            imgUp.setVisibility(View.VISIBLE);
                        }else{//第一次点，默认为向下
                            convertView.setTag("down");
                            imgDown.setVisibility(View.VISIBLE);
                        }
                        // The stem is keyed by the row index as a string.
                        curMeasureModule.stems.put(String.valueOf(row), convertView.getTag().toString());
                    }
                }
            });
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(itemHeight, itemHeight);
            llParams.setMargins(0, 1, 0, 1);
            llMusical.addView(convertView, llParams);
        }
    }

    /**
     * 添加note到map集合
     */
    public void addNoteToMap(String positionTag, int instrumentType, int tupletNum) {// tupletNum 连音个数
        Note note = null;
        // instrumentType must be 0 to 14. Any other value leaves note null, and the next
        // assignment throws a NullPointerException.
        if (instrumentType == 0) {
            note = new Note();
        } else if (instrumentType == 1) {
            note = new NoteCrash1();
        } else if (instrumentType == 2) {
            note = new NoteCrash2();
        } else if (instrumentType == 3) {
            note = new NoteTom1();
        } else if (instrumentType == 4) {
            note = new NoteTom2();
        } else if (instrumentType == 5) {
            note = new NoteFloorTom();
        } else if (instrumentType == 6) {
            note = new NoteFootHh();
        } else if (instrumentType == 7) {
            note = new NoteHandHhOpened();
        } else if (instrumentType == 8) {
            note = new NoteHandHhClosed();
        } else if (instrumentType == 9) {
            note = new NoteSnareDrumOpen();
        } else if (instrumentType == 10) {
            note = new NoteSnareDrum();
        } else if (instrumentType == 11) {
            note = new NoteSnareDrumClose();
        } else if (instrumentType == 12) {
            note = new NoteBussDrum();
        } else if (instrumentType == 13) {
            note = new NoteRide();
        } else if (instrumentType == 14) {
            note = new NoteRideBell();
        }
        note.typeIndex = 0;
        // A tupletNum of -1 marks a plain note, and only plain notes get volume 100. Tuplet notes
        // keep the volume they were created with.
        if (tupletNum == -1) {// 非连音
            note.volume = 100;
        } else {// 连音
            note.tupletNum = tupletNum;
        }
        // A note map must already exist for curXiaoJieIndex. A note already at the same
        // positionTag is replaced.
        xiaoJieNoteHashMaps.get(curXiaoJieIndex).put(positionTag, note);
    }
}
