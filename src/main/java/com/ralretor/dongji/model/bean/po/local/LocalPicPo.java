/*
 * Local picture entry holding a picture name, a picture path and a last-modified time as Strings;
 * it has the same shape as the audio and video entries, with pic-prefixed names for the first two
 * fields.
 */
package com.ralretor.dongji.model.bean.po.local;

public class LocalPicPo {

    private String picName;
    private String picPath;
    private String lastModified;

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }
}
