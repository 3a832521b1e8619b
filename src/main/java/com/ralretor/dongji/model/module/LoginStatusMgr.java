package com.ralretor.dongji.model.module;

import com.ralretor.dongji.model.cache.CacheInfoTool;

/**
 * Description：登录注册.
 */
public class LoginStatusMgr {
	private LoginStatusMgr(){}
	
	/**
	 * Eagerly created singleton; all state lives in CacheInfoTool, so the instance itself holds
	 * nothing.
	 */
	private static LoginStatusMgr instance = new LoginStatusMgr();
	
	/**
	 * 获取登录注册管理实例对象.
	 * 
	 * @return
	 */
	public static LoginStatusMgr getInstance(){
		return instance;
	}
	
	/**
	 * 判断当前用户是否处于登录状态.
	 * 
	 * @return true:处于登录状态.
	 * 		     false:未处于登录状态.
	 */
	public boolean isLoginStatus(){
		String currUserId = CacheInfoTool.pickUserId();// 用户id.
		String currUserPwd = CacheInfoTool.pickUserLoginMd5Pwd();// 用户登录密码.
		String currUserSecureKey = CacheInfoTool.pickUserSecureKey();// 用户秘钥.
		
		// Logged in only when user id, MD5 password and secure key are all non-null and non-empty;
		// clearing any one of them counts as logged out.
		if(null != currUserId && currUserId.length()>0
			&& null != currUserPwd && currUserPwd.length()>0
				&& null != currUserSecureKey && currUserSecureKey.length()>0){
			return true;
		}
		return false;
	}
	
	/**
	 * 存储用户登录成功的相关登录信息.
	 * 
	 * @param userId
	 * @param phoneNum
	 * @param userName
	 * @param md5Pwd
	 * @param secureKey
	 * @param isPayUser
	 * @param isInActiveTime
	 * @param activeTime
	 * @param fileServerInterfaceAddr
	 * @param fileServerDownloadAddr
	 */
	public void saveLoginStatus(String userId, String phoneNum
			, String userName, String md5Pwd, String secureKey
			, int isPayUser, int isInActiveTime, String activeTime
			, String fileServerInterfaceAddr, String fileServerDownloadAddr){
		// Call only after a successful login; the three values checked by isLoginStatus are all
		// written here.
		CacheInfoTool.saveUserId(userId);// 存储登录成功后的用户id
		CacheInfoTool.saveUserPhoneNum(phoneNum);// 手机号
		CacheInfoTool.saveUserLoginMd5Pwd(md5Pwd);// 用户md5密码
		CacheInfoTool.saveUserName(userName);// 用户名称
		CacheInfoTool.saveIsPayUser(isPayUser);// 是否为付费用户
		CacheInfoTool.saveIsInActiveTime(isInActiveTime);// 是否在服务激活期
		CacheInfoTool.saveActiveTime(activeTime);// 激活时间
		CacheInfoTool.saveUserSecureKey(secureKey);// 保存用户秘钥
		
		CacheInfoTool.saveFileServerInterfaceAddr(fileServerInterfaceAddr);// 保存文件服务器，服务器地址
		CacheInfoTool.saveFileServerDownloadAddr(fileServerDownloadAddr);// 保存下载，服务器地址
	}
	
	/**
	 * 退出登录.
	 * 清除缓存清除相关记录(清除用户登录信息、清各个模块的列表缓存).
	 * @param isChangeLogin true: 清除原密码
	 * 						false: 保留原密码
	 */
	public void saveLogoutStatus(boolean isChangeLogin){
		// Removing the user id, MD5 password or secure key is what makes isLoginStatus return
		// false.
		CacheInfoTool.removeLoginUserIdData();// 删除用户id.
		CacheInfoTool.removeUserPhoneNumData();// 手机号.
		// The original password is removed only when isChangeLogin is true, so it survives a plain
		// logout.
		if (isChangeLogin) {
			CacheInfoTool.removeUserLoginOriginalPwdData();// 用户输入原始登录密码.
		} 
		CacheInfoTool.removeUserLoginMd5PwdData();// 用户md5密码数据
		CacheInfoTool.removeLoginUserNameData();// 用户名称.
		CacheInfoTool.removeLoginIsPayUserData();// 是否为付费用户.
		CacheInfoTool.removeLoginIsInActiveTimeData();// 用户是否在激活期内.
		CacheInfoTool.removeActiveTimeData();// 用户激活时间.
		CacheInfoTool.removeLoginSecureKeyData();// 用户secureKey.
		
		// 清除服务器录音列表缓存.
		CacheInfoTool.removeCloudAudioListCacheData();
		
		// 清除服务器视频列表缓存.
		CacheInfoTool.removeCloudVideoListCacheData();
		
		// 清除服务器文档列表缓存.
		CacheInfoTool.removeCloudDocListCacheData();
		
		// 清除服务器图片列表缓存.
		CacheInfoTool.removeCloudPicListCacheData();
		
		// 清除服务器相册列表缓存.
		CacheInfoTool.removeAlbumListCacheData();
		
		// 清除服务器各相册里的图片列表的缓存数据.
		CacheInfoTool.removeAlbumPicCacheData();
		
		// 清除上传记录相关的缓存数据.
		CacheInfoTool.removeUploadHistoryCacheData();
		
		// 清除服务器上传的视频的详情信息.
		CacheInfoTool.removeCloudVideoDetailCacheData();
		
		// 清除服务器上传的音频的详情信息.
		CacheInfoTool.removeCloudAudioDetailCacheData();
		
		// 清除服务器上传的文档的详情信息.
		CacheInfoTool.removeCloudDocDetailCacheData();
	}
	
	/**
	 * （是否为付费用户）.
	 * 
	 * @return
	 */
	public boolean isPayUser(){
		int type = CacheInfoTool.pickIsPayUser();// 是否为付费用户
		// Only the exact value 1 counts as a paying user; any other stored value, including after
		// logout, is false.
		return type==1? true : false;
	}
	
	/**
	 * （是否在激活时间内）.
	 * @return
	 */
	public boolean isInActiveTime(){
		int isInActiveTime = CacheInfoTool.pickIsInActiveTime();// 是否在激活期内
		// Only 1 means inside the active period; every other value reads as false.
		return isInActiveTime==1? true : false;
	}
}
