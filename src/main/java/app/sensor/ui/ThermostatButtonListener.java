/*
 * Click handler for one setpoint button on the legacy gateway path; index is the button's position
 * in the fragment's tempButtons list. A click either uses up the fragment's learn mode or sends a
 * thermostat mode and starts a two-second timer that sends the setpoint.
 */
package app.sensor.ui;

import android.os.CountDownTimer;
import android.view.View;

import app.network.NetworkManager;

class ThermostatButtonListener implements View.OnClickListener {
    final ThermostatFragment4 fragment;
    final int index;

    ThermostatButtonListener(ThermostatFragment4 fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // In learn mode the click sends learn value index + 2 (2 to 21) instead of a command, then
        // clears the flag so only one press is learned.
        if (this.fragment.learnMode.booleanValue()) {
            this.fragment.learnButton.setTextColor(-1);
            NetworkManager.sendChannelCommand(this.fragment.getActivity(), this.fragment.getCurrentSensor().getDevice(), this.fragment.getCurrentSensor().getChannel(), this.index + 2, "Learn mode", "setconfig", "25");
            this.fragment.learnMode = false;
            return;
        }
        // the mode is sent now, the temperature when the timer finishes
        CountDownTimer timer;
        // Indices 0 to 9 send mode 2 with a LowRangeTimer and 10 to 19 send mode 1 with a
        // HighRangeTimer, so each half ends on setpoints 19 to 28.
        if (this.index < 10) {
            NetworkManager.sendDeviceCommand(this.fragment.getActivity(), "thermostatmode", 2, this.fragment.getCurrentSensor().getDevice(), 33);
            timer = new LowRangeTimer(this, 2000L, 500L);
        } else {
            NetworkManager.sendDeviceCommand(this.fragment.getActivity(), "thermostatmode", 1, this.fragment.getCurrentSensor().getDevice(), 33);
            timer = new HighRangeTimer(this, 2000L, 500L);
        }
        timer.start();
        this.fragment.flashButton(this.fragment.tempButtons.get(this.index));
    }
}
