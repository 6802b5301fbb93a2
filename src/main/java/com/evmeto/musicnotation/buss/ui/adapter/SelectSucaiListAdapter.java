/*
 * Lists SucaiListBean.Sucai files and folders as icon-above-text cells, optionally led by an extra
 * "新建" cell, with multi-select checkboxes and drag highlighting. setData takes the caller's list
 * and inserts the extra cell at index 0 unless setIsSelectData(true) was called first. getView
 * wires clicks and long presses to the KejianListAdapter.OnItemLongClick callback, and the extra
 * cell's click to the fragment. moving and stopDrag drive the drag highlight, and stopDrag reports
 * the final move through onMoveFile.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.SucaiListBean;
import com.evmeto.musicnotation.buss.ui.fragment.MySucaiFragment;

import java.util.ArrayList;

public class SelectSucaiListAdapter extends BaseAdapter {
    private Activity context;
    private KejianListAdapter.OnItemLongClick onItemLongClick;
    private boolean isSelectMore = false;
    private boolean isSelectData = false;
    private ArrayList<SucaiListBean.Sucai> sucaiArrayList;
    private ArrayList<SucaiListBean.Sucai> tempSucaiArrayList = new ArrayList<>();
    private MySucaiFragment mySucaiFragment;

    private int holdPosition = -1;//存储点住移动项的位置

    public SelectSucaiListAdapter(Activity context, KejianListAdapter.OnItemLongClick onItemLongClick){
        this.context = context;
        this.onItemLongClick = onItemLongClick;
    }

    /**
     * Takes its context from the fragment's getActivity, so the fragment must already be attached.
     * Only this constructor sets mySucaiFragment, which becomes the extra cell's click listener.
     */
    public SelectSucaiListAdapter(MySucaiFragment mySucaiFragment, KejianListAdapter.OnItemLongClick onItemLongClick){
        this.context = mySucaiFragment.getActivity();
        this.mySucaiFragment = mySucaiFragment;
        this.onItemLongClick = onItemLongClick;
    }

    /**
     * Only stores the flag; the checkboxes change on the next redraw.
     */
    public void setSelectMore(boolean isSelectMore){
        this.isSelectMore = isSelectMore;
    }

    public void setData(ArrayList<SucaiListBean.Sucai> list){
        sucaiArrayList = list;

        // The inserted entry is marked by type -1000, the value getView checks to draw and wire
        // the extra cell. It is added to the caller's own list, so that list grows by one and
        // every later position, including those passed to callbacks, counts this cell. Calling
        // setData twice with the same list inserts it twice.
        SucaiListBean.Sucai sucai = new SucaiListBean.Sucai();
        sucai.type = -1000;
        sucai.name = "新建";
        if (!isSelectData){
            sucaiArrayList.add(0, sucai);
        }
        notifyDataSetChanged();
    }

    /**
     * 是否是选择列表(不会有新建按钮)
     * @param isSelectData
     */
    public void setIsSelectData(boolean isSelectData){
        // Changing this flag after setData neither removes nor adds the cell already in the list;
        // it only affects later setData calls.
        this.isSelectData = isSelectData;
        notifyDataSetChanged();
    }

    public void setSelectData(ArrayList<SucaiListBean.Sucai> list){
        tempSucaiArrayList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (sucaiArrayList != null) {
            return sucaiArrayList.size();
        }
        return 0;
    }

    @Override
    public SucaiListBean.Sucai getItem(int position) {
        if (sucaiArrayList != null){
            return sucaiArrayList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SucaiListBean.Sucai m = getItem(position);
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wejian, null);
            vh.tvFile = convertView.findViewById(R.id.tvFile);
            vh.cbox = convertView.findViewById(R.id.cbox);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // The text colour is reset to white on each bind so a recycled cell does not stay green
        // from a highlighted folder.
        vh.tvFile.setTextColor(ContextCompat.getColor(context,R.color.white));
        vh.tvFile.setText(m.name);

        // For the extra cell, the click goes to mySucaiFragment, which is null when the Activity
        // constructor was used. Any long-press listener left from a recycled cell is removed.
        if (m.type == -1000){
            vh.tvFile.setOnClickListener(mySucaiFragment);
            vh.tvFile.setOnLongClickListener(null);
            vh.tvFile.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.fold_add_btn, 0, 0);
        }else {
            // Type 0 draws a file icon. Any other type is a folder, which turns green when a
            // selected entry's pid equals this folder's mid.
            if (m.type == 0){
                vh.tvFile.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.book_ico_material_file2, 0, 0);
            }else {
                vh.tvFile.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.book_ico_material_folder2, 0, 0);
                for (SucaiListBean.Sucai sa : tempSucaiArrayList){
                    if (sa.pid == m.mid){
                        vh.tvFile.setTextColor(ContextCompat.getColor(context,R.color.color_10D577));
                        vh.tvFile.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ico_material_folder3, 0, 0);
                        break;
                    }
                }

            }
        }

        // The callback is wired only for real entries. Files get no long press, folders report
        // long presses, and both report clicks with their position in the list, which counts the
        // extra cell when present.
        if (onItemLongClick != null && m.type != -1000){
            if (m.type == 0){
                vh.tvFile.setOnLongClickListener(null);
            }else {
                vh.tvFile.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onItemLongClick.onItemLongClick(position, vh.tvFile);
                        return true;
                    }
                });
            }

            vh.tvFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemLongClick.onItemClick(position, vh.tvFile);
                }
            });
        }

        // In multi-select mode only files show a checkbox. It is reset to unchecked, then checked
        // when a selected entry has the same mid.
        if (isSelectMore){
            if (m.type == 0){
                vh.cbox.setVisibility(View.VISIBLE);
            }else {
                vh.cbox.setVisibility(View.GONE);
            }
            vh.cbox.setImageResource(R.mipmap.book_ico_select_nor);
            for (SucaiListBean.Sucai sa : tempSucaiArrayList){
                if (sa.mid == m.mid){
                    vh.cbox.setImageResource(R.mipmap.book_ico_select_pre);
                    break;
                }
            }
        }else {
            vh.cbox.setVisibility(View.GONE);
        }

        // The cell at holdPosition, the one being dragged, gets a border; every other cell is
        // reset to a transparent background so recycled views lose it.
        if (holdPosition == position){
            convertView.setBackgroundResource(R.drawable.bg_1feaf7_stroke_c4);
        }else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }

    public class ViewHolder {
        private TextView tvFile;
        private ImageView cbox;
    }

    /**
     * 拖动变更时调用
     * @param dragPostion   拖动项的position
     */
    public void moving(int dragPostion){
        this.holdPosition = dragPostion;
        notifyDataSetChanged();
    }

    /**
     * Clears the drag highlight, redraws, then reports the move. onItemLongClick must be non-null
     * here, which the Activity constructor leaves to the caller.
     */
    public void stopDrag(int fromPosition, int toPosition){
        this.holdPosition = -1;
        notifyDataSetChanged();
        onItemLongClick.onMoveFile(fromPosition, toPosition);
    }
}
