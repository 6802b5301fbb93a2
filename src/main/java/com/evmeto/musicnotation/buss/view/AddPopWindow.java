package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmeto.musicnotation.R;

/**
 * The "new" popup of the materials and courseware lists: 0 creates a file, 1 a folder. The
 * listener runs, then the popup closes.
 */
public class AddPopWindow extends PopupWindow {

    private final TextView tvAddFile;

    public interface OnAddListener {
        void onAdd(int type);
    }

    public AddPopWindow(Activity activity, final OnAddListener onAddListener) {
        super(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.popup_add, null);
        tvAddFile = (TextView) contentView.findViewById(R.id.tvAddFile);
        tvAddFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddListener.onAdd(0);
                dismiss();
            }
        });
        contentView.findViewById(R.id.tvAddDir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddListener.onAdd(1);
                dismiss();
            }
        });
        setContentView(contentView);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        update();
    }

    /**
     * Shows the popup with fileLabel on the file entry (e.g. "新建课件"); the plain
     * showAsDropDown(View) keeps the layout's "新建素材".
     */
    public void showAsDropDown(View anchor, String fileLabel) {
        tvAddFile.setText(fileLabel);
        showAsDropDown(anchor);
    }
}
