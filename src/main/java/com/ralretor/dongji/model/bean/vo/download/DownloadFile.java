/*
 * Describes one download item: its local path, server and display names, source URL, size text,
 * task creation time, whether the file exists, and two selection flags. Fields are only stored and
 * returned, so the existence flag is whatever the caller set, not a check against storage.
 */
package com.ralretor.dongji.model.bean.vo.download;

/**
 * 下载项目实体类
 */

public class DownloadFile {
    private String filePath;
    /**
     * Unlike the other item types here, selection defaults to true, so a newly built item counts
     * as selected until setSelect(false) is called.
     */
    private boolean isSelect = true;
    private boolean isShowChk = false;
    private String fileServerName;
    private String fileShowName;
    private boolean fileIsExist;
    private String taskCreatedTime;
    /**
     * Size is kept as a string, so it cannot be used for arithmetic or numeric sorting without
     * parsing.
     */
    private String fileSize;
    private String downUrl;

    public String getFileServerName() {
        return fileServerName;
    }

    public void setFileServerName(String fileServerName) {
        this.fileServerName = fileServerName;
    }

    public String getFileShowName() {
        return fileShowName;
    }

    public void setFileShowName(String fileShowName) {
        this.fileShowName = fileShowName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isShowChk() {
        return isShowChk;
    }

    public void setShowChk(boolean showChk) {
        isShowChk = showChk;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isFileIsExist() {
        return fileIsExist;
    }

    public void setFileIsExist(boolean fileIsExist) {
        this.fileIsExist = fileIsExist;
    }

    public String getTaskCreatedTime() {
        return taskCreatedTime;
    }

    public void setTaskCreatedTime(String taskCreatedTime) {
        this.taskCreatedTime = taskCreatedTime;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }
}
