/*
 * Fills the cells of a grid of library entries from a list handed in by the owner. Each cell's
 * views are reused through a ViewHolder kept in the view's tag. setType switches what the last
 * text field shows and setData replaces the list; both redraw the grid at once.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.LibUserBookBean;
import com.tincent.android.utils.TXDateUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * Grid cells for library entries. Type 0 (the public library) shows the uploader and the price;
 * type 1 (the user's own published entries) shows the review status instead.
 */
public class YifabuPuziListAdapter extends BaseAdapter {

    private Activity context;
    /**
     * Stays 0 until setType is called, so the uploader column is the default.
     */
    private int type = 0;
    private ArrayList<LibUserBookBean.LibUserBook> libUserBooks;

    public YifabuPuziListAdapter(Activity context) {
        this.context = context;
    }

    public void setType(int type) {
        this.type = type;
        notifyDataSetChanged();
    }

    public void setData(ArrayList<LibUserBookBean.LibUserBook> libUserBooks) {
        this.libUserBooks = libUserBooks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // No list yet counts as an empty grid, so no row is asked for.
        if (libUserBooks != null) return libUserBooks.size();
        return 0;
    }

    @Override
    public LibUserBookBean.LibUserBook getItem(int position) {
        if (libUserBooks != null) return libUserBooks.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        LibUserBookBean.LibUserBook bean = getItem(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the item layout's root layout parameters are not
            // applied and the grid assigns its own.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_yifabu_puzi, null);
            viewHolder.tvName = convertView.findViewById(R.id.tvName);
            viewHolder.tvKind = convertView.findViewById(R.id.tvKind);
            viewHolder.tvTime = convertView.findViewById(R.id.tvTime);
            viewHolder.tvPrice = convertView.findViewById(R.id.tvPrice);
            viewHolder.tvStatus = convertView.findViewById(R.id.tvStatus);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvName.setText(bean.name);
        // type 1 is a courseware, anything else a score.
        viewHolder.tvKind.setText(bean.type == 1 ? "课件" : "谱子");
        // create_time is in seconds. Multiplying by 1000L in long arithmetic keeps the millisecond
        // value from overflowing int: 1,700,000,000 × 1000 is far above 2,147,483,647.
        viewHolder.tvTime.setText(TXDateUtil.date2Str(new Date(bean.create_time * 1000L), "yyyy-MM-dd"));
        // free "1" means paid, as in LibUserBookListAdapter.
        viewHolder.tvPrice.setText("1".equals(bean.free) ? "¥" + bean.price : "免费");
        if (type == 1) {
            // status "1" published, "-1" refused (with the reviewer's remark), else under review.
            if ("1".equals(bean.status)) {
                viewHolder.tvStatus.setText("已发布");
            } else if ("-1".equals(bean.status)) {
                // A null remark shows the bare refusal text instead of appending "null".
                viewHolder.tvStatus.setText(bean.status_remark == null ? "未通过" : "未通过：" + bean.status_remark);
            } else {
                viewHolder.tvStatus.setText("审核中");
            }
        } else {
            // Every branch sets tvStatus, which matters because a recycled cell would otherwise
            // keep the previous row's text. A missing user gives an empty field for the same
            // reason.
            viewHolder.tvStatus.setText(bean.user != null ? bean.user.nickname : "");
        }
        return convertView;
    }

    /**
     * Holds the five text views found once per inflated cell, so rebinding a recycled cell needs
     * no findViewById.
     */
    public class ViewHolder {
        private TextView tvName;
        private TextView tvKind;
        private TextView tvTime;
        private TextView tvPrice;
        private TextView tvStatus;
    }
}
