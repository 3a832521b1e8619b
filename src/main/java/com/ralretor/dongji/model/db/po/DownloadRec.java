/*
 * Persistence object for one download record: a long download time, a file name and a path. The
 * time is stored as given, and nothing here fixes its unit or checks that name and path agree.
 */
package com.ralretor.dongji.model.db.po;

/**
 * 说明：下载记录表PO
 */
public class DownloadRec {

    private long downloadTime;
    private String fileName;
    private String filePath;

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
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
