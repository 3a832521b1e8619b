/*
 * Extends DocFileItem, so it also carries the original name, length and encoded name. It adds a
 * relative path, two time strings and a thumbnail relative path. Times are plain strings, so their
 * format is whatever the setter received.
 */
package com.ralretor.dongji.model.bean.to.respon.doc;

public class DocFileDetailItem extends DocFileItem{

    private String docRelativePath;//文档文件的相对路径
    private String modifiedTime;//文档文件的修改时间
    private String uploadTime;//数据库记录的修改时间
    /**
     * Relative path of the thumbnail; like every field here it is null until set.
     */
    private String thumbRelativePath;

    public String getDocRelativePath() {
        return docRelativePath;
    }

    public void setDocRelativePath(String docRelativePath) {
        this.docRelativePath = docRelativePath;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getThumbRelativePath() {
        return thumbRelativePath;
    }

    public void setThumbRelativePath(String thumbRelativePath) {
        this.thumbRelativePath = thumbRelativePath;
    }
}
