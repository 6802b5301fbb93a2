package com.evmeto.musicnotation.buss.ui.activity;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import com.cokus.wavelibrary.utils.SoundFile;
import com.cokus.wavelibrary.view.WaveformView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evmeto.musicnotation.MusicalApplication;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.factory.DaoRuSuCaiFactory;
import com.evmeto.musicnotation.buss.factory.FileUploadFactory;
import com.evmeto.musicnotation.buss.musiclib.BeatPlayer;
import com.evmeto.musicnotation.buss.musiclib.BeatPlayerListener;
import com.evmeto.musicnotation.buss.musiclib.MeasureModule;
import com.evmeto.musicnotation.buss.musiclib.MidiObject;
import com.evmeto.musicnotation.buss.musiclib.MusicModule;
import com.evmeto.musicnotation.buss.musiclib.VerovioUtils;
import com.evmeto.musicnotation.buss.musiclib.XMLGenerator;
import com.evmeto.musicnotation.buss.musiclib.XMLRenderView;
import com.evmeto.musicnotation.buss.utils.FileUtils;
import com.evmeto.musicnotation.buss.utils.GZipUtil;
import com.evmeto.musicnotation.buss.view.ErrorDialog;
import com.evmeto.musicnotation.buss.view.LoadDialogMgr;
import com.luck.picture.lib.tools.ToastUtils;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BasicEditMusicActivity extends BaseActivity {

    /**
     * Offset into mSoundFile used when music playback is checked.
     */
    private double musicOffset = 0;

    /**
     * -1 in these two fields means no recording has started.
     */
    private long startRecordTime = -1;
    private double prepareTime = -1;

    private ArrayList<MidiObject.MidiMsg> recordLists = new ArrayList<>(); // 录制midi集合

    private MusicModule musicModule = new MusicModule(true); // 用户录制的最终theme

    private int curXiaoJieIndex = 0;

    private MeasureModule curMeasureModule = new MeasureModule(curBeat, beatType, (float)curInitTempo); // 当前小节

    private HorizontalScrollView hscWaveView;

    private SoundFile mSoundFile;

    XMLRenderView preview_render_view;
    private WaveformView waveView;
    private CheckBox cbPlay;
    private CheckBox cbRepeat;
    private CheckBox cbMetronome;
    private CheckBox cbMusic;
    private CheckBox cbGuidao;
    private LinearLayout guidaoView;
    private View lineGridPlay;
    private View lineGuiDaoPlay;
    private ScrollView scrollView2;

    public VerovioUtils verovioUtils = MusicalApplication.getInstance().verovioUtils;

    Handler uiHandler = new Handler(Looper.getMainLooper());
    BeatPlayer beatPlayer;

    //导入素材的网络请求
    private DaoRuSuCaiFactory daoRuSuCaiFactory = new DaoRuSuCaiFactory();

    /**
     * Pixel width that the whole duration is mapped onto in the wave scroll view.
     */
    private int totalWidth = 10000;
    private int totalDuration = 0;


    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    protected void initData() {

    }
    //渲染乐谱
    public void renderXML(final int width, final int height) {
        // Playback is stopped first because beatPlayer is released and replaced below.
        if(beatPlayer != null && beatPlayer.isPlaying()){
            beatPlayer.stop();
        }
        // The checkbox is read once on the UI thread, and the final copy is used by the worker
        // thread.
        final boolean isChecked = cbGuidao.isChecked();
        LoadDialogMgr.instance().showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MidiObject> midiObjs = null;

                String xml =null ;
                // With the track view checked, -1 is passed; otherwise the current measure index
                // is passed.
                if(isChecked){
                    xml = XMLGenerator.generalXML(musicModule, BasicEditMusicActivity.this.getApplicationContext(), -1);
                }else {
                    xml = XMLGenerator.generalXML(musicModule, BasicEditMusicActivity.this.getApplicationContext(), curXiaoJieIndex);
                }
                String prepareXml = XMLGenerator.generalPrepareXML(musicModule, getApplicationContext(), 0);
                // The width and height come from the caller, and this same option string is passed
                // to every verovio call for this render.
                String option = "{\"pageHeight\": "+height+", \"pageWidth\": "+width+", \"scale\": 100, \"pageMarginTop\" :50, \"pageMarginBottom\":0 ,\"pageMarginRight\":0,\"pageMarginLeft\":0,\"adjustPageHeight\": true, \"adjustPageWidth\": false, \"footer\": \"none\", \"condense\":\"none\",\"breaks\": \"auto\", \"header\": \"auto\", \"systemDivider\": \"none\", \"svgBoundingBoxes\": true,\"useFacsimile\":true ,\"svgViewBox\":true,\"useBraceGlyph\":true,\"svgHtml5\":false,\"unit\":5,\"leftMarginNote\":0,\"leftMarginBeatRpt\":0,\"mensuralToMeasure\":true,\"spacingDurDetection\":false,\"evenNoteSpacing\":true}";

                Gson gson = new Gson();

                // Each document is rendered to SVG before its MIDI queue and element values are
                // read from it.
                verovioUtils.renderToSvg(prepareXml,option);

                String midi = verovioUtils.renderToMidiQueue(prepareXml,option);
                List<MidiObject> prepareLists = gson.fromJson(midi, new TypeToken<List<MidiObject>>() { }.getType());

                for (int i = 0; i < prepareLists.size(); i++) {

                    MidiObject object = prepareLists.get(i);
                    ArrayList<String> onElement = object.on;
                    if(onElement!=null){
                        for (String str : onElement) {
                            MidiObject.MidiElement element = gson.fromJson(verovioUtils.getMidiValueForElement(str,option), new TypeToken<MidiObject.MidiElement>() { }.getType());
                            object.onNote.add(element);

                            Log.d("", "");
                        }
                    }

                }

                // getElementAtTime in the listener takes no document, so it queries what was
                // rendered last. The main xml must stay the last one rendered, after the prepare
                // xml.
                verovioUtils.renderToSvg(xml,option);

                midi = verovioUtils.renderToMidiQueue(xml,option);

                midiObjs =gson.fromJson(midi, new TypeToken<List<MidiObject>>() { }.getType());
                for (int i = 0; i < midiObjs.size(); i++) {

                    MidiObject object = midiObjs.get(i);
                    ArrayList<String> onElement = object.on;
                    if(onElement!=null){
                        for (String str : onElement) {
                            MidiObject.MidiElement element = gson.fromJson(verovioUtils.getMidiValueForElement(str,option), new TypeToken<MidiObject.MidiElement>() { }.getType());
                            object.onNote.add(element);

                            Log.d("", "");
                        }
                    }

                }

                // The players from the previous render are released before the new BeatPlayer is
                // built.
                if(preview_render_view!=null){
                    if (preview_render_view.midiPlayer != null) {
                        preview_render_view.midiPlayer.release();
                    }
                }
                if(beatPlayer!=null){
                    beatPlayer.release();
                    beatPlayer = null;
                }

                double time=0;
                SoundFile soundFile=null;
                // With music unchecked, no sound file is passed and the offset stays 0.
                if(cbMusic.isChecked()){
                    time = musicOffset;
                    soundFile = mSoundFile;
                }
                beatPlayer = new BeatPlayer(midiObjs, null, BasicEditMusicActivity.this.getApplicationContext(), soundFile, time, new BeatPlayerListener() {
                    @Override
                    public void BeatPlayerUpdate(final float millisecond, final float timestampMilliSecs) {

                        String result = verovioUtils.getElementAtTime(millisecond,option);
                        Gson gson = new Gson();
                        MidiObject.PlayElement playElement = gson.fromJson(result, new TypeToken<MidiObject.PlayElement>() { }.getType());
                        Log.d("", result);

                        // All view changes from playback updates are posted to the main looper.
                        uiHandler.post(new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Without the track view the grid line moves; with it the track
                                // line moves and the waveform playback position follows.
                                if(!cbGuidao.isChecked()){
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lineGridPlay.getLayoutParams();
                                    int mScrollOffsetY = scrollView2.getWidth();
                                    // The play line's left margin is the view width times the
                                    // played fraction. Example: width 1000, millisecond 2500 of
                                    // 10000 gives a margin of 250.
                                    float f = (float)millisecond/ timestampMilliSecs;
                                    layoutParams.setMargins((int) (mScrollOffsetY * f), 0, 0, 0);
                                    lineGridPlay.setLayoutParams(layoutParams);
                                }else {
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lineGuiDaoPlay.getLayoutParams();
                                    int mScrollOffsetY = guidaoView.getWidth();
                                    float f = (float)millisecond/ timestampMilliSecs;
                                    layoutParams.setMargins((int) (mScrollOffsetY * f), 0, 0, 0);
                                    lineGuiDaoPlay.setLayoutParams(layoutParams);

                                    if(mSoundFile!=null){
                                        waveView.setPlayback((int) millisecond);
                                        waveView.invalidate();
                                    }
                                }

                                if(cbMusic.isChecked()){
                                    if(mSoundFile!=null){
                                        int width = waveView.getWidth();
                                        // totalWidth pixels of the wave view stand for
                                        // totalDuration, so both offsets scale by
                                        // totalWidth/totalDuration, and totalDuration must be
                                        // nonzero here. Example: width 10000, duration 60000,
                                        // millisecond 3000 gives 500 px.
                                        int xMusicOffset = (int)(musicOffset*totalWidth/totalDuration);
                                        int xOffset = (int)(millisecond*totalWidth/totalDuration);
                                        hscWaveView.scrollTo(xOffset+xMusicOffset,0);
                                    }

                                }


                            }
                        }));
                    }

                    @Override
                    public void BeatPlayerDidPlayToEnd() {
                    }

                    @Override
                    public void BeatPlayerFinish() {
                        cbPlay.setChecked(false);
                        beatPlayer.stop();
                        lineGridPlay.setVisibility(View.INVISIBLE);
                        // On finish, the wave view returns to where the music starts, given by the
                        // same scaling as during playback.
                        int xMusicOffset = (int)(musicOffset*totalWidth/totalDuration);
                        hscWaveView.scrollTo(xMusicOffset,0);
                        lineGuiDaoPlay.setVisibility(View.INVISIBLE);
                    }
                }, null, null);
                uiHandler.post(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(cbGuidao.isChecked()){
                            lineGuiDaoPlay.setVisibility(View.VISIBLE);
                        }else {
                            lineGridPlay.setVisibility(View.VISIBLE);
                        }

                    }
                }));
                beatPlayer.play(cbRepeat.isChecked(), cbMetronome.isChecked(), false, 0, null);
                LoadDialogMgr.instance().closeDialog();
            }
        }).start();
    }

    private void daoRu(){
        // The request carries the current measure's tempo, its beatType as denominator and its
        // beat as numerator.
        daoRuSuCaiFactory.setSpeed(curMeasureModule.tempo);
        daoRuSuCaiFactory.setRhythmDenominator(curMeasureModule.beatType);
        daoRuSuCaiFactory.setRhythmMolecular(curMeasureModule.beat);
        String queryString = daoRuSuCaiFactory.getUrlWithQueryString(Constants.URL_USUAL_LIB_ADD);
        AppManager.getInstance().makePostRequest(queryString, daoRuSuCaiFactory.create(), Constants.URL_USUAL_LIB_ADD);
    }

    //midi事件监听(录制)
    private final class MidiThread extends Thread {

        public Handler sonHandler = null;

        public void run() {
            super.run();
            // Looper.prepare must come before creating the Handler, which binds to this thread's
            // looper. sonHandler stays null until this thread has run this far.
            Looper.prepare();
            sonHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    TXNativeEvent event = (TXNativeEvent) msg.obj;
                    // startRecordTime starts at -1, so events arriving before recording has
                    // started are dropped.
                    if (startRecordTime > 0) {
                        MidiObject.MidiMsg midiMsg = new MidiObject.MidiMsg();
                        midiMsg.midiChannel = event.midiChannel;
                        // The stamp is made relative to the start of recording, minus the prepare
                        // time (truncated to long) and a fixed 190. Example: event 10500, start
                        // 10000, prepareTime 200.7 gives 10500 - 10000 - 200 - 190 = 110.
                        midiMsg.timeStamp = event.timeStamp - startRecordTime - (long) prepareTime-190;
                        recordLists.add(midiMsg); // 将录制的midi事件添加到集合中
                    }

                }
            };
            // 开始循环
            Looper.loop();
        }
    }

    //文件上传
    private void uploadFile(String path,String username) {
        FileUploadFactory fileUploadFactory = new FileUploadFactory();
        fileUploadFactory.setFile(new File(path));
        fileUploadFactory.setFilePath(username);
        String queryString = fileUploadFactory.getUrlWithQueryString(Constants.URL_UPLOAD_FILE);
        // Unlike daoRu, the request key here is the URL with the username appended.
        AppManager.getInstance().makePostRequest(queryString, fileUploadFactory.create(), Constants.URL_UPLOAD_FILE+username);
    }

    //截屏
    private String screenshot(){
        // Returns an empty string when the drawing cache gives no bitmap; otherwise it returns the
        // fixed path, and each call overwrites the same file.
        preview_render_view.setDrawingCacheEnabled(true);
        preview_render_view.buildDrawingCache();
        Bitmap bitmap = preview_render_view.getDrawingCache();
        String s="";
        if (bitmap != null) {
            try {
                s = Environment.getExternalStorageDirectory().getPath() + File.separator + "screenshot.png";// 保存的路径，可变
                File file = new File(s);
                FileOutputStream out;
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (Exception e) {
            }
        }
        return s;
    }

    @Override
    public void onBackPressed() {
        ErrorDialog errorDialog = new ErrorDialog(this, new ErrorDialog.OnOkClickListener() {
            @Override
            public void onOkClickListener() {
                // The shared edit module is cleared only when the user confirms leaving.
                MusicalApplication.currentEditMusicModule = null;
                finish();
            }
        });
        errorDialog.setTitle("温馨提醒");
        errorDialog.setContent("确定要放弃当前正在编辑的素材吗？");
        errorDialog.show();
    }

    private String downloadFile(final String fileUrl) {
        //loading动画
        runOnUiThread(new Runnable() {
            public void run() {
                showLoading();
            }
        });
        OkHttpClient okHttpClient = new OkHttpClient();
        Log.i("DOWNLOAD", "startTime=" + System.currentTimeMillis());
        // A one-element array lets the anonymous callback write the path, since captured locals
        // must be effectively final.
        final String[] absolutePath = {""};
        Request request = new Request.Builder().url(fileUrl).build();
        //异步请求
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            //请求失败
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        hideLoading();
                        ToastUtils.s(getApplicationContext(), e.toString());
                    }
                });
                Log.i("DOWNLOAD", "download failed");
            }
            //请求成功
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                String savePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                try {
                    is = response.body().byteStream();
                    response.body().contentLength();
                    // The file is named after the last path segment of the URL. Example:
                    // ".../lib/m1.txt" is saved as "m1.txt", overwriting any file of that name.
                    File file = new File(savePath, fileUrl.substring(fileUrl.lastIndexOf("/") + 1));
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    Log.i("DOWNLOAD","download success");
                    absolutePath[0] = file.getAbsolutePath();

                    String s = FileUtils.getFileString(absolutePath[0]);
                    Log.i("result---------->",s);
                    // The downloaded file holds Base64 text of gzip data, which unpacks to the
                    // JSON of a MeasureModule.
                    String ret = GZipUtil.uncompressToString(Base64.decode(s.getBytes(), Base64.DEFAULT));
                    Log.i("result------------>",ret);

                    //小节编辑
                    curMeasureModule = new Gson().fromJson(ret, MeasureModule.class);
                    Log.i("measure---------->", new Gson().toJson(musicModule));
                    if(musicModule!=null){
                        musicModule.measures.add(curMeasureModule);
                        mMainHandler.sendEmptyMessage(10000);
                    }else{
                        runOnUiThread(new Runnable() {
                            public void run() {
                                ToastUtils.s(getApplicationContext(), "乐谱下载失败，请重试.");
                            }
                        });
                        return;
                    }

                    //关闭动画
                    runOnUiThread(new Runnable() {
                        public void run() {
                            hideLoading();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            hideLoading();
                            ToastUtils.s(getApplicationContext(), e.toString());
                        }
                    });
                    Log.i("DOWNLOAD", "download failed");
                } finally {
                    // The streams are closed separately so a failure closing one still lets the
                    // other close.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
        // absolutePath[0] is assigned only inside the enqueue callback, on an OkHttp thread, not
        // by the time this line runs.
        return absolutePath[0];
    }
}
