/*
 * Shows the user's balance entries from URL_BALANCE in a pull-to-refresh list that loads one page
 * at a time. The first page is requested as soon as the view is set up. Pull-down reloads from
 * page one, and pull-up fetches the page after the stored lastId while the server reports more.
 * onResponseSuccess clears or extends the list according to the shared lastId, and stores hasNext
 * for the next pull-up.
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
import com.evmeto.musicnotation.buss.factory.CommonFactory;
import com.evmeto.musicnotation.buss.ui.personalCenter.adapter.BalanceListAdapter;
import com.evmeto.musicnotation.buss.ui.personalCenter.model.BalanceListBean;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshBase;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class BalanceDetailsListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * "0" marks a first-page load. Responses replace it with their lastid, and the list is cleared
     * only while it is still "0". hasNext 1 allows another page; pageflag 1 asks for the page
     * after lastId.
     */
    private String lastId = "0";
    private int hasNext = 0;
    private int pageflag = 0;

    private PullToRefreshListView lvBalance;

    private ArrayList<BalanceListBean.Balance> balanceArrayList = new ArrayList<>();

    private BalanceListAdapter balanceListAdapter;

    @Override
    public void onResponseSuccess(String key, Object result) {
        hideLoading();

        JSONObject jsonObject = (JSONObject) result;

        // The refresh animation ends before the key check, for any successful response.
        lvBalance.onRefreshComplete();

        if (key.equals(Constants.URL_BALANCE)) {
            Gson gson = new Gson();
            BalanceListBean response = gson.fromJson(jsonObject.toString(), BalanceListBean.class);

            if (response.code == 0) {
                // Checked before lastId is overwritten, so a reload replaces the list and a
                // next-page response appends to it.
                if (lastId.equals("0")) {
                    balanceArrayList.clear();
                }

                hasNext = response.hasnext;
                lastId = response.lastid;
                balanceArrayList.addAll(response.data);
                balanceListAdapter.setData(balanceArrayList);
            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        // On failure, or on a data-empty response, only the refresh animation stops. The list and
        // paging fields are unchanged.
        lvBalance.onRefreshComplete();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        lvBalance.onRefreshComplete();
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_balance, null);
        return view;
    }

    @Override
    public void initView(View view) {
        lastId = "0";
        pageflag = 0;
        lvBalance = (PullToRefreshListView) view.findViewById(R.id.lvBalance);
        lvBalance.setMode(PullToRefreshBase.Mode.BOTH);
        lvBalance.setOnRefreshListener(this);
        balanceListAdapter = new BalanceListAdapter(getActivity());
        lvBalance.setAdapter(balanceListAdapter);

        // The first page is requested right away, with no loading indicator.
        getData();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Sends only the paging fields, and the response is routed back by the URL_BALANCE key.
     */
    private void getData() {
        CommonFactory factory = new CommonFactory();
        factory.setLastId(lastId);
        factory.setPageflag(pageflag);
        String url = factory.getUrlWithQueryString(Constants.URL_BALANCE);
        AppManager.getInstance().makeGetRequest(url, factory.create(),
                Constants.URL_BALANCE);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        lastId = "0";
        pageflag = 0;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // With hasNext 1, the next page is requested without resetting lastId. Otherwise a message
        // after 200 ms shows the no-data toast and ends the pull-up animation, because no response
        // will arrive.
        if (hasNext == 1) {
            pageflag = 1;
            getData();
        } else {
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    TXToastUtil.getInstatnce().showMessage(getResources().getString(R.string.list_no_data));
                    lvBalance.onRefreshComplete();
                }
            };
            handler.sendEmptyMessageDelayed(0, 200);
        }
    }
}
