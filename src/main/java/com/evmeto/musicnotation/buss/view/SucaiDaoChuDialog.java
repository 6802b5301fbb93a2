/*
 * Shows a dialog that cannot be cancelled, with two pull-to-refresh grids of material items, one
 * for list type "0" and one for type "1", switched by a radio group. Each grid keeps its own
 * paging cursor: a last id, a has-next flag and a page flag. Each fetch is sent through AppManager
 * with a tag made of the list URL plus the type digit. Nothing in this class fills the item lists
 * or sets the has-next flags, so those, the adapters, grids and empty labels are reached through
 * the getters and setters. Tapping an item hands it to the OnOkClickListener, and the edit button
 * toggles delete mode on the first grid only.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.factory.LibFactory;
import com.evmeto.musicnotation.buss.model.SucaiListBean;
import com.evmeto.musicnotation.buss.ui.adapter.ChangYongSuCaiListAdapter;
import com.tincent.android.utils.AndroidUtil;
import com.tincent.android.utils.TXSysInfoUtils;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshBase;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

public class SucaiDaoChuDialog extends Dialog {
    private final ImageButton btnCancel;
    private final TextView tvEmptyChangYong;
    private final TextView tvEmptySys;
    private final Button btnEdit;
    private final PullToRefreshGridView gvChangYong;
    private final PullToRefreshGridView gvXiTong;
    /**
     * Backs the first grid: item clicks and deletes index straight into it, so it must stay in the
     * same order as the adapter's data.
     */
    private ArrayList<SucaiListBean.Sucai> sucaiChangYongArrayList = new ArrayList<>();
    private final ChangYongSuCaiListAdapter changYongSuCaiListAdapter;
    private final ChangYongSuCaiListAdapter sysSuCaiListAdapter;
    private ArrayList<SucaiListBean.Sucai> sucaiSysArrayList = new ArrayList<>();
    private Activity activity;
    /**
     * Paging state of the first grid. Pull-down and an empty tab reset lastId to "0" and pageflag
     * to 0, and pull-up sets pageflag to 1 only when hasNext is 1. Any other hasNext value shows
     * the no-data toast instead of fetching.
     */
    private String lastIdChangyong="0";
    private int hasNextChangyong=0;
    private int pageflagChangyong=0;
    /**
     * Paging state of the second grid, following the same rules as the first grid's fields.
     */
    private String lastIdSys="0";
    private int hasNextSys=0;
    private int pageflagSys=0;

    public ArrayList<SucaiListBean.Sucai> getSucaiChangYongArrayList() {
        return sucaiChangYongArrayList;
    }

    public ArrayList<SucaiListBean.Sucai> getSucaiSysArrayList() {
        return sucaiSysArrayList;
    }

    public TextView getTvEmptyChangYong() {
        return tvEmptyChangYong;
    }

    public TextView getTvEmptySys() {
        return tvEmptySys;
    }

    public ChangYongSuCaiListAdapter getChangYongSuCaiListAdapter() {
        return changYongSuCaiListAdapter;
    }

    public ChangYongSuCaiListAdapter getSysSuCaiListAdapter() {
        return sysSuCaiListAdapter;
    }

    public PullToRefreshGridView getGvChangYong() {
        return gvChangYong;
    }

    public PullToRefreshGridView getGvXiTong() {
        return gvXiTong;
    }

    public String getLastIdChangyong() {
        return lastIdChangyong;
    }

    public void setLastIdChangyong(String lastIdChangyong) {
        this.lastIdChangyong = lastIdChangyong;
    }

    public int getHasNextChangyong() {
        return hasNextChangyong;
    }

    public void setHasNextChangyong(int hasNextChangyong) {
        this.hasNextChangyong = hasNextChangyong;
    }

    public int getPageflagChangyong() {
        return pageflagChangyong;
    }

    public void setPageflagChangyong(int pageflagChangyong) {
        this.pageflagChangyong = pageflagChangyong;
    }

    public String getLastIdSys() {
        return lastIdSys;
    }

    public void setLastIdSys(String lastIdSys) {
        this.lastIdSys = lastIdSys;
    }

    public int getHasNextSys() {
        return hasNextSys;
    }

    public void setHasNextSys(int hasNextSys) {
        this.hasNextSys = hasNextSys;
    }

    public int getPageflagSys() {
        return pageflagSys;
    }

    public void setPageflagSys(int pageflagSys) {
        this.pageflagSys = pageflagSys;
    }

    private OnOkClickListener onOkClickListener;


    /**
     * The constructor builds all views and listeners, then loads the first list once. The dialog
     * ignores the back key and outside touches, so the close button is the only way out besides
     * picking an item.
     */
    public SucaiDaoChuDialog(final Activity context, final OnOkClickListener onOkClickListener) {
        super(context, R.style.alert_dialog);
        this.onOkClickListener = onOkClickListener;
        this.activity = context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_sucai_daochu);
        // The panel is the screen width minus 32dp. For example, on a 1080-pixel-wide screen where
        // 32dp is 96 pixels, it is 984 pixels wide.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(TXSysInfoUtils.getDisplayMetrics(context).widthPixels - AndroidUtil.dip2px(context, 32), LinearLayout.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.llbg).setLayoutParams(layoutParams);

        btnCancel = (ImageButton) findViewById(R.id.btnCancel);
        gvChangYong = (PullToRefreshGridView) findViewById(R.id.gvChangYong);
        gvXiTong = (PullToRefreshGridView) findViewById(R.id.gvXiTong);
        tvEmptyChangYong = (TextView) findViewById(R.id.tvEmptyChangYong);
        tvEmptySys = (TextView) findViewById(R.id.tvEmptySys);
        btnEdit = (Button) findViewById(R.id.btnEdit);
        // Flips delete mode on the first adapter only; the second adapter is never put into edit
        // mode.
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (changYongSuCaiListAdapter.isEdit()) {
                    changYongSuCaiListAdapter.setEdit(false);
                } else {
                    changYongSuCaiListAdapter.setEdit(true);
                }
            }
        });

        // The id is read from the adapter before the entry is removed, so the delete request
        // targets the tapped item. The local list is shrunk and rebound right away, without
        // waiting for the server's answer.
        changYongSuCaiListAdapter = new ChangYongSuCaiListAdapter(context, new ChangYongSuCaiListAdapter.OnDelClick() {
            @Override
            public void onItemClick(int index) {
                 del(changYongSuCaiListAdapter.getItem(index).ulid);
                 sucaiChangYongArrayList.remove(index);
                 changYongSuCaiListAdapter.setData(sucaiChangYongArrayList);
            }
        });
        // Built without a delete callback, so this grid's items offer no delete.
        sysSuCaiListAdapter = new ChangYongSuCaiListAdapter(context);
        gvChangYong.setAdapter(changYongSuCaiListAdapter);
        gvXiTong.setAdapter(sysSuCaiListAdapter);

        RadioGroup rgroup = (RadioGroup) findViewById(R.id.rgroup);
        // On every tab switch, both empty labels are hidden and only the chosen grid is shown,
        // with the edit button tied to the first tab. A fetch from the start runs only when that
        // tab's adapter is empty. Switching back to a filled tab keeps its loaded pages and
        // cursor.
        rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                tvEmptyChangYong.setVisibility(View.GONE);
                tvEmptySys.setVisibility(View.GONE);
                if (i == R.id.rbtn0) {
                    gvChangYong.setVisibility(View.VISIBLE);
                    gvXiTong.setVisibility(View.GONE);
                    btnEdit.setVisibility(View.VISIBLE);
                    if (changYongSuCaiListAdapter.getCount() == 0) {
                        tvEmptyChangYong.setVisibility(View.VISIBLE);
                        lastIdChangyong = "0";
                        pageflagChangyong = 0;
                        getDataChangYong();
                    }else {
                        tvEmptyChangYong.setVisibility(View.GONE);
                    }
                } else {
                    gvChangYong.setVisibility(View.GONE);
                    gvXiTong.setVisibility(View.VISIBLE);
                    btnEdit.setVisibility(View.GONE);
                    if (sysSuCaiListAdapter.getCount() == 0) {
                        tvEmptySys.setVisibility(View.VISIBLE);
                        lastIdSys = "0";
                        pageflagSys = 0;
                        getDataSys();
                    }else {
                        tvEmptySys.setVisibility(View.GONE);
                    }
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // BOTH enables pull-down to reload and pull-up to load more.
        this.gvChangYong.setMode(PullToRefreshBase.Mode.BOTH);
        gvChangYong.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                lastIdChangyong = "0";
                pageflagChangyong = 0;
                getDataChangYong();//刷新
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // With no next page, no request is made. A Handler on the calling thread's looper
                // shows the no-data toast and ends the refresh animation 200 ms later, instead of
                // doing so inline.
                if (hasNextChangyong == 1) {
                    pageflagChangyong = 1;//加载更多
                    getDataChangYong();
                } else {
                    new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            TXToastUtil.getInstatnce().showMessage(context.getString(R.string.list_no_data));
                            gvChangYong.onRefreshComplete();
                        }
                    }.sendEmptyMessageDelayed(0, 200);
                }
            }
        });
        gvChangYong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position is used directly as an index into the first list.
                onOkClickListener.onOkClickListener(sucaiChangYongArrayList.get(i));
            }
        });

        gvXiTong.setMode(PullToRefreshBase.Mode.BOTH);
        gvXiTong.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                lastIdSys = "0";
                pageflagSys = 0;
                getDataSys();//刷新
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                if (hasNextSys == 1) {
                    pageflagSys = 1;//加载更多
                    getDataSys();
                } else {
                    new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            TXToastUtil.getInstatnce().showMessage(context.getString(R.string.list_no_data));
                            gvXiTong.onRefreshComplete();
                        }
                    }.sendEmptyMessageDelayed(0, 200);
                }
            }
        });
        gvXiTong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onOkClickListener.onOkClickListener(sucaiSysArrayList.get(i));
            }
        });

        // Initial load uses the starting cursor values "0" and 0.
        getDataChangYong();//默认常用列表
    }

    /**
     * Builds the query from type "0", the current last id and the page flag, then sends a GET. The
     * tag ends in "0", so the two lists' requests carry different tags.
     */
    private void getDataChangYong() {
        LibFactory libFactory = new LibFactory();
        libFactory.setType("0");//常用
        libFactory.setLastId(lastIdChangyong);
        libFactory.setPageflag(pageflagChangyong);
        String requestUrl = libFactory.getUrlWithQueryString(Constants.URL_USUAL_LIB_LIST);
        AppManager.getInstance().makeGetRequest(requestUrl, libFactory.create(), Constants.URL_USUAL_LIB_LIST+"0");
    }

    /**
     * Same as the first fetch, but with type "1" and a tag ending in "1", using the second grid's
     * cursor.
     */
    private void getDataSys() {
        LibFactory libFactory = new LibFactory();
        libFactory.setType("1");//系统
        libFactory.setLastId(lastIdSys);
        libFactory.setPageflag(pageflagSys);
        String requestUrl = libFactory.getUrlWithQueryString(Constants.URL_USUAL_LIB_LIST);
        AppManager.getInstance().makeGetRequest(requestUrl, libFactory.create(), Constants.URL_USUAL_LIB_LIST+"1");
    }

    /**
     * Sends the single id as a decimal string in the ulids field by POST, tagged with the delete
     * URL.
     */
    private void del(int id){
        LibFactory libFactory = new LibFactory();
        libFactory.setUlids(id+"");
        String requestUrl = libFactory.getUrlWithQueryString(Constants.URL_USUAL_LIB_DEL);
        AppManager.getInstance().makePostRequest(requestUrl, libFactory.create(), Constants.URL_USUAL_LIB_DEL);
    }

    /**
     * Receives the tapped item from either grid.
     */
    public interface OnOkClickListener{
        void onOkClickListener(SucaiListBean.Sucai sucai);
    }
}
