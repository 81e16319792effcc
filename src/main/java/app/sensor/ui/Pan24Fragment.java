/*
 * Shows the detail screen for one sensor channel: two stacked circle images whose level drawables
 * follow greenValue and blueValue, an on/off switch, plus/minus and quick-set buttons, an event
 * log and three expandable panels. onCreateView only looks up views, and onActivityCreated then
 * scales them, attaches the logger, binds listeners and loads state from the channel. Each user
 * change redraws the circles and restarts a one-second refresh timer; when it runs out the circles
 * blink and greenValue is sent as a configuration. A local broadcast receiver, live between
 * onResume and onPause, applies power, state and on/off updates for the matching uid and chid.
 */
package app.sensor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.network.NetworkManager;
import com.bluguard.smarthome.R;
import alnenix.com.Main.Defined.EventLogger;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.DialogHelper;
import alnenix.com.Main.view.LoggerListView;

public class Pan24Fragment extends SensorDetailFragment {

    /**
     * Both levels are drawn by updateCircleView, where 0 clears the image. The buttons keep them
     * at 11 or below, but applyStateValue decodes four bits each, so values up to 15 can arrive
     * from the device.
     */
    private int greenValue = 0;
    private int blueValue = 0;
    private TextView nameText;
    private TextView statusText5;
    private TextView roomText;
    private TextView eventText;
    private TextView infoText;
    private TextView configText;
    private EditText titleEdit;
    private ImageView switchImage;
    private ImageView blueImage;
    private ImageView greenImage;
    private ImageView eventButton;
    private ImageView infoButton;
    private ImageView configButton;
    private ImageView icon;
    private ImageView minusImage;
    private ImageView plusImage;
    private LoggerListView logList;
    private ScrollView mainScroll;
    private LinearLayout layout1;
    private LinearLayout layout2;
    private LinearLayout layout3;
    private LinearLayout layout4;
    private LinearLayout detailLayout;
    private LinearLayout eventLayoutBox;
    private LinearLayout infoLayoutBox;
    private LinearLayout configLayoutBox;
    private LinearLayout eventDetail;
    private LinearLayout infoDetail;
    private LinearLayout configDetail;
    private LinearLayout switchButton;
    private LinearLayout quickSetLayout;
    private LinearLayout minusLayout;
    private LinearLayout plusLayout;
    private LinearLayout layout5;
    private LinearLayout quick30Button;
    private LinearLayout quick60Button;
    private LinearLayout quick90Button;
    private LinearLayout quick110Button;
    private TextView quick30Text;
    private TextView quick60Text;
    private TextView quick90Text;
    private TextView quick110Text;
    /**
     * blinkOn holds the current blink phase. Each of the three timers below is cancelled in
     * onPause so none fires after the screen leaves the foreground.
     */
    private Boolean blinkOn = true;
    private CountDownTimer blinkTimer;
    private CountDownTimer resetTimer;
    private CountDownTimer refreshTimer;

    /**
     * switchOn mirrors the channel's basic value; it is flipped locally on a switch tap and later
     * overwritten by updateSwitchState.
     */
    private Boolean switchOn = false;
    private LinearLayout pan24Layout;
    private LinearLayout plusMinusLayout;

    /**
     * The receiver is registered for this action string, so senders must broadcast with exactly
     * this value.
     */
    public static String ACTION_NAME = "Pan24Fragment";


    /**
     * Hides both circles, then after 250 ms runs a one-second timer that toggles them every 250 ms
     * and leaves them visible at the end. It is called from sendGreenValue as feedback that a
     * value was sent.
     */
    private void startBlink() {
        cancelBlinkTimer();
        blueImage.setVisibility(View.INVISIBLE);
        greenImage.setVisibility(View.INVISIBLE);

        blinkOn = false;
        // The Handler binds to the calling thread's looper; the callers run on the main thread, so
        // the timer and view changes stay there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // blinkOn was set false above, so the first tick makes both images visible and
                // each later tick flips them together.
                blinkTimer = new CountDownTimer(1000, 250) {
                    public void onTick(long millisUntilFinished) {
                        blueImage.setVisibility(blinkOn ? View.INVISIBLE : View.VISIBLE);
                        greenImage.setVisibility(blinkOn ? View.INVISIBLE : View.VISIBLE);

                        blinkOn = !blinkOn;
                    }

                    // The finish handler forces both images visible so the blink never leaves them
                    // hidden.
                    public void onFinish() {
                        blueImage.setVisibility(View.VISIBLE);
                        greenImage.setVisibility(View.VISIBLE);

                        blinkOn = true;
                    }
                }.start();
            }
        }, 250);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View contentView = inflater.inflate(R.layout.sensor_fragment_pan24, container, false);

        layout1 = contentView.findViewById(R.id.layout1);
        layout2 = contentView.findViewById(R.id.layout2);
        layout3 = contentView.findViewById(R.id.layout3);
        layout4 = contentView.findViewById(R.id.layout4);
        layout5 = contentView.findViewById(R.id.layout5);
        pan24Layout = contentView.findViewById(R.id.pan24_layout);
        plusMinusLayout = contentView.findViewById(R.id.pan24_plusminus_layout);
        minusLayout = contentView.findViewById(R.id.layout_minus);
        plusLayout = contentView.findViewById(R.id.layout_plus);
        quickSetLayout = contentView.findViewById(R.id.layout_quickset);

        quick30Button = contentView.findViewById(R.id.btn_quick_30);
        quick60Button = contentView.findViewById(R.id.btn_quick_60);
        quick90Button = contentView.findViewById(R.id.btn_quick_90);
        quick110Button = contentView.findViewById(R.id.btn_quick_110);
        switchButton = contentView.findViewById(R.id.btn_switch);
        logList = contentView.findViewById(R.id.listView);
        roomText = contentView.findViewById(R.id.text_room);
        eventText = contentView.findViewById(R.id.text_event);
        infoText = contentView.findViewById(R.id.text_info);
        nameText = contentView.findViewById(R.id.text_name);
        statusText5 = contentView.findViewById(R.id.text_status);
        configText = contentView.findViewById(R.id.text_config);

        quick30Text = contentView.findViewById(R.id.text_quick_30);
        quick60Text = contentView.findViewById(R.id.text_quick_60);
        quick90Text = contentView.findViewById(R.id.text_quick_90);
        quick110Text = contentView.findViewById(R.id.text_quick_110);

        titleEdit = contentView.findViewById(R.id.sensor_title);
        detailLayout = contentView.findViewById(R.id.detail_layout);
        eventLayoutBox = contentView.findViewById(R.id.layout_event);
        infoLayoutBox = contentView.findViewById(R.id.layout_info);
        configLayoutBox = contentView.findViewById(R.id.layout_config);
        eventDetail = contentView.findViewById(R.id.event_detail);
        infoDetail = contentView.findViewById(R.id.info_detail);
        configDetail = contentView.findViewById(R.id.config_detail);
        eventButton = contentView.findViewById(R.id.btn_event);
        infoButton = contentView.findViewById(R.id.btn_info);
        configButton = contentView.findViewById(R.id.btn_config);
        // The icon and the scroll view are looked up with ids from the library's R class rather
        // than the app's.
        icon = contentView.findViewById(com.zenvivio.libm2m.R.id.icon);
        minusImage = contentView.findViewById(R.id.img_minus);
        plusImage = contentView.findViewById(R.id.img_plus);
        switchImage = contentView.findViewById(R.id.pan24_switch);
        blueImage = contentView.findViewById(R.id.pan24_blue);
        greenImage = contentView.findViewById(R.id.pan24_green);
        mainScroll = contentView.findViewById(com.zenvivio.libm2m.R.id.scrollView);

        return contentView;
    }

    /**
     * Order matters: applyStateValue tests switchOn while it still holds the previous value, so on
     * a first load it starts the reset timer; updateSwitchState then sets switchOn from the
     * channel and cancels that timer if the channel is on.
     */
    private void refreshFromChannel() {
        Log.e("sensorlog", "initContent getCurrentSensor().getChannel().sensorvalue:" + getCurrentSensor().getChannel().sensorstate);
        applyStateValue(getCurrentSensor().getChannel().sensorstate);
        updateSwitchState(getCurrentSensor().getChannel().basicvalue);
    }

    private void bindListeners() {
        // Each toggle pairs a header button with its detail panel and the row whose background
        // changes when the panel opens.
        setupExpandToggle(infoButton, infoDetail, layout4);
        setupExpandToggle(eventButton, eventDetail, layout3);
        setupExpandToggle(configButton, configDetail, layout5);

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends 0 when currently on and 0xff when off, then flips the local state at once
                // without waiting for a reply; a later 5002 or 5102 broadcast corrects it through
                // updateSwitchState.
                NetworkManager.setChannelSwitch(getActivity(), getCurrentSensor().getDevice(), getCurrentSensor()
                        .getChannel(), switchOn ? 0 : 0xff, getCurrentSensor().getDevice().home_id);
                switchOn = !switchOn;
                switchImage.setVisibility(switchOn ? View.VISIBLE : View.GONE);
            }
        });


        // Both back buttons share this logic: while Global_Value.gEnableLock is 1 they only show
        // the lock dialog; otherwise the room is saved before the fragment is dismissed.
        previousButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Global_Value.gEnableLock == 1) {
                    DialogHelper.showGatewayLockedDialog(getActivity());
                    return;
                }
                saveSensorRoom();
                dismiss();
            }
        });
        previousLandButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Global_Value.gEnableLock == 1) {
                    DialogHelper.showGatewayLockedDialog(getActivity());
                    return;
                }
                saveSensorRoom();
                dismiss();
            }
        });

        // Raises both levels by one together and only while both are below 11, so plus tops out at
        // 11. Restarting the refresh timer means a burst of taps sends one value, one second after
        // the last tap.
        plusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (blueValue < 11 && greenValue < 11) {
                    blueValue++;
                    greenValue++;
                    startRefreshTimer();
                    updateCircleView();
                }
            }
        });

        minusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Minus runs only while greenValue is above 1, so this button never takes green
                // below 1; blue is clamped at 0, e.g. blue 0 and green 5 become blue 0 and green
                // 4.
                if (greenValue > 1) {
                    blueValue--;
                    greenValue--;
                    if (blueValue < 0)
                        blueValue = 0;
                    startRefreshTimer();
                    updateCircleView();
                }
            }
        });

        // The four quick-set buttons jump green straight to level 3, 6, 9 or 11 through
        // applyQuickTime.
        quick30Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyQuickTime(3);
            }
        });
        quick60Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyQuickTime(6);
            }
        });
        quick90Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyQuickTime(9);
            }
        });
        quick110Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyQuickTime(11);
            }
        });

        mainScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Let the list's parent intercept touches again when the outer scroll view is touched
                v.findViewById(R.id.listView).getParent().requestDisallowInterceptTouchEvent(false);
                // Returning false lets the scroll view go on handling the touch normally.
                return false;
            }
        });

        logList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keep the parent from intercepting while the list is scrolled
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    /**
     * Scales margins, padding and text for the screen, and sets heights as multiples of
     * HomeUtils.cachedHeight; the circle area is 5.56 rows cut to an int, so a cachedHeight of 100
     * gives 556.
     */
    private void applyLayoutSizes() {
        HomeUtils.scaleLayoutPadding(getActivity(), detailLayout);
        HomeUtils.scaleViewMargins(getActivity(), layout1);
        HomeUtils.scaleViewMargins(getActivity(), layout2);
        HomeUtils.scaleViewMargins(getActivity(), layout3);
        HomeUtils.scaleViewMargins(getActivity(), layout4);
        HomeUtils.scaleViewMargins(getActivity(), layout5);
        HomeUtils.scaleViewMargins(getActivity(), pan24Layout);
        HomeUtils.scaleViewMargins(getActivity(), plusMinusLayout);
        HomeUtils.scaleViewMargins(getActivity(), quickSetLayout);
        HomeUtils.scaleViewMargins(getActivity(), minusLayout);
        HomeUtils.scaleViewMargins(getActivity(), plusLayout);
        HomeUtils.scaleViewMargins(getActivity(), quick30Button);
        HomeUtils.scaleViewMargins(getActivity(), quick60Button);
        HomeUtils.scaleViewMargins(getActivity(), quick90Button);
        HomeUtils.scaleViewMargins(getActivity(), quick110Button);

        HomeUtils.setViewHeight(layout1, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(layout2, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(pan24Layout, (int) (HomeUtils.cachedHeight * 5.56));
        HomeUtils.setViewHeight(plusMinusLayout, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(quickSetLayout, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(eventLayoutBox, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(eventDetail, HomeUtils.cachedHeight * 3);
        HomeUtils.setViewHeight(infoLayoutBox, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(infoDetail, HomeUtils.cachedHeight * 4);
        HomeUtils.setViewHeight(configLayoutBox, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(configDetail, HomeUtils.cachedHeight * 4);
        HomeUtils.scaleTextSize(getActivity(), statusText5);
        HomeUtils.scaleTextSize(getActivity(), configText);
        HomeUtils.scaleTextSize(getActivity(), infoText);
        HomeUtils.scaleTextSize(getActivity(), eventText);
        HomeUtils.scaleTextSize(getActivity(), roomText);
        HomeUtils.scaleTextSize(getActivity(), nameText);
        HomeUtils.scaleTextSize(getActivity(), quick30Text);
        HomeUtils.scaleTextSize(getActivity(), quick60Text);
        HomeUtils.scaleTextSize(getActivity(), quick90Text);
        HomeUtils.scaleTextSize(getActivity(), quick110Text);
        HomeUtils.scaleViewMargins(getActivity(), eventButton);
        HomeUtils.scaleViewMargins(getActivity(), infoButton);
        HomeUtils.scaleViewMargins(getActivity(), configButton);
        HomeUtils.scaleViewMargins(getActivity(), titleEdit);
        HomeUtils.scaleViewMargins(getActivity(), minusImage);
        HomeUtils.scaleViewMargins(getActivity(), plusImage);
        HomeUtils.scaleViewSize(getActivity(), icon);
        HomeUtils.scaleViewSize(getActivity(), switchButton);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Must run after onCreateView has filled the view fields; state is loaded last so the
        // circles and switch are drawn once listeners and sizes are in place.
        super.onActivityCreated(savedInstanceState);

        applyLayoutSizes();
        setupLogger();
        bindListeners();
        refreshFromChannel();
    }

    @Override
    public void onPause() {
        // Unregistering here and registering in onResume keeps broadcasts to the resumed screen.
        // Cancelling the refresh timer drops any value change not yet sent when the screen pauses.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);

        cancelRefreshTimer();
        cancelResetTimer();

        cancelBlinkTimer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(ACTION_NAME);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);

    }

    /**
     * Only greenValue is sent; blueValue stays local. Gateways reporting a version below 2 get the
     * string form through setConfig, newer ones get setConfiguration with numeric arguments and
     * the interface's home_id.
     */
    private void sendGreenValue() {
        startBlink();
        if (Global_Value.GatewayVersionInt < 2) {
            NetworkManager.setConfig(getActivity(), getCurrentSensor(), "1", "2", String.valueOf(greenValue));
        } else {
            NetworkManager.setConfiguration(getActivity(), getCurrentSensor().getDevice(), 2, 1, greenValue, getCurrentSensor().getInterface().home_id);
        }
    }

    /**
     * The logger is registered with the list and the list gets the logger, so both directions are
     * wired before events arrive.
     */
    private void setupLogger() {
        EventLogger logger = getCurrentSensor().getLogger();
        logger.registerView(logList);
        logList.setLogger(logger);
    }

    /**
     * Ticks are ignored; after 30 seconds both levels are zeroed and redrawn. It is started only
     * by applyStateValue while the switch is off and cancelled whenever the switch turns on.
     */
    private void startResetTimer() {
        cancelResetTimer();
        resetTimer = new CountDownTimer(30 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                blueValue = 0;
                greenValue = 0;
                updateCircleView();
            }
        }.start();
    }

    /**
     * Each call cancels the previous timer, so the value is sent one second after the last change:
     * changes at 0 s and 0.6 s give a single send at about 1.6 s.
     */
    private void startRefreshTimer() {
        cancelRefreshTimer();
        refreshTimer = new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                sendGreenValue();
            }
        }.start();
    }

    /**
     * The null check covers the case before the timer was first created; the field keeps the
     * cancelled timer afterwards.
     */
    private void cancelBlinkTimer() {
        if (blinkTimer != null) {
            blinkTimer.cancel();
        }
    }

    private void cancelResetTimer() {
        if (resetTimer != null) {
            resetTimer.cancel();
        }
    }

    private void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    /**
     * Resource id 0 clears the image; any other level is turned into a drawable name such as
     * pan24_b_4 or pan24_g_7 and looked up by name.
     */
    private void updateCircleView() {
        Log.e("sensorlog", "updateCircleView currentBlueVal: " + blueValue + " currentGreenVal: " + greenValue);

        if (blueValue == 0)
            blueImage.setImageResource(0);
        else {
            int id = alnenix.com.Main.Util.HomeUtils.getDrawableId(getActivity(), "pan24_b_" + blueValue, "pan24");
            blueImage.setImageResource(id);
        }
        if (greenValue == 0)
            greenImage.setImageResource(0);
        else {
            int id = alnenix.com.Main.Util.HomeUtils.getDrawableId(getActivity(), "pan24_g_" + greenValue, "pan24");
            greenImage.setImageResource(id);
        }
    }

    /**
     * The open state lives in a one-element array so the anonymous listener can change it; each
     * toggle gets its own array and its own pair of animations. Expanding sets the panel INVISIBLE
     * so it takes layout space while animating, and only when the animation ends does it become
     * VISIBLE with a white row background. Collapsing clears the background at once and sets GONE
     * when the animation ends. Each click replaces the listener on the shared Animation object.
     * Opening or closing the config panel first hides the soft keyboard.
     */
    private void setupExpandToggle(final ImageView toggle, final LinearLayout detail, final LinearLayout background) {
        final int[] state = {0};
        final Animation expandAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale2);
        final Animation collapseAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);

        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animation;
                if (toggle == configButton) {
                    HomeUtils.hideKeyboard(getActivity(), getView().getWindowToken());
                }

                if (state[0] == 1) {
                    state[0] = 0;
                    detail.startAnimation(collapseAnimation);
                    animation = collapseAnimation;

                    background.setBackgroundResource(R.drawable.bg_none);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation anim) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation anim) {
                        }

                        @Override
                        public void onAnimationEnd(Animation anim) {
                            detail.setVisibility(View.GONE);
                        }
                    });
                } else {
                    state[0] = 1;

                    detail.setVisibility(View.INVISIBLE);
                    detail.startAnimation(expandAnimation);
                    animation = expandAnimation;

                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation anim) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation anim) {
                        }

                        @Override
                        public void onAnimationEnd(Animation anim) {
                            detail.setVisibility(View.VISIBLE);
                            background.setBackgroundResource(R.drawable.bg_item_w);
                        }
                    });
                }
                // g_listr marks a closed panel and g_listd an open one.
                toggle.setImageResource(state[0] == 0 ? R.drawable.g_listr : R.drawable.g_listd);
            }
        });
    }

    /**
     * Moves green to the target and shifts blue by the same amount. Raising: green 3, blue 1,
     * target 9 gives blue 7. Lowering: green 9, blue 9, target 6 leaves 6, above 0, so blue
     * becomes 6; green 9, blue 2, target 6 gives -1, so blue becomes 0.
     */
    private void applyQuickTime(int straightVal) {
        if (greenValue > straightVal) {
            if ((blueValue - (greenValue - straightVal)) <= 0)
                blueValue = 0;
            else
                blueValue = straightVal;
        } else {
            blueValue = blueValue + (straightVal - greenValue);
        }
        greenValue = straightVal;

        startRefreshTimer();
        updateCircleView();
    }

    /**
     * Pads the value to eight binary digits; the first four become blueValue and the last four
     * greenValue. Example: 53 is 00110101, giving blue 3 and green 5. Wider values keep only their
     * leading eight digits, so 256 (100000000) gives blue 8 and green 0.
     */
    private void applyStateValue(int sensorvalue) {
        Log.e("sensorlog", "updateCurrentVal v: " + sensorvalue);
        StringBuilder binary = new StringBuilder(Integer.toBinaryString(sensorvalue));
        while (binary.length() < 8) {
            binary.insert(0, "0");
        }
        String binaryGreen = binary.substring(0, 4);
        String greenValue80 = binary.substring(4, 8);
        greenValue = Integer.parseInt(greenValue80, 2);

        blueValue = Integer.parseInt(binaryGreen, 2);

        updateCircleView();

        // While the switch is off a state update schedules the 30-second clear; while on, any
        // pending clear is cancelled.
        if (!switchOn) {
            startResetTimer();
        } else {
            cancelResetTimer();
        }
    }

    /**
     * Any basic value above 0 counts as on. Turning off zeros and redraws both levels at once but
     * leaves a running reset timer alone. iconImage is inherited from SensorDetailFragment.
     */
    private void updateSwitchState(int basicValue) {
        switchOn = basicValue > 0;
        if (switchOn) {
            iconImage.setImageResource(R.drawable.ic_pan24_on);
            switchImage.setVisibility(View.VISIBLE);
            cancelResetTimer();
        } else {
            iconImage.setImageResource(R.drawable.ic_pan24_off);
            switchImage.setVisibility(View.GONE);
            greenValue = 0;
            blueValue = 0;
            updateCircleView();
        }
    }

    /**
     * Intents whose uid and chid do not both match the current device and channel are ignored, and
     * missing extras read as 0. Event codes other than the four handled fall through with no
     * effect.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int uid = intent.getIntExtra("uid", 0);
            int chid = intent.getIntExtra("chid", 0);

            int eventCode = intent.getIntExtra("eventcode", 0);

            if (uid == getCurrentSensor().getDevice().uid && chid == getCurrentSensor().getChannel().chid) {
                switch (eventCode) {
                    case 4804: { // power reading
                        int status = intent.getIntExtra("watt", 0);
                        // The watt extra is in tenths, so 235 is shown as 23.5 followed by the
                        // channel's unit; statusText is inherited from SensorDetailFragment.
                        statusText.setText(String.format("%s%s", ((float) status / 10), Sensor.getUnit(getCurrentSensor().getChannel().functype, getCurrentSensor().getChannel().sensorunit)));
                        break;
                    }
                    case 5009: { // sensor value
                        int sensorvalue = intent.getIntExtra("sensorvalue", 0);
                        Log.e("sensorlog", "Notification_type2 sensorvalue:" + sensorvalue);
                        applyStateValue(sensorvalue);
                        break;
                    }
                    case 5002:
                    case 5102: { // basic (on/off) value
                        int basicvalue = intent.getIntExtra("basicvalue", 0);
                        updateSwitchState(basicvalue);
                        break;
                    }
                }
            }
        }
    };
}
