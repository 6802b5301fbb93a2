/*
 * Supplies the membership-plan rows to a list or grid, caching a ViewHolder in each row's tag so
 * that recycled rows skip the findViewById lookups. setData replaces the plans and setCurIndex
 * moves the highlight, and both trigger a redraw. In that redraw getView rebinds every text and
 * repaints each background, blue for curIndex and dark grey otherwise. setData leaves curIndex as
 * it was, so the plan at the same position stays highlighted after a new list arrives.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.VipListBean;

import java.util.ArrayList;

/**
 * Membership plans side by side: name, price, the struck-through former price and the intro. The
 * plan at curIndex is highlighted.
 */
public class VipListAdapter extends BaseAdapter {

    private Activity context;
    /**
     * -1 matches no position, so no plan is highlighted until setCurIndex is called.
     */
    private int curIndex = -1;
    private ArrayList<VipListBean.Vip> vipArrayList;

    public VipListAdapter(Activity context) {
        this.context = context;
    }

    public void setCurIndex(int index) {
        this.curIndex = index;
        notifyDataSetChanged();
    }

    public void setData(ArrayList<VipListBean.Vip> list) {
        vipArrayList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (vipArrayList != null) return vipArrayList.size();
        return 0;
    }

    @Override
    public VipListBean.Vip getItem(int position) {
        if (vipArrayList != null) return vipArrayList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        VipListBean.Vip vip = getItem(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vip, null);
            viewHolder.tvName = convertView.findViewById(R.id.tvName);
            viewHolder.tvPrice = convertView.findViewById(R.id.tvPrice);
            viewHolder.tvRulingPrice = convertView.findViewById(R.id.tvRulingPrice);
            viewHolder.tvIntro = convertView.findViewById(R.id.tvIntro);
            // setFlags replaces every paint flag, so anti-aliasing is set again together with
            // strike-through. This happens only once, when the row is created; recycled rows keep
            // the flags because the paint belongs to the TextView.
            viewHolder.tvRulingPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvName.setText(vip.name);
        // The price strings are joined as they are, so a price of "30" shows as "¥30".
        viewHolder.tvPrice.setText("¥" + vip.price);
        viewHolder.tvRulingPrice.setText("¥" + vip.ruling_price);
        viewHolder.tvIntro.setText(vip.intro);
        // Both colours are set on every bind, so a recycled row never keeps the highlight of
        // another position.
        convertView.setBackgroundColor(position == curIndex ? Color.parseColor("#277AEA") : Color.parseColor("#272727"));
        return convertView;
    }

    /**
     * Holds the four text views of one row. It is stored as the row's tag, so getView finds them
     * on reuse.
     */
    public class ViewHolder {
        private TextView tvName;
        private TextView tvPrice;
        private TextView tvRulingPrice;
        private TextView tvIntro;
    }
}
