/*
 * Builds a remote-control panel of image buttons for one sensor and turns each tap into a network
 * command. The constructor must run in order: findViews fills the button fields, initIconArrays
 * copies those references into parallel arrays, and bindListeners walks the arrays to attach click
 * handlers. Each tap either sends a learn command with a button-specific code and leaves learn
 * mode, or sends a thermostat mode, possibly with a temperature. It then briefly shows the
 * button's alternate icon. Global_Value.GatewayVersionInt decides whether the older or the
 * version-2 network calls are used.
 */
package alnenix.com.Main.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bluguard.smarthome.R;
import app.network.NetworkManager;

import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.Sensor;

@SuppressLint("ViewConstructor")
public class RemotePanelView extends LinearLayout {
    /**
     * Filled by findViews from the inflated layout; these stay null until setupPanel has run.
     */
    ImageView
            learnButton,
            powerButton,
            modeButton,
            muteButton,
            homeButton,
            volUpButton,
            volDownButton,
            upButton,
            leftButton,
            rightButton,
            downButton,
            okButton,
            chUpButton,
            chDownButton,
            menuButton,
            button1,
            button2,
            button3,
            button4,
            button5,
            button6,
            button7,
            button8,
            button9,
            returnButton,
            zeroButton,
            mtsButton;

    /**
     * Buttons that share one handler shape and differ only by index; each array lines up index for
     * index with its idle and alternate icon arrays.
     */
    ImageView[]
            upperButtons,
            lowerButtons;

    /**
     * Idle (g_) icons are restored after a tap and alternate (b_) icons are shown for 100 ms; the
     * upper arrays hold 14 entries and the lower ones 8, matching the button arrays.
     */
    int[]
            upperIdleIcons,
            upperAltIcons,
            lowerIdleIcons,
            lowerAltIcons;

    /**
     * While true, the next tap on any command button sends a learn command instead of a thermostat
     * command, and that tap switches the mode off again.
     */
    boolean
            learnMode = false;

    Sensor sensor;

    public RemotePanelView(Context context, Sensor sensor) {
        super(context);
        this.sensor = sensor;
        // Order matters: initIconArrays reads the button fields, so it must follow setupPanel, and
        // bindListeners loops over the arrays, so it must follow initIconArrays; otherwise
        // setOnClickListener is called on null.
        setupPanel(context);
        initIconArrays();
        bindListeners(context);
    }

    /**
     * should be called after all components have been initialized
     */
    private void initIconArrays()
    {
        // Index i here matches index i in both upper icon arrays and decides the codes sent; for
        // example, index 0 (volume up) learns code 2 or sends temperature 17.
        upperButtons = new ImageView[] {
                volUpButton,
                volDownButton,
                upButton,
                leftButton,
                rightButton,
                downButton,
                okButton,
                chUpButton,
                chDownButton,
                menuButton,
                button1,
                button2,
                button3,
                button4};
        upperIdleIcons = new int[] {
                R.drawable.g_remote_vol_up,
                R.drawable.g_remote_vol_down,
                R.drawable.g_remote_up,
                R.drawable.g_remote_left,
                R.drawable.g_remote_right,
                R.drawable.g_remote_down,
                R.drawable.g_remote_ok,
                R.drawable.g_remote_ch_up,
                R.drawable.g_remote_ch_down,
                R.drawable.g_remote_menu,
                R.drawable.g_remote_1,
                R.drawable.g_remote_2,
                R.drawable.g_remote_3,
                R.drawable.g_remote_4};
        upperAltIcons = new int[] {
                R.drawable.b_remote_vol_up,
                R.drawable.b_remote_vol_down,
                R.drawable.b_remote_up,
                R.drawable.b_remote_left,
                R.drawable.b_remote_right,
                R.drawable.b_remote_down,
                R.drawable.b_remote_ok,
                R.drawable.b_remote_ch_up,
                R.drawable.b_remote_ch_down,
                R.drawable.b_remote_menu,
                R.drawable.b_remote_1,
                R.drawable.b_remote_2,
                R.drawable.b_remote_3,
                R.drawable.b_remote_4};

        // Lower buttons use the same index pairing; for example, index 0 (button5) learns code 16
        // or sends temperature 17 with mode 1.
        lowerButtons = new ImageView[] {
                button5,
                button6,
                button7,
                button8,
                button9,
                returnButton,
                zeroButton,
                mtsButton};
        lowerIdleIcons = new int[] {
                R.drawable.g_remote_5,
                R.drawable.g_remote_6,
                R.drawable.g_remote_7,
                R.drawable.g_remote_8,
                R.drawable.g_remote_9,
                R.drawable.g_remote_return,
                R.drawable.g_remote_0,
                R.drawable.g_remote_mts};
        lowerAltIcons = new int[] {
                R.drawable.b_remote_5,
                R.drawable.b_remote_6,
                R.drawable.b_remote_7,
                R.drawable.b_remote_8,
                R.drawable.b_remote_9,
                R.drawable.b_remote_return,
                R.drawable.b_remote_0,
                R.drawable.b_remote_mts};

    }

    private void findViews(Context context)
    {
        // With attachToRoot false, inflate returns the layout root with layout params taken from
        // this parent; addView attaches it once the lookups are done.
        View inflated = LayoutInflater.from(context).inflate(R.layout.view_remote_panel_1, this, false);

        learnButton = inflated.findViewById(R.id.btn_learn);
        powerButton = inflated.findViewById(R.id.btn_power);
        modeButton = inflated.findViewById(R.id.btn_mode);
        muteButton = inflated.findViewById(R.id.btn_mute);
        homeButton = inflated.findViewById(R.id.btn_home);
        volUpButton = inflated.findViewById(R.id.btn_vol_up);
        volDownButton = inflated.findViewById(R.id.btn_vol_down);
        upButton = inflated.findViewById(R.id.btn_up);
        leftButton = inflated.findViewById(R.id.btn_left);
        rightButton = inflated.findViewById(R.id.btn_right);
        downButton = inflated.findViewById(R.id.btn_down);
        okButton = inflated.findViewById(R.id.btn_ok);
        chUpButton = inflated.findViewById(R.id.btn_ch_up);
        chDownButton = inflated.findViewById(R.id.btn_ch_down);
        menuButton = inflated.findViewById(R.id.btn_menu);
        button1 = inflated.findViewById(R.id.btn_1);
        button2 = inflated.findViewById(R.id.btn_2);
        button3 = inflated.findViewById(R.id.btn_3);
        button4 = inflated.findViewById(R.id.btn_4);
        button5 = inflated.findViewById(R.id.btn_5);
        button6 = inflated.findViewById(R.id.btn_6);
        button7 = inflated.findViewById(R.id.btn_7);
        button8 = inflated.findViewById(R.id.btn_8);
        button9 = inflated.findViewById(R.id.btn_9);
        returnButton = inflated.findViewById(R.id.btn_return);
        zeroButton = inflated.findViewById(R.id.btn_0);
        mtsButton = inflated.findViewById(R.id.btn_mts);

        addView(inflated);
    }

    /**
     * Sends a learn request carrying commandCode. Pre-2 gateways get a channel command with fixed
     * label, action and parameter strings; later ones get setConfiguration with the fixed values
     * 25 and 2 and the interface's home id.
     */
    private void sendLearnCommand(Context context, int commandCode) {
        if (Global_Value.GatewayVersionInt < 2) {
            NetworkManager.sendChannelCommand(
                    context, this.sensor.getDevice(),
                    this.sensor.getChannel(), commandCode,
                    "Learn mode", "setconfig", "25");
        } else {
            NetworkManager.setConfiguration(
                    context, this.sensor.getDevice(),
                    25, 2, commandCode,
                    this.sensor.getInterface().home_id);
        }
    }

    /**
     * Callers pass -1 as thermostatTemp for buttons that only change the mode, so any value of 0
     * or below means no temperature is sent.
     */
    private void sendThermostatCommand(Context context, int thermostatTemp, int thermostatMode) {

        if (Global_Value.GatewayVersionInt < 2) {
            NetworkManager.sendDeviceCommand(
                    context, "thermostatmode",
                    thermostatMode,
                    sensor.getDevice(),
                    33);
            // Older gateways take two separate device commands, so the temperature command is held
            // back 500 ms after the mode command.
            if (thermostatTemp > 0) {
                // Have a small delay if sending the temperature command
                new CountDownTimer(
                        500, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        NetworkManager.sendDeviceCommand(
                                context, "thermostattemp",
                                thermostatTemp,
                                sensor.getDevice(),
                                34);
                    }
                }.start();
            }
        } else {
            // Version 2 and later gateways take a single call: a setpoint carrying both mode and
            // temperature, or the mode alone when no temperature is given.
            if (thermostatTemp > 0) {
                NetworkManager.setThermostatSetpoint(context, this.sensor, thermostatMode, thermostatTemp);
            } else {
                NetworkManager.setThermostatMode(context, this.sensor, thermostatMode);
            }
        }

    }

    /**
     * Shows resourceId at once and restores resendResourceId after 100 ms; repeated taps each
     * start their own timer, and each timer ends by restoring the idle icon.
     */
    private void flashButton(ImageView imageView, int resendResourceId, int resourceId) {
        imageView.setImageResource(resourceId);
        new CountDownTimer(100, 100) {

            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                imageView.setImageResource(resendResourceId);

            }
        }.start();

    }

    private void toggleLearnMode() {
        learnMode = !learnMode;
        // The learn button's icon mirrors the flag: the b_ icon while learning, the g_ icon
        // otherwise.
        learnButton.setImageResource(learnMode ? R.drawable.b_remote_learn : R.drawable.g_remote_learn);
    }

    private void setupPanel(Context context) {
        // inflate views
        findViews(context);
    }
    private void bindListeners(Context context) {
        // The four fixed buttons share one pattern with their own codes: power learns 0 or sends
        // mode 0, mode learns 30 or sends mode 8, mute learns 31 or sends mode 3, home learns 32
        // or sends mode 6; none sends a temperature.
        powerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (learnMode) {
                    sendLearnCommand(context,0);
                    // Learn mode ends after one learn command, so each button to be learned needs
                    // the learn button pressed first.
                    toggleLearnMode();
                } else {
                    sendThermostatCommand(context,-1,0);
                }
                flashButton(powerButton, R.drawable.g_remote_power, R.drawable.b_remote_power);
            }
        });

        modeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (learnMode) {
                    sendLearnCommand(context,30);
                    toggleLearnMode();
                } else {
                    sendThermostatCommand(context,-1,8);
                }
                flashButton(modeButton, R.drawable.g_remote_mode, R.drawable.b_remote_mode);
            }
        });

        muteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (learnMode) {
                    sendLearnCommand(context,31);
                    toggleLearnMode();
                } else {
                    sendThermostatCommand(context,-1,3);
                }
                flashButton(muteButton, R.drawable.g_remote_mute, R.drawable.b_remote_mute);
            }
        });

        homeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (learnMode) {
                    sendLearnCommand(context,32);
                    toggleLearnMode();
                } else {
                    sendThermostatCommand(context,-1,6);
                }
                flashButton(homeButton, R.drawable.g_remote_home, R.drawable.b_remote_home);
            }
        });

        // Upper buttons learn codes 2 to 15 or send temperatures 17 to 30 with mode 2; for
        // example, index 3 (left) learns 5 or sends 20.
        for (int i = 0; i < upperButtons.length; ++i) {
            final int buttonIndex = i; // need to "promote to different scope" for nested class
            upperButtons[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (learnMode) {
                        sendLearnCommand(context,2+buttonIndex);
                        toggleLearnMode();
                    } else {
                        sendThermostatCommand(context,17+buttonIndex,2);
                    }
                    flashButton(upperButtons[buttonIndex], upperIdleIcons[buttonIndex], upperAltIcons[buttonIndex]);
                }
            });
        }

        // Lower buttons learn codes 16 to 23 or send temperatures 17 to 24 with mode 1; for
        // example, index 6 (zero) learns 22 or sends 23.
        for (int i = 0; i < lowerButtons.length; ++i ) {
            final int buttonIndex = i; // need to "promote to different scope" for nested class
            lowerButtons[buttonIndex].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (learnMode) {
                        sendLearnCommand(context,16+buttonIndex);
                        toggleLearnMode();
                    } else {
                        sendThermostatCommand(context,17+buttonIndex,1);
                    }
                    flashButton(lowerButtons[buttonIndex], lowerIdleIcons[buttonIndex], lowerAltIcons[buttonIndex]);
                }
            });
        }

        // The learn button only flips the mode and its icon; it sends nothing itself.
        learnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleLearnMode();
            }
        });
    }
};
