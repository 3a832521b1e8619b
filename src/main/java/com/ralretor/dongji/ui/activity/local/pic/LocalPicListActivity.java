/*
 * Lists the device's pictures grouped by day, marks the ones already found in the cloud, and lets
 * the user select pictures and queue them for upload into a chosen or newly created cloud album.
 * initData reads picture records from the file cache and filters them to the saved album folders
 * or to the system album folders. It groups them into localAllPicsVos, applies the cached cloud
 * list, then requests a fresh list from the file server, and dealSuc marks matches as uploaded.
 * localCurrentPicsVos is the filtered view the adapter shows, and the upload listener registered
 * in onCreate and removed in onDestroy keeps the statuses in both lists current. The selection
 * bar, batch bar and upload button are always shown or hidden together.
 */
package com.ralretor.dongji.ui.activity.local.pic;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.eventbus.RefreshAlbum;
import com.ralretor.dongji.model.Const;
import com.ralretor.dongji.model.ObjSortTool;
import com.ralretor.dongji.model.bean.Posi;
import com.ralretor.dongji.model.bean.po.local.FileItem;
import com.ralretor.dongji.model.bean.po.local.LocalPicPo;
import com.ralretor.dongji.model.bean.to.respon.pic.CreatePicAlbumRespon;
import com.ralretor.dongji.model.bean.to.respon.pic.PicDataItem;
import com.ralretor.dongji.model.bean.to.respon.pic.PicDataRespon;
import com.ralretor.dongji.model.bean.vo.localpic.LocalPicVo;
import com.ralretor.dongji.model.bean.vo.localpic.LocalPicsVo;
import com.ralretor.dongji.model.cache.AlbumDirCacheTool;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.cache.FileCacheInfoHelper;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.model.service.upload.OnFileUploadStatusListener;
import com.ralretor.dongji.model.service.upload.UploadMgr;
import com.ralretor.dongji.model.service.upload.UploadTaskBean;
import com.ralretor.dongji.model.thumb.PicThumbTool;
import com.ralretor.dongji.net.FileSvrRequestParamBuilder;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.activity.cloud.acc.UserCenterActivity;
import com.ralretor.dongji.ui.activity.filenamesetting.InputFileNameActivity;
import com.ralretor.dongji.ui.activity.local.pic.dirsetting.SettingPicAlbumDirActivity;
import com.ralretor.dongji.ui.adapter.localpic.LocalPicsRvAdapter;
import com.ralretor.dongji.ui.view.MenuPop;
import com.ralretor.dongji.ui.view.PayTipDlg;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.dialog.ChooseAlbumDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.AnimationUtils;
import com.ralretor.dongji.utils.FileHelper;
import com.ralretor.dongji.utils.FileSizeUtil;
import com.ralretor.dongji.utils.FileTypeUtil;
import com.ralretor.dongji.utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LocalPicListActivity extends BaseGestureActivity{
    /**
     * Holds this activity so anonymous listeners and dialogs can use it as their Context; it is
     * set in onCreate before initView runs.
     */
    private LocalPicListActivity activity;

    private ImageButton ibBack;
    private TextView tvShowItems;
    private RecyclerView rvPics;
    private Button btnUpload;

    private LinearLayout llBatch;

    private RelativeLayout rlSel;
    private ImageButton ibSelClose;
    private TextView tvSelTitle;
    private TextView tvSelSubTitle;
    private Button btnSel;

    private ImageView ivEmpty;              //空白View
    private TextView tvEmpty;               //空白View
    private SwipeRefreshLayout srlLoading;

    private TextView tvAlbum;
    private LinearLayout llSelectAlbum;     //创建或选择相册
    private TextView tvSelectedAlbumName;   //已选相册名称

    /**
     * Passed to every upload task as its cloud directory. It comes from the "album_name" intent
     * extra, the album chooser or a newly created album; null means no album is chosen.
     */
    private String targetAlbumName;         //相册名称

    /**
     * Every picture that still exists on disk, grouped by the first ten characters of its
     * last-modified string. The three display filters copy from it, and upload callbacks update it
     * even when a picture is hidden by the current filter.
     */
    private ArrayList<LocalPicsVo> localAllPicsVos;
    /**
     * The groups the adapter shows. Show-all holds the same group objects as localAllPicsVos,
     * while the two filters build new groups, but in every case the picture objects are shared, so
     * a status set through one list is seen through the other.
     */
    private ArrayList<LocalPicsVo> localCurrentPicsVos;
    /**
     * Replaced each time the shown list changes, so code must always read this field rather than
     * keep an older adapter; it holds the selection that setSelCount and uploadPic query.
     */
    private LocalPicsRvAdapter adapter;
    /**
     * Album names from the latest parsed cloud picture response plus any album created here; it
     * feeds the album chooser and the name-input screen.
     */
    private ArrayList<String> albumNameList;
    /**
     * Set when the cloud picture request is sent and cleared in its onFinish; while it is true the
     * filter menu refuses to switch.
     */
    private boolean isRefreshServerData;    //是否正在刷新同步数据

    private final int REQ_CODE_SET_ALBUM_DIR = 10003;   //设置相册目录
    /**
     * Folders whose pictures were last listed, filled by readLocalPic; onActivityResult compares
     * it with the folders returned from settings. It stays null until readLocalPic gets a
     * non-empty cache list.
     */
    private ArrayList<String> curSelAlbumDirList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_pics_list);
        FileHelper helper = new FileHelper();
        // Ensures the thumbnail folder exists before compressPic writes thumbnails into the same
        // "/dj/tmp/pic/" sub-path.
        helper.createFolder(helper.getSdCardRoot()+"/dj/tmp/pic/");

        activity = LocalPicListActivity.this;
        // Views and listeners must be bound before initData, which writes to the views and sets
        // the adapter.
        initView();
        initData();
        // Registered after initData so callbacks find filled lists; onDestroy removes the same
        // listener object.
        UploadMgr.getInstance(activity).addUpdater(onFileUploadStatusListener);

        hideBkBtn();   //默认隐藏选择操作条
    }

    /**
     * Binds every view field; all other methods assume these are non-null, so initView calls it
     * first.
     */
    private void findView() {
        ibBack = findViewById(R.id.ib_back);
        tvShowItems = findViewById(R.id.tv_show); //选择查看本地照片未同步，或者已同步
        rvPics = findViewById(R.id.rv_pics);
        btnUpload = findViewById(R.id.btn_upload);

        //底部批量处理栏
        llBatch = findViewById(R.id.ll_pic_bak_batch);

        //选择工具栏
        rlSel = findViewById(R.id.rl_sel);                          //整个可选操作
        ibSelClose = findViewById(R.id.ib_close);
        tvSelTitle = findViewById(R.id.tv_sel_title);         //标题部分
        tvSelSubTitle = findViewById(R.id.tv_sel_sub_title);  //占用空间
        btnSel = findViewById(R.id.btn_sel);

        ivEmpty = findViewById(R.id.iv_empty);
        tvEmpty = findViewById(R.id.tv_empty);
        srlLoading = findViewById(R.id.srl_loading);

        //底部创建相册或选择相册
        tvAlbum = findViewById(R.id.tv_album);
        llSelectAlbum = findViewById(R.id.ll_select_album);
        tvSelectedAlbumName = findViewById(R.id.tv_selected_album_name);
    }

    /**
     * Public so it can be called from outside this class; it and hideBkBtn switch the selection
     * bar, batch bar and upload button as one unit.
     */
    public void showBkBtn(){
        rlSel.setVisibility(View.VISIBLE);

        llBatch.setVisibility(View.VISIBLE);
        btnUpload.setVisibility(View.VISIBLE);
    }

    public void hideBkBtn(){
        rlSel.setVisibility(View.GONE);

        llBatch.setVisibility(View.GONE);
        btnUpload.setVisibility(View.GONE);

    }

    /**
     * Opens a three-entry popup under the filter label. The chosen position maps to a label and a
     * filter method, and the label text itself records the current filter: the upload callbacks
     * compare against the same strings, so any wording change must be made in both places.
     */
    private void showItemConfig(){
        final ArrayList<String> items = new ArrayList<>();
        items.add("显示全部");
        items.add("仅显示未上传");
        items.add("仅显示已上传");
        final MenuPop menuPop = new MenuPop(activity, items);
        menuPop.showMenu(tvShowItems);
        menuPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the cloud request is pending the choice is refused and the popup stays
                // open, so the user can pick again after onFinish clears the flag.
                if(isRefreshServerData){
                    Toaster.show(activity, "正在刷新数据");
                    return;
                }

                menuPop.dismiss();
                String curShowConfig = tvShowItems.getText().toString();
                switch (position){
                    case 0:
                        // Choosing the filter already shown does nothing, so the adapter is not
                        // rebuilt and the current selection survives.
                        if(!curShowConfig.equals("显示全部")){
                            tvShowItems.setText("显示全部");
                            showAllPic();
                        }
                        break;
                    case 1:
                        if(!curShowConfig.equals("仅显示未上传")){
                            tvShowItems.setText("仅显示未上传");
                            showUnUploadPic();
                        }
                        break;
                    case 2:
                        if(!curShowConfig.equals("仅显示已上传")){
                            tvShowItems.setText("仅显示已上传");
                            showUploadedPic();
                        }
                        break;
                }
            }
        });
    }

    private void showAllPic(){
        // Selection mode is ended against the old adapter first, because that adapter is replaced
        // a few steps later and its selection would otherwise leave the upload button visible.
        if(rlSel.getVisibility() == View.VISIBLE){
            resetOperaBtn();
        }

        localCurrentPicsVos = new ArrayList<>();
        // A new list holding the same group objects, so a status change made through either list
        // appears in both.
        localCurrentPicsVos.addAll(localAllPicsVos);

        adapter = new LocalPicsRvAdapter(activity, localCurrentPicsVos);
        rvPics.setAdapter(adapter);
    }

    /**
     * Builds new group objects that copy date, weekday and flags from each source group but hold
     * only pictures not marked uploaded; groups left empty are dropped. Example: a day whose
     * pictures have statuses 1, 0 and 4 becomes a group with the two pictures of status 0 and 4.
     */
    private void showUnUploadPic(){
        if(rlSel.getVisibility() == View.VISIBLE){
            resetOperaBtn();
        }
        localCurrentPicsVos = new ArrayList<>();
        for(LocalPicsVo vo : localAllPicsVos){
            ArrayList<LocalPicVo> picVosList = vo.getLocalPicVos();
            ArrayList<LocalPicVo> parseList = parseUnUploadPicItem(picVosList);
            if(parseList != null && parseList.size() > 0){
                LocalPicsVo newPicVo = new LocalPicsVo();
                newPicVo.setLocalPicVos(parseList);
                newPicVo.setDate(vo.getDate());
                newPicVo.setSelAll(vo.isSelAll());
                newPicVo.setWeekDay(vo.getWeekDay());
                newPicVo.setSelModel(vo.isSelModel());
                newPicVo.setShowBkBtn(vo.isShowBkBtn());
                localCurrentPicsVos.add(newPicVo);
            }
        }
        adapter = new LocalPicsRvAdapter(activity, localCurrentPicsVos);
        rvPics.setAdapter(adapter);
    }

    /**
     * Keeps pictures whose status is 0, 2, 3 or 4, in their original order; status 1 and any other
     * value are left out. Null input returns null, which the caller treats like an empty result.
     */
    private ArrayList<LocalPicVo> parseUnUploadPicItem(ArrayList<LocalPicVo> picVosList){
        if(picVosList == null){
            return null;
        }

        ArrayList<LocalPicVo> unUplodaList = new ArrayList<>();
        for(LocalPicVo vo : picVosList){
            int uploadStatus = vo.getUploadStatus();
            switch (uploadStatus) {
                case 0:
                    unUplodaList.add(vo);
                    break;
                case 2:
                    unUplodaList.add(vo);
                    break;
                case 3:
                    unUplodaList.add(vo);
                    break;
                case 4:
                    unUplodaList.add(vo);
                    break;
            }
        }
        return unUplodaList;
    }

    /**
     * Same rebuild as showUnUploadPic but keeps only status 1 pictures; because the picture
     * objects are shared, later status changes still reach them.
     */
    private void showUploadedPic(){
        if(rlSel.getVisibility() == View.VISIBLE){
            resetOperaBtn();
        }
        localCurrentPicsVos = new ArrayList<>();
        for(LocalPicsVo vo : localAllPicsVos){
            ArrayList<LocalPicVo> picVosList = vo.getLocalPicVos();
            ArrayList<LocalPicVo> parseList = parseUploadedPicItem(picVosList);
            if(parseList!= null && parseList.size() > 0){
                LocalPicsVo newPicVo = new LocalPicsVo();
                newPicVo.setLocalPicVos(parseList);
                newPicVo.setDate(vo.getDate());
                newPicVo.setSelAll(vo.isSelAll());
                newPicVo.setWeekDay(vo.getWeekDay());
                newPicVo.setSelModel(vo.isSelModel());
                newPicVo.setShowBkBtn(vo.isShowBkBtn());
                localCurrentPicsVos.add(newPicVo);
            }
        }
        adapter = new LocalPicsRvAdapter(activity, localCurrentPicsVos);
        rvPics.setAdapter(adapter);
    }

    /**
     * Keeps only pictures with status 1; null input returns null.
     */
    private ArrayList<LocalPicVo> parseUploadedPicItem(ArrayList<LocalPicVo> picVosList){
        if(picVosList == null){
            return null;
        }
        ArrayList<LocalPicVo> uploadList = new ArrayList<>();
        for(LocalPicVo vo : picVosList){
            int uploadStatus = vo.getUploadStatus();
            if(uploadStatus == 1){
                uploadList.add(vo);
            }
        }

        return uploadList;
    }

    /**
     * Wires each control to its action; initView calls it once, right after findView.
     */
    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        tvShowItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showItemConfig();
            }
        });
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPic();
            }
        });

        ibSelClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlSel.setVisibility(View.GONE);
                // resetOperaBtn also hides the batch bar and upload button, resets the button
                // label and clears the adapter's selection.
                resetOperaBtn();
            }
        });
        btnSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works only after a picture list has loaded. With no pictures the adapter is empty
                // and the button selects nothing.
                if(localCurrentPicsVos != null && adapter!= null){
                    // The button label doubles as its state. Select-all marks every eligible
                    // picture and passes the returned count on with the capacity check enabled;
                    // cancel clears the selection and reports zero without the check.
                    if(btnSel.getText().toString().equals("全选")){
                        int selCnt = adapter.selAllPics();
                        setSelCount(selCnt, true);
                    }else  if(btnSel.getText().toString().equals("取消")){
                        adapter.unSelAllPics();
                        setSelCount(0,false);
                    }
                }
            }
        });

        tvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The folder choice comes back through onActivityResult under
                // REQ_CODE_SET_ALBUM_DIR.
                selPicDir();
            }
        });
        llSelectAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToAlbum();
            }
        });
    }

    /**
     * Shows the album chooser over albumNameList. Picking an album sets targetAlbumName and the
     * label, the create entry starts createNewAlbum and closes the dialog, and the none entry
     * clears the target so later uploads carry a null album name.
     */
    private void addToAlbum(){
        final ChooseAlbumDlg chooseAlbumDlg = ChooseAlbumDlg.getInstance(activity);
        chooseAlbumDlg.buildDlg("添加至相册", albumNameList, true);
        chooseAlbumDlg.show();
        chooseAlbumDlg.setItemClickListener(new ChooseAlbumDlg.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The dialog position is used directly as an index into albumNameList.
                String albumName = albumNameList.get(position);
                tvSelectedAlbumName.setText("相册/" + albumName);
                targetAlbumName = albumName;
            }

            @Override
            public void onCreateAlbumItemClick() {
                createNewAlbum();
                chooseAlbumDlg.dismiss();
            }

            @Override
            public void onNotChooseAnyOneItemClick() {
                tvSelectedAlbumName.setText("相册");
                targetAlbumName = null;
            }
        });
    }

    /**
     * Opens the name-input screen with an empty starting name, passing the existing album names
     * only when there are any. The entered name comes back as the "file_original_name" extra.
     */
    private void createNewAlbum(){
        Intent intent = new Intent(activity, InputFileNameActivity.class);
        final String title = "新建相册";
        intent.putExtra("title", title);
        intent.putExtra("hint","请输入相册名称");
        intent.putExtra("file_original_name", "");
        if(albumNameList != null && albumNameList.size() > 0){
            intent.putStringArrayListExtra("album_name_list", albumNameList);
        }
        // The new-album request code is checked in onActivityResult.
        startActivityForResult(intent,Const.RequestCode.REQ_CREATE_NEW_ALBUM);
    }

    private void selPicDir(){
        Intent intent = new Intent(activity, SettingPicAlbumDirActivity.class);
        startActivityForResult(intent,REQ_CODE_SET_ALBUM_DIR);
    }

    /**
     * Checks run in this order: account active time, cloud capacity, pending cloud sync, and only
     * then are paths collected. A picture is queued only if it is selected and its status is not
     * 1, so selected pictures already uploaded are skipped. Selection mode is reset before the
     * paths go to the overload that builds the tasks.
     */
    private void uploadPic(){
        if(!LoginStatusMgr.getInstance().isInActiveTime()){
            PayTipDlg.getInstance(activity).show(getResources().getString(R.string.out_time_tip));
            return;
        }

        // Worked example: with a limit of 10 GB, 9 GB already used across pictures, videos,
        // documents and audio, and 1 GB selected, 10 ≥ 10 opens the expand dialog and nothing is
        // queued.
        long selPicsLen = adapter.getSelectedFileLen();
        long capacityLimit = CustomApp.getInstance().getCloudDiskLimitCapacity();
        long usedCapacity = countUsedCloudCapacity();
        if(selPicsLen + usedCapacity >= capacityLimit){
            expandCapacity();
            return;
        }

        // Upload is refused while the cloud list is loading; only loadPicBkDataInfo starts the
        // refresh indicator.
        if(srlLoading.isRefreshing()){
            Toaster.show(activity, R.string.data_syncing);
            return;
        }

        ArrayList<String> picList = new ArrayList<>();
        // The adapter's list is the filtered view, so only pictures currently shown can be queued.
        List<LocalPicsVo> adapterList = adapter.getList();
        for(LocalPicsVo vo : adapterList){
            ArrayList<LocalPicVo> localPicVos = vo.getLocalPicVos();
            for(LocalPicVo childVo : localPicVos){
                String picPath = childVo.getPicPath();
                boolean isSel = childVo.isSel();
                int uploadStatus = childVo.getUploadStatus();
                boolean isUploaded = (uploadStatus == 1)? true : false;
                if(isSel && !isUploaded){
                    picList.add(picPath);
                }
            }
        }
        if(picList.size() == 0){
            Toaster.show(activity, "没有照片被选中");
            return;
        }
        // The paths are already copied into picList, so clearing the selection here loses nothing.
        resetOperaBtn();
        uploadPic(picList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQ_CODE_SET_ALBUM_DIR){
            if(resultCode == RESULT_OK){
                ArrayList<String> newCurSelAlbumDirList = data.getStringArrayListExtra("file_path_list");
                //检查与之前是否相同，如果不相同，则重新加载图片
                if(curSelAlbumDirList != null && newCurSelAlbumDirList != null){
                    boolean isSame = newCurSelAlbumDirList.containsAll(curSelAlbumDirList)
                            && curSelAlbumDirList.containsAll(newCurSelAlbumDirList);
                    if(!isSame){
                        reloadPic();
                    }
                }
            }
        }else if(requestCode == Const.RequestCode.REQ_CREATE_NEW_ALBUM){
            if(resultCode == RESULT_OK){
                if(data == null){
                    return;
                }
                String inputAlbumName = data.getStringExtra("file_original_name");
                // Null, empty and space-containing names each show a toast and stop; only the
                // space character is checked.
                if(inputAlbumName == null){
                    Toaster.show(activity, "相册名称不能为空");
                    return;
                }else if(inputAlbumName.length() == 0){
                    Toaster.show(activity, "相册名称不能为空");
                    return;
                }else if(inputAlbumName.contains(" ")){
                    Toaster.show(activity, "相册名称不能包含空格");
                    return;
                }else {
                    //创建相册
                    createAlbum(inputAlbumName);
                }
            }
        }
    }

    /**
     * Shows a progress dialog that createAlbumRespCallback.onFinish dismisses, then posts the
     * album name to the file server.
     */
    private void createAlbum(String newAlbumName){
        ProgressDlg.getInstance().show(activity, "正在创建...", true);
        String contentParams = FileSvrRequestParamBuilder.buildCreatePicAlbumParams(newAlbumName);
        String url = FileServerInterface.getCreateNewPicAlbumAddr();
        RequestHttpClient.post(activity, url, contentParams, createAlbumRespCallback);
    }

    /**
     * On return code 0 the server's album name is appended to the local list and becomes the
     * upload target. The raw response is stored as album-list cache, and a RefreshAlbum event is
     * posted through EventBus for subscribers elsewhere. Each handler returns early once the
     * activity is finishing, so no views of a closing screen are touched.
     */
    private HttpResponseCallback createAlbumRespCallback = new HttpResponseCallback() {
        @Override
        public void onSuccess(String responseJsonString) {
            if(isFinishing()){
                return;
            }
            if(responseJsonString == null){
                return;
            }
            CreatePicAlbumRespon respon = ResponseParser.parseCreatePicAlbumRespon(responseJsonString);
            if (respon.getRetCode() == 0) {
                String albumName = respon.getAlbumName();
                long modified = respon.getModified();

                if(albumNameList == null){
                    albumNameList = new ArrayList<>();
                }
                albumNameList.add(albumName);
                tvSelectedAlbumName.setText("相册/" + albumName);
                targetAlbumName = albumName;

                CacheInfoTool.saveAlbumListCacheData(responseJsonString);
                EventBus.getDefault().post(new RefreshAlbum());
            } else {
                Toaster.show(activity, "" + respon.getRetMsg());
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            if(isFinishing()){
                return;
            }
            Toaster.show(activity, errorMsg);
        }

        @Override
        public void onFinish() {
            if(isFinishing()){
                return;
            }
            ProgressDlg.getInstance().dismiss();
        }
    };

    /**
     * Reruns the whole load, which rebuilds both lists and the adapter, restarts thumbnail
     * generation and sends a new cloud request.
     */
    private void reloadPic(){
        initData();
    }

    /**
     * The button shows cancel only when the count equals the adapter's count of pictures not yet
     * uploaded; otherwise it shows select-all. Example: with 5 such pictures, 5 selected gives
     * cancel and 4 gives select-all. The subtitle shows the formatted total length of the
     * selection, and with the flag set the same limit test as uploadPic can open the expand dialog
     * on every call.
     */
    public void setSelCount(int count, boolean isShowCapacityRealtime){
        if(count == adapter.countAllUnUploadPics()){
            btnSel.setText("取消");
        }else {
            btnSel.setText("全选");
        }
        tvSelTitle.setText("选中 " + count + " 张");
        long picsLen = adapter.getSelectedFileLen();
        String fileSize = FileSizeUtil.formetFileSize(picsLen);
        tvSelSubTitle.setText(" ( " + fileSize + " ) ");
        tvSelSubTitle.setVisibility(View.VISIBLE);

        if(isShowCapacityRealtime){
            long capacityLimit = CustomApp.getInstance().getCloudDiskLimitCapacity();
            long usedCapacity = countUsedCloudCapacity();
            if(picsLen + usedCapacity >= capacityLimit){
                expandCapacity();
            }
        }
    }

    /**
     * Builds a new dialog on each call; its positive button opens the user center with the
     * "is_expend_capacity" flag set to true.
     */
    private void expandCapacity(){
        String title = "提示";
        String tipMsg = getResources().getString(R.string.expand_capacity);
        CommonDialog commonDialog = new CommonDialog(activity, R.style.dialog, tipMsg,
                new CommonDialog.OnPositiveListener() {
                    @Override
                    public void onClick(final Dialog dialog) {
                        dialog.dismiss();

                        Intent intent = new Intent(activity, UserCenterActivity.class);
                        intent.putExtra("is_expend_capacity", true);
                        startActivity(intent);
                    }
                });
        commonDialog.setTitle(title).setPositiveButton("扩容").show();
    }

    /**
     * Sums four per-type used amounts kept on the app object and recomputes them on every call;
     * the result is compared with getCloudDiskLimitCapacity and the selected length, so all three
     * must share one unit.
     */
    private long countUsedCloudCapacity(){
        long usedCapacity = 0;
        usedCapacity += CustomApp.getInstance().getPicUsedCapacity();
        usedCapacity += CustomApp.getInstance().getVideoUsedCapacity();
        usedCapacity += CustomApp.getInstance().getDocUsedCapacity();
        usedCapacity += CustomApp.getInstance().getAudioUsedCapacity();
        return usedCapacity;
    }

    /**
     * Ends selection mode: label back to select-all, bars hidden, adapter selection cleared. The
     * adapter must already exist, which holds once initData has run.
     */
    private void resetOperaBtn(){
        btnSel.setText("全选");
        hideBkBtn();
        adapter.resetData();
    }

    /**
     * Public; reports whether the cloud-load indicator is currently spinning.
     */
    public boolean isRefreshing(){
        return srlLoading.isRefreshing();
    }

    private void initView() {

        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();

        // Pull-to-refresh stays disabled, so the indicator is only a loading display that
        // loadPicBkDataInfo turns on and the response callback turns off.
        srlLoading.setEnabled(false);
        srlLoading.setColorSchemeResources(R.color.blue);

        rvPics.setLayoutManager(new LinearLayoutManager(this));
        // The ripple background is applied only when the stored system version code is 21 or
        // higher.
        if(CustomApp.getInstance().getSysVerCode() >= 21){
            btnUpload.setBackgroundResource(R.drawable.ripple_bg);
        }
        // The filter label stays hidden until a cloud response with at least one picture arrives
        // and showSelItems reveals it.
        tvShowItems.setVisibility(View.GONE);
    }

    /**
     * Resets the filter label to show-all and takes an album name from the launching intent when
     * one is present. It then either builds the lists from readLocalPic or shows the empty views
     * with empty lists and an empty adapter. In the empty branch no cloud request is sent.
     */
    private void initData() {
       tvShowItems.setText("显示全部");

        Intent intent = getIntent();
        // When the extra exists it overrides, on every load, any album picked earlier in the
        // chooser.
        if(intent.hasExtra("album_name")){
            targetAlbumName = intent.getStringExtra("album_name");
        }

        ArrayList<LocalPicPo> localPicPos = readLocalPic();
        if (localPicPos != null && localPicPos.size() > 0) {
            ivEmpty.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.GONE);

            initData(localPicPos);
        } else {
            ivEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.VISIBLE);

            srlLoading.setEnabled(false);
            localAllPicsVos = new ArrayList<>();
            localCurrentPicsVos = new ArrayList<>();
            adapter = new LocalPicsRvAdapter(activity, localCurrentPicsVos);
            rvPics.setAdapter(adapter);
        }
    }

    /**
     * Sorts the records, skips any whose path is no longer an existing regular file, and groups
     * the rest by date. Next it sets the shown list and starts thumbnail generation on a
     * background thread. Finally it applies the cached cloud list so uploaded marks appear at
     * once, then sends a fresh server request.
     */
    private void initData(ArrayList<LocalPicPo> localPicPos){
        if (localPicPos != null && localPicPos.size() > 0) {
            ivEmpty.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.GONE);


            ObjSortTool.sortLocalPicList(localPicPos);

            //获得正在上传的任务
            UploadMgr uploadMgr = UploadMgr.getInstance(activity);
            ArrayList<UploadTaskBean> uploadTasks = uploadMgr.getUploadTasks();
            localAllPicsVos = new ArrayList<>();

            for (LocalPicPo po : localPicPos) {
                String picPath = po.getPicPath();
                File picFile = new File(picPath);
                if(picFile.exists() && picFile.isFile()){

                }else {
                    continue;
                }
                String lastModified = po.getLastModified();
                // The last-modified string must begin with a ten-character date; substring throws
                // for any shorter string.
                String date = lastModified.substring(0, 10);    //yyyy-MM-dd
                String week = TimeUtil.dateToWeek(date);
                LocalPicVo vo = new LocalPicVo();
                vo.setDateTime(lastModified);
                vo.setPicName(po.getPicName());
                vo.setPicPath(picPath);

                // A picture takes its status from the upload task with exactly the same path; if
                // several tasks match, the last one wins, and with none the status keeps its
                // LocalPicVo default.
                if (uploadTasks != null && uploadTasks.size() > 0) {
                    for (UploadTaskBean task : uploadTasks) {
                        if (task.getFilePath().equals(picPath)) {
                            vo.setUploadStatus(task.getUploadState());
                        }
                    }
                }

                long picFileLen = picFile.length();
                vo.setFileLen(picFileLen);

                // Returns the index of the group with the same date, or -1; a new group starts
                // with selection mode off, select-all true and the backup button flag set.
                int index = checkAllPicDateExisted(vo);
                if (index == -1) { //不存在，则创建一个新的item
                    ArrayList<LocalPicVo> singleChildItemList = new ArrayList<>();
                    singleChildItemList.add(vo);
                    LocalPicsVo parentVo = new LocalPicsVo();
                    parentVo.setDate(date);
                    parentVo.setWeekDay(week);
                    parentVo.setLocalPicVos(singleChildItemList);
                    parentVo.setSelModel(false);
                    parentVo.setSelAll(true);
                    parentVo.setShowBkBtn(true);
                    localAllPicsVos.add(parentVo);
                } else {    //存在则向存在的分组中继续添加item
                    localAllPicsVos.get(index).getLocalPicVos().add(vo);
                }
            }
            localCurrentPicsVos = new ArrayList<>();
            // The shown list starts as a copy of every group, matching the show-all label that
            // initData() has just set.
            localCurrentPicsVos.addAll(localAllPicsVos);

            adapter = new LocalPicsRvAdapter(activity, localCurrentPicsVos);
            rvPics.setAdapter(adapter);
            // Item animations are off, so the frequent notifyDataSetChanged calls from upload
            // callbacks redraw without animating.
            rvPics.setItemAnimator(null);


            //启动压缩线程，在移动端生成缩略图。
            //目录：xxxxxx/dj/tmp/pic/txbf_thumb_xx.jpg
            compressPic();

            //根据缓存信息，将照片设置为已上传
            final String jsonStrResponse = CacheInfoTool.pickCloudPicListCacheData();
            // The cached cloud list is applied before the network request, so uploaded marks
            // appear without waiting for the server.
            if(jsonStrResponse != null && jsonStrResponse.length() > 0){
                PicDataRespon picDataRespon = ResponseParser.parsePicDataRespon(jsonStrResponse);
                dealSuc(picDataRespon);
            }
            loadPicBkDataInfo();
        } else {
            ivEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.VISIBLE);
            srlLoading.setEnabled(false);
        }
    }

    /**
     * For every picture without an existing thumbnail, creates one named "txbf_thumb_" plus the
     * picture name plus ".jpg". A new thread starts on each load and walks whatever group list the
     * field holds when its loop begins.
     */
    private void compressPic(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                //1.获取要压缩的原图路径
                final ArrayList<LocalPicsVo> adapterList = localAllPicsVos;
                for(LocalPicsVo vo : adapterList){
                    ArrayList<LocalPicVo> localPicVos = vo.getLocalPicVos();
                    if(localPicVos == null || localPicVos.size() == 0){
                        continue;
                    }
                    // The folder path does not depend on the group; it is rebuilt on each pass.
                    String localParentDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dj/tmp/pic/";
                    for(LocalPicVo childVo : localPicVos){
                        String originalPicPath = childVo.getPicPath();
                        String targetPicPath = localParentDir + "txbf_thumb_" + childVo.getPicName()+".jpg";
                        File targetPicFile = new File(targetPicPath);
                        // Existence is checked by file name only, so an existing thumbnail is
                        // never regenerated.
                        if(!targetPicFile.exists()){
                            PicThumbTool.createThumb(originalPicPath,targetPicPath);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Shows the loading indicator only when there is no cache or the cached response has a nonzero
     * return code; with a good cache the cached marks stay visible while the request runs quietly.
     * In every case the flag is set and the request is posted.
     */
    private void loadPicBkDataInfo() {

        String cacheJsonString = CacheInfoTool.pickCloudPicListCacheData();
        if(cacheJsonString != null && cacheJsonString.length() > 0){
            PicDataRespon picDataRespon = ResponseParser.parsePicDataRespon(cacheJsonString);
            // A cache that parses to null shows no indicator.
            if(picDataRespon != null && picDataRespon.getRetCode() !=0){
                srlLoading.setEnabled(true);
                srlLoading.setRefreshing(true);
            }
        }else {
            srlLoading.setEnabled(true);
            srlLoading.setRefreshing(true);
        }

        //获取云上照片备份信息
        isRefreshServerData = true;
        String contentParams = FileSvrRequestParamBuilder.buildLoadPicBkDataParams();
        String url = FileServerInterface.getDownloadPicDataAddr();
        RequestHttpClient.post(activity, url, contentParams, loadPicInfoRespCallback);
    }

    /**
     * A non-null response is cached before parsing and then applied through dealSuc. The filter
     * label is revealed only when the parsed list holds at least one cloud picture. onFinish
     * clears the flag and the indicator, which unlocks the filter menu and upload.
     */
    private HttpResponseCallback loadPicInfoRespCallback = new HttpResponseCallback() {
        @Override
        public void onSuccess(String responseJsonString) {
            if(isFinishing()){
                return;
            }
            if(responseJsonString == null){
                return;
            }
            CacheInfoTool.saveCloudPicListCacheData(responseJsonString);
            PicDataRespon picDataRespon = ResponseParser.parsePicDataRespon(responseJsonString);
            dealSuc(picDataRespon);

            //从网络获取到有效的数据后，显示筛选按钮
            if(picDataRespon != null){
                if(picDataRespon.getPicList() != null && picDataRespon.getPicList().size() > 0){
                    showSelItems();
                }
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            if(isFinishing()){
                return;
            }
            Toaster.show(activity, errorMsg);
        }

        @Override
        public void onFinish() {
            if(isFinishing()){
                return;
            }
            isRefreshServerData = false;
            srlLoading.setRefreshing(false);
            srlLoading.setEnabled(false);
        }
    };

    //收到服务器返回包之后，从中解析出哪些照片已经上传过了。
    //1.获取云盘图片列表。
    //2.获取本地的图片列表。
    //3.对照比较。


    private void dealSuc(PicDataRespon picDataRespon){
        if (picDataRespon != null && picDataRespon.getRetCode() == 0) {
            ArrayList<PicDataItem> picDataItems = picDataRespon.getPicList();
            if (picDataItems != null && picDataItems.size() > 0) {
                for (LocalPicsVo vo : localCurrentPicsVos) {    //当前
                    ArrayList<LocalPicVo> childList = vo.getLocalPicVos();
                    if (childList != null && childList.size() > 0) {
                        for (LocalPicVo childVo : childList) {
                            boolean isContain = isContain(childVo, picDataItems);
                            if (isContain) {
                                childVo.setUploadStatus(1);
                            }
                        }
                    }
                    vo.setShowBkBtn(true);
                }
            } else {
                for (LocalPicsVo vo : localCurrentPicsVos) {
                    ArrayList<LocalPicVo> childList = vo.getLocalPicVos();
                    if (childList != null && childList.size() > 0) {
                        for (LocalPicVo childVo : childList) {
                            childVo.setUploadStatus(0);
                        }
                    }
                    vo.setShowBkBtn(true);
                }
            }
            adapter.notifyDataSetChanged();

            //更新相册名称
            albumNameList = picDataRespon.getAlbumNameList();
            if(targetAlbumName != null && targetAlbumName.length() > 0){
                llSelectAlbum.setVisibility(View.GONE);
            }else {
                llSelectAlbum.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Makes the filter label visible and runs the show animation on it with a duration value of
     * 400.
     */
    private void showSelItems(){
        tvShowItems.setVisibility(View.VISIBLE);

        int animationTime = 400;
        AnimationUtils.showAndHiddenAnimation(tvShowItems, AnimationUtils.AnimationState.STATE_SHOW, animationTime);
    }

    /**
     * A local picture counts as in the cloud when any cloud item reports exactly the same file
     * length; names and paths are not compared. Example: a local length of 2048 matches any cloud
     * item reporting 2048.
     */
    private boolean isContain(LocalPicVo vo, ArrayList<PicDataItem> list){
        for(PicDataItem item : list){
            long cloudFileLen = item.getFileLen();
            long localFileLen = vo.getFileLen();
            if (localFileLen == cloudFileLen) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据图片的日期归类，检查是否已经存在这一天的照片
     */
    private int checkAllPicDateExisted(LocalPicVo vo) {
        // The picture's date is cut from its date-time on each pass and compared with the stored
        // group date; the first matching index is returned.
        for (int i = 0; i < localAllPicsVos.size(); i++) {
            LocalPicsVo parentVo = localAllPicsVos.get(i);
            String parentDate = parentVo.getDate();
            String childDate =vo.getDateTime().substring(0, 10);
            if (parentDate.equals(childDate)) {    //存在
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null for a missing or empty cache list. When album folders are saved, it keeps the
     * files inside them and remembers those folders. Otherwise it keeps the system album files and
     * records their distinct parent folders in upper case. Each kept file becomes a record with
     * name, path and last-modified string, and the result can be an empty list, which initData
     * treats like null.
     */
    private ArrayList<LocalPicPo> readLocalPic() {
        FileCacheInfoHelper cacheHelper = new FileCacheInfoHelper(activity);
        List<FileItem> list = cacheHelper.pickPicFiles();
        if (list == null) {
            return null;
        }
        if (list.size() == 0) {
            return null;
        } else {
            List<FileItem> clist = new ArrayList<>();
            ArrayList<String> albumDirList = AlbumDirCacheTool.pickPicAlbumDirList(activity);
            if(albumDirList != null && albumDirList.size() > 0){     //选择的相册
                for (int i = 0; i < list.size(); i++) {
                    FileItem fileItem = list.get(i);
                    String path = fileItem.getPath();
                    if (FileTypeUtil.isInCustomAlbum(path,albumDirList)){    //如果是自定义相册下的图片。
                        clist.add(fileItem);
                    }
                }
                //如果设置了相册目录，需要保存设置的相册目录
                curSelAlbumDirList = albumDirList;
            }else {     //系统相册
                for (int i = 0; i < list.size(); i++) {
                    FileItem fileItem = list.get(i);
                    String path = fileItem.getPath();
                    if (FileTypeUtil.isInSystemPicAlbum(path)){    //如果系统默认相册图片，
                        clist.add(fileItem);
                    }
                }

                ArrayList<String> tmpDirList = new ArrayList<>();
                for (int i = 0; i < clist.size(); i++) {
                    FileItem fileItem = clist.get(i);
                    String path = fileItem.getPath();
                    String dirPath = null;
                    if(path.contains("/")){
                        // Example: "/storage/x/DCIM/Camera/a.jpg" gives "/STORAGE/X/DCIM/CAMERA";
                        // paths without a slash add no folder.
                        dirPath = path.substring(0, path.lastIndexOf("/")).toUpperCase();
                        if(!tmpDirList.contains(dirPath)){
                            tmpDirList.add(dirPath);
                        }
                    }
                }

                curSelAlbumDirList = tmpDirList;
            }

            ArrayList<LocalPicPo> locals = new ArrayList<>();
            for (int i = 0; i < clist.size(); i++) {
                FileItem fileItem = clist.get(i);
                LocalPicPo po = new LocalPicPo();
                String path = fileItem.getPath();
                String lastModified = fileItem.getLastModified();
                po.setPicName(fileItem.getFileName());
                po.setPicPath(path);
                po.setLastModified(lastModified);
                locals.add(po);
            }
            return locals;
        }
    }

    /**
     * 屏蔽Menu键的重复按键事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only repeats are dropped; the first Menu press still passes through.
        if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true; // 屏蔽掉Menu键的重复事件
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                back();
                break;
            }
            default: {
                break;
            }
        }
        return true;
    }

    /**
     * With the selection bar visible the first press only leaves selection mode; otherwise the
     * activity finishes. The toolbar button, the Back key and the back gesture all share it.
     */
    private void back() {
        if(rlSel.getVisibility() == View.VISIBLE){
            resetOperaBtn();
        }else {
            finish();
        }
    }

    /**
     * Builds one task per path whose file still exists, with type 0 for pictures, state 3
     * (waiting), the current targetAlbumName as cloud folder, and name and length read from the
     * file; paths whose file is missing are dropped without a message. Tasks reach UploadMgr only
     * when at least one was built, and progress then comes back through
     * onFileUploadStatusListener.
     */
    private void uploadPic(ArrayList<String> picPaths){
        if(picPaths == null){
            return;
        }
        if(picPaths.size() == 0){
            return;
        }

        ArrayList<UploadTaskBean> uploadList = new ArrayList<>();
        for(String filePath : picPaths){
            File selFile = new File(filePath);
            if(selFile.exists()){
                UploadTaskBean taskBean = new UploadTaskBean();
                taskBean.setFileName(selFile.getName());
                taskBean.setFilePath(filePath);
                taskBean.setFileLen(selFile.length());
                taskBean.setFileType(0);    //0：图片
                taskBean.setUploadState(3);  //3：等待上传
                taskBean.setCloudDirName(targetAlbumName);
                uploadList.add(taskBean);
            }
        }
        if(uploadList.size() > 0){
            UploadMgr uploadMgr = UploadMgr.getInstance(activity);
            uploadMgr.uploadFiles(uploadList);
        }
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }

    /**
     * Each callback finds the picture by path, first in localAllPicsVos and then, unless the
     * uploaded-only filter is shown, in localCurrentPicsVos. It sets the status (3 waiting, 2
     * uploading, 1 success, 4 failed, 0 removed) and redraws the adapter when a shown picture was
     * found. Both lookups normally reach the same shared object; the second one decides whether a
     * redraw is needed.
     */
    private OnFileUploadStatusListener onFileUploadStatusListener = new OnFileUploadStatusListener() {
        @Override
        public void onFileUploadWaiting(ArrayList<UploadTaskBean> list) {
            if(list == null){
                return;
            }
            for(UploadTaskBean bean : list){
                Posi posi = findPicPosi(localAllPicsVos, bean.getFilePath());
                if(posi != null){
                    LocalPicsVo parentVo = localAllPicsVos.get(posi.getGrpPosi());
                    LocalPicVo childVo = parentVo.getLocalPicVos().get(posi.getChildPosi());
                    childVo.setUploadStatus(3);
                }
            }

            if(tvShowItems.getText().toString().equals("仅显示已上传")){

            }else {
                // One redraw covers the whole batch, and only if at least one shown picture
                // matched.
                boolean isShouldRefresh = false;
                for(UploadTaskBean bean : list){
                    Posi posi = findPicPosi(localCurrentPicsVos, bean.getFilePath());
                    if(posi != null){
                        LocalPicsVo parentVo = localCurrentPicsVos.get(posi.getGrpPosi());
                        LocalPicVo childVo = parentVo.getLocalPicVos().get(posi.getChildPosi());
                        childVo.setUploadStatus(3);
                        isShouldRefresh = true;
                    }
                }
                if(isShouldRefresh){
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFileUploadUploading(UploadTaskBean taskBean, int progress) {
            if(taskBean == null){
                return;
            }
            boolean statusChanged = false;
            Posi posi = findPicPosi(localAllPicsVos, taskBean.getFilePath());
            if(posi != null){
                LocalPicsVo parentVo = localAllPicsVos.get(posi.getGrpPosi());
                LocalPicVo childVo = parentVo.getLocalPicVos().get(posi.getChildPosi());
                // Records whether the full-list entry actually moved to status 2, so repeated
                // progress reports for the same file do not redraw the list every time; the shown
                // entry is usually the same object, so its own check alone would already see 2.
                statusChanged = childVo.getUploadStatus() != 2;
                childVo.setUploadStatus(2);
            }

            if(tvShowItems.getText().toString().equals("仅显示已上传")){

            }else {
                posi = findPicPosi(localCurrentPicsVos, taskBean.getFilePath());
                if(posi != null){
                    LocalPicsVo parentVo = localCurrentPicsVos.get(posi.getGrpPosi());
                    LocalPicVo childVo = parentVo.getLocalPicVos().get(posi.getChildPosi());
                    if(statusChanged || childVo.getUploadStatus() != 2){
                        childVo.setUploadStatus(2);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onFileUploadSuccessed(UploadTaskBean taskBean) {
            if(taskBean == null){
                return;
            }
            String showItems = tvShowItems.getText().toString();
            Posi posi = findPicPosi(localAllPicsVos, taskBean.getFilePath());
            if(posi != null){
                LocalPicsVo parentVo = localAllPicsVos.get(posi.getGrpPosi());
                LocalPicVo childVo = parentVo.getLocalPicVos().get(posi.getChildPosi());
                childVo.setUploadStatus(1);
            }

            // With the uploaded-only filter the newly uploaded picture is not added to the shown
            // list until a filter is chosen again.
            if(showItems.equals("仅显示已上传")){
                return;
            }

            posi = findPicPosi(localCurrentPicsVos, taskBean.getFilePath());
            if(posi != null){
                LocalPicsVo parentVo = localCurrentPicsVos.get(posi.getGrpPosi());
                LocalPicVo childVo = parentVo.getLocalPicVos().get(posi.getChildPosi());
                childVo.setUploadStatus(1);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFileUploadFailed(UploadTaskBean taskBean) {
            if(taskBean == null){
                return;
            }
            Posi posi = findPicPosi(localAllPicsVos, taskBean.getFilePath());
            if(posi != null){
                LocalPicsVo parentVo = localAllPicsVos.get(posi.getGrpPosi());
                LocalPicVo childVo = parentVo.getLocalPicVos().get(posi.getChildPosi());
                childVo.setUploadStatus(4);
            }

            if(tvShowItems.getText().toString().equals("仅显示已上传")){

            }else {
                posi = findPicPosi(localCurrentPicsVos, taskBean.getFilePath());
                if(posi != null){
                    LocalPicsVo parentVo = localCurrentPicsVos.get(posi.getGrpPosi());
                    LocalPicVo childVo = parentVo.getLocalPicVos().get(posi.getChildPosi());
                    childVo.setUploadStatus(4);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFileUploadRemoved(UploadTaskBean taskBean) {
            if(taskBean == null){
                return;
            }
            Posi posi = findPicPosi(localAllPicsVos, taskBean.getFilePath());
            if(posi != null){
                LocalPicsVo parentVo = localAllPicsVos.get(posi.getGrpPosi());
                LocalPicVo childVo = parentVo.getLocalPicVos().get(posi.getChildPosi());
                childVo.setUploadStatus(0);
            }

            if(tvShowItems.getText().toString().equals("仅显示已上传")){

            }else {
                posi = findPicPosi(localCurrentPicsVos, taskBean.getFilePath());
                if(posi != null){
                    LocalPicsVo parentVo = localCurrentPicsVos.get(posi.getGrpPosi());
                    LocalPicVo childVo = parentVo.getLocalPicVos().get(posi.getChildPosi());
                    childVo.setUploadStatus(0);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // Both completion callbacks do nothing here; the per-file callbacks already carry every
        // status change.
        @Override
        public void onAllFileUploadCompleted() {}

        @Override
        public void onAllFileUploadCanceled() {}
    };

    /**
     * Linear search by exact path through the groups and then through each group's pictures,
     * returning the first group and child indexes. It returns null when the path or the list is
     * null or nothing matches, and groups with a null picture list are skipped.
     */
    private Posi findPicPosi(ArrayList<LocalPicsVo> picsVos, String findPicPath){
        if(findPicPath == null){
            return null;
        }
        if(picsVos == null){
            return null;
        }

        int grpSize = picsVos.size();
        for(int i = 0; i < grpSize; i ++){
            LocalPicsVo parentVo = picsVos.get(i);
            ArrayList<LocalPicVo> childVoList = parentVo.getLocalPicVos();
            if(childVoList != null){
                int childSize = childVoList.size();
                for(int j =0; j < childSize; j ++){
                    LocalPicVo vo = childVoList.get(j);
                    String picPath = vo.getPicPath();
                    if(findPicPath.equals(picPath)){
                        Posi posi = new Posi();
                        posi.setChildPosi(j);
                        posi.setGrpPosi(i);
                        return posi;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UploadMgr uploadMgr = UploadMgr.getInstance(this);
        // Removing the listener stops UploadMgr from calling into this activity after it is
        // destroyed.
        uploadMgr.removeUpdater(onFileUploadStatusListener);
    }
}
