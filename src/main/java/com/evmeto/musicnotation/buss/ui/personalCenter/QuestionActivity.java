/*
 * Lists the user's consultations in a two-column staggered grid and lets them submit new ones.
 * Pages are fetched with a cursor: lastId "0" requests the first page and clears the list on
 * response, while later pages send the lastid from the previous response with pageflag 1.
 * Pull-to-refresh and a successful submission both reset the cursor and reload. Scrolling to the
 * bottom loads the next page when hasnext is 1.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.base.model.BaseBean;
import com.evmeto.musicnotation.buss.factory.CommonFactory;
import com.evmeto.musicnotation.buss.factory.QusetionFactory;
import com.evmeto.musicnotation.buss.ui.personalCenter.adapter.QuestionAdapter;
import com.evmeto.musicnotation.buss.ui.personalCenter.model.QuestionListBean;
import com.evmeto.musicnotation.buss.view.SpaceItemDecoration;
import com.evmeto.musicnotation.buss.view.ZixunDialog;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.AndroidUtil;
import com.tincent.android.utils.TXToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我要咨询界面
 */
public class QuestionActivity extends BaseActivity implements ZixunDialog.OnOkClickListener{

    private SwipeRefreshLayout swipeRefreshLayout;
    private QuestionAdapter questionAdapter;
    private ArrayList<QuestionListBean.Question> questionArrayList = new ArrayList<>();
    /**
     * Cursor for the next page; "0" marks a first-page request, which onResponseSuccess uses to
     * decide whether to clear the list.
     */
    private String lastId = "0";
    /**
     * Copied from the last response's hasnext; only 1 allows another page on scroll.
     */
    private int hasNext = 0;
    private int pageflag = 0;
    /**
     * True while a next-page request is in flight.
     */
    private boolean isLoadingMore = false;

    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_question, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnZixun).setOnClickListener(this);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(new SpaceItemDecoration(AndroidUtil.dip2px(this, 8),AndroidUtil.dip2px(this, 8)));
        questionAdapter = new QuestionAdapter(this);
        recyclerView.setAdapter(questionAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Checked on every scroll callback. Each one that reaches the bottom while no
                // next page is loading sends a request or shows the toast.
                if (isSlideToBottom(recyclerView) && !isLoadingMore){
                    if (hasNext == 1){ //加载更多
                        // Set before the request so the scroll callbacks that follow send no
                        // duplicate page request; each list response, empty result or failure
                        // clears it.
                        isLoadingMore = true;
                        findViewById(R.id.llProgressBar).setVisibility(View.VISIBLE);
                        pageflag = 1;
                        getData();
                    } else {
                        TXToastUtil.getInstatnce().showMessage("没有更多了");
                    }
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting lastId to "0" makes the response replace the list instead of appending
                // to it.
                lastId = "0";
                pageflag = 0;
                getData();
            }
        });
    }

    @Override
    protected void initData() {
        // The loading view shown here is hidden by the first successful response of any kind.
        showLoading();
        getData();
    }

    /**
     * RecyclerView 是否滑动到了底部
     * @param recyclerView recycler
     * @return true/false
     */
    private boolean isSlideToBottom(RecyclerView recyclerView) {
        // Bottom is reached when visible extent plus scroll offset covers the whole range: with
        // range 2000, extent 800 and offset 1200, 800 + 1200 >= 2000 is true. A list shorter than
        // the view (range 500, extent 500, offset 0) counts as at the bottom without scrolling.
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnBack){
            finish();
        }
        if(view.getId() == R.id.btnZixun){
            new ZixunDialog(this, this).show();
        }
    }

    @Override
    public void onResponseSuccess(String url, Object response) {
        hideLoading();
        JSONObject responseObject = (JSONObject) response;
        if (url.equals(Constants.URL_CONSULT_LIST)){ //咨询列表
            // The progress row, refresh spinner and loading flag are reset before parsing, so they
            // clear even when the code is not zero.
            findViewById(R.id.llProgressBar).setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            isLoadingMore = false;
            QuestionListBean questionListBean = new Gson().fromJson(responseObject.toString(), QuestionListBean.class);
            if (questionListBean.code == 0){
                // Read before lastId is overwritten below; a first-page response replaces the
                // list, a later page appends to it.
                if (lastId.equals("0")){
                    questionArrayList.clear();
                }
                hasNext = questionListBean.hasnext;
                lastId = questionListBean.lastid;
                questionArrayList.addAll(questionListBean.data);
                // The adapter is handed the same accumulated list each time.
                questionAdapter.setData(questionArrayList);
            }
        } else if(url.equals(Constants.URL_CONSULT_ADD)){
            BaseBean baseBean = new Gson().fromJson(responseObject.toString(), BaseBean.class);
            if(baseBean.code == 0){
                // A successful submission reloads the list from the first page, replacing what was
                // shown.
                lastId = "0";
                pageflag = 0;
                getData();
            }
        }
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent networkEvent) {
        // An empty or failed result clears the loading flag too, so the next scroll to the bottom
        // can retry.
        isLoadingMore = false;
        findViewById(R.id.llProgressBar).setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onResponseFailed(TXNetworkEvent networkEvent) {
        isLoadingMore = false;
        findViewById(R.id.llProgressBar).setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onOkClickListener(String content) {
        showLoading();
        ask(content);
    }

    /**
     * 咨询列表接口请求
     */
    private void getData(){
        CommonFactory factory = new CommonFactory();
        factory.setLastId(lastId); //翻页标识,首次为0
        factory.setPageflag(pageflag); //是否翻页 0否 1是
        String url = factory.getUrlWithQueryString(Constants.URL_CONSULT_LIST);
        // The tag URL_CONSULT_LIST routes the response to the list branch of onResponseSuccess.
        AppManager.getInstance().makeGetRequest(url, factory.create(), Constants.URL_CONSULT_LIST);
    }

    /**
     * 提交咨询
     */
    private void ask(String content){
        QusetionFactory factory = new QusetionFactory();
        factory.setAsk(content);
        String url = factory.getUrlWithQueryString(Constants.URL_CONSULT_ADD);
        AppManager.getInstance().makePostRequest(url, factory.create(), Constants.URL_CONSULT_ADD);
    }
}
