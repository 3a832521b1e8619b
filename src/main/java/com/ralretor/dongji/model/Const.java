/*
 * Holds shared constants in nested classes: a file provider authority, relative directory names,
 * Android API level numbers, a byte size, avatar file names, request and result codes, Intent
 * extra keys and command values, storage path fragments and folder display names. There are no
 * methods or state. Only WEIXIN_RELATIVE_DIR is computed, at class initialization, because
 * File.separator is not a compile-time constant. Keys and codes work only when sender and receiver
 * reference the same constant.
 */
package com.ralretor.dongji.model;

import java.io.File;

public class Const {

	/**
	 * If used as a FileProvider authority, it must equal the authority the provider declares.
	 */
	public static final String AUTHORITY = "com.ralretor.dongji.fileprovider";
	/**
	 * Joined with the platform separator, giving tencent/MicroMsg on Android.
	 */
	public final static String WEIXIN_RELATIVE_DIR = "tencent" + File.separator + "MicroMsg";

	/**
	 * The prefix ends in an underscore, so any appended suffix stays visibly separated.
	 */
	public static final String START_WITH = "start_with_";

	/** 5.0系统的版本号 */
	public static final int LOLLIPOP = 21;

	/**
	 * API level 19 is Android 4.4.
	 */
	public static final int ANDROID_4P4_VERSION_CODE = 19;
	
	/**
	 * API level 14 is Android 4.0.
	 */
	public static final int ANDROID_4_VERSION_CODE = 14;
	
	/** 1G的字节数 */
	public static final long ONE_GB = 1024 * 1024 * 1024;

	public static final String AVATAR_FILE_NAME = "avatar.jpg";
	/**
	 * A separate temp name lets a new avatar image exist beside the saved one in the same folder.
	 */
	public static final String AVATAR_TMP_FILE_NAME = "avatar_tmp.jpg";
	/**
	 * Fourteen-digit timestamp string, the largest value in a year-to-second layout.
	 */
	public final static String FOREVER_USEABLE_TIME = "99991231235959";
	public static final int TOP_BAR_SHOW_STATUS_THRESHOLD = 2;



	public static class IllegalChar {
		public final static String SPACE_FLAG = "_sflag_";
	}
	
	/**
	 * Empty holder with no constants.
	 */
	public static class Action {
	}

	/**
	 * Codes 20001 to 20003, kept apart from the CustomResult range.
	 */
	public static class RequestCode {
	    /**退出登陆*/
	    public static final int EXIT_ACC = 20001;

		public static final int REQ_CODE_CHOOSE_PIC = 20002;
		
		public static final int REQ_CREATE_NEW_ALBUM = 20003;
	}

	/**
	 * Result codes start at 100001, far from the RequestCode values and from the platform's
	 * RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	public static class CustomResult {
		public static final int DATA_DEL = 100001;
		public static final int DATA_ADD = 100002;
		public static final int DATA_DOWNLOAD_SUC = 100003;
	}

	/**
	 * Keys for Intent extras; lookups compare the exact string, so sender and receiver must use
	 * the same constant.
	 */
	public static class IntentKey {
		public static final String IS_MUL_CHOOSE = "is_mul_choose";
		public static final String IS_COPY_MODE = "is_copy_mode";

		public static final String THUMB_RELATIVE_PATH = "thumb_relative_path";
		public static final String FILE_ORIGINAL_NAME = "file_original_name";
		/**
		 * Each _LIST key pairs with a singular key for passing several items at once.
		 */
		public static final String FILE_ORIGINAL_NAME_LIST = "file_original_name_list";
		public static final String FILE_ENCODE_NAME = "file_encode_name";
		public static final String FILE_ENCODE_NAME_LIST = "file_encode_name_list";
		public static final String FILE_TYPE = "file_type";
		public static final String FILE_PATH = "file_path";
		public static final String FILE_PATH_LIST = "file_path_list";
		public static final String FILE_LEN = "file_len";
		public static final String FILE_LAST_MODIFIED = "file_last_modified";
		public static final String FILE_DIR = "file_dir";
		public static final String FILE_SIZE = "file_size";

		public static final String USER_ID = "user_id";
		public static final String IS_EXPEND_CAPACITY = "is_expend_capacity";
		public static final String TITLE = "title";
		public static final String HINT = "hint";

		public static final String ALBUM_NAME = "album_name";
		public static final String FOLDER_NAME_LIST = "folder_name_list";
		public static final String ALBUM_NAME_LIST = "album_name_list";

		public static final String OPERA_FAIL_FILE_NAME_LIST = "fail_file_name_list";
		public static final String OPERA_SUC_FILE_NAME_LIST = "suc_file_name_list";

		public static final String COUNT = "count";
		public static final String INDEX = "index";
		public static final String DATA_PWD = "data_pwd";
		public static final String IS_FROM_USER_CENTER = "is_from_user_center";
		public static final String UPLOAD_PERCENT = "upload_percent";
		public static final String UPLOAD_TIME = "upload_time";
		public static final String UPLOAD_TASK = "upload_task";
		public static final String UPLOAD_TASKS = "upload_tasks";
		public static final String USER_NAME = "user_name";
		//是否要显示传输管理小红点
		public static final String SHOW_TRANSFER_RED_DOT = "showRedDot";

		public static final String CMD = "cmd";
		public static final String JSON_STRING = "json_string";
		public static final String DATE = "date";
		public static final String DATE_TIME = "date_time";

		public static final String URL = "url";
		public static final String THUMB_URL = "thumb_url";
		public static final String FILE_URL_LIST = "file_url_list";

		public static final String CONTACT_ID = "contact_id";
		public static final String CONTACT_LIST = "contact_list";
		public static final String CLOUD_CONTACT_DETAIL = "cloud_contact_detail";
		public static final String CONTACT_JSON = "contact_json";
		public static final String CONTACT_DATA_SRC = "contact_data_src";
		/**
		 * The DUPL_ values are camelCase, unlike most snake_case values here, so literals used
		 * elsewhere must match that spelling.
		 */
		public static final String DUPL_ADDRESS_IDS = "duplAddressIds";
		public static final String DUPL_PHONE_NUM_IDS = "duplPhoneNumIds";
		public static final String DUPL_ORGANIZ_IDS = "duplOrganizIds";
		public static final String DUPL_NAMES = "duplNames";
		public static final String DUPL_EMAIL_IDS  = "duplEmailIds";
		public static final String PHONE_NUM_LIST = "phone_num_list";
		public static final String PHONE_NUM = "phone_num";
		public static final String APP_NAME = "app_name";
		public static final String DURATION = "duration";
		/**
		 * TASK_LIST's value is also camelCase.
		 */
		public static final String TASK_LIST = "taskList";

		//支付相关
		public static final String PRICE = "pkgPrice";
		public static final String UNION_ID = "unionId";
		public static final String SEND_TIME = "sendTime";
		public static final String SERVER_TIME = "serverTime";


	}

	/**
	 * These strings are extra values, not keys, and each begins with cmd_.
	 */
	public static class IntentValue {

		/** 启动提醒的Intent命令 */
		public static final String CMD_START_REMIND = "cmd_start_remind";
		/** 让通知栏重新显示的Intent命令 */
		public static final String CMD_SHOW_NOTIFICATION = "cmd_show_notification";
		/**
		 * 重置计数的Intent命令
		 */
		public static final String CMD_RESET_COUNT = "cmd_reset_count";
		/**
		 * 加入任务的Intent命令
		 */
		public static final String CMD_ADD_TASK = "cmd_add_task";
	}

	/** 存储路径 */
	public static class FolderPath {
		/** 下载文件夹 */
		public static final String DJ_DOWNLOAD_DIR = "/dj/download/";
		/** 缓存文件夹 */
		public static final String DJ_CACHE_TMP_FILE_DIR = "/dj/tmp/cache/";
		/**
		 * Nested under DJ_CACHE_TMP_FILE_DIR, so recursively deleting that folder removes these
		 * too; like every path here, it starts and ends with a slash.
		 */
		public static final String DJ_WALLPAPER_CACHE_TMP_FILE_DIR = "/dj/tmp/cache/wallpaper/";
		public static final String DJ_PIC_CACHE_TMP_FILE_DIR = "/dj/tmp/cache/pic/";

		/** 壁纸临时文件夹 */
		public static final String DJ_WALLPAPER_TMP_FILE_DIR = "/dj/tmp/wallpaper/";
		/**
		 * Lies under /dj/tmp/ but outside the cache subtree, so clearing the cache folder leaves
		 * it.
		 */
		public static final String DJ_PIC_TMP_FILE_DIR = "/dj/tmp/pic/";
		/**
		 * Also outside the cache subtree, one level below /dj/tmp/video/.
		 */
		public static final String DJ_VIDEO_THUMB_TMP_FILE_DIR = "/dj/tmp/video/thumb/";
		/** 程序发生异常闪退时保存日志的文件夹 */
		public static final String CRASH_DIR = "/dj/log/crash/";
	}

	/** 东极子目录名称 */
	public static class FolderName {
		/** 根目录 */
		public static final String FOLDER_DONGJI = "东极云盘";
		/** 联系人文件夹名字 */
		public static final String FOLDER_CONTACT = "联系人";
		/** 短信文件夹名字 */
		public static final String FOLDER_SMS = "短信";
		/** 通话记录文件夹名字 */
		public static final String FOLDER_CALL = "通话记录";
		/** 照片文件夹名字 */
		public static final String FOLDER_PICTURE = "照片";
		/** 文档文件夹名字 */
		public static final String FOLDER_DOC = "文档";
		/** 应用安装包文件夹名字 */
		public static final String FOLDER_APPS = "应用程序安装包";
		/** 音频文件夹 */
		public static final String FOLDER_AUDIO = "音频";
		/** 视频文件夹 */
		public static final String FOLDER_VIDEO = "视频";
		/** 壁纸文件夹 */
		public static final String FOLDER_WALLPAPER = "壁纸";
	}

}
