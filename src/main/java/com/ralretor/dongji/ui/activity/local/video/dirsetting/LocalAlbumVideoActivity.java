/*
 * Shows the video files whose paths arrive in the launching intent as a four-column grid. Files
 * whose byte length matches an item in the app's cached cloud video list are marked as uploaded.
 * initData builds one LocalVideoVo per path, sorts the list by last-modified time, sets the upload
 * flags and hands the list to the adapter. parseVideoDuration then runs calculateDuration on a new
 * thread, which writes durations into the same item objects the adapter holds. It then posts to
 * loadVideoDurationHandler so the grid redraws. The back key, the back button and the back gesture
 * all just finish the activity.
 */
package com.ralretor.dongji.ui.activity.local.video.dirsetting;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.ObjSortTool;
import com.ralretor.dongji.model.bean.to.respon.video.VideoDataItem;
import com.ralretor.dongji.model.bean.vo.localvideo.LocalVideoVo;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.adapter.localvideo.dirsetting.LocalAlbumVideoListAdapter;
import com.ralretor.dongji.ui.decoration.GridSpacingItemDecoration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class LocalAlbumVideoActivity extends BaseGestureActivity {
    private LocalAlbumVideoActivity activity;
    private ImageButton ibBack;
    private ImageView ivEmpty;
    private TextView tvEmpty;
    private RecyclerView rvVideo;

    //视频类目名称
    private String dirName;
    //现在根目录路径
    private String dirPath;
    private ArrayList<LocalVideoVo> videoList;
    private LocalAlbumVideoListAdapter adapter;

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity. The background duration thread uses it to get the redraw onto that thread.
     */
    private Handler loadVideoDurationHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_album_video);
        activity = this;
        initView();
        initData();
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
        // With the item animator removed, the full-list refresh after durations arrive redraws the
        // cells without the default change animation.
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(4, 6, false);
        GridLayoutManager manager = new GridLayoutManager(activity, 4);
        rvVideo.setLayoutManager(manager);
        rvVideo.setItemAnimator(null);
        rvVideo.addItemDecoration(itemDecoration);
    }

    private void findView() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        ivEmpty = (ImageView) findViewById(R.id.iv_empty);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        rvVideo = (RecyclerView) findViewById(R.id.rv_video);
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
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
        // Returns true for every key code, so no key event falls through to the default handling;
        // only the back key does anything.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent.hasExtra("file_dir")) {
            dirName = intent.getStringExtra("file_dir");
        }

        if (intent.hasExtra("file_path")) {
            dirPath = intent.getStringExtra("file_path");
        }

        ArrayList<String> pathList = null;
        if (intent.hasExtra("file_path_list")) {
            pathList = intent.getStringArrayListExtra("file_path_list");
        }

        // With no list or an empty list, the empty state is shown and no adapter is created, so
        // the duration thread never starts.
        if (pathList == null) {
            showEmpty();
            return;
        }

        if (pathList.size() == 0) {
            showEmpty();
            return;
        }

        hideEmpty();
        videoList = new ArrayList<>();
        // The file is only stat-ed here (size and modification time); the video itself is first
        // opened later, by calculateDuration.
        for (String imgPath : pathList) {
            File file = new File(imgPath);
            long imgLastModified = file.lastModified();
            long imgFileLen = file.length();
            LocalVideoVo localVideoVo = new LocalVideoVo();
            localVideoVo.setLastModifiedLn(imgLastModified);
            localVideoVo.setFileName(file.getName());
            localVideoVo.setPath(imgPath);
            // 0 is the not-uploaded default; the cloud check below raises it to 1.
            localVideoVo.setUploadStatus(0);
            localVideoVo.setFileLen(imgFileLen);
            localVideoVo.setShowChk(true);
            localVideoVo.setFileLen(file.length());
            videoList.add(localVideoVo);
        }

        if (videoList == null) {
            showEmpty();
            return;
        }

        // Sorting happens before the adapter is built, so the first layout already shows the final
        // order.
        ObjSortTool.sortVideoListByLastModified(videoList);
        ArrayList<VideoDataItem> cloudVideoList = CustomApp.getInstance().getCloudVideoList();
        // A null or empty cloud list leaves every item at status 0.
        if (cloudVideoList != null) {
            if (cloudVideoList.size() > 0) {
                for (LocalVideoVo item : videoList) {
                    boolean isContainInCloudVideoList = isContain(item, cloudVideoList);
                    if (isContainInCloudVideoList) {
                        item.setUploadStatus(1);
                    }
                }
            }
        }

        adapter = new LocalAlbumVideoListAdapter(activity, videoList);
        rvVideo.setAdapter(adapter);

        //后台计算视频时长
        parseVideoDuration();
    }

    /**
     * 计算视频时长
     */
    private void parseVideoDuration() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                calculateDuration();
            }
        }).start();
    }

    /**
     * Reads each item's duration in milliseconds by preparing a MediaPlayer on its path, one file
     * at a time. The durations are written straight into the list items. success counts the files
     * that could be read.
     */
    private void calculateDuration() {
        int success = 0;

        if (videoList != null) {
            if (videoList.size() > 0) {
                for (LocalVideoVo item : videoList) {
                    String filePath = item.getPath();
                    MediaPlayer mediaPlayer = null;
                    try {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(filePath);
                        // prepare() is the synchronous form and blocks until the file is parsed,
                        // which is why this runs off the UI thread.
                        mediaPlayer.prepare();
                        int duration = mediaPlayer.getDuration();
                        item.setDuration(duration);
                        success++;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (mediaPlayer != null) {
                            // Releasing in finally frees the native player for every file, whether
                            // preparing it succeeded or not.
                            mediaPlayer.release();
                        }
                    }
                }
            }
        }

        // If no file could be read, no redraw is posted.
        if (success > 0) {
            loadVideoDurationHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Matches by byte length alone. For example, a local file of 1048576 bytes counts as uploaded
     * if any cloud item also reports 1048576, whatever its name. The loop stops at the first
     * match.
     */
    private boolean isContain(LocalVideoVo localVideoVo, ArrayList<VideoDataItem> cloudVideoList) {
        boolean isFind = false;
        for (VideoDataItem item : cloudVideoList) {
            long fileLen = item.getFileLen();
            long localFileLen = localVideoVo.getFileLen();
            if (localFileLen == fileLen) {
                isFind = true;
                break;
            }
        }
        return isFind;
    }

    private void back() {
        finish();
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
