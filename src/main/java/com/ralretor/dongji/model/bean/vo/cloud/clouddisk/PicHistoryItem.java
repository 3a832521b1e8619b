/*
 * Holds one batch of picture entries as a list of CloudPicVo plus a separately stored count, with
 * accessors only.
 */
package com.ralretor.dongji.model.bean.vo.cloud.clouddisk;

import com.ralretor.dongji.model.bean.vo.cloud.pic.CloudPicVo;

import java.util.ArrayList;

public class PicHistoryItem
{
    /**
     * Defaults to 0 and is never derived from picFileSummaryVos.
     */
    private int fileListSize;
    private ArrayList<CloudPicVo> picFileSummaryVos;
    
    public int getFileListSize()
    {
        return fileListSize;
    }
    
    public void setFileListSize(int fileListSize)
    {
        this.fileListSize = fileListSize;
    }
    
    public ArrayList<CloudPicVo> getPicFileSummaryVos()
    {
        return picFileSummaryVos;
    }
    
    public void setPicFileSummaryVos(ArrayList<CloudPicVo> picFileSummaryVos)
    {
        this.picFileSummaryVos = picFileSummaryVos;
    }
}
