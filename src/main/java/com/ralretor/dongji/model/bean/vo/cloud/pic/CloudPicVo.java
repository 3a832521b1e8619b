/*
 * Describes one cloud picture: its full and thumbnail URLs, its original and encoded names, a
 * length, two time strings, EXIF data, a download status and two selection flags. Every member is
 * a plain field with a getter and a setter, so nothing here validates or converts values.
 */
package com.ralretor.dongji.model.bean.vo.cloud.pic;

import com.ralretor.dongji.model.bean.to.respon.pic.PicExif;

public class CloudPicVo
{
    private String picUrl;
    /**
     * Both time fields are kept as strings and are never parsed in this class.
     */
    private String modifiedTime;
    private String uploadTime;
    /**
     * Both flags start false, meaning no checkbox is shown and the picture is not selected until
     * the setters change them.
     */
    private boolean isShowChk = false;
    private boolean isSel = false;
    /**
     * Held as a long, so values above Integer.MAX_VALUE (2147483647) still fit.
     */
    private long fileLen;
    /**
     * Two String fields declared together, each with its own accessor pair; both are null until
     * set.
     */
    private String picOriginalName, picEncodeName;
    private String thumbPicUrl;
    /**
     * Defaults to 0; any int is accepted, and no set of allowed codes is enforced here.
     */
    private int downloadStatus;
    /**
     * Null until set; getPicExif returns the stored object itself.
     */
    private PicExif picExif;
    
    public String getPicUrl()
    {
        return picUrl;
    }
    
    public void setPicUrl(String picUrl)
    {
        this.picUrl = picUrl;
    }
    
    public String getModifiedTime()
    {
        return modifiedTime;
    }
    
    public void setModifiedTime(String modifiedTime)
    {
        this.modifiedTime = modifiedTime;
    }
    
    public String getUploadTime()
    {
        return uploadTime;
    }
    
    public void setUploadTime(String uploadTime)
    {
        this.uploadTime = uploadTime;
    }
    
    public boolean isShowChk()
    {
        return isShowChk;
    }
    
    public void setShowChk(boolean isShowChk)
    {
        this.isShowChk = isShowChk;
    }
    
    public boolean isSel()
    {
        return isSel;
    }
    
    public void setSel(boolean isSel)
    {
        this.isSel = isSel;
    }
    
    public long getFileLen()
    {
        return fileLen;
    }
    
    public void setFileLen(long fileLen)
    {
        this.fileLen = fileLen;
    }
    
    public String getPicOriginalName()
    {
        return picOriginalName;
    }
    
    public void setPicOriginalName(String picOriginalName)
    {
        this.picOriginalName = picOriginalName;
    }
    
    public String getPicEncodeName()
    {
        return picEncodeName;
    }
    
    public void setPicEncodeName(String picEncodeName)
    {
        this.picEncodeName = picEncodeName;
    }
    
    public String getThumbPicUrl()
    {
        return thumbPicUrl;
    }
    
    public void setThumbPicUrl(String thumbPicUrl)
    {
        this.thumbPicUrl = thumbPicUrl;
    }
    
    public int getDownloadStatus()
    {
        return downloadStatus;
    }
    
    public void setDownloadStatus(int downloadStatus)
    {
        this.downloadStatus = downloadStatus;
    }
    
    public PicExif getPicExif()
    {
        return picExif;
    }
    
    public void setPicExif(PicExif picExif)
    {
        this.picExif = picExif;
    }
}
