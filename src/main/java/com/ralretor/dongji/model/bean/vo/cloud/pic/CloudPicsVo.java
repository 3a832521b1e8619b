/*
 * Groups the pictures for one date under a date string and a weekday string, with flags for
 * selection mode and select-all, through accessors only.
 */
package com.ralretor.dongji.model.bean.vo.cloud.pic;

import java.util.ArrayList;

/**
 * 相册日期model
 * 
 */
public class CloudPicsVo
{
    private String date;
    
    private String weekDay;
    
    private ArrayList<CloudPicVo> cloudPicVos;
    
    /**
     * Starts false; setSelModel does not touch the isShowChk flag of any picture in the list.
     */
    private boolean isSelModel = false;
    /**
     * Stored on its own: setting it does not change the isSel flag of any CloudPicVo in
     * cloudPicVos, and changing those flags does not update it.
     */
    private boolean isSelAll = false;// 是否选中当前的全部
    
    public String getDate()
    {
        return date;
    }
    
    public void setDate(String date)
    {
        this.date = date;
    }
    
    public String getWeekDay()
    {
        return weekDay;
    }
    
    public void setWeekDay(String weekDay)
    {
        this.weekDay = weekDay;
    }
    
    public ArrayList<CloudPicVo> getCloudPicVos()
    {
        return cloudPicVos;
    }
    
    public void setCloudPicVos(ArrayList<CloudPicVo> cloudPicVos)
    {
        this.cloudPicVos = cloudPicVos;
    }
    
    public boolean isSelModel()
    {
        return isSelModel;
    }
    
    public void setSelModel(boolean isSelModel)
    {
        this.isSelModel = isSelModel;
    }
    
    public boolean isSelAll()
    {
        return isSelAll;
    }
    
    public void setSelAll(boolean isSelAll)
    {
        this.isSelAll = isSelAll;
    }
    
}
