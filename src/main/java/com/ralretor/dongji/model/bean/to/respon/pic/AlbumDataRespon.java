/*
 * Response holding a list of picture albums on top of the shared BaseRespon fields. The albumList
 * field stays null until it is set, and the setter keeps the caller's list rather than a copy.
 */
package com.ralretor.dongji.model.bean.to.respon.pic;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

import java.util.ArrayList;

/**
 * @Description: 图片相册数据回复包
 * @Package: com.ralretor.dongji.model.bean.to.respon.pic
 */
public class AlbumDataRespon extends BaseRespon {
    private ArrayList<PicAlbumItem> albumList;

    public ArrayList<PicAlbumItem> getAlbumList() {
        return albumList;
    }

    public void setAlbumList(ArrayList<PicAlbumItem> albumList) {
        this.albumList = albumList;
    }
}
