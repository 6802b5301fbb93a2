/*
 * Lets the user browse a folder tree one level at a time and pick one folder, whose cid goes to
 * the OK listener. Tapping a row drills into it: the row is pushed onto a breadcrumb stack and its
 * child listing is requested through AppManager. The list itself changes only when show() is
 * called with new data, or when back returns to the root. Ticking a row's check toggles the
 * selection and labels it with a path built from the stack. Back pops the stack and requests the
 * parent level; at an empty stack it rebuilds a single root entry locally.
 */
package com.evmeto.musicnotation.buss.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.factory.KejianFactory;
import com.evmeto.musicnotation.buss.model.DirInfo;
import com.evmeto.musicnotation.buss.model.KejianListBean;
import com.evmeto.musicnotation.buss.ui.adapter.KejianDirListAdapter;

import java.util.ArrayList;

public class KejianDirDialog extends Dialog {
    private final TextView btnOk;
    private final ImageButton btnBack;
    private final ImageButton btnClose;
    private final KejianDirListAdapter kejianDirListAdapter;
    private final TextView tvDir;
    /**
     * Selected folder cid, -1 while none is chosen; OK ignores taps in that state.
     */
    private int curCid = -1;
    private OnOkClickListener okClickListener;
    /**
     * Breadcrumb stack of the folders entered. Each entry keeps the entered row's name and pid, so
     * popping it tells which level to reload.
     */
    private ArrayList<DirInfo> dirInfoArrayList = new ArrayList<>();
    private int curPid = 0;
    private String className = "";

    public KejianDirDialog(Activity activity,OnOkClickListener okClickListener, String className) {
        super(activity, R.style.alert_dialog);
        this.className=className;
        this.okClickListener = okClickListener;
        setContentView(R.layout.dialog_dir_list);
        btnBack = findViewById(R.id.btnBack);
        btnOk = findViewById(R.id.btnOk);
        btnClose = findViewById(R.id.btnClose);
        tvDir = findViewById(R.id.tvDir);
        // Neither the back key nor an outside touch closes the dialog; only the close and OK
        // buttons dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ListView view = findViewById(R.id.lvDir);
        kejianDirListAdapter = new KejianDirListAdapter(getContext(), new KejianDirListAdapter.OnItemChecked() {
            @Override
            public void oItemChecked(int position) {
                // Ticking the folder that is already selected clears the choice. Ticking another
                // folder selects it and labels it with the stack path: stack names A and B plus
                // row C give "[A/B/C]", and an empty stack gives "[C]".
                if (kejianDirListAdapter.getItem(position).cid == curCid) {
                    tvDir.setText("请选择文件夹");
                    curCid = -1;
                } else {
                    if (TextUtils.isEmpty(getPath())) {
                        tvDir.setText("[" + kejianDirListAdapter.getItem(position).name + "]");
                    } else {
                        tvDir.setText("[" + getPath() + "/" + kejianDirListAdapter.getItem(position).name + "]");
                    }
                    curCid = kejianDirListAdapter.getItem(position).cid;
                }
                kejianDirListAdapter.setCurCid(kejianDirListAdapter.getItem(position).cid);
            }
        });
        view.setAdapter(kejianDirListAdapter);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Drilling in requests the clicked folder's children by its cid, then pushes the
                // folder with its pid so back can reload the level it was listed in.
                curPid = kejianDirListAdapter.getItem(i).cid;
                getDir(kejianDirListAdapter.getItem(i).cid);
                DirInfo dirInfo = new DirInfo();
                dirInfo.pid = kejianDirListAdapter.getItem(i).pid;
                dirInfo.name = kejianDirListAdapter.getItem(i).name;
                dirInfoArrayList.add(dirInfo);
                btnBack.setVisibility(View.VISIBLE);
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (curCid != -1) {
                    dismiss();
                    okClickListener.onDirOkClickListener(curCid);
                }
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a pid of 0 or more is requested. Entering the root entry pushes pid -1, so
                // backing out of it pops without a request and then rebuilds the root list.
                // Entering a folder listed at level 0 pushes pid 0, so backing out requests level
                // 0 again.
                if (dirInfoArrayList.size() > 0) {
                    if (dirInfoArrayList.get(dirInfoArrayList.size() - 1).pid >= 0) {
                        getDir(dirInfoArrayList.get(dirInfoArrayList.size() - 1).pid);
                        curPid = dirInfoArrayList.get(dirInfoArrayList.size() - 1).pid;
                    }
                    dirInfoArrayList.remove(dirInfoArrayList.size() - 1);
                }
                // At an empty stack the root list is built locally as one entry with cid 0 and pid
                // -1. The empty-text view is hidden because that list always has that one entry.
                if (dirInfoArrayList.size() == 0) {
                    btnBack.setVisibility(View.GONE);
                    ArrayList<KejianListBean.Kejian> kejianArrayList = new ArrayList<>();
                    KejianListBean.Kejian kejian = new KejianListBean.Kejian();
                    kejian.name = "我的课件";
                    kejian.cid = 0;
                    kejian.pid = -1;
                    kejianArrayList.add(kejian);
                    kejianDirListAdapter.setData(kejianArrayList);
                    findViewById(R.id.tvEmpty).setVisibility(View.GONE);
                } else {
                    btnBack.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Opens the dialog if it is not already showing, then replaces the rows; a null or empty list
     * also shows the empty-text view.
     */
    public void show(ArrayList<KejianListBean.Kejian> kejianArrayList) {
        if (!isShowing()) {
            show();
        }
        kejianDirListAdapter.setData(kejianArrayList);
        if (kejianArrayList == null || kejianArrayList.size() == 0) {
            findViewById(R.id.tvEmpty).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tvEmpty).setVisibility(View.GONE);
        }
    }

    /**
     * Builds a type-1 listing query for the given parent id via KejianFactory and sends it as a
     * GET request tagged with the list URL, "more" and className.
     */
    private void getDir( int pid) {
        KejianFactory kejianFactory=new KejianFactory();
        kejianFactory.setType(1);
        kejianFactory.setPid(pid);
        String url = kejianFactory.getUrlWithQueryString(Constants.URL_COURSEWARE_LIST);
        AppManager.getInstance().makeGetRequest(url, kejianFactory.create(), Constants.URL_COURSEWARE_LIST+"more"+className);
    }
    /**
     * Joins the stack's names with "/" from the first folder entered to the last; an empty stack
     * gives an empty string.
     */
    private String getPath() {
        String path = "";
        for (int i = 0; i < dirInfoArrayList.size(); i++) {
            DirInfo dirInfo = dirInfoArrayList.get(i);
            if (i == 0) {
                path = dirInfo.name;
            } else {
                path = path + "/" + dirInfo.name;
            }
        }
        return path;
    }

    public interface OnOkClickListener {
        void onDirOkClickListener(int dirCid);
    }
}
