/*
 * Shows the materials attached to a task. Each row has a title, an editable practice amount, a
 * switch between time in hours (dimension_type 0) and count (dimension_type 1), and a delete
 * button. Typed amounts and type changes are written straight into the Sucai objects of the list,
 * which the caller reads back through getSucaiArrayList. Type changes are also reported to the
 * hosting Activity, which must implement OnChangeLisener.
 */
package com.evmeto.musicnotation.buss.ui.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.SucaiListBean;
import com.evmeto.musicnotation.buss.view.SelectDimensionWindow;

import java.util.ArrayList;

public class CreateTaskSucaiListAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<SucaiListBean.Sucai> sucaiArrayList;
    private int curIndex = -1;
    private final OnChangeLisener onChangeLisener;

    public CreateTaskSucaiListAdapter(Activity context) {
        this.context = context;
        // The cast throws ClassCastException at construction if the Activity does not implement
        // OnChangeLisener.
        onChangeLisener = (OnChangeLisener) context;
    }

    public void setCurIndex(int position) {
        this.curIndex = position;
        this.notifyDataSetChanged();
    }

    public void setData(ArrayList<SucaiListBean.Sucai> arrayList) {
        sucaiArrayList = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sucaiArrayList != null ? sucaiArrayList.size() : 0;
    }

    public ArrayList<SucaiListBean.Sucai> getSucaiArrayList(){
        return sucaiArrayList;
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
        private EditText editDimension;
        private TextView tvChangeDimension;
        private LinearLayout llItem,llAdd;
        private TextView tvTitle,tvDim;
        private ImageButton btnDel;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SucaiListBean.Sucai sucai = getItem(position);
        final ViewHolder viewHolder;
        // Rows are recycled, and the watcher is attached only when a row view is first built so
        // that watchers do not pile up on reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_create_task_sucai, null);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            viewHolder.tvChangeDimension = (TextView) convertView.findViewById(R.id.tvChangeDimension);
            viewHolder.editDimension = (EditText) convertView.findViewById(R.id.editDimension);
            viewHolder.llItem = (LinearLayout) convertView.findViewById(R.id.llItem);
            viewHolder.llAdd = (LinearLayout) convertView.findViewById(R.id.llAdd);
            viewHolder.tvDim = (TextView) convertView.findViewById(R.id.tvDim);
            viewHolder.btnDel = (ImageButton) convertView.findViewById(R.id.btnDel);
            // One watcher per row view; it writes into the item currently bound to the field.
            viewHolder.editDimension.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The target item is read from the field's tag when the text changes, so a
                    // recycled row writes into the item it shows now.
                    SucaiListBean.Sucai item = (SucaiListBean.Sucai) viewHolder.editDimension.getTag(R.id.editDimension);
                    // The tag is absent until the first bind sets it, and edits made before then
                    // are ignored.
                    if (item != null) {
                        item.dimension = s.toString();
                    }
                }
            });
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvTitle.setText(sucai.name);
            viewHolder.tvChangeDimension.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup offers time or count, and either choice resets the amount because
                    // the old number belongs to the other unit.
                    final SelectDimensionWindow pop = new SelectDimensionWindow(context);
                    pop.showAsDropDown(viewHolder.tvChangeDimension);
                    pop.getContentView().findViewById(R.id.rbtnTime).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sucai.dimension_type = 0;
                            sucai.dimension = "";
                            // Clearing the field also fires the watcher, which writes "" into the
                            // item that is bound to the field.
                            viewHolder.editDimension.setText("");
                            pop.dismiss();
                            // Tells the host that a row's unit changed.
                            onChangeLisener.onChangeLisener();
                        }
                    });
                    pop.getContentView().findViewById(R.id.rbtnCishu).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sucai.dimension_type = 1;
                            sucai.dimension = "";
                            viewHolder.editDimension.setText("");
                            pop.dismiss();
                            onChangeLisener.onChangeLisener();
                        }
                    });
                }
            });
            // Removes by the position captured at bind time, then redraws.
            viewHolder.btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sucaiArrayList.remove(position);
                    notifyDataSetChanged();
                }
            });
        // The tag must be set before setText below. Otherwise the watcher would copy this row's
        // amount into the item the recycled view showed before.
        viewHolder.editDimension.setTag(R.id.editDimension, sucai);
        // Type 0 shows hours ("小时", "练习时间"), and any other value is treated as a count ("次",
        // "练习次数").
        if (sucai.dimension_type == 0){
            viewHolder.tvDim.setText("小时");
            viewHolder.editDimension.setText(sucai.dimension);
            viewHolder.tvChangeDimension.setText("练习时间");
        }else {
            viewHolder.tvDim.setText("次");
            viewHolder.editDimension.setText(sucai.dimension);
            viewHolder.tvChangeDimension.setText("练习次数");
        }
        return convertView;
    }

    public interface OnChangeLisener{
        public void onChangeLisener();
    }
}
