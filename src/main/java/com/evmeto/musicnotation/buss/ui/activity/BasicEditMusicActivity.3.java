package com.evmeto.musicnotation.buss.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.gson.Gson;
import com.evmeto.musicnotation.MusicalApplication;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.buss.model.PriceListBean;
import com.evmeto.musicnotation.buss.musiclib.GroupInfoModule;
import com.evmeto.musicnotation.buss.musiclib.MeasureModule;
import com.evmeto.musicnotation.buss.musiclib.MusicModule;
import com.evmeto.musicnotation.buss.musiclib.Note;
import com.evmeto.musicnotation.buss.musiclib.XMLGenerator;
import com.evmeto.musicnotation.buss.musiclib.XMLRenderView;
import com.evmeto.musicnotation.buss.ui.fragment.BookFragment;
import com.evmeto.musicnotation.buss.utils.ClickUtil;
import com.evmeto.musicnotation.buss.view.ErrorDialog;
import com.evmeto.musicnotation.buss.view.LianYinPopWindow;
import com.evmeto.musicnotation.buss.view.LoadDialogMgr2;
import com.evmeto.musicnotation.buss.view.SucaiDaoChuDialog;
import com.evmeto.musicnotation.buss.view.SucaiDaoRuDialog;
import com.evmeto.musicnotation.buss.view.ZhuanPuTipDialog;
import com.tincent.android.utils.AndroidUtil;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：乐谱编辑页面
 */

public class BasicEditMusicActivity extends BaseActivity  {

    //布局
    private LinearLayout llGuiDao;//轨道布局
    XMLRenderView preview_render_view;//预览
    private View selectView;//选择轨道的view

    //模块
    private HashMap<Integer, HashMap<String, Note>> xiaoJieNoteHashMaps = new HashMap<>();//key:小节序号，   value:音符集合
    private HashMap<String, View> noteViewHashMaps = new HashMap<>();//key:音符位置标识，   value:音符view

    private ArrayList<Integer> selectXieJieArr = new ArrayList<>();//选择的轨道小节集合

    private MusicModule musicModule=new MusicModule(true);//当前乐谱模块
    private int curXiaoJieIndex = 0;//当前第几小节

    private double curInitTempo = 120;//当前速度
    private int curBeat = 4;//每小节几拍
    private int beatType = 4;//哪个音符算一拍
    private MeasureModule curMeasureModule = new MeasureModule(curBeat, beatType, (float) curInitTempo);//当前速度、每小节几拍、哪个音符算一拍

    private int curMid=-1;

    private boolean isClickSaveBtn = false;
    private ZhuanPuTipDialog zhuanPuTipDialog;
    private LianYinPopWindow lianYinPopWindow;//连音弹窗
    private PopupWindow lianYinPopWindowArrow;
    //dialog
    private AlertDialog beatTypeDialog;
    private AlertDialog tempoDialog;
    private SucaiDaoRuDialog sucaiDaoRuDialog;
    private SucaiDaoChuDialog sucaiDaoChuDialog;
    //音符属性
    private RadioButton rBtnYaZou;
    private RadioButton rbtnJq;
    private RadioButton rbtnJr;
    private RadioButton rbtnK;
    private RadioButton rbtnLiDu;
    private RadioButton rbtnR;
    private RadioButton rbtnZhuangShi;
    private RadioButton rbtnL;
    private RadioButton rbtnGhost;
    private RadioButton rbtnZhongYin;
    private TextView tvChangeBeatType;

    private Uri musicUri;
    private RadioButton rbtnGunZou;
    private TextView tvTempo;
    private TextView tvTempo1;

    private void rbtnClickRefresh() {
        // Expects an entry for the current measure and a view in noteViewHashMaps for every note's
        // positionTag. A missing measure or a missing view throws here or on the findViewById
        // calls below.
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

            // Every marker is hidden first so that only the attribute whose radio button is
            // checked stays visible. Without this, markers from the previously checked button
            // would remain.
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

            // L, R and K share one branch, so checking any of the three shows all three letter
            // markers at once.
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
                if (curNote.ghost) {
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

                // getHeight() is 0 until the view has been laid out, so the bar gets zero height
                // on an unmeasured view.
                int h =  view.getHeight();

                // Volume 50 draws a half-height bar anchored to the bottom, and any other volume a
                // full-height one. For example, h = 120 gives 60.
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
     * getHitRect is in the parent's coordinates, so the event must come from the parent of the
     * view being tested.
     */
    public static boolean isClickInViewRect(View view, MotionEvent event) {
        Rect rect = new Rect();
        view.getHitRect(rect);
        return rect.contains((int) event.getX(), (int) event.getY());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvChangeBeatType) {
            beatTypeDialog.show();
        } else if (v.getId() == R.id.llTempo) {
            initTempoDialg();
            tempoDialog.show();
        } else if (v.getId() == R.id.btnBack) {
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
            if (ClickUtil.isFastClick()) {
                return;
            }
            // The note views are rebuilt by addRow, so the old position-tag map is dropped first.
            noteViewHashMaps.clear();

            LoadDialogMgr2.instance().showDialog();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The new measure takes the next free key. With keys 0..2 present, the new
                    // index is 3.
                    curXiaoJieIndex = xiaoJieNoteHashMaps.size();
                    addRow(true);
                }
            }, 500);

        } else if (v.getId() == R.id.btnJian) {//删除选中行
            // The last remaining row is never deleted.
            if (xiaoJieNoteHashMaps.size() == 1) return;
            selectXieJieArr.clear();
            HashMap<String, MeasureModule> selectMap = new HashMap<>();
            //选择轨道区域内的小节
            Rect selectR = new Rect(selectView.getLeft(), selectView.getTop(), selectView.getRight(), selectView.getBottom());
            for (int i = 0; i < llGuiDao.getChildCount(); i++) {
                View view = llGuiDao.getChildAt(i);
                Rect r = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                if (Rect.intersects(selectR, r)) {
                    int index = Integer.valueOf(view.getTag().toString());
                    // Tag 0 is skipped, so the first measure can never be removed. Selected rows
                    // are keyed by child position i, while the removed measure is looked up by tag
                    // index.
                    if (index >= 1) {
                        selectMap.put(i + "", (MeasureModule) musicModule.measures.get(index));//轨道区域内的小节
                        selectXieJieArr.add(i);//轨道区域内的小节位置
                    }
                }
            }
            // Measures are removed by object rather than by position, so earlier removals do not
            // shift the ones still to be removed.
            for (String xiejieIndex : selectMap.keySet()) {
                musicModule.measures.remove(selectMap.get(xiejieIndex));//移除数据
            }
            if (xiaoJieNoteHashMaps.size() > selectXieJieArr.size()) {//如果此次删除数小于总行数
                // After a deletion, the last remaining measure becomes the current one.
                curXiaoJieIndex = musicModule.measures.size() - 1;
                for (int xiejieIndex : selectXieJieArr) {
                    xiaoJieNoteHashMaps.remove(xiejieIndex);//移除相关数据
                }
                HashMap<Integer, HashMap<String, Note>> temp = new HashMap<>();
                temp.putAll(xiaoJieNoteHashMaps);
                xiaoJieNoteHashMaps.clear();

                // Remaining entries are renumbered to consecutive keys in the temp map's iteration
                // order. For example, keys {0,2,3} become {0,1,2}.
                int j = 0;
                for (Integer i : temp.keySet()) {
                    HashMap<String, Note> hashMap = temp.get(i);
                    xiaoJieNoteHashMaps.put(j, hashMap);
                    j++;
                }

                setGuiDao();//重新绘制
                LoadDialogMgr2.instance().showDialog();
                // The 800 ms delay lets setGuiDao's new views exist before the current row is
                // refreshed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshCurRow();
                    }
                }, 800);
            }
        } else if (v.getId() == R.id.imgBtnZhuanPu) {

            // Playback is stopped and the preview MIDI player released before leaving for the note
            // page.
            stop();

            if(preview_render_view!=null&&preview_render_view.midiPlayer!=null){
                preview_render_view.midiPlayer.release();
            }

            MusicalApplication.musicUri = musicUri;
            Log.d("leong----------->", new Gson().toJson(curMeasureModule));

            // NoteActivity opens only when both the display name and the music name are non-empty.
            // Otherwise the tip dialog is shown instead.
            if (!TextUtils.isEmpty(musicModule.displayName) && !TextUtils.isEmpty(musicModule.musicName)) {
                Intent intent = new Intent(this, NoteActivity.class);
                intent.putExtra("fromPage", 0);
                intent.putExtra("name", musicModule.musicName);
                intent.putExtra("subject", musicModule.displayName);
                intent.putExtra("remark", musicModule.intro);
                intent.putExtra("id", curMid);
                intent.putExtra("isClickSaveBtn", isClickSaveBtn);
                MusicalApplication.currentEditMusicModule = musicModule;
                // Request code 10002 keeps this result apart from the audio picker's 10001.
                startActivityForResult(intent, 10002);
            } else {
                // The tip dialog is created once and reused, and it is not shown a second time
                // while already open.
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
            if(findViewById(R.id.llYulan).getVisibility()==View.GONE){
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Density is truncated to an int, so 2.75 becomes 2 and the preview is rendered at
                // 1200 × 400.
                int density = (int) dm.density;

                String xmlContent = XMLGenerator.generalXML(musicModule, this, curXiaoJieIndex);
                preview_render_view.renderXML(null, xmlContent, "", density * 600, density * 200, null,0.0,null);
                preview_render_view.playIndicator.setVisibility(View.GONE);

                findViewById(R.id.llYulan).setVisibility(View.VISIBLE);

                // The scroll is delayed so that it runs after renderXML has filled the scroll
                // view.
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
            Intent i = new Intent();
            i.setType("audio/*");
            i.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(i, 10001);
        } else if (v.getId() == R.id.btnWenjian) {
            ErrorDialog errorDialog = new ErrorDialog(this, new ErrorDialog.OnOkClickListener() {
                @Override
                public void onOkClickListener() {
                    startActivity(new Intent(BasicEditMusicActivity.this, BookFragment.class));
                    finish();
                }
            });
            errorDialog.setTitle("温馨提醒");
            errorDialog.setContent("确定要放弃当前正在编辑的素材吗？");
            errorDialog.show();
        } else if (v.getId() == R.id.btnSucaiDaoru) {
            sucaiDaoRuDialog.show();
        } else if (v.getId() == R.id.btnSucaiDaochu) {
            sucaiDaoChuDialog.show();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 10000 rebuilds the tracks, then refreshes the current row after 500 ms so the
        // new views are in place.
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

    private void initItemPop() {
        lianYinPopWindow = new LianYinPopWindow(this);

        ImageView img = new ImageView(this);
        img.setImageResource(R.mipmap.editor_bg_pop_arrow);
        lianYinPopWindowArrow = new PopupWindow(img, AndroidUtil.dip2px(this, 16), AndroidUtil.dip2px(this, 10));
        // The arrow popup is dismissed together with the tuplet popup, so it never stays on screen
        // alone.
        lianYinPopWindowArrow.setOutsideTouchable(false);
        lianYinPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lianYinPopWindowArrow.dismiss();
            }
        });
    }


    /**
     * This dialog is rebuilt on every tempo click, so both seek bars start from the tempo that is
     * current at that moment.
     */
    private void initTempoDialg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alert_dialog_1);
        builder.setTitle("设置速度");
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.dialog_tempo, null);

        SeekBar seekBar = (SeekBar) layout.findViewById(R.id.seekBar);
        SeekBar seekBarXiaoShu = (SeekBar) layout.findViewById(R.id.seekBarXiaoShu);

        // The tempo is split into an integer bar and a hundredths bar. For example, 120.25 gives
        // 120 and 25. One-element arrays let the listeners below update the shared values.
        final int[] zhengshu = {(int) curMeasureModule.tempo};
        final double[] xiaoshu = {curMeasureModule.tempo - zhengshu[0]};

        seekBar.setProgress(zhengshu[0]);
        seekBarXiaoShu.setProgress((int) (xiaoshu[0] * 100));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                zhengshu[0] = i;
                tvTempo.setText(String.valueOf(zhengshu[0]));
                double d = zhengshu[0] + xiaoshu[0];
                // Every progress change applies the tempo immediately to the selected measures,
                // not only when the dialog closes. A combined value of 0 makes durationUnit
                // Infinity.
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
                // This is float division, so 37 becomes roughly 0.37 rather than exactly 0.37.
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
     * Applies the tempo to every measure whose track view overlaps the selection box. The view tag
     * is the index into musicModule.measures. curMeasureModule ends up pointing at the last
     * affected measure.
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
                measureModules.add((MeasureModule) musicModule.measures.get(index));
                views.add(view);
            }
        }
        for (int i = 0; i < measureModules.size(); i++){
            curMeasureModule=measureModules.get(i);
            curMeasureModule.tempo=tempo;
            // This is milliseconds per beat divided by the measure's column count. For example,
            // tempo 120 with column 4 gives 60000 / 120 / 4 = 125 ms.
            curMeasureModule.durationUnit = 60000.0 / tempo / curMeasureModule.column;
            for (int j = 0; j < curMeasureModule.columnDatas.size(); j++) {
                // groupInfo is indexed in parallel with columnDatas and must have at least as many
                // entries.
                GroupInfoModule groupInfoModule = curMeasureModule.groupInfo.get(j);
                ArrayList<Note> noteArrayList = curMeasureModule.columnDatas.get(j);
                for (int k = 0; k < noteArrayList.size(); k++) {
                    Note curNote = noteArrayList.get(k);

                    // Gives the group a note falls in within its column. For example, with column
                    // 4, note k = 6 falls in group 1.
                    int i1 = k / groupInfoModule.column;

                    // Selection is saved before initNote and put back afterwards, so recomputing a
                    // note does not lose the user's selection.
                    boolean selected = curNote.selected;
                    // The activity's curBeat and beatType are used here, not the values stored in
                    // the measure.
                    initNote(curNote, i1, curBeat, beatType, groupInfoModule.baseColumn, groupInfoModule.column);
                    curNote.selected = selected;

                }
            }
        }
    }
}
