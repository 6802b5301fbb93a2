/*
 * Collects a score's name, display name and intro, then acts in one of three modes, chosen by
 * which layout section is visible. show1 shows the save-location section, and OK then reports the
 * module with the chosen folder pid. show2 shows the publish section (category and price), and OK
 * reports the module with category ids and price. When neither section is visible, OK opens
 * NoteActivity instead. The OK handler writes into musicModule, so a show variant that sets it
 * must run first. Folder, category and price choices arrive through sub-dialog callbacks and are
 * held in pid, selectedClass and curPrice.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evmeto.musicnotation.MusicalApplication;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.activity.BaseActivity;
import com.evmeto.musicnotation.buss.model.LibClassBean;
import com.evmeto.musicnotation.buss.model.PriceListBean;
import com.evmeto.musicnotation.buss.model.SucaiListBean;
import com.evmeto.musicnotation.buss.musiclib.MusicModule;
import com.evmeto.musicnotation.buss.ui.activity.NoteActivity;
import com.tincent.android.utils.TXToastUtil;

import java.util.ArrayList;

public class ZhuanPuTipDialog extends Dialog {
    private OnOkListener onOkListener;
    private MusicModule musicModule;
    private final TextView btnOk;
    private final View rlPayShenqing;
    private EditText tvName;
    private TextView tvSubject;
    private TextView tvRemark;
    private TextView tvChoose;
    private SucaiDirDialog sucaiDirDialog;
    private TextView tvSucaiDirDialogTitle;
    private ArrayList<SucaiListBean.Sucai> sucaiDirArrayList = new ArrayList<>();
    /**
     * Folder id chosen in SucaiDirDialog. -1 means no folder has been picked, and the OK handler
     * rejects that in save mode.
     */
    private int pid = -1;
    private TextView tvDialogTitle;
    private ArrayList<LibClassBean.LibraryClass> libraryClasses;
    private SelectFenleiDialog selectFenleiDialog;
    private TextView tvFenlei;
    /**
     * Categories from the last SelectFenleiDialog callback. getlcids turns them into an id string.
     */
    private ArrayList<LibClassBean.LibraryClass> selectedClass = new ArrayList<>();
    private PriceListBean.Price curPrice;
    private ArrayList<PriceListBean.Price> priceArrayList;
    private SelectPriceDialog selectPriceDialog;
    private TextView tvPrice;
    private String xmlxml = "";
    /**
     * Holds the module's musicName from the last show variant, and is overwritten with the entered
     * name on OK.
     */
    private String name = "";
    private String subject = "";
    private String remark = "";

    public ZhuanPuTipDialog(BaseActivity context, OnOkListener okClickListener) {
        super(context, R.style.alert_dialog);
        this.onOkListener = okClickListener;
        setContentView(R.layout.dialog_zhuanpu);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        selectFenleiDialog = new SelectFenleiDialog(context);
        selectPriceDialog = new SelectPriceDialog(context);
        tvDialogTitle = findViewById(R.id.tvDialogTitle);
        btnOk = findViewById(R.id.btnOk);
        tvName = findViewById(R.id.tvName);
        tvSubject = findViewById(R.id.tvSubject);
        tvRemark = findViewById(R.id.tvRemark);
        tvChoose = findViewById(R.id.tvChoose);
        tvFenlei =  findViewById(R.id.tvFenlei);
        tvPrice = findViewById(R.id.tvPrice);
        rlPayShenqing = findViewById(R.id.rlPayShenqing);
        // The callback stores the picked folder's pid and shows its subject text in tvChoose.
        sucaiDirDialog = new SucaiDirDialog(context, new SucaiDirDialog.OnOkClickListener() {
            @Override
            public void onDirOkClickListener(int pid, String subject) {
                tvChoose.setText(subject);
                ZhuanPuTipDialog.this.pid = pid;
            }
        }, "details");
        // The tvChoose handler replaces this SucaiDirDialog with a new instance and gives it the
        // same title, and set() shows whichever instance is current.
        tvSucaiDirDialogTitle = (TextView) sucaiDirDialog.findViewById(R.id.tvDialogTitle);
        tvSucaiDirDialogTitle.setText("保存位置");
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tvChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is cleared before the root entry is added, so repeated taps leave
                // exactly one root entry, with mid 0 and pid -1.
                sucaiDirArrayList.clear();
                SucaiListBean.Sucai sucai = new SucaiListBean.Sucai();
                sucai.name = "我的素材";
                sucai.mid = 0;
                sucai.pid = -1;
                sucaiDirArrayList.add(sucai);
                sucaiDirDialog = new SucaiDirDialog(context, new SucaiDirDialog.OnOkClickListener() {
                    @Override
                    public void onDirOkClickListener(int pid, String subject) {
                        tvChoose.setText(subject);
                        ZhuanPuTipDialog.this.pid = pid;
                    }
                }, "details");
                tvSucaiDirDialogTitle = (TextView) sucaiDirDialog.findViewById(R.id.tvDialogTitle);
                tvSucaiDirDialogTitle.setText("保存位置");
                sucaiDirDialog.show(sucaiDirArrayList);
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: name, then display name, then the folder (only when the
                // save section is visible). A failed check shows a toast and returns, and the
                // dialog stays open.
                if (TextUtils.isEmpty(tvName.getText().toString().trim())) {
                    TXToastUtil.getInstatnce().showMessage("请输入谱子名称");
                    return;
                }
                if (TextUtils.isEmpty(tvSubject.getText().toString().trim())) {
                    TXToastUtil.getInstatnce().showMessage("请输入乐谱名称");
                    return;
                }

                if(findViewById(R.id.llSavePosition).getVisibility()==View.VISIBLE&&pid==-1){
                    TXToastUtil.getInstatnce().showMessage("请选择保存位置");
                    return;
                }
                // The chained assignment updates both the module and the name field.
                musicModule.musicName = name = tvName.getText().toString().trim();
                musicModule.displayName = tvSubject.getText().toString().trim();
                musicModule.intro = tvRemark.getText().toString().trim();
                // The two listener branches pass the same arguments, and neither dismisses this
                // dialog. In publish mode the folder check has not run, so pid can still be -1.
                if(findViewById(R.id.llFabuParam).getVisibility()==View.VISIBLE){
                    okClickListener.onOkListener(musicModule, pid, getlcids(), curPrice);
                }else if(findViewById(R.id.llSavePosition).getVisibility()==View.VISIBLE){
                    okClickListener.onOkListener(musicModule, pid, getlcids(), curPrice);
                }else{
                    // Reached only when both sections are hidden; the form values go to
                    // NoteActivity as intent extras.
                    ZhuanPuTipDialog.this.dismiss();
                    Intent intent = new Intent(getContext(), NoteActivity.class);
                    intent.putExtra("fromPage",0);
                    intent.putExtra("name", tvName.getText().toString().trim());
                    if(tvSubject.getText().toString().trim()==null){
                        tvSubject.setText("");
                    }
                    intent.putExtra("subject", tvSubject.getText().toString().trim());
                    intent.putExtra("remark", tvRemark.getText().toString().trim());
                    // The module itself travels through a static field rather than the intent.
                    // Request code 10002 marks the result in the caller's onActivityResult.
                    MusicalApplication.currentEditMusicModule = musicModule;
                    intent.putExtra("saveOrUpdate",0);
                    context.startActivityForResult(intent,10002);
                }
            }
        });

        findViewById(R.id.rlFenlei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The names of the selected categories are joined with no separator, so "A" and
                // "B" display as "AB". selectedClass then holds the same list object the callback
                // passed in.
                selectFenleiDialog.show(libraryClasses, new SelectFenleiDialog.OnSelectListener() {
                    @Override
                    public void OnSelect(ArrayList<LibClassBean.LibraryClass> libraryClasses) {
                        String content = "";
                        for (int i = 0; i < libraryClasses.size(); i++) {
                            content += libraryClasses.get(i).name;
                        }
                        tvFenlei.setText(content);
                        selectedClass = libraryClasses;
                    }
                });
            }
        });
        findViewById(R.id.rlPrice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPriceDialog.show(priceArrayList, new SelectPriceDialog.OnSelectListener() {
                    @Override
                    public void OnSelect(PriceListBean.Price price) {
                        curPrice = price;
                        // A price of 0 shows the free label and hides the paid-application row.
                        // Any other price shows the number and reveals the row.
                        if(price.price==0){
                            tvPrice.setText("免费");
                            rlPayShenqing.setVisibility(View.GONE);
                        }else{
                            tvPrice.setText(""+price.price);
                            rlPayShenqing.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        findViewById(R.id.btnShenqing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FabuFufeipuziDialog fabuFufeipuziDialog = new FabuFufeipuziDialog(context);
                fabuFufeipuziDialog.show();
            }
        });
    }

    /**
     * Save mode: fills the fields from the module, hides the publish section, shows the folder
     * section, then shows the dialog.
     */
    public void show1(MusicModule musicModule) {
        this.musicModule = musicModule;
        this.name = musicModule.musicName;
        this.subject = musicModule.displayName;
        this.remark = musicModule.intro;
        tvName.setText(name);
        tvSubject.setText(subject);
        tvRemark.setText(remark);
        btnOk.setText("保存");
        tvDialogTitle.setText("保存");
        findViewById(R.id.llFabuParam).setVisibility(View.GONE);
        findViewById(R.id.llSavePosition).setVisibility(View.VISIBLE);
        show();
    }

    /**
     * Publish mode: a null module returns without showing. Otherwise the fields are filled, the
     * category and price lists are stored for the pickers, and only the publish section is shown.
     */
    public void show2(MusicModule musicModule,ArrayList<LibClassBean.LibraryClass> libraryClasses,ArrayList<PriceListBean.Price> priceArrayList) {
        if(musicModule==null){
            return;
        }
        this.musicModule = musicModule;
        this.name = musicModule.musicName;
        this.subject = musicModule.displayName;
        this.remark = musicModule.intro;
        this.libraryClasses = libraryClasses;
        this.priceArrayList = priceArrayList;
        btnOk.setText("保存并发布");
        tvDialogTitle.setText("发布谱子");
        tvName.setText(name);
        tvSubject.setText(subject);
        tvRemark.setText(remark);
        findViewById(R.id.llSavePosition).setVisibility(View.GONE);
        findViewById(R.id.llFabuParam).setVisibility(View.VISIBLE);
        show();
    }

    /**
     * Replaces the contents of the shared folder list in place and shows whichever SucaiDirDialog
     * instance is current.
     */
    public void set(ArrayList<SucaiListBean.Sucai> sucais) {
        sucaiDirArrayList.clear();
        sucaiDirArrayList.addAll(sucais);
        sucaiDirDialog.show(sucaiDirArrayList);
    }

    public interface OnOkListener {
        /**
         * mid receives the pid chosen in the folder picker, and lcid receives the comma-joined
         * category ids.
         */
        void onOkListener(MusicModule musicModule, int mid, String lcid, PriceListBean.Price price);
    }

    /**
     * Sets only the module; the field texts, title and section visibility keep their previous
     * state.
     */
    public void show(MusicModule musicModule) {
        this.musicModule = musicModule;
        show();
    }

    /**
     * With lcid values 3, 7 and 9 the result is "3,7,9": a comma follows every id but the last.
     * With no selection the result is "".
     */
    private String getlcids(){
        String lcids = "";
        for (int i = 0; i < selectedClass.size(); i++) {
            if(i<selectedClass.size()-1){
                lcids += selectedClass.get(i).lcid+",";
            }else{
                lcids += selectedClass.get(i).lcid;
            }
        }
        return lcids;
    }

    /**
     * Stores the picker lists but leaves musicModule as it was, so the OK handler relies on a
     * module set earlier.
     */
    public void show(ArrayList<LibClassBean.LibraryClass> libraryClasses, ArrayList<PriceListBean.Price> prices){
        this.libraryClasses = libraryClasses;
        this.priceArrayList = prices;
        show();
    }
}
