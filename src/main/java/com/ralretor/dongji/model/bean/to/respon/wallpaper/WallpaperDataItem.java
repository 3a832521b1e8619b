/*
 * One wallpaper as listed by the server: paths to the image and its thumbnail, a length, pixel
 * width and height, an encoded name and an upload time.
 */
package com.ralretor.dongji.model.bean.to.respon.wallpaper;

public class WallpaperDataItem {

    private String relativePath;
    private String thumbRelativePath;
    /**
     * len can be set but has no getter, so its value cannot be read back through this class.
     */
    private long len;
    /**
     * Width and height are ints and read 0 until set, so a missing size cannot be told apart from
     * zero.
     */
    private int width;
    private int height;
    private String picEncodeName;
    private String uploadTime;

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

    public void setLen(long len) {
        this.len = len;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getPicEncodeName() {
        return picEncodeName;
    }

    public void setPicEncodeName(String picEncodeName) {
        this.picEncodeName = picEncodeName;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }
}
