/*
 * Lets the user browse local storage from the SD card root and pick either one file, returned
 * under "path", or up to 80 files, returned as "file_path_list". The launching intent sets the
 * mode and the allowed extensions. initData builds the root listing, and dealFolder rebuilds the
 * shared files list on each folder change, saving the scroll offset of the folder being left in
 * posiMap so it can be restored on return. In multi-choose mode resetSelFileInfo toggles entries
 * in selFilePathList, refreshes the size summary and checks the total against the cloud quota held
 * by CustomApp. The back key and the back gesture both go up one level, or leave from the root.
 */
package com.ralretor.dongji.ui.activity.filechoose;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.ObjSortTool;
import com.ralretor.dongji.model.bean.FileComparisonBean;
import com.ralretor.dongji.model.bean.vo.VoFile;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.activity.cloud.acc.UserCenterActivity;
import com.ralretor.dongji.ui.adapter.LocalFileListAdapter;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.FileHelper;
import com.ralretor.dongji.utils.FileSizeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileChooseActivity extends BaseGestureActivity {
    private ImageButton ibClose;
    private TextView tvTitle;
    private ListView lvFiles;
    /**
     * Directory being shown; dealFolder always appends File.separator when changing it, because
     * item paths are built as curPath plus the entry name.
     */
    public String curPath;
    /**
     * Maps a directory path to {first visible position, pixel top of first child}, stored when
     * descending out of it and removed when going up from it.
     */
    private HashMap<String, int[]> posiMap;
    private int scrollPos;
    private int scrollTop;
    /**
     * Rows bound to the list: an optional "up" row at index 0, then files, then folders, each
     * group sorted by ObjSortTool.
     */
    private ArrayList<VoFile> files;
    private LocalFileListAdapter adapter;
    private FileChooseActivity activity;
    private RelativeLayout rlBottom;
    private TextView tvSelFile;
    private Button btnUpload;
    /**
     * Allowed extensions from the intent, used both to filter listings and to accept a pick in
     * single-choose mode.
     */
    private String[] types;
    /**
     * Created only in multi-choose mode and null otherwise, which is why back and backSelFileInfos
     * test for null.
     */
    private ArrayList<String> selFilePathList;
    private boolean isMulChooseMode = false;//是否多选模式

    private ArrayList<FileComparisonBean> fileComparisonBeanList;//云盘比对完成数据
    private FileHelper fileUtil = new FileHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_file);
        activity = this;
        initView();
        initData();
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
        tvTitle.setText("文件选择");
        // Ripple drawables need API 21, so older systems keep the default selector.
        if (CustomApp.getInstance().getSysVerCode() >= 21) {
            lvFiles.setSelector(R.drawable.ripple_bg_white);
        }
        // Stays disabled until a multi-choose selection exists and fits within the cloud quota.
        btnUpload.setEnabled(false);
    }

    private void findView() {
        ibClose = (ImageButton) findViewById(R.id.ib_close);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        lvFiles = (ListView) findViewById(R.id.lv_files);
        rlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        tvSelFile = (TextView) findViewById(R.id.tv_sel_file);
        btnUpload = (Button) findViewById(R.id.btn_upload);
    }

    private void showBottom() {
        rlBottom.setVisibility(View.VISIBLE);
    }

    private void hideBottom() {
        rlBottom.setVisibility(View.GONE);
        tvSelFile.setText("");
    }

    public String getCurDirPath() {
        return curPath;
    }

    private void setListener() {
        ibClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For the "up" row the built path names no real file, so isFile is false and
                // dealFolder receives index 0, which moves to the parent.
                File file = new File(curPath + files.get(position).getName());
                if (file.isFile()) {
                    if (!isMulChooseMode) {
                        // The type is lowercased but the file name is not, so type "PDF" matches
                        // "a.pdf" and not "a.PDF"; a file matching no type does nothing on click.
                        for (String type : types) {
                            String mExt = type.toLowerCase();
                            // 检查扩展名
                            if (file.getName().endsWith(mExt)) {
                                Intent intent = new Intent();
                                intent.putExtra("path", file.getPath());
                                setResult(RESULT_OK, intent);
                                finish();
                                posiMap.clear();
                                break;
                            }
                        }
                    } else {
                        // Status 1 is set when the listing is built, from isFileUploaded.
                        if (files.get(position).getUploadStatus() == 1) {
                            Toaster.show(activity, "已上传");
                        } else {
                            String filePath = file.getAbsolutePath();
                            resetSelFileInfo(filePath, position);
                        }
                    }
                } else {
                    dealFolder(position);
                }
            }
        });

        lvFiles.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The first visible position is recorded only once scrolling stops, so fling
                // positions are not stored.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrollPos = lvFiles.getFirstVisiblePosition();
                }
                if (files != null) {
                    View v = lvFiles.getChildAt(0);
                    // Pixel top of the first visible child, later passed to setSelectionFromTop so
                    // the row's partial offset is restored as well.
                    scrollTop = (v == null) ? 0 : v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backSelFileInfos();
            }
        });
    }


    /**
     * With nothing selected no result is set, so the caller receives the default canceled result.
     */
    private void backSelFileInfos() {
        if (selFilePathList != null && selFilePathList.size() > 0) {
            Intent data = new Intent();
            data.putStringArrayListExtra("file_path_list", selFilePathList);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private void resetSelFileInfo(String filePath, int i) {
        // 单个文件不能超过1Gb
        File file1 = new File(filePath);
        if (file1 != null && file1.exists()) {
            // 1024 * 1024 * 1024 is 1,073,741,824 bytes and fits in an int; an oversized file is
            // rejected before toggling, so it never enters the selection.
            if (file1.length() > 1024 * 1024 * 1024) {
                Toaster.show(activity, R.string.not_accepted_1G);
                return;
            }
        }

        if (files.get(i).isSel()) {
            files.get(i).setSel(false);
            // Deselection removes the path by its index in the selection list.
            int posi = findFilePosi(filePath);
            if (posi >= 0 && posi < selFilePathList.size()) {
                selFilePathList.remove(posi);
            }
        } else {
            // The 80-file cap is checked only when adding, so deselecting is always allowed.
            if (selFilePathList.size() >= 80) {
                Toaster.show(activity, "单次最多选择80个文件");
                return;
            }
            files.get(i).setSel(true);
            if(!selFilePathList.contains(filePath)){
                selFilePathList.add(filePath);
            }
        }
        adapter.notifyDataSetChanged();

        long selFileLen = 0;
        // The total is recomputed from disk on every toggle; paths that no longer exist or are not
        // files add 0.
        for (String path : selFilePathList) {
            File file = new File(path);
            if (file != null &&
                    file.exists() &&
                    file.isFile()) {
                selFileLen += file.length();
            }
        }

        // 计算已用空间是否大于等于云盘上传容量限制
        long cloudDiskLimitCapacity = CustomApp.getInstance().getCloudDiskLimitCapacity();
        String size = FileSizeUtil.formetFileSize(selFileLen);
        tvSelFile.setText(selFilePathList.size() + "个文件（" + size + "）");
        // If the cloud space already used plus the selected size reaches the limit, the capacity
        // dialog is shown and the upload button is left unchanged. The toggled selection still
        // stays in the list.
        if ((countUsedCloudCapacity() + selFileLen) >= cloudDiskLimitCapacity) {
            expandCapacity();
            return;
        }

        // Reached only when the quota check passed, so an empty selection disables upload and any
        // other selection enables it.
        if (selFilePathList.size() == 0) {
            btnUpload.setEnabled(false);
        } else {
            btnUpload.setEnabled(true);
        }

    }

    private void expandCapacity() {
        String msg = getResources().getString(R.string.expand_capacity);
        // The positive button opens UserCenterActivity with the is_expend_capacity flag, and this
        // screen stays open beneath it.
        new CommonDialog(activity, R.style.dialog, msg, new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent(activity, UserCenterActivity.class);
                intent.putExtra("is_expend_capacity", true);
                startActivity(intent);
            }
        }).setTitle("提示").setPositiveButton("扩容").show();
    }

    //计算云盘已用空间
    private long countUsedCloudCapacity() {
        // Used cloud space is the sum of the picture, video, document and audio usage values held
        // by CustomApp.
        long total = CustomApp.getInstance().getPicUsedCapacity() +
                CustomApp.getInstance().getVideoUsedCapacity() +
                CustomApp.getInstance().getDocUsedCapacity() +
                CustomApp.getInstance().getAudioUsedCapacity();
        return total;
    }

    /**
     * Linear search returning the index of an equal path, or -1 when absent.
     */
    private int findFilePosi(String filePath) {
        for (int i = 0; i < selFilePathList.size(); i++) {
            if (selFilePathList.get(i).equals(filePath)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * At the root every row is a real entry, so any index descends; elsewhere row 0 is the "up"
     * row, e.g. "/sdcard/Download/" with i = 0 becomes "/sdcard/" and its saved offset is dropped.
     */
    private void dealFolder(int i) {
        // Captured before curPath changes, so it describes the folder being left.
        int[] position = new int[]{scrollPos, scrollTop};

        if (curPath.equals(fileUtil.getSdCardRoot())) {
            posiMap.put(curPath, position);
            curPath += files.get(i).getName() + File.separator;
            files.clear();
        } else {
            if (i == 0) {
                File file = new File(curPath);
                files.clear();
                posiMap.remove(curPath);
                curPath = file.getParent() + File.separator;
            } else {
                posiMap.put(curPath, position);
                curPath = curPath + files.get(i).getName() + File.separator;
                files.clear();
            }
        }
        tvTitle.setText(curPath);
        // The listing is already filtered by the allowed types, and both loops below walk the same
        // result.
        ArrayList<File> f = fileUtil.getFileList(curPath, types);
        for (File file : f) {
            if (file.isDirectory()) {
                VoFile voFile = new VoFile();
                voFile.setFileType(0);
                voFile.setName(file.getName());
                voFile.setSel(false);
                files.add(voFile);
            }
        }
        // Folders are sorted first, then sorted files are inserted at index 0, so files appear
        // above folders.
        files = ObjSortTool.sortFiles(files);

        ArrayList<VoFile> fs = new ArrayList<VoFile>();
        for (File file : f) {
            if (file.isFile()) {
                VoFile voFile = new VoFile();
                voFile.setFileType(2);
                voFile.setName(file.getName());
                voFile.setFileLen(file.length());

                // Only in multi-choose mode are earlier picks re-marked from selFilePathList and
                // upload status checked, so returning to a folder shows prior selections.
                if (isMulChooseMode) {
                    int posiOfSelFile = findFilePosi(file.getAbsolutePath());
                    if (posiOfSelFile >= 0 && posiOfSelFile < selFilePathList.size()) {
                        voFile.setSel(true);
                    } else {
                        voFile.setSel(false);
                    }
                    //云盘比对是否上传完成
                    if(isFileUploaded(voFile)){
                        voFile.setUploadStatus(1);
                    }
                }
                fs.add(voFile);
            }
        }
        ArrayList<VoFile> after = ObjSortTool.sortFiles(fs);
        if (after.size() > 0) {
            files.addAll(0, after);
        }

        // The root gets no "up" row, which is why index 0 there is a real entry.
        if (!curPath.equals(fileUtil.getSdCardRoot())) {
            VoFile vo = new VoFile();
            vo.setFileType(1);
            vo.setName("返回上一级");
            vo.setSel(false);
            files.add(0, vo);
        }

        // A folder reached by going up has an entry saved from when it was left, so its scroll is
        // restored; newly entered folders start at the top.
        boolean isCur = posiMap.containsKey(curPath);
        lvFiles.setAdapter(adapter);
        if (isCur) {
            int spos = posiMap.get(curPath)[0];
            int stop = posiMap.get(curPath)[1];
            lvFiles.setSelectionFromTop(spos, stop);

        } else {
            lvFiles.setSelectionFromTop(0, 0);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // Extensions come from "file_type"; the list filter and the single-choose match both rely
        // on this array.
        types = intent.getStringArrayExtra("file_type");
        //云盘比对完成数据
        fileComparisonBeanList = CustomApp.getInstance().getFileComparisonBeanList();

        if (intent.hasExtra("is_mul_choose")) {
            isMulChooseMode = intent.getBooleanExtra("is_mul_choose", false);
        }

        // 设置Title为sdcard目录
        curPath = fileUtil.getSdCardRoot();
        posiMap = new HashMap<String, int[]>();
        tvTitle.setText(curPath);

        ArrayList<File> f = fileUtil.getFileList(curPath, types);
        files = new ArrayList<VoFile>();

        for (File file : f) {
            if (file.isDirectory()) {
                VoFile voFile = new VoFile();
                voFile.setFileType(0);
                voFile.setName(file.getName());
                voFile.setSel(false);
                files.add(voFile);
            }
        }
        files = ObjSortTool.sortFiles(files);

        ArrayList<VoFile> fs = new ArrayList<VoFile>();
        for (File file : f) {
            if (file.isFile()) {
                VoFile voFile = new VoFile();
                voFile.setFileType(2);
                voFile.setName(file.getName());
                voFile.setFileLen(file.length());
                voFile.setSel(false);
                //云盘比对是否上传完成
                if(isFileUploaded(voFile)){
                    voFile.setUploadStatus(1);
                }
                fs.add(voFile);
            }
        }
        ArrayList<VoFile> after = ObjSortTool.sortFiles(fs);
        if (after.size() > 0) {
            files.addAll(0, after);
        }
        // The adapter is built on the list object held at this point.
        adapter = new LocalFileListAdapter(this, files, isMulChooseMode);
        lvFiles.setAdapter(adapter);

        // Only multi-choose mode shows the bottom bar with the summary and upload button.
        if (isMulChooseMode) {
            showBottom();
            selFilePathList = new ArrayList<String>();
        } else {
            hideBottom();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Held Menu key repeats are swallowed; all other events follow normal dispatch.
        if (event.getRepeatCount() > 0) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so keys other than Back are consumed here as well.
        if (keyCode == event.KEYCODE_BACK) {
            back();
        }

        return true;
    }

    private void back() {

        // At the root, pending selections trigger a confirm dialog before leaving; with none, the
        // shared comparison data is cleared and the screen closes.
        if (curPath.equals(fileUtil.getSdCardRoot())) {
            // back to exit
            if (selFilePathList != null
                    && selFilePathList.size() > 0) {
                new CommonDialog(activity, R.style.dialog, "已选中 " + selFilePathList.size() + " 个文件，暂不上传？", new CommonDialog.OnPositiveListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        //关闭页面
                        finish();
                    }
                }).setTitle("提示").setPositiveButton("暂不上传").show();
            }else{
                //清空比对数据
                CustomApp.getInstance().setFileComparisonBeanList(null);
                //关闭页面
                finish();
            }
        } else {
            // Away from the root, row 0 is always the "up" row, so this moves to the parent
            // folder.
            dealFolder(0);
        }
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }


    /**
     * Returns true only when the comparison list is non-empty, the entry is a file (type 2) of
     * non-zero length and some comparison item has the same length; names are not compared, so
     * zero-length files never count as uploaded.
     */
    private boolean isFileUploaded(VoFile voFile) {
        if(fileComparisonBeanList == null){
            return false;
        }
        if(fileComparisonBeanList.size() == 0){
            return false;
        }
        if(voFile.getFileLen() == 0){
            return false;
        }
        for (FileComparisonBean item : fileComparisonBeanList) {
            if(voFile.getFileType() == 2 && voFile.getFileLen() == item.getFileLen()){
                return true;
            }
        }
        return false;
    }

}
