/*
 * The fragment lists the user's tasks with search and paging, and opens a separate details
 * activity when a task is tapped. getData sends the list request using the lastId and pageflag
 * paging state, and onResponseSuccess picks a branch by URL key to fill the list. The list reloads
 * from the first page whenever the fragment becomes visible, on pull-down and on search. Users
 * whose role is 2 also see a create button that starts CreateTaskActivity.
 */
package com.evmeto.musicnotation.buss.ui.fragment;

import android.content.Intent;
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
import com.evmeto.musicnotation.buss.ui.activity.CreateTaskActivity;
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

public class MyTaskFragment extends BaseFragment {
	private PullToRefreshListView lvTask;
	private EditText editSearch;
	private TextView tvEmpty;
	private String lastId = "0";
	private int hasNext = 0;
	private int pageflag = 0;
	private MyTaskListAdapter myTaskListAdapter;
	private TaskSucaiListAdapter bookListAdapter;
	private TextView tvTitle, tvTime, tvDetails;
	private ImageView imgStatusFull;
	/**
	 * Holds every page loaded so far; a first-page response empties it before appending.
	 */
	private final ArrayList<TaskListBean.Task> taskArrayList = new ArrayList<>();
	private int curIndex = 0;
	@Override
	public void onResponseDataEmpty(TXNetworkEvent event) {

	}

	@Override
	public void onResponseSuccess(String url, Object object) {

		hideLoading();
		JSONObject result = (JSONObject) object;
		lvTask.onRefreshComplete();
		if (url.equals(Constants.URL_TASK_LIST)) {
			TaskListBean taskBean = new Gson().fromJson(result.toString(), TaskListBean.class);
			if (taskBean.code == 0) {
				// Checked before lastId is replaced below, so it still tells whether this response
				// answers a first-page request.
				if(lastId.equals("0")){
					taskArrayList.clear();
					// On a first page with items, the details and material of the first task are
					// requested and the empty-state view is hidden; with no items, the empty view
					// is shown.
					if(taskBean.data != null && taskBean.data.size() > 0){
						getDetails(taskBean.data.get(0).tid);
						getDetailsSucai(taskBean.data.get(0).tid);
						tvEmpty.setVisibility(View.GONE);
					} else {
						tvEmpty.setVisibility(View.VISIBLE);
					}
				}
				hasNext = taskBean.hasnext;
				// The server's lastid becomes the cursor for the next pull-up request.
				lastId = taskBean.lastid;
				if (taskBean.data != null) {
					taskArrayList.addAll(taskBean.data);
				}
				myTaskListAdapter.setData(taskArrayList);

			}
		} else if (url.equals(Constants.URL_TASK_MATERIAL)) {
			TaskSucaiListBean bookListBean = new Gson().fromJson(result.toString(), TaskSucaiListBean.class);
			if (bookListBean.code == 0) {
				bookListAdapter.setData(bookListBean.data);
			}


		} else if (url.equals(Constants.URL_TASK_DETAILS)) {
			TaskDetailsBean bean = new Gson().fromJson(result.toString(), TaskDetailsBean.class);
			// All four header views are null-checked before use; if any is null, the details
			// answer is dropped without touching the UI.
			if (bean.code == 0 && tvTitle != null && tvDetails != null && tvTime != null && imgStatusFull != null) {
				tvTitle.setText(bean.data.title);
				tvDetails.setText(bean.data.description);
				tvTime.setText("任务时间：" + TXDateUtil.date2Str(new Date(bean.data.create_time * 1000L), "MM月dd日") +
						" - " + TXDateUtil.date2Str(new Date(bean.data.end_time * 1000L), "MM月dd日"));
				// A complete value of "0" picks one status image, and any other string picks the
				// other.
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
        return inflater.inflate(R.layout.fragment_my_task, null);
	}


	@Override
	public void initView(View rootview) {
		editSearch = rootview.findViewById(R.id.editSearch);
		tvEmpty = rootview.findViewById(R.id.tvEmpty);
		editSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int i, KeyEvent keyEvent) {
				// Only the key-down half of Enter starts a search, so one press sends one request.
				if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					AppManager.search = editSearch.getText().toString();
					AndroidUtil.hideSoftInput(getActivity(), editSearch);
					curIndex = 0;
					// Resetting the cursor makes the next response count as a new first page that
					// replaces the list.
					lastId = "0";
					pageflag = 0;
					getData();

				}
				return false;
			}
		});

		lvTask = rootview.findViewById(R.id.lvTask);
		// Only role 2 gets the create button shown and wired to onClick; for other roles it keeps
		// its layout visibility and has no click listener.
		if(AppManager.getInstance().getUserInfo().role == 2){
			rootview.findViewById(R.id.btnCreate).setVisibility(View.VISIBLE);
			rootview.findViewById(R.id.btnCreate).setOnClickListener(this);
		}

		myTaskListAdapter = new MyTaskListAdapter(getActivity());
		lvTask.setAdapter(myTaskListAdapter);
		bookListAdapter = new TaskSucaiListAdapter(getActivity());
		lvTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(),
						com.evmeto.musicnotation.buss.ui.activity.MyTaskDetailsActivity.class);
				// position is offset by the pull-to-refresh header
				intent.putExtra("id",myTaskListAdapter.getItem(position - 1).tid);
				// The tapped task's tid goes to the details activity under the "id" extra, with
				// "type" set to 1.
				intent.putExtra("type",1);
				startActivity(intent);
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
				// Pull-up keeps lastId and sets pageflag to 1 to append the page after the last
				// one loaded.
				if (hasNext == 1) {
					pageflag = 1;
					getData();
				} else {
					// With no more pages, the toast and onRefreshComplete run through a Handler
					// 200 ms later instead of inside the refresh callback.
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

	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}


	@Override
	public void initData() {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the fragment becomes visible, the list restarts from the first page using the
		// current search text.
		if(isVisibleToUser){
			lastId = "0";
			pageflag = 0;
			getData();
		}
	}

	@Override
	public void onClick(View v) {
		// Only btnCreate is handled; clicks on any other view are ignored.
		switch (v.getId()){
			case R.id.btnCreate:
				startActivity(new Intent(getActivity(), CreateTaskActivity.class));
				break;
		}

	}

	private void getData() {
		TaskFactory taskFactory = new TaskFactory();
		taskFactory.setLastId(lastId);
		taskFactory.setPageflag(pageflag);
		// editSearch is null-checked because getData can run from setUserVisibleHint before
		// initView has assigned it.
		if(editSearch != null && !TextUtils.isEmpty(editSearch.getText().toString())){
			taskFactory.setSearch(editSearch.getText().toString());
		}
		taskFactory.setType(1);
		String getDetailUrl = taskFactory.getUrlWithQueryString(Constants.URL_TASK_LIST);
		AppManager.getInstance().makeGetRequest(getDetailUrl, taskFactory.create(), Constants.URL_TASK_LIST);
	}

	@Override
	public void onResponseFailed(TXNetworkEvent event) {
		// On failure only the refresh spinner is stopped; the list and the paging fields keep
		// their values.
		lvTask.onRefreshComplete();
	}

	/**
	 * Requests one task's details by tid; the answer comes back through the URL_TASK_DETAILS
	 * branch.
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
