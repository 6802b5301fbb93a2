/*
 * Shows a paged grid of students fetched from the server, with pull-down to reload from the start
 * and pull-up to append the next page. A reload happens when the fragment becomes visible, when a
 * native event whose type contains this class's simple name arrives while visible, after a
 * pull-down, and after a successful add or delete. Each reload resets lastId to "0" and pageflag
 * to 0 before getData sends the list request. onResponseSuccess tells replies apart by their url
 * key and stores the server's hasnext and lastid as the cursor for the next pull-up.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.fragment.BaseFragment;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.base.model.BaseBean;
import com.evmeto.musicnotation.buss.factory.ClassFactory;
import com.evmeto.musicnotation.buss.factory.CommonFactory;
import com.evmeto.musicnotation.buss.model.ClassStudentListBean;
import com.evmeto.musicnotation.buss.ui.personalCenter.adapter.StudentListAdapter;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshBase;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyStudentFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<GridView> {
    private PullToRefreshGridView gvClass;
    private TextView tvEmpty;
    private StudentListAdapter studentListAdapter;
    /**
     * Paging cursor sent with each list request; "0" marks a fresh load, and onResponseSuccess
     * clears the list only in that case, so every reload must reset it first.
     */
    private String lastId = "0";
    /**
     * Copied from the server's hasnext; pull-up fetches more only when this is 1, and the starting
     * 0 means no more pages until a reply says otherwise.
     */
    private int hasNext = 0;
    /**
     * Sent as pageflag; pull-up sets it to 1, and every reload sets it back to 0.
     */
    private int pageflag = 0;
    /**
     * Items from all pages loaded so far, handed whole to the adapter after each list reply.
     */
    private ArrayList<ClassStudentListBean.ClassStudent> studentArrayList = new ArrayList<>();

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_class, null);
        return view;
    }

    @Override
    public void initView(View view) {
        // A newly built view always starts from the first page, whatever cursor the previous view
        // left.
        lastId = "0";
        pageflag = 0;
        gvClass = view.findViewById(R.id.gvClass);
        tvEmpty = view.findViewById(R.id.tvEmpty);
        tvEmpty.setText("暂无学员");
        gvClass.setMode(PullToRefreshBase.Mode.BOTH);//设置模式，两个方向的都刷新，其他的还有下拉刷新、上拉加载
        gvClass.setOnRefreshListener(this);

        studentListAdapter = new StudentListAdapter(getActivity(), new StudentListAdapter.OnDelClickListener() {
            @Override
            public void del(int position) {
                // The loading indicator stays up until hideLoading runs in onResponseSuccess or
                // onResponseFailed.
                showLoadingAndStay();
                ClassFactory classFactory = new ClassFactory();
                // The sid of the tapped row is read back from the adapter and sent as a string.
                classFactory.setSid(studentListAdapter.getItem(position).sid + "");
                String url = classFactory.getUrlWithQueryString(Constants.URL_STUDENT_DEL);
                // The tag URL_STUDENT_DEL routes the reply to the delete branch of
                // onResponseSuccess, which reloads from the first page.
                AppManager.getInstance().makePostRequest(url, classFactory.create(), Constants.URL_STUDENT_DEL);
            }
        });
        gvClass.setAdapter(studentListAdapter);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            lastId = "0";
            pageflag = 0;
            getData();
        }
    }

    //接收通知
    @Override
    public void onRecvNativeMessage(TXNativeEvent nativeEvent) {
        super.onRecvNativeMessage(nativeEvent);
        if (nativeEvent.eventType.contains(MyStudentFragment.class.getSimpleName())) {
            if (getUserVisibleHint()) {
                lastId = "0";
                pageflag = 0;
                getData();
            }
        }
    }

    private void getData() {
        CommonFactory commonFactory = new CommonFactory();
        commonFactory.setLastId(lastId);
        commonFactory.setPageflag(pageflag);
        // The list is filtered by whatever search text AppManager.search holds when the request is
        // built.
        commonFactory.setSearch(AppManager.search);
        String url = commonFactory.getUrlWithQueryString(Constants.URL_STUDENT_LIST);
        AppManager.getInstance().makeGetRequest(url, commonFactory.create(), Constants.URL_STUDENT_LIST);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        lastId = "0";
        pageflag = 0;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        if (hasNext == 1) {
            pageflag = 1;
            getData();
        } else {
            //没有更多数据了
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    TXToastUtil.getInstatnce().showMessage(getResources().getString(R.string.list_no_data));
                    gvClass.onRefreshComplete();  //告知控件刷新完成
                }
            };
            handler.sendEmptyMessageDelayed(0, 200);  //0.2秒延迟
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onResponseSuccess(String url, Object obj) {
        hideLoading();
        JSONObject json = (JSONObject) obj;
        // Runs for every reply, including add and delete, so any pending pull indicator is closed.
        gvClass.onRefreshComplete();
        if (url.equals(Constants.URL_STUDENT_LIST)) {
            ClassStudentListBean bean = new Gson().fromJson(json.toString(), ClassStudentListBean.class);
            if (bean.code == 0) {
                // Example: a first load with lastId "0" clears the list, and the server returns
                // lastid "25" with hasnext 1. A pull-up then sends "25" with pageflag 1, and that
                // page is appended rather than replacing the list.
                if (lastId.equals("0")) {
                    studentArrayList.clear();
                }
                hasNext = bean.hasnext;
                lastId = bean.lastid;
                studentArrayList.addAll(bean.data);
                studentListAdapter.setData(studentArrayList);
                // The empty label follows the adapter's count after the merge, so it shows only
                // when no page has returned any student.
                if (studentListAdapter.getCount() == 0) {
                    tvEmpty.setVisibility(View.VISIBLE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                }
            }
        } else if (url.equals(Constants.URL_STUDENT_ADD)) {
            BaseBean bean = new Gson().fromJson(json.toString(), BaseBean.class);
            if (bean.code == 0) {
                // A successful add reloads the list from the first page, just as a delete does.
                lastId = "0";
                pageflag = 0;
                getData();
            }
        }else if (url.equals(Constants.URL_STUDENT_DEL)) {
            BaseBean bean = new Gson().fromJson(json.toString(), BaseBean.class);
            if (bean.code == 0) {
                TXToastUtil.getInstatnce().showMessage("删除成功");
                lastId = "0";
                pageflag = 0;
                getData();
            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent networkEvent) {
        // Failure only closes the indicators; the list and cursor stay as they were, so the next
        // pull-up repeats the same request.
        hideLoading();
        gvClass.onRefreshComplete();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent networkEvent) {

    }
}
