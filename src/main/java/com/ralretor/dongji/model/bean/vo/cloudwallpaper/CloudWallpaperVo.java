/*
 * Holds one wallpaper entry from cloud storage: its encoded name, full and thumbnail URLs, pixel
 * size, upload time and two selection flags. The accessors only read and write fields, with no
 * checks or derived values.
 */
package com.ralretor.dongji.model.bean.vo.cloudwallpaper;

/**
 * 云盘壁纸-壁纸日期-壁纸项目实体类
 */

public class CloudWallpaperVo {
    private String encodeName;
    private String picUrl;
    /**
     * Width and height stay 0 until set, so a ratio taken from them before then would divide by
     * zero.
     */
    private int picWidth;
    private int picHeight;
    private String uploadTime;
    /**
     * Both selection flags start false, so a new wallpaper is unselected and has isShowChk off.
     */
    private boolean isSel = false;
    private boolean isShowChk = false;
    private String thumbUrl;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getPicWidth() {
        return picWidth;
    }

    public void setPicWidth(int picWidth) {
        this.picWidth = picWidth;
    }

    public int getPicHeight() {
        return picHeight;
    }

    public void setPicHeight(int picHeight) {
        this.picHeight = picHeight;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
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

    public String getEncodeName() {
        return encodeName;
    }

    public void setEncodeName(String encodeName) {
        this.encodeName = encodeName;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
