/*
 * Countdown timer that acts only in onFinish. When it expires it sends a thermostattemp device
 * command (code 34) with value index + 19 for the listener's current device, so indices 0 to 9
 * give setpoints 19 to 28.
 */
package app.sensor.ui;

import android.os.CountDownTimer;

import app.network.NetworkManager;

class LowRangeTimer extends CountDownTimer {
    final ThermostatButtonListener listener;

    LowRangeTimer(ThermostatButtonListener listener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    @Override // android.os.CountDownTimer
    public void onFinish() {
        NetworkManager.sendDeviceCommand(this.listener.fragment.getActivity(), "thermostattemp", this.listener.index + 19, this.listener.fragment.getCurrentSensor().getDevice(), 34);
    }

    @Override // android.os.CountDownTimer
    public void onTick(long arg0) {
    }
}
