/*
 * Lists cameras found by a LAN search in a grid and connects to the one the user picks.
 * onCreateView binds the views, then onActivityCreated builds the DeviceSearcher, whose listener
 * shows a progress dialog when the search starts. When devices arrive, the listener stores them in
 * devices and rebuilds the grid's DeviceAdapter on the UI thread. Tapping a row opens the
 * add-camera dialog; the chosen CameraDevice is stored in Global_Value.currentWizardCameraDevice
 * and started with a ConnectHandler that turns message codes into connected, timeout or
 * wrong-password callbacks. Every outcome stops the camera's P2P session, and success replaces
 * this screen with GatewayPickFragment.
 */
package alnenix.com.Main.Wizard.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bluguard.smarthome.R;

import app.network.DeviceSearcher;
import alnenix.com.Main.Defined.CameraDevice;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.TutkDeviceModel;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.DialogHelper;

import java.util.ArrayList;

public class CableDeviceListFragment extends Fragment {
    ImageView preButton, researchButton;
    GridView deviceGrid;
    DeviceAdapter adapter;
    /**
     * Replaced as a whole by each onDevicesFound result; showDeviceList reads this field, so the
     * grid shows whichever list arrived last.
     */
    ArrayList<TutkDeviceModel> devices = new ArrayList<>();
    /**
     * The only dialog this fragment creates through showProgress; because showProgress dismisses
     * the previous one first, the search and Connecting dialogs replace each other instead of
     * stacking.
     */
    ProgressDialog progressDialog;
    /**
     * Created in startLanSearch and used by stopSearch, so startLanSearch has to run before any
     * stopSearch call.
     */
    DeviceSearcher lanSearcher;

    /**
     * The null check covers the case where no dialog has been shown yet; the field still holds the
     * dismissed dialog afterwards, so a later call dismisses that same dialog again.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showProgress(String msg) {
        dismissProgress();
        progressDialog = ProgressDialog.show(getActivity(), "", msg);
    }

    /**
     * Builds the searcher and its listener. The searcher is later driven through startSearch in
     * stopSearch. Each callback posts its UI work through runOnUiThread, because the dialogs and
     * the GridView have to be touched on the UI thread.
     */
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
                // The field is stored before the activity check, so the list is kept even when the
                // fragment is detached; showDeviceList reads this field rather than the parameter.
                CableDeviceListFragment.this.devices = devices;
                Activity activity = getActivity();
                // A null activity means the fragment is detached, so there is no UI to update and
                // the grid is left alone.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        showDeviceList();
                    }
                });
            }

            // Results that carry only UIDs are ignored; only full device models reach the grid.
            @Override
            public void onUidsFound(ArrayList<String> uids) {

            }
        });
    }


    private void bindClickListeners() {
        preButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the whole content area with the cable instruction step, so this
                // fragment, its adapter and its dialogs' owner are discarded.
                getFragmentManager().beginTransaction().replace(android.R.id.content, new CableStepFragment(), "TAG").commit();
            }
        });
        researchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSearch();
            }
        });
    }

    /**
     * Calls startSearch(false) on the searcher built in startLanSearch; it is reached both from
     * the research button and directly from onActivityCreated.
     */
    private void stopSearch() {
        lanSearcher.startSearch(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: startLanSearch must create lanSearcher before stopSearch uses it. The
        // views bound in onCreateView already exist by this lifecycle point, so bindClickListeners
        // can attach listeners to them.
        startLanSearch();
        bindClickListeners();
        stopSearch();
    }


    private void showDeviceList() {
        // Builds a new adapter for each result set instead of updating the old one; an empty list
        // gives an empty grid.
        adapter = new DeviceAdapter(devices);
        deviceGrid.setAdapter(adapter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up the views here; listeners are attached later in onActivityCreated, which
        // the fragment lifecycle runs after this method returns.
        View rootView = inflater.inflate(R.layout.wizard_fragment_paw01_3_cable, container, false);
        preButton = (ImageView) rootView.findViewById(R.id.btn_pre);
        researchButton = (ImageView) rootView.findViewById(R.id.research);

        deviceGrid = (GridView) rootView.findViewById(R.id.grid);
        return rootView;
    }

    /**
     * Renders each TutkDeviceModel as a row showing its uid and ip, and makes the row the starting
     * point for connecting to that device.
     */
    class DeviceAdapter extends BaseAdapter {
        ArrayList<TutkDeviceModel> devices;

        DeviceAdapter(ArrayList<TutkDeviceModel> devices) {
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final TutkDeviceModel device = devices.get(i);
            // Inflates a fresh row on every call and ignores the recycled view, so each row's
            // click listener is always bound to the device at position i.
            View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_gateways, viewGroup, false);
            LinearLayout mainLayout = (LinearLayout) convertView.findViewById(R.id.background);
            TextView uidTextView = (TextView) convertView.findViewById(R.id.uid);
            TextView nameTextView = (TextView) convertView.findViewById(R.id.name);
            ImageView deleteButton = (ImageView) convertView.findViewById(R.id.delete_img);
            // The shared row layout includes a delete icon that this list hides.
            deleteButton.setVisibility(View.GONE);
            mainLayout.setBackgroundResource(R.drawable.bottom_line);


            uidTextView.setText(device.uid);
            // The second text slot shows the device's ip, not a name.
            nameTextView.setText(device.ip);

            HomeUtils.scaleTextSize(getActivity(), uidTextView);
            HomeUtils.scaleTextSize(getActivity(), nameTextView);
            HomeUtils.scaleViewHeight(getActivity(), mainLayout);


            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping only opens the dialog; the connection starts later, in the
                    // onDeviceSelected callback.
                    DialogHelper.showAddCameraDialog(getActivity(), device, new DeviceSelectListener() {
                        @Override
                        public void onDeviceSelected(CameraDevice currentWizardCameraDevice) {
                            showProgress("Connecting");
                            // Stored globally before start, so the callbacks below stop the
                            // session through this same instance.
                            Global_Value.currentWizardCameraDevice = currentWizardCameraDevice;

                            currentWizardCameraDevice.start(new ConnectHandler(new ConnectHandler.ConnectCallback() {
                                @Override
                                public void onConnected() {
                                    dismissProgress();
                                    // The session is stopped even after success before moving to
                                    // GatewayPickFragment; timeout and wrong password also stop
                                    // it.
                                    Global_Value.currentWizardCameraDevice.stopP2PCameraInThread();
                                    getFragmentManager().beginTransaction().replace(android.R.id.content, new GatewayPickFragment(), "TAG").commit();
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
            });

            return convertView;
        }

    }

    /**
     * Callback passed to DialogHelper.showAddCameraDialog to receive the CameraDevice to connect;
     * WifiStepFragment reuses it.
     */
    public interface DeviceSelectListener {
        void onDeviceSelected(CameraDevice currentWizardCameraDevice);
    }

    /**
     * Maps the message codes sent to it onto ConnectCallback methods. The no-argument Handler
     * constructor binds it to the Looper of the thread that constructs it, so the callbacks run on
     * that thread.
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
            // Any other what value is ignored, and the bundle is never read; for example, what 5
            // calls only onWrongPassword.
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
