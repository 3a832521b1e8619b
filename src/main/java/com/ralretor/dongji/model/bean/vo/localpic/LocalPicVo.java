/*
 * Holds one local picture for display: its name, file length, last-modified value, a date-time
 * string, folder path, upload status and two selection flags. No field is computed from another;
 * for example, dateTime is not derived from lastModified here, so callers must set both.
 */
package com.ralretor.dongji.model.bean.vo.localpic;

/**
 * 本地图片项目实体类
 */

public class LocalPicVo {

    private String picName;
    private long fileLen;
    /**
     * Kept as a long while dateTime holds a string, so the two can disagree if only one is
     * updated.
     */
    private long lastModified;
    private String dateTime;

    //图片所在目录的路径
    private String picPath;


    /**
     * Both flags start off: isSel by Java default and isShowChk explicitly.
     */
    private boolean isSel;
    private boolean isShowChk = false;

    //上传状态
    private int uploadStatus;

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public boolean isShowChk() {
        return isShowChk;
    }

    public void setShowChk(boolean showChk) {
        isShowChk = showChk;
    }

    public boolean isSel() {
        return isSel;
    }

    public void setSel(boolean sel) {
        isSel = sel;
    }

    public long getFileLen() {
        return fileLen;
    }

    public void setFileLen(long fileLen) {
        this.fileLen = fileLen;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }
}
