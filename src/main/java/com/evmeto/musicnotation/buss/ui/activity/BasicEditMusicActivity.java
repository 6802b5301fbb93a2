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

public class BasicEditMusicActivity extends BaseActivity {
	/**
	 * Labels in "beat / beatType" form.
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

	private double musicOffset = 0;	//音频其offset，默认是0
	private View preView = null;
	private int recordCount = 0;
	private long startRecordTime = -1;
	private double prepareTime = -1;
	private boolean isRecord = false;
	private int recordStartIndex = -1;
	private ArrayList<MidiObject.MidiMsg> recordLists = new ArrayList<MidiObject.MidiMsg>();;
	private boolean isEdit = false;
	private int itemHeight = 0;
	private HashMap<Integer, HashMap<String, Note>> xiaoJieNoteHashMaps = new HashMap<Integer, HashMap<String,Note>>();
	private HashMap<String, View> noteViewHashMaps = new HashMap<String, View>();
	
	private HashMap<String, HeBingNotes> heBingNotesHashMaps = new HashMap<String, HeBingNotes>();
	private HashMap<String, View> heBingNotesViewHashMaps = new HashMap<String, View>();
	
	private ArrayList<Integer> selectXieJieArr=new ArrayList<Integer>();
	private MusicModule musicModule = new MusicModule(true);
	private int curXiaoJieIndex = 0;	//	当前 小节位置
	
	private double curInitTempo = 120;	//初始显示的速度值
	private int curBeat = 4;
	private int beatType = 4;
	/**
	 * Built once from the fields above at construction. curBeat, beatType and curInitTempo must
	 * stay declared before this line, or it would see zeros. Later changes to those fields do not
	 * update this module.
	 */
	private MeasureModule curMeasureModule = new MeasureModule(curBeat,beatType,(float) curInitTempo);//记录当前的节拍等模块
	
	
	private Thread mLoadSoundFileThread;
	private boolean mLoadingKeepGoing;
	private ProgressBar musicProgressBar;
	private Uri musicUri;

	private TextView tvMusicName;
	private WaveformView waveView;
	XMLRenderView preview_render_view;
	private SoundFile mSoundFile;

	private int totalLines = 2; // 总行数
	public VerovioUtils verovioUtils = MusicalApplication.getInstance().verovioUtils;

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
	
	private LianYinPopWindow lianYinPopWindow;
	private PopupWindow lianYinPopWindowArrow;
	private View guidao_vline;
	private LinearLayout llGuiDao;
	private LinearLayout guidaoView;
	private RadioButton rbtnGhost;
	private GuiDaoPopWindow guiDaoPopWindow;
	private RelativeLayout.LayoutParams paramsSelectGuiDao = null;
	private View curSelectView = null;
	private View selectView;
	private DaoRuSuCaiFactory daoRuSuCaiFactory = new DaoRuSuCaiFactory();
	private DelPopWindow1 delPopWindow1;
	
	private MusicalMatchDialog2 deviceMatchDialog;
	private AlertDialog tempoDialog;
	
	private SamplePlayer mPlayer;
	
	BeatPlayer beatPlayer;
	private ZhuanPuTipDialog zhuanPuTipDialog;
	private SucaiDaoChuDialog sucaiDaoChuDialog;
	private SucaiDaoRuDialog sucaiDaoRuDialog;
	private TimeDialog prepareDialog;
	private AlertDialog beatTypeDialog;
	private TextView tvChangeBeatType;
	private MidiThread midiReceiveThread = new MidiThread();
	private MidiReceiver mMidiReceiver;
	private int curMid = -1;
	private int fromPage = -1;
	/**
	 * Used as the divisor when turning scroll position into time.
	 */
	private int totalWidth = 10000;
	private int totalDuration = 0;
	private boolean isHeBing = false;
	private boolean isClickSaveBtn = false;
	
	@Override
	public void onResponseSuccess(String api, Object response) {
		hideLoading();
		JSONObject mJsonObject = (JSONObject) response;
		// Upload chain: score JSON, then screenshot, then the material add request. Each step
		// starts the next only when code is 0, and loading is hidden on every response and shown
		// again before the next request. The JSON and picture URLs must both be on
		// daoRuSuCaiFactory before daoRu() runs.
		if(api.equals(Constants.URL_UPLOAD_FILE+("scoreUsualLibraryJson"))){//上传乐谱Json地址
			FileUploadBean fileUploadBean = new Gson().fromJson(mJsonObject.toString(), FileUploadBean.class);
			if(fileUploadBean.code == 0){
				daoRuSuCaiFactory.setScoreJson(fileUploadBean.data.short_url);
				showLoading();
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
				// The preview panel is hidden 1000 ms after the add succeeds, not at once.
				findViewById(R.id.llYulan).postDelayed(new Runnable() {
					
					@Override
					public void run() {
						findViewById(R.id.llYulan).setVisibility(View.GONE);
					}
				}, 1000);
				TXToastUtil.getInstatnce().showMessage("置入成功");
				zhuanPuTipDialog.dismiss();
			}
		}else if(api.equals(Constants.URL_USUAL_LIB_LIST+"0")){
			sucaiDaoChuDialog.getGvChangYong().onRefreshComplete();
			SucaiListBean sucaiListBean = new Gson().fromJson(mJsonObject.toString(), SucaiListBean.class);
			if(sucaiListBean.code==0){
				// A lastid of "0" marks a first-page load, so the old list is cleared and a
				// refresh replaces it. Later pages are appended after the lastid and hasnext
				// values are stored.
				if(sucaiDaoChuDialog.getLastIdChangyong().equals("0")){
					sucaiDaoChuDialog.getSucaiChangYongArrayList().clear();
				}
				sucaiDaoChuDialog.setHasNextChangyong(sucaiListBean.hasnext);
				sucaiDaoChuDialog.setLastIdChangyong(sucaiListBean.lastid);
				sucaiDaoChuDialog.getSucaiChangYongArrayList().addAll(sucaiListBean.data);
				sucaiDaoChuDialog.getChangYongSuCaiListAdapter().setData(sucaiDaoChuDialog.getSucaiChangYongArrayList());
				
				// The empty hint follows the adapter count after the merge, so an empty first page
				// shows it.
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
				// Same paging rule as the Changyong list: lastid "0" clears the Sys list before
				// appending.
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

	private final class MidiThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Looper.prepare() must run before the Handler is built so sonHandler binds to this
			// thread's queue. sonHandler stays null until run() reaches this point, and
			// Looper.loop() blocks this thread from here on.
			Looper.prepare();
			sonHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					TXNativeEvent event = ( TXNativeEvent) msg.obj;
					// startRecordTime is -1 when not recording, so only positive values record.
					// Messages that arrive otherwise are dropped.
					if (startRecordTime > 0) {// 录制中。
						MidiObject.MidiMsg midiMsg = new MidiObject.MidiMsg();
						midiMsg.midiChannel = event.midiChannel;
						// The time is made relative to the count-in end. For example, event 5000,
						// start 1000, prepareTime 2000 gives 5000 - 1000 - 2000 - 190 = 1810. The
						// cast drops any fraction of prepareTime.
						midiMsg.timeStamp = event.timeStamp - startRecordTime - (long) prepareTime - 190;
						// recordLists is appended on this MIDI thread, not the main thread.
						recordLists.add(midiMsg);
					}
				};
			};
			Looper.loop();
		}

		public Handler sonHandler = null;
	}

	@Override
	protected View inflateContentView() {
		return LayoutInflater.from(this).inflate(R.layout.activity_basic_edit_music, null);
	}

	View.OnScrollChangeListener musicListener = new View.OnScrollChangeListener() {
		
		@Override
		public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
			Log.i("editor---->scrollX", ""+scrollX);
			Log.i("editor---->duration", ""+totalDuration);
			// Without a loaded audio Uri there is no key to store the offset under, so scrolling
			// is ignored.
			if(musicUri==null){
				return;
			}
			if(beatPlayer == null){
				// The scroll position maps linearly onto the audio length. For example, scrollX
				// 2500 of totalWidth 10000 with totalDuration 240000 gives an offset of 60000.
				// totalWidth must stay non-zero.
				double curTime = ((double)scrollX/(double)totalWidth)*(double)totalDuration;
				musicOffset = curTime;
				// The offset is saved per audio Uri string, so each file keeps its own start
				// point.
				SharePrefsUtil.setString(BasicEditMusicActivity.this, musicUri.toString(), String.valueOf(curTime));
				
				Log.i("editor---->curTime", ""+curTime);
			}else{
				// While the player is running, scrolling does not move the start offset.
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
	BeatPlayerListener.PrepareListener prepareListener = new BeatPlayerListener.PrepareListener() {
		
		@Override
		public void PrepareDidUpdate() {
			// The dialog is touched only through uiHandler, which is bound to the main looper.
			uiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					// On the first tick the dialog shows beat + 1 and is decremented in the same
					// run, so it first reads the beat count. With beat 4 it shows 4, then 3, 2, 1,
					// and stays at 1.
					if (!prepareDialog.isShowing()) {
						prepareDialog.show();
						prepareDialog.updateText(""+(musicModule.measures.get(0).beat + 1));
					}
					String tempText = prepareDialog.tvTime.getText().toString();
					// The dialog text must always be a plain integer, or Integer.valueOf throws.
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
}
