/*
 * Groups the cloud videos of one day under its date and weekday labels, with two flags for the
 * group's selection mode and select-all state.
 */
package com.ralretor.dongji.model.bean.vo.cloud.video;

import java.util.ArrayList;

/**
 * 云盘-视频-按每天分类的实体类
 */
public class CloudVideosVo {
    private String date;
    private String weekDay;
    /**
     * These flags are stored independently; nothing here recomputes isSelAll from the items' own
     * isSel values, so callers must keep them consistent.
     */
    private boolean isSelModel = false;
    private boolean isSelAll = false;
    private ArrayList<CloudVideoVo> cloudVideoVos;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    /**
     * Returns the list itself, not a copy, and null until setCloudVideoVos is called.
     */
    public ArrayList<CloudVideoVo> getCloudVideoVos() {
        return cloudVideoVos;
    }

    public void setCloudVideoVos(ArrayList<CloudVideoVo> cloudVideoVos) {
        this.cloudVideoVos = cloudVideoVos;
    }

    public boolean isSelModel() {
        return isSelModel;
    }

    public void setSelModel(boolean selModel) {
        isSelModel = selModel;
    }

    public boolean isSelAll() {
        return isSelAll;
    }

    public void setSelAll(boolean selAll) {
        isSelAll = selAll;
    }
}
