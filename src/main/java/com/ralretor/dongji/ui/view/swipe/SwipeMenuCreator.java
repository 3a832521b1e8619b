/*
 * Fills a SwipeMenu with items, choosing them by the menu's view type.
 */
package com.ralretor.dongji.ui.view.swipe;

/**
 * 为每种视图类型的列表行创建左滑菜单
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
