/*
 * Shows the device's current wallpaper full-screen and lets the user save it as a JPEG on external
 * storage or upload it to the file server. onCreate binds the views and listeners, then initData
 * reads the wallpaper through WallpaperManager into wallpaperDrawable, which both save paths
 * depend on. An upload runs in three steps: saveToServer writes a temp JPEG, Tiny writes a
 * quality-40 copy beside it, and upload posts both files with the user's credentials and the
 * wallpaper size. The HTTP callbacks switch pbLoad, ivCorrect, tvAsyncTip and llAsyncToServer
 * between busy, ready and synced states, and back() deletes the temp folder before finishing.
 */
package com.ralretor.dongji.ui.activity.local.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.to.respon.wallpaper.UploadWallpaperRespon;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.ScrollingImageView;
import com.ralretor.dongji.ui.view.snackbar.CustomSnackbar;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.DeviceUtil;
import com.ralretor.dongji.utils.FileHelper;
import com.ralretor.dongji.utils.ImageUtil;
import com.ralretor.dongji.utils.TimeUtil;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 本地壁纸查看和保存
 */

public class LocalWallpaperActivity extends Activity {

    /**
     * This activity itself, used as the Context for toasts, dialogs and the HTTP client, including
     * inside the anonymous callbacks.
     */
    private Activity activity;

    private ImageButton ibBack;//返回键
    private ScrollingImageView ivWallpaper;//显示壁纸
    private Button btnSaveLocal;//保存本地
    private LinearLayout llAsyncToServer;//同步到服务器
    private ProgressBar pbLoad;//执行同步转圈动画
    private ImageView ivCorrect;//同步完成后显示
    private TextView tvAsyncTip;//提示文字
    /**
     * Set once in initData and null when the wallpaper could not be read; every save path checks
     * it before use.
     */
    private Drawable wallpaperDrawable;
    private FileHelper fileUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_wallpaper);
        activity = LocalWallpaperActivity.this;
        fileUtil = new FileHelper();

        // initView leaves the sync control disabled with the spinner showing; initData switches it
        // to the ready state only when the wallpaper loads.
        initView();
        initData();
    }

    /*初始化界面*/
    private void initView() {
        findView();
        setListener();
        DeviceUtil.makeWindowFullScreen(activity);
        // While the wallpaper loads, the control is disabled and the spinner is visible; the click
        // handler treats a visible spinner as a sync in progress.
        llAsyncToServer.setEnabled(false);
        pbLoad.setVisibility(View.VISIBLE);
        ivCorrect.setVisibility(View.GONE);
        tvAsyncTip.setVisibility(View.GONE);
    }

    /*找到控件*/
    private void findView() {
        ivWallpaper = (ScrollingImageView) findViewById(R.id.iv_wallpager);
        btnSaveLocal = (Button) findViewById(R.id.btn_save_local);
        llAsyncToServer = (LinearLayout) findViewById(R.id.ll_async_to_server);
        pbLoad = (ProgressBar) findViewById(R.id.pb_load);
        ivCorrect = (ImageView) findViewById(R.id.iv_correct);
        tvAsyncTip = (TextView) findViewById(R.id.tv_tip);
        ibBack = (ImageButton) findViewById(R.id.ib_back);
    }

    /*设置监听*/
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

        llAsyncToServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A visible spinner means loading or uploading is still running, so a second tap
                // only shows a toast and does not start another upload.
                if(pbLoad.getVisibility() == View.VISIBLE){
                    Toaster.show(activity,R.string.syncing);
                    return;
                }

                /*判断当前是否已经同步到服务器*/
                String txt = tvAsyncTip.getText().toString();
                // The label text is the only record of a finished upload: after retCode 0, upload
                // sets it to this same string. A match therefore means this wallpaper was already
                // sent.
                if (txt.equals(getResources().getText(R.string.asynced_to_cloud_server).toString())) {
                    Toaster.show(activity,R.string.asynced_to_cloud_server);
                } else {
                    saveToServer();
                }
            }
        });
    }

    /*保存壁纸到本地*/
    private void saveToLocal() {

        if(wallpaperDrawable == null){
            Toaster.show(activity,R.string.wallpaper_read_fail);
            return;
        }

        if(!DeviceUtil.isSDCardExist()){
            Toaster.show(activity,R.string.check_sd_tip);
            return;
        }

        // The current time in the name keeps separate saves from overwriting each other.
        String picName = "wallpaper"+ TimeUtil.getCurrentTime()+".jpg";
        String dirPath = fileUtil.getSdCardRoot()+"东极云盘"+ File.separator + "壁纸";
        fileUtil.createFolder(dirPath);

        // A null bitmap means the drawable could not be converted, so nothing is written.
        Bitmap bmp = ImageUtil.drawableToBitmap(wallpaperDrawable);
        if(bmp == null){
            Toaster.show(activity,R.string.wallpaper_read_fail);
            return;
        }

        String filePath = dirPath + File.separator + picName;
        File saveFile = new File(filePath);
        try {
            ImageUtil.saveBitmap(bmp,saveFile);
            String msg = getResources().getText(R.string.save_suc).toString();
            // The message includes the target directory so the user can find the file.
            Toaster.show(activity,msg+"，目录："+dirPath);
        } catch (IOException e) {
            e.printStackTrace();
            Toaster.show(activity,R.string.save_fail);
        }
    }

    /*保存壁纸到服务器*/
    private void saveToServer() {

        //1：保存到temp文件夹
        final File srcFile = creatTmpJpgFile();
        if(srcFile == null){
            Toaster.show(activity,R.string.upload_fail);
            return;
        }

        //2、压缩图片
        pbLoad.setVisibility(View.VISIBLE);
        llAsyncToServer.setEnabled(false);
        String name = srcFile.getName();
        String path = srcFile.getAbsolutePath();
        Tiny.FileCompressOptions compressOptions = new Tiny.FileCompressOptions();
        String tmpDirPath = fileUtil.getSdCardRoot()+"/dj/tmp/wallpaper/";
        // The output sits in the same temp directory, named after the source, so back() removes it
        // too. For example, source wallpaperX.jpg becomes txbf_thumb_wallpaperX.jpg.jpg.
        final String thumbFilePath = compressOptions.outfile = tmpDirPath+"txbf_thumb_"+name+".jpg";
        // JPEG quality 40 on a 0–100 scale for the compressed copy.
        compressOptions.quality = 40;
        Tiny.getInstance().source(path).asFile().withOptions(compressOptions).compress(new FileCallback() {
            @Override
            public void callback(boolean isSuccess, String outfile, Throwable t) {

                // On success, both the original and the compressed file go to upload. On failure,
                // the control is restored so the user can retry.
                if(isSuccess){
                    upload(srcFile,new File(thumbFilePath));
                }else{
                    Toaster.show(activity,R.string.upload_fail);
                    pbLoad.setVisibility(View.GONE);
                    llAsyncToServer.setEnabled(true);
                }
            }
        });
    }

    /**
     * Posts the full and compressed files as a multipart request and moves the UI to the synced
     * state on retCode 0, or back to the ready state otherwise.
     */
    private void upload(File srcFile,File compressFile) {

        /*设置进度条*/
        llAsyncToServer.setEnabled(false);
        // A modal dialog shows the percentage from onProgress and is closed in onFinish.
        ProgressDlg.getInstance().show(activity, R.string.syncing, true);
        pbLoad.setVisibility(View.VISIBLE);
        tvAsyncTip.setText(R.string.syncing);

        // Sends the drawable's intrinsic size. Per the Drawable contract this is -1 when the
        // drawable has no intrinsic size.
        int w = wallpaperDrawable.getIntrinsicWidth();
        int h = wallpaperDrawable.getIntrinsicHeight();

        /*组装参数*/
        RequestParams params = new RequestParams();
        // Credentials come from the cache: the user id, the secure key, and a token that is the
        // MD5 of that same key.
        params.add("userId",CacheInfoTool.pickUserId());
        params.add("sk",CacheInfoTool.pickUserSecureKey());
        params.add("width",""+w);
        params.add("height",""+h);
        try {
            params.add("token", MD5Tool.getMD5(CacheInfoTool.pickUserSecureKey()));
            // put with a File throws FileNotFoundException if the file is missing; the catch below
            // then re-enables the sync control.
            params.put("srcFile",srcFile);
            params.put("compressFile",compressFile);

            /*发起请求*/
            AsyncHttpClient client = new AsyncHttpClient();
            // Connection and response timeout of 30 seconds.
            client.setTimeout(30 * 1000);
            String serviceURL = FileServerInterface.getUploadWallpaperFileAddr();
            client.post(activity,serviceURL , params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {

                    String res = null;
                    try {
                        res = new String(bytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    if(res == null){
                        return;
                    }

                    UploadWallpaperRespon respon = ResponseParser.parseUploadWallpaperRespon(res);
                    // retCode 0 is success; any other code shows the server's retMsg and returns
                    // the control to the ready state.
                    int retCode = respon.getRetCode();
                    String retMsg = respon.getRetMsg();

                    if (retCode == 0) {
                        ivCorrect.setVisibility(View.VISIBLE);
                        pbLoad.setVisibility(View.GONE);
                        // The control is not re-enabled here. The label now holds the exact text
                        // the click handler compares against.
                        tvAsyncTip.setText(R.string.asynced_to_cloud_server);
                        tvAsyncTip.setVisibility(View.VISIBLE);

                        String msg = getResources().getString(R.string.asynced_to_cloud_server);
                        CustomSnackbar.show(activity,ibBack,msg);

                        //更新壁纸数量
                        int w = CustomApp.getInstance().getWallpaperPicSize();
                        CustomApp.getInstance().setWallpaperPicSize(w+1);
                    } else {
                        Toaster.show(activity,retMsg);
                        ivCorrect.setVisibility(View.GONE);
                        pbLoad.setVisibility(View.GONE);
                        tvAsyncTip.setText(R.string.upload_to_cloud);
                        tvAsyncTip.setVisibility(View.VISIBLE);
                        llAsyncToServer.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // Network or HTTP failure: the label returns to the upload prompt and the
                    // control is re-enabled so the user can retry.
                    Toaster.show(activity,"网络异常，请稍后重试");
                    llAsyncToServer.setEnabled(true);
                    pbLoad.setVisibility(View.GONE);
                    ivCorrect.setVisibility(View.GONE);
                    tvAsyncTip.setVisibility(View.VISIBLE);
                    tvAsyncTip.setText(R.string.upload_to_cloud);
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // Percent of bytes sent, truncated to an int; for example, 512000 of 2048000
                    // gives 25.
                    ProgressDlg.getInstance().setText("正在同步 "+(int)(bytesWritten*1.0/totalSize*100)+"%");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after both onSuccess and onFailure, so the dialog closes
                    // either way.
                    ProgressDlg.getInstance().dismiss();
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            pbLoad.setVisibility(View.GONE);
            llAsyncToServer.setEnabled(true);
        }
    }

    /*从壁纸中创建一个temp文件*/
    private File creatTmpJpgFile() {
        // Same guards as saveToLocal, except that failures return null instead of showing a toast;
        // the caller shows upload_fail.
        if(wallpaperDrawable == null){
            return null;
        }

        if(!DeviceUtil.isSDCardExist()){
            return null;
        }

        String picName = "wallpaper"+ TimeUtil.getCurrentTime()+".jpg";
        // Fixed temp directory shared with the compression output and deleted as a whole by
        // back().
        String dirPath = fileUtil.getSdCardRoot()+"/dj/tmp/wallpaper/";
        fileUtil.createFolder(dirPath);

        Bitmap bmp = ImageUtil.drawableToBitmap(wallpaperDrawable);
        if(bmp == null){
            return null;
        }

        // dirPath already ends with "/", so the name is appended directly.
        String filePath = dirPath + picName;
        File saveFile = new File(filePath);
        try {
            ImageUtil.saveBitmap(bmp,saveFile);
            return saveFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /*初始化数据*/
    private void initData() {

        try{
            // Any exception while reading the wallpaper is handled the same way as a null result.
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            wallpaperDrawable = wallpaperManager.getDrawable();
        }catch (Exception e){
            e.printStackTrace();
            wallpaperDrawable = null;
        }

        if(wallpaperDrawable == null){
            Toaster.show(activity,R.string.wallpaper_read_fail);

            // With no wallpaper, both actions are hidden and the activity only offers the way
            // back.
            llAsyncToServer.setVisibility(View.GONE);
            btnSaveLocal.setVisibility(View.GONE);
            return;
        }

        ivWallpaper.setImageDrawable(wallpaperDrawable);
        ivWallpaper.start();

        pbLoad.setVisibility(View.GONE);
        ivCorrect.setVisibility(View.GONE);
        tvAsyncTip.setVisibility(View.VISIBLE);
        tvAsyncTip.setText(R.string.upload_to_cloud);
        // Ready state: the label shows the upload prompt and the control is enabled, so the first
        // tap reaches saveToServer.
        llAsyncToServer.setEnabled(true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Repeated MENU events from a held key are consumed; only the first press is dispatched.
        if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes through back() so the temp files are removed. Returning true for every key
        // here stops the default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void back(){
        // Deletes the temp directory holding the full and compressed copies before closing the
        // activity.
        fileUtil.deleteFolder(fileUtil.getSdCardRoot() + "/dj/tmp/wallpaper/");
        finish();
    }
}
