/*
 * Click handler for one setpoint button of ThermostatFragment5, used by the fragment's
 * older-gateway bindings. If the fragment's shared learning flag is set, the click sends a learn
 * configuration for position + 2 and clears the flag. Otherwise it sends a mode command at once
 * and starts a 2000 ms timer (LowSetpointTimer or HighSetpointTimer) that sends the setpoint
 * later.
 */
package app.sensor.ui;

import android.os.CountDownTimer;
import android.view.View;

import app.network.NetworkManager;

class TempClickListener implements View.OnClickListener {
    final ThermostatFragment5 fragment;
    final int position;

    TempClickListener(ThermostatFragment5 thermostat5, int i2) {
        this.fragment = thermostat5;
        this.position = i2;
    }

    public void onClick(View view) {
        // Learn mode takes the whole click: no mode or setpoint goes out, and the flag is reset so
        // the next click acts normally.
        if (this.fragment.learning.booleanValue()) {
            fragment.learnButton.setTextColor(-1);
            NetworkManager.sendChannelCommand(this.fragment.getActivity(), this.fragment.getCurrentSensor().getDevice(), this.fragment.getCurrentSensor().getChannel(), this.position + 2, "Learn mode", "setconfig", "25");
            this.fragment.learning = false;
            return;
        }
        CountDownTimer countDownTimer;
        int n = this.position;
        // Indices 0–13 are the first row of 14 buttons. For example, position 3 sends mode 2 and,
        // 2000 ms later, setpoint 3 + 17 = 20; position 17 sends mode 1 and setpoint 17 + 3 = 20.
        if (n < 14) {
            NetworkManager.sendDeviceCommand(this.fragment.getActivity(), "thermostatmode", 2, this.fragment.getCurrentSensor().getDevice(), 33);
            countDownTimer = new LowSetpointTimer(this, 2000L, 500L);
        } else {
            NetworkManager.sendDeviceCommand(this.fragment.getActivity(), "thermostatmode", 1, this.fragment.getCurrentSensor().getDevice(), 33);
            countDownTimer = new HighSetpointTimer(this, 2000L, 500L);
        }
        countDownTimer.start();
        this.fragment.flashButton(this.fragment.setpointButtons.get(this.position));
    }
}
