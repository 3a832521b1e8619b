/*
 * Draws a solid divider rectangle beside each visible RecyclerView child, on top of the children.
 * In a vertical list the line goes below each child and spans the padded width; in any other
 * orientation it goes to the right of each child and spans the padded height. Thickness comes from
 * setSize and starts at 0, so no line shows until it is set. The paint keeps Paint's default
 * colour until setColor is called.
 */
package com.ralretor.dongji.ui.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerLine extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = 0;//水平方向列表
    public static final int VERTICAL = 1 ;//垂直方向列表

    /**
     * A single Paint is shared by every rectangle drawn and is changed only through setColor.
     */
    private Paint paint;//画笔
    private int size;//分割线大小
    private int color;//分割线颜色
    private int orientation;//列表方向

    public DividerLine(){
        // The no-argument form assumes a vertical list.
        this(VERTICAL);
    }

    public DividerLine(int orientation){
        this.orientation = orientation;
        paint = new Paint();
    }
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        //判断分割线的方向，并进行绘制
        if (orientation == VERTICAL){
            drawHorizontal(c,parent);
        }else {
            drawVertical(c,parent);
        }
    }

    public void setColor(int color){
        this.color = color;
        paint.setColor(color);
    }

    public void setSize(int size) {
        // The new size is read on the next draw pass; nothing here requests a redraw.
        this.size = size;
    }

    //绘制垂直方向的分割线
    protected void drawVertical(Canvas canvas, RecyclerView parent){
        // The line runs between the parent's top and bottom padding, not the child's own height.
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i ++){
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // For example, with child right = 300, rightMargin = 8 and size = 2, the rectangle
            // covers x from 308 to 310.
            int left = child.getRight() + layoutParams.rightMargin;
            int right = left + size;
            canvas.drawRect(left, top ,right, bottom ,paint);
        }
    }

    //绘制水平方向的分割线
    protected  void drawHorizontal(Canvas canvas, RecyclerView parent){
        int left = parent.getPaddingLeft();
        // The line spans the parent's width inside its left and right padding.
        int right = parent.getWidth() - parent.getPaddingRight();

        int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i ++){
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // For example, with child bottom = 120, bottomMargin = 4 and size = 1, the line covers
            // y from 124 to 125.
            int top = child.getBottom() + layoutParams.bottomMargin;
            int bottom = top + size;
            canvas.drawRect(left, top, right , bottom , paint);
        }
    }
}
