/*
 * Shows the already chosen students with nickname, avatar and a gray delete icon, reusing the row
 * layout of the student selection list. Tapping the icon reports the row position through
 * OnDelClickListener. The adapter removes nothing itself, so the host has to change the list and
 * call setData for the row to disappear.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.ClassStudentListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.tincent.android.view.TXSelectableRoundedImageView;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class SelectedXueyuanListAdapter extends BaseAdapter {
	/**
	 * Receives the position of the row whose delete icon was tapped, which indexes the list given
	 * to setData.
	 */
	public interface OnDelClickListener {
		public void onDelClick(int index);
	}

	private Activity context;
	/**
	 * Fixed at construction and called on every delete tap; a null passed in here would make each
	 * tap throw.
	 */
	private final OnDelClickListener onDelClickListener;
	private ArrayList<ClassStudentListBean.ClassStudent> personInfoArrayList;

	public SelectedXueyuanListAdapter(final Activity context, OnDelClickListener onDelClickListener) {
		this.context = context;
		this.onDelClickListener = onDelClickListener;
	}

	public void setData(ArrayList<ClassStudentListBean.ClassStudent> personInfoArrayList) {
		this.personInfoArrayList = personInfoArrayList;
		this.notifyDataSetChanged();
	}

	/**
	 * Returns the list reference given to setData, or null before that. Changes made through it
	 * show only after the list is redrawn.
	 */
	public ArrayList<ClassStudentListBean.ClassStudent> getPersonInfoArrayList() {
		return personInfoArrayList;
	}

	@Override
	public int getCount() {
		if (personInfoArrayList != null) {
			return personInfoArrayList.size();
		}
		return 0;
	}

	@Override
	public ClassStudentListBean.ClassStudent getItem(int position) {
		if (personInfoArrayList != null) {
			return personInfoArrayList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		private TextView tvName;
		private ImageView cbox;
		private TXSelectableRoundedImageView imgHead;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup group) {
		ViewHolder holder;
		ClassStudentListBean.ClassStudent item = getItem(position);
		// Lookups run only when a row is first inflated; recycled rows reuse the ViewHolder kept
		// in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_xueyuan, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.cbox = (ImageView) convertView.findViewById(R.id.cbox);
			holder.imgHead = (TXSelectableRoundedImageView) convertView.findViewById(R.id.imgHead);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(item.user.nickname);
		// The check-image slot of the shared layout is turned into a delete icon. It is set on
		// each bind, so the icon does not depend on the layout's default.
		holder.cbox.setImageResource(R.mipmap.ico_delete_gray);

		// Same loading options as the selection list. The default user image covers loading, an
		// empty URI and failure, so a recycled row does not keep the old avatar.
		ImageLoader.getInstance().displayImage(item.user.head, holder.imgHead, new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_img_user_yuan).showImageForEmptyUri(R.mipmap.default_img_user_yuan)
				.showImageOnFail(R.mipmap.default_img_user_yuan).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer()).build());

		// A new listener per bind captures the row's current position for the delete callback.
		holder.cbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDelClickListener.onDelClick(position);
			}
		});

		return convertView;
	}

}
