/*
 * Lists SucaiListBean.Sucai entries by name as single-choice rows. The row at curIndex shows a
 * selected icon and every other row shows an unselected one. Callers move the choice with
 * setCurIndex and read it back with getCurIndex. setData replaces the list, and both setters
 * redraw.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.SucaiListBean;

import java.util.ArrayList;

public class SelectDaYinSucaiAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<SucaiListBean.Sucai> sucaiArrayList;
    /**
     * -1 means no row is chosen yet, so every row starts with the unselected icon.
     */
    private int curIndex = -1;

    public SelectDaYinSucaiAdapter(Activity context){
        this.context = context;
    }

    public void setCurIndex(int index){
        this.curIndex = index;
        notifyDataSetChanged();
    }

    /**
     * Returns the last index given to setCurIndex, or -1 if none. It is not checked against the
     * current list size.
     */
    public int getCurIndex(){
        return curIndex;
    }

    public void setData(ArrayList<SucaiListBean.Sucai> list){
        sucaiArrayList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (sucaiArrayList != null) {
            return sucaiArrayList.size();
        }
        return 0;
    }

    @Override
    public SucaiListBean.Sucai getItem(int position) {
        if (sucaiArrayList != null){
            return sucaiArrayList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SucaiListBean.Sucai m = getItem(position);
        // Rows are reused through a ViewHolder kept as the view tag, so only a missing convertView
        // causes an inflate of item_lib_class.
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lib_class, null);
            vh.tvName = convertView.findViewById(R.id.tvName);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.tvName.setText(m.name);


        // The icon is set on every bind so a recycled row cannot keep the selected icon from an
        // earlier position. It is placed to the left of the text, with no top, right or bottom
        // drawable.
        if (curIndex == position) {
            vh.tvName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.book_ico_select_pre, 0, 0, 0);
        } else {
            vh.tvName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.book_ico_select_nor2, 0, 0, 0);
        }
        return convertView;
    }

    public class ViewHolder {
        private TextView tvName;
    }
}
