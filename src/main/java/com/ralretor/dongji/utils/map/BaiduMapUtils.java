/*
 * Copies the map style JSON from assets into the app's private files directory and returns the
 * copy's absolute path. It returns null when the asset cannot be opened or the copy fails.
 */
package com.ralretor.dongji.utils.map;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 百度地图辅助
 */
public class BaiduMapUtils {

    /** assets 中的个性化地图样式文件 */
    private static final String CUSTOM_STYLE_FILE = "custom_map_config.json";

    /**
     * 地图只能从文件路径读取个性化样式，所以把 assets 里的样式文件复制到应用私有目录，
     * 返回其路径；没有样式文件或复制失败时返回 null（使用默认样式）
     */
    public static String getCustomStyleFilePath(Context context) {
        // The copy is rewritten on every call: FileOutputStream truncates any earlier file, so the
        // current asset always wins.
        File styleFile = new File(context.getFilesDir(), CUSTOM_STYLE_FILE);
        try (InputStream in = context.getAssets().open(CUSTOM_STYLE_FILE);
             OutputStream out = new FileOutputStream(styleFile)) {
            byte[] buf = new byte[4096];
            int len;
            // The asset is copied in 4 KB chunks until read returns -1, and only the len bytes
            // read each time are written.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return styleFile.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
