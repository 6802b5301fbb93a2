/*
 * Binds a list of class students to rows showing nickname, avatar and a check image, and marks a
 * row as checked when its sid appears in a separate selection list. setData supplies the rows and
 * setSelectData the chosen subset, and each call redraws the list. Tapping a row's check image
 * only reports the row position through PersonSelect. The adapter never changes the selection
 * itself, so the host has to update it and call setSelectData for the check marks to change.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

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

public class SelectXueyuanListAdapter extends BaseAdapter {
	/**
	 * Receives the adapter position of the tapped check image, which indexes the list last given
	 * to setData.
	 */
	public interface PersonSelect {
		public void personSelectIndex(int index);
	}

	private Activity context;
	private ArrayList<ClassStudentListBean.ClassStudent> personInfoArrayList;
	private PersonSelect personSelect;
	/**
	 * Starts empty so that getView can loop over it before setSelectData is first called.
	 * setSelectData then replaces it with the caller's list reference.
	 */
	private ArrayList<ClassStudentListBean.ClassStudent> tempPersonArrayList = new ArrayList<ClassStudentListBean.ClassStudent>();
	private int curIndex = -1;

	public SelectXueyuanListAdapter(Activity context, PersonSelect personSelect) {
		this.context = context;
		this.personSelect = personSelect;
	}

	/**
	 * Returns the same list reference given to setData, or null before the first call.
	 */
	public ArrayList<ClassStudentListBean.ClassStudent> getPersonInfoArrayList() {
		return personInfoArrayList;
	}

	public void setCurIndex(int curIndex) {
		this.curIndex = curIndex;
		this.notifyDataSetChanged();
	}

	public void setData(ArrayList<ClassStudentListBean.ClassStudent> personInfoArrayList) {
		this.personInfoArrayList = personInfoArrayList;
		this.notifyDataSetChanged();
	}

	public void setSelectData(ArrayList<ClassStudentListBean.ClassStudent> PersonArrayList) {
		this.tempPersonArrayList = PersonArrayList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With no data yet the list has zero rows, so getView is never asked for a row whose item
		// would be null.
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
		ViewHolder holder = null;
		final ClassStudentListBean.ClassStudent item = getItem(position);
		// The ViewHolder rides in the row's tag, so the findViewById lookups run once per inflated
		// row and not on every bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_xueyuan, null);
			holder.tvName = convertView.findViewById(R.id.tvName);
			holder.cbox = convertView.findViewById(R.id.cbox);
			holder.imgHead = convertView.findViewById(R.id.imgHead);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(item.user.nickname);
		// Reset to unselected first, because a recycled row may still show the checked image from
		// the student it displayed before.
		holder.cbox.setImageResource(R.mipmap.book_ico_select_nor);

		// Linear scan comparing sids with ==. For example, with selected sids {3, 7}, the row for
		// sid 7 gets the checked image and the loop stops there. Cost is the selection size for
		// each bound row.
		for (ClassStudentListBean.ClassStudent classStudent : tempPersonArrayList) {
			if (classStudent.sid == item.sid) {
				holder.cbox.setImageResource(R.mipmap.book_ico_select_pre);
				break;
			}
		}

		// The avatar loads asynchronously. The default user image shows while loading, for an
		// empty URI and on failure, so a recycled row does not briefly show the previous student's
		// avatar.
		ImageLoader.getInstance().displayImage(item.user.head, holder.imgHead, new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_img_user_yuan)// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.mipmap.default_img_user_yuan)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.mipmap.default_img_user_yuan)// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer()) // 设置图片显示方式 普通显示
				.build());

		// A fresh listener is set on each bind so the captured position matches what the recycled
		// row now shows.
		holder.cbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				personSelect.personSelectIndex(position);
			}
		});

		return convertView;
	}

}
