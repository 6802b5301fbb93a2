/*
 * Lists purchase records, each showing a buyer name, the paid price, the purchase time and a round
 * avatar. The owner supplies records through setData. getView reuses row views through a
 * ViewHolder kept in the view tag and fills every field on each bind. The OnCommentClick interface
 * declares two callbacks that each take a row index.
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
import com.evmeto.musicnotation.buss.model.SucaiBuyRecordListBean;
import com.tincent.android.utils.TXDateUtil;

import java.util.ArrayList;
import java.util.Date;

public class BuySucaiRecordListAdapter extends BaseAdapter {

    public interface OnCommentClick {
        void onCommentClick(int index);

        void onTouSuClick(int index);
    }

    private Activity context;
    private ArrayList<SucaiBuyRecordListBean.SucaiBuyRecord> libListBeans;

    public BuySucaiRecordListAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference; a null list yields zero rows.
     */
    public void setData(ArrayList<SucaiBuyRecordListBean.SucaiBuyRecord> libListBeans) {
        this.libListBeans = libListBeans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (libListBeans != null) {
            return libListBeans.size();
        }
        return 0;
    }

    @Override
    public SucaiBuyRecordListBean.SucaiBuyRecord getItem(int position) {
        if (libListBeans != null) {
            return libListBeans.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View selectView, ViewGroup parent) {
        SucaiBuyRecordListBean.SucaiBuyRecord item = getItem(position);
        ViewHolder vh;
        if (selectView == null) {
            vh = new ViewHolder();
            // Only a fresh row inflates the layout and caches its four views in the holder.
            selectView = LayoutInflater.from(context).inflate(R.layout.item_buy_record, null);
            vh.tvPrice = selectView.findViewById(R.id.tvPrice);
            vh.tvName = selectView.findViewById(R.id.tvName);
            vh.tvTime = selectView.findViewById(R.id.tvTime);
            vh.imgHead = selectView.findViewById(R.id.imgHead);
            selectView.setTag(vh);
        } else {
            vh = (ViewHolder) selectView.getTag();
        }
        vh.tvName.setText(item.name);
        // A record with no orders object gets empty price text, which also clears a price left on
        // a recycled row; otherwise pay_price is appended to the fixed prefix.
        if(item.orders != null){
            vh.tvPrice.setText("实付:￥"+item.orders.pay_price);
        } else {
            vh.tvPrice.setText("");
        }

        // create_time is in seconds; multiplying by the long literal 1000L converts it to the
        // milliseconds that Date expects without int overflow.
        vh.tvTime.setText(TXDateUtil.date2Str(new Date(item.create_time * 1000L)));

        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
        options.placeholder(R.mipmap.default_img_user_yuan);
        // item.user must not be null, because its head field is read here for the avatar URL.
        Glide.with(context)
                .load(item.user.head)
                .apply(options)
                .into(vh.imgHead);
        return selectView;
    }

    public class ViewHolder {
        private TextView tvName;
        private TextView tvPrice;
        private TextView tvTime;
        private ImageView imgHead;
    }
}
