/*
 * Extends DownloadFile with a progress percent, an int download status and a long task id. The
 * setters store values unchecked, so nothing here keeps percent within 0 to 100.
 */
package com.ralretor.dongji.model.bean.vo.download;

/**
 * 下载中的文件信息
 */
public class DownloadingFile extends DownloadFile {

    private int percent;
    private int downloadStatus;
    private long taskId;

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }
}
