/*
 * Pairs a picture's encoded name with a thumbnail URL string for use as an album cover item; both
 * fields are null until set and are stored as given.
 */
package com.ralretor.dongji.model.bean.vo.cloud.pic;

public class AlbumCoverPicItemVo
{
    private String picEncodeName;
    private String thumbUrl;
    
    public String getPicEncodeName()
    {
        return picEncodeName;
    }
    
    public void setPicEncodeName(String picEncodeName)
    {
        this.picEncodeName = picEncodeName;
    }
    
    public String getThumbUrl()
    {
        return thumbUrl;
    }
    
    public void setThumbUrl(String thumbUrl)
    {
        this.thumbUrl = thumbUrl;
    }
    
}
