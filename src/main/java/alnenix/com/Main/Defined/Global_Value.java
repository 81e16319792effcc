/*
 * Holds the app's shared state as public static fields of one class: feature switches, gateway and
 * session status, cached camera, sensor, room, scene and macro collections, request timing stamps,
 * and fixed lists of integer sensor type codes. Every feature switch copies one declared above it,
 * so all of them resolve to either UseWeather (true) or rtsp (false). The static block fills the
 * type-code lists once, when the class loads. Clear() puts a large part of the session state back
 * to its starting values, mostly by assigning new empty collections, so other classes must read
 * these fields again after calling it rather than keep references to the old objects.
 */
package alnenix.com.Main.Defined;

import android.graphics.Bitmap;
import android.os.CountDownTimer;

import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Global_Value {
	
	/**
	 * Seeds current_uid and current_uid_for_type when the class loads; Clear assigns neither, so
	 * after a Clear they keep the last uid stored.
	 */
	public static final int DEFAULT_UID = 0;
	public final static String HomeSecurity = "Home Security";
	public static final String OpenWeatherMapApiKey = "YOUR_OPENWEATHERMAP_API_KEY";
	public static final String masterKey = "MASTER_KEY_PLACEHOLDER";
	/**
	 * A primitive final boolean set from a literal is a compile-time constant, so other classes
	 * may have its value inlined when they are compiled; the boxed Boolean flags below are instead
	 * read at run time.
	 */
	public static final boolean useEzviz = true;
	/**
	 * rtsp is the root of the false chain: autoDel, DragTest, Onvif, getSwitchFunc, loginMenu,
	 * p2pStatus, tcp and every flag from forSiSolar down to MultiLogin resolve to it.
	 */
	public static final Boolean rtsp = false;
	/**
	 * UseWeather is the root of the true chain: switchallV2 through macroV1And, and forBluguard
	 * after them, all resolve to it, so changing this one value flips every one of them.
	 */
	public static final Boolean UseWeather = true;
	public static final Boolean autoDel = rtsp;
	//homemate版本控制
	public static final Boolean switchallV2        = UseWeather;
	public static final Boolean sunrinesunsetV2    = switchallV2;
	public static final Boolean pan26_all          = sunrinesunsetV2;
	public static final Boolean showTimer          = pan26_all;
	public static final Boolean interval           = showTimer;
	public static final Boolean useGatewayTimeMode = interval;
	public static final Boolean DragTest           = autoDel;
	public static final Boolean Onvif              = DragTest;
	public static final Boolean UseJsonGetUpdate   = useGatewayTimeMode;
	public static final Boolean getSwitchFunc      = Onvif;
	public static final Boolean loginMenu          = getSwitchFunc;
	public static final Boolean gatewayOfflineTip  = UseJsonGetUpdate;
	public static final Boolean p2pStatus          = loginMenu;
	public static final Boolean multiTriggerV1     = gatewayOfflineTip;
	public static final Boolean multiComps         = multiTriggerV1;
	public static final Boolean macroV1And         = multiComps;
	/**
	 * newCameraFunc, isNetworkAvailable and userFunc are not final; they only start from the
	 * chain's false value and can be reassigned at run time, while tcp between them stays fixed.
	 */
	public static       Boolean newCameraFunc      = p2pStatus;
	public static       Boolean isNetworkAvailable = p2pStatus;
	public static final Boolean tcp               = p2pStatus;
	public static       Boolean userFunc           = tcp;
	public static       boolean ezvizHasLogin      = false;

	//SIT版本
	public static final Boolean forBluguard        = macroV1And;
	/**
	 * forSiSolar takes tcp, not forBluguard, so it and every flag after it down to MultiLogin are
	 * false even though forBluguard just above is true.
	 */
	public static final Boolean forSiSolar         = tcp;
	public static final Boolean forUrmet           = forSiSolar;
	public static final Boolean forIOTicular       = forUrmet;
	public static final Boolean forAirLive         = forIOTicular;
	public static final Boolean forGERiOTX         = forAirLive;
	public static final Boolean forIBlink          = forGERiOTX;
	/**
	 * MultiLogin (false) is the starting value for most of the mutable Boolean fields below, and
	 * forBluguard (true) for the few that start true.
	 */
	public static final Boolean MultiLogin         = forIBlink;


	public final static String myAndroidId = "ANDROID_ID_PLACEHOLDER";
	
	public final static String noPushAndroidId = "";
	public static final double CloudVer=1.78;
	public static int remotePort=0;
	/**
	 * MAC starts as null, unlike androidID, longitude and latitude, which start as empty strings,
	 * so it must be checked for null before string use.
	 */
	public static String MAC;
	public static String androidID = "";
	public static String longitude = "";
	public static String latitude = "";


	public static Boolean weatherThemeMode = MultiLogin;
	/**
	 * weather and currentBitmap start as null and Clear does not reset either of them.
	 */
	public static Weather weather=null;
	public static int getWeathercount=0;
	public static int cloudCount=0;
	public static Bitmap currentBitmap=null;
	public static Boolean userlogin = MultiLogin;
	
	public static Boolean IPmode=MultiLogin;
	
	public static double gGatewayVersion = 0;
	public static String gGatewayVersion_date = "";
	public static String gGatewayVersion_date2 = "";
	public static int GatewayVersionInt = 0;
	public static int currentIface=0; // add for IPcam
	public static int DeviceMovingMode = 0; // add for SuperICam
	public static int SceneMovingMode = 0; // add for SuperICam
	/**
	 * rotation and gBuildinSiren both start at -1; Clear sets gBuildinSiren back to -1 but leaves
	 * rotation at its last value.
	 */
	public static int rotation = -1;
	public static int gBuildinSiren = -1; 
	public static int getdeviceCount=0;
	public static String gPlatform="";
	public static String mCameraRawCache = "";
	public static String tutkUuid="";
	public static String SUpwd ="";

	/**
	 * Clear assigns new empty lists to sCameraDevices and ezDeviceInfos, but leaves
	 * sRTSPCameraDevices, sOnvifCameraDevices and list with their contents.
	 */
	public static List<CameraDevice> sCameraDevices  = new ArrayList<>();
	public static List<EZDeviceInfo> ezDeviceInfos = new ArrayList<>();
	public static ArrayList<RTSPCameraDevice> sRTSPCameraDevices = new ArrayList<>();
	public static ArrayList<OnvifCameraModel> sOnvifCameraDevices = new ArrayList<>();

	public static ArrayList<String> list = new ArrayList<>();
	


	public static int lowBatteryVal = 0;

	
	public static long dataUpdateTimeStamp = 0;
	public static long NowTimeStamp = 0;
	public static int currentSeq = 0;
	public static int eventFailCount = 0;
	public static int checkbox = 0;
	public static int checkbox2 = 0;
	/**
	 * Clear does not reset the current uid or home id fields, so they survive a Clear.
	 */
	public static int current_uid = DEFAULT_UID;
	public static int current_uid_for_type = DEFAULT_UID;
	public static String current_homeid = "";
	public static String current_homeid_for_type = "";
	
	/**
	 * Clear puts most of these flags back to their starting value: false for those seeded by
	 * MultiLogin, true for gCheckFirmwareFlag, backFromWeb and ShouldUpdateHight;
	 * backFromFullScreenFragment is not touched.
	 */
	public static Boolean IsDataUpdateByMe = MultiLogin;
	public static Boolean gCheckFirmwareFlag = forBluguard;
	public static Boolean gGetGatewayVersionFlag = MultiLogin;
	public static Boolean IsInitialized = MultiLogin;
	public static Boolean ReconnectFlag = MultiLogin;
	public static Boolean firsteventEndFlag = MultiLogin;
	public static Boolean firsteventStartFlag = MultiLogin;
	public static Boolean backFromWeb = forBluguard;
	public static Boolean backFromFullScreenFragment=forBluguard;
	public static Boolean RemoveFailNodeFlag = MultiLogin;
	public static Boolean IsUpdating = MultiLogin;
	public static Boolean updateSuccessDialogShowing = MultiLogin;
	public static Boolean IsUsingWebSocket = MultiLogin;
	public static Boolean DebugMode = MultiLogin;
	public static Boolean ShouldUpdateHight = forBluguard;

	/**
	 * Clear resets P2PConnected and IsVibrating to false but leaves landScapeMode and shouldFinish
	 * as they are.
	 */
	public static Boolean landScapeMode = MultiLogin;
	public static Boolean shouldFinish = MultiLogin;
	public static Boolean P2PConnected = MultiLogin;
	public static Boolean IsVibrating = MultiLogin;

	public static Boolean setCheckBoxFlag = MultiLogin;

	public static Boolean checkTargetNameFlag = MultiLogin;
	public static Boolean checkUserDataFlag = MultiLogin;

	/**
	 * Clear does not reset isJap.
	 */
	public static Boolean isJap = MultiLogin;


	/**
	 * Clear assigns new collections to these fields instead of emptying them, so any object that
	 * kept a reference to an earlier collection still sees the old contents.
	 */
	public static LinkedList<Interface> interfaces = new LinkedList<Interface>();
	public static LinkedList<Device> devices = new LinkedList<Device>();
	public static List<Sensor> observers = new ArrayList<Sensor>();
	public static ArrayList<Sensor> sensors = new ArrayList<Sensor>();
	public static List<Sensor> sensors_not_in_room = new ArrayList<Sensor>();
	public static List<Sensor> sensors_can_add_to_scene = new ArrayList<Sensor>();
	public static List<Sensor> sensors_can_add_to_trigger = new ArrayList<Sensor>();
	public static Map<String, String> targetNames = new HashMap<String, String>();
	public static List<TargetData> targetDatas = new ArrayList<TargetData>();
	/**
	 * Clear does not reassign targetScenes, targetTypes or targetUsers, unlike targetNames and
	 * targetDatas beside them.
	 */
	public static List<TargetScene> targetScenes = new ArrayList<TargetScene>();
	public static List<TargetType> targetTypes = new ArrayList<TargetType>();
	public static List<TargetUser> targetUsers = new ArrayList<TargetUser>();
	public static CheckBoxInfo checkBoxInfo = new CheckBoxInfo();
	public static CheckBoxInfo2 checkBoxInfo2 = new CheckBoxInfo2();
	public static ArrayList<RegisterDevice> registerDevices = new ArrayList<>();
	/**
	 * Both start as null and Clear does not touch them.
	 */
	public static RegisterDevice mRegisteredDevice;
	public static SensorObservable sSensorObservable;
	public static ArrayList<RoomInfo> roomInfos = new ArrayList<RoomInfo>();
	public static List<SceneInfo> sceneInfos = new ArrayList<SceneInfo>();
	public static ArrayList<MacroInfo> macroInfos = new ArrayList<MacroInfo>();
	public static ArrayList<ScheduleInfo> scheduleInfos = new ArrayList<>();
	public static AlarmInfo alarmInfo = new AlarmInfo();

	/**
	 * Clear zeroes these counters except gAppLastRestart; it writes 0 to gDoSceneMode, whose
	 * starting value is -1, so a test for -1 only matches before the first Clear.
	 */
	public static int gSceneDoFlag = 0;	
	public static int gSceneSucessFlag = 0;
	public static int gTotalDevice = 0;
	public static int gSuccessDevice = 0;
	public static int gAppRestart = 0;
	public static int gAppLastRestart = 0;
	public static int gSceneDoLastFlag = 0;
	public static int gDoSceneMode = -1;
	public static int gEnableLock = 0; // 0 : disable , 1 : enable
    /**
     * Starts at -1 and Clear does not reset it.
     */
    public static int sunrisesunsetEnable = -1;

	/**
	 * Both counters are long, start at -1, and are not reset by Clear.
	 */
	public static long gJsonsetallNum = -1;
	public static long gUserdataNum = -1;
	
	/**
	 * gatewayInfo is not replaced by Clear, so its data outlives a Clear.
	 */
	public static GatewayInfo gatewayInfo = new GatewayInfo();

	/**
	 * Clear does not reset timezoneCode, cloudReportLevel or the Wi-Fi fields below.
	 */
	public static int timezoneCode = -1;
	public static int cloudReportLevel = 0;
	public static String WifiMode = "";
	public static String APssid = "";
	public static String STAssid = "";	
	public static String STApwd = "";
	public static Boolean connectSpeedTest = MultiLogin;
	public static int spanStart = 0;
	public static int spanEnd = 0;

	/**
	 * Clear empties all four of these strings.
	 */
	public static String interfaceString = ""; 
	public static String deviceString = "";
	public static String jsongetallString = "";
	public static String userdataString = "";

	/**
	 * The timing fields are boxed Long; Clear zeroes tutkTime, orbLanTime, orbOidTime and the
	 * getdataTime pair, while every request and solve pair below keeps its last values.
	 */
	public static Long tutkTime = (long) 0;
	public static Long orbLanTime = (long) 0;
	public static Long orbOidTime = (long) 0;


	public static Long getdataTime_start = (long) 0;
	public static Long getdataTime_end = (long) 0;

	public static Long getswversionRequestTime_start = (long) 0;
	public static Long getswversionRequestTime_end = (long) 0;

	public static Long getBuildinSirenRequestTime_start = (long) 0;
	public static Long getsBuildinSirenRequestTime_end = (long) 0;

	public static Long getInterfaceRequestTime_start = (long) 0;
	public static Long getInterfaceRequestTime_end = (long) 0;
	public static Long getInterfaceSolveTime_start = (long) 0;
	public static Long getInterfaceSolveTime_end = (long) 0;

	public static Long getDeviceRequestTime_start = (long) 0;
	public static Long getDeviceRequestTime_end = (long) 0;
	public static Long getDeviceSolveTime_start = (long) 0;
	public static Long getDeviceSolveTime_end = (long) 0;

	public static Long jsongetallRequestTime_start = (long) 0;
	public static Long jsongetallRequestTime_end = (long) 0;
	public static Long jsongetallSolveTime_start = (long) 0;
	public static Long jsongetallSolveTime_end = (long) 0;

	public static Long userdataRequestTime_start = (long) 0;
	public static Long userdataRequestTime_end = (long) 0;
	public static Long userdataSolveTime_start = (long) 0;
	public static Long userdataSolveTime_end = (long) 0;

	public static Long eventRequestTime_start = (long) 0;
	public static Long eventRequestTime_end = (long) 0;
	public static Long eventSolveTime_start = (long) 0;
	public static Long eventSolveTime_end = (long) 0;
	

	/**
	 * startTime and endTime start as null, unlike the other Long fields, so they must be assigned
	 * before any arithmetic unboxes them.
	 */
	public static Long startTime;
	public static Long endTime;
	public static String timezoneString = "";
	/**
	 * Clear resets these three failure flags to false; p2pType is left as it is.
	 */
	public static Boolean tutkFailed = MultiLogin;
	public static Boolean orbLanFailed = MultiLogin;
	public static Boolean orbOidFailed = MultiLogin;
	public static int p2pType=0;

	/**
	 * Both timers start as null and Clear neither cancels nor clears them, so a running timer
	 * keeps ticking after a Clear unless its owner cancels it.
	 */
	public static CountDownTimer showGatewaySirenTimer;
	public static Sensor GatewaySiren;
	public static String sunriseTime = "";
	public static  String sunsetTime="";


	public static Boolean onvifSearching = MultiLogin;
	public static Boolean loginFromWizard = MultiLogin;
	/**
	 * onvifSearching, loginFromWizard and sceneCameraShowing are not reset by Clear.
	 */
	public static CountDownTimer onvifSearchTimer;

	public static Boolean sceneCameraShowing = MultiLogin;

	public static int currentSceneCameraPosition=0;

	/**
	 * Both wizard fields start as null and Clear does not reset them.
	 */
	public static CameraDevice currentWizardCameraDevice;
    public static GatewayInfo currentWizardGatewayInfo;


    public static int currentSecurityMode = 1;//0為在家； 1為離家;
	public static String currentHostName = "";
	/**
	 * Starts at -1 and Clear does not reset it.
	 */
	public static int gatewayModel = -1;

	public static String port8080ip="";

	/**
	 * A primitive boolean, unlike most flags here; Clear resets it to false.
	 */
	public static boolean updateFirmwareByClick =false;


	/**
	 * The list references are final but their contents can still change; the static block fills
	 * them once at class load, and an add made anywhere else is seen by every user of the list.
	 */
	public final static ArrayList<Integer> SCENE_LEGAL_SENSOR = new ArrayList();
	public final static ArrayList<Integer> CONTROLABLE_SENSOR = new ArrayList();
	public final static ArrayList<Integer> AC_SENSOR = new ArrayList();
	public final static ArrayList<Integer> LEGAL_MACRO_TRIGGER_SENSOR = new ArrayList();
	public final static ArrayList<Integer> LEGAL_MACRO_TRIGGER_SENSOR_V2 = new ArrayList();
	public final static ArrayList<Integer> BATTERY_SENSOR = new ArrayList();

	static {
		// SCENE_LEGAL_SENSOR holds 17 codes, including 0, 1 and -4, in unsorted insertion order; a
		// contains check scans them one by one.
		SCENE_LEGAL_SENSOR.add(25);
		SCENE_LEGAL_SENSOR.add(23);
		SCENE_LEGAL_SENSOR.add(22);
		SCENE_LEGAL_SENSOR.add(26);
		SCENE_LEGAL_SENSOR.add(24);
		SCENE_LEGAL_SENSOR.add(41);
        SCENE_LEGAL_SENSOR.add(0);
        SCENE_LEGAL_SENSOR.add(31);
        SCENE_LEGAL_SENSOR.add(32);
        SCENE_LEGAL_SENSOR.add(33);
        SCENE_LEGAL_SENSOR.add(34);
        SCENE_LEGAL_SENSOR.add(35);
        SCENE_LEGAL_SENSOR.add(1);
        SCENE_LEGAL_SENSOR.add(36);
        SCENE_LEGAL_SENSOR.add(28);
        SCENE_LEGAL_SENSOR.add(-4);
        SCENE_LEGAL_SENSOR.add(47);

        /**
         * User control
         */
        CONTROLABLE_SENSOR.add(22);
        // All ten codes in CONTROLABLE_SENSOR also appear in SCENE_LEGAL_SENSOR.
        CONTROLABLE_SENSOR.add(24);
        CONTROLABLE_SENSOR.add(26);
        CONTROLABLE_SENSOR.add(31);
        CONTROLABLE_SENSOR.add(23);
        CONTROLABLE_SENSOR.add(36);
        CONTROLABLE_SENSOR.add(41);
        CONTROLABLE_SENSOR.add(25);

        CONTROLABLE_SENSOR.add(1);
        CONTROLABLE_SENSOR.add(-4);

        // AC_SENSOR holds 14 codes: the CONTROLABLE_SENSOR codes minus 1, plus 32, 33, 34, 42 and
        // 35; 42 is the only one not in SCENE_LEGAL_SENSOR.
        AC_SENSOR.add(22);
        AC_SENSOR.add(24);
        AC_SENSOR.add(26);
        AC_SENSOR.add(31);
        AC_SENSOR.add(23);
        AC_SENSOR.add(36);
        AC_SENSOR.add(41);
        AC_SENSOR.add(25);
        AC_SENSOR.add(32);
        AC_SENSOR.add(33);
        AC_SENSOR.add(34);
        AC_SENSOR.add(42);
        AC_SENSOR.add(35);
        AC_SENSOR.add(-4);


        // The trailing index comments match each code's position in this 26-entry list, for
        // example 28 at index 8, so inserting a code above them shifts every later position.
        LEGAL_MACRO_TRIGGER_SENSOR.add(29); //0  	  	 //button
        LEGAL_MACRO_TRIGGER_SENSOR.add(22); //1	  	 //smoke
        LEGAL_MACRO_TRIGGER_SENSOR.add(11); //2  	  	 //magnetic
        LEGAL_MACRO_TRIGGER_SENSOR.add(12); //3  	  	 //infrared
        LEGAL_MACRO_TRIGGER_SENSOR.add(13); //4  	  	 //glase break
        LEGAL_MACRO_TRIGGER_SENSOR.add(14); //5  	  	 //vibrate
        LEGAL_MACRO_TRIGGER_SENSOR.add(27); //6  	  	 //doorbell
        LEGAL_MACRO_TRIGGER_SENSOR.add(20); //7 can't do event
        LEGAL_MACRO_TRIGGER_SENSOR.add(28); //8  	  	 //keypad
        LEGAL_MACRO_TRIGGER_SENSOR.add(15); //9 can't do event
        LEGAL_MACRO_TRIGGER_SENSOR.add(17); //10 can't do event
        LEGAL_MACRO_TRIGGER_SENSOR.add(18); //11 can't do event
        LEGAL_MACRO_TRIGGER_SENSOR.add(19); //12  	  	 //exterior PIR
        LEGAL_MACRO_TRIGGER_SENSOR.add(21); //13 can't do event //interior PIR
        LEGAL_MACRO_TRIGGER_SENSOR.add(16); //14 can't do event //doorbell
        LEGAL_MACRO_TRIGGER_SENSOR.add(37);
        LEGAL_MACRO_TRIGGER_SENSOR.add(40); //key pad
        LEGAL_MACRO_TRIGGER_SENSOR.add(420); //Tractive sensor
        LEGAL_MACRO_TRIGGER_SENSOR.add(430); //Presence Sensor
        LEGAL_MACRO_TRIGGER_SENSOR.add(44);  //UPIC(44)
        LEGAL_MACRO_TRIGGER_SENSOR.add(45);  //SUIC(45)
        LEGAL_MACRO_TRIGGER_SENSOR.add(31);  //PIR
        LEGAL_MACRO_TRIGGER_SENSOR.add(-4);  //button
        LEGAL_MACRO_TRIGGER_SENSOR.add(48);  //Z-Wave Indoor Smoke Sensor
        LEGAL_MACRO_TRIGGER_SENSOR.add(50);  //Door Lock
        LEGAL_MACRO_TRIGGER_SENSOR.add(51);  //Door Lock Keypad

		// The V2 list repeats the first 17 codes of the list above in the same order, then 31, -4
		// and 48, for 20 entries; it leaves out 420, 430, 44, 45, 50 and 51.
		LEGAL_MACRO_TRIGGER_SENSOR_V2.add(29); //0  	  	 //button
		LEGAL_MACRO_TRIGGER_SENSOR_V2.add(22); //1	  	 //smoke
		LEGAL_MACRO_TRIGGER_SENSOR_V2.add(11); //2  	  	 //magnetic
		LEGAL_MACRO_TRIGGER_SENSOR_V2.add(12); //3  	  	 //infrared
		LEGAL_MACRO_TRIGGER_SENSOR_V2.add(13); //4  	  	 //glase break
		LEGAL_MACRO_TRIGGER_SENSOR_V2.add(14); //5  	  	 //vibrate
		LEGAL_MACRO_TRIGGER_SENSOR_V2.add(27); //6  	  	 //doorbell
		LEGAL_MACRO_TRIGGER_SENSOR_V2.add(20); //7 can't do event
		LEGAL_MACRO_TRIGGER_SENSOR_V2.add(28); //8  	  	 //keypad
		LEGAL_MACRO_TRIGGER_SENSOR_V2.add(15); //9 can't do event
		LEGAL_MACRO_TRIGGER_SENSOR_V2.add(17); //10 can't do event
		LEGAL_MACRO_TRIGGER_SENSOR_V2.add(18); //11 can't do event
		LEGAL_MACRO_TRIGGER_SENSOR_V2.add(19); //12  	  	 //exterior PIR
		LEGAL_MACRO_TRIGGER_SENSOR_V2.add(21); //13 can't do event //interior PIR
		LEGAL_MACRO_TRIGGER_SENSOR_V2.add(16); //14 can't do event //doorbell
		LEGAL_MACRO_TRIGGER_SENSOR_V2.add(37);
		LEGAL_MACRO_TRIGGER_SENSOR_V2.add(40); //key pad
		LEGAL_MACRO_TRIGGER_SENSOR_V2.add(31);  //PIR
		LEGAL_MACRO_TRIGGER_SENSOR_V2.add(-4);  //button
		LEGAL_MACRO_TRIGGER_SENSOR_V2.add(48);  //Z-Wave Indoor Smoke Sensor

		// Each of the ten battery codes also appears in both macro trigger lists.
		BATTERY_SENSOR.add(11);
		BATTERY_SENSOR.add(12);
		BATTERY_SENSOR.add(13);
		BATTERY_SENSOR.add(14);
		BATTERY_SENSOR.add(15);
		BATTERY_SENSOR.add(17);
		BATTERY_SENSOR.add(20);
		BATTERY_SENSOR.add(27);
		BATTERY_SENSOR.add(28);
		BATTERY_SENSOR.add(31);

	}

	/**
	 * Resets session state to its starting values for a fresh session; uid, home id, gateway info,
	 * timers, Wi-Fi fields and several flags and lists are left as they are.
	 */
	public static void Clear()
	{
		gGatewayVersion = 0;
		GatewayVersionInt = 0;
		currentIface = 0;
		DeviceMovingMode = 0;
		gPlatform = "";
		mCameraRawCache = "";
		// A new list is assigned instead of calling clear(), so a list someone captured earlier
		// keeps its camera entries.
		sCameraDevices  = new ArrayList<CameraDevice>();
		ezDeviceInfos = new ArrayList<>();

		gSceneDoFlag = 0;	
		gSceneSucessFlag = 0;
		gTotalDevice = 0;
		gSuccessDevice = 0;
		gAppRestart = 0;
		gSceneDoLastFlag = 0;
		gDoSceneMode = 0;
		gEnableLock = 0;
		dataUpdateTimeStamp = 0;
		NowTimeStamp = 0;
		currentSeq = 0;
		eventFailCount = 0;
		// These assignments mostly restore the starting values: false for flags seeded by
		// MultiLogin, true for gCheckFirmwareFlag, backFromWeb and ShouldUpdateHight, which were
		// seeded by forBluguard.
		IsDataUpdateByMe = false;
		IPmode= false;
		gCheckFirmwareFlag = true;
		gGetGatewayVersionFlag = false;
		gBuildinSiren = -1;
		IsInitialized = false;
		ReconnectFlag = false;
		firsteventEndFlag = false;
		firsteventStartFlag = false;
		backFromWeb = true;
		RemoveFailNodeFlag = false;		
		IsUpdating = false;
		updateSuccessDialogShowing = false;
		IsUsingWebSocket = false;
		DebugMode = false;		
		ShouldUpdateHight = true;
		connectSpeedTest = false;
		P2PConnected = false;
		IsVibrating = false;
		setCheckBoxFlag = false;
		checkTargetNameFlag = false;
		checkUserDataFlag = false;
		interfaces = new LinkedList<Interface>();
		devices = new LinkedList<Device>();
		observers = new ArrayList<Sensor>();
		sensors = new ArrayList<Sensor>();
		sensors_not_in_room = new ArrayList<Sensor>();
		sensors_can_add_to_scene = new ArrayList<Sensor>();
		sensors_can_add_to_trigger = new ArrayList<Sensor>();		
		targetNames = new HashMap<String, String>();
		targetDatas = new ArrayList<TargetData>();
		registerDevices = new ArrayList<RegisterDevice>();
		roomInfos = new ArrayList<RoomInfo>();
		sceneInfos = new ArrayList<SceneInfo>();
		macroInfos = new ArrayList<MacroInfo>();
		scheduleInfos = new ArrayList<>();
		alarmInfo = new AlarmInfo();

		interfaceString = "";
		deviceString = "";
		jsongetallString = "";
		userdataString = "";
		tutkTime = (long) 0;
		orbLanTime = (long) 0;
		orbOidTime = (long) 0;
		getdataTime_start = (long) 0;
		getdataTime_end = (long) 0;
		tutkFailed = false;
		orbLanFailed = false;
		orbOidFailed = false;
		updateFirmwareByClick = false;		
		// Resets userlogin to its starting false value.
		userlogin = false;
		checkBoxInfo = new CheckBoxInfo();
		checkBoxInfo2 = new CheckBoxInfo2();		
	}
}
