/*
 * EditText that draws its own six-box code field in place of normal text. The constructor limits
 * input to six digits, hides the cursor and background, and sets up two paints. onDraw splits the
 * width into six equal cells, outlines each one, and fills the cells for typed characters with
 * either the digit or a dot, depending on setShowSrc.
 */
package com.ralretor.dongji.ui.view.passwordView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 6位数字数据密码输入框：画6个格子，按 setShowSrc 显示数字或圆点
 */
public class PasswordInputView extends EditText {
    private static final int PWD_LENGTH = 6;
    private boolean isShowSrc = false;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The LengthFilter caps the text at PWD_LENGTH characters, so onDraw never has more
        // characters than cells.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PWD_LENGTH)});
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setCursorVisible(false);
        setBackgroundColor(Color.TRANSPARENT);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.GRAY);
        // Text colour and size are read once here, so later setTextColor or setTextSize calls do
        // not reach the drawn digits.
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextSize(getTextSize());
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** 是否显示密码原文 */
    public void setShowSrc(boolean isShowSrc) {
        this.isShowSrc = isShowSrc;
        // Redraws so the cells switch between digits and dots at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the EditText's own text is never drawn and only these
        // cells appear.
        float w = getWidth() / (float) PWD_LENGTH;
        float h = getHeight();
        String pwd = getText().toString();
        for (int i = 0; i < PWD_LENGTH; i++) {
            // Each box is inset by 2 pixels; for example, width 600 and height 100 give cells 100
            // wide, and the first box runs from 2 to 98 on both axes.
            canvas.drawRect(i * w + 2, 2, (i + 1) * w - 2, h - 2, borderPaint);
            if (i < pwd.length()) {
                float cx = i * w + w / 2;
                if (isShowSrc) {
                    // Shifting the baseline by half of ascent plus descent centres the glyph
                    // vertically on h / 2.
                    canvas.drawText(pwd.substring(i, i + 1), cx, h / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
                } else {
                    // The dot radius is an eighth of the cell's shorter side; a 100 by 100 cell
                    // gives 12.5.
                    canvas.drawCircle(cx, h / 2, Math.min(w, h) / 8, textPaint);
                }
            }
        }
    }
}
