/*
 * Extends BaseRespon with one list of audio items, null until setAudioList is called; the list is
 * stored and returned as given, not copied.
 */
package com.ralretor.dongji.model.bean.to.respon.audio;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

import java.util.ArrayList;

public class AudioDataRespon extends BaseRespon {
    //录音音频文件原始名的集合
    private ArrayList<AudioDataItem> audioList;

    public ArrayList<AudioDataItem> getAudioList() {
        return audioList;
    }

    public void setAudioList(ArrayList<AudioDataItem> audioList) {
        this.audioList = audioList;
    }
}
