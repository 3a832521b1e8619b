/*
 * Sets up process-wide services when the app process starts and then serves as a shared in-memory
 * store for values that screens pass between each other. onCreate publishes the instance through
 * the static getInstance. It then configures the Aria download manager, the Tiny library,
 * CrashHandler and the Baidu map SDK, in that order. All other members are plain getter/setter
 * pairs over fields that start as null, 0 or false. Screens set a value and later read it back,
 * with no synchronization and no checks.
 */
package com.ralretor;

import androidx.multidex.MultiDexApplication;

import com.arialyy.aria.core.Aria;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.ralretor.dongji.crash.CrashHandler;
import com.ralretor.dongji.model.bean.FileComparisonBean;
import com.ralretor.dongji.model.bean.po.ContactSection;
import com.ralretor.dongji.model.bean.po.SmsInfo;
import com.ralretor.dongji.model.bean.to.respon.pic.PicDataItem;
import com.ralretor.dongji.model.bean.to.respon.video.VideoDataItem;
import com.ralretor.dongji.model.bean.vo.CallRec;
import com.ralretor.dongji.model.bean.vo.Person;
import com.ralretor.dongji.model.bean.vo.cloud.CloudCalllog;
import com.ralretor.dongji.model.bean.vo.cloud.CloudContact;
import com.ralretor.dongji.model.bean.vo.cloud.CloudSms;
import com.ralretor.dongji.model.bean.vo.cloud.audio.CloudAudioVo;
import com.ralretor.dongji.model.bean.vo.localpic.LocalPicVo;
import com.ralretor.dongji.ui.view.picbrowser.touchview.CloudImgItemVo;
import com.zxy.tiny.Tiny;

import java.util.ArrayList;

/**
 * Extending MultiDexApplication lets the multidex support library load secondary dex files before
 * any of this class's own code runs.
 */
public class CustomApp extends MultiDexApplication {
    /**
     * Public as well as wrapped by getUserName/setUserName, so callers can also write it directly
     * without going through the setter.
     */
    public String userName;
    private String imei;//存储设备imei
    private ArrayList<CallRec> localCalllogs;//存储本地的通话记录
    /**
     * Held only as an opaque string; nothing in this class parses or checks it.
     */
    private String serverData;
    private ArrayList<CloudCalllog> cloudCalllogs;
    private ArrayList<SmsInfo> localSmsList;
    private ArrayList<CloudSms> cloudSmsList;
    private ArrayList<Person> localContacts;
    private ArrayList<CloudContact> cloudContacts;
    private ArrayList<LocalPicVo> localPics;
    private ArrayList<CloudImgItemVo> cloudImgItemVos;
    private ArrayList<PicDataItem> cloudPicList;
    private ArrayList<CloudAudioVo> audioFileVos;
    private ArrayList<VideoDataItem> cloudVideoList;
    private ArrayList<FileComparisonBean> fileComparisonBeanList;
    private ArrayList<ContactSection> scanedContacts;
    private ArrayList<ContactSection> scanedEmptyContacts;
    private ArrayList<String> selectedSmsPhoneNumList;
    private String avatarUrl;

    /**
     * Reads 0 until setSysVerCode is called; nothing here fills it from the device.
     */
    private int sysVerCode = 0;
    private int appVerCode;
    private String pkgName;
    private String appVerName;
    private boolean isHasNewestPkg = false;//服务器上有最新的包可以安装
    /**
     * Assigned in onCreate, so getInstance returns null for any code that runs before the
     * Application is created.
     */
    private static CustomApp instance;

    /**
     * No lazy creation: this returns whatever onCreate stored, and it depends on Android creating
     * exactly one Application object per process.
     */
    public static CustomApp getInstance() {
        return instance;
    }


    //网盘限制使用的空间大小
    private long cloudDiskLimitCapacity = 0;

    /**
     * Per-category usage counters start at 0 and take whatever unit callers pass. No setter
     * compares them with cloudDiskLimitCapacity or with each other.
     */
    private long picUsedCapacity = 0;
    private long videoUsedCapacity = 0;
    private long docUsedCapacity = 0;
    private long audioUsedCapacity = 0;

    //壁纸设置时提供大小给系统
    private int wallpaperPicSize;

    @Override
    public void onCreate() {
        // The framework's onCreate runs first, so the base Application is fully set up before any
        // library sees this context.
        super.onCreate();
        // Set before the init calls below, so any code they reach already sees a non-null
        // getInstance().
        instance = this;

        initData();
        initFileDownloader();

        // Tiny is given the Application rather than an Activity, so it holds a context that lives
        // as long as the process.
        Tiny.getInstance().init(this);
        CrashHandler.getInstance().init(this);

        // Runs last, after the downloader, Tiny and CrashHandler are configured.
        initBaiduMap();

    }

    private void initBaiduMap() {
        // initialize runs before setCoordType, so the SDK is set up before the coordinate system
        // is changed from the SDK default.
        SDKInitializer.initialize(this);
        //使用国测局坐标(GCJ02)
        SDKInitializer.setCoordType(CoordType.GCJ02);
    }

    private void initFileDownloader() {
        // Download policy: at most 2 tasks run at once, and progress updates come every 1000 ms. A
        // failed task is retried up to 5 times, 5000 ms apart, which adds about 25 s of waiting
        // before Aria gives up on it.
        Aria.get(this).getDownloadConfig()
                .setMaxSpeed(0) //不限制速度
                .setMaxTaskNum(2)
                .setUpdateInterval(1000)
                .setReTryNum(5)
                .setReTryInterval(5000);
    }

    private void initData() {
    }

    /**
     * 返回系统版本code
     */
    public int getSysVerCode() {
        return sysVerCode;
    }

    /**
     * 设置系统版本code
     */
    public void setSysVerCode(int sysVerCode) {
        this.sysVerCode = sysVerCode;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getAppVerName() {
        return appVerName;
    }

    public void setAppVerName(String appVerName) {
        this.appVerName = appVerName;
    }

    public int getAppVerCode() {
        return appVerCode;
    }

    public void setAppVerCode(int appVerCode) {
        this.appVerCode = appVerCode;
    }

    public boolean isHasNewestPkg() {
        return isHasNewestPkg;
    }

    public void setHasNewestPkg(boolean hasNewestPkg) {
        isHasNewestPkg = hasNewestPkg;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * Like every list getter here, this returns the stored reference itself, so changes made to
     * the returned list are seen by every other caller. It returns null until the matching setter
     * has run.
     */
    public ArrayList<CallRec> getLocalCalllogs() {
        return localCalllogs;
    }

    /**
     * Stores the caller's list without copying it, so later changes the caller makes to that list
     * show up here too. Passing null clears the value.
     */
    public void setLocalCalllogs(ArrayList<CallRec> localCalllogs) {
        this.localCalllogs = localCalllogs;
    }

    public String getServerData() {
        return this.serverData;
    }

    public void setServerData(String serverData) {
        this.serverData = serverData;
    }

    public ArrayList<CloudCalllog> getCloudCalllogs() {
        return cloudCalllogs;
    }

    public void setCloudCalllogs(ArrayList<CloudCalllog> cloudCalllogs) {
        this.cloudCalllogs = cloudCalllogs;
    }

    public ArrayList<SmsInfo> getLocalSmsList() {
        return localSmsList;
    }

    public void setLocalSmsList(ArrayList<SmsInfo> localSmsList) {
        this.localSmsList = localSmsList;
    }

    public ArrayList<CloudSms> getCloudSmsList() {
        return cloudSmsList;
    }

    public void setCloudSmsList(ArrayList<CloudSms> cloudSmsList) {
        this.cloudSmsList = cloudSmsList;
    }

    public ArrayList<Person> getLocalContacts() {
        return localContacts;
    }

    public void setLocalContacts(ArrayList<Person> localContacts) {
        this.localContacts = localContacts;
    }

    public ArrayList<CloudContact> getCloudContacts() {
        return cloudContacts;
    }

    public void setCloudContacts(ArrayList<CloudContact> cloudContacts) {
        this.cloudContacts = cloudContacts;
    }

    public ArrayList<LocalPicVo> getLocalPics() {
        return localPics;
    }

    public void setLocalPics(ArrayList<LocalPicVo> localPics) {
        this.localPics = localPics;
    }

    public ArrayList<CloudImgItemVo> getCloudImgItemVos() {
        return cloudImgItemVos;
    }

    public void setCloudImgItemVos(ArrayList<CloudImgItemVo> cloudImgItemVos) {
        this.cloudImgItemVos = cloudImgItemVos;
    }

    /**
     * Only returns the last value given to setPicUsedCapacity; no file sizes are summed here.
     */
    public long getPicUsedCapacity() {
        return picUsedCapacity;
    }

    public void setPicUsedCapacity(long picUsedCapacity) {
        this.picUsedCapacity = picUsedCapacity;
    }

    public long getVideoUsedCapacity() {
        return videoUsedCapacity;
    }

    public void setVideoUsedCapacity(long videoUsedCapacity) {
        this.videoUsedCapacity = videoUsedCapacity;
    }

    public long getDocUsedCapacity() {
        return docUsedCapacity;
    }

    public void setDocUsedCapacity(long docUsedCapacity) {
        this.docUsedCapacity = docUsedCapacity;
    }

    public long getAudioUsedCapacity() {
        return audioUsedCapacity;
    }

    public void setAudioUsedCapacity(long audioUsedCapacity) {
        this.audioUsedCapacity = audioUsedCapacity;
    }

    /**
     * Defaults to 0 until a caller sets it. The class does not enforce it against the
     * used-capacity counters.
     */
    public long getCloudDiskLimitCapacity() {
        return cloudDiskLimitCapacity;
    }

    public void setCloudDiskLimitCapacity(long cloudDiskLimitCapacity) {
        this.cloudDiskLimitCapacity = cloudDiskLimitCapacity;
    }

    /**
     * Reads 0 until setWallpaperPicSize is called; the unit is whatever the caller stored.
     */
    public int getWallpaperPicSize() {
        return wallpaperPicSize;
    }

    public void setWallpaperPicSize(int wallpaperPicSize) {
        this.wallpaperPicSize = wallpaperPicSize;
    }

    public ArrayList<PicDataItem> getCloudPicList() {
        return cloudPicList;
    }

    public void setCloudPicList(ArrayList<PicDataItem> cloudPicList) {
        this.cloudPicList = cloudPicList;
    }

    public ArrayList<VideoDataItem> getCloudVideoList() {
        return cloudVideoList;
    }

    public void setCloudVideoList(ArrayList<VideoDataItem> cloudVideoList) {
        this.cloudVideoList = cloudVideoList;
    }

    public ArrayList<ContactSection> getScanedContacts() {
        return scanedContacts;
    }

    public void setScanedContacts(ArrayList<ContactSection> scanedContacts) {
        this.scanedContacts = scanedContacts;
    }

    public ArrayList<ContactSection> getScanedEmptyContacts() {
        return scanedEmptyContacts;
    }

    public void setScanedEmptyContacts(ArrayList<ContactSection> scanedEmptyContacts) {
        this.scanedEmptyContacts = scanedEmptyContacts;
    }

    /**
     * Returns the same list instance set earlier, so a selection built on one screen can be
     * changed in place by another.
     */
    public ArrayList<String> getSelectedSmsPhoneNumList() {
        return selectedSmsPhoneNumList;
    }

    public void setSelectedSmsPhoneNumList(ArrayList<String> selectedSmsPhoneNumList) {
        this.selectedSmsPhoneNumList = selectedSmsPhoneNumList;
    }


    /**
     * Returns the public userName field, which may have been assigned directly rather than through
     * setUserName.
     */
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public ArrayList<CloudAudioVo> getAudioFileVos() {
        return audioFileVos;
    }

    public void setAudioFileVos(ArrayList<CloudAudioVo> audioFileVos) {
        this.audioFileVos = audioFileVos;
    }

    public ArrayList<FileComparisonBean> getFileComparisonBeanList() {
        return fileComparisonBeanList;
    }

    public void setFileComparisonBeanList(ArrayList<FileComparisonBean> fileComparisonBeanList) {
        this.fileComparisonBeanList = fileComparisonBeanList;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
