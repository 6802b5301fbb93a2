/*
 * Agreement prompt with a tip text that holds one clickable highlighted phrase, plus OK and cancel
 * buttons. The tip is built by formatting xieyi_tishi with xieyi2, and that same xieyi2 text is
 * the only phrase marked, so taps on it arrive as index 0. A tap opens WebviewActivity with the
 * terms page address in the webUrl extra.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.ui.activity.WebviewActivity;
import com.tincent.android.utils.MyClickSpan;

public class RegisterXieyiDialog extends Dialog {
    private final Button btnCancel;
    private final Button btnOk;

    public RegisterXieyiDialog(Activity activity) {
        super(activity, R.style.alert_dialog);
        setContentView(R.layout.dialog_xieyi);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnOk = (Button) findViewById(R.id.btnOk);

        TextView text1 = (TextView) findViewById(R.id.tvXieyiTip);
        // The marked phrase is the same string that goes into the format, so the text and the
        // highlight list stay in step when the resource changes.
        MyClickSpan.setTextHighLightWithClick(text1, String.format(getContext().getResources().getString(R.string.xieyi_tishi), getContext().getResources().getString(R.string.xieyi2)), new String[] {
                        getContext().getResources().getString(R.string.xieyi2)
                }, new MyClickSpan.OnClick() {
                    @Override
                    public void onClick(int index) {
                        // The dialog's context wraps the activity given to the constructor, so the
                        // web page opens from that activity.
                        Intent intent = new Intent(getContext() , WebviewActivity.class);
                        // Both branches put the same address, so any index opens the same terms
                        // page.
                        if(index == 0){

                            intent.putExtra("webUrl", "http://terms.example/index/pad-privacy-terms");
                        }else {
                            intent.putExtra("webUrl", "http://terms.example/index/pad-privacy-terms");
                        }
                        getContext().startActivity(intent);
                    }
                }
        );

        // A touch outside dismisses the dialog. The back key does too, because cancelable keeps
        // its default of true.
        this.setCanceledOnTouchOutside(true);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Cancel only dismisses; nothing is reported to the caller.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

}
