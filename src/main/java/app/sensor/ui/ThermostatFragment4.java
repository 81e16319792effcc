/*
 * Drives a thermostat detail screen. onCreateView only looks up the layout's views;
 * onActivityCreated then builds the button lists, scales the layout, attaches the sensor's event
 * logger and wires the listeners, in that order. The on, off, dry, fan and twenty setpoint buttons
 * send commands through NetworkManager. They use the legacy device and channel commands when
 * Global_Value.GatewayVersionInt is below 2 and the newer calls otherwise. A shared learnMode flag
 * makes the next mode or setpoint press send a learn configuration value instead of its command,
 * and then the flag clears itself. While the fragment is resumed, a local broadcast receiver
 * refreshes the status text.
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Defined.EventLogger;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Util.AppPrefs;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.LoggerListView;
import app.network.NetworkManager;

import java.util.ArrayList;

/**
 * Takes getCurrentSensor and statusText from SensorDetailFragment; every command handler reads the
 * current sensor at click time.
 */
public class ThermostatFragment4 extends SensorDetailFragment {
    public static String TAG = "ThermostatFragment";
    private LinearLayout configDetail;
    private LinearLayout configLayout;
    private LinearLayout configRow;
    private TextView configText;
    private LinearLayout detailLayout;
    private LinearLayout eventDetail;
    private LinearLayout eventLayout;
    private LinearLayout eventRow;
    private TextView eventText;
    private LinearLayout infoDetail;
    private LinearLayout infoLayout;
    private LinearLayout infoRow;
    private TextView infoText;
    private LinearLayout layoutRow1;
    private LinearLayout layoutRow2;
    private LinearLayout modeRow0;
    private LinearLayout modeRow1;
    private LinearLayout modeRow2;
    private LinearLayout modeRow3;
    private LinearLayout modeRow4;
    private LinearLayout modeRow7;
    private LinearLayout modeRow8;
    private LinearLayout modeRow9;
    private ImageView eventButton;
    private ImageView infoButton;
    private ImageView configButton;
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
    private Button tempLabel19;
    private Button tempLabel20;
    private Button tempLabel21;
    private Button tempLabel22;
    private Button tempLabel23;
    private Button tempLabel24;
    private Button tempLabel25;
    private Button tempLabel26;
    private Button tempLabel27;
    private Button tempLabel28;
    private Button fanModeButton;
    private Button onButton;
    private Button offButton;
    private Button autoButton;
    private Button dryButton;
    private TextView coolText;
    private TextView heatText;
    private CheckBox unitCheckBox;
    private LoggerListView eventLogView;
    private ScrollView scrollView;
    /**
     * Package-private so ThermostatButtonListener can reset its text color when a learn press
     * completes.
     */
    Button learnButton;
    private TextView roomText;
    /**
     * Buttons whose text and size applyLayouts scales; filled by initButtonLists, which leaves out
     * fanModeButton.
     */
    private ArrayList<Button> allButtons = new ArrayList<>();
    /**
     * Twenty setpoint buttons in a fixed order: positions 0 to 9 are tempButton19 to tempButton28
     * and 10 to 19 are tempLabel19 to tempLabel28. Click handlers derive mode and setpoint from
     * the position, so reordering the list changes what is sent.
     */
    ArrayList<Button> tempButtons = new ArrayList<>();
    /**
     * Toggled by the learn button. The next on, off, dry or setpoint press sends a learn
     * configuration value instead of its command and then sets this back to false.
     */
    Boolean learnMode = false;
    AlphaAnimation fadeIn = new AlphaAnimation(0.1f, 1.0f);
    AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.1f);

    /**
     * Registered in onResume and unregistered in onPause under the action TAG, so status updates
     * arrive only while the fragment is resumed.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts whose cmd extra is 96 refresh the status; any other value is
            // ignored.
            if (intent.getExtras().getInt("cmd") != 96) {
                return;
            }
            // The text comes from the current sensor's view at receive time, not from the intent.
            ThermostatFragment4.this.statusText.setText(ThermostatFragment4.this.getCurrentSensor().getSensorView().getStatus());
        }
    };

    /**
     * Makes toggle expand or collapse detail with a scale animation, highlighting row while
     * expanded. Each call keeps its own state and animations, so the info, event and config panels
     * open and close independently.
     */
    private void setupExpandToggle(final ImageView toggle, final LinearLayout detail, final LinearLayout row) {
        // isShowDetail[0] is 1 while the detail panel is expanded
        final int[] isShowDetail = {0};
        final Animation animationShowDetail = AnimationUtils.loadAnimation(getActivity(), R.anim.scale2);
        final Animation animationHideDetail = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // Only the config toggle hides the soft keyboard, using the fragment view's window
                // token.
                if (toggle == ThermostatFragment4.this.configButton) {
                    HomeUtils.hideKeyboard(ThermostatFragment4.this.getActivity(), ThermostatFragment4.this.getView().getWindowToken());
                }
                if (isShowDetail[0] == 1) {
                    // Collapse: the row loses its highlight at once, but the panel becomes GONE
                    // (8) only when the hide animation ends, so it stays on screen while it
                    // animates.
                    isShowDetail[0] = 0;
                    detail.startAnimation(animationHideDetail);
                    row.setBackgroundResource(R.drawable.bg_none);
                    animationHideDetail.setAnimationListener(new Animation.AnimationListener() {
                        @Override // android.view.animation.Animation.AnimationListener
                        public void onAnimationEnd(Animation arg0) {
                            detail.setVisibility(8);
                        }

                        @Override // android.view.animation.Animation.AnimationListener
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override // android.view.animation.Animation.AnimationListener
                        public void onAnimationStart(Animation arg0) {
                        }
                    });
                } else {
                    isShowDetail[0] = 1;
                    // Expand: the panel is set INVISIBLE (4) so it takes its layout space while
                    // the animation plays. It becomes VISIBLE (0), and the row is highlighted,
                    // only when the animation ends.
                    detail.setVisibility(4);
                    detail.startAnimation(animationShowDetail);
                    animationShowDetail.setAnimationListener(new Animation.AnimationListener() {
                        @Override // android.view.animation.Animation.AnimationListener
                        public void onAnimationEnd(Animation arg0) {
                            detail.setVisibility(0);
                            row.setBackgroundResource(R.drawable.bg_item_w);
                        }

                        @Override // android.view.animation.Animation.AnimationListener
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override // android.view.animation.Animation.AnimationListener
                        public void onAnimationStart(Animation arg0) {
                        }
                    });
                }
                // Runs after the state flip, so the icon is g_listd while expanded and g_listr
                // while collapsed.
                toggle.setImageResource(isShowDetail[0] == 0 ? R.drawable.g_listr : R.drawable.g_listd);
            }
        });
    }

    /**
     * Registers the event list with the current sensor's logger and hands the list that logger, so
     * a current sensor must exist when this runs.
     */
    private void setupLogger() {
        EventLogger logger = getCurrentSensor().getLogger();
        logger.registerView(this.eventLogView);
        this.eventLogView.setLogger(logger);
    }

    /**
     * Scales padding, margins, text and sizes through HomeUtils, and sizes rows from
     * HomeUtils.cachedHeight. Collapsed rows are one unit high, the event detail three units and
     * the info and config details four, so a 100 px unit gives 300 px and 400 px panels.
     */
    private void applyLayouts() {
        HomeUtils.scaleLayoutPadding(getActivity(), this.detailLayout);
        HomeUtils.scaleViewMargins(getActivity(), this.layoutRow1);
        HomeUtils.scaleViewMargins(getActivity(), this.layoutRow2);
        HomeUtils.scaleViewMargins(getActivity(), this.eventRow);
        HomeUtils.scaleViewMargins(getActivity(), this.infoRow);
        HomeUtils.scaleViewMargins(getActivity(), this.configRow);
        HomeUtils.scaleViewMargins(getActivity(), this.modeRow0);
        HomeUtils.scaleViewMargins(getActivity(), this.modeRow1);
        HomeUtils.scaleViewMargins(getActivity(), this.modeRow2);
        HomeUtils.scaleViewMargins(getActivity(), this.modeRow3);
        HomeUtils.scaleViewMargins(getActivity(), this.modeRow4);
        HomeUtils.scaleViewMargins(getActivity(), this.modeRow7);
        HomeUtils.scaleViewMargins(getActivity(), this.modeRow8);
        HomeUtils.scaleViewMargins(getActivity(), this.modeRow9);
        HomeUtils.setViewHeight(this.layoutRow2, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(this.eventLayout, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(this.eventDetail, HomeUtils.cachedHeight * 3);
        HomeUtils.setViewHeight(this.infoLayout, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(this.infoDetail, HomeUtils.cachedHeight * 4);
        HomeUtils.setViewHeight(this.configLayout, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(this.configDetail, HomeUtils.cachedHeight * 4);
        HomeUtils.scaleTextSize(getActivity(), this.roomText);
        HomeUtils.scaleTextSize(getActivity(), this.eventText);
        HomeUtils.scaleTextSize(getActivity(), this.infoText);
        HomeUtils.scaleTextSize(getActivity(), this.configText);
        HomeUtils.scaleTextSize(getActivity(), this.coolText);
        HomeUtils.scaleTextSize(getActivity(), this.heatText);
        HomeUtils.scaleViewMargins(getActivity(), this.eventButton);
        HomeUtils.scaleViewMargins(getActivity(), this.infoButton);
        HomeUtils.scaleViewMargins(getActivity(), this.configButton);
        HomeUtils.scaleCheckBoxText(getActivity(), this.unitCheckBox);
        // Relies on initButtonLists having filled allButtons; with an empty list no button is
        // scaled.
        for (int i = 0; i < this.allButtons.size(); i++) {
            HomeUtils.scaleTextSize(getActivity(), this.allButtons.get(i));
            HomeUtils.scaleViewSize(getActivity(), this.allButtons.get(i));
        }
    }

    /**
     * Wires the unit checkbox, the three expand toggles and the nested-scroll touch handling, then
     * binds the buttons last.
     */
    private void bindListeners() {
        // Attached before setChecked so that restoring the stored unit also rewrites the labels.
        // CheckBox calls it only on a real state change, so if the stored unit matches the initial
        // state, the layout's own labels stay.
        this.unitCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override // android.widget.CompoundButton.OnCheckedChangeListener
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // Checked means Fahrenheit; the choice is saved to AppPrefs and read back from
                // there when the screen is built.
                ThermostatFragment4.this.setUnitLabels(arg1);
                AppPrefs.setThermostatUnit(ThermostatFragment4.this.getActivity(), arg1);
            }
        });
        this.unitCheckBox.setChecked(AppPrefs.isThermostatUnit(getActivity()));
        setupExpandToggle(this.infoButton, this.infoDetail, this.infoRow);
        setupExpandToggle(this.eventButton, this.eventDetail, this.eventRow);
        setupExpandToggle(this.configButton, this.configDetail, this.configRow);
        // A touch on the outer scroll view lets the list's parent intercept again, undoing the
        // block set by the list's own handler. Returning false leaves the event to normal
        // handling.
        this.scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override // android.view.View.OnTouchListener
            public boolean onTouch(View v, MotionEvent event) {
                v.findViewById(R.id.listView).getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        this.eventLogView.setOnTouchListener(new View.OnTouchListener() {
            @Override // android.view.View.OnTouchListener
            public boolean onTouch(View v, MotionEvent event) {
                // While the event list is touched, its parent may not intercept, so the list
                // scrolls inside the scroll view instead of moving the page.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        bindButtons();
    }

    /**
     * Press feedback: the background alpha drops to 100 of 255 and is restored when a single 100
     * ms timer finishes.
     */
    public void flashButton(final Button btn) {
        btn.getBackground().setAlpha(100);
        new CountDownTimer(100, 100) {
            @Override // android.os.CountDownTimer
            public void onFinish() {
                btn.getBackground().setAlpha(255);
            }

            @Override // android.os.CountDownTimer
            public void onTick(long arg0) {
            }
        }.start();
    }

    /**
     * Fan mode and learn behave the same on every gateway; the mode and setpoint buttons are bound
     * by the legacy or the newer method depending on the gateway version.
     */
    public void bindButtons() {
        this.fanModeButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                ThermostatFragment4.this.showFanModeDialog();
                ThermostatFragment4.this.flashButton(ThermostatFragment4.this.fanModeButton);
            }
        });
        this.learnButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // The color is picked from the old flag value: leaving learn mode turns the text
                // white (-1), entering it turns it red (-65536).
                ThermostatFragment4.this.learnButton.setTextColor(ThermostatFragment4.this.learnMode.booleanValue() ? -1 : -65536);
                ThermostatFragment4 thermostatFragment4 = ThermostatFragment4.this;
                // true ^ b equals !b, so this flips learnMode.
                thermostatFragment4.learnMode = Boolean.valueOf(true ^ thermostatFragment4.learnMode.booleanValue());
            }
        });
        // Versions below 2, including 0 and negatives, take the legacy device and channel
        // commands; 2 and above use the newer NetworkManager calls.
        if (Global_Value.GatewayVersionInt < 2) {
            bindLegacyModeButtons();
        } else {
            bindModeButtons();
        }
    }

    /**
     * Builds a six-button fan dialog whose only dialog button is cancel. The fan buttons are bound
     * after the dialog is shown, and a fan click sends its command without closing the dialog.
     */
    public void showFanModeDialog() {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_zxt120_fan_mode, (ViewGroup) null);
        Button btn1 = (Button) dialogView.findViewById(R.id.btn1);
        Button btn2 = (Button) dialogView.findViewById(R.id.btn2);
        Button btn3 = (Button) dialogView.findViewById(R.id.btn3);
        Button btn4 = (Button) dialogView.findViewById(R.id.btn4);
        Button btn5 = (Button) dialogView.findViewById(R.id.btn5);
        Button btn6 = (Button) dialogView.findViewById(R.id.btn6);
        HomeUtils.scaleTextSize(getActivity(), btn1);
        HomeUtils.scaleTextSize(getActivity(), btn2);
        HomeUtils.scaleTextSize(getActivity(), btn3);
        HomeUtils.scaleTextSize(getActivity(), btn4);
        HomeUtils.scaleTextSize(getActivity(), btn5);
        HomeUtils.scaleTextSize(getActivity(), btn6);
        HomeUtils.scaleLayoutMargins(getActivity(), btn1);
        HomeUtils.scaleLayoutMargins(getActivity(), btn2);
        HomeUtils.scaleLayoutMargins(getActivity(), btn3);
        HomeUtils.scaleLayoutMargins(getActivity(), btn4);
        HomeUtils.scaleLayoutMargins(getActivity(), btn5);
        HomeUtils.scaleLayoutMargins(getActivity(), btn6);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setNegativeButton(R.string.string_button_cancel, null);
        builder.setView(dialogView);
        builder.create().show();
        // List order fixes the fan value: btn1 sends 1 and btn6 sends 6.
        ArrayList<Button> fanButtons = new ArrayList<>();
        fanButtons.add(btn1);
        fanButtons.add(btn2);
        fanButtons.add(btn3);
        fanButtons.add(btn4);
        fanButtons.add(btn5);
        fanButtons.add(btn6);
        if (Global_Value.GatewayVersionInt < 2) {
            bindLegacyFanButtons(fanButtons);
        } else {
            bindFanButtons(fanButtons);
        }
    }

    /**
     * Binds each button to fan value index + 1. The final copy index2 gives each listener its own
     * index, and an empty list binds nothing.
     */
    public void bindLegacyFanButtons(ArrayList<Button> buttons) {
        int index = 0;
        while (true) {
            final int index2 = index;
            if (index2 >= buttons.size()) {
                return;
            }
            final Button btn = buttons.get(index2);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    // Fan commands use code 32, while mode commands use 33 and setpoint commands
                    // 34.
                    NetworkManager.sendDeviceCommand(ThermostatFragment4.this.getActivity(), "thermostatfan", index2 + 1, ThermostatFragment4.this.getCurrentSensor().getDevice(), 32);
                    ThermostatFragment4.this.flashButton(btn);
                }
            });
            index = index2 + 1;
        }
    }

    /**
     * Same mapping as the legacy binding, with index + 1 giving values 1 to 6, but sent through
     * setThermostatFanMode with the whole sensor.
     */
    public void bindFanButtons(ArrayList<Button> buttons) {
        int i = 0;
        while (true) {
            final int index = i;
            if (index < buttons.size()) {
                final Button btn = buttons.get(index);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View v) {
                        NetworkManager.setThermostatFanMode(ThermostatFragment4.this.getActivity(), ThermostatFragment4.this.getCurrentSensor(), index + 1);
                        ThermostatFragment4.this.flashButton(btn);
                    }
                });
                i = index + 1;
            } else {
                return;
            }
        }
    }

    /**
     * Legacy bindings: on sends mode 5, off mode 0 and dry mode 8, and the setpoint buttons get
     * ThermostatButtonListener. In learn mode they send channel learn values 1, 0, 22 and index +
     * 2 instead.
     */
    public void bindLegacyModeButtons() {
        this.onButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if (ThermostatFragment4.this.learnMode.booleanValue()) {
                    ThermostatFragment4.this.learnButton.setTextColor(-1);
                    NetworkManager.sendChannelCommand(ThermostatFragment4.this.getActivity(), ThermostatFragment4.this.getCurrentSensor().getDevice(), ThermostatFragment4.this.getCurrentSensor().getChannel(), 1, "Learn mode", "setconfig", "25");
                    ThermostatFragment4.this.learnMode = false;
                    return;
                }
                NetworkManager.sendDeviceCommand(ThermostatFragment4.this.getActivity(), "thermostatmode", 5, ThermostatFragment4.this.getCurrentSensor().getDevice(), 33);
                ThermostatFragment4.this.flashButton(ThermostatFragment4.this.onButton);
            }
        });
        this.offButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if (ThermostatFragment4.this.learnMode.booleanValue()) {
                    ThermostatFragment4.this.learnButton.setTextColor(-1);
                    NetworkManager.sendChannelCommand(ThermostatFragment4.this.getActivity(), ThermostatFragment4.this.getCurrentSensor().getDevice(), ThermostatFragment4.this.getCurrentSensor().getChannel(), 0, "Learn mode", "setconfig", "25");
                    ThermostatFragment4.this.learnMode = false;
                    return;
                }
                NetworkManager.sendDeviceCommand(ThermostatFragment4.this.getActivity(), "thermostatmode", 0, ThermostatFragment4.this.getCurrentSensor().getDevice(), 33);
                ThermostatFragment4.this.flashButton(ThermostatFragment4.this.offButton);
            }
        });
        // The auto button is hidden as INVISIBLE (4), so it still keeps its place in the row.
        this.autoButton.setVisibility(4);
        this.dryButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if (ThermostatFragment4.this.learnMode.booleanValue()) {
                    ThermostatFragment4.this.learnButton.setTextColor(-1);
                    NetworkManager.sendChannelCommand(ThermostatFragment4.this.getActivity(), ThermostatFragment4.this.getCurrentSensor().getDevice(), ThermostatFragment4.this.getCurrentSensor().getChannel(), 22, "Learn mode", "setconfig", "25");
                    ThermostatFragment4.this.learnMode = false;
                    return;
                }
                NetworkManager.sendDeviceCommand(ThermostatFragment4.this.getActivity(), "thermostatmode", 8, ThermostatFragment4.this.getCurrentSensor().getDevice(), 33);
                ThermostatFragment4.this.flashButton(ThermostatFragment4.this.dryButton);
            }
        });
        // Each listener keeps its position i in tempButtons, which decides the mode and setpoint
        // it sends.
        for (int i = 0; i < this.tempButtons.size(); i++) {
            this.tempButtons.get(i).setOnClickListener(new ThermostatButtonListener(this, i));
        }
    }

    /**
     * Same values as the legacy bindings, but learn presses go through setConfiguration with the
     * interface's home_id, and commands go through setThermostatMode and setThermostatSetpoint.
     */
    public void bindModeButtons() {
        this.onButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if (ThermostatFragment4.this.learnMode.booleanValue()) {
                    ThermostatFragment4.this.learnButton.setTextColor(-1);
                    // Learn value 1 for on; off uses 0, dry 22 and the setpoint buttons index + 2,
                    // so all twenty-three learn values are distinct.
                    NetworkManager.setConfiguration(ThermostatFragment4.this.getActivity(), ThermostatFragment4.this.getCurrentSensor().getDevice(), 25, 2, 1, ThermostatFragment4.this.getCurrentSensor().getInterface().home_id);
                    ThermostatFragment4.this.learnMode = false;
                    return;
                }
                NetworkManager.setThermostatMode(ThermostatFragment4.this.getActivity(), ThermostatFragment4.this.getCurrentSensor(), 5);
                ThermostatFragment4.this.flashButton(ThermostatFragment4.this.onButton);
            }
        });
        this.offButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if (ThermostatFragment4.this.learnMode.booleanValue()) {
                    ThermostatFragment4.this.learnButton.setTextColor(-1);
                    NetworkManager.setConfiguration(ThermostatFragment4.this.getActivity(), ThermostatFragment4.this.getCurrentSensor().getDevice(), 25, 2, 0, ThermostatFragment4.this.getCurrentSensor().getInterface().home_id);
                    ThermostatFragment4.this.learnMode = false;
                    return;
                }
                NetworkManager.setThermostatMode(ThermostatFragment4.this.getActivity(), ThermostatFragment4.this.getCurrentSensor(), 0);
                ThermostatFragment4.this.flashButton(ThermostatFragment4.this.offButton);
            }
        });
        // Hidden on this path as well, so auto is never offered on either gateway path.
        this.autoButton.setVisibility(4);
        this.dryButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if (ThermostatFragment4.this.learnMode.booleanValue()) {
                    ThermostatFragment4.this.learnButton.setTextColor(-1);
                    NetworkManager.setConfiguration(ThermostatFragment4.this.getActivity(), ThermostatFragment4.this.getCurrentSensor().getDevice(), 25, 2, 22, ThermostatFragment4.this.getCurrentSensor().getInterface().home_id);
                    ThermostatFragment4.this.learnMode = false;
                    return;
                }
                NetworkManager.setThermostatMode(ThermostatFragment4.this.getActivity(), ThermostatFragment4.this.getCurrentSensor(), 8);
                ThermostatFragment4.this.flashButton(ThermostatFragment4.this.dryButton);
            }
        });
        for (int i = 0; i < this.tempButtons.size(); i++) {
            final int index = i;
            this.tempButtons.get(i).setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    if (ThermostatFragment4.this.learnMode.booleanValue()) {
                        ThermostatFragment4.this.learnButton.setTextColor(-1);
                        // Learn value index + 2, from 2 to 21, the same as the legacy listener
                        // sends.
                        NetworkManager.setConfiguration(ThermostatFragment4.this.getActivity(), ThermostatFragment4.this.getCurrentSensor().getDevice(), 25, 2, index + 2, ThermostatFragment4.this.getCurrentSensor().getInterface().home_id);
                        ThermostatFragment4.this.learnMode = false;
                        return;
                    }
                    // Read from the device's stored Z-Wave thermostat info, so the mode command is
                    // skipped when that stored mode already matches.
                    int curmode = ThermostatFragment4.this.getCurrentSensor().getDevice().getZwaveInfo().thermostatInfo.mode;
                    // switch the thermostat mode first when needed, then send the setpoint
                    final int mode, setpoint;
                    // Example: index 3 gives mode 2 and setpoint 22, and index 13 gives mode 1 and
                    // setpoint 22, matching the tempButton22 and tempLabel22 positions.
                    if (index < 10) {
                        mode = 2;
                        setpoint = index + 19;
                    } else {
                        mode = 1;
                        setpoint = index + 9;
                    }
                    if (curmode != mode) {
                        NetworkManager.setThermostatMode(ThermostatFragment4.this.getActivity(), ThermostatFragment4.this.getCurrentSensor(), mode);
                    }
                    // Waits 500 ms between the mode command and the setpoint, on a timer and not
                    // in the click handler; there is no wait when the mode already matches.
                    final Context context = ThermostatFragment4.this.getActivity();
                    // A countdown of 0 ms finishes as soon as it is started, so the setpoint goes
                    // out at once when no mode command was sent.
                    new CountDownTimer(curmode != mode ? 500L : 0L, 500L) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            // getCurrentSensor is read when the timer finishes, while context was
                            // taken at click time.
                            NetworkManager.setThermostatSetpoint(context, ThermostatFragment4.this.getCurrentSensor(), mode, setpoint);
                        }
                    }.start();
                    // The flash starts at once, even when the setpoint has not been sent yet.
                    ThermostatFragment4.this.flashButton((Button) ThermostatFragment4.this.tempButtons.get(index));
                }
            });
        }
    }

    /**
     * Rewrites only the twenty setpoint texts; the values sent stay 19 to 28 whatever the unit.
     * Fahrenheit text is the Celsius value times 1.8 plus 32: 19 gives 66.2 and 28 gives 82.4.
     */
    public void setUnitLabels(boolean isFahrenheit) {
        String temp1;
        String temp2;
        String temp3;
        String temp4;
        String temp5;
        String temp6;
        String temp7;
        String temp8;
        String temp9;
        String temp10;
        if (isFahrenheit) {
            temp1 = "66.2°F";
            temp2 = "68.0°F";
            temp3 = "69.8°F";
            temp4 = "71.6°F";
            temp5 = "73.4°F";
            temp6 = "75.2°F";
            temp7 = "77.0°F";
            temp8 = "78.8°F";
            temp9 = "80.6°F";
            temp10 = "82.4°F";
        } else {
            temp1 = "19°C";
            temp2 = "20°C";
            temp3 = "21°C";
            temp4 = "22°C";
            temp5 = "23°C";
            temp6 = "24°C";
            temp7 = "25°C";
            temp8 = "26°C";
            temp9 = "27°C";
            temp10 = "28°C";
        }
        // Both rows get the same ten texts, with tempButtonN and tempLabelN sharing one.
        this.tempButton19.setText(temp1);
        this.tempButton20.setText(temp2);
        this.tempButton21.setText(temp3);
        this.tempButton22.setText(temp4);
        this.tempButton23.setText(temp5);
        this.tempButton24.setText(temp6);
        this.tempButton25.setText(temp7);
        this.tempButton26.setText(temp8);
        this.tempButton27.setText(temp9);
        this.tempButton28.setText(temp10);
        this.tempLabel19.setText(temp1);
        this.tempLabel20.setText(temp2);
        this.tempLabel21.setText(temp3);
        this.tempLabel22.setText(temp4);
        this.tempLabel23.setText(temp5);
        this.tempLabel24.setText(temp6);
        this.tempLabel25.setText(temp7);
        this.tempLabel26.setText(temp8);
        this.tempLabel27.setText(temp9);
        this.tempLabel28.setText(temp10);
    }

    /**
     * Clears both lists first, so a repeated call adds no duplicates. allButtons ends with 25
     * entries for scaling, and tempButtons with 20 whose order the click handlers rely on.
     */
    public void initButtonLists() {
        this.allButtons.clear();
        this.tempButtons.clear();
        this.allButtons.add(this.tempButton19);
        this.allButtons.add(this.tempButton20);
        this.allButtons.add(this.tempButton21);
        this.allButtons.add(this.tempButton22);
        this.allButtons.add(this.tempButton23);
        this.allButtons.add(this.tempButton24);
        this.allButtons.add(this.tempButton25);
        this.allButtons.add(this.tempButton26);
        this.allButtons.add(this.tempButton27);
        this.allButtons.add(this.tempButton28);
        this.allButtons.add(this.tempLabel19);
        this.allButtons.add(this.tempLabel20);
        this.allButtons.add(this.tempLabel21);
        this.allButtons.add(this.tempLabel22);
        this.allButtons.add(this.tempLabel23);
        this.allButtons.add(this.tempLabel24);
        this.allButtons.add(this.tempLabel25);
        this.allButtons.add(this.tempLabel26);
        this.allButtons.add(this.tempLabel27);
        this.allButtons.add(this.tempLabel28);
        this.allButtons.add(this.onButton);
        this.allButtons.add(this.offButton);
        this.allButtons.add(this.autoButton);
        this.allButtons.add(this.dryButton);
        this.allButtons.add(this.learnButton);
        this.tempButtons.add(this.tempButton19);
        this.tempButtons.add(this.tempButton20);
        this.tempButtons.add(this.tempButton21);
        this.tempButtons.add(this.tempButton22);
        this.tempButtons.add(this.tempButton23);
        this.tempButtons.add(this.tempButton24);
        this.tempButtons.add(this.tempButton25);
        this.tempButtons.add(this.tempButton26);
        this.tempButtons.add(this.tempButton27);
        this.tempButtons.add(this.tempButton28);
        this.tempButtons.add(this.tempLabel19);
        this.tempButtons.add(this.tempLabel20);
        this.tempButtons.add(this.tempLabel21);
        this.tempButtons.add(this.tempLabel22);
        this.tempButtons.add(this.tempLabel23);
        this.tempButtons.add(this.tempLabel24);
        this.tempButtons.add(this.tempLabel25);
        this.tempButtons.add(this.tempLabel26);
        this.tempButtons.add(this.tempLabel27);
        this.tempButtons.add(this.tempLabel28);
    }

    /**
     * Only looks up views; sizing and listeners wait for onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sensor_fragment_thermostat_zxt120, container, false);
        this.layoutRow1 = (LinearLayout) view.findViewById(R.id.layout1);
        this.layoutRow2 = (LinearLayout) view.findViewById(R.id.layout2);
        this.eventRow = (LinearLayout) view.findViewById(R.id.layout3);
        this.infoRow = (LinearLayout) view.findViewById(R.id.layout4);
        this.configRow = (LinearLayout) view.findViewById(R.id.layout5);
        this.modeRow0 = (LinearLayout) view.findViewById(R.id.layout1_0);
        this.modeRow1 = (LinearLayout) view.findViewById(R.id.layout1_1);
        this.modeRow2 = (LinearLayout) view.findViewById(R.id.layout1_2);
        this.modeRow3 = (LinearLayout) view.findViewById(R.id.layout1_3);
        this.modeRow4 = (LinearLayout) view.findViewById(R.id.layout1_4);
        this.modeRow7 = (LinearLayout) view.findViewById(R.id.layout1_7);
        this.modeRow8 = (LinearLayout) view.findViewById(R.id.layout1_8);
        this.modeRow9 = (LinearLayout) view.findViewById(R.id.layout1_9);
        this.eventLogView = (LoggerListView) view.findViewById(R.id.listView);
        this.roomText = (TextView) view.findViewById(R.id.text_room);
        this.eventText = (TextView) view.findViewById(R.id.text_event);
        this.infoText = (TextView) view.findViewById(R.id.text_info);
        this.configText = (TextView) view.findViewById(R.id.text_config);
        this.detailLayout = (LinearLayout) view.findViewById(R.id.detail_layout);
        this.eventLayout = (LinearLayout) view.findViewById(R.id.layout_event);
        this.infoLayout = (LinearLayout) view.findViewById(R.id.layout_info);
        this.configLayout = (LinearLayout) view.findViewById(R.id.layout_config);
        this.eventDetail = (LinearLayout) view.findViewById(R.id.event_detail);
        this.infoDetail = (LinearLayout) view.findViewById(R.id.info_detail);
        this.configDetail = (LinearLayout) view.findViewById(R.id.config_detail);
        this.eventButton = (ImageView) view.findViewById(R.id.btn_event);
        this.infoButton = (ImageView) view.findViewById(R.id.btn_info);
        this.configButton = (ImageView) view.findViewById(R.id.btn_config);
        // This id comes from the com.zenvivio.libm2m R class, not from the app's own.
        this.scrollView = (ScrollView) view.findViewById(com.zenvivio.libm2m.R.id.scrollView);
        this.coolText = (TextView) view.findViewById(R.id.cool_text);
        this.heatText = (TextView) view.findViewById(R.id.heat_text);
        this.unitCheckBox = (CheckBox) view.findViewById(R.id.unit_chb);
        this.tempButton19 = (Button) view.findViewById(R.id.c19);
        this.tempButton20 = (Button) view.findViewById(R.id.c20);
        this.tempButton21 = (Button) view.findViewById(R.id.c21);
        this.tempButton22 = (Button) view.findViewById(R.id.c22);
        this.tempButton23 = (Button) view.findViewById(R.id.c23);
        this.tempButton24 = (Button) view.findViewById(R.id.c24);
        this.tempButton25 = (Button) view.findViewById(R.id.c25);
        this.tempButton26 = (Button) view.findViewById(R.id.c26);
        this.tempButton27 = (Button) view.findViewById(R.id.c27);
        this.tempButton28 = (Button) view.findViewById(R.id.c28);
        this.tempLabel19 = (Button) view.findViewById(R.id.h19);
        this.tempLabel20 = (Button) view.findViewById(R.id.h20);
        this.tempLabel21 = (Button) view.findViewById(R.id.h21);
        this.tempLabel22 = (Button) view.findViewById(R.id.h22);
        this.tempLabel23 = (Button) view.findViewById(R.id.h23);
        this.tempLabel24 = (Button) view.findViewById(R.id.h24);
        this.tempLabel25 = (Button) view.findViewById(R.id.h25);
        this.tempLabel26 = (Button) view.findViewById(R.id.h26);
        this.tempLabel27 = (Button) view.findViewById(R.id.h27);
        this.tempLabel28 = (Button) view.findViewById(R.id.h28);
        this.onButton = (Button) view.findViewById(R.id.on);
        this.offButton = (Button) view.findViewById(R.id.off);
        this.autoButton = (Button) view.findViewById(R.id.auto);
        this.dryButton = (Button) view.findViewById(R.id.dry);
        this.learnButton = (Button) view.findViewById(R.id.learn);
        this.fanModeButton = (Button) view.findViewById(R.id.fan_mode);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        // Order matters: the lists must be filled before applyLayouts scales them and before
        // bindListeners binds tempButtons, and setupLogger needs the current sensor.
        super.onActivityCreated(bundle);
        this.fadeIn.setDuration(500L);
        this.fadeOut.setDuration(500L);
        initButtonLists();
        applyLayouts();
        setupLogger();
        bindListeners();
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, so status broadcasts stop reaching the fragment once
        // it pauses.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.statusReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for local broadcasts whose action equals TAG, "ThermostatFragment".
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.statusReceiver, new IntentFilter(TAG));
    }
}
