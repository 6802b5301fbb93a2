/*
 * Renders class messages with a title, a time, an unread marker and either an intro text or a pair
 * of action buttons. The owner supplies messages through setData and receives button taps as jujue
 * or tongyi calls, each with the row position, through OnOptClickListener. Which widgets show
 * depends on is_read, operating_button and operating. Each branch sets visibility explicitly,
 * because row views are recycled through the ViewHolder kept in their tag.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.ui.personalCenter.model.MsgListBean;
import com.tincent.android.utils.TXDateUtil;

import java.util.ArrayList;
import java.util.Date;

public class ClassMsgListAdapter extends BaseAdapter {

    public interface OnOptClickListener{
        /**
         * Both callbacks get the row position in the current list, not a message id.
         */
        void jujue(int positon);

        void tongyi(int position);
    }

    private Activity context;
    private ArrayList<MsgListBean.Msg> msgArrayList;
    private OnOptClickListener onOptClickListener;

    public ClassMsgListAdapter(Activity context,OnOptClickListener onOptClickListener) {
        this.context = context;
        this.onOptClickListener = onOptClickListener;
    }

    /**
     * Keeps the caller's list by reference; a null list yields zero rows.
     */
    public void setData(ArrayList<MsgListBean.Msg> msgArrayList) {
        this.msgArrayList = msgArrayList;
        notifyDataSetChanged();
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

    @Override
    public View getView(int position, View selectView, ViewGroup parent) {
        MsgListBean.Msg item = getItem(position);
        ViewHolder vh;
        if (selectView == null) {
            vh = new ViewHolder();
            // Only a fresh row inflates the layout and caches its seven views in the holder.
            selectView = LayoutInflater.from(context).inflate(R.layout.item_class_msg, null);
            vh.tvTitle = selectView.findViewById(R.id.tvTitle);
            vh.tvSubject = selectView.findViewById(R.id.tvSubject);
            vh.tvTime = selectView.findViewById(R.id.tvTime);
            vh.isRead = selectView.findViewById(R.id.isRead);
            vh.llOpt = selectView.findViewById(R.id.llOpt);
            vh.btnJujue = selectView.findViewById(R.id.btnJujue);
            vh.btnTongyi = selectView.findViewById(R.id.btnTongyi);
            selectView.setTag(vh);
        } else {
            vh = (ViewHolder) selectView.getTag();
        }
        // Only is_read "0" shows the marker and a white title; any other value hides the marker
        // and grays the title. INVISIBLE keeps the marker's space, so titles stay aligned. is_read
        // must not be null, because equals is called on it.
        if (item.is_read.equals("0")) {
            vh.isRead.setVisibility(View.VISIBLE);
            vh.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
            vh.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            vh.isRead.setVisibility(View.INVISIBLE);
            vh.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.gray));
            vh.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.gray));
        }
        // With operating_button 1, tvSubject serves as a status label. Operating "-1" and "1" each
        // hide both buttons and show a fixed label, while "0" shows both buttons and hides the
        // label. For any other operating value none of these widgets is touched, so the recycled
        // view keeps the state of the row it last showed.
        if(item.operating_button == 1){
            vh.llOpt.setVisibility(View.VISIBLE);
            if(item.operating.equals("-1")){
                vh.tvSubject.setText("已拒绝");
                vh.btnJujue.setVisibility(View.GONE);
                vh.btnTongyi.setVisibility(View.GONE);
                vh.tvSubject.setVisibility(View.VISIBLE);
            }else if(item.operating.equals("0")){
                vh.btnJujue.setVisibility(View.VISIBLE);
                vh.btnTongyi.setVisibility(View.VISIBLE);
                vh.tvSubject.setVisibility(View.GONE);
            }else if(item.operating.equals("1")){
                vh.tvSubject.setText("已同意");
                vh.btnJujue.setVisibility(View.GONE);
                vh.btnTongyi.setVisibility(View.GONE);
                vh.tvSubject.setVisibility(View.VISIBLE);
            }

        }else{
            vh.llOpt.setVisibility(View.GONE);
            vh.tvSubject.setText(item.intro);
            vh.tvSubject.setVisibility(View.VISIBLE);
        }
        vh.tvTitle.setText(item.title);


        // create_time is in seconds and is converted to milliseconds with long arithmetic before
        // formatting.
        vh.tvTime.setText(TXDateUtil.date2Str(new Date(item.create_time * 1000L)));

        // Both listeners are replaced on every bind, even when the buttons are hidden, so each
        // always reports the position this view currently shows.
        vh.btnJujue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptClickListener.jujue(position);
            }
        });
        vh.btnTongyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptClickListener.tongyi(position);
            }
        });

        return selectView;
    }

    public class ViewHolder {
        private TextView tvTitle;
        private TextView tvSubject;
        private TextView tvTime;
        private View isRead;
        private View llOpt;
        private Button btnJujue;
        private Button btnTongyi;

    }
}
