/*
 * Response pairing a list of picture items with a list of album names. The two lists are set and
 * read separately, so nothing here keeps them the same length or links their entries.
 */
package com.ralretor.dongji.model.bean.to.respon.pic;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

import java.util.ArrayList;

/**
 * @Description: 图片数据回复包
 * @Package: com.ralretor.dongji.model.bean.to.respon.pic
 */

public class PicDataRespon extends BaseRespon {
    // 图片列表
    private ArrayList<PicDataItem> picList;
    // 相册名列表
    private ArrayList<String> albumNameList;


    public ArrayList<PicDataItem> getPicList() {
        return picList;
    }

    /**
     * Stores the list as given, without copying, and accepts null.
     */
    public void setPicList(ArrayList<PicDataItem> picList) {
        this.picList = picList;
    }

    public ArrayList<String> getAlbumNameList() {
        return albumNameList;
    }

    public void setAlbumNameList(ArrayList<String> albumNameList) {
        this.albumNameList = albumNameList;
    }
}
