/*
 * Groups the runtime permissions each feature needs into public arrays and checks each group with
 * EasyPermissions, which is true only when every permission in the array is granted. The same
 * arrays can be passed to a permission request, so the check and the request cover the same set.
 * One group, the contact manager group, combines the contact and call-log groups.
 */
package com.ralretor.dongji.utils;

import android.Manifest;
import android.content.Context;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 各功能需要动态申请的权限
 */
public class PermissionUtil {

    /** 启动：手机状态、存储卡读写 */
    public static final String[] PERMISSION_LAUNCH = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /** 通讯录读写 */
    public static final String[] PERMISSION_CONTACT = {Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS};
    /** 通讯录读写 + 通话记录读写 */
    public static final String[] PERMISSION_CONTACT_MGR = {Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG};
    /** 通话记录读写 */
    public static final String[] PERMISSION_CALLLOG = {Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG};
    /** 短信读取（写入短信靠默认短信应用身份，没有对应权限） */
    public static final String[] PERMISSION_SMS = {Manifest.permission.READ_SMS};
    /** 拍照 */
    public static final String[] PERMISSION_CAMERA = {Manifest.permission.CAMERA};

    /**
     * True only if all three launch permissions are granted; if any one is denied, for example
     * external storage read, the result is false.
     */
    public static boolean hasLaunchPermission(Context ctx) {
        return EasyPermissions.hasPermissions(ctx, PERMISSION_LAUNCH);
    }

    public static boolean hasContactPermission(Context ctx) {
        return EasyPermissions.hasPermissions(ctx, PERMISSION_CONTACT);
    }

    /**
     * Needs all four contact and call-log permissions, so it can be false while
     * hasContactPermission or hasCalllogPermission is true. When it is true, both of those are
     * true as well.
     */
    public static boolean hasContactMgrPermission(Context ctx) {
        return EasyPermissions.hasPermissions(ctx, PERMISSION_CONTACT_MGR);
    }

    public static boolean hasCalllogPermission(Context ctx) {
        return EasyPermissions.hasPermissions(ctx, PERMISSION_CALLLOG);
    }

    /**
     * Only READ_SMS is checked; a true result says nothing about writing messages.
     */
    public static boolean hasSmsPermission(Context ctx) {
        return EasyPermissions.hasPermissions(ctx, PERMISSION_SMS);
    }

    /**
     * A single-permission group: true exactly when CAMERA is granted.
     */
    public static boolean hasCameraPermission(Context ctx) {
        return EasyPermissions.hasPermissions(ctx, PERMISSION_CAMERA);
    }
}
