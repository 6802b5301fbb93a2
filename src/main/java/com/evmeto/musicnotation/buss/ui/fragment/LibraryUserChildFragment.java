/*
 * Shows one category's users in a pull-to-refresh grid, paged by a cursor the server returns.
 * initView reads the category id from the "lcid" argument and loads the first page. Becoming
 * visible, a pull-down, or a native event whose type contains this class's simple name reloads the
 * first page. A pull-up asks for the next page only while the last response said more exist.
 * Requests send lastId and pageflag, and onResponseSuccess stores the new cursor and hasNext and
 * then replaces or extends userInfoArrayList before handing it to the adapter.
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
import com.evmeto.musicnotation.buss.factory.LibFactory;
import com.evmeto.musicnotation.buss.model.LibListBean;
import com.evmeto.musicnotation.buss.model.UserInfoBean;
import com.evmeto.musicnotation.buss.ui.activity.LibUserPageActivity;
import com.evmeto.musicnotation.buss.ui.adapter.LibUserListAdapter;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshBase;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

import org.json.JSONObject;

public class LibraryUserChildFragment extends BaseFragment
       implements PullToRefreshBase.OnRefreshListener2<GridView> {

    private PullToRefreshGridView gvLib;
    private TextView tvEmpty;

    /**
     * Cursor sent with each request; "0" asks for the first page, and each successful response
     * overwrites it with the server's lastid.
     */
    private String lastId="0";
    /**
     * 1 when the last page response said more pages exist; onPullUpToRefresh checks it before
     * asking for another page.
     */
    private int hasNext=0;
    /**
     * 0 for a first-page request and 1 for a following page; it is set only on the request paths
     * and read when the response arrives.
     */
    private int pageflag=0;
    /**
     * Category id from the "lcid" argument; it goes into the request and into the tag that
     * onResponseSuccess matches, so only a response tagged with this fragment's category is
     * handled.
     */
    private String curCid = "";

    private LibUserListAdapter libListAdapter;

    /**
     * Accumulates pages for the adapter until a first-page response clears it.
     */
    private ArrayList<UserInfoBean.UserInfo> userInfoArrayList = new ArrayList<>();

    @Override
    public void onResponseSuccess(String type, Object object) {
        hideLoading();
        JSONObject jsonObject = (JSONObject)object;
        // The refresh indicator stops for every response, even one with another tag or a nonzero
        // code.
        gvLib.onRefreshComplete();
        if( type.equals(Constants.URL_LIB_USER_LIST+""+curCid) ){
            LibListBean listBean = new Gson().fromJson(jsonObject.toString(), LibListBean.class);
            // With a nonzero code the list, cursor and hasNext keep their previous values.
            if( listBean.code == 0 ){
                // A pageflag of 0 marks a first-page load, so only then is the list replaced and
                // later pages append; unlike lastId, pageflag is not overwritten by a response.
                if( pageflag == 0 ){
                    userInfoArrayList.clear();
                }
                hasNext = listBean.hasnext;
                lastId = listBean.lastid;
                userInfoArrayList.addAll(listBean.data);

                libListAdapter.setData(userInfoArrayList);
                // The count is taken after the update, so the empty view shows only when the whole
                // list, not just the latest page, is empty.
                if( libListAdapter.getCount() == 0 ){
                    tvEmpty.setVisibility(View.VISIBLE);
                }else{
                    tvEmpty.setVisibility(View.GONE);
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
        return inflater.inflate(R.layout.fragment_library_child,null);
    }

    @Override
    public void initView(View rootView) {
        // The fields outlive a recreated view, so the cursor and flag are reset before this first
        // load.
        lastId="0";
        pageflag=0;
        // getArguments() must have been set; without arguments this line throws a
        // NullPointerException.
        curCid = getArguments().getString("lcid");
        gvLib = (PullToRefreshGridView)rootView.findViewById(R.id.gvLib);
        tvEmpty = (TextView)rootView.findViewById(R.id.tvEmpty);

        // BOTH enables pull-down, which reloads the first page, and pull-up, which fetches the
        // next one.
        gvLib.setMode(PullToRefreshBase.Mode.BOTH);
        gvLib.setOnRefreshListener(this);

        libListAdapter = new LibUserListAdapter(getActivity());
        gvLib.setAdapter(libListAdapter);

        gvLib.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), LibUserPageActivity.class);
                intent.putExtra("user",libListAdapter.getItem(position));
                intent.putExtra("position",position);
                startActivity(intent);
            }
        });

        getData();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A page shown before its view (and its lcid) exists loads in initView: a load here would
        // ask for every class's creators under the tag of LibraryFragment's user list.
        if( isVisibleToUser && gvLib != null ){
            lastId="0";
            pageflag=0;
            getData();
        }
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent e) {
        super.onRecvNativeMessage(e);
        // The check uses contains, not equals, so any event type that includes the simple name
        // triggers a reload, and only while this page is visible.
        if( e.eventType.contains(LibraryUserChildFragment.class.getSimpleName()) && getUserVisibleHint() ){
            lastId="0";
            pageflag=0;
            getData();
        }
    }

    private void getData(){
        LibFactory libFactory = new LibFactory();
        libFactory.setLid(curCid);
        libFactory.setLastId(lastId);
        libFactory.setPageflag(pageflag);
        // AppManager.search is a static value, so the current search text also filters this list.
        libFactory.setSearch(AppManager.search);
        String url = libFactory.getUrlWithQueryString(Constants.URL_LIB_USER_LIST);

        // The third argument is the tag passed back as type to onResponseSuccess.
        AppManager.getInstance().makeGetRequest(url,libFactory.create(), Constants.URL_LIB_USER_LIST+""+curCid);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        lastId = "0";
        pageflag=0;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // lastId is kept here, so the request continues from the cursor the previous response
        // stored.
        if( hasNext == 1 ){
            pageflag = 1;
            getData();
        }else{
            // With no further page, a Handler on the calling thread shows a no-more-data toast and
            // stops the refresh indicator 200 ms later rather than inside this callback.
            new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    TXToastUtil.getInstatnce().showMessage(getResources().getString(R.string.list_no_data));
                    gvLib.onRefreshComplete();
                }
            }.sendEmptyMessageDelayed(0,200);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
