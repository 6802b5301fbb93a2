/*
 * Lets the user pick students from several classes and returns them as JSON to the calling screen.
 * initData requests the class list, and onResponseSuccess fills the class column and shows the
 * first class's students in the middle column. Taps on students, the select-all box and the delete
 * buttons in the selected list all edit one shared list, tempPersonArrayList, matching students by
 * sid. After each edit the list goes to both student adapters, the count label is rewritten and
 * the select-all box is recomputed. The OK button serializes the list with Gson and finishes with
 * RESULT_OK.
 */
package com.evmeto.musicnotation.buss.ui.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.factory.ClassFactory;
import com.evmeto.musicnotation.buss.model.ClassListBean;
import com.evmeto.musicnotation.buss.model.ClassStudentListBean;
import com.evmeto.musicnotation.buss.ui.adapter.SelectClassListAdapter;
import com.evmeto.musicnotation.buss.ui.adapter.SelectXueyuanListAdapter;
import com.evmeto.musicnotation.buss.ui.adapter.SelectedXueyuanListAdapter;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.view.barlibrary.ImmersionBar;

import java.util.ArrayList;

import org.json.JSONObject;

public class SelectXueYuanActivity extends BaseActivity {

    private ListView lvLeft;
    private ListView lvLeftPerson;
    private ListView lvSelect;
    /**
     * The current selection across all classes. A student counts as selected when an entry with
     * the same sid is here, so picks made in one class survive switching to another.
     */
    private ArrayList<ClassStudentListBean.ClassStudent> tempPersonArrayList = new ArrayList<>();
    private SelectClassListAdapter selectClassListAdapter;
    private SelectXueyuanListAdapter selectClassXueyuanAdapter;
    private SelectedXueyuanListAdapter selectedXueyuanListAdapter;
    private TextView tvCreate;
    private TextView tvMove;
    private TextView tvClear;
    private TextView tvTitle;
    /**
     * Whether the user has expanded the selected-students list by tapping the count label. It can
     * be true while that list is still hidden, if nothing was selected when it was opened.
     */
    private boolean isShowSelected = false;
    private CheckBox cboxAll;
    private TextView tvCount;


    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_select_xueyuan, null);
    }

    @Override
    protected void initView() {
        // Top padding equal to the status bar height keeps the content from drawing under an
        // immersive status bar.
        findViewById(R.id.llRootView).setPadding(0, ImmersionBar.getStatusBarHeight(this), 0, 0);
        findViewById(R.id.btnClose).setOnClickListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);
        cboxAll = (CheckBox) findViewById(R.id.cboxAll);
        tvCreate = (TextView) findViewById(R.id.tvCreate);
        tvMove = (TextView) findViewById(R.id.tvMove);
        tvClear = (TextView) findViewById(R.id.tvClear);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvCount = (TextView) findViewById(R.id.tvCount);
        tvCount.setOnClickListener(this);
        lvLeft = (ListView) findViewById(R.id.lvLeft);
        lvLeftPerson = (ListView) findViewById(R.id.lvLeftPerson);
        lvSelect = (ListView) findViewById(R.id.lvSelect);
        selectedXueyuanListAdapter = new SelectedXueyuanListAdapter(this, new SelectedXueyuanListAdapter.OnDelClickListener() {
            @Override
            public void onDelClick(int index) {
                // index is used as a position in tempPersonArrayList, the same list the selected
                // adapter was last given, so the two must keep the same order.
                tempPersonArrayList.remove(index);
                selectedXueyuanListAdapter.setData(tempPersonArrayList);
                selectClassXueyuanAdapter.setSelectData(tempPersonArrayList);
                tvCount.setText("已选" + tempPersonArrayList.size() + "人");
                isSelectedAll();
            }
        });
        lvSelect.setAdapter(selectedXueyuanListAdapter);
        tvCreate.setOnClickListener(this);
        tvMove.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        selectClassListAdapter = new SelectClassListAdapter(this, new SelectClassListAdapter.ClassSelect() {
            @Override
            public void classSelectIndex(int index) {
                showLoading();
                // The true flag makes the request tag URL_CLASS_USER_LIST followed by "all".
                getClassStudent(selectClassListAdapter.getItem(index).cid, true);
            }
        });
        lvLeft.setAdapter(selectClassListAdapter);

        selectClassXueyuanAdapter = new SelectXueyuanListAdapter(this, new SelectXueyuanListAdapter.PersonSelect() {
            @Override
            public void personSelectIndex(int index) {
                // Toggle: if a selected entry has this student's sid it is removed, otherwise the
                // adapter's item is appended. Matching by sid, not by reference, also finds a
                // student held as a different object with the same sid.
                boolean isTemp = false;
                ClassStudentListBean.ClassStudent temp = null;
                for (ClassStudentListBean.ClassStudent personInfo : tempPersonArrayList) {
                    if (personInfo.sid == selectClassXueyuanAdapter.getItem(index).sid) {
                        isTemp = true;
                        temp = personInfo;
                        break;
                    }
                }
                if (isTemp) {
                    tempPersonArrayList.remove(temp);
                }
                if (!isTemp) {
                    tempPersonArrayList.add(selectClassXueyuanAdapter.getItem(index));
                }
                // Both adapters, the count and the checkbox are refreshed after every change, so
                // the middle column's marks, the selected list and select-all stay in step.
                selectClassXueyuanAdapter.setSelectData(tempPersonArrayList);
                selectedXueyuanListAdapter.setData(tempPersonArrayList);
                tvCount.setText("已选" + tempPersonArrayList.size() + "人");
                isSelectedAll();
            }


        });
        lvLeftPerson.setAdapter(selectClassXueyuanAdapter);
        // Grows the checkbox's touch target by 20 pixels on every side.
        expendTouchArea(cboxAll, 20);

        cboxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed() is true only for a user's tap, so the setChecked calls in
                // isSelectedAll do not re-enter this block and wipe or refill the selection.
                if (buttonView.isPressed()) {
                    //先清空班级，再重新添加
                    for (ClassStudentListBean.ClassStudent personInfo : selectClassXueyuanAdapter.getPersonInfoArrayList()) {
                        boolean isTemp = false;
                        int index = -1;
                        for (int i = 0; i < tempPersonArrayList.size(); i++) {
                            if (tempPersonArrayList.get(i).sid == personInfo.sid) {
                                isTemp = true;
                                index = i;
                                break;
                            }
                        }

                        if (isTemp) {
                            tempPersonArrayList.remove(index);
                        }
                    }


                    // Removing the shown class's students first and then re-adding all of them
                    // avoids duplicates. For example, with 2 of a 5-student class already picked,
                    // checking leaves 5 entries for that class and unchecking leaves 0, while
                    // picks from other classes are untouched.
                    if (isChecked) {
                        for (ClassStudentListBean.ClassStudent personInfo : selectClassXueyuanAdapter.getPersonInfoArrayList()) {
                            tempPersonArrayList.add(personInfo);
                        }
                    }

                    tvCount.setText("已选" + tempPersonArrayList.size() + "项");

                    // An empty selection hides the selected list.
                    if (tempPersonArrayList.size() == 0) {
                        lvSelect.setVisibility(View.GONE);
                    }
                    selectClassXueyuanAdapter.setSelectData(tempPersonArrayList);
                    selectedXueyuanListAdapter.setData(tempPersonArrayList);
                }
            }
        });
        lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Switching class only swaps the middle column's data. The selection is kept and
                // the select-all box is recomputed for the new class.
                selectClassXueyuanAdapter.setData(selectClassListAdapter.getItem(i).class_user);
                selectClassListAdapter.setCurIndex(i);
                isSelectedAll();
            }
        });

        lvLeftPerson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Same sid-based toggle as the PersonSelect callback, here triggered by tapping
                // the row itself.
                boolean isTemp = false;
                ClassStudentListBean.ClassStudent temp = null;
                for (ClassStudentListBean.ClassStudent personInfo : tempPersonArrayList) {
                    if (personInfo.sid == selectClassXueyuanAdapter.getItem(i).sid) {
                        isTemp = true;
                        temp = personInfo;
                        break;
                    }
                }
                if (isTemp) {
                    tempPersonArrayList.remove(temp);
                }
                if (!isTemp) {
                    tempPersonArrayList.add(selectClassXueyuanAdapter.getItem(i));
                }
                selectClassXueyuanAdapter.setSelectData(tempPersonArrayList);
                selectedXueyuanListAdapter.setData(tempPersonArrayList);
                tvCount.setText("已选" + tempPersonArrayList.size() + "人");
                isSelectedAll();
            }
        });
    }

    /**
     * Posts to the parent so the bounds are read after layout, when getHitRect returns real
     * coordinates. It then grows them by expendSize pixels on each side and installs a
     * TouchDelegate on the parent. Example: a 40×40 child at (100,100) with expendSize 20 gets the
     * hit rect (80,80)-(160,160). The child must already sit inside a View parent, and a View
     * holds only one TouchDelegate, so a later call for a sibling replaces this one.
     */
    public static void expendTouchArea(final View child, final int expendSize) {
        if (child != null) {
            final View parentView = (View) child.getParent();
            parentView.post(new Runnable() {
                @Override
                public void run() {
                    Rect bounds = new Rect();
                    child.getHitRect(bounds);
                    bounds.left -= expendSize;
                    bounds.top -= expendSize;
                    bounds.right += expendSize;
                    bounds.bottom += expendSize;
                    parentView.setTouchDelegate(new TouchDelegate(bounds, child));
                }
            });
        }
    }

    @Override
    protected void initData() {
        // The spinner is hidden again in onResponseSuccess.
        showLoading();
        getClassData();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnClose) {
            finish();
        }
        if (v.getId() == R.id.tvCount) {
            // Tapping the count label toggles the selected list and flips the arrow icon. When
            // opening with no selection only the flag changes, so the next tap is treated as
            // closing.
            if (isShowSelected) {
                isShowSelected = false;
                lvSelect.setVisibility(View.GONE);
                tvCount.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.book_ico_select, 0, R.mipmap.book_ico_arrow_down, 0);
            } else {
                isShowSelected = true;
                if (tempPersonArrayList.size() > 0) {
                    lvSelect.setVisibility(View.VISIBLE);
                    tvCount.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.book_ico_select, 0, R.mipmap.book_ico_arrow_up, 0);
                }
            }
        }
        if (v.getId() == R.id.btnOk) {
            Intent intent = new Intent();
            ClassStudentListBean studentListBean = new ClassStudentListBean();
            // The whole selection is wrapped in ClassStudentListBean.data and sent as a JSON
            // string under the "list" extra.
            studentListBean.data = tempPersonArrayList;
            intent.putExtra("list", new Gson().toJson(studentListBean));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseSuccess(String tag, Object result) {
        hideLoading();
        // The result is cast to JSONObject and re-read with Gson into ClassListBean. Only replies
        // tagged URL_CLASS_STUDENT whose code is 0 update the lists.
        JSONObject jsonObject = (JSONObject) result;
        if (tag.equals(Constants.URL_CLASS_STUDENT)) {
            ClassListBean classListBean = new Gson().fromJson(jsonObject.toString(), ClassListBean.class);
            if (classListBean.code == 0) {
                selectClassListAdapter.setData(classListBean.data);
                // Shows the first class's students when there is at least one class, without
                // setting a current index on the class adapter.
                if (selectClassListAdapter.getCount() > 0) {
                    selectClassXueyuanAdapter.setData(selectClassListAdapter.getItem(0).class_user);
                }

            }
        }
    }

    /**
     * Sets cboxAll to true only when the shown class has at least one student and every one of
     * them has a sid in the selection. It unchecks first, so an empty class or any unselected
     * student leaves it false. The check costs n·m comparisons for n shown students and m
     * selected.
     */
    private void isSelectedAll() {
        cboxAll.setChecked(false);
        if (selectClassXueyuanAdapter.getPersonInfoArrayList().size() == 0) {
            return;
        }
        for (ClassStudentListBean.ClassStudent personInfo : selectClassXueyuanAdapter.getPersonInfoArrayList()) {
            boolean isTemp = false;
            for (ClassStudentListBean.ClassStudent personInfo1 : tempPersonArrayList) {
                if (personInfo1.sid == personInfo.sid) {
                    isTemp = true;
                    break;
                }
            }
            if (!isTemp) {
                cboxAll.setChecked(false);
                return;
            }

        }
        cboxAll.setChecked(true);
    }

    /**
     * 获取班级数据
     */
    private void getClassData() {
        ClassFactory factory = new ClassFactory();
        String strUrl = factory.getUrlWithQueryString(Constants.URL_CLASS_STUDENT);
        // The URL constant doubles as the tag that onResponseSuccess compares against.
        AppManager.getInstance().makeGetRequest(strUrl, factory.create(), Constants.URL_CLASS_STUDENT);
    }

    /**
     * 获取班级学员列表
     */
    private void getClassStudent(int cid, boolean isNormal) {
        ClassFactory factory = new ClassFactory();
        factory.setCids(cid);
        String strUrl = factory.getUrlWithQueryString(Constants.URL_CLASS_USER_LIST);
        // The tag is URL_CLASS_USER_LIST with "all" appended when isNormal is true. The reply
        // arrives in onResponseSuccess under that tag.
        AppManager.getInstance().makeGetRequest(strUrl, factory.create(), Constants.URL_CLASS_USER_LIST + (isNormal ? "all" : ""));
    }

    private String getCids() {
        String cids = "";
        for (int i = 0; i < tempPersonArrayList.size(); i++) {
            if (i < tempPersonArrayList.size() - 1) {
                cids += tempPersonArrayList.get(i).cid + ",";
            } else {
                cids += tempPersonArrayList.get(i).cid;
            }
        }
        return cids;
    }
}
