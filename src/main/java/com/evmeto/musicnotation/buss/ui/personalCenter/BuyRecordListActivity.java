/*
 * Shows purchase records in a two-column pull-to-refresh grid that pages with a last-id cursor.
 * initView builds the grid and sends the first request through getData. Pulling down resets the
 * cursor to "0" and reloads. Pulling up asks for the next page only while the server's hasnext
 * flag is 1. onResponseSuccess matches the request tag, merges the page into the shared list, and
 * refreshes the adapter, the count on the back button and the empty view.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.factory.CommentFactory;
import com.evmeto.musicnotation.buss.model.SucaiBuyRecordListBean;
import com.evmeto.musicnotation.buss.ui.personalCenter.adapter.BuySucaiRecordListAdapter;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshBase;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

import org.json.JSONObject;

public class BuyRecordListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<GridView> {
    private PullToRefreshGridView gvRecord;
    private BuySucaiRecordListAdapter myBuySucaiRecordListAdapter;
    private int position;
    private TextView tvEmpty;
    /**
     * Cursor for paging, where "0" means the first page; each successful page replaces it with the
     * server's lastid.
     */
    private String lastId = "0";
    /**
     * Set from the server's hasnext; pull-up sends a request only when it is 1, and it starts at
     * 0, so pull-up before any load just shows the no-data toast.
     */
    private int hasNext = 0;
    /**
     * Sent with the request: 0 for a first page or refresh, 1 when fetching the next page.
     */
    private int pageflag = 0;
    private ArrayList<SucaiBuyRecordListBean.SucaiBuyRecord> sucaiBuyRecordArrayList = new ArrayList<>();
    public void onResponseSuccess(String urL, Object jsonObject) {
        hideLoading();
        JSONObject jobj = (JSONObject) jsonObject;
        // Called before the tag check, so any successful response ends the pull animation whatever
        // its URL.
        gvRecord.onRefreshComplete();
         // The tag is the URL constant plus "activity", the same value getData passes as the last
         // argument to makeGetRequest.
         if (urL.equals(Constants.URL_SUCAI_BUY_RECORD+"activity")) {
             SucaiBuyRecordListBean sucaiBuyRecordListBean = new Gson().fromJson(jobj.toString(), SucaiBuyRecordListBean.class);
             if (sucaiBuyRecordListBean.code == 0) {
                 // lastId is still the value sent with this request, because it is overwritten
                 // only below, so a refresh replaces the list rather than appending to it.
                 if (lastId.equals("0")) {
                     sucaiBuyRecordArrayList.clear();
                 }
                 hasNext = sucaiBuyRecordListBean.hasnext;
                 lastId = sucaiBuyRecordListBean.lastid;
                 sucaiBuyRecordArrayList.addAll(sucaiBuyRecordListBean.data);
                 myBuySucaiRecordListAdapter.setData(sucaiBuyRecordArrayList);
                 Button btnBack = findViewById(R.id.btnBack);
                 // Shows the number of records loaded so far, e.g. 20 after two pages of 10, not a
                 // server total.
                 btnBack.setText("购买记录"+" ("+sucaiBuyRecordArrayList.size()+")");
                 if(myBuySucaiRecordListAdapter.getCount()==0){
                     tvEmpty.setVisibility(View.VISIBLE);
                 }else{
                     tvEmpty.setVisibility(View.GONE);
                 }

             }

        }
    }

    @Override
    protected View inflateContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_buy_record, null);
        return view;
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        // Only stops the pull indicator; the list, cursor and hasNext stay as they were.
        gvRecord.onRefreshComplete();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        gvRecord.onRefreshComplete();
    }
    @Override
    protected void initView() {
        // Reset before the first getData so the opening request loads page one.
        lastId = "0";
        pageflag = 0;
        gvRecord=(PullToRefreshGridView)findViewById(R.id.gvRecord);
        gvRecord.getRefreshableView().setNumColumns(2);
        tvEmpty=(TextView)findViewById(R.id.tvEmpty);
        // BOTH enables pull-down and pull-up, routed to the two OnRefreshListener2 callbacks
        // below.
        gvRecord.setMode(PullToRefreshBase.Mode.BOTH);
        gvRecord.setOnRefreshListener(this);
        myBuySucaiRecordListAdapter =new BuySucaiRecordListAdapter(this);
        gvRecord.setAdapter(myBuySucaiRecordListAdapter);
        getData();
        findViewById(R.id.btnBack).setOnClickListener(this);
        gvRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });

    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.btnBack){
            finish();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }
    /**
     *  购买记录列表
     */
    private void getData() {
        CommentFactory replyListFactory = new CommentFactory();
        replyListFactory.setLastId(lastId);
        replyListFactory.setPageflag(pageflag);
        // lid is forwarded only when the launching Intent supplied one; -1 is the absent sentinel,
        // so a real lid of -1 would not be sent.
        if(getIntent().getIntExtra("lid", -1)!=-1){
            replyListFactory.setLid(getIntent().getIntExtra("lid", -1));
        }
        String url = replyListFactory.getUrlWithQueryString(Constants.URL_SUCAI_BUY_RECORD);
        AppManager.getInstance().makeGetRequest(url, replyListFactory.create(), Constants.URL_SUCAI_BUY_RECORD+"activity");
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
        lastId = "0";
        pageflag = 0;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
        if (hasNext == 1) {
            pageflag = 1;
            getData();
        } else {
            // No request is made here: lastId and pageflag are untouched, and after 200 ms a toast
            // is shown and the pull-up indicator is closed on the thread that created this
            // Handler.
            new Handler() {
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    TXToastUtil.getInstatnce().showMessage(getResources().getString(R.string.list_no_data));
                    gvRecord.onRefreshComplete();
                }

                ;
            }.sendEmptyMessageDelayed(0, 200);

        }
    }
}
