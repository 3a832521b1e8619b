/*
 * Shows a message in a full-width PopupWindow dropped below an anchor view and closes it two
 * seconds later through a Runnable posted on the anchor. The text is white on the primary colour,
 * with padding of a quarter of the anchor's height.
 */
package com.ralretor.dongji.ui.view.snackbar;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralretor.dongji.R;

/**
 * 在标题栏下方短暂显示的提示条
 */
public class CustomSnackbar {

    private static final int DURATION = 2000;

    public static void show(Activity activity, View anchor, String text) {
        TextView tvMsg = new TextView(activity);
        tvMsg.setText(text);
        tvMsg.setGravity(Gravity.CENTER);
        tvMsg.setTextColor(activity.getResources().getColor(R.color.white));
        tvMsg.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
        // Example: an anchor 160 pixels high gives 40 pixels of padding; an anchor not yet laid
        // out has height 0 and gives no padding.
        int pad = anchor.getHeight() / 4;
        tvMsg.setPadding(pad, pad, pad, pad);

        final PopupWindow pop = new PopupWindow(tvMsg, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The anchor must be attached to a window for the drop-down to appear.
        pop.showAsDropDown(anchor);
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checks isShowing so that a popup already closed elsewhere is not dismissed
                // again.
                if (pop.isShowing()) {
                    pop.dismiss();
                }
            }
        }, DURATION);
    }
}
