/*
 * Shows Kejian entries as cells with an icon above the name, picked from the entry's type. Taps
 * and long presses on the name go to OnItemLongClick along with the row position and the name
 * view. A per-row check box toggles the row position in selectIndex, stored as a string, and then
 * rebinds all rows to redraw the box image; the box itself is set hidden on every bind. curIndex
 * is only stored and followed by a refresh. Data comes from setData, and while no list is set
 * there are no rows.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.KejianListBean;

import java.util.ArrayList;

public class KejianListAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<KejianListBean.Kejian> kejianArrayList;
    /**
     * Positions of checked rows as decimal strings, for example "3" for the fourth row, so entries
     * are keyed by position rather than by item.
     */
    private ArrayList<String> selectIndex = new ArrayList<>();
    private int curIndex = -1;

    public void setCurIndex(int index) {
        curIndex = index;
        notifyDataSetChanged();
    }

    private OnItemLongClick onItemLongClick;

    public interface OnItemLongClick {
        void onItemClick(int position, View tvFile);

        void onItemLongClick(int position, View tvFile);

        void onMoveFile(int position, int type);
    }

    public KejianListAdapter(Activity context, OnItemLongClick onItemLongClick) {
        this.context = context;
        this.onItemLongClick = onItemLongClick;
    }

    public void setData(ArrayList<KejianListBean.Kejian> kejianArrayList) {
        this.kejianArrayList = kejianArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (kejianArrayList != null) return kejianArrayList.size();
        return 0;
    }

    @Override
    public KejianListBean.Kejian getItem(int position) {
        if (kejianArrayList != null) return kejianArrayList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        KejianListBean.Kejian kejian = getItem(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wejian, null);
            viewHolder.tvFile = convertView.findViewById(R.id.tvFile);
            viewHolder.cbox = convertView.findViewById(R.id.cbox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvFile.setText(kejian.name);

        // type 0 puts the file icon above the text; every other type value gets the folder icon.
        if (kejian.type == 0) {
            viewHolder.tvFile.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.book_ico_material_file, 0, 0);
        } else {
            viewHolder.tvFile.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.book_ico_material_folder, 0, 0);
        }


        // Returning true marks the long press as consumed, so Android does not also deliver a
        // click to the name for the same touch.
        viewHolder.tvFile.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemLongClick.onItemLongClick(position, viewHolder.tvFile);
                return true;
            }
        });


        viewHolder.cbox.setVisibility(View.GONE);

        // Both branches set the box image, so a recycled row never keeps another row's checked
        // state.
        if (selectIndex.contains("" + position)) {
            viewHolder.cbox.setImageResource(R.mipmap.book_ico_select_pre);
        } else {
            viewHolder.cbox.setImageResource(R.mipmap.book_ico_select_nor);
        }

        viewHolder.tvFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onItemLongClick.onItemClick(position, viewHolder.tvFile);
            }
        });

        viewHolder.cbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle example: the first tap on row 3's box adds "3" and a second tap removes
                // it. Because the argument is a String, remove(Object) is used, which drops the
                // matching entry rather than the element at index 3.
                if (selectIndex.contains("" + position)) {
                    selectIndex.remove("" + position);
                } else {
                    selectIndex.add("" + position);
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }


    public class ViewHolder {
        private TextView tvFile;
        private ImageView cbox;

    }
}
