/*
 * Hosts two tabs, classes and students, in a pager whose swiping is turned off, so the radio group
 * is what changes pages. Choosing a tab clears both the search field and the shared
 * AppManager.search string. It also switches the page, enlarges the selected label, sets the hint
 * and add icon, and records curPage. curPage decides whether the add button opens AddClassActivity
 * or AddStudentActivity. Pressing Enter copies the text into AppManager.search and posts an
 * EventBus TXNativeEvent carrying the simple class name of MyClassFragment or MyStudentFragment,
 * chosen by the checked tab.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter;

import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.ui.personalCenter.adapter.ClassManageTabAdapter;
import com.evmeto.musicnotation.buss.view.ScrollabeViewPager;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.AndroidUtil;

import org.greenrobot.eventbus.EventBus;

public class ClassManageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private RadioGroup rgTab;
    private ImageButton imgAdd;
    private EditText editSearch;
    private ScrollabeViewPager viewPager;
    private ClassManageTabAdapter pageAdapter;
    private RadioButton rbtn0, rbtn1;
    /**
     * 0 for the class tab, 1 for the student tab; written only by the checked-change listener and
     * read by onClick.
     */
    private int curPage = 0;

    @Override
    protected View inflateContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_class_manage, null);
        return view;
    }

    @Override
    public void onResponseSuccess(String urL, Object json) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    protected void initView() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        imgAdd = (ImageButton) findViewById(R.id.imgAdd);
        editSearch = (EditText) findViewById(R.id.editSearch);
        viewPager = (ScrollabeViewPager) findViewById(R.id.pager);
        pageAdapter = new ClassManageTabAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(this);
        // With swiping off, page changes come from the setCurrentItem calls in the tab listener.
        viewPager.setScrollble(false);//禁止滑动
        imgAdd.setOnClickListener(this);
        rgTab = (RadioGroup) findViewById(R.id.rgTab);
        rbtn0 = (RadioButton) findViewById(R.id.rbtn0);
        rbtn1 = (RadioButton) findViewById(R.id.rbtn1);
        rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Clearing both the field and the static AppManager.search keeps a query typed on
                // one tab from carrying over to the other.
                editSearch.setText("");
                AppManager.search = "";
                if (checkedId == R.id.rbtn0) {
                    viewPager.setCurrentItem(0);
                    rbtn0.setTextSize(24);
                    rbtn1.setTextSize(18);
                    editSearch.setHint("搜索班级");
                    curPage=0;
                    imgAdd.setImageResource(R.mipmap.btn_add_class);
                } else if (checkedId == R.id.rbtn1) {
                    viewPager.setCurrentItem(1);
                    rbtn0.setTextSize(18);
                    rbtn1.setTextSize(24);
                    editSearch.setHint("搜索学员");
                    imgAdd.setImageResource(R.mipmap.btn_add_student);
                    curPage=1;
                }
            }
        });
        // The listener is already attached, so checking rbtn0 fires it when rbtn0 was not checked.
        // The text sizes are then set directly as well, because RadioGroup raises no change if the
        // layout already checked rbtn0.
        viewPager.setCurrentItem(0);
        rbtn0.setChecked(true);
        rbtn0.setTextSize(24);
        rbtn1.setTextSize(18);
        editSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN half of an Enter press is handled, so each press triggers
                // one search, not two.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    AppManager.search= editSearch.getText().toString();
                    AndroidUtil.hideSoftInput(ClassManageActivity.this, editSearch);
                    if (rbtn0.isChecked()) {
                        EventBus.getDefault().post(new TXNativeEvent(MyClassFragment.class.getSimpleName()));
                    } else {
                        EventBus.getDefault().post(new TXNativeEvent(MyStudentFragment.class.getSimpleName()));
                    }
                    // Returning false in both branches lets the EditText still process the key
                    // normally.
                    return false;
                }
                return false;
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnBack) {
            finish();
        } else if (view.getId() == R.id.imgAdd) {
            // curPage starts at 0, so before any tab change the add button opens AddClassActivity.
            if(curPage==0){
                startActivity(new Intent(this, AddClassActivity.class));
            }else if(curPage==1){
                startActivity(new Intent(this, AddStudentActivity.class));
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Keeps the radio group in step with the pager. A setChecked that changes the selection
        // re-enters the tab listener, which calls setCurrentItem with this same index and also
        // clears the search.
        if (i == 0) {
            rbtn0.setChecked(true);
            rbtn0.setTextSize(24);
            rbtn1.setTextSize(18);
        } else if (i == 1) {
            rbtn1.setChecked(true);
            rbtn0.setTextSize(18);
            rbtn1.setTextSize(24);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
