/*
 * Runs a drum grid editor: each entry of musicModule.measures is drawn as groups of note cells,
 * with one row per instrument line and a tuplet header per group, and a track strip lists the
 * measures for selection and bulk actions. Touch handlers on the grid toggle note selection or, in
 * edit mode, per-note marks, writing straight into the Note objects. State is shared through
 * curXiaoJieIndex, curMeasureModule and the positionTag-keyed maps xiaoJieNoteHashMaps and
 * noteViewHashMaps, which setGuiDao and refreshCurRow rebuild after each structural change.
 * Playback, MIDI recording, audio alignment and snippet upload or download all read and extend the
 * same measure list.
 */
package com.evmeto.musicnotation.buss.ui.activity;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cokus.wavelibrary.utils.SamplePlayer;
import com.cokus.wavelibrary.utils.SoundFile;
import com.cokus.wavelibrary.view.WaveformView;
import com.google.gson.Gson;
import com.evmeto.musicnotation.MusicalApplication;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.model.BaseBean;
import com.evmeto.musicnotation.buss.factory.DaoRuSuCaiFactory;
import com.evmeto.musicnotation.buss.midi.MidiReceiver;
import com.evmeto.musicnotation.buss.model.FileUploadBean;
import com.evmeto.musicnotation.buss.model.SucaiListBean;
import com.evmeto.musicnotation.buss.musiclib.BeatPlayer;
import com.evmeto.musicnotation.buss.musiclib.BeatPlayerListener;
import com.evmeto.musicnotation.buss.musiclib.HeBingNotes;
import com.evmeto.musicnotation.buss.musiclib.MeasureModule;
import com.evmeto.musicnotation.buss.musiclib.MidiObject;
import com.evmeto.musicnotation.buss.musiclib.MusicModule;
import com.evmeto.musicnotation.buss.musiclib.Note;
import com.evmeto.musicnotation.buss.musiclib.VerovioUtils;
import com.evmeto.musicnotation.buss.musiclib.XMLRenderView;
import com.evmeto.musicnotation.buss.view.DelPopWindow1;
import com.evmeto.musicnotation.buss.view.GuiDaoPopWindow;
import com.evmeto.musicnotation.buss.view.LianYinPopWindow;
import com.evmeto.musicnotation.buss.view.MusicalMatchDialog2;
import com.evmeto.musicnotation.buss.view.SucaiDaoChuDialog;
import com.evmeto.musicnotation.buss.view.SucaiDaoRuDialog;
import com.evmeto.musicnotation.buss.view.TimeDialog;
import com.evmeto.musicnotation.buss.view.ZhuanPuTipDialog;
import com.tencent.android.tpush.service.util.SharePrefsUtil;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.utils.TXToastUtil;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import android.content.Context;
import android.graphics.Rect;
import android.media.midi.MidiDevice;
import android.os.Vibrator;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.ImageView;
import com.evmeto.musicnotation.buss.musiclib.XMLGenerator;
import com.evmeto.musicnotation.buss.utils.GZipUtil;
import com.evmeto.musicnotation.buss.view.LoadDialogMgr2;
import com.evmeto.musicnotation.buss.view.RecordPopWindow;
import com.tincent.android.utils.AndroidUtil;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXFileUtils;
import com.tincent.android.view.barlibrary.ImmersionBar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.SeekBar;
import com.evmeto.musicnotation.buss.model.PriceListBean;
import com.evmeto.musicnotation.buss.musiclib.GroupInfoModule;
import com.evmeto.musicnotation.buss.ui.fragment.BookFragment;
import com.evmeto.musicnotation.buss.utils.ClickUtil;
import com.evmeto.musicnotation.buss.view.ErrorDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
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
import com.tincent.android.utils.TXSysInfoUtils;
import java.io.File;
import java.io.IOException;
import java.nio.ShortBuffer;
import android.graphics.Color;
import android.view.ViewGroup;
import com.evmeto.musicnotation.buss.utils.MyClickListener;
import java.util.Locale;
import android.media.midi.MidiDeviceStatus;
import com.evmeto.musicnotation.buss.musiclib.MusicXmlMaker;
import com.google.gson.reflect.TypeToken;
import com.evmeto.musicnotation.buss.utils.FileUtils;
import android.graphics.Bitmap;
import android.os.Environment;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.factory.FileUploadFactory;
import com.evmeto.musicnotation.buss.view.LoadDialogMgr;
import com.luck.picture.lib.tools.ToastUtils;
import com.tincent.android.event.TXNetworkEvent;
import java.io.FileOutputStream;
import java.io.InputStream;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BasicEditMusicActivity extends BaseActivity {
	/**
	 * Time signatures offered by beatTypeDialog, each written as "beat / beatType". The chosen
	 * entry is split on "/" and trimmed, so "12 / 8" yields 12 and 8. Index 2 ("4 / 4") is the
	 * preselected item. A new entry also needs matching branches in addRow, refreshCurRow,
	 * initMeasureData and hebing, whose tables otherwise give a measure zero groups.
	 */
	private String[] items = new String[]{
			"2 / 4",
			"3 / 4",
			"4 / 4",
			"5 / 4",
			"6 / 4",
			"7 / 4",
			"3 / 8",
			"5 / 8",
			"6 / 8",
			"7 / 8",
			"9 / 8",
			"10 / 8",
			"12 / 8"
	};

	/**
	 * Playback start point inside the loaded audio, in the same milliseconds as totalDuration.
	 * musicListener sets it from the waveform scroll; btnStop and the load thread read it back
	 * from SharePrefsUtil under the URI string; renderXML hands it to BeatPlayer only when cbMusic
	 * is checked.
	 */
	private double musicOffset = 0;	//音频其offset，默认是0
	/**
	 * Last cell, or merged cell, that a drag entered. MOVE events keep arriving while the finger
	 * stays inside one cell, and comparing with preView returns early, so each cell toggles once
	 * per pass. ACTION_UP and a measure tap in the track reset it to null.
	 */
	private View preView = null;
	private int recordCount = 0;
	/**
	 * Wall-clock time in ms at which recording playback finished loading; -1 outside a recording.
	 * MidiThread stores messages only while it is above zero, and the UI step of processRecordMidi
	 * puts it back to -1.
	 */
	private long startRecordTime = -1;
	/**
	 * Length in ms of the count-in measure played before the recorded notes: 60000 / tempo * beat.
	 * At 120 bpm in 4/4 that is 2000 ms. MidiThread subtracts it so that timestamp 0 falls on the
	 * first recorded measure.
	 */
	private double prepareTime = -1;
	/**
	 * True from the play callback that starts a recording until processRecordMidi finishes; a tap
	 * on cbLuzhi while it is true stops and processes the take instead of starting a new one.
	 */
	private boolean isRecord = false;
	/**
	 * Index of the last measure that existed before the recording measure was appended.
	 * processRecordMidi maps notes only into measures after this index.
	 */
	private int recordStartIndex = -1;
	/**
	 * MIDI messages captured during a recording. MidiThread appends from its own looper thread,
	 * the play callback clears it and processRecordMidi copies it from a worker, so every access
	 * locks on the list itself.
	 */
	private ArrayList<MidiObject.MidiMsg> recordLists = new ArrayList<MidiObject.MidiMsg>();;
	/**
	 * Mirrors cboxOpt: true shows the mark radio group, and the grid touch handler then edits
	 * marks on cells instead of painting selection.
	 */
	private boolean isEdit = false;
	/**
	 * Side length in px of each grid cell and left-column icon, set once in initView from
	 * getItemHeight (50 dp). It is also the left margin given back to scrollView2 when a widened
	 * group is restored.
	 */
	private int itemHeight = 0;
	/**
	 * Note objects of each built measure, keyed by measure index and then by positionTag
	 * ("measure/group/row/column"). Touch handlers read only the entry at curXiaoJieIndex. btnAdd
	 * uses its size as the next measure index, so keys are kept 0..n-1 with one entry per built
	 * measure.
	 */
	private HashMap<Integer, HashMap<String, Note>> xiaoJieNoteHashMaps = new HashMap<Integer, HashMap<String,Note>>();
	/**
	 * Cell view for each positionTag of the grid on screen. The touch handlers look up a note's
	 * view here and use it directly, so each note in the current measure's map needs a view under
	 * its tag; refreshCurRow and the header rebuilds fill both maps together.
	 */
	private HashMap<String, View> noteViewHashMaps = new HashMap<String, View>();
	
	/**
	 * Lane data of the merged view built by hebing: under each "measure/group/lane/column" key,
	 * the notes of that column whose stem matches the lane (0 up, 1 down) and whether any of them
	 * is selected.
	 */
	private HashMap<String, HeBingNotes> heBingNotesHashMaps = new HashMap<String, HeBingNotes>();
	/**
	 * Cell views of the merged view under the same keys as heBingNotesHashMaps; the grid touch
	 * handler hit-tests these while rbtnYinfu, rbtnXiuZhiFu or rbtnFuWei is checked.
	 */
	private HashMap<String, View> heBingNotesViewHashMaps = new HashMap<String, View>();
	
	/**
	 * Child indexes of the track items that intersect selectView; btnJian fills it before
	 * deleting, and setGuiDao resets it to the current measure's index.
	 */
	private ArrayList<Integer> selectXieJieArr=new ArrayList<Integer>();
	/**
	 * Score being edited; its measures list is what the grid, track, players and uploads read.
	 * initView replaces this instance with MusicalApplication.currentEditMusicModule when one was
	 * handed over.
	 */
	protected MusicModule musicModule = new MusicModule(true);
	/**
	 * Indexes musicModule.measures; addRow inserts at it, so it may equal the list size but must
	 * not exceed it.
	 */
	private int curXiaoJieIndex = 0;	//	当前 小节位置
	
	private double curInitTempo = 120;	//初始显示的速度值
	/**
	 * Time signature used when a new measure is built. refreshCurRow, hebing and the track click
	 * copy it from the measure shown, and initNote reads curBeat to pick note types.
	 */
	private int curBeat = 4;
	private int beatType = 4;
	/**
	 * Measure whose grid is on screen. addRow replaces it with a fresh object, while setGuiDao,
	 * refreshCurRow and hebing point it at musicModule.measures[curXiaoJieIndex], so edits through
	 * it change the stored measure.
	 */
	private MeasureModule curMeasureModule = new MeasureModule(curBeat,beatType,(float) curInitTempo);//记录当前的节拍等模块
	
	
	/**
	 * Background thread of loadFromFile that decodes the chosen audio and builds mSoundFile and
	 * mPlayer.
	 */
	private Thread mLoadSoundFileThread;
	/**
	 * Set true before the load thread starts; the thread posts its waveform update only while it
	 * is still true.
	 */
	private boolean mLoadingKeepGoing;
	private ProgressBar musicProgressBar;
	private Uri musicUri;

	private TextView tvMusicName;
	private WaveformView waveView;
	XMLRenderView preview_render_view;
	/**
	 * Decoded audio, resampled to 44100 Hz stereo when needed; null until loading finishes.
	 * renderXML passes it to BeatPlayer only when cbMusic is checked.
	 */
	private SoundFile mSoundFile;

	/**
	 * Instrument rows per group. Each group stores totalLines * column notes in row-major order,
	 * so row r, column c sits at r * column + c.
	 */
	protected int totalLines = 2; // 总行数
	/**
	 * Renderer shared from the application object. renderXML and renderForRecord use it from
	 * worker threads; each render call there is followed by MIDI queue and element queries on the
	 * same instance.
	 */
	public VerovioUtils verovioUtils = MusicalApplication.getInstance().verovioUtils;

	/**
	 * Posts to the main looper. Player callbacks arrive off the main thread, so their view updates
	 * go through this handler.
	 */
	Handler uiHandler = new Handler(Looper.getMainLooper());
	private RadioGroup radioGroupOpt;
	private CheckBox cboxOpt;
	private HorizontalScrollView hscWaveView;
	private LinearLayout llMusical;
	private ScrollView scrollView1;
	private RadioButton rBtnYaZou;
	private RadioButton rbtnGunZou;
	private RadioButton rbtnXiuZhiFu;
	private RadioButton rbtnJr;
	private RadioButton rbtnJq;
	private RadioButton rbtnFuWei;
	private RadioButton rbtnL;
	private TextView tvTempo;
	private ImageButton btnStop;
	private View lineGridPlay;
	private View lineGuiDaoPlay;
	private ScrollView scrollView2;
	private CheckBox cbMusic;
	private CheckBox cbDevice;
	private TextView tvDevice;
	private CheckBox cbMetronome;
	private TextView tvTempo1;
	private CheckBox cbRepeat;
	private CheckBox cbGuidao;
	private CheckBox cbPlay;
	private ImageButton cbLuzhi;
	private TextView tvDeviceStat;
	private RelativeLayout rlGridView;
	private RadioButton rbtnYinfu;
	private RadioButton rbtnZhongYin;
	private RadioButton rbtnFuGan;
	private RadioButton rbtnZhuangShi;
	private RadioButton rbtnR;
	private RadioButton rbtnK;
	private RadioButton rbtnLiDu;
	private HorizontalScrollView hscrView;
	
	/**
	 * Popup for picking how many cells a group has; created once in initItemPop and reused by
	 * every group header.
	 */
	private LianYinPopWindow lianYinPopWindow;
	/**
	 * Small arrow image shown beside lianYinPopWindow. The main popup's dismiss listener closes
	 * it, and a header opens the pair only when neither is showing.
	 */
	private PopupWindow lianYinPopWindowArrow;
	private View guidao_vline;
	private LinearLayout llGuiDao;
	private LinearLayout guidaoView;
	private RadioButton rbtnGhost;
	private GuiDaoPopWindow guiDaoPopWindow;
	/**
	 * Layout params of selectView in the track. setGuiDao creates them at the current measure; the
	 * selectView touch handler and the track popup change width and left margin in place.
	 */
	private RelativeLayout.LayoutParams paramsSelectGuiDao = null;
	private View curSelectView = null;
	private View selectView;
	/**
	 * Gathers the fields of a snippet upload across several network replies: name first, then the
	 * JSON and picture URLs, then tempo and time signature in daoRu.
	 */
	private DaoRuSuCaiFactory daoRuSuCaiFactory = new DaoRuSuCaiFactory();
	/**
	 * Popup for clearing grace numbers; a new one is made on each decoration-mode hold when none
	 * is showing.
	 */
	private DelPopWindow1 delPopWindow1;
	
	private MusicalMatchDialog2 deviceMatchDialog;
	private AlertDialog tempoDialog;
	
	private SamplePlayer mPlayer;
	
	/**
	 * Player for the current preview or recording. renderXML and renderForRecord release and
	 * replace it on their worker threads; stop and onDestroy tear it down.
	 */
	BeatPlayer beatPlayer;
	private ZhuanPuTipDialog zhuanPuTipDialog;
	private SucaiDaoChuDialog sucaiDaoChuDialog;
	private SucaiDaoRuDialog sucaiDaoRuDialog;
	/**
	 * Count-in number dialog; prepareListener shows, updates and dismisses it.
	 */
	private TimeDialog prepareDialog;
	/**
	 * Time signature picker, built once by initBeatTypeDialog and shown from tvChangeBeatType.
	 */
	private AlertDialog beatTypeDialog;
	private TextView tvChangeBeatType;
	/**
	 * Looper thread that turns incoming MIDI events into timed messages. It is started on the
	 * first recording and then keeps running, since a Thread can be started only once.
	 */
	private MidiThread midiReceiveThread = new MidiThread();
	private MidiReceiver mMidiReceiver;
	/**
	 * Id returned by NoteActivity as "curMid"; -1 until then, and sent back as "id" on the next
	 * visit.
	 */
	private int curMid = -1;
	private int fromPage = -1;
	/**
	 * Pixel length the waveform scroll range is treated as when converting between scroll position
	 * and time. With totalDuration 120000 ms, scrollX 5000 maps to 60000 ms.
	 */
	private int totalWidth = 10000;
	/**
	 * Audio length in ms from MediaPlayer; 0 until a file is loaded. Every scroll-to-time
	 * conversion divides by it.
	 */
	private int totalDuration = 0;
	/**
	 * Set by hebing. When the next mode chosen is not a merged mode, the radio listener rebuilds
	 * the normal grid with refreshCurRow before redrawing marks, then clears it.
	 */
	private boolean isHeBing = false;
	/**
	 * Returned by NoteActivity and passed back to it on the next visit.
	 */
	private boolean isClickSaveBtn = false;
	
	/**
	 * Routes server replies by request key. Snippet upload is a three-step chain: the JSON upload
	 * stores its short URL and uploads the preview screenshot, that upload stores the picture URL
	 * and calls daoRu, and the add reply hides the preview. The two list keys fill the pages of
	 * the export dialog. Every reply first hides the loading view; a step that sends another
	 * request shows it again.
	 */
	@Override
	public void onResponseSuccess(String api, Object response) {
		hideLoading();
		// The response arrives as a JSONObject and is turned back into text so Gson can map it
		// onto the bean classes.
		JSONObject mJsonObject = (JSONObject) response;
		// uploadFile registers each request under URL_UPLOAD_FILE plus its folder name, which is
		// how the JSON and screenshot uploads are told apart here.
		if(api.equals(Constants.URL_UPLOAD_FILE+("scoreUsualLibraryJson"))){//上传乐谱Json地址
			FileUploadBean fileUploadBean = new Gson().fromJson(mJsonObject.toString(), FileUploadBean.class);
			if(fileUploadBean.code == 0){
				daoRuSuCaiFactory.setScoreJson(fileUploadBean.data.short_url);
				showLoading();
				// screenshot reads preview_render_view, which sucaiDaoRuDialog rendered before
				// starting this chain.
				uploadFile(screenshot(),"scoreUsualLibrary");
			}
		}else if(api.equals(Constants.URL_UPLOAD_FILE+("scoreUsualLibrary"))){//上传谱子截图地址
			FileUploadBean fileUploadBean = new Gson().fromJson(mJsonObject.toString(), FileUploadBean.class);
			if(fileUploadBean.code == 0){
				daoRuSuCaiFactory.setScorePic(fileUploadBean.data.short_url);
				
				showLoading();
				daoRu();
			}
		}else if(api.equals(Constants.URL_USUAL_LIB_ADD)){//上传乐谱素材地址
			BaseBean bean = new Gson().fromJson(mJsonObject.toString(), BaseBean.class);
			if(bean.code == 0){
				// The preview panel stays up for one second after a successful add, then hides.
				findViewById(R.id.llYulan).postDelayed(new Runnable() {
					
					@Override
					public void run() {
						findViewById(R.id.llYulan).setVisibility(View.GONE);
					}
				}, 1000);
				TXToastUtil.getInstatnce().showMessage("置入成功");
				if (zhuanPuTipDialog != null) {
					zhuanPuTipDialog.dismiss();
				}
			}
		}else if(api.equals(Constants.URL_USUAL_LIB_LIST+"0")){
			// Ends the pull-to-refresh state before the code check, so a reply with an error code
			// still stops the indicator.
			sucaiDaoChuDialog.getGvChangYong().onRefreshComplete();
			SucaiListBean sucaiListBean = new Gson().fromJson(mJsonObject.toString(), SucaiListBean.class);
			if(sucaiListBean.code==0){
				if(sucaiDaoChuDialog.getLastIdChangyong().equals("0")){
					sucaiDaoChuDialog.getSucaiChangYongArrayList().clear();
				}
				sucaiDaoChuDialog.setHasNextChangyong(sucaiListBean.hasnext);
				sucaiDaoChuDialog.setLastIdChangyong(sucaiListBean.lastid);
				sucaiDaoChuDialog.getSucaiChangYongArrayList().addAll(sucaiListBean.data);
				sucaiDaoChuDialog.getChangYongSuCaiListAdapter().setData(sucaiDaoChuDialog.getSucaiChangYongArrayList());
				
				// The empty-list text shows when the adapter holds nothing after the merge.
				if (sucaiDaoChuDialog.getChangYongSuCaiListAdapter().getCount()==0) {
					sucaiDaoChuDialog.getTvEmptyChangYong().setVisibility( View.VISIBLE);
				}else{
					sucaiDaoChuDialog.getTvEmptyChangYong().setVisibility( View.GONE);
				}
			}
		}else if(api.equals(Constants.URL_USUAL_LIB_LIST+"1")){
			sucaiDaoChuDialog.getGvXiTong().onRefreshComplete();
			SucaiListBean sucaiListBean = new Gson().fromJson(mJsonObject.toString(), SucaiListBean.class);
			if(sucaiListBean.code==0){
				if(sucaiDaoChuDialog.getLastIdSys().equals("0")){
					sucaiDaoChuDialog.getSucaiSysArrayList().clear();
				}
				sucaiDaoChuDialog.setHasNextSys(sucaiListBean.hasnext);
				sucaiDaoChuDialog.setLastIdSys(sucaiListBean.lastid);
				sucaiDaoChuDialog.getSucaiSysArrayList().addAll(sucaiListBean.data);
				sucaiDaoChuDialog.getSysSuCaiListAdapter().setData(sucaiDaoChuDialog.getSucaiSysArrayList());
				
				if (sucaiDaoChuDialog.getSysSuCaiListAdapter().getCount()==0) {
					sucaiDaoChuDialog.getTvEmptySys().setVisibility( View.VISIBLE);
				}else{
					sucaiDaoChuDialog.getTvEmptySys().setVisibility( View.GONE);
				}
			}
		}else if(api.equals(Constants.URL_USUAL_LIB_DEL)){
			BaseBean bean = new Gson().fromJson(mJsonObject.toString(), BaseBean.class);
			if(bean.code == 0){
				TXToastUtil.getInstatnce().showMessage("删除成功");
			}
		}
	}

	/**
	 * Looper thread for recording. run prepares a looper, creates sonHandler on it and loops until
	 * onDestroy quits it. sonHandler stays null until the thread has reached that point, so
	 * senders check it first.
	 */
	private final class MidiThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Looper.prepare must come before new Handler(), because the no-argument constructor
			// binds to the calling thread's looper.
			Looper.prepare();
			sonHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// The only sender shown, onRecvNativeMessage, puts a TXNativeEvent in msg.obj.
					TXNativeEvent event = ( TXNativeEvent) msg.obj;
					if (startRecordTime > 0) {// 录制中。
						MidiObject.MidiMsg midiMsg = new MidiObject.MidiMsg();
						midiMsg.midiChannel = event.midiChannel;
						// Moves the event onto the recording's time line: subtract the start time,
						// the count-in length and a fixed 190 ms. With startRecordTime 10000,
						// prepareTime 2000 and an event at 12690, the stored timeStamp is 500,
						// i.e. 500 ms into the first recorded measure.
						midiMsg.timeStamp = event.timeStamp - startRecordTime - (long) prepareTime - 190;
						// Locks the list because the play callback clears it and processRecordMidi
						// copies it from other threads.
						synchronized (recordLists) {
							recordLists.add(midiMsg);
						}
					}
				};
			};
			// Blocks this thread until onDestroy calls quit on its looper.
			Looper.loop();
		}

		/**
		 * Assigned inside run on this thread and read from the main thread by onRecvNativeMessage
		 * and onDestroy.
		 */
		public Handler sonHandler = null;
	}

	/**
	 * Inflates the editor layout; initView then finds its views by id.
	 */
	@Override
	protected View inflateContentView() {
		return LayoutInflater.from(this).inflate(R.layout.activity_basic_edit_music, null);
	}

	/**
	 * Turns a waveform scroll into an audio start offset: curTime = scrollX / totalWidth *
	 * totalDuration, so scrollX 2500 of 10000 over a 200000 ms file gives 50000 ms. The value goes
	 * into musicOffset and is saved with SharePrefsUtil under the URI string, so btnStop and later
	 * loads can restore it.
	 */
	View.OnScrollChangeListener musicListener = new View.OnScrollChangeListener() {
		
		@Override
		public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
			Log.i("editor---->scrollX", ""+scrollX);
			Log.i("editor---->duration", ""+totalDuration);
			// No audio chosen yet, so there is no key to save under.
			if(musicUri==null){
				return;
			}
			if(beatPlayer == null){
				double curTime = ((double)scrollX/(double)totalWidth)*(double)totalDuration;
				musicOffset = curTime;
				SharePrefsUtil.setString(BasicEditMusicActivity.this, musicUri.toString(), String.valueOf(curTime));
				
				Log.i("editor---->curTime", ""+curTime);
			}else{
				// While the player runs, the waveform scroll comes from renderXML's progress
				// updates, so the offset only changes when the player is idle.
				if(!beatPlayer.isPlaying()){
					double curTime = ((double)scrollX/(double)totalWidth)*(double)totalDuration;
					int clipWidth = waveView.getRight() - waveView.getLeft();
					musicOffset = curTime;
					SharePrefsUtil.setString(BasicEditMusicActivity.this, musicUri.toString(), String.valueOf(curTime));
					
					Log.i("editor---->curTime", ""+curTime);
				}
			}
		}
	};
	/**
	 * Count-in display. The first update shows the dialog seeded with the first measure's beat +
	 * 1; on every update, including that first one, the number read back from tvTime is lowered by
	 * one while it is above 1. For a 4-beat first measure the seed is 5 and the first pass lowers
	 * it to 4. Both callbacks post to the main thread because the player calls them from
	 * elsewhere.
	 */
	BeatPlayerListener.PrepareListener prepareListener = new BeatPlayerListener.PrepareListener() {
		
		@Override
		public void PrepareDidUpdate() {
			uiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (!prepareDialog.isShowing()) {
						prepareDialog.show();
						prepareDialog.updateText(""+(musicModule.measures.get(0).beat + 1));
					}
					// The next number comes from the dialog's own text, so the countdown keeps no
					// separate counter.
					String tempText = prepareDialog.tvTime.getText().toString();
					int time = Integer.valueOf(tempText);
					if(time > 1){
						prepareDialog.updateText(""+(time -1));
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
     * Finds the views and wires every listener, then either takes over a score handed in through
     * MusicalApplication.currentEditMusicModule or builds a first blank measure, and finally
     * builds the tempo, export and import dialogs. itemHeight is set before the first grid build,
     * and that build runs 500 ms later while the loading dialog shows.
     */
    @Override
    protected void initView() {
        deviceMatchDialog = new MusicalMatchDialog2(this);
        cbDevice = (CheckBox) findViewById(R.id.cbDevice);
        // Any change of the box, on or off, opens the device match dialog.
        cbDevice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                deviceMatchDialog.show();
            }
        });
        // Resets the static row count XMLGenerator keeps to basicLineCount before this screen
        // generates any XML; the value is shared with every other user of XMLGenerator.
        XMLGenerator.totalLines = XMLGenerator.basicLineCount;
        guidao_vline = findViewById(R.id.guidao_vline);
        tvDevice = (TextView) findViewById(R.id.tvDevice);
        tvDeviceStat = (TextView) findViewById(R.id.tvDeviceStat);
        // A device connected before this screen opened gets its name from the MIDI device
        // properties; later connects arrive through onRecvNativeMessage.
        if (MusicalApplication.getInstance().mMidiReceiver.device != null) {
            MidiDevice device = MusicalApplication.getInstance().mMidiReceiver.device;
            if (device != null && device.getInfo() != null) {
                if (device.getInfo().getProperties() != null)
                    tvDevice.setText(device.getInfo().getProperties().getString("name"));
                tvDeviceStat.setText("已连接");
            }
        }
        // Must exist before any recording starts, because prepareListener calls it unchecked.
        prepareDialog = new TimeDialog(this);
        // Top padding equal to the status bar height keeps the title bar below the status bar.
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
        // scrollView1's vertical position is copied to scrollView2 so both scroll together.
        // scrollView2's own touch handler consumes every event, so this copy is what moves it
        // vertically.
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
        // Starts or stops a recording. It needs a connected device and at least one matched
        // channel saved under BasicLeftChannel or BasicRightChannel. Stopping halts the player and
        // runs processRecordMidi. Starting asks for a type, renders the score with a count-in,
        // appends a blank measure to record into, starts the MIDI thread once and plays; the start
        // time is taken when playback has loaded.
        cbLuzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                // Channels saved by the matching step; 0 is the default when nothing was saved,
                // and both at 0 or below block recording.
                final int leftChannel = SharePrefsUtil.getInt(BasicEditMusicActivity.this.getApplicationContext(), "BasicLeftChannel", 0);
                final int rightChannel = SharePrefsUtil.getInt(BasicEditMusicActivity.this.getApplicationContext(), "BasicRightChannel", 0);
                if (leftChannel <= 0 && rightChannel <= 0) {
                    TXToastUtil.getInstatnce().showMessage("请先匹配设备");
                    return;
                }
                if (isRecord) {
                    cbPlay.setChecked(false);
                    // beatPlayer is non-null here because isRecord only becomes true inside its
                    // play callback.
                    beatPlayer.stop();
                    lineGridPlay.setVisibility(View.INVISIBLE);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cbLuzhi.setImageResource(R.mipmap.bj_luzhi_n);
                            findViewById(R.id.tvLuzhi).setVisibility(View.GONE);
                        }
                    });
                    // processRecordMidi copies recordLists, selects the matching notes and resets
                    // isRecord and startRecordTime when done.
                    processRecordMidi();
                } else {
                    // The popup's typeSelect hands the chosen type on to beatPlayer.play below.
                    RecordPopWindow pop = new RecordPopWindow(BasicEditMusicActivity.this, new RecordPopWindow.OnPopShowListener() {
                        @Override
                        public void typeSelect(final int type) {
                            cbLuzhi.setImageResource(R.mipmap.bj_luzhi_t);
                            findViewById(R.id.tvLuzhi).setVisibility(View.VISIBLE);
                            // Renders for recording at 1000 x 500; the listener runs on the render
                            // worker thread once the new player exists.
                            renderForRecord(1000, 500, new BeatPlayerListener.MusicLoadListener() {
                                @Override
                                public void MusicLoadFinish() {
                                    // The count-in uses the last measure's tempo and beat: at 90
                                    // bpm with 3 beats, prepareTime = 60000 / 90 * 3 = 2000 ms.
                                    // recordStartIndex is that measure's index, so recorded notes
                                    // go into the measure appended next and any appended after it.
                                    MeasureModule measureModule = musicModule.measures.get(musicModule.measures.size() - 1);
                                    prepareTime = 60000.0 / measureModule.tempo * measureModule.beat;
                                    recordStartIndex = musicModule.measures.size() - 1;
                                    // The appended measure copies beat, beat type and tempo from
                                    // the last one; initMeasureData fills it with blank notes
                                    // without building views.
                                    MeasureModule measure = new MeasureModule(measureModule.beat, measureModule.beatType, (float) measureModule.tempo);
                                    initMeasureData(measure);
                                    musicModule.measures.add(measure);

                                    // This listener runs on the render worker thread, so the track
                                    // rebuild is posted to the main thread.
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            curXiaoJieIndex = musicModule.measures.size() - 1;
                                            setGuiDao();
                                        }
                                    });
                                    // A Thread can be started only once; after the first recording
                                    // the looper thread is still alive, so later recordings reuse
                                    // it.
                                    if (!midiReceiveThread.isAlive()) {
                                        midiReceiveThread.start();
                                    }
                                    beatPlayer.play(cbRepeat.isChecked(), cbMetronome.isChecked(), false, type, new BeatPlayerListener.MusicLoadListener() {
                                        @Override
                                        public void MusicLoadFinish() {
                                            // Called when playback has loaded: the recording clock
                                            // starts here, and messages captured before this point
                                            // are discarded.
                                            startRecordTime = System.currentTimeMillis();
                                            isRecord = true;
                                            synchronized (recordLists) {
                                                recordLists.clear();
                                            }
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
        // Checking cbPlay detaches the waveform scroll listener, so playback-driven scrolling
        // cannot overwrite the saved offset, then renders and plays the grid. Unchecking does
        // nothing here; btnStop and the player's finish callback clear the box.
        cbPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hscWaveView.setOnScrollChangeListener(null);
                    renderXML(1000, 500);
                }
            }
        });
        // Stops playback, hides both progress lines and, 500 ms later, scrolls the waveform back
        // to the offset saved for this file and reattaches musicListener. Example: saved "30000"
        // with totalDuration 120000 and totalWidth 10000 scrolls to x 2500.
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
                            // Without a chosen file there is no saved offset to restore.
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
        // itemWidth (90 dp, set above) is the width of one measure in the track, the same 90 dp
        // setGuiDao uses, and the selection snaps to multiples of it. These one-element arrays
        // hold per-gesture state that the anonymous listener can change.
        final int[] startXGuiDaoSelect = {0};
        final int[] startXGuiDaoSelect0 = {0};
        final int[] endXGuiDaoSelect = {0};
        final int[] distanceGuiDaoSelect = {0};
        final int[] selectInitWidth = {0};
        final int[] selectLeft = {0};
        final long[] uptime = new long[1];
        final long[] currentTime8 = new long[1];
        final boolean[] isLongClick8 = {false, false};
        // Resizes the track selection. A drag that starts in the left half of selectView moves its
        // left edge, one in the right half moves its right edge, and on release both edges snap to
        // measure boundaries. A press held over 500 ms without any movement opens GuiDaoPopWindow
        // for the selected measures.
        selectView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw X measures the drag independent of the view moving under the finger;
                        // local X decides which half was grabbed; the left edge and width at touch
                        // start are the baseline each MOVE recomputes from.
                        startXGuiDaoSelect0[0] = (int) event.getRawX();
                        startXGuiDaoSelect[0] = (int) event.getX();
                        selectLeft[0] = selectView.getLeft();
                        Log.i("width1--->", selectView.getWidth() + "");
                        Log.i("touce-event--->", "start:" + startXGuiDaoSelect[0]);
                        selectInitWidth[0] = selectView.getWidth();
                        isLongClick8[0] = false;
                        isLongClick8[1] = false;
                        // Press time for the long-press test on release.
                        uptime[0] = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        endXGuiDaoSelect[0] = (int) event.getRawX();
                        distanceGuiDaoSelect[0] = endXGuiDaoSelect[0] - startXGuiDaoSelect0[0];
                        // Any horizontal movement rules out a long press for this gesture.
                        if (distanceGuiDaoSelect[0] != 0)
                            isLongClick8[1] = true;
                        // Resizing only happens while the finger is to the right of guidao_vline.
                        if (endXGuiDaoSelect[0] > guidao_vline.getRight()) {
                            Log.i("touce-event--->", "guidaoleft:" + guidao_vline.getRight() + "---current:" + endXGuiDaoSelect[0] + ":start:" + startXGuiDaoSelect0[0]);
                            // Left-half drag. Moving left widens toward the start: with width 270,
                            // left 180 and a 40 px drag left, width becomes 310 and left 140.
                            // Moving right narrows from the left and is refused once the selection
                            // extends past the track or is no wider than one measure.
                            if (startXGuiDaoSelect[0] < selectInitWidth[0] / 2) {
                                int width;
                                if (distanceGuiDaoSelect[0] < 0) {
                                    width = selectInitWidth[0] + Math.abs(distanceGuiDaoSelect[0]);
                                    paramsSelectGuiDao.leftMargin = selectLeft[0] - Math.abs(distanceGuiDaoSelect[0]);
                                    // Returning here skips setLayoutParams, so once the left edge
                                    // is at 0 the computed values are not applied.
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
                            // Keeps the HorizontalScrollView from taking the gesture as a scroll
                            // while an edge is dragged.
                            hscrView.requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                    // On release the selection is cleaned up and snapped to whole measures before
                    // the long-press check.
                    case MotionEvent.ACTION_UP:
                        startXGuiDaoSelect[0] = 0;
                        endXGuiDaoSelect[0] = 0;
                        distanceGuiDaoSelect[0] = 0;
                        // Reads back the layout params the last MOVE applied.
                        paramsSelectGuiDao = (RelativeLayout.LayoutParams) selectView.getLayoutParams();
                        // A left edge that moved left by 1 to 4 px is put back and the width
                        // shrunk by the same amount, so small jitter does not add a partial
                        // measure.
                        if (selectLeft[0] - paramsSelectGuiDao.leftMargin > 0 && selectLeft[0] - paramsSelectGuiDao.leftMargin < 5) {
                            paramsSelectGuiDao.width = paramsSelectGuiDao.width - (selectLeft[0] - paramsSelectGuiDao.leftMargin);
                            paramsSelectGuiDao.leftMargin = selectLeft[0];
                        }
                        // A negative left margin is clamped to 0 and the width shortened to match.
                        if (paramsSelectGuiDao.leftMargin < 0) {
                            paramsSelectGuiDao.width = selectView.getWidth() + paramsSelectGuiDao.leftMargin;
                            paramsSelectGuiDao.leftMargin = 0;
                        }
                        // If the left edge is off a measure boundary it moves left to the previous
                        // one and the width grows by the remainder: with itemWidth 270 and left
                        // 300, left becomes 270 and width grows by 30. Otherwise the width is
                        // rounded up to the next multiple while the right edge is inside the
                        // track, or down when it is not, so width 500 becomes 540, or 270 at the
                        // track's end.
                        int intAllowLeft = paramsSelectGuiDao.leftMargin % itemWidth;
                        if (paramsSelectGuiDao.leftMargin >= 0 && intAllowLeft > 0) {
                            paramsSelectGuiDao.width = paramsSelectGuiDao.width + intAllowLeft;
                            paramsSelectGuiDao.leftMargin = paramsSelectGuiDao.leftMargin - intAllowLeft;
                            selectView.setLayoutParams(paramsSelectGuiDao);
                        } else {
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
                        // A long press is a hold of more than 500 ms with no movement at all.
                        if (currentTime8[0] - uptime[0] > 500 && !isLongClick8[1]) {
                            isLongClick8[0] = true;
                        }
                        if (isLongClick8[0]) {
                            // The popup is built once; its listener reads selectView's bounds when
                            // an action is chosen, so it acts on the selection as it is at that
                            // moment.
                            if (guiDaoPopWindow == null) {
                                guiDaoPopWindow = new GuiDaoPopWindow(BasicEditMusicActivity.this, new GuiDaoPopWindow.OnPopShowListener() {
                                    @Override
                                    public void operate(int operate) {
                                        // Action 0 stretches the selection over the whole track.
                                        if (operate == 0) {
                                            paramsSelectGuiDao.width = llGuiDao.getWidth();
                                            paramsSelectGuiDao.leftMargin = llGuiDao.getLeft();
                                            selectView.setLayoutParams(paramsSelectGuiDao);
                                        } else {
                                            // The other actions work on each measure whose track
                                            // item intersects the selection. Item tags are measure
                                            // indexes set by setGuiDao, and measures are collected
                                            // in track order.
                                            final ArrayList<MeasureModule> measureModules = new ArrayList<>();
                                            Rect r1 = new Rect(selectView.getLeft(), selectView.getTop(), selectView.getRight(), selectView.getBottom());
                                            final ArrayList<View> viewsTest = new ArrayList<>();
                                            for (int i = 0; i < llGuiDao.getChildCount(); i++) {
                                                View view = llGuiDao.getChildAt(i);
                                                Rect r2 = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                                                boolean isIntersects = Rect.intersects(r1, r2);
                                                if (isIntersects) {
                                                    int xiaoJieIndex = Integer.valueOf(view.getTag().toString());
                                                    // The list holds the selected measures of
                                                    // musicModule; copying appends copies of them.
                                                    MeasureModule m = musicModule.measures.get(xiaoJieIndex);
                                                    measureModules.add(m);
                                                    viewsTest.add(view);
                                                }
                                            }
                                            // Action 1: with 5 measures and 2 selected the list
                                            // grows to 7 and curXiaoJieIndex becomes 5, the first
                                            // copy. The popup closes, the track is redrawn, and
                                            // the grid is rebuilt 500 ms later with the tempo and
                                            // signature labels taken from the measure then shown.
                                            if (operate == 1) {
                                                for (MeasureModule m : measureModules)
                                                    musicModule.measures.add(MeasureModule.copy(m));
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
                                                        curInitTempo = curMeasureModule.tempo;
                                                        tvTempo.setText(String.valueOf((int) curInitTempo));
                                                        // Hundredths of the tempo for tvTempo1: 120.25 gives
                                                        // "0.25" after rounding to two places, shown as 25.
                                                        float f = Float.valueOf(String.format(Locale.US, "%.2f", curInitTempo - (int) curInitTempo));
                                                        tvTempo1.setText(String.valueOf((int) (f * 100)));
                                                        tvChangeBeatType.setText(curMeasureModule.beat + " / " + curMeasureModule.beatType);
                                                        selectView.setVisibility(View.VISIBLE);
                                                    }
                                                }, 500);

                                            } else if (operate == 2) {
                                                // Action 2 marks every selected measure with
                                                // measureRepeat.
                                                if (measureModules.size() == 1) {
                                                    measureModules.get(0).measureRepeat = true;
                                                } else if (measureModules.size() > 1) {
                                                    for (int i = 0; i < measureModules.size(); i++) {
                                                        measureModules.get(i).measureRepeat = true;

                                                    }

                                                }
                                            } else if (operate == 3) {
                                                // Action 3 sets develop to "start" on the first
                                                // selected measure and to "stop" on the measure
                                                // after the last selected one, if there is one.
                                                // Selecting measures 1 to 3 of 6 marks measure 1
                                                // start and measure 4 stop.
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

                                                // Rewrites each selected track label from its flags.
                                                // The join puts every item except the last in front
                                                // of the text built so far: for Dev, Solo and MR it
                                                // builds "Solo | Dev | MR"; for Dev and MR it builds
                                                // "Dev | MR".
                                                ArrayList<String> strSolos = new ArrayList<String>();
                                                for (int i = 0; i < viewsTest.size(); i++) {
                                                    strSolos.clear();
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
                                                    strSolos.clear();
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
                            // Shows the actions under the selection and vibrates with the pattern
                            // 100 ms off, 400 on, 100 off, 400 on, played once because -1 means no
                            // repeat.
                            if (!guiDaoPopWindow.isShowing()) {
                                guiDaoPopWindow.showAsDropDown(selectView);
                                //获取系统震动服务
                                Vibrator vib = (Vibrator) BasicEditMusicActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
                                vib.vibrate(new long[]{100, 400, 100, 400}, -1);
                            }
                        }
                        break;
                }
                // Returning true from ACTION_DOWN is what keeps the MOVE and UP events of the
                // gesture coming to this listener.
                return true;
            }
        });
        // Per-gesture state of the grid touch handler: sflag marks a drag past 10 px, flag that
        // the first cell of a drag has fixed its mode, selectFlag whether that mode selects (true)
        // or clears (false), and isLongClick2 a hold seen in decoration mode.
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
        // Handles taps and drags on the current measure's grid. In decoration mode a hold opens a
        // popup to clear grace numbers. A view-mode drag paints selection; an edit-mode drag
        // toggles the checked mark on selected cells or, in the merged modes, follow and rest
        // flags. A tap toggles selection in view mode or one mark in edit mode. The finger is
        // matched to a cell through each note's positionTag.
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
                        // Once a drag passes 10 px it stays a drag until release, which turns off
                        // the tap handling in ACTION_UP.
                        if (!sflag[0]) {
                            if (Math.abs(distance[0]) > 10)
                                sflag[0] = true;
                        }
                        // In decoration mode the hold is detected on MOVE events: one that arrives
                        // more than 500 ms after the press sets isLongClick2.
                        if (isEdit && rbtnZhuangShi.isChecked()) {
                            currentTime[0] = System.currentTimeMillis();
                            if (currentTime[0] - uptime2[0] > 500) {
                                isLongClick2[0] = true;
                            }
                            // Notes of the current measure; each note's view comes from
                            // noteViewHashMaps by its positionTag.
                            Collection<Note> tmpNotes = xiaoJieNoteHashMaps.get(curXiaoJieIndex).values();
                            final Iterator<Note> it = tmpNotes.iterator();
                            Note noteTmp = null;
                            View tmpV = null;
                            while (it.hasNext()) {
                                noteTmp = it.next();
                                tmpV = noteViewHashMaps.get(noteTmp.positionTag);
                                if (inTouchInsideOfView(tmpV, event)) {
                                    // positionTag parts: [1] is the group, [2] the row, [3] the
                                    // column within the group.
                                    final int zuIndex = Integer.parseInt(noteTmp.positionTag.split("/")[1]);
                                    final int noteIndex = Integer.parseInt(noteTmp.positionTag.split("/")[2]);
                                    final int zuChildIndex = Integer.parseInt(noteTmp.positionTag.split("/")[3]);

                                    if (isLongClick2[0]) {
                                        // A new popup is made only when none is showing, so
                                        // repeated MOVE events do not stack popups.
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
                                                        final int zuIndex1 = Integer.parseInt(noteTmp.positionTag.split("/")[1]);
                                                        final int noteIndex1 = Integer.parseInt(noteTmp.positionTag.split("/")[2]);
                                                        final int zuChildIndex1 = Integer.parseInt(noteTmp.positionTag.split("/")[3]);
                                                        // Deleting clears the grace numbers of every note in
                                                        // the same group and column, across all rows, and
                                                        // hides the four grace labels of each.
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
                                // View-mode drag: starting on an unselected cell selects it and
                                // each unselected cell passed later; starting on a selected cell
                                // clears it and each selected cell passed later. Cells already in
                                // the target state are left alone.
                                if (!isEdit) {
                                    Collection<Note> tmpNotes = xiaoJieNoteHashMaps.get(curXiaoJieIndex).values();
                                    final Iterator<Note> it = tmpNotes.iterator();
                                    Note noteTmp = null;
                                    View tmpV = null;
                                    while (it.hasNext()) {
                                        noteTmp = it.next();
                                        tmpV = noteViewHashMaps.get(noteTmp.positionTag);
                                        if (inTouchInsideOfView(tmpV, event)) {
                                            // Still inside the cell handled by the previous MOVE.
                                            if (tmpV == preView) {
                                                return true;
                                            }
                                            preView = tmpV;
                                            int noteIndex_tmp = Integer.parseInt(noteTmp.positionTag.split("/")[2]);
                                            // 首个划过的音符决定本次滑动是选中还是取消选中
                                            if (noteTmp.selected) {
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
                                            // Only the first cell under the finger is handled per
                                            // MOVE.
                                            return true;
                                        }
                                    }

                                } else {
                                    // Dragging does nothing while rbtnFuWei is checked; beam
                                    // changes are made by taps.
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
                                                    if (!noteTmp.selected) {
                                                        return true;
                                                    }
                                                    if (rbtnL.isChecked()) {
                                                        // letter is a StringBuilder of letters; toggling
                                                        // removes the first "L" or appends one, so "RL"
                                                        // becomes "R" and "R" becomes "RL".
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
                                                        // wedge holds one value, so setting crescendo
                                                        // replaces a diminuendo on the same note.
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
                                        return true;
                                    } else {
                                        // Remaining case: rbtnYinfu or rbtnXiuZhiFu over the
                                        // merged view built by hebing. Each merged cell passed has
                                        // its icons cleared and then the follow or rest flags of
                                        // its notes flipped.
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
                                                imgFuweiBegin.setVisibility(View.GONE);
                                                imgFuweiContinue.setVisibility(View.GONE);
                                                imgFuweiEnd.setVisibility(View.GONE);
                                                imgYiFu.setVisibility(View.GONE);
                                                imgXiuZhiFu.setVisibility(View.GONE);
                                                if (rbtnFuWei.isChecked()) {
                                                    curMeasureModule.isManual = true;
                                                    if (h.isSelected) {
                                                        String beamTypeStr = "";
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
                                                    // Follow toggling only works on unselected merged
                                                    // cells and marks the measure isManual. Each note's
                                                    // followed flag flips, and the icon follows the last
                                                    // note flipped: [false, true] becomes [true, false]
                                                    // and the icon stays hidden.
                                                    curMeasureModule.isManual = true;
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
                                                    // Same as follow, using the rested flag and its
                                                    // icon.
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
                    // A tap: release without a drag past 10 px and without a decoration hold.
                    case MotionEvent.ACTION_UP:
                        if (!sflag[0] && !isLongClick2[0]) {
                            // In the merged modes a tap marks the measure isManual and acts on the
                            // merged cell under the finger.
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
                                            // Beam cycling applies to selected merged cells and
                                            // only to their selected notes: "" to "begin" to
                                            // "continue" to "end" and back to "". The icon shows
                                            // the state of the last note changed, so the fourth
                                            // tap from "" hides all three beam icons.
                                            if (h.isSelected) {
                                                String beamTypeStr = "";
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

                                            // Same follow toggling as on drag, except that the
                                            // icon is also hidden explicitly when the last flip
                                            // cleared the flag.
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
                                // Normal grid tap: find the cell under the finger among the
                                // current measure's notes.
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
                                        // In edit mode a tap changes one mark, on a selected cell
                                        // or on any cell in decoration mode. The break statements
                                        // leave the while loop, not the switch, so the reset after
                                        // the loop still runs.
                                        if (isEdit) {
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
                                                    // The next free number on this note's stem side is
                                                    // added and its label shown: with up-stem notes of
                                                    // this group and column already holding [1] and [2],
                                                    // an up-stem note gets 3 and tv3 appears. Rows are
                                                    // not compared, and a side already holding four
                                                    // numbers adds nothing.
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
                                                    // Volume toggles between 100 and 50, and any value
                                                    // other than 100 becomes 100. The bar inside the
                                                    // cell is full height at 100 and half height aligned
                                                    // to the bottom at 50, so a 150 px cell shows 75 px.
                                                    int height = tmpV.getHeight();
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
                                            // View-mode tap toggles the cell's selection and swaps
                                            // its background between the normal and highlighted
                                            // images for its row.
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
                        // Ends the gesture: the next touch starts with no drag and no last cell.
                        sflag[0] = false;
                        preView = null;
                        break;
                }
                return true;
            }
        });

        // The popups and the time signature dialog are built before any header tap or
        // tvChangeBeatType click can need them.
        initItemPop();
        initBeatTypeDialog();

        musicProgressBar = (ProgressBar) findViewById(R.id.musicProgressBar);
        cboxOpt = (CheckBox) findViewById(R.id.cboxOpt);
        hscWaveView = (HorizontalScrollView) findViewById(R.id.hscWaveView);
        waveView = (WaveformView) findViewById(R.id.waveview);
        // waveView sits in hscWaveView; musicListener turns that scroll into the audio start
        // offset.
        hscWaveView.setOnScrollChangeListener(musicListener);

        tvTempo = (TextView) findViewById(R.id.tvTempo);
        tvTempo1 = (TextView) findViewById(R.id.tvTempo1);
        // Tempo is shown in two parts, whole beats per minute in tvTempo and hundredths in
        // tvTempo1; the default 120.0 shows 120 and 0.
        tvTempo.setText(String.valueOf((int) curInitTempo));
        float f = Float.valueOf(String.format(Locale.US, "%.2f", curInitTempo - (int) curInitTempo));
        tvTempo1.setText(String.valueOf((int) (f * 100)));
        tvChangeBeatType = (TextView) findViewById(R.id.tvChangeBeatType);
        // These views share this activity's onClick, which dispatches on view id.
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


        // Turning edit mode on shows the mark buttons and hides the music panel. Turning it off
        // clears the chosen mark and rebuilds the grid 500 ms later, which drops mark icons and
        // any merged view.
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
                    // clearCheck fires the radio group listener, but with no button pressed, so
                    // that listener ignores it.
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
        // cboxOpt's listener reads radioGroupOpt only when it fires, so assigning it here, after
        // that listener is set, is enough.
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
        // Reacts only while one of the buttons is pressed by the user, so programmatic check
        // changes are ignored. The three merged modes switch the grid to hebing's view; the other
        // modes redraw mark icons, rebuilding the normal grid first when leaving the merged view.
        radioGroupOpt.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rbtnL.isPressed() || rbtnR.isPressed() || rbtnK.isPressed() || rbtnJq.isPressed() || rbtnJr.isPressed() || rbtnGhost.isPressed() || rbtnZhuangShi.isPressed()
                        || rbtnLiDu.isPressed() || rbtnZhongYin.isPressed() || rbtnGunZou.isPressed() || rBtnYaZou.isPressed() || rbtnFuWei.isPressed() || rbtnYinfu.isPressed()
                        || rbtnXiuZhiFu.isPressed() || rbtnFuGan.isPressed()) {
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
                        // rbtnFuGan rebuilds the left icon column with a stem arrow per row, then
                        // goes on to redraw marks.
                        addMusical();
                    }

                    // The merged view replaced the grid cells, so the normal grid is rebuilt
                    // before its mark icons are drawn.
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
        // Set before any grid build, since every cell and icon is sized from it.
        itemHeight = getItemHeight();
        // Continuing a score handed over through MusicalApplication: take it, make its first
        // measure current and build that grid 500 ms later. The handoff is cleared so a later
        // visit does not pick it up again.
        if (MusicalApplication.currentEditMusicModule != null) {
            // EditMusicActivity.isNewEdit is a static flag shared with that screen; false here
            // because the score was handed over, true in the branch below for a blank one.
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
            // New score: addRow(false) builds the first blank measure 500 ms later while the
            // loading dialog shows; addRow closes the dialog.
            EditMusicActivity.isNewEdit = true;
            LoadDialogMgr2.instance().showDialog();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addRow(false);
                }
            }, 500);
        }
        // Built here with the current measure's tempo; the llTempo click builds it again so the
        // seek bars start from whichever measure is shown then.
        initTempoDialg();
        // Choosing a stored snippet downloads its score_json; downloadFile appends the decoded
        // measure to the score.
        sucaiDaoChuDialog = new SucaiDaoChuDialog(this, new SucaiDaoChuDialog.OnOkClickListener() {
            @Override
            public void onOkClickListener(SucaiListBean.Sucai sucai) {
                downloadFile(sucai.score_json);
            }
        });
        // Uploads the current measure as a named snippet. The preview is rendered and shown first
        // because the screenshot step later reads preview_render_view. One second later the
        // measure is serialized to JSON, gzip-compressed, Base64-encoded and written to a
        // timestamp-named text file, whose upload starts the chain in onResponseSuccess.
        sucaiDaoRuDialog = new SucaiDaoRuDialog(this, new SucaiDaoRuDialog.OnOkClickListener() {
            @Override
            public void onOkClickListener(final String name) {
                String str = XMLGenerator.generalXML(musicModule, BasicEditMusicActivity.this, curXiaoJieIndex);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // dp与px单位的转换比例，分辨率比列
                int density = (int) dm.density;

                // density was cut to an int, so a density of 2.75 renders the preview at 1200 x
                // 400 px.
                preview_render_view.renderXML(null, str, "", 600 * density, 200 * density
                        , null, 0, null);
                preview_render_view.playIndicator.setVisibility(View.GONE);
                findViewById(R.id.llYulan).setVisibility(View.VISIBLE);
                // Scrolls the preview 60 px down half a second after rendering.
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
                        // The snippet is the current measure alone, not the whole score;
                        // downloadFile reverses this encoding.
                        String musicalString = new Gson().toJson(curMeasureModule);
                        byte[] result = GZipUtil.compress(musicalString, "UTF-8");
                        String standard_stream = new String(android.util.Base64.encode(result, Base64.DEFAULT));
                        String json_path = TXFileUtils.writeTxtToFile(standard_stream, Constants.CACHE_DIR, "/" + TXDateUtil.getCurDateStr("yyyyMMddHHmmss") + ".txt");
                        showLoading();
                        // The folder name "scoreUsualLibraryJson" also becomes the response key
                        // that onResponseSuccess matches.
                        uploadFile(json_path, "scoreUsualLibraryJson");
                    }
                }, 1000);

            }
        });
    }

    /**
     * Redraws mark icons on the current measure's cells for the checked mode only: every mark view
     * is hidden first, then the marks of that mode are shown from the note data. L, R and K share
     * one display, grace labels show the note's numbers, and the volume bar is half height at
     * volume 50 and full otherwise. With no mode checked every mark stays hidden.
     */
    private void rbtnClickRefresh() {
        HashMap<String, Note> noteMaps = xiaoJieNoteHashMaps.get(curXiaoJieIndex);
        for (Note curNote : noteMaps.values()) {
            View view = noteViewHashMaps.get(curNote.positionTag);

            ImageView imgL = (ImageView) view.findViewById(R.id.imgL);
            ImageView imgR = (ImageView) view.findViewById(R.id.imgR);
            ImageView imgK = (ImageView) view.findViewById(R.id.imgK);
            ImageView imgJq = (ImageView) view.findViewById(R.id.imgJq);
            ImageView imgJr = (ImageView) view.findViewById(R.id.imgJr);
            ImageView imgGhost = (ImageView) view.findViewById(R.id.imgGhost);
            ImageView imgGunzou = (ImageView) view.findViewById(R.id.imgGunzou);
            ImageView imgYazou = (ImageView) view.findViewById(R.id.imgYazou);
            ImageView imgZhong = (ImageView) view.findViewById(R.id.imgZhong);
            TextView tv1 = (TextView) view.findViewById(R.id.tv1);
            TextView tv2 = (TextView) view.findViewById(R.id.tv2);
            TextView tv3 = (TextView) view.findViewById(R.id.tv3);
            TextView tv4 = (TextView) view.findViewById(R.id.tv4);
            View viewLidu = view.findViewById(R.id.viewLidu);

            imgL.setVisibility(View.GONE);
            imgR.setVisibility(View.GONE);
            imgK.setVisibility(View.GONE);
            imgJq.setVisibility(View.GONE);
            imgJr.setVisibility(View.GONE);
            imgGhost.setVisibility(View.GONE);
            imgGunzou.setVisibility(View.GONE);
            imgYazou.setVisibility(View.GONE);
            imgZhong.setVisibility(View.GONE);

            tv1.setVisibility(View.GONE);
            tv2.setVisibility(View.GONE);
            tv3.setVisibility(View.GONE);
            tv4.setVisibility(View.GONE);
            viewLidu.setVisibility(View.GONE);

            if (rbtnL.isChecked() || rbtnR.isChecked() || rbtnK.isChecked()) {
                if (curNote.letter.toString().contains("L")) {
                    imgL.setVisibility(View.VISIBLE);
                } else {
                    imgL.setVisibility(View.GONE);
                }

                if (curNote.letter.toString().contains("R")) {
                    imgR.setVisibility(View.VISIBLE);
                } else {
                    imgR.setVisibility(View.GONE);
                }

                if (curNote.letter.toString().contains("K")) {
                    imgK.setVisibility(View.VISIBLE);
                } else {
                    imgK.setVisibility(View.GONE);
                }
            } else if (rbtnJq.isChecked()) {
                if (curNote.wedge.equals("crescendo")) {
                    imgJq.setVisibility(View.VISIBLE);
                } else {
                    imgJq.setVisibility(View.GONE);
                }
            } else if (rbtnJr.isChecked()) {
                if (curNote.wedge.equals("diminuendo")) {
                    imgJr.setVisibility(View.VISIBLE);
                } else {
                    imgJr.setVisibility(View.GONE);
                }
            } else if (rbtnGhost.isChecked()) {
                if (curNote.ghost) {
                    imgGhost.setVisibility(View.VISIBLE);
                } else {
                    imgGhost.setVisibility(View.GONE);
                }
            } else if (rbtnZhongYin.isChecked()) {
                if (curNote.accent) {
                    imgZhong.setVisibility(View.VISIBLE);
                } else {
                    imgZhong.setVisibility(View.GONE);
                }
            }  else if (rbtnGunZou.isChecked()) {
                if (curNote.tremolo) {
                    imgGunzou.setVisibility(View.VISIBLE);
                } else {
                    imgGunzou.setVisibility(View.GONE);
                }
            } else if (rBtnYaZou.isChecked()) {
                if (curNote.yazou) {
                    imgYazou.setVisibility(View.VISIBLE);
                } else {
                    imgYazou.setVisibility(View.GONE);
                }
            } else if (rbtnZhuangShi.isChecked()) {
                for (int n : curNote.graceNumbers) {
                    if (n == 1) tv1.setVisibility(View.VISIBLE);
                    if (n == 2) tv2.setVisibility(View.VISIBLE);
                    if (n == 3) tv3.setVisibility(View.VISIBLE);
                    if (n == 4) tv4.setVisibility(View.VISIBLE);
                }
            } else if (rbtnLiDu.isChecked()) {
                viewLidu.setVisibility(View.VISIBLE);

                int h =  view.getHeight();

                if(curNote.volume==50){
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, h/2);
                    lp.gravity = Gravity.BOTTOM;
                    viewLidu.setLayoutParams(lp);
                }else{
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, h);
                    viewLidu.setLayoutParams(lp);
                }

            }
        }
    }

    /**
     * Hit test in parent coordinates: getHitRect gives the view's bounds in its parent, while getX
     * and getY are relative to the view that received the event, so the result is meaningful when
     * that receiver is the view's parent.
     */
    public static boolean isClickInViewRect(View view, MotionEvent event) {
        Rect rect = new Rect();
        view.getHitRect(rect);
        return rect.contains((int) event.getX(), (int) event.getY());
    }

    /**
     * Dispatches the clicks registered in initView by view id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvChangeBeatType) {
            beatTypeDialog.show();
        } else if (v.getId() == R.id.llTempo) {
            // Rebuilt before each show so the seek bars start at the current measure's tempo.
            initTempoDialg();
            tempoDialog.show();
        } else if (v.getId() == R.id.btnBack) {
            // Leaving asks for confirmation, then clears the static score handoff so the next
            // visit starts fresh.
            ErrorDialog errorDialog = new ErrorDialog(this, new ErrorDialog.OnOkClickListener() {
                @Override
                public void onOkClickListener() {
                    MusicalApplication.currentEditMusicModule = null;
                    finish();
                }
            });
            errorDialog.setTitle("温馨提醒");
            errorDialog.setContent("确定要放弃当前正在编辑的素材吗？");
            errorDialog.show();

        } else if (v.getId() == R.id.btnAdd) {
            // Repeated fast taps are dropped, so one tap adds one measure.
            if (ClickUtil.isFastClick()) {
                return;
            }
            // The old grid's views are dropped; 500 ms later the next index is taken as the number
            // of built measures and addRow(true) inserts a blank measure there. With 3 measures
            // the new one is index 3, at the end.
            noteViewHashMaps.clear();

            LoadDialogMgr2.instance().showDialog();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    curXiaoJieIndex = xiaoJieNoteHashMaps.size();
                    addRow(true);
                }
            }, 500);

        } else if (v.getId() == R.id.btnJian) {//删除选中行
            // Deletes the measures under the selection except measure 0, which the index check
            // below keeps; nothing happens when only one measure is built.
            if (xiaoJieNoteHashMaps.size() == 1) return;
            selectXieJieArr.clear();
            HashMap<String, MeasureModule> selectMap = new HashMap<>();
            //选择轨道区域内的小节
            Rect selectR = new Rect(selectView.getLeft(), selectView.getTop(), selectView.getRight(), selectView.getBottom());
            // Track item tags are measure indexes and each item's child position equals its index,
            // so i and the tag agree.
            for (int i = 0; i < llGuiDao.getChildCount(); i++) {
                View view = llGuiDao.getChildAt(i);
                Rect r = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                if (Rect.intersects(selectR, r)) {
                    int index = Integer.valueOf(view.getTag().toString());
                    if (index >= 1) {
                        selectMap.put(i + "", musicModule.measures.get(index));//轨道区域内的小节
                        selectXieJieArr.add(i);//轨道区域内的小节位置
                    }
                }
            }
            // Measures are removed by object, so the order of the map's keys does not matter here.
            for (String xiejieIndex : selectMap.keySet()) {
                musicModule.measures.remove(selectMap.get(xiejieIndex));//移除数据
            }
            // Note maps of the deleted measures are dropped and the rest renumbered 0..n-1 in the
            // order the temporary map returns its keys; the last remaining measure becomes current
            // and is redrawn 800 ms later. When every built measure is selected this block is
            // skipped.
            if (xiaoJieNoteHashMaps.size() > selectXieJieArr.size()) {//如果此次删除数小于总行数
                curXiaoJieIndex = musicModule.measures.size() - 1;
                for (int xiejieIndex : selectXieJieArr) {
                    xiaoJieNoteHashMaps.remove(xiejieIndex);//移除相关数据
                }
                HashMap<Integer, HashMap<String, Note>> temp = new HashMap<>();
                temp.putAll(xiaoJieNoteHashMaps);
                xiaoJieNoteHashMaps.clear();

                int j = 0;
                for (Integer i : temp.keySet()) {
                    HashMap<String, Note> hashMap = temp.get(i);
                    xiaoJieNoteHashMaps.put(j, hashMap);
                    j++;
                }

                setGuiDao();//重新绘制
                LoadDialogMgr2.instance().showDialog();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshCurRow();
                    }
                }, 800);
            }
        } else if (v.getId() == R.id.imgBtnZhuanPu) {

            // Hands the score to NoteActivity. Playback is stopped and the preview's MIDI player
            // released first. Without both a music name and a display name the tip dialog is shown
            // instead. NoteActivity gets the score through
            // MusicalApplication.currentEditMusicModule and returns curMid and isClickSaveBtn
            // under request 10002.
            stop();

            if(preview_render_view!=null&&preview_render_view.midiPlayer!=null){
                preview_render_view.midiPlayer.release();
            }

            MusicalApplication.musicUri = musicUri;
            Log.d("leong----------->", new Gson().toJson(curMeasureModule));

            if (!TextUtils.isEmpty(musicModule.displayName) && !TextUtils.isEmpty(musicModule.musicName)) {
                Intent intent = new Intent(this, NoteActivity.class);
                intent.putExtra("fromPage", 0);
                intent.putExtra("name", musicModule.musicName);
                intent.putExtra("subject", musicModule.displayName);
                intent.putExtra("remark", musicModule.intro);
                intent.putExtra("id", curMid);
                intent.putExtra("isClickSaveBtn", isClickSaveBtn);
                MusicalApplication.currentEditMusicModule = musicModule;
                startActivityForResult(intent, 10002);
            } else {
                if (zhuanPuTipDialog == null) {
                    zhuanPuTipDialog = new ZhuanPuTipDialog(this, new ZhuanPuTipDialog.OnOkListener() {
                        @Override
                        public void onOkListener(MusicModule musicModule, int pageFrom, String accessKey, PriceListBean.Price price) {
                            zhuanPuTipDialog.dismiss();
                        }
                    });
                }
                if (!zhuanPuTipDialog.isShowing()) {
                    zhuanPuTipDialog.show(musicModule);
                }
            }
        } else if(v.getId()==R.id.llYulan){
            findViewById(R.id.llYulan).setVisibility(View.GONE);
        }else if (v.getId() == R.id.imgBtnYulan) {
            // Toggles the preview panel. Showing it generates XML with curXiaoJieIndex, as
            // renderXML does with cbGuidao unchecked, renders it at 600 x 200 times the truncated
            // density and hides the play indicator; the next tap hides the panel.
            if(findViewById(R.id.llYulan).getVisibility()==View.GONE){
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int density = (int) dm.density;

                String xmlContent = XMLGenerator.generalXML(musicModule, this, curXiaoJieIndex);
                preview_render_view.renderXML(null, xmlContent, "", density * 600, density * 200, null,0.0,null);
                preview_render_view.playIndicator.setVisibility(View.GONE);

                findViewById(R.id.llYulan).setVisibility(View.VISIBLE);

                preview_render_view.contentScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        preview_render_view.contentScrollView.smoothScrollTo(0,60);
                    }
                }, 200);
            }else{
                findViewById(R.id.llYulan).setVisibility(View.GONE);
            }

        } else if (v.getId() == R.id.llChooseMusic || v.getId() == R.id.btnAddMusic) {
            // Lets the user pick any audio file; the result arrives in onActivityResult under
            // request 10001.
            Intent i = new Intent();
            i.setType("audio/*");
            i.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(i, 10001);
        } else if (v.getId() == R.id.btnWenjian) {
            ErrorDialog errorDialog = new ErrorDialog(this, new ErrorDialog.OnOkClickListener() {
                @Override
                public void onOkClickListener() {
                    MusicalApplication.currentEditMusicModule = null;
                    startActivity(new Intent(BasicEditMusicActivity.this, BookFragment.class));
                    finish();
                }
            });
            errorDialog.setTitle("温馨提醒");
            errorDialog.setContent("确定要放弃当前正在编辑的素材吗？");
            errorDialog.show();
        } else if (v.getId() == R.id.btnSucaiDaoru) {
            // The import dialog's OK starts the snippet upload set up in initView.
            sucaiDaoRuDialog.show();
        } else if (v.getId() == R.id.btnSucaiDaochu) {
            sucaiDaoChuDialog.show();
        }
    }

    /**
     * Message 10000 is sent by downloadFile after it appends a measure: the track is redrawn at
     * once and the grid 500 ms later.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 10000) {
            hideLoading();
            setGuiDao();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshCurRow();
                }
            }, 500);
        }
        return false;
    }

    /**
     * Builds the group count popup and its 16 x 10 dp arrow; dismissing the popup also dismisses
     * the arrow.
     */
    private void initItemPop() {
        lianYinPopWindow = new LianYinPopWindow(this);

        ImageView img = new ImageView(this);
        img.setImageResource(R.mipmap.editor_bg_pop_arrow);
        lianYinPopWindowArrow = new PopupWindow(img, AndroidUtil.dip2px(this, 16), AndroidUtil.dip2px(this, 10));
        lianYinPopWindowArrow.setOutsideTouchable(false);
        lianYinPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lianYinPopWindowArrow.dismiss();
            }
        });
    }


    /**
     * Builds the tempo dialog for the current measure. One seek bar sets whole beats per minute
     * and the other hundredths; each change writes tempo = whole + hundredths to curMeasureModule
     * and, through updateMeasureTempo, to every measure under the track selection. Whole 96 with
     * hundredths 50 gives 96.5.
     */
    private void initTempoDialg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alert_dialog_1);
        builder.setTitle("设置速度");
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.dialog_tempo, null);

        SeekBar seekBar = (SeekBar) layout.findViewById(R.id.seekBar);
        SeekBar seekBarXiaoShu = (SeekBar) layout.findViewById(R.id.seekBarXiaoShu);

        final int[] zhengshu = {(int) curMeasureModule.tempo};
        // Fraction part: 120.25 gives 0.25 and hundredths progress 25.
        final double[] xiaoshu = {curMeasureModule.tempo - zhengshu[0]};

        // Progress is set before the listeners are attached, so the starting values do not write
        // back into the measures.
        seekBar.setProgress(zhengshu[0]);
        seekBarXiaoShu.setProgress((int) (xiaoshu[0] * 100));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                zhengshu[0] = i;
                tvTempo.setText(String.valueOf(zhengshu[0]));
                double d = zhengshu[0] + xiaoshu[0];
                curMeasureModule.tempo = d;
                curInitTempo = d;
                updateMeasureTempo(d);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBarXiaoShu.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 37 gives 0.37; it is added to the whole part below.
                xiaoshu[0] = i / 100f;
                tvTempo1.setText(String.valueOf((int) (xiaoshu[0] * 100)));
                double d = zhengshu[0] + xiaoshu[0];
                curMeasureModule.tempo = d;
                curInitTempo = d;
                updateMeasureTempo(d);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        builder.setView(layout);
        tempoDialog = builder.create();
    }

    /**
     * Applies a tempo to every measure whose track item intersects the selection: sets tempo,
     * recomputes durationUnit = 60000 / tempo / column (120 bpm with 4 columns gives 125 ms) and
     * reinitializes each note's type and durations with initNote while keeping its selection.
     * curMeasureModule is left pointing at the last measure handled, which is also the measure
     * initNote takes the tempo from.
     */
    void updateMeasureTempo(double tempo) {
        ArrayList<MeasureModule> measureModules = new ArrayList<>();
        Rect selectR = new Rect(selectView.getLeft(), selectView.getTop(), selectView.getRight(), selectView.getBottom());
        ArrayList<View> views= new ArrayList<>();
        for (int i = 0; i < llGuiDao.getChildCount(); i++) {
            View view = llGuiDao.getChildAt(i);
            Rect r = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            if (Rect.intersects(selectR, r)) {
                int index = Integer.valueOf(view.getTag().toString());
                measureModules.add(musicModule.measures.get(index));
                views.add(view);
            }
        }
        for (int i = 0; i < measureModules.size(); i++){
            curMeasureModule=measureModules.get(i);
            curMeasureModule.tempo=tempo;
            curMeasureModule.durationUnit = 60000.0 / tempo / curMeasureModule.column;
            for (int j = 0; j < curMeasureModule.columnDatas.size(); j++) {
                GroupInfoModule groupInfoModule = curMeasureModule.groupInfo.get(j);
                ArrayList<Note> noteArrayList = curMeasureModule.columnDatas.get(j);
                for (int k = 0; k < noteArrayList.size(); k++) {
                    Note curNote = noteArrayList.get(k);

                    // Notes are stored row-major per group, so index k in a group of 4 columns is
                    // row k / 4; k = 5 is row 1.
                    int i1 = k / groupInfoModule.column;

                    // initNote clears selected, so it is saved and restored around the call.
                    boolean selected = curNote.selected;
                    initNote(curNote, i1, curBeat, beatType, groupInfoModule.baseColumn, groupInfoModule.column);
                    curNote.selected = selected;

                }
            }
        }
    }

    /**
     * Builds the time signature picker. Picking replaces the current measure: its note map entry
     * and measure are removed and, 500 ms later, addRow(true) builds a blank one with the new
     * signature at the same index, so the measure's notes are discarded.
     */
    private void initBeatTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择拍号");
        builder.setSingleChoiceItems(items, 2, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                beatTypeDialog.dismiss();
                tvChangeBeatType.setText(items[which]);
                // Splits "6 / 8" into curBeat 6 and beatType 8.
                curBeat = Integer.parseInt(items[which].split("/")[0].trim());
                beatType = Integer.parseInt(items[which].split("/")[1].trim());
                xiaoJieNoteHashMaps.remove(curXiaoJieIndex);
                // measures.remove takes the int as a list position, while the map above removes by
                // key.
                musicModule.measures.remove(curXiaoJieIndex);
                LoadDialogMgr2.instance().showDialog();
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

    /**
     * Loads a chosen audio file. On the calling thread it sleeps 300 ms and reads the duration in
     * ms with a MediaPlayer released in finally. A background thread then decodes the file,
     * resamples it to 44100 Hz stereo when needed and builds the sample player; back on the main
     * thread the waveform is shown and scrolled to the offset saved for this URI.
     */
    private void loadFromFile(final String path) {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        final File mFile = new File(path);
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            // If preparing fails, totalDuration keeps its previous value.
            totalDuration = mediaPlayer.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaPlayer.release();
        }
        tvMusicName.setText(mFile.getName());
        mLoadingKeepGoing = true;
        mLoadSoundFileThread = new Thread()
        {
            public void run()
            {
                try {
                    mSoundFile = SoundFile.create(mFile.getAbsolutePath(), null);
                    if (mSoundFile == null) {
                        return;
                    }
                    // 重采样
                    int sampleRate = mSoundFile.getSampleRate();
                    // Resampling rescales the sample count by the rate ratio: 480000 samples at
                    // 48000 Hz become floor(480000 * 44100 / 48000) = 441000.
                    if (sampleRate != 44100) {
                        int targetSampleRate = 44100;
                        AudioBufferConverter converter = new AudioBufferConverter();
                        ShortBuffer convertedShortBuffer = converter.convert(mSoundFile.getSamples(),
                                sampleRate, mSoundFile.getChannels(), targetSampleRate, 2);
                        mSoundFile.mDecodedSamples = convertedShortBuffer;
                        // The converted buffer is rewound so reading starts at its first sample.
                        mSoundFile.mDecodedSamples.rewind();
                        mSoundFile.mSampleRate = targetSampleRate;
                        mSoundFile.mChannels = 2;// 双声道
                        int  curNumSamples = mSoundFile.getNumSamples();
                        int numSamples = (int) Math.floor(curNumSamples * (double)targetSampleRate / (double)sampleRate);
                        mSoundFile.mNumSamples = numSamples;

                        mSoundFile.reSample();
                    } else {
                        // At 44100 Hz the decoded samples are only rewound.
                        mSoundFile.getSamples().rewind();
                    }

                    mPlayer = new SamplePlayer(mSoundFile);
                } catch (final Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (mLoadingKeepGoing)
                {
                    Runnable runnable = new Runnable() {
                        public void run()
                        {
                            waveView.setSoundFile(mSoundFile);
                            DisplayMetrics metrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            float density = metrics.density;
                            // Heights depend on screen density, so they are recomputed after a new
                            // file is set.
                            waveView.recomputeHeights(density);
                            waveView.setVisibility(View.VISIBLE);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(waveView.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
                            // The right margin of one screen width extends the scroll range past
                            // the waveform's end by a full screen.
                            params.setMargins(0, 0, TXSysInfoUtils.getDisplayMetrics(BasicEditMusicActivity.this).widthPixels, 0);
                            waveView.setLayoutParams(params);
                            musicProgressBar.setVisibility(View.GONE);

                            // Restores the saved offset: "30000" with totalDuration 120000 and
                            // totalWidth 10000 scrolls the waveform to x 2500.
                            String toString = SharePrefsUtil.getString(BasicEditMusicActivity.this, musicUri.toString(), "0");
                            musicOffset = Double.valueOf(toString);
                            int movePos = (int) (Double.valueOf(toString)/totalDuration * totalWidth);
                            hscWaveView.scrollTo(movePos, 0);
                        }
                    };
                    runOnUiThread(runnable);
                }
            }
        };
        mLoadSoundFileThread.start();
        // While a file is loaded the add-music button is hidden; llChooseMusic still opens the
        // picker.
        findViewById(R.id.btnAddMusic).setVisibility(View.GONE);
    }

    /**
     * 添加合并图标
     */
    private void addHeBingLeftIcon() {
        // Left column for the merged view: two cells, the first with the up icon and the second
        // with the down icon, matching hebing's lanes 0 and 1.
        llMusical.removeAllViews();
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
        // Stem direction of row r in the current measure. It takes the first note of that row in
        // the map's iteration order, copies the measure's stems entry for the note's instrument
        // type into note.stem when it is "up" or "down", and reports whether the stem is "up". A
        // row with no note counts as up.
        boolean isUp = true;// 向上
        for(Note note : xiaoJieNoteHashMaps.get(curXiaoJieIndex).values()) { // 判断是否存在这个音符
            int curR = Integer.parseInt(note.positionTag.split("/")[2]);
            if (curR == r) {
                String stem = "";
                try{
                    stem = curMeasureModule.stems.get(String.valueOf(note.instrumentType));
                }catch (Exception e){
                }
                // The measure's stems map wins over the note's own value.
                if(stem != null && ("up".equals(stem) || "down".equals(stem))){// 优先读模型的stem属性
                    note.stem = stem;
                }
                isUp = note.stem.equals("up");
                break;
            }
        }
        return isUp;
    }

    /**
     * Rebuilds the left icon column, one itemHeight square per instrument row. In edit mode with
     * rbtnFuGan checked each cell shows its row's stem arrow and keeps the direction in its tag;
     * tapping a cell then flips the arrow and writes the direction into curMeasureModule.stems.
     */
    private void addMusical() {
        llMusical.removeAllViews();
        for (int r = 0; r < totalLines; r++) {
            View convertView = LayoutInflater.from(this).inflate(R.layout.view_grid_item, null);
            RelativeLayout rlbg = (RelativeLayout) convertView.findViewById(R.id.rlbg);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imgItem);
            final ImageView imgUp = (ImageView) convertView.findViewById(R.id.imgUp);
            final ImageView imgDown = (ImageView) convertView.findViewById(R.id.imgDown);
            rlbg.setBackgroundResource(R.color.color_1D1C1C);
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
                    // Arrows are hidden on every tap and only come back when rbtnFuGan is checked.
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
                        // The stem is keyed by the row's instrument type, where the notes look it up.
                        curMeasureModule.stems.put(String.valueOf(row < 2 ? row + 22 : row), convertView.getTag().toString());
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
        // Creates the Note subclass for instrument types 0 to 14 and stores it in the current
        // measure's map under positionTag. tupletNum -1 marks a plain note with volume 100; any
        // other value is kept as the tuplet count.
        Note note = null;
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
        if (tupletNum == -1) {// 非连音
            note.volume = 100;
        } else {// 连音
            note.tupletNum = tupletNum;
        }
        xiaoJieNoteHashMaps.get(curXiaoJieIndex).put(positionTag, note);
    }

    /**
     * Builds a blank measure at curXiaoJieIndex together with its grid. The signature picks the
     * groups and columns; each group gets a header and totalLines rows of cells with fresh notes
     * stored row-major. The measure is inserted into musicModule.measures, registered in
     * xiaoJieNoteHashMaps and shown in the track. When isNew is false and measures exist, tempo
     * and signature are copied from the last measure. The loading dialog opened by the caller is
     * closed at the end.
     */
    private void addRow(boolean isNew) {
        // Clears the previous measure's grid views.
        rlGridView.removeAllViews();
        final int[] initWidth = {0};
        curMeasureModule = new MeasureModule(curBeat,beatType, (float) curInitTempo );
        curMeasureModule.beat = curBeat;
        curMeasureModule.beatType = beatType;
        LinearLayout llGridView = new LinearLayout(this);
        int groupNum  = 0;
        int initColumn = 0;
        // getType joins beat and beat type as digits, so 4/4 is 44 and 12/8 is 128. Each case sets
        // the group count and columns per group: 4/4 gives 4 groups of 4 columns, 6/8 gives 6
        // groups of 2. An unlisted signature gives no groups.
        int type = getType(curMeasureModule);
        if(type== 24){
            groupNum = 2;
            initColumn = 4;
            curBeat = 2;
            beatType = 4;
        }else if (type == 34){
            groupNum = 3;
            initColumn = 4;
            curBeat = 3;
            beatType = 4;
        }else if (type== 44){
            groupNum = 4;
            initColumn = 4;
            curBeat = 4;
            beatType = 4;
        }else if (type== 54){
            groupNum = 5;
            initColumn = 4;
            curBeat = 5;
            beatType = 4;
        }else if (type== 64){
            groupNum = 6;
            initColumn = 4;
            curBeat = 6;
            beatType = 4;
        }else if (type== 74){
            groupNum = 7;
            initColumn = 2;
            curBeat = 7;
            beatType = 4;
        }else if (type== 38){
            groupNum = 3;
            initColumn = 4;
            curBeat = 3;
            beatType = 8;
        }else if (type== 58){
            groupNum = 5;
            initColumn = 4;
            curBeat = 5;
            beatType = 8;
        }else if (type== 68){
            groupNum = 6;
            initColumn = 2;
            curBeat = 6;
            beatType = 8;
        }else if (type== 78){
            groupNum = 7;
            initColumn = 2;
            curBeat = 7;
            beatType = 8;
        }else if (type== 98){
            groupNum = 9;
            initColumn = 2;
            curBeat = 9;
            beatType = 8;
        }else if (type== 108){
            groupNum = 10;
            initColumn = 2;
            curBeat = 10;
            beatType = 8;
        }else if (type== 128){
            groupNum = 12;
            initColumn = 2;
            curBeat = 12;
            beatType = 8;
        }else{
            groupNum = 0;
            initColumn = 0;
        }
        // Copies tempo and signature from the last measure onto the new one and into the editor's
        // fields.
        if(musicModule.measures.size()>0 && !isNew){
            curInitTempo = curMeasureModule.tempo = musicModule.measures.get(musicModule.measures.size() - 1).tempo;
            curBeat = curMeasureModule.beat = musicModule.measures.get(musicModule.measures.size() - 1).beat;
            beatType = curMeasureModule.beatType = musicModule.measures.get(musicModule.measures.size() - 1).beatType;
        }else{
            curMeasureModule.tempo = curInitTempo;
            curMeasureModule.beat = curBeat;
            curMeasureModule.beatType = beatType;
        }
        int dp = AndroidUtil.dip2px(this,1.5f);
        // The left icon column is rebuilt for the new measure.
        addMusical();
        ArrayList<ArrayList<Note>> columnDatas  = new ArrayList<>();
        ArrayList<GroupInfoModule> groupInfo = new ArrayList<>();
        HashMap<String,Note> lastXiaoJieNotes= new HashMap<>();
        for (int zuIndex  = 0;zuIndex<groupNum;zuIndex++){
            // Whether this group's header is in its widened state; shared by both header
            // callbacks.
            final boolean[] isSelected = {false};
            ArrayList<Note> aRowNotes = new ArrayList<>();
            GroupInfoModule groupInfoModule = new GroupInfoModule();
            groupInfoModule.baseColumn = initColumn;
            groupInfoModule.column = initColumn;
            final LinearLayout llZu = new LinearLayout(this);
            llZu.setOrientation(LinearLayout.VERTICAL);
            final TextView tvLianYin = new TextView(this);
            tvLianYin.setText("连音");
            tvLianYin.setIncludeFontPadding(false);
            tvLianYin.setTextSize(12);
            tvLianYin.setTextColor(Color.parseColor("#ffffff"));
            tvLianYin.setGravity(Gravity.CENTER);
            tvLianYin.setBackgroundResource(R.drawable.bg_0d838d_c4);
          LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtil.dip2px(BasicEditMusicActivity.this, 20));
            llParam.setMargins(dp,AndroidUtil.dip2px(BasicEditMusicActivity.this, 2),dp,AndroidUtil.dip2px(BasicEditMusicActivity.this, 5));
            llZu.addView(tvLianYin,llParam);
            final int initColumn1 = initColumn;
            final int finalZuIndex = zuIndex;
            // The header callbacks capture this measure's note map so they can swap this group's
            // notes in it.
            final HashMap<String,Note> xiaojiefirstNote = lastXiaoJieNotes;
            // One tap opens the group count popup; a double tap widens or restores this group.
            tvLianYin.setOnTouchListener(new MyClickListener(new MyClickListener.MyClickCallBack() {
                @Override
                public void oneClick() {
                    // Nothing happens while the popup or its arrow is still showing.
                    if(lianYinPopWindow.isShowing()||lianYinPopWindowArrow.isShowing()){

                    }else {
                            lianYinPopWindowArrow.showAsDropDown(tvLianYin, AndroidUtil.dip2px(BasicEditMusicActivity.this, 16), -AndroidUtil.dip2px(BasicEditMusicActivity.this, 30));
                            // Choosing a count rebuilds this group: the old views' tags are
                            // dropped, a widened group is restored first, the header shows the
                            // count, the cell rows are replaced with rows of that many cells, and
                            // the group's notes in the note map and in columnDatas are replaced by
                            // fresh ones.
                            lianYinPopWindow.show(tvLianYin, -AndroidUtil.dip2px(BasicEditMusicActivity.this, 80), new LianYinPopWindow.OnLinYinClickListener() {
                                @Override
                                public void onLinYinClickListener(final int num) {
                                    for (Iterator<String> tagIt = noteViewHashMaps.keySet().iterator(); tagIt.hasNext(); ) {
                                      String tag = tagIt.next();
                                      View tempNoteView = noteViewHashMaps.get(tag);
                                      String[]tages = tag.split("/");
                                      if(tages[1].equals(String.valueOf(finalZuIndex))){
                                          tagIt.remove();
                                      }
                                    }
                                    xiaoJieNoteHashMaps.get(curXiaoJieIndex).remove(xiaojiefirstNote);
                                    if( isSelected[0]){
                                        tvLianYin.setTextColor(Color.parseColor("#ffffff"));
                                        tvLianYin.setBackgroundResource(R.drawable.bg_0d838d_c4);
                                        int beFoledNum = Integer.parseInt(tvLianYin.getText().toString());
                                        for (int m = 1; m < llZu.getChildCount(); m++) {
                                            LinearLayout childAt = (LinearLayout) llZu.getChildAt(m);
                                            for (int l = 0; l < beFoledNum; l++) {
                                                View childView = childAt.getChildAt(l);
                                                LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(0, itemHeight);
                                                llParam.weight = 1;
                                                llParam.setMargins(1, 1, 1, 1);
                                                childView.setLayoutParams(llParam);
                                            }
                                        }
                                        isSelected[0] = false;
                                    RelativeLayout.LayoutParams rellay = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                        rellay.setMargins(itemHeight,0,0,0);
                                        scrollView2.setLayoutParams(rellay);
                                   }
                                    tvLianYin.setText(""+num);
                                    // Child 0 is the header, so the rows after it are removed.
                                    llZu.removeViewsInLayout(1,totalLines);
                                    for (Iterator<String> tagIt = xiaojiefirstNote.keySet().iterator(); tagIt.hasNext(); ) {
                                       String tag = tagIt.next();
                                       Note tempNote = xiaojiefirstNote.get(tag);
                                       String[]tages = tag.split("/");
                                       if(tages[1].equals(String.valueOf(finalZuIndex))){
                                           tagIt.remove();
                                       }
                                    }
                                    // The group's list is removed here and the new one inserted
                                    // back at the same index below, keeping columnDatas ordered by
                                    // group.
                                    for (int mm = 0; mm < curMeasureModule.columnDatas.size(); mm++) {
                                        if(mm == finalZuIndex){
                                            curMeasureModule.columnDatas.remove(mm);
                                        }
                                    }
                                    ArrayList<Note> aRowNotes = new ArrayList<>();
                                    for (int i = 0; i < totalLines; i++) {
                                        LinearLayout llRow = new LinearLayout(BasicEditMusicActivity.this);
                                        llRow.setOrientation(LinearLayout.HORIZONTAL);
                                        for (int j = 0; j < num; j++) {
                                            View convertView = LayoutInflater.from(BasicEditMusicActivity.this).inflate(R.layout.view_grid_item, null);
                                            RelativeLayout rlbg = (RelativeLayout) (convertView.findViewById(R.id.rlbg));
                                            setItemBgN(rlbg, i);
                                            Note note = new Note();
                                            // Base columns stay at the signature's value while
                                            // columnNum is the chosen count, so initNote treats a
                                            // differing count as a subdivision or a tuplet.
                                            initNote(note, i, curBeat, beatType, initColumn1, num);
                                            note.positionTag = curXiaoJieIndex + "/" + finalZuIndex + "/" + i + "/" + j;
                                            noteViewHashMaps.put(note.positionTag, convertView);
                                            xiaojiefirstNote.put(note.positionTag, note);
                                            aRowNotes.add(note);
                                            // Tuplet markers are set when the count differs from
                                            // the base and is not 4, 8 or 16: with 3 cells they
                                            // run start, continue, stop; with 8 cells none are
                                            // set.
                                            if(j==0){
                                                note.isGroupFirst = true;
                                                if (!(note.baseColumnNum == note.columnNum || note.columnNum == 4 || note.columnNum == 8 || note.columnNum == 16)) {
                                                    note.tuplet = "start";
                                                }
                                            }else if(j==(num-1)){
                                                note.isGroupLast = true;
                                                if (!(note.baseColumnNum == note.columnNum || note.columnNum == 4 || note.columnNum == 8 || note.columnNum == 16)) {
                                                    note.tuplet = "stop";
                                                }
                                            }else{
                                                if (!(note.baseColumnNum == note.columnNum || note.columnNum == 4 || note.columnNum == 8 || note.columnNum == 16)) {
                                                    note.tuplet = "continue";
                                                }else{
                                                    note.tuplet = "";
                                                }
                                            }
                                            note.groupIndex = finalZuIndex;
                                            LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(0, itemHeight);
                                            llParam.weight = 1;
                                            llParam.setMargins(1, 1, 1, 1);
                                            llRow.addView(convertView, llParam);
                                        }
                                        llZu.addView(llRow);
                                    }
                                    // The group's column count follows the chosen number;
                                    // refreshCurRow reads it to walk the notes.
                                    curMeasureModule.groupInfo.get(finalZuIndex).column = num;
                                    curMeasureModule.columnDatas.add(finalZuIndex,aRowNotes);
                                }
                            });
                        }
                }

                @Override
                public void doubleClick() {
                    // Double tap acts only after a count was chosen, when the header shows a
                    // number.
                    if(!tvLianYin.getText().toString().equals("连音")) {
                        if (!isSelected[0]) {
                            tvLianYin.setBackgroundResource(R.drawable.bg_1feaf7_c4);
                            tvLianYin.setTextColor(Color.parseColor("#333333"));
                            int beFoledNum = Integer.parseInt(tvLianYin.getText().toString());
                            // A group with more than 6 cells and more than its base gets the full
                            // width; every other group is set to width 0 with no weight.
                            if (beFoledNum > initColumn1 && beFoledNum>6) {
                                for (int i = 0; i < llGridView.getChildCount(); i++) {
                                    LinearLayout.LayoutParams llParam;
                                    if (i == finalZuIndex) {
                                        llParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        llParam.setMargins(dp, 0, dp, 0);
                                        llParam.weight = 1;
                                        LinearLayout childAt = (LinearLayout) llGridView.getChildAt(i);
                                        for (int k = 1; k < childAt.getChildCount(); k++) {
                                            LinearLayout llRow = (LinearLayout) childAt.getChildAt(k);
                                            for (int j = 0; j < beFoledNum; j++) {
                                                View childAt1 = llRow.getChildAt(j);
                                                LinearLayout.LayoutParams llParam1 = new LinearLayout.LayoutParams(0, itemHeight);
                                                llParam1.weight = 1;
                                                llParam1.setMargins(1, 1, 1, 1);
                                                childAt1.setLayoutParams(llParam1);
                                            }
                                        }
                                    } else {
                                        llParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    }
                                    llGridView.getChildAt(i).setLayoutParams(llParam);
                                }
                            }
                            isSelected[0] = true;
                        } else {
                            // Second double tap: every group returns to equal weight, this group's
                            // cells to equal width, and scrollView2's left margin to itemHeight.
                            tvLianYin.setTextColor(Color.parseColor("#ffffff"));
                            tvLianYin.setBackgroundResource(R.drawable.bg_0d838d_c4);
                            for (int i = 0; i < llGridView.getChildCount(); i++) {
                                LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                llParam.setMargins(dp, 0, dp, 0);
                                llParam.weight = 1;
                                llGridView.getChildAt(i).setLayoutParams(llParam);
                            }
                            int beFoledNum = Integer.parseInt(tvLianYin.getText().toString());
                            for (int m = 1; m < llZu.getChildCount(); m++) {
                                LinearLayout childAt = (LinearLayout) llZu.getChildAt(m);
                                for (int l = 0; l < beFoledNum; l++) {
                                    View childView = childAt.getChildAt(l);
                                    LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(0, itemHeight);
                                    llParam.weight = 1;
                                    llParam.setMargins(1, 1, 1, 1);
                                    childView.setLayoutParams(llParam);
                                }
                            }
                            LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                            llParam.setMargins(dp, 0, dp, 0);
                            llParam.weight = 1;
                            llZu.setLayoutParams(llParam);
                            isSelected[0] = false;
                            RelativeLayout.LayoutParams rellay = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            rellay.setMargins(itemHeight, 0, 0, 0);
                            scrollView2.setLayoutParams(rellay);
                        }
                    }
                }
            }));
            // Cells for each row and column; notes are appended row by row, so row i, column j is
            // index i * initColumn + j in aRowNotes.
            for (int i = 0; i < totalLines; i++) {
                LinearLayout llRow = new LinearLayout(this);
                llRow.setOrientation(LinearLayout.HORIZONTAL);
                for (int j = 0; j < initColumn; j++) {
                    View convertView = LayoutInflater.from(this).inflate(R.layout.view_grid_item, null);
                    RelativeLayout rlbg = (RelativeLayout) (convertView.findViewById(R.id.rlbg));
                    setItemBgN(rlbg, i);
                    Note note = new Note();
                    initNote(note, i, curBeat, beatType,initColumn,initColumn);
                    // positionTag "measure/group/row/column" ties each note to its view in
                    // noteViewHashMaps.
                    note.positionTag = curXiaoJieIndex + "/" + zuIndex + "/" + i + "/" + j;
                    noteViewHashMaps.put(note.positionTag, convertView);
                    lastXiaoJieNotes.put(note.positionTag, note);
                    aRowNotes.add(note);
                    // Tuplet markers follow the same rule as the header rebuild; with the base
                    // count none are set.
                    if(j==0){
                        note.isGroupFirst = true;
                        if (!(note.baseColumnNum == note.columnNum || note.columnNum == 4 || note.columnNum == 8 || note.columnNum == 16)) {
                            note.tuplet = "start";
                        }
                    }else if(j==(initColumn-1)){
                        note.isGroupLast = true;
                        if (!(note.baseColumnNum == note.columnNum || note.columnNum == 4 || note.columnNum == 8 || note.columnNum == 16)) {
                            note.tuplet = "stop";
                        }
                    }else{
                        if (!(note.baseColumnNum == note.columnNum || note.columnNum == 4 || note.columnNum == 8 || note.columnNum == 16)) {
                            note.tuplet = "continue";
                        }else{
                            note.tuplet = "";
                        }
                    }
                    note.groupIndex = finalZuIndex;
                    llParam = new LinearLayout.LayoutParams(0, itemHeight);
                    llParam.weight = 1;
                    llParam.setMargins(1, 1, 1, 1);
                    convertView.setLayoutParams(llParam);
                    llRow.addView(convertView);
                    convertView.post(new Runnable() {
                        @Override
                        public void run() {
                            initWidth[0] = convertView.getWidth();
                        }
                    });
                }
                llZu.addView(llRow);
            }
                llParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                llParam.setMargins(dp, 0, dp, 0);
                llParam.weight = 1;
                llZu.setLayoutParams(llParam);
                RelativeLayout.LayoutParams rellay = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                llGridView.setLayoutParams(rellay);
                llGridView.addView(llZu);
            columnDatas.add(aRowNotes);
            groupInfo.add(groupInfoModule);
        }

        // column is the signature's base column count and groupNum the beat count. durationUnit =
        // 60000 / tempo / column, so 120 bpm with 4 columns gives 125 ms.
        curMeasureModule.column = initColumn;
        curMeasureModule.columnDatas = columnDatas;
        curMeasureModule.groupInfo = groupInfo;
        curMeasureModule.groupNum = curBeat;
        curMeasureModule.durationUnit = 60000 / curMeasureModule.tempo / curMeasureModule.column;
        // Inserted at curXiaoJieIndex, which must not exceed the list size.
        musicModule.measures.add(curXiaoJieIndex, curMeasureModule);
        tvChangeBeatType.setText(curMeasureModule.beat+" / "+curMeasureModule.beatType);
        tvTempo.setText(String.valueOf((int) curInitTempo)); // 新增一行时同步节拍器的值
        tvTempo1.setText(String.valueOf((int)(Float.valueOf(String.format(Locale.US,"%.2f",curInitTempo-(int)curInitTempo))*100)));
        setGuiDao();
        rlGridView.addView(llGridView);
        // The new notes become this measure's entry in the note map.
        xiaoJieNoteHashMaps.put(curXiaoJieIndex,lastXiaoJieNotes);
        LoadDialogMgr2.instance().closeDialog();
    }

    /**
     * Rebuilds the current measure's grid from its stored notes without creating new ones. The
     * signature gives the group count; each header shows its custom count or "连音", and notes are
     * read row-major. Each note's positionTag is rewritten with the current index, so tags stay
     * right after measures move, and the views and notes replace the maps for this measure.
     */
    private void refreshCurRow() {
        rlGridView.removeAllViews();
        curMeasureModule = musicModule.measures.get(curXiaoJieIndex);
        curBeat = curMeasureModule.beat;
        beatType = curMeasureModule.beatType;
        // durationUnit = 60000 / tempo / column with the column count stored on the measure; at
        // 100 bpm and 4 columns that is 150 ms.
        curMeasureModule.durationUnit = 60 * 1000.0 / curMeasureModule.tempo / curMeasureModule.column;
        LinearLayout llGridView;
        llGridView = new LinearLayout(this);
        //添加主要分组
        int count = 0, column = 0;
        if (curBeat == 2 && beatType == 4) {
            count = 2;
            column = 4;
        } else if (curBeat == 3 && beatType == 4) {
            count = 3;
            column = 4;
        } else if (curBeat == 4 && beatType == 4) {
            count = 4;
            column = 4;
        } else if (curBeat == 5 && beatType == 4) {
            count = 5;
            column = 4;
        } else if (curBeat == 6 && beatType == 4) {
            count = 6;
            column = 4;
        } else if (curBeat == 7 && beatType == 4) {
            count = 7;
            column = 2;
        } else if (curBeat == 3 && beatType == 8) {
            count = 3;
            column = 4;
        } else if (curBeat == 5 && beatType == 8) {
            count = 5;
            column = 4;
        } else if (curBeat == 6 && beatType == 8) {
            count = 6;
            column = 2;
        } else if (curBeat == 7 && beatType == 8) {
            count = 7;
            column = 2;
        } else if (curBeat == 9 && beatType == 8) {
            count = 9;
            column = 2;
        } else if (curBeat == 10 && beatType == 8) {
            count = 10;
            column = 2;
        } else if (curBeat == 12 && beatType == 8) {
            count = 12;
            column = 2;
        }

        int itemMargin = AndroidUtil.dip2px(this, 1.5f);
        // 小节分组基础数据
        addMusical();
        ArrayList<ArrayList<Note>> groupDatas = curMeasureModule.columnDatas;
        ArrayList<GroupInfoModule> groupResetDatas = curMeasureModule.groupInfo;
        HashMap<String, Note> noteUiHashMaps = new HashMap<>();
        for (int groupIndex = 0; groupIndex < count; groupIndex++) { //小节内分组
            final ArrayList<Note> groupAllDatas = groupDatas.get(groupIndex);
            final GroupInfoModule groupInfoModule = groupResetDatas.get(groupIndex);

            final LinearLayout llZu = new LinearLayout(this);
            llZu.setOrientation(LinearLayout.VERTICAL);

            final TextView tvLianYin = new TextView(this);
            // A group whose count differs from its base shows the number; otherwise the label
            // "连音".
            tvLianYin.setText(groupInfoModule.column != groupInfoModule.baseColumn ? groupInfoModule.column + "" : "连音");
            tvLianYin.setIncludeFontPadding(false);
            tvLianYin.setTextSize(12);
            tvLianYin.setTextColor(Color.parseColor("#ffffff"));
            tvLianYin.setGravity(Gravity.CENTER);
            tvLianYin.setBackgroundResource(R.drawable.bg_0d838d_c4);
            int titleHeight = AndroidUtil.dip2px(this, 20);
            LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight);
            titleLp.setMargins(itemMargin, AndroidUtil.dip2px(this, 2), itemMargin, AndroidUtil.dip2px(this, 5));

            llZu.addView(tvLianYin, titleLp);

            final int zuIndex = groupIndex;
            // Column count at build time; the header rebuild passes it to initNote as the base,
            // and double tap compares against it.
            final int zuColumn = groupInfoModule.column;
            final boolean[] isSelected = {false};

            MyClickListener.MyClickCallBack clickListener = new MyClickListener.MyClickCallBack() {
                @Override
                public void oneClick() {

                    if (!lianYinPopWindow.isShowing() && !lianYinPopWindowArrow.isShowing()) {
                        lianYinPopWindowArrow.showAsDropDown(tvLianYin, AndroidUtil.dip2px(BasicEditMusicActivity.this, 16), -AndroidUtil.dip2px(BasicEditMusicActivity.this, 30));
                        lianYinPopWindow.show(tvLianYin, -AndroidUtil.dip2px(BasicEditMusicActivity.this, 80), new LianYinPopWindow.OnLinYinClickListener() {
                            @Override
                            public void onLinYinClickListener(final int clickLian) {
                                // Choosing a count here works as in addRow: drop the group's view
                                // tags, restore a widened group, rebuild the rows with the new
                                // count and replace the group's notes in the note map and in
                                // columnDatas at the same index.
                                for (Iterator<String> keyIt = noteViewHashMaps.keySet().iterator(); keyIt.hasNext(); ) {
                                    String key = keyIt.next();
                                    View noteUi = noteViewHashMaps.get(key);
                                    if (key.split("/")[1].equals(String.valueOf(zuIndex))) {
                                        keyIt.remove();
                                    }
                                }
                                xiaoJieNoteHashMaps.get(curXiaoJieIndex).remove(noteUiHashMaps);
                                groupInfoModule.column = clickLian;

                                if (isSelected[0]) {
                                    tvLianYin.setTextColor(Color.parseColor("#ffffff"));
                                    tvLianYin.setBackgroundResource(R.drawable.bg_0d838d_c4);
                                    int lianColumn = Integer.parseInt(tvLianYin.getText().toString());
                                    for (int index = 1; index < llZu.getChildCount(); index++) {
                                        LinearLayout llDetails = ((LinearLayout) llZu.getChildAt(index));
                                        for (int detailsIndex = 0; detailsIndex < lianColumn; detailsIndex++) {
                                            View view = llDetails.getChildAt(detailsIndex);
                                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, itemHeight);
                                            layoutParams.setMargins(1, 1, 1, 1);
                                            layoutParams.weight = 1.0f;
                                            view.setLayoutParams(layoutParams);
                                        }
                                    }
                                    isSelected[0] = !isSelected[0];
                                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    lp.setMargins(itemHeight, 0, 0, 0);
                                    scrollView2.setLayoutParams(lp);
                                }
                                tvLianYin.setText(clickLian + "");
                                llZu.removeViewsInLayout(1, totalLines);
                                for (Iterator<String> keyIt = noteUiHashMaps.keySet().iterator(); keyIt.hasNext(); ) {
                                    String key = keyIt.next();
                                    Note note = noteUiHashMaps.get(key);
                                    if (key.split("/")[1].equals(String.valueOf(zuIndex))) {
                                        keyIt.remove();
                                    }
                                }
                                for (int i = 0; i < curMeasureModule.columnDatas.size(); i++) {
                                    if (i == zuIndex) {
                                        curMeasureModule.columnDatas.remove(i);
                                    }
                                }
                                ArrayList<Note> noteUis = new ArrayList<>();
                                for (int d = 0; d < totalLines; d++) {
                                    LinearLayout llLine2 = new LinearLayout(BasicEditMusicActivity.this);
                                    llLine2.setOrientation(LinearLayout.HORIZONTAL);
                                    for (int index2 = 0; index2 < clickLian; index2++) {
                                        View noteView2 = LayoutInflater.from(BasicEditMusicActivity.this).inflate(R.layout.view_grid_item, null);

                                        RelativeLayout rlBg2 = noteView2.findViewById(R.id.rlbg);
                                        setItemBgN(rlBg2, d);
                                        Note note2 = new Note();
                                        initNote(note2, d, curBeat, beatType, zuColumn, clickLian);
                                        note2.positionTag = curXiaoJieIndex + "/" + zuIndex + "/" + d + "/" + index2;

                                        noteViewHashMaps.put(note2.positionTag, noteView2);
                                        noteUiHashMaps.put(note2.positionTag, note2);
                                        noteUis.add(note2);

                                        if (index2 == 0) {
                                            note2.isGroupFirst = true; //连音起始
                                            if (note2.baseColumnNum != note2.columnNum && note2.columnNum != 4 && note2.columnNum != 8 &&
                                                    note2.columnNum != 16) {
                                                note2.tuplet = "start";
                                            }
                                        } else if (index2 == clickLian - 1) {
                                            note2.isGroupLast = true; //连音结束
                                            if (note2.baseColumnNum != note2.columnNum && note2.columnNum != 4 && note2.columnNum != 8 &&
                                                    note2.columnNum != 16) {
                                                note2.tuplet = "stop";
                                            }
                                        } else {
                                            note2.tuplet = note2.baseColumnNum != note2.columnNum && note2.columnNum != 4 && note2.columnNum != 8 &&
                                                    note2.columnNum != 16 ? "continue" : "";
                                        }
                                        note2.groupIndex = zuIndex;
                                        LinearLayout.LayoutParams itemLp2 = new LinearLayout.LayoutParams(0, itemHeight);
                                        itemLp2.weight = 1.0f;
                                        itemLp2.setMargins(1, 1, 1, 1);
                                        llLine2.addView(noteView2, itemLp2);
                                    }
                                    llZu.addView(llLine2);
                                }

                                curMeasureModule.groupInfo.get(zuIndex).column = clickLian;
                                curMeasureModule.columnDatas.add(zuIndex, noteUis);
                            }
                        });
                    }
                }

                @Override
                public void doubleClick() {
                    if (!tvLianYin.getText().toString().equals("连音")) {
                        if (!isSelected[0]) {
                            tvLianYin.setBackgroundResource(R.drawable.bg_1feaf7_c4);
                            tvLianYin.setTextColor(Color.parseColor("#333333"));
                            int lianColumn = Integer.parseInt(tvLianYin.getText().toString());
                            if (lianColumn > zuColumn && lianColumn > 6) {
                                for (int index = 0; index < llGridView.getChildCount(); index++) {

                                    LinearLayout.LayoutParams zuLp;
                                    if (index == zuIndex) {
                                        zuLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        zuLp.setMargins(itemMargin, 0, itemMargin, 0);
                                        zuLp.weight = 1f;

                                        LinearLayout zu = (LinearLayout) llGridView.getChildAt(index);
                                        for (int lineIndex = 1; lineIndex < zu.getChildCount(); lineIndex++) {
                                            LinearLayout llDetails = ((LinearLayout) zu.getChildAt(lineIndex));
                                            for (int detailsIndex = 0; detailsIndex < lianColumn; detailsIndex++) {
                                                View view = llDetails.getChildAt(detailsIndex);
                                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, itemHeight);
                                                layoutParams.weight = 1f;
                                                layoutParams.setMargins(1, 1, 1, 1);
                                                view.setLayoutParams(layoutParams);
                                            }
                                        }
                                    } else {
                                        zuLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    }
                                    llGridView.getChildAt(index).setLayoutParams(zuLp);
                                }
                            }
                            isSelected[0] = !isSelected[0];
                        } else {
                            tvLianYin.setTextColor(Color.parseColor("#ffffff"));
                            tvLianYin.setBackgroundResource(R.drawable.bg_0d838d_c4);
                            for (int index = 0; index < llGridView.getChildCount(); index++) {

                                LinearLayout.LayoutParams zuLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                zuLp.setMargins(itemMargin, 0, itemMargin, 0);
                                zuLp.weight = 1f;
                                llGridView.getChildAt(index).setLayoutParams(zuLp);
                            }

                            int lianColumn = Integer.parseInt(tvLianYin.getText().toString());
                            for (int index = 1; index < llZu.getChildCount(); index++) {
                                LinearLayout llDetails = ((LinearLayout) llZu.getChildAt(index));
                                for (int detailsIndex = 0; detailsIndex < lianColumn; detailsIndex++) {
                                    View view = llDetails.getChildAt(detailsIndex);
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, itemHeight);
                                    layoutParams.weight = 1f;
                                    layoutParams.setMargins(1, 1, 1, 1);
                                    view.setLayoutParams(layoutParams);
                                }
                            }
                            LinearLayout.LayoutParams zuLp1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                            zuLp1.setMargins(itemMargin, 0, itemMargin, 0);
                            zuLp1.weight = 1f;
                            llZu.setLayoutParams(zuLp1);

                            isSelected[0] = !isSelected[0];

                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            lp.setMargins(itemHeight, 0, 0, 0);
                            scrollView2.setLayoutParams(lp);
                        }
                    }
                }
            };

            tvLianYin.setOnTouchListener(new MyClickListener(clickListener));
            for (int i = 0; i < totalLines; i++) {
                LinearLayout llLine = new LinearLayout(this);
                llLine.setOrientation(LinearLayout.HORIZONTAL);
                int animLine = i;
                for (int j = 0; j < zuColumn; j++) {
                    // Row-major read: row i, column j of a group with zuColumn columns is at i *
                    // zuColumn + j.
                    Note note = groupAllDatas.get(i * zuColumn + j);
                    View noteView = LayoutInflater.from(this).inflate(R.layout.view_grid_item, null);
                    RelativeLayout rlBg = noteView.findViewById(R.id.rlbg);

                    // Selected notes keep their highlighted background after a rebuild.
                    if (!note.selected) {
                        setItemBgN(rlBg, i);
                    } else {
                        setItemBgC(rlBg, i);
                    }
                    // Tags are rewritten from the current index, group and position, not kept from
                    // the stored note.
                    note.positionTag = curXiaoJieIndex + "/" + groupIndex + "/" + animLine + "/" + j;
                    noteViewHashMaps.put(note.positionTag, noteView);
                    noteUiHashMaps.put(note.positionTag, note);
                    LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(0, itemHeight);
                    itemLp.weight = 1f;
                    itemLp.setMargins(1, 1, 1, 1);
                    noteView.setLayoutParams(itemLp);
                    llLine.addView(noteView);
                }
                llZu.addView(llLine);
            }
            LinearLayout.LayoutParams zuLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            zuLp.setMargins(itemMargin, 0, itemMargin, 0);
            zuLp.weight = 1f;
            llZu.setLayoutParams(zuLp);
            llGridView.addView(llZu);
        }
        // column comes from the signature table, not from any group's custom count.
        curMeasureModule.column = column;
        curMeasureModule.groupNum = curBeat;

        rlGridView.addView(llGridView);
        // The rebuilt note map replaces the one stored for this measure.
        xiaoJieNoteHashMaps.put(curXiaoJieIndex, noteUiHashMaps);
        LoadDialogMgr2.instance().closeDialog();
        LoadDialogMgr2.instance().closeDialog();
    }

    /**
     * Fills a measure with blank notes for its signature without building views: the same group
     * and column tables as addRow, notes stored row-major with tuplet markers, and durationUnit
     * from the tempo. Used for measures appended during recording; the notes are registered in
     * xiaoJieNoteHashMaps under curXiaoJieIndex.
     */
    private void initMeasureData(MeasureModule measureModule) {
        int bt = measureModule.beat;
        int bt1 = measureModule.beatType;
        int count = 0, column = 0;

        if (bt * 10 + bt1 == 24) {
            column = 4;
            count = 2;
        } else if (bt * 10 + bt1 == 34) {
            column = 4;
            count = 3;
        } else if (bt * 10 + bt1 == 44) {
            column = 4;
            count = 4;
        } else if (bt * 10 + bt1 == 54) {
            column = 4;
            count = 5;
        } else if (bt * 10 + bt1 == 64) {
            column = 4;
            count = 6;
        } else if (bt * 10 + bt1 == 74) {
            column = 2;
            count = 7;
        } else if (bt * 10 + bt1 == 38) {
            column = 4;
            count = 3;
        } else if (bt * 10 + bt1 == 58) {
            column = 4;
            count = 5;
        } else if (bt * 10 + bt1 == 68) {
            column = 2;
            count = 6;
        } else if (bt * 10 + bt1 == 78) {
            column = 2;
            count = 7;
        } else if (bt * 10 + bt1 == 98) {
            column = 2;
            count = 9;
        } else if (bt * 10 + bt1 == 108) {
            column = 2;
            count = 10;
        } else if (bt * 10 + bt1 == 128) {
            column = 2;
            count = 12;
        }

        //添加基础数据
        ArrayList<ArrayList<Note>> groupDatas = new ArrayList<>();
        ArrayList<GroupInfoModule> groupResetDatas = new ArrayList<>();
        HashMap<String, Note> noteUiHashMaps = new HashMap<>();
        for (int index = 0; index < count; index++) {
            ArrayList<Note> groupAllNotes = new ArrayList<>();
            GroupInfoModule groupInfoModule = new GroupInfoModule();
            groupInfoModule.baseColumn = column;
            groupInfoModule.column = column;
            boolean[] isSelected = {false};
            for (int j = 0; j < totalLines; j++) {
                LinearLayout llLine = new LinearLayout(BasicEditMusicActivity.this);
                llLine.setOrientation(LinearLayout.HORIZONTAL);
                int animLine = j;
                for (int k = 0; k < column; k++) {
                    Note note = new Note();
                    initNote(note, animLine, bt, bt1, column, column);
                    note.positionTag = curXiaoJieIndex + "/" + index + "/" + animLine + "/" + k;
                    noteUiHashMaps.put(note.positionTag, note);
                    groupAllNotes.add(note);

                    if (k == 0) {
                        note.isGroupFirst = true; //连音起始
                        if (note.baseColumnNum != note.columnNum && note.columnNum != 4 && note.columnNum != 8 && note.columnNum != 16) {
                            note.tuplet = "start";
                        }
                    } else if (k == column - 1) {
                        note.isGroupLast = true; //连音结束
                        if (note.baseColumnNum != note.columnNum && note.columnNum != 4 && note.columnNum != 8 && note.columnNum != 16) {
                            note.tuplet = "stop";
                        }
                    } else {
                        note.tuplet = note.baseColumnNum != note.columnNum && note.columnNum != 4 && note.columnNum != 8 && note.columnNum != 16 ? "continue" : "";
                    }
                    note.groupIndex = index;
                }
            }
            groupDatas.add(groupAllNotes);
            groupResetDatas.add(groupInfoModule);
        }
        measureModule.columnDatas = groupDatas;
        measureModule.groupInfo = groupResetDatas;
        measureModule.column = column;
        measureModule.columnDatas = groupDatas;
        measureModule.groupInfo = groupResetDatas;

        // Every branch, the default included, sets groupNum to the beat count.
        if (bt * 10 + bt1 == 98) {
            measureModule.groupNum = 9;
        } else if (bt * 10 + bt1 == 108) {
            measureModule.groupNum = 10;
        } else if (bt * 10 + bt1 == 44) {
            measureModule.groupNum = 4;
        } else if (bt * 10 + bt1 == 34) {
            measureModule.groupNum = 3;
        } else if (bt * 10 + bt1 == 38) {
            measureModule.groupNum = 3;
        } else if (bt * 10 + bt1 == 128) {
            measureModule.groupNum = 12;
        } else {
            measureModule.groupNum = bt;
        }
        // At 90 bpm with 2 columns, durationUnit is 60000 / 90 / 2, about 333.3 ms.
        measureModule.durationUnit = 60 * 1000.0 / measureModule.tempo / measureModule.column;
        xiaoJieNoteHashMaps.put(curXiaoJieIndex, noteUiHashMaps);
    }

    /**
     * Shows the current measure as a merged view for the beam, follow and rest modes: each group
     * has two lanes of cells, lane 0 gathering its column's up-stem notes and lane 1 its down-stem
     * notes. A cell counts as selected when any of its notes is, shows the beam state of its first
     * selected note in beam mode, and shows follow or rest icons when any note carries the flag.
     */
    private void hebing() {
        // Tells the radio listener that the normal grid must be rebuilt when this view is left.
        isHeBing = true;
        rlGridView.removeAllViews();
        // Both maps hold only the view being built.
        heBingNotesHashMaps.clear();
        heBingNotesViewHashMaps.clear();
        curMeasureModule = musicModule.measures.get(curXiaoJieIndex);
        curBeat=curMeasureModule.beat;
        beatType=curMeasureModule.beatType;
        curMeasureModule.durationUnit=60000.0/curMeasureModule.tempo/curMeasureModule.column;
        int count_zu = 0;
        LinearLayout llGrid = new LinearLayout(this);
        if (curBeat == 2 && beatType == 4) {
            count_zu = 2;
        }else if (curBeat == 3 && beatType == 4) {
            count_zu = 3;
        }else if (curBeat == 4 && beatType == 4) {
            count_zu = 4;
        }else if (curBeat == 5 && beatType == 4) {
            count_zu = 5;
        }else if (curBeat == 6 && beatType == 4) {
            count_zu = 6;
        }else if (curBeat == 7 && beatType == 4) {
            count_zu = 7;
        } else if (curBeat == 3 && beatType == 8) {
            count_zu = 3;
        } else if (curBeat == 5 && beatType == 8) {
            count_zu = 5;
        } else if (curBeat == 6 && beatType == 8) {
            count_zu = 6;
        } else if (curBeat == 7 && beatType == 8) {
            count_zu = 7;
        } else if (curBeat == 9 && beatType == 8) {
            count_zu = 9;
        } else if (curBeat == 10 && beatType == 8) {
            count_zu = 10;
        } else if (curBeat == 12 && beatType == 8) {
            count_zu = 12;
        }
        int margin = AndroidUtil.dip2px(this, 1.5f);

        // Two left icons replace the instrument column, one per lane.
        addHeBingLeftIcon();
        ArrayList<GroupInfoModule> groupinfo = curMeasureModule.groupInfo;
        for (int zu = 0; zu < count_zu; zu++) {
            GroupInfoModule gim = groupinfo.get(zu);
            LinearLayout llChildren = new LinearLayout(this);
            llChildren.setOrientation(LinearLayout.VERTICAL);
            final TextView tvLianYin = new TextView(this);
            String LianYin = "" + gim.column;
            if(gim.column==gim.baseColumn){
                LianYin="连音";
            }
            tvLianYin.setText(LianYin);
            tvLianYin.setIncludeFontPadding(false);
            tvLianYin.setTextSize(12f);
            tvLianYin.setTextColor(Color.parseColor("#ffffff"));
            tvLianYin.setGravity(Gravity.CENTER);
            tvLianYin.setBackgroundResource(R.drawable.bg_0d838d_c4);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtil.dip2px(this, 20.0f));
            llp.setMargins(margin, AndroidUtil.dip2px(this, 2.0f), margin, AndroidUtil.dip2px(this, 5.0f));
            llChildren.addView(tvLianYin, llp);
            int finalCount_zu_child = gim.column;
            final boolean[] isSelected = {false};
            int finalIndex = zu;

            final MyClickListener myClickListener = new MyClickListener(new MyClickListener.MyClickCallBack() {
                @Override
                public void oneClick() {
                    if (!lianYinPopWindow.isShowing()&&!lianYinPopWindowArrow.isShowing()) {
                        lianYinPopWindowArrow.showAsDropDown(tvLianYin,AndroidUtil.dip2px(BasicEditMusicActivity.this,16),-AndroidUtil.dip2px(BasicEditMusicActivity.this,30));
                        lianYinPopWindow.show(tvLianYin,-AndroidUtil.dip2px(BasicEditMusicActivity.this, 80), new LianYinPopWindow.OnLinYinClickListener() {
                            @Override
                            public void onLinYinClickListener(int num) {
                                gim.column=num;
                                for (String key : noteViewHashMaps.keySet()) {
                                    View view = noteViewHashMaps.get(key);
                                    String positionTag = key.split("/")[1];
                                    if (positionTag.equals(finalIndex)) {
                                        noteViewHashMaps.remove(view);
                                    }
                                }
                                /**重置*/
                                if (isSelected[0]) {
                                    tvLianYin.setTextColor(Color.parseColor("#ffffff"));
                                    tvLianYin.setBackgroundResource(R.drawable.bg_0d838d_c4);
                                    int finalZ = Integer.parseInt(tvLianYin.getText().toString());
                                    for (int i = 1; i < llChildren.getChildCount(); i++) {
                                        LinearLayout llTianGe = (LinearLayout) llChildren.getChildAt(i);
                                        for (int j = 0; j < finalZ; j++) {
                                            View childAt = llTianGe.getChildAt(j);
                                            LinearLayout.LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(0, itemHeight);
                                            gridLayoutParams.weight = 1.0f;
                                            gridLayoutParams.setMargins(1, 1, 1, 1);
                                            childAt.setLayoutParams(gridLayoutParams);
                                        }
                                    }
                                    isSelected[0] = false;
                                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                    rlp.setMargins(itemHeight, 0, 0, 0);
                                    scrollView2.setLayoutParams(rlp);
                                }
                                tvLianYin.setText("" + num);
                                // Child 0 is the header; the two lane rows after it are removed.
                                llChildren.removeViewsInLayout(1, 2);

                                /**删除数据，存放新数据*/
                                for(int i=0;i<curMeasureModule.columnDatas.size();i++){
                                    if(i==finalIndex){
                                        curMeasureModule.columnDatas.remove(i);
                                    }
                                }
                                ArrayList<Note> groupNotelist = new ArrayList<Note>();
                                // Rebuilds two rows of num cells. Notes are created only for row
                                // 0, totalLines per cell. For example, num 3 with totalLines 2
                                // gives 6 notes for this group, kept line by line (line k, cell j
                                // at k * num + j) as refreshCurRow reads them.
                                for (int i = 0; i < 2; i++) {
                                    LinearLayout llShuList = new LinearLayout(BasicEditMusicActivity.this);
                                    llShuList.setOrientation(LinearLayout.HORIZONTAL);
                                    for (int j = 0; j < num; j++) {
                                        View tianGeView = LayoutInflater.from(BasicEditMusicActivity.this).inflate(R.layout.view_grid_item, null);
                                        RelativeLayout rl = (RelativeLayout) tianGeView.findViewById(R.id.rlbg);
                                        setItemBgN(rl, i);
                                        if(i==0){
                                            for (int k = 0; k < totalLines; k++) {
                                            Note groupNote=new Note();
                                            initNote(groupNote,k,curBeat,beatType,gim.baseColumn,num);
                                            groupNote.positionTag = curXiaoJieIndex + "/" + finalIndex + "/" + k+ "/" + j;
                                            if(j==0){
                                                groupNote.isGroupFirst=true;
                                                if(groupNote.baseColumnNum!=groupNote.columnNum&&groupNote.columnNum!=4&&groupNote.columnNum!=8&&groupNote.columnNum!=16){
                                                    groupNote.tuplet = "start";
                                                }
                                            }else if(j==num-1){
                                                groupNote.isGroupLast=true;
                                                if(groupNote.baseColumnNum!=groupNote.columnNum&&groupNote.columnNum!=4&&groupNote.columnNum!=8&&groupNote.columnNum!=16){
                                                   groupNote.tuplet = "stop";
                                                }
                                            }else {
                                                if(groupNote.baseColumnNum!=groupNote.columnNum&&groupNote.columnNum!=4&&groupNote.columnNum!=8&&groupNote.columnNum!=16){
                                                   groupNote.tuplet = "continue";
                                                }else {
                                                   groupNote.tuplet = "";
                                                }

                                            }

                                            groupNote.groupIndex = finalIndex;
                                                if(k/num==0){
                                                    groupNote.stem = "down";
                                                }else {
                                                    groupNote.stem = "up";
                                                }

                                            groupNotelist.add(k * (j + 1) + j, groupNote);
                                          }
                                        }
                                        LinearLayout.LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(0, itemHeight);
                                        gridLayoutParams.weight = 1.0f;
                                        gridLayoutParams.setMargins(1, 1, 1, 1);
                                        llShuList.addView(tianGeView, gridLayoutParams);
                                    }
                                    llChildren.addView(llShuList);
                                }
                                // The group's column count and its columnDatas entry follow the
                                // chosen number.
                                curMeasureModule.groupInfo.get(finalIndex).column=num;
                                curMeasureModule.columnDatas.add(finalIndex,groupNotelist);
                            }
                        });
                    }
                }

                @Override
                public void doubleClick() {
                    // Double tap widens or restores the group in the same way as addRow's headers.
                    if(tvLianYin.getText().toString().equals("连音")){
                        return;
                    }
                    if(!isSelected[0]) {
                        tvLianYin.setBackgroundResource(R.drawable.bg_1feaf7_c4);
                        tvLianYin.setTextColor(Color.parseColor("#333333"));
                        if (Integer.parseInt(tvLianYin.getText().toString()) > finalCount_zu_child&&Integer.parseInt(tvLianYin.getText().toString())>6) {
                            for (int k = 0; k < llGrid.getChildCount(); k++) {
                                LinearLayout.LayoutParams rllp;
                                if (k == finalIndex) {
                                    rllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    rllp.setMargins(margin, 0, margin, 0);
                                    rllp.weight = 1;
                                    LinearLayout llchild = (LinearLayout) llGrid.getChildAt(k);
                                    for (int i = 1; i < llchild.getChildCount(); i++) {
                                        LinearLayout llTianGe = (LinearLayout) llchild.getChildAt(i);
                                        for (int j = 0; j < Integer.parseInt(tvLianYin.getText().toString()); j++) {
                                            View childAt = llTianGe.getChildAt(j);
                                            LinearLayout.LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(0, itemHeight);
                                            gridLayoutParams.weight = 1.0f;
                                            gridLayoutParams.setMargins(1, 1, 1, 1);
                                            childAt.setLayoutParams(gridLayoutParams);
                                        }
                                    }
                                } else {
                                    rllp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                                }
                                View childAt = llGrid.getChildAt(k);
                                childAt.setLayoutParams(rllp);
                            }
                        }
                        isSelected[0] = true;
                    }else if(isSelected[0]){
                        tvLianYin.setTextColor(Color.parseColor("#ffffff"));
                        tvLianYin.setBackgroundResource(R.drawable.bg_0d838d_c4);

                        for (int k = 0; k < llGrid.getChildCount(); k++) {
                            LinearLayout.LayoutParams rllp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                            rllp.setMargins(margin, 0, margin, 0);
                            rllp.weight = 1;
                            View childAt = llGrid.getChildAt(k);
                            childAt.setLayoutParams(rllp);
                        }

                        int finalZ = Integer.parseInt(tvLianYin.getText().toString());
                        for(int i=1;i<llChildren.getChildCount();i++){
                            LinearLayout llTianGe = (LinearLayout) llChildren.getChildAt(i);
                            for (int j = 0; j < finalZ; j++) {
                                View childAt = llTianGe.getChildAt(j);
                                LinearLayout.LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(0, itemHeight);
                                gridLayoutParams.weight = 1.0f;
                                gridLayoutParams.setMargins(1, 1, 1, 1);
                                childAt.setLayoutParams(gridLayoutParams);
                            }
                        }

                        LinearLayout.LayoutParams llpt=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
                        llpt.setMargins(margin, 0, margin, 0);
                        llpt.weight = 1;
                        llChildren.setLayoutParams(llpt);

                        isSelected[0]=false;
                        RelativeLayout.LayoutParams rlps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        rlps.setMargins(itemHeight, 0, 0, 0);
                        scrollView2.setLayoutParams(rlps);
                    }
                }
            });

            tvLianYin.setOnTouchListener(myClickListener);

            // Two lanes per group; each cell collects the notes of its column in this group whose
            // stem matches the lane.
            for (int i = 0; i < 2; i++) {
                LinearLayout llShuList = new LinearLayout(this);
                llShuList.setOrientation(LinearLayout.HORIZONTAL);
                for (int j = 0; j < finalCount_zu_child; j++) {
                    View tianGeView = LayoutInflater.from(this).inflate(R.layout.view_grid_item, null);
                    RelativeLayout rl = (RelativeLayout) tianGeView.findViewById(R.id.rlbg);

                    ImageView imgFuweiBegin = (ImageView)  tianGeView.findViewById(R.id.imgFuweiBegin);
                    ImageView imgFuweiContinue = (ImageView) tianGeView.findViewById(R.id.imgFuweiContinue);
                    ImageView imgFuweiEnd = (ImageView)  tianGeView.findViewById(R.id.imgFuweiEnd);
                    ImageView imgYiFu = (ImageView)  tianGeView.findViewById(R.id.imgYiFu);
                    ImageView imgXiuZhiFu = (ImageView) tianGeView.findViewById(R.id.imgXiuZhiFu);
                    TextView tvIndx = (TextView)  tianGeView.findViewById(R.id.tvIndx);
                    imgFuweiBegin.setVisibility(View.GONE);
                    imgFuweiEnd.setVisibility(View.GONE);
                    imgFuweiContinue.setVisibility(View.GONE);
                    imgYiFu.setVisibility(View.GONE);
                    imgXiuZhiFu.setVisibility(View.GONE);

                    ArrayList<Note> temp_noteUp = new ArrayList<>();
                    ArrayList<Note> temp_noteDown = new ArrayList<>();
                    HeBingNotes heBingNotes = new HeBingNotes();

                    // Every note of the measure is scanned for each cell, matching group and
                    // column from its positionTag.
                    for (Note groupNote : xiaoJieNoteHashMaps.get(curXiaoJieIndex).values()) {
                        int positionT = Integer.parseInt(groupNote.positionTag.split("/")[1]);
                        int linge = Integer.parseInt(groupNote.positionTag.split("/")[2]);
                        int shu = Integer.parseInt(groupNote.positionTag.split("/")[3]);
                        if(j == shu&& positionT==finalIndex) {
                            if("up".equals(groupNote.stem)&&i==0){
                                temp_noteUp.add(groupNote);
                            }
                            if("down".equals(groupNote.stem)&&i==1){
                                temp_noteDown.add(groupNote);
                            }
                        }
                    }
                    // Lane key "measure/group/lane/column": the third part is the lane, 0 or 1,
                    // not an instrument row.
                    final String positionTag=curXiaoJieIndex + "/" + finalIndex + "/" + i + "/" + j;
                    if(i==0){

                        boolean isItemSelected = false;
                        for(Note c:temp_noteUp){
                            if(c.selected)
                                isItemSelected=true;
                        }
                        String beamT="";
                        for(Note c:temp_noteUp){
                            if(c.selected){
                                beamT=c.beam;
                                break;
                            }
                        }
                        boolean isFollow=false;
                        for(Note c:temp_noteUp){
                            if(c.followed){
                                isFollow=true;
                                break;
                            }
                        }
                        boolean isRest=false;
                        for(Note c:temp_noteUp){
                            if(c.rested){
                                isRest=true;
                                break;
                            }
                        }

                        // Selected cells get the highlighted background and, in beam mode, the
                        // beam icon; other cells show follow or rest icons in those modes.
                        if (isItemSelected) {
                            setItemBgC(rl, i);
                            if (rbtnFuWei.isChecked()) {
                                if (beamT.equals("begin")) {
                                    imgFuweiBegin.setVisibility(View.VISIBLE);
                                } else if (beamT.equals("continue")) {
                                    imgFuweiContinue.setVisibility(View.VISIBLE);
                                } else if (beamT.equals("end")) {
                                    imgFuweiEnd.setVisibility(View.VISIBLE);
                                }
                            }
                        }else {
                            setItemBgN(rl, i);
                            if(rbtnYinfu.isChecked()){
                                if(isFollow){
                                    imgYiFu.setVisibility(View.VISIBLE);
                                }else {
                                    imgYiFu.setVisibility(View.GONE);
                                }
                            }
                            if(rbtnXiuZhiFu.isChecked()){
                                if(isRest){
                                    imgXiuZhiFu.setVisibility(View.VISIBLE);
                                }else {
                                    imgXiuZhiFu.setVisibility(View.GONE);
                                }
                            }
                        }

                        heBingNotes.isSelected=isItemSelected;
                        heBingNotes.notes=temp_noteUp;

                    }else {
                        boolean isItemSelected = false;
                        for(Note c:temp_noteDown){
                            if(c.selected)
                                isItemSelected=true;
                        }
                        String beamT="";
                        for(Note c:temp_noteDown){
                            if(c.selected){
                                beamT=c.beam;
                                break;
                            }
                        }
                        boolean isFollow=false;
                        for(Note c:temp_noteDown){
                            if(c.followed){
                                isFollow=true;
                                break;
                            }
                        }
                        boolean isRest=false;
                        for(Note c:temp_noteDown){
                            if(c.rested){
                                isRest=true;
                                break;
                            }
                        }
                        if (isItemSelected) {
                            setItemBgC(rl, i);
                            if (rbtnFuWei.isChecked()) {
                                if (beamT.equals("begin")) {
                                    imgFuweiBegin.setVisibility(View.VISIBLE);
                                } else if (beamT.equals("continue")) {
                                    imgFuweiContinue.setVisibility(View.VISIBLE);
                                } else if (beamT.equals("end")) {
                                    imgFuweiEnd.setVisibility(View.VISIBLE);
                                }
                            }
                        }else {
                            setItemBgN(rl, i);
                            if(rbtnYinfu.isChecked()){
                                if(isFollow){
                                    imgYiFu.setVisibility(View.VISIBLE);
                                }else {
                                    imgYiFu.setVisibility(View.GONE);
                                }
                            }
                            if(rbtnXiuZhiFu.isChecked()){
                                if(isRest){
                                    imgXiuZhiFu.setVisibility(View.VISIBLE);
                                }else {
                                    imgXiuZhiFu.setVisibility(View.GONE);
                                }
                            }
                        }

                        heBingNotes.isSelected=isItemSelected;
                        heBingNotes.notes=temp_noteDown;

                    }
                    heBingNotesHashMaps.put(positionTag,heBingNotes);
                    heBingNotesViewHashMaps.put(positionTag,tianGeView);

                    LinearLayout.LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(0, itemHeight);
                    gridLayoutParams.weight = 1.0f;
                    gridLayoutParams.setMargins(1, 1, 1, 1);
                    tianGeView.setLayoutParams(gridLayoutParams);
                    llShuList.addView(tianGeView);
                }
                llChildren.addView(llShuList);
            }

            LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            gridParams.weight = 1;
            gridParams.setMargins(margin, 0, margin, 0);
            llChildren.setLayoutParams(gridParams);
            llGrid.addView(llChildren);
        }
        rlGridView.addView(llGrid);
        // Closes the loading dialog that callers open before switching views.
        LoadDialogMgr2.instance().closeDialog();
    }

    // Rebuilds the measure track and highlights the current measure
    private void setGuiDao(){
        // One item per measure, tagged with its index; the selection, delete and tempo code read
        // that tag back as a measure index. Each item draws beat - 1 tick marks.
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
            for (int k = 0; k < xiaoJie.beat - 1; k++) {
                View count = new View(this);
                count.setBackgroundColor(Color.WHITE);
                LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(AndroidUtil.dip2px(this, 1),
                        AndroidUtil.dip2px(this, 10));
                // Tick spacing is 90 dp divided by the beat, so at 270 px per item a 4-beat
                // measure gets 67 px margins.
                countParams.setMargins(AndroidUtil.dip2px(this, 90) / xiaoJie.beat, 0, 0, 0);
                count.setLayoutParams(countParams);
                llKedu.addView(count);
            }
            // Index shown 1-based with two digits: index 0 shows "01", index 9 shows "10".
            tvIndex.setText(i + 1 < 10 ? "0" + (i + 1) : i + 1 + "");
            // Tapping a measure makes it current: its signature is copied, the old view tags
            // cleared, the track redrawn and, 500 ms later, the grid rebuilt with the tempo and
            // signature labels updated.
            llZuIndex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    preView = null;
                    curXiaoJieIndex = finalI;
                    curBeat = xiaoJie.beat;
                    beatType = xiaoJie.beatType;
                    noteViewHashMaps.clear();
                    setGuiDao();
                    LoadDialogMgr2.instance().showDialog();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshCurRow();
                            curInitTempo = curMeasureModule.tempo;
                            tvTempo.setText(String.valueOf((int) (curInitTempo)));
                            float adf = Float.valueOf(String.format(Locale.US, "%.2f",
                                    curInitTempo - (int)curInitTempo));
                            tvTempo1.setText(String.valueOf((int) (adf * 100)));
                            tvChangeBeatType.setText(curMeasureModule.beat +
                                    " / " + curMeasureModule.beatType + "");
                            selectView.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                }
            });
            // The current measure is highlighted and selectView placed over it: 90 x 50 dp, 90 dp
            // times the index from the left and 18 dp from the top.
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
        // Ends with curMeasureModule pointing at the current measure and the tempo labels showing
        // its tempo.
        this.curMeasureModule = musicModule.measures.get(curXiaoJieIndex);
        tvTempo.setText(String.valueOf((int) (curMeasureModule.tempo)));
        float adf = Float.valueOf(String.format(Locale.US, "%.2f", curMeasureModule.tempo - (int) (curMeasureModule.tempo)));
        tvTempo1.setText(String.valueOf((int) (adf*100)));
    }

    /**
     * Resets a note for a grid row: clears selection, sets instrumentType from the row, and
     * derives note type and durations from the signature and the group's base and actual column
     * counts. baseDuration is 60000 / tempo / baseColumnNum, so 120 bpm with 4 base columns gives
     * 125 ms. Durations use curMeasureModule's tempo, whichever measure the note belongs to. The
     * measure's stems map then sets the stem when it holds "up" or "down".
     */
    private void initNote(Note note, int index, int row, int page, int baseColumnNum, int columnNum) {
        note.selected = false;
        // Row 0 maps to type 22, row 1 to 23, and rows 2 to 16 to their own number.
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
        // page is the beat type, and the beat count read here is the field curBeat.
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

        note.baseDuration = 60 * 1000d / curMeasureModule.tempo / note.baseColumnNum;
        note.duration = (float)note.baseDuration;
        // A count other than the base is either a plain subdivision (4, 8 or 16), which changes
        // the type and divides by the new count, so 8 columns at 120 bpm give 62.5 ms, or a
        // tuplet.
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
                note.baseDuration = 60 * 1000d / curMeasureModule.tempo / note.columnNum;
                note.duration = (float)note.baseDuration;
            }else{
                // tuplet
                note.tupletNum = columnNum;
                // Tuplet: the count is kept as tupletNum and the base duration taken from the beat
                // length: count 3 gives half a beat (250 ms at 120 bpm), 5 to 7 a quarter (125
                // ms), 9 to 15 an eighth (62.5 ms). A count with no case, such as 2, keeps the
                // values set above.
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
        // baseType keeps the type chosen here.
        note.baseType = note.type;
        note.updateNote(curMeasureModule.stems);

        // Lookup failures are swallowed and the stem left as it was.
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
     * Normal background by row: row 0 uses bg_1, rows 1-2 bg_2, 3-4 bg_3, 5-6 bg_4, and each
     * further pair up to row 16 cycles bg_2, bg_3, bg_4, bg_2, bg_3; later rows keep whatever
     * background they had.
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
     * Highlighted counterpart of setItemBgN with the same row pattern; the touch handlers switch
     * between the two to show selection.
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
     * True when the raw touch point lies strictly inside the rectangle from getLocationInWindow
     * and the view's size; a touch on the border counts as outside.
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

    /**
     * Digits of beat and beat type joined: 3/4 gives 34, 10/8 gives 108.
     */
    private int getType(MeasureModule measureModule){
        return Integer.parseInt(measureModule.beat + "" + measureModule.beatType);
    }

    private int getItemHeight() {
        return AndroidUtil.dip2px(this, 50);
    }

    /**
     * MIDI messages go to the match dialog while it is open; otherwise they are forwarded to the
     * recording thread, which keeps them only while recording. Device add and remove events update
     * the device labels.
     */
    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        if (event.eventType.contains("onReceiveMidiMsg")) {
            if (this.deviceMatchDialog.isShowing()) {
                this.deviceMatchDialog.onRecMidiMsg(event);
                return;
            }
            // 接收线程未启动前无需转发
            if (midiReceiveThread.sonHandler != null) {
                Message msg = new Message();
                msg.obj = event;
                midiReceiveThread.sonHandler.sendMessage(msg);
            }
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

    /**
     * Stops playback if a player exists, hides both progress lines, unchecks cbPlay and scrolls
     * the waveform back to musicOffset: 30000 ms of 120000 with totalWidth 10000 is x 2500.
     */
    void stop(){
        if (beatPlayer != null){
            if (beatPlayer.isPlaying()){
                beatPlayer.stop();
            }
            lineGridPlay.setVisibility(View.INVISIBLE);
            lineGuiDaoPlay.setVisibility(View.INVISIBLE);
            cbPlay.setChecked(false);
            int scrollXjl = (int)(musicOffset*totalWidth/totalDuration);
            hscWaveView.scrollTo(scrollXjl, 0);
        }
    }

    /**
     * Stops playback, releases the player and receiver, quits the recording thread's looper so the
     * thread ends, and clears the shared music URI.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stop();

        if (beatPlayer != null){
            beatPlayer.release();
            beatPlayer = null;
        }
        if (mMidiReceiver != null){
            mMidiReceiver.close();
            mMidiReceiver = null;
        }
        // sonHandler is null when no recording ever started the thread, so there is no looper to
        // quit.
        if (midiReceiveThread.sonHandler != null){
            midiReceiveThread.sonHandler.getLooper().quit();
        }
        MusicalApplication.musicUri = null;
    }

    /**
     * 处理midi录制数据 回放，刷新ui
     */
    void processRecordMidi() {

        // Maps the recorded messages onto notes. After 500 ms a worker copies the list under its
        // lock and, for each message with a known instrument, walks that instrument's row across
        // every measure after recordStartIndex and selects the first note whose slot holds the
        // timestamp. Back on the main thread the grid is rebuilt and the recording state reset.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadDialogMgr2.instance().showDialog();
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Note> list = new ArrayList<>();
                        int leftChannel = SharePrefsUtil.getInt(getApplicationContext(), "BasicLeftChannel", 0);
                        int rightChannel = SharePrefsUtil.getInt(getApplicationContext(), "BasicRightChannel", 0);
                        ArrayList<MidiObject.MidiMsg> records;
                        // The copy is taken under the lock so MidiThread can keep appending while
                        // this loop runs.
                        synchronized (recordLists) {
                            records = new ArrayList<MidiObject.MidiMsg>(recordLists);
                        }
                        for (int i = 0; i < records.size(); i++) {

                            MidiObject.MidiMsg msg = records.get(i);

                            if (musicModule.isBasicMode.equals("1")) {
                                msg.parseBasicInstrumentType(leftChannel, rightChannel);
                            } else {
                                msg.parseInstrumentType();
                            }
                            // Basic scores take the matched pads, drum-kit scores the kit's keys
                            // (as NoteActivity does). Messages left at -1 are dropped and select
                            // nothing.
                            if (msg.instrumentType != -1) {

                                ArrayList<Note> splitNotes = new ArrayList<>();
                                for (int j = recordStartIndex + 1; j < musicModule.measures.size(); j++) {
                                    MeasureModule xi = musicModule.measures.get(j);
                                    // Groups are walked up to beat, which initMeasureData makes
                                    // equal to the group count.
                                    for (int k = 0; k < xi.beat; k++) {
                                        // Notes are row-major, one row being column notes long. In
                                        // basic mode rows start at instrument type 22, so type 23
                                        // with 4 columns takes indexes 4 to 7; otherwise the type
                                        // is the row number.
                                        List<Note> datas = musicModule.isBasicMode.equals("1") ?

                                                xi.columnDatas.get(k).subList((msg.instrumentType - 22) * xi.groupInfo.get(k).column,

                                                        (msg.instrumentType - 22 + 1) * xi.groupInfo.get(k).column)
                                                :
                                                xi.columnDatas.get(k).subList(msg.instrumentType * xi.groupInfo.get(k).column,
                                                        (msg.instrumentType + 1) * xi.groupInfo.get(k).column);
                                        splitNotes.addAll(datas);

                                    }
                                }


                                // Slots are centred on note starts: tmp sums baseDuration, and a
                                // note's slot runs from its start minus half its length to its
                                // start plus half. At 125 ms per note, note 0 covers -62.5 to 62.5
                                // and note 1 62.5 to 187.5, so a message at 130 ms selects note 1;
                                // one exactly on a boundary selects nothing.
                                double tmp = 0;
                                //开始遍历音符
                                for (int z = 0; z < splitNotes.size(); z++) {
                                    Note note = splitNotes.get(z);
                                    tmp += note.baseDuration;
                                    double start = tmp - note.baseDuration - note.baseDuration / 2;
                                    double end = tmp - note.baseDuration / 2;
                                    if (msg.timeStamp > start && msg.timeStamp < end) {
                                        note.selected = true;
                                        list.add(note);
                                        break;
                                    }
                                }

                            }

                        }

                        // refreshCurRow redraws the current measure with the new selections.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadDialogMgr2.instance().closeDialog();
                                //刷新列表
                                refreshCurRow();
                                startRecordTime = -1;
                                isRecord = false;
                            }
                        });
                    }
                }).start();
            }
        }, 500);
    }

    /**
     * Request 10001 returns the chosen audio: its path is resolved from the content URI and
     * loaded. Request 10002 returns NoteActivity's curMid and save flag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
        // Prepares recording playback on a worker thread: the score with its count-in is turned
        // into XML, rendered, and converted into a MIDI queue whose note ids are resolved to MIDI
        // values, once for the player's main list and once for its ghost list. The old players are
        // released, a new BeatPlayer is built with progress, finish and end callbacks plus
        // prepareListener, and loadListener runs on this worker thread when all is ready.
        if (beatPlayer != null && beatPlayer.isPlaying()) {
            beatPlayer.stop();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Both lists come from the same generalPrepareXML call.
                String xmlFinalString = XMLGenerator.generalPrepareXML(musicModule,getApplicationContext(),0);
                String ghostXmlFinalString= XMLGenerator.generalPrepareXML(musicModule,getApplicationContext(),0);
                final String option = "{\"pageHeight\": " + height + ", \"pageWidth\": " + width + ", \"scale\": 100, \"pageMarginTop\" :50, \"pageMarginBottom\":0 ,\"pageMarginRight\":0,\"pageMarginLeft\":0,\"adjustPageHeight\": true, \"adjustPageWidth\": false, \"footer\": \"none\", \"condense\":\"none\",\"breaks\": \"auto\", \"header\": \"auto\", \"systemDivider\": \"none\", \"svgBoundingBoxes\": true,\"useFacsimile\":true ,\"svgViewBox\":true,\"useBraceGlyph\":true,\"svgHtml5\":false,\"unit\":5,\"leftMarginNote\":0,\"leftMarginBeatRpt\":0,\"mensuralToMeasure\":true,\"spacingDurDetection\":false,\"evenNoteSpacing\":true}";
                Gson gson = new Gson();
                // renderToSvg is called first with the same XML and options; the MIDI queue and
                // element lookups that follow read from this verovioUtils instance.
                verovioUtils.renderToSvg(xmlFinalString, option);

                List<MidiObject> midis = gson.fromJson(verovioUtils.renderToMidiQueue(xmlFinalString, option), new TypeToken<List<MidiObject>>() {
                }.getType());
                for (int i = 0; i < midis.size(); i++) {
                    MidiObject msg = midis.get(i);

                    // Entries without note-on ids are skipped; each id's MIDI value is parsed and
                    // added to onNote.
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
                // Any preview MIDI player and the previous beatPlayer are released before the new
                // player is built.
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
                                    // The Thread object is only used as a Runnable: uiHandler runs
                                    // its run on the main thread and no thread is started. The
                                    // progress line moves by cur / total of scrollView2's width,
                                    // so 1500 of 6000 ms over 800 px is 200 px.
                                    @Override
                                    public void run() {
                                        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lineGridPlay.getLayoutParams();
                                        int dengscroll = scrollView2.getWidth();
                                        float ratio = cur / total;
                                        lp.setMargins((int) (dengscroll * ratio), 0, 0, 0);
                                        lineGridPlay.setLayoutParams(lp);
                                    }
                                }));
                    }

                    // Playback ending finishes the take: the record icon is reset and
                    // processRecordMidi runs.
                    @Override
                    public void BeatPlayerFinish() {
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

                    // When the score reaches its end, a blank measure copying the last one's
                    // signature and tempo is appended and made current in the track.
                    @Override
                    public void BeatPlayerDidPlayToEnd() {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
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
                // Runs on this worker thread; callers post their view work themselves.
                if (loadListener != null) {
                    loadListener.MusicLoadFinish();
                }


            }

        }).start();
    }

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
        // Renders and plays the grid on a worker thread. With cbGuidao checked the XML covers
        // every measure (index -1), otherwise only the current one. The MIDI queue's note ids are
        // resolved to MIDI values, old players are released, and a new BeatPlayer starts, with the
        // audio and musicOffset when cbMusic is checked. Progress moves the grid line, or the
        // track line and waveform; finishing resets the lines and the waveform scroll.
        if(beatPlayer != null && beatPlayer.isPlaying()){
            beatPlayer.stop();
        }
        // Read on the main thread before the worker starts.
        final boolean isChecked = cbGuidao.isChecked();
        LoadDialogMgr.instance().showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MidiObject> midiObjs = null;

                String xml =null ;
                if(isChecked){
                    xml = XMLGenerator.generalXML(musicModule, BasicEditMusicActivity.this.getApplicationContext(), -1);
                }else {
                    xml = XMLGenerator.generalXML(musicModule, BasicEditMusicActivity.this.getApplicationContext(), curXiaoJieIndex);
                }
                String prepareXml = XMLGenerator.generalPrepareXML(musicModule, getApplicationContext(), 0);
                String option = "{\"pageHeight\": "+height+", \"pageWidth\": "+width+", \"scale\": 100, \"pageMarginTop\" :50, \"pageMarginBottom\":0 ,\"pageMarginRight\":0,\"pageMarginLeft\":0,\"adjustPageHeight\": true, \"adjustPageWidth\": false, \"footer\": \"none\", \"condense\":\"none\",\"breaks\": \"auto\", \"header\": \"auto\", \"systemDivider\": \"none\", \"svgBoundingBoxes\": true,\"useFacsimile\":true ,\"svgViewBox\":true,\"useBraceGlyph\":true,\"svgHtml5\":false,\"unit\":5,\"leftMarginNote\":0,\"leftMarginBeatRpt\":0,\"mensuralToMeasure\":true,\"spacingDurDetection\":false,\"evenNoteSpacing\":true}";

                Gson gson = new Gson();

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

                if(preview_render_view!=null){
                    if (preview_render_view.midiPlayer != null) {
                        preview_render_view.midiPlayer.release();
                    }
                }
                if(beatPlayer!=null){
                    beatPlayer.release();
                    beatPlayer = null;
                }

                // Without cbMusic the player gets no audio and start time 0.
                double time=0;
                SoundFile soundFile=null;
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

                        uiHandler.post(new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Grid mode moves lineGridPlay across scrollView2; track mode
                                // moves lineGuiDaoPlay across guidaoView and advances the
                                // waveform's playback mark.
                                if(!cbGuidao.isChecked()){
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lineGridPlay.getLayoutParams();
                                    int mScrollOffsetY = scrollView2.getWidth();
                                    float f = millisecond/ timestampMilliSecs;
                                    layoutParams.setMargins((int) (mScrollOffsetY * f), 0, 0, 0);
                                    lineGridPlay.setLayoutParams(layoutParams);
                                }else {
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lineGuiDaoPlay.getLayoutParams();
                                    int mScrollOffsetY = guidaoView.getWidth();
                                    float f = millisecond/ timestampMilliSecs;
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
                                        // Waveform position = offset + elapsed, both mapped to
                                        // pixels: offset 30000 ms and 5000 ms played of a 100000
                                        // ms file with totalWidth 10000 scroll to 3000 + 500 =
                                        // 3500.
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
                        // Finishing scrolls the waveform back to the start offset.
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
                // The loading dialog's views are touched on the main thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadDialogMgr.instance().closeDialog();
                    }
                });
            }
        }).start();
    }

    /**
     * Last step of the snippet upload: adds the current measure's tempo and time signature to the
     * collected name and URLs and posts them to the add endpoint; the reply is handled under
     * URL_USUAL_LIB_ADD.
     */
    private void daoRu(){
        daoRuSuCaiFactory.setSpeed(curMeasureModule.tempo);
        daoRuSuCaiFactory.setRhythmDenominator(curMeasureModule.beatType);
        daoRuSuCaiFactory.setRhythmMolecular(curMeasureModule.beat);
        String queryString = daoRuSuCaiFactory.getUrlWithQueryString(Constants.URL_USUAL_LIB_ADD);
        AppManager.getInstance().makePostRequest(queryString, daoRuSuCaiFactory.create(), Constants.URL_USUAL_LIB_ADD);
    }

    //文件上传
    private void uploadFile(String path,String username) {
        // Uploads a file into the given folder. The request key is URL_UPLOAD_FILE plus the folder
        // name, which onResponseSuccess matches to pick the next step.
        FileUploadFactory fileUploadFactory = new FileUploadFactory();
        fileUploadFactory.setFile(new File(path));
        fileUploadFactory.setFilePath(username);
        String queryString = fileUploadFactory.getUrlWithQueryString(Constants.URL_UPLOAD_FILE);
        AppManager.getInstance().makePostRequest(queryString, fileUploadFactory.create(), Constants.URL_UPLOAD_FILE+username);
    }

    //截屏
    private String screenshot(){
        // Returns an empty string when the drawing cache gives no bitmap or the file cannot be
        // written; otherwise it returns the fixed path, and each call overwrites the same file.
        preview_render_view.setDrawingCacheEnabled(true);
        // The bitmap comes from preview_render_view's drawing cache and is written as PNG at
        // quality 100 under the external storage root.
        preview_render_view.buildDrawingCache();
        Bitmap bitmap = preview_render_view.getDrawingCache();
        String s="";
        if (bitmap != null) {
            FileOutputStream out = null;
            try {
                s = Environment.getExternalStorageDirectory().getPath() + File.separator + "screenshot.png";// 保存的路径，可变
                File file = new File(s);
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                s = "";
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return s;
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation, then clears the static score handoff and closes.
        ErrorDialog errorDialog = new ErrorDialog(this, new ErrorDialog.OnOkClickListener() {
            @Override
            public void onOkClickListener() {
                MusicalApplication.currentEditMusicModule = null;
                finish();
            }
        });
        errorDialog.setTitle("温馨提醒");
        errorDialog.setContent("确定要放弃当前正在编辑的素材吗？");
        errorDialog.show();
    }

    /**
     * Fetches a stored snippet with OkHttp and, in the callback, saves it under the external
     * storage root named after the URL's last segment. The file holds Base64 text of
     * gzip-compressed measure JSON, the reverse of the upload path; it is decoded into a
     * MeasureModule, appended to the score, and message 10000 asks for a redraw. Failures hide the
     * loading view and show the error text.
     */
    private String downloadFile(final String fileUrl) {
        //loading动画
        runOnUiThread(new Runnable() {
            public void run() {
                showLoading();
            }
        });
        OkHttpClient okHttpClient = new OkHttpClient();
        Log.i("DOWNLOAD", "startTime=" + System.currentTimeMillis());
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
                    // lastIndexOf("/") + 1 keeps only the file name: ".../a/b.txt" gives "b.txt".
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
                    // Base64-decodes the file text, then gunzips it into the measure JSON.
                    String ret = GZipUtil.uncompressToString(Base64.decode(s.getBytes(), Base64.DEFAULT));
                    Log.i("result------------>",ret);

                    //小节编辑
                    curMeasureModule = new Gson().fromJson(ret, MeasureModule.class);
                    Log.i("measure---------->", new Gson().toJson(musicModule));
                    if(musicModule!=null){
                        musicModule.measures.add(curMeasureModule);
                        // Views are not touched in this callback; the message goes to
                        // mMainHandler, and handleMessage's 10000 branch redraws the track and
                        // grid.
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
        return absolutePath[0];
    }
}
