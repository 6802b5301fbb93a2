/*
 * Shows a paged, sortable grid of Kejian items and folders for one folder level at a time, and
 * sends create, rename, delete, move and task-generation requests to the courseware endpoints.
 * Each request goes through AppManager with a key string, and onResponseSuccess picks its branch
 * by that key. List responses fill kejianArrayList, and each successful change resets the cursor
 * and reloads the current folder through getData(curPid). Folder navigation keeps a breadcrumb
 * stack in dirInfoArrayList, and the title tap pops it to go back up. A long press stores the
 * chosen index in curPosition, which later popup and dialog callbacks read.
 */
package com.evmeto.musicnotation.buss.ui.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmeto.musicnotation.R;
import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.fragment.BaseFragment;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.base.model.BaseBean;
import com.evmeto.musicnotation.buss.factory.AddFileFactory;
import com.evmeto.musicnotation.buss.factory.KejianFactory;
import com.evmeto.musicnotation.buss.factory.UpdateFileFactory;
import com.evmeto.musicnotation.buss.model.DirInfo;
import com.evmeto.musicnotation.buss.model.KejianListBean;
import com.evmeto.musicnotation.buss.model.SucaiListBean;
import com.evmeto.musicnotation.buss.ui.activity.CreateKejianActivity;
import com.evmeto.musicnotation.buss.ui.activity.CreateTaskActivity;
import com.evmeto.musicnotation.buss.ui.activity.EditKejianActivity;
import com.evmeto.musicnotation.buss.ui.activity.SelectMoreKejianActivity;
import com.evmeto.musicnotation.buss.view.AddDirDialog;
import com.evmeto.musicnotation.buss.view.AddPopWindow;
import com.evmeto.musicnotation.buss.view.ErrorDialog;
import com.evmeto.musicnotation.buss.view.ItemOptPopWindow;
import com.evmeto.musicnotation.buss.view.KejianDirDialog;
import com.evmeto.musicnotation.buss.view.RenameFileDialog;
import com.evmeto.musicnotation.buss.view.SortPopWindow;
import com.evmeto.musicnotation.buss.view.drag.DragGridView;
import com.evmeto.musicnotation.buss.view.drag.KejianDragAdapter;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyKejianFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<GridView>, AddPopWindow.OnAddListener, SortPopWindow.OnSortListener, AddDirDialog.OnAddClickListener, KejianDragAdapter.OnItemLongClick, RenameFileDialog.OnOkClickListener, ItemOptPopWindow.OnItemLongClickTypeListener, KejianDirDialog.OnOkClickListener {

    private TextView tvEmpty;
    private DragGridView gvKejian;
    private KejianDragAdapter kejianListAdapter;
    /**
     * Paging cursor sent with each list request and replaced by the lastid of each list response;
     * "0" together with pageflag 0 requests the first page.
     */
    private String lastId="0";
    /**
     * Copied from the hasnext of the latest list response; only the value 1 lets a pull-up load
     * another page.
     */
    private int hasNext=0;
    private int pageflag=0;
    /**
     * Index of the item last long-pressed; rename, delete, move and task generation all act on
     * this index, so it must be set before their popup or dialog callbacks run.
     */
    private int curPosition=0;
    /**
     * Id of the folder whose contents are shown; 0 is the top level, and it is the pid that every
     * reload and new Kejian item uses.
     */
    private int curPid=0;
    private LinearLayout llOpt;
    private TextView tvTitle;
    private AddPopWindow addPopWindow;
    private SortPopWindow sortPopWindow;
    private TextView tvAdd;
    private TextView tvSort;
    /**
     * Name sent by the last rename, kept so the list entry could be updated locally without a
     * reload.
     */
    private String curName="";
    private TextView tvSelect;
    private ArrayList<KejianListBean.Kejian> kejianArrayList=new ArrayList<>();
    private RenameFileDialog renameFileDialog;
    private ItemOptPopWindow itemOptPopWindow;
    /**
     * Entries handed to the folder-picker dialog when moving an item.
     */
    private ArrayList<KejianListBean.Kejian> kejianDirArrayList=new ArrayList<>();
    private KejianDirDialog kejianDirDialog;
    /**
     * Breadcrumb stack, one entry per folder entered; each entry keeps the entered folder's name
     * and its parent's id, which is the folder to show when going back.
     */
    private ArrayList<DirInfo> dirInfoArrayList=new ArrayList<>();
    /**
     * Sort field sent with list requests; empty means the server default.
     */
    private String curSort="";

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_kejian,null);
    }

    @Override
    public void initView(View view) {
        tvEmpty=view.findViewById(R.id.tvEmpty);
        gvKejian=view.findViewById(R.id.gvKejian);
        kejianListAdapter=new KejianDragAdapter(this,this);
        gvKejian.setAdapter(kejianListAdapter);
        // Both this grid listener and the adapter's onItemLongClick callback do the same thing:
        // record the index and open the options popup for that item's type.
        gvKejian.setOnItemLongClick(new DragGridView.OnItemLongClick() {
            @Override
            public void onItemClick(int position, View view) {
                curPosition=position;
                itemOptPopWindow.show(kejianListAdapter.getItem(position).type,view,false);
            }
        });
        llOpt=view.findViewById(R.id.llOpt);
        tvTitle=view.findViewById(R.id.tvTitle);
        tvAdd=view.findViewById(R.id.tvAdd);
        tvSort=view.findViewById(R.id.tvSort);
        tvSelect=view.findViewById(R.id.tvSelect);
        tvAdd.setOnClickListener(this);
        tvSort.setOnClickListener(this);
        tvSelect.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        addPopWindow=new AddPopWindow(getActivity(),this);
        sortPopWindow=new SortPopWindow(getActivity(),this);
        renameFileDialog=new RenameFileDialog(getActivity(),this);
        itemOptPopWindow=new ItemOptPopWindow(getActivity(),this);
        // The class simple name given here matches the "more" response key and the native event
        // type handled in onRecvNativeMessage.
        kejianDirDialog=new KejianDirDialog(getActivity(),this,MyKejianFragment.class.getSimpleName());
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // At the top level the add popup offers a choice between a Kejian item and a folder;
        // inside a folder it opens the create screen directly, so folders can only be created from
        // the top level through this path.
        if(v.getId()==R.id.tvAdd||v.getId()==R.id.llFile||v.getId()==R.id.llDir){
            if(curPid==0){
                addPopWindow.showAsDropDown(v,"新建课件");
            }else{
                Intent intent=new Intent(getActivity(), CreateKejianActivity.class);
                intent.putExtra("pid",curPid);
                startActivity(intent);
            }
        }else if(v.getId()==R.id.tvSort){
            sortPopWindow.showAsDropDown(tvSort);
        }else if(v.getId()==R.id.tvSelect){
            // Request code 20000 is not handled in this class.
            startActivityForResult(new Intent(getActivity(),SelectMoreKejianActivity.class),20000);
        }else if(v.getId()==R.id.tvTitle){
            lastId="0";
            pageflag=0;
            if(dirInfoArrayList.size()>0){
                showLoadingAndStay();
                // The popped entry's pid is the parent of the folder being left, so this loads the
                // level above.
                getData(dirInfoArrayList.get(dirInfoArrayList.size()-1).pid);
                curPid=dirInfoArrayList.get(dirInfoArrayList.size()-1).pid;
                dirInfoArrayList.remove(dirInfoArrayList.size()-1);
                if(dirInfoArrayList.size()>0){
                    tvTitle.setText(dirInfoArrayList.get(dirInfoArrayList.size()-1).name);
                }
            }else{
                showLoadingAndStay();
                getData(0);
                curPid=0;
            }
            // The title acts as the back button, so it is hidden once no folder remains on the
            // stack.
            if(dirInfoArrayList.size()==0){
                tvTitle.setVisibility(View.GONE);
            }else{
                tvTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Pull-down always restarts from the first page of the current folder.
        lastId="0";
        pageflag=0;
        getData(curPid);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Pull-up appends the next page, using the lastId kept from the previous response.
        if(hasNext==1){
            pageflag=1;
            getData(curPid);
        }else{
            // When there are no more pages, a Handler on the calling thread's looper shows the
            // no-more-data toast 200 ms later.
            new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    TXToastUtil.getInstatnce().showMessage(getResources().getString(R.string.list_no_data));
                }
            }.sendEmptyMessageDelayed(0, 200L);
        }
    }

    @Override
    public void onResponseSuccess(String url, Object data) {
        hideLoading();
        // Every response is assumed to be a JSONObject and is parsed with Gson into the bean that
        // matches the request key.
        JSONObject jsonObject= (JSONObject) data;
        if(url.equals(Constants.URL_COURSEWARE_LIST)){
            KejianListBean kejianListBean=new Gson().fromJson(jsonObject.toString(),KejianListBean.class);
            if(kejianListBean.code==0){
                // A pageflag of 0 marks a first-page load, so the list is replaced rather than
                // appended. Every reload path must reset pageflag to 0 before calling getData, or
                // old items stay in front of the new ones.
                if(pageflag==0){
                    kejianArrayList.clear();
                }
                // hasNext and lastId are updated before the items are added, so the next pull-up
                // continues from this page.
                hasNext=kejianListBean.hasnext;
                lastId=kejianListBean.lastid;
                kejianArrayList.addAll(kejianListBean.data);
                kejianListAdapter.setData(kejianArrayList);
                // The empty-state text follows the adapter's count after each list update.
                if(kejianListAdapter.getCount()==0){
                    tvEmpty.setVisibility(View.VISIBLE);
                }else{
                    tvEmpty.setVisibility(View.GONE);
                }
            }
        }else if(url.equals(Constants.URL_COURSEWARE_LIST+"more"+MyKejianFragment.class.getSimpleName())){
            KejianListBean kejianListBean=new Gson().fromJson(jsonObject.toString(),KejianListBean.class);
            if(kejianListBean.code==0){
                // Response keyed with "more" plus this class's simple name replaces the
                // folder-picker entries and reopens the dialog with them.
                kejianDirArrayList.clear();
                kejianDirArrayList.addAll(kejianListBean.data);
                kejianDirDialog.show(kejianDirArrayList);
            }
        }else if(url.equals(Constants.URL_COURSE_ALL_MATERIAL)){//整个目录和目录下的文件
            SucaiListBean sucaiListBean=new Gson().fromJson(jsonObject.toString(),SucaiListBean.class);
            if(sucaiListBean.code==0){
                // Each Sucai is tagged with source 1 and source_id taken from its cmid before the
                // whole bean is passed to the task creation screen as an extra.
                for(SucaiListBean.Sucai sucai:sucaiListBean.data){
                    sucai.source=1;
                    sucai.source_id=sucai.cmid;
                }
                Intent intent=new Intent();
                intent.putExtra("sucaiListBean",sucaiListBean);
                intent.setClass(getActivity(), CreateTaskActivity.class);
                startActivity(intent);
            }
        }else if(url.equals(Constants.URL_COURSEWARE_ADD)){
            // After a successful add, update, save, move or delete, the current folder is reloaded
            // from its first page, so the grid shows the server's state rather than a local edit.
            BaseBean baseBean=new Gson().fromJson(jsonObject.toString(),BaseBean.class);
            if(baseBean.code==0){
                lastId="0";
                pageflag=0;
                getData(curPid);
            }
        }else if(url.equals(Constants.URL_COURSEWARE_UPDATE)){
            BaseBean baseBean=new Gson().fromJson(jsonObject.toString(),BaseBean.class);
            if(baseBean.code==0){
                lastId="0";
                pageflag=0;
                getData(curPid);
            }
        }else if(url.equals(Constants.URL_COURSEWARE_SAVE)){
            BaseBean baseBean=new Gson().fromJson(jsonObject.toString(),BaseBean.class);
            if(baseBean.code==0){
                lastId="0";
                pageflag=0;
                getData(curPid);
            }
        }else if(url.equals(Constants.URL_COURSEWARE_MOVE)){
            BaseBean baseBean=new Gson().fromJson(jsonObject.toString(),BaseBean.class);
            if(baseBean.code==0){
                lastId="0";
                pageflag=0;
                getData(curPid);
            }
        }else if(url.equals(Constants.URL_COURSEWARE_DEL)){
            BaseBean baseBean=new Gson().fromJson(jsonObject.toString(),BaseBean.class);
            if(baseBean.code==0){
                lastId="0";
                pageflag=0;
                getData(curPid);
            }
        }else if(url.equals(Constants.URL_COURSEWARE_UPDATE)){
            BaseBean baseBean=new Gson().fromJson(jsonObject.toString(),BaseBean.class);
            if(baseBean.code==0){
                kejianArrayList.get(curPosition).name=curName;
                kejianListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent data) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent data) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        // "refresh" always reloads the current folder; the event named after this class reloads
        // only while this fragment is visible to the user.
        if (event.eventType.equals("refresh")) {
            lastId="0";
            pageflag=0;
            getData(curPid);
        }else if(event.eventType.equals("dismiss")){
            itemOptPopWindow.dismiss();
        }else if(event.eventType.equals(MyKejianFragment.class.getSimpleName())){
            if (getUserVisibleHint()) {
                lastId="0";
                pageflag=0;
                getData(curPid);
            }
        }
    }

    @Override
    public void onAdd(int type) {
        // Type 0 creates a Kejian item in the current folder; type 1 asks for a folder name and
        // shows the current path in the dialog.
        if(type==0){//课件
            Intent intent=new Intent(getActivity(), CreateKejianActivity.class);
            intent.putExtra("pid",curPid);
            startActivity(intent);
        }else if(type==1){//文件夹
            new AddDirDialog(getActivity(),this).show(getPath());
        }
    }

    /**
     * Builds the displayed path from a fixed root and the breadcrumb names, e.g. stack [A,B] gives
     * "课件/我的课件/A/B".
     */
    private String getPath() {
        String dirPath="课件/我的课件";
        for(DirInfo dirInfo:dirInfoArrayList){
            dirPath+="/"+dirInfo.name;
        }
        return dirPath;
    }

    @Override
    public void onSelect(int type) {
        // Sort types: 1 sorts by create_time, 0 by name, and any other value clears the sort; each
        // choice reloads the first page.
        if(type==1){
            curSort="create_time";
            tvSort.setText("时间");
        }else if(type==0){
            curSort="name";
            tvSort.setText("名称");
        }else{
            curSort="";
            tvSort.setText("默认");
        }
        lastId="0";
        pageflag=0;
        showLoadingAndStay();
        getData(curPid);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Becoming visible reloads the first page of the current folder; initData does nothing, so
        // this is where the list first loads.
        if (visible) {
            lastId="0";
            pageflag=0;
            getData(curPid);
        }
    }

    @Override
    public void add(String name) {
        showLoadingAndStay();
        addDir(name);
    }

    @Override
    public void onMoveFile(int fromPos, int toPos) {
        // A drag that starts or ends outside any item reports -1 and is ignored.
        if(fromPos==-1||toPos==-1){
            return;
        }
        // Dropping an item onto a folder (type 1) moves the dragged item into that folder;
        // dropping onto a plain item does nothing.
        if(kejianListAdapter.getItem(toPos).type==1){
            showLoadingAndStay();
            move(kejianListAdapter.getItem(toPos).cid,kejianListAdapter.getItem(fromPos).cid+"");
        }
    }

    /**
     * Reads lastId, pageflag and curSort from fields, so callers must set lastId and pageflag
     * first; AppManager.search adds the shared search text to every list request.
     */
    private void getData(int pid){
        KejianFactory kejianFactory=new KejianFactory();
        kejianFactory.setLastId(lastId);
        kejianFactory.setPageflag(pageflag);
        kejianFactory.setPid(pid);
        kejianFactory.setSort(curSort);
        kejianFactory.setSearch(AppManager.search);
        String signUrl=kejianFactory.getUrlWithQueryString(Constants.URL_COURSEWARE_LIST);
        AppManager.getInstance().makeGetRequest(signUrl,kejianFactory.create(),Constants.URL_COURSEWARE_LIST);
    }

    /**
     * Requests all Sucai under the long-pressed item; the response starts the task creation
     * screen.
     */
    private void getDirAllSucai(){
        KejianFactory kejianFactory=new KejianFactory();
        kejianFactory.setLastId(lastId);
        kejianFactory.setPageflag(pageflag);
        kejianFactory.setCids(kejianListAdapter.getItem(curPosition).cid+"");
        String signUrl=kejianFactory.getUrlWithQueryString(Constants.URL_COURSE_ALL_MATERIAL);
        AppManager.getInstance().makeGetRequest(signUrl,kejianFactory.create(),Constants.URL_COURSE_ALL_MATERIAL);
    }

    /**
     * Requests only entries of type 1, under its own key suffixed with "dir".
     */
    private void getDir(){
        KejianFactory kejianFactory=new KejianFactory();
        kejianFactory.setType(1);
        String signUrl=kejianFactory.getUrlWithQueryString(Constants.URL_COURSEWARE_LIST);
        AppManager.getInstance().makeGetRequest(signUrl,kejianFactory.create(),Constants.URL_COURSEWARE_LIST+"dir");
    }

    /**
     * Posts a new entry of type 1 with the given name and pid 0.
     */
    private void addDir(String name){
        AddFileFactory addFileFactory=new AddFileFactory();
        addFileFactory.setName(name);
        addFileFactory.setType(1);
        addFileFactory.setPid(0);
        String signUrl=addFileFactory.getUrlWithQueryString(Constants.URL_COURSEWARE_ADD);
        AppManager.getInstance().makePostRequest(signUrl,addFileFactory.create(),Constants.URL_COURSEWARE_ADD);
    }

    /**
     * Renames the item at curPosition in kejianArrayList and remembers the new name in curName.
     */
    private void update(String name){
        curName=name;
        UpdateFileFactory updateFileFactory=new UpdateFileFactory();
        updateFileFactory.setName(name);
        updateFileFactory.setCid(kejianArrayList.get(curPosition).cid);
        String signUrl=updateFileFactory.getUrlWithQueryString(Constants.URL_COURSEWARE_UPDATE);
        AppManager.getInstance().makePostRequest(signUrl,updateFileFactory.create(),Constants.URL_COURSEWARE_UPDATE);
    }

    /**
     * Deletes only the item at curPosition; cids is sent as a string so it can carry an id list in
     * other calls.
     */
    private void del(){
        UpdateFileFactory updateFileFactory=new UpdateFileFactory();
        updateFileFactory.setCids(kejianArrayList.get(curPosition).cid+"");
        String signUrl=updateFileFactory.getUrlWithQueryString(Constants.URL_COURSEWARE_DEL);
        AppManager.getInstance().makePostRequest(signUrl,updateFileFactory.create(),Constants.URL_COURSEWARE_DEL);
    }

    /**
     * Moves the entries listed in cids into the folder with id pid.
     */
    private void move(int pid,String cids){
        KejianFactory kejianFactory=new KejianFactory();
        kejianFactory.setCids(cids);
        kejianFactory.setPid(pid);
        String signUrl=kejianFactory.getUrlWithQueryString(Constants.URL_COURSEWARE_MOVE);
        AppManager.getInstance().makePostRequest(signUrl,kejianFactory.create(),Constants.URL_COURSEWARE_MOVE);
    }

    @Override
    public void onItemClick(int position, View view) {
        // Type 0 items open in the editor; any other type is treated as a folder and entered.
        if(kejianListAdapter.getItem(position).type==0){
            Intent intent=new Intent(getActivity(),EditKejianActivity.class);
            intent.putExtra("cid",kejianListAdapter.getItem(position).cid);
            intent.putExtra("type",1);
            intent.putExtra("kejian_type",kejianListAdapter.getItem(position).type);
            startActivity(intent);
        }else{
            lastId="0";
            pageflag=0;
            // Entering a folder: the folder's cid becomes curPid, and a breadcrumb entry records
            // its name and pid so the title tap can return to the parent.
            tvTitle.setText(kejianListAdapter.getItem(position).name);
            curPid=kejianListAdapter.getItem(position).cid;
            showLoadingAndStay();
            getData(curPid);
            DirInfo dirInfo=new DirInfo();
            dirInfo.pid=kejianListAdapter.getItem(position).pid;
            dirInfo.name=kejianListAdapter.getItem(position).name;
            dirInfoArrayList.add(dirInfo);
            // The title is shown only when curPid is non-zero, i.e. when the entered folder does
            // not have cid 0.
            if(curPid==0){
                tvTitle.setVisibility(View.GONE);
            }else{
                tvTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRename(String name) {
        curName=name;
        showLoadingAndStay();
        update(name);
    }

    @Override
    public void onItemLongClick(int position, View view) {
        curPosition=position;
        itemOptPopWindow.show(kejianListAdapter.getItem(position).type,view,false);
    }

    @Override
    public void onItemLongClickType(int type) {
        // Popup action types: 0 generates a task from the item's contents, 1 moves it, 2 renames
        // it, 3 deletes it after confirmation.
        if(type==0){//生成任务
            showLoadingAndStay();
            getDirAllSucai();
        }else if(type==1){//移动
            // A new picker dialog is built each time and seeded with a single root entry (cid 0,
            // pid -1), so moves start from the top level.
            kejianDirDialog=new KejianDirDialog(getActivity(),this,MyKejianFragment.class.getSimpleName());
            kejianDirArrayList.clear();
            KejianListBean.Kejian kejian=new KejianListBean.Kejian();
            kejian.name="我的课件";
            kejian.cid=0;
            kejian.pid=-1;
            kejianDirArrayList.add(kejian);
            kejianDirDialog.show(kejianDirArrayList);
        }else if(type==2){//重命名
            renameFileDialog.show(kejianArrayList.get(curPosition));
        }else if(type==3){//删除
            // Deletion runs only after the user confirms in the error dialog.
            new ErrorDialog(getActivity(),new ErrorDialog.OnOkClickListener(){
                @Override
                public void onOkClickListener() {
                    showLoadingAndStay();
                    del();
                }
            }).show();
        }
    }

    @Override
    public void onDirOkClickListener(int pid) {
        showLoadingAndStay();
        move(pid,kejianListAdapter.getItem(curPosition).cid+"");
    }
}
