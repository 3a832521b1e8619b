/*
 * Holds the shared state of one settings list row: an integer row type, a title and an icon
 * resource id. The allowed row types are int constants in the nested SettingItemType class.
 */
package com.ralretor.dongji.model.bean.vo.setting;

public class SettingItem {

    /**
     * Meant to hold one of the SettingItemType constants; left unset it is 0, which is the same
     * value as TXT.
     */
    private int settingItemType; // 设置元素Ul item类型
    private String title; // 标题文字
    private int icResId; // 标题图标图片信息

    public int getSettingItemType() {
        return settingItemType;
    }

    public void setSettingItemType(int settingItemType) {
        this.settingItemType = settingItemType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcResId() {
        return icResId;
    }

    public void setIcResId(int icResId) {
        this.icResId = icResId;
    }

    /**
     * 设置元素Ul item类型
     */
    public class SettingItemType {
        public static final int TXT = 0;
        public static final int IMG = 1;
        public static final int NONE = 2;
        public static final int WITH_ARR_TXT = 3;
    }
}
