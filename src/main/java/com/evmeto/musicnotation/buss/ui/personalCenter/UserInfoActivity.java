/*
 * Shows the signed-in user's profile (avatar, nickname, phone, region, WeChat binding, video
 * introduction) and sends each edit to the server through AppManager. Every request carries a
 * string key as its last argument, and onResponseSuccess branches on that key; most successful
 * writes call getUserInfo, whose response is stored under "user_info" and then drawn again by
 * update(). Avatar and video changes take two steps: uploadFile posts the file under a key ending
 * in the file type, and the URL it returns is then sent in a profile update. initData fetches
 * class and price lists into static fields, and the publish dialog opens only once both have
 * arrived.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.base.model.BaseBean;
import com.evmeto.musicnotation.buss.factory.CommonFactory;
import com.evmeto.musicnotation.buss.factory.FileUploadFactory;
import com.evmeto.musicnotation.buss.factory.LoginFactory;
import com.evmeto.musicnotation.buss.factory.PriceFactory;
import com.evmeto.musicnotation.buss.factory.UpdateUserInfoFactory;
import com.evmeto.musicnotation.buss.model.CheckCodeBean;
import com.evmeto.musicnotation.buss.model.FileUploadBean;
import com.evmeto.musicnotation.buss.model.LibClassBean;
import com.evmeto.musicnotation.buss.model.PriceListBean;
import com.evmeto.musicnotation.buss.model.SucaiListBean;
import com.evmeto.musicnotation.buss.model.UserInfoBean;
import com.evmeto.musicnotation.buss.view.ChangePhoneDialog;
import com.evmeto.musicnotation.buss.view.ErrorDialog;
import com.evmeto.musicnotation.buss.view.FabuFufeipuziDialog;
import com.evmeto.musicnotation.buss.view.FabupuziDialog;
import com.evmeto.musicnotation.buss.view.SetNickNameDialog;
import com.evmeto.musicnotation.buss.view.VerifyPhoneDialog;
import com.evmeto.musicnotation.buss.view.VideoDialog;
import com.evmeto.musicnotation.wxapi.WxApiUtils;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXToastUtil;
import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelector;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity{

    private ImageView imgHead;
    private TextView tvName;
    private TextView tvPhone;
    private TextView tvAddress;
    private TextView tvWxName;
    private TextView tvOpen;

    private VideoDialog videoDialog;
    private VerifyPhoneDialog verifyPhoneDialog;
    private ChangePhoneDialog changePhoneDialog;
    private CityPickerView mPicker;
    private FabuFufeipuziDialog fabuFufeipuziDialog;
    /**
     * Profile snapshot taken by update(); the WeChat, tvOpen and video click branches return early
     * while it is null.
     */
    private UserInfoBean.UserInfo userInfo;
    private FabupuziDialog fabupuziDialog;
    /**
     * Static, so it outlives this activity instance; it is filled by the class-list response and
     * checked for null before the publish dialog opens.
     */
    public static LibClassBean libClassBean;
    /**
     * Static like libClassBean; filled by the price-list response, and the same null check guards
     * it.
     */
    public static PriceListBean priceListBean;
    /**
     * Set only by the request-code-1000 result in onActivityResult; when present, its first item
     * prefills the publish dialog.
     */
    private SucaiListBean sucaiListBean;

    @Override
    protected View inflateContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_userinfo,null);
    }

    @Override
    protected void initView() {
        imgHead = (ImageView) findViewById(R.id.imgHead);
        tvName =  (TextView) findViewById(R.id.tvName);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvWxName = (TextView) findViewById(R.id.tvWxName);
        tvOpen = (TextView) findViewById(R.id.tvOpen);

        // Both dialogs exist before any click because onResponseSuccess may call sendCode on them;
        // the click paths replace them with new instances, so responses reach whichever instance
        // was shown last.
        changePhoneDialog = new ChangePhoneDialog(this);
        verifyPhoneDialog = new VerifyPhoneDialog(this);

        imgHead.setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.rlAddress).setOnClickListener(this);
        findViewById(R.id.rlChangePhone).setOnClickListener(this);
        findViewById(R.id.rlNick).setOnClickListener(this);
        findViewById(R.id.rlWx).setOnClickListener(this);
        findViewById(R.id.imgVideo).setOnClickListener(this);
        tvOpen.setOnClickListener(this);

        mPicker= new CityPickerView();
        mPicker.init(this);
        CityConfig cityConfig = new CityConfig.Builder().build();
        mPicker.setConfig(cityConfig);
        mPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                // Names are joined with no separator, e.g. two place names "A" and "B" with
                // district "C" give "ABC".
                String address = province.getName() + city.getName() + district.getName();
                // The text must be set first, because uploadUserInfo reads the address back from
                // tvAddress; an empty head URL is sent alongside it.
                tvAddress.setText(address);
                uploadUserInfo("");
            }

            @Override
            public void onCancel() {

            }
        });

        videoDialog = new VideoDialog(this);
        fabuFufeipuziDialog = new FabuFufeipuziDialog(this);
        // The title belongs to the dialog created here; the tvOpen branch builds a new dialog and
        // sets the same title again.
        TextView title = fabuFufeipuziDialog.findViewById(R.id.tvTitle);
        title.setText("申请开通\n视频个人介绍");
        // Fills the views from the locally held profile at once; onResume then asks the server for
        // a fresh copy.
        update();
    }

    @Override
    protected void initData() {
        // Both responses are stored in the static fields and later feed the publish dialog.
        getClassList();
        getPriceList();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnBack){
            finish();
        }else if(view.getId() == R.id.rlNick){
            new SetNickNameDialog(this, new SetNickNameDialog.OnOkClickListener() {
                @Override
                public void onRename(String nickName) {
                    // tvName is updated before the upload because uploadUserInfo takes the
                    // nickname from that view.
                    tvName.setText(nickName);
                    uploadUserInfo("");
                }
            }).show();
        }else if(view.getId() == R.id.rlAddress){
            mPicker.showCityPicker();
        }else if(view.getId() == R.id.imgHead){
            // Request code 21 is the value onActivityResult checks to handle the picked avatar.
            PictureSelector.create(this, 21)
                    .selectPicture(true, 200, 200, 1, 1);
        }else if(view.getId() == R.id.rlChangePhone){
            // A new dialog is built on each click and prefilled with the phone number currently
            // shown.
            changePhoneDialog = new ChangePhoneDialog(this);
            changePhoneDialog.show(tvPhone.getText().toString());
        }else if(view.getId() == R.id.rlWx){
            if(userInfo == null) return;
            // A wechat_auth of 0 starts WeChat authorization, whose outcome comes back as the
            // "wx_login" native event; any other value asks for confirmation and then verifies the
            // bound mobile before unbinding.
            if(userInfo.wechat_auth == 0){
                WxApiUtils.getOpenId(this);
            }else{
                ErrorDialog errorDialog = new ErrorDialog(this, new ErrorDialog.OnOkClickListener() {
                    @Override
                    public void onOkClickListener() {
                        verifyPhoneDialog = new VerifyPhoneDialog(UserInfoActivity.this);
                        verifyPhoneDialog.show(userInfo.mobile);
                    }
                });
                errorDialog.setTitle("解绑确认");
                errorDialog.setContent("确定要解除微信绑定吗？");
                errorDialog.show();
            }
        }else if(view.getId() == R.id.tvOpen){
            if(userInfo == null) return;
            // A charge_auth of 2 opens the video gallery directly; any other value shows the
            // application dialog instead, and update() uses the same test to choose tvOpen's icon.
            if(userInfo.charge_auth == 2){
                com.luck.picture.lib.PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofVideo())
                        // The gallery draws its thumbnails through this engine; it refuses to open without one.
                        .imageEngine(new ImageEngine() {
                            @Override
                            public void loadImage(Context context, String url, ImageView imageView) {
                                Glide.with(context).load(url).into(imageView);
                            }
                            @Override
                            public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
                                Glide.with(context).load(url).into(imageView);
                            }
                            @Override
                            public void loadFolderImage(Context context, String url, ImageView imageView) {
                                Glide.with(context).load(url).into(imageView);
                            }
                            @Override
                            public void loadGridImage(Context context, String url, ImageView imageView) {
                                Glide.with(context).load(url).into(imageView);
                            }
                        })
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                showLoading();
                                // Only the first selected item is uploaded, under the key suffix
                                // "userVideo", so its response continues in uploadVideo.
                                uploadFile(result.get(0).getRealPath(),"userVideo");
                            }
                            @Override
                            public void onCancel() {

                            }
                        });
            }else{
                // Each click builds a fresh dialog, so the title and the button listener are
                // attached again to the new instance.
                fabuFufeipuziDialog = new FabuFufeipuziDialog(this);
                TextView titleView = fabuFufeipuziDialog.findViewById(R.id.tvTitle);
                titleView.setText("申请开通\n视频个人介绍");
                fabuFufeipuziDialog.show();

                fabuFufeipuziDialog.findViewById(R.id.btnFabu).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click does nothing until both list responses have arrived.
                        if(libClassBean == null || priceListBean == null) return;
                        fabupuziDialog = new FabupuziDialog(UserInfoActivity.this);
                        // With material chosen from the request-code-1000 result, the dialog is
                        // shown with that item and the flag true; otherwise only the two lists are
                        // passed.
                        if(sucaiListBean != null && sucaiListBean.data.get(0) != null){
                            fabupuziDialog.show(libClassBean.data,priceListBean.data,sucaiListBean.data.get(0),true);
                        }else{
                            fabupuziDialog.show(libClassBean.data,priceListBean.data);
                        }
                    }
                });
            }
        }else if(view.getId() == R.id.imgVideo){
            if(userInfo != null)
                videoDialog.show(userInfo.video_intro);
        }
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        // The WeChat values are read from WxApiUtils' static fields, which the authorization flow
        // fills before it sends this event.
        if(event.eventType.equals("wx_login")){
            showLoading();
            UpdateUserInfoFactory factory = new UpdateUserInfoFactory();
            factory.setAddress(WxApiUtils.address);
            factory.setNickname(WxApiUtils.nickName);
            factory.setOpenid(WxApiUtils.openid);
            factory.setUnionid(WxApiUtils.unionid);
            factory.setHead(WxApiUtils.head);
            String url = factory.getUrlWithQueryString(Constants.URL_WX_AUTH);
            AppManager.getInstance().makePostRequest(url,factory.create(),Constants.URL_WX_AUTH);
        }
    }

    @Override
    public void onResponseSuccess(String url, Object obj) {
        // The loading indicator is hidden for every successful response before branching; url
        // holds the key passed as the last argument of makePostRequest or makeGetRequest, not
        // necessarily the address.
        hideLoading();
        JSONObject jsonObject = (JSONObject) obj;
        // Avatar uploads send the returned short_url to the profile, while video uploads below use
        // data.url.
        if(url.equals(Constants.URL_UPLOAD_FILE+"userHead")){
            FileUploadBean base = new Gson().fromJson(jsonObject.toString(),FileUploadBean.class);
            if(base.code == 0){
                uploadUserInfo(base.data.short_url);
            }
        }else if(url.equals(Constants.URL_UPLOAD_FILE+"userVideo")){
            FileUploadBean base = new Gson().fromJson(jsonObject.toString(),FileUploadBean.class);
            if(base.code == 0){
                uploadVideo(base.data.url);
            }
        }else if(url.equals(Constants.URL_UPLOAD_USERINFO)) {
            BaseBean baseBean = new Gson().fromJson(jsonObject.toString(), BaseBean.class);
            if(baseBean.code == 0){
                getUserInfo();
            }
        }else if(url.equals(Constants.URL_CHECK_IMG_CODE)){
            CheckCodeBean checkCodeBean = new Gson().fromJson(jsonObject.toString(), CheckCodeBean.class);
            if(checkCodeBean.code == 0)
                changePhoneDialog.sendCode();
        }else if(url.equals(Constants.URL_CHECK_IMG_CODE+"UNBIND")){
            CheckCodeBean checkCodeBean = new Gson().fromJson(jsonObject.toString(), CheckCodeBean.class);
            if(checkCodeBean.code == 0)
                verifyPhoneDialog.sendCode();
        }else if(url.equals(Constants.URL_USER_CHECK_BIND)) {
            BaseBean baseBean = new Gson().fromJson(jsonObject.toString(), BaseBean.class);
            if(baseBean.code == 0)
                changePhoneDialog.toNext();
        }else if(url.equals(Constants.URL_REPLACE_BINDING)) {
            BaseBean baseBean = new Gson().fromJson(jsonObject.toString(), BaseBean.class);
            if(baseBean.code == 0){
                TXToastUtil.getInstatnce().showMessage("更新手机号成功");
                changePhoneDialog.dismiss();
                getUserInfo();
            }
        }else if(url.equals(Constants.URL_WX_AUTH)) {
            BaseBean baseBean = new Gson().fromJson(jsonObject.toString(), BaseBean.class);
            if(baseBean.code == 0){
                userInfo.wechat_auth = 1;
                tvWxName.setText(WxApiUtils.nickName);
                TXToastUtil.getInstatnce().showMessage("授权成功");
                getUserInfo();
            }
        }else if(url.equals(Constants.URL_CHARGE_AUDIT)) {
            BaseBean baseBean = new Gson().fromJson(jsonObject.toString(), BaseBean.class);
            if(baseBean.code == 0){
                TXToastUtil.getInstatnce().showMessage("提交申请成功");
                getUserInfo();
            }
        }else if(url.equals(Constants.URL_CANCEL_WX_AUTH)) {
            BaseBean baseBean = new Gson().fromJson(jsonObject.toString(), BaseBean.class);
            if(baseBean.code == 0){
                userInfo.wechat_auth = 0;
                tvWxName.setText(WxApiUtils.nickName);
                TXToastUtil.getInstatnce().showMessage("解除授权成功");
                tvWxName.setText("未授权");
                getUserInfo();
            }
        }else if(url.equals(Constants.URL_USER_INFO)) {
            UserInfoBean baseBean = new Gson().fromJson(jsonObject.toString(), UserInfoBean.class);
            if(baseBean.code == 0){
                TXShareFileUtil.getInstance().putString("user_info", new Gson().toJson(baseBean.data));
                update();
            }
        }else if(url.equals(Constants.URL_RELEASE_AUDIT)) {
            BaseBean baseBean = new Gson().fromJson(jsonObject.toString(), BaseBean.class);
            if(baseBean.code == 0){
                TXToastUtil.getInstatnce().showMessage("申请提交成功");
                fabupuziDialog.dismiss();
            }
        }else if(url.equals(Constants.URL_LIB_ADD)) {
            BaseBean baseBean = new Gson().fromJson(jsonObject.toString(), BaseBean.class);
            if(baseBean.code == 0){
                TXToastUtil.getInstatnce().showMessage("发布成功");
                fabupuziDialog.dismiss();
                fabuFufeipuziDialog.dismiss();
                getUserInfo();
            }
        }else if(url.equals(Constants.URL_LIB_CLASS_LIST + "puzi")) {
            // The field is assigned whatever the response code, so the publish-button guard only
            // checks that some response arrived.
            libClassBean = new Gson().fromJson(jsonObject.toString(), LibClassBean.class);
            if(libClassBean.code == 0){

            }
        }else if(url.equals(Constants.URL_LIB_PRICE_LIST)) {
            // Assigned whatever the code, in the same way as libClassBean.
            priceListBean = new Gson().fromJson(jsonObject.toString(), PriceListBean.class);
            if(priceListBean.code == 0){

            }
        }
    }

    /**
     * An empty response triggers nothing on this screen.
     */
    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, including after the picture and
        // video pickers close.
        getUserInfo();
    }

    /**
     * A failed request triggers nothing on this screen.
     */
    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning true marks every message as handled without acting on it.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 21 carries the chosen avatar under "picture_result"; it is shown
        // circle-cropped right away, then uploaded with the "userHead" suffix.
        if (resultCode == RESULT_OK && requestCode == 21) {
            if (data != null) {
                PictureBean pictureBean = data.getParcelableExtra("picture_result");
                RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
                options.placeholder(R.mipmap.default_img_user_yuan);
                Glide.with(this).load(pictureBean.getPath()).apply(options).into(imgHead);
                showLoading();
                uploadFile(pictureBean.getPath(),"userHead");
            }
        }else if(resultCode == RESULT_OK && requestCode == 1000){
            String json = data.getStringExtra("list");
            sucaiListBean = new Gson().fromJson(json,SucaiListBean.class);
            fabupuziDialog.setSelectData(sucaiListBean.data.get(0),requestCode);
        }
    }

    /**
     * fileType is used both as the upload's path parameter and as the key suffix, e.g. "userHead"
     * gives the key URL_UPLOAD_FILE + "userHead" that onResponseSuccess matches.
     */
    private void uploadFile(String localPath,String fileType){
        FileUploadFactory factory = new FileUploadFactory();
        factory.setFile(new File(localPath));
        factory.setFilePath(fileType);
        String url = factory.getUrlWithQueryString(Constants.URL_UPLOAD_FILE);
        AppManager.getInstance().makePostRequest(url,factory.create(),Constants.URL_UPLOAD_FILE+fileType);
    }

    /**
     * Nickname and address come from the text views rather than from userInfo, so whatever they
     * show at call time is what gets sent.
     */
    private void uploadUserInfo(String headUrl){
        UpdateUserInfoFactory factory = new UpdateUserInfoFactory();
        factory.setAddress(tvAddress.getText().toString());
        factory.setHead(headUrl);
        factory.setNickname(tvName.getText().toString());
        String url = factory.getUrlWithQueryString(Constants.URL_UPLOAD_USERINFO);
        AppManager.getInstance().makePostRequest(url,factory.create(),Constants.URL_UPLOAD_USERINFO);
    }

    /**
     * Only the video intro is set on the factory, under the same key as the other profile updates.
     */
    private void uploadVideo(String videoUrl){
        UpdateUserInfoFactory factory = new UpdateUserInfoFactory();
        factory.setVideoIntro(videoUrl);
        String url = factory.getUrlWithQueryString(Constants.URL_UPLOAD_USERINFO);
        AppManager.getInstance().makePostRequest(url,factory.create(),Constants.URL_UPLOAD_USERINFO);
    }

    /**
     * A GET whose response goes to the URL_USER_INFO branch, which stores the data and calls
     * update().
     */
    private void getUserInfo(){
        LoginFactory factory = new LoginFactory();
        String url = factory.getUrlWithQueryString(Constants.URL_USER_INFO);
        AppManager.getInstance().makeGetRequest(url,factory.create(),Constants.URL_USER_INFO);
    }

    private void update(){
        // Reads the profile from AppManager; if none is held, every view keeps its current
        // contents.
        userInfo = AppManager.getInstance().getUserInfo();
        if(userInfo != null){
            RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
            options.placeholder(R.mipmap.default_img_user_yuan);
            Glide.with(this).load(userInfo.head).apply(options).into(imgHead);
            tvName.setText(userInfo.nickname);
            tvPhone.setText(userInfo.mobile);
            tvAddress.setText(userInfo.address);
            // Only a wechat_auth of 1 shows the bound WeChat name; any other value shows "未授权".
            if(userInfo.wechat_auth == 1){
                tvWxName.setText(userInfo.wechat_name);
            }else{
                tvWxName.setText("未授权");
            }
            // With charge_auth 2 the label is cleared for the upload icon, and imgVideo is shown
            // only when video_intro is non-empty; the other branch leaves imgVideo's visibility
            // unchanged.
            if(userInfo.charge_auth == 2){
                tvOpen.setText("");
                tvOpen.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.mipmap.score_ico_video_upload,0);
                if(TextUtils.isEmpty(userInfo.video_intro)){
                    findViewById(R.id.imgVideo).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.imgVideo).setVisibility(View.VISIBLE);
                }
            }else{
                tvOpen.setText("申请开通");
                tvOpen.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.mipmap.user_ico_arrow,0);
            }
        }
    }

    private void getClassList(){
        CommonFactory factory = new CommonFactory();
        String url = factory.getUrlWithQueryString(Constants.URL_LIB_CLASS_LIST);
        // The "puzi" suffix makes this key distinct from the plain class-list address in
        // onResponseSuccess.
        AppManager.getInstance().makeGetRequest(url,factory.create(),Constants.URL_LIB_CLASS_LIST + "puzi");
    }

    private void getPriceList(){
        PriceFactory factory = new PriceFactory();
        // Asks the price list for type 1.
        factory.setType(1);
        String url = factory.getUrlWithQueryString(Constants.URL_LIB_PRICE_LIST);
        AppManager.getInstance().makeGetRequest(url,factory.create(),Constants.URL_LIB_PRICE_LIST);
    }


}
