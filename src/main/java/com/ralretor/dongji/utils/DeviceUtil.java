/*
 * Static helpers for screen metrics, storage and SIM state, full-screen windows, the clipboard and
 * the soft keyboard. Each one works only from the Context or Activity passed in and keeps no
 * state.
 */
package com.ralretor.dongji.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 设备相关：屏幕尺寸、SD卡/SIM卡、软键盘、剪贴板
 */
public class DeviceUtil {

    public static int dp2px(Context ctx, float dp) {
        // Adding 0.5 before truncation rounds to nearest; e.g. 10 dp at density 2.75 is 27.5,
        // which gives 28.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 屏幕宽度(px) */
    public static int getWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /** 屏幕高度(px) */
    public static int getHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isSDCardExist() {
        // True only when external storage is mounted for reading and writing; a read-only mount
        // reports a different state.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSimCardExist(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service, or any SIM state other than ready, such as absent or
        // locked, gives false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static void makeWindowFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** 复制文本到系统粘贴板 */
    public static void copy(String text, Context ctx) {
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current primary clip with a plain-text clip whose label is "text".
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** 调用方可能在计时器线程里调用，所以切到输入框所在的主线程再取焦点、弹键盘 */
    public static void showSoftKeyBoard(Activity activity, final EditText et) {
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        et.post(new Runnable() {
            @Override
            public void run() {
                et.requestFocus();
                imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public static void hideSoftKeyBoard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard for this window is hidden whichever
        // view holds focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
