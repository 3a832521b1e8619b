/*
 * Adds a file length, a duration, a last-modified value, an upload status and two selection flags
 * to the inherited file item, each with a plain getter and setter and no checks.
 */
package com.ralretor.dongji.model.bean.vo.localvideo;

import com.ralretor.dongji.model.bean.po.local.FileItem;

/**
 * 本地视频项目实体类
 */

public class LocalVideoVo extends FileItem {
    private long fileLen;
    private long duration;
    /**
     * Held as a long and set by the caller; nothing here reads the file itself to fill it.
     */
    private long lastModifiedLn;
    //上传状态
    private int uploadStatus;
    /**
     * Both selection flags start false, so a new entry is unselected and has isShowChk off.
     */
    private boolean isSel;
    private boolean isShowChk = false;

    public boolean isSel() {
        return isSel;
    }

    public void setSel(boolean sel) {
        isSel = sel;
    }

    public boolean isShowChk() {
        return isShowChk;
    }

    public void setShowChk(boolean showChk) {
        isShowChk = showChk;
    }

    public long getFileLen() {
        return fileLen;
    }

    public void setFileLen(long fileLen) {
        this.fileLen = fileLen;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getLastModifiedLn() {
        return lastModifiedLn;
    }

    public void setLastModifiedLn(long lastModifiedLn) {
        this.lastModifiedLn = lastModifiedLn;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }
}
