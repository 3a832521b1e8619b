/*
 * Fades a view in or out with an alpha animation, setting its visibility before the animation
 * starts.
 */
package com.ralretor.dongji.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * 显示/隐藏时的渐变动画
 */
public class AnimationUtils {

    public enum AnimationState {
        STATE_SHOW,
        STATE_HIDDEN
    }

    /**
     * 显示：设为可见并淡入；隐藏：仍可见的设为不可见并淡出（调用方已设为 GONE 的保持 GONE）。
     * 动画运行期间父布局照常绘制该控件，所以先改可见性再播放。
     */
    public static void showAndHiddenAnimation(View view, AnimationState state, long duration) {
        boolean show = state == AnimationState.STATE_SHOW;
        if (show) {
            view.setVisibility(View.VISIBLE);
        } else if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
        // Alpha runs from 0 to 1 when showing and from 1 to 0 when hiding; the animation changes
        // only the drawing, not the view's alpha property.
        AlphaAnimation animation = new AlphaAnimation(show ? 0f : 1f, show ? 1f : 0f);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }
}
