/*
 * Second PSC05 instruction screen: next replaces it with Psc05ConnectFragment, and previous
 * replaces it with a new Psc05Step1Fragment. Neither transaction goes on the back stack, so every
 * move between steps builds a new fragment instance.
 */
package alnenix.com.Main.Wizard.psc05;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bluguard.smarthome.R;

public class Psc05Step2Fragment extends Fragment {

    ImageView nextButton;
    ImageView preButton;

    private void bindListeners() {

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forward to the connect step, where the device link is checked.
                getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new Psc05ConnectFragment(), "TAG")
                        .commit();
            }
        });

        preButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new step-one instance is created rather than a stored one being restored.
                getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new Psc05Step1Fragment(), "TAG")
                        .commit();
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both buttons are found here because bindListeners dereferences them later, in
        // onActivityCreated.
        View view = inflater.inflate(R.layout.wizard_fragment_psc05_2, container, false);
        nextButton = (ImageView)view.findViewById(R.id.btn_next);
        preButton = (ImageView)view.findViewById(R.id.btn_pre);
        return view;
    }

}
