/*
 * Lets the user browse a cloud document folder tree and pick the destination for copying or moving
 * the selected folders and files. The tree comes from the path list passed in the launching
 * Intent, and browsing starts at "dj_doc_root". Tapping a folder row enters that folder; the up
 * row, the back key or the back gesture go to its parent. curDir is both the folder on screen and
 * the destination, and selDir keeps the source folder. The operation button posts a copy or move
 * request to the file server; on success the raw response JSON and the mode go back to the caller,
 * and the screen closes.
 */
package com.ralretor.dongji.ui.activity.cloud.doc;

import android.content.Intent;
import android.os.Build;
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
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.FileSvrRequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.adapter.cloud.doc.MoveToFolderListAdapter;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.toast.Toaster;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择移动到哪个文件夹
 */
public class MoveToFolderListActivity extends BaseGestureActivity {

    private MoveToFolderListActivity activity;
    //来自文件路径列表
    private ArrayList<String> folderList;
    //当前要显示的内容
    private ArrayList<CloudFolder> folders;
    //记录当前目录
    private String curDir;
    //记录选项目录
    private String selDir;
    //按钮是否是复制
    private boolean isCopy = false;
    //选择的文件夹名称
    private ArrayList<String> selFolderNames;
    //选择的文件名称
    private ArrayList<String> selDocFileNames;

    private MoveToFolderListAdapter adapter;

    private ImageButton ibClose;

    private TextView tvDir;

    private Button btnOperation;

    private ListView lvFolders;
    private int scrollPos;
    private int scrollTop;
    /**
     * Maps a directory path to the {scrollPos, scrollTop} pair captured while it was on screen;
     * dealData writes entries and back() removes them.
     */
    private HashMap<String, int[]> posiMap = new HashMap<>();//<目录, <scrollPos, scrollTop>>

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_folder_list);
        activity = this;
        initView();
        initData();
    }

    private void findView() {
        ibClose = findViewById(R.id.ib_close);
        tvDir = findViewById(R.id.tv_dir);
        btnOperation = findViewById(R.id.btn_operation);
        lvFolders = findViewById(R.id.lv_folders);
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes folders directly, so the adapter must always be built from this same
                // list, as dealData does.
                CloudFolder f = folders.get(position);
                int fileType = f.getFileType();

                // Type 1 rows are folders built in dealData; type 0 is the up row that dealData
                // inserts at index 0 for any folder below the root.
                if (fileType == 1) { //folder
                    String fullName = f.getFileServerName();
                    dealData(fullName);
                } else if (fileType == 0) { //up
                    back();
                }
            }
        });

        lvFolders.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The first visible index is recorded only once scrolling stops, while the pixel
                // offset below is refreshed on every state change.
                if (scrollState == SCROLL_STATE_IDLE) {
                    scrollPos = lvFolders.getFirstVisiblePosition();
                }
                if (folders != null) {
                    View v = lvFolders.getChildAt(0);
                    // The top of the first child view is negative when that row is partly scrolled
                    // off; with no child on screen it falls back to 0.
                    scrollTop = (v == null) ? 0 : v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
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

    // 复制
    private void copy() {
        // curDir is the folder now on screen, which is the destination, and selDir is where the
        // selection came from.
        if (curDir.equals(selDir)) {
            Toaster.show(activity, "不可复制至当前目录");
            return;
        }
        if (selFolderNames != null && selFolderNames.size() > 0) {
            for (String name : selFolderNames) {
                String srcFolder = selDir + "/" + name;
                // The trailing "/" keeps sibling names apart. With selDir "dj_doc_root/a" and name
                // "b", srcFolder is "dj_doc_root/a/b": a curDir of "dj_doc_root/a/b/c" is refused,
                // but "dj_doc_root/a/bc" passes.
                if (curDir.equals(srcFolder) || curDir.startsWith(srcFolder + "/")) {
                    Toaster.show(activity, "目标文件夹是源文件夹的子文件夹");
                    return;
                }
            }
        }
        // Reached only when the destination differs from the source and lies inside none of the
        // selected folders.
        copyDocData();
    }

    // 移动
    private void move() {
        if (curDir.equals(selDir)) {
            Toaster.show(activity, "不可移动至当前目录");
            return;
        }
        if (selFolderNames != null && selFolderNames.size() > 0) {
            for (String name : selFolderNames) {
                String srcFolder = selDir + "/" + name;
                // Same nesting check as in copy(): a folder cannot be moved into itself or into
                // any of its descendants.
                if (curDir.equals(srcFolder) || curDir.startsWith(srcFolder + "/")) {
                    Toaster.show(activity, "目标文件夹是源文件夹的子文件夹");
                    return;
                }
            }
        }
        moveDocData();
    }

    // 复制数据
    private void copyDocData() {
        ProgressDlg.getInstance().show(activity, "正在复制...", true);
        String srcDir = selDir;
        ArrayList<String> srcDirList = selFolderNames;
        ArrayList<String> srcFiles = selDocFileNames;
        String dstDir = curDir;
        // Both paths get exactly one trailing "/" before the request is built, so "dj_doc_root/a"
        // becomes "dj_doc_root/a/" and "dj_doc_root/a/" stays unchanged.
        if (!srcDir.endsWith("/")) {
            srcDir += "/";
        }
        if (!dstDir.endsWith("/")) {
            dstDir += "/";
        }
        String param = FileSvrRequestParamBuilder.buildCopyDocParams(srcDir, srcDirList, srcFiles, dstDir);
        String addr = FileServerInterface.getCopyDocAddr();
        RequestHttpClient.post(activity, addr, param, copyRespCallback);
    }

    private HttpResponseCallback copyRespCallback = new HttpResponseCallback() {

        @Override
        public void onSuccess(String responseMsg) {
            // A null body returns without a toast or result, leaving the screen open.
            if (responseMsg == null) return;
            OperaDocRespon respon = ResponseParser.parseOperaDocRespon(responseMsg);
            // A retCode of 0 is the only success case; any other code shows the server's retMsg,
            // and the "" prefix turns a null message into the text "null".
            if (respon.getRetCode() == 0) {
                Toaster.show(activity, "已拷贝");
                dealCopySuc(responseMsg);
            } else {
                Toaster.show(activity, "" + respon.getRetMsg());
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            Toaster.show(activity, errorMsg);
        }

        @Override
        public void onFinish() {
            // Dismisses the progress dialog that copyDocData showed before posting.
            ProgressDlg.getInstance().dismiss();
        }
    };

    private void dealCopySuc(String responseMsg) {
        Intent intent = new Intent();
        // The caller gets the unparsed server response under "json_string", with "is_copy_mode"
        // telling it which operation ran.
        intent.putExtra("json_string", responseMsg);
        intent.putExtra("is_copy_mode", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    // 移动数据
    private void moveDocData() {
        // Mirrors copyDocData but sends the move parameters to the move address and answers
        // through moveRespCallback.
        ProgressDlg.getInstance().show(activity, "正在移动...", true);
        String srcDir = selDir;
        ArrayList<String> srcDirList = selFolderNames;
        ArrayList<String> srcFiles = selDocFileNames;
        String dstDir = curDir;
        if (!srcDir.endsWith("/")) {
            srcDir += "/";
        }
        if (!dstDir.endsWith("/")) {
            dstDir += "/";
        }
        String param = FileSvrRequestParamBuilder.buildMoveDocParams(srcDir, srcDirList, srcFiles, dstDir);
        String addr = FileServerInterface.getMoveDocAddr();
        RequestHttpClient.post(activity, addr, param, moveRespCallback);
    }

    private HttpResponseCallback moveRespCallback = new HttpResponseCallback() {

        @Override
        public void onSuccess(String responseMsg) {
            if (responseMsg == null) return;
            OperaDocRespon respon = ResponseParser.parseOperaDocRespon(responseMsg);
            // The success path hands the response to dealMoveSuc, which also closes the screen; an
            // error code keeps the user here to pick again.
            if (respon.getRetCode() == 0) {
                Toaster.show(activity, "已移动");
                dealMoveSuc(responseMsg);
            } else {
                Toaster.show(activity, "" + respon.getRetMsg());
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            Toaster.show(activity, errorMsg);
        }

        @Override
        public void onFinish() {
            ProgressDlg.getInstance().dismiss();
        }
    };

    private void dealMoveSuc(String responseMsg) {
        Intent intent = new Intent();
        intent.putExtra("json_string", responseMsg);
        intent.putExtra("is_copy_mode", false);
        setResult(RESULT_OK, intent);
        finish();
    }


    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        //查找控件
        findView();
        //设置监听
        setListener();
        //android 5.0及以上版本使用系统自带水波纹效果
        if (CustomApp.getInstance().getSysVerCode() >= Build.VERSION_CODES.LOLLIPOP) {
            lvFolders.setSelector(R.drawable.ripple_bg_white);
            btnOperation.setBackgroundResource(R.drawable.ripple_bg);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // Defaults to move mode when the extra is absent; the button label and the later filtering
        // depend on this flag.
        isCopy = intent.getBooleanExtra("is_copy_mode", false);
        if (isCopy) {
            btnOperation.setText(R.string.paste);
        } else {
            btnOperation.setText(R.string.move);
        }
        folderList = intent.getStringArrayListExtra("file_path_list");
        curDir = intent.getStringExtra("file_dir");
        // selDir keeps the starting folder as the source, while curDir changes as the user
        // browses.
        selDir = curDir;
        selFolderNames = intent.getStringArrayListExtra("folder_name_list");
        selDocFileNames = intent.getStringArrayListExtra("file_name_list");
        // With a null or empty path list, nothing is listed.
        if (folderList == null) {
            return;
        }
        if (folderList.size() == 0) {
            return;
        }
        // Browsing always starts at the root, whatever folder "file_dir" named.
        posiMap = new HashMap<>();
        dealData("dj_doc_root");
    }

    private void dealData(String fullName) {
        // DirParser supplies the names to list under fullName from the full path list; a null
        // result leaves the current list and curDir unchanged.
        ArrayList<String> dirList = DirParser.parseDirs(fullName + "/", folderList);
        if (dirList == null) {
            return;
        }
        // Captures the scroll offsets of the list now on screen before the adapter is replaced.
        int[] arr = new int[]{scrollPos, scrollTop};
        if (curDir != null) {
            posiMap.put(curDir, arr);
        }
        folders = new ArrayList<>();
        for (String name : dirList) {
            // Each row keeps its full path as the server name and only the last segment as the
            // display name. For example, "dj_doc_root/a" with name "b" gives the path
            // "dj_doc_root/a/b".
            String filePath = fullName + "/" + name;
            CloudFolder folder = new CloudFolder();
            folder.setFileType(1);
            folder.setFileServerName(filePath);
            folder.setFileShowName(name);
            folder.setFileSize(0L);
            folder.setLastModified(0L);
            if (isCopy) {
                folders.add(folder);
            } else {
                // In move mode, while curDir (still the previous folder here) equals selDir,
                // folders whose names are in selFolderNames are left out of the list.
                if (curDir.equals(selDir)) {
                    if (!selFolderNames.contains(name)) {
                        folders.add(folder);
                    }
                } else {
                    folders.add(folder);
                }
            }
        }
        // Sorting runs before the up row is added, so that row always stays first.
        folders = ObjSortTool.sortCloudFolders(folders);
        if (!fullName.equals("dj_doc_root")) {
            CloudFolder folder = new CloudFolder();
            folder.setFileType(0);
            folders.add(0, folder);
        }
        adapter = new MoveToFolderListAdapter(activity, folders);
        lvFolders.setAdapter(adapter);
        // curDir has not yet been set to fullName here, so the lookup uses the key written just
        // above or kept from earlier.
        if (posiMap.containsKey(curDir)) {
            int position = posiMap.get(curDir)[0];
            int top = posiMap.get(curDir)[1];
            lvFolders.setSelectionFromTop(position, top);
        } else {
            lvFolders.setSelectionFromTop(0, 0);
        }
        // curDir is updated only after the list is rebuilt; copy(), move() and back() read it as
        // the folder on screen.
        curDir = fullName;
        setCurDir();
    }

    private void setCurDir() {
        if (curDir.startsWith("dj_doc_root")) {
            // Strips the 11-character "dj_doc_root" prefix, so "dj_doc_root/a/b" shows "/a/b" and
            // the root shows an empty path.
            tvDir.setText(curDir.substring(11));
        } else if (curDir.startsWith("dj_doc_root/")) {
            tvDir.setText(curDir.substring(12));
        } else {
            tvDir.setText(curDir);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Repeated MENU key events are consumed, so holding the key does nothing.
        if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        // Every key is reported as handled; only BACK has any effect, and it goes through back()
        // instead of closing the screen directly.
        return true;
    }

    private void back() {
        if (curDir != null) {
            // At the root, or with no folder set, the screen closes without setting a result.
            if (curDir.equals("dj_doc_root")) {
                finish();
            } else if (curDir.contains("/")) {
                posiMap.remove(curDir);
                int pos = curDir.lastIndexOf("/");
                // Drops the last path segment, so "dj_doc_root/a/b" goes to "dj_doc_root/a". A
                // non-root curDir without "/" is left as it is.
                dealData(curDir.substring(0, pos));
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onBackPreviousGesture() {
        // The back gesture from the base class follows the same path as the BACK key and the up
        // row.
        back();
    }
}
