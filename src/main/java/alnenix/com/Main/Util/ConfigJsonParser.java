/*
 * Turns gateway replies into the app's global state and tells the screens what changed.
 * handleResponse is the hub: it switches on a numeric command code, stores parsed values in
 * Global_Value fields, sends LocalBroadcastManager intents whose cmd extra tells each named
 * receiver what happened, and often issues the next NetworkManager request, so one reply drives
 * the next. The full configuration reply (command 0) is cached to a file and parsed on a
 * background thread into rooms, scenes, macros and schedules, which are resolved against the
 * sensor list that updateSensors builds from the interface tree. restoreGatewayInfo and
 * refreshUserdata replay cached replies through handleResponse when the stored version numbers
 * still match. Gateways with GatewayVersionInt 2 or more key targets by home_id and older ones by
 * interface uid, and targets that no longer resolve are kept as placeholders or, with autoDel on,
 * sent back for deletion.
 */
package alnenix.com.Main.Util;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.app.Activity;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;
import android.annotation.SuppressLint;

import app.macro.DeviceFragment;
import app.macro.MacroFragment;
import app.macro.MainFragment;
import app.macro.SceneFragment;
import app.macro.SettingFragment;
import app.network.NetworkManager;
import app.sensor.ui.OnvifFragment;
import app.sensor.ui.SensorDetailFragment;
import app.macro.LoginFragment;
import app.sensor.ui.CurtainSensorFragment;
import app.sensor.ui.MeterSensorFragment;
import app.sensor.ui.RemoteControlFragment;
import app.sensor.ui.ThermostatFragment;
import com.bluguard.smarthome.R;

import alnenix.com.Main.Defined.Channel;
import alnenix.com.Main.Defined.Device;
import alnenix.com.Main.Defined.GatewayInfo;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.Interface;
import alnenix.com.Main.Defined.NTP;
import alnenix.com.Main.Defined.SceneInfo;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.Defined.WifiInfo;
import alnenix.com.Main.Defined.AlarmInfo;
import alnenix.com.Main.Defined.CameraDevice;
import alnenix.com.Main.Defined.MacroInfo;
import alnenix.com.Main.Defined.OnvifInfo;
import alnenix.com.Main.Defined.RegisterDevice;
import alnenix.com.Main.Defined.ScheduleInfo;
import alnenix.com.Main.Defined.TargetData;
import alnenix.com.Main.Defined.TargetScene;
import alnenix.com.Main.Defined.TargetType;
import alnenix.com.Main.Defined.TargetUser;
import alnenix.com.Main.Defined.Weather;
import alnenix.com.Main.Wizard.camera.GatewayPickFragment;
import alnenix.com.Main.view.DialogHelper;
import alnenix.com.Main.Defined.BuildinSiren;
import alnenix.com.Main.Defined.SensorComps;
import alnenix.com.Main.Defined.Trigger;
import alnenix.com.Main.Defined.RoomInfo;
import alnenix.com.Main.Defined.OnvifCameraModel;
import alnenix.com.Main.Defined.RTSPCameraDevice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.LinkedList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state: every member is static and reads or replaces the static collections and
 * flags of Global_Value, both on the caller's thread and on the thread started for command 0. The
 * methods rely on call order rather than on shared locks: updateSensors must fill
 * Global_Value.sensors before rooms, scenes and macros are parsed, because those parsers look
 * sensors up by interface, device uid and channel and fall back to placeholders or deletion
 * requests when nothing matches.
 */
public class ConfigJsonParser {

	/**
	 * Scans candidate ids upward from 1 and returns the first one that no scene in the list uses,
	 * checking every scene for each candidate. For scenes with ids 1, 2 and 4 it returns 3; an
	 * empty list returns 1 at once. reassignDuplicateSceneIds calls it with the very list it is
	 * renumbering, so an id handed out earlier in the same pass already counts as taken.
	 */
	public static int findFreeSceneId(ArrayList<SceneInfo> _scenes) {
		int index_scene = 0;
		for(index_scene = 1; index_scene < 100; index_scene++) {
			Boolean exist = false;
			for(SceneInfo _s : _scenes) {
				if(index_scene == _s.ID) {
					exist = true;
					break;
				}
			}
			
			if(!exist) {
				return index_scene;
			}
		}
		
		// Reached only when every id from 1 to 99 appears in the list; the search never goes
		// beyond 99.
		return 1;
	}
	
	/**
	 * Decides between replaying the cached full configuration and asking the gateway for a fresh
	 * one. The cache file name is the gateway uid plus "_jsongetall", the same name handleResponse
	 * writes for command 0. updateSensors calls this once the device list is complete, so that a
	 * replayed configuration is resolved against the fresh sensors.
	 */
	public static void restoreGatewayInfo(final Context ctx) {
		String key = Global_Value.gatewayInfo.uid;
		
		// The cached text is read before the decision, so the emptiness and failure-text checks
		// below look at what command 0 last stored for this gateway.
		String setallstr = HomeUtils.readDocumentFile(key+"_jsongetall");
		Log.e("AppLog", "Global_Value.gJsonsetallNum: "+ Global_Value.gJsonsetallNum);
		Log.e("AppLog", "LocalStorageManager.getJsonsetallNum(ctx, key): "+ AppPrefs.getJsonSetAllNum(ctx, key));
		
		// Any of three conditions forces a fresh request instead of a replay: the configuration
		// number last reported by the gateway (gJsonsetallNum) differs from the one stored in
		// AppPrefs for this gateway, the cache file is empty, or it holds the failure text. For
		// example, gateway number 12 against stored 11 fetches again, while 12 against 12 with a
		// cached reply replays it.
		if(Global_Value.gJsonsetallNum != AppPrefs.getJsonSetAllNum(ctx, key) ||
				setallstr.isEmpty() ||
				setallstr.equals("jsongetall failed")){
			// The new number is stored before the fresh reply arrives and only when it is
			// positive, so a zero number never overwrites the stored one; once command 0 caches
			// the reply, the next restore finds a match.
			if(Global_Value.gJsonsetallNum>0)
				AppPrefs.setJsonSetAllNum(ctx, key, Global_Value.gJsonsetallNum);
			NetworkManager.requestJsonAllRefresh(ctx);
			return;
		}
		
		// Marks the start of the command 0 timing; handleResponse records the end and solve times
		// in the matching Global_Value fields. The id -1 and the empty extra are not read by
		// command 0.
		Global_Value.jsongetallRequestTime_start = System.currentTimeMillis();
		handleResponse(setallstr, 0, ctx, -1, "");

	}
	
	/**
	 * Reads the JSON form of the gateway status (command 250) and copies each key that is present
	 * into Global_Value, broadcasting to the settings screen where the value is shown there. A
	 * missing key keeps the previous value, but a value that fails to parse throws to the outer
	 * catch and skips every key checked after it. After the try block the follow-up requests for
	 * weather, interfaces, checkboxes and host name are sent even when parsing failed, except when
	 * WifiMode held "(null)", whose early return skips them.
	 */
	private static void parseGatewayVersion(Context ctx, String str) {
		Global_Value.getswversionRequestTime_end = System.currentTimeMillis();
		try {

			JSONObject json_parser = new JSONObject(str);
			if(json_parser.has("swversion")){
				String mSwversion = json_parser.getString("swversion");
				try {
					// The version is the text before the first ':'. For "2.1:api" it parses to 2.1
					// and GatewayVersionInt becomes 2, which selects the newer code paths
					// throughout this class.
					Global_Value.gGatewayVersion = Double.parseDouble(mSwversion.split(":")[0]);
				}catch (NumberFormatException e) {
					// A version with more than one dot, such as "2.1.3", is not a valid double, so
					// only the first two dot-separated parts are joined and 2.1 is used. A version
					// with no dot at all throws here and ends the whole parse.
					String _swVersion = mSwversion.split(":")[0];
					Global_Value.gGatewayVersion = Double.parseDouble(_swVersion.split("\\.")[0] + "." + _swVersion.split("\\.")[1]);
				}
				Log.e("AppLog", "Global_Value.gGatewayVersion: "+ Global_Value.gGatewayVersion);
				Global_Value.GatewayVersionInt = (int)Global_Value.gGatewayVersion;
				Global_Value.gGetGatewayVersionFlag = true;
				// Version 2 and later use 0xff as the low-battery value and older gateways 0xee;
				// command 2 sets the same two values written as 255 and 238.
				if(Global_Value.GatewayVersionInt>= 2){
					Global_Value.lowBatteryVal = 0xff;
				}else{
					Global_Value.lowBatteryVal = 0xee;
				}
				// Takes everything after the version and removes only the first ':' that follows
				// it. For "2.1:api  rf" the stored text is "api  rf".
				Global_Value.gGatewayVersion_date = mSwversion.substring(mSwversion.split(":")[0].length()).replaceFirst(":", "");
				// The first space-separated word is kept, then the loop skips the empty strings
				// that runs of spaces leave in split and takes the next real word. For "api  rf"
				// split gives "api", "", "rf", so the combined value is "api rf". With only one
				// word the second part stays empty and the result ends in a space.
				String gAPIverion = Global_Value.gGatewayVersion_date.split(" ")[0];
				String gRFverion = "";
				try {
					for(int i = 1; i<Global_Value.gGatewayVersion_date.split(" ").length;i++){
						if(!Global_Value.gGatewayVersion_date.split(" ")[i].isEmpty()){
							gRFverion = Global_Value.gGatewayVersion_date.split(" ")[i];
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Global_Value.gGatewayVersion_date2 = gAPIverion+" "+gRFverion;
			}
			// The latitude text is stored even when empty, but a broadcast goes out only when it
			// is non-empty; a non-numeric value is stored first and then throws in parseFloat,
			// ending the parse.
			if(json_parser.has("setastclock_lat")){
				Global_Value.latitude = json_parser.getString("setastclock_lat");
				if(!Global_Value.latitude.isEmpty()){
					Bundle b = new Bundle();
					b.putString("cmd", "GET_LATITUDE");
					b.putFloat("latitude", Float.parseFloat(json_parser.getString("setastclock_lat")));
					Intent it = new Intent(SettingFragment.ACTION_NAME);
					it.putExtras(b);
					LocalBroadcastManager.getInstance(ctx).sendBroadcast(it);
				}
			}
			// Same handling as latitude, sent to settings as GET_LONGITUDE.
			if(json_parser.has("setastclock_lon")){
				Global_Value.longitude = json_parser.getString("setastclock_lon");
				if(!Global_Value.longitude.isEmpty()){
					Bundle b = new Bundle();
					b.putString("cmd", "GET_LONGITUDE");
					b.putFloat("longitude", Float.parseFloat(json_parser.getString("setastclock_lon")));
					Intent it = new Intent(SettingFragment.ACTION_NAME);
					it.putExtras(b);
					LocalBroadcastManager.getInstance(ctx).sendBroadcast(it);
				}
			}
			// The integer packs eight on/off settings, bit 0 first. The loop tests bits from 7
			// down to 0 and subtracts each power of two it can take, so 13 sets flags 3, 2 and 0
			// because 13 = 8 + 4 + 1. Values from 0 to 255 map exactly to their binary digits; a
			// negative value leaves every flag at 0.
			if(json_parser.has("jsonsetcheckbox")){
				int cbox = json_parser.getInt("jsonsetcheckbox");
				Global_Value.checkbox = cbox;
				int checkflag[] = {0,0,0,0,0,0,0,0};
				for(int i = checkflag.length-1;i>-1;i--){
					if(cbox>=Math.pow(2, i)){
						checkflag[i] = 1;
						cbox -= (int)Math.pow(2, i);
					}
				}
				
				// Each flag is copied only when it differs, and only the macro, room and scene
				// flags send an update broadcast to their screens, so an unchanged value causes no
				// refresh there. The settings screen still receives one updateCheckBox broadcast
				// afterwards in every case.
				if(checkflag[0] != Global_Value.checkBoxInfo.show_macro_scene) {
					Global_Value.checkBoxInfo.show_macro_scene = checkflag[0];
					
				}

				if(checkflag[1] != Global_Value.checkBoxInfo.clear_all) {
					Global_Value.checkBoxInfo.clear_all = checkflag[1];
				}

				if(checkflag[2] != Global_Value.checkBoxInfo.pro_macro){
					Global_Value.checkBoxInfo.pro_macro = checkflag[2];
					HomeUtils.sendUpdateBroadcast(ctx,100, MacroFragment.updateAction);
				}
				
				if(checkflag[3] != Global_Value.checkBoxInfo.pro_room){
					Global_Value.checkBoxInfo.pro_room = checkflag[3];
					HomeUtils.sendUpdateBroadcast(ctx,1, DeviceFragment.actionName);
				}
				
				if(checkflag[4] != Global_Value.checkBoxInfo.pro_scene){
					Global_Value.checkBoxInfo.pro_scene = checkflag[4];
					HomeUtils.sendUpdateBroadcast(ctx,1, SceneFragment.ACTION_SCENE);
				}
				
				if(checkflag[5] != Global_Value.checkBoxInfo.pro_schedule){
					Global_Value.checkBoxInfo.pro_schedule = checkflag[5];
				}
				if(checkflag[6] != Global_Value.checkBoxInfo.siren) {
					Global_Value.checkBoxInfo.siren = checkflag[6];
				}

				if(checkflag[7] != Global_Value.checkBoxInfo.user_lock) {
					Global_Value.checkBoxInfo.user_lock = checkflag[7];
				}
				
				Bundle b = new Bundle();
				b.putString("cmd", "updateCheckBox");
				Intent it = new Intent(SettingFragment.ACTION_NAME);
				it.putExtras(b);
				LocalBroadcastManager.getInstance(ctx).sendBroadcast(it);
			}
			// The text "(null)" makes the app request the Wi-Fi mode separately and return at
			// once, which skips every key below and the follow-up requests after the try block.
			// Otherwise anything from the first "<br>" onward is cut off before storing.
			if(json_parser.has("WifiMode")){
				String tmp= json_parser.getString("WifiMode");
				if(tmp.equals("(null)")){
					NetworkManager.requestWifiMode(ctx);
					return ;
				} else
					Global_Value.WifiMode = tmp.replaceAll("<br>.*", "");
			} 

			if(json_parser.has("AP_SSID")){
				Global_Value.APssid = json_parser.getString("AP_SSID");
			} 
			if(json_parser.has("STA_SSID")){
				Global_Value.STAssid = json_parser.getString("STA_SSID");
			} 
			// These two numbers are what restoreGatewayInfo and refreshUserdata compare with
			// AppPrefs to decide whether their cached replies can be replayed.
			if(json_parser.has("jsonsetall_number"))
				Global_Value.gJsonsetallNum = json_parser.getLong("jsonsetall_number");
			if(json_parser.has("jsongetuserdata_number"))
				Global_Value.gUserdataNum = json_parser.getLong("jsongetuserdata_number");

			if(json_parser.has("doscenemode"))
				Global_Value.gDoSceneMode = json_parser.getInt("doscenemode");

			if(json_parser.has("enableastclock"))
				Global_Value.sunrisesunsetEnable = json_parser.getInt("enableastclock");

			// The lock value is read twice, first as a number and then as a numeric string, each
			// inside its own catch, so either form is accepted and a failed read keeps the
			// previous value. The two broadcasts that follow are the same pair command 234 sends.
			if(json_parser.has("enablelock")){
				try {
					Global_Value.gEnableLock = json_parser.getInt("enablelock");
				} catch (Exception e) {
				}
				
				try {
					Global_Value.gEnableLock = Integer.parseInt(json_parser.getString("enablelock"));
				} catch (Exception e) {
				}
				
				Bundle bundle1 = new Bundle();
				bundle1.putInt("cmd", 234);
				Intent it_configsetlockget = new Intent(MainFragment.actionName);
				it_configsetlockget.putExtras(bundle1);
				LocalBroadcastManager.getInstance(ctx).sendBroadcast(it_configsetlockget);

				Bundle b = new Bundle();
				b.putString("cmd", "GET_ENABLE_LOCK");
				Intent it = new Intent(SettingFragment.ACTION_NAME);
				it.putExtras(b);
				LocalBroadcastManager.getInstance(ctx).sendBroadcast(it);
			}

			if(json_parser.has("SU_PASSWORD"))
				Global_Value.SUpwd = json_parser.getString("SU_PASSWORD");
			// The key includes its trailing colon. The MAC is stored uppercase with colons
			// removed, the same form command 203 produces.
			if(json_parser.has("eth:"))
				Global_Value.MAC = json_parser.getString("eth:").toUpperCase().replace(":", "");



			// Platform "PSC03" selects gateway model 0 and any other value model 1, as command 7
			// does; updateSensors also checks gPlatform when choosing the siren on older gateways.
			if(json_parser.has("PLATFORM_MODEL")) {
				Global_Value.gPlatform = json_parser.getString("PLATFORM_MODEL");
				if(Global_Value.gPlatform.equals("PSC03")) {
					HomeUtils.setGatewayModel(0);
				} else {
					HomeUtils.setGatewayModel(1);
				}
				
			}
			
			if(json_parser.has("use_buildin_siren")) {
				Global_Value.gBuildinSiren = json_parser.getInt("use_buildin_siren");
			}
			// The value is seconds since the epoch, multiplied by 1000 for Date and formatted as
			// hours and minutes in the device's default time zone; commands 240 and 241 do the
			// same with plain-text replies.
			if(json_parser.has("get_sunrise_time")){
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				long get_sunrise_time = json_parser.getLong("get_sunrise_time");
				Date date = new Date(get_sunrise_time*1000);
				Global_Value.sunriseTime = sdf.format(date);
			}
			if(json_parser.has("get_sunset_time")) {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				long get_sunset_time = json_parser.getLong("get_sunset_time");
				Date date = new Date(get_sunset_time*1000);
				Global_Value.sunsetTime = sdf.format(date);
			}
			
			// Stores both the numeric zone code and its GMT name from NTP, as command 15 does.
			if(json_parser.has("TZ")) {
				Global_Value.timezoneCode = json_parser.getInt("TZ");
				Global_Value.timezoneString = NTP.getTimeZoneGMTName(Global_Value.timezoneCode);
			}
			
			if(json_parser.has("CloudReportLevel")) {
				Global_Value.cloudReportLevel = json_parser.getInt("CloudReportLevel");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Weather is requested only when both coordinates are known, no weather has been loaded
		// yet and UseWeather is on; commands 91 and 92 apply the same test when one coordinate
		// arrives on its own.
		if(!Global_Value.longitude.isEmpty() && !Global_Value.latitude.isEmpty()){
			if(Global_Value.weather==null && Global_Value.UseWeather == true)
				NetworkManager.requestWeather(ctx);
		}
		// These requests sit outside the try so that interface and device loading continues after
		// a partial parse. requestCheckBox2 is sent only to gateways below version 2, where the
		// gateway version int read above decides it.
		GatewayInfo.updateGatewayInfos(ctx);
		NetworkManager.getInterface(ctx,0);
		NetworkManager.requestCheckBox(ctx);		
		if(Global_Value.GatewayVersionInt < 2)
			NetworkManager.requestCheckBox2(ctx);
		NetworkManager.requestHostName(ctx);
	}

	/**
	 * Gives a fresh id to scenes whose id is 0 or shared with another scene, changing the
	 * SceneInfo objects in place, and sends only the changed title and id pairs to the gateway in
	 * one setAllJsonUser call. On version 2 and later the scenes titled "Button 1" to "Button 4"
	 * are left out of both the duplicate check and the free-id search, so they keep their ids.
	 * parseSceneInfos calls this after every list it builds.
	 */
	public static void reassignDuplicateSceneIds(Context _ctx, ArrayList<SceneInfo> _scenes) {
		ArrayList<SceneInfo> _tmp = new ArrayList<SceneInfo>();
		for(int i = 0; i < _scenes.size(); i++) {
			SceneInfo _s = _scenes.get(i);
			if(Global_Value.GatewayVersionInt >= 2) {
				if(_s.title.equals("Button 1") ||
						_s.title.equals("Button 2") ||
						_s.title.equals("Button 3") ||
						_s.title.equals("Button 4")	) {
					continue;
				}
			}
			_tmp.add(_s);
		}
		try {
			JSONArray JSONScenes = new JSONArray();
			SceneInfo tmp1 = new SceneInfo();
			// For each scene i the inner loop looks for another scene j with the same id, or for
			// any scene whose id is 0; && binds tighter than ||, so the zero test ignores whether
			// j equals i. The scene found there (tmp1), not scene i, is the one renumbered.
			for(int i = 0; i < _tmp.size(); i++) {
				Boolean find = false;
				SceneInfo _s = _tmp.get(i);
				for(int j = 0; j < _tmp.size(); j++) {
					tmp1 = _tmp.get(j);
					if((_s.ID == tmp1.ID)&&(i!=j) || tmp1.ID == 0) {
						find = true;
						break;
					}
				}
				
				if(find) {
					// With scenes A(1), B(1), C(2): at i = 0 the search stops at B, and
					// findFreeSceneId returns 3 because 1 and 2 are in use, so B becomes 3. At i =
					// 1 and i = 2 no match remains, and the gateway receives a single entry, B
					// with id 3. Because ids change inside the loop, later iterations already see
					// the new values.
					tmp1.ID = findFreeSceneId(_tmp);
					
					try {
						JSONObject JSONScene = new JSONObject();
						JSONScene.put("title", tmp1.title);
						JSONScene.put("ID", tmp1.ID);
						JSONScenes.put(JSONScene);
					} catch(Exception e) {
					    e.printStackTrace();
					}
				}
			}
			
			// Nothing is sent when no id changed.
			if(JSONScenes.length() > 0) {
				JSONObject json_scene = new JSONObject();
				json_scene.put("scenes", JSONScenes);
				NetworkManager.setAllJsonUser(_ctx, json_scene);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds Global_Value.sensors from the interfaces' devices and channels, one Sensor per
	 * usable channel, then recomputes the trigger-capable subset and tells the sensor screens with
	 * cmd 202. With continueRestore it moves on to restoreGatewayInfo so the configuration is
	 * resolved against the new list; without it, MainActivity gets cmd 41. A null interface list
	 * still clears the sensors and runs everything after the build.
	 */
	public static void updateSensors(Context _ctx, LinkedList<Interface> ifaces, Boolean continueRestore) {
		Log.e("AppLog", "updateSensors");
		// Observers, sensors and the gateway siren are cleared first, so nothing from the previous
		// build stays in these fields.
		Global_Value.observers.clear();
		Global_Value.sensors.clear();
		Global_Value.GatewaySiren = null;
		if (ifaces != null) {
			// The gateway's own siren becomes the first sensor. On version 2 and later it needs
			// the built-in siren setting to be 1 and uses the first interface whose devname is
			// "ttyS0"; on older gateways it needs platform PSC03 with the siren checkbox on and
			// uses the first interface of protocol 1. The version tests exclude each other, so at
			// most one siren is added.
			if(Global_Value.GatewayVersionInt >= 2 && Global_Value.gBuildinSiren == 1 ){
				for (Interface itrfc : ifaces) {
					if (itrfc.devname.equals("ttyS0")){
						Device device_siren = new Device();
						device_siren.home_id = itrfc.home_id;
						Global_Value.GatewaySiren = new Sensor(_ctx, itrfc,
								 device_siren);
						Global_Value.sensors.add(Global_Value.GatewaySiren);
						break;
					}
				}
			}
				
			if(Global_Value.GatewayVersionInt < 2 && Global_Value.gPlatform.equals("PSC03") && Global_Value.checkBoxInfo.siren == 1) {
				for (Interface itrfc : ifaces) {
					if (itrfc.protocol == 1){
						Device device_siren = new Device();
						device_siren.home_id = itrfc.home_id;
						Global_Value.GatewaySiren = new Sensor(_ctx, itrfc,
								 device_siren);
						Global_Value.sensors.add(Global_Value.GatewaySiren);
						break;
					}
				}
			}

			try {
				for (Interface itrfc : ifaces) {
					for (Device dev : itrfc.devices) {
						LinkedList<Channel> channels = dev.getChannels();
						for (Channel channel : channels) {
							// skip channel 0 without functions on multi-channel devices
							if (channels.size() > 1 && channel.chid == 0
									&& channel.functype == 0
									&& channel.ctrltype == 0)
								continue;
							// this channel doesn't have any functions
							if (channel.functype == 0 && channel.ctrltype == 0)
								continue;

							// Channels already marked with function type 101 are left out;
							// pushTargetSettings and updateTargetTypes use the same value to hide
							// PAN26 channels 7 and 9.
							if (channel.functype == 101)
								continue;

							// PAN06 curtain: only channel 1 is used
							if (dev.isPan06_curtain && channel.chid != 1)
								continue;

							// On gateways below version 2, PAN26 channels 7 and 9 with function
							// type 26 are not listed; instead both their control and function
							// types are set to 101 on the gateway, the value that the check above
							// skips.
							Sensor sensor = new Sensor(_ctx, itrfc, channel, dev);
							if(Global_Value.GatewayVersionInt < 2 && sensor.getDevice().isPan26 && sensor.getChannel().functype == 26
									&& (sensor.getChannel().chid == 7 || sensor.getChannel().chid == 9)) {
								NetworkManager.setControlType(_ctx, sensor.getDevice().uid, sensor.getChannel().chid, 101);
								NetworkManager.setFunctionType(_ctx, sensor.getDevice().uid, sensor.getChannel().chid, 101);
							}else
								Global_Value.sensors.add(sensor);
						}

					}
				}
			} catch(ConcurrentModificationException e) {
				// A ConcurrentModificationException from one of the iterated lists ends the build
				// early and keeps the sensors added so far; the rest of the method still runs.
				e.printStackTrace();
			}
		}
		
		// Scene sensors and ONVIF cameras are derived from the finished sensor list, so these
		// calls must follow the build.
		HomeUtils.updateSceneSensors();
		HomeUtils.updateOnvifCameras(_ctx);
		// get sensors that can add to macro trigger
		Global_Value.sensors_can_add_to_trigger.clear();
		// A sensor is trigger-capable when its function type is in the legal list for its gateway
		// version; on older gateways function type 36 on a Pab04 device also qualifies.
		// updateTargetData repeats the same rule after reordering the sensors.
		for (Sensor sensor : Global_Value.sensors) {
			if(Global_Value.GatewayVersionInt < 2) {
				for (int type : Global_Value.LEGAL_MACRO_TRIGGER_SENSOR) {
					if (sensor.getChannel().functype == type) {
						Global_Value.sensors_can_add_to_trigger.add(sensor);
					}
				}
				
				if (sensor.getChannel().functype == 36 && sensor.getDevice().isPab04)
					Global_Value.sensors_can_add_to_trigger.add(sensor);
			} else {
				for (int type : Global_Value.LEGAL_MACRO_TRIGGER_SENSOR_V2) {
					if (sensor.getChannel().functype == type) {
						Global_Value.sensors_can_add_to_trigger.add(sensor);
					}
				}
			}
		}
		Log.e("AppLog", "Global_Value.sensors_can_add_to_trigger: "+ Global_Value.sensors_can_add_to_trigger.size());
		Bundle b = new Bundle();
		b.putInt("cmd", 202);
		Intent it = new Intent(SensorDetailFragment.sensorFilterAction);
		it.putExtras(b);
		LocalBroadcastManager.getInstance(_ctx).sendBroadcast(it);

		Global_Value.getDeviceSolveTime_end = System.currentTimeMillis();
		// Gateways below version 2 answer one device request per interface, and each answer ends
		// in a call here. The counter lets only the last one continue: with three interfaces the
		// first two calls raise getdeviceCount to 1 and 2 and return, and the third sees 2 equal
		// to 3 - 1, resets it to 0 and restores.
		if (continueRestore) {
			if(Global_Value.GatewayVersionInt < 2) {
				if(Global_Value.getdeviceCount < Global_Value.interfaces.size()-1) {
					++Global_Value.getdeviceCount;
					return;
				}else
					Global_Value.getdeviceCount =0;
			}
			restoreGatewayInfo(_ctx);
		} else {
			// Without a restore only the sensor list was wanted, so MainActivity is told with cmd
			// 41, the code commands 39 and 40 also send after refreshing target data.
			Bundle bundle1 = new Bundle();
			bundle1.putInt("cmd", 41);
			Intent it_getdeviceOk = new Intent("MainActivity");
			it_getdeviceOk.putExtras(bundle1);
			LocalBroadcastManager.getInstance(_ctx).sendBroadcast(it_getdeviceOk);
		}
	}
	
	/**
	 * Handles replies from the camera side, chosen by ctype, and reports results through the
	 * OnvifFragment callback instead of broadcasts; sensorType is not read. Only the ctype 255
	 * branch checks callback for null, so the other branches need a non-null callback.
	 */
	public static void dispatchResponse(final String html, final int ctype, final int sensorType,
			OnvifFragment.Callback callback) {
		switch (ctype) {
			// SSID scan list
			case 262:
				// The reply is a run of "var name=value;" statements. Each loses its "var "
				// prefix, and the value is the text between the first and second '=' with all
				// double quotes removed, so var ssid_1="Home" yields Home. Header entries whose
				// value is "bssid signal ssid" or "bssid" are not added.
				String[] mstr = html.split(";");
				ArrayList<String> mlist = new ArrayList<String>(Arrays.asList(mstr));
				ArrayList<String> nlist = new ArrayList<String>();
				ArrayList<Integer> mlist2 = new ArrayList<Integer>();
				ArrayList<String> mlist3 = new ArrayList<String>();
				for(int i=0; i<mlist.size(); i++){
					mlist.set(i, mlist.get(i).replace("var ", ""));
					if(mlist.get(i).startsWith("ssid_")){
						String _item = mlist.get(i).split("=")[1].replace("\"", "");
						if(!_item.equals("bssid signal ssid"))
							nlist.add(_item);
					}

					if(mlist.get(i).startsWith("signal_")){
						// Signal values must be integers: parseInt throws otherwise, and since
						// this branch has no catch the exception leaves the method.
						String _item2 = mlist.get(i).split("=")[1].replace("\"", "");
						if(!_item2.equals("bssid"))
							mlist2.add(Integer.parseInt(_item2));
					}

					if(mlist.get(i).startsWith("secret_")){
						String _item = mlist.get(i).split("=")[1].replace("\"", "");
						if(!_item.equals("bssid"))
							mlist3.add(_item);
					}

				}
				// Names, secrets and signals are paired by position, so the i-th ssid takes the
				// i-th secret and the i-th signal; the three lists must come in the same order and
				// length.
				ArrayList<WifiInfo> wifiList = new ArrayList<WifiInfo>();
				for(int i=0; i<nlist.size(); i++){
					wifiList.add(new WifiInfo(nlist.get(i), mlist3.get(i), mlist2.get(i)));

				}
				callback.onGetSSidListSuccess(wifiList);
				break;

			// current SSID
			case 263:
				// The current SSID is the text between the 'var wifissid = "' marker and the
				// '";var wifikeytype' marker that follows it.
				String[] mstr2 = html.split("var wifissid = \"");
				callback.onGetInfoSuccess(mstr2[1].split("\";var wifikeytype")[0]);

				break;
			// file list page
			case 248:
				try {
					// Every listing tag and every space is removed, leaving each link as
					// <ahref="…">name. Only the text after "ParentDirectory", the name of the
					// first link, is scanned.
					String cutstr = html.replace("<html>", "").replace("</html>", "").replace("</body>", "").replace("</ul>", "").replace("<head>", "").replace("</a>", "").replace("</li>", "").replace("<li>", "").replace(" ", "");
					String disName = cutstr.split("ParentDirectory")[1];
					ArrayList<String> folderList = new ArrayList<String>();
					try {
						// Each pass cuts the text up to the next '">', takes the name that runs up
						// to the next '<ahref=', then drops that name from the front. For
						// <ahref="x/">x/<ahref="y/">y/ the first pass yields x/, the second y/,
						// and the text is then empty so the loop stops. Entries named snapshot.jpg
						// are not listed.
						while(disName.contains("\">")){
							String disNamep = disName.replace(disName.split("\">")[0], "");
							String disNamepp = disNamep.split("<ahref=")[0].replace("\">", "");
							disName = disNamep.replace(disNamep.split("<ahref=")[0], "");
							if(!disNamepp.equals("snapshot.jpg"))
								folderList.add(disNamepp);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					callback.onGetListSuccess(folderList);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// SD card in use
			case 249:
				callback.onUseSdCard();
				break;
			// scene number change reply
			case 255:
				try {
					JSONObject jscontrol = new JSONObject(html);
					jscontrol = jscontrol.getJSONObject("control");
					// Only respcode 100 counts as saved; any other code, a missing code or
					// unparsable JSON reports failure.
					if(jscontrol.has("respcode") && jscontrol.getInt("respcode") == 100) {
						if(callback != null){
							callback.onSceneNoSaveDone();
						}
					}else{

						if(callback != null){
							callback.onSceneNoSaveFail();
						}
					}
				} catch (Exception e) {
					if(callback != null){
						callback.onSceneNoSaveFail();
					}
				}

				break;
			default:
				break;
		}
	}

    /**
     * Guards the targetDatas rebuild in command 40: it is set while that list is cleared and
     * refilled and reset afterwards, and while it is true a targetDatas section in another command
     * 40 reply is skipped.
     */
    private static Boolean syncInProgress = false;

    /**
     * Routes one gateway reply by its command code. Many plain-text replies hold values separated
     * by "<br>", and only the first is used. Most cases update Global_Value, broadcast a Bundle
     * whose cmd extra tells the receiver what changed, and catch and print their own exceptions.
     * id and extra are read only where needed: the interface uid in command 8, the channel in 87
     * and 88, and the dialog arguments in 253. Unknown codes return without effect.
     */
    public static void handleResponse(final String response, final int command, final Context context, final int id, final String extra) {
        switch (command) {
            case 0: {
                Global_Value.jsongetallRequestTime_end = System.currentTimeMillis();
                Global_Value.jsongetallSolveTime_start = System.currentTimeMillis();
                // The raw reply is cached under the gateway uid plus "_jsongetall", the file
                // restoreGatewayInfo reads, unless it is the failure text. A replay started by
                // restoreGatewayInfo writes the same content back.
                if (!response.equals("jsongetall failed")) {
                    String str2 = Global_Value.gatewayInfo.uid + "_jsongetall";
                    HomeUtils.writeDocumentFile(response, str2);
                }
                try {
                    final JSONObject jSONObject = new JSONObject(response);
                    final Context finalContext = context;

                    // Parsing runs on a new thread so the caller returns at once; the timing lines
                    // after start() run before the parse finishes. Sections are handled in an
                    // order that matters: cameras before rooms, which look cameras up by uid;
                    // scenes before macros whose scene is only a title; macros before schedules,
                    // which look macros up by title.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (jSONObject.has("alarm")) {
                                    Global_Value.alarmInfo = new AlarmInfo(jSONObject.getJSONObject("alarm"));
                                    // The macro screen is told about the alarm state only after
                                    // initialisation; before that only the field is set.
                                    if (Global_Value.IsInitialized) {
                                        boolean alarmEnabled = Global_Value.alarmInfo.enabled == 1;
                                        Bundle bundle2 = new Bundle();
                                        bundle2.putInt("update", 28);
                                        bundle2.putBoolean("alarmEnabled", alarmEnabled);
                                        Intent intent2 = new Intent(MacroFragment.updateAction);
                                        intent2.putExtras(bundle2);
                                        LocalBroadcastManager.getInstance(finalContext).sendBroadcast(intent2);
                                    }
                                }
                                // The names map is rebuilt from scratch, and a key whose value
                                // cannot be read is skipped on its own.
                                if (jSONObject.has("targetNames")) {
                                    try {
                                        Global_Value.targetNames.clear();
                                        JSONObject jSONObject2 = jSONObject.getJSONObject("targetNames");
                                        Iterator<String> keys = jSONObject2.keys();
                                        while (keys.hasNext()) {
                                            try {
                                                String next = keys.next();
                                                String string = jSONObject2.getString(next);
                                                Global_Value.targetNames.put(next, string);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // When checkTargetNameFlag is set, names belonging to the
                                        // device in current_uid are removed locally and sent to
                                        // deleteJson with empty values. Keys are split on dots:
                                        // with current_homeid "H" and current_uid 5, the key
                                        // "H.5.1" matches on version 2 and later, while older
                                        // gateways compare only the second part, 5.
                                        if (Global_Value.checkTargetNameFlag) {
                                            try {
                                                Boolean found = false;
                                                ArrayList<String> arrayList = new ArrayList<>();
                                                JSONObject removedNames = new JSONObject();
                                                for (String key : Global_Value.targetNames.keySet()) {
                                                    String[] split = key.split("\\.");
                                                    if (Global_Value.GatewayVersionInt < 2) {
                                                        if (split[1].equals(String.valueOf(Global_Value.current_uid))) {
                                                            found = true;
                                                            arrayList.add(key);
                                                        }
                                                    } else if (split[0].equals(Global_Value.current_homeid) && split[1].equals(String.valueOf(Global_Value.current_uid))) {
                                                        found = true;
                                                        arrayList.add(key);
                                                    }
                                                }
                                                if (found) {
                                                    for (String key : arrayList) {
                                                        removedNames.put(key, "");
                                                        Global_Value.targetNames.remove(key);
                                                    }
                                                    JSONObject jSONObject3 = new JSONObject();
                                                    jSONObject3.put("targetNames", removedNames);
                                                    NetworkManager.deleteJson(finalContext, jSONObject3);
                                                }
                                            } catch (Exception e2) {
                                                e2.printStackTrace();
                                            }
                                        }

                                        Bundle bundle3 = new Bundle();
                                        bundle3.putInt("cmd", 206);
                                        Intent intent3 = new Intent("MainActivity");
                                        intent3.putExtras(bundle3);
                                        LocalBroadcastManager.getInstance(finalContext).sendBroadcast(intent3);
                                    } catch (Exception e4) {
                                        e4.printStackTrace();
                                    }
                                    // The device markers and the flag are reset after every
                                    // targetNames section, whether or not anything matched, so
                                    // each check applies to one reply only.
                                    Global_Value.current_uid = 0;
                                    Global_Value.current_homeid = "";
                                    Global_Value.checkTargetNameFlag = false;
                                }

                                if (jSONObject.has("cameras")) {
                                    String string2 = jSONObject.getString("cameras");
                                    // Before initialisation or after a reconnect the camera list
                                    // is always rebuilt. Otherwise it is rebuilt only when the raw
                                    // camera text differs from mCameraRawCache, and each existing
                                    // camera's P2P session is stopped before the list is replaced.
                                    if (!Global_Value.IsInitialized || Global_Value.ReconnectFlag) {
                                        initCameras(finalContext, string2);
                                    } else if (!Global_Value.mCameraRawCache.equals(string2)) {
                                        for (CameraDevice cameraDevice : Global_Value.sCameraDevices) {
                                            cameraDevice.stopP2PCameraInThread(false);
                                        }
                                        initCameras(finalContext, string2);
                                    }
                                }
                                if (jSONObject.has("registeredDevices")) {
                                    JSONArray jSONArray = jSONObject.getJSONArray("registeredDevices");
                                    // The list is replaced rather than merged. Before
                                    // initialisation MainActivity gets cmd 14 as soon as it is
                                    // filled.
                                    Global_Value.registerDevices.clear();
                                    for (int i = 0; i < jSONArray.length(); i++) {
                                        RegisterDevice registerDevice = new RegisterDevice(jSONArray.getJSONObject(i));
                                        Global_Value.registerDevices.add(registerDevice);
                                    }
                                    if (!Global_Value.IsInitialized) {
                                        Log.e("robin", "registeredDevices1");
                                        Bundle bundle4 = new Bundle();
                                        bundle4.putInt("cmd", 14);
                                        Intent intent4 = new Intent("MainActivity");
                                        intent4.putExtras(bundle4);
                                        LocalBroadcastManager.getInstance(finalContext).sendBroadcast(intent4);
                                    }
                                    Log.e("robin", "registeredDevices2");
                                    // mRegisteredDevice is created once with an empty second
                                    // argument, then replaced by the list entry carrying the same
                                    // token when one exists, and settings are told with
                                    // UpdateUserInfo.
                                    if (Global_Value.mRegisteredDevice == null) {
                                        Global_Value.mRegisteredDevice = new RegisterDevice(finalContext, "");
                                    }
                                    Log.e("robin", "Global_Value.mRegisteredDevice.token loaded");
                                    for (RegisterDevice registerDevice2 : Global_Value.registerDevices) {
                                        if (registerDevice2.token.equals(Global_Value.mRegisteredDevice.token)) {
                                            Global_Value.mRegisteredDevice = registerDevice2;
                                            break;
                                        }
                                    }

                                    Bundle bundle5 = new Bundle();
                                    bundle5.putString("cmd", "UpdateUserInfo");
                                    Intent intent5 = new Intent(SettingFragment.ACTION_NAME);
                                    intent5.putExtras(bundle5);
                                    LocalBroadcastManager.getInstance(finalContext).sendBroadcast(intent5);
                                }
                                if (jSONObject.has("rooms")) {
                                    // Rooms resolve their targets against Global_Value.sensors and
                                    // their cameras against the list built just above;
                                    // updateSensorsNotInRoom then runs on the new rooms.
                                    Global_Value.roomInfos = parseRoomInfos(finalContext, jSONObject.getJSONArray("rooms"));
                                    HomeUtils.updateSensorsNotInRoom();
                                }

                                if (jSONObject.has("scenes")) {
                                    // refreshUserdata follows the scene parse, so user data
                                    // (command 40) is processed with the new scene list in place;
                                    // it either replays the cached user data or requests it.
                                    Global_Value.sceneInfos = parseSceneInfos(finalContext, jSONObject.getJSONArray("scenes"));
                                    refreshUserdata(finalContext);
                                }

                                if (jSONObject.has("macros")) {
                                    // The empty schedule title makes deletion requests for missing
                                    // devices be framed as macro entries rather than schedule
                                    // entries.
                                    Global_Value.macroInfos = parseMacroInfos(finalContext, jSONObject.getJSONArray("macros"), "");
                                }

                                if (jSONObject.has("schedules")) {
                                    ArrayList<ScheduleInfo> parseScheduleInfos = parseScheduleInfos(finalContext, jSONObject.getJSONArray("schedules"));
                                    // Only schedules titled with the "!@_" prefix can be kept, and
                                    // only while a macro with the remaining title exists;
                                    // schedules without the prefix are not kept at all.
                                    ArrayList<ScheduleInfo> arrayList3 = new ArrayList<>();
                                    try {
                                        // Keep only macro schedules whose macro still exists.
                                        for (ScheduleInfo scheduleInfo : parseScheduleInfos) {
                                            if (scheduleInfo.title.startsWith("!@_")) {
                                                for (MacroInfo macroInfo : Global_Value.macroInfos) {
                                                    // Everything after the second "_" is compared. For
                                                    // example, "!@_x_Wake_Up" splits into "!@", "x",
                                                    // "Wake_Up" and is kept when a macro titled
                                                    // "Wake_Up" exists. A prefixed title with fewer than
                                                    // three parts throws, which ends the loop with the
                                                    // schedules kept so far.
                                                    if (scheduleInfo.title.split("_", 3)[2].equals(macroInfo.title)) {
                                                        arrayList3.add(scheduleInfo);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Global_Value.scheduleInfos = arrayList3;
                                }
                            } catch (Exception e5) {
                                e5.printStackTrace();
                            }
                            // The three screens are told to refresh even when a section failed,
                            // because this runs after the catch.
                            sendInitialRequests(finalContext);
                        }
                    }).start();

                    // These times are taken on the calling thread right after the parse thread
                    // starts, not when parsing ends.
                    if (!Global_Value.IsInitialized) {
                        Global_Value.jsongetallSolveTime_end = System.currentTimeMillis();
                        Global_Value.eventRequestTime_start = System.currentTimeMillis();
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            case 2:
                Global_Value.getswversionRequestTime_end = System.currentTimeMillis();
                try {
                    // The first "<br>" line of the text reply is the version; "2.1" makes
                    // GatewayVersionInt 2. A non-numeric first line throws before any follow-up
                    // request goes out.
                    Global_Value.GatewayVersionInt = (int) (Global_Value.gGatewayVersion = Double.parseDouble(response.split("<br>")[0]));
                    Global_Value.gGetGatewayVersionFlag = true;
                    NetworkManager.requestPlatform(context);
                    NetworkManager.requestHostName(context);
                    // Both branches ask for gateway settings and the SU password. Version 2 and
                    // later also ask for the built-in siren setting, and command 95 sends
                    // MainActivity cmd 204 once that arrives; older gateways send cmd 204 here
                    // directly, so MainActivity receives it on both paths.
                    if (Global_Value.GatewayVersionInt >= 2) {
                        NetworkManager.requestGatewaySettings(context);
                        NetworkManager.requestSuPassword(context);
                        NetworkManager.requestBuildinSiren(context);
                        Global_Value.lowBatteryVal = 255;
                    } else {
                        NetworkManager.requestGatewaySettings(context);
                        NetworkManager.requestSuPassword(context);
                        Bundle bundle2 = new Bundle();
                        bundle2.putInt("cmd", 204);
                        Intent intent2 = new Intent("MainActivity");
                        intent2.putExtras(bundle2);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
                        Global_Value.lowBatteryVal = 238;
                    }
                    // The second line holds the build date; keep its first word and the next non-empty one.
                    String[] lines = response.split("<br>");
                    String dateWord = "";
                    // A second line "api  rf" stores "api" and then "rf", giving "api rf" as in
                    // parseGatewayVersion. A reply without a second line throws here, after the
                    // version and the requests above have already taken effect.
                    String datePart = (Global_Value.gGatewayVersion_date = lines[1]).split(" ")[0];
                    try {
                        for (int i = 1; i < Global_Value.gGatewayVersion_date.split(" ").length; i++) {
                            String word = Global_Value.gGatewayVersion_date.split(" ")[i];
                            if (!word.isEmpty()) {
                                dateWord = word;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Global_Value.gGatewayVersion_date2 = datePart + " " + dateWord;
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 3:
            case 276:
                try {
                    // The flag is set even for the failure text, and the settings screen always
                    // receives UPDATE_FIRMWARE. A reply starting with "1" sends cmd 4 to
                    // MainActivity; otherwise command 3 shows the no-update message while command
                    // 276 stays silent.
                    Global_Value.gCheckFirmwareFlag = true;
                    if (!response.equals("checkupdate failed")) {
                        if (response.startsWith("1")) {
                            Bundle bundle6 = new Bundle();
                            bundle6.putInt("cmd", 4);
                            Intent intent6 = new Intent("MainActivity");
                            intent6.putExtras(bundle6);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent6);
                        } else if (command != 276) {
                            Bundle bundle6_ = new Bundle();
                            bundle6_.putInt("cmd", 27);
                            bundle6_.putString("msg", context.getResources().getString(R.string.string_message_no_need_update_firmware));
                            bundle6_.putInt("length", 0);
                            Intent intent6_ = new Intent("MainActivity");
                            intent6_.putExtras(bundle6_);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent6_);
                        }
                    }
                    Bundle bundle7 = new Bundle();
                    bundle7.putString("cmd", "UPDATE_FIRMWARE");
                    Intent intent7 = new Intent(SettingFragment.ACTION_NAME);
                    intent7.putExtras(bundle7);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent7);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 4:
                try {
                    // Marks an update as running and asks for its status straight away.
                    Global_Value.IsUpdating = true;
                    NetworkManager.requestUpdateStatus(context);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 5:
                try {
                    // The message is the text before the last "<br>". An empty message shows the
                    // success text and the done dialog; text containing "Can't" is shown as a
                    // toast up to the first '<'; anything else goes to MainActivity as cmd 5. A
                    // reply without "<br>" makes substring throw and is ignored.
                    String substring = response.substring(0, response.lastIndexOf("<br>"));
                    if (substring.length() == 0) {
                        Bundle bundle8_2 = new Bundle();
                        bundle8_2.putInt("cmd", 27);
                        bundle8_2.putString("msg", context.getResources().getString(R.string.string_message_success_update_firmware));
                        bundle8_2.putInt("length", 0);
                        Intent intent8_2 = new Intent("MainActivity");
                        intent8_2.putExtras(bundle8_2);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent8_2);
                        DialogHelper.showUpdateInfo(context, "done");
                        return;
                    } else if (substring.contains("Can't")) {
                        Toast.makeText(context, response.substring(0, response.indexOf("<")), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Bundle bundle8 = new Bundle();
                        bundle8.putString("msg", substring);
                        bundle8.putInt("cmd", 5);
                        Intent intent8 = new Intent("MainActivity");
                        intent8.putExtras(bundle8);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent8);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 6:
                // This text triggers an immediate new interface request; timings and the interface
                // list are left untouched.
                if (response.equals("json doesn't exist")) {
                    NetworkManager.getInterface(context, 0);
                    return;
                }
                Global_Value.getInterfaceRequestTime_end = System.currentTimeMillis();
                Global_Value.getInterfaceSolveTime_start = System.currentTimeMillis();
                // The list is cleared before parsing, so a reply that fails to parse or reports an
                // error leaves it empty.
                Global_Value.interfaces.clear();
                try {
                    JSONObject jSONObject_g = new JSONObject(response);
                    JSONObject jSONObject7 = jSONObject_g.getJSONObject("control");
                    JSONArray jSONArray5 = jSONObject_g.getJSONArray("iface");
                    // A respcode other than 100 shows respmsg as a toast and adds nothing; an
                    // empty iface array also adds nothing and leaves currentIface as it was.
                    if (jSONObject7.getInt("respcode") != 100) {
                        Toast.makeText(context, jSONObject7.getString("respmsg"), Toast.LENGTH_SHORT).show();
                    } else if (jSONArray5.length() > 0) {
                        for (int i5 = 0; i5 < jSONArray5.length(); i5++) {
                            Interface interfaceR = new Interface(jSONArray5.getJSONObject(i5));
                            // An interface with home_id PAN27 switches the gateway model to 2.
                            // Older gateways get one device request per interface, which is why
                            // updateSensors waits for interfaces.size() calls on them; newer
                            // gateways get one request for all devices after the loop.
                            if (interfaceR.home_id.equals("PAN27"))
                                HomeUtils.setGatewayModel(2);
                            Global_Value.interfaces.add(interfaceR);
                            if (Global_Value.GatewayVersionInt < 2) {
                                NetworkManager.getDevice(context, interfaceR.uid);
                            }
                        }
                        if (Global_Value.GatewayVersionInt >= 2) {
                            NetworkManager.getAllDevices(context);
                        }
                        Global_Value.currentIface = 0;
                    }
                    Global_Value.getInterfaceSolveTime_end = System.currentTimeMillis();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 7:
                try {
                    HomeUtils.setGatewayModel((Global_Value.gPlatform = response.split("<br>")[0]).equals("PSC03") ? 0 : 1);
                    NetworkManager.requestCheckBox(context);
                    if (Global_Value.GatewayVersionInt < 2)
                        NetworkManager.requestCheckBox2(context);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 8:
                Global_Value.getDeviceRequestTime_end = System.currentTimeMillis();
                Global_Value.getDeviceSolveTime_start = System.currentTimeMillis();
                try {
                    // The reply belongs to the interface whose uid was passed as id. If none
                    // matches, interfaceC stays null, the clear call below throws and the inner
                    // catch ends the case without a broadcast.
                    Interface interfaceC = null;
                    for (Interface interfaceR : Global_Value.interfaces) {
                        if (interfaceR.uid == id) {
                            interfaceC = interfaceR;
                            break;
                        }
                    }
                    try {
                        JSONArray jSONArray2 = new JSONObject(response).getJSONArray("device");
                        interfaceC.devices.clear();
                        // Each reply refills both the matching interface's list and the shared
                        // Global_Value.devices, which is cleared every time, so the shared list
                        // holds the devices of the interface answered last.
                        Global_Value.devices.clear();
                        int length2 = jSONArray2.length();
                        for (int i = 0; i < length2; i++) {
                            Device device = new Device(jSONArray2.getJSONObject(i));
                            interfaceC.devices.add(device);
                            Global_Value.devices.add(device);
                        }
                        Bundle bundle8_2 = new Bundle();
                        bundle8_2.putInt("cmd", 202);
                        Intent intent8_2 = new Intent("MainActivity");
                        intent8_2.putExtras(bundle8_2);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent8_2);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 12:
                Global_Value.eventRequestTime_end = System.currentTimeMillis();
                Global_Value.eventSolveTime_start = System.currentTimeMillis();
                try {
                    Bundle bundle10 = new Bundle();
                    bundle10.putInt("cmd", 12);
                    bundle10.putString("response", response);
                    // Events are not parsed here; the whole reply goes to the EventReceiver
                    // broadcast under cmd 12.
                    Intent intent10 = new Intent("EventReceiver");
                    intent10.putExtras(bundle10);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent10);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 15:
                try {
                    // Stores the zone code and tells settings first, then looks up the GMT name; a
                    // failing lookup keeps the code and the broadcast already sent.
                    int parseInt = Integer.parseInt(response.split("<br>")[0]);
                    Global_Value.timezoneCode = parseInt;
                    Bundle bundle12 = new Bundle();
                    bundle12.putString("cmd", "GET_TIME_ZONE");
                    bundle12.putInt("timezoneCode", parseInt);
                    Intent intent12 = new Intent(SettingFragment.ACTION_NAME);
                    intent12.putExtras(bundle12);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent12);
                    try {
                        Global_Value.timezoneString = NTP.getTimeZoneGMTName(parseInt);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 16:
                try {
                    String replaceAll = response.split("<br>")[0];
                    // The text "(null)" triggers another mode request instead of a broadcast, as
                    // in parseGatewayVersion.
                    if (replaceAll.equals("(null)")) {
                        NetworkManager.requestWifiMode(context);
                    } else {
                        String replaceAll2 = replaceAll.replaceAll("<br>.*", "");
                        Bundle bundle17 = new Bundle();
                        bundle17.putString("cmd", "GET_WIFI_MODE");
                        bundle17.putString("mode", replaceAll2);
                        Intent intent17 = new Intent(SettingFragment.ACTION_NAME);
                        intent17.putExtras(bundle17);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent17);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 17:
                try {
                    // The first line is the SSID as sent, passed to settings without further
                    // checks.
                    String split = response.split("<br>")[0];
                    Bundle bundle18 = new Bundle();
                    bundle18.putString("cmd", "GET_WIFI_SSID");
                    bundle18.putString("SSID", split);
                    Intent intent18 = new Intent(SettingFragment.ACTION_NAME);
                    intent18.putExtras(bundle18);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent18);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 26:
                try {
                    Bundle bundle23 = new Bundle();
                    bundle23.putInt("cmd", 27);
                    bundle23.putString("msg", context.getResources().getString(R.string.string_message_done));
                    bundle23.putInt("length", 0);
                    Intent intent23 = new Intent("MainActivity");
                    intent23.putExtras(bundle23);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent23);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 34:
                try {
                    // The first line is turned into a server name through NTP before it goes to
                    // settings.
                    String serverName = NTP.getServerName(response.split("<br>")[0]);
                    Bundle bundle34 = new Bundle();
                    bundle34.putString("cmd", "GET_NTP_SERVER");
                    bundle34.putString("serverName", serverName);
                    Intent intent34 = new Intent(SettingFragment.ACTION_NAME);
                    intent34.putExtras(bundle34);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent34);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 35:
                try {
                    // A non-numeric first line throws and nothing is sent.
                    int syncTime = Integer.parseInt(response.split("<br>")[0]);
                    Bundle bundle35 = new Bundle();
                    bundle35.putString("cmd", "GET_NTP_SYNCTIME");
                    bundle35.putInt("syncTime", syncTime);
                    Intent intent35 = new Intent(SettingFragment.ACTION_NAME);
                    intent35.putExtras(bundle35);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent35);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 37:
                try {
                    JSONObject jSONObject2 = new JSONObject(response).getJSONObject("control");
                    JSONArray datas = jSONObject2.getJSONArray("datas");
                    JSONObject jSonR = datas.getJSONObject(0);
                    // The uid value is not used, but getInt throws when the key is missing, which
                    // ends the case before any broadcast.
                    jSONObject2.getInt("uid");
                    String key = jSonR.getString("key");
                    String val = jSonR.getString("val");
                    // Only the first datas entry is read. Key "26" with value "1" sends cmd 37 to
                    // the remote screen and key "29" sends cmd 51 with its value; the sensor
                    // screen receives cmd 37 with the value whenever the reply parses.
                    if (val.equals("1") && key.equals("26")) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("cmd", 37);
                        Intent intent = new Intent(RemoteControlFragment.ACTION_REMOTE);
                        intent.putExtras(bundle);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                    if (key.equals("29")) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("cmd", 51);
                        bundle.putString("val", val);
                        Intent intent = new Intent(RemoteControlFragment.ACTION_REMOTE);
                        intent.putExtras(bundle);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                    Bundle bundle37 = new Bundle();
                    bundle37.putInt("cmd", command);
                    bundle37.putString("val", val);
                    Intent intent37 = new Intent(SensorDetailFragment.sensorFilterAction);
                    intent37.putExtras(bundle37);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent37);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 38:
                try {
                    JSONObject jSONObject11 = new JSONObject(response).getJSONObject("control");
                    // Only respmsg "OK" shows the done message; any other value is silent.
                    if (jSONObject11.getString("respmsg").equals("OK")) {
                        Bundle bundle27 = new Bundle();
                        bundle27.putInt("cmd", 27);
                        bundle27.putString("msg", context.getResources().getString(R.string.string_message_done));
                        bundle27.putInt("length", 0);
                        Intent intent27 = new Intent("MainActivity");
                        intent27.putExtras(bundle27);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent27);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 39: {
                try {
                    // The list is cleared first; a parse error keeps the entries read so far, and
                    // MainActivity gets cmd 41 regardless.
                    Global_Value.targetDatas.clear();
                    JSONObject temp = new JSONObject(response);
                    JSONArray targetDatas = temp.getJSONArray("targetDatas");
                    for (int i = 0; i < targetDatas.length(); i++) {
                        TargetData targetData = new TargetData(targetDatas.getJSONObject(i));
                        Global_Value.targetDatas.add(targetData);
                    }
                } catch (Exception e) {
                }
                Bundle bundle_zz = new Bundle();
                bundle_zz.putInt("cmd", 41);
                Intent intent_zz = new Intent("MainActivity");
                intent_zz.putExtras(bundle_zz);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent_zz);
                return;
            }
            case 40: {
                Global_Value.userdataRequestTime_end = System.currentTimeMillis();
                Global_Value.userdataSolveTime_start = System.currentTimeMillis();

                // The raw user data is cached under the gateway uid plus "_userdata", the file
                // refreshUserdata replays, before parsing and whatever its content.
                String str4r = Global_Value.gatewayInfo.uid + "_userdata";
                HomeUtils.writeDocumentFile(response, str4r);
                try {
                    JSONObject jSONObject8 = new JSONObject(response);

                    // An entry is added only when isDuplicated finds no equal entry already in the
                    // rebuilt list, so the first of any duplicates is kept.
                    if (jSONObject8.has("targetDatas") && !syncInProgress) {
                        syncInProgress = true;
                        Global_Value.targetDatas.clear();
                        JSONArray jSONArray4 = jSONObject8.getJSONArray("targetDatas");
                        for (int i5 = 0; i5 < jSONArray4.length(); i5++) {
                            TargetData targetData2 = new TargetData(jSONArray4.getJSONObject(i5));
                            boolean isRegister = false;
                            for (TargetData anotherData : Global_Value.targetDatas) {
                                if (anotherData.isDuplicated(targetData2)) {
                                    isRegister = true;
                                    break;
                                }
                            }

                            if (!isRegister) {
                                Global_Value.targetDatas.add(targetData2);
                            }
                        }
                        Bundle bundle9 = new Bundle();
                        bundle9.putInt("cmd", 41);
                        Intent intent9 = new Intent("MainActivity");
                        intent9.putExtras(bundle9);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent9);
                        syncInProgress = false;
                    }
                    if (jSONObject8.has("targetScenes")) {
                        Global_Value.targetScenes.clear();
                        JSONArray jSONArray5 = jSONObject8.getJSONArray("targetScenes");
                        for (int i6 = 0; i6 < jSONArray5.length(); i6++) {
                            // Scene targets are replaced wholesale and MainActivity gets cmd 77.
                            TargetScene targetScene = new TargetScene(jSONArray5.getJSONObject(i6));
                            Global_Value.targetScenes.add(targetScene);
                        }
                        Bundle bundle10 = new Bundle();
                        bundle10.putInt("cmd", 77);
                        Intent intent10 = new Intent("MainActivity");
                        intent10.putExtras(bundle10);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent10);
                    }
                    if (jSONObject8.has("targetTypes")) {
                        Global_Value.targetTypes.clear();
                        JSONArray jSONArray6 = jSONObject8.getJSONArray("targetTypes");
                        for (int i7 = 0; i7 < jSONArray6.length(); i7++) {
                            TargetType targetType = new TargetType(jSONArray6.getJSONObject(i7));
                            Global_Value.targetTypes.add(targetType);
                        }
                        // On version 2 and later, when checkUserDataFlag is set, target types
                        // whose key starts with current_homeid_for_type and current_uid_for_type
                        // are dropped. Keys have the form home.uid.channel: with "H" and 7 set,
                        // "H.7.3" goes and "H.8.3" stays. A second part that is not a number
                        // throws and skips the remaining sections of this reply.
                        if (Global_Value.GatewayVersionInt >= 2 && Global_Value.checkUserDataFlag) {
                            ArrayList<TargetType> types0 = new ArrayList<>();
                            Boolean same_name_re = false;
                            for (TargetType targetType : Global_Value.targetTypes) {
                                String hid = targetType.key.split("\\.")[0];
                                int uid = Integer.parseInt(targetType.key.split("\\.")[1]);
                                if (hid.equals(Global_Value.current_homeid_for_type) && uid == Global_Value.current_uid_for_type) {
                                    same_name_re = true;
                                    continue;
                                }
                                types0.add(targetType);
                            }
                            Global_Value.targetTypes = types0;
                            // The write-back is built from in-memory state, not from this reply:
                            // target data from the sensors, scene titles, the reduced target types
                            // and the users. The targetUsers section of this same reply is parsed
                            // only afterwards, so the users sent are those held before it.
                            if (same_name_re) {
                                // Write the user data back without the removed target types.
                                try {
                                    JSONObject jSONObject_user = new JSONObject();
                                    JSONArray jSONArray_targetDatas = new JSONArray();
                                    for (int i = 0; i < Global_Value.sensors.size(); i++) {
                                        // Sensors with function type 1 are left out. An icon name
                                        // keeps its first three underscore-separated parts plus a
                                        // trailing underscore, so "a_b_c_d" is sent as "a_b_c_"; a
                                        // non-empty name with fewer than three parts throws and
                                        // abandons the whole write-back.
                                        if (Global_Value.sensors.get(i).getChannel().functype != 1) {
                                            JSONObject jSONObject_targetDatas = new JSONObject();
                                            Sensor temp = Global_Value.sensors.get(i);
                                            jSONObject_targetDatas.put("key", temp.getTargetData().key);
                                            String iconName;
                                            if (!temp.getTargetData().icon_name.equals("")) {
                                                String[] tempString = temp.getTargetData().icon_name.split("_");
                                                iconName = tempString[0] + "_" + tempString[1] + "_" + tempString[2] + "_";
                                            } else {
                                                iconName = "";
                                            }

                                            jSONObject_targetDatas.put("icon_name", iconName);
                                            jSONArray_targetDatas.put(jSONObject_targetDatas);
                                        }
                                    }
                                    jSONObject_user.put("targetDatas", jSONArray_targetDatas);

                                    JSONArray jSONArray_scene_title = new JSONArray();
                                    for (int j = 0; j < Global_Value.sceneInfos.size(); j++) {
                                        JSONObject jSONObject_scene_title = new JSONObject();
                                        jSONObject_scene_title.put("title", Global_Value.sceneInfos.get(j).title);
                                        jSONArray_scene_title.put(jSONObject_scene_title);
                                    }

                                    jSONObject_user.put("targetScenes", jSONArray_scene_title);

                                    if (Global_Value.GatewayVersionInt >= 2) {
                                        JSONArray jSONArray_home_uid = new JSONArray();
                                        for (int i = 0; i < Global_Value.targetTypes.size(); i++) {
                                            JSONObject jSONObject_home_uid = new JSONObject();
                                            jSONObject_home_uid.put("key", Global_Value.targetTypes.get(i).key);
                                            jSONObject_home_uid.put("type", Global_Value.targetTypes.get(i).type);
                                            jSONArray_home_uid.put(jSONObject_home_uid);
                                        }
                                        jSONObject_user.put("targetTypes", jSONArray_home_uid);
                                    }

                                    JSONArray jSONArray_user = new JSONArray();
                                    for (int i = 0; i < Global_Value.targetUsers.size(); i++) {
                                        TargetUser temp = Global_Value.targetUsers.get(i);
                                        JSONObject jSONObject_user2 = new JSONObject();
                                        jSONObject_user2.put("account", temp.account);
                                        jSONObject_user2.put("password", temp.password);
                                        JSONArray jSONArray_room = new JSONArray();
                                        for (String s : temp.rooms) {
                                            jSONArray_room.put(s);
                                        }
                                        jSONObject_user2.put("rooms", jSONArray_room);

                                        JSONArray jSONArray_scene = new JSONArray();
                                        for (String s : temp.scenes) {
                                            jSONArray_scene.put(s);
                                        }
                                        jSONObject_user2.put("scenes", jSONArray_scene);

                                        JSONArray jSONArray_macro = new JSONArray();
                                        for (String s : temp.macros) {
                                            jSONArray_macro.put(s);
                                        }
                                        jSONObject_user2.put("macros", jSONArray_macro);
                                        jSONArray_user.put(jSONObject_user2);
                                    }
                                    jSONObject_user.put("targetUsers", jSONArray_user);
                                    NetworkManager.setUserData(context, jSONObject_user);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        // These markers are reset after every targetTypes section, so a removal
                        // applies to one reply only; MainActivity then gets cmd 233.
                        Global_Value.checkUserDataFlag = false;
                        Global_Value.current_homeid_for_type = "";
                        Global_Value.current_uid_for_type = 0;
                        Bundle bundle11 = new Bundle();
                        bundle11.putInt("cmd", 233);
                        Intent intent11 = new Intent("MainActivity");
                        intent11.putExtras(bundle11);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent11);
                    }

                    // Users are replaced wholesale and MainActivity gets cmd 277; a later
                    // filterByUserPermissions matches the login against this list.
                    if (jSONObject8.has("targetUsers")) {
                        Global_Value.targetUsers.clear();
                        JSONArray jSONArray7 = jSONObject8.getJSONArray("targetUsers");
                        for (int i8 = 0; i8 < jSONArray7.length(); i8++) {
                            TargetUser targetUser = new TargetUser(jSONArray7.getJSONObject(i8));
                            Global_Value.targetUsers.add(targetUser);
                        }
                        Bundle bundle12 = new Bundle();
                        bundle12.putInt("cmd", 277);
                        Intent intent12 = new Intent("MainActivity");
                        intent12.putExtras(bundle12);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent12);
                    }
                    Bundle bundle13 = new Bundle();
                    bundle13.putInt("cmd", 207);
                    Intent intent13 = new Intent("MainActivity");
                    intent13.putExtras(bundle13);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent13);
                } catch (Exception e28) {
                    e28.printStackTrace();
                }
                // pushTargetSettings runs after every user data reply, even one that failed to
                // parse, and may write the user data again when it adds hidden PAN26 channels.
                pushTargetSettings(context);
                // On the first user data reply, or the first after a reconnect, MainActivity gets
                // cmd 252 and then another cmd 207, and ReconnectFlag is cleared here so later
                // replies do not repeat them.
                if (!Global_Value.firsteventStartFlag || Global_Value.ReconnectFlag) {
                    Global_Value.firsteventStartFlag = true;

                    Bundle bundle = new Bundle();
                    bundle.putInt("cmd", 252);
                    Intent intent13 = new Intent("MainActivity");
                    intent13.putExtras(bundle);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent13);
                    Global_Value.ReconnectFlag = false;

                    Bundle bundle13_2 = new Bundle();
                    bundle13_2.putInt("cmd", 207);
                    Intent intent13_2 = new Intent("MainActivity");
                    intent13_2.putExtras(bundle13_2);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent13_2);
                }
                return;
            }
            case 42:
                // The whole reply is forwarded to the sensor screen under this command's own code,
                // but only when its control object has datas; an empty reply is ignored.
                if (!response.isEmpty()) {
                    try {
                        JSONObject jSONObject3 = new JSONObject(response).getJSONObject("control");
                        if (jSONObject3.has("datas")) {
                            Bundle bundle4 = new Bundle();
                            bundle4.putInt("cmd", command);
                            bundle4.putString("response", response);
                            Intent intent3 = new Intent(SensorDetailFragment.sensorFilterAction);
                            intent3.putExtras(bundle4);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent3);
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    return;
                }
            case 43:
                // Same forwarding as command 42, under code 43.
                if (!response.isEmpty()) {
                    try {
                        JSONObject jSONObject3 = new JSONObject(response).getJSONObject("control");
                        if (jSONObject3.has("datas")) {
                            Bundle bundle4 = new Bundle();
                            bundle4.putInt("cmd", command);
                            bundle4.putString("response", response);
                            Intent intent3 = new Intent(SensorDetailFragment.sensorFilterAction);
                            intent3.putExtras(bundle4);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent3);
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    return;
                }
            case 44:
                try {
                    JSONObject jSONObject3 = new JSONObject(response);
                    JSONObject control = jSONObject3.getJSONObject("control");
                    JSONArray datas = control.getJSONArray("datas");
                    JSONObject jSonR = datas.getJSONObject(0);
                    // The first datas entry's val is sent as an int; a non-numeric val throws and
                    // nothing is sent.
                    int val = Integer.parseInt(jSonR.getString("val"));
                    Bundle bundle44 = new Bundle();
                    bundle44.putInt("cmd", 44);
                    bundle44.putInt("val", val);
                    Intent intent44 = new Intent(SensorDetailFragment.sensorFilterAction);
                    intent44.putExtras(bundle44);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent44);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 55:
                try {
                    JSONObject jSONObject3 = new JSONObject(response).getJSONObject("control");
                    // Only respcode 100 shows the done message; any other code is silent.
                    if (jSONObject3.has("respcode") && jSONObject3.getInt("respcode") == 100) {
                        Bundle bundle7 = new Bundle();
                        bundle7.putInt("cmd", 27);
                        bundle7.putString("msg", context.getResources().getString(R.string.string_message_done));
                        bundle7.putInt("length", 0);
                        Intent intent5 = new Intent("MainActivity");
                        intent5.putExtras(bundle7);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent5);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 56:
                try {
                    JSONArray jSONArray3 = new JSONObject(response).getJSONArray("device");
                    int i3r = 0;
                    // Each device in the reply replaces the Device of every listed sensor with the
                    // same uid and home_id, so all channels of a device are updated; the inner
                    // loop does not stop at the first match.
                    for (int length2 = jSONArray3.length(); i3r < length2; i3r++) {
                        final Device deviceC = new Device(jSONArray3.getJSONObject(i3r));
                        for (int i4r = 0; i4r < Global_Value.sensors.size(); i4r++) {
                            if (Global_Value.sensors.get(i4r).getDevice().uid == deviceC.uid && Global_Value.sensors.get(i4r).getDevice().home_id.equals(deviceC.home_id)) {
                                final Sensor sensor = Global_Value.sensors.get(i4r);

                                sensor.setDevice(deviceC);
                                // Function types 42, 32, 33 and 34 notify MainActivity and the
                                // thermostat screen with cmd 96, type 31 notifies the meter screen
                                // with cmd 213, and each matching channel sends its own broadcast.
                                if (sensor.getChannel().functype == 42 || sensor.getChannel().functype == 32 || sensor.getChannel().functype == 33 || sensor.getChannel().functype == 34) {
                                    Bundle bundle9 = new Bundle();
                                    bundle9.putInt("cmd", 96);
                                    bundle9.putInt("uid", deviceC.uid);
                                    bundle9.putString("home_id", deviceC.home_id);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("MainActivity").putExtras(bundle9));
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ThermostatFragment.TAG).putExtras(bundle9));
                                }
                                if (sensor.getChannel().functype == 31) {
                                    Bundle bundle91 = new Bundle();
                                    bundle91.putInt("cmd", 213);
                                    bundle91.putInt("uid", deviceC.uid);
                                    bundle91.putString("home_id", deviceC.home_id);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(MeterSensorFragment.ACTION_TAG).putExtras(bundle91));
                                }
                                // Type 13 sensors redraw the view of every observer with the same
                                // home, device and channel. The context must be an Activity for
                                // runOnUiThread; the redraw and its event_code 56 broadcast run on
                                // the main thread.
                                if (sensor.getChannel().functype == 13) {
                                    for (final Sensor observer : Global_Value.observers) {
                                        if (sensor.getDevice().home_id.equals(observer.getDevice().home_id) && observer.getDevice().uid == sensor.getDevice().uid && observer.getChannel().chid == sensor.getChannel().chid) {
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    observer.setDoorWindowView();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("event_code", 56);
                                                    bundle.putInt("uid", deviceC.uid);
                                                    bundle.putInt("chid", observer.getChannel().chid);
                                                    bundle.putString("home_id", deviceC.home_id);
                                                    Intent intent5 = new Intent(SensorDetailFragment.sensorFilterAction);
                                                    intent5.putExtras(bundle);
                                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent5);
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // After all devices are applied, cmd 56 goes to the sensor, meter and curtain
                    // screens and GET_ONE_DEVICE to settings.
                    Bundle bundle10 = new Bundle();
                    bundle10.putInt("cmd", 56);
                    Intent intent6 = new Intent(SensorDetailFragment.sensorFilterAction);
                    intent6.putExtras(bundle10);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent6);
                    Intent intent6_1 = new Intent(MeterSensorFragment.ACTION_TAG);
                    intent6_1.putExtras(bundle10);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent6_1);
                    Intent intent6_2 = new Intent(CurtainSensorFragment.TAG);
                    intent6_2.putExtras(bundle10);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent6_2);
                    Bundle bundle11 = new Bundle();
                    bundle11.putString("cmd", "GET_ONE_DEVICE");
                    Intent intent7 = new Intent(SettingFragment.ACTION_NAME);
                    intent7.putExtras(bundle11);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent7);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 62:
                try {
                    // The first line is the daylight-saving switch as an integer; a non-numeric
                    // line sends nothing.
                    int parseInt3 = Integer.parseInt(response.split("<br>")[0]);
                    Bundle bundle14 = new Bundle();
                    bundle14.putString("cmd", "GET_DAY_LIGHT_SAVING");
                    bundle14.putInt("daylightsaving_enable", parseInt3);
                    Intent intent14 = new Intent(SettingFragment.ACTION_NAME);
                    intent14.putExtras(bundle14);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent14);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 63:
                try {
                    JSONObject jSONObject6 = new JSONObject(response.split("<br>")[0]);
                    // Missing fields default to 0; a reply that cannot be parsed sends the same
                    // command with all six fields 0, so the settings screen still receives an
                    // answer.
                    int startMonth = jSONObject6.has("startmonth") ? jSONObject6.getInt("startmonth") : 0;
                    int startDay = jSONObject6.has("startday") ? jSONObject6.getInt("startday") : 0;
                    int startHour = jSONObject6.has("starthour") ? jSONObject6.getInt("starthour") : 0;
                    int endMonth = jSONObject6.has("endmonth") ? jSONObject6.getInt("endmonth") : 0;
                    int endDay = jSONObject6.has("endday") ? jSONObject6.getInt("endday") : 0;
                    int endHour = jSONObject6.has("endhour") ? jSONObject6.getInt("endhour") : 0;
                    Bundle bundle15 = new Bundle();
                    bundle15.putString("cmd", "GET_SAVING_TIME");
                    bundle15.putInt("startmonth", startMonth);
                    bundle15.putInt("startday", startDay);
                    bundle15.putInt("starthour", startHour);
                    bundle15.putInt("endmonth", endMonth);
                    bundle15.putInt("endday", endDay);
                    bundle15.putInt("endhour", endHour);
                    Intent intent15 = new Intent(SettingFragment.ACTION_NAME);
                    intent15.putExtras(bundle15);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent15);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    Bundle bundle16 = new Bundle();
                    bundle16.putString("cmd", "GET_SAVING_TIME");
                    bundle16.putInt("startmonth", 0);
                    bundle16.putInt("startday", 0);
                    bundle16.putInt("starthour", 0);
                    bundle16.putInt("endmonth", 0);
                    bundle16.putInt("endday", 0);
                    bundle16.putInt("endhour", 0);
                    Intent intent16 = new Intent(SettingFragment.ACTION_NAME);
                    intent16.putExtras(bundle16);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent16);
                    return;
                }
            case 64: {
                // The same reply goes to the settings screen as GET_SSID_LIST and to the Wizard
                // receiver under this command's code.
                Bundle bundle_wz = new Bundle();
                bundle_wz.putString("cmd", "GET_SSID_LIST");
                bundle_wz.putString("response", response);
                Intent intent_wz = new Intent(SettingFragment.ACTION_NAME);
                intent_wz.putExtras(bundle_wz);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent_wz);
                // For Wizard's use.
                Bundle bundleW = new Bundle();
                bundleW.putInt("cmd", command);
                bundleW.putString("response", response);
                Intent intentW = new Intent("Wizard");
                intentW.putExtras(bundleW);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentW);
                return;
            }
            case 79:
                try {
                    JSONObject jSONObject2 = new JSONObject(response);
                    if (jSONObject2.has("result")) {
                        JSONObject jSONObject_1 = jSONObject2.getJSONObject("result");
                        if (jSONObject_1.has("skey")) {
                            // The skey inside the result object is decrypted with CryptoUtil and
                            // used to log in with the stored tutkUuid, which command 86 sets
                            // before asking for this key. Without result or skey nothing happens.
                            String key = CryptoUtil.decrypt("111111", jSONObject_1.getString("skey"));
                            NetworkManager.login(context, Global_Value.tutkUuid, "", key);
                            return;
                        }
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 80:
                try {
                    JSONObject jSONObject2 = new JSONObject(response);
                    if (jSONObject2.has("result")) {
                        JSONObject jSONObject_1 = jSONObject2.getJSONObject("result");
                        if (jSONObject_1.has("activationkey")) {
                            // The activation key is passed on unchanged; without result or
                            // activationkey nothing happens.
                            NetworkManager.setActivationKey(context, jSONObject_1.getString("activationkey"));
                            return;
                        }
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 83:
                try {
                    // The first line is shown as the message text in MainActivity under cmd 27.
                    String str10 = response.split("<br>")[0];
                    Bundle bundle20 = new Bundle();
                    bundle20.putInt("cmd", 27);
                    bundle20.putString("msg", str10);
                    bundle20.putInt("length", 0);
                    Intent intent20 = new Intent("MainActivity");
                    intent20.putExtras(bundle20);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent20);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 86:
                try {
                    // The first line is stored as tutkUuid and the session key is requested next;
                    // command 79 logs in with this stored value.
                    Global_Value.tutkUuid = response.split("<br>")[0];
                    NetworkManager.requestSKey(context);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 87:
            case 88:
                try {
                    JSONObject jsonObject2 = new JSONObject(response).getJSONObject("control");
                    if (jsonObject2.has("datas")) {
                        // datas is a single integer here; it is sent with the channel passed in as
                        // id and with the command code itself, so the receiver can tell 87 from
                        // 88.
                        int parseInt = jsonObject2.getInt("datas");
                        Bundle bundle = new Bundle();
                        bundle.putInt("cmd", command);
                        bundle.putInt("chid", id);
                        bundle.putInt("val", parseInt);

                        Intent intent = new Intent(SensorDetailFragment.sensorFilterAction);
                        intent.putExtras(bundle);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 90:
                try {
                    // A non-numeric first line throws in parseInt and nothing is sent.
                    String split3 = response.split("<br>")[0];
                    Bundle bundle24 = new Bundle();
                    bundle24.putString("cmd", "GET_SUNRISE_SUNSET_ENABLE");
                    bundle24.putInt("enable", Integer.parseInt(split3));
                    Intent intent24 = new Intent(SettingFragment.ACTION_NAME);
                    intent24.putExtras(bundle24);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent24);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 91:
                try {
                    String split4 = response.split("<br>")[0];
                    // An empty first line changes nothing. The text is stored before parseFloat,
                    // so a non-numeric value is kept but no broadcast or weather request follows.
                    if (split4.isEmpty()) {
                        return;
                    }
                    Global_Value.longitude = split4;
                    Bundle bundle25 = new Bundle();
                    bundle25.putString("cmd", "GET_LONGITUDE");
                    bundle25.putFloat("longitude", Float.parseFloat(split4));
                    Intent intent25 = new Intent(SettingFragment.ACTION_NAME);
                    intent25.putExtras(bundle25);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent25);
                    // If longitude arrives while latitude is already set and no weather is loaded,
                    // the weather request goes out now; the same check in command 92 covers the
                    // reverse order.
                    if (!Global_Value.longitude.isEmpty() && !Global_Value.latitude.isEmpty() && Global_Value.weather == null && Global_Value.UseWeather) {
                        NetworkManager.requestWeather(context);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 92:
                try {
                    String split5 = response.split("<br>")[0];
                    if (split5.isEmpty()) {
                        return;
                    }
                    Global_Value.latitude = split5;
                    Bundle bundle26 = new Bundle();
                    bundle26.putString("cmd", "GET_LATITUDE");
                    bundle26.putFloat("latitude", Float.parseFloat(split5));
                    Intent intent26 = new Intent(SettingFragment.ACTION_NAME);
                    intent26.putExtras(bundle26);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent26);
                    if (!Global_Value.longitude.isEmpty() && !Global_Value.latitude.isEmpty() && Global_Value.weather == null && Global_Value.UseWeather) {
                        NetworkManager.requestWeather(context);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 93:
                Global_Value.getDeviceRequestTime_end = System.currentTimeMillis();
                Global_Value.getDeviceSolveTime_start = System.currentTimeMillis();
                try {
                    JSONArray jSONArray8 = new JSONObject(response).getJSONArray("device");
                    // Newer gateways send every device in one reply. The shared list is rebuilt,
                    // then each interface's list is refilled with the devices whose home_id equals
                    // its own, so a device with no matching interface appears only in the shared
                    // list.
                    Global_Value.devices.clear();
                    int length3 = jSONArray8.length();
                    for (int i10 = 0; i10 < length3; i10++) {
                        Global_Value.devices.add(new Device(jSONArray8.getJSONObject(i10)));
                    }
                    for (Interface interfaceR : Global_Value.interfaces) {
                        interfaceR.devices.clear();
                        for (Device deviceR : Global_Value.devices) {
                            if (deviceR.home_id.equals(interfaceR.home_id)) {
                                interfaceR.devices.add(deviceR);
                            }
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("cmd", 202);
                    Intent intent7 = new Intent("MainActivity");
                    intent7.putExtras(bundle);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent7);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 95:
                Global_Value.getsBuildinSirenRequestTime_end = System.currentTimeMillis();
                try {
                    String responseCode = response.split("<br>")[0];
                    // The built-in siren setting is stored before MainActivity gets cmd 204;
                    // updateSensors reads it to decide whether the ttyS0 siren is listed.
                    Global_Value.gBuildinSiren = Integer.parseInt(responseCode);
                    Bundle bundle29_1 = new Bundle();
                    bundle29_1.putInt("cmd", 204);
                    Intent intent29_1 = new Intent("MainActivity");
                    intent29_1.putExtras(bundle29_1);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent29_1);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 97:
                try {
                    // The first line is forwarded as the socket address without checks; command 98
                    // does the same for the port.
                    String str12 = response.split("<br>")[0];
                    Bundle bundle29_2 = new Bundle();
                    bundle29_2.putString("cmd", "GET_SOCKET_ADDRESS");
                    bundle29_2.putString("msg", str12);
                    Intent intent29_2 = new Intent(SettingFragment.ACTION_NAME);
                    intent29_2.putExtras(bundle29_2);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent29_2);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 98:
                try {
                    String str12 = response.split("<br>")[0];
                    Bundle bundle29_2 = new Bundle();
                    bundle29_2.putString("cmd", "GET_SOCKET_PORT");
                    bundle29_2.putString("msg", str12);
                    Intent intent29_2 = new Intent(SettingFragment.ACTION_NAME);
                    intent29_2.putExtras(bundle29_2);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent29_2);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 99:
                try {
                    ((Activity) context).runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // A two-second CountDownTimer, created inside runOnUiThread,
                                    // re-reads the socket address and port when it finishes; its
                                    // ticks do nothing. The context must be an Activity.
                                    new CountDownTimer(2000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                        }

                                        @Override
                                        public void onFinish() {
                                            NetworkManager.requestSocketAddr(context);
                                            NetworkManager.requestSocketPort(context);
                                        }
                                    }.start();
                                }
                            }
                    );
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 201:
                try {
                    String str13 = response.split("<br>")[0];
                    JSONObject jsonObject3 = new JSONObject(str13);
                    // code defaults to empty and cdt to 0 when missing. The code goes to settings
                    // and also sets the cloud icon, as command 259 does.
                    String string = jsonObject3.has("code") ? jsonObject3.getString("code") : "";
                    int parseInt2 = jsonObject3.has("cdt") ? jsonObject3.getInt("cdt") : 0;
                    Bundle bundle32 = new Bundle();
                    bundle32.putString("cmd", "GET_AUTH_CODE");
                    bundle32.putString("code", string);
                    bundle32.putInt("time", parseInt2);
                    Intent intent32 = new Intent(SettingFragment.ACTION_NAME);
                    intent32.putExtras(bundle32);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent32);
                    HomeUtils.setCloudIcon(context, string);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 203:
                try {
                    // Takes the text after "eth:" up to the next "<br>", removes spaces and colons
                    // and uppercases it, the same form parseGatewayVersion stores.
                    Global_Value.MAC = response.split("eth:")[1].split("<br>")[0].replace(" ", "").replace(":", "").toUpperCase();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 205:
                try {
                    Bundle bundle34 = new Bundle();
                    bundle34.putInt("cmd", 205);
                    Intent intent34 = new Intent("MainActivity");
                    intent34.putExtras(bundle34);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent34);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 208:
                try {
                    String responseCode = "";
                    JSONObject jSONObject1 = new JSONObject(response);
                    JSONObject control = jSONObject1.getJSONObject("control");
                    JSONArray datas = control.getJSONArray("datas");

                    // Only 4 to 10 entries count as a code. Each entry's code becomes one
                    // character, so 49, 50, 51, 52 gives "1234". A code of 0 anywhere, or a length
                    // outside that range, shows "- - - -" instead.
                    if (datas.length() >= 4 && datas.length() <= 10) {
                        Boolean full = false;
                        ArrayList<Integer> msg_array = new ArrayList<>();
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject jSonR = datas.getJSONObject(i);
                            int val = jSonR.getInt("code");
                            if (val == 0) {
                                full = true;
                                break;
                            }
                            responseCode += Character.toString((char) val);
                            msg_array.add(jSonR.getInt("code"));
                        }
                        if (full)
                            responseCode = "- - - -";
                    } else {
                        responseCode = "- - - -";
                    }

                    Bundle bundle37 = new Bundle();
                    bundle37.putInt("cmd", 208);
                    bundle37.putString("code", responseCode);
                    Intent intent37 = new Intent(MeterSensorFragment.ACTION_TAG);
                    intent37.putExtras(bundle37);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent37);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 209:
                try {
                    Bundle bundle35 = new Bundle();
                    bundle35.putInt("cmd", 27);
                    bundle35.putString("msg", "done");
                    bundle35.putInt("length", 0);
                    Intent intent35 = new Intent("MainActivity");
                    intent35.putExtras(bundle35);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent35);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 210:
                try {
                    Bundle bundle36 = new Bundle();
                    bundle36.putInt("cmd", 27);
                    bundle36.putString("msg", "done");
                    bundle36.putInt("length", 0);
                    Intent intent36 = new Intent("MainActivity");
                    intent36.putExtras(bundle36);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent36);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 212:
                try {
                    Bundle bundle37 = new Bundle();
                    bundle37.putInt("cmd", 27);
                    bundle37.putString("msg", "done");
                    bundle37.putInt("length", 0);
                    Intent intent37 = new Intent("MainActivity");
                    intent37.putExtras(bundle37);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent37);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 214:
                try {
                    Bundle bundle39 = new Bundle();
                    bundle39.putInt("cmd", 27);
                    bundle39.putString("msg", "done");
                    bundle39.putInt("length", 0);
                    Intent intent39 = new Intent("MainActivity");
                    intent39.putExtras(bundle39);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent39);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 216:
                try {
                    NetworkManager.getAllDevices(context);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 217:
                try {
                    Bundle bundle35 = new Bundle();
                    bundle35.putInt("cmd", 27);
                    bundle35.putString("msg", "done");
                    bundle35.putInt("length", 0);
                    Intent intent35 = new Intent("MainActivity");
                    intent35.putExtras(bundle35);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent35);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 218:
                try {
                    int responseCode = Integer.parseInt(response.split("<br>")[0]);
                    // The scene mode is stored without any broadcast; parseGatewayVersion sets the
                    // same field from doscenemode.
                    Global_Value.gDoSceneMode = responseCode;
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 220:
                try {
                    int responseCode = Integer.parseInt(response.split("<br>")[0]);
                    Global_Value.checkbox = responseCode;

                    // Split the value into its eight flag bits.
                    int[] weatherMode = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
                    // Same eight-flag decoding and change broadcasts as the jsonsetcheckbox key in
                    // parseGatewayVersion; for 4 only flag 2 is set, so at most the macro screen
                    // is refreshed.
                    int x = responseCode;
                    for (int i = weatherMode.length - 1; i > -1; i--) {
                        if (x >= Math.pow(2, i)) {
                            weatherMode[i] = 1;
                            x = x - (int) Math.pow(2, i);
                        }
                    }

                    if (weatherMode[0] != Global_Value.checkBoxInfo.show_macro_scene) {
                        Global_Value.checkBoxInfo.show_macro_scene = weatherMode[0];
                    }
                    if (weatherMode[1] != Global_Value.checkBoxInfo.clear_all) {
                        Global_Value.checkBoxInfo.clear_all = weatherMode[1];
                    }
                    if (weatherMode[2] != Global_Value.checkBoxInfo.pro_macro) {
                        Global_Value.checkBoxInfo.pro_macro = weatherMode[2];
                        HomeUtils.sendUpdateBroadcast(context, 100, MacroFragment.updateAction);
                    }
                    if (weatherMode[3] != Global_Value.checkBoxInfo.pro_room) {
                        Global_Value.checkBoxInfo.pro_room = weatherMode[3];
                        HomeUtils.sendUpdateBroadcast(context, 1, DeviceFragment.actionName);
                    }
                    if (weatherMode[4] != Global_Value.checkBoxInfo.pro_scene) {
                        Global_Value.checkBoxInfo.pro_scene = weatherMode[4];
                        HomeUtils.sendUpdateBroadcast(context, 1, SceneFragment.ACTION_SCENE);
                    }
                    if (weatherMode[5] != Global_Value.checkBoxInfo.pro_schedule) {
                        Global_Value.checkBoxInfo.pro_schedule = weatherMode[5];
                    }
                    if (weatherMode[6] != Global_Value.checkBoxInfo.siren) {
                        Global_Value.checkBoxInfo.siren = weatherMode[6];
                    }
                    if (weatherMode[7] != Global_Value.checkBoxInfo.user_lock) {
                        Global_Value.checkBoxInfo.user_lock = weatherMode[7];
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("cmd", "updateCheckBox");
                    Intent intent = new Intent(SettingFragment.ACTION_NAME);
                    intent.putExtras(bundle);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 228:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("weather")) {
                        // Only the first weather entry is used. With weatherThemeMode on, the main
                        // screen background changes on the main thread: an animated image when
                        // background animation is enabled, otherwise a static drawable.
                        Global_Value.weather = new Weather(jsonObject.getJSONArray("weather").getJSONObject(0));
                        if (Global_Value.weatherThemeMode) {
                            if (AppPrefs.isBackgroundAnimation(context))
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MainFragment.weatherImageView.cancelRedraw();
                                        MainFragment.weatherImageView.loadImage(context, HomeUtils.getWeatherBackground());
                                    }
                                });
                            else if (Global_Value.weatherThemeMode)
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MainFragment.backgroundLayout.setBackgroundResource(HomeUtils.getDrawableId(context, HomeUtils.getWeatherStopBackground(), "background"));
                                    }
                                });
                        }
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 229:
                try {
                    Intent intent7 = new Intent(LoginFragment.filterAction);
                    Bundle bundle40 = new Bundle();
                    bundle40.putInt("cmd", 229);
                    intent7.putExtras(bundle40);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent7);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 230:
                try {
                    JSONObject jSONObject12 = new JSONObject(response);
                    if (jSONObject12.has("registeredDevices")) {
                        // The registered list is replaced only when the reply has
                        // registeredDevices; otherwise the search below runs on the list already
                        // held.
                        JSONArray jSONArray9 = jSONObject12.getJSONArray("registeredDevices");
                        Global_Value.registerDevices.clear();
                        for (int i11 = 0; i11 < jSONArray9.length(); i11++) {
                            Global_Value.registerDevices.add(new RegisterDevice(jSONArray9.getJSONObject(i11)));
                        }
                    }
                    boolean removed = false;
                    for (RegisterDevice next2 : Global_Value.registerDevices) {
                        // Looks for the entry carrying mRegisteredDevice's token. If found, it is
                        // deleted on the gateway through deleteJsonRelay and from the list; break
                        // follows remove at once, so the iterator is not advanced after the
                        // change.
                        if (!next2.token.equals(Global_Value.mRegisteredDevice.token)) {
                            continue;
                        }
                        try {
                            JSONObject add = new JSONObject().put("token", next2.token);
                            JSONArray jSONArray10 = new JSONArray();
                            jSONArray10.put(add);
                            JSONObject addList = new JSONObject().put("registeredDevices", jSONArray10);
                            NetworkManager.deleteJsonRelay(context, addList);
                            removed = true;
                            Global_Value.registerDevices.remove(next2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // When nothing was removed the login screen also gets cmd 229, the same code
                    // command 229 sends; cmd 230 follows in both cases.
                    if (!removed) {
                        Intent intent72 = new Intent(LoginFragment.filterAction);
                        Bundle bundle44 = new Bundle();
                        bundle44.putInt("cmd", 229);
                        intent72.putExtras(bundle44);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent72);
                    }
                    Intent intent73 = new Intent(LoginFragment.filterAction);
                    Bundle bundle45 = new Bundle();
                    bundle45.putInt("cmd", 230);
                    intent73.putExtras(bundle45);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent73);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 231:
                try {
                    // The first line is stored as the SU password; command 232 requests it again
                    // after a change.
                    Global_Value.SUpwd = response.split("<br>")[0];
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 232:
                try {
                    // The password is requested again before the done message, so SUpwd is
                    // refreshed by command 231.
                    NetworkManager.requestSuPassword(context);
                    Bundle bundle76 = new Bundle();
                    bundle76.putInt("cmd", 27);
                    bundle76.putString("msg", context.getResources().getString(R.string.string_message_done));
                    bundle76.putInt("length", 0);
                    Intent intent75 = new Intent("MainActivity");
                    intent75.putExtras(bundle76);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent75);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 234:
                try {
                    // Only "1" enables the lock; any other first line disables it.
                    boolean isEnableLock = response.split("<br>")[0].equals("1");
                    Global_Value.gEnableLock = isEnableLock ? 1 : 0;
                    HomeUtils.sendCommandBroadcast(context, 234, MainFragment.actionName);
                    Bundle bundle = new Bundle();
                    bundle.putString("cmd", "GET_ENABLE_LOCK");
                    Intent intent2 = new Intent(SettingFragment.ACTION_NAME);
                    intent2.putExtras(bundle);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 236:
                try {
                    // Decoded into eight flags like command 220, but only flag 0,
                    // sisolar_remote_unlock, is used; settings then get updateCheckBox2.
                    int responseCode = Integer.parseInt(response.split("<br>")[0]);
                    Global_Value.checkbox2 = responseCode;

                    // Split the value into its eight flag bits.
                    int[] weatherMode = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
                    int x = responseCode;
                    for (int i = weatherMode.length - 1; i > -1; i--) {
                        if (x >= Math.pow(2, i)) {
                            weatherMode[i] = 1;
                            x = x - (int) Math.pow(2, i);
                        }
                    }
                    if (weatherMode[0] != Global_Value.checkBoxInfo2.sisolar_remote_unlock) {
                        Global_Value.checkBoxInfo2.sisolar_remote_unlock = weatherMode[0];
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("cmd", "updateCheckBox2");
                    Intent intent = new Intent(SettingFragment.ACTION_NAME);
                    intent.putExtras(bundle);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 240:
                try {
                    long parseInt3 = Long.parseLong(response.split("<br>")[0]);
                    // Seconds since the epoch, formatted as hours and minutes in the device's
                    // default time zone; a non-numeric line leaves the old value.
                    Global_Value.sunriseTime = new SimpleDateFormat("HH:mm").format(new Date(parseInt3 * 1000));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 241:
                try {
                    long parseInt4 = Long.parseLong(response.split("<br>")[0]);
                    Global_Value.sunsetTime = new SimpleDateFormat("HH:mm").format(new Date(parseInt4 * 1000));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 243: {
                // foundNew is set when a discovered camera matched one already added as a function
                // type 47 sensor and was dropped; it chooses between the already-added and
                // none-found messages.
                boolean foundNew = false;
                try {
                    final ArrayList<OnvifInfo> onvifInfos = new ArrayList<>();
                    JSONObject jSONObject7 = new JSONObject(response);
                    if (jSONObject7.has("device")) {
                        JSONArray jSONArray = jSONObject7.getJSONArray("device");
                        for (int index = 0; index < jSONArray.length(); index++) {
                            onvifInfos.add(new OnvifInfo(jSONArray.getJSONObject(index)));
                        }
                    }
                    // Drop the cameras that are already added as sensors.
                    for (Sensor sensor : Global_Value.sensors) {
                        // Discovered URLs are compared with the sensor device's url on older
                        // gateways and with its ONVIF info url on version 2 and later; each sensor
                        // removes at most one discovered entry.
                        if (sensor.getChannel().functype == 47) {
                            for (int index = 0; index < onvifInfos.size(); index++) {
                                OnvifInfo onvifInfo = onvifInfos.get(index);
                                if (Global_Value.GatewayVersionInt < 2) {
                                    if (onvifInfo.getUrl().equals(sensor.getDevice().url)) {
                                        onvifInfos.remove(onvifInfo);
                                        foundNew = true;
                                        break;
                                    }
                                } else if (onvifInfo.getUrl().equals(sensor.getDevice().getOnvif_info().url)) {
                                    onvifInfos.remove(onvifInfo);
                                    foundNew = true;
                                    break;
                                }
                            }
                        }
                    }
                    // When nothing is left and a search is still running, the next Wi-Fi discovery
                    // is requested and no message is shown yet; otherwise MainActivity gets cmd
                    // 207 and then the message.
                    if (onvifInfos.size() <= 0) {
                        if (Global_Value.onvifSearching) {
                            NetworkManager.requestWifiDiscovery(context);
                            return;
                        }
                        Bundle bundle80 = new Bundle();
                        bundle80.putInt("cmd", 207);
                        Intent intent80 = new Intent("MainActivity");
                        intent80.putExtras(bundle80);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent80);
                        Bundle bundle = new Bundle();
                        String sMsg = foundNew ? context.getResources().getString(R.string.string_message_onvif_already_added) : context.getResources().getString(R.string.string_message_onvif_no_found);
                        bundle.putInt("cmd", 27);
                        bundle.putString("msg", sMsg);
                        bundle.putInt("length", 0);
                        intent80 = new Intent("MainActivity");
                        intent80.putExtras(bundle);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent80);
                        return;
                    }

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bundle bundle80 = new Bundle();
                            bundle80.putInt("cmd", 207);
                            Intent intent80 = new Intent("MainActivity");
                            intent80.putExtras(bundle80);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent80);
                            if (Global_Value.onvifSearchTimer != null) {
                                Global_Value.onvifSearchTimer.cancel();
                                Global_Value.onvifSearching = false;
                            }
                            DialogHelper.showOnvifCameraChooser(context, onvifInfos);
                        }
                    });
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            case 244:
                try {
                    NetworkManager.requestWifiList(context);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 245:
                try {
                    // An empty reply is ignored; any other content sends cmd 245 to the camera
                    // screen without parsing it.
                    if (response.isEmpty()) {
                        return;
                    }
                    Bundle bundle80_2 = new Bundle();
                    bundle80_2.putInt("cmd", 245);
                    Intent intent80_2 = new Intent(OnvifFragment.TAG);
                    intent80_2.putExtras(bundle80_2);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent80_2);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 250:
                try {
                    // This text makes the app fall back to requestSwVersion, the plain-text
                    // version request; otherwise the JSON goes to parseGatewayVersion.
                    if (response.equals("jsongetupdate doesn't exist"))
                        NetworkManager.requestSwVersion(context);
                    else {
                        parseGatewayVersion(context, response);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 251:
                try {
                    JSONObject temp_251 = new JSONObject(response);
                    // Only the two numbers that restoreGatewayInfo and refreshUserdata compare are
                    // stored; no request or broadcast follows.
                    if (temp_251.has("jsonsetall_number")) {
                        Global_Value.gJsonsetallNum = temp_251.getLong("jsonsetall_number");
                    }
                    if (temp_251.has("jsongetuserdata_number")) {
                        Global_Value.gUserdataNum = temp_251.getLong("jsongetuserdata_number");
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 253:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    jsonObject = jsonObject.getJSONObject("control");
                    // On respcode 100 the exclusion dialog opens on the main thread with extra and
                    // id exactly as the caller passed them.
                    if (jsonObject.has("respcode") && jsonObject.getInt("respcode") == 100) {
                        ((Activity) context).runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogHelper.showExclusionDialog(context, extra, id);
                                    }
                                }
                        );
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 254: {
                String str13 = response.split("<br>")[0];
                // A non-empty first line becomes NetworkManager.ssidName and the Wizard receiver
                // gets command 254, the same value applyWizardConfig sends as 0xfe.
                if (!str13.isEmpty()) {
                    NetworkManager.ssidName = str13;
                    HomeUtils.sendCommandBroadcast(context, 254, "Wizard");
                }
                return;
            }
            case 255: {
                // sent stays false for any code other than 100 or for a parse error, which sends
                // cmd 258 instead of 255 to the camera screen.
                boolean sent;
                try {
                    JSONObject jsonObject4 = new JSONObject(response).getJSONObject("control");
                    if (jsonObject4.has("respcode") && jsonObject4.getInt("respcode") == 100) {
                        Bundle bundle83 = new Bundle();
                        bundle83.putInt("cmd", 255);
                        Intent intent83 = new Intent(OnvifFragment.TAG);
                        intent83.putExtras(bundle83);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent83);
                        sent = true;
                    } else {
                        sent = false;
                    }
                } catch (Exception e) {
                    sent = false;
                }
                if (!sent) {
                    Bundle bundle84 = new Bundle();
                    bundle84.putInt("cmd", 258);
                    Intent intent84 = new Intent(OnvifFragment.TAG);
                    intent84.putExtras(bundle84);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent84);
                }
                return;
            }
            case 256:
                try {
                    // Any failure inside applyWizardConfig is caught there, so this catch only
                    // sees what escapes it.
                    applyWizardConfig(context, response);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 259: {
                // A reply that cannot be read leaves code empty, and the cloud icon is still set
                // from that empty value.
                String code = "";
                try {
                    JSONObject jsonObject3 = new JSONObject(response.split("<br>")[0]);
                    if (jsonObject3.has("code")) {
                        code = jsonObject3.getString("code");
                    }
                } catch (Exception e) {
                }
                HomeUtils.setCloudIcon(context, code);
                return;
            }
            case 264: {
                Bundle bundle_264 = new Bundle();
                bundle_264.putInt("cmd", 27);
                bundle_264.putString("msg", context.getResources().getString(R.string.string_message_done));
                bundle_264.putInt("length", 0);
                Intent intent_264 = new Intent("MainActivity");
                intent_264.putExtras(bundle_264);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent_264);
                return;
            }
            case 269: {
                Bundle bundle76_ = new Bundle();
                bundle76_.putInt("cmd", 269);
                Intent intent75_ = new Intent(GatewayPickFragment.stepFourAction);
                intent75_.putExtras(bundle76_);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent75_);
                return;
            }
            case 271:
                try {
                    String responseCode = response.split("<br>")[0];
                    // The first line is the security mode as an integer; no broadcast is sent.
                    Global_Value.currentSecurityMode = Integer.parseInt(responseCode);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 272:
                try {
                    Global_Value.currentHostName = response.split("<br>")[0];
                    // This text is stored as an empty host name; settings are told either way.
                    if (Global_Value.currentHostName.equals("gethostname doesn't exist")) {
                        Global_Value.currentHostName = "";
                    }
                    Bundle bundle29_2 = new Bundle();
                    bundle29_2.putString("cmd", "GET_HOST_NAME");
                    Intent intent29_2 = new Intent(SettingFragment.ACTION_NAME);
                    intent29_2.putExtras(bundle29_2);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent29_2);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 273:
                // Asks for the host name again, whose reply is handled by command 272.
                NetworkManager.requestHostName(context);
                return;
            case 274:
                try {
                    String responseCode = response.split("<br>")[0];
                    // The first line is stored as the station password before settings are told
                    // with GET_STA_PWD.
                    Global_Value.STApwd = responseCode;
                    Bundle bundle29_2 = new Bundle();
                    bundle29_2.putString("cmd", "GET_STA_PWD");
                    Intent intent29_2 = new Intent(SettingFragment.ACTION_NAME);
                    intent29_2.putExtras(bundle29_2);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent29_2);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Builds one MacroInfo per array entry, copying plain fields and resolving scene and trigger
     * targets against Global_Value.sensors. Each entry has its own try, so one that throws is left
     * out and the rest still parse. scheduleTitle is empty for the macro list and set when
     * parseScheduleInfos parses a macro embedded in a schedule; it only decides how deletion
     * requests for missing devices are framed.
     */
    private static ArrayList<MacroInfo> parseMacroInfos(Context context, JSONArray targetObject, String scheduleTitle) {
        Log.e("jorin", "targetStringToMacroInfos");
        ArrayList<MacroInfo> rlt = new ArrayList<MacroInfo>();
        for (int t = 0; t < targetObject.length(); t++) {
            try {
                MacroInfo mi = new MacroInfo();

                if ((targetObject.getJSONObject(t)).has("title"))
                    mi.title = targetObject.getJSONObject(t).getString("title");
                if ((targetObject.getJSONObject(t)).has("icon_name"))
                    mi.iconName = targetObject.getJSONObject(t).getString("icon_name");
                if ((targetObject.getJSONObject(t)).has("icon"))
                    mi.icon = targetObject.getJSONObject(t).optString("icon");
                if ((targetObject.getJSONObject(t)).has("invisible"))
                    mi.invisible = targetObject.getJSONObject(t).getInt("invisible");
                if ((targetObject.getJSONObject(t)).has("enabled"))
                    mi.enabled = targetObject.getJSONObject(t).getInt("enabled");
                if ((targetObject.getJSONObject(t)).has("duration_type"))
                    mi.duration_type = targetObject.getJSONObject(t).getInt("duration_type");
                if ((targetObject.getJSONObject(t)).has("priority"))
                    mi.priority = targetObject.getJSONObject(t).getInt("priority");
                if ((targetObject.getJSONObject(t)).has("user_notification_message"))
                    mi.user_notification_message = targetObject.getJSONObject(t).getString("user_notification_message");
                if ((targetObject.getJSONObject(t)).has("duration"))
                    mi.duration = targetObject.getJSONObject(t).getInt("duration");
                if ((targetObject.getJSONObject(t)).has("trigger_timeout"))
                    mi.trigger_timeout = targetObject.getJSONObject(t).getInt("trigger_timeout");
                if ((targetObject.getJSONObject(t)).has("enabled_notifications")) {
                    JSONArray sks = targetObject.getJSONObject(t).getJSONArray("enabled_notifications");
                    for (int tag_i = 0; tag_i < sks.length(); tag_i++)
                        mi.enabled_notifications.add(sks.getString(tag_i));
                }

                // The scene is either a full object, built here with its siren and components, or
                // just a title; optJSONObject returns null for a title, which then selects the
                // scene with that title in Global_Value.sceneInfos. An unknown title keeps the
                // new, empty SceneInfo.
                if ((targetObject.getJSONObject(t)).has("scene")) {
                    JSONObject tmpSceneObject = targetObject.getJSONObject(t).optJSONObject("scene");
                    SceneInfo si = new SceneInfo();
                    if (tmpSceneObject != null) {
                        if (tmpSceneObject.has("title"))
                            si.title = tmpSceneObject.getString("title");
                        if (tmpSceneObject.has("icon_name"))
                            si.iconName = tmpSceneObject.getString("icon_name");
                        if (tmpSceneObject.has("icon"))
                            si.icon = tmpSceneObject.getString("icon");
                        if (tmpSceneObject.has("buildinSiren")) {
                            si.buildinSiren = new BuildinSiren(tmpSceneObject.getJSONObject("buildinSiren"));
                            // With a gateway siren sensor present the siren component uses it;
                            // otherwise a temporary siren sensor is built from the same interface
                            // choice as updateSensors, and if no interface qualifies the component
                            // gets a null sensor.
                            if (Global_Value.GatewaySiren != null)
                                si.sensorComps.add(new SensorComps(context, Global_Value.GatewaySiren, si.buildinSiren.siren_type));
                            else {
                                // No gateway siren: use the first protocol 1 interface on older gateways, else the ttyS0 interface
                                Sensor sidewalkSiren = null;
                                if (Global_Value.GatewayVersionInt < 2) {
                                    for (Interface ifc : Global_Value.interfaces) {
                                        if (ifc.protocol == 1) {
                                            Device dev = new Device();
                                            dev.home_id = ifc.home_id;
                                            sidewalkSiren = new Sensor(context, ifc, dev);
                                            break;
                                        }
                                    }
                                } else {
                                    for (Interface ifc : Global_Value.interfaces) {
                                        if (ifc.devname.equals("ttyS0")) {
                                            Device dev = new Device();
                                            dev.home_id = ifc.home_id;
                                            sidewalkSiren = new Sensor(context, ifc, dev);
                                            break;
                                        }
                                    }
                                }

                                si.sensorComps.add(new SensorComps(context, sidewalkSiren, si.buildinSiren.siren_type));
                            }
                        }
                        if (tmpSceneObject.has("comps")) {
                            JSONArray CompsArray = tmpSceneObject.getJSONArray("comps");
                            for (int i = 0; i < CompsArray.length(); i++) {
                                JSONObject CompObject = CompsArray.getJSONObject(i);
                                // dev and ch are required and throw if missing; if, home_id and
                                // target_id default to 0, empty and 0.
                                int dev_id = CompObject.getJSONObject("target").getInt("dev");

                                int if_id = CompObject.getJSONObject("target").has("if") ?  CompObject.getJSONObject("target").getInt("if") : 0 ;
                                String home_id = CompObject.getJSONObject("target").has("home_id") ?
                                        CompObject.getJSONObject("target").getString("home_id") : "";
                                int target_ide = CompObject.getJSONObject("target").has("target_id") ?
                                        CompObject.getJSONObject("target").getInt("target_id") : 0 ;
                                int ch_id = CompObject.getJSONObject("target").getInt("ch");

                                Sensor tmpSensor = null;

                                // Stops at the first sensor that matches
                                Iterator<Sensor> iter = Global_Value.sensors.iterator();
                                while (iter.hasNext()) {
                                    Sensor sensor = iter.next();
                                    // Version 2 and later match on device uid and channel. With
                                    // multiComps each component gets a new Sensor whose interface
                                    // is built from the component's home_id; without it the
                                    // sensor's own home_id must also match and the listed sensor
                                    // itself is used, with its target_id overwritten, so the last
                                    // component using that sensor sets it.
                                    if (Global_Value.GatewayVersionInt >= 2) {
                                        if (sensor.getDevice().uid == dev_id && sensor.getChannel().chid == ch_id) {
                                            if (Global_Value.multiComps) {
                                                tmpSensor = new Sensor(context, new Interface(home_id, sensor.getInterface().protocol), sensor.getChannel(), sensor.getDevice(), target_ide);
                                                break;
                                            } else {
                                                if (sensor.getInterface().home_id.equals(home_id)) {
                                                    sensor.target_id = target_ide;
                                                    tmpSensor = sensor;
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        // On older gateways interface 256 requires the listed
                                        // sensor to sit on interface 256 and uses it directly; any
                                        // other interface copies the first sensor with the right
                                        // device and channel and gives the copy the component's
                                        // interface uid.
                                        if (if_id == 256) {
                                            if (sensor.getInterface().uid == if_id) {
                                                if (sensor.getDevice().uid == dev_id && sensor.getChannel().chid == ch_id) {
                                                    sensor.target_id = target_ide;
                                                    tmpSensor = sensor;
                                                    break;
                                                }
                                            }
                                        } else {
                                            if (sensor.getDevice().uid == dev_id && sensor.getChannel().chid == ch_id) {
                                                tmpSensor = new Sensor(context, sensor.getChannel(), sensor.getDevice());
                                                tmpSensor.getInterface().uid = if_id;
                                                tmpSensor.target_id = target_ide;
                                                break;
                                            }
                                        }
                                    }
                                }

                                // Placeholder sensors for device ids that are not in the sensor list
                                if ((tmpSensor == null) && (dev_id == 512)) {
                                    // Unmatched device ids 512, 510, 505 and 768 or above get
                                    // placeholders from fixed arguments: a type 46 channel, a type
                                    // 23 sensor on a protocol 1 interface, a type -5 sensor, or a
                                    // type 47 channel on protocol 11. Each keeps the component's
                                    // target_id.
                                    Channel ln = new Channel(46);
                                    ln.chid = ch_id;
                                    tmpSensor = new Sensor(context, ln);
                                    tmpSensor.target_id = target_ide;
                                    tmpSensor.getInterface().uid = if_id;
                                }
                                else if ((tmpSensor == null) && (dev_id == 510)) {
                                    Device d = new Device(510);
                                    Interface ifc = new Interface(home_id, 1);
                                    tmpSensor = new Sensor(context, 23, d, ifc);
                                    tmpSensor.target_id = target_ide;
                                }
                                else if ((tmpSensor == null) && (dev_id == 505)) {
                                    Device d = new Device(505);
                                    tmpSensor = new Sensor(context, -5, d);
                                    tmpSensor.target_id = target_ide;
                                }
                                else if ((tmpSensor == null) && (dev_id >= 768)) {
                                    Channel ln = new Channel(47);
                                    ln.chid = ch_id;
                                    Device d = new Device(dev_id);
                                    tmpSensor = new Sensor(context, ln, d);
                                    tmpSensor.getInterface().uid = if_id;
                                    tmpSensor.getInterface().protocol = 11;
                                    tmpSensor.target_id = target_ide;
                                }
                                // Device not found: with autoDel on, the stale entry goes to NetworkManager.deleteJson
                                else if ((tmpSensor == null)) {
                                    // For other unmatched targets with autoDel on and home_id not
                                    // PAN27, a request naming only this target is sent for
                                    // deletion, nested under the scene and macro titles and, when
                                    // scheduleTitle is set, the schedule title. Otherwise a type 0
                                    // placeholder carries the ids so the component survives.
                                    if(!home_id.equals("PAN27") && Global_Value.autoDel){
                                        JSONObject newCompsTarget = new JSONObject();
                                        newCompsTarget.put("dev", dev_id);
                                        newCompsTarget.put("ch", ch_id);
                                        if (Global_Value.GatewayVersionInt < 2) {
                                            newCompsTarget.put("if", if_id);
                                        } else {
                                            newCompsTarget.put("home_id", home_id);
                                        }
                                        JSONObject newComps = new JSONObject();
                                        newComps.put("target", newCompsTarget);
                                        JSONArray comps = new JSONArray();
                                        comps.put(newComps);

                                        JSONObject newScene = new JSONObject();
                                        newScene.put("comps", comps);
                                        newScene.put("title",si.title);

                                        JSONObject newMacro = new JSONObject();
                                        newMacro.put("title",mi.title);
                                        newMacro.put("scene",newScene);

                                        if(!scheduleTitle.equals("")){
                                            JSONObject newSchedule = new JSONObject();
                                            newSchedule.put("title", scheduleTitle);
                                            newSchedule.put("macro",newMacro);

                                            JSONArray newSchedules = new JSONArray();
                                            newSchedules.put(newSchedule);

                                            JSONObject newSchedulesObject = new JSONObject();
                                            newSchedulesObject.put("schedules", newSchedules);
                                            NetworkManager.deleteJson(context, newSchedulesObject);
                                        }
                                        else{
                                            JSONArray newMacros = new JSONArray();
                                            newMacros.put(newMacro);

                                            JSONObject newMacrosObject = new JSONObject();
                                            newMacrosObject.put("macros", newMacros);
                                            NetworkManager.deleteJson(context, newMacrosObject);
                                        }
                                        // tmpSensor stays null here, so this macro is dropped by the outer catch
                                    }
                                    else {
                                        tmpSensor = new Sensor(context, 0);
                                        tmpSensor.getDevice().uid = dev_id;
                                        tmpSensor.getChannel().chid = ch_id;
                                        tmpSensor.getInterface().uid = if_id;
                                        tmpSensor.getInterface().home_id = home_id;
                                        tmpSensor.target_id = target_ide;
                                    }
                                }

                                SensorComps tmpSensorComps = null;

                                // Function type 41 values are a single long holding a dim level
                                // and a colour value, split by SensorComps; every other type reads
                                // an int value. A missing value throws and drops the whole macro.
                                if(tmpSensor.getChannel().functype == 41){
                                    long tmpValue = CompObject.getLong("value");
                                    int dim = SensorComps.getDimValueFromSceneCompsVal(tmpValue);
                                    long kelvin = SensorComps.getColorValueFromSceneCompsVal(tmpValue);
                                    tmpSensorComps = new SensorComps(context, tmpSensor, dim, kelvin);
                                }
                                else {
                                    int tmpValue = CompObject.getInt("value");
                                    tmpSensorComps = new SensorComps(context, tmpSensor, tmpValue);
                                }

                                if(tmpSensorComps.sensor != null)
                                    si.sensorComps.add(tmpSensorComps);
                            }
                        }
                    } else {
                        for (SceneInfo tmp_si : Global_Value.sceneInfos) {
                            if (targetObject.getJSONObject(t).has("scene")) {
                                if (tmp_si.title.equals(targetObject.getJSONObject(t).getString("scene"))) {
                                    si = tmp_si;
                                    break;
                                }
                            }
                        }
                    }
                    mi.sceneInfo = si;
                    if (!si.title.equals(""))
                        mi.isUsedScene = true;
                }

                // Triggers always use the listed sensor itself: matched by home_id on version 2
                // and later or by interface uid on older gateways, plus device uid and channel.
                // op, duration and threshold are required; dataunit is optional and its absence is
                // only printed.
                if ((targetObject.getJSONObject(t)).has("triggers")) {
                    mi.triggers.clear();
                    JSONArray triggerArray = targetObject.getJSONObject(t).getJSONArray("triggers");
                    for (int i = 0; i < triggerArray.length(); i++) {
                        Trigger tmp_trigger = new Trigger();
                        JSONObject triggerObject = triggerArray.getJSONObject(i);
                        int device_id = triggerObject.getJSONObject("target").getInt("dev");
                        int if_id = triggerObject.getJSONObject("target").has("if") ?
                                triggerObject.getJSONObject("target").getInt("if") : 0;
                        String home_id = triggerObject.getJSONObject("target").has("home_id") ?
                                triggerObject.getJSONObject("target").getString("home_id") : "";

                        if (triggerObject.getJSONObject("target").has("field"))
                            tmp_trigger.field = triggerObject.getString("field");
                        int ch_id = triggerObject.getJSONObject("target").getInt("ch");
                        tmp_trigger.op = triggerObject.getString("op");
                        tmp_trigger.duration = triggerObject.getInt("duration");
                        tmp_trigger.threshold = triggerObject.getInt("threshold");

                        Sensor tmpSensor = null;

                        for (Sensor sensor : Global_Value.sensors) {
                            if (Global_Value.GatewayVersionInt >= 2) {
                                if (sensor.getInterface().home_id.equals(home_id) && sensor.getDevice().uid == device_id && sensor.getChannel().chid == ch_id) {
                                    tmpSensor = sensor;
                                    break;
                                }
                            } else {
                                if (sensor.getInterface().uid == if_id && sensor.getDevice().uid == device_id && sensor.getChannel().chid == ch_id) {
                                    tmpSensor = sensor;
                                    break;
                                }
                            }
                        }

                        if (tmpSensor != null) {
                            tmp_trigger.setSensor(tmpSensor);
                            try {
                                tmp_trigger.dataunit = triggerObject.getInt("dataunit");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            mi.triggers.add(tmp_trigger);
                        } else {
                            // Unmatched device ids 509 and 508 get fixed placeholders of types 420
                            // and 430. Otherwise a PAN27 target, or any target while autoDel is
                            // off, keeps a type 0 placeholder; with autoDel on the trigger is left
                            // out of the macro and a deletion request naming only this trigger is
                            // sent.
                            if (device_id == 509) {
                                Device d = new Device(509);
                                tmp_trigger.setSensor(new Sensor(context, 420, d));
                                mi.triggers.add(tmp_trigger);
                            } else if (device_id == 508) {
                                Device d = new Device(508);
                                tmp_trigger.setSensor(new Sensor(context, 430, d));
                                mi.triggers.add(tmp_trigger);
                            } else if (home_id.equals("PAN27")||!Global_Value.autoDel) {
                                Sensor tmpsw = new Sensor(context, 0);
                                tmpsw.getDevice().uid = device_id;
                                tmpsw.getChannel().chid = ch_id;
                                tmpsw.getInterface().uid = if_id;
                                tmpsw.getInterface().home_id = home_id;
                                tmp_trigger.setSensor(tmpsw);
                                mi.triggers.add(tmp_trigger);
                            } else {
                                JSONObject newCompsTarget = new JSONObject();
                                newCompsTarget.put("dev", device_id);
                                newCompsTarget.put("ch", ch_id);
                                if (Global_Value.GatewayVersionInt < 2) {
                                    newCompsTarget.put("if", if_id);
                                } else {
                                    newCompsTarget.put("home_id", home_id);
                                }
                                JSONObject newComps = new JSONObject();
                                newComps.put("target", newCompsTarget);

                                JSONArray comps = new JSONArray();
                                comps.put(newComps);

                                JSONObject newMacro = new JSONObject();
                                newMacro.put("title",mi.title);
                                newMacro.put("triggers", comps);

                                JSONArray newMacros = new JSONArray();
                                newMacros.put(newMacro);

                                JSONObject newMacrosObject = new JSONObject();
                                newMacrosObject.put("macros", newMacros);
                                NetworkManager.deleteJson(context, newMacrosObject);
                            }
                        }
                    }
                }
                // Reached only when nothing above threw, so a macro is added whole or not at all.
                rlt.add(mi);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return rlt;
    }

    /** 以代碼 100 依序發出三個更新廣播。 */
    private static void sendInitialRequests(Context context) {
        // Called at the end of the command 0 parse thread, so these broadcasts leave from that
        // thread whether or not the sections parsed.
        HomeUtils.sendUpdateBroadcast(context, 100, DeviceFragment.actionName);
        HomeUtils.sendUpdateBroadcast(context, 100, SceneFragment.ACTION_SCENE);
        HomeUtils.sendUpdateBroadcast(context, 100, MacroFragment.updateAction);
    }

    /**
     * Copies two optional values from the wizard JSON into NetworkManager.ssidName and
     * ssidPassword, keeping the old value for a missing key, then sends the Wizard receiver
     * command 0xfe (254), the same code command 254 sends.
     */
    private static void applyWizardConfig(Context context, String json) {
        try {
            JSONObject j = new JSONObject(json);
            if (j.has("Zenvivio_UUID")) {
                NetworkManager.ssidName = j.getString("Zenvivio_UUID");
            }
            if (j.has("TUTK_UUID")) {
                NetworkManager.ssidPassword = j.getString("TUTK_UUID");
            }
            HomeUtils.sendCommandBroadcast(context, 0xfe, "Wizard");
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Builds one RoomInfo per entry with title, icons, an optional camera and its sensors; a
     * failing entry is skipped alone. The camera is looked up by uid among cameras already built,
     * which command 0 ensures by handling cameras before rooms. Targets match by interface uid on
     * older gateways or home_id on newer ones, plus device uid and channel, and the listed sensor
     * itself is added.
     */
    private static ArrayList<RoomInfo> parseRoomInfos(Context context, JSONArray jsonArray) {
        Log.e("dean", "targetStringToRoomInfos");
        ArrayList<RoomInfo> roomInfos = new ArrayList<RoomInfo>();
        for(int cont = 0; cont < jsonArray.length(); cont++) {
            try{
                RoomInfo roomInfo = new RoomInfo();
                JSONObject j = jsonArray.getJSONObject(cont);
                if (j.has("title"))
                    roomInfo.title = j.getString("title");
                if (j.has("icon_name"))
                    roomInfo.iconName = j.getString("icon_name");
                if (j.has("icon"))
                    roomInfo.icon = j.getString("icon");
                // An empty camera value means no camera; an unknown uid also leaves cameraDevice
                // unset.
                if (j.has("camera") && !j.getString("camera").equals("")) {
                    for (CameraDevice d : Global_Value.sCameraDevices) {
                        if (d.uid.equals(j.getString("camera"))) {
                            roomInfo.cameraDevice = d;
                            break;
                        }
                    }
                }
                if (j.has("targets")) {
                    JSONArray sensorAry = j.getJSONArray("targets");
                    for (int j_cont = 0; j_cont < sensorAry.length(); j_cont++) {
                        JSONObject t = sensorAry.getJSONObject(j_cont);
                        // dev and ch are required and throw, dropping the room; if and home_id
                        // default to 0 and empty.
                        int target_dev = t.getInt("dev");
                        int target_if = 0;
                        if (t.has("if"))
                            target_if = t.getInt("if");
                        String target_home_id = "";
                        if (t.has("home_id"))
                            target_home_id = t.getString("home_id");
                        int target_ch = t.getInt("ch");

                        Sensor target = null;
                        for (Sensor sensor : Global_Value.sensors) {
                            if (Global_Value.GatewayVersionInt < 2) {
                                if (sensor.getInterface().uid != target_if) continue;
                                if (sensor.getDevice().uid != target_dev) continue;
                                if (sensor.getChannel().chid != target_ch) continue;
                            }
                            else {
                                if (!sensor.getInterface().home_id.equals(target_home_id)) continue;
                                if (sensor.getDevice().uid != target_dev) continue;
                                if (sensor.getChannel().chid != target_ch) continue;
                            }
                            target = sensor;
                            break;
                        }
                        // An unmatched target is dropped and, with autoDel on and home_id not
                        // PAN27, a removal request naming the room and only this target is sent.
                        // Otherwise the room keeps a type 0 placeholder carrying the ids.
                        if (target != null) {
                            roomInfo.sensors.add(target);
                        }
                        else if (!target_home_id.equals("PAN27") && Global_Value.autoDel) {
                            try {
                                JSONObject o = new JSONObject();
                                o.put("dev", target_dev);
                                o.put("ch", target_ch);
                                if (Global_Value.GatewayVersionInt < 2)
                                    o.put("if", target_if);
                                else
                                    o.put("home_id", target_home_id);

                                JSONObject o2 = new JSONObject();
                                o2.put("targets", new JSONArray().put(o));
                                o2.put("title", roomInfo.title);

                                JSONObject o3 = new JSONObject();
                                o3.put("rooms", new JSONArray().put(o2));
                                NetworkManager.deleteJson(context, o3);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            Sensor s = new Sensor(context, 0);
                            s.getDevice().uid = target_dev;
                            s.getChannel().chid = target_ch;
                            s.getInterface().uid = target_if;
                            s.getInterface().home_id = target_home_id;
                            roomInfo.sensors.add(s);
                        }
                    }
                } // parse each sensor info
                roomInfos.add(roomInfo);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return roomInfos;
    }

    /**
     * Builds one SceneInfo per entry, resolves its components against Global_Value.sensors by the
     * same rules as macro scene components, and renumbers duplicate or zero ids before returning.
     * Unlike macros, an unresolved component is skipped with continue instead of dropping the
     * entry, and target_id defaults to -1 instead of 0.
     */
    private static ArrayList<SceneInfo> parseSceneInfos(Context context, JSONArray jsonArray) {
        Log.e("dean", "targetStringToSceneInfos");
        ArrayList<SceneInfo> sceneInfos = new ArrayList<SceneInfo>();
        for(int cont = 0; cont < jsonArray.length(); cont++){
            try{
                SceneInfo sceneInfo = new SceneInfo();
                JSONObject j = jsonArray.getJSONObject(cont);
                if (j.has("title"))
                    sceneInfo.title = j.getString("title");
                if (j.has("ID"))
                    sceneInfo.ID = j.getInt("ID");
                if (j.has("icon_name"))
                    sceneInfo.iconName = j.getString("icon_name");
                if (j.has("icon"))
                    sceneInfo.icon = j.getString("icon");
                if (j.has("invisible"))
                    sceneInfo.invisible = j.getInt("invisible");
                // The siren component follows the same choice as in parseMacroInfos: the gateway
                // siren when present, else a sensor built from the first qualifying interface.
                if (j.has("buildinSiren")) {
                    JSONObject o = j.getJSONObject("buildinSiren");
                    sceneInfo.buildinSiren = new BuildinSiren(o);
                    if (Global_Value.GatewaySiren != null)
                        sceneInfo.sensorComps.add(new SensorComps(context, Global_Value.GatewaySiren, sceneInfo.buildinSiren.siren_type));
                    else {
                        Sensor siren = null;
                        if(Global_Value.GatewayVersionInt < 2) {
                            for (Interface iface : Global_Value.interfaces){
                                if (iface.protocol == 1) {
                                    Device device = new Device();
                                    device.home_id = iface.home_id;
                                    siren = new Sensor(context, iface, device);
                                    break;
                                }
                            }
                        }else{
                            for (Interface iface : Global_Value.interfaces){
                                if (iface.devname.equals("ttyS0")) {
                                    Device device = new Device();
                                    device.home_id = iface.home_id;
                                    siren = new Sensor(context, iface, device);
                                    break;
                                }
                            }
                        }
                        sceneInfo.sensorComps.add(new SensorComps(context, siren, sceneInfo.buildinSiren.siren_type));
                    }
                }
                if (j.has("comps")) {
                    JSONArray sensorCompsAry = j.getJSONArray("comps");
                    for (int sc_cont = 0; sc_cont < sensorCompsAry.length(); sc_cont++) {
                        JSONObject sc_json = sensorCompsAry.getJSONObject(sc_cont);

                        int target_dev = sc_json.getJSONObject("target").getInt("dev");
                        int target_if = 0;
                        if (sc_json.getJSONObject("target").has("if"))
                            target_if = sc_json.getJSONObject("target").getInt("if");
                        String target_home_id = "";
                        if (sc_json.getJSONObject("target").has("home_id"))
                            target_home_id = sc_json.getJSONObject("target").getString("home_id");
                        int target_id = -1;
                        if (sc_json.getJSONObject("target").has("target_id"))
                            target_id = sc_json.getJSONObject("target").getInt("target_id");
                        int target_ch = sc_json.getJSONObject("target").getInt("ch");

                        Sensor target = null;
                        // The loop stops at the first sensor with the right device uid and
                        // channel, plus the right interface or home_id where required, since break
                        // is reached only after such a match.
                        for (Sensor sensor : Global_Value.sensors) {
                            if(Global_Value.GatewayVersionInt < 2) {
                                if (target_if == 256) {
                                    if (sensor.getInterface().uid != target_if) continue;
                                    if (sensor.getDevice().uid != target_dev) continue;
                                    if (sensor.getChannel().chid != target_ch) continue;
                                    sensor.target_id = target_id;
                                    target = sensor;
                                }
                                else {
                                    if (sensor.getDevice().uid != target_dev) continue;
                                    if (sensor.getChannel().chid != target_ch) continue;
                                    // each component gets its own copy of the matched sensor
                                    target = new Sensor(context, sensor.getChannel(), sensor.getDevice());
                                    target.getInterface().uid = target_if;
                                    target.getInterface().home_id = target_home_id;
                                    target.target_id = target_id;
                                }
                            }
                            else {
                                if (sensor.getDevice().uid != target_dev) continue;
                                if (sensor.getChannel().chid != target_ch) continue;
                                if (Global_Value.multiComps) {
                                    Interface iface = new Interface(target_home_id, sensor.getInterface().protocol);
                                    target = new Sensor(context, iface, sensor.getChannel(), sensor.getDevice(), target_id);
                                }
                                else {
                                    if (!sensor.getInterface().home_id.equals(target_home_id)) continue;
                                    sensor.target_id = target_id;
                                    target = sensor;
                                }
                            }
                            break;
                        }
                        if ((target == null) && (target_dev == 512)) {
                            Channel c = new Channel(46);
                            c.chid = target_ch;
                            target = new Sensor(context, c);
                            target.target_id = target_id;
                            target.getInterface().uid = target_if;
                        }
                        else if ((target == null) && (target_dev == 510)) {
                            Device d = new Device(target_dev);
                            Interface iface = new Interface(target_home_id, 1);
                            target = new Sensor(context, 23, d, iface);
                            target.target_id = target_id;
                        }
                        else if ((target == null) && (target_dev == 505)) {
                            Device d = new Device(target_dev);
                            target = new Sensor(context, -5, d);
                            target.target_id = target_id;
                        }
                        else if ((target == null) && (target_dev >= 768)) {
                            Channel c = new Channel(47);
                            c.chid = target_ch;
                            Device d = new Device(target_dev);
                            target = new Sensor(context, c, d);
                            target.getInterface().uid = target_if;
                            target.getInterface().protocol = 0x0b;
                            target.target_id = target_id;
                        }
                        else if (target == null) {
                            // With autoDel on and home_id not PAN27, a removal request naming only
                            // this component under the scene title is sent and the component is
                            // skipped; otherwise a type 0 placeholder keeps it.
                            if (!target_home_id.equals("PAN27") && Global_Value.autoDel) {
                                JSONObject o = new JSONObject();
                                o.put("dev", target_dev);
                                o.put("ch", target_ch);
                                if (Global_Value.GatewayVersionInt < 2)
                                    o.put("if", target_if);
                                else
                                    o.put("home_id", target_home_id);

                                JSONObject o2 = new JSONObject();
                                o2.put("target", o);

                                JSONObject o3 = new JSONObject();
                                JSONArray ary = new JSONArray();
                                ary.put(o2);
                                o3.put("comps", ary);
                                o3.put("title", sceneInfo.title);

                                JSONObject o4 = new JSONObject();
                                o4.put("scenes", new JSONArray().put(o3));
                                NetworkManager.deleteJson(context, o4);
                            }
                            else
                            {
                                target = new Sensor(context, 0);
                                target.getDevice().uid = target_dev;
                                target.getChannel().chid = target_ch;
                                target.getInterface().uid = target_if;
                                target.getInterface().home_id = target_home_id;
                                target.target_id = target_id;
                            }
                        }
                        if (target == null)
                            continue;

                        SensorComps sc;
                        // Function type 41 splits one long into dim and colour values; other types
                        // use an int value. A missing value throws and drops the scene.
                        if (target.getChannel().functype == 41) {
                            long temp_val = sc_json.getLong("value");
                            int dim_val = SensorComps.getDimValueFromSceneCompsVal(temp_val);
                            long temp_val2 = SensorComps.getColorValueFromSceneCompsVal(temp_val);
                            sc = new SensorComps(context, target, dim_val, temp_val2);
                        }
                        else
                        {
                            int val = sc_json.getInt("value");
                            sc = new SensorComps(context, target, val);
                        }
                        if (sc.sensor != null)
                            sceneInfo.sensorComps.add(sc);
                    } // parse each sensor info
                }
                sceneInfos.add(sceneInfo);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // Renumbering runs on the finished list and may send an update to the gateway before
        // command 0 stores the list in Global_Value.sceneInfos.
        reassignDuplicateSceneIds(context, sceneInfos);
        return sceneInfos;
    }

    // Parses gateway configuration and refreshes the sensors, scenes, macros, cameras and targets
    // held in the global state.
    public static void refreshUserdata(Context context) {
        // The cache file and the AppPrefs number are both keyed by the gateway uid; command 40
        // writes the same file.
        String key = Global_Value.gatewayInfo.uid;
        String cache = HomeUtils.readDocumentFile(key + "_userdata");
        Log.e("robin","Global_Value.gUserdataNum: "+Global_Value.gUserdataNum);
        Log.e("robin","LocalStorageManager.getUserdataNum(ctx, key): "+ AppPrefs.getUserDataNum(context, key));
        // Use the cached user data when its version matches the stored one, otherwise request it again
        if((Global_Value.gUserdataNum == AppPrefs.getUserDataNum(context, key)) && !cache.isEmpty())
            handleResponse(cache, 40, context, -1, "");
        else
        {
            // Only a positive number is stored, so a zero number never replaces the stored one;
            // the fresh reply is then cached by command 40 for the next comparison.
            if(Global_Value.gUserdataNum > 0)
                AppPrefs.setUserDataNum(context, key, Global_Value.gUserdataNum);
            NetworkManager.requestUserData(context);
        }
    }

    /**
     * Rebuilds both camera lists from the raw camera text. Cameras whose password is "rtsp" are
     * wrapped as RTSPCameraDevice and not started here; all others are started. Once initialised,
     * the device and scene screens are told to refresh with codes 100 and 101.
     */
    private static void initCameras(Context context, String result) {
        try {
            ArrayList<CameraDevice> cameras = CameraDevice.buildCameras(context, result);
            // Both lists are cleared only after buildCameras returned, so a failure there keeps
            // the previous cameras.
            Global_Value.sCameraDevices.clear();
            Global_Value.sRTSPCameraDevices.clear();
            for (CameraDevice device : cameras) {
                if (!device.password.equals("rtsp"))
                    Global_Value.sCameraDevices.add(device);
                else
                {
                    RTSPCameraDevice rtspCameraDevice = new RTSPCameraDevice(context, device);
                    Global_Value.sRTSPCameraDevices.add(rtspCameraDevice);
                }
            }
            for (CameraDevice device : Global_Value.sCameraDevices) {
                device.start(null);
            }
            // The cache is written after the new cameras are started, so it reflects the list just
            // built.
            HomeUtils.cacheCameraDevices();
            if (Global_Value.IsInitialized) {
                HomeUtils.sendUpdateBroadcast(context, 100, DeviceFragment.actionName);
                HomeUtils.sendUpdateBroadcast(context, 101, SceneFragment.ACTION_SCENE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one ScheduleInfo per entry from optional date, time, weekday and repeat fields and
     * links its macro. The macro is either an embedded object parsed through parseMacroInfos with
     * the schedule title, or a title looked up in Global_Value.macroInfos, where the last matching
     * macro wins because that loop has no break. A failing entry is logged and left out.
     */
    public static ArrayList<ScheduleInfo> parseScheduleInfos(Context context, JSONArray schedules) {
        Log.e("robin", "targetStringToSchedules");
        ArrayList<ScheduleInfo> schedulesList = new ArrayList<ScheduleInfo>();

        for (int i = 0; i < schedules.length(); i++) {
            try {
                ScheduleInfo scheduleInfo = new ScheduleInfo();
                JSONObject jsSchedule = schedules.getJSONObject(i);
                if (jsSchedule.has("title"))
                    scheduleInfo.title = jsSchedule.getString("title");
                if (jsSchedule.has("icon_name"))
                    scheduleInfo.iconName = jsSchedule.getString("icon_name");
                if (jsSchedule.has("icon"))
                    scheduleInfo.icon = jsSchedule.getString("icon");
                if (jsSchedule.has("enabled"))
                    scheduleInfo.enabled = jsSchedule.getInt("enabled");
                if (jsSchedule.has("start_month"))
                    scheduleInfo.start_month = jsSchedule.getInt("start_month");
                if (jsSchedule.has("start_day"))
                    scheduleInfo.start_day = jsSchedule.getInt("start_day");
                if (jsSchedule.has("start_hour"))
                    scheduleInfo.start_hour = jsSchedule.getInt("start_hour");
                if (jsSchedule.has("start_minute"))
                    scheduleInfo.start_minute = jsSchedule.getInt("start_minute");
                if (jsSchedule.has("end_month"))
                    scheduleInfo.end_month = jsSchedule.getInt("end_month");
                if (jsSchedule.has("end_day"))
                    scheduleInfo.end_day = jsSchedule.getInt("end_day");
                if (jsSchedule.has("end_hour"))
                    scheduleInfo.end_hour = jsSchedule.getInt("end_hour");
                if (jsSchedule.has("end_minute"))
                    scheduleInfo.end_minute = jsSchedule.getInt("end_minute");
                if (jsSchedule.has("weekdays"))
                    scheduleInfo.weekdays = jsSchedule.getInt("weekdays");
                if (jsSchedule.has("repeat_type"))
                    scheduleInfo.repeat_type = jsSchedule.getInt("repeat_type");

                // Older gateways link a macro only when the entry has home_security_alarm: a value
                // of 1 gives a synthetic macro whose scene is the intruder alarm, and any other
                // value falls through to the macro field. An older entry without that key gets no
                // macro even if it has one.
                if (Global_Value.GatewayVersionInt < 2) {
                    if (jsSchedule.has("home_security_alarm")) {
                        scheduleInfo.home_security_alarm = jsSchedule.getInt("home_security_alarm");
                        if (scheduleInfo.home_security_alarm == 1 && Global_Value.GatewayVersionInt < 2) {
                            scheduleInfo.isInclude = true;
                            scheduleInfo.isIncludeFormScene = true;
                            scheduleInfo.macroInfo = new MacroInfo("");
                            scheduleInfo.macroInfo.sceneInfo = new SceneInfo(context.getString(R.string.ui_intruder_alarm), "", "ic_room_57");
                        } else if (jsSchedule.has("macro")) {
                            JSONObject macro = jsSchedule.optJSONObject("macro");
                            JSONArray macroArray = new JSONArray();
                            macroArray.put(macro);
                            if (macro != null) {
                                // get(0) throws when the embedded macro failed to parse, which
                                // drops the schedule through the catch.
                                scheduleInfo.macroInfo = parseMacroInfos(context, macroArray, scheduleInfo.title).get(0);
                                scheduleInfo.isIncludeFormScene = scheduleInfo.macroInfo.isUsedScene;
                            } else {
                                String macroTitle = jsSchedule.getString("macro");
                                for (MacroInfo info : Global_Value.macroInfos) {
                                    if (info.title.equals(macroTitle)) {
                                        scheduleInfo.macroInfo = info;
                                        scheduleInfo.isInclude = true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Version 2 and later link the macro without the alarm check.
                    if (jsSchedule.has("macro") && jsSchedule.has("macro")) {
                        JSONObject macro = jsSchedule.optJSONObject("macro");
                        JSONArray macroArray = new JSONArray();
                        macroArray.put(macro);
                        if (macro != null) {
                            scheduleInfo.macroInfo = parseMacroInfos(context, macroArray, scheduleInfo.title).get(0);
                            scheduleInfo.isIncludeFormScene = scheduleInfo.macroInfo.isUsedScene;
                        } else {
                            String macroTitle = jsSchedule.getString("macro");
                            for (MacroInfo info : Global_Value.macroInfos) {
                                if (info.title.equals(macroTitle)) {
                                    scheduleInfo.macroInfo = info;
                                    scheduleInfo.isInclude = true;
                                }
                            }
                        }
                    }
                }

                if (scheduleInfo.title.startsWith("!@_date"))
                    Log.e("robin", "scheduleInfo.macroInfo.title: " + scheduleInfo.macroInfo.title);
                schedulesList.add(scheduleInfo);
            } catch (Exception e) {
                Log.e("targetStringToSchedules", "Error: " + e.getMessage());
            }
        }
        return schedulesList;
    }

    /**
     * Narrows the loaded data to what one user may see when userFunc is on. The user is the target
     * user whose account and password equal the gateway login; with none, a login error dialog is
     * shown and nothing is filtered. Rooms, scenes and macros are kept by title; sensors, cameras
     * and ONVIF cameras only when they belong to a kept room, so the room filter must run first.
     */
    public static void filterByUserPermissions(Context context) {
        if (!Global_Value.userFunc)
            return;
        GatewayInfo gatewayInfo = Global_Value.gatewayInfo;
        String account = gatewayInfo.userName;
        String password = gatewayInfo.password;
        TargetUser targetUser = null;
        for (TargetUser user : Global_Value.targetUsers) {
            if (account.equals(user.account) && password.equals(user.password)) {
                targetUser = user;
                break;
            }
        }

        if (targetUser == null) {
            DialogHelper.showConnectionDialog(context, R.string.string_message_login_error, "connect_error",
                    R.string.string_builder_information, R.string.string_button_ok, R.string.string_button_cancel);
        } else {
            ArrayList<RoomInfo> roomList = new ArrayList<RoomInfo>();
            for (RoomInfo roomInfo : Global_Value.roomInfos) {
                for (String title : targetUser.rooms) {
                    if (roomInfo.title.equals(title)) {
                        roomList.add(roomInfo);
                        break;
                    }
                }
            }
            Global_Value.roomInfos = roomList;

            ArrayList<SceneInfo> sceneInfos = new ArrayList<SceneInfo>();
            for (SceneInfo sceneInfo : Global_Value.sceneInfos) {
                for (String title : targetUser.scenes) {
                    if (sceneInfo.title.equals(title)) {
                        sceneInfos.add(sceneInfo);
                        break;
                    }
                }
            }
            Global_Value.sceneInfos = sceneInfos;

            ArrayList<MacroInfo> macroInfos = new ArrayList<MacroInfo>();
            for (MacroInfo macroInfo : Global_Value.macroInfos) {
                for (String title : targetUser.macros) {
                    if (macroInfo.title.equals(title)) {
                        macroInfos.add(macroInfo);
                        break;
                    }
                }
            }
            Global_Value.macroInfos = macroInfos;

            ArrayList<Sensor> sensors = new ArrayList<Sensor>();
            // A sensor is kept when isTheSameSensor matches it with any sensor of any kept room;
            // the outer break stops at the first room that contains it, so no sensor is added
            // twice.
            for (Sensor sensor : Global_Value.sensors) {
                boolean isContain = false;
                for (RoomInfo roomInfo : Global_Value.roomInfos) {
                    for (Sensor roomSensor : roomInfo.sensors) {
                        if (sensor.isTheSameSensor(roomSensor)) {
                            sensors.add(sensor);
                            isContain = true;
                            break;
                        }
                    }
                    if (isContain)
                        break;
                }
            }
            Global_Value.sensors = sensors;

            ArrayList<CameraDevice> cameras = new ArrayList<CameraDevice>();
            // Cameras are kept by the uid of the camera attached to a kept room.
            for (CameraDevice camera : Global_Value.sCameraDevices) {
                for (RoomInfo roomInfo : Global_Value.roomInfos) {
                    if (roomInfo.cameraDevice != null)
                        if (roomInfo.cameraDevice.uid.equals(camera.uid)) {
                            cameras.add(camera);
                            break;
                        }
                }
            }
            Global_Value.sCameraDevices = cameras;

            ArrayList<OnvifCameraModel> onvifCameras = new ArrayList<OnvifCameraModel>();
            for (OnvifCameraModel camera : Global_Value.sOnvifCameraDevices) {
                Sensor sensor = camera.sensor;
                boolean isContain = false;
                for (RoomInfo roomInfo : Global_Value.roomInfos) {
                    for (Sensor roomSensor : roomInfo.sensors) {
                        if (sensor.isTheSameSensor(roomSensor)) {
                            onvifCameras.add(camera);
                            isContain = true;
                            break;
                        }
                    }
                    if (isContain)
                        break;
                }
            }
            Global_Value.sOnvifCameraDevices = onvifCameras;

            // A logged-in user always has the room, scene and macro restrictions on, whatever the
            // checkbox reported.
            Global_Value.checkBoxInfo.pro_room = 1;
            Global_Value.checkBoxInfo.pro_scene = 1;
            Global_Value.checkBoxInfo.pro_macro = 1;
            Global_Value.userlogin = true;
        }
    }

    /**
     * On version 2 and later removes PAN26 channels 7 and 9 with function type 26 from
     * Global_Value.sensors and makes sure each has a target type 101 entry. When any entry is new,
     * the full user data is rebuilt from memory and written with setUserData, and MainActivity
     * gets cmd 233. The annotation silences the lint warning for String.format without an explicit
     * Locale.
     */
    @SuppressLint("DefaultLocale")
    private static void pushTargetSettings(Context context) {
        if (Global_Value.GatewayVersionInt < 2)
            return;
        ArrayList<Sensor> sensors = new ArrayList<Sensor>();
        boolean pushValue = false;
        for (Sensor sensor : Global_Value.sensors) {
            if (sensor.getDevice().isPan26 && sensor.getChannel().functype == 26) {
                if (sensor.getChannel().chid == 7 || sensor.getChannel().chid == 9) {
                    TargetType targetType = new TargetType();
                    // Keys take the form home_id.uid.channel: device 12 on home H, channel 7,
                    // gives "H.12.7", the format updateTargetTypes splits.
                    targetType.key = sensor.getInterface().home_id + "." + String.format("%d.%d", sensor.getDevice().uid, sensor.getChannel().chid);
                    targetType.type = 101;
                    boolean isContain = false;
                    for (TargetType list : Global_Value.targetTypes) {
                        if (targetType.key.equals(list.key)) {
                            isContain = true;
                            break;
                        }
                    }
                    if (!isContain) {
                        Global_Value.targetTypes.add(targetType);
                        pushValue = true;
                    }
                    continue;
                }
            }
            sensors.add(sensor);
        }
        // The sensor list is replaced even when no entry was new, so these channels leave the list
        // on every call.
        Global_Value.sensors = sensors;

        // The user data is rebuilt in the same shape as the command 40 write-back; icon names are
        // trimmed to their first three parts plus an underscore.
        if (pushValue) {
            try {
                JSONObject jsSettings = new JSONObject();

                JSONArray jsTargetDatas = new JSONArray();
                for (int i = 0; i < Global_Value.sensors.size(); i++) {
                    if (Global_Value.sensors.get(i).getChannel().functype != 1){
                        JSONObject jsTargetData = new JSONObject();
                        Sensor sensor = Global_Value.sensors.get(i);
                        jsTargetData.put("key", sensor.getTargetData().key);
                        String icon_name = "";
                        if (!sensor.getTargetData().icon_name.equals("")) {
                            String[] split = sensor.getTargetData().icon_name.split("_");
                            icon_name = split[0] + "_" + split[1] + "_" + split[2] + "_";
                        }
                        jsTargetData.put("icon_name", icon_name);
                        jsTargetDatas.put(jsTargetData);
                    }
                }
                jsSettings.put("targetDatas", jsTargetDatas);

                JSONArray jsScenes = new JSONArray();
                for (int i = 0; i < Global_Value.sceneInfos.size(); i++) {
                    JSONObject jsScene = new JSONObject();
                    jsScene.put("title", Global_Value.sceneInfos.get(i).title);
                    jsScenes.put(jsScene);
                }
                jsSettings.put("targetScenes", jsScenes);

                JSONArray jsTypes = new JSONArray();
                for (int i = 0; i < Global_Value.targetTypes.size(); i++) {
                    JSONObject jsType = new JSONObject();
                    jsType.put("key", Global_Value.targetTypes.get(i).key);
                    jsType.put("type", Global_Value.targetTypes.get(i).type);
                    jsTypes.put(jsType);
                }
                jsSettings.put("targetTypes", jsTypes);

                JSONArray jsUsers = new JSONArray();
                for (int i = 0; i < Global_Value.targetUsers.size(); i++) {
                    TargetUser targetUser = Global_Value.targetUsers.get(i);
                    JSONObject jsUser = new JSONObject();
                    jsUser.put("account", targetUser.account);
                    jsUser.put("password", targetUser.password);

                    JSONArray jsRooms = new JSONArray();
                    for (String room : targetUser.rooms)
                        jsRooms.put(room);
                    jsUser.put("rooms", jsRooms);

                    JSONArray jsScenes1 = new JSONArray();
                    for (String scene : targetUser.scenes)
                        jsScenes1.put(scene);
                    jsUser.put("scenes", jsScenes1);

                    JSONArray jsMacros = new JSONArray();
                    for (String macro : targetUser.macros)
                        jsMacros.put(macro);
                    jsUser.put("macros", jsMacros);

                    jsUsers.put(jsUser);
                }
                jsSettings.put("targetUsers", jsUsers);

                NetworkManager.setUserData(context, jsSettings);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bundle bundle = new Bundle();
            bundle.putInt("cmd", 233);
            Intent intent = new Intent("MainActivity");
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Reorders Global_Value.sensors to follow targetDatas and applies each entry's custom icon.
     * The gateway siren goes first, then each sensor matching a target key in targetDatas order,
     * then the remaining sensors in their old order. The scene-capable and trigger-capable lists
     * are then rebuilt from the new order and the device screen refreshed.
     */
    public static void updateTargetData(Context context) {
        Log.e("robin", "updateTargetData started");
        ArrayList<Sensor> sensors = new ArrayList<Sensor>();
        if (Global_Value.GatewaySiren != null) {
            sensors.add(Global_Value.GatewaySiren);
            // The siren is taken out of the shared list so the matching loops below never see it
            // and it appears only once, at the front.
            Global_Value.sensors.remove(Global_Value.GatewaySiren);
        }
        for (int i = 0; i < Global_Value.targetDatas.size(); i++) {
            for (Sensor sensor: Global_Value.sensors) {
                int uid = sensor.getInterface().uid;
                String home_id = sensor.getInterface().home_id;
                int device_uid = sensor.getDevice().uid;
                int chid = sensor.getChannel().chid;
                try {
                    TargetData targetData = Global_Value.targetDatas.get(i);
                    // Keys are interfaceuid.deviceuid.channel on older gateways and
                    // home_id.deviceuid.channel on newer ones; a part that is not a number throws
                    // and only that pair is skipped.
                    String[] split = targetData.key.split("\\.");

                    String icon_name;
                    if (Global_Value.GatewayVersionInt < 2) {

                        int uid2 = Integer.valueOf(split[0]);
                        int device_uid2 = Integer.valueOf(split[1]);
                        int chid2 = Integer.valueOf(split[2]);
                        if (uid != uid2 || device_uid != device_uid2 || chid != chid2)
                            continue;
                        sensors.add(sensor);
                        sensor.getTargetData().key = targetData.key;
                        sensor.getTargetData().icon_name = targetData.icon_name;
                        icon_name = targetData.icon_name;

                    } else {
                        String home_id2 = split[0];
                        int device_uid2 = Integer.valueOf(split[1]);
                        int chid2 = Integer.valueOf(split[2]);
                        if (!home_id.equals(home_id2) || device_uid != device_uid2 || chid != chid2)
                            continue;
                        sensors.add(sensor);
                        sensor.getTargetData().key = targetData.key;
                        sensor.getTargetData().icon_name = targetData.icon_name;
                        icon_name = targetData.icon_name;
                    }
                    sensor.ChangeCustomIcon(context, icon_name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Sensors not matched above are appended in their old order, with isTheSameSensor deciding
        // what was matched. Sensors S1, S2, S3 with targetDatas matching S3 then S1 end up as S3,
        // S1, S2 after the siren.
        ArrayList<Sensor> list1 = new ArrayList<Sensor>();
        for (Sensor sensor : Global_Value.sensors) {
            list1.add(sensor);
            for (Sensor sensor1 : sensors) {
                if (sensor.isTheSameSensor(sensor1)) {
                    list1.remove(sensor);
                    break;
                }
            }
        }
        for (Sensor sensor : list1)
            sensors.add(sensor);
        Global_Value.sensors = sensors;

        Global_Value.sensors_can_add_to_scene.clear();
        // A sensor is scene-capable when its function type is in SCENE_LEGAL_SENSOR, except that
        // type 28 counts only on PAN26 channels other than 0 and type 31 never counts on a Psk01
        // device.
        for (Sensor sensor : Global_Value.sensors) {
            for (int type : Global_Value.SCENE_LEGAL_SENSOR) {
                if (sensor.getChannel().functype == type) {
                    if (sensor.getChannel().functype == 28) {
                        if (sensor.getDevice().isPan26 && sensor.getChannel().chid != 0)
                            Global_Value.sensors_can_add_to_scene.add(sensor);
                    } else if (sensor.getChannel().functype == 31 && sensor.getDevice().isPsk01) {
                        //do not add
                    } else {
                        Global_Value.sensors_can_add_to_scene.add(sensor);
                    }
                }
            }
        }
        Global_Value.sensors_can_add_to_trigger.clear();
        for (Sensor sensor : Global_Value.sensors) {
            if (Global_Value.GatewayVersionInt < 2) {
                for (int type : Global_Value.LEGAL_MACRO_TRIGGER_SENSOR) {
                    if (sensor.getChannel().functype == type)
                        Global_Value.sensors_can_add_to_trigger.add(sensor);
                }
                if (sensor.getChannel().functype == 36 && sensor.getDevice().isPab04)
                    Global_Value.sensors_can_add_to_trigger.add(sensor);
            } else {
                for (int type : Global_Value.LEGAL_MACRO_TRIGGER_SENSOR_V2) {
                    if (sensor.getChannel().functype == type)
                        Global_Value.sensors_can_add_to_trigger.add(sensor);
                }
            }
        }
        Log.e("robin", "updateTargetData finished");
        HomeUtils.sendUpdateBroadcast(context, 100, DeviceFragment.actionName);
    }

    /**
     * Applies target types to PAN26 channels with function type 26: type 101 removes the channel
     * from Global_Value.sensors, and any other type sets its function type and replaces it with a
     * Sensor rebuilt from it. Each type affects at most the first matching sensor. Room and scene
     * sensor lists are then recomputed and the device screen refreshed.
     */
    public static void updateTargetTypes(Context context) {
        Log.e("robin", "updateTargetTypes started");
        for (TargetType targetType : Global_Value.targetTypes) {
            // Keys are split as home_id.uid.channel, the form pushTargetSettings writes; a
            // non-numeric uid or channel throws out of this method.
            String home_id = targetType.key.split("\\.")[0];
            int device_uid = Integer.parseInt(targetType.key.split("\\.")[1]);
            int chid = Integer.parseInt(targetType.key.split("\\.")[2]);
            for (int i = 0; i < Global_Value.sensors.size(); i++) {
                Sensor sensor = Global_Value.sensors.get(i);
                if (sensor.getInterface().home_id.equals(home_id) && sensor.getDevice().uid == device_uid &&
                        sensor.getChannel().chid == chid && sensor.getDevice().isPan26 && sensor.getChannel().functype == 26) {
                    // Type 101 hides the channel, any other type replaces its function type
                    if (targetType.type != 101) {
                        sensor.getChannel().functype = targetType.type;
                        Global_Value.sensors.set(i, new Sensor(context, sensor));
                        break;
                    } else {
                        Global_Value.sensors.remove(i);
                        break;
                    }
                }
            }
        }
        // Both derived lists are rebuilt after all types are applied, so they see removed and
        // retyped channels.
        HomeUtils.updateSensorsNotInRoom();
        HomeUtils.updateSceneSensors();
        Log.e("robin", "updateTargetTypes finished");
        HomeUtils.sendUpdateBroadcast(context, 100, DeviceFragment.actionName);
    }
}
