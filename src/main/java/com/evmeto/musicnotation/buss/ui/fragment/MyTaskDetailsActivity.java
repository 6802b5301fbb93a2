/*
 * The fragment shows a searchable, pageable task list next to a second list that shows one
 * selected task's header details above its material items. getData requests one page of the task
 * list, and getDetails and getDetailsSucai request the details and material for a task id. All
 * three answers come back through onResponseSuccess, which picks a branch by the request's URL
 * key. The fields lastId, pageflag and hasNext carry the paging cursor between requests; lastId
 * "0" marks a fresh first page, which clears the list and auto-loads the first task's details.
 * initView binds every view and only then issues the first list request.
 */
package com.evmeto.musicnotation.buss.ui.fragment;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.fragment.BaseFragment;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.factory.TaskFactory;
import com.evmeto.musicnotation.buss.model.TaskDetailsBean;
import com.evmeto.musicnotation.buss.model.TaskListBean;
import com.evmeto.musicnotation.buss.model.TaskSucaiListBean;
import com.evmeto.musicnotation.buss.ui.adapter.MyTaskListAdapter;
import com.evmeto.musicnotation.buss.ui.adapter.TaskSucaiListAdapter;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.AndroidUtil;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshBase;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class MyTaskDetailsActivity extends BaseFragment {
    private PullToRefreshListView lvTask;
    private EditText editSearch;
    private TextView tvEmpty;
    private ListView lvTaskDetails;
    /**
     * Paging cursor sent with each list request. "0" means start from the first page; after each
     * successful list response it holds the server's lastid, so the next pull-up continues from
     * there.
     */
    private String lastId = "0";
    /**
     * Set to 1 by the server when more pages exist; pull-up requests another page only in that
     * case.
     */
    private int hasNext = 0;
    /**
     * 0 for a fresh first-page request, 1 when the next page is to be appended.
     */
    private int pageflag = 0;
    private MyTaskListAdapter myTaskListAdapter;
    private TaskSucaiListAdapter bookListAdapter;
    private TextView tvTitle, tvTime, tvDetails;
    private ImageView imgStatusFull;
    /**
     * Tasks gathered across pages. It is cleared only when a first-page response (lastId "0")
     * arrives; then each page's items are appended and the whole list is handed to the adapter.
     */
    private ArrayList<TaskListBean.Task> taskArrayList = new ArrayList<TaskListBean.Task>();
    /**
     * Index of the highlighted task in the adapter, reset to 0 on pull-down refresh and on search.
     */
    private int curIndex = 0;
    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public void onResponseSuccess(String url, Object object) {

        // The loading indicator and the pull-to-refresh spinner are ended before the URL check, so
        // they stop for every kind of answer, including details and material.
        hideLoading();
        JSONObject result = (JSONObject) object;
        lvTask.onRefreshComplete();
        if (url.equals(Constants.URL_TASK_LIST)) {
            TaskListBean taskBean = new Gson().fromJson(result.toString(), TaskListBean.class);
            if (taskBean.code == 0) {
                // Checked before lastId is overwritten below, so it still tells whether this
                // response answers a first-page request.
                if(lastId.equals("0")){
                    taskArrayList.clear();
                    if(taskBean.data != null && taskBean.data.size() > 0){
                        // On a fresh first page the first task is auto-selected: its details and
                        // material are requested, and the two answers arrive separately through
                        // the branches below.
                        getDetails(taskBean.data.get(0).tid);
                        getDetailsSucai(taskBean.data.get(0).tid);
                        lvTaskDetails.setVisibility(View.VISIBLE);
                        tvEmpty.setVisibility(View.GONE);

                    } else {
                        lvTaskDetails.setVisibility(View.GONE);
                        tvEmpty.setVisibility(View.VISIBLE);
                    }
                }
                // Example: a first page with hasnext 1 and lastid "57" leaves hasNext 1 and lastId
                // "57". A later pull-up then sends lastId "57" with pageflag 1 and appends the
                // returned items.
                hasNext = taskBean.hasnext;
                lastId = taskBean.lastid;
                if (taskBean.data != null) {
                    taskArrayList.addAll(taskBean.data);
                }
                myTaskListAdapter.setData(taskArrayList);

            }
        } else if (url.equals(Constants.URL_TASK_MATERIAL)) {
            TaskSucaiListBean bookListBean = new Gson().fromJson(result.toString(), TaskSucaiListBean.class);
            if (bookListBean.code == 0) {
                // Hands this task's material items to the adapter of lvTaskDetails, whose header
                // view holds the details filled in below.
                bookListAdapter.setData(bookListBean.data);
            }


        } else if (url.equals(Constants.URL_TASK_DETAILS)) {
            TaskDetailsBean bean = new Gson().fromJson(result.toString(), TaskDetailsBean.class);
            if (bean.code == 0) {
                tvTitle.setText(bean.data.title);
                tvDetails.setText(bean.data.description);
                // Timestamps are taken as seconds and scaled to milliseconds for Date, with the L
                // suffix keeping the product in long arithmetic; for example, 86400 becomes
                // 86400000 ms.
                tvTime.setText("任务时间：" + TXDateUtil.date2Str(new Date(bean.data.create_time * 1000L), "MM月dd日") +
                        " - " + TXDateUtil.date2Str(new Date(bean.data.end_time * 1000L), "MM月dd日"));
                // A complete value of "0" selects one status image, and any other string selects
                // the other.
                if (bean.data.complete.equals("0")) {
                    imgStatusFull.setImageResource(R.mipmap.weiwancheng);
                } else {
                    imgStatusFull.setImageResource(R.mipmap.yiwancheng_1);
                }

            }
        }
    }


    @Override
    public View createView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.fragment_my_task, null);
        return rootView;
    }


    @Override
    public void initView(View rootview) {
        editSearch = rootview.findViewById(R.id.editSearch);
        tvEmpty = rootview.findViewById(R.id.tvEmpty);
        editSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int i, KeyEvent keyEvent) {
                // Only the key-down half of Enter is handled, so one press starts one search
                // rather than two.
                if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // The query is also stored in the static AppManager.search field, while
                    // getData reads the text again from editSearch when it builds the request.
                    AppManager.search = editSearch.getText().toString();
                    AndroidUtil.hideSoftInput(getActivity(), editSearch);
                    curIndex = 0;
                    // Resetting the cursor makes the response handler treat the result as a new
                    // first page and clear the old list.
                    lastId = "0";
                    pageflag = 0;
                    getData();

                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it.
                return false;
            }
        });

        lvTask = rootview.findViewById(R.id.lvTask);
        lvTaskDetails = rootview.findViewById(R.id.lvTaskDetails);
        myTaskListAdapter = new MyTaskListAdapter(getActivity());
        lvTask.setAdapter(myTaskListAdapter);
        bookListAdapter = new TaskSucaiListAdapter(getActivity());
        lvTaskDetails.setAdapter(bookListAdapter);
        lvTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is offset by the pull-to-refresh header
                curIndex = position - 1;
                // Marks the tapped row in the adapter, then loads that task's details and material
                // into lvTaskDetails.
                myTaskListAdapter.setCurIndex(curIndex);
                getDetails(myTaskListAdapter.getItem(curIndex).tid);
                getDetailsSucai(myTaskListAdapter.getItem(curIndex).tid);
            }
        });
        lvTask.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                curIndex = 0;
                lastId = "0";
                pageflag = 0;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps the current lastId and sets pageflag to 1, so the request
                // continues after the last loaded page.
                if (hasNext == 1) {
                    pageflag = 1;
                    getData();
                } else {
                    // With no more pages, the toast and onRefreshComplete are posted through a
                    // Handler 200 ms later instead of running inside the refresh callback itself.
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            TXToastUtil.getInstatnce().showMessage(getResources().getString(R.string.list_no_data));
                            lvTask.onRefreshComplete();
                        }
                    };
                    handler.sendEmptyMessageDelayed(0, 200);
                }

            }
        });

        // Title, time, description and status image sit in a header view added to lvTaskDetails,
        // so they scroll above the material rows.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.view_head_task_details, null);

        tvTitle = headView.findViewById(R.id.tvTitle);
        tvTime = headView.findViewById(R.id.tvTime);
        tvDetails = headView.findViewById(R.id.tvDetails);
        imgStatusFull = headView.findViewById(R.id.imgStatusFull);
        lvTaskDetails.addHeaderView(headView);
        // The first list request goes out only after the header views are bound, because the
        // response handler writes into them.
        getData();

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }


    @Override
    public void initData() {
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Builds the list request from the current paging fields and search text. Empty search text is
     * left out of the request, and type is set to 1 on every request in this class.
     */
    private void getData() {
        TaskFactory taskFactory = new TaskFactory();
        taskFactory.setLastId(lastId);
        taskFactory.setPageflag(pageflag);
        if(!TextUtils.isEmpty(editSearch.getText().toString())){
            taskFactory.setSearch(editSearch.getText().toString());
        }
        taskFactory.setType(1);
        String getDetailUrl = taskFactory.getUrlWithQueryString(Constants.URL_TASK_LIST);
        // The third argument is the key that comes back as url in onResponseSuccess and chooses
        // the branch there.
        AppManager.getInstance().makeGetRequest(getDetailUrl, taskFactory.create(), Constants.URL_TASK_LIST);
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        // On failure only the loading indicator and the refresh spinner are ended; the list and
        // the paging fields keep their values.
        hideLoading();
        lvTask.onRefreshComplete();
    }

    /**
     * Requests one task's details by tid; the answer fills the header views.
     */
    private void getDetails(String tid) {
        TaskFactory taskFactory = new TaskFactory();
        taskFactory.setTid(tid);
        taskFactory.setType(1);
        String getDetailUrl = taskFactory.getUrlWithQueryString(Constants.URL_TASK_DETAILS);
        AppManager.getInstance().makeGetRequest(getDetailUrl, taskFactory.create(), Constants.URL_TASK_DETAILS);
    }

    /**
     * Requests one task's material items by tid; the answer goes to bookListAdapter.
     */
    private void getDetailsSucai(String tid) {
        TaskFactory taskFactory = new TaskFactory();
        taskFactory.setTid(tid);
        taskFactory.setType(1);
        String getDetailUrl = taskFactory.getUrlWithQueryString(Constants.URL_TASK_MATERIAL);
        AppManager.getInstance().makeGetRequest(getDetailUrl, taskFactory.create(), Constants.URL_TASK_MATERIAL);
    }

}
