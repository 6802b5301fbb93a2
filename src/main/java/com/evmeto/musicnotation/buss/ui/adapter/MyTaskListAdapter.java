/*
 * Lists tasks in item_my_task rows showing the title, the creation date as month and day, and the
 * material count. setData swaps the list and calls notifyDataSetChanged; the widget then asks
 * getCount for the size and getView for each row, which recycles views through a ViewHolder kept
 * in the tag. Only the creation time is shown, unlike the published-task list, which also shows
 * the end date.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.TaskListBean;
import com.tincent.android.utils.TXDateUtil;

import java.util.ArrayList;
import java.util.Date;

public class MyTaskListAdapter extends BaseAdapter {
	private Activity context;
	private ArrayList<TaskListBean.Task> taskListBeans;
	private int curIndex = 0;

	public MyTaskListAdapter(Activity context) {
		this.context = context;
	}

	public void setCurIndex(int curIndex) {
		this.curIndex = curIndex;
		notifyDataSetChanged();
	}

	public void setData(ArrayList<TaskListBean.Task> taskListBeans) {
		this.taskListBeans = taskListBeans;
		notifyDataSetChanged();
	}

	public int getCount() {
		int count = 0;
		if (taskListBeans != null) {
			count = taskListBeans.size();
		}
		return count;
	}

	public TaskListBean.Task getItem(int position) {
		TaskListBean.Task info = null;
		if (taskListBeans != null) {
			info = taskListBeans.get(position);
		}
		return info;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		// info is not null here, since getCount returns zero while the list is null and the widget
		// asks only for positions below that count.
		TaskListBean.Task info = getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_my_task, null);
			holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
			holder.tvCount = (TextView) view.findViewById(R.id.tvCount);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		holder.tvTitle.setText(info.title);
		// create_time is in seconds; the 1000L factor yields long milliseconds, so 3600 gives
		// 3600000, one hour after the epoch.
		String str = TXDateUtil.date2Str(new Date(info.create_time * 1000L),
				"MM月dd日");
		holder.tvTime.setText(str);
		holder.tvCount.setText("谱子数量" + info.material_num + "个");
		return view;
	}

	public class ViewHolder {
		private TextView tvTitle;
		private TextView tvTime;
		private TextView tvCount;
	}
}
