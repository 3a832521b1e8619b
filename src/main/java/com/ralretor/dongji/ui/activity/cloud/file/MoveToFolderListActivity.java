/*
 * Lets the user pick a destination folder for copying or moving selected cloud documents and
 * folders, then asks the file server to carry out the operation. The caller passes the mode, the
 * full list of folder paths, the source directory and the selected folder and file names as Intent
 * extras. dealData turns that path list into the rows of one directory level at a time, and item
 * clicks, the back key and the back gesture move curDir down or up. The scroll position of each
 * visited level is kept in posiMap so that returning to a parent restores it. The operation button
 * checks curDir as a target and posts a copy or move request. On success it hands the server's
 * response string back through setResult and finishes.
 */
package com.ralretor.dongji.ui.activity.cloud.file;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.ObjSortTool;
import com.ralretor.dongji.model.bean.to.respon.doc.OperaDocRespon;
import com.ralretor.dongji.model.bean.vo.cloud.doc.CloudFolder;
import com.ralretor.dongji.model.module.clouddoc.DirParser;
import com.ralretor.dongji.net.FileSvrRequestParamBuilder;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.adapter.cloud.doc.MoveToFolderListAdapter;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.toast.Toaster;

import java.util.ArrayList;
import java.util.HashMap;

public class MoveToFolderListActivity extends BaseGestureActivity {

    /**
     * Used as the Context for toasts, the progress dialog, requests and the adapter, including
     * inside the anonymous callbacks.
     */
    private MoveToFolderListActivity activity;

    private ImageButton ibClose;
    private TextView tvDir;
    private Button btnOperation;
    private ListView lvFolders;

    /**
     * Every folder path the caller supplied. dealData derives each level's children from this
     * list, so no request is made to list folders.
     */
    private ArrayList<String> folderList; //文件夹列表
    /**
     * Keyed by directory path, holding {first visible position, top offset of that row}. back()
     * removes the entry of the level it leaves, so a level re-entered from its parent opens at the
     * top.
     */
    private HashMap<String, int[]> posiMap = new HashMap<>(); //存放每个目录列表位置的集合
    private MoveToFolderListAdapter adapter;
    /**
     * Rows currently shown. List positions index straight into it, with the back row at index 0
     * below the root.
     */
    private ArrayList<CloudFolder> folders; //目录与文件集合

    private String curDir; //当前目录位置，顶层目录名为"dj_doc_root"
    /**
     * Both values are updated by the scroll listener and saved into posiMap by dealData for the
     * level being left.
     */
    private int scrollPos; //列表位置
    private int scrollTop; //列表项顶部位置

    /**
     * Source directory. copy and move refuse it as a target, and in move mode dealData hides the
     * selected folders when listing it.
     */
    private String selDir; //选中文件根目录
    private ArrayList<String> selFolderNames; //选中文件夹名称列表
    private ArrayList<String> selDocFileEncodeNames; //选中文档文件编码名列表

    /**
     * Read from the "is_copy_mode" extra. It picks the button label, whether selected folders are
     * hidden, and which request is sent.
     */
    private boolean isCopy = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_folder_list);
        activity = this;
        // initView must run first because initData sets the button text and fills lvFolders, which
        // need findView to have run.
        initView();
        initData();
    }

    private void findView() {
        ibClose = (ImageButton) findViewById(R.id.ib_close);
        tvDir = (TextView) findViewById(R.id.tv_dir);
        btnOperation = (Button) findViewById(R.id.btn_operation);
        lvFolders = (ListView) findViewById(R.id.lv_folders);
    }

    private void setListener() {
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lvFolders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // folders.get(i) matches the clicked row because the adapter is built from this
                // same list, back row included.
                CloudFolder folder = folders.get(i);
                int fileType = folder.getFileType();
                // Type 1 is a folder row built by dealData, and type 0 is the back row it puts
                // first.
                if (fileType == 1) {
                    String dirPath = folder.getDirPath();
                    dealData(dirPath);
                } else if (fileType == 0) {
                    back();
                }
            }
        });

        lvFolders.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // The first visible position is recorded only once scrolling stops.
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrollPos = lvFolders.getFirstVisiblePosition();
                }

                if (folders != null) {
                    // This is the top of the first visible child relative to the list, which is
                    // negative when that row is partly scrolled off, and 0 when the list has no
                    // children.
                    View view = lvFolders.getChildAt(0); //获取其第一个子项
                    scrollTop = (view != null) ? view.getTop() : 0;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        btnOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCopy) {
                    copy();
                } else {
                    move();
                }
            }
        });

    }

    private void copy() {
        // Copying into the source directory itself is refused.
        if (curDir.equals(selDir)) {
            Toaster.show(activity, "不可复制至当前目录");
            return;
        }

        // This also rejects a selected folder or any of its descendants. With selDir
        // "dj_doc_root/a", folder "b" and curDir "dj_doc_root/a/b/c", the prefix
        // "dj_doc_root/a/b/" matches. The added "/" keeps a sibling such as "dj_doc_root/a/bc"
        // allowed.
        if ((selFolderNames != null) && (selFolderNames.size() > 0)) {
            for (String folderName : selFolderNames) {
                String selFolderPath = selDir + "/" + folderName;
                if (curDir.equals(selFolderPath) || curDir.startsWith(selFolderPath + "/")) {
                    Toaster.show(activity, "目标文件夹是源文件夹的子文件夹");
                    return;
                }
            }
        }

        copyDocData();
    }

    /**
     * Applies the same two target checks as copy(), with move wording, before sending the move
     * request.
     */
    private void move() {
        if (curDir.equals(selDir)) {
            Toaster.show(activity, "不可移动至当前目录");
            return;
        }

        if ((selFolderNames != null) && (selFolderNames.size() > 0)) {
            for (String folderName : selFolderNames) {
                String selFolderPath = selDir + "/" + folderName;
                if (curDir.equals(selFolderPath) || curDir.startsWith(selFolderPath + "/")) {
                    Toaster.show(activity, "目标文件夹是源文件夹的子文件夹");
                    return;
                }
            }
        }

        moveDocData();
    }

    private void copyDocData() {
        ProgressDlg.getInstance().show(activity, "正在复制...", true);

        // Works on locals so that adding the trailing slash below does not alter selDir or curDir,
        // which are still compared elsewhere.
        String selDirValue = selDir;
        ArrayList<String> selFolderNameValues = selFolderNames;
        ArrayList<String> selDocFileEncodeNameValues = selDocFileEncodeNames;
        String curDirValue = curDir;

        // Both directories are sent with a trailing slash: "dj_doc_root/a" becomes
        // "dj_doc_root/a/", and a path already ending in "/" is left as is.
        if (!selDirValue.endsWith("/")) {
            selDirValue = selDirValue + "/";
        }
        if (!curDirValue.endsWith("/")) {
            curDirValue = curDirValue + "/";
        }

        String params = FileSvrRequestParamBuilder
                .buildCopyDocParams(selDirValue, selFolderNameValues, selDocFileEncodeNameValues, curDirValue);

        String addr = FileServerInterface.getCopyDocAddr();
        RequestHttpClient.post(activity, addr, params, copyRespCallback);
    }

    private HttpResponseCallback copyRespCallback = new HttpResponseCallback() {
        @Override
        public void onSuccess(String data) {
            // Results that arrive after the screen began finishing are ignored, so no toast or
            // setResult happens on a closing activity.
            if (isFinishing()) return;

            // A null body shows nothing, and the dialog is still dismissed in onFinish.
            if (data == null) return;

            OperaDocRespon respon = ResponseParser.parseOperaDocRespon(data);
            // Return code 0 means success. Any other code shows the server's message and keeps the
            // user on this screen to try again.
            if (respon.getRetCode() == 0) {
                Toaster.show(activity, "已拷贝");
                dealCopySuc(data);
            } else {
                Toaster.show(activity, "" + respon.getRetMsg());
            }
        }

        @Override
        public void onFailure(String msg) {
            if (isFinishing()) return;

            Toaster.show(activity, msg);
        }

        @Override
        public void onFinish() {
            // The progress dialog is dismissed even while finishing.
            ProgressDlg.getInstance().dismiss();

            if (isFinishing()) return;
        }
    };

    private void dealCopySuc(String data) {
        // The caller receives the raw response under "json_string", plus the mode flag so it can
        // tell a copy result from a move result.
        Intent intent = new Intent();
        intent.putExtra("json_string", data);
        intent.putExtra("is_copy_mode", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void moveDocData() {
        ProgressDlg.getInstance().show(activity, "正在移动...", true);

        String selDirValue = selDir;
        ArrayList<String> selFolderNameValues = selFolderNames;
        ArrayList<String> selDocFileEncodeNameValues = selDocFileEncodeNames;
        String curDirValue = curDir;

        if (!selDirValue.endsWith("/")) {
            selDirValue = selDirValue + "/";
        }
        if (!curDirValue.endsWith("/")) {
            curDirValue = curDirValue + "/";
        }

        String params = FileSvrRequestParamBuilder
                .buildMoveDocParams(selDirValue, selFolderNameValues, selDocFileEncodeNameValues, curDirValue);

        String addr = FileServerInterface.getMoveDocAddr();
        RequestHttpClient.post(activity, addr, params, moveRespCallback);
    }

    /**
     * Mirrors copyRespCallback, but on success it finishes through dealMoveSuc, which reports
     * is_copy_mode as false.
     */
    private HttpResponseCallback moveRespCallback = new HttpResponseCallback() {
        @Override
        public void onSuccess(String data) {
            if (isFinishing()) return;

            if (data == null) return;

            OperaDocRespon respon = ResponseParser.parseOperaDocRespon(data);
            if (respon.getRetCode() == 0) {
                Toaster.show(activity, "已移动");
                dealMoveSuc(data);
            } else {
                Toaster.show(activity, "" + respon.getRetMsg());
            }
        }

        @Override
        public void onFailure(String msg) {
            if (isFinishing()) return;

            Toaster.show(activity, msg);
        }

        @Override
        public void onFinish() {
            ProgressDlg.getInstance().dismiss();

            if (isFinishing()) return;
        }
    };

    private void dealMoveSuc(String data) {
        Intent intent = new Intent();
        intent.putExtra("json_string", data);
        intent.putExtra("is_copy_mode", false);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
        // Ripple drawables exist on the platform from API level 21, so the ripple backgrounds are
        // only applied at or above that code.
        if (CustomApp.getInstance().getSysVerCode() >= 21) {
            lvFolders.setSelector(R.drawable.ripple_bg_white);
            btnOperation.setBackgroundResource(R.drawable.ripple_bg);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        isCopy = intent.getBooleanExtra("is_copy_mode", false);
        if (isCopy) {
            btnOperation.setText(R.string.paste);
        } else {
            btnOperation.setText(R.string.move);
        }

        folderList = intent.getStringArrayListExtra("file_path_list");
        // The target starts equal to the source, so the button refuses any operation until the
        // user navigates elsewhere.
        selDir = curDir = intent.getStringExtra("file_dir");
        selFolderNames = intent.getStringArrayListExtra("folder_name_list");
        selDocFileEncodeNames = intent.getStringArrayListExtra("file_encode_name_list");

        // With a null or empty path list, nothing is listed and tvDir is never set. curDir stays
        // equal to selDir, so both copy and move refuse.
        if (folderList == null) {
            return;
        }

        if (folderList.size() == 0) {
            return;
        }

        posiMap = new HashMap<>();

        // Browsing always starts at the root, whatever the source directory. Because curDir is
        // still selDir here, this first call stores the starting {0, 0} position under selDir.
        dealData("dj_doc_root");
    }

    //处理目录、文件数据
    private void dealData(String dir) {
        // If the parser returns null, the method returns before touching posiMap, folders or
        // curDir, so the current level stays on screen.
        ArrayList<String> dirs = DirParser.parseDirs(dir + "/", folderList);
        if (dirs == null) {
            return;
        }

        // The position of the level being left is saved under the old curDir before curDir is
        // replaced at the end.
        int[] posiArray = {scrollPos, scrollTop};
        if (curDir != null) {
            posiMap.put(curDir, posiArray);
        }

        folders = new ArrayList<>();
        for (String d : dirs) {
            // Child paths are built from the parent, e.g. dir "dj_doc_root" and d "a" give
            // "dj_doc_root/a".
            String dPath = dir + "/" + d;
            CloudFolder folder = new CloudFolder();
            folder.setFileType(1);
            folder.setDirPath(dPath);
            folder.setDirName(d);
            folder.setFileOriginalName(d);
            folder.setFileLen(0L);
            folder.setLastModifiedTime(null);

            // Copy mode lists every folder, relying on copy() to refuse bad targets. Move mode
            // hides the selected folders only when listing selDir itself, so they cannot be
            // entered from there.
            if (isCopy) {
                folders.add(folder);
            } else {
                if (dir.equals(selDir)) {
                    if (!selFolderNames.contains(d)) {
                        folders.add(folder);
                    }
                } else {
                    folders.add(folder);
                }
            }
        }

        //排序文件夹
        folders = ObjSortTool.sortCloudFolders(folders);

        //非第一级目录添加一个表示向后目录返回的目录
        if (!dir.equals("dj_doc_root")) {
            // The back row is inserted after sorting so it always stays first.
            CloudFolder folder = new CloudFolder();
            folder.setFileType(0);
            folders.add(0, folder);
        }

        adapter = new MoveToFolderListAdapter(activity, folders);
        lvFolders.setAdapter(adapter);

        // A level visited before is restored to its saved row and offset. Otherwise the list
        // starts at the top.
        if (posiMap.containsKey(dir)) {
            int scrPos = posiMap.get(dir)[0];
            int scrTop = posiMap.get(dir)[1];
            lvFolders.setSelectionFromTop(scrPos, scrTop); //实现记忆ListView的位置
        } else {
            lvFolders.setSelectionFromTop(0, 0); //从头部开始
        }

        // curDir changes only after the old position was stored and the new rows are shown.
        curDir = dir;
        setCurDir();
    }

    private void setCurDir() {
        // The first branch takes every path starting with the root name, so "dj_doc_root/a/b"
        // shows as "/a/b" and the root itself shows as an empty string.
        if (curDir.startsWith("dj_doc_root")) {
            tvDir.setText(curDir.substring(11));
        } else if (curDir.startsWith("dj_doc_root/")) {
            tvDir.setText(curDir.substring(12));
        } else {
            tvDir.setText(curDir);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Repeated events from a held menu key are consumed. All other events go to the default
        // dispatch.
        if (event.getRepeatCount() > 0) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key moves up one level instead of closing the screen. Returning true for every
        // key keeps all key-down events from default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //按下返回键
            back();
        }
        return true;
    }

    private void back() {
        if (curDir != null) {
            // At the root, back closes without a result.
            if (curDir.equals("dj_doc_root")) {
                finish();
            } else if (curDir.contains("/")) {
                // Dropping the saved position of the level being left means entering it again
                // starts at the top. For example, "dj_doc_root/a/b" goes to "dj_doc_root/a".
                posiMap.remove(curDir);
                int p = curDir.lastIndexOf("/");
                String prevDir = curDir.substring(0, p);
                dealData(prevDir);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onBackPreviousGesture() {
        // The base class's back gesture navigates exactly like the back key.
        back();
    }

}
