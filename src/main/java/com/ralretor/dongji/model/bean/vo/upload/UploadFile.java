/*
 * Row model for an upload list: file name, path, size, a selected flag and a show-checkbox flag.
 * fileSize is a String, so it is kept as text exactly as set and needs parsing before any numeric
 * comparison. The boolean accessors are isSelect/setSelect and isShowChk/setShowChk.
 */
package com.ralretor.dongji.model.bean.vo.upload;

/**
 * 上传列表项
 */
public class UploadFile {

    private String fileName;
    private String filePath;
    private String fileSize;
    private boolean isSelect;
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

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isShowChk() {
        return isShowChk;
    }

    public void setShowChk(boolean showChk) {
        isShowChk = showChk;
    }
}
