/*
 * Integer codes, grouped by name, for commands and message events used elsewhere in the program.
 * They are compile-time constants, so callers inline the values, and every class using them must
 * be recompiled after a value changes. They are not declared in numeric order, and no two
 * constants here share a value. That matters because two codes with the same value cannot both be
 * case labels in one switch.
 */
package alnenix.com.Main.Defined;

public class Command {
	/**
	 * Codes 0 to 35 are assigned without gaps in declaration order.
	 */
	public final static int JSONGETALL = 0;
	public static final int DELETE_REGISTER_DEVICE = 1;
	public static final int GET_GATEWAY_VERSION = 2;
	public static final int CHECK_FIRMWARE = 3;
	public static final int UPDATE_FIRMWARE = 4;
	public static final int GET_FIRMWARE_UPDATE_STATUS = 5;
	public static final int GET_INTERFACE = 6;
	public static final int GET_PLATFORM = 7;
	public static final int GET_DEVICE = 8;
	public static final int JSONSETALL = 9;
	public static final int INITIAL = 10;
	public static final int EVENT_RECEIVE = 11;
	public static final int GET_EVENT = 12;
	public static final int JSONDEL = 13;
	public static final int REGISTER = 14;
	public static final int GET_TIME_ZONE = 15;
	public static final int GET_WIFI_MODE = 16;
	public static final int GET_WIFI_SSID = 17;
	public static final int REBOOT = 18;
	public static final int BACKUP = 19;
	public static final int RESTORE = 20;
	public static final int DOSAVE = 21;
	public static final int DOINCLUDE = 22;
	public static final int DOEXCLUDE = 23;
	public static final int DOSECURITY = 24;
	public static final int DOABORT = 25;
	public static final int SET_USER_INFO = 26;
	public static final int MAKE_TOAST = 27;
	public static final int ALARM_UPDATE = 28;
	public static final int CAMERA_RECORD = 29;
	public static final int CAMERA_RECONNECT = 30;
	public static final int CAMERA_QUALITY = 31;
	public static final int CAMERA_SECURITY = 32;
	public static final int P2P_CONNECT_FAIL = 33;
	public static final int GET_NTP_SERVER = 34;
	public static final int GET_NTP_SYNCTIME = 35;
	/**
	 * Values 56 to 58 continue after the 37 to 55 block declared further down.
	 */
	public static final int GET_ONE_DEVICE = 56;
	public static final int SET_ASSOCIATE_V2 = 57;
	public static final int REMOVE_ASSOCIATE_V2 = 58;
	

	/**
	 * 62 to 65 follow 59 to 61, which are declared further down.
	 */
	public static final int GET_DAY_LIGHT_SAVING = 62;
	public static final int GET_SAVING_TIME = 63;
	public static final int GET_SSID_LIST = 64;
	public static final int ImagePicker = 65;
	
	
	/**
	 * Declared among the 212 to 222 group but has the value 259, which falls in the 248 to 277
	 * block.
	 */
	public static final int GET_AUTH_CODE_CHECK = 259;
	
	/**
	 * 212 to 217 run without gaps; 218 to 222 are declared further down, and 223 to 226 are not
	 * assigned.
	 */
	public static final int SET_PAN27_MODBUS = 212;
	public static final int GET_USERCODE_V2 = 213;
	public static final int SET_USERCODE_V2 = 214;
	public static final int REMOVE_ALL_DEVICES = 215;
	public static final int REMOVE_ALL_DEVICES_V2 = 216;
	public static final int SET_PAN27_CURTAIN_DISTANCE = 217;
	public static final int ORIENTATION_REVERSE_LANDSCAPE = 222;
	/**
	 * 227 to 236 are declared mostly in descending order; 237 and 238 come later.
	 */
	public static final int GET_ENABLE_LOCK = 234;
	public static final int SET_ENABLE_LOCK = 235;
	public static final int GET_CHECKBOX2 = 236;
	public static final int UPDATE_TARGET_TYPE = 233;
	public static final int SET_SUPWD = 232;
	public static final int GET_SUPWD = 231;
	public static final int GET_REGISTERDEVICE = 230;
	public static final int DEL_REGISTERDEVICE = 229;
	public static final int GET_WEATHER = 228;
	public static final int CRASH_LOG = 227;
	public static final int GET_CHECKBOX = 220;
	public static final int SET_ZIGBEE_USERCODE = 221;
	/**
	 * 79 to 99 skip 82 and 94; these unassigned values can take new codes.
	 */
	public static final int GET_S_KEY = 79;
	public static final int GET_ACTIVATION_KEY = 80;
	public static final int RESET_ZWAVE = 81;
	public static final int GET_IP = 83;
	public static final int SET_ACTIVATION_KEY_TO_GATEWAY = 84;
	public static final int GET_ACTIVATION_KEY_FROM_GATEWAY = 85;
	public static final int GET_TUTK_UUID = 86;
	public static final int GET_SUNRISE_TRIGGER_TIME = 87;
	public static final int GET_SUNSET_TRIGGER_TIME = 88;
	public static final int SET_SUN_STATUS = 89;
	public static final int GET_SUNRISE_SUNSET_ENABLE = 90;
	public static final int GET_LONGITUDE = 91;
	public static final int GET_LATITUDE = 92;
	public static final int GET_ALL_DEVICE = 93;
	public static final int GET_BUILDIN_SIREN = 95;
	public static final int SET_THERMOSTAT_V2 = 96;
	public static final int GET_SOCKET_ADDRESS = 97;
	public static final int GET_SOCKET_PORT = 98;
	/**
	 * 99 and 100 are also what values that CameraDevice sends to its handler, so a handler that
	 * receives both kinds of message cannot tell them apart by what alone.
	 */
	public static final int GET_SOCKET_COMMIT = 99;
	/**
	 * 37 to 55 are declared in descending order; 36, 46 and 47 are not assigned.
	 */
	public static final int SET_ASSOCIATE = 45;
	public static final int GET_ASSOCIATE_GROUP_NUMBER = 44;
	public static final int GET_MULTIASSOCIATE = 43;
	public static final int GET_ASSOCIATE = 42;
	public static final int UPDATE_TARGET_DATA = 41;
	public static final int JSONGETUSERDATA = 40;
	public static final int JSONSETUSERDATA = 39;
	public static final int SET_CONFIG = 38;
	public static final int GET_CONFIG = 37;
	public static final int SET_CONFIG_V2 = 55;
	public static final int GET_CONFIG_V2 = 54;
	public static final int JSONRENAME = 53;
	public static final int FIRMWARE_UPDATE_SUCCESS = 52;
	public static final int IR_PORT = 51;
	public static final int TRY_RECONNECT = 50;
	public static final int NETWORK_ERROR = 49;
	public static final int UPDATE_COLOR = 48;
	/**
	 * 201 to 211 are spread over several groups; 200 and below down to 100 are not assigned.
	 */
	public static final int DISSMISS_PROGRESS = 207;
	public static final int USERCODE_GET = 208;
	public static final int USERCODE_SET = 209;
	public static final int USERCODE_REMOVE = 210;
	public static final int VIBRATE = 211;
	
	public static final int UPDATE_SENSOR_NAME = 206;
	public static final int HIDE_KEYBOARD = 59;

	public static final int GET_AUTH_CODE = 201;

	public static final int UPDATE_NOWTIME = 60;

	public static final int RE_LOGIN = 61;
	public static final int GET_DO_SCENE_MODE = 218;
	public static final int SET_DO_SCENE_MODE = 219;
	
	public static final int UPDATE_TARGET_SCENE = 77;
	public static final int SET_CHECKBOX = 76;
	public static final int ORIENTATION_UPDARTE = 78;
	
	/**
	 * 69 and 71 to 78 are split across two groups; 70 and 75 are not assigned.
	 */
	public static final int ORIENTATION_UNSPECIFIED = 73;
	public static final int ORIENTATION_PORTRAIT_LOCK = 74;
	public static final int ORIENTATION_PORTRAIT = 72;
	public static final int ORIENTATION_LANDSCAPE = 71;
	public static final int SHOW_PROGRESS = 69;
	public static final int UPDATE_SENSORS = 202;
	public static final int GET_MAC = 203;
	public static final int START = 204;
	public static final int TEST_CONNECT = 205;
	
	public static final int CameraTest = 237;
	public static final int YALE_USERCODE_RESP = 238;
	
	/**
	 * 255 and 258 sit apart from 245, the other code whose name shares the prefix.
	 */
	public static final int ONVIF_SNAPSHOT_NO_SAVE = 255;
	public static final int ONVIF_SNAPSHOT_NO_SAVE_FAIL = 258;
	public static final int GET_PAW01_WIFI_INFO = 263;
	
	public static final int CHECK_FIRMWARE_LOGIN = 276;
	public static final int GET_HOST_NAME = 272;
	public static final int GET_SECURITY_MODE = 271;
	public static final int GET_STA_PWD = 274;
	public static final int GATEWAY_NOT_ONLINE = 275;
	
	/**
	 * 260 to 277 are all assigned, though declared out of order across several groups.
	 */
	public static final int THERMOSTAT_STATUS_UPDATE = 261;
	public static final int PAW01_WIFI_SCAN = 262;
	public static final int SHOW_SPEED_DIALOG = 265;
	public static final int DISMISS_SPEED_DIALOG = 266;
	public static final int TUTK_CAMERA_SEARCH_SSID = 267;
	public static final int REBOOT_USB_DONGLE = 264;
	public static final int WIZARD_ADD_CAMERA = 269;

	public static final int TUTK_CAMERA_SSID_LIST = 268;
	
	public static final int DISCONNECT_CLOUD = 260;
	/**
	 * 240 to 257 skip 246 and 247; 239 is not assigned either.
	 */
	public static final int GET_SUNRISE_V2 = 240;
	public static final int GET_SUNSET_V2 = 241;
	public static final int CHECK_SD_CARD = 249;
	public static final int GET_MEDIA_FILE = 248;
	public static final int CHECK_JSON_UPDATE = 251;
	public static final int GET_ONVIF_LIST = 243;
	public static final int UPDATE_ONVIF_LIST = 244;
	public static final int ONVIF_SNAPSHOT = 245;
	public static final int STORAGE_REQUEST = 242;
	public static final int JSON_GET_UPDATE_WIZARD = 256;
	public static final int JSON_GET_UPDATE = 250;
	public static final int UPDATE_Scene_schedule_time = 257;
	public static final int UPDATE_TARGET_USER = 277;

	public static final int SET_LASTBEATTIME = 270;
	public static final int GET_ZENVIVIO_UUID = 254;
	public static final int START_HANDLE_EVENT = 252;
	public static final int DEL_DEVICE = 253;
	public static final int SET_HOST_NAME = 273;
	
	/**
	 * 279 to 282 end the range; 278 is the only value from 248 upward that is not assigned.
	 */
	public static final int SET_CLOUD_REPORT_LEVEL = 282;
	public static final int EZVIZ_LOGIN = 280;

	public static final int EZVIZ_LOGOUT = 281;
	public static final int ONVIF_SEARCH = 279;
	
	
}
