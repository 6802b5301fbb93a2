/*
 * Shows one published task to its publisher: a header with title, time range and status image
 * above the student list, plus a pull-to-refresh, paged list of task materials. initData fires the
 * details, materials and students requests with the task id from the intent. Every reply comes
 * back through onResponseSuccess, which picks the parser by the action constant. lastId, hasNext
 * and pageflag are the paging state shared by the refresh listener, getDetailsSucai and the
 * materials reply. Tapping a student fetches that student's finish info and opens it in a dialog;
 * the edit button hands the parsed beans to CreateTaskActivity.
 */
package com.evmeto.musicnotation.buss.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.base.model.BaseBean;
import com.evmeto.musicnotation.buss.factory.TaskFactory;
import com.evmeto.musicnotation.buss.model.TaskDetailsBean;
import com.evmeto.musicnotation.buss.model.TaskStudentListBean;
import com.evmeto.musicnotation.buss.model.TaskSucaiListBean;
import com.evmeto.musicnotation.buss.ui.adapter.MyTaskSucaiListAdapter;
import com.evmeto.musicnotation.buss.ui.adapter.MyTaskXueyuanListAdapter;
import com.evmeto.musicnotation.buss.view.MyStudentFinishInfoDialog;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshBase;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class MyFabuTaskDetailsActivity extends BaseActivity {

    private PullToRefreshListView lvSucai;

    /**
     * Cursor for the next materials page. "0" means the first page, and the reply handler clears
     * the accumulated list only when it is still "0". Each reply overwrites it with the server's
     * lastid.
     */
    private String lastId = "0";
    /**
     * Set from the last materials reply. Pull-up requests another page only when it is 1, so it
     * stays 0 until the first reply arrives.
     */
    private int hasNext = 0;

    private int pageflag = 0; //0 下拉刷新 1 加载更多

    /**
     * Holds all pages loaded so far. The whole list is handed to the adapter after every page.
     */
    private ArrayList<TaskSucaiListBean.TaskSucai> taskSucaiArrayList = new ArrayList<>();

    private MyTaskSucaiListAdapter myTaskSucaiListAdapter;
    private MyTaskXueyuanListAdapter myTaskXueyuanListAdapter;

    private TaskSucaiListBean taskSucaiListBean;
    private TaskDetailsBean taskDetailsBean;
    private TaskStudentListBean classStudentListBean;

    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvDetails;
    private ImageView imgStatusFull;
    /**
     * Adapter index of the student last tapped, read when the finish-info reply arrives to pick
     * that student for the dialog.
     */
    private int curIndex = 0;

    private MyStudentFinishInfoDialog myStudentFinishInfoDialog;

    @Override
    public void onResponseSuccess(String action, Object obj) {
        hideLoading();
        JSONObject jsonObject = (JSONObject) obj;
        // Runs for every action, not only materials, so any reply ends a pending pull gesture.
        lvSucai.onRefreshComplete();
        if (action.equals(Constants.URL_TASK_MATERIAL)) {
            taskSucaiListBean = new Gson().fromJson(jsonObject.toString(), TaskSucaiListBean.class);
            if (taskSucaiListBean.code == 0) {
                // Example: the initial load sends lastId "0", so old items are cleared and page
                // one is added. lastId then becomes the server's lastid, and a pull-up sends that
                // value with pageflag 1, so its reply is appended instead.
                if (lastId.equals("0")) {
                    taskSucaiArrayList.clear();
                }
                hasNext = taskSucaiListBean.hasnext;
                lastId = taskSucaiListBean.lastid;
                taskSucaiArrayList.addAll(taskSucaiListBean.data);
                myTaskSucaiListAdapter.setData(taskSucaiArrayList);
            }
        } else if (action.equals(Constants.URL_TASK_USER)) {
            classStudentListBean = new Gson().fromJson(jsonObject.toString(), TaskStudentListBean.class);
            if (classStudentListBean.code == 0) {
                myTaskXueyuanListAdapter.setData(classStudentListBean.data);
            }
        } else if (action.equals(Constants.URL_TASK_FINISH_INFO)) {
            TaskSucaiListBean myTaskFinishBean = new Gson().fromJson(jsonObject.toString(), TaskSucaiListBean.class);
            if (myTaskFinishBean.code == 0) {
                // Pairs the tapped student, found by curIndex in the student adapter, with the
                // materials list from the finish-info reply.
                myStudentFinishInfoDialog.show(myTaskXueyuanListAdapter.getItem(curIndex),myTaskFinishBean.data);
            }
        } else if (action.equals(Constants.URL_TASK_UPDATE)) {
            BaseBean baseBean = new Gson().fromJson(jsonObject.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                finish();
            }
        } else if (action.equals(Constants.URL_TASK_DETAILS)) {
            taskDetailsBean = new Gson().fromJson(jsonObject.toString(), TaskDetailsBean.class);
            if (taskDetailsBean.code == 0) {
                tvTitle.setText(taskDetailsBean.data.title);
                tvDetails.setText(taskDetailsBean.data.description);
                // create_time and end_time are seconds and Date wants milliseconds. The 1000L
                // makes this a long multiplication: 1,700,000,000 * 1000 would overflow an int but
                // gives 1,700,000,000,000 as a long.
                tvTime.setText("任务时间：" + com.tincent.android.utils.TXDateUtil.date2Str(new Date(taskDetailsBean.data.create_time * 1000L), "MM月dd日") + "-" + com.tincent.android.utils.TXDateUtil.date2Str(new Date(taskDetailsBean.data.end_time * 1000L), "MM月dd日"));
                // Status is compared as a string. Any value other than "-1", "0" or "1" leaves the
                // image as it was.
                if (taskDetailsBean.data.status.equals("-1")) {
                    //已结束
                    imgStatusFull.setImageResource(R.mipmap.yijieshu1);
                } else if (taskDetailsBean.data.status.equals("0")) {
                    //已作废
                    imgStatusFull.setImageResource(R.mipmap.yizuofei1);
                } else if (taskDetailsBean.data.status.equals("1")) {
                    //进行中
                    imgStatusFull.setImageResource(R.mipmap.jinxiangzhong1);
                }
            }
        }
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_my_fabu_task_details, null);
    }

    @Override
    protected void initView() {
        // One dialog instance is created here and reused for every student tap.
        myStudentFinishInfoDialog = new MyStudentFinishInfoDialog(this);
        // Both buttons route to this activity's onClick, which tells them apart by view id.
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnEdit).setOnClickListener(this);
        lvSucai = findViewById(R.id.lvSucai);
        ListView lvXueyuan = findViewById(R.id.lvXueyuan);
        myTaskSucaiListAdapter = new MyTaskSucaiListAdapter(this);
        lvSucai.setAdapter(myTaskSucaiListAdapter);
        myTaskXueyuanListAdapter = new MyTaskXueyuanListAdapter(this);
        lvXueyuan.setAdapter(myTaskXueyuanListAdapter);
        // OnRefreshListener2 gives pull-down and pull-up separate callbacks, so each can set its
        // own paging state before requesting.
        lvSucai.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to "0" makes getDetailsSucai ask for the first page and makes the
                // reply handler clear the old list.
                lastId = "0";
                pageflag = 0;
                getDetailsSucai();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (hasNext == 1) {
                    pageflag = 1;
                    getDetailsSucai();
                } else {
                    // With no further page, the toast and the end of the refresh are posted 200 ms
                    // later through a Handler, not done inside the callback itself.
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            TXToastUtil.getInstatnce().showMessage(getResources().getString(R.string.list_no_data));
                            lvSucai.onRefreshComplete();
                        }
                    }.sendEmptyMessageDelayed(0, 200);
                }
            }
        });
        // The task header is inflated separately and added to the student list, so it scrolls with
        // the students. Its progress, divider and student-title views are hidden here.
        View headView = LayoutInflater.from(this).inflate(R.layout.view_head_task_details, null);
        tvTitle = headView.findViewById(R.id.tvTitle);

        tvTime = headView.findViewById(R.id.tvTime);
        tvDetails = headView.findViewById(R.id.tvDetails);
        imgStatusFull = headView.findViewById(R.id.imgStatusFull);
        headView.findViewById(R.id.tvJindu).setVisibility(View.GONE);
        headView.findViewById(R.id.line1).setVisibility(View.GONE);
        headView.findViewById(R.id.tvXueyuanTitle).setVisibility(View.GONE);
        lvXueyuan.addHeaderView(headView);
        lvXueyuan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // addHeaderView shifts positions by one. Position 0 is the header, so tapping it
                // does nothing.
                if (position == 0) {
                    return;
                } else {
                    // Example: tapping position 3 gives curIndex 2, the third student in the
                    // adapter, whose tuid is requested.
                    curIndex = position - 1;
                    showLoading();
                    getFinishInfo(myTaskXueyuanListAdapter.getItem(position - 1).tuid);
                }
            }
        });

    }

    private String tid = "";

    @Override
    public void initData() {
        // tid from the "id" extra is read by the details, materials and students requests, so it
        // must be set before they are built.
        tid = getIntent().getStringExtra("id");
        // The three requests are independent and may reply in any order. The first reply of any
        // kind hides the loading indicator.
        showLoading();
        getDetails();
        getDetailsSucai();
        getDetailsXuzyuan();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        } else if (v.getId() == R.id.btnEdit) {
            Intent intent = new Intent(this, CreateTaskActivity.class);
            // Each bean is the latest parsed reply of its kind and stays null until that reply has
            // arrived.
            intent.putExtra("taskDetailsBean",taskDetailsBean);
            intent.putExtra("taskSucaiListBean",taskSucaiListBean);
            intent.putExtra("classStudentListBean",classStudentListBean);
            intent.putExtra("isEdit", true);
            startActivity(intent);
        }
    }

    private void getDetails() {
        TaskFactory templeteFactory = new TaskFactory();
        templeteFactory.setTid(tid);
        // Only the details request forwards the intent's "type" extra; the other requests in this
        // class send 0.
        templeteFactory.setType(getIntent().getIntExtra("type", 0));
        String url = templeteFactory.getUrlWithQueryString(Constants.URL_TASK_DETAILS);
        AppManager.getInstance().makeGetRequest(url, templeteFactory.create(), Constants.URL_TASK_DETAILS);
    }

    private void getDetailsXuzyuan() {
        TaskFactory templeteFactory = new TaskFactory();
        templeteFactory.setTid(tid);
        templeteFactory.setType(0);
        String url = templeteFactory.getUrlWithQueryString(Constants.URL_TASK_USER);
        AppManager.getInstance().makeGetRequest(url, templeteFactory.create(), Constants.URL_TASK_USER);
    }

    private void getDetailsSucai() {
        TaskFactory templeteFactory = new TaskFactory();
        templeteFactory.setTid(tid);
        templeteFactory.setType(0);
        // lastId and pageflag are read when the request is built, so callers set them before
        // calling.
        templeteFactory.setLastId(lastId);
        templeteFactory.setPageflag(pageflag);
        String url = templeteFactory.getUrlWithQueryString(Constants.URL_TASK_MATERIAL);
        AppManager.getInstance().makeGetRequest(url, templeteFactory.create(), Constants.URL_TASK_MATERIAL);
    }

    private void getFinishInfo(int tuid) {
        TaskFactory templeteFactory = new TaskFactory();
        // The finish-info request is keyed by the student's tuid alone, without tid.
        templeteFactory.setTuid(tuid);
        templeteFactory.setType(0);
        String url = templeteFactory.getUrlWithQueryString(Constants.URL_TASK_FINISH_INFO);
        AppManager.getInstance().makeGetRequest(url, templeteFactory.create(), Constants.URL_TASK_FINISH_INFO);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false reports that no message was handled here.
        return false;
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        // Failure hides the loading indicator and ends the pull gesture, so the list does not stay
        // in its refreshing state.
        hideLoading();
        lvSucai.onRefreshComplete();
    }
}
