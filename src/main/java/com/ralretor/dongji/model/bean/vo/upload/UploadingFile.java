/*
 * Describes a file still being uploaded, adding a progress percentage and an integer status code
 * to the shared upload file fields.
 */
package com.ralretor.dongji.model.bean.vo.upload;

/**
 * 上传中的文件信息
 */
public class UploadingFile extends UploadFile {

    /**
     * Setters store any int as given; nothing here limits the percentage to 0 through 100.
     */
    private int percent; // 百分比
    private int uploadStatus; // 上传状态

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }
}
