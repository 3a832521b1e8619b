/*
 * Turns the JSON text of each server reply into its response bean, with one static method per
 * reply kind and no state shared between calls. Every public parse method follows the same path:
 * it creates an empty bean, parses the text into a JSONObject, copies each known key only when it
 * is present, and catches any JSONException by printing it. The caller therefore always gets a
 * bean back, though it may be only partly filled. Several replies carry JSON nested inside a
 * string value, which is parsed a second time. The per-item helpers for wallpapers, pictures,
 * videos, audio and documents are shared between the list replies and the upload-record reply, so
 * the key names they read must match every reply that uses them.
 */
package com.ralretor.dongji.net;

import com.ralretor.dongji.model.bean.to.respon.AlbumCoverPicItem;
import com.ralretor.dongji.model.bean.to.respon.FeedbackRespon;
import com.ralretor.dongji.model.bean.to.respon.LaunchRespon;
import com.ralretor.dongji.model.bean.to.respon.UploadAvatarRespon;
import com.ralretor.dongji.model.bean.to.respon.UploadFileRespon;
import com.ralretor.dongji.model.bean.to.respon.VersionChkRespon;
import com.ralretor.dongji.model.bean.to.respon.accsetting.ChangePhoneVerLoginPwdResp;
import com.ralretor.dongji.model.bean.to.respon.accsetting.ChangePhoneVerPhoneNumResp;
import com.ralretor.dongji.model.bean.to.respon.accsetting.LogoffAccVerLoginPwdResp;
import com.ralretor.dongji.model.bean.to.respon.accsetting.QueryLogoffStatusResp;
import com.ralretor.dongji.model.bean.to.respon.accsetting.ResumeDefAvatarResp;
import com.ralretor.dongji.model.bean.to.respon.audio.AudioDataItem;
import com.ralretor.dongji.model.bean.to.respon.audio.AudioDataRespon;
import com.ralretor.dongji.model.bean.to.respon.audio.AudioDetailDataItem;
import com.ralretor.dongji.model.bean.to.respon.audio.AudioDetailDataRespon;
import com.ralretor.dongji.model.bean.to.respon.audio.DelAudioRespon;
import com.ralretor.dongji.model.bean.to.respon.bkData.ChkBkDataExistRespon;
import com.ralretor.dongji.model.bean.to.respon.bkData.DelCloudDataRespon;
import com.ralretor.dongji.model.bean.to.respon.bkData.QueryCalllogDataResp;
import com.ralretor.dongji.model.bean.to.respon.bkData.QueryContactDataResp;
import com.ralretor.dongji.model.bean.to.respon.bkData.QuerySmsDataResp;
import com.ralretor.dongji.model.bean.to.respon.bkData.UploadCalllogRespon;
import com.ralretor.dongji.model.bean.to.respon.bkData.UploadContactRespon;
import com.ralretor.dongji.model.bean.to.respon.bkData.UploadSmsRespon;
import com.ralretor.dongji.model.bean.to.respon.bkData.UsedCapacityResp;
import com.ralretor.dongji.model.bean.to.respon.doc.DelDocRespon;
import com.ralretor.dongji.model.bean.to.respon.doc.DocDataRespon;
import com.ralretor.dongji.model.bean.to.respon.doc.DocDetailDataRespon;
import com.ralretor.dongji.model.bean.to.respon.doc.DocFileDetailItem;
import com.ralretor.dongji.model.bean.to.respon.doc.DocFileItem;
import com.ralretor.dongji.model.bean.to.respon.doc.DocMkdirRespon;
import com.ralretor.dongji.model.bean.to.respon.doc.DocRecRespon;
import com.ralretor.dongji.model.bean.to.respon.doc.DocTo;
import com.ralretor.dongji.model.bean.to.respon.doc.OperaDocRespon;
import com.ralretor.dongji.model.bean.to.respon.login.BindWeixinChkVerCodeResp;
import com.ralretor.dongji.model.bean.to.respon.login.BindWeixinGetPhoneVerCodeResp;
import com.ralretor.dongji.model.bean.to.respon.login.ChkPhoneVerCodeResp;
import com.ralretor.dongji.model.bean.to.respon.login.GetPhoneVerCodeResp;
import com.ralretor.dongji.model.bean.to.respon.login.LoginResp;
import com.ralretor.dongji.model.bean.to.respon.login.SaveRegUserNameResp;
import com.ralretor.dongji.model.bean.to.respon.login.SaveRegUserPwdResp;
import com.ralretor.dongji.model.bean.to.respon.pic.AddToPicAlbumRespon;
import com.ralretor.dongji.model.bean.to.respon.pic.AlbumDataRespon;
import com.ralretor.dongji.model.bean.to.respon.pic.AlbumPicDataRespon;
import com.ralretor.dongji.model.bean.to.respon.pic.CreatePicAlbumRespon;
import com.ralretor.dongji.model.bean.to.respon.pic.DelAlbumPicRespon;
import com.ralretor.dongji.model.bean.to.respon.pic.DelPicAlbumRespon;
import com.ralretor.dongji.model.bean.to.respon.pic.DelPicRespon;
import com.ralretor.dongji.model.bean.to.respon.pic.PicAlbumItem;
import com.ralretor.dongji.model.bean.to.respon.pic.PicDataItem;
import com.ralretor.dongji.model.bean.to.respon.pic.PicDataRespon;
import com.ralretor.dongji.model.bean.to.respon.pic.PicDetailDataItem;
import com.ralretor.dongji.model.bean.to.respon.pic.PicDetailDataRespon;
import com.ralretor.dongji.model.bean.to.respon.pic.PicExif;
import com.ralretor.dongji.model.bean.to.respon.uploadrec.DateRecRespItem;
import com.ralretor.dongji.model.bean.to.respon.uploadrec.UploadRecResp;
import com.ralretor.dongji.model.bean.to.respon.userpay.OrderInfoRespon;
import com.ralretor.dongji.model.bean.to.respon.userpay.QueryPkgInfoResp;
import com.ralretor.dongji.model.bean.to.respon.userpay.UserBuyPackageRespon;
import com.ralretor.dongji.model.bean.to.respon.userpay.UserPay;
import com.ralretor.dongji.model.bean.to.respon.userpay.UserPayRecRespon;
import com.ralretor.dongji.model.bean.to.respon.video.DelVideoRespon;
import com.ralretor.dongji.model.bean.to.respon.video.VideoDataItem;
import com.ralretor.dongji.model.bean.to.respon.video.VideoDataRespon;
import com.ralretor.dongji.model.bean.to.respon.video.VideoDetailDataItem;
import com.ralretor.dongji.model.bean.to.respon.video.VideoDetailDataRespon;
import com.ralretor.dongji.model.bean.to.respon.wallpaper.DelWallpaperRespon;
import com.ralretor.dongji.model.bean.to.respon.wallpaper.UploadWallpaperRespon;
import com.ralretor.dongji.model.bean.to.respon.wallpaper.WallpaperDataItem;
import com.ralretor.dongji.model.bean.to.respon.wallpaper.WallpaperDataRespon;
import com.ralretor.dongji.model.tool.FileNameTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应的解析工具
 */
public class ResponseParser {
	
	/**
	 * 解析启动活动的响应
	 * @param result
	 * @return
	 */
	public static LaunchRespon parseLaunchResp(String result) {
		// The bean is created before the try, so text that is not valid JSON still returns this
		// bean, with nothing set, rather than null.
		LaunchRespon launchResp = new LaunchRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			// Each key is copied only when present, so an absent key leaves the bean's own
			// default. A key that is present but holds the wrong type throws, and the catch below
			// then skips every later key. For example, a non-numeric retCode leaves retMsg, the
			// version block and the logoff status all unset.
			if(jsObj.has("retCode"))
				launchResp.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				launchResp.setRetMsg(jsObj.getString("retMsg"));
			// The version block arrives as a string holding its own JSON object and is handed to
			// parseVerChkResp. That method catches its own parse errors, so a malformed block
			// still yields a VersionChkRespon with nothing set, and this method goes on to read
			// logoffAccItemShowStatus.
			if(jsObj.has("app_version_info")) {
				String verStr = jsObj.getString("app_version_info");
				// An empty string is skipped, so the launch bean keeps no version bean at all
				// rather than an empty one.
				if(verStr != null && verStr.length() > 0) {
					launchResp.setVersionChkRespon(parseVerChkResp(verStr));
				}
			}
			
			if(jsObj.has("logoffAccItemShowStatus")) {
				launchResp.setLogoffAccItemShowStatus(jsObj.getInt("logoffAccItemShowStatus"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return launchResp;
	}
	
	/**
	 * 解析版本更新响应
	 * @param result
	 * @return
	 */
	public static VersionChkRespon parseVerChkResp(String result) {
		// Also called by parseLaunchResp with the nested version text, so it has to accept the
		// same keys whether it parses a standalone reply or the embedded block.
		VersionChkRespon versionChkRespon = new VersionChkRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				versionChkRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				versionChkRespon.setRetMsg(jsObj.getString("retMsg"));
			// Both flags are read with getBoolean, so the server must send JSON booleans here. A
			// number such as 1 throws, which also stops the URL, version code, version name and
			// update text that follow.
			if(jsObj.has("isHasNewestPkg"))
				versionChkRespon.setIsHasNewestPkg(jsObj.getBoolean("isHasNewestPkg"));
			if(jsObj.has("isForceUpdate"))
				versionChkRespon.setIsForceUpdate(jsObj.getBoolean("isForceUpdate"));
			if(jsObj.has("newestPkgUrl"))
				versionChkRespon.setNewestPkgUrl(jsObj.getString("newestPkgUrl"));
			if(jsObj.has("newestPkgVerCode"))
				versionChkRespon.setNewestPkgVerCode(jsObj.getInt("newestPkgVerCode"));
			if(jsObj.has("newestPkgVerName"))
				versionChkRespon.setNewestPkgVerName(jsObj.getString("newestPkgVerName"));
			if(jsObj.has("updateInfo"))
				versionChkRespon.setUpdateInfo(jsObj.getString("updateInfo"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return versionChkRespon;
	}

	/**
	 * 解析反馈响应
	 * @param result
	 * @return
	 */
	public static FeedbackRespon parseFeedbackResp(String result) {
		// Only the return code and message are taken from this reply, and any other key is
		// ignored.
		FeedbackRespon feedbackRespon = new FeedbackRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				feedbackRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				feedbackRespon.setRetMsg(jsObj.getString("retMsg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return feedbackRespon;
	}
	
	/**
	 * 解析查询通讯录数据响应
	 * @param result
	 * @return
	 */
	public static QueryContactDataResp parseQueryContactDataResp(String result) {
		// userId and contactData are kept as the raw strings under their keys. The contact data is
		// not parsed any further here.
		QueryContactDataResp resp = new QueryContactDataResp();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				resp.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				resp.setRetMsg(jsObj.getString("retMsg"));
			if(jsObj.has("userId"))
				resp.setUserId(jsObj.getString("userId"));
			// The contact data is stored only when its key exists, so the bean field keeps its
			// default when the server leaves it out.
			if(jsObj.has("contactData")) {
				String dataUrl = jsObj.getString("contactData");
				resp.setContactData(dataUrl);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * 解析上传通讯录数据响应
	 * @param result
	 * @return
	 */
	public static UploadContactRespon parseUploadContactRespon(String result) {
		// The upload acknowledgement carries only retCode and retMsg.
		UploadContactRespon uploadContactRespon = new UploadContactRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				uploadContactRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				uploadContactRespon.setRetMsg(jsObj.getString("retMsg"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return uploadContactRespon;
	}
	
	/**
	 * 解析删除云端备份信息响应
	 * @param result
	 * @return
	 */
	public static DelCloudDataRespon parseDelCloudDataRespon(String result) {
		// Deleting cloud backup data yields only the return code and message.
		DelCloudDataRespon delCloudDataRespon = new DelCloudDataRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				delCloudDataRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				delCloudDataRespon.setRetMsg(jsObj.getString("retMsg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return delCloudDataRespon;
	}
	
	/**
	 * 解析上传通话日志响应
	 * @param result
	 * @return
	 */
	public static UploadCalllogRespon parseUploadCalllogRespon(String result) {
		// Same two-field shape as the contact and SMS upload replies.
		UploadCalllogRespon uploadCalllogRespon = new UploadCalllogRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				uploadCalllogRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				uploadCalllogRespon.setRetMsg(jsObj.getString("retMsg"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return uploadCalllogRespon;
	}
	
	/**
	 * 解析查询短信数据响应
	 * @param result
	 * @return
	 */
	public static QuerySmsDataResp parseQuerySmsDataResp(String result) {
		// Mirrors parseQueryContactDataResp: smsData is kept as the unparsed string under that
		// key, together with userId.
		QuerySmsDataResp resp = new QuerySmsDataResp();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				resp.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				resp.setRetMsg(jsObj.getString("retMsg"));
			if(jsObj.has("userId"))
				resp.setUserId(jsObj.getString("userId"));
			if(jsObj.has("smsData")) {
				String dataUrl = jsObj.getString("smsData");
				resp.setSmsData(dataUrl);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * 解析上传短信数据响应
	 * @param result
	 * @return
	 */
	public static UploadSmsRespon parseUploadSmsRespon(String result) {
		// Only the status pair is read from the SMS upload reply.
		UploadSmsRespon uploadSmsRespon = new UploadSmsRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				uploadSmsRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				uploadSmsRespon.setRetMsg(jsObj.getString("retMsg"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return uploadSmsRespon;
	}
	
	/**
	 * 解析查询通话日志数据响应
	 * @param result
	 * @return
	 */
	public static QueryCalllogDataResp parseQueryCalllogDataResp(String result) {
		// The call log data string is stored as sent, in the same way as the contact and SMS
		// queries.
		QueryCalllogDataResp resp = new QueryCalllogDataResp();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				resp.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				resp.setRetMsg(jsObj.getString("retMsg"));
			if(jsObj.has("userId"))
				resp.setUserId(jsObj.getString("userId"));
			if(jsObj.has("calllogData")) {
				String dataUrl = jsObj.getString("calllogData");
				resp.setCalllogData(dataUrl);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * 解析获取手机验证码响应
	 * @param result
	 * @return
	 */
	public static GetPhoneVerCodeResp parseGetPhoneVerCodeResp(String result) {
		// The send time is stored as the server's string, and no date parsing happens here.
		GetPhoneVerCodeResp getPhoneVerCodeResp = new GetPhoneVerCodeResp();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				getPhoneVerCodeResp.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				getPhoneVerCodeResp.setRetMsg(jsObj.getString("retMsg"));
			// 短信发送时间
			if(jsObj.has("sendTime"))
				getPhoneVerCodeResp.setSmsSendTime(jsObj.getString("sendTime"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getPhoneVerCodeResp;
	}
	
	/**
	 * 解析验证手机的验证码响应
	 * @param result
	 * @return
	 */
	public static ChkPhoneVerCodeResp parseChkPhoneVerCodeResp(String result) {
		// Checking the code yields only the status pair, and the outcome is carried by retCode.
		ChkPhoneVerCodeResp chkPhoneVerCodeResp = new ChkPhoneVerCodeResp();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				chkPhoneVerCodeResp.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				chkPhoneVerCodeResp.setRetMsg(jsObj.getString("retMsg"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return chkPhoneVerCodeResp;
	}
	
	/**
	 * 解析保存注册用户的用户名响应
	 * @param result
	 * @return
	 */
	public static SaveRegUserNameResp parseSaveRegUserNameResp(String result) {
		// Saving the user name returns only retCode and retMsg.
		SaveRegUserNameResp saveRegUserNameResp = new SaveRegUserNameResp();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				saveRegUserNameResp.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				saveRegUserNameResp.setRetMsg(jsObj.getString("retMsg"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return saveRegUserNameResp;
	}
	
	/**
	 * 解析保存注册用户的密码响应
	 * @param result
	 * @return
	 */
	public static SaveRegUserPwdResp parseSaveRegUserPwdResp(String result) {
		// Besides the status pair, this reply may carry the userId of the newly saved account,
		// read as a string.
		SaveRegUserPwdResp saveRegUserPwdResp = new SaveRegUserPwdResp();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				saveRegUserPwdResp.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				saveRegUserPwdResp.setRetMsg(jsObj.getString("retMsg"));
			if(jsObj.has("userId"))
				saveRegUserPwdResp.setUserId(jsObj.getString("userId"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return saveRegUserPwdResp;
	}
	
	/**
	 * 解析登录响应
	 * @param result
	 * @return
	 */
	public static LoginResp parseLoginResp(String result) {
		// The login reply bundles account, session, payment, server-address and storage state into
		// one object. Keys are copied in order, so a type mismatch on an early key such as
		// isPayUser leaves every later one, including fileServerResp and avatar, unset.
		LoginResp loginResp = new LoginResp();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				loginResp.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				loginResp.setRetMsg(jsObj.getString("retMsg"));
			if(jsObj.has("userId"))
				loginResp.setUserId(jsObj.getString("userId"));
			if(jsObj.has("phoneNum"))
				loginResp.setPhoneNum(jsObj.getString("phoneNum"));
			if(jsObj.has("userName"))
				loginResp.setUserName(jsObj.getString("userName"));
			// 分配的通信密钥
			if(jsObj.has("sk"))
				loginResp.setSecureKey(jsObj.getString("sk"));
			// isPayUser and isInActiveTime are read with getInt, so the server sends them as
			// numbers. A JSON boolean there would throw.
			if(jsObj.has("isPayUser"))
				loginResp.setIsPayUser(jsObj.getInt("isPayUser"));
			if(jsObj.has("isInActiveTime"))
				loginResp.setIsInActiveTime(jsObj.getInt("isInActiveTime"));
			if(jsObj.has("activeTime"))
				loginResp.setActiveTime(jsObj.getString("activeTime"));
			// The two file-server addresses are stored as plain strings. Nothing here checks that
			// they are well formed.
			if(jsObj.has("fileServerInterfaceAddr"))
				loginResp.setFileServerInterfaceAddr(jsObj.getString("fileServerInterfaceAddr"));
			if(jsObj.has("fileServerDownloadAddr"))
				loginResp.setFileServerDownloadAddr(jsObj.getString("fileServerDownloadAddr"));
			if(jsObj.has("capacity"))
				loginResp.setCapacity(jsObj.getInt("capacity"));
			// maintenanceTip is looked at only inside this branch, so a tip sent without the
			// isMaintenance key is ignored.
			if(jsObj.has("isMaintenance")) {
				loginResp.setMaintenance(jsObj.getBoolean("isMaintenance"));
				
				if(jsObj.has("maintenanceTip"))
					loginResp.setMaintenanceTip(jsObj.getString("maintenanceTip"));
			}
			// userLoginPwd is copied as the string sent, through setLoginPwd.
			if(jsObj.has("userLoginPwd"))
				loginResp.setLoginPwd(jsObj.getString("userLoginPwd"));
			// 已过有效期清空资料提示
			if(jsObj.has("isShowOutActiveTimeClrTip"))
				loginResp.setIsShowOutActiveTimeClrTip(jsObj.getInt("isShowOutActiveTimeClrTip"));
			
			// Unlike the string-wrapped nested objects elsewhere in this class, fileServerResp is
			// read directly with getJSONObject, so it must be an actual JSON object and not quoted
			// text. It fills the same size fields as parseUsedCapacityResp but not the capacity
			// limit, which this reply places on LoginResp itself.
			if(jsObj.has("fileServerResp")) {
				UsedCapacityResp usedCapacityResp = new UsedCapacityResp();
				JSONObject usedCapacityJsObj = jsObj.getJSONObject("fileServerResp");
				if(usedCapacityJsObj.has("retCode"))
					usedCapacityResp.setRetCode(usedCapacityJsObj.getInt("retCode"));
				if(usedCapacityJsObj.has("retMsg"))
					usedCapacityResp.setRetMsg(usedCapacityJsObj.getString("retMsg"));
				// The four sizes are longs, and wallpaperSize below is read with getInt and stored
				// through setWallpaperPicSize.
				if(usedCapacityJsObj.has("picLen"))
					usedCapacityResp.setPicLen(usedCapacityJsObj.getLong("picLen"));
				if(usedCapacityJsObj.has("videoLen"))
					usedCapacityResp.setVideoLen(usedCapacityJsObj.getLong("videoLen"));
				if(usedCapacityJsObj.has("docLen"))
					usedCapacityResp.setDocLen(usedCapacityJsObj.getLong("docLen"));
				if(usedCapacityJsObj.has("audioLen"))
					usedCapacityResp.setAudioLen(usedCapacityJsObj.getLong("audioLen"));
				if(usedCapacityJsObj.has("wallpaperSize"))
					usedCapacityResp.setWallpaperPicSize(usedCapacityJsObj.getInt("wallpaperSize"));
				
				// The nested bean is attached only after all its fields are read, so a failure
				// inside the block leaves LoginResp without any UsedCapacityResp.
				loginResp.setUsedCapacityResp(usedCapacityResp);
			}
			// 头像下载地址
			if(jsObj.has("avatar"))
				loginResp.setAvatarUrl(jsObj.getString("avatar"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return loginResp;
	}
	
	/**
	 * 解析用户付款记录响应
	 * @param result
	 * @return
	 */
	public static UserPayRecRespon parseUserPayRecRespon(String result) {
		// Reads the pay flags and then the payment history list. The history is the only part that
		// needs a second parse.
		UserPayRecRespon userPayRecRespon = new UserPayRecRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				userPayRecRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				userPayRecRespon.setRetMsg(jsObj.getString("retMsg"));
			if(jsObj.has("isPayUser"))
				userPayRecRespon.setIsPayUser(jsObj.getInt("isPayUser"));
			if(jsObj.has("isInActiveTime"))
				userPayRecRespon.setIsInActiveTime(jsObj.getInt("isInActiveTime"));
			if(jsObj.has("activeTime"))
				userPayRecRespon.setActiveTime(jsObj.getString("activeTime"));
			// paidRec holds the payment list as a string, which is parsed again as a JSONArray. A
			// string that is not an array throws and drops the list, but the flags above are
			// already set.
			if(jsObj.has("paidRec")) {
				String paidRecStr = jsObj.getString("paidRec");
				if(paidRecStr != null) {
					JSONArray payRecJsArray = new JSONArray(paidRecStr);
					// userPays is set only for a non-empty array, so an empty paidRec leaves the
					// bean's list at its default rather than an empty list.
					if(payRecJsArray.length() > 0) {
						List<UserPay> userPays = new ArrayList<UserPay>();
						// Each record becomes a UserPay even if it has none of the four keys, so
						// the list size equals the array length. For example, three records give
						// three UserPay objects.
						for(int i = 0, len = payRecJsArray.length(); i < len; ++i) {
							UserPay userPay = new UserPay();
							JSONObject payJsObj = payRecJsArray.getJSONObject(i);
							if(payJsObj.has("userId"))
								userPay.setUserId(payJsObj.getString("userId"));
							if(payJsObj.has("userName"))
								userPay.setUserName(payJsObj.getString("userName"));
							if(payJsObj.has("paidTime"))
								userPay.setPaidTime(payJsObj.getString("paidTime"));
							// paidMoney is read as a double, so an amount such as 9.9 keeps its
							// fraction.
							if(payJsObj.has("paidMoney"))
								userPay.setPaidMoney(payJsObj.getDouble("paidMoney"));
							
							// If any record throws, userPays is never assigned, so a partly parsed
							// history never reaches the bean.
							userPays.add(userPay);
						}
						userPayRecRespon.setUserPays(userPays);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return userPayRecRespon;
	}
	
	/**
	 * 解析用户购买套餐响应
	 * @param result
	 * @return
	 */
	public static UserBuyPackageRespon parseUserBuyPackageRespon(String result) {
		// After a package purchase, the reply repeats the pay flags together with the new validity
		// time and capacity.
		UserBuyPackageRespon userBuyPackageRespon = new UserBuyPackageRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				userBuyPackageRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				userBuyPackageRespon.setRetMsg(jsObj.getString("retMsg"));
			// 有效期时间
			if(jsObj.has("activeTime"))
				userBuyPackageRespon.setActiveTime(jsObj.getString("activeTime"));
			// These flags are ints here too, matching parseLoginResp and parseUserPayRecRespon, so
			// the same bean logic can treat all three alike.
			if(jsObj.has("isPayUser"))
				userBuyPackageRespon.setIsPayUser(jsObj.getInt("isPayUser"));
			if(jsObj.has("isInActiveTime"))
				userBuyPackageRespon.setIsInActiveTime(jsObj.getInt("isInActiveTime"));
			// 套餐容量
			if(jsObj.has("capacity"))
				userBuyPackageRespon.setCapacity(jsObj.getInt("capacity"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return userBuyPackageRespon;
	}
	
	/**
	 * 解析更换手机号时验证登录密码响应
	 * @param result
	 * @return
	 */
	public static ChangePhoneVerLoginPwdResp parseChangePhoneVerLoginPwdResp(String result) {
		// Verifying the login password for a phone change yields only the status pair.
		ChangePhoneVerLoginPwdResp resp = new ChangePhoneVerLoginPwdResp();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				resp.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				resp.setRetMsg(jsObj.getString("retMsg"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * 解析更换手机号时验证手机号码响应
	 * @param result
	 * @return
	 */
	public static ChangePhoneVerPhoneNumResp parseChangePhoneVerPhoneNumResp(String result) {
		// The phone-number check in the same flow likewise returns just retCode and retMsg.
		ChangePhoneVerPhoneNumResp resp = new ChangePhoneVerPhoneNumResp();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				resp.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				resp.setRetMsg(jsObj.getString("retMsg"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * 解析支付宝订单信息响应
	 * @param result
	 * @return
	 */
	public static OrderInfoRespon parseAliPayOrderInfoRespon(String result) {
		// orderInfo is stored as the unmodified string from the server, alongside orderId, with no
		// parsing or checking here.
		OrderInfoRespon orderInfoRespon = new OrderInfoRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				orderInfoRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				orderInfoRespon.setRetMsg(jsObj.getString("retMsg"));
			if(jsObj.has("orderInfo"))
				orderInfoRespon.setOrderInfo(jsObj.getString("orderInfo"));
			if(jsObj.has("orderId"))
				orderInfoRespon.setOrderId(jsObj.getString("orderId"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orderInfoRespon;
	}
	
	/**
	 * 解析检查备份数据是否存在响应
	 * @param result
	 * @return
	 */
	public static ChkBkDataExistRespon parseChkBkDataExistRespon(String result) {
		// Reports which of the three backup kinds exist on the server.
		ChkBkDataExistRespon chkBkDataExistRespon = new ChkBkDataExistRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				chkBkDataExistRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				chkBkDataExistRespon.setRetMsg(jsObj.getString("retMsg"));
			// data_exist is a string containing its own object. Each of its three booleans is
			// copied only if present, so a missing kind leaves that flag at the bean default. An
			// unparseable string throws before any flag is set.
			if(jsObj.has("data_exist")) {
				String dataExist = jsObj.getString("data_exist");
				JSONObject dataExistJsObj = new JSONObject(dataExist);
				if(dataExistJsObj.has("contactData"))
					chkBkDataExistRespon.setContactExisted(dataExistJsObj.getBoolean("contactData"));
				if(dataExistJsObj.has("smsData"))
					chkBkDataExistRespon.setSmsExisted(dataExistJsObj.getBoolean("smsData"));
				if(dataExistJsObj.has("calllogData"))
					chkBkDataExistRespon.setCalllogExisted(dataExistJsObj.getBoolean("calllogData"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return chkBkDataExistRespon;
	}
	
	/**
	 * 解析查询壁纸数据响应
	 * @param result
	 * @return
	 */
	public static WallpaperDataRespon parseWallpaperDataRespon(String result) {
		// Reads a page of wallpapers and the page size limit.
		WallpaperDataRespon wallpaperDataRespon = new WallpaperDataRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				wallpaperDataRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				wallpaperDataRespon.setRetMsg(jsObj.getString("retMsg"));
			// 单次加载的文件个数限制
			if(jsObj.has("pageSizeLimit"))
				wallpaperDataRespon.setPageSizeLimit(jsObj.getInt("pageSizeLimit"));
			// A fresh list is built and set only after every item parses. parseWallpaperDataItem
			// throws on a bad field, so one malformed wallpaper leaves the bean with no wallpaper
			// list at all, while retCode, retMsg and pageSizeLimit stay set.
			if(jsObj.has("wallpaper")) {
				JSONArray jsItems = jsObj.getJSONArray("wallpaper");
				if(jsItems != null) {
					int itemLen = jsItems.length();
					ArrayList<WallpaperDataItem> wallpaperList = new ArrayList<WallpaperDataItem>();
					for(int i = 0; i < itemLen; ++i) {
						JSONObject item = jsItems.getJSONObject(i);
						WallpaperDataItem wallpaperItem = parseWallpaperDataItem(item);
						// The helper returns null only for a null object, and this check keeps any
						// such null out of the list.
						if(wallpaperItem != null)
							wallpaperList.add(wallpaperItem);
					}
					wallpaperDataRespon.setWallpaperList(wallpaperList);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return wallpaperDataRespon;
	}
	
	/**
	 * Shared by the wallpaper list reply and the wallpaper section of parseUploadRecRespon. It
	 * passes JSONException up instead of catching it, so the caller's catch decides how much of
	 * the reply survives. Null input returns null.
	 */
	private static WallpaperDataItem parseWallpaperDataItem(JSONObject jsObj) throws JSONException {
		if(jsObj == null)
			return null;
		
		WallpaperDataItem wallpaperItem = new WallpaperDataItem();
		if(jsObj.has("relativePath"))
			wallpaperItem.setRelativePath(jsObj.getString("relativePath"));
		if(jsObj.has("thumbRelativePath"))
			wallpaperItem.setThumbRelativePath(jsObj.getString("thumbRelativePath"));
		// length is read as a long through setLen, while width and height are ints.
		if(jsObj.has("length"))
			wallpaperItem.setLen(jsObj.getLong("length"));
		if(jsObj.has("width"))
			wallpaperItem.setWidth(jsObj.getInt("width"));
		if(jsObj.has("height"))
			wallpaperItem.setHeight(jsObj.getInt("height"));
		// The encoded name goes through setPicEncodeName, a different setter from the
		// fileEncodeName setters used for the other file kinds.
		if(jsObj.has("fileEncodeName"))
			wallpaperItem.setPicEncodeName(jsObj.getString("fileEncodeName"));
		// 上传时间
		if(jsObj.has("uploadTime"))
			wallpaperItem.setUploadTime(jsObj.getString("uploadTime"));
		
		return wallpaperItem;
	}
	
	/**
	 * 解析查询图片数据响应
	 * @param result
	 * @return
	 */
	public static PicDataRespon parsePicDataRespon(String result) {
		// Reads a page of pictures and, in the same reply, the names of the user's albums.
		PicDataRespon picDataRespon = new PicDataRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				picDataRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				picDataRespon.setRetMsg(jsObj.getString("retMsg"));
			
			// Each pic entry becomes a PicDataItem even when it has none of the three keys.
			// fileOriginalName passes through FileNameTool.parseFileSrcName before storage, while
			// fileEncodeName is kept as sent.
			if(jsObj.has("pic")) {
				JSONArray picsJsArray = jsObj.getJSONArray("pic");
				if(picsJsArray != null) {
					int len = picsJsArray.length();
					ArrayList<PicDataItem> picList = new ArrayList<PicDataItem>();
					for(int i = 0; i < len; ++i) {
						PicDataItem picDataItem = new PicDataItem();
						JSONObject picJsObj = picsJsArray.getJSONObject(i);
						if(picJsObj.has("length"))
							picDataItem.setFileLen(picJsObj.getLong("length"));
						if(picJsObj.has("fileOriginalName"))
							picDataItem.setFileOriginalName(FileNameTool.parseFileSrcName(picJsObj.getString("fileOriginalName")));
						if(picJsObj.has("fileEncodeName"))
							picDataItem.setFileEncodeName(picJsObj.getString("fileEncodeName"));
						
						picList.add(picDataItem);
					}
					// The list is assigned only after the loop, so a bad entry leaves no picture
					// list, and the album block below is skipped too.
					picDataRespon.setPicList(picList);
				}
			}

			// Albums arrive as objects, but only their albumName strings are kept. An album
			// without that key is skipped, so with three albums of which one lacks a name, the
			// list holds two names.
			if(jsObj.has("album")) {
				JSONArray albumJsArray = jsObj.getJSONArray("album");
				if(albumJsArray != null) {
					int len = albumJsArray.length();
					ArrayList<String> albumNameList = new ArrayList<String>();
					for(int i = 0; i < len; ++i) {
						JSONObject albumJsObj = albumJsArray.getJSONObject(i);
						if(albumJsObj.has("albumName"))
							albumNameList.add(albumJsObj.getString("albumName"));
					}
					picDataRespon.setAlbumNameList(albumNameList);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return picDataRespon;
	}
	
	/**
	 * 解析查询短视频数据响应
	 * @param result
	 * @return
	 */
	public static VideoDataRespon parseVideoDataRespon(String result) {
		// Same shape as the picture list, minus albums: one VideoDataItem per entry with length,
		// encoded name and the original name passed through FileNameTool.
		VideoDataRespon videoDataRespon = new VideoDataRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				videoDataRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				videoDataRespon.setRetMsg(jsObj.getString("retMsg"));
			
			// Every entry is added, even one without keys, and the list is set only once the loop
			// finishes without an exception.
			if(jsObj.has("video")) {
				JSONArray videosJsArray = jsObj.getJSONArray("video");
				if(videosJsArray != null) {
					int len = videosJsArray.length();
					ArrayList<VideoDataItem> videoList = new ArrayList<VideoDataItem>();
					for(int i = 0; i < len; ++i) {
						VideoDataItem videoDataItem = new VideoDataItem();
						JSONObject videoJsObj = videosJsArray.getJSONObject(i);
						if(videoJsObj.has("length"))
							videoDataItem.setFileLen(videoJsObj.getLong("length"));
						if(videoJsObj.has("fileEncodeName"))
							videoDataItem.setFileEncodeName(videoJsObj.getString("fileEncodeName"));
						if(videoJsObj.has("fileOriginalName"))
							videoDataItem.setFileOriginalName(FileNameTool.parseFileSrcName(videoJsObj.getString("fileOriginalName")));
						
						videoList.add(videoDataItem);
					}
					videoDataRespon.setVideoList(videoList);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return videoDataRespon;
	}
	
	/**
	 * 解析查询文档内部数据响应
	 * @param result
	 * @return
	 */
	public static DocDetailDataRespon parseDocDetailDataRespon(String result) {
		// Lists one document folder level: its relative directory plus the folders and files
		// inside it.
		DocDetailDataRespon detailDataRespon = new DocDetailDataRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				detailDataRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				detailDataRespon.setRetMsg(jsObj.getString("retMsg"));
			// The top-level relativePath is stored as the listing's directory, apart from the
			// nested doc object below.
			if(jsObj.has("relativePath"))
				detailDataRespon.setRelativeDir(jsObj.getString("relativePath"));
			// doc is a string that wraps its own object of folders and files, so it is parsed
			// again. A DocTo is attached even if that object has neither key.
			if(jsObj.has("doc")) {
				String docStr = jsObj.getString("doc");
				JSONObject docJsObj = new JSONObject(docStr);
				DocTo docTo = new DocTo();
				if(docJsObj.has("folders")) {
					JSONArray folderJsArray = docJsObj.getJSONArray("folders");
					if(folderJsArray != null) {
						int folderLen = folderJsArray.length();
						// folderList is set only when the array has entries, so an empty folders
						// array leaves the DocTo without a list.
						if(folderLen > 0) {
							ArrayList<String> folderList = new ArrayList<String>();
							for(int i = 0; i < folderLen; ++i) {
								String folderName = folderJsArray.getString(i);
								// Empty names are dropped, and every kept name gets a trailing
								// slash unless it already has one. For example, work becomes work/
								// while photos/ stays photos/, so folderList entries from this
								// parser always end in a slash.
								if(folderName != null && folderName.length() > 0) {
									if(!folderName.endsWith("/"))
										folderName += "/";
									
									folderList.add(folderName);
								}
							}
							docTo.setFolderList(folderList);
						}
					}
				}
				
				// files stays a raw JSONObject on the DocTo and is not turned into items here, so
				// its layout is interpreted by the code that reads it from DocTo.
				if(docJsObj.has("files")) {
					JSONObject filesJsObj = docJsObj.getJSONObject("files");
					if(filesJsObj != null)
						docTo.setFilesJson(filesJsObj);
				}
				
				detailDataRespon.setDocTo(docTo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return detailDataRespon;
	}
	
	/**
	 * 解析文档模块创建文件夹响应
	 * @param result
	 * @return
	 */
	public static DocMkdirRespon parseDocMkdirRespon(String result) {
		// Reads the doc block exactly as parseDocDetailDataRespon does, with the same slash rule
		// and the same raw files object. Any change to that block has to be repeated here, in
		// parseDelDocRespon and in parseOperaDocRespon, or the folder lists they return will
		// differ.
		DocMkdirRespon docMkdirRespon = new DocMkdirRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				docMkdirRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				docMkdirRespon.setRetMsg(jsObj.getString("retMsg"));
			if(jsObj.has("doc")) {
				String docStr = jsObj.getString("doc");
				JSONObject docJsObj = new JSONObject(docStr);
				DocTo docTo = new DocTo();
				if(docJsObj.has("folders")) {
					JSONArray folderJsArray = docJsObj.getJSONArray("folders");
					if(folderJsArray != null) {
						int folderLen = folderJsArray.length();
						if(folderLen > 0) {
							ArrayList<String> folderList = new ArrayList<String>();
							for(int i = 0; i < folderLen; ++i) {
								String folderName = folderJsArray.getString(i);
								if(folderName != null && folderName.length() > 0) {
									if(!folderName.endsWith("/"))
										folderName += "/";
									
									folderList.add(folderName);
								}
							}
							docTo.setFolderList(folderList);
						}
					}
				}
				
				if(docJsObj.has("files")) {
					JSONObject filesJsObj = docJsObj.getJSONObject("files");
					if(filesJsObj != null)
						docTo.setFilesJson(filesJsObj);
				}
				
				// The DocTo is attached only after both folders and files are read, so a failure
				// inside doc leaves the response without any DocTo.
				docMkdirRespon.setDocTo(docTo);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return docMkdirRespon;
	}
	
	/**
	 * Public and, unlike the other item helpers, catches JSONException itself. A bad field stops
	 * the remaining fields of this one item, yet the item is still returned, so the loops in
	 * parseUploadRecRespon and parseDocRecRespon go on with the next entry. Null input returns
	 * null.
	 */
	public static DocFileDetailItem parseDocFileDetailItem(JSONObject docFileDetailItemJsObj) {
		if(docFileDetailItemJsObj == null)
			return null;
		
		DocFileDetailItem docFileDetailItem = new DocFileDetailItem();
		try {
			if(docFileDetailItemJsObj.has("fileOriginalName"))
				docFileDetailItem.setFileOriginalName(FileNameTool.parseFileSrcName(docFileDetailItemJsObj.getString("fileOriginalName")));
			if(docFileDetailItemJsObj.has("fileEncodeName"))
				docFileDetailItem.setFileEncodeName(docFileDetailItemJsObj.getString("fileEncodeName"));
			// length is a long, and relativePath is stored through setDocRelativePath.
			if(docFileDetailItemJsObj.has("length"))
				docFileDetailItem.setLen(docFileDetailItemJsObj.getLong("length"));
			if(docFileDetailItemJsObj.has("relativePath"))
				docFileDetailItem.setDocRelativePath(docFileDetailItemJsObj.getString("relativePath"));
			// 最后修改时间
			if(docFileDetailItemJsObj.has("lastModified"))
				docFileDetailItem.setModifiedTime(docFileDetailItemJsObj.getString("lastModified"));
			// 上传时间
			if(docFileDetailItemJsObj.has("uploadTime"))
				docFileDetailItem.setUploadTime(docFileDetailItemJsObj.getString("uploadTime"));
			// The thumbnail path is read last, so any earlier failure in this item leaves it
			// unset.
			if(docFileDetailItemJsObj.has("thumbRelativePath"))
				docFileDetailItem.setThumbRelativePath(docFileDetailItemJsObj.getString("thumbRelativePath"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return docFileDetailItem;
	}
	
	/**
	 * Shared by parsePicDetailDataRespon, parseAlbumPicDataRespon and the pic section of
	 * parseUploadRecRespon. It throws JSONException to its caller, which then loses the whole list
	 * it was building.
	 */
	private static PicDetailDataItem parsePicDetailDataItem(JSONObject picJsObj) throws JSONException {
		if(picJsObj == null)
			return null;
		
		PicDetailDataItem picDetailDataItem = new PicDetailDataItem();
		if(picJsObj.has("relativePath"))
			picDetailDataItem.setRelativePath(picJsObj.getString("relativePath"));
		if(picJsObj.has("thumbRelativePath"))
			picDetailDataItem.setThumbRelativePath(picJsObj.getString("thumbRelativePath"));
		if(picJsObj.has("length"))
			picDetailDataItem.setFileLen(picJsObj.getLong("length"));
		// The original name passes through FileNameTool.parseFileSrcName, the same treatment as in
		// the other picture, video, audio and document parsers.
		if(picJsObj.has("fileOriginalName"))
			picDetailDataItem.setFileOriginalName(FileNameTool.parseFileSrcName(picJsObj.getString("fileOriginalName")));
		if(picJsObj.has("fileEncodeName"))
			picDetailDataItem.setFileEncodeName(picJsObj.getString("fileEncodeName"));
		// 最后修改时间
		if(picJsObj.has("lastModified"))
			picDetailDataItem.setModifiedTime(picJsObj.getString("lastModified"));
		// 上传时间
		if(picJsObj.has("uploadTime"))
			picDetailDataItem.setUploadTime(picJsObj.getString("uploadTime"));
		// exif is a string holding its own object, and it goes to parsePicExif, which swallows its
		// own errors. A malformed exif therefore still attaches a PicExif, possibly with no fields
		// set, and does not fail the picture.
		if(picJsObj.has("exif")) {
			PicExif picExif = parsePicExif(picJsObj.getString("exif"));
			if(picExif != null)
				picDetailDataItem.setPicExif(picExif);
		}
		
		return picDetailDataItem;
	}
	
	/**
	 * 解析查询图片内部数据响应
	 * @param result
	 * @return
	 */
	public static PicDetailDataRespon parsePicDetailDataRespon(String result) {
		// Reads a page of detailed picture items plus the album names. The items come from
		// parsePicDetailDataItem, not from the lighter loop in parsePicDataRespon.
		PicDetailDataRespon picDetailDataRespon = new PicDetailDataRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				picDetailDataRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				picDetailDataRespon.setRetMsg(jsObj.getString("retMsg"));
			// 单次加载的文件个数限制
			if(jsObj.has("pageSizeLimit"))
				picDetailDataRespon.setPageSizeLimit(jsObj.getInt("pageSizeLimit"));
			
			if(jsObj.has("pic")) {
				JSONArray picsJsArray = jsObj.getJSONArray("pic");
				if(picsJsArray != null) {
					int len = picsJsArray.length();
					ArrayList<PicDetailDataItem> picList = new ArrayList<PicDetailDataItem>();
					for(int i = 0; i < len; ++i) {
						JSONObject picJsObj = picsJsArray.getJSONObject(i);
						// A bad field in any picture throws out of the helper, which skips
						// setPicList and the whole album block below.
						PicDetailDataItem picDetailDataItem = parsePicDetailDataItem(picJsObj);
						if(picDetailDataItem != null)
							picList.add(picDetailDataItem);
					}
					picDetailDataRespon.setPicList(picList);
				}
			}

			// As in parsePicDataRespon, only album names are kept, and albums without one are
			// skipped.
			if(jsObj.has("album")) {
				JSONArray albumJsArray = jsObj.getJSONArray("album");
				if(albumJsArray != null) {
					int len = albumJsArray.length();
					ArrayList<String> albumNameList = new ArrayList<String>();
					for(int i = 0; i < len; ++i) {
						JSONObject albumJsObj = albumJsArray.getJSONObject(i);
						if(albumJsObj.has("albumName"))
							albumNameList.add(albumJsObj.getString("albumName"));
					}
					picDetailDataRespon.setAlbumNameList(albumNameList);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return picDetailDataRespon;
	}
	
	/**
	 * Returns null only for null text. Otherwise it always returns a PicExif, filled up to the
	 * first key that fails, because JSONException is caught here and not passed on.
	 */
	private static PicExif parsePicExif(String picExifStr) {
		if(picExifStr == null)
			return null;
		
		PicExif picExif = new PicExif();
		try {
			JSONObject picExifJsObj = new JSONObject(picExifStr);
			// ISO, aperture, date and device values are kept as the strings sent. Only the image
			// height and width are read as ints.
			if(picExifJsObj.has("ISO_Speed_Ratings"))
				picExif.setIso(picExifJsObj.getString("ISO_Speed_Ratings"));
			if(picExifJsObj.has("F_Number"))
				picExif.setAperture(picExifJsObj.getString("F_Number"));
			if(picExifJsObj.has("Image_Height"))
				picExif.setPicHeight(picExifJsObj.getInt("Image_Height"));
			if(picExifJsObj.has("Image_Width"))
				picExif.setPicWidth(picExifJsObj.getInt("Image_Width"));
			if(picExifJsObj.has("Date_Time"))
				picExif.setDateTime(picExifJsObj.getString("Date_Time"));
			if(picExifJsObj.has("Make"))
				picExif.setDeviceMake(picExifJsObj.getString("Make"));
			if(picExifJsObj.has("Model"))
				picExif.setDeviceModel(picExifJsObj.getString("Model"));
			// GPS latitude, longitude and altitude are kept as strings, and each reference value
			// is stored in its own field rather than being combined with its coordinate.
			if(picExifJsObj.has("GPS_Latitude"))
				picExif.setLatitude(picExifJsObj.getString("GPS_Latitude"));
			if(picExifJsObj.has("GPS_Latitude_Ref"))
				picExif.setLatitudeRef(picExifJsObj.getString("GPS_Latitude_Ref"));
			if(picExifJsObj.has("GPS_Longitude"))
				picExif.setLongitude(picExifJsObj.getString("GPS_Longitude"));
			if(picExifJsObj.has("GPS_Longitude_Ref"))
				picExif.setLongitudeRef(picExifJsObj.getString("GPS_Longitude_Ref"));
			if(picExifJsObj.has("GPS_Altitude"))
				picExif.setAltitude(picExifJsObj.getString("GPS_Altitude"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return picExif;
	}

	/**
	 * 解析创建图集响应
	 * @param result
	 * @return
	 */
	public static CreatePicAlbumRespon parseCreatePicAlbumRespon(String result) {
		// Besides the status pair, the reply names the created album, gives its modification value
		// and lists the albums.
		CreatePicAlbumRespon createPicAlbumRespon = new CreatePicAlbumRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				createPicAlbumRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				createPicAlbumRespon.setRetMsg(jsObj.getString("retMsg"));
			if(jsObj.has("albumName"))
				createPicAlbumRespon.setAlbumName(jsObj.getString("albumName"));
			// lastModified is read as a long here and in the album items, whereas the file item
			// helpers store lastModified as a string.
			if(jsObj.has("lastModified"))
				createPicAlbumRespon.setModified(jsObj.getLong("lastModified"));
			
			// Each album becomes a PicAlbumItem even when it has no keys, and the album list is
			// set only after every album parses.
			if(jsObj.has("album")) {
				JSONArray albumJsArray = jsObj.getJSONArray("album");
				if(albumJsArray != null) {
					int len = albumJsArray.length();
					ArrayList<PicAlbumItem> albumList = new ArrayList<PicAlbumItem>();
					for(int i = 0; i < len; ++i) {
						PicAlbumItem picAlbumItem = new PicAlbumItem();
						JSONObject picAlbumJsObj = albumJsArray.getJSONObject(i);
						if(picAlbumJsObj.has("albumName"))
							picAlbumItem.setAlbumName(picAlbumJsObj.getString("albumName"));
						if(picAlbumJsObj.has("length"))
							picAlbumItem.setLen(picAlbumJsObj.getLong("length"));
						if(picAlbumJsObj.has("lastModified"))
							picAlbumItem.setModified(picAlbumJsObj.getLong("lastModified"));
						
						// If a cover array is present, it becomes a list of cover items, each
						// holding an encoded file name and thumbnail path. Covers missing both
						// keys are still added.
						if(picAlbumJsObj.has("cover")) {
							JSONArray coverJsArray = picAlbumJsObj.getJSONArray("cover");
							if(coverJsArray != null) {
								ArrayList<AlbumCoverPicItem> coverPicItems = new ArrayList<AlbumCoverPicItem>();
								// An album whose cover array is empty still gets an empty cover
								// list, unlike the folder lists elsewhere, which are set only when
								// non-empty.
								for(int j = 0; j < coverJsArray.length(); ++j) {
									JSONObject coverJsObj = coverJsArray.getJSONObject(j);
									AlbumCoverPicItem coverPicItem = new AlbumCoverPicItem();
									if(coverJsObj.has("fileEncodeName"))
										coverPicItem.setFileEncodeName(coverJsObj.getString("fileEncodeName"));
									if(coverJsObj.has("thumbRelativePath"))
										coverPicItem.setThumbRelativePath(coverJsObj.getString("thumbRelativePath"));
									
									coverPicItems.add(coverPicItem);
								}
								picAlbumItem.setCoverPicItems(coverPicItems);
							}
						}
						
						albumList.add(picAlbumItem);
					}
					createPicAlbumRespon.setAlbumList(albumList);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createPicAlbumRespon;
	}
	
	/**
	 * Shared by parseVideoDetailDataRespon and the video section of parseUploadRecRespon, and
	 * throws JSONException upward. duration is read as a long, while the two time values are kept
	 * as strings.
	 */
	private static VideoDetailDataItem parseVideoDetailDataItem(JSONObject videoDetailDataItemJsObj) throws JSONException {
		if(videoDetailDataItemJsObj == null)
			return null;
		
		VideoDetailDataItem videoDetailDataItem = new VideoDetailDataItem();
		// The path goes through setVideoRelativePath, next to a separate thumbnail path.
		if(videoDetailDataItemJsObj.has("relativePath"))
			videoDetailDataItem.setVideoRelativePath(videoDetailDataItemJsObj.getString("relativePath"));
		if(videoDetailDataItemJsObj.has("thumbRelativePath"))
			videoDetailDataItem.setThumbRelativePath(videoDetailDataItemJsObj.getString("thumbRelativePath"));
		if(videoDetailDataItemJsObj.has("length"))
			videoDetailDataItem.setFileLen(videoDetailDataItemJsObj.getLong("length"));
		if(videoDetailDataItemJsObj.has("fileEncodeName"))
			videoDetailDataItem.setFileEncodeName(videoDetailDataItemJsObj.getString("fileEncodeName"));
		if(videoDetailDataItemJsObj.has("fileOriginalName"))
			videoDetailDataItem.setFileOriginalName(FileNameTool.parseFileSrcName(videoDetailDataItemJsObj.getString("fileOriginalName")));
		// 最后修改时间
		if(videoDetailDataItemJsObj.has("lastModified"))
			videoDetailDataItem.setModifiedTime(videoDetailDataItemJsObj.getString("lastModified"));
		// 上传时间
		if(videoDetailDataItemJsObj.has("uploadTime"))
			videoDetailDataItem.setUploadTime(videoDetailDataItemJsObj.getString("uploadTime"));
		if(videoDetailDataItemJsObj.has("duration"))
			videoDetailDataItem.setDuration(videoDetailDataItemJsObj.getLong("duration"));
		
		return videoDetailDataItem;
	}
	
	/**
	 * 解析查询短视频内部数据响应
	 * @param result
	 * @return
	 */
	public static VideoDetailDataRespon parseVideoDetailDataRespon(String result) {
		// Reads a page of detailed video items and the page size limit.
		VideoDetailDataRespon videoDetailDataRespon = new VideoDetailDataRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				videoDetailDataRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				videoDetailDataRespon.setRetMsg(jsObj.getString("retMsg"));
			// 单次加载的文件个数限制
			if(jsObj.has("pageSizeLimit"))
				videoDetailDataRespon.setPageSizeLimit(jsObj.getInt("pageSizeLimit"));
			
			if(jsObj.has("video")) {
				JSONArray videosJsArray = jsObj.getJSONArray("video");
				if(videosJsArray != null) {
					int len = videosJsArray.length();
					ArrayList<VideoDetailDataItem> videoList = new ArrayList<VideoDetailDataItem>();
					for(int i = 0; i < len; ++i) {
						JSONObject videoJsObj = videosJsArray.getJSONObject(i);
						// One malformed video throws out of the helper, so setVideoList is never
						// reached and the bean has no list.
						VideoDetailDataItem videoDetailDataItem = parseVideoDetailDataItem(videoJsObj);
						if(videoDetailDataItem != null)
							videoList.add(videoDetailDataItem);
					}
					videoDetailDataRespon.setVideoList(videoList);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return videoDetailDataRespon;
	}
	
	/**
	 * 解析查询相册内图片响应
	 * @param result
	 * @return
	 */
	public static AlbumPicDataRespon parseAlbumPicDataRespon(String result) {
		// Lists the pictures inside one album using the same detail helper as the picture detail
		// reply, but without album names.
		AlbumPicDataRespon albumPicDataRespon = new AlbumPicDataRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				albumPicDataRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				albumPicDataRespon.setRetMsg(jsObj.getString("retMsg"));
			// 单次加载的文件个数限制
			if(jsObj.has("pageSizeLimit"))
				albumPicDataRespon.setPageSizeLimit(jsObj.getInt("pageSizeLimit"));
			
			if(jsObj.has("pic")) {
				JSONArray picsJsArray = jsObj.getJSONArray("pic");
				if(picsJsArray != null) {
					int len = picsJsArray.length();
					ArrayList<PicDetailDataItem> picList = new ArrayList<PicDetailDataItem>();
					for(int i = 0; i < len; ++i) {
						JSONObject picJsObj = picsJsArray.getJSONObject(i);
						// A throwing picture aborts the loop before setPicList, so the bean ends
						// up with no list and not a partial one.
						PicDetailDataItem picDetailDataItem = parsePicDetailDataItem(picJsObj);
						if(picDetailDataItem != null)
							picList.add(picDetailDataItem);
					}
					albumPicDataRespon.setPicList(picList);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return albumPicDataRespon;
	}
	
	/**
	 * 解析删除图集响应
	 * @param result
	 * @return
	 */
	public static DelPicAlbumRespon parseDelPicAlbumRespon(String result) {
		// Deleting an album returns only the status pair.
		DelPicAlbumRespon delPicAlbumRespon = new DelPicAlbumRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				delPicAlbumRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				delPicAlbumRespon.setRetMsg(jsObj.getString("retMsg"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return delPicAlbumRespon;
	}
	
	/**
	 * 解析删除图集内图片响应
	 * @param result
	 * @return
	 */
	public static DelAlbumPicRespon parseDelAlbumPicRespon(String result) {
		// Removing pictures from an album returns only the status pair.
		DelAlbumPicRespon delAlbumPicRespon = new DelAlbumPicRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				delAlbumPicRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				delAlbumPicRespon.setRetMsg(jsObj.getString("retMsg"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return delAlbumPicRespon;
	}
	
	/**
	 * 解析添加图片至图集响应
	 * @param result
	 * @return
	 */
	public static AddToPicAlbumRespon parseAddToPicAlbumRespon(String result) {
		// Adding pictures to an album returns only the status pair.
		AddToPicAlbumRespon addToPicAlbumRespon = new AddToPicAlbumRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				addToPicAlbumRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				addToPicAlbumRespon.setRetMsg(jsObj.getString("retMsg"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return addToPicAlbumRespon;
	}
	
	/**
	 * 解析删除图片响应
	 * @param result
	 * @return
	 */
	public static DelPicRespon parseDelPicRespon(String result) {
		// Returns the status pair and one size value.
		DelPicRespon delPicRespon = new DelPicRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				delPicRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				delPicRespon.setRetMsg(jsObj.getString("retMsg"));
			// picLen is stored through setUsedCapacity. The video, document and audio delete
			// parsers do the same with videoLen, docLen and audioLen, and parseUploadFileRespon
			// with len.
			if(jsObj.has("picLen"))
				delPicRespon.setUsedCapacity(jsObj.getLong("picLen"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return delPicRespon;
	}
	
	/**
	 * 解析删除壁纸响应
	 * @param result
	 * @return
	 */
	public static DelWallpaperRespon parseDelWallpaperRespon(String result) {
		// Unlike the other delete parsers, the wallpaper one reads no size value.
		DelWallpaperRespon delWallpaperRespon = new DelWallpaperRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				delWallpaperRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				delWallpaperRespon.setRetMsg(jsObj.getString("retMsg"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return delWallpaperRespon;
	}
	
	/**
	 * 解析删除短视频响应
	 * @param result
	 * @return
	 */
	public static DelVideoRespon parseDelVideoRespon(String result) {
		// Returns the status pair and the videoLen value.
		DelVideoRespon delVideoRespon = new DelVideoRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				delVideoRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				delVideoRespon.setRetMsg(jsObj.getString("retMsg"));
			// videoLen goes into the used capacity field.
			if(jsObj.has("videoLen"))
				delVideoRespon.setUsedCapacity(jsObj.getLong("videoLen"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return delVideoRespon;
	}
	
	/**
	 * 解析删除文档响应
	 * @param result
	 * @return
	 */
	public static DelDocRespon parseDelDocRespon(String result) {
		// Combines the doc block of the folder parsers with a document size value.
		DelDocRespon delDocRespon = new DelDocRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				delDocRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				delDocRespon.setRetMsg(jsObj.getString("retMsg"));
			// Same folder and files handling as parseDocDetailDataRespon, so folder names again
			// gain a trailing slash.
			if(jsObj.has("doc")) {
				String docStr = jsObj.getString("doc");
				JSONObject docJsObj = new JSONObject(docStr);
				DocTo docTo = new DocTo();
				if(docJsObj.has("folders")) {
					JSONArray folderJsArray = docJsObj.getJSONArray("folders");
					if(folderJsArray != null) {
						int folderLen = folderJsArray.length();
						if(folderLen > 0) {
							ArrayList<String> folderList = new ArrayList<String>();
							for(int i = 0; i < folderLen; ++i) {
								String folderName = folderJsArray.getString(i);
								if(folderName != null && folderName.length() > 0) {
									if(!folderName.endsWith("/"))
										folderName += "/";
									
									folderList.add(folderName);
								}
							}
							docTo.setFolderList(folderList);
						}
					}
				}
				
				if(docJsObj.has("files")) {
					JSONObject filesJsObj = docJsObj.getJSONObject("files");
					if(filesJsObj != null)
						docTo.setFilesJson(filesJsObj);
				}
				
				delDocRespon.setDocTo(docTo);
			}
			// docLen is read after the doc block, so a failure inside that block leaves the used
			// capacity unset even when docLen was sent.
			if(jsObj.has("docLen"))
				delDocRespon.setUsedCapacity(jsObj.getLong("docLen"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return delDocRespon;
	}
	
	/**
	 * 解析操作文档响应
	 * @param result
	 * @return
	 */
	public static OperaDocRespon parseOperaDocRespon(String result) {
		// Returns only the status pair and the doc block, without a size value, unlike
		// parseDelDocRespon.
		OperaDocRespon operaDocRespon = new OperaDocRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				operaDocRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				operaDocRespon.setRetMsg(jsObj.getString("retMsg"));
			// Parsed exactly as in parseDocMkdirRespon, so both methods must change together.
			if(jsObj.has("doc")) {
				String docStr = jsObj.getString("doc");
				JSONObject docJsObj = new JSONObject(docStr);
				DocTo docTo = new DocTo();
				if(docJsObj.has("folders")) {
					JSONArray folderJsArray = docJsObj.getJSONArray("folders");
					if(folderJsArray != null) {
						int folderLen = folderJsArray.length();
						if(folderLen > 0) {
							ArrayList<String> folderList = new ArrayList<String>();
							for(int i = 0; i < folderLen; ++i) {
								String folderName = folderJsArray.getString(i);
								if(folderName != null && folderName.length() > 0) {
									if(!folderName.endsWith("/"))
										folderName += "/";
									
									folderList.add(folderName);
								}
							}
							docTo.setFolderList(folderList);
						}
					}
				}
				
				if(docJsObj.has("files")) {
					JSONObject filesJsObj = docJsObj.getJSONObject("files");
					if(filesJsObj != null)
						docTo.setFilesJson(filesJsObj);
				}
				
				operaDocRespon.setDocTo(docTo);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return operaDocRespon;
	}
	
	/**
	 * 解析容量使用情况响应
	 * @param result
	 * @return
	 */
	public static UsedCapacityResp parseUsedCapacityResp(String result) {
		// Reads the same size fields as the fileServerResp block of parseLoginResp, plus capacity.
		UsedCapacityResp usedCapacityResp = new UsedCapacityResp();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				usedCapacityResp.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				usedCapacityResp.setRetMsg(jsObj.getString("retMsg"));
			// The four per-kind sizes are longs, while wallpaperSize is an int.
			if(jsObj.has("picLen"))
				usedCapacityResp.setPicLen(jsObj.getLong("picLen"));
			if(jsObj.has("videoLen"))
				usedCapacityResp.setVideoLen(jsObj.getLong("videoLen"));
			if(jsObj.has("docLen"))
				usedCapacityResp.setDocLen(jsObj.getLong("docLen"));
			if(jsObj.has("audioLen"))
				usedCapacityResp.setAudioLen(jsObj.getLong("audioLen"));
			if(jsObj.has("wallpaperSize"))
				usedCapacityResp.setWallpaperPicSize(jsObj.getInt("wallpaperSize"));
			// capacity is stored through setLimitCapacityGB, whereas parseLoginResp and
			// parseUserBuyPackageRespon put the same key on their own beans through setCapacity.
			if(jsObj.has("capacity"))
				usedCapacityResp.setLimitCapacityGB(jsObj.getInt("capacity"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return usedCapacityResp;
	}
	
	/**
	 * 解析上传壁纸响应
	 * @param result
	 * @return
	 */
	public static UploadWallpaperRespon parseUploadWallpaperRespon(String result) {
		// Uploading a wallpaper returns just the status pair.
		UploadWallpaperRespon uploadWallpaperRespon = new UploadWallpaperRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				uploadWallpaperRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				uploadWallpaperRespon.setRetMsg(jsObj.getString("retMsg"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return uploadWallpaperRespon;
	}
	
	/**
	 * 解析上传文件响应
	 * @param result
	 * @return
	 */
	public static UploadFileRespon parseUploadFileRespon(String result) {
		// Returns the status pair and the len value.
		UploadFileRespon uploadFileRespon = new UploadFileRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				uploadFileRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				uploadFileRespon.setRetMsg(jsObj.getString("retMsg"));
			// len is stored as the used capacity, the same field the delete parsers fill.
			if(jsObj.has("len"))
				uploadFileRespon.setUsedCapacity(jsObj.getLong("len"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return uploadFileRespon;
	}
	
	/**
	 * 解析查询音频数据响应
	 * @param result
	 * @return
	 */
	public static AudioDataRespon parseAudioDataRespon(String result) {
		// Reads the light audio list: length, encoded name and the original name passed through
		// FileNameTool.
		AudioDataRespon audioDataRespon = new AudioDataRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				audioDataRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				audioDataRespon.setRetMsg(jsObj.getString("retMsg"));
			
			// Entries without keys still become items, and the list is assigned only after the
			// loop completes.
			if(jsObj.has("audio")) {
				JSONArray audiosJsArray = jsObj.getJSONArray("audio");
				if(audiosJsArray != null) {
					int len = audiosJsArray.length();
					ArrayList<AudioDataItem> audioList = new ArrayList<AudioDataItem>();
					for(int i = 0; i < len; ++i) {
						AudioDataItem audioDataItem = new AudioDataItem();
						JSONObject audioJsObj = audiosJsArray.getJSONObject(i);
						if(audioJsObj.has("length"))
							audioDataItem.setFileLen(audioJsObj.getLong("length"));
						if(audioJsObj.has("fileEncodeName"))
							audioDataItem.setFileEncodeName(audioJsObj.getString("fileEncodeName"));
						if(audioJsObj.has("fileOriginalName"))
							audioDataItem.setFileOriginalName(FileNameTool.parseFileSrcName(audioJsObj.getString("fileOriginalName")));
						
						audioList.add(audioDataItem);
					}
					audioDataRespon.setAudioList(audioList);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return audioDataRespon;
	}
	
	/**
	 * 解析删除现有音频响应
	 * @param result
	 * @return
	 */
	public static DelAudioRespon parseDelAudioRespon(String result) {
		DelAudioRespon delAudioRespon = new DelAudioRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				delAudioRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				delAudioRespon.setRetMsg(jsObj.getString("retMsg"));
			if(jsObj.has("audioLen"))
				delAudioRespon.setUsedCapacity(jsObj.getLong("audioLen"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return delAudioRespon;
	}
	
	/**
	 * 解析查询音频内部数据响应
	 * @param result
	 * @return
	 */
	public static AudioDetailDataRespon parseAudioDetailDataRespon(String result) {
		// Reads a page of detailed audio items through parseAudioDetailDataItem, together with the
		// page size limit.
		AudioDetailDataRespon audioDetailDataRespon = new AudioDetailDataRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				audioDetailDataRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				audioDetailDataRespon.setRetMsg(jsObj.getString("retMsg"));
			// 单次加载的文件个数限制
			if(jsObj.has("pageSizeLimit"))
				audioDetailDataRespon.setPageSizeLimit(jsObj.getInt("pageSizeLimit"));
			
			if(jsObj.has("audio")) {
				JSONArray audioJsArray = jsObj.getJSONArray("audio");
				if(audioJsArray != null) {
					int len = audioJsArray.length();
					ArrayList<AudioDetailDataItem> audioList = new ArrayList<AudioDetailDataItem>();
					for(int i = 0; i < len; ++i) {
						JSONObject audioJsObj = audioJsArray.getJSONObject(i);
						// A bad field in any audio entry throws out of the helper and leaves the
						// bean with no audio list.
						AudioDetailDataItem audioDetailDataItem = parseAudioDetailDataItem(audioJsObj);
						if(audioDetailDataItem != null)
							audioList.add(audioDetailDataItem);
					}
					
					audioDetailDataRespon.setAudioList(audioList);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return audioDetailDataRespon;
	}
	
	/**
	 * Shared by parseAudioDetailDataRespon and the audio section of parseUploadRecRespon, and
	 * throws JSONException upward like the video helper. It reads no thumbnail path and stores
	 * lastModified through setLastModifiedTime.
	 */
	private static AudioDetailDataItem parseAudioDetailDataItem(JSONObject jsObj) throws JSONException {
		if(jsObj == null)
			return null;
		
		AudioDetailDataItem audioDetailDataItem = new AudioDetailDataItem();
		if(jsObj.has("relativePath"))
			audioDetailDataItem.setAudioRelativePath(jsObj.getString("relativePath"));
		if(jsObj.has("length"))
			audioDetailDataItem.setFileLen(jsObj.getLong("length"));
		if(jsObj.has("fileEncodeName"))
			audioDetailDataItem.setFileEncodeName(jsObj.getString("fileEncodeName"));
		if(jsObj.has("fileOriginalName"))
			audioDetailDataItem.setFileOriginalName(FileNameTool.parseFileSrcName(jsObj.getString("fileOriginalName")));
		// 上传时间
		if(jsObj.has("uploadTime"))
			audioDetailDataItem.setUploadTime(jsObj.getString("uploadTime"));
		// 最后修改时间
		if(jsObj.has("lastModified"))
			audioDetailDataItem.setLastModifiedTime(jsObj.getString("lastModified"));
		// duration is a long here, as in the video helper.
		if(jsObj.has("duration"))
			audioDetailDataItem.setDuration(jsObj.getLong("duration"));
		
		return audioDetailDataItem;
	}

	/**
	 * 解析查询文档数据响应
	 * @param result
	 * @return
	 */
	public static DocDataRespon parseDocDataRespon(String result) {
		// Reads a document listing whose files come as a plain array and whose folders sit at the
		// top level, not inside a string-wrapped doc object.
		DocDataRespon docDataRespon = new DocDataRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				docDataRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				docDataRespon.setRetMsg(jsObj.getString("retMsg"));
			
			// Here doc is a direct JSON array of file entries, each converted by parseDocFileItem.
			// A throwing entry drops the file list and also skips the folder block below.
			if(jsObj.has("doc")) {
				JSONArray docsJsArray = jsObj.getJSONArray("doc");
				if(docsJsArray != null) {
					int len = docsJsArray.length();
					ArrayList<DocFileItem> docFileItems = new ArrayList<DocFileItem>();
					for(int i = 0; i < len; ++i) {
						JSONObject docJsObj = docsJsArray.getJSONObject(i);
						DocFileItem docFileItem = parseDocFileItem(docJsObj);
						if(docFileItem != null)
							docFileItems.add(docFileItem);
					}
					docDataRespon.setDocFileItems(docFileItems);
				}
			}
			
			// Folder names here are kept exactly as sent, without the trailing slash the
			// doc-object parsers add. Empty names are still dropped, and the list is set only when
			// the array is non-empty.
			if(jsObj.has("folders")) {
				JSONArray foldersJsArray = jsObj.getJSONArray("folders");
				if(foldersJsArray != null) {
					int folderLen = foldersJsArray.length();
					if(folderLen > 0) {
						ArrayList<String> folderList = new ArrayList<String>();
						for(int i = 0; i < folderLen; ++i) {
							String folderName = foldersJsArray.getString(i);
							if(folderName != null && folderName.length() > 0) {
								folderList.add(folderName);
							}
						}
						docDataRespon.setFolderList(folderList);
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return docDataRespon;
	}
	
	/**
	 * Public helper that reads only size and names. It throws JSONException to its caller, unlike
	 * parseDocFileDetailItem, and null input returns null.
	 */
	public static DocFileItem parseDocFileItem(JSONObject docFileJsObj) throws JSONException {
		if(docFileJsObj == null)
			return null;
		
		DocFileItem docFileItem = new DocFileItem();
		if(docFileJsObj.has("length"))
			docFileItem.setLen(docFileJsObj.getLong("length"));
		if(docFileJsObj.has("fileOriginalName"))
			docFileItem.setFileOriginalName(FileNameTool.parseFileSrcName(docFileJsObj.getString("fileOriginalName")));
		if(docFileJsObj.has("fileEncodeName"))
			docFileItem.setFileEncodeName(docFileJsObj.getString("fileEncodeName"));
		
		return docFileItem;
	}
	
	/**
	 * 解析查询套餐信息响应(包含服务器时间、最近支付记录和套餐价格)
	 * @param result
	 * @return
	 */
	public static QueryPkgInfoResp parseQueryPkgInfoResp(String result) {
		// Reads the server time, the latest payment and two price lists.
		QueryPkgInfoResp queryPkgInfoResp = new QueryPkgInfoResp();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				queryPkgInfoResp.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				queryPkgInfoResp.setRetMsg(jsObj.getString("retMsg"));
			// 服务器时间
			if(jsObj.has("serverTime"))
				queryPkgInfoResp.setServerTime(jsObj.getString("serverTime"));
			// paidMoney is read only together with paidTime, so a money value sent without a time
			// is ignored. The amount is a double and the time a string.
			if(jsObj.has("paidTime")) {
				queryPkgInfoResp.setNewestPayTime(jsObj.getString("paidTime"));
				if(jsObj.has("paidMoney"))
					queryPkgInfoResp.setNewestPayMoney(jsObj.getDouble("paidMoney"));
			}
			
			// Prices are kept as strings in array order, with no numeric parsing. Unlike most
			// lists here, this one is set even when the array is empty.
			if(jsObj.has("pkgPrice")) {
				JSONArray pkgPriceJsArray = jsObj.getJSONArray("pkgPrice");
				int len = pkgPriceJsArray.length();
				ArrayList<String> pkgPriceList = new ArrayList<String>();
				for(int i = 0; i < len; ++i) {
					pkgPriceList.add(pkgPriceJsArray.getString(i));
				}
				
				queryPkgInfoResp.setPkgPriceList(pkgPriceList);
			}
			
			// The second price list is built the same way. A failure in the first list means this
			// one is never read.
			if(jsObj.has("pkgPriceForeverExpend")) {
				JSONArray priceJsArray = jsObj.getJSONArray("pkgPriceForeverExpend");
				int len = priceJsArray.length();
				ArrayList<String> priceList = new ArrayList<String>();
				for(int i = 0; i < len; ++i) {
					priceList.add(priceJsArray.getString(i));
				}
				
				queryPkgInfoResp.setForeverExpendPriceList(priceList);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return queryPkgInfoResp;
	}
	
	/**
	 * 解析查询图集数据响应
	 * @param result
	 * @return
	 */
	public static AlbumDataRespon parseAlbumDataRespon(String result) {
		// Reads the album list with covers, using the same per-album steps as
		// parseCreatePicAlbumRespon.
		AlbumDataRespon albumDataRespon = new AlbumDataRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				albumDataRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				albumDataRespon.setRetMsg(jsObj.getString("retMsg"));
			
			if(jsObj.has("album")) {
				JSONArray albumJsArray = jsObj.getJSONArray("album");
				if(albumJsArray != null) {
					int len = albumJsArray.length();
					ArrayList<PicAlbumItem> albumList = new ArrayList<PicAlbumItem>();
					for(int i = 0; i < len; ++i) {
						PicAlbumItem picAlbumItem = new PicAlbumItem();
						JSONObject picAlbumJsObj = albumJsArray.getJSONObject(i);
						// Each album becomes an item even without keys. Its name, length and long
						// lastModified are copied when present.
						if(picAlbumJsObj.has("albumName"))
							picAlbumItem.setAlbumName(picAlbumJsObj.getString("albumName"));
						if(picAlbumJsObj.has("length"))
							picAlbumItem.setLen(picAlbumJsObj.getLong("length"));
						if(picAlbumJsObj.has("lastModified"))
							picAlbumItem.setModified(picAlbumJsObj.getLong("lastModified"));
						
						// The cover items carry the encoded name and thumbnail path, and an empty
						// cover array gives an empty list.
						if(picAlbumJsObj.has("cover")) {
							JSONArray coverJsArray = picAlbumJsObj.getJSONArray("cover");
							if(coverJsArray != null) {
								ArrayList<AlbumCoverPicItem> coverPicItems = new ArrayList<AlbumCoverPicItem>();
								for(int j = 0; j < coverJsArray.length(); ++j) {
									JSONObject coverJsObj = coverJsArray.getJSONObject(j);
									AlbumCoverPicItem coverPicItem = new AlbumCoverPicItem();
									if(coverJsObj.has("fileEncodeName"))
										coverPicItem.setFileEncodeName(coverJsObj.getString("fileEncodeName"));
									if(coverJsObj.has("thumbRelativePath"))
										coverPicItem.setThumbRelativePath(coverJsObj.getString("thumbRelativePath"));
									
									coverPicItems.add(coverPicItem);
								}
								picAlbumItem.setCoverPicItems(coverPicItems);
							}
						}
						
						albumList.add(picAlbumItem);
					}
					albumDataRespon.setAlbumList(albumList);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return albumDataRespon;
	}
	
	/**
	 * 解析查询上传记录响应
	 * @param result
	 * @return
	 */
	public static UploadRecResp parseUploadRecRespon(String result) {
		// Reads upload records grouped by date. Each group can hold contacts, SMS and call log
		// entries, and picture, video, audio, document and wallpaper files, each with an optional
		// total count.
		UploadRecResp recRes = new UploadRecResp();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				recRes.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				recRes.setRetMsg(jsObj.getString("retMsg"));
			// 单次加载的文件个数限制
			if(jsObj.has("pageSizeLimit"))
				recRes.setPageSizeLimit(jsObj.getInt("pageSizeLimit"));
			
			// dateRecRespItems is assigned only after the whole loop. A JSONException in any
			// group, from the group itself or from a throwing item helper, leaves the bean with no
			// groups at all, and an empty dateList also leaves it unset.
			if(jsObj.has("dateList")) {
				JSONArray recJsArray = jsObj.getJSONArray("dateList");
				if(recJsArray != null) {
					int len = recJsArray.length();
					if(len > 0) {
						ArrayList<DateRecRespItem> dateRecRespItems = new ArrayList<DateRecRespItem>();
						for(int i = 0; i < len; ++i) {
							JSONObject itemJsObj = recJsArray.getJSONObject(i);
							// 只保留带日期的记录
							if(itemJsObj.has("date")) {
								DateRecRespItem item = new DateRecRespItem();
								String date = itemJsObj.getString("date");
								item.setDate(date);
								
								// Contact entries contribute only their name. Entries without one
								// are skipped, so contactNameList can be shorter than the array,
								// and an empty array sets no list.
								if(itemJsObj.has("contact")) {
									JSONArray subRecJsArray = itemJsObj.getJSONArray("contact");
									if(subRecJsArray != null) {
										int subRecLen = subRecJsArray.length();
										if(subRecLen > 0) {
											ArrayList<String> contactNameList = new ArrayList<String>();
											for(int j = 0; j < subRecLen; ++j) {
												JSONObject subItemJsObj = subRecJsArray.getJSONObject(j);
												// 联系人
												if(subItemJsObj.has("name")) {
													String name = subItemJsObj.getString("name");
													contactNameList.add(name);
												}
											}
											item.setContactNameList(contactNameList);
										}
									}
								}
								
								// SMS entries keep only each phoneNum, skipping entries without
								// it.
								if(itemJsObj.has("sms")) {
									JSONArray subRecJsArray = itemJsObj.getJSONArray("sms");
									if(subRecJsArray != null) {
										int subRecLen = subRecJsArray.length();
										if(subRecLen > 0) {
											ArrayList<String> smsContactPhoneNumList = new ArrayList<String>();
											for(int j = 0; j < subRecLen; ++j) {
												JSONObject subItemJsObj = subRecJsArray.getJSONObject(j);
												if(subItemJsObj.has("phoneNum")) {
													String phoneNum = subItemJsObj.getString("phoneNum");
													smsContactPhoneNumList.add(phoneNum);
												}
											}
											item.setSmsContactPhoneNumList(smsContactPhoneNumList);
										}
									}
								}
								
								// Call log entries are reduced to phone numbers in the same way.
								if(itemJsObj.has("calllog")) {
									JSONArray subRecJsArray = itemJsObj.getJSONArray("calllog");
									if(subRecJsArray != null) {
										int subRecLen = subRecJsArray.length();
										if(subRecLen > 0) {
											ArrayList<String> calllogContactPhoneNumList = new ArrayList<String>();
											for(int j = 0; j < subRecLen; ++j) {
												JSONObject subItemJsObj = subRecJsArray.getJSONObject(j);
												if(subItemJsObj.has("phoneNum")) {
													String phoneNum = subItemJsObj.getString("phoneNum");
													calllogContactPhoneNumList.add(phoneNum);
												}
											}
											item.setCalllogContactPhoneNumList(calllogContactPhoneNumList);
										}
									}
								}
								
								// Pictures reuse parsePicDetailDataItem, so each entry here has
								// the same shape as in the picture detail reply, including exif.
								if(itemJsObj.has("pic")) {
									JSONArray subRecJsArray = itemJsObj.getJSONArray("pic");
									if(subRecJsArray != null) {
										int subRecLen = subRecJsArray.length();
										if(subRecLen > 0) {
											List<PicDetailDataItem> picDetailDataItems = new ArrayList<PicDetailDataItem>();
											for(int j = 0; j < subRecLen; ++j) {
												JSONObject subItemJsObj = subRecJsArray.getJSONObject(j);
												PicDetailDataItem picDetailDataItem = parsePicDetailDataItem(subItemJsObj);
												if(picDetailDataItem != null) {
													picDetailDataItems.add(picDetailDataItem);
												}
											}
											item.setPicFileList(picDetailDataItems);
										}
									}
									
									// The total count is read only inside its section's branch, so
									// a picFilesTotalCount sent without a pic key is ignored. It
									// is stored apart from the list, and nothing here compares the
									// two. The video, audio, document and wallpaper sections
									// follow the same pattern.
									if(itemJsObj.has("picFilesTotalCount"))
										item.setPicFilesTotalCount(itemJsObj.getInt("picFilesTotalCount"));
								}
								
								if(itemJsObj.has("video")) {
									JSONArray subRecJsArray = itemJsObj.getJSONArray("video");
									if(subRecJsArray != null) {
										int subRecLen = subRecJsArray.length();
										if(subRecLen > 0) {
											List<VideoDetailDataItem> videoDetailDataItems = new ArrayList<VideoDetailDataItem>();
											for(int j = 0; j < subRecLen; ++j) {
												JSONObject subItemJsObj = subRecJsArray.getJSONObject(j);
												// Videos reuse parseVideoDetailDataItem, so a
												// malformed video field ends the whole dateList
												// parse.
												VideoDetailDataItem videoDetailDataItem = parseVideoDetailDataItem(subItemJsObj);
												if(videoDetailDataItem != null) {
													videoDetailDataItems.add(videoDetailDataItem);
												}
											}
											item.setVideoFileList(videoDetailDataItems);
										}
									}
									
									if(itemJsObj.has("videoFilesTotalCount"))
										item.setVideoFilesTotalCount(itemJsObj.getInt("videoFilesTotalCount"));
								}
								
								if(itemJsObj.has("audio")) {
									JSONArray subRecJsArray = itemJsObj.getJSONArray("audio");
									if(subRecJsArray != null) {
										int subRecLen = subRecJsArray.length();
										if(subRecLen > 0) {
											List<AudioDetailDataItem> audioDetailDataItems = new ArrayList<AudioDetailDataItem>();
											for(int j = 0; j < subRecLen; ++j) {
												JSONObject subItemJsObj = subRecJsArray.getJSONObject(j);
												// Audio entries reuse parseAudioDetailDataItem and
												// are appended straight to the list.
												AudioDetailDataItem audioDetailDataItem = parseAudioDetailDataItem(subItemJsObj);
												audioDetailDataItems.add(audioDetailDataItem);
											}
											item.setAudioFileList(audioDetailDataItems);
										}
									}
									
									if(itemJsObj.has("audioFilesTotalCount"))
										item.setAudioFilesTotalCount(itemJsObj.getInt("audioFilesTotalCount"));
								}
								
								if(itemJsObj.has("doc")) {
									JSONArray subRecJsArray = itemJsObj.getJSONArray("doc");
									if(subRecJsArray != null) {
										int subRecLen = subRecJsArray.length();
										if(subRecLen > 0) {
											ArrayList<DocFileDetailItem> docFileDetailItems = new ArrayList<DocFileDetailItem>();
											for(int j = 0; j < subRecLen; ++j) {
												JSONObject subItemJsObj = subRecJsArray.getJSONObject(j);
												// Documents use parseDocFileDetailItem, which
												// catches its own errors, so a bad field in a
												// document shortens that item but does not abort the
												// dateList.
												DocFileDetailItem docFileDetailItem = parseDocFileDetailItem(subItemJsObj);
												if(docFileDetailItem != null) {
													docFileDetailItems.add(docFileDetailItem);
												}
											}
											item.setDocFileList(docFileDetailItems);
										}
									}
									
									if(itemJsObj.has("docFilesTotalCount"))
										item.setDocFilesTotalCount(itemJsObj.getInt("docFilesTotalCount"));
								}
								
								if(itemJsObj.has("wallpaper")) {
									JSONArray subRecJsArray = itemJsObj.getJSONArray("wallpaper");
									if(subRecJsArray != null) {
										int subRecLen = subRecJsArray.length();
										if(subRecLen > 0) {
											List<WallpaperDataItem> wallpaperDataItems = new ArrayList<WallpaperDataItem>();
											for(int j = 0; j < subRecLen; ++j) {
												JSONObject subItemJsObj = subRecJsArray.getJSONObject(j);
												// Wallpapers reuse parseWallpaperDataItem, whose
												// exceptions propagate like those of the picture and
												// video helpers.
												WallpaperDataItem wallpaperDataItem = parseWallpaperDataItem(subItemJsObj);
												if(wallpaperDataItem != null) {
													wallpaperDataItems.add(wallpaperDataItem);
												}
											}
											item.setWallpaperFileList(wallpaperDataItems);
										}
									}
									
									if(itemJsObj.has("wallpaperFilesTotalCount"))
										item.setWallpaperFilesTotalCount(itemJsObj.getInt("wallpaperFilesTotalCount"));
								}
								
								// Groups are appended in array order, even when every section of
								// the group is absent.
								dateRecRespItems.add(item);
							}
						}
						
						recRes.setDateRecRespItems(dateRecRespItems);
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return recRes;
	}
	
	/**
	 * 解析查询文档上传记录响应
	 * @param result
	 * @return
	 */
	public static DocRecRespon parseDocRecRespon(String result) {
		// Reads one page of document upload records together with the page size limit.
		DocRecRespon docRecRespon = new DocRecRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				docRecRespon.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				docRecRespon.setRetMsg(jsObj.getString("retMsg"));
			// 单次加载的文件个数限制
			if(jsObj.has("pageSizeLimit"))
				docRecRespon.setPageSizeLimit(jsObj.getInt("pageSizeLimit"));

			// doc is an array of file-detail entries. Because parseDocFileDetailItem catches its
			// own errors, a bad field in one entry does not drop the list, though an entry that is
			// not an object still does through getJSONObject.
			if(jsObj.has("doc")) {
				JSONArray docJsArray = jsObj.getJSONArray("doc");
				if(docJsArray != null) {
					int len = docJsArray.length();
					if(len > 0) {
						List<DocFileDetailItem> docFileDetailItems = new ArrayList<DocFileDetailItem>();
						for(int i = 0; i < len; ++i) {
							JSONObject itemJsObj = docJsArray.getJSONObject(i);
							DocFileDetailItem docFileDetailItem = parseDocFileDetailItem(itemJsObj);
							if(docFileDetailItem != null) {
								docFileDetailItems.add(docFileDetailItem);
							}
						}
						// The list is set only for a non-empty array, so no documents leaves the
						// bean's default in place.
						docRecRespon.setDocFileList(docFileDetailItems);
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return docRecRespon;
	}
	
	/**
	 * 解析注销账号验证登录密码响应
	 * @param result
	 * @return
	 */
	public static LogoffAccVerLoginPwdResp parseLogoffAccVerLoginPwdResp(String result) {
		// Verifying the password before account deletion returns only the status pair.
		LogoffAccVerLoginPwdResp resp = new LogoffAccVerLoginPwdResp();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				resp.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				resp.setRetMsg(jsObj.getString("retMsg"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * 解析查询注销账号状态响应
	 * @param result
	 * @return
	 */
	public static QueryLogoffStatusResp parseQueryLogoffStatusResp(String result) {
		// Besides the status pair, isChecking is read with getBoolean and stored through
		// setChecking.
		QueryLogoffStatusResp resp = new QueryLogoffStatusResp();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				resp.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				resp.setRetMsg(jsObj.getString("retMsg"));
			if(jsObj.has("isChecking"))
				resp.setChecking(jsObj.getBoolean("isChecking"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * 解析上传头像响应
	 * @param result
	 * @return
	 */
	public static UploadAvatarRespon parseUploadAvatarRespon(String result) {
		// The new avatar location is stored as the string sent under avatar, the same key
		// parseLoginResp reads.
		UploadAvatarRespon resp = new UploadAvatarRespon();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				resp.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				resp.setRetMsg(jsObj.getString("retMsg"));
			if(jsObj.has("avatar"))
				resp.setAvatarUrl(jsObj.getString("avatar"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * 解析恢复默认头像响应
	 * @param result
	 * @return
	 */
	public static ResumeDefAvatarResp parseResumeDefAvatarResp(String result) {
		// Restoring the default avatar returns only the status pair, and no new avatar string is
		// read.
		ResumeDefAvatarResp resp = new ResumeDefAvatarResp();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				resp.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				resp.setRetMsg(jsObj.getString("retMsg"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * 解析获取绑定微信时手机验证码响应
	 * @param result
	 * @return
	 */
	public static BindWeixinGetPhoneVerCodeResp parseBindWeixinGetPhoneVerCodeResp(String result) {
		// Like parseGetPhoneVerCodeResp, it keeps the send time as a string, and it adds
		// isPhoneNumReg, read with getBoolean.
		BindWeixinGetPhoneVerCodeResp resp = new BindWeixinGetPhoneVerCodeResp();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				resp.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				resp.setRetMsg(jsObj.getString("retMsg"));
			// 短信发送时间
			if(jsObj.has("sendTime"))
				resp.setSmsSendTime(jsObj.getString("sendTime"));
			if(jsObj.has("isPhoneNumReg"))
				resp.setPhoneNumReg(jsObj.getBoolean("isPhoneNumReg"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * 解析绑定微信验证短信验证码响应
	 * @param result
	 * @return
	 */
	public static BindWeixinChkVerCodeResp parseBindWeixinChkVerCodeResp(String result) {
		// Checking the code while binding returns only retCode and retMsg.
		BindWeixinChkVerCodeResp resp = new BindWeixinChkVerCodeResp();
		try {
			JSONObject jsObj = new JSONObject(result);
			if(jsObj.has("retCode"))
				resp.setRetCode(jsObj.getInt("retCode"));
			if(jsObj.has("retMsg"))
				resp.setRetMsg(jsObj.getString("retMsg"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resp;
	}
}
