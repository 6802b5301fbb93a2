/*
 * Creates a courseware item from a name, a description and a list of materials. The list starts
 * with the SucaiListBean passed as the "sucaiListBean" extra, if any. More materials come back
 * from SelectSucaiActivity under request code 10000 as JSON in the "list" extra and are merged in.
 * Saving checks both text fields and posts the name, intro, type 0, the comma-joined material mids
 * and the "pid" extra under a tag ending in "file". On a zero result it posts a "refresh"
 * TXNativeEvent on the default EventBus and finishes.
 */
package com.evmeto.musicnotation.buss.ui.activity;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.base.model.BaseBean;
import com.evmeto.musicnotation.buss.factory.AddFileFactory;
import com.evmeto.musicnotation.buss.model.SucaiListBean;
import com.evmeto.musicnotation.buss.ui.adapter.CreateKejianSucaiListAdapter;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.barlibrary.ImmersionBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CreateKejianActivity extends BaseActivity {
    private EditText editName;
    private EditText editSugject;
    private ListView gvSucai;
    private CreateKejianSucaiListAdapter sucaiListAdapter;
    /**
     * Read from the intent in initView and null when the caller passed no "sucaiListBean" extra;
     * in that case the list starts empty.
     */
    private SucaiListBean sucaiListBean;

    private ArrayList<SucaiListBean.Sucai> sucaiArrayList = new ArrayList<>();

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_create_kejian, null);
    }

    @Override
    protected void initView() {
        sucaiListBean = (SucaiListBean) getIntent().getSerializableExtra("sucaiListBean");
        // Top padding equal to the status-bar height keeps the title bar clear of the status bar.
        findViewById(R.id.llTitleBar).setPadding(0, ImmersionBar.getStatusBarHeight(this), 0, 0);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnAdd).setOnClickListener(this);
        editName = (EditText) findViewById(R.id.editName);
        editSugject = (EditText) findViewById(R.id.editSugject);

        gvSucai = (ListView) findViewById(R.id.gvSucai);
        sucaiListAdapter = new CreateKejianSucaiListAdapter(this);
        sucaiListAdapter.setData(sucaiArrayList);
        if (sucaiListBean != null) {
            sucaiArrayList.addAll(sucaiListBean.data);
        }
        gvSucai.setAdapter(sucaiListAdapter);
        gvSucai.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only an item whose type is -10 reacts to a tap: it opens the same multi-select
                // picker as btnAdd. Other items do nothing here.
                if (sucaiListAdapter.getItem(position).type == -10) {
                    Intent intent = new Intent(CreateKejianActivity.this, SelectSucaiActivity.class);
                    intent.putExtra("is_select_more", true);
                    intent.putExtra("is_need_return_data", true);
                    startActivityForResult(intent, 10000);
                }
            }
        });
        // The screen always opens in edit mode: both llCaozuo panels are hidden, Save and Add are
        // shown, and the adapter is in edit mode.
        findViewById(R.id.llCaozuo1).setVisibility(View.GONE);
        findViewById(R.id.llCaozuo2).setVisibility(View.GONE);
        findViewById(R.id.btnSave).setVisibility(View.VISIBLE);
        findViewById(R.id.btnAdd).setVisibility(View.VISIBLE);
        sucaiListAdapter.setIsEdit(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        } else if (v.getId() == R.id.btnSave) {
            if (TextUtils.isEmpty(editName.getText().toString().trim())) {
                TXToastUtil.getInstatnce().showMessage("请输入课件名称");
                return;
            }
            if (TextUtils.isEmpty(editSugject.getText().toString().trim())) {
                TXToastUtil.getInstatnce().showMessage("请输入课件说明");
                return;
            }

            if (!TextUtils.isEmpty(editName.getText().toString().trim()) && !TextUtils.isEmpty(editSugject.getText().toString().trim())) {
                // The loading indicator is hidden in onResponseSuccess.
                showLoading();
                save();
            }
        } else if (v.getId() == R.id.btnAdd) {
            Intent intent = new Intent(CreateKejianActivity.this, SelectSucaiActivity.class);
            intent.putExtra("is_select_more", true);
            intent.putExtra("is_need_return_data", true);
            startActivityForResult(intent, 10000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or any result other than RESULT_OK, leaves the list as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10000) {//素材选择结束
                SucaiListBean sucaiListBean = new Gson().fromJson(data.getStringExtra("list"), SucaiListBean.class);
                // The selection is merged without duplicates by mid, not matching the type -10
                // tile. Items already in the list keep their place, and new ones are appended in
                // the order returned.
                for (SucaiListBean.Sucai sucai : sucaiListBean.data) {
                    boolean isExist = false;
                    for (SucaiListBean.Sucai sucai1 : sucaiArrayList) {
                        if (sucai.mid == sucai1.mid && sucai1.type != -10) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        sucaiArrayList.add(sucai);
                    }
                }

                // The adapter gets the merged list again and edit mode is set again after every
                // merge.
                sucaiListAdapter.setData(sucaiArrayList);
                sucaiListAdapter.setIsEdit(true);
            }
        }
    }

    /**
     * Joins the mids of the materials shown, not the type -10 tile, with commas and no trailing
     * comma. For example, mids 3, 7 and 9 give "3,7,9"; an empty list gives "".
     */
    private String getMids() {
        String mids = "";
        for (int i = 0; i < sucaiArrayList.size(); i++) {
            if (sucaiArrayList.get(i).type != -10) {
                mids = mids + (mids.isEmpty() ? "" : ",") + sucaiArrayList.get(i).mid;
            }
        }
        return mids;
    }

    private void save() {
        AddFileFactory factory = new AddFileFactory();
        factory.setName(editName.getText().toString());
        factory.setIntro(editSugject.getText().toString());
        // The type is always 0 here. The pid comes from the intent and is 0 when the caller gave
        // none.
        factory.setType(0);

        factory.setMids(getMids());
        factory.setPid(getIntent().getIntExtra("pid", 0));
        String url = factory.getUrlWithQueryString(Constants.URL_COURSEWARE_ADD);
        // The "file" suffix on the tag is what the check in onResponseSuccess matches.
        AppManager.getInstance().makePostRequest(url, factory.create(), Constants.URL_COURSEWARE_ADD + "file");
    }


    @Override
    public void onResponseSuccess(String url, Object response) {
        hideLoading();
        JSONObject object = (JSONObject) response;
        if (url.equals(Constants.URL_COURSEWARE_ADD + "file")) {
            BaseBean bean = new Gson().fromJson(object.toString(), BaseBean.class);
            if (bean.code == 0) {
                // Subscribers to the default EventBus receive a "refresh" native event just before
                // this screen closes.
                EventBus.getDefault().post(new TXNativeEvent("refresh"));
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
}
