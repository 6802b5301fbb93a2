/*
 * Bottom sheet listing prices. show sets the listener and fills the adapter. Tapping a row sends
 * that price to the listener and closes the dialog. The window is pinned to the bottom of the
 * screen, full width and as tall as its content, with its own enter and exit animation.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.PriceListBean;
import com.evmeto.musicnotation.buss.ui.adapter.PriceListAdapter;

import java.util.ArrayList;

public class SelectPriceDialog extends Dialog {

    public interface OnSelectListener {
        public void OnSelect(PriceListBean.Price price);
    }

    private OnSelectListener onSelectListener;
    private PriceListAdapter priceListAdapter;

    public SelectPriceDialog(Activity activity) {
        super(activity, R.style.alert_dialog);
        setContentView(R.layout.dialog_select_price);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        // This object only carries the two sizes into setLayout and is not set on the window.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // MATCH_PARENT width and WRAP_CONTENT height make the sheet span the screen and grow with
        // the number of rows.
        window.setLayout(lp.width, lp.height);

        ListView lvPrice = (ListView) findViewById(R.id.lvPrice);
        priceListAdapter = new PriceListAdapter(activity);
        lvPrice.setAdapter(priceListAdapter);
        lvPrice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                           @Override
                                           public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                               // The listener runs, then the dialog dismisses.
                                               // Selection is immediate, with no confirm step.
                                               onSelectListener.OnSelect(priceListAdapter.getItem(i));
                                               dismiss();
                                           }
                                       }
        );
    }

    /**
     * The listener is replaced on every show, so one dialog can serve different callers. Setting
     * it before show means it is in place before any row can be tapped.
     */
    public void show(ArrayList<PriceListBean.Price> prices, OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
        super.show();
        priceListAdapter.setData(prices);
    }
}
