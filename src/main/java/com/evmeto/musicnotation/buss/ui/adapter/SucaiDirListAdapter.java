/*
 * Lists material folders as rows with a folder icon, a name and a selection mark, with at most one
 * folder highlighted, chosen by its mid. setCurMid toggles that choice, and getView compares each
 * row's mid with it to pick the checked or unchecked image and background. Tapping a check image
 * only reports the position through OnItemChecked, so the highlight changes only when the host
 * then calls setCurMid.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.SucaiListBean;
import com.tincent.android.utils.AndroidUtil;

import java.util.ArrayList;

/**
 * 素材列表
 */

@SuppressLint("InflateParams")
public class SucaiDirListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SucaiListBean.Sucai> sucaiArrayList;
	/**
	 * -1 stands for no folder selected.
	 */
	private int curMid = -1;
	private OnItemChecked onItemChecked;

	/**
	 * Receives the adapter position of the tapped check image, not the folder's mid; the host maps
	 * it back through the list.
	 */
	public interface OnItemChecked {
		public void oItemChecked(int position);
	}

	public SucaiDirListAdapter(final Context context, OnItemChecked onItemChecked) {
		this.context = context;
		this.onItemChecked = onItemChecked;
	}

	/**
	 * Toggle: with curMid 5, setCurMid(5) clears it to -1, while setCurMid(8) selects 8. Either
	 * way the list redraws.
	 */
	public void setCurMid(int mid) {
		if (this.curMid == mid) {
			this.curMid = -1;
		} else {
			this.curMid = mid;
		}
		this.notifyDataSetChanged();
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
		private ImageView cbox;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup group) {
		ViewHolder holder;
		SucaiListBean.Sucai item = getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dir, null);
			holder.tvFile = (TextView) convertView.findViewById(R.id.tvFile);
			holder.cbox = (ImageView) convertView.findViewById(R.id.cbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Padding (10dp left, 24dp right) and a 70dp minimum height are converted to pixels for
		// the screen density and applied on every bind, overriding what the layout sets.
		convertView.setPadding(AndroidUtil.dip2px(context, 10), 0, AndroidUtil.dip2px(context, 24), 0);
		holder.tvFile.setText(item.name);
		holder.tvFile.setTextColor(ContextCompat.getColor(context, R.color.black));

		holder.tvFile.setGravity(Gravity.CENTER_VERTICAL);
		holder.tvFile.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.book_ico_material_folder2, 0, 0, 0);
		convertView.setMinimumHeight(AndroidUtil.dip2px(context, 70));

		// Both branches set the image and the background, so a recycled row never keeps another
		// folder's highlight.
		if (curMid == item.mid) {
			holder.cbox.setImageResource(R.mipmap.book_ico_select_pre);
			convertView.setBackgroundResource(R.drawable.bg_dir_pre_c6);
		} else {
			holder.cbox.setImageResource(R.mipmap.book_ico_select_nor2);
			convertView.setBackgroundResource(R.drawable.bg_dir_c6);
		}

		// The listener is re-created per bind so the reported position matches the row's current
		// folder.
		holder.cbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onItemChecked.oItemChecked(position);
			}
		});
		return convertView;
	}

}
