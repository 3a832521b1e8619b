/*
 * Lets the user pick which picture folders count as albums and saves that choice. initData gets
 * cached picture files from FileCacheInfoHelper, groups each existing file under the folder
 * FileDirTool.parseRootTwoLevelDir gives for its parent, and names each group. It then preselects
 * groups from the list AlbumDirCacheTool saved, or, when none is saved, the groups FileTypeUtil
 * treats as system albums, before sorting them into the ListView. Tapping a row opens
 * LocalAlbumPicActivity with that group's files. dirs is state shared by initData,
 * setItemSelStatus and back; on leaving, back gathers the selected root paths, saves them and
 * returns them with RESULT_OK only when they differ from the saved list.
 */
package com.ralretor.dongji.ui.activity.local.pic.dirsetting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.Const;
import com.ralretor.dongji.model.FileDirTool;
import com.ralretor.dongji.model.ObjSortTool;
import com.ralretor.dongji.model.bean.po.local.FileItem;
import com.ralretor.dongji.model.bean.vo.localpic.dirsetting.SettingPicAlbumDir;
import com.ralretor.dongji.model.cache.AlbumDirCacheTool;
import com.ralretor.dongji.model.cache.FileCacheInfoHelper;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.adapter.localpic.dirsetting.SettingPicDirListAdapter;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.FileTypeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingPicAlbumDirActivity extends BaseGestureActivity {
    private SettingPicAlbumDirActivity activity;
    private ImageButton ibBack;
    private ListView lvItems;
    private TextView tvEmpty;
    private ImageView ivEmpty;
    private String sdCardDir;
    private ArrayList<SettingPicAlbumDir> dirs;
    private SettingPicDirListAdapter adapter;
    private SwipeRefreshLayout srlLoading;
    /**
     * Ties startActivityForResult in gotoPicList to the check in onActivityResult.
     */
    private final int REQ_CODE_CHOOSE_PIC = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pic_dir);
        activity = this;
        initView();
        initData();
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
        // The pull-to-refresh gesture is off; only the spinner colour is set.
        srlLoading.setEnabled(false);
        srlLoading.setColorSchemeResources(R.color.blue);
        // Ripple drawables need API 21 (LOLLIPOP), so older systems keep the default list
        // selector.
        if (CustomApp.getInstance().getSysVerCode() >= Build.VERSION_CODES.LOLLIPOP) {
            lvItems.setSelector(R.drawable.ripple_bg_white);
        }
    }

    private void findView() {
        ibBack = findViewById(R.id.ib_back);
        lvItems = findViewById(R.id.lv_items);
        ivEmpty = findViewById(R.id.iv_empty);
        tvEmpty = findViewById(R.id.tv_empty);
        srlLoading = findViewById(R.id.srl_loading);
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gotoPicList(position);
            }
        });
    }

    /**
     * Public so callers outside this class can change a row's selection; position indexes dirs in
     * its sorted order and is not range-checked, so a bad index throws IndexOutOfBoundsException.
     */
    public void setItemSelStatus(int position, boolean sel) {
        if (dirs == null) {
            return;
        }
        SettingPicAlbumDir picAlbumDir = dirs.get(position);
        picAlbumDir.setSel(sel);
    }

    /**
     * The extra keys must match the ones LocalAlbumPicActivity.initData reads; "file_path" carries
     * the root path with its trailing separator.
     */
    private void gotoPicList(int position) {
        Intent intent = new Intent(activity, LocalAlbumPicActivity.class);
        SettingPicAlbumDir localPicAlbumDir = dirs.get(position);
        String dirName = localPicAlbumDir.getDirName();
        String rootDirPath = localPicAlbumDir.getRootDirPath();
        ArrayList<String> picFilePaths = localPicAlbumDir.getPicFilePaths();
        intent.putExtra("file_dir", dirName);
        intent.putExtra("file_path", rootDirPath);
        intent.putStringArrayListExtra("file_path_list", picFilePaths);
        startActivityForResult(intent, REQ_CODE_CHOOSE_PIC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK this clears CustomApp's cloud picture list and finishes directly, skipping
        // back(), so selection changes are not saved on this path.
        if (requestCode == REQ_CODE_CHOOSE_PIC) {
            if (resultCode == RESULT_OK) {
                CustomApp.getInstance().setCloudPicList(null);
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private void showEmpty() {
        ivEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setVisibility(View.VISIBLE);
    }

    private void hideEmpty() {
        ivEmpty.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key; only back leads anywhere.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    private void initData() {
        // Used only to build the path compared against each root path below.
        sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        FileCacheInfoHelper helper = new FileCacheInfoHelper(activity);
        List<FileItem> picFileList = helper.pickPicFiles();
        if (picFileList == null) {
            showEmpty();
            return;
        }
        if (picFileList.size() == 0) {
            showEmpty();
            return;
        }
        hideEmpty();

        SettingPicAlbumDir dir = null;
        dirs = new ArrayList<>();
        // Grouping example: if parseRootTwoLevelDir maps the parents of two files to the same path
        // P, the first file creates an entry keyed P plus a separator and the second is appended
        // to it, giving one row holding two paths.
        for (FileItem item : picFileList) {
            String path = item.getPath();
            File file = new File(path);
            // Skips cached paths that are no longer existing regular files.
            if (file.isFile()) {
                String justRootDirPath = FileDirTool.parseRootTwoLevelDir(file.getParent());
                // Entry keys, the comparison below and the saved selections all use this
                // trailing-separator form, so changing it would stop earlier saved paths from
                // matching.
                String rootDirPath = justRootDirPath + File.separator;
                // A linear scan over dirs for each file, so the cost grows with files times
                // folders.
                dir = findLocalPicAlbumDir(rootDirPath);
                if (dir == null) {
                    dir = new SettingPicAlbumDir();
                    dir.setRootDirPath(rootDirPath);
                    ArrayList<String> picFilePaths = new ArrayList<>();
                    picFilePaths.add(path);
                    dir.setPicFilePaths(picFilePaths);
                    dirs.add(dir);
                } else {
                    ArrayList<String> picFilePaths = dir.getPicFilePaths();
                    if (picFilePaths == null) {
                        picFilePaths = new ArrayList<>();
                    }
                    picFilePaths.add(path);
                    dir.setPicFilePaths(picFilePaths);
                }
            }
        }
        if (dirs == null) {
            showEmpty();
            return;
        }
        for (SettingPicAlbumDir localPicAlbumDir : dirs) {
            String rootDirPath = localPicAlbumDir.getRootDirPath();
            File f = new File(rootDirPath);
            // Built the same way as the keys so plain string equality works; that folder gets a
            // fixed display name and every other folder uses its last path segment.
            String rootWxDir = sdCardDir + File.separator + Const.WEIXIN_RELATIVE_DIR + File.separator;
            if (rootWxDir.equals(rootDirPath)) {
                localPicAlbumDir.setDirName("微信");
            } else {
                // java.io.File drops the trailing separator, so "/a/b/Camera/" gives the name
                // "Camera".
                localPicAlbumDir.setDirName(f.getName());
            }
        }
        // An absent or empty saved list falls back to the system album defaults; otherwise
        // selection is an exact string match against the saved paths.
        ArrayList<String> pickPicSavedList = AlbumDirCacheTool.pickPicAlbumDirList(activity);
        if (pickPicSavedList == null || pickPicSavedList.size() <= 0) {

            //默认选中系统相册目录
            for (SettingPicAlbumDir picAlbumDir : dirs) {
                String rootDirPath = picAlbumDir.getRootDirPath();
                boolean systemPicAlbum = FileTypeUtil.isInSystemPicAlbum(rootDirPath);
                if (systemPicAlbum) {
                    picAlbumDir.setSel(true);
                }
            }
        } else {
            for (SettingPicAlbumDir picAlbumDir : dirs) {
                String rootDirPath = picAlbumDir.getRootDirPath();
                // A saved path that no longer has pictures gets no row, so it drops out of the
                // list back saves next time.
                if (pickPicSavedList.contains(rootDirPath)) {
                    picAlbumDir.setSel(true);
                }
            }
        }
        // Sorting comes after selection; list click positions and setItemSelStatus indexes refer
        // to this sorted order.
        ObjSortTool.sortSettingPicAlbumDir(dirs);
        adapter = new SettingPicDirListAdapter(activity, dirs);
        lvItems.setAdapter(adapter);
    }

    /**
     * Returns the first entry whose root path equals findDirPath exactly, or null when dirs is
     * null, empty or has no match.
     */
    private SettingPicAlbumDir findLocalPicAlbumDir(String findDirPath) {
        if (dirs == null) {
            return null;
        }
        if (dirs.size() == 0) {
            return null;
        }
        for (SettingPicAlbumDir picAlbumDir : dirs) {
            if (picAlbumDir.getRootDirPath().equals(findDirPath)) {
                return picAlbumDir;
            }
        }
        return null;
    }

    private void back() {
        // When initData returned early no adapter exists, so back only finishes, with no result
        // and nothing saved.
        if (adapter != null && dirs != null
                && dirs.size() > 0) {
            ArrayList<String> selPicAlbumDirs = new ArrayList<>();
            for (SettingPicAlbumDir picAlbumDir : dirs) {
                boolean sel = picAlbumDir.isSel();
                if (sel) {
                    String selPath = picAlbumDir.getRootDirPath();
                    selPicAlbumDirs.add(selPath);
                }
            }
            if (selPicAlbumDirs.size() == 0) {
                // Returning here keeps the screen open until at least one folder is selected.
                Toaster.show(activity, "至少选择一个相册");
                return;
            }
            ArrayList<String> pickPicSavedList = AlbumDirCacheTool.pickPicAlbumDirList(activity);
            Intent intent = new Intent();
            intent.putStringArrayListExtra("file_path_list", selPicAlbumDirs);
            if (pickPicSavedList != null && pickPicSavedList.size() > 0) {
                //所选目录有变化时重新保存
                boolean sameDir = pickPicSavedList.containsAll(selPicAlbumDirs)
                        && selPicAlbumDirs.containsAll(pickPicSavedList);
                // The two containsAll checks compare as sets, ignoring order and duplicates: saved
                // [A, B] against selected [B, A] counts as the same, so nothing is saved, no
                // result is set and the caller receives RESULT_CANCELED.
                if (!sameDir) {
                    AlbumDirCacheTool.savePicAlbumDirList(activity, selPicAlbumDirs);
                    setResult(RESULT_OK, intent);
                }
            } else {
                // With nothing saved before, the selection is always saved and returned, even when
                // it equals the defaults.
                AlbumDirCacheTool.savePicAlbumDirList(activity, selPicAlbumDirs);
                setResult(RESULT_OK, intent);
            }
        }
        // Reached on every path except the empty-selection return.
        finish();
    }

    @Override
    protected void onBackPreviousGesture() {
        // The back gesture uses the same save-and-return logic as the back button and the back
        // key.
        back();
    }
}
