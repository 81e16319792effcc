/*
 * Countdown timer that acts only in onFinish. When it expires it sends a thermostattemp device
 * command (code 34) with value index + 9 for the listener's current device, so indices 10 to 19
 * give setpoints 19 to 28.
 */
package app.sensor.ui;

import android.os.CountDownTimer;

import app.network.NetworkManager;

class HighRangeTimer extends CountDownTimer {
    final ThermostatButtonListener listener;

    HighRangeTimer(ThermostatButtonListener listener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    @Override // android.os.CountDownTimer
    public void onFinish() {
        NetworkManager.sendDeviceCommand(this.listener.fragment.getActivity(), "thermostattemp", this.listener.index + 9, this.listener.fragment.getCurrentSensor().getDevice(), 34);
    }

    @Override // android.os.CountDownTimer
    public void onTick(long arg0) {
    }
}
