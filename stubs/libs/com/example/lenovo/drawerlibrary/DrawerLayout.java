// Stand-in for the local drawerlibrary module (com.example.lenovo.drawerlibrary, not served by any
// registry): a bottom info panel holding its child views that slides up over the content when opened,
// down out of sight when closed or dragged down, and tells its DrawerListener.
package com.example.lenovo.drawerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        void drawerOpened();

        void drawerClosed();

        void dragging();
    }

    private static final long DURATION = 250;
    private DrawerListener listener;
    private boolean opened = true;
    private float downY;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 1 starts the drawer closed, any other value open. */
    public void setInitialState(int state) {
        opened = state != 1;
        animate().cancel();
        setTranslationY(0);
        setVisibility(opened ? VISIBLE : INVISIBLE);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void openDrawer() {
        if (getVisibility() != VISIBLE) {
            setTranslationY(getHeight());
            setVisibility(VISIBLE);
        }
        opened = true;
        animate().translationY(0).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.drawerOpened();
                }
            }
        });
    }

    public void closeDrawer() {
        opened = false;
        animate().translationY(getHeight()).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(INVISIBLE);
                setTranslationY(0);
                if (listener != null) {
                    listener.drawerClosed();
                }
            }
        });
    }

    /** Dragging the open panel down by more than a third of its height closes it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!opened) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                setTranslationY(Math.max(0, event.getRawY() - downY));
                if (listener != null) {
                    listener.dragging();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getTranslationY() > getHeight() / 3f) {
                    closeDrawer();
                } else if (getTranslationY() > 0) {
                    animate().translationY(0).setDuration(DURATION);
                }
                break;
        }
        return true;
    }
}
