/*
 * A scanned local file: its name, path and last-modified time, the last one kept as a String.
 */
package com.ralretor.dongji.model.bean.po.local;

/**
 * 扫描到的本地文件
 */
public class FileItem {

    private String fileName;
    private String path;
    private String lastModified;

    /**
     * 旧名称，即文件名
     */
    public String getDisplayName() {
        // Reads the same fileName field as getFileName, so setFileName changes what both getters
        // return.
        return fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }
}
