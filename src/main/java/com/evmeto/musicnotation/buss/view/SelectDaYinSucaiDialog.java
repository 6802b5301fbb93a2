/*
 * Single-choice list dialog for picking a score to print. show fills the list from a
 * KejianListBean.Kejian's score list. A row tap marks that position in the adapter, and OK hands
 * the marked item to the listener. If nothing is marked, OK shows a toast and leaves the dialog
 * open.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.KejianListBean;
import com.evmeto.musicnotation.buss.model.SucaiListBean;
import com.evmeto.musicnotation.buss.ui.adapter.SelectDaYinSucaiAdapter;
import com.tincent.android.utils.TXToastUtil;

public class SelectDaYinSucaiDialog extends Dialog {

    public interface OnSelectListener {
        public void OnSelect(SucaiListBean.Sucai info);
    }

    private OnSelectListener onSelectListener;
    private SelectDaYinSucaiAdapter selectDaYinSucaiAdapter;

    public SelectDaYinSucaiDialog(Activity activity, OnSelectListener onSelectListener) {
        super(activity, R.style.alert_dialog);
        this.onSelectListener = onSelectListener;
        setContentView(R.layout.dialog_select_fenlei);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText("打印谱子");
        ListView lvFenLei = (ListView) findViewById(R.id.lvFenlei);
        selectDaYinSucaiAdapter = new SelectDaYinSucaiAdapter(activity);
        lvFenLei.setAdapter(selectDaYinSucaiAdapter);
        lvFenLei.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                                // A tap only marks the row. The choice is not
                                                // reported until OK is pressed.
                                                selectDaYinSucaiAdapter.setCurIndex(i);
                                            }
                                        }
        );
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // A negative index means no row is marked, so the toast asks the user to pick a
                // score.
                if(selectDaYinSucaiAdapter.getCurIndex() < 0){
                    TXToastUtil.getInstatnce().showMessage("请选择谱子");
                }else{
                    // The listener runs before dismiss. The item is fetched by the stored index,
                    // which assumes the data has not shrunk since the tap.
                    onSelectListener.OnSelect(selectDaYinSucaiAdapter.getItem(selectDaYinSucaiAdapter.getCurIndex()));
                    dismiss();
                }
            }
        });
    }

    /**
     * Shows the dialog first, then hands wenjian.score to the adapter. wenjian must be non-null.
     */
    public void show(KejianListBean.Kejian wenjian) {
        super.show();
        selectDaYinSucaiAdapter.setData(wenjian.score);
    }
}
