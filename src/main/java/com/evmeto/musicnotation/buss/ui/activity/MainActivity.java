/*
 * Runs the home screen. It loads remote data, lays out four feature tiles and a grid of
 * recommended items, and turns taps and push-notification clicks into navigation. initData starts
 * the home-data and common-config GET requests and sends the version check one second later.
 * onResume asks for user info each time the screen comes back. Every reply returns through
 * onResponseSuccess, which picks a branch by the tag given when the request was made. The parsed
 * home data is kept in homePageDataBean and later read by the tile handlers, which do nothing
 * until it has at least four modules.
 */
package com.evmeto.musicnotation.buss.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.evmeto.musicnotation.MessageReceiver;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.factory.CommonFactory;
import com.evmeto.musicnotation.buss.factory.LoginFactory;
import com.evmeto.musicnotation.buss.factory.VersionCheckFactory;
import com.evmeto.musicnotation.buss.model.CommonInfoBean;
import com.evmeto.musicnotation.buss.model.HomePageDataBean;
import com.evmeto.musicnotation.buss.model.UserInfoBean;
import com.evmeto.musicnotation.buss.model.VersionInfoBean;
import com.evmeto.musicnotation.buss.ui.adapter.RecommendListAdapter;
import com.evmeto.musicnotation.buss.ui.fragment.BookFragment;
import com.evmeto.musicnotation.buss.ui.personalCenter.BuyRecordListActivity;
import com.evmeto.musicnotation.buss.ui.personalCenter.GaojiQuxianActivity;
import com.evmeto.musicnotation.buss.ui.personalCenter.MsgCenterActivity;
import com.evmeto.musicnotation.buss.ui.personalCenter.QianbaoActivity;
import com.evmeto.musicnotation.buss.ui.personalCenter.QuestionActivity;
import com.evmeto.musicnotation.buss.ui.personalCenter.VipCenterActivity;
import com.evmeto.musicnotation.buss.view.ChooseEditMusicTypeDialog;
import com.evmeto.musicnotation.buss.view.HomeRecommedDialog;
import com.evmeto.musicnotation.buss.view.VersionCheckDialog;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.AndroidUtil;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXSysInfoUtils;
import com.tincent.android.view.barlibrary.ImmersionBar;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    private ImageView imgHead;
    private ImageView imgF1, imgF2, imgF3, imgF4;
    /**
     * Filled with the recommended list when the home-data reply arrives; the grid's item clicks
     * read their items back from it.
     */
    private RecommendListAdapter recommendListAdapter;

    /**
     * Null until the home-data reply is parsed, and replaced by each later reply, so every reader
     * checks it, and its data, for null first.
     */
    private HomePageDataBean homePageDataBean;

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_main, null);
    }

    @Override
    protected void initData() {
        getHomeData();
        getCommonConfig();

        // The Handler uses the calling thread's looper, so checkVersion runs on that thread about
        // 1000 ms after the other two requests are sent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkVersion();
            }
        }, 1000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The push click is read from a static field shared with MessageReceiver, so a click that
        // arrives while this screen already exists is handled here instead of in initView.
        if (MessageReceiver.xgPushClickedResult != null) {
            XGPushClickedResult clickedResult = MessageReceiver.xgPushClickedResult;
            // Gson returns null for null or empty input, so parsing "{}" supplies an object whose
            // type is null and which matches none of the branches below.
            MessageReceiver.CustomContent customContent = new Gson().fromJson(clickedResult.getCustomContent(), MessageReceiver.CustomContent.class);
            if (customContent == null) {
                customContent = new Gson().fromJson("{}", MessageReceiver.CustomContent.class);
            }
            // Calling equals on the literal keeps a null type from throwing; any type not listed
            // opens nothing.
            if ("system".equals(customContent.type)) {
                startActivity(new Intent(this, MsgCenterActivity.class));
            } else if ("class".equals(customContent.type)) {
                Intent intent1 = new Intent(this, MsgCenterActivity.class);
                intent1.putExtra("index", 1);
                startActivity(intent1);
            } else if ("login".equals(customContent.type)) {
                // The stored token is blanked before the login screen opens, so later requests no
                // longer carry the old one.
                TXShareFileUtil.getInstance().putString("token", "");
                startActivity(new Intent(this, LoginActivity.class));
            } else if ("upgrade".equals(customContent.type)) {
                // The reply reaches the version branch of onResponseSuccess.
                checkVersion();
            } else if ("withdrawal".equals(customContent.type)) {
                Intent intent1 = new Intent(this, QianbaoActivity.class);
                intent1.putExtra("index", 1);
                startActivity(intent1);
            } else if ("auth".equals(customContent.type)) {
                startActivity(new Intent(this, GaojiQuxianActivity.class));
            } else if ("task".equals(customContent.type)) {
                Intent intent1 = new Intent(this, MainTabActivity.class);
                intent1.putExtra("index", 1);
                startActivity(intent1);
            } else if ("vip".equals(customContent.type)) {
                startActivity(new Intent(this, VipCenterActivity.class));
            } else if ("buy_library".equals(customContent.type)) {
                startActivity(new Intent(this, BuyRecordListActivity.class));
            } else if ("sell_library".equals(customContent.type)) {
                startActivity(new Intent(this, QianbaoActivity.class));
            } else if ("consulting".equals(customContent.type)) {
                startActivity(new Intent(this, QuestionActivity.class));
            }
            // Cleared after routing so that the same click is not handled again by a later
            // onNewIntent or initView.
            MessageReceiver.xgPushClickedResult = null;
        }
    }

    @Override
    protected void initView() {
        // Does the same routing as onNewIntent for a click that launches this screen fresh.
        if (MessageReceiver.xgPushClickedResult != null) {
            XGPushClickedResult clickedResult = MessageReceiver.xgPushClickedResult;
            MessageReceiver.CustomContent customContent = new Gson().fromJson(clickedResult.getCustomContent(), MessageReceiver.CustomContent.class);
            if (customContent == null) {
                customContent = new Gson().fromJson("{}", MessageReceiver.CustomContent.class);
            }
            if ("system".equals(customContent.type)) {
                startActivity(new Intent(this, MsgCenterActivity.class));
            } else if ("class".equals(customContent.type)) {
                Intent intent1 = new Intent(this, MsgCenterActivity.class);
                intent1.putExtra("index", 1);
                startActivity(intent1);
            } else if ("login".equals(customContent.type)) {
                TXShareFileUtil.getInstance().putString("token", "");
                startActivity(new Intent(this, LoginActivity.class));
            } else if ("upgrade".equals(customContent.type)) {
                checkVersion();
            } else if ("withdrawal".equals(customContent.type)) {
                Intent intent1 = new Intent(this, QianbaoActivity.class);
                intent1.putExtra("index", 1);
                startActivity(intent1);
            } else if ("auth".equals(customContent.type)) {
                startActivity(new Intent(this, GaojiQuxianActivity.class));
            } else if ("task".equals(customContent.type)) {
                Intent intent1 = new Intent(this, MainTabActivity.class);
                // home data is not loaded yet on first start
                if (homePageDataBean != null) {
                    intent1.putExtra("home_data", homePageDataBean.data);
                }
                intent1.putExtra("index", 1);
                startActivity(intent1);
            } else if ("vip".equals(customContent.type)) {
                startActivity(new Intent(this, VipCenterActivity.class));
            } else if ("buy_library".equals(customContent.type)) {
                startActivity(new Intent(this, BuyRecordListActivity.class));
            } else if ("sell_library".equals(customContent.type)) {
                startActivity(new Intent(this, QianbaoActivity.class));
            } else if ("consulting".equals(customContent.type)) {
                startActivity(new Intent(this, QuestionActivity.class));
            }
            MessageReceiver.xgPushClickedResult = null;
        }
        // 24 dp of side and bottom padding, with the top padding set to the status bar height so
        // that content starts below the bar.
        int padding = AndroidUtil.dip2px(this, 24);
        findViewById(R.id.llContainer).setPadding(padding, ImmersionBar.getStatusBarHeight(this), padding, padding);
        imgHead = findViewById(R.id.imgHead);
        imgF1 = findViewById(R.id.imgF1);
        imgF2 = findViewById(R.id.imgF2);
        imgF3 = findViewById(R.id.imgF3);
        imgF4 = findViewById(R.id.imgF4);
        GridView gvHot = findViewById(R.id.gvHot);
        recommendListAdapter = new RecommendListAdapter(this);
        gvHot.setAdapter(recommendListAdapter);
        // Four tiles share the width left after two side paddings and three 16 dp gaps. On a 1080
        // px screen at density 3, 16 dp is 48 and padding is 72, so (1080 - 144 - 144) / 4 = 198
        // px wide.
        int widthF = (TXSysInfoUtils.getDisplayMetrics(this).widthPixels - AndroidUtil.dip2px(this, 16) * 3 - padding * 2) / 4;
        // Integer math keeps a 232:370 shape, multiplying before dividing; the 198 px width gives
        // 198 * 370 / 232 = 315 px high.
        int heightF = widthF * 370 / 232;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widthF, heightF);
        // The first tile has no margin, and the other three share this one params object with a 16
        // dp left gap.
        LinearLayout.LayoutParams layoutParamsv2 = new LinearLayout.LayoutParams(widthF, heightF);
        layoutParamsv2.setMargins(AndroidUtil.dip2px(this, 16), 0, 0, 0);
        imgF1.setLayoutParams(layoutParams);
        imgF2.setLayoutParams(layoutParamsv2);
        imgF3.setLayoutParams(layoutParamsv2);
        imgF4.setLayoutParams(layoutParamsv2);
        // The activity itself is the click listener for the tiles, the avatar and the more button;
        // onClick tells them apart.
        imgF1.setOnClickListener(this);
        imgF2.setOnClickListener(this);
        imgF3.setOnClickListener(this);
        imgF4.setOnClickListener(this);
        imgHead.setOnClickListener(this);

        findViewById(R.id.btnMore).setOnClickListener(this);

        gvHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped recommended item is passed to the web view screen under the "news"
                // extra.
                Intent intent = new Intent(MainActivity.this, WebviewActivity.class);
                intent.putExtra("news", recommendListAdapter.getItem(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on first start, so the avatar and the cached user info
        // are refreshed after returning from other screens.
        getUserInfo();
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        // A local "exit_app" event closes this screen.
        if (event.eventType.equals("exit_app")) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Tiles map to positions 0 to 3 of the home module list that nextPage reads.
        if (v == imgF1) {
            nextPage(0);
        } else if (v == imgF2) {
            nextPage(1);
        } else if (v == imgF3) {
            nextPage(2);
        } else if (v == imgF4) {
            nextPage(3);
        } else if (v == imgHead) {
            // The avatar opens the tab screen on page 2, adding home data only if it has loaded.
            Intent intent = new Intent(this, MainTabActivity.class);
            intent.putExtra("index", 2);
            if (homePageDataBean != null) {
                intent.putExtra("home_data", homePageDataBean.data);
            }
            startActivity(intent);
        } else if (v.getId() == R.id.btnMore) {
            startActivity(new Intent(this, NewsActivity.class));
        }
    }

    public void nextPage(int index) {
        // Taps do nothing until a home-data reply with four or more modules is parsed; this is the
        // same limit the reply handler uses before it loads the tile images.
        if (homePageDataBean == null || homePageDataBean.data == null || homePageDataBean.data.home == null || homePageDataBean.data.home.size() < 4) {
            return;
        }
        // The module's target string decides the destination; a target not listed here ignores the
        // tap.
        if (homePageDataBean.data.home.get(index).target.equals("edit")) {
            new ChooseEditMusicTypeDialog(this, new ChooseEditMusicTypeDialog.OnChooseListener() {
                @Override
                public void choose(int index) {
                    Intent intent = new Intent();
                    // Choice 0 opens the basic editor with edit_type 0; any other choice opens the
                    // full editor with edit_type 1 and fromPage 0.
                    if (index == 0) {
                        intent.putExtra("edit_type", 0);
                        intent.setClass(MainActivity.this, BasicEditMusicActivity.class);
                    } else {
                        intent.putExtra("edit_type", 1);
                        intent.putExtra("fromPage", 0);
                        intent.setClass(MainActivity.this, EditMusicActivity.class);
                    }
                    startActivity(intent);
                }
            }).show();
        } else if (homePageDataBean.data.home.get(index).target.equals("library")) {
            // No index extra is given, so the tab screen opens on its default page 0.
            Intent intent = new Intent();
            intent.putExtra("home_data", homePageDataBean.data);
            intent.setClass(this, MainTabActivity.class);
            startActivity(intent);
        } else if (homePageDataBean.data.home.get(index).target.equals("task")) {
            Intent intent = new Intent();
            intent.putExtra("home_data", homePageDataBean.data);
            intent.setClass(this, MainTabActivity.class);
            intent.putExtra("index", 1);
            startActivity(intent);
        } else if (homePageDataBean.data.home.get(index).target.equals("courseware")) {
            startActivity(new Intent(this, BookFragment.class));
        }
    }

    private void getUserInfo() {
        // Each request follows one pattern: the factory builds the query URL, and the tag passed
        // to makeGetRequest is the string onResponseSuccess later matches.
        LoginFactory factory = new LoginFactory();
        String url = factory.getUrlWithQueryString(Constants.URL_USER_INFO);
        AppManager.getInstance().makeGetRequest(url, factory.create(), Constants.URL_USER_INFO);
    }

    private void getHomeData() {
        CommonFactory factory = new CommonFactory();
        String url = factory.getUrlWithQueryString(Constants.URL_HOME_DATA);
        AppManager.getInstance().makeGetRequest(url, factory.create(), Constants.URL_HOME_DATA);
    }

    private void getCommonConfig() {
        CommonFactory factory = new CommonFactory();
        String url = factory.getUrlWithQueryString(Constants.URL_COMMON_CONFIG);
        AppManager.getInstance().makeGetRequest(url, factory.create(), Constants.URL_COMMON_CONFIG);
    }

    private void checkVersion() {
        VersionCheckFactory factory = new VersionCheckFactory();
        factory.setVersion(AndroidUtil.getVersionName(this));
        String url = factory.getUrlWithQueryString(Constants.URL_CHECK_VERSION);
        // The tag is the version URL plus "main", and only that exact string reaches the version
        // branch below.
        AppManager.getInstance().makeGetRequest(url, factory.create(), Constants.URL_CHECK_VERSION + "main");
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false for every message.
        return false;
    }

    /**
     * Empty replies are ignored, so the screen keeps whatever it already shows.
     */
    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    /**
     * Failed requests are ignored too, leaving the tiles blank and taps inert until home data
     * loads.
     */
    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseSuccess(String tag, Object result) {
        // Called for every successful reply, whatever its tag.
        hideLoading();
        // The reply is cast to a JSONObject, turned back into text and parsed by Gson into the
        // bean for its tag.
        JSONObject json = (JSONObject) result;
        if (tag.equals(Constants.URL_USER_INFO)) {
            UserInfoBean userInfoBean = new Gson().fromJson(json.toString(), UserInfoBean.class);
            // Code 0 counts as success; the user data is cached as JSON under "user_info" and the
            // avatar is drawn in a circle over a placeholder.
            if (userInfoBean.code == 0) {
                TXShareFileUtil.getInstance().putString("user_info", new Gson().toJson(userInfoBean.data));
                RequestOptions requestOptions = RequestOptions.bitmapTransform(new CircleCrop());
                requestOptions.placeholder(R.mipmap.default_img_user_yuan);
                Glide.with(this).load(userInfoBean.data.head).apply(requestOptions).into(imgHead);
            }
        } else if (tag.equals(Constants.URL_HOME_DATA)) {
            // Stored before the code check, so a reply with a non-zero code still replaces the
            // earlier data that nextPage reads.
            homePageDataBean = new Gson().fromJson(json.toString(), HomePageDataBean.class);
            if (homePageDataBean.code == 0) {
                recommendListAdapter.setData(homePageDataBean.data.recommended);

                // One options object with 10 px rounded corners is reused for all four tiles; each
                // known target sets the same placeholder.
                RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(10));
                // With fewer than four modules no tile image loads, which matches the guard in
                // nextPage.
                if (homePageDataBean.data.home != null && homePageDataBean.data.home.size() >= 4) {
                    for (int i = 0; i < homePageDataBean.data.home.size(); i++) {
                        HomePageDataBean.HomeModule homeModule = homePageDataBean.data.home.get(i);
                        if (homeModule.target.equals("edit")) {
                            requestOptions.placeholder(R.mipmap.default_img_gongneng);
                        } else if (homeModule.target.equals("library")) {
                            requestOptions.placeholder(R.mipmap.default_img_gongneng);
                        } else if (homeModule.target.equals("task")) {
                            requestOptions.placeholder(R.mipmap.default_img_gongneng);
                        } else if (homeModule.target.equals("courseware")) {
                            requestOptions.placeholder(R.mipmap.default_img_gongneng);
                        }

                        // Only positions 0 to 3 have a view; any modules after the fourth are
                        // looped over but not shown.
                        if (i == 0) {
                            Glide.with(this).load(homeModule.icon).apply(requestOptions).into(imgF1);
                        }
                        if (i == 1) {
                            Glide.with(this).load(homeModule.icon).apply(requestOptions).into(imgF2);
                        }
                        if (i == 2) {
                            Glide.with(this).load(homeModule.icon).apply(requestOptions).into(imgF3);
                        }
                        if (i == 3) {
                            Glide.with(this).load(homeModule.icon).apply(requestOptions).into(imgF4);
                        }
                    }
                }
                // Only the first pop item is shown in the dialog, and only when the list is
                // non-empty.
                if (homePageDataBean.data.pop != null && homePageDataBean.data.pop.size() > 0) {
                    new HomeRecommedDialog(this).show(homePageDataBean.data.pop.get(0));
                }
            }
        } else if (tag.equals(Constants.URL_COMMON_CONFIG)) {
            CommonInfoBean commonInfoBean = new Gson().fromJson(json.toString(), CommonInfoBean.class);
            if (commonInfoBean.code == 0) {
                // The config is cached as JSON under "common_info" only when the code is 0.
                TXShareFileUtil.getInstance().putString("common_info", new Gson().toJson(commonInfoBean.data));
            }
        } else if (tag.equals(Constants.URL_CHECK_VERSION + "main")) {
            VersionInfoBean versionInfoBean = new Gson().fromJson(json.toString(), VersionInfoBean.class);
            // The dialog appears only when the code is 0 and the data's result flag is true.
            if (versionInfoBean.code == 0 && versionInfoBean.data.result) {
                new VersionCheckDialog(this).show(versionInfoBean);
            }
        }
    }
}
