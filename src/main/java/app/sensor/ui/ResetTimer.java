/*
 * Countdown that, once its time runs out, repaints the listener's button with its white icon; the
 * ticks in between do nothing.
 */
package app.sensor.ui;

import android.os.CountDownTimer;

class ResetTimer extends CountDownTimer {
    final SirenClickListener clickListener;

    ResetTimer(SirenClickListener clickListener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.clickListener = clickListener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // Reads the button index and the white icon set through the listener's fragment.
        this.clickListener.fragment.setSirenIcon(this.clickListener.index, this.clickListener.fragment.whiteIcons);
    }
}
