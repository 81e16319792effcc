/*
 * Inflates the ez_play_control layout into this LinearLayout and forwards clicks on its play,
 * sound, quality and full-screen buttons to one PlayControlListener. The constructor runs init,
 * which finds the views, sets the flow text and then attaches the click handlers. The listener can
 * be set or replaced at any time, and clicks while it is null are ignored.
 */
package app.play.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluguard.smarthome.R;
import com.videogo.widget.CheckTextButton;

public class PlayControlView extends LinearLayout {
    /**
     * Each handler reads this field when the click happens, not when it is bound, so a listener
     * set later still receives clicks.
     */
    private PlayControlListener listener;
    /**
     * These public views are assigned in initViews during construction, so outside code can change
     * their text or state directly.
     */
    public TextView flowText;
    public ImageButton playButton;
    public Button qualityButton;
    public CheckTextButton fullScreenButton;
    public ImageButton soundButton;

    private void bindListeners() {
        this.playButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (PlayControlView.this.listener != null) {
                    PlayControlView.this.listener.onPlayClicked();
                }
            }
        });
        this.soundButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (PlayControlView.this.listener != null) {
                    PlayControlView.this.listener.onSoundClicked();
                }
            }
        });
        this.qualityButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (PlayControlView.this.listener != null) {
                    PlayControlView.this.listener.onQualityClicked();
                }
            }
        });
        this.fullScreenButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (PlayControlView.this.listener != null) {
                    PlayControlView.this.listener.onFullScreenClicked();
                }
            }
        });
    }

    private void init(Context context) {
        // Order matters: initViews assigns the fields that resetFlowText and bindListeners
        // dereference, and calling either one first would throw a NullPointerException.
        initViews(context);
        resetFlowText();
        bindListeners();
    }

    private void initViews(Context context) {
        // Inflating with attachToRoot false returns the layout's own root, which addView then
        // attaches. Passing this as the parent still gives that root LinearLayout layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.ez_play_control, this, false);
        this.playButton = (ImageButton) view.findViewById(R.id.realplay_play_btn);
        this.soundButton = (ImageButton) view.findViewById(R.id.realplay_sound_btn);
        this.qualityButton = (Button) view.findViewById(R.id.realplay_quality_btn);
        this.fullScreenButton = (CheckTextButton) view.findViewById(R.id.fullscreen_button);
        this.flowText = (TextView) view.findViewById(R.id.realplay_flow_tv);
        addView(view);
    }

    private void resetFlowText() {
        // Starts the rate display at zero until outside code writes flowText.
        this.flowText.setText("0k/s");
    }

    public void setListener(PlayControlListener playControlListener) {
        this.listener = playControlListener;
    }


    public PlayControlView(Context context) {
        super(context);
        // init runs after super, so the LinearLayout exists before its children are added.
        init(context);
    }


    public interface PlayControlListener {
        void onFullScreenClicked();

        void onPlayClicked();

        void onQualityClicked();

        void onSoundClicked();
    }
}
