/*
 * Measures and clears Glide's image cache through one eagerly created shared instance. The size is
 * the recursive sum of file lengths under Glide's photo cache directory. Clearing empties the
 * memory cache on the calling thread and the disk cache on a new thread.
 */
package com.ralretor.dongji.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Glide 图片缓存的统计与清除
 */
public class GlideCacheUtil {

    private static final GlideCacheUtil instance = new GlideCacheUtil();

    public static GlideCacheUtil getInstance() {
        return instance;
    }

    /** 清除内存缓存（须在主线程）和磁盘缓存（须在子线程） */
    public void clearImageAllCache(final Context context) {
        Glide.get(context).clearMemory();
        // The disk cache is cleared on a fresh thread, so this method returns before the files are
        // gone; a size read straight after may still count them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }).start();
    }

    /** 磁盘缓存大小（字节） */
    public long getGlideCacheSize(Context context) {
        return folderSize(Glide.getPhotoCacheDir(context));
    }

    /**
     * Recursion: a null file counts 0, anything listFiles cannot list (such as a plain file)
     * counts its own length, and a directory sums its children.
     */
    private long folderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += folderSize(child);
        }
        return size;
    }
}
