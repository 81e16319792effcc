package app.macro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.bluguard.smarthome.R;
import alnenix.com.Main.Defined.Channel;
import alnenix.com.Main.Defined.Device;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.Interface;
import alnenix.com.Main.Defined.MacroInfo;
import alnenix.com.Main.Defined.ScheduleInfo;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.Defined.Trigger;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.DialogHelper;
import app.network.NetworkManager;
import a.b.g.a.c_2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class MacroEditFragment extends BaseDialogFragment {

    public static String TAG = "MacroDetailFragment";
    private MacroInfo macroInfo;
    private MacroInfo originalMacro;
    private int selectedIndex;

    private a.b.g.i.q compAdapter;
    private a.b.g.i.v compRecycler;
    private List<Sensor> availableComps = new ArrayList<Sensor>();
    private List<Sensor> availableSensors = new ArrayList<Sensor>();
    private a.b.g.i.q secondaryAdapter;

    private Boolean editLocked;

    public ScheduleInfo dateSchedule;
    public ScheduleInfo originalDateSchedule;

    public ScheduleInfo mixSchedule;
    public ScheduleInfo originalMixSchedule;

    private LinearLayout headerLayout, contentLayout2, triggerLayout;
    private LinearLayout deleteLandLayout;
    private LinearLayout emptyLayout;
    private LinearLayout emptyLayout2;
    private LinearLayout backgroundLayout;
    private LinearLayout modeLayout;
    private LinearLayout barLayout;
    private LinearLayout actionLayout;
    private TextView deleteText;
    private EditText titleEdit;
    private ImageView iconView;
    private ImageView deleteLandIcon;
    private ImageView dateIconView;

    public ArrayList<Sensor> enabledSensors;
    public ArrayList<Sensor> disabledSensors;


    private a.b.g.i.v addView;

    private void setupContent() {
        HomeUtils.applyDefaultBackground(getActivity(), backgroundLayout);
        // On gateway version 2 or later, the macro titled exactly "Home Security" is edit-locked.
        // It gets the alarm view, dimmed date and delete controls, and a reduced candidate set.
        if(Global_Value.GatewayVersionInt >= 2) {
            if(this.macroInfo.title.equals("Home Security")) {
                this.editLocked = true;
            }
        }

        if(this.editLocked) {
            emptyLayout.setVisibility(View.GONE);
            View v = createAlarmView();
            modeLayout.addView(v);
        }

        this.titleEdit.setText(this.macroInfo.title);
        this.iconView.setImageResource(HomeUtils.getDrawableId(this.getActivity(), this.macroInfo.iconName, "scene"));
        this.iconView.setTag(this.macroInfo.iconName);

        if(this.editLocked) {
            this.dateIconView.setImageAlpha(100);
            this.deleteLandIcon.setImageAlpha(100);
            this.deleteText.setAlpha((float) 0.39);

            // Locked mode offers only functype 13 or 14 sensors as triggers, minus those an
            // existing trigger already uses. Triggers without a sensor are ignored.
            for(Sensor sensor : Global_Value.sensors_can_add_to_trigger) {
                if(sensor.getChannel().functype == 13 || sensor.getChannel().functype == 14) {
                    this.availableSensors.add(sensor);

                    for(Trigger trigger : this.macroInfo.triggers) {
                        if(trigger.getSensor() == null) {
                            continue;
                        }
                        if(trigger.getSensor().isTheSameSensor(sensor)) {
                            this.availableSensors.remove(sensor);
                        }
                    }
                }
            }

            // Locked mode offers only functype 25 or 1 sensors as scene comps, minus those already
            // in the scene.
            for(Sensor sensor : Global_Value.sensors_can_add_to_scene) {
                if(sensor.getChannel().functype == 25 || sensor.getChannel().functype == 1) {
                    this.availableComps.add(sensor);

                    for(int i = 0; i < this.macroInfo.sceneInfo.sensorComps.size(); i++) {
                        if(this.macroInfo.sceneInfo.sensorComps.get(i).sensor.isTheSameSensor(sensor)) {
                            this.availableComps.remove(sensor);
                            break;
                        }
                    }
                }
            }
        } else {

            this.buildTriggerCandidates();
            if (Global_Value.showTimer) {
                // The timer entry is added whenever showTimer is set and is never checked against
                // existing comps.
                this.availableComps.add(new Sensor(getActivity(), 46));
            }

            if(Global_Value.interval) {
                // The interval entry (-5, device 505) is offered only while the scene does not
                // already contain it.
                Sensor sensor = new Sensor(getActivity(), -5, new Device(505));
                this.availableComps.add(sensor);

                for(int i = 0; i < this.macroInfo.sceneInfo.sensorComps.size(); i++) {
                    if(this.macroInfo.sceneInfo.sensorComps.get(i).sensor.isTheSameSensor(sensor)) {
                        this.availableComps.remove(sensor);
                        break;
                    }
                }
            }

            if(Global_Value.tcp) {
                // The tcp entry is never filtered against existing comps.
                Sensor sensor = new Sensor(getActivity(), -6, new Device(507));
                this.availableComps.add(sensor);
            }

            for(Sensor sensor : Global_Value.sensors_can_add_to_scene) {
                this.availableComps.add(sensor);
                // With multiComps false, a sensor already in the scene is dropped, except functype
                // 35 and 47, which stay available for repeated use. With multiComps true, nothing
                // is dropped.
                if(Global_Value.multiComps == false) {
                    for (int i = 0; i < this.macroInfo.sceneInfo.sensorComps.size(); i++) {
                        if (this.macroInfo.sceneInfo.sensorComps.get(i).sensor.isTheSameSensor(sensor)) {
                            if(sensor.getChannel().functype != 35 && sensor.getChannel().functype != 47) {
                                this.availableComps.remove(sensor);
                                break;
                            }
                        }
                    }
                }
            }


            // One switch-all entry is offered per interface with protocol 1, keyed by that
            // interface's home_id, and dropped if the scene already has it.
            if(Global_Value.switchallV2 && Global_Value.GatewayVersionInt >= 2) {
                for(Interface interf : Global_Value.interfaces) {
                    if(interf.protocol == 1) {
                        Sensor sensor = new Sensor(getActivity(), 23, new Device(510), new Interface(interf.home_id, interf.protocol));
                        this.availableComps.add(sensor);
                        for (int i = 0; i < this.macroInfo.sceneInfo.sensorComps.size(); i++) {
                            if (this.macroInfo.sceneInfo.sensorComps.get(i).sensor.isTheSameSensor(sensor)) {
                                this.availableComps.remove(sensor);
                                break;
                            }
                        }
                    }
                }
            }


            // When pan26_all is set, refreshSensorList replaces availableComps with a freshly
            // built list, so the candidates assembled above in this branch are used only when
            // pan26_all is false.
            this.refreshSensorList();
        }


        // The title cannot be edited until it is tapped. The click listener then shows the cursor
        // and the soft keyboard.
        this.titleEdit.clearFocus();
        this.titleEdit.setFocusable(false);
        this.titleEdit.setCursorVisible(false);

        this.compAdapter = new MacroPagerAdapter(this.getActivity(), this.macroInfo);
        this.compRecycler.setAdapter(this.compAdapter);
    }

    private void setupListeners() {
        this.titleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleEdit.setCursorVisible(true);
                DialogHelper.showSoftKeyboard(getActivity(), titleEdit, TAG);
            }
        });

        this.headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both save paths check in this order: empty title, duplicate title (isTitleTaken
                // shows its own message), then the global lock.
                if(titleEdit.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.string_message_title_empty), Toast.LENGTH_SHORT).show();
                    return;
                }


                if(isTitleTaken(titleEdit.getText().toString()) == true) {
                    return;
                }

                if(Global_Value.gEnableLock == 1) {
                    DialogHelper.showLockedNotice(getActivity());
                    return;
                }

                showSavingDialog();
                // The save runs 100 ms later on this thread's looper, after the saving dialog has
                // been shown, and the fragment is dismissed once it returns.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        save();
                        dismiss();
                    }
                }, 100);
            }
        });

        // Same save path as the header.
        this.contentLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(titleEdit.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.string_message_title_empty), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(isTitleTaken(titleEdit.getText().toString()) == true) {
                    return;
                }

                if(Global_Value.gEnableLock == 1) {
                    DialogHelper.showLockedNotice(getActivity());
                    return;
                }
                showSavingDialog();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        save();
                        dismiss();
                    }
                }, 100);
            }
        });

        this.triggerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion applies only to an existing macro (selectedIndex -1 means a new one)
                // that is not edit-locked.
                if(editLocked == false && selectedIndex != -1) {

                    if(Global_Value.gEnableLock == 1) {
                        DialogHelper.showLockedNotice(getActivity());
                        return;
                    }

                    // Deletion order is the macro on the gateway, then the local macro, then its
                    // "!@_date_" and "!@_mix_" companion schedules on both sides. Each request is
                    // followed by a 500 ms pause.
                    try {
                        JSONObject macro = new JSONObject();
                        macro.put("title", macroInfo.title);
                        JSONArray array = new JSONArray();
                        array.put(macro);
                        JSONObject json_del = new JSONObject();
                        json_del.put("macros", array);

                        NetworkManager.deleteJson(getActivity(), json_del);
                        Thread.sleep(500);

                        for (MacroInfo info : Global_Value.macroInfos) {
                            if (macroInfo.title.equals(info.title)) {
                                // Stop right after the removal so the for-each iterator is never
                                // advanced over a structurally changed list.
                                Global_Value.macroInfos.remove(info);
                                break;
                            }
                        }

                        for (ScheduleInfo schedule : Global_Value.scheduleInfos) {
                            if (schedule.title.equals("!@_date_" + macroInfo.title)) {
                                try {
                                    JSONObject scheduleJson = new JSONObject();
                                    scheduleJson.put("title", schedule.title);
                                    JSONArray scheduleArray = new JSONArray();
                                    scheduleArray.put(scheduleJson);
                                    JSONObject scheduleIdJsonObj = new JSONObject();
                                    scheduleIdJsonObj.put("schedules", scheduleArray);

                                    NetworkManager.deleteJson(getActivity(), scheduleIdJsonObj);
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The local entry is removed even when the server request for this
                                // schedule threw.
                                Global_Value.scheduleInfos.remove(schedule);
                                break;
                            }
                        }

                        for (ScheduleInfo schedule : Global_Value.scheduleInfos) {
                            if (schedule.title.equals("!@_mix_" + macroInfo.title)) {
                                try {
                                    JSONObject scheduleJson = new JSONObject();
                                    scheduleJson.put("title", schedule.title);
                                    JSONArray scheduleArray = new JSONArray();
                                    scheduleArray.put(scheduleJson);
                                    JSONObject scheduleIdJsonObj = new JSONObject();
                                    scheduleIdJsonObj.put("schedules", scheduleArray);

                                    NetworkManager.deleteJson(getActivity(), scheduleIdJsonObj);
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Global_Value.scheduleInfos.remove(schedule);
                                break;
                            }
                        }


                        // Tells MacroFragment to reload its list after the deletion.
                        HomeUtils.sendUpdateBroadcast(getActivity(), 100, MacroFragment.updateAction);

                    } catch (Exception e) {
                        // Any failure in the macro deletion asks for a full reload, because the
                        // local lists may now be out of step with the gateway. The dialog is
                        // dismissed in both cases.
                        NetworkManager.requestJsonAllRefresh(getActivity());
                        Log.e("deleteImg", "Error: " + e.getMessage());
                        e.printStackTrace();
                    }

                    dismiss();
                }
            }
        });

        // Same deletion steps as the triggerLayout handler.
        this.deleteLandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editLocked == false && selectedIndex != -1) {

                    if(Global_Value.gEnableLock == 1) {
                        DialogHelper.showLockedNotice(getActivity());
                        return;
                    }

                    try {
                        JSONObject macro = new JSONObject();
                        macro.put("title", macroInfo.title);
                        JSONArray array = new JSONArray();
                        array.put(macro);
                        JSONObject json_del = new JSONObject();
                        json_del.put("macros", array);

                        NetworkManager.deleteJson(getActivity(), json_del);
                        Thread.sleep(500);

                        for (MacroInfo info : Global_Value.macroInfos) {
                            if (macroInfo.title.equals(info.title)) {
                                Global_Value.macroInfos.remove(info);
                                break;
                            }
                        }

                        for (ScheduleInfo schedule : Global_Value.scheduleInfos) {
                            if (schedule.title.equals("!@_date_" + macroInfo.title)) {
                                try {
                                    JSONObject scheduleJson = new JSONObject();
                                    scheduleJson.put("title", schedule.title);
                                    JSONArray scheduleArray = new JSONArray();
                                    scheduleArray.put(scheduleJson);
                                    JSONObject scheduleIdJsonObj = new JSONObject();
                                    scheduleIdJsonObj.put("schedules", scheduleArray);

                                    NetworkManager.deleteJson(getActivity(), scheduleIdJsonObj);
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Global_Value.scheduleInfos.remove(schedule);
                                break;
                            }
                        }

                        for (ScheduleInfo schedule : Global_Value.scheduleInfos) {
                            if (schedule.title.equals("!@_mix_" + macroInfo.title)) {
                                try {
                                    JSONObject scheduleJson = new JSONObject();
                                    scheduleJson.put("title", schedule.title);
                                    JSONArray scheduleArray = new JSONArray();
                                    scheduleArray.put(scheduleJson);
                                    JSONObject scheduleIdJsonObj = new JSONObject();
                                    scheduleIdJsonObj.put("schedules", scheduleArray);

                                    NetworkManager.deleteJson(getActivity(), scheduleIdJsonObj);
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Global_Value.scheduleInfos.remove(schedule);
                                break;
                            }
                        }


                        HomeUtils.sendUpdateBroadcast(getActivity(), 100, MacroFragment.updateAction);

                    } catch (Exception e) {
                        NetworkManager.requestJsonAllRefresh(getActivity());
                        Log.e("deleteImg", "Error: " + e.getMessage());
                        e.printStackTrace();
                    }

                    dismiss();
                }
            }
        });

        this.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIconDialog();
            }
        });
    }

    private void loadMacro() {
        // Position -1 means a new macro. originalMacro stays null and the date and delete controls
        // are dimmed.
        this.selectedIndex = this.getArguments().getInt("position");
        if(this.selectedIndex == -1) {
            this.macroInfo = new MacroInfo();

            this.dateIconView.setImageAlpha(100);
            this.deleteLandIcon.setImageAlpha(100);
            this.deleteText.setAlpha((float) 0.39);
        } else {
            List<MacroInfo> infos = Global_Value.macroInfos;

            try {
                // The edit works on clones, so Global_Value.macroInfos is untouched until save.
                // originalMacro keeps the saved state that nextFreeChannel consults.
                this.macroInfo = (MacroInfo) infos.get(this.selectedIndex).clone();
                this.originalMacro = (MacroInfo) this.macroInfo.clone();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.loadSchedules();
    }

    private void loadSchedules() {
        // Companion schedules are matched by exact title "!@_mix_" or "!@_date_" plus the macro
        // title. If several match, the last one wins.
        for (ScheduleInfo schedule : Global_Value.scheduleInfos) {
            if (schedule.title.equals("!@_mix_" + this.macroInfo.title)) {
                try {
                    this.mixSchedule = (ScheduleInfo) schedule.clone();
                    this.originalMixSchedule = (ScheduleInfo) this.mixSchedule.clone();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (schedule.title.equals("!@_date_" + this.macroInfo.title)) {
                try {
                    this.dateSchedule = (ScheduleInfo) schedule.clone();
                    this.originalDateSchedule = (ScheduleInfo) this.dateSchedule.clone();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Split into at most three parts so a macro title containing "_" stays whole.
        if(this.mixSchedule != null && this.dateSchedule == null) {
            // If only one of the mix/date pair exists, the other is built with the same title
            // suffix, start/end times and weekdays, so both are always present or both are null.
            this.dateSchedule = new ScheduleInfo();
            // For example, "!@_mix_Living_Room" splits into "!@", "mix" and "Living_Room", which
            // gives "!@_date_Living_Room".
            this.dateSchedule.title = mixSchedule.title.split("_", 3)[0] + "_date_" + mixSchedule.title.split("_", 3)[2];
            this.dateSchedule.start_hour = this.mixSchedule.start_hour;
            this.dateSchedule.start_minute = this.mixSchedule.start_minute;
            this.dateSchedule.end_hour = this.mixSchedule.end_hour;
            this.dateSchedule.end_minute = this.mixSchedule.end_minute;
            this.dateSchedule.weekdays = this.mixSchedule.weekdays;
        }

        if(this.dateSchedule != null && this.mixSchedule == null) {
            this.mixSchedule = new ScheduleInfo();
            this.mixSchedule.title = dateSchedule.title.split("_", 3)[0] + "_mix_" + dateSchedule.title.split("_", 3)[2];
            this.mixSchedule.start_hour = this.dateSchedule.start_hour;
            this.mixSchedule.start_minute = this.dateSchedule.start_minute;
            this.mixSchedule.end_hour = this.dateSchedule.end_hour;
            this.mixSchedule.end_minute = this.dateSchedule.end_minute;
            this.mixSchedule.weekdays = this.dateSchedule.weekdays;
        }

        this.refreshTriggerVisibility();

    }

    private void refreshSensorList() {
        if(Global_Value.pan26_all) {
            this.enabledSensors = new ArrayList<>();
            this.disabledSensors = new ArrayList<>();

            // Extract the list with pan26.
            for(Sensor sensor : Global_Value.sensors) {
                // Pan26 candidates are channel 0 of non-security devices, excluding functype 44,
                // 420 and 430 and uid 510.
                if(sensor.getDevice().isPan26
                        && sensor.getChannel().chid == 0
                        && sensor.getChannel().functype != 44
                        && sensor.getDevice().uid != 510
                        && sensor.getChannel().functype != 420
                        && sensor.getChannel().functype != 430
                        && sensor.getDevice().security == 0) {
                    this.enabledSensors.add(sensor);

                    // A pan26 sensor whose uid and chid already appear in the scene moves from
                    // enabledSensors to disabledSensors.
                    for(int i = 0; i < this.macroInfo.sceneInfo.sensorComps.size(); i++) {
                        if(this.macroInfo.sceneInfo.sensorComps.get(i).sensor.getDevice().uid == sensor.getDevice().uid
                        && this.macroInfo.sceneInfo.sensorComps.get(i).sensor.getChannel().chid == sensor.getChannel().chid) {
                            this.enabledSensors.remove(sensor);
                            this.disabledSensors.add(sensor);
                            break;
                        }
                    }
                }
            }


            List<Sensor> list = new ArrayList<>();
            if (Global_Value.showTimer) {
                list.add(new Sensor(getActivity(), 46));
            }

            if(Global_Value.interval) {
                Sensor sensor = new Sensor(getActivity(), -5, new Device(505));
                list.add(sensor);

                for(int i = 0; i < this.macroInfo.sceneInfo.sensorComps.size(); i++) {
                    if(this.macroInfo.sceneInfo.sensorComps.get(i).sensor.isTheSameSensor(sensor)) {
                        list.remove(sensor);
                        break;
                    }
                }
            }

            if(Global_Value.tcp) {
                list.add(new Sensor(getActivity(), -6, new Device(507)));
            }


            // The Channel(-3) entry is added only while at least one pan26 sensor is still
            // enabled.
            if(this.enabledSensors.size() > 0) {
                list.add(new Sensor(getActivity(), new Channel(-3)));
            }

            // Same multiComps rule as in setupContent: functype 35 and 47 stay available even when
            // already used.
            for(Sensor sensor : Global_Value.sensors_can_add_to_scene) {
                list.add(sensor);
                if(Global_Value.multiComps == false) {
                    for (int i = 0; i < this.macroInfo.sceneInfo.sensorComps.size(); i++) {
                        if (this.macroInfo.sceneInfo.sensorComps.get(i).sensor.isTheSameSensor(sensor)) {
                            if(sensor.getChannel().functype != 35 && sensor.getChannel().functype != 47) {
                                list.remove(sensor);
                                break;
                            }
                        }
                    }
                }
            }



            if(Global_Value.switchallV2 && Global_Value.GatewayVersionInt >= 2) {
                for(Interface interf : Global_Value.interfaces) {
                    if(interf.protocol == 1) {
                        Sensor sensor = new Sensor(getActivity(), 23, new Device(510), new Interface(interf.home_id, interf.protocol));
                        list.add(sensor);
                        for (int i = 0; i < this.macroInfo.sceneInfo.sensorComps.size(); i++) {
                            if (this.macroInfo.sceneInfo.sensorComps.get(i).sensor.isTheSameSensor(sensor)) {
                                list.remove(sensor);
                                break;
                            }
                        }
                    }
                }
            }


            this.availableComps = list;

            // A new adapter is built only when one already exists. addView, if present, then
            // receives it.
            if (this.secondaryAdapter != null) {
                this.secondaryAdapter = new ActionPagerAdapter(this.getActivity(), this.availableComps);
            }
            if(addView != null) {
                this.addView.setAdapter(this.secondaryAdapter);
            }
        }

    }

    private void buildTriggerCandidates() {
        // Cleared first because this rebuilds the trigger candidates from scratch.
        availableSensors.clear();

        // Sunrise (420, device 509) and sunset (430, device 508) are offered only on gateway
        // version 2 or later with sunrinesunsetV2, and each only while no trigger uses it.
        if(Global_Value.sunrinesunsetV2 && Global_Value.GatewayVersionInt >= 2) {
            Sensor sunriseSensor = new Sensor(getActivity(), 420, new Device(509));
            Sensor sunsetSensor = new Sensor(getActivity(), 430, new Device(508));

            availableSensors.add(sunriseSensor);
            availableSensors.add(sunsetSensor);

            for (Trigger trigger : this.macroInfo.triggers) {
                if(trigger.getSensor() != null) {
                    if (trigger.getSensor().isTheSameSensor(sunriseSensor)) {
                        availableSensors.remove(sunriseSensor);
                    }

                    if (trigger.getSensor().isTheSameSensor(sunsetSensor)) {
                        availableSensors.remove(sunsetSensor);
                    }
                }
            }
        }

        // Any trigger that is not sunrise (420) or sunset (430) removes both sun entries, so sun
        // triggers are never offered next to other triggers.
        boolean hasOtherTrigger = false;
        for (Trigger trigger : this.macroInfo.triggers) {
            Sensor sensor = trigger.getSensor();
            if (sensor.getChannel().functype != 430
                    && sensor.getChannel().functype != 420) {
                hasOtherTrigger = true;
                break;
            }
        }
        if (hasOtherTrigger) {
            availableSensors.clear();
        }

        boolean hasSunrineSunset = false;
        for (Trigger trigger : macroInfo.triggers) {
            Sensor sensor = trigger.getSensor();
            if (sensor.getChannel().functype == 430
                || sensor.getChannel().functype == 420) {
                hasSunrineSunset = true;
                break;
            }
        }

        // On gateway version 2 or later, an existing sun trigger hides every regular trigger
        // sensor. On older gateways the regular sensors are always offered.
        if(Global_Value.GatewayVersionInt < 2 || hasSunrineSunset == false) {
            // A sensor is dropped once any trigger uses it. Triggers without a sensor are skipped.
            for (Sensor sensor : Global_Value.sensors_can_add_to_trigger) {
                this.availableSensors.add(sensor);

                for (Trigger trigger : this.macroInfo.triggers) {
                    if (trigger.getSensor() == null) {
                        continue;
                    }
                    if (trigger.getSensor().isTheSameSensor(sensor)) {
                        this.availableSensors.remove(sensor);
                    }
                }
            }
        }

        Log.e("dean", "Global_Value.sensors_can_add_to_trigger: " + Global_Value.sensors_can_add_to_trigger.size());
        Log.e("dean", " this.sensor_not_in_if.size(): " + this.availableSensors.size());
    }

    // Lowest channel of the given device that no functype-47 comp uses, in the edited or the saved macro.
    public int nextFreeChannel(int uid) {
        Boolean try_device = true;
        int device_channel = 0;

        // The scan restarts from the first comp each time the channel is bumped. For example,
        // functype-47 comps of this uid on chid 0 and 1 give 2, and a single comp on chid 1 gives
        // 0.
        while(try_device) {
            try_device = false;

            for(int i = 0; i < this.macroInfo.sceneInfo.sensorComps.size(); i++) {
                try {
                    Sensor sensor = (Sensor) this.macroInfo.sceneInfo.sensorComps.get(i).sensor.clone();
                    if(sensor.getChannel().functype == 47 && sensor.getDevice().uid == uid && sensor.getChannel().chid == device_channel) {
                        try_device = true;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // originalMacro is only set for an existing macro, so the saved comps are checked only
            // when selectedIndex is not -1. A comp whose clone throws is logged and skipped, so it
            // never blocks a channel.
            if(!try_device && this.selectedIndex != -1) {
                for(int i = 0; i < this.originalMacro.sceneInfo.sensorComps.size(); i++) {
                    try {
                        Sensor sensor = (Sensor) this.originalMacro.sceneInfo.sensorComps.get(i).sensor.clone();
                        if(sensor.getChannel().functype == 47 && sensor.getDevice().uid == uid && sensor.getChannel().chid == device_channel) {
                            try_device = true;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if(try_device) {
                device_channel = device_channel + 1;
                continue;
            }
        }

        return device_channel;
    }

    public Boolean isTitleTaken(String title) {
        Boolean isTaken = false;

        for(MacroInfo macro : Global_Value.macroInfos) {
            // The macro still stored under the edited macro's current title is skipped, so keeping
            // the same title is not a conflict. Comparison is exact and case-sensitive.
            if(macro.title.equals(this.macroInfo.title) == false) {
                if(macro.title.equals(title) == true) {
                    // The loop does not stop at a match, so one "same title" message (cmd 27) is
                    // sent per duplicate found.
                    Bundle bundle = new Bundle();
                    bundle.putInt("cmd", 27);
                    String msg = getActivity().getResources().getString(R.string.string_message_same_title);
                    bundle.putString("msg", msg);
                    bundle.putInt("length", 0);
                    Intent intent = new Intent("MainActivity");
                    intent.putExtras(bundle);
                    c_2.a(getActivity()).a(intent);

                    isTaken = true;
                }
            }
        }
        return isTaken;
    }
}
