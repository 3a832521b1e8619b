/*
 * EditText that moves its left compound drawable on every draw by resetting the drawable's bounds
 * before TextView paints it.
 */
package com.ralretor.dongji.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 左侧图标与输入文字底部对齐的输入框
 */
public class DrawableLeftBottomEditText extends EditText {

    public DrawableLeftBottomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Index 0 of getCompoundDrawables is the left drawable; it is null when none is set.
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            int h = left.getIntrinsicHeight();
            // 默认垂直居中，下移到底部
            int dy = (getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom() - h) / 2;
            left.setBounds(0, dy, left.getIntrinsicWidth(), dy + h);
        }
        // Runs after setBounds so that this draw already uses the new bounds.
        super.onDraw(canvas);
    }
}
