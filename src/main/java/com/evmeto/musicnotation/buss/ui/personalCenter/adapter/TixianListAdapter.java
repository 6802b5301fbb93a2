/*
 * Shows withdrawal records as rows with a fixed title, a negative amount, a creation time and a
 * coloured status badge. setData supplies the list, and a null list shows nothing. getView builds
 * a new row or reuses a recycled one through a tagged ViewHolder. The badge's text, text colour
 * and border drawable are chosen by the record's status string.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.ui.personalCenter.model.TixianListBean;
import com.tincent.android.utils.TXDateUtil;

import java.util.ArrayList;
import java.util.Date;

public class TixianListAdapter extends BaseAdapter {


    private Activity context;

    /**
     * Stays null until setData is called, and the list is treated as empty while it is null.
     */
    private ArrayList<TixianListBean.Tixian> tixianArrayList;

    public TixianListAdapter(Activity context) {
        this.context = context;
    }

    public void setData(ArrayList<TixianListBean.Tixian> classArrayList) {
        this.tixianArrayList = classArrayList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (tixianArrayList != null) {
            return tixianArrayList.size();
        }
        return 0;
    }

    @Override
    public TixianListBean.Tixian getItem(int position) {
        if (tixianArrayList != null) {
            return tixianArrayList.get(position);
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

        final TixianListBean.Tixian tixian = getItem(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_tixian, null);

            viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            viewHolder.tvTime = (TextView) view.findViewById(R.id.tvTime);
            viewHolder.tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            viewHolder.tvStatus = (TextView) view.findViewById(R.id.tvStatus);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // Status "-1", "1" and "0" each set the badge's text, colour and bordered background
        // together so the three always match.
        if (tixian.status.equals("-1")) {
            viewHolder.tvStatus.setText("失败");
            viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.color_FF4800));
            viewHolder.tvStatus.setBackgroundResource(R.drawable.bg_ff4800_stroke_c4);
        } else if (tixian.status.equals("1")) {
            viewHolder.tvStatus.setText("成功");
            viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.color_10D577));
            viewHolder.tvStatus.setBackgroundResource(R.drawable.bg_10d577_stroke_c4);
        } else if (tixian.status.equals("0")) {
            viewHolder.tvStatus.setText("待审核");
            viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.color_277AEA));
            viewHolder.tvStatus.setBackgroundResource(R.drawable.bg_277aea_stroke_c4);
        }

        // Adds a minus sign in front of the amount as a string. For example, a price of 50 shows
        // as "-50".
        viewHolder.tvPrice.setText("-"+tixian.price);
        // Every row gets the same title. Only the amount, time and status differ.
        viewHolder.tvTitle.setText("提现申请");
        // Converts seconds to milliseconds with long arithmetic before formatting the date.
        viewHolder.tvTime.setText(TXDateUtil.date2Str(new Date(tixian.create_time * 1000L)));
        return view;

    }

    public class ViewHolder {

        private TextView tvTitle;

        private TextView tvTime;

        private TextView tvPrice;

        private TextView tvStatus;


    }

}
