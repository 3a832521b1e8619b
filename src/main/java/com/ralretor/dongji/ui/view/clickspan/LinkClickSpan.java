/*
 * Makes a clickable stretch of text, drawn in the app's blue and underlined, that hands the tapped
 * view and the string given at construction to a listener.
 */
package com.ralretor.dongji.ui.view.clickspan;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ralretor.dongji.R;

public class LinkClickSpan extends ClickableSpan {
	
    private String mContent;
    private UrlSpanClickListener mClickListener;
    private int mColor = 0;

    public LinkClickSpan(Activity activity, String content, UrlSpanClickListener listener) {
        super();
        mColor = activity.getResources().getColor(R.color.blue);
        mContent = content;
        mClickListener = listener;
    }
    
    /**
     * The fixed blue is used for both the text and the link colour, the underline is kept and any
     * shadow is dropped.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColor);
        ds.linkColor = mColor;
        ds.setUnderlineText(true);
        ds.clearShadowLayer();
    }

    @Override
    public void onClick(View v) {
        // With a null listener, taps do nothing.
        if (mClickListener != null) {
            mClickListener.onClick(v, mContent);
        }
    }
    
}
