/*
 * Immutable export option: an int icon id and a title, both set only through the constructor.
 */
package com.ralretor.dongji.model.bean.vo;

/**
 * 导出方式
 */
public class ExportOpera {

    private int iconID;
    private String title;

    public ExportOpera(int iconID, String title) {
        this.iconID = iconID;
        this.title = title;
    }

    public int getIconID() {
        return iconID;
    }

    public String getTitle() {
        return title;
    }
}
