package alnenix.com.Main.Util;
import android.content.Context;
import android.util.Log;
import app.network.NetworkManager;
import alnenix.com.Main.Defined.BuildinSiren;
import alnenix.com.Main.Defined.Channel;
import alnenix.com.Main.Defined.Device;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.Interface;
import alnenix.com.Main.Defined.MacroInfo;
import alnenix.com.Main.Defined.SceneInfo;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.Defined.SensorComps;
import alnenix.com.Main.Defined.Trigger;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigJsonParser
{
    /**
     * Parses each entry of targetObject into a MacroInfo, in input order. Any exception inside an
     * entry drops only that entry; the rest still parse. An empty array gives an empty list. When
     * scheduleTitle is empty, deletion requests name the macro; otherwise they name the schedule.
     */
    private static ArrayList<MacroInfo> parseMacroInfos(Context context, JSONArray targetObject, String scheduleTitle) {
        Log.e("jorin", "targetStringToMacroInfos");
        ArrayList<MacroInfo> rlt = new ArrayList<MacroInfo>();
        for (int t = 0; t < targetObject.length(); t++) {
            try {
                MacroInfo mi = new MacroInfo();

                // Every key here is optional, and a missing key leaves the MacroInfo default. A
                // present key of the wrong type throws from getString or getInt, which drops the
                // whole macro.
                if ((targetObject.getJSONObject(t)).has("title"))
                    mi.title = targetObject.getJSONObject(t).getString("title");
                if ((targetObject.getJSONObject(t)).has("icon_name"))
                    mi.iconName = targetObject.getJSONObject(t).getString("icon_name");
                // optString turns a non-string icon value into text instead of throwing.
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
                    // Notifications are appended to the list as it stands and are not cleared
                    // first, unlike triggers below.
                    for (int tag_i = 0; tag_i < sks.length(); tag_i++)
                        mi.enabled_notifications.add(sks.getString(tag_i));
                }

                if ((targetObject.getJSONObject(t)).has("scene")) {
                    // optJSONObject returns null when "scene" is not an object, for example a
                    // plain title string. That case takes the else branch, which looks the scene
                    // up by title in Global_Value.sceneInfos.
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
                            // A built-in siren always adds one comp before the "comps" array is
                            // read, so it sits first in sensorComps.
                            si.buildinSiren = new BuildinSiren(tmpSceneObject.getJSONObject("buildinSiren"));
                            if (Global_Value.GatewaySiren != null)
                                si.sensorComps.add(new SensorComps(context, Global_Value.GatewaySiren, si.buildinSiren.siren_type));
                            else {
                                // No gateway siren: use the first protocol 1 interface on older gateways, else the ttyS0 interface
                                Sensor sidewalkSiren = null;
                                // Versions below 2 pick the first interface with protocol 1. Later
                                // versions pick the interface named ttyS0. If neither matches,
                                // sidewalkSiren stays null and is still passed to SensorComps.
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
                                // "dev" and "ch" are required, and a missing one drops the whole
                                // macro. "if", "home_id" and "target_id" default to 0, "" and 0.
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
                                    // Version 2 and later match on device uid and channel id.
                                    // Earlier versions also key on the interface uid when it is
                                    // 256.
                                    if (Global_Value.GatewayVersionInt >= 2) {
                                        if (sensor.getDevice().uid == dev_id && sensor.getChannel().chid == ch_id) {
                                            // With multiComps set, each comp gets its own Sensor
                                            // carrying the comp's home_id and target id, so the
                                            // shared sensor is left untouched.
                                            if (Global_Value.multiComps) {
                                                tmpSensor = new Sensor(context, new Interface(home_id, sensor.getInterface().protocol), sensor.getChannel(), sensor.getDevice(), target_ide);
                                                break;
                                            } else {
                                                // Without multiComps, the home_id must also match,
                                                // and target_id is written onto the shared
                                                // Global_Value sensor. A later comp that resolves to
                                                // the same sensor overwrites it.
                                                if (sensor.getInterface().home_id.equals(home_id)) {
                                                    sensor.target_id = target_ide;
                                                    tmpSensor = sensor;
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        // An interface uid of 256 reuses the global sensor
                                        // directly. Any other if_id takes the first dev/ch match
                                        // and copies it under that interface uid.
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
                                    // Ids of 768 and above get a channel of type 47 on interface
                                    // protocol 11, keeping the comp's ch and if values.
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
                                    // A home_id of "PAN27", or autoDel being off, keeps the
                                    // unknown comp as a bare sensor (the else branch). Otherwise a
                                    // deletion request goes out.
                                    if(!home_id.equals("PAN27") && Global_Value.autoDel){
                                        JSONObject newCompsTarget = new JSONObject();
                                        newCompsTarget.put("dev", dev_id);
                                        newCompsTarget.put("ch", ch_id);
                                        // The delete target carries the same key the lookup used:
                                        // "if" below version 2, "home_id" from version 2 on.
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

                                        // A non-empty scheduleTitle wraps the macro in a
                                        // single-entry "schedules" array. Otherwise it is sent
                                        // under "macros".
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
                                        // The bare sensor keeps the raw dev, ch, if, home_id and
                                        // target id, so the comp can still be shown and saved as
                                        // it came in.
                                        tmpSensor = new Sensor(context, 0);
                                        tmpSensor.getDevice().uid = dev_id;
                                        tmpSensor.getChannel().chid = ch_id;
                                        tmpSensor.getInterface().uid = if_id;
                                        tmpSensor.getInterface().home_id = home_id;
                                        tmpSensor.target_id = target_ide;
                                    }
                                }

                                SensorComps tmpSensorComps = null;

                                // For channel functype 41, "value" is a long that packs both the
                                // dim level and a colour value. Every other type reads it as an
                                // int.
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

                                // Only comps whose SensorComps ends up holding a sensor are kept.
                                if(tmpSensorComps.sensor != null)
                                    si.sensorComps.add(tmpSensorComps);
                            }
                        }
                    } else {
                        // If no stored scene has a matching title, si stays the fresh empty
                        // SceneInfo.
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
                    // isUsedScene is set only when the resolved scene has a non-empty title.
                    if (!si.title.equals(""))
                        mi.isUsedScene = true;
                }

                if ((targetObject.getJSONObject(t)).has("triggers")) {
                    // Clearing first means triggers holds only this entry's triggers.
                    mi.triggers.clear();
                    JSONArray triggerArray = targetObject.getJSONObject(t).getJSONArray("triggers");
                    for (int i = 0; i < triggerArray.length(); i++) {
                        Trigger tmp_trigger = new Trigger();
                        JSONObject triggerObject = triggerArray.getJSONObject(i);
                        // "dev" and "ch" come from "target", while "op", "duration" and
                        // "threshold" come from the trigger object itself. All five are required,
                        // and a missing one drops the whole macro.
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

                        // Triggers always bind the shared global sensor and never a copy. Version
                        // 2 and later match on home_id; earlier versions match on interface uid.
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
                            // "dataunit" is optional. Its failure is caught here, so the trigger
                            // is still added.
                            try {
                                tmp_trigger.dataunit = triggerObject.getInt("dataunit");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            mi.triggers.add(tmp_trigger);
                        } else {
                            // Ids 509 and 508 have no sensor-list entry and get placeholder
                            // sensors instead.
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
                                // An unknown trigger is not added, and a deletion naming the macro
                                // is sent under "triggers". Unlike a failed comp, the macro itself
                                // is still kept.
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
                // Reached only when nothing above threw, so the macro is kept even if some of its
                // triggers were dropped.
                rlt.add(mi);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return rlt;
    }



}
