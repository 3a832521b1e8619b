/*
 * Lists the folders that hold local videos so the user can choose which ones to back up. initData
 * takes video files from FileCacheInfoHelper and groups them by a folder key from
 * FileDirTool.parseRootTwoLevelDir. It then names each group, preselects groups from the cached
 * choice or the system album rule, and sorts them. Tapping a row opens LocalAlbumVideoActivity
 * with that group's paths; a RESULT_OK from it clears the cached cloud list and closes this screen
 * with RESULT_OK. Leaving through back() collects the checked folders and refuses to close if none
 * is checked. It saves and returns them only when they differ from the cached set.
 */
package com.ralretor.dongji.ui.activity.local.video.dirsetting;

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
import com.ralretor.dongji.model.bean.vo.localvideo.dirsetting.SettingVideoAlbumDir;
import com.ralretor.dongji.model.cache.AlbumDirCacheTool;
import com.ralretor.dongji.model.cache.FileCacheInfoHelper;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.adapter.localvideo.dirsetting.SettingVideoDirListAdapter;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.FileTypeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingVideoAlbumDirActivity extends BaseGestureActivity {
    private SettingVideoAlbumDirActivity activity;
    private ImageButton ibBack;
    private ListView lvItems;
    private ImageView ivEmpty;
    private TextView tvEmpty;
    private SwipeRefreshLayout srlLoading;

    private String sdCardDir;
    private SettingVideoDirListAdapter adapter;
    /**
     * Request code that ties the LocalAlbumVideoActivity launch to its result in onActivityResult.
     */
    private final int REQ_CODE_CHOOSE_VIDEO = 10001;
    private ArrayList<SettingVideoAlbumDir> dirs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_video_dir);
        activity = SettingVideoAlbumDirActivity.this;
        initView();
        initData();
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
        // Pull-to-refresh is switched off; the layout is only given its colour here.
        srlLoading.setEnabled(false);
        srlLoading.setColorSchemeResources(R.color.blue);
        // The ripple selector is only set from API 21 on; older versions keep the default list
        // selector.
        if (CustomApp.getInstance().getSysVerCode() >= Build.VERSION_CODES.LOLLIPOP) {
            lvItems.setSelector(R.drawable.ripple_bg_white);
        }
    }

    private void findView() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        lvItems = (ListView) findViewById(R.id.lv_items);
        ivEmpty = (ImageView) findViewById(R.id.iv_empty);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        srlLoading = (SwipeRefreshLayout) findViewById(R.id.srl_loading);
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
                gotoVideoList(position);
            }
        });
    }

    /**
     * Sets the checked flag of the group at position in dirs, the list the adapter shows. It does
     * nothing before initData has built that list.
     */
    public void setItemSelStatus(int position, boolean status) {
        if (dirs == null) {
            return;
        }
        dirs.get(position).setSel(status);
    }

    /**
     * Passes the group's name, folder key and video paths under the extra keys that
     * LocalAlbumVideoActivity reads, and waits for its result.
     */
    private void gotoVideoList(int position) {
        Intent intent = new Intent(activity, LocalAlbumVideoActivity.class);
        SettingVideoAlbumDir item = dirs.get(position);
        String dirName = item.getDirName();
        String rootDirPath = item.getRootDirPath();
        ArrayList<String> videoFilePaths = item.getVideoFilePaths();
        intent.putExtra("file_dir", dirName);
        intent.putExtra("file_path", rootDirPath);
        intent.putStringArrayListExtra("file_path_list", videoFilePaths);
        startActivityForResult(intent, REQ_CODE_CHOOSE_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_CHOOSE_VIDEO) {
            if (resultCode == RESULT_OK) {
                // Clearing the cached cloud list makes the next reader fetch it again rather than
                // use stale upload data.
                CustomApp.getInstance().setCloudVideoList(null);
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
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    private void initData() {
        sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        FileCacheInfoHelper fileCacheInfoHelper = new FileCacheInfoHelper(activity);
        List<FileItem> localVideoFileList = fileCacheInfoHelper.pickVideoFiles();
        // Without any cached video files, the empty state shows, dirs stays null and no adapter is
        // set, so back() just finishes.
        if (localVideoFileList == null) {
            showEmpty();
            return;
        }
        if (localVideoFileList.size() == 0) {
            showEmpty();
            return;
        }

        hideEmpty();
        dirs = new ArrayList<>();

        for (FileItem fileItem : localVideoFileList) {
            String filePath = fileItem.getPath();
            File videoFile = new File(filePath);
            // Paths that are no longer regular files, such as deleted entries, are skipped and
            // join no group.
            if (videoFile.isFile()) {
                String videoParentDir = videoFile.getParent();
                // Whatever parseRootTwoLevelDir returns, with a separator appended, is the group
                // key. It is compared with earlier keys, with the cached selections and with the
                // special folder below, so all of them must share this trailing-separator form.
                videoParentDir = FileDirTool.parseRootTwoLevelDir(videoParentDir);
                videoParentDir = videoParentDir + File.separator;

                // Linear search over the groups built so far; the first group with an equal key
                // gets the file.
                SettingVideoAlbumDir album = findLocalVideoAlbumDir(videoParentDir);
                if (album == null) {
                    SettingVideoAlbumDir item = new SettingVideoAlbumDir();
                    item.setRootDirPath(videoParentDir);

                    ArrayList<String> videoPaths = new ArrayList<>();
                    videoPaths.add(filePath);
                    item.setVideoFilePaths(videoPaths);

                    dirs.add(item);
                } else {

                    // A group found here was created with a path list, but a null list is still
                    // replaced so the add cannot fail.
                    ArrayList<String> videoPaths = album.getVideoFilePaths();
                    if (videoPaths == null) {
                        videoPaths = new ArrayList<>();
                    }

                    videoPaths.add(filePath);
                    album.setVideoFilePaths(videoPaths);
                }
            }
        }

        if (dirs == null) {
            showEmpty();
            return;
        }

        // Display names are set after grouping, once per group. The folder at
        // Const.WEIXIN_RELATIVE_DIR under external storage gets a fixed label, and every other
        // group uses the last part of its key path.
        for (SettingVideoAlbumDir item : dirs) {
            String rootDirPath = item.getRootDirPath();
            File rootDir = new File(rootDirPath);
            if ((sdCardDir + File.separator + Const.WEIXIN_RELATIVE_DIR + File.separator).equals(rootDirPath)) {
                item.setDirName("微信");
            } else {
                item.setDirName(rootDir.getName());
            }
        }

        //从缓存获取
        ArrayList<String> AlbumDirList = AlbumDirCacheTool.pickVideoAlbumDirList(activity);
        // A non-empty cached choice decides the preselection by exact key match; cached folders
        // that no longer hold videos are simply not shown.
        if (AlbumDirList != null && AlbumDirList.size() > 0) {
            for (SettingVideoAlbumDir configDir : dirs) {
                if (AlbumDirList.contains(configDir.getRootDirPath())) {
                    configDir.setSel(true);
                }
            }
        } else {
            // With no cached choice, every group that FileTypeUtil.isInSystemVideoAlbum accepts
            // starts checked.
            for (SettingVideoAlbumDir configDir : dirs) {
                if (FileTypeUtil.isInSystemVideoAlbum(configDir.getRootDirPath())) {
                    configDir.setSel(true);
                }
            }
        }

        //视频集目录列表排序
        ObjSortTool.sortSettingVideoAlbumDir(dirs);
        adapter = new SettingVideoDirListAdapter(activity, dirs);
        lvItems.setAdapter(adapter);
    }

    /**
     * Returns null when there are no groups yet, so the first file always creates a new group.
     */
    private SettingVideoAlbumDir findLocalVideoAlbumDir(String videoParentDir) {
        if (dirs == null) {
            return null;
        }
        if (dirs.size() == 0) {
            return null;
        }
        SettingVideoAlbumDir result = null;
        for (SettingVideoAlbumDir item : dirs) {
            String rootDir = item.getRootDirPath();
            if (rootDir.equals(videoParentDir)) {
                result = item;
                break;
            }
        }
        return result;
    }

    /**
     * The adapter check means the selection logic only runs once initData has shown a list;
     * otherwise the activity just finishes.
     */
    private void back() {
        if (adapter != null) {
            if (dirs != null) {
                if (dirs.size() > 0) {
                    ArrayList<String> selRootDirPaths = new ArrayList<>();
                    for (SettingVideoAlbumDir item : dirs) {
                        if (item.isSel()) {
                            selRootDirPaths.add(item.getRootDirPath());
                        }
                    }

                    // With nothing checked, a toast asks for at least one folder and the screen
                    // stays open.
                    if (selRootDirPaths.size() == 0) {
                        Toaster.show(activity, "至少选择一个视频集");
                        return;
                    }

                    ArrayList<String> AlbumDirList = AlbumDirCacheTool.pickVideoAlbumDirList(activity);
                    Intent intent = new Intent();
                    //返回备份视频目录
                    intent.putStringArrayListExtra("file_path_list", selRootDirPaths);
                    if (AlbumDirList != null) {
                        if (AlbumDirList.size() > 0) {
                            // The sets count as equal when each contains the other. For example,
                            // cached [A, B] and checked [B, A] are equal, so nothing is saved, no
                            // result is set, and the caller gets RESULT_CANCELED.
                            boolean donothing = AlbumDirList.containsAll(selRootDirPaths) && selRootDirPaths.containsAll(AlbumDirList);
                            if (!donothing) {
                                AlbumDirCacheTool.saveVideoAlbumDirList(activity, selRootDirPaths);
                                setResult(RESULT_OK, intent);
                            }
                        } else {
                            // With no cached choice yet, any non-empty selection is saved and
                            // returned.
                            AlbumDirCacheTool.saveVideoAlbumDirList(activity, selRootDirPaths);
                            setResult(RESULT_OK, intent);
                        }
                    } else {
                        AlbumDirCacheTool.saveVideoAlbumDirList(activity, selRootDirPaths);
                        setResult(RESULT_OK, intent);
                    }
                }
            }
        }
        // Finishes on every path except the empty-selection toast.
        finish();
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
