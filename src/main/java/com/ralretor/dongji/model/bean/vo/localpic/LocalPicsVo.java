/*
 * Groups one day's local pictures under a date and weekday label, with flags for selection mode,
 * select-all and isShowBkBtn, all of which the caller sets.
 */
package com.ralretor.dongji.model.bean.vo.localpic;

import java.util.ArrayList;

/**
 * 本地图片按每天分类的实体类
 */
public class LocalPicsVo {
    private String date;
    private String weekDay;
    /**
     * Null until setLocalPicVos is called; the getter returns this same list, so changes made
     * through it alter the group.
     */
    private ArrayList<LocalPicVo> localPicVos;

    /**
     * All three flags start false and are independent of each other; nothing here updates isSelAll
     * when the items' isSel values change.
     */
    private boolean isSelModel = false;
    private boolean isSelAll = false;

    private boolean isShowBkBtn = false;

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

    public ArrayList<LocalPicVo> getLocalPicVos() {
        return localPicVos;
    }

    public void setLocalPicVos(ArrayList<LocalPicVo> localPicVos) {
        this.localPicVos = localPicVos;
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

    public boolean isShowBkBtn() {
        return isShowBkBtn;
    }

    public void setShowBkBtn(boolean showBkBtn) {
        isShowBkBtn = showBkBtn;
    }
}
