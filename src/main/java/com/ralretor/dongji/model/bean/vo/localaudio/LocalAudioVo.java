/*
 * Adds an audio duration, a file length, an upload status and two selection flags to the inherited
 * file item; each accessor just reads or writes its field.
 */
package com.ralretor.dongji.model.bean.vo.localaudio;

import com.ralretor.dongji.model.bean.po.local.FileItem;

/**
 * 本地音频项目实体类
 */

public class LocalAudioVo extends FileItem {
    private long duration;
    private long fileLen;
    /**
     * Starts at 0 until set; the status codes are defined outside this class.
     */
    private int uploadStatus;
    /**
     * isSel defaults to false under Java rules, which matches the explicit false on isShowChk.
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

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }
}
