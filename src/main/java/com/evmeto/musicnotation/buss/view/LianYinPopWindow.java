/*
 * Shows a drop-down of numbered choices under a TextView, reports the tapped number (3 to 16) to a
 * listener, then closes. The constructor wires each view from tv3 to tv16 to send its own number.
 * show() places the window and installs the listener that those handlers call. Because the
 * handlers read the listener field at click time, show() must run before any choice is tapped, and
 * each show() replaces the previous listener.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmeto.musicnotation.R;

public class LianYinPopWindow extends PopupWindow {

    /**
     * Set only by show(); it is null until then, and the click handlers call it without a check.
     */
    public OnLinYinClickListener onLinYinClickListener;
    public Activity activity;


    public LianYinPopWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.popup_lianyin, null);
        setContentView(contentView);
        setOutsideTouchable(true);
        update();
        // A fully transparent background drawable, so only the inflated layout's own drawing
        // appears around the choices.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Each handler passes the number in its view id (tv3 reports 3, tv16 reports 16) and then
        // dismisses the popup.
        contentView.findViewById(R.id.tv3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLinYinClickListener.onLinYinClickListener(3);
                dismiss();
            }
        });
        contentView.findViewById(R.id.tv4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLinYinClickListener.onLinYinClickListener(4);
                dismiss();
            }
        });
        contentView.findViewById(R.id.tv5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLinYinClickListener.onLinYinClickListener(5);
                dismiss();
            }
        });
        contentView.findViewById(R.id.tv6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLinYinClickListener.onLinYinClickListener(6);
                dismiss();
            }
        });
        contentView.findViewById(R.id.tv7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLinYinClickListener.onLinYinClickListener(7);
                dismiss();
            }
        });
        contentView.findViewById(R.id.tv8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLinYinClickListener.onLinYinClickListener(8);
                dismiss();
            }
        });
        contentView.findViewById(R.id.tv9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLinYinClickListener.onLinYinClickListener(9);
                dismiss();
            }
        });
        contentView.findViewById(R.id.tv10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLinYinClickListener.onLinYinClickListener(10);
                dismiss();
            }
        });
        contentView.findViewById(R.id.tv11).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLinYinClickListener.onLinYinClickListener(11);
                dismiss();
            }
        });
        contentView.findViewById(R.id.tv12).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLinYinClickListener.onLinYinClickListener(12);
                dismiss();
            }
        });
        contentView.findViewById(R.id.tv13).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLinYinClickListener.onLinYinClickListener(13);
                dismiss();
            }
        });
        contentView.findViewById(R.id.tv14).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLinYinClickListener.onLinYinClickListener(14);
                dismiss();
            }
        });
        contentView.findViewById(R.id.tv15).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLinYinClickListener.onLinYinClickListener(15);
                dismiss();
            }
        });
        contentView.findViewById(R.id.tv16).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLinYinClickListener.onLinYinClickListener(16);
                dismiss();
            }
        });
    }

    /**
     * Anchors the window below tv with no horizontal shift, using height as the vertical offset in
     * pixels. The listener is stored just after the window appears, which is still before any tap
     * can reach it.
     */
    public void show(TextView tv, int height, final OnLinYinClickListener onLinYinClickListener) {
        showAsDropDown(tv, 0, height);
        this.onLinYinClickListener = onLinYinClickListener;
    }

    /**
     * type is the number of the tapped choice, from 3 to 16.
     */
    public interface OnLinYinClickListener {
        void onLinYinClickListener(int type);
    }
}
