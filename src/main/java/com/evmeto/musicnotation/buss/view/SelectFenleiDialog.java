/*
 * Multi-select list of library classes. show supplies the list and the listener. Each row tap
 * toggles that class in a selection list, and OK passes the whole selection to the listener. After
 * every toggle, the adapter gets the new selection and a text line lists the chosen names in
 * brackets. The selection lives on the dialog object, so it carries over between shows of the same
 * dialog.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.buss.model.LibClassBean;
import com.evmeto.musicnotation.buss.ui.adapter.FenleiListAdapter;

import java.util.ArrayList;

public class SelectFenleiDialog extends Dialog {
    public interface OnSelectListener {
        public void OnSelect(ArrayList<LibClassBean.LibraryClass> selected);
    }

    private OnSelectListener onSelectListener;
    private FenleiListAdapter fenleiListAdapter;
    /**
     * Kept in tap order. contains and remove match by equals, so the toggling depends on how
     * LibraryClass defines equality.
     */
    private ArrayList<LibClassBean.LibraryClass> selectedClass = new ArrayList<>();
    /**
     * Replaced by the list passed to show. Row positions index into it, so it must be the same
     * list the adapter is given.
     */
    private ArrayList<LibClassBean.LibraryClass> libraryClassArrayList = new ArrayList<>();
    private TextView tvSelect;

    public SelectFenleiDialog(Activity activity) {
        super(activity, R.style.alert_dialog);
        setContentView(R.layout.dialog_select_fenlei);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        tvSelect = (TextView) findViewById(R.id.tvSelect);
        ListView lvFenLei = (ListView) findViewById(R.id.lvFenlei);
        fenleiListAdapter = new FenleiListAdapter(activity);
        lvFenLei.setAdapter(fenleiListAdapter);
        lvFenLei.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                                // Tapping a chosen row removes it; tapping it again
                                                // adds it back at the end.
                                                if (selectedClass.contains(libraryClassArrayList.get(i))) {
                                                    selectedClass.remove(libraryClassArrayList.get(i));
                                                } else {
                                                    selectedClass.add(libraryClassArrayList.get(i));
                                                }
                                                fenleiListAdapter.setSelectData(selectedClass);
                                                // The text is rebuilt from the whole selection each
                                                // time. For example, picking "Jazz" then "Pop" gives
                                                // "[Jazz] [Pop] ".
                                                tvSelect.setText(getClassStr());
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
            public void onClick(View view) {
                // The listener gets the live selection list, not a copy, so later taps in this
                // dialog change a list the caller kept.
                onSelectListener.OnSelect(selectedClass);
                dismiss();
            }
        });
    }

    /**
     * Puts each name in brackets followed by a space. An empty selection yields "".
     */
    private String getClassStr() {
        String str = "";
        for (int i = 0; i < selectedClass.size(); i++) {
            str += "[" + selectedClass.get(i).name + "] ";
        }
        return str;
    }

    /**
     * Stores the listener and the list before show so that taps find them set, and fills the
     * adapter afterwards. Neither the selection nor tvSelect is reset.
     */
    public void show(ArrayList<LibClassBean.LibraryClass> libClassList, OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
        this.libraryClassArrayList = libClassList;
        super.show();
        fenleiListAdapter.setData(libClassList);
    }
}
