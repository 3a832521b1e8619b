/*
 * Draws a vertical strip of index labels, A to Z then "#", in cells of equal height, and turns
 * touches on it into letter choices. dispatchTouchEvent maps the touch Y to a cell and reports
 * each newly entered letter to the listener. It also shows that letter in the optional TextView.
 * Lifting or cancelling the touch clears the choice and hides that TextView. The chosen index sets
 * the highlight colour in onDraw.
 */
package com.ralretor.dongji.ui.view.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 联系人列表右侧的字母索引条 A-Z、#
 */
public class SideBar extends View {
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * -1 means no letter is touched; otherwise this is an index into LETTERS.
     */
    private int choose = -1; // 选中的字母
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView textDialog; // 居中显示选中字母

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float singleHeight = getHeight() / (float) LETTERS.length;
        // Text size is 80% of the smaller of cell height and view width, so each label fits its
        // cell.
        paint.setTextSize(Math.min(singleHeight * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.BLUE : Color.GRAY);
            float x = getWidth() / 2f - paint.measureText(LETTERS[i]) / 2;
            // The baseline is the bottom of cell i minus the descent, which keeps descenders
            // inside the cell.
            canvas.drawText(LETTERS[i], x, singleHeight * (i + 1) - paint.descent(), paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Example: height 540 and Y 100 give 100 / 540 * 27 = 5, the letter F; results outside 0
        // to 26 are ignored below.
        int c = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textDialog != null) {
                textDialog.setVisibility(View.INVISIBLE);
            }
        } else if (c != choose && c >= 0 && c < LETTERS.length) {
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
            }
            if (textDialog != null) {
                textDialog.setText(LETTERS[c]);
                textDialog.setVisibility(View.VISIBLE);
            }
            choose = c;
        }
        invalidate();
        // Consuming every event keeps the whole gesture coming to this strip.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
