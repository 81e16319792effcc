/*
 * Final PSC05 screen: it plays a looping two-frame animation, and the done button opens
 * LoginActivity and finishes the wizard activity. onCreateView captures the button and image, and
 * onActivityCreated then binds the button and starts the animation.
 */
package alnenix.com.Main.Wizard.psc05;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluguard.smarthome.R;

import alnenix.com.Main.MainProgram.LoginActivity;
import alnenix.com.Main.Util.HomeUtils;

public class Psc05DoneFragment extends Fragment {

    TextView doneButton;

    ImageView animImage;

    private void bindListeners() {

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity right after the launch removes the wizard from the task,
                // so backing out of login does not return here.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 666);
                getActivity().finish();
            }
        });

    }

    private void startAnimation() {

        // Built in code. Each frame is resolved by name through HomeUtils.getDrawableId and shown
        // for 100 ms, so the image alternates in a 200 ms cycle.
        AnimationDrawable frame = new AnimationDrawable();

        Drawable d1 = getActivity().getResources().getDrawable(HomeUtils.getDrawableId(getActivity(),
                "wizard_pac05_5_1", "wizard"));
        frame.addFrame(d1, 100);

        Drawable d2 = getActivity().getResources().getDrawable(HomeUtils.getDrawableId(getActivity(),
                "wizard_pac05_5_2", "wizard"));
        frame.addFrame(d2, 100);

        // Not one-shot, so the two frames loop for as long as the view shows them.
        frame.setOneShot(false);

        // Clearing the resource first drops any image the layout set before the animation is
        // attached.
        animImage.setImageResource(0);
        animImage.setImageDrawable(frame);

        frame.start();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindListeners();
        startAnimation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wizard_fragment_psc05_5, container, false);
        doneButton = (TextView)view.findViewById(R.id.btn_done);
        animImage = (ImageView)view.findViewById(R.id.img);
        return view;
    }
}
