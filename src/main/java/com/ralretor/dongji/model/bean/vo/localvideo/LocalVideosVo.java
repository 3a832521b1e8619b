/*
 * Groups one day's local videos under a date and weekday label, with selection-mode, select-all
 * and back-button flags that the caller sets; no flag is derived from the list.
 */
package com.ralretor.dongji.model.bean.vo.localvideo;

import java.util.ArrayList;

/**
 * 本地视频按每天分类的实体类
 */
public class LocalVideosVo {
    private String date;
    private String weekDay;
    /**
     * The field name starts with a capital letter, so in setLocalVideoVos the parameter differs
     * only by case, and the plain assignment stores the argument in this field.
     */
    private ArrayList<LocalVideoVo> LocalVideoVos;

    private boolean isSelModel = false;
    private boolean isSelAll = false;

    //是否显示返回按钮
    private boolean isShowBkBtn = false;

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

    public boolean isShowBkBtn() {
        return isShowBkBtn;
    }

    public void setShowBkBtn(boolean showBkBtn) {
        isShowBkBtn = showBkBtn;
    }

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
     * Returns the stored list, not a copy, or null if it was never set.
     */
    public ArrayList<LocalVideoVo> getLocalVideoVos() {
        return LocalVideoVos;
    }

    public void setLocalVideoVos(ArrayList<LocalVideoVo> localVideoVos) {
        LocalVideoVos = localVideoVos;
    }
}
