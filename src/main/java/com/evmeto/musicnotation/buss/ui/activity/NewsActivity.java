/*
 * Shows a pull-to-refresh grid of news items fetched from the server's news list endpoint one page
 * at a time, and opens a tapped item in WebviewActivity. initData shows a loading indicator and
 * calls getData, which sends a GET request built from the current lastId and pageflag.
 * onResponseSuccess parses the JSON into RecommendListBean, appends the items and keeps the
 * server's lastid and hasnext for the next page. Pulling down resets lastId to "0", so the next
 * successful response replaces the list. Pulling up asks for more only when hasNext is 1.
 */
package com.evmeto.musicnotation.buss.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.factory.CommonFactory;
import com.evmeto.musicnotation.buss.model.HomePageDataBean;
import com.evmeto.musicnotation.buss.model.RecommendListBean;
import com.evmeto.musicnotation.buss.ui.adapter.RecommendListAdapter;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshBase;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

import org.json.JSONObject;

public class NewsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<GridView> {

    private PullToRefreshGridView gvHot;
    private RecommendListAdapter recommendListAdapter;

    /**
     * Cursor returned by the server. The value "0" marks a first-page request and makes
     * onResponseSuccess clear the accumulated items before appending.
     */
    private String lastId = "0";//服务端控制分页
    /**
     * Copied from bean.hasnext on each successful response; onPullUpToRefresh loads another page
     * only when this equals 1.
     */
    private int hasNext = 0;
    /**
     * Sent with each request: 0 after a pull-down and 1 once a pull-up has fetched a later page.
     */
    private int pageflag = 0;
    private TextView tvEmpty;
    /**
     * Holds the items of every page loaded so far; the same list is handed to the adapter after
     * each response.
     */
    private ArrayList<HomePageDataBean.Recommended> recommendedArrayList = new ArrayList<>();

    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }

    @Override
    public void onResponseSuccess(String url, Object response) {
        hideLoading();
        JSONObject jsonObject = (JSONObject) response;
        // Ending the refresh before the URL and code checks stops the pull indicator even when the
        // response is ignored.
        gvHot.onRefreshComplete();
        if (url.equals(Constants.URL_NEWS_LIST)) {
            RecommendListBean bean = new Gson().fromJson(jsonObject.toString(), RecommendListBean.class);
            // Any non-zero code leaves the list, cursor and hasNext unchanged.
            if (bean.code == 0) {
                // After a pull-down lastId is "0", so the old items are dropped; after a pull-up
                // it holds the server cursor, so the new items are appended to the earlier pages.
                if (lastId.equals("0")) {
                    recommendedArrayList.clear();
                }
                hasNext = bean.hasnext;
                lastId = bean.lastid;
                recommendedArrayList.addAll(bean.data);
                recommendListAdapter.setData(recommendedArrayList);
                // The empty label shows only when no items are loaded at all, for example when the
                // first page comes back with no data.
                if (recommendListAdapter.getCount() == 0) {
                    tvEmpty.setVisibility(View.VISIBLE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent response) {
        // A failure keeps lastId and pageflag, so the next pull repeats the same page request.
        gvHot.onRefreshComplete();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent response) {
        gvHot.onRefreshComplete();
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_news, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);

        gvHot = (PullToRefreshGridView) findViewById(R.id.gvHot);
        gvHot.setOnRefreshListener(this);
        recommendListAdapter = new RecommendListAdapter(this);
        recommendListAdapter.setIsShowTime(true);
        gvHot.setAdapter(recommendListAdapter);
        gvHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NewsActivity.this, WebviewActivity.class);
                // The item is taken from the adapter at the tapped position and passed under the
                // key "news".
                intent.putExtra("news", recommendListAdapter.getItem(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        showLoading();
        getData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        }
    }

    /**
     * CommonFactory carries the cursor and page flag as parameters. The request is tagged with
     * URL_NEWS_LIST, which is the url onResponseSuccess compares against.
     */
    private void getData() {
        CommonFactory commonFactory = new CommonFactory();
        commonFactory.setLastId(lastId);
        commonFactory.setPageflag(pageflag);
        String url = commonFactory.getUrlWithQueryString(Constants.URL_NEWS_LIST);
        AppManager.getInstance().makeGetRequest(url, commonFactory.create(), Constants.URL_NEWS_LIST);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Resetting the cursor to "0" both requests the first page and tells onResponseSuccess to
        // clear the list.
        lastId = "0";
        pageflag = 0;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        if (hasNext == 1) {
            pageflag = 1;
            getData();
        } else {
            // With no further page, the toast and the end of the refresh run 200 ms later through
            // a Handler on the current thread's looper instead of inside this callback.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    TXToastUtil.getInstatnce().showMessage(getResources().getString(R.string.list_no_data));
                    gvHot.onRefreshComplete();
                }
            }.sendEmptyMessageDelayed(0, 200);
        }
    }
}
