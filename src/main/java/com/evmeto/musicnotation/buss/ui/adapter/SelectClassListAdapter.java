/*
 * Shows a list of classes, each row with a name, a member count and one combined avatar image
 * built from the class's head image URLs. The row at curIndex is highlighted. setData and
 * setSelectData replace their lists and redraw, and setCurIndex moves the highlight. getView
 * reuses rows through a ViewHolder stored as the view tag.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.ClassListBean;
import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.DingLayoutManager;

import java.util.ArrayList;

public class SelectClassListAdapter extends BaseAdapter {

    private Activity context;
    private ClassSelect classSelect;
    /**
     * Starts at 0, so the first row is highlighted until setCurIndex picks another.
     */
    private int curIndex = 0;
    private ArrayList<ClassListBean.Class> classArrayList;
    private ArrayList<ClassListBean.Class> selectArrayList = new ArrayList<>();

    public SelectClassListAdapter(Activity context,ClassSelect classSelect){
        this.context = context;
        this.classSelect = classSelect;
    }

    public void setCurIndex(int index){
        this.curIndex = index;
        notifyDataSetChanged();
    }

    public void setData(ArrayList<ClassListBean.Class> list){
        classArrayList = list;
        notifyDataSetChanged();
    }

    public void setSelectData(ArrayList<ClassListBean.Class> list){
        selectArrayList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (classArrayList != null) {
            return classArrayList.size();
        }
        return 0;
    }

    @Override
    public ClassListBean.Class getItem(int position) {
        if (classArrayList != null){
            return classArrayList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ClassListBean.Class m = getItem(position);
        ViewHolder vh;
        // A row is inflated only when the list widget offers no recycled view. The ViewHolder
        // caches the children so recycled rows skip findViewById.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class, null);
            vh.tvName = convertView.findViewById(R.id.tvName);
            vh.tvCount = convertView.findViewById(R.id.tvCount);
            vh.imgHead = convertView.findViewById(R.id.imgHead);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // The array is sized to the heads list so toArray fills it in place; m.heads must be
        // non-null here.
        String[] urls = new String[m.heads.size()];

        vh.tvName.setText(m.name);
        vh.tvCount.setText(m.user_num + "人");

        // CombineBitmap merges the head URLs into one image laid out by DingLayoutManager at size
        // 48 and targets imgHead.
        CombineBitmap.init(context).setLayoutManager(new DingLayoutManager())
                .setSize(48).setUrls(m.heads.toArray(urls))
                .setImageView(vh.imgHead).build();


        // Both branches set a colour because rows are recycled. Without the else, a reused view
        // would keep the highlight colour of its former position.
        if (curIndex == position) {
            vh.tvName.setTextColor(ContextCompat.getColor(context,R.color.color_10D577));
        } else {
            vh.tvName.setTextColor(ContextCompat.getColor(context,R.color.white));
        }
        return convertView;
    }

    public class ViewHolder {
        private ImageView imgHead;
        private TextView tvName;
        private TextView tvCount;
    }

    /**
     * Callback for reporting a chosen class index; the adapter keeps the instance passed to its
     * constructor.
     */
    public interface ClassSelect{
        void classSelectIndex(int index);
    }
}
