package com.evmeto.musicnotation.buss.ui.fragment;

import android.graphics.Color;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.ui.adapter.BookTabFragmentAdapter;
import com.evmeto.musicnotation.buss.view.ScrollabeViewPager;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.AndroidUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * The "文件" screen, an activity despite its name: BookTabFragmentAdapter's pages (materials,
 * courseware, published tasks and published scores for role 2; materials and published scores
 * otherwise) under a tab row, a search box and a back button. The "index" extra picks the first
 * page; an index past the last page opens the last one (published scores in both page sets).
 */
public class BookFragment extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ScrollabeViewPager viewPager;
    private BookTabFragmentAdapter pageAdapter;
    private LinearLayout llTab;
    private EditText editSearch;

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_book, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        llTab = (LinearLayout) findViewById(R.id.llTab);
        editSearch = (EditText) findViewById(R.id.editBookSearch);
        viewPager = (ScrollabeViewPager) findViewById(R.id.vpBook);
        pageAdapter = new BookTabFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);
        viewPager.setOffscreenPageLimit(3);
        // Swiping is off so that dragging items in the grids does not change pages.
        viewPager.setScrollble(false);
        viewPager.addOnPageChangeListener(this);

        // The titles follow BookTabFragmentAdapter's page order.
        String[] titles = pageAdapter.getCount() == 4
                ? new String[]{"我的素材", "我的课件", "发布的任务", "已发布谱子"}
                : new String[]{"我的素材", "已发布谱子"};
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(this);
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(AndroidUtil.dip2px(this, 12), 0, AndroidUtil.dip2px(this, 12), 0);
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            llTab.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the action itself (or the Enter key going down) searches, not the key-up.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                // The query travels in AppManager.search; the event names the shown page's
                // fragment class, which reloads with it.
                AppManager.search = editSearch.getText().toString();
                AndroidUtil.hideSoftInput(BookFragment.this, editSearch);
                String page = pageAdapter.getItem(viewPager.getCurrentItem()).getClass().getSimpleName();
                EventBus.getDefault().post(new TXNativeEvent(page));
                return true;
            }
        });

        int index = Math.min(getIntent().getIntExtra("index", 0), pageAdapter.getCount() - 1);
        viewPager.setCurrentItem(index);
        selectTab(index);
    }

    private void selectTab(int position) {
        for (int i = 0; i < llTab.getChildCount(); i++) {
            TextView tab = (TextView) llTab.getChildAt(i);
            tab.setTextSize(i == position ? 24 : 18);
            tab.setTextColor(i == position ? Color.parseColor("#277AEA") : Color.parseColor("#99FFFFFF"));
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnBack) {
            finish();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // A page change clears the search, so the next page is not filtered by the last query.
        editSearch.setText("");
        AppManager.search = "";
        selectTab(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onResponseSuccess(String url, Object response) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }
}
