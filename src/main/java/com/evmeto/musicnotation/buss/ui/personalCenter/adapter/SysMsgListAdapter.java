/*
 * Shows system messages with a title, a summary and a creation time, and marks each one as read or
 * unread. setData supplies the list, and a null list shows nothing. getView builds a new row or
 * reuses a recycled one through a tagged ViewHolder. A message with is_read equal to "0" shows the
 * unread marker and white text, and every other message hides the marker and uses gray text.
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
import com.evmeto.musicnotation.buss.ui.personalCenter.model.MsgListBean;
import com.tincent.android.utils.TXDateUtil;

import java.util.ArrayList;
import java.util.Date;

public class SysMsgListAdapter extends BaseAdapter {


    private Activity context;

    /**
     * Stays null until setData is called. getCount returns 0 while it is null.
     */
    private ArrayList<MsgListBean.Msg> msgArrayList;

    public SysMsgListAdapter(Activity context) {
        this.context = context;
    }

    public void setData(ArrayList<MsgListBean.Msg> classArrayList) {
        this.msgArrayList = classArrayList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (msgArrayList != null) {
            return msgArrayList.size();
        }
        return 0;
    }

    @Override
    public MsgListBean.Msg getItem(int position) {
        if (msgArrayList != null) {
            return msgArrayList.get(position);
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

        final MsgListBean.Msg msg = getItem(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_sys_msg, null);

            viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            viewHolder.tvSubject = (TextView) view.findViewById(R.id.tvSubject);
            viewHolder.tvTime = (TextView) view.findViewById(R.id.tvTime);
            viewHolder.isRead = view.findViewById(R.id.isRead);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // is_read is compared as the string "0", so any other value, "1" included, is drawn as
        // read. Both branches set the marker and the colours because a recycled row still holds
        // the previous message's look.
        if (msg.is_read.equals("0")) {
            viewHolder.isRead.setVisibility(View.VISIBLE);
            viewHolder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
            viewHolder.tvSubject.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            // INVISIBLE keeps the marker's space, so read and unread rows keep the same layout.
            viewHolder.isRead.setVisibility(View.INVISIBLE);
            viewHolder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.gray));
            viewHolder.tvSubject.setTextColor(ContextCompat.getColor(context, R.color.gray));

        }

        viewHolder.tvTitle.setText(msg.title);
        viewHolder.tvSubject.setText(msg.intro);
        // Seconds times the long literal 1000L gives the milliseconds Date expects. For example,
        // 1,700,000,000 becomes 1,700,000,000,000.
        viewHolder.tvTime.setText(TXDateUtil.date2Str(new Date(msg.create_time * 1000L)));
        return view;

    }

    public class ViewHolder {

        private TextView tvTitle;

        private TextView tvSubject;

        private TextView tvTime;

        private View isRead;


    }

}
