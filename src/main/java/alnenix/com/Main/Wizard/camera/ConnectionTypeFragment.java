/*
 * Lets the user choose between cable and Wi-Fi camera setup; each button replaces the activity
 * content with CableStepFragment or WifiStepFragment. onCreateView finds the two buttons, and
 * onActivityCreated, which runs after it, attaches the listeners, so both fields are set before
 * they are used.
 */
package alnenix.com.Main.Wizard.camera;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bluguard.smarthome.R;

public class ConnectionTypeFragment extends Fragment {
    TextView cableButton;
    TextView wifiButton;

    private void bindClickListeners() {
        cableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because this is a replace rather than an add, this screen is discarded; the back
                // buttons of the later steps build a fresh instance to return here.
                getFragmentManager().beginTransaction().replace(android.R.id.content, new CableStepFragment(), "TAG").commit();
            }
        });
        wifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().beginTransaction().replace(android.R.id.content, new WifiStepFragment(), "TAG").commit();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindClickListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wizard_fragment_paw01_1, container, false);
        cableButton = (TextView) rootView.findViewById(R.id.btn_cable);
        wifiButton = (TextView) rootView.findViewById(R.id.btn_wifi);
        return rootView;
    }
}
