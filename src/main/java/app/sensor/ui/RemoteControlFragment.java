/*
 * Drives the remote control screen of a sensor: fixed keys, a learn toggle, a hotkey dialog, six
 * IR port buttons and three collapsible sections, one holding an event log. A fixed key press
 * either sends the key straight to the device through NetworkManager.setSimpleAv or, while isLearn
 * is set, sends a "Learn mode" command, blinks the key, remembers it as pending and starts a
 * 20-second status-polling timer. Replies arrive as local broadcasts to ACTION_REMOTE: cmd 37 ends
 * learning and marks the pending key, and cmd 51 highlights the reported IR port. onCreateView
 * finds the views before onActivityCreated sizes them, fills the button lists and attaches
 * listeners, and the receiver is live only between onResume and onPause.
 */
package app.sensor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bluguard.smarthome.R;

import app.network.NetworkManager;
import alnenix.com.Main.Defined.EventLogger;
import alnenix.com.Main.Defined.RemoteKey;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.LoggerListView;

import java.util.ArrayList;

/**
 * getCurrentSensor(), inherited from SensorDetailFragment, supplies the device, channel and logger
 * that every command and setup step here uses.
 */
public class RemoteControlFragment extends SensorDetailFragment {
    /**
     * Action string the receiver is registered for in onResume; only local broadcasts with this
     * action reach onReceive.
     */
    public static String ACTION_REMOTE = "RemoteControlFragment";
    /**
     * Package-private so LearnKeySelectListener can turn its text white; red text marks learn mode
     * as armed.
     */
    Button learnButton;
    /**
     * Two 500 ms alpha animations (durations set in onActivityCreated) that startBlinking chains
     * into a loop: fade in from 0.1 to 1, then out from 1 to 0.1.
     */
    AlphaAnimation blinkanimation = new AlphaAnimation(0.1F, 1.0F);
    AlphaAnimation blinkanimationa = new AlphaAnimation(1.0F, 0.1F);
    /**
     * The image key last pressed in learn mode; clearLearnState matches it by reference to give
     * that key its learned look when cmd 37 arrives, then sets it back to null.
     */
    private ImageView pendingImageButton;
    /**
     * Same role as pendingImageButton for text keys (HDMI, digits, mute, TV/VCR); only one is
     * remembered, and a later learn press overwrites it.
     */
    private Button pendingButton;
    /**
     * The newest timer from startLearnTimer; cancelled by cmd 37 and by switching learn mode off.
     */
    private CountDownTimer remoteLearnTimer;
    private LinearLayout topLayout;
    private LinearLayout eventContainer;
    private LinearLayout infoContainer;
    private LinearLayout configContainer;
    private LinearLayout powerBlock;
    private RelativeLayout statusLayout;
    private ImageView powerButton;
    private LinearLayout hdmiLayout;
    private Button hdmi1Button;
    private Button hdmi2Button;
    private Button hdmi3Button;
    private Button hdmi4Button;
    private LinearLayout digitsLayout;
    private Button digit1Button;
    private Button digit2Button;
    private Button digit3Button;
    private Button digit4Button;
    private Button digit5Button;
    private Button digit6Button;
    private Button digit7Button;
    private Button digit8Button;
    private Button digit9Button;
    private Button digit0Button;
    private LinearLayout functionsLayout;
    private ImageView plusButton;
    private ImageView leftButton;
    private ImageView rightButton;
    private ImageView minusButton;
    private ImageView okButton;
    private LinearLayout channelLayout;
    private ImageView rewindButton;
    private ImageView playButton;
    private ImageView stopButton;
    private ImageView pauseButton;
    private ImageView fastForwardButton;
    private LinearLayout volumeLayout;
    private Button muteButton;
    private Button tvVcrButton;
    private ScrollView scrollContainer;
    private Button hotkeyButton;
    private LoggerListView eventLogView;
    private LinearLayout detailLayout;
    private LinearLayout eventLayout;
    private LinearLayout infoLayout;
    private LinearLayout configLayout;
    private LinearLayout eventDetail;
    private LinearLayout infoDetail;
    private LinearLayout configDetail;
    private ImageView eventButton;
    private ImageView infoButton;
    private ImageView configButton;
    private LinearLayout portLayout;
    private Button port1Button;
    private Button port2Button;
    private Button port3Button;
    private Button port4Button;
    private Button port5Button;
    private Button port6Button;
    private TextView roomText;
    private TextView eventText;
    private TextView infoText;
    private TextView configText;
    /**
     * IMGArraylist and bArraylist list the views whose animation clearAnimations removes;
     * PortButtonList holds the six port buttons in order, so list index i is port i+1. All three
     * are filled by initButtonLists.
     */
    private ArrayList<ImageView> IMGArraylist = new ArrayList();
    private ArrayList<Button> bArraylist = new ArrayList();
    private ArrayList<Button> PortButtonList = new ArrayList();
    private LinearLayout irPortLayout;
    private TextView irText;
    /**
     * Runs on broadcasts sent to ACTION_REMOTE while the fragment is resumed; the int extra "cmd"
     * picks the action, and a missing cmd reads as 0, which matches no case.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            int cmd = bundle.getInt("cmd");
            switch (cmd) {
                case 37: // a key has been learned
                    // The timer is cancelled first so its onFinish cannot run later; then blinking
                    // stops and clearLearnState gives the pending key its learned look.
                    if (remoteLearnTimer != null) {
                        remoteLearnTimer.cancel();
                    }
                    clearAnimations();
                    clearLearnState();
                    break;
                case 51: // the device reports its current IR port
                    String val = bundle.getString("val");
                    // All six ports go back to the plain background before one is highlighted, so
                    // a value other than "1" to "6" leaves none highlighted.
                    resetPortBackgrounds();
                    int irPort = -1;
                    // Maps the text port number to a zero-based index, e.g. "3" gives 2, which the
                    // next switch turns into port3Button; the initial -1 matches nothing there.
                    switch (val) {
                        case "1":
                            irPort = 0;
                            break;
                        case "2":
                            irPort = 1;
                            break;
                        case "3":
                            irPort = 2;
                            break;
                        case "4":
                            irPort = 3;
                            break;
                        case "5":
                            irPort = 4;
                            break;
                        case "6":
                            irPort = 5;
                            break;
                    }
                    Button selectedPort = null;
                    switch (irPort) {
                        case 0:
                            selectedPort = port1Button;
                            break;
                        case 1:
                            selectedPort = port2Button;
                            break;
                        case 2:
                            selectedPort = port3Button;
                            break;
                        case 3:
                            selectedPort = port4Button;
                            break;
                        case 4:
                            selectedPort = port5Button;
                            break;
                        case 5:
                            selectedPort = port6Button;
                            break;
                    }
                    if (selectedPort != null) {
                        selectedPort.setBackgroundResource(R.drawable.remote_control_button_bg_learn);
                    }
                    break;
            }
        }
    };
    /**
     * Learn-mode flag shared with LearnKeySelectListener; armed only by the learn button, and
     * cleared by any fixed key press, any hotkey pick or a second tap on the learn button.
     */
    Boolean isLearn = false;

    /**
     * Finds which known key is pending by reference comparison, shows its learn drawable at once
     * and schedules the normal one three seconds later through stopBlinking2 or stopBlinking. Each
     * match sets the field to null, so at most one image key and one text key are handled per
     * call, and views not listed here, such as the hotkey, never get this treatment.
     */
    private void clearLearnState() {
        // Both drawables are loaded fresh on each call; bg is handed to stopBlinking to be put
        // back after three seconds.
        Drawable bg_learn = getActivity().getResources().getDrawable(R.drawable.remote_control_button_bg_learn);
        Drawable bg = getActivity().getResources().getDrawable(R.drawable.remote_control_button_bg);
        // Image keys are checked first; after a match the field is null, so the remaining
        // comparisons in this block fail.
        if (pendingImageButton != null) {
            if (pendingImageButton == powerButton) {
                powerButton.setImageResource(R.drawable.remote_control_power_learn);
                stopBlinking2(powerButton, R.drawable.remote_control_power);
                pendingImageButton = null;
            }
            if (pendingImageButton == plusButton) {
                plusButton.setImageResource(R.drawable.remote_control_plus_learn);
                stopBlinking2(plusButton, R.drawable.remote_control_plus);
                pendingImageButton = null;
            }
            if (pendingImageButton == okButton) {
                okButton.setImageResource(R.drawable.remote_control_ok_learn);
                stopBlinking2(okButton, R.drawable.remote_control_ok);
                pendingImageButton = null;
            }
            if (pendingImageButton == minusButton) {
                minusButton.setImageResource(R.drawable.remote_control_minus_learn);
                stopBlinking2(minusButton, R.drawable.remote_control_minus);
                pendingImageButton = null;
            }
            if (pendingImageButton == leftButton) {
                leftButton.setImageResource(R.drawable.remote_control_left_learn);
                stopBlinking2(leftButton, R.drawable.remote_control_left);
                pendingImageButton = null;
            }
            if (pendingImageButton == rightButton) {
                rightButton.setImageResource(R.drawable.remote_control_right_learn);
                stopBlinking2(rightButton, R.drawable.remote_control_right);
                pendingImageButton = null;
            }
            if (pendingImageButton == rewindButton) {
                rewindButton.setImageResource(R.drawable.remote_control_rewind_learn);
                stopBlinking2(rewindButton, R.drawable.remote_control_rewind);
                pendingImageButton = null;
            }
            if (pendingImageButton == playButton) {
                playButton.setImageResource(R.drawable.remote_control_play_learn);
                stopBlinking2(playButton, R.drawable.remote_control_play);
                pendingImageButton = null;
            }
            if (pendingImageButton == stopButton) {
                stopButton.setImageResource(R.drawable.remote_control_stop_learn);
                stopBlinking2(stopButton, R.drawable.remote_control_stop);
                pendingImageButton = null;
            }
            if (pendingImageButton == pauseButton) {
                pauseButton.setImageResource(R.drawable.remote_control_pause_learn);
                stopBlinking2(pauseButton, R.drawable.remote_control_pause);
                pendingImageButton = null;
            }
            if (pendingImageButton == fastForwardButton) {
                fastForwardButton.setImageResource(R.drawable.remote_control_fast_forward_learn);
                stopBlinking2(fastForwardButton, R.drawable.remote_control_fast_forward);
                pendingImageButton = null;
            }
        }
        // Text keys are checked separately, so if both an image key and a text key are pending,
        // both get the learned look in the same call.
        if (pendingButton != null) {
            if (pendingButton == hdmi1Button) {
                hdmi1Button.setBackground(bg_learn);
                stopBlinking(hdmi1Button, bg);
                pendingButton = null;
            }
            if (pendingButton == hdmi2Button) {
                hdmi2Button.setBackground(bg_learn);
                stopBlinking(hdmi2Button, bg);
                pendingButton = null;
            }
            if (pendingButton == hdmi3Button) {
                hdmi3Button.setBackground(bg_learn);
                stopBlinking(hdmi3Button, bg);
                pendingButton = null;
            }
            if (pendingButton == hdmi4Button) {
                hdmi4Button.setBackground(bg_learn);
                stopBlinking(hdmi4Button, bg);
                pendingButton = null;
            }
            if (pendingButton == digit1Button) {
                digit1Button.setBackground(bg_learn);
                stopBlinking(digit1Button, bg);
                pendingButton = null;
            }
            if (pendingButton == digit2Button) {
                digit2Button.setBackground(bg_learn);
                stopBlinking(digit2Button, bg);
                pendingButton = null;
            }
            if (pendingButton == digit3Button) {
                digit3Button.setBackground(bg_learn);
                stopBlinking(digit3Button, bg);
                pendingButton = null;
            }
            if (pendingButton == digit4Button) {
                digit4Button.setBackground(bg_learn);
                stopBlinking(digit4Button, bg);
                pendingButton = null;
            }
            if (pendingButton == digit5Button) {
                digit5Button.setBackground(bg_learn);
                stopBlinking(digit5Button, bg);
                pendingButton = null;
            }
            if (pendingButton == digit6Button) {
                digit6Button.setBackground(bg_learn);
                stopBlinking(digit6Button, bg);
                pendingButton = null;
            }
            if (pendingButton == digit7Button) {
                digit7Button.setBackground(bg_learn);
                stopBlinking(digit7Button, bg);
                pendingButton = null;
            }
            if (pendingButton == digit8Button) {
                digit8Button.setBackground(bg_learn);
                stopBlinking(digit8Button, bg);
                pendingButton = null;
            }
            if (pendingButton == digit9Button) {
                digit9Button.setBackground(bg_learn);
                stopBlinking(digit9Button, bg);
                pendingButton = null;
            }
            if (pendingButton == digit0Button) {
                digit0Button.setBackground(bg_learn);
                stopBlinking(digit0Button, bg);
                pendingButton = null;
            }
            if (pendingButton == muteButton) {
                muteButton.setBackground(bg_learn);
                stopBlinking(muteButton, bg);
                pendingButton = null;
            }
            if (pendingButton == tvVcrButton) {
                tvVcrButton.setBackground(bg_learn);
                stopBlinking(tvVcrButton, bg);
                pendingButton = null;
            }
        }
    }

    /**
     * Gives every port button the plain background; callers then highlight one, so it must run
     * before that highlight, not after.
     */
    private void resetPortBackgrounds() {
        for (Button b : PortButtonList) {
            b.setBackgroundResource(R.drawable.remote_control_button_bg);
        }
    }

    /**
     * Sets the animation of every key listed by initButtonLists to null, including the learn and
     * hotkey buttons; called on cmd 37, when learn mode is switched off and when the learn timer
     * runs out. Before initButtonLists runs the lists are empty and this does nothing.
     */
    private void clearAnimations() {
        for (int i = 0; i < IMGArraylist.size(); i++) {
            ImageView imageView = IMGArraylist.get(i);
            imageView.setAnimation(null);
        }
        for (int j = 0; j < bArraylist.size(); j++) {
            Button b = bArraylist.get(j);
            b.setAnimation(null);
        }
    }

    /**
     * Asks the device for its IR port with a getconfig using the same E1 code that setupPortClicks
     * uses with setconfig, and sends the same request again 1.5 seconds later; the 1000 ms tick
     * does nothing. The first request goes out from onActivityCreated, before onResume registers
     * the receiver, while the repeat is normally sent after it.
     */
    private void requestIrPort() {
        String method = "getconfig";
        String E1 = "29";
        NetworkManager.sendChannelCommand(getActivity(), getCurrentSensor().getDevice(), getCurrentSensor().getChannel(), 0,
                "Get IR Port", method, E1);
        new CountDownTimer(1500, 1000) {

            @Override
            public void onFinish() {
                String method = "getconfig";
                String E1 = "29";
                NetworkManager.sendChannelCommand(getActivity(), getCurrentSensor().getDevice(), getCurrentSensor().getChannel(), 0,
                        "Get IR Port", method, E1);
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    /**
     * Wires the three collapsible sections and the touch handling that lets the event log list
     * scroll inside the outer ScrollView; needs onCreateView to have found all these views.
     */
    private void setupListeners() {
        setupExpandToggle(infoButton, infoDetail, infoContainer);
        setupExpandToggle(eventButton, eventDetail, eventContainer);
        setupExpandToggle(configButton, configDetail, configContainer);
        //解決scrollview跟listview的滑動衝突
        scrollContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the outer scroll area lets the list's parent intercept touches again,
                // so the page scrolls; returning false leaves the event to normal handling.
                v.findViewById(R.id.listView).
                        getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        //解決scrollview跟listview的滑動衝突
        eventLogView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false lets the list itself still receive and process the touch.
                return false;
            }
        });
    }

    /**
     * Scales paddings, margins, text sizes and view sizes through HomeUtils for the current
     * activity. Row heights use HomeUtils.cachedHeight: header rows get one unit, the event detail
     * three and the info and config details four, so with a cachedHeight of 100 px the event
     * detail is 300 px and the info detail 400 px.
     */
    private void applyLayoutStyles() {
        HomeUtils.scaleLayoutPadding(getActivity(), detailLayout);
        HomeUtils.scaleViewMargins(getActivity(), topLayout);
        HomeUtils.scaleViewMargins(getActivity(), portLayout);
        HomeUtils.scaleViewMargins(getActivity(), eventContainer);
        HomeUtils.scaleViewMargins(getActivity(), infoContainer);
        HomeUtils.scaleViewMargins(getActivity(), configContainer);
        HomeUtils.scaleViewMargins(getActivity(), powerBlock);
        HomeUtils.scaleViewMargins(getActivity(), hdmiLayout);
        HomeUtils.scaleViewMargins(getActivity(), irPortLayout);
        HomeUtils.scaleViewMargins(getActivity(), digitsLayout);
        HomeUtils.scaleViewMargins(getActivity(), functionsLayout);
        HomeUtils.scaleViewMargins(getActivity(), channelLayout);
        HomeUtils.scaleViewMargins(getActivity(), volumeLayout);
        HomeUtils.setViewHeight(portLayout, HomeUtils.cachedHeight);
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
        HomeUtils.scaleTextSize(getActivity(), irText);
        HomeUtils.scaleViewHeight(getActivity(), statusLayout);
        HomeUtils.scaleViewSize(getActivity(), powerButton);
        HomeUtils.scaleViewSize(getActivity(), leftButton);
        HomeUtils.scaleViewSize(getActivity(), rightButton);
        HomeUtils.scaleViewSize(getActivity(), plusButton);
        HomeUtils.scaleViewSize(getActivity(), minusButton);
        HomeUtils.scaleViewSize(getActivity(), okButton);
        HomeUtils.scaleViewSize(getActivity(), rewindButton);
        HomeUtils.scaleViewSize(getActivity(), playButton);
        HomeUtils.scaleViewSize(getActivity(), stopButton);
        HomeUtils.scaleViewSize(getActivity(), pauseButton);
        HomeUtils.scaleViewSize(getActivity(), fastForwardButton);
        HomeUtils.scaleViewSize(getActivity(), learnButton);
        HomeUtils.scaleViewSize(getActivity(), hdmi1Button);
        HomeUtils.scaleViewSize(getActivity(), hdmi2Button);
        HomeUtils.scaleViewSize(getActivity(), hdmi3Button);
        HomeUtils.scaleViewSize(getActivity(), hdmi4Button);
        HomeUtils.scaleViewSize(getActivity(), digit1Button);
        HomeUtils.scaleViewSize(getActivity(), digit2Button);
        HomeUtils.scaleViewSize(getActivity(), digit3Button);
        HomeUtils.scaleViewSize(getActivity(), digit4Button);
        HomeUtils.scaleViewSize(getActivity(), digit5Button);
        HomeUtils.scaleViewSize(getActivity(), digit6Button);
        HomeUtils.scaleViewSize(getActivity(), digit7Button);
        HomeUtils.scaleViewSize(getActivity(), digit8Button);
        HomeUtils.scaleViewSize(getActivity(), digit9Button);
        HomeUtils.scaleViewSize(getActivity(), digit0Button);
        HomeUtils.scaleViewSize(getActivity(), muteButton);
        HomeUtils.scaleViewSize(getActivity(), tvVcrButton);
        HomeUtils.scaleViewSize(getActivity(), hotkeyButton);
        HomeUtils.scaleViewSize(getActivity(), port1Button);
        HomeUtils.scaleViewSize(getActivity(), port2Button);
        HomeUtils.scaleViewSize(getActivity(), port3Button);
        HomeUtils.scaleViewSize(getActivity(), port4Button);
        HomeUtils.scaleViewSize(getActivity(), port5Button);
        HomeUtils.scaleViewSize(getActivity(), port6Button);

        // Text buttons also get their text size scaled; image keys only get their size scaled
        // above.
        HomeUtils.scaleTextSize(getActivity(), learnButton);
        HomeUtils.scaleTextSize(getActivity(), hdmi1Button);
        HomeUtils.scaleTextSize(getActivity(), hdmi2Button);
        HomeUtils.scaleTextSize(getActivity(), hdmi3Button);
        HomeUtils.scaleTextSize(getActivity(), hdmi4Button);
        HomeUtils.scaleTextSize(getActivity(), digit1Button);
        HomeUtils.scaleTextSize(getActivity(), digit2Button);
        HomeUtils.scaleTextSize(getActivity(), digit3Button);
        HomeUtils.scaleTextSize(getActivity(), digit4Button);
        HomeUtils.scaleTextSize(getActivity(), digit5Button);
        HomeUtils.scaleTextSize(getActivity(), digit6Button);
        HomeUtils.scaleTextSize(getActivity(), digit7Button);
        HomeUtils.scaleTextSize(getActivity(), digit8Button);
        HomeUtils.scaleTextSize(getActivity(), digit9Button);
        HomeUtils.scaleTextSize(getActivity(), digit0Button);
        HomeUtils.scaleTextSize(getActivity(), muteButton);
        HomeUtils.scaleTextSize(getActivity(), tvVcrButton);
        HomeUtils.scaleTextSize(getActivity(), hotkeyButton);
        HomeUtils.scaleTextSize(getActivity(), port1Button);
        HomeUtils.scaleTextSize(getActivity(), port2Button);
        HomeUtils.scaleTextSize(getActivity(), port3Button);
        HomeUtils.scaleTextSize(getActivity(), port4Button);
        HomeUtils.scaleTextSize(getActivity(), port5Button);
        HomeUtils.scaleTextSize(getActivity(), port6Button);

        HomeUtils.scaleViewMargins(getActivity(), eventButton);
        HomeUtils.scaleViewMargins(getActivity(), infoButton);
        HomeUtils.scaleViewMargins(getActivity(), configButton);
        HomeUtils.scaleViewMargins(getActivity(), powerButton);
        HomeUtils.scaleViewMargins(getActivity(), learnButton);
        HomeUtils.scaleViewMargins(getActivity(), hotkeyButton);
    }

    /**
     * Binds every fixed key to its RemoteKey code through setupKeyListener, image keys passing the
     * view first and text keys second, then sets up the hotkey dialog, the port buttons and the
     * learn toggle. setupPortClicks loops over PortButtonList, so initButtonLists must already
     * have run.
     */
    private void setupKeyClicks() {
        Context context = getActivity();
        //powerButton setOnClickListener
        setupKeyListener(context, powerButton, null, RemoteKey.POWER);

        setupKeyListener(context, leftButton, null, RemoteKey.CH_DOWN);
        setupKeyListener(context, rightButton, null, RemoteKey.CH_UP);
        setupKeyListener(context, plusButton, null, RemoteKey.VOL_UP);
        setupKeyListener(context, minusButton, null, RemoteKey.VOL_DOWN);
        setupKeyListener(context, okButton, null, RemoteKey.ENTER);
        setupKeyListener(context, rewindButton, null, RemoteKey.REW);
        setupKeyListener(context, playButton, null, RemoteKey.PLAY);
        setupKeyListener(context, stopButton, null, RemoteKey.STOP);
        setupKeyListener(context, pauseButton, null, RemoteKey.PAUSE);
        setupKeyListener(context, fastForwardButton, null, RemoteKey.FF);
        setupKeyListener(context, null, hdmi1Button, RemoteKey.HDMI1);
        setupKeyListener(context, null, hdmi2Button, RemoteKey.HDMI2);
        setupKeyListener(context, null, hdmi3Button, RemoteKey.HDMI3);
        setupKeyListener(context, null, hdmi4Button, RemoteKey.HDMI4);
        setupKeyListener(context, null, digit1Button, RemoteKey.DIGIT_ONE);
        setupKeyListener(context, null, digit2Button, RemoteKey.DIGIT_TWO);
        setupKeyListener(context, null, digit3Button, RemoteKey.DIGIT_THREE);
        setupKeyListener(context, null, digit4Button, RemoteKey.DIGIT_FOUR);
        setupKeyListener(context, null, digit5Button, RemoteKey.DIGIT_FIVE);
        setupKeyListener(context, null, digit6Button, RemoteKey.DIGIT_SIX);
        setupKeyListener(context, null, digit7Button, RemoteKey.DIGIT_SEVEN);
        setupKeyListener(context, null, digit8Button, RemoteKey.DIGIT_EIGHT);
        setupKeyListener(context, null, digit9Button, RemoteKey.DIGIT_NINE);
        setupKeyListener(context, null, digit0Button, RemoteKey.DIGIT_ZERO);
        setupKeyListener(context, null, muteButton, RemoteKey.MUTE);
        setupKeyListener(context, null, tvVcrButton, RemoteKey.TV_VCR);
        setupHotkey();
        setupPortClicks();

        // Arming only sets isLearn and turns the text red; disarming also cancels the learn timer
        // and stops all blinking. The next fixed key press or hotkey pick disarms it as well.
        learnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLearn) {
                    learnButton.setTextColor(Color.WHITE);
                    isLearn = false;
                    if (remoteLearnTimer != null) {
                        remoteLearnTimer.cancel();
                    }
                    clearAnimations();
                } else {
                    learnButton.setTextColor(Color.RED);
                    isLearn = true;
                }
            }
        });
    }

    /**
     * Fills the lists from views found in onCreateView, so it must run after that and before
     * setupKeyClicks; the port order here fixes that index 0 sends port 1.
     */
    private void initButtonLists() {
        PortButtonList.add(port1Button);
        PortButtonList.add(port2Button);
        PortButtonList.add(port3Button);
        PortButtonList.add(port4Button);
        PortButtonList.add(port5Button);
        PortButtonList.add(port6Button);

        // learnButton and hotkeyButton are listed too, so clearAnimations resets them as well, but
        // clearLearnState never marks them.
        bArraylist.add(learnButton);
        bArraylist.add(hdmi1Button);
        bArraylist.add(hdmi2Button);
        bArraylist.add(hdmi3Button);
        bArraylist.add(hdmi4Button);
        bArraylist.add(digit1Button);
        bArraylist.add(digit2Button);
        bArraylist.add(digit3Button);
        bArraylist.add(digit4Button);
        bArraylist.add(digit5Button);
        bArraylist.add(digit6Button);
        bArraylist.add(digit7Button);
        bArraylist.add(digit8Button);
        bArraylist.add(digit9Button);
        bArraylist.add(digit0Button);
        bArraylist.add(muteButton);
        bArraylist.add(tvVcrButton);
        bArraylist.add(hotkeyButton);

        IMGArraylist.add(powerButton);
        IMGArraylist.add(leftButton);
        IMGArraylist.add(rightButton);
        IMGArraylist.add(plusButton);
        IMGArraylist.add(minusButton);
        IMGArraylist.add(okButton);
        IMGArraylist.add(rewindButton);
        IMGArraylist.add(playButton);
        IMGArraylist.add(stopButton);
        IMGArraylist.add(pauseButton);
        IMGArraylist.add(fastForwardButton);
    }

    /**
     * Links the sensor's EventLogger and the list view both ways: the logger registers the view
     * and the view keeps the logger.
     */
    private void setupLogger() {
        EventLogger logger = getCurrentSensor().getLogger();
        logger.registerView(eventLogView);
        eventLogView.setLogger(logger);
    }

    /**
     * uid and chid are read once here and stored in the LearnKeyClickListener, which uses them for
     * direct sends from the hotkey dialog.
     */
    private void setupHotkey() {
        int chid = getCurrentSensor().getChannel().chid;
        int uid = getCurrentSensor().getDevice().uid;

        hotkeyButton.setOnClickListener(new LearnKeyClickListener(this, uid, chid));
    }

    /**
     * Each listener keeps its own index; tapping the button at index 2 highlights it and sends
     * setconfig with value 3.
     */
    private void setupPortClicks() {
        for (int i = 0; i < PortButtonList.size(); i++) {
            final int portIndex = i;
            // portIndex and button are copied to finals so each anonymous listener keeps its own
            // port.
            final Button button = PortButtonList.get(i);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset all buttons to default
                    resetPortBackgrounds();
                    // The tapped port is highlighted before the command is sent, without waiting
                    // for the device; a later cmd 51 broadcast resets and re-highlights from the
                    // device's answer.
                    button.setBackgroundResource(R.drawable.remote_control_button_bg_learn);

                    String method = "setconfig";
                    String E1 = "29";
                    NetworkManager.sendChannelCommand(getActivity(),
                            getCurrentSensor().getDevice(),
                            getCurrentSensor().getChannel(),
                            (portIndex + 1),
                            "Set IR Port",
                            method,
                            E1);

                }
            });
        }
    }

    /**
     * Attaches the shared press logic to whichever of image or button is non-null, image first;
     * with both null nothing is attached. key is captured per view, so each listener sends its own
     * RemoteKey code.
     */
    private void setupKeyListener(final Context context, ImageView image, Button button, final int key) {
        View v;
        if (image != null) {
            v = image;
        } else if (button != null) {
            v = button;
        } else {
            v = null;
        }
        if (v == null) {
            return;
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Learn branch: sends the key as a "Learn mode" setconfig, starts the view
                // blinking, records it as pending for clearLearnState and starts the 20-second
                // learn timer.
                if (isLearn) {
                    learnButton.setTextColor(Color.WHITE);
                    String E1 = RemoteKey.LEARN_KEY;
                    // The key code is the value argument and LEARN_KEY the E1 code, the same
                    // layout LearnKeySelectListener uses for hotkey names.
                    NetworkManager.sendChannelCommand(context, getCurrentSensor().getDevice(), getCurrentSensor().getChannel(), key, "Learn mode", "setconfig", E1);
                    if (image != null) {
                        startBlinking(image);
                        pendingImageButton = image;
                    } else {
                        startBlinking(button);
                        pendingButton = button;
                    }
                    startLearnTimer();
                } else {
                    // Normal branch: sends the key directly with the sensor's uid and chid and
                    // dims the pressed view briefly through flashAlpha.
                    NetworkManager.setSimpleAv(getActivity(), getCurrentSensor().getDevice().uid, key, getCurrentSensor().getChannel().chid);
                    if (image != null) {
                        flashAlpha(image);
                    } else {
                        flashAlpha(button);
                    }
                }
                // Cleared on both paths, so a press after a learn press sends normally even while
                // the first key is still blinking.
                isLearn = false;
            }
        });
    }

    // Restores the normal image three seconds later
    public static void stopBlinking2(final ImageView b, final int resourceId) {
        // Only onFinish matters; the 100 ms ticks do nothing. b keeps the learn image set by
        // clearLearnState until then.
        final CountDownTimer timer = new CountDownTimer(3000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                b.setImageResource(resourceId);
            }
        };
        timer.start();
    }

    // Restores the normal background three seconds later
    public static void stopBlinking(final Button b, final Drawable drawable) {
        // As in stopBlinking2, the restore happens in onFinish after 3000 ms; the Drawable
        // instance passed in by clearLearnState is applied.
        final CountDownTimer timer = new CountDownTimer(3000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                b.setBackground(drawable);
            }
        };
        timer.start();
    }

    /**
     * Makes collapseBar open and close collapseDetail with the scale animations. The open state
     * lives in a one-element array captured by the listener, 0 closed and 1 open, so each section
     * toggles independently and each flag starts at 0.
     */
    private void setupExpandToggle(final ImageView collapseBar, final LinearLayout collapseDetail, final LinearLayout collapseContainer) {
        final int[] triggle = {0};

        // scale2 plays to open and scale to close; both are loaded once per section and reused for
        // every toggle, and the end listener is replaced on each tap so only the latest action's
        // handler runs.
        final Animation slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.scale2);
        final Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
        collapseBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (collapseBar == configButton) { // hide keyboard for configuration window
                    HomeUtils.hideKeyboard(getActivity(), getView().getWindowToken());
                }
                Animation anim;
                // Closing: the container loses its background at once, and the detail becomes GONE
                // only when the slide-up ends, so the animation stays visible while it plays.
                if (triggle[0] == 1) { // Open to Close
                    triggle[0] = 0;
                    collapseDetail.startAnimation(slideUp);
                    collapseContainer.setBackgroundResource(R.drawable.bg_none);
                    anim = slideUp;
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            collapseDetail.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // Opening: the detail is INVISIBLE while sliding down, then VISIBLE with the
                    // white item background when the animation ends.
                    triggle[0] = 1;
                    collapseDetail.setVisibility(View.INVISIBLE);
                    collapseDetail.startAnimation(slideDown);
                    anim = slideDown;
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            collapseDetail.setVisibility(View.VISIBLE);
                            collapseContainer.setBackgroundResource(R.drawable.bg_item_w); //change collapseContainer background color
                        }
                    });
                }
                // After the flag flips, 0 shows g_listr and 1 shows g_listd.
                collapseBar.setImageResource(triggle[0] == 0 ? R.drawable.g_listr : R.drawable.g_listd);
            }
        });
    }

    /**
     * Drops the view to 30% opacity and restores full opacity when the 100 ms timer finishes.
     */
    private void flashAlpha(final View v) {
        float fromAlpha = 0.3F;
        final CountDownTimer timer = new CountDownTimer(100, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                v.setAlpha(1F);
            }
        };
        // Alpha is lowered before the timer starts, so the dim lasts about the timer's 100 ms.
        v.setAlpha(fromAlpha);
        timer.start();
    }

    /**
     * Runs for 20 s with 1 s ticks and polls learn status with a setconfig and a getconfig of
     * RemoteKey.STATUS whenever the whole seconds left, modulo 5, equal 4: l = 14900 gives 14 % 5
     * = 4 and sends, l = 13900 gives 3 and does not, so about every fifth second.
     */
    public void startLearnTimer() {

        remoteLearnTimer = new CountDownTimer(20000, 1000) {

            @Override
            public void onTick(long l) {
                if (l / 1000 % 5 == 4) {
                    String E1 = RemoteKey.STATUS;
                    NetworkManager.sendChannelCommand(getActivity(), getCurrentSensor().getDevice(), getCurrentSensor().getChannel(), 0, "Learn mode", "setconfig", E1);
                    NetworkManager.sendChannelCommand(getActivity(), getCurrentSensor().getDevice(), getCurrentSensor().getChannel(), 0, "Learn mode", "getconfig", E1);
                }
            }

            @Override
            public void onFinish() {
                // On timeout only the animations stop; the pending fields stay set, so a later cmd
                // 37 still gives that key its learned look.
                clearAnimations();
            }
        };
        remoteLearnTimer.start();
    }

    /**
     * Each animation's end listener starts the other on v, so the two 500 ms fades alternate on v.
     * Both animations are fields, so blinking a second view rebinds the listeners to that view.
     */
    public void startBlinking(final View v) {
        this.blinkanimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation paramAnonymousAnimation) {
                // Starting the opposite fade from each end callback keeps the blink going; without
                // these listeners each fade would run once.
                v.startAnimation(blinkanimationa);
            }

            public void onAnimationRepeat(Animation paramAnonymousAnimation) {
            }

            public void onAnimationStart(Animation paramAnonymousAnimation) {
            }
        });
        this.blinkanimationa.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation paramAnonymousAnimation) {
                v.startAnimation(blinkanimation);
            }

            public void onAnimationRepeat(Animation paramAnonymousAnimation) {
            }

            public void onAnimationStart(Animation paramAnonymousAnimation) {
            }
        });
        v.startAnimation(this.blinkanimation);
    }

    /**
     * Sets the blink durations, sends a "Set Remote Panel" setconfig with the channel's chid as
     * the value, requests the IR port, then builds the UI in order: sizes, lists, logger, section
     * listeners and key listeners.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Durations must be set before startBlinking runs; both alpha steps last 500 ms, so one
        // blink cycle takes one second.
        this.blinkanimation.setDuration(500L);
        this.blinkanimationa.setDuration(500L);

        String method = "setconfig";
        String E1 = "38";
        NetworkManager.sendChannelCommand(getActivity(), getCurrentSensor().getDevice(), getCurrentSensor().getChannel(), getCurrentSensor().getChannel().chid, "Set Remote Panel", method, E1);

        // requestIrPort runs before the button lists exist, but its reply is only handled after
        // onResume, by which time initButtonLists has filled PortButtonList.
        requestIrPort();

        applyLayoutStyles();
        initButtonLists();
        setupLogger();
        setupListeners();
        setupKeyClicks();
    }

    /**
     * Inflates the layout and looks up every view field; the other setup methods use these fields,
     * so this must run first. leftButton, rightButton and scrollContainer take their ids from a
     * different R class than the other views.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View localView = inflater.inflate(R.layout.sensor_fragment_remote_control, container, false);
        topLayout = (LinearLayout) localView.findViewById(R.id.layout1);
        portLayout = (LinearLayout) localView.findViewById(R.id.layout2);
        eventContainer = (LinearLayout) localView.findViewById(R.id.layout3);
        infoContainer = (LinearLayout) localView.findViewById(R.id.layout4);
        configContainer = (LinearLayout) localView.findViewById(R.id.layout5);
        powerBlock = (LinearLayout) localView.findViewById(R.id.layout1_1);
        statusLayout = (RelativeLayout) localView.findViewById(R.id.layout1_2);
        hdmiLayout = (LinearLayout) localView.findViewById(R.id.layout1_3);
        digitsLayout = (LinearLayout) localView.findViewById(R.id.layout1_4);
        functionsLayout = (LinearLayout) localView.findViewById(R.id.layout1_5);
        channelLayout = (LinearLayout) localView.findViewById(R.id.layout1_6);
        volumeLayout = (LinearLayout) localView.findViewById(R.id.layout1_7);
        irPortLayout = (LinearLayout) localView.findViewById(R.id.layout_irport);
        eventLogView = (LoggerListView) localView.findViewById(R.id.listView);
        roomText = (TextView) localView.findViewById(R.id.text_room);
        eventText = (TextView) localView.findViewById(R.id.text_event);
        infoText = (TextView) localView.findViewById(R.id.text_info);
        configText = (TextView) localView.findViewById(R.id.text_config);
        irText = (TextView) localView.findViewById(R.id.ir_text);
        detailLayout = (LinearLayout) localView.findViewById(R.id.detail_layout);
        eventLayout = (LinearLayout) localView.findViewById(R.id.layout_event);
        infoLayout = (LinearLayout) localView.findViewById(R.id.layout_info);
        configLayout = (LinearLayout) localView.findViewById(R.id.layout_config);
        eventDetail = (LinearLayout) localView.findViewById(R.id.event_detail);
        infoDetail = (LinearLayout) localView.findViewById(R.id.info_detail);
        configDetail = (LinearLayout) localView.findViewById(R.id.config_detail);
        eventButton = (ImageView) localView.findViewById(R.id.btn_event);
        infoButton = (ImageView) localView.findViewById(R.id.btn_info);
        configButton = (ImageView) localView.findViewById(R.id.btn_config);

        powerButton = (ImageView) localView.findViewById(R.id.power);
        plusButton = (ImageView) localView.findViewById(R.id.plus);
        leftButton = (ImageView) localView.findViewById(com.zenvivio.libm2m.R.id.left);
        rightButton = (ImageView) localView.findViewById(com.zenvivio.libm2m.R.id.right);
        minusButton = (ImageView) localView.findViewById(R.id.minus);
        okButton = (ImageView) localView.findViewById(R.id.ok);
        rewindButton = (ImageView) localView.findViewById(R.id.rewind);
        playButton = (ImageView) localView.findViewById(R.id.play);
        stopButton = (ImageView) localView.findViewById(R.id.stop);
        pauseButton = (ImageView) localView.findViewById(R.id.pause);
        fastForwardButton = (ImageView) localView.findViewById(R.id.fast_forward);
        scrollContainer = (ScrollView) localView.findViewById(com.zenvivio.libm2m.R.id.scrollView);

        TextView statusText = (TextView) localView.findViewById(R.id.status);
        // learnButton must be found here; LearnKeySelectListener and the learn toggle recolor it
        // directly.
        learnButton = (Button) localView.findViewById(R.id.learn);
        hdmi1Button = (Button) localView.findViewById(R.id.HDMI1);
        hdmi2Button = (Button) localView.findViewById(R.id.HDMI2);
        hdmi3Button = (Button) localView.findViewById(R.id.HDMI3);
        hdmi4Button = (Button) localView.findViewById(R.id.HDMI4);
        digit1Button = (Button) localView.findViewById(R.id.one);
        digit2Button = (Button) localView.findViewById(R.id.two);
        digit3Button = (Button) localView.findViewById(R.id.three);
        digit4Button = (Button) localView.findViewById(R.id.four);
        digit5Button = (Button) localView.findViewById(R.id.five);
        digit6Button = (Button) localView.findViewById(R.id.six);
        digit7Button = (Button) localView.findViewById(R.id.seven);
        digit8Button = (Button) localView.findViewById(R.id.eight);
        digit9Button = (Button) localView.findViewById(R.id.nine);
        digit0Button = (Button) localView.findViewById(R.id.zero);
        muteButton = (Button) localView.findViewById(R.id.remote_mute);
        tvVcrButton = (Button) localView.findViewById(R.id.TV_VCR);
        hotkeyButton = (Button) localView.findViewById(R.id.hotkey);
        port1Button = (Button) localView.findViewById(R.id.port1);
        port2Button = (Button) localView.findViewById(R.id.port2);
        port3Button = (Button) localView.findViewById(R.id.port3);
        port4Button = (Button) localView.findViewById(R.id.port4);
        port5Button = (Button) localView.findViewById(R.id.port5);
        port6Button = (Button) localView.findViewById(R.id.port6);
        return localView;
    }

    /**
     * Unregisters before super.onPause(), so broadcasts are not handled while paused; pairs with
     * the registration in onResume.
     */
    public void onPause() {
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        // Registers for ACTION_REMOTE with LocalBroadcastManager, so learn results and IR port
        // replies update this screen only while it is resumed.
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(ACTION_REMOTE));
    }
}
