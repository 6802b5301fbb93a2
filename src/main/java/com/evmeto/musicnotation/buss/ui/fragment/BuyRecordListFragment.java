/*
 * Shows the user's purchase records in a two-column pull-to-refresh grid and lets them open, rate
 * or complain about each one. Paging uses a cursor: getData sends lastId and pageflag, and
 * onResponseSuccess stores the returned lastid and hasnext for the next pull-up. Every request is
 * sent through AppManager with a tag string, and onResponseSuccess picks its branch by that tag.
 * The comment and complaint flows run in two steps: an adapter callback saves the row index in
 * position, then the dialog's confirm callback reads it to build a POST. A successful post reloads
 * the first page.
 */
package com.evmeto.musicnotation.buss.ui.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.fragment.BaseFragment;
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
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshBase;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

import org.json.JSONObject;

public class BuyRecordListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<GridView>,MyBuySucaiRecordListAdapter.OnCommentClick,BuyRecordCommentDialog.OnOkClickListener,TouSuDialog.OnOkClickListener {

    private PullToRefreshGridView gvRecord;
    private MyBuySucaiRecordListAdapter myBuySucaiRecordListAdapter;
    /**
     * Cursor sent with each list request; "0" asks for the first page, and each successful list
     * response replaces it with the server's lastid.
     */
    private String lastId = "0";
    /**
     * Copied from the last list response's hasnext; only the value 1 lets onPullUpToRefresh fetch
     * another page.
     */
    private int hasNext = 0;
    private int pageflag = 0;
    private ArrayList<SucaiBuyRecordListBean.SucaiBuyRecord> sucaiBuyRecordArrayList = new ArrayList<>();
    private BuyRecordCommentDialog buyRecordCommentDialog;
    /**
     * Row index shared between the two steps of the comment and complaint flows. It is written by
     * onCommentClick and onTouSuClick and read when a dialog is confirmed, so a reload in between
     * makes it point into the new list.
     */
    private int position;
    private TouSuDialog touSuDialog;
    private TextView tvEmpty;
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onResponseSuccess(String url, Object o) {
        hideLoading();
        JSONObject jsonObject = (JSONObject) o;
        // The refresh indicator is closed before the tag is checked, so it ends for every
        // response.
        gvRecord.onRefreshComplete();
        // The list request is tagged with the URL plus "fragment" (see getData), so only list
        // responses match here.
        if(url.equals(Constants.URL_SUCAI_BUY_RECORD+"fragment")){
            SucaiBuyRecordListBean sucaiBuyRecordListBean = new Gson().fromJson(jsonObject.toString(),SucaiBuyRecordListBean.class);
            if(sucaiBuyRecordListBean.code == 0){
                // A pageflag of 0 marks a first-page load, so the old rows are dropped; any other
                // value appends. Unlike lastId, pageflag is not overwritten by a response.
                if(pageflag == 0){
                    sucaiBuyRecordArrayList.clear();
                }
                hasNext = sucaiBuyRecordListBean.hasnext;
                // Stored for the next pull-up. Together with pageflag 1, the next request
                // continues after this page.
                lastId = sucaiBuyRecordListBean.lastid;
                sucaiBuyRecordArrayList.addAll(sucaiBuyRecordListBean.data);
                myBuySucaiRecordListAdapter.setData(sucaiBuyRecordArrayList);
                // The count is read after setData, so the empty text reflects the merged list. A
                // first page with no rows shows it.
                if(myBuySucaiRecordListAdapter.getCount()==0){
                    tvEmpty.setVisibility(View.VISIBLE);
                }else{
                    tvEmpty.setVisibility(View.GONE);
                }
            }
        }else if(url.equals(Constants.URL_ADD_COMMENT)){
            BaseBean bean = new Gson().fromJson(jsonObject.toString(),BaseBean.class);
            if(bean.code == 0){
                TXToastUtil.getInstatnce().showMessage("评论成功");
                // A posted comment resets the cursor and reloads from the first page, so the grid
                // shows the updated record.
                lastId = "0";
                pageflag = 0;
                getData();
            }
        }else if(url.equals(Constants.URL_TOUSU_ADD)){
            BaseBean bean = new Gson().fromJson(jsonObject.toString(),BaseBean.class);
            if(bean.code == 0){
                TXToastUtil.getInstatnce().showMessage("投诉成功");
                lastId = "0";
                pageflag = 0;
                getData();
            }
        }else if(url.equals(Constants.URL_TOUSU_LIST)){
            TousuListBean bean = new Gson().fromJson(jsonObject.toString(),TousuListBean.class);
            if(bean.code == 0){
                // Second step of the complaint flow: the reasons fetched by getTuSuData fill the
                // dialog. The row index was already saved by onTouSuClick.
                touSuDialog.show(bean.data);
            }
        }

    }

    @Override
    public void onResponseFailed(TXNetworkEvent txNetworkEvent) {
        // Paging state is left unchanged on failure, so pulling again retries the same page.
        hideLoading();
        gvRecord.onRefreshComplete();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent txNetworkEvent) {

    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_buy_record,null);
        return view;
    }

    @Override
    public void initView(View view) {
        lastId = "0";
        pageflag = 0;
        gvRecord = (PullToRefreshGridView) view.findViewById(R.id.gvRecord);
        gvRecord.getRefreshableView().setNumColumns(2);
        tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
        // BOTH turns on both callbacks: pull-down reloads from the top, pull-up loads the next
        // page.
        gvRecord.setMode(PullToRefreshBase.Mode.BOTH);
        gvRecord.setOnRefreshListener(this);
        myBuySucaiRecordListAdapter = new MyBuySucaiRecordListAdapter(getActivity(),this);
        gvRecord.setAdapter(myBuySucaiRecordListAdapter);
        gvRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 1 opens EditKejianActivity and passes blid as "cid". Any other type opens
                // NoteActivity and passes blid as "id". Both are opened with type 3 and isEdit
                // false.
                if(myBuySucaiRecordListAdapter.getItem(position).type==1){
                    Intent intent = new Intent(getActivity(),EditKejianActivity.class);
                    intent.putExtra("cid",myBuySucaiRecordListAdapter.getItem(position).blid);
                    intent.putExtra("type", 3);
                    intent.putExtra("isEdit", false);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(),NoteActivity.class);
                    intent.putExtra("id", myBuySucaiRecordListAdapter.getItem(position).blid);
                    intent.putExtra("type", 3);
                    intent.putExtra("isEdit", false);
                    startActivity(intent);
                }
            }
        });

        // First-page load, using the lastId and pageflag reset above.
        getData();

        // Both dialogs report back to this fragment, through onOkClickListener and
        // onTouSuOkClickListener.
        buyRecordCommentDialog = new BuyRecordCommentDialog(getActivity(),this);
        touSuDialog = new TouSuDialog(getActivity(),this);
        view.findViewById(R.id.btnBack).setOnClickListener(this);
        view.findViewById(R.id.llTitleBar).setVisibility(View.GONE);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);//每次当前页显示的时候，就刷新列表
        // Each time the page becomes visible, the list is reset to its first page and requested
        // again.
        if (isVisibleToUser) {
            lastId = "0";
            pageflag = 0;
            getData();
        }
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        // Reacts to any local event whose type contains this class's simple name, but reloads only
        // while the page is visible.
        if(event.eventType.contains(BuyRecordListFragment.class.getSimpleName())) {
            if(getUserVisibleHint()){
                lastId = "0";
                pageflag = 0;
                getData();
            }
        }
    }

    private void getData(){
        CommonFactory commonFactory = new CommonFactory();
        commonFactory.setLastId(lastId);
        commonFactory.setPageflag(pageflag);
        // The shared AppManager.search value is sent along, so the list is filtered by whatever
        // search is current.
        commonFactory.setSearch(AppManager.search);
        String url = commonFactory.getUrlWithQueryString(Constants.URL_SUCAI_BUY_RECORD);
        // The suffixed tag keeps this response apart from other requests to the same URL.
        AppManager.getInstance().makeGetRequest(url,commonFactory.create(),Constants.URL_SUCAI_BUY_RECORD+"fragment");
    }

    private void getTuSuData(){
        CommonFactory commonFactory = new CommonFactory();
        // Unlike getData, no paging or search parameters are set for the complaint-reason list.
        String url = commonFactory.getUrlWithQueryString(Constants.URL_TOUSU_LIST);
        AppManager.getInstance().makeGetRequest(url,commonFactory.create(),Constants.URL_TOUSU_LIST);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        lastId = "0";
        pageflag = 0;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // With hasNext 1, pageflag 1 makes the response append, and the current lastId continues
        // from the previous page.
        if(hasNext==1){
            pageflag = 1;
            getData();
        }else{
            // The no-more-data toast and the end of the refresh are posted 200 ms later through a
            // Handler instead of running inside the pull callback.
            new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    TXToastUtil.getInstatnce().showMessage(getResources().getString(R.string.list_no_data));
                    gvRecord.onRefreshComplete();
                }
            }.sendEmptyMessageDelayed(0,200);
        }
    }

    @Override
    public void onCommentClick(int pos) {
        position = pos;
        // Opens the rating dialog for the tapped record. onOkClickListener later looks the row up
        // again through position.
        buyRecordCommentDialog.show(myBuySucaiRecordListAdapter.getItem(pos));
    }

    @Override
    public void onTouSuClick(int pos) {
        position = pos;
        // The dialog isn't shown here. It opens in onResponseSuccess once the reason list arrives.
        getTuSuData();
    }

    @Override
    public void onOkClickListener(String content,float star) {
        // The loading view stays up until onResponseSuccess or onResponseFailed hides it.
        showLoadingAndStay();
        CommentFactory commentFactory = new CommentFactory();
        // The order is taken from the row saved in position, not from the dialog's arguments.
        commentFactory.setOrder_id(myBuySucaiRecordListAdapter.getItem(position).orders.order_id);
        commentFactory.setContent(content);
        commentFactory.setStar(star);
        String url = commentFactory.getUrlWithQueryString(Constants.URL_ADD_COMMENT);
        AppManager.getInstance().makePostRequest(url,commentFactory.create(),Constants.URL_ADD_COMMENT);
    }

    @Override
    public void onTouSuOkClickListener(TousuListBean.Tousu tousu) {
        showLoadingAndStay();
        TousuFactory tousuFactory = new TousuFactory();
        tousuFactory.setCmid(tousu.cmid);
        tousuFactory.setContent(tousu.content);
        // The complaint combines the chosen reason's cmid and content with the lid of the row
        // saved by onTouSuClick.
        tousuFactory.setLid(myBuySucaiRecordListAdapter.getItem(position).lid);
        String url = tousuFactory.getUrlWithQueryString(Constants.URL_TOUSU_ADD);
        AppManager.getInstance().makePostRequest(url,tousuFactory.create(),Constants.URL_TOUSU_ADD);
    }
}
