/*
 * Shows the students of the class passed in the intent in a pull-to-refresh grid that loads page
 * by page, and lets the user add or remove students, rename the class or dissolve it. Every server
 * call goes through AppManager with a request key, and onResponseSuccess routes each response by
 * that key. The list response fills the shared studentArrayList, while a successful add or delete
 * resets the paging fields and calls getData again. Paging is driven by lastId, pageflag and
 * hasNext, which the pull callbacks set before getData reads them. initView must run before any
 * request, because getData and every action read curClass.cid.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.base.model.BaseBean;
import com.evmeto.musicnotation.buss.factory.ClassFactory;
import com.evmeto.musicnotation.buss.model.ClassListBean;
import com.evmeto.musicnotation.buss.model.ClassStudentListBean;
import com.evmeto.musicnotation.buss.ui.personalCenter.adapter.StudentListAdapter;
import com.evmeto.musicnotation.buss.view.ClassSettingPopWindow;
import com.evmeto.musicnotation.buss.view.RenameClassDialog;
import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.DingLayoutManager;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshBase;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as its own listener for grid refresh, the settings popup, the rename dialog and the
 * adapter's delete button, so each of those callbacks below comes back to this activity.
 */
public class ClassStudentActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<GridView>, ClassSettingPopWindow.OnPopShowListener, RenameClassDialog.OnOkClickListener, StudentListAdapter.OnDelClickListener {

    private PullToRefreshGridView gvStudent;
    private StudentListAdapter studentListAdapter;
    private TextView tvName, tvCount, btnSetting;
    private ImageView imgHead;

    /**
     * Cursor for the next page; "0" means first page, and onResponseSuccess clears the list only
     * while it still holds "0".
     */
    private String lastId = "0";
    /**
     * Copied from the server's hasnext; only the value 1 lets a pull-up request another page.
     */
    private int hasNext = 0;
    /**
     * 0 for a fresh first-page load, 1 for loading the page after lastId.
     */
    private int pageflag = 0;
    /**
     * Accumulates every loaded page and is handed whole to the adapter after each response.
     */
    private ArrayList<ClassStudentListBean.ClassStudent> studentArrayList = new ArrayList<>();
    private ClassListBean.Class curClass;
    /**
     * Holds the name sent in onRename(String) so the update handler can show it once the server
     * accepts it.
     */
    private String rename = "";

    @Override
    public void initData() {

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onResponseSuccess(String reqKey, Object result) {
        hideLoading();
        JSONObject obj = (JSONObject) result;
        gvStudent.onRefreshComplete();
        if (reqKey.equals(Constants.URL_CLASS_USER_LIST)) {
            ClassStudentListBean classStudentListBean = new Gson().fromJson(obj.toString(), ClassStudentListBean.class);
            if (classStudentListBean.code == 0) {
                // Checked before lastId is overwritten below, so a refresh replaces the list while
                // a load-more appends, e.g. lastId "0" gives clear then add page one, and a later
                // lastId appends page two.
                if (lastId.equals("0")) {
                    studentArrayList.clear();
                }
                hasNext = classStudentListBean.hasnext;
                lastId = classStudentListBean.lastid;
                studentArrayList.addAll(classStudentListBean.data);
                studentListAdapter.setData(studentArrayList);
            }

        } else if (reqKey.equals(Constants.URL_CLASS_USER_ADD)) {
            BaseBean baseBean = new Gson().fromJson(obj.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                // Reloading from the first page picks up the new members in server order rather
                // than patching the local list.
                lastId = "0";
                pageflag = 0;
                getData();
            }
        } else if (reqKey.equals(Constants.URL_CLASS_DISSOLVE)) {
            BaseBean baseBean = new Gson().fromJson(obj.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                TXToastUtil.getInstatnce().showMessage("解散成功");
                // The class no longer exists, so the screen closes instead of reloading.
                finish();
            }
        } else if (reqKey.equals(Constants.URL_CLASS_USER_DEL)) {
            BaseBean baseBean = new Gson().fromJson(obj.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                TXToastUtil.getInstatnce().showMessage("删除成功");
                lastId = "0";
                pageflag = 0;
                getData();
            }
        } else if (reqKey.equals(Constants.URL_CLASS_UPDATE)) {
            BaseBean baseBean = new Gson().fromJson(obj.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                tvName.setText(rename);
            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent e) {
        gvStudent.onRefreshComplete();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent e) {
        gvStudent.onRefreshComplete();
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_class_student, null);
    }

    @Override
    protected void initView() {
        lastId = "0";
        pageflag = 0;

        gvStudent = (PullToRefreshGridView) findViewById(R.id.gvStudent);
        btnSetting = (TextView) findViewById(R.id.btnSetting);
        tvName = (TextView) findViewById(R.id.tvName);
        tvCount = (TextView) findViewById(R.id.tvCount);
        imgHead = (ImageView) findViewById(R.id.imgHead);


        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnAdd).setOnClickListener(this);
        btnSetting.setOnClickListener(this);

        gvStudent.setMode(PullToRefreshBase.Mode.BOTH);
        gvStudent.setOnRefreshListener(this);
        studentListAdapter = new StudentListAdapter(this, this);
        gvStudent.setAdapter(studentListAdapter);

        // Must happen before getData, which reads curClass.cid; heads are copied into an array
        // because CombineBitmap takes URLs as String[] to draw the 48-size combined avatar.
        curClass = (ClassListBean.Class) this.getIntent().getSerializableExtra("class");
        String[] urls = new String[curClass.heads.size()];
        urls = curClass.heads.toArray(urls);
        tvName.setText(curClass.name);
        tvCount.setText(curClass.user_num + "人");
        CombineBitmap.init(this).setLayoutManager(new DingLayoutManager()).setSize(48).setUrls(urls).setImageView(imgHead).build();

        getData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        } else if (v.getId() == R.id.btnAdd) {
            Intent intent = new Intent(this, SelectAddStudentActivity.class);
            intent.putExtra("cid", curClass.cid);
            // Request code 10000 is the one onActivityResult checks before reading the picked
            // students.
            startActivityForResult(intent, 10000);
        } else if (v.getId() == R.id.btnSetting) {
            new ClassSettingPopWindow(this, this).showAsDropDown(btnSetting);
        }
    }

    private void getData() {
        // Builds a GET for the list from the current paging state; its response comes back under
        // the URL_CLASS_USER_LIST key.
        ClassFactory f = new ClassFactory();
        f.setLastId(lastId);
        f.setPageflag(pageflag);
        f.setCids(curClass.cid);
        String url = f.getUrlWithQueryString(Constants.URL_CLASS_USER_LIST);
        AppManager.getInstance().makeGetRequest(url, f.create(), Constants.URL_CLASS_USER_LIST);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        lastId = "0";
        pageflag = 0;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // With no further page, no request is made; after 200 ms on the main thread the grid's
        // indicator is stopped and a no-more-data toast is shown.
        if (hasNext == 1) {
            pageflag = 1;
            getData();
        } else {
            Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    TXToastUtil.getInstatnce().showMessage(ClassStudentActivity.this.getResources().getString(R.string.list_no_data));
                    gvStudent.onRefreshComplete();
                }
            };
            handler.sendEmptyMessageDelayed(0, 200);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10000 && resultCode == RESULT_OK) {
            ClassStudentListBean addStudentListBean = (ClassStudentListBean) data.getSerializableExtra("result");
            showLoading();

            // comma-separated ids of the selected students, skipping the -100 placeholder
            String sids = "";
            // Ids are joined with commas and a comma is left off only after the last index, e.g.
            // sids [-100, 5, 8] give "5,8".
            for (int i = 0; i < addStudentListBean.data.size(); i++) {
                ClassStudentListBean.ClassStudent classStudent = addStudentListBean.data.get(i);
                if (classStudent.sid != -100) {
                    if (i == addStudentListBean.data.size() - 1) {
                        sids += classStudent.sid;
                    } else {
                        sids = sids + classStudent.sid + ",";
                    }
                }
            }

            showLoading();
            ClassFactory f = new ClassFactory();
            f.setSids(sids);
            f.setCid(curClass.cid);
            String url = f.getUrlWithQueryString(Constants.URL_CLASS_USER_ADD);
            AppManager.getInstance().makePostRequest(url, f.create(), Constants.URL_CLASS_USER_ADD);
        }

    }

    @Override
    public void onRename() {
        // The dialog's OK button calls back into onRename(String) below.
        new RenameClassDialog(this, this).show();
    }

    @Override
    public void onJieSan() {
        // The response is handled under URL_CLASS_DISSOLVE, which toasts and finishes the
        // activity.
        showLoading();
        ClassFactory f = new ClassFactory();
        f.setCid(curClass.cid);
        String url = f.getUrlWithQueryString(Constants.URL_CLASS_DISSOLVE);
        AppManager.getInstance().makePostRequest(url, f.create(), Constants.URL_CLASS_DISSOLVE);
    }

    @Override
    public void onRename(String name) {
        rename = name;
        showLoading();
        ClassFactory f = new ClassFactory();
        f.setCid(curClass.cid);
        f.setName(name);
        String url = f.getUrlWithQueryString(Constants.URL_CLASS_UPDATE);
        AppManager.getInstance().makePostRequest(url, f.create(), Constants.URL_CLASS_UPDATE);
    }

    @Override
    public void del(int position) {
        showLoading();
        ClassFactory f = new ClassFactory();
        f.setCid(curClass.cid);
        // The adapter position maps to the student's cuid, which is sent as a string; success
        // reloads the list from the first page.
        f.setCuids(studentListAdapter.getItem(position).cuid + "");
        String url = f.getUrlWithQueryString(Constants.URL_CLASS_USER_DEL);
        AppManager.getInstance().makePostRequest(url, f.create(), Constants.URL_CLASS_USER_DEL);
    }
}
