package com.evmeto.musicnotation.buss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evmeto.musicnotation.MusicalApplication;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.buss.musiclib.BeatPlayer;
import com.evmeto.musicnotation.buss.musiclib.BeatPlayerListener;
import com.evmeto.musicnotation.buss.musiclib.MeasureModule;
import com.evmeto.musicnotation.buss.musiclib.MidiObject;
import com.evmeto.musicnotation.buss.musiclib.MusicModule;
import com.evmeto.musicnotation.buss.musiclib.Note;
import com.evmeto.musicnotation.buss.musiclib.VerovioUtils;
import com.evmeto.musicnotation.buss.musiclib.XMLGenerator;
import com.evmeto.musicnotation.buss.musiclib.XMLRenderView;
import com.evmeto.musicnotation.buss.utils.FileUtils;
import com.evmeto.musicnotation.buss.view.LoadDialogMgr2;
import com.tencent.android.tpush.service.util.SharePrefsUtil;
import java.util.ArrayList;
import java.util.List;

public class BasicEditMusicActivity extends BaseActivity {

    BeatPlayer beatPlayer;
    private ProgressBar musicProgressBar;

    private Uri musicUri;
    private View lineGridPlay;
    private ImageButton cbLuzhi;
    private CheckBox cbPlay;


    XMLRenderView preview_render_view;
    /**
     * 录制icon变化，开始录制 时间戳记录
     */
    private long startRecordTime = -1;
    /**
     * 录制icon变化，保存录制midi
     */
    private boolean isRecord = false;
    /**
     * 录制midi添加到指定小节的起始index，对这个小节的midi数据进行编辑
     */
    private int recordStartIndex = -1;
    /**
     * 保存录制的midi数据
     */
    private ArrayList<MidiObject.MidiMsg> recordLists = new ArrayList<>();

    private ScrollView scrollView2;
    private MusicModule musicModule = new MusicModule(true);
    /**
     * 当前小节
     */
    private int curXiaoJieIndex = 0;

    /**
     * 当前选择节拍
     */
    private int beatType = 4;
    /**
     * 界面上的传递midi解析后给 verovio对象
     */
    public VerovioUtils verovioUtils = MusicalApplication.getInstance().verovioUtils;
    /**
     * Bound to the main looper so posts from player callbacks touch views on the UI thread.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper());
    private int curMid = -1;//记录该条曲谱的数值
    private boolean isClickSaveBtn = false;  //点击了保存按钮

    /**
     * 处理midi录制数据 回放，刷新ui
     */
    void processRecordMidi() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadDialogMgr2.instance().showDialog();
            }
        });
        // The no-argument Handler binds to the calling thread's Looper, so this method must be
        // called from a thread that has one. Processing starts 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Matching runs off the main thread, and only the dialog and refresh go back
                // through runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Note> list = new ArrayList<>();
                        int leftChannel = SharePrefsUtil.getInt(getApplicationContext(), "BasicLeftChannel", 0);
                        int rightChannel = SharePrefsUtil.getInt(getApplicationContext(), "BasicRightChannel", 0);
                        for (int i = 0; i < recordLists.size(); i++) {

                            MidiObject.MidiMsg msg = recordLists.get(i);

                            msg.parseBasicInstrumentType(leftChannel, rightChannel);
                            // Messages that parseBasicInstrumentType leaves at -1 are dropped and
                            // select nothing.
                            if (msg.instrumentType != -1) {

                                ArrayList<Note> splitNotes = new ArrayList<>();
                                // Notes are collected from the measure after recordStartIndex to
                                // the last measure. While recordStartIndex is still -1, this
                                // starts at measure 0.
                                for (int j = recordStartIndex + 1; j < musicModule.measures.size(); j++) {
                                    MeasureModule xi = musicModule.measures.get(j);
                                    for (int k = 0; k < xi.beat; k++) {
                                        // Each beat holds consecutive groups of column entries,
                                        // one group per instrument. In basic mode the instrument
                                        // number is offset by 22, so with column 4, instrumentType
                                        // 23 takes entries 4 to 7. The range must lie inside the
                                        // beat's list, or subList throws
                                        // IndexOutOfBoundsException.
                                        List<Note> datas = musicModule.isBasicMode.equals("1") ?

                                                xi.columnDatas.get(k).subList((msg.instrumentType - 22) * xi.groupInfo.get(k).column,

                                                        (msg.instrumentType - 22 + 1) * xi.groupInfo.get(k).column)
                                                :
                                                xi.columnDatas.get(k).subList(msg.instrumentType * xi.groupInfo.get(k).column,
                                                        (msg.instrumentType + 1) * xi.groupInfo.get(k).column);
                                        splitNotes.addAll(datas);

                                    }
                                }


                                double tmp = 0;
                                //开始遍历音符
                                for (int z = 0; z < splitNotes.size(); z++) {
                                    Note note = splitNotes.get(z);
                                    tmp += note.baseDuration;
                                    // Each note claims a window that starts half its duration
                                    // before its own start and ends half a duration after it. With
                                    // durations 1 and 1, the first note covers (-0.5, 0.5) and the
                                    // second covers (0.5, 1.5). The bounds are strict, so a time
                                    // stamp of exactly 0.5 matches no note. The time stamp is
                                    // compared to baseDuration sums, so both must be in the same
                                    // unit.
                                    double start = tmp - note.baseDuration - note.baseDuration / 2;
                                    double end = tmp - note.baseDuration / 2;
                                    if (msg.timeStamp > start && msg.timeStamp < end) {
                                        note.selected = true;
                                        list.add(note);
                                        // Each recorded message selects at most one note, the
                                        // first whose window holds its time stamp.
                                        break;
                                    }
                                }

                            }

                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadDialogMgr2.instance().closeDialog();
                                //刷新列表
                                refreshCurRow();
                                // Recording state goes back to idle only after the refresh, so -1
                                // and false together mean not recording.
                                startRecordTime = -1;
                                isRecord = false;
                            }
                        });
                    }
                }).start();
            }
        }, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001 returns a picked XML file, and 10002 returns the save screen's result.
        if (requestCode == 10001) {
            if (resultCode == RESULT_OK) {
                // xml文件路径
                Uri xmlUri = data.getData();
                musicProgressBar.setVisibility(View.VISIBLE);
                musicUri = xmlUri;
                String path = FileUtils.getPhotoPathFromContentUri(BasicEditMusicActivity.this, xmlUri);
                loadFromFile(path);
            }
        } else if (requestCode == 10002) {
            if (resultCode == RESULT_OK) {
                // Absent extras fall back to -1 and false, the same values as the field defaults.
                curMid = data.getIntExtra("curMid", -1);
                isClickSaveBtn = data.getBooleanExtra("isClickSaveBtn", false);
            }
        }

    }

    /**
     * 预览回放 相关
     *
     * @param width
     * @param height
     * @param loadListener
     */
    public void renderForRecord(final int width, final int height, final BeatPlayerListener.MusicLoadListener loadListener) {
        // A running player is stopped before the score is regenerated for the new render.
        if (beatPlayer != null && beatPlayer.isPlaying()) {
            beatPlayer.stop();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {

                String xmlFinalString = XMLGenerator.generalPrepareXML(musicModule,getApplicationContext(),0);
                String ghostXmlFinalString= XMLGenerator.generalPrepareXML(musicModule,getApplicationContext(),0);
                final String option = "{\"pageHeight\": " + height + ", \"pageWidth\": " + width + ", \"scale\": 100, \"pageMarginTop\" :50, \"pageMarginBottom\":0 ,\"pageMarginRight\":0,\"pageMarginLeft\":0,\"adjustPageHeight\": true, \"adjustPageWidth\": false, \"footer\": \"none\", \"condense\":\"none\",\"breaks\": \"auto\", \"header\": \"auto\", \"systemDivider\": \"none\", \"svgBoundingBoxes\": true,\"useFacsimile\":true ,\"svgViewBox\":true,\"useBraceGlyph\":true,\"svgHtml5\":false,\"unit\":5,\"leftMarginNote\":0,\"leftMarginBeatRpt\":0,\"mensuralToMeasure\":true,\"spacingDurDetection\":false,\"evenNoteSpacing\":true}";
                Gson gson = new Gson();
                // The MIDI queue and the per-element lookups below are read after this document is
                // rendered with the same options.
                verovioUtils.renderToSvg(xmlFinalString, option);

                List<MidiObject> midis = gson.fromJson(verovioUtils.renderToMidiQueue(xmlFinalString, option), new TypeToken<List<MidiObject>>() {
                }.getType());
                for (int i = 0; i < midis.size(); i++) {
                    MidiObject msg = midis.get(i);

                    if (msg.on != null) {
                        for (String id : msg.on) {
                            MidiObject.MidiElement midiElement = gson.fromJson(verovioUtils.getMidiValueForElement(id, option), new TypeToken<MidiObject.MidiElement>() {

                            }.getType());
                            msg.onNote.add(midiElement);
                            Log.d("", "");
                        }
                    }
                }
                List<MidiObject> midiGhosts;
                // This render is the last one done, so the time lookups in the listener below run
                // against the ghost document.
                verovioUtils.renderToSvg(ghostXmlFinalString, option);
                midiGhosts = gson.fromJson(verovioUtils.renderToMidiQueue(ghostXmlFinalString, option), new TypeToken<List<MidiObject>>() {
                }.getType());
                for (int i = 0; i < midiGhosts.size(); i++) {
                    MidiObject msg = midiGhosts.get(i);

                    if (msg.on != null) {
                        for (String id : msg.on) {
                            MidiObject.MidiElement midiElement = gson.fromJson(verovioUtils.getMidiValueForElement(id, option), new TypeToken<MidiObject.MidiElement>() {

                            }.getType());
                            msg.onNote.add(midiElement);
                            Log.d("", "");
                        }
                    }
                }
                // The preview player and any earlier beat player are released before the new
                // player is built, so only one holds playback resources.
                if (preview_render_view != null && preview_render_view.midiPlayer != null) {
                    preview_render_view.midiPlayer.release();
                }
                if (beatPlayer != null) {
                    beatPlayer.release();
                    beatPlayer = null;
                }
                beatPlayer = new BeatPlayer(midiGhosts, midis, getApplicationContext(), null, 0, new BeatPlayerListener() {
                    @Override
                    public void BeatPlayerUpdate(final float cur, final float total) {
                        String kk = verovioUtils.getElementAtTime(cur, option);
                        Gson gson = new Gson();
                        MidiObject.PlayElement playElement = gson.fromJson(kk, new TypeToken<MidiObject.PlayElement>() {
                        }.getType());
                        Log.d("", kk);
                        //滚动移动界面
                        uiHandler.post(
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The playhead margin is the scroll view width scaled by
                                        // progress. A width of 1000 with cur 30 of total 120 gives
                                        // a margin of 250. Total must be positive for the ratio to
                                        // be meaningful.
                                        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lineGridPlay.getLayoutParams();
                                        int dengscroll = scrollView2.getWidth();
                                        float ratio = (float) (cur / total);
                                        lp.setMargins((int) (dengscroll * ratio), 0, 0, 0);
                                        lineGridPlay.setLayoutParams(lp);
                                    }
                                }));
                    }

                    @Override
                    public void BeatPlayerFinish() {
                        // Reaching the end of playback also ends recording, and the recorded MIDI
                        // is then matched to notes.
                        cbPlay.setChecked(false);
                        beatPlayer.stop();

                        lineGridPlay.setVisibility(View.INVISIBLE);


                        //停止录制
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cbLuzhi.setImageResource(R.mipmap.bj_luzhi_n);

                                findViewById(R.id.tvLuzhi).setVisibility(View.GONE);
                            }
                        });
                        processRecordMidi();

                    }

                    @Override
                    public void BeatPlayerDidPlayToEnd() {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Playing past the end appends one measure with the last measure's
                                // beat, beat type and tempo, then selects it. This needs at least
                                // one measure.
                                MeasureModule mode = musicModule.measures.get(musicModule.measures.size() - 1);
                                MeasureModule measure = new MeasureModule(mode.beat, mode.beatType, (float) mode.tempo);
                                initMeasureData(measure);
                                musicModule.measures.add(measure);
                                uiHandler.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {

                                                curXiaoJieIndex = musicModule.measures.size() - 1;
                                                setGuiDao();
                                            }
                                        }
                                );

                            }
                        });
                    }
                }, null, prepareListener);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //开始
                        lineGridPlay.setVisibility(View.VISIBLE);
                    }
                });
                // The listener is called on the worker thread after the player is built.
                if (loadListener != null) {
                    loadListener.MusicLoadFinish();
                }


            }

        }).start();
    }
}
