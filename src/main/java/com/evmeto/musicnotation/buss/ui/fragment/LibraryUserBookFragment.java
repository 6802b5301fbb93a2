/*
 * Shows the books of one library class, passed in the "lcid" argument, as a two-column paged grid
 * and opens a tapped item read-only. initView resets paging and loads the first page. Pull-down
 * reloads from cursor "0" and pull-up appends the next page while hasNext is 1. Each request is
 * tagged with the class id, so onResponseSuccess handles only replies to this class. An optional
 * "usertoken" argument is sent with every request.
 */
package com.evmeto.musicnotation.buss.ui.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.fragment.BaseFragment;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.factory.LibFactory;
import com.evmeto.musicnotation.buss.model.LibUserBookBean;
import com.evmeto.musicnotation.buss.ui.activity.EditKejianActivity;
import com.evmeto.musicnotation.buss.ui.activity.NoteActivity;
import com.evmeto.musicnotation.buss.ui.adapter.LibUserBookListAdapter;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshBase;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 仓库子Fragment
 */
public class LibraryUserBookFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<GridView> {
    private PullToRefreshGridView gvLib;
    private LinearLayout llEmpty;
    private LinearLayout llEmptyOpt;
    private TextView tvEmpty;

    /**
     * "0" asks for the first page. A reply that arrives while it is still "0" replaces the rows
     * instead of adding to them.
     */
    private String lastId = "0";
    private int hasNext = 0;
    private int pageflag = 0;

    private LibUserBookListAdapter libUserBookListAdapter;
    private ArrayList<LibUserBookBean.LibUserBook> userBookArrayList = new ArrayList<>();
    /**
     * Read from the "lcid" argument in initView and used as both the query filter and the tag
     * suffix.
     */
    private String curCid = "";

    @Override
    public void onResponseSuccess(String url, Object result) {
        hideLoading();
        JSONObject jObj = (JSONObject) result;
        // Ends the pull indicator for every successful reply, before the tag is checked.
        gvLib.onRefreshComplete();
        if (url.equals(Constants.URL_LIB_LIST_NEW + curCid)) {
            LibUserBookBean libClassUserBookBean = new Gson().fromJson(jObj.toString(), LibUserBookBean.class);
            if (libClassUserBookBean.code == 0) {
                // For example, after a pull-down sets lastId to "0", the reply clears the old rows
                // and then moves lastId to the new cursor, so later pages are appended.
                if (lastId.equals("0")) {
                    userBookArrayList.clear();
                }
                hasNext = libClassUserBookBean.hasnext;
                lastId = libClassUserBookBean.lastid;
                userBookArrayList.addAll(libClassUserBookBean.data);
                libUserBookListAdapter.setData(userBookArrayList);
                // The empty view follows the total count after merging.
                if (libUserBookListAdapter.getCount() == 0) {
                    llEmpty.setVisibility(View.VISIBLE);
                } else {
                    llEmpty.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        hideLoading();
        gvLib.onRefreshComplete();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_library_child, null);
        return view;
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public void initView(View view) {
        // Paging is reset every time the view is built, so a new view always starts from the first
        // page.
        lastId = "0";
        pageflag = 0;
        // A fragment argument bundle must be set, holding "lcid" and optionally "usertoken".
        curCid = getArguments().getString("lcid");
        gvLib = (PullToRefreshGridView) view.findViewById(R.id.gvLib);
        llEmpty = (LinearLayout) view.findViewById(R.id.llEmpty);
        llEmptyOpt = (LinearLayout) view.findViewById(R.id.llEmptyOpt);
        tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
        gvLib.getRefreshableView().setNumColumns(2);
        tvEmpty.setText("暂无数据");
        // The empty page shows only the "暂无数据" text and hides its action area.
        llEmptyOpt.setVisibility(View.GONE);
        gvLib.setMode(PullToRefreshBase.Mode.BOTH);
        gvLib.setOnRefreshListener(this);
        libUserBookListAdapter = new LibUserBookListAdapter(getActivity());
        gvLib.setAdapter(libUserBookListAdapter);
        gvLib.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Type 1 is a courseware, opened by "cid"; any other type is a score, opened by
                // "id". Both open read-only with type 2.
                if (libUserBookListAdapter.getItem(i).type == 1) {
                    // gotokejian
                    Intent intent = new Intent(getActivity(), EditKejianActivity.class);
                    intent.putExtra("cid", libUserBookListAdapter.getItem(i).lid);
                    intent.putExtra("type", 2);
                    intent.putExtra("isEdit", false);
                    startActivity(intent);
                } else {
                    // gotopuzi
                    Intent intent = new Intent(getActivity(), NoteActivity.class);
                    intent.putExtra("id", libUserBookListAdapter.getItem(i).lid);
                    intent.putExtra("type", 2);
                    intent.putExtra("isEdit", false);
                    startActivity(intent);
                }
            }
        });
        // The first page is requested as soon as the view is ready; initData does nothing.
        getData();
    }

    @Override
    public void initData() {

    }

    private void getData() {
        // A new factory per request, with no sort, free or user filters, so only class, paging,
        // token and type 0 are set.
        LibFactory libFactory = new LibFactory();
        libFactory.setLid(curCid);
        libFactory.setLastId(lastId);
        libFactory.setPageflag(pageflag);
        libFactory.setUserToken(getArguments().getString("usertoken"));
        libFactory.setType("0");
        String url = libFactory.getUrlWithQueryString(Constants.URL_LIB_LIST_NEW);
        // Appending curCid to the tag lets several instances for different classes share the URL
        // without handling each other's replies.
        AppManager.getInstance().makeGetRequest(url, libFactory.create(), Constants.URL_LIB_LIST_NEW + curCid);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        lastId = "0";
        pageflag = 0;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Next page only when the last reply reported more. Otherwise a main-thread Handler shows
        // the toast after 200 ms and then ends the pull.
        if (hasNext == 1) {
            pageflag = 1;
            getData();
        } else {
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    TXToastUtil.getInstatnce().showMessage(getResources().getString(R.string.list_no_data));
                    gvLib.onRefreshComplete();
                }
            };
            handler.sendEmptyMessageDelayed(0, 200);
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }
}
