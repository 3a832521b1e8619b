/*
 * Groups what belongs to one date across several data kinds: contact names, phone numbers from SMS
 * and from call logs, and lists of picture, video, audio, document and wallpaper items. Each file
 * kind pairs a list with its own int total count. The two are stored separately, so a count can be
 * larger than the list beside it, and nothing here derives one from the other. Every field is set
 * and read only through plain accessors that do no checks and make no copies.
 */
package com.ralretor.dongji.model.bean.to.respon.uploadrec;

import com.ralretor.dongji.model.bean.to.respon.audio.AudioDetailDataItem;
import com.ralretor.dongji.model.bean.to.respon.doc.DocFileDetailItem;
import com.ralretor.dongji.model.bean.to.respon.pic.PicDetailDataItem;
import com.ralretor.dongji.model.bean.to.respon.video.VideoDetailDataItem;
import com.ralretor.dongji.model.bean.to.respon.wallpaper.WallpaperDataItem;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 按日期分类的各类型数据信息
 * @Package: com.ralretor.dongji.model.bean.to.respon.uploadrec
 */
public class DateRecRespItem {

    private String date;
    /**
     * These three fields are declared as ArrayList while the file lists use List. Their setters
     * therefore need an ArrayList, whereas the file setters take any List implementation.
     */
    private ArrayList<String> contactNameList;
    private ArrayList<String> smsContactPhoneNumList;
    private ArrayList<String> calllogContactPhoneNumList;
    private List<PicDetailDataItem> picFileList;
    /**
     * Totals default to 0 and are not tied to picFileList.size(). For example, a list of 20 items
     * set beside a count of 135 is kept exactly as given.
     */
    private int picFilesTotalCount;
    private List<VideoDetailDataItem> videoFileList;
    private int videoFilesTotalCount;
    private List<AudioDetailDataItem> audioFileList;
    private int audioFilesTotalCount;
    private List<DocFileDetailItem> docFileList;
    private int docFilesTotalCount;
    private List<WallpaperDataItem> wallpaperFileList;
    private int wallpaperFilesTotalCount;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<String> getContactNameList() {
        return contactNameList;
    }

    public void setContactNameList(ArrayList<String> contactNameList) {
        this.contactNameList = contactNameList;
    }

    public ArrayList<String> getSmsContactPhoneNumList() {
        return smsContactPhoneNumList;
    }

    public void setSmsContactPhoneNumList(ArrayList<String> smsContactPhoneNumList) {
        this.smsContactPhoneNumList = smsContactPhoneNumList;
    }

    public ArrayList<String> getCalllogContactPhoneNumList() {
        return calllogContactPhoneNumList;
    }

    public void setCalllogContactPhoneNumList(ArrayList<String> calllogContactPhoneNumList) {
        this.calllogContactPhoneNumList = calllogContactPhoneNumList;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes items changes this object's
     * data.
     */
    public List<PicDetailDataItem> getPicFileList() {
        return picFileList;
    }

    public void setPicFileList(List<PicDetailDataItem> picFileList) {
        this.picFileList = picFileList;
    }

    public int getPicFilesTotalCount() {
        return picFilesTotalCount;
    }

    /**
     * No check is made against negative values or against the list size.
     */
    public void setPicFilesTotalCount(int picFilesTotalCount) {
        this.picFilesTotalCount = picFilesTotalCount;
    }

    public List<VideoDetailDataItem> getVideoFileList() {
        return videoFileList;
    }

    public void setVideoFileList(List<VideoDetailDataItem> videoFileList) {
        this.videoFileList = videoFileList;
    }

    public int getVideoFilesTotalCount() {
        return videoFilesTotalCount;
    }

    public void setVideoFilesTotalCount(int videoFilesTotalCount) {
        this.videoFilesTotalCount = videoFilesTotalCount;
    }

    public List<AudioDetailDataItem> getAudioFileList() {
        return audioFileList;
    }

    public void setAudioFileList(List<AudioDetailDataItem> audioFileList) {
        this.audioFileList = audioFileList;
    }

    public int getAudioFilesTotalCount() {
        return audioFilesTotalCount;
    }

    public void setAudioFilesTotalCount(int audioFilesTotalCount) {
        this.audioFilesTotalCount = audioFilesTotalCount;
    }

    public List<DocFileDetailItem> getDocFileList() {
        return docFileList;
    }

    public void setDocFileList(List<DocFileDetailItem> docFileList) {
        this.docFileList = docFileList;
    }

    public int getDocFilesTotalCount() {
        return docFilesTotalCount;
    }

    public void setDocFilesTotalCount(int docFilesTotalCount) {
        this.docFilesTotalCount = docFilesTotalCount;
    }

    public List<WallpaperDataItem> getWallpaperFileList() {
        return wallpaperFileList;
    }

    public void setWallpaperFileList(List<WallpaperDataItem> wallpaperFileList) {
        this.wallpaperFileList = wallpaperFileList;
    }

    public int getWallpaperFilesTotalCount() {
        return wallpaperFilesTotalCount;
    }

    /**
     * Like the other totals, the wallpaper count is independent of wallpaperFileList and stays 0
     * when never set.
     */
    public void setWallpaperFilesTotalCount(int wallpaperFilesTotalCount) {
        this.wallpaperFilesTotalCount = wallpaperFilesTotalCount;
    }
}
