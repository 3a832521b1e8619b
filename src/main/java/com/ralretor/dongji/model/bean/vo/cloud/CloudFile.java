/*
 * One file in the cloud drive listing: encoded and original names, a length, last-modified and
 * upload times as Strings, relative paths to the document and its thumbnail, and a directory name
 * and path. A second set of fields holds the older naming: a server name, a show name, a size and
 * a last-modified value as a long. The two sets are independent fields, and nothing here copies
 * values between them.
 */
package com.ralretor.dongji.model.bean.vo.cloud;

/**
 * 云盘文件
 */
public class CloudFile {

    /**
     * The encoded and original names are set separately, and neither is derived from the other
     * here.
     */
    private String fileEncodeName;
    private String fileOriginalName;
    private long fileLen;
    private String lastModifiedTime;
    private String uploadTime;
    private String docRelativePath;
    private String thumbRelativePath;
    /**
     * dirName and dirPath are independent Strings; nothing here derives the name from the path.
     */
    private String dirName;
    private String dirPath;
    private String fileServerName; // 旧版
    private String fileShowName; // 旧版
    /**
     * fileSize and fileLen are separate fields, so a value set on one is never seen through the
     * other's getter.
     */
    private long fileSize; // 旧版
    /**
     * A long, while lastModifiedTime above is a String; the two hold separate values.
     */
    private long lastModified; // 旧版

    public String getFileEncodeName() {
        return fileEncodeName;
    }

    public void setFileEncodeName(String fileEncodeName) {
        this.fileEncodeName = fileEncodeName;
    }

    public String getFileOriginalName() {
        return fileOriginalName;
    }

    public void setFileOriginalName(String fileOriginalName) {
        this.fileOriginalName = fileOriginalName;
    }

    public long getFileLen() {
        return fileLen;
    }

    public void setFileLen(long fileLen) {
        this.fileLen = fileLen;
    }

    public String getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(String lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getDocRelativePath() {
        return docRelativePath;
    }

    public void setDocRelativePath(String docRelativePath) {
        this.docRelativePath = docRelativePath;
    }

    public String getThumbRelativePath() {
        return thumbRelativePath;
    }

    public void setThumbRelativePath(String thumbRelativePath) {
        this.thumbRelativePath = thumbRelativePath;
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public String getDirPath() {
        return dirPath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public String getFileServerName() {
        return fileServerName;
    }

    public void setFileServerName(String fileServerName) {
        this.fileServerName = fileServerName;
    }

    public String getFileShowName() {
        return fileShowName;
    }

    public void setFileShowName(String fileShowName) {
        this.fileShowName = fileShowName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
