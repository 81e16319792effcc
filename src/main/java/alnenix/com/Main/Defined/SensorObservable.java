/*
 * Routes incoming device events to the matching Sensor objects in the shared
 * Global_Value.observers list, and turns each event into channel state, view updates, log lines
 * and local broadcasts. The public entry point picks the observers an event belongs to by home id,
 * device uid, channel id and device kind. It hands each match to the private per-sensor handler,
 * and it applies panel-wide siren codes and battery codes itself. The handler branches on the
 * event code and, for some codes, on the channel functype. Observers are added, removed and pruned
 * through the other methods, and Global_Value.firsteventEndFlag gates the heartbeat and battery
 * updates.
 */
package alnenix.com.Main.Defined;

import android.support.v4.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import app.network.NetworkManager;
import app.sensor.ui.ActionNames;
import app.sensor.ui.ColorDimmerFragment;
import app.sensor.ui.MeterSensorFragment;
import app.sensor.ui.Pac01Fragment;
import app.sensor.ui.Pan24Fragment;
import app.sensor.ui.SensorDetailFragment;
import app.sensor.ui.SirenSensorFragment;
import app.sensor.ui.ThermostatFragment;
import app.sensor.ui.ThermostatFragment2;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Util.ColorUtil;
import alnenix.com.Main.Util.HomeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;

/**
 * The sensorObservable is an Observable.
 */
public class SensorObservable extends Observable {

    /**
     * Updates one matched sensor from one event. It refreshes the heartbeat time, changes channel
     * fields and the view according to the code and the channel functype, writes a log line, and
     * sends intents through LocalBroadcastManager, always ending with the "Event" intent.
     */
    private void handleSensorEvent(Context context, Sensor sensor, Event event) {
        // Resource texts are read once per call and reused by the cases below. changeText gets a
        // trailing space, so a value and unit can be appended directly, e.g. changeText + "25" +
        // unit.
        String changeText = context.getString(R.string.event_change_to) + " ";
        String alarmOnText = context.getResources().getString(R.string.event_trigger);
        String alarmOffText = context.getResources().getString(R.string.event_trigger_off);
        String strUser = context.getResources().getString(R.string.string_UI_user);
        // data is computed before the switch, from the sensor and event as they stand at that
        // point. Cases 4104 and 4107 log it unchanged, and case 4123 replaces it with value plus
        // unit before logging.
        String data = Sensor.getValue(context, sensor, event);
        // This is the intent broadcast at the very end of every call. It carries the sensor's chid
        // and device uid and gets event_code just before sending; some functype 45 paths also add
        // basicvalue to it.
        Intent intent = new Intent("Event");
        intent.putExtra("chid", sensor.getChannel().chid);
        intent.putExtra("uid", sensor.getDevice().uid);

        // The heartbeat is skipped for codes 9999 and 1040 and while
        // Global_Value.firsteventEndFlag is false. Event time is in seconds and is multiplied by
        // 1000 both for Date and for the UTC field, so a time of 120 becomes 120000 ms.
        if (event.getCode() != 9999 && event.getCode() != 1040 && Global_Value.firsteventEndFlag) {
            Long lastbeattime = event.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(lastbeattime * 1000L);
            // The formatted lastbeattime text is always overwritten here, while lastbeattime_utc
            // only moves forward. With a stored 200000 and an event at 150 seconds (150000 ms),
            // the text changes but the UTC value stays 200000.
            sensor.channel.lastbeattime = sdf.format(date);
            if ((lastbeattime * 1000L) > sensor.channel.lastbeattime_utc)
                sensor.channel.lastbeattime_utc = (lastbeattime * 1000L);
        }

        // CheckLost is called only for a sensor already marked lost, and only after the heartbeat
        // fields above have been updated.
        if (sensor.isLost)
            sensor.CheckLost();

        // Cases are chosen by the raw event code. Codes above 9999 and codes 4400 to 4499 fall to
        // default, where they are split arithmetically. Cases that log do so through
        // receiveEventAndRecordToLogger, and getEvent receives the short status text shown for the
        // sensor.
        switch (event.getCode()) {
            case 5001:
                // 5001 changes no channel field and only reports value plus unit through getEvent
                // and the log. message is declared in this case but, by Java switch scoping, is
                // visible in every later case; each later case assigns it before reading it.
                String sendSuccess = Sensor.getValue(context, sensor, event) + Sensor.getUnit(sensor.getChannel().functype, event.getDataUnit());
                sensor.getEvent(context, sendSuccess, event.getCode());
                String message = changeText + Sensor.getValue(context, sensor, event) + Sensor.getUnit(sensor.getChannel().functype, event.getDataUnit());
                sensor.receiveEventAndRecordToLogger(event, message);
                break;
            case 5009:
            case 5008:
                // 5008 and 5009 keep the raw sensorvalue as the channel's sensorstate and only
                // notify Pan24Fragment; no getEvent call or log line is made for them.
                sensor.getChannel().sensorstate = event.sensorvalue;
                Intent pap05Intent = new Intent(Pan24Fragment.ACTION_NAME);
                pap05Intent.putExtra("sensorvalue", event.sensorvalue);
                pap05Intent.putExtra("eventcode", event.getCode());
                pap05Intent.putExtra("chid", sensor.getChannel().chid);
                pap05Intent.putExtra("uid", sensor.getDevice().uid);
                LocalBroadcastManager.getInstance(context).sendBroadcast(pap05Intent);
                break;
            case 5002:
            case 4700:
            case 5102:
                // basicvalue and Dim_ON_Value are stored on the channel before branching, so they
                // change for every functype, including 42, where nothing else happens.
                sensor.channel.basicvalue = event.basicvalue;
                sensor.channel.Dim_ON_Value = event.Dim_ON_Value;
                // Functypes 22, 29 and 23 share one path: refresh the view, send a cmd 100 report
                // to MeterSensorFragment, then build an on/off text from basicvalue.
                if (sensor.getChannel().functype == 22 || sensor.getChannel().functype == 29 || sensor.getChannel().functype == 23) {
                    if (sensor.getChannel().functype == 29) {
                        if (sensor.sensorView != null) sensor.setMeterSensorView(context);
                    } else if (sensor.getChannel().functype == 22) { // Meter Switch
                        if (sensor.sensorView != null) sensor.setMeterSwitchView(context);
                    } else if (sensor.getDevice().isPan06_curtain) {
                        Sensor mainSensor = null;
                        for (Sensor s : Global_Value.sensors) {
                            if (s.getDevice().uid == sensor.getDevice().uid) {
                                mainSensor = s;
                                break;
                            }
                        }
                        if (mainSensor != null && mainSensor.sensorView != null) {
                            mainSensor.setPan06CurtainView(context);
                        }
                    } else {
                        if (sensor.sensorView != null) sensor.setSwitchView(context);
                    }
                    // cmd 100 with basicvalue, sensorvalue, eventcode, chid and uid is the report
                    // shape that the valve and door lock paths below also send to
                    // MeterSensorFragment.
                    Intent intentReport = new Intent(MeterSensorFragment.ACTION_TAG);
                    intentReport.putExtra("cmd", 100);
                    intentReport.putExtra("basicvalue", event.basicvalue);
                    intentReport.putExtra("sensorvalue", event.sensorvalue);
                    intentReport.putExtra("eventcode", event.getCode());
                    intentReport.putExtra("chid", sensor.getChannel().chid);
                    intentReport.putExtra("uid", sensor.getDevice().uid);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentReport);
                    // Any nonzero basicvalue counts as on, so 1, 99 and 255 all give the on text,
                    // and 0 gives off.
                    String trigger_value = context.getResources().getString(R.string.sensor_status_off);
                    if (event.basicvalue != 0)
                        trigger_value = context.getResources().getString(R.string.sensor_status_on);
                    if (sensor.getChannel().functype == 23) { // door lock
                        // Only functype 23 is logged in this group. For a Pac01 lock the on/off
                        // text is replaced by lock when basicvalue is nonzero and unlock when it
                        // is zero; other functype 23 devices keep on/off.
                        if (sensor.getDevice().isPac01_lock) {
                            trigger_value = event.basicvalue != 0 ? context.getResources().getString(R.string.sensor_status_doorlock_lock) : context.getResources().getString(R.string.sensor_status_doorlock_unlock);
                        }
                        message = changeText + trigger_value;
                        sensor.receiveEventAndRecordToLogger(event, message);
                        sensor.getEvent(context, trigger_value, event.getCode());

                    } else {
                        // Functypes 22 and 29 get the value-and-unit text through getEvent only;
                        // this branch writes no log line for them.
                        sensor.getEvent(context, Sensor.getValue(context, sensor, event) + Sensor.getUnit(sensor.getChannel().functype, event.getDataUnit()), event.getCode());
                    }

                } else if (sensor.getChannel().functype == 26) { // Curtains
                    // For curtains, basicvalue is sent unchanged in the curtain_event intent,
                    // while getEvent and the log get the value-and-unit text.
                    if (sensor.sensorView != null) sensor.setCurtainView(context);
                    String days = Sensor.getValue(context, sensor, event) + Sensor.getUnit(sensor.getChannel().functype, event.getDataUnit());
                    sensor.getEvent(context, days, event.getCode());
                    Intent intentD = new Intent("curtain_event");
                    intentD.putExtra("value", event.basicvalue);
                    intentD.putExtra("chid", sensor.getChannel().chid);
                    intentD.putExtra("uid", sensor.getDevice().uid);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentD);
                    message = changeText + Sensor.getValue(context, sensor, event) + Sensor.getUnit(sensor.getChannel().functype, event.getDataUnit());
                    sensor.receiveEventAndRecordToLogger(event, message);
                } else if (sensor.getChannel().functype == 31) {
                    // sensorvalue is stored first. The lock text comes from basicvalue: 0xFF means
                    // locked, 0x00 means unlocked, and any other value keeps the unknown text.
                    sensor.channel.sensorvalue = event.sensorvalue;
                    String doorLockName = context.getResources().getString(R.string.string_UI_user);
                    String trigger_value = context.getResources().getString(R.string.sensor_status_doorlock_unknown);
                    if (event.basicvalue == 0xFF) {
                        trigger_value = context.getResources().getString(R.string.sensor_status_doorlock_lock);
                    }
                    if (event.basicvalue == 0x00) {
                        trigger_value = context.getResources().getString(R.string.sensor_status_doorlock_unlock);
                        // An unlock names the user when sensorvalue ends in the digit 1 and is
                        // above 10. So 31 gives user 3, 121 gives user 12 and 11 gives user 1,
                        // while 10 or 1 leave the plain unlock text.
                        if (event.sensorvalue % 10 == 1 && event.sensorvalue > 10) {
                            int user_id = event.sensorvalue / 10;
                            trigger_value = doorLockName + " " + user_id + " " + trigger_value;
                        }
                    }
                    // The composed text, including any user number, is used both for getEvent and
                    // for the log line; the door lock view is refreshed between the two.
                    sensor.getEvent(context, trigger_value, event.getCode());

                    if (sensor.sensorView != null) sensor.setDoorLockView(context);
                    sensor.receiveEventAndRecordToLogger(event, trigger_value);

                    // The same extras go to two receivers: ActionNames.fragmentTag and
                    // Pac01Fragment.FRAGMENT_TAG.
                    Intent intent1 = new Intent(ActionNames.fragmentTag);
                    intent1.putExtra("basicvalue", event.basicvalue);
                    intent1.putExtra("sensorvalue", event.sensorvalue);
                    intent1.putExtra("eventcode", event.getCode());
                    intent1.putExtra("chid", sensor.getChannel().chid);
                    intent1.putExtra("uid", sensor.getDevice().uid);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);

                    Intent intent8 = new Intent(Pac01Fragment.FRAGMENT_TAG);
                    intent8.putExtra("basicvalue", event.basicvalue);
                    intent8.putExtra("sensorvalue", event.sensorvalue);
                    intent8.putExtra("eventcode", event.getCode());
                    intent8.putExtra("chid", sensor.getChannel().chid);
                    intent8.putExtra("uid", sensor.getDevice().uid);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent8);

                } else if (sensor.getChannel().functype == 24) {
                    // The dimmer text is basicvalue followed by a percent sign, so a basicvalue of
                    // 60 gives "60 %".
                    sensor.getChannel().Dim_ON_Value = event.Dim_ON_Value;
                    if (sensor.sensorView != null) sensor.setDimmerView(context);
                    String lightlevel = event.basicvalue + " %";
                    sensor.getEvent(context, lightlevel, event.getCode());
                    Intent intent1 = new Intent("DimmerSensorFragment_event");
                    intent1.putExtra("event_code", event.getCode());
                    intent1.putExtra("value", event.basicvalue);
                    intent1.putExtra("chid", sensor.getChannel().chid);
                    intent1.putExtra("uid", sensor.getDevice().uid);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                    message = changeText + sensor.getStatus();
                    sensor.receiveEventAndRecordToLogger(event, message);
                } else if (sensor.getChannel().functype == 28) {
                    // Functype 28 shows the raw basicvalue number with no unit. The log uses
                    // getStatus, and the broadcast carries sensorvalue rather than basicvalue.
                    sensor.getEvent(context, String.valueOf(event.basicvalue), event.getCode());
                    message = changeText + sensor.getStatus();
                    sensor.receiveEventAndRecordToLogger(event, message);
                    Intent intent1 = new Intent(SensorDetailFragment.sensorFilterAction);
                    intent1.putExtra("sensorvalue", event.sensorvalue);
                    intent1.putExtra("eventcode", event.getCode());
                    intent1.putExtra("chid", sensor.getChannel().chid);
                    intent1.putExtra("uid", sensor.getDevice().uid);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                } else if (sensor.getChannel().functype == 41) {
                    // The colour parts below start at 0, so rgb starts as opaque black until the
                    // event's components are read.
                    sensor.getChannel().basicvalue = event.basicvalue;
                    sensor.getChannel().Dim_ON_Value = event.Dim_ON_Value;
                    int R, G, B, cold, warm;
                    R = G = B = cold = warm = 0;
                    int rgb = Color.rgb(R, G, B);
                    // For protocol 1 the colour arrives as component values: comp_id 0 is warm, 1
                    // cold, 2 red, 3 green and 4 blue. Each incoming value is also written into
                    // the channel's entry with the same comp_id. Ids with no channel entry only
                    // set the local variable, and ids above 4 are ignored.
                    if (sensor.getInterface().protocol == 1) {
                        for (int i = 0; i < event.getSwitchColor().comp_values.size(); i++) {
                            CompValue compValue = event.getSwitchColor().comp_values.get(i);
                            if (compValue.comp_id == 0) {
                                warm = compValue.value;
                                for (CompValue compValue2 : sensor.getChannel().switchColor.comp_values) {
                                    if (compValue2.comp_id == 0)
                                        compValue2.value = warm;
                                }
                            }
                            if (compValue.comp_id == 1) {
                                cold = compValue.value;
                                for (CompValue compValue2 : sensor.getChannel().switchColor.comp_values) {
                                    if (compValue2.comp_id == 1)
                                        compValue2.value = cold;
                                }
                            }
                            if (compValue.comp_id == 2) {
                                R = compValue.value;
                                for (CompValue compValue2 : sensor.getChannel().switchColor.comp_values) {
                                    if (compValue2.comp_id == 2)
                                        compValue2.value = R;
                                }
                            }
                            if (compValue.comp_id == 3) {
                                G = compValue.value;
                                for (CompValue compValue2 : sensor.getChannel().switchColor.comp_values) {
                                    if (compValue2.comp_id == 3)
                                        compValue2.value = G;
                                }
                            }
                            if (compValue.comp_id == 4) {
                                B = compValue.value;
                                for (CompValue compValue2 : sensor.getChannel().switchColor.comp_values) {
                                    if (compValue2.comp_id == 4)
                                        compValue2.value = B;
                                }
                            }
                        }
                        // Any nonzero warm or cold part makes the view colour white. With R=255,
                        // G=128, B=0 and both white parts at 0, the view gets that orange; with
                        // warm=40 it gets Color.WHITE.
                        rgb = Color.rgb(R, G, B);
                        if (cold != 0 || warm != 0) {
                            rgb = Color.WHITE;
                        }
                    } else {
                        int[] RGB;
                        sensor.getChannel().zigbee_switch_color = event.zigbee_switch_color;
                        // The array from toRgb is read as R, G, B at indexes 0, 1, 2.
                        // The channel's zigbee_switch_color is stored first so the conversion
                        // reads the new value.
                        RGB = ColorUtil.toRgb(sensor.getChannel().zigbee_switch_color);
                        R = RGB[0];
                        G = RGB[1];
                        B = RGB[2];
                        rgb = Color.rgb(R, G, B);
                        if (cold != 0 || warm != 0) {
                            rgb = Color.WHITE;
                        }
                    }
                    String lightlevel = event.basicvalue + " %";
                    // Without a sensorView only the view update is skipped; getEvent and the
                    // ColorDimmerFragment broadcast still run.
                    if (sensor.sensorView != null) sensor.setColorDimmerView(context, rgb);

                    sensor.getEvent(context, lightlevel, event.getCode());
                    // The view gets the combined rgb value, while this broadcast carries each
                    // component separately under cmd 0x30, together with basicvalue as the light
                    // level.
                    Intent intent1 = new Intent(ColorDimmerFragment.filterAction);
                    intent1.putExtra("cmd", 0x30);
                    intent1.putExtra("basicvalue", event.basicvalue);
                    intent1.putExtra("warm", warm);
                    intent1.putExtra("cold", cold);
                    intent1.putExtra("R", R);
                    intent1.putExtra("G", G);
                    intent1.putExtra("B", B);
                    intent1.putExtra("chid", sensor.getChannel().chid);
                    intent1.putExtra("uid", sensor.getDevice().uid);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                } else if (sensor.getChannel().functype == 36) { // smart valve control
                    // The valve uses the same rule as switches, where nonzero basicvalue is on.
                    // Unlike functypes 22 and 29, it also writes a log line before reporting to
                    // MeterSensorFragment.
                    String trigger_value = context.getResources().getString(R.string.sensor_status_off);
                    if (event.basicvalue != 0)
                        trigger_value = context.getResources().getString(R.string.sensor_status_on);
                    if (sensor.sensorView != null)//ui
                        sensor.setValveSwitchView(context);
                    sensor.getEvent(context, trigger_value, event.getCode());
                    message = changeText + trigger_value;
                    sensor.receiveEventAndRecordToLogger(event, message);
                    Intent intentReport = new Intent(MeterSensorFragment.ACTION_TAG);
                    intentReport.putExtra("cmd", 100);
                    intentReport.putExtra("basicvalue", event.basicvalue);
                    intentReport.putExtra("sensorvalue", event.sensorvalue);
                    intentReport.putExtra("eventcode", event.getCode());
                    intentReport.putExtra("chid", sensor.getChannel().chid);
                    intentReport.putExtra("uid", sensor.getDevice().uid);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentReport);
                } else if (sensor.getChannel().functype == 25) {

                    sensor.getChannel().Dim_ON_Value = event.Dim_ON_Value;

                    // The siren text is alarm on for any nonzero basicvalue and alarm off for 0.
                    // getEvent runs before the view refresh, and the log line is written last.
                    String alarmStr = event.basicvalue != 0 ? context.getResources().getString(R.string.sensor_status_alarm_on) : context.getResources().getString(R.string.sensor_status_alarm_off);
                    sensor.getEvent(context, alarmStr, event.getCode());
                    if (sensor.sensorView != null) sensor.setSirenView(context);
                    Intent intent1 = new Intent(SirenSensorFragment.ACTION_SIREN_STATUS);
                    intent1.putExtra("basicvalue", event.basicvalue);
                    intent1.putExtra("eventcode", event.getCode());
                    intent1.putExtra("chid", sensor.getChannel().chid);
                    intent1.putExtra("uid", sensor.getDevice().uid);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                    message = changeText + alarmStr;
                    sensor.receiveEventAndRecordToLogger(event, message);

                } else if (sensor.getChannel().functype == 42) {
                    // nothing to show for this function type

                } else if (sensor.getChannel().functype == 44) {
                    // basicvalue packs a scene id and a status digit. For example, 73 gives scene
                    // 7 and status 3, and is logged as "(73) 'title' status", with the title and
                    // status text taken from HomeUtils.
                    String sceneTitle = HomeUtils.getSceneTitleById(context, event.basicvalue / 10);
                    String status = HomeUtils.getSceneStatusText(context, event.basicvalue % 10);
                    String eventStr = Sensor.getValue(context, sensor, event) + Sensor.getUnit(sensor.getChannel().functype, event.getDataUnit());
                    sensor.getEvent(context, eventStr, event.getCode());
                    message = "(" + event.basicvalue + ") " + "'" + sceneTitle + "' " + status;
                    sensor.receiveEventAndRecordToLogger(event, message);
                } else if (sensor.getChannel().functype == 45) {
                    String doorStatus = null;

                    if (sensor.sensorView != null) sensor.setDoorLockSensorView(context);

                    // Only basicvalue 1 or 3 reads as locked; 0, 2 and any other value read as
                    // unlocked. This text is logged but not passed to getEvent, and alertBG is
                    // called with the event code instead when a view exists.
                    doorStatus = context.getResources().getString(R.string.sensor_status_doorlock_lock);
                    if (event.basicvalue != 1 && event.basicvalue != 3)
                        doorStatus = context.getResources().getString(R.string.sensor_status_doorlock_unlock);

                    if (sensor.sensorView != null) {//ui
                        sensor.alertBG(context, event.getCode());
                    }
                    // basicvalue is added to the shared final intent, so for this functype the
                    // closing "Event" broadcast carries it.
                    intent.putExtra("basicvalue", event.basicvalue);
                    message = changeText + doorStatus;
                    sensor.receiveEventAndRecordToLogger(event, message);
                } else if (sensor.getChannel().functype != -4) {
                    // Keypads take their text from the view, so without a sensorView nothing is
                    // sent to getEvent or logged.
                    if (sensor.getChannel().functype == 50) {
                        if (sensor.sensorView != null) {
                            sensor.setKeypadView();
                            sensor.getEvent(context, sensor.sensorView.getStatus(), event.getCode());
                            message = sensor.sensorView.getStatus();
                            sensor.receiveEventAndRecordToLogger(event, message);
                        }
                    } else {
                        // Every other functype except -4 gets value plus unit for getEvent, and
                        // changeText followed by the same text for the log.
                        sensor.getEvent(context, Sensor.getValue(context, sensor, event) + Sensor.getUnit(sensor.getChannel().functype, event.getDataUnit()), event.getCode());
                        message = changeText + Sensor.getValue(context, sensor, event) + Sensor.getUnit(sensor.getChannel().functype, event.getDataUnit());
                        sensor.receiveEventAndRecordToLogger(event, message);
                    }
                } else {
                    // Functype -4 is refreshed through the Pan24 view and notified through
                    // Pan24Fragment.ACTION_NAME only, without getEvent or a log line.
                    if (sensor.sensorView != null) sensor.setPan24View();
                    Intent intentP = new Intent(Pan24Fragment.ACTION_NAME);
                    intentP.putExtra("basicvalue", event.basicvalue);
                    intentP.putExtra("eventcode", event.getCode());
                    intentP.putExtra("chid", sensor.getChannel().chid);
                    intentP.putExtra("uid", sensor.getDevice().uid);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentP);
                }
                break;
            case 4122:
                // 4122 stores basicvalue and reports a fixed remote panic text. The matcher
                // accepts this code on a matching channel whatever its functype.
                sensor.channel.basicvalue = event.basicvalue;
                sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_remote_panic), event.getCode());
                message = context.getResources().getString(R.string.sensor_status_remote_panic);
                sensor.receiveEventAndRecordToLogger(event, message);
                break;

            // only the final "Event" broadcast is sent for these codes
            case 1001:
            case 1002:
            case 1003:
            case 1009:
            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
            case 1015:
            case 1020:
                break;
            case 4127:
            case 4105:
                sensor.channel.basicvalue = event.basicvalue;
                // Only basicvalue 255 keeps the alarm-on text. 0, 1, 254 or any other value switch
                // the local text to alarm off, which is then used for both getEvent and the log.
                if (sensor.channel.basicvalue != 255) alarmOnText = alarmOffText;
                sensor.getEvent(context, alarmOnText, event.getCode());
                sensor.receiveEventAndRecordToLogger(event, alarmOnText);
                break;
            case 4101:
                // 4101 does not touch channel state and always reports the alarm-on text.
                sensor.getEvent(context, alarmOnText, event.getCode());
                sensor.receiveEventAndRecordToLogger(event, alarmOnText);
                break;
            case 4001:
                // Tamper events reach this case for every observer sharing the device uid, because
                // the matcher does not check home or channel for 4001.
                message = context.getString(R.string.event_tampered);
                sensor.getEvent(context, message, event.getCode());
                sensor.receiveEventAndRecordToLogger(event, message);
                break;
            case 4005:
            case 4006:
            case 4007:
            case 4008:
            case 4009:
            case 4010:
            case 4011:
            case 4012:
            case 4013:
            case 4014:
            case 4015:
            case 4016:
            case 4017:
            case 4018:
            case 4019:
            case 4020:
                // Odd codes from 4005 to 4019 set basicvalue to 255, and even codes from 4006 to
                // 4020 set it to 0. Each passes the same lock string to getEvent and differs only
                // in the logged text. 4019 and 4020 write no log line, and only 4005 stores
                // sensorvalue.
                switch (event.getCode()) {
                    case 4005:
                        sensor.getChannel().sensorvalue = event.sensorvalue;
                        sensor.getChannel().basicvalue = 255;
                        sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                        sensor.receiveEventAndRecordToLogger(event, context.getResources().getString(R.string.sensor_status_doorlock_keypad_lock));
                        break;
                    case 4006:
                        sensor.getChannel().basicvalue = 0;
                        sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                        sensor.receiveEventAndRecordToLogger(event, context.getResources().getString(R.string.sensor_status_doorlock_keypad_unlock));
                        break;
                    case 4007:
                        sensor.getChannel().basicvalue = 255;
                        sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                        sensor.receiveEventAndRecordToLogger(event, context.getResources().getString(R.string.sensor_status_doorlock_rf_lock));
                        break;
                    case 4008:
                        sensor.getChannel().basicvalue = 0;
                        sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                        sensor.receiveEventAndRecordToLogger(event, context.getResources().getString(R.string.sensor_status_doorlock_rf_unlock));
                        break;
                    case 4009:
                        sensor.getChannel().basicvalue = 255;
                        sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                        sensor.receiveEventAndRecordToLogger(event, context.getResources().getString(R.string.sensor_status_doorlock_manual_lock));
                        break;
                    case 4010:
                        sensor.getChannel().basicvalue = 0;
                        sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                        sensor.receiveEventAndRecordToLogger(event, context.getResources().getString(R.string.sensor_status_doorlock_manual_unlock));
                        break;
                    case 4011:
                        sensor.getChannel().basicvalue = 255;
                        sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                        sensor.receiveEventAndRecordToLogger(event, context.getResources().getString(R.string.sensor_status_doorlock_auto_lock));
                        break;
                    case 4012:
                        sensor.getChannel().basicvalue = 0;
                        sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                        sensor.receiveEventAndRecordToLogger(event, context.getResources().getString(R.string.sensor_status_doorlock_auto_unlock));
                        break;
                    case 4013:
                        sensor.getChannel().basicvalue = 255;
                        sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                        sensor.receiveEventAndRecordToLogger(event, context.getResources().getString(R.string.sensor_status_doorlock_card_lock));
                        break;
                    case 4014:
                        sensor.getChannel().basicvalue = 0;
                        sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                        sensor.receiveEventAndRecordToLogger(event, context.getResources().getString(R.string.sensor_status_doorlock_card_unlock));
                        break;
                    case 4015:
                        sensor.getChannel().basicvalue = 255;
                        sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                        sensor.receiveEventAndRecordToLogger(event, context.getResources().getString(R.string.sensor_status_doorlock_one_touch_lock));
                        break;
                    case 4016:
                        sensor.getChannel().basicvalue = 0;
                        sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                        sensor.receiveEventAndRecordToLogger(event, context.getResources().getString(R.string.sensor_status_doorlock_one_touch_unlock));
                        break;
                    case 4017:
                        sensor.getChannel().basicvalue = 255;
                        sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                        sensor.receiveEventAndRecordToLogger(event, context.getResources().getString(R.string.sensor_status_doorlock_fingerprint_lock));
                        break;
                    case 4018:
                        sensor.getChannel().basicvalue = 0;
                        sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                        sensor.receiveEventAndRecordToLogger(event, context.getResources().getString(R.string.sensor_status_doorlock_fingerprint_unlock));
                        break;
                    case 4019:
                        sensor.getChannel().basicvalue = 255;
                        sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                        break;
                    case 4020:
                        sensor.getChannel().basicvalue = 0;
                        sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                        break;
                }
                if (sensor.sensorView != null) sensor.setDoorLockView(context);
                // The report carries the channel basicvalue just set above (255 or 0), not the
                // event's own basicvalue.
                Intent lockIntent = new Intent(MeterSensorFragment.ACTION_TAG);
                lockIntent.putExtra("cmd", 100);
                lockIntent.putExtra("basicvalue", sensor.getChannel().basicvalue);
                lockIntent.putExtra("sensorvalue", event.sensorvalue);
                lockIntent.putExtra("eventcode", event.getCode());
                lockIntent.putExtra("chid", sensor.getChannel().chid);
                lockIntent.putExtra("uid", sensor.getDevice().uid);
                LocalBroadcastManager.getInstance(context).sendBroadcast(lockIntent);
                break;
            case 4123:
                // getStatus is read after basicvalue is stored. The log gets value plus unit,
                // which replaces the data text computed at the start.
                sensor.channel.basicvalue = event.basicvalue;
                sensor.getEvent(context, sensor.getStatus(), event.getCode());
                data = Sensor.getValue(context, sensor, event) + Sensor.getUnit(sensor.getChannel().functype, event.getDataUnit());
                sensor.receiveEventAndRecordToLogger(event, data);
                break;
            case 4113:
            case 4116:
            case 4115:
            case 4114:
            case 4121:
            case 4802:
            case 4803:
            case 4805:
            case 4806:
            case 4808:
                // These codes only produce text: value plus unit for getEvent, and the same with
                // changeText in front for the log. No channel field changes here.
                sensor.getEvent(context, Sensor.getValue(context, sensor, event) + Sensor.getUnit(sensor.getChannel().functype, event.getDataUnit()), event.getCode());
                message = changeText + Sensor.getValue(context, sensor, event) + Sensor.getUnit(sensor.getChannel().functype, event.getDataUnit());
                sensor.receiveEventAndRecordToLogger(event, message);
                break;
            case 4120:
                sensor.getEvent(context, context.getResources().getString(R.string.event_power_overload), event.getCode());
                message = context.getResources().getString(R.string.event_power_overload);
                sensor.receiveEventAndRecordToLogger(event, message);
                break;
            case 4119:
                sensor.channel.basicvalue = event.basicvalue;
                // 4119 stores basicvalue but always reports alarm off, whatever that value is.
                sensor.getEvent(context, alarmOffText, event.getCode());
                message = alarmOffText;
                sensor.receiveEventAndRecordToLogger(event, message);
                break;
            case 4034:
            case 4035:
            case 4036:
            case 4037:
            case 4038:
            case 4039:
                // These codes change no sensor state and write no log line. The report uses cmd
                // 0xEE and takes uid and chid from the event rather than from the sensor.
                Intent intentXXX = new Intent(MeterSensorFragment.ACTION_TAG);
                intentXXX.putExtra("cmd", 0xEE);
                intentXXX.putExtra("uid", event.getUid());
                intentXXX.putExtra("chid", event.getChid());
                intentXXX.putExtra("eventcode", event.getCode());
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentXXX);
                break;
            case 4102://Contact door sensor open
                // For functype 45 the event basicvalue is kept and also added to the final intent,
                // and the inner break leaves the switch directly.
                if (sensor.getChannel().functype == 45) {
                    String open = context.getString(R.string.sensor_status_open);
                    sensor.channel.basicvalue = event.basicvalue;
                    sensor.getEvent(context, open, event.getCode());
                    if (sensor.sensorView != null) sensor.setDoorLockSensorView(context);
                    message = changeText + open;
                    sensor.receiveEventAndRecordToLogger(event, message);
                    intent.putExtra("basicvalue", event.basicvalue);
                    break;
                } else {
                    String open = context.getString(R.string.sensor_status_open);
                    // Other contact sensors store 0xff for open and 0x00 for close, whatever
                    // basicvalue the event carried.
                    sensor.channel.basicvalue = 0xff;
                    sensor.getEvent(context, open, event.getCode());
                    if (sensor.sensorView != null) sensor.setDoorWindowView();
                    message = changeText + open;
                    sensor.receiveEventAndRecordToLogger(event, message);
                }
                break;
            case 4103://Contact door sensor close
                if (sensor.getChannel().functype == 45) {
                    String open = context.getString(R.string.sensor_status_close);
                    sensor.channel.basicvalue = event.basicvalue;
                    sensor.getEvent(context, open, event.getCode());
                    if (sensor.sensorView != null) sensor.setDoorLockSensorView(context);
                    message = changeText + open;
                    sensor.receiveEventAndRecordToLogger(event, message);
                    intent.putExtra("basicvalue", event.basicvalue);
                    break;
                } else {
                    String open = context.getString(R.string.sensor_status_close);
                    sensor.channel.basicvalue = 0x00;
                    sensor.getEvent(context, open, event.getCode());
                    if (sensor.sensorView != null) sensor.setDoorWindowView();
                    message = changeText + open;
                    sensor.receiveEventAndRecordToLogger(event, message);
                }
                break;
            case 4104:
                // For functype -4, code 4104 only leads to the heartbeat update and the final
                // broadcast. Other functypes store basicvalue and report the data text computed at
                // the start of the call.
                if (sensor.getChannel().functype != -4) {
                    sensor.channel.basicvalue = event.basicvalue;
                    sensor.getEvent(context, data, event.getCode());
                    sensor.receiveEventAndRecordToLogger(event, data);
                }
                break;
            case 4106:
                // 4106 updates sensorvalue, not basicvalue, before building its text.
                sensor.channel.sensorvalue = event.sensorvalue;
                sensor.getEvent(context, Sensor.getValue(context, sensor, event) + Sensor.getUnit(sensor.getChannel().functype, event.getDataUnit()), event.getCode());
                message = changeText + " " + Sensor.getValue(context, sensor, event) + Sensor.getUnit(sensor.getChannel().functype, event.getDataUnit());
                sensor.receiveEventAndRecordToLogger(event, message);
                break;
            case 4107:
                // getEvent gets the value without a unit. The log gets data, which was computed
                // before basicvalue was stored on the channel.
                sensor.channel.basicvalue = event.basicvalue;
                sensor.getEvent(context, Sensor.getValue(context, sensor, event), event.getCode());
                sensor.receiveEventAndRecordToLogger(event, data);
                break;
            case 4108:
                // 4108 reports getStatus after storing basicvalue, but logs the alarm-on text.
                sensor.channel.basicvalue = event.basicvalue;
                sensor.getEvent(context, sensor.getStatus(), event.getCode());
                message = changeText + alarmOnText;
                sensor.receiveEventAndRecordToLogger(event, message);
                break;
            case 4110:
            case 4109:
                // 4109 and 4110 leave the channel unchanged and log the alarm-on text.
                sensor.getEvent(context, Sensor.getValue(context, sensor, event) + Sensor.getUnit(sensor.getChannel().functype, event.getDataUnit()), event.getCode());
                message = changeText + alarmOnText;
                sensor.receiveEventAndRecordToLogger(event, message);
                break;
            case 4111:
            case 4112:
                // 4111 and 4112 also leave the channel unchanged; their log text comes from
                // getStatus.
                sensor.getEvent(context, Sensor.getValue(context, sensor, event) + Sensor.getUnit(sensor.getChannel().functype, event.getDataUnit()), event.getCode());
                message = changeText + sensor.getStatus();
                sensor.receiveEventAndRecordToLogger(event, message);
                break;
            case 4801:
                // 4801 uses the value without any unit for both getEvent and the log.
                sensor.getEvent(context, Sensor.getValue(context, sensor, event), event.getCode());
                message = changeText + Sensor.getValue(context, sensor, event);
                sensor.receiveEventAndRecordToLogger(event, message);
                break;
            case 4804:
                // Functype -4 keeps its sensorvalue, but watt is copied for every functype before
                // the meter views are refreshed.
                if (sensor.getChannel().functype != -4) {
                    sensor.channel.sensorvalue = event.sensorvalue;
                }
                sensor.getChannel().meter.watt = event.meter.watt;

                if (sensor.getChannel().functype == 29) {
                    if (sensor.sensorView != null) sensor.setMeterSensorView(context);
                } else if (sensor.getChannel().functype == 22) { // Meter Switch
                    if (sensor.sensorView != null) sensor.setMeterSwitchView(context);
                }


                String watt;
                String unit;
                // The text depends on the device. A Pab04 uses the value with " Gal"; data unit 9
                // divides kwh by 100, so 1234 shows "12.34" with "KWH"; anything else uses value
                // plus unit. Only the first and third paths call getEvent, while the KWH text only
                // feeds the log.
                if(sensor.getDevice().isPab04){
                    unit = " Gal";
                    watt = Sensor.getValue(context, sensor, event);
                    sensor.getEvent(context, watt + unit, event.getCode());
                }
                else if (event.getDataUnit() == 9) { // KWH
                    watt = String.valueOf(event.meter.kwh / 100.0F);
                    unit = "KWH";
                } else {
                    unit = Sensor.getUnit(sensor.getChannel().functype, event.getDataUnit());
                    watt = Sensor.getValue(context, sensor, event);
                    sensor.getEvent(context, watt + unit, event.getCode());
                }

                // Both reports take uid and chid from the event and carry the new watt.
                // Pan24Fragment gets a second, shorter intent with the same ids.
                Intent intentProtocol = new Intent(MeterSensorFragment.ACTION_TAG);
                intentProtocol.putExtra("cmd", 100);
                intentProtocol.putExtra("basicvalue", event.basicvalue);
                intentProtocol.putExtra("sensorvalue", event.sensorvalue);
                intentProtocol.putExtra("eventcode", event.getCode());
                intentProtocol.putExtra("chid", event.getChid());
                intentProtocol.putExtra("uid", event.getUid());
                intentProtocol.putExtra("watt", event.meter.watt);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentProtocol);

                //pan24
                Intent intent2 = new Intent(Pan24Fragment.ACTION_NAME);
                intent2.putExtra("eventcode", event.getCode());
                intent2.putExtra("chid", event.getChid());
                intent2.putExtra("uid", event.getUid());
                intent2.putExtra("watt", event.meter.watt);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);

                // Curtains (functype 26) stop here, after both broadcasts, without a log line.
                if (sensor.getChannel().functype == 26) break;
                message = changeText + watt + unit;
                sensor.receiveEventAndRecordToLogger(event, message);
                break;
            case 4702:
                sensor.channel.sensorvalue = event.sensorvalue;
                // The user number is sensorvalue / 10 with integer division, so 45 gives user 4.
                // Keypads (functype 50) and locks get the same text; only locks also get the
                // ActionNames.fragmentTag intent.
                message = strUser + " " + sensor.channel.sensorvalue / 10 + " " + context.getResources().getString(R.string.sensor_status_doorlock_unlock);
                if (sensor.getChannel().functype == 50) {
                    if (sensor.sensorView != null) {
                        sensor.setKeypadView();
                    }
                    sensor.getEvent(context, message, event.getCode());
                    sensor.receiveEventAndRecordToLogger(event, message);
                } else {
                    if (sensor.sensorView != null) sensor.setDoorLockView(context);
                    sensor.getEvent(context, message, event.getCode());
                    sensor.receiveEventAndRecordToLogger(event, message);
                    Intent intent1 = new Intent(ActionNames.fragmentTag);
                    intent1.putExtra("basicvalue", event.basicvalue);
                    intent1.putExtra("sensorvalue", event.sensorvalue);
                    intent1.putExtra("eventcode", event.getCode());
                    intent1.putExtra("chid", sensor.getChannel().chid);
                    intent1.putExtra("uid", sensor.getDevice().uid);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                }
                break;
            case 4901:
                // Thermostat codes 4901, 4902 and 4903 each store sensorvalue and refresh their
                // part of the view. Each sends the getStatus text to ThermostatFragment under cmd
                // 0x0105 and the raw value to ThermostatFragment2.
                sensor.getChannel().sensorvalue = event.sensorvalue;
                if (sensor.sensorView != null) sensor.setThermostatFanView();
                sensor.getEvent(context, sensor.getStatus(), event.getCode());
                Intent f = new Intent(ThermostatFragment.TAG)
                        .putExtra("cmd", 0x0105)
                        .putExtra("event_code", event.getCode())
                        .putExtra("status", sensor.getStatus());
                LocalBroadcastManager.getInstance(context).sendBroadcast(f);

                Intent intent4 = new Intent(ThermostatFragment2.ACTION).putExtra("event_code", event.getCode()).putExtra("value", event.sensorvalue);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent4);
                break;
            case 4902:
                sensor.getChannel().sensorvalue = event.sensorvalue;
                if (sensor.sensorView != null) {
                    sensor.setThermostatModeView(context);
                }
                sensor.getEvent(context, sensor.getStatus(), event.getCode());

                Intent p = new Intent(ThermostatFragment.TAG)
                        .putExtra("cmd", 0x0105)
                        .putExtra("event_code", event.getCode())
                        .putExtra("status", sensor.getStatus());
                LocalBroadcastManager.getInstance(context).sendBroadcast(p);

                Intent intent3 = new Intent(ThermostatFragment2.ACTION).putExtra("event_code", event.getCode()).putExtra("value", event.sensorvalue);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent3);
                break;
            case 4903:
                // setTemp takes the value just assigned to the channel, and the view call also
                // receives the event's data unit.
                int setTemp = sensor.getChannel().sensorvalue = event.sensorvalue;
                if (sensor.sensorView != null) {
                    sensor.setThermostatTemperatureView(setTemp, event.getDataUnit());
                }
                sensor.getEvent(context, sensor.getStatus(), event.getCode());

                Intent s = new Intent(ThermostatFragment.TAG)
                        .putExtra("cmd", 0x0105)
                        .putExtra("event_code", event.getCode())
                        .putExtra("status", sensor.getStatus());
                LocalBroadcastManager.getInstance(context).sendBroadcast(s);

                Intent tempIntent = new Intent(ThermostatFragment2.ACTION).putExtra("event_code", event.getCode()).putExtra("value", event.sensorvalue);
                LocalBroadcastManager.getInstance(context).sendBroadcast(tempIntent);
                break;

            default:
                // Codes above 9999 pack a door lock code and a user number. target is code / 1000
                // and the last three digits are the user, so 4014007 gives target 4014 and user 7.
                if (event.getCode() > 9999) {
                    int target = event.getCode() / 1000;
                    String user = "";
                    try {
                        // The user number gets a leading dash and at least two digits: 7 becomes
                        // "-07", 42 becomes "-42", and 255 becomes "-" plus the admin text.
                        // Three-digit numbers such as 120 are kept without a dash.
                        user = String.valueOf(event.getCode() % 1000);
                        // Yale digital door lock
                        if (user.equals("255")) {
                            user = "-" + context.getString(R.string.string_message_yale_admin);
                        } else {
                            if (user.length() == 1) {
                                user = "-0" + user;
                            }
                            if (user.length() == 2) {
                                user = "-" + user;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    // For targets 4006, 4018 and 4014, the formatted user is replaced by a space
                    // and a name from YaleUserIdMap, looked up with that user text and the device
                    // uid. These use the keypad, fingerprint and card lookups in that order. Other
                    // targets keep the dash form.
                    if (!user.isEmpty()) {
                        if (target == 4006) {
                            String customName = YaleUserIdMap.getCustomUserName(context, user, sensor.getDevice().uid);
                            user = " " + customName;
                        } else if (target == 4018) {
                            String customName = YaleUserIdMap.getCustomFingerUserName(context, user, sensor.getDevice().uid);
                            user = " " + customName;
                        } else if (target == 4014) {
                            String customName = YaleUserIdMap.getCustomCardUserName(context, user, sensor.getDevice().uid);
                            user = " " + customName;
                        }

                    }

                    // This mirrors the plain 4005 to 4020 cases, with the user part appended to
                    // each log text: odd targets set basicvalue to 255 and even ones to 0, and
                    // 4019 and 4020 still log nothing. A target outside 4005 to 4020 changes no
                    // state here but still refreshes the view and sends the report below.
                    switch (target) {
                        case 4005:
                            sensor.channel.sensorvalue = event.sensorvalue;
                            sensor.getChannel().basicvalue = 255;
                            sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                            message = context.getResources().getString(R.string.sensor_status_doorlock_keypad_lock) + user;
                            sensor.receiveEventAndRecordToLogger(event, message);
                            break;
                        case 4006:
                            sensor.getChannel().basicvalue = 0;
                            sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                            message = context.getResources().getString(R.string.sensor_status_doorlock_keypad_unlock) + user;
                            sensor.receiveEventAndRecordToLogger(event, message);
                            break;
                        case 4007:
                            sensor.getChannel().basicvalue = 255;
                            sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                            message = context.getResources().getString(R.string.sensor_status_doorlock_rf_lock) + user;
                            sensor.receiveEventAndRecordToLogger(event, message);
                            break;
                        case 4008:
                            sensor.getChannel().basicvalue = 0;
                            sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                            message = context.getResources().getString(R.string.sensor_status_doorlock_rf_unlock) + user;
                            sensor.receiveEventAndRecordToLogger(event, message);
                            break;
                        case 4009:
                            sensor.getChannel().basicvalue = 255;
                            sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                            message = context.getResources().getString(R.string.sensor_status_doorlock_manual_lock) + user;
                            sensor.receiveEventAndRecordToLogger(event, message);
                            break;
                        case 4010:
                            sensor.getChannel().basicvalue = 0;
                            sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                            message = context.getResources().getString(R.string.sensor_status_doorlock_manual_unlock) + user;
                            sensor.receiveEventAndRecordToLogger(event, message);
                            break;
                        case 4011:
                            sensor.getChannel().basicvalue = 255;
                            sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                            message = context.getResources().getString(R.string.sensor_status_doorlock_auto_lock) + user;
                            sensor.receiveEventAndRecordToLogger(event, message);
                            break;
                        case 4012:
                            sensor.getChannel().basicvalue = 0;
                            sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                            message = context.getResources().getString(R.string.sensor_status_doorlock_auto_unlock) + user;
                            sensor.receiveEventAndRecordToLogger(event, message);
                            break;
                        case 4013:
                            sensor.getChannel().basicvalue = 255;
                            sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                            message = context.getResources().getString(R.string.sensor_status_doorlock_card_lock) + user;
                            sensor.receiveEventAndRecordToLogger(event, message);
                            break;
                        case 4014:
                            sensor.getChannel().basicvalue = 0;
                            sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                            message = context.getResources().getString(R.string.sensor_status_doorlock_card_unlock) + user;
                            sensor.receiveEventAndRecordToLogger(event, message);
                            break;
                        case 4015:
                            sensor.getChannel().basicvalue = 255;
                            sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                            message = context.getResources().getString(R.string.sensor_status_doorlock_one_touch_lock) + user;
                            sensor.receiveEventAndRecordToLogger(event, message);
                            break;
                        case 4016:
                            sensor.getChannel().basicvalue = 0;
                            sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                            message = context.getResources().getString(R.string.sensor_status_doorlock_one_touch_unlock) + user;
                            sensor.receiveEventAndRecordToLogger(event, message);
                            break;
                        case 4017:
                            sensor.getChannel().basicvalue = 255;
                            sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                            message = context.getResources().getString(R.string.sensor_status_doorlock_fingerprint_lock) + user;
                            sensor.receiveEventAndRecordToLogger(event, message);
                            break;
                        case 4018:
                            sensor.getChannel().basicvalue = 0;
                            sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                            message = context.getResources().getString(R.string.sensor_status_doorlock_fingerprint_unlock) + user;
                            sensor.receiveEventAndRecordToLogger(event, message);
                            break;
                        case 4019:
                            sensor.getChannel().basicvalue = 255;
                            sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                            break;
                        case 4020:
                            sensor.getChannel().basicvalue = 0;
                            sensor.getEvent(context, context.getResources().getString(R.string.sensor_status_doorlock_lock), event.getCode());
                            break;
                    }

                    if (sensor.sensorView != null) sensor.setDoorLockView(context);

                    // As in the plain door lock path, this report carries the channel basicvalue
                    // as it stands after the switch.
                    Intent intent1 = new Intent(MeterSensorFragment.ACTION_TAG);
                    intent1.putExtra("cmd", 100);
                    intent1.putExtra("basicvalue", sensor.getChannel().basicvalue);
                    intent1.putExtra("sensorvalue", event.sensorvalue);
                    intent1.putExtra("eventcode", event.getCode());
                    intent1.putExtra("chid", sensor.getChannel().chid);
                    intent1.putExtra("uid", sensor.getDevice().uid);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);


                } else if (event.getCode() / 100 == 44) {
                    // Codes 4400 to 4499 are remote buttons, numbered by code % 4400, so 4403 is
                    // logged as button 3. An extra "Event" intent with only event_code is sent
                    // here, before the shared one at the end.
                    sensor.getChannel().sensorvalue = event.sensorvalue;
                    message = context.getResources().getString(R.string.sensor_status_remote_button) + (event.getCode() % 4400);
                    sensor.receiveEventAndRecordToLogger(event, message);
                    sensor.getEvent(context, message, event.getCode());

                    Intent intent1 = new Intent("Event");
                    intent1.putExtra("event_code", event.getCode());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                }
                break;

        }

        // Every path through the switch reaches this line, so each handled event yields one
        // closing "Event" broadcast with chid, uid and event_code.
        intent.putExtra("event_code", event.getCode());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Returns true for the sixteen door lock codes 4005 to 4020, and for codes whose value / 1000
     * is one of them. So 4011 and 4011023 are both door lock events, while 4021 and 4021000 are
     * not. The second switch can only set the result to true, never reset it.
     */
    private Boolean isDoorLockEvent(int code) {
        Boolean isDoorLock = false;

        switch (code) {
            case 4005:
            case 4006:
            case 4007:
            case 4008:
            case 4009:
            case 4010:
            case 4011:
            case 4012:
            case 4013:
            case 4014:
            case 4015:
            case 4016:
            case 4017:
            case 4018:
            case 4019:
            case 4020:
                isDoorLock = true;
                break;
            default:
                isDoorLock = false;
                break;

        }

        // codes above 9999 carry the user id in the last three digits
        switch (code / 1000) {
            case 4005:
            case 4006:
            case 4007:
            case 4008:
            case 4009:
            case 4010:
            case 4011:
            case 4012:
            case 4013:
            case 4014:
            case 4015:
            case 4016:
            case 4017:
            case 4018:
            case 4019:
            case 4020:
                isDoorLock = true;
                break;
            default:
                break;

        }

        return isDoorLock;
    }


    /**
     * add observer
     *
     * @param sensor
     */
    public void addObserver(Sensor sensor) {
        // Adds the sensor to the shared observer list; no duplicate check is made here.
        Global_Value.observers.add(sensor);
    }

    /**
     * Change all sensor name
     *
     * @param context
     */
    public void changeAllSensorName(Context context) {
        // Names are refreshed in four collections: the observer list, each scene's sensors, each
        // macro's scene sensors and each macro trigger's sensor. A sensor held in more than one of
        // them is renamed once per appearance.
        for (int i = 0; i < Global_Value.observers.size(); i++) {
            Sensor sensor = Global_Value.observers.get(i);
            sensor.changeSensorName(context);
        }

        for (SceneInfo info : Global_Value.sceneInfos) {
            for (Sensor sensor : info.getSensors()) {
                sensor.changeSensorName(context);
            }
        }

        for (MacroInfo info : Global_Value.macroInfos) {
            for (Sensor sensor : info.sceneInfo.getSensors()) {
                sensor.changeSensorName(context);
            }
            for (Trigger trigger : info.triggers) {
                trigger.getSensor().changeSensorName(context);
            }
        }
    }


    /**
     * keep only the sensors that should stay in the observers
     */
    public void reFreshObserver() {
        // Builds a new list of the sensors whose shouldInObserver flag is set and swaps it in as
        // Global_Value.observers, keeping their order; any code still holding the old list keeps
        // seeing its old contents. System.gc() only asks the runtime to collect the dropped
        // sensors.
        ArrayList<Sensor> shouldSensors = new ArrayList<>();
        for (Sensor sensor : Global_Value.observers) {
            if (sensor.shouldInObserver) {
                shouldSensors.add(sensor);
            }
        }

        Global_Value.observers = shouldSensors;
        System.gc();
    }

    /**
     * Removes the first entry equal to this sensor, if any; nothing happens when it is absent.
     */
    public void removeObserver(Sensor sensor) {
        Global_Value.observers.remove(sensor);
    }

    //receiveEvent
    public void showEventOnSensorFragmentAndWriteEventToLogger(Context context, Event event) {
        // Codes 5005 and 5006 bypass the matcher. They apply to every observer with functype 1,
        // regardless of home, uid or channel.
        int uid = event.getUid();
        int chid = event.getChid();
        String home_id = event.getHome_id();
        if (event.getCode() == 5005 || event.getCode() == 5006) {
            for (int i = 0; i < Global_Value.observers.size(); i++) {
                Sensor sensor = Global_Value.observers.get(i);
                if (sensor.getChannel().functype == 1) {
                    // 5005 maps to basicvalue 1 and 5006 to 0, and the same test picks alarm on or
                    // alarm off for both the log and getEvent.
                    sensor.getChannel().basicvalue = event.getCode() == 5005 ? 1 : 0;
                    String changeText = context.getString(R.string.event_change_to) + " ";
                    String strStatus = event.getCode() == 5005 ? context.getString(R.string.sensor_status_alarm_on) : context.getString(R.string.sensor_status_alarm_off);
                    String message = changeText + strStatus;
                    // The siren broadcast carries only basicvalue, with no uid or chid, and is
                    // sent once for each functype 1 observer.
                    Intent sirenIntent = new Intent(SirenSensorFragment.ACTION_SIREN_STATUS);
                    sirenIntent.putExtra("basicvalue", sensor.getChannel().basicvalue);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(sirenIntent);
                    sensor.receiveEventAndRecordToLogger(event, message);
                    sensor.getEvent(context, event.getCode() == 5005 ? context.getResources().getString(R.string.sensor_status_alarm_on) : context.getResources().getString(R.string.sensor_status_alarm_off), event.getCode());
                    if (sensor.sensorView != null) sensor.setInnerSirenView(context);
                }
            }
        } else {
            for (int i = 0; i < Global_Value.observers.size(); i++) {
                Sensor sensor = Global_Value.observers.get(i);

                // An observer matches when home id, uid and chid all agree and one more test
                // holds: same functype, code 4122, a door lock code, or a Pan26, Pan24 or Pab04
                // device. Two looser rules also match: 4001 with the uid alone, and a Pan06
                // curtain with home id and uid on any channel. home_id must not be null here,
                // because equals is called on it.
                if (home_id.equals(sensor.getDevice().home_id) && uid == sensor.getDevice().uid && chid == sensor.getChannel().chid && event.functype == sensor.getChannel().functype
                        || home_id.equals(sensor.getDevice().home_id) && uid == sensor.getDevice().uid && chid == sensor.getChannel().chid && event.getCode() == 4122
                        || home_id.equals(sensor.getDevice().home_id) && uid == sensor.getDevice().uid && chid == sensor.getChannel().chid && isDoorLockEvent(event.getCode())
                        || event.getCode() == 4001 && uid == sensor.getDevice().uid
                        || home_id.equals(sensor.getDevice().home_id) && uid == sensor.getDevice().uid && chid == sensor.getChannel().chid && sensor.getDevice().isPan26
                        || home_id.equals(sensor.getDevice().home_id) && uid == sensor.getDevice().uid && chid == sensor.getChannel().chid && sensor.getDevice().isPan24
                        || home_id.equals(sensor.getDevice().home_id) && uid == sensor.getDevice().uid && chid == sensor.getChannel().chid && sensor.getDevice().isPab04
                        || home_id.equals(sensor.getDevice().home_id) && uid == sensor.getDevice().uid && sensor.getDevice().isPan06_curtain) {
                    // Each matching observer is handled separately, and its handling finishes
                    // before the battery checks below run for the same observer.
                    handleSensorEvent(context, sensor, event);
                }

                //low battery
                if (event.getCode() == 4002 && uid == sensor.getDevice().uid) {
                    // Until firsteventEndFlag is set, neither the view nor isLowBattery changes.
                    // Alpha 50 out of 255 dims the icon.
                    if (Global_Value.firsteventEndFlag) {
                        if (sensor.sensorView != null) {
                            sensor.getSensorView().lowbattery.setVisibility(View.VISIBLE);
                            sensor.getSensorView().getIcon().setImageAlpha(50);
                        }
                        sensor.isLowBattery = true;
                    }
                    // The low-battery line is logged even before firsteventEndFlag is set. Devices
                    // with version iZBModule01 also have their info fetched again through
                    // NetworkManager, but only once the flag is set.
                    sensor.receiveEventAndRecordToLogger(event, context.getString(R.string.event_lowbattery));
                    // refresh the device info
                    if (sensor.getDevice().version.equals("iZBModule01") && Global_Value.firsteventEndFlag)
                        NetworkManager.getOneDevice(context, sensor.getDevice().uid, sensor.getInterface().home_id);
                }
                if (event.getCode() == 4003 && uid == sensor.getDevice().uid) {
                    // The low-battery mark is cleared only when the reported battery is not the
                    // low-battery value. Unlike 4002, nothing is logged.
                    if (Global_Value.firsteventEndFlag && event.getBattery() != Global_Value.lowBatteryVal) {
                        // Alpha 255 brings back the full icon that code 4002 dimmed to 50.
                        if (sensor.sensorView != null) {
                            sensor.getSensorView().lowbattery.setVisibility(View.GONE);
                            sensor.getSensorView().getIcon().setImageAlpha(255);
                        }
                        sensor.isLowBattery = false;
                    }
                    // refresh the device info
                    if (sensor.getDevice().version.equals("iZBModule01") && Global_Value.firsteventEndFlag)
                        NetworkManager.getOneDevice(context, sensor.getDevice().uid, sensor.getInterface().home_id);
                }
            }
        }
    }

}
