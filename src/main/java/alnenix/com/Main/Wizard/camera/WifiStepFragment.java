/*
 * Wi-Fi setup step that searches the LAN for cameras and starts connecting only when exactly one
 * answers. onActivityCreated builds the DeviceSearcher, whose listener shows a progress dialog at
 * search start; with a single result it stores the device in selectedDevice and runs
 * connectDevice. connectDevice opens the add-camera dialog, stores the chosen CameraDevice in
 * Global_Value.currentWizardCameraDevice and starts it with a ConnectHandler. On connection the
 * screen moves to WifiNetworkListFragment without stopping the camera, while a timeout or wrong
 * password stops it. The Wi-Fi button opens the system Wi-Fi settings, and Next only calls
 * stopSearch.
 */
package alnenix.com.Main.Wizard.camera;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bluguard.smarthome.R;

import app.network.DeviceSearcher;
import alnenix.com.Main.Defined.CameraDevice;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.TutkDeviceModel;
import alnenix.com.Main.view.DialogHelper;

import java.util.ArrayList;

public class WifiStepFragment extends Fragment {
    ImageView preButton;
    TextView nextButton, connectButton;
    DeviceSearcher lanSearcher;
    ProgressDialog progressDialog;
    /**
     * Set only from a search result that has exactly one device; connectDevice reads it.
     */
    TutkDeviceModel selectedDevice;

    private void connectDevice() {
        // Reuses CableDeviceListFragment's listener type; the connection starts in
        // onDeviceSelected, not when the dialog opens.
        DialogHelper.showAddCameraDialog(getActivity(), selectedDevice, new CableDeviceListFragment.DeviceSelectListener() {
            @Override
            public void onDeviceSelected(CameraDevice currentWizardCameraDevice) {
                showProgress("Connecting");
                Global_Value.currentWizardCameraDevice = currentWizardCameraDevice;

                currentWizardCameraDevice.start(new ConnectHandler(new ConnectHandler.ConnectCallback() {
                    @Override
                    public void onConnected() {
                        dismissProgress();
                        // Unlike the cable flow, the P2P session is left running here, because
                        // WifiNetworkListFragment sends its Wi-Fi requests through this camera.
                        getFragmentManager().beginTransaction().replace(android.R.id.content, new WifiNetworkListFragment(), "TAG").commit();
                    }

                    @Override
                    public void onTimeout() {
                        dismissProgress();
                        Toast.makeText(getActivity(), "Timeout!!", Toast.LENGTH_SHORT).show();
                        Global_Value.currentWizardCameraDevice.stopP2PCameraInThread();
                    }

                    @Override
                    public void onWrongPassword() {
                        dismissProgress();
                        DialogHelper.showMessageDialog(getActivity(), R.string.string_message_wrong_password, "", -1, R.string.string_button_ok);
                        Global_Value.currentWizardCameraDevice.stopP2PCameraInThread();
                    }
                }));
            }
        });
    }

    /**
     * Dismisses any earlier dialog first, so the search dialog and the Connecting dialog replace
     * each other instead of stacking.
     */
    private void showProgress(String msg) {
        dismissProgress();
        progressDialog = ProgressDialog.show(getActivity(), "", msg);
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void startLanSearch() {
        lanSearcher = new DeviceSearcher(new DeviceSearcher.SearchListener() {
            @Override
            public void onSearchStart() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(getActivity().getResources().getString(R.string.string_message_lan_searching));
                    }
                });
            }

            @Override
            public void onDevicesFound(final ArrayList<TutkDeviceModel> devices) {
                // Checked before posting, because a detached fragment has no activity to run on.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Connect automatically only when exactly one device answered
                        if(devices.size() ==1){
                            selectedDevice = devices.get(0);
                            connectDevice();
                        }
                        // Runs in every case; with zero or several devices nothing else happens
                        // and the user stays on this screen.
                        dismissProgress();
                    }
                });
            }

            @Override
            public void onUidsFound(ArrayList<String> uids) {

            }
        });
    }

    private void bindClickListeners() {
        preButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().beginTransaction().replace(android.R.id.content, new ConnectionTypeFragment(), "TAG").commit();
            }
        });
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system Wi-Fi settings activity on top of this one; this fragment stays
                // in place underneath.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next does not navigate by itself; moving on happens through the search listener
                // and the connection callbacks.
                stopSearch();
            }
        });
    }

    /**
     * Calls startSearch(false) on the searcher from startLanSearch, which has to have run first.
     */
    private void stopSearch(){
        lanSearcher.startSearch(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // startLanSearch runs before bindClickListeners, so Next cannot reach stopSearch while
        // lanSearcher is still null.
        startLanSearch();
        bindClickListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wizard_fragment_paw01_2_wifi, container, false);
        nextButton = (TextView) rootView.findViewById(R.id.btn_next);
        connectButton = (TextView) rootView.findViewById(R.id.btn_connect);
        preButton = (ImageView) rootView.findViewById(R.id.btn_pre);
        return rootView;
    }

    /**
     * Same dispatch as CableDeviceListFragment.ConnectHandler: each known what value calls one
     * callback method, and unknown values and the message bundle are ignored.
     */
    static class ConnectHandler extends Handler {
        ConnectCallback callback;

        ConnectHandler(ConnectCallback callback) {
            this.callback = callback;
        }

        // 2: connected, 5: wrong password, 6: timeout
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 2:
                    if (callback != null) {
                        callback.onConnected();
                    }
                    break;
                case 5:
                    if (callback != null) {
                        callback.onWrongPassword();
                    }
                    break;
                case 6:
                    if (callback != null) {
                        callback.onTimeout();
                    }
                    break;
            }
        }

        public interface ConnectCallback {
            void onConnected();

            void onTimeout();

            void onWrongPassword();
        }
    }
}
