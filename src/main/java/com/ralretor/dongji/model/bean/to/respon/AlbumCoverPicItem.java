/*
 * Holds two strings for one picture entry, a relative thumbnail path and an encoded file name.
 * Both are null until set, and the class has no logic beyond its accessors.
 */
package com.ralretor.dongji.model.bean.to.respon;

public class AlbumCoverPicItem {

    private String thumbRelativePath;
    private String fileEncodeName;

    public String getThumbRelativePath() {
        return thumbRelativePath;
    }

    public void setThumbRelativePath(String thumbRelativePath) {
        this.thumbRelativePath = thumbRelativePath;
    }

    public String getFileEncodeName() {
        return fileEncodeName;
    }

    public void setFileEncodeName(String fileEncodeName) {
        this.fileEncodeName = fileEncodeName;
    }
}
