/*
 * Adds a swipe-right-to-go-back gesture on top of BaseActivity. Every touch event reaching the
 * window goes through dispatchTouchEvent into a GestureDetector created in onCreate, so the
 * gesture is seen even when a child view handles the touch. onDown stamps the press time and
 * onFling compares against it, so a fling only counts if it is delivered within timeDiff of the
 * press. A qualifying rightward fling calls onBackPreviousGesture, which each subclass implements.
 */
package com.ralretor.dongji.ui.activity.base;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可以使用滑屏功能
 */
public abstract class BaseGestureActivity extends BaseActivity
        implements View.OnTouchListener, GestureDetector.OnGestureListener {
    /* 手势监测类 */
    private GestureDetector mGestureDetector;

    // 1、滑屏参数的配置，可以根据实际情况进行调节
    private int horizontalMinDistance = 200; // 水平滑动最小触发距离
    private int verticalMaxDistance = 200; // 垂直方向最大移动距离
    private int minVelocity = 0; // 滑动的最小速度
    private int timeDiff = 200; // 触发该滑屏事件的时间限制
    private long downTime;

    // 子类实现该方法，处理向右滑动返回上一页面
    protected abstract void onBackPreviousGesture();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化手势监测类
        initGesture();
    }

    /**
     * 初始化手势监测
     */
    private void initGesture() {
        // Passing this as both context and listener routes every detected gesture to the callbacks
        // below.
        mGestureDetector = new GestureDetector(this, this, null);
    }

    /**
     * 总会监听此方法 -往左或往右 快速滑动会调用 e1为按下的那一个点 e2为离开屏幕的那一瞬间的点
     * velocityX横坐标每秒移动的像素值160dpi情况下，屏幕宽320dp X轴上，向左滑动像素值为负，向右为正 velocityY纵坐标每秒移动的像素值
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // The limit is measured from the press stamped in onDown to the moment the fling is
        // delivered, so a press held longer than 200 ms before release never triggers.
        if (System.currentTimeMillis() - this.downTime > this.timeDiff) {
            return false;
        }
        // Example: press at x=100, release at x=350 with y changing by 40, all within 200 ms,
        // gives 250 > 200 horizontally and 40 < 200 vertically, so the rightward branch runs; a
        // minVelocity of 0 only excludes zero-velocity flings.
        if (e1.getX() - e2.getX() > this.horizontalMinDistance
                && Math.abs(velocityX) > this.minVelocity) {
            // 向左滑动
        } else if (e2.getX() - e1.getX() > this.horizontalMinDistance
                && Math.abs(velocityX) > this.minVelocity
                && Math.abs(e2.getY() - e1.getY()) < this.verticalMaxDistance) {
            // 向右滑动
            onBackPreviousGesture();
        }
        return false;
    }

    // 3、View本身的触摸监听方法
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Lets a view attach this activity as its touch listener and report whether the detector
        // consumed the event.
        return this.mGestureDetector.onTouchEvent(event);
    }

    // 2、手势监听方法
    @Override
    public boolean onDown(MotionEvent e) {
        // 获取触发触点按下事件的时间
        this.downTime = System.currentTimeMillis();
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 将手势交给手势处理类
        this.mGestureDetector.onTouchEvent(ev);
        // The detector's result is ignored, so normal dispatch to the views continues after every
        // event has been examined.
        return super.dispatchTouchEvent(ev);
    }
}
