/*
 * Lists the tasks the user has published (task type 0) in a pull-to-refresh grid, paged by a
 * cursor the server returns. Becoming visible, a pull-down, a native event named exactly after
 * this class, or a successful add or update response reloads the first page. A pull-up asks for
 * the next page only while the last response reported more. getData sends lastId and pageflag, and
 * onResponseSuccess stores the new cursor and hasNext and then replaces or extends taskArrayList
 * before passing it to the adapter. Tapping a task opens its details by tid, and both the add
 * button and the empty-state button open task creation.
 */
package com.evmeto.musicnotation.buss.ui.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.fragment.BaseFragment;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.base.model.BaseBean;
import com.evmeto.musicnotation.buss.factory.TaskFactory;
import com.evmeto.musicnotation.buss.model.TaskListBean;
import com.evmeto.musicnotation.buss.ui.activity.CreateTaskActivity;
import com.evmeto.musicnotation.buss.ui.activity.MyFabuTaskDetailsActivity;
import com.evmeto.musicnotation.buss.ui.adapter.MyFaBuTaskListAdapter;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshBase;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyFabuTaskFragment extends BaseFragment {

    private LinearLayout llEmpty;
    private PullToRefreshGridView gvTask;

    private MyFaBuTaskListAdapter taskListAdapter;

    /**
     * Cursor for the next request; "0" asks for the first page and also tells onResponseSuccess to
     * clear the list.
     */
    private String lastId = "0";
    /**
     * 1 when the last list response said more pages exist; the pull-up callback checks it.
     */
    private int hasNext=0;
    /**
     * 0 for a first-page request, 1 for a following page; it is sent with the request but not read
     * when the response arrives.
     */
    private int pageflag=0;
    /**
     * Accumulates pages for the adapter until a first-page response clears it.
     */
    private ArrayList<TaskListBean.Task> taskArrayList = new ArrayList<>();

    @Override
    public void onResponseSuccess(String type, Object object) {
        hideLoading();

        JSONObject jsonObject = (JSONObject)object;
        // The refresh indicator stops for every response, whatever its tag or code.
        gvTask.onRefreshComplete();

        // The tag ends in "0" to match the type 0 that getData requests and appends to the tag.
        if( type.equals(Constants.URL_TASK_LIST+"0") ){
            TaskListBean listBean = new Gson().fromJson(jsonObject.toString(),TaskListBean.class);
            if( listBean.code == 0 ) {
                // The first page is recognised by the cursor still being "0" when the response
                // arrives, before it is overwritten below.
                if (lastId.equals("0")) {
                    taskArrayList.clear();
                }
                hasNext = listBean.hasnext;
                lastId = listBean.lastid;
                taskArrayList.addAll(listBean.data);

                taskListAdapter.setData(taskArrayList);
                // The count covers the whole list after the update, so the empty layout shows only
                // when no task has been loaded.
                if (taskListAdapter.getCount() == 0) {
                    llEmpty.setVisibility(View.VISIBLE);
                } else {
                    llEmpty.setVisibility(View.GONE);
                }
            }

        }else if( type.equals(Constants.URL_TASK_ADD)
                || type.equals(Constants.URL_TASK_UPDATE) ){
            // A successful add or update reported under these tags reloads the list from the first
            // page so that the change is shown.
            BaseBean baseBean = new Gson().fromJson(jsonObject.toString(),BaseBean.class);
            if( baseBean.code == 0 ){
                lastId = "0";
                pageflag=0;
                getData();
            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        hideLoading();
        gvTask.onRefreshComplete();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_my_fabu_task,null);
    }

    @Override
    public void initView(View rootView) {
        llEmpty = (LinearLayout)rootView.findViewById(R.id.llEmpty);
        gvTask = (PullToRefreshGridView)rootView.findViewById(R.id.gvTask);

        // Both views send clicks to this fragment's onClick, which opens task creation.
        rootView.findViewById(R.id.imgAdd).setOnClickListener(this);
        rootView.findViewById(R.id.llEmptyOpt).setOnClickListener(this);

        taskListAdapter = new MyFaBuTaskListAdapter(getActivity());
        gvTask.setAdapter(taskListAdapter);

        gvTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MyFabuTaskDetailsActivity.class);
                // Only the task's tid is passed, under the key "id".
                intent.putExtra("id",taskListAdapter.getItem(position).tid);
                startActivity(intent);
            }
        });

        gvTask.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                lastId = "0";
                pageflag=0;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // lastId is kept, so the request continues from the cursor the previous response
                // stored.
                if( hasNext == 1 ){
                    pageflag = 1;
                    getData();
                }else{
                    // With no further page, a Handler on the calling thread shows a no-more-data
                    // toast and stops the indicator 200 ms later rather than inside this callback.
                    new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            TXToastUtil.getInstatnce().showMessage(getResources().getString(R.string.list_no_data));
                            gvTask.onRefreshComplete();
                        }
                    }.sendEmptyMessageDelayed(0,200);
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, the cursor and flag are reset and the first page is
        // requested again.
        if( isVisibleToUser ){
            lastId = "0";
            pageflag=0;
            getData();
        }
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent e) {
        super.onRecvNativeMessage(e);
        // The check uses equals, so only an event type exactly equal to the simple name reloads,
        // and only while this page is visible.
        if( e.eventType.equals(MyFabuTaskFragment.class.getSimpleName()) && getUserVisibleHint() ){
            lastId = "0";
            pageflag=0;
            getData();
        }
    }

    @Override
    public void onClick(View v) {
        if( v.getId() == R.id.imgAdd || v.getId()==R.id.llEmptyOpt ){
            startActivity(new Intent(getActivity(),CreateTaskActivity.class));
        }
    }

    private void getData(){
        TaskFactory taskFactory = new TaskFactory();
        // Type 0 selects this list of tasks; onResponseSuccess matches the same value as the tag
        // suffix.
        taskFactory.setType(0);
        taskFactory.setLastId(lastId);
        taskFactory.setPageflag(pageflag);
        // AppManager.search is a static value, so the current search text also filters this list.
        taskFactory.setSearch(AppManager.search);

        String url = taskFactory.getUrlWithQueryString(Constants.URL_TASK_LIST);
        // The tag passed here comes back as type in onResponseSuccess.
        AppManager.getInstance().makeGetRequest(url,taskFactory.create(),Constants.URL_TASK_LIST+"0");
    }
}
