/*
 * Shows a list of material images loaded by Glide from each item's score_pic. Each row has a
 * delete button, which is visible only in edit mode. A tap on that button passes the row position
 * to the OnDelClick callback, and the callback decides what to remove. The adapter holds the
 * caller's list reference and removes nothing itself.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.SucaiListBean;

import java.util.ArrayList;

public class ChangYongSuCaiListAdapter extends BaseAdapter {

    /**
     * Set only by the two-argument constructor and invoked from each row's delete button.
     */
    private  OnDelClick onDelClick ;
    private Activity context;
    private ArrayList<SucaiListBean.Sucai> sucaiArrayList;
    private boolean isEdit = false;

    public ChangYongSuCaiListAdapter(Activity context,OnDelClick onDelClick) {
        this.context = context;
        this.onDelClick = onDelClick;

    }
    public ChangYongSuCaiListAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Redraws every row so that the delete buttons appear or hide together.
     */
    public void setEdit(boolean isEdit){
        this.isEdit = isEdit;
        this.notifyDataSetChanged();
    }

    public boolean isEdit(){
        return isEdit;
    }

    /**
     * Keeps the caller's list itself rather than a copy. A null list yields an empty adapter
     * through getCount.
     */
    public void setData(ArrayList<SucaiListBean.Sucai> arrayList){
        sucaiArrayList = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sucaiArrayList!=null?sucaiArrayList.size():0;
    }

    @Override
    public SucaiListBean.Sucai getItem(int position) {
        return sucaiArrayList!=null?sucaiArrayList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        private ImageView imgSucai;
        private ImageButton btnDel;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SucaiListBean.Sucai sucai = getItem(position);
        ViewHolder viewHolder;
        // Rows are recycled: a new view is inflated only when none is supplied, and the ViewHolder
        // is kept in the view's tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chongyong_sucai, null);
            viewHolder.imgSucai = (ImageView) convertView.findViewById(R.id.imgSucai);
            viewHolder.btnDel = (ImageButton) convertView.findViewById(R.id.btnDel);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Glide.with(context).load(sucai.score_pic).into(viewHolder.imgSucai);
        // The listener is replaced on every bind so that a recycled row reports its current
        // position, not the one it was first built for.
        viewHolder.btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDelClick.onItemClick(position);
            }
        });
        // Visibility is set on every bind because a recycled view keeps the state from its
        // previous row.
        if (isEdit){
            viewHolder.btnDel.setVisibility(View.VISIBLE);
        }else {
            viewHolder.btnDel.setVisibility(View.GONE);
        }

        return convertView;
    }

    public interface OnDelClick{
        public void onItemClick(int position);
    }
}
