/*
 * Personal-center screen showing the current user's avatar, name, balance, membership state and
 * unread message count, with links to other screens. On every resume it requests the unread count
 * and fresh user info, and at once draws whatever user info AppManager already holds. When the
 * user-info reply arrives, it is saved as JSON under "user_info" and the screen is drawn again
 * through refreshUserInfo. A QR code scanned with CaptureActivity is parsed into ScanResultBean,
 * and its usertoken is posted as a student-add request whose success shows a toast. The
 * class-management entry tvBanji is hidden for any role other than 2.
 */
package com.evmeto.musicnotation.buss.ui.personalCenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.fragment.BaseFragment;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.base.model.BaseBean;
import com.evmeto.musicnotation.buss.factory.ClassFactory;
import com.evmeto.musicnotation.buss.factory.LoginFactory;
import com.evmeto.musicnotation.buss.factory.MsgFactory;
import com.evmeto.musicnotation.buss.model.ScanResultBean;
import com.evmeto.musicnotation.buss.model.UserInfoBean;
import com.evmeto.musicnotation.buss.ui.fragment.BookFragment;
import com.evmeto.musicnotation.buss.ui.personalCenter.model.MsgCountBean;
import com.evmeto.musicnotation.buss.view.QrcodeDialog;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXToastUtil;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.util.Date;

import org.json.JSONObject;

public class PersonalInfoFragment extends BaseFragment {
    private TextView tvName;
    private TextView tvMsgCount;
    private TextView tvMoney;
    private TextView tvVipEndTime;
    private TextView tvShouQuanEndTime;
    private TextView btnOpen;
    /**
     * Filled by refreshUserInfo; while it is null, a tap on imgUserInfo5 opens no QR dialog.
     */
    private UserInfoBean.UserInfo userInfo;
    private ImageView imgHead;
    private ImageView imgUserInfo1;
    private ImageView imgUserInfo2;
    private ImageView imgUserInfo3;
    private ImageView imgUserInfo4;
    private ImageView imgUserInfo5;
    private TextView tvBanji;

    /**
     * Request code shared by the scan launch in onClick and the check in onActivityResult.
     */
    private static final int REQUEST_CODE_SCAN = 1001;

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_me, null);
    }

    @Override
    public void initView(View view) {
        imgHead = view.findViewById(R.id.imgHead);
        imgUserInfo1 = view.findViewById(R.id.imgUserInfo1);
        imgUserInfo2 = view.findViewById(R.id.imgUserInfo2);
        imgUserInfo3 = view.findViewById(R.id.imgUserInfo3);
        imgUserInfo4 = view.findViewById(R.id.imgUserInfo4);
        imgUserInfo5 = view.findViewById(R.id.imgUserInfo5);
        tvName = view.findViewById(R.id.tvName);
        tvMsgCount = view.findViewById(R.id.tvMsgCount);
        tvMoney = view.findViewById(R.id.tvMoney);
        tvVipEndTime = view.findViewById(R.id.tvVipEndTime);
        tvShouQuanEndTime = view.findViewById(R.id.tvShouQuanEndTime);
        btnOpen = view.findViewById(R.id.btnOpen);
        tvBanji = view.findViewById(R.id.tvBanji);
        // Every clickable entry is routed to onClick, which picks the action by view id.
        view.findViewById(R.id.tvBanji).setOnClickListener(this);
        view.findViewById(R.id.tvJilu).setOnClickListener(this);
        view.findViewById(R.id.tvPuzi).setOnClickListener(this);
        view.findViewById(R.id.tvGaoji).setOnClickListener(this);
        view.findViewById(R.id.tvZixun).setOnClickListener(this);
        view.findViewById(R.id.tvSetting).setOnClickListener(this);
        view.findViewById(R.id.llUserInfo).setOnClickListener(this);
        view.findViewById(R.id.rlMsg).setOnClickListener(this);
        view.findViewById(R.id.llQianbao).setOnClickListener(this);
        view.findViewById(R.id.llHuiyuan).setOnClickListener(this);
        view.findViewById(R.id.btnScan).setOnClickListener(this);
        imgUserInfo5.setOnClickListener(this);

        // Only role 2 keeps the class-management entry, and refreshUserInfo applies the same rule.
        // No code here sets it back to VISIBLE, so once hidden it stays hidden for this view.
        if (AppManager.getInstance().getUserInfo().role != 2) {
            view.findViewById(R.id.tvBanji).setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvSetting) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        } else if (v.getId() == R.id.tvZixun) {
            startActivity(new Intent(getActivity(), QuestionActivity.class));
        } else if (v.getId() == R.id.llUserInfo) {
            startActivity(new Intent(getActivity(), UserInfoActivity.class));
        } else if (v.getId() == R.id.tvJilu) {
            startActivity(new Intent(getActivity(), MyBuyRecordListActivity.class));
        } else if (v.getId() == R.id.rlMsg) {
            startActivity(new Intent(getActivity(), MsgCenterActivity.class));
        }  else if (v.getId() == R.id.llQianbao) {
            startActivity(new Intent(getActivity(), QianbaoActivity.class));
        } else if (v.getId() == R.id.tvBanji) {
            startActivity(new Intent(getActivity(), ClassManageActivity.class));
        } else if (v.getId() == R.id.tvGaoji) {
            startActivity(new Intent(getActivity(), GaojiQuxianActivity.class));
        } else if (v.getId() == R.id.llHuiyuan) {
            startActivity(new Intent(getActivity(), VipCenterActivity.class));
        } else if (v.getId() == R.id.imgUserInfo5) {
            // Without loaded user info, the QR dialog has nothing to show, so the tap is ignored.
            if (userInfo == null) {
                return;
            }
            QrcodeDialog qrcodeDialog = new QrcodeDialog(getActivity());
            qrcodeDialog.show(userInfo);
        } else if (v.getId() == R.id.btnScan) {
            // The scanner is started for a result, which comes back in onActivityResult under
            // REQUEST_CODE_SCAN.
            Intent intent = new Intent(getContext(), CaptureActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        } else if (v.getId() == R.id.tvPuzi) {
            Intent intent = new Intent(getContext(), BookFragment.class);
            intent.putExtra("index", 3);
            startActivity(intent);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }

    @Override
    public void onResponseSuccess(String url, Object obj) {
        hideLoading();
        JSONObject json = (JSONObject) obj;
        if (url.equals(Constants.URL_MSG_UNREAD)) {
            MsgCountBean msgCount = new Gson().fromJson(json.toString(), MsgCountBean.class);
            if (msgCount.code == 0) {
                // Badge rule: a count of 150 shows "99+", a count of 5 shows "5", and 0 hides the
                // badge.
                if (msgCount.data.number > 0) {
                    tvMsgCount.setVisibility(View.VISIBLE);
                    if (msgCount.data.number > 99) {
                        tvMsgCount.setText("99+");
                    } else {
                        tvMsgCount.setText(msgCount.data.number + "");
                    }
                } else {
                    tvMsgCount.setVisibility(View.GONE);
                }
            }
        } else if (url.equals(Constants.URL_STUDENT_ADD)) {
            // The student-add reply only shows a toast on success; nothing on this screen is
            // reloaded.
            BaseBean bean = new Gson().fromJson(json.toString(), BaseBean.class);
            if (bean.code == 0) {
                TXToastUtil.getInstatnce().showMessage("添加申请成功");
            }
        } else if (url.equals(Constants.URL_USER_INFO)) {
            UserInfoBean userInfoBean = new Gson().fromJson(json.toString(), UserInfoBean.class);
            if (userInfoBean.code == 0) {
                // The user data is stored as JSON under "user_info" before the redraw, so later
                // reads of saved user info see the new values.
                TXShareFileUtil.getInstance().putString("user_info", new Gson().toJson(userInfoBean.data));
                refreshUserInfo();
            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent networkEvent) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent networkEvent) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // All three calls run in this order: the two requests are asynchronous, refreshUserInfo
        // draws the stored data at once, and the user-info reply redraws it later with fresh
        // values.
        getUnreadMsg();
        getUserInfo();
        refreshUserInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 处理二维码扫描结果
         */
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            // No intent data means the scanner returned no content, so nothing is sent.
            if (null != data) {
                String content = data.getStringExtra("codedContent");
                ScanResultBean bean;
                // Malformed scan text makes Gson throw JsonParseException, which is treated the
                // same as a null result, and the method then returns without a request.
                try {
                    bean = new Gson().fromJson(content, ScanResultBean.class);
                } catch (JsonParseException e) {
                    bean = null;
                }
                if (bean == null) {
                    return;
                }
                showLoadingAndStay();
                ClassFactory statisticsFactory = new ClassFactory();
                // The type value and the scanned usertoken go out as a student-add request, and
                // the reply is handled in the URL_STUDENT_ADD branch of onResponseSuccess.
                statisticsFactory.setType("1");
                statisticsFactory.setUserToken(bean.usertoken);
                String url = statisticsFactory.getUrlWithQueryString(Constants.URL_STUDENT_ADD);
                AppManager.getInstance().makePostRequest(url, statisticsFactory.create(), Constants.URL_STUDENT_ADD);
            }
        }
    }

    private void getUserInfo() {
        LoginFactory userFactory = new LoginFactory();
        String url = userFactory.getUrlWithQueryString(Constants.URL_USER_INFO);
        AppManager.getInstance().makeGetRequest(url, userFactory.create(), Constants.URL_USER_INFO);
    }

    private void getUnreadMsg() {
        MsgFactory paperFactory = new MsgFactory();

        String url = paperFactory.getUrlWithQueryString(Constants.URL_MSG_UNREAD);
        AppManager.getInstance().makeGetRequest(url, paperFactory.create(), Constants.URL_MSG_UNREAD);
    }

    private void refreshUserInfo() {
        userInfo = AppManager.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }
        // The avatar is cropped to a circle, with the default round user image shown until the
        // load finishes.
        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
        options.placeholder(R.mipmap.default_img_user_yuan);
        Glide.with(this).load(userInfo.head).apply(options).into(imgHead);
        // A member_status of 1 shows the active-member icons, the renew label and the end date;
        // any other value shows the inactive icons and the sign-up label.
        if (userInfo.member_status == 1) {
            imgUserInfo1.setImageResource(R.mipmap.user_ico_vip);
            imgUserInfo2.setImageResource(R.mipmap.score_ico_video);
            imgUserInfo3.setImageResource(R.mipmap.meb_icon_3_c);
            imgUserInfo4.setImageResource(R.mipmap.meb_icon_4_c);
            btnOpen.setText("续费");
            // member_end_time is in seconds and becomes milliseconds through 1000L. The long
            // literal makes the product long, so 3,000,000,000 ms, which is past the int maximum
            // of 2,147,483,647, is not truncated.
            tvVipEndTime.setText(TXDateUtil.date2Str(new Date(userInfo.member_end_time * 1000L), " yyyy-MM-dd") + "到期");
        } else {
            imgUserInfo1.setImageResource(R.mipmap.user_ico_vip_n);
            imgUserInfo2.setImageResource(R.mipmap.score_ico_video1);
            imgUserInfo3.setImageResource(R.mipmap.meb_icon_3_n);
            imgUserInfo4.setImageResource(R.mipmap.meb_icon_4_n);
            btnOpen.setText("立即开通");
            tvVipEndTime.setText("超级会员4大特权");
        }
        tvName.setText(userInfo.nickname);
        // The balance is shown as-is with "元" appended, without number formatting.
        tvMoney.setText(userInfo.balance + "元");
        if (userInfo.role != 2) {
            tvBanji.setVisibility(View.GONE);
        }
    }
}
