/*
 * Hosts the tabbed section: a pager of three pages kept in step with a radio group in both
 * directions, plus buttons that open other screens. The caller's "home_data" extra supplies the
 * sidebar config that renames the tabs, and the "index" extra picks the starting page. Choosing a
 * radio button moves the pager, and selecting a page checks the matching radio button. The home,
 * create and book buttons start activities or show the editor-type dialog instead of changing
 * pages.
 */
package com.evmeto.musicnotation.buss.ui.activity;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.buss.model.HomePageDataBean;
import com.evmeto.musicnotation.buss.ui.adapter.MainTabFragmentAdapter;
import com.evmeto.musicnotation.buss.ui.fragment.BookFragment;
import com.evmeto.musicnotation.buss.view.ChooseEditMusicTypeDialog;
import com.evmeto.musicnotation.buss.view.ScrollabeViewPager;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.view.barlibrary.ImmersionBar;

public class MainTabActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ScrollabeViewPager viewPager;
    private MainTabFragmentAdapter pageAdapter;

    private RadioGroup rgTab;
    private RadioButton rbtnLibrary, rbtnTask, rbtnMe;
    private TextView tvHome, tvCreate, rbtnBook;

    private HomePageDataBean.HomePage data;

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_main_tab, null);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Null when the caller sent no home data, for example from the push-click path in
        // MainActivity's onNewIntent; the tabs then keep the labels from the layout.
        data = (HomePageDataBean.HomePage) getIntent().getSerializableExtra("home_data");
        findViewById(R.id.llRootView).setPadding(0, ImmersionBar.getStatusBarHeight(this), 0, 0);
        viewPager = findViewById(R.id.pager);
        pageAdapter = new MainTabFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setScrollble(false);

        tvHome = findViewById(R.id.tvHome);
        tvCreate = findViewById(R.id.tvCreate);
        rgTab = findViewById(R.id.rgTab);
        rgTab = findViewById(R.id.rgTab);
        rbtnLibrary = findViewById(R.id.rbtnLibrary);
        rbtnTask = findViewById(R.id.rbtnTask);
        rbtnBook = findViewById(R.id.rbtnBook);
        rbtnMe = findViewById(R.id.rbtnMe);
        rbtnBook.setOnClickListener(this);
        // Checked before the change listener is attached, so this first check does not move the
        // pager.
        rbtnLibrary.setChecked(true);
        rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rgTab, int checkId) {
                // Radio buttons map to pages 0, 1 and 2; rbtnBook is a TextView and is not part of
                // this mapping.
                if (checkId == R.id.rbtnLibrary) {
                    viewPager.setCurrentItem(0);
                } else if (checkId == R.id.rbtnTask) {
                    viewPager.setCurrentItem(1);
                } else if (checkId == R.id.rbtnMe) {
                    viewPager.setCurrentItem(2);
                }
            }
        });

        // tab labels come from the home page sidebar config
        if (data != null && data.sidebar != null) {
            // Each sidebar entry renames the view for its target; later entries with the same
            // target overwrite earlier ones, and unknown targets are skipped.
            for (int i = 0; i < data.sidebar.size(); i++) {
                HomePageDataBean.HomeModule homeModule = data.sidebar.get(i);

                if (homeModule.target.equals("home")) {
                    tvHome.setText(homeModule.name);
                } else if (homeModule.target.equals("edit")) {
                    tvCreate.setText(homeModule.name);
                } else if (homeModule.target.equals("library")) {
                    rbtnLibrary.setText(homeModule.name);
                } else if (homeModule.target.equals("task")) {
                    rbtnTask.setText(homeModule.name);
                } else if (homeModule.target.equals("courseware")) {
                    rbtnBook.setText(homeModule.name);
                } else if (homeModule.target.equals("user")) {
                    rbtnMe.setText(homeModule.name);
                }
            }
        }

        // With the three pages mapped here, a limit of 3 keeps every page alive while the others
        // are shown.
        viewPager.setOffscreenPageLimit(3);
        int index = getIntent().getIntExtra("index", 0);
        // Moving away from page 0 fires onPageSelected. For example, index 1 checks rbtnTask,
        // whose listener calls setCurrentItem(1) on the page already shown.
        viewPager.setCurrentItem(index);

        findViewById(R.id.tvHome).setOnClickListener(this);
        findViewById(R.id.tvCreate).setOnClickListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The reverse of the radio listener; the two do not loop, because the pager was already
        // moved to the page being set.
        if (position == 0) {
            rbtnLibrary.setChecked(true);
        } else if (position == 1) {
            rbtnTask.setChecked(true);
        } else if (position == 2) {
            rbtnMe.setChecked(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        if (view == rbtnBook) {
            // The book label opens a separate screen rather than a pager page.
            startActivity(new Intent(this, BookFragment.class));
        } else if (view.getId() == R.id.tvHome) {
            // Goes back to the home screen by starting MainActivity.
            startActivity(new Intent(this, MainActivity.class));
        } else if (view.getId() == R.id.tvCreate) {
            // Offers the same editor choice as the edit tile on the home screen, with the same
            // extras.
            new ChooseEditMusicTypeDialog(this, new ChooseEditMusicTypeDialog.OnChooseListener() {
                @Override
                public void choose(int index) {
                    Intent intent = new Intent();
                    if (index == 0) {
                        intent.putExtra("edit_type", 0);
                        intent.setClass(MainTabActivity.this, BasicEditMusicActivity.class);
                    } else {
                        intent.putExtra("edit_type", 1);
                        intent.putExtra("fromPage", 0);
                        intent.setClass(MainTabActivity.this, EditMusicActivity.class);
                    }
                    startActivity(intent);
                }
            }).show();
        }
    }

    @Override
    public void onResponseSuccess(String tag, Object result) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true for every message.
        return true;
    }
}
