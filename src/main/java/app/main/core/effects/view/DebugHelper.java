/*
 * create reads the platform's medium animation time once; animateView then runs one
 * ViewPropertyAnimator to 1.3 times size and half opacity over that time.
 */
package app.main.core.effects.view;

import android.app.Activity;
import android.view.View;

/**
 * Gives a short visual sign on a view, such as the settings title when debug mode is switched on:
 * the view grows and fades a little. The caller puts scale and alpha back afterwards.
 */
public class DebugHelper {
    private final int duration;

    private DebugHelper(int duration) {
        this.duration = duration;
    }

    public static DebugHelper create(Activity activity) {
        return new DebugHelper(activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    public void animateView(View view) {
        // The targets are absolute, so a repeat does not grow the view further.
        view.animate().scaleX(1.3f).scaleY(1.3f).alpha(0.5f).setDuration(duration).start();
    }
}
