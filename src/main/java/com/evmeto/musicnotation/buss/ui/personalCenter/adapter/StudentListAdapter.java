/*
 * Lists the students of a class, each with a name, a round avatar and a "more" button. Tapping
 * "more" opens a DelPopWindow anchored under that button. Confirming the delete there passes the
 * row position to OnDelClickListener. The adapter itself never changes the list, so the listener
 * has to update the data and then call setData or refresh.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.ClassStudentListBean;
import com.evmeto.musicnotation.buss.view.DelPopWindow;

import java.util.ArrayList;

public class StudentListAdapter extends BaseAdapter {


    private Activity context;

    /**
     * Stays null until setData is called, and the list shows no rows while it is null.
     */
    private ArrayList<ClassStudentListBean.ClassStudent> classArrayList;

    private OnDelClickListener onDelClickListener;

    private int curIndex = -1;

    public StudentListAdapter(Activity context, OnDelClickListener onDelClickListener) {
        this.context = context;
        this.onDelClickListener = onDelClickListener;
    }

    /**
     * Stores the index and triggers a full redraw.
     */
    public void setCurIndex(int index) {
        this.curIndex = index;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list and refreshes every visible row.
     */
    public void setData(ArrayList<ClassStudentListBean.ClassStudent> classArrayList) {
        this.classArrayList = classArrayList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (classArrayList != null) {
            return classArrayList.size();
        }
        return 0;
    }

    @Override
    public ClassStudentListBean.ClassStudent getItem(int position) {
        if (classArrayList != null) {
            return classArrayList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 页面视图核心绑定
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = null;

        final ClassStudentListBean.ClassStudent classStudent = getItem(position);

        // Builds a new row and caches its views in the tag, or reuses the cached holder from a
        // recycled row.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_xueyuan, null);

            viewHolder.tvName = (TextView) view.findViewById(R.id.tvName);
            viewHolder.imgHead = (ImageView) view.findViewById(R.id.imgHead);
            viewHolder.cbox = (ImageView) view.findViewById(R.id.cbox);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

       // The listener needs a final copy because viewHolder is assigned on two paths and so cannot
       // be captured directly.
       final  ViewHolder finalViewHolder = viewHolder;
        viewHolder.cbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes a new popup on each tap. Its delete callback reports the position this row
                // had when it was bound.
                DelPopWindow delPopWindow = new DelPopWindow(context, new DelPopWindow.OnPopShowListener() {
                    @Override
                    public void del() {
                        onDelClickListener.del(position);
                    }
                });
                delPopWindow.showAsDropDown(finalViewHolder.cbox);
            }
        });

        viewHolder.tvName.setText(classStudent.user.nickname);
        // Resets the icon on every bind so that recycled rows show the same "more" image.
        viewHolder.cbox.setImageResource(R.mipmap.user_ico_more);
        // Crops the avatar to a circle and shows the default user image while loading.
        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
        options.placeholder(R.mipmap.default_img_user_yuan);
        Glide.with(context)
                .load(classStudent.user.head)
                .apply(options)
                .into(viewHolder.imgHead);

        return view;

    }

    public class ViewHolder {

        private TextView tvName;

        private TextView tvCount;

        private ImageView imgHead;
        private ImageView cbox;


    }

    /**
     * location is the adapter position of the row whose popup confirmed the delete.
     */
    public interface OnDelClickListener{
        void del(int location);
    }

}
