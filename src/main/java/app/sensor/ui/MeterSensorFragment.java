/*
 * Shows the detail screen for one device channel taken from getCurrentSensor() and lets the user
 * drive it. onCreateView binds the views, then onActivityCreated runs a fixed sequence of setup
 * helpers. Those helpers hide or show sections according to functype, uid, gateway version and
 * isIzbModule, and they install the click handlers. Commands go out through NetworkManager.
 * Replies arrive as local broadcasts with action ACTION_TAG, and statusReceiver turns them into a
 * new currentValue, a new status icon through updateStatusImage and new status text through
 * updateStatusText. User codes are read and written by one of three handler sets chosen once in
 * setupCodeSpinnerAndInput; pendingUserId, codeCaptureEnabled and the lock timers are shared
 * between those handlers and the receiver.
 */
package app.sensor.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.network.NetworkManager;
import com.bluguard.smarthome.R;
import alnenix.com.Main.Defined.Channel;
import alnenix.com.Main.Defined.EventLogger;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.Defined.TargetUser;
import alnenix.com.Main.Defined.UsercodeUser;
import alnenix.com.Main.Defined.YaleUserIdMap;
import alnenix.com.Main.Defined.ZigbeeUsercodeInfo;
import alnenix.com.Main.Util.AppPrefs;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.DialogHelper;
import alnenix.com.Main.view.LoggerListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the inherited getCurrentSensor(), statusText, iconImage, previousButtonLayout,
 * previousLandButton, saveSensorRoom and dismiss throughout. Every helper assumes
 * getCurrentSensor() already returns the sensor this screen was opened for by the time
 * onActivityCreated runs.
 */
public class MeterSensorFragment extends SensorDetailFragment {

    /**
     * Action string that statusReceiver is registered for in onResume. A broadcast only reaches
     * this screen if it uses exactly this action and is sent while the fragment is resumed.
     */
    public static String ACTION_TAG = "MeterSensorFragment";

    public RelativeLayout relativeLayout;
    private EditText sensorTitle;

    private TextView textRoom, textEvent, textInfo, textConfig, textNotification;
    private TextView textToggle, textPush, textSwitch;
    private TextView textId, textCode, textRemove, textGet, textSet, textRemoveAll;
    private EditText editTextCode;

    private Spinner idSpinner;
    private ImageView iconView;

    /**
     * Last known switch or lock value of the channel. It is seeded by loadCurrentValue, set to 255
     * or 0 by the on and off buttons, and overwritten by statusReceiver; updateStatusText compares
     * it against 0xFF and 0x00.
     */
    public int currentValue = 0;
    /**
     * Gates cmd 208 broadcasts: a received code is written into editTextCode only while this is
     * true. The old-gateway Get handler turns it off first and on again three seconds later.
     */
    private Boolean codeCaptureEnabled = false;
    /**
     * User id whose code a Get is waiting for. Spinner ids run from 1 to 30, so 0 never matches a
     * selection. statusReceiver resets it to 0 once the matching entry arrives, so later list
     * broadcasts leave the field alone.
     */
    private int pendingUserId = 0;

    public LoggerListView listView;
    private LinearLayout detailLayout;
    private LinearLayout eventDetail;
    private LinearLayout infoDetail;
    private LinearLayout configDetail;

    private LinearLayout layoutEvent;
    private LinearLayout layoutInfo;
    private LinearLayout layoutConfig;
    private LinearLayout layout1, layout2, layout3, layout4, layout5, layout6, layout8;
    private CheckBox checkbox;
    private ImageView btnEvent, btnInfo, btnConfig;
    public ImageView btn1, btn2;
    private ScrollView scrollView;

    private LinearLayout layoutSwitch;

    private LinearLayout layoutPush;
    private LinearLayout layoutToggle;

    private TextView textPan26;
    private TextView textPan26Message;
    private TextView textPan26Curtain;
    private TextView textPan26SmartButton, textPan26Switch, textPan26Dimmer;

    private UsercodeSpinnerAdapter idAdapter;
    /**
     * Selected key mode for the channel: 0 toggle, 1 push, 2 switch. Any other value leaves all
     * three options unhighlighted.
     */
    private int keyType;

    private LinearLayout layoutUsercode1, layoutUsercode2;
    private LinearLayout pan26Detail;
    private LinearLayout layout15;
    private LinearLayout usercodeDetail, usernameDetail;
    private LinearLayout layout14, layout20;
    private LinearLayout layoutNotification, layoutUsercode, layoutUsername, layoutPan26;
    private LinearLayout layoutPan26Switch;
    private LinearLayout layoutPan26Dimmer;
    private LinearLayout layoutPan26Curtain;
    private LinearLayout notificationDetail;

    private ImageView btnUsercode, btnUsername, btnPan26, btnSwitchSetting;
    private ImageView btnNotification;

    private TextView textDoorlockStatus;
    private ImageView btnDoorlockStatus;
    /**
     * Set once by checkIzbModule and never cleared. applyLayoutSizes, the button handlers, the
     * doorlock status row and the choice of user-code handler set all read it, so it must be set
     * before they run.
     */
    private Boolean isIzbModule = false;
    private LinearLayout layout16;
    private TextView textDoorlockBattery, doorlockBattery, doorlockStatus;


    private TextView textSwitchSetting;
    private TextView textUsercode;

    private LinearLayout layoutPan26SmartButton;
    private TextView textUsername, textCard, textFinger, textUsercode2;
    public LinearLayout layoutBtnOn, layoutBtnOff;
    private LinearLayout layoutSwitchSetting;
    private LinearLayout switchSettingDetail;

    /**
     * True for five seconds after an on or off tap on an isIzbModule device. While it is true,
     * further taps are ignored; dimControlButtons sets it and its timer, or onResume, clears it.
     */
    private Boolean buttonsDimmed = false;
    private CountDownTimer dimTimer, lockTimer;
    private TextView textSetting;

    /**
     * Debounce for the doorlock refresh button. It stays true for two seconds after a tap so the
     * lock and power queries are not sent again in that window.
     */
    private Boolean doorlockBusy = false;

    /**
     * Dialog returned by showIconChooser. The grid items dismiss it, so it must be assigned before
     * any item can be tapped.
     */
    private AlertDialog iconDialog;
    /**
     * Icon name that saveSensorConfig compares with the current iconView tag. The save path runs
     * only when the two differ.
     */
    private String lastIconName;


    /**
     * True for five seconds after an isIzbModule code command. The Remove, Get, Set and Remove-all
     * handlers return at once while it is set.
     */
    private Boolean buttonsLocked = false;
    /**
     * Text of editTextCode after the previous edit. The isIzbModule watcher restores it when input
     * grows past ten characters.
     */
    private String lastCode = "";
    private LinearLayout layout10;

    /**
     * Ten-second timer started by the isIzbModule Get. A cmd 213 broadcast cancels it; otherwise
     * it ends with a retry toast. onPause also cancels it.
     */
    private CountDownTimer usercodeTimer;

    /**
     * Persists an icon change and, on the forSiSolar build, the matching functype. It walks every
     * sensor, scene, target type and target user in Global_Value to rebuild the whole user-data
     * JSON, because setUserData is sent the complete object rather than a single changed entry.
     */
    private void saveSensorConfig() {
        String iconName = (String) iconView.getTag();

        // Runs only if the tag set by the icon chooser differs from lastIconName. Leaving the
        // screen without choosing a new icon sends nothing.
        if (!iconName.equals(lastIconName)) {
            // Copies the new name into every in-memory sensor that isTheSameSensor reports as this
            // one, so the JSON built below already contains it.
            for (int i = 0; i < Global_Value.sensors.size(); i++) {
                if (Global_Value.sensors.get(i).isTheSameSensor(getCurrentSensor())) {
                    Global_Value.sensors.get(i).getTargetData().icon_name = iconName;
                }
            }

            try {
                JSONObject targetObject = new JSONObject();
                JSONArray targetList = new JSONArray();

                for (int i = 0; i < Global_Value.sensors.size(); i++) {
                    // Channels with functype 1 are left out of targetDatas.
                    if (Global_Value.sensors.get(i).getChannel().functype != 1) {
                        JSONObject object = new JSONObject();
                        Sensor sensor = Global_Value.sensors.get(i);
                        object.put("key", sensor.getTargetData().key);
                        String icon_name = "";
                        // The stored name is cut to its first three underscore parts plus a
                        // trailing underscore, for example "g_meter_7_on" becomes "g_meter_7_". An
                        // empty name is written as an empty string; a default icon keeps icon_name
                        // empty.
                        if (!sensor.getTargetData().icon_name.equals("")) {
                            icon_name = (sensor.getTargetData().icon_name.split("_"))[0] + "_" + (sensor.getTargetData().icon_name.split("_"))[1] + "_" + (sensor.getTargetData().icon_name.split("_"))[2] + "_";
                        }
                        object.put("icon_name", icon_name);
                        targetList.put(object);
                    }
                }

                targetObject.put("targetDatas", targetList);

                JSONArray sceneList = new JSONArray();
                for (int i = 0; i < Global_Value.sceneInfos.size(); i++) {
                    JSONObject sceneObject = new JSONObject();
                    sceneObject.put("title", Global_Value.sceneInfos.get(i).title);
                    sceneList.put(sceneObject);
                }

                targetObject.put("targetScenes", sceneList);

                // The targetTypes array is added only when the gateway version is 2 or higher;
                // older gateways receive the object without it.
                if (Global_Value.GatewayVersionInt >= 2) {
                    JSONArray targetTypeList = new JSONArray();
                    for (int i = 0; i < Global_Value.targetTypes.size(); i++) {
                        JSONObject object = new JSONObject();
                        object.put("key", Global_Value.targetTypes.get(i).key);
                        object.put("type", Global_Value.targetTypes.get(i).type);
                        targetTypeList.put(object);
                    }
                    targetObject.put("targetTypes", targetTypeList);
                }

                // Each target user is written with account, password and the three string lists
                // for rooms, scenes and macros, each copied element by element into a JSONArray.
                JSONArray targetUserList = new JSONArray();
                for (int i = 0; i < Global_Value.targetUsers.size(); i++) {
                    TargetUser targetUser = Global_Value.targetUsers.get(i);

                    JSONObject object = new JSONObject();
                    object.put("account", targetUser.account);
                    object.put("password", targetUser.password);

                    JSONArray roomList2 = new JSONArray();
                    for (String s : targetUser.rooms) {
                        roomList2.put(s);
                    }

                    object.put("rooms", roomList2);

                    JSONArray sceneList2 = new JSONArray();
                    for (String s : targetUser.scenes) {
                        sceneList2.put(s);
                    }

                    object.put("scenes", sceneList2);

                    JSONArray macroList = new JSONArray();
                    for (String s : targetUser.macros) {
                        macroList.put(s);
                    }
                    object.put("macros", macroList);

                    targetUserList.put(object);
                }

                targetObject.put("targetUsers", targetUserList);

                // Sends the whole rebuilt object in one call. A JSONException while building it is
                // caught below, so nothing is sent in that case.
                NetworkManager.setUserData(getActivity(), targetObject);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // On the forSiSolar build the icon choice also changes the channel type:
            // "g_meter_12_on" sets functype 31, and any other name sets 23. The change is sent to
            // the device and stored in the local channel.
            if (Global_Value.forSiSolar) {
                if (iconName.equals("g_meter_12_on")){
                    NetworkManager.setFunctionType(getActivity(), getCurrentSensor().getDevice().uid, getCurrentSensor().getChannel().chid, 31);
                    getCurrentSensor().getChannel().functype = 31;
                } else {
                    NetworkManager.setFunctionType(getActivity(), getCurrentSensor().getDevice().uid, getCurrentSensor().getChannel().chid, 23);
                    getCurrentSensor().getChannel().functype = 23;
                }
            }
        }
    }


    /**
     * Shows the sensor's current icon and stores its name as the iconView tag, which
     * updateStatusImage, updateMeterIcon and saveSensorConfig all read. Where the device type
     * allows it, the icon becomes a tap target that opens the chooser.
     */
    private void initIconView() {
        iconView.setImageResource(getCurrentSensor().getSensorView().getIconResource());
        iconView.setTag(getCurrentSensor().getTargetData().icon_name);

        // Reads currentValue, so loadCurrentValue must have run first, as onActivityCreated
        // ensures.
        updateStatusImage(currentValue, getCurrentSensor().getChannel().functype, true);

        String currentIconName = getCurrentSensor().getTargetData().icon_name;

        if (!currentIconName.equals("")) {
            lastIconName = currentIconName + "on";
        }

        // This is the value that holds when saveSensorConfig runs: the stored icon_name,
        // unchanged. Picking the same icon again therefore saves nothing.
        lastIconName = getCurrentSensor().getTargetData().icon_name;

        final ArrayList<String> mIconNames = new ArrayList<>();
        // The chooser offers eight names, "g_meter_1_on" through "g_meter_8_on"; the grid adds a
        // default entry in front of them.
        for (int i = 1; i < 9; i++) {
            mIconNames.add("g_meter_" + String.valueOf(i) + "_on");
        }

        // The chooser is left off for functypes 31, 36 and 29 on every gateway, and on gateways
        // below version 2 also for functype 50 and for uid 510. The grey background marks the icon
        // as tappable when it is enabled.
        if(Global_Value.GatewayVersionInt < 2) {
            if (getCurrentSensor().getChannel().functype == 31 || getCurrentSensor().getChannel().functype == 36 || getCurrentSensor().getChannel().functype == 29 || getCurrentSensor().getChannel().functype == 50 || getCurrentSensor().getDevice().uid == 510) {

            } else {
                relativeLayout.setBackgroundResource(R.drawable.bg_edittext_gray);

                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showIconChooser(mIconNames);
                    }
                });
            }
        } else {
            if (getCurrentSensor().getChannel().functype == 31 || getCurrentSensor().getChannel().functype == 36 || getCurrentSensor().getChannel().functype == 29) {

            } else {
                relativeLayout.setBackgroundResource(R.drawable.bg_edittext_gray);

                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showIconChooser(mIconNames);
                    }
                });
            }
        }
    }

    /**
     * Closes the soft keyboard when the code field receives Enter or the Done action.
     */
    private void setupCodeEditor() {
        editTextCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int i, KeyEvent e) {
                if ((e != null && (e.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (i == EditorInfo.IME_ACTION_DONE)) {
                    HomeUtils.hideKeyboard(getActivity(), editTextCode.getWindowToken());
                }
                // Returning false keeps the default editor-action handling after the keyboard is
                // hidden.
                return false;
            }
        });
    }

    /**
     * Hides the expandable section that the btnPan26 toggle opens. The toggle is still wired in
     * setupClickHandlers, but its row stays hidden.
     */
    private void hideLayout15() {
        layout15.setVisibility(View.GONE);
    }

    /**
     * For the "PAN27" home_id, hides rows 4, 5 and 6. For uid 257 or 1025 it also shows the
     * key-mode row (layout10) and wires the three mode buttons.
     */
    private void setupPan27Layout() {
        //  check if it is pan27 uid = 257 or uid = 1025
        if (getCurrentSensor().getInterface().home_id.equals("PAN27") && (getCurrentSensor().getDevice().uid == 257 || getCurrentSensor().getDevice().uid == 1025)) {
            layout4.setVisibility(View.GONE);
            layout5.setVisibility(View.GONE);
            layout6.setVisibility(View.GONE);
            layout10.setVisibility(View.VISIBLE);

            // Key types are stored per channel starting at index 0, so chid 1 reads key_type[0]
            // and chid 2 reads key_type[1].
            keyType = (int) getCurrentSensor().getDevice().pan27Info.key_type[getCurrentSensor().getChannel().chid - 1];

            highlightKeyType();

            layoutToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap sets the mode locally, then sends it in applyKeyType. The highlight
                    // changes before any reply arrives; a cmd 56 broadcast later re-reads the
                    // stored value.
                    keyType = 0;
                    applyKeyType();
                }
            });

            layoutPush.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keyType = 1;
                    applyKeyType();
                }
            });

            layoutSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keyType = 2;
                    applyKeyType();
                }
            });
        } else if (getCurrentSensor().getInterface().home_id.equals("PAN27")) {
            // Other "PAN27" devices only hide the three rows and get no key-mode controls.
            layout4.setVisibility(View.GONE);
            layout5.setVisibility(View.GONE);
            layout6.setVisibility(View.GONE);
        }
    }

    /**
     * Resets all three options to grey, then marks the one matching keyType in yellow.
     */
    private void highlightKeyType() {
        textToggle.setBackgroundResource(R.drawable.bg_edittext_gray);
        textPush.setBackgroundResource(R.drawable.bg_edittext_gray);
        textSwitch.setBackgroundResource(R.drawable.bg_edittext_gray);

        TextView target;
        switch (keyType) {
            case 0:  target = textToggle; break;
            case 1:  target = textPush; break;
            case 2:  target = textSwitch; break;
            // For a keyType outside 0–2, for example 3, the method returns after the reset, so no
            // option is highlighted.
            default: return;
        }

        target.setBackgroundResource(R.drawable.bg_yellow);
    }

    /**
     * Updates the highlight first, then sends the new key type for the current sensor.
     */
    private void applyKeyType() {
        highlightKeyType();
        NetworkManager.setKeyType(getActivity(), getCurrentSensor(), keyType);
    }


    /**
     * For isIzbModule devices, shows the doorlock status and battery rows and makes
     * btnDoorlockStatus a refresh button that spins while a reply is pending.
     */
    private  void setupDoorlockStatusButton() {
        if (isIzbModule) {
            layoutBtnOn.setBackgroundResource(R.drawable.bg_item);
            layout16.setVisibility(View.VISIBLE);
            layout20.setVisibility(View.VISIBLE);


            // 如果value <= 99 DOORLOCK_UNLOCK  如果 100 <= value 則DOORLOCK_LOCK
            doorlockStatus.setText(getCurrentSensor().getChannel().basicvalue <= 99 ? R.string.sensor_status_doorlock_unlock : R.string.sensor_status_doorlock_lock);
            // Battery is shown as a plain percentage, for example 80 becomes "80%". It is
            // refreshed again by cmd 213 broadcasts.
            doorlockBattery.setText(getCurrentSensor().getDevice().battery + "%");

            // One full turn every two seconds around the icon's centre, repeating until
            // stopStatusAnimation clears it.
            final Animation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            rotate.setDuration(2000);
            rotate.setRepeatCount(Animation.INFINITE);

            btnDoorlockStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps during the two-second busy window are ignored.
                    if (doorlockBusy) return;

                    // Blanking both fields is what keeps the spin running: stopStatusAnimation
                    // only stops it once both fields hold text again. The battery is refilled by
                    // cmd 213 and the status by updateStatusText.
                    doorlockStatus.setText("");
                    doorlockBattery.setText("");
                    btnDoorlockStatus.startAnimation(rotate);

                    doorlockBusy = true;
                    // The lock query goes out at once, the power query one second later, and the
                    // busy flag clears one second after that.
                    NetworkManager.sendZigbeeLockCommand(getActivity(), getCurrentSensor().getDevice().uid, getCurrentSensor().getInterface().home_id);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            NetworkManager.sendZigbeePowerCommand(getActivity(), getCurrentSensor().getDevice().uid, getCurrentSensor().getInterface().home_id);
                        }
                    }, 1000);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doorlockBusy = false;
                        }
                    }, 2000);
                }
            });

        }
    }


    /**
     * Hides or restyles rows by device type. Functype 29 loses the on/off row, functype 31 shows
     * lock images on the two buttons, and uid 510 on a gateway below version 2 loses rows 2, 4, 5
     * and 6.
     */
    private void applyDeviceVisibility() {
        if (getCurrentSensor().getChannel().functype == 29) {
            layout1.setVisibility(View.GONE);
        }

        if (getCurrentSensor().getChannel().functype == 31) {
            btn2.setImageResource(R.drawable.g_lock_on);
            btn1.setImageResource(R.drawable.g_lock_off);
        }


        if (getCurrentSensor().getDevice().uid == 510 && Global_Value.GatewayVersionInt < 2) {
            layout2.setVisibility(View.GONE);
            layout4.setVisibility(View.GONE);
            layout5.setVisibility(View.GONE);
            layout6.setVisibility(View.GONE);
        }

        if (getCurrentSensor().getDevice().isPan04Docomo) {
            layout5.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after initIconView, so for uid 510 on a gateway below version 2 it replaces the header
     * icon chosen there. The icon depends on basicvalue: exactly 0xFF gives the _02 image, and any
     * other value, such as 0 or 254, gives _01.
     */
    private void applyUid510Icons() {
        if (getCurrentSensor().getDevice().uid == 510 && Global_Value.GatewayVersionInt < 2) {
            sensorTitle.setBackgroundColor(Color.WHITE);
            if (getCurrentSensor().getChannel().basicvalue == 0xFF)
                iconView.setImageResource(R.drawable.g_allsocket_onoff_02);
            else
                iconView.setImageResource(R.drawable.g_allsocket_onoff_01);
        }
    }

    /**
     * Sets the flag only on an exact, case-sensitive version match.
     */
    private void checkIzbModule() {
        //是iZBModule01 才顯示
        if (getCurrentSensor().getDevice().version.equals("iZBModule01")) {
            isIzbModule = true;
        }
    }

    /**
     * Functype 50 channels have no on/off row. updateStatusImage also returns early for them.
     */
    private void hideLayoutForFunctype50() {
        if(getCurrentSensor().getChannel().functype == 50)
            layout1.setVisibility(View.GONE);
    }

    /**
     * Stops the refresh spin only when both the battery and status fields are non-empty, so one
     * reply alone does not end it.
     */
    private void stopStatusAnimation(){
        if (!doorlockBattery.getText().toString().isEmpty() && !doorlockStatus.getText().toString().isEmpty()) {
            btnDoorlockStatus.clearAnimation();
        }
    }


    /**
     * Seeds currentValue from basicvalue, except for functype 29, which uses sensorvalue instead.
     */
    private void loadCurrentValue() {
        currentValue = getCurrentSensor().getChannel().basicvalue;
        if (getCurrentSensor().getChannel().functype == 29) {

            currentValue = getCurrentSensor().getChannel().sensorvalue;
        }
    }


    /**
     * Wires the on/off buttons, the expandable sections, nested scrolling between the page and the
     * event list, and the two back controls. setupCurtainControls runs later and may replace the
     * on/off listeners.
     */
    private void setupClickHandlers() {
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On isIzbModule devices, taps are ignored for five seconds after the previous
                // one.
                if (isIzbModule && buttonsDimmed) return;

                // On sends 255. The icon is updated at once from this value rather than waiting
                // for a broadcast, and a later broadcast overwrites it.
                currentValue = 255;
                NetworkManager.setChannelSwitch(getActivity(), getCurrentSensor().getDevice(), getCurrentSensor().getChannel(), currentValue, getCurrentSensor().getDevice().home_id);

                updateStatusImage(currentValue, getCurrentSensor().getChannel().functype, false);
                // For isIzbModule devices the status text is blanked until a reply fills it again,
                // and both buttons are dimmed.
                if (isIzbModule) {
                    statusText.setText("");
                    dimControlButtons();
                }

            }
        });

        // Gives press feedback by fading the button row to 0.75 while the finger is down.
        // isIzbModule devices skip this, so ACTION_UP cannot undo the dimming set by
        // dimControlButtons.
        btn2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isIzbModule) return false;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        layoutBtnOn.setAlpha(0.75f);
                        break;
                    case MotionEvent.ACTION_UP:
                        layoutBtnOn.setAlpha(1f);
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener still fires.
                return false;
            }
        });

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isIzbModule && buttonsDimmed) return;

                // Off sends 0. updateStatusImage then shows the off image for every functype
                // except 31, which picks its image by comparing against 0.
                currentValue = 0;
                NetworkManager.setChannelSwitch(getActivity(), getCurrentSensor().getDevice(), getCurrentSensor().getChannel(), currentValue, getCurrentSensor().getDevice().home_id);
                updateStatusImage(currentValue, getCurrentSensor().getChannel().functype, false);
                if (isIzbModule) {
                    statusText.setText("");
                    dimControlButtons();
                }
            }
        });

        btn1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isIzbModule) return false;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        layoutBtnOff.setAlpha(0.75f);
                        break;
                    case MotionEvent.ACTION_UP:
                        layoutBtnOff.setAlpha(1f);
                        break;
                }
                return false;
            }
        });

        // Each call pairs an arrow button with the section it expands and the row whose background
        // changes. Every pair keeps its own open or closed state.
        setupExpandToggle(btnInfo, infoDetail, layout4);
        setupExpandToggle(btnEvent, eventDetail, layout3);
        setupExpandToggle(btnSwitchSetting, switchSettingDetail, layout10);
        setupExpandToggle(btnConfig, configDetail, layout5);
        setupExpandToggle(btnUsercode, usercodeDetail, layout14);
        setupExpandToggle(btnUsername, usernameDetail, layout20);
        setupExpandToggle(btnPan26, pan26Detail, layout15);
        setupExpandToggle(btnNotification, notificationDetail, layout8);

        // A touch on the page hands touch interception back to the parent of the event list,
        // undoing what the list's own listener below requested.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.findViewById(R.id.listView)
                        .getParent()
                        .requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        // A touch on the event list stops its parent from intercepting, so the list scrolls by
        // itself inside the ScrollView.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        //返回
        previousButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When the gateway is locked, only the lock dialog appears; nothing is saved and
                // the screen stays open.
                if (Global_Value.gEnableLock == 1) {
                    DialogHelper.showGatewayLockedDialog(getActivity());
                    return;
                }

                // Room first, then icon and functype, then the onSaveDone hook, and only then
                // dismiss. Calling dismiss earlier would lose the save.
                saveSensorRoom();
                saveSensorConfig();
                onSaveDone();
                dismiss();
            }
        });

        // The landscape back control follows the same lock check and save order as the portrait
        // one.
        previousLandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Global_Value.gEnableLock == 1) {
                    DialogHelper.showGatewayLockedDialog(getActivity());
                    return;
                }
                saveSensorRoom();
                saveSensorConfig();
                onSaveDone();
                dismiss();
            }
        });

    }

    /**
     * For isPan06_curtain devices, turns the two buttons into open and close commands and disables
     * the icon chooser. Because it runs last in onActivityCreated, its listeners replace the ones
     * from setupClickHandlers.
     */
    private void setupCurtainControls() {
        if (!getCurrentSensor().getDevice().isPan06_curtain) return;

        layout3.setVisibility(View.GONE);

        refreshCurtainState();

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The open or closed state is stored locally per gateway uid and device uid before
                // the command is sent, and refreshCurtainState reads it back at once. The icon
                // therefore follows the last tap, not a device reply.
                AppPrefs.setPan06Curtain(getActivity(), Global_Value.gatewayInfo.uid, getCurrentSensor().getDevice().uid, true);
                // Both buttons send 255, but to a throw-away channel object: open uses chid 1 and
                // close uses chid 2, so the chid selects the action.
                Channel tempChannel = new Channel(0);
                tempChannel.chid = 1;
                NetworkManager.setChannelSwitch(getActivity(), getCurrentSensor().getDevice(), tempChannel, 255, getCurrentSensor().getDevice().home_id);

                refreshCurtainState();
            }
        });

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPrefs.setPan06Curtain(getActivity(), Global_Value.gatewayInfo.uid, getCurrentSensor().getDevice().uid, false);

                Channel tempChannel = new Channel(0);
                tempChannel.chid = 2;

                NetworkManager.setChannelSwitch(getActivity(), getCurrentSensor().getDevice(), tempChannel, 255, getCurrentSensor().getDevice().home_id);

                refreshCurtainState();
            }
        });

        // Removes the grey tap hint and the chooser listener that initIconView may have installed.
        relativeLayout.setBackgroundResource(R.drawable.bg_item_w);
        relativeLayout.setOnClickListener(null);


    }

    // 點開各項目的箭頭
    private void setupExpandToggle(final ImageView button, final LinearLayout detail, final LinearLayout layoutBg) {
        // One-element array so the anonymous listener can change the open state; each call has its
        // own array, so every section toggles on its own. Sections start out closed.
        final int[] expanded = {0};

        final Animation scale2Anim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale2);
        final Animation scaleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The config and user-code sections contain text fields, so the keyboard is hidden
                // when either of them is toggled.
                if (button == btnConfig || button == btnUsercode)
                    HomeUtils.hideKeyboard(getActivity(), getView().getWindowToken());

                // Closing: the row background drops at once, and the section becomes GONE only
                // when the shrink animation ends.
                if (expanded[0] == 1) {
                    expanded[0] = 0;
                    detail.startAnimation(scaleAnim);
                    layoutBg.setBackgroundResource(R.drawable.bg_none);
                    // The listener is attached just after startAnimation and replaces any earlier
                    // one on the shared animation. The animation runs on later frames, so its end
                    // callback still reaches this listener.
                    scaleAnim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            detail.setVisibility(View.GONE);
                        }
                    });
                } else {
                    expanded[0] = 1;
                    // The section is set INVISIBLE while it grows and is made VISIBLE, with its
                    // row background, when the animation ends.
                    detail.setVisibility(View.INVISIBLE);
                    detail.startAnimation(scale2Anim);
                    scale2Anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            detail.setVisibility(View.VISIBLE);
                            layoutBg.setBackgroundResource(R.drawable.bg_item_w);
                        }
                    });
                }

                // The right arrow marks a closed section and the down arrow an open one.
                button.setImageResource(expanded[0] == 0 ? R.drawable.g_listr : R.drawable.g_listd);

            }

        });
    }


    /**
     * Shows the custom meter icon in its on or off form by rebuilding the resource name from the
     * iconView tag. The tag must hold at least three underscore parts, as the chooser names do.
     */
    private void updateMeterIcon(String OnOFF, Boolean ingore) {
        String iconName = (String) iconView.getTag();
        // The tag "g_meter_7_on" becomes the prefix "g_meter_7_", and the image loaded is
        // "g_meter_7_on" or "g_meter_7_off" depending on OnOFF.
        String iconName2 = (iconName.split("_"))[0] + "_" + (iconName.split("_"))[1] + "_" + (iconName.split("_"))[2] + "_";//g_meter_7_on

        //set metter icon image
        this.iconImage.setImageResource(HomeUtils.getDrawableId(getActivity(), iconName2 + OnOFF, "icon_meter"));
        //drawable animation
        Boolean on = OnOFF.equals("on");

        // The animation step runs after the static image is set, so for icons 7 and 8 it replaces
        // that image with the animation or with the off frame.
        animateMeterIcon(iconName2, on, ingore);


    }

    /**
     * Only icons 7 and 8 have frames; for every other prefix nothing happens and the static image
     * from updateMeterIcon stays.
     */
    private void animateMeterIcon(String tag, Boolean on, Boolean ingore) {
        if (tag.equals("g_meter_7_") || tag.equals("g_meter_8_")) {
            AnimationDrawable animation = new AnimationDrawable();
            // Three frames named prefix plus 0, 1 and 2, each shown for 50 ms and looped, so one
            // cycle takes 150 ms.
            animation.addFrame(getActivity().getResources().getDrawable(HomeUtils.getDrawableId(getActivity(), tag + 0, "icon_meter")), 50);
            animation.addFrame(getActivity().getResources().getDrawable(HomeUtils.getDrawableId(getActivity(), tag + 1, "icon_meter")), 50);
            animation.addFrame(getActivity().getResources().getDrawable(HomeUtils.getDrawableId(getActivity(), tag + 2, "icon_meter")), 50);
            animation.setOneShot(false);

            // Clearing the resource before setting the drawable makes the ImageView display the
            // new AnimationDrawable, which then runs until the off branch replaces it.
            if (on) {
                this.iconImage.setImageResource(0);
                this.iconImage.setImageDrawable(animation);
                animation.start();
            } else {
                // The off branch stops this newly built drawable, clears the image and shows the
                // prefix plus "off" image.
                animation.stop();
                this.iconImage.setImageDrawable(null);
                this.iconImage.setImageResource(HomeUtils.getDrawableId(getActivity(), tag + "off", "icon_meter"));
            }

        }

    }

    /**
     * Scales margins, paddings, heights and text sizes of the bound views to the screen through
     * HomeUtils. Row heights are multiples of HomeUtils.cachedHeight, so a section's height equals
     * its number of rows.
     */
    private void applyLayoutSizes() {
        HomeUtils.scaleViewSize(getActivity(), iconView);
        HomeUtils.scaleLayoutPadding(getActivity(), detailLayout);

        HomeUtils.scaleViewMargins(getActivity(), layout1);
        HomeUtils.scaleViewMargins(getActivity(), layout2);
        HomeUtils.scaleViewMargins(getActivity(), layout3);
        HomeUtils.scaleViewMargins(getActivity(), layout4);
        HomeUtils.scaleViewMargins(getActivity(), layout5);
        HomeUtils.scaleViewMargins(getActivity(), layout8);
        HomeUtils.scaleViewMargins(getActivity(), layout10);
        HomeUtils.scaleViewMargins(getActivity(), layout14);
        HomeUtils.scaleViewMargins(getActivity(), layout15);
        HomeUtils.scaleViewMargins(getActivity(), layout16);
        HomeUtils.scaleViewMargins(getActivity(), layout20);
        HomeUtils.scaleViewMargins(getActivity(), layoutBtnOn);
        HomeUtils.scaleViewMargins(getActivity(), layoutBtnOff);

        HomeUtils.setViewHeight(layout1, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(layout2, HomeUtils.cachedHeight);

        HomeUtils.setViewHeight(layoutEvent, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(layoutSwitchSetting, HomeUtils.cachedHeight);

        // The event section is three rows tall, info and config four, the PAN26 section two, and
        // the switch-setting, username and notification sections one each.
        HomeUtils.setViewHeight(eventDetail, HomeUtils.cachedHeight * 3);
        HomeUtils.setViewHeight(switchSettingDetail, HomeUtils.cachedHeight);

        HomeUtils.setViewHeight(layoutInfo, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(infoDetail, HomeUtils.cachedHeight * 4);


        HomeUtils.setViewHeight(layoutConfig, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(layoutUsercode, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(layoutPan26, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(layoutUsername, HomeUtils.cachedHeight);

        HomeUtils.setViewHeight(configDetail, HomeUtils.cachedHeight * 4);

        // isIzbModule devices get a four-row user-code section. Others get three rows, with the
        // first code row given weight 2 to fill the space.
        if (isIzbModule)
            HomeUtils.setViewHeight(usercodeDetail, HomeUtils.cachedHeight * 4);
        else {
            HomeUtils.setViewHeight(usercodeDetail, HomeUtils.cachedHeight * 3);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 2);
            layoutUsercode1.setLayoutParams(params);
        }

        HomeUtils.setViewHeight(usernameDetail, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(layoutNotification, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(notificationDetail, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(pan26Detail, HomeUtils.cachedHeight * 2);
        HomeUtils.setViewHeight(layout16, HomeUtils.cachedHeight);

        HomeUtils.scaleViewHeight(getActivity(), layoutToggle);
        HomeUtils.scaleViewHeight(getActivity(), layoutPush);
        HomeUtils.scaleViewHeight(getActivity(), layoutSwitch);
        HomeUtils.scaleViewHeight(getActivity(), layoutPan26SmartButton);
        HomeUtils.scaleViewHeight(getActivity(), layoutPan26Switch);
        HomeUtils.scaleViewHeight(getActivity(), layoutPan26Dimmer);
        HomeUtils.scaleViewHeight(getActivity(), layoutPan26Curtain);

        HomeUtils.scaleTextSize(getActivity(), textRoom);
        HomeUtils.scaleTextSize(getActivity(), textEvent);
        HomeUtils.scaleTextSize(getActivity(), textSwitchSetting);
        HomeUtils.scaleTextSize(getActivity(), textInfo);
        HomeUtils.scaleTextSize(getActivity(), textConfig);
        HomeUtils.scaleTextSize(getActivity(), textUsercode);
        HomeUtils.scaleTextSize(getActivity(), textNotification);
        HomeUtils.scaleTextSize(getActivity(), textToggle);
        HomeUtils.scaleTextSize(getActivity(), textPush);
        HomeUtils.scaleTextSize(getActivity(), textSwitch);
        HomeUtils.scaleTextSize(getActivity(), textId);
        HomeUtils.scaleTextSize(getActivity(), textCode);
        HomeUtils.scaleTextSize(getActivity(), textRemove);
        HomeUtils.scaleTextSize(getActivity(), textGet);
        HomeUtils.scaleTextSize(getActivity(), textSet);
        HomeUtils.scaleTextSize(getActivity(), textRemoveAll);
        HomeUtils.scaleTextSize(getActivity(), textSetting);
        HomeUtils.scaleTextSize(getActivity(), textPan26);
        HomeUtils.scaleTextSize(getActivity(), textPan26Message);
        HomeUtils.scaleTextSize(getActivity(), textPan26SmartButton);
        HomeUtils.scaleTextSize(getActivity(), textPan26Switch);
        HomeUtils.scaleTextSize(getActivity(), textPan26Dimmer);


        HomeUtils.scaleTextSize(getActivity(), textPan26Curtain);
        HomeUtils.scaleTextSize(getActivity(), textDoorlockStatus);
        HomeUtils.scaleTextSize(getActivity(), textDoorlockBattery);
        HomeUtils.scaleTextSize(getActivity(), doorlockBattery);
        HomeUtils.scaleTextSize(getActivity(), textUsername);
        HomeUtils.scaleTextSize(getActivity(), textCard);
        HomeUtils.scaleTextSize(getActivity(), textFinger);
        HomeUtils.scaleTextSize(getActivity(), textUsercode2);
        HomeUtils.scaleTextSize(getActivity(), doorlockStatus);

        // The checkbox and the code field are passed as TextView so the TextView overload of
        // scaleTextSize is used.
        HomeUtils.scaleTextSize((Context) getActivity(), (TextView) checkbox);
        HomeUtils.scaleTextSize((Context) getActivity(), (TextView) editTextCode);

        HomeUtils.scaleViewMargins(getActivity(), btnEvent);
        HomeUtils.scaleViewMargins(getActivity(), btnSwitchSetting);
        HomeUtils.scaleViewMargins(getActivity(), btnInfo);
        HomeUtils.scaleViewMargins(getActivity(), btnConfig);
        HomeUtils.scaleViewMargins(getActivity(), sensorTitle);
        HomeUtils.scaleViewMargins(getActivity(), btn2);
        HomeUtils.scaleViewMargins(getActivity(), btn1);
        HomeUtils.scaleViewMargins(getActivity(), btnNotification);
        HomeUtils.scaleViewMargins(getActivity(), btnUsercode);
        HomeUtils.scaleViewMargins(getActivity(), btnUsername);
        HomeUtils.scaleViewMargins(getActivity(), btnPan26);
        HomeUtils.scaleViewMargins(getActivity(), btnDoorlockStatus);

        HomeUtils.scaleViewMargins(getActivity(), layoutToggle);
        HomeUtils.scaleViewMargins(getActivity(), layoutPush);
        HomeUtils.scaleViewMargins(getActivity(), layoutSwitch);
        HomeUtils.scaleViewMargins(getActivity(), layoutPan26SmartButton);
        HomeUtils.scaleViewMargins(getActivity(), layoutPan26Switch);
        HomeUtils.scaleViewMargins(getActivity(), layoutPan26Dimmer);
        HomeUtils.scaleViewMargins(getActivity(), layoutPan26Curtain);

        HomeUtils.scaleViewMargins(getActivity(), idSpinner);
        HomeUtils.scaleViewMargins(getActivity(), editTextCode);
        HomeUtils.scaleViewMargins(getActivity(), textRemove);
        HomeUtils.scaleViewMargins(getActivity(), textGet);
        HomeUtils.scaleViewMargins(getActivity(), textSet);
        HomeUtils.scaleViewMargins(getActivity(), textRemoveAll);
        HomeUtils.scaleViewMargins(getActivity(), textSetting);
        HomeUtils.scaleViewMargins(getActivity(), textPan26);

    }


    /**
     * Greys a text button for 500 ms as tap feedback. The timer's 100 ms ticks do nothing; only
     * onFinish restores the background.
     */
    private void flashTextBackground(final TextView targetText){
        targetText.setBackgroundResource(R.drawable.bg_edittext_gray2);
        new CountDownTimer(500, 100) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                targetText.setBackgroundResource(R.drawable.bg_edittext_gray);
            }
        }.start();
    }

    /**
     * Links the list and the sensor's logger in both directions: the logger is told about the view
     * and the view about the logger.
     */
    private void setupEventLogger() {
        EventLogger log = getCurrentSensor().getLogger();
        log.registerView(listView);
        listView.setLogger(log);
    }

    /**
     * The low-battery checkbox row is shown only for functype 31 on gateways below version 2;
     * everywhere else it is hidden.
     */
    private void setupLowBatteryBox() {
        if(Global_Value.GatewayVersionInt < 2) {
            if (getCurrentSensor().getChannel().functype == 31) {
                layout8.setVisibility(View.VISIBLE);

                // The box is checked when lowbattnotify is 0, so checking it stores 0 and clearing
                // it stores 1. The value always lives on the device's first channel, whatever
                // channel this screen shows.
                checkbox.setChecked(getCurrentSensor().getDevice().channels.get(0).lowbattnotify == 0);

                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            getCurrentSensor().getDevice().channels.get(0).lowbattnotify = 0;
                        } else {
                            getCurrentSensor().getDevice().channels.get(0).lowbattnotify = 1;
                        }

                        // Sends the new setting for the device uid at once; no save step is
                        // needed.
                        NetworkManager.setLowBatteryNotify(getActivity(), getCurrentSensor().getDevice().uid, getCurrentSensor().getDevice().channels.get(0).lowbattnotify, 0);

                    }
                });


            } else {
                layout8.setVisibility(View.GONE);
            }
        } else {
            layout8.setVisibility(View.GONE);
        }
    }

    /**
     * Edits display names for 40 card user ids. The rows are built first, then filled from the
     * stored map for this device uid, and OK writes all 40 back. showUserIdDialog20 and
     * showUserIdDialog30 follow the same steps with 20 and 30 rows and their own stored maps.
     */
    private void showUserIdDialog40(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = (LayoutInflater.from(getActivity())).inflate(R.layout.dialog_yale_userid_name, null);

        LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.layout);

        TextView textId = (TextView) dialogView.findViewById(R.id.text_userid);
        TextView textName = (TextView) dialogView.findViewById(R.id.text_name);
        HomeUtils.scaleTextSize(getActivity(), textId);
        HomeUtils.scaleTextSize(getActivity(), textName);

        // The two lists run in parallel: index i holds the field and the map entry for user id i +
        // 1.
        final ArrayList<EditText> nameList = new ArrayList<>();
        final ArrayList<YaleUserIdMap> mapList = new ArrayList<>();

        //get userid card map

        for (int i = 0; i < 40; i++) {

            View view = (LayoutInflater.from(getActivity())).inflate(R.layout.item_yale_userid_name, null);
            LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.layout1);
            TextView textId1 = (TextView) view.findViewById(R.id.text_id);
            EditText editName = (EditText) view.findViewById(R.id.edit_name);

            HomeUtils.scaleTextSize(getActivity(), textId1);
            HomeUtils.scaleTextSize((Context) getActivity(), (TextView) editName);

            HomeUtils.setViewHeight(layout1, HomeUtils.cachedHeight);
            final int id = i + 1;
            textId1.setText(String.valueOf(id));

            // Each row starts with an empty map entry, so ids missing from the stored JSON keep
            // whatever name a new YaleUserIdMap carries.
            final YaleUserIdMap map = new YaleUserIdMap();

            mapList.add(map);

            nameList.add(editName);


            layout.addView(view);
        }


        try {
            // Stored per device uid as a JSON array of objects with id and name. If the string
            // does not parse, the JSONException is printed and every row keeps its default.
            String jsonString = AppPrefs.getYaleUserCardMap(getActivity(), String.valueOf(getCurrentSensor().getDevice().uid));
            JSONArray jsonArray = new JSONArray(jsonString);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                YaleUserIdMap map = new YaleUserIdMap(jsonObject);
                // Entries are placed by id, not by order, so {"id": 3} fills the third row (index
                // 2) even if it comes first in the array.
                mapList.set(map.id - 1, map);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }


        // The fields are filled only after all stored entries are applied, so a later duplicate id
        // wins.
        for (int i = 0; i < mapList.size(); i++) {
            nameList.get(i).setText(mapList.get(i).name);
        }

        builder.setView(dialogView);

        builder.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // OK writes all 40 rows with ids 1 to 40, including empty names, replacing the
                // stored map completely.
                JSONArray array = new JSONArray();

                for (int i = 0; i < 40; i++) {
                    String name = nameList.get(i).getText().toString();
                    JSONObject object = new JSONObject();
                    try {
                        object.put("id", i + 1);
                        object.put("name", name);

                        array.put(object);

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                AppPrefs.setYaleUserCardMap(getActivity(), array.toString(), String.valueOf(getCurrentSensor().getDevice().uid));
            }
        });

        // Cancel stores nothing; edits are lost.
        builder.setNegativeButton(R.string.string_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * Same steps as showUserIdDialog40 but for 20 fingerprint user ids, read from and written to
     * the finger map stored per device uid.
     */
    private void showUserIdDialog20(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = (LayoutInflater.from(getActivity())).inflate(R.layout.dialog_yale_userid_name, null);

        LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.layout);

        TextView textId = (TextView) dialogView.findViewById(R.id.text_userid);
        TextView textName = (TextView) dialogView.findViewById(R.id.text_name);
        HomeUtils.scaleTextSize(getActivity(), textId);
        HomeUtils.scaleTextSize(getActivity(), textName);

        final ArrayList<EditText> nameList = new ArrayList<>();
        final ArrayList<YaleUserIdMap> mapList = new ArrayList<>();

        for (int i = 0; i < 20; i++) {

            View view = (LayoutInflater.from(getActivity())).inflate(R.layout.item_yale_userid_name, null);
            LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.layout1);
            TextView textId1 = (TextView) view.findViewById(R.id.text_id);
            EditText editName = (EditText) view.findViewById(R.id.edit_name);

            HomeUtils.scaleTextSize(getActivity(), textId1);
            HomeUtils.scaleTextSize((Context) getActivity(), (TextView) editName);

            HomeUtils.setViewHeight(layout1, HomeUtils.cachedHeight);
            final int id = i + 1;
            textId1.setText(String.valueOf(id));

            final YaleUserIdMap map = new YaleUserIdMap();

            mapList.add(map);

            nameList.add(editName);


            layout.addView(view);
        }


        try {
            String jsonString = AppPrefs.getYaleUserFingerMap(getActivity(), String.valueOf(getCurrentSensor().getDevice().uid));
            JSONArray jsonArray = new JSONArray(jsonString);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                YaleUserIdMap map = new YaleUserIdMap(jsonObject);
                mapList.set(map.id - 1, map);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }


        for (int i = 0; i < mapList.size(); i++) {
            nameList.get(i).setText(mapList.get(i).name);
        }

        builder.setView(dialogView);

        builder.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                JSONArray array = new JSONArray();

                for (int i = 0; i < 20; i++) {
                    String name = nameList.get(i).getText().toString();
                    JSONObject object = new JSONObject();
                    try {
                        object.put("id", i + 1);
                        object.put("name", name);

                        array.put(object);

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                // Replaces the stored fingerprint map for this device uid with all 20 rows.
                AppPrefs.setYaleUserFingerMap(getActivity(), array.toString(), String.valueOf(getCurrentSensor().getDevice().uid));
            }
        });

        builder.setNegativeButton(R.string.string_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * Same steps again for 30 user-code ids. It is opened from the textSetting and textUsercode2
     * buttons.
     */
    private void showUserIdDialog30(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = (LayoutInflater.from(getActivity())).inflate(R.layout.dialog_yale_userid_name, null);

        LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.layout);

        TextView textId = (TextView) dialogView.findViewById(R.id.text_userid);
        TextView textName = (TextView) dialogView.findViewById(R.id.text_name);
        HomeUtils.scaleTextSize(getActivity(), textId);
        HomeUtils.scaleTextSize(getActivity(), textName);

        final ArrayList<EditText> nameList = new ArrayList<>();
        final ArrayList<YaleUserIdMap> mapList = new ArrayList<>();

        for (int i = 0; i < 30; i++) {

            View view = (LayoutInflater.from(getActivity())).inflate(R.layout.item_yale_userid_name, null);
            LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.layout1);
            TextView textId1 = (TextView) view.findViewById(R.id.text_id);
            EditText editName = (EditText) view.findViewById(R.id.edit_name);

            HomeUtils.scaleTextSize(getActivity(), textId1);
            HomeUtils.scaleTextSize((Context) getActivity(), (TextView) editName);

            HomeUtils.setViewHeight(layout1, HomeUtils.cachedHeight);
            final int id = i + 1;
            textId1.setText(String.valueOf(id));

            final YaleUserIdMap map = new YaleUserIdMap();

            mapList.add(map);

            nameList.add(editName);


            layout.addView(view);
        }


        try {
            String jsonString = AppPrefs.getYaleUserIdMap(getActivity(), String.valueOf(getCurrentSensor().getDevice().uid));
            JSONArray jsonArray = new JSONArray(jsonString);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                YaleUserIdMap map = new YaleUserIdMap(jsonObject);
                mapList.set(map.id - 1, map);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }


        for (int i = 0; i < mapList.size(); i++) {
            nameList.get(i).setText(mapList.get(i).name);
        }

        builder.setView(dialogView);

        builder.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                JSONArray array = new JSONArray();

                for (int i = 0; i < 30; i++) {
                    String name = nameList.get(i).getText().toString();
                    JSONObject object = new JSONObject();
                    try {
                        object.put("id", i + 1);
                        object.put("name", name);

                        array.put(object);

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                // Replaces the stored user-code name map for this device uid with all 30 rows.
                AppPrefs.setYaleUserIdMap(getActivity(), array.toString(), String.valueOf(getCurrentSensor().getDevice().uid));
            }
        });

        builder.setNegativeButton(R.string.string_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * Shows open or closed from the locally stored curtain flag, not from the channel value. Both
     * the header image and the status text follow the flag.
     */
    private void refreshCurtainState(){
        boolean isOpen = AppPrefs.isPan06Curtain(getActivity(), Global_Value.gatewayInfo.uid, getCurrentSensor().getDevice().uid);
        iconImage.setImageResource(isOpen ? R.drawable.g_curtain01 : R.drawable.g_curtain03);

        String openText = getString(R.string.sensor_status_open);
        String closeText = getString(R.string.sensor_status_close);
        statusText.setText(isOpen ? openText : closeText);
    }

    /**
     * Fills the id spinner with "1" to "30" and wires the code field and the Remove, Get and Set
     * buttons. Exactly one of three handler sets is installed, chosen by gateway version, functype
     * and isIzbModule. Other device types get none, and their code row stays as the layout left
     * it.
     */
    private void setupCodeSpinnerAndInput() {
        ArrayList<String> codeIds = new ArrayList<>();

        for (int i = 1; i <= 30; i++) {
            codeIds.add(String.valueOf(i));
        }

        String[] items = codeIds.toArray(new String[codeIds.size()]);

        idAdapter = new UsercodeSpinnerAdapter(getActivity(), R.layout.spinner_item_usercode, items);

        idAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);

        idSpinner.setAdapter(idAdapter);

        // Vertical offset of the drop-down. Density is truncated to an int before multiplying: if
        // scaleDimension gives 120 and density is 2.0, the offset is (120 / 3) * 2 * 2 = 160; at
        // density 1.5 the factor becomes 1.
        int dropDownHeight = (HomeUtils.scaleDimension(getActivity(), 92) / 3) * (int) HomeUtils.getDensity(getActivity()) * (int) HomeUtils.getDensity(getActivity());
        idSpinner.setDropDownVerticalOffset(dropDownHeight);

        idSpinner.setPopupBackgroundResource(R.drawable.bg_item_w);

        // Handler set for gateways below version 2 on functype 31 or 50. Codes are sent as plain
        // strings, and a Get is answered through cmd 208 broadcasts.
        if (Global_Value.GatewayVersionInt < 2 &&
                (getCurrentSensor().getChannel().functype == 31
                        || getCurrentSensor().getChannel().functype == 50)) {
            layout14.setVisibility(View.VISIBLE);
            editTextCode.setInputType(InputType.TYPE_CLASS_NUMBER);

            editTextCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        if (!editTextCode.getText().toString().isEmpty()) {
                            // More than ten characters are replaced by ten nines. setText fires
                            // this watcher again, and the second pass sees exactly ten characters
                            // and keeps them.
                            if (editTextCode.getText().toString().length() > 10)
                                editTextCode.setText("9999999999");

                            if (Integer.parseInt(editTextCode.getText().toString()) < 0)
                                editTextCode.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            textRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remove clears the field first. If no id is selected, userId stays 0 and is
                    // still sent.
                    editTextCode.setText("");
                    flashTextBackground(textRemove);

                    int userId = 0;
                    if (!idSpinner.getSelectedItem().toString().equals("")) {
                        userId = Integer.parseInt(idSpinner.getSelectedItem().toString());
                    }
                    NetworkManager.removeUserCode(getActivity(), getCurrentSensor().getDevice().uid, userId);
                }
            });

            textGet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flashTextBackground(textGet);

                    // Capture is switched off for the first request, so any reply to it is
                    // ignored. The retry three seconds later switches capture on, and only the
                    // code that follows it fills the field.
                    codeCaptureEnabled = false;
                    if (idSpinner.getSelectedItem().toString().isEmpty())
                        return;

                    editTextCode.setText("");

                    final int userId = Integer.parseInt(idSpinner.getSelectedItem().toString());

                    NetworkManager.requestUserCodeGet(getActivity(), getCurrentSensor().getDevice().uid, userId);

                    new CountDownTimer(3000, 1000) {
                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {
                            codeCaptureEnabled = true;
                            NetworkManager.requestUserCodeGet(getActivity(), getCurrentSensor().getDevice().uid, userId);
                        }
                    }.start();
                }
            });

            textSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flashTextBackground(textSet);
                    // 如果不包含數字的時候 不執行
                    if (editTextCode.getText().toString().equals("- - - -") ||
                            editTextCode.getText().toString().length() < 4 ||
                            idSpinner.getSelectedItem().toString().length() == 0) return;

                    // The checks above reject a field shorter than four characters, the "- - - -"
                    // placeholder (seven characters, so the length test alone would pass it) and
                    // an empty selection.
                    int deviceUid = getCurrentSensor().getDevice().uid;
                    int userId = Integer.parseInt(idSpinner.getSelectedItem().toString());
                    String newCode = editTextCode.getText().toString();

                    // The code goes out as the typed string with the device uid and the selected
                    // user id.
                    NetworkManager.putUserCode(getActivity(), deviceUid, userId, newCode);
                }
            });

        } else if (Global_Value.GatewayVersionInt >= 2
                && getCurrentSensor().getChannel().functype == 31) {

            // Handler set for gateways version 2 and higher on functype 31. Codes are sent as
            // lists of character codes, and a Get refreshes the whole device, whose reply arrives
            // as cmd 213.
            if (!isIzbModule) {
                layout14.setVisibility(View.VISIBLE);
                editTextCode.setInputType(InputType.TYPE_CLASS_NUMBER);


                int maxCodeCount = getCurrentSensor().getDevice().zwaveInfo.usercodeInfo.supported_users;


                editTextCode.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            if (!editTextCode.getText().toString().isEmpty()) {
                                if (editTextCode.getText().toString().length() > 10)
                                    editTextCode.setText("9999999999");

                                if (Integer.parseInt(editTextCode.getText().toString()) < 0)
                                    editTextCode.setText("");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Tapping the field clears the "- - - -" placeholder so the user can type straight
                // away.
                editTextCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editTextCode.getText().toString().equals("- - - -")) {
                            editTextCode.setText("");
                        }
                    }
                });

                textRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        flashTextBackground(textRemove);
                        if (idSpinner.getSelectedItem().toString().equals("")) return;

                        int userId = Integer.parseInt(idSpinner.getSelectedItem().toString());
                        int deviceUid = getCurrentSensor().getDevice().uid;
                        // Remove sends the selected user id with zeros in every remaining
                        // argument, then shows the placeholder.
                        NetworkManager.setUserCode(getActivity(), deviceUid, getCurrentSensor().getDevice().home_id, userId, 0, 0, 0, 0, 0);

                        editTextCode.setText("- - - -");
                    }
                });

                textGet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        flashTextBackground(textGet);
                        if (idSpinner.getSelectedItem().toString().isEmpty())
                            return;

                        // Get only records which id is wanted and asks for the whole device.
                        // statusReceiver picks that user's code out of the refreshed list when cmd
                        // 213 arrives.
                        pendingUserId = Integer.parseInt(idSpinner.getSelectedItem().toString());


                        NetworkManager.getOneDevice(getActivity(), getCurrentSensor().getDevice().uid, getCurrentSensor().getDevice().home_id);

                    }
                });

                textSet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        flashTextBackground(textSet);
                        String code_str = editTextCode.getText().toString();

                        // Same acceptance rule as the older path: at least four characters, not
                        // the placeholder, and a selected id.
                        if (code_str.equals("- - - -") || code_str.length() < 4 ||
                                idSpinner.getSelectedItem().toString().length() == 0) return;

                        int deviceUid = getCurrentSensor().getDevice().uid;
                        int userId = Integer.parseInt(idSpinner.getSelectedItem().toString());

                        // Each character becomes its character code, so "1234" becomes [49, 50,
                        // 51, 52].
                        ArrayList<Integer> ucs = new ArrayList<>();

                        for (int i = 0; i < code_str.length(); i++)
                            ucs.add((int) code_str.charAt(i));

                        NetworkManager.setUserCodeList(getActivity(), deviceUid, getCurrentSensor().getDevice().home_id, userId, 1, ucs);
                    }
                });


            } else {
                // Handler set for isIzbModule devices. Each command locks the buttons for five
                // seconds, codes are sent hex-encoded, and Remove-all plus the name editor become
                // available. textSetting is hidden here but still gets a click listener below.
                textSetting.setVisibility(View.INVISIBLE);
                layout14.setVisibility(View.VISIBLE);
                editTextCode.setInputType(InputType.TYPE_CLASS_NUMBER);


                editTextCode.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            // Input over ten characters is rolled back to the previous text with
                            // the cursor at the end. Because lastCode is updated after every pass,
                            // it never holds more than ten characters.
                            if (editTextCode.getText().toString().length() > 10) {
                                editTextCode.setText(lastCode);
                                editTextCode.setSelection(editTextCode.getText().toString().length());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        lastCode = editTextCode.getText().toString();


                    }
                });


                // Tapping the field clears the "- - - -" placeholder and moves the cursor to the
                // end.
                editTextCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editTextCode.getText().toString().equals("- - - -")) {
                            editTextCode.setText("");
                            editTextCode.setSelection(editTextCode.getText().toString().length());
                        }
                    }
                });

                textRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing is sent while the previous command's five-second lock is
                        // running.
                        if (buttonsLocked) return;
                        if (idSpinner.getSelectedItem().toString().length() == 0) return;


                        editTextCode.setText("- - - -");
                        editTextCode.setSelection(editTextCode.getText().toString().length());


                        lockCodeButtons();

                        int userId = Integer.parseInt(idSpinner.getSelectedItem().toString());
                        int deviceUid = getCurrentSensor().getDevice().uid;
                        // Remove sends the selected user id after the field has been reset to the
                        // placeholder.
                        NetworkManager.sendZigbeePayload(getActivity(), deviceUid, getCurrentSensor().getDevice().home_id, userId);
                    }
                });

                textGet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (buttonsLocked) return;
                        if (idSpinner.getSelectedItem().toString().isEmpty())
                            return;

                        lockCodeButtons();

                        // The id is recorded before the request, so the cmd 213 reply can be
                        // matched against it.
                        pendingUserId = Integer.parseInt(idSpinner.getSelectedItem().toString());
                        NetworkManager.sendZigbeeOff(getActivity(), getCurrentSensor().getDevice().uid, getCurrentSensor().getDevice().home_id, pendingUserId);

                        editTextCode.setText("- - - -");
                        editTextCode.setSelection(editTextCode.getText().toString().length());

                        // If no cmd 213 reply cancels this timer within ten seconds, a retry toast
                        // is shown; the field keeps the placeholder.
                        usercodeTimer = new CountDownTimer(10000, 1000) {
                            @Override
                            public void onTick(long l) {

                            }

                            @Override
                            public void onFinish() {
                                Toast.makeText(getActivity(), R.string.string_message_yale_retry, Toast.LENGTH_LONG).show();
                            }
                        }.start();
                    }
                });

                textSet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (buttonsLocked) return;

                        String code_str = editTextCode.getText().toString();
                        editTextCode.setSelection(editTextCode.getText().toString().length());

                        // Codes must be four to ten characters long and an id must be selected.
                        if (code_str.length() < 4 || code_str.length() > 10 ||
                                idSpinner.getSelectedItem().toString().length() == 0) return;

                        lockCodeButtons();

                        if (code_str.equals("- - - -")) return;
                        int deviceUid = getCurrentSensor().getDevice().uid;
                        int userId = Integer.parseInt(idSpinner.getSelectedItem().toString());


                        // Each character's code is appended in hex, so "1234" becomes "31323334"
                        // and is sent with length 4.
                        String hexCode = "";
                        for (int i = 0; i < code_str.length(); i++)
                            hexCode += (Integer.toHexString((int) code_str.charAt(i)));

                        NetworkManager.sendZigbeeCommand(getActivity(),
                                deviceUid,
                                getCurrentSensor().getDevice().home_id,
                                userId,
                                code_str.length(),
                                hexCode);
                    }
                });

                // The Remove-all row is shown only for this handler set.
                layoutUsercode2.setVisibility(View.VISIBLE);

                textRemoveAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


                        builder.setMessage(R.string.string_message_yale_clear);
                        builder.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The lock is checked when OK is pressed, not when the dialog
                                // opens, so an OK during a running lock does nothing.
                                if (buttonsLocked) return;
                                lockCodeButtons();

                                int deviceUid = getCurrentSensor().getDevice().uid;
                                NetworkManager.sendZigbeeDefault(getActivity(), deviceUid, getCurrentSensor().getDevice().home_id);

                                editTextCode.setText("");
                            }
                        });

                        builder.setNegativeButton(R.string.string_button_cancel, null);

                        builder.create().show();
                    }
                });

                // Opens the 30-row name editor for user-code ids.
                textSetting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUserIdDialog30();
                    }
                });
            }
        }


    }

    /**
     * Wires the three name-editor buttons: cards open the 40-row dialog, fingerprints the 20-row
     * one and user codes the 30-row one.
     */
    private  void setupUserCodeButtons(){
        textCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserIdDialog40();

            }
        });

        textFinger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserIdDialog20();
            }
        });

        textUsercode2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserIdDialog30();
            }
        });
    }

    /**
     * Fades both button rows and sets buttonsDimmed for five seconds. Any running dim timer is
     * cancelled first, so a new tap restarts the full five-second window.
     */
    private void dimControlButtons(){

        layoutBtnOn.setAlpha(0.75f);
        layoutBtnOff.setAlpha(0.75f);

        buttonsDimmed = true;

        if(dimTimer!=null){
            dimTimer.cancel();
        }

        dimTimer =  new CountDownTimer(5000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                buttonsDimmed = false;
                layoutBtnOn.setAlpha(1f);
                layoutBtnOff.setAlpha(1f);
            }

        }.start();
    }

    /**
     * Greys the four code buttons and sets buttonsLocked for five seconds. A running lock timer is
     * cancelled first, so each command gets a full window of its own.
     */
    private void lockCodeButtons(){

        textRemove.setBackgroundResource(R.drawable.bg_edittext_gray2);

        textGet.setBackgroundResource(R.drawable.bg_edittext_gray2);
        textSet.setBackgroundResource(R.drawable.bg_edittext_gray2);
        textRemoveAll.setBackgroundResource(R.drawable.bg_edittext_gray2);

        buttonsLocked = true;

        if(lockTimer!=null){
            lockTimer.cancel();
        }

        lockTimer =  new CountDownTimer(5000, 500) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                buttonsLocked = false;

                textRemove.setBackgroundResource(R.drawable.bg_edittext_gray);
                textGet.setBackgroundResource(R.drawable.bg_edittext_gray);
                textSet.setBackgroundResource(R.drawable.bg_edittext_gray);
                textRemoveAll.setBackgroundResource(R.drawable.bg_edittext_gray);
            }

        }.start();
    }

    /**
     * Empty hook called after the back controls have saved and before dismiss. Code that creates
     * this fragment can override it to react to the save.
     */
    public void onSaveDone() { }

    /**
     * Chooses the header image from newValue. For functype 31 it uses the lock or custom icon;
     * otherwise it uses a threshold of 20 with per-functype images. flag is only passed on to
     * updateMeterIcon.
     */
    public void updateStatusImage(int newValue, int newFunctype, Boolean flag) {
        // Curtain devices keep the image set by refreshCurtainState, and functype 50 channels are
        // never redrawn here.
        if ( getCurrentSensor().getDevice().isPan06_curtain)   return;
        if (getCurrentSensor().getChannel().functype == 50) return;


        // The lock branch tests the channel's own functype, while the branches below use the
        // newFunctype argument.
        if (getCurrentSensor().getChannel().functype == 31) {
            //如果有設定新的icon時
            if (!iconView.getTag().equals("")) {
                // With a custom icon, any non-zero value counts as on, so both 255 and 1 show the
                // on form.
                if (newValue != 0x00) {
                    updateMeterIcon("on", flag);
                }
                else {
                    updateMeterIcon("off", flag);
                }
            } else {

                this.iconImage.setImageDrawable(null);

                // Without a custom icon, forSiSolar devices flagged isPac01_lock show socket
                // images, and all other lock channels show locked for non-zero and unlocked for 0.
                if(Global_Value.forSiSolar && getCurrentSensor().getDevice().isPac01_lock){
                    if (newValue != 0x00) {
                        iconImage.setImageResource(R.drawable.g_socket_onoff_02);
                    } else
                        iconImage.setImageResource(R.drawable.g_socket_onoff_01);
                } else {
                    if (newValue != 0x00) {
                        iconImage.setImageResource(R.drawable.g_doorlock);
                    } else {
                        iconImage.setImageResource(R.drawable.g_doorunlock);
                    }
                }
            }

        } else if (newValue < 20) {
            // Values below 20 count as off: 19 shows the off image and 20 the on image. The
            // generic off image is set first and is replaced below for functypes 23, 36 and 22.
            this.iconImage.setImageResource(R.drawable.g_meter_off);
            // Functype 23 uses the custom off icon if one is chosen; otherwise a socket image,
            // with the "all socket" variant for uid 510 on gateways below version 2.
            if (newFunctype == 23) {
                //如果有設定新的icon時
                if (!iconView.getTag().equals("")) {

                    updateMeterIcon("off", flag);
                } else {
                    this.iconImage.setImageDrawable(null);
                    if (getCurrentSensor().getDevice().uid == 510 && Global_Value.GatewayVersionInt < 2) {
                        this.iconImage.setImageResource(R.drawable.g_allsocket_onoff_01);
                    } else {
                        this.iconImage.setImageResource(R.drawable.g_socket_onoff_01);
                    }
                }
            }

            // Functype 36 always uses the valve images; a chosen custom icon is not applied to it
            // here.
            if (newFunctype == 36) {
                iconImage.setImageResource(R.drawable.g_valveswitchoff);
            }

            if (newFunctype == 22) {
                if (!iconView.getTag().equals("")) {
                    updateMeterIcon("off", flag);
                } else {
                    this.iconImage.setImageDrawable(null);
                    iconImage.setImageResource(R.drawable.g_meter_switchoff);
                }
            }
        } else {
            // Values of 20 and above show the generic on image first, then the same per-functype
            // overrides as the off branch, using the on forms.
            this.iconImage.setImageResource(R.drawable.g_meter_on);

            if (newFunctype == 23) {
                //如果有設定新的icon時
                if (!iconView.getTag().equals("")) {
                    updateMeterIcon("on", flag);
                } else {

                    this.iconImage.setImageDrawable(null);
                    if (getCurrentSensor().getDevice().uid == 510 && Global_Value.GatewayVersionInt < 2) {
                        this.iconImage.setImageResource(R.drawable.g_allsocket_onoff_02);
                    } else
                        this.iconImage.setImageResource(R.drawable.g_socket_onoff_02);
                }
            }

            if (newFunctype == 36) {
                iconImage.setImageResource(R.drawable.g_valveswitchon);
            }

            if (newFunctype == 22) {
                //如果有設定新的icon時
                if (!iconView.getTag().equals("")) {
                    updateMeterIcon("on", flag);
                } else {
                    this.iconImage.setImageDrawable(null);
                    iconImage.setImageResource(R.drawable.g_meter_switchon);
                }


            }
        }
    }



    /**
     * Opens a grid of the given icon names, with a default entry added in front. The dialog is
     * stored in iconDialog so a grid item can close it.
     */
    public void showIconChooser(final ArrayList<String> mIconNames) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View dialogView = (LayoutInflater.from(getActivity())).inflate(R.layout.dialog_icon_choose, null);
        final GridView iconsGrid = (GridView) dialogView.findViewById(R.id.icon_grid);

        iconsGrid.setAdapter(new IconGridAdapter(getActivity(), mIconNames));

        builder.setView(dialogView);
        iconDialog = builder.show();
    }

    /**
     * Grid adapter for the icon chooser. Position 0 is the functype's default icon, and position n
     * is iconNames[n - 1]. Picking an item updates iconView and its tag at once; saving happens
     * only when the screen is left through a back control.
     */
    class IconGridAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<String> icons;


        public IconGridAdapter(Context context, ArrayList<String> iconNames) {
            this.context = context;
            this.icons = iconNames;
        }

        @Override
        public int getCount() {
            // One extra cell for the default icon, so eight names give nine cells.
            return icons.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            // getItem is unused by the click handling, which reads the icon list by position
            // directly, so returning null here is enough.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            View itemView;

            // Each call inflates a new item view; convertView is not reused. The grid is small
            // enough that this costs little.
            if (position == 0) {
                itemView = (LayoutInflater.from(getActivity())).inflate(R.layout.item_room_icon, viewGroup, false);
                ImageView imageIcon = (ImageView) itemView.findViewById(R.id.Image);

                if (imageIcon.getLayoutParams() != null) {
                    HomeUtils.scaleViewHeight(context, imageIcon);
                }

                imageIcon.setImageResource(HomeUtils.getDrawableId(context, getIconName(context, getCurrentSensor().getChannel().functype), "icon_meter"));

                imageIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        iconDialog.dismiss();
                        iconView.setImageResource(HomeUtils.getDrawableId(context,
                                getIconName(context, getCurrentSensor().getChannel().functype), "icon_meter"));

                        // An empty tag means "no custom icon": updateStatusImage then falls back
                        // to the built-in images, and saveSensorConfig stores an empty icon_name.
                        iconView.setTag("");
                        // The preview is redrawn from the channel's stored basicvalue, not from
                        // currentValue.
                        updateStatusImage(getCurrentSensor().getChannel().basicvalue, getCurrentSensor().getChannel().functype, true);


                    }
                });



            } else {
                itemView = (LayoutInflater.from(getActivity())).inflate(R.layout.item_room_icon, viewGroup, false);
                ImageView imageIcon = (ImageView) itemView.findViewById(R.id.Image);

                if (imageIcon.getLayoutParams() != null) {
                    HomeUtils.scaleViewHeight(context, imageIcon);
                }

                // Cell n shows the name at index n - 1, so cell 1 is "g_meter_1_on".
                imageIcon.setImageResource(HomeUtils.getDrawableId(context, icons.get(position - 1), "icon_meter"));

                imageIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        iconDialog.dismiss();
                        iconView.setImageResource(HomeUtils.getDrawableId(context, icons.get(position - 1), "icon_meter"));
                        // The full name, for example "g_meter_3_on", becomes the tag.
                        // updateMeterIcon later trims it to "g_meter_3_" and adds "on" or "off".
                        iconView.setTag(icons.get(position - 1));

                        updateStatusImage(getCurrentSensor().getChannel().basicvalue, getCurrentSensor().getChannel().functype, true);

                    }
                });

            }

            return itemView;
        }
    }

    //Status
    public void updateStatusText(int watt) {
        // Writes the status text from currentValue or watt, depending on functype. Curtain devices
        // keep the text set by refreshCurtainState.
        if (getCurrentSensor().getDevice().isPan06_curtain) return;

        String showText = "";
        if (getCurrentSensor().getChannel().functype == 23
                || getCurrentSensor().getChannel().functype == 36
                || getCurrentSensor().getChannel().functype == 31) {

            if (getCurrentSensor().getChannel().functype == 31) {

                // Stops the refresh spin if the battery and status fields are both filled; the
                // status is refilled below.
                stopStatusAnimation();

                String lockStr = getString(R.string.sensor_status_doorlock_lock);
                String unlockStr = getString(R.string.sensor_status_doorlock_unlock);
                String userStr = getString(R.string.string_UI_user);
                String unknownStr = getString(R.string.sensor_status_doorlock_unknown);

                // On gateways below version 2, a sensorvalue above 10 adds the user number
                // sensorvalue / 10 before the unlock text, so 35 becomes "User 3 Unlock" with the
                // string resources' wording.
                if (Global_Value.GatewayVersionInt < 2) {
                    if (getCurrentSensor().getChannel().sensorvalue > 10)
                        unlockStr = userStr + " " + (getCurrentSensor().getChannel().sensorvalue / 10) + " " + unlockStr;
                }

                // Exactly 0xFF reads as locked and exactly 0 as unlocked; any other value, such as
                // 100, shows the unknown text. Both statusText and doorlockStatus are set, the
                // latter on the isIzbModule status row.
                if (currentValue == 0xFF) {
                    statusText.setText(lockStr);
                    doorlockStatus.setText(lockStr);
                } else if (currentValue == 0x00) {
                    statusText.setText(unlockStr);
                    doorlockStatus.setText(unlockStr);
                } else {
                    statusText.setText(unknownStr);
                    doorlockStatus.setText(unknownStr);
                }

            }


            if (getCurrentSensor().getChannel().functype == 23 || getCurrentSensor().getChannel().functype == 36) {

                String onStr = getString(R.string.sensor_status_on);
                String offStr = getString(R.string.sensor_status_off);

                // isPac01_lock devices swap the on/off words for the lock/unlock words, keeping
                // the same mapping: non-zero shows lock.
                if (getCurrentSensor().getDevice().isPac01_lock) {
                    onStr = getString(R.string.sensor_status_doorlock_lock);
                    offStr = getString(R.string.sensor_status_doorlock_unlock);
                }


                // Unlike the icon threshold of 20, the text treats every non-zero value as on.
                if (currentValue != 0x00)
                    showText = onStr;
                else
                    showText = offStr;

                statusText.setText(showText);
            }


            //pab04
            if (getCurrentSensor().getDevice().isPab04) {
                // isPab04 devices replace that text with the channel's stored meter.watt in
                // tenths, so 125 becomes "12.5 Gal". The watt argument is not used for them.
                float litre = getCurrentSensor().getChannel().meter.watt / 10.0f;
                showText = String.valueOf(litre) + " Gal";
                statusText.setText((showText));
            }

        } else {
            // All other functypes show watt in tenths plus the unit, so 1234 becomes "123.4"
            // followed by the unit text.
            statusText.setText((String.format("%s%s", watt / 10.0f, Sensor.getUnit(getCurrentSensor().getChannel().functype, getCurrentSensor().getChannel().sensorunit))));
        }
    }

    /**
     * Setup order matters: currentValue must be loaded before initIconView draws from it, and
     * isIzbModule must be set before the layout sizing, the click handlers and the code and
     * doorlock setup read it. setupCurtainControls comes last so its listeners replace earlier
     * ones.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadCurrentValue();
        applyDeviceVisibility();
        checkIzbModule();
        applyLayoutSizes();
        setupEventLogger();
        initIconView();
        applyUid510Icons();
        hideLayoutForFunctype50();
        setupLowBatteryBox();
        setupClickHandlers();
        setupCodeEditor();
        hideLayout15();
        setupPan27Layout();
        setupCodeSpinnerAndInput();
        setupDoorlockStatusButton();
        setupUserCodeButtons();
        setupCurtainControls();
    }

    /**
     * Only inflates the layout and binds views to fields. Nothing depends on the sensor yet; that
     * work waits for onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sensor_fragment_meter, container, false);

        layout1 = (LinearLayout) view.findViewById(R.id.layout1);
        layout2 = (LinearLayout) view.findViewById(R.id.layout2);
        layout3 = (LinearLayout) view.findViewById(R.id.layout3);
        layout4 = (LinearLayout) view.findViewById(R.id.layout4);
        layout5 = (LinearLayout) view.findViewById(R.id.layout5);
        layout6 = (LinearLayout) view.findViewById(R.id.layout6);
        layout8 = (LinearLayout) view.findViewById(R.id.layout8);
        layout10 = (LinearLayout) view.findViewById(R.id.layout10);
        layout14 = (LinearLayout) view.findViewById(R.id.layout14);
        layout15 = (LinearLayout) view.findViewById(R.id.layout15);
        layout16 = (LinearLayout) view.findViewById(R.id.layout16);
        layout20 = (LinearLayout) view.findViewById(R.id.layout20);
        layoutBtnOn = (LinearLayout) view.findViewById(R.id.layout_btn_on);
        layoutBtnOff = (LinearLayout) view.findViewById(R.id.layout_btn_off);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);

        listView = (LoggerListView) view.findViewById(R.id.listView);

        textRoom = (TextView) view.findViewById(R.id.text_room);
        textEvent = (TextView) view.findViewById(R.id.text_event);
        textSwitchSetting = (TextView) view.findViewById(R.id.text_switch_setting);
        textInfo = (TextView) view.findViewById(R.id.text_info);
        textConfig = (TextView) view.findViewById(R.id.text_config);
        textUsercode = (TextView) view.findViewById(R.id.text_usercode);
        textNotification = (TextView) view.findViewById(R.id.text_notification);
        textToggle = (TextView) view.findViewById(R.id.text_toggle);
        textPush = (TextView) view.findViewById(R.id.text_push);
        textSwitch = (TextView) view.findViewById(R.id.text_switch);
        textId = (TextView) view.findViewById(R.id.text_id);
        textCode = (TextView) view.findViewById(R.id.text_code);
        textRemove = (TextView) view.findViewById(R.id.text_remove);
        textGet = (TextView) view.findViewById(R.id.text_get);
        textSet = (TextView) view.findViewById(R.id.text_set);
        textRemoveAll = (TextView) view.findViewById(R.id.text_remove_all);
        textSetting = (TextView) view.findViewById(R.id.text_setting);
        textPan26 = (TextView) view.findViewById(R.id.text_pan26);
        textPan26Message = (TextView) view.findViewById(R.id.text_pan26_message);
        textPan26SmartButton = (TextView) view.findViewById(R.id.text_pan26_smart_button);
        textPan26Switch = (TextView) view.findViewById(R.id.text_pan26_switch);
        textPan26Dimmer = (TextView) view.findViewById(R.id.text_pan26_dimmer);
        textPan26Curtain = (TextView) view.findViewById(R.id.text_pan26_curtain);
        textDoorlockStatus = (TextView) view.findViewById(R.id.text_doorlock_status);
        doorlockStatus = (TextView) view.findViewById(R.id.doorlock_status);
        textDoorlockBattery = (TextView) view.findViewById(R.id.text_doorlock_battery);
        doorlockBattery = (TextView) view.findViewById(R.id.doorlock_battery);
        textUsername = (TextView) view.findViewById(R.id.text_username);
        textCard = (TextView) view.findViewById(R.id.text_card);
        textFinger = (TextView) view.findViewById(R.id.text_finger);
        textUsercode2 = (TextView) view.findViewById(R.id.text_usercode2);

        detailLayout = (LinearLayout) view.findViewById(R.id.detail_layout);
        layoutEvent = (LinearLayout) view.findViewById(R.id.layout_event);
        layoutSwitchSetting = (LinearLayout) view.findViewById(R.id.layout_switch_setting);
        layoutInfo = (LinearLayout) view.findViewById(R.id.layout_info);
        layoutConfig = (LinearLayout) view.findViewById(R.id.layout_config);
        layoutUsercode = (LinearLayout) view.findViewById(R.id.layout_usercode);
        layoutPan26 = (LinearLayout) view.findViewById(R.id.layout_pan26);
        layoutUsername = (LinearLayout) view.findViewById(R.id.layout_username);
        layoutNotification = (LinearLayout) view.findViewById(R.id.layout_notification);
        eventDetail = (LinearLayout) view.findViewById(R.id.event_detail);
        switchSettingDetail = (LinearLayout) view.findViewById(R.id.switch_setting_detail);
        infoDetail = (LinearLayout) view.findViewById(R.id.info_detail);
        configDetail = (LinearLayout) view.findViewById(R.id.config_detail);
        usercodeDetail = (LinearLayout) view.findViewById(R.id.usercode_detail);
        usernameDetail = (LinearLayout) view.findViewById(R.id.username_detail);
        layoutUsercode1 = (LinearLayout) view.findViewById(R.id.layout_usercode_1);
        layoutUsercode2 = (LinearLayout) view.findViewById(R.id.layout_usercode_2);
        notificationDetail = (LinearLayout) view.findViewById(R.id.notification_detail);
        pan26Detail = (LinearLayout) view.findViewById(R.id.pan26_detail);

        layoutToggle = (LinearLayout) view.findViewById(R.id.layout_toggle);
        layoutPush = (LinearLayout) view.findViewById(R.id.layout_push);
        layoutSwitch = (LinearLayout) view.findViewById(R.id.layout_switch);
        layoutPan26SmartButton = (LinearLayout) view.findViewById(R.id.layout_pan26_smart_button);
        layoutPan26Switch = (LinearLayout) view.findViewById(R.id.layout_pan26_switch);
        layoutPan26Dimmer = (LinearLayout) view.findViewById(R.id.layout_pan26_dimmer);
        layoutPan26Curtain = (LinearLayout) view.findViewById(R.id.layout_pan26_curtain);


        btnEvent = (ImageView) view.findViewById(R.id.btn_event);
        btnSwitchSetting = (ImageView) view.findViewById(R.id.btn_switch_setting);

        btnInfo = (ImageView) view.findViewById(R.id.btn_info);
        btnConfig = (ImageView) view.findViewById(R.id.btn_config);
        btn2 = (ImageView) view.findViewById(R.id.btn2);
        btn1 = (ImageView) view.findViewById(R.id.btn1);
        btnNotification = (ImageView) view.findViewById(R.id.btn_notification);
        btnUsercode = (ImageView) view.findViewById(R.id.btn_usercode);
        btnUsername = (ImageView) view.findViewById(R.id.btn_username);
        btnPan26 = (ImageView) view.findViewById(R.id.btn_pan26);
        btnDoorlockStatus = (ImageView) view.findViewById(R.id.btn_doorlock_status);

        // These ids come from a library R class rather than the app's own R, so the layout must
        // define them under those ids.
        iconView = (ImageView) view.findViewById(com.zenvivio.libm2m.R.id.icon);
        sensorTitle = (EditText) view.findViewById(R.id.sensor_title);
        editTextCode = (EditText) view.findViewById(R.id.editText_code);

        scrollView = (ScrollView) view.findViewById(com.zenvivio.libm2m.R.id.scrollView);

        checkbox = (CheckBox) view.findViewById(com.zenvivio.libm2m.R.id.checkbox);

        idSpinner = (Spinner) view.findViewById(R.id.spinner_id);
        return view;
    }

    /**
     * Stops listening and cancels all three timers, so no timer callback or broadcast touches the
     * views while the fragment is paused.
     */
    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
        if (usercodeTimer != null) {
            usercodeTimer.cancel();
        }

        if(dimTimer!=null){
            dimTimer.cancel();
        }

        if(lockTimer!=null){
            lockTimer.cancel();
        }

        super.onPause();
    }

    /**
     * Registers for ACTION_TAG broadcasts only while resumed.
     */
    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter(ACTION_TAG);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, filter);

        // Clears the dim and lock states left by the timers cancelled in onPause, in every build.
        buttonsDimmed = false;
        layoutBtnOn.setAlpha(1f);
        layoutBtnOff.setAlpha(1f);

        buttonsLocked = false;
        textRemove.setBackgroundResource(R.drawable.bg_edittext_gray);

        textGet.setBackgroundResource(R.drawable.bg_edittext_gray);
        textSet.setBackgroundResource(R.drawable.bg_edittext_gray);
        textRemoveAll.setBackgroundResource(R.drawable.bg_edittext_gray);
    }

    /**
     * Handles broadcasts by their "cmd" extra. 56 refreshes the key mode, 208 delivers a requested
     * code, 238 shows a result toast, 213 delivers the refreshed user-code list, and 209 is
     * ignored. Any other value is treated as a value update.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "cmd" extra reads as 0 and falls through to the value-update branch.
            int flag = intent.getIntExtra("cmd", 0);

            if (flag == 56) {

                try{
                    // Re-reads the stored key type after the device has been refreshed. Any
                    // exception, for example a device without key types, is swallowed and leaves
                    // the highlight unchanged.
                    keyType = (int) getCurrentSensor().getDevice().pan27Info.key_type[getCurrentSensor().getChannel().chid - 1];
                    highlightKeyType();
                }catch (Exception ex){
                }

            } else if (flag == 208) {
                String usercode = intent.getStringExtra("code");
                // The code is shown only while capture is enabled, which the older gateway's Get
                // turns on for its second request.
                if (codeCaptureEnabled)
                    editTextCode.setText(usercode);
            } else if (flag == 238) {
                try{
                    int deviceUid = intent.getIntExtra("uid", 0);
                    int chid = intent.getIntExtra("chid", 0);
                    int statusCode = intent.getIntExtra("eventcode", 0);

                    // Results for other devices or channels are ignored.
                    if(deviceUid != getCurrentSensor().getDevice().uid || chid != getCurrentSensor().getChannel().chid) return;

                    Toast t;
                    // Three listed eventcodes show the retry toast and three others the done
                    // toast; every other code returns without a toast.
                    switch (statusCode){
                        case 4035:
                        case 4037:
                        case 4039:
                            t = Toast.makeText(getActivity(), R.string.string_message_yale_retry, Toast.LENGTH_SHORT);
                            break;
                        case 4034:
                        case 4036:
                        case 4038:
                            t = Toast.makeText(getActivity(), R.string.string_message_done, Toast.LENGTH_SHORT);
                            break;
                        default:
                            return;
                    }

                    t.show();
                }catch (Exception ex){
                    ex.printStackTrace();
                }


            } else if (flag == 213) {

                // Protocol 3 reads the zigbee user-code list; all other protocols read the zwave
                // user list.
                if (getCurrentSensor().getInterface().protocol == 3) {
                    for (ZigbeeUsercodeInfo info : getCurrentSensor().getDevice().getZigbeeInfo().usercodeInfos) {

                        // The Get timeout is cancelled as soon as the list holds any entry, before
                        // the pending id is checked, so even a list without a match suppresses the
                        // ten-second retry toast.
                        if(usercodeTimer!=null){
                            usercodeTimer.cancel();
                        }

                        // Entries for other users are skipped. With pendingUserId at 0 nothing
                        // matches, so a list that was not requested leaves the field alone.
                        if (pendingUserId != info.user_id)
                            continue;

                        pendingUserId = 0;

                        // An empty code for the requested user resets the field to the placeholder
                        // and asks the user to retry.
                        if (info.usercode.isEmpty()) {

                            editTextCode.setText("- - - -");
                            editTextCode.setSelection(editTextCode.getText().toString().length());

                            // The toast is posted to the UI thread through the activity, so
                            // getActivity() must still be non-null when this broadcast arrives.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), R.string.string_message_yale_retry, Toast.LENGTH_LONG).show();
                                }
                            });

                        } else {
                            editTextCode.setText(info.usercode);
                            editTextCode.setSelection(editTextCode.getText().toString().length());
                        }
                        // only the first matching entry is handled
                        break;
                    }
                } else {
                    // Zwave path: a matching user's code is shown only if it is four to ten
                    // characters long; otherwise the placeholder appears.
                    for (UsercodeUser usercodeUser : getCurrentSensor().getDevice().getZwaveInfo().usercodeInfo.users) {
                        if (pendingUserId == usercodeUser.user_id) {
                            // As for zigbee, cleared on match, so later list broadcasts leave the
                            // field alone until the next get.
                            pendingUserId = 0;
                            if (!usercodeUser.usercode.isEmpty() && usercodeUser.usercode.length() <= 10 && usercodeUser.usercode.length() >= 4)
                                editTextCode.setText(usercodeUser.usercode);
                            else
                                editTextCode.setText("- - - -");
                            break;
                        }

                        // Runs for each non-matching user that comes before a match. An empty
                        // field gets the placeholder, while text the user already typed is kept.
                        if (editTextCode.getText().toString().isEmpty()) {
                            editTextCode.setText("- - - -");
                        }
                    }
                }
                // After either list is processed, the battery field is refreshed and the refresh
                // spin may stop, once the status text is also present.
                doorlockBattery.setText(getCurrentSensor().getDevice().battery + "%");

                stopStatusAnimation();


            } else if (flag == 209) {
                // nothing to do for this command
            } else {
                // Missing extras read as 0, so a broadcast without "uid" or "chid" fails the
                // device and channel check below.
                int newValue = intent.getIntExtra("basicvalue", 0);
                int newSensorValue = intent.getIntExtra("sensorvalue", 0);
                int eventcode = intent.getIntExtra("eventcode", 0);
                int chid = intent.getIntExtra("chid", 0);
                int deviceUid = intent.getIntExtra("uid", 0);
                int watt = intent.getIntExtra("watt", 0);
                int fscode = 0;

                // Eventcodes above 9999 are reduced by integer division by 1000 for the second
                // switch, so 4010123 becomes 4010. Codes of 9999 or less leave fscode at 0, so at
                // most one of the two switches handles any event.
                if(eventcode > 9999) {
                    fscode = eventcode;
                    fscode /= 1000;
                }

                // uid and channel check
                if (chid != getCurrentSensor().getChannel().chid || deviceUid != getCurrentSensor().getDevice().uid)
                    return;

                // Unlisted eventcodes change nothing in the first switch.
                switch (eventcode) {
                    case 4804:
                        // For this code a basicvalue of 0 falls back to sensorvalue, so basicvalue
                        // 0 with sensorvalue 255 sets currentValue to 255.
                        if (newValue != 0) {
                            currentValue = newValue;
                        } else {
                            currentValue = newSensorValue;
                        }
                        updateStatusImage(currentValue, getCurrentSensor().getChannel().functype, true);
                        updateStatusText(watt);
                        break;
                    case 5002:
                    case 5102:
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
                        // For these codes basicvalue is taken as the new value, even when it is 0.
                        currentValue = newValue;
                        updateStatusImage(currentValue, getCurrentSensor().getChannel().functype, true);
                        // Functype 22 channels redraw only the image for eventcodes 5002 and 5102;
                        // their status text is left as it was.
                        if(getCurrentSensor().getChannel().functype == 22 &&
                                (eventcode == 5002 || eventcode == 5102)){

                        } else {
                            updateStatusText(watt);
                        }
                        break;
                }

                // Long eventcodes whose thousands prefix is in the 4005–4020 range update the
                // value, the image and the text, just like the short codes above.
                switch (fscode) {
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
                        currentValue = newValue;
                        updateStatusImage(currentValue, getCurrentSensor().getChannel().functype, true);
                        updateStatusText(watt);
                        break;
                }

            }
        }
    };

    /**
     * Spinner adapter that shows each item string in the usercode item layout, for both the closed
     * spinner and the drop-down.
     */
    public static class UsercodeSpinnerAdapter extends ArrayAdapter<String> {
        String[] items = new String[]{};
        Context context;

        public UsercodeSpinnerAdapter(Context context, int id, String[] items) {
            super(context, id, items);
            this.items = items;
            this.context = context;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            // The layout is inflated only when no view is recycled, so it must contain
            // android.R.id.text1.
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item_usercode, parent, false);

            TextView itemTextview = (TextView) convertView.findViewById(android.R.id.text1);

            itemTextview.setText(items[position]);
            // The base size 18 is divided by the font scale, so at font scale 1.5 the text is set
            // to 12 before scaleTextSize applies the screen scaling.
            itemTextview.setTextSize(18f / (HomeUtils.getFontScale(context)));

            HomeUtils.scaleTextSize(context, itemTextview);

            return convertView;
        }

        /**
         * Uses the same layout and sizing as the drop-down, so the closed spinner and its list
         * look alike.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item_usercode, parent, false);

            TextView itemTextview = (TextView) convertView.findViewById(android.R.id.text1);

            itemTextview.setText(items[position]);
            itemTextview.setTextSize(18f / (HomeUtils.getFontScale(context)));

            HomeUtils.scaleTextSize(context, itemTextview);
            return convertView;
        }

    }
}
