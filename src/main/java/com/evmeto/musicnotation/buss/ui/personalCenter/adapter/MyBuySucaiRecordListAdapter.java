/*
 * Shows a user's purchase records in a ListView and sends the row buttons back to the host screen.
 * The host hands over the whole list through setData. getCount and getItem read from that list.
 * getView builds a new row or reuses a recycled one through the ViewHolder kept in the view's tag,
 * then fills in the name, paid price, time, the comment button label and a type badge. Taps on a
 * row's comment and warning buttons pass that row's position to OnCommentClick, and the host
 * decides what each action does.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.SucaiBuyRecordListBean;
import com.tincent.android.utils.TXDateUtil;

import java.util.ArrayList;
import java.util.Date;

public class MyBuySucaiRecordListAdapter  extends BaseAdapter {

    /**
     * Activity whose LayoutInflater builds each row.
     */
    private Activity context;
    /**
     * Stays null until setData is called, and while null the list reports zero rows. The field
     * keeps the caller's list itself rather than a copy.
     */
    private ArrayList<SucaiBuyRecordListBean.SucaiBuyRecord> libListBeans;
    /**
     * Receives the button taps from every row, so it must be non-null before any row is tapped.
     */
    private OnCommentClick onCommentClick;

    public MyBuySucaiRecordListAdapter(Activity context, OnCommentClick onCommentClick) {
        this.context = context;
        this.onCommentClick = onCommentClick;

    }
    /**
     * Replaces the whole data set and redraws every visible row. There is no incremental update.
     */
    public void setData(ArrayList<SucaiBuyRecordListBean.SucaiBuyRecord> libListBeans){
        this.libListBeans=libListBeans;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView draws nothing instead of failing.
        if(libListBeans!=null){
            return libListBeans.size();
        }
        return 0;
    }

    @Override
    public SucaiBuyRecordListBean.SucaiBuyRecord getItem(int position) {
        // When a list is set, position must lie between 0 and size()-1, or ArrayList throws
        // IndexOutOfBoundsException.
        if(libListBeans!=null){
            return libListBeans.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids do not stay tied to a record once setData
        // changes the order.
        return position;
    }

    /**
     * 页面视图核心绑定
     */
    @Override
    public View getView(int position,View convertView, ViewGroup parent) {

        final SucaiBuyRecordListBean.SucaiBuyRecord myBuySucai =  getItem(position);
        ViewHolder viewHolder = null;
        // Views are looked up only when a row is first built and are cached in the holder set as
        // the view's tag. A reused row reads that holder back and skips the findViewById calls.
        if(convertView==null){
            viewHolder=new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_buy_record, null);

            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);

            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            viewHolder.btnPingLun = (Button) convertView.findViewById(R.id.btnPingLun);
            viewHolder.btnWarning = (ImageButton) convertView.findViewById(R.id.btnWarning);

            viewHolder.btnIsKejian = (TextView) convertView.findViewById(R.id.btnIsKejian);
            viewHolder.btnIspuzi = (TextView) convertView.findViewById(R.id.btnIspuzi);

            viewHolder.imgType = (ImageView) convertView.findViewById(R.id.imgType);

            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder) convertView.getTag();
        }

        viewHolder.tvName.setText(myBuySucai.name);

        // Price text is shown only when an order is attached; otherwise it is cleared.
        if(myBuySucai.orders!=null) {
            viewHolder.tvPrice.setText("实付:￥"+myBuySucai.orders.pay_price);
        } else {
            viewHolder.tvPrice.setText("");
        }

        // create_time holds seconds and Date expects milliseconds. The long literal keeps the
        // product in long arithmetic, so 1,700,000,000 seconds becomes 1,700,000,000,000 ms
        // without int overflow.
        viewHolder.tvTime.setText(TXDateUtil.date2Str(new Date(myBuySucai.create_time * 1000L)));

        // Status 2 (commented) labels the button "查看"; any other value labels it "评价".
        if(myBuySucai.comment_status==2){
            viewHolder.btnPingLun.setText("查看");
        }else {
            viewHolder.btnPingLun.setText("评价");
        }
        // Both listeners are set again on every bind, so a recycled row reports its current
        // position and not the one it was first built for.
        viewHolder.btnPingLun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommentClick.onCommentClick(position);
            }
        });
        viewHolder.btnWarning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommentClick.onTouSuClick(position);
            }
        });


        // Type 1 shows the kejian label and icon, and any other type shows the puzi ones. Both
        // labels get their visibility set in each branch because a recycled row still carries the
        // previous record's state.
        if(myBuySucai.type==1){
            viewHolder.btnIsKejian.setVisibility(View.VISIBLE);
            viewHolder.btnIspuzi.setVisibility(View.GONE);

            viewHolder.imgType.setImageResource(R.mipmap.ico_kejian_type);
        }else{
            viewHolder.btnIsKejian.setVisibility(View.GONE);
            viewHolder.btnIspuzi.setVisibility(View.VISIBLE);
            viewHolder.imgType.setImageResource(R.mipmap.ico_puzi_type);
        }

        return convertView;

    }

    /**
     * Caches one row's child views so getView does not search the view tree on every bind.
     */
    public class ViewHolder{

        private TextView tvPrice;
        private TextView tvName;
        private TextView tvTime;
        private Button btnPingLun;

        private ImageButton btnWarning;

        private ImageView imgType;

        private TextView btnIsKejian;
        private TextView btnIspuzi;

    }
    /**
     * 回调
     */
    public interface OnCommentClick {
        /**
         * Called from the comment button with the row position. The button reads "查看" when
         * comment_status is 2 and "评价" otherwise.
         */
        void onCommentClick(int position);
        /**
         * Called from the warning button with the row position.
         */
        void onTouSuClick(int position);
    }
}
