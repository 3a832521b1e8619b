/*
 * Mutable row model for the used-space list: an int resId, a title and subtitle, and two flags
 * read through isLoading and isShowDelBtn. It has no logic. Every field keeps its Java default (0,
 * null, false) until a setter runs, and setters store values exactly as given.
 */
package com.ralretor.dongji.model.bean.vo.cloud;

/**
 * 已用空间列表项
 */
public class UsedCapacityItem {

    private int resId;
    private String title;
    private String subTitle;
    private boolean loading;
    private boolean showDelBtn;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isShowDelBtn() {
        return showDelBtn;
    }

    public void setShowDelBtn(boolean showDelBtn) {
        this.showDelBtn = showDelBtn;
    }
}
