/*
 * Shared constants: SharedPreferences file and key names, Intent and Bundle extra keys, JSON field
 * names, refresh outcome codes, hub status numbers, photo request codes and timeouts. In the base
 * classes of this package, only LOGIN_MOMENT_MESSAGE and LAST_LOGGEDINUSER are read, both by
 * initApplication.
 */
package com.ralvaren.base;

public class Constant {

	// 服务器地址
	public static final String PATH_TO_SERVER = System.getProperty("ralvaren.server", "https://api-1.hub-service.example:443/");

	// 这个是保存登录时的时刻信息
	public static final String LOGIN_MOMENT_MESSAGE = "login_moment_message";
	// 保存最后输入的帐号
	public static final String LAST_LOGGEDINUSER = "last_loggedinuser";
	// 保存最后使用的帐号的密码
	public static final String LAST_LOGGEDINUSER_PWD = "last_loggedinuser_pwd";
	// 保存记住密码选项的状态
	public static final String IS_REMEMBER_PWD = "is_remember_pwd";
	// 保存自动登录选项的状态
	public static final String IS_AUTO_LOGIN = "is_auto_login";
	public static final String HUB_STATUS = "hub_status";
	public static final String ALARM_HUB_ID = "alarm_hub_id";
	public static final String ALARM_STATUS = "alarm_status";
	// 用于记录当前HUB是否是双向控制
	public static final String TWO_WAY_STATUS = "two_way_status";
	public static final String ALARM_MOMENT_MESSAGE = "alarm_moment_message";
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_REG_TIME = "registration_time";
	public static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String CAMERA_PASSWORD = "camera_password";

	/**
	 * These are preference key names; BaseActivity.checkLang does not consult them and always
	 * applies Locale.US.
	 */
	public static final String SP_LANGUAGE_TYPE = "language_type";
	public static final String SP_LANGUAGE_TYPE_VALUE = "language_value";

	public static final String ISFIRSTIN = "isFirstIn";

	public static final String ZONEANDDEVICE = "zoneanddevice";
	public static final String HUBNAME = "hubName";
	public static final String HUBID = "hubId";
	public static final String LOCALHUBID = "localHubId";
	public static final String DEVICENAME = "deviceName";
	public static final String DEVICETYPE = "deviceType";
	public static final String DEVICELOCATION = "deviceLocation";
	public static final String ISADDOREDIT = "isAddOrEdit";
	public static final String CREATENEWHUB = "createNewHUB";
	public static final String ADDEXISTINGHUB = "addExistingHUB";

	public static final String SENSORORDEVICE = "sensorOrDevice";
	public static final String EVENTTRIGGER = "eventTrigger";
	public static final String EVENTTRIGGERBEAN = "eventTriggerBean";
	public static final String FROM = "from";
	public static final String SENSOR = "sensor";
	public static final String DEVICE = "device";
	public final static String SKYLINK_PUSHNOTE_DATA = "skylink_pushnote_data";
	/**
	 * JSON_DATA and DATA hold the same string, so either name reads the same key.
	 */
	public final static String JSON_DATA = "data";
	public static final String STATUS = "status";
	public static final String ERRNO = "errno";
	public static final String DEV_ID = "dev_id";
	/**
	 * REFRESH_WHAT and REFRESH_FAILURE_WHAT are 0 and 1, distinct values for the success and
	 * failure outcomes.
	 */
	public static final int REFRESH_WHAT = 0;
	public static final int REFRESH_FAILURE_WHAT = 1;
	public static final String PING="PING";
	// 2：没有Hub  3: 在线  4: 不在线
	public static final int HUB_IS_NULL = 2;
	public static final int HUB_IS_ON_LINE = 3;
	/**
	 * HUB_IS_OFF_LINE is 4, the same number BaseApp.getCameraUIDStatus returns for a null or
	 * unknown camera UID.
	 */
	public static final int HUB_IS_OFF_LINE = 4;

	public static final int PHOTO_SIZE = 300;

	/**
	 * PHOTO_REQUEST_TAKEPHOTO shares the value 1 with BaseActivity's permission request code.
	 * Activity results and permission results reach different callbacks, so the same number does
	 * not make them meet.
	 */
	public static final int PHOTO_REQUEST_TAKEPHOTO = 1;

	public static final int PHOTO_REQUEST_GALLERY = 2;

	public static final int PHOTO_REQUEST_CUT = 3;

	/**
	 * 2001 and 2004 lie outside the 1 to 3 photo codes, so one onActivityResult switch can tell
	 * all five apart.
	 */
	public static final int PHOTO_PICKED_WITH_DATA = 2001;

	public static final int PHOTO_PICKED_WITH_DATA_KITKAT = 2004;

	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Sender ID of the project at the push service.
	 */
	public static String SENDER_ID_test = "YOUR_SENDER_ID";

	public static final String DATA = "data";
	// 连接超时一分钟
	public static final int CONNECTION_TIMEOUT = 1000 * 60;
	public static final String F0000000 = "F0000000";
	/**
	 * Define a request code to send to Google Play services This code is
	 * returned in Activity.onActivityResult
	 */
	public final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
}
