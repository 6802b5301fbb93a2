/*
 * Pairs two MIDI channels, a right slot and a left slot, and saves them to shared preferences. The
 * constructor loads both channels from BasicRightChannel and BasicLeftChannel, defaulting to 0,
 * and draws two rows through refreshMatch. matchIndex marks the slot the next onRecMidiMsg event
 * fills. Each event stores its channel there, moves the mark to the other slot and redraws;
 * tapping a row moves the mark by hand. Save writes both values only when at least one is
 * positive.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evmeto.musicnotation.R;
import com.tencent.android.tpush.service.util.SharePrefsUtil;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.barlibrary.ImmersionBar;

import org.greenrobot.eventbus.EventBus;

public class MusicalMatchDialog2 extends Dialog {

    private Context mContext;
    /**
     * A value of 0 or below counts as unpaired. The -1 start values are replaced in the
     * constructor by the stored ones.
     */
    private int leftChannel = -1;
    private int rightChannel = -1;

    /**
     * 0 selects the right row and 1 the left row; selection starts on the right.
     */
    private int matchIndex = 0;

    public MusicalMatchDialog2(final Activity context) {
        super(context, R.style.alert_dialog);
        mContext = context;
        setContentView(R.layout.dialog_match_musical);
        findViewById(R.id.llRootView).setPadding(ImmersionBar.getActionBarHeight(context), 0, 0, 0);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        leftChannel = SharePrefsUtil.getInt(mContext, "BasicLeftChannel", 0);
        rightChannel = SharePrefsUtil.getInt(mContext, "BasicRightChannel", 0);
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Rejects the save with a toast when both channels are 0 or less. For example, left 0 and
        // right 3 passes, and both values are written, including the 0.
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftChannel <= 0 && rightChannel <= 0) {
                    TXToastUtil.getInstatnce().showMessage("请至少配对一个设备");
                } else {
                    SharePrefsUtil.setInt(mContext, "BasicLeftChannel", leftChannel);
                    SharePrefsUtil.setInt(mContext, "BasicRightChannel", rightChannel);
                    // Stops EventBus delivery to this dialog before it closes.
                    EventBus.getDefault().unregister(MusicalMatchDialog2.this);
                    dismiss();
                }
            }
        });
        refreshMatch(false);
    }


    /**
     * Redraws the two rows from leftChannel, rightChannel and matchIndex. Pass true whenever rows
     * already exist, or the new rows are added after the old ones. The constructor passes false
     * because the list starts empty.
     */
    void refreshMatch(boolean isClear) {
        LinearLayout llMusical = (LinearLayout) findViewById(R.id.llMusical);
        if (isClear) {
            llMusical.removeAllViews();
        }
        for (int i = 0; i < 2; i++) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_matck_musical_item, null);
            ImageView imgItem = (ImageView) view.findViewById(R.id.imgItem);
            TextView tvName = (TextView) view.findViewById(R.id.tvName);
            TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            // Row 0 is the right channel and row 1 the left. The paired label appends the channel
            // number, so right channel 3 shows the paired text ending in 3.
            if (i == 0) {
                if (rightChannel > 0) {
                    tvName.setText("右---已配对--" + rightChannel);
                    tvStatus.setText("已配对");
                    tvStatus.setBackgroundResource(R.drawable.bg_10d577_stroke_c41);
                    tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_10D577));
                } else {
                    tvName.setText("右---未配对");
                    tvStatus.setText("未配对");
                    tvStatus.setBackgroundResource(R.drawable.bg_gray_stroke_c41);
                    tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333));
                }
                imgItem.setImageResource(R.mipmap.r1);
                // Only the row equal to matchIndex gets the selection background.
                if (matchIndex == i) {
                    view.setBackgroundResource(R.drawable.bg_match_line_sel);
                }
            } else if (i == 1) {
                imgItem.setImageResource(R.mipmap.l1);
                if (leftChannel > 0) {
                    tvName.setText("左---已配对--" + leftChannel);
                    tvStatus.setText("已配对");
                    tvStatus.setBackgroundResource(R.drawable.bg_10d577_stroke_c41);
                    tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_10D577));
                } else {
                    tvName.setText("左---未配对");
                    tvStatus.setText("未配对");
                    tvStatus.setBackgroundResource(R.drawable.bg_gray_stroke_c41);
                    tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333));
                }
                if (matchIndex == i) {
                    view.setBackgroundResource(R.drawable.bg_match_line_sel);
                }
            }
            // Copied into a final local so the listener can capture the row index.
            final int finalR = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    matchIndex = finalR;
                    refreshMatch(true);
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 10, 0, 0);
            llMusical.addView(view, params);
        }
    }

    /**
     * Alternates slots: with matchIndex 0, an event on channel 3 sets rightChannel to 3 and moves
     * to 1, and a following event on channel 5 sets leftChannel to 5 and moves back to 0. A
     * repeated event overwrites the selected slot, and nothing stops the same channel being stored
     * in both slots. Every event also shows a toast with its channel.
     */
    public void onRecMidiMsg(TXNativeEvent txNativeEvent) {
        TXToastUtil.getInstatnce().showMessage("onrec" + txNativeEvent.midiChannel);
        if (matchIndex == 0) {
            rightChannel = txNativeEvent.midiChannel;
            matchIndex = 1;
            refreshMatch(true);
        } else if (matchIndex == 1) {
            leftChannel = txNativeEvent.midiChannel;
            matchIndex = 0;
            refreshMatch(true);
        }
    }

}
