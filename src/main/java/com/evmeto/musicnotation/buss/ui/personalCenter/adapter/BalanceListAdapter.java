/*
 * Lists balance entries, each showing a title, a creation time and a signed amount whose color
 * follows its sign. The owner supplies the entries through setData. getView reuses row views
 * through a ViewHolder stored in the view tag and rewrites all three text views on every bind.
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
import com.evmeto.musicnotation.buss.ui.personalCenter.model.BalanceListBean;
import com.tincent.android.utils.TXDateUtil;

import java.util.ArrayList;
import java.util.Date;

public class BalanceListAdapter extends BaseAdapter {
    private Activity context;
    private ArrayList<BalanceListBean.Balance> balanceArrayList;

    public BalanceListAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference; a null list shows zero rows.
     */
    public void setData(ArrayList<BalanceListBean.Balance> balanceArrayList) {
        this.balanceArrayList = balanceArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (balanceArrayList != null) {
            return balanceArrayList.size();
        }
        return 0;
    }

    @Override
    public BalanceListBean.Balance getItem(int position) {
        if (balanceArrayList != null) {
            return balanceArrayList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View selectView, ViewGroup parent) {
        BalanceListBean.Balance item = getItem(position);
        ViewHolder vh;
        if (selectView == null) {
            vh = new ViewHolder();
            // Only a fresh row inflates the layout and caches its views in the holder.
            selectView = LayoutInflater.from(context).inflate(R.layout.item_balance_details, null);
            vh.tvTitle = selectView.findViewById(R.id.tvTitle);
            vh.tvTime = selectView.findViewById(R.id.tvTime);
            vh.tvPrice = selectView.findViewById(R.id.tvPrice);
            selectView.setTag(vh);
        } else {
            vh = (ViewHolder) selectView.getTag();
        }
        // Only the exact string "+" picks the first color and a plus prefix; any other value, "-"
        // included, picks the second color and a minus prefix. For example, sign "+" with middle
        // "12.00" shows "+12.00". sign must not be null, because equals is called on it.
        if(item.sign.equals("+")){
            vh.tvPrice.setTextColor(ContextCompat.getColor(context,R.color.color_10D577));
            vh.tvPrice.setText("+"+item.middle);
        }else{
            vh.tvPrice.setTextColor(ContextCompat.getColor(context,R.color.color_FF4800));
            vh.tvPrice.setText("-"+item.middle);
        }
        vh.tvTitle.setText(item.title);
        // create_time holds seconds and Date expects milliseconds; the long literal keeps the
        // product in long arithmetic, so 1,700,000,000 becomes 1,700,000,000,000 with no int
        // overflow.
        vh.tvTime.setText(TXDateUtil.date2Str(new Date(item.create_time * 1000L)));
        return selectView;
    }

    public class ViewHolder {
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvPrice;
    }

}
