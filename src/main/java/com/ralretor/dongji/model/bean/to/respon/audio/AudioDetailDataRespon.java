/*
 * Extends BaseRespon with a list of audio detail items and a page size limit. The setter keeps the
 * caller's list reference, so later changes to that list show through the getter. The list is null
 * and pageSizeLimit is 0 until they are set.
 */
package com.ralretor.dongji.model.bean.to.respon.audio;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

import java.util.ArrayList;

public class AudioDetailDataRespon extends BaseRespon {

    //音频文件信息
    private ArrayList<AudioDetailDataItem> audioList;
    //分页,每页可显示的音频项目数量
    private int pageSizeLimit;

    public AudioDetailDataRespon() {
        super();
    }

    public ArrayList<AudioDetailDataItem> getAudioList() {
        return audioList;
    }

    public void setAudioList(ArrayList<AudioDetailDataItem> audioList) {
        this.audioList = audioList;
    }

    public int getPageSizeLimit() {
        return pageSizeLimit;
    }

    public void setPageSizeLimit(int pageSizeLimit) {
        this.pageSizeLimit = pageSizeLimit;
    }
}
