/*
 * Countdown that repaints the listener's button white when it finishes, with empty ticks.
 */
package app.sensor.ui;

import android.os.CountDownTimer;

class RevertTimer extends CountDownTimer {
    final SirenClickListener clickListener;

    RevertTimer(SirenClickListener clickListener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.clickListener = clickListener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // Uses the listener's index, so the same button that turned red returns to white.
        this.clickListener.fragment.setSirenIcon(this.clickListener.index, this.clickListener.fragment.whiteIcons);
    }
}
