/*
 * Lets the user pick a folder one level at a time. Tapping a row opens that folder by requesting
 * its children and pushing it onto a breadcrumb stack. The adapter's check callback selects or
 * clears a folder and shows its bracketed path in tvDir. Back pops the stack and requests the
 * parent level, and at the top it rebuilds the single root entry locally. getDir only sends a
 * request; rows enter the list through show(list). OK reports the selected mid and the path label.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.factory.SucaiFactory;
import com.evmeto.musicnotation.buss.model.DirInfo;
import com.evmeto.musicnotation.buss.model.SucaiListBean;
import com.evmeto.musicnotation.buss.ui.adapter.SucaiDirListAdapter;

import java.util.ArrayList;

public class SucaiDirDialog extends Dialog {
    private final ImageButton btnBack;
    private final TextView btnOk;
    private final ImageButton btnClose;
    private final TextView tvDialogTitle;
    private final TextView tvDir;
    private final SucaiDirListAdapter sucaiDirListAdapter;
    private OnOkClickListener okClickListener;
    /**
     * -1 means nothing is selected; OK does nothing while it holds -1.
     */
    private int curMid = -1;
    /**
     * Breadcrumb stack. Each entry holds the name of an opened folder and that folder's pid, so
     * back can request the level above it.
     */
    private ArrayList<DirInfo> dirInfoArrayList = new ArrayList<>();

    /**
     * Holds the pid whose children were last requested.
     */
    private int curPid = 0 ;
    /**
     * Appended to the request tag so that requests from different pages can be told apart.
     */
    private String curPage = "";


    public SucaiDirDialog(Context context, OnOkClickListener okClickListener, String page) {
        super(context, R.style.alert_dialog);
        this.curPage = page;
        this.okClickListener = okClickListener;

        setContentView(R.layout.dialog_dir_list);

        tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnOk = (TextView) findViewById(R.id.btnOk);
        btnClose = (ImageButton) findViewById(R.id.btnClose);
        tvDir = (TextView) findViewById(R.id.tvDir);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        ListView lvDir = (ListView) findViewById(R.id.lvDir);
        // Tapping the already selected folder clears the selection. Otherwise the label is the
        // breadcrumb path plus the folder name in brackets. For example, with stack names A and B,
        // tapping C shows "[A/B/C]", and with an empty stack it shows "[C]".
        sucaiDirListAdapter = new SucaiDirListAdapter(getContext(), new SucaiDirListAdapter.OnItemChecked() {
            @Override
            public void oItemChecked(int position) {
                if(sucaiDirListAdapter.getItem(position).mid == curMid){
                    tvDir.setText("请选择文件夹");
                    curMid = -1;
                }else {
                    if(TextUtils.isEmpty(getPath())){
                        tvDir.setText("[" +sucaiDirListAdapter.getItem(position).name+"]");
                    }else {
                        tvDir.setText("[" + getPath()+"/"+sucaiDirListAdapter.getItem(position).name+"]");
                    }
                    curMid = sucaiDirListAdapter.getItem(position).mid;
                }
                sucaiDirListAdapter.setCurMid(sucaiDirListAdapter.getItem(position).mid);

            }
        });
        lvDir.setAdapter(sucaiDirListAdapter);
        lvDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The opened folder's own mid is requested as the next level, but its pid is what
                // gets pushed, so popping returns to the level it was listed in.
                curPid = sucaiDirListAdapter.getItem(position).mid;
                getDir(sucaiDirListAdapter.getItem(position).mid);
                DirInfo dirInfo = new DirInfo();
                dirInfo.pid = sucaiDirListAdapter.getItem(position).pid;
                dirInfo.name = sucaiDirListAdapter.getItem(position).name;
                dirInfoArrayList.add(dirInfo);

                btnBack.setVisibility(View.VISIBLE);
                tvDialogTitle.setText(getParentName());
            }
        });


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A popped entry's level is requested only when its pid is at least 0. For
                // example, after opening the root entry (mid 0, pid -1), back makes no request,
                // pops it and leaves the stack empty.
                if(dirInfoArrayList.size() > 0){
                    if(dirInfoArrayList.get(dirInfoArrayList.size()-1).pid >=0){
                        getDir(dirInfoArrayList.get(dirInfoArrayList.size()-1).pid);
                        curPid = dirInfoArrayList.get(dirInfoArrayList.size()-1).pid;
                    }
                    dirInfoArrayList.remove(dirInfoArrayList.size()-1);
                }
                // At the top, the list is rebuilt locally as one "我的素材" entry with mid 0 and pid
                // -1, and no request is made.
                if(dirInfoArrayList.size() == 0){
                    tvDialogTitle.setText("保存位置");
                    btnBack.setVisibility(View.GONE);
                    ArrayList<SucaiListBean.Sucai> sucaiArrayList = new ArrayList<>();
                    SucaiListBean.Sucai sucai = new SucaiListBean.Sucai();
                    sucai.name = "我的素材";
                    sucai.mid=0;
                    sucai.pid=-1;
                    sucaiArrayList.add(sucai);
                    sucaiDirListAdapter.setData(sucaiArrayList);
                    findViewById(R.id.tvEmpty).setVisibility(View.GONE);
                }else {
                    btnBack.setVisibility(View.VISIBLE);
                    tvDialogTitle.setText(getParentName());
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The reported name is the tvDir text, brackets included.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(curMid != -1){
                    dismiss();
                    okClickListener.onDirOkClickListener(curMid,tvDir.getText().toString());
                }
            }
        });
    }

    /**
     * Shows the dialog if it is hidden, then replaces the rows. The empty label is shown for a
     * null or empty list and hidden otherwise.
     */
    public void show(ArrayList<SucaiListBean.Sucai> sucaiArrayList) {
        if (!isShowing()) {
            show();
        }

        sucaiDirListAdapter.setData(sucaiArrayList);
        if(sucaiArrayList == null || sucaiArrayList.size() == 0 ){
            findViewById(R.id.tvEmpty).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.tvEmpty).setVisibility(View.GONE);
        }
    }

    /**
     * 获取文件夹列表
     */
    private void getDir(int pid) {
        // Requests folders (type 1) under the given pid. The tag is the list URL plus "dirmore"
        // plus the page string.
        SucaiFactory sucaiFactory = new SucaiFactory();
        sucaiFactory.setType(1);
        sucaiFactory.setPid(pid);
        String requestUrl = sucaiFactory.getUrlWithQueryString(Constants.URL_MATERIAL_LIST);
        AppManager.getInstance().makeGetRequest(requestUrl, sucaiFactory.create(), Constants.URL_MATERIAL_LIST+"dirmore" +curPage);
    }

    /**
     * Joins the breadcrumb names with "/". For example, A and B give "A/B", and an empty stack
     * gives "".
     */
    private String getPath(){
        String path = "";
        for (int i = 0;i<dirInfoArrayList.size();i++){
            DirInfo dirInfo = dirInfoArrayList.get(i);
            if(i == 0){
                path = dirInfo.name;
            }else {
                path = path+"/"+dirInfo.name;
            }
        }
        return path;
    }

    /**
     * Returns the name of the folder opened most recently, or "" when the stack is empty.
     */
    private String getParentName(){

        String name = "";
        int size = dirInfoArrayList.size();
        if(size>0){
            name = dirInfoArrayList.get(dirInfoArrayList.size()-1).name;
        }
        return name;
    }

    /**
     * Receives the chosen folder's mid and its bracketed path label.
     */
    public interface OnOkClickListener{
        void onDirOkClickListener(int mid,String name);
    }

}
