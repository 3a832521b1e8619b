/*
 * Serializable task description so it can travel as an Intent extra. It holds the source URL,
 * output file name, sub-directory and an int file type. All are plain fields with no validation,
 * and unset strings stay null.
 */
package com.ralretor.dongji.model.service.download;

import java.io.Serializable;

/**
 * 下载任务，经Intent传给FileDownloadService
 */
public class DownloadTaskBean implements Serializable {

    private String url;
    private String outputFileName;
    private String subDir;
    private int fileType;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOutputFileName() {
        return outputFileName;
    }

    public void setOutputFileName(String outputFileName) {
        this.outputFileName = outputFileName;
    }

    public String getSubDir() {
        return subDir;
    }

    public void setSubDir(String subDir) {
        this.subDir = subDir;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
