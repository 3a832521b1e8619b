/*
 * Plain holder for one local photo: display name, original file path and thumbnail path.
 * LocalTouchImageAdapter loads srcPicFilePath as the full image and thumbFilePath as its preview.
 */
package com.ralretor.dongji.ui.view.picbrowser.touchview;

/**
 * 本地照片浏览页
 */
public class LocalImgItemVo {

    private String picName;
    private String srcPicFilePath;
    /**
     * The adapter passes this path straight to new File, so it must be non-null there.
     */
    private String thumbFilePath;

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public String getSrcPicFilePath() {
        return srcPicFilePath;
    }

    public void setSrcPicFilePath(String srcPicFilePath) {
        this.srcPicFilePath = srcPicFilePath;
    }

    public String getThumbFilePath() {
        return thumbFilePath;
    }

    public void setThumbFilePath(String thumbFilePath) {
        this.thumbFilePath = thumbFilePath;
    }
}
