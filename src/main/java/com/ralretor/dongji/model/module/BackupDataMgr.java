/*
 * Converts contacts, SMS messages and call logs between their bean objects and JSON text. It uses
 * the field names in DataKey, so each package method writes the keys its parse counterpart reads.
 * The package methods build one JSONObject per record and return the text of a JSONArray, or of a
 * single object for one contact. The parse methods read a JSON array back into CloudContact,
 * CloudSms or CloudCalllog lists, and parseContactJsonData reads one Contact. The class holds no
 * state, so its methods can be called in any order, and JSON failures become printed stack traces
 * with null results or skipped records.
 */
package com.ralretor.dongji.model.module;

import com.ralretor.dongji.model.RmvDuplTool;
import com.ralretor.dongji.model.bean.po.Calllog;
import com.ralretor.dongji.model.bean.po.Contact;
import com.ralretor.dongji.model.bean.po.SmsInfo;
import com.ralretor.dongji.model.bean.vo.cloud.CloudCalllog;
import com.ralretor.dongji.model.bean.vo.cloud.CloudContact;
import com.ralretor.dongji.model.bean.vo.cloud.CloudSms;
import com.ralretor.dongji.model.module.DataKey.CalllogKey;
import com.ralretor.dongji.model.module.DataKey.ContactKey;
import com.ralretor.dongji.model.module.DataKey.SmsKey;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：数据备份管理类.
 */
public class BackupDataMgr {
	
	/**
	 * 单个联系人数据的json封装.
	 * 
	 * @param contact
	 * @return
	 */
	public String packageContactInfoData(Contact contact) {
		// A null field is not written, because JSONObject.put with a null value drops the key, and
		// the parse methods' has() checks then treat it as absent. On JSONException the stack
		// trace is printed and null is returned instead of text.
		try {
			JSONObject json = new JSONObject();
			
			String name = contact.getContactName();// 姓名
			String phones = contact.getContactPhones();// 手机号码
			String homePhones = contact.getContactHomePhones();// 家庭号码
			String emails = contact.getContactEmails();// 邮箱
			String addresses = contact.getContactAddresses();// 地址
			String organiz = contact.getContactOrganizs();// 单位
			String organizPosts = contact.getContactOrganizPosts();// 部门
			
			json.put(ContactKey.NAME, name);
			json.put(ContactKey.PHONES, phones);
			json.put(ContactKey.HOME_PHONES, homePhones);
			json.put(ContactKey.EMAILS, emails);
			json.put(ContactKey.ADDRESSES, addresses);
			json.put(ContactKey.ORGANIZ, organiz);
			json.put(ContactKey.ORGANIZPOSTS, organizPosts);
			
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 多个联系人转json(封装成JSONArray).
	 * @param contacts
	 * @return
	 */
	public String packageContactInfoData(ArrayList<Contact> contacts) {
		// Uses the same field mapping as the single-contact version, but every contact goes into
		// one shared array; an empty list yields "[]".
		JSONArray array = new JSONArray();
		for (Contact contact : contacts) {
			try {
				JSONObject json = new JSONObject();
				
				String name = contact.getContactName();// 姓名
				String phones = contact.getContactPhones();// 手机号码
				String homePhones = contact.getContactHomePhones();// 家庭号码
				String emails = contact.getContactEmails();// 邮箱
				String addresses = contact.getContactAddresses();// 地址
				String organiz = contact.getContactOrganizs();// 单位
				String organizPosts = contact.getContactOrganizPosts();// 部门
				
				json.put(ContactKey.NAME, name);
				json.put(ContactKey.PHONES, phones);
				json.put(ContactKey.HOME_PHONES, homePhones);
				json.put(ContactKey.EMAILS, emails);
				json.put(ContactKey.ADDRESSES, addresses);
				json.put(ContactKey.ORGANIZ, organiz);
				json.put(ContactKey.ORGANIZPOSTS, organizPosts);
				
				array.put(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array.toString();
	}
	
	/**
	 * 解析从云端获取的联系人数据.
	 * 
	 * @param json
	 * @return
	 */
	public ArrayList<CloudContact> parseContactInfoData(String json) {
		// Expects a JSON array whose elements are read as strings and parsed into objects; a
		// missing key leaves that setter uncalled. Any JSONException, including input that is not
		// an array, discards the partial list and returns null, so callers must handle null rather
		// than an empty list.
		try {
			JSONArray array = new JSONArray(json);
			ArrayList<CloudContact> contacts = new ArrayList<CloudContact>();
			// Elements are converted in array order, so the returned list keeps the order of the
			// input text.
			for (int i = 0; i < array.length(); i++) {
				String _json = array.getString(i);
				JSONObject obj = new JSONObject(_json);
				CloudContact contact = new CloudContact();
				if(obj.has(ContactKey.NAME)){
					contact.setContactName(obj.getString(ContactKey.NAME));
				}
				if(obj.has(ContactKey.PHONES)){
					contact.setContactPhones(obj.getString(ContactKey.PHONES));
				}
				if(obj.has(ContactKey.ORGANIZ)){
					contact.setContactOrganizs(obj.getString(ContactKey.ORGANIZ));
				}
				if(obj.has(ContactKey.ORGANIZPOSTS)){
					contact.setContactOrganizPosts(obj.getString(ContactKey.ORGANIZPOSTS));
				}
				if(obj.has(ContactKey.ADDRESSES)){
					contact.setContactAddresses(obj.getString(ContactKey.ADDRESSES));
				}
				if(obj.has(ContactKey.EMAILS)){
					contact.setContactEmails(obj.getString(ContactKey.EMAILS));
				}
				if(obj.has(ContactKey.HOME_PHONES)){
					contact.setContactHomePhones(obj.getString(ContactKey.HOME_PHONES));
				}
				
				contacts.add(contact);
			}
			return contacts;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 短信数据的json封装(封装成JSONArray).
	 * @param smsList
	 * @return
	 */
	public String packageSmsInfoData(ArrayList<SmsInfo> smsList) {
		// smsList is replaced by the list returned from the duplicate-removal step, so only that
		// result is serialized.
		smsList = RmvDuplTool.rmvDuplSmsData(smsList);// 去重.
		
		JSONArray array = new JSONArray();
		for(SmsInfo smsInfo : smsList){
			try {
				JSONObject json = new JSONObject();
				
				String name = smsInfo.getName();
				String phoneNumber = smsInfo.getPhoneNumber();
				String date = smsInfo.getDate();
				String read = smsInfo.getRead();
				String serviceCenter = smsInfo.getServiceCenter();
				String smsbody = smsInfo.getSmsbody();
				String type = smsInfo.getType();
				
				json.put(SmsKey.NAME, name);
				json.put(SmsKey.PHONE_NUMBER, phoneNumber);
				json.put(SmsKey.DATE, date);
				json.put(SmsKey.READ, read);
				json.put(SmsKey.SERVICE_CENTER, serviceCenter);
				json.put(SmsKey.SMS_BODY, smsbody);
				json.put(SmsKey.TYPE, type);
				
				array.put(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array.toString();
	}
	
	/**
	 * 解析从云端获取的Sms数据.
	 * 
	 * @param json
	 * @return
	 */
	public ArrayList<CloudSms> parseSmsData(String json){
		// Mirrors parseContactInfoData: absent keys leave CloudSms fields unset, and one malformed
		// element makes the whole call return null.
		try {
			JSONArray array = new JSONArray(json);
			ArrayList<CloudSms> smsList = new ArrayList<CloudSms>();
			for (int i = 0; i < array.length(); i++) {
				String _json = array.getString(i);
				JSONObject obj = new JSONObject(_json);
				CloudSms sms = new CloudSms();
				if(obj.has(SmsKey.NAME)){
					sms.setName(obj.getString(SmsKey.NAME));
				}
				if(obj.has(SmsKey.PHONE_NUMBER)){
					sms.setPhoneNumber(obj.getString(SmsKey.PHONE_NUMBER));
				}
				if(obj.has(SmsKey.DATE)){
					sms.setDate(obj.getString(SmsKey.DATE));
				}
				if(obj.has(SmsKey.READ)){
					sms.setRead(obj.getString(SmsKey.READ));
				}
				if(obj.has(SmsKey.SERVICE_CENTER)){
					sms.setServiceCenter(obj.getString(SmsKey.SERVICE_CENTER));
				}
				if(obj.has(SmsKey.SMS_BODY)){
					sms.setSmsbody(obj.getString(SmsKey.SMS_BODY));
				}
				if(obj.has(SmsKey.TYPE)){
					sms.setType(obj.getString(SmsKey.TYPE));
				}
				
				smsList.add(sms);
			}
			return smsList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 通话记录数据的json封装(封装成JSONArray).
	 * 
	 * @param calllogs
	 * @return
	 */
	public String packageCalllogInfoData(ArrayList<Calllog> calllogs) {
		// Writes five call-log fields per entry; DATE, NAME, PHONE_NUMBER and TYPE use the same
		// strings as the SMS keys, so both record kinds share those field names.
		JSONArray array = new JSONArray();
		for (Calllog calllog : calllogs) {
			try {
				JSONObject json = new JSONObject();
				
				String name = calllog.getName();
				String type = calllog.getType();
				String date = calllog.getDate();
				String duration = calllog.getDuration();
				String phoneNumber = calllog.getPhoneNumber();
				
				json.put(CalllogKey.NAME, name);
				json.put(CalllogKey.TYPE, type);
				json.put(CalllogKey.DATE, date);
				json.put(CalllogKey.DURATION, duration);
				json.put(CalllogKey.PHONE_NUMBER, phoneNumber);
				
				array.put(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array.toString();
	}
	
	/**
	 * 解析从云端获取的通话记录数据.
	 * 
	 * @param json
	 * @return
	 */
	public ArrayList<CloudCalllog> parseCalllogData(String json){
		// Parsing is all-or-nothing: an error in any element returns null rather than the entries
		// already read.
		try {
			JSONArray array = new JSONArray(json);
			ArrayList<CloudCalllog> calllogList = new ArrayList<CloudCalllog>();
			for (int i = 0; i < array.length(); i++) {
				String _json = array.getString(i);
				JSONObject obj = new JSONObject(_json);
				CloudCalllog calllog = new CloudCalllog();
				
				if(obj.has(CalllogKey.NAME)){
					calllog.setName(obj.getString(CalllogKey.NAME));
				}
				if(obj.has(CalllogKey.PHONE_NUMBER)){
					calllog.setPhoneNumber(obj.getString(CalllogKey.PHONE_NUMBER));
				}
				if(obj.has(CalllogKey.DURATION)){
					calllog.setDuration(obj.getString(CalllogKey.DURATION));
				}
				if(obj.has(CalllogKey.DATE)){
					calllog.setDate(obj.getString(CalllogKey.DATE));
				}
				if(obj.has(CalllogKey.TYPE)){
					calllog.setType(obj.getString(CalllogKey.TYPE));
				}
				
				calllogList.add(calllog);
			}
			return calllogList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 解析单个联系人json数据.
	 * 
	 * @param json
	 * @return
	 */
	public Contact parseContactJsonData(String json){
		// Null or empty input returns null without parsing; every other input produces a Contact,
		// even when parsing fails.
		if(null == json || (null != json && json.length()==0)){
			return null;
		}
		
		Contact contact = new Contact();// 联系人.
		// If the text is not a JSON object, the exception is caught before any setter runs and an
		// unpopulated Contact is returned; an error partway through leaves the earlier fields set.
		try {
			JSONObject obj = new JSONObject(json);
			
			// Unlike the list parsers, every setter is called here, so a missing key sets that
			// field to null. Example: {"name":"A"} gives name "A" and null for the other six
			// fields.
			String name = null;// 姓名.
			String phones = null;// 手机号码.
			String homePhones = null;// 家庭电话.
			String emails = null;// e-mail.
			String addresses = null;// 住址.
			String organiz = null;// 工作单位.
			String organizPosts = null;// 工作部门.
			
			/* 姓名. */
			if(obj.has(ContactKey.NAME)){
				name = obj.getString(ContactKey.NAME);
			}
			contact.setContactName(name);// set.
			
			/* 手机号码. */
			if(obj.has(ContactKey.PHONES)){
				phones = obj.getString(ContactKey.PHONES);
			}
			contact.setContactPhones(phones);// set.
			
			/* homephones,住家电话. */
			if(obj.has(ContactKey.HOME_PHONES)){
				homePhones = obj.getString(ContactKey.HOME_PHONES);
			}
			contact.setContactHomePhones(homePhones);// set.
			
			/* emails,邮箱. */
			if(obj.has(ContactKey.EMAILS)){
				emails = obj.getString(ContactKey.EMAILS);
			}
			contact.setContactEmails(emails);// set.
			
			/* addresses,住址. */
			if(obj.has(ContactKey.ADDRESSES)){
				addresses = obj.getString(ContactKey.ADDRESSES);
			}
			contact.setContactAddresses(addresses);// set.
			
			/* organizs,工作单位. */
			if(obj.has(ContactKey.ORGANIZ)){
				organiz = obj.getString(ContactKey.ORGANIZ);
			}
			contact.setContactOrganizs(organiz);// set.
			
			/* organizPosts,工作部门. */
			if(obj.has(ContactKey.ORGANIZPOSTS)){
				organizPosts = obj.getString(ContactKey.ORGANIZPOSTS);
			}
			contact.setContactOrganizPosts(organizPosts);// set.
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return contact;
	}
}
