/*
 * Stores app-wide flags, login details and cached server responses as key-value pairs in one
 * private preferences file, dj_cache_info. Most values have a save method that writes with a
 * synchronous commit and a pick method that reads with a fixed default. Some keys also have a
 * remove method that deletes the key, so the next pick falls back to that default. All methods are
 * static and share one preferences object, which is opened from the application instance when the
 * class is first used, so that instance must exist before any call.
 */
package com.ralretor.dongji.model.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralretor.CustomApp;

public class CacheInfoTool {

    /**
     * Opened once while the class loads; every method below reads and writes through this single
     * object instead of opening the file again.
     */
    private static SharedPreferences sp = CustomApp.getInstance().getSharedPreferences("dj_cache_info", Context.MODE_PRIVATE);
    /**
     * The first-launch flag lives only under this key string, so changing the string makes every
     * install read the default again, as if it had never been launched.
     */
    private static String FIRST_LAUNCH_KEY = "is_first_launch_v1.0.0";

    /**
     * 保存应用第一次启动信息
     * @param isFirstLaunch
     */
    public static void saveIsFirstLaunch(boolean isFirstLaunch) {
        // Each save creates its own editor and commits at once, so the value is stored before the
        // method returns; the boolean that commit returns is ignored here and in the other save
        // and remove methods.
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(FIRST_LAUNCH_KEY, isFirstLaunch);
        editor.commit();
    }

    /**
     * 读取是否第一次启动过应用
     * @return
     */
    public static boolean pickIsFirstLaunch() {
        // Defaults to true, so a fresh install reads as a first launch until
        // saveIsFirstLaunch(false) has been called.
        return sp.getBoolean(FIRST_LAUNCH_KEY, true);
    }

    /**
     * 保存默认的短信应用的包名
     * @param smsAppPkg
     */
    public static void saveDefaultSmsAppPkg(String smsAppPkg) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("default_sms_app", smsAppPkg);
        editor.commit();
    }

    /**
     * 读取默认的短信应用的包名
     * @return
     */
    public static String pickDefaultSmsAppPkg() {
        // Null means no package name has been saved yet.
        return sp.getString("default_sms_app", null);
    }

    /**
     * 保存是否需要显示设置默认短信应用的弹窗
     * @param isNeedSmsAppTip
     */
    public static void saveIsNeedSmsAppTip(boolean isNeedSmsAppTip) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_need_sms_app_tip", isNeedSmsAppTip);
        editor.commit();
    }

    /**
     * 读取是否需要显示设置默认短信应用的弹窗，默认值为true
     * @return
     */
    public static boolean pickIsNeedSmsAppTip() {
        // With nothing saved the tip counts as needed; it stays needed until false is saved.
        return sp.getBoolean("is_need_sms_app_tip", true);
    }

    /**
     * 保存忽略的软件升级版本号
     * @param ignoreVerCode
     */
    public static void saveIgnoreVerCode(int ignoreVerCode) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("ignore_ver_code", ignoreVerCode);
        editor.commit();
    }

    /**
     * 读取忽略的软件更新版本号
     * @return
     */
    public static int pickIgnoreVerCode() {
        // getInt throws ClassCastException if this key was ever stored with a different type, so
        // only saveIgnoreVerCode should write it.
        return sp.getInt("ignore_ver_code", -1); // 初始忽略的版本号为不忽略的
    }

    /**
     * 保存是否需显示 联系人权限异常提示框
     * @param isShowExptContactTip
     */
    public static void saveIsShowExptContactTip(boolean isShowExptContactTip) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_show_expt_contact_tip", isShowExptContactTip);
        editor.commit();
    }

    /**
     * 读取是否需显示 联系人权限异常提示框
     * @return
     */
    public static boolean pickIsShowExptContactTip() {
        // The four permission tip flags (contact, SMS, call log and app) are separate keys that
        // each default to true, so each tip stays on until its own flag is saved as false.
        return sp.getBoolean("is_show_expt_contact_tip", true);
    }

    /**
     * 保存是否需显示 短信权限异常提示框
     * @param isShowExptSmsTip
     */
    public static void saveIsShowExptSmsTip(boolean isShowExptSmsTip) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_show_expt_sms_tip", isShowExptSmsTip);
        editor.commit();
    }

    /**
     * 读取是否需显示 短信权限异常提示框
     * @return
     */
    public static boolean pickIsShowExptSmsTip() {
        // Independent of the contact flag; saving one tip flag never changes another.
        return sp.getBoolean("is_show_expt_sms_tip", true);
    }

    /**
     * 保存是否需显示 通话记录权限异常提示框
     * @param isShowExptCalllogTip
     */
    public static void saveIsShowExptCalllogTip(boolean isShowExptCalllogTip) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_show_expt_calllog_tip", isShowExptCalllogTip);
        editor.commit();
    }

    /**
     * 读取是否需显示 通话记录权限异常提示框
     * @return
     */
    public static boolean pickIsShowExptCalllogTip() {
        // Also reads true when nothing has been saved for call log.
        return sp.getBoolean("is_show_expt_calllog_tip", true);
    }

    /**
     * 保存是否需显示 应用权限异常提示框
     * @param isShowExptAppTip
     */
    public static void saveIsShowExptAppTip(boolean isShowExptAppTip) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_show_expt_app_tip", isShowExptAppTip);
        editor.commit();
    }

    /**
     * 读取是否需显示 应用权限异常提示框
     * @return
     */
    public static boolean pickIsShowExptAppTip() {
        // The app permission tip likewise reads true until explicitly turned off.
        return sp.getBoolean("is_show_expt_app_tip", true);
    }

    /**
     * 保存用户id
     * @param userId
     */
    public static void saveUserId(String userId) {
        // Passing null to putString is handled by Android like a remove, so saveUserId(null)
        // clears the key just as removeLoginUserIdData does.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("user_id", userId);
        editor.commit();
    }

    /**
     * 读取用户id
     * @return
     */
    public static String pickUserId() {
        // Null when no id has been saved or after removeLoginUserIdData has run.
        return sp.getString("user_id", null);
    }

    /**
     * 保存用户电话号码
     * @param userPhoneNum
     */
    public static void saveUserPhoneNum(String userPhoneNum) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("user_phone_num", userPhoneNum);
        editor.commit();
    }

    /**
     * 读取用户电话号码
     * @return
     */
    public static String pickUserPhoneNum() {
        // Null when nothing has been saved or after removeUserPhoneNumData.
        return sp.getString("user_phone_num", null);
    }

    /**
     * 保存用户姓名
     * @param userName
     */
    public static void saveUserName(String userName) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("user_name", userName);
        editor.commit();
    }

    /**
     * 读取用户姓名
     * @return
     */
    public static String pickUserName() {
        // Null when nothing has been saved or after removeLoginUserNameData.
        return sp.getString("user_name", null);
    }

    /**
     * 保存用户加密sk
     * @param sk
     */
    public static void saveUserSecureKey(String sk) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("user_sk", sk);
        editor.commit();
    }

    /**
     * 读取用户加密sk
     * @return
     */
    public static String pickUserSecureKey() {
        // Null when nothing has been saved or after removeLoginSecureKeyData.
        return sp.getString("user_sk", null);
    }

    /**
     * 保存文件服务请求接口的地址
     * @param fileServerInterfaceAddr
     */
    public static void saveFileServerInterfaceAddr(String fileServerInterfaceAddr) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("file_server_interface_addr", fileServerInterfaceAddr);
        editor.commit();
    }

    /**
     * 读取文件服务请求接口的地址
     * @return
     */
    public static String pickFileServerInterfaceAddr() {
        // Null until an address is saved; none of the remove methods in this class touch this key,
        // so it survives the login removals.
        return sp.getString("file_server_interface_addr", null);
    }

    /**
     * 保存文件下载的地址
     * @param fileServerDownloadAddr
     */
    public static void saveFileServerDownloadAddr(String fileServerDownloadAddr) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("file_server_download_addr", fileServerDownloadAddr);
        editor.commit();
    }

    /**
     * 读取文件下载的地址
     * @return
     */
    public static String pickFileServerDownloadAddr() {
        // Null until saved, and, like the interface address, never cleared by the remove methods
        // here.
        return sp.getString("file_server_download_addr", null);
    }

    /**
     * 保存是否是付费用户  （1为付费，0为未付费）
     * @param isPayUser
     */
    public static void saveIsPayUser(int isPayUser) {
        SharedPreferences.Editor editor = sp.edit();
        // Any int is stored as given; nothing here restricts it to 0 or 1.
        editor.putInt("is_pay_user", isPayUser);
        editor.commit();
    }

    /**
     * 获取是否是付费用户
     * @return
     */
    public static int pickIsPayUser() {
        // Defaults to 0, so a missing or removed value reads as unpaid.
        return sp.getInt("is_pay_user", 0);
    }

    /**
     * 保存当前用户是否 处于敞开服务期 （1为是，0为否）
     * @param isInActiveTime
     */
    public static void saveIsInActiveTime(int isInActiveTime) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("is_in_active_time", isInActiveTime);
        editor.commit();
    }

    /**
     * 获取当前用户 是否 处于敞开服务期 （1为是，0为否）
     * @return
     */
    public static int pickIsInActiveTime() {
        // Defaults to 0, the "no" value, both before any save and after
        // removeLoginIsInActiveTimeData.
        return sp.getInt("is_in_active_time", 0);
    }

    /**
     * 保存用户可服务的时间段字符串
     * @param activeTime
     */
    public static void saveActiveTime(String activeTime) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("active_time", activeTime);
        editor.commit();
    }

    /**
     * 获取用户可服务的时间段字符串
     * @return
     */
    public static String pickActiveTime() {
        // Null before any save and after removeActiveTimeData.
        return sp.getString("active_time", null);
    }

    /**
     * 删除本地缓存的服务时间数据
     */
    public static void removeActiveTimeData() {
        SharedPreferences.Editor editor = sp.edit();
        // Removing the key rather than saving an empty value makes the next pickActiveTime return
        // its null default.
        editor.remove("active_time");
        editor.commit();
    }

    /**
     * 删除缓存的当前用户是否在可服务期的数据
     */
    public static void removeLoginIsInActiveTimeData() {
        SharedPreferences.Editor editor = sp.edit();
        // Each login remove method clears exactly one key, so resetting all login data means
        // calling each of them; none of them clears another key.
        editor.remove("is_in_active_time");
        editor.commit();
    }

    /**
     * 删除缓存的 当前用户是否是付费用户的数据
     */
    public static void removeLoginIsPayUserData() {
        SharedPreferences.Editor editor = sp.edit();
        // After this removal pickIsPayUser falls back to 0.
        editor.remove("is_pay_user");
        editor.commit();
    }

    /**
     * 删除缓存的 用户Sk密钥数据
     */
    public static void removeLoginSecureKeyData() {
        SharedPreferences.Editor editor = sp.edit();
        // After this removal pickUserSecureKey returns null.
        editor.remove("user_sk");
        editor.commit();
    }

    /**
     * 删除缓存的 用户电话号码数据
     */
    public static void removeUserPhoneNumData() {
        SharedPreferences.Editor editor = sp.edit();
        // After this removal pickUserPhoneNum returns null.
        editor.remove("user_phone_num");
        editor.commit();
    }

    /**
     * 删除缓存的 用户name 数据
     */
    public static void removeLoginUserNameData() {
        SharedPreferences.Editor editor = sp.edit();
        // After this removal pickUserName returns null.
        editor.remove("user_name");
        editor.commit();
    }

    /**
     * 删除缓存的用户id数据
     */
    public static void removeLoginUserIdData() {
        SharedPreferences.Editor editor = sp.edit();
        // After this removal pickUserId returns null.
        editor.remove("user_id");
        editor.commit();
    }

    /**
     * 保存分享的apk的下载地址
     * @param shareApkDownUrl
     */
    public static void saveShareApkDownUrl(String shareApkDownUrl) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("share_apk_down_url", shareApkDownUrl);
        editor.commit();
    }

    /**
     * 获取分享的apk的下载地址
     * @return
     */
    public static String pickShareApkDownUrl() {
        // Null until a download link has been saved; this class offers no remove for it.
        return sp.getString("share_apk_down_url", null);
    }

    /**
     * 保存用户登录原密码--未加密
     * @param userLoginOriginalPwd
     */
    public static void saveUserLoginOriginalPwd(String userLoginOriginalPwd) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("user_login_original_pwd", userLoginOriginalPwd);
        editor.commit();
    }

    /**
     * 获取用户登录原密码--未加密
     * @return
     */
    public static String pickUserLoginOriginalPwd() {
        // Null before any save and after removeUserLoginOriginalPwdData.
        return sp.getString("user_login_original_pwd", null);
    }

    /**
     * 删除登录用户的原始密码
     */
    public static void removeUserLoginOriginalPwdData() {
        SharedPreferences.Editor editor = sp.edit();
        // Only this key is cleared; the MD5 form lives under user_login_md5_pwd and needs
        // removeUserLoginMd5PwdData as well.
        editor.remove("user_login_original_pwd");
        editor.commit();
    }

    /**
     * 保存用户登录Md5加密密码
     * @param userLoginMd5Pwd
     */
    public static void saveUserLoginMd5Pwd(String userLoginMd5Pwd) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("user_login_md5_pwd", userLoginMd5Pwd);
        editor.commit();
    }

    /**
     * 获取用户登录Md5加密密码
     * @return
     */
    public static String pickUserLoginMd5Pwd() {
        // Null before any save and after removeUserLoginMd5PwdData.
        return sp.getString("user_login_md5_pwd", null);
    }

    /**
     * 删除登录用户的md5密码
     */
    public static void removeUserLoginMd5PwdData() {
        SharedPreferences.Editor editor = sp.edit();
        // Clears only the MD5 form; the original-form key is left unchanged.
        editor.remove("user_login_md5_pwd");
        editor.commit();
    }

    /**
     * 保存上次登录的账号
     * @param lastLoginAccount
     */
    public static void saveLastLoginAccount(String lastLoginAccount) {
        SharedPreferences.Editor editor = sp.edit();
        // This key has no remove method here, so the last account remains after the login remove
        // methods have cleared user_id and the other login keys.
        editor.putString("last_login_acc", lastLoginAccount);
        editor.commit();
    }

    /**
     * 获取上次登录的账号
     * @return
     */
    public static String pickLastLoginAccount() {
        // Null only if no account has ever been saved.
        return sp.getString("last_login_acc", null);
    }

    /**
     * 保存首页需要显示的元素
     * @param infoJsonStr
     */
    public static void saveHomeShowItemsInfo(String infoJsonStr) {
        SharedPreferences.Editor editor = sp.edit();
        // The string is stored as given, with no check that it is valid JSON; parsing is up to
        // whoever picks it.
        editor.putString("home_show_items", infoJsonStr);
        editor.commit();
    }

    /**
     * 读取首页需要显示的元素
     * @return
     */
    public static String pickHomeShowItemsInfo() {
        // Null until the first save, so callers must handle having no stored home layout.
        return sp.getString("home_show_items", null);
    }

    /**
     * 保存系统是否在升级中
     * @param isMaintenance
     */
    public static void saveIsMaintenance(boolean isMaintenance) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_maintenance", isMaintenance);
        editor.commit();
    }

    /**
     * 获取系统是否处于升级中
     * @return
     */
    public static boolean pickIsMaintenance() {
        // Defaults to false, so the app counts as not under maintenance until true is saved.
        return sp.getBoolean("is_maintenance", false);
    }

    /**
     * 保存 系统管理员定义的系统维护提示信息
     * @param maintenanceTip
     */
    public static void saveMaintenanceTip(String maintenanceTip) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("maintenance_tip", maintenanceTip);
        editor.commit();
    }

    /**
     * 获取 系统管理员定义的系统维护提示信息
     * @return
     */
    public static String pickMaintenanceTip() {
        // Null until a tip has been saved.
        return sp.getString("maintenance_tip", null);
    }

    /**
     * 保存 云端联系人数据的缓存
     * @param cloudContactCacheInfo
     */
    public static void saveCloudContactCacheInfo(String cloudContactCacheInfo) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("cloud_contact_cache_info", cloudContactCacheInfo);
        editor.commit();
    }

    /**
     * 获取 云端联系人数据的缓存
     * @return
     */
    public static String pickCloudContactCacheInfo() {
        // Null until the first save; each save replaces the whole cached string.
        return sp.getString("cloud_contact_cache_info", null);
    }

    /**
     * 保存 云盘中多项是否全展示的标致
     * @param isShowAll
     */
    public static void saveCloudDiskItemsIsShowAll(boolean isShowAll) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_cloud_disk_items_is_show_all", isShowAll);
        editor.commit();
    }

    /**
     * 获取 云盘中多项是否全展示的标致，默认值为true
     * @return
     */
    public static boolean pickCloudDiskItemsIsShowAll() {
        // Items count as fully shown until false is saved.
        return sp.getBoolean("is_cloud_disk_items_is_show_all", true);
    }

    /**
     * 保存 图片详情数据的缓存
     * @param picDetailCacheData
     */
    public static void savePicDetailCacheData(String picDetailCacheData) {
        SharedPreferences.Editor editor = sp.edit();
        // The picture detail cache has save and pick methods but no matching remove here, unlike
        // the video, audio and document detail caches.
        editor.putString("pic_detail_cache_data", picDetailCacheData);
        editor.commit();
    }

    /**
     * 获取 图片详情数据的缓存
     * @return
     */
    public static String pickPicDetailCacheData() {
        // Null until the first save.
        return sp.getString("pic_detail_cache_data", null);
    }

    /**
     * 删除相册图片列表的缓存数据
     */
    public static void removeAlbumPicCacheData() {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("album_pic_cache_data");
        editor.commit();
    }

    /**
     * 保存 视频详情数据的缓存
     * @param cloudVideoCacheData
     */
    public static void saveCloudVideoDetailCacheData(String cloudVideoCacheData) {
        SharedPreferences.Editor editor = sp.edit();
        // Video, audio and document detail caches each use their own key, so saving or removing
        // one leaves the others untouched.
        editor.putString("cloud_video_cache_data", cloudVideoCacheData);
        editor.commit();
    }

    /**
     * 获取 视频详情数据的缓存
     * @return
     */
    public static String pickCloudVideoDetailCacheData() {
        // Null before any save and after removeCloudVideoDetailCacheData.
        return sp.getString("cloud_video_cache_data", null);
    }

    /**
     * 删除 视频详情数据的缓存
     */
    public static void removeCloudVideoDetailCacheData() {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("cloud_video_cache_data");
        editor.commit();
    }

    /**
     * 保存 音频详情数据的缓存
     * @param cloudAudioCacheData
     */
    public static void saveCloudAudioDetailCacheData(String cloudAudioCacheData) {
        SharedPreferences.Editor editor = sp.edit();
        // Replaces any previously cached audio detail string in full.
        editor.putString("cloud_audio_cache_data", cloudAudioCacheData);
        editor.commit();
    }

    /**
     * 获取 音频详情数据的缓存
     * @return
     */
    public static String pickCloudAudioDetailCacheData() {
        // Null before any save and after removeCloudAudioDetailCacheData.
        return sp.getString("cloud_audio_cache_data", null);
    }

    /**
     * 删除 音频详情数据的缓存
     */
    public static void removeCloudAudioDetailCacheData() {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("cloud_audio_cache_data");
        editor.commit();
    }

    /**
     * 保存 文档详情数据的缓存
     * @param cloudDocCacheData
     */
    public static void saveCloudDocDetailCacheData(String cloudDocCacheData) {
        SharedPreferences.Editor editor = sp.edit();
        // Replaces any previously cached document detail string in full.
        editor.putString("cloud_doc_cache_data", cloudDocCacheData);
        editor.commit();
    }

    /**
     * 获取 文档详情数据的缓存
     * @return
     */
    public static String pickCloudDocDetailCacheData() {
        // Null before any save and after removeCloudDocDetailCacheData.
        return sp.getString("cloud_doc_cache_data", null);
    }

    /**
     * 删除 文档详情数据的缓存
     */
    public static void removeCloudDocDetailCacheData() {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("cloud_doc_cache_data");
        editor.commit();
    }

    /**
     * 保存上传历史缓存
     * @param uploadHistoryCacheData
     */
    public static void saveUploadHistoryCacheData(String uploadHistoryCacheData) {
        SharedPreferences.Editor editor = sp.edit();
        // Overwrites the whole previous history string, so adding an entry means the caller must
        // pass the full updated history.
        editor.putString("upload_history_cache_data", uploadHistoryCacheData);
        editor.commit();
    }

    /**
     * 获取 上传历史数据的缓存
     * @return
     */
    public static String pickUploadHistoryCacheData() {
        // Null before any save and after removeUploadHistoryCacheData.
        return sp.getString("upload_history_cache_data", null);
    }

    /**
     * 删除 上传历史缓存
     */
    public static void removeUploadHistoryCacheData() {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("upload_history_cache_data");
        editor.commit();
    }

    /**
     * 保存相册列表缓存
     * @param albumListCacheData
     */
    public static void saveAlbumListCacheData(String albumListCacheData) {
        SharedPreferences.Editor editor = sp.edit();
        // Replaces the whole cached album list string.
        editor.putString("album_list_cache_data", albumListCacheData);
        editor.commit();
    }

    /**
     * 获取 相册列表的缓存
     * @return
     */
    public static String pickAlbumListCacheData() {
        // Null before any save and after removeAlbumListCacheData.
        return sp.getString("album_list_cache_data", null);
    }

    /**
     * 删除 相册列表缓存
     */
    public static void removeAlbumListCacheData() {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("album_list_cache_data");
        editor.commit();
    }

    /**
     * 保存 云盘图片列表缓存
     * @param cloudPicListCacheData
     */
    public static void saveCloudPicListCacheData(String cloudPicListCacheData) {
        SharedPreferences.Editor editor = sp.edit();
        // The picture, video, audio and document list caches each store one string under their own
        // key, so clearing one list leaves the other three in place.
        editor.putString("cloud_pic_list_cache_data", cloudPicListCacheData);
        editor.commit();
    }

    /**
     * 获取 云盘图片列表缓存
     * @return
     */
    public static String pickCloudPicListCacheData() {
        // Null before any save and after removeCloudPicListCacheData.
        return sp.getString("cloud_pic_list_cache_data", null);
    }

    /**
     * 删除 云盘图片列表缓存
     */
    public static void removeCloudPicListCacheData() {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("cloud_pic_list_cache_data");
        editor.commit();
    }

    /**
     * 保存 云盘视频列表缓存数据
     * @param cloudVideoListCacheData
     */
    public static void saveCloudVideoListCacheData(String cloudVideoListCacheData) {
        SharedPreferences.Editor editor = sp.edit();
        // Replaces the whole cached video list string.
        editor.putString("cloud_video_list_cache_data", cloudVideoListCacheData);
        editor.commit();
    }

    /**
     * 获取 云盘视频列表缓存数据
     * @return
     */
    public static String pickCloudVideoListCacheData() {
        // Null before any save and after removeCloudVideoListCacheData.
        return sp.getString("cloud_video_list_cache_data", null);
    }

    /**
     * 删除 云盘视频列表缓存数据
     */
    public static void removeCloudVideoListCacheData() {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("cloud_video_list_cache_data");
        editor.commit();
    }

    /**
     * 保存 云盘音频列表缓存数据
     * @param cloudAudioListCacheData
     */
    public static void saveCloudAudioListCacheData(String cloudAudioListCacheData) {
        SharedPreferences.Editor editor = sp.edit();
        // Replaces the whole cached audio list string.
        editor.putString("cloud_audio_list_cache_data", cloudAudioListCacheData);
        editor.commit();
    }

    /**
     * 获取 云盘音频列表缓存数据
     * @return
     */
    public static String pickCloudAudioListCacheData() {
        // Null before any save and after removeCloudAudioListCacheData.
        return sp.getString("cloud_audio_list_cache_data", null);
    }

    /**
     * 删除 云盘音频列表缓存数据
     */
    public static void removeCloudAudioListCacheData() {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("cloud_audio_list_cache_data");
        editor.commit();
    }

    /**
     * 保存 云盘文档列表缓存数据
     * @param cloudDocListCacheData
     */
    public static void saveCloudDocListCacheData(String cloudDocListCacheData) {
        SharedPreferences.Editor editor = sp.edit();
        // Replaces the whole cached document list string.
        editor.putString("cloud_doc_list_cache_data", cloudDocListCacheData);
        editor.commit();
    }

    /**
     * 获取 云盘文档列表缓存数据
     * @return
     */
    public static String pickCloudDocListCacheData() {
        // Null before any save and after removeCloudDocListCacheData.
        return sp.getString("cloud_doc_list_cache_data", null);
    }

    /**
     * 删除 云盘文档列表缓存数据
     */
    public static void removeCloudDocListCacheData() {
        SharedPreferences.Editor editor = sp.edit();
        // Like the other list removals, this clears only its own key, so the next pick returns
        // null.
        editor.remove("cloud_doc_list_cache_data");
        editor.commit();
    }

}
