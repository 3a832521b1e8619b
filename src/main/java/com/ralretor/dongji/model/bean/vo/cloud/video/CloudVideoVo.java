/*
 * Holds one cloud-drive video entry for display: its names, size, play and thumbnail URLs, times,
 * duration, download status and two selection flags. Every field is private and has a plain getter
 * and setter, with no validation and no derived values, so the object holds whatever the caller
 * last set. The boolean accessors drop the field's is prefix, so under JavaBeans naming the
 * properties are sel and showChk.
 */
package com.ralretor.dongji.model.bean.vo.cloud.video;

/**
 * 云盘-视频-项目实体类
 */
public class CloudVideoVo {
    private String encodeName;
    private String originalName;

    //文件大小
    private long fileLen;
    //视频播放地址
    private String videoUrl;
    //视频缩略图地址
    private String thumbPicUrl;

    /**
     * Both times are kept as strings exactly as set; nothing here parses or compares them.
     */
    private String uploadTime;
    private String modifiedTime;

    //视频时长
    private long duration;

    /**
     * isSel starts false by Java default and isShowChk is set false explicitly, so a new entry
     * starts with both flags off.
     */
    private boolean isSel;
    private boolean isShowChk = false;

    //下载状态
    private int downloadStatus;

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

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public String getEncodeName() {
        return encodeName;
    }

    public void setEncodeName(String encodeName) {
        this.encodeName = encodeName;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getThumbPicUrl() {
        return thumbPicUrl;
    }

    public void setThumbPicUrl(String thumbPicUrl) {
        this.thumbPicUrl = thumbPicUrl;
    }

    /**
     * Returns 0 until set, since no value is assigned at construction; the meaning of each status
     * code is defined outside this class.
     */
    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
