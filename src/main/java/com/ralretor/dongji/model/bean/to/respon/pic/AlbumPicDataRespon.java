/*
 * Response returning the pictures of one album together with a page size limit, on top of the
 * shared BaseRespon fields.
 */
package com.ralretor.dongji.model.bean.to.respon.pic;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

import java.util.ArrayList;

/**
 * @Description: 图片相册内图片数据回复包
 * @Package: com.ralretor.dongji.model.bean.to.respon.pic
 */
public class AlbumPicDataRespon extends BaseRespon {
    // 图片列表
    private ArrayList<PicDetailDataItem> picList;
    // 数据限制数目
    private int pageSizeLimit;

    public ArrayList<PicDetailDataItem> getPicList() {
        return picList;
    }

    /**
     * Stores the given list by reference, so later edits the caller makes to that list change this
     * response.
     */
    public void setPicList(ArrayList<PicDetailDataItem> picList) {
        this.picList = picList;
    }

    public int getPageSizeLimit() {
        return pageSizeLimit;
    }

    /**
     * Plain int with no range check, so an unset limit reads as 0.
     */
    public void setPageSizeLimit(int pageSizeLimit) {
        this.pageSizeLimit = pageSizeLimit;
    }
}
