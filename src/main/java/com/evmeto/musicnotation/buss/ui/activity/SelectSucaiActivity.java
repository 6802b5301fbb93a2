/*
 * Shows a paged grid of material items and folders, lets the user browse into folders and collect
 * a selection, then returns that selection, moves or deletes it on the server, or opens a task or
 * courseware creation screen with it. getData sends a list request tagged with the list URL plus
 * "more" plus sysTime, and onResponseSuccess matches that tag to merge the page into
 * sucaiArrayList and re-apply the selection. lastId, pageflag and curPid form the paging cursor.
 * tempSucaiArrayList holds the selection and survives folder changes, and dirInfoArrayList is a
 * back stack of visited folders. A fresh listing needs lastId reset to "0" before getData, or the
 * page is appended instead.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.base.model.BaseBean;
import com.evmeto.musicnotation.buss.factory.SucaiFactory;
import com.evmeto.musicnotation.buss.model.DirInfo;
import com.evmeto.musicnotation.buss.model.SucaiListBean;
import com.evmeto.musicnotation.buss.ui.adapter.SelectSucaiListAdapter;
import com.evmeto.musicnotation.buss.ui.adapter.SelectedSucaiListAdapter;
import com.evmeto.musicnotation.buss.view.ErrorDialog;
import com.evmeto.musicnotation.buss.view.SucaiDirDialog;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.barlibrary.ImmersionBar;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 选择素材界面
 */
public class SelectSucaiActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<GridView>, SucaiDirDialog.OnOkClickListener {
    private TextView tvMove,tvClear;
    private CheckBox cboxAll;
    private TextView tvTitle;
    private TextView tvCount;
    private GridView gvSucai;
    private ListView lvSelect;
    private SelectSucaiListAdapter sucaiListAdapter;
    private SelectedSucaiListAdapter selectedSucaiListAdapter;
    //最多可选数量
    private int maxSelect = -1;
    private EditText editName, editSugject;
    //数据的数组list
    private ArrayList<SucaiListBean.Sucai> sucaiArrayList = new ArrayList<>();
    //目标文件夹的数组的数组
    private ArrayList<SucaiListBean.Sucai> sucaiDirArrayList = new ArrayList<>();
    //已选择的素材
    private ArrayList<SucaiListBean.Sucai> tempSucaiArrayList = new ArrayList<>();
    /**
     * Paging cursor sent with each list request; "0" asks for the first page and makes the
     * response replace the list instead of appending to it.
     */
    private String lastId = "0";
    /**
     * Copied from each list response; only the value 1 lets a pull-up fetch another page.
     */
    private int hasNext = 0;
    /**
     * Sent with the request: 0 for a first page or refresh, 1 for a follow-on page.
     */
    private int pageflag = 0;
    /**
     * mid of the folder currently listed; 0 is the root, where the title (used as a back button)
     * is hidden.
     */
    private int curPid = 0;
    private SucaiDirDialog sucaiDirDialog;
    //目录的数组
    private ArrayList<DirInfo> dirInfoArrayList = new ArrayList<>();
    /**
     * Fixed when the activity is created and appended to the list request tag, so getData and
     * onResponseSuccess build the same key.
     */
    private String sysTime = TXDateUtil.getCurDateStr("yyyyMMddHHmmss");

    /**
     * Consumes every message without doing anything.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }

    @Override
    public void onResponseSuccess(String url, Object jsonAry) {
        hideLoading();
        JSONObject jsonObject = (JSONObject) jsonAry;
        if (url.equals(Constants.URL_MATERIAL_LIST+"more"+sysTime)) {
            SucaiListBean bean = new Gson().fromJson(jsonObject.toString(), SucaiListBean.class);
            if (bean.code == 0) {
                // lastId is still "0" only when this response answers a first-page request, so the
                // old list is dropped; it is then replaced by the server cursor, and a later
                // pull-up response is appended.
                if (lastId.equals("0")) {
                    sucaiArrayList.clear();
                }
                hasNext = bean.hasnext;
                lastId = bean.lastid;
                sucaiArrayList.addAll(bean.data);
                sucaiListAdapter.setData(sucaiArrayList);
                // Re-applies the selection, which may hold items picked in other folders, so
                // matching items show as selected; isSelectedAll then syncs the select-all box.
                sucaiListAdapter.setSelectData(tempSucaiArrayList);
                isSelectedAll();
            }
        } else if (url.equals(Constants.URL_MATERIAL_LIST+"dirmoreselect")) {
            SucaiListBean bean = new Gson().fromJson(jsonObject.toString(), SucaiListBean.class);
            if (bean.code == 0) {
                sucaiDirArrayList.clear();
                sucaiDirArrayList.addAll(bean.data);
                sucaiDirDialog.show(sucaiDirArrayList);
            }
        } else if (url.equals(Constants.URL_MATERIAL_MOVE)) {
            BaseBean baseBean = new Gson().fromJson(jsonObject.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                finish();
            }
        } else if (url.equals(Constants.URL_MATERIAL_DEL)) {
            BaseBean baseBean = new Gson().fromJson(jsonObject.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                finish();
            }
        }
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_select_sucai, null);
    }

    @Override
    protected void initView() {
        // Without the extra the limit is -1, which a list size can never equal, so selection is
        // unlimited.
        maxSelect = getIntent().getIntExtra("max", -1);
        findViewById(R.id.btnClose).setOnClickListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.tvCreate).setOnClickListener(this);
        findViewById(R.id.tvCreateKejian).setOnClickListener(this);
        // Multi-select with return data, or single-select, shows the OK button; multi-select
        // without return data shows the bulk action bar instead.
        if(getIntent().getBooleanExtra("is_select_more",false)){
            //获取是否需要返回数据
            boolean isNeedReturnData=getIntent().getBooleanExtra("is_need_return_data",false);
            if(isNeedReturnData){
                findViewById(R.id.btnOk).setVisibility(View.VISIBLE);
                findViewById(R.id.llSelectMoreBtn).setVisibility(View.GONE);
            }else {
                findViewById(R.id.btnOk).setVisibility(View.GONE);
                findViewById(R.id.llSelectMoreBtn).setVisibility(View.VISIBLE);
            }
        }else {
            findViewById(R.id.btnOk).setVisibility(View.VISIBLE);
            findViewById(R.id.llSelectMoreBtn).setVisibility(View.GONE);
        }
        tvMove = findViewById(R.id.tvMove);
        tvClear = findViewById(R.id.tvClear);
        cboxAll = findViewById(R.id.cboxAll);
        tvTitle = findViewById(R.id.tvTitle);
        tvCount = findViewById(R.id.tvCount);
        gvSucai = findViewById(R.id.gvSucai);
        lvSelect = findViewById(R.id.lvSelect);
        // Select-all makes no sense when only one item may be picked.
        if (maxSelect == 1) {
            cboxAll.setVisibility(View.GONE);
        }
        tvCount.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        tvMove.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        selectedSucaiListAdapter = new SelectedSucaiListAdapter(this);
        lvSelect.setAdapter(selectedSucaiListAdapter);
        sucaiListAdapter = new SelectSucaiListAdapter(this, null);
        sucaiListAdapter.setSelectMore(getIntent().getBooleanExtra("is_select_more",false));
        sucaiListAdapter.setIsSelectData(true);
        gvSucai.setAdapter(sucaiListAdapter);
        // Pads the root by the status bar height so content starts below it.
        findViewById(R.id.llRootView).setPadding(0, ImmersionBar.getStatusBarHeight(this), 0, 0);
        gvSucai.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 0 marks a material that toggles in the selection; any other type is treated
                // as a folder and opened.
                if (sucaiListAdapter.getItem(position).type == 0) {
                    boolean is = false;
                    SucaiListBean.Sucai selectedSucai = null;
                    // Matches by mid rather than by object, since the selection may hold instances
                    // loaded from an earlier page or request.
                    for (SucaiListBean.Sucai sucai : tempSucaiArrayList) {
                        if (sucaiListAdapter.getItem(position).mid == sucai.mid) {
                            is = true;
                            selectedSucai = sucai;
                            break;
                        }
                    }
                    if (!is) {
                        // The limit is checked only when adding; with maxSelect 3 and three
                        // selected, a fourth tap shows a message and returns, while tapping a
                        // selected item always removes it.
                        if (tempSucaiArrayList.size() == maxSelect) {
                            TXToastUtil.getInstatnce().showMessage("最多选择一个");
                            return;
                        }
                        tempSucaiArrayList.add(sucaiListAdapter.getItem(position));
                    } else {
                        tempSucaiArrayList.remove(selectedSucai);
                    }
                    tvCount.setText("已选" + tempSucaiArrayList.size() + "项");
                    sucaiListAdapter.setSelectData(tempSucaiArrayList);
                    selectedSucaiListAdapter.setData(tempSucaiArrayList);
                    isSelectedAll();
                } else {
                    // Opening a folder restarts paging and pushes the folder that contains the
                    // tapped item (its pid) with the tapped name, so the back button can return
                    // there.
                    lastId = "0";
                    pageflag = 0;
                    tvTitle.setText(sucaiListAdapter.getItem(position).name);
                    curPid = sucaiListAdapter.getItem(position).mid;
                    showLoading();
                    getData(sucaiListAdapter.getItem(position).mid);
                    DirInfo dirInfo = new DirInfo();
                    dirInfo.pid = sucaiListAdapter.getItem(position).pid;
                    dirInfo.name = sucaiListAdapter.getItem(position).name;
                    dirInfoArrayList.add(dirInfo);
                    if (curPid == 0) {
                        tvTitle.setVisibility(View.INVISIBLE);
                    } else {
                        tvTitle.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        cboxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed limits this to user taps, so setChecked calls from isSelectedAll do
                // not rewrite the selection.
                if (buttonView.isPressed()) {
                    // First removes every material of the current list from the selection, then
                    // re-adds them all if checked; picks from other folders stay. Example:
                    // selection {A, B} with B and C listed: checking gives {A, B, C}, unchecking
                    // gives {A}. maxSelect is not checked here.
                    for (SucaiListBean.Sucai sucai : sucaiArrayList) {
                        if (sucai.type == 0) {
                            boolean is = false;
                            int inDex = -1;
                            for (int i = 0; i < tempSucaiArrayList.size(); i++) {
                                if (tempSucaiArrayList.get(i).mid == sucai.mid) {
                                    is = true;
                                    inDex = i;
                                    break;
                                }
                            }
                            if (is) {
                                tempSucaiArrayList.remove(inDex);
                            }
                        }
                    }
                    if (isChecked) {
                        for (SucaiListBean.Sucai sucai : sucaiArrayList) {
                            if (sucai.type == 0) {
                                tempSucaiArrayList.add(sucai);
                            }
                        }
                    }
                    tvCount.setText("已选" + tempSucaiArrayList.size() + "项");
                    // The selected-items panel is only hidden here; it is opened again through
                    // tvCount.
                    if (tempSucaiArrayList.size() == 0) {
                        lvSelect.setVisibility(View.GONE);
                    }
                    sucaiListAdapter.setSelectData(tempSucaiArrayList);
                    selectedSucaiListAdapter.setData(tempSucaiArrayList);
                }
            }
        });
        sucaiDirDialog = new SucaiDirDialog(this, this,"select");
        // Task and courseware creation buttons are shown only for role 2.
        if (AppManager.getInstance().getUserInfo().role != 2) {
            findViewById(R.id.tvCreate).setVisibility(View.GONE);
            findViewById(R.id.tvCreateKejian).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        // First load lists the root, since curPid starts at 0.
        showLoading();
        getData(curPid);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnClose) {
            finish();
        } else if (v.getId() == R.id.tvTitle) {
            lastId = "0";
            pageflag = 0;
            if (dirInfoArrayList.size() > 0) {
                showLoadingAndStay();
                getData(dirInfoArrayList.get(dirInfoArrayList.size() - 1).pid);
                curPid = dirInfoArrayList.get(dirInfoArrayList.size() - 1).pid;
                dirInfoArrayList.remove(dirInfoArrayList.size() - 1);
                if (dirInfoArrayList.size() > 0) {
                    tvTitle.setText(dirInfoArrayList.get(dirInfoArrayList.size() - 1).name);
                }
            } else {
                showLoadingAndStay();
                getData(0);
                curPid = 0;
            }
            if (dirInfoArrayList.size() == 0) {
                tvTitle.setVisibility(View.INVISIBLE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.btnOk) {
            // The selection goes back as a JSON SucaiListBean under "list" with RESULT_OK.
            Intent intent = new Intent();
            SucaiListBean sucaiListBean = new SucaiListBean();
            sucaiListBean.data = tempSucaiArrayList;
            intent.putExtra("list", new Gson().toJson(sucaiListBean));
            setResult(RESULT_OK, intent);
            finish();
        } else if (v.getId() == R.id.tvCount) {
            // Toggles the selected-items panel and its arrow icon; it opens only when something is
            // selected.
            if (lvSelect.getVisibility() == View.VISIBLE) {
                lvSelect.setVisibility(View.GONE);
                tvCount.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.book_ico_select, 0, R.mipmap.book_ico_arrow_down, 0);
            } else {
                if (tempSucaiArrayList.size() > 0) {
                    lvSelect.setVisibility(View.VISIBLE);
                    selectedSucaiListAdapter.setData(tempSucaiArrayList);
                    tvCount.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.book_ico_select, 0, R.mipmap.book_ico_arrow_up, 0);
                }
            }
        } else if (v.getId() == R.id.btnDel) {
            // The delete button's tag holds the item's position in the selection list.
            int position = (int) v.getTag();
            tempSucaiArrayList.remove(position);
            selectedSucaiListAdapter.setData(tempSucaiArrayList);
            sucaiListAdapter.setSelectData(tempSucaiArrayList);
            tvCount.setText("已选" + tempSucaiArrayList.size() + "项");
            if (tempSucaiArrayList.size() == 0) {
                lvSelect.setVisibility(View.GONE);
            }
            isSelectedAll();
        } else if (v.getId() == R.id.tvMove) {
            // A new dialog is built each time with a single root entry (mid 0, pid -1) to choose
            // the target folder from.
            sucaiDirDialog = new SucaiDirDialog(this, this,"select");
            sucaiDirArrayList.clear();
            SucaiListBean.Sucai sucai = new SucaiListBean.Sucai();
            sucai.name = "我的素材";
            sucai.mid = 0;
            sucai.pid = -1;
            sucaiDirArrayList.add(sucai);
            sucaiDirDialog.show(sucaiDirArrayList);
        } else if (v.getId() == R.id.tvClear) {
            // Asks for confirmation with the current count; the delete request is sent only if the
            // selection is not empty.
            ErrorDialog errorDialog = new ErrorDialog(this, new ErrorDialog.OnOkClickListener() {
                @Override
                public void onOkClickListener() {
                    if (tempSucaiArrayList.size() > 0) {
                        showLoadingAndStay();
                        del();
                    } else {
                        TXToastUtil.getInstatnce().showMessage("请选择要移动的素材");
                    }
                }
            });
            TextView tvContent = errorDialog.findViewById(R.id.tvContent);
            tvContent.setText("确定要删除已选择的" + tempSucaiArrayList.size() + "项文件？");
            errorDialog.show();
        } else if (v.getId() == R.id.tvCreate) {
            //创建任务
            SucaiListBean sucaiListBean = new SucaiListBean();
            // Before opening task creation, each selected item is given source 0 and source_id
            // equal to its mid; this changes the same objects held in the selection.
            for (SucaiListBean.Sucai sucai : tempSucaiArrayList) {
                sucai.source = 0L;
                sucai.source_id = sucai.mid;
            }
            sucaiListBean.data = tempSucaiArrayList;
            Intent intent = new Intent();
            intent.putExtra("sucaiListBean", sucaiListBean);
            intent.setClass(SelectSucaiActivity.this, CreateTaskActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.tvCreateKejian) {
            //创建课件
            SucaiListBean sucaiListBean = new SucaiListBean();
            sucaiListBean.data = tempSucaiArrayList;
            Intent intent = new Intent();
            intent.putExtra("sucaiListBean", sucaiListBean);
            intent.setClass(SelectSucaiActivity.this, CreateKejianActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 获取数据列表
     *
     * @param pid
     */
    private void getData(int pid) {
        // Builds the list query from the folder pid and the current cursor; the tag routes the
        // response to the first branch of onResponseSuccess.
        SucaiFactory factory = new SucaiFactory();
        factory.setPid(pid);
        factory.setLastId(lastId);
        factory.setPageflag(pageflag);
        String url = factory.getUrlWithQueryString(Constants.URL_MATERIAL_LIST);
        AppManager.getInstance().makeGetRequest(url, factory.create(), Constants.URL_MATERIAL_LIST+"more"+sysTime);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Pull-down restarts paging from the first page of the current folder.
        lastId = "0";
        pageflag = 0;
        getData(curPid);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // A page is fetched only when the last response reported another one; otherwise a no-data
        // message appears after 200 ms.
        if (hasNext == 1) {
            pageflag = 1;
            getData(curPid);
        } else {
            Handler handler = new Handler() {
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    TXToastUtil.getInstatnce().showMessage(getResources().getString(R.string.list_no_data));
                }

                ;
            };
            handler.sendEmptyMessageDelayed(0, 200);
        }
    }

    /**
     * 删除
     */
    private void del() {
        // Sends the comma-joined selected mids in a POST; on code 0 the response handler finishes
        // the screen.
        SucaiFactory factory = new SucaiFactory();
        factory.setMids(getMids());
        String url = factory.getUrlWithQueryString(Constants.URL_MATERIAL_DEL);
        AppManager.getInstance().makePostRequest(url, factory.create(), Constants.URL_MATERIAL_DEL);
    }

    /**
     * 获取要移动的id
     *
     * @return
     */
    private String getMids() {
        // Joins mids with commas and no trailing comma: [5, 9, 12] gives "5,9,12"; an empty
        // selection gives "".
        String mids = "";
        for (int i = 0; i < tempSucaiArrayList.size(); i++) {
            if (i < tempSucaiArrayList.size() - 1) {
                mids += tempSucaiArrayList.get(i).mid + ",";
            } else {
                mids += tempSucaiArrayList.get(i).mid;
            }
        }
        return mids;
    }

    /**
     * 获取选择的文件夹
     *
     * @param pid
     */
    private void getDir(int pid) {
        // Asks for items of type 1 under pid and tags the request with the list URL plus
        // "dirmore".
        SucaiFactory factory = new SucaiFactory();
        factory.setType(1);
        factory.setPid(pid);
        String url = factory.getUrlWithQueryString(Constants.URL_MATERIAL_LIST);
        AppManager.getInstance().makeGetRequest(url, factory.create(), Constants.URL_MATERIAL_LIST+"dirmore");
    }

    @Override
    public void onDirOkClickListener(int mid, String dirName) {
        if (tempSucaiArrayList.size() > 0) {
            showLoadingAndStay();
            move(mid, getMids());
        } else {
            TXToastUtil.getInstatnce().showMessage("请选择要移动的素材");
        }
    }

    /**
     * 移动素材
     *
     * @param mid
     * @param mids
     */
    private void move(int mid, String mids) {
        // POSTs the selected mids with the target mid; on code 0 the response handler finishes the
        // screen.
        SucaiFactory factory = new SucaiFactory();
        factory.setMids(mids);
        factory.setMid(mid);
        String url = factory.getUrlWithQueryString(Constants.URL_MATERIAL_MOVE);
        AppManager.getInstance().makePostRequest(url, factory.create(), Constants.URL_MATERIAL_MOVE);
    }

    /**
     * 判断是全选还是全不选
     */
    private void isSelectedAll() {
        // Starts unchecked and stays so for an empty selection; it is checked only when every
        // material in the current list is in the selection by mid, so a list of only folders with
        // a non-empty selection ends checked. These calls never change the selection, because the
        // listener acts only on pressed taps.
        cboxAll.setChecked(false);
        if (tempSucaiArrayList.size() == 0) {
            return;
        }
        for (SucaiListBean.Sucai sucai : sucaiArrayList) {
            if (sucai.type == 0) {
                boolean is = false;
                for (SucaiListBean.Sucai tempSucai : tempSucaiArrayList) {
                    if (sucai.mid == tempSucai.mid) {
                        is = true;
                        break;
                    }
                }
                if (!is) {
                    cboxAll.setChecked(false);
                    return;
                }
            }
        }
        cboxAll.setChecked(true);
        return;
    }
}
