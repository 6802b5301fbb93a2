/*
 * Modal dialog for a picture code. The constructor builds the image URL from the device id once,
 * wires the buttons and loads the first image, and tapping the image calls loadCode again. OK
 * refuses a blank entry with a toast; otherwise it closes the dialog and passes the trimmed code
 * to the listener.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.tincent.android.utils.DeviceIdUtil;
import com.tincent.android.utils.TXToastUtil;

/**
 * Picture-code dialog. The picture comes from the server for this device's id (the id the code
 * check sends as uuid); tapping it loads a new one. OK hands the typed code to the listener.
 */
public class CodeDialog extends Dialog {
    private final ImageView imgCode;
    private final EditText editCode;
    /**
     * The URL is built once, so every reload requests the same address and only the server's reply
     * changes.
     */
    private final String codeUrl;

    public interface CodeInputListener {
        void codeInput(String code);
    }

    public CodeDialog(Context context, final CodeInputListener listener) {
        super(context, R.style.alert_dialog);
        setContentView(R.layout.dialog_code);
        codeUrl = Constants.URL_IMG_CODE + "?uuid=" + DeviceIdUtil.getDeviceId(context);
        imgCode = (ImageView) findViewById(R.id.imgCode);
        editCode = (EditText) findViewById(R.id.editCode);
        // Back and outside touches are disabled, so Close and OK are the only exits.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        imgCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCode();
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed so that stray spaces are not sent as part of the code, and
                // an entry of only spaces is refused.
                String code = editCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    TXToastUtil.getInstatnce().showMessage("请输入图形验证码");
                    return;
                }
                // The dialog closes before the listener runs, so the listener finds it already
                // dismissed.
                dismiss();
                listener.codeInput(code);
            }
        });
        // The first image starts loading as soon as the dialog is constructed, before show is
        // called.
        loadCode();
    }

    /**
     * Every load asks the server again: each request makes a new code.
     */
    private void loadCode() {
        // Both Glide caches are bypassed because the URL never changes between reloads. With
        // caching on, a tap would show the old picture again instead of fetching a new code.
        Glide.with(getContext()).load(codeUrl)
                .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(imgCode);
    }
}
