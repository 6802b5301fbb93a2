/*
 * Lists chosen courseware items by name with a small file icon and a delete button per row. Delete
 * taps go to the owning SelectMoreKejianActivity, which serves as the click listener for every
 * row. The button's tag carries the row position for that handler to read. setData replaces the
 * list and redraws.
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
import com.evmeto.musicnotation.buss.model.KejianListBean;
import com.evmeto.musicnotation.buss.ui.activity.SelectMoreKejianActivity;

import java.util.ArrayList;

/**
 * Rows are inflated with a null parent, so layout params on the row root are dropped; the lint
 * warning for that is silenced.
 */
@SuppressLint("InflateParams")
public class SelectedKejianAdapter extends BaseAdapter {

	private ArrayList<KejianListBean.Kejian> kejianArrayList;
	private ArrayList<String> selectIndex = new ArrayList<String>();
	private SelectMoreKejianActivity context;
	private int curIndex = -1;

	public SelectedKejianAdapter(SelectMoreKejianActivity context) {
		this.context = context;
	}

	public void setData(ArrayList<KejianListBean.Kejian> kejianArrayList) {
		this.kejianArrayList = kejianArrayList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (kejianArrayList != null) {
			return kejianArrayList.size();
		}
		return 0;
	}

	@Override
	public KejianListBean.Kejian getItem(int position) {
		if (kejianArrayList != null) {
			return kejianArrayList.get(position);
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
		KejianListBean.Kejian item = getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_selected_file, null);
			holder.tvFile = (TextView) convertView.findViewById(R.id.tvFile);
			holder.btnDel = (ImageButton) convertView.findViewById(R.id.btnDel);
			convertView.setTag(holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only a left drawable is set, with its intrinsic size. The call repeats on every bind
		// even for recycled rows.
		holder.tvFile.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.book_ico_material_file_small1, 0, 0, 0);
		holder.tvFile.setText(item.name);

		// The activity passes itself as the View.OnClickListener, so one handler serves all delete
		// buttons and has to tell them apart by tag.
		holder.btnDel.setOnClickListener(context);
		// Set on every bind, because a recycled button would otherwise keep an older row's
		// position. The ViewHolder lives in the row view's tag, not the button's, so the two tags
		// do not clash.
		holder.btnDel.setTag(position);
		return convertView;
	}

}
