/*
 * Runs the gateway login screen. It builds and rescales the form, fills it from saved preferences,
 * and then either logs in at once (when the saved direct-login flag or
 * Global_Value.loginFromWizard is set) or waits for the login button, which saves the four fields
 * and starts MainActivity. onCreateView binds every view field, and onActivityCreated then runs
 * the setup helpers in a fixed order, so each helper expects those fields to be set. The UID can
 * also come from a LAN search, a QR scan, or a saved-gateway chooser dialog backed by
 * GatewayAdapter, and hidden gestures (label taps, a shake, long presses) unlock extra tools.
 * State is shared through static fields of Global_Value and NetworkManager, and a local broadcast
 * receiver, registered only between onResume and onPause, lets other code trigger a delete, a
 * timeout cancel, the backup dialog or a re-layout.
 */
package app.macro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bluguard.smarthome.R;

import app.network.CloudConnector;
import app.network.DeviceSearcher;
import app.network.NetworkManager;
import app.network.PlaceholderProvider;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import alnenix.com.Main.Defined.GatewayInfo;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.RegisterDevice;
import alnenix.com.Main.Defined.TutkDeviceModel;
import alnenix.com.Main.MainProgram.MainActivity;
import alnenix.com.Main.Util.AppPrefs;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.Wizard.WizardActivity;
import alnenix.com.Main.view.DialogHelper;
import alnenix.com.Main.view.ScrollingImageView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class LoginFragment extends Fragment {

    public static ProgressDialog loadingDialog;
    /**
     * These three flags are set by taps on the name, account and password labels, or all at once
     * by a shake; resetUnlockState turns on Global_Value.connectSpeedTest only when all three are
     * true.
     */
    private Boolean nameTapped = false;
    private Boolean accountTapped = false;
    private Boolean passwordTapped = false;
    /**
     * The single five-second search timer started by startSearchTimeout; cancelTimeout stops it
     * and nulls it, so at most one runs at a time.
     */
    private CountDownTimer timeoutTimer;
    /**
     * True from the moment showGatewayChooser shows its dialog until the dialog's dismiss listener
     * fires; the shake handler reads it to choose between the backup flow and the unlock.
     */
    public Boolean gatewayDialogShowing = false;
    /**
     * The action that commandReceiver is registered under in onResume; senders must use this
     * action and put an int extra named cmd.
     */
    public static String filterAction = "LoginFragment";
    /**
     * Replaced with a new adapter on every keystroke in the chooser's search box, and then set on
     * gatewayGrid again.
     */
    private GatewayAdapter gatewayAdapter;
    private GridView gatewayGrid;
    public EditText searchEdit;
    private ImageView guideImage, guideLandImage;
    private AlertDialog gatewayDialog;
    /**
     * Created anew by each startShakeDetection call; resetUnlockState and onPause unregister it
     * through sensorManager.
     */
    SensorEventListener shakeListener;
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Saved gateways, reloaded from GatewayInfo storage each time the chooser opens; deleteGateway
     * removes the entry at selectedIndex, so selectedIndex must be a valid index into this list.
     */
    public ArrayList<GatewayInfo> gateways = new ArrayList<GatewayInfo>();
    public int selectedIndex = 0;
    private LinearLayout backgroundLayout, textLayout, loginLayout, emptyLayout;
    private RelativeLayout logoLayoutLand, logoLayout;
    /**
     * Cached by callers of getRegistrationId, which returns this field unchanged once it is
     * non-null, even when it is an empty string.
     */
    public String registrationId;
    /**
     * Counts taps on the name label; from the tenth tap on, each tap installs a long-press handler
     * that swaps in another fragment.
     */
    public int tapCount = 0;
    private NavigationView navView;
    private TextView uidLabel, nameLabel, accountLabel, passwordLabel, loginButton;
    private ImageView logoImage, logoLandImage, lanSearchImage, qrScanImage, eyeImage;
    private EditText uidEdit, nameEdit, accountEdit, passwordEdit;
    private DrawerLayout drawerLayout;
    /**
     * Set by a shake while the chooser is open. When true, requestStoragePermission (if permission
     * is already held) or command 242 opens the backup dialog, and command 242 also clears it.
     */
    private Boolean storagePermissionPending = false;
    /**
     * Shared by the LAN search progress and dismissProgress; it is nulled only when it was still
     * showing at dismissal.
     */
    public ProgressDialog searchDialog;
    /**
     * Assigned only by connectGateway; disconnectAndClear and command 230 use it, so they depend
     * on connectGateway having run first.
     */
    public CloudConnector loginTask;
    public DeviceSearcher lanSearcher;
    public PlaceholderProvider connectTester;
    private ScrollingImageView scrollingImage;

    /**
     * Nulling the field lets startSearchTimeout and dismissSearchProgress call this repeatedly
     * without acting on a timer that has already been cancelled.
     */
    private void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * If write-external-storage permission is missing, it asks for it and returns at once; the
     * answer goes to the activity's permission callback, not here. Only when the permission is
     * already held and a shake has set storagePermissionPending does it open the backup dialog
     * directly. On the call from onActivityCreated the flag is still false, so only the request
     * can happen there.
     */
    private void requestStoragePermission() {
        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            return;
        }
        if (storagePermissionPending) {
            showBackupDialog();
        }
    }

    /**
     * Looking up the app's own package should not fail; if it does, the checked exception is
     * rethrown as an unchecked one, so callers need no try block.
     */
    private static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Encodes the UID field's text as a 512x512 QR matrix with ZXing, then copies it into an
     * RGB_565 bitmap, black for set modules and white for the rest. That is 262,144 setPixel calls
     * for a full-size matrix. On a WriterException it only prints the stack trace and leaves the
     * image view unchanged.
     */
    private void drawQrCode(ImageView imageView) {
        int width = 512;
        int height = 512;
        com.google.zxing.qrcode.QRCodeWriter qrCodeWriter = new com.google.zxing.qrcode.QRCodeWriter();
        try {
            com.google.zxing.common.BitMatrix qrCodeBitMatrix = qrCodeWriter.encode(uidEdit.getText().toString(), com.google.zxing.BarcodeFormat.QR_CODE, width, height);
            int imagewidth = qrCodeBitMatrix.getWidth();
            int imageheight = qrCodeBitMatrix.getHeight();
            // The bitmap takes the matrix's own dimensions rather than the requested ones, so the
            // loops below never index outside the matrix.
            Bitmap bmp = Bitmap.createBitmap(imagewidth, imageheight, Bitmap.Config.RGB_565);
            for (int x = 0; x < imagewidth; x++) {
                for (int y = 0; y < imageheight; y++) {
                    bmp.setPixel(x, y, qrCodeBitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            imageView.setImageBitmap(bmp);
        } catch (com.google.zxing.WriterException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes every space from uid, stores the current display rotation in Global_Value.rotation,
     * and starts MainActivity with uid, password and username extras. It then finishes the host
     * activity, so the login screen does not stay in the back stack. For example, " AB 12 "
     * becomes "AB12"; username and password are passed unchanged.
     */
    @SuppressLint("WrongConstant")
    private void enterMainActivity(String uid, String username, String password) {
        uid = uid.replace(" ", "");
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Global_Value.rotation = wm.getDefaultDisplay().getRotation();
        Intent intent = new Intent(getActivity(), MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("password", password);
        bundle.putString("username", username);
        intent.putExtras(bundle);
        startActivity(intent);
        // The fade transition is applied right after startActivity so that it governs this switch.
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        getActivity().finish();
    }

    /**
     * Rescales the form to the screen through HomeUtils. Each size and margin is multiplied by the
     * density truncated to an int before it goes to scaleDimension, and each text size is first
     * divided by the font scale. For example, a density of 2.625 is truncated to 2, so a 100-unit
     * logo width enters scaleDimension as 200. The current values are read and scaled in place, so
     * every call scales them again; here it runs once, from onActivityCreated.
     */
    private void scaleLayouts() {

        ViewGroup.LayoutParams logoParams = logoImage.getLayoutParams();
        ViewGroup.LayoutParams logoLandParams = logoLandImage.getLayoutParams();
        ViewGroup.LayoutParams guideParams = guideImage.getLayoutParams();
        ViewGroup.LayoutParams guideLandParams = guideLandImage.getLayoutParams();
        logoParams.width = HomeUtils.scaleDimension(getActivity(), (logoParams.width * (int) HomeUtils.getDensity(getActivity())));
        logoParams.height = HomeUtils.scaleDimension(getActivity(), (logoParams.height * (int) HomeUtils.getDensity(getActivity())));
        logoImage.setLayoutParams(logoParams);
        logoLandParams.width = HomeUtils.scaleDimension(getActivity(), (logoLandParams.width * (int) HomeUtils.getDensity(getActivity())));
        logoLandParams.height = HomeUtils.scaleDimension(getActivity(), (logoLandParams.height * (int) HomeUtils.getDensity(getActivity())));
        logoLandImage.setLayoutParams(logoLandParams);
        guideParams.width = HomeUtils.scaleDimension(getActivity(), (guideParams.width * (int) HomeUtils.getDensity(getActivity())));
        guideParams.height = HomeUtils.scaleDimension(getActivity(), (guideParams.height * (int) HomeUtils.getDensity(getActivity())));
        guideImage.setLayoutParams(guideParams);
        guideLandParams.width = HomeUtils.scaleDimension(getActivity(), (guideLandParams.width * (int) HomeUtils.getDensity(getActivity())));
        guideLandParams.height = HomeUtils.scaleDimension(getActivity(), (guideLandParams.height * (int) HomeUtils.getDensity(getActivity())));
        guideLandImage.setLayoutParams(guideLandParams);

        // scale login layout
        HomeUtils.scaleImagePadding(getActivity(), lanSearchImage);
        HomeUtils.scaleImagePadding(getActivity(), qrScanImage);
        HomeUtils.scaleLayoutPadding(getActivity(), textLayout);
        HomeUtils.scaleLayoutPadding(getActivity(), loginLayout);

        // set label text size
        uidLabel.setTextSize(HomeUtils.scaleDimension(getActivity(), (int) (uidLabel.getTextSize() / HomeUtils.getFontScale(getActivity()))));
        nameLabel.setTextSize(HomeUtils.scaleDimension(getActivity(), (int) (nameLabel.getTextSize() / HomeUtils.getFontScale(getActivity()))));
        accountLabel.setTextSize(HomeUtils.scaleDimension(getActivity(), (int) (accountLabel.getTextSize() / HomeUtils.getFontScale(getActivity()))));
        passwordLabel.setTextSize(HomeUtils.scaleDimension(getActivity(), (int) (passwordLabel.getTextSize() / HomeUtils.getFontScale(getActivity()))));

        // set edit text size
        uidEdit.setTextSize(HomeUtils.scaleDimension(getActivity(), (int) (uidEdit.getTextSize() / HomeUtils.getFontScale(getActivity()))));
        nameEdit.setTextSize(HomeUtils.scaleDimension(getActivity(), (int) (nameEdit.getTextSize() / HomeUtils.getFontScale(getActivity()))));
        accountEdit.setTextSize(HomeUtils.scaleDimension(getActivity(), (int) (accountEdit.getTextSize() / HomeUtils.getFontScale(getActivity()))));
        passwordEdit.setTextSize(HomeUtils.scaleDimension(getActivity(), (int) (passwordEdit.getTextSize() / HomeUtils.getFontScale(getActivity()))));

        // set login button
        loginButton.setTextSize(HomeUtils.scaleDimension(getActivity(), (int) (loginButton.getTextSize() / HomeUtils.getFontScale(getActivity()))));
        // Only the login button is guarded against missing layout params; the other views here are
        // read without a null check.
        if (loginButton.getLayoutParams() != null) {
            HomeUtils.scaleViewSize(getActivity(), loginButton);
        }

        // The cast requires the UID field to sit in a LinearLayout. One params object with scaled
        // margins is then set on all four fields, so they share it from here on, and a later
        // change to one field's params changes all four.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) uidEdit.getLayoutParams();
        layoutParams.setMargins(
                HomeUtils.scaleDimension(getActivity(), (layoutParams.leftMargin * (int) HomeUtils.getDensity(getActivity()))),
                HomeUtils.scaleDimension(getActivity(), (layoutParams.topMargin * (int) HomeUtils.getDensity(getActivity()))),
                HomeUtils.scaleDimension(getActivity(), (layoutParams.rightMargin * (int) HomeUtils.getDensity(getActivity()))),
                HomeUtils.scaleDimension(getActivity(), (layoutParams.bottomMargin * (int) HomeUtils.getDensity(getActivity()))));
        uidEdit.setLayoutParams(layoutParams);
        nameEdit.setLayoutParams(layoutParams);
        accountEdit.setLayoutParams(layoutParams);
        passwordEdit.setLayoutParams(layoutParams);

        // password view
        HomeUtils.scaleImagePadding(getActivity(), eyeImage);
    }

    /**
     * Does nothing unless the Global_Value flag checked first is set. When it is, it hides both
     * guide images and, after the next layout pass, enlarges the portrait logo to three times and
     * the landscape logo to twice its measured size, centred in its parent. Each listener removes
     * itself after its first run, so the enlargement does not compound on later layout passes.
     */
    private void setupLogoLayout() {
        if (!Global_Value.forBluguard) {
            return;
        }
        guideImage.setVisibility(View.GONE);
        guideLandImage.setVisibility(View.GONE);


        ViewTreeObserver observerLl = logoImage.getViewTreeObserver();
        observerLl.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                int w, h;
                h = logoImage.getHeight();
                w = logoImage.getWidth();

                // A view set to GONE measures 0, and the orientation code hides one of the two
                // logo layouts, so the size is taken from the other logo. For example, a 0x0
                // portrait logo next to a 120x40 landscape logo becomes 360x120.
                if (h == 0 || w == 0) {
                    // fall back to the other logo's size
                    h = logoLandImage.getHeight();
                    w = logoLandImage.getWidth();
                }

                // These new params replace the ones from the layout file, dropping any margins or
                // rules it set; only centring in the parent is added back.
                RelativeLayout.LayoutParams lp =
                        new RelativeLayout.LayoutParams(w * 3, h * 3);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);

                logoImage.setLayoutParams(lp);

                ViewTreeObserver obs = logoImage.getViewTreeObserver();
                obs.removeOnGlobalLayoutListener(this);
            }
        });

        ViewTreeObserver observerland = logoLandImage.getViewTreeObserver();
        observerland.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int w, h;
                h = logoLandImage.getHeight();
                w = logoLandImage.getWidth();

                // Same fallback as the portrait logo, with a factor of two: a 0x0 landscape logo
                // beside a 120x40 portrait logo becomes 240x80.
                if (h == 0 || w == 0) {
                    // fall back to the other logo's size
                    h = logoImage.getHeight();
                    w = logoImage.getWidth();
                }

                RelativeLayout.LayoutParams lp =
                        new RelativeLayout.LayoutParams(w * 2, h * 2);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                logoLandImage.setLayoutParams(lp);

                ViewTreeObserver obs = logoLandImage.getViewTreeObserver();
                obs.removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Checks Google Play services availability, not a runtime permission; it returns true only
     * when the result code is 0 (success). restoreSavedLogin uses it to decide whether to build a
     * RegisterDevice.
     */
    private boolean isPermissionGranted() {
        return com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == 0;
    }

    /**
     * Only in landscape: sizes the LAN-search and QR icons to 27 density units, shows the
     * landscape logo layout and the empty layout, hides the portrait logo layout, and records
     * landscape in Global_Value.landScapeMode. For example, a density of 3.0 gives 81-pixel icons.
     * Portrait keeps the inflated layout here; onResume's applyOrientationLayout covers both
     * orientations later.
     */
    private void adjustLandscapeLayout() {
        if (getOrientation() != Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        int height = (int) (HomeUtils.getDensity(getActivity()) * 27);
        lanSearchImage.getLayoutParams().height = height;
        lanSearchImage.getLayoutParams().width = height;
        qrScanImage.getLayoutParams().height = height;
        qrScanImage.getLayoutParams().width = height;

        logoLayoutLand.setVisibility(View.VISIBLE);
        logoLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);

        Global_Value.landScapeMode = true;
    }

    /**
     * When the name, account and password labels have all been tapped (in any order, or all at
     * once by a shake) and the unlock is still off, it sets Global_Value.connectSpeedTest and
     * turns the login button's text blue for 100 ms, then black. Every call also unregisters the
     * shake listener when a sensor manager exists, so any label tap ends shake detection. The flag
     * is static and is not cleared here.
     */
    private void resetUnlockState() {
        if (nameTapped && accountTapped && passwordTapped && !Global_Value.connectSpeedTest) {
            Global_Value.connectSpeedTest = true;
            loginButton.setTextColor(getActivity().getResources().getColor(R.color.colorBlue));
            // A Handler created without a looper argument binds to the calling thread's looper;
            // every caller shown here runs on the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginButton.setTextColor(Color.parseColor("#000000"));
                }
            }, 100);

        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(shakeListener);
        }

    }

    /**
     * Empties the name, account and password fields, keeps the UID, and focuses the name field.
     * The work is posted through runOnUiThread, so callers on any thread can use it. It runs after
     * a UID arrives from the LAN search or a QR scan, so credentials from another gateway are not
     * kept.
     */
    private void clearLoginFields() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                accountEdit.setText("");
                nameEdit.setText("");
                passwordEdit.setText("");
                nameEdit.requestFocus();
            }
        });
    }

    /**
     * Stops the search timeout as well as closing the progress dialog; dismissProgress closes only
     * the dialog.
     */
    private void dismissSearchProgress() {
        cancelTimeout();

        if (searchDialog != null && searchDialog.isShowing()) {
            searchDialog.dismiss();
            searchDialog = null;
        }
    }

    /**
     * Leaves the search timer running; when the timer fires, dismissSearchProgress runs and finds
     * nothing left to close.
     */
    private void dismissProgress() {
        if (searchDialog != null && searchDialog.isShowing()) {
            searchDialog.dismiss();
            searchDialog = null;
        }
    }

    /**
     * The device's ID from secure settings; restoreSavedLogin stores it in Global_Value.androidID.
     */
    private String getAndroidId() {
        return Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * A private preferences file named after MainActivity's simple class name; any code that opens
     * the same name reads the same store.
     */
    private SharedPreferences getPrefs() {
        return getActivity().getSharedPreferences(
                MainActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    private int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * Stores the Android ID and builds a RegisterDevice when Play services is available. It then
     * creates the LAN searcher, whose callbacks drive the search dialog, and fills the four fields
     * from AppPrefs. It may leave the screen at once through enterMainActivity, and it then
     * applies the background and icon styling. It must run before bindListeners, because the LAN
     * icon's click handler uses lanSearcher.
     */
    private void restoreSavedLogin() {
        Global_Value.androidID = getAndroidId();

        if (isPermissionGranted()) {
            registrationId = getRegistrationId();
            Global_Value.mRegisteredDevice = new RegisterDevice(getActivity(), registrationId);
        }

        // Search callbacks may arrive off the UI thread, so each UI change is posted with
        // runOnUiThread; onUidsFound also returns early once the fragment is detached from its
        // activity.
        lanSearcher = new DeviceSearcher(new DeviceSearcher.SearchListener() {
            @Override
            public void onSearchStart() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startLanSearch();
                    }
                });
            }

            @Override
            public void onDevicesFound(ArrayList<TutkDeviceModel> models) {
            }

            @Override
            public void onUidsFound(final ArrayList<String> uids) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissSearchProgress();
                        // An empty result only shows a toast. Otherwise the user picks one UID
                        // from a single-choice list with nothing preselected, which is what the
                        // index -1 means.
                        if (uids.size() == 0) {
                            Toast.makeText(getActivity(), R.string.string_message_research,
                                    Toast.LENGTH_SHORT).show();
                        } else {

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.string_button_lan_search);
                            builder.setSingleChoiceItems(uids.toArray(new String[uids.size()]),
                                    -1, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // which is the tapped row's position in the same list
                                            // that built the choices, so it always matches the UID
                                            // shown.
                                            final String selectedUid = uids.get(which);
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The UID is set first and the other fields are
                                                    // cleared after it, so the form then holds only the
                                                    // newly chosen gateway's UID.
                                                    uidEdit.setText(selectedUid);
                                                    clearLoginFields();
                                                }
                                            });
                                            dialog.dismiss();
                                        }
                                    });
                            builder.setNegativeButton(R.string.string_button_cancel, null);
                            builder.create().show();
                        }
                    }
                });
            }
        });


        //set image background
        HomeUtils.applyBackground(getActivity(), backgroundLayout, true);
        //set login data
        uidEdit.setText(AppPrefs.getUid(getActivity()));
        nameEdit.setText(AppPrefs.getGatewayName(getActivity()));
        accountEdit.setText(AppPrefs.getAccount(getActivity()));
        passwordEdit.setText(AppPrefs.getPassword(getActivity()));

        // When Global_Value.userFunc is set, the guide images and the LAN search icon are hidden;
        // the login button clears this flag for one special account name.
        if (Global_Value.userFunc) {
            guideImage.setVisibility(View.GONE);
            guideLandImage.setVisibility(View.GONE);
            lanSearchImage.setVisibility(View.GONE);

        }
        // log in directly with the saved data
        boolean rememberPassword = false;
        // A failure while reading the direct-login flag is only printed, and the flag stays false,
        // so the form stays on screen.
        try {
            rememberPassword = AppPrefs.getDirLoginFlag(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs in with the fields just loaded from preferences. Unlike the login button, it does
        // not check for empty fields. GatewayInfo receives the stored account unchanged.
        if (rememberPassword || Global_Value.loginFromWizard) {
            GatewayInfo.setCurrentGatewayInfo(getActivity(), uidEdit.getText().toString(),
                    nameEdit.getText().toString(), accountEdit.getText().toString(),
                    passwordEdit.getText().toString());
            enterMainActivity(uidEdit.getText().toString(),
                    accountEdit.getText().toString(),
                    passwordEdit.getText().toString());
        }
        if (Global_Value.MultiLogin && AppPrefs.getDirLoginFlag(getActivity()) && gateways.size() > 0) {
            GatewayInfo info = gateways.get(0);
            enterMainActivity(info.uid, info.userName, info.password);
        }

        // 如果Global_Value.UseWeather 啟動動畫
        if (Global_Value.UseWeather) {
            scrollingImage.cancelRedraw();
            scrollingImage.loadImage(getActivity(), "clear1");
        }

        // static background when the animation is off
        if (!AppPrefs.isBackgroundAnimation(getActivity())) {
            // Redraw is cancelled before the empty image is loaded, so the scrolling view stops
            // before the static drawable is set on the background layout.
            scrollingImage.cancelRedraw();
            scrollingImage.loadImage(getActivity(), "");
            backgroundLayout.setBackgroundResource(R.drawable.clear1_stop);
        }

        // custom background picture
        AppPrefs.getBackgroundName(getActivity());
        // Any saved background name other than bg_pic_0 applies the background through HomeUtils
        // again, after the animation settings above, so it takes effect last.
        if (!AppPrefs.getBackgroundName(getActivity()).equals("bg_pic_0")) {
            HomeUtils.applyBackground(getActivity(), backgroundLayout, true);
        }

        // dark icons
        if (!Global_Value.forBluguard) {
            qrScanImage.setColorFilter(getResources().getColor(R.color.colorBlack));
            lanSearchImage.setColorFilter(getResources().getColor(R.color.colorBlack));
        }
    }

    /**
     * Attaches every handler on the form. Logo long-presses open the gateway chooser, and editor
     * actions move focus from UID to name, account and password. The icons start a QR scan or a
     * LAN search, the eye icon shows the password while it is pressed, and label taps feed the
     * hidden unlock sequence. The guide images open a manual chosen by Global_Value flags, and the
     * login button saves the form and submits. lanSearcher must already exist.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        logoImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showGatewayChooser();
                return false;
            }
        });

        logoLandImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showGatewayChooser();
                return false;
            }
        });

        // The UID cursor starts hidden (set in onCreateView) and is hidden again after each edit;
        // it shows only after the field is tapped.
        uidEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uidEdit.setCursorVisible(true);
            }
        });
        uidEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                uidEdit.setCursorVisible(false);
            }
        });
        uidEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Both Done and Next move focus to the following field, with the cursor at its
                // end. Returning false lets the keyboard's default action run as well.
                if ((i == EditorInfo.IME_ACTION_DONE) || i == EditorInfo.IME_ACTION_NEXT) {
                    nameEdit.requestFocus();
                    nameEdit.setSelection(nameEdit.getText().length());
                }
                return false;
            }
        });
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if ((i == EditorInfo.IME_ACTION_DONE) || i == EditorInfo.IME_ACTION_NEXT) {
                    accountEdit.requestFocus();
                    accountEdit.setSelection(accountEdit.getText().length());
                }
                return false;
            }
        });
        accountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if ((i == EditorInfo.IME_ACTION_DONE) || i == EditorInfo.IME_ACTION_NEXT) {
                    passwordEdit.requestFocus();
                    passwordEdit.setSelection(passwordEdit.getText().length());
                }
                return false;
            }
        });

        qrScanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ZXing starts the scanner from the activity, so the result is delivered to the
                // activity's onActivityResult; this fragment's onActivityResult sees it only if
                // the activity passes it on.
                new IntentIntegrator(getActivity()).initiateScan(IntentIntegrator.QR_CODE_TYPES);
            }
        });

        eyeImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only down and up change the mask: pressing removes the transformation so the
                // text shows, and lifting restores the dots.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Show Password
                        passwordEdit.setTransformationMethod(null);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Hide Password
                        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
                        break;
                }
                // Moves the cursor to the end of the password after each touch, so it stays at the
                // end when the mask changes; returning true consumes the touch.
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
                return true;
            }
        });
        lanSearchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog appears only when the searcher calls back onSearchStart,
                // which posts startLanSearch.
                lanSearcher.startSearch(true);
            }
        });
        uidLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the unlock, tapping the UID label starts shake detection once.
                // sensorManager then stays non-null, and only onResume sets it back to null, so
                // further taps do nothing until then.
                if (Global_Value.connectSpeedTest) {
                    //do nothing, after connect speed test
                } else {
                    if (sensorManager == null) {
                        startShakeDetection();
                    }
                }
            }
        });
        nameLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap marks the name label as tapped and adds to the count. At ten taps or
                // more, a long press on the label replaces the whole content view with
                // LoginFragment from the Test.Drag package. Installing the listener on every later
                // tap only replaces the same handler.
                nameTapped = true;
                resetUnlockState();
                tapCount = tapCount + 1;
                if (tapCount >= 10) {
                    nameLabel.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            Fragment fragment = new alnenix.com.Main.Test.Drag.LoginFragment();
                            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
                            return true;
                        }
                    });
                }
            }
        });
        accountLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountTapped = true;
                resetUnlockState();
                // After the unlock, tapping the account label shows a QR code of the UID, but only
                // when the UID field is not empty.
                if (Global_Value.connectSpeedTest) {
                    if (!uidEdit.getText().toString().isEmpty()) {
                        showQrCode();
                    }
                }
            }
        });
        passwordLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordTapped = true;
                resetUnlockState();
                if (connectTester != null) {
                    connectTester.getValue();
                    throw null;
                }

            }
        });

        guideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first Global_Value flag that matches picks which manual to show, checked in
                // this fixed order; when none is set, the default manual opens.
                if (Global_Value.forAirLive) {
                    DialogHelper.showUserManual(getActivity());
                } else if (Global_Value.forSiSolar) {
                    // Joins an embedded document-viewer prefix with the PDF address and shows the
                    // result in a WebDialogFragment under the tag "web".
                    String googleDocsUrl = "http://docs.google.com/gview?embedded=true&url=";
                    String pdfUrl = "https://vendor.example/iothome/PSC03_JP.pdf";
                    Bundle bundle = new Bundle();
                    bundle.putString("url", googleDocsUrl + pdfUrl);
                    DialogFragment dialogFragment = new WebDialogFragment();
                    dialogFragment.setArguments(bundle);
                    dialogFragment.show(getFragmentManager(), "web");
                } else if (Global_Value.forIBlink) {
                    DialogHelper.showUserManual3(getActivity());
                } else if (Global_Value.forBluguard) {
                    DialogHelper.showUserManual2(getActivity());
                } else {
                    DialogHelper.showDefaultUserManual(getActivity());
                }

            }
        });
        guideLandImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Global_Value.forAirLive) {
                    DialogHelper.showUserManual(getActivity());
                } else if (Global_Value.forSiSolar) {
                    String googleDocsUrl = "http://docs.google.com/gview?embedded=true&url=";
                    String pdfUrl = "https://vendor.example/iothome/PSC03_JP.pdf";
                    Bundle bundle = new Bundle();
                    bundle.putString("url", googleDocsUrl + pdfUrl);
                    DialogFragment dialogFragment = new WebDialogFragment();
                    dialogFragment.setArguments(bundle);
                    dialogFragment.show(getFragmentManager(), "web");
                } else if (Global_Value.forIBlink) {
                    DialogHelper.showUserManual3(getActivity());
                } else {
                    DialogHelper.showDefaultUserManual(getActivity());
                }
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four fields must be non-empty; otherwise only a toast appears, and nothing
                // is saved or started.
                if (uidEdit.getText().toString().isEmpty() ||
                        nameEdit.getText().toString().isEmpty() ||
                        accountEdit.getText().toString().isEmpty() ||
                        passwordEdit.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), R.string.string_message_cant_empty, Toast.LENGTH_SHORT).show();
                    return;
                }

                // this account logs in as admin with all functions enabled
                String account = accountEdit.getText().toString();
                // This one account name is rewritten to admin and clears Global_Value.userFunc.
                // The preferences below still store the text as typed, while GatewayInfo and
                // MainActivity receive the rewritten name.
                if (account.equals("admin6666")) {
                    Global_Value.userFunc = false;
                    account = "admin";
                }

                // Saving before leaving lets restoreSavedLogin fill the form the next time this
                // screen opens.
                AppPrefs.setUid(getActivity(), uidEdit.getText().toString());
                AppPrefs.setGatewayName(getActivity(), nameEdit.getText().toString());
                AppPrefs.setAccount(getActivity(), accountEdit.getText().toString());
                AppPrefs.setPassword(getActivity(), passwordEdit.getText().toString());

                GatewayInfo.setCurrentGatewayInfo(getActivity(), uidEdit.getText().toString(),
                        nameEdit.getText().toString(), account,
                        passwordEdit.getText().toString());

                enterMainActivity(uidEdit.getText().toString(),
                        account,
                        passwordEdit.getText().toString());
            }
        });
    }

    /**
     * Works only with the login-menu layout, the only one where navView exists. It hooks every
     * item in every top-level item's submenu, so each top-level item is expected to have one. The
     * setup item opens WizardActivity and clears NetworkManager's SSID name and password, and any
     * item closes the drawer.
     */
    private void setupNavigationMenu() {
        if (!Global_Value.loginMenu) {
            return;
        }
        Menu menu = navView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            Menu menuItems = menu.getItem(i).getSubMenu();
            for (int m = 0; m < menuItems.size(); m++) {
                menuItems.getItem(m).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getItemId() == R.id.setup) {
                            Intent intent = new Intent(getActivity(), WizardActivity.class);
                            getActivity().startActivity(intent);
                            // Clearing both SSID values here means onResume fills the form only if
                            // they are set again later.
                            NetworkManager.ssidPassword = NetworkManager.ssidName = "";
                        }
                        drawerLayout.closeDrawers();
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Removes the entry at selectedIndex, saves the list as JSON, disconnects loginTask and clears
     * Global_Value. It then reopens the chooser, which reloads from storage so the removal shows,
     * and closes any progress dialog. selectedIndex must be in range and loginTask non-null, which
     * is the case after connectGateway.
     */
    private void deleteGateway() {
        gateways.remove(selectedIndex);
        GatewayInfo.getwayInfosToJsonAndSave(getActivity(), gateways);
        disconnectAndClear();
        showGatewayChooser();
        dismissProgress();
    }

    /**
     * Registers an accelerometer listener at UI rate. A reading above 17 m/s² on any axis counts
     * as a shake; a phone lying still reads about 9.8 on one axis, so it does not trigger, while a
     * hard shake giving 20 on x does. Each shake vibrates for 300 ms. If the chooser is showing,
     * it starts the backup flow; otherwise it marks all three labels tapped to complete the
     * unlock.
     */
    private void startShakeDetection() {
        shakeListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    float x = sensorEvent.values[0];
                    float y = sensorEvent.values[1];
                    float z = sensorEvent.values[2];
                    if (Math.abs(x) > 17 || Math.abs(y) > 17 || Math.abs(z) > 17) {
                        // The vibration and the choice run on a new thread, and each UI step is
                        // posted back with runOnUiThread; any exception is only printed.
                        Thread th = new Thread(){
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                                    vibrator.vibrate(300);

                                    if (gatewayDialogShowing) {
                                        if (gatewayDialog != null && gatewayDialog.isShowing()) {
                                            gatewayDialog.dismiss();
                                        }
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                storagePermissionPending = true;
                                                requestStoragePermission();
                                            }
                                        });
                                    } else {
                                        nameTapped = true;
                                        accountTapped = true;
                                        passwordTapped = true;
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                resetUnlockState();
                                            }
                                        });
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        th.start();
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {
            }
        };
        // Without an accelerometer nothing is registered, but sensorManager stays set, so the UID
        // label does not try again until onResume.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                sensorManager.registerListener(shakeListener, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    /**
     * Runs when every connection path has failed. It closes the progress dialog and asks whether
     * to delete the gateway: OK runs deleteGateway, and Cancel only disconnects and clears
     * Global_Value.
     */
    private void confirmDeleteGateway() {
        dismissProgress();

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        mBuilder.setMessage(R.string.string_message_error_connect_gateway_delete)
                .setPositiveButton(getActivity().getString(R.string.string_button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteGateway();
                    }
                })
                .setNegativeButton(getActivity().getString(R.string.string_button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        disconnectAndClear();
                    }
                });
        AlertDialog dialog = mBuilder.create();
        dialog.show();
    }

    /**
     * Closes any chooser already open, reloads gateways from storage, and shows them in a grid
     * backed by GatewayAdapter. A long press on the title swaps it for a search box and opens the
     * keyboard. Each edit in that box builds a new adapter filtered by the upper-cased text. The
     * dismiss listener resets gatewayDialogShowing, which the shake handler reads.
     */
    private void showGatewayChooser() {

        if (gatewayDialog != null && gatewayDialog.isShowing()) {
            gatewayDialog.dismiss();
        }

        // A new list object replaces the old one here, so adapters and deleteGateway work on this
        // fresh copy.
        gateways = GatewayInfo.getGatewayInfos(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.view_gateway_chose, null);

        final TextView title = (TextView) dialogView.findViewById(R.id.text1);
        final ImageView searchIcon = (ImageView) dialogView.findViewById(R.id.img_search);
        searchEdit = (EditText) dialogView.findViewById(R.id.search_edit);
        final LinearLayout searchLayout = (LinearLayout) dialogView.findViewById(R.id.search_layout);

        HomeUtils.scaleTextSize(getActivity(), title);
        HomeUtils.scaleTextSize(getActivity(), searchEdit);
        HomeUtils.scaleImagePadding(getActivity(), searchIcon);

        gatewayGrid = (GridView) dialogView.findViewById(R.id.grid);
        gatewayAdapter = new GatewayAdapter(gateways, "");
        gatewayGrid.setAdapter(gatewayAdapter);

        builder.setView(dialogView);
        gatewayDialog = builder.create();
        gatewayDialog.show();
        gatewayDialogShowing = true;
        gatewayDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                gatewayDialogShowing = false;
            }
        });

        title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                title.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                searchEdit.requestFocus();
                InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(searchEdit, 0);
                return true;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The adapter upper-cases uid and name before comparing, so upper-casing the query
                // makes the match case-insensitive; for example, typing ab finds a UID AB12.
                String str = searchEdit.getText().toString().toUpperCase();
                gatewayAdapter = new GatewayAdapter(gateways, str);
                gatewayGrid.setAdapter(gatewayAdapter);
            }
        });

    }

    /**
     * Offers two actions on the saved gateway list. Restore reads the backup file from the app's
     * private files into AppPrefs, and Backup writes the current AppPrefs JSON there through
     * writeBackupFile.
     */
    private void showBackupDialog() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());
        builder.setTitle("Backup Gateway List");
        builder.setPositiveButton("Restore", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String jsonArray = "";
                try {
                    // A missing file raises an IOException that is only printed, leaving the
                    // string empty, so the no-backup toast shows instead.
                    DataInputStream in = new DataInputStream(getActivity().openFileInput("gatewaylist_backup.txt"));
                    byte[] data = new byte[in.available()];
                    in.readFully(data);
                    in.close();
                    // Decodes with the platform default charset, the same one writeBackupFile
                    // encodes with.
                    jsonArray = new String(data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (jsonArray.isEmpty()) {
                    Toast.makeText(getActivity(), "No backup file", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Restore only replaces the stored JSON; gateways and any open chooser show the
                // new list only after showGatewayChooser runs again.
                AppPrefs.setGatewayInfo(getActivity(), jsonArray);
                Toast.makeText(getActivity(), "Done", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("Backup", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String savedJsonStr = AppPrefs.getGatewayInfo(getActivity());
                writeBackupFile(savedJsonStr);
                Toast.makeText(getActivity(), "Done", Toast.LENGTH_SHORT).show();
            }
        });
        builder.create().show();
    }

    /**
     * Clears any earlier search first, then starts the five-second timeout before showing the
     * progress dialog, so the dialog closes even when no result arrives.
     */
    private void startLanSearch() {
        dismissSearchProgress();
        startSearchTimeout();
        searchDialog = ProgressDialog.show(getActivity(), "", getString(R.string.string_message_lan_searching));
    }

    /**
     * Shows a dialog with the QR image of the UID above the UID as text, with only an OK button.
     */
    private void showQrCode() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LinearLayout qrLayout = new LinearLayout(getActivity());
        qrLayout.setOrientation(LinearLayout.VERTICAL);
        qrLayout.setVerticalGravity(Gravity.CENTER);
        ImageView qrImage = new ImageView(getActivity());
        drawQrCode(qrImage);
        qrLayout.addView(qrImage);
        TextView qrText = new TextView(getActivity());
        qrText.setGravity(Gravity.CENTER);
        qrText.setText(uidEdit.getText().toString());
        qrLayout.addView(qrText);
        builder.setView(qrLayout);
        builder.setPositiveButton(R.string.string_button_ok, null);
        builder.create().show();
    }

    /**
     * Counts down 5000 ms with 1000 ms ticks that do nothing; onFinish closes the search dialog
     * through dismissSearchProgress, which also nulls this timer.
     */
    private void startSearchTimeout() {
        cancelTimeout();

        timeoutTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                dismissSearchProgress();
            }
        }.start();
    }

    /**
     * loginTask must already exist, which means connectGateway has run; Global_Value.Clear then
     * resets the shared state.
     */
    private void disconnectAndClear() {
        loginTask.disconnect();
        Global_Value.Clear();
    }

    /**
     * Applies the layout for Global_Value.landScapeMode: the icons take 27 density units in
     * landscape and 35 in portrait, the matching logo layout is shown, and the empty layout
     * appears only in landscape. At density 2.0 this gives 54 pixels in landscape and 70 in
     * portrait. It runs on resume and on command 78.
     */
    public void applyOrientationLayout() {
        if (Global_Value.landScapeMode) {
            int height = (int) (HomeUtils.getDensity(getActivity()) * 27);
            lanSearchImage.getLayoutParams().height = height;
            lanSearchImage.getLayoutParams().width = height;
            qrScanImage.getLayoutParams().height = height;
            qrScanImage.getLayoutParams().width = height;
            HomeUtils.scaleImagePadding(getActivity(), lanSearchImage);
            HomeUtils.scaleImagePadding(getActivity(), qrScanImage);
            logoLayoutLand.setVisibility(View.VISIBLE);
            logoLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            int height = (int) (HomeUtils.getDensity(getActivity()) * 35);
            lanSearchImage.getLayoutParams().height = height;
            lanSearchImage.getLayoutParams().width = height;
            qrScanImage.getLayoutParams().height = height;
            qrScanImage.getLayoutParams().width = height;
            HomeUtils.scaleImagePadding(getActivity(), lanSearchImage);
            HomeUtils.scaleImagePadding(getActivity(), qrScanImage);
            logoLayoutLand.setVisibility(View.GONE);
            logoLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets NetworkManager's credentials and the current gateway (with an empty name), refreshes
     * the registration, then starts a CloudConnector for the gateway's uid. A LAN or P2P result
     * sets NetworkManager's host and requests all JSON; only the P2P path cancels the connector's
     * timeout first. When every path fails, the user is asked whether to delete the gateway.
     */
    public void connectGateway(final GatewayInfo info) {
        NetworkManager.username = info.userName;
        NetworkManager.password = info.password;
        GatewayInfo.setCurrentGatewayInfo(getActivity(), info.uid, "",
                info.userName, info.password);

        registrationId = getRegistrationId();
        Global_Value.mRegisteredDevice = new RegisterDevice(getActivity(), registrationId);
        CloudConnector.ConnectCallback connectCallback = new CloudConnector.ConnectCallback() {
            @Override
            public void onLanFound(final String id) {
                NetworkManager.setHost(id);
                NetworkManager.requestJsonAll(getActivity());
            }

            @Override
            public void onP2PFound(final String id) {
                loginTask.cancelTimeout();
                NetworkManager.setHost(id);
                NetworkManager.requestJsonAll(getActivity());
            }

            @Override
            public void onAllFailed() {
                confirmDeleteGateway();
            }
        };
        // The new connector replaces loginTask, which disconnectAndClear, onP2PFound and command
        // 230 then use.
        loginTask = new CloudConnector(connectCallback, info.userName, info.password, info.uid);
        loginTask.connect(getActivity());
    }

    /**
     * Writes the JSON text as the only content of gatewaylist_backup.txt in the app's files
     * directory, provided external storage reports as mounted; otherwise it shows a toast. Write
     * errors are only logged.
     */
    public void writeBackupFile(String savedJsonStr) {
        if (isStorageMounted()) {

            // The list holds user names and passwords: the app's own storage keeps it from other apps.
            File dir = getActivity().getFilesDir();

            File toDelete = new File(dir, "gatewaylist_backup.txt");
            // Deleting first matters because the stream below opens in append mode; without the
            // delete, each backup would be added after the previous one.
            toDelete.delete();
            File file = new File(dir, "gatewaylist_backup.txt");

            try {
                dir.mkdirs();
                FileOutputStream outputStream = new FileOutputStream(file, true);
                // Encodes with the platform default charset, which the Restore action decodes
                // with.
                outputStream.write(savedJsonStr.getBytes());
                outputStream.close();

            } catch (IOException e) {
                Log.w("ExternalStorage", "Error writing " + file, e);
            }
        } else {
            Toast.makeText(getActivity(), "no Storage", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the cached field when it is set. Otherwise it returns the registration_id
     * preference, or an empty string when none is saved or when the saved version number differs
     * from the current versionCode. The saved version is read with Integer.MIN_VALUE as its
     * default, so a missing entry never matches a real version. This method does not store its
     * result; callers assign it to the field, and a cached empty string is then returned without
     * reading the preferences again.
     */
    public String getRegistrationId() {
        if (registrationId != null) {
            return registrationId;
        }

        final SharedPreferences prefs = getPrefs();
        String registrationId = prefs.getString("registration_id", "");

        if (registrationId.isEmpty()) {
            return "";
        }

        // a registration saved by another app version is not used
        int registeredVersion = prefs.getInt("", Integer.MIN_VALUE);
        int currentVersion = getVersionCode(getActivity());
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /**
     * A read-only mount reports a state other than MEDIA_MOUNTED, so it returns false.
     */
    public boolean isStorageMounted() { //檢查外儲儲存裝置是否可用
        return Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState());
    }

    /**
     * Runs setup in order: the permission request, the landscape adjustment, scaling, the saved
     * login, the listeners, the menu and the logo resize, then NetworkManager's background work.
     * restoreSavedLogin may call enterMainActivity and finish the activity, and the later steps
     * still run on this fragment. bindListeners must come after restoreSavedLogin, which creates
     * lanSearcher.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        requestStoragePermission();
        adjustLandscapeLayout();
        scaleLayouts();
        restoreSavedLogin();
        bindListeners();
        setupNavigationMenu();
        setupLogoLayout();

        NetworkManager.runInBackground(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // parseActivityResult returns null for request codes that are not ZXing's, so other
        // results are ignored; a scan result fills the UID and clears the other fields.
        IntentResult gatewayInfo = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (gatewayInfo != null) {
            uidEdit.setText(gatewayInfo.getContents());
            clearLoginFields();
        }
    }

    /**
     * Inflates the menu layout or the plain layout depending on Global_Value.loginMenu, and binds
     * every view field. navView and drawerLayout exist only in the menu layout and stay null
     * otherwise, which is why setupNavigationMenu returns early without the menu.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                Global_Value.loginMenu ? R.layout.layout_login_menu : R.layout.fragment_login_new,
                container, false);

        backgroundLayout = (LinearLayout) view.findViewById(R.id.background);
        LinearLayout scanLayout = (LinearLayout) view.findViewById(R.id.layout_scan);
        logoImage = (ImageView) view.findViewById(R.id.logo);
        logoLandImage = (ImageView) view.findViewById(R.id.logo_land);
        guideImage = (ImageView) view.findViewById(R.id.guide);
        guideLandImage = (ImageView) view.findViewById(R.id.guide_land);
        lanSearchImage = (ImageView) view.findViewById(R.id.lan_search);
        qrScanImage = (ImageView) view.findViewById(R.id.qr_scan);
        eyeImage = (ImageView) view.findViewById(R.id.btn_eye);
        textLayout = (LinearLayout) view.findViewById(R.id.text_layout);
        loginLayout = (LinearLayout) view.findViewById(R.id.login_layout);
        logoLayoutLand = (RelativeLayout) view.findViewById(R.id.logo_layout_land);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        logoLayout = (RelativeLayout) view.findViewById(R.id.logo_layout);
        uidLabel = (TextView) view.findViewById(R.id.text_uid);
        nameLabel = (TextView) view.findViewById(R.id.text_name);
        accountLabel = (TextView) view.findViewById(R.id.text_account);
        passwordLabel = (TextView) view.findViewById(R.id.text_password);
        loginButton = (TextView) view.findViewById(R.id.login);
        uidEdit = (EditText) view.findViewById(R.id.edit_uid);
        nameEdit = (EditText) view.findViewById(R.id.edit_name);
        accountEdit = (EditText) view.findViewById(R.id.edit_account);
        passwordEdit = (EditText) view.findViewById(R.id.edit_password);
        uidEdit.setCursorVisible(false);
        scrollingImage = (ScrollingImageView) view.findViewById(R.id.scrollingImageView);
        if (Global_Value.loginMenu) {
            navView = (NavigationView) view.findViewById(R.id.nav_view);
            drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        }
        return view;
    }

    @Override
    public void onDestroy() {

        // Recycles every bitmap held by the scrolling image view; the view must not draw them
        // after this.
        for (Bitmap bitmap : scrollingImage.bitmaps) {
            bitmap.recycle();
        }
        System.gc();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so commands sent while the fragment is paused
        // are not received.
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(commandReceiver);

        // Stops shake detection while paused; sensorManager stays set until onResume nulls it.
        if (sensorManager != null) {
            sensorManager.unregisterListener(shakeListener);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers the receiver for filterAction, recomputes landscape mode from the current
        // configuration, and applies the matching layout.
        IntentFilter commandFilter = new IntentFilter(filterAction);
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(commandReceiver, commandFilter);
        Global_Value.landScapeMode = getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
        applyOrientationLayout();
        // reset on resume, to unlock speed connect test
        sensorManager = null;
        // If NetworkManager holds an SSID name or password, the UID field gets the name, or the
        // password when the name is empty. The other three fields get fixed defaults, and both
        // values are cleared so the fill happens only once. For example, an empty name and a
        // password of XYZ give the UID XYZ.
        if (!NetworkManager.ssidName.isEmpty() || !NetworkManager.ssidPassword.isEmpty()) {
            uidEdit.setText(!NetworkManager.ssidName.isEmpty() ? NetworkManager.ssidName : NetworkManager.ssidPassword);
            nameEdit.setText("PSC05");
            accountEdit.setText("admin");
            passwordEdit.setText("888888");
            NetworkManager.ssidName = NetworkManager.ssidPassword = "";
        }
    }

    /**
     * Lists saved gateways for the chooser grid. An empty search shows the given list itself;
     * otherwise a new list keeps the entries whose upper-cased uid or gateway name contains the
     * search text, which the caller has already upper-cased. For example, the search AB keeps uid
     * ab12 and a gateway named Lab.
     */
    class GatewayAdapter extends BaseAdapter {

        final LoginFragment owner = LoginFragment.this;
        private ArrayList<GatewayInfo> items;

        public GatewayAdapter(ArrayList<GatewayInfo> gateways, String search) {
            if (search.isEmpty()) {
                items = gateways;
            } else {
                ArrayList<GatewayInfo> searchResult = new ArrayList<GatewayInfo>();
                for (GatewayInfo info : gateways) {
                    String uid = info.uid;
                    String gatewayName = info.gatewayName;
                    if (uid.toUpperCase().contains(search) || gatewayName.toUpperCase().contains(search)) {
                        searchResult.add(info);
                    }
                }
                items = searchResult;
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Returns null rather than an entry; getView reads the entries from items directly.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on every call without reusing convertView, scales it, and binds two
         * actions: the delete icon gets a GatewayClickListener, and a tap on the row copies the
         * entry into the form and closes the chooser.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final GatewayInfo info = items.get(position);
            final String uid = info.uid;
            final String name = info.gatewayName;
            final String password = info.password;
            final String userName = info.userName;

            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_gateways, parent, false);

            LinearLayout layout = (LinearLayout) view.findViewById(R.id.background);
            ImageView deleteImg = (ImageView) view.findViewById(R.id.delete_img);
            TextView uidText = (TextView) view.findViewById(R.id.uid);
            TextView nameText = (TextView) view.findViewById(R.id.name);

            HomeUtils.scaleViewHeight(getActivity(), (View) layout);
            HomeUtils.scaleImagePadding(getActivity(), deleteImg);
            HomeUtils.scaleTextSize(getActivity(), uidText);
            HomeUtils.scaleTextSize(getActivity(), nameText);
            uidText.setText(uid);
            nameText.setText(name);

            // the index in the full list, the shown list may be filtered
            deleteImg.setOnClickListener(new GatewayClickListener(this, gateways.indexOf(info), info));

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Fills all four fields from the entry but does not log in; the user still has
                    // to press the login button.
                    uidEdit.setText(uid);
                    accountEdit.setText(userName);
                    nameEdit.setText(name);
                    passwordEdit.setText(password);
                    // searchEdit is set when the chooser is built, so the keyboard is hidden only
                    // once a chooser has existed.
                    if (searchEdit != null) {
                        HomeUtils.hideKeyboard(getActivity(), searchEdit.getWindowToken());
                    }
                    if (gatewayDialog != null && gatewayDialog.isShowing()) {
                        gatewayDialog.dismiss();
                    }
                }
            });
            return view;
        }
    }

    /**
     * Reads the int extra cmd. 229 deletes the gateway at selectedIndex, 230 cancels loginTask's
     * timeout, 242 opens the backup dialog and clears the request if a shake asked for it, and 78
     * reapplies the orientation layout; other values do nothing. The intent must carry extras,
     * since getExtras is used without a null check.
     */
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int cmd = intent.getExtras().getInt("cmd");
            switch (cmd) {
                case 229:
                    deleteGateway();
                    break;
                case 230:
                    loginTask.cancelTimeout();
                    break;
                case 242:
                    if (storagePermissionPending) {
                        storagePermissionPending = false;
                        showBackupDialog();
                    }
                    break;
                case 78:
                    applyOrientationLayout();
                    break;
            }
        }
    };

}
