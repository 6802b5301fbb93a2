/*
 * Shows the currently selected students followed by one extra "add" cell. setData appends a
 * placeholder student flagged isAdd to the end of the given list. getView draws that placeholder
 * as an add tile. Tapping the tile starts SelectAddStudentActivity for a result with request code
 * 10000 and passes the real students under the "selected" extra. Every other entry shows a name, a
 * round avatar and a delete button that removes the entry from the same list. The host activity
 * has to handle the result for code 10000.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter.adapter;

import android.app.Activity;
import android.content.Intent;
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
import com.evmeto.musicnotation.buss.ui.personalCenter.SelectAddStudentActivity;

import java.util.ArrayList;

public class SelectedStudentListAdapter extends BaseAdapter {


    private Activity context;

    /**
     * After setData the last entry is always the isAdd placeholder, so any code that reads real
     * students must skip it.
     */
    private ArrayList<ClassStudentListBean.ClassStudent> studentList;


    private int curIndex = -1;

    public SelectedStudentListAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Stores the index and forces a redraw of all rows.
     */
    public void setCurIndex(int index) {
        this.curIndex = index;
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's live list, placeholder included. The add tile filters out isAdd
     * entries before it uses this list.
     */
    public ArrayList<ClassStudentListBean.ClassStudent> getStudentList() {
        return studentList;
    }

    /**
     * Changes the caller's list by appending one placeholder. Each call adds another one, so pass
     * a list that does not already have one. A null list throws here.
     */
    public void setData(ArrayList<ClassStudentListBean.ClassStudent> classArrayList) {
        this.studentList = classArrayList;
        ClassStudentListBean.ClassStudent m = new ClassStudentListBean.ClassStudent();
        m.isAdd = true;
        studentList.add(m);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (studentList != null) {
            return studentList.size();
        }
        return 0;
    }

    @Override
    public ClassStudentListBean.ClassStudent getItem(int position) {
        if (studentList != null) {
            return studentList.get(position);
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

        // Builds a new row and caches its views in a tagged holder, or reuses the holder from a
        // recycled row.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_selected_student, null);

            viewHolder.tvName = (TextView) view.findViewById(R.id.tvName);
            viewHolder.imgHead = (ImageView) view.findViewById(R.id.imgHead);
            viewHolder.btnDel = (ImageView) view.findViewById(R.id.btnDel);
            viewHolder.tvAdd = (TextView) view.findViewById(R.id.tvAdd);
            viewHolder.llItemInfo =  view.findViewById(R.id.llItemInfo);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // Deletes the entry at this row's position straight from the live list and redraws. The
        // listener is set again on every bind so that the position stays current.
        viewHolder.btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStudentList().remove(position);
                notifyDataSetChanged();
            }
        });
        // The placeholder row hides the student info, shows the add label, and makes the whole row
        // clickable.
        if (classStudent.isAdd) {
            view.setBackgroundResource(R.drawable.bg_white_stroke_c6);
            viewHolder.llItemInfo.setVisibility(View.GONE);
            viewHolder.tvAdd.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Copies only the real students into a new bean so the picker sees the current
                    // selection without the placeholder. putExtra with this object compiles only
                    // if ClassStudentListBean is Serializable or Parcelable.
                    ClassStudentListBean result = new ClassStudentListBean();
                    ArrayList<ClassStudentListBean.ClassStudent> list = new ArrayList<>();
                    for (ClassStudentListBean.ClassStudent m : getStudentList()) {
                        if (!m.isAdd) {
                            list.add(m);
                        }
                    }
                    result.data = list;
                    Intent intent = new Intent(context, SelectAddStudentActivity.class);
                    intent.putExtra("selected", result);
                    // The host Activity's onActivityResult must match request code 10000 to
                    // receive the picker's answer.
                    context.startActivityForResult(intent, 10000);
                }
            });
        }

        else {
            // Clears the background and row click that a recycled view may still hold from being
            // the placeholder, so a student row does not open the picker.
            view.setBackground(null);
            view.setOnClickListener(null);
            viewHolder.llItemInfo.setVisibility(View.VISIBLE);
            viewHolder.tvAdd.setVisibility(View.GONE);
            viewHolder.tvName.setText(classStudent.user.nickname);
            // Crops the avatar to a circle and shows the default user image until the download
            // finishes.
            RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
            options.placeholder(R.mipmap.default_img_user_yuan);
            Glide.with(context)
                    .load(classStudent.user.head)
                    .apply(options)
                    .into(viewHolder.imgHead);
        }

        return view;

    }

    public class ViewHolder {

        private TextView tvName;

        private ImageView imgHead;
        private ImageView btnDel;

        private TextView tvAdd;

        private View llItemInfo;

    }

}
