/*
 * Shows a popup with three sort options. Each click reports its type code to the OnSortListener
 * given to the constructor and then dismisses the popup, so the listener always runs before the
 * dismiss.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.evmeto.musicnotation.R;

public class SortPopWindow extends PopupWindow {

    private OnSortListener onSortListener;
    private Activity activity;

    public SortPopWindow(final Activity activity, final OnSortListener onSortListener) {
        super(activity);
        this.activity = activity;
        this.onSortListener = onSortListener;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the view is handed to the PopupWindow through
        // setContentView below.
        View contentView = inflater.inflate(R.layout.popup_sort, null);
        contentView.findViewById(R.id.rbtnDefault).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default button sends -1, while rbtnName and rbtnTime send 0 and 1.
                onSortListener.onSelect(-1);
                dismiss();
            }
        });
        contentView.findViewById(R.id.rbtnName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSortListener.onSelect(0);
                dismiss();
            }
        });
        contentView.findViewById(R.id.rbtnTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSortListener.onSelect(1);
                dismiss();
            }
        });

        setContentView(contentView);
        // Lets a touch outside the popup close it; update() then applies these settings to the
        // window.
        setOutsideTouchable(true);
        update();
    }

    /**
     * 排序方式选择回调：-1 默认，0 名称，1 时间
     */
    public interface OnSortListener {
        void onSelect(int type);
    }
}
