/*
 * Shows a short toast from either plain text or a string resource id.
 */
package com.ralretor.dongji.ui.view.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时提示
 */
public class Toaster {

    public static void show(Context ctx, CharSequence msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context ctx, int resId) {
        Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
    }
}
