/*
 * Renders recommended home-page entries as list rows, each with a rounded image, a title, an intro
 * and a formatted creation time. setData replaces the backing list and redraws. getView inflates
 * item_recommend, sizes the image from the screen width, loads the picture with Glide when a URL
 * exists, and fills the texts. The isShowTime flag, set through setIsShowTime, decides whether the
 * three text views are shown or removed from the layout.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.HomePageDataBean;
import com.tincent.android.utils.AndroidUtil;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXSysInfoUtils;

import java.util.ArrayList;
import java.util.Date;

public class RecommendListAdapter extends BaseAdapter {
    private Activity context;
    private boolean isShowTime = false;
    private ArrayList<HomePageDataBean.Recommended> recommendedArrayList;

    public RecommendListAdapter(Activity context){
        this.context = context;
    }

    public void setData(ArrayList<HomePageDataBean.Recommended> list){
        recommendedArrayList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (recommendedArrayList != null) {
            return recommendedArrayList.size();
        }
        return 0;
    }

    @Override
    public HomePageDataBean.Recommended getItem(int position) {
        if (recommendedArrayList != null){
            return recommendedArrayList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is not reused.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend, null);
        ImageView imgRecommend = convertView.findViewById(R.id.imgRecommend);
        TextView tvTitle = convertView.findViewById(R.id.tvTitle);
        TextView tvSubject = convertView.findViewById(R.id.tvSubject);
        TextView tvTime = convertView.findViewById(R.id.tvTime);

        DisplayMetrics dm = TXSysInfoUtils.getDisplayMetrics(context);
        // The image width is half of the screen width left after subtracting dip2px(context, 56).
        // The height keeps a 172:480 ratio but uses integer arithmetic before the cast, e.g. width
        // 500 gives 500*172/480 = 179.
        int width = (dm.widthPixels - AndroidUtil.dip2px(context, 56)) / 2;
        double height = width * 172 / 480;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) height);
        imgRecommend.setLayoutParams(params);

        // The same options serve every row: corners rounded with radius 10, and the placeholder
        // drawable shown while Glide loads.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10));
        options.placeholder(R.mipmap.default_img_logo_news);

        // With a null or empty pic, Glide is not called and the ImageView keeps whatever the
        // inflated layout gives it.
        if (!TextUtils.isEmpty(getItem(position).pic)){
            Glide.with(context).load(getItem(position).pic).
                    apply(options).into(imgRecommend);
        }

        tvTitle.setText(getItem(position).title);
        tvSubject.setText(getItem(position).intro);
        // create_time is read as seconds and multiplied by 1000L to give the milliseconds Date
        // expects, e.g. 3 becomes 3000. The long literal makes the product a long, so large second
        // counts do not overflow int.
        Date date = new Date(getItem(position).create_time*1000L);
        String time = TXDateUtil.date2Str(date, "yyyy-MM-dd HH:mm:ss");
        tvTime.setText(time);

        // The flag is read on every bind, so rows drawn after a change follow the new value.
        if (isShowTime){
            tvTitle.setVisibility(View.VISIBLE);
            tvSubject.setVisibility(View.VISIBLE);
            tvTime.setVisibility(View.VISIBLE);
        }else {
            tvTitle.setVisibility(View.GONE);
            tvSubject.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Only stores the flag and does not call notifyDataSetChanged. Rows already on screen keep
     * their old visibility until the list redraws, for example after setData.
     */
    public void setIsShowTime(boolean isShowTime){
        this.isShowTime = isShowTime;
    }
}
