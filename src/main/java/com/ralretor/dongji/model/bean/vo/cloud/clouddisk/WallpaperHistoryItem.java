/*
 * Holds one batch of wallpaper entries as a list of CloudWallpaperVo, from a separate package,
 * plus a separately stored count, with accessors only.
 */
package com.ralretor.dongji.model.bean.vo.cloud.clouddisk;

import com.ralretor.dongji.model.bean.vo.cloudwallpaper.CloudWallpaperVo;

import java.util.ArrayList;

public class WallpaperHistoryItem
{
    /**
     * Defaults to 0 and is set independently of wallpaperFileSummaryVos; nothing here keeps the
     * two in step.
     */
    private int fileListSize;
    
    private ArrayList<CloudWallpaperVo> wallpaperFileSummaryVos;
    
    public int getFileListSize()
    {
        return fileListSize;
    }
    
    public void setFileListSize(int fileListSize)
    {
        this.fileListSize = fileListSize;
    }
    
    public ArrayList<CloudWallpaperVo> getWallpaperFileSummaryVos()
    {
        return wallpaperFileSummaryVos;
    }
    
    public void setWallpaperFileSummaryVos(ArrayList<CloudWallpaperVo> wallpaperFileSummaryVos)
    {
        this.wallpaperFileSummaryVos = wallpaperFileSummaryVos;
    }
}
