/*
 * Ends an expand started by ToggleClickListener. Only when the expand animation finishes does the
 * detail layout become VISIBLE and the background layout get its item background; the collapse
 * path swaps that background back to an empty one.
 */
package app.sensor.ui;

import android.view.View;
import android.view.animation.Animation;

import com.bluguard.smarthome.R;

class ShowAnimationListener implements Animation.AnimationListener {
    final ToggleClickListener toggle;

    ShowAnimationListener(ToggleClickListener click) {
        this.toggle = click;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        toggle.detailLayout.setVisibility(View.VISIBLE);
        toggle.backgroundLayout
                .setBackgroundResource(R.drawable.bg_item_w);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
