/*
 * Lists finished task materials in item_my_task_sucai rows showing the name, the target, the
 * finished amount and the best score. setData replaces the list and calls notifyDataSetChanged,
 * and the widget then draws rows through getCount and getView using a ViewHolder cached in the
 * tag.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.TaskSucaiListBean;

import java.util.ArrayList;

public class MyTaskFinishListAdapter extends BaseAdapter {
	private Activity context;
	private ArrayList<TaskSucaiListBean.TaskSucai> bookListBeans;

	public MyTaskFinishListAdapter(Activity context) {
		this.context = context;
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
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_my_task_sucai, null);
			holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			holder.tvSubject = (TextView) view.findViewById(R.id.tvSubject);
			holder.tvCount = (TextView) view.findViewById(R.id.tvCount);
			holder.tvDefen = (TextView) view.findViewById(R.id.tvDefen);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// item_my_task_sucai is also inflated by MyTaskSucaiListAdapter, which leaves tvDefen
		// alone; resetting the background and showing the score on every call makes these rows
		// look the same whether new or recycled.
		view.setBackgroundResource(R.drawable.bg_fcfcfc_stroke_c8);
		holder.tvDefen.setVisibility(View.VISIBLE);

		holder.tvTitle.setText(info.name);
		holder.tvDefen.setText("最高得分：" + info.max_score + "分");

		// Type 0 labels the target and the finished amount in hours, any other type in times; for
		// example dimension 3 with type 0 reads as three hours of practice.
		if (info.dimension_type == 0) {
			holder.tvSubject.setText("完成" + info.dimension + "小时 练习训练；得分60分以上");
			holder.tvCount.setText("完成时长：" + info.finish_dimension + "小时");
		} else {
			holder.tvSubject.setText("完成" + info.dimension + "次 练习训练；得分60分以上");
			holder.tvCount.setText("完成次数：" + info.finish_dimension + "次");
		}
		return view;
	}

	public class ViewHolder {
		private TextView tvTitle;
		private TextView tvSubject;
		private TextView tvCount;
		private TextView tvDefen;
	}
}
