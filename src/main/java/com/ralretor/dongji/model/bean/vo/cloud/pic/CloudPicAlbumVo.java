/*
 * Names an album and holds its cover pictures as a list of AlbumCoverPicItemVo, with no logic
 * beyond the accessors.
 */
package com.ralretor.dongji.model.bean.vo.cloud.pic;

import java.util.ArrayList;

/**
 * 相册主页vo.
 * 
 */
public class CloudPicAlbumVo
{
    private String albumName;
    /**
     * Null until set; the list passed to the setter is kept by reference, not copied, so later
     * changes to it show through the getter.
     */
    private ArrayList<AlbumCoverPicItemVo> coverPicItems;
    
    public String getAlbumName()
    {
        return albumName;
    }
    
    public void setAlbumName(String albumName)
    {
        this.albumName = albumName;
    }
    
    public ArrayList<AlbumCoverPicItemVo> getCoverPicItems()
    {
        return coverPicItems;
    }
    
    public void setCoverPicItems(ArrayList<AlbumCoverPicItemVo> coverPicItems)
    {
        this.coverPicItems = coverPicItems;
    }
}
