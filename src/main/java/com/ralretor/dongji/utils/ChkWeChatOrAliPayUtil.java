/*
 * Reports whether given apps are installed by looking up fixed package names in PackageManager.
 */
package com.ralretor.dongji.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 检查支付宝、微信是否安装
 */
public class ChkWeChatOrAliPayUtil {

    public static boolean checkAliPayInstalled(Context ctx) {
        return isInstalled(ctx, "com.eg.android.AlipayGphone");
    }

    public static boolean checkWeixinInstalled(Context ctx) {
        return isInstalled(ctx, "com.tencent.mm");
    }

    private static boolean isInstalled(Context ctx, String pkgName) {
        try {
            // Flags 0 asks for no extra details; a package that is not found throws
            // NameNotFoundException, which becomes false.
            ctx.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
