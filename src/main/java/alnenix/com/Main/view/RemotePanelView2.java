/*
 * Builds a remote-control panel for one sensor with six key buttons and a learn toggle, and sends
 * each press to the gateway through NetworkManager. initView binds the views first, then fills the
 * parallel button and icon arrays, then wires the listeners. The arrays must be built after
 * binding because they copy the field values at that moment. While learn mode is on, a press sends
 * a learn command and turns learn mode off; otherwise it sends a key command. Either way the
 * button's icon briefly lights.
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

/**
 * Lint is told to ignore the missing standard constructors, since this view can only be created
 * with a Sensor and so cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class RemotePanelView2 extends LinearLayout {

    Sensor sensor;
    /**
     * Turned on by the learn button, and turned off again once a key press has sent one learn
     * command.
     */
    boolean learning = false;
    ImageView btnLearn, btnPower, btnMode, btnVolUp, btnVolDown,
    btnChUp, btnChDown;

    /**
     * The same index in buttons, grayIconIds and blackIconIds refers to the same key, in the order
     * power, mode, volume up, volume down, channel up, channel down.
     */
    ImageView[] buttons;
    int[] grayIconIds, blackIconIds;

    public RemotePanelView2(Context context, Sensor sensor) {
        super(context);

        this.sensor = sensor;

        initView(context);
    }

    private void initIconArrays() {
        buttons = new ImageView[] {
                btnPower, btnMode, btnVolUp,
                btnVolDown, btnChUp, btnChDown
        };

        grayIconIds = new int[] {
                R.drawable.g_remote_power, R.drawable.g_remote_mode, R.drawable.g_remote_vol_up,
                R.drawable.g_remote_vol_down, R.drawable.g_remote_ch_up, R.drawable.g_remote_ch_down
        };

        blackIconIds = new int[] {
                R.drawable.b_remote_power, R.drawable.b_remote_mode, R.drawable.b_remote_vol_up,
                R.drawable.b_remote_vol_down, R.drawable.b_remote_ch_up, R.drawable.b_remote_ch_down
        };
    }

    private void bindViews(Context context) {
        // Inflated without attaching, so the root can be added explicitly as this layout's child.
        View view = LayoutInflater.from(context).inflate(R.layout.view_remote_panel_2, this, false);

        btnLearn = view.findViewById(R.id.btn_learn);

        btnPower = view.findViewById(R.id.btn_power);
        btnMode = view.findViewById(R.id.btn_mode);
        btnVolUp = view.findViewById(R.id.btn_vol_up);
        btnVolDown = view.findViewById(R.id.btn_vol_down);
        btnChUp = view.findViewById(R.id.btn_ch_up);
        btnChDown = view.findViewById(R.id.btn_ch_down);

        addView(view);
    }

    private void sendRemoteKey(final Context context, final int key) {
        final int value = 1;

        // Gateways below version 2 take the key as two separate commands; newer ones take the
        // value and key in one setpoint call.
        if (Global_Value.GatewayVersionInt < 2) {
            // older gateways: set the mode first, then send the key after a short delay
            NetworkManager.sendDeviceCommand(context, "thermostatmode", value, sensor.getDevice(), 33);

            // Delays the key command by 500 ms after the mode command; the ticks do nothing.
            new CountDownTimer(500, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    NetworkManager.sendDeviceCommand(context, "thermostattemp", key, sensor.getDevice(), 34);
                }
            }.start();

        } else {
            NetworkManager.setThermostatSetpoint(context, sensor, value, key);
        }
    }

    /**
     * Shows the black icon for 100 ms, then restores the gray one; repeated presses each start
     * their own timer.
     */
    private void flashButton(final ImageView buttonImage, final int grayIcon, final int blackIcon) {
        buttonImage.setImageResource(blackIcon);

        new CountDownTimer(100, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                buttonImage.setImageResource(grayIcon);
            }
        }.start();
    }

    private void toggleLearnMode() {
        learning = !learning;
        btnLearn.setImageResource(
                learning ? R.drawable.b_remote_learn2
                        : R.drawable.g_remote_learn2
        );
    }

    private void initView(Context context) {
        bindViews(context);
        initIconArrays();
        setListeners(context);
    }

    /**
     * Sends position as configuration parameter 25. Gateways below version 2 get it as a channel
     * setconfig command, and newer ones get it through setConfiguration with the sensor's home id.
     */
    private void sendLearnCommand(Context context, int position) {
        if (Global_Value.GatewayVersionInt < 2) {
            NetworkManager.sendChannelCommand(
                    context,
                    sensor.getDevice(), sensor.getChannel(),
                    position,
                    "Learn mode",
                    "setconfig", "25"
            );
        } else {
            NetworkManager.setConfiguration(
                    context,
                    sensor.getDevice(), 25,
                    2, position,
                    sensor.getInterface().home_id
            );
        }
    }

    private void setListeners(final Context context) {
        for (int i = 0; i < buttons.length; ++i) {
            // Copied into a final local so each anonymous listener keeps its own index.
            final int position = i;

            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (learning) {
                        // Learn commands use index plus 24 and key commands use index plus 25. For
                        // example, volume up at index 2 sends 26 when learning and 27 otherwise.
                        sendLearnCommand(context, position + 24);
                        toggleLearnMode();
                    } else {
                        sendRemoteKey(context, position + 25);
                    }

                    // gray button becomes lit black
                    flashButton(buttons[position], grayIconIds[position], blackIconIds[position]);
                }
            });
        }

        btnLearn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLearnMode();
            }
        });
    }
}
