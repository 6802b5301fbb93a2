/*
 * Shows a list of strings as titles, with one selected title at curPosition drawn in an accent
 * color with its underline shown. The other titles use a second color and hide the underline. The
 * selection changes only through setCurPosition, which rebinds all rows; the adapter adds no click
 * handling of its own.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmeto.musicnotation.R;

import java.util.ArrayList;

public class LibParamSelectAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<String> libParamList;
    /**
     * Starts at 0, so the first title is marked selected before setCurPosition is ever called.
     */
    private int curPosition = 0;

    public void setCurPosition(int position) {
        this.curPosition = position;
        notifyDataSetChanged();
    }


    public LibParamSelectAdapter(Activity context) {
        this.context = context;
    }

    public void setData(ArrayList<String> libParamList) {
        this.libParamList = libParamList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (libParamList != null) return libParamList.size();
        return 0;
    }

    @Override
    public String getItem(int position) {
        if (libParamList != null) return libParamList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        String lib = getItem(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_library_param, null);
            viewHolder.tvTitle = convertView.findViewById(R.id.tvTitle);
            viewHolder.viewLine = convertView.findViewById(R.id.viewLine);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvTitle.setText(lib);
        // Both branches set the color and the line visibility, so a recycled row never keeps a
        // previous selection. INVISIBLE rather than GONE keeps the line's space, so a row's height
        // stays the same whether or not it is selected.
        if (curPosition == position) {
            viewHolder.tvTitle.setTextColor(Color.parseColor("#3C57ED"));
            viewHolder.viewLine.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvTitle.setTextColor(Color.parseColor("#BDBDBD"));
            viewHolder.viewLine.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }


    public class ViewHolder {
        private TextView tvTitle;
        private View viewLine;


    }
}
