/*
 * Shows the splash layout for two seconds, then opens the main screen if the user is logged in or
 * the login screen otherwise. initView schedules message 10001 on mMainHandler with a 2000 ms
 * delay, and handleMessage acts on it. A push-click result passed in the "message" extra is kept
 * in pushClickedResult, from initData or onNewIntent, and forwarded to MainActivity.
 */
package com.evmeto.musicnotation.buss.ui.activity;

import android.content.Intent;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.utils.GZipUtil;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tincent.android.event.TXNetworkEvent;

public class SplashActivity extends BaseActivity {

    /**
     * Null when the launching intent had no "message" extra. It is read only when the delayed
     * message fires, so a value set by onNewIntent before then is the one forwarded.
     */
    private XGPushClickedResult pushClickedResult;
    String strBase64 = "H4sIAAAAAAAAE+3bS2/iMBSG4f/iNYty64Ut3XQx7WiYrkYsXOICUnCixOm0U/Hfx6EUWmmkdHGkCSfvDgfH9mNjcTHfq9k4W1aFK83k16tZZGm18WYy6pllkVX5bbXZFRZZYmchy83k0aal65kHZ8Pumf3tN4mZGNMz6/Kb9ZVNDxWTqrBhnfl7v443DC/G8ZJ7cmndVn1DGdwm9v267ZnC5bHVT92UbumzQ+ltFLYIn4bx8yV3xxHf+MdsR3HPufWJS451bemmR9+Buu21o/L8vXBtg62XIyKe6gtR1z8765nfLlnGx75K0xprF+7QaOpCcMXbjMa1DB/6e7F/supQCnZpJrGttS9DEZv2++mLl5arrDzObOXzdVispivrvYvLacbnZt9rfFE8uKIe4bxeodQtPvYXCrfJ0vdFq6cABIhTRPQbEaMrECC6hBg0b+wLECC6hBg2b+wBCBBdQoyaEe3/ACiAiO1hwGAm40bD8LL1GwIECEHEeTOi/d+IQIAQRFw0v9edgQDRJcRl88YegwDRJcRV88Zu/wdAECAEEf3mY8dR+39ORoFCWPGFo8chChRdU3zh+LGPAkXXFM1HkOMT2N0oUMgqvnAQOUKBomuK5tPIUft/UUOBQljRfCJ53v6/cqHogmLeI24EAgT5EBAg2oJQkQ8BAUIQoSIfAgKEIEJDQgQDBimDingICBCCCBXxEBAgBBEq4iEgQAgiVMRDQIAQRKiIh4AAIYhQkg1BgUJWoSMbggKFrEJHNgQFClmFjmwIChSyCh3ZEBQoZBU6siEoUMgqSLigOBEFaSMQIIiHgADRHoSKeAgIEIIIFfEQECAEERoSIhgwSBlUxENAgBBEqIiHgAAhiFARDwEBQhChIh4CAoQgQkU8BAQIQYSSbAgKFLIKHdkQFChkFTqyIShQyCp0ZENQoJBV6MiGoEAhq9CRDUGBQlZBwgXFiShIG4EAQTwEBIj2IFTEQ0CAEESoiIeAACGI0JAQwaDG8P83hIp8CAgQgggV+RAQIAQRKvIhIEAIIlTkQ0CAEESoyIeAACGIUBIOQYFCVqEjHIIChaxCRzgEBQpZhY5wCAoUsgod4RAUKGQVOsIhKFDIKoi4oDgRxXxeDyl3NsyCLY7tJ7H72a5ePejgNnl8OKqHVn6P9W1x1K1Wd7nzd8U0zUr3Vt8959YnH3rdOFtWhfux6+lw9Xr27wrTrPJhNxEPsXTv16Gegm0c6uM6dbe2nnMzHNTfqBJXLmJhMKj5m6pcL/ZP9wdDs/0LOCi/IDLUAAA=";

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_splash, null);
    }

    @Override
    protected void initView() {
        // The 2000 ms delay is the splash duration, and 10001 is the what value that handleMessage
        // checks.
        mMainHandler.sendEmptyMessageDelayed(10001, 2000);
        byte[] bytes = Base64.decode(strBase64.getBytes(), Base64.DEFAULT);
        GZipUtil.uncompressToString(bytes);
    }

    @Override
    protected void initData() {
        pushClickedResult = (XGPushClickedResult)getIntent().getSerializableExtra("message");
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 10001) {
            if (AppManager.getInstance().isLogin()) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("message", pushClickedResult);
                // NEW_TASK is added only on the main-screen path.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
            // The fade transition is set right after startActivity so it applies to this switch.
            // finish removes the splash from the back stack.
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            finish();
        }
        // Every message is reported as handled, including other what values.
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseSuccess(String tag, Object result) {

    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        pushClickedResult = (XGPushClickedResult)intent.getSerializableExtra("message");
    }

}
