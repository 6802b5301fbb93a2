/*
 * Shows library categories by name and marks each category found in the selected list with a
 * highlighted background and a check icon on the right. The caller supplies both lists by
 * reference, and setSelectData changes which rows are marked.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.LibClassBean;

import java.util.ArrayList;

public class FenleiListAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<LibClassBean.LibraryClass> libraryClasses;
    /**
     * Matching goes through List.contains, so it depends on LibraryClass.equals. Without an
     * override of equals, only the same object counts as selected.
     */
    private ArrayList<LibClassBean.LibraryClass> selectedClass = new ArrayList<>();
    private ArrayList<String> selectIndex = new ArrayList<String>();
    private int curIndex = -1;

    public FenleiListAdapter(Activity context) {
        this.context = context;
    }

    public void setCurIndex(int position) {
        this.curIndex = position;
        this.notifyDataSetChanged();
    }
    
    public void setData(ArrayList<LibClassBean.LibraryClass> arrayList) {
        libraryClasses = arrayList;
        notifyDataSetChanged();
    }

    /**
     * The list must be non-null, because getView calls contains on it for every row.
     */
    public void setSelectData(ArrayList<LibClassBean.LibraryClass> arrayList) {
        selectedClass = arrayList;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return libraryClasses != null ? libraryClasses.size() : 0;
    }

    @Override
    public LibClassBean.LibraryClass getItem(int position) {
        return libraryClasses != null ? libraryClasses.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        private TextView tvName;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LibClassBean.LibraryClass lib = getItem(position);
        ViewHolder viewHolder;
        // Rows are recycled through the ViewHolder stored in the view's tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lib_class, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvName.setText(lib.name);
        // Both the background and the icon are set in each branch, so a recycled row never keeps
        // the previous row's mark.
        if (selectedClass.contains(lib)){
            viewHolder.tvName.setBackgroundResource(R.drawable.bg_dir_pre_c6);
            viewHolder.tvName.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.icon_single_select,0);
        }else {
            viewHolder.tvName.setBackgroundResource(R.drawable.bg_dir_c6);
            viewHolder.tvName.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }

        return convertView;
    }
}
