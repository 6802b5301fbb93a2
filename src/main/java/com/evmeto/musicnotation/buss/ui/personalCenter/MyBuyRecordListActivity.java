/*
 * Lists the user's purchase records in a two-column pull-to-refresh grid, loaded page by page with
 * a lastId cursor and a pageflag, and lets the user comment on a record or file a complaint about
 * it. Every request is sent with a tag string that comes back as the url argument of
 * onResponseSuccess, which uses it to pick the parser and the follow-up step. The comment and
 * complaint flows share the position field: a row callback stores the row index, a dialog opens,
 * and the dialog's OK callback reads the record at that index to build the POST. A successful
 * comment or complaint reloads the list from its first page.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.base.model.BaseBean;
import com.evmeto.musicnotation.buss.factory.CommentFactory;
import com.evmeto.musicnotation.buss.factory.CommonFactory;
import com.evmeto.musicnotation.buss.factory.TousuFactory;
import com.evmeto.musicnotation.buss.model.SucaiBuyRecordListBean;
import com.evmeto.musicnotation.buss.model.TousuListBean;
import com.evmeto.musicnotation.buss.ui.activity.EditKejianActivity;
import com.evmeto.musicnotation.buss.ui.activity.NoteActivity;
import com.evmeto.musicnotation.buss.ui.personalCenter.adapter.MyBuySucaiRecordListAdapter;
import com.evmeto.musicnotation.buss.view.BuyRecordCommentDialog;
import com.evmeto.musicnotation.buss.view.TouSuDialog;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshBase;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyBuyRecordListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<GridView>,
        MyBuySucaiRecordListAdapter.OnCommentClick, BuyRecordCommentDialog.OnOkClickListener, TouSuDialog.OnOkClickListener {

    private PullToRefreshGridView gvRecord;
    private MyBuySucaiRecordListAdapter myBuySucaiRecordListAdapter;
    /**
     * Paging cursor: "0" means start from the first page; otherwise it holds the lastid returned
     * with the previous page.
     */
    private String lastId = "0";
    /**
     * Copied from the response's hasnext; only the value 1 lets a pull-up fetch another page.
     */
    private int hasNext = 0;
    /**
     * Set to 0 for a refresh and to 1 for a load-more request.
     */
    private int pageflag = 0;
    private ArrayList<SucaiBuyRecordListBean.SucaiBuyRecord> sucaiBuyRecordArrayList = new ArrayList<>();
    private BuyRecordCommentDialog buyRecordCommentDialog;
    /**
     * Row index saved by onCommentClick or onTouSuClick and read by the matching dialog callback.
     */
    private int position;
    private TouSuDialog touSuDialog;

    @Override
    public void onResponseSuccess(String url, Object data) {
        hideLoading();

        JSONObject response = (JSONObject) data;

        // Runs before the tag check, so the pull indicator stops for every successful response,
        // including ones whose code is not 0.
        gvRecord.onRefreshComplete();

        if (url.equals(Constants.URL_SUCAI_BUY_RECORD + "my")) {
            SucaiBuyRecordListBean listBean = new Gson().fromJson(response.toString(), SucaiBuyRecordListBean.class);
            if (listBean.code == 0) {
                // Tested before lastId is overwritten below: a request sent with "0" replaces the
                // list, and any other request appends to it. E.g. a refresh returns lastid "37";
                // the next pull-up sends "37", and its rows are appended after the first page.
                if (lastId.equals("0")) {
                    sucaiBuyRecordArrayList.clear();
                }
                hasNext = listBean.hasnext;
                lastId = listBean.lastid;
                sucaiBuyRecordArrayList.addAll(listBean.data);
                myBuySucaiRecordListAdapter.setData(sucaiBuyRecordArrayList);
                // Counted after setData, so the empty label reflects the whole accumulated list,
                // not just this page.
                if (myBuySucaiRecordListAdapter.getCount() == 0) {
                    findViewById(R.id.tvEmpty).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.tvEmpty).setVisibility(View.GONE);
                }
            }
        } else if (url.equals(Constants.URL_ADD_COMMENT)) {
            BaseBean baseBean = new Gson().fromJson(response.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                TXToastUtil.getInstatnce().showMessage("评论成功");

                // Resetting the cursor makes the reload replace the list rather than append to it.
                lastId = "0";
                pageflag = 0;
                getData();
            }
        } else if (url.equals(Constants.URL_TOUSU_ADD)) {
            BaseBean baseBean = new Gson().fromJson(response.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                TXToastUtil.getInstatnce().showMessage("投诉成功");

                lastId = "0";
                pageflag = 0;
                getData();
            }
        } else if (url.equals(Constants.URL_TOUSU_LIST + "my")) {
            TousuListBean listBean = new Gson().fromJson(response.toString(), TousuListBean.class);
            if (listBean.code == 0) {
                // The complaint dialog opens only after the complaint list has loaded; its OK
                // callback continues in onTouSuOkClickListener.
                touSuDialog.show(listBean.data);
            }
        }
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.fragment_buy_record, null);
    }

    @Override
    protected void initView() {
        lastId = "0";
        lastId = "0";
        pageflag = 0;

        gvRecord = (PullToRefreshGridView) findViewById(R.id.gvRecord);
        gvRecord.getRefreshableView().setNumColumns(2);
        // BOTH enables pull-down to refresh and pull-up to load more, handled by the
        // OnRefreshListener2 callbacks below.
        gvRecord.setMode(PullToRefreshBase.Mode.BOTH);
        gvRecord.setOnRefreshListener(this);

        myBuySucaiRecordListAdapter = new MyBuySucaiRecordListAdapter(this, this);
        gvRecord.setAdapter(myBuySucaiRecordListAdapter);

        getData();

        buyRecordCommentDialog = new BuyRecordCommentDialog(this, this);
        touSuDialog = new TouSuDialog(this, this);

        findViewById(R.id.btnBack).setOnClickListener(this);

        gvRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Records of type 1 open EditKejianActivity with the record's blid as "cid"; every
                // other type opens NoteActivity with it as "id". Both pass type 3 and isEdit
                // false.
                if(myBuySucaiRecordListAdapter.getItem(i).type==1) {
                    Intent intent = new Intent(MyBuyRecordListActivity.this, EditKejianActivity.class);
                    intent.putExtra("cid", myBuySucaiRecordListAdapter.getItem(i).blid);
                    intent.putExtra("type", 3);
                    intent.putExtra("isEdit", false);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MyBuyRecordListActivity.this, NoteActivity.class);
                    intent.putExtra("id", myBuySucaiRecordListAdapter.getItem(i).blid);
                    intent.putExtra("type", 3);
                    intent.putExtra("isEdit", false);
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        // Clears both the loading overlay and the pull indicator so the screen is not left busy
        // after an error.
        hideLoading();
        gvRecord.onRefreshComplete();

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        gvRecord.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        }
    }

    private void getData() {
        CommonFactory sucaiBuyRecordListFactory = new CommonFactory();
        sucaiBuyRecordListFactory.setLastId(lastId);
        sucaiBuyRecordListFactory.setPageflag(pageflag);
        String url = sucaiBuyRecordListFactory.getUrlWithQueryString(Constants.URL_SUCAI_BUY_RECORD);
        // The tag appends "my" to the URL constant; onResponseSuccess matches on that same string,
        // so the two must change together.
        AppManager.getInstance().makeGetRequest(url, sucaiBuyRecordListFactory.create(), Constants.URL_SUCAI_BUY_RECORD + "my");
    }

    private void getTuSuData() {
        CommonFactory sucaiBuyRecordListFactory = new CommonFactory();
        String url = sucaiBuyRecordListFactory.getUrlWithQueryString(Constants.URL_TOUSU_LIST);
        // Unlike getData, this request sets no cursor or pageflag; its tag likewise ends in "my".
        AppManager.getInstance().makeGetRequest(url, sucaiBuyRecordListFactory.create(), Constants.URL_TOUSU_LIST + "my");

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
        lastId = "0";
        pageflag = 0;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
        // With hasNext 1 only pageflag changes; lastId still holds the previous response's lastid,
        // so the request continues from there.
        if (hasNext == 1) {
            pageflag = 1;
            getData();
        } else {
            // When there is no further page, the toast and onRefreshComplete run on a Handler 200
            // ms later rather than inside this callback.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    TXToastUtil.getInstatnce().showMessage(getResources().getString(R.string.list_no_data));
                    gvRecord.onRefreshComplete();
                }
            }.sendEmptyMessageDelayed(0, 200);
        }
    }

    @Override
    public void onCommentClick(int position) {
        this.position = position;
        buyRecordCommentDialog.show(myBuySucaiRecordListAdapter.getItem(position));
    }

    @Override
    public void onTouSuClick(int position) {
        this.position = position;
        // The loading overlay is hidden in onResponseSuccess or onResponseFailed.
        showLoading();
        getTuSuData();
    }

    @Override
    public void onOkClickListener(String content, float star) {
        showLoading();
        CommentFactory commentFactory = new CommentFactory();
        // Reads the record at the stored position; the comment is tied to that record's order_id.
        commentFactory.setOrder_id(myBuySucaiRecordListAdapter.getItem(position).orders.order_id);
        commentFactory.setContent(content);
        commentFactory.setStar(star);
        String url = commentFactory.getUrlWithQueryString(Constants.URL_ADD_COMMENT);
        AppManager.getInstance().makePostRequest(url, commentFactory.create(), Constants.URL_ADD_COMMENT);
    }

    @Override
    public void onTouSuOkClickListener(TousuListBean.Tousu tousu) {
        showLoading();
        TousuFactory tousuFactory = new TousuFactory();
        tousuFactory.setCmid(tousu.cmid);
        tousuFactory.setContent(tousu.content);
        // cmid and content come from the complaint picked in the dialog, and lid comes from the
        // record at the stored position.
        tousuFactory.setLid(myBuySucaiRecordListAdapter.getItem(position).lid);
        String url = tousuFactory.getUrlWithQueryString(Constants.URL_TOUSU_ADD);
        AppManager.getInstance().makePostRequest(url, tousuFactory.create(), Constants.URL_TOUSU_ADD);
    }
}
