/*
 * Holds one batch of video entries as a list of CloudVideoVo plus a separately stored count, with
 * accessors only.
 */
package com.ralretor.dongji.model.bean.vo.cloud.clouddisk;

import com.ralretor.dongji.model.bean.vo.cloud.video.CloudVideoVo;

import java.util.ArrayList;

public class VideoHistoryItem
{
    /**
     * Defaults to 0 and is not derived from videoFileSummaryVos, so the count and the list's size
     * can differ.
     */
    private int fileListSize;
    private ArrayList<CloudVideoVo> videoFileSummaryVos;
    
    public int getFileListSize()
    {
        return fileListSize;
    }
    
    public void setFileListSize(int fileListSize)
    {
        this.fileListSize = fileListSize;
    }
    
    public ArrayList<CloudVideoVo> getVideoFileSummaryVos()
    {
        return videoFileSummaryVos;
    }
    
    public void setVideoFileSummaryVos(ArrayList<CloudVideoVo> videoFileSummaryVos)
    {
        this.videoFileSummaryVos = videoFileSummaryVos;
    }
}
