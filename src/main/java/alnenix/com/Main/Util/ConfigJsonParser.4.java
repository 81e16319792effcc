package alnenix.com.Main.Util;
import android.content.Context;
import android.util.Log;

import app.macro.DeviceFragment;
import app.macro.MacroFragment;
import app.macro.SceneFragment;
import app.network.NetworkManager;
import alnenix.com.Main.Defined.BuildinSiren;
import alnenix.com.Main.Defined.CameraDevice;
import alnenix.com.Main.Defined.Channel;
import alnenix.com.Main.Defined.Device;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.Interface;
import alnenix.com.Main.Defined.RoomInfo;
import alnenix.com.Main.Defined.SceneInfo;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.Defined.SensorComps;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns gateway config JSON into room and scene models, resolving each stored target against the
 * global sensor list.
 */
public class ConfigJsonParser {
    /** 以代碼 100 依序發出三個更新廣播。 */
    private static void sendInitialRequests(Context context) {
        HomeUtils.sendUpdateBroadcast(context, 100, DeviceFragment.actionName);
        HomeUtils.sendUpdateBroadcast(context, 100, SceneFragment.actionName);
        HomeUtils.sendUpdateBroadcast(context, 100, MacroFragment.updateAction);
    }

    private static void applyWizardConfig(Context context, String json) {
        try {
            JSONObject j = new JSONObject(json);
            // Each UUID is replaced only when its key is present, so a config without it keeps the
            // previous value.
            if (j.has("Zenvivio_UUID")) {
                NetworkManager.zenvivioUuid = j.getString("Zenvivio_UUID");
            }
            if (j.has("TUTK_UUID")) {
                NetworkManager.tutkUuid = j.getString("TUTK_UUID");
            }
            // Sent only after parsing succeeds. If the JSON fails to parse, neither the UUIDs nor
            // the broadcast are applied.
            HomeUtils.sendCommandBroadcast(context, 0xfe, "Wizard");
        } catch (Exception e) { e.printStackTrace(); }
    }

    private static ArrayList<RoomInfo> parseRoomInfos(Context context, JSONArray jsonArray) {
        Log.e("dean", "targetStringToRoomInfos");
        ArrayList<RoomInfo> roomInfos = new ArrayList<RoomInfo>();
        for(int cont = 0; cont < jsonArray.length(); cont++) {
            // Each room is parsed inside its own try, so a malformed entry drops only that room
            // and later rooms are still returned.
            try{
                RoomInfo roomInfo = new RoomInfo();
                JSONObject j = jsonArray.getJSONObject(cont);
                if (j.has("title"))
                    roomInfo.title = j.getString("title");
                if (j.has("icon_name"))
                    roomInfo.iconName = j.getString("icon_name");
                if (j.has("icon"))
                    roomInfo.icon = j.getString("icon");
                // An empty camera string means no camera. If no uid in sCameraDevices matches,
                // cameraDevice is left unset.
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
                        // "dev" and "ch" are required. A missing key throws and drops the whole
                        // room, while "if" defaults to 0 and "home_id" to "".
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
                            // Below gateway version 2, the interface is identified by its numeric
                            // uid. From version 2 on it is identified by home_id and the uid is
                            // ignored. The first matching sensor wins.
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

                                // The request has the shape
                                // {"rooms":[{"targets":[{"dev":d,"ch":c,"if" or
                                // "home_id":...}],"title":t}]}. It keys on the same field the
                                // matching loop used for this gateway version. A failure here is
                                // caught, so the room is still added.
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
                            // The placeholder keeps the stored ids so the room still lists the
                            // target. It starts with the same "if" and "home_id" defaults used
                            // when those keys are absent.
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

    private static ArrayList<SceneInfo> parseSceneInfos(Context context, JSONArray jsonArray) {
        Log.e("dean", "targetStringToSceneInfos");
        ArrayList<SceneInfo> sceneInfos = new ArrayList<SceneInfo>();
        for(int cont = 0; cont < jsonArray.length(); cont++){
            // A failure anywhere in a scene drops that scene only. Earlier and later scenes are
            // kept.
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
                if (j.has("buildinSiren")) {
                    JSONObject o = j.getJSONObject("buildinSiren");
                    sceneInfo.buildinSiren = new BuildinSiren(o);
                    // GatewaySiren is preferred when set. Otherwise the first interface with
                    // protocol 1 (before version 2) or devname "ttyS0" (version 2 and later) is
                    // used. If none is found, a null siren is still passed to SensorComps.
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
                        // target_id defaults to -1 when absent.
                        if (sc_json.getJSONObject("target").has("target_id"))
                            target_id = sc_json.getJSONObject("target").getInt("target_id");
                        int target_ch = sc_json.getJSONObject("target").getInt("ch");

                        Sensor target = null;
                        for (Sensor sensor : Global_Value.sensors) {
                            if(Global_Value.GatewayVersionInt < 2) {
                                // Below gateway version 2, interface 256 must match exactly and
                                // the shared sensor from Global_Value.sensors is returned with its
                                // target_id overwritten, so the last component parsed for that
                                // sensor wins. Any other interface matches on dev and ch alone.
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
                                // With multiComps, home_id is not compared, so the first sensor
                                // with this dev and ch is used. A new Sensor is built carrying the
                                // target's home_id and the matched sensor's protocol, leaving the
                                // shared sensor untouched.
                                if (Global_Value.multiComps) {
                                    Interface iface = new Interface(target_home_id, sensor.getInterface().protocol);
                                    target = new Sensor(context, iface, sensor.getChannel(), sensor.getDevice(), target_id);
                                }
                                else {
                                    // Without multiComps, home_id must also match, and the shared
                                    // sensor's target_id is overwritten just as in the
                                    // interface-256 case.
                                    if (!sensor.getInterface().home_id.equals(target_home_id)) continue;
                                    sensor.target_id = target_id;
                                    target = sensor;
                                }
                            }
                            // Every non-matching path continues before reaching this point, so the
                            // loop stops at the first match.
                            break;
                        }
                        // These dev values get a synthesized sensor when unmatched, so they are
                        // never sent for auto-deletion. The exact values 512, 510 and 505 are
                        // tested before the open range of 768 and above.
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
                            // The delete request has the shape
                            // {"scenes":[{"comps":[{"target":{"dev","ch","if" or
                            // "home_id"}}],"title":...}]}. target stays null, so this component is
                            // skipped below. Unlike the room path, this is not wrapped in its own
                            // try, so an exception here drops the whole scene.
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
                        // For functype 41 the value is read as a long that packs both dim and
                        // colour, and SensorComps splits it. Other types read it as an int. A
                        // missing "value" throws and drops the whole scene.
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
                        // A component is kept only when its SensorComps ended up holding a sensor.
                        if (sc.sensor != null)
                            sceneInfo.sensorComps.add(sc);
                    } // parse each sensor info
                }
                sceneInfos.add(sceneInfo);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // Runs once, over the complete list, after every scene has been parsed.
        reassignDuplicateSceneIds(context, sceneInfos);
        return sceneInfos;
    }

}
