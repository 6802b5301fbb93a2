/*
 * Lists Kejian entries as folder-style rows, each with a check box, and highlights at most one
 * row: the one whose cid equals curCid. The host supplies data through setData and moves the
 * highlight through setCurCid. A tap on a row's check box is only reported back through
 * OnItemChecked with that row's position, so the adapter never changes the highlight itself. Each
 * bind fully resets the row's look, so a recycled view keeps nothing from an earlier row.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.KejianListBean;
import com.tincent.android.utils.AndroidUtil;

import java.util.ArrayList;

public class KejianDirListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<KejianListBean.Kejian> kejianArrayList;
    /**
     * cid of the highlighted row; -1 means no row is highlighted, as long as no entry has cid -1.
     */
    private int curCid = -1;

    private OnItemChecked onItemChecked;

    public interface OnItemChecked {
        void oItemChecked(int position);
    }

    /**
     * Acts as a toggle: passing the cid already held clears the highlight. Example: with curCid 5,
     * setCurCid(5) sets -1 while setCurCid(7) sets 7, and in both cases every visible row is
     * rebound.
     */
    public void setCurCid(int cid) {
        if (this.curCid == cid) {
            this.curCid = -1;
        } else {
            this.curCid = cid;
        }
        notifyDataSetChanged();
    }

    public KejianDirListAdapter(Context context, OnItemChecked onItemChecked) {
        this.context = context;
        this.onItemChecked = onItemChecked;
    }

    public void setData(ArrayList<KejianListBean.Kejian> kejianArrayList) {
        this.kejianArrayList = kejianArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no data set yet the list reports zero rows, so getView and getItem are not reached
        // for any position.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dir, null);
            viewHolder.tvFile = convertView.findViewById(R.id.tvFile);
            viewHolder.cbox = convertView.findViewById(R.id.cbox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        convertView.setPadding(AndroidUtil.dip2px(context, 24), 0, AndroidUtil.dip2px(context, 24), 0);
        viewHolder.tvFile.setText(kejian.name);
        viewHolder.tvFile.setTextColor(ContextCompat.getColor(context, R.color.black));
        viewHolder.tvFile.setGravity(Gravity.CENTER_VERTICAL);
        viewHolder.tvFile.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.book_ico_sucai_folder_small, 0, 0, 0);

        convertView.setMinimumHeight(AndroidUtil.dip2px(context, 70));
        // Both branches set the check icon and the background, because a recycled view may still
        // show the previous row's highlight.
        if (curCid == kejian.cid) {
            viewHolder.cbox.setImageResource(R.mipmap.book_ico_select_pre);
            convertView.setBackgroundResource(R.drawable.bg_dir_pre_c6);
        } else {
            viewHolder.cbox.setImageResource(R.mipmap.book_ico_select_nor2);
            convertView.setBackgroundResource(R.drawable.bg_dir_c6);
        }

        // The listener is replaced on every bind so it reports this row's position, not the
        // position the recycled view was first bound to.
        viewHolder.cbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemChecked.oItemChecked(position);
            }
        });

        return convertView;
    }


    public class ViewHolder {
        private TextView tvFile;
        private ImageView cbox;

    }
}
