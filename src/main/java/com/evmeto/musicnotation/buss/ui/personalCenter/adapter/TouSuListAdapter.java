/*
 * Backs a single-choice list of complaint reasons. setData swaps in a list and clears the choice,
 * and setCurPosition moves the check mark. Both ask the list to redraw, so getView re-checks only
 * the row whose index equals curPosition. getCurPosition lets the caller read the choice back, for
 * example after a tap handler has called setCurPosition.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.TousuListBean;

import java.util.ArrayList;

/**
 * Complaint reasons, one per row, with the chosen row checked. curPosition -1 means none chosen.
 */
public class TouSuListAdapter extends BaseAdapter {

    private Activity context;
    private int curPosition = -1;
    private ArrayList<TousuListBean.Tousu> tousuArrayList;

    public TouSuListAdapter(Activity context) {
        this.context = context;
    }

    /**
     * A new list clears the choice.
     */
    public void setData(ArrayList<TousuListBean.Tousu> list) {
        tousuArrayList = list;
        curPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * There is no range check: a position past the end of the list leaves every row unchecked.
     */
    public void setCurPosition(int position) {
        this.curPosition = position;
        notifyDataSetChanged();
    }

    public int getCurPosition() {
        return curPosition;
    }

    @Override
    public int getCount() {
        // Before setData the list is null, which counts as zero rows, so the list never asks
        // getView for a row.
        if (tousuArrayList != null) return tousuArrayList.size();
        return 0;
    }

    @Override
    public TousuListBean.Tousu getItem(int position) {
        if (tousuArrayList != null) return tousuArrayList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row index is the id, so ids do not stay with an item when setData supplies a new
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Because no parent is passed, the root layout params of item_tousu are not applied,
            // and the list uses its own.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tousu, null);
        }
        // The cast needs the root view of item_tousu to be a CheckedTextView. Recycled views come
        // only from this method, so the cast holds for them too.
        CheckedTextView tvContent = (CheckedTextView) convertView;
        tvContent.setText(getItem(position).content);
        // The check state is set on every bind, because a recycled view may still carry the check
        // of the row it showed before.
        tvContent.setChecked(position == curPosition);
        return convertView;
    }
}
