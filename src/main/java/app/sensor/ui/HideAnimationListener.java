/*
 * Ends a collapse started by ToggleClickListener: when the collapse animation finishes, the
 * toggle's detail layout is set to GONE, so it stops taking space only after the animation has
 * played.
 */
package app.sensor.ui;

import android.view.View;
import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener {
    final ToggleClickListener toggle;

    HideAnimationListener(ToggleClickListener click) {
        this.toggle = click;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        toggle.detailLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
