/*
 * Extends the picture item with display details: modification and upload times held as strings,
 * relative paths for the file and its thumbnail, and an EXIF record.
 */
package com.ralretor.dongji.model.bean.to.respon.pic;

/**
 * @Description: 展示图片具体数据
 * @Package: com.ralretor.dongji.model.bean.to.respon.pic
 */
public class PicDetailDataItem extends PicDataItem {
    // 图片最后修改日期
    private String modifiedTime;
    // 图片文件下载地址（路径）
    private String relativePath;
    // 图片缩略图下载地址（路径）
    private String thumbRelativePath;
    // 照片上传云存储时间
    private String uploadTime;
    /**
     * Stays null until setPicExif is called, so readers must handle a picture that carries no EXIF
     * data.
     */
    private PicExif picExif;

    public String getModifiedTime() {
        return modifiedTime;
    }

    /**
     * Times are plain strings, so no format is parsed or checked here, and whatever text the
     * caller passes comes back unchanged.
     */
    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public PicExif getPicExif() {
        return picExif;
    }

    public void setPicExif(PicExif picExif) {
        this.picExif = picExif;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public String getThumbRelativePath() {
        return thumbRelativePath;
    }

    public void setThumbRelativePath(String thumbRelativePath) {
        this.thumbRelativePath = thumbRelativePath;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }
}
