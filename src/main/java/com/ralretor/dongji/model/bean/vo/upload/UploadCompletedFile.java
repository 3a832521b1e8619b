/*
 * Describes a file whose upload has finished, adding when it happened to the shared upload file
 * fields, both as a display string and as a long value.
 */
package com.ralretor.dongji.model.bean.vo.upload;

/**
 * 完成上传的文件信息
 */
public class UploadCompletedFile extends UploadFile {

    private String uploadDate; // 上传的时间
    /**
     * Stored separately from uploadDate; nothing here keeps the two values consistent with each
     * other.
     */
    private long uploadTime;

    public String getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }
}
