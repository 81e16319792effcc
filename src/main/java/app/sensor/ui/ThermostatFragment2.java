/*
 * Shows and edits a thermostat's fan speed, operating mode and setpoint for the current sensor as
 * a detail fragment. onCreateView binds the layout's views, then onActivityCreated sizes them,
 * loads the four state fields from the device, draws them and wires the buttons. Taps change the
 * fields at once for the display and start one-second timers that send the newest values through
 * NetworkManager, choosing per-channel commands or dedicated thermostat calls by gateway version.
 * While the fragment is resumed, a local broadcast receiver writes device-side changes into the
 * same fields and redraws them.
 */
package app.sensor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bluguard.smarthome.R;

import app.network.NetworkManager;
import android.support.v4.content.LocalBroadcastManager;
import alnenix.com.Main.Defined.EventLogger;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.ThermostatInfo;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.LoggerListView;

public class ThermostatFragment2 extends SensorDetailFragment
{
    /**
     * Action string that the receiver is registered for in onResume, so any local broadcast meant
     * for this screen must use this exact value.
     */
    public static String ACTION = "ThermostatFragment";

    /**
     * Fan step shown by the fan icon; the plus and minus buttons keep it within 0 to 3, while
     * values from the device are stored as they come.
     */
    private int fanMode = 0;
    /**
     * Operating mode code; updateModeHighlight treats 0 as off and draws 1, 2, 3, 6 and 8 on the
     * heat, cool, auto, fan and dry buttons.
     */
    private int mode = 0;
    /**
     * Holds the raw value in tenths between a load and clampSetpoint, and whole degrees from 16 to
     * 31 afterwards, which is what the up and down buttons and the sends use.
     */
    private int setpoint = 0;
    /**
     * Unit code read with the setpoint; clampSetpoint converts only when it equals 2.
     */
    private int tempUnit = 0;

    /**
     * One pending timer per kind of send, kept so a new tap can cancel the previous one before it
     * fires.
     */
    private CountDownTimer fanTimer;
    private CountDownTimer modeTimer;
    private CountDownTimer tempTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Every view field below is assigned here and first used in onActivityCreated, so this
        // must run before any of the setup methods.
        View v = inflater.inflate(R.layout.sensor_fragment_thermostat_pac03, container, false);

        topLayout = (LinearLayout) v.findViewById(R.id.layout1);
        roomLayout = (LinearLayout) v.findViewById(R.id.layout2);
        eventHeader = (LinearLayout) v.findViewById(R.id.layout3);
        infoHeader = (LinearLayout) v.findViewById(R.id.layout4);
        configHeader = (LinearLayout) v.findViewById(R.id.layout5);
        offButton = (LinearLayout) v.findViewById(R.id.btn_off);
        onButton = (LinearLayout) v.findViewById(R.id.btn_on);
        minusButton = (LinearLayout) v.findViewById(R.id.btn_minus);
        plusButton = (LinearLayout) v.findViewById(R.id.btn_plus);
        fanValueLayout = (LinearLayout) v.findViewById(R.id.layout_fan_val);
        btnDown = (LinearLayout) v.findViewById(R.id.btn_down);
        btnUp = (LinearLayout) v.findViewById(R.id.btn_up);
        tempLayout = (LinearLayout) v.findViewById(R.id.layout_temp_val);
        autoButton = (LinearLayout) v.findViewById(R.id.btn_auto);
        coolButton = (LinearLayout) v.findViewById(R.id.btn_cool);
        heatButton = (LinearLayout) v.findViewById(R.id.btn_heat);
        fanButton = (LinearLayout) v.findViewById(R.id.btn_fan);
        dryButton = (LinearLayout) v.findViewById(R.id.btn_dry);

        loggerList = (LoggerListView) v.findViewById(R.id.listView);
        roomText = (TextView) v.findViewById(R.id.text_room);
        eventText = (TextView) v.findViewById(R.id.text_event);
        infoText = (TextView) v.findViewById(R.id.text_info);
        configText = (TextView) v.findViewById(R.id.text_config);
        tempText = (TextView) v.findViewById(R.id.text_temp);
        autoText = (TextView) v.findViewById(R.id.text_auto);
        coolText = (TextView) v.findViewById(R.id.text_cool);
        heatText = (TextView) v.findViewById(R.id.text_heat);
        fanText = (TextView) v.findViewById(R.id.text_fan);
        dryText = (TextView) v.findViewById(R.id.text_dry);

        statusText7 = (TextView) v.findViewById(R.id.status);

        detailLayout = (LinearLayout) v.findViewById(R.id.detail_layout);
        eventLayout = (LinearLayout) v.findViewById(R.id.layout_event);
        infoLayout = (LinearLayout) v.findViewById(R.id.layout_info);
        configLayout = (LinearLayout) v.findViewById(R.id.layout_config);
        eventDetail = (LinearLayout) v.findViewById(R.id.event_detail);
        infoDetail = (LinearLayout) v.findViewById(R.id.info_detail);
        configDetail = (LinearLayout) v.findViewById(R.id.config_detail);

        eventToggle = (ImageView) v.findViewById(R.id.btn_event);
        infoToggle = (ImageView) v.findViewById(R.id.btn_info);
        configToggle = (ImageView) v.findViewById(R.id.btn_config);
        offIcon = (ImageView) v.findViewById(R.id.img_btn_off);
        onIcon = (ImageView) v.findViewById(R.id.img_btn_on);
        minusIcon = (ImageView) v.findViewById(R.id.img_minus);
        plusIcon = (ImageView) v.findViewById(R.id.img_plus);
        fanIcon = (ImageView) v.findViewById(R.id.img_fan);
        downIcon = (ImageView) v.findViewById(R.id.img_down);
        upIcon = (ImageView) v.findViewById(R.id.img_up);
        tempIcon = (ImageView) v.findViewById(R.id.img_temp);

        // The scroll view's id comes from a different R class than the rest of the layout.
        scrollView = (ScrollView) v.findViewById(com.zenvivio.libm2m.R.id.scrollView);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Sizing runs before the state is read because it only touches layout, and the view fields
        // are already bound by onCreateView.
        applyDimensions();
        setupLogger();
        // readDeviceState must come before the redraw calls, and clampSetpoint must see the raw
        // tenths it leaves in setpoint; calling clampSetpoint a second time on the same value
        // would divide by ten again.
        readDeviceState();
        updateFanIcon();
        updateModeHighlight();
        clampSetpoint();
        // Listeners are attached last, so no tap can schedule a send before the fields hold the
        // device's values.
        setupListeners();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registered only while resumed, so broadcasts sent while the fragment is paused are not
        // applied and the screen relies on readDeviceState after recreation.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(ACTION));
    }

    @Override
    public void onPause()
    {
        // Unregistered before super.onPause so the receiver cannot touch views while the fragment
        // is leaving the foreground.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onPause();
    }

    private void applyDimensions()
    {
        HomeUtils.scaleLayoutPadding(getActivity(), detailLayout);

        HomeUtils.scaleViewSize(getActivity(), topLayout);
        HomeUtils.scaleViewSize(getActivity(), roomLayout);
        HomeUtils.scaleViewSize(getActivity(), eventHeader);
        HomeUtils.scaleViewSize(getActivity(), infoHeader);
        HomeUtils.scaleViewSize(getActivity(), configHeader);
        HomeUtils.scaleViewSize(getActivity(), offButton);
        HomeUtils.scaleViewSize(getActivity(), onButton);
        HomeUtils.scaleViewSize(getActivity(), minusButton);
        HomeUtils.scaleViewSize(getActivity(), plusButton);
        HomeUtils.scaleViewSize(getActivity(), fanValueLayout);
        HomeUtils.scaleViewSize(getActivity(), btnDown);
        HomeUtils.scaleViewSize(getActivity(), btnUp);
        HomeUtils.scaleViewSize(getActivity(), tempLayout);
        HomeUtils.scaleViewSize(getActivity(), autoButton);
        HomeUtils.scaleViewSize(getActivity(), coolButton);
        HomeUtils.scaleViewSize(getActivity(), heatButton);
        HomeUtils.scaleViewSize(getActivity(), fanButton);
        HomeUtils.scaleViewSize(getActivity(), dryButton);
        HomeUtils.scaleViewSize(getActivity(), offIcon);
        HomeUtils.scaleViewSize(getActivity(), onIcon);
        HomeUtils.scaleViewSize(getActivity(), minusIcon);
        HomeUtils.scaleViewSize(getActivity(), plusIcon);
        HomeUtils.scaleViewSize(getActivity(), fanIcon);
        HomeUtils.scaleViewSize(getActivity(), downIcon);
        HomeUtils.scaleViewSize(getActivity(), upIcon);
        HomeUtils.scaleViewSize(getActivity(), tempIcon);

        // HomeUtils.cachedHeight is the unit row height here: single rows get one unit, the event
        // detail three and the info and config details four.
        HomeUtils.setViewHeight(roomLayout, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(eventLayout, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(eventDetail, HomeUtils.cachedHeight * 3);
        HomeUtils.setViewHeight(infoLayout, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(infoDetail, HomeUtils.cachedHeight * 4);
        HomeUtils.setViewHeight(configLayout, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(configDetail, HomeUtils.cachedHeight * 4);
        HomeUtils.setViewHeight(offButton, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(onButton, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(minusButton, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(plusButton, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(fanValueLayout, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(btnDown, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(btnUp, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(tempLayout, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(autoButton, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(coolButton, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(heatButton, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(fanButton, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(dryButton, HomeUtils.cachedHeight);

        HomeUtils.scaleTextSize(getActivity(), roomText);
        HomeUtils.scaleTextSize(getActivity(), eventText);
        HomeUtils.scaleTextSize(getActivity(), infoText);
        HomeUtils.scaleTextSize(getActivity(), configText);
        HomeUtils.scaleTextSize(getActivity(), tempText);
        HomeUtils.scaleTextSize(getActivity(), autoText);
        HomeUtils.scaleTextSize(getActivity(), coolText);
        HomeUtils.scaleTextSize(getActivity(), heatText);
        HomeUtils.scaleTextSize(getActivity(), fanText);
        HomeUtils.scaleTextSize(getActivity(), dryText);

        HomeUtils.scaleViewSize(getActivity(), eventToggle);
        HomeUtils.scaleViewSize(getActivity(), infoToggle);
        HomeUtils.scaleViewSize(getActivity(), configToggle);
    }

    /**
     * All assigned in onCreateView; they stay null until then, so no method below may run earlier.
     */
    private LinearLayout topLayout, roomLayout, eventLayout, infoLayout, configLayout, eventHeader, infoHeader, configHeader, offButton, onButton, minusButton, plusButton, fanValueLayout, btnDown, btnUp, tempLayout, autoButton, coolButton, heatButton, fanButton, dryButton;
    private LoggerListView loggerList;
    private TextView roomText, eventText, infoText, configText, tempText, autoText, coolText, heatText, fanText, dryText, statusText7;
    private LinearLayout detailLayout;
    private LinearLayout eventDetail, infoDetail, configDetail;
    private ImageView eventToggle, infoToggle, configToggle, offIcon, onIcon, minusIcon, plusIcon, fanIcon, downIcon, upIcon, tempIcon;
    private ScrollView scrollView;

    private void readDeviceState()
    {
        // A channel whose functype is 42 reads everything from the device's ThermostatInfo; any
        // other channel scans the device's channels for functypes 32, 33 and 34.
        if (getCurrentSensor().getChannel().functype != 42)
        {
            // A later channel with the same functype overwrites an earlier one, and a functype
            // that never appears leaves its field at 0.
            for (int i = 0; i < getCurrentSensor().getDevice().channels.size(); i++)
            {
                if (getCurrentSensor().getDevice().channels.get(i).functype == 32) {
                    fanMode = getCurrentSensor().getDevice().channels.get(i).sensorvalue;
                } else if (getCurrentSensor().getDevice().channels.get(i).functype == 33) {
                    mode = getCurrentSensor().getDevice().channels.get(i).sensorvalue;
                } else if (getCurrentSensor().getDevice().channels.get(i).functype == 34) {
                    tempUnit = getCurrentSensor().getDevice().channels.get(i).sensorunit;
                    // The 34 channel supplies both the unit and the setpoint, so the two always
                    // come from the same channel.
                    setpoint = getCurrentSensor().getDevice().channels.get(i).sensorvalue;
                }
            }
        }
        else
        {
            ThermostatInfo info = getCurrentSensor().getDevice().getZwaveInfo().thermostatInfo;
            fanMode = info.fan_mode;
            mode = info.mode;
            tempUnit = getCurrentSensor().getChannel().sensorunit;
            // Multiplied by ten so this branch yields the same tenths scale as the channel branch;
            // for example 24 becomes 240 and clampSetpoint turns it back into 24.
            setpoint = info.setpoint_value * 10;
        }
    }

    private void setupLogger()
    {
        EventLogger eventLogger = getCurrentSensor().getLogger();
        // The link is set both ways: the logger learns of the list and the list of its logger.
        eventLogger.registerView(loggerList);
        loggerList.setLogger(eventLogger);
    }

    private void setupListeners()
    {
        // Each section gets its own toggle with its own open state, so info, event and config
        // expand and collapse independently.
        setupExpandToggle(infoToggle, infoDetail, infoHeader);
        setupExpandToggle(eventToggle, eventDetail, eventHeader);
        setupExpandToggle(configToggle, configDetail, configHeader);

        // Touching the outer scroll area lets the list's parent intercept touches again, undoing
        // what the list's own listener below asked for; returning false keeps normal scrolling.
        scrollView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                v.findViewById(R.id.listView).getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        loggerList.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // While the list is touched its parent is asked not to intercept, so the gesture
                // scrolls the list rather than the outer scroll view; false lets the list handle
                // the event as usual.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // The gateway version picks which set of click handlers is attached; the timers check the
        // same value again when they fire to choose the command form.
        if (Global_Value.GatewayVersionInt < 2)
        {
            bindLegacyClicks();
        }
        else
        {
            bindClicks();
        }
    }

    private void clampSetpoint()
    {
        // With unit 2 the tenths value is turned from Fahrenheit to Celsius with integer maths,
        // for example 770 gives 77, then 45, 225 and 25; otherwise 235 becomes 23, as the division
        // truncates.
        if (tempUnit == 2) setpoint = (setpoint / 10 - 32) * 5 / 9;
        else setpoint = setpoint / 10;

        // The range 16 to 31 matches the limits the up and down buttons enforce, so a device value
        // outside it is shown and later sent as the nearest limit.
        if (setpoint < 16) setpoint = 16;
        if (setpoint > 31) setpoint = 31;

        updateTempText();
    }

    private void updateFanIcon()
    {
        // Only 0 to 3 have icons; any other value leaves the previous image in place.
        switch (fanMode)
        {
            case 0:
                fanIcon.setImageResource(R.drawable.g_fan01);
                break;
            case 1:
                fanIcon.setImageResource(R.drawable.g_fan02);
                break;
            case 2:
                fanIcon.setImageResource(R.drawable.g_fan03);
                break;
            case 3:
                fanIcon.setImageResource(R.drawable.g_fan04);
                break;
        }
    }

    private void updateModeHighlight()
    {
        // All five mode buttons are cleared first so at most one of them ends up highlighted.
        autoButton.setBackgroundResource(R.drawable.bg_item_w);
        coolButton.setBackgroundResource(R.drawable.bg_item_w);
        heatButton.setBackgroundResource(R.drawable.bg_item_w);
        fanButton.setBackgroundResource(R.drawable.bg_item_w);
        dryButton.setBackgroundResource(R.drawable.bg_item_w);

        if (mode == 0)
        {
            offButton.setBackgroundResource(R.drawable.bg_yellow);
            onButton.setBackgroundResource(R.drawable.bg_item_w);
        }
        else
        {
            offButton.setBackgroundResource(R.drawable.bg_item_w);
            onButton.setBackgroundResource(R.drawable.bg_yellow);

            // A mode code without a case, such as 4, lights only the on button.
            switch (mode)
            {
                case 1:
                    heatButton.setBackgroundResource(R.drawable.bg_yellow);
                    break;
                case 2:
                    coolButton.setBackgroundResource(R.drawable.bg_yellow);
                    break;
                case 3:
                    autoButton.setBackgroundResource(R.drawable.bg_yellow);
                    break;
                case 6:
                    fanButton.setBackgroundResource(R.drawable.bg_yellow);
                    break;
                case 8:
                    dryButton.setBackgroundResource(R.drawable.bg_yellow);
                    break;
                default:
                    break;
            }
        }
    }

    private void updateTempText()
    {
        // The Celsius sign is appended to the whole-degree value, which clampSetpoint has already
        // converted when the unit was 2.
        tempText.setText(setpoint + "\u2103");
    }

    // 綁定舊版 click
    private void bindLegacyClicks()
    {
        offButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The highlight is drawn with mode 0 and the send carries 0; mode is then left at
                // 2 for later use.
                mode = 0;
                scheduleModeSend(0);
                updateModeHighlight();
                mode = 2;
            }
        });

        onButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The mode send is scheduled with the explicit value, and scheduleModeAndTempSend
                // reads mode when its timer fires, so both see 2.
                mode = 2;
                scheduleModeSend(2);
                updateModeHighlight();
                scheduleModeAndTempSend();
            }
        });

        minusButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The step is clamped at 0 and the icon is redrawn at once, while the send waits
                // for the debounce timer.
                if (fanMode > 0) fanMode--;
                updateFanIcon();
                scheduleFanSend();
                flashButton(minusButton);
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (fanMode < 3) fanMode++;
                updateFanIcon();
                scheduleFanSend();
                flashButton(plusButton);
            }
        });

        btnUp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The setpoint stops at 31, matching the clamp in clampSetpoint; the redraw is
                // immediate and the send is delayed.
                if (setpoint < 31) setpoint++;
                updateTempText();
                scheduleModeAndTempSend();
                flashButton(btnUp);
            }
        });

        btnDown.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (setpoint > 16) setpoint--;
                updateTempText();
                scheduleModeAndTempSend();
                flashButton(btnDown);
            }
        });

        autoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The order of the send and the assignment differs from bindClicks, but the value
                // is passed explicitly, so both orders send the same mode.
                scheduleModeSend(3);
                mode = 3;
                updateModeHighlight();
                scheduleModeAndTempSend();
            }
        });

        coolButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                scheduleModeSend(2);
                mode = 2;
                updateModeHighlight();
                scheduleModeAndTempSend();
            }
        });

        heatButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                scheduleModeSend(1);
                mode = 1;
                updateModeHighlight();
                scheduleModeAndTempSend();
            }
        });

        fanButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                scheduleModeSend(6);
                mode = 6;
                updateModeHighlight();
                scheduleModeAndTempSend();
            }
        });

        dryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                scheduleModeSend(8);
                mode = 8;
                updateModeHighlight();
                scheduleModeAndTempSend();
            }
        });
    }

    // 綁定新版 click
    private void bindClicks()
    {
        // Same behaviour as bindLegacyClicks; only the order of the mode assignment and
        // scheduleModeSend differs in the mode buttons, which does not change what is sent.
        offButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The highlight is drawn with mode 0 and the send carries 0; mode is then left at
                // 2 for later use.
                mode = 0;
                scheduleModeSend(0);
                updateModeHighlight();
                mode = 2;
            }
        });

        onButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mode = 2;
                scheduleModeSend(2);
                updateModeHighlight();
                scheduleModeAndTempSend();
            }
        });

        minusButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The step is clamped at 0 and the icon is redrawn at once, while the send waits
                // for the debounce timer.
                if (fanMode > 0) fanMode--;
                updateFanIcon();
                scheduleFanSend();
                flashButton(minusButton);
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (fanMode < 3) fanMode++;
                updateFanIcon();
                scheduleFanSend();
                flashButton(plusButton);
            }
        });

        btnUp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (setpoint < 31) setpoint++;
                updateTempText();
                scheduleModeAndTempSend();
                flashButton(btnUp);
            }
        });

        btnDown.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The setpoint stops at 16, matching the lower clamp in clampSetpoint.
                if (setpoint > 16) setpoint--;
                updateTempText();
                scheduleModeAndTempSend();
                flashButton(btnDown);
            }
        });

        autoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The mode is set before the redraw so the auto button is the one highlighted.
                mode = 3;
                scheduleModeSend(3);
                updateModeHighlight();
                scheduleModeAndTempSend();
            }
        });

        coolButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mode = 2;
                scheduleModeSend(2);
                updateModeHighlight();
                scheduleModeAndTempSend();
            }
        });

        heatButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mode = 1;
                scheduleModeSend(1);
                updateModeHighlight();
                scheduleModeAndTempSend();
            }
        });

        fanButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mode = 6;
                scheduleModeSend(6);
                updateModeHighlight();
                scheduleModeAndTempSend();
            }
        });

        dryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mode = 8;
                scheduleModeSend(8);
                updateModeHighlight();
                scheduleModeAndTempSend();
            }
        });
    }

    /**
     * Debounces fan sends: each call cancels the pending timer, and fanMode is read only when the
     * one-second timer finishes, so three quick plus taps from 0 send a single 3.
     */
    private void scheduleFanSend()
    {
        if (fanTimer != null) fanTimer.cancel();
        fanTimer = new CountDownTimer(1000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
            }

            @Override
            public void onFinish()
            {
                if (Global_Value.GatewayVersionInt < 2)
                {
                    // Older gateways get a generic device command naming the channel functype 32,
                    // the same one readDeviceState reads fanMode from.
                    NetworkManager.sendDeviceCommand(getActivity(), "thermostatfan", fanMode, getCurrentSensor().getDevice(), 32);
                }
                else
                {
                    NetworkManager.setThermostatFanMode(getActivity(), getCurrentSensor(), fanMode);
                }
            }
        }.start();
    }

    /**
     * Debounces combined mode and setpoint sends; both fields are read when the timer finishes, so
     * the last tap within one second wins.
     */
    private void scheduleModeAndTempSend()
    {
        if (tempTimer != null) tempTimer.cancel();
        tempTimer = new CountDownTimer(1000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
            }

            @Override
            public void onFinish()
            {
                if (Global_Value.GatewayVersionInt < 2)
                {
                    // On older gateways the mode and setpoint go out as two commands for channels
                    // 33 and 34, the setpoint half a second after the mode, and it reads setpoint
                    // at that later moment.
                    NetworkManager.sendDeviceCommand(getActivity(), "thermostatmode", mode, getCurrentSensor().getDevice(), 33);

                    new CountDownTimer(500, 500)
                    {
                        @Override
                        public void onTick(long millisUntilFinished)
                        {
                        }

                        @Override
                        public void onFinish()
                        {
                            NetworkManager.sendDeviceCommand(getActivity(), "thermostattemp", setpoint, getCurrentSensor().getDevice(), 34);
                        }
                    }.start();
                }
                else
                {
                    // Newer gateways receive mode and setpoint together in one call.
                    NetworkManager.setThermostatSetpoint(getActivity(), getCurrentSensor(), mode, setpoint);
                }
            }
        }.start();
    }

    /**
     * Unlike the other two schedulers, the mode is captured as a parameter when the tap happens,
     * so a later change to the field does not alter this pending send.
     */
    private void scheduleModeSend(final int modeValue)
    {
        if (modeTimer != null) modeTimer.cancel();
        modeTimer = new CountDownTimer(1000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
            }

            @Override
            public void onFinish()
            {
                if (Global_Value.GatewayVersionInt < 2)
                {
                    NetworkManager.sendDeviceCommand(getActivity(), "thermostatmode", modeValue, getCurrentSensor().getDevice(), 33);
                }
                else
                {
                    NetworkManager.setThermostatMode(getActivity(), getCurrentSensor(), modeValue);
                }
            }
        }.start();
    }

    public void flashButton(final LinearLayout btn)
    {
        // Used only on the plus, minus, up and down buttons, which updateModeHighlight never
        // colours, so resetting the background after 100 ms cannot erase a mode highlight.
        btn.setBackgroundResource(R.drawable.bg_yellow);
        new CountDownTimer(100, 100)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
            }

            @Override
            public void onFinish()
            {
                btn.setBackgroundResource(R.drawable.bg_item_w);
            }
        }.start();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Bundle b = intent.getExtras();
            // Missing keys default to 0, which matches no case below and is not the refresh
            // command.
            int code = b.getInt("event_code", 0);
            int cmd = b.getInt("cmd", 0);

            switch (code)
            {
                // Codes 4901, 4902 and 4903 update the fan step, the mode and the setpoint; the
                // status line changes only when this fragment's own channel is the functype that
                // changed.
                case 4901:
                    fanMode = b.getInt("value");
                    updateFanIcon();
                    if (getCurrentSensor().getChannel().functype == 32) statusText7.setText(getCurrentSensor().getSensorView().getStatus());
                    break;
                case 4902:
                    mode = b.getInt("value");
                    updateModeHighlight();
                    if (getCurrentSensor().getChannel().functype == 33) statusText7.setText(getCurrentSensor().getSensorView().getStatus());
                    break;
                case 4903:
                    // The received value is taken as raw tenths and clampSetpoint converts and
                    // bounds it, the same path as the initial load.
                    setpoint = b.getInt("value");
                    clampSetpoint();
                    if (getCurrentSensor().getChannel().functype == 34) statusText7.setText(getCurrentSensor().getSensorView().getStatus());
                    break;
            }

            // full thermostat state refresh
            if (cmd == 96)
            {
                // Reloads all four fields the same way as the ThermostatInfo branch of
                // readDeviceState and redraws them; this runs after the switch, so one intent can
                // trigger both.
                ThermostatInfo info = getCurrentSensor().getDevice().getZwaveInfo().thermostatInfo;
                fanMode = info.fan_mode;
                mode = info.mode;
                setpoint = info.setpoint_value * 10;
                tempUnit = getCurrentSensor().getChannel().sensorunit;
                updateFanIcon();
                updateModeHighlight();
                clampSetpoint();
                statusText7.setText(getCurrentSensor().getSensorView().getStatus());
            }
        }
    };

    private void setupExpandToggle(final ImageView toggle, final LinearLayout detail, final LinearLayout header)
    {
        // A one-element array serves as mutable state the listener can change, where 0 means
        // collapsed and 1 expanded; it starts at 0 whatever the detail's visibility is.
        final int[] state = {0};
        // Both animations are loaded once per toggle and reused on every click, and each click
        // replaces their listener.
        final Animation show = AnimationUtils.loadAnimation(getActivity(), R.anim.scale2);
        final Animation hide = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
        toggle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the config section hides the soft keyboard before toggling.
                if (toggle == configToggle) HomeUtils.hideKeyboard(getActivity(), getView().getWindowToken());

                if (state[0] == 1)
                {
                    state[0] = 0;
                    detail.startAnimation(hide);
                    header.setBackgroundResource(R.drawable.bg_none);
                    hide.setAnimationListener(new Animation.AnimationListener()
                    {

                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            // The detail is removed from the layout only after the hide animation
                            // ends, so the animation can still be seen.
                            detail.setVisibility(View.GONE);
                        }
                    });
                }
                else
                {
                    state[0] = 1;
                    // INVISIBLE keeps the detail's space during the show animation, and VISIBLE
                    // plus the header background are set only when it ends.
                    detail.setVisibility(View.INVISIBLE);
                    detail.startAnimation(show);
                    show.setAnimationListener(new Animation.AnimationListener()
                    {

                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            detail.setVisibility(View.VISIBLE);
                            header.setBackgroundResource(R.drawable.bg_item_w);
                        }
                    });
                }

                // The arrow image follows the new state: g_listr when collapsed and g_listd when
                // expanded.
                if (state[0] == 0) toggle.setImageResource(R.drawable.g_listr);
                else toggle.setImageResource(R.drawable.g_listd);
            }
        });
    }
}
