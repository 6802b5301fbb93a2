/*
 * Lists a task's materials in item_my_task_sucai rows giving the name, the practice target and how
 * many people have finished it. setData replaces the list and calls notifyDataSetChanged, and
 * getView fills new or recycled rows through a ViewHolder cached in the view's tag.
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

public class MyTaskSucaiListAdapter extends BaseAdapter {
	private Activity context;
	private ArrayList<TaskSucaiListBean.TaskSucai> bookListBeans;
	private int curIndex = -1;

	public MyTaskSucaiListAdapter(Activity context) {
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
		// Only three child views are cached; the layout's score view, which
		// MyTaskFinishListAdapter shows, stays as inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_my_task_sucai, null);
			holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			holder.tvSubject = (TextView) view.findViewById(R.id.tvSubject);
			holder.tvCount = (TextView) view.findViewById(R.id.tvCount);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		holder.tvTitle.setText(info.name);
		// Type 0 states the target in hours and any other type in times; for example dimension 5
		// with type 1 reads as five times.
		if (info.dimension_type == 0) {
			holder.tvSubject.setText("完成" + info.dimension + "小时 练习训练；得分60分以上");
		} else {
			holder.tvSubject.setText("完成" + info.dimension + "次 练习训练；得分60分以上");
		}
		// finish_number counts people, unlike the finish_dimension amount shown by the other
		// material lists.
		holder.tvCount.setText("已完成：" + info.finish_number + "人");
		return view;
	}

	public class ViewHolder {
		private TextView tvTitle;
		private TextView tvSubject;
		private TextView tvCount;
	}
}
