/*
 * Feeds a list of PriceListBean.Price entries to an Android list widget as one centred text row
 * per entry. setData swaps in the list and redraws. getCount and getItem read that list and treat
 * a null list as empty. getView turns each entry's price into the row label, with a fixed label
 * for a price of zero.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmeto.musicnotation.buss.model.PriceListBean;
import com.tincent.android.utils.AndroidUtil;

import java.util.ArrayList;

public class PriceListAdapter extends BaseAdapter {
    private Activity context;
    private int curIndex = -1;
    private ArrayList<PriceListBean.Price> priceArrayList;

    public PriceListAdapter(Activity context){
        this.context = context;
    }

    public void setCurIndex(int index){
        this.curIndex = index;
        notifyDataSetChanged();
    }

    public void setData(ArrayList<PriceListBean.Price> list){
        // The list is kept by reference, so changes the caller later makes to it appear after the
        // next redraw.
        priceArrayList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (priceArrayList != null) {
            return priceArrayList.size();
        }
        return 0;
    }

    @Override
    public PriceListBean.Price getItem(int position) {
        if (priceArrayList != null){
            return priceArrayList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem returns null when no list has been set, but getCount is then 0, so the list
        // widget asks for no positions.
        PriceListBean.Price price = getItem(position);

        // Each call builds a new TextView and ignores convertView. The row is full width, and its
        // height and minimum height both come from AndroidUtil.dip2px(context, 60).
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AndroidUtil.dip2px(context, 60));
        TextView last_items = new TextView(context);
        last_items.setGravity(Gravity.CENTER);
        last_items.setMinHeight(AndroidUtil.dip2px(context, 60));
        last_items.setLayoutParams(layoutParams);

        String text = null;
        // Only a price of exactly 0 shows the free label. Any other value is shown as string
        // concatenation renders it, e.g. 25 becomes "25".
        if (price.price == 0){
            text = "免费";
        }else {
            text = price.price + "";
        }

        last_items.setText(text);
        convertView = last_items;
        return convertView;
    }
}
