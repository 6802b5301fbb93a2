/*
 * Lets the user browse a server-side courseware folder tree, collect file items into a selection
 * that survives moving between folders, and then move, delete, open the task screen with, or
 * return that selection. Each request is sent through AppManager with a tag string, and
 * onResponseSuccess routes each reply by that tag, so one URL can lead to different handling.
 * Opening a folder pushes a DirInfo onto a stack and tapping the title pops it. The intent extras
 * "max" and "is_select_more" choose between the bulk-action bar and the picker's OK button.
 */
package com.evmeto.musicnotation.buss.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.base.model.BaseBean;
import com.evmeto.musicnotation.buss.factory.KejianFactory;
import com.evmeto.musicnotation.buss.factory.SucaiFactory;
import com.evmeto.musicnotation.buss.factory.UpdateFileFactory;
import com.evmeto.musicnotation.buss.model.DirInfo;
import com.evmeto.musicnotation.buss.model.KejianListBean;
import com.evmeto.musicnotation.buss.model.SucaiListBean;
import com.evmeto.musicnotation.buss.ui.adapter.SelectKejianiListAdapter;
import com.evmeto.musicnotation.buss.ui.adapter.SelectedKejianAdapter;
import com.evmeto.musicnotation.buss.view.ErrorDialog;
import com.evmeto.musicnotation.buss.view.KejianDirDialog;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.barlibrary.ImmersionBar;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as the pull-to-refresh listener for the grid and as the listener that receives the target
 * folder chosen in KejianDirDialog for a move.
 */
public class SelectMoreKejianActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<GridView>, KejianDirDialog.OnOkClickListener {

    /**
     * Entries shown in the move dialog, rebuilt on each directory reply and each tap on tvMove.
     */
    private ArrayList<KejianListBean.Kejian> kejianDirArrayList = new ArrayList<>();
    /**
     * Items of the folder now shown in the grid; onResponseSuccess replaces them when lastId is
     * "0" and appends to them otherwise.
     */
    private ArrayList<KejianListBean.Kejian> kejianArrayList = new ArrayList<>();
    /**
     * Current selection, matched by cid and kept across folder changes, so it can hold files from
     * several folders; getCids, move, delete and the results are all built from it.
     */
    private ArrayList<KejianListBean.Kejian> tempKejinaArrayList = new ArrayList<>();

    private GridView gvSucai;
    private ListView lvSelect;

    private TextView tvCount;
    /**
     * Paging cursor: "0" marks a first page, is reset on every navigation and pull-down, and is
     * replaced by the server's lastid after each listing.
     */
    private String lastId = "0";
    /**
     * Set from the last listing; only 1 lets a pull-up ask for more.
     */
    private int hasNext = 0;
    private int pageflag = 0;
    /**
     * cid of the folder now shown, 0 for the root.
     */
    private int curPid = 0;
    /**
     * Falls back to -1 when the intent has no "max"; a value of 1 makes the OK button return a
     * single item.
     */
    private int maxSelect = -1;//最大可选数量

    private TextView tvCreate, tvMove, tvClear, tvTitle;
    private CheckBox cboxAll;
    private SelectKejianiListAdapter selectKejianiListAdapter;
    private SelectedKejianAdapter selectMoreOptAdapter;
    private KejianDirDialog kejianDirDialog;

    /**
     * Stack of opened folders: each entry keeps the pid of the folder that was opened (its parent)
     * and that folder's name, so popping it gives the folder to go back to.
     */
    private ArrayList<DirInfo> dirInfoArrayList = new ArrayList<>();
    /**
     * Every branch acts only when the reply's code is 0; any other code just hides the loading
     * view.
     */
    @Override
    public void onResponseSuccess(String urlWithArgs, Object data) {
        hideLoading();
        JSONObject jsonObject = (JSONObject) data;
        // Folder listing: the list is rebuilt or extended, the saved selection is reapplied so
        // checks stay visible across reloads, and the select-all box is re-evaluated.
        if (urlWithArgs.equals(Constants.URL_COURSEWARE_LIST + "select")) {
            KejianListBean openClassListBean = new Gson().fromJson(jsonObject.toString(), KejianListBean.class);
            if (openClassListBean.code == 0) {
                // After navigation lastId is "0", so the old folder's items are dropped rather
                // than mixed with the new one's.
                if (lastId.equals("0")) {
                    kejianArrayList.clear();
                }
                hasNext = openClassListBean.hasnext;
                lastId = openClassListBean.lastid;
                kejianArrayList.addAll(openClassListBean.data);
                selectKejianiListAdapter.setData(kejianArrayList);
                selectKejianiListAdapter.setSelectData(tempKejinaArrayList);
                isSelectedAll();
            }
        } else if (urlWithArgs.equals(Constants.URL_COURSEWARE_LIST + "more" + SelectMoreKejianActivity.class.getSimpleName())) {
            KejianListBean openClassListBean = new Gson().fromJson(jsonObject.toString(), KejianListBean.class);
            if (openClassListBean.code == 0) {
                kejianDirArrayList.clear();
                kejianDirArrayList.addAll(openClassListBean.data);
                kejianDirDialog.show(kejianDirArrayList);
            }
        } else if (urlWithArgs.equals(Constants.URL_COURSEWARE_MOVE)) {
            BaseBean baseBean = new Gson().fromJson(jsonObject.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                finish();
            }
        } else if (urlWithArgs.equals(Constants.URL_COURSEWARE_DEL)) {
            BaseBean baseBean = new Gson().fromJson(jsonObject.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                finish();
            }
        }else if(urlWithArgs.equals(Constants.URL_COURSE_ALL_MATERIAL + "more")){
            SucaiListBean sucaiListBean = new Gson().fromJson(jsonObject.toString(), SucaiListBean.class);
            if(sucaiListBean.code == 0){
                for (SucaiListBean.Sucai sucai:sucaiListBean.data
                        ) {
                    sucai.source = 1;
                    sucai.source_id = sucai.cmid;
                }
                Intent intent = new Intent();
                intent.putExtra("sucaiListBean", sucaiListBean);
                intent.setClass(SelectMoreKejianActivity.this,CreateTaskActivity.class);
                startActivity(intent);
            }
        }else if(urlWithArgs.equals(Constants.URL_COURSE_ALL_MATERIAL + "call_back")){
            SucaiListBean sucaiListBean = new Gson().fromJson(jsonObject.toString(), SucaiListBean.class);
            if(sucaiListBean.code == 0){
                for (SucaiListBean.Sucai sucai:sucaiListBean.data
                        ) {
                    sucai.source = 1;
                    sucai.source_id = sucai.cmid;
                }
                Intent intent = new Intent();
                intent.putExtra("list", new Gson().toJson(sucaiListBean));
                setResult(RESULT_OK,intent);
                finish();
            }
        }
    }

    @Override
    protected View inflateContentView()  {
        return LayoutInflater.from(this).inflate(R.layout.activity_select_more_kejian, null);
    }

    @Override
    protected void initView() {
        maxSelect = getIntent().getIntExtra("max", -1);
        findViewById(R.id.btnClose).setOnClickListener(this);
        // Without "is_select_more" the bulk create/move/delete bar is shown; with it only the OK
        // button is.
        if (!getIntent().getBooleanExtra("is_select_more", false)) {
            findViewById(R.id.btnOk).setVisibility(View.GONE);
            findViewById(R.id.llSelectMoreBtn).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnOk).setVisibility(View.VISIBLE);
            findViewById(R.id.llSelectMoreBtn).setVisibility(View.GONE);
        }
        findViewById(R.id.btnOk).setOnClickListener(this);
        cboxAll = (CheckBox) findViewById(R.id.cboxAll);
        tvCreate = (TextView) findViewById(R.id.tvCreate);
        tvMove = (TextView) findViewById(R.id.tvMove);
        tvClear = (TextView) findViewById(R.id.tvClear);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvCount = (TextView) findViewById(R.id.tvCount);
        tvCount.setOnClickListener(this);
        gvSucai = (GridView) findViewById(R.id.gvSucai);
        lvSelect = (ListView) findViewById(R.id.lvSelect);
        tvCreate.setOnClickListener(this);
        tvMove.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        selectMoreOptAdapter = new SelectedKejianAdapter(this);
        lvSelect.setAdapter(selectMoreOptAdapter);
        selectKejianiListAdapter = new SelectKejianiListAdapter(this);
        gvSucai.setAdapter(selectKejianiListAdapter);
        // Top padding equal to the status bar height keeps content out from under the status bar.
        findViewById(R.id.llRootView).setPadding(0, ImmersionBar.getStatusBarHeight(this), 0, 0);
        gvSucai.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The limit is checked before anything else for files, so once the selection size
                // equals maxSelect no further file tap is handled here, including taps on an already
                // selected item. The default of -1 never equals a size, so it means no limit.
                if(selectKejianiListAdapter.getItem(position).type == 0 && tempKejinaArrayList.size() == maxSelect){
                    TXToastUtil.getInstatnce().showMessage("最多选择一个");
                    return;
                }
                // Type 0 is a selectable file and any other type is opened as a folder. The
                // removal uses the stored instance found by cid, not the tapped object, which can
                // be a different instance once the folder has been reloaded.
                if (selectKejianiListAdapter.getItem(position).type == 0) {
                    int exist = 0;
                    KejianListBean.Kejian kejianS = null;
                    for (KejianListBean.Kejian kejian : tempKejinaArrayList) {
                        if (selectKejianiListAdapter.getItem(position).cid == kejian.cid) {
                            kejianS = kejian;
                            exist = 1;
                            break;
                        }
                    }
                    if (exist == 0) {
                        tempKejinaArrayList.add(selectKejianiListAdapter.getItem(position));
                    } else {
                        tempKejinaArrayList.remove(kejianS);
                    }
                    tvCount.setText("已选" + tempKejinaArrayList.size() + "项");
                    selectKejianiListAdapter.setSelectData(tempKejinaArrayList);
                    selectMoreOptAdapter.setData(tempKejinaArrayList);
                    isSelectedAll();
                } else {
                    // Opening a folder resets paging, makes its cid the current folder and pushes
                    // its own pid, so going back reloads its parent.
                    lastId = "0";
                    pageflag = 0;
                    tvTitle.setText(selectKejianiListAdapter.getItem(position).name);
                    curPid = selectKejianiListAdapter.getItem(position).cid;
                    showLoading();
                    getData(selectKejianiListAdapter.getItem(position).cid);
                    DirInfo dirInfo = new DirInfo();
                    dirInfo.pid = selectKejianiListAdapter.getItem(position).pid;
                    dirInfo.name = selectKejianiListAdapter.getItem(position).name;
                    dirInfoArrayList.add(dirInfo);
                    if(curPid == 0){
                        tvTitle.setVisibility(View.INVISIBLE);
                    }else {
                        tvTitle.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        cboxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed limits this to user taps; the setChecked calls in isSelectedAll also
                // fire this listener and are ignored here.
                if (buttonView.isPressed()) {
                    // First removes every file of this folder from the selection, then re-adds
                    // them all if checked, so checking never adds duplicates and unchecking leaves
                    // other folders' picks alone. Example: selection {A from another folder, B},
                    // folder files B and C: checked gives {A, B, C}; unchecked gives {A}.
                    for (KejianListBean.Kejian kejian : kejianArrayList) {
                        if (kejian.type == 0) {
                            int kejianCid = 0;
                            boolean exist = false;
                            for (int i = 0; i < tempKejinaArrayList.size(); i++) {
                                if (tempKejinaArrayList.get(i).cid == kejian.cid) {
                                    exist = true;
                                    kejianCid = i;
                                    break;
                                }
                            }
                            if (exist) {
                                tempKejinaArrayList.remove(kejianCid);
                            }
                        }
                    }
                    if (isChecked) {
                        for (KejianListBean.Kejian kejian : kejianArrayList) {
                            if (kejian.type == 0) {
                                tempKejinaArrayList.add(kejian);
                            }
                        }
                    }
                    tvCount.setText("已选" + tempKejinaArrayList.size() + "项");
                    // The dropdown is only hidden here; a non-empty selection does not open it.
                    if (tempKejinaArrayList.size() == 0) {
                        lvSelect.setVisibility(View.GONE);
                    }
                    selectKejianiListAdapter.setSelectData(tempKejinaArrayList);
                    selectMoreOptAdapter.setData(tempKejinaArrayList);
                }
            }
        });
        // Built once here; a tap on tvMove replaces it with a fresh dialog.
        kejianDirDialog = new KejianDirDialog(this, this, SelectMoreKejianActivity.class.getSimpleName());
    }

    @Override
    protected void initData() {
        // First load is the root, since curPid starts at 0.
        showLoading();
        getData(curPid);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnClose) {
            finish();
        }else if(v.getId() == R.id.tvTitle){
            lastId = "0";
            pageflag = 0;
            if(dirInfoArrayList.size()>0){
                showLoadingAndStay();
                getData(dirInfoArrayList.get(dirInfoArrayList.size()-1).pid);
                curPid = dirInfoArrayList.get(dirInfoArrayList.size()-1).pid;
                dirInfoArrayList.remove(dirInfoArrayList.size()-1);
                if(dirInfoArrayList.size()>0){
                    tvTitle.setText(dirInfoArrayList.get(dirInfoArrayList.size()-1).name);
                }
            }else {
                showLoadingAndStay();
                getData(0);
                curPid = 0;
            }
            if(dirInfoArrayList.size() == 0){
                tvTitle.setVisibility(View.INVISIBLE);
            }else {
                tvTitle.setVisibility(View.VISIBLE);
            }

        }else if (v.getId() == R.id.tvCount) {
            // Toggles the dropdown of chosen items; it only opens when something is selected, and
            // the arrow icon follows its state.
            if (lvSelect.getVisibility() == View.VISIBLE) {
                lvSelect.setVisibility(View.GONE);
                tvCount.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.book_ico_select, 0, R.mipmap.book_ico_arrow_down, 0);
            } else {
                if (tempKejinaArrayList.size() > 0) {
                    lvSelect.setVisibility(View.VISIBLE);
                    selectMoreOptAdapter.setData(tempKejinaArrayList);
                    tvCount.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.book_ico_select, 0, R.mipmap.book_ico_arrow_up, 0);
                }
            }
        } else if (v.getId() == R.id.btnDel) {
            // The tag is read as an int and used as a position, so remove(int) removes by index,
            // not by object.
            int key = (int) v.getTag();
            tempKejinaArrayList.remove(key);
            selectMoreOptAdapter.setData(tempKejinaArrayList);
            selectKejianiListAdapter.setSelectData(tempKejinaArrayList);
            tvCount.setText("已选" + tempKejinaArrayList.size() + "项");
            if (tempKejinaArrayList.size() == 0) {
                lvSelect.setVisibility(View.GONE);
            }
            isSelectedAll();
        } else if (v.getId() == R.id.tvCreate) {
            // The reply arrives under the "more" tag and opens the task screen.
            showLoading();
            getDirAllSucai();
        } else if (v.getId() == R.id.tvMove) {
            // The dialog starts from one synthetic root entry with cid 0 and pid -1; the folder
            // the user confirms comes back through onDirOkClickListener.
            kejianDirDialog = new KejianDirDialog(this, this, SelectMoreKejianActivity.class.getSimpleName());
            kejianDirArrayList.clear();
            KejianListBean.Kejian kejian = new KejianListBean.Kejian();
            kejian.name = "我的课件";
            kejian.cid = 0;
            kejian.pid = -1;
            kejianDirArrayList.add(kejian);
            kejianDirDialog.show(kejianDirArrayList);
        } else if (v.getId() == R.id.tvClear) {
            // Deletion runs only after confirmation and only with a non-empty selection; the
            // prompt shows the count at the time the dialog opens.
            ErrorDialog errorDialog = new ErrorDialog(this, new ErrorDialog.OnOkClickListener() {
                @Override
                public void onOkClickListener() {
                    if (tempKejinaArrayList.size()>0) {
                        showLoadingAndStay();
                        del();
                    } else {
                        TXToastUtil.getInstatnce().showMessage("请选择要移动的课件");
                    }
                }
            });
            TextView tvContent = (TextView) errorDialog.findViewById(R.id.tvContent);
            tvContent.setText("确定要删除已选择的" + tempKejinaArrayList.size()+ "项文件？");
            errorDialog.show();
        } else if (v.getId() == R.id.btnOk) {
            // With maxSelect 1 the first selected item is returned as "kejian", and an empty
            // selection does nothing; otherwise the selected courseware's materials are fetched
            // and returned through the "call_back" reply.
            if(maxSelect == 1){
                if (tempKejinaArrayList.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("kejian", tempKejinaArrayList.get(0));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }else {
                showLoading();
                getDirAllSucaiCallBack();
            }
        }
    }

    //获取所选课件的全部素材
    private void getDirAllSucai() {
        // Sends lastId, pageflag and the comma-joined cids of the selection.
        KejianFactory kejianFactory = new KejianFactory();
        kejianFactory.setLastId(lastId);
        kejianFactory.setPageflag(pageflag);
        kejianFactory.setCids(getCids());
        String url = kejianFactory.getUrlWithQueryString(Constants.URL_COURSE_ALL_MATERIAL);
        AppManager.getInstance().makeGetRequest(url, kejianFactory.create(), Constants.URL_COURSE_ALL_MATERIAL + "more");
    }

    private void getDirAllSucaiCallBack() {
        // Same request as getDirAllSucai; only the tag differs, so the reply is returned to the
        // caller instead of opening the task screen.
        KejianFactory kejianFactory = new KejianFactory();
        kejianFactory.setLastId(lastId);
        kejianFactory.setPageflag(pageflag);
        kejianFactory.setCids(getCids());
        String url = kejianFactory.getUrlWithQueryString(Constants.URL_COURSE_ALL_MATERIAL);
        AppManager.getInstance().makeGetRequest(url, kejianFactory.create(), Constants.URL_COURSE_ALL_MATERIAL + "call_back");
    }


    private void getData(int pid) {
        // Only pid is set on the request; the "select" tag routes the reply to the folder-listing
        // branch.
        SucaiFactory kejianFactory = new SucaiFactory();
        kejianFactory.setPid(pid);
        String url = kejianFactory.getUrlWithQueryString(Constants.URL_COURSEWARE_LIST);
        AppManager.getInstance().makeGetRequest(url, kejianFactory.create(), Constants.URL_COURSEWARE_LIST + "select");
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Handles no messages and reports every one as handled.
        return true;
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent txNetworkEvent) {
    }

    @Override
    public void onResponseFailed(TXNetworkEvent txNetworkEvent) {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Reloads the current folder from its first page.
        lastId = "0";
        pageflag = 0;
        getData(curPid);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // With more pages pageflag is set to 1 and the folder requested again; otherwise a handler
        // on the calling thread's looper shows the no-data message after 200 ms.
        if (hasNext == 1) {
            pageflag = 1;
            getData(curPid);
        } else {
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    TXToastUtil.getInstatnce().showMessage(getResources().getString(R.string.list_no_data));
                }
            }.sendEmptyMessageDelayed(0, 200);
        }
    }

    private void move(int pid, String cids) {
        // POSTs the selected cids with the target folder pid; success closes the screen.
        KejianFactory kejianFactory = new KejianFactory();
        kejianFactory.setCids(cids);
        kejianFactory.setPid(pid);
        String url = kejianFactory.getUrlWithQueryString(Constants.URL_COURSEWARE_MOVE);
        AppManager.getInstance().makePostRequest(url, kejianFactory.create(), Constants.URL_COURSEWARE_MOVE);
    }

    private void getDir(int pid) {
        // Folder listing with type 1 for the given pid, tagged "more".
        KejianFactory kejianFactory = new KejianFactory();
        kejianFactory.setType(1);
        kejianFactory.setPid(pid);
        String url = kejianFactory.getUrlWithQueryString(Constants.URL_COURSEWARE_LIST);
        AppManager.getInstance().makeGetRequest(url, kejianFactory.create(), Constants.URL_COURSEWARE_LIST + "more");
    }

    @Override
    public void onDirOkClickListener(int pid) {
        // pid is the folder confirmed in the dialog; with nothing selected a message is shown and
        // no request is made.
        if (tempKejinaArrayList.size()>0) {
            showLoadingAndStay();
            move(pid, getCids());
        } else {
            TXToastUtil.getInstatnce().showMessage("请选择要移动的课件");
        }
    }

    //删除已选课件
    private void del() {
        // POSTs the selected cids; success closes the screen.
        UpdateFileFactory updateFileFactory = new UpdateFileFactory();
        updateFileFactory.setCids(getCids());
        String url = updateFileFactory.getUrlWithQueryString(Constants.URL_COURSEWARE_DEL);
        AppManager.getInstance().makePostRequest(url, updateFileFactory.create(), Constants.URL_COURSEWARE_DEL);
    }

    //获取已选课件id，逗号隔开
    private String getCids() {
        // Follows selection order with no trailing comma, for example cids 12, 7, 30 give
        // "12,7,30"; an empty selection gives "".
        String kejianIds = "";
        for (int i = 0; i < tempKejinaArrayList.size(); i++) {
            if (i < tempKejinaArrayList.size() - 1) {
                kejianIds += tempKejinaArrayList.get(i).cid + ",";
            } else {
                kejianIds += tempKejinaArrayList.get(i).cid;
            }
        }
        return kejianIds;
    }

    private void isSelectedAll() {
        // Starts unchecked and stays so when the selection is empty; it is checked only when every
        // type-0 item in this folder has a matching cid in the selection. A folder with no files
        // and a non-empty selection ends up checked.
        cboxAll.setChecked(false);
        if (tempKejinaArrayList.size() == 0) {
            return;
        }
        for (KejianListBean.Kejian kejian : kejianArrayList) {
            if (kejian.type == 0) {
                boolean kejianSelect = false;
                for (KejianListBean.Kejian kejianSelectedItem : tempKejinaArrayList) {
                    if (kejian.cid == kejianSelectedItem.cid) {
                        kejianSelect = true;
                        break;
                    }
                }
                if (!kejianSelect) {
                    cboxAll.setChecked(false);
                    return;
                }
            }
        }
        cboxAll.setChecked(true);
    }
}
