/*
 * Feeds cells to a drag grid from a list of Kejian entries, with a synthetic "新建" entry of type
 * -1000 at index 0. Type 0 entries and the synthetic entry are drawn as file cells; any other type
 * is drawn as a folder cell. Taps and folder long presses are forwarded to the OnItemLongClick
 * callback, while the synthetic entry's taps go to the fragment. DragGridView calls moving to
 * outline the hovered cell and stopDrag to clear the outline and report the move through
 * onMoveFile.
 */
package com.evmeto.musicnotation.buss.view.drag;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.KejianListBean;
import com.evmeto.musicnotation.buss.ui.fragment.MyKejianFragment;

import java.util.List;

public class KejianDragAdapter extends BaseAdapter {
    private static final String TAG = "DragAdapter";
    public List<KejianListBean.Kejian> channelList;
    private MyKejianFragment context;
    /**
     * Receives taps, folder long presses and finished moves, all with adapter positions that count
     * the synthetic entry at 0.
     */
    private final OnItemLongClick onItemLongClick;

    /**
     * Position drawn with the highlight border; -1 matches no cell.
     */
    private int holdPosition = -1;

    public KejianDragAdapter(MyKejianFragment context, OnItemLongClick onItemLongClick) {
        this.context = context;
        this.onItemLongClick = onItemLongClick;
    }

    /**
     * Inserts into the caller's own list, so that list grows by one and its indices match adapter
     * positions; each call adds another synthetic entry.
     */
    public void setData(List<KejianListBean.Kejian> channelList) {
        this.channelList = channelList;
        KejianListBean.Kejian kejian = new KejianListBean.Kejian();
        kejian.type = -1000;
        kejian.name = "新建";
        this.channelList.add(0, kejian);
        notifyDataSetChanged();
    }



    @Override
    public int getCount() {
        // An adapter with no data set shows an empty grid.
        return channelList == null ? 0 : channelList.size();
    }

    @Override
    public KejianListBean.Kejian getItem(int position) {
        if (channelList != null && channelList.size() != 0) {
            // A position past the end makes List.get throw.
            return channelList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        private TextView tvFileName, tvDirName;
        private LinearLayout llDir, llFile;
        private ImageView imgDir, imgFile;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        KejianListBean.Kejian channel = getItem(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the item layout's root layout params are not applied.
            convertView = LayoutInflater.from(context.getActivity()).inflate(R.layout.item_kejian, null);

            holder.tvFileName = (TextView) convertView.findViewById(R.id.tvFileName);
            holder.tvDirName = (TextView) convertView.findViewById(R.id.tvDirName);
            holder.llDir = (LinearLayout) convertView.findViewById(R.id.llDir);
            holder.llFile = (LinearLayout) convertView.findViewById(R.id.llFile);
            holder.imgDir = (ImageView) convertView.findViewById(R.id.imgDir);
            holder.imgFile = (ImageView) convertView.findViewById(R.id.imgFile);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset on every bind because the synthetic entry replaces both icons, and a recycled view
        // would otherwise keep the add icon.
        holder.imgDir.setImageResource(R.mipmap.book_ico_material_folder);
        holder.imgFile.setImageResource(R.mipmap.book_ico_material_file);

        holder.tvFileName.setText(channel.name);
        holder.tvDirName.setText(channel.name);
        if (channel.type == -1000) {
            holder.llFile.setVisibility(View.VISIBLE);
            holder.llDir.setVisibility(View.GONE);
            holder.imgDir.setImageResource(R.mipmap.fold_add_btn);
            holder.imgFile.setImageResource(R.mipmap.fold_add_btn);
            // The synthetic entry has no long press; its taps go to the fragment, which acts as
            // the OnClickListener.
            holder.llFile.setOnLongClickListener(null);
            holder.llDir.setOnLongClickListener(null);
            holder.llFile.setOnClickListener(context);
            holder.llDir.setOnClickListener(context);
        } else if (channel.type == 0) {
            holder.llFile.setVisibility(View.VISIBLE);
            holder.llDir.setVisibility(View.GONE);
            // File cells react to taps only; the hidden folder part keeps whatever listeners a
            // recycled view had.
            holder.llFile.setOnLongClickListener(null);
            if (channel.type != -1000) {
                // Listeners are re-created on each bind so a recycled view reports its current
                // position.
                ViewHolder finalHolder = holder;
                holder.llFile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemLongClick.onItemClick(position, finalHolder.llFile);
                    }
                });
            }
        } else {
            holder.llFile.setVisibility(View.GONE);
            holder.llDir.setVisibility(View.VISIBLE);

            if (channel.type != -1000) {
                ViewHolder finalHolder = holder;
                // Returning true consumes the long press, so the click listener below does not
                // also fire.
                holder.llDir.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onItemLongClick.onItemLongClick(position, finalHolder.llDir);
                        return true;
                    }
                });

                holder.llDir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemLongClick.onItemClick(position, finalHolder.llDir);
                    }
                });
            }
        }

        if (holdPosition == position) {
            // Every other cell gets background colour 0, so a recycled view loses any earlier
            // outline.
            convertView.setBackgroundResource(R.drawable.bg_10d577_stroke_c4);
        } else {
            convertView.setBackgroundColor(0);
        }
        return convertView;
    }


    /**
     * Called with -1 by DragGridView on a release without movement, which clears the outline.
     */
    public void moving(int position) {
        holdPosition = position;
        notifyDataSetChanged();
    }

    /**
     * from and to may be -1 when the drag was released outside any cell; they are passed on as-is.
     */
    public void stopDrag(int from,int to) {
        holdPosition = -1;
        notifyDataSetChanged();

        onItemLongClick.onMoveFile(from,to);

    }

    /**
     * Implemented by the fragment side to handle taps, folder long presses and reordering.
     */
    public interface OnItemLongClick{
        void onItemLongClick(int position,View view);

        void onItemClick(int position,View view);

        void onMoveFile(int from,int to);
    }
}
