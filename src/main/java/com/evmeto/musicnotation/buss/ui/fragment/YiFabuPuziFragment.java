/*
 * Shows the signed-in user's items from URL_LIB_LIST_NEW, requested with type "1", in a two-column
 * pull-to-refresh grid that loads one page at a time. Pull-down, becoming visible, a matching
 * native event and choosing a date range all reset paging and call getData. Pull-up asks for the
 * page after the stored lastId. onResponseSuccess either replaces or extends the list, using the
 * shared lastId, hasNext and pageflag fields. Tapping an item opens NoteActivity or
 * EditKejianActivity, depending on the item's type.
 */
package com.evmeto.musicnotation.buss.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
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
import com.evmeto.musicnotation.buss.ui.adapter.YifabuPuziListAdapter;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.AndroidUtil;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshBase;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class YiFabuPuziFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<GridView> {

    private PullToRefreshGridView gvLib;

    /**
     * "0" marks a first-page load. Each successful response replaces this value with the server's
     * lastid, and onResponseSuccess clears the list only while it is still "0".
     */
    private String lastId = "0";
    /**
     * Copied from the response's hasnext on each success. Only the value 1 lets a pull-up request
     * another page.
     */
    private int hasNext = 0;
    /**
     * 0 for a first-page load, 1 when a pull-up asks for the page after lastId. Every reload path
     * sets it back to 0.
     */
    private int pageflag = 0;

    private ArrayList<LibUserBookBean.LibUserBook> userBookArrayList = new ArrayList<>();

    private YifabuPuziListAdapter yifabuPuziListAdapter;

    private LinearLayout llEmpty;
    private LinearLayout llEmptyOpt;
    private TextView tvEmpty;

    private TextView tvTime;
    private Dialog startDateDialog;
    private Dialog endDateDialog;
    /**
     * Filled by the two chained date dialogs. getData sends a date filter only when both are
     * non-empty, and once set they apply to every later load.
     */
    private String startTime;
    private String endTime;

    @Override
    public void onResponseSuccess(String key, Object result) {
        hideLoading();

        JSONObject jsonObject = (JSONObject) result;

        gvLib.onRefreshComplete();

        if (key.equals(Constants.URL_LIB_LIST_NEW + "yifabu")) {
            Gson gson = new Gson();
            LibUserBookBean response = gson.fromJson(jsonObject.toString(), LibUserBookBean.class);

            if (response.code == 0) {
                // This runs before lastId is overwritten below. A reload, which reset lastId to
                // "0", drops old items; a next-page load appends to them.
                if (lastId.equals("0")) {
                    userBookArrayList.clear();
                }

                hasNext = response.hasnext;
                lastId = response.lastid;
                userBookArrayList.addAll(response.data);
                yifabuPuziListAdapter.setData(userBookArrayList);
                // The count is taken after the merge, so the empty layout appears only when the
                // whole list is empty, not merely when one page is.
                if (yifabuPuziListAdapter.getCount() == 0) {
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
    public void initView(View view) {
        // The first load after view creation starts from page one.
        lastId = "0";
        pageflag = 0;
        gvLib = (PullToRefreshGridView) view.findViewById(R.id.gvLib);
        tvTime = (TextView) view.findViewById(R.id.tvTime);
        gvLib.getRefreshableView().setNumColumns(2);

        tvTime.setOnClickListener(this);
        tvTime.setVisibility(View.VISIBLE);

        llEmpty = (LinearLayout) view.findViewById(R.id.llEmpty);
        llEmptyOpt = (LinearLayout) view.findViewById(R.id.llEmptyOpt);
        tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);

        tvEmpty.setText("暂无谱子");
        tvEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.default_img_sucai, 0, 0);
        llEmptyOpt.setVisibility(View.GONE);


        // BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh through the listener set next.
        gvLib.setMode(PullToRefreshBase.Mode.BOTH);
        gvLib.setOnRefreshListener(this);

        yifabuPuziListAdapter = new YifabuPuziListAdapter(getActivity());
        yifabuPuziListAdapter.setType(1);
        gvLib.setAdapter(yifabuPuziListAdapter);
        gvLib.setPadding(AndroidUtil.dip2px(getContext(), 24), 0, AndroidUtil.dip2px(getContext(), 24), 0);
        gvLib.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 0 opens NoteActivity with the item's lid as "id". Any other type opens
                // EditKejianActivity with the lid as "cid". Both pass type 2.
                if (yifabuPuziListAdapter.getItem(position).type == 0) {
                    Intent intent = new Intent(getActivity(), NoteActivity.class);
                    intent.putExtra("id", yifabuPuziListAdapter.getItem(position).lid);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), EditKejianActivity.class);
                    intent.putExtra("cid", yifabuPuziListAdapter.getItem(position).lid);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every time the fragment becomes visible it reloads from page one. Unlike the
        // native-event path, no loading indicator is shown.
        if (isVisibleToUser) {
            lastId = "0";
            pageflag = 0;
            getData();
        }
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        // Only an event whose type equals this class's simple name triggers a reload, and only
        // while the fragment is visible.
        if (event.eventType.equals(YiFabuPuziFragment.class.getSimpleName())) {
            if (getUserVisibleHint()) {
                showLoadingAndStay();
                lastId = "0";
                pageflag = 0;
                getData();

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Picking a range takes two dialogs in sequence. The end dialog is built only inside the
        // start dialog's callback.
        if (v.getId() == R.id.tvTime) {
            Calendar c = Calendar.getInstance();
            startDateDialog = new DatePickerDialog(getContext(),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int
                                year, int monthOfYear, int dayOfMonth) {
                            startDateDialog.dismiss();
                            // monthOfYear is zero-based, so 1 is added. Picking 5 March 2024 gives
                            // "2024-3-5".
                            startTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                            Calendar c = Calendar.getInstance();
                            endDateDialog = new DatePickerDialog(getContext(),
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker view, int
                                                year, int monthOfYear, int dayOfMonth) {
                                            endDateDialog.dismiss();
                                            endTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                            // The list reloads from page one only after the end
                                            // date is set. Cancelling the end dialog triggers no
                                            // request.
                                            tvTime.setText(startTime + "  ~  " + endTime);
                                            lastId = "0";
                                            pageflag = 0;
                                            getData();

                                        }
                                    },
                                    c.get(Calendar.YEAR),
                                    c.get(Calendar.MONTH),
                                    c.get(Calendar.DAY_OF_MONTH));
                            endDateDialog.setTitle("请选择结束时间");
                            endDateDialog.show();
                        }


                    },
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
            startDateDialog.setTitle("请选择开始时间");
            startDateDialog.show();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Sends the paging fields, the shared AppManager.search text and type "1". The "yifabu" suffix
     * on the key lets onResponseSuccess tell this fragment's responses apart.
     */
    private void getData() {
        LibFactory factory = new LibFactory();
        factory.setLastId(lastId);
        factory.setPageflag(pageflag);
        factory.setSearch(AppManager.search);
        factory.setType("1");
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            // Both dates are parsed as yyyy-MM-dd, and the milliseconds are divided by 1000 to
            // send seconds, so 1,700,000,000,000 ms becomes 1,700,000,000.
            factory.setStartTime(TXDateUtil.str2Date(startTime, "yyyy-MM-dd").getTime() / 1000);
            factory.setEndTime(TXDateUtil.str2Date(endTime, "yyyy-MM-dd").getTime() / 1000);
        }
        String url = factory.getUrlWithQueryString(Constants.URL_LIB_LIST_NEW);
        AppManager.getInstance().makeGetRequest(url, factory.create(),
                Constants.URL_LIB_LIST_NEW + "yifabu");
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Pull-down discards paging so the response replaces the whole list.
        lastId = "0";
        pageflag = 0;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // With hasNext 1, pageflag 1 requests the page after the stored lastId. lastId is not
        // reset, so the response is appended.
        if (hasNext == 1) {
            pageflag = 1;
            getData();
        } else {
            // With no further page, no request is sent. A message delivered after 200 ms shows the
            // no-data toast and ends the pull-up animation, because no response will arrive to end
            // it.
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
}
