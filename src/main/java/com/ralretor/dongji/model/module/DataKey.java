/*
 * Holds the JSON field names that BackupDataMgr uses both when writing and when reading call logs,
 * SMS messages and contacts, with one nested class per record kind. Changing a value changes the
 * stored format, so text written under the old name would no longer be read back. Several names,
 * such as "name" and "date", repeat across kinds.
 */
package com.ralretor.dongji.model.module;

/**
 * Description：数据备份key.
 */
public class DataKey {
	
	/**
	 * Description：通话记录数据的key.
	 *
	 */
	public static class CalllogKey{
		public static final String DATE = "date";
		public static final String DURATION = "duration";
		public static final String NAME = "name";
		public static final String PHONE_NUMBER = "phoneNumber";
		public static final String TYPE = "type";
	}
	
	/**
	 * Description：SMS短信数据的key.
	 *
	 */
	public static class SmsKey{
		public static final String DATE = "date";
		public static final String NAME = "name";
		public static final String PHONE_NUMBER = "phoneNumber";
		public static final String READ = "read";
		public static final String SERVICE_CENTER = "serviceCenter";
		public static final String SMS_BODY = "smsbody";
		public static final String TYPE = "type";
	}
	
	/**
	 * Description：联系人json数据的key.
	 *
	 */
	public static final class ContactKey{
		public static final String ADDRESSES = "addresses";
		public static final String EMAILS = "emails";
		public static final String HOME_PHONES = "homePhones";
		public static final String NAME = "name";
		public static final String ORGANIZ = "organiz";
		public static final String ORGANIZPOSTS = "organizPosts";
		public static final String PHONES = "phones";
	}
}
