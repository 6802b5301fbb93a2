/*
 * Shows a pushed notification in a dialog that only its buttons can close, and turns the OK button
 * into a shortcut chosen by the notification's custom content. The constructor binds the views and
 * makes the close button dismiss. show(XGPushShowedResult) then fills the title and content,
 * parses the custom JSON with Gson and installs an OK listener that branches on its type. Each
 * show call replaces the OK listener, so the most recent notification decides what OK does.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmeto.musicnotation.MessageReceiver;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.factory.VersionCheckFactory;
import com.evmeto.musicnotation.buss.model.VersionInfoBean;
import com.evmeto.musicnotation.buss.ui.activity.LoginActivity;
import com.evmeto.musicnotation.buss.ui.activity.MainTabActivity;
import com.evmeto.musicnotation.buss.ui.personalCenter.BuyRecordListActivity;
import com.evmeto.musicnotation.buss.ui.personalCenter.GaojiQuxianActivity;
import com.evmeto.musicnotation.buss.ui.personalCenter.MsgCenterActivity;
import com.evmeto.musicnotation.buss.ui.personalCenter.QianbaoActivity;
import com.evmeto.musicnotation.buss.ui.personalCenter.QuestionActivity;
import com.evmeto.musicnotation.buss.ui.personalCenter.VipCenterActivity;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tincent.android.utils.AndroidUtil;
import com.tincent.android.utils.TXShareFileUtil;

public class MessageDialog extends Dialog {

    private final TextView tvTitle;
    private final TextView tvContent;
    private final Button btnClose;
    private final Button btnOk;
    private VersionInfoBean versionBean;
    /**
     * Kept as passed in. The login branch starts LoginActivity from it and the upgrade branch
     * casts it to Activity, so an upgrade message needs the dialog to have been built with an
     * Activity or the cast throws.
     */
    private Context context;

    public MessageDialog(final Context context) {
        super(context, R.style.alert_dialog);
        this.context = context;
        setContentView(R.layout.dialog_message);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvContent = (TextView) findViewById(R.id.tvContent);

        btnClose = (Button) findViewById(R.id.btnClose);
        btnOk = (Button) findViewById(R.id.btnOk);


        // Neither outside touches nor the back key close the dialog, so only the two buttons do.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    public void show(XGPushShowedResult notifiShowedRlt) {
        show();

        final Gson gson = new Gson();
        final MessageReceiver.CustomContent parsed = gson.fromJson(notifiShowedRlt.getCustomContent(), MessageReceiver.CustomContent.class);
        // Gson returns null for null or empty input. Parsing "{}" instead gives an object with
        // default fields, so customContent is never null and an absent type falls through every
        // branch to a plain dismiss.
        final MessageReceiver.CustomContent customContent = parsed != null ? parsed : gson.fromJson("{}", MessageReceiver.CustomContent.class);

        tvTitle.setText(notifiShowedRlt.getTitle());
        tvContent.setText(notifiShowedRlt.getContent());
        // For a login message the close button is hidden before the user reads the text, so OK is
        // the only way out and it always leads to the login screen.
        if ("login".equals(customContent.type)) {
            btnClose.setVisibility(View.GONE);
            btnOk.setText("我知道了");
        }


        // Chooses the target by an exact, case-sensitive match on customContent.type. Each branch
        // opens one screen or sends one request, and an unmatched type only dismisses.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("system".equals(customContent.type)) {
                    getContext().startActivity(new Intent(getContext(), MsgCenterActivity.class));
                } else if ("class".equals(customContent.type)) {
                    Intent intent = new Intent(getContext(), MsgCenterActivity.class);
                    // Opens the same screen as the system branch, with an extra index of 1.
                    intent.putExtra("index", 1);
                    getContext().startActivity(intent);
                } else if ("login".equals(customContent.type)) {
                    btnClose.setVisibility(View.GONE);
                    btnOk.setText("我知道了");
                    // Clears the stored token before opening LoginActivity, so the next screen
                    // starts without the old token.
                    TXShareFileUtil.getInstance().putString("token", "");
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else if ("upgrade".equals(customContent.type)) {
                    // Unlike the other branches, this one opens no screen: it only starts a
                    // version-check request and then dismisses.
                    VersionCheckFactory factory = new VersionCheckFactory();
                    // The version check sends the installed version name. Its request is tagged
                    // with the check URL plus "main".
                    factory.setVersion(AndroidUtil.getVersionName((Activity) context));
                    String url = factory.getUrlWithQueryString(Constants.URL_CHECK_VERSION);
                    AppManager.getInstance().makeGetRequest(url, factory.create(), Constants.URL_CHECK_VERSION + "main");
                } else if ("withdrawal".equals(customContent.type)) {
                    Intent intent = new Intent(getContext(), QianbaoActivity.class);
                    intent.putExtra("index", 1);
                    getContext().startActivity(intent);
                } else if ("auth".equals(customContent.type)) {
                    Intent intent = new Intent(getContext(), GaojiQuxianActivity.class);
                    getContext().startActivity(intent);
                } else if ("task".equals(customContent.type)) {
                    Intent intent = new Intent(getContext(), MainTabActivity.class);
                    intent.putExtra("index", 1);
                    getContext().startActivity(intent);
                } else if ("vip".equals(customContent.type)) {
                    Intent intent = new Intent(getContext(), VipCenterActivity.class);
                    getContext().startActivity(intent);
                } else if ("buy_library".equals(customContent.type)) {
                    Intent intent = new Intent(getContext(), BuyRecordListActivity.class);
                    getContext().startActivity(intent);
                } else if ("sell_library".equals(customContent.type)) {
                    Intent intent = new Intent(getContext(), QianbaoActivity.class);
                    getContext().startActivity(intent);
                } else if ("consulting".equals(customContent.type)) {
                    Intent intent = new Intent(getContext(), QuestionActivity.class);
                    getContext().startActivity(intent);
                }
                // Runs for every type, after the branch has started its activity or request.
                dismiss();
            }
        });
    }


}
