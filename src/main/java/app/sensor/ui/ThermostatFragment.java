/*
 * Shows and edits a thermostat's fan mode, operating mode and setpoint through three number
 * pickers, beside collapsible event, info and config sections and an event log list. onCreateView
 * binds the views, then onActivityCreated hides unsupported rows, loads device values into the
 * pickers, scales sizes, attaches the logger and wires listeners, in that order.
 * Global_Value.GatewayVersionInt picks the protocol: below 2, values come from the device's
 * channels and are sent only when the back control is pressed; otherwise they come from the Z-Wave
 * thermostat info and each picker change is also sent after a one-second pause. While resumed, a
 * local broadcast receiver refreshes the pickers and status text.
 */
package app.sensor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Defined.EventLogger;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.ThermostatInfo;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.DialogHelper;
import alnenix.com.Main.view.LoggerListView;
import alnenix.com.Main.view.MyNumberPicker;

import app.network.NetworkManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class ThermostatFragment extends SensorDetailFragment {
    /**
     * Besides naming the fragment, this string is the broadcast action statusReceiver is
     * registered for in onResume.
     */
    public static String TAG = "ThermostatFragment";
    private LoggerListView loggerList;

    private LinearLayout fanRow, roomRow, eventHeader, infoHeader, configHeader, tempRow, modeRow;

    private TextView eventText, infoText, configText;
    private TextView roomText;

    private TextView fanLabel;

    private MyNumberPicker fanPicker;
    private TextView modeLabel;
    private MyNumberPicker modePicker;
    private TextView temperatureText;
    private MyNumberPicker temperaturePicker;
    private TextView statusText6;

    private ScrollView scrollView;
    /**
     * Last state read from the device; applySettings and sendSetting compare picker values against
     * these so only changed settings are sent. They are refreshed only by setupPickers and the cmd
     * 96 broadcast, not after a send.
     */
    private int fanMode;
    private int mode;
    /**
     * Kept in whole degrees Celsius after conversion, so picker index plus 15 can be compared with
     * it directly.
     */
    private int setpoint;
    /**
     * A unit of 2 makes every read setpoint go through (x - 32) * 5 / 9 before it is stored.
     */
    private int sensorUnit;
    private LinearLayout detailLayout;

    /**
     * Set by the receiver while it pushes device values into the pickers; each value-change
     * listener returns at once while it is true, so a refresh never starts a send.
     */
    public Boolean updating = false;
    /**
     * Maps each label to its Celsius value. Insertion order runs 15 to 30, and LinkedHashMap keeps
     * it, so key array index i holds the label for i + 15, the same offset the temperature picker
     * uses.
     */
    private static Map<String, Integer> TEMP_VALUES = new LinkedHashMap<String, Integer>();

    private String fanText;
    private String modeText;
    private int selectedTemp;

    /**
     * One debounce timer per picker on the newer gateway path; each change cancels and replaces
     * the pending timer.
     */
    private CountDownTimer tempTimer;
    private CountDownTimer fanTimer;
    private CountDownTimer modeTimer;

    private ImageView eventButton, infoButton, configButton;
    private LinearLayout eventDetail, infoDetail, configDetail, eventLayout, infoLayout, configLayout;


    /**
     * Converts the temperature index back to Celsius by adding 15 (index 7 becomes 22) and sends
     * only values that differ from the stored device state. The fan command uses the legacy device
     * command below gateway version 2 and the dedicated call otherwise.
     */
    private void applySettings() {
        int fanConfig = fanPicker.getValue();
        int modeConfig = modePicker.getValue();
        int setpointConfig = temperaturePicker.getValue() + 15;

        if (fanConfig != this.fanMode) {
            if (Global_Value.GatewayVersionInt < 2)
                NetworkManager.sendDeviceCommand(getActivity(), "thermostatfan", fanConfig, getCurrentSensor().getDevice(), 32);
            else {
                NetworkManager.setThermostatFanMode(getActivity(), getCurrentSensor(), fanConfig);
            }
        }
        // On the legacy gateway, mode and setpoint are linked: a setpoint change also resends the
        // mode.
        if (Global_Value.GatewayVersionInt < 2) {
            // A mode change alone is sent only when the setpoint is unchanged; otherwise the
            // setpoint branch below covers it.
            if (modeConfig != this.mode && setpointConfig == this.setpoint) {
                NetworkManager.sendDeviceCommand(getActivity(), "thermostatmode", modeConfig, getCurrentSensor().getDevice(), 33);
            }
            if (setpointConfig != this.setpoint) {
                // The mode sent with a setpoint is Heat (1) or Cool (2) as picked, and OFF (0) or
                // Auto (3) become 1. Example: Auto with the setpoint moved from 20 to 22 sends
                // mode 1, then setpoint 22.
                NetworkManager.sendDeviceCommand(getActivity(), "thermostatmode", modeConfig != 1 && modeConfig != 2 ? 1 : modeConfig, getCurrentSensor().getDevice(), 33);
                final int finalSetpointConfig = setpointConfig;
                // The setpoint command is fired from a 500 ms timer, so it goes out half a second
                // after the mode command.
                new CountDownTimer(500, 500) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        NetworkManager.sendDeviceCommand(getActivity(), "thermostattemp", finalSetpointConfig, getCurrentSensor().getDevice(), 34);
                    }
                }.start();
            }
        }else{
            // On the newer gateway each changed setting has its own call, and the setpoint call
            // also carries the picked mode.
            if (modeConfig != this.mode) {
                NetworkManager.setThermostatMode(getActivity(), getCurrentSensor(), modeConfig);
            }
            if (setpointConfig != this.setpoint) {
                NetworkManager.setThermostatSetpoint(getActivity(), getCurrentSensor(), modeConfig, setpointConfig);
            }
        }


    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Rows are hidden first, then each picker gets its value before its listener is attached
        // in setupPickers, so loading device values cannot trigger a send.
        updateRowVisibility();
        setupPickers();
        applyLayoutSizes();
        setupLogger();
        setupListeners();
    }

    private void setupListeners() {
        setupExpandToggle(infoButton, infoDetail, infoHeader);
        setupExpandToggle(eventButton, eventDetail, eventHeader);
        setupExpandToggle(configButton, configDetail, configHeader);
        // Touching the outer scroll view clears the list's disallow-intercept request, so the
        // scroll view can take vertical drags again.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.findViewById(R.id.listView).getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }

        });


        loggerList.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The log list asks its parent not to intercept, so drags scroll the list rather
                // than the surrounding scroll view; returning false keeps default touch handling.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }

        });


        previousButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the gateway locked, the dialog is shown and nothing is saved, sent or
                // dismissed.
                if(Global_Value.gEnableLock==1) {
                    DialogHelper.showGatewayLockedDialog(getActivity());
                    return;
                }
               // Settings are applied after saveSensorRoom and before dismiss, while the pickers
               // still hold the user's values.
               saveSensorRoom();
                applySettings();
                dismiss();
            }
        });

        // The landscape back control runs the same lock check and save, apply and dismiss
        // sequence.
        previousLandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Global_Value.gEnableLock==1) {
                    DialogHelper.showGatewayLockedDialog(getActivity());
                    return;
                }
               saveSensorRoom();
                applySettings();
                dismiss();
            }
        });
    }

    private void applyLayoutSizes() {
        HomeUtils.scaleLayoutPadding(getActivity(), detailLayout);

        HomeUtils.scaleViewMargins(getActivity(), fanRow);
        HomeUtils.scaleViewMargins(getActivity(), roomRow);
        HomeUtils.scaleViewMargins(getActivity(), eventHeader);
        HomeUtils.scaleViewMargins(getActivity(), infoHeader);
        HomeUtils.scaleViewMargins(getActivity(), configHeader);
        HomeUtils.scaleViewMargins(getActivity(), tempRow);
        HomeUtils.scaleViewMargins(getActivity(), modeRow);

        // Heights are multiples of HomeUtils.cachedHeight: picker rows 2x, the room row and
        // section headers 1x, event detail 3x, info and config details 4x.
        HomeUtils.setViewHeight(fanRow,HomeUtils.cachedHeight*2);
        HomeUtils.setViewHeight(roomRow,HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(modeRow,HomeUtils.cachedHeight*2);
        HomeUtils.setViewHeight(tempRow,HomeUtils.cachedHeight*2);

        HomeUtils.setViewHeight(eventLayout, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(eventDetail, HomeUtils.cachedHeight * 3);

        HomeUtils.setViewHeight(infoLayout, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(infoDetail, HomeUtils.cachedHeight * 4);

        HomeUtils.setViewHeight(configLayout, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(configDetail, HomeUtils.cachedHeight * 4);

        HomeUtils.scaleTextSize(getActivity(), roomText);

        HomeUtils.scaleTextSize(getActivity(), eventText);
        HomeUtils.scaleTextSize(getActivity(), infoText);
        HomeUtils.scaleTextSize(getActivity(), configText);

        HomeUtils.scaleTextSize(getActivity(), fanLabel);
        HomeUtils.scaleTextSize(getActivity(), modeLabel);
        HomeUtils.scaleTextSize(getActivity(), temperatureText);

        HomeUtils.scaleViewMargins(getActivity(), eventButton);
        HomeUtils.scaleViewMargins(getActivity(), infoButton);
        HomeUtils.scaleViewMargins(getActivity(), configButton);

    }

    private void setupLogger() {
        EventLogger logger = getCurrentSensor().getLogger();
        // The logger and the list are linked both ways: the logger is given the view, and the view
        // is given the logger.
        logger.registerView(loggerList);
        loggerList.setLogger(logger);

    }

    private void updateRowVisibility() {
        // The event section is always hidden. A channel of functype 42 leaves all three picker
        // rows as inflated; any other channel hides them and re-shows one row per matching device
        // channel.
        eventLayout.setVisibility(View.GONE);
        if (getCurrentSensor().getChannel().functype != 42) {

            fanRow.setVisibility(View.GONE);

            modeRow.setVisibility(View.GONE);

            tempRow.setVisibility(View.GONE);



            for (int i = 0; i < getCurrentSensor().getDevice().channels.size(); i++) {
                LinearLayout toDisplay = null;
                // Functype 32 shows the fan row, 33 the mode row and 34 the temperature row, and
                // other types show nothing. Example: channels of types 33 and 34 leave only the
                // fan row hidden.
                switch (getCurrentSensor().getDevice().channels.get(i).functype) {
                    case 32:
                        toDisplay = fanRow;
                        break;
                    case 33:
                        toDisplay = modeRow;
                        break;
                    case 34:
                        toDisplay = tempRow;
                        break;
                }

                if (toDisplay != null) {
                    toDisplay.setVisibility(View.VISIBLE);
                }

            }
        }

    }

    private void setupPickers() {
        fanPicker.setDescendantFocusability(MyNumberPicker.FOCUS_BLOCK_DESCENDANTS);
        fanPicker.setWrapSelectorWheel(false);
        HomeUtils.scaleViewHeight(getActivity(), fanPicker);

        modePicker.setDescendantFocusability(MyNumberPicker.FOCUS_BLOCK_DESCENDANTS);
        modePicker.setMinValue(0);
        // Mode indexes 0 to 3 map to OFF, Heat, Cool and Auto; the temperature picker's 0 to 15
        // stands for 15 to 30 degrees Celsius.
        modePicker.setMaxValue(3);
        modePicker.setWrapSelectorWheel(false);
        modePicker.setDisplayedValues(new String[]{"OFF", "Heat", "Cool", "Auto"});
        HomeUtils.scaleViewHeight(getActivity(), modePicker);

        temperaturePicker.setDescendantFocusability(MyNumberPicker.FOCUS_BLOCK_DESCENDANTS);
        temperaturePicker.setMinValue(0);
        temperaturePicker.setMaxValue(15);
        temperaturePicker.setWrapSelectorWheel(false);

        HomeUtils.scaleViewHeight(getActivity(), temperaturePicker);

        if (Global_Value.GatewayVersionInt < 2) {
            for (int i = 0; i < getCurrentSensor().getDevice().channels.size(); i++) {
                // Channel 0 is skipped. A later channel with the same functype overwrites an
                // earlier one, and a type with no channel leaves its field at 0.
                if (i == 0)
                    continue;
                if (getCurrentSensor().getDevice().channels.get(i).functype == 32)
                    fanMode = getCurrentSensor().getDevice().channels.get(i).sensorvalue;
                else if (getCurrentSensor().getDevice().channels.get(i).functype == 33)
                    mode = getCurrentSensor().getDevice().channels.get(i).sensorvalue;
                else if (getCurrentSensor().getDevice().channels.get(i).functype == 34) {
                    sensorUnit = getCurrentSensor().getDevice().channels.get(i).sensorunit;
                    setpoint = getCurrentSensor().getDevice().channels.get(i).sensorvalue;
                }
            }

            fanPicker.setMinValue(0);
            fanPicker.setMaxValue(3);
            fanPicker.setDisplayedValues(new String[]{"Auto/Auto Low", "Low", "Auto High", "High"});
            fanPicker.setValue(fanMode);
            fanPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                @Override
                public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                    if (updating)
                        return;
                    switch (newVal) {
                        case 0:
                            fanText = "Auto/Auto Low";
                            break;
                        case 1:
                            fanText = "Low";
                            break;
                        case 2:
                            fanText = "Auto High";
                            break;
                        case 3:
                            fanText = "High";
                            break;
                    }

                    // Resizes each child at indexes 0 to 3 to a scaled size of 20. EditText is
                    // itself a TextView, so both branches can apply, and instanceof is false for a
                    // null child past the child count.
                    for (int i = 0; i < fanPicker.getDisplayedValues().length; i++) {
                        if (fanPicker.getChildAt(i) instanceof EditText)
                            ((EditText) fanPicker.getChildAt(i)).setTextSize(HomeUtils.scaleDimension(getActivity(), 20));
                        if (fanPicker.getChildAt(i) instanceof TextView)
                            ((TextView) fanPicker.getChildAt(i)).setTextSize(HomeUtils.scaleDimension(getActivity(), 20));
                    }

                }
            });

            modePicker.setValue(mode);
            modePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                @Override
                public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                    if (updating)
                        return;
                    switch (newVal) {
                        case 0:
                            modeText = "OFF";
                            break;
                        case 1:
                            modeText = "Heat";
                            break;
                        case 2:
                            modeText = "Cool";
                            break;
                        case 3:
                            modeText = "Auto";
                            break;
                    }


                }
            });

            // Legacy channel values are in tenths. Example: 720 with unit 2 gives 72, then (72 -
            // 32) * 5 / 9 = 22 by integer division, so picker index 7; 215 with another unit gives
            // 21, so index 6.
            setpoint = sensorUnit == 2 ? ((setpoint/10 - 32) * 5 / 9) : setpoint/10;
            temperaturePicker.setValue(setpoint - 15);

            // The label array follows map order, so newVal indexes it directly.
            String[] displayedTemps = TEMP_VALUES.keySet().toArray(new String[TEMP_VALUES.size()]);
            temperaturePicker.setDisplayedValues(displayedTemps);
            final String[] finalDisplayedTemps = displayedTemps;
            temperaturePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                @Override
                public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                    if (updating)
                        return;
                    // The label is mapped back to Celsius; index 5 gives 20.
                    selectedTemp = TEMP_VALUES.get(finalDisplayedTemps[newVal]);

                }
            });
        } else {
            // Newer gateways report all three values in one thermostat info object instead of per
            // channel.
            ThermostatInfo thermestatInfo = getCurrentSensor().getDevice().getZwaveInfo().thermostatInfo;
            this.fanMode = thermestatInfo.fan_mode;
            fanPicker.setMinValue(0);
            fanPicker.setMaxValue(3);
            fanPicker.setDisplayedValues(new String[]{"Auto/Auto Low", "Low", "Auto High", "High"});
            fanPicker.setValue(fanMode);
            fanPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                @Override
                public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                    if (updating)
                        return;
                    switch (newVal) {
                        case 0:
                            fanText = "Auto/Auto Low";
                            break;
                        case 1:
                            fanText = "Low";
                            break;
                        case 2:
                            fanText = "Auto High";
                            break;
                        case 3:
                            fanText = "High";
                            break;
                    }

                    // Debounce: scrolling from Low through Auto High to High within a second
                    // cancels the earlier timers, so only High is sent.
                    if (fanTimer != null)
                        fanTimer.cancel();
                    fanTimer = new CountDownTimer(1000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            // sendSetting compares against the stored fan mode, so scrolling back
                            // to the original value sends nothing.
                            sendSetting("fan");
                        }
                    }.start();


                }
            });

            this.mode = thermestatInfo.mode;
            modePicker.setValue(mode);
            modePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                @Override
                public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                    if (updating)
                        return;
                    switch (newVal) {
                        case 0:
                            modeText = "OFF";
                            break;
                        case 1:
                            modeText = "Heat";
                            break;
                        case 2:
                            modeText = "Cool";
                            break;
                        case 3:
                            modeText = "Auto";
                            break;
                    }

                    if (modeTimer != null)
                        modeTimer.cancel();
                    modeTimer = new CountDownTimer(1000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            sendSetting("mode");
                        }
                    }.start();
                }
            });

            // The unit comes from this fragment's own channel, not from the device's channel list.
            this.sensorUnit = getCurrentSensor().getChannel().sensorunit;
            setpoint = thermestatInfo.setpoint_value;
            // The thermostat info setpoint is used without the tenths division: 72 with unit 2
            // becomes 22.
            setpoint = sensorUnit == 2 ? ((setpoint - 32) * 5 / 9) : setpoint;
            temperaturePicker.setValue(setpoint - 15);

            String[] displayedTemps = TEMP_VALUES.keySet().toArray(new String[TEMP_VALUES.size()]);
            temperaturePicker.setDisplayedValues(displayedTemps);
            final String[] finalDisplayedTemps = displayedTemps;
            temperaturePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                @Override
                public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                    if (updating)
                        return;

                    selectedTemp = TEMP_VALUES.get(finalDisplayedTemps[newVal]);
                    if (tempTimer != null)
                        tempTimer.cancel();
                    // Same one-second debounce as the fan and mode pickers; the value sent is read
                    // from the picker when the timer fires.
                    tempTimer = new CountDownTimer(1000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            sendSetting("temp");
                        }
                    }.start();
                }
            });
        }


    }


    private void setupExpandToggle(final ImageView btn, final LinearLayout detailLayout, final LinearLayout toggleBg) {
        // The one-element array is the toggle's own mutable state, with 0 for collapsed and 1 for
        // expanded; every section starts collapsed. Both animations are loaded once per toggle and
        // reused, and their listener is replaced on every click.
        final int[] isExpand = {0};
        final Animation anim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.scale2);
        final Animation anim3 = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (btn == configButton)
                    HomeUtils.hideKeyboard(getActivity(), getView().getWindowToken());
                if (isExpand[0] == 1) {
                    isExpand[0] = 0;
                    // On collapse the background is cleared at once, but the detail layout becomes
                    // GONE only after the shrink animation ends.
                    detailLayout.startAnimation(anim3);
                    toggleBg.setBackgroundResource(R.drawable.bg_none);
                    anim3.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            detailLayout.setVisibility(View.GONE);
                        }
                    });
                } else {
                    isExpand[0] = 1;
                    // INVISIBLE keeps the layout's space while the grow animation plays; it
                    // becomes VISIBLE and gets its background once the animation ends.
                    detailLayout.setVisibility(View.INVISIBLE);
                    detailLayout.startAnimation(anim2);
                    anim2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            detailLayout.setVisibility(View.VISIBLE);
                            toggleBg.setBackgroundResource(R.drawable.bg_item_w);

                        }
                    });

                }
                // The arrow icon follows the new state.
                btn.setImageResource(isExpand[0] == 0 ? R.drawable.g_listr : R.drawable.g_listd);
            }
        });
    }

    /**
     * Called only from the debounce timers. "fan" and "mode" select those settings, and any other
     * type is treated as the setpoint; each is sent only if it differs from the stored state.
     */
    private void sendSetting(String type) {
        int fanConfig = fanPicker.getValue();
        int modeConfig = modePicker.getValue();
        int setpointConfig = temperaturePicker.getValue() + 15;

        if (type.equals("fan")) {
            if (fanConfig != this.fanMode) {
                NetworkManager.setThermostatFanMode(getActivity(), getCurrentSensor(), fanConfig);

            }
        } else if (type.equals("mode")) {
            if (modeConfig != this.mode) {
                NetworkManager.setThermostatMode(getActivity(), getCurrentSensor(), modeConfig);
            }
        } else {
            if (setpointConfig != this.setpoint) {
                NetworkManager.setThermostatSetpoint(getActivity(), getCurrentSensor(), modeConfig, setpointConfig);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.sensor_fragment_thermostat, container, false);
        // All view fields are bound here, before onActivityCreated's helpers use them.
        setupViews(view);
        return view;
    }

    private void setupViews(View v) {
        fanRow = (LinearLayout) v.findViewById(R.id.layout1);
        roomRow = (LinearLayout) v.findViewById(R.id.layout2);
        eventHeader = (LinearLayout) v.findViewById(R.id.layout3);
        infoHeader = (LinearLayout) v.findViewById(R.id.layout4);
        configHeader = (LinearLayout) v.findViewById(R.id.layout5);
        tempRow = (LinearLayout) v.findViewById(R.id.layout7);
        modeRow = (LinearLayout) v.findViewById(R.id.layout8);
        loggerList = (LoggerListView) v.findViewById(R.id.listView);

        /**
         * Texts
         */
        roomText = (TextView) v.findViewById(R.id.text_room);

        eventText = (TextView) v.findViewById(R.id.text_event);
        infoText = (TextView) v.findViewById(R.id.text_info);
        configText = (TextView) v.findViewById(R.id.text_config);

        fanLabel = (TextView) v.findViewById(R.id.text_fan);
        modeLabel = (TextView) v.findViewById(R.id.text_mode);
        statusText6 = (TextView) v.findViewById(R.id.status);

        temperatureText = (TextView) v.findViewById(R.id.text_temperature);
        detailLayout = (LinearLayout) v.findViewById(R.id.detail_layout);
        eventLayout = (LinearLayout) v.findViewById(R.id.layout_event);
        infoLayout = (LinearLayout) v.findViewById(R.id.layout_info);
        configLayout = (LinearLayout) v.findViewById(R.id.layout_config);
        eventDetail = (LinearLayout) v.findViewById(R.id.event_detail);
        infoDetail = (LinearLayout) v.findViewById(R.id.info_detail);
        configDetail = (LinearLayout) v.findViewById(R.id.config_detail);


        /*
         * Buttons
		 */
        eventButton = (ImageView) v.findViewById(R.id.btn_event);
        infoButton = (ImageView) v.findViewById(R.id.btn_info);
        configButton = (ImageView) v.findViewById(R.id.btn_config);

        // This ID comes from a different library's resource class than the other views.
        scrollView = (ScrollView) v.findViewById(com.zenvivio.libm2m.R.id.scrollView);

        fanPicker = (MyNumberPicker) v.findViewById(R.id.fan);
        modePicker = (MyNumberPicker) v.findViewById(R.id.mode);
        temperaturePicker = (MyNumberPicker) v.findViewById(R.id.temperature);
    }


    /**
     * Command 96 reloads all three values from the thermostat info; command 261 shows a
     * per-setting status message.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, android.content.Intent intent) {
            Bundle bundle = intent.getExtras();
            int cmd = bundle.getInt("cmd");
            if (cmd == 96) {
                // updating wraps the setValue calls so any value-change callback they raise
                // returns early.
                updating = true;
                ThermostatInfo thermostatInfo = getCurrentSensor().getDevice().getZwaveInfo().thermostatInfo;
                fanMode = thermostatInfo.fan_mode;
                mode = thermostatInfo.mode;
                setpoint = thermostatInfo.setpoint_value;
                sensorUnit = getCurrentSensor().getChannel().sensorunit;

                fanPicker.setValue(fanMode);
                modePicker.setValue(mode);

                // Same conversion as the newer gateway path: 72 with unit 2 puts the picker at
                // index 7.
                setpoint = sensorUnit == 2 ? ((setpoint - 32) * 5 / 9) : setpoint;
                temperaturePicker.setValue(setpoint - 15);
                updating = false;
                statusText6.setText(getCurrentSensor().getSensorView().getStatus());


            } else if( cmd == 261){
                // Event codes 4901, 4902 and 4903 belong to functypes 32, 33 and 34. A status is
                // shown only when this fragment's channel has the matching type; a missing status
                // blanks the text, and other codes are ignored.
                int event_code = bundle.getInt("event_code", 0);
                String status = bundle.getString("status", "");
                switch (event_code) {
                    case 4901:
                        if (getCurrentSensor().getChannel().functype != 32)
                            return;
                        statusText6.setText(status);
                        break;
                    case 4902:
                        if (getCurrentSensor().getChannel().functype != 33)
                            return;
                        statusText6.setText(status);
                        break;
                    case 4903:
                        if (getCurrentSensor().getChannel().functype != 34)
                            return;
                        statusText6.setText(status);
                        break;
                }
            }
        }

    };


    @Override
    public void onPause() {
        // Unregistering pairs with the registration in onResume, so no broadcast reaches the views
        // while the fragment is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only local broadcasts whose action equals TAG are received.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, new IntentFilter(TAG));

    }

    // Setpoint choices from 15 to 30 °C, labelled with their Fahrenheit equivalents
    static{
        for (int i = 15; i <= 30; i++) {
            // Adds 16 entries. Example: i = 20 gives "20.0 °C/ 68.0 °F", since 9 * 20 / 5 + 32 =
            // 68. Labels are formatted with the default locale, and lookups use the same strings,
            // so they always match.
            TEMP_VALUES.put(String.format("%.1f °C/ %.1f °F", (float) i, 9.f * i / 5.f + 32.f), i);
        }
    }

}
