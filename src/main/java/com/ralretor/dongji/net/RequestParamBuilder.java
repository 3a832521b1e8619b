/*
 * Builds the JSON request bodies for the app's network calls, one static method per request, and
 * returns each as a String, or null when a JSONException is raised. Every method reads package
 * name, imei, version code and name from the CustomApp singleton, and takes a single TimeUtil
 * timestamp that feeds both the "timeStamp" field and the MD5 "sign". Methods that need account
 * data read it from CacheInfoTool when called. Some bodies go out as plain JSON. Others are
 * AES-encoded and wrapped as {"data", "ak"}, where ak is the RSA result of a fresh key from
 * newSessionKey or of the cached userId.
 */
package com.ralretor.dongji.net;

import com.ralretor.CustomApp;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.model.secure.aes.AES;
import com.ralretor.dongji.model.secure.rsa.RSA;
import com.ralretor.dongji.utils.SystemUtil;
import com.ralretor.dongji.utils.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * 集中维护网络请求参数
 */
public class RequestParamBuilder {

	/**
	 * One shared generator for every session key this class makes; being static, it is seeded once
	 * and reused across calls and threads rather than rebuilt per request.
	 */
	private static final SecureRandom SECURE_RANDOM = new SecureRandom();

	/**
	 * 生成16位十六进制的随机会话密钥
	 */
	private static String newSessionKey() {
		// Eight random bytes give 64 bits of key material; each byte becomes two hex characters,
		// so the key is always exactly 16 characters long.
		byte[] bytes = new byte[8];
		SECURE_RANDOM.nextBytes(bytes);
		// Capacity 16 matches the final length, so the builder never has to grow.
		StringBuilder sb = new StringBuilder(16);
		for (byte b : bytes) {
			// Masking with 0xff turns the signed byte into 0..255 before formatting, so a byte of
			// -1 prints as "ff" rather than a sign-extended value, and a byte of 10 prints as "0a"
			// because of the zero padding.
			sb.append(String.format("%02x", b & 0xff));
		}
		// Lowercase hex only, for example "3fa01c7e9b00d2e4"; callers pass this text straight to
		// AES.encode as the key and to RSA.encryptStr for the "ak" field.
		return sb.toString();
	}

	/**
	 * 组装获取电话号码的验证码参数
	 */
	public static String buildGetPhoneVerCodeParams(String phoneNumber) {
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		// The timestamp is read once and reused, so the "sign" hash and the "timeStamp" field
		// describe the same moment; reading it twice could let the two differ.
		String timeStamp = TimeUtil.getTimeStamp();
		// The sign is the MD5 of the package name with the timestamp appended and no separator:
		// pkgName "a.b" and timeStamp "123" hash the string "a.b123".
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		JSONObject object = null;
		try {
			// The inner object is the plaintext payload; it is serialised and encoded before
			// anything leaves this method.
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			// With org.json, putting a null String removes the key, so a null phoneNumber simply
			// leaves "phoneNum" out of the payload.
			object.put("phoneNum", phoneNumber);
			object.put("timeStamp", timeStamp);
			String data = object.toString();
			// A new key is made for every call, so no two requests built here share an AES key,
			// even for the same phone number.
			String secureKey = newSessionKey();
			// The whole serialised payload, sign and timestamp included, is replaced by the
			// encoded text; only the encoded form is sent.
			data = AES.encode(data, secureKey);

			// The variable is reused for the outer envelope, which holds nothing but the encoded
			// payload and the wrapped key.
			object = new JSONObject();
			object.put("data", data);
			// The session key itself goes out only as the RSA result in "ak"; without it the
			// receiver would have no way to recover the AES key used for "data".
			object.put("ak", RSA.encryptStr(secureKey));
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Callers get null whenever JSON building fails, so they must check the result before
		// sending it.
		return null;
	}

	/**
	 * 组装找回密码之获取电话号码的验证码参数
	 */
	public static String buildFindPwdGetPhoneVerCodeParams(String phoneNumber) {
		// Builds the same fields and the same session-key envelope as buildGetPhoneVerCodeParams;
		// only the calling flow differs.
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			object.put("phoneNum", phoneNumber);
			object.put("timeStamp", timeStamp);
			String data = object.toString();
			String secureKey = newSessionKey();
			data = AES.encode(data, secureKey);

			object = new JSONObject();
			object.put("data", data);
			object.put("ak", RSA.encryptStr(secureKey));
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 组装修改密码之获取电话号码的验证码参数
	 */
	public static String buildResetPwdGetPhoneVerCodeParams(String phoneNumber) {
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		// Read before the try block so the same userId goes into the payload and into the "ak"
		// field below.
		String userId = CacheInfoTool.pickUserId();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			object.put("phoneNum", phoneNumber);
			object.put("userId", userId);
			object.put("timeStamp", timeStamp);
			String data = object.toString();
			// Unlike the methods above, the AES key here is the cached user key rather than a
			// fresh session key, so the request can be built only while that key is stored in
			// CacheInfoTool.
			String secureKey = CacheInfoTool.pickUserSecureKey();
			data = AES.encode(data, secureKey);

			object = new JSONObject();
			object.put("data", data);
			// Here "ak" carries the RSA result of the userId, not of a key; the receiver has to
			// locate the AES key from the user identity instead of reading it from the envelope.
			object.put("ak", RSA.encryptStr(userId));
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 组装校验电话号码的验证码参数
	 */
	public static String buildChkPhoneVerCodeParams(String phoneNumber,
			String verCode, String sendTime) {
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			object.put("phoneNum", phoneNumber);
			object.put("verCode", verCode);
			object.put("timeStamp", timeStamp);
			// sendTime is optional; when the caller passes null the payload has no "sendTime" key
			// at all.
			if (sendTime != null) {
				object.put("sendTime", sendTime);
			}
			String data = object.toString();
			String secureKey = newSessionKey();
			data = AES.encode(data, secureKey);

			object = new JSONObject();
			object.put("data", data);
			object.put("ak", RSA.encryptStr(secureKey));
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 组装绑定手机号之校验电话号码的验证码参数
	 */
	public static String buildBindWeixinChkPhoneVerCodeParams(String phoneNumber,
			String verCode, String sendTime,String unionId) {
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			object.put("phoneNum", phoneNumber);
			object.put("verCode", verCode);
			object.put("timeStamp", timeStamp);
			// unionId is put without a guard; a null unionId drops the key in the same way as the
			// guarded sendTime below.
			object.put("unionId", unionId);
			if (sendTime != null) {
				object.put("sendTime", sendTime);
			}
			String data = object.toString();
			String secureKey = newSessionKey();
			data = AES.encode(data, secureKey);

			object = new JSONObject();
			object.put("data", data);
			object.put("ak", RSA.encryptStr(secureKey));
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 组装登录参数
	 */
	public static String buildUserLoginParams(String userAc,
			String userLoginPwd) {
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			// The login password is sent as given by the caller; it is protected only by the
			// session-key AES encoding of the whole payload.
			object.put("userLoginPwd", userLoginPwd);
			object.put("userAc", userAc);
			object.put("timeStamp", timeStamp);
			String data = object.toString();
			// A fresh session key is used because no cached user key is needed before login.
			String secureKey = newSessionKey();
			data = AES.encode(data, secureKey);

			object = new JSONObject();
			object.put("data", data);
			object.put("ak", RSA.encryptStr(secureKey));
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 组装启动配置参数
	 */
	public static String buildLaunchConfigParams() {
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			// Launch config is sent as plain JSON with no AES envelope; the sign and timestamp are
			// its only request-specific values.
			object.put("timeStamp", timeStamp);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 组装版本检测参数
	 */
	public static String buildVersionCheckNewParams() {
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			object.put("timeStamp", timeStamp);
			// Field set and format match buildLaunchConfigParams exactly, so a change to one
			// usually needs the same change in the other.
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 组装反馈意见参数
	 */
	public static String buildFeedbackParams(String content, String contact) {
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		// The three device values may be null; each is checked below and left out of the payload
		// when missing.
		String systemVersion = SystemUtil.getSystemVersion();
		String systemModel = SystemUtil.getSystemModel();
		String deviceBrand = SystemUtil.getDeviceBrand();
		String userId = CacheInfoTool.pickUserId();
		// "sk" is the cached user key placed directly in the plain JSON body, since this request
		// has no AES envelope.
		String sk = CacheInfoTool.pickUserSecureKey();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			object.put("content", content);
			object.put("sk", sk);
			// Feedback is allowed without a contact or a logged-in user; both are added only when
			// non-null.
			if (contact != null) {
				object.put("contact", contact);
			}
			if (userId != null) {
				object.put("userId", userId);
			}
			object.put("timeStamp", timeStamp);
			if (systemVersion != null) {
				object.put("systemVersion", systemVersion);
			}
			if (systemModel != null) {
				// The JSON keys differ from the local names: systemModel is sent as "phoneModel"
				// and deviceBrand as "phoneBrand".
				object.put("phoneModel", systemModel);
			}
			if (deviceBrand != null) {
				object.put("phoneBrand", deviceBrand);
			}
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 组装查询云端联系人数据参数
	 */
	public static String buildDownloadContactDataParams() {
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		// Plain JSON body; user identity comes from the cache, so the values reflect whatever
		// CacheInfoTool holds at call time.
		String userId = CacheInfoTool.pickUserId();
		String userName = CacheInfoTool.pickUserName();
		String sk = CacheInfoTool.pickUserSecureKey();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			object.put("timeStamp", timeStamp);
			object.put("userId", userId);
			object.put("userName", userName);
			object.put("sk", sk);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 组装删除云端数据参数
	 */
	public static String buildDelCloudDataParams(int dataType) {
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		String userId = CacheInfoTool.pickUserId();
		String userName = CacheInfoTool.pickUserName();
		String sk = CacheInfoTool.pickUserSecureKey();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			object.put("timeStamp", timeStamp);
			object.put("userId", userId);
			object.put("userName", userName);
			object.put("sk", sk);
			// dataType is a primitive int and always present. It goes in as "data_type", with an
			// underscore, unlike the camelCase keys around it.
			object.put("data_type", dataType);
			object.put("sk", sk);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 组装查询用户支付记录参数
	 */
	public static String buildUserPayRecParams() {
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		// Plain JSON carrying userId and sk; no userName is included for this request.
		String userId = CacheInfoTool.pickUserId();
		String sk = CacheInfoTool.pickUserSecureKey();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			object.put("userId", userId);
			object.put("timeStamp", timeStamp);
			object.put("sk", sk);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 组装创建订单参数
	 */
	public static String buildCreateOrderParams(int capacity,
			String activeTime, double paidMoney) {
		// The cached login password value is read here and sent as "userLoginPwd" alongside the
		// order details.
		String userId = CacheInfoTool.pickUserId();
		String userLoginPwd = CacheInfoTool.pickUserLoginMd5Pwd();
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		String sk = CacheInfoTool.pickUserSecureKey();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			object.put("timeStamp", timeStamp);
			object.put("sk", sk);
			object.put("userId", userId);
			object.put("userLoginPwd", userLoginPwd);
			object.put("capacity", capacity);
			// paidMoney is a double; org.json rejects NaN or infinite numbers with a
			// JSONException, so for example a paidMoney of 0.0/0.0 makes this method return null.
			object.put("paidMoney", paidMoney);
			// activeTime is a String put without a guard, so a null activeTime leaves the key out.
			object.put("activeTime", activeTime);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 组装数据上传参数
	 */
	public static String buildUploadContactDataParams(String dataWrapper) {
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		String userId = CacheInfoTool.pickUserId();
		String userName = CacheInfoTool.pickUserName();
		String sk = CacheInfoTool.pickUserSecureKey();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			// dataWrapper is stored as a JSON string value, so whatever text it holds is escaped
			// inside "contactData" rather than nested as an object.
			object.put("contactData", dataWrapper);
			object.put("userId", userId);
			object.put("userName", userName);
			object.put("timeStamp", timeStamp);
			object.put("sk", sk);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 组装流量订单生成成功上报参数(for阿里)
	 */
	public static String buildNotifyAliBuyPkgSucParams(String orderId) {
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		// Phone number, userId, password value and sk all come from the cache; only orderId comes
		// from the caller.
		String phoneNum = CacheInfoTool.pickUserPhoneNum();
		String userId = CacheInfoTool.pickUserId();
		String userLoginPwd = CacheInfoTool.pickUserLoginMd5Pwd();
		String sk = CacheInfoTool.pickUserSecureKey();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			object.put("phoneNum", phoneNum);
			object.put("timeStamp", timeStamp);
			object.put("sk", sk);
			object.put("userId", userId);
			object.put("userLoginPwd", userLoginPwd);
			object.put("orderId", orderId);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 组装流量订单生成成功上报参数(for微信)
	 */
	public static String buildNotifyWeixinBuyPkgSucParams(String orderId) {
		// Same body as buildNotifyAliBuyPkgSucParams; the two differ only in which endpoint the
		// caller sends them to.
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		String phoneNum = CacheInfoTool.pickUserPhoneNum();
		String userId = CacheInfoTool.pickUserId();
		String userLoginPwd = CacheInfoTool.pickUserLoginMd5Pwd();
		String sk = CacheInfoTool.pickUserSecureKey();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			object.put("phoneNum", phoneNum);
			object.put("timeStamp", timeStamp);
			object.put("sk", sk);
			object.put("userId", userId);
			object.put("userLoginPwd", userLoginPwd);
			object.put("orderId", orderId);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 组装查询短信参数
	 */
	public static String buildDownloadSmsDataParams() {
		// Field set matches buildDownloadContactDataParams; only the endpoint tells the two
		// requests apart.
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		String userId = CacheInfoTool.pickUserId();
		String userName = CacheInfoTool.pickUserName();
		String sk = CacheInfoTool.pickUserSecureKey();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			object.put("timeStamp", timeStamp);
			object.put("userId", userId);
			object.put("userName", userName);
			object.put("sk", sk);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 组装短信数据上传参数
	 */
	public static String buildUploadSmsDataParams(String dataWrapper) {
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		String userId = CacheInfoTool.pickUserId();
		String userName = CacheInfoTool.pickUserName();
		String sk = CacheInfoTool.pickUserSecureKey();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			// As with the contact upload, the SMS payload travels as an escaped string under
			// "smsData".
			object.put("smsData", dataWrapper);
			object.put("timeStamp", timeStamp);
			object.put("userId", userId);
			object.put("userName", userName);
			object.put("sk", sk);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 保存修改后的用户名
	 */
	public static String buildSaveRegUserNameParams(String userId,
			String userName) {
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			// userId here comes from the caller rather than the cache, so this works before the
			// cache holds a user, and the session-key envelope is used.
			object.put("userId", userId);
			object.put("userName", userName);
			object.put("timeStamp", timeStamp);

			String data = object.toString();
			String secureKey = newSessionKey();
			data = AES.encode(data, secureKey);

			object = new JSONObject();
			object.put("data", data);
			object.put("ak", RSA.encryptStr(secureKey));
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 保存注册用户的密码
	 */
	public static String buildSaveRegUserPwdParams(String phoneNum,
			String userLoginPwd, String sendTime,String unionId) {
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			object.put("phoneNum", phoneNum);
			object.put("userLoginPwd", userLoginPwd);
			object.put("timeStamp", timeStamp);
			// sendTime is put without a guard here, so a null sendTime drops the key; unionId
			// below is guarded, with the same effect for null.
			object.put("sendTime", sendTime);
			if(unionId != null){
				object.put("unionId", unionId);
			}

			String data = object.toString();
			// A fresh session key is used for this request, as for the other registration steps.
			String secureKey = newSessionKey();
			data = AES.encode(data, secureKey);

			object = new JSONObject();
			object.put("data", data);
			object.put("ak", RSA.encryptStr(secureKey));
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 上传通话记录数据
	 */
	public static String buildUploadCalllogDataParams(String dataWrapper) {
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		String userId = CacheInfoTool.pickUserId();
		String userName = CacheInfoTool.pickUserName();
		String sk = CacheInfoTool.pickUserSecureKey();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			// Call-log data is sent as a string under "calllogData", in plain JSON with the cached
			// identity and sk.
			object.put("calllogData", dataWrapper);
			object.put("timeStamp", timeStamp);
			object.put("userId", userId);
			object.put("userName", userName);
			object.put("sk", sk);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查询通话记录数据
	 */
	public static String buildDownloadCalllogDataParams() {
		// Same field set as the contact and SMS download requests.
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		String userId = CacheInfoTool.pickUserId();
		String userName = CacheInfoTool.pickUserName();
		String sk = CacheInfoTool.pickUserSecureKey();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			object.put("timeStamp", timeStamp);
			object.put("userId", userId);
			object.put("userName", userName);
			object.put("sk", sk);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查询数据是否存在
	 */
	public static String buildCheckBkDataExistParams(int dataType) {
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		String userId = CacheInfoTool.pickUserId();
		String userName = CacheInfoTool.pickUserName();
		String sk = CacheInfoTool.pickUserSecureKey();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			object.put("timeStamp", timeStamp);
			object.put("userId", userId);
			object.put("userName", userName);
			// dataType, an int, is always present under "data_type" so the server can tell which
			// kind of backup is being checked.
			object.put("data_type", dataType);
			object.put("sk", sk);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 组装查询套餐详情列表参数
	 */
	public static String buildQueryPkgInfoParams() {
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		String userId = CacheInfoTool.pickUserId();
		String sk = CacheInfoTool.pickUserSecureKey();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			object.put("timeStamp", timeStamp);
			// Plain JSON with userId and sk; there is no userName for this query.
			object.put("userId", userId);
			object.put("sk", sk);
			object.put("sk", sk);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 组装获取登录用电话号码的验证码参数
	 */
	public static String buildGetLoginVerCodeParams(String phoneNumber) {
		// Builds the same fields and envelope as buildGetPhoneVerCodeParams, with a fresh session
		// key per call.
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			object.put("phoneNum", phoneNumber);
			object.put("timeStamp", timeStamp);
			String data = object.toString();
			String secureKey = newSessionKey();
			data = AES.encode(data, secureKey);

			object = new JSONObject();
			object.put("data", data);
			object.put("ak", RSA.encryptStr(secureKey));
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 组装短信验证码登录参数
	 */
	public static String buildSmsVerCodeLoginParams(String phoneNum,
			String verCode, String sendTime) {
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			object.put("phoneNum", phoneNum);
			object.put("verCode", verCode);
			object.put("timeStamp", timeStamp);
			// As in buildChkPhoneVerCodeParams, a null sendTime means the key is absent.
			if (sendTime != null) {
				object.put("sendTime", sendTime);
			}
			String data = object.toString();
			String secureKey = newSessionKey();
			data = AES.encode(data, secureKey);

			object = new JSONObject();
			object.put("data", data);
			object.put("ak", RSA.encryptStr(secureKey));
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 注销账号之验证登录密码参数
	 */
	public static String buildLogoffAccVerLoginPwdParams(String userLoginPwd,
			String reason) {
		// userId is read first because it is needed both in the payload and as the RSA input for
		// "ak".
		String userId = CacheInfoTool.pickUserId();
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		String sk = CacheInfoTool.pickUserSecureKey();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			object.put("userLoginPwd", userLoginPwd);
			object.put("userId", userId);
			object.put("sk", sk);
			object.put("timeStamp", timeStamp);
			// The reason is optional and is sent under a different key name, "logoffReason".
			if (reason != null) {
				object.put("logoffReason", reason);
			}

			String data = object.toString();
			// The cached user key both appears inside the payload as "sk" and serves as the AES
			// key, so both depend on the same cached value.
			String secureKey = sk;
			data = AES.encode(data, secureKey);

			object = new JSONObject();
			object.put("data", data);
			// As with the other user-key requests, "ak" carries the RSA result of the userId, not
			// of the AES key.
			object.put("ak", RSA.encryptStr(userId));
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查询注销帐号状态参数
	 */
	public static String buildQueryLogoffAccStatusParams() {
		// Same user-key envelope as the logoff request, with no caller-supplied fields: identity,
		// sk and timestamp only.
		String userId = CacheInfoTool.pickUserId();
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		String sk = CacheInfoTool.pickUserSecureKey();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			object.put("userId", userId);
			object.put("sk", sk);
			object.put("timeStamp", timeStamp);

			String data = object.toString();
			String secureKey = sk;
			data = AES.encode(data, secureKey);

			object = new JSONObject();
			object.put("data", data);
			object.put("ak", RSA.encryptStr(userId));
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 撤销注销帐号的申请参数
	 */
	public static String buildRevokeLogoffApplyParams() {
		// Body and envelope match buildQueryLogoffAccStatusParams; only the endpoint used by the
		// caller differs.
		String userId = CacheInfoTool.pickUserId();
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		String sk = CacheInfoTool.pickUserSecureKey();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			object.put("userId", userId);
			object.put("sk", sk);
			object.put("timeStamp", timeStamp);

			String data = object.toString();
			String secureKey = sk;
			data = AES.encode(data, secureKey);

			object = new JSONObject();
			object.put("data", data);
			object.put("ak", RSA.encryptStr(userId));
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 修改绑定手机号之验证原手机号参数
	 */
	public static String buildChangePhoneNumVerOldPhoneNUmParams(
			String phoneNumber) {
		// The old phone number comes from the caller while userId and sk come from the cache, then
		// everything is AES-encoded with the cached user key.
		String userId = CacheInfoTool.pickUserId();
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		String sk = CacheInfoTool.pickUserSecureKey();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			object.put("phoneNum", phoneNumber);
			object.put("userId", userId);
			object.put("timeStamp", timeStamp);
			// sk is placed in the payload and also used as the AES key below.
			object.put("sk", sk);

			String data = object.toString();
			String secureKey = sk;
			data = AES.encode(data, secureKey);

			object = new JSONObject();
			object.put("data", data);
			object.put("ak", RSA.encryptStr(userId));
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 组装修改绑定手机号参数
	 */
	public static String buildChangeBindPhoneNumParams(String oldPhoneNum,
			String newPhoneNum, String verCode, String sendTime) {
		// The cached password value is included automatically, so the caller supplies only the
		// phone numbers, code and send time.
		String userLoginPwd = CacheInfoTool.pickUserLoginMd5Pwd();
		String userId = CacheInfoTool.pickUserId();
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		String sk = CacheInfoTool.pickUserSecureKey();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			// The current number goes under "phoneNum" and the replacement under "newPhoneNum".
			object.put("phoneNum", oldPhoneNum);
			object.put("newPhoneNum", newPhoneNum);
			object.put("timeStamp", timeStamp);
			object.put("sk", sk);
			object.put("userId", userId);
			object.put("userLoginPwd", userLoginPwd);
			object.put("verCode", verCode);
			// Unlike the verification-code check, sendTime has no guard here, so a null value
			// drops the key.
			object.put("sendTime", sendTime);

			String data = object.toString();
			String secureKey = sk;
			data = AES.encode(data, secureKey);

			object = new JSONObject();
			object.put("data", data);
			object.put("ak", RSA.encryptStr(userId));
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 修改绑定手机号之验证登录密码参数
	 */
	public static String buildChangePhoneNumVerLoginPwdParams(String userLoginPwd) {
		// The password comes from the caller, not the cache, because this step checks the password
		// the user has just typed.
		String userId = CacheInfoTool.pickUserId();
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		String sk = CacheInfoTool.pickUserSecureKey();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			object.put("userLoginPwd", userLoginPwd);
			object.put("userId", userId);
			object.put("sk", sk);
			object.put("timeStamp", timeStamp);

			String data = object.toString();
			String secureKey = sk;
			data = AES.encode(data, secureKey);

			object = new JSONObject();
			object.put("data", data);
			object.put("ak", RSA.encryptStr(userId));
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 组装检查用户是否存在的参数
	 */
	public static String buildFindPwdInputUserNameParams(String userName) {
		// No cached identity is used here, since the user is only being looked up by name; a fresh
		// session key protects the payload.
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			object.put("userName", userName);
			object.put("timeStamp", timeStamp);
			String data = object.toString();
			String secureKey = newSessionKey();
			data = AES.encode(data, secureKey);

			object = new JSONObject();
			object.put("data", data);
			object.put("ak", RSA.encryptStr(secureKey));
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 组装重置密码参数
	 */
	public static String buildFindPwdSaveUserPwdParams(String phoneNum,
			String md5UserLoginPwd) {
		// The caller passes an already hashed password, per the parameter name, and it is sent
		// under the same "userLoginPwd" key used at login.
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			object.put("phoneNum", phoneNum);
			object.put("userLoginPwd", md5UserLoginPwd);
			object.put("timeStamp", timeStamp);
			String data = object.toString();
			String secureKey = newSessionKey();
			data = AES.encode(data, secureKey);

			object = new JSONObject();
			object.put("data", data);
			object.put("ak", RSA.encryptStr(secureKey));
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 组装修改密码参数
	 */
	public static String buildResetPwdSaveUserPwdParams(String md5UserLoginPwd) {
		// Unlike the find-password flow, everything except the new password comes from the cache,
		// so this path needs a stored user.
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		String userId = CacheInfoTool.pickUserId();
		String userName = CacheInfoTool.pickUserName();
		// Phone number is taken from the cache rather than from the caller.
		String phoneNum = CacheInfoTool.pickUserPhoneNum();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			object.put("phoneNum", phoneNum);
			object.put("userLoginPwd", md5UserLoginPwd);
			object.put("userName", userName);
			object.put("userId", userId);
			object.put("timeStamp", timeStamp);
			String data = object.toString();
			// The AES key is the cached user key, read inline here instead of through a local
			// variable.
			String secureKey = CacheInfoTool.pickUserSecureKey();
			data = AES.encode(data, secureKey);

			object = new JSONObject();
			object.put("data", data);
			// "ak" is the RSA result of the userId, following the same user-key envelope as the
			// logoff and phone-change requests.
			object.put("ak", RSA.encryptStr(userId));
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 恢复默认头像参数
	 */
	public static String buildResumeDefAvatarParams() {
		// Plain JSON with the cached identity and sk; it has the same field set as the contact
		// download request.
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		String userId = CacheInfoTool.pickUserId();
		String userName = CacheInfoTool.pickUserName();
		String sk = CacheInfoTool.pickUserSecureKey();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			object.put("timeStamp", timeStamp);
			object.put("userId", userId);
			object.put("userName", userName);
			object.put("sk", sk);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 组装微信登录参数
	 */
	public static String buildWexinLoginParams(String unionId) {
		// Builds a session-key envelope like the login request, with unionId in place of the
		// account name and password.
		String pkgName = CustomApp.getInstance().getPkgName();
		String imei = CustomApp.getInstance().getImei();
		String timeStamp = TimeUtil.getTimeStamp();
		String ak = MD5Tool.getMD5(pkgName + timeStamp);
		int versionCode = CustomApp.getInstance().getAppVerCode();
		String versionName = CustomApp.getInstance().getAppVerName();
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("imei", imei);
			object.put("pkgName", pkgName);
			object.put("sign", ak);
			object.put("versionCode", versionCode);
			object.put("versionName", versionName);
			// A null unionId leaves the key out of the encoded payload.
			object.put("unionId",unionId);
			object.put("timeStamp", timeStamp);
			String data = object.toString();
			String secureKey = newSessionKey();
			data = AES.encode(data, secureKey);

			object = new JSONObject();
			object.put("data", data);
			object.put("ak", RSA.encryptStr(secureKey));
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
