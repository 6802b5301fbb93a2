package com.tincent.android.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.tincent.android.activity.AbsActivity;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Stand-in for the tincent framework's base fragment: onCreateView puts createView() into the
 * container mLayouContainner, then calls initView(view) and initData(); loading goes through the
 * host AbsActivity; while the fragment lives, TXNetworkEvent and TXNativeEvent reach
 * onRecvNetworkResponse and onRecvNativeMessage on the main thread.
 */
public abstract class AbsFragment extends Fragment implements View.OnClickListener {

    protected View mLayouContainner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        View view = createView(inflater);
        layout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLayouContainner = layout;
        initView(view);
        initData();
        return mLayouContainner;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public abstract View createView(LayoutInflater inflater);

    public abstract void initView(View view);

    public abstract void initData();

    public abstract boolean handleMessage(Message msg);

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvNetworkResponse(TXNetworkEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvNativeMessage(TXNativeEvent event) {
    }

    public void showLoadingAndStay() {
        if (getActivity() instanceof AbsActivity) {
            ((AbsActivity) getActivity()).showLoadingAndStay();
        }
    }

    public void hideLoading() {
        if (getActivity() instanceof AbsActivity) {
            ((AbsActivity) getActivity()).hideLoading();
        }
    }
}
