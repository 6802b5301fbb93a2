/*
 * Modal review form for one bought record. show(record) opens it with the record's name and, when
 * library_comment exists, that comment's stars and text; otherwise it shows five stars and an
 * empty box. OK requires a rating of at least one and non-blank text, showing a toast and keeping
 * the dialog open when either is missing. It then closes the dialog and hands the text and the
 * rating to the listener.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.SucaiBuyRecordListBean;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.barlibrary.ImmersionBar;

/**
 * Review of a bought item: 1 to 5 stars and a text. OK closes and reports both.
 */
public class BuyRecordCommentDialog extends Dialog {
    private final TextView tvName;
    private final RatingBar ratingBar;
    private final EditText editContent;

    public interface OnOkClickListener {
        void onOkClickListener(String content, float star);
    }

    public BuyRecordCommentDialog(Context context, final OnOkClickListener listener) {
        super(context, R.style.alert_dialog);
        setContentView(R.layout.dialog_buy_record_comment);
        // Pads the left edge of the root view by the ImmersionBar action-bar height; the cast
        // requires an Activity context.
        findViewById(R.id.llRootView).setPadding(ImmersionBar.getActionBarHeight((Activity) context), 0, 0, 0);
        tvName = (TextView) findViewById(R.id.tvName);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        editContent = (EditText) findViewById(R.id.editContent);
        // Back and outside touches are disabled, so only Close and OK end the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editContent.getText().toString().trim();
                // The rating is checked before the text, so when both are missing only the rating
                // toast appears.
                if (ratingBar.getRating() < 1) {
                    TXToastUtil.getInstatnce().showMessage("请选择评分");
                    return;
                }
                if (TextUtils.isEmpty(content)) {
                    TXToastUtil.getInstatnce().showMessage("请输入评价内容");
                    return;
                }
                dismiss();
                listener.onOkClickListener(content, ratingBar.getRating());
            }
        });
    }

    /** A commented record shows its comment. */
    public void show(SucaiBuyRecordListBean.SucaiBuyRecord record) {
        show();
        tvName.setText(record.name);
        // A record without a comment starts at five stars, so pressing OK without touching the bar
        // submits 5.
        ratingBar.setRating(record.library_comment != null ? record.library_comment.level : 5);
        // An empty string is set rather than skipping the field, which clears text left from a
        // previously shown record.
        editContent.setText(record.library_comment != null ? record.library_comment.content : "");
    }
}
