/*
 * Shows ranked users, with the row position acting as the rank. The rank sets the label, its color
 * and whether a star icon shows, and the row then shows the user's name, bracketed score count,
 * level rating, a round avatar and up to six library names as tags. The first row gets a fixed
 * label instead of a number, rows 1 to 3 each get a star and their own color, and later rows share
 * one color and show no star. Avatars load through Glide with a circle crop and a placeholder.
 * Data comes from setData, and the list is empty before then.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.UserInfoBean;
import com.xiaozhiguang.views.TagTextView;

import java.util.ArrayList;
import java.util.List;

public class LibUserListAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<UserInfoBean.UserInfo> libListBeans;


    public LibUserListAdapter(Activity context) {
        this.context = context;
    }

    public void setData(ArrayList<UserInfoBean.UserInfo> libListBeans) {
        this.libListBeans = libListBeans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (libListBeans != null) return libListBeans.size();
        return 0;
    }

    @Override
    public UserInfoBean.UserInfo getItem(int position) {
        if (libListBeans != null) return libListBeans.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        UserInfoBean.UserInfo user = getItem(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_library_user, null);
            viewHolder.tagTextView = convertView.findViewById(R.id.tagTextView);
            viewHolder.imgHead = convertView.findViewById(R.id.imgHead);
            viewHolder.imgIsStar = convertView.findViewById(R.id.imgIsStar);
            viewHolder.tvNub = convertView.findViewById(R.id.tvNub);
            viewHolder.tvCount = convertView.findViewById(R.id.tvCount);
            viewHolder.tvName = convertView.findViewById(R.id.tvName);
            viewHolder.ratingStar = convertView.findViewById(R.id.ratingStar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The rank is the list position itself, so the order of the list given to setData decides
        // the ranking. Example: position 2 shows "NO.2" with the star visible, while position 4
        // shows "NO.4" with the star hidden. Each branch sets the star, the text and the color, so
        // recycled rows are fully reset.
        if (position == 0) {
            viewHolder.imgIsStar.setVisibility(View.GONE);
            viewHolder.tvNub.setText("官方");
            viewHolder.tvNub.setTextColor(ContextCompat.getColor(context, R.color.color_016EFE));
        } else if (position == 1) {
            viewHolder.imgIsStar.setVisibility(View.VISIBLE);
            viewHolder.tvNub.setText("NO." + position);
            viewHolder.tvNub.setTextColor(ContextCompat.getColor(context, R.color.color_FF4800));
        } else if (position == 2) {
            viewHolder.imgIsStar.setVisibility(View.VISIBLE);
            viewHolder.tvNub.setText("NO." + position);
            viewHolder.tvNub.setTextColor(ContextCompat.getColor(context, R.color.color_FF9B00));
        } else if (position == 3) {
            viewHolder.imgIsStar.setVisibility(View.VISIBLE);
            viewHolder.tvNub.setText("NO." + position);
            viewHolder.tvNub.setTextColor(ContextCompat.getColor(context, R.color.color_09DB97));
        } else {
            viewHolder.imgIsStar.setVisibility(View.GONE);
            viewHolder.tvNub.setText("NO." + position);
            viewHolder.tvNub.setTextColor(ContextCompat.getColor(context, R.color.color_050619));
        }

        viewHolder.tvName.setText(user.nickname);
        viewHolder.tvCount.setText("["+user.score_count+"]");
        // user.level is passed straight to the RatingBar as the rating.
        viewHolder.ratingStar.setRating(user.level);
        // The circle crop and placeholder are built on each bind, and the placeholder shows while
        // the avatar loads. Glide.with(context) ties the request to the Activity's lifecycle.
        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
        options.placeholder(R.mipmap.default_img_user_yuan);
        Glide.with(context).load(user.head).apply(options).into(viewHolder.imgHead);

        List<String> list = new ArrayList<>();
        // A null library gives no tags. The break on i > 5 stops after index 5, so at most six
        // names appear: a user with 10 libraries shows only those at indices 0 to 5.
        if (user.library!=null) {
            for (int i = 0; i < user.library.size(); i++) {
                if (i > 5) break;
                list.add(user.library.get(i).name);
            }
        }
        viewHolder.tagTextView.setTagTextColor("#050619");
        viewHolder.tagTextView.setMultiTagAndContent(list, "");

        return convertView;
    }


    public class ViewHolder {
        private TagTextView tagTextView;
        private ImageView imgHead;
        private ImageView imgIsStar;
        private TextView tvNub;
        private TextView tvName;
        private TextView tvCount;
        private RatingBar ratingStar;

    }
}
