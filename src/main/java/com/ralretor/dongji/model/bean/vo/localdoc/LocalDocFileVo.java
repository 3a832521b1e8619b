/*
 * Row model for a local document list: name, path, a long length, an int upload status, and two UI
 * flags for selection and checkbox visibility. Setters store values unchecked.
 */
package com.ralretor.dongji.model.bean.vo.localdoc;

/**
 * 本地文档列表项
 */
public class LocalDocFileVo {

    private String fileName;
    private String filePath;
    private long fileLen;
    private int uploadStatus;
    /**
     * Both boolean fields start with "is", so their accessors are isSel/setSel and
     * isShowChk/setShowChk rather than doubling the prefix.
     */
    private boolean isSel;
    private boolean isShowChk;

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

    public boolean isShowChk() {
        return isShowChk;
    }

    public void setShowChk(boolean showChk) {
        isShowChk = showChk;
    }
}
