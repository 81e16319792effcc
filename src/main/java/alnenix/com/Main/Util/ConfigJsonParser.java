package alnenix.com.Main.Util;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import a.b.g.a.c_2;
import app.macro.DeviceFragment;
import app.macro.MacroFragment;
import app.macro.MainFragment;
import app.macro.SceneFragment;
import app.macro.SettingFragment;
import app.network.NetworkManager;
import app.sensor.ui.OnvifFragment;
import app.sensor.ui.SensorDetailFragment;
import alnenix.com.Main.Defined.Channel;
import alnenix.com.Main.Defined.Device;
import alnenix.com.Main.Defined.GatewayInfo;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.Interface;
import alnenix.com.Main.Defined.NTP;
import alnenix.com.Main.Defined.SceneInfo;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.Defined.WifiInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigJsonParser {

	private static Boolean syncInProgress = false;
	
	/**
	 * Returns the lowest ID from 1 to 99 that no scene uses. If all of 1 to 99 are taken it
	 * returns 1 anyway.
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
		
		return 1;
	}
	
	public static void restoreGatewayInfo(final Context ctx) {
		String key = Global_Value.gatewayInfo.uid;
		
		String setallstr = HomeUtils.readDocumentFile(key+"_jsongetall");
		Log.e("AppLog", "Global_Value.gJsonsetallNum: "+ Global_Value.gJsonsetallNum);
		Log.e("AppLog", "LocalStorageManager.getJsonsetallNum(ctx, key): "+ LocalStorageManager.getJsonsetallNum(ctx, key));
		
		// The full config is fetched again when the gateway's counter differs from the stored one,
		// the cache is empty, or the cache holds the failure text. The counter is stored only when
		// positive, so an unset value of 0 never overwrites it.
		if(Global_Value.gJsonsetallNum != LocalStorageManager.getJsonsetallNum(ctx, key) ||
				setallstr.isEmpty() ||
				setallstr.equals("jsongetall failed")){
			if(Global_Value.gJsonsetallNum>0)
				LocalStorageManager.setJsonSetAllNum(ctx, key, Global_Value.gJsonsetallNum);
			NetworkManager.requestJsonAllRefresh(ctx);
			return;
		}
		
		Global_Value.jsongetallRequestTime_start = System.currentTimeMillis();
		parse_get_all_result(setallstr, 0, ctx, -1, "");

	}
	
	private static void parseGatewayVersion(Context ctx, String str) {
		Global_Value.getswversionRequestTime_end = System.currentTimeMillis();
		try {

			JSONObject json_parser = new JSONObject(str);
			if(json_parser.has("swversion")){
				String mSwversion = json_parser.getString("swversion");
				try {
					// A plain number before the first colon parses directly. "2.1.3:..." fails and
					// falls back to major.minor, giving 2.1. With no dot, the fallback throws to
					// the outer catch, which skips every later key but still runs the requests
					// after it.
					Global_Value.gGatewayVersion = Double.parseDouble(mSwversion.split(":")[0]);
				}catch (NumberFormatException e) {
					String _swVersion = mSwversion.split(":")[0];
					Global_Value.gGatewayVersion = Double.parseDouble(_swVersion.split("\\.")[0] + "." + _swVersion.split("\\.")[1]);
				}
				Log.e("AppLog", "Global_Value.gGatewayVersion: "+ Global_Value.gGatewayVersion);
				// The cast truncates, so 2.9 becomes 2. The rest of this class switches behaviour
				// on this value being at least 2.
				Global_Value.GatewayVersionInt = (int)Global_Value.gGatewayVersion;
				Global_Value.gGetGatewayVersionFlag = true;
				if(Global_Value.GatewayVersionInt>= 2){
					Global_Value.lowBatteryVal = 0xff;
				}else{
					Global_Value.lowBatteryVal = 0xee;
				}
				// Keeps the text after the version and the first colon. "1.5:A  B" gives "A  B",
				// so the API part is "A" and the RF part is the first non-empty token after it,
				// "B".
				Global_Value.gGatewayVersion_date = mSwversion.replace(mSwversion.split(":")[0], "").replaceFirst(":", "");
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
			if(json_parser.has("setastclock_lat")){
				Global_Value.latitude = json_parser.getString("setastclock_lat");
				if(!Global_Value.latitude.isEmpty()){
					Bundle b = new Bundle();
					b.putString("cmd", "GET_LATITUDE");
					b.putFloat("longitude", Float.parseFloat(json_parser.getString("setastclock_lat")));
					Intent it = new Intent(SettingFragment.ACTION_NAME);
					it.putExtras(b);
					c_2.a(ctx).a(it);
				}
			}
			if(json_parser.has("setastclock_lon")){
				Global_Value.longitude = json_parser.getString("setastclock_lon");
				if(!Global_Value.longitude.isEmpty()){
					Bundle b = new Bundle();
					b.putString("cmd", "GET_LONGITUDE");
					b.putFloat("longitude", Float.parseFloat(json_parser.getString("setastclock_lon")));
					Intent it = new Intent(SettingFragment.ACTION_NAME);
					it.putExtras(b);
					c_2.a(ctx).a(it);
				}
			}
			if(json_parser.has("jsonsetcheckbox")){
				int cbox = json_parser.getInt("jsonsetcheckbox");
				Global_Value.checkbox = cbox;
				int checkflag[] = {0,0,0,0,0,0,0,0};
				// Walks from the high bit down, subtracting each power found. For example, 13 sets
				// flags 0, 2 and 3.
				for(int i = checkflag.length-1;i>-1;i--){
					if(cbox>=Math.pow(2, i)){
						checkflag[i] = 1;
						cbox -= (int)Math.pow(2, i);
					}
				}
				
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
					HomeUtils.sendUpdateBroadcast(ctx,1, SceneFragment.sceneKey);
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
				c_2.a(ctx).a(it);
			}
			if(json_parser.has("WifiMode")){
				String tmp= json_parser.getString("WifiMode");
				// "(null)" means no mode was reported. The mode is requested again and the method
				// returns here, skipping all later keys and the follow-up requests at the end.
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
			if(json_parser.has("jsonsetall_number"))
				Global_Value.gJsonsetallNum = json_parser.getLong("jsonsetall_number");
			if(json_parser.has("jsongetuserdata_number"))
				Global_Value.gUserdataNum = json_parser.getLong("jsongetuserdata_number");

			if(json_parser.has("doscenemode"))
				Global_Value.gDoSceneMode = json_parser.getInt("doscenemode");

			if(json_parser.has("enableastclock"))
				Global_Value.sunrisesunsetEnable = json_parser.getInt("enableastclock");

			if(json_parser.has("enablelock")){
				// The value may arrive as a number or as a numeric string. Each attempt fails
				// silently, and the second one wins when both succeed.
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
				c_2.a(ctx).a(it_configsetlockget);

				Bundle b = new Bundle();
				b.putString("cmd", "GET_ENABLE_LOCK");
				Intent it = new Intent(SettingFragment.ACTION_NAME);
				it.putExtras(b);
				c_2.a(ctx).a(it);
			}

			if(json_parser.has("SU_PASSWORD"))
				Global_Value.SUpwd = json_parser.getString("SU_PASSWORD");
			// The key really includes the colon. "aa:bb:cc" is stored as "AABBCC".
			if(json_parser.has("eth:"))
				Global_Value.MAC = json_parser.getString("eth:").toUpperCase().replace(":", "");



			if(json_parser.has("PLATFORM_MODEL")) {
				Global_Value.gPlatform = json_parser.getString("PLATFORM_MODEL");
				// Only "PSC03" selects model 0; any other platform selects 1.
				if(Global_Value.gPlatform.equals("PSC03")) {
					HomeUtils.setGatewayModel(0);
				} else {
					HomeUtils.setGatewayModel(1);
				}
				
			}
			
			if(json_parser.has("use_buildin_siren")) {
				Global_Value.gBuildinSiren = json_parser.getInt("use_buildin_siren");
			}
			if(json_parser.has("get_sunrise_time")){
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				long get_sunrise_time = json_parser.getLong("get_sunrise_time");
				// The gateway sends seconds. They are formatted as HH:mm in the device's default
				// time zone.
				Date date = new Date(get_sunrise_time*1000);
				Global_Value.sunriseTime = sdf.format(date);
			}
			if(json_parser.has("get_sunset_time")) {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				long get_sunset_time = json_parser.getLong("get_sunset_time");
				Date date = new Date(get_sunset_time*1000);
				Global_Value.sunsetTime = sdf.format(date);
			}
			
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

		// Weather is requested only once both coordinates are known and nothing is cached yet.
		if(!Global_Value.longitude.isEmpty() && !Global_Value.latitude.isEmpty()){
			if(Global_Value.weather==null && Global_Value.UseWeather == true)
				NetworkManager.requestWeather(ctx);
		}
		GatewayInfo.updateGatewayInfos(ctx);
		NetworkManager.getInterface(ctx,0);
		NetworkManager.requestCheckbox(ctx);		
		if(Global_Value.GatewayVersionInt < 2)
			NetworkManager.requestCheckbox2(ctx);
		NetworkManager.noop(ctx);
	}

	/**
	 * On version 2 or later, scenes titled "Button 1" to "Button 4" are left out of both the
	 * duplicate check and the free-ID search.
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
			for(int i = 0; i < _tmp.size(); i++) {
				Boolean find = false;
				SceneInfo _s = _tmp.get(i);
				for(int j = 0; j < _tmp.size(); j++) {
					tmp1 = _tmp.get(j);
					// Matches another scene with the same ID, or any scene whose ID is 0. The
					// matched scene, tmp1, is the one renumbered.
					if((_s.ID == tmp1.ID)&&(i!=j) || tmp1.ID == 0) {
						find = true;
						break;
					}
				}
				
				if(find) {
					// The ID changes in place, so the other half of a duplicate pair no longer
					// matches on its own turn.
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
			
			// The gateway is written only when at least one ID changed.
			if(JSONScenes.length() > 0) {
				JSONObject json_scene = new JSONObject();
				json_scene.put("scenes", JSONScenes);
				NetworkManager.setAllJsonUser(_ctx, json_scene);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void updateSensors(Context _ctx, LinkedList<Interface> ifaces, Boolean continueRestore) {
		Log.e("AppLog", "updateSensors");
		// The lists are rebuilt from scratch on every call, so a sensor missing from ifaces
		// disappears.
		Global_Value.observers.clear();
		Global_Value.sensors.clear();
		Global_Value.GatewaySiren = null;
		if (ifaces != null) {
			// On version 2 or later with the built-in siren enabled, the first ttyS0 interface
			// becomes the gateway siren.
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
				
			// On version below 2, the siren comes from the first protocol-1 interface, and only on
			// PSC03 with the siren checkbox set.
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

							if (channel.functype == 101)
								continue;

							// PAN06 curtain: only channel 1 is used
							if (dev.isPan06_curtain && channel.chid != 1)
								continue;

							Sensor sensor = new Sensor(_ctx, itrfc, channel, dev);
							// On version below 2, PAN26 channels 7 and 9 of function type 26 are
							// not listed as sensors. They trigger two gateway requests instead.
							if(Global_Value.GatewayVersionInt < 2 && sensor.getDevice().isPan26 && sensor.getChannel().functype == 26
									&& (sensor.getChannel().chid == 7 || sensor.getChannel().chid == 9)) {
								NetworkManager.fetchUrl(_ctx, sensor.getDevice().uid, sensor.getChannel().chid, 101);
								NetworkManager.sendHttpRequest(_ctx, sensor.getDevice().uid, sensor.getChannel().chid, 101);
							}else
								Global_Value.sensors.add(sensor);
						}

					}
				}
			} catch(ConcurrentModificationException e) {
				e.printStackTrace();
			}
		}
		
		HomeUtils.updateSceneSensors();
		HomeUtils.updateOnvifCameras(_ctx);
		// get sensors that can add to macro trigger
		Global_Value.sensors_can_add_to_trigger.clear();
		for (Sensor sensor : Global_Value.sensors) {
			if(Global_Value.GatewayVersionInt < 2) {
				for (int type : Global_Value.LEGAL_MACRO_TRIGGER_SENSOR) {
					if (sensor.getChannel().functype == type) {
						Global_Value.sensors_can_add_to_trigger.add(sensor);
					}
				}
				
				// On version below 2, PAB04 channels of function type 36 are also valid triggers.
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
		c_2.a(_ctx).a(it);

		Global_Value.getDeviceSolveTime_end = System.currentTimeMillis();
		if (continueRestore) {
			// On version below 2, each call handles one interface. With 3 interfaces, the first
			// two calls only count up, and the third resets the count and restores.
			if(Global_Value.GatewayVersionInt < 2) {
				if(Global_Value.getdeviceCount < Global_Value.interfaces.size()-1) {
					++Global_Value.getdeviceCount;
					return;
				}else
					Global_Value.getdeviceCount =0;
			}
			restoreGatewayInfo(_ctx);
		} else {
			Bundle bundle1 = new Bundle();
			bundle1.putInt("cmd", 41);
			Intent it_getdeviceOk = new Intent("MainActivity");
			it_getdeviceOk.putExtras(bundle1);
			c_2.a(_ctx).a(it_getdeviceOk);
		}
	}
	
	public static void dispatchResponse(final String html, final int ctype, final int sensorType,
			OnvifFragment.Callback callback) {
		switch (ctype) {
			// SSID scan list
			case 262:
				// Input is "var ssid_N=...;var signal_N=...;var secret_N=..." statements, and the
				// header values are skipped. Every ssid_ entry needs a signal_ and secret_ entry
				// at the same position, or building the list below fails.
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
				ArrayList<WifiInfo> wifiList = new ArrayList<WifiInfo>();
				for(int i=0; i<nlist.size(); i++){
					wifiList.add(new WifiInfo(nlist.get(i), mlist3.get(i), mlist2.get(i)));

				}
				callback.onGetSSidListSuccess(wifiList);
				break;

			// current SSID
			case 263:
				// Takes the text between `var wifissid = "` and `";var wifikeytype`.
				String[] mstr2 = html.split("var wifissid = \"");
				callback.onGetInfoSuccess(mstr2[1].split("\";var wifikeytype")[0]);

				break;
			// file list page
			case 248:
				try {
					// Tags and all spaces are stripped, so names containing spaces come back
					// without them.
					String cutstr = html.replace("<html>", "").replace("</html>", "").replace("</body>", "").replace("</ul>", "").replace("<head>", "").replace("</a>", "").replace("</li>", "").replace("<li>", "").replace(" ", "");
					String disName = cutstr.split("ParentDirectory")[1];
					ArrayList<String> folderList = new ArrayList<String>();
					try {
						// Each pass takes the text between `">` and the next `<ahref=` as one
						// entry. For example, `<ahref="a/">a/<ahref="b/">b/` yields "a/" and "b/".
						// "snapshot.jpg" is excluded.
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
					// Only respcode 100 counts as saved. Any other code or an unparsable reply
					// reports failure.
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
}
