/*
 * Creates a class from a typed name and a list of picked students. The "add" button hands the
 * current picks to SelectAddStudentActivity, and onActivityResult replaces the grid's list with
 * what comes back. The OK button checks the name and the list, joins the student ids into a
 * comma-separated string and posts it with the name to URL_CLASS_CREATE. A success response with
 * code 0 closes the screen.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.base.model.BaseBean;
import com.evmeto.musicnotation.buss.factory.ClassFactory;
import com.evmeto.musicnotation.buss.model.ClassStudentListBean;
import com.evmeto.musicnotation.buss.ui.personalCenter.adapter.SelectedStudentListAdapter;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddClassActivity extends BaseActivity {

    private EditText editName;
    private GridView gvStudent;
    /**
     * The adapter's student list is shown in the grid, passed to the picker and read for the ids
     * sent on OK.
     */
    private SelectedStudentListAdapter studentListAdapter;

    @Override
    public void onResponseSuccess(String key, Object result) {
        hideLoading();

        JSONObject jsonObject = (JSONObject) result;

        // Only the create key is handled. Code 0 shows a toast and finishes; any other code leaves
        // the screen open with its input.
        if (key.equals(Constants.URL_CLASS_CREATE)) {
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

        View view = LayoutInflater.from(this).inflate(R.layout.activity_add_class, null);
        return view;
    }

    @Override
    protected void initView() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnAdd).setOnClickListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);
        editName = (EditText) findViewById(R.id.editName);
        gvStudent = (GridView) findViewById(R.id.gvStudent);

        studentListAdapter = new SelectedStudentListAdapter(this);
        // Seeded with an empty list before any students are picked.
        studentListAdapter.setData(new ArrayList<ClassStudentListBean.ClassStudent>());
        gvStudent.setAdapter(studentListAdapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();

        } else if (v.getId() == R.id.btnAdd) {
            // Entries with isAdd set are left out. The rest are wrapped in a ClassStudentListBean
            // and passed as "selected", so the picker starts from the current choice.
            ClassStudentListBean classStudentListBean = new ClassStudentListBean();
            ArrayList<ClassStudentListBean.ClassStudent> students = new ArrayList<>();
            ClassStudentListBean.ClassStudent student;
            for (int i = 0; i < studentListAdapter.getStudentList().size(); i++) {
                student = studentListAdapter.getStudentList().get(i);
                if (!student.isAdd) {
                    students.add(student);
                }
            }
            classStudentListBean.data = students;
            Intent intent = new Intent(this, SelectAddStudentActivity.class);
            intent.putExtra("selected", classStudentListBean);
            // Request code 10000 is matched in onActivityResult.
            startActivityForResult(intent, 10000);
        } else if (v.getId() == R.id.btnOk) {

            // The name is checked first, then the list size. Each failed check shows a toast and
            // returns before any request or loader.
            if (TextUtils.isEmpty(editName.getText().toString())) {
                TXToastUtil.getInstatnce().showMessage("请输入班级名称");
                return;
            }

            if (studentListAdapter.getStudentList().size() == 0) {
                TXToastUtil.getInstatnce().showMessage("请选择学员");
                return;
            }

            String sids = "";
            ClassStudentListBean.ClassStudent student;
            // Joins the ids with commas and skips entries whose sid is -100. For sids 12, -100, 30
            // the string goes "12,", then stays the same, then becomes "12,30".
            for (int i = 0; i < studentListAdapter.getStudentList().size(); i++) {
                student = studentListAdapter.getStudentList().get(i);
                if (student.sid != -100) {
                    if (i == studentListAdapter.getStudentList().size() - 1) {
                        sids = sids + student.sid;
                    } else {
                        sids = sids + student.sid + ",";
                    }
                }

            }

            // The loader is hidden in onResponseSuccess.
            showLoading();

            ClassFactory factory = new ClassFactory();
            factory.setSids(sids);
            factory.setName(editName.getText().toString());
            String url = factory.getUrlWithQueryString(Constants.URL_CLASS_CREATE);
            AppManager.getInstance().makePostRequest(url, factory.create(),
                    Constants.URL_CLASS_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from request 10000 replaces the whole selection with the "result"
        // extra. A cancelled picker keeps the previous list.
        if (requestCode == 10000 && resultCode == RESULT_OK) {
            ClassStudentListBean classStudentListBean = (ClassStudentListBean) data.getSerializableExtra("result");
            studentListAdapter.setData(classStudentListBean.data);
        }
    }

}
