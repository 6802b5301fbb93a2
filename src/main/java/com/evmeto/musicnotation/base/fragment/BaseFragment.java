/*
 * Base for fragments that make network calls, mirroring the activity's reply handling in a simpler
 * form. A 200 reply with a non-empty body is parsed for its code. Code 0 goes to
 * onResponseSuccess, 401 clears the stored token, and any other code goes to onResponseFailed.
 * Empty bodies and failed statuses go to their own hooks.
 */
package com.evmeto.musicnotation.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.evmeto.musicnotation.base.model.BaseBean;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.fragment.AbsFragment;
import com.tincent.android.utils.TXShareFileUtil;

import org.json.JSONObject;

/**
 * @描述 Fragment基类
 */
public abstract class BaseFragment extends AbsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Returns the container the parent class prepared in its own onCreateView, not a newly
        // inflated view.
        return mLayouContainner;
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent event) {
        super.onRecvNetworkResponse(event);
        if (event.statusCode == 200) {
            if (event.response != null && event.response.toString().length() > 0) {
                JSONObject jsonResult = (JSONObject) event.response;
                BaseBean baseBean = new Gson().fromJson(jsonResult.toString(), BaseBean.class);
                // Unlike the activity, only 401 is treated as expiry. No login screen is opened
                // and no hook is called, so the subclass is not told.
                if (baseBean.code == 401) {
                    TXShareFileUtil.getInstance().putString("token", "");
                    hideLoading();
                } else {
                    if (baseBean.code == 0) {
                        onResponseSuccess(event.requestTag, event.response);
                    } else {
                        hideLoading();
                        // A non-zero code is reported through the same hook as a transport
                        // failure, and no message is shown here.
                        onResponseFailed(event);
                    }
                }
            } else {
                hideLoading();
                onResponseDataEmpty(event);
            }
        } else {
            hideLoading();
            onResponseFailed(event);
        }


    }

    /**
     * 网络请求成功时回调
     */
    public abstract void onResponseSuccess(String resultUrl, Object object);

    /**
     * 服务器返回数据或出错数据为空时回调
     */
    public abstract void onResponseDataEmpty(TXNetworkEvent event);

    /**
     * 网络请求失败回调
     */
    public abstract void onResponseFailed(TXNetworkEvent event);
}
