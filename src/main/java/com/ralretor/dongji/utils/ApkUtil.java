/*
 * Opens the system installer for an apk file, passing the file as a FileProvider content uri.
 */
package com.ralretor.dongji.utils;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.ralretor.dongji.model.Const;

import java.io.File;

/**
 * 安装包
 */
public class ApkUtil {

    /** 打开系统安装界面安装 apk（可从 Service 调用） */
    public static void installApk(File apk, Context ctx) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file must lie in a path exposed by the provider registered under Const.AUTHORITY, or
        // getUriForFile throws.
        intent.setDataAndType(FileProvider.getUriForFile(ctx, Const.AUTHORITY, apk),
                "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context start the installer; the read grant lets the
        // installer open the uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ctx.startActivity(intent);
    }
}
