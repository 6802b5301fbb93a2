/*
 * Shows practice-task materials with a title, the target to reach, what has been done so far, the
 * best score and a progress bar. The target and the done amount are worded in hours or in counts,
 * depending on the item's dimension_type. setData replaces the list and setCurIndex stores an
 * index, and both redraw the list.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.TaskSucaiListBean;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class TaskSucaiListAdapter extends BaseAdapter {

	private Activity context;
	private ArrayList<TaskSucaiListBean.TaskSucai> bookListBeans;
	/**
	 * Starts at -1 until setCurIndex is called.
	 */
	private int curIndex = -1;

	public TaskSucaiListAdapter(Activity context) {
		this.context = context;
	}

	public void setCurIndex(int index) {
		this.curIndex = index;
		this.notifyDataSetChanged();
	}

	public void setData(ArrayList<TaskSucaiListBean.TaskSucai> bookListBeans) {
		this.bookListBeans = bookListBeans;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (bookListBeans != null) {
			return bookListBeans.size();
		}
		return 0;
	}

	@Override
	public TaskSucaiListBean.TaskSucai getItem(int position) {
		if (bookListBeans != null) {
			return bookListBeans.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		private TextView tvTitle;
		private TextView tvSubject;
		private TextView tvTime;
		private TextView tvDefen;
		private TextView tvProgress;
		private ProgressBar progress;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup group) {
		ViewHolder holder = null;
		TaskSucaiListBean.TaskSucai item = getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_task_sucai, null);
			holder.tvTitle = convertView.findViewById(R.id.tvTitle);
			holder.tvSubject = convertView.findViewById(R.id.tvSubject);
			holder.tvTime = convertView.findViewById(R.id.tvTime);
			holder.tvDefen = convertView.findViewById(R.id.tvDefen);
			holder.tvProgress = convertView.findViewById(R.id.tvProgress);
			holder.progress = convertView.findViewById(R.id.progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvTitle.setText(item.name);
		// Only 0 takes the hours wording; any other value uses counts. For example, dimension_type
		// 0, dimension 2 and finish_dimension 1 give "完成时长：1小时" and "完成2小时 练习训练；得分60分以上". With
		// type 1 the same numbers read as 1次 and 2次.
		if (item.dimension_type == 0) {
			holder.tvTime.setText("完成时长：" + item.finish_dimension + "小时");
			holder.tvSubject.setText("完成" + item.dimension + "小时 练习训练；得分60分以上");
		} else {
			holder.tvTime.setText("完成次数：" + item.finish_dimension + "次");
			holder.tvSubject.setText("完成" + item.dimension + "次 练习训练；得分60分以上");
		}
		holder.tvDefen.setText("最高得分：" + item.max_score + "分");
		// finish_progress is shown both as a percentage and as the bar value. The two agree only
		// while the bar's maximum stays 100, the ProgressBar default.
		holder.tvProgress.setText("完成进度：" + item.finish_progress + "%");
		holder.progress.setProgress(item.finish_progress);

		return convertView;
	}

}
