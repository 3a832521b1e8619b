// Stand-in for cn.carbs.android:AvatarImageView (not served by any registry): a round avatar that shows
// either text on a circle whose colour is picked from a fixed palette by the colour seed, or its image.
package cn.carbs.android.avatarimageview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AvatarImageView extends ImageView {
    private static final int[] COLORS = {
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF7986CB,
            0xFF4FC3F7, 0xFF4DB6AC, 0xFF81C784, 0xFFFFB74D};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private boolean textMode;
    private String text = "";
    private int color = COLORS[0];

    public AvatarImageView(Context context) {
        this(context, null);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextAndColorSeed(String text, String colorSeed) {
        this.text = text == null ? "" : text;
        this.color = COLORS[((colorSeed == null ? 0 : colorSeed.hashCode()) & 0x7FFFFFFF) % COLORS.length];
        textMode = true;
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        textMode = false;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        textMode = false;
        super.setImageResource(resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        if (textMode) {
            paint.setColor(color);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(r * 0.8f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, cx, cy - (paint.ascent() + paint.descent()) / 2f, paint);
        } else {
            clip.reset();
            clip.addCircle(cx, cy, r, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clip);
            super.onDraw(canvas);
            canvas.restore();
        }
    }
}
