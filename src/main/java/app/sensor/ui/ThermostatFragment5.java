/*
 * Thermostat detail screen. onCreateView inflates the layout and looks up every view.
 * onActivityCreated then gathers the buttons into lists, scales the layout, binds click handlers,
 * attaches the event logger, and wires touch and expand listeners, in that order. Mode, setpoint
 * and fan handlers choose between two command sets by Global_Value.GatewayVersionInt: below 2 they
 * use raw device and channel commands, otherwise the typed thermostat calls. A shared learning
 * flag, toggled by the learn button, makes the next mode or setpoint click send a learn
 * configuration instead. While the fragment is resumed, a local broadcast receiver refreshes the
 * status text.
 */
package app.sensor.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.network.NetworkManager;
import android.support.v4.content.LocalBroadcastManager;
import com.bluguard.smarthome.R;
import alnenix.com.Main.Defined.EventLogger;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Util.AppPrefs;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.LoggerListView;

import java.util.ArrayList;

public class ThermostatFragment5 extends SensorDetailFragment {
    /**
     * Also serves as the local broadcast action that statusReceiver is registered for in onResume.
     */
    public static String TAG = "ThermostatFragment";

    private LinearLayout detailLayout;
    private LinearLayout eventLayout;
    private LinearLayout eventDetail;
    private LinearLayout infoLayout;
    private LinearLayout infoDetail;
    private LinearLayout configLayout;
    private LinearLayout configDetail;

    private TextView roomText;
    private TextView eventText;
    private TextView infoText;
    private TextView configText;

    private ImageView eventButton;
    private ImageView infoButton;
    private ImageView configButton;

    private LoggerListView loggerList;

    private LinearLayout sectionLayout1;
    private LinearLayout sectionLayout2;
    private LinearLayout sectionLayout3;
    private LinearLayout sectionLayout4;
    private LinearLayout sectionLayout5;

    private LinearLayout subLayout0;
    private LinearLayout subLayout1;
    private LinearLayout subLayout2;
    private LinearLayout subLayout3;
    private LinearLayout subLayout4;
    private LinearLayout subLayout5;
    private LinearLayout subLayout6;
    private LinearLayout subLayout7;
    private LinearLayout subLayout8;
    private LinearLayout subLayout9;

    private TextView coolText;
    private TextView heatText;
    private CheckBox unitCheckBox;

    private ScrollView scrollView;

    private Button tempButton17;
    private Button tempButton18;
    private Button tempButton19;
    private Button tempButton20;
    private Button tempButton21;
    private Button tempButton22;
    private Button tempButton23;
    private Button tempButton24;
    private Button tempButton25;
    private Button tempButton26;
    private Button tempButton27;
    private Button tempButton28;
    private Button tempButton29;
    private Button tempButton30;

    private Button altTempButton17;
    private Button altTempButton18;
    private Button altTempButton19;
    private Button altTempButton20;
    private Button altTempButton21;
    private Button altTempButton22;
    private Button altTempButton23;
    private Button altTempButton24;
    private Button altTempButton25;
    private Button altTempButton26;
    private Button altTempButton27;
    private Button altTempButton28;
    private Button altTempButton29;
    private Button altTempButton30;

    private Button onButton;
    private Button offButton;
    private Button autoButton;
    private Button dryButton;
    Button learnButton;
    private Button fanModeButton;

    /**
     * The 33 buttons scaled together in applyStyles: 28 setpoint buttons plus on, off, auto, dry
     * and learn. The fan mode button is not included.
     */
    private ArrayList<Button> allButtons = new ArrayList<Button>();
    /**
     * The 28 setpoint buttons. A button's index is the position the handlers turn into mode and
     * setpoint, so order matters: 0–13 are tempButton17..30 and 14–27 are altTempButton17..30.
     */
    ArrayList<Button> setpointButtons = new ArrayList<Button>();

    /**
     * Package-visible so TempClickListener can read and clear it. The learn button toggles it, and
     * each mode or setpoint click made while it is true sets it back to false.
     */
    Boolean learning = new Boolean(false);

    AlphaAnimation fadeIn = new AlphaAnimation(0.1f, 1.0f);
    AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.1f);

    /**
     * Registered only between onResume and onPause. It ignores every broadcast except cmd 96,
     * which reloads the status text from the current sensor's view.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Bundle bundle= intent.getExtras();
            int cmd=bundle.getInt("cmd");
            if(cmd==96)
                statusText.setText(getCurrentSensor().getSensorView().getStatus());
        }
    };

    /**
     * Runs last in onActivityCreated: the checkbox listener calls setTemperatureLabels, which
     * needs the buttons found in onCreateView.
     */
    private void bindListeners()
    {
        // Temperature Unit
        unitCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setTemperatureLabels(isChecked);
                AppPrefs.setThermostatUnit(getActivity(), isChecked);
            }});
        // The listener is attached first, so restoring the saved unit relabels the buttons and
        // writes the preference back. CompoundButton only notifies on a change, so a saved unit
        // that matches the box's initial state leaves the layout's own labels in place.
        unitCheckBox.setChecked(AppPrefs.isThermostatUnit(getActivity()));

        // Expand List
        setupExpandToggle(infoButton, infoDetail, sectionLayout4);
        setupExpandToggle(eventButton, eventDetail, sectionLayout3);
        setupExpandToggle(configButton, configDetail, sectionLayout5);

        // Scroll View
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.findViewById(R.id.listView).getParent().requestDisallowInterceptTouchEvent (false);
                return false;
            }
        });

        // Returning false lets the list still handle the touch itself; this only changes which
        // view may intercept it.
        loggerList.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow ScrollView to intercept touch events.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }});
    }

    /**
     * Must run after collectButtons, because the loop at the end scales whatever allButtons holds
     * at that moment.
     */
    private void applyStyles()
    {
        // layout sizing
        HomeUtils.scaleLayoutPadding(getActivity(), detailLayout);
        HomeUtils.scaleViewMargins(getActivity(), sectionLayout1);
        HomeUtils.scaleViewMargins(getActivity(), sectionLayout2);
        HomeUtils.scaleViewMargins(getActivity(), sectionLayout3);
        HomeUtils.scaleViewMargins(getActivity(), sectionLayout4);
        HomeUtils.scaleViewMargins(getActivity(), sectionLayout5);
        HomeUtils.scaleViewMargins(getActivity(), subLayout0);
        HomeUtils.scaleViewMargins(getActivity(), subLayout1);
        HomeUtils.scaleViewMargins(getActivity(), subLayout2);
        HomeUtils.scaleViewMargins(getActivity(), subLayout3);
        HomeUtils.scaleViewMargins(getActivity(), subLayout4);
        HomeUtils.scaleViewMargins(getActivity(), subLayout5);
        HomeUtils.scaleViewMargins(getActivity(), subLayout6);
        HomeUtils.scaleViewMargins(getActivity(), subLayout7);
        HomeUtils.scaleViewMargins(getActivity(), subLayout8);
        HomeUtils.scaleViewMargins(getActivity(), subLayout9);

        // Layout resizing
        HomeUtils.setViewHeight(sectionLayout2, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(eventLayout, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(eventDetail, HomeUtils.cachedHeight*3);
        HomeUtils.setViewHeight(infoLayout, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(infoDetail, HomeUtils.cachedHeight*4);
        HomeUtils.setViewHeight(configLayout, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(configDetail, HomeUtils.cachedHeight*4);

        // text size
        HomeUtils.scaleTextSize(getActivity(), roomText);
        HomeUtils.scaleTextSize(getActivity(), eventText);
        HomeUtils.scaleTextSize(getActivity(), infoText);
        HomeUtils.scaleTextSize(getActivity(), configText);
        HomeUtils.scaleTextSize(getActivity(), coolText);
        HomeUtils.scaleTextSize(getActivity(), heatText);

        // button size
        HomeUtils.scaleViewMargins(getActivity(), eventButton);
        HomeUtils.scaleViewMargins(getActivity(), infoButton);
        HomeUtils.scaleViewMargins(getActivity(), configButton);

        HomeUtils.scaleCheckBoxText(getActivity(), unitCheckBox);

        for(int i=0; i<allButtons.size(); i++){
            HomeUtils.scaleTextSize(getActivity(), allButtons.get(i));
            HomeUtils.scaleViewSize(getActivity(), allButtons.get(i));
        }
    }

    /**
     * Links both ways: the logger is told about the list view, and the list view is given the
     * logger.
     */
    private void setupLogger()
    {
        EventLogger logger=getCurrentSensor().getLogger();

        logger.registerView(loggerList);
        loggerList.setLogger(logger);
    }

    /**
     * Makes one arrow expand and collapse one detail panel, with an animation, and highlights the
     * header while the panel is open. The one-element array holds the state so the anonymous
     * listener can change it: 0 means collapsed, which is the starting value, and 1 means
     * expanded.
     */
    private void setupExpandToggle(final ImageView arrow, final LinearLayout detail, final LinearLayout header)
    {
        final int[] state = {0};
        final Animation showAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale2);
        final Animation hideAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);

        arrow.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Only the config arrow hides the soft keyboard first, using the fragment view's
                // window token.
                if(arrow==configButton)
                    HomeUtils.hideKeyboard(getActivity(), getView().getWindowToken());

                Animation anim;
                Animation.AnimationListener animLis;

                // Collapse path: the header highlight is removed immediately, and the panel
                // becomes GONE only after the hide animation ends, so it stays on screen while
                // animating.
                if(state[0] ==1){
                    state[0] = 0;
                    anim = hideAnim;
                    detail.startAnimation(anim);
                    header.setBackgroundResource(R.drawable.bg_none);
                    animLis = new Animation.AnimationListener() {
                        public void onAnimationRepeat(Animation animation) {}
                        public void onAnimationStart(Animation animation) {}
                        public void onAnimationEnd(Animation animation) {
                            detail.setVisibility(View.GONE);
                        }
                    };
                } else{
                    state[0] = 1;
                    anim = showAnim;
                    // Expand path: the panel is made INVISIBLE so it takes its space while the
                    // show animation plays. It becomes VISIBLE, and the header is highlighted,
                    // only when the animation ends.
                    detail.setVisibility(View.INVISIBLE);
                    detail.startAnimation(anim);
                    animLis = new Animation.AnimationListener() {
                        public void onAnimationRepeat(Animation animation) {}
                        public void onAnimationStart(Animation animation) {}
                        public void onAnimationEnd(Animation animation) {
                            detail.setVisibility(View.VISIBLE);
                            header.setBackgroundResource(R.drawable.bg_item_w);
                        }
                    };
                }
                anim.setAnimationListener(animLis);

                // The arrow icon follows the new state: g_listr when collapsed, g_listd when
                // expanded.
                int ico = state[0]==0 ? R.drawable.g_listr :
                        R.drawable.g_listd;
                arrow.setImageResource(ico);
            }
        });
    }

    /**
     * Bindings for gateways below version 2. In normal use, on, off, auto and dry send
     * thermostatmode values 5, 0, 3 and 8 with code 33. In learn mode they instead send a "Learn
     * mode" setconfig channel command with values 1, 0, 31 and 30, turn the learn button text back
     * to white, and clear the flag.
     */
    public void bindLegacyModeButtons()
    {
        onButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The Boolean field is unboxed here, and the assignment in this branch boxes it
                // again.
                if( learning ){
                    learnButton.setTextColor(Color.WHITE);
                    NetworkManager.sendChannelCommand(getActivity(), getCurrentSensor().getDevice(), getCurrentSensor().getChannel(), 1, "Learn mode", "setconfig", "25");
                    learning=false;
                } else {
                    NetworkManager.sendDeviceCommand(getActivity(), "thermostatmode", 5, getCurrentSensor().getDevice(), 33);
                    flashButton(onButton);
                }
            }
        });
        offButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if( learning ){
                    learnButton.setTextColor(Color.WHITE);
                    NetworkManager.sendChannelCommand(getActivity(), getCurrentSensor().getDevice(), getCurrentSensor().getChannel(), 0, "Learn mode", "setconfig", "25");
                    learning=false;
                } else {
                    NetworkManager.sendDeviceCommand(getActivity(), "thermostatmode", 0, getCurrentSensor().getDevice(), 33);
                    flashButton(offButton);
                }
            }
        });
        autoButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if( learning ){
                    learnButton.setTextColor(Color.WHITE);
                    NetworkManager.sendChannelCommand(getActivity(), getCurrentSensor().getDevice(), getCurrentSensor().getChannel(), 31, "Learn mode", "setconfig", "25");
                    learning=false;
                } else {
                    NetworkManager.sendDeviceCommand(getActivity(), "thermostatmode", 3, getCurrentSensor().getDevice(), 33);
                    flashButton(autoButton);
                }
            }
        });
        dryButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if( learning ){
                    learnButton.setTextColor(Color.WHITE);
                    NetworkManager.sendChannelCommand(getActivity(), getCurrentSensor().getDevice(), getCurrentSensor().getChannel(), 30, "Learn mode", "setconfig", "25");
                    learning=false;
                } else {
                    NetworkManager.sendDeviceCommand(getActivity(), "thermostatmode", 8, getCurrentSensor().getDevice(), 33);
                    flashButton(dryButton);

                }
            }
        });

        // Each setpoint button gets its own TempClickListener carrying its index, which decides
        // both the mode and the setpoint sent.
        for(int i=0; i<setpointButtons.size(); i++){
            final int position = i;
            setpointButtons.get(i).setOnClickListener(new TempClickListener(this,position));
        }
    }

    /**
     * Bindings for gateway version 2 and above. They carry the same mode values (5, 0, 3, 8) and
     * learn values (1, 0, 31, 30) as the older bindings, sent through setThermostatMode and
     * setConfiguration (parameter 25, size 2) with the sensor's home id.
     */
    public void bindModeButtons()
    {
        onButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if( learning ){
                    learnButton.setTextColor(Color.WHITE);
                    NetworkManager.setConfiguration(getActivity(), getCurrentSensor().getDevice(), 25, 2, 1, getCurrentSensor().getInterface().home_id);
                    learning=false;
                } else {
                    NetworkManager.setThermostatMode(getActivity(), getCurrentSensor(), 5);
                    flashButton(onButton);
                }
            }
        });
        offButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if( learning ){
                    learnButton.setTextColor(Color.WHITE);
                    NetworkManager.setConfiguration(getActivity(), getCurrentSensor().getDevice(), 25, 2, 0, getCurrentSensor().getInterface().home_id);
                    learning=false;
                } else {
                    NetworkManager.setThermostatMode(getActivity(), getCurrentSensor(), 0);
                    flashButton(offButton);
                }
            }
        });
        autoButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if( learning ){
                    learnButton.setTextColor(Color.WHITE);
                    NetworkManager.setConfiguration(getActivity(), getCurrentSensor().getDevice(), 25, 2, 31, getCurrentSensor().getInterface().home_id);
                    learning=false;
                } else {
                    NetworkManager.setThermostatMode(getActivity(), getCurrentSensor(), 3);
                    flashButton(autoButton);
                }
            }
        });
        dryButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if( learning ){
                    learnButton.setTextColor(Color.WHITE);
                    NetworkManager.setConfiguration(getActivity(), getCurrentSensor().getDevice(), 25, 2, 30, getCurrentSensor().getInterface().home_id);
                    learning=false;
                } else {
                    NetworkManager.setThermostatMode(getActivity(), getCurrentSensor(), 8);
                    flashButton(dryButton);

                }
            }
        });
        for(int i=0; i<setpointButtons.size(); i++){
            final int position = i;
            setpointButtons.get(i).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {

                    if( learning){
                        learnButton.setTextColor(Color.WHITE);
                        // Setpoint buttons learn as position + 2: index 0 sends 2, and index 27
                        // sends 29.
                        NetworkManager.setConfiguration(getActivity(), getCurrentSensor().getDevice(), 25, 2, position+2, getCurrentSensor().getInterface().home_id);
                        learning=false;
                    } else {
                        // The device's last known mode is read so a redundant mode command can be
                        // skipped.
                        int currentMode=getCurrentSensor().getDevice().getZwaveInfo().thermostatInfo.mode;
                        final int mode, setpoint;
                        // Both rows map to 17–30 but with different modes. Index 6 (tempButton23)
                        // gives mode 2 and setpoint 6 + 17 = 23. Index 20 (altTempButton23) gives
                        // mode 1 and setpoint 20 + 3 = 23. These values match the button labels.
                        if( position < 14 ){
                            mode = 2;
                            setpoint = position + 17;
                        } else {
                            mode = 1;
                            setpoint = position + 3;
                        }
                        if(currentMode!=mode){
                            NetworkManager.setThermostatMode(getActivity(), getCurrentSensor(), mode);
                        }
                        // After a mode command the setpoint waits 500 ms on a timer, not in the
                        // click handler, so the mode command goes out first. It is sent even when
                        // the mode was already right, in which case there is no pause.
                        final Context context = getActivity();
                        new CountDownTimer(currentMode!=mode ? 500 : 0, 500){
                            public void onTick(long millisUntilFinished) { }
                            public void onFinish() {
                                NetworkManager.setThermostatSetpoint(context, getCurrentSensor(), mode, setpoint);
                            }
                        }.start();
                        flashButton(setpointButtons.get(position));
                    }
                }
            });
        }
    }

    /**
     * Clears both lists first so a second call does not add duplicates. The add order fixes each
     * setpoint button's index, so it must stay in step with the position arithmetic in the click
     * handlers. It needs the fields set by onCreateView and must run before applyStyles and
     * bindControls.
     */
    public void collectButtons()
    {
        allButtons.clear();
        setpointButtons.clear();

        allButtons.add(tempButton17);
        allButtons.add(tempButton18);
        allButtons.add(tempButton19);
        allButtons.add(tempButton20);
        allButtons.add(tempButton21);
        allButtons.add(tempButton22);
        allButtons.add(tempButton23);
        allButtons.add(tempButton24);
        allButtons.add(tempButton25);
        allButtons.add(tempButton26);
        allButtons.add(tempButton27);
        allButtons.add(tempButton28);
        allButtons.add(tempButton29);
        allButtons.add(tempButton30);

        allButtons.add(altTempButton17);
        allButtons.add(altTempButton18);
        allButtons.add(altTempButton19);
        allButtons.add(altTempButton20);
        allButtons.add(altTempButton21);
        allButtons.add(altTempButton22);
        allButtons.add(altTempButton23);
        allButtons.add(altTempButton24);
        allButtons.add(altTempButton25);
        allButtons.add(altTempButton26);
        allButtons.add(altTempButton27);
        allButtons.add(altTempButton28);
        allButtons.add(altTempButton29);
        allButtons.add(altTempButton30);

        allButtons.add(onButton);
        allButtons.add(offButton);
        allButtons.add(autoButton);
        allButtons.add(dryButton);
        allButtons.add(learnButton);

        setpointButtons.add(tempButton17);
        setpointButtons.add(tempButton18);
        setpointButtons.add(tempButton19);
        setpointButtons.add(tempButton20);
        setpointButtons.add(tempButton21);
        setpointButtons.add(tempButton22);
        setpointButtons.add(tempButton23);
        setpointButtons.add(tempButton24);
        setpointButtons.add(tempButton25);
        setpointButtons.add(tempButton26);
        setpointButtons.add(tempButton27);
        setpointButtons.add(tempButton28);
        setpointButtons.add(tempButton29);
        setpointButtons.add(tempButton30);

        setpointButtons.add(altTempButton17);
        setpointButtons.add(altTempButton18);
        setpointButtons.add(altTempButton19);
        setpointButtons.add(altTempButton20);
        setpointButtons.add(altTempButton21);
        setpointButtons.add(altTempButton22);
        setpointButtons.add(altTempButton23);
        setpointButtons.add(altTempButton24);
        setpointButtons.add(altTempButton25);
        setpointButtons.add(altTempButton26);
        setpointButtons.add(altTempButton27);
        setpointButtons.add(altTempButton28);
        setpointButtons.add(altTempButton29);
        setpointButtons.add(altTempButton30);
    }

    /**
     * Binds the fan and learn buttons, then chooses the mode and setpoint bindings by gateway
     * version. Each call replaces any earlier listeners on the same buttons.
     */
    public void bindControls()
    {
        fanModeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showFanModeDialog();
                flashButton(fanModeButton);
            }
        });

        learnButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The colour is chosen from the old value before toggling: entering learn mode
                // turns the text red, and leaving it turns the text white.
                learnButton.setTextColor(learning.booleanValue()?Color.WHITE:Color.RED);
                learning=!learning;
            }
        });

        // Versions below 2 get the raw command bindings; everything else gets the typed thermostat
        // calls.
        if(Global_Value.GatewayVersionInt<2)
            bindLegacyModeButtons();
        else
            bindModeButtons();
    }

    /**
     * Builds and shows a dialog with 11 fan buttons and a cancel button. Handlers are attached
     * after show, on buttons of the inflated view. A fan click sends its command and flashes the
     * button but does not close the dialog.
     */
    public void showFanModeDialog()
    {
        View view=LayoutInflater.from(getActivity()).inflate(R.layout.dialog_zxt600_fan_mode, null);
        Button fanButton1 = (Button) view.findViewById(R.id.btn1);
        Button fanButton2 = (Button) view.findViewById(R.id.btn2);
        Button fanButton3 = (Button) view.findViewById(R.id.btn3);
        Button fanButton4 = (Button) view.findViewById(R.id.btn4);
        Button fanButton5 = (Button) view.findViewById(R.id.btn5);
        Button fanButton6 = (Button) view.findViewById(R.id.btn6);
        Button fanButton7 = (Button) view.findViewById(R.id.btn7);
        Button fanButton8 = (Button) view.findViewById(R.id.btn8);
        Button fanButton9 = (Button) view.findViewById(R.id.btn9);
        Button fanButton10 = (Button) view.findViewById(R.id.btn10);
        Button fanButton11 = (Button) view.findViewById(R.id.btn11);

        HomeUtils.scaleTextSize(getActivity(), fanButton1);
        HomeUtils.scaleTextSize(getActivity(), fanButton2);
        HomeUtils.scaleTextSize(getActivity(), fanButton3);
        HomeUtils.scaleTextSize(getActivity(), fanButton4);
        HomeUtils.scaleTextSize(getActivity(), fanButton5);
        HomeUtils.scaleTextSize(getActivity(), fanButton6);
        HomeUtils.scaleTextSize(getActivity(), fanButton7);
        HomeUtils.scaleTextSize(getActivity(), fanButton8);
        HomeUtils.scaleTextSize(getActivity(), fanButton9);
        HomeUtils.scaleTextSize(getActivity(), fanButton10);
        HomeUtils.scaleTextSize(getActivity(), fanButton11);

        HomeUtils.scaleLayoutMargins(getActivity(), fanButton1);
        HomeUtils.scaleLayoutMargins(getActivity(), fanButton2);
        HomeUtils.scaleLayoutMargins(getActivity(), fanButton3);
        HomeUtils.scaleLayoutMargins(getActivity(), fanButton4);
        HomeUtils.scaleLayoutMargins(getActivity(), fanButton5);
        HomeUtils.scaleLayoutMargins(getActivity(), fanButton6);
        HomeUtils.scaleLayoutMargins(getActivity(), fanButton7);
        HomeUtils.scaleLayoutMargins(getActivity(), fanButton8);
        HomeUtils.scaleLayoutMargins(getActivity(), fanButton9);
        HomeUtils.scaleLayoutMargins(getActivity(), fanButton10);
        HomeUtils.scaleLayoutMargins(getActivity(), fanButton11);

        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity())
                .setNegativeButton(R.string.string_button_cancel, null);

        builder.setView(view);
        AlertDialog dialog=builder.create();
        dialog.show();

        // List order sets each button's fan value: btn1 sends 1 and btn11 sends 11.
        ArrayList<Button> buttonList=new ArrayList<Button>();
        buttonList.add(fanButton1);
        buttonList.add(fanButton2);
        buttonList.add(fanButton3);
        buttonList.add(fanButton4);
        buttonList.add(fanButton5);
        buttonList.add(fanButton6);
        buttonList.add(fanButton7);
        buttonList.add(fanButton8);
        buttonList.add(fanButton9);
        buttonList.add(fanButton10);
        buttonList.add(fanButton11);

        // Follows the same version split as bindControls.
        if(Global_Value.GatewayVersionInt<2)
            bindLegacyFanButtons(buttonList);
        else
            bindFanButtons(buttonList);
    }

    /**
     * Gives visual feedback by dropping the background alpha to 100 of 255, then restoring it to
     * full when a 100 ms timer finishes.
     */
    public void flashButton(Button button)
    {
        final Button refButon=button;
        button.getBackground().setAlpha(100);
        new CountDownTimer(100,100){
            public void onTick(long millisUntilFinished) { }
            public void onFinish() {
                refButon.getBackground().setAlpha(255);
            }
        }.start();
    }

    /**
     * Fan handlers for gateways below 2. Each sends a thermostatfan device command with code 32
     * and value i + 1, so values run from 1 to the list size.
     */
    public void bindLegacyFanButtons(ArrayList<Button> buttonList)
    {

        for(int i=0; i<buttonList.size(); i++) {
            final int position=i+1;
            final Button button=buttonList.get(i);

            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    NetworkManager.sendDeviceCommand(getActivity(), "thermostatfan", position, getCurrentSensor().getDevice(), 32);
                    flashButton(button);
                }
            });
        }
    }

    /**
     * Relabels both rows of setpoint buttons. Fahrenheit labels are the Celsius values converted
     * as C × 9/5 + 32, for example 17 → 62.6 and 30 → 86.0. Only the labels change; the setpoints
     * sent stay in the 17–30 range.
     */
    public void setTemperatureLabels(boolean isF)
    {
        if(isF){
            tempButton17.setText("62.6"+"\u00b0"+"F");
            tempButton18.setText("64.4"+"\u00b0"+"F");
            tempButton19.setText("66.2"+"\u00b0"+"F");
            tempButton20.setText("68.0"+"\u00b0"+"F");
            tempButton21.setText("69.8"+"\u00b0"+"F");
            tempButton22.setText("71.6"+"\u00b0"+"F");
            tempButton23.setText("73.4"+"\u00b0"+"F");
            tempButton24.setText("75.2"+"\u00b0"+"F");
            tempButton25.setText("77.0"+"\u00b0"+"F");
            tempButton26.setText("78.8"+"\u00b0"+"F");
            tempButton27.setText("80.6"+"\u00b0"+"F");
            tempButton28.setText("82.4"+"\u00b0"+"F");
            tempButton29.setText("84.2"+"\u00b0"+"F");
            tempButton30.setText("86.0"+"\u00b0"+"F");

            altTempButton17.setText("62.6"+"\u00b0"+"F");
            altTempButton18.setText("64.4"+"\u00b0"+"F");
            altTempButton19.setText("66.2"+"\u00b0"+"F");
            altTempButton20.setText("68.0"+"\u00b0"+"F");
            altTempButton21.setText("69.8"+"\u00b0"+"F");
            altTempButton22.setText("71.6"+"\u00b0"+"F");
            altTempButton23.setText("73.4"+"\u00b0"+"F");
            altTempButton24.setText("75.2"+"\u00b0"+"F");
            altTempButton25.setText("77.0"+"\u00b0"+"F");
            altTempButton26.setText("78.8"+"\u00b0"+"F");
            altTempButton27.setText("80.6"+"\u00b0"+"F");
            altTempButton28.setText("82.4"+"\u00b0"+"F");
            altTempButton29.setText("84.2"+"\u00b0"+"F");
            altTempButton30.setText("86.0"+"\u00b0"+"F");
        } else {
            tempButton17.setText("17"+"\u00b0"+"C");
            tempButton18.setText("18"+"\u00b0"+"C");
            tempButton19.setText("19"+"\u00b0"+"C");
            tempButton20.setText("20"+"\u00b0"+"C");
            tempButton21.setText("21"+"\u00b0"+"C");
            tempButton22.setText("22"+"\u00b0"+"C");
            tempButton23.setText("23"+"\u00b0"+"C");
            tempButton24.setText("24"+"\u00b0"+"C");
            tempButton25.setText("25"+"\u00b0"+"C");
            tempButton26.setText("26"+"\u00b0"+"C");
            tempButton27.setText("27"+"\u00b0"+"C");
            tempButton28.setText("28"+"\u00b0"+"C");
            tempButton29.setText("29"+"\u00b0"+"C");
            tempButton30.setText("30"+"\u00b0"+"C");

            altTempButton17.setText("17"+"\u00b0"+"C");
            altTempButton18.setText("18"+"\u00b0"+"C");
            altTempButton19.setText("19"+"\u00b0"+"C");
            altTempButton20.setText("20"+"\u00b0"+"C");
            altTempButton21.setText("21"+"\u00b0"+"C");
            altTempButton22.setText("22"+"\u00b0"+"C");
            altTempButton23.setText("23"+"\u00b0"+"C");
            altTempButton24.setText("24"+"\u00b0"+"C");
            altTempButton25.setText("25"+"\u00b0"+"C");
            altTempButton26.setText("26"+"\u00b0"+"C");
            altTempButton27.setText("27"+"\u00b0"+"C");
            altTempButton28.setText("28"+"\u00b0"+"C");
            altTempButton29.setText("29"+"\u00b0"+"C");
            altTempButton30.setText("30"+"\u00b0"+"C");
        }
    }

    /**
     * Fan handlers for gateway 2 and above. They send the same 1–11 values through
     * setThermostatFanMode.
     */
    public void bindFanButtons(ArrayList<Button> buttonList)
    {

        for(int i=0; i<buttonList.size(); i++) {
            final int position=i+1;
            final Button button=buttonList.get(i);

            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    NetworkManager.setThermostatFanMode(getActivity(), getCurrentSensor(), position);;
                    flashButton(button);
                }
            });
        }
    }

    /**
     * Animation durations are set to 500 ms for both fades.
     */
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        fadeIn.setDuration(500);
        fadeOut.setDuration(500);

        // Order matters. Lists are filled before they are scaled and bound, and bindListeners runs
        // last, because restoring the unit may relabel buttons.
        collectButtons();
        applyStyles();
        bindControls();
        setupLogger();
        bindListeners();
    }

    /**
     * Only inflates and looks up views; nothing is bound until onActivityCreated.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.sensor_fragment_thermostat_zxt600, container, false);
        sectionLayout1=(LinearLayout)view.findViewById(R.id.layout1);
        sectionLayout2=(LinearLayout)view.findViewById(R.id.layout2);
        sectionLayout3=(LinearLayout)view.findViewById(R.id.layout3);
        sectionLayout4=(LinearLayout)view.findViewById(R.id.layout4);
        sectionLayout5=(LinearLayout)view.findViewById(R.id.layout5);

        subLayout0=(LinearLayout)view.findViewById(R.id.layout1_0);
        subLayout1=(LinearLayout)view.findViewById(R.id.layout1_1);
        subLayout2=(LinearLayout)view.findViewById(R.id.layout1_2);
        subLayout3=(LinearLayout)view.findViewById(R.id.layout1_3);
        subLayout4=(LinearLayout)view.findViewById(R.id.layout1_4);
        subLayout5=(LinearLayout)view.findViewById(R.id.layout1_5);
        subLayout6=(LinearLayout)view.findViewById(R.id.layout1_6);
        subLayout7=(LinearLayout)view.findViewById(R.id.layout1_7);
        subLayout8=(LinearLayout)view.findViewById(R.id.layout1_8);
        subLayout9=(LinearLayout)view.findViewById(R.id.layout1_9);

        loggerList=(LoggerListView)view.findViewById(R.id.listView);
        roomText=(TextView)view.findViewById(R.id.text_room);
        eventText=(TextView)view.findViewById(R.id.text_event);
        infoText=(TextView)view.findViewById(R.id.text_info);
        configText=(TextView)view.findViewById(R.id.text_config);
        detailLayout=(LinearLayout)view.findViewById(R.id.detail_layout);
        eventLayout=(LinearLayout)view.findViewById(R.id.layout_event);
        infoLayout=(LinearLayout)view.findViewById(R.id.layout_info);
        configLayout=(LinearLayout)view.findViewById(R.id.layout_config);
        eventDetail=(LinearLayout)view.findViewById(R.id.event_detail);
        infoDetail=(LinearLayout)view.findViewById(R.id.info_detail);
        configDetail=(LinearLayout)view.findViewById(R.id.config_detail);
        eventButton=(ImageView)view.findViewById(R.id.btn_event);
        infoButton=(ImageView)view.findViewById(R.id.btn_info);
        configButton=(ImageView)view.findViewById(R.id.btn_config);

        scrollView = (ScrollView) view.findViewById(com.zenvivio.libm2m.R.id.scrollView);
        coolText=(TextView)view.findViewById(R.id.cool_text);
        heatText=(TextView)view.findViewById(R.id.heat_text);
        unitCheckBox=(CheckBox)view.findViewById(R.id.unit_chb);

        tempButton17=(Button)view.findViewById(R.id.c17);
        tempButton18=(Button)view.findViewById(R.id.c18);
        tempButton19=(Button)view.findViewById(R.id.c19);
        tempButton20=(Button)view.findViewById(R.id.c20);
        tempButton21=(Button)view.findViewById(R.id.c21);
        tempButton22=(Button)view.findViewById(R.id.c22);
        tempButton23=(Button)view.findViewById(R.id.c23);
        tempButton24=(Button)view.findViewById(R.id.c24);
        tempButton25=(Button)view.findViewById(R.id.c25);
        tempButton26=(Button)view.findViewById(R.id.c26);
        tempButton27=(Button)view.findViewById(R.id.c27);
        tempButton28=(Button)view.findViewById(R.id.c28);
        tempButton29=(Button)view.findViewById(R.id.c29);
        tempButton30=(Button)view.findViewById(R.id.c30);

        altTempButton17=(Button)view.findViewById(R.id.h17);
        altTempButton18=(Button)view.findViewById(R.id.h18);
        altTempButton19=(Button)view.findViewById(R.id.h19);
        altTempButton20=(Button)view.findViewById(R.id.h20);
        altTempButton21=(Button)view.findViewById(R.id.h21);
        altTempButton22=(Button)view.findViewById(R.id.h22);
        altTempButton23=(Button)view.findViewById(R.id.h23);
        altTempButton24=(Button)view.findViewById(R.id.h24);
        altTempButton25=(Button)view.findViewById(R.id.h25);
        altTempButton26=(Button)view.findViewById(R.id.h26);
        altTempButton27=(Button)view.findViewById(R.id.h27);
        altTempButton28=(Button)view.findViewById(R.id.h28);
        altTempButton29=(Button)view.findViewById(R.id.h29);
        altTempButton30=(Button)view.findViewById(R.id.h30);

        onButton=(Button)view.findViewById(R.id.on);
        offButton=(Button)view.findViewById(R.id.off);
        autoButton=(Button)view.findViewById(R.id.auto);
        dryButton=(Button)view.findViewById(R.id.dry);
        learnButton=(Button)view.findViewById(R.id.learn);
        fanModeButton=(Button)view.findViewById(R.id.fan_mode);

        return view;
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause so no status broadcast reaches a paused fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered after super.onResume for the TAG action, which pairs with the unregister in
        // onPause.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, new IntentFilter(TAG));
    }
}
