/*
 * Shows a drum score in XMLRenderView and handles playing, saving, releasing, buying and
 * practising it. The MusicModule comes either from MusicalApplication.currentEditMusicModule or
 * from a download of the Base64, GZip-packed JSON named by the score-info response. reload turns
 * the module into XML for the view, and when rendering finishes it may start an upload chain.
 * onResponseSuccess runs that chain step by step, keyed by request tag: a JSON upload, then a
 * bitmap upload, then an add, update or release request. A practice task plays the score while
 * MidiThread timestamps incoming MIDI messages, and processRecordMidi turns matches against
 * expected note times into a percentage score.
 */
package com.evmeto.musicnotation.buss.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceStatus;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;
import com.cokus.wavelibrary.utils.SoundFile;
import com.google.gson.Gson;
import com.evmeto.musicnotation.MusicalApplication;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.aliapi.PayResult;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.base.model.BaseBean;
import com.evmeto.musicnotation.buss.factory.AddFileFactory;
import com.evmeto.musicnotation.buss.factory.CommonFactory;
import com.evmeto.musicnotation.buss.factory.CreaterOrderFactory;
import com.evmeto.musicnotation.buss.factory.FileUploadFactory;
import com.evmeto.musicnotation.buss.factory.KejianFactory;
import com.evmeto.musicnotation.buss.factory.PriceFactory;
import com.evmeto.musicnotation.buss.factory.TaskFactory;
import com.evmeto.musicnotation.buss.model.CreateOrderResultBean;
import com.evmeto.musicnotation.buss.model.CreatePayOrderResultBean;
import com.evmeto.musicnotation.buss.model.FileUploadBean;
import com.evmeto.musicnotation.buss.model.LibClassBean;
import com.evmeto.musicnotation.buss.model.PriceListBean;
import com.evmeto.musicnotation.buss.model.PuziInfoBean;
import com.evmeto.musicnotation.buss.model.SucaiBean;
import com.evmeto.musicnotation.buss.model.SucaiListBean;
import com.evmeto.musicnotation.buss.musiclib.BeatPlayerListener;
import com.evmeto.musicnotation.buss.musiclib.MeasureModule;
import com.evmeto.musicnotation.buss.musiclib.MidiObject;
import com.evmeto.musicnotation.buss.musiclib.MusicModule;
import com.evmeto.musicnotation.buss.musiclib.Note;
import com.evmeto.musicnotation.buss.musiclib.XMLGenerator;
import com.evmeto.musicnotation.buss.musiclib.XMLRenderView;
import com.evmeto.musicnotation.buss.musiclib.resample.AudioBufferConverter;
import com.evmeto.musicnotation.buss.ui.personalCenter.BuyRecordListActivity;
import com.evmeto.musicnotation.buss.utils.FileUtils;
import com.evmeto.musicnotation.buss.utils.GZipUtil;
import com.evmeto.musicnotation.buss.view.ErrorDialog;
import com.evmeto.musicnotation.buss.view.LoadDialogMgr;
import com.evmeto.musicnotation.buss.view.PayDialog;
import com.evmeto.musicnotation.buss.view.PayStep2Dialog;
import com.evmeto.musicnotation.buss.view.PwdDialog;
import com.evmeto.musicnotation.buss.view.ShareDialog;
import com.evmeto.musicnotation.buss.view.TimeDialog;
import com.evmeto.musicnotation.buss.view.ZhuanPuTipDialog;
import com.evmeto.musicnotation.wxapi.WxApiUtils;
import com.luck.picture.lib.tools.ToastUtils;
import com.tencent.android.tpush.service.util.SharePrefsUtil;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXFileUtils;
import com.tincent.android.utils.TXSysInfoUtils;
import com.tincent.android.utils.TXToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Almost all network answers reach onResponseSuccess and are told apart by their request tag.
 * Several tags get a suffix such as a pay way or upload type, so one endpoint can drive different
 * steps. Member fields carry the state between those asynchronous steps. That state includes the
 * current material id, the two request factories, the chosen pay type and the recording state of a
 * practice task.
 */
public class NoteActivity extends BaseActivity {
    private TextView tvDeviceStat;
    private CheckBox cbMetronome;
    private CheckBox cbRepeat;
    private CheckBox cbDrumSound;
    private CheckBox cbSound;
    private CheckBox cbPlay;
    private TextView cbStop;
    /**
     * The score as loaded or received from the editor. Scoring, editing and saving read this
     * module. Tempo changes never modify it, so it stays the reference that each tempo
     * recalculation starts from.
     */
    private MusicModule musicModule;
    /**
     * Working copy of the score. It is rendered after a tempo change, after music is attached, and
     * after music is removed. Each release of the tempo seek bar rebuilds its measures from
     * musicModule, so repeated tempo changes do not compound.
     */
    private MusicModule musicCopyModule;
    /**
     * Backing audio decoded by loadMusicFile and resampled to 44100 Hz stereo when needed. It is
     * passed to renderXML on every reload. It is set to null when the user removes the music.
     */
    private SoundFile mSoundFile;
    private LibClassBean libClassBean;
    /**
     * Both factories collect request parameters across several asynchronous steps. The tip dialog
     * supplies name and intro, the JSON upload supplies the score URL, and the picture upload
     * supplies the picture URL. Only after that does save, update or release post the collected
     * parameters.
     */
    private AddFileFactory saveFactory;
    private AddFileFactory releaseFactory;
    private TextView tvTempo;
    private TextView tvTitle;
    private AlertDialog tempoDialog;
    private TextView btnSaveOther;
    private ImageView btnComment;
    private TextView btnEdit;
    private TextView btnShare;
    private TextView btnChongFu;
    private TextView btnGusheng;
    private TextView btnStartTask;
    private TextView btnShengyin;
    private CheckBox btnBofang;
    private TextView btn_metronome;
    private TextView btnTingzhi;
    private ImageButton btnBack;
    private TextView btnSave;
    private TextView btnFabu;
    private ImageView btnBuyRecord;
    private TextView tvMusicName;
    private ImageView imgDelMusic;
    private XMLRenderView renderView;
    private PwdDialog pwdDialog;
    private PayStep2Dialog payStep2Dialog;
    private CreateOrderResultBean orderResultBean;
    /**
     * Pay type picked in PayDialog: 0 and 1 start a scan order, and 2 pays from balance with a
     * password. It is read again when the step-2 dialog asks for the app variant of the same type,
     * and when the non-scan pay answer arrives.
     */
    private int curType = -1;
    private ZhuanPuTipDialog zhuanPuTipDialog;
    private PuziInfoBean puziInfoBean;
    private TimeDialog prepareDialog; // 播放预备帧窗口
    private PriceListBean priceListBean;
    private SucaiBean addSucaiResponseBean;
    private SucaiBean upDateSucaiResponseBean;

    private static final int SDK_PAY_FLAG = 1;
    Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Material id of the current score; -1 means none is known yet. It is set from the intent,
     * then from score info, and replaced by each add or update answer. A value other than -1 makes
     * a plain save an update rather than an add. It is handed back to the caller on back.
     */
    private int curMid = -1;
    private String name = "";
    private String subject = "";
    private String remark = "";
    /**
     * Routes the end of the upload chain: 0 leads to save or update, and 1 leads to release. It
     * also decides which factory the tip dialog's OK handler fills.
     */
    private int clickType = -1;
    /**
     * Offset for the attached music, passed to renderXML. loadMusicFile reads it from shared
     * preferences, keyed by the music URI string with a default of "0". It is reset to 0 when the
     * music is removed.
     */
    double musicOffset = 0;

    /**
     * Number of complete passes through the score during a task, raised by BeatPlayerDidPlayToEnd.
     * processRecordMidi lists the expected notes once per pass. A count of zero produces the
     * zero-score message.
     */
    private int recordCount = 0;

    private long startRecordTime = -1; // 开始记录时间
    private long distanceTimeForRecord = 0; // 任务耗费时间
    /**
     * For example, a first measure at tempo 120 with 4 beats gives 60000 / 120 * 4 = 2000 ms. This
     * value is subtracted from both the task duration and every recorded message time.
     */
    private double prepareTime = -1; // 时间预备帧
    private boolean isRecord = false; // 判断是否开始记录
    private int recordStartIndex = -1; // 开始记录位置
    /**
     * Filled by MidiThread while startRecordTime is positive and cleared when a task starts.
     * processRecordMidi reads it after stop has set startRecordTime to 0, so no new entries are
     * added by then.
     */
    private ArrayList<MidiObject.MidiMsg> recordLists = new ArrayList<>(); // 记录播放midi信息

    private int fromPage = 0;
    /**
     * Holds the seek bar progress, and the displayed percentage is progress + 50. For example,
     * progress 50 shows 100% and leaves measure tempos unchanged, while progress 0 shows 50% and
     * halves them.
     */
    private int tempo = 50; // 速度百分比

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_note, null);
    }

    /**
     * True while a score is being decoded, downloaded or rendered. While it is true, onBackPressed
     * does nothing. The render finish callback and the failure paths set it back to false.
     */
    private boolean isLoading = false;

    /**
     * Reads the score id and the name, subject and remark extras from the intent. It then either
     * renders a module handed over by the editor or fetches score info from the server, depending
     * on the fromPage extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // name and remark are used by reload only when fromPage is 0, where they become the saved
        // name and intro.
        curMid = getIntent().getIntExtra("id", -1);
        name = getIntent().getStringExtra("name");
        subject = getIntent().getStringExtra("subject");
        remark = getIntent().getStringExtra("remark");
        // A module handed over by the editor starts in save mode (clickType 0). The copy is made
        // here so tempo changes and music removal have a working module to rebuild.
        if (MusicalApplication.currentEditMusicModule != null) {
            clickType = 0;
            musicModule = MusicalApplication.currentEditMusicModule;
            musicCopyModule = MusicModule.copy(musicModule);
            tvTitle.setText(musicModule.musicName);
            // Without a music URI the module renders at once, and the saveOrUpdate extra may make
            // reload upload it straight away. With a URI the audio is decoded first, and
            // loadMusicFile then reloads musicCopyModule with the same saveOrUpdate value.
            if (MusicalApplication.musicUri == null) {
                reload(musicModule, getIntent().getIntExtra("saveOrUpdate", -1), false);
            } else {
                Uri data = MusicalApplication.musicUri;
                File mfile = new File(FileUtils.getPhotoPathFromContentUri(this,
                        data));
                tvMusicName.setText(mfile.getName());
                loadMusicFile(mfile, data, getIntent().getIntExtra("saveOrUpdate", -1));
            }
        }
        prepareDialog = new TimeDialog(this);
        fromPage = getIntent().getIntExtra("fromPage", -1);
        // fromPage 0 shows the save, release and share buttons and hides edit. Any other value
        // loads score info from the server, and its flags then decide which buttons appear.
        if (fromPage == 0) {
            btnSave.setVisibility(View.VISIBLE);
            btnEdit.setVisibility(View.GONE);
            btnFabu.setVisibility(View.VISIBLE);
            btnShare.setVisibility(View.VISIBLE);
        } else {
            showLoading();
            getData();
        }
    }

    @Override
    protected void initView() {
        tvDeviceStat = (TextView) findViewById(R.id.tvDeviceStat);
        // The status text changes only when a device with info and properties is already known.
        // Otherwise it keeps the layout's text until onRecvNativeMessage reports a device being
        // added or removed.
        if (MusicalApplication.getInstance().mMidiReceiver.device != null) {
            MidiDevice device = MusicalApplication.getInstance().mMidiReceiver.device;
            if (device != null) {
                if (device.getInfo() != null) {
                    if (device.getInfo().getProperties() != null) {
                        tvDeviceStat.setText("已连接");
                    }
                }
            }
        }
        tvTempo = (TextView) findViewById(R.id.tvTempo);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnSaveOther = (TextView) findViewById(R.id.btnSaveOther);
        btnShare = (TextView) findViewById(R.id.btnShare);
        btnBuyRecord = (ImageView) findViewById(R.id.btnBuyRecord);
        btnStartTask = (TextView) findViewById(R.id.btnStartTask);
        btnComment = (ImageView) findViewById(R.id.btnComment);
        btnChongFu = (TextView) findViewById(R.id.btnChongFu);
        btnGusheng = (TextView) findViewById(R.id.btnGusheng);
        btnShengyin = (TextView) findViewById(R.id.btnShengyin);
        btnBofang = (CheckBox) findViewById(R.id.btnBofang);
        btn_metronome = (TextView) findViewById(R.id.btn_metronome);
        btnTingzhi = (TextView) findViewById(R.id.btnTingzhi);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnSave = (TextView) findViewById(R.id.btnSave);
        btnFabu = (TextView) findViewById(R.id.btnFabu);
        tvMusicName = (TextView) findViewById(R.id.tvMusicName);
        imgDelMusic = (ImageView) findViewById(R.id.imgDelMusic);

        // Every button and the tempo label report to this activity's onClick, which tells them
        // apart by view reference or id.
        btnSaveOther.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnBuyRecord.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        btnChongFu.setOnClickListener(this);
        btnGusheng.setOnClickListener(this);
        btnShengyin.setOnClickListener(this);
        btnBofang.setOnClickListener(this);
        btn_metronome.setOnClickListener(this);
        btnTingzhi.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnFabu.setOnClickListener(this);
        imgDelMusic.setOnClickListener(this);
        btnStartTask.setOnClickListener(this);
        tvTempo.setOnClickListener(this);

        renderView = (XMLRenderView) findViewById(R.id.render_view);
        // These look up the same ids as btn_metronome, btnChongFu, btnGusheng, btnShengyin,
        // btnBofang and btnTingzhi, so each pair of fields points to one view. The CheckBox casts
        // rely on those views being CheckBoxes, which a TextView field can also hold.
        cbMetronome = (CheckBox) findViewById(R.id.btn_metronome);
        cbRepeat = (CheckBox) findViewById(R.id.btnChongFu);
        cbDrumSound = (CheckBox) findViewById(R.id.btnGusheng);
        cbSound = (CheckBox) findViewById(R.id.btnShengyin);
        cbPlay = (CheckBox) findViewById(R.id.btnBofang);
        cbStop = (TextView) findViewById(R.id.btnTingzhi);
        btnEdit = (TextView) findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(this);
        findViewById(R.id.rlAddMusic).setOnClickListener(this);
        // Runs when the user confirms the tip dialog. It copies name and intro, plus either pid or
        // lcids and the price's product, into the factory chosen by clickType. It then re-renders
        // with isDialogOkClick true, and when that render finishes the upload chain starts.
        zhuanPuTipDialog = new ZhuanPuTipDialog(this, new ZhuanPuTipDialog.OnOkListener() {
            @Override
            public void onOkListener(MusicModule musicModule, int pid, String lcids,
                                     PriceListBean.Price price) {
                zhuanPuTipDialog.dismiss();
                if (clickType == 0) {
                    saveFactory.setIntro(musicModule.intro);
                    saveFactory.setName(musicModule.musicName);
                    saveFactory.setPid(pid);
                } else {
                    releaseFactory.setIntro(musicModule.intro);
                    releaseFactory.setName(musicModule.musicName);
                    releaseFactory.setLcids(lcids);
                    if (price != null) {
                        releaseFactory.setAppleProduct(price.apple_product);
                    } else {
                        releaseFactory.setAppleProduct("");
                    }
                }
                // The mid goes into releaseFactory for both click types. saveFactory gets its mid
                // separately, just before update is posted.
                releaseFactory.setMid(curMid);
                tvTitle.setText(musicModule.musicName);
                reload(musicModule, -1, true);
            }
        });
        saveFactory = new AddFileFactory();
        releaseFactory = new AddFileFactory();

        // The tempo dialog is built once here and rebuilt on every tvTempo click, so its seek bar
        // always opens at the current tempo.
        initTempoDialog();
    }

    /**
     * Both lists are fetched early because btnFabu refuses to open the release dialog until
     * libClassBean and priceListBean are both present.
     */
    @Override
    protected void initData() {
        getClassList();
        getPriceList();
    }

    @Override
    public void onResponseSuccess(String url, Object response) {
        // Answers that arrive while another activity is in front are dropped. This keeps them from
        // changing this screen or advancing its chains in the background.
        if (MusicalApplication.getInstance().getLastActivity() != this) {
            return;
        }

        // The loading indicator is hidden for every accepted answer. Steps that run on the
        // LoadDialogMgr dialog close it separately.
        hideLoading();
        JSONObject data = (JSONObject) response;
        // Score info fills the title and the material id, and it turns each permission flag into a
        // visibility change. When buy is 1 it also starts the order flow.
        if (url.equals(Constants.URL_SCORE_INFO)) {
            puziInfoBean = new Gson().fromJson(data.toString(), PuziInfoBean.class);
            if (puziInfoBean.code == 0) {
                tvTitle.setText(puziInfoBean.data.name);
                curMid = puziInfoBean.data.id;

                if (puziInfoBean.data.buy == 1) {
                    createOrder();
                }

                if (puziInfoBean.data.save == 0) {
                    btnSaveOther.setVisibility(View.GONE);
                } else {
                    btnSaveOther.setVisibility(View.VISIBLE);
                    // rightLine is shown when any of save, edit or release is enabled, and it is
                    // never hidden in this method.
                    findViewById(R.id.rightLine).setVisibility(View.VISIBLE);
                }

                if (puziInfoBean.data.edit == 0) {
                    btnEdit.setVisibility(View.GONE);
                } else {
                    btnEdit.setVisibility(View.VISIBLE);
                    findViewById(R.id.rightLine).setVisibility(View.VISIBLE);
                }

                if (puziInfoBean.data.release == 0) {
                    btnFabu.setVisibility(View.GONE);
                } else {
                    btnFabu.setVisibility(View.VISIBLE);
                    findViewById(R.id.rightLine).setVisibility(View.VISIBLE);
                }
                if (puziInfoBean.data.share == 0) {
                    btnShare.setVisibility(View.GONE);
                } else {
                    btnShare.setVisibility(View.VISIBLE);
                }

                if (puziInfoBean.data.buy_log == 0) {
                    btnBuyRecord.setVisibility(View.GONE);
                } else {
                    btnBuyRecord.setVisibility(View.VISIBLE);
                }

                if (puziInfoBean.data.comment_log == 0) {
                    btnComment.setVisibility(View.GONE);
                } else {
                    btnComment.setVisibility(View.VISIBLE);
                }

                if (puziInfoBean.data.task == 0) {
                    btnStartTask.setVisibility(View.GONE);
                } else {
                    btnStartTask.setVisibility(View.VISIBLE);
                }

                // The score is downloaded only when no module came from the editor. Otherwise that
                // module would be overwritten.
                if (MusicalApplication.currentEditMusicModule == null) {
                    downloadFile(puziInfoBean.data.score_json);
                }
            }
        } else if (url.equals(Constants.URL_CREATE_ORDER)) {// 创建订单成功，获取二维码
            // The order answer opens PayDialog, which cannot be dismissed by touching outside it.
            // Type 2 pays from balance and needs a password that has already been set. Types 0 and
            // 1 request a scan pay order. Closing the password dialog, or acknowledging the "no
            // password set" notice, finishes the activity.
            orderResultBean = new Gson().fromJson(data.toString(), CreateOrderResultBean.class);
            if (orderResultBean.code == 0) {
                PayDialog dialog = new PayDialog(NoteActivity.this, new PayDialog.OnPayTypeClickListener() {
                    @Override
                    public void onPayTypeClickListener(int type) {
                        curType = type;
                        if (type == 2) {
                            if (AppManager.getInstance().getUserInfo().set_password == 1) {
                                pwdDialog = new PwdDialog(NoteActivity.this, new PwdDialog.CodeInputListener() {
                                    @Override
                                    public void codeInput(String pwd) {
                                        pwdDialog.dismiss();

                                        showLoading();
                                        CreaterOrderFactory orderFactory = new CreaterOrderFactory();
                                        orderFactory.setOrderID(orderResultBean.data.order_id);
                                        orderFactory.setPay_way("balance");
                                        orderFactory.setPwd(pwd);
                                        // The balance payment is posted under the plain
                                        // URL_CREATE_PAY_ORDER tag, so its answer reaches the last
                                        // branch of this method. That branch fetches score info
                                        // again.
                                        String url = orderFactory.getUrlWithQueryString(Constants.URL_CREATE_PAY_ORDER);
                                        AppManager.getInstance().makePostRequest(url, orderFactory.create(), Constants.URL_CREATE_PAY_ORDER);
                                    }
                                });
                                pwdDialog.show();
                                pwdDialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        pwdDialog.dismiss();
                                        finish();
                                    }
                                });
                            } else {
                                ErrorDialog.OnOkClickListener listener = new ErrorDialog.OnOkClickListener() {
                                    @Override
                                    public void onOkClickListener() {
                                        finish();
                                    }
                                };

                                ErrorDialog transactionDetail = new ErrorDialog(NoteActivity.this, listener);
                                ((TextView) transactionDetail.findViewById(R.id.btnOk)).setTextColor(ContextCompat.getColor(NoteActivity.this, R.color.color_016EFE));
                                ((TextView) transactionDetail.findViewById(R.id.btnOk)).setBackgroundColor(ContextCompat.getColor(NoteActivity.this, R.color.transparent));
                                ((TextView) transactionDetail.findViewById(R.id.btnOk)).setText("我知道了");
                                ((TextView) transactionDetail.findViewById(R.id.btnCancel)).setVisibility(View.GONE);
                                transactionDetail.setTitle("温馨提醒");
                                transactionDetail.setContent("您还未设置支付密码，请到“我的-钱包-支付设置”，进行密码设置");
                                transactionDetail.show();
                            }
                        } else if (type == 0) {
                            createPayOrder(orderResultBean.data, "wechat_scan");
                        } else if (type == 1) {
                            createPayOrder(orderResultBean.data, "alipay_scan");
                        }
                    }
                });
                dialog.findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.tvTips).setVisibility(View.VISIBLE);
                ((TextView) dialog.findViewById(R.id.tvTitle)).setText(puziInfoBean.data.name);
                ((TextView) dialog.findViewById(R.id.tvTitle)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.connect_img_plug, 0, 0);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show(orderResultBean.data);
            }
        } else if (url.equals(Constants.URL_CREATE_PAY_ORDER + payType)) {// 创建支付订单成功
            // The tag carries payType as stored by createPayOrder, so this branch matches only the
            // most recent pay request.
            final CreatePayOrderResultBean payOrderResultBean = new Gson().fromJson(data.toString(), CreatePayOrderResultBean.class);
            // A scan answer shows PayStep2Dialog. Its pay button asks for the app variant of the
            // same type, and that answer comes back here without "_scan", so it reaches the
            // curType branches below. Closing the step-2 dialog finishes the activity.
            if (payType.contains("_scan")) {
                payStep2Dialog = new PayStep2Dialog(NoteActivity.this, new PayStep2Dialog.OnPayTypeClickListener() {
                    @Override
                    public void onPayClickListener() {
                        showLoading();
                        if (curType == 0) {
                            createPayOrder(orderResultBean.data, "wechat_app");
                        } else if (curType == 1) {
                            createPayOrder(orderResultBean.data, "alipay_app");
                        }
                    }
                });
                payStep2Dialog.show(payOrderResultBean.data, curType);
                payStep2Dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        payStep2Dialog.dismiss();
                        finish();
                    }
                });
            } else if (curType == 0) {
                WxApiUtils.pay(NoteActivity.this, payOrderResultBean.data);
            } else if (curType == 1) {
                // payV2 blocks until payment ends, so it runs on its own thread. The result map is
                // then posted as an SDK_PAY_FLAG message.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(NoteActivity.this);
                        Map<String, String> result = alipay.payV2(payOrderResultBean.data.payParam.alipay_app, true);
                        Log.i("msp", result.toString());
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mMainHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        } else if (url.equals(Constants.URL_MATERIAL_LIST + "dirmoredetails")) { // 素材列表
            // This answer fills the tip dialog's choice list.
            SucaiListBean musicInfoResponseBean = new Gson().fromJson(data.toString(), SucaiListBean.class);
            if (musicInfoResponseBean.code == 0) {
                zhuanPuTipDialog.set(musicInfoResponseBean.data);
            }
        } else if (url.equals(Constants.URL_UPLOAD_FILE + "scoreMaterialJson")) { // 上传乐谱json文件
            // The uploaded JSON's short URL goes into both factories. One second later the score
            // view is drawn to a JPEG and uploaded as the picture, which is the next step of the
            // chain.
            FileUploadBean musicInfoResponseBean = new Gson().fromJson(data.toString(), FileUploadBean.class);
            if (musicInfoResponseBean.code == 0) {
                saveFactory.setScoreJson(musicInfoResponseBean.data.short_url);
                releaseFactory.setScoreJson(musicInfoResponseBean.data.short_url);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (renderView != null) {
                            String scoreStr = getBitmapByView();
                            // An empty path means the bitmap could not be written. The loading
                            // dialog is closed, a toast is shown, and the chain stops here.
                            if (TextUtils.isEmpty(scoreStr)) {
                                LoadDialogMgr.instance().closeDialog();
                                TXToastUtil.getInstatnce().showMessage("乐谱图片保存失败");
                            } else {
                                uploadFile(scoreStr, "scoreMaterial");
                            }
                        }
                    }
                }, 1000);
            }
        } else if (url.equals(Constants.URL_UPLOAD_FILE + "scoreMaterial")) { // 上传乐谱图片
            FileUploadBean musicInfoResponseBean = new Gson().fromJson(data.toString(), FileUploadBean.class);
            // When the picture upload succeeds, the chain's last step is chosen. With clickType 0,
            // a known mid leads to update unless btnSaveOther started the chain, in which case a
            // new material is added; clickType 1 leads to release.
            if (musicInfoResponseBean.code == 0) {
                saveFactory.setScorePic(musicInfoResponseBean.data.short_url);
                releaseFactory.setScorePic(musicInfoResponseBean.data.short_url);

                if (clickType == 0) { // 保存
                    if (curMid != -1 && !isClickSaveOtherBtn) {
                        //更新素材
                        saveFactory.setMid(curMid);
                        update();
                    } else {
                        //新增素材
                        save();
                    }
                } else { // 发布
                    release();
                }
            }
        } else if (url.equals(Constants.URL_MATERIAL_ADD)) { // 新增素材
            // After an add, the new mid is kept, so the next plain save becomes an update.
            // isClickSaveBtn turns true only if btnSave was clicked at some point. It then makes
            // later btnSave clicks use saveTo 1, and it is reported back on back press.
            addSucaiResponseBean = new Gson().fromJson(data.toString(), SucaiBean.class);
            if (addSucaiResponseBean.code == 0) {
                LoadDialogMgr.instance().closeDialog();
                curMid = addSucaiResponseBean.data.mid;
                TXToastUtil.getInstatnce().showMessage("保存成功");
                zhuanPuTipDialog.dismiss();
                if (isFormClickSaveBtn) {
                    isClickSaveBtn = true;
                }
            }
        } else if (url.equals(Constants.URL_MATERIAL_UPDATE)) { // 修改素材
            // An update is handled like an add, except that a save that came from btnSave also
            // clears EditMusicActivity.isNewEdit.
            upDateSucaiResponseBean = new Gson().fromJson(data.toString(), SucaiBean.class);
            if (upDateSucaiResponseBean.code == 0) {
                LoadDialogMgr.instance().closeDialog();
                curMid = upDateSucaiResponseBean.data.mid;
                TXToastUtil.getInstatnce().showMessage("更新成功");
                zhuanPuTipDialog.dismiss();
                if (isFormClickSaveBtn) {
                    isClickSaveBtn = true;
                    EditMusicActivity.isNewEdit = false;
                }
            }
        } else if (url.equals(Constants.URL_RELEASE)) {
            // On success, a toast is shown and the tip dialog is dismissed. The loading dialog for
            // this step is closed in onRecvNetworkResponse, whatever the result.
            BaseBean result = new Gson().fromJson(data.toString(), BaseBean.class);
            if (result.code == 0) {
                TXToastUtil.getInstatnce().showMessage("发布成功");
                zhuanPuTipDialog.dismiss();
            }
        } else if (url.equals(Constants.URL_LIB_CLASS_LIST + "puzi")) {
            // The class list and price list are cached here. btnFabu checks that both are present
            // before opening the release dialog.
            libClassBean = new Gson().fromJson(data.toString(), LibClassBean.class);
        } else if (url.equals(Constants.URL_LIB_PRICE_LIST)) {
            priceListBean = new Gson().fromJson(data.toString(), PriceListBean.class);
        } else if (url.equals(Constants.URL_CREATE_PAY_ORDER)) {
            // This answers a balance payment (the plain tag). The step-2 dialog is closed and
            // score info is loaded again, so the server's buy flag decides whether payment is
            // still needed.
            BaseBean result = new Gson().fromJson(data.toString(), BaseBean.class);
            if (result.code == 0) {
                if (payStep2Dialog != null) {
                    payStep2Dialog.dismiss();
                }
                showLoading();
                getData();
            }
        }
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        super.onRecvNetworkResponse(event);
        // The publish answer, success, refusal or failure, ends the upload chain's loading dialog.
        if (Constants.URL_RELEASE.equals(event.requestTag)) {
            LoadDialogMgr.instance().closeDialog(this);
        }
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        // After the PayTask result arrives, the step-2 dialog is closed and score info is fetched
        // again, whatever the result status is. The buy flag from the server decides whether
        // another order is created.
        if (msg.what == SDK_PAY_FLAG) {
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            payResult.getResult();
            TextUtils.equals(payResult.getResultStatus(), "9000");
            if (payStep2Dialog != null) {
                payStep2Dialog.dismiss();
            }
            getData();
        }else if(msg.what == 10000){
            // Message 10000 comes from the OK button of the task result dialog. It submits
            // finalFenshu with the score's dimension type, so puziInfoBean must already be loaded.
            taskCompleted(puziInfoBean.data.dimension_type, finalFenshu);
        }
        return false;
    }

    /**
     * The percentage computed by processRecordMidi. It is stored just before the result dialog is
     * shown and read when message 10000 is handled.
     */
    private float finalFenshu;
    
    /**
     * isFormClickSaveBtn marks that btnSave has been used. isClickSaveBtn becomes true after such
     * a save is accepted by the server.
     */
    boolean isClickSaveBtn = false, isFormClickSaveBtn = false;
    /**
     * This flag is true only for the click that opened the dialog from btnSave Other. It forces an
     * add instead of an update when the picture upload completes.
     */
    boolean isClickSaveOtherBtn = false;

    @Override
    public void onClick(View view) {
        // The flag is reset on every click, so only a btnSaveOther click leaves it set while its
        // dialog is open.
        isClickSaveOtherBtn = false;

        if (view == btnBack) {
            // Returns the current material id to the caller, the same way onBackPressed does.
            Intent intent = new Intent();
            intent.putExtra("curMid", curMid);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (view == btnSave) {
            // saveTo becomes 1 once a save from btnSave has succeeded, when the screen was opened
            // from another page, or when the edit is not new; otherwise it is 0. The dialog then
            // collects name and intro before the chain starts.
            isFormClickSaveBtn = true;
            clickType = 0;
            if (isClickSaveBtn || fromPage != 0 || !EditMusicActivity.isNewEdit) {
                saveFactory.setSaveTo(1);
            } else {
                saveFactory.setSaveTo(0);
            }
            zhuanPuTipDialog.show1(musicModule);
        } else if (view == btnSaveOther) {
            // This behaves like btnSave, except that isClickSaveOtherBtn makes the chain end in an
            // add even when curMid is known.
            clickType = 0;
            isClickSaveOtherBtn = true;
            zhuanPuTipDialog.show1(musicModule);
        } else if (view == btnShare) {
            // The share data is taken from the newest available answer: update first, then add,
            // then score info. If none has arrived yet, the user is asked to retry.
            if (upDateSucaiResponseBean != null) {
                ShareDialog dialog = new ShareDialog(NoteActivity.this);
                dialog.show(upDateSucaiResponseBean.data.share_title,
                        upDateSucaiResponseBean.data.share_title,
                        upDateSucaiResponseBean.data.share_url, null);
            } else if (addSucaiResponseBean != null) {
                ShareDialog dialog = new ShareDialog(NoteActivity.this);
                dialog.show(addSucaiResponseBean.data.share_title,
                        addSucaiResponseBean.data.share_title,
                        addSucaiResponseBean.data.share_url, null);
            } else if (puziInfoBean != null) {
                ShareDialog dialog = new ShareDialog(NoteActivity.this);
                dialog.show(puziInfoBean.data.share_title, puziInfoBean.data.share_title,
                        puziInfoBean.data.share_url, null);
            } else {
                TXToastUtil.getInstatnce().showMessage("正在加载，请稍后再试");
            }
        } else if (view == btnChongFu) {
        } else if (view == tvTempo) {
            // The dialog is rebuilt before it is shown, so its seek bar reflects the current tempo
            // value.
            initTempoDialog();
            tempoDialog.show();
        } else if (view == btnGusheng) {
        } else if (view == btnEdit) {
            // The copy into the application static and the player's stop and release run off the
            // UI thread. The editor is then chosen by isBasicMode and opened with puziInfoBean's
            // id, which requires score info to have loaded.
            if (musicModule != null) {
                showLoading();
                new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object[] objects) {
                        MusicalApplication.currentEditMusicModule = MusicModule.copy(musicModule);
                        if (renderView.midiPlayer != null) {
                            renderView.midiPlayer.stop();
                            renderView.midiPlayer.release();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        Intent it = null;
                        if ("1".equals(musicModule.isBasicMode)) {
                            it = new Intent(NoteActivity.this, BasicEditMusicActivity.class);
                        } else {
                            it = new Intent(NoteActivity.this, EditMusicActivity.class);
                        }
                        it.putExtra("curMid", puziInfoBean.data.id);
                        it.putExtra("fromPage", 1);
                        startActivity(it);
                        hideLoading();
                    }
                }.execute();
            }
        } else if (view == btnShengyin) {
            TXToastUtil.getInstatnce().showMessage("声音");
        } else if (view == btn_metronome) {
        } else if (view == btnBofang) {
            // One button cycles through three states: resume when paused, pause when playing,
            // otherwise start from 0. play gets the negated repeat and metronome check states and
            // the drum check state, and loading stays visible until the music has loaded.
            if (renderView.midiPlayer != null && renderView.midiPlayer.isPause()) {
                renderView.midiPlayer.continuePlay();
            } else if (renderView.midiPlayer != null && renderView.midiPlayer.isPlaying()) {
                renderView.midiPlayer.pause();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (renderView.midiPlayer != null) {
                            renderView.midiPlayer.play(!cbRepeat.isChecked(), !cbMetronome.isChecked(), cbDrumSound.isChecked(), 0, new BeatPlayerListener.MusicLoadListener() {
                                @Override
                                public void MusicLoadFinish() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoading();
                                        }
                                    });
                                }
                            });
                        }
                    }
                }).start();

                showLoading();

            }
        } else if (view == btnTingzhi) {
            // Stopping also ends recording, because stop sets startRecordTime to 0.
            stop();
        } else if (view == btnBuyRecord) {
            // Both the buy-record and comment screens are opened with the score's lid, so score
            // info must have loaded.
            Intent it = new Intent(this, BuyRecordListActivity.class);
            it.putExtra("lid", puziInfoBean.data.lid);
            startActivity(it);
        } else if (view == btnComment) {
            Intent it = new Intent(this, CommentListActivity.class);
            it.putExtra("lid", puziInfoBean.data.lid);
            startActivity(it);
        } else if (view == btnFabu) {
            // Releasing needs the class and price lists. Any missing list is requested again and
            // the user is asked to retry, instead of the dialog opening with partial data.
            clickType = 1;
            if (libClassBean == null || priceListBean == null) {
                if (libClassBean == null) {
                    getClassList();
                }
                if (priceListBean == null) {
                    getPriceList();
                }
                TXToastUtil.getInstatnce().showMessage("正在加载，请稍后再试");
                return;
            }
            zhuanPuTipDialog.show2(musicModule, libClassBean.data, priceListBean.data);
        } else if (view == imgDelMusic) {
            // Removing music clears the audio and its offset, then renders the working copy
            // without a sound file.
            tvMusicName.setText("添加音乐");
            mSoundFile = null;
            musicOffset = 0;
            reload(musicCopyModule, -1, false);
        } else if (view.getId() == R.id.rlAddMusic) {
            // The picked audio comes back to onActivityResult under request code 10001.
            Intent intent = new Intent();
            intent.setType("audio/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 10001);
        }else if (view.getId() == R.id.btnStartTask) {
            // A task needs a connected MIDI device and at least one stored channel above 0. The
            // button's text decides whether this click starts a task or ends it.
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

            int leftChannel = SharePrefsUtil.getInt(getApplicationContext(), "BasicLeftChannel", 0);
            int rightChannel = SharePrefsUtil.getInt(getApplicationContext(), "BasicRightChannel", 0);
            if (leftChannel <= 0 && rightChannel <= 0){
                TXToastUtil.getInstatnce().showMessage("请先匹配设备");
                return;
            }

            if (btnStartTask.getText().toString().equals("开始任务")){
                // Worked example: tempo 90 with 3 beats gives 60000 / 90 * 3 = 2000 ms of
                // count-in, which is subtracted from message times and the task duration.
                prepareTime = 60000.0 / musicModule.measures.get(0).tempo * musicModule.measures.get(0).beat;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (renderView.midiPlayer != null) {
                            renderView.midiPlayer.play(!cbRepeat.isChecked(),
                                    !cbMetronome.isChecked(),
                                    false,
                                    0,
                                    new BeatPlayerListener.MusicLoadListener() {
                                        // Recording starts only once the music has loaded, so
                                        // startRecordTime marks the real start of playback.
                                        // recordCount and the message list begin empty for this
                                        // task.
                                        @Override
                                        public void MusicLoadFinish() {
                                            startRecordTime = System.currentTimeMillis();
                                            recordCount = 0;
                                            isRecord = true;
                                            recordLists.clear();
                                            // MidiThread keeps looping until onDestroy quits its
                                            // looper, so after the first task isAlive stays true
                                            // and start is not called again.
                                            if (!midiReceiveThread.isAlive()){
                                                midiReceiveThread.start();
                                            }
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideLoading();
                                                    ToastUtils.s(getApplicationContext(), "MusicLoadListener");

                                                }
                                            });
                                        }
                                    });
                        }
                    }
                }).start();
                // The list is cleared right away as well, so scoring cannot see messages from an
                // earlier task while loading is still in progress.
                recordLists.clear();
                showLoading();
                TXToastUtil.getInstatnce().showMessage("播放");
                btnStartTask.setText("结束任务");
                btnBofang.setChecked(true);
            }else {
                long currentTime = System.currentTimeMillis();
                // Example: a start at 10000, an end at 47000 and a 2000 ms count-in give 35000 ms
                // of task time.
                distanceTimeForRecord = (long) (currentTime - startRecordTime - prepareTime);
                // stop sets startRecordTime to 0 before scoring, so MidiThread records nothing
                // more.
                stop();
                processRecordMidi();
            }
        }
    }

    /**
     * Created with the activity and started by the first task, once its music has loaded.
     */
    private MidiThread midiReceiveThread = new MidiThread();

    /**
     * A looper thread whose handler turns each forwarded MIDI event into a MidiMsg. The message's
     * time is made relative to the end of the count-in, minus a further 270 ms. For example, a
     * start at 10000, a 2000 ms count-in and an event at 12895 give 12895 - 10000 - 2000 - 270 =
     * 625.
     */
    private final class MidiThread extends Thread {
        public Handler sonHandler = null;
        @Override
        public void run() {
            super.run();
            Looper.prepare();
            // 绑定handler到本线程的Looper对象
            sonHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    TXNativeEvent event = (TXNativeEvent) msg.obj;
                    // startRecordTime is positive only between a task's music load and stop. At
                    // other times (-1 or 0) events are dropped.
                    if (startRecordTime > 0) {
                        MidiObject.MidiMsg midiMsg = new MidiObject.MidiMsg();
                        midiMsg.midiChannel = event.midiChannel;
                        midiMsg.timeStamp = event.timeStamp - startRecordTime - (long)prepareTime - 270;
                        recordLists.add(midiMsg);
                    }
                }
            };

            // 开始执行后续消息循环
            Looper.loop();
        }
    }

    private void initTempoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                R.style.alert_dialog_1);
        builder.setTitle("");
        View contentNet = LayoutInflater.from(this).inflate(
                R.layout.dialog_tempo_percent, null);
        contentNet.setLayoutParams(new FrameLayout.LayoutParams(TXSysInfoUtils
                .getDisplayMetrics(this).widthPixels,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        SeekBar seekBar = (SeekBar) contentNet.findViewById(R.id.seekBar);
        // The seek bar opens at the stored tempo value, so reopening the dialog does not reset the
        // user's choice.
        seekBar.setProgress(tempo);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label and the field change while dragging. The score is recalculated
                // once, on release.
                tvTempo.setText((progress + 50) + "%");
                tempo = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, every measure's tempo is scaled by (tempo + 50) / 100 off the UI
                // thread, and the working copy is rendered again.
                tempoDialog.hide();
				// 按当前速度重算各小节
                showLoading();
                new AsyncTask<Object,Object,Object>(){
                    @Override
                    protected Object doInBackground(Object[] objects) {
                        // The copy is rebuilt from musicModule rather than scaled in place, so two
                        // changes to 80% give 80%, not 64%.
                        musicCopyModule.measures.clear();
                        for (MeasureModule measure : musicModule.measures){
                            MeasureModule newMeasure =  MeasureModule.copy(measure);
                            // Example: tempo 120 with progress 30 gives 120 * 80 / 100 = 96; with
                            // column 4 the duration unit is 60000 / 96 / 4 = 156.25 ms.
                            double newTempo = measure.tempo * (tempo + 50) / 100.0;
                            newMeasure.tempo = newTempo;
                            newMeasure.durationUnit = 60000.0 / newMeasure.tempo / (double)newMeasure.column;
                            // Note durations depend on the new durationUnit, so they are
                            // recalculated before the measure is added.
                            updateCurrentTempo(newMeasure);
                            musicCopyModule.measures.add(newMeasure);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        hideLoading();
                        reload(musicCopyModule, -1, false);
                    }
                }.execute();

            }
        });

        builder.setView(contentNet);

        tempoDialog = builder.create();
    }

    /**
     * Recomputes every note's base duration, and each tuplet's duration, from the measure's
     * already-updated durationUnit. It changes the notes inside the given MeasureModule.
     */
    void updateCurrentTempo(MeasureModule measureModule){
        for (int i = 0; i < measureModule.columnDatas.size(); i++) {
            ArrayList<Note> noteArrayList = measureModule.columnDatas.get(i);
            // Example: a durationUnit of 156.25 with columnNum 4 and baseColumnNum 2 gives (int)
            // (156.25 / 2) = 78.
            for (Note note : noteArrayList) {
                // 按新速度重算每个note的时值
                note.baseDuration = (int) (measureModule.durationUnit / (note.columnNum / note.baseColumnNum));
                // 连音需要重算连音时值
                if (note.tupletNum > 0) {
                    // Tuplet durations by column count: 3 gives two units, or one when
                    // baseColumnNum is 2. Counts 5 to 7 give one unit, or half. 16 gives a
                    // quarter. Any other count gives half a unit, or a quarter when baseColumnNum
                    // is 2.
                    if (note.columnNum == 3) { // 三连音
                        note.tupletDuration = measureModule.durationUnit * 2;
                        if (note.baseColumnNum == 2) {
                            note.tupletDuration = measureModule.durationUnit;
                        }
                    } else if (note.columnNum == 5 || note.columnNum == 6 || note.columnNum == 7) {
                        note.tupletDuration = measureModule.durationUnit;
                        if (note.baseColumnNum == 2) {
                            note.tupletDuration = measureModule.durationUnit / 2;
                        }
                    } else if (note.columnNum == 16){
                        note.tupletDuration = measureModule.durationUnit / 4;
                    } else {
                        note.tupletDuration = measureModule.durationUnit / 2;
                        if (note.baseColumnNum == 2) {
                            note.tupletDuration = measureModule.durationUnit / 4;
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared by btnTingzhi and the end of a task. It halts playback and the view, and setting
     * startRecordTime to 0 stops MidiThread from adding messages.
     */
    void stop(){
        cbPlay.setChecked(false);
        renderView.midiPlayer.stop();
        renderView.stop();
        startRecordTime = 0;
        isRecord = false;
        // btnBofang is the same view as cbPlay. It is unchecked here through uiHandler after the
        // direct uncheck above.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                btnBofang.setChecked(false);
            }
        });
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);

        // MIDI messages go to MidiThread so their timestamps are handled off the UI thread. Device
        // add and remove events update the status label.
        if (event.eventType.contains("onReceiveMidiMsg")){
            // 接收线程未启动前无需转发
            if (midiReceiveThread.sonHandler != null) {
                Message msg = new Message();
                msg.obj = event;
                midiReceiveThread.sonHandler.sendMessage(msg);
            }
        }else {
            if (event.eventType.equals("onDeviceAdd")) {
                tvDeviceStat.setText("已连接");
            } else if (event.eventType.equals("onDeviceRemove")) {
                tvDeviceStat.setText("未连接");
            } else if (event.eventType.equals("onDeviceStatusChange")) {
                MidiDeviceStatus deviceStatus = (MidiDeviceStatus) event.obj;
            }
        }
    }

    /**
     * Scores a finished task. The expected note times are built for every completed pass, each
     * recorded message is matched to at most one note of the same instrument, and matched notes
     * over expected notes gives the percentage. Waits 500 ms, scores on a worker thread, then
     * shows the result dialog on the UI thread.
     */
    void processRecordMidi(){
        showLoading();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 匹配要练习的note信息
                        int leftChannel = SharePrefsUtil.getInt(getApplicationContext(), "BasicLeftChannel", 0);
                        // The stored channels are used only for basic mode, where raw MIDI
                        // messages are turned into instrument types.
                        int rightChannel = SharePrefsUtil.getInt(getApplicationContext(), "BasicRightChannel", 0);
                        ArrayList<Note> recordNoteLists = new ArrayList<>(); // 练习时，需要被匹配的note
                        ArrayList<Note> matchNotes = new ArrayList<>(); // 匹配的note
                        float messageStartTimeStamp = 0;
                        // The expected notes are listed once per completed pass.
                        // messageStartTimeStamp keeps growing across passes, so the notes of the
                        // second pass sit one whole score length later.
                        for (int i = 0; i < recordCount; i ++) {
                            for (int k = 0; k < musicModule.measures.size(); k++) {
                                MeasureModule measureModule = musicModule.measures.get(k);
                                // Only the first beat columns of each measure are scanned, meaning
                                // columnDatas indices from 0 up to beat - 1.
                                for (int j = 0; j < measureModule.beat; j++) { // 遍历每一拍
                                    ArrayList<Note> noteArrayList = measureModule.columnDatas.get(j);
                                    for (int m = 0; m < noteArrayList.size(); m ++) {
                                        Note note = noteArrayList.get(m);
                                        // Only selected notes of instruments other than 14, 15, 16
                                        // and 7 are expected. Each is copied, so the matching step
                                        // can mark the copies without touching the score.
                                        if (note.selected && note.instrumentType != 14 && note.instrumentType != 15 && note.instrumentType != 16 && note.instrumentType != 7 && note.instrumentType != 7){
                                            Note newNote = new Note();
                                            newNote.instrumentType = note.instrumentType; // 获取响应midi消息时，需要用到
                                            newNote.baseDuration = note.baseDuration;
                                            // Example: tempo 120 gives a quarter of 500 ms. With
                                            // groupIndex 1, m 1, columnNum 4, baseDuration 125 and
                                            // offset 0, the note time is 500 + 1 * 125 = 625.
                                            double quarterDurationUnit = (60000.0 / measureModule.tempo);
                                            int addQuarterDurationTimes = m % note.columnNum;
                                            newNote.timeStamp = (long) ((long) (note.groupIndex * quarterDurationUnit + addQuarterDurationTimes * note.baseDuration) + messageStartTimeStamp);

                                            recordNoteLists.add(newNote);
                                        }
                                    }
                                }
                                // Each measure moves the offset forward by its full length; for
                                // example, 4 beats at tempo 120 add 2000 ms.
                                messageStartTimeStamp = (float) (messageStartTimeStamp + measureModule.beat * 60000.0 / measureModule.tempo);
                            }
                        }

                        for (int i = 0; i < recordLists.size(); i++){
                            MidiObject.MidiMsg recordMsg = recordLists.get(i);
                            // Basic mode turns messages into instrument types from the stored left
                            // and right channels. Other modes use the message's own mapping. A
                            // result of -1 means the message is ignored.
                            if (musicModule.isBasicMode.equals("1")){ // 基础模式，需要重新翻译midiMsg音频转换成音符
                                recordMsg.parseBasicInstrumentType(leftChannel, rightChannel);
                            }else {
                                recordMsg.parseInstrumentType();
                            }
                            if (recordMsg.instrumentType != -1){
                                ArrayList<Note> targetNote = new ArrayList<>();
                                for (int j = 0; j < recordNoteLists.size(); j++) {
                                    Note recordNote = recordNoteLists.get(j);
                                    if (recordNote.instrumentType == recordMsg.instrumentType){
                                        targetNote.add(recordNote);
                                    }
                                }

                                // Candidates are tried in list order, which is time order within a
                                // pass, so each message takes the earliest open note it fits.
                                for (int j = 0; j < targetNote.size(); j++){
                                    Note note = targetNote.get(j);
                                    double noteStartTimeStamp = note.baseDuration;
                                    double noteTimeStampLeft = note.timeStamp - note.baseDuration / 2.0; // 左偏移防误差
                                    double noteTimeStampRight = note.timeStamp + note.baseDuration / 2.0; // 右偏移防误差
                                    // The window is open on both ends and half a base duration
                                    // wide on each side. For example, a note at 625 with
                                    // baseDuration 125 accepts messages in (562.5, 687.5). Only
                                    // the first note of the same instrument whose window fits and
                                    // that no earlier message took is taken.
                                    if (!note.selected && recordMsg.timeStamp > noteTimeStampLeft && recordMsg.timeStamp < noteTimeStampRight){
                                        note.selected = true;
                                        matchNotes.add(note);
                                        break;
                                    }
                                }
                            }
                        }
                        ArrayList<Note> selects = matchNotes;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // distanceTimeForRecord is a long, so each division drops the
                                // remainder. For example, 95000 ms gives 0 hours, 1 minute and 35
                                // seconds.
                                float hour = distanceTimeForRecord / 1000 / 60 / 60;
                                float minute = distanceTimeForRecord / 1000 / 60 % 60;
                                float second = distanceTimeForRecord / 1000 % 60;

                                String tempDistanceStr = "";
                                float tempPercent = 0;
                                // If no full pass was completed, the score is 0 whatever was hit.
                                // Otherwise the percentage uses integer division; for example, 7
                                // matched of 9 expected gives 77.
                                if (recordCount <= 0){
                                    tempDistanceStr = "未完成1次完整曲目演奏，\n本次练习得分为" + 0.0F + "分";
                                }else {
                                    if (!recordNoteLists.isEmpty()) {
                                        tempPercent = selects.size() * 100 / recordNoteLists.size();
                                    }
                                    tempDistanceStr = "本次得分:" + tempPercent + "分";
                                }

                                StringBuilder distanceStr = new StringBuilder();
                                // Only the largest non-zero unit is shown: hours if any, else
                                // minutes, else seconds. A duration under one second shows
                                // nothing.
                                if (hour > 0){
                                    distanceStr.append(hour + "小时");
                                }else if (minute > 0) {
                                    if (distanceStr.length() > 0){
                                        distanceStr.append(":");
                                    }
                                    distanceStr.append((minute + ":分"));
                                } else if (second > 0){
                                    if (distanceStr.length() > 0){
                                        distanceStr.append(":");
                                    }
                                    distanceStr.append((second + "秒"));
                                }
                                StringBuilder destr = new StringBuilder();
                                for (int i = 0; i < recordNoteLists.size(); i++){
                                    destr.append(recordNoteLists.get(i).timeStamp + "\n");
                                }
                                StringBuilder msgStr = new StringBuilder();
                                for (int i = 0; i < recordLists.size(); i++){
                                    msgStr.append(recordLists.get(i).timeStamp + "\n");
                                }
                                // The score is kept for the OK handler, which posts message 10000
                                // to submit it.
                                finalFenshu = tempPercent;
                                ErrorDialog transactionDetail = new ErrorDialog(NoteActivity.this, new ErrorDialog.OnOkClickListener() {
                                    @Override
                                    public void onOkClickListener() {
                                        TXToastUtil.getInstatnce().showMessage("按钮");
                                        mMainHandler.sendEmptyMessage(10000);
                                    }
                                });
                                ((TextView)transactionDetail.findViewById(R.id.tvTitle)).setText("任务提醒");
                                ((TextView)transactionDetail.findViewById(R.id.tvContent)).setText("本次做任务时长\n" + distanceStr + "\n" + tempDistanceStr + "\n确认提交本次时长将记录在任务中");
                                transactionDetail.show();
                                // The task state is reset so that the next click of the button
                                // starts a fresh task.
                                btnStartTask.setText("开始任务");
                                startRecordTime = -1;
                                isRecord = false;
                                recordCount = 0;
                            }
                        });
                    }
                }).start();
            }
        }, 500);
    }

    /**
     * Decodes the chosen audio on a background thread, converts it to 44100 Hz stereo if needed,
     * then reloads musicCopyModule on the UI thread with the offset stored for this URI. The
     * loading dialog and isLoading are set by the caller's thread right after the worker starts.
     */
    void loadMusicFile(File mfile, final Uri muri, final int saveOrUpdate){
        Thread t = new Thread () {
            @Override
            public void run(){
                try {
                    // A null SoundFile is turned into an exception, so it takes the same failure
                    // path as decoding errors.
                    mSoundFile = SoundFile.create(mfile.getAbsolutePath(), null);
                    if (mSoundFile == null) {
                        throw new IOException("cannot decode " + mfile.getName());
                    }
                    int sampleRate = mSoundFile.getSampleRate();
                    // Audio at any other rate is converted to 44100 Hz stereo, and the file's
                    // rate, channel count and sample count are updated to match. Example: 1000
                    // samples at 22050 Hz become floor(1000 * 44100 / 22050) = 2000.
                    if (sampleRate != 44100) { // 重采样
                        ShortBuffer buffer;
                        int sampleRate2 = 44100;
                        double conv = (sampleRate2 * (double) mSoundFile.getSamples().remaining()) / sampleRate;
                        int newLen = (int) Math.ceil(conv);

                        AudioBufferConverter converter = new AudioBufferConverter();
                        buffer = converter.convert(mSoundFile.getSamples(),
                                sampleRate, mSoundFile.getChannels(),
                                sampleRate2, 2);

                        mSoundFile.mDecodedSamples = buffer;
                        ((Buffer) mSoundFile.mDecodedSamples).rewind();
                        mSoundFile.mSampleRate = sampleRate2;
                        mSoundFile.mChannels = 2;
                        int num = (int) Math.floor(
                                mSoundFile.getNumSamples() * (double) sampleRate2 / sampleRate);
                        mSoundFile.mNumSamples = num;

                        mSoundFile.reSample();
                    } else {
                        ((Buffer) mSoundFile.getSamples()).rewind();
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadDialogMgr.instance().closeDialog();
                            isLoading = false;
                            ToastUtils.s(getApplicationContext(), e.toString());
                        }
                    });
                    return;
                }

                Runnable runnable = new Runnable() {
                    public void run() {
                        // The offset is stored per music URI string and defaults to "0". The
                        // render then uses the working copy, so any tempo change is kept.
                        String valueS = SharePrefsUtil.getString(NoteActivity.this, muri.toString(), "0");
                        musicOffset = Double.valueOf(valueS);
                        reload(musicCopyModule, saveOrUpdate, false);
                    }
                };

                runOnUiThread(runnable);
            }
        };

        t.start();
        LoadDialogMgr.instance().showDialog();
        isLoading = true;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10001 comes from the rlAddMusic click. saveOrUpdate -1 means the render
        // that follows does not upload anything.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            Uri data1 = data.getData();
            File mfile = new File(FileUtils.getPhotoPathFromContentUri(this,
                    data1));
            tvMusicName.setText(mfile.getName());
            loadMusicFile(mfile, data1, -1);
        }
    }

    /**
     * Asks for score info using the id and type extras, defaulting to 0. It is called on open when
     * fromPage is not 0, and again after a payment.
     */
    private void getData() {
        KejianFactory kejianFactory =  new KejianFactory();
        kejianFactory.setId(getIntent().getIntExtra("id", 0));
        kejianFactory.setType(getIntent().getIntExtra("type", 0));
        String url = kejianFactory.getUrlWithQueryString(Constants.URL_SCORE_INFO);
        AppManager.getInstance().makeGetRequest(url, kejianFactory.create(), Constants.URL_SCORE_INFO);
    }

    private void createOrder() {
        // Creates an order for the score's lid with type 0. The answer opens PayDialog.
        CreaterOrderFactory orderFactory = new CreaterOrderFactory();
        orderFactory.setId(puziInfoBean.data.lid);
        orderFactory.setType(0);
        String url = orderFactory.getUrlWithQueryString(Constants.URL_CREATE_ORDER);
        AppManager.getInstance().makePostRequest(url, orderFactory.create(), Constants.URL_CREATE_ORDER);
    }

    /**
     * The pay way of the most recent pay request. It is part of the response tag, and the scan
     * branch tests it.
     */
    private String payType;
    /**
     * payType is stored before posting because the answer's tag and its branch both depend on it.
     * A newer call overwrites it.
     */
    private void createPayOrder(CreateOrderResultBean.CreateOrderResult data, String payWay) {
        payType = payWay;
        CreaterOrderFactory orderFactory = new CreaterOrderFactory();
        orderFactory.setOrderID(data.order_id);
        orderFactory.setPay_way(payWay);
        String url = orderFactory.getUrlWithQueryString(Constants.URL_CREATE_PAY_ORDER);
        AppManager.getInstance().makePostRequest(url, orderFactory.create(), Constants.URL_CREATE_PAY_ORDER+payType);
    }

    // 保存素材
    private void save() {
        // Adds a new material with type 0. The lid is attached only when score info has loaded.
        saveFactory.setType(0);
        if (puziInfoBean != null) {
            saveFactory.setLid(puziInfoBean.data.lid);
        }
        String url = saveFactory.getUrlWithQueryString(Constants.URL_MATERIAL_ADD);
        AppManager.getInstance().makePostRequest(url, saveFactory.create(), Constants.URL_MATERIAL_ADD);
    }

    // 修改素材
    private void update() {
        // Posts saveFactory as an update. The caller sets the mid just before this call.
        saveFactory.setType(0);
        String url = saveFactory.getUrlWithQueryString(Constants.URL_MATERIAL_UPDATE);
        AppManager.getInstance().makePostRequest(url, saveFactory.create(), Constants.URL_MATERIAL_UPDATE);
    }

    // 发布素材
    private void release() {
        // Posts releaseFactory's parameters to URL_RELEASE. The answer shows a toast in
        // onResponseSuccess and closes the loading dialog in onRecvNetworkResponse.
        releaseFactory.setType(0);
        String url = saveFactory.getUrlWithQueryString(Constants.URL_RELEASE);
        AppManager.getInstance().makePostRequest(url, releaseFactory.create(), Constants.URL_RELEASE);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while anything is loading, so the caller cannot get a result while a
        // render or download is still in progress.
        if (isLoading) {
            return;
        }
        if (renderView.midiPlayer != null) {
            renderView.midiPlayer.stop();
        }
        Intent intent = new Intent();
        intent.putExtra("curMid", curMid);
        // isClickSaveBtn is returned only after an add has succeeded. curMid is always returned.
        if (addSucaiResponseBean != null) {
            intent.putExtra("isClickSaveBtn", isClickSaveBtn);
        }
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player and the view are released and the field is set to null. reload's posted work
        // checks for null renderView and stops early.
        if (renderView != null) {
            if (renderView.midiPlayer != null) {
                renderView.midiPlayer.stop();
                renderView.midiPlayer.release();
                renderView.midiPlayer = null;
            }

            renderView.release();
            renderView = null;
        }
        // Quitting the looper ends MidiThread. Without it the thread would keep running after the
        // activity is gone.
        if (midiReceiveThread.sonHandler != null){
            midiReceiveThread.sonHandler.getLooper().quit();
        }
        // Clearing the URI stops the next NoteActivity from reloading this music by mistake.
        MusicalApplication.musicUri = null;
    }

    // 从网络上下载文件到指定目录并返回文件路径
    private String downloadFile(final String url) {
        // Starts an asynchronous OkHttp download of the score file. Its callback saves the file to
        // external storage, decodes it into musicModule and musicCopyModule, and renders it. The
        // method returns before the callback runs.
        LoadDialogMgr.instance().showDialog();
        isLoading = true;
        final String[] filePath = {""};
        Log.i("DOWNLOAD","startTime="+System.currentTimeMillis());
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);

        // 异步任务
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // 下载失败
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        LoadDialogMgr.instance().closeDialog();
                        isLoading = false;
                        ToastUtils.s(getApplicationContext(), e.toString());
                    }
                });
                Log.i("DOWNLOAD","download failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int len = 0;
                byte[] buf = new byte[2048];
                FileOutputStream fos = null;
                // 储存下载文件的目录
                String savePath = Environment.getExternalStorageDirectory().getAbsolutePath();

                try {
                    InputStream is = response.body().byteStream();
                    long total = response.body().contentLength();

                    // The file is named after the last path segment of the URL and saved in the
                    // external storage root.
                    File file = new File(savePath, url.substring(url.lastIndexOf("/") + 1));
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // 下载完成
                    Log.i("DOWNLOAD","download success");
                    filePath[0] = file.getAbsolutePath();

                    String resultStr = FileUtils.getFileString(filePath[0]);

                    Log.i("result---------->", resultStr);
                    // The file holds Base64 text of GZip-compressed MusicModule JSON. This undoes
                    // the packing that reload uses before uploading.
                    String s = GZipUtil.uncompressToString(Base64.decode(resultStr.getBytes(), Base64.DEFAULT));
                    Log.i("result------------>", s);

                    musicModule = new Gson().fromJson(s, MusicModule.class);
                    musicCopyModule = MusicModule.copy(musicModule);
                    Log.i("musicModule---------->", new Gson().toJson(musicModule));
                    if(musicModule == null){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadDialogMgr.instance().closeDialog();
                                isLoading = false;
                                ToastUtils.s(getApplicationContext(), "乐谱下载失败，请重试.");
                            }
                        });
                        return;
                    }
                    // This path runs only when fromPage is not 0, because getData is not called
                    // otherwise. reload's save and update branches are therefore skipped, and it
                    // only renders.
                    reload(musicModule, 1, false);

                    if (is != null) is.close();
                    fos.close();
                } catch (final Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            LoadDialogMgr.instance().closeDialog();
                            isLoading = false;
                            ToastUtils.s(getApplicationContext(), e.toString());
                        }
                    });
                    Log.i("DOWNLOAD","download failed");
                } finally {
                    // The file stream and the response are closed whether decoding succeeded,
                    // failed or returned early.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } finally {
                        response.close();
                    }
                }
            }
        });
        return filePath[0];
    }

    /**
     * Renders the given module into renderView after a 1 s delay on the UI looper. When the music
     * has loaded it may pack the module and upload it. saveOrUpdate (0 save, 1 update, other none)
     * matters only when fromPage is 0, and isDialogOkClick takes priority over it.
     */
    private void reload(final MusicModule musicModule, final int saveOrUpdate, final boolean isDialogOkClick){
        LoadDialogMgr.instance().showDialog();
        isLoading = true;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (musicModule.measures.size() > 0){
                    MeasureModule measureModule = musicModule.measures.get(0);
                    // Basic mode is chosen from the first measure's first column. Example: 32
                    // notes with a group column of 4 give 8, which is below 17, so the mode
                    // becomes basic before the line count is picked.
                    if (measureModule.columnDatas.get(0).size() / measureModule.groupInfo.get(0).column < 17){
                        musicModule.isBasicMode = "1";
                    }
                }
                if ("1".equals(musicModule.isBasicMode)){
                    XMLGenerator.totalLines = XMLGenerator.basicLineCount;
                }else {
                    XMLGenerator.totalLines = XMLGenerator.normalLineCount;
                }
                final String scoreStr = XMLGenerator.generalXML(musicModule, getApplicationContext(), -1);
                // If the XML is empty or the view has been destroyed, nothing is rendered and the
                // player listener is not replaced.
                if (TextUtils.isEmpty(scoreStr) || renderView == null) {
                    return;
                }
                Log.d("----render----------->", scoreStr);
                final int width = renderView.getWidth();
                final int height = renderView.getHeight();
                Log.w("tv_width", "hahahahaha width=   " + renderView.getWidth());
                Log.w("tv_height", "hahahahahah height =" + renderView.getHeight());
                final String prepareScoreStr = XMLGenerator.generalPrepareXML(musicModule, getApplicationContext(), 0);
                // Sets the listener that drives the count-in dialog during play.
                renderView.prepareListener = prepareListener;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The width and height are captured before the UI runnable, so renderXML
                        // gets the view's size at the time this runs.
                        renderView.renderXML(prepareScoreStr, scoreStr, musicModule.intro, width, height, mSoundFile, musicOffset, new BeatPlayerListener.MusicLoadListener() {
                            @Override
                            public void MusicLoadFinish() {
                                isLoading = false;
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A confirmed dialog packs the module as GZip plus Base64
                                        // into a timestamped .mxml file and uploads it as
                                        // scoreMaterialJson, which starts the upload chain.
                                        if (isDialogOkClick) {
                                            byte[] resultArr = GZipUtil.compress(new Gson().toJson(musicModule), "UTF-8");
                                            String resultStr = new String(android.util.Base64.encode(resultArr, Base64.DEFAULT));
                                            Log.i("result------------>", GZipUtil.uncompressToString(Base64.decode(resultStr.getBytes(), Base64.DEFAULT)));
                                            String s = TXFileUtils.writeTxtToFile(resultStr, Environment.getExternalStorageDirectory().getAbsolutePath(), "/" + TXDateUtil.getCurDateStr("yyyyMMddHHmmss") + ".mxml");
                                            uploadFile(s, "scoreMaterialJson");
                                        } else if (fromPage == 0) {
                                            if (saveOrUpdate == 0) { // 保存
                                                clickType = 0;
                                                saveFactory.setSaveTo(-1);
                                                saveFactory.setName(name);
                                                saveFactory.setIntro(remark);
                                                byte[] resultArr = GZipUtil.compress(new Gson().toJson(musicModule), "UTF-8");
                                                String resultStr = new String(android.util.Base64.encode(resultArr, Base64.DEFAULT));
                                                Log.i("result------------>", GZipUtil.uncompressToString(Base64.decode(resultStr.getBytes(), Base64.DEFAULT)));
                                                String s = TXFileUtils.writeTxtToFile(resultStr, Environment.getExternalStorageDirectory().getAbsolutePath(), "/" + TXDateUtil.getCurDateStr("yyyyMMddHHmmss") + ".mxml");
                                                uploadFile(s, "scoreMaterialJson");
                                            } else if (saveOrUpdate == 1) { // 更新
                                                clickType = 0;
                                                saveFactory.setSaveTo(0);
                                                saveFactory.setName(name);
                                                saveFactory.setIntro(remark);
                                                byte[] resultArr = GZipUtil.compress(new Gson().toJson(musicModule), "UTF-8");
                                                String resultStr = new String(android.util.Base64.encode(resultArr, Base64.DEFAULT));
                                                Log.i("result------------>", GZipUtil.uncompressToString(Base64.decode(resultStr.getBytes(), Base64.DEFAULT)));
                                                String s = TXFileUtils.writeTxtToFile(resultStr, Environment.getExternalStorageDirectory().getAbsolutePath(), "/" + TXDateUtil.getCurDateStr("yyyyMMddHHmmss") + ".mxml");
                                                uploadFile(s, "scoreMaterialJson");
                                            } else {
                                                LoadDialogMgr.instance().closeDialog();
                                            }
                                        } else {
                                            LoadDialogMgr.instance().closeDialog();
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
                // The player listener unchecks play when playback stops. It also counts passes
                // that reach the end, and processRecordMidi needs that count.
                renderView.playerListener = new BeatPlayerListener() {
                    @Override
                    public void BeatPlayerFinish() {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                cbPlay.setChecked(false);
                            }
                        });
                    }

                    @Override
                    public void BeatPlayerDidPlayToEnd() {
                        // Raised for each pass that reaches the end. processRecordMidi uses it to
                        // decide how many times the expected notes repeat.
                        recordCount ++;
                    }

                    @Override
                    public void BeatPlayerUpdate(float tickIndex, float totalTicks) {
                    }
                };
            }
        }, 1000);
    }

    // 上传文件
    private void uploadFile(String filePath, String type) {
        // Posts the file under a tag that ends with the upload type. onResponseSuccess uses that
        // type to tell the JSON step from the picture step.
        FileUploadFactory uploadFactory = new FileUploadFactory();
        File fileTemp = new File(filePath);
        uploadFactory.setFile(fileTemp);
        uploadFactory.setFilePath(type);
        String url = uploadFactory.getUrlWithQueryString(Constants.URL_UPLOAD_FILE);
        AppManager.getInstance().makePostRequest(url, uploadFactory.create(), Constants.URL_UPLOAD_FILE + type);
    }
    // 截屏
    private String screenshot() {
        // Writes renderView's drawing cache to a timestamped file in external storage and returns
        // its path. It returns an empty string when the view is null.
        if (renderView != null) {
            renderView.setDrawingCacheEnabled(false);
            renderView.buildDrawingCache();
            Bitmap bitmap = renderView.getDrawingCache();
            String filePath = "";
            if (bitmap != null) {
                try {
                    filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + TXDateUtil.getCurDateStr("yyyyMMddHHmmss") + ".jpeg";
                    File file = new File(filePath);
                    FileOutputStream fos = new FileOutputStream(file);

                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                }
            }
            return filePath;
        }
        return "";
    }

    /**
     * Draws the whole scroll content of the score into a white-backed RGB_565 bitmap and writes it
     * as JPEG. It returns an empty path on any failure, and the upload chain checks for that.
     */
    private String getBitmapByView(){
        if (renderView != null){
            ScrollView scrollView = renderView.contentScrollView;
            int h = 0;
            // A ScrollView has one direct child, so h ends as the full content height, not just
            // the visible part. Each child gets a white background before drawing.
            for (int i = 0; i < scrollView.getChildCount(); i++) {
                h = scrollView.getChildAt(i).getHeight();
                scrollView.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
            }
            Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);
            final Canvas canvas = new Canvas(bitmap);
            scrollView.draw(canvas);

            String filePath = "";
            if (bitmap != null) {
                FileOutputStream fos = null;
                try {
                    filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + TXDateUtil.getCurDateStr("yyyyMMddHHmmss") + ".jpeg";
                    File file = new File(filePath);
                    fos = new FileOutputStream(file);

                    // A failed compress or close clears the path, so the caller sees an empty
                    // string and stops the chain.
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        filePath = "";
                    }

                    fos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    filePath = "";
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            filePath = "";
                        }
                    }
                }
            }
            return filePath;
        }
        return "";
    }

    // 获取乐谱库分类信息
    private void getClassList() {
        // The tag gets the suffix "puzi", which is what onResponseSuccess matches to fill
        // libClassBean.
        CommonFactory factory =  new CommonFactory();
        String url = factory.getUrlWithQueryString(Constants.URL_LIB_CLASS_LIST);
        AppManager.getInstance().makeGetRequest(url, factory.create(), Constants.URL_LIB_CLASS_LIST+"puzi");
    }

    // 获取价格列表
    private void getPriceList() {
        PriceFactory priceFactory =  new PriceFactory();
        // Asks for price type 1. The answer fills priceListBean for the release dialog.
        priceFactory.setType(1);
        String url = priceFactory.getUrlWithQueryString(Constants.URL_LIB_PRICE_LIST);
        AppManager.getInstance().makeGetRequest(url, priceFactory.create(), Constants.URL_LIB_PRICE_LIST);
    }

    /**
     * Drives the count-in dialog. The first update shows beat + 1 and counts down at once, so a
     * 4-beat measure shows 5 then 4, then 3, 2 and 1 on later updates. The count never goes below
     * 1, and PrepareDidFinish dismisses the dialog.
     */
    BeatPlayerListener.PrepareListener prepareListener = new BeatPlayerListener.PrepareListener() {
        @Override
        public void PrepareDidUpdate() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!prepareDialog.isShowing()) {
                        prepareDialog.show();
                        prepareDialog.updateText("" + (musicModule.measures.get(0).beat + 1));
                    }
                    int currentTime = Integer.valueOf(prepareDialog.tvTime
                            .getText().toString());
                    if (currentTime > 1) {
                        prepareDialog.updateText(String
                                .valueOf(--currentTime));
                    }
                }
            });

        }

        @Override
        public void PrepareDidFinish() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    prepareDialog.dismiss();
                }
            });

        }
    };
    
    /**
     * Submits the task result: the dimension type, the score percentage and the intent's id, which
     * defaults to 0.
     */
    private void taskCompleted(int type, float score) {
        TaskFactory factory =  new TaskFactory();
        factory.setDimension(type);
        factory.setScore(score);
        factory.setTMid(getIntent().getIntExtra("id", 0));
        String url = factory.getUrlWithQueryString(Constants.URL_TASK_COMPLETED);
        AppManager.getInstance().makePostRequest(url, factory.create(), Constants.URL_TASK_COMPLETED);
    }
}
