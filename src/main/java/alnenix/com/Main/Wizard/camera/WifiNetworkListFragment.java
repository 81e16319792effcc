/*
 * Asks the wizard camera for the Wi-Fi access points it sees, lets the user pick one and enter its
 * password, and sends those settings to the camera. The connect button installs a WifiListHandler
 * on Global_Value.currentWizardCameraDevice and sends the list request. The handler parses the
 * reply bytes into CameraWifiInfo entries, stores them in wifiList and shows them in a dialog
 * grid. Choosing an entry opens a settings dialog whose OK sends the settings, closes the list
 * dialog and waits 30 seconds before replacing the screen with GatewayPickFragment. It relies on
 * the camera already being set and started, as WifiStepFragment does before opening this screen.
 */
package alnenix.com.Main.Wizard.camera;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluguard.smarthome.R;
import com.tutk.avioctrldefine.AVIOCTRLDEFs;

import alnenix.com.Main.Defined.CameraWifiInfo;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Util.HomeUtils;

import java.util.ArrayList;

public class WifiNetworkListFragment extends Fragment {
    TextView connectButton;
    /**
     * Replaced only when a reply parses; a reply without usable data leaves the previous list,
     * which showWifiListIfAny then shows again.
     */
    public ArrayList<CameraWifiInfo> wifiList = new ArrayList<>();
    /**
     * Holds the list dialog from showWifiList so the settings dialog's OK can close it; each new
     * reply overwrites it with a new dialog.
     */
    public AlertDialog dialog;
    private ProgressDialog progressDialog;

    private void bindClickListeners() {
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler is installed before the request is sent so that the reply reaches
                // WifiListHandler; each press installs a new handler and sends the request again.
                Global_Value.currentWizardCameraDevice.setHandler(new WifiListHandler());
                // WifiListHandler reacts only to messages whose what is 833 and ignores all
                // others.
                Global_Value.currentWizardCameraDevice.getCamera().sendIOCtrl(0, 832, AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
            }
        });
    }

    /**
     * Builds a dialog describing one access point, with a password field; only its OK button sends
     * anything to the camera.
     */
    private void showWifiSettings(final CameraWifiInfo info) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_camera_wifi_setting, null);
        TextView ssidTextView = (TextView) view.findViewById(R.id.text_ssid);
        TextView signalTextView = (TextView) view.findViewById(R.id.text_signal);
        TextView enctTextView = (TextView) view.findViewById(R.id.text_enct);
        TextView pwdTextView = (TextView) view.findViewById(R.id.text_pwd);
        final EditText pwdEditText = (EditText) view.findViewById(R.id.pwd_edit);
        final CheckBox showPwdCheckBox = (CheckBox) view.findViewById(R.id.checkbox_show_pwd);

        HomeUtils.scaleTextSize(getActivity(), ssidTextView);
        HomeUtils.scaleTextSize(getActivity(), signalTextView);
        HomeUtils.scaleTextSize(getActivity(), enctTextView);
        HomeUtils.scaleTextSize(getActivity(), pwdTextView);
        HomeUtils.scaleEditTextSize(getActivity(), pwdEditText);
        HomeUtils.scaleTextSize(getActivity(), showPwdCheckBox);

        ssidTextView.setText(info.getSsid());
        // Example: a signal of 80 prints "Signal: 80%", because %% produces a literal percent
        // sign.
        signalTextView.setText(String.format("Signal: %d%%", info.getSignal()));
        enctTextView.setText("Auth Mode: " + info.getEnctypeString());
        // Starts masked; the checkbox below switches between plain text and the password
        // variation.
        pwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        showPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                pwdEditText.setInputType(b ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Puts the cursor back after the last typed character once the input type has
                // changed.
                pwdEditText.setSelection(pwdEditText.getText().toString().length());
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Wi-Fi Setting");
        builder.setView(view);
        builder.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String password = pwdEditText.getText().toString();
                // SSID and password are sent as bytes in the platform default charset, and mode
                // and encryption type are cast to one byte each, taken unchanged from the chosen
                // entry; an empty password becomes an empty array.
                Global_Value.currentWizardCameraDevice.getCamera().sendIOCtrl(0, 834,
                        AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(info.getSsid().getBytes(),
                                password.getBytes(), (byte) info.getMode(), (byte) info.getEnctype()));
                // The keyboard is hidden explicitly because its focus is the password field of the
                // dialog being closed.
                HomeUtils.hideKeyboard(getActivity(), pwdEditText.getWindowToken());
                // Closes the list dialog; AlertDialog closes the settings dialog itself when its
                // positive button is pressed.
                if (dialog != null) {
                    dialog.dismiss();
                }
                // From here on the flow moves on by timer alone and reaches GatewayPickFragment
                // after 30 seconds, whatever the camera replies.
                waitForDevice();
            }
        });
        builder.setNegativeButton(R.string.string_button_cancel, null);
        builder.create().show();
    }

    private void showWifiList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        GridView grid = new GridView(getActivity());
        // The adapter keeps the wifiList reference current at this moment, so a later reply builds
        // a new dialog rather than changing this one.
        grid.setAdapter(new WifiAdapter(wifiList));
        builder.setView(grid);
        dialog = builder.create();
        dialog.show();
    }

    private void waitForDevice() {
        // This progress dialog is separate from the list dialog and stays up for the whole wait.
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.wizard_paw01_step3_wait));
        // 30000 ms in total with 1000 ms ticks; the ticks do nothing, and only onFinish acts.
        new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                // After 30 seconds the fragment may be detached, and then there is no activity or
                // fragment manager, so navigation is skipped.
                if (getActivity() == null) return;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // commitAllowingStateLoss is used because the timer can fire after the activity
                // has saved its state, when commit would throw IllegalStateException.
                getFragmentManager().beginTransaction().replace(android.R.id.content, new GatewayPickFragment(), "TAG").commitAllowingStateLoss();
            }
        }.start();
    }

    private void showWifiListIfAny() {
        // An empty list shows nothing; pressing connect again repeats the request.
        if (wifiList.size() == 0) {
            return;
        }
        showWifiList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindClickListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wizard_fragment_paw01_3_wifi, container, false);
        connectButton = (TextView) rootView.findViewById(R.id.btn_connect);
        return rootView;
    }

    /**
     * Created inside a click listener, which runs on the UI thread, so the no-argument Handler
     * constructor binds it to the main Looper and handleMessage can show dialogs.
     */
    private class WifiListHandler extends Handler {
        WifiListHandler() {

        }

        @Override
        public void handleMessage(Message msg) {

            Bundle bd = msg.getData();
            int msgType = msg.what;
            switch (msgType) {
                case 833:
                    ArrayList<CameraWifiInfo> wifis = new ArrayList<>();
                    try {
                        // With no data entry the list is left as it was, and the dialog below is
                        // still attempted with the previous contents.
                        if ((byte[]) bd.getByteArray("data") != null) {
                            int i = 0;
                            byte[] by = (byte[]) bd.getByteArray("data");

                            // Skip the 4-byte header; each access point entry is 36 bytes
                            if (by != null && by.length > 4) {
                                // Example: a 112-byte payload leaves 108 bytes, and 108 / 36 = 3
                                // entries at offsets 0, 36 and 72. A 114-byte payload leaves 110,
                                // still 3 entries, because integer division drops the last 2
                                // bytes.
                                byte[] s = new byte[by.length - 4];
                                System.arraycopy(by, 4, s, 0, by.length - 4);
                                while (i < (s.length) / 36) {
                                    byte[] rawData = new byte[36];
                                    System.arraycopy(s, i * 36, rawData, 0, 36);
                                    CameraWifiInfo info = new CameraWifiInfo(rawData);
                                    wifis.add(info);
                                    i++;

                                }
                                // Assigned only after the whole loop; a payload of 5 to 39 bytes
                                // yields an empty list, which then shows nothing.
                                wifiList = wifis;
                            }
                        }

                    } catch (Exception e) {
                        // A parse failure is only logged; entries parsed before the failure are
                        // lost, because wifiList is assigned only after the loop.
                        e.printStackTrace();
                    }
                    // Runs for every 833 message, including those that failed to parse.
                    showWifiListIfAny();
                    break;
            }
        }
    }

    /**
     * Shows each access point's SSID and opens its settings dialog on tap.
     */
    private class WifiAdapter extends BaseAdapter {
        ArrayList<CameraWifiInfo> wifiList;

        public WifiAdapter(ArrayList<CameraWifiInfo> wifiList) {
            this.wifiList = wifiList;
        }

        @Override
        public int getCount() {
            return wifiList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Inflates a new row each time and ignores the recycled view, so the check image
            // always starts from the layout's own visibility rather than a reused row's.
            View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_wifi_list, viewGroup, false);
            TextView ssidTextView = (TextView) convertView.findViewById(R.id.name);
            ImageView connectedImageView = (ImageView) convertView.findViewById(R.id.img_checked);
            LinearLayout mainLayout = (LinearLayout) convertView.findViewById(R.id.background);

            HomeUtils.scaleTextSize(getActivity(), ssidTextView);
            HomeUtils.scaleViewHeight(getActivity(), mainLayout);

            ssidTextView.setText(wifiList.get(position).getSsid());

            // Only a status equal to 4 makes the check image visible; other rows keep the layout's
            // default.
            if (wifiList.get(position).getStatus() == 4) {
                connectedImageView.setVisibility(View.VISIBLE);
            }

            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the entry from the adapter's own list, captured when the dialog was
                    // built.
                    showWifiSettings(wifiList.get(position));
                }
            });
            return convertView;
        }
    }
}
