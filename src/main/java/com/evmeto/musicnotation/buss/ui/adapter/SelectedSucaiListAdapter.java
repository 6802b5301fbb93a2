/*
 * Lists chosen material items by name, each with a delete button, reusing the same row layout as
 * the chosen courseware list. Delete taps go to the owning SelectSucaiActivity, which acts as the
 * single click listener. The Integer row position is stored in each button's tag for that handler.
 * setData replaces the list and redraws.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.SucaiListBean;
import com.evmeto.musicnotation.buss.ui.activity.SelectSucaiActivity;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class SelectedSucaiListAdapter extends BaseAdapter {

	/**
	 * Held by reference and not copied, so the caller's later changes show up only after setData
	 * or another redraw.
	 */
	private ArrayList<SucaiListBean.Sucai> sucaiArrayList;
	private ArrayList<String> selectIndex = new ArrayList<String>();
	private SelectSucaiActivity context;
	private int curIndex = -1;

	public SelectedSucaiListAdapter(SelectSucaiActivity context) {
		this.context = context;
	}

	public void setData(ArrayList<SucaiListBean.Sucai> sucaiArrayList) {
		this.sucaiArrayList = sucaiArrayList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (sucaiArrayList != null) {
			return sucaiArrayList.size();
		}
		return 0;
	}

	@Override
	public SucaiListBean.Sucai getItem(int position) {
		if (sucaiArrayList != null) {
			return sucaiArrayList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		private TextView tvFile;
		private ImageButton btnDel;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup group) {
		ViewHolder holder = null;
		SucaiListBean.Sucai item = getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_selected_file, null);
			holder.tvFile = (TextView) convertView.findViewById(R.id.tvFile);
			holder.btnDel = (ImageButton) convertView.findViewById(R.id.btnDel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Unlike the courseware list, no icon is set here, so the icon comes from whatever the
		// layout or a previous bind left on the view.
		holder.tvFile.setText(item.name);
		// The activity itself is the listener shared by every row's delete button.
		holder.btnDel.setOnClickListener(context);
		// Refreshed on each bind so a recycled button reports its current row, not the one it
		// showed before.
		holder.btnDel.setTag(position);
		return convertView;
	}

}
