/*
 * Shows the user's materials as a paged, draggable grid of items and folders. It lets the user
 * open folders and step back out, create, rename, move, delete and reorder entries, and start
 * course, task or publish flows from one item. Each request goes through AppManager with a tag
 * string, and onResponseSuccess chooses its handler by that tag; most successful changes reload
 * the first page of the current folder. Paging shares lastId, pageflag and hasNext, curPid is the
 * folder on screen, and dirInfoArrayList is the back stack. curPosition is set by a long press and
 * read later by the rename, move, delete, reorder and fetch-all request builders.
 */
package com.evmeto.musicnotation.buss.ui.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.fragment.BaseFragment;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.base.model.BaseBean;
import com.evmeto.musicnotation.buss.factory.AddFileFactory;
import com.evmeto.musicnotation.buss.factory.CommonFactory;
import com.evmeto.musicnotation.buss.factory.PriceFactory;
import com.evmeto.musicnotation.buss.factory.SucaiFactory;
import com.evmeto.musicnotation.buss.factory.UpdateFileFactory;
import com.evmeto.musicnotation.buss.model.DirInfo;
import com.evmeto.musicnotation.buss.model.LibClassBean;
import com.evmeto.musicnotation.buss.model.PriceListBean;
import com.evmeto.musicnotation.buss.model.SucaiListBean;
import com.evmeto.musicnotation.buss.ui.activity.BasicEditMusicActivity;
import com.evmeto.musicnotation.buss.ui.activity.CreateKejianActivity;
import com.evmeto.musicnotation.buss.ui.activity.CreateTaskActivity;
import com.evmeto.musicnotation.buss.ui.activity.EditMusicActivity;
import com.evmeto.musicnotation.buss.ui.activity.NoteActivity;
import com.evmeto.musicnotation.buss.ui.activity.SelectSucaiActivity;
import com.evmeto.musicnotation.buss.ui.adapter.KejianListAdapter;
import com.evmeto.musicnotation.buss.ui.adapter.SelectSucaiListAdapter;
import com.evmeto.musicnotation.buss.view.AddDirDialog;
import com.evmeto.musicnotation.buss.view.AddPopWindow;
import com.evmeto.musicnotation.buss.view.ChooseEditMusicTypeDialog;
import com.evmeto.musicnotation.buss.view.ErrorDialog;
import com.evmeto.musicnotation.buss.view.FabupuziDialog;
import com.evmeto.musicnotation.buss.view.ItemOptPopWindow;
import com.evmeto.musicnotation.buss.view.RenameFileDialog;
import com.evmeto.musicnotation.buss.view.SortPopWindow;
import com.evmeto.musicnotation.buss.view.SuCaiSortDialog;
import com.evmeto.musicnotation.buss.view.SucaiDirDialog;
import com.evmeto.musicnotation.buss.view.drag.DragGridView;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshBase;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The listener interfaces let each pop window, dialog, adapter and the pull-to-refresh view call
 * back into this fragment, so every user action ends up in one of the overridden methods below.
 */
public class MySucaiFragment extends BaseFragment implements AddPopWindow.OnAddListener,
        SortPopWindow.OnSortListener, AddDirDialog.OnAddClickListener, KejianListAdapter.OnItemLongClick, RenameFileDialog.OnOkClickListener, ItemOptPopWindow.OnItemLongClickTypeListener, SucaiDirDialog.OnOkClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {
    private SelectSucaiListAdapter sucaiListAdapter;
    private LinearLayout llOpt;
    private TextView tvTitle;
    private TextView tvAdd;
    private TextView tvSort;
    private TextView tvEmpty;
    private TextView tvSelect;

    private DragGridView gvSucai;

    private AddPopWindow addPopWindow;
    private SortPopWindow sortPopWindow;
    private SucaiDirDialog sucaiDirDialog;
    private ItemOptPopWindow itemOptPopWindow;
    private RenameFileDialog renameFileDialog;

    /**
     * "0" requests the first page; after each list response it holds the cursor the server
     * returned in bean.lastid.
     */
    private String lastId = "0";
    /**
     * The server reports 1 when more pages exist; onPullUpToRefresh checks this before asking for
     * the next page.
     */
    private int hasNext = 0;
    private int pageflag = 0;
    /**
     * Adapter position of the item last long-pressed. The option handlers and request builders
     * look up the item at this position when they run, not when it was pressed.
     */
    private int curPosition = 0;
    /**
     * mid of the folder now shown; 0 is the top level, and every reload passes this to getData.
     */
    private int curPid = 0;
    /**
     * Name sent by the last rename request, copied onto the local item once the server accepts it.
     */
    private String curName = "";
    /**
     * Sort key sent with every list request: "" for default, "create_time" or "name", set in
     * onSelect.
     */
    private String curSort = "";
    private ArrayList<SucaiListBean.Sucai> sucaiArrayList = new ArrayList<>();
    /**
     * Entries handed to the folder picker dialog; it is cleared and refilled before each show.
     */
    private ArrayList<SucaiListBean.Sucai> sucaiDirArrayList = new ArrayList<>();
    /**
     * Back stack of opened folders. Each entry holds the parent id (pid) and name of a folder that
     * was entered; onItemClick pushes and a tap on tvTitle pops.
     */
    private ArrayList<DirInfo> dirInfoArrayList = new ArrayList<>();
    private PullToRefreshScrollView pullToRefreshScrollView;

    private FabupuziDialog fabupuziDialog;
    private SuCaiSortDialog suCaiSortDialog;
    /**
     * Filled by the class list response requested in initData and needed by the publish dialog;
     * null until that response arrives.
     */
    private LibClassBean libClassBean;
    private PriceListBean priceListBean;

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_sucai, null);
    }

    @Override
    public void onResponseSuccess(String url, Object response) {
        hideLoading();
        JSONObject jobj = (JSONObject) response;
        // Tags are matched exactly. Some are a base URL plus a suffix, so one endpoint can have
        // several handlers: sortSucai and update both post to URL_MATERIAL_UPDATE, but only the
        // "sort" tag reloads the list, while the plain tag patches the renamed item locally.
        if (url.equals(Constants.URL_MATERIAL_LIST)) {
            SucaiListBean bean = new Gson().fromJson(jobj.toString(), SucaiListBean.class);
            if (bean.code == 0) {
                // pageflag 0 marks a first-page load, so the list is cleared before adding; any
                // other pageflag appends the page. Every reload path must reset pageflag to 0 (and
                // lastId to "0") before getData, or the old items stay and the new ones pile up
                // behind them.
                if (pageflag == 0)
                    sucaiArrayList.clear();
                // Keep the server's paging state for the next pull-up; lastId becomes the cursor
                // for the following page.
                hasNext = bean.hasnext;
                lastId = bean.lastid;
                sucaiArrayList.addAll(bean.data);
                sucaiListAdapter.setData(sucaiArrayList);
                // Decide emptiness from the adapter after setData, so it reflects the merged list,
                // not just this page.
                if(sucaiListAdapter.getCount()==0)
                    tvEmpty.setVisibility(View.VISIBLE);
                else
                    tvEmpty.setVisibility(View.GONE);
            }
        } else if (url.equals(Constants.URL_MATERIAL_LIST + "dirmoresucaiList")) {
            SucaiListBean bean = new Gson().fromJson(jobj.toString(), SucaiListBean.class);
            if (bean.code == 0) {
                sucaiDirArrayList.clear();
                sucaiDirArrayList.addAll(bean.data);
                sucaiDirDialog.show(sucaiDirArrayList);
            }
        } else if (url.equals(Constants.URL_MATERIAL_ALL + "kejian")) {
            SucaiListBean bean = new Gson().fromJson(jobj.toString(), SucaiListBean.class);
            if (bean.code == 0) {
                Intent intent=new Intent();
                intent.putExtra("sucaiListBean",bean);
                intent.setClass(getActivity(), CreateKejianActivity.class);
                startActivity(intent);
            }
        } else if (url.equals(Constants.URL_MATERIAL_ALL + "renwu")) {
            SucaiListBean bean = new Gson().fromJson(jobj.toString(), SucaiListBean.class);
            if (bean.code == 0) {
                // Before the task screen gets the items, each is marked with source 0 and its own
                // mid as source_id.
                for(int i=0;i<bean.data.size();i++) {
                    bean.data.get(i).source = 0;
                    bean.data.get(i).source_id = bean.data.get(i).mid;
                }
                Intent intent=new Intent();
                intent.putExtra("sucaiListBean",bean);
                intent.setClass(getActivity(), CreateTaskActivity.class);
                startActivity(intent);
            }
        } else if (url.equals(Constants.URL_MATERIAL_ADD)) {
            BaseBean baseBean = new Gson().fromJson(jobj.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                // After adding, moving, deleting or reordering, the current folder is fetched
                // again from its first page instead of being patched locally, so the grid matches
                // the server's order.
                lastId = "0";
                pageflag = 0;
                getData(curPid);
            }
        } else if (url.equals(Constants.URL_MATERIAL_MOVE)) {
            BaseBean baseBean = new Gson().fromJson(jobj.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                lastId = "0";
                pageflag = 0;
                getData(curPid);
            }
        } else if (url.equals(Constants.URL_MATERIAL_DEL)) {
            BaseBean baseBean = new Gson().fromJson(jobj.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                lastId = "0";
                pageflag = 0;
                getData(curPid);
            }
        } else if (url.equals(Constants.URL_MATERIAL_UPDATE + "sort")) {
            BaseBean baseBean = new Gson().fromJson(jobj.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                lastId = "0";
                pageflag = 0;
                getData(curPid);
            }
        } else if (url.equals(Constants.URL_MATERIAL_UPDATE)) {
            BaseBean baseBean = new Gson().fromJson(jobj.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                // Rename is the only change applied locally. It uses curName and curPosition as
                // they were when the request was sent, so curPosition must still point at the
                // renamed item.
                sucaiArrayList.get(curPosition).name=curName;
                sucaiListAdapter.notifyDataSetChanged();
            }
        }else if (url.equals(Constants.URL_LIB_CLASS_LIST+"puzi")) {
            // Only stored here; type 5 in onItemLongClickType reads it when the publish dialog
            // opens.
            libClassBean = new Gson().fromJson(jobj.toString(), LibClassBean.class);
        }else  if (url.equals(Constants.URL_LIB_PRICE_LIST)) {
            priceListBean = new Gson().fromJson(jobj.toString(), PriceListBean.class);
        }else if (url.equals(Constants.URL_LIB_ADD)) {
            BaseBean baseBean = new Gson().fromJson(jobj.toString(), BaseBean.class);
            // The toast and dismissal happen only on code 0; any other code leaves the publish
            // dialog open.
            if(baseBean.code==0){
                TXToastUtil.getInstatnce().showMessage("发布成功");
                fabupuziDialog.dismiss();
            }
        }
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent arg0) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent arg0) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        lastId = "0";
        pageflag = 0;
        getData(curPid);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // More pages: pageflag 1 makes the response append, and lastId from the previous response
        // picks the page. No more pages: a Handler message 200 ms later shows the no-data toast
        // and ends the refresh state.
        if (hasNext == 1) {
            pageflag = 1;
            getData(curPid);
        } else {
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    TXToastUtil.getInstatnce().showMessage(getResources().getString(R.string.list_no_data));
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }.sendEmptyMessageDelayed(0, 200);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1000 the "list" extra is parsed as a SucaiListBean JSON string, and its
        // first item is handed to the publish dialog together with the request code.
        if (resultCode == BaseActivity.RESULT_OK && requestCode == 1000) {
            SucaiListBean bean = new Gson().fromJson(data.getStringExtra("list"), SucaiListBean.class);
            fabupuziDialog.setSelectData(bean.data.get(0),requestCode);
        }
    }

    @Override
    public void initView(View v) {
        tvEmpty=(TextView)v.findViewById(R.id.tvEmpty);
        gvSucai = (DragGridView) v.findViewById(R.id.gvSucai);
        sucaiListAdapter = new SelectSucaiListAdapter(this,this);
        gvSucai.setAdapter(sucaiListAdapter);
        // Same steps as onItemLongClick: remember the position, then show the option popup for
        // that item's type next to the pressed view.
        gvSucai.setOnItemLongClick(new DragGridView.OnItemLongClick() {
            @Override
            public void onItemClick(int position, View view) {
                curPosition=position;
                itemOptPopWindow.show(sucaiListAdapter.getItem(position).type,view,true);
            }
        });
        llOpt = (LinearLayout) v.findViewById(R.id.llOpt);
        tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        tvAdd = (TextView) v.findViewById(R.id.tvAdd);
        tvSort = (TextView) v.findViewById(R.id.tvSort);
        tvSelect = (TextView) v.findViewById(R.id.tvSelect);
        tvAdd.setOnClickListener(this);
        tvSort.setOnClickListener(this);
        tvSelect.setOnClickListener(this);
        tvTitle.setOnClickListener(this);

        addPopWindow = new AddPopWindow(getActivity(), this);
        sortPopWindow = new SortPopWindow(getActivity(), this);
        renameFileDialog = new RenameFileDialog(getActivity(), this);
        itemOptPopWindow = new ItemOptPopWindow(getActivity(), this);
        // This dialog is built once here, but onItemLongClickType type 1 replaces it with a new
        // instance each time it moves an item.
        sucaiDirDialog = new SucaiDirDialog(getActivity(), this,"sucaiList");
        fabupuziDialog = new FabupuziDialog((BaseActivity)getActivity());
        // The sort dialog returns its value as a string. Integer.parseInt turns it into the int
        // that sortSucai sends, and a non-numeric value throws NumberFormatException before any
        // request is made.
        suCaiSortDialog = new SuCaiSortDialog(getActivity(), new SuCaiSortDialog.OnOkClickListener() {
            @Override
            public void sort(String sort) {
                showLoadingAndStay();
                sortSucai(Integer.parseInt(sort));
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible, the first page of curPid is reloaded, so the
        // open folder is kept and refreshed across tab switches.
        if (isVisibleToUser) {
            lastId = "0";
            pageflag = 0;
            getData(curPid);
        }
    }

    @Override
    public void initData() {
        // Both lists are requested once here. Publishing (type 5) asks again for whichever one is
        // still null.
        getClassList();
        getPriceList();
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        // A "dismiss" event closes the option popup. Any event type that contains this class's
        // simple name reloads the first page, but only while the fragment is visible.
        if (event.eventType.equals("dismiss")) {
            itemOptPopWindow.dismiss();
        }else  if (event.eventType.contains(MySucaiFragment.class.getSimpleName())) {
            if (getUserVisibleHint()) {
                lastId = "0";
                pageflag = 0;
                getData(curPid);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Either the add button or a view with id tvFile opens the add popup under the tapped
        // view.
        if (v.getId() == R.id.tvAdd || v.getId() == R.id.tvFile) {
            addPopWindow.showAsDropDown(v);
        } else if (v.getId() == R.id.tvSort) {
            sortPopWindow.showAsDropDown(tvSort);
        } else if (v.getId() == R.id.tvSelect) {
            Intent intent=new Intent(getActivity(), SelectSucaiActivity.class);
            intent.putExtra("is_select_more",true);
            startActivityForResult(intent,20000);
        }else if (v.getId() == R.id.tvTitle) {
            // tvTitle works as a back button. Example: after opening A (mid 5, pid 0) and then B
            // (mid 9, pid 5), the stack is [{0,A},{5,B}] with curPid 9. A tap loads folder 5, sets
            // curPid 5, pops B and shows "A". A second tap loads 0, empties the stack and hides
            // the title.
            lastId = "0";
            pageflag = 0;
            if (dirInfoArrayList.size() > 0) {
                showLoadingAndStay();
                getData(dirInfoArrayList.get(dirInfoArrayList.size() - 1).pid);
                curPid = dirInfoArrayList.get(dirInfoArrayList.size() - 1).pid;
                dirInfoArrayList.remove(dirInfoArrayList.size() - 1);
                if(dirInfoArrayList.size()>0){
                    tvTitle.setText(dirInfoArrayList.get(dirInfoArrayList.size()-1).name);
                }
            } else {
                showLoadingAndStay();
                getData(0);
                curPid = 0;
            }
            if(dirInfoArrayList.size()==0){
                tvTitle.setVisibility(View.GONE);
            }else{
                tvTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    private String getPath() {
        // Starts from a fixed root label and appends each stacked folder name with "/";
        // AddDirDialog shows this as the location of the new folder.
        String path = "课件/我的素材";
        for (DirInfo dirInfo : dirInfoArrayList) {
            path = path + "/" + dirInfo.name;
        }
        return path;
    }

    /**
     * First pages and later pages share the URL_MATERIAL_LIST tag. Whether the response replaces
     * or appends depends only on pageflag at response time. The current sort and the global search
     * text are sent with every page.
     */
    private void getData(int pid) {
        // Every list query carries the cursor, page flag, folder, sort and search, and always uses
        // the URL_MATERIAL_LIST tag.
        SucaiFactory sucaiFactory = new SucaiFactory();
        sucaiFactory.setLastId(lastId);
        sucaiFactory.setPageflag(pageflag);
        sucaiFactory.setPid(pid);
        sucaiFactory.setSort(curSort);
        sucaiFactory.setSearch(AppManager.search);
        String url = sucaiFactory.getUrlWithQueryString(Constants.URL_MATERIAL_LIST);
        AppManager.getInstance().makeGetRequest(url, sucaiFactory.create(), Constants.URL_MATERIAL_LIST);
    }

    @Override
    public void onItemLongClick(int position, View view) {
        curPosition=position;
        itemOptPopWindow.show(sucaiListAdapter.getItem(position).type,view,true);
    }

    @Override
    public void onItemClick(int position, View view) {
        // Type -1000 is an add cell that opens the add popup. Type 0 opens NoteActivity read-only
        // for that mid. Every other type is treated as a folder and entered.
        if(sucaiListAdapter.getItem(position).type==-1000){
            addPopWindow.showAsDropDown(view);
        }else if(sucaiListAdapter.getItem(position).type==0){
            Intent  intent=new Intent(getActivity(),NoteActivity.class);
            intent.putExtra("id",sucaiListAdapter.getItem(position).mid);
            intent.putExtra("type",0);
            intent.putExtra("isEdit",false);
            startActivity(intent);
        }else {
            lastId = "0";
            pageflag = 0;
            tvTitle.setText(sucaiListAdapter.getItem(position).name);
            curPid = sucaiListAdapter.getItem(position).mid;
            showLoadingAndStay();
            getData(curPid);
            DirInfo dirInfo = new DirInfo();
            // The pushed entry stores the folder's parent pid, not its mid, so a later back tap
            // reloads the parent.
            dirInfo.pid = sucaiListAdapter.getItem(position).pid;
            dirInfo.name = sucaiListAdapter.getItem(position).name;
            dirInfoArrayList.add(dirInfo);
            // curPid now holds the entered folder's mid; the title stays hidden only if that mid
            // is 0.
            if(curPid==0){
                tvTitle.setVisibility(View.GONE);
            }else{
                tvTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void add(String name) {
        showLoadingAndStay();
        addDir(curPid, name);
    }

    @Override
    public void onAdd(int type) {
        // Type 0 lets the user pick an editor: choice 0 opens BasicEditMusicActivity with
        // edit_type 0, any other choice opens EditMusicActivity with edit_type 1 and fromPage 0.
        // Type 1 opens the new-folder dialog with the current path.
        if (type == 0) {
            new ChooseEditMusicTypeDialog(getActivity(), new ChooseEditMusicTypeDialog.OnChooseListener() {
                @Override
                public void choose(int type) {
                    Intent intent = new Intent();
                    if (type == 0) {
                        intent.putExtra("edit_type", type);
                        intent.setClass(getContext(), BasicEditMusicActivity.class);
                    } else {
                        intent.putExtra("edit_type", 1);
                        intent.putExtra("fromPage", 0);
                        intent.setClass(getContext(), EditMusicActivity.class);
                    }
                    startActivity(intent);
                }
            }).show();
        } else if (type == 1)
            new AddDirDialog(getActivity(), this).show(getPath());
    }

    @Override
    public void onDirOkClickListener(int pid, String dirName) {
        showLoadingAndStay();
        move(pid, "" + sucaiListAdapter.getItem(curPosition).mid);
    }

    @Override
    public void onItemLongClickType(int type) {
        // Popup choices: 1 move, 2 rename, 3 delete after confirmation, 4 course from this one
        // item, 0 task from every material under it, 5 publish, 6 reorder. Move starts the picker
        // with one root entry whose mid is 0 and pid is -1.
        if (type == 1) {
            sucaiDirDialog=new SucaiDirDialog(getActivity(), this,"sucaiList");
            sucaiDirArrayList.clear();
            SucaiListBean.Sucai sucai=new SucaiListBean.Sucai();
            sucai.name="我的素材";
            sucai.mid=0;
            sucai.pid=-1;
            sucaiDirArrayList.add(sucai);
            sucaiDirDialog.show(sucaiDirArrayList);
        } else if (type == 2) {
            renameFileDialog.show(sucaiListAdapter.getItem(curPosition));
        } else if (type == 3) {
            new ErrorDialog(getActivity(), new ErrorDialog.OnOkClickListener() {
                @Override
                public void onOkClickListener() {
                    showLoadingAndStay();
                    del();
                }
            }).show();
        } else if (type == 4) {
            // Unlike type 0, the course screen gets just this one item, wrapped in a new bean,
            // with no server request.
            SucaiListBean bean=new SucaiListBean();
            bean.data.add(sucaiListAdapter.getItem(curPosition));
            Intent intent=new Intent();
            intent.putExtra("sucaiListBean",bean);
            intent.setClass(getActivity(), CreateKejianActivity.class);
            startActivity(intent);
        }else if (type == 0) {
            showLoadingAndStay();
            getDirAllSucai("renwu");
        }else if (type == 5) {
            // This relies on the class and price lists requested in initData having arrived. Until
            // then libClassBean or priceListBean is still null. Each publish gets a new dialog,
            // so no earlier item or class choice carries over.
            if (libClassBean == null || priceListBean == null) {
                if (libClassBean == null)
                    getClassList();
                if (priceListBean == null)
                    getPriceList();
                return;
            }
            fabupuziDialog = new FabupuziDialog((BaseActivity)getActivity());
            fabupuziDialog.show(libClassBean.data,priceListBean.data,sucaiListAdapter.getItem(curPosition),false);
        }else if (type == 6) {
            suCaiSortDialog.show();
        }
    }

    @Override
    public void onRename(String name) {
        showLoadingAndStay();
        update(name);
    }

    @Override
    public void onSelect(int type) {
        // 1 sorts by time, 0 by name, and any other value clears the sort. The first page of the
        // current folder is then reloaded with the new key.
        if (type == 1) {
            curSort = "create_time";
            tvSort.setText("时间");
        } else if (type == 0) {
            curSort = "name";
            tvSort.setText("名称");
        } else {
            curSort = "";
            tvSort.setText("默认");
        }
        lastId = "0";
        pageflag = 0;
        showLoadingAndStay();
        getData(curPid);
    }

    @Override
    public void onMoveFile(int from, int to) {
        // -1 on either side means the drag did not map to a grid cell. A drop onto a type 1 entry
        // moves the dragged item into it; a drop onto any other type sends nothing.
        if (from != -1 && to != -1) {
            if (sucaiListAdapter.getItem(to).type == 1) {
                showLoadingAndStay();
                move(sucaiListAdapter.getItem(to).mid, "" + sucaiListAdapter.getItem(from).mid);
            }
        }
    }

    private void getDir() {
        SucaiFactory sucaiFactory = new SucaiFactory();
        sucaiFactory.setType(1);
        String url = sucaiFactory.getUrlWithQueryString(Constants.URL_MATERIAL_LIST);
        AppManager.getInstance().makeGetRequest(url, sucaiFactory.create(), Constants.URL_MATERIAL_LIST + "dir");
    }

    private void getDirAllSucai(String cmd) {
        SucaiFactory sucaiFactory = new SucaiFactory();
        // Sends the selected item's mid. The cmd string becomes the tag suffix that chooses the
        // response handler ("renwu" leads to task creation).
        sucaiFactory.setMids(""+sucaiListAdapter.getItem(curPosition).mid);
        String url = sucaiFactory.getUrlWithQueryString(Constants.URL_MATERIAL_ALL);
        AppManager.getInstance().makeGetRequest(url, sucaiFactory.create(), Constants.URL_MATERIAL_ALL + cmd);
    }

    private void addDir(int pid, String name) {
        AddFileFactory addFileFactory = new AddFileFactory();
        addFileFactory.setName(name);
        // Type 1 is the same value onMoveFile accepts as a drop target, so the new entry can
        // receive moved items.
        addFileFactory.setType(1);
        addFileFactory.setPid(pid);
        String url = addFileFactory.getUrlWithQueryString(Constants.URL_MATERIAL_ADD);
        AppManager.getInstance().makePostRequest(url, addFileFactory.create(), Constants.URL_MATERIAL_ADD);
    }

    private void update(String name) {
        // Saved before the request so the success handler can write the new name into the local
        // item.
        curName=name;
        UpdateFileFactory updateFileFactory = new UpdateFileFactory();
        updateFileFactory.setName(name);
        updateFileFactory.setmid(sucaiListAdapter.getItem(curPosition).mid);
        String url = updateFileFactory.getUrlWithQueryString(Constants.URL_MATERIAL_UPDATE);
        AppManager.getInstance().makePostRequest(url, updateFileFactory.create(), Constants.URL_MATERIAL_UPDATE);
    }

    private void sortSucai(int sort) {
        UpdateFileFactory updateFileFactory = new UpdateFileFactory();
        // Sends the new sort value for the selected item; the "sort" tag suffix makes a successful
        // response reload the list instead of applying a rename.
        updateFileFactory.setSort(sort);
        updateFileFactory.setmid(sucaiListAdapter.getItem(curPosition).mid);
        String url = updateFileFactory.getUrlWithQueryString(Constants.URL_MATERIAL_UPDATE);
        AppManager.getInstance().makePostRequest(url, updateFileFactory.create(), Constants.URL_MATERIAL_UPDATE + "sort");
    }


    private void del() {
        UpdateFileFactory updateFileFactory = new UpdateFileFactory();
        // The mids parameter takes a string, and only the single selected item's mid is sent.
        updateFileFactory.setmids("" + sucaiListAdapter.getItem(curPosition).mid);
        String url = updateFileFactory.getUrlWithQueryString(Constants.URL_MATERIAL_DEL);
        AppManager.getInstance().makePostRequest(url, updateFileFactory.create(), Constants.URL_MATERIAL_DEL);
    }

    private void move(int pid, String mids) {
        SucaiFactory sucaiFactory = new SucaiFactory();
        // The items in mids are moved into the folder given as mid; both callers pass one item.
        sucaiFactory.setMids(mids);
        sucaiFactory.setMid(pid);
        String url = sucaiFactory.getUrlWithQueryString(Constants.URL_MATERIAL_MOVE);
        AppManager.getInstance().makePostRequest(url, sucaiFactory.create(), Constants.URL_MATERIAL_MOVE);
    }

    //获取曲库分类列表
    private void getClassList() {
        CommonFactory commonFactory = new CommonFactory();
        String url = commonFactory.getUrlWithQueryString(Constants.URL_LIB_CLASS_LIST);
        // The "puzi" tag suffix sends this response to the handler that stores libClassBean.
        AppManager.getInstance().makeGetRequest(url, commonFactory.create(), Constants.URL_LIB_CLASS_LIST+"puzi");
    }

    //获取曲库价格列表
    private void getPriceList() {
        PriceFactory commonFactory = new PriceFactory();
        // Requests the price list with type 1; the response is stored in priceListBean for the
        // publish dialog.
        commonFactory.setType(1);
        String url = commonFactory.getUrlWithQueryString(Constants.URL_LIB_PRICE_LIST);
        AppManager.getInstance().makeGetRequest(url, commonFactory.create(), Constants.URL_LIB_PRICE_LIST);
    }
}
