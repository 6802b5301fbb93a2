package com.evmeto.musicnotation.buss.ui.activity;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.buss.musiclib.GroupInfoModule;
import com.evmeto.musicnotation.buss.musiclib.HeBingNotes;
import com.evmeto.musicnotation.buss.musiclib.MeasureModule;
import com.evmeto.musicnotation.buss.musiclib.MusicModule;
import com.evmeto.musicnotation.buss.musiclib.Note;
import com.evmeto.musicnotation.buss.utils.MyClickListener;
import com.evmeto.musicnotation.buss.view.LianYinPopWindow;
import com.evmeto.musicnotation.buss.view.LoadDialogMgr2;
import com.tincent.android.utils.AndroidUtil;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity for editing one measure of a score as a grid. Each beat group is a column of cells,
 * split into an upper row and a lower row.
 */
public class BasicEditMusicActivity extends BaseActivity {
    private LianYinPopWindow lianYinPopWindow;
    private PopupWindow lianYinPopWindowArrow;
    private RadioButton rbtnFuWei;
    private RadioButton rbtnXiuZhiFu;
    private RadioButton rbtnYinfu;
    private RelativeLayout rlGridView;
    private ScrollView scrollView2;
    private int itemHeight = 0;
    private HashMap<Integer, HashMap<String, Note>> xiaoJieNoteHashMaps = new HashMap<>();
    private HashMap<String, View> noteViewHashMaps = new HashMap<>();
    private HashMap<String, HeBingNotes> heBingNotesHashMaps = new HashMap<>();
    private HashMap<String, View> heBingNotesViewHashMaps = new HashMap<>();
    private MusicModule musicModule = new MusicModule(true);
    private int curXiaoJieIndex = 0;
    private int curBeat = 4;
    private int beatType = 4;
    private MeasureModule curMeasureModule = new MeasureModule(curBeat, beatType, (float) curInitTempo);
    private int totalLines = 2;
    private boolean isHeBing = false;

    /**
     * Rebuilds the merged view of the current measure from scratch. It takes the measure stored in
     * musicModule, then draws one column per beat group with a tappable count label and two rows
     * of cells. Model and view are both keyed by positionTag. The loading dialog is closed when
     * the grid is attached.
     */
    private void hebing() {
        isHeBing = true;
        // Views and both maps are cleared first, so no cell or tag from an earlier build survives.
        rlGridView.removeAllViews();
        heBingNotesHashMaps.clear();
        heBingNotesViewHashMaps.clear();
        curMeasureModule = musicModule.measures.get(curXiaoJieIndex);
        curBeat=curMeasureModule.beat;
        beatType=curMeasureModule.beatType;
        // Milliseconds per column; the 60000.0 literal keeps this in double arithmetic. For
        // example, tempo 120 with column 4 gives 60000 / 120 / 4 = 125 ms.
        curMeasureModule.durationUnit=60000.0/curMeasureModule.tempo/curMeasureModule.column;
        int count_zu = 0;
        LinearLayout llGrid = new LinearLayout(this);
        // count_zu equals curBeat, but only for the listed signatures. Any other pair, such as 4/8
        // or 2/2, leaves it 0, and no group columns are drawn. groupInfo must hold at least
        // count_zu entries, or get(zu) throws.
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
        // 1.5dp converted to pixels, used as the horizontal gap between group columns.
        int margin = AndroidUtil.dip2px(this, 1.5f);

        addHeBingLeftIcon();
        ArrayList<GroupInfoModule> groupinfo = curMeasureModule.groupInfo;
        for (int zu = 0; zu < count_zu; zu++) {
            GroupInfoModule gim = groupinfo.get(zu);
            LinearLayout llChildren = new LinearLayout(this);
            llChildren.setOrientation(LinearLayout.VERTICAL);
            final TextView tvLianYin = new TextView(this);
            // The label shows the group's column count, or "连音" when the count equals the base
            // count. Any parseInt on the label relies on it being numeric.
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
            // finalCount_zu_child keeps the column count from build time. It is not updated when a
            // new count is picked, so the doubleClick comparison is against the original count.
            int finalCount_zu_child = gim.column;
            // A one-element array, so both anonymous callbacks can flip the shared selection
            // state.
            final boolean[] isSelected = {false};
            int finalIndex = zu;

            final MyClickListener myClickListener = new MyClickListener(new MyClickListener.MyClickCallBack() {
                @Override
                public void oneClick() {
                    // A new popup pair is opened only if neither popup is already showing, so
                    // repeated taps don't stack them. The offsets place the arrow 16dp right and
                    // 30dp up, and the list 80dp to the left.
                    if (!lianYinPopWindow.isShowing()&&!lianYinPopWindowArrow.isShowing()) {
                        lianYinPopWindowArrow.showAsDropDown(tvLianYin,AndroidUtil.dip2px(BasicEditMusicActivity.this,16),-AndroidUtil.dip2px(BasicEditMusicActivity.this,30));
                        lianYinPopWindow.show(tvLianYin,-AndroidUtil.dip2px(BasicEditMusicActivity.this, 80), new LianYinPopWindow.OnLinYinClickListener() {
                            @Override
                            public void onLinYinClickListener(int num) {
                                // The group model takes the new count at once; the same object is
                                // set again before the new notes are inserted.
                                gim.column=num;
                                for (String key : noteViewHashMaps.keySet()) {
                                    View view = noteViewHashMaps.get(key);
                                    // The second positionTag segment is the group index.
                                    String positionTag = key.split("/")[1];
                                    if (positionTag.equals(finalIndex)) {
                                        noteViewHashMaps.remove(view);
                                    }
                                }
                                /**重置*/
                                if (isSelected[0]) {
                                    tvLianYin.setTextColor(Color.parseColor("#ffffff"));
                                    tvLianYin.setBackgroundResource(R.drawable.bg_0d838d_c4);
                                    // The label can be parsed here because isSelected only becomes
                                    // true in doubleClick, which returns early while the label
                                    // still reads "连音". This read must come before setText below,
                                    // so the loop walks the old cell count rather than num.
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
                                    // Restores the scroll view's left margin of itemHeight, the
                                    // same margin set when a selection is cleared in doubleClick.
                                    rlp.setMargins(itemHeight, 0, 0, 0);
                                    scrollView2.setLayoutParams(rlp);
                                }
                                tvLianYin.setText("" + num);
                                // Removes the two old row layouts at indices 1 and 2, after the
                                // label at index 0. The rebuilt rows are appended below, so the
                                // label stays first.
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
                                // gives 6 notes for this group.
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
                                            initNote(groupNote,i,curBeat,beatType,num,num);
                                            groupNote.positionTag = curXiaoJieIndex + "/" + finalIndex + "/" + i+ "/" + j;
                                            if(j==0){
                                                groupNote.isGroupFirst=true;
                                                // A tuplet is marked only when the new count differs
                                                // from the base count and is not 4, 8 or 16. For
                                                // example, 3 against a base of 2 marks the cells
                                                // start, continue, stop. When num is 1, the single
                                                // cell takes only the first branch.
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
                                                // Integer division gives stem "down" while k is less
                                                // than num and "up" after that. With totalLines at
                                                // 2, k is 0 or 1, so "up" appears only when num is
                                                // 1.
                                                if(k/num==0){
                                                    groupNote.stem = "down";
                                                }else {
                                                    groupNote.stem = "up";
                                                }

                                            groupNotelist.add(groupNote);
                                          }
                                        }
                                        LinearLayout.LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(0, itemHeight);
                                        gridLayoutParams.weight = 1.0f;
                                        gridLayoutParams.setMargins(1, 1, 1, 1);
                                        llShuList.addView(tianGeView, gridLayoutParams);
                                    }
                                    llChildren.addView(llShuList);
                                }
                                curMeasureModule.groupInfo.get(finalIndex).column=num;
                                // Must run after the removal above; inserting first would shift
                                // every later group by one.
                                curMeasureModule.columnDatas.add(finalIndex,groupNotelist);
                            }
                        });
                    }
                }

                @Override
                public void doubleClick() {
                    if(tvLianYin.getText().toString().equals("连音")){
                        return;
                    }
                    // The first double tap highlights the label and may widen the group. The
                    // second restores equal widths for all groups and this group's cells.
                    if(!isSelected[0]) {
                        tvLianYin.setBackgroundResource(R.drawable.bg_1feaf7_c4);
                        tvLianYin.setTextColor(Color.parseColor("#333333"));
                        // The group is widened only when its current count is above both the count
                        // it was built with and 6. Otherwise the colour changes but the layout
                        // stays as it is.
                        if (Integer.parseInt(tvLianYin.getText().toString()) > finalCount_zu_child&&Integer.parseInt(tvLianYin.getText().toString())>6) {
                            for (int k = 0; k < llGrid.getChildCount(); k++) {
                                LinearLayout.LayoutParams rllp;
                                // The chosen group fills the row with weight 1. Every other group
                                // gets width 0 and no weight, so it collapses. llGrid holds only
                                // group columns, so k matches the group index.
                                if (k == finalIndex) {
                                    rllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    rllp.setMargins(margin, 0, margin, 0);
                                    rllp.weight = 1;
                                    LinearLayout llchild = (LinearLayout) llGrid.getChildAt(k);
                                    // Index 0 is the label, so the loop starts at the rows.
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
                        // Set even when no widening happened, so the next double tap takes the
                        // reset branch.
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

                    // Notes are matched by the group and column segments of positionTag
                    // ("measure/group/row/column"). Row 0 collects "up" stems and row 1 collects
                    // "down" stems. The row segment is not compared.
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
                    final String positionTag=curXiaoJieIndex + "/" + finalIndex + "/" + i + "/" + j;
                    if(i==0){

                        // A cell counts as selected if any of its notes is. The beam image follows
                        // the first selected note and is shown only while the FuWei button is
                        // checked.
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
                            // For unselected cells, the tie and rest icons follow the matching
                            // radio button. A checked button shows the icon only if some note in
                            // the cell carries that flag.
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
                    // Both maps share the same positionTag key, so a tag finds both the cell's
                    // notes and its view.
                    heBingNotesHashMaps.put(positionTag,heBingNotes);
                    heBingNotesViewHashMaps.put(positionTag,tianGeView);

                    // Equal-width cells through weight 1 with width 0. The 1-unit margins are raw
                    // pixels, not dp.
                    LinearLayout.LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(0, itemHeight);
                    gridLayoutParams.weight = 1.0f;
                    gridLayoutParams.setMargins(1, 1, 1, 1);
                    tianGeView.setLayoutParams(gridLayoutParams);
                    llShuList.addView(tianGeView);
                }
                llChildren.addView(llShuList);
            }

            // Each group column gets equal width with the dp margin on both sides. doubleClick
            // restores these same params when it clears a selection.
            LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            gridParams.weight = 1;
            gridParams.setMargins(margin, 0, margin, 0);
            llChildren.setLayoutParams(gridParams);
            llGrid.addView(llChildren);
        }
        rlGridView.addView(llGrid);
        LoadDialogMgr2.instance().closeDialog();
    }
}
