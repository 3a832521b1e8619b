/*
 * Sizes an ImageView's height from its measured width. It uses either a fixed width-to-height
 * ratio from the first styleable attribute or, when that ratio is zero, the drawable's intrinsic
 * size. onMeasure re-reads the drawable size on each pass, so a drawable set after construction is
 * still used.
 */
package com.ralretor.dongji.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ralretor.dongji.R;

/**
 * 高度自适应的自定义ImageView
 */
public class AutoAdjustHeightImageView extends ImageView {

    /**
     * Width divided by height; zero means the ratio is taken from the drawable instead.
     */
    private double aspectRatio; //图片宽高比
    private int imageWidth;     //图片宽度
    private int imageHeight;    //图片高度

    public AutoAdjustHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AutoAdjustHeightImageView);
        // Reads index 0 of the styleable with a default of 0, so an absent attribute selects the
        // drawable-based path.
        aspectRatio = array.getFloat(0, 0);
        if (aspectRatio == 0) {
            getImageSize();
        }
        array.recycle();
    }

    private void getImageSize() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Uses the drawable's intrinsic size, which is -1 for drawables without one.
        imageWidth = drawable.getIntrinsicWidth();
        imageHeight = drawable.getIntrinsicHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        int imageWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int imageHeight;
        if (aspectRatio == 0) {
            getImageSize();
            // When the stored size is not positive, for example a drawable reporting -1, the
            // height measured by the superclass is kept.
            if (this.imageWidth <= 0 || this.imageHeight <= 0) {
                imageHeight = getMeasuredHeight();
            } else {
                // Keeps the image's proportions. For example, a 600x400 image at width 300 gives
                // 300 * 400 / 600 = 200.
                imageHeight = imageWidth * this.imageHeight / this.imageWidth;
            }
        } else {
            // For example, a ratio of 1.5 at width 300 gives a height of 200.
            imageHeight = (int) (imageWidth / aspectRatio);
        }
        // 高度自适应
        setMeasuredDimension(imageWidth, imageHeight);
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
