/*
 * Renders published tasks as item_my_fabu_task rows, each showing a status icon, the title, a
 * start-to-end date range and a material count. setData swaps the backing list and calls
 * notifyDataSetChanged, after which the widget takes the size from getCount and each row from
 * getView. Inflated rows keep their child views in a ViewHolder stored as the view's tag, so the
 * lookups happen once per inflated row.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.TaskListBean;
import com.tincent.android.utils.TXDateUtil;

import java.util.ArrayList;
import java.util.Date;

public class MyFaBuTaskListAdapter extends BaseAdapter {
	private Activity context;
	private ArrayList<TaskListBean.Task> taskListBeans;
	private int curIndex = 0;

	public MyFaBuTaskListAdapter(Activity context) {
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

	/**
	 * Zero while no list is set, so getView is not asked for any row until setData supplies one.
	 */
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
		TaskListBean.Task info = getItem(position);
		// A null convertView means there is nothing to recycle: a row is inflated and its holder
		// stored in the tag; otherwise the stored holder is read back.
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_my_fabu_task, null);
			holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
			holder.tvCount = (TextView) view.findViewById(R.id.tvCount);
			holder.imgStatus = (ImageView) view.findViewById(R.id.imgStatus);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		if (info.status.equals("-1")) {
			holder.imgStatus.setImageResource(R.mipmap.jieshu_icon);
		} else if (info.status.equals("0")) {
			holder.imgStatus.setImageResource(R.mipmap.zuofei_icon);
		} else if (info.status.equals("1")) {
			holder.imgStatus.setImageResource(R.mipmap.jinxing_icon);
		}
		holder.tvTitle.setText(info.title);
		// The times are in seconds, and multiplying by 1000L gives the milliseconds Date expects
		// in long arithmetic; for example 86400 becomes 86400000, one day after the epoch.
		String str_s = TXDateUtil.date2Str(new Date(info.create_time * 1000L),
				"MM月dd日");
		String str_e = TXDateUtil.date2Str(new Date(info.end_time * 1000L),
				"MM月dd日");
		holder.tvTime.setText("任务时间：" + str_s + "-" + str_e);
		holder.tvCount.setText("谱子数量" + info.material_num + "个");
		return view;
	}

	public class ViewHolder {
		private TextView tvTitle;
		private TextView tvTime;
		private TextView tvCount;
		private ImageView imgStatus;
	}
}
