/*
 * A RecyclerView adapter that shows question-and-answer entries with their creation date. setData
 * replaces the list and redraws everything. onCreateViewHolder inflates item_question, and
 * QuestionViewHolder caches its three text views. onBindViewHolder fills those views from the
 * entry at the given position.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.ui.personalCenter.model.QuestionListBean;
import com.tincent.android.utils.TXDateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder>{

    private Context mContext;
    /**
     * Starts as an empty list, so getItemCount returns 0 before setData is called.
     */
    private List<QuestionListBean.Question> data = new ArrayList<>();


    public QuestionAdapter(Context context ){
        this.mContext = context;
    }
    /**
     * Keeps the given list itself and refreshes every row. There is no per-item change
     * notification.
     */
    public void setData(List<QuestionListBean.Question> data){
        this.data =  data;
        notifyDataSetChanged();
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the item use the parent's layout params,
        // while RecyclerView still attaches the view itself.
        View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question,parent, false);
        return new QuestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder( QuestionViewHolder holder, int position) {
        QuestionListBean.Question question  = data.get(position);
        holder.tvWen.setText(question.ask);
        holder.tvDa.setText(question.answer);
        // Converts seconds to milliseconds in long arithmetic. For example, 1,700,000,000 becomes
        // 1,700,000,000,000.
        holder.tvTime.setText(TXDateUtil.date2Str(new Date(question.create_time*1000L)));
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the three text views once, when the holder is created, and reuses them on every
     * bind.
     */
    static class QuestionViewHolder extends RecyclerView.ViewHolder{
        TextView tvWen ;
        TextView tvDa;
        TextView tvTime;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            tvWen = itemView.findViewById(R.id.tvWen);
            tvDa = itemView.findViewById(R.id.tvDa);
            tvTime = itemView.findViewById(R.id.tvTime);
        }
    }

}
