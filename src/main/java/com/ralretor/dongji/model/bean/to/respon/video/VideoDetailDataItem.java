/*
 * Video entry with details built on VideoDataItem: relative paths for the video and its thumbnail,
 * modified and upload times as Strings, and a duration as a long.
 */
package com.ralretor.dongji.model.bean.to.respon.video;

public class VideoDetailDataItem extends VideoDataItem {

    private String videoRelativePath;
    private String thumbRelativePath;
    /**
     * The field is named modifiedTime, whereas the audio detail item stores lastModifiedTime and
     * offers getModifiedTime only as an alias.
     */
    private String modifiedTime;
    private String uploadTime;
    private long duration;

    public String getVideoRelativePath() {
        return videoRelativePath;
    }

    public void setVideoRelativePath(String videoRelativePath) {
        this.videoRelativePath = videoRelativePath;
    }

    public String getThumbRelativePath() {
        return thumbRelativePath;
    }

    public void setThumbRelativePath(String thumbRelativePath) {
        this.thumbRelativePath = thumbRelativePath;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
