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

public class BasicEditMusicActivity extends BaseActivity {

    private int curBeat = 4, beatType = 4;  //默认4/4拍
    /**
     * Fields initialise in order, so curBeat and beatType are already 4 here.
     */
    private MeasureModule curMeasureModule = new MeasureModule(curBeat, beatType, (float) curInitTempo);
    private ScrollView scrollView2;
    private RelativeLayout rlGridView;
    private PopupWindow lianYinPopWindowArrow;
    /**
     * Number of note lines drawn in each group. Group data holds totalLines * column notes per
     * group.
     */
    private int totalLines = 2;
    private LianYinPopWindow lianYinPopWindow;

    /**
     * Rebuilds the grid for the measure at curXiaoJieIndex. The index must be valid in
     * musicModule.measures. The measure's columnDatas and groupInfo must hold at least count
     * entries for its signature.
     */
    private void refreshCurRow() {
        // Clears the previous measure's grid before the new one is added.
        rlGridView.removeAllViews();
        curMeasureModule = musicModule.measures.get(curXiaoJieIndex);
        curBeat = curMeasureModule.beat;
        beatType = curMeasureModule.beatType;
        // Milliseconds per grid cell: one beat at this tempo split by the measure's stored column.
        // For example, tempo 120 and column 4 give 60000 / 120 / 4 = 125 ms.
        curMeasureModule.durationUnit = 60 * 1000.0 / curMeasureModule.tempo / curMeasureModule.column;
        LinearLayout llGridView;
        llGridView = new LinearLayout(this);
        //添加主要分组
        int count = 0, column = 0;
        // Maps the time signature to the number of groups and the cells per line in each group.
        // Any signature not listed leaves count at 0, so no groups are drawn. Keep this table in
        // step with the one in initMeasureData.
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
            // Shows the tuplet count once the group's column differs from its base column, and the
            // "连音" label otherwise. doubleClick depends on this, because it only parses the text
            // when it is not "连音".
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

            // These are final copies for the callbacks. zuColumn keeps the column the group had
            // when it was built, and later picks do not change it.
            final int zuIndex = groupIndex;
            final int zuColumn = groupInfoModule.column;
            // A one-element array lets the anonymous callback flip the flag, because captured
            // locals must be effectively final.
            final boolean[] isSelected = {false};

            MyClickListener.MyClickCallBack clickListener = new MyClickListener.MyClickCallBack() {
                @Override
                public void oneClick() {

                    // Opens the arrow and the picker only when neither is already showing, so
                    // repeated taps do not stack popups.
                    if (!lianYinPopWindow.isShowing() && !lianYinPopWindowArrow.isShowing()) {
                        lianYinPopWindowArrow.showAsDropDown(tvLianYin, AndroidUtil.dip2px(BasicEditMusicActivity.this, 16), -AndroidUtil.dip2px(BasicEditMusicActivity.this, 30));
                        lianYinPopWindow.show(tvLianYin, -AndroidUtil.dip2px(BasicEditMusicActivity.this, 80), new LianYinPopWindow.OnLinYinClickListener() {
                            @Override
                            public void onLinYinClickListener(final int clickLian) {
                                for (String key : noteViewHashMaps.keySet()) {
                                    View noteUi = noteViewHashMaps.get(key);
                                    if (key.split("/")[1].equals(zuIndex)) {
                                        noteViewHashMaps.remove(noteUi);
                                    }
                                }
                                xiaoJieNoteHashMaps.get(curXiaoJieIndex).remove(noteUiHashMaps);
                                groupInfoModule.column = clickLian;

                                if (isSelected[0]) {
                                    tvLianYin.setTextColor(Color.parseColor("#ffffff"));
                                    tvLianYin.setBackgroundResource(R.drawable.bg_0d838d_c4);
                                    // isSelected is only true after a doubleClick on numeric text,
                                    // so the label holds a number at this point.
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
                                // Child 0 of llZu is the title. Children 1 to totalLines are the
                                // note lines, which are dropped here and rebuilt below with
                                // clickLian cells each.
                                llZu.removeViewsInLayout(1, totalLines);
                                for (String key : noteUiHashMaps.keySet()) {
                                    Note note = noteUiHashMaps.get(key);
                                    if (key.split("/")[1].equals(zuIndex)) {
                                        noteUiHashMaps.remove(note);
                                    }
                                }
                                // Drops this group's note list. The rebuilt list is inserted back
                                // at the same zuIndex, which keeps the groups in order.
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
                                        // Inflated with no parent, so the item gets its size only
                                        // from the layout params set below.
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
                                            // A tuplet mark is set only when the count differs
                                            // from the base and is not 4, 8 or 16. The first cell
                                            // gets "start", the last "stop", and middle cells
                                            // "continue". With clickLian 1 the only cell takes the
                                            // first branch and is never marked as last.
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
                                // Inserting at zuIndex puts the new notes back in the slot removed
                                // above.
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
                            // Widens only for counts above both the original column and 6. The
                            // chosen group gets the full row width, and the other groups get width
                            // 0 with no weight, so they collapse.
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
                            // Restores equal weight and margins to every group, which undoes the
                            // widening done on selection.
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

                            // Resets the scroll view with a left margin of one item height.
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            lp.setMargins(itemHeight, 0, 0, 0);
                            scrollView2.setLayoutParams(lp);
                        }
                    }
                }
            };

            tvLianYin.setOnTouchListener(new MyClickListener(clickListener));
            // Builds totalLines rows of zuColumn cells each. Every note is registered under its
            // tag in both maps.
            for (int i = 0; i < totalLines; i++) {
                LinearLayout llLine = new LinearLayout(this);
                llLine.setOrientation(LinearLayout.HORIZONTAL);
                int animLine = i;
                for (int j = 0; j < zuColumn; j++) {
                    Note note = groupAllDatas.get(i * zuColumn + j);
                    View noteView = LayoutInflater.from(this).inflate(R.layout.view_grid_item, null);
                    RelativeLayout rlBg = noteView.findViewById(R.id.rlbg);

                    if (!note.selected) {
                        setItemBgN(rlBg, i);
                    } else {
                        setItemBgC(rlBg, i);
                    }
                    // The tag has the form measure/group/line/cell, for example "0/2/1/3". It is
                    // the shared key between noteViewHashMaps and the per-measure note map.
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
        // Stored after the groups are built. The durationUnit computed at the top of this method
        // used the value that was stored before.
        curMeasureModule.column = column;
        curMeasureModule.groupNum = curBeat;

        rlGridView.addView(llGridView);
        // Replaces this measure's note map with the notes built in this pass.
        xiaoJieNoteHashMaps.put(curXiaoJieIndex, noteUiHashMaps);
        LoadDialogMgr2.instance().closeDialog();
        LoadDialogMgr2.instance().closeDialog();
    }


    private int itemHeight = 0;
    /**
     * Measure index mapped to that measure's notes keyed by positionTag. noteViewHashMaps keys
     * views by the same tags across all measures.
     */
    private HashMap<Integer, HashMap<String, Note>> xiaoJieNoteHashMaps = new HashMap<>();
    private HashMap<String, View> noteViewHashMaps = new HashMap<>();
    private MusicModule musicModule = new MusicModule(true);
    private int curXiaoJieIndex = 0;

    /**
     * Creates empty grid data for a measure: count groups, each holding totalLines * column fresh
     * notes in line-by-line order, with baseColumn and column both set to column. The notes are
     * also registered under curXiaoJieIndex, not under the measure passed in.
     */
    private void initMeasureData(MeasureModule measureModule) {
        int bt = measureModule.beat;
        int bt1 = measureModule.beatType;
        int count = 0, column = 0;

        // Packs the signature into one number, beat * 10 + beatType, so 4/4 becomes 44 and 12/8
        // becomes 128. The values are distinct for every signature listed here.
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
                    // Uses the same tag layout as refreshCurRow: measure/group/line/cell.
                    note.positionTag = curXiaoJieIndex + "/" + index + "/" + animLine + "/" + k;
                    noteUiHashMaps.put(note.positionTag, note);
                    groupAllNotes.add(note);

                    // Same tuplet marking as in the picker callback. Here column equals
                    // baseColumn, so no tuplet mark is set and middle cells get "".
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

        // Every branch gives the same value as beat, so groupNum always equals the beat count.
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
        measureModule.durationUnit = 60 * 1000.0 / curMeasureModule.tempo / curMeasureModule.column;
        xiaoJieNoteHashMaps.put(curXiaoJieIndex, noteUiHashMaps);
    }

}
