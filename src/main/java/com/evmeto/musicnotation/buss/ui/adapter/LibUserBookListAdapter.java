/*
 * Binds LibUserBook entries to rows that show the name, the creation date, a count or fixed label,
 * type badges and the entry's library class names as tags. Two flags drive the layout: free
 * decides whether the buy button and a bracketed sales count appear, and type decides which of two
 * badges and which type icon show. Every view is set in both branches of each choice, so recycled
 * rows keep nothing from earlier rows. Data comes from setData, and the list is empty before then.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.LibClassBean;
import com.evmeto.musicnotation.buss.model.LibUserBookBean;
import com.tincent.android.utils.TXDateUtil;
import com.xiaozhiguang.views.TagTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LibUserBookListAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<LibUserBookBean.LibUserBook> libListBeans;


    public LibUserBookListAdapter(Activity context) {
        this.context = context;
    }

    public void setData(ArrayList<LibUserBookBean.LibUserBook> libListBeans) {
        this.libListBeans = libListBeans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (libListBeans != null) return libListBeans.size();
        return 0;
    }

    @Override
    public LibUserBookBean.LibUserBook getItem(int position) {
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

        LibUserBookBean.LibUserBook bean = getItem(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_library_user_book, null);
            viewHolder.tagTextView = convertView.findViewById(R.id.tagTextView);
            viewHolder.tvCount = convertView.findViewById(R.id.tvCount);
            viewHolder.tvCommentCount = convertView.findViewById(R.id.tvCommentCount);
            viewHolder.tvName = convertView.findViewById(R.id.tvName);
            viewHolder.tvTime = convertView.findViewById(R.id.tvTime);
            viewHolder.btnBuy = convertView.findViewById(R.id.btnBuy);
            viewHolder.btnIsKejian = convertView.findViewById(R.id.btnIsKejian);
            viewHolder.btnIspuzi = convertView.findViewById(R.id.btnIspuzi);
            viewHolder.llComment = convertView.findViewById(R.id.llComment);
            viewHolder.imgType = convertView.findViewById(R.id.imgType);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvName.setText(bean.name);
        // create_time is multiplied by 1000 because Date takes milliseconds, and the resulting
        // Date is formatted by TXDateUtil.date2Str.
        viewHolder.tvTime.setText(TXDateUtil.date2Str(new Date(bean.create_time * 1000)));
        // A free value of "1" shows the buy button and the sales count in brackets, so sales 12
        // gives "[12]". Any other value hides the button and shows a fixed bracketed label
        // instead. equals is called on free, so free must be non-null.
        if (bean.free.equals("1")){
            viewHolder.btnBuy.setVisibility(View.VISIBLE);
            viewHolder.tvCount.setText("["+bean.sales+"]");
        }else{
            viewHolder.btnBuy.setVisibility(View.GONE);
            viewHolder.tvCount.setText("[免费]");
        }
        // type 1 shows the Kejian badge and icon; every other value shows the puzi badge and icon.
        if (bean.type==1) {
            viewHolder.btnIsKejian.setVisibility(View.VISIBLE);
            viewHolder.btnIspuzi.setVisibility(View.GONE);
            viewHolder.imgType.setImageResource(R.mipmap.ico_kejian_type);
        }else{
            viewHolder.btnIsKejian.setVisibility(View.GONE);
            viewHolder.btnIspuzi.setVisibility(View.VISIBLE);
            viewHolder.imgType.setImageResource(R.mipmap.ico_puzi_type);
        }

        // Collects every classify name for the tags, so library_classify must be non-null because
        // it is iterated without a check. A fresh list on each bind keeps a recycled row from
        // showing another entry's tags, and an empty content string is passed alongside them.
        List<String> list = new ArrayList<>();
        for (LibClassBean.LibraryClass lc : bean.library_classify) {
            list.add(lc.name);
        }
        viewHolder.tagTextView.setTagTextColor("#050619");
        viewHolder.tagTextView.setMultiTagAndContent(list, "");

        return convertView;
    }


    public class ViewHolder {
        private TagTextView tagTextView;
        private TextView tvName;
        private TextView tvCount;
        private TextView tvCommentCount;
        private LinearLayout llComment;
        private TextView tvTime;
        private TextView btnBuy;
        private TextView btnIsKejian;
        private TextView btnIspuzi;
        private ImageView imgType;

    }
}
