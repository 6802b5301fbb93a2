/*
 * Shows system messages in a pull-to-refresh list paged by a cursor. lastId and pageflag describe
 * the next request: pulling down resets them to "0" and 0 to load the first page, while pulling up
 * sets pageflag to 1 and keeps the lastId returned with the previous page. A response replaces the
 * list when lastId was still "0" and appends otherwise, then stores the server's hasnext and
 * lastid for the next pull.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.fragment.BaseFragment;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.factory.MsgFactory;
import com.evmeto.musicnotation.buss.ui.personalCenter.adapter.SysMsgListAdapter;
import com.evmeto.musicnotation.buss.ui.personalCenter.model.MsgListBean;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshBase;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class SysMsgFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView lvMsg;
    private TextView tvEmpty;
    private SysMsgListAdapter sysMsgListAdapter;
    private String lastId = "0";
    /**
     * Server flag from the last response; only 1 allows loading another page.
     */
    private int hasNext = 0;
    private int pageflag = 0;
    /**
     * Messages gathered across pages; handed to the adapter in full after each load.
     */
    private ArrayList<MsgListBean.Msg> msgArrayList = new ArrayList<>();

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onResponseSuccess(String url, Object obj) {
        hideLoading();
        JSONObject jsonObject = (JSONObject) obj;
        // Completes the refresh before parsing so the spinner stops even when the code is nonzero.
        lvMsg.onRefreshComplete();
        if (url.equals(Constants.URL_MSG_LIST+"0")) {
            MsgListBean data = new Gson().fromJson(jsonObject.toString(), MsgListBean.class);
            if (data.code == 0) {
                // Must run before lastId is overwritten below: a pull down leaves lastId at "0"
                // and the list is cleared, while a pull up carries the previous lastid and the
                // page is appended.
                if (lastId.equals("0")) {
                    msgArrayList.clear();
                }
                hasNext = data.hasnext;
                lastId = data.lastid;
                msgArrayList.addAll(data.data);
                sysMsgListAdapter.setData(msgArrayList);
                // The empty text follows the adapter count after each successful load.
                if(sysMsgListAdapter.getCount()==0){
                    tvEmpty.setVisibility(View.VISIBLE);
                }else{
                    tvEmpty.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        hideLoading();
        lvMsg.onRefreshComplete();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        lvMsg.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_sys_msg, null);
    }

    @Override
    public void initView(View view) {
        // Starts from the first page each time the view is built.
        lastId = "0";
        pageflag = 0;
        lvMsg = (PullToRefreshListView) view.findViewById(R.id.lvMsg);
        tvEmpty =view.findViewById(R.id.tvEmpty);
        tvEmpty.setText("暂无消息");
        lvMsg.setMode(PullToRefreshBase.Mode.BOTH);
        lvMsg.setOnRefreshListener(this);
        sysMsgListAdapter = new SysMsgListAdapter(getActivity());
        lvMsg.setAdapter(sysMsgListAdapter);
        getData();
    }

    @Override
    public void initData() {

    }

    private void getData() {

        MsgFactory factory = new MsgFactory();
        factory.setLastId(lastId);
        factory.setPageflag(pageflag);
        // The type is "0", and the tag appends the same "0", which is the tag onResponseSuccess
        // checks.
        factory.setType("0");
        String queryString = factory.getUrlWithQueryString(Constants.URL_MSG_LIST);
        AppManager.getInstance().makeGetRequest(queryString, factory.create(), Constants.URL_MSG_LIST + "0");
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        lastId = "0";
        pageflag = 0;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (hasNext == 1) {
            pageflag = 1;
            getData();
        } else {

            // With no further page no request is sent; a Handler shows the no-data toast and
            // completes the refresh 200 ms later.
            new Handler() {
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    TXToastUtil.getInstatnce().showMessage(getResources().getString(R.string.list_no_data));
                    lvMsg.onRefreshComplete();

                }
            }.sendEmptyMessageDelayed(0, 200);
        }
    }
}
