package com.ralretor.dongji.model.tool;

import android.app.Activity;

/**
 * 用手机上的图片查看器浏览本地图片
 */
public class PicScanTool {

    public static void scan(Activity activity, String path) {
        // Hands the path to MediaPlayTool with an image MIME wildcard.
        MediaPlayTool.open(activity, path, "image/*", "手机暂未安装图片查看器");
    }
}
