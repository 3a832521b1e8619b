/*
 * Serializable upload task so it can travel as an Intent extra. It holds the file name and local
 * path, a long byte length, an int file type, the target cloud directory name and an int upload
 * state. Setters store values unchecked, and every field starts at its Java default until set.
 */
package com.ralretor.dongji.model.service.upload;

import java.io.Serializable;

/**
 * 上传任务，经Intent传给FileUploadService
 */
public class UploadTaskBean implements Serializable {

    private String fileName;
    private String filePath;
    private long fileLen;
    private int fileType;
    private String cloudDirName;
    private int uploadState; // UploadStatus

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

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getCloudDirName() {
        return cloudDirName;
    }

    public void setCloudDirName(String cloudDirName) {
        this.cloudDirName = cloudDirName;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }
}
