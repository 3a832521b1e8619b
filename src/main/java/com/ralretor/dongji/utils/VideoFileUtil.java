/*
 * Filters file items down to those whose path still names a non-empty regular file that
 * FileTypeUtil.isVideoFile accepts. It returns a new list in the original order and leaves the
 * input unchanged.
 */
package com.ralretor.dongji.utils;

import com.ralretor.dongji.model.bean.po.local.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频文件列表处理
 */
public class VideoFileUtil {

    /** 只保留仍存在、非空、扩展名是视频的文件 */
    public static List<FileItem> filterVideo(List<FileItem> list) {
        List<FileItem> videos = new ArrayList<>();
        for (FileItem item : list) {
            File file = new File(item.getPath());
            // Directories and deleted files fail isFile, and zero-length files drop out before the
            // extension check runs.
            if (file.isFile() && file.length() > 0 && FileTypeUtil.isVideoFile(item.getPath())) {
                videos.add(item);
            }
        }
        return videos;
    }
}
