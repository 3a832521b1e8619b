/*
 * Row in a file picker: a name, an int file type, a length as a long, an int upload status and a
 * selected flag, all mutable.
 */
package com.ralretor.dongji.model.bean.vo;

/**
 * 文件选择列表项
 */
public class VoFile {

    private String name;
    /**
     * File type and upload status are plain ints whose meanings are set by whoever fills them;
     * both read 0 until set.
     */
    private int fileType;
    private long fileLen;
    private int uploadStatus;
    /**
     * Starts false, so a new row is unselected until setSel(true) is called.
     */
    private boolean isSel;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public long getFileLen() {
        return fileLen;
    }

    public void setFileLen(long fileLen) {
        this.fileLen = fileLen;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public boolean isSel() {
        return isSel;
    }

    public void setSel(boolean sel) {
        isSel = sel;
    }
}
