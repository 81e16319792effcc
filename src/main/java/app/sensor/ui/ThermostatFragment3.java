/*
 * Shows the detail screen for one thermostat-type sensor and sends its commands. onCreateView
 * binds every widget, and onActivityCreated then scales the layout, links the event log, loads the
 * stored fan level, mode and setpoint, and binds the click handlers. Each control click updates
 * the fields, stores them through AppPrefs keyed by prefKey, repaints the widgets and sends the
 * change through NetworkManager. Global_Value.GatewayVersionInt picks between the legacy command
 * calls and the newer configuration calls. Fan and setpoint sends are delayed one second by
 * CountDownTimers so that rapid clicks collapse into one send, and a local broadcast receiver
 * refreshes the status line only while the fragment is resumed.
 */
package app.sensor.ui;

import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.network.NetworkManager;
import com.bluguard.smarthome.R;
import alnenix.com.Main.Defined.EventLogger;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Util.AppPrefs;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.LoggerListView;
import alnenix.com.Main.view.RemotePanelView;
import alnenix.com.Main.view.RemotePanelView2;

import java.util.ArrayList;

/**
 * Every widget field is null until onCreateView runs, and the other setup methods read them, so
 * they must only run from onActivityCreated onward.
 */
public class ThermostatFragment3 extends SensorDetailFragment{
    /**
     * Doubles as the broadcast action string: onResume registers statusReceiver with an
     * IntentFilter built from this value, so only local broadcasts with this action reach the
     * receiver.
     */
    public static String TAG = "ThermostatFragment";

    private LoggerListView loggerList;
    private TextView roomText;
    private TextView eventText;
    private TextView infoText;
    private TextView configText;
    private TextView tempText;
    private TextView autoText;
    private TextView coolText;
    private TextView heatText;
    private TextView fanText;
    private TextView learnText;
    private TextView statusText8;
    private TextView mainControlText;
    private TextView secondControlText;
    private TextView panelText;

    private LinearLayout detailLayout;
    private LinearLayout eventLayout;
    private LinearLayout infoLayout;
    private LinearLayout configLayout;
    private LinearLayout eventDetailLayout;
    private LinearLayout infoDetailLayout4;
    private LinearLayout configDetailLayout;
    private LinearLayout onButtonLayout;
    private LinearLayout offButtonLayout;
    private LinearLayout minusButtonLayout;
    private LinearLayout plusButtonLayout;
    private LinearLayout fanValueLayout;
    private LinearLayout upButtonLayout;
    private LinearLayout downButtonLayout;
    private LinearLayout tempValueLayout;
    private LinearLayout autoButtonLayout;
    private LinearLayout coolButtonLayout;
    private LinearLayout heatButtonLayout;
    private LinearLayout fanButtonLayout;
    private LinearLayout tvLayout1;
    private LinearLayout tvLayout2;
    private LinearLayout panelLayout1;
    private LinearLayout mainControlDetailLayout;
    private LinearLayout secondControlDetailLayout;
    private LinearLayout panelDetailLayout;
    private LinearLayout panelLayout2;

    private ScrollView scrollView;

    private ImageView eventIcon;
    private ImageView infoIcon;
    private ImageView configIcon;
    private ImageView onIcon;
    private ImageView offIcon;
    private ImageView minusIcon;
    private ImageView plusIcon;
    private ImageView fanIcon;
    private ImageView downIcon;
    private ImageView upIcon;
    private ImageView tempIcon;
    private ImageView mainControlIcon;
    private ImageView secondControlIcon;
    private ImageView panelIcon;

    private LinearLayout thermostatLayout;
    private LinearLayout tempLayout;
    private LinearLayout eventPanel;
    private LinearLayout infoPanel;
    private LinearLayout configPanel;
    private LinearLayout learnLayout;
    private LinearLayout learnButtonLayout;
    private LinearLayout mainControlPanel;
    private LinearLayout secondControlPanel;
    /**
     * Built by loadPrefs as home id, an underscore, then device uid. Every AppPrefs read and write
     * of fan, mode and setpoint uses it, so it must be set before any of them run.
     */
    private String prefKey;

    private CheckBox thermostatCheckBox;
    private CheckBox tvCheckBox;

    /**
     * Holds the pending delayed fan send so that scheduleFanSave can cancel it when another click
     * arrives within the second.
     */
    private CountDownTimer fanTimer;
    /**
     * Holds the pending delayed mode-and-setpoint send, cancelled and restarted on every setpoint
     * click so only the last value is sent.
     */
    private CountDownTimer modeTimer;

    /**
     * The minus and plus handlers keep the value inside this range, and updateFanIcon has one
     * drawable for each of the four values.
     */
    private int fanLevel = 0;     // 0 to 3
    /**
     * The on button stores 2 here although it sends 5 to the device. onActivityCreated and the off
     * handlers also leave 2 here after drawing the off highlight, so a later setpoint send carries
     * mode 2.
     */
    private int mode = 0;          // 0: off 1: heat 2: cool 3: auto 6: fan
    /**
     * A whole-degree setpoint. loadTemperature clamps the stored value to 16..31, while the up and
     * down buttons only move it within 17..30.
     */
    private int temperature = 0;
    private int tempUnit = 0;


    /**
     * Refreshes the status line from the sensor view when a matching broadcast arrives. Each of
     * the three event codes updates the text only when the channel's functype is the paired value.
     * A cmd of 0x60 updates it whatever the event code.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // A missing key reads as 0, which matches no case in the switch below and is not 0x60,
            // so such a broadcast changes nothing.
            int eventCode = bundle.getInt("event_code",0x0000);
            int cmd = bundle.getInt("cmd",0x0000);
            switch (eventCode){
                // The pairs are 4901 with functype 32, 4902 with 33 and 4903 with 34. For example,
                // event 4902 on a channel whose functype is 32 is ignored.
                case 4901:
                    if (getCurrentSensor().getChannel().functype == 32) {
                        statusText8.setText(getCurrentSensor().getSensorView().getStatus());
                    }
                    break;
                case 4902:
                    if (getCurrentSensor().getChannel().functype == 33) {
                        statusText8.setText(getCurrentSensor().getSensorView().getStatus());
                    }
                    break;
                case 4903:
                    if (getCurrentSensor().getChannel().functype == 34) {
                        statusText8.setText(getCurrentSensor().getSensorView().getStatus());
                    }
                    break;
                default:
                    break;
            }
            // Checked after the switch, so a broadcast that matched a case and also carries cmd
            // 0x60 simply sets the same status text twice.
            if(cmd == 0x60){
                statusText8.setText(getCurrentSensor().getSensorView().getStatus());
            }
        }
    };

    /**
     * Loads the setpoint for display and clamps it so the screen never starts outside 16..31. It
     * must run after loadPrefs because it reads prefKey.
     */
    private void loadTemperature(){
        if(tempUnit == 2){
            temperature = temperature/10;
            temperature = (temperature-32)*5/9;
        }else
            temperature = temperature/10;
        // The value shown comes from this stored setpoint, which replaces whatever the lines above
        // computed.
        temperature = AppPrefs.getPar01Temp(getActivity(),prefKey);
        // Worked clamp: a stored 12 becomes 16, a stored 35 becomes 31, and a stored 22 stays 22
        // before updateTempText draws it.
        if(temperature < 16)
            temperature = 16;
        if(temperature > 31)
            temperature = 31;
        updateTempText();
    }

    /**
     * Builds the per-device preference key, then reads back the fan level and mode saved by the
     * click handlers. For example, home id 5 and uid 12 give the key "5_12".
     */
    private void loadPrefs(){
        prefKey = getCurrentSensor().getInterface().home_id + "_" + String.valueOf(getCurrentSensor().getDevice().uid);
        fanLevel =  AppPrefs.getPar01Fan(getActivity(),prefKey);
        mode = AppPrefs.getPar01Mode(getActivity(),prefKey);
    }

    /**
     * Wires every interactive widget. The gateway version is read once here, so the click set
     * bound (legacy or newer) stays fixed for this fragment instance even if the global value
     * changes later.
     */
    private void bindListeners(){
        // Each toggle pairs a header icon with the detail layout it expands and the header panel
        // whose background follows the state, and each keeps its own open or closed flag.
        setupExpandToggle(infoIcon,infoDetailLayout4,infoPanel);
        setupExpandToggle(eventIcon, eventDetailLayout,eventPanel);
        setupExpandToggle(configIcon,configDetailLayout,configPanel);
        setupExpandToggle(mainControlIcon,mainControlDetailLayout,mainControlPanel);
        setupExpandToggle(secondControlIcon,secondControlDetailLayout,secondControlPanel);
        setupExpandToggle(panelIcon,panelDetailLayout,panelLayout1);

        // Any touch on the scroll view lets it intercept touch events again. This undoes the block
        // the event list sets below, so ordinary scrolling resumes once the finger is outside the
        // list.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Let the parent intercept touches again
                v.findViewById(R.id.listView).getParent().requestDisallowInterceptTouchEvent(false);
                // Returning false leaves the touch unconsumed, so the scroll view still scrolls
                // normally.
                return false;
            }
        });

        // A touch on the event list stops its parent from stealing the gesture, so the list can
        // scroll inside the outer ScrollView instead of the whole page moving.
        loggerList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                // Not consuming the event lets the list handle its own scrolling and item touches.
                return false;
            }
        });

        // Below version 2 the clicks send named device commands. Otherwise they use the
        // thermostat-mode and configuration calls, so both click sets must be kept in step when a
        // control changes.
        if(Global_Value.GatewayVersionInt < 2){
            bindLegacyClicks();
        }else {
            bindGatewayV2Clicks();
        }

        // The two checkboxes act as a pair backed by one stored panel choice: 0 selects the
        // thermostat controls and 1 selects the remote panels.
        thermostatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only a check writes the choice. Unchecking the selected box writes nothing, and
                // updateCheckBoxes then re-checks it from the stored value, so the box the user
                // cleared springs back on.
                if(b) {
                    AppPrefs.setRemotePanel(getActivity(), getCurrentSensor().getDevice().uid, 0);
                }
                // Visibility is refreshed before the boxes are re-synced. When the boxes are
                // re-synced, setChecked on the other box can fire its listener again, which
                // repeats these two calls with the same stored value.
                updatePanelVisibility();
                updateCheckBoxes();
            }
        });

        tvCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Selecting the remote panels stores 1 and also sends configuration parameter 27
                // to the device through the call that matches the gateway version.
                if(b) {
                    AppPrefs.setRemotePanel(getActivity(), getCurrentSensor().getDevice().uid, 1);
                    // The legacy call takes its arguments as strings, while the newer one takes
                    // integers plus the home id. The same parameter 27 is sent in both forms.
                    if(Global_Value.GatewayVersionInt < 2){

                        NetworkManager.setConfig(getActivity(),getCurrentSensor(),"1",
                                "27","0");
                    }else {
                        NetworkManager.setConfiguration(getActivity(),getCurrentSensor().getDevice(),
                                27,1,0,
                                getCurrentSensor().getInterface().home_id);
                    }

                }
                // Runs whether the box was checked or unchecked, so the panels always follow the
                // stored choice rather than the box state.
                updatePanelVisibility();
                updateCheckBoxes();
            }
        });

    }

    /**
     * Builds a fresh second remote panel for the current sensor and makes it the only child of its
     * detail layout.
     */
    private void setupSecondControl(){
        RemotePanelView2 remotePanelView = new RemotePanelView2(getActivity(),getCurrentSensor());
        // Clearing first means a repeated call replaces the panel instead of stacking a second
        // copy under it.
        secondControlDetailLayout.removeAllViews();
        secondControlDetailLayout.addView(remotePanelView);
    }

    /**
     * Same pattern as setupSecondControl, using the main remote panel class and the main detail
     * layout.
     */
    private void setupMainControl() {
        RemotePanelView remotePanelView = new RemotePanelView(getActivity(),getCurrentSensor());
        mainControlDetailLayout.removeAllViews();
        mainControlDetailLayout.addView(remotePanelView);
    }

    /**
     * Scales padding, margins, heights and text sizes through HomeUtils. It reads the widget
     * fields, so it must run after onCreateView has bound them.
     */
    private void applyViewSizes(){
        HomeUtils.scaleLayoutPadding(getActivity(),detailLayout);
        HomeUtils.scaleViewMargins(getActivity(), thermostatLayout);
        HomeUtils.scaleViewMargins(getActivity(), tempLayout);

        HomeUtils.scaleViewMargins(getActivity(), eventPanel);
        HomeUtils.scaleViewMargins(getActivity(), infoPanel);
        HomeUtils.scaleViewMargins(getActivity(), configPanel);
        HomeUtils.scaleViewMargins(getActivity(), learnLayout);
        HomeUtils.scaleViewMargins(getActivity(), mainControlPanel);
        HomeUtils.scaleViewMargins(getActivity(), secondControlPanel);
        HomeUtils.scaleViewMargins(getActivity(), panelLayout1);

        HomeUtils.scaleViewMargins(getActivity(), offButtonLayout);
        HomeUtils.scaleViewMargins(getActivity(), onButtonLayout);
        HomeUtils.scaleViewMargins(getActivity(), minusButtonLayout);
        HomeUtils.scaleViewMargins(getActivity(), plusButtonLayout);
        HomeUtils.scaleViewMargins(getActivity(), fanValueLayout);
        HomeUtils.scaleViewMargins(getActivity(), downButtonLayout);
        HomeUtils.scaleViewMargins(getActivity(), upButtonLayout);
        HomeUtils.scaleViewMargins(getActivity(), tempValueLayout);
        HomeUtils.scaleViewMargins(getActivity(), autoButtonLayout);
        HomeUtils.scaleViewMargins(getActivity(), coolButtonLayout);
        HomeUtils.scaleViewMargins(getActivity(), heatButtonLayout);
        HomeUtils.scaleViewMargins(getActivity(), fanButtonLayout);
        HomeUtils.scaleViewMargins(getActivity(), offIcon);
        HomeUtils.scaleViewMargins(getActivity(), onIcon);
        HomeUtils.scaleViewMargins(getActivity(), minusIcon);
        HomeUtils.scaleViewMargins(getActivity(), plusIcon);
        HomeUtils.scaleViewMargins(getActivity(), fanIcon);
        HomeUtils.scaleViewMargins(getActivity(), downIcon);
        HomeUtils.scaleViewMargins(getActivity(), upIcon);
        HomeUtils.scaleViewMargins(getActivity(), tempIcon);

        // Row heights are multiples of HomeUtils.cachedHeight. Headers and buttons get one unit,
        // and the detail areas below get several so their content fits when expanded.
        HomeUtils.setViewHeight(tvLayout1,HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(tvLayout2,HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(panelLayout2,HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(tempLayout,HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(eventLayout,HomeUtils.cachedHeight);
        // Three units for the event list, four each for the info and config details, eleven for
        // the main remote panel, four for the second and two for the panel detail.
        HomeUtils.setViewHeight(eventDetailLayout,HomeUtils.cachedHeight*3);
        HomeUtils.setViewHeight(infoLayout,HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(infoDetailLayout4,HomeUtils.cachedHeight*4);
        HomeUtils.setViewHeight(configLayout,HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(configDetailLayout,HomeUtils.cachedHeight*4);
        HomeUtils.setViewHeight(offButtonLayout,HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(onButtonLayout,HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(minusButtonLayout,HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(plusButtonLayout,HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(fanValueLayout,HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(downButtonLayout,HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(upButtonLayout,HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(tempValueLayout,HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(autoButtonLayout,HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(coolButtonLayout,HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(heatButtonLayout,HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(fanButtonLayout,HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(learnButtonLayout,HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(mainControlDetailLayout,HomeUtils.cachedHeight*11);
        HomeUtils.setViewHeight(secondControlDetailLayout,HomeUtils.cachedHeight*4);
        HomeUtils.setViewHeight(panelDetailLayout,HomeUtils.cachedHeight*2);

        HomeUtils.scaleTextSize(getActivity(),roomText);
        HomeUtils.scaleTextSize(getActivity(),eventText);
        HomeUtils.scaleTextSize(getActivity(),infoText);
        HomeUtils.scaleTextSize(getActivity(),configText);
        HomeUtils.scaleTextSize(getActivity(),tempText);
        HomeUtils.scaleTextSize(getActivity(),autoText);
        HomeUtils.scaleTextSize(getActivity(),coolText);
        HomeUtils.scaleTextSize(getActivity(),heatText);
        HomeUtils.scaleTextSize(getActivity(),fanText);
        HomeUtils.scaleTextSize(getActivity(),learnText);
        HomeUtils.scaleTextSize(getActivity(),mainControlText);
        HomeUtils.scaleTextSize(getActivity(),secondControlText);
        HomeUtils.scaleTextSize(getActivity(),panelText);

        HomeUtils.scaleViewMargins(getActivity(),eventIcon);
        HomeUtils.scaleViewMargins(getActivity(),mainControlIcon);
        HomeUtils.scaleViewMargins(getActivity(),secondControlIcon);
        HomeUtils.scaleViewMargins(getActivity(),panelIcon);
        HomeUtils.scaleViewMargins(getActivity(),infoIcon);
        HomeUtils.scaleViewMargins(getActivity(),configIcon);
    }

    /**
     * Debounces fan changes by restarting a one-second timer on every click, so three quick plus
     * clicks from 0 produce a single send with fanLevel 3.
     */
    private void scheduleFanSave(){
        // Cancelling the previous timer is what collapses bursts; without it, every click would
        // send its own command.
        if (fanTimer != null) {
            fanTimer.cancel();
        }

        // onTick has no work here; only onFinish matters, and it reads fanLevel when the timer
        // ends, so the latest value is sent.
        fanTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The gateway version is read when the timer fires, not when it was scheduled.
                // Legacy gateways get a named command with trailing code 32, and newer ones get
                // the fan-mode call.
                if(Global_Value.GatewayVersionInt < 2){
                    NetworkManager.sendDeviceCommand(getActivity(), "thermostatfan", fanLevel , getCurrentSensor().getDevice(), 32);
                }else {
                    NetworkManager.setThermostatFanMode(getActivity(),getCurrentSensor(),fanLevel);
                }
            }
        }.start();
    }

    /**
     * Debounces setpoint clicks the same way as scheduleFanSave, and sends both the mode and the
     * temperature, since the mode travels with the setpoint.
     */
    private void scheduleModeSave(){
        if (modeTimer != null) {
            modeTimer.cancel();
        }

        // The one-second window restarts on each click, so stepping from 22 to 25 with three fast
        // clicks sends 25 once.
        modeTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Legacy gateways take mode and temperature as two separate named commands, codes
                // 33 and 34. Newer gateways get both in one setpoint call.
                if(Global_Value.GatewayVersionInt < 2){
                    NetworkManager.sendDeviceCommand(getActivity(), "thermostatmode", mode , getCurrentSensor().getDevice(), 33);
                    // The temperature command follows the mode command after a further 500 ms.
                    // This nested timer is never stored, so nothing cancels it once started.
                    new CountDownTimer(500,500){

                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            NetworkManager.sendDeviceCommand(getActivity(), "thermostattemp", temperature , getCurrentSensor().getDevice(), 34);
                        }
                    }.start();
                }else {
                    // Sends the current mode together with the setpoint. After the off button or a
                    // fresh load with mode 0, mode holds 2 here.
                    NetworkManager.setThermostatSetpoint(getActivity(),getCurrentSensor(),mode,temperature);
                }
            }
        }.start();

    }

    /**
     * Binds the controls for gateways below version 2. Mode buttons send at once, while fan and
     * setpoint clicks go through the debounced senders.
     */
    private void bindLegacyClicks(){
        learnButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLearnDialog();
                flashBackground(learnButtonLayout);
            }
        });

        // Off stores mode 0 and sends mode value 0 at once, then draws the highlight while mode is
        // still 0.
        offButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = 0;
                AppPrefs.setPar01Mode(getActivity(),prefKey,mode);
                NetworkManager.sendDeviceCommand(getActivity(), "thermostatmode", 0 , getCurrentSensor().getDevice(), 33);
                updateModeHighlight();
                // Set after the highlight was drawn, so the off button stays highlighted while any
                // later setpoint send carries mode 2.
                mode = 2;
            }
        });

        // On stores and highlights mode 2 (cool) but sends mode value 5 to the device.
        onButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = 2;
                AppPrefs.setPar01Mode(getActivity(),prefKey,mode);
                NetworkManager.sendDeviceCommand(getActivity(), "thermostatmode", 5 , getCurrentSensor().getDevice(), 33);
                updateModeHighlight();
            }
        });

        // Steps the fan level down but not below 0, stores it, updates the icon, then starts the
        // delayed send and flashes the button.
        minusButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At 0 the level stays 0, yet the store, the icon update and the send still run
                // with the unchanged value.
                if (fanLevel > 0) fanLevel--;
                AppPrefs.setPar01Fan(getActivity(),prefKey,fanLevel);
                updateFanIcon();
                scheduleFanSave();
                flashBackground(minusButtonLayout);
            }
        });

        // Mirror of the minus handler. For example, a level of 2 becomes 3, and at 3 it stays 3.
        plusButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fanLevel < 3) fanLevel++;
                AppPrefs.setPar01Fan(getActivity(),prefKey,fanLevel);
                updateFanIcon();
                scheduleFanSave();
                flashBackground(plusButtonLayout);
            }
        });

        // Raises the setpoint by one, stores it, redraws it, then starts the delayed
        // mode-and-setpoint send.
        upButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at 30; a loaded 31 stays 31 here, and one down click takes it to 30.
                if (temperature < 30) temperature++;
                AppPrefs.setPar01Temp(getActivity(),prefKey,temperature);
                updateTempText();
                updateModeHighlight();

                scheduleModeSave();
                flashBackground(upButtonLayout);
            }
        });

        // Lowers the setpoint by one and takes the same store, redraw and send path as the up
        // handler.
        downButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at 17, so a value loaded at 16 stays 16 until an up click moves it to 17.
                if (temperature > 17) temperature--;
                AppPrefs.setPar01Temp(getActivity(),prefKey,temperature);
                updateTempText();
                updateModeHighlight();

                scheduleModeSave();
                flashBackground(downButtonLayout);
            }
        });

        // The auto, cool, heat and fan handlers send their mode value at once (3, 2, 1 and 6) and
        // store the same value in mode, unlike the on button.
        autoButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkManager.sendDeviceCommand(getActivity(), "thermostatmode", 3 , getCurrentSensor().getDevice(), 33);
                mode = 3;
                AppPrefs.setPar01Mode(getActivity(),prefKey,mode);
                updateModeHighlight();
            }
        });

        coolButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkManager.sendDeviceCommand(getActivity(), "thermostatmode", 2 , getCurrentSensor().getDevice(), 33);
                mode = 2;
                AppPrefs.setPar01Mode(getActivity(),prefKey,mode);
                updateModeHighlight();
            }
        });

        heatButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkManager.sendDeviceCommand(getActivity(), "thermostatmode", 1 , getCurrentSensor().getDevice(), 33);
                mode = 1;
                AppPrefs.setPar01Mode(getActivity(),prefKey,mode);
                updateModeHighlight();
            }
        });

        // Mode 6 gets its own highlight case in updateModeHighlight, like modes 1, 2 and 3.
        fanButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkManager.sendDeviceCommand(getActivity(), "thermostatmode", 6 , getCurrentSensor().getDevice(), 33);
                mode = 6;
                AppPrefs.setPar01Mode(getActivity(),prefKey,mode);
                updateModeHighlight();
            }
        });

    }

    /**
     * Binds the controls for gateway version 2 and later. It is the same flow as bindLegacyClicks,
     * but modes go through setThermostatMode.
     */
    private void bindGatewayV2Clicks(){
        learnButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLearnDialog();
                flashBackground(learnButtonLayout);
            }
        });

        // Same sequence as the legacy off handler, ending with mode set to 2 after the off
        // highlight is drawn.
        offButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = 0;
                AppPrefs.setPar01Mode(getActivity(),prefKey,mode);
                NetworkManager.setThermostatMode(getActivity(),getCurrentSensor(),0);
                updateModeHighlight();
                // Leaves the off button highlighted while later setpoint sends carry mode 2.
                mode = 2;
            }
        });

        // As on legacy gateways, the device receives mode value 5 while the field and the stored
        // preference hold 2.
        onButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = 2;
                AppPrefs.setPar01Mode(getActivity(),prefKey,mode);
                NetworkManager.setThermostatMode(getActivity(),getCurrentSensor(),5);
                updateModeHighlight();
            }
        });

        // The fan and setpoint handlers below match the legacy ones. The gateway branch that
        // differs lives inside scheduleFanSave and scheduleModeSave.
        minusButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fanLevel > 0) fanLevel--;
                AppPrefs.setPar01Fan(getActivity(),prefKey,fanLevel);
                updateFanIcon();
                scheduleFanSave();
                flashBackground(minusButtonLayout);
            }
        });

        plusButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fanLevel < 3) fanLevel++;
                AppPrefs.setPar01Fan(getActivity(),prefKey,fanLevel);
                updateFanIcon();
                scheduleFanSave();
                flashBackground(plusButtonLayout);
            }
        });

        // The setpoint bounds are the same as on legacy gateways: the value rises to at most 30
        // and falls to at least 17.
        upButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (temperature < 30) temperature++;
                AppPrefs.setPar01Temp(getActivity(),prefKey,temperature);
                updateTempText();
                updateModeHighlight();

                scheduleModeSave();
                flashBackground(upButtonLayout);
            }
        });

        downButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (temperature > 17) temperature--;
                AppPrefs.setPar01Temp(getActivity(),prefKey,temperature);
                updateTempText();
                updateModeHighlight();

                scheduleModeSave();
                flashBackground(downButtonLayout);
            }
        });

        // Here the preference is written after the highlight rather than before. Both reads of
        // mode happen after it is set, so the order gives the same result.
        autoButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = 3;
                NetworkManager.setThermostatMode(getActivity(),getCurrentSensor(),3);
                updateModeHighlight();
                AppPrefs.setPar01Mode(getActivity(),prefKey,mode);
            }
        });

        coolButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = 2;
                NetworkManager.setThermostatMode(getActivity(),getCurrentSensor(),2);
                updateModeHighlight();
                AppPrefs.setPar01Mode(getActivity(),prefKey,mode);
            }
        });

        heatButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = 1;
                NetworkManager.setThermostatMode(getActivity(),getCurrentSensor(),1);
                updateModeHighlight();
                AppPrefs.setPar01Mode(getActivity(),prefKey,mode);
            }
        });

        fanButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = 6;
                NetworkManager.setThermostatMode(getActivity(),getCurrentSensor(),6);
                updateModeHighlight();
                AppPrefs.setPar01Mode(getActivity(),prefKey,mode);
            }
        });
    }

    /**
     * Links the sensor's event logger and the list both ways: the logger registers the list as a
     * view to update, and the list is given the logger to read from.
     */
    private void setupEventLog(){
        EventLogger logger = getCurrentSensor().getLogger();
        logger.registerView(loggerList);
        loggerList.setLogger(logger);
    }

    /**
     * Picks one of four fan drawables by level. Any value outside 0..3 leaves the current image
     * unchanged.
     */
    private void updateFanIcon(){
        if(fanLevel == 0){
            fanIcon.setImageResource(R.drawable.g_fan01);
        }else if(fanLevel == 1){
            fanIcon.setImageResource(R.drawable.g_fan02);
        }else if(fanLevel == 2){
            fanIcon.setImageResource(R.drawable.g_fan03);
        }else if(fanLevel == 3){
            fanIcon.setImageResource(R.drawable.g_fan04);
        }
    }

    /**
     * Repaints the mode buttons from the mode field. It first clears all four mode buttons, so
     * exactly one or none of them ends highlighted.
     */
    private void updateModeHighlight(){
        // Resetting every button first removes a highlight left by the previous mode before the
        // new one is drawn.
        autoButtonLayout.setBackgroundResource(R.drawable.bg_item_w);
        coolButtonLayout.setBackgroundResource(R.drawable.bg_item_w);
        heatButtonLayout.setBackgroundResource(R.drawable.bg_item_w);
        fanButtonLayout.setBackgroundResource(R.drawable.bg_item_w);

        // Off is highlighted only for mode 0, and every other value highlights on, including
        // values such as 5 that no mode button represents.
        if(mode == 0){
            // The highlight drawable changes when Global_Value.forBluguard is set; the same choice
            // appears in every highlight in this class.
            offButtonLayout.setBackgroundResource(Global_Value.forBluguard ? R.drawable.bg_yellow_blu : R.drawable.bg_yellow);
            onButtonLayout.setBackgroundResource(R.drawable.bg_item_w);
        }else{
            offButtonLayout.setBackgroundResource(R.drawable.bg_item_w);
            onButtonLayout.setBackgroundResource(Global_Value.forBluguard ? R.drawable.bg_yellow_blu : R.drawable.bg_yellow);
        }

        // Only modes 1, 2, 3 and 6 have a button, so mode 0 or any other value leaves all four
        // mode buttons plain.
        switch (mode){
            case 1:
                heatButtonLayout.setBackgroundResource(Global_Value.forBluguard ? R.drawable.bg_yellow_blu : R.drawable.bg_yellow);
                break;
            case 2:
                coolButtonLayout.setBackgroundResource(Global_Value.forBluguard ? R.drawable.bg_yellow_blu : R.drawable.bg_yellow);
                break;
            case 3:
                autoButtonLayout.setBackgroundResource(Global_Value.forBluguard ? R.drawable.bg_yellow_blu : R.drawable.bg_yellow);
                break;
            case 6:
                fanButtonLayout.setBackgroundResource(Global_Value.forBluguard ? R.drawable.bg_yellow_blu : R.drawable.bg_yellow);
                break;
        }
    }

    /**
     * Shows the setpoint as a whole number followed by the Celsius sign, whatever tempUnit holds.
     */
    private void updateTempText(){
        tempText.setText((temperature) + "℃");
    }

    /**
     * Opens a dialog for putting the device into learn mode. Each button sends a learn
     * configuration value and closes the dialog, and Cancel only closes it.
     */
    private void showLearnDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.dialog_par01_learn, null);
        LinearLayout dlgLayout1 = layout.findViewById(R.id.layout1);
        LinearLayout dlgLayout11 = layout.findViewById(R.id.layout1_1);
        LinearLayout dlgLayout12 = layout.findViewById(R.id.layout1_2);
        LinearLayout dlgLayout13 = layout.findViewById(R.id.layout1_3);
        LinearLayout dlgLayout14 = layout.findViewById(R.id.layout1_4);
        LinearLayout dlgLayout15 = layout.findViewById(R.id.layout1_5);
        LinearLayout dlgLayout16 = layout.findViewById(R.id.layout1_6);
        LinearLayout dlgLayout17 = layout.findViewById(R.id.layout1_7);
        LinearLayout dlgLayout18 = layout.findViewById(R.id.layout1_8);

        TextView coolText = layout.findViewById(R.id.cool_text);
        TextView heatText = layout.findViewById(R.id.heat_text);

        Button c17Button = layout.findViewById(R.id.c17);
        Button c18Button = layout.findViewById(R.id.c18);
        Button c19Button = layout.findViewById(R.id.c19);
        Button c20Button = layout.findViewById(R.id.c20);
        Button c21Button = layout.findViewById(R.id.c21);
        Button c22Button = layout.findViewById(R.id.c22);
        Button c23Button = layout.findViewById(R.id.c23);
        Button c24Button = layout.findViewById(R.id.c24);
        Button c25Button = layout.findViewById(R.id.c25);
        Button c26Button = layout.findViewById(R.id.c26);
        Button c27Button = layout.findViewById(R.id.c27);
        Button c28Button = layout.findViewById(R.id.c28);
        Button c29Button = layout.findViewById(R.id.c29);
        Button c30Button = layout.findViewById(R.id.c30);

        Button h17Button = layout.findViewById(R.id.h17);
        Button h18Button = layout.findViewById(R.id.h18);
        Button h19Button = layout.findViewById(R.id.h19);
        Button h20Button = layout.findViewById(R.id.h20);
        Button h21Button = layout.findViewById(R.id.h21);
        Button h22Button = layout.findViewById(R.id.h22);
        Button h23Button = layout.findViewById(R.id.h23);
        Button h24Button = layout.findViewById(R.id.h24);
        Button h25Button = layout.findViewById(R.id.h25);
        Button h26Button = layout.findViewById(R.id.h26);
        Button h27Button = layout.findViewById(R.id.h27);
        Button h28Button = layout.findViewById(R.id.h28);
        Button h29Button = layout.findViewById(R.id.h29);
        Button h30Button = layout.findViewById(R.id.h30);
        Button onButton = layout.findViewById(R.id.on);
        Button offButton = layout.findViewById(R.id.off);
        Button fanButton = layout.findViewById(R.id.fan);
        Button autoButton = layout.findViewById(R.id.auto);

        // The inflated layout becomes the dialog body. Its buttons are wired below, after create,
        // because each handler needs the built dialog to dismiss it.
        builder.setView(layout);

        // A null listener on the negative button still closes the dialog, with no command sent.
        builder.setNegativeButton(R.string.string_button_cancel, null);
        AlertDialog alertDialog = builder.create();

        // allButtons is used only to scale text sizes and includes the four function buttons.
        ArrayList<Button> allButtons = new ArrayList<>();
        // The order here sets the learn value for each button: list index plus 2. Reordering these
        // adds changes which value a button sends.
        ArrayList<Button> channelButtons = new ArrayList<>();

        allButtons.add(c17Button);
        allButtons.add(c18Button);
        allButtons.add(c19Button);
        allButtons.add(c20Button);
        allButtons.add(c21Button);
        allButtons.add(c22Button);
        allButtons.add(c23Button);
        allButtons.add(c24Button);
        allButtons.add(c25Button);
        allButtons.add(c26Button);
        allButtons.add(c27Button);
        allButtons.add(c28Button);
        allButtons.add(c29Button);
        allButtons.add(c30Button);
        allButtons.add(h17Button);
        allButtons.add(h18Button);
        allButtons.add(h19Button);
        allButtons.add(h20Button);
        allButtons.add(h21Button);
        allButtons.add(h22Button);
        allButtons.add(h23Button);
        allButtons.add(h24Button);
        allButtons.add(h25Button);
        allButtons.add(h26Button);
        allButtons.add(h27Button);
        allButtons.add(h28Button);
        allButtons.add(h29Button);
        allButtons.add(h30Button);
        allButtons.add(onButton);
        allButtons.add(offButton);
        allButtons.add(autoButton);
        allButtons.add(fanButton);

        channelButtons.add(c17Button);
        channelButtons.add(c18Button);
        channelButtons.add(c19Button);
        channelButtons.add(c20Button);
        channelButtons.add(c21Button);
        channelButtons.add(c22Button);
        channelButtons.add(c23Button);
        channelButtons.add(c24Button);
        channelButtons.add(c25Button);
        channelButtons.add(c26Button);
        channelButtons.add(c27Button);
        channelButtons.add(c28Button);
        channelButtons.add(c29Button);
        channelButtons.add(c30Button);
        channelButtons.add(h17Button);
        channelButtons.add(h18Button);
        channelButtons.add(h19Button);
        channelButtons.add(h20Button);
        channelButtons.add(h21Button);
        channelButtons.add(h22Button);
        channelButtons.add(h23Button);
        channelButtons.add(h24Button);
        channelButtons.add(h25Button);
        channelButtons.add(h26Button);
        channelButtons.add(h27Button);
        channelButtons.add(h28Button);
        channelButtons.add(h29Button);
        channelButtons.add(h30Button);

        // Scales the dialog rows and texts the same way applyViewSizes scales the main layout.
        HomeUtils.scaleViewMargins(getActivity(), dlgLayout1);
        HomeUtils.scaleViewMargins(getActivity(), dlgLayout11);
        HomeUtils.scaleViewMargins(getActivity(), dlgLayout12);
        HomeUtils.scaleViewMargins(getActivity(), dlgLayout13);
        HomeUtils.scaleViewMargins(getActivity(), dlgLayout14);
        HomeUtils.scaleViewMargins(getActivity(), dlgLayout15);
        HomeUtils.scaleViewMargins(getActivity(), dlgLayout16);
        HomeUtils.scaleViewMargins(getActivity(), dlgLayout17);
        HomeUtils.scaleViewMargins(getActivity(), dlgLayout18);

        HomeUtils.scaleTextSize(getActivity(),coolText);
        HomeUtils.scaleTextSize(getActivity(),heatText);

        for (Button btn : allButtons) {
            HomeUtils.scaleTextSize(getActivity(),btn);
        }


        // Both branches send the same learn values. Legacy gateways get a channel command tagged
        // "Learn mode" with "setconfig" and parameter "25", and newer ones get setConfiguration
        // with parameter 25 and size 2.
        if (Global_Value.GatewayVersionInt < 2){
            // The function buttons send fixed values: on 1, off 0, fan 32 and auto 31, and each
            // handler then dismisses the dialog.
            onButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    NetworkManager networkManager = null;
                    networkManager.sendChannelCommand(getActivity(), getCurrentSensor().getDevice(), getCurrentSensor().getChannel(), 1, "Learn mode", "setconfig", "25");
                    alertDialog.dismiss();
                }
            });

            offButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NetworkManager networkManager = null;
                    networkManager.sendChannelCommand(getActivity(), getCurrentSensor().getDevice(), getCurrentSensor().getChannel(), 0, "Learn mode", "setconfig", "25");
                    alertDialog.dismiss();
                }
            });

            fanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NetworkManager networkManager = null;
                    networkManager.sendChannelCommand(getActivity(), getCurrentSensor().getDevice(), getCurrentSensor().getChannel(), 32, "Learn mode", "setconfig", "25");
                    alertDialog.dismiss();
                }
            });

            autoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NetworkManager networkManager = null;
                    networkManager.sendChannelCommand(getActivity(), getCurrentSensor().getDevice(), getCurrentSensor().getChannel(), 31, "Learn mode", "setconfig", "25");
                    alertDialog.dismiss();
                }
            });

            // Binds the 28 temperature buttons in one loop instead of one handler per button.
            for (int i = 0; i < channelButtons.size(); i++) {
                // A per-iteration copy of the loop counter, because the anonymous listener may
                // only capture an effectively final local.
                int index = i;
                Button btn = channelButtons.get(i);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NetworkManager networkManager = null;
                        // Worked values: c17 at index 0 sends 2, c30 at index 13 sends 15, h17 at
                        // index 14 sends 16 and h30 at index 27 sends 29.
                        networkManager.sendChannelCommand(getActivity(), getCurrentSensor().getDevice(), getCurrentSensor().getChannel(), index + 2, "Learn mode", "setconfig", "25");
                        alertDialog.dismiss();
                    }
                });
            }
        }else {
            // The newer path passes the same values as the value argument after parameter 25 and
            // size 2, with the home id last.
            onButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NetworkManager networkManager = null;
                    networkManager.setConfiguration(getActivity(),getCurrentSensor().getDevice(),25,2,1,
                            getCurrentSensor().getInterface().home_id);
                    alertDialog.dismiss();
                }
            });

            offButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NetworkManager networkManager = null;
                    networkManager.setConfiguration(getActivity(),getCurrentSensor().getDevice(),25,2,0,
                            getCurrentSensor().getInterface().home_id);
                    alertDialog.dismiss();
                }
            });

            fanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NetworkManager networkManager = null;
                    networkManager.setConfiguration(getActivity(),getCurrentSensor().getDevice(),25,2,32,
                            getCurrentSensor().getInterface().home_id);
                    alertDialog.dismiss();
                }
            });

            autoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NetworkManager networkManager = null;
                    networkManager.setConfiguration(getActivity(),getCurrentSensor().getDevice(),25,2,31,
                            getCurrentSensor().getInterface().home_id);
                    alertDialog.dismiss();
                }
            });

            // Same index-plus-2 mapping as the legacy loop, so each button sends the same learn
            // value on both gateway types.
            for (int i = 0; i < channelButtons.size(); i++) {
                int index = i;
                Button btn = channelButtons.get(i);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NetworkManager networkManager = null;
                        networkManager.setConfiguration(getActivity(),getCurrentSensor().getDevice(),25,2,index + 2,
                                getCurrentSensor().getInterface().home_id);
                        alertDialog.dismiss();
                    }
                });
            }

        }

        // Shown only after every listener is attached, so no button can be pressed before it has a
        // handler.
        alertDialog.show();
    }

    /**
     * Makes the two checkboxes mirror the stored panel choice. A stored value other than 0 or 1
     * leaves both unchecked.
     */
    private void updateCheckBoxes(){
        int tv =  AppPrefs.getRemotePanel(getActivity(),getCurrentSensor().getDevice().uid);
        // Calling setChecked runs the box's change listener when its state actually changes. The
        // listeners call back into this method, and the nesting ends once both boxes already match
        // the stored value.
        thermostatCheckBox.setChecked(tv == 0);
        tvCheckBox.setChecked(tv == 1);
    }

    /**
     * Shows one group of panels per stored choice: 0 shows the thermostat and learn rows, and 1
     * shows both remote panels.
     */
    private void updatePanelVisibility(){
        int tv =  AppPrefs.getRemotePanel(getActivity(),getCurrentSensor().getDevice().uid);
        // Any other stored value hides all four panels, since each test needs an exact match.
        thermostatLayout.setVisibility(tv == 0 ? View.VISIBLE : View.GONE);
        learnLayout.setVisibility(tv == 0 ? View.VISIBLE : View.GONE);
        mainControlPanel.setVisibility(tv == 1 ? View.VISIBLE : View.GONE);
        secondControlPanel.setVisibility(tv == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Makes icon a tap target that animates detailPanel open or closed, and sets the headerPanel
     * background to match. The open or closed flag lives inside the listener, so each call gets an
     * independent toggle that starts closed.
     */
    private void setupExpandToggle(final ImageView icon, final LinearLayout detailPanel,final LinearLayout headerPanel) {
        // A one-element array so the anonymous listener can change the flag; a plain captured
        // local would have to stay effectively final.
        final int[] expanded = {0}; // 0 collapsed, 1 expanded

        // Both animations are loaded once per toggle and reused on every tap; the listener is
        // replaced on each tap before the animation ends.
        final Animation animExpand = AnimationUtils.loadAnimation(getActivity(), R.anim.scale2);
        final Animation animCollapse = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);

        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the config toggle hides the soft keyboard first, because it compares the
                // icon with the configIcon field.
                if (icon == configIcon) {
                    HomeUtils.hideKeyboard(getActivity(), getView().getWindowToken());
                }

                // Closing runs the collapse animation and hides the panel only when it ends, so it
                // stays visible while it shrinks.
                if (expanded[0] == 1) {
                    expanded[0] = 0;
                    // The header background is cleared as soon as closing starts, whereas on
                    // opening it is set only after the expand animation finishes.
                    detailPanel.startAnimation(animCollapse);
                    headerPanel.setBackgroundResource(R.drawable.bg_none);
                    // Attached right after startAnimation and before the end event fires, so
                    // onAnimationEnd still runs for this tap.
                    animCollapse.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(final Animation animation) {
                            detailPanel.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    });
                } else {
                    // INVISIBLE keeps the panel's space in the layout while the expand animation
                    // draws it, and it becomes fully visible when the animation ends.
                    expanded[0] = 1;
                    detailPanel.setVisibility(View.INVISIBLE);
                    detailPanel.startAnimation(animExpand);
                    animExpand.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(final Animation animation) {
                            detailPanel.setVisibility(View.VISIBLE);
                            // The header background appears only once the panel is open.
                            headerPanel.setBackgroundResource(R.drawable.bg_item_w);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    });
                }

                // Reads the flag after it was flipped, so a panel that just closed shows the
                // right-pointing arrow and one that opened shows the down arrow.
                icon.setImageResource(expanded[0] == 0 ? R.drawable.g_listr : R.drawable.g_listd);
            }

        });
    }

    /**
     * Briefly highlights a pressed button as feedback. After 100 ms it resets to the plain
     * background even if the button was highlighted before, so it suits buttons that have no
     * lasting highlight.
     */
    public void flashBackground(final LinearLayout panel) {
        panel.setBackgroundResource(Global_Value.forBluguard ? R.drawable.bg_yellow_blu : R.drawable.bg_yellow);
        // The tick interval equals the duration, so only onFinish does any work.
        new CountDownTimer(100,100){
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                panel.setBackgroundResource(R.drawable.bg_item_w);
            }
        }.start();
    }

    /**
     * Runs setup in a fixed order once the views exist. Sizes and the event log come first, then
     * the stored state, then the state-dependent drawing, the listeners and the panels.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before anything reads or draws state, and needs the widgets bound in onCreateView.
        applyViewSizes();
        setupEventLog();
        // Must come before updateFanIcon, updateModeHighlight and loadTemperature, which read
        // fanLevel, mode and prefKey.
        loadPrefs();
        updateFanIcon();
        updateModeHighlight();
        loadTemperature();
        // Bound before updateCheckBoxes, so any box state change made there already runs its
        // listener, including the configuration send for the remote-panel box.
        bindListeners();
        setupMainControl();
        setupSecondControl();
        // The boxes are synced before visibility; each box listener, if fired, also redraws
        // visibility from the same stored value.
        updateCheckBoxes();
        updatePanelVisibility();

        // Runs after the highlight was drawn, so a stored off still shows the off highlight while
        // the next setpoint send carries mode 2.
        if(mode == 0)
            mode = 2;
    }

    /**
     * Inflates the thermostat layout and binds every widget field. It only looks views up and
     * attaches no behaviour, which onActivityCreated adds afterwards.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment framework attaches the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.sensor_fragment_thermostat_par01,container,false);

        thermostatLayout = view.findViewById(R.id.layout1);
        tempLayout = view.findViewById(R.id.layout2);
        eventPanel = view.findViewById(R.id.layout3);
        infoPanel = view.findViewById(R.id.layout4);
        configPanel = view.findViewById(R.id.layout5);
        learnLayout = view.findViewById(R.id.layout_learn);
        mainControlPanel = view.findViewById(R.id.layout_tv_1);
        secondControlPanel = view.findViewById(R.id.layout_tv_2);
        panelLayout1  = view.findViewById(R.id.layout_panel_1);
        tvLayout1 = view.findViewById(R.id.layout_tv_1_1);
        tvLayout2 = view.findViewById(R.id.layout_tv_2_1);
        panelLayout2 = view.findViewById(R.id.layout_panel_1_1);

        mainControlDetailLayout  = view.findViewById(R.id.main_control_detail);
        secondControlDetailLayout  = view.findViewById(R.id.second_control_detail);
        panelDetailLayout  = view.findViewById(R.id.panel_detail);

        offButtonLayout = view.findViewById(R.id.btn_off);
        onButtonLayout = view.findViewById(R.id.btn_on);
        minusButtonLayout = view.findViewById(R.id.btn_minus);
        plusButtonLayout = view.findViewById(R.id.btn_plus);
        fanValueLayout = view.findViewById(R.id.layout_fan_val);
        downButtonLayout = view.findViewById(R.id.btn_down);
        upButtonLayout = view.findViewById(R.id.btn_up);
        tempValueLayout = view.findViewById(R.id.layout_temp_val);
        autoButtonLayout = view.findViewById(R.id.btn_auto);
        coolButtonLayout = view.findViewById(R.id.btn_cool);
        heatButtonLayout = view.findViewById(R.id.btn_heat);
        fanButtonLayout = view.findViewById(R.id.btn_fan);

        loggerList = view.findViewById(R.id.listView);
        roomText = view.findViewById(R.id.text_room);
        eventText = view.findViewById(R.id.text_event);
        infoText = view.findViewById(R.id.text_info);
        configText = view.findViewById(R.id.text_config);
        tempText = view.findViewById(R.id.text_temp);
        autoText = view.findViewById(R.id.text_auto);
        coolText = view.findViewById(R.id.text_cool);
        heatText = view.findViewById(R.id.text_heat);
        fanText = view.findViewById(R.id.text_fan);
        statusText8  = view.findViewById(R.id.status);
        learnText  = view.findViewById(R.id.text_learn);
        mainControlText  = view.findViewById(R.id.text_main_control);
        secondControlText  = view.findViewById(R.id.text_second_control);
        panelText  = view.findViewById(R.id.text_panel);

        detailLayout= view.findViewById(R.id.detail_layout);
        eventLayout= view.findViewById(R.id.layout_event);
        infoLayout= view.findViewById(R.id.layout_info);
        configLayout= view.findViewById(R.id.layout_config);
        learnButtonLayout = view.findViewById(R.id.layout_learn_1);

        eventDetailLayout= view.findViewById(R.id.event_detail);
        infoDetailLayout4 = view.findViewById(R.id.info_detail);
        configDetailLayout = view.findViewById(R.id.config_detail);

        eventIcon= view.findViewById(R.id.btn_event);
        mainControlIcon  = view.findViewById(R.id.btn_main_control);
        secondControlIcon  = view.findViewById(R.id.btn_second_control);
        panelIcon  = view.findViewById(R.id.btn_panel);
        infoIcon= view.findViewById(R.id.btn_info);
        configIcon= view.findViewById(R.id.btn_config);

        offIcon= view.findViewById(R.id.img_btn_off);
        onIcon= view.findViewById(R.id.img_btn_on);
        minusIcon= view.findViewById(R.id.img_minus);
        plusIcon= view.findViewById(R.id.img_plus);
        fanIcon= view.findViewById(R.id.img_fan);
        downIcon= view.findViewById(R.id.img_down);
        upIcon= view.findViewById(R.id.img_up);
        tempIcon= view.findViewById(R.id.img_temp);

        // The scroll view id comes from another package's R class instead of this app's R.
        scrollView  = view.findViewById(com.zenvivio.libm2m.R.id.scrollView);
        thermostatCheckBox = view.findViewById(R.id.chb_thermostat);
        tvCheckBox  = view.findViewById(R.id.chb_tv);

        // The returned root is what getView later gives back, which the config toggle uses for the
        // window token when hiding the keyboard.
        return view;
    }

    /**
     * Unregisters the status receiver before calling the superclass, so no status update reaches
     * the fragment once it is no longer resumed.
     */
    @Override
    public void onPause() {
        // This must pair with the registration in onResume; each resume registers the same
        // receiver instance again.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
        super.onPause();
    }

    /**
     * Registers after the superclass call, so status broadcasts reach the fragment only between
     * onResume and onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The filter matches only the action equal to TAG, so senders must use that exact string
        // as the intent action.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, new IntentFilter(TAG));
    }
}
