/*
 * Shows one student's finished-task summary in a dialog that only its close button dismisses. The
 * constructor binds the header views and attaches a MyTaskFinishListAdapter to the gvTask grid
 * once. show(taskStudent, taskSucais) then shows the dialog, hands the list to that adapter and
 * fills in the avatar, nickname and finished count. Calling show again reuses the same adapter
 * with new data.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.KejianListBean;
import com.evmeto.musicnotation.buss.model.TaskStudentListBean;
import com.evmeto.musicnotation.buss.model.TaskSucaiListBean;
import com.evmeto.musicnotation.buss.ui.adapter.MyTaskFinishListAdapter;

import java.util.ArrayList;

public class MyStudentFinishInfoDialog extends Dialog {

    private final ImageView imgHead;
    private final TextView tvName;
    private final TextView tvFinishCount;
    private final ImageButton btnClose;
    private final MyTaskFinishListAdapter myTaskFinishListAdapter;


    private Activity context;

    public interface OnOkClickListener {
        void onDirOkClickListener(KejianListBean.Kejian kejian);
    }

    public MyStudentFinishInfoDialog(Activity context) {
        super(context, R.style.alert_dialog);
        this.context = context;
        setContentView(R.layout.dialog_my_student_finish_info);
        imgHead = (ImageView) findViewById(R.id.imgHead);
        tvName = (TextView) findViewById(R.id.tvName);
        tvFinishCount = (TextView) findViewById(R.id.tvFinishCount);
        btnClose = (ImageButton) findViewById(R.id.btnClose);


        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // No field keeps the grid view, because later updates go through the adapter.
        GridView gvTask = (GridView) findViewById(R.id.gvTask);
        myTaskFinishListAdapter = new MyTaskFinishListAdapter(context);
        gvTask.setAdapter(myTaskFinishListAdapter);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }


    /**
     * taskStudent.user must be non-null, since its head and nickname are read directly.
     */
    public void show(TaskStudentListBean.TaskStudent taskStudent, ArrayList<TaskSucaiListBean.TaskSucai> taskSucais) {
        show();
        myTaskFinishListAdapter.setData(taskSucais);

        // The avatar is cropped to a circle, with the placeholder shown until the image loads.
        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
        options.placeholder(R.mipmap.default_img_user_yuan);
        Glide.with(context).load(taskStudent.user.head).apply(options).into(imgHead);
        tvName.setText(taskStudent.user.nickname);
        // The count sits between a fixed prefix and suffix, so a finish_number of 4 shows 4
        // between them.
        tvFinishCount.setText("已完成" + taskStudent.finish_number + "个");

    }

}
