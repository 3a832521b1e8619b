/*
 * ViewPager subclass that adds only the two standard constructors, so it can be named in layouts;
 * paging and touch handling are ViewPager's own.
 */
package com.ralretor.dongji.ui.view.picbrowser.touchview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * 照片浏览页的 ViewPager：页面里的 TouchImageView 放大后还能横向拖动时（canScrollHorizontally），
 * ViewPager 的 canScroll 让出这次滑动，不翻页
 */
public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
