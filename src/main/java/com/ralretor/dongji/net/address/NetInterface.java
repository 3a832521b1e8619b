package com.ralretor.dongji.net.address;

/**
 * 网络接口地址
 */
public class NetInterface {


	/**
	 * 服务器地址，可由系统属性 dongji.server 指定
	 */
	private static final String SERVER = System.getProperty("dongji.server", "http://203.0.113.10:8080/CloudService");


	/**
	 * 用户登陆验证服务器-用户登陆
	 */
	public static final String USER_LOGIN = SERVER + "/10054.do";

	/**
	 * 版本检测
	 */
	public static final String VERSION_CHECK = SERVER + "/10056.do";


	/**
	 * 提交反馈意见服务器-FEEDBACK
	 */
	public static final String FEEDBACK = SERVER + "/10057.do";

	/**
	 * 检查应用是否存在
	 */
	public static final String CHECK_APP_EXIST = SERVER + "/10079.do";


	//个体账号
	/***
	 * 微信登陆
	 */
	public static final String WEIXIN_LOGIN = SERVER + "/10097.do";



	//互动服务器
	/**
	 * 下载程序APK文件名列表-互动服务器
	 */
	public static final String DOWNLOAD_APK_NAMES_LIST = SERVER + "/10082.do";


	/**
	 * 下载程序APK文件-互动服务器
	 */
	public static final String DOWNLOAD_APK_DATA = SERVER + "/10083.do";
	
	
	/**
	 * 上传程序APK文件名列表-互动服务器
	 */
	public static final String UPLOAD_APK_NAMES_LIST = SERVER + "/10081.do";
	
	/**
	 * 删除APK文件-互动服务器
	 */
	public static final String DELETE_APK_DATA = SERVER + "/10084.do";

	
	
	/**
	 * 下载程序APK文件失败-互动服务器
	 */
	public static final String NOTIFY_APK_DOWN_FAIL = SERVER + "/10085.do";
	
	/**
	 * 检测数据上传文件是否上传-互动服务器
	 */
	public static final String CHECK_BK_DATA_EXIST = SERVER + "/10086.do";
	
	
	
	/**
	 * 上传软件使用问题记录文件-互动服务器
	 */
	public static final String UPLOAD_CRASH_NOTE_FILE = SERVER + "/10090.do";
	

	/**
	 * 获取手机验证码-互动服务器
	 */
	public static final String GET_LOGIN_VERIFICATION_CODE = SERVER + "/10088.do";
	
	
	/**
	 * 短信验证码登录-互动服务器
	 */
	public static final String LOGIN_BY_SMS_VER_CODE = SERVER + "/10089.do";
	
	

	/**
	 * 注销账号验证用户登陆密码-互动服务器
	 */
	public static final String LOGOFF_ACC_VER_LOGIN_PWD = SERVER + "/10091.do";
	
	/**
	 * 查询账号注销状态-互动服务器
	 */
	public static final String QUERY_LOGOFF_STATUS = SERVER + "/10092.do";	
	
	/**
	 * 撤消账号注销申请-互动服务器
	 */
	public static final String REVOKE_LOGOFF_APPLY = SERVER + "/10093.do";
	
	/**
	 * 应用启动配置信息-开机引导页配置信息-互动服务器
	 */
	public static final String LAUNCH_CONFIG = SERVER + "/10094.do";
	
	
	/**
	 * 设置系统用户头像-上传头像
	 */
	public static final String UPLOAD_AVATAR = SERVER + "/10095.do";

	/**
	 * 设置系统用户头像-恢复默认头像
	 */
	public static final String RESUME_DEF_AVATAR = SERVER + "/10096.do";
	
		/**
	 * 账号注册——发送手机验证码
	 */
	public static final String REG_ACCOUNT_GET_PHONE_VERIFICATION_CODE = SERVER + "/10045.do";

	/**
	 * 验证手机验证码
	 */
	public static final String PHONE_VERIFICATION_CODE_CHECK = SERVER + "/10046.do";

	/**
	 * 设置用户登录密码 
	 */
	public static final String SAVE_USER_LOGIN_PWD = SERVER + "/10047.do";

	/**
	 * 修改绑定手机——发送手机验证码
	 */
	public static final String CHANGE_BIND_PHONE_NUM = SERVER + "/10048.do";

	
	
	/**
	 * 用户注册——用户名校验
	 */
	public static final String SAVE_USER_NAME_CHECK = SERVER + "/10052.do";

	
	
	/**
	 * 找回密码——发送手机验证码
	 */
	public static final String FIND_PWD_GET_PHONE_VERIFICATION_CODE = SERVER + "/10061.do";

	/**
	 * 找回密码——验证手机验证码
	 */
	public static final String FIND_PWD_VERIFICATION_CODE_CHECK = SERVER + "/10062.do";

	/**
	 * 找回密码——设置用户登陆密码
	 */
	public static final String FIND_PWD_SAVE_USER_LOGIN_PWD = SERVER + "/10063.do";

	/**
	 * 微信账号绑定——发送手机验证码
	 */
	public static final String BIND_WEIXIN_ACCOUNT_GET_PHONE_VERIFICATION_CODE = SERVER + "/10044.do";



	/**
	 * 重置密码——发送手机验证码
	 */
	public static final String RESET_PWD_GET_PHONE_VERIFICATION_CODE = SERVER + "/10064.do";

	/**
	 * 重置密码——验证手机验证码
	 */
	public static final String RESET_PWD_VERIFICATION_CODE_CHECK = SERVER + "/10065.do";

	/**
	 * 重置密码——设置用户登陆密码
	 */
	public static final String RESET_PWD_SAVE_USER_LOGIN_PWD = SERVER + "/10066.do";

	/**
	 * 变更绑定手机——验证原手机号
	 */
	public static final String CHANGE_BIND_PHONE_NUM_VER_OLD_PHONE_NUM = SERVER + "/10060.do";

	/**
	 * 变更绑定手机——验证登录密码
	 */
	public static final String CHANGE_BIND_PHONE_NUM_VER_LOGIN_PWD = SERVER + "/10059.do";

	/**
	 * 微信账号绑定——验证手机验证码
	 */
	public static final String BIND_WEIXIN_VER_CODE_CHECK = SERVER + "/10043.do";


	/**
	 * 会员套餐支付——查询安卓支付套餐
	 */
	public static final String QUERY_PKG_INFO = SERVER + "/10071.do";

	/**
	 * 会员套餐支付——通知自己服务器开始支付
	 */
	public static final String USER_PAY_REC = SERVER + "/10067.do";

	/**
	 * 会员套餐支付——创建支付宝支付订单
	 */
	public static final String CREATE_ALI_PAY_ORDER = SERVER + "/10069.do";

	/**
	 * 会员套餐支付——阿里支付成功
	 */
	public static final String NOTIFY_ALI_BUY_PKG_SUC = SERVER + "/10068.do";

	/**
	 * 会员套餐支付——删除服务器备份内容
	 */
	public static final String DELETE_CLOUD_DATA = SERVER + "/10070.do";


	/**
	 * 会员套餐支付——创建微信支付订单
	 */
	public static final String CREATE_WEIXIN_PAY_ORDER = SERVER + "/10072.do";


	/**
	 * 会员套餐支付——微信支付成功
	 */
	public static final String NOTIFY_WEIXIN_BUY_PKG_SUC = SERVER + "/10087.do";




	/**
	 * 上传联系人执行操作-会员服务器（不用于文件服务器备份）
	 */
	public static final String UPLOAD_CONTACT_DATA = SERVER + "/10073.do";

	/**
	 * 下载联系人操作数据-会员服务器（不用于文件服务器备份）
	 */
	public static final String LOAD_CONTACT_DATA = SERVER + "/10074.do";

	/**
	 * 上传短信文件操作数据-会员服务器（不用于文件服务器备份）
	 */
	public static final String UPLOAD_SMS_DATA = SERVER + "/10075.do";

	/**
	 * 下载短信文件操作数据-会员服务器（不用于文件服务器备份）
	 */
	public static final String LOAD_SMS_DATA = SERVER + "/10076.do";

	/**
	 * 上传通话记录操作数据-会员服务器（不用于文件服务器备份）
	 */
	public static final String UPLOAD_CALLLOG_DATA = SERVER + "/10077.do";

	/**
	 * 下载通话记录操作数据-会员服务器（不用于文件服务器备份）
	 */
	public static final String LOAD_CALLLOG_DATA = SERVER + "/10078.do";



	/**
	 * 此类为H5页面入口地址
	 */
	public class H5Page {
		/**
		 * 隐私政策
		 */
		public static final String PRIVACY_POLICY = "http://www.cloud-portal.example/privacy_policy_android.html";
		/**
		 * 用户协议
		 */
		public static final String USER_PROTOCOL = "http://www.cloud-portal.example/user_protocol_android.html";

		/**
		 * 注销协议
		 */
		public static final String LOGOFF_PROTOCOL = "http://www.cloud-portal.example/logoff_protocol_android.html";

		/**
		 * 帮助
		 */
		public static final String HELP = "http://www.cloud-portal.example/help_android.html";

		/**
		 * 云盘说明
		 */
		public static final String CLOUD_DISK_EXPLAIN = "http://www.cloud-portal.example/cloud_disk_explain.html";
	}

}
