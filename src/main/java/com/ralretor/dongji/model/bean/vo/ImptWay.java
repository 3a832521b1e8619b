/*
 * Import option holding two int resource ids, one for the icon and one for the title; both read 0
 * until set.
 */
package com.ralretor.dongji.model.bean.vo;

/**
 * 导入方式：图标和标题的资源id
 */
public class ImptWay {

    private int icId;
    private int titleId;

    public int getIcId() {
        return icId;
    }

    public void setIcId(int icId) {
        this.icId = icId;
    }

    public int getTitleId() {
        return titleId;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }
}
