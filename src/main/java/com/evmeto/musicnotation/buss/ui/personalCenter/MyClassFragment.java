/*
 * Shows the user's classes in a pull-to-refresh grid, paged with a lastId cursor and a pageflag: a
 * request sent with lastId "0" replaces the list, later requests append to it, and hasnext 1
 * allows another pull-up. Successful responses tagged with the class create, user-add, dissolve
 * and update URLs restart loading from the first page. A native event whose type contains this
 * class's simple name does the same while the fragment is visible. getData sends only the list
 * request and includes the shared AppManager.search value, and tapping a class opens
 * ClassStudentActivity with that class item.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter;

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
import com.evmeto.musicnotation.buss.factory.CommonFactory;
import com.evmeto.musicnotation.buss.model.ClassListBean;
import com.evmeto.musicnotation.buss.ui.personalCenter.adapter.ClassListAdapter;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshBase;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyClassFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<GridView> {

    private PullToRefreshGridView gvClass;
    private TextView tvEmpty;
    private ClassListAdapter classListAdapter;
    /**
     * Cursor for the next page; "0" marks a first-page load.
     */
    private String lastId = "0";
    private int hasNext = 0;
    private int pageflag = 0;
    private ArrayList<ClassListBean.Class> classArrayList = new ArrayList<>();

    @Override
    public void onResponseSuccess(String url, Object data) {
        hideLoading();

        JSONObject response = (JSONObject) data;

        // Called before the tag check, so the pull indicator stops on every successful response.
        gvClass.onRefreshComplete();

        if (url.equals(Constants.URL_CLASS_LIST)) {
            ClassListBean classListBean = new Gson().fromJson(response.toString(), ClassListBean.class);
            if (classListBean.code == 0) {
                // Checked before lastId takes the response's lastid, so only a first-page response
                // clears the list.
                if(lastId.equals("0")) {
                    classArrayList.clear();
                }
                hasNext = classListBean.hasnext;
                lastId = classListBean.lastid;
                classArrayList.addAll(classListBean.data);
                classListAdapter.setData(classArrayList);

                if (classListAdapter.getCount() == 0) {
                    tvEmpty.setVisibility(View.VISIBLE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                }
            }
        } else if (url.equals(Constants.URL_CLASS_CREATE)) {
            BaseBean baseBean = new Gson().fromJson(response.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                // The list and adapter are emptied at once, so the grid shows no rows until the
                // reload answers.
                classArrayList.clear();
                classListAdapter.setData(classArrayList);
                lastId = "0";
                pageflag = 0;

                getData();
            }
        } else if (url.equals(Constants.URL_CLASS_USER_ADD)) {
            BaseBean baseBean = new Gson().fromJson(response.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                classArrayList.clear();
                classListAdapter.setData(classArrayList);
                lastId = "0";
                pageflag = 0;

                getData();
            }
        } else if (url.equals(Constants.URL_CLASS_DISSOLVE)) {
            BaseBean baseBean = new Gson().fromJson(response.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                classArrayList.clear();
                classListAdapter.setData(classArrayList);
                lastId = "0";
                pageflag = 0;

                getData();
            }
        } else if (url.equals(Constants.URL_CLASS_UPDATE)) {
            BaseBean baseBean = new Gson().fromJson(response.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                // Unlike the three cases above, the current rows stay visible here; they are
                // replaced when the first-page response arrives, since lastId is reset to "0".
                lastId = "0";
                pageflag = 0;

                getData();
            }
        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_class, null);
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);

        // Uses contains rather than equals, so any event type that includes the simple name
        // triggers a reload.
        if(event.eventType.contains(MyClassFragment.class.getSimpleName())) {
            // Reloads only when getUserVisibleHint reports the fragment visible; otherwise the
            // event is dropped.
            if (getUserVisibleHint()) {
                lastId = "0";
                pageflag = 0;
                getData();
            }
        }
    }

    @Override
    public void initView(View v) {
        lastId = "0";
        pageflag = 0;

        gvClass = (PullToRefreshGridView) v.findViewById(R.id.gvClass);
        tvEmpty = (TextView) v.findViewById(R.id.tvEmpty);
        tvEmpty.setText("暂无班级");
        gvClass.setMode(PullToRefreshBase.Mode.BOTH);
        gvClass.setOnRefreshListener(this);

        classListAdapter = new ClassListAdapter(getActivity());
        gvClass.setAdapter(classListAdapter);

        gvClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), ClassStudentActivity.class);
                // The adapter item is put into the intent directly, so the class item type has to
                // be storable as an intent extra.
                intent.putExtra("class", classListAdapter.getItem(i));
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        // initData starts the first load; initView also resets the cursor but sends nothing.
        lastId = "0";
        pageflag = 0;
        getData();
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        // Only the pull indicator is stopped on failure.
        gvClass.onRefreshComplete();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public void onClick(View v) {

    }

    private void getData() {
        CommonFactory classListFactory = new CommonFactory();
        classListFactory.setLastId(lastId);
        classListFactory.setPageflag(pageflag);
        // AppManager.search is read each time a request is built, so a change to it takes effect
        // on the next load.
        classListFactory.setSearch(AppManager.search);
        String url = classListFactory.getUrlWithQueryString(Constants.URL_CLASS_LIST);
        AppManager.getInstance().makeGetRequest(url, classListFactory.create(), Constants.URL_CLASS_LIST);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
        lastId = "0";
        pageflag = 0;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
        // With hasNext 1, lastId still holds the last response's lastid, so only pageflag changes
        // to continue from there.
        if(hasNext==1) {
            pageflag = 1;
            getData();
        } else {
            // When there is no further page, a Handler shows the no-data toast and stops the pull
            // indicator after 200 ms.
            new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    TXToastUtil.getInstatnce().showMessage(getResources().getString(R.string.list_no_data));
                    gvClass.onRefreshComplete();
                }
            }.sendEmptyMessageDelayed(0, 200);
        }
    }
}
