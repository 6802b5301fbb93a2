/*
 * Lists classes, each showing a name, a member count and an avatar. When a class has head URLs,
 * the avatar is a grid image built from them in the background; when it has none, a fixed default
 * image is shown. The image view's keyed tag records the class it currently shows, and the
 * completion callback compares against it, so rows recycled through the ViewHolder don't show
 * another class's image. The owner supplies classes through setData.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.ClassListBean;
import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.WechatLayoutManager;
import com.othershe.combinebitmap.listener.OnProgressListener;

import java.util.ArrayList;

public class ClassListAdapter extends BaseAdapter {
    private Activity context;
    private ArrayList<ClassListBean.Class> classArrayList;
    private ArrayList<ClassListBean.Class> selectArrayList = new ArrayList<>();
    private int curIndex = -1;

    public ClassListAdapter(Activity context) {
        this.context = context;
    }


    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list by reference; a null list yields zero rows.
     */
    public void setData(ArrayList<ClassListBean.Class> classArrayList) {
        this.classArrayList = classArrayList;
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
        final ClassListBean.Class item = getItem(position);
        ViewHolder vh;
        if (selectView == null) {
            vh = new ViewHolder();
            // Only a fresh row inflates the layout and caches its views in the holder.
            selectView = LayoutInflater.from(context).inflate(R.layout.item_class, null);
            vh.tvName = selectView.findViewById(R.id.tvName);
            vh.tvCount = selectView.findViewById(R.id.tvCount);
            vh.imgHead = selectView.findViewById(R.id.imgHead);
            selectView.setTag(vh);
        } else {
            vh = (ViewHolder) selectView.getTag();
        }
        vh.tvName.setText(item.name);
        // The tag is set before any combine starts, because onComplete compares this tag to its
        // own item by reference.
        vh.imgHead.setTag(R.id.imgHead, item);
        // Appends a fixed suffix to user_num; for example, 12 members shows as "12" followed by
        // that suffix.
        vh.tvCount.setText(item.user_num+"人");
        // heads must not be null; a non-empty list starts a combine, and an empty one shows the
        // default image.
        if (item.heads.size() > 0) {
            String[] urlArray = new String[item.heads.size()];
            // toArray fills urlArray and returns it, since that array is exactly the list's size.
            String[] strings = item.heads.toArray(urlArray);
            final ViewHolder finalVh = vh;
            // Combines all head URLs into one image of size 48 in the background. The result
            // arrives later in onComplete, which sets it on the captured holder's image view only
            // while that view still shows this class.
            CombineBitmap.init(context)
                    .setLayoutManager(new WechatLayoutManager())
                    .setSize(48)
                    .setUrls(strings)
                    .setPlaceholder(R.mipmap.default_img_user_yuan)
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onComplete(Bitmap bitmap) {
                            if (finalVh.imgHead.getTag(R.id.imgHead) == item) {
                                finalVh.imgHead.setImageBitmap(bitmap);
                            }
                        }
                    })
                    .build();
        } else {
            // The tag already points to this class, so a combine still running for an earlier
            // class in this recycled view is dropped when it completes.
            vh.imgHead.setImageResource(R.mipmap.default_img_student);
        }
        return selectView;
    }

    public class ViewHolder {
        private TextView tvName;
        private TextView tvCount;
        private ImageView imgHead;
    }
}
