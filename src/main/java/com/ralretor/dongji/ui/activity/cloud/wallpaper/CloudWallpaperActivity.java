/*
 * Shows one cloud-stored wallpaper full screen: the thumbnail loads first through Glide, then the
 * original is downloaded into a temp file under external storage, and only then do the scrolling
 * view and the apply, save and delete controls appear. If the temp file already exists it is shown
 * at once and neither request is made. Applying decodes the temp file on a worker thread and
 * reports back through a main-thread handler. Deleting posts to the file server and, on success,
 * returns the name to the caller and records it in a shared list before closing.
 */
package com.ralretor.dongji.ui.activity.cloud.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.to.respon.wallpaper.DelWallpaperRespon;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.common.Common;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.net.FileSvrRequestParamBuilder;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.ScrollingImageView;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.DeviceUtil;
import com.ralretor.dongji.utils.FileHelper;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 大图预览
 */
public class CloudWallpaperActivity extends Activity {

    private Activity activity;

    private ImageView ivThumb;

    /** 动态壁纸图片 */
    private ScrollingImageView ivWallpaper;

    private Button btnSaveLocal;

    private LinearLayout llApply;

    private ProgressBar pbLoadApply;

    /** 应用壁纸成功 */
    private final int WHAT_SUC = 10000;
    /** 应用壁纸失败 */
    private final int WHAT_FAIL = 10001;

    /**
     * URL of the full-size picture, read from the "url" extra and fetched by downloadSrcPic.
     */
    private String srcPicUrl;

    /**
     * Identifier of the wallpaper from the "file_encode_name" extra; it names the temp file and is
     * the only entry sent in the delete request.
     */
    private String picFileEncodeName;

    /** 壁纸应用完成图标 */
    private ImageView ivCorrect;
    /** 壁纸应用文字提示 */
    private TextView tvApplyTip;

    /**
     * Suffix appended to the temp file name and stripped again when saving, e.g. "abc" is cached
     * as "abcwpbk" and saved as "abc".
     */
    private final String TMP_FILE_TAG = "wpbk";

    /** 返回按钮 */
    private ImageButton ibBack;
    /** 删除按钮 */
    private ImageView ivDel;

    /**
     * Full path of the downloaded original; the apply, save, delete and display steps all read the
     * picture from here.
     */
    private String wallpaperSrcPicTmpPath;

    /**
     * MD5 of the cached user secure key, sent with userId as request headers when downloading the
     * original.
     */
    private String token;

    private String userId;
    private LazyHeaders lazyHeaders;

    private FileHelper fileUtil;

    /** 大图加载中 */
    private ProgressBar pbSrcPicLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_wallpaper);

        // Kept so anonymous listeners and callbacks can reach the activity as a context.
        activity = this;
        fileUtil = new FileHelper();

        initView();
        initData();
    }

    private void initView() {
        findView();
        setListener();

        // Apply, save and delete stay hidden until a full-size picture is available; initData or
        // downloadSrcPic reveal them.
        DeviceUtil.makeWindowFullScreen(activity);

        llApply.setVisibility(View.GONE);
        btnSaveLocal.setVisibility(View.GONE);
        ivDel.setVisibility(View.GONE);
    }

    private void findView() {
        ivThumb = (ImageView) findViewById(R.id.iv_thumb);
        ivWallpaper = (ScrollingImageView) findViewById(R.id.iv_wallpager);

        btnSaveLocal = (Button) findViewById(R.id.btn_save_local);

        llApply = (LinearLayout) findViewById(R.id.ll_apply);

        pbLoadApply = (ProgressBar) findViewById(R.id.pb_load_apply);

        ivCorrect = (ImageView) findViewById(R.id.iv_correct);

        tvApplyTip = (TextView) findViewById(R.id.tv_apply_tip);

        ibBack = (ImageButton) findViewById(R.id.ib_back);
        ivDel = (ImageView) findViewById(R.id.iv_del);

        pbSrcPicLoad = (ProgressBar) findViewById(R.id.pb_src_pic_load);
    }

    private void setListener() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        btnSaveLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveToLocal();
            }
        });

        llApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyWallpaper();
            }
        });

        ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete needs the temp path to be set, otherwise the click does nothing.
                if (wallpaperSrcPicTmpPath == null) {
                    return;
                }
                showDelWallpaperDlg();
            }
        });
    }

    /**
     * 显示删除云盘壁纸对话框
     */
    private void showDelWallpaperDlg() {
        // Deletion only runs after the user confirms; the dialog is dismissed before the request
        // starts.
        new CommonDialog(activity, R.style.dialog, "确认删除壁纸？", new CommonDialog.OnPositiveListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                delWallpaper();
            }
        })
                .setTitle("提示")
                .setPositiveButton("删除")
                .show();
    }

    /**
     * 应用壁纸
     */
    @SuppressWarnings("deprecation")
    private void applyWallpaper() {
        if (wallpaperSrcPicTmpPath == null) {
            return;
        }

        // Nothing happens if the original has not been downloaded yet, so no progress state is
        // shown for a missing file.
        File src = new File(wallpaperSrcPicTmpPath);
        if (!src.exists()) {
            return;
        }

        // Disabling the button blocks a second apply while the worker thread runs; only the
        // failure branch of the handler enables it again.
        llApply.setEnabled(false);
        tvApplyTip.setText("正在应用...");
        pbLoadApply.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                WallpaperManager mWallManager = WallpaperManager.getInstance(
                        getApplicationContext());
                try {
                    // Decoding a full-size file and setting the wallpaper can be slow, so it runs
                    // off the main thread and reports only a message code to the handler.
                    mWallManager.setBitmap(BitmapFactory.decodeFile(wallpaperSrcPicTmpPath));
                    setWallpaperOkHandler.sendEmptyMessage(WHAT_SUC);
                } catch (IOException e) {
                    e.printStackTrace();
                    setWallpaperOkHandler.sendEmptyMessage(WHAT_FAIL);
                }

            }
        }).start();
    }

    /**
     * Created during construction on the main thread, so it runs on the main looper and can touch
     * views that the worker thread must not.
     */
    private Handler setWallpaperOkHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SUC:
                    Toaster.show(activity, "壁纸已应用");
                    pbLoadApply.setVisibility(View.GONE);
                    tvApplyTip.setText("壁纸已应用");
                    ivCorrect.setVisibility(View.VISIBLE);
                    break;
                case WHAT_FAIL:
                    Toaster.show(activity, "壁纸应用失败");
                    pbLoadApply.setVisibility(View.GONE);
                    tvApplyTip.setText("应用壁纸");
                    ivCorrect.setVisibility(View.GONE);
                    // On success the button stays disabled and the check icon is shown, so the
                    // same wallpaper cannot be applied twice from this screen.
                    llApply.setEnabled(true);
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 保存到本地
     */
    private void saveToLocal() {
        // Without external storage there is nowhere to copy to, so the user is told and nothing is
        // written.
        if (!DeviceUtil.isSDCardExist()) {
            Toaster.show(activity, R.string.check_sd_tip);
            return;
        }

        File src = new File(wallpaperSrcPicTmpPath);
        String rootPath = fileUtil.getSdCardRoot();
        String dir = rootPath + "东极云盘" + File.separator + "壁纸";
        fileUtil.createFolder(dir);

        // Drops the temp suffix, e.g. "abcwpbk" becomes "abc"; String.replace removes every
        // occurrence, not just the trailing one.
        String fileName = src.getName().replace(TMP_FILE_TAG, "");
        String destPath = dir + File.separator + fileName;
        File dest = new File(destPath);

        // The success toast follows regardless of what copyFile does, naming the target folder.
        fileUtil.copyFile(src, dest);

        String sucTip = getResources().getText(R.string.save_suc).toString();
        Toaster.show(activity, sucTip + "，目录：" + dir);
    }

    private void initData() {
        // Both headers are derived from cached login data, so a user must be logged in before this
        // screen opens.
        token = MD5Tool.getMD5(CacheInfoTool.pickUserSecureKey());
        userId = CacheInfoTool.pickUserId();

        lazyHeaders = new LazyHeaders.Builder()
                .addHeader("userId", userId)
                .addHeader("token", token)
                .build();

        srcPicUrl = getIntent().getStringExtra("url");

        String thumbPicUrl = getIntent().getStringExtra("thumb_url");

        picFileEncodeName = getIntent().getStringExtra("file_encode_name");

        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/dj/tmp/cache/wallpaper/";

        // Builds the temp path from the wallpaper name, e.g. name "abc" gives
        // ".../dj/tmp/cache/wallpaper/abcwpbk".
        wallpaperSrcPicTmpPath = dir + picFileEncodeName + TMP_FILE_TAG;
        File tmp = new File(wallpaperSrcPicTmpPath);
        // A file left by an earlier download is reused, skipping the thumbnail and download; the
        // delete button is not shown on this path.
        if (tmp.exists()) {
            ivWallpaper.setImageFile(wallpaperSrcPicTmpPath);
            ivWallpaper.start();

            ivWallpaper.setVisibility(View.VISIBLE);
            llApply.setVisibility(View.VISIBLE);
            btnSaveLocal.setVisibility(View.VISIBLE);
            ivThumb.setVisibility(View.GONE);
            pbLoadApply.setVisibility(View.GONE);
            return;
        }

        pbSrcPicLoad.setVisibility(View.VISIBLE);

        // The thumbnail is loaded first so something is visible while the larger original
        // downloads.
        Glide.with(activity)
                .load(thumbPicUrl)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // The original is fetched whether the thumbnail loads or fails; returning
                        // false in both callbacks leaves Glide's own handling unchanged.
                        downloadSrcPic();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                                   Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        downloadSrcPic();
                        return false;
                    }
                })
                .into(ivThumb);
    }

    private void downloadSrcPic() {
        // The same userId and token headers are added as for other authenticated requests.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("userId", userId);
        client.addHeader("token", token);

        File file = new File(wallpaperSrcPicTmpPath);
        // The response body is written straight to the temp path, which initData later checks with
        // exists().
        client.get(srcPicUrl, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // A failed download is removed so the next visit does not treat it as a cached
                // original.
                file.delete();
                Toaster.show(activity, "原图下载失败");
                pbSrcPicLoad.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // Only a 200 reply is shown; any other status deletes the file for the same reason
                // as on failure.
                if (statusCode == 200) {
                    ivWallpaper.setImageFile(wallpaperSrcPicTmpPath);
                    ivWallpaper.start();

                    ivWallpaper.setVisibility(View.VISIBLE);
                    llApply.setVisibility(View.VISIBLE);
                    btnSaveLocal.setVisibility(View.VISIBLE);
                    ivThumb.setVisibility(View.GONE);
                    pbLoadApply.setVisibility(View.GONE);
                    // The delete button appears only after a fresh download.
                    ivDel.setVisibility(View.VISIBLE);
                } else {
                    file.delete();
                }
                pbSrcPicLoad.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 删除壁纸
     */
    private void delWallpaper() {

        // The delete request takes a list, here holding just this wallpaper's name.
        ArrayList<String> tmpList = new ArrayList<>();
        tmpList.add(picFileEncodeName);

        ProgressDlg.getInstance().show(activity, "正在删除壁纸...", true);

        String requestParams = FileSvrRequestParamBuilder.buildDelWallpaperParams(tmpList);
        String url = FileServerInterface.getDelWallpaperAddr();

        RequestHttpClient.post(activity, url, requestParams, new HttpResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // Each callback returns early once the activity is finishing so no toast or dialog
                // is touched afterwards.
                if (isFinishing()) {
                    return;
                }
                if (result == null) {
                    return;
                }
                DelWallpaperRespon rsp = ResponseParser.parseDelWallpaperRespon(result);
                // A return code of 0 means the server deleted it; any other code shows the
                // server's message instead.
                if (rsp.getRetCode() == 0) {
                    Toaster.show(activity, "已删除");

                    Intent intent = new Intent();
                    intent.putExtra("file_encode_name", picFileEncodeName);
                    setResult(Activity.RESULT_OK, intent);

                    // The shared list is created lazily on first use, then each deleted name is
                    // appended, letting other screens learn of deletions even without this
                    // activity's result.
                    if (Common.deletedWallpaperFileEncodeNames == null) {
                        Common.deletedWallpaperFileEncodeNames = new ArrayList<>();
                    }
                    Common.deletedWallpaperFileEncodeNames.add(picFileEncodeName);

                    ProgressDlg.getInstance().dismiss();
                    // The progress dialog is dismissed before finish so it does not outlive the
                    // activity; onFinish skips its own dismiss once finishing.
                    finish();
                } else {
                    Toaster.show(activity, rsp.getRetMsg() + "");
                }
            }

            @Override
            public void onFailure(String error) {
                if (isFinishing()) {
                    return;
                }
                Toaster.show(activity, error);
            }

            @Override
            public void onFinish() {
                if (isFinishing()) {
                    return;
                }
                ProgressDlg.getInstance().dismiss();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Repeated MENU key events from a held key are swallowed.
        if ((event.getRepeatCount() > 0) && (event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        // Every key press is consumed here; only BACK has an effect, routed through back() so the
        // tmp folder is cleared first.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 清除缓存图片
        String dir = fileUtil.getSdCardRoot() + "/dj/tmp/wallpaper/";
        // Clears the "/dj/tmp/wallpaper/" folder under the SD card root when the activity is
        // destroyed, the same folder back() clears.
        fileUtil.deleteFolder(dir);
    }

    private void back() {
        // 清除缓存图片
        String dir = fileUtil.getSdCardRoot() + "/dj/tmp/wallpaper/";
        // Same cleanup as onDestroy, done before finish when leaving with the back button or back
        // key.
        fileUtil.deleteFolder(dir);

        finish();
    }
}
