/*
 * Shows the materials of one task as item_my_task_details rows with the name, the target, progress
 * text, the finished amount, the best score and a progress bar. setData replaces the list and
 * calls notifyDataSetChanged so the widget reads getCount and getView again; getItem returns null
 * only before any list is set. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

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

public class MyTaskDetailsListAdapter extends BaseAdapter {
	private Activity context;
	private ArrayList<TaskSucaiListBean.TaskSucai> bookListBeans;
	private int curIndex = -1;

	public MyTaskDetailsListAdapter(Activity context) {
		this.context = context;
	}

	public void setCurIndex(int curIndex) {
		this.curIndex = curIndex;
		notifyDataSetChanged();
	}

	public void setData(ArrayList<TaskSucaiListBean.TaskSucai> bookListBeans) {
		this.bookListBeans = bookListBeans;
		notifyDataSetChanged();
	}

	public int getCount() {
		int count = 0;
		if (bookListBeans != null) {
			count = bookListBeans.size();
		}
		return count;
	}

	public TaskSucaiListBean.TaskSucai getItem(int position) {
		TaskSucaiListBean.TaskSucai info = null;
		if (bookListBeans != null) {
			info = bookListBeans.get(position);
		}
		return info;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		TaskSucaiListBean.TaskSucai info = getItem(position);
		// All six child views are looked up once here and cached, so a recycled row needs no
		// further lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_my_task_details, null);
			holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			holder.tvSubject = (TextView) view.findViewById(R.id.tvSubject);
			holder.tvJindu = (TextView) view.findViewById(R.id.tvJindu);
			holder.tvCount = (TextView) view.findViewById(R.id.tvCount);
			holder.tvDefen = (TextView) view.findViewById(R.id.tvDefen);
			holder.progress = (ProgressBar) view.findViewById(R.id.progress);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		holder.tvTitle.setText(info.name);
		// dimension_type 0 counts the target and the finished amount in hours; any other value
		// counts them in times, so both texts switch unit together.
		if (info.dimension_type == 0) {
			holder.tvSubject.setText("完成" + info.dimension + "小时 练习训练；得分60分以上");
			holder.tvCount.setText("完成时长：" + info.finish_dimension + "小时");
		} else {
			holder.tvSubject.setText("完成" + info.dimension + "次 练习训练；得分60分以上");
			holder.tvCount.setText("完成次数：" + info.finish_dimension + "次");
		}
		// The same finish_progress value drives the percentage text and the bar; with the bar's
		// default maximum of 100, a value of 45 fills 45 percent of it.
		holder.tvJindu.setText("完成进度：" + info.finish_progress + "%");
		holder.tvDefen.setText("最高得分：" + info.max_score + "分");
		holder.progress.setProgress(info.finish_progress);
		return view;
	}

	public class ViewHolder {
		private TextView tvTitle;
		private TextView tvSubject;
		private TextView tvJindu;
		private TextView tvCount;
		private TextView tvDefen;
		private ProgressBar progress;
	}
}
