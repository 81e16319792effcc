/*
 * Delayed one-shot timer: ticks do nothing, and when it runs out it sends a "thermostattemp"
 * device command (code 34) whose value is the listener's position plus 17.
 */
package app.sensor.ui;

import android.os.CountDownTimer;

import app.network.NetworkManager;

class LowSetpointTimer extends CountDownTimer {
    final TempClickListener listener;

    LowSetpointTimer(TempClickListener clickListener, long l, long l2) {
        super(l, l2);
        this.listener = clickListener;
    }

    public void onFinish() {
        NetworkManager.sendDeviceCommand(this.listener.fragment.getActivity(), "thermostattemp", this.listener.position + 17, this.listener.fragment.getCurrentSensor().getDevice(), 34);
    }

    public void onTick(long l) {
    }
}
