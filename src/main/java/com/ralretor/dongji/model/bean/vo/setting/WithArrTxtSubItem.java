/*
 * Same shape as TxtSubItem, adding only the string sub. The two differ by class alone, so code can
 * only tell them apart by type.
 */
package com.ralretor.dongji.model.bean.vo.setting;

/**
 * 右边显示文字和箭头的设置项
 */
public class WithArrTxtSubItem extends SettingItem {

    private String sub;

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }
}
