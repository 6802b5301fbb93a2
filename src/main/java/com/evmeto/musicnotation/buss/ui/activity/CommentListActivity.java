/*
 * Shows user comments in a two-column staggered grid with pull-to-refresh and load-more, filtered
 * by an optional "lid" intent extra. Paging is kept in three fields that getData sends.
 * Pull-to-refresh sets lastId back to "0" and pageflag to 0. Reaching the bottom while hasNext is
 * 1 sets pageflag to 1 and keeps the server's lastId. Each successful response appends its page,
 * or replaces the list when the request started from "0", and puts the number of loaded comments
 * in the back button's label.
 */
package com.evmeto.musicnotation.buss.ui.activity;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.factory.CommentFactory;
import com.evmeto.musicnotation.buss.model.CommentListBean;
import com.evmeto.musicnotation.buss.ui.personalCenter.adapter.CommentListAdapter;
import com.evmeto.musicnotation.buss.view.SpaceItemDecoration;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.AndroidUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentListActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private CommentListAdapter commentListAdapter;
    /**
     * Holds the comments from every page loaded so far; it is handed whole to the adapter after
     * each response.
     */
    private ArrayList<CommentListBean.Comment> commentArrayList = new ArrayList<>();
    /**
     * Paging cursor: "0" asks for the first page and marks the response as one that clears the
     * list. Otherwise it holds the lastid the server returned.
     */
    private String lastId = "0";
    /**
     * 1 when the server reported another page. It is set to 0 before a next-page request, so
     * further onScrolled calls at the bottom do not send duplicates before the response arrives.
     */
    private int hasNext = 0;
    /**
     * 0 for a first-page or refresh request, 1 for a next-page request.
     */
    private int pageflag = 0;

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_comment, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.btnBack).setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // Item spacing is given in dp (8 and 16) and converted to pixels for the device.
        recyclerView.addItemDecoration(new SpaceItemDecoration(AndroidUtil.dip2px(CommentListActivity.this, 8), AndroidUtil.dip2px(CommentListActivity.this, 16)));
        commentListAdapter = new CommentListAdapter(CommentListActivity.this);
        recyclerView.setAdapter(commentListAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // At the bottom, the next page is asked for once while the server reports one.
                if (!recyclerView.canScrollVertically(1) && hasNext == 1) {
                    hasNext = 0;
                    pageflag = 1;
                    getData();
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Putting the cursor back to "0" makes the response clear the old list instead of
                // appending to it.
                lastId = "0";
                pageflag = 0;
                getData();
            }
        });
    }

    @Override
    protected void initData() {
        showLoading();
        getData();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        }
    }

    @Override
    public void onResponseSuccess(String url, Object response) {
        hideLoading();
        JSONObject object = (JSONObject) response;
        if (url.equals(Constants.URL_COMMENT_LIST)) {
            // The refresh spinner is stopped before the code is checked, so it stops even when the
            // server returns an error code.
            swipeRefreshLayout.setRefreshing(false);
            CommentListBean commentListBean = new Gson().fromJson(object.toString(), CommentListBean.class);
            if (commentListBean.code == 0) {
                if (lastId.equals("0")) {
                    commentArrayList.clear();
                }
                // If the code is nonzero this line is never reached, and hasNext stays 0 from the
                // scroll listener, so no more pages load until a refresh.
                hasNext = commentListBean.hasnext;
                lastId = commentListBean.lastid;
                commentArrayList.addAll(commentListBean.data);

                commentListAdapter.setData(commentArrayList);
                Button textView = (Button) findViewById(R.id.btnBack);
                // The count is of comments loaded so far, not a server total. For example, two
                // pages of 20 give "(40)".
                textView.setText("用户评价  (" + commentArrayList.size() + ")");
            }
        }
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        // After a failed next-page request hasNext is still 0, so further pages load only after a
        // pull-to-refresh.
        hideLoading();
        swipeRefreshLayout.setRefreshing(false);
    }


    private void getData() {
        CommentFactory factory = new CommentFactory();
        factory.setLastId(lastId);
        factory.setPageflag(pageflag);
        // -1 is the default for a missing extra, so lid is sent only when the caller supplied one.
        if (getIntent().getIntExtra("lid", -1) != -1) {
            factory.setLid(getIntent().getIntExtra("lid", -1));
        }
        String url = factory.getUrlWithQueryString(Constants.URL_COMMENT_LIST);
        AppManager.getInstance().makeGetRequest(url, factory.create(), Constants.URL_COMMENT_LIST);
    }
}
