/*
 * Wraps every row of the given adapter in a MenuRow that holds the adapter's view plus a strip of
 * buttons just past its right edge. Dragging left scrolls the row to reveal those buttons. On
 * down, down records the start point, finds the row under the finger and closes any other open
 * row. A mostly horizontal move beyond the touch slop then takes over the gesture, cancels the
 * list's own handling and scrolls the row. On release the row snaps open if more than half the
 * menu shows, and closes otherwise. At most one row is tracked as open.
 */
package com.ralretor.dongji.ui.view.swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可左滑显示菜单的ListView：每行外包一层，内容右侧放置SwipeMenuCreator创建的菜单按钮
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** @return false 关闭菜单 */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * The system distance in pixels a finger must travel before a move counts as a swipe.
     */
    private final int touchSlop;
    private float downX, downY;
    private boolean swiping;
    /**
     * The row's scroll offset when the swipe began, so a drag on an already open row continues
     * from its open position.
     */
    private int startOffset;
    private MenuRow touchRow;
    /**
     * The row left open by the last swipe; it is closed when a touch starts on a different row.
     */
    private MenuRow openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // ListView only ever sees the wrapper, so every row it shows is a MenuRow.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Down is recorded here as well because a child may consume it, and then onTouchEvent
            // never receives it.
            down(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
            // Intercepting sends the rest of the gesture to onTouchEvent, where the swipe is
            // handled, and children get a cancel.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // On the first horizontal move, the row's offset is saved and the list's own press
                // and scroll state is cancelled, so the list does not also scroll or click.
                if (!swiping && isHorizontalSwipe(ev)) {
                    swiping = true;
                    startOffset = touchRow.getScrollX();
                    cancelSuper(ev);
                }
                if (swiping) {
                    // Dragging left increases downX - x. Example: a row open at 200 that is
                    // dragged 50 px right goes to 150; swipe clamps the result.
                    touchRow.swipe(startOffset + (int) (downX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // 超过一半则打开
                    if (touchRow.getScrollX() * 2 > touchRow.menuWidth()) {
                        touchRow.swipe(touchRow.menuWidth());
                        openRow = touchRow;
                    } else {
                        touchRow.swipe(0);
                    }
                    // The release is consumed so the list does not treat it as an item click.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Resets the state for each gesture; touchRow is null when the touch is off every row or on a
     * view that is not a MenuRow.
     */
    private void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        int pos = pointToPosition((int) downX, (int) downY);
        // pointToPosition gives an adapter position; subtracting the first visible position turns
        // it into a child index.
        View v = pos == INVALID_POSITION ? null : getChildAt(pos - getFirstVisiblePosition());
        touchRow = v instanceof MenuRow ? (MenuRow) v : null;
        // A touch on the open row itself leaves it open, so the gesture can drag it shut or hit a
        // button.
        if (openRow != null && openRow != touchRow) {
            openRow.swipe(0);
            openRow = null;
        }
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // A swipe needs a row whose menu has width, and a horizontal travel beyond both the slop
        // and the vertical travel; e.g. slop 16, dx 20 and dy 10 qualify.
        return touchRow != null && touchRow.menuWidth() > 0 && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    /**
     * Sends ListView a copy of the event marked as cancel, then recycles the copy because obtain
     * takes it from a pool.
     */
    private void cancelSuper(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    /** 包装适配器：每行为内容 + 菜单 */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Forwards the wrapped adapter's change notices so the list refreshes when that
            // adapter is notified.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            // View types pass through so ListView recycles a row only into a row of the same type,
            // which keeps each menu matching its type.
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Any recycled view is a MenuRow, since this adapter returns nothing else.
            MenuRow row = (MenuRow) convertView;
            if (row == null) {
                // A new row builds its menu once from its view type; recycled rows keep their
                // menu.
                SwipeMenu menu = new SwipeMenu(getContext());
                menu.setViewType(adapter.getItemViewType(position));
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new MenuRow(adapter.getView(position, null, parent), menu);
            } else {
                // A recycled row may have been left open, so it is closed first; its old content
                // view is handed to the wrapped adapter for reuse.
                row.swipe(0);
                row.setContent(adapter.getView(position, row.content, parent));
            }
            // The position is refreshed on each bind so a button click reports the current row.
            row.position = position;
            return row;
        }
    }

    /** 一行：内容铺满宽度，菜单排在右侧，左滑(scrollX)露出 */
    private class MenuRow extends FrameLayout {
        /**
         * The wrapped adapter's view, kept at child index 0 ahead of the menu.
         */
        View content;
        final LinearLayout menuView;
        int position;

        MenuRow(View content, final SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            // A row returned to a list must carry AbsListView layout params.
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            menuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView tv = new TextView(getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setBackground(item.getBackground());
                tv.setText(item.getTitle());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                tv.setTextColor(item.getTitleColor());
                // Copied into a final local so each listener reports its own button index.
                final int index = i;
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the row when there is no listener or the listener returns false;
                        // returning true leaves it open.
                        if (onMenuItemClickListener == null
                                || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                            swipe(0);
                        }
                    }
                });
                menuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            addView(menuView);
            setContent(content);
        }

        void setContent(View v) {
            if (v != content) {
                if (content != null) {
                    removeView(content);
                }
                content = v;
                // Inserting at index 0 keeps the menu view after the content in child order.
                addView(v, 0);
            }
        }

        int menuWidth() {
            // This width is known only after measuring; before that it is 0, and isHorizontalSwipe
            // then refuses to swipe.
            return menuView.getMeasuredWidth();
        }

        void swipe(int offset) {
            // Clamps to 0 through menuWidth; e.g. with width 300, -20 becomes 0 and 350 becomes
            // 300.
            scrollTo(Math.max(0, Math.min(offset, menuWidth())), 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            // The menu is measured with unlimited width, so it takes the sum of its button widths,
            // and with exactly the content's height.
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(content.getMeasuredHeight(), MeasureSpec.EXACTLY));
            // The row's size is the content's alone; the menu lies outside the bounds and shows
            // only when the row is scrolled.
            setMeasuredDimension(content.getMeasuredWidth(), content.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            content.layout(0, 0, w, h);
            // The menu sits just past the right edge, from w to w plus its width, so scrolling by
            // menuWidth exposes exactly the whole menu.
            menuView.layout(w, 0, w + menuView.getMeasuredWidth(), h);
        }
    }
}
