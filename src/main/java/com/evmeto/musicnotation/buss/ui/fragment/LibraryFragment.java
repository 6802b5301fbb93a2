/*
 * Shows a library grid of published books that can be filtered by sort order, style class, paid or
 * free, and publishing user, and that loads page by page. Each filter tap writes a field, resets
 * paging to the first page and calls getData. getData copies every filter field into one reused
 * LibFactory and sends a tagged GET. onResponseSuccess tells the replies apart by tag: the class
 * list fills the style grid, user pages fill the user list, and book pages fill the main grid. The
 * class list and first user page load once in initData. The book list loads on resume, on becoming
 * visible, on a matching native event and on pull-down, and pull-up appends the next page while
 * hasNext is 1.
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
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.fragment.BaseFragment;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.factory.CommonFactory;
import com.evmeto.musicnotation.buss.factory.LibFactory;
import com.evmeto.musicnotation.buss.model.LibClassBean;
import com.evmeto.musicnotation.buss.model.LibUserBookBean;
import com.evmeto.musicnotation.buss.model.UserInfoBean;
import com.evmeto.musicnotation.buss.model.UserListBean;
import com.evmeto.musicnotation.buss.ui.activity.BasicEditMusicActivity;
import com.evmeto.musicnotation.buss.ui.activity.EditKejianActivity;
import com.evmeto.musicnotation.buss.ui.activity.EditMusicActivity;
import com.evmeto.musicnotation.buss.ui.activity.NoteActivity;
import com.evmeto.musicnotation.buss.ui.adapter.LibParamSelectAdapter;
import com.evmeto.musicnotation.buss.ui.adapter.YifabuPuziListAdapter;
import com.evmeto.musicnotation.buss.ui.personalCenter.MsgCenterActivity;
import com.evmeto.musicnotation.buss.view.ChooseEditMusicTypeDialog;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.TXGridViewForScrollView;
import com.tincent.android.view.TXListViewForScrollView;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshBase;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshGridView;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 仓库
 */
public class LibraryFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<GridView> {
    /**
     * Set to pull from the end only, so pulling here just asks for the next page of the user
     * filter list.
     */
    private PullToRefreshScrollView scrollView;//外层
    private TXGridViewForScrollView gvPaixu;//排序
    private TXGridViewForScrollView gvFengge;//风格
    private TXGridViewForScrollView gvLeiBie;//类别
    private TXListViewForScrollView lvYonghu;//用户
    private LinearLayout llEmpty;//空页面
    /**
     * Main book grid; pull-down reloads the first page and pull-up appends the next one.
     */
    private PullToRefreshGridView gvLib;

    private LibParamSelectAdapter paixuAdapter;
    private LibParamSelectAdapter fenLeiAdapter;
    private LibParamSelectAdapter leibieAdapter;
    private LibParamSelectAdapter yonghuAdapter;
    /**
     * Index 0 is "全部" and the rest follow libClassBean.data in order, so grid position i maps to
     * data index i - 1.
     */
    private ArrayList<String> mTitleDataList = new ArrayList<>();
    /**
     * Rebuilt in full from userInfos on every user page, with the same "全部" offset of one.
     */
    private ArrayList<String> mYonghuDataList = new ArrayList<>();
    /**
     * Grows with each user page and is never cleared here; the user list click resolves positions
     * against it.
     */
    private ArrayList<UserInfoBean.UserInfo> userInfos = new ArrayList<>();
    private YifabuPuziListAdapter puziListAdapter;

    /**
     * lastId "0" asks for the first page. pageflag is 0 for a fresh load and 1 for the next page;
     * a response that arrives while it is 0 replaces userBookArrayList instead of appending.
     */
    private String lastId = "0";
    /**
     * Copied from each book response; onPullUpToRefresh only asks for more when it is 1.
     */
    private int hasNext = 0;
    private int pageflag = 0;
    /**
     * Raw position in the paid/free grid (0 全部, 1 收费, 2 免费), sent unchanged.
     */
    private int free = 0;
    /**
     * Position in the sort grid plus one, so 热度 gives 1 and 名称 gives 2; the default 1 matches the
     * first entry.
     */
    private int sort = 1;
    /**
     * Empty means no class filter (the "全部" entry).
     */
    private String lcid = "";
    /**
     * Empty means no user filter (the "全部" entry).
     */
    private String uid = "";
    private ArrayList<LibUserBookBean.LibUserBook> userBookArrayList = new ArrayList<>();
    /**
     * Created on the first getData and reused after that. getData rewrites every filter from the
     * fields above, so the fields decide what is sent.
     */
    private LibFactory factory;

    /**
     * Kept so that taps on the style grid can turn a position back into an lcid.
     */
    private LibClassBean libClassBean;

    /**
     * Cursor, flag and has-next value for the user filter list, kept apart from the book list
     * paging.
     */
    private String lastIdUser = "0";
    private int hasNextUser = 0;
    private int pageflagUser = 0;


    @Override
    public void onResponseSuccess(String url, Object result) {
        hideLoading();
        JSONObject jObj = (JSONObject) result;
        if (url.equals(Constants.URL_LIB_CLASS_LIST)) {
            // Parsed into the field so the style click listener can read lcid values later.
            libClassBean = new Gson().fromJson(jObj.toString(), LibClassBean.class);
            if (libClassBean.code == 0) {
                mTitleDataList.clear();
                mTitleDataList.add("全部");
                for (LibClassBean.LibraryClass lc : libClassBean.data) {
                    mTitleDataList.add(lc.name);
                }
                fenLeiAdapter.setData(mTitleDataList);
            }
        } else if (url.equals(Constants.URL_LIB_USER_LIST)) {
            scrollView.onRefreshComplete();
            // This local UserListBean has the same name as the libClassBean field and hides it
            // inside this branch, so the field is left unchanged.
            UserListBean libClassBean = new Gson().fromJson(jObj.toString(), UserListBean.class);
            if (libClassBean.code == 0) {
                hasNextUser = libClassBean.hasnext;
                lastIdUser = libClassBean.lastid;
                // New users are appended and the names list is rebuilt from every user loaded so
                // far.
                userInfos.addAll(libClassBean.data);

                mYonghuDataList.clear();
                mYonghuDataList.add("全部");
                for (UserInfoBean.UserInfo lc : userInfos) {
                    mYonghuDataList.add(lc.nickname);
                }
                yonghuAdapter.setData(mYonghuDataList);
            }
        } else if (url.equals(Constants.URL_LIB_LIST_NEW + "quanminpuku")) {
            // The tag carries the "quanminpuku" suffix that getData appends, which keeps it apart
            // from the per-class tags used by LibraryUserBookFragment.
            gvLib.onRefreshComplete();
            LibUserBookBean libClassUserBookBean = new Gson().fromJson(jObj.toString(), LibUserBookBean.class);
            if (libClassUserBookBean.code == 0) {
                // pageflag 0 means the request was a first-page load, so old rows are dropped.
                // lastId would not tell: onResume and setUserVisibleHint both load the first page
                // on opening, and the first answer already moves lastId on.
                if (pageflag == 0) {
                    userBookArrayList.clear();
                }
                hasNext = libClassUserBookBean.hasnext;
                lastId = libClassUserBookBean.lastid;
                userBookArrayList.addAll(libClassUserBookBean.data);
                puziListAdapter.setData(userBookArrayList);
                // The empty view follows the total row count after merging, not the size of this
                // page.
                if (puziListAdapter.getCount() == 0) {
                    llEmpty.setVisibility(View.VISIBLE);
                } else {
                    llEmpty.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        scrollView.onRefreshComplete();
        gvLib.onRefreshComplete();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        scrollView.onRefreshComplete();
        gvLib.onRefreshComplete();
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_library, null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the first page with the current filters.
        lastId = "0";
        pageflag = 0;
        getData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming the visible page in a pager also reloads the first page.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            lastId = "0";
            pageflag = 0;
            getData();
        }
    }


    @Override
    public void onClick(View v) {
        // The message-centre entry is the only view handled here.
        if(v.getId() == R.id.rlMsg){
            startActivity(new Intent(getActivity(),MsgCenterActivity.class));
        }
    }

    @Override
    public void initView(View view) {
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollView);
        gvPaixu = (TXGridViewForScrollView) view.findViewById(R.id.gvPaixu);
        gvFengge = (TXGridViewForScrollView) view.findViewById(R.id.gvFengge);
        gvLeiBie = (TXGridViewForScrollView) view.findViewById(R.id.gvLeiBie);
        lvYonghu = (TXListViewForScrollView) view.findViewById(R.id.lvYonghu);
        llEmpty = (LinearLayout) view.findViewById(R.id.llEmpty);
        gvLib = (PullToRefreshGridView) view.findViewById(R.id.gvLib);
        // Pull-down calls onPullDownToRefresh and pull-up calls onPullUpToRefresh on this
        // fragment.
        gvLib.setMode(PullToRefreshBase.Mode.BOTH);
        gvLib.setOnRefreshListener(this);
        puziListAdapter = new YifabuPuziListAdapter(getActivity());
        puziListAdapter.setType(0);
        gvLib.setAdapter(puziListAdapter);

        paixuAdapter = new LibParamSelectAdapter(getActivity());
        fenLeiAdapter = new LibParamSelectAdapter(getActivity());
        leibieAdapter = new LibParamSelectAdapter(getActivity());
        yonghuAdapter = new LibParamSelectAdapter(getActivity());
        gvPaixu.setAdapter(paixuAdapter);
        gvFengge.setAdapter(fenLeiAdapter);
        gvLeiBie.setAdapter(leibieAdapter);
        lvYonghu.setAdapter(yonghuAdapter);

        gvPaixu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Sort positions map to sort values, so tapping 名称 at i = 1 sets sort to 2.
                paixuAdapter.setCurPosition(i);
                showLoadingAndStay();
                lastId = "0";
                pageflag = 0;
                sort = i + 1;
                factory.setSort(sort);
                getData();
            }
        });
        gvFengge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                fenLeiAdapter.setCurPosition(i);
                showLoadingAndStay();
                lastId = "0";
                pageflag = 0;
                // Position 0 clears the class filter. Position 3, for example, uses
                // libClassBean.data.get(2).lcid.
                if (i == 0) {
                    lcid = "";
                    factory.setLid("");
                } else {
                    lcid = libClassBean.data.get(i - 1).lcid;
                    factory.setLid(libClassBean.data.get(i - 1).lcid);
                }
                getData();
            }
        });
        gvLeiBie.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                leibieAdapter.setCurPosition(i);
                showLoadingAndStay();
                lastId = "0";
                pageflag = 0;
                // The position is stored and sent as the free value unchanged.
                free = i;
                factory.setFree(i);
                getData();
            }
        });
        lvYonghu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                yonghuAdapter.setCurPosition(i);
                showLoadingAndStay();
                lastId = "0";
                pageflag = 0;
                if (i == 0) {
                    uid = "";
                    factory.setUid("");
                } else {
                    // position 0 is "全部", so users start at position 1
                    uid = userInfos.get(i - 1).uid;
                    factory.setUid(userInfos.get(i - 1).uid);
                }
                getData();
            }
        });
        gvLib.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A published courseware (type 1) opens in EditKejianActivity, as in the creator's
                // page; a score in NoteActivity.
                Intent intent = new Intent(getActivity(), puziListAdapter.getItem(i).type == 1 ? EditKejianActivity.class : NoteActivity.class);
                // Coursewares receive the id as "cid" and scores as "id"; both open read-only with
                // type 2.
                intent.putExtra(puziListAdapter.getItem(i).type == 1 ? "cid" : "id", puziListAdapter.getItem(i).lid);
                intent.putExtra("type", 2);
                intent.putExtra("isEdit", false);
                startActivity(intent);
            }
        });
        // The order of this list fixes the sort values 1 and 2 set by the sort click listener.
        ArrayList<String> sortList = new ArrayList<>();
        sortList.add("热度");
        sortList.add("名称");
        paixuAdapter.setData(sortList);
        // The order of this list fixes the free values 0, 1 and 2.
        ArrayList<String> typeList = new ArrayList<>();
        typeList.add("全部");
        typeList.add("收费");
        typeList.add("免费");
        leibieAdapter.setData(typeList);
        view.findViewById(R.id.btnCreate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choice 0 opens BasicEditMusicActivity with edit_type 0; any other choice opens
                // EditMusicActivity with edit_type 1 and fromPage 0.
                new ChooseEditMusicTypeDialog(getActivity(), new ChooseEditMusicTypeDialog.OnChooseListener() {
                    @Override
                    public void choose(int type) {
                        Intent intent = new Intent();
                        if (type == 0) {
                            intent.putExtra("edit_type", 0);
                            intent.setClass(getActivity(), BasicEditMusicActivity.class);
                        } else {
                            intent.putExtra("edit_type", 1);
                            intent.putExtra("fromPage", 0);
                            intent.setClass(getActivity(), EditMusicActivity.class);
                        }
                        startActivity(intent);
                    }
                }).show();
            }
        });
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // pageflagUser stays 1 after this point, and lastIdUser from the last reply gives
                // the cursor.
                if (hasNextUser == 1) {
                    pageflagUser = 1;
                    getUserData();
                } else {
                    // A Handler created on the main thread shows the no-more-data toast after 200
                    // ms and then ends this pull.
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            TXToastUtil.getInstatnce().showMessage(getResources().getString(R.string.list_no_data));
                            scrollView.onRefreshComplete();
                        }
                    };
                    handler.sendEmptyMessageDelayed(0, 200);
                }
            }
        });
    }

    @Override
    public void initData() {
        showLoadingAndStay();
        getClassList();
        getUserData();
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        // Any native event whose type contains this class's simple name reloads the first page,
        // but only while the fragment is visible to the user.
        if (event.eventType.contains(LibraryFragment.class.getSimpleName())) {
            if (getUserVisibleHint()) {
                showLoadingAndStay();
                lastId = "0";
                pageflag = 0;
                getData();
            }
        }
    }

    private void getClassList() {
        // A local factory that hides the field; the class list takes no paging or filter
        // parameters.
        CommonFactory factory = new CommonFactory();
        String url = factory.getUrlWithQueryString(Constants.URL_LIB_CLASS_LIST);
        AppManager.getInstance().makeGetRequest(url, factory.create(), Constants.URL_LIB_CLASS_LIST);
    }

    private void getUserData() {
        // A fresh factory for each user request, so user paging never changes the shared book-list
        // factory.
        LibFactory factory = new LibFactory();
        factory.setLastId(lastIdUser);
        factory.setPageflag(pageflagUser);
        String url = factory.getUrlWithQueryString(Constants.URL_LIB_USER_LIST);
        AppManager.getInstance().makeGetRequest(url, factory.create(), Constants.URL_LIB_USER_LIST);
    }

    private void getData() {
        if (factory == null) {
            factory = new LibFactory();
        }
        factory.setLastId(lastId);
        factory.setPageflag(pageflag);
        // The search term is read from shared AppManager state each time a request is sent.
        factory.setSearch(AppManager.search);
        factory.setType("0");
        factory.setFree(free);
        factory.setSort(sort);
        factory.setUid(uid);
        factory.setLid(lcid);
        String url = factory.getUrlWithQueryString(Constants.URL_LIB_LIST_NEW);
        // The tag suffix tells this fragment's book replies apart in onResponseSuccess.
        AppManager.getInstance().makeGetRequest(url, factory.create(), Constants.URL_LIB_LIST_NEW + "quanminpuku");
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
            // pageflag stays 1 until a reset sets it back to 0, so the next reply is appended.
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
