/*
 * Item animator that finishes add and remove at once instead of fading them; move and change still
 * use DefaultItemAnimator.
 */
package com.ralretor.dongji.ui.view;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 不做透明度渐变的条目动画：新增和移除的条目直接出现或消失，移动仍按默认动画
 */
public class NoAlphaItemAnimator extends DefaultItemAnimator {

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        dispatchAddFinished(holder);
        // Returning false tells RecyclerView that nothing is pending for this holder in
        // runPendingAnimations.
        return false;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        dispatchRemoveFinished(holder);
        return false;
    }
}
