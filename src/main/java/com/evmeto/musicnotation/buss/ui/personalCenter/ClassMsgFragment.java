/*
 * Lists messages of type "1" in a pull-to-refresh list that pages with a last-id cursor. Pull-down
 * resets to page one and pull-up continues only while hasnext is 1. The adapter reports taps
 * through OnOptClickListener: jujue sends status "-1" and tongyi sends "1" for the tapped item's
 * mid as a POST. Responses are told apart by tag: the list uses URL_MSG_LIST plus "1", and the
 * operation uses URL_MSG_OPT itself. A successful operation resets the cursor and reloads page
 * one, so the list comes back from the server.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.fragment.BaseFragment;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.base.model.BaseBean;
import com.evmeto.musicnotation.buss.factory.MsgFactory;
import com.evmeto.musicnotation.buss.factory.MsgOPtFactory;
import com.evmeto.musicnotation.buss.ui.personalCenter.adapter.ClassMsgListAdapter;
import com.evmeto.musicnotation.buss.ui.personalCenter.model.MsgListBean;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshBase;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ClassMsgFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, ClassMsgListAdapter.OnOptClickListener {
    private PullToRefreshListView lvMsg;
    private ClassMsgListAdapter classMsgListAdapter;
    private TextView tvEmpty;
    /**
     * Cursor for paging; "0" marks the first page and makes the next successful list response
     * clear msgArrayList before adding.
     */
    private String lastId = "0";
    /**
     * Server's hasnext flag; pull-up fetches another page only when it is 1.
     */
    private int hasNext = 0;
    /**
     * 0 for first page or refresh, 1 for a following page; sent with every list request.
     */
    private int pageflag = 0;
    private ArrayList<MsgListBean.Msg> msgArrayList = new ArrayList<>();

    public void onResponseSuccess(String urL, Object jsonObject) {
        // Hides the dialog shown by jujue or tongyi as well as any other loading, for both
        // response kinds.
        hideLoading();
        JSONObject jobj = (JSONObject) jsonObject;
        lvMsg.onRefreshComplete();
        if (urL.equals(Constants.URL_MSG_LIST + "1")) {
            MsgListBean msgListBean = new Gson().fromJson(jobj.toString(), MsgListBean.class);
            if (msgListBean.code == 0) {
                // lastId still holds the cursor of this request here, so a reload after an
                // operation or a pull-down replaces the list instead of appending.
                if (lastId.equals("0")) {
                    msgArrayList.clear();
                }
                hasNext = msgListBean.hasnext;
                lastId = msgListBean.lastid;
                msgArrayList.addAll(msgListBean.data);
                classMsgListAdapter.setData(msgArrayList);
                if (classMsgListAdapter.getCount() == 0) {
                    tvEmpty.setVisibility(View.VISIBLE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                }
            }
        } else if (urL.equals(Constants.URL_MSG_OPT)) {
            BaseBean baseBean = new Gson().fromJson(jobj.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                // After a successful status change, the whole list is fetched again from page one,
                // not patched locally.
                lastId = "0";
                pageflag = 0;
                getData();
            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        // Also hides the loading shown by jujue or tongyi, so a failed POST does not leave the
        // dialog up.
        hideLoading();
        lvMsg.onRefreshComplete();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override

    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_sys_msg, null);
    }

    @Override

    public void initView(View view) {
        lastId = "0";
        pageflag = 0;
        lvMsg = (PullToRefreshListView) view.findViewById(R.id.lvMsg);
        tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
        // Overrides the layout's empty text for this message list.
        tvEmpty.setText("暂无消息");
        lvMsg.setMode(PullToRefreshBase.Mode.BOTH);
        lvMsg.setOnRefreshListener(this);
        classMsgListAdapter = new ClassMsgListAdapter(getActivity(), this);
        lvMsg.setAdapter(classMsgListAdapter);
        getData();

    }


    @Override
    public void initData() {

    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * 消息列表
     */
    private void getData() {
        MsgFactory msgFactory = new MsgFactory();
        msgFactory.setLastId(lastId);
        msgFactory.setPageflag(pageflag);
        // Type "1" matches the "1" suffix on the tag, which is how onResponseSuccess recognises
        // this reply.
        msgFactory.setType("1");
        String url = msgFactory.getUrlWithQueryString(Constants.URL_MSG_LIST);
        AppManager.getInstance().makeGetRequest(url, msgFactory.create(), Constants.URL_MSG_LIST + "1");
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        lastId = "0";
        pageflag = 0;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        if (hasNext == 1) {
            pageflag = 1;
            getData();
        } else {
            // Sends nothing when the last page was reached; after 200 ms it shows the no-data
            // toast and closes the pull-up indicator, leaving the cursor unchanged.
            new Handler() {
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    TXToastUtil.getInstatnce().showMessage(getResources().getString(R.string.list_no_data));
                    lvMsg.onRefreshComplete();
                }

                ;
            }.sendEmptyMessageDelayed(0, 200);

        }
    }

    /**
     * Builds a POST carrying the message id and the new status; its tag is the bare URL_MSG_OPT
     * constant.
     */
    private void opt(String mid, String status) {
        MsgOPtFactory msgOPtFactory = new MsgOPtFactory();
        msgOPtFactory.setMid(mid);
        msgOPtFactory.setStatus(status);
        String url = msgOPtFactory.getUrlWithQueryString(Constants.URL_MSG_OPT);
        AppManager.getInstance().makePostRequest(url, msgOPtFactory.create(), Constants.URL_MSG_OPT);
    }


    @Override
    public void jujue(int position) {
        // The loading dialog stays until onResponseSuccess or onResponseFailed hides it.
        showLoadingAndStay();
        // position indexes the adapter's current data, which is msgArrayList as last set after a
        // list response.
        opt(classMsgListAdapter.getItem(position).mid, "-1");
    }

    @Override
    public void tongyi(int position) {
        showLoadingAndStay();
        opt(classMsgListAdapter.getItem(position).mid, "1");
    }
}
