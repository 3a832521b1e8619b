// Stand-in for com.dinuscxj:CircleProgressBar (not served by any registry): a View drawing progress/max
// as a ring, with the text of its ProgressFormatter (none when the formatter is null) in the centre.
package com.dinuscxj.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {

    public interface ProgressFormatter {
        CharSequence format(int progress, int max);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    private int max = 100;
    private ProgressFormatter formatter = new ProgressFormatter() {
        @Override
        public CharSequence format(int progress, int max) {
            return (max > 0 ? progress * 100 / max : 0) + "%";
        }
    };

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        // Progress is stored as given, so the text can show more than 100% or less than 0%; the
        // library's class is a ProgressBar, which clamps progress to 0..max.
        this.progress = progress;
        invalidate();
    }

    public void setProgressFormatter(ProgressFormatter formatter) {
        this.formatter = formatter;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        rect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFE3E3E5);
        canvas.drawArc(rect, 0, 360, false, paint);
        paint.setColor(0xFF3FC199);
        canvas.drawArc(rect, -90, max > 0 ? 360f * Math.min(progress, max) / max : 0, false, paint);
        if (formatter != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(stroke * 3);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(formatter.format(progress, max).toString(), getWidth() / 2f,
                    (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
        }
    }
}
