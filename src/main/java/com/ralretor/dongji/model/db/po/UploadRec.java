/*
 * Persistence object for one upload record: a long upload time, a file name and a path. The time
 * is stored as given, and nothing here fixes its unit or relates name to path.
 */
package com.ralretor.dongji.model.db.po;

/**
 * 说明：上传记录表PO
 */
public class UploadRec {

    private long uploadTime;
    private String fileName;
    private String filePath;

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
