/*
 * Audio entry with details: adds a relative path, last-modified and upload times as Strings, and a
 * duration as a long to the base item's length and names.
 */
package com.ralretor.dongji.model.bean.to.respon.audio;

public class AudioDetailDataItem extends AudioDataItem {

    private String audioRelativePath;
    private String lastModifiedTime;
    private String uploadTime;
    private long duration;

    // 以下为旧版名称
    public String getRelativePath() {
        // Returns the same field as getAudioRelativePath; likewise getModifiedTime reads
        // lastModifiedTime, so each alias stays in step with its newer getter.
        return audioRelativePath;
    }

    public String getModifiedTime() {
        return lastModifiedTime;
    }

    public String getFileName() {
        // Returns the encoded name from the base class, not fileOriginalName, so any screen that
        // shows this value as the file name shows the encoded one.
        return getFileEncodeName();
    }

    public String getAudioRelativePath() {
        return audioRelativePath;
    }

    public void setAudioRelativePath(String audioRelativePath) {
        this.audioRelativePath = audioRelativePath;
    }

    public String getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(String lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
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
