/*
 * Hosts a two-page message screen in a ViewPager and keeps it in step with a two-button RadioGroup
 * in both directions: checking a button moves the pager, and selecting a page checks the matching
 * button. Whichever tab is active gets text size 24 and the other gets 18. The starting page comes
 * from the "index" intent extra, and the screen sends no network requests, so its response
 * callbacks do nothing.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.buss.ui.personalCenter.adapter.MsgPageTabAdapter;
import com.evmeto.musicnotation.buss.view.ScrollabeViewPager;
import com.tincent.android.event.TXNetworkEvent;

/**
 * Registered as the pager's page-change listener in initView; of the three page callbacks, only
 * onPageSelected does any work.
 */
public class MsgCenterActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ScrollabeViewPager viewPager;
    private MsgPageTabAdapter pageAdapter;
    private RadioGroup rgTab;
    private RadioButton rbtnSysMsg;
    private RadioButton rbtnBanjiMsg;

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_msg_center, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        viewPager = (ScrollabeViewPager) findViewById(R.id.pager);
        pageAdapter=new MsgPageTabAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setScrollble(false);

        rgTab = (RadioGroup) findViewById(R.id.rgTab);
        rbtnSysMsg = (RadioButton) findViewById(R.id.rbtnSysMsg);
        rbtnBanjiMsg = (RadioButton) findViewById(R.id.rbtnBanjiMsg);
        // Button ids map to page indexes: rbtnSysMsg is page 0 and rbtnBanjiMsg is page 1; any
        // other id leaves the pager and text sizes unchanged.
        rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rbtnSysMsg) {

                    viewPager.setCurrentItem(0);
                    rbtnSysMsg.setTextSize(24);
                    rbtnBanjiMsg.setTextSize(18);
                } else if (i == R.id.rbtnBanjiMsg) {
                    viewPager.setCurrentItem(1);
                    rbtnSysMsg.setTextSize(18);
                    rbtnBanjiMsg.setTextSize(24);
                }
            }
        });

        // A missing extra defaults to 0. Only the value 1 checks rbtnBanjiMsg; every other value,
        // e.g. 2, checks rbtnSysMsg even though the pager was asked for that index. The
        // check-change listener is already attached, so setChecked below also runs it.
        viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
        if(getIntent().getIntExtra("index", 0)==1) {
            rbtnBanjiMsg.setChecked(true);
            rbtnSysMsg.setTextSize(18);
            rbtnBanjiMsg.setTextSize(24);

        } else {
            rbtnSysMsg.setChecked(true);
            rbtnSysMsg.setTextSize(24);
            rbtnBanjiMsg.setTextSize(18);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public void onResponseSuccess(String url, Object data) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnBack) {
            finish();
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        // Mirrors a page change onto the buttons; pages other than 0 and 1 are ignored.
        if(i==0) {
            rbtnSysMsg.setChecked(true);
            rbtnSysMsg.setTextSize(24);
            rbtnBanjiMsg.setTextSize(18);

        } else if(i==1) {
            rbtnBanjiMsg.setChecked(true);
            rbtnSysMsg.setTextSize(18);
            rbtnBanjiMsg.setTextSize(24);

        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
