/*
 * Gathers one entry of upload history: a date string and one item for each of eight categories,
 * namely documents, audio, pictures, video, wallpapers, contacts, call logs and SMS. Each category
 * object is held by reference, and its getter returns null until its setter has been called. No
 * method combines or checks the parts; whoever builds the object fills it.
 */
package com.ralretor.dongji.model.bean.vo.cloud.clouddisk;

public class UploadHistoryItem
{
    /**
     * The category items share no base type, so each needs its own field and accessor pair; adding
     * a category means adding a field plus a getter and a setter.
     */
    private AudioHistoryItem audioHistoryItem;
    private CalllogHistoryItem calllogHistoryItem;
    private ContactHistoryItem contactHistoryItem;
    /**
     * Kept as a raw string; nothing here parses or validates it, so any ordering of entries by
     * date is up to the caller.
     */
    private String date;
    private DocHistoryItem docHistoryItem;
    
    private PicHistoryItem picHistoryItem;
    private SmsHistoryItem smsHistoryItem;
    private VideoHistoryItem videoHistoryItem;
    
    private WallpaperHistoryItem wallpaperHistoryItem;
    
    public String getDate()
    {
        return date;
    }
    
    public void setDate(String date)
    {
        this.date = date;
    }
    
    /**
     * Getters return the stored object itself, not a copy, so changing its lists changes this
     * history entry as well.
     */
    public DocHistoryItem getDocHistoryItem()
    {
        return docHistoryItem;
    }
    
    public void setDocHistoryItem(DocHistoryItem docHistoryItem)
    {
        this.docHistoryItem = docHistoryItem;
    }
    
    public AudioHistoryItem getAudioHistoryItem()
    {
        return audioHistoryItem;
    }
    
    public void setAudioHistoryItem(AudioHistoryItem audioHistoryItem)
    {
        this.audioHistoryItem = audioHistoryItem;
    }
    
    public PicHistoryItem getPicHistoryItem()
    {
        return picHistoryItem;
    }
    
    public void setPicHistoryItem(PicHistoryItem picHistoryItem)
    {
        this.picHistoryItem = picHistoryItem;
    }
    
    public VideoHistoryItem getVideoHistoryItem()
    {
        return videoHistoryItem;
    }
    
    public void setVideoHistoryItem(VideoHistoryItem videoHistoryItem)
    {
        this.videoHistoryItem = videoHistoryItem;
    }
    
    public WallpaperHistoryItem getWallpaperHistoryItem()
    {
        return wallpaperHistoryItem;
    }
    
    public void setWallpaperHistoryItem(WallpaperHistoryItem wallpaperHistoryItem)
    {
        this.wallpaperHistoryItem = wallpaperHistoryItem;
    }
    
    public ContactHistoryItem getContactHistoryItem()
    {
        return contactHistoryItem;
    }
    
    public void setContactHistoryItem(ContactHistoryItem contactHistoryItem)
    {
        this.contactHistoryItem = contactHistoryItem;
    }
    
    public CalllogHistoryItem getCalllogHistoryItem()
    {
        return calllogHistoryItem;
    }
    
    public void setCalllogHistoryItem(CalllogHistoryItem calllogHistoryItem)
    {
        this.calllogHistoryItem = calllogHistoryItem;
    }
    
    public SmsHistoryItem getSmsHistoryItem()
    {
        return smsHistoryItem;
    }
    
    public void setSmsHistoryItem(SmsHistoryItem smsHistoryItem)
    {
        this.smsHistoryItem = smsHistoryItem;
    }
    
}
