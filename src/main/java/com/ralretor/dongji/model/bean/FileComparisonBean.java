/*
 * Holds a file's original name and length for the comparison made before upload; the name can only
 * be set, while the length can be set and read.
 */
package com.ralretor.dongji.model.bean;

/**
 * 云盘文件比对数据：上传前按文件长度比对本地文件是否已在云盘
 */
public class FileComparisonBean {

    private String fileOriginalName;
    private long fileLen;

    public void setFileOriginalName(String fileOriginalName) {
        this.fileOriginalName = fileOriginalName;
    }

    public long getFileLen() {
        return fileLen;
    }

    public void setFileLen(long fileLen) {
        this.fileLen = fileLen;
    }
}
