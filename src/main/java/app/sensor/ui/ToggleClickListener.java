/*
 * Expands or collapses a detail layout on click. The state lives in a one-element array that the
 * creator also holds, so it persists across clicks; 1 means expanded and 0 means collapsed. Each
 * click flips the flag and starts the matching animation. It also attaches a listener that sets
 * the final visibility when the animation ends, then updates the arrow icon.
 */
package app.sensor.ui;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bluguard.smarthome.R;

class ToggleClickListener implements View.OnClickListener {
    final int[] state;
    final LinearLayout detailLayout;
    final Animation collapseAnim;
    final LinearLayout backgroundLayout;
    final Animation expandAnim;
    final ImageView arrowView;

    ToggleClickListener(OnvifFragment fragment, int[] state, LinearLayout detailLayout, Animation collapseAnim, LinearLayout backgroundLayout, Animation expandAnim, ImageView arrowView) {
        this.state = state;
        this.detailLayout = detailLayout;
        this.collapseAnim = collapseAnim;
        this.backgroundLayout = backgroundLayout;
        this.expandAnim = expandAnim;
        this.arrowView = arrowView;
    }

    @Override
    public void onClick(View v) {
        Animation anim;
        Animation.AnimationListener animS;

        if (this.state[0] == 1) {
            this.state[0] = 0;
            this.detailLayout.startAnimation(this.collapseAnim);
            this.backgroundLayout.setBackgroundResource(R.drawable.bg_none);
            anim = this.collapseAnim;
            animS = new HideAnimationListener(this);
        } else {
            this.state[0] = 1;
            // Expanding starts from INVISIBLE; ShowAnimationListener makes the layout VISIBLE only
            // once the animation ends.
            this.detailLayout.setVisibility(View.INVISIBLE);
            this.detailLayout.startAnimation(this.expandAnim);
            anim = this.expandAnim;
            animS = new ShowAnimationListener(this);
        }
        anim.setAnimationListener(animS);

        // The arrow follows the new flag: g_listr when collapsed, g_listd when expanded.
        this.arrowView
                .setImageResource(this.state[0] == 0 ? R.drawable.g_listr : R.drawable.g_listd);
    }
}
