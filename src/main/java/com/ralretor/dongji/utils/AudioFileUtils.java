/*
 * Extracts an audio file's embedded cover art as a Bitmap.
 */
package com.ralretor.dongji.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

/**
 * 音频文件信息
 */
public class AudioFileUtils {

    /** 读取音频文件内嵌的专辑封面，没有或读取失败返回 null */
    public static Bitmap createAlbumArt(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] art = retriever.getEmbeddedPicture();
            // A missing picture, or bytes that BitmapFactory cannot decode, gives null.
            return art == null ? null : BitmapFactory.decodeByteArray(art, 0, art.length);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                // release runs on every path to free the retriever; its own failure is only
                // logged.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
