/*
 * Runs the gateway settings screen: it shows cached gateway state from Global_Value in collapsible
 * sections and turns taps into NetworkManager requests or local broadcasts. Views are looked up in
 * onCreateView, and onActivityCreated then runs setup in a fixed order: sensor listener, initial
 * requests, PAN27 modbus state, text fill, listeners, check boxes, background tiles, cloud-level
 * boxes and user info. Gateway answers come back as local broadcasts on ACTION_NAME and are
 * handled by commandReceiver, which is registered only between onResume and onPause. Several flows
 * share fields: the time sync fills serverName, syncTime, daylightSaving and daylightRange until
 * tryCompleteSetup finds them complete, and the time and Wi-Fi flows reuse loadingDialog and
 * timeoutTimer. Wi-Fi changes run as AsyncTasks that send network.cgi setting requests followed by
 * a commit request.
 */
package app.macro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bluguard.smarthome.R;
import com.videogo.openapi.bean.EZDeviceInfo;

import alnenix.com.Main.Defined.CheckBoxInfo;
import alnenix.com.Main.Defined.CheckBoxInfo2;
import alnenix.com.Main.Defined.Device;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.Interface;
import alnenix.com.Main.Defined.NTP;
import alnenix.com.Main.Defined.Pan27Info;
import alnenix.com.Main.Defined.RegisterDevice;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.Util.AppPrefs;
import alnenix.com.Main.Util.ConfigJsonParser;
import alnenix.com.Main.Util.GPSService;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.DialogHelper;
import alnenix.com.Main.view.ScrollingImageView;

import app.main.core.effects.view.DebugHelper;
import app.network.NetworkManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All view fields are bound in onCreateView and used from onActivityCreated on. Methods that touch
 * views assume onCreateView has already run; refreshUserInfo is the one method that checks its
 * fields for null first.
 */
@SuppressLint({"SetTextI18n", "InflateParams"})
public class SettingFragment extends Fragment {

    // Intent action for two things: onResume registers commandReceiver with it, and
    // setupCollapsible sends HIDE_KEYBOARD to it. A broadcast only reaches this fragment if it
    // uses this exact string and arrives while the fragment is resumed.
    public static String ACTION_NAME = "SettingFragment";
    // Built in initSensor. It is registered with the accelerometer only while debug mode is on,
    // and it is unregistered in onPause and when debug mode is turned off.
    private SensorEventListener shakeListener;
    // Starts as an empty instance so updateModbusMode and the address TextWatcher have something
    // to read before any PAN27 device is found. updatePan27Visibility swaps in the found device's
    // own info object.
    private Pan27Info pan27Info = new Pan27Info();
    // Both stay null until GET_SOCKET_ADDRESS and GET_SOCKET_PORT arrive. A null value is what
    // makes checkInitialSetup, setupCollapsible and showSecurityLogin request them.
    private String socketAddress, socketPort;
    // PAN27 modbus address sent by the commit handler. The TextWatcher keeps it between 1 and 60
    // in slave mode. Forcing the text to 0 in master mode does not overwrite it, so a later switch
    // back to slave can restore it.
    private int modbusAddress;
    // 0 means master; any other value takes the slave branches. It must be set before editAddress
    // text changes, because the TextWatcher branches on it.
    private int modbusIsSlave;
    private EditText editAddress, editSlaveAddress;
    private TextView labelFourthHint, labelFifthHint, labelSixthHint, labelSixthSubHint, labelSixthSubTwoHint, labelFifthSubHint, labelFifthSubTwoHint,
            labelSystemHint, labelNetworkHint, labelUrmetHint, labelSunriseHint, labelNtpHint, labelWifiHint, labelLostHint, labelBackgroundHint,
            labelCloudTopHint, labelCloudMidHint, labelCloudBottomHint, labelScrollHint, labelIoticularHint,
            labelModbusMode, labelModbusAddressHint, textMaster, textSlave, labelUserHint, labelLanguageHint, labelTimezoneHint, labelSyncHint, btnLogout;
    private Button btnDebug8, btnDebug9, btnDebug10, btnDebug11, btnDebug12, btnDebug14, btnDebug15, btnDebug16;
    private CheckBox chbRoom, chbScene, chbSetting, chbMacro, chbGateway, chbGatewaySiren, chbDoScene, chbSun, chbDirLogin;
    private CheckBox chbCameraPreview, chbBackgroundAnimation, chbLostDevices, chbRemoteUnlock, chbSecurity, chbBluCamera;
    private CheckBox chbClvl0, chbClvl1, chbClvl2, chbClvl3, chbClvl4, chbClvl5, chbClvl6, chbClvl7, chbClvl8, chbClvl9, chbClvl10, chbHiddenMacro;
    private LinearLayout layoutTopSection, layoutTimeSection, layoutGatewaySection, layoutGatewayInfoSection, layoutSecondSection, layoutSecondSubSection,
            layoutUserSection, layoutUserLockSection, layoutSecondThirdSection, layoutThirdSection, layoutThirdSubOne, layoutThirdSubTwo,
            layoutFourthSection, layoutFourthSubOne, layoutFourthSubTwo,
            layoutFifthSection, layoutFifthSubOne, layoutFifthSubTwo, layoutSixthSection, layoutSixthSubOne, layoutSixthSubTwo,
            layoutThirdSubThree, layoutScrollChild, layoutSlavePanel, layoutMasterPanel,
            layoutModbusSection, layoutSecuritySection, layoutSystemSection, layoutNetworkSection, layoutUrmetSection, layoutSunriseSection, layoutNtpSection,
            layoutWifiSection, layoutLostDevicesSection, layoutBackgroundSection, layoutCloudTopSection, layoutCloudMidSection, layoutCloudBottomSection,
            layoutIoticularSection, layoutClvl;
    private ImageView btnExpandGateway, btnExpandUser, btnExpandTimezone, btnExpandBackup, btnExpandCloud, btnExpandSecurity, btnExpandSecurityLogin,
            btnExpandPan, btnLanguage, btnSyncNtp, btnSyncTime, btnWifiMode, btnLocation, btnHostName;
    private EditText editUsername, editEmail, editPassword, editHostName, editLanguage, editTimeOffset, editGatewayAddress, editGatewayUid,
            editHostNameDisplay, editLatitudeField, editLongitude, editLatitude, editLocation, editWifiMode,
            editLoginUser, editLoginEmail, editLoginPassword, btnLogin, btnGuide,
            editBtn4_2, editBtn4_3, editBtn4_4, editBtn4_5, editEzvizLogin, editBtn4_8, editBtn4_9, editBtn4_11, editBtn4_12, editBtn4_13, editBtn4_14;
    // Local clone of Global_Value.checkBoxInfo. The check box listeners edit it and
    // saveCheckBoxState packs it into a bit level. refreshCheckBoxes replaces it with a fresh
    // clone, which drops any local edit that was not saved.
    private CheckBoxInfo checkBoxInfo = new CheckBoxInfo();
    // Local clone of Global_Value.checkBoxInfo2, refreshed by refreshCheckBox2 and changed only by
    // the remote unlock check box.
    private CheckBoxInfo2 checkBoxInfo2 = new CheckBoxInfo2();
    private FrameLayout titleBarLayout;
    private TextView titleText, titleDateText, textModbusAddress;
    // loadingDialog is shared by the NTP update, time sync and STA mode flows. Receiver cases and
    // timers dismiss it and set it to null, so every user checks both for null and for isShowing.
    // locationDialog belongs only to the SHOW_PROGRESS and GET_LOCATION pair.
    private ProgressDialog loadingDialog, locationDialog;
    // Ten-second timer started by the time sync and STA flows. tryCompleteSetup cancels it and
    // sets it to null when all time values arrive before it runs out.
    private CountDownTimer timeoutTimer;
    // serverName stays null until GET_NTP_SERVER arrives. The two coordinate texts are empty when
    // a value is unknown or out of range, and updateLocationText only shows a location when both
    // are filled.
    private String serverName, longitudeText = "", latitudeText = "";
    // -1 means the value has not arrived yet. tryCompleteSetup needs syncTime above 0 and, on
    // gateways below version 2, daylightSaving at 0 or more.
    private int syncTime = -1, daylightSaving = -1;
    // Empty until GET_SAVING_TIME or SetNTP fills it with six ints: start month, start day, start
    // hour, end month, end day and end hour. An empty array counts as not received.
    private int[] daylightRange = new int[0];
    private SensorManager sensorManager;
    // Number of taps on the title, capped at 10. Three taps or more show the hidden panel, and ten
    // arm the long press that toggles debug mode.
    private int clickCount = 0;
    // -1000 marks an unknown coordinate because it lies outside both valid ranges. While either
    // one still holds it, the gateway is asked for the location instead of showing a text.
    private float longitude = -1000, latitude = -1000;
    // True only while the GET_ENABLE_LOCK case sets chbGateway, so its listener skips sending the
    // same lock state back to the gateway.
    private Boolean updatingLock = false;

    // Made in onCreateView and used only to animate the title when debug mode is switched on.
    private DebugHelper debugHelper;

    // Fills the header and info fields from Global_Value and hides sections according to the
    // product flags. It reads cached values only and sends no requests. Later blocks can override
    // earlier ones; with userFunc set, the top section is hidden whatever forUrmet says.
    private void refreshInfo() {
        if (Global_Value.landScapeMode)
            titleText.setTextSize(35 / HomeUtils.getFontScale(getActivity()));
        editLanguage.setText(getLanguageName());
        editAddress.setInputType(InputType.TYPE_CLASS_NUMBER);
        // editTimeOffset is filled with the app version from AppPrefs, and that is the only text
        // it gets here.
        editTimeOffset.setText(AppPrefs.getAppVersion(getActivity()));
        // Gateway version and build date joined by one space. For example, version 1.8 with date
        // text D shows "1.8 D".
        editGatewayAddress.setText(String.format("%s %s", Global_Value.gGatewayVersion, Global_Value.gGatewayVersion_date2));
        titleText.setText(Global_Value.gatewayInfo.gatewayName);
        editGatewayUid.setText(Global_Value.gatewayInfo.uid);
        editHostNameDisplay.setText(Global_Value.currentHostName);

        if (Global_Value.forUrmet) {
            layoutTopSection.setVisibility(View.GONE);
        }

        if (Global_Value.forGERiOTX) {
            // Overrides the gateway name written to titleText a few lines above.
            titleText.setText("Home Gateway");
        }

        if (Global_Value.forBluguard) {
            btnGuide.setVisibility(View.GONE);
            layoutUserLockSection.setVisibility(View.GONE);
        }

        if (Global_Value.forSiSolar) {
            labelNetworkHint.setVisibility(View.GONE);
            editPassword.setVisibility(View.GONE);
        }

        // The security and camera check boxes are visible only for the forBluguard flag and gone
        // for every other build.
        chbSecurity.setVisibility(Global_Value.forBluguard ? View.VISIBLE : View.GONE);
        chbBluCamera.setVisibility(Global_Value.forBluguard ? View.VISIBLE : View.GONE);

        if (Global_Value.forBluguard)
            btnHostName.setColorFilter(getResources().getColor(R.color.blu_blue));

        // With userFunc set, only the security section of the expandable parts stays. Gateway,
        // time, backup and modbus sections, the guide button, the user lock row and the NTP label
        // with the version text are all hidden.
        if (Global_Value.userFunc) {
            layoutSecuritySection.setVisibility(View.VISIBLE);
            layoutTopSection.setVisibility(View.GONE);
            layoutThirdSection.setVisibility(View.GONE);
            layoutFourthSection.setVisibility(View.GONE);
            layoutModbusSection.setVisibility(View.GONE);
            btnGuide.setVisibility(View.GONE);
            layoutUserLockSection.setVisibility(View.GONE);
            labelNtpHint.setVisibility(View.GONE);
            editTimeOffset.setVisibility(View.GONE);
        }

        // The label follows the current login state. onResume and the EZVIZ_LOGIN and EZVIZ_LOGOUT
        // receiver cases set it again the same way.
        editEzvizLogin.setText(getResources().getString(Global_Value.ezvizHasLogin ? R.string.ezviz_logout : R.string.ezviz_login));
    }

    // Attaches every click, text and dialog handler. It must run after onCreateView has bound the
    // views and after updatePan27Visibility, so the editAddress TextWatcher added here never sees
    // the text set by updateModbusMode. Each setupCollapsible call pairs an expand icon, the body
    // it animates and the header whose background it changes.
    private void bindListeners() {
        setupCollapsible(btnExpandGateway, layoutGatewaySection, layoutTopSection);
        setupCollapsible(btnExpandUser, layoutUserSection, layoutSecondSection);
        setupCollapsible(btnExpandTimezone, layoutThirdSubTwo, layoutThirdSection);
        setupCollapsible(btnExpandBackup, layoutFourthSubTwo, layoutFourthSection);
        setupCollapsible(btnExpandCloud, layoutFifthSubTwo, layoutFifthSection);
        setupCollapsible(btnExpandSecurity, layoutSixthSubTwo, layoutSixthSection);
        setupCollapsible(btnExpandSecurityLogin, layoutNetworkSection, layoutModbusSection);
        setupCollapsible(btnExpandPan, layoutCloudMidSection, layoutSecuritySection);
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts up to 10 and then stops. From the third tap on, every tap calls
                // showHiddenPanel: taps 1 and 2 do nothing, and tap 3 and later all try to show
                // the level panel.
                if (clickCount < 10)
                    clickCount++;
                if (clickCount >= 3)
                    showHiddenPanel();
            }
        });
        // A long press after ten taps toggles the debug mode.
        titleText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                // A long press before ten taps is still consumed by returning true, but it changes
                // nothing.
                if (clickCount >= 10) {
                    if (!Global_Value.DebugMode) {
                        Global_Value.DebugMode = true;
                        debugHelper.animateView(view);
                        // Resets scale and alpha to 1 two seconds later, so the title ends in its
                        // normal look whatever the animation left behind.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                view.setScaleX(1.0f);
                                view.setScaleY(1.0f);
                                view.setAlpha(1.0f);
                            }
                        }, 2000);
                    } else {
                        // Turning debug off also resets the tap count, so ten fresh taps are
                        // needed before the next long press can turn it on again.
                        clickCount = 0;
                        Global_Value.DebugMode = false;
                    }
                    // Runs in both branches and applies the new DebugMode to the debug buttons and
                    // the shake listener.
                    toggleDebugMode();
                }

                return true;
            }
        });
        editHostName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // editHostName acts as the save button for the user name, email and password
                // fields. While the gateway lock is on, it copies and uploads nothing.
                if (Global_Value.gEnableLock == 1) {
                    DialogHelper.showGatewayLockedDialog(getActivity());
                } else {
                    // Copies the edits into the shared registered-device record first, because
                    // uploadRegisteredDevice builds its JSON only from that record.
                    Global_Value.mRegisteredDevice.username = editUsername.getText().toString();
                    Global_Value.mRegisteredDevice.email = editEmail.getText().toString();
                    Global_Value.mRegisteredDevice.password = editPassword.getText().toString();
                    uploadRegisteredDevice();
                    HomeUtils.hideKeyboard(getActivity(), editPassword.getWindowToken());
                }
            }
        });
        editAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Calling setText here runs this method again. The master branch writes "0" and
                // the 60 clamp writes 60, and both values pass their own check on the second call,
                // which ends the repeat. In slave mode "75" becomes 60, "0" becomes the address in
                // pan27Info, and empty or non-numeric text throws, is caught and leaves
                // modbusAddress unchanged.
                try {
                    if (modbusIsSlave == 0) {
                        if (!editAddress.getText().toString().equals("0")) {
                            editAddress.setText(String.valueOf(0));
                            modbusAddress = 0;
                        }
                    } else {
                        modbusAddress = Integer.parseInt(editAddress.getText().toString());
                        if (modbusAddress > 60) {
                            modbusAddress = 60;
                            editAddress.setText(String.valueOf(60));
                        } else if (modbusAddress < 1) {
                            modbusAddress = pan27Info.modbus_addr;
                            editAddress.setText(String.valueOf(modbusAddress));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position of each name is the index the switch below maps to a language code,
                // so both lists must keep the same order. The names match what getLanguageName
                // returns for the saved locale.
                final String[] languages = {"English",
                        "繁體中文",
                        "日本語",
                        "Dutch",
                        "Español",
                        "Português",
                        "čeština",
                        "Deutsch",
                        "le français",
                        "Tiếng Việt",
                        "suomi"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.string_builder_title_change_language);
                builder.setItems(languages, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Shows the chosen name at once. changeLanguage then saves the locale and
                        // sends the refresh command to the main activity.
                        editLanguage.setText(languages[which]);
                        switch (which) {
                            case 0:
                                changeLanguage("en", "");
                                break;
                            case 1:
                                // Only Chinese (TW) and Dutch (NL) pass a region; every other
                                // language uses an empty region, which getLanguageName still
                                // matches by language alone.
                                changeLanguage("zh", "TW");
                                break;
                            case 2:
                                changeLanguage("ja", "");
                                break;
                            case 3:
                                changeLanguage("nl", "NL");
                                break;
                            case 4:
                                changeLanguage("es", "");
                                break;
                            case 5:
                                changeLanguage("pt", "");
                                break;
                            case 6:
                                changeLanguage("cs", "");
                                break;
                            case 7:
                                changeLanguage("de", "");
                                break;
                            case 8:
                                changeLanguage("fr", "");
                                break;
                            case 9:
                                changeLanguage("vi", "");
                                break;
                            case 10:
                                changeLanguage("fi", "");
                                break;
                            default:
                                break;
                        }
                    }
                });
                builder.setNegativeButton(R.string.string_button_cancel, null);
                builder.create().show();
            }
        });
        btnSyncNtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The UPDATE_FIRMWARE receiver case dismisses this dialog. No timer limits it
                // here, so it stays open until that broadcast arrives.
                NetworkManager.checkUpdate(getActivity());
                loadingDialog = ProgressDialog.show(getActivity(), "", getString(R.string.string_builder_loading));
            }
        });

        btnSyncTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the cached time values so tryCompleteSetup waits for fresh answers
                // instead of showing old ones at once. daylightSaving and daylightRange keep their
                // old values here; only the SetNTP case resets them.
                Global_Value.timezoneCode = -1;
                serverName = null;
                syncTime = -1;

                NetworkManager.requestNtpAndTimezone(getActivity());
                loadingDialog = ProgressDialog.show(getActivity(), "", getString(R.string.string_builder_loading));
                // If the dialog is still showing after 10 s, not every answer came in time,
                // because tryCompleteSetup would have dismissed it. The time dialog is then shown
                // with whatever did arrive, which can include a null server and -1 values.
                timeoutTimer = new CountDownTimer(10000, 1000) {
                    @Override
                    public void onFinish() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                            DialogHelper.showGatewayTimeDialog(getActivity(), serverName,
                                    Global_Value.timezoneCode,
                                    syncTime,
                                    daylightSaving,
                                    daylightRange);
                        }
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                }.start();
            }
        });
        btnWifiMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Model 1 gateways get only the AP and STA entries, so index 2 (turn Wi-Fi off)
                // can only be picked on other models.
                final String[] items;
                if (Global_Value.gatewayModel == 1)
                    items = new String[]{getString(R.string.string_builder_apmode),
                            getString(R.string.string_builder_stamode)};
                else
                    items = new String[]{getString(R.string.string_builder_apmode),
                            getString(R.string.string_builder_stamode),
                            getString(R.string.string_builder_offmode)};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.string_builder_wifimode);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                showApModeDialog();
                                break;
                            case 1:
                                switchToStaMode();
                                break;
                            case 2:
                                turnOffWifiMode();
                                break;
                            default:
                                break;
                        }
                    }
                });
                builder.create().show();
            }
        });
        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // editLatitude and editLongitude are pointed at this dialog's fields every time it
                // opens, so the GET_LOCATION case writes GPS results into the dialog that is
                // currently open.
                final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_location, null);
                editLatitude = (EditText) view.findViewById(R.id.latitude);
                editLongitude = (EditText) view.findViewById(R.id.longitude);

                ImageView btnGPS = (ImageView) view.findViewById(R.id.btn_gps);
                btnGPS.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestLocationPermission();
                    }
                });

                builder.setTitle(R.string.string_builder_set_location);
                builder.setView(view);
                builder.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String latitude = editLatitude.getText().toString();
                        String longitude = editLongitude.getText().toString();
                        // If either field is empty, nothing is sent and the dialog simply closes.
                        if (!latitude.equals("") && !longitude.equals("")) {
                            try {
                                // The first parse only checks the format. Text that is not a
                                // number returns early and sends nothing.
                                Float.parseFloat(latitude);
                                Float.parseFloat(longitude);
                            } catch (NumberFormatException e) {
                                return;
                            }
                            // Range check on the parsed values. For example, latitude 95 clears
                            // its field and aborts, while latitude 45.5 with longitude 120 goes
                            // through.
                            if (Float.parseFloat(latitude) > 90 ||
                                    Float.parseFloat(latitude) < -90) {
                                editLatitude.setText("");
                                return;
                            }
                            if (Float.parseFloat(longitude) > 180 ||
                                    Float.parseFloat(longitude) < -180) {
                                editLongitude.setText("");
                                return;
                            }
                            // This call takes longitude first, the reverse of the order the fields
                            // are read above.
                            NetworkManager.setAstClockLocation(getActivity(), Float.parseFloat(longitude), Float.parseFloat(latitude));
                            // One second after setting, the stored location is read back, so the
                            // GET_LONGITUDE and GET_LATITUDE cases refresh editLocation with the
                            // gateway's own values.
                            new CountDownTimer(1000, 1000) {
                                @Override
                                public void onFinish() {
                                    NetworkManager.requestAstClockLonLat(getActivity());
                                }

                                @Override
                                public void onTick(long millisUntilFinished) {

                                }
                            }.start();
                            HomeUtils.hideKeyboard(getActivity(), view.findViewById(R.id.longitude).getWindowToken());
                        }
                    }
                });
                builder.setNegativeButton(R.string.string_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HomeUtils.hideKeyboard(getActivity(), view.findViewById(R.id.longitude).getWindowToken());
                    }
                });
                builder.show();
            }
        });
        btnHostName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_host_name, null);
                final EditText editText = (EditText) view.findViewById(R.id.editText);
                editText.setText(Global_Value.currentHostName);
                editText.setSelection(editText.getText().toString().length());
                builder.setTitle(R.string.string_builder_set_host_name);
                builder.setView(view);
                builder.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String hostname = editText.getText().toString();
                        // The display shows the typed name at once. A later GET_HOST_NAME
                        // broadcast overwrites it with Global_Value.currentHostName.
                        NetworkManager.setHostName(getActivity(), hostname);
                        editHostNameDisplay.setText(hostname);
                        HomeUtils.hideKeyboard(getActivity(), editText.getWindowToken());
                    }
                });
                builder.setNegativeButton(R.string.string_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HomeUtils.hideKeyboard(getActivity(), editText.getWindowToken());
                    }
                });
                builder.show();
            }
        });
        editBtn4_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmReboot(getActivity());
            }
        });
        editBtn4_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmBackup(getActivity());
            }
        });
        editBtn4_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmReset(getActivity());
            }
        });
        editBtn4_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Opens the gateway's own web page in WebDialogFragment, using NetworkManager's
                // current host and its login pair as arguments.
                bundle.putString("url", "http://" + NetworkManager.host);
                bundle.putString("account", NetworkManager.username);
                bundle.putString("password", NetworkManager.password);

                WebDialogFragment dialog = new WebDialogFragment();
                dialog.setArguments(bundle);
                dialog.show(getFragmentManager(), "web");
            }
        });
        editEzvizLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without network nothing is sent; the message dialog is shown instead.
                if (!Global_Value.isNetworkAvailable) {
                    DialogHelper.showMessageDialog(getActivity(), R.string.ez_err_network, "", -1, R.string.string_button_ok);
                    return;
                }

                if (Global_Value.ezvizHasLogin) {
                    // When logged in, it sends command 281 to the main activity, empties the
                    // shared camera device list in place and sends update code 100 to
                    // DeviceFragment, so old camera entries disappear. When logged out, it sends
                    // 280. The button label only changes when an EZVIZ_LOGIN or EZVIZ_LOGOUT
                    // broadcast arrives.
                    HomeUtils.sendCommandBroadcast(getActivity(), 281, "MainActivity");
                    List<EZDeviceInfo> ezDeviceInfos = Global_Value.ezDeviceInfos;
                    if (ezDeviceInfos != null) {
                        ezDeviceInfos.clear();
                    }
                    HomeUtils.sendUpdateBroadcast(getActivity(), 100, DeviceFragment.actionName);
                } else {
                    HomeUtils.sendCommandBroadcast(getActivity(), 280, "MainActivity");
                }
            }
        });
        editBtn4_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showPasswordManualDialog(getActivity());
            }
        });
        // The forIOTicular build shows its own section and hides the location row and the sunrise
        // check box.
        if (Global_Value.forIOTicular) {
            layoutIoticularSection.setVisibility(View.VISIBLE);
            labelCloudMidHint.setVisibility(View.GONE);
            editLocation.setVisibility(View.GONE);
            btnLocation.setVisibility(View.GONE);
            chbSun.setVisibility(View.GONE);
        }
        // Made visible for every build; the layout's default visibility does not matter after this
        // line.
        editBtn4_9.setVisibility(View.VISIBLE);
        editBtn4_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkManager.requestTutkUuid(getActivity());
            }
        });

        editBtn4_14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSensorList();
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String user = editLoginUser.getText().toString();
                String email = editLoginEmail.getText().toString();
                String password = editLoginPassword.getText().toString();
                Toast toast;
                // All three fields must be filled. After that, the first field is compared with
                // the gateway password and the second with the third, and a toast is shown for
                // each check that fails.
                if (user.isEmpty() || email.isEmpty() || password.isEmpty()) {
                    toast = Toast.makeText(getActivity(), R.string.string_message_cant_empty, Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }

                if (!user.equals(Global_Value.gatewayInfo.password)) {
                    toast = Toast.makeText(
                            getActivity(),
                            getString(R.string.string_message_password_not_correct), Toast.LENGTH_SHORT);
                    toast.show();
                } else if (!email.equals(password)) {
                    toast = Toast.makeText(
                            getActivity(),
                            getString(R.string.string_message_password_not_matched), Toast.LENGTH_SHORT);
                    toast.show();
                }

            }
        });
        btnGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the manual by product flag, first match wins, so a build with several
                // flags set gets the earliest branch.
                if (Global_Value.forAirLive) {
                    DialogHelper.showUserManual(getActivity());
                } else if (Global_Value.forSiSolar) {
                    String embeded =
                            "http://docs.google.com/gview?embedded=true&url=";
                    String url =
                            "https://manuals.example/iothome/PSC03_JP.pdf";
                    Bundle bundle = new Bundle();
                    // The PDF address is prefixed with an embedding viewer address, so
                    // WebDialogFragment shows the document as a web page.
                    bundle.putString("url", embeded + url);
                    WebDialogFragment dialog = new WebDialogFragment();
                    dialog.setArguments(bundle);
                    dialog.show(getFragmentManager(), "web");
                } else if (Global_Value.forIBlink) {
                    DialogHelper.showUserManual3(getActivity());
                } else if (Global_Value.forBluguard) {
                    DialogHelper.showUserManual2(getActivity());
                } else {
                    DialogHelper.showDefaultUserManual(getActivity());
                }
            }
        });
        btnDebug8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkManager.requestJsonAllRefresh(getActivity());
            }
        });
        btnDebug9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends one delete request per registered device, each shaped as
                // {"registeredDevices":[{"token":...}]}. A failure for one token is logged and the
                // loop goes on. The local registerDevices list is not changed.
                for (RegisterDevice d : Global_Value.registerDevices) {
                    try {
                        JSONObject deviceJsonTmp = new JSONObject();
                        deviceJsonTmp.put("token", d.token);
                        JSONArray jsonArrayTmp = new JSONArray();
                        jsonArrayTmp.put(deviceJsonTmp);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("registeredDevices", jsonArrayTmp);
                        NetworkManager.deleteJson(getActivity(), jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        btnDebug10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkManager.fetchUrl(getActivity(), "http://" + NetworkManager.host + "/network.cgi?enabledeviceevent",
                        100, -1);
            }
        });
        btnDebug11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gateways below version 2 are read with getInterface(0); newer ones with
                // getAllDevices.
                if (Global_Value.GatewayVersionInt < 2) {
                    NetworkManager.getInterface(getActivity(), 0);
                } else {
                    NetworkManager.getAllDevices(getActivity());
                }
            }
        });
        btnDebug12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkManager.requestIp(getActivity());
            }
        });
        btnDebug14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes only this app's own registration. The break right after remove keeps the
                // for-each from stepping on, which would throw ConcurrentModificationException
                // after the list changed.
                for (RegisterDevice d : Global_Value.registerDevices) {
                    if (!d.token.equals(Global_Value.mRegisteredDevice.token))
                        continue;

                    try {
                        JSONObject deviceJsonTmp = new JSONObject();
                        deviceJsonTmp.put("token", d.token);
                        JSONArray jsonArrayTmp = new JSONArray();
                        jsonArrayTmp.put(deviceJsonTmp);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("registeredDevices", jsonArrayTmp);
                        NetworkManager.deleteJson(getActivity(), jsonObject);
                        Global_Value.registerDevices.remove(d);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        });
        // Hidden here, and toggleDebugMode only ever hides it, so this clear-all button stays
        // hidden in debug mode as well.
        btnDebug15.setVisibility(View.GONE);
        btnDebug15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Warning");
                builder.setMessage("Clear All Devices?");
                builder.setNegativeButton(R.string.string_button_cancel, null);
                builder.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Gateways below version 2 get one hardware reset; newer ones get a
                        // remove-all request per interface home_id.
                        if (Global_Value.GatewayVersionInt < 2) {
                            NetworkManager.resetHardware(getActivity());
                        } else {
                            for (Interface i : Global_Value.interfaces) {
                                NetworkManager.removeAllDevices(getActivity(), i.home_id);
                            }
                        }
                    }
                });
                builder.create().show();
            }
        });
        btnDebug16.setVisibility(View.GONE);
        btnDebug16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        labelLostHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the gateway build date as a long toast.
                Toast.makeText(getActivity(), Global_Value.gGatewayVersion_date, Toast.LENGTH_LONG).show();
            }
        });
        textMaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // modbusIsSlave is set before setText so the TextWatcher takes the master branch.
                // modbusAddress keeps the last slave address.
                modbusIsSlave = 0;
                textSlave.setBackgroundResource(R.drawable.bg_edittext_gray);
                textMaster.setBackgroundResource(R.drawable.bg_yellow);
                editAddress.setText("0");
                layoutSlavePanel.setVisibility(View.GONE);
                layoutMasterPanel.setVisibility(View.VISIBLE);
            }
        });
        textSlave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modbusIsSlave = 1;
                textMaster.setBackgroundResource(R.drawable.bg_edittext_gray);
                textSlave.setBackgroundResource(R.drawable.bg_yellow);
                // Brings back the kept slave address when the field shows 0. For example: slave
                // address 12, tap master (text becomes 0), tap slave, and the text is 12 again.
                if (editAddress.getText().toString().equals("0"))
                    editAddress.setText(String.valueOf(modbusAddress));
                layoutSlavePanel.setVisibility(View.VISIBLE);
                layoutMasterPanel.setVisibility(View.GONE);
            }
        });
        editAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers addresses 1 to 60 that no sensor uses, where a sensor's address is its
                // device uid minus 1025. A sensor with uid 1030, for example, takes 5 off the
                // list. editAddress is passed to the picker as its target.
                ArrayList<String> sensorsUsed = new ArrayList<>();
                for (int i = 1; i <= 60; i++) {
                    boolean usedFlag = false;
                    for (Sensor sensor : Global_Value.sensors) {
                        if (sensor.getDevice().uid - 1025 == i) {
                            usedFlag = true;
                            break;
                        }
                    }
                    if (!usedFlag)
                        sensorsUsed.add(String.valueOf(i));
                }

                DialogHelper.showListPickerDialog(
                        getActivity(),
                        editAddress,
                        sensorsUsed);
            }
        });

        editSlaveAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the addresses already used on the PAN27 interface: device uids above
                // 1025, minus 1025, so uid 1027 gives 2. The free list is built the same way as
                // for editAddress.
                ArrayList<String> usedSensors = new ArrayList<>();
                for (Interface i : Global_Value.interfaces) {
                    if (i.home_id.equals("PAN27")) {
                        for (Device device : i.devices) {
                            if (device.uid > 1025) {
                                int slave_device_id = device.uid;
                                usedSensors.add(String.valueOf(slave_device_id - 1025));
                            }
                        }
                    }
                }

                ArrayList<String> unusedSensors = new ArrayList<>();
                for (int i = 1; i <= 60; i++) {
                    boolean usedFlag = false;
                    for (Sensor sensor : Global_Value.sensors) {
                        if (sensor.getDevice().uid - 1025 == i) {
                            usedFlag = true;
                            break;
                        }
                    }
                    if (!usedFlag)
                        unusedSensors.add(String.valueOf(i));
                }

                // The range picker opens only when both lists have entries; otherwise a tap does
                // nothing.
                if (usedSensors.size() != 0 && unusedSensors.size() != 0)
                    DialogHelper.showFromToPickerDialog(
                            getActivity(),
                            editSlaveAddress,
                            usedSensors,
                            unusedSensors);
            }
        });

        labelTimezoneHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the PAN27 commit action. An empty address field aborts it before
                // anything is sent.
                if (editAddress.getText().toString().isEmpty())
                    return;

                NetworkManager.setPan27ModbusAddr(getActivity(), modbusIsSlave, modbusAddress);

                // In slave mode only the PAN27 address is sent. The slave range below applies to
                // master mode only.
                if (modbusIsSlave != 0)
                    return;

                if (editSlaveAddress.getText().toString().isEmpty())
                    return;
                try {
                    // Expects text of the form "start to stop". For example, "3 to 7" sends 3 and
                    // 7 and then clears the field. Text without " to " throws on index 1, which is
                    // only logged, and the text stays.
                    int start = Integer.parseInt(editSlaveAddress.getText().toString().split(" to ")[0]);
                    int stop = Integer.parseInt(editSlaveAddress.getText().toString().split(" to ")[1]);
                    NetworkManager.setPan26ModbusAddr(getActivity(), start, stop);
                    editSlaveAddress.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        labelSyncHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // labelSyncHint sends the switch-off request with no confirmation.
                NetworkManager.setSwitchOff(getActivity());
            }
        });
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout only sends the shared refresh command to the main activity; no local
                // state is cleared here.
                notifyMainRefresh();
            }
        });
    }

    // Sends a local broadcast with action "MainActivity" and int extra cmd 61. Logout, language
    // change, reboot confirmation, the post-Wi-Fi logout prompt, the animation check box and
    // weather background switches all send it.
    private void notifyMainRefresh() {
        Bundle bundle = new Bundle();
        bundle.putInt("cmd", 61);
        Intent intent = new Intent("MainActivity");
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    // Unregisters first, so repeated calls from onResume and toggleDebugMode never leave the same
    // listener registered twice. Devices without an accelerometer get no registration and no
    // error.
    private void registerSensorListener() {
        if (sensorManager != null)
            sensorManager.unregisterListener(shakeListener);
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            android.hardware.Sensor sensor = sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                sensorManager.registerListener(shakeListener, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    // Asks for a new access point SSID and password and, when both are valid, runs ApSetupTask
    // with them.
    private void showApModeDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_modify_apmode, null);
        final EditText ssidEditText = (EditText) view.findViewById(R.id.ssid);
        final EditText passwordEditText = (EditText) view.findViewById(R.id.password);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String ssid = ssidEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                // Checks run in order and stop at the first failure. For example, a 33-character
                // SSID gets the length message, and a 7-character password gets the digit message.
                // It is the builder's positive button, so the dialog closes either way and the
                // user must open it again.
                if (ssid.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.string_message_please_input_ssid, Toast.LENGTH_SHORT).show();
                } else if (ssid.length() > 32) {
                    Toast.makeText(getActivity(), R.string.string_message_device_lenth, Toast.LENGTH_SHORT).show();
                } else if (password.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.string_message_please_input_password, Toast.LENGTH_SHORT).show();
                } else if (password.length() < 8) {
                    Toast.makeText(getActivity(), R.string.string_message_error_digit_password, Toast.LENGTH_SHORT).show();
                } else {
                    (new ApSetupTask()).execute(ssid, password);
                }
                // Toggling the soft input hides the keyboard opened for the dialog fields, whether
                // or not the input was valid.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        builder.setNegativeButton(R.string.string_button_cancel, null);
        builder.create().show();
    }

    // Starts the STA flow. If an STA SSID is stored (and the build is not forAirLive), it asks the
    // gateway for the STA password, answered by GET_STA_PWD, which opens a prefilled dialog.
    // Otherwise it asks for an SSID scan, answered by GET_SSID_LIST. Either answer dismisses the
    // loading dialog; the 10 s timer dismisses it if no answer comes.
    private void switchToStaMode() {
        if (Global_Value.forAirLive)
            NetworkManager.requestSsidList(getActivity());
        else {
            if (Global_Value.STAssid.isEmpty())
                NetworkManager.requestSsidList(getActivity());
            else
                NetworkManager.requestStaPassword(getActivity());
        }

        loadingDialog = ProgressDialog.show(getActivity(), "", getString(R.string.string_builder_loading));
        timeoutTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onFinish() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    private void turnOffWifiMode() {
        (new WifiOffTask()).execute();
    }

    // Makes the icon toggle its section body with a scale animation. Sections gated by the user
    // lock ask for the lock password before expanding. Opening the timezone, backup or security
    // sections first requests any gateway values they show that are still missing.
    private void setupCollapsible(final ImageView imgView, final LinearLayout targetLayout, final LinearLayout headerLayout) {
        // A one-element array so the anonymous listener can change the open state; each call to
        // this method gets its own array, which keeps sections independent. 0 means collapsed, 1
        // expanded.
        final int[] collapseFlag = new int[]{0};
        final Animation expand = AnimationUtils.loadAnimation(getActivity(), R.anim.scale2);
        final Animation collapse = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Broadcasts HIDE_KEYBOARD to this fragment's own receiver, which hides the
                // keyboard for the whole fragment view.
                Bundle bundle = new Bundle();
                bundle.putString("cmd", "HIDE_KEYBOARD");
                Intent intent = new Intent(SettingFragment.ACTION_NAME);
                intent.putExtras(bundle);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                // The timezone section loads its values lazily. Anything not yet cached is
                // requested, and cached values are written straight into the fields.
                if (imgView == btnExpandTimezone) {
                    if (Global_Value.timezoneCode < 0) {
                        NetworkManager.requestTimezone(getActivity());
                    } else {
                        LinkedList<String> timezones = new LinkedList<>();
                        timezones.addAll(NTP.getTimezones().keySet());
                        // Timezone codes are 1-based positions in the key order of
                        // NTP.getTimezones(), so code 1 shows the first key. This branch runs only
                        // when the code is 0 or more, and the 0 case is not guarded here.
                        String timezoneText = timezones.get(Global_Value.timezoneCode - 1);
                        editLatitudeField.setText(timezoneText);
                    }

                    // With no mode cached, the mode is requested and the GET_WIFI_MODE case fills
                    // the field later.
                    if (Global_Value.WifiMode.isEmpty())
                        NetworkManager.requestWifiMode(getActivity());
                    else {
                        // The SSID for the current mode is requested when it is missing, but the
                        // field is still written below with the SSID that is cached now.
                        if ((Global_Value.WifiMode.equals("AP") && Global_Value.APssid.isEmpty()) ||
                                (Global_Value.WifiMode.equals("STA") && Global_Value.STAssid.isEmpty()))
                            NetworkManager.getSsid(getActivity(), Global_Value.WifiMode);
                        switch (Global_Value.WifiMode) {
                            case "AP":
                                editWifiMode.setText(String.format("%s %s %s", Global_Value.WifiMode, getString(R.string.string_UI_mode), Global_Value.APssid));
                                break;
                            case "STA":
                                editWifiMode.setText(String.format("%s %s %s", Global_Value.WifiMode, getString(R.string.string_UI_mode), Global_Value.STAssid));
                                break;
                            case "OFF":
                                editWifiMode.setText(String.format("%s %s", Global_Value.WifiMode, getString(R.string.string_UI_mode)));
                                break;
                        }
                    }

                    // Non-forIOTicular builds show the location. It is requested only while either
                    // coordinate still holds the -1000 marker.
                    if (!Global_Value.forIOTicular) {
                        if (longitude != -1000 && latitude != -1000) {
                            updateLocationText();
                        } else {
                            NetworkManager.requestAstClockLonLat(getActivity());
                        }
                    }
                }

                if (imgView == btnExpandBackup) {
                    // Expanding this section with user lock on asks for the password first.
                    // Collapsing never asks, because it needs collapseFlag at 1.
                    if (Global_Value.checkBoxInfo.user_lock == 1 && collapseFlag[0] == 0) {
                        showSecurityLogin(btnExpandBackup, targetLayout, headerLayout, collapseFlag);
                        return;
                    }

                    // Socket address and port exist only on gateway versions 1.78 and up, and they
                    // are requested once per missing value.
                    if (Global_Value.gGatewayVersion >= 1.78) {
                        if (socketAddress == null || socketPort == null) {
                            NetworkManager.requestSocketAddr(getActivity());
                            NetworkManager.requestSocketPort(getActivity());
                        }
                    }
                }
                if (imgView == btnExpandSecurity) {
                    if (Global_Value.checkBoxInfo.user_lock == 1 && collapseFlag[0] == 0) {
                        showSecurityLogin(btnExpandSecurity, targetLayout, headerLayout, collapseFlag);
                        return;
                    }

                    // On gateways below version 2 the sunrise and sunset switch state is requested
                    // while it is still unknown (-1).
                    if (Global_Value.GatewayVersionInt < 2) {
                        if (Global_Value.sunrisesunsetEnable == -1)
                            NetworkManager.requestEnableAstClock(getActivity());
                    }
                }

                // Collapse: the header loses its highlight at once, and the body becomes GONE only
                // when the animation ends, so the animation stays visible.
                if (collapseFlag[0] == 1) {
                    collapseFlag[0] = 0;
                    targetLayout.startAnimation(collapse);
                    headerLayout.setBackgroundResource(R.drawable.bg_none);
                    collapse.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            targetLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else {
                    collapseFlag[0] = 1;
                    // Expand: INVISIBLE first, so the body takes up layout space while it scales
                    // in. It becomes VISIBLE with a highlighted header when the animation ends.
                    targetLayout.setVisibility(View.INVISIBLE);
                    targetLayout.startAnimation(expand);
                    expand.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            targetLayout.setVisibility(View.VISIBLE);
                            headerLayout.setBackgroundResource(R.drawable.bg_item_w);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                // The icon follows the new state: g_listr when collapsed, g_listd when expanded.
                imgView.setImageResource(collapseFlag[0] == 0 ? R.drawable.g_listr : R.drawable.g_listd);
            }
        });
    }

    // Password gate for expanding a locked section. On a match it does the same lazy requests that
    // setupCollapsible skipped by returning early, then expands. It sets the shared collapseFlag
    // to 1, so the next icon tap collapses the section without asking again.
    private void showSecurityLogin(final ImageView imgView, final LinearLayout targetLayout, final LinearLayout headerLayout, final int[] collapseFlag) {
        final Animation expand = AnimationUtils.loadAnimation(getActivity(), R.anim.scale2);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_security_login, null);
        builder.setTitle(R.string.string_message_security_login);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String SUpwd = ((EditText) dialogView.findViewById(R.id.password)).getText().toString();
                // Compared with the stored SU password as exact text; an empty entry passes only
                // when that password is empty too.
                if (SUpwd.equals(Global_Value.SUpwd)) {
                    if (imgView == btnExpandBackup) {
                        if (Global_Value.gGatewayVersion >= 1.78) {
                            if (socketAddress == null || socketPort == null) {
                                NetworkManager.requestSocketAddr(getActivity());
                                NetworkManager.requestSocketPort(getActivity());
                            }
                        }
                    } else {
                        // Any icon other than btnExpandBackup ends up here; setupCollapsible calls
                        // this method only for the backup and security icons.
                        if (Global_Value.GatewayVersionInt < 2) {
                            if (Global_Value.sunrisesunsetEnable == -1)
                                NetworkManager.requestEnableAstClock(getActivity());
                        }
                    }
                    collapseFlag[0] = 1;
                    targetLayout.setVisibility(View.INVISIBLE);
                    targetLayout.startAnimation(expand);
                    expand.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            targetLayout.setVisibility(View.VISIBLE);
                            headerLayout.setBackgroundResource(R.drawable.bg_item_w);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    imgView.setImageResource(R.drawable.g_listd);
                } else {
                    // A wrong password leaves the section collapsed and collapseFlag at 0, so the
                    // next tap asks again.
                    Toast.makeText(getActivity(), getString(R.string.string_message_wrong_password), Toast.LENGTH_SHORT).show();
                }
                HomeUtils.hideKeyboard(getActivity(), dialogView.findViewById(R.id.password).getWindowToken());
            }
        });
        builder.setNegativeButton(R.string.string_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HomeUtils.hideKeyboard(getActivity(), dialogView.findViewById(R.id.password).getWindowToken());
            }
        });
        builder.show();
    }

    private void showStaDialog(String ssid) {
        // Opens the STA dialog with the chosen SSID and an empty password, so only the SSID is
        // prefilled.
        showStaModeDialog(ssid, "");
    }

    // Shows the gateway auth code with the gateway MAC, both read-only, while time counts down in
    // seconds. The binding button opens the browser with the MAC and code in its path and closes
    // the dialog.
    private void showAuthCodeDialog(final String code, final int time) {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_auth, null);
        final TextView tvCountDown = (TextView) layout.findViewById(R.id.countdown_text);
        TextView tvHint1 = (TextView) layout.findViewById(com.zenvivio.libm2m.R.id.text);
        TextView tvHint2 = (TextView) layout.findViewById(com.zenvivio.libm2m.R.id.text2);
        TextView btnBinding = (TextView) layout.findViewById(R.id.btn_binding);

        EditText editText = (EditText) layout.findViewById(R.id.editText);
        EditText editText2 = (EditText) layout.findViewById(R.id.editText2);

        HomeUtils.scaleTextSize(getActivity(), tvHint1);
        HomeUtils.scaleTextSize(getActivity(), tvHint2);
        HomeUtils.scaleTextSize(getActivity(), btnBinding);

        HomeUtils.scaleTextSize(getActivity(), editText);
        HomeUtils.scaleTextSize(getActivity(), editText2);


        editText.setText(code);
        // Both fields are display only; making them not focusable stops the keyboard from opening
        // on them.
        editText.setFocusable(false);
        editText2.setText(Global_Value.MAC);
        editText2.setFocusable(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.string_UI_authcode);
        builder.setView(layout);
        builder.setPositiveButton(R.string.string_button_ok, null);

        final AlertDialog dialog = builder.create();
        dialog.show();

        btnBinding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The binding address ends with the gateway MAC and then the code, separated by
                // slashes.
                String deviceUid = Global_Value.MAC;
                String bindingUrl = "https://binding.example/gateway/autoBinding/" + deviceUid + "/" + code;
                Log.e("devlog", "opening binding url");
                Intent browserIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(bindingUrl)
                );
                startActivity(browserIntent);
                dialog.dismiss();
            }
        });

        // The dialog closes itself when the auth code expires.
        new CountDownTimer(time * 1000L, 1000) {
            @Override
            public void onFinish() {
                dialog.dismiss();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left by integer division; 59,999 ms left shows 59. The
                // duration above is computed as time * 1000L in long, so large second counts
                // cannot overflow int.
                tvCountDown.setText(String.valueOf(millisUntilFinished / 1000));
            }
        }.start();
    }

    // Saves the language and region in the "home_mate" preferences, makes the locale the process
    // default and the resources' configuration, then sends the refresh command. For example ("zh",
    // "TW") gives Locale zh_TW, and ("en", "") gives a locale with an empty country.
    private void changeLanguage(String lang, String region) {
        final SharedPreferences myPreference = getActivity().getSharedPreferences("home_mate", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPreference.edit();
        // Each apply writes the editor's pending changes, so after the second apply both keys are
        // stored.
        editor.putString("lang", lang).apply();
        editor.putString("region", region).apply();


        Locale myLocale = new Locale(lang, region);
        Configuration conf = new Configuration();
        Locale.setDefault(myLocale);
        conf.locale = myLocale;

        Resources resources = getResources();
        resources.updateConfiguration(conf, resources.getDisplayMetrics());

        notifyMainRefresh();
    }

    // Packs the flags into one int where index i adds 2 to the power i. For example, boxes 0 and 3
    // checked give 1 + 8 = 9, and all eleven checked give 2047. The value is logged and then sent
    // to the gateway.
    private void setCloudReportLevel(int[] clvl) {
        int level = 0;
        for (int i = 0; i < clvl.length; i++) {
            if (clvl[i] == 1)
                level += (int) Math.pow(2, i);
        }
        Log.e("devlog", "setCloudReportLevel result: " + level);
        NetworkManager.setCloudReportLevel(getActivity(), level);
    }

    // An empty array goes straight to a blank STA dialog. The GET_SSID_LIST case always adds a
    // manual entry, so an empty array can only come from another caller.
    private void chooseSsid(final String[] ssids) {
        if (ssids.length == 0) {
            showStaModeDialog("", "");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.string_builder_choose_ssid);
        builder.setItems(ssids, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The last entry is the manual-entry item added by GET_SSID_LIST. Picking it opens
                // a blank dialog; any other entry opens the dialog with that SSID.
                if (which < ssids.length - 1) {
                    Toast.makeText(getActivity(), ssids[which], Toast.LENGTH_SHORT).show();
                    showStaDialog(ssids[which]);
                } else {
                    showStaModeDialog("", "");
                }
            }
        });
        builder.create().show();
    }

    // Shown after a Wi-Fi change on PSC05 gateways. There is only an OK button, and it sends the
    // refresh command.
    private void confirmLogout(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.string_message_logout_psc05);
        builder.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyMainRefresh();
            }
        });
        builder.show();
    }

    // STA SSID and password dialog with a password confirmation field. On invalid input it opens
    // itself again with the typed SSID; on valid input it runs StaSetupTask and saves the pair in
    // Global_Value.
    private void showStaModeDialog(final String ssid, String password
    ) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_modify_stmmode, null);
        final EditText loginEditText = (EditText) view.findViewById(R.id.editText_login);
        final EditText pwdEditText = (EditText) view.findViewById(R.id.editText_password);
        final EditText pwdConfirmEditText = (EditText) view.findViewById(R.id.editText_pwd_confirm);
        final ImageView viewEye = (ImageView) view.findViewById(R.id.eye);

        loginEditText.setText(ssid);

        // The password fields are prefilled only when a password is passed in, for example the
        // stored one from the GET_STA_PWD case.
        if (!password.isEmpty()) {
            pwdEditText.setText(password);
            pwdConfirmEditText.setText(password);
        }

        HomeUtils.scaleViewWidth(getActivity(), viewEye);

        viewEye.setOnClickListener(new View.OnClickListener() {
            // Starts false, so the first tap removes the mask to show the passwords in clear with
            // the ic_eye icon, and the second tap masks them again.
            Boolean isHidden = false;

            @Override
            public void onClick(View v) {
                if (isHidden) {
                    pwdEditText.setTransformationMethod(new PasswordTransformationMethod());
                    pwdConfirmEditText.setTransformationMethod(new PasswordTransformationMethod());

                    viewEye.setImageResource(R.drawable.ic_eye_slash);

                } else {
                    pwdEditText.setTransformationMethod(null);
                    pwdConfirmEditText.setTransformationMethod(null);

                    viewEye.setImageResource(R.drawable.ic_eye);
                }
                // Changing the transformation method can move the cursor, so both cursors are put
                // back at the end of the text.
                pwdEditText.setSelection(pwdEditText.getText().toString().length());
                pwdConfirmEditText.setSelection(pwdConfirmEditText.getText().toString().length());
                isHidden = !isHidden;

            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String loginName = loginEditText.getText().toString();
                String password = pwdEditText.getText().toString();
                String confirm = pwdConfirmEditText.getText().toString();
                // An empty or over-32-character SSID shows a toast and reopens the dialog with
                // that SSID. The typed passwords are not carried over, because showStaDialog
                // passes an empty password.
                if (loginName.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.string_message_please_input_ssid, Toast
                            .LENGTH_SHORT).show();
                    showStaDialog(loginName);
                } else if (loginName.length() > 32) {
                    Toast.makeText(getActivity(), R.string.string_message_device_lenth, Toast.LENGTH_SHORT).show();
                    showStaDialog(loginName);
                } else {
                    // Runs the setup only when both passwords match; a mismatch reopens the dialog
                    // with the SSID only.
                    if (password.equals(confirm)) {
                        (new StaSetupTask()).execute(loginName, password);
                        // Storing the pair means the next switchToStaMode asks the gateway for the
                        // password instead of scanning, because STAssid is no longer empty.
                        Global_Value.STAssid = loginName;
                        Global_Value.STApwd = password;
                    } else {
                        Toast.makeText(getActivity(), R.string.string_message_password_not_matched, Toast.LENGTH_SHORT).show();
                        showStaDialog(loginName);
                    }
                }
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        // A dialog opened for a known SSID gets a Change button that asks for a new scan; a blank
        // dialog just gets Cancel.
        if (ssid.isEmpty())
            builder.setNegativeButton(R.string.string_button_cancel, null);
        else
            builder.setNegativeButton(R.string.string_button_change, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NetworkManager.requestSsidList(getActivity());
                }
            });
        builder.create().show();
    }

    // After confirmation, runs the backup request on an AsyncTask so the network call stays off
    // the UI thread. The completion toast is shown on the UI thread once the request returns.
    private void confirmBackup(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.string_builder_title_confirm_backup));
        builder.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        NetworkManager.backupAppConfig(context);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        Toast.makeText(getActivity(), R.string.string_message_completed, Toast.LENGTH_LONG).show();
                    }
                }.execute();
            }
        });
        builder.setNegativeButton(R.string.string_button_cancel, null);
        builder.create().show();
    }

    // Same shape as confirmBackup, for a restore. After the request returns it also asks for a
    // full JSON refresh, so the restored configuration is loaded back.
    private void confirmRestore(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.string_builder_title_confirm_restore));
        builder.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        NetworkManager.restoreAppConfig(context);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        Toast.makeText(getActivity(), R.string.string_message_completed, Toast.LENGTH_LONG).show();
                        // Re-reads all gateway data after the restore, using the context passed in
                        // rather than getActivity.
                        NetworkManager.requestJsonAllRefresh(context);
                    }
                }.execute();
            }
        });
        builder.setNegativeButton(R.string.string_button_cancel, null);
        builder.create().show();
    }

    // First of two confirmations: OK here opens the restore confirmation, so a restore needs two
    // OKs.
    private void confirmReset(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.string_message_restore_warning);
        builder.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmRestore(getActivity());
            }
        });
        builder.setNegativeButton(R.string.string_button_cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton only returns the button after show, which is why the gravity change comes
        // after the dialog is shown.
        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
        params.gravity = Gravity.CENTER;
        btnPositive.setLayoutParams(params);
    }

    // Asks for camera permission with request code 500 if it is missing and stops there; the cmd
    // 65 broadcast to the main activity is sent only when permission was already granted at the
    // time of the tap.
    private void requestCameraPermission() {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA},
                    500);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("cmd", 65);
        Intent intent = new Intent("MainActivity");
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    // Asks for fine location (request code 300) only when both fine and coarse are denied. With
    // either one granted, the GPS service starts at once.
    private void requestLocationPermission() {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    300);
            return;
        }
        startGpsService();
    }

    // Maps the current configuration's locale to the display names used by the language dialog.
    // For example zh with TW gives traditional Chinese, zh with any other region gives simplified
    // Chinese, and an unlisted language gives "default".
    private String getLanguageName() {
        final String lang = getResources().getConfiguration().locale.getLanguage();
        final String region = getResources().getConfiguration().locale.getCountry();
        switch (lang) {
            case "en":
                return "English";
            case "zh":
                if (region.equals("TW"))
                    return "繁體中文";
                else
                    return "簡体中文";
            case "ja":
                return "日本語";
            case "nl":
                return "Dutch";
            case "es":
                return "Español";
            case "pt":
                return "Português";
            case "cs":
                return "čeština";
            case "de":
                return "Deutsch";
            case "fr":
                return "le français";
            case "vi":
                return "Tiếng Việt";
            case "fi":
                return "suomi";
            default:
                return "default";
        }
    }

    // editBtn4_12 is shown only when both socket address and port are known and non-empty and the
    // address is not the literal "(null)". INVISIBLE keeps its space, so the layout does not
    // shift.
    private void updateAuthVisibility() {
        if (socketAddress == null ||
                socketPort == null ||
                socketAddress.isEmpty() ||
                socketPort.isEmpty() ||
                socketAddress.equals("(null)")) {
            editBtn4_12.setVisibility(View.INVISIBLE);
        } else {
            editBtn4_12.setVisibility(View.VISIBLE);
        }

        // Sets the fourth section's body to five row heights every time one of the socket values
        // arrives.
        HomeUtils.setViewHeight(layoutFourthSubTwo, HomeUtils.cachedHeight * 5);

    }

    // Starts GPSService. The coordinates are filled into the location dialog by the GET_LOCATION
    // receiver case.
    private void startGpsService() {
        Intent intent = new Intent(getActivity(), GPSService.class);
        getActivity().startService(intent);
    }

    // Deletes the return routes of the AC sensors one by one, ticking each row as it goes.
    private void showSensorList() {
        // Does nothing when the sensor list is empty; otherwise the dialog is shown before its
        // rows are filled.
        if (Global_Value.sensors.size() == 0)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final ScrollView view = new ScrollView(getActivity());
        final LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        view.addView(linearLayout);
        builder.setView(view);
        // Not cancelable, and the only way out is the OK button, which becomes visible after the
        // last delete has been sent.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();

        try {
            final ArrayList<Sensor> filteredSensors = new ArrayList<>();
            // Holds the previous kept uid, so only back-to-back sensors of the same device are
            // dropped as duplicates. Sensors of one device that are not next to each other would
            // each be listed.
            int before_uid = 0;
            for (Sensor s : Global_Value.sensors) {
                Boolean isAcTemp = false;
                for (int acTemp : Global_Value.AC_SENSOR) {
                    if (s.getChannel().functype == acTemp) {
                        isAcTemp = true;
                        break;
                    }
                }
                if (!isAcTemp && (s.getDevice().isPan26 || s.getDevice().isPan24))
                    isAcTemp = true;

                // A sensor is kept if its channel functype is in AC_SENSOR or its device is a
                // PAN26 or PAN24, and its uid is below 505. For example, uids 12, 12, 40 and 600
                // give rows for 12 and 40.
                if (isAcTemp && s.getDevice().uid < 505 && s.getDevice().uid != before_uid) {
                    filteredSensors.add(s);
                    before_uid = s.getDevice().uid;
                }
            }
            final ArrayList<View> views = new ArrayList<>();
            for (Sensor s : filteredSensors) {
                View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.item_del_return_route, null);
                TextView tvName = (TextView) view1.findViewById(R.id.text_name);
                TextView tvUid = (TextView) view1.findViewById(R.id.text_uid);
                TextView tvHid = (TextView) view1.findViewById(R.id.text_homeid);

                HomeUtils.scaleTextSize(getActivity(), tvName);
                HomeUtils.scaleTextSize(getActivity(), tvUid);
                HomeUtils.scaleTextSize(getActivity(), tvHid);

                tvName.setText(s.getSensorView().getTitle());
                tvUid.setText(String.valueOf(s.getDevice().uid));
                tvHid.setText(String.valueOf(s.getInterface().home_id));
                views.add(view1);
                linearLayout.addView(view1);
            }
            final Button button = new Button(getActivity());
            final LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            btnParams.gravity = Gravity.RIGHT;
            button.setText(getActivity().getResources().getString(R.string.string_button_ok));
            button.setBackgroundResource(0);
            button.setLayoutParams(btnParams);
            button.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
            linearLayout.addView(button);
            // Hidden until the timed loop below has finished, so the dialog cannot be closed in
            // the middle of the run.
            button.setVisibility(View.INVISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    dialog.dismiss();
                }
            });
            // One-element array so the repeating Runnable can advance its position through the
            // filtered list.
            final int[] counter = new int[]{0};
            final Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With nothing to delete, the OK button appears after the first 250 ms delay
                    // and no request is sent.
                    if (filteredSensors.isEmpty()) {
                        button.setVisibility(View.VISIBLE);
                        return;
                    }
                    CheckBox checkBox = (CheckBox) views.get(counter[0]).findViewById(com.zenvivio.libm2m.R.id.checkbox);
                    checkBox.setClickable(false);
                    checkBox.setChecked(true);
                    // Scrolls the enclosing ScrollView to the current row, so the ticked row stays
                    // in view.
                    views.get(counter[0]).getParent().requestChildFocus(views.get(counter[0]), views.get(counter[0]));
                    NetworkManager.deleteReturnRoute(getActivity(), filteredSensors.get(counter[0]).getDevice().uid, filteredSensors.get(counter[0]).getDevice().home_id);
                    counter[0] += 1;
                    // One delete every 250 ms. For example, three sensors are sent at 250, 500 and
                    // 750 ms, and then the OK button is shown and scrolled into view.
                    if (counter[0] < filteredSensors.size())
                        mHandler.postDelayed(this, 250);
                    else {
                        button.setVisibility(View.VISIBLE);
                        button.getParent().requestChildFocus(button, button);
                    }
                }
            }, 250);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Safe to call repeatedly: both the GET_LOCATION case and the 10 s timer call it, and only the
    // first call finds a showing dialog.
    private void dismissLocationDialog() {
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
            locationDialog = null;

        }
    }

    // Runs once per ShouldUpdateHight request, because it clears the flag first. It fixes section
    // heights as multiples of HomeUtils.cachedHeight and scales margins and text sizes of every
    // row.
    private void applyLayoutSizes() {
        if (!Global_Value.ShouldUpdateHight)
            return;
        Global_Value.ShouldUpdateHight = false;
        // These fields act as display rows or buttons, so they are made not focusable and taps
        // reach their click listeners without opening the keyboard.
        editHostName.setFocusable(false);
        editLanguage.setFocusable(false);
        editTimeOffset.setFocusable(false);
        editGatewayAddress.setFocusable(false);
        editLatitudeField.setFocusable(false);
        editWifiMode.setFocusable(false);
        editLocation.setFocusable(false);
        editGatewayUid.setFocusable(false);
        editHostNameDisplay.setFocusable(false);
        btnLogin.setFocusable(false);
        btnGuide.setFocusable(false);
        editBtn4_2.setFocusable(false);
        editBtn4_3.setFocusable(false);
        editBtn4_4.setFocusable(false);
        editBtn4_5.setFocusable(false);
        editEzvizLogin.setFocusable(false);
        editBtn4_8.setFocusable(false);
        editBtn4_9.setFocusable(false);
        editBtn4_11.setFocusable(false);
        editBtn4_12.setFocusable(false);
        editBtn4_13.setFocusable(false);
        editBtn4_14.setFocusable(false);
        HomeUtils.scaleViewMargins(getActivity(), layoutTopSection);
        HomeUtils.setViewHeight(layoutTimeSection, HomeUtils.cachedHeight);
        // Row counts follow the visible rows. With cachedHeight 100, the gateway section is 200
        // for forSiSolar, whose network hint and password rows are hidden, and 300 otherwise.
        HomeUtils.setViewHeight(layoutGatewaySection, Global_Value.forSiSolar ?
                HomeUtils.cachedHeight * 2 :
                HomeUtils.cachedHeight * 3);
        HomeUtils.scaleLayoutMargins(getActivity(), layoutGatewayInfoSection);
        HomeUtils.scaleViewMargins(getActivity(), layoutSecondSection);
        HomeUtils.setViewHeight(layoutSecondSubSection, HomeUtils.cachedHeight);
        // userFunc leaves one row, forBluguard two, and everything else three. For example,
        // cachedHeight 100 with forBluguard gives 200.
        HomeUtils.setViewHeight(layoutUserSection,
                (Global_Value.userFunc ?
                        1 :
                        Global_Value.forBluguard ?
                                2 : 3) * HomeUtils.cachedHeight);
        HomeUtils.scaleLayoutMargins(getActivity(), layoutSecondThirdSection);
        HomeUtils.scaleViewMargins(getActivity(), layoutThirdSection);
        HomeUtils.setViewHeight(layoutThirdSubOne, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(layoutThirdSubTwo, HomeUtils.cachedHeight * 5);
        HomeUtils.scaleLayoutMargins(getActivity(), layoutThirdSubThree);
        HomeUtils.scaleViewMargins(getActivity(), layoutFourthSection);
        HomeUtils.setViewHeight(layoutFourthSubOne, HomeUtils.cachedHeight);
        // Gateway 1.78 or newer, or forIOTicular, gets five rows in the backup section; older
        // gateways get three.
        HomeUtils.setViewHeight(layoutFourthSubTwo, (Global_Value.gGatewayVersion >= 1.78 || Global_Value.forIOTicular) ? HomeUtils.cachedHeight * 5 : HomeUtils.cachedHeight * 3);
        HomeUtils.scaleViewMargins(getActivity(), layoutFifthSection);
        HomeUtils.setViewHeight(layoutFifthSubOne, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(layoutFifthSubTwo, HomeUtils.cachedHeight * 3);
        HomeUtils.scaleViewMargins(getActivity(), layoutSixthSection);
        HomeUtils.setViewHeight(layoutSixthSubOne, HomeUtils.cachedHeight);
        // Half-row heights are cast to int after multiplying. With cachedHeight 101, version above
        // 2 without forBluguard gives (int) 454.5 = 454; otherwise (int) 555.5 = 555.
        HomeUtils.setViewHeight(layoutSixthSubTwo, (int) ((Global_Value.GatewayVersionInt > 2 && !Global_Value.forBluguard) ?
                4.5 * HomeUtils.cachedHeight : 5.5 * HomeUtils.cachedHeight));
        HomeUtils.scaleViewMargins(getActivity(), layoutModbusSection);
        HomeUtils.setViewHeight(layoutSystemSection, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(layoutNetworkSection, HomeUtils.cachedHeight * 3);
        HomeUtils.scaleViewMargins(getActivity(), layoutUrmetSection);
        HomeUtils.scaleViewMargins(getActivity(), layoutSunriseSection);

        HomeUtils.scaleViewMargins(getActivity(), textModbusAddress);
        HomeUtils.scaleViewMargins(getActivity(), labelUserHint);
        HomeUtils.scaleViewMargins(getActivity(), labelLanguageHint);

        HomeUtils.scaleViewMargins(getActivity(), layoutNtpSection);
        HomeUtils.scaleViewMargins(getActivity(), layoutWifiSection);
        HomeUtils.scaleViewMargins(getActivity(), layoutLostDevicesSection);
        HomeUtils.scaleViewMargins(getActivity(), layoutBackgroundSection);
        HomeUtils.scaleViewMargins(getActivity(), layoutSecuritySection);
        HomeUtils.setViewHeight(layoutCloudTopSection, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(layoutCloudMidSection, HomeUtils.cachedHeight * 4);
        HomeUtils.scaleLayoutMargins(getActivity(), layoutCloudBottomSection);
        HomeUtils.scaleViewMargins(getActivity(), btnExpandGateway);
        HomeUtils.scaleViewMargins(getActivity(), btnExpandUser);
        HomeUtils.scaleViewMargins(getActivity(), btnLanguage);
        HomeUtils.scaleViewMargins(getActivity(), btnExpandTimezone);
        HomeUtils.scaleViewMargins(getActivity(), btnSyncNtp);
        HomeUtils.scaleViewMargins(getActivity(), btnSyncTime);
        HomeUtils.scaleViewMargins(getActivity(), btnWifiMode);
        HomeUtils.scaleViewMargins(getActivity(), btnLocation);
        HomeUtils.scaleViewMargins(getActivity(), btnHostName);
        HomeUtils.scaleViewMargins(getActivity(), btnExpandBackup);
        HomeUtils.scaleViewMargins(getActivity(), btnExpandCloud);
        HomeUtils.scaleViewMargins(getActivity(), btnExpandSecurity);
        HomeUtils.scaleViewMargins(getActivity(), btnExpandSecurityLogin);
        HomeUtils.scaleViewMargins(getActivity(), btnExpandPan);
        HomeUtils.scaleViewHeight(getActivity(), titleBarLayout);

        // Density is cut to an int before use; 2.75 becomes 2. Each title and logout margin is
        // multiplied by it and then scaled.
        int density = (int) HomeUtils.getDensity(this.getActivity());
        FrameLayout.LayoutParams titleParams = (FrameLayout.LayoutParams) titleText.getLayoutParams();
        titleParams.setMargins(
                HomeUtils.scaleDimension(this.getActivity(),
                        titleParams.leftMargin * density),
                HomeUtils.scaleDimension(this.getActivity(),
                        titleParams.topMargin * density),
                HomeUtils.scaleDimension(this.getActivity(),
                        titleParams.rightMargin * density),
                HomeUtils.scaleDimension(this.getActivity(),
                        titleParams.bottomMargin * density));
        LinearLayout.LayoutParams logoutParams = (LinearLayout.LayoutParams) btnLogout.getLayoutParams();
        logoutParams.setMargins(
                HomeUtils.scaleDimension(this.getActivity(),
                        logoutParams.leftMargin * density),
                HomeUtils.scaleDimension(this.getActivity(),
                        logoutParams.topMargin * density),
                HomeUtils.scaleDimension(this.getActivity(),
                        logoutParams.rightMargin * density),
                HomeUtils.scaleDimension(this.getActivity(),
                        logoutParams.bottomMargin * density));
        HomeUtils.scaleViewHeight(getActivity(), btnLogout);
        HomeUtils.scaleTextSize(getActivity(), titleText);
        HomeUtils.scaleTextSize(getActivity(), titleDateText);
        HomeUtils.scaleTextSize(getActivity(), labelModbusMode);
        HomeUtils.scaleTextSize(getActivity(), labelModbusAddressHint);
        HomeUtils.scaleTextSize(getActivity(), labelSystemHint);
        HomeUtils.scaleTextSize(getActivity(), labelNetworkHint);
        HomeUtils.scaleTextSize(getActivity(), labelUrmetHint);
        HomeUtils.scaleTextSize(getActivity(), labelSunriseHint);
        HomeUtils.scaleTextSize(getActivity(), labelNtpHint);
        HomeUtils.scaleTextSize(getActivity(), labelWifiHint);
        HomeUtils.scaleTextSize(getActivity(), labelLostHint);
        HomeUtils.scaleTextSize(getActivity(), labelBackgroundHint);
        HomeUtils.scaleTextSize(getActivity(), labelCloudTopHint);
        HomeUtils.scaleTextSize(getActivity(), labelCloudMidHint);
        HomeUtils.scaleTextSize(getActivity(), labelCloudBottomHint);
        HomeUtils.scaleTextSize(getActivity(), labelScrollHint);
        HomeUtils.scaleTextSize(getActivity(), labelIoticularHint);
        HomeUtils.scaleTextSize(getActivity(), labelFourthHint);
        HomeUtils.scaleTextSize(getActivity(), labelFifthHint);
        HomeUtils.scaleTextSize(getActivity(), labelSixthHint);
        HomeUtils.scaleTextSize(getActivity(), labelFifthSubHint);
        HomeUtils.scaleTextSize(getActivity(), labelFifthSubTwoHint);
        HomeUtils.scaleTextSize(getActivity(), labelSixthSubHint);
        HomeUtils.scaleTextSize(getActivity(), labelSixthSubTwoHint);
        HomeUtils.scaleTextSize(getActivity(), textModbusAddress);
        HomeUtils.scaleTextSize(getActivity(), textMaster);
        HomeUtils.scaleTextSize(getActivity(), textSlave);
        HomeUtils.scaleTextSize(getActivity(), labelUserHint);
        HomeUtils.scaleTextSize(getActivity(), labelLanguageHint);
        HomeUtils.scaleTextSize(getActivity(), labelTimezoneHint);
        HomeUtils.scaleTextSize(getActivity(), labelSyncHint);
        HomeUtils.scaleTextSize(getActivity(), btnLogout);

        HomeUtils.scaleTextSize(getActivity(), editUsername);
        HomeUtils.scaleTextSize(getActivity(), editEmail);
        HomeUtils.scaleTextSize(getActivity(), editPassword);
        HomeUtils.scaleTextSize(getActivity(), editHostName);
        HomeUtils.scaleTextSize(getActivity(), editLanguage);
        HomeUtils.scaleTextSize(getActivity(), editTimeOffset);
        HomeUtils.scaleTextSize(getActivity(), editGatewayAddress);
        HomeUtils.scaleTextSize(getActivity(), editLatitudeField);
        HomeUtils.scaleTextSize(getActivity(), editWifiMode);
        HomeUtils.scaleTextSize(getActivity(), editLocation);
        HomeUtils.scaleTextSize(getActivity(), editGatewayUid);
        HomeUtils.scaleTextSize(getActivity(), editHostNameDisplay);
        HomeUtils.scaleTextSize(getActivity(), editLoginUser);
        HomeUtils.scaleTextSize(getActivity(), editLoginEmail);
        HomeUtils.scaleTextSize(getActivity(), editLoginPassword);
        HomeUtils.scaleTextSize(getActivity(), btnLogin);
        HomeUtils.scaleTextSize(getActivity(), btnGuide);
        HomeUtils.scaleTextSize(getActivity(), editBtn4_2);
        HomeUtils.scaleTextSize(getActivity(), editBtn4_3);
        HomeUtils.scaleTextSize(getActivity(), editBtn4_4);
        HomeUtils.scaleTextSize(getActivity(), editBtn4_5);
        HomeUtils.scaleTextSize(getActivity(), editEzvizLogin);
        HomeUtils.scaleTextSize(getActivity(), editBtn4_8);
        HomeUtils.scaleTextSize(getActivity(), editBtn4_9);
        HomeUtils.scaleTextSize(getActivity(), editBtn4_11);
        HomeUtils.scaleTextSize(getActivity(), editBtn4_12);
        HomeUtils.scaleTextSize(getActivity(), editBtn4_13);
        HomeUtils.scaleTextSize(getActivity(), editBtn4_14);
        HomeUtils.scaleTextSize(getActivity(), editAddress);
        HomeUtils.scaleTextSize(getActivity(), editSlaveAddress);
        HomeUtils.scaleTextSize(getActivity(), chbDirLogin);
        HomeUtils.scaleTextSize(getActivity(), chbRoom);
        HomeUtils.scaleTextSize(getActivity(), chbScene);
        HomeUtils.scaleTextSize(getActivity(), chbMacro);
        HomeUtils.scaleTextSize(getActivity(), chbSetting);
        HomeUtils.scaleTextSize(getActivity(), chbGateway);
        HomeUtils.scaleTextSize(getActivity(), chbCameraPreview);
        HomeUtils.scaleTextSize(getActivity(), chbSun);
        HomeUtils.scaleTextSize(getActivity(), chbDoScene);
        HomeUtils.scaleTextSize(getActivity(), chbGatewaySiren);
        HomeUtils.scaleTextSize(getActivity(), chbHiddenMacro);
        HomeUtils.scaleTextSize(getActivity(), chbBackgroundAnimation);
        HomeUtils.scaleTextSize(getActivity(), chbLostDevices);
        HomeUtils.scaleTextSize(getActivity(), chbRemoteUnlock);
        HomeUtils.scaleTextSize(getActivity(), chbSecurity);
        HomeUtils.scaleTextSize(getActivity(), chbBluCamera);
        HomeUtils.scaleEditTextMargins(getActivity(), editUsername);
        HomeUtils.scaleEditTextMargins(getActivity(), editEmail);
        HomeUtils.scaleEditTextMargins(getActivity(), editPassword);
        HomeUtils.scaleEditTextMargins(getActivity(), editHostName);
        HomeUtils.scaleEditTextMargins(getActivity(), editLanguage);
        HomeUtils.scaleEditTextMargins(getActivity(), editTimeOffset);
        HomeUtils.scaleEditTextMargins(getActivity(), editGatewayAddress);
        HomeUtils.scaleEditTextMargins(getActivity(), editLatitudeField);
        HomeUtils.scaleEditTextMargins(getActivity(), editWifiMode);
        HomeUtils.scaleEditTextMargins(getActivity(), editLocation);
        HomeUtils.scaleEditTextMargins(getActivity(), editGatewayUid);
        HomeUtils.scaleEditTextMargins(getActivity(), editHostNameDisplay);
        HomeUtils.scaleEditTextMargins(getActivity(), editLoginUser);
        HomeUtils.scaleEditTextMargins(getActivity(), editLoginEmail);
        HomeUtils.scaleEditTextMargins(getActivity(), editLoginPassword);
        HomeUtils.scaleEditTextMargins(getActivity(), btnLogin);
        HomeUtils.scaleEditTextMargins(getActivity(), btnGuide);
        HomeUtils.scaleEditTextMargins(getActivity(), editBtn4_2);
        HomeUtils.scaleEditTextMargins(getActivity(), editBtn4_3);
        HomeUtils.scaleEditTextMargins(getActivity(), editBtn4_4);
        HomeUtils.scaleEditTextMargins(getActivity(), editBtn4_5);
        HomeUtils.scaleEditTextMargins(getActivity(), editEzvizLogin);
        HomeUtils.scaleEditTextMargins(getActivity(), editBtn4_8);
        HomeUtils.scaleEditTextMargins(getActivity(), editBtn4_9);
        HomeUtils.scaleEditTextMargins(getActivity(), editBtn4_11);
        HomeUtils.scaleEditTextMargins(getActivity(), editBtn4_12);
        HomeUtils.scaleEditTextMargins(getActivity(), editBtn4_13);
        HomeUtils.scaleEditTextMargins(getActivity(), editBtn4_14);
    }

    // Fills the background picker; the last tile opens the camera to use a custom photo.
    private void loadBackgroundPics() {
        // The number of tiles depends on the product flag, and the last index is always the camera
        // tile.
        int picCount;
        if (Global_Value.forAirLive || Global_Value.forSiSolar) {
            picCount = 13;
        } else if (Global_Value.forBluguard) {
            picCount = 8;
        } else {
            picCount = 15;
        }
        // Starts at 1 when weather is off, which skips bg_pic_0, the weather theme. For example,
        // picCount 15 with weather on gives bg_pic_0 to bg_pic_13 and then the camera tile.
        for (int i = !Global_Value.UseWeather ? 1 : 0; i < picCount; i++) {
            if (i == picCount - 1) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setImageBitmap(HomeUtils.decodeRawBitmap(getActivity(), R.drawable.ic_ipcam_photo));
                RelativeLayout cameraLayout = new RelativeLayout(getActivity());
                cameraLayout.setBackgroundResource(R.drawable.bg_edittext_gray);
                Resources resources = getResources();
                // Tile width is the scaled 90 multiplied by density twice. For example, a scaled
                // 90 with density 2 gives 360 px.
                int width = (int) (HomeUtils.scaleDimension(getActivity(), 90)
                        * HomeUtils.getDensity(getActivity()) * HomeUtils.getDensity(getActivity()));
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (int) (HomeUtils.scaleDimension(getActivity(), 5) * HomeUtils.getDensity(getActivity())),
                        resources.getDisplayMetrics());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(margin, margin, margin, margin);
                params.weight = 1.0f;
                cameraLayout.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The camera icon is a fixed square of 30 times the density, centred in its tile.
                RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int) HomeUtils.getDensity(getActivity())
                        * 30, (int) HomeUtils.getDensity(getActivity()) * 30);
                iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                cameraLayout.addView(imageView);
                imageView.setLayoutParams(iconParams);
                HomeUtils.scaleImagePadding(getActivity(), imageView);
                cameraLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestCameraPermission();
                    }
                });
                layoutScrollChild.addView(cameraLayout);
            } else {
                ImageView imageView = new ImageView(getActivity());
                final String picName = "bg_pic_" + String.valueOf(i);
                imageView.setImageBitmap(HomeUtils.decodeRawBitmap(getActivity(),
                        HomeUtils.getDrawableId(getActivity(), picName, "background")));
                Resources resources = getResources();
                int width = (int) (HomeUtils.scaleDimension(getActivity(), 90)
                        * HomeUtils.getDensity(getActivity()) * HomeUtils.getDensity(getActivity()));
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (int) (HomeUtils.scaleDimension(getActivity(), 5) * HomeUtils.getDensity(getActivity())),
                        resources.getDisplayMetrics());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(margin, margin, margin, margin);
                params.weight = 1.0f;
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The previous name is read before the new one is saved, so the refresh
                        // decision below can compare old and new.
                        final String previousPic = AppPrefs.getBackgroundName(getActivity());
                        // Clears the custom photo URI, so the built-in picture takes over from any
                        // photo chosen through the camera tile.
                        AppPrefs.setStringPref(getActivity(), "IMG_URI", "");
                        AppPrefs.setBackgroundName(getActivity(), picName);
                        // Sets the main screen background at once, before the weather handling
                        // below runs.
                        MainFragment.backgroundLayout.setBackgroundResource(HomeUtils.getDrawableId(getActivity(), picName, "background"));
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // bg_pic_0 is the weather theme; switching to or from it needs a refresh.
                                if (picName.equals("bg_pic_0")) {
                                    // With animation on, it switches to the scrolling weather
                                    // image from offset 0 and clears the static background. With
                                    // animation off, it shows the weather picture as a static
                                    // background. Either way animation is then stored as on.
                                    if (AppPrefs.isBackgroundAnimation(getActivity())) {
                                        Global_Value.weatherThemeMode = true;
                                        ScrollingImageView.scrollOffset = 0.0f;
                                        AppPrefs.setScrollingImageView(getActivity(), HomeUtils.getWeatherBackground());
                                        MainFragment.weatherImageView.cancelRedraw();
                                        MainFragment.weatherImageView.loadImage(getActivity(), HomeUtils.getWeatherBackground());
                                        HomeUtils.clearBackground(MainFragment.backgroundLayout, Boolean.valueOf(true));
                                    } else {
                                        AppPrefs.setScrollingImageView(getActivity(), HomeUtils.getWeatherBackground());
                                        Global_Value.weatherThemeMode = true;
                                        MainFragment.backgroundLayout.setBackgroundResource(HomeUtils.getDrawableId(getActivity(),
                                                HomeUtils.getWeatherBackground(), "background"));
                                    }
                                    AppPrefs.setBackgroundAnimation(getActivity(), true);
                                    // A refresh is sent only when the choice crosses between
                                    // weather and non-weather. For example, bg_pic_3 to bg_pic_5
                                    // returns without one, while bg_pic_3 to bg_pic_0 refreshes.
                                    if (previousPic.equals("bg_pic_0")) {
                                        return;
                                    }
                                } else {
                                    Global_Value.weatherThemeMode = false;
                                    ScrollingImageView.scrollOffset = 0.0f;
                                    MainFragment.weatherImageView.cancelRedraw();
                                    AppPrefs.setScrollingImageView(getActivity(), "");
                                    AppPrefs.setBackgroundAnimation(getActivity(), false);
                                    if (!previousPic.equals("bg_pic_0")) {
                                        return;
                                    }
                                }
                                notifyMainRefresh();
                            }
                        });
                    }
                });
                layoutScrollChild.addView(imageView);
            }
        }
    }

    // Re-reads the Wi-Fi mode 5 s after a Wi-Fi setup, so the GET_WIFI_MODE case can update the
    // mode field.
    public void scheduleRefresh() {
        new CountDownTimer(5000, 1000) {
            @Override
            public void onFinish() {
                NetworkManager.requestWifiMode(getActivity());
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    // After confirmation, sends the reboot request on an AsyncTask. When the request returns, a
    // message opens whose OK sends the refresh command.
    public void confirmReboot(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.string_builder_title_confirm_reboot));
        builder.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        NetworkManager.reboot(context);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.string_message_reoot);
                        builder.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                notifyMainRefresh();
                            }
                        });
                        builder.show();
                    }
                }.execute();
            }
        });
        builder.setNegativeButton(R.string.string_button_cancel, null);
        builder.create().show();
    }

    // Portrait uses 40 and landscape 35, both divided by the font scale, and then scaled like the
    // other texts. It is called by the ORIENTATION_UPDARTE receiver case.
    public void updateTitleSize() {
        if (Global_Value.landScapeMode)
            titleText.setTextSize(35 / HomeUtils.getFontScale(getActivity()));
        else
            titleText.setTextSize(40 / HomeUtils.getFontScale(getActivity()));

        HomeUtils.scaleTextSize(getActivity(), titleText);
    }

    // Wraps the shared registered-device record as {"registeredDevices":[{...}]} and sends it with
    // setAllJsonRemote. JSON errors are logged and nothing is sent.
    public void uploadRegisteredDevice() {
        try {
            JSONObject deviceJson = new JSONObject();
            deviceJson.put("app_id", Global_Value.mRegisteredDevice.app_id);
            deviceJson.put("password", Global_Value.mRegisteredDevice.password);
            deviceJson.put("gateway_name", Global_Value.mRegisteredDevice.gateway_name);
            deviceJson.put("platform", Global_Value.mRegisteredDevice.platform);
            deviceJson.put("ver", Global_Value.mRegisteredDevice.ver);
            deviceJson.put("username", Global_Value.mRegisteredDevice.username);
            deviceJson.put("email", Global_Value.mRegisteredDevice.email);
            deviceJson.put("token", Global_Value.mRegisteredDevice.token);
            deviceJson.put("update_ts", Global_Value.mRegisteredDevice.update_ts);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(deviceJson);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("registeredDevices", jsonArray);
            NetworkManager.setAllJsonRemote(getActivity(), jsonObject);
        } catch (Exception e) {
            Log.e("settingfragment", "Error: " + e.getMessage());
        }
    }

    // Looks only at the first interface with home_id "PAN27". Finding one shows the modbus section
    // and loads its mode; no such interface hides the section.
    public void updatePan27Visibility() {
        Boolean hasPan27 = false;
        for (Interface i : Global_Value.interfaces) {
            if (i.home_id.equals("PAN27")) {
                hasPan27 = true;
                for (Device device : i.devices) {
                    // The PAN27 device itself is uid 1025 or 257. If neither is present, the
                    // previous pan27Info is kept.
                    if (device.uid == 1025 || device.uid == 257) {
                        pan27Info = device.pan27Info;
                        break;
                    }
                }
                break;
            }
        }

        if (hasPan27) {
            layoutModbusSection.setVisibility(View.VISIBLE);
            updateModbusMode();
        } else {
            layoutModbusSection.setVisibility(View.GONE);
        }
    }

    // Requests every value the screen shows that is not cached yet, for example a timezone code
    // below 0 or an empty Wi-Fi mode. The answers arrive later through commandReceiver.
    public void checkInitialSetup() {
        if (Global_Value.timezoneCode < 0) {
            NetworkManager.requestTimezone(getActivity());
        }

        if (Global_Value.GatewayVersionInt < 2) {
            if (Global_Value.gDoSceneMode < 0)
                NetworkManager.requestDoSceneMode(getActivity());
        }

        if (Global_Value.WifiMode.isEmpty())
            NetworkManager.requestWifiMode(getActivity());

        if (Global_Value.gGatewayVersion >= 1.78) {
            if (socketAddress == null || socketPort == null) {
                NetworkManager.requestSocketAddr(getActivity());
                NetworkManager.requestSocketPort(getActivity());
            }
        }

        if (!Global_Value.forIOTicular) {
            try {
                // Parses the cached coordinates. A parse error leaves the -1000 marker in place,
                // so the gateway is asked for them instead.
                if (!Global_Value.latitude.isEmpty())
                    latitude = Float.parseFloat(Global_Value.latitude);
                if (!Global_Value.longitude.isEmpty())
                    longitude = Float.parseFloat(Global_Value.longitude);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both coordinates known: texts are built and shown. For example, 25.0 and 121.5 show
            // "25.0, 121.5", latitude first.
            if (longitude != -1000 && latitude != -1000) {
                latitudeText = String.valueOf(latitude);
                longitudeText = String.valueOf(longitude);
                updateLocationText();
            } else
                NetworkManager.requestAstClockLonLat(getActivity());

            if (Global_Value.GatewayVersionInt < 2) {
                if (Global_Value.sunrisesunsetEnable == -1)
                    NetworkManager.requestEnableAstClock(getActivity());
            }
        }
    }

    // Shows the gateway time dialog once every requested value has arrived.
    public void tryCompleteSetup() {
        // Gateways below version 2 also need the daylight flag and range before the dialog opens;
        // newer ones need only server, sync time and a timezone above 0. This runs on every
        // related broadcast, so the dialog opens whenever the set is complete, whether or not a
        // sync tap started the requests.
        if (Global_Value.GatewayVersionInt < 2) {
            if (serverName != null &&
                    syncTime > 0 &&
                    Global_Value.timezoneCode > 0 &&
                    daylightSaving >= 0 &&
                    daylightRange.length > 0) {
                // The loading dialog and timer are stopped only if they are still running. If the
                // timeout already fired, the dialog is simply shown again with the complete
                // values.
                if (timeoutTimer != null && loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }
                DialogHelper.showGatewayTimeDialog(getActivity(), serverName,
                        Global_Value.timezoneCode,
                        syncTime,
                        daylightSaving,
                        daylightRange);
            }
        } else {
            if (serverName != null &&
                    syncTime > 0 &&
                    Global_Value.timezoneCode > 0) {
                if (timeoutTimer != null && loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }
                DialogHelper.showGatewayTimeDialog(getActivity(), serverName,
                        Global_Value.timezoneCode,
                        syncTime,
                        daylightSaving,
                        daylightRange);
            }
        }
    }

    // Waits for the first layout pass of layoutClvl, then sets the level check boxes from
    // Global_Value.cloudReportLevel and attaches their listeners.
    public void setupCloudLevelCheckboxes() {
        layoutClvl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                CheckBox[] checkBoxes = new CheckBox[]{
                        chbClvl0,
                        chbClvl1,
                        chbClvl2,
                        chbClvl3,
                        chbClvl4,
                        chbClvl5,
                        chbClvl6,
                        chbClvl7,
                        chbClvl8,
                        chbClvl9,
                        chbClvl10
                };
                final int[] clvl = new int[checkBoxes.length];
                int total = Global_Value.cloudReportLevel;
                // Each check box stands for one bit of the report level.
                for (int i = checkBoxes.length - 1; i > -1; i--) {
                    // Reads bits from the highest down. For example, level 9: at i = 3, 9 is at
                    // least 8, so the box is checked and 1 remains; at i = 0 that 1 checks box 0.
                    if (total >= Math.pow(2, i)) {
                        clvl[i] = 1;
                        checkBoxes[i].setChecked(true);
                        total -= (int) Math.pow(2, i);
                    }
                }
                // Listeners are attached after the boxes are set from the stored level, so setting
                // them does not send the level back to the gateway.
                for (int i = 0; i < checkBoxes.length; i++) {
                    final int position = i;
                    checkBoxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            clvl[position] = isChecked ? 1 : 0;
                            setCloudReportLevel(clvl);
                        }
                    });
                }
                // Removed after the first pass, so later layouts do not attach the listeners
                // again.
                layoutClvl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    // Copies mode and address from pan27Info. The mode is set before setText, so a TextWatcher
    // that is already attached takes the right branch.
    public void updateModbusMode() {
        modbusIsSlave = pan27Info.modbus_is_slave;
        modbusAddress = pan27Info.modbus_addr;
        if (modbusIsSlave == 0) {
            textMaster.setBackgroundResource(R.drawable.bg_yellow);
            textSlave.setBackgroundResource(R.drawable.bg_edittext_gray);
            editAddress.setText("0");
            layoutSlavePanel.setVisibility(View.GONE);
            layoutMasterPanel.setVisibility(View.VISIBLE);
        } else {
            textSlave.setBackgroundResource(R.drawable.bg_yellow);
            textMaster.setBackgroundResource(R.drawable.bg_edittext_gray);
            editAddress.setText(String.valueOf(modbusAddress));
            layoutSlavePanel.setVisibility(View.VISIBLE);
            layoutMasterPanel.setVisibility(View.GONE);
        }
        // Both fields are made not focusable, so a tap opens its picker instead of the keyboard.
        editAddress.setFocusable(false);
        editSlaveAddress.setFocusable(false);
    }

    // Builds the accelerometer listener that registerSensorListener attaches in debug mode.
    public void initSensor() {
        shakeListener = new SensorEventListener() {
            private static final int SPEED_SHRESHOLD = 17;

            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event.sensor.getType() == android.hardware.Sensor.TYPE_ACCELEROMETER) {
                    float x = event.values[0];
                    float y = event.values[1];
                    float z = event.values[2];
                    // A reading above 17 m/s² on any axis counts as a shake; gravity alone, about
                    // 9.8 on one axis, stays below it.
                    boolean shaking = Math.abs(x) > SPEED_SHRESHOLD || Math.abs(y) > SPEED_SHRESHOLD || Math.abs(z) > SPEED_SHRESHOLD;
                    if (shaking) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                }
            }

            @Override
            public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {

            }
        };
    }

    // Packs the eight check box flags into one int: bit 0 show_macro_scene, 1 clear_all, 2
    // pro_macro, 3 pro_room, 4 pro_scene, 5 pro_schedule, 6 siren, 7 user_lock. For example,
    // pro_room and user_lock give 8 + 128 = 136, which is sent to the gateway.
    public void saveCheckBoxState() {
        int[] checkBoxLvl = new int[8];
        checkBoxLvl[0] = checkBoxInfo.show_macro_scene;
        checkBoxLvl[1] = checkBoxInfo.clear_all;
        checkBoxLvl[2] = checkBoxInfo.pro_macro;
        checkBoxLvl[3] = checkBoxInfo.pro_room;
        checkBoxLvl[4] = checkBoxInfo.pro_scene;
        checkBoxLvl[5] = checkBoxInfo.pro_schedule;
        checkBoxLvl[6] = checkBoxInfo.siren;
        checkBoxLvl[7] = checkBoxInfo.user_lock;

        int level = 0;
        for (int i = 0; i < checkBoxLvl.length; i++) {
            if (checkBoxLvl[i] == 1)
                level += (int) Math.pow(2, i);
        }
        NetworkManager.setCheckBox(getActivity(), level);
    }

    // Sets every check box from stored state and attaches its listener. Boxes set before their
    // listener do not fire it; chbSecurity and chbBluCamera are set after theirs, so a stored true
    // fires them once at start.
    public void setupCheckBoxListeners() {
        refreshCheckBoxes();

        chbCameraPreview.setChecked(AppPrefs.getCameraPreview(getActivity()) == 1);
        chbCameraPreview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.setCameraPreview(getActivity(), isChecked ? 1 : 0);
                HomeUtils.sendUpdateBroadcast(getActivity(), 100, DeviceFragment.actionName);
            }
        });

        chbBackgroundAnimation.setChecked(AppPrefs.isBackgroundAnimation(getActivity()));
        chbBackgroundAnimation.setVisibility(View.GONE);
        if (!Global_Value.UseWeather)
            chbBackgroundAnimation.setVisibility(View.GONE);
        else {
            chbBackgroundAnimation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppPrefs.setBackgroundAnimation(getActivity(), isChecked);
                    // The refresh command goes out 500 ms after the animation preference is saved.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyMainRefresh();
                        }
                    }, 500);
                }
            });
        }

        chbLostDevices.setChecked(AppPrefs.isShowLostDevices(getActivity()));
        chbLostDevices.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.setShowLostDevices(getActivity(), isChecked);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Rebuilds the sensor list 500 ms after the preference changes, so lost
                        // devices are shown or hidden.
                        ConfigJsonParser.updateSensors(getActivity(), Global_Value.interfaces, false);
                    }
                }, 500);
            }
        });

        if (!Global_Value.forSiSolar)
            chbRemoteUnlock.setVisibility(View.GONE);

        chbRemoteUnlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the remote unlock flag of checkBoxInfo2 changes, and that single value is
                // sent.
                checkBoxInfo2.sisolar_remote_unlock = isChecked ? 1 : 0;
                NetworkManager.setCheckBox2(getActivity(), checkBoxInfo2.sisolar_remote_unlock);
            }
        });

        chbSecurity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the flag and sends cmd 103 to MainFragment's action; chbBluCamera below
                // does the same for its own flag.
                AppPrefs.setSecurity(getActivity(), isChecked);

                Bundle bundle = new Bundle();
                bundle.putInt("cmd", 103);
                Intent intent = new Intent(MainFragment.actionName);
                intent.putExtras(bundle);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });


        chbBluCamera.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.setBluCamera(getActivity(), isChecked);

                Bundle bundle = new Bundle();
                bundle.putInt("cmd", 103);
                Intent intent = new Intent(MainFragment.actionName);
                intent.putExtras(bundle);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });

        chbDirLogin.setChecked(AppPrefs.getDirLoginFlag(getActivity()));
        chbDirLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.setDirLogin(getActivity(), Boolean.valueOf(isChecked));
            }
        });
        chbRoom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkBoxInfo.pro_room = isChecked ? 1 : 0;
                saveCheckBoxState();
            }
        });
        chbScene.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkBoxInfo.pro_scene = isChecked ? 1 : 0;
                saveCheckBoxState();
            }
        });
        chbMacro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkBoxInfo.pro_macro = isChecked ? 1 : 0;
                saveCheckBoxState();
            }
        });
        chbSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the user lock on without a stored SU password unchecks the box again and
                // opens the password dialog. Unchecking calls this listener again with false,
                // which stores user_lock 0. The SetSUPwd_setting receiver case later checks the
                // box and saves user_lock 1.
                if (Global_Value.SUpwd.isEmpty() && isChecked) {
                    chbSetting.setChecked(false);
                    DialogHelper.showChangePasswordDialog(getActivity(), "SetSUPwd_setting");
                } else {
                    checkBoxInfo.user_lock = isChecked ? 1 : 0;
                    saveCheckBoxState();
                }
            }
        });
        chbGateway.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                // Skips changes made by the GET_ENABLE_LOCK case, so a value read from the gateway
                // is not sent back to it.
                if (updatingLock) {
                    return;
                }
                Global_Value.gEnableLock = isChecked ? 1 : 0;
                NetworkManager.setEnableLock(getActivity(), Global_Value.gEnableLock);
                // The lock icon on the main screen follows the new state straight away.
                MainFragment.lockIcon.setVisibility(Global_Value.gEnableLock == 1 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        chbHiddenMacro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkBoxInfo.show_macro_scene = isChecked ? 1 : 0;
                saveCheckBoxState();
            }
        });
        // Set after their listeners are attached, so a stored true fires them and sends cmd 103
        // once while the screen is set up.
        chbSecurity.setChecked(AppPrefs.isSecurity(getActivity()));
        chbBluCamera.setChecked(AppPrefs.isBluCamera(getActivity()));

        // Sunrise, do-scene and siren switches exist only on gateways below version 2. Newer
        // gateways hide them and get no listeners.
        if (Global_Value.GatewayVersionInt >= 2) {
            chbSun.setVisibility(View.GONE);
            chbDoScene.setVisibility(View.GONE);
            chbGatewaySiren.setVisibility(View.GONE);
        } else {
            refreshCheckBox2();
            chbSun.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    NetworkManager.setEnableAstClock(getActivity(), isChecked ? 1 : 0);
                }
            });

            chbDoScene.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    NetworkManager.setDoSceneMode(getActivity(), isChecked ? 1 : 0);
                    Global_Value.gDoSceneMode = isChecked ? 1 : 0;
                    HomeUtils.sendUpdateBroadcast(getActivity(), 100, DeviceFragment.actionName);
                }
            });

            chbGatewaySiren.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkBoxInfo.siren = isChecked ? 1 : 0;
                    saveCheckBoxState();
                }
            });
        }

    }

    public void updateLocationText() {
        // Shows "latitude, longitude" only when both texts are set. For example, latitude "25.0"
        // and longitude "121.5" give "25.0, 121.5", and one empty text leaves the field blank.
        editLocation.setText(longitudeText.equals("") || latitudeText.equals("") ?
                "" :
                latitudeText + ", " + longitudeText);
    }

    // The cloud report level options are only shown on one known debug device.
    public void showHiddenPanel() {
        if (!Global_Value.androidID.equals("0123456789abcdef"))
            return;
        layoutClvl.setVisibility(View.VISIBLE);
    }

    public void toggleDebugMode() {
        // Debug mode shows the debug buttons except btnDebug10 and btnDebug15, which this method
        // only ever hides, and registers the shake listener.
        if (Global_Value.DebugMode) {
            btnDebug8.setVisibility(View.VISIBLE);
            btnDebug9.setVisibility(View.VISIBLE);
            btnDebug11.setVisibility(View.VISIBLE);
            btnDebug12.setVisibility(View.VISIBLE);
            btnDebug14.setVisibility(View.VISIBLE);
            btnDebug16.setVisibility(View.VISIBLE);
            registerSensorListener();
        } else {
            btnDebug8.setVisibility(View.GONE);
            btnDebug9.setVisibility(View.GONE);
            btnDebug10.setVisibility(View.GONE);
            btnDebug11.setVisibility(View.GONE);
            btnDebug12.setVisibility(View.GONE);
            btnDebug14.setVisibility(View.GONE);
            btnDebug15.setVisibility(View.GONE);
            btnDebug16.setVisibility(View.GONE);
            if (sensorManager != null)
                sensorManager.unregisterListener(shakeListener);
        }
    }

    // Reloads the local clone and sets the check boxes from it and from Global_Value. Boxes whose
    // listeners are already attached fire them, which re-saves the same values.
    public void refreshCheckBoxes() {
        Log.e("devlog", "updateCheckBox");
        try {
            // A clone lets the listeners change local flags without changing
            // Global_Value.checkBoxInfo. If cloning fails, the old local copy stays.
            checkBoxInfo = (CheckBoxInfo) Global_Value.checkBoxInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // The siren box is visible only on gateways below version 2 with platform PSC03.
        chbGatewaySiren.setVisibility(Global_Value.GatewayVersionInt < 2 && Global_Value.gPlatform.equals("PSC03") ? View.VISIBLE : View.GONE);
        chbRoom.setChecked(checkBoxInfo.pro_room == 1);
        chbScene.setChecked(checkBoxInfo.pro_scene == 1);
        chbMacro.setChecked(checkBoxInfo.pro_macro == 1);
        chbSetting.setChecked(checkBoxInfo.user_lock == 1);
        chbGatewaySiren.setChecked(checkBoxInfo.siren == 1);
        chbHiddenMacro.setChecked(checkBoxInfo.show_macro_scene == 1);
        chbGateway.setChecked(Global_Value.gEnableLock == 1);
        chbSun.setChecked(Global_Value.sunrisesunsetEnable == 1);
        chbDoScene.setChecked(Global_Value.gDoSceneMode == 1);
    }

    // Setup order matters: initSensor builds the listener before anything can register it,
    // updatePan27Visibility sets the modbus text before bindListeners adds the TextWatcher, and
    // refreshCheckBoxes runs inside setupCheckBoxListeners before the listeners.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initSensor();
        checkInitialSetup();
        updatePan27Visibility();
        refreshInfo();
        bindListeners();
        setupCheckBoxListeners();
        loadBackgroundPics();
        setupCloudLevelCheckboxes();
        refreshUserInfo();
    }

    // Inflates the layout and binds every view field by id; no listeners are attached here. Some
    // lookups are kept only as locals and are used nowhere else.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        titleBarLayout = (FrameLayout) view.findViewById(R.id.title_bar_layout);
        titleText = (TextView) view.findViewById(com.zenvivio.libm2m.R.id.title);
        titleDateText = (TextView) view.findViewById(R.id.title2);
        layoutTopSection = (LinearLayout) view.findViewById(R.id.layout1);
        layoutTimeSection = (LinearLayout) view.findViewById(R.id.layout1_1);
        layoutGatewaySection = (LinearLayout) view.findViewById(R.id.layout1_2);
        layoutGatewayInfoSection = (LinearLayout) view.findViewById(R.id.layout1_3);
        layoutSecondSection = (LinearLayout) view.findViewById(R.id.layout2);
        layoutSecondSubSection = (LinearLayout) view.findViewById(R.id.layout2_1);
        layoutUserSection = (LinearLayout) view.findViewById(R.id.layout2_2);
        layoutUserLockSection = (LinearLayout) view.findViewById(R.id.layout_2_2_3);
        layoutSecondThirdSection = (LinearLayout) view.findViewById(R.id.layout2_3);
        layoutThirdSection = (LinearLayout) view.findViewById(R.id.layout3);
        layoutThirdSubOne = (LinearLayout) view.findViewById(R.id.layout3_1);
        layoutThirdSubTwo = (LinearLayout) view.findViewById(R.id.layout3_2);
        layoutThirdSubThree = (LinearLayout) view.findViewById(R.id.layout3_3);
        LinearLayout layoutThirdSubFour = (LinearLayout) view.findViewById(R.id.layout3_6);
        layoutFourthSection = (LinearLayout) view.findViewById(R.id.layout4);
        layoutFourthSubOne = (LinearLayout) view.findViewById(R.id.layout4_1);
        layoutFourthSubTwo = (LinearLayout) view.findViewById(R.id.layout4_2);
        layoutFifthSection = (LinearLayout) view.findViewById(R.id.layout5);
        layoutFifthSubOne = (LinearLayout) view.findViewById(R.id.layout5_1);
        layoutFifthSubTwo = (LinearLayout) view.findViewById(R.id.layout5_2);
        layoutSixthSection = (LinearLayout) view.findViewById(R.id.layout6);
        layoutSixthSubOne = (LinearLayout) view.findViewById(R.id.layout6_1);
        layoutSixthSubTwo = (LinearLayout) view.findViewById(R.id.layout6_2);
        layoutModbusSection = (LinearLayout) view.findViewById(R.id.layout7);
        layoutSecuritySection = (LinearLayout) view.findViewById(R.id.layout8);
        layoutSystemSection = (LinearLayout) view.findViewById(R.id.layout7_1);
        layoutNetworkSection = (LinearLayout) view.findViewById(R.id.layout7_2);
        layoutUrmetSection = (LinearLayout) view.findViewById(R.id.layout7_2_1);
        layoutSunriseSection = (LinearLayout) view.findViewById(R.id.layout7_2_2);
        layoutNtpSection = (LinearLayout) view.findViewById(R.id.layout7_2_3);
        layoutWifiSection = (LinearLayout) view.findViewById(R.id.layout_7_2_4);
        layoutLostDevicesSection = (LinearLayout) view.findViewById(R.id.layout_7_2_5);
        layoutBackgroundSection = (LinearLayout) view.findViewById(R.id.layout7_2_6);
        layoutCloudTopSection = (LinearLayout) view.findViewById(R.id.layout8_1);
        layoutCloudMidSection = (LinearLayout) view.findViewById(R.id.layout8_2);
        layoutCloudBottomSection = (LinearLayout) view.findViewById(R.id.layout8_3);
        LinearLayout layoutCloud = (LinearLayout) view.findViewById(R.id.cloud_layout);
        LinearLayout layoutCloud2 = (LinearLayout) view.findViewById(R.id.cloud_layout2);
        layoutClvl = (LinearLayout) view.findViewById(R.id.clvl_layout);
        layoutScrollChild = (LinearLayout) view.findViewById(R.id.scrollchild_layout);
        LinearLayout layoutLocation = (LinearLayout) view.findViewById(R.id.location_layout);
        layoutIoticularSection = (LinearLayout) view.findViewById(R.id.layout_ioticular);
        layoutSlavePanel = (LinearLayout) view.findViewById(R.id.layout_slave_panel);
        layoutMasterPanel = (LinearLayout) view.findViewById(R.id.layout_master_panel);
        btnExpandGateway = (ImageView) view.findViewById(R.id.btn1);
        btnExpandUser = (ImageView) view.findViewById(R.id.btn2);
        btnLanguage = (ImageView) view.findViewById(R.id.btn2_1);
        btnExpandTimezone = (ImageView) view.findViewById(R.id.btn3);
        btnSyncNtp = (ImageView) view.findViewById(R.id.btn3_1);
        btnSyncTime = (ImageView) view.findViewById(R.id.btn3_2);
        btnWifiMode = (ImageView) view.findViewById(R.id.btn3_3);
        btnLocation = (ImageView) view.findViewById(R.id.btn3_4);
        btnHostName = (ImageView) view.findViewById(R.id.btn3_6);
        btnExpandBackup = (ImageView) view.findViewById(R.id.btn4);
        btnExpandCloud = (ImageView) view.findViewById(R.id.btn5);
        btnExpandSecurity = (ImageView) view.findViewById(R.id.btn6);
        btnExpandSecurityLogin = (ImageView) view.findViewById(R.id.btn7);
        btnExpandPan = (ImageView) view.findViewById(R.id.btn8);
        labelModbusMode = (TextView) view.findViewById(R.id.text1);
        labelModbusAddressHint = (TextView) view.findViewById(R.id.text1_1);
        labelSystemHint = (TextView) view.findViewById(R.id.text1_2);
        labelNetworkHint = (TextView) view.findViewById(R.id.text1_3);
        labelUrmetHint = (TextView) view.findViewById(com.zenvivio.libm2m.R.id.text2);
        labelSunriseHint = (TextView) view.findViewById(R.id.text2_1);
        labelNtpHint = (TextView) view.findViewById(R.id.text2_2);
        labelWifiHint = (TextView) view.findViewById(R.id.text3);
        labelLostHint = (TextView) view.findViewById(R.id.text3_1);
        labelBackgroundHint = (TextView) view.findViewById(R.id.text3_2);
        labelCloudTopHint = (TextView) view.findViewById(R.id.text3_3);
        labelCloudMidHint = (TextView) view.findViewById(R.id.text3_4);
        labelCloudBottomHint = (TextView) view.findViewById(R.id.text3_5);
        labelScrollHint = (TextView) view.findViewById(R.id.text3_6);
        labelIoticularHint = (TextView) view.findViewById(R.id.text4);
        labelFourthHint = (TextView) view.findViewById(R.id.text5);
        labelFifthHint = (TextView) view.findViewById(R.id.text6);
        labelSixthHint = (TextView) view.findViewById(R.id.text7);
        labelFifthSubHint = (TextView) view.findViewById(R.id.text8);
        labelFifthSubTwoHint = (TextView) view.findViewById(R.id.text8_1);
        labelSixthSubHint = (TextView) view.findViewById(R.id.text8_2);
        labelSixthSubTwoHint = (TextView) view.findViewById(R.id.text8_3);
        textModbusAddress = (TextView) view.findViewById(R.id.text_modbus_mode);
        textMaster = (TextView) view.findViewById(R.id.text_master);
        textSlave = (TextView) view.findViewById(R.id.text_slave);
        labelUserHint = (TextView) view.findViewById(R.id.text_modbus_address);
        labelLanguageHint = (TextView) view.findViewById(R.id.text_master_modbus_address);
        labelTimezoneHint = (TextView) view.findViewById(R.id.btn_pan27_commit);
        labelSyncHint = (TextView) view.findViewById(R.id.btn_reboot_usb);
        btnLogout = (TextView) view.findViewById(R.id.btn_logout);
        editBtn4_2 = (EditText) view.findViewById(R.id.btn4_2);
        editBtn4_3 = (EditText) view.findViewById(R.id.btn4_3);
        editBtn4_4 = (EditText) view.findViewById(R.id.btn4_4);
        editBtn4_5 = (EditText) view.findViewById(R.id.btn4_5);
        editEzvizLogin = (EditText) view.findViewById(R.id.btn4_6);
        editBtn4_8 = (EditText) view.findViewById(R.id.btn4_8);
        editBtn4_9 = (EditText) view.findViewById(R.id.btn4_9);
        editBtn4_11 = (EditText) view.findViewById(R.id.btn4_11);
        editBtn4_12 = (EditText) view.findViewById(R.id.btn4_12);
        editBtn4_13 = (EditText) view.findViewById(R.id.btn4_13);
        editBtn4_14 = (EditText) view.findViewById(R.id.btn4_14);
        editAddress = (EditText) view.findViewById(R.id.edit_address);
        editSlaveAddress = (EditText) view.findViewById(R.id.slave_address);
        chbDirLogin = (CheckBox) view.findViewById(R.id.chb_dir_login);
        chbRoom = (CheckBox) view.findViewById(R.id.chb_room);
        chbScene = (CheckBox) view.findViewById(R.id.chb_scene);
        chbMacro = (CheckBox) view.findViewById(R.id.chb_macro);
        chbSetting = (CheckBox) view.findViewById(R.id.chb_setting);
        chbGateway = (CheckBox) view.findViewById(R.id.chb_gateway);
        chbCameraPreview = (CheckBox) view.findViewById(R.id.chb_camera_preview);
        chbSun = (CheckBox) view.findViewById(R.id.chb_sun);
        chbDoScene = (CheckBox) view.findViewById(R.id.chb_do_scene);
        chbGatewaySiren = (CheckBox) view.findViewById(R.id.chb_gateway_siren);
        chbHiddenMacro = (CheckBox) view.findViewById(R.id.chb_hidden_macro_scene);
        chbBackgroundAnimation = (CheckBox) view.findViewById(R.id.chb_background_animation);
        chbLostDevices = (CheckBox) view.findViewById(R.id.chb_lost_devices);
        chbRemoteUnlock = (CheckBox) view.findViewById(R.id.chb_remote_unlock);
        chbSecurity = (CheckBox) view.findViewById(R.id.chb_security);
        chbBluCamera = (CheckBox) view.findViewById(R.id.chb_blu_camera);
        chbClvl0 = (CheckBox) view.findViewById(R.id.chb_clvl0);
        chbClvl1 = (CheckBox) view.findViewById(R.id.chb_clvl1);
        chbClvl2 = (CheckBox) view.findViewById(R.id.chb_clvl2);
        chbClvl3 = (CheckBox) view.findViewById(R.id.chb_clvl3);
        chbClvl4 = (CheckBox) view.findViewById(R.id.chb_clvl4);
        chbClvl5 = (CheckBox) view.findViewById(R.id.chb_clvl5);
        chbClvl6 = (CheckBox) view.findViewById(R.id.chb_clvl6);
        chbClvl7 = (CheckBox) view.findViewById(R.id.chb_clvl7);
        chbClvl8 = (CheckBox) view.findViewById(R.id.chb_clvl8);
        chbClvl9 = (CheckBox) view.findViewById(R.id.chb_clvl9);
        chbClvl10 = (CheckBox) view.findViewById(R.id.chb_clvl10);
        editUsername = (EditText) view.findViewById(R.id.editText1_1);
        editEmail = (EditText) view.findViewById(R.id.editText1_2);
        editPassword = (EditText) view.findViewById(R.id.editText1_3);
        editHostName = (EditText) view.findViewById(R.id.editText1_4);
        editLanguage = (EditText) view.findViewById(R.id.editText2_1);
        editTimeOffset = (EditText) view.findViewById(R.id.editText2_2);
        editGatewayAddress = (EditText) view.findViewById(R.id.editText3_1);
        editLatitudeField = (EditText) view.findViewById(R.id.editText3_2);
        editWifiMode = (EditText) view.findViewById(R.id.editText3_3);
        editLocation = (EditText) view.findViewById(R.id.editText3_4);
        editGatewayUid = (EditText) view.findViewById(R.id.editText3_5);
        editHostNameDisplay = (EditText) view.findViewById(R.id.editText3_6);
        editLoginUser = (EditText) view.findViewById(R.id.editText8_1);
        editLoginEmail = (EditText) view.findViewById(R.id.editText8_2);
        editLoginPassword = (EditText) view.findViewById(R.id.editText8_3);
        btnLogin = (EditText) view.findViewById(R.id.editText8_4);
        btnGuide = (EditText) view.findViewById(R.id.btn_guide);
        btnDebug8 = (Button) view.findViewById(R.id.bg8);
        btnDebug9 = (Button) view.findViewById(R.id.bg9);
        btnDebug10 = (Button) view.findViewById(R.id.bg10);
        btnDebug11 = (Button) view.findViewById(R.id.bg11);
        btnDebug12 = (Button) view.findViewById(R.id.bg12);
        btnDebug14 = (Button) view.findViewById(R.id.bg14);
        btnDebug15 = (Button) view.findViewById(R.id.bg15);
        btnDebug16 = (Button) view.findViewById(R.id.bg16);

        // Built here, so it is ready before the title long-press listener can use it.
        debugHelper = DebugHelper.create(getActivity());

        return view;
    }

    @Override
    public void onPause() {
        // Gateway broadcasts are received only while the fragment is resumed; those sent while it
        // is paused are not delivered to it.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commandReceiver);
        if (sensorManager != null)
            sensorManager.unregisterListener(shakeListener);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(ACTION_NAME);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commandReceiver, intentFilter);
        // Re-attaches the shake listener after a pause, but only in debug mode.
        if (Global_Value.DebugMode)
            registerSensorListener();
        // Sets the label again here, because login changes while paused are missed by the
        // unregistered receiver.
        editEzvizLogin.setText(getResources().getString(Global_Value.ezvizHasLogin ? R.string.ezviz_logout : R.string.ezviz_login));
    }

    // Reloads the checkBoxInfo2 clone and sets the remote unlock box from it, which fires its
    // listener and sends the value again.
    public void refreshCheckBox2() {
        try {
            checkBoxInfo2 = (CheckBoxInfo2) Global_Value.checkBoxInfo2.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        chbRemoteUnlock.setChecked(checkBoxInfo2.sisolar_remote_unlock == 1);
    }

    public void refreshUserInfo() {
        Log.e("devlog", "updateUserInfo");
        // Nothing changes until the registered device record exists; each field is null-checked in
        // case this runs before onCreateView.
        if (Global_Value.mRegisteredDevice == null) {
            return;
        }
        Log.e("devlog", "updateUserInfo2");
        if (editUsername != null)
            editUsername.setText(Global_Value.mRegisteredDevice.username);
        if (editEmail != null)
            editEmail.setText(Global_Value.mRegisteredDevice.email);
        if (editPassword != null)
            editPassword.setText(Global_Value.mRegisteredDevice.password);
    }

    // Handles every command broadcast on ACTION_NAME, keyed by the "cmd" string extra. Unknown
    // commands are ignored. Most cases store the value that arrived and update one view, and the
    // time cases then call tryCompleteSetup.
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Missing extras would make bundle null here; a missing cmd gives an empty string,
            // which falls to the default case.
            String proc = bundle.getString("cmd", "");
            int timeStart, timeEnd;
            switch (proc) {
                case "HIDE_KEYBOARD":
                    if (getView() != null)
                        HomeUtils.hideKeyboard(getActivity(), getView().getWindowToken());
                    break;
                case "ORIENTATION_UPDARTE":
                    updateTitleSize();
                    break;
                case "UpdateHight":
                    applyLayoutSizes();
                    break;
                case "UpdateUserInfo":
                    Log.e("devlog", "UpdateUserInfo");
                    refreshUserInfo();
                    break;
                case "GET_TIME_ZONE":
                    // The code is a 1-based position among the timezone keys; code 3 shows the
                    // third key. It is stored globally before tryCompleteSetup checks whether the
                    // time dialog can open.
                    int timezone = bundle.getInt("timezoneCode");
                    LinkedList<String> timezones = new LinkedList<>();
                    timezones.addAll(NTP.getTimezones().keySet());
                    String timezoneText = timezones.get(timezone - 1);
                    editLatitudeField.setText(timezoneText);
                    Global_Value.timezoneCode = timezone;
                    tryCompleteSetup();
                    break;
                case "GET_NTP_SERVER":
                    serverName = bundle.getString("serverName");
                    tryCompleteSetup();
                    break;
                case "GET_NTP_SYNCTIME":
                    syncTime = bundle.getInt("syncTime");
                    tryCompleteSetup();
                    break;
                case "GET_DAY_LIGHT_SAVING":
                    daylightSaving = bundle.getInt("daylightsaving_enable");
                    tryCompleteSetup();
                    break;
                case "GET_SAVING_TIME":
                    timeStart = bundle.getInt("startmonth");
                    // timeStart and timeEnd hold the start month and start day, and the six values
                    // form daylightRange in the order the NTP setter expects.
                    timeEnd = bundle.getInt("startday");
                    int timeThree = bundle.getInt("starthour");
                    int timeFour = bundle.getInt("endmonth");
                    int timeFive = bundle.getInt("endday");
                    int timeSix = bundle.getInt("endhour");
                    daylightRange = new int[]{timeStart, timeEnd, timeThree, timeFour, timeFive, timeSix};
                    tryCompleteSetup();
                    break;
                case "SetNTP":
                    String ntpServerName = bundle.getString("ntpServerName");
                    String synctime = bundle.getString("syncTime");
                    String timezoneCode = bundle.getString("timezoneCode");
                    daylightSaving = bundle.getInt("daylightsaving_enable");
                    timeStart = bundle.getInt("startmonth");
                    timeEnd = bundle.getInt("startday");
                    timeThree = bundle.getInt("starthour");
                    timeFour = bundle.getInt("endmonth");
                    timeFive = bundle.getInt("endday");
                    timeSix = bundle.getInt("endhour");
                    daylightRange = new int[]{timeStart, timeEnd, timeThree, timeFour, timeFive, timeSix};
                    // Sends the new settings and then resets every cached time value to not
                    // received. After 2 s the timezone is requested again, which starts a fresh
                    // read-back through the GET_ cases.
                    NetworkManager.setNtpAndTimezone(getActivity(), ntpServerName, synctime, timezoneCode, daylightSaving, daylightRange);
                    Global_Value.timezoneCode = -1;
                    serverName = null;
                    syncTime = -1;
                    daylightSaving = -1;
                    daylightRange = new int[0];
                    (new CountDownTimer(2000, 500) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            NetworkManager.requestTimezone(getActivity());
                        }
                    }).start();
                    break;
                case "GET_WIFI_MODE":
                    Global_Value.WifiMode = bundle.getString("mode");
                    // A mode other than OFF needs its SSID before the field is written, so it is
                    // requested. OFF is shown right away with no SSID.
                    if (!Global_Value.WifiMode.equals("OFF")) {
                        NetworkManager.getSsid(getActivity(), Global_Value.WifiMode);
                    } else {
                        editWifiMode.setText(Global_Value.WifiMode + " " + getString(R.string.string_UI_mode) + " ");
                    }
                    break;
                case "GET_WIFI_SSID":
                    // Global_Value.WifiMode becomes the full display text. For example, mode "STA"
                    // and SSID "Home" give "STA", the mode word and then "Home".
                    Global_Value.WifiMode = Global_Value.WifiMode + " " + getString(R.string.string_UI_mode) + " " + bundle.getString("SSID");
                    editWifiMode.setText(Global_Value.WifiMode);
                    break;
                case "GET_SSID_LIST":
                    String response = bundle.getString("response");
                    // The scan reply is split on "<br>", and empty parts and the "getssidlist
                    // done" marker are dropped. For example, "A<br>B<br>getssidlist done" gives A
                    // and B, and the manual-entry item is added last.
                    String[] ssids = response.split("<br>");
                    ArrayList<String> realSsids = new ArrayList<>();
                    for (String ssid : ssids) {
                        if (!ssid.equals("") && !ssid.equals("getssidlist done"))
                            realSsids.add(ssid);
                    }
                    realSsids.add(getActivity().getString(R.string.string_message_sta_manual));
                    ssids = realSsids.toArray(new String[realSsids.size()]);
                    chooseSsid(ssids);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    break;
                case "updateCheckBox":
                    refreshCheckBoxes();
                    break;
                case "updateCheckBox2":
                    refreshCheckBox2();
                    break;
                case "GET_SUNRISE_SUNSET_ENABLE":
                    try {
                        Global_Value.sunrisesunsetEnable = bundle.getInt("enable");
                        refreshCheckBoxes();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "GET_LONGITUDE":
                    try {
                        Float l = bundle.getFloat("longitude");
                        // An out-of-range value empties the text but keeps the previous number in
                        // longitude, so location stays hidden until a valid value arrives. The
                        // latitude case below works the same way with 90.
                        if (l > 180 || l < -180)
                            longitudeText = "";
                        else {
                            longitude = l;
                            longitudeText = String.valueOf(longitude);
                        }
                        updateLocationText();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "GET_LATITUDE":
                    try {
                        Float l = bundle.getFloat("latitude");
                        if (l > 90 || l < -90)
                            latitudeText = "";
                        else {
                            latitude = l;
                            latitudeText = String.valueOf(latitude);
                        }
                        updateLocationText();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "GET_SOCKET_ADDRESS":
                    try {
                        socketAddress = bundle.getString("msg");
                        updateAuthVisibility();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "GET_SOCKET_PORT":
                    try {
                        socketPort = bundle.getString("msg");
                        updateAuthVisibility();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "GET_AUTH_CODE":
                    try {
                        String code = bundle.getString("code");
                        int time = bundle.getInt("time");
                        showAuthCodeDialog(code, time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "GET_LOCATION":
                    try {
                        dismissLocationDialog();
                        Double longitude = bundle.getDouble("longitude");
                        Double latitude = bundle.getDouble("latitude");
                        // Rounds to four decimals and parses back to drop trailing zeros. For
                        // example, 25.033964 formats as "25.0340" and is shown as 25.034.
                        DecimalFormat df = new DecimalFormat("##.0000");
                        editLongitude.setText(String.valueOf(Double.parseDouble(df.format(longitude))));
                        editLatitude.setText(String.valueOf(Double.parseDouble(df.format(latitude))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "SHOW_PROGRESS":
                    // The location progress dialog is closed by GET_LOCATION or, at the latest,
                    // after 10 s.
                    locationDialog = ProgressDialog.show(getActivity(), "", "Getting location...");
                    new CountDownTimer(10000, 1000) {
                        @Override
                        public void onFinish() {
                            dismissLocationDialog();
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }
                    }.start();
                    break;
                case "GET_ONE_DEVICE":
                    updatePan27Visibility();
                    break;
                case "SetSUPwd_setting":
                    // Runs once the SU password has been set: checks the box and saves user_lock
                    // 1. setChecked fires the listener too, which now finds a password and saves
                    // as well.
                    chbSetting.setChecked(true);
                    checkBoxInfo.user_lock = 1;
                    saveCheckBoxState();
                    break;
                case "GET_ENABLE_LOCK":
                    // The guard flag is set only around setChecked, so just this update skips
                    // sending the lock state.
                    updatingLock = true;
                    chbGateway.setChecked(Global_Value.gEnableLock == 1);
                    updatingLock = false;
                    break;
                case "UPDATE_NOWTIME":
                    String time = bundle.getString("TimeString");
                    titleDateText.setText(time);
                    break;
                case "UPDATE_FIRMWARE":
                    // Closes the dialog from the NTP update button but leaves the field set; later
                    // users still check isShowing.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case "GET_HOST_NAME":
                    editHostNameDisplay.setText(Global_Value.currentHostName);
                    break;
                case "GET_STA_PWD":
                    // The STA password has arrived, so the loading dialog goes and the STA dialog
                    // opens prefilled with the stored SSID and password.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }

                    showStaModeDialog(Global_Value.STAssid, Global_Value.STApwd);
                    break;
                case "SHOW_STA_MODE_DIALOG":
                    switchToStaMode();
                    break;
                case "EZVIZ_LOGIN":
                case "EZVIZ_LOGOUT":
                    editEzvizLogin.setText(getResources().getString(Global_Value.ezvizHasLogin ? R.string.ezviz_logout : R.string.ezviz_login));
                    break;
                default:
                    break;
            }
        }
    };

    // Turns gateway Wi-Fi off in two requests, a mode change and then a commit one second later,
    // on a background thread. A progress dialog covers the run. Afterwards the field shows OFF and
    // a success toast appears; the request results are not checked.
    class WifiOffTask extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... args) {
            String turnOffUrl = "http://" + NetworkManager.host + "/network.cgi?setwifimode=OFF";
            // Spaces are encoded as %20 so the URL stays valid; this URL only has one if the host
            // holds one.
            turnOffUrl = turnOffUrl.replace(" ", "%20");
            NetworkManager.fetchUrl(getActivity(), turnOffUrl, 100, -1);

            String commitUrl;
            try {
                // Waits one second between the mode change and the commit; an interrupted sleep
                // skips the commit and is only logged.
                Thread.sleep(1000);
                commitUrl = "http://" + NetworkManager.host + "/network.cgi?wificommit";
                commitUrl = commitUrl.replace(" ", "%20");
                NetworkManager.fetchUrl(getActivity(), commitUrl, 100, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // Formats the mode text with OFF and an empty SSID.
            String wifiMode = getString(R.string.string_UI_setting_mode, "OFF", "");
            editWifiMode.setText(wifiMode);
            Toast.makeText(getActivity(), R.string.string_UI_success, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.string_builder_loading));
        }

    }

    // Sends the STA SSID, password and mode STA, waits one second and commits, all on a background
    // thread. PSC05 gateways then get the logout prompt; other gateways re-read the Wi-Fi mode
    // after 5 s.
    class StaSetupTask extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;

        String staSsid, staPassword;

        @Override
        protected String doInBackground(String... args) {
            staSsid = args[0];
            staPassword = args[1];
            // Uri.encode percent-encodes the SSID, so spaces, & or = in it cannot break the query.
            // The replace after it only touches spaces elsewhere in the URL.
            String ssidUrl = "http://" + NetworkManager.host + "/network.cgi?setstassid=" + Uri.encode(staSsid);
            ssidUrl = ssidUrl.replace(" ", "%20");
            NetworkManager.fetchUrl(getActivity(), ssidUrl, 100, -1);

            String passwordUrl = "http://" + NetworkManager.host + "/network.cgi?setstapwd=" + Uri.encode(staPassword);
            passwordUrl = passwordUrl.replace(" ", "%20");
            NetworkManager.fetchUrl(getActivity(), passwordUrl, 100, -1);

            String modeUrl = "http://" + NetworkManager.host + "/network.cgi?setwifimode=STA";
            modeUrl = modeUrl.replace(" ", "%20");
            NetworkManager.fetchUrl(getActivity(), modeUrl, 100, -1);

            String commitUrl;
            try {
                Thread.sleep(1000);
                commitUrl = "http://" + NetworkManager.host + "/network.cgi?wificommit";
                commitUrl = commitUrl.replace(" ", "%20");
                NetworkManager.fetchUrl(getActivity(), commitUrl, 100, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // Chooses the follow-up by platform only; the result of the requests is not checked.
            if (Global_Value.gPlatform.equals("PSC05"))
                confirmLogout(getActivity());
            else
                scheduleRefresh();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.string_builder_loading));
        }
    }

    // Same request sequence as StaSetupTask with the AP setters and mode AP. Here the one-second
    // wait before the commit happens only on gateways with GatewayVersionInt above 2.
    class ApSetupTask extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;

        String apSsid, apPassword;

        @Override
        protected String doInBackground(String... args) {
            apSsid = args[0];
            apPassword = args[1];
            String ssidUrl = "http://" + NetworkManager.host + "/network.cgi?setapssid=" + Uri.encode(apSsid);
            ssidUrl = ssidUrl.replace(" ", "%20");
            NetworkManager.fetchUrl(getActivity(), ssidUrl, 100, -1);

            String passwordUrl = "http://" + NetworkManager.host + "/network.cgi?setappwd=" + Uri.encode(apPassword);
            passwordUrl = passwordUrl.replace(" ", "%20");
            NetworkManager.fetchUrl(getActivity(), passwordUrl, 100, -1);

            String modeUrl = "http://" + NetworkManager.host + "/network.cgi?setwifimode=AP";
            modeUrl = modeUrl.replace(" ", "%20");
            NetworkManager.fetchUrl(getActivity(), modeUrl, 100, -1);

            String commitUrl;
            try {
                // Gateways at version 2 or below get the commit right after the mode request, with
                // no wait.
                if (Global_Value.GatewayVersionInt > 2)
                    Thread.sleep(1000);
                commitUrl = "http://" + NetworkManager.host + "/network.cgi?wificommit";
                commitUrl = commitUrl.replace(" ", "%20");
                NetworkManager.fetchUrl(getActivity(), commitUrl, 100, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (Global_Value.gPlatform.equals("PSC05"))
                confirmLogout(getActivity());
            else
                scheduleRefresh();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.string_builder_loading));
        }
    }

}
