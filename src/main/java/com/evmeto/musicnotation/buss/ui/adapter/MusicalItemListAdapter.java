/*
 * Supplies a list or grid widget with one row per Note, each a view_grid_item layout whose
 * background is red for the highlighted position and white for every other row. setData replaces
 * the backing list and setCurPosition moves the highlight; both call notifyDataSetChanged so the
 * widget asks again through getCount and getView.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.musiclib.Note;

import java.util.ArrayList;

public class MusicalItemListAdapter extends BaseAdapter {
	private Activity context;
	private ArrayList<Note> libListBeans;
	/**
	 * -1 matches no row position, so nothing is highlighted until setCurPosition is called.
	 */
	private int curPosition = -1;

	public MusicalItemListAdapter(Activity context) {
		this.context = context;
	}

	public void setCurPosition(int curIndex) {
		this.curPosition = curIndex;
		notifyDataSetChanged();
	}

	public void setData(ArrayList<Note> libListBeans) {
		this.libListBeans = libListBeans;
		notifyDataSetChanged();
	}

	public int getCount() {
		int count = 0;
		if (libListBeans != null) {
			count = libListBeans.size();
		}
		return count;
	}

	public Note getItem(int position) {
		Note info = null;
		if (libListBeans != null) {
			info = libListBeans.get(position);
		}
		return info;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		Note info = getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.view_grid_item, null);
			holder.rlbg = (RelativeLayout) view.findViewById(R.id.rlbg);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// Both branches set a colour because a recycled view may still be red from the row it
		// showed before.
		if (curPosition == position) {
			holder.rlbg.setBackgroundColor(Color.RED);
		} else {
			holder.rlbg.setBackgroundColor(Color.WHITE);
		}
		return view;
	}

	public class ViewHolder {
		RelativeLayout rlbg;
	}
}
