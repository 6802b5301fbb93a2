/*
 * Feeds a list widget with user rows that each show a nickname, a round avatar loaded by Glide and
 * an add button. The owner passes the users in through setData and learns of taps through
 * OnAddListener.onAdd, which gets the row position. Rows whose yet field is 1 get no click
 * listener, so onAdd fires only for rows with any other value. Row views are recycled through a
 * ViewHolder kept in the view tag, so each getView call must reset every property it touches.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.UserInfoBean;

import java.util.ArrayList;

public class AddStudentListAdapter extends BaseAdapter {
    /**
     * Receives a position in the current list, not a user id, so the owner must look the user up
     * in the same list it last passed to setData.
     */
    public interface OnAddListener{
        void onAdd(int index);
    }

    private OnAddListener onAddListener;
    private Activity context;
    private ArrayList<UserInfoBean.UserInfo> classArrayList;
    private int curIndex = -1;

    public AddStudentListAdapter(Activity context, OnAddListener onAddListener) {
        this.context = context;
        this.onAddListener = onAddListener;
    }


    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list by reference, so later edits to that list show only after another
     * notify call.
     */
    public void setData(ArrayList<UserInfoBean.UserInfo> classArrayList) {
        this.classArrayList = classArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the widget stays empty until setData is first called.
        if (classArrayList != null) {
            return classArrayList.size();
        }
        return 0;
    }

    @Override
    public UserInfoBean.UserInfo getItem(int position) {
        if (classArrayList != null) {
            return classArrayList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View selectView, ViewGroup parent) {
        final UserInfoBean.UserInfo item = getItem(position);
        ViewHolder vh;
        // Only a fresh row inflates the layout and runs the findViewById lookups; a recycled row
        // reuses the holder stored in its tag.
        if (selectView == null) {
            vh = new ViewHolder();
            // Inflating with a null root drops any layout_ attributes on the item layout's root
            // view.
            selectView = LayoutInflater.from(context).inflate(R.layout.item_add_student, null);
            vh.tvName = selectView.findViewById(R.id.tvName);
            vh.imgHead = selectView.findViewById(R.id.imgHead);
            vh.btnAdd = selectView.findViewById(R.id.btnAdd);
            selectView.setTag(vh);
        } else {
            vh = (ViewHolder) selectView.getTag();
        }
        vh.tvName.setText(item.nickname);
        // Both branches set the listener, text and background, because a recycled view keeps them
        // from its last row; a view that first showed a yet 0 row and is reused for a yet 1 row
        // would keep the old click listener unless it is cleared here.
        if(item.yet == 1){
            vh.btnAdd.setOnClickListener(null);
            vh.btnAdd.setText("已添加");
            vh.btnAdd.setBackground(null);
        }else{
            vh.btnAdd.setText("添加");
            vh.btnAdd.setBackgroundResource(R.drawable.bg_btn_gradient);
            vh.btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is rebuilt on every bind, so it always reports the position
                    // this view currently shows.
                    onAddListener.onAdd(position);
                }
            });
        }

        // Circle crop with a placeholder image that is shown while the avatar loads.
        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
        options.placeholder(R.mipmap.default_img_user_yuan);
        Glide.with(context)
                .load(item.head)
                .apply(options)
                .into(vh.imgHead);
        return selectView;
    }

    public class ViewHolder {
        private TextView tvName;
        private Button btnAdd;
        private ImageView imgHead;
    }
}
