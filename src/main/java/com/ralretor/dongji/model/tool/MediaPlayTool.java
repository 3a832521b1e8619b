/*
 * Opens a local file in an external app by building a FileProvider content URI for the path and
 * sending an ACTION_VIEW intent with a MIME type. The video and audio entry points, and
 * PicScanTool, differ only in MIME type and the toast text.
 */
package com.ralretor.dongji.model.tool;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.ralretor.dongji.model.Const;
import com.ralretor.dongji.ui.view.toast.Toaster;

import java.io.File;

/**
 * 用手机上的播放器打开本地音视频
 */
public class MediaPlayTool {

    public static void playVideo(Activity activity, String path) {
        open(activity, path, "video/*", "手机暂未安装视频播放器");
    }

    public static void playAudio(Activity activity, String path) {
        open(activity, path, "audio/*", "手机暂未安装音频播放器");
    }

    /** 以 mimeType 打开本地文件，没有能打开的应用时提示 noAppTip */
    static void open(Activity activity, String path, String mimeType, String noAppTip) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The file URI comes from FileProvider under Const.AUTHORITY, and the read-permission
            // flag lets the receiving app open it.
            intent.setDataAndType(FileProvider.getUriForFile(activity, Const.AUTHORITY, new File(path)), mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (Exception e) {
            // Any exception, including one from building the URI, shows the no-app tip, not only a
            // missing handler.
            Toaster.show(activity, noAppTip);
        }
    }
}
