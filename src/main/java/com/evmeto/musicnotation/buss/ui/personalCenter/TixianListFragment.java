/*
 * Lists balance withdrawal records in a pull-to-refresh list with cursor paging: lastId "0" with
 * pageflag 0 loads the first page and clears the old records, while pageflag 1 with the last
 * returned lastid appends the next page. hasnext from each response decides whether pulling up
 * sends a request. A successful response tagged with the withdrawal endpoint resets the cursor and
 * reloads from the first page.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.fragment.BaseFragment;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.base.model.BaseBean;
import com.evmeto.musicnotation.buss.factory.CommonFactory;
import com.evmeto.musicnotation.buss.ui.personalCenter.adapter.TixianListAdapter;
import com.evmeto.musicnotation.buss.ui.personalCenter.model.TixianListBean;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshBase;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class TixianListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView lvBalance;
    private TixianListAdapter tixianListAdapter;
    private String lastId = "0";
    private int hasNext = 0;
    private int pageflag = 0;
    /**
     * Records gathered across pages; cleared only when a first-page response arrives.
     */
    private ArrayList<TixianListBean.Tixian> tixianArrayList = new ArrayList<>();

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onResponseSuccess(String url, Object obj) {
        hideLoading();
        JSONObject jsonObject = (JSONObject) obj;
        // Stops the spinner before parsing, so it also stops when the code is nonzero.
        lvBalance.onRefreshComplete();
        if (url.equals(Constants.URL_BALANCE_EXTRACT)) {
            TixianListBean data = new Gson().fromJson(jsonObject.toString(), TixianListBean.class);
            if (data.code == 0) {
                // Checked before lastId is replaced by data.lastid, so it tells whether this
                // response is a first page.
                if (lastId.equals("0")) {
                    tixianArrayList.clear();
                }
                hasNext = data.hasnext;
                lastId = data.lastid;
                tixianArrayList.addAll(data.data);
                tixianListAdapter.setData(tixianArrayList);
            }
        } else if (url.equals(Constants.URL_BALANCE_TIXIAN)){
            BaseBean data= new Gson().fromJson(jsonObject.toString(),BaseBean.class);
            if(data.code==0){
                // Resetting lastId to "0" makes the next list response clear the old records
                // rather than append to them.
                lastId = "0";
                pageflag = 0;
                getData();
            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        hideLoading();
        lvBalance.onRefreshComplete();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        // Both failure and empty responses hide loading and stop the spinner.
        hideLoading();
        lvBalance.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_balance, null);
    }

    @Override
    public void initView(View view) {
        // Starts from the first page each time the view is built.
        lastId = "0";
        pageflag = 0;
        lvBalance = (PullToRefreshListView) view.findViewById(R.id.lvBalance);
        lvBalance.setMode(PullToRefreshBase.Mode.BOTH);
        lvBalance.setOnRefreshListener(this);
        tixianListAdapter = new TixianListAdapter(getActivity());
        lvBalance.setAdapter(tixianListAdapter);
        getData();
    }

    @Override
    public void initData() {

    }

    private void getData() {
        // No type is set, and the tag is the bare endpoint that onResponseSuccess checks.
        CommonFactory factory = new CommonFactory();
        factory.setLastId(lastId);
        factory.setPageflag(pageflag);
        String queryString = factory.getUrlWithQueryString(Constants.URL_BALANCE_EXTRACT);
        AppManager.getInstance().makeGetRequest(queryString, factory.create(), Constants.URL_BALANCE_EXTRACT);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        lastId = "0";
        pageflag = 0;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Only a hasnext of 1 from the last response lets a pull up fetch more.
        if (hasNext == 1) {
            pageflag = 1;
            getData();
        } else {

            // Otherwise no request is sent; a Handler shows the no-data toast and ends the refresh
            // after 200 ms.
            new Handler() {
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    TXToastUtil.getInstatnce().showMessage(getResources().getString(R.string.list_no_data));
                    lvBalance.onRefreshComplete();

                }
            }.sendEmptyMessageDelayed(0, 200);
        }
    }
}
