/*
 * Lists the students of a task in item_my_task_xueyuan rows showing the nickname, the finished and
 * unfinished counts and a rounded avatar. setData swaps the list and calls notifyDataSetChanged;
 * getView then fills new or recycled rows through a ViewHolder kept in the tag. Avatars load
 * asynchronously through Universal Image Loader, with one default picture for loading, an empty
 * address and a failed load.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.TaskStudentListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.tincent.android.view.TXSelectableRoundedImageView;

import java.util.ArrayList;

public class MyTaskXueyuanListAdapter extends BaseAdapter {
	private Activity context;
	private ArrayList<TaskStudentListBean.TaskStudent> personInfoArrayList;

	public MyTaskXueyuanListAdapter(Activity context) {
		this.context = context;
	}

	public void setData(
			ArrayList<TaskStudentListBean.TaskStudent> personInfoArrayList) {
		this.personInfoArrayList = personInfoArrayList;
		notifyDataSetChanged();
	}

	public int getCount() {
		int count = 0;
		if (personInfoArrayList != null) {
			count = personInfoArrayList.size();
		}
		return count;
	}

	public TaskStudentListBean.TaskStudent getItem(int position) {
		TaskStudentListBean.TaskStudent info = null;
		if (personInfoArrayList != null) {
			info = personInfoArrayList.get(position);
		}
		return info;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		final TaskStudentListBean.TaskStudent info = getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_my_task_xueyuan, null);
			holder.tvName = (TextView) view.findViewById(R.id.tvName);
			holder.tvYiwanchengCount = (TextView) view
					.findViewById(R.id.tvYiwanchengCount);
			holder.tvWeiwanchengCount = (TextView) view
					.findViewById(R.id.tvWeiwanchengCount);
			holder.imgHead = (TXSelectableRoundedImageView) view
					.findViewById(R.id.imgHead);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// Rows whose user is null show a blank name, their counts and the default avatar.
		if (info.user != null) {
			holder.tvName.setText(info.user.nickname);
			// Appending an empty string turns each count into text; if the count is an int,
			// passing it straight to setText would make it be read as a string resource id.
			holder.tvYiwanchengCount.setText(info.finish_number + "");
			holder.tvWeiwanchengCount.setText(info.unfinish_number + "");
			// Images are cached in memory and on disk, decoded as RGB_565 at two bytes per pixel
			// and scaled down by a whole-number sample factor; for example a factor of 4 turns a
			// 1000 by 1000 image into 250 by 250, which takes 125,000 bytes.
			ImageLoader.getInstance().displayImage(
					info.user.head,
					holder.imgHead,
					new DisplayImageOptions.Builder()
							.showImageOnLoading(R.mipmap.default_img_user_yuan)
							.showImageForEmptyUri(R.mipmap.default_img_user_yuan)
							.showImageOnFail(R.mipmap.default_img_user_yuan)
							.cacheInMemory(true).cacheOnDisk(true)
							.considerExifParams(true)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
							.displayer(new SimpleBitmapDisplayer()).build());
		} else {
			holder.tvName.setText("");
			holder.tvYiwanchengCount.setText(info.finish_number + "");
			holder.tvWeiwanchengCount.setText(info.unfinish_number + "");
			// Cancelling first keeps a load started for this recycled view's previous row from
			// later replacing the default picture.
			ImageLoader.getInstance().cancelDisplayTask(holder.imgHead);
			holder.imgHead.setImageResource(R.mipmap.default_img_user_yuan);
		}
		return view;
	}

	public class ViewHolder {
		private TextView tvName;
		private TextView tvYiwanchengCount;
		private TextView tvWeiwanchengCount;
		private TXSelectableRoundedImageView imgHead;
	}

	public interface OnDelClickListener {
		public void onDelClick(int position);
	}
}
