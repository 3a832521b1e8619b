/*
 * Image view that scales its picture to the view height through an image matrix and pans it
 * sideways. start creates a ValueAnimator that runs from 0 to 1 and back forever, 20 seconds per
 * pass, and each frame calls scrollImage to rebuild the matrix for that fraction. The animator is
 * cancelled when start is called again and when the view leaves the window.
 */
package com.ralretor.dongji.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 壁纸预览：图片按控件高度铺满，比控件宽的部分左右来回滚动显示
 */
public class ScrollingImageView extends ImageView {

    private ValueAnimator animator;

    public ScrollingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type is required for setImageMatrix in scrollImage to take effect.
        setScaleType(ScaleType.MATRIX);
    }

    /** 显示图片文件 */
    public void setImageFile(String path) {
        // decodeFile returns null for a file it cannot decode, which leaves no drawable;
        // scrollImage then returns early.
        setImageBitmap(BitmapFactory.decodeFile(path));
    }

    /** 开始来回滚动 */
    public void start() {
        if (animator != null) {
            // Cancels any earlier animator so that two animators never drive the matrix at once.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(20 * 1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollImage((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** 按高度缩放，横向平移到多出宽度的 fraction 处 */
    private void scrollImage(float fraction) {
        Drawable drawable = getDrawable();
        // Skips frames before layout or without an image, which also avoids dividing by a zero
        // height.
        if (drawable == null || drawable.getIntrinsicHeight() <= 0 || getHeight() == 0) {
            return;
        }
        float scale = (float) getHeight() / drawable.getIntrinsicHeight();
        // Example: a 2000x1000 image in a 1080x1920 view gives scale 1.92, scaled width 3840 and
        // overflow 2760, so fraction 0.5 shifts the image 1380 pixels left. An image narrower than
        // the view gets overflow 0 and stays at the left edge.
        float overflow = Math.max(0, drawable.getIntrinsicWidth() * scale - getWidth());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(-overflow * fraction, 0);
        setImageMatrix(matrix);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animator so it no longer updates a detached view.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
