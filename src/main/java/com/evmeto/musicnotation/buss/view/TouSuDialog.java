/*
 * Modal picker that lists TousuListBean.Tousu items through TouSuListAdapter and reports the one
 * the user selected. The selection lives in the adapter: an item click stores its position, and OK
 * reads it back, handing the matching item to the listener or, when the adapter reports -1,
 * showing a toast. Callers open it through show(list), which shows the dialog and then loads the
 * data.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.TousuListBean;
import com.evmeto.musicnotation.buss.ui.personalCenter.adapter.TouSuListAdapter;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.barlibrary.ImmersionBar;

import java.util.ArrayList;

public class TouSuDialog extends Dialog {
    private final TextView btnOk;
    private final ImageButton btnClose;

    private TouSuListAdapter touSuListAdapter;
    private OnOkClickListener okClickListener;

    public interface OnOkClickListener {
        void onTouSuOkClickListener(TousuListBean.Tousu tousu);
    }
    public TouSuDialog(Activity activity, OnOkClickListener okClickListener) {
        super(activity, R.style.alert_dialog);
        this.okClickListener = okClickListener;
        setContentView(R.layout.dialog_tousu);
        findViewById(R.id.llRootView).setPadding(ImmersionBar.getActionBarHeight(activity),0,0,0);
        btnClose = findViewById(R.id.btnClose);
        btnOk = findViewById(R.id.btnOk);
        ListView lvData = findViewById(R.id.lvData);
        touSuListAdapter = new TouSuListAdapter(activity);
        lvData.setAdapter(touSuListAdapter);
        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This only records the choice; nothing reaches the listener until OK is pressed.
                touSuListAdapter.setCurPosition(position);
            }
        });
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so pressing OK without a selection still closes the dialog
                // after the toast.
                dismiss();
                if(touSuListAdapter.getCurPosition() != -1){
                    okClickListener.onTouSuOkClickListener(touSuListAdapter.getItem(touSuListAdapter.getCurPosition()));
                }else{
                    TXToastUtil.getInstatnce().showMessage("请选择");
                }

            }
        });
    }

    /**
     * Shows the dialog first, then replaces the adapter's data with the given list.
     */
    public void show(ArrayList<TousuListBean.Tousu> list) {
        show();
        touSuListAdapter.setData(list);
    }
}
