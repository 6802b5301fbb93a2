/*
 * Shows another user's library page in landscape. initView reads the UserInfo passed as the "user"
 * intent extra and fills in the name, score count, star rating and a circle-cropped avatar.
 * initData then requests that user's library classes with the user's usertoken. getClassList reads
 * userInfoBean, so initView must have run first. The response, tagged URL_LIB_CLASS_LIST+"user",
 * gives one tab title per class to a MagicIndicator bound to the ViewPager, and the same class
 * list plus token goes to the fragment adapter. Tapping the name opens the user's intro video only
 * when the profile allows it.
 */
package com.evmeto.musicnotation.buss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.factory.LibFactory;
import com.evmeto.musicnotation.buss.model.LibClassBean;
import com.evmeto.musicnotation.buss.model.UserInfoBean;
import com.evmeto.musicnotation.buss.ui.adapter.LibUserTabFragmentAdapter;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.view.barlibrary.ImmersionBar;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.json.JSONObject;

/**
 * 他人个人页面
 */
public class LibUserPageActivity extends BaseActivity {
    private MagicIndicator magicIndicator;
    private ViewPager mViewPager;
    /**
     * Tab titles in the server's class order. Index i here matches page i of fragmentAdapter,
     * because both are built from the same classBean.data list.
     */
    private ArrayList<String> mTitleDataList = new ArrayList<>();
    private LibUserTabFragmentAdapter fragmentAdapter;
    private ImageView imgHead,imgIsStar;
    private TextView tvNub,tvCount,tvName;
    private RatingBar ratingStar;
    /**
     * Profile of the user being viewed, taken from the "user" extra. Its usertoken is used both
     * for the class request and for the pages.
     */
    private UserInfoBean.UserInfo userInfoBean;

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.fragment_user_library, null);
    }

    @Override
    public void onResponseSuccess(String msg, Object o) {
        hideLoading();
        // The network layer is expected to deliver a JSONObject here; the cast throws otherwise.
        JSONObject object = (JSONObject) o;
        // The tag is the class-list URL with "user" appended, the same tag getClassList passes, so
        // other responses sent to this callback are ignored.
        if (msg.equals(Constants.URL_LIB_CLASS_LIST+"user")) {
            LibClassBean classBean = new Gson().fromJson(object.toString(), LibClassBean.class);

            // Any non-zero code leaves the page without tabs; loading was already hidden above.
            if(classBean.code == 0){

                // One title per class. With classes [A, B, C], tabs A, B and C map to pages 0, 1
                // and 2.
                for (LibClassBean.LibraryClass bean : classBean.data) {
                    mTitleDataList.add(bean.name);
                }
                CommonNavigator commonNavigator = new CommonNavigator(this);
                commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                    @Override
                    public int getCount() {
                        return mTitleDataList == null ? 0 : mTitleDataList.size();
                    }

                    @Override
                    public IPagerTitleView getTitleView(Context context, final int index) {
                        ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                        // Unselected titles are white and the selected one is blue, the same blue
                        // as the indicator line below.
                        colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#ffffff"));
                        colorTransitionPagerTitleView.setSelectedColor(Color.parseColor("#277AEA"));
                        colorTransitionPagerTitleView.setText(mTitleDataList.get(index));
                        colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mViewPager.setCurrentItem(index);
                            }
                        });
                        return colorTransitionPagerTitleView;
                    }

                    @Override
                    public IPagerIndicator getIndicator(Context context) {
                        LinePagerIndicator indicator = new LinePagerIndicator(context);
                        indicator.setColors(Color.parseColor("#277AEA"));
                        // MODE_WRAP_CONTENT makes the underline as wide as the title text rather
                        // than the whole tab.
                        indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                        return indicator;
                    }
                });
                magicIndicator.setNavigator(commonNavigator);
                // Binding keeps indicator and pager in step, both when the user swipes and when a
                // title is tapped.
                ViewPagerHelper.bind(magicIndicator, mViewPager);

                // Pages are created only after the tabs exist, from the same list, so tab and page
                // counts match.
                fragmentAdapter.setData(classBean.data,userInfoBean.usertoken);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // No handler messages are used on this page.
        return false;
    }

    @Override
    public void onResponseFailed(TXNetworkEvent ev) {
        hideLoading();

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent ev) {

    }

    @Override
    protected void initView() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mViewPager = findViewById(R.id.view_pager);
        magicIndicator = findViewById(R.id.magic_indicator);
        // Pads the title bar by the status bar height so its content sits below the status bar.
        findViewById(R.id.llTitleBar).setPadding(0, ImmersionBar.getStatusBarHeight(this),0,0);
        imgHead = findViewById(R.id.imgHead);
        imgIsStar = findViewById(R.id.imgIsStar);
        tvNub = findViewById(R.id.tvNub);
        tvCount = findViewById(R.id.tvCount);
        tvName = findViewById(R.id.tvName);
        ratingStar = findViewById(R.id.ratingStar);
        fragmentAdapter = new LibUserTabFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(fragmentAdapter);
        // Every following line dereferences this, so the activity must be started with a "user"
        // extra.
        userInfoBean = (UserInfoBean.UserInfo)getIntent().getSerializableExtra("user");
        findViewById(R.id.btnBack).setOnClickListener(this);
        tvName.setText(userInfoBean.nickname);
        // A score_count of 12, for example, shows as "[12]".
        tvCount.setText("["+userInfoBean.score_count+"]");
        ratingStar.setRating(userInfoBean.level);

        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
        options.placeholder(R.mipmap.ic_launcher);
        Glide.with(this)
                .load(userInfoBean.head).apply(options)
                .into(imgHead);

        // The name is clickable only when charge_auth is neither 0 nor 1 and video_intro is
        // non-empty. Otherwise its compound drawables are cleared, so no video hint is shown.
        if (userInfoBean.charge_auth == 0 || userInfoBean.charge_auth == 1 ||
                TextUtils.isEmpty(userInfoBean.video_intro)){
            tvName.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
        }else {
            tvName.setOnClickListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases any Jzvd video player when the page leaves the foreground.
        JzvdStd.releaseAllVideos();
    }

    @Override
    public void initData() {
        // The loading view stays up until onResponseSuccess or onResponseFailed hides it.
        showLoadingAndStay();
        getClassList();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        }else if (v.getId() == R.id.tvName) {
            if (userInfoBean != null) {
                Intent intent = new Intent(this, VideoActivity.class);
                intent.putExtra("url", userInfoBean.video_intro);
                startActivity(intent);
            }
        }
    }

    private void getClassList() {
        LibFactory factory = new LibFactory();
        // The request carries the viewed user's token, so the classes returned belong to that
        // user.
        factory.setUserToken(userInfoBean.usertoken);
        String queryParams = factory.getUrlWithQueryString(Constants.URL_LIB_CLASS_LIST);
        AppManager.getInstance().makeGetRequest(queryParams, factory.create(),
                Constants.URL_LIB_CLASS_LIST+"user");
    }


}
