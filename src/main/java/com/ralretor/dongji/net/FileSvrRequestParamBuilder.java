/*
 * Builds the JSON strings used as http request parameters for file-server calls that list, query,
 * create, copy, move and delete backed-up photos, albums, audio, video, wallpapers, documents,
 * contacts, SMS and call logs. Every static method takes the same path: it gets the package name,
 * IMEI and version code and name from the CustomApp singleton, reads one TimeUtil timestamp,
 * builds an MD5Tool sign over pkgName plus that timestamp, gets the user id, user name and secure
 * key from CacheInfoTool, and then adds its own fields. The class keeps no state between calls. A
 * JSONException makes a method print the trace and return null.
 */
package com.ralretor.dongji.net;

import com.ralretor.CustomApp;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.utils.TimeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 建立文件服务器请求参数
 */
public class FileSvrRequestParamBuilder {

    /**
     * 建立“获取图片备份列表”的http请求参数
     */
    public static String buildLoadPicBkDataParams() {

        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign is MD5Tool's hash of pkgName with timeStamp appended directly, with no
        // separator. For pkgName "com.a" and timeStamp "T1" the hashed input is "com.aT1". Both
        // inputs are also put into the body below. timeStamp is read once into a local, so the
        // timeStamp field always equals the value that was hashed. A second getTimeStamp call
        // could return a different value and break that match.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // Every put runs inside this try because JSONObject.put declares the checked
        // JSONException. A throw skips the remaining puts and the return, so a partly filled
        // object is never serialized.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            // The package name appears twice in the request: here as plain text, and inside the
            // hash held in sign.
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("timeStamp", timeStamp);
            // The user fields are read from CacheInfoTool at call time and are never stored in
            // this class. With org.json, putting a null value removes the key instead of writing
            // JSON null, so a null user id leaves userId out of the output entirely.
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            // The secure key is read fresh on each call, like the other user fields, so a key
            // changed in the cache shows up in the next request built.
            jsonObject.put("sk", sk);

            // toString gives the compact form with no indentation. Each call builds a new object,
            // so two calls may carry different timeStamp and sign values even when every other
            // field is the same.
            return jsonObject.toString();
        } catch (JSONException e) {
            // Printing the trace is the only handling. Execution then falls through to the null
            // return below.
            e.printStackTrace();
        }

        // This line is reached only through the catch above, so a null result means serialization
        // failed and callers must check for it before sending.
        return null;
    }

    /**
     * 建立“获取照片备份明细”的http请求参数
     */
    public static String buildPicDetailBkDataParams(String prevLastFileEncodeName) {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign is built the same way as in buildLoadPicBkDataParams: the MD5 of pkgName
        // followed directly by the single timeStamp read above.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // The nine shared fields go in first. The paging field is added after them, and only when
        // it has content.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("sk", sk);

            // null and "" both leave the key out, so a request without a previous file name
            // carries only the shared fields. A value such as "F" adds "oldestFileEncodeName":"F".
            // The null test comes first, so length() is never called on null.
            if (prevLastFileEncodeName != null && prevLastFileEncodeName.length() > 0) {
                // The argument named prevLastFileEncodeName is sent under the key
                // oldestFileEncodeName. The other detail and record builders use the same key for
                // their lastFileEncodeName arguments.
                jsonObject.put("oldestFileEncodeName", prevLastFileEncodeName);
            }

            // The output contains either nine or ten keys, depending on whether the file name
            // passed the check above; any null shared value lowers that count.
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 建立“照片上传记录”的http请求参数
     */
    public static String buildPicUploadRecParams(String imgDate, String lastFileEncodeName) {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign uses the same rule as every builder here: MD5 of pkgName concatenated with the
        // one timeStamp value that is also sent below.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("sk", sk);

            // imgDate and lastFileEncodeName are checked independently, which gives four shapes:
            // neither key, date only, oldestFileEncodeName only, or both. For imgDate "D" and
            // lastFileEncodeName "", the body gains only "date":"D".
            if (imgDate != null && imgDate.length() > 0) {
                jsonObject.put("date", imgDate);
            }

            // The file name goes under oldestFileEncodeName, the same paging key used by
            // buildPicDetailBkDataParams. An empty string counts as absent.
            if (lastFileEncodeName != null && lastFileEncodeName.length() > 0) {
                jsonObject.put("oldestFileEncodeName", lastFileEncodeName);
            }

            // On success the serialized object is returned. The null at the end of the method is
            // reached only through the catch.
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 建立“获取音频备份列表”的http请求参数
     */
    public static String buildLoadAudioBkDataParams() {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign uses the same concatenation as the other builders. Changing the order of
        // pkgName and timeStamp here alone would make this request's sign differ from every other
        // request's.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // This audio list request carries only the shared fields. Its output has the same keys as
        // the photo, document, wallpaper, video, capacity and album list builders.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("sk", sk);

            // The result is indistinguishable in shape from buildLoadPicBkDataParams; only the
            // endpoint a caller sends it to tells the two apart.
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 建立“获取音频备份明细”的http请求参数
     */
    public static String buildLoadAudioDetailBkDataParams(String audioDate, String lastFileEncodeName) {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The hashed input is pkgName followed by timeStamp. For "com.a" and "T9" that is
        // "com.aT9".
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // The shared fields are added first, then the optional date and paging name, each only
        // when non-empty.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("sk", sk);

            // The audio date is sent under the plain key date, the same key the photo, wallpaper,
            // document and video record builders use. null and "" both omit it.
            if (audioDate != null && audioDate.length() > 0) {
                jsonObject.put("date", audioDate);
            }

            // A non-empty lastFileEncodeName becomes oldestFileEncodeName. Passing ("D", "F")
            // yields both "date":"D" and "oldestFileEncodeName":"F".
            if (lastFileEncodeName != null && lastFileEncodeName.length() > 0) {
                jsonObject.put("oldestFileEncodeName", lastFileEncodeName);
            }

            // If neither optional argument has content, the output matches
            // buildLoadAudioBkDataParams apart from its timestamp and sign.
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 建立“获取文档备份列表”的http请求参数
     */
    public static String buildLoadDocBkDataParams() {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign is the MD5 of pkgName directly followed by timeStamp, like every other method
        // in this class.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // The document list request sends only the shared fields. A directory is chosen through
        // buildLoadDocDetailBkDataParams, not here.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            // sk is the last shared key put here. Its position does not matter, because the order
            // of keys in a JSON object carries no meaning.
            jsonObject.put("sk", sk);

            // The compact JSON text returned here is the whole parameter string for this request.
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 添加联系人备份记录http请求参数
     */
    public static String buildAddContactUploadRecParams(ArrayList<String> addedDataList) {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign is computed before the list is read, so its value does not depend on
        // addedDataList.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // The first five shared fields are put before the array and the rest after it. If the
        // array loop throws, the remaining puts never run.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);

            // 加入上传记录
            JSONArray contactArray = new JSONArray();
            // The list is iterated with no null check. A null addedDataList throws
            // NullPointerException, which the JSONException catch does not handle, so it
            // propagates to the caller. An empty list still produces "contact":[].
            for (String item : addedDataList) {
                // Each string is appended unchanged and in list order, so ["a","b"] becomes
                // "contact":["a","b"]. Duplicate entries are kept as they are.
                contactArray.put(item);
            }
            // The array is attached only after it is fully filled, so the key always holds the
            // complete list.
            jsonObject.put("contact", contactArray);

            // These shared fields are put after the array here, unlike in the listing builders.
            // JSON object keys have no order, so the receiver sees the same keys either way.
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("sk", sk);

            // A successful call always includes the contact key, even when the list is empty,
            // unlike the delete builders, which omit it.
            return jsonObject.toString();
        } catch (JSONException e) {
            // Only JSONException reaches this handler. A NullPointerException from a null list
            // passes straight through the method.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 添加短信备份记录http请求参数
     */
    public static String buildAddSmsUploadRecParams(ArrayList<String> addedDataList) {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign uses the same pkgName-plus-timeStamp rule, so an SMS request and a contact
        // request built within the same timestamp carry the same sign.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // The body is built the same way as in buildAddContactUploadRecParams: five shared fields,
        // then the record array, then the remaining four.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);

            // 加入上传记录
            JSONArray contactArray = new JSONArray();
            // The loop does not check for null. A null list throws NullPointerException out of the
            // method, while an empty list yields an empty array.
            for (String item : addedDataList) {
                contactArray.put(item);
            }
            // The SMS records are placed under the key "contact", the same key used by the contact
            // and call-log add builders. The body itself has no field naming the record type.
            jsonObject.put("contact", contactArray);

            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("sk", sk);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 添加通话记录备份记录http请求参数
     */
    public static String buildAddCalllogUploadRecParams(ArrayList<String> addedDataList) {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign is computed here exactly as in the SMS and contact add builders.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // The call-log body is built the same way as the SMS body: shared fields split around the
        // record array.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);

            // 加入上传记录
            JSONArray contactArray = new JSONArray();
            // Each call-log entry string is copied unchanged in order; ["x"] becomes ["x"]. A null
            // list throws before any array key is added.
            for (String item : addedDataList) {
                contactArray.put(item);
            }
            // The call-log array is also stored under "contact", so the receiver cannot tell
            // contact, SMS and call-log bodies apart by key name.
            jsonObject.put("contact", contactArray);

            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("sk", sk);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * 删除短信备份记录
     */
    public static String buildDelSmsUploadRecParams(ArrayList<String> addedDataList,
                                                    boolean bDelAll) {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign is computed before the optional list is looked at, so deleting everything and
        // deleting selected items produce the same kind of sign.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // Inside this try, only the contact array is optional. The isSelectedAll flag and the
        // shared fields are always put.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);

            // 加入上传记录
            if (addedDataList != null && addedDataList.size() > 0) {
                // Unlike the add builders, the array is built only for a non-null, non-empty list.
                // null and [] both leave the contact key out and cause no exception.
                JSONArray contactArray = new JSONArray();
                for (String item : addedDataList) {
                    contactArray.put(item);
                }
                // The key is "contact" for SMS deletions as well, matching
                // buildAddSmsUploadRecParams.
                jsonObject.put("contact", contactArray);
            }

            // isSelectedAll is always written as a JSON boolean. bDelAll true with an empty list
            // sends "isSelectedAll":true and no contact key. bDelAll false with ["a"] sends
            // "contact":["a"] and "isSelectedAll":false.
            jsonObject.put("isSelectedAll", bDelAll);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("sk", sk);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 删除联系人备份记录
     */
    public static String buildDelContactUploadRecParams(ArrayList<String> addedDataList,
                                                        boolean bDelAll) {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign rule here is the same as in every other builder: the MD5 of pkgName with
        // timeStamp appended.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // The contact delete body is built the same way as the SMS delete body. Only the calling
        // endpoint differs.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);

            // 加入上传记录
            if (addedDataList != null && addedDataList.size() > 0) {
                // The array is created only when there is at least one entry, so callers may pass
                // null when bDelAll is true.
                JSONArray contactArray = new JSONArray();
                for (String item : addedDataList) {
                    contactArray.put(item);
                }
                // The selected entries go under "contact", keeping their list order.
                jsonObject.put("contact", contactArray);
            }

            // The flag and the optional list are sent side by side. No check here stops bDelAll
            // true and a non-empty list from being sent together.
            jsonObject.put("isSelectedAll", bDelAll);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("sk", sk);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 删除通话记录备份记录
     */
    public static String buildDelCalllogUploadRecParams(ArrayList<String> addedDataList,
                                                        boolean bDelAll) {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign is built with the same pkgName-then-timeStamp concatenation.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // The call-log delete body has the same layout as the contact and SMS delete bodies.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);

            // 加入上传记录
            if (addedDataList != null && addedDataList.size() > 0) {
                // A null or empty list skips this block entirely, so the method never throws on a
                // missing list.
                JSONArray contactArray = new JSONArray();
                for (String item : addedDataList) {
                    contactArray.put(item);
                }
                // Call-log entries also use the "contact" key here, consistent with
                // buildAddCalllogUploadRecParams.
                jsonObject.put("contact", contactArray);
            }

            // The boolean is stored as a JSON boolean, not as a string, so it appears as true or
            // false without quotes.
            jsonObject.put("isSelectedAll", bDelAll);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("sk", sk);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 查询备份记录的参数
     */
    public static String buildQueryUploadRecParams(String beforeDate) {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign is the MD5 of pkgName followed directly by timeStamp.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // The optional date is put between the version fields and the user fields. Its position
        // has no effect on the JSON's meaning.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);

            // 加入日期信息
            if (beforeDate != null && beforeDate.length() > 0) {
                // A non-empty beforeDate is sent as oldestDate, not as date. "D" adds
                // "oldestDate":"D", and null or "" returns every shared field without any date
                // limit key.
                jsonObject.put("oldestDate", beforeDate);
            }

            // The user fields are written whether or not a date was given, so every record query
            // identifies the user.
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("sk", sk);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 建立“获取壁纸备份列表”的http请求参数
     */
    public static String buildLoadWallpaperBkDataParams() {

        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign follows the shared rule: pkgName plus timeStamp, hashed by MD5Tool.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // The wallpaper list request carries the shared fields only.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("sk", sk);

            // The output has the same keys as the other list builders. Only the endpoint gives it
            // its meaning.
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 建立“获取视频备份列表”的http请求参数
     */
    public static String buildLoadVideoBkDataParams() {

        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The same sign derivation is used for the video list as for every other request.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // No video-specific field is added. Paging for video is handled by
        // buildLoadVideoDetailBkDataParams.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("sk", sk);

            // The string returned contains just the nine shared keys, minus any whose value was
            // null.
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 更新指定wallpaper备份数据的参数
     */
    public static String buildLoadWallpaperBkDetailDataParams(String imgDate, String lastFileEncodeName) {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign again hashes pkgName concatenated with timeStamp.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // The user name is the last shared field put before the optional ones. sk is added after
        // them.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);

            // The date key is set only for a non-empty imgDate. For the arguments ("D", null) the
            // output adds "date":"D" alone.
            if (imgDate != null && imgDate.length() > 0) {
                jsonObject.put("date", imgDate);
            }

            if (lastFileEncodeName != null && lastFileEncodeName.length() > 0) {
                // The paging key matches the one used by the photo and video detail builders, so a
                // caller can pass the last name it received in the same way.
                jsonObject.put("oldestFileEncodeName", lastFileEncodeName);
            }
            
            // sk is put after the optional keys here, but it is still written on every successful
            // path, so the output holds the same shared keys as the other builders.
            jsonObject.put("sk", sk);
            
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 更新指定doc备份数据的参数
     */
    public static String buildLoadDocDetailBkDataParams(String cloudDir) {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign is computed the same way here, with no dependence on cloudDir.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // The shared fields are added first; the directory, if any, comes last.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("sk", sk);

            // null and "" both omit cloudDir, leaving a request with no directory field. For a
            // value "/a" the output adds "cloudDir":"/a".
            if (cloudDir != null && cloudDir.length() > 0) {
                // The key cloudDir is shared with buildDocMkdirParams, where it names the
                // directory to create rather than the one to list.
                jsonObject.put("cloudDir", cloudDir);
            }

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 建立“文档备份记录”的http请求参数
     */
    public static String buildLoadDocRecParams(String imgDate, String lastFileEncodeName) {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign is the pkgName-plus-timeStamp MD5, as in every method here.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // The body gets the shared fields, then up to two optional keys, each checked on its own.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("sk", sk);

            // The date for document records is sent under the same "date" key as for photos and
            // audio.
            if (imgDate != null && imgDate.length() > 0) {
                jsonObject.put("date", imgDate);
            }

            if (lastFileEncodeName != null && lastFileEncodeName.length() > 0) {
                // A non-empty lastFileEncodeName adds oldestFileEncodeName. An empty one leaves
                // the request without a paging point.
                jsonObject.put("oldestFileEncodeName", lastFileEncodeName);
            }

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 建立文档创建目录的params
     */
    public static String buildDocMkdirParams(String newDir) {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign is the MD5 of pkgName with timeStamp appended, computed before the directory
        // argument is checked.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // The shared fields are put first, so even an empty newDir yields a complete, signed
        // request.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("sk", sk);

            // An empty or null newDir is not rejected; the method simply leaves out the directory
            // key and still returns a string.
            if (newDir != null && newDir.length() > 0) {
                // The new directory goes under the key cloudDir, the same key
                // buildLoadDocDetailBkDataParams uses for the directory it lists.
                jsonObject.put("cloudDir", newDir);
            }

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 建立创建照片专辑的params
     */
    public static String buildCreatePicAlbumParams(String newAlbumName) {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign is derived from pkgName and timeStamp only, with no dependence on the album
        // name.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // The album name is added after the shared fields, and only when it has content.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("sk", sk);

            // null or "" yields a body with no albumName. A name "A" adds "albumName":"A".
            if (newAlbumName != null && newAlbumName.length() > 0) {
                jsonObject.put("albumName", newAlbumName);
            }

            // The caller gets the serialized object or, if a put threw, the null below.
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 更新指定视频备份数据的参数
     */
    public static String buildLoadVideoDetailBkDataParams(String lastFileEncodeName) {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign is the usual MD5 over pkgName concatenated with timeStamp.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // The video detail request has one optional field, the paging name.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("sk", sk);

            // With a non-empty name the body gains oldestFileEncodeName. With none it is identical
            // in keys to buildLoadVideoBkDataParams.
            if (lastFileEncodeName != null && lastFileEncodeName.length() > 0) {
                jsonObject.put("oldestFileEncodeName", lastFileEncodeName);
            }

            // The returned text is compact JSON; a null here means a put failed.
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 建立“视频备份记录”的http请求参数
     */
    public static String buildVideoUploadRecParams(String vdDate, String lastFileEncodeName) {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign is built as elsewhere; vdDate and lastFileEncodeName do not affect it.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // The video record body follows the same layout as the photo and document record builders.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("sk", sk);

            // The video date goes under "date" only when non-empty. For ("D", "F") the body
            // carries both "date":"D" and "oldestFileEncodeName":"F".
            if (vdDate != null && vdDate.length() > 0) {
                jsonObject.put("date", vdDate);
            }

            // The paging name is checked separately from the date, so either one can be sent
            // alone.
            if (lastFileEncodeName != null && lastFileEncodeName.length() > 0) {
                jsonObject.put("oldestFileEncodeName", lastFileEncodeName);
            }

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取指定专辑中的照片列表的参数
     */
    public static String buildQueryAlbumPicListParams(String albumName, String lastFileEncodeName) {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign is the same MD5 of pkgName followed by timeStamp.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // Two optional fields follow the shared ones: the album and the paging name.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("sk", sk);

            // An empty albumName leaves the key out, so the request then names no album at all.
            if (albumName != null && albumName.length() > 0) {
                jsonObject.put("albumName", albumName);
            }

            // The paging key is the same oldestFileEncodeName used by the other detail builders.
            // It is sent only when non-empty.
            if (lastFileEncodeName != null && lastFileEncodeName.length() > 0) {
                jsonObject.put("oldestFileEncodeName", lastFileEncodeName);
            }

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 删除相册的参数
     */
    public static String buildDelAlbumParams(String albumName) {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign is computed from pkgName and timeStamp before the album name is checked.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // The shared fields are put first, then the album to delete.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("sk", sk);

            // A null or "" albumName produces a body with no albumName key rather than an
            // exception.
            if (albumName != null && albumName.length() > 0) {
                jsonObject.put("albumName", albumName);
            }

            // On success, the returned string holds at most one album name.
            return jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 向相册中添加照片的参数
     */
    public static String buildAddToPicAlbumParams(String albumName, ArrayList<String> addedFileList) {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign is the standard pkgName-plus-timeStamp MD5.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // Album name and file list are both optional. Each is tested separately after the shared
        // fields.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("sk", sk);
            // The album name goes under albumName, the same key used by album creation, deletion
            // and listing.
            if (albumName != null && albumName.length() > 0) {
                jsonObject.put("albumName", albumName);
            }

            // null and [] both skip the pic key, so the method never throws on a missing list.
            if (addedFileList != null && addedFileList.size() > 0) {

                // A single array holds one entry per file name, in list order.
                JSONArray fileArrayObject = new JSONArray();
                for (String fileEncodeName : addedFileList) {

                    // Each name is wrapped in its own object rather than added as a bare string,
                    // so ["f1","f2"] becomes
                    // "pic":[{"fileEncodeName":"f1"},{"fileEncodeName":"f2"}]. The document
                    // builders send bare strings instead.
                    JSONObject fileObject = new JSONObject();
                    fileObject.put("fileEncodeName", fileEncodeName);

                    // A new object is created for every entry, so duplicate names produce
                    // duplicate objects.
                    fileArrayObject.put(fileObject);
                }
                // The array is attached only after every entry has been wrapped.
                jsonObject.put("pic", fileArrayObject);
            }

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 从相册中删除照片的参数
     */
    public static String buildDelAlbumPicParams(String albumName, ArrayList<String> deletedFileList) {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign is the MD5 of pkgName plus timeStamp, computed as in buildAddToPicAlbumParams.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // This body has the same structure as the add-to-album body; only the endpoint separates
        // adding from removing.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("sk", sk);
            // The album name is sent only when non-empty, the same rule as for adding photos.
            if (albumName != null && albumName.length() > 0) {
                jsonObject.put("albumName", albumName);
            }

            // A null or empty deletedFileList leaves out the pic key.
            if (deletedFileList != null && deletedFileList.size() > 0) {

                JSONArray fileArrayObject = new JSONArray();
                for (String fileEncodeName : deletedFileList) {

                    // Each file name becomes {"fileEncodeName":name}, matching the add-to-album
                    // format.
                    JSONObject fileObject = new JSONObject();
                    fileObject.put("fileEncodeName", fileEncodeName);

                    fileArrayObject.put(fileObject);
                }
                // The removed files are listed under "pic", the key that also carries photos in
                // the add and delete builders.
                jsonObject.put("pic", fileArrayObject);
            }

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 删除照片的参数
     */
    public static String buildDelPicParams(ArrayList<String> deletedFileList) {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign is the usual MD5 of pkgName with timeStamp appended.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // No album field is sent, which separates deleting photos outright from removing them from
        // an album.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("sk", sk);

            // The block runs only for a non-empty list. Otherwise the request carries no file key.
            if (deletedFileList != null && deletedFileList.size() > 0) {

                JSONArray fileArrayObject = new JSONArray();
                for (String fileEncodeName : deletedFileList) {

                    JSONObject fileObject = new JSONObject();
                    fileObject.put("fileEncodeName", fileEncodeName);

                    fileArrayObject.put(fileObject);
                }
                // The photo entries go under "pic" as objects, each holding a fileEncodeName.
                jsonObject.put("pic", fileArrayObject);
            }

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * 删除Wallpaper的参数
     */
    public static String buildDelWallpaperParams(ArrayList<String> deletedFileList) {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign is computed the same way as for every other request.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // The wallpaper delete body is built the same way as buildDelPicParams.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("sk", sk);

            // null and [] skip the array, so no wallpaper key appears.
            if (deletedFileList != null && deletedFileList.size() > 0) {

                JSONArray fileArrayObject = new JSONArray();
                for (String fileEncodeName : deletedFileList) {

                    JSONObject fileObject = new JSONObject();
                    fileObject.put("fileEncodeName", fileEncodeName);

                    fileArrayObject.put(fileObject);
                }
                // Wallpaper entries are placed under "pic", the same key as photo deletions, each
                // wrapped as {"fileEncodeName":name}.
                jsonObject.put("pic", fileArrayObject);
            }

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 删除视频的参数
     */
    public static String buildDelVideoParams(ArrayList<String> deletedFileList) {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign is the MD5 of pkgName concatenated with timeStamp.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // The video delete body follows the photo delete layout but uses a different array key.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("sk", sk);

            if (deletedFileList != null && deletedFileList.size() > 0) {

                JSONArray fileArrayObject = new JSONArray();
                for (String fileEncodeName : deletedFileList) {

                    // Each video name is wrapped as {"fileEncodeName":name}; ["v"] becomes
                    // [{"fileEncodeName":"v"}].
                    JSONObject fileObject = new JSONObject();
                    fileObject.put("fileEncodeName", fileEncodeName);

                    fileArrayObject.put(fileObject);
                }
                // The array key here is "video". Passing a video list to buildDelPicParams would
                // place it under "pic" instead.
                jsonObject.put("video", fileArrayObject);
            }

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * 删除音频的参数
     */
    public static String buildDelAudioParams(ArrayList<String> deletedFileList) {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign uses the same pkgName-plus-timeStamp rule.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // The audio delete body follows the video delete layout with its own key.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("sk", sk);

            if (deletedFileList != null && deletedFileList.size() > 0) {

                JSONArray fileArrayObject = new JSONArray();
                for (String fileEncodeName : deletedFileList) {

                    JSONObject fileObject = new JSONObject();
                    // Audio entries get the same per-file object wrapping as photos and videos.
                    fileObject.put("fileEncodeName", fileEncodeName);

                    fileArrayObject.put(fileObject);
                }
                // The array key for audio is "audio".
                jsonObject.put("audio", fileArrayObject);
            }

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 删除文档的参数
     */
    public static String buildDelDocParams(String curDir,
                                           ArrayList<String> deletedFolderList,
                                           ArrayList<String> deletedFileList) {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign is computed before any list is read, so it does not depend on the folders,
        // files or directory passed in.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // Folder and file lists are each optional. The source directory is put after both lists.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("sk", sk);

            // A null or empty folder list leaves out the folders key.
            if (deletedFolderList != null && deletedFolderList.size() > 0) {

                JSONArray folderArrayObject = new JSONArray();
                for (String folderName : deletedFolderList) {
                    // Folder names are added as bare strings, not wrapped in objects as the photo
                    // entries are.
                    folderArrayObject.put(folderName);
                }
                // The folder names go under "folders", in list order.
                jsonObject.put("folders", folderArrayObject);
            }

            // Files are checked independently of folders, so either list may be empty.
            if (deletedFileList != null && deletedFileList.size() > 0) {
                JSONArray fileArrayObject = new JSONArray();
                for (String fileName : deletedFileList) {
                    // File names are bare strings too; ["a.txt"] becomes "files":["a.txt"].
                    fileArrayObject.put(fileName);
                }
                jsonObject.put("files", fileArrayObject);
            }

            // srcDir is written with no content check. With org.json a null curDir removes the
            // key, while "" is sent as an empty string. Example: curDir "/a", folders ["x"], no
            // files gives "folders":["x"] and "srcDir":"/a", with no files key.
            jsonObject.put("srcDir", curDir);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 复制文档的参数
     */
    public static String buildCopyDocParams(String curDir,
                                            ArrayList<String> copiedFolderList,
                                            ArrayList<String> copiedFileList,
                                            String dstDir) {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign is the MD5 of pkgName followed by timeStamp, independent of the source and
        // destination.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // The layout matches buildDelDocParams, plus a destination directory.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("sk", sk);

            // Copied folders are sent only when the list is non-empty.
            if (copiedFolderList != null && copiedFolderList.size() > 0) {

                JSONArray folderArrayObject = new JSONArray();
                for (String folderName : copiedFolderList) {
                    folderArrayObject.put(folderName);
                }
                jsonObject.put("folders", folderArrayObject);
            }

            // Copied files are checked separately; null and [] omit files.
            if (copiedFileList != null && copiedFileList.size() > 0) {
                JSONArray fileArrayObject = new JSONArray();
                for (String fileName : copiedFileList) {
                    fileArrayObject.put(fileName);
                }
                jsonObject.put("files", fileArrayObject);
            }

            // The source directory is put with no emptiness check, as in the delete builder.
            jsonObject.put("srcDir", curDir);
            // destDir is also unconditional. A null dstDir removes the key under org.json, while
            // "" is sent as is. For curDir "/a" and dstDir "/b" the body carries "srcDir":"/a" and
            // "destDir":"/b".
            jsonObject.put("destDir", dstDir);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 移动文档的参数
     */
    public static String buildMoveDocParams(String curDir,
                                            ArrayList<String> movedFolderList,
                                            ArrayList<String> movedFileList,
                                            String dstDir) {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign is computed exactly as in buildCopyDocParams.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // The move body is identical in structure to the copy body. Only the endpoint
        // distinguishes moving from copying.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("sk", sk);

            // Moved folders go under folders only when there is at least one.
            if (movedFolderList != null && movedFolderList.size() > 0) {

                JSONArray folderArrayObject = new JSONArray();
                for (String folderName : movedFolderList) {
                    folderArrayObject.put(folderName);
                }
                jsonObject.put("folders", folderArrayObject);
            }

            // Moved files are handled independently, under the files key.
            if (movedFileList != null && movedFileList.size() > 0) {
                JSONArray fileArrayObject = new JSONArray();
                for (String fileName : movedFileList) {
                    fileArrayObject.put(fileName);
                }
                jsonObject.put("files", fileArrayObject);
            }

            // srcDir is always written, unless curDir is null.
            jsonObject.put("srcDir", curDir);
            // destDir is always written, unless dstDir is null.
            jsonObject.put("destDir", dstDir);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 查询容量的参数
     */
    public static String buildUsedCapacityParams() {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign is the standard pkgName-plus-timeStamp MD5.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // The capacity query needs only the shared identity fields.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("sk", sk);

            // The output has the same keys as the list builders.
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 建立“获取照片专辑列表”的http请求参数
     */
    public static String buildLoadPicAlbumDataParams() {
        // 包名
        String pkgName = CustomApp.getInstance().getPkgName();

        // 手机识别码
        String imei = CustomApp.getInstance().getImei();

        // 时间戳
        String timeStamp = TimeUtil.getTimeStamp();

        // 签名
        String unsignedStr = pkgName + timeStamp;
        // The sign is built the same way, from pkgName and the single timeStamp read above.
        String signStr = MD5Tool.getMD5(unsignedStr);

        // 版本号
        Integer versionCode = CustomApp.getInstance().getAppVerCode();

        // 版本名
        String versionName = CustomApp.getInstance().getAppVerName();

        // 用户ID
        String userId = CacheInfoTool.pickUserId();

        // 用户号码
        String userName = CacheInfoTool.pickUserName();

        // 秘钥
        String sk = CacheInfoTool.pickUserSecureKey();

        // 建立json对象
        JSONObject jsonObject = new JSONObject();

        // The album list request adds nothing beyond the shared fields.
        try {
            // 添加keyPairs至JSON对象
            jsonObject.put("imei", imei);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("sign", signStr);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put("userId", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("sk", sk);

            // The serialized shared fields are the complete parameter string for the album list.
            return jsonObject.toString();
        } catch (JSONException e) {
            // As in every builder, the failure is only printed.
            e.printStackTrace();
        }

        // A null here tells the caller that no parameter string could be built.
        return null;
    }
}
