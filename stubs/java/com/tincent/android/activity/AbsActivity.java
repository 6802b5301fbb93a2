package com.tincent.android.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Stand-in for the tincent framework's base activity: puts inflateContentView() into a container,
 * then calls initView() and initData(); mMainHandler hands its messages to handleMessage; a plain
 * loading dialog; and, while the screen lives, the EventBus events TXNetworkEvent and
 * TXNativeEvent reach onRecvNetworkResponse and onRecvNativeMessage on the main thread.
 */
public abstract class AbsActivity extends FragmentActivity implements View.OnClickListener, Handler.Callback {

    protected View mLayoutContainer;
    protected View contentView;
    protected Handler mMainHandler = new Handler(Looper.getMainLooper(), this);
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        contentView = inflateContentView();
        container.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLayoutContainer = container;
        setContentView(mLayoutContainer);
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        mMainHandler.removeCallbacksAndMessages(null);
        hideLoading();
        super.onDestroy();
    }

    protected abstract View inflateContentView();

    protected abstract void initView();

    protected abstract void initData();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvNetworkResponse(TXNetworkEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvNativeMessage(TXNativeEvent event) {
    }

    /** Shows the loading dialog; the back key closes it. */
    public void showLoading() {
        showLoadingDialog(true);
    }

    /** Shows the loading dialog until hideLoading(). */
    public void showLoadingAndStay() {
        showLoadingDialog(false);
    }

    public void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    private void showLoadingDialog(boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(this);
            mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mLoadingDialog.setContentView(new ProgressBar(this));
            mLoadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        mLoadingDialog.setCancelable(cancelable);
        mLoadingDialog.show();
    }
}
