/*
 * Integer codes for a file's download state, from not downloaded (0) to paused (5).
 */
package com.ralretor.dongji.model.service.download;

public class DownloadStatus {
    public static final int UN_DOWNLOAD = 0;//未下载
    public static final int DOWNLOADED = 1;//已下载
    public static final int DOWNLOADING = 2;//正在下载
    public static final int WAITING = 3;//等待下载
    public static final int FAIL = 4;//下载失败
    public static final int PAUSE = 5;//暂停
}
