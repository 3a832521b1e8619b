/*
 * Adds one string field, sub, to the state inherited from SettingItem, and nothing else.
 */
package com.ralretor.dongji.model.bean.vo.setting;

/**
 * 右边显示文字的设置项
 */
public class TxtSubItem extends SettingItem {

    private String sub;

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }
}
