/*
 * Callback for a tapped span, receiving the clicked view and the span's stored string.
 */
package com.ralretor.dongji.ui.view.clickspan;

import android.view.View;

public interface UrlSpanClickListener {

	public void onClick(View v, String content);
}
