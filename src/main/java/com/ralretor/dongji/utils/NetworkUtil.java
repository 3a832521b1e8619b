/*
 * Answers two connectivity questions from the active network that ConnectivityManager reports:
 * whether any network is connected, and whether that network is Wi-Fi.
 */
package com.ralretor.dongji.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtil {

    private static NetworkInfo activeNetwork(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network yields null, which both public checks read as not
        // connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** 当前是否连着 WiFi */
    public static boolean hasWifiConnection(Context ctx) {
        NetworkInfo info = activeNetwork(ctx);
        // Only the active network's type is checked, so the result depends on which network the
        // system reports as active.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** 当前是否有可用网络 */
    public static boolean networkStatusOK(Context ctx) {
        NetworkInfo info = activeNetwork(ctx);
        return info != null && info.isConnected();
    }
}
