/*
 * Image view that zooms and pans by changing its own scaleX, scaleY and translation rather than an
 * image matrix. onTouchEvent maps each event into parent coordinates and feeds the scale detector,
 * then feeds the gesture detector only while no pinch is in progress. zoomTo clamps scale to the
 * range 1 to 3, and moveBy clamps translation so the scaled view still covers its own bounds.
 * canScrollHorizontally reports whether any panning room is left, so a parent that asks can tell
 * whether the image can still move.
 */
package com.ralretor.dongji.ui.view.picbrowser.touchview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、双击放大或还原，放大后拖动查看；单击交给 OnClickListener
 */
public class TouchImageView extends ImageView {
    /**
     * Upper zoom limit, and also the level a double tap jumps to.
     */
    private static final float MAX_SCALE = 3f;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Keeps the parent from intercepting the touch stream while a pinch is in
                // progress.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The scale factor is relative to the previous event, so it multiplies the current
                // scale.
                zoomTo(getScaleX() * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Single taps become performClick, so click listeners set by the adapters fire
                // only after the double-tap window has passed.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap resets any zoom above 1 back to 1 and otherwise jumps to MAX_SCALE.
                zoomTo(getScaleX() > 1f ? 1f : MAX_SCALE);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector reports distance as previous minus current position, so negating
                // it moves the view along with the finger.
                moveBy(-distanceX, -distanceY);
                return true;
            }
        });
    }

    private void zoomTo(float scale) {
        // Example: a pinch toward 4 gives 3, and one toward 0.5 gives 1.
        scale = Math.max(1f, Math.min(MAX_SCALE, scale));
        setScaleX(scale);
        setScaleY(scale);
        // Re-clamps translation for the new scale; zooming back to 1 forces translation to 0.
        moveBy(0, 0);
    }

    /** 平移，不让放大后的图片边缘离开自身的位置 */
    private void moveBy(float dx, float dy) {
        // The view scales about its centre by default; for example, width 1000 at scale 2 allows
        // translationX from -500 to 500.
        float maxX = (getScaleX() - 1f) * getWidth() / 2;
        float maxY = (getScaleY() - 1f) * getHeight() / 2;
        setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
        setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        float maxX = (getScaleX() - 1f) * getWidth() / 2;
        // A positive direction asks about moving toward the right-hand content, which is possible
        // while translationX is above -maxX. At scale 1, maxX is 0, so both directions return
        // false.
        return direction > 0 ? getTranslationX() > -maxX : getTranslationX() < maxX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 换算到父布局坐标，缩放和平移不影响手势的距离
        MotionEvent ev = MotionEvent.obtain(event);
        // Applies the view's scale and translation to a copy made by obtain, so the caller's event
        // is not changed; the copy is recycled below.
        ev.transform(getMatrix());
        scaleDetector.onTouchEvent(ev);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(ev);
        }
        ev.recycle();
        // Always consumes the event, so this view keeps receiving the whole gesture.
        return true;
    }
}
