/*
 * Per-photo state for the cloud photo pager. It extends CloudPicVo with the thumbnail and original
 * URLs, the local file of a downloaded original, and two flags. CloudTouchImageAdapter reads
 * srcPicLoadOK together with srcPicFilePath to choose the original over the thumbnail, and reads
 * showProgress to overlay a spinner.
 */
package com.ralretor.dongji.ui.view.picbrowser.touchview;

import com.ralretor.dongji.model.bean.vo.cloud.pic.CloudPicVo;

/**
 * 云端照片浏览页
 */
public class CloudImgItemVo extends CloudPicVo {

    private String thumbFileUrl;
    private String srcPicFileUrl;
    /**
     * The adapter loads this file only when srcPicLoadOK is also true.
     */
    private String srcPicFilePath; // 原图下载后的本地路径
    /**
     * When true and srcPicFilePath is set, the adapter shows the local file in place of the
     * thumbnail URL.
     */
    private boolean srcPicLoadOK;
    /**
     * When true, the adapter adds a centred ProgressBar over the page.
     */
    private boolean showProgress;

    public String getThumbFileUrl() {
        return thumbFileUrl;
    }

    public void setThumbFileUrl(String thumbFileUrl) {
        this.thumbFileUrl = thumbFileUrl;
    }

    public String getSrcPicFileUrl() {
        return srcPicFileUrl;
    }

    public void setSrcPicFileUrl(String srcPicFileUrl) {
        this.srcPicFileUrl = srcPicFileUrl;
    }

    public String getSrcPicFilePath() {
        return srcPicFilePath;
    }

    public void setSrcPicFilePath(String srcPicFilePath) {
        this.srcPicFilePath = srcPicFilePath;
    }

    public boolean isSrcPicLoadOK() {
        return srcPicLoadOK;
    }

    public void setSrcPicLoadOK(boolean srcPicLoadOK) {
        this.srcPicLoadOK = srcPicLoadOK;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }
}
