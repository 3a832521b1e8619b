/*
 * Response combining detailed picture items, album names and a page size limit. It has the same
 * two lists as PicDataRespon, but its picture list holds PicDetailDataItem entries.
 */
package com.ralretor.dongji.model.bean.to.respon.pic;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

import java.util.ArrayList;

/**
 * @Description: 图片具体数据回复包
 * @Package: com.ralretor.dongji.model.bean.to.respon.pic
 */
public class PicDetailDataRespon extends BaseRespon {
    // 图片列表
    private ArrayList<PicDetailDataItem> picList;
    // 相册名列表
    private ArrayList<String> albumNameList;
    // 数据限制数目
    private int pageSizeLimit;

    public ArrayList<PicDetailDataItem> getPicList() {
        return picList;
    }

    public void setPicList(ArrayList<PicDetailDataItem> picList) {
        this.picList = picList;
    }

    public ArrayList<String> getAlbumNameList() {
        return albumNameList;
    }

    public void setAlbumNameList(ArrayList<String> albumNameList) {
        this.albumNameList = albumNameList;
    }

    /**
     * An int field, so an unset limit reads as 0. The class does not check the limit against the
     * size of picList.
     */
    public int getPageSizeLimit() {
        return pageSizeLimit;
    }

    public void setPageSizeLimit(int pageSizeLimit) {
        this.pageSizeLimit = pageSizeLimit;
    }
}
