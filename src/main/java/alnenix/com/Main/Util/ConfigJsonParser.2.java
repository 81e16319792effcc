package alnenix.com.Main.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import app.macro.DeviceFragment;
import app.macro.LoginFragment;
import app.macro.MacroFragment;
import app.macro.MainFragment;
import app.macro.SceneFragment;
import app.macro.SettingFragment;
import app.network.NetworkManager;
import app.sensor.ui.CurtainSensorFragment;
import app.sensor.ui.MeterSensorFragment;
import app.sensor.ui.OnvifFragment;
import app.sensor.ui.RemoteControlFragment;
import app.sensor.ui.SensorDetailFragment;
import app.sensor.ui.ThermostatFragment;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Defined.AlarmInfo;
import alnenix.com.Main.Defined.CameraDevice;
import alnenix.com.Main.Defined.Device;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.Interface;
import alnenix.com.Main.Defined.MacroInfo;
import alnenix.com.Main.Defined.NTP;
import alnenix.com.Main.Defined.OnvifInfo;
import alnenix.com.Main.Defined.RegisterDevice;
import alnenix.com.Main.Defined.ScheduleInfo;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.Defined.TargetData;
import alnenix.com.Main.Defined.TargetScene;
import alnenix.com.Main.Defined.TargetType;
import alnenix.com.Main.Defined.TargetUser;
import alnenix.com.Main.Defined.Weather;
import alnenix.com.Main.Wizard.camera.GatewayPickFragment;
import alnenix.com.Main.view.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns gateway replies into Global_Value state and local broadcasts, chosen by the command code.
 * Each case catches its own exceptions, prints them and returns, so a bad reply keeps the
 * assignments made before the failing step and skips everything after it.
 */
public class ConfigJsonParser {

    /**
     * This is set only around the targetDatas rebuild of the userdata reply. While it is true,
     * another userdata reply skips that section.
     */
    private static Boolean syncInProgress = false;

    /**
     * Many replies are text lines separated by "<br>", and only the first is used. id is used by
     * commands 8, 87, 88 and 253, and extra only by 253. Unknown commands are ignored. Commands
     * 56, 99, 228, 243 and 253 cast context to Activity.
     */
    public static void handleResponse(final String response, final int command, final Context context, final int id, final String extra) {
        switch (command) {
            case 0: {
                Global_Value.jsongetallRequestTime_end = System.currentTimeMillis();
                Global_Value.jsongetallSolveTime_start = System.currentTimeMillis();
                // The failure marker is kept out of the saved document. The parse just below then
                // throws for it and the case ends.
                if (!response.equals("jsongetall failed")) {
                    String str2 = Global_Value.gatewayInfo.uid + "_jsongetall";
                    HomeUtils.writeDocumentFile(response, str2);
                }
                try {
                    // Parsing happens on the calling thread. A reply that is not JSON, including
                    // the failure marker, returns here before the thread starts, so
                    // sendInitialRequests is not called for it.
                    final JSONObject jSONObject = new JSONObject(response);
                    final Context finalContext = context;

                    // The sections are applied on a new thread and handleResponse returns at once,
                    // so Global_Value fields are written from this thread while the caller goes
                    // on.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // One try covers every section, so an exception in any of them skips
                            // all later sections of this reply.
                            try {
                                if (jSONObject.has("alarm")) {
                                    Global_Value.alarmInfo = new AlarmInfo(jSONObject.getJSONObject("alarm"));
                                    // Before initialization the alarm state is only stored.
                                    // Afterwards the macro screen gets update 28 with
                                    // alarmEnabled, which is true only for enabled == 1.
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
                                if (jSONObject.has("targetNames")) {
                                    try {
                                        // The map is cleared before refilling. A single bad entry
                                        // is skipped on its own, but a "targetNames" that is not
                                        // an object leaves the map empty.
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
                                        if (Global_Value.checkTargetNameFlag) {
                                            try {
                                                Boolean found = false;
                                                // Matches are collected first and removed
                                                // afterwards, so targetNames is not modified while
                                                // its key set is being iterated.
                                                ArrayList<String> arrayList = new ArrayList<>();
                                                JSONObject removedNames = new JSONObject();
                                                // Keys are split on dots as "home.uid...". Below
                                                // GatewayVersionInt 2 only the uid part is compared,
                                                // so current_uid 5 matches both "H1.5.2" and
                                                // "H2.5.2". From version 2 the home part must also
                                                // equal current_homeid. A key without a dot throws,
                                                // and nothing is deleted.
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
                                                        // Each matched key is sent with an empty value in
                                                        // the deleteJson body and dropped from the local
                                                        // map.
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
                                    // These are reset whenever the reply has targetNames, even if
                                    // the check found nothing or threw, so one flagged request
                                    // triggers at most one check.
                                    Global_Value.current_uid = 0;
                                    Global_Value.current_homeid = "";
                                    Global_Value.checkTargetNameFlag = false;
                                }

                                if (jSONObject.has("cameras")) {
                                    String string2 = jSONObject.getString("cameras");
                                    // A first load or a reconnect always rebuilds the cameras.
                                    // Otherwise they are rebuilt only when the raw "cameras" text
                                    // differs from mCameraRawCache, and the running P2P cameras
                                    // are stopped first.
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
                                    // The list is cleared before the loop, so an entry that fails
                                    // to parse leaves it partial and skips all later sections.
                                    Global_Value.registerDevices.clear();
                                    for (int i = 0; i < jSONArray.length(); i++) {
                                        RegisterDevice registerDevice = new RegisterDevice(jSONArray.getJSONObject(i));
                                        Global_Value.registerDevices.add(registerDevice);
                                    }
                                    // cmd 14 goes out only before initialization. The settings
                                    // update below is sent every time.
                                    if (!Global_Value.IsInitialized) {
                                        Log.e("robin", "registeredDevices1");
                                        Bundle bundle4 = new Bundle();
                                        bundle4.putInt("cmd", 14);
                                        Intent intent4 = new Intent("MainActivity");
                                        intent4.putExtras(bundle4);
                                        LocalBroadcastManager.getInstance(finalContext).sendBroadcast(intent4);
                                    }
                                    Log.e("robin", "registeredDevices2");
                                    // The own entry starts as a RegisterDevice built from the
                                    // context. It is then swapped for the listed entry with the
                                    // same token, so later code works on the object held in
                                    // registerDevices. If no token matches, the context-built
                                    // entry stays.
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
                                    Global_Value.roomInfos = parseRoomInfos(finalContext, jSONObject.getJSONArray("rooms"));
                                    // This depends on the room list assigned just above, so it
                                    // must stay after it.
                                    HomeUtils.updateSensorsNotInRoom();
                                }

                                if (jSONObject.has("scenes")) {
                                    Global_Value.sceneInfos = parseSceneInfos(finalContext, jSONObject.getJSONArray("scenes"));
                                    // refreshUserdata must follow the replacement of sceneInfos.
                                    refreshUserdata(finalContext);
                                }

                                // Macros must be parsed before schedules. The schedule filter
                                // below matches against Global_Value.macroInfos, so moving this
                                // block after it would compare against the previous macro list.
                                if (jSONObject.has("macros")) {
                                    Global_Value.macroInfos = parseMacroInfos(finalContext, jSONObject.getJSONArray("macros"), "");
                                }

                                if (jSONObject.has("schedules")) {
                                    ArrayList<ScheduleInfo> parseScheduleInfos = parseScheduleInfos(finalContext, jSONObject.getJSONArray("schedules"));
                                    ArrayList<ScheduleInfo> arrayList3 = new ArrayList<>();
                                    try {
                                        // Keep only macro schedules whose macro still exists.
                                        for (ScheduleInfo scheduleInfo : parseScheduleInfos) {
                                            // Titles without the "!@_" prefix are never kept.
                                            if (scheduleInfo.title.startsWith("!@_")) {
                                                for (MacroInfo macroInfo : Global_Value.macroInfos) {
                                                    // Only the third "_"-separated part is compared. For
                                                    // example, "!@_x_Night" splits into "!@", "x",
                                                    // "Night" and is kept when a macro titled "Night"
                                                    // exists. A prefixed title with fewer than three
                                                    // parts throws, which ends the loop with the
                                                    // schedules kept so far.
                                                    if (scheduleInfo.title.split("_")[2].equals(macroInfo.title)) {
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
                            // This sits after the try, so the follow-up requests go out even when
                            // a section failed part way.
                            sendInitialRequests(finalContext);
                        }
                    }).start();

                    // Only the first load records these timings. The solve end is taken here,
                    // before the background thread has finished.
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
                    // The first "<br>" line is the version. For example, "2.15" gives
                    // gGatewayVersion 2.15 and GatewayVersionInt 2, since the cast truncates.
                    // Other cases branch on GatewayVersionInt below 2 versus 2 and up.
                    Global_Value.GatewayVersionInt = (int) (Global_Value.gGatewayVersion = Double.parseDouble(response.split("<br>")[0]));
                    Global_Value.gGetGatewayVersionFlag = true;
                    NetworkManager.requestPlatform(context);
                    NetworkManager.noop(context);
                    // From version 2 the built-in siren is requested too, and cmd 204 is broadcast
                    // once that reply is parsed. Older gateways get cmd 204 right here instead.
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
                    // Repeated spaces give empty words that are skipped, e.g. "AAA  BBB CCC"
                    // yields "AAA BBB". A reply without a second line throws after the version and
                    // the requests above are done, leaving gGatewayVersion_date2 unchanged.
                    String dateWord = "";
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
                    // The flag is set even when the check failed.
                    Global_Value.gCheckFirmwareFlag = true;
                    if (!response.equals("checkupdate failed")) {
                        // A reply starting with "1" sends cmd 4 for either command. Otherwise only
                        // command 3 shows the no-update message, and 276 stays quiet.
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
                    // This is sent on every path, including the failure marker.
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
                    // IsUpdating is set before the status request goes out.
                    Global_Value.IsUpdating = true;
                    NetworkManager.requestUpdateStatus(context);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 5:
                try {
                    // Only the text after the last "<br>" is dropped, e.g. "x<br>y<br>" leaves
                    // "x<br>y". A reply without "<br>" throws here and nothing is shown.
                    String substring = response.substring(0, response.lastIndexOf("<br>"));
                    // When nothing precedes the final break, the success message and the "done"
                    // dialog are shown.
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
                        // The toast shows the text up to the first "<".
                        Toast.makeText(context, response.substring(0, response.indexOf("<")), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Any other text is forwarded to MainActivity as cmd 5 with the text as
                        // msg.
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
                // Before any parsing or timing, this marker sends the request again through
                // getInterface with 0.
                if (response.equals("json doesn't exist")) {
                    NetworkManager.getInterface(context, 0);
                    return;
                }
                Global_Value.getInterfaceRequestTime_end = System.currentTimeMillis();
                Global_Value.getInterfaceSolveTime_start = System.currentTimeMillis();
                // The list is emptied before parsing, so a failed parse or a respcode other than
                // 100 leaves it empty.
                Global_Value.interfaces.clear();
                try {
                    JSONObject jSONObject_g = new JSONObject(response);
                    JSONObject jSONObject7 = jSONObject_g.getJSONObject("control");
                    JSONArray jSONArray5 = jSONObject_g.getJSONArray("iface");
                    if (jSONObject7.getInt("respcode") != 100) {
                        Toast.makeText(context, jSONObject7.getString("respmsg"), Toast.LENGTH_SHORT).show();
                    } else if (jSONArray5.length() > 0) {
                        for (int i5 = 0; i5 < jSONArray5.length(); i5++) {
                            Interface interfaceR = new Interface(jSONArray5.getJSONObject(i5));
                            // Whichever setGatewayModel call runs last decides the model, this one
                            // or the one from the platform reply.
                            if (interfaceR.home_id.equals("PAN27"))
                                HomeUtils.setGatewayModel(2);
                            Global_Value.interfaces.add(interfaceR);
                            // Below version 2, devices are fetched per interface uid. From version
                            // 2, one getAllDevices call follows the loop.
                            if (Global_Value.GatewayVersionInt < 2) {
                                NetworkManager.getDevice(context, interfaceR.uid);
                            }
                        }
                        if (Global_Value.GatewayVersionInt >= 2) {
                            NetworkManager.getAllDevices(context);
                        }
                        // currentIface is reset only when at least one interface was received.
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
                    // Platform "PSC03" selects model 0, and anything else selects 1.
                    HomeUtils.setGatewayModel((Global_Value.gPlatform = response.split("<br>")[0]).equals("PSC03") ? 0 : 1);
                    NetworkManager.requestCheckbox(context);
                    if (Global_Value.GatewayVersionInt < 2)
                        NetworkManager.requestCheckbox2(context);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 8:
                Global_Value.getDeviceRequestTime_end = System.currentTimeMillis();
                Global_Value.getDeviceSolveTime_start = System.currentTimeMillis();
                try {
                    // The interface is matched on id, the uid given with the request. If none
                    // matches, interfaceC stays null, the clear below throws, and neither device
                    // list is touched.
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
                        // Global_Value.devices is cleared on every reply, so it holds only the
                        // devices of the interface answered last, while each interface keeps its
                        // own list.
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
                    // The raw event text is passed on unparsed.
                    Bundle bundle10 = new Bundle();
                    bundle10.putInt("cmd", 12);
                    bundle10.putString("response", response);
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
                    int parseInt = Integer.parseInt(response.split("<br>")[0]);
                    Global_Value.timezoneCode = parseInt;
                    Bundle bundle12 = new Bundle();
                    bundle12.putString("cmd", "GET_TIME_ZONE");
                    bundle12.putInt("timezoneCode", parseInt);
                    Intent intent12 = new Intent(SettingFragment.ACTION_NAME);
                    intent12.putExtras(bundle12);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent12);
                    // The code and its broadcast are already done, so a failure here leaves only
                    // timezoneString unchanged.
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
                    // Each "(null)" reply sends the mode request again.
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
                    // cmd 27 carries a message with length 0 to MainActivity, the same bundle
                    // shape the other "done" replies use.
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
                    // Only the first entry of datas is read.
                    JSONObject jSonR = datas.getJSONObject(0);
                    // The value is unused, but a control object without an integer "uid" throws
                    // here and nothing is broadcast.
                    jSONObject2.getInt("uid");
                    String key = jSonR.getString("key");
                    String val = jSonR.getString("val");
                    // Key "26" with val "1" sends cmd 37, and key "29" sends cmd 51 with its val,
                    // to the remote screen. The val is always forwarded to the sensor detail
                    // screen as well.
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
                    // The list is cleared before parsing and errors are swallowed, so a bad reply
                    // leaves it empty or partial. cmd 41 is sent in every case, and duplicates are
                    // not filtered here as they are in the userdata reply.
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

                // The raw reply is saved as "<uid>_userdata" before parsing, even when it is not
                // valid JSON.
                String str4r = Global_Value.gatewayInfo.uid + "_userdata";
                HomeUtils.writeDocumentFile(response, str4r);
                try {
                    JSONObject jSONObject8 = new JSONObject(response);

                    // While a rebuild is running, another reply skips targetDatas but still
                    // handles the other sections.
                    if (jSONObject8.has("targetDatas") && !syncInProgress) {
                        syncInProgress = true;
                        Global_Value.targetDatas.clear();
                        JSONArray jSONArray4 = jSONObject8.getJSONArray("targetDatas");
                        for (int i5 = 0; i5 < jSONArray4.length(); i5++) {
                            TargetData targetData2 = new TargetData(jSONArray4.getJSONObject(i5));
                            boolean isRegister = false;
                            // An entry that isDuplicated reports as matching an earlier one is
                            // dropped, so the first occurrence wins.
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
                        // Target types are cleaned up only from version 2 and only when
                        // checkUserDataFlag was set.
                        if (Global_Value.GatewayVersionInt >= 2 && Global_Value.checkUserDataFlag) {
                            ArrayList<TargetType> types0 = new ArrayList<>();
                            Boolean same_name_re = false;
                            for (TargetType targetType : Global_Value.targetTypes) {
                                // Keys are read as "home.uid". For example, "H1.7" is dropped when
                                // current_homeid_for_type is "H1" and current_uid_for_type is 7. A
                                // key without a dot or with a non-numeric uid throws, which ends
                                // this case before the flag reset and cmd 207, but
                                // pushTargetSettings below still runs.
                                String hid = targetType.key.split("\\.")[0];
                                int uid = Integer.parseInt(targetType.key.split("\\.")[1]);
                                if (hid.equals(Global_Value.current_homeid_for_type) && uid == Global_Value.current_uid_for_type) {
                                    same_name_re = true;
                                    continue;
                                }
                                types0.add(targetType);
                            }
                            Global_Value.targetTypes = types0;
                            if (same_name_re) {
                                // Write the user data back without the removed target types.
                                try {
                                    // The whole user data object is rebuilt from the current
                                    // Global_Value lists, not from this reply. The targetUsers in
                                    // this reply are parsed only further down, so the users
                                    // written here are the ones held before it.
                                    JSONObject jSONObject_user = new JSONObject();
                                    JSONArray jSONArray_targetDatas = new JSONArray();
                                    for (int i = 0; i < Global_Value.sensors.size(); i++) {
                                        // Sensors whose channel functype is 1 are left out of the
                                        // written targetDatas.
                                        if (Global_Value.sensors.get(i).getChannel().functype != 1) {
                                            JSONObject jSONObject_targetDatas = new JSONObject();
                                            Sensor temp = Global_Value.sensors.get(i);
                                            jSONObject_targetDatas.put("key", temp.getTargetData().key);
                                            String iconName;
                                            if (!temp.getTargetData().icon_name.equals("")) {
                                                // This keeps the first three "_" parts with a
                                                // trailing "_", e.g. "a_b_c_d" becomes "a_b_c_". A
                                                // non-empty name with fewer than three parts throws,
                                                // and no user data is sent.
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

                                    // Scenes are written back with their titles only.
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
                        // These are reset whenever the reply has targetTypes, whether or not
                        // anything was removed.
                        Global_Value.checkUserDataFlag = false;
                        Global_Value.current_homeid_for_type = "";
                        Global_Value.current_uid_for_type = 0;
                        Bundle bundle11 = new Bundle();
                        bundle11.putInt("cmd", 233);
                        Intent intent11 = new Intent("MainActivity");
                        intent11.putExtras(bundle11);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent11);
                    }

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
                    // This is sent after all sections, and skipped when a section throws.
                    Bundle bundle13 = new Bundle();
                    bundle13.putInt("cmd", 207);
                    Intent intent13 = new Intent("MainActivity");
                    intent13.putExtras(bundle13);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent13);
                } catch (Exception e28) {
                    e28.printStackTrace();
                }
                // This runs even when the reply could not be parsed.
                pushTargetSettings(context);
                // Case 0 also reads ReconnectFlag to force a camera rebuild. Once the flag is
                // cleared here, later jsongetall replies fall back to comparing against the camera
                // cache.
                if (!Global_Value.firsteventStartFlag || Global_Value.ReconnectFlag) {
                    Global_Value.firsteventStartFlag = true;

                    Bundle bundle = new Bundle();
                    bundle.putInt("cmd", 252);
                    Intent intent13 = new Intent("MainActivity");
                    intent13.putExtras(bundle);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent13);
                    Global_Value.ReconnectFlag = false;

                    // cmd 207 is sent a second time here, after cmd 252.
                    Bundle bundle13_2 = new Bundle();
                    bundle13_2.putInt("cmd", 207);
                    Intent intent13_2 = new Intent("MainActivity");
                    intent13_2.putExtras(bundle13_2);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent13_2);
                }
                return;
            }
            case 42:
                // An empty reply is ignored. Otherwise the whole raw reply is forwarded, but only
                // when control has "datas".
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
                // This is handled the same way as command 42.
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
                    // val arrives as a string and is forwarded as an int. A non-numeric value
                    // throws and nothing is sent.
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
                    for (int length2 = jSONArray3.length(); i3r < length2; i3r++) {
                        // Each device replaces the device of every sensor with the same uid and
                        // home_id. The inner loop does not stop at the first match, so every
                        // channel of that device is updated.
                        final Device deviceC = new Device(jSONArray3.getJSONObject(i3r));
                        for (int i4r = 0; i4r < Global_Value.sensors.size(); i4r++) {
                            if (Global_Value.sensors.get(i4r).getDevice().uid == deviceC.uid && Global_Value.sensors.get(i4r).getDevice().home_id.equals(deviceC.home_id)) {
                                final Sensor sensor = Global_Value.sensors.get(i4r);

                                sensor.setDevice(deviceC);
                                // Functypes 42, 32, 33 and 34 notify MainActivity and
                                // ThermostatFragment with cmd 96. Functype 31 notifies the meter
                                // screen with cmd 213.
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
                                if (sensor.getChannel().functype == 13) {
                                    for (final Sensor observer : Global_Value.observers) {
                                        if (observer.getDevice().home_id == sensor.getDevice().home_id && observer.getDevice().uid == sensor.getDevice().uid && observer.getChannel().chid == sensor.getChannel().chid) {
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Door and window views are refreshed on the UI
                                                    // thread, so context must be an Activity. Otherwise
                                                    // the cast throws, and the remaining devices and the
                                                    // broadcasts below are skipped.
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
                    // These are sent once after all devices, with one bundle, to the sensor
                    // detail, meter and curtain screens.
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
                    // Missing fields default to 0.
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
                    // On any failure an all-zero reply is still broadcast, so the settings screen
                    // always gets GET_SAVING_TIME.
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
                // The same raw reply goes to the settings screen and to "Wizard".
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
                            // The decrypted skey is used to log in with the tutkUuid stored from
                            // the earlier reply. Without "skey" nothing happens.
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
                    // The uuid is stored before the skey request, because the skey reply uses it
                    // for login.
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
                        // Here "datas" is a single integer rather than an array, and the chid
                        // comes from id.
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
                    // An empty value keeps the previous longitude.
                    if (split4.isEmpty()) {
                        return;
                    }
                    // The value is stored before parsing, so a non-numeric value is kept in
                    // Global_Value but is neither broadcast nor used to request weather.
                    Global_Value.longitude = split4;
                    Bundle bundle25 = new Bundle();
                    bundle25.putString("cmd", "GET_LONGITUDE");
                    bundle25.putFloat("longitude", Float.parseFloat(split4));
                    Intent intent25 = new Intent(SettingFragment.ACTION_NAME);
                    intent25.putExtras(bundle25);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent25);
                    // Weather is requested once both coordinates are known and none is cached.
                    // Whichever of the two replies arrives second triggers the request.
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
                    // This mirrors the longitude reply: an empty value keeps the previous
                    // latitude, and the value is stored before it is parsed.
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
                    Global_Value.devices.clear();
                    int length3 = jSONArray8.length();
                    for (int i10 = 0; i10 < length3; i10++) {
                        Global_Value.devices.add(new Device(jSONArray8.getJSONObject(i10)));
                    }
                    // Devices are redistributed to the interfaces by home_id. A device whose
                    // home_id matches no interface stays only in Global_Value.devices.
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
                    Global_Value.gBuildinSiren = Integer.parseInt(responseCode);
                    Bundle bundle29_1 = new Bundle();
                    // Gateways from version 2 receive cmd 204 here, after gBuildinSiren is set.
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
                                    // CountDownTimer posts through a Handler, so it is created on
                                    // the UI thread, which needs an Activity context. Only
                                    // onFinish acts, re-requesting address and port after 2000 ms.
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
                    // Missing fields default to "" and 0, and the cloud icon is updated from the
                    // same code.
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
                    // This takes the text after "eth:" up to the next "<br>", removes spaces and
                    // colons and upper-cases it, e.g. "eth: aa:bb:cc:00:11:22<br>" gives
                    // "AABBCC001122". Without "eth:" this throws and MAC keeps its value.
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

                    // Only 4 to 10 entries are read. Any other count shows "- - - -".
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
                            // Each code becomes one character, e.g. codes 49, 50, 51 and 52 give
                            // "1234". A code of 0 replaces the whole result with "- - - -".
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
                    // This reply sends the literal "done" rather than a string resource.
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
                    // This expects 0 to 255. For example, 13 = 8 + 4 + 1 sets bits 3, 2 and 0,
                    // which are pro_room, pro_macro and show_macro_scene. Negative values leave
                    // every bit at 0, and 255 or more sets all eight, because each bit is
                    // subtracted at most once.
                    int x = responseCode;
                    for (int i = weatherMode.length - 1; i > -1; i--) {
                        if (x >= Math.pow(2, i)) {
                            weatherMode[i] = 1;
                            x = x - (int) Math.pow(2, i);
                        }
                    }

                    // Each flag is written only when it differs. Only changes to pro_macro,
                    // pro_room and pro_scene send their own update broadcasts, while
                    // updateCheckBox goes out every time.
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
                        HomeUtils.sendUpdateBroadcast(context, 1, SceneFragment.updateAction);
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
                        // Only the first entry of the weather array is kept.
                        Global_Value.weather = new Weather(jsonObject.getJSONArray("weather").getJSONObject(0));
                        if (Global_Value.weatherThemeMode) {
                            // With background animation on, the animation restarts with the new
                            // weather. Otherwise a static background is set. Both touch views, so
                            // they run on the UI thread.
                            if (AppPrefs.isBackgroundAnimation(context))
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MainFragment.weatherImageView.stop();
                                        MainFragment.weatherImageView.play(context, HomeUtils.getWeatherBackground());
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
                        JSONArray jSONArray9 = jSONObject12.getJSONArray("registeredDevices");
                        Global_Value.registerDevices.clear();
                        for (int i11 = 0; i11 < jSONArray9.length(); i11++) {
                            Global_Value.registerDevices.add(new RegisterDevice(jSONArray9.getJSONObject(i11)));
                        }
                    }
                    // This looks up the app's own token. If found, a relay delete is sent for it
                    // and it is removed from the local list.
                    boolean removed = false;
                    for (RegisterDevice next2 : Global_Value.registerDevices) {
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
                        // The loop ends right after the removal, so the iterator is never advanced
                        // over the changed list.
                        break;
                    }
                    // cmd 229 is sent only when no entry was removed, and cmd 230 follows on every
                    // path that gets this far. With entries listed and mRegisteredDevice null, the
                    // comparison above throws and neither is sent.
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
                    Global_Value.SUpwd = response.split("<br>")[0];
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 232:
                try {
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
                    // Only "1" enables the lock, and any other text stores 0. The lock screen is
                    // notified before the settings screen.
                    boolean isEnableLock = response.split("<br>")[0].equals("1");
                    Global_Value.gEnableLock = isEnableLock ? 1 : 0;
                    HomeUtils.sendCommandBroadcast(context, 234, MainFragment.lockAction);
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
                    int responseCode = Integer.parseInt(response.split("<br>")[0]);
                    Global_Value.checkbox2 = responseCode;

                    // Split the value into its eight flag bits.
                    int[] weatherMode = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
                    // This uses the same decoding as the checkbox reply, but only bit 0 is used,
                    // e.g. 1 or 3 sets sisolar_remote_unlock.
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
                    // The value is in seconds and is shown as HH:mm in the device's default time
                    // zone, e.g. 3600 gives "01:00" when that zone is UTC.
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
                // foundNew is set when a discovered camera was already a sensor, and it selects
                // the "already added" message.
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
                        // Below version 2 the sensor's device url is compared, and from version 2
                        // the url in its onvif info. Each sensor removes at most one discovered
                        // entry.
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
                    // With nothing left and a search still running, wifi discovery is requested
                    // and no message is shown yet.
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
                            // The chooser is shown on the UI thread. onvifSearching is cleared
                            // only when a search timer exists to cancel.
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
                    // An empty reply is ignored.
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
                    // This marker falls back to the software-version request. Any other reply is
                    // parsed as gateway info.
                    if (response.equals("jsongetupdate doesn't exist"))
                        NetworkManager.requestSwVersion(context);
                    else {
                        parseGatewayInfo(context, response);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 251:
                try {
                    JSONObject temp_251 = new JSONObject(response);
                    // Each counter is updated only when present.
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
                    // Only respcode 100 opens the exclusion dialog, on the UI thread, with extra
                    // and id passed through.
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
                // An empty first line keeps the previous ssidName and sends nothing.
                if (!str13.isEmpty()) {
                    NetworkManager.ssidName = str13;
                    HomeUtils.sendCommandBroadcast(context, 254, "Wizard");
                }
                return;
            }
            case 255: {
                // Exactly one broadcast goes out: cmd 255 on respcode 100, and cmd 258 on any
                // other code, a missing code or a parse failure.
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
                    applyWizardConfig(context, response);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 259: {
                // If parsing fails or the field is missing, code stays "" and setCloudIcon still
                // runs.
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
                    Global_Value.currentSecurityMode = Integer.parseInt(responseCode);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 272:
                try {
                    Global_Value.currentHostName = response.split("<br>")[0];
                    // This marker is stored as an empty host name, and the settings screen is
                    // notified either way.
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
                NetworkManager.noop(context);
                return;
            case 274:
                try {
                    String responseCode = response.split("<br>")[0];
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

}
