/*
 * Displays KejianListBean.Kejian entries as either file rows or folder rows and marks those linked
 * to the current selection. setData supplies the entries and setSelectData the selected ones.
 * getView compares each entry with the selected list by cid and pid to choose its highlight. Rows
 * are reused through a ViewHolder kept as the view tag.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.KejianListBean;

import java.util.ArrayList;

public class SelectKejianiListAdapter extends BaseAdapter {
    private Activity context;
    private ArrayList<KejianListBean.Kejian> kejianArrayList;
    /**
     * Starts empty so getView can iterate it before any selection is set. A list passed to
     * setSelectData must not be null, since every bind loops over it.
     */
    private ArrayList<KejianListBean.Kejian> tempKejinaArrayList = new ArrayList<>();
    private int curIndex = -1;

    public SelectKejianiListAdapter(Activity context){
        this.context = context;
    }

    public void setCurIndex(int index){
        this.curIndex = index;
        notifyDataSetChanged();
    }

    public void setData(ArrayList<KejianListBean.Kejian> list){
        kejianArrayList = list;
        notifyDataSetChanged();
    }

    public void setSelectData(ArrayList<KejianListBean.Kejian> list){
        // The selection is kept by reference, so edits the caller makes to that list show on the
        // next redraw.
        tempKejinaArrayList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (kejianArrayList != null) {
            return kejianArrayList.size();
        }
        return 0;
    }

    @Override
    public KejianListBean.Kejian getItem(int position) {
        if (kejianArrayList != null){
            return kejianArrayList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final KejianListBean.Kejian m = getItem(position);
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_kejian, null);
            vh.tvFileName = convertView.findViewById(R.id.tvFileName);
            vh.tvDirName = convertView.findViewById(R.id.tvDirName);
            vh.imgDir = convertView.findViewById(R.id.imgDir);
            vh.llDir = convertView.findViewById(R.id.llDir);
            vh.llFile = convertView.findViewById(R.id.llFile);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Both name views get the text because the type check below decides which of the two
        // layouts is visible.
        vh.tvFileName.setText(m.name);
        vh.tvDirName.setText(m.name);

        // Type 0 is drawn as a file: the folder layout is hidden, and the file layout gets a
        // green-stroked border if any selected entry has the same cid.
        if (m.type == 0){
            vh.llFile.setVisibility(View.VISIBLE);
            vh.llDir.setVisibility(View.GONE);

            // The background is cleared first so a recycled row does not keep a border from
            // another entry. The loop stops at the first match.
            vh.llFile.setBackgroundColor(Color.TRANSPARENT);
            for (KejianListBean.Kejian ka : tempKejinaArrayList){
                if (ka.cid == m.cid){
                    vh.llFile.setBackgroundResource(R.drawable.bg_10d577_stroke_c4);
                    break;
                }
            }

        }else {
            // Any type other than 0 is drawn as a folder. Its text colour and icon are first reset
            // to the plain style, then switched to the green style when a selected entry's pid
            // equals this folder's cid. For example, a selected file with pid 7 lights up the
            // folder whose cid is 7.
            vh.llFile.setVisibility(View.GONE);
            vh.llDir.setVisibility(View.VISIBLE);
            vh.tvDirName.setTextColor(ContextCompat.getColor(context,R.color.white));
            vh.imgDir.setImageResource(R.mipmap.book_ico_material_folder);
            for (KejianListBean.Kejian ka : tempKejinaArrayList){
                if (ka.pid == m.cid){
                    vh.tvDirName.setTextColor(ContextCompat.getColor(context,R.color.color_10D577));
                    vh.imgDir.setImageResource(R.mipmap.ico_material_folder3);
                    break;
                }
            }
        }
        return convertView;
    }

    public class ViewHolder {
        private ImageView imgDir;
        private TextView tvFileName;
        private TextView tvDirName;
        private LinearLayout llDir;
        private LinearLayout llFile;
    }
}
