/*
 * Shows one courseware item fetched by the "cid" and "type" intent extras, fills in its name,
 * intro and material list, and shows or hides action buttons from server flags. Every network
 * reply comes back through onResponseSuccess, which branches on the tag string each AppManager
 * request was sent with; pay-order tags carry the pay way as a suffix so a reply can be matched to
 * the way last requested. When the item must be bought, the detail reply starts createOrder, whose
 * reply opens PayDialog; the pick then runs through scan and app pay-order requests, with payType
 * and curType keeping the choice between calls. Edit mode unlocks the fields and saving sends the
 * new mids and the kept ids. Printing loads one material image into the WebView, captures the
 * finished page as a bitmap and passes it to PrintHelper.
 */
package com.evmeto.musicnotation.buss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.print.PrintHelper;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.aliapi.PayResult;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.base.model.BaseBean;
import com.evmeto.musicnotation.buss.factory.CommonFactory;
import com.evmeto.musicnotation.buss.factory.CreaterOrderFactory;
import com.evmeto.musicnotation.buss.factory.KejianFactory;
import com.evmeto.musicnotation.buss.factory.PriceFactory;
import com.evmeto.musicnotation.buss.model.CreateOrderResultBean;
import com.evmeto.musicnotation.buss.model.CreatePayOrderResultBean;
import com.evmeto.musicnotation.buss.model.KejianInfoBean;
import com.evmeto.musicnotation.buss.model.KejianListBean;
import com.evmeto.musicnotation.buss.model.LibClassBean;
import com.evmeto.musicnotation.buss.model.PriceListBean;
import com.evmeto.musicnotation.buss.model.SucaiListBean;
import com.evmeto.musicnotation.buss.ui.adapter.CreateKejianSucaiListAdapter;
import com.evmeto.musicnotation.buss.ui.personalCenter.BuyRecordListActivity;
import com.evmeto.musicnotation.buss.view.ErrorDialog;
import com.evmeto.musicnotation.buss.view.FabuKejianDialog;
import com.evmeto.musicnotation.buss.view.LoadDialogMgr;
import com.evmeto.musicnotation.buss.view.PayDialog;
import com.evmeto.musicnotation.buss.view.PayStep2Dialog;
import com.evmeto.musicnotation.buss.view.PwdDialog;
import com.evmeto.musicnotation.buss.view.SelectDaYinSucaiDialog;
import com.evmeto.musicnotation.buss.view.ShareDialog;
import com.evmeto.musicnotation.wxapi.WxApiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 编辑课件
 */

public class EditKejianActivity extends BaseActivity {

    private WebView webview;
    private EditText editName;
    private EditText editSugject;
    private ListView gvSucai;
    private LinearLayout llRight;
    /**
     * Filled only by the detail reply. getMids declares a local list with the same name, so it
     * never reads this field.
     */
    private ArrayList<SucaiListBean.Sucai> sucaiArrayList = new ArrayList<SucaiListBean.Sucai>();
    private CreateKejianSucaiListAdapter sucaiListAdapter;
    /**
     * Set by the detail reply. The share, push, buy-record, comment, save-picture and print clicks
     * read its data, so they depend on that reply having arrived.
     */
    private KejianInfoBean kejianInfoBean;
    /**
     * Stays null until the class-list reply arrives. It is stored even when its code is not 0, and
     * the push button checks only for null.
     */
    private LibClassBean libClassBean;
    private PriceListBean priceListBean;
    private FabuKejianDialog fabuKejianDialog;
    /**
     * Order returned by createOrder. Its data.order_id is sent with every pay-order request that
     * follows.
     */
    private CreateOrderResultBean orderResultBean;
    /**
     * Last pay way passed to createPayOrder. The reply branch compares its tag against
     * URL_CREATE_PAY_ORDER plus this value, so only a reply for the latest way is matched.
     */
    private String payType;
    private PwdDialog pwdDialog;
    /**
     * Pay type picked in PayDialog, -1 until a pick is made. Type 0 leads to the wechat requests,
     * 1 to the alipay requests and 2 to the password dialog.
     */
    private int curType = -1;

    /**
     * Materials loaded with the detail reply. getMids uses them as the baseline, so only items
     * added afterwards count as new.
     */
    private ArrayList<SucaiListBean.Sucai> oldSuCai = new ArrayList<SucaiListBean.Sucai>();

    private boolean isLoadFinish = false;
    /**
     * Dispatches on the tag given when the request was made, not on the real URL. Class-list and
     * pay-order replies therefore arrive under suffixed tags.
     */
    @Override
    public void onResponseSuccess(String apiUrl, Object response) {
        // Runs for every reply, so the first of the four requests from initData to return hides
        // the loader.
        hideLoading();
        JSONObject object = (JSONObject)response;
        if(apiUrl.equals(Constants.URL_COURSEWARE_DETAILS)){
            kejianInfoBean = new Gson().fromJson(object.toString(), KejianInfoBean.class);
            // The screen is filled only when code is 0. Any other code leaves it blank.
            if(kejianInfoBean.code == 0) {
                editName.setText(kejianInfoBean.data.name);
                editSugject.setText(kejianInfoBean.data.intro);
                // The same list goes to the adapter as current data and as old data, and into both
                // fields. getCMids later reads the adapter's old list.
                sucaiListAdapter.setData(kejianInfoBean.data.score);
                sucaiArrayList.addAll(kejianInfoBean.data.score);
                oldSuCai.addAll(kejianInfoBean.data.score);
                sucaiListAdapter.setOldData(kejianInfoBean.data.score);
                // Loads the share icon asynchronously. Only a completed load writes data.bitmap,
                // so a share before completion or after a failure passes whatever bitmap the data
                // already holds.
                ImageLoader.getInstance().loadImage(kejianInfoBean.data.share_icon, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        kejianInfoBean.data.bitmap = loadedImage;
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
                // A buy flag of 1 starts the order at once, so the pay dialog appears right after
                // the details load.
                if (kejianInfoBean.data.buy == 1) {
                    createOrder();
                }
                // For each flag, 0 hides the matching button and any other value shows it.
                if (kejianInfoBean.data.save == 0) {
                    findViewById(R.id.btnSaveOther).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.btnSaveOther).setVisibility(View.VISIBLE);
                }
                if (kejianInfoBean.data.save == 0) {
                    findViewById(R.id.btnSaveOther).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.btnSaveOther).setVisibility(View.VISIBLE);
                }
                if (kejianInfoBean.data.share == 0) {
                    findViewById(R.id.btnShare).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.btnShare).setVisibility(View.VISIBLE);
                }
                if (kejianInfoBean.data.edit == 0) {
                    findViewById(R.id.btnEdit).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.btnEdit).setVisibility(View.VISIBLE);
                }
                if (kejianInfoBean.data.release == 0) {
                    findViewById(R.id.btnPush).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.btnPush).setVisibility(View.VISIBLE);
                }
                if (kejianInfoBean.data.buy_log == 0) {
                    findViewById(R.id.btnBuyRecord).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.btnBuyRecord).setVisibility(View.VISIBLE);
                }
                if (kejianInfoBean.data.comment_log == 0) {
                    findViewById(R.id.btnComment).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.btnComment).setVisibility(View.VISIBLE);
                }
            }
        }else if(apiUrl.equals(Constants.URL_COURSEWARE_UPDATE)){
            BaseBean bean = new Gson().fromJson(object.toString(), BaseBean.class);
            if(bean.code == 0){
                TXToastUtil.getInstatnce().showMessage("更新成功");
                finish();
            }
        }else if(apiUrl.equals(Constants.URL_COURSEWARE_SAVE)){
            BaseBean bean = new Gson().fromJson(object.toString(), BaseBean.class);
            if(bean.code == 0){
                TXToastUtil.getInstatnce().showMessage("保存成功");
                finish();
            }
        }else if(apiUrl.equals(Constants.URL_LIB_CLASS_LIST+"kejian")){
            libClassBean = new Gson().fromJson(object.toString(), LibClassBean.class);
            if(libClassBean.code == 0){

            }
        }else if(apiUrl.equals(Constants.URL_LIB_PRICE_LIST)){
            priceListBean = new Gson().fromJson(object.toString(), PriceListBean.class);
            if(priceListBean.code == 0){

            }
        }else if(apiUrl.equals(Constants.URL_LIB_ADD)){
            BaseBean bean = new Gson().fromJson(object.toString(), BaseBean.class);
            if(bean.code == 0){
                TXToastUtil.getInstatnce().showMessage("发布成功");
                // The publish dialog is closed only on a success code. On failure it stays open.
                fabuKejianDialog.dismiss();
            }
        }else if(apiUrl.equals(Constants.URL_CREATE_ORDER)){
            orderResultBean = new Gson().fromJson(object.toString(), CreateOrderResultBean.class);
            if(orderResultBean.code == 0){
                PayDialog dialog = new PayDialog(this, new PayDialog.OnPayTypeClickListener() {
                    @Override
                    public void onPayTypeClickListener(int type) {
                        // Recorded before branching, because the pay-order reply and the step-2
                        // dialog read curType to pick the provider.
                        curType = type;
                        if (type == 2) {
                            // The wallet path asks for a password and sends the pay request with
                            // the pay way "balance" straight away. It uses the bare
                            // URL_CREATE_PAY_ORDER as its tag and leaves payType unchanged.
                            pwdDialog = new PwdDialog(EditKejianActivity.this, new PwdDialog.CodeInputListener() {
                                @Override
                                public void codeInput(String string) {
                                    pwdDialog.dismiss();
                                    showLoading();
                                    CreaterOrderFactory factory = new CreaterOrderFactory();
                                    factory.setOrderID(orderResultBean.data.order_id);
                                    factory.setPay_way("balance");
                                    factory.setPwd(string);
                                    String url = factory.getUrlWithQueryString(Constants.URL_CREATE_PAY_ORDER);
                                    AppManager.getInstance().makePostRequest(url, factory.create(),
                                            Constants.URL_CREATE_PAY_ORDER);
                                }
                            });
                            pwdDialog.show();
                        } else if (type == 0) {
                            createPayOrder(orderResultBean.data, "wechat_scan");
                        } else if (type == 1) {
                            createPayOrder(orderResultBean.data, "alipay_scan");
                        }
                    }
                });
                ((TextView)dialog.findViewById(R.id.tvTitle)).setText(kejianInfoBean.data.name);
                dialog.findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.tvTips).setVisibility(View.VISIBLE);
                ((TextView)dialog.findViewById(R.id.tvTitle)).setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.mipmap.connect_img_plug,0,0);
                // The pay dialog cannot be dismissed by back or by an outside touch, only by its
                // own controls.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show(orderResultBean.data);
            }
        }else if(apiUrl.equals(Constants.URL_CREATE_PAY_ORDER+payType)){
            CreatePayOrderResultBean payOrderResultBean = new Gson().fromJson(object.toString(), CreatePayOrderResultBean.class);
            // Scan replies open the step-2 dialog with the returned data. App replies fall through
            // to the native SDK calls.
            if (payType.contains("_scan")) {
                PayStep2Dialog step2Dialog = new PayStep2Dialog(this, new PayStep2Dialog.OnPayTypeClickListener() {
                    @Override
                    public void onPayClickListener() {
                        showLoading();
                        if (curType == 0) {
                            createPayOrder(orderResultBean.data, "wechat_app");
                        } else if (curType == 1) {
                            createPayOrder(orderResultBean.data, "alipay_app");
                        }
                    }
                });
                step2Dialog.show(payOrderResultBean.data, curType);
            }else {
                if (curType == 0) {
                    WxApiUtils.pay(this, payOrderResultBean.data);
                } else if (curType == 1) {
                    // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread.
                    // Its result map goes back to the main thread in msg.obj under SDK_PAY_FLAG.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(EditKejianActivity.this);
                            Map<String, String> result = alipay.payV2(payOrderResultBean.data.payParam.alipay_app, true);
                            Log.i("msp", result.toString());
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mMainHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }
        }
    }

    /**
     * On API 21 and above, enableSlowWholeDocumentDraw lets a WebView draw its whole document
     * rather than only the visible part, which captureWebView needs to draw the full content
     * height. It must be called before any WebView is created, so it runs here, before inflation.
     */
    @Override
    protected View inflateContentView() {
        if (Build.VERSION.SDK_INT >= 21) {
            WebView.enableSlowWholeDocumentDraw();
        }
        return LayoutInflater.from(this).inflate(R.layout.activity_create_kejian, null);
    }

    @Override
    protected void initView() {
        // Pads the title bar by the status bar height so its contents sit below the status bar.
        findViewById(R.id.llTitleBar).setPadding(0, ImmersionBar.getStatusBarHeight(this), 0, 0);

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnShare).setOnClickListener(this);
        findViewById(R.id.btnSaveOther).setOnClickListener(this);
        findViewById(R.id.btnAdd).setOnClickListener(this);
        findViewById(R.id.btnEdit).setOnClickListener(this);
        findViewById(R.id.btnPush).setOnClickListener(this);
        findViewById(R.id.btnSavePic).setOnClickListener(this);
        findViewById(R.id.btnDayin).setOnClickListener(this);
        findViewById(R.id.btnBuyRecord).setOnClickListener(this);
        findViewById(R.id.btnComment).setOnClickListener(this);
        llRight = (LinearLayout) findViewById(R.id.llRight);
        webview = (WebView)findViewById(R.id.webview);
        editName = (EditText) findViewById(R.id.editName);
        editSugject = (EditText) findViewById(R.id.editSugject);
        gvSucai = (ListView)findViewById(R.id.gvSucai);

        // Every page that finishes loading, including each one built by loadHtml, starts a print.
        // The loader stays up while a 1000 ms delay gives the image time to render before capture,
        // and it closes after printBitmap is called.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoadDialogMgr.instance().showDialog();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = captureWebView();
                        PrintHelper printHelper = new PrintHelper(EditKejianActivity.this);
                        // SCALE_MODE_FIT scales the whole bitmap to fit inside the page.
                        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                        printHelper.printBitmap("wo feng gu pu", bitmap);
                        LoadDialogMgr.instance().closeDialog();
                    }
                }, 1000);
            }
        });
        sucaiListAdapter = new CreateKejianSucaiListAdapter(this);
        gvSucai.setAdapter(sucaiListAdapter);
        fabuKejianDialog = new FabuKejianDialog(this);

        // Name and intro stay read-only until the edit button unlocks them.
        editName.setEnabled(false);
        editName.setClickable(false);
        editSugject.setClickable(false);
        editSugject.setEnabled(false);
    }

    /**
     * Sends four requests at once and shows the loader once. Each reply hides it, so it closes on
     * the first reply.
     */
    @Override
    protected void initData() {
        showLoading();
        getData();
        getClassList();
        getPriceList();
    }

    private static final int SDK_PAY_FLAG = 1;
    /**
     * Handles only SDK_PAY_FLAG messages, whose obj is the Alipay result map built in the pay
     * thread. The cast is unchecked, hence the suppression.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == SDK_PAY_FLAG) {
            @SuppressWarnings("unchecked")
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            payResult.getResult();
            String resultStatus = payResult.getResultStatus();
            TextUtils.equals(resultStatus, "9000");
        }
        return false;
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent txNetworkEvent) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent txNetworkEvent) {

    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnBack){
            finish();
        }else if(view.getId() == R.id.btnSave){
            // A blank name or intro after trimming makes save return silently, with no request and
            // no message.
            if(TextUtils.isEmpty(editName.getText().toString().trim())){
                return;
            }
            if(TextUtils.isEmpty(editSugject.getText().toString().trim())){
                return;
            }
            showLoading();
            save();
        }else if(view.getId() == R.id.btnAdd){
            // Request code 10000 is the one onActivityResult checks. The extras ask for multiple
            // selection with the picked data returned.
            Intent intent = new Intent(this, SelectSucaiActivity.class);
            intent.putExtra("is_select_more", true);
            intent.putExtra("is_need_return_data", true);
            startActivityForResult(intent, 10000);
        }else if(view.getId() == R.id.btnPush){
            // If either list is missing, only the missing ones are requested again and the click
            // ends. The user has to tap again once the replies arrive.
            if(libClassBean == null || priceListBean == null){
                if(libClassBean == null){
                    getClassList();
                }
                if(priceListBean == null){
                    getPriceList();
                }
                return;
            }
            fabuKejianDialog.show(kejianInfoBean, libClassBean.data, priceListBean.data);
        }else if(view.getId() == R.id.btnShare){
            new ShareDialog(this).show(kejianInfoBean.data.name, kejianInfoBean.data.intro,
                    kejianInfoBean.data.share_url, kejianInfoBean.data.bitmap);
        }else if(view.getId() == R.id.btnSaveOther){
            ErrorDialog dialog = new ErrorDialog(this, new ErrorDialog.OnOkClickListener() {
                @Override
                public void onOkClickListener() {
                    showLoading();
                    saveOther();
                }
            });
            dialog.setTitle("温馨提醒");
            dialog.setContent("确定要保存此课件吗？");
            dialog.show();
        }else if(view.getId() == R.id.btnEdit){
            // Switches to edit mode. Both action rows are hidden, save and add are shown, the
            // fields unlock and the adapter enters edit mode. No branch here switches back.
            findViewById(R.id.llCaozuo1).setVisibility(View.GONE);
            findViewById(R.id.llCaozuo2).setVisibility(View.GONE);
            findViewById(R.id.btnSave).setVisibility(View.VISIBLE);
            findViewById(R.id.btnAdd).setVisibility(View.VISIBLE);
            editName.setEnabled(true);
            editName.setClickable(true);
            editSugject.setClickable(true);
            editSugject.setEnabled(true);
            sucaiListAdapter.setIsEdit(true);
        }else if(view.getId() == R.id.btnBuyRecord){
            Intent intent = new Intent(this, BuyRecordListActivity.class);
            intent.putExtra("lid", kejianInfoBean.data.lid);
            startActivity(intent);
        }else if(view.getId() == R.id.btnComment){
            Intent intent = new Intent(this, CommentListActivity.class);
            intent.putExtra("lid", kejianInfoBean.data.lid);
            startActivity(intent);
        }else if(view.getId() == R.id.btnSavePic){
            Intent intent = new Intent(this, SavwKejianActivity.class);
            intent.putExtra("kejian", kejianInfoBean.data);
            startActivity(intent);
        }else if(view.getId() == R.id.btnDayin){
            SelectDaYinSucaiDialog dialog = new SelectDaYinSucaiDialog(this, new SelectDaYinSucaiDialog.OnSelectListener() {
                @Override
                public void OnSelect(SucaiListBean.Sucai sucai) {
                    loadHtml(sucai);
                }
            });
            // The dialog is filled from the loaded courseware. Its llSelect row is hidden after it
            // is shown.
            dialog.show(kejianInfoBean.data);
            dialog.findViewById(R.id.llSelect).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK && requestCode == 10000){
            // The picker returns its selection as a JSON string under "list", parsed here as a
            // SucaiListBean.
            String result = data.getStringExtra("list");
            SucaiListBean sucaiListBean = new Gson().fromJson(result, SucaiListBean.class);
            // Picked materials are checked by mid against the adapter's current materials, not
            // the type -10 tile. Anything not found there is appended to the adapter's list.
            for(SucaiListBean.Sucai sucai : sucaiListBean.data){
                boolean isHas = false;
                for(SucaiListBean.Sucai sucai1: sucaiListAdapter.getSucaiArrayList()){
                    if(sucai.mid == sucai1.mid && sucai1.type != -10){
                        isHas = true;
                    }
                }
                if(!isHas){
                   sucaiListAdapter.getSucaiArrayList().add(sucai);
                }
            }
            sucaiListAdapter.setIsEdit(true);
        }else if(resultCode == Activity.RESULT_OK && requestCode == 1006){
            // Result 1006 carries a serialized courseware item, which is handed to the publish
            // dialog.
            KejianListBean.Kejian kejian = (KejianListBean.Kejian)data.getSerializableExtra("kejian");
            fabuKejianDialog.setKejin(kejian);
        }
    }

    /**
     * Returns the comma-joined mids of adapter items, not the type -10 tile, whose mid is not in
     * oldSuCai. For example, adapter mids 3, 5, 8 with old mid 3 give "5,8". With no new items it
     * returns an empty string.
     */
    private String getMids(){
        // This local list shadows the field of the same name, so the field's contents do not
        // affect the result.
        ArrayList<SucaiListBean.Sucai> sucaiArrayList = new ArrayList<SucaiListBean.Sucai>();
        for(int i = 0 ; i < sucaiListAdapter.getCount(); i++){
            boolean isHas = false;
            for(int j = 0 ; j < oldSuCai.size(); j++){
                if(oldSuCai.get(j).mid == sucaiListAdapter.getItem(i).mid){
                    isHas = true;
                }
            }
            if(!isHas && sucaiListAdapter.getItem(i).type != -10){
               sucaiArrayList.add(sucaiListAdapter.getItem(i));
            }
        }
        String mids = "";
        for(int i = 0 ; i< sucaiArrayList.size(); i++){
            if(i<sucaiArrayList.size()-1){
                mids += sucaiArrayList.get(i).mid+",";
            }else{
                mids += sucaiArrayList.get(i).mid;
            }
        }
        return mids;

    }
    /**
     * Joins the id field, not mid, of every entry in the adapter's old list except the type -10
     * tile. For example, ids 11 and 12 with a tile between them give "11,12". An empty old list
     * gives an empty string, and the isEmpty test keeps a leading comma out.
     */
    private String getCMids(){
        String mids = "";
        for(int i = 0 ; i< sucaiListAdapter.getSucaiOldArrayList().size(); i++){
            if(sucaiListAdapter.getSucaiOldArrayList().get(i).type != -10) {
                mids += (mids.isEmpty() ? "" : ",") + sucaiListAdapter.getSucaiOldArrayList().get(i).id;
            }
        }
        return mids;

    }
    /**
     * A missing cid or type extra falls back to 0.
     */
    private void getData(){
        KejianFactory factory = new KejianFactory();
        factory.setId(getIntent().getIntExtra("cid", 0));
        factory.setType(getIntent().getIntExtra("type", 0));
        String url2 = factory.getUrlWithQueryString(Constants.URL_COURSEWARE_DETAILS);
        AppManager.getInstance().makeGetRequest(url2,factory.create(), Constants.URL_COURSEWARE_DETAILS);
    }

    /**
     * Saves a copy using the loaded item's own id and type, so the detail reply must have arrived
     * first.
     */
    private void saveOther(){
        KejianFactory factory = new KejianFactory();
        factory.setId(kejianInfoBean.data.id);
        factory.setType(kejianInfoBean.data.type);
        String url2 = factory.getUrlWithQueryString(Constants.URL_COURSEWARE_SAVE);
        AppManager.getInstance().makePostRequest(url2,factory.create(), Constants.URL_COURSEWARE_SAVE);

    }

    /**
     * The name and intro are sent untrimmed, even though onClick checked their trimmed forms. mids
     * lists materials added since loading, cMids the ids from the adapter's old list, and the cid
     * comes from the intent.
     */
    private void save(){
        KejianFactory factory = new KejianFactory();
        factory.setName(editName.getText().toString());
        factory.setIntro(editSugject.getText().toString());
        factory.setMids(getMids());
        factory.setcMids(getCMids());
        factory.setCid(getIntent().getIntExtra("cid", 0));
        String url2 = factory.getUrlWithQueryString(Constants.URL_COURSEWARE_UPDATE);
        AppManager.getInstance().makePostRequest(url2,factory.create(), Constants.URL_COURSEWARE_UPDATE);
    }

    private void getClassList(){
        CommonFactory factory = new CommonFactory();
        String url2 = factory.getUrlWithQueryString(Constants.URL_LIB_CLASS_LIST);
        // The tag gets the "kejian" suffix so that its reply matches the class-list branch in
        // onResponseSuccess.
        AppManager.getInstance().makeGetRequest(url2,factory.create(), Constants.URL_LIB_CLASS_LIST+"kejian");
    }

    private void getPriceList() {
        PriceFactory factory = new PriceFactory();
        // Requests the price list with type 2. The reply is stored for the publish dialog.
        factory.setType(2);
        String url2 = factory.getUrlWithQueryString(Constants.URL_LIB_PRICE_LIST);
        AppManager.getInstance().makeGetRequest(url2,factory.create(), Constants.URL_LIB_PRICE_LIST);
    }

    private void createOrder(){
        CreaterOrderFactory factory = new CreaterOrderFactory();
        // The order is made for the item's lid, not its id, with type 0.
        factory.setId(kejianInfoBean.data.lid);
        factory.setType(0);
        String url2 = factory.getUrlWithQueryString(Constants.URL_CREATE_ORDER);
        AppManager.getInstance().makePostRequest(url2,factory.create(), Constants.URL_CREATE_ORDER);
    }

    private void createPayOrder(CreateOrderResultBean.CreateOrderResult data, String payType){
        // payType has to be stored before the request is sent, because the reply branch reads it
        // both to match the tag and to tell scan from app.
        this.payType = payType;
        CreaterOrderFactory factory = new CreaterOrderFactory();
        factory.setOrderID(data.order_id);
        factory.setPay_way(payType);
        String url2 = factory.getUrlWithQueryString(Constants.URL_CREATE_PAY_ORDER);
        AppManager.getInstance().makePostRequest(url2,factory.create(), Constants.URL_CREATE_PAY_ORDER+payType);

    }

    /**
     * Draws the full scrolled content into one bitmap. Example: content height 2000 at scale 1.5
     * gives (int)(3000 + 0.5) = 3000 rows. RGB_565 uses two bytes per pixel and keeps no alpha, so
     * a 1080-wide capture of that page takes about 6.5 MB.
     */
    private  Bitmap captureWebView() {
        float scale = webview.getScale();

        int width = webview.getWidth();
        int height = (int) (webview.getContentHeight() * scale + 0.5);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        webview.draw(canvas);
        return bitmap;
    }

    /**
     * Wraps the material's score_pic in a one-image page sized to the full width. Loading it
     * triggers onPageFinished, which captures and prints the result.
     */
    private void loadHtml(SucaiListBean.Sucai data) {
        isLoadFinish = false;
        String head = "<header></header>";
        String imgTag = "<div><img  style=\"width:100%;height:auto\" src=\"" + data.score_pic + "\"/></div>";
        String body = "<html>" + head + imgTag + "</body></html>";
        webview.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);
    }
}
