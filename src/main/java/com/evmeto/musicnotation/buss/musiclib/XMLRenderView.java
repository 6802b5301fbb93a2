/*
 * Lays out a music score and follows playback through it. A background thread turns an optional
 * prepare file and the main file into markup and JSON event lists through the shared VerovioUtils
 * instance, shows the markup in the web view, and builds a BeatPlayer from the parsed events.
 * During playback, each progress callback asks for the element at the current position. It turns
 * that element's page and measure box into a dp offset, then moves an indicator over the measure
 * and scrolls to the page top on the UI thread. renderXML must finish building the player before
 * play is called.
 */
package com.evmeto.musicnotation.buss.musiclib;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cokus.wavelibrary.utils.SoundFile;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evmeto.musicnotation.R;

import java.util.ArrayList;
import java.util.List;

public class XMLRenderView extends RelativeLayout {

    /**
     * Index of the page whose top offset pageTotalHeight currently holds; the progress callback
     * compares against it so the offset is recomputed only when the page changes.
     */
    private int lastPageNum;
    /**
     * Shared by the loading thread and the playback callback; release sets it to null, and each
     * user checks or copies it first so work stops at the next check.
     */
    public VerovioUtils verovioUtils = new VerovioUtils();
    public MyWebView myWebView;
    public ScrollView contentScrollView;
    public TextView playIndicator;
    private TextView musicDesTV;
    public ImageView iconImv;
    /**
     * Replaced on every load: the loading thread stops and releases the old player before creating
     * a new one.
     */
    public BeatPlayer midiPlayer;
    private Context mContext;
    private boolean isPlaying;
    private Thread thread;
    /**
     * Set when renderXML starts and cleared by the loading thread after the player is built; a
     * renderXML call while it is true returns at once.
     */
    boolean isLoading = false;

    public BeatPlayerListener playerListener;

    public String xmlFilePath;

    /**
     * Bound to the looper of the thread that constructs the view; the loading thread and playback
     * callbacks post all view changes through it.
     */
    Handler uiHandler = new Handler();

    /**
     * Offset in dp from the top of the score to the top of the current page; multiplied by the
     * density to get pixels for scrolling and the indicator margin.
     */
    private float pageTotalHeight;
    // The height of each page that playback has reached, by page index.
    private SparseIntArray pageHeights = new SparseIntArray();

    /**
     * Handed to each new BeatPlayer created in renderXML.
     */
    public BeatPlayerListener.PrepareListener prepareListener;

    /**
     * Inflates the layout, finds the child views and applies the web settings, the same steps
     * initview performs.
     */
    public XMLRenderView(Context context) {
        super(context);
        this.mContext = context;
        inflate(context, R.layout.view_xmlrender, this);
        contentScrollView = (ScrollView) this.findViewById(R.id.scroll_content_view);
        playIndicator = (TextView) this.findViewById(R.id.play_indicator);
        myWebView = (MyWebView) this.findViewById(R.id.render_webview);
        musicDesTV = (TextView) this.findViewById(R.id.music_des);
        iconImv = (ImageView) this.findViewById(R.id.icon);
        initWebSetting();
    }

    /**
     * Used when the view is inflated from XML; setup happens in initview.
     */
    public XMLRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initview(context);
    }

    public XMLRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * JavaScript and DOM storage are enabled for the loaded markup, and the wide viewport with
     * overview mode fits the page to the view width; scrollbars are hidden because the outer
     * ScrollView does the scrolling.
     */
    void initWebSetting() {
        WebSettings webSettings = this.myWebView.getSettings();//获取webview的设置属性
        webSettings.setJavaScriptEnabled(true);//使能javascript
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportZoom(true);//允许缩放
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        myWebView.setHorizontalScrollBarEnabled(false);//禁止水平滚动
        myWebView.setVerticalScrollBarEnabled(false);//禁止垂直滚动
        webSettings.setDomStorageEnabled(true);
    }

    /**
     * Only drops the reference; the loading thread and the progress callback see null and return
     * at their next check.
     */
    public void release(){
        verovioUtils = null;
    }

    /**
     * Screen size arrives in pixels and is converted to dp for the page size. When prepareFile is
     * null, no prepare events are built and null is passed to BeatPlayer in their place. The
     * listener is called on the loading thread once the player exists.
     */
    public void renderXML(final String prepareFile, final String xmlFilePath, String description, int screenWidth, int screenHeight, SoundFile prepareSoundFile, double musicoffset, final BeatPlayerListener.MusicLoadListener listener) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        this.xmlFilePath = xmlFilePath;
        WindowManager wm = (WindowManager) getContext().getSystemService(getContext().WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // For example, a 1080 by 1920 screen at density 3.0 gives pageWidth 360 and pageHeight 640
        // in the option string.
        float mDensity = dm.density;
        int postWidth = screenWidth;
        int postHeight = screenHeight;
        // One option string serves every call on the utils, so the markup, the event lists and the
        // later element lookups all use the same page layout.
        String option = "{\"pageHeight\": " + (int) (postHeight / mDensity) + ", \"pageWidth\": " + (int) (postWidth / mDensity) 
                + ", \"scale\": 100, \"pageMarginTop\" :10, \"pageMarginBottom\":0 ,\"pageMarginRight\":0,\"pageMarginLeft\":5,\"adjustPageHeight\": true, \"adjustPageWidth\": false, \"footer\": \"none\", \"condense\":\"none\",\"breaks\": \"auto\", \"header\": \"auto\", \"systemDivider\": \"none\", \"svgBoundingBoxes\": true,"
                + "\"useFacsimile\":true ,\"svgViewBox\":true,\"useBraceGlyph\":true,\"svgHtml5\":false," 
                + "\"unit\":4,\"leftMarginNote\":0,\"leftMarginBeatRpt\":0,\"mensuralToMeasure\":true,\"spacingDurDetection\":false,\"evenNoteSpacing\":true}";
        Gson gson = new Gson();
        musicDesTV.setText(description);

        // One-element arrays let the anonymous Runnables write their results into locals that must
        // be final.
        final String svgString[] = {null};
        final String prepareMidiQueue[] = {null};
        final String svgStr[] = {null};
        thread = new Thread(new Runnable() {
            @Override
            public void run() {

                Log.d("renderToMidiQueue", "prepare start");
                if (prepareFile != null) {
                    // Copied to a local so a release after the null check cannot null it between
                    // the two render calls.
                    VerovioUtils utils = verovioUtils;
                    if (utils == null) {
                        return;
                    }
                    svgString[0] = utils.renderToSvg(prepareFile, option);
                    Log.d("renderToMidiQueue", "prepare start1");
                    prepareMidiQueue[0] = utils.renderToMidiQueue(prepareFile, option);
                    Log.d("renderToMidiQueue", "prepare start2");
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                Log.d("renderToMidiQueue", "prepare finish");
                String midiQueue = prepareMidiQueue[0];
                List<MidiObject> prepareMidiObjects = null;
                // Each parsed object lists element ids in on; for every id the utils' value is
                // parsed as a MidiElement and appended to that object's onNote.
                if (midiQueue != null) {
                    prepareMidiObjects = (List<MidiObject>) gson.fromJson(midiQueue, new TypeToken<List<MidiObject>>() {
                    }.getType());
                    for (int i = 0; i < prepareMidiObjects.size(); i++) {
                        MidiObject midi = prepareMidiObjects.get(i);
                        ArrayList<String> on = midi.on;
                        if (on != null) {
                            for (String xmlId : on) {
                                if (verovioUtils == null) {
                                    return;
                                }
                                MidiObject.MidiElement midiElement = gson.fromJson((verovioUtils.getMidiValueForElement(xmlId, option)), new TypeToken<MidiObject.MidiElement>() {
                                }.getType());
                                midi.onNote.add(midiElement);
                                Log.d("", "");
                            }
                        }
                    }

                }
                //方法中这里可以看到是 svg跟midi都是根据同一组参数来配的
                VerovioUtils utils = verovioUtils;
                if (utils == null) {
                    return;
                }
                // Reads the field, which holds the xmlFilePath given to this call.
                svgStr[0] = utils.renderToSvg(XMLRenderView.this.xmlFilePath, option);
                midiQueue = utils.renderToMidiQueue(XMLRenderView.this.xmlFilePath, option);

                // The main file's events get the same per-id enrichment as the prepare events
                // above.
                final List<MidiObject> midiObjects = (List<MidiObject>) gson.fromJson(midiQueue, new TypeToken<List<MidiObject>>() {
                }.getType());
                for (int i = 0; i < midiObjects.size(); i++) {
                    MidiObject midi = midiObjects.get(i);
                    ArrayList<String> on = midi.on;
                    if (on != null) {
                        for (String xmlId : on) {
                            if (verovioUtils == null) {
                                return;
                            }
                            MidiObject.MidiElement midiElement = gson.fromJson((verovioUtils.getMidiValueForElement(xmlId, option)), new TypeToken<MidiObject.MidiElement>() {
                            }.getType());
                            midi.onNote.add(midiElement);
                            Log.d("", "");
                        }
                    }
                }

                // The web view may only be touched on the UI thread, so loading the markup is
                // posted through the handler.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        myWebView.loadDataWithBaseURL(null, svgStr[0], "text/html", "utf-8", null);
                        // When loading finishes, the web view is measured at its width with an
                        // unspecified height, and both markup strings are dropped from their
                        // arrays.
                        myWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);

                                int width = myWebView.getWidth();
                                int expandSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
                                int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                view.measure(width, heightSpec);
                                if (svgString != null) {
                                    svgString[0] = null;
                                }
                                if (svgStr != null) {
                                    svgStr[0] = null;
                                }

                            }
                        });

                    }
                });
                // The previous player is stopped and released, and page tracking is reset because
                // the new score starts again at page index 0.
                if (midiPlayer != null) {
                    midiPlayer.stop();
                    midiPlayer.release();
                    midiPlayer = null;
                }
                pageTotalHeight = 0;
                lastPageNum = 0;
                pageHeights.clear();
                midiPlayer = new BeatPlayer(midiObjects, prepareMidiObjects, mContext, prepareSoundFile, musicoffset, new BeatPlayerListener() {
                    @Override
                    public void BeatPlayerUpdate(float position, float duration) {
                        if (verovioUtils == null){
                            return;
                        }
                        // The utils' answer for the current position is parsed as a PlayElement; a
                        // null result ends this update with nothing moved.
                        String res = verovioUtils.getElementAtTime(position, option);
                        Gson gson = new Gson();
                        final MidiObject.PlayElement playElement = gson.fromJson(res, new TypeToken<MidiObject.PlayElement>() {
                        }.getType());
                        if(playElement == null){
                            return;
                        }
                        // page is one-based, so "3" becomes index 2.
                        final int measureId = Integer.valueOf(playElement.page) - 1;
                        // On the first page the offset is reset and the view scrolls to the top at
                        // once, so replaying from the start leaves no offset from a later page.
                        if(measureId <= 0){
                            pageTotalHeight = 0;
                            lastPageNum = 0;
                            contentScrollView.scrollTo(0, (int) (pageTotalHeight * mDensity));
                        }
                        
                        Log.d("play measure id:", "" + measureId);
                        final int pageHeight = Integer.valueOf(playElement.pageHeight);

                        // pageTotalHeight is the dp offset of the current page's top: the sum of
                        // the heights of the pages before it, so a jump back or over a page lands
                        // right too. With page heights 800 and 750, it becomes 800 on entering
                        // index 1 and 1550 on entering index 2.
                        pageHeights.put(measureId, pageHeight);
                        // Recomputed only on a page change; a page index not yet stored in
                        // pageHeights adds 0 to the sum.
                        if (lastPageNum != measureId) {
                            pageTotalHeight = 0;
                            for (int i = 0; i < measureId; i++) {
                                pageTotalHeight += pageHeights.get(i);
                            }
                            lastPageNum = measureId;
                        }
                        // The Thread object serves only as a Runnable: the handler calls its run
                        // on its own thread and the thread is never started.
                        uiHandler.post(new Thread(new Runnable() {
                            @Override
                            public void run() {
                                playIndicator.setVisibility(VISIBLE);
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playIndicator.getLayoutParams();
                                if (playElement == null) {
                                    params.setMargins(0, 50, 0, 0);
                                    params.width = 0;
                                    params.height = 30;
                                } else {
                                    // Left margin is measureX times the density; top margin is
                                    // (page offset plus measureY) times the density plus 50 px.
                                    // With pageTotalHeight 800, measureY 120 and density 2, the
                                    // top is 1840 + 50 = 1890 px.
                                    params.setMargins((int) (mDensity * Integer.valueOf(playElement.measureX)), (int) (pageTotalHeight * mDensity + Integer.valueOf(playElement.measureY) * mDensity) + 50, 0, 0);
                                    // The indicator takes the measure's width and height from the
                                    // element, converted from dp to pixels.
                                    params.width = (int) (Integer.valueOf(playElement.measureWidth) * mDensity);
                                    params.height = (int) (Integer.valueOf(playElement.measureHeight) * mDensity);
                                }
                                playIndicator.setLayoutParams(params);

                                // The scroll is posted to the ScrollView, so it runs in a later
                                // message than the indicator update, and it scrolls to the top of
                                // the page in pixels.
                                contentScrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("page number is:", "" + measureId);
                                        Log.d("page height is:", "" + pageHeight);
                                        int y = (int) (pageTotalHeight * mDensity);
                                        contentScrollView.scrollTo(0, y);

                                    }
                                });

                            }
                        }));
                    }

                    @Override
                    public void BeatPlayerFinish() {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playIndicator.getLayoutParams();
                                params.setMargins(0, 50, 0, 0);
                                params.width = 0;
                                params.height = 30;
                                playIndicator.setLayoutParams(params);
                                playIndicator.setVisibility(INVISIBLE);
                                if (playerListener != null) {
                                    playerListener.BeatPlayerFinish();
                                }

                            }
                        });
                    }

                    @Override
                    public void BeatPlayerDidPlayToEnd() {
                        if (playerListener != null) {
                            playerListener.BeatPlayerDidPlayToEnd();
                        }
                    }
                },null, prepareListener);

                midiQueue = null;
                midiObjects.clear();

                // Cleared only after the player exists, so another renderXML can start from here.
                isLoading = false;


                // Runs on the loading thread, so a listener that updates views must post to the UI
                // thread itself.
                if (listener != null) {
                    listener.MusicLoadFinish();
                }

            }
        });
        thread.start();
    }

    /**
     * Relies on renderXML having built midiPlayer.
     */
    public void play() {
        midiPlayer.play(true, true, false, 0, null);
    }

    /**
     * Stops the utils and the player first, then on the UI thread hides the indicator, reports
     * finish to the outer listener and scrolls back to the top.
     */
    public void stop() {
        isPlaying = false;
        verovioUtils.stop();
        if (midiPlayer != null) {
            midiPlayer.stop();
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playIndicator.getLayoutParams();
                params.setMargins(0, 50, 0, 0);
                params.width = 0;
                params.height = 30;
                playIndicator.setLayoutParams(params);
                playIndicator.setVisibility(INVISIBLE);
                if (playerListener != null) {
                    playerListener.BeatPlayerFinish();
                }
                contentScrollView.scrollTo(0,0);

            }
        });

    }

    /**
     * Does the same setup as the one-argument constructor and also marks playback as not running.
     */
    private void initview(Context context) {
        mContext = context;
        inflate(mContext, R.layout.view_xmlrender, this);
        isPlaying = false;

        contentScrollView = (ScrollView) this.findViewById(R.id.scroll_content_view);
        playIndicator = (TextView) this.findViewById(R.id.play_indicator);
        myWebView = (MyWebView) this.findViewById(R.id.render_webview);
        musicDesTV = (TextView) this.findViewById(R.id.music_des);
        iconImv = (ImageView) this.findViewById(R.id.icon);
        initWebSetting();
    }

}
