/*
 * Extends BaseRespon with the state handed back at login. This covers user identity, pay and
 * active-time markers held as ints, a secure key, two file server addresses, an avatar URL, a
 * maintenance flag and tip, a stored login password, and a nested UsedCapacityResp. Every member
 * is a getter or setter with no logic, so values pass through unchanged and nothing is checked or
 * derived. Total capacity sits here as an int, while the per-category usage sits in the nested
 * object.
 */
package com.ralretor.dongji.model.bean.to.respon.login;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;
import com.ralretor.dongji.model.bean.to.respon.bkData.UsedCapacityResp;

public class LoginResp extends BaseRespon {

    private String userId;
    private String phoneNum;
    private String userName;
    /**
     * An int, not a boolean, so it can hold any number; the shown code gives no particular values
     * a meaning.
     */
    private int isPayUser;
    /**
     * Also an int marker rather than a boolean, and 0 until set.
     */
    private int isInActiveTime;
    private String secureKey;
    private String activeTime;//过期时间
    private String avatarUrl;//头像URL
    private String fileServerInterfaceAddr;//用于文件服务器上传下载接口
    private String fileServerDownloadAddr;//用于文件服务器文件下载的地址
    /**
     * Nested usage figures; null until set, so reading through it needs a null check first.
     */
    private UsedCapacityResp usedCapacityResp;
    /**
     * Whole gigabytes in an int, so fractional capacity cannot be expressed.
     */
    private int capacity;//云空间现在总量(单位为GB)
    /**
     * Accessors are isMaintenance and setMaintenance, the bean naming for a boolean property
     * called maintenance; the flag is false until set.
     */
    private boolean isMaintenance;//服务器是否进入维护阶段
    private String maintenanceTip;//服务器嵌入的文字提示
    /**
     * Holds the password as a plain String, returned by getLoginPwd exactly as stored.
     */
    private String loginPwd;//记录本地登录密码
    //等于1显示用户过期清除掉云数据库信息的提示
    private int isShowOutActiveTimeClrTip;
    public LoginResp() {
        super();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getIsPayUser() {
        return isPayUser;
    }

    public void setIsPayUser(int isPayUser) {
        this.isPayUser = isPayUser;
    }

    public int getIsInActiveTime() {
        return isInActiveTime;
    }

    public void setIsInActiveTime(int isInActiveTime) {
        this.isInActiveTime = isInActiveTime;
    }

    public String getSecureKey() {
        return secureKey;
    }

    public void setSecureKey(String secureKey) {
        this.secureKey = secureKey;
    }

    public String getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public String getFileServerInterfaceAddr() {
        return fileServerInterfaceAddr;
    }

    public void setFileServerInterfaceAddr(String fileServerInterfaceAddr) {
        this.fileServerInterfaceAddr = fileServerInterfaceAddr;
    }

    public String getFileServerDownloadAddr() {
        return fileServerDownloadAddr;
    }

    public void setFileServerDownloadAddr(String fileServerDownloadAddr) {
        this.fileServerDownloadAddr = fileServerDownloadAddr;
    }

    public UsedCapacityResp getUsedCapacityResp() {
        return usedCapacityResp;
    }

    public void setUsedCapacityResp(UsedCapacityResp usedCapacityResp) {
        this.usedCapacityResp = usedCapacityResp;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }


    public boolean isMaintenance() {
        return isMaintenance;
    }

    public void setMaintenance(boolean maintenance) {
        isMaintenance = maintenance;
    }

    public String getMaintenanceTip() {
        return maintenanceTip;
    }

    public void setMaintenanceTip(String maintenanceTip) {
        this.maintenanceTip = maintenanceTip;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public int getIsShowOutActiveTimeClrTip() {
        return isShowOutActiveTimeClrTip;
    }

    public void setIsShowOutActiveTimeClrTip(int isShowOutActiveTimeClrTip) {
        this.isShowOutActiveTimeClrTip = isShowOutActiveTimeClrTip;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
