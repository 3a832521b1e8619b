/*
 * Local video file entry holding a file name, a file path and a last-modified time, all as
 * Strings; it has the same shape as LocalAudioPo, field for field.
 */
package com.ralretor.dongji.model.bean.po.local;

public class LocalVideoPo {

    private String fileName;
    private String filePath;
    private String lastModified;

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

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }
}
