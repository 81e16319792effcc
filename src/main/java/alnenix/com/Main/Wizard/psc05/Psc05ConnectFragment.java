/*
 * A wizard step that sends the user to the phone's Wi-Fi settings and then checks whether the
 * device can be reached before moving to the Wi-Fi step. onCreateView looks up the three buttons,
 * and onActivityCreated then attaches their listeners. Tapping next shows a progress dialog, sets
 * the NetworkManager credentials and host, sends a request and starts a 15-second timer. A local
 * "Wizard" broadcast with cmd 254 ends the wait and moves on to Psc05WifiFragment; if the timer
 * runs out first, a failure dialog is shown instead.
 */
package alnenix.com.Main.Wizard.psc05;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluguard.smarthome.R;

import app.network.NetworkManager;
import alnenix.com.Main.view.DialogHelper;

public class Psc05ConnectFragment extends Fragment {

    TextView settingButton;
    TextView nextButton;
    ImageView preButton;

    ProgressDialog progressDialog;
    CountDownTimer connectTimer;

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // A broadcast with no extras reads as cmd 0, so it is ignored.
            int cmd = bundle != null ? bundle.getInt("cmd") : 0;

            if (cmd == 254) {
                // The dialog and timer are stopped before navigating so that the timer cannot show
                // the failure dialog after a success.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (connectTimer != null) {
                    connectTimer.cancel();
                }

                // No back-stack entry is added, so this step is swapped out rather than stacked.
                getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new Psc05WifiFragment(), "TAG")
                        .commit();

            }

        }
    };

    private void bindListeners() {

        preButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back builds a new step-2 fragment instead of popping the back stack.
                getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new Psc05Step2Fragment(), "TAG")
                        .commit();
            }
        });

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until either the cmd 254 broadcast arrives or the timer
                // finishes.
                progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.string_builder_loading));

                // These are static fields, so the credentials and host apply to later
                // NetworkManager calls as well. The system property smarthome.setup.host can
                // override the default host.
                NetworkManager.username = "admin";
                NetworkManager.password = "888888";
                NetworkManager.setHost(System.getProperty("smarthome.setup.host", "10.10.10.254"));

                NetworkManager.requestFirmwareUpdateRefresh(getActivity());

                // Each tap replaces the field with a new timer without cancelling the old one.
                // Only onFinish has any effect.
                connectTimer = new CountDownTimer(15 * 1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // Returns early if the fragment has been detached by the time the timer
                        // fires.
                        if (getActivity() == null) return;

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        DialogHelper.showConnectionDialog(getActivity(),
                                R.string.wizard_connect_fail, "", R.string.string_builder_information,
                                R.string.string_button_ok, R.string.string_button_cancel);
                    }

                }.start();

            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listeners are attached here because onCreateView has already filled in the view
        // fields.
        bindListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wizard_fragment_psc05_3, container, false);
        preButton = (ImageView)view.findViewById(R.id.btn_pre);
        nextButton = (TextView)view.findViewById(R.id.btn_next);
        settingButton = (TextView)view.findViewById(R.id.btn_setting);
        return view;
    }

    @Override
    public void onPause() {
        // The receiver is registered only while the fragment is resumed, so a reply that arrives
        // while it is paused is lost.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(resultReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("Wizard");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(resultReceiver, filter);
    }

}
