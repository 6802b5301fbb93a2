/*
 * Modal dialog that shows the update description from a VersionInfoBean and lets the user close it
 * or open the download link. show(versionBean) must run before either button is pressed, because
 * both click handlers read the stored bean. When is_force is 1 the close button is hidden and OK
 * finishes the host activity; otherwise closing only dismisses the dialog.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.VersionInfoBean;

/**
 * description : 新版本检测弹窗
 */

public class VersionCheckDialog extends Dialog {

    private final TextView tvVersion;
    private final TextView tvVersionDes;
    private final Button btnClose;
    private final Button btnOk;
    private VersionInfoBean versionBean;
    private Activity activity;

    public VersionCheckDialog(Activity activity) {
        super(activity, R.style.alert_dialog);
        this.activity = activity;
        setContentView(R.layout.dialog_version_check);
        tvVersion = findViewById(R.id.tvVersion);
        tvVersionDes = findViewById(R.id.tvVersionDes);
        btnClose = findViewById(R.id.btnClose);
        btnOk = findViewById(R.id.btnOk);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // With is_force 1 this button is hidden by show, so in practice the finish branch
                // here is not reached through a normal tap.
                if (versionBean.data.info.is_force == 1) {
                    activity.finish();
                }
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The activity is finished before the view intent is started, and the intent is
                // still launched from that activity afterwards.
                if (versionBean.data.info.is_force == 1) {
                    activity.finish();
                }
                // An empty download_url skips the launch; otherwise an ACTION_VIEW intent opens
                // the link in whatever app handles it.
                if (!TextUtils.isEmpty(versionBean.data.info.download_url)) {
                    Uri uri = Uri.parse(versionBean.data.info.download_url);
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(uri);
                    activity.startActivity(intent);
                }

            }
        });
    }

    public void show(VersionInfoBean versionBean) {
        show();
        this.versionBean = versionBean;
        tvVersion.setText("版本检测");
        tvVersionDes.setText(versionBean.data.info.describe);
        // Visibility is set on every show, so reusing the instance for a non-forced update brings
        // the close button back.
        if (versionBean.data.info.is_force == 1) {
            btnClose.setVisibility(View.GONE);
        } else {
            btnClose.setVisibility(View.VISIBLE);

        }

    }
}
