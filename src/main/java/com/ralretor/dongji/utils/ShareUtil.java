/*
 * Offers a file to other apps through the system share chooser, exposing it as a FileProvider
 * content URI with temporary read access.
 */
package com.ralretor.dongji.utils;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.ralretor.dongji.model.Const;

import java.io.File;

/**
 * 分享
 */
public class ShareUtil {

    /** 用系统分享面板把文件发给其他应用 */
    public static void shareFile(Context ctx, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for the Const.AUTHORITY provider.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ctx, Const.AUTHORITY, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ctx.startActivity(Intent.createChooser(intent, "分享"));
    }
}
