/*
 * Extends BaseRespon with used space per category and a limit. Pictures, video, documents and
 * audio are held as long lengths. A wallpaper picture count and a capacity limit, whose name says
 * gigabytes, are held as ints. All six fields are 0 until set, and no total is computed here.
 */
package com.ralretor.dongji.model.bean.to.respon.bkData;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

public class UsedCapacityResp extends BaseRespon{

    /**
     * The four lengths are long, so values above 2147483647 fit, which the two int fields below
     * cannot hold.
     */
    private long picLen;
    private long videoLen;
    private long docLen;
    private long audioLen;
    private int wallpaperPicSize;
    /**
     * Named in GB, so its unit is not the same as that of the long length fields, and comparing it
     * with their sum needs a conversion first.
     */
    private int limitCapacityGB;

    public long getPicLen() {
        return picLen;
    }

    public void setPicLen(long picLen) {
        this.picLen = picLen;
    }

    public long getVideoLen() {
        return videoLen;
    }

    public void setVideoLen(long videoLen) {
        this.videoLen = videoLen;
    }

    public long getDocLen() {
        return docLen;
    }

    public void setDocLen(long docLen) {
        this.docLen = docLen;
    }

    public long getAudioLen() {
        return audioLen;
    }

    public void setAudioLen(long audioLen) {
        this.audioLen = audioLen;
    }

    public int getWallpaperPicSize() {
        return wallpaperPicSize;
    }

    public void setWallpaperPicSize(int wallpaperPicSize) {
        this.wallpaperPicSize = wallpaperPicSize;
    }


    public int getLimitCapacityGB() {
        return limitCapacityGB;
    }

    public void setLimitCapacityGB(int limitCapacityGB) {
        this.limitCapacityGB = limitCapacityGB;
    }
}
