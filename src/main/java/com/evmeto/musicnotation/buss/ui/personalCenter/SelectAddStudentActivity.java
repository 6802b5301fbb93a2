/*
 * Lets the user pick students for a class from a grid and returns the picks to the caller. The
 * student list for the class id passed as the "cid" extra is requested in initData, and a
 * successful response fills the grid adapter. tempPersonArrayList holds the current selection.
 * Every change to it, whether a grid tap toggling a student or a delete in the selected list, is
 * pushed to both adapters and rewrites the count label. A selection passed in as the "selected"
 * extra seeds that list, and the OK button sends the list back as the "result" extra.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.factory.ClassFactory;
import com.evmeto.musicnotation.buss.model.ClassStudentListBean;
import com.evmeto.musicnotation.buss.ui.adapter.SelectXueyuanListAdapter;
import com.evmeto.musicnotation.buss.ui.adapter.SelectedXueyuanListAdapter;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.view.barlibrary.ImmersionBar;

import java.util.ArrayList;

import org.json.JSONObject;

public class SelectAddStudentActivity extends BaseActivity {
    private GridView gvStudent;
    private TextView tvCount;
    private ListView lvSelect;
    private SelectXueyuanListAdapter selectXueyuanAdapter;
    private SelectedXueyuanListAdapter selectedXueyuanListAdapter;
    /**
     * Current selection shared by both adapters and the count label; initView may replace it with
     * the list from the "selected" extra.
     */
    private ArrayList<ClassStudentListBean.ClassStudent> tempPersonArrayList = new ArrayList<>();
    private ClassStudentListBean selectedXueyuanlistBean;
    private int classLevel=0;
    private boolean isShowSelected=false;
    @Override
    public boolean handleMessage(Message msg) {
                return true;
    }

    @Override
    public void onResponseSuccess(String url, Object obj) {
        hideLoading();
        JSONObject jsonObject=(JSONObject)obj;
        // Matches the tag given in getData, not the bare endpoint, so responses carrying other
        // tags fall through here.
        if(url.equals(Constants.URL_STUDENT_LIST+"add")){
            ClassStudentListBean data=new Gson().fromJson(jsonObject.toString(),ClassStudentListBean.class);
            // Only code 0 fills the grid; any other code leaves it as it was.
            if(data.code==0){
                selectXueyuanAdapter.setData(data.data);
            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    protected View inflateContentView() {
        return View.inflate(SelectAddStudentActivity.this, R.layout.activity_select_add_student, null);
    }

    @Override
    protected void initView() {

        selectedXueyuanlistBean= (ClassStudentListBean) getIntent().getSerializableExtra("selected");
        findViewById(R.id.llRootView).setPadding(0, ImmersionBar.getStatusBarHeight(this),0,0);
        findViewById(R.id.btnClose).setOnClickListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);
        tvCount=findViewById(R.id.tvCount);
        tvCount.setOnClickListener(this);
        gvStudent=findViewById(R.id.gvStudent);
        lvSelect=findViewById(R.id.lvSelect);
        selectedXueyuanListAdapter = new SelectedXueyuanListAdapter(SelectAddStudentActivity.this, new SelectedXueyuanListAdapter.OnDelClickListener() {
            @Override
            public void onDelClick(int index) {
                // index is a position in the selected list, which is filled from
                // tempPersonArrayList, so it removes the same entry here.
                tempPersonArrayList.remove(index);
                selectedXueyuanListAdapter.setData(tempPersonArrayList);
                selectXueyuanAdapter.setSelectData(tempPersonArrayList);
                tvCount.setText("已选"+tempPersonArrayList.size()+"人");
            }
        });
        //内部类
        selectXueyuanAdapter = new SelectXueyuanListAdapter(SelectAddStudentActivity.this, new SelectXueyuanListAdapter.PersonSelect() {
            @Override
            public void personSelectIndex(int position){
                // Toggle by sid: if the list holds sids 3 and 7, tapping the student with sid 7
                // removes it and the label reads 已选1人, while tapping sid 9 appends that student
                // and the label reads 已选3人.
                boolean isSelect = false;
                for (ClassStudentListBean.ClassStudent person : tempPersonArrayList) {
                    if (person.sid == selectXueyuanAdapter.getItem(position).sid) {
                        isSelect = true;
                        tempPersonArrayList.remove(person);
                        // Leaving the loop right after the removal keeps the for-each from
                        // advancing over a modified list, which would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
                if (!isSelect) {
                    tempPersonArrayList.add(selectXueyuanAdapter.getItem(position));
                }
                selectedXueyuanListAdapter.setData(tempPersonArrayList);
                selectXueyuanAdapter.setSelectData(tempPersonArrayList);
                tvCount.setText("已选"+tempPersonArrayList.size()+"人");

            }
        });
        lvSelect.setAdapter(selectedXueyuanListAdapter);
        gvStudent.setAdapter(selectXueyuanAdapter);
        // Seeds the selection so students chosen earlier show in the selected list, are handed to
        // the grid adapter and are counted in the label.
        if(selectedXueyuanlistBean!=null){
            tempPersonArrayList=selectedXueyuanlistBean.data;
            selectedXueyuanListAdapter.setData(tempPersonArrayList);
            selectXueyuanAdapter.setSelectData(tempPersonArrayList);
            tvCount.setText("已选"+tempPersonArrayList.size()+"人");
        }
    }

    @Override
    protected void initData() {
        showLoading();
        getData();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btnClose){
            finish();
        }else if(v.getId()==R.id.tvCount){
            // The flag flips on each tap, but the list is only made visible when something is
            // selected; with an empty selection the first tap sets the flag while nothing is
            // shown, and the second tap just clears it.
            if(isShowSelected){
                isShowSelected=false;
                lvSelect.setVisibility(View.GONE);
            }else{
                isShowSelected=true;
                if(tempPersonArrayList.size()>0){
                    lvSelect.setVisibility(View.VISIBLE);
                }

            }

        }else if(v.getId()==R.id.btnOk){
            // A fresh bean wraps the selection; btnClose finishes without setResult, so only this
            // path returns RESULT_OK to the caller.
            ClassStudentListBean selected=new ClassStudentListBean();
            selected.data=tempPersonArrayList;
            Intent intent=new Intent();
            intent.putExtra("result",selected);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
    }

    private void getData() {

        ClassFactory factory=new ClassFactory();
        // A missing "cid" extra is sent as -1.
        factory.setCid(getIntent().getIntExtra("cid",-1));
        String queryString=factory.getUrlWithQueryString(Constants.URL_STUDENT_LIST);
        // The request is tagged with the endpoint plus "add", which is the tag onResponseSuccess
        // checks.
        AppManager.getInstance().makeGetRequest(queryString,factory.create(),Constants.URL_STUDENT_LIST+"add");
    }
}
