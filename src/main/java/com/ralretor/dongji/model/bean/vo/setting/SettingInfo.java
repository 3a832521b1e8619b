/*
 * Mutable bean for one settings row: a type code, a title and an icon resource id, each exposed
 * through plain getters and setters.
 */
package com.ralretor.dongji.model.bean.vo.setting;

public class SettingInfo {

    /**
     * Meant to hold one of the SettingItemType constants, but the setter accepts any int
     * unchecked.
     */
    private int settingItemType;/*see SettingItemType*/

    public int getSettingItemType() {
        return settingItemType;
    }

    public void setSettingItemType(int settingItemType) {
        this.settingItemType = settingItemType;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private int icResId;

    public int getIcResId() {
        return icResId;
    }

    public void setIcResId(int icResId) {
        this.icResId = icResId;
    }

    /**
     * Its fields are compile-time constants, so they can be read as
     * SettingInfo.SettingItemType.TXT without any instance.
     */
    public class SettingItemType {
        public static final int TXT = 0;

        public static final int IMG = 1;
        public static final int NONE = 2;
        public static final int WITH_ARR_TXT = 3;
    }
}
