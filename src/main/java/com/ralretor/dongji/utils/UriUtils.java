/*
 * Resolves an image Uri from a picker into a file path and encodes a Bitmap as Base64 JPEG text.
 * Document Uris are handled by provider. An external-storage document maps to a path under the
 * storage root. A media document is looked up by id in the MediaStore images table. Any other
 * content Uri is queried directly for the DATA column, and a file Uri gives its own path.
 * Documents from other providers, and any other scheme, yield null.
 */
package com.ralretor.dongji.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 选图返回的 Uri 转文件路径，图片转 Base64
 */
public class UriUtils {

    /** 图片 Uri 的真实文件路径，取不到时返回 null */
    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A document id has the form type:rest; split[1] is the text after the first colon,
            // for example the id 42 in image:42.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                return Environment.getExternalStorageDirectory() + File.separator + split[1];
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // Try-with-resources closes the cursor. A null cursor or an empty result gives null, and a
        // missing DATA column makes getColumnIndexOrThrow throw IllegalArgumentException.
        try (Cursor c = context.getContentResolver().query(uri, projection, selection, args, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        }
        return null;
    }

    /** 图片压成 JPEG 后转 Base64 字符串 */
    public static String convertImgToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // Base64.DEFAULT wraps the output with line breaks, so the text contains newlines.
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
}
