/*
 * Shows a task's title, time range and completion image, and its materials both in a list adapter
 * and as a column of score images. initData sends the details and materials requests, plus the
 * student request when the user role is 2 and the "type" extra is 0. Materials are fetched page
 * after page without user action: each reply with hasnext 1 starts the next request. Each reply
 * rebuilds the image column from every material loaded so far. Tapping an image opens NoteActivity
 * for that material.
 */
package com.evmeto.musicnotation.buss.ui.activity;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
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
import com.evmeto.musicnotation.buss.ui.adapter.MyTaskDetailsListAdapter;
import com.evmeto.musicnotation.buss.view.MyStudentFinishInfoDialog;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.AndroidUtil;
import com.tincent.android.utils.TXDateUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class MyTaskDetailsActivity extends BaseActivity {

    /**
     * Server cursor for the next materials page. Its initial "0" marks the first request, whose
     * reply clears the list.
     */
    private String lastId = "0";
    private int hasNext = 0;

    private int pageflag = 0; //0 下拉刷新 1 加载更多

    /**
     * Accumulates every page and is the single source for both the adapter and the image column.
     */
    private ArrayList<TaskSucaiListBean.TaskSucai> taskSucaiArrayList = new ArrayList<>();

    private MyTaskDetailsListAdapter myTaskDetailsListAdapter;

    private TaskSucaiListBean taskSucaiListBean;
    private TaskDetailsBean taskDetailsBean;
    private TaskStudentListBean classStudentListBean;
    private ListView lvTask;
    private LinearLayout llPuzi;

    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvDetails;
    private ImageView imgStatusFull;
    private int curIndex = 0;

    private MyStudentFinishInfoDialog myStudentFinishInfoDialog;

    @Override
    public void onResponseSuccess(String action, Object obj) {
        // Runs for every reply, so the first reply of any kind hides the loading indicator.
        hideLoading();
        JSONObject jsonObject = (JSONObject) obj;
        if (action.equals(Constants.URL_TASK_MATERIAL)) {
            taskSucaiListBean = new Gson().fromJson(jsonObject.toString(), TaskSucaiListBean.class);
            if (taskSucaiListBean.code == 0) {
                // No pull-down resets lastId here, so only the first materials reply clears the
                // list.
                if (lastId.equals("0")) {
                    taskSucaiArrayList.clear();
                }
                hasNext = taskSucaiListBean.hasnext;
                lastId = taskSucaiListBean.lastid;
                taskSucaiArrayList.addAll(taskSucaiListBean.data);
                myTaskDetailsListAdapter.setData(taskSucaiArrayList);
                // The column is rebuilt from the whole accumulated list on every page, so clearing
                // it first avoids duplicate images. Example: after a 10-item page and then another
                // 10-item page, the second reply removes 10 views and adds 20.
                llPuzi.removeAllViews();
                for (final TaskSucaiListBean.TaskSucai sucai : taskSucaiArrayList) {
                    // Each image is full width and 180 dp tall, converted to pixels for the screen
                    // density, with a 10 dp top margin.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            AndroidUtil.dip2px(this, 180));
                    ImageView imageView = new ImageView(this);
                    // MATRIX draws through the view's image matrix rather than a fit or crop mode.
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    layoutParams.setMargins(0, AndroidUtil.dip2px(this, 10), 0, 0);
                    imageView.setLayoutParams(layoutParams);
                    // RoundedCorners takes its radius in pixels. A fresh options object is built
                    // for each image.
                    RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10));
                    options.placeholder(R.mipmap.default_img_logo_news);

                    // When score_pic is null or empty, no load starts, so the view stays blank and
                    // the placeholder is not shown either.
                    if (!TextUtils.isEmpty(sucai.score_pic)) {
                        Glide.with(this)
                                .load(sucai.score_pic)
                                .apply(options).into(imageView);
                    }
                    llPuzi.addView(imageView);

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MyTaskDetailsActivity.this, NoteActivity.class);
                            // The material's tmid becomes the "id" extra, together with a fixed
                            // "type" of 4.
                            intent.putExtra("id", sucai.tmid);
                            intent.putExtra("type",4);
                            startActivity(intent);
                        }
                    });
                }
                // Every material is shown, so a further page is asked for at once.
                if (hasNext == 1) {
                    // lastId was already updated from this reply, so the next request continues
                    // from it. The chain stops when a reply reports hasnext other than 1.
                    pageflag = 1;
                    getDetailsSucai();
                }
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
                // Timestamps are seconds and are multiplied by 1000L into long milliseconds for
                // Date.
                tvTime.setText(com.tincent.android.utils.TXDateUtil.date2Str(new Date(taskDetailsBean.data.create_time * 1000L), "MM月dd日") + "-" + com.tincent.android.utils.TXDateUtil.date2Str(new Date(taskDetailsBean.data.end_time * 1000L), "MM月dd日"));
                // complete is compared as a string. Values other than "0" and "1" leave the image
                // unchanged.
                if (taskDetailsBean.data.complete.equals("0")) {
                    //未完成
                    imgStatusFull.setImageResource(R.mipmap.weiwancheng);
                } else if (taskDetailsBean.data.complete.equals("1")) {
                    //完成
                    imgStatusFull.setImageResource(R.mipmap.yiwancheng_1);
                }
            }
        }
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_my_task_details, null);
    }

    @Override
    protected void initView() {
        myStudentFinishInfoDialog=new MyStudentFinishInfoDialog(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        lvTask = findViewById(R.id.lvTask);
        llPuzi = findViewById(R.id.llPuzi);
        myTaskDetailsListAdapter = new MyTaskDetailsListAdapter(this);
        lvTask.setAdapter(myTaskDetailsListAdapter);
        // Unlike the publisher screen, the header views sit in the activity layout itself, not in
        // a list header.
        tvTitle = findViewById(R.id.tvTitle);

        tvTime = findViewById(R.id.tvTime);
        tvDetails = findViewById(R.id.tvDetails);
        imgStatusFull = findViewById(R.id.imgStatusFull);
    }

    private String tid = "";

    @Override
    public void initData() {
        // Every request except getFinishInfo builds its query from this tid.
        tid = getIntent().getStringExtra("id");
        showLoading();
        getDetails();
        getDetailsSucai();
        // getIntExtra returns 0 when "type" is absent, so a missing extra passes the type check.
        if(AppManager.getInstance().getUserInfo().role==2&&getIntent().getIntExtra("type", 0)==0){
            getDetailsXuzyuan();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        }
    }

    private void getDetails() {
        TaskFactory templeteFactory = new TaskFactory();
        templeteFactory.setTid(tid);
        templeteFactory.setType(getIntent().getIntExtra("type", 0));
        String url = templeteFactory.getUrlWithQueryString(Constants.URL_TASK_DETAILS);
        AppManager.getInstance().makeGetRequest(url, templeteFactory.create(), Constants.URL_TASK_DETAILS);
    }

    private void getDetailsXuzyuan() {
        TaskFactory templeteFactory = new TaskFactory();
        templeteFactory.setTid(tid);
        templeteFactory.setType(getIntent().getIntExtra("type", 0));
        String url = templeteFactory.getUrlWithQueryString(Constants.URL_TASK_USER);
        AppManager.getInstance().makeGetRequest(url, templeteFactory.create(), Constants.URL_TASK_USER);
    }

    private void getDetailsSucai() {
        TaskFactory templeteFactory = new TaskFactory();
        templeteFactory.setTid(tid);
        // The intent's "type" is forwarded to the materials request along with the paging state
        // current when it is built.
        templeteFactory.setType(getIntent().getIntExtra("type", 0));
        templeteFactory.setLastId(lastId);
        templeteFactory.setPageflag(pageflag);
        String url = templeteFactory.getUrlWithQueryString(Constants.URL_TASK_MATERIAL);
        AppManager.getInstance().makeGetRequest(url, templeteFactory.create(), Constants.URL_TASK_MATERIAL);
    }

    private void getFinishInfo(int tuid) {
        TaskFactory templeteFactory = new TaskFactory();
        templeteFactory.setTuid(tuid);
        // The finish-info request sends only tuid and a fixed type 0, not tid.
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

    }
}
