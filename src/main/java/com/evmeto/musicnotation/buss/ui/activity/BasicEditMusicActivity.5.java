package com.evmeto.musicnotation.buss.ui.activity;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.buss.musiclib.GroupInfoModule;
import com.evmeto.musicnotation.buss.musiclib.MeasureModule;
import com.evmeto.musicnotation.buss.musiclib.MusicModule;
import com.evmeto.musicnotation.buss.musiclib.Note;
import com.evmeto.musicnotation.buss.utils.MyClickListener;
import com.evmeto.musicnotation.buss.view.LianYinPopWindow;
import com.evmeto.musicnotation.buss.view.LoadDialogMgr2;
import com.tincent.android.utils.AndroidUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class BasicEditMusicActivity extends BaseActivity{
    private ScrollView scrollView2;
    private PopupWindow lianYinPopWindowArrow;
    private LianYinPopWindow lianYinPopWindow;

    private int itemHeight =0;

    /**
     * Measure index maps to that measure's notes, keyed by positionTag.
     */
    private HashMap<Integer, HashMap<String, Note>> xiaoJieNoteHashMaps = new HashMap<>();
    /**
     * positionTag maps to the cell view that shows the note.
     */
    private HashMap<String, View> noteViewHashMaps = new HashMap<>();
    private MusicModule musicModule = new MusicModule(true);
    private int curXiaoJieIndex = 0;

    private double curInitTempo = 120;
    private int curBeat = 4;
    private int beatType = 4;
    /**
     * The initial measure uses 4/4 at 120 until addRow replaces it.
     */
    private MeasureModule curMeasureModule = new MeasureModule(curBeat,beatType, (float) curInitTempo );
    private TextView tvTempo, tvTempo1,tvChangeBeatType;
    private RelativeLayout rlGridView;
    private int totalLines = 2;//一个小节的总行数
    /**
     * This rebuilds the grid view for measure curXiaoJieIndex. isNew true keeps the current tempo
     * and beat, while false copies them from the last stored measure.
     */
    private void addRow(boolean isNew) {
        // Only one measure's grid is shown at a time, so the previous one is cleared first.
        rlGridView.removeAllViews();
        final int[] initWidth = {0};
        curMeasureModule = new MeasureModule(curBeat,beatType, (float) curInitTempo );
        curMeasureModule.beat = curBeat;
        curMeasureModule.beatType = beatType;
        LinearLayout llGridView = new LinearLayout(this);
        int groupNum  = 0;
        int initColumn = 0;
        // Each recognised type sets the group count, the cells per group and the beat pair. The
        // group count always equals the beat count.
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
        // Order matters here: the group count and cell count were already chosen above from the
        // beat values held before this call. When continuing (isNew false), curBeat and beatType
        // are then replaced by the last measure's values, so the measure can record a beat that
        // differs from the grid just sized.
        if(musicModule.measures.size()>0 && !isNew){
            // The chained assignment sets both the field and the new measure from the last stored
            // measure.
            curInitTempo = curMeasureModule.tempo = musicModule.measures.get(musicModule.measures.size() - 1).tempo;
            curBeat = curMeasureModule.beat = musicModule.measures.get(musicModule.measures.size() - 1).beat;
            beatType = curMeasureModule.beatType = musicModule.measures.get(musicModule.measures.size() - 1).beatType;
        }else{
            curMeasureModule.tempo = curInitTempo;
            curMeasureModule.beat = curBeat;
            curMeasureModule.beatType = beatType;
        }
        // This is a 1.5dp margin converted to pixels and used between groups.
        int dp = AndroidUtil.dip2px(this,1.5f);
        addMusical();
        ArrayList<ArrayList<Note>> columnDatas  = new ArrayList<>();
        ArrayList<GroupInfoModule> groupInfo = new ArrayList<>();
        HashMap<String,Note> lastXiaoJieNotes= new HashMap<>();
        // Each beat gets one vertical column: a "连音" label on top, then totalLines rows of
        // initColumn cells.
        for (int zuIndex  = 0;zuIndex<groupNum;zuIndex++){
            // This is a one-element array so the anonymous callbacks below can flip the flag.
            // Captured locals must be effectively final.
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
            // These are final copies for the listener. xiaojiefirstNote is the same map object as
            // lastXiaoJieNotes, not a copy.
            final int initColumn1 = initColumn;
            final int finalZuIndex = zuIndex;
            final HashMap<String,Note> xiaojiefirstNote = lastXiaoJieNotes;
            tvLianYin.setOnTouchListener(new MyClickListener(new MyClickListener.MyClickCallBack() {
                @Override
                public void oneClick() {
                    // Only one "连音" popup pair may be open at a time. A click while either one is
                    // showing does nothing.
                    if(lianYinPopWindow.isShowing()||lianYinPopWindowArrow.isShowing()){

                    }else {
                            lianYinPopWindowArrow.showAsDropDown(tvLianYin, AndroidUtil.dip2px(BasicEditMusicActivity.this, 16), -AndroidUtil.dip2px(BasicEditMusicActivity.this, 30));
                            lianYinPopWindow.show(tvLianYin, -AndroidUtil.dip2px(BasicEditMusicActivity.this, 80), new LianYinPopWindow.OnLinYinClickListener() {
                                @Override
                                public void onLinYinClickListener(final int num) {
                                    for (String tag : noteViewHashMaps.keySet()) {
                                      View tempNoteView = noteViewHashMaps.get(tag);
                                      String[]tages = tag.split("/");
                                      if(tages[1].equals(finalZuIndex)){
                                          noteViewHashMaps.remove(tempNoteView);
                                      }
                                    }
                                    xiaoJieNoteHashMaps.get(curXiaoJieIndex).remove(xiaojiefirstNote);
                                    // A widened group first gets its cells reset to equal weight
                                    // before its rows are replaced.
                                    if( isSelected[0]){
                                        tvLianYin.setTextColor(Color.parseColor("#ffffff"));
                                        tvLianYin.setBackgroundResource(R.drawable.bg_0d838d_c4);
                                        // Parsing is only reached with a numeric label, because
                                        // isSelected is only set true by doubleClick once the
                                        // label no longer reads "连音".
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
                                    // Once the label holds a number, doubleClick starts acting on
                                    // this group.
                                    tvLianYin.setText(""+num);
                                    // Index 0 is the label, so this drops exactly totalLines rows
                                    // and keeps the label. It relies on the group holding the
                                    // label plus totalLines rows.
                                    llZu.removeViewsInLayout(1,totalLines);
                                    for (String tag : xiaojiefirstNote.keySet()) {
                                       Note tempNote = xiaojiefirstNote.get(tag);
                                       String[]tages = tag.split("/");
                                       if(tages[1].equals(finalZuIndex)){
                                           xiaojiefirstNote.remove(tempNote);
                                       }
                                    }
                                    // This removes this group's entry, so the insert at the same
                                    // index below puts the rebuilt list back in place and keeps
                                    // the list size unchanged.
                                    for (int mm = 0; mm < curMeasureModule.columnDatas.size(); mm++) {
                                        if(mm == finalZuIndex){
                                            curMeasureModule.columnDatas.remove(mm);
                                        }
                                    }
                                    // This is a fresh list for the rebuilt group, and it shadows
                                    // the outer row list.
                                    ArrayList<Note> aRowNotes = new ArrayList<>();
                                    for (int i = 0; i < totalLines; i++) {
                                        LinearLayout llRow = new LinearLayout(BasicEditMusicActivity.this);
                                        llRow.setOrientation(LinearLayout.HORIZONTAL);
                                        for (int j = 0; j < num; j++) {
                                            View convertView = LayoutInflater.from(BasicEditMusicActivity.this).inflate(R.layout.view_grid_item, null);
                                            RelativeLayout rlbg = (RelativeLayout) (convertView.findViewById(R.id.rlbg));
                                            setItemBgN(rlbg, i);
                                            Note note = new Note();
                                            initNote(note, i, curBeat, beatType, initColumn1, num);
                                            // The tag is "measure/group/row/cell", for example
                                            // "0/2/1/3". It keys both noteViewHashMaps and the
                                            // per-measure note map.
                                            note.positionTag = curXiaoJieIndex + "/" + finalZuIndex + "/" + i + "/" + j;
                                            noteViewHashMaps.put(note.positionTag, convertView);
                                            xiaojiefirstNote.put(note.positionTag, note);
                                            aRowNotes.add(note);
                                            if(j==0){
                                                note.isGroupFirst = true;
                                                // A note gets a tuplet marker only when its
                                                // columnNum differs from baseColumnNum and is not 4,
                                                // 8 or 16. With a single cell, j==0 wins, so that
                                                // note gets "start" and isGroupFirst but never
                                                // isGroupLast.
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
                                    // Only column changes here. baseColumn keeps the original
                                    // count that the tuplet test compares against.
                                    curMeasureModule.groupInfo.get(finalZuIndex).column = num;
                                    curMeasureModule.columnDatas.add(finalZuIndex,aRowNotes);
                                }
                            });
                        }
                }

                @Override
                public void doubleClick() {
                    // Double clicks are ignored while the label still shows the default text.
                    if(!tvLianYin.getText().toString().equals("连音")) {
                        if (!isSelected[0]) {
                            tvLianYin.setBackgroundResource(R.drawable.bg_1feaf7_c4);
                            tvLianYin.setTextColor(Color.parseColor("#333333"));
                            int beFoledNum = Integer.parseInt(tvLianYin.getText().toString());
                            // The group widens only when its cell count exceeds both its base
                            // column count and 6. For example, 7 cells on a base of 4 widens it,
                            // while 5 cells only marks the group as selected.
                            if (beFoledNum > initColumn1 && beFoledNum>6) {
                                for (int i = 0; i < llGridView.getChildCount(); i++) {
                                    LinearLayout.LayoutParams llParam;
                                    // The chosen group fills the width with weight 1. Every other
                                    // group gets width 0 and no weight, so it collapses until the
                                    // second double click restores the layout.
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
            for (int i = 0; i < totalLines; i++) {
                LinearLayout llRow = new LinearLayout(this);
                llRow.setOrientation(LinearLayout.HORIZONTAL);
                for (int j = 0; j < initColumn; j++) {
                    View convertView = LayoutInflater.from(this).inflate(R.layout.view_grid_item, null);
                    RelativeLayout rlbg = (RelativeLayout) (convertView.findViewById(R.id.rlbg));
                    setItemBgN(rlbg, i);
                    Note note = new Note();
                    initNote(note, i, curBeat, beatType,initColumn,initColumn);
                    note.positionTag = curXiaoJieIndex + "/" + zuIndex + "/" + i + "/" + j;
                    noteViewHashMaps.put(note.positionTag, convertView);
                    lastXiaoJieNotes.put(note.positionTag, note);
                    aRowNotes.add(note);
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
                    // finalZuIndex equals zuIndex within this pass.
                    note.groupIndex = finalZuIndex;
                    LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(0, itemHeight);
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
                // Weight 1 with width 0 gives every group an equal share of the row.
                LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                llParam.setMargins(dp, 0, dp, 0);
                llParam.weight = 1;
                llZu.setLayoutParams(llParam);
                RelativeLayout.LayoutParams rellay = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                llGridView.setLayoutParams(rellay);
                llGridView.addView(llZu);
            columnDatas.add(aRowNotes);
            groupInfo.add(groupInfoModule);
        }

        // column records the cell count per group before any "连音" change.
        curMeasureModule.column = initColumn;
        curMeasureModule.columnDatas = columnDatas;
        curMeasureModule.groupInfo = groupInfo;
        // groupNum takes curBeat after the possible overwrite above, which need not equal the
        // number of groups actually built.
        curMeasureModule.groupNum = curBeat;
        // This is 60000 divided by tempo, then by the column count. At tempo 120 with 4 columns it
        // is 60000 / 120 / 4 = 125. If the type is unrecognised, column is 0 and the double
        // division yields Infinity rather than throwing.
        curMeasureModule.durationUnit = 60000 / curMeasureModule.tempo / curMeasureModule.column;
        // Inserting at curXiaoJieIndex shifts any later measures up by one.
        musicModule.measures.add(curXiaoJieIndex, curMeasureModule);
        tvChangeBeatType.setText(curMeasureModule.beat+" / "+curMeasureModule.beatType);
        tvTempo.setText(String.valueOf((int) curInitTempo)); // 新增一行时同步节拍器的值
        // This shows the fractional part of the tempo as hundredths, so 120.25 becomes "0.25" and
        // then 25. Locale.US forces a '.' separator, which Float.valueOf needs in order to parse.
        tvTempo1.setText(String.valueOf((int)(Float.valueOf(String.format(Locale.US,"%.2f",curInitTempo-(int)curInitTempo))*100)));
        setGuiDao();
        rlGridView.addView(llGridView);
        // This stores the same map the "连音" listeners captured as xiaojiefirstNote, so their
        // rebuilds change this measure's entry.
        xiaoJieNoteHashMaps.put(curXiaoJieIndex,lastXiaoJieNotes);
        // The loading dialog closes only after the grid has been attached.
        LoadDialogMgr2.instance().closeDialog();
    }


}
