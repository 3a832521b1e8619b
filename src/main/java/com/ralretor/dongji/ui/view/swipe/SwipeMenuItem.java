/*
 * Holds the look of one swipe-menu button: background, width, title text, title size and colour.
 * SwipeMenuListView reads these values when it builds the button's TextView.
 */
package com.ralretor.dongji.ui.view.swipe;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 左滑菜单中的一个按钮
 */
public class SwipeMenuItem {
    private Context context;
    private Drawable background;
    /**
     * Used as the button's layout width in pixels; the menu is as wide as the sum of its buttons.
     */
    private int width;
    private String title;
    /**
     * Applied to the TextView as sp units.
     */
    private int titleSize;
    /**
     * A colour int, not a resource id; it goes straight to setTextColor.
     */
    private int titleColor;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** 宽度(px) */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** 字号(sp) */
    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
