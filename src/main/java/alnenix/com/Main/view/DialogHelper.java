/*
 * Builds every dialog the app shows, from plain messages and manuals to device and camera setup,
 * gateway settings, and the editors for scene components and macro triggers. Z-Wave inclusion and
 * exclusion share static state: activeDialog2 and its two countdown timers show progress, and
 * inputField carries the S2 PIN from the include dialog to the later DSK prompt. Component and
 * trigger editors encode the user's choice into the numeric value, op or threshold the model
 * stores, then broadcast an update number so the open editor redraws. Results that go to the
 * gateway pass through NetworkManager, usually as small JSON objects. Small private builders
 * create the layouts, pickers and spinners every dialog uses.
 */
package alnenix.com.Main.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Defined.AlarmInfo;
import alnenix.com.Main.Defined.CameraDevice;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.Interface;
import alnenix.com.Main.Defined.MacroInfo;
import alnenix.com.Main.Defined.NTP;
import alnenix.com.Main.Defined.OnvifInfo;
import alnenix.com.Main.Defined.Pan26SwitchAllItem;
import alnenix.com.Main.Defined.SceneInfo;
import alnenix.com.Main.Defined.ScheduleInfo;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.Defined.SensorComps;
import alnenix.com.Main.Defined.Trigger;
import alnenix.com.Main.Defined.TutkDeviceModel;
import alnenix.com.Main.Defined.WifiInfo;
import alnenix.com.Main.Util.AppPrefs;
import alnenix.com.Main.Util.ColorUtil;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.Wizard.camera.CableDeviceListFragment;
import app.macro.MacroEditFragment;
import app.macro.SceneDetailFragment;
import app.macro.SettingFragment;
import app.network.NetworkManager;
import app.sensor.ui.OnvifFragment;
import app.sensor.ui.SensorDetailFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * The app's dialogs. Every method builds its dialog in code and must run on the UI thread with an
 * Activity context. A dialog that answers its caller writes into the view or model object it was
 * given, or sends the local broadcast that the caller's receiver reads.
 */
public class DialogHelper {

    /** Progress of the running inclusion or exclusion. EventProcessor closes it on 1001-1003/4208. */
    public static AlertDialog activeDialog2;
    /** Ends the inclusion when the device never answers. */
    public static CountDownTimer abortTimer2;
    /** Ends the exclusion when the device never answers. */
    public static CountDownTimer refreshTimer;
    /** The "configuring" notice, closed by EventProcessor 2 s after the device is included. */
    public static AlertDialog alertDialog;
    /** The Z-Wave error notice; while it shows, further 4209 events are not shown again. */
    public static AlertDialog infoDialog;
    /** The S2 PIN field of the include dialog, read by SecurityCountDownTimer. */
    public static EditText inputField;

    /**
     * Kept so that later firmware reports rewrite the dialog already on screen instead of stacking
     * new ones.
     */
    private static AlertDialog updateDialog;

    /**
     * Countdown lengths in seconds. The timers run for this value times 1000 ms and tick once a
     * second, so the message counts down from 60.
     */
    private static final int INCLUDE_SECONDS = 60;
    private static final int EXCLUDE_SECONDS = 60;

    /**
     * Parallel with REMOTE_KEY_NAMES: entry i of the codes is labelled by entry i of the names.
     * Both hold 45 entries, so a key must be added to both arrays at the same index.
     */
    private static final int[] REMOTE_KEY_CODES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17,
            19, 20, 21, 22, 23, 25, 28, 29, 30, 32, 33, 35, 36, 37, 38, 39, 40, 103, 241, 244, 283, 284, 285,
            404, 407, 408, 409, 410};
    private static final String[] REMOTE_KEY_NAMES = {"mute", "vol_down", "vol_up", "ch_up", "ch_down", "0", "1",
            "2", "3", "4", "5", "6", "7", "8", "9", "prev chan", "info", "play", "stop", "pause", "fast forward",
            "rewind", "record", "guide", "menu", "arrow up", "arrow left", "arrow right", "arrow down", "menu ok",
            "quit", "TV VCR", "power", "enter", "subtitle", "pip", "toggle", "chap up", "chap down", "sleep",
            "standby", "HDMI1", "HDMI2", "HDMI3", "HDMI4"};

    /**
     * RELAY_VALUES follows the order of the four labels in showRelayDialog and the text1 to text4
     * buttons of the quick setting. ON_OFF_VALUES follows off, on, blink.
     */
    private static final int[] RELAY_VALUES = {251, 252, 253, 254};
    private static final int[] ON_OFF_VALUES = {0, 100, 107};

    //==============================================================================================
    // Messages
    //==============================================================================================

    /**
     * One OK button. titleRes -1 means no title. Tag "wizard" (leave the wizard) closes the activity
     * on OK.
     */
    public static void showMessageDialog(final Context context, int msgRes, final String tag, int titleRes, int okRes) {
        // Builds and shows the dialog in one call. The tag is kept in the listener so that
        // onConfirmed decides what OK does.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (titleRes != -1) {
            builder.setTitle(titleRes);
        }
        builder.setMessage(msgRes);
        builder.setPositiveButton(okRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onConfirmed(context, tag);
            }
        });
        builder.show();
    }

    /**
     * OK and Cancel. OK acts on the tag: "login-back" leaves the app, "connect_error" logs out of
     * the gateway (cmd 61 on "MainActivity", the settings' log-out command); "" only closes.
     */
    public static void showConnectionDialog(final Context context, final int msgRes, final String tag, final int titleRes,
                                            final int okRes, final int cancelRes) {
        // Connection callbacks may arrive on a worker thread; the dialog is built on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Re-enters on the main thread with the same arguments, and the return below
                    // keeps the worker thread from building a second dialog.
                    showConnectionDialog(context, msgRes, tag, titleRes, okRes, cancelRes);
                }
            });
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleRes);
        builder.setMessage(msgRes);
        builder.setPositiveButton(okRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onConfirmed(context, tag);
            }
        });
        // Cancel has no listener, so it only closes the dialog and nothing is sent.
        builder.setNegativeButton(cancelRes, null);
        builder.show();
    }

    /**
     * The OK action shared by both message dialogs. finish runs only when the context is an
     * Activity; with any other context these tags do nothing. An unknown or empty tag also does
     * nothing beyond closing.
     */
    private static void onConfirmed(Context context, String tag) {
        if ("login-back".equals(tag) || "wizard".equals(tag)) {
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        } else if ("connect_error".equals(tag)) {
            HomeUtils.sendCommandBroadcast(context, 61, "MainActivity");
        }
    }

    /**
     * Firmware update progress (cmd 5 text) in one dialog whose text each report replaces; "done"
     * ends the update state and shows the success text.
     */
    public static void showUpdateInfo(Context context, String info) {
        String message;
        // The "done" report clears the updating flag before the success text is shown. Any other
        // report is shown exactly as received.
        if ("done".equals(info)) {
            Global_Value.IsUpdating = false;
            message = context.getString(R.string.string_message_success_update_firmware);
        } else {
            message = info;
        }
        // While the previous dialog is visible, only its text changes. Once the user has closed
        // it, the next report builds a new dialog and replaces the reference.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.setMessage(message);
            return;
        }
        updateDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.string_builder_information)
                .setMessage(message)
                .setPositiveButton(R.string.string_button_ok, null)
                .show();
    }

    /** Shown instead of any change while the gateway lock (gEnableLock) is on. */
    public static void showGatewayLockedDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.string_builder_information);
        builder.setMessage(R.string.dialog_helper_locked);
        builder.setPositiveButton(R.string.string_button_ok, null);
        builder.show();
    }

    //==============================================================================================
    // Guides and manuals (one per brand flag; the text is the app's own manual)
    //==============================================================================================

    public static void showUserManual(Context context) {
        showTextPage(context, R.string.dialog_helper_manual_title, R.string.dialog_helper_manual_text);
    }

    public static void showUserManual2(Context context) {
        showTextPage(context, R.string.dialog_helper_manual_title, R.string.dialog_helper_manual_text);
    }

    public static void showUserManual3(Context context) {
        showTextPage(context, R.string.dialog_helper_manual_title, R.string.dialog_helper_manual_text);
    }

    public static void showDefaultUserManual(Context context) {
        showTextPage(context, R.string.dialog_helper_manual_title, R.string.dialog_helper_manual_text);
    }

    public static void showPasswordManualDialog(Context context) {
        showTextPage(context, R.string.dialog_helper_password, R.string.dialog_helper_password_manual_text);
    }

    /**
     * The TextView scrolls itself, so a long manual fits inside the dialog without a ScrollView.
     * Padding is 16 dp on all sides.
     */
    private static void showTextPage(Context context, int titleRes, int textRes) {
        TextView text = new TextView(context);
        int pad = dp(context, 16);
        text.setPadding(pad, pad, pad, pad);
        text.setText(textRes);
        text.setMovementMethod(new ScrollingMovementMethod());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleRes);
        builder.setView(text);
        builder.setPositiveButton(R.string.string_button_ok, null);
        builder.show();
    }

    //==============================================================================================
    // Adding devices and cameras
    //==============================================================================================

    /**
     * A list of choices. titleRes 0 means no title. For "add_sensor_chose" the chosen entry opens
     * the include dialog, the camera dialog, the RTSP dialog or the ONVIF search.
     */
    public static void showSingleChoiceDialog(final Context context, final ArrayList<String> options, int checkedItem,
                                              final String tag, int titleRes, int cancelRes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        // checkedItem preselects a row, or none when it is -1. Tapping a row closes the dialog at
        // once, so there is no OK button.
        builder.setSingleChoiceItems(options.toArray(new String[options.size()]), checkedItem,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if ("add_sensor_chose".equals(tag)) {
                            // The chosen label is passed as text and matched against the same
                            // string resources. A label that matches none of them does nothing.
                            onAddSensorChosen(context, options.get(which));
                        }
                    }
                });
        builder.setNegativeButton(cancelRes, null);
        builder.show();
    }

    private static void onAddSensorChosen(final Context context, String option) {
        if (option.equals(context.getString(R.string.string_message_include_device))) {
            showIncludeDialog(context);
        } else if (option.equals(context.getString(R.string.string_UI_add_camera))) {
            // An empty TutkDeviceModel leaves the UID field editable. When OK is pressed, the new
            // camera is sent straight to the gateway.
            showAddCameraDialog(context, new TutkDeviceModel("", ""), new CableDeviceListFragment.DeviceSelectListener() {
                @Override
                public void onDeviceSelected(CameraDevice camera) {
                    addCamera(context, camera.uid, camera.password, camera.name);
                }
            });
        } else if (option.equals(context.getString(R.string.string_UI_add_rtsp_camera))) {
            showAddRtspCameraDialog(context);
        } else if (option.equals(context.getString(R.string.string_UI_add_onvif_camera))) {
            startOnvifSearch(context);
        }
    }

    /** Cameras are stored in the gateway's "cameras" list; an RTSP camera has its url as uid. */
    private static void addCamera(Context context, String uid, String password, String name) {
        // The request carries only the new camera in the cameras array. If building the JSON
        // fails, the error is printed and nothing is sent.
        try {
            JSONObject camera = new JSONObject();
            camera.put("uid", uid);
            camera.put("password", password);
            camera.put("display", name);
            JSONArray cameras = new JSONArray();
            cameras.put(camera);
            JSONObject data = new JSONObject();
            data.put("cameras", cameras);
            NetworkManager.setAllJson(context, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void showAddRtspCameraDialog(final Context context) {
        LinearLayout layout = column(context);
        final EditText name = addField(context, layout, R.string.dialog_helper_camera_name, "", InputType.TYPE_CLASS_TEXT);
        final EditText url = addField(context, layout, R.string.dialog_helper_rtsp_url, "rtsp://", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.string_UI_add_rtsp_camera)
                .setView(layout)
                .setPositiveButton(R.string.string_button_ok, null)
                .setNegativeButton(R.string.string_button_cancel, null)
                .create();
        // onPositive keeps the dialog open while a field is empty. It closes only after both
        // fields are filled and the camera has been sent.
        onPositive(dialog, new Runnable() {
            @Override
            public void run() {
                String n = name.getText().toString().trim();
                String u = url.getText().toString().trim();
                if (n.isEmpty() || u.isEmpty()) {
                    Toast.makeText(context, R.string.string_message_cant_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The trimmed url goes in as the uid, with the fixed text rtsp as its password.
                addCamera(context, u, "rtsp", n);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The gateway is asked to discover ONVIF cameras; ConfigJsonParser repeats the discovery while
     * onvifSearching is set and then calls showOnvifCameraChooser.
     */
    private static void startOnvifSearch(Context context) {
        // A search that is already running has its timer cancelled, so only one 30-second window
        // is live. Starting again restarts that window.
        if (Global_Value.onvifSearchTimer != null) {
            Global_Value.onvifSearchTimer.cancel();
        }
        Global_Value.onvifSearching = true;
        // Runs 30000 ms with 1 s ticks. Nothing happens on a tick; only the searching flag is
        // cleared at the end.
        Global_Value.onvifSearchTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Global_Value.onvifSearching = false;
            }
        }.start();
        Toast.makeText(context, R.string.string_message_lan_searching, Toast.LENGTH_SHORT).show();
        NetworkManager.requestWifiDiscovery(context);
    }

    /** Pick a discovered ONVIF camera, then give its user and password to add it to the gateway. */
    public static void showOnvifCameraChooser(final Context context, final ArrayList<OnvifInfo> onvifInfos) {
        // Labels are the camera urls in list order, so the index of a tapped row maps straight
        // back into onvifInfos.
        String[] urls = new String[onvifInfos.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = onvifInfos.get(i).getUrl();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_helper_onvif_title);
        builder.setItems(urls, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String url = onvifInfos.get(which).getUrl();
                LinearLayout layout = column(context);
                final EditText user = addField(context, layout, R.string.dialog_helper_user, "", InputType.TYPE_CLASS_TEXT);
                final EditText password = addField(context, layout, R.string.dialog_helper_password, "",
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                new AlertDialog.Builder(context)
                        .setTitle(url)
                        .setView(layout)
                        .setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int w) {
                                // User and password are sent untrimmed and may be empty.
                                NetworkManager.addDevice(context, url, user.getText().toString(), password.getText().toString());
                            }
                        })
                        .setNegativeButton(R.string.string_button_cancel, null)
                        .show();
            }
        });
        builder.setNegativeButton(R.string.string_button_cancel, null);
        builder.show();
    }

    /**
     * Name, UID and password of a P2P camera. The UID is fixed when the device was found by a
     * search. OK hands a new CameraDevice to the listener.
     */
    public static void showAddCameraDialog(final Context context, TutkDeviceModel device,
                                           final CableDeviceListFragment.DeviceSelectListener listener) {
        LinearLayout layout = column(context);
        final EditText name = addField(context, layout, R.string.dialog_helper_camera_name, "", InputType.TYPE_CLASS_TEXT);
        final EditText uid = addField(context, layout, R.string.dialog_helper_camera_uid, device.uid, InputType.TYPE_CLASS_TEXT);
        // A UID taken from a search cannot be edited. An empty UID leaves the field open for
        // typing.
        if (!device.uid.isEmpty()) {
            uid.setEnabled(false);
        }
        final EditText password = addField(context, layout, R.string.dialog_helper_password, "",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.string_UI_add_camera)
                .setView(layout)
                .setPositiveButton(R.string.string_button_ok, null)
                .setNegativeButton(R.string.string_button_cancel, null)
                .create();
        onPositive(dialog, new Runnable() {
            @Override
            public void run() {
                String n = name.getText().toString().trim();
                String u = uid.getText().toString().trim();
                // Name and UID are trimmed, but the password is not, so any spaces in it are kept.
                String p = password.getText().toString();
                if (n.isEmpty() || u.isEmpty() || p.isEmpty()) {
                    Toast.makeText(context, R.string.string_message_cant_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog closes before the listener runs, so the listener may open another
                // dialog of its own.
                dialog.dismiss();
                listener.onDeviceSelected(new CameraDevice(context, n, u, p));
            }
        });
        dialog.show();
    }

    /** The camera's current Wi-Fi; Scan asks OnvifFragment (cmd 263) to list the networks. */
    public static void showWifiSettingDialog(final Context context, String ssid) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.string_builder_information)
                .setMessage(context.getString(R.string.dialog_helper_wifi_current, ssid))
                .setPositiveButton(R.string.dialog_helper_wifi_scan, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HomeUtils.sendCommandBroadcast(context, 263, OnvifFragment.TAG);
                    }
                })
                .setNegativeButton(R.string.string_button_cancel, null)
                .show();
    }

    /** Pick a network found by the camera and give its password; the camera at ip joins it. */
    public static void showWifiListDialog(final Context context, final ArrayList<WifiInfo> list, final String ip) {
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            // Each row shows the ssid, two spaces and the signal value in brackets. The row index
            // maps back into list.
            names[i] = list.get(i).ssid + "  (" + list.get(i).signal + ")";
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.string_builder_choose_ssid)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String ssid = list.get(which).ssid;
                        LinearLayout layout = column(context);
                        final EditText password = addField(context, layout, R.string.dialog_helper_password, "",
                                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        new AlertDialog.Builder(context)
                                .setTitle(ssid)
                                .setView(layout)
                                .setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int w) {
                                        // The chosen ssid and the untrimmed password go to the
                                        // camera at ip. An empty password is sent as it is.
                                        NetworkManager.setWifiAttributes(ip, ssid, password.getText().toString());
                                    }
                                })
                                .setNegativeButton(R.string.string_button_cancel, null)
                                .show();
                    }
                })
                .setNegativeButton(R.string.string_button_cancel, null)
                .show();
    }

    //==============================================================================================
    // Z-Wave inclusion and exclusion
    //==============================================================================================

    /**
     * Interface, secure-inclusion box and S2 PIN. Include sends an abort first, then (through
     * SecurityCountDownTimer) the security mode and showDskDialog(context, home_id, pin).
     */
    private static void showIncludeDialog(Context context) {
        // There is nothing to include into without an interface, so the dialog is not built.
        if (Global_Value.interfaces.isEmpty()) {
            Toast.makeText(context, R.string.dialog_helper_no_interface, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only gateways of version 2 or later are asked for their security mode. Older gateways
        // always open with the secure box checked.
        if (Global_Value.GatewayVersionInt >= 2) {
            NetworkManager.requestSecurityMode(context);
        }
        // The list is copied, so spinner positions stay aligned with devices even if the global
        // list changes while the dialog is open.
        ArrayList<Interface> devices = new ArrayList<Interface>(Global_Value.interfaces);
        String[] labels = new String[devices.size()];
        for (int i = 0; i < labels.length; i++) {
            // protocolName returns an empty string for unknown protocols, which leaves just a
            // leading space before the home id.
            labels[i] = protocolName(devices.get(i).protocol) + " " + devices.get(i).home_id;
        }

        LinearLayout layout = column(context);
        Spinner spinner = new Spinner(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        layout.addView(spinner);

        TextView hint = new TextView(context);
        hint.setText(R.string.string_message_including);
        layout.addView(hint);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        CheckBox secure = new CheckBox(context);
        secure.setText(R.string.dialog_helper_secure);
        secure.setChecked(Global_Value.GatewayVersionInt < 2 || Global_Value.currentSecurityMode == 1);
        container.addView(secure);
        // Stored in the static field, replacing any earlier one, so later steps can read the PIN
        // typed here.
        inputField = new EditText(context);
        inputField.setHint(R.string.dialog_helper_pin_hint);
        inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
        container.addView(inputField);
        layout.addView(container);

        // The whole hint is the link to the home id.
        Global_Value.spanStart = 0;
        Global_Value.spanEnd = context.getString(R.string.string_message_including).length();

        // A one-element array, so the spinner listener and the Include listener share the same
        // index. It starts at the first interface.
        int[] selected = new int[]{0};
        spinner.setOnItemSelectedListener(new InterfaceSelectionListener(selected, context, devices, hint, container));

        new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_helper_include_title)
                .setView(layout)
                .setPositiveButton(R.string.dialog_helper_include, new AbortDialogClickListener(context, devices, selected, secure))
                .setNegativeButton(R.string.string_button_cancel, null)
                .show();
    }

    /**
     * Only codes 1, 3 and 4 have names; every other code gives an empty string.
     */
    private static String protocolName(int protocol) {
        switch (protocol) {
            case 1:
                return "Z-Wave";
            case 3:
                return "Zigbee";
            case 4:
                return "PAN27";
            default:
                return "";
        }
    }

    /**
     * Starts the inclusion on the interface with this home_id (pin is the S2 PIN, "" for none) and
     * shows its progress as activeDialog2 until a device answers, Abort is pressed or time runs out.
     */
    public static void showDskDialog(final Context context, final String home_id, String pin) {
        // If no interface has this home_id, the first one (index 0) is used.
        int index = 0;
        for (int i = 0; i < Global_Value.interfaces.size(); i++) {
            if (Global_Value.interfaces.get(i).home_id.equals(home_id)) {
                index = i;
                break;
            }
        }
        // Records which interface the inclusion runs on.
        Global_Value.currentIface = index;
        final int uid = Global_Value.interfaces.get(index).uid;
        NetworkManager.includeDevice(context, uid, home_id, pin);

        // Any earlier progress dialog is closed before activeDialog2 is replaced, so only one
        // stays on screen.
        closeProgress();
        // Not cancelable, so the back key cannot hide it. It ends only through Abort, the timer,
        // or code that dismisses activeDialog2.
        activeDialog2 = new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_helper_include_title)
                .setMessage(context.getString(R.string.dialog_helper_including, INCLUDE_SECONDS))
                .setCancelable(false)
                .setNegativeButton(R.string.dialog_helper_abort, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling the timer and nulling activeDialog2 stop onTick from writing
                        // into the closing dialog. The button itself closes the dialog.
                        if (abortTimer2 != null) {
                            abortTimer2.cancel();
                        }
                        activeDialog2 = null;
                        NetworkManager.abortCommand(context, uid, home_id);
                    }
                })
                .show();
        abortTimer2 = new CountDownTimer(INCLUDE_SECONDS * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (activeDialog2 != null) {
                    // Seconds left are truncated, so 59500 ms shows 59.
                    activeDialog2.setMessage(context.getString(R.string.dialog_helper_including, (int) (millisUntilFinished / 1000)));
                }
            }

            @Override
            public void onFinish() {
                // On timeout the dialog closes and the gateway is told to abort, the same as
                // pressing Abort.
                closeProgress();
                NetworkManager.abortCommand(context, uid, home_id);
            }
        }.start();
    }

    /** The gateway asks for the DSK of a secure device being included (event 1007). */
    public static void showDskDialog(final Context context, final int uid, final String home_id) {
        LinearLayout layout = column(context);
        final EditText dsk = new EditText(context);
        dsk.setInputType(InputType.TYPE_CLASS_NUMBER);
        // If the include dialog was built, the PIN typed there prefills the DSK field, and it can
        // still be edited.
        if (inputField != null) {
            dsk.setText(inputField.getText());
        }
        layout.addView(dsk);
        new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_helper_dsk_title)
                .setView(layout)
                .setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The DSK is sent as typed, without trimming.
                        NetworkManager.setZwaveDsk(context, uid, dsk.getText().toString(), home_id);
                    }
                })
                .setNegativeButton(R.string.string_button_cancel, null)
                .show();
    }

    /** The included device is being configured (event 1001). */
    public static void showConfiguringDialog(Context context) {
        // A previous notice is closed first so only one is on screen. This notice has no buttons;
        // it is closed from code.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_helper_include_title)
                .setMessage(R.string.dialog_helper_configuring)
                .show();
    }

    /** The inclusion failed (events 4208, 4209). */
    public static void showZwaveErrorDialog(Context context) {
        // The configuring notice is closed before the error is shown in its own dialog.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        infoDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.string_builder_information)
                .setMessage(R.string.dialog_helper_zwave_error)
                .setPositiveButton(R.string.string_button_ok, null)
                .show();
    }

    public static void showHomeId(Context context, String home_id) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_helper_home_id)
                .setMessage(home_id)
                .setPositiveButton(R.string.string_button_ok, null)
                .show();
    }

    /**
     * The gateway waits for the device to be excluded (reply 100 to deldevice). activeDialog2 shows
     * the countdown; Abort or the end of time stops the exclusion and reloads the devices.
     */
    public static void showExclusionDialog(final Context context, final String home_id, final int uid) {
        // The same rules as the include progress: any earlier progress dialog is closed, and the
        // new one is not cancelable.
        closeProgress();
        activeDialog2 = new AlertDialog.Builder(context)
                .setTitle(R.string.string_builder_remove_device)
                .setMessage(context.getString(R.string.dialog_helper_excluding, EXCLUDE_SECONDS))
                .setCancelable(false)
                .setNegativeButton(R.string.dialog_helper_abort, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike the timeout, Abort does not reload the device list afterwards.
                        if (refreshTimer != null) {
                            refreshTimer.cancel();
                        }
                        activeDialog2 = null;
                        NetworkManager.abortCommand(context, uid, home_id);
                    }
                })
                .show();
        refreshTimer = new CountDownTimer(EXCLUDE_SECONDS * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (activeDialog2 != null) {
                    activeDialog2.setMessage(context.getString(R.string.dialog_helper_excluding, (int) (millisUntilFinished / 1000)));
                }
            }

            @Override
            public void onFinish() {
                closeProgress();
                NetworkManager.abortCommand(context, uid, home_id);
                // After a timed-out exclusion the devices are reloaded. Version 2 gateways are
                // asked for all devices, and older ones for interface 0.
                if (Global_Value.GatewayVersionInt >= 2) {
                    NetworkManager.getAllDevices(context);
                } else {
                    NetworkManager.getInterface(context, 0);
                }
            }
        }.start();
    }

    /**
     * With no dialog open, or one already closed, it only clears the reference.
     */
    private static void closeProgress() {
        if (activeDialog2 != null && activeDialog2.isShowing()) {
            activeDialog2.dismiss();
        }
        activeDialog2 = null;
    }

    //==============================================================================================
    // Settings
    //==============================================================================================

    /** New settings password, typed twice; the tag goes back to SettingFragment as its cmd. */
    public static void showChangePasswordDialog(final Context context, final String tag) {
        LinearLayout layout = column(context);
        int pwType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        final EditText password = addField(context, layout, R.string.dialog_helper_new_password, "", pwType);
        final EditText confirm = addField(context, layout, R.string.dialog_helper_confirm_password, "", pwType);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_helper_new_password)
                .setView(layout)
                .setPositiveButton(R.string.string_button_ok, null)
                .setNegativeButton(R.string.string_button_cancel, null)
                .create();
        // An empty password or a mismatch shows a toast and keeps the dialog open. On success the
        // password is sent to the gateway, kept in Global_Value.SUpwd, and the tag is broadcast as
        // cmd before the dialog closes.
        onPositive(dialog, new Runnable() {
            @Override
            public void run() {
                String pw = password.getText().toString();
                if (pw.isEmpty()) {
                    Toast.makeText(context, R.string.string_message_please_input_password, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!pw.equals(confirm.getText().toString())) {
                    Toast.makeText(context, R.string.string_message_password_not_matched, Toast.LENGTH_SHORT).show();
                    return;
                }
                NetworkManager.setSuPassword(context, pw);
                Global_Value.SUpwd = pw;
                Bundle bundle = new Bundle();
                bundle.putString("cmd", tag);
                send(context, SettingFragment.ACTION_NAME, bundle);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * NTP server, sync interval, time zone and (gateways below version 2) daylight saving. OK sends
     * "SetNTP" to SettingFragment, which writes them to the gateway.
     */
    public static void showGatewayTimeDialog(final Context context, String serverName, int timezoneCode,
                                             int syncTime, int daylightSaving, int[] range) {
        LinearLayout layout = column(context);
        // Map keys are shown in the spinner and map values are sent as the server name. If
        // serverName is not among the keys, indexOf returns -1 and the first entry is selected.
        final Map<String, String> servers = NTP.getServer();
        final String[] serverNames = servers.keySet().toArray(new String[servers.size()]);
        layout.addView(label(context, R.string.dialog_helper_ntp_server));
        final Spinner serverSpinner = spinner(context, serverNames, Math.max(0, Arrays.asList(serverNames).indexOf(serverName)));
        layout.addView(serverSpinner);

        // A sync time of 0 or less shows an empty field, which OK then refuses.
        final EditText sync = addField(context, layout, R.string.dialog_helper_sync_time,
                syncTime > 0 ? String.valueOf(syncTime) : "", InputType.TYPE_CLASS_NUMBER);

        final Map<String, Integer> zones = NTP.getTimezones();
        final String[] zoneNames = zones.keySet().toArray(new String[zones.size()]);
        layout.addView(label(context, R.string.dialog_helper_time_zone));
        // The loop has no break, so if several zones share the code the last one is selected. If
        // none match, the first is selected.
        int zoneIndex = 0;
        for (int i = 0; i < zoneNames.length; i++) {
            if (zones.get(zoneNames[i]) == timezoneCode) {
                zoneIndex = i;
            }
        }
        final Spinner zoneSpinner = spinner(context, zoneNames, zoneIndex);
        layout.addView(zoneSpinner);

        // Only gateways below version 2 show daylight saving and its range. The checkbox is still
        // created for newer ones so OK can read it, and there it always reads unchecked, giving 0.
        final boolean withDst = Global_Value.GatewayVersionInt < 2;
        final CheckBox dst = new CheckBox(context);
        final EditText[] rangeFields = new EditText[6];
        if (withDst) {
            dst.setText(R.string.dialog_helper_dst);
            dst.setChecked(daylightSaving == 1);
            layout.addView(dst);
            LinearLayout start = row(context);
            LinearLayout end = row(context);
            layout.addView(label(context, R.string.dialog_helper_dst_start));
            layout.addView(start);
            layout.addView(label(context, R.string.dialog_helper_dst_end));
            layout.addView(end);
            // Six number fields: the first three go in the start row and the last three in the end
            // row, in the same order as the keys used on OK. A range whose length is not 6 leaves
            // them all empty.
            for (int i = 0; i < 6; i++) {
                rangeFields[i] = new EditText(context);
                rangeFields[i].setInputType(InputType.TYPE_CLASS_NUMBER);
                rangeFields[i].setText(range.length == 6 ? String.valueOf(range[i]) : "");
                (i < 3 ? start : end).addView(rangeFields[i], new LinearLayout.LayoutParams(0, -2, 1));
            }
        }

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(R.string.string_button_ok, null)
                .setNegativeButton(R.string.string_button_cancel, null)
                .create();
        onPositive(dialog, new Runnable() {
            @Override
            public void run() {
                String syncText = sync.getText().toString();
                if (syncText.isEmpty()) {
                    Toast.makeText(context, R.string.string_message_cant_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("cmd", "SetNTP");
                // Spinner positions index back into the same key arrays built above, so each map
                // lookup finds its entry.
                bundle.putString("ntpServerName", servers.get(serverNames[serverSpinner.getSelectedItemPosition()]));
                bundle.putString("syncTime", syncText);
                bundle.putString("timezoneCode", String.valueOf(zones.get(zoneNames[zoneSpinner.getSelectedItemPosition()])));
                bundle.putInt("daylightsaving_enable", dst.isChecked() ? 1 : 0);
                String[] keys = {"startmonth", "startday", "starthour", "endmonth", "endday", "endhour"};
                for (int i = 0; i < 6; i++) {
                    // Empty or non-numeric range fields become 0. Gateways without a range send 0
                    // for all six.
                    bundle.putInt(keys[i], withDst ? parseInt(rangeFields[i].getText().toString(), 0) : 0);
                }
                send(context, SettingFragment.ACTION_NAME, bundle);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /** The chosen entry is written into the field. */
    public static void showListPickerDialog(Context context, final EditText field, final ArrayList<String> items) {
        new AlertDialog.Builder(context)
                .setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        field.setText(items.get(which));
                    }
                })
                .setNegativeButton(R.string.string_button_cancel, null)
                .show();
    }

    /** One entry of each list, written into the field as "from to to". */
    public static void showFromToPickerDialog(Context context, final EditText field, final ArrayList<String> fromItems,
                                              final ArrayList<String> toItems) {
        LinearLayout layout = row(context);
        LinearLayout left = column(context);
        LinearLayout right = column(context);
        left.addView(label(context, R.string.dialog_helper_from));
        // Both pickers start at the first entry of their list, whatever the field currently shows.
        final NumberPicker from = picker(context, fromItems.toArray(new String[fromItems.size()]), 0);
        left.addView(from);
        right.addView(label(context, R.string.dialog_helper_to));
        final NumberPicker to = picker(context, toItems.toArray(new String[toItems.size()]), 0);
        right.addView(to);
        layout.addView(left, new LinearLayout.LayoutParams(0, -2, 1));
        layout.addView(right, new LinearLayout.LayoutParams(0, -2, 1));
        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Writes the two chosen entries joined by " to ", so picking A and B gives
                        // "A to B".
                        field.setText(fromItems.get(from.getValue()) + " to " + toItems.get(to.getValue()));
                    }
                })
                .setNegativeButton(R.string.string_button_cancel, null)
                .show();
    }

    //==============================================================================================
    // Text entry
    //==============================================================================================

    /**
     * Edits the text of a title field that cannot take focus itself. The new text is written into
     * the field, then the owner gets update 101 (the field changed) and 59 (hide the keyboard).
     */
    public static void showRenameDialog(final Context context, final EditText field, final String action) {
        LinearLayout layout = column(context);
        final EditText edit = new EditText(context);
        edit.setSingleLine(true);
        edit.setText(field.getText());
        // Puts the cursor at the end of the current text.
        edit.setSelection(edit.getText().length());
        layout.addView(edit);
        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        field.setText(edit.getText().toString());
                        field.setCursorVisible(false);
                        // Both updates go to the action the caller passed: first 101, then 59.
                        HomeUtils.sendUpdateBroadcast(context, 101, action);
                        HomeUtils.sendUpdateBroadcast(context, 59, action);
                    }
                })
                .setNegativeButton(R.string.string_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves the text unchanged but still sends 59 and hides the
                        // field's cursor.
                        field.setCursorVisible(false);
                        HomeUtils.sendUpdateBroadcast(context, 59, action);
                    }
                })
                .show();
        // Focus is requested on the new edit box, so it has focus when the dialog appears.
        edit.requestFocus();
    }

    //==============================================================================================
    // Scene and macro components. The value goes into the SensorComps (and the label passed);
    // the open editor then redraws: scene editor update 100, macro editor update 102.
    //==============================================================================================

    private static void componentChanged(Context context) {
        // Both editors are told because either one may be the open editor. The broadcast to an
        // editor that is not open has no receiver.
        HomeUtils.sendUpdateBroadcast(context, 100, SceneDetailFragment.TAG);
        HomeUtils.sendUpdateBroadcast(context, 102, MacroEditFragment.TAG);
    }

    /** Colour of a Zigbee colour dimmer (functype 41). */
    public static void showColorPickerDialog(final Context context, final SensorComps comps, final ImageView colorView) {
        // The array is shared by the three bars and the OK listener, so moving a bar changes both
        // the preview and the value that OK saves.
        final int[] rgb = ColorUtil.toRgb(comps.getZigbee_switch_color());
        LinearLayout layout = column(context);
        layout.addView(label(context, R.string.dialog_helper_color));
        final View preview = new View(context);
        preview.setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        layout.addView(preview, new LinearLayout.LayoutParams(-1, dp(context, 40)));
        final SeekBar[] bars = new SeekBar[3];
        // Bar i edits rgb[i] in the order red, green, blue, each from 0 to 255.
        for (int i = 0; i < 3; i++) {
            final int c = i;
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            bars[i].setProgress(rgb[i]);
            bars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    rgb[c] = progress;
                    preview.setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(bars[i]);
        }
        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves comps untouched. OK with red 255, green 128 and blue 0
                        // stores 0xFF8000 and tints the icon to match.
                        comps.setZigbee_switch_color(ColorUtil.rgbToZigbeeColor(rgb[0], rgb[1], rgb[2]));
                        colorView.setColorFilter(Color.rgb(rgb[0], rgb[1], rgb[2]));
                        componentChanged(context);
                    }
                })
                .setNegativeButton(R.string.string_button_cancel, null)
                .show();
    }

    /**
     * Thermostat fan (32) and mode (33) store the option index; the set point (34) stores tenths of
     * a degree, option i being 15 + i degrees.
     */
    public static void showOptionDialog(final Context context, final int functype, final String[] options,
                                        final SensorComps comps, final TextView statusText) {
        // For the set point, a stored 215 gives 215/10 - 15 = 6, so option 6 (21 degrees) is
        // checked. Saving that option writes (15+6)*10 = 210, so any tenths are lost.
        int current = functype == 34 ? comps.getValue() / 10 - 15 : comps.getValue();
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(options, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking an option stores it, updates the label, tells the editors and
                        // closes the dialog in one tap.
                        comps.setValue(context, functype == 34 ? (15 + which) * 10 : which);
                        statusText.setText(options[which]);
                        componentChanged(context);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /** PAN26 channel 0: relay on/off (251/252) or dimmer on/off (253/254). */
    public static void showRelayDialog(Context context, SensorComps comps, TextView statusText) {
        String[] labels = {context.getString(R.string.string_UI_pan26_relay_on), context.getString(R.string.string_UI_pan26_relay_off),
                context.getString(R.string.string_UI_pan26_dimmer_on2), context.getString(R.string.string_UI_pan26_dimmer_off2)};
        showValueChoice(context, comps, statusText, RELAY_VALUES, labels);
    }

    /** Off (0), on (100) or blink (107). */
    public static void showOnOffDialog(Context context, SensorComps comps, TextView statusText) {
        String[] labels = {context.getString(R.string.sensor_status_off), context.getString(R.string.sensor_status_on),
                context.getString(R.string.sensor_status_smart_button_blink)};
        showValueChoice(context, comps, statusText, ON_OFF_VALUES, labels);
    }

    /** IR remote key code (functype 35). */
    public static void showRemoteKeyDialog(Context context, SensorComps comps, TextView statusText) {
        showValueChoice(context, comps, statusText, REMOTE_KEY_CODES, REMOTE_KEY_NAMES);
    }

    private static void showValueChoice(final Context context, final SensorComps comps, final TextView statusText,
                                        final int[] values, final String[] labels) {
        // If no value matches, current stays -1 and no option is checked. The loop has no break,
        // so with duplicate values the last match wins.
        int current = -1;
        for (int i = 0; i < values.length; i++) {
            if (values[i] == comps.getValue()) {
                current = i;
            }
        }
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(labels, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored value comes from values and the label from labels at the same
                        // index, so the two arrays must stay parallel.
                        comps.setValue(context, values[which]);
                        statusText.setText(labels[which]);
                        componentChanged(context);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /** What the TCP component (functype -6) addresses. */
    public static void showTcpInfoDialog(Context context, SensorComps comps) {
        // Every value shown comes from the component's sensor and its stored value, and the
        // channel name is the title.
        Sensor sensor = comps.getSensor();
        new AlertDialog.Builder(context)
                .setTitle(sensor.getChannel().name)
                .setMessage(context.getString(R.string.dialog_helper_tcp_info, sensor.getInterface().home_id,
                        sensor.getDevice().uid, sensor.getChannel().chid, sensor.target_id, comps.getValue()))
                .setPositiveButton(R.string.string_button_ok, null)
                .show();
    }

    /** Pause between actions (functype -5), stored in steps of 100 ms. */
    public static void showIntervalDialog(final Context context, final SensorComps comps) {
        LinearLayout layout = column(context);
        // A stored 5 shows 500 ms.
        final EditText ms = addField(context, layout, R.string.dialog_helper_interval,
                String.valueOf(comps.getValue() * 100), InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed milliseconds are divided by 100, and any remainder is dropped:
                        // 250 stores 2 (200 ms). Anything below 100 stores the minimum of 1, and
                        // empty or non-numeric text falls back to 100, which also stores 1.
                        comps.setValue(context, Math.max(1, parseInt(ms.getText().toString(), 100) / 100));
                        componentChanged(context);
                    }
                })
                .setNegativeButton(R.string.string_button_cancel, null)
                .show();
    }

    /** Delay (functype 46), stored in tenths of a second. */
    public static void showDelayDialog(final Context context, final SensorComps comps) {
        LinearLayout layout = column(context);
        // A stored 25 is shown as 2.5 seconds.
        final EditText seconds = addField(context, layout, R.string.dialog_helper_delay,
                String.valueOf((float) comps.getValue() / 10), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        float value;
                        try {
                            value = Float.parseFloat(seconds.getText().toString());
                        } catch (NumberFormatException e) {
                            // Text that does not parse closes the dialog without changing the
                            // value.
                            return;
                        }
                        // Rounded to tenths, so 2.47 s stores 25.
                        comps.setValue(context, Math.round(value * 10));
                        componentChanged(context);
                    }
                })
                .setNegativeButton(R.string.string_button_cancel, null)
                .show();
    }

    /**
     * Timer (functype -4): the high four bits are the auto reset in 10-minute steps, the low four
     * the on/off state.
     */
    public static void showTimerDialog(final Context context, final SensorComps comps) {
        int value = comps.getValue();
        LinearLayout layout = column(context);
        layout.addView(label(context, R.string.dialog_helper_auto_reset));
        String[] resets = new String[16];
        for (int i = 0; i < 16; i++) {
            resets[i] = i * 10 + " " + context.getString(R.string.string_UI_minute);
        }
        // For a stored 49 (0x31), the high four bits select entry 3, shown as 30 minutes.
        final NumberPicker reset = picker(context, resets, (value >> 4) & 0x0F);
        layout.addView(reset);
        RadioGroup state = new RadioGroup(context);
        state.setOrientation(RadioGroup.HORIZONTAL);
        RadioButton off = new RadioButton(context);
        off.setText(R.string.sensor_status_off);
        final RadioButton on = new RadioButton(context);
        on.setText(R.string.sensor_status_on);
        state.addView(off);
        state.addView(on);
        ((value & 0x0F) != 0 ? on : off).setChecked(true);
        layout.addView(state);
        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saving entry 3 with On writes (3 << 4) | 1 = 49.
                        comps.setValue(context, (reset.getValue() << 4) | (on.isChecked() ? 1 : 0));
                        componentChanged(context);
                    }
                })
                .setNegativeButton(R.string.string_button_cancel, null)
                .show();
    }

    /**
     * PAN26 quick setting (functype -3). add: the checked sensors join the scene with the chosen
     * action; otherwise the sensors are those already in it, and unchecking one removes it.
     */
    public static void showPan26QuickSettingDialog(final Context context, final SceneInfo scene, final ArrayList<Sensor> sensors,
                                                   final boolean add) {
        final ArrayList<Pan26SwitchAllItem> items = new ArrayList<Pan26SwitchAllItem>();
        LinearLayout list = column(context);
        for (Sensor sensor : sensors) {
            // A sensor already in the scene starts with its stored value and others start at 0.
            // The last argument is true when editing rather than adding.
            SensorComps existing = findComps(scene, sensor);
            final Pan26SwitchAllItem item = new Pan26SwitchAllItem(context, sensor,
                    existing != null ? existing.getValue() : 0, !add);
            items.add(item);
            final Pan26SwitchAllItem.Pan26SwitchAllItemView view = item.getPan26SwitchAllItemView();
            int[] ids = {R.id.text1, R.id.text2, R.id.text3, R.id.text4};
            for (int i = 0; i < ids.length; i++) {
                // Button i sets RELAY_VALUES[i] (251 to 254) and checks the item.
                final int status = RELAY_VALUES[i];
                view.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.setStatus(status);
                        item.setChecked(true, true);
                    }
                });
            }
            view.checkbox.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                    item.setChecked(isChecked, false);
                }
            });
            list.addView(view);
        }
        android.widget.ScrollView scroll = new android.widget.ScrollView(context);
        scroll.addView(list);
        new AlertDialog.Builder(context)
                .setTitle(R.string.string_UI_pan26_quick_setting)
                .setView(scroll)
                .setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A checked item with a non-zero status updates its component or adds a
                        // new one. An unchecked item, or one with status 0, removes its existing
                        // component. Sensors that are not yet in the scene and not set are
                        // skipped.
                        for (Pan26SwitchAllItem item : items) {
                            SensorComps existing = findComps(scene, item.getSensor());
                            if (item.getChecked() && item.getStatus() != 0) {
                                if (existing != null) {
                                    existing.setValue(context, item.getStatus());
                                } else {
                                    scene.sensorComps.add(new SensorComps(context, item.getSensor(), item.getStatus()));
                                }
                            } else if (existing != null) {
                                scene.sensorComps.remove(existing);
                            }
                        }
                        // Unlike componentChanged, the scene editor gets update 101 here; the
                        // macro editor still gets 102.
                        HomeUtils.sendUpdateBroadcast(context, 101, SceneDetailFragment.TAG);
                        HomeUtils.sendUpdateBroadcast(context, 102, MacroEditFragment.TAG);
                    }
                })
                .setNegativeButton(R.string.string_button_cancel, null)
                .show();
    }

    /**
     * Matches on device uid and channel chid and returns the first match, or null when there is
     * none.
     */
    private static SensorComps findComps(SceneInfo scene, Sensor sensor) {
        for (SensorComps comps : scene.sensorComps) {
            if (comps.getSensor().getDevice().uid == sensor.getDevice().uid
                    && comps.getSensor().getChannel().chid == sensor.getChannel().chid) {
                return comps;
            }
        }
        return null;
    }

    //==============================================================================================
    // Macros
    //==============================================================================================

    /**
     * Home Security: trigger duration, siren tone (0-6) and alarm duration. With no macro (gateway
     * below version 2) they belong to the gateway's alarm and are sent at once. Otherwise they go
     * into the macro: sent at once when save is true, else handed to the open macro editor
     * (update 103 with the duration). The summary label is rewritten either way.
     */
    public static void showAlarmSettings(final Context context, final TextView statusText, final MacroInfo macro, final boolean save) {
        int triggerDuration;
        int tone;
        int duration;
        if (macro == null) {
            AlarmInfo alarm = Global_Value.alarmInfo;
            triggerDuration = alarm.trigger_duration;
            tone = alarm.siren_type;
            duration = alarm.duration;
        } else {
            // The first trigger's duration and the first component's value stand for the whole
            // macro. An empty list shows 0.
            triggerDuration = macro.triggers.size() > 0 ? macro.triggers.get(0).duration : 0;
            tone = macro.sceneInfo.sensorComps.size() > 0 ? macro.sceneInfo.sensorComps.get(0).getValue() : 0;
            duration = macro.duration;
        }
        LinearLayout layout = column(context);
        final EditText triggerField = addField(context, layout, R.string.string_UI_home_security_trigger_duration,
                String.valueOf(triggerDuration), InputType.TYPE_CLASS_NUMBER);
        layout.addView(label(context, R.string.string_UI_home_security_siren_tone));
        // The tone is clamped to 0 to 6, so a stored 9 opens at 6.
        final NumberPicker tonePicker = picker(context, new String[]{"0", "1", "2", "3", "4", "5", "6"},
                Math.max(0, Math.min(6, tone)));
        layout.addView(tonePicker);
        final EditText durationField = addField(context, layout, R.string.string_UI_home_security_duration,
                String.valueOf(duration), InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty or non-numeric fields become 0.
                        int td = parseInt(triggerField.getText().toString(), 0);
                        int t = tonePicker.getValue();
                        int d = parseInt(durationField.getText().toString(), 0);
                        // The label joins the three captions with their values, such as a trigger
                        // of 5, a tone of 2 and an alarm of 30 giving 5S/, 2/ and 30S after their
                        // captions.
                        statusText.setText(context.getString(R.string.string_UI_home_security_trigger_duration) + td + "S/"
                                + context.getString(R.string.string_UI_home_security_siren_tone) + t + "/"
                                + context.getString(R.string.string_UI_home_security_duration) + d + "S");
                        // The gateway alarm is updated in memory and sent at once, and return
                        // skips the macro branch.
                        if (macro == null) {
                            AlarmInfo alarm = Global_Value.alarmInfo;
                            alarm.trigger_duration = td;
                            alarm.siren_type = t;
                            alarm.duration = d;
                            try {
                                JSONObject item = new JSONObject();
                                // enabled is sent unchanged from the stored alarm.
                                item.put("enabled", alarm.enabled);
                                item.put("trigger_duration", td);
                                item.put("siren_type", t);
                                item.put("duration", d);
                                JSONObject obj = new JSONObject();
                                obj.put("alarm", item);
                                NetworkManager.setAllJsonUser(context, obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        // Every trigger and every component get the same values, not only the
                        // first ones that were shown.
                        for (Trigger trigger : macro.triggers) {
                            trigger.duration = td;
                        }
                        for (SensorComps comps : macro.sceneInfo.sensorComps) {
                            comps.setValue(context, t);
                        }
                        if (macro.sceneInfo.buildinSiren != null) {
                            macro.sceneInfo.buildinSiren.siren_type = t;
                        }
                        macro.duration = d;
                        if (save) {
                            sendAlarmMacro(context, macro);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("update", 103);
                            bundle.putString("duration", d + " " + context.getString(R.string.string_UI_sec));
                            send(context, MacroEditFragment.TAG, bundle);
                        }
                    }
                })
                .setNegativeButton(R.string.string_button_cancel, null)
                .show();
    }

    /** Sends the edited fields of the macro (same keys as the macro editor writes). */
    private static void sendAlarmMacro(Context context, MacroInfo macro) {
        try {
            JSONArray triggers = new JSONArray();
            for (Trigger t : macro.triggers) {
                // Triggers without a sensor are left out of the request.
                if (t.getSensor() == null) {
                    continue;
                }
                JSONObject target = new JSONObject();
                target.put("ch", t.getSensor().getChannel().chid);
                target.put("dev", t.getSensor().getDevice().uid);
                // For triggers, gateways below version 2 get the interface uid as if, and newer
                // ones get home_id.
                if (Global_Value.GatewayVersionInt < 2) {
                    target.put("if", t.getSensor().getInterface().uid);
                } else {
                    target.put("home_id", t.getSensor().getInterface().home_id);
                }
                JSONObject jt = new JSONObject();
                jt.put("target", target);
                jt.put("dataunit", t.dataunit);
                jt.put("duration", t.duration);
                jt.put("field", t.field);
                jt.put("op", t.op);
                jt.put("threshold", t.threshold);
                triggers.put(jt);
            }
            JSONArray comps = new JSONArray();
            for (SensorComps c : macro.sceneInfo.sensorComps) {
                // Components on functype 1 channels are not written into comps.
                if (c.getSensor().getChannel().functype == 1) {
                    continue;
                }
                JSONObject target = new JSONObject();
                target.put("dev", c.getSensor().getDevice().uid);
                target.put("ch", c.getSensor().getChannel().chid);
                // For components, home_id and target_id are always sent, and gateways below
                // version 2 also get if.
                if (Global_Value.GatewayVersionInt < 2) {
                    target.put("if", c.getSensor().getInterface().uid);
                }
                target.put("home_id", c.getSensor().getInterface().home_id);
                target.put("target_id", c.getSensor().target_id);
                JSONObject jc = new JSONObject();
                jc.put("target", target);
                jc.put("value", c.getValue());
                comps.put(jc);
            }
            JSONObject scene = new JSONObject();
            scene.put("comps", comps);
            if (macro.sceneInfo.buildinSiren != null) {
                JSONObject siren = new JSONObject();
                siren.put("siren_type", macro.sceneInfo.buildinSiren.siren_type);
                scene.put("buildinSiren", siren);
            }
            JSONObject jm = new JSONObject();
            jm.put("title", macro.title);
            jm.put("duration", macro.duration);
            jm.put("scene", scene);
            // The triggers key is omitted when no trigger was written.
            if (triggers.length() > 0) {
                jm.put("triggers", triggers);
            }
            // The macros array holds only this one macro.
            JSONArray macros = new JSONArray();
            macros.put(jm);
            JSONObject obj = new JSONObject();
            obj.put("macros", macros);
            NetworkManager.setAllJsonUser(context, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Start ("start") or end time of the macro's schedules; both schedules get the same time. */
    public static void showTimePickerDialog(Context context, final ScheduleInfo mixSchedule, final ScheduleInfo dateSchedule,
                                            final TextView timeText, final String which) {
        final boolean start = "start".equals(which);
        // The mix schedule supplies the starting time when present, and the date schedule
        // otherwise. With neither, the picker opens at 00:00.
        ScheduleInfo shown = mixSchedule != null ? mixSchedule : dateSchedule;
        int hour = 0;
        int minute = 0;
        if (shown != null) {
            // Negative stored times are raised to 0, so an unset -1 opens at 00.
            hour = Math.max(0, start ? shown.start_hour : shown.end_hour);
            minute = Math.max(0, start ? shown.start_minute : shown.end_minute);
        }
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                ScheduleInfo last = null;
                // Both schedules get the picked time, and a null one is skipped.
                for (ScheduleInfo schedule : new ScheduleInfo[]{mixSchedule, dateSchedule}) {
                    if (schedule == null) {
                        continue;
                    }
                    if (start) {
                        schedule.start_hour = hourOfDay;
                        schedule.start_minute = minuteOfHour;
                    } else {
                        schedule.end_hour = hourOfDay;
                        schedule.end_minute = minuteOfHour;
                    }
                    last = schedule;
                }
                // The label comes from the last non-null schedule, which is dateSchedule when both
                // exist.
                if (last != null) {
                    timeText.setText(start ? last.getStartDate() : last.getEndDate());
                }
            }
        }, hour, minute, true).show();
    }

    /** Macro duration as "N unit" (seconds, minutes or hours), update 100 to the macro editor. */
    public static void showDurationPickerDialog(final Context context, final TextView durationText) {
        final String[] units = {context.getString(R.string.string_UI_sec), context.getString(R.string.string_UI_minute),
                context.getString(R.string.string_UI_hour)};
        // The label is split on spaces: a number, then a unit label. If the unit is not one of the
        // three, or the label itself has a space, the first unit is used. Empty or non-numeric
        // text gives 0.
        String[] parts = durationText.getText().toString().split(" ");
        LinearLayout layout = row(context);
        final EditText number = new EditText(context);
        number.setInputType(InputType.TYPE_CLASS_NUMBER);
        number.setText(parts.length > 0 ? String.valueOf(parseInt(parts[0], 0)) : "0");
        layout.addView(number, new LinearLayout.LayoutParams(0, -2, 1));
        final Spinner unit = spinner(context, units, parts.length > 1 ? Math.max(0, Arrays.asList(units).indexOf(parts[1])) : 0);
        layout.addView(unit, new LinearLayout.LayoutParams(0, -2, 1));
        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Non-numeric text is stored as 0, followed by the chosen unit label.
                        String duration = parseInt(number.getText().toString(), 0) + " " + units[unit.getSelectedItemPosition()];
                        durationText.setText(duration);
                        Bundle bundle = new Bundle();
                        bundle.putInt("update", 100);
                        bundle.putString("duration", duration);
                        send(context, MacroEditFragment.TAG, bundle);
                    }
                })
                .setNegativeButton(R.string.string_button_cancel, null)
                .show();
    }

    /** "And": every condition must occur within this many seconds; update 104 to the editor. */
    public static void showAndDialog(final Context context, MacroInfo macro) {
        LinearLayout layout = column(context);
        // The field starts from the macro's trigger_timeout.
        final EditText seconds = addField(context, layout, R.string.dialog_helper_and_duration,
                String.valueOf(macro.trigger_timeout), InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("update", 104);
                        // The macro is not changed here. The editor receives the number, or 0 when
                        // the field is empty.
                        bundle.putInt("AndDuration", parseInt(seconds.getText().toString(), 0));
                        send(context, MacroEditFragment.TAG, bundle);
                    }
                })
                .setNegativeButton(R.string.string_button_cancel, null)
                .show();
    }

    /**
     * A trigger's condition: operator (when ops is given), value (when values is given) and how
     * long it must hold. The result is stored in the trigger as Trigger.getCurrentValue reads it,
     * the label is rewritten and the macro editor redraws its triggers (update 101).
     */
    public static void showTriggerPicker(final Context context, final int functionID, final TextView statusText,
                                         final Trigger trigger, final String[] ops, final String[] values,
                                         final ImageView durationIcon, Boolean addSensor, MacroInfo macroInfo) {
        LinearLayout layout = column(context);
        LinearLayout pickers = row(context);
        // A stored op or threshold that matches no entry opens at the first entry, because the -1
        // index is raised to 0.
        final NumberPicker opPicker = ops != null ? picker(context, ops, Math.max(0, currentOpIndex(functionID, trigger, ops))) : null;
        final NumberPicker valuePicker = values != null ? picker(context, values, Math.max(0, currentValueIndex(functionID, trigger, values))) : null;
        if (opPicker != null) {
            // The value picker gets twice the width of the operator picker.
            pickers.addView(opPicker, new LinearLayout.LayoutParams(0, -2, 1));
        }
        if (valuePicker != null) {
            pickers.addView(valuePicker, new LinearLayout.LayoutParams(0, -2, 2));
        }
        layout.addView(pickers);
        final EditText duration = addField(context, layout, R.string.dialog_helper_trigger_duration,
                String.valueOf(trigger.duration), InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // -1 marks a picker that was not shown.
                        int opIndex = opPicker != null ? opPicker.getValue() : -1;
                        int valueIndex = valuePicker != null ? valuePicker.getValue() : -1;
                        applyTrigger(functionID, trigger, ops, values, opIndex, valueIndex);
                        triggerChanged(context, statusText, trigger, duration, durationIcon);
                    }
                })
                .setNegativeButton(R.string.string_button_cancel, null)
                .show();
    }

    /** Multi-key button (functype 50): key k (1-12) and action a give threshold k * 10 + a. */
    public static void showTriggerThresholdDialog(final Context context, final TextView statusText, final Trigger trigger,
                                                  ArrayList<String> keys, ArrayList<String> actions, final ImageView durationIcon) {
        LinearLayout layout = column(context);
        LinearLayout pickers = row(context);
        // threshold 32 opens on key 3 (32/10 - 1 = index 2) and action 2 (32 % 10). Both indexes
        // are clamped to the list sizes.
        final NumberPicker keyPicker = picker(context, keys.toArray(new String[keys.size()]),
                Math.max(0, Math.min(keys.size() - 1, trigger.threshold / 10 - 1)));
        final NumberPicker actionPicker = picker(context, actions.toArray(new String[actions.size()]),
                Math.max(0, Math.min(actions.size() - 1, trigger.threshold % 10)));
        pickers.addView(keyPicker, new LinearLayout.LayoutParams(0, -2, 1));
        pickers.addView(actionPicker, new LinearLayout.LayoutParams(0, -2, 1));
        layout.addView(pickers);
        final EditText duration = addField(context, layout, R.string.dialog_helper_trigger_duration,
                String.valueOf(trigger.duration), InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Key index 2 with action 2 stores (2+1)*10 + 2 = 32, the same encoding
                        // the pickers read back.
                        trigger.threshold = (keyPicker.getValue() + 1) * 10 + actionPicker.getValue();
                        triggerChanged(context, statusText, trigger, duration, durationIcon);
                    }
                })
                .setNegativeButton(R.string.string_button_cancel, null)
                .show();
    }

    private static void triggerChanged(Context context, TextView statusText, Trigger trigger, EditText duration,
                                       ImageView durationIcon) {
        // An empty field sets duration 0, which hides the icon but keeps its space (INVISIBLE).
        trigger.duration = parseInt(duration.getText().toString(), 0);
        durationIcon.setVisibility(trigger.duration > 0 ? View.VISIBLE : View.INVISIBLE);
        // The label is rebuilt from the trigger after the edit, so it shows what was stored rather
        // than the picker text.
        statusText.setText(trigger.getCurrentValue(context, trigger.getSensor(), trigger));
        HomeUtils.sendUpdateBroadcast(context, 101, MacroEditFragment.TAG);
    }

    /** Writes op and threshold for the chosen entries, in the encoding getCurrentValue reads. */
    private static void applyTrigger(int functionID, Trigger trigger, String[] ops, String[] values, int opIndex, int valueIndex) {
        switch (functionID) {
            case 13:
                // Open and close are offered as operators: sensor value above 0 or equal to 0.
                trigger.op = opIndex == 1 ? "=" : ">";
                return;
            case 44:
                // Operator index 1 with value index 3 stores (1+1)*10 + 3 = 23.
                trigger.threshold = (opIndex + 1) * 10 + valueIndex;
                return;
            case 420:
            case 430:
                if (ops != null) {
                    // The chosen operator text is appended to sunrise or sunset. The threshold is
                    // still set below.
                    trigger.op = (functionID == 420 ? "sunrise" : "sunset") + ops[opIndex];
                }
                break;
            default:
                if (ops != null) {
                    trigger.op = ops[opIndex];
                }
                break;
        }
        // Cases 13 and 44 return above, so only the other functypes reach this step.
        if (values != null) {
            trigger.threshold = thresholdOf(functionID, trigger, values, valueIndex);
        }
    }

    /**
     * Maps a value index to the stored threshold. currentValueIndex runs this backwards, so the
     * two must stay in step.
     */
    private static int thresholdOf(int functionID, Trigger trigger, String[] values, int index) {
        switch (functionID) {
            case 11:
            case -4:
            case 22:
            case 29:
            case 36:
                // Steps of 10: index 3 gives 30.
                return index * 10;
            case 51:
                // Steps of 50: index 2 gives 100.
                return index * 50;
            case 12:
            case 15:
            case 19:
            case 37:
                // The first word of the label is parsed, so a label starting "25 " gives 25, and
                // one with no leading number gives 0.
                return parseInt(values[index].split(" ")[0], 0);
            case 420:
            case 430:
                // Gateways below version 2 count from 1, so index 0 stores 1 there and 0 on newer
                // gateways.
                return Global_Value.GatewayVersionInt >= 2 ? index : index + 1;
            case 31:
                // With only two entries the index itself is stored. With more, entries 0 and 1
                // store 0 and 1, then each step adds 10: index 2 gives 10 and index 3 gives 20.
                if (values.length == 2 || index < 2) {
                    return index;
                }
                return (index - 1) * 10;
            case 45:
                // Index 1 stores 255, and every other index stores itself.
                return index == 1 ? 255 : index;
            default:
                return index;
        }
    }

    /**
     * Reverse of the operator choice in applyTrigger. The default case returns -1 for an op not in
     * the list, and the caller clamps that to 0.
     */
    private static int currentOpIndex(int functionID, Trigger trigger, String[] ops) {
        switch (functionID) {
            case 13:
                return trigger.op.equals("=") ? 1 : 0;
            case 44:
                // threshold 23 gives 23/10 - 1 = 1.
                return trigger.threshold / 10 - 1;
            case 420:
            case 430:
                // An op ending in "-" selects the second operator, and anything else selects the
                // first.
                return trigger.op.endsWith("-") ? 1 : 0;
            default:
                return Arrays.asList(ops).indexOf(trigger.op);
        }
    }

    private static int currentValueIndex(int functionID, Trigger trigger, String[] values) {
        if (functionID == 44) {
            // The last digit of the threshold is the value index, so 23 gives 3.
            return trigger.threshold % 10;
        }
        // Tries each index through thresholdOf and returns the first that reproduces the stored
        // threshold.
        for (int i = 0; i < values.length; i++) {
            if (thresholdOf(functionID, trigger, values, i) == trigger.threshold) {
                return i;
            }
        }
        return 0;
    }

    //==============================================================================================
    // Sensors
    //==============================================================================================

    /** Battery devices take settings only while awake; the hint can be turned off. */
    public static void showWakeupDialog(final Context context) {
        LinearLayout layout = column(context);
        TextView text = new TextView(context);
        text.setText(R.string.dialog_helper_wakeup);
        layout.addView(text);
        final CheckBox dontShow = new CheckBox(context);
        dontShow.setText(R.string.dialog_helper_dont_show);
        layout.addView(dontShow);
        new AlertDialog.Builder(context)
                .setTitle(R.string.string_builder_information)
                .setView(layout)
                .setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unchecked leaves the preference as it was; this dialog never sets it
                        // back to false.
                        if (dontShow.isChecked()) {
                            AppPrefs.setSensorSettingInfo(context, true);
                        }
                    }
                })
                .show();
    }

    /**
     * Sunrise/sunset offset of channel chid in minutes (-120 to +120). The label is rewritten and
     * the sensor screen gets cmd 89 with chid and val.
     */
    public static void showSignedMinutesPickerDialog(final Context context, final TextView statusText, final int chid, int minutes) {
        // There are 241 labels, and the index is minutes + 120: -30 sits at 90, and a stored 150
        // is clamped to the last entry (+120).
        final int max = 120;
        String[] labels = new String[2 * max + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = minutesLabel(context, i - max);
        }
        final NumberPicker picker = picker(context, labels, Math.max(0, Math.min(2 * max, minutes + max)));
        LinearLayout layout = column(context);
        layout.addView(picker);
        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Converts the index back to signed minutes, so index 90 sends -30.
                        int value = picker.getValue() - max;
                        statusText.setText(minutesLabel(context, value));
                        Bundle bundle = new Bundle();
                        bundle.putInt("cmd", 89);
                        bundle.putInt("chid", chid);
                        bundle.putInt("val", value);
                        send(context, SensorDetailFragment.sensorFilterAction, bundle);
                    }
                })
                .setNegativeButton(R.string.string_button_cancel, null)
                .show();
    }

    private static String minutesLabel(Context context, int minutes) {
        // Sign and size are passed separately: -15 formats with "-" and 15, and 0 formats with
        // "+".
        return context.getString(R.string.dialog_helper_minutes, minutes >= 0 ? "+" : "-", Math.abs(minutes));
    }

    //==============================================================================================
    // View helpers
    //==============================================================================================

    private static void send(Context context, String action, Bundle bundle) {
        // A local broadcast reaches only receivers in this app that are registered for exactly
        // this action.
        Intent intent = new Intent(action);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** Runs the check on OK; the dialog stays open until the action dismisses it. */
    private static void onPositive(final AlertDialog dialog, final Runnable action) {
        // The positive button exists only after the dialog is shown, so its listener is replaced
        // in onShow. The replacement skips the automatic dismiss. This must be called before show.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        action.run();
                    }
                });
            }
        });
    }

    private static int dp(Context context, int value) {
        // Rounds to the nearest pixel: 16 dp at density 1.5 gives 24.5, which becomes 24; at
        // density 2 it gives 32.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(context, 16);
        // 16 dp on the sides, 8 dp on top and nothing at the bottom.
        layout.setPadding(pad, pad / 2, pad, 0);
        return layout;
    }

    private static LinearLayout row(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Children are centred vertically in the row.
        layout.setGravity(Gravity.CENTER_VERTICAL);
        return layout;
    }

    private static TextView label(Context context, int textRes) {
        TextView label = new TextView(context);
        label.setText(textRes);
        return label;
    }

    /**
     * Appends the label and then the field to layout, and returns the field so the caller can read
     * it.
     */
    private static EditText addField(Context context, LinearLayout layout, int labelRes, String text, int inputType) {
        layout.addView(label(context, labelRes));
        EditText edit = new EditText(context);
        edit.setInputType(inputType);
        edit.setText(text);
        layout.addView(edit);
        return edit;
    }

    /**
     * An empty array gives a picker whose only value is 0, with no labels. A selected index above
     * the last entry is lowered to it.
     */
    private static NumberPicker picker(Context context, String[] values, int selected) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(0, values.length - 1));
        if (values.length > 0) {
            picker.setDisplayedValues(values);
        }
        picker.setValue(Math.min(selected, Math.max(0, values.length - 1)));
        picker.setWrapSelectorWheel(false);
        // Blocks the picker's own text box, so values can be scrolled to but not typed.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    private static Spinner spinner(Context context, String[] values, int selected) {
        Spinner spinner = new Spinner(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // selected must be a valid position in values.
        spinner.setSelection(selected);
        return spinner;
    }

    /**
     * Trims first, so " 42 " gives 42. Empty, non-numeric or out-of-range text returns fallback.
     */
    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
