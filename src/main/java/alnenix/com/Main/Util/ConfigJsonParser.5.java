package alnenix.com.Main.Util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import app.macro.DeviceFragment;
import app.macro.SceneFragment;
import app.network.NetworkManager;

import com.bluguard.smarthome.R;
import alnenix.com.Main.Defined.CameraDevice;
import alnenix.com.Main.Defined.GatewayInfo;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.MacroInfo;
import alnenix.com.Main.Defined.OnvifCameraModel;
import alnenix.com.Main.Defined.RTSPCameraDevice;
import alnenix.com.Main.Defined.RoomInfo;
import alnenix.com.Main.Defined.SceneInfo;
import alnenix.com.Main.Defined.ScheduleInfo;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.Defined.TargetData;
import alnenix.com.Main.Defined.TargetType;
import alnenix.com.Main.Defined.TargetUser;
import alnenix.com.Main.view.DialogHelper;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// Parses gateway configuration and refreshes the sensors, scenes, macros, cameras and targets
// held in the global state.
public class ConfigJsonParser {

    public static void refreshUserdata(Context context) {
        String key = Global_Value.gatewayInfo.uid;
        String cache = HomeUtils.readDocumentFile(key + "_userdata");
        Log.e("robin","Global_Value.gUserdataNum: "+Global_Value.gUserdataNum);
        Log.e("robin","LocalStorageManager.getUserdataNum(ctx, key): "+ AppPrefs.getUserDataNum(context, key));
        // Use the cached user data when its version matches the stored one, otherwise request it again
        if((Global_Value.gUserdataNum == AppPrefs.getUserDataNum(context, key)) && !cache.isEmpty())
            handleResponse(cache, 40, context, -1, "");
        else
        {
            if(Global_Value.gUserdataNum > 0)
                AppPrefs.setUserDataNum(context, key, Global_Value.gUserdataNum);
            NetworkManager.requestUserData(context);
        }
    }

    private static void initCameras(Context context, String result) {
        try {
            ArrayList<CameraDevice> cameras = CameraDevice.buildCameras(context, result);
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
            HomeUtils.cacheCameraDevices();
            if (Global_Value.IsInitialized) {
                HomeUtils.sendUpdateBroadcast(context, 100, DeviceFragment.actionName);
                HomeUtils.sendUpdateBroadcast(context, 101, SceneFragment.actionName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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

            Global_Value.checkBoxInfo.pro_room = 1;
            Global_Value.checkBoxInfo.pro_scene = 1;
            Global_Value.checkBoxInfo.pro_macro = 1;
            Global_Value.userlogin = true;
        }
    }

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
        Global_Value.sensors = sensors;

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

    public static void updateTargetData(Context context) {
        Log.e("robin", "updateTargetData started");
        ArrayList<Sensor> sensors = new ArrayList<Sensor>();
        if (Global_Value.GatewaySiren != null) {
            sensors.add(Global_Value.GatewaySiren);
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

    public static void updateTargetTypes(Context context) {
        Log.e("robin", "updateTargetTypes started");
        for (TargetType targetType : Global_Value.targetTypes) {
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
        HomeUtils.reloadSensors();
        HomeUtils.updateSceneSensors();
        Log.e("robin", "updateTargetTypes finished");
        HomeUtils.sendUpdateBroadcast(context, 100, DeviceFragment.actionName);
    }
}
