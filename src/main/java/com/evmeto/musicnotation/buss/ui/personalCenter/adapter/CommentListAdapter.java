/*
 * RecyclerView adapter that shows comments, each with the author's name and round avatar, the
 * comment text, a star rating and a time. setData swaps in a new list and redraws every row.
 * QuestionViewHolder looks up its views once when the row is created, and onBindViewHolder fills
 * them for each position.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.CommentListBean;
import com.tincent.android.utils.TXDateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.QuestionViewHolder> {
    private Context mContext;
    /**
     * Starts as an empty list so getItemCount returns 0 before setData. setData must not be given
     * null, because getItemCount calls size on this field.
     */
    private List<CommentListBean.Comment> data = new ArrayList<>();

    public CommentListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setData(List<CommentListBean.Comment> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // Passing the parent with attach set to false applies the parent's layout params and
        // leaves attaching to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        QuestionViewHolder holder = new QuestionViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionViewHolder holder, int i) {
        CommentListBean.Comment item = data.get(i);
        // item.user must not be null; both the nickname and the avatar URL are read from it.
        holder.tvName.setText(item.user.nickname);
        holder.tvContent.setText(item.content);
        holder.ratingStar.setRating(item.level);
        // Seconds from create_time are scaled to milliseconds with long arithmetic before
        // formatting.
        holder.tvTime.setText(TXDateUtil.date2Str(new Date(item.create_time * 1000L)));
        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
        options.placeholder(R.mipmap.default_img_user_yuan);
        Glide.with(mContext)
                .load(item.user.head)
                .apply(options)
                .into(holder.imgHead);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * A static holder keeps no reference to the adapter; its views are looked up once here and
     * reused for every bind.
     */
    static class QuestionViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView imgHead;
        TextView tvContent;
        RatingBar ratingStar;
        TextView tvTime;

        public QuestionViewHolder(@NonNull View itemView) {
            super(itemView);
            imgHead = itemView.findViewById(R.id.imgHead);
            tvName = itemView.findViewById(R.id.tvName);
            tvContent = itemView.findViewById(R.id.tvContent);
            tvTime = itemView.findViewById(R.id.tvTime);
            ratingStar = itemView.findViewById(R.id.ratingStar);
        }
    }
}
