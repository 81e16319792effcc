/*
 * Shows the cable instruction step of the camera wizard: Next replaces the content area with
 * CableDeviceListFragment, and back returns to ConnectionTypeFragment. Views are looked up in
 * onCreateView and get their listeners in onActivityCreated, which the fragment lifecycle runs
 * afterwards.
 */
package alnenix.com.Main.Wizard.camera;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluguard.smarthome.R;

public class CableStepFragment extends Fragment {
    TextView nextButton;
    ImageView preButton;

    private void bindClickListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each navigation creates a new fragment and replaces android.R.id.content, so no
                // state carries over between steps; every replace in these wizard screens uses the
                // same "TAG".
                getFragmentManager().beginTransaction().replace(android.R.id.content, new CableDeviceListFragment(), "TAG").commit();
            }
        });
        preButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().beginTransaction().replace(android.R.id.content, new ConnectionTypeFragment(), "TAG").commit();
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
        View rootView = inflater.inflate(R.layout.wizard_fragment_paw01_2_cable, container, false);
        nextButton = (TextView) rootView.findViewById(R.id.btn_next);
        preButton = (ImageView) rootView.findViewById(R.id.btn_pre);
        return rootView;
    }
}
