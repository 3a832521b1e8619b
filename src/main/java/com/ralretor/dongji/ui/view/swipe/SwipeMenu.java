/*
 * Collects the buttons for one row's swipe menu together with that row's adapter view type. A
 * SwipeMenuCreator can therefore build different buttons for each type. SwipeMenuListView creates
 * one per new row and reads the items to build the buttons.
 */
package com.ralretor.dongji.ui.view.swipe;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表行左滑后露出的菜单：按钮项及该行的视图类型
 */
public class SwipeMenu {
    private Context context;
    private List<SwipeMenuItem> menuItems = new ArrayList<>();
    private int viewType;

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        // Returns the live list rather than a copy.
        return menuItems;
    }

    /** 与适配器 getItemViewType(position) 相同 */
    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
