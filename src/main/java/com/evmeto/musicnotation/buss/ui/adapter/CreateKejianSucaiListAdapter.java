/*
 * Shows the materials chosen for a courseware, plus one placeholder entry with type -10 that draws
 * as a "选择素材" add tile. Tapping the placeholder opens SelectSucaiActivity for a multi-select
 * result with request code 10000, and tapping a real entry opens NoteActivity. In edit mode each
 * real entry shows a delete button. Delete removes the entry from the displayed list and also
 * removes every entry with the same mid from the second list. setIsEdit moves the placeholder to
 * the end of the list, and callers read both lists back through the getters.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.SucaiListBean;
import com.evmeto.musicnotation.buss.ui.activity.NoteActivity;
import com.evmeto.musicnotation.buss.ui.activity.SelectSucaiActivity;
import com.tincent.android.utils.AndroidUtil;

import java.util.ArrayList;

public class CreateKejianSucaiListAdapter extends BaseAdapter {

    private Activity context;
    /**
     * The displayed list, including the type -10 placeholder. It is the same list the caller
     * passed to setData.
     */
    private ArrayList<SucaiListBean.Sucai> sucaiArrayList = new ArrayList<>();
    /**
     * A second list, never displayed, that is kept in step with deletions by matching mid values.
     */
    private ArrayList<SucaiListBean.Sucai> sucaiOldArrayList = new ArrayList<>();
    private int curIndex = -1;
    private boolean isEdit = false;

    public CreateKejianSucaiListAdapter(Activity context) {
        this.context = context;
    }

    public void setCurIndex(int position) {
        this.curIndex = position;
        this.notifyDataSetChanged();
    }

    public void setData(ArrayList<SucaiListBean.Sucai> arrayList) {
        sucaiArrayList = arrayList;
        notifyDataSetChanged();
    }

    /**
     * No redraw is needed here because this list is never shown.
     */
    public void setOldData(ArrayList<SucaiListBean.Sucai> arrayList) {
        sucaiOldArrayList = arrayList;
    }

    public ArrayList<SucaiListBean.Sucai> getSucaiOldArrayList(){
        return sucaiOldArrayList;
    }
    @Override
    public int getCount() {
        return sucaiArrayList != null ? sucaiArrayList.size() : 0;
    }

    @Override
    public SucaiListBean.Sucai getItem(int position) {
        return sucaiArrayList != null ? sucaiArrayList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        private ImageButton btnDel;
        private TextView tvTitle;
        private ImageView imgPuzi;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SucaiListBean.Sucai sucai = getItem(position);
        // A new row is inflated on every call and convertView is ignored, so no ViewHolder state
        // carries over between rows.
        ViewHolder viewHolder = new ViewHolder();
        convertView = LayoutInflater.from(context).inflate(R.layout.item_sucai, null);
        viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        viewHolder.imgPuzi = (ImageView) convertView.findViewById(R.id.imgPuzi);
        viewHolder.btnDel = (ImageButton) convertView.findViewById(R.id.btnDel);

        // The title's layout params are 88dp high. They are centred for the placeholder and
        // left-aligned for real entries, and are applied after the branch.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
               AndroidUtil.dip2px(context,88f) );
        // A type of -10 marks the placeholder add tile rather than a real material.
        if (sucai.type == -10){
            viewHolder.btnDel.setVisibility(View.GONE);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            convertView.setBackgroundResource(R.drawable.bg_white_stroke_c6);
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
            viewHolder.imgPuzi.setVisibility(View.GONE);
            viewHolder.tvTitle.setText("选择素材");
            viewHolder.tvTitle.setTextColor(ContextCompat.getColor(context,R.color.white));
            viewHolder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ico_add_white,0,0,0);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SelectSucaiActivity.class);
                    intent.putExtra("is_select_more",true);
                    intent.putExtra("is_need_return_data",true);
                    // The result comes back to the hosting Activity's onActivityResult under
                    // request code 10000.
                    context.startActivityForResult(intent,10000);

                }
            });
        }else {
            viewHolder.tvTitle.setVisibility(View.GONE);
            viewHolder.imgPuzi.setVisibility(View.VISIBLE);
            if (isEdit) {
                viewHolder.btnDel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.btnDel.setVisibility(View.GONE);
            }

            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            viewHolder.tvTitle.setTextColor(ContextCompat.getColor(context,R.color.color_272727));
            viewHolder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.book_ico_material_file2,0,0,0);
            convertView.setBackgroundResource(R.drawable.bg_white_c6);
            viewHolder.tvTitle.setText(sucai.name);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NoteActivity.class);
                    // An entry with a real id opens the note as type 5 by id. When id is -1 it
                    // opens as type 0 by mid instead, so id 7 sends (type 5, id 7) and id -1 with
                    // mid 3 sends (type 0, id 3).
                    if (sucai.id!=-1){
                        intent.putExtra("type",5);
                        intent.putExtra("id",sucai.id);
                    }else {
                        intent.putExtra("id", sucai.mid);
                        intent.putExtra("type", 0);
                    }
                    context.startActivity(intent);

                }
            });
        }
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10));
        // An empty picture URL skips the load, and imgPuzi keeps whatever the freshly inflated
        // layout shows.
        if (!TextUtils.isEmpty(sucai.score_pic)) {
            Glide.with(convertView)
                    .load(sucai.score_pic)
                    .apply(options)
                    .into(viewHolder.imgPuzi);
        }
        viewHolder.tvTitle.setLayoutParams(params);
        viewHolder.btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the position captured when this row was bound, then redraws.
                sucaiArrayList.remove(position);
                notifyDataSetChanged();
                if (sucaiOldArrayList!= null){
                    // Stepping i back after each removal re-checks the element that shifted into
                    // slot i. With old mids [3, 3, 5], deleting mid 3 removes both 3s and leaves
                    // [5].
                    for (int i = 0; i < sucaiOldArrayList.size(); i++) {
                        if (sucai.mid == sucaiOldArrayList.get(i).mid){
                            sucaiOldArrayList.remove(i--);
                        }
                    }
                }
            }
        });

        return convertView;
    }

    public ArrayList<SucaiListBean.Sucai> getSucaiArrayList() {
        return sucaiArrayList;
    }

    /**
     * Requires a non-null list. Only the first placeholder found is removed and a new one is
     * appended, so [A, add, B] becomes [A, B, add]. A list with no placeholder gains one at the
     * end.
     */
    public void setIsEdit(boolean edit) {
        isEdit = edit;
        SucaiListBean.Sucai s = null;
        for (SucaiListBean.Sucai sucai:sucaiArrayList){
            if (sucai.type == -10){
                s = sucai;
                break;
            }
        }
        sucaiArrayList.remove(s);
        s = new SucaiListBean.Sucai();
        s.type = -10;
        sucaiArrayList.add(s);
        notifyDataSetChanged();
    }
}
