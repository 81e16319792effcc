package app.macro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.network.NetworkManager;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Defined.BuildinSiren;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.MacroInfo;
import alnenix.com.Main.Defined.ScheduleInfo;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.Defined.SensorComps;
import alnenix.com.Main.Defined.Trigger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class MacroEditFragment extends BaseDialogFragment {

    public ScheduleInfo scheduleInfo;

    private int columnCount;
    private MacroInfo macroInfo;
    private MacroInfo originalMacro;
    private List<SensorComps> filteredComps;
    private AlertDialog confirmDialog;
    /**
     * Set true by addSceneChanges, putDurationType and putNotifications, and never reset in this
     * class.
     */
    private Boolean changed;
    private BuildinSiren siren;

    private LinearLayout triggerLayout, deleteLandLayout, emptyLayout, actionLayout, barLayout;
    private LinearLayout headerLayout;

    private TextView durationView;
    private a.b.g.i.q compAdapter;

    /**
     * Collects comps of originalMacro (except functype 1) plus its built-in siren into a "scene"
     * on the object. Returns true only when that scene was written. It also fills the
     * filteredComps and siren fields, which sendSchedule reads, so this must run first.
     */
    public Boolean addSceneToJson(JSONObject object) {
        filteredComps = new ArrayList<>();
        for (SensorComps c : originalMacro.sceneInfo.sensorComps) {
            if (c.sensor.getChannel().functype != 1) {
                filteredComps.add(c);
            }
        }

        siren = null;
        if (originalMacro.sceneInfo.buildinSiren != null) {
            siren = originalMacro.sceneInfo.buildinSiren;
        }

        if (filteredComps.size() > 0 || siren != null) {
            try {
                JSONArray array = new JSONArray();
                for (int i = 0; i < filteredComps.size(); i++) {
                    JSONObject tar = new JSONObject();
                    tar.put("dev", filteredComps.get(i).sensor.getDevice().uid);
                    tar.put("ch", filteredComps.get(i).sensor.getChannel().chid);
                    if (Global_Value.GatewayVersionInt < 2) {
                        tar.put("if", filteredComps.get(i).sensor.getInterface().uid);
                    } else {
                        tar.put("home_id", filteredComps.get(i).sensor.getInterface().home_id);
                    }
                    tar.put("target_id", filteredComps.get(i).sensor.target_id);

                    JSONObject t = new JSONObject();
                    t.put("target", tar);

                    array.put(t);
                }

                JSONObject scene = new JSONObject();
                // This local shadows the changed field, so the field is left untouched here.
                Boolean changed = false;
                if (siren != null) {
                    JSONObject sirenjson = new JSONObject();
                    sirenjson.put("siren_type", originalMacro.sceneInfo.buildinSiren.siren_type);

                    scene.put("buildinSiren", sirenjson);
                    changed = true;
                }
                // Comps go in only when non-empty, and the scene is attached only if it holds
                // comps or a siren, so a scene with neither is never written and the method
                // returns false.
                if (array.length() > 0) {
                    changed = true;
                    scene.put("comps", array);
                }

                if (changed) {
                    object.put("scene", scene);

                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return false;
    }

    /**
     * Keeps the first of each group of matching comps, in list order. In multiComps mode only
     * functype 35 comps are deduplicated, otherwise all are.
     */
    public void removeDuplicateComps() {
        List<SensorComps> rm = new ArrayList<>();
        for (SensorComps c : macroInfo.sceneInfo.sensorComps) {
            if (c.sensor.getChannel().functype == 35) {
                // This rewrite of the interface uid happens before the duplicate check, so it also
                // applies to comps that are then dropped.
                if (c.getValue() != 0) {
                    c.sensor.getInterface().uid = c.getValue();
                }
            }

            if (Global_Value.multiComps) {
                Boolean exist = false;
                if (c.sensor.getChannel().functype == 35) {
                    for (SensorComps cp : rm) {
                        if (c.isTheSameSensorComps(cp)) {
                            exist = true;
                            break;
                        }
                    }
                }
                if (exist) continue;
            } else {
                Boolean exist = false;
                for (SensorComps cp : rm) {
                    if (c.isTheSameSensorComps(cp)) {
                        exist = true;
                    }
                }
                if (exist) continue;
            }

            rm.add(c);
        }

        macroInfo.sceneInfo.sensorComps = rm;
    }

    public void setTimerText(TextView view, int data) {
        // Only the first eight characters are read, so the nibble split holds for 0..255. For
        // example 53 pads to 00110101, giving 3 and 5, shown as "30 <minute> / <on>".
        StringBuilder bin = new StringBuilder(Integer.toBinaryString(data));

        while (bin.length() < 8) {
            bin.insert(0, "0");
        }
        // High nibble: tens of minutes, low nibble: on/off state
        String s = bin.substring(0, 4);
        String r = bin.substring(4, 8);

        int sum = Integer.parseInt(s, 2);
        int rep = Integer.parseInt(r, 2);

        String min = getString(R.string.string_UI_minute);
        String on = getString(R.string.sensor_status_on);
        String off = getString(R.string.sensor_status_off);
        String big, small;
        if (sum > 0) {
            big = sum * 10 + " " + min + " / ";
        } else {
            big = "";
        }
        // Any non-zero low nibble counts as on.
        if (rep == 0) {
            small = off;
        } else {
            small = on;
        }
        String text = big + small;

        view.setText(text);
    }

    /**
     * Gives c a target id only in multiComps mode, and skips functype -6 unless its home_id is
     * "system". The id is the count of non-negative target ids in the list, e.g. ids {0, 1, 2}
     * give 3.
     */
    public void assignTargetId(SensorComps c) {
        if (!Global_Value.multiComps) return;
        if (c.getSensor().getChannel().functype == -6 && !c.getSensor().getInterface().home_id.equals("system"))
            return;

        List<Integer> ids = new ArrayList<>();
        for (SensorComps comps : macroInfo.sceneInfo.sensorComps) {
            if (comps.getSensor().target_id >= 0)
                ids.add(comps.getSensor().target_id);
        }

        // k ends up as the number of target ids already in use
        int i, k;
        for (i = 0, k = 0; i < ids.size(); i++, k++) {
            if (k != i) {
                break;
            }
        }


        // Only the first matching comp still lacking an id (negative) is replaced. The new Sensor
        // keeps the same interface, channel and device and carries k as its target id.
        for (SensorComps comps : macroInfo.sceneInfo.sensorComps) {
            if (comps.isTheSameSensorComps(c)) {
                if (comps.getSensor().target_id >= 0)
                    continue;

                comps.setSensor(new Sensor(getActivity(), comps.getSensor().getInterface(), comps.getSensor().getChannel(), comps.getSensor().getDevice(), false, false, k));
                break;
            }
        }
    }

    /**
     * A null oSc means a new schedule: every field is written plus repeat_type 2. Otherwise only
     * fields that differ are written, and none if all match.
     */
    public void putScheduleChanges(JSONObject jsonObject, ScheduleInfo sc, ScheduleInfo oSc) {
        try {
            if (oSc != null) {
                // Existing schedule, only the changed fields
                if (sc.start_month != oSc.start_month) {
                    jsonObject.put("start_month", sc.start_month);
                }
                if (sc.start_day != oSc.start_day) {
                    jsonObject.put("start_day", sc.start_day);
                }
                if (sc.start_hour != oSc.start_hour) {
                    jsonObject.put("start_hour", sc.start_hour);
                }
                if (sc.start_minute != oSc.start_minute) {
                    jsonObject.put("start_minute", sc.start_minute);
                }
                if (sc.end_month != oSc.end_month) {
                    jsonObject.put("end_month", sc.end_month);
                }
                if (sc.end_day != oSc.end_day) {
                    jsonObject.put("end_day", sc.end_day);
                }
                if (sc.end_hour != oSc.end_hour) {
                    jsonObject.put("end_hour", sc.end_hour);
                }
                if (sc.end_minute != oSc.end_minute) {
                    jsonObject.put("end_minute", sc.end_minute);
                }
                if (sc.weekdays != oSc.weekdays) {
                    jsonObject.put("weekdays", sc.weekdays);
                }
            } else {
                // New Schedule
                jsonObject.put("start_month", sc.start_month);
                jsonObject.put("start_day", sc.start_day);
                jsonObject.put("start_hour", sc.start_hour);
                jsonObject.put("start_minute", sc.start_minute);

                jsonObject.put("end_month", sc.end_month);
                jsonObject.put("end_day", sc.end_day);
                jsonObject.put("end_hour", sc.end_hour);
                jsonObject.put("end_minute", sc.end_minute);

                jsonObject.put("weekdays", sc.weekdays);

                jsonObject.put("repeat_type", 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Functype 1 comps are skipped. Old gateways (version below 2) also get "if", but home_id is
     * always sent. The "comps" array is written even when empty.
     */
    public void putMacroJson(JSONObject object, JSONObject ma) {
        try {
            List<SensorComps> macroComps = macroInfo.sceneInfo.sensorComps;
            JSONArray mcompsArray = new JSONArray();

            for (int i = 0; i < macroComps.size(); i++) {
                if (macroComps.get(i).sensor.getChannel().functype == 1)
                    continue;

                JSONObject ctarget = new JSONObject();
                ctarget.put("dev", macroComps.get(i).sensor.getDevice().uid);
                ctarget.put("ch", macroComps.get(i).sensor.getChannel().chid);

                if (Global_Value.GatewayVersionInt < 2) {
                    ctarget.put("if", macroComps.get(i).sensor.getInterface().uid);
                }
                ctarget.put("home_id", macroComps.get(i).sensor.getInterface().home_id);
                // Runs before target_id is read so a new comp is sent with its assigned id. The
                // get(i) below re-reads the list and sees the replaced sensor.
                assignTargetId(macroComps.get(i));

                ctarget.put("target_id", macroComps.get(i).sensor.target_id);

                JSONObject json = new JSONObject();
                json.put("target", ctarget);
                // Functype 41 sends a value computed from the comp instead of its raw value.
                if (macroComps.get(i).sensor.getChannel().functype == 41) {
                    json.put("value", SensorComps.calculateZigBeeColorDimmerValue(macroComps.get(i)));
                } else {
                    json.put("value", macroComps.get(i).getValue());
                }

                mcompsArray.put(json);
            }

            JSONObject scene = new JSONObject();
            scene.put("comps", mcompsArray);
            ma.put("scene", scene);

            // trigger_timeout is sent only to gateway version 2 or later, or when macroV1And is
            // set.
            if (Global_Value.GatewayVersionInt >= 2 || Global_Value.macroV1And) {
                ma.put("trigger_timeout", macroInfo.trigger_timeout);
            }

            object.put("macro", ma);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps each original trigger whose sensor no longer matches any current trigger, so the array
     * lists triggers that were removed. Returns true only if at least one such trigger had a
     * sensor and was written.
     */
    public Boolean putTriggersJson(JSONObject object) {
        List<Trigger> triggers = new ArrayList<>();
        for (Trigger t : originalMacro.triggers) {
            triggers.add(t);
            for (Trigger ct : macroInfo.triggers) {
                if (ct.getSensor().isTheSameSensor(t.getSensor())) {
                    triggers.remove(t);
                }
            }
        }

        if (triggers.size() > 0) {
            try {
                JSONArray array = new JSONArray();
                for (int i = 0; i < triggers.size(); i++) {
                    Trigger trigger = triggers.get(i);
                    if (trigger.getSensor() != null) {
                        JSONObject target = new JSONObject();

                        target.put("ch", trigger.getSensor().getChannel().chid);
                        target.put("dev", trigger.getSensor().getDevice().uid);
                        if (Global_Value.GatewayVersionInt < 2) {
                            target.put("if", trigger.getSensor().getInterface().uid);
                        } else {
                            target.put("home_id", trigger.getSensor().getInterface().home_id);
                        }

                        JSONObject t = new JSONObject();
                        t.put("target", target);

                        array.put(t);
                    }
                }

                if (array.length() > 0) {
                    object.put("triggers", array);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Reads filteredComps and siren as left by addSceneToJson. If that has not run, filteredComps
     * is null and the size check throws.
     */
    public void sendSchedule() {
        if (filteredComps.size() > 0 || siren != null) {
            try {
                JSONArray array = new JSONArray();
                for (int i = 0; i < filteredComps.size(); i++) {
                    if (filteredComps.get(i).sensor.getChannel().functype != 1) {

                        JSONObject tar = new JSONObject();
                        tar.put("dev", filteredComps.get(i).sensor.getDevice().uid);
                        tar.put("ch", filteredComps.get(i).sensor.getChannel().chid);
                        if (Global_Value.GatewayVersionInt < 2) {
                            tar.put("if", filteredComps.get(i).sensor.getInterface().uid);
                        } else {
                            tar.put("home_id", filteredComps.get(i).sensor.getInterface().home_id);
                        }
                        tar.put("target_id", filteredComps.get(i).sensor.target_id);

                        JSONObject t = new JSONObject();
                        t.put("target", tar);

                        array.put(t);
                    }
                }

                JSONObject scene = new JSONObject();
                if (siren != null) {
                    JSONObject sirenjson = new JSONObject();
                    sirenjson.put("siren_type", originalMacro.sceneInfo.buildinSiren.siren_type);

                    scene.put("buildinSiren", sirenjson);
                }
                if (array.length() > 0) {
                    scene.put("comps", array);
                }

                JSONObject macro = new JSONObject();
                macro.put("scene", scene);
                macro.put("title", scheduleInfo.macroInfo.title);

                JSONObject sch = new JSONObject();
                sch.put("title", scheduleInfo.title);
                sch.put("macro", macro);

                JSONArray schArray = new JSONArray();
                schArray.put(sch);

                JSONObject info = new JSONObject();
                info.put("schedules", schArray);

                NetworkManager.deleteJson(getActivity(), info);
                // Blocks the calling thread for 500 ms after the delete request is issued.
                Thread.sleep(500);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public void setKeyCodeText(TextView keytxt, int keycode) {
        String txt = "";
        switch (keycode) {
            case 1:
                txt += "mute";
                break;
            case 2:
                txt += "vol_down";
                break;
            case 3:
                txt += "vol_up";
                break;
            case 4:
                txt += "ch_up";
                break;
            case 5:
                txt += "ch_down";
                break;

            // Number
            case 6:
                txt += "0";
                break;
            case 7:
                txt += "1";
                break;
            case 8:
                txt += "2";
                break;
            case 9:
                txt += "3";
                break;
            case 10:
                txt += "4";
                break;
            case 11:
                txt += "5";
                break;
            case 12:
                txt += "6";
                break;
            case 13:
                txt += "7";
                break;
            case 14:
                txt += "8";
                break;
            case 15:
                txt += "9";
                break;

            // Different Keys
            case 16:
                txt += "prev chan";
                break;
            case 17:
                txt += "info";
                break;
            case 19:
                txt += "play";
                break;
            case 20:
                txt += "stop";
                break;
            case 21:
                txt += "pause";
                break;
            case 22:
                txt += "fast forward";
                break;
            case 23:
                txt += "rewind";
                break;
            case 25:
                txt += "record";
                break;
            case 28:
                txt += "guide";
                break;
            case 29:
                txt += "menu";
                break;
            case 30:
                txt += "arrow up";
                break;
            case 32:
                txt += "arrow left";
                break;
            case 33:
                txt += "arrow right";
                break;
            case 35:
                txt += "arrow down";
                break;
            case 36:
                txt += "menu ok";
                break;
            case 37:
                txt += "quit";
                break;
            case 38:
                txt += "TV VCR";
                break;
            case 39:
                txt += "power";
                break;
            case 40:
                txt += "enter";
                break;
            case 103:
                txt += "subtitle";
                break;
            case 241:
                txt += "pip";
                break;
            case 244:
                txt += "toggle";
                break;
            case 283:
                txt += "chap up";
                break;
            case 284:
                txt += "chap down";
                break;
            case 285:
                txt += "sleep";
                break;
            case 404:
                txt += "standby";
                break;

            case 407:
                txt += "HDMI1";
                break;
            case 408:
                txt += "HDMI2";
                break;
            case 409:
                txt += "HDMI3";
                break;
            case 410:
                txt += "HDMI4";
                break;


            // Codes with no case, such as 18 or 24, show "Not Used".
            default:
                txt += "Not Used";
                break;
        }

        keytxt.setText(txt);
    }

    /**
     * Expects "<number> <unit>" with the unit matching the hour, minute or second string, e.g. "5
     * <minute>" gives 300 seconds. Other units or a parse failure leave duration unchanged, but
     * the text is still shown.
     */
    public void parseDuration(String s) {
        try {
            String number = s.split(" ")[0];
            String time = s.split(" ")[1];
            if (time.equals(getResources().getString(R.string.string_UI_hour))) {
                macroInfo.duration = 3600 * Integer.parseInt(number);
            } else if (time.equals(getResources().getString(R.string.string_UI_minute))) {
                macroInfo.duration = 60 * Integer.parseInt(number);
            } else if (time.equals(getResources().getString(R.string.string_UI_sec))) {
                macroInfo.duration = 1 * Integer.parseInt(number);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (durationView != null) {
            durationView.setText(s);
        }
    }

    /**
     * Triggers and scene are both built before the check, so each can add its key. If neither adds
     * anything, nothing is sent. Otherwise the payload is passed to deleteJson.
     */
    public void sendMacro() {
        try {
            JSONObject object = new JSONObject();

            Boolean trigger = putTriggersJson(object);
            Boolean scene = addSceneToJson(object);
            if (!trigger && !scene) return;

            object.put("title", macroInfo.title);

            JSONArray macroArray = new JSONArray();
            macroArray.put(object);

            JSONObject export = new JSONObject();
            export.put("macros", macroArray);

            NetworkManager.deleteJson(getActivity(), export);
            // Blocks the calling thread for 500 ms after the delete request is issued.
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Statuses other than 0, 100 and 107 leave the text as it was.
     */
    public void setStatusText(TextView view, int status) {
        switch (status) {
            case 0:
                view.setText(R.string.sensor_status_off);
                break;
            case 100:
                view.setText(R.string.sensor_status_on);
                break;
            case 107:
                view.setText(R.string.sensor_status_smart_button_blink);
                break;
            default:
                break;

        }
    }

    public void addSceneChanges(JSONObject object) {
        // Nothing is written when the list is empty, even if a built-in siren is set.
        List<SensorComps> scomps = new ArrayList<>(macroInfo.sceneInfo.sensorComps);


        if (scomps.size() > 0) {
            JSONArray scompsArray = new JSONArray();

            try {
                for (int i = 0; i < scomps.size(); i++) {
                    if (scomps.get(i).sensor.getChannel().functype == 1) {
                        continue;
                    }

                    JSONObject ctarget = new JSONObject();
                    ctarget.put("dev", scomps.get(i).sensor.getDevice().uid);
                    ctarget.put("ch", scomps.get(i).sensor.getChannel().chid);

                    if (Global_Value.GatewayVersionInt < 2) {
                        ctarget.put("if", scomps.get(i).sensor.getInterface().uid);
                    }
                    ctarget.put("home_id", scomps.get(i).sensor.getInterface().home_id);
                    // Runs before target_id is read so a new comp is sent with its assigned id.
                    assignTargetId(scomps.get(i));

                    ctarget.put("target_id", scomps.get(i).sensor.target_id);

                    JSONObject json = new JSONObject();
                    json.put("target", ctarget);


                    if (scomps.get(i).sensor.getChannel().functype == 41) {
                        json.put("value", SensorComps.calculateZigBeeColorDimmerValue(scomps.get(i)));
                    } else {
                        json.put("value", scomps.get(i).getValue());
                    }

                    scompsArray.put(json);
                }

                // This local shadows the field. The field is set below only when a scene is
                // attached.
                Boolean changed = false;

                JSONObject scene = new JSONObject();
                if (putSirenJson(scene)) {
                    changed = true;
                }

                if (scompsArray.length() > 0) {
                    changed = true;
                    scene.put("comps", scompsArray);
                }

                if (changed) {
                    object.put("scene", scene);
                    this.changed = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when a built-in siren exists and was added.
     */
    public Boolean putSirenJson(JSONObject object) {
        try {
            if (macroInfo.sceneInfo.buildinSiren != null) {
                JSONObject sirenjson = new JSONObject();
                sirenjson.put("siren_type", macroInfo.sceneInfo.buildinSiren.siren_type);

                object.put("buildinSiren", sirenjson);

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @SuppressLint("InflateParams")
    public void showIconDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_icon_choose, null);
        GridView gridView = (GridView) view.findViewById(R.id.icon_grid);

        List<String> icons = new ArrayList<>();
        // Gives 67 names, ic_room_33 through ic_room_99.
        for (int i = 33; i < 100; i++) {
            icons.add("ic_room_" + String.valueOf(i));
        }

        IconAdapter adapter = new IconAdapter(getActivity(), icons);
        gridView.setAdapter(adapter);

        builder.setView(view);
        confirmDialog = builder.show();
    }

    /**
     * The input is in tenths of a second, e.g. 25 shows "2.5 <sec>".
     */
    public void setSecondsText(TextView v, int seconds) {
        String text = (float) seconds / 10 + " " + getString(R.string.string_UI_sec);
        v.setText(text);
    }

    public void updateLayoutMode() {
        if (Global_Value.landScapeMode) {
            columnCount = 2;
            barLayout.setVisibility(View.GONE);
            actionLayout.setVisibility(View.VISIBLE);
        } else {
            columnCount = 1;
            barLayout.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);

        }

        // Calls compAdapter.b() once about 100 ms later, not right after the visibility change.
        CountDownTimer cTimer = new CountDownTimer(100, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                compAdapter.b();
            }
        };
        cTimer.start();
    }

    /**
     * Written only when the edited duration_type differs from the original.
     */
    public void putDurationType(JSONObject jsonObject) {
        int d = macroInfo.duration_type;
        if (d != originalMacro.duration_type) {
            try {
                jsonObject.put("duration_type", d);
                changed = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Removes only the first functype -3 comp. The break right after remove is what keeps the
     * for-each from throwing ConcurrentModificationException.
     */
    public void removeSensorComp() {
        for (SensorComps sc : macroInfo.sceneInfo.sensorComps) {
            if (sc.sensor.getChannel().functype == -3) {
                macroInfo.sceneInfo.sensorComps.remove(sc);
                break;
            }
        }
    }

    /**
     * Acts only when the edited macro has exactly one entry. Anything other than "pns" is sent as
     * an empty string. With one original entry it is sent only if it differs. With any other
     * original count it is always sent.
     */
    public void putNotifications(JSONObject json) {
        try {
            JSONArray enabled = new JSONArray();
            if (macroInfo.enabled_notifications.size() == 1) {
                if (originalMacro.enabled_notifications.size() == 1) {
                    if (!macroInfo.enabled_notifications.get(0).equals(originalMacro.enabled_notifications.get(0))) {
                        if (!macroInfo.enabled_notifications.get(0).equals("pns")) {
                            enabled.put("");
                        } else {
                            enabled.put("pns");
                        }
                    }

                } else {
                    if (!macroInfo.enabled_notifications.get(0).equals("pns")) {
                        enabled.put("");
                    } else {
                        enabled.put("pns");
                    }
                }

            }

            if (enabled.length() > 0) {
                json.put("enabled_notifications", enabled);
                changed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
