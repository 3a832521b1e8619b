/*
 * ViewPager whose swipe paging can be turned off at runtime. While it is disabled the pager
 * neither intercepts nor handles touches, so those events stay with its children. setCurrentItem
 * still changes pages because it is not overridden.
 */
package com.ralretor.dongji.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可禁止左右滑动切换页面的ViewPager
 */
public class CustomScrollViewPager extends ViewPager {

    /**
     * Starts true, so the pager behaves normally until setScrollable(false) is called.
     */
    private boolean isScrollable = true;

    public CustomScrollViewPager(Context context) {
        super(context);
    }

    public CustomScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.isScrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isScrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while disabled means the pager does not consume the gesture.
        return isScrollable && super.onTouchEvent(ev);
    }
}
