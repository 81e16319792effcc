/*
 * onCreate resets the shared Global_Value state, registers two local broadcast receivers, shows
 * MainFragment and starts a CloudConnector. Once a LAN or P2P host is found, the first request
 * goes out, and the replies come back as numbered commands that commandReceiver maps to handler
 * posts, page refreshes, dialogs and orientation changes. Event and status polling are single
 * Runnables on one main-thread handler, and schedule() keeps at most one post of each pending. The
 * static prepareExit and releaseResources work on the live instance and must run in that order:
 * releaseResources clears instance, so a later prepareExit returns early and leaves the receivers
 * registered.
 */
package alnenix.com.Main.MainProgram;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.Toast;

import app.macro.DeviceFragment;
import app.macro.MacroEditFragment;
import app.macro.MacroFragment;
import app.macro.MainFragment;
import app.macro.RoomDetailFragment;
import app.macro.SceneDetailFragment;
import app.macro.SceneFragment;
import app.macro.SettingFragment;
import app.network.CloudConnector;
import app.network.NetworkManager;
import app.sensor.ui.CameraFragment2;
import app.sensor.ui.OnvifFragment;
import app.sensor.ui.RtspCameraFragment;
import app.sensor.ui.SensorDetailFragment;

import com.bluguard.smarthome.R;
import com.camera.live.player.DeviceSdk;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZDeviceInfo;

import alnenix.com.Main.Defined.CameraDevice;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.SensorObservable;
import alnenix.com.Main.Util.AppPrefs;
import alnenix.com.Main.Util.ConfigJsonParser;
import alnenix.com.Main.Util.GPSService;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.DialogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen. It signs in to the gateway named by the uid/username/password extras, starts the
 * reply chain and the event polling, shows MainFragment and carries out the commands sent to the
 * "MainActivity" local broadcast. The push registration it inherits runs once the gateway's
 * registered devices are known (cmd 14).
 */
public class MainActivity extends GcmRegistrar {
    /**
     * The fragment in android.R.id.content; screens added over it hide it.
     */
    public static Fragment mainFragment;
    /**
     * Starts as mainFragment in onCreate.
     */
    public static Fragment contentFragment;
    /**
     * Set by the web file chooser, answered by the result of request 800.
     */
    public static ValueCallback<Uri[]> fileChooserCallback;

    /**
     * The live activity for the static exit methods. It is set in onCreate and cleared by
     * releaseResources, so each cleanup step runs at most once per session.
     */
    private static MainActivity instance;

    /**
     * Delays in milliseconds for handler.postDelayed. Event polls run 1 s apart after a handled
     * batch, and 3 s apart after a failure, a held-back batch or a status poll.
     */
    private static final int EVENT_INTERVAL = 1000;
    private static final int RETRY_INTERVAL = 3000;
    /**
     * Request code for the background chooser, matched in onActivityResult.
     */
    private static final int REQUEST_BACKGROUND = 65;
    /**
     * The EZVIZ list is read in pages of this size; another page is fetched only while every page
     * so far came back full.
     */
    private static final int EZ_PAGE_SIZE = 20;

    /**
     * Bound to the main looper, so polls run on the UI thread and prepareExit can drop every
     * pending post with one call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CloudConnector connector;
    private EventProcessor eventProcessor;
    /**
     * Set only by prepareExit; schedule and the connection-failure dialog check it, so a late
     * reply cannot restart polling or open a dialog after exit.
     */
    private boolean exiting = false;

    /**
     * Asks for the events after the last one handled.
     */
    private final Runnable eventRequest = new Runnable() {
        @Override
        public void run() {
            NetworkManager.requestEvent(MainActivity.this, Global_Value.currentSeq);
        }
    };

    private final Runnable updateStatusRequest = new Runnable() {
        @Override
        public void run() {
            NetworkManager.requestUpdateStatus(MainActivity.this);
        }
    };

    /**
     * A pending run of the same task is replaced, so two triggers close together send one request.
     */
    private void schedule(Runnable task, long delay) {
        handler.removeCallbacks(task);
        // After prepareExit the earlier post is still removed, but nothing new is queued.
        if (!exiting) {
            handler.postDelayed(task, delay);
        }
    }

    /**
     * An event reply arrived. EventProcessor answers a handled batch with cmd 10, which replaces
     * this; a batch it holds back (a Z-Wave error still showing) sends none, so ask again later.
     */
    private final BroadcastReceiver eventReplyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other codes on "EventReceiver" are ignored here.
            if (intent.getIntExtra("cmd", 0) == 12) {
                schedule(eventRequest, RETRY_INTERVAL);
            }
        }
    };

    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // SceneFragment sends an empty bundle when its camera collapses; that reads as 0.
            int cmd = extras != null ? extras.getInt("cmd") : 0;
            // cmd is nonzero only when extras exist, so the cases below that read extras never see
            // null.
            switch (cmd) {
                case 4:
                    confirmFirmwareUpdate();
                    break;
                case 5:
                    DialogHelper.showUpdateInfo(MainActivity.this, extras.getString("msg"));
                    // Status polling goes on until a reply stops reposting this.
                    schedule(updateStatusRequest, RETRY_INTERVAL);
                    break;
                case 52:
                    // The gateway does not answer while it installs; keep asking for the status.
                    schedule(updateStatusRequest, RETRY_INTERVAL);
                    break;
                case 10:
                case 266:
                    // If a 3 s retry from eventReplyReceiver is pending, it is dropped, and the
                    // next poll goes out 1 s from now instead.
                    schedule(eventRequest, EVENT_INTERVAL);
                    break;
                case 49:
                    // The count only grows here, and polling retries every 3 s whatever its value.
                    Global_Value.eventFailCount++;
                    schedule(eventRequest, RETRY_INTERVAL);
                    break;
                case 252:
                    // First full configuration parsed: the event polling starts.
                    onGatewayAnswered();
                    // Delay 0: the first poll goes out on the next handler turn, replacing any
                    // pending one.
                    schedule(eventRequest, 0);
                    break;
                case 202:
                    // Before the first event batch this continues the start-up chain; later it
                    // refreshes the sensors and ends with cmd 41.
                    onGatewayAnswered();
                    // The last argument is true only until the first event batch sets
                    // IsInitialized.
                    ConfigJsonParser.updateSensors(MainActivity.this, Global_Value.interfaces, !Global_Value.IsInitialized);
                    break;
                case 204:
                    onGatewayAnswered();
                    break;
                case 14:
                    // Runs the inherited push registration.
                    register();
                    break;
                case 77:
                    // The user data's scene order has arrived.
                    SceneFragment.updateTargetScenes(MainActivity.this);
                    // Both pages redraw with the new scene order, but only after initialization.
                    refreshPages();
                    break;
                case 206:
                    // The target names were reloaded: the sensors take them before the pages redraw.
                    Global_Value.sSensorObservable.changeAllSensorName(MainActivity.this);
                    refreshPages();
                    break;
                case 41:
                case 96:
                case 207:
                case 233:
                    refreshPages();
                    break;
                case 277:
                    ConfigJsonParser.filterByUserPermissions(MainActivity.this);
                    break;
                case 27:
                case 265:
                    // "length" is used as the Toast duration; a missing value reads 0, which is
                    // Toast.LENGTH_SHORT.
                    Toast.makeText(MainActivity.this, extras.getString("msg"), extras.getInt("length")).show();
                    break;
                case 275:
                    Toast.makeText(MainActivity.this, R.string.ez_err_network, Toast.LENGTH_SHORT).show();
                    break;
                case 61:
                    logout();
                    break;
                case 65:
                    pickBackground();
                    break;
                case 71:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case 74:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case 73:
                    // UNSPECIFIED lifts the lock set by 71 or 74 and lets the system choose again.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    break;
                case 280:
                    // The flag and preference are saved before the device list is loaded.
                    setEzvizLogin(true);
                    loadEzvizDevices();
                    break;
                case 281:
                    setEzvizLogin(false);
                    break;
            }
        }
    };

    private void onGatewayAnswered() {
        // The connect timeout also runs after a LAN address is used directly, so it ends only
        // once the gateway has answered.
        if (connector != null) {
            connector.cancelTimeout();
        }
    }

    private void sendFirstRequests() {
        // The first request depends on this flag; either way, its reply continues the chain
        // through commandReceiver.
        if (Global_Value.UseJsonGetUpdate) {
            NetworkManager.requestFirmwareUpdate(this);
        } else {
            NetworkManager.requestSwVersion(this);
        }
    }

    private void connect(String uid, String username, String password) {
        // The credentials go to NetworkManager before the connector starts.
        NetworkManager.username = username;
        NetworkManager.password = password;
        CloudConnector.ConnectCallback callback = new CloudConnector.ConnectCallback() {
            @Override
            public void onLanFound(final String ip) {
                onHostFound(ip);
            }

            @Override
            public void onP2PFound(final String via) {
                onHostFound(via);
            }

            @Override
            public void onAllFailed() {
                // The dialog is shown on the UI thread, and only if the activity is not exiting.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!exiting) {
                            DialogHelper.showConnectionDialog(MainActivity.this, R.string.string_message_login_error, "connect_error",
                                    R.string.string_builder_information, R.string.string_button_ok, R.string.string_button_cancel);
                        }
                    }
                });
            }
        };
        connector = new CloudConnector(callback, username, password, uid);
        connector.connect(this);
    }

    private void onHostFound(final String host) {
        // setHost runs before sendFirstRequests, so the first request goes to the host that was
        // just found.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NetworkManager.setHost(host);
                sendFirstRequests();
            }
        });
    }

    private void refreshPages() {
        // The pages exist only after the first event batch.
        if (!Global_Value.IsInitialized) {
            return;
        }
        // Tells the device page (update 100) and the scene page (update 1) to redraw.
        HomeUtils.sendUpdateBroadcast(this, 100, DeviceFragment.actionName);
        HomeUtils.sendUpdateBroadcast(this, 1, SceneFragment.ACTION_SCENE);
    }

    private void confirmFirmwareUpdate() {
        // OK sends the update request; Cancel only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.string_builder_information)
                .setMessage(R.string.string_message_update_firmware)
                .setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NetworkManager.requestUpdate(MainActivity.this);
                    }
                })
                .setNegativeButton(R.string.string_button_cancel, null)
                .show();
    }

    /** The signed-in EZVIZ account's cameras, read page by page off the main thread; the device tab shows them. */
    private void loadEzvizDevices() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<EZDeviceInfo> devices = new ArrayList<>();
                try {
                    // Say the account has 47 cameras. Pages of 20 and 20 keep size equal to page ×
                    // 20, the third page brings 7, and size 47 is not 60, so the loop ends. With
                    // exactly 40, a third page is requested and comes back empty, and the break
                    // ends the loop.
                    for (int page = 0; devices.size() == page * EZ_PAGE_SIZE; page++) {
                        List<EZDeviceInfo> list = DeviceSdk.getInstance().getDeviceList(page, EZ_PAGE_SIZE);
                        if (list == null || list.isEmpty()) {
                            break;
                        }
                        devices.addAll(list);
                    }
                } catch (BaseException e) {
                    e.printStackTrace();
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The shared list is swapped on the UI thread only, then the device page
                        // is told to redraw.
                        Global_Value.ezDeviceInfos.clear();
                        Global_Value.ezDeviceInfos.addAll(devices);
                        HomeUtils.sendUpdateBroadcast(MainActivity.this, 100, DeviceFragment.actionName);
                    }
                });
            }
        }).start();
    }

    private void setEzvizLogin(boolean login) {
        Global_Value.ezvizHasLogin = login;
        AppPrefs.setEzLogin(this, login);
        Bundle bundle = new Bundle();
        // SettingFragment reads a string "cmd" here, not the int used on the "MainActivity"
        // action.
        bundle.putString("cmd", login ? "EZVIZ_LOGIN" : "EZVIZ_LOGOUT");
        Intent intent = new Intent(SettingFragment.ACTION_NAME);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Takes a photo or picks an image for the main background.
     */
    private void pickBackground() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        Intent chooser = Intent.createChooser(pick, null);
        // Offers camera capture next to the content pickers in one chooser.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        startActivityForResult(chooser, REQUEST_BACKGROUND);
    }

    private void saveBackground(Intent data) {
        try {
            Bitmap bitmap;
            // A picked image comes back as a Uri. A camera capture without EXTRA_OUTPUT returns
            // only a thumbnail bitmap in the "data" extra.
            if (data.getData() != null) {
                InputStream in = getContentResolver().openInputStream(data.getData());
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } else {
                bitmap = (Bitmap) data.getExtras().get("data");
            }
            // Each save overwrites background.jpg in the app's private files directory.
            File file = new File(getFilesDir(), "background.jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            AppPrefs.setStringPref(this, "IMG_URI", file.getAbsolutePath());
            // The preference is updated only after the file is written, then MainFragment is told
            // with cmd 65 to load it.
            HomeUtils.sendCommandBroadcast(this, 65, MainFragment.actionName);
        } catch (Exception e) {
            // Any failure (an unreadable stream, a null bitmap, an IO error) is only printed; if
            // it happens before setStringPref, the stored path stays as it was.
            e.printStackTrace();
        }
    }

    private void logout() {
        prepareExit();
        releaseResources();
        startActivity(new Intent(this, LoginActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // finish() leads to onDestroy, which finds instance null and skips a second cleanup.
        finish();
    }

    /**
     * Stops the polling, the timers and the broadcasts this activity receives.
     */
    public static void prepareExit() {
        MainActivity activity = instance;
        if (activity == null) {
            return;
        }
        activity.exiting = true;
        // Drops the pending event and status polls along with any other post on this handler.
        activity.handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(activity.commandReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(activity.eventReplyReceiver);
        if (activity.eventProcessor != null) {
            // The EventProcessor's own receiver goes too, and the field is nulled so it is
            // unregistered only once.
            activity.eventProcessor.unregisterReceiver(activity);
            activity.eventProcessor = null;
        }
        if (activity.connector != null) {
            activity.connector.cancelTimeout();
        }
    }

    /**
     * Closes the gateway connection and the cameras and clears the session state, so the next
     * sign-in starts from the beginning.
     */
    public static void releaseResources() {
        MainActivity activity = instance;
        if (activity == null) {
            return;
        }
        // Cleared first, so a repeated call returns at once.
        instance = null;
        if (activity.connector != null) {
            activity.connector.disconnect();
            activity.connector = null;
        }
        for (CameraDevice cameraDevice : Global_Value.sCameraDevices) {
            // Every camera is stopped before Global_Value.Clear, which comes after this loop over
            // sCameraDevices.
            cameraDevice.stopP2PCameraInThread(false);
        }
        // Resets the shared session state, so the next sign-in starts from defaults.
        Global_Value.Clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        // Started without extras (LoginActivity, once initialized), the current gateway is used.
        String uid = Global_Value.gatewayInfo.uid;
        String username = Global_Value.gatewayInfo.userName;
        String password = Global_Value.gatewayInfo.password;
        Bundle extras = getIntent().getExtras();
        // When "uid" is present, all three values come from the extras; a missing username or
        // password then reads as null.
        if (extras != null && extras.containsKey("uid")) {
            uid = extras.getString("uid");
            username = extras.getString("username");
            password = extras.getString("password");
        }

        // The speed-test mode is chosen on the login screen for this sign-in, so it outlives the reset.
        Boolean speedTest = Global_Value.connectSpeedTest;
        // Wipes whatever a previous session left before this one registers anything.
        Global_Value.Clear();
        Global_Value.connectSpeedTest = speedTest;
        // A new observable is created after Clear.
        Global_Value.sSensorObservable = new SensorObservable();
        eventProcessor = new EventProcessor(this);
        // Both receivers are registered before connect, so no reply can arrive unheard.
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReplyReceiver, new IntentFilter("EventReceiver"));
        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, new IntentFilter("MainActivity"));

        mainFragment = new MainFragment();
        contentFragment = mainFragment;
        getFragmentManager().beginTransaction().replace(android.R.id.content, mainFragment).commit();

        connect(uid, username, password);
    }

    @Override
    public void onDestroy() {
        // Only the current instance cleans up. After logout, instance is already null, and once a
        // newer MainActivity has set instance, destroying the older one leaves that session
        // running.
        if (instance == this) {
            prepareExit();
            releaseResources();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 800:
                if (fileChooserCallback != null) {
                    // parseResult turns the result into the Uri array the web page expects; the
                    // callback is then cleared, so each chooser gets one answer.
                    fileChooserCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    fileChooserCallback = null;
                }
                break;
            case REQUEST_BACKGROUND:
                // A cancelled chooser or camera returns no data, and nothing is saved.
                if (resultCode == RESULT_OK && data != null) {
                    saveBackground(data);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An undefined orientation leaves landScapeMode unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Global_Value.landScapeMode = true;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Global_Value.landScapeMode = false;
        }

        // Sent after landScapeMode is updated. Screens read either "cmd" or "update".
        String[] actions = {MainFragment.actionName, DeviceFragment.actionName, SceneFragment.ACTION_SCENE,
                MacroFragment.updateAction, MacroEditFragment.TAG, RoomDetailFragment.ACTION_ROOM_DETAIL,
                SceneDetailFragment.TAG, SensorDetailFragment.sensorFilterAction, CameraFragment2.FRAGMENT_TAG,
                OnvifFragment.TAG, RtspCameraFragment.tag};
        for (String action : actions) {
            Bundle bundle = new Bundle();
            // Both keys carry 78, so each screen sees it whichever key it reads.
            bundle.putInt("cmd", 78);
            bundle.putInt("update", 78);
            Intent intent = new Intent(action);
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        Bundle bundle = new Bundle();
        bundle.putString("cmd", "ORIENTATION_UPDARTE");
        Intent intent = new Intent(SettingFragment.ACTION_NAME);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 500 (camera, for the background photo) and 300 (location, for the gateway's coordinates)
     * carry on with what was asked for. For 100 (microphone) the camera screen checks again on
     * the next talk tap.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int grantResults[]) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission is checked; an empty result (the request was interrupted)
        // counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode) {
            case 500:
                if (granted) {
                    pickBackground();
                }
                break;
            case 300:
                if (granted) {
                    // The location service starts only after the grant.
                    startService(new Intent(this, GPSService.class));
                }
                break;
        }
    }
}
