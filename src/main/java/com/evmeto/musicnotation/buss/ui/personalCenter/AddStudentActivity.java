/*
 * Finds students by mobile number and adds one. search validates the input and sends a GET to
 * URL_STUDENT_SEARCH, and the response fills the list. Each row's add action calls back into
 * onAdd, which posts that row's usertoken to URL_STUDENT_ADD. A success response with code 0
 * closes the screen. The header also shows the current user's mobile and, when tapped, a QR code
 * dialog for that user.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter;

import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.base.model.BaseBean;
import com.evmeto.musicnotation.buss.factory.ClassFactory;
import com.evmeto.musicnotation.buss.factory.CommonFactory;
import com.evmeto.musicnotation.buss.model.SearchStudentListBean;
import com.evmeto.musicnotation.buss.ui.personalCenter.adapter.AddStudentListAdapter;
import com.evmeto.musicnotation.buss.view.QrcodeDialog;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.AndroidUtil;
import com.tincent.android.utils.TXRegexUtil;
import com.tincent.android.utils.TXToastUtil;

import org.json.JSONObject;

public class AddStudentActivity extends BaseActivity implements AddStudentListAdapter.OnAddListener {

    private EditText editSearch;

    private ListView lvStudent;
    private AddStudentListAdapter studentListAdapter;

    @Override
    public void onResponseSuccess(String key, Object result) {
        hideLoading();

        JSONObject jsonObject = (JSONObject) result;

        // A search response replaces the list with its data. An add response with code 0 shows a
        // toast and finishes. Other codes change nothing.
        if (key.equals(Constants.URL_STUDENT_SEARCH)) {
            Gson gson = new Gson();
            SearchStudentListBean response = gson.fromJson(jsonObject.toString(), SearchStudentListBean.class);
            if (response.code == 0) {
                studentListAdapter.setData(response.data);
            }
        } else if (key.equals(Constants.URL_STUDENT_ADD)) {
            Gson gson = new Gson();
            BaseBean response = gson.fromJson(jsonObject.toString(), BaseBean.class);
            if (response.code == 0) {
                TXToastUtil.getInstatnce().showMessage("添加成功");
                finish();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    protected View inflateContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_add_student, null);
        return view;
    }

    @Override
    protected void initView() {

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnSearch).setOnClickListener(this);
        findViewById(R.id.tvPhone).setOnClickListener(this);
        editSearch = (EditText) findViewById(R.id.editSearch);
        ((TextView)findViewById(R.id.tvPhone)).setText(AppManager.getInstance().getUserInfo().mobile);
        lvStudent = (ListView) findViewById(R.id.lvStudent);
        // This activity is passed as the adapter's OnAddListener, so row add actions arrive at
        // onAdd with the row position.
        studentListAdapter = new AddStudentListAdapter(this, this);
        lvStudent.setAdapter(studentListAdapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        } else if (v.getId() == R.id.btnSearch) {
            search();
        } else if (v.getId() == R.id.tvPhone) {
            // The QR dialog opens only when user info is present.
            if (AppManager.getInstance().getUserInfo() != null) {
                new QrcodeDialog(this).show(AppManager.getInstance().getUserInfo());
            }
        }
    }

    private void search() {
        // The keyboard is hidden before validation, so it closes even when a check fails.
        AndroidUtil.hideSoftInput(this, editSearch);
        // The empty check uses the raw text, so whitespace-only input passes here and is rejected
        // by the trimmed format check.
        if (TextUtils.isEmpty(editSearch.getText().toString())) {
            TXToastUtil.getInstatnce().showMessage("请输入手机号");
            return;
        }

        // The format check and the request below both use the trimmed text.
        if (!TXRegexUtil.isMobileNumber(editSearch.getText().toString().trim())) {
            TXToastUtil.getInstatnce().showMessage("请输入正确的手机号");
            return;
        }
        // The loader is hidden in onResponseSuccess.
        showLoading();
        CommonFactory factory = new CommonFactory();
        factory.setSearch(editSearch.getText().toString().trim());
        String url = factory.getUrlWithQueryString(Constants.URL_STUDENT_SEARCH);
        AppManager.getInstance().makeGetRequest(url, factory.create(),
                Constants.URL_STUDENT_SEARCH);
    }

    @Override
    public void onAdd(int position) {
        showLoading();
        ClassFactory factory = new ClassFactory();
        factory.setType("0");
        factory.setUserToken(studentListAdapter.getItem(position).usertoken);
        String url = factory.getUrlWithQueryString(Constants.URL_STUDENT_ADD);
        AppManager.getInstance().makePostRequest(url, factory.create(),
                Constants.URL_STUDENT_ADD);
    }

}
