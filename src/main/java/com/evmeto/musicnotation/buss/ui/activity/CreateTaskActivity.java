/*
 * Builds a form for creating or editing a task: a title, a description, an end date, a list of
 * SucaiListBean.Sucai rows that each carry editable dimension text, and a list of selected
 * students identified by sid. initView fills the form from intent extras, and in edit mode it
 * converts the passed task rows into the same Sucai and ClassStudent types that the pickers
 * return. The pickers are other activities, and their results come back through onActivityResult
 * under request codes 10000, 10001 and 20000. Typed dimension text lives only in the row views
 * until findView reads it back into each Sucai, which happens before every setData, on adapter
 * change callbacks, and in add/edit. Save validates the fields, posts through TaskFactory and
 * AppManager, and closes the screen when onResponseSuccess sees code 0.
 */
package com.evmeto.musicnotation.buss.ui.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.base.model.BaseBean;
import com.evmeto.musicnotation.buss.factory.TaskFactory;
import com.evmeto.musicnotation.buss.model.ClassStudentListBean;
import com.evmeto.musicnotation.buss.model.SucaiListBean;
import com.evmeto.musicnotation.buss.model.TaskDetailsBean;
import com.evmeto.musicnotation.buss.model.TaskStudentListBean;
import com.evmeto.musicnotation.buss.model.TaskSucaiListBean;
import com.evmeto.musicnotation.buss.ui.adapter.CreateTaskSucaiListAdapter;
import com.evmeto.musicnotation.buss.ui.adapter.SelectedXueyuanListAdapter;
import com.evmeto.musicnotation.buss.view.ChooseEditMusicTypeDialog;
import com.evmeto.musicnotation.buss.view.SelectFromDialog;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.TXListViewForScrollView;
import com.tincent.android.view.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class CreateTaskActivity extends BaseActivity implements CreateTaskSucaiListAdapter.OnChangeLisener {

    private TXListViewForScrollView gvSucai;
    private EditText editName;
    private EditText editSugject;
    private TextView tvEndTime;
    private ListView lvSelectXueyuan;
    private CreateTaskSucaiListAdapter sucaiListAdapter;
    private SelectedXueyuanListAdapter selectedXueyuanListAdapter;
    private SucaiListBean sucaiListBean;
    private SelectFromDialog selectFromDialog;
    /**
     * Working list of rows that the picker results are appended to and that is handed to
     * sucaiListAdapter. It is replaced by the intent's sucaiListBean.data or by the converted task
     * rows in edit mode.
     */
    private ArrayList<SucaiListBean.Sucai> sucaiArrayList = new ArrayList<>();
    /**
     * Read from the "isEdit" extra in initView; on save it chooses edit() over add().
     */
    private boolean isEdit = false;
    /**
     * Set only in edit mode; edit() takes the task id from its data.tid.
     */
    private TaskDetailsBean taskDetailsBean;
    private TaskSucaiListBean taskSucaiListBean;
    /**
     * Holds the TaskStudentListBean read from the "classStudentListBean" extra, and is used only
     * in edit mode.
     */
    private TaskStudentListBean classStudentListBean;

    @Override
    public void onResponseSuccess(String url, Object responseObject) {
        // Pairs with showLoading in add() and edit(), and runs before the body is parsed.
        hideLoading();
        JSONObject jsonObject = (JSONObject) responseObject;
        BaseBean bean;
        // url is the tag passed as the third argument of makePostRequest, so it tells which of the
        // two requests answered.
        if (url.equals(Constants.URL_TASK_ADD)) {
            bean = new Gson().fromJson(jsonObject.toString(), BaseBean.class);
            // Only code 0 closes the screen; any other code leaves the form open with nothing
            // shown.
            if (bean.code == 0) {
                TXToastUtil.getInstatnce().showMessage("创建成功");
                finish();
            }
        } else if (url.equals(Constants.URL_TASK_UPDATE)) {
            bean = new Gson().fromJson(jsonObject.toString(), BaseBean.class);
            if (bean.code == 0) {
                TXToastUtil.getInstatnce().showMessage("修改成功");
                finish();
            }
        }
    }

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_create_task, null);
    }

    @Override
    protected void initView() {
        // May be null; when present, its data list supplies the initial rows.
        sucaiListBean = (SucaiListBean) getIntent().getSerializableExtra("sucaiListBean");
        // Pads the title bar by the status bar height so its content sits below the status bar.
        findViewById(R.id.llTitleBar).setPadding(0, ImmersionBar.getStatusBarHeight(this), 0, 0);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnAddPuzi).setOnClickListener(this);
        findViewById(R.id.llAddPuzi).setOnClickListener(this);
        findViewById(R.id.tvAddPerson).setOnClickListener(this);
        findViewById(R.id.llAddPerson).setOnClickListener(this);
        findViewById(R.id.btnCreateSucai).setOnClickListener(this);

        tvEndTime = (TextView) findViewById(R.id.tvEndTime);
        editName = (EditText) findViewById(R.id.editName);
        editSugject = (EditText) findViewById(R.id.editSugject);
        gvSucai = (TXListViewForScrollView) findViewById(R.id.gvSucai);
        lvSelectXueyuan = (ListView) findViewById(R.id.lvSelectXueyuan);

        tvEndTime.setOnClickListener(this);
        sucaiListAdapter = new CreateTaskSucaiListAdapter(this);
        // An empty list is set first so the adapter has data even when no sucaiListBean extra was
        // passed.
        sucaiListAdapter.setData(new ArrayList<SucaiListBean.Sucai>());
        if (sucaiListBean != null) {
            // sucaiArrayList now refers to the same list object as sucaiListBean.data, so later
            // appends in onActivityResult go into that list.
            sucaiArrayList = sucaiListBean.data;
            sucaiListAdapter.setData(sucaiListBean.data);
        }
        gvSucai.setAdapter(sucaiListAdapter);
        gvSucai.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row whose type is -10 opens the same chooser dialog as the add buttons.
                if (sucaiListAdapter.getItem(position).type == -10) {
                    selectFromDialog.show();
                }
            }
        });

        selectedXueyuanListAdapter = new SelectedXueyuanListAdapter(this, new SelectedXueyuanListAdapter.OnDelClickListener() {
            @Override
            public void onDelClick(int position) {
                // Removes the entry directly from the adapter's list. getSids reads the adapter,
                // so the removed sid is left out of the next save.
                selectedXueyuanListAdapter.getPersonInfoArrayList().remove(position);
                selectedXueyuanListAdapter.notifyDataSetChanged();
            }
        });
        lvSelectXueyuan.setAdapter(selectedXueyuanListAdapter);
        selectFromDialog = new SelectFromDialog(this);
        // Both dialog buttons are routed back into this activity's onClick.
        selectFromDialog.findViewById(R.id.btnSucai).setOnClickListener(this);
        selectFromDialog.findViewById(R.id.btnKejian).setOnClickListener(this);

        isEdit = getIntent().getBooleanExtra("isEdit", false);
        if (isEdit) {
            ((TextView) findViewById(R.id.btnBack)).setText("编辑任务");
            taskDetailsBean = (TaskDetailsBean) getIntent().getSerializableExtra("taskDetailsBean");
            taskSucaiListBean = (TaskSucaiListBean) getIntent().getSerializableExtra("taskSucaiListBean");
            classStudentListBean = (TaskStudentListBean) getIntent().getSerializableExtra("classStudentListBean");
            // In edit mode the form is prefilled from the serialized task details.
            editName.setText(taskDetailsBean.data.title);
            editSugject.setText(taskDetailsBean.data.description);
            // end_time is in seconds; multiplying by 1000L converts it to milliseconds in long
            // arithmetic, e.g. 86400 becomes 86400000.
            tvEndTime.setText(TXDateUtil.date2Str(new Date(taskDetailsBean.data.end_time * 1000L), "yyyy-MM-dd"));
            sucaiArrayList = new ArrayList<SucaiListBean.Sucai>();
            for (TaskSucaiListBean.TaskSucai sucai : taskSucaiListBean.data) {
                SucaiListBean.Sucai sucai1 = new SucaiListBean.Sucai();
                sucai1.tmid = sucai.tmid;
                // Both mid and source_id take the task's source_id, matching onActivityResult,
                // where source_id is filled from mid or cmid.
                sucai1.mid = sucai.source_id;
                sucai1.name = sucai.name;
                sucai1.source_id = sucai.source_id;
                sucai1.source = sucai.source;
                sucai1.dimension_type = sucai.dimension_type;
                sucai1.dimension = sucai.dimension;
                sucaiArrayList.add(sucai1);
            }

            sucaiListAdapter.setData(sucaiArrayList);
            // Only sid and user are carried over into each ClassStudent.
            ArrayList<ClassStudentListBean.ClassStudent> students = new ArrayList<ClassStudentListBean.ClassStudent>();
            for (TaskStudentListBean.TaskStudent student : classStudentListBean.data) {
                ClassStudentListBean.ClassStudent student1 = new ClassStudentListBean.ClassStudent();
                student1.sid = student.sid;
                student1.user = student.user;
                students.add(student1);
            }
            selectedXueyuanListAdapter.setData(students);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        } else if (v.getId() == R.id.btnSave) {
            // Checks the title, then the end date, then the description; the first empty one shows
            // a toast and stops the save.
            if (TextUtils.isEmpty(editName.getText().toString().trim())) {
                TXToastUtil.getInstatnce().showMessage("请输入任务标题");
                return;
            } else if (TextUtils.isEmpty(tvEndTime.getText().toString().trim())) {
                TXToastUtil.getInstatnce().showMessage("请选择任务结束时间");
                return;
            } else if (TextUtils.isEmpty(editSugject.getText().toString().trim())) {
                TXToastUtil.getInstatnce().showMessage("请输入任务说明");
                return;
            }
            if (!TextUtils.isEmpty(editName.getText().toString().trim()) && !TextUtils.isEmpty(editSugject.getText().toString().trim()) && !TextUtils.isEmpty(tvEndTime.getText().toString().trim())) {
                if (isEdit) {
                    edit();
                } else {
                    add();
                }
            }

        } else if (v.getId() == R.id.btnAddPuzi || v.getId() == R.id.llAddPuzi) {
            selectFromDialog.show();
        } else if (v.getId() == R.id.btnSucai) {
            Intent intent = new Intent(this, SelectSucaiActivity.class);
            // Asks the picker for multiple selection and for returned data; the result is read
            // under code 10000.
            intent.putExtra("is_select_more", true);
            intent.putExtra("is_need_return_data", true);
            startActivityForResult(intent, 10000);
            selectFromDialog.dismiss();
        } else if (v.getId() == R.id.btnKejian) {
            Intent intent = new Intent(this, SelectMoreKejianActivity.class);
            intent.putExtra("is_select_more", true);
            // The result of this picker is read under code 10001.
            startActivityForResult(intent, 10001);
            selectFromDialog.dismiss();
        } else if (v.getId() == R.id.tvAddPerson || v.getId() == R.id.llAddPerson) {
            Intent intent = new Intent(this, SelectXueYuanActivity.class);
            // The result under code 20000 replaces the whole student list.
            startActivityForResult(intent, 20000);
        } else if (v.getId() == R.id.btnCreateSucai) {
            // Opens an editor with startActivity rather than for a result, so anything created
            // there does not come back into this form.
            ChooseEditMusicTypeDialog chooseEditMusicTypeDialog = new ChooseEditMusicTypeDialog(this, new ChooseEditMusicTypeDialog.OnChooseListener() {
                @Override
                public void choose(int which) {
                    Intent intent = new Intent();
                    // Choice 0 opens BasicEditMusicActivity with edit_type 0; any other choice
                    // opens EditMusicActivity with edit_type 1 and fromPage 0.
                    if (which == 0) {
                        intent.putExtra("edit_type", 0);
                        intent.setClass(CreateTaskActivity.this, BasicEditMusicActivity.class);
                    } else {
                        intent.putExtra("edit_type", 1);
                        intent.putExtra("fromPage", 0);
                        intent.setClass(CreateTaskActivity.this, EditMusicActivity.class);
                    }
                    startActivity(intent);

                }
            });
            chooseEditMusicTypeDialog.show();
        } else if (v.getId() == R.id.tvEndTime) {
            // The picker starts on the current date.
            Calendar c = Calendar.getInstance();
            Dialog dialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // monthOfYear is zero-based, so 1 is added. The text is not
                            // zero-padded: month index 2 and day 5 become "-3-5".
                            tvEndTime.setText(year + "-" + (monthOfYear + 1)
                                    + "-" + dayOfMonth);
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
                    .get(Calendar.DAY_OF_MONTH));
            dialog.setTitle("请选择日期");
            dialog.show();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both Sucai picker branches parse the returned "list" JSON, append the picks to
        // sucaiArrayList, read each row's typed dimension back into its Sucai, and then call
        // setData. Reading the text before setData keeps the typed dimensions once the rows are
        // rebuilt.
        if (resultCode == RESULT_OK && requestCode == 10000) {//素材
            SucaiListBean sucaiListBean = new Gson().fromJson(data.getStringExtra("list"), SucaiListBean.class);
            for (SucaiListBean.Sucai sucai : sucaiListBean.data) {
                // Items from this picker take source_id from mid, so both pick kinds expose their
                // id in source_id.
                sucai.source_id = sucai.mid;
            }
            for (SucaiListBean.Sucai sucai : sucaiListBean.data) {
                sucaiArrayList.add(sucai);
            }
            for (int j = 0; j < sucaiListAdapter.getSucaiArrayList().size(); j++) {
                TextView item = findView(j, gvSucai).findViewById(R.id.editDimension);
                sucaiListAdapter.getSucaiArrayList().get(j).dimension = item.getText().toString();
            }
            sucaiListAdapter.setData(sucaiArrayList);

        } else if (resultCode == RESULT_OK && requestCode == 10001) {//课件
            SucaiListBean sucaiListBean = new Gson().fromJson(data.getStringExtra("list"), SucaiListBean.class);
            for (SucaiListBean.Sucai sucai : sucaiListBean.data) {
                // Items from this picker take source_id from cmid instead of mid.
                sucai.source_id = sucai.cmid;
            }
            for (SucaiListBean.Sucai sucai : sucaiListBean.data) {
                sucaiArrayList.add(sucai);
            }
            for (int j = 0; j < sucaiListAdapter.getSucaiArrayList().size(); j++) {
                TextView item = findView(j, gvSucai).findViewById(R.id.editDimension);
                sucaiListAdapter.getSucaiArrayList().get(j).dimension = item.getText().toString();
            }
            sucaiListAdapter.setData(sucaiArrayList);
        } else if (resultCode == RESULT_OK && requestCode == 20000) {
            // Replaces the student list rather than merging with it, so earlier picks are dropped.
            ClassStudentListBean classStudentListBean = new Gson().fromJson(data.getStringExtra("list"), ClassStudentListBean.class);
            selectedXueyuanListAdapter.setData(classStudentListBean.data);
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }

    /**
     * Joins the sids with commas and adds no trailing comma, e.g. sids 3, 7 and 9 give "3,7,9". An
     * empty list gives "".
     */
    private String getSids() {
        String uids = "";
        for (int i = 0; i < selectedXueyuanListAdapter.getCount(); i++) {
            if (i < selectedXueyuanListAdapter.getCount() - 1) {
                uids = uids + selectedXueyuanListAdapter.getItem(i).sid + ",";
            } else {
                uids = uids + selectedXueyuanListAdapter.getItem(i).sid;
            }

        }
        return uids;
    }

    /**
     * Returns the row view the list is currently showing for position. For a position outside the
     * visible range it asks the adapter to build a new view for it. Example: with first visible
     * position 4 and 3 children, positions 4 to 6 are visible, and position 5 maps to child index
     * 1.
     */
    private View findView(int position, ListView listView) {
        int firstListItemPosition = listView.getFirstVisiblePosition();
        int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        if (position < firstListItemPosition || position > lastListItemPosition) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            int childIndex = position - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Reads each row's dimension text into its Sucai before sending. An empty row list shows a
     * toast and sends nothing, with no loading shown.
     */
    private void add() {
        ArrayList<SucaiListBean.Sucai> sucais = new ArrayList<>();
        for (int i = 0; i < sucaiListAdapter.getSucaiArrayList().size(); i++) {
            SucaiListBean.Sucai sucai = sucaiListAdapter.getSucaiArrayList().get(i);
            TextView item = findView(i, gvSucai).findViewById(R.id.editDimension);
            sucai.dimension = item.getText().toString();
            sucais.add(sucai);
        }
        if (sucais.size() == 0) {
            TXToastUtil.getInstatnce().showMessage("请选择素材");
            return;
        }
        showLoading();
        TaskFactory factory = new TaskFactory();
        factory.setTitle(editName.getText().toString());
        factory.setDescription(editSugject.getText().toString());
        factory.setSids(getSids());
        // Parses the date text and divides the milliseconds by 1000, which reverses the
        // seconds-to-milliseconds step in initView.
        factory.setEnd_time(TXDateUtil.str2Date(tvEndTime.getText().toString(), "yyyy-MM-dd").getTime() / 1000);//截止日期选择
        factory.setMaterial(sucais);
        // Query parameters go into the URL, the factory's create() result is the POST body, and
        // the constant URL is the tag that onResponseSuccess matches.
        String URL = factory.getUrlWithQueryString(Constants.URL_TASK_ADD);
        AppManager.getInstance().makePostRequest(URL, factory.create(), Constants.URL_TASK_ADD);
    }

    /**
     * Same steps as add(), except that the task id is set and the update URL is used.
     */
    private void edit() {
        ArrayList<SucaiListBean.Sucai> sucais = new ArrayList<>();
        for (int i = 0; i < sucaiListAdapter.getSucaiArrayList().size(); i++) {
            SucaiListBean.Sucai sucai = sucaiListAdapter.getSucaiArrayList().get(i);
            TextView item = findView(i, gvSucai).findViewById(R.id.editDimension);
            sucai.dimension = item.getText().toString();
            sucais.add(sucai);
        }
        if (sucais.size() == 0) {
            TXToastUtil.getInstatnce().showMessage("请选择素材");
            return;
        }
        showLoading();
        TaskFactory factory = new TaskFactory();
        // Task id from the details loaded in initView, which are present only in edit mode.
        factory.setTid(taskDetailsBean.data.tid);
        factory.setTitle(editName.getText().toString());
        factory.setDescription(editSugject.getText().toString());
        factory.setSids(getSids());
        factory.setEnd_time(TXDateUtil.str2Date(tvEndTime.getText().toString(), "yyyy-MM-dd").getTime() / 1000);//截止日期选择
        factory.setMaterial(sucais);
        String URL = factory.getUrlWithQueryString(Constants.URL_TASK_UPDATE);
        AppManager.getInstance().makePostRequest(URL, factory.create(), Constants.URL_TASK_UPDATE);
    }

    /**
     * Starts at construction time, so touches within the first 300 ms after the activity object is
     * created are dropped.
     */
    private long lastClickTime = System.currentTimeMillis();

    /**
     * Consuming ACTION_DOWN here keeps the whole gesture from reaching any view, which blocks
     * repeated taps on buttons and rows alike.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //防止快速点击
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isFastDoubleClick()) {
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isFastDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastClickTime;
        // An interval from 0 to 300 ms inclusive counts as a repeat. lastClickTime is not updated
        // in that case, so the window runs from the last accepted touch. A negative interval is
        // accepted.
        if (0 <= timeInterval && timeInterval <= 300) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    @Override
    public void onChangeLisener() {
        for (int j = 0; j < sucaiListAdapter.getSucaiArrayList().size(); j++) {
            TextView item = findView(j, gvSucai).findViewById(R.id.editDimension);
            sucaiListAdapter.getSucaiArrayList().get(j).dimension = item.getText().toString();
        }
        sucaiListAdapter.notifyDataSetChanged();
    }
}
