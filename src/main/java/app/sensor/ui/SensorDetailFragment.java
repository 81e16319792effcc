/*
 * Shows one sensor's detail dialog and lets the user rename it, move it between rooms, read and
 * write device configuration parameters, pick a switch-all mode, edit plain and multi-channel
 * association groups, and remove the device. The caller must hand over the sensor with
 * setCurrentSensor before onActivityCreated, which binds every view through findViews and then
 * runs the setup methods in a fixed order. User actions call NetworkManager, and the gateway's
 * answers come back as local broadcasts that commandReceiver handles only between onResume and
 * onPause, updating editors, checkboxes and grids. Nearly every path splits on whether
 * Global_Value.GatewayVersionInt is below 2, and each side uses different requests and data
 * sources. Four grid adapters read shared lists: deviceSensors and multiDeviceSensors hold a
 * group's current members, while availableSensors and availableMultiSensors hold the candidates
 * that can still be added.
 */
package app.sensor.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bluguard.smarthome.R;

import app.macro.BaseDialogFragment;
import app.macro.RoomDetailFragment;
import app.macro.WebDialogFragment;
import app.network.NetworkManager;

import alnenix.com.Main.Defined.Channel;
import alnenix.com.Main.Defined.Configuration;
import alnenix.com.Main.Defined.Endpoint;
import alnenix.com.Main.Defined.EventLogger;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.Group;
import alnenix.com.Main.Defined.GroupList;
import alnenix.com.Main.Defined.Interface;
import alnenix.com.Main.Defined.RoomInfo;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.Defined.ZwaveInfo;
import alnenix.com.Main.Util.AppPrefs;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.DialogHelper;
import alnenix.com.Main.view.LoggerListView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SensorDetailFragment extends BaseDialogFragment {
    /**
     * Spinner of room titles, with the none entry at position 0. saveSensorRoom compares its
     * selection with selectedRoom to decide whether to delete, add or move the room membership.
     */
    private Spinner roomSpinner;
    /**
     * Sensor whose details are shown. It must be set through setCurrentSensor before
     * onActivityCreated, because nearly every setup method dereferences it. refreshSensorLog may
     * replace it with the matching instance from Global_Value.sensors.
     */
    private Sensor currentSensor;

    /**
     * Each row, detail layout and toggle image below forms one triple handed to setupExpandToggle.
     * The row gets a white background only while its detail is expanded.
     */
    private LinearLayout associateRowLayout;
    private LinearLayout multiAssociateRowLayout;
    private LinearLayout associateDetailLayout;
    private LinearLayout multiAssociateDetailLayout;
    private ImageView associateButton;
    private ImageView multiAssociateButton;

    private LinearLayout associateItem1Layout;
    private LinearLayout associateItem2Layout;
    private LinearLayout associateItem3Layout;
    private LinearLayout associateItem4Layout;
    private LinearLayout multiAssociateItem1Layout;
    private LinearLayout multiAssociateItem2Layout;
    private LinearLayout multiAssociateItem3Layout;
    private LinearLayout multiAssociateItem4Layout;

    /**
     * Twelve fixed slots per association panel. applyViewStyles gives each of them half the cached
     * row height.
     */
    private LinearLayout group1Layout;
    private LinearLayout group2Layout;
    private LinearLayout group3Layout;
    private LinearLayout group4Layout;
    private LinearLayout group5Layout;
    private LinearLayout group6Layout;
    private LinearLayout group7Layout;
    private LinearLayout group8Layout;
    private LinearLayout group9Layout;
    private LinearLayout group10Layout;
    private LinearLayout group11Layout;
    private LinearLayout group12Layout;
    private LinearLayout multiGroup1Layout;
    private LinearLayout multiGroup2Layout;
    private LinearLayout multiGroup3Layout;
    private LinearLayout multiGroup4Layout;
    private LinearLayout multiGroup5Layout;
    private LinearLayout multiGroup6Layout;
    private LinearLayout multiGroup7Layout;
    private LinearLayout multiGroup8Layout;
    private LinearLayout multiGroup9Layout;
    private LinearLayout multiGroup10Layout;
    private LinearLayout multiGroup11Layout;
    private LinearLayout multiGroup12Layout;

    private LinearLayout addDeviceLayout;
    private LinearLayout multiAddDeviceLayout;
    private LinearLayout addGatewayLayout;
    private LinearLayout multiAddGatewayLayout;
    private LinearLayout addDeviceContainer;
    private LinearLayout multiAddDeviceContainer;

    /**
     * Twelve group captions per panel. They are collected into groupLabels and multiGroupLabels in
     * slot order, so index 0 is group 1.
     */
    private TextView groupLabel1;
    private TextView groupLabel2;
    private TextView groupLabel3;
    private TextView groupLabel4;
    private TextView groupLabel5;
    private TextView groupLabel6;
    private TextView groupLabel7;
    private TextView groupLabel8;
    private TextView groupLabel9;
    private TextView groupLabel10;
    private TextView groupLabel11;
    private TextView groupLabel12;
    private TextView maxNodeText;
    private TextView multiGroupLabel1;
    private TextView multiGroupLabel2;
    private TextView multiGroupLabel3;
    private TextView multiGroupLabel4;
    private TextView multiGroupLabel5;
    private TextView multiGroupLabel6;
    private TextView multiGroupLabel7;
    private TextView multiGroupLabel8;
    private TextView multiGroupLabel9;
    private TextView multiGroupLabel10;
    private TextView multiGroupLabel11;
    private TextView multiGroupLabel12;
    private TextView multiMaxNodeText;
    private TextView addDeviceText;
    private TextView multiAddDeviceText;
    private TextView addGatewayText;
    private TextView multiAddGatewayText;

    private GridView deviceGrid;
    private GridView multiDeviceGrid;
    private GridView addDeviceGrid;
    private GridView multiAddDeviceGrid;

    /**
     * One-based number of the association group the user is viewing. Every add, delete and refresh
     * request for plain associations is sent for this group, and each opening of the panel resets
     * it to 1.
     */
    private int selectedGroup;
    private int selectedMultiGroup;
    /**
     * Group count reported with command 44. Only its first twelve entries can get a caption.
     */
    private int groupCount;

    private DeviceAdapter deviceAdapter;
    private MultiDeviceAdapter multiDeviceAdapter;
    private AddDeviceAdapter addDeviceAdapter;
    private MultiAddDeviceAdapter multiAddDeviceAdapter;

    /**
     * Set true between the two timed requests of scheduleGroupRefresh. While it is true,
     * updateGroupSensors still rebuilds the member list but leaves the grid untouched and keeps
     * the add block in place, so only the later answer reaches the screen.
     */
    private Boolean groupRefreshing;
    private Boolean multiGroupRefreshing;
    /**
     * Raised when DeviceAdapter draws a gateway tile and lowered when a non-refreshing association
     * answer arrives. While it is raised, the older-gateway add-gateway click does nothing, so the
     * gateway is not added to the group a second time.
     */
    private Boolean addBlocked;
    private Boolean multiAddBlocked;
    /**
     * Single open flag shared by both add-device panels. Either add button flips it, and closing
     * hides both containers.
     */
    private Boolean panelOpen;

    /**
     * Captions in group order. initGroupViews fills this list, and it must run after findViews has
     * bound the label fields.
     */
    private ArrayList<TextView> groupLabels;
    private ArrayList<TextView> multiGroupLabels;
    /**
     * Members of the selected group as shown by DeviceAdapter. Delete handlers on newer gateways
     * swap in a new list object. This works because the adapter reads this field on every call
     * rather than keeping its own reference.
     */
    private ArrayList<Sensor> deviceSensors;
    private ArrayList<Sensor> multiDeviceSensors;

    protected TextView titleText;
    public LinearLayout previousButtonLayout;
    private LinearLayout deleteButtonLayout;
    private FrameLayout titleBar;
    private LinearLayout barLayout;
    private LinearLayout barLandLayout;
    public LinearLayout previousLandButton;
    public LinearLayout deleteLandButton;
    private FrameLayout spinnerLayout;
    private ImageView previousImage;
    private ImageView deleteImage;
    private ImageView previousLandImage;
    private ImageView deleteLandImage;
    private TextView previousText;
    private TextView deleteText;
    public ImageView iconImage;
    public TextView statusText;
    private LinearLayout infoDetailLayout;
    private LinearLayout switchLayout;
    private LinearLayout associateLayout;
    private LinearLayout multiAssociateLayout;
    private ImageView refreshButton;
    private ImageView clearButton;
    private LoggerListView logListView;
    private RoomSpinnerAdapter roomAdapter;
    private String selectedRoom;
    /**
     * When true, sendSwitchMode returns without sending. It is raised before the checkboxes are
     * set from gateway data, so the checked-change callbacks that follow do not echo the mode
     * back. updateSwitchAllMode lowers it again when it finishes.
     */
    private boolean ignoreSwitchChanges = false;
    private LinearLayout headerLayout;
    private LinearLayout backgroundLayout;

    private TextView paramText;
    private TextView valueText;
    private TextView sizeText;
    private TextView readButton;
    private TextView writeButton;
    private TextView cloudText;
    private EditText paramEdit;
    private EditText valueEdit;
    private EditText sizeEdit;
    private ImageView manualButton;
    private LinearLayout allSwitchLayout;
    private LinearLayout versionLayout;
    private LinearLayout cloudLayout;
    private LinearLayout switchModeLayout;
    private LinearLayout switchModeDetailLayout;
    private ImageView switchModeButton;
    private TextView switchModeText;
    private CheckBox excludeAllOnAllOffBox;
    private CheckBox excludeAllOnBox;
    private CheckBox excludeAllOffBox;
    private CheckBox includeAllOnAllOffBox;
    private TextView associateText;
    private TextView multiAssociateText;
    private ImageView cloudButton;


    /**
     * Intent action the receiver is registered for in onResume. Results meant for this screen are
     * broadcast under it.
     */
    public static String sensorFilterAction = "BasicSensorFragment";
    /**
     * Dispatches on the int extra cmd. Each branch reads its own extras, and most of them catch
     * and print any exception, so a malformed payload leaves the screen as it was.
     */
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();
            int command = extras.getInt("cmd");

            switch (command) {

                // Command 37 puts the returned value string into the value editor.
                case 37:
                    try {
                        String response = extras.getString("val");
                        valueEdit.setText(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 56:

                    try {

                        // Only newer gateways take this path, which reads Z-Wave info on the
                        // device. Older gateways fill the grids through commands 42 to 44.
                        if (Global_Value.GatewayVersionInt >= 2) {

                            // Raised so the checkbox listeners fired by updateSwitchAllMode do not
                            // send the mode back. updateSwitchAllMode clears it at its end.
                            ignoreSwitchChanges = true;

                            updateSwitchAllMode(getCurrentSensor().getDevice().getZwaveInfo().allSwitch.mode);

                            // Shows the value of the parameter last requested through
                            // setConfigParameter. If the device has no configuration with that
                            // number, the editor keeps its previous text.
                            for (int i = 0; i<getCurrentSensor().getDevice().zwaveInfo.configurations.size(); i++) {
                                Configuration config = getCurrentSensor().getDevice().zwaveInfo.configurations.get(i);

                                if (config.parameter == configParameter) {
                                    valueEdit.setText(String.valueOf(config.value));
                                    break;
                                }
                            }

                            // Rebuilds both association grids from the device's group data for the
                            // currently selected groups.
                            refreshGroupNodes();
                            refreshMultiGroupNodes();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                // Command 78 re-applies the column count and the bar layout for the current
                // orientation.
                case 78:
                    refreshGridColumns();
                    break;

                // Command 202 rebinds the event log view to the current sensor's logger.
                case 202:
                    refreshSensorLog();
                    break;

                case 42:

                    try {

                        // Expects a JSON response whose control object may carry a datas array.
                        // Without that key nothing changes. The array feeds the plain association
                        // grid.
                        String response2 = extras.getString("response");
                        JSONObject control2 = new JSONObject(response2).getJSONObject("control");

                        if (control2.has("datas")) {
                            JSONArray datas2 = control2.getJSONArray("datas");
                            updateGroupSensors(getActivity(), datas2);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case 43:

                    try {

                        // Same payload shape as command 42, but the array feeds the multi-channel
                        // grid.
                        String response3 = extras.getString("response");
                        JSONObject control3 = new JSONObject(response3).getJSONObject("control");

                        if (control3.has("datas")) {
                            JSONArray datas3 = control3.getJSONArray("datas");
                            updateMultiGroupSensors(getActivity(), datas3);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case 44:

                    try {

                        // The value is the number of association groups the device reports.
                        groupCount = extras.getInt("val");

                        // Captions and click handlers go to at most twelve labels per panel. For
                        // example, a count of 3 labels slots 1 to 3 with the group caption plus
                        // the number and leaves slots 4 to 12 without a handler. A count of 20
                        // stops at slot 12.
                        for (int i = 0; i < groupCount; i++) {

                            if (i < groupLabels.size()) {
                                groupLabels.get(i).setText(String.format("%s%s",
                                        SensorDetailFragment.this.getString(R.string.string_UI_group),
                                        String.valueOf(i + 1)));
                                bindGroupClick(groupLabels.get(i), i + 1);
                            }

                            if (i < multiGroupLabels.size()) {
                                multiGroupLabels.get(i).setText(String.format("%s%s",
                                        SensorDetailFragment.this.getString(R.string.string_UI_group),
                                        String.valueOf(i + 1)));
                                bindMultiGroupClick(multiGroupLabels.get(i), i + 1);
                            }
                        }

                        // Highlights group 1 in both panels and requests its members. The
                        // multi-channel request is skipped unless the channel supports
                        // multi-channel association.
                        selectFirstGroup();
                        selectFirstMultiGroup();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case 87:
                case 88:
                    try {
                        // The chid extra is 1-based and indexes the eight-slot arrays. A value
                        // outside 1 to 8 throws, and the catch below leaves the arrays unchanged.
                        // The interval is divided by 60 into whole minutes, truncating toward
                        // zero. So 300 is stored as 5 and shown as + 5 min., and -90 is stored as
                        // -1 and shown as - 1 min.
                        final int e_id = extras.getInt("chid");
                        final int interval = extras.getInt("val");

                        channelMinutes[e_id - 1] = interval / 60;
                        channelMinutesCopy[e_id - 1] = interval / 60;
                        // channelLabels is null until other code assigns it. In that case only the
                        // two arrays are updated.
                        if (channelLabels != null) {
                            if (interval >= 0)
                                channelLabels[e_id - 1].setText("+ " + interval / 60 + " min.");
                            else
                                channelLabels[e_id - 1].setText("- " + Math.abs(interval) / 60 + " min.");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 89:
                    try {
                        final int interval = extras.getInt("val");
                        final int e_id = extras.getInt("chid");

                        // Command 89 stores the raw value in the copy array, without the division
                        // by 60 that commands 87 and 88 apply.
                        channelMinutesCopy[e_id - 1] = interval;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    /**
     * Grid column count for all four grids: 2 in portrait, and 3 when Global_Value.landScapeMode
     * is set.
     */
    private int columnCount = 2;


    // Constructor
    public SensorDetailFragment() {
        // Lists and flags are created here, before any view exists, so handlers that run early
        // find empty collections and false flags instead of null.
        groupLabels = new ArrayList<>();
        multiGroupLabels = new ArrayList<>();
        deviceSensors = new ArrayList<>();
        multiDeviceSensors = new ArrayList<>();
        groupRefreshing = false;
        multiGroupRefreshing = false;
        addBlocked = false;
        multiAddBlocked = false;
        panelOpen = false;

        availableSensors = new ArrayList<>();
        availableMultiSensors = new ArrayList<>();
    }

    /**
     * Wires a toggle image to expand or collapse a detail layout with a scale animation. The open
     * state lives in a one-element array per call. Each toggle therefore keeps its own state, and
     * the anonymous listener can change it.
     */
    private void setupExpandToggle(final ImageView toggleImage, final LinearLayout detailLayout, final LinearLayout rowLayout) {
        final int[] expanded = {0};
        final Animation animationOpen = AnimationUtils.loadAnimation(getActivity(), R.anim.scale2);
        final Animation animationClose = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);

        toggleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening or closing either association panel also closes any open add-device
                // panel, so a candidate list is not left showing for the old group data.
                if (toggleImage == associateButton || toggleImage == multiAssociateButton) {
                    if (panelOpen) {
                        panelOpen = false;
                        addDeviceContainer.setVisibility(View.GONE);
                        multiAddDeviceContainer.setVisibility(View.GONE);
                    }
                }

                Animation currentAnimation;
                Animation.AnimationListener listener;

                // Collapsing: the detail stays visible during the closing animation and is set to
                // GONE only when the animation ends. The row background goes back to none right
                // away.
                if (expanded[0] == 1) {
                    expanded[0] = 0;
                    currentAnimation = animationClose;
                    detailLayout.startAnimation(animationClose);
                    rowLayout.setBackgroundResource(R.drawable.bg_none);
                    listener = new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationRepeat(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation anim) {
                            detailLayout.setVisibility(View.GONE);
                        }
                    };
                } else {
                    // Expanding an association panel first fetches data. Older gateways ask for
                    // the group count, which comes back as command 44. Newer ones label the groups
                    // from the cached Z-Wave info and request the whole device again.
                    if (toggleImage == associateButton || toggleImage == multiAssociateButton) {
                        if (Global_Value.GatewayVersionInt < 2) {
                            // No group-count request is sent for device uid 1.
                            if (getCurrentSensor().getDevice().uid != 1) {
                                NetworkManager.getGroupNumber(getActivity(), getCurrentSensor().getDevice().uid);
                            }
                        } else {
                            if (toggleImage == associateButton) {
                                initGroupLabels();
                                selectFirstGroupAndRefresh();
                            } else {
                                initMultiGroupLabels();
                                selectFirstMultiGroupAndRefresh();
                            }
                        }
                    }

                    expanded[0] = 1;
                    currentAnimation = animationOpen;
                    // INVISIBLE keeps the layout space for the opening animation but hides the
                    // content until the listener makes it VISIBLE at the end.
                    detailLayout.setVisibility(View.INVISIBLE);
                    detailLayout.startAnimation(animationOpen);
                    listener = new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationRepeat(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation anim) {
                            detailLayout.setVisibility(View.VISIBLE);

                            rowLayout.setBackgroundResource(R.drawable.bg_item_w);
                        }
                    };
                }

                // The listener is attached on the same pass as startAnimation, before any frame is
                // drawn, so it still receives the end callback.
                currentAnimation.setAnimationListener(listener);

                // The icon is chosen from the state after the flip above.
                int iconRes = (expanded[0] == 0) ? R.drawable.g_listr : R.drawable.g_listd;
                toggleImage.setImageResource(iconRes);
            }
        });
    }

    /**
     * Spinner adapter that uses the same item layout for the closed view and the drop-down rows.
     * It reuses a recycled view when given one and sizes the text against the device font scale.
     */
    public static class RoomSpinnerAdapter extends ArrayAdapter<String> {

        Context context;

        String items[] = new String[] {};

        public RoomSpinnerAdapter(final Context context, final int textViewResourceId, final String[] objects) {
            super(context, textViewResourceId, objects);
            // Keeps its own reference to the array so both view methods can index it by position.
            items = objects;
            this.context = context;
        }

        @Override
        public View getDropDownView(int position, View v, ViewGroup parent) {
            if ( v == null ) {
                v = LayoutInflater.from(context).inflate(R.layout.my_spinner_item, parent, false);
            }

            TextView tv = (TextView) v.findViewById(android.R.id.text1);
            // Only the drop-down rows are centered. The closed spinner keeps the layout's gravity.
            tv.setGravity(Gravity.CENTER);
            tv.setText(items[position]);
            // setTextSize with a bare float uses sp, which the system multiplies by the font
            // scale. Dividing 17 by that scale first cancels it: at scale 1.25 the size is 13.6
            // sp, which renders like 17 dp. HomeUtils then adjusts the size further.
            tv.setTextSize(17.0f / HomeUtils.getFontScale(context));
            HomeUtils.scaleTextSize(context, tv);

            return v;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {

            if ( v == null ) {
                v = LayoutInflater.from(context).inflate(R.layout.my_spinner_item, parent, false);
            }

            TextView tv = (TextView) v.findViewById(android.R.id.text1);
            tv.setText(items[position]);
            tv.setTextSize(17.0f / HomeUtils.getFontScale(context));
            HomeUtils.scaleTextSize(context, tv);

            return v;
        }
    }

    /**
     * Candidates offered in the plain add panel. computeAvailableSensors or computeGroupCandidates
     * recomputes them, and add handlers replace the list with a filtered copy.
     */
    private ArrayList<Sensor> availableSensors;
    private ArrayList<Sensor> availableMultiSensors;
    /**
     * One toast that removeFailedNode reuses, so repeated ticks update the same message instead of
     * stacking new ones.
     */
    private Toast toast = null;

    /**
     * Appends device facts as new TextViews to infoDetailLayout. Each call appends a fresh set,
     * which is why onActivityCreated calls it once.
     */
    public void showDeviceInfo() {

        TextView uid = new TextView(getActivity());
        TextView chid = new TextView(getActivity());
        TextView homeId = new TextView(getActivity());
        TextView manufacturerId = new TextView(getActivity());
        TextView productId = new TextView(getActivity());
        TextView productTypeId = new TextView(getActivity());
        TextView version = new TextView(getActivity());
        TextView responsetime = new TextView(getActivity());
        TextView subversion = new TextView(getActivity());
        TextView legacyVersion = new TextView(getActivity());

        HomeUtils.scaleTextSize(getActivity(), uid);
        HomeUtils.scaleTextSize(getActivity(), chid);
        HomeUtils.scaleTextSize(getActivity(), manufacturerId);
        HomeUtils.scaleTextSize(getActivity(), productId);
        HomeUtils.scaleTextSize(getActivity(), productTypeId);
        HomeUtils.scaleTextSize(getActivity(), version);
        HomeUtils.scaleTextSize(getActivity(), homeId);
        HomeUtils.scaleTextSize(getActivity(), responsetime);
        HomeUtils.scaleTextSize(getActivity(), subversion);
        HomeUtils.scaleTextSize(getActivity(), legacyVersion);

        // One params object is shared by all rows, so each row gets the same 20-pixel left margin.
        LinearLayout.LayoutParams tvLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvLayout.setMargins(20, 0, 0, 0);
        uid.setLayoutParams(tvLayout);
        chid.setLayoutParams(tvLayout);
        manufacturerId.setLayoutParams(tvLayout);
        productId.setLayoutParams(tvLayout);
        productTypeId.setLayoutParams(tvLayout);
        version.setLayoutParams(tvLayout);
        homeId.setLayoutParams(tvLayout);
        responsetime.setLayoutParams(tvLayout);
        subversion.setLayoutParams(tvLayout);
        legacyVersion.setLayoutParams(tvLayout);

        // Older gateways keep the ids as plain device fields. Newer ones store each id as two
        // bytes inside the Z-Wave info.
        if (Global_Value.GatewayVersionInt < 2) {
            uid.setText(String.format("UID: %s", getCurrentSensor().getDevice().uid));
            chid.setText(String.format("CHID: %s", getCurrentSensor().getChannel().chid));
            homeId.setText(String.format("Home ID: %s", getCurrentSensor().getInterface().home_id));
            manufacturerId.setText(String.format("Manufacturer: %s", getCurrentSensor().getDevice().Manufacture_ID));
            productId.setText(String.format("Product: %s", getCurrentSensor().getDevice().Product_ID));
            productTypeId.setText(String.format("Product Type: %s", getCurrentSensor().getDevice().Product_type));
            // Response time is printed as its quotient and remainder by 1000, followed by the
            // seconds caption.
            responsetime.setText(String.format(
                    "Response Time: %d.%d %s",
                    getCurrentSensor().getChannel().response_time / 1000L,
                    getCurrentSensor().getChannel().response_time % 1000L,
                    getString(R.string.string_UI_sec)));
            subversion.setText(String.format("Subversion: %s", String.valueOf(getCurrentSensor().getDevice().Subversion)));
            legacyVersion.setText(String.format("Version: %s", String.valueOf(getCurrentSensor().getDevice().Version)));

        } else {
            ZwaveInfo zwaveInfo = getCurrentSensor().getDevice().zwaveInfo;

            uid.setText(String.format("UID: %s", getCurrentSensor().getDevice().uid));
            chid.setText(String.format("CHID: %s", getCurrentSensor().getChannel().chid));
            homeId.setText(String.format("Home ID: %s", getCurrentSensor().getInterface().home_id));
            // Each id is rebuilt from its high and low byte as high × 256 + low. For example,
            // bytes 1 and 60 give 316.
            manufacturerId.setText(String.format("Manufacturer: %s", zwaveInfo.manufacturer_id1 * 16 * 16 + zwaveInfo.manufacturer_id2));
            productId.setText(String.format("Product: %s", zwaveInfo.product_id1 * 16 * 16 + zwaveInfo.product_id2));
            productTypeId.setText(String.format("Product Type: %s", zwaveInfo.product_type_id1 * 16 * 16 + zwaveInfo.product_type_id2));
            version.setText(String.format("Version: %s", getCurrentSensor().getDevice().version));
        }

        infoDetailLayout.addView(uid);
        infoDetailLayout.addView(chid);
        infoDetailLayout.addView(homeId);

        // Interfaces with protocol 3 show a version line instead of the three id lines. That line
        // is left out entirely when the branding flag checked here is set.
        if (getCurrentSensor().getInterface().protocol != 3) {

            infoDetailLayout.addView(manufacturerId);
            infoDetailLayout.addView(productId);
            infoDetailLayout.addView(productTypeId);
        } else {
            if (!Global_Value.forBluguard)
                infoDetailLayout.addView(version);
        }

        if (Global_Value.GatewayVersionInt < 2) {

            // Response time is shown only if the sensor also appears in the scene-capable list and
            // is not one of the excluded device or function types. The break stops after the first
            // match, so the line is added once.
            for (Sensor s : Global_Value.sensors_can_add_to_scene) {
                if (s.isTheSameSensor(getCurrentSensor())) {
                    if (getCurrentSensor().getDevice().uid != 510 &&
                            getCurrentSensor().getChannel().functype != 430 &&
                            getCurrentSensor().getChannel().functype != 420) {
                        if (getCurrentSensor().getChannel().functype != 1 &&
                                getCurrentSensor().getChannel().functype != 28) {
                            infoDetailLayout.addView(responsetime);
                            break;
                        }
                    }
                }
            }

            infoDetailLayout.addView(subversion);
            infoDetailLayout.addView(legacyVersion);

            // A level of 255 adds no battery line. A level of 238 shows the low-battery event
            // text, and any other level is shown as a percentage, such as Battery: 80%.
            int batteryLevel = getCurrentSensor().getDevice().battery;

            if (batteryLevel != 255) {
                TextView battery = new TextView(getActivity());
                HomeUtils.scaleTextSize(getActivity(), battery);
                battery.setLayoutParams(tvLayout);

                String batteryLevelStr = "";
                if (batteryLevel == 238)
                    batteryLevelStr = getResources().getString(R.string.event_lowbattery);
                else
                    batteryLevelStr = "Battery: " + batteryLevel + "%";

                battery.setText(batteryLevelStr);

                infoDetailLayout.addView(battery);
            }
        }
    }

    /**
     * Fills the room spinner with none followed by each room title, then preselects the room that
     * currently holds this sensor. selectedRoom records that starting room so saveSensorRoom can
     * compare against it.
     */
    public void initRoomSpinner() {
        ArrayList<String> roomNames = new ArrayList<String>();
        selectedRoom = getActivity().getString(R.string.string_UI_none);

        roomNames.add(getActivity().getString(R.string.string_UI_none));

        for (int i = 0; i < Global_Value.roomInfos.size(); i++) {
            roomNames.add(Global_Value.roomInfos.get(i).title);
        }
        String array[] = roomNames.toArray(new String[roomNames.size()]);

        roomAdapter = new RoomSpinnerAdapter(getActivity(), R.layout.my_spinner_item, array);

        roomAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        roomSpinner.setAdapter(roomAdapter);

        // Drop-down offset: the scaled height divided by 3 with integer division, times the
        // density twice, with each density truncated to an int. A scaled 92 at density 2.0 gives
        // 30 × 2 × 2 = 120, while density 1.5 truncates to 1 and gives 30.
        int d = HomeUtils.scaleDimension(getActivity(), 92) / 3 * (int)HomeUtils.getDensity(getActivity())
                * (int)HomeUtils.getDensity(getActivity());
        roomSpinner.setDropDownVerticalOffset(d);
        roomSpinner.setPopupBackgroundResource(R.drawable.bg_item_w);

        // If the sensor sits in more than one room, the last matching room in roomInfos wins.
        for (RoomInfo roomInfo : Global_Value.roomInfos) {
            for (Sensor s : roomInfo.sensors)
            {
                if (s.isTheSameSensor(currentSensor)) {

                    for (int i = 0; i < roomAdapter.getCount(); i++) {
                        roomSpinner.setSelection(roomAdapter.getPosition(roomInfo.title));
                        selectedRoom = roomInfo.title;
                    }
                }
            }
        }
    }

    /**
     * Shows the channel name, status and icon, and returns early when the views are not yet bound.
     * Tapping the title to rename it is offered only to channels outside the excluded function
     * types and device uid.
     */
    public void refreshHeader() {

        if (titleText == null) return;
        titleText.setText(getCurrentSensor().getChannel().name);
        statusText.setText(getCurrentSensor().getSensorView().getStatus());

        // A tampered status is drawn in red.
        if (getCurrentSensor().getSensorView().getStatus().equals(getString(R.string.event_tampered))) {
            statusText.setTextColor(Color.RED);
        }

        if (getCurrentSensor().getChannel().functype != 1 &&
                getCurrentSensor().getDevice().uid != 510 &&
                getCurrentSensor().getChannel().functype != 420 &&
                getCurrentSensor().getChannel().functype != 430 &&
                getCurrentSensor().getChannel().functype != 44)
            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRenameDialog(titleText);
                }
            });

        iconImage.setImageResource(getCurrentSensor().getSensorView().getIconResource());
    }

    /**
     * Shows the wake-up dialog when three conditions hold: the channel's function type is in
     * Global_Value.BATTERY_SENSOR, the device is not flagged isPan26, and the saved sensor-setting
     * preference is not set. Most handlers that send requests to the device call it first.
     */
    public void checkBatteryWarning() {

        for (Integer batteryFuncType : Global_Value.BATTERY_SENSOR) {

            if (getCurrentSensor().getChannel().functype == batteryFuncType) {

                if (!getCurrentSensor().getDevice().isPan26) {

                    if (!AppPrefs.isSensorSettingInfo(getActivity())) {

                        DialogHelper.showWakeupDialog(getActivity());
                    }
                }
            }
        }
    }

    /**
     * Highlights group 1 and asks for its members with the older association request. It reads
     * caption index 0, which initGroupViews always fills.
     */
    public void selectFirstGroup() {

        resetGroupLabelColors();
        selectedGroup = 1;

        groupLabels.get(0).setTextColor(Color.parseColor("#0068d9"));

        NetworkManager.requestAssociation(getActivity(), getCurrentSensor().getDevice(), selectedGroup);
    }

    /**
     * Returns without selecting when the channel does not report multi-channel association,
     * leaving the multi panel untouched.
     */
    public void selectFirstMultiGroup() {

        if (getCurrentSensor().getChannel().mutichannelassociation != 1) return;

        resetMultiGroupLabelColors();
        selectedMultiGroup = 1;

        multiGroupLabels.get(0).setTextColor(Color.parseColor("#0068d9"));

        NetworkManager.requestMultiAssociation(getActivity(), getCurrentSensor().getDevice(), selectedMultiGroup);
    }

    /**
     * Newer-gateway variant: highlights group 1 and requests the whole device instead of one
     * group. The command 56 branch of the receiver rebuilds the grids from device data.
     */
    public void selectFirstMultiGroupAndRefresh() {

        resetMultiGroupLabelColors();
        selectedMultiGroup = 1;

        multiGroupLabels.get(0).setTextColor(Color.parseColor("#0068d9"));

        int uid = getCurrentSensor().getDevice().uid;
        String homeId = getCurrentSensor().getInterface().home_id;

        NetworkManager.getOneDevice(getActivity(), uid, homeId);
    }

    public void selectFirstGroupAndRefresh() {

        resetGroupLabelColors();
        selectedGroup = 1;

        groupLabels.get(0).setTextColor(Color.parseColor("#0068d9"));

        int uid = getCurrentSensor().getDevice().uid;
        String homeId = getCurrentSensor().getInterface().home_id;

        NetworkManager.getOneDevice(getActivity(), uid, homeId);
    }

    /**
     * Swaps currentSensor for the instance with the same identity in Global_Value.sensors, so the
     * log comes from the object held in that list. It then registers the log view with that
     * sensor's logger.
     */
    public void refreshSensorLog() {

        for (Sensor s: Global_Value.sensors) {

            if (getCurrentSensor().isTheSameSensor(s)) {
                currentSensor = s;
                break;
            }
        }

        if (logListView != null) {
            EventLogger logger = getCurrentSensor().getLogger();

            logger.registerView(logListView);
            logListView.setLogger(logger);
        }
    }

    /**
     * Maps a function type to a drawable name. Types 13, 22 and 26 get their own icon, 23 and 31
     * keep the default socket icon, and every other type yields an empty string.
     */
    public String getIconName(Context context, int functype) {

        String iconName = "g_socket_onoff_02";

        switch (functype) {
            case 13:
                iconName = "g_doorwindow_1_on";
                break;
            case 22:
                iconName = "g_meter_switchon";
                break;
            case 23:
            case 31:
                break;
            case 26:
                iconName = "g_curtain03";
                break;
            default:
                iconName = "";
                break;
        }

        return iconName;
    }

    /**
     * Fills the label lists and sets up both member grids with the orientation's column count. It
     * hides the multi-channel panel when the channel or device does not support it, then wires the
     * add and add-gateway buttons. It depends on findViews having run.
     */
    public void initGroupViews() {
        groupLabels.add(groupLabel1);
        groupLabels.add(groupLabel2);
        groupLabels.add(groupLabel3);
        groupLabels.add(groupLabel4);
        groupLabels.add(groupLabel5);
        groupLabels.add(groupLabel6);
        groupLabels.add(groupLabel7);
        groupLabels.add(groupLabel8);
        groupLabels.add(groupLabel9);
        groupLabels.add(groupLabel10);
        groupLabels.add(groupLabel11);
        groupLabels.add(groupLabel12);

        multiGroupLabels.add(multiGroupLabel1);
        multiGroupLabels.add(multiGroupLabel2);
        multiGroupLabels.add(multiGroupLabel3);
        multiGroupLabels.add(multiGroupLabel4);
        multiGroupLabels.add(multiGroupLabel5);
        multiGroupLabels.add(multiGroupLabel6);
        multiGroupLabels.add(multiGroupLabel7);
        multiGroupLabels.add(multiGroupLabel8);
        multiGroupLabels.add(multiGroupLabel9);
        multiGroupLabels.add(multiGroupLabel10);
        multiGroupLabels.add(multiGroupLabel11);
        multiGroupLabels.add(multiGroupLabel12);

        // Landscape uses the side bar and three grid columns. Portrait keeps the default of two.
        if (Global_Value.landScapeMode) {
            barLayout.setVisibility(View.GONE);
            barLandLayout.setVisibility(View.VISIBLE);

            columnCount = 3;
        }

        deviceAdapter = new DeviceAdapter();
        deviceGrid.setNumColumns(columnCount);
        deviceGrid.setAdapter(deviceAdapter);
        // Grids start empty. Members arrive later from association answers or device refreshes.
        deviceSensors.clear();
        deviceAdapter.notifyDataSetChanged();

        multiDeviceAdapter = new MultiDeviceAdapter();
        multiDeviceGrid.setNumColumns(columnCount);
        multiDeviceGrid.setAdapter(multiDeviceAdapter);
        multiDeviceSensors.clear();
        multiDeviceAdapter.notifyDataSetChanged();

        // Older gateways flag multi-channel support per channel. Newer ones signal it by the
        // presence of the multi-channel info object.
        if (Global_Value.GatewayVersionInt < 2) {

            if (getCurrentSensor().getChannel().mutichannelassociation != 1) {
                multiAssociateLayout.setVisibility(View.GONE);
            }
        }
        else {
            if (getCurrentSensor().getDevice().zwaveInfo.multiChannelAssociation == null) {
                multiAssociateLayout.setVisibility(View.GONE);
            }
        }

        if (Global_Value.GatewayVersionInt < 2) {

            if (getCurrentSensor().getChannel().functype == 44 ||
                    getCurrentSensor().getChannel().functype == 420 ||
                    getCurrentSensor().getChannel().functype == 430 ||
                    getCurrentSensor().getChannel().functype == 1 ||
                    getCurrentSensor().getDevice().uid == 510) {
                multiAssociateLayout.setVisibility(View.GONE);
            }
        }

        // Toggles the plain add panel. Each opening computes fresh candidates and builds a new
        // adapter over them.
        addDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panelOpen) {
                    addDeviceContainer.setVisibility(View.GONE);
                    multiAddDeviceContainer.setVisibility(View.GONE);
                }
                else {
                    addDeviceContainer.setVisibility(View.VISIBLE);

                    // Newer gateways use computeGroupCandidates, which drops only function type 1.
                    // Older ones use computeAvailableSensors, which also drops the other excluded
                    // types and device uid 510.
                    if (Global_Value.GatewayVersionInt >= 2)
                        computeGroupCandidates();
                    else
                        computeAvailableSensors();

                    addDeviceAdapter = new AddDeviceAdapter(getActivity(), availableSensors);
                    addDeviceGrid.setNumColumns(columnCount);
                    addDeviceGrid.setAdapter(addDeviceAdapter);
                }

                panelOpen = !panelOpen;
            }
        });

        // Same toggle for the multi-channel add panel. It shares panelOpen with the plain panel,
        // so closing either one hides both.
        multiAddDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panelOpen) {
                    addDeviceContainer.setVisibility(View.GONE);
                    multiAddDeviceContainer.setVisibility(View.GONE);
                }
                else {
                    multiAddDeviceContainer.setVisibility(View.VISIBLE);

                    if (Global_Value.GatewayVersionInt < 2)
                        computeAvailableMultiSensors();
                    else
                        computeMultiGroupCandidates();
                    multiAddDeviceAdapter = new MultiAddDeviceAdapter(getActivity(), availableMultiSensors);
                    multiAddDeviceGrid.setNumColumns(columnCount);
                    multiAddDeviceGrid.setAdapter(multiAddDeviceAdapter);
                }

                panelOpen = !panelOpen;
            }
        });

        // Adds the gateway itself to the selected group. A placeholder tile is added locally right
        // away, before any answer from the device.
        addGatewayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Global_Value.GatewayVersionInt >= 2) {

                    // If no group matches selectedGroup, the empty GroupList created here is used.
                    GroupList groupList = new GroupList();
                    for (int i = 0; i < getCurrentSensor().getDevice().getZwaveInfo().association.groupLists.size(); i++) {
                        if (getCurrentSensor().getDevice().getZwaveInfo().association.groupLists.get(i).group_id == selectedGroup) {
                            groupList = getCurrentSensor().getDevice().getZwaveInfo().association.groupLists.get(i);
                            break;
                        }
                    }

                    // the gateway (node 257) is already associated
                    for (int i : groupList.associated_node_id) {
                        // Node ids are stored minus 256, so this holds only for id 1, the
                        // gateway's 257. When the gateway is already a member, no second request
                        // is sent.
                        if (i + 256 == 256 + 1)
                            return;
                    }

                    NetworkManager.setAssociationDevice(getActivity(), getCurrentSensor().getDevice(),
                            selectedGroup, 256 + 1, getCurrentSensor().getInterface().home_id);

                    // Local gateway placeholder with chid 0, built on the gateway channel.
                    Channel c = new Channel(-2);
                    c.chid = 0;
                    Sensor s = new Sensor(getActivity(), c);

                    deviceSensors.add(s);

                    checkBatteryWarning();

                    deviceAdapter.notifyDataSetChanged();

                    // Re-reads the device after half a second so the grid is rebuilt from the
                    // device's own data.
                    scheduleRefresh();
                }
                else {
                    // Skipped while a gateway tile is already drawn.
                    if (!addBlocked) {

                        NetworkManager.setAssociation(getActivity(), getCurrentSensor().getDevice(), selectedGroup, 256 + 1);

                        Channel c = new Channel(-2);
                        c.chid = 0;
                        Sensor s = new Sensor(getActivity(), c);

                        deviceSensors.add(s);
                        deviceAdapter.notifyDataSetChanged();

                        checkBatteryWarning();
                        // Two timed association requests follow: one after 1 s that does not
                        // redraw, and one after 5 s that does.
                        scheduleGroupRefresh(getActivity());
                    }
                }
            }
        });

        multiAddGatewayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Global_Value.GatewayVersionInt >= 2) {
                    Group group = new Group();

                    for (int i = 0; i < getCurrentSensor().getDevice().getZwaveInfo().multiChannelAssociation.groups.size(); i++) {
                        if (getCurrentSensor().getDevice().getZwaveInfo().multiChannelAssociation.groups.get(i).group_id == selectedMultiGroup) {
                            group = getCurrentSensor().getDevice().getZwaveInfo().multiChannelAssociation.groups.get(i);
                            break;
                        }
                    }

                    // Skips the request when node 1, the gateway, already appears among the
                    // group's endpoints.
                    for (Endpoint endpoint : group.endpoints) {
                        if (endpoint.node_id + 256 == 256 + 1) return;
                    }

                    // The gateway is added as node 257 on endpoint 1, so the placeholder tile uses
                    // chid 1.
                    NetworkManager.setMultiChannelAssociation(getActivity(), getCurrentSensor().getDevice(), selectedMultiGroup,
                            256 + 1, 1, getCurrentSensor().getInterface().home_id);

                    Channel c = new Channel(-2);
                    c.chid = 1;
                    Sensor s = new Sensor(getActivity(), c);

                    multiDeviceSensors.add(s);

                    multiDeviceAdapter.notifyDataSetChanged();

                    checkBatteryWarning();

                    scheduleRefresh();
                }
                else {
                    // multiAddBlocked is raised when a gateway tile with chid 1 is drawn, so this
                    // add runs again only after a fresh answer clears it.
                    if (!multiAddBlocked) {

                        NetworkManager.setMultiAssociation(getActivity(), getCurrentSensor().getDevice(), selectedMultiGroup, 256 + 1, 1);

                        Channel c = new Channel(-2);
                        c.chid = 1;
                        Sensor s = new Sensor(getActivity(), c);

                        multiDeviceSensors.add(s);
                        multiDeviceAdapter.notifyDataSetChanged();

                        checkBatteryWarning();
                        scheduleMultiGroupRefresh(getActivity());
                    }
                }
            }
        });
    }

    /**
     * Sends the chosen switch-all mode unless the change came from loading gateway data.
     */
    public void sendSwitchMode(int mode) {

        if (ignoreSwitchChanges) return;

        if (Global_Value.GatewayVersionInt < 2)
            NetworkManager.setAllSwitch(getActivity(), getCurrentSensor(), mode);
        else
            NetworkManager.setAllSwitchList(getActivity(), getCurrentSensor(), mode);
    }

    /**
     * Sends two association requests for the selected group. The first, after 1 s, sets
     * groupRefreshing, so its answer updates the lists but not the grid. The second, after 5 s,
     * clears the flag, so that answer redraws the grid and lifts addBlocked.
     */
    public void scheduleGroupRefresh(final Context context) {
        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long l) {}

            @Override
            public void onFinish() {
                groupRefreshing = true;
                NetworkManager.requestAssociation(context, getCurrentSensor().getDevice(), selectedGroup);
            }
        }.start();

        new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {}

            @Override
            public void onFinish() {
                groupRefreshing = false;
                NetworkManager.requestAssociation(context, getCurrentSensor().getDevice(), selectedGroup);
            }
        }.start();
    }

    /**
     * Rebuilds deviceSensors from an association answer. Every element but the last holds a uid
     * and chid, and the last holds only maxnumber, which becomes the max node text. For example,
     * three elements give two members and one max value.
     */
    public void updateGroupSensors(Context context, JSONArray datas) {
        deviceSensors.clear();

        try {

            for (int i = 0; i < datas.length(); i++) {
                JSONObject jsonObjData = datas.getJSONObject(i);
                Sensor s;

                // The loop ends on the last element, so an answer with a single element only sets
                // the max node text.
                if (i == datas.length() - 1) {
                    String maxNumber = jsonObjData.getString("maxnumber");
                    maxNodeText.setText("Max Node: " + maxNumber);
                    break;
                }

                int uid = jsonObjData.getInt("uid");
                int chid = jsonObjData.getInt("chid");

                // only the first interface is looked up
                Iterator<Interface> iterator = Global_Value.interfaces.iterator();
                if (iterator.hasNext()) {
                    Interface I = iterator.next();
                    Sensor d = I.getSensor(getActivity(), I.uid, uid, chid);

                    // uid 257 becomes a gateway placeholder tile carrying the reported chid.
                    if (uid == 257) {
                        Channel c = new Channel(-2); //gateway channel
                        c.chid = chid;
                        s = new Sensor(context, c);
                        deviceSensors.add(s);
                    }
                    else if (d != null) {
                        s = d;

                        // A channel with function type 0 is replaced by the device-level sensor,
                        // looked up by uid alone.
                        if (d.getChannel().functype == 0) {
                            s = I.getSensor(getActivity(), I.uid, uid);
                        }

                        deviceSensors.add(s);
                    } else {
                        // Nodes unknown to the interface still get a tile: a bare sensor with the
                        // reported uid and chid.
                        s = new Sensor(getActivity(), 0);
                        s.getDevice().uid = uid;
                        s.getChannel().chid = chid;

                        deviceSensors.add(s);
                    }
                }
            }

            // Candidates are recomputed after every answer, so devices that are now in the group
            // drop out of the add panel.
            computeAvailableSensors();

            // The grid redraws only on non-refreshing answers. The lists are updated either way.
            if (!groupRefreshing) {
                addBlocked = false;
                deviceAdapter.notifyDataSetChanged();
                if (addDeviceAdapter != null)
                    addDeviceAdapter.updateSensors(getActivity(), availableSensors);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Event Handler

    //重新命名dialog
    public void showRenameDialog( final TextView t)
    {
        // Rename prompt prefilled with the current title, with the cursor at its end. Confirming
        // only changes the title view. saveSensorRoom saves the name later, when the dialog is
        // left.
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater=LayoutInflater.from(getActivity());
        View view=inflater.inflate(R.layout.dialog_sensor_change_name,null);
        final EditText pwd =  (EditText) view.findViewById(R.id.editText1);
        CharSequence text = t.getText();
        pwd.setText(text);
        pwd.setSelection(text.length());
        alert.setView(view);

        // Open the soft keyboard for the name field

        pwd.requestFocus(); // request focus to the textfield

        final InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        Runnable showKeyboard = new Runnable() {
            @Override
            public void run() {
                pwd.requestFocus();
                if (null != inputManager)
                    inputManager.showSoftInput(pwd, 0);
            }
        };

        // The keyboard is requested after a 100 ms delay, once the field can take focus.
        pwd.postDelayed(showKeyboard, 100); // open soft keyboard after a short delay

        alert.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                String pwd2 =  pwd.getText().toString();
                // An empty entry restores the default name. Function type 35 and isPan26 devices
                // add the channel id in parentheses, such as Name(2).
                if(pwd2.equals(""))
                {
                    if(getCurrentSensor().getChannel().functype == 35 || getCurrentSensor().getDevice().isPan26)
                    {
                        t.setText(getCurrentSensor().getNameResId(getActivity())+ "("+getCurrentSensor().getChannel().chid+")");
                    }
                    else
                    {
                        t.setText(getCurrentSensor().getNameResId(getActivity()));
                    }
                }
                else
                {
                    t.setText(pwd2);
                }

                try {
                    HomeUtils.hideKeyboard(getActivity(), pwd.getWindowToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        alert.setNegativeButton(R.string.string_button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                HomeUtils.hideKeyboard(getActivity(), pwd.getWindowToken());
            }
        });

        AlertDialog a = alert.create();
        a.show();
    }

    /**
     * Click handler for older gateways: highlights the caption, records the group, requests that
     * group's members and may show the wake-up reminder.
     */
    public void bindGroupClick(final TextView label, final int groupNum) {

        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resetGroupLabelColors();
                selectedGroup = groupNum;

                label.setTextColor(Color.parseColor("#0068d9"));

                NetworkManager.requestAssociation(getActivity(), getCurrentSensor().getDevice(), groupNum);

                checkBatteryWarning();
            }
        });
    }

    /**
     * Must be called before the fragment's views are created.
     */
    public void setCurrentSensor(Sensor sensor) {

        this.currentSensor = sensor;
    }

    /**
     * Stores the parameter number for the command 56 branch, then requests that configuration and
     * the whole device twice, with 100 ms sleeps between the calls. The sleeps block the calling
     * thread for about 300 ms. A non-numeric string throws on the first parse, and then nothing is
     * sent.
     */
    public void setConfigParameter(String configParameter) {

        try {

            this.configParameter = Integer.parseInt(configParameter);

            NetworkManager.requestConfiguration(getActivity(), getCurrentSensor().getDevice(), Integer.parseInt(configParameter),
                    getCurrentSensor().getInterface().home_id);
            Thread.sleep(100);

            NetworkManager.getOneDevice(getActivity(), getCurrentSensor().getDevice().uid, getCurrentSensor().getInterface().home_id);
            Thread.sleep(100);

            NetworkManager.requestConfiguration(getActivity(), getCurrentSensor().getDevice(), Integer.parseInt(configParameter),
                    getCurrentSensor().getInterface().home_id);
            Thread.sleep(100);

            NetworkManager.getOneDevice(getActivity(), getCurrentSensor().getDevice().uid, getCurrentSensor().getInterface().home_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets captions and max-node click handlers for the plain panel, driven by the device's
     * supported group count. With 15 groups only 12 slots exist, so groups 13 to 15 are not shown.
     */
    public void initGroupLabels() {

        int n = getCurrentSensor().getDevice().getZwaveInfo().association.supported_groupings;

        for (int i = 0; i < n; i++) {

            if (i < groupLabels.size()) {
                groupLabels.get(i).setText(SensorDetailFragment.this.getString(R.string.string_UI_group) + String.valueOf(i + 1));

                bindGroupMaxNodeClick(groupLabels.get(i), i + 1);
            }
        }
    }

    /**
     * Same for the multi-channel panel, using its own supported group count.
     */
    public void initMultiGroupLabels() {

        int n = getCurrentSensor().getDevice().getZwaveInfo().multiChannelAssociation.supported_groupings;

        for (int i = 0; i < n; i++) {

            if (i < multiGroupLabels.size()) {
                multiGroupLabels.get(i).setText(SensorDetailFragment.this.getString(R.string.string_UI_group) + String.valueOf(i + 1));

                bindMultiGroupMaxNodeClick(multiGroupLabels.get(i), i + 1);
            }
        }
    }

    /**
     * Re-applies the orientation: bars, column count, and each grid that already has an adapter.
     * Grids that are not set up yet are skipped.
     */
    public void refreshGridColumns() {

        if (Global_Value.landScapeMode) {

            barLayout.setVisibility(View.GONE);
            barLandLayout.setVisibility(View.VISIBLE);
            this.columnCount = 3;
        }
        else {
            barLayout.setVisibility(View.VISIBLE);
            barLandLayout.setVisibility(View.GONE);
            this.columnCount = 2;
        }

        if (deviceAdapter != null && deviceGrid != null) {
            deviceGrid.setNumColumns(columnCount);
            deviceAdapter.notifyDataSetChanged();
        }

        if (addDeviceAdapter != null && addDeviceGrid != null) {
            addDeviceGrid.setNumColumns(columnCount);
            addDeviceAdapter.notifyDataSetChanged();
        }
        if (multiDeviceAdapter != null && multiDeviceGrid != null) {
            multiDeviceGrid.setNumColumns(columnCount);
            multiDeviceAdapter.notifyDataSetChanged();
        }

        if (multiAddDeviceAdapter != null && multiAddDeviceGrid != null) {
            multiAddDeviceGrid.setNumColumns(columnCount);
            multiAddDeviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts failed-node removal and watches Global_Value.RemoveFailNodeFlag for 30 seconds. Each
     * 1 s tick shows the removing message while the flag stays set. Once the flag is cleared, the
     * dialog closes and the timer stops. If the flag is still set after 30 s, the failure message
     * is shown and the flag is cleared.
     */
    public void removeFailedNode() {

        Global_Value.RemoveFailNodeFlag = true;
        NetworkManager.removeFailedNode(getActivity(), getCurrentSensor().getDevice().uid);

        new CountDownTimer(30000, 1000) {
            @SuppressLint("ShowToast")
            @Override
            public void onTick(long l) {
                if (Global_Value.RemoveFailNodeFlag) {
                    if (toast == null)
                        toast = Toast.makeText(getActivity(), R.string.string_message_device_removing, Toast.LENGTH_LONG);

                    toast.setText(R.string.string_message_device_removing);
                    toast.show();

                } else {
                    // cancel stops further ticks and keeps onFinish from running, so the failure
                    // message does not follow.
                    dismiss();

                    this.cancel();
                }
            }

            @SuppressLint("ShowToast")
            @Override
            public void onFinish() {
                if (toast == null)
                    toast = Toast.makeText(getActivity(), R.string.string_message_device_remove_fail, Toast.LENGTH_LONG);

                toast.setText(R.string.string_message_device_remove_fail);
                toast.show();
                Global_Value.RemoveFailNodeFlag = false;
            }
        }.start();
    }

    /**
     * Applies edits when the dialog is left. It renames when the title text differs from the
     * channel name, then compares the spinner selection with the room recorded at open. Choosing
     * none deletes the old membership, starting from none adds a new one, and any other change
     * deletes the old and adds the new. Each room change updates the shared room lists and
     * broadcasts update 100 to the room detail screen.
     */
    public void saveSensorRoom() {

        // rename sensor
        if (!currentSensor.getChannel().name.equals(titleText.getText().toString())) {

            renameSensor(titleText.getText().toString());
        }

        // set room
        if (!roomSpinner.getSelectedItem().toString().equals(selectedRoom)) {

            // delete existing room
            if (roomSpinner.getSelectedItem().toString().equals(getActivity().getString(R.string.string_UI_none))) {
                // The request body is {rooms:[{title, targets:[{dev, ch, if or home_id}]}]}. Older
                // gateways address the target by interface uid, newer ones by home id.
                JSONObject room = new JSONObject();
                try {
                    JSONArray targets = new JSONArray();
                    JSONObject target = new JSONObject();
                    target.put("dev", currentSensor.getDevice().uid);
                    target.put("ch", currentSensor.getChannel().chid);
                    if (Global_Value.GatewayVersionInt < 2) {
                        target.put("if", currentSensor.getInterface().uid);
                    } else {
                        target.put("home_id", currentSensor.getInterface().home_id);
                    }
                    targets.put(target);
                    room.put("title", selectedRoom);
                    JSONArray rooms = new JSONArray();
                    rooms.put(room);
                    // targets is attached after the room object is already in the array. The array
                    // holds that same object, so the sent JSON still contains the targets.
                    room.put("targets", targets);
                    JSONObject request = new JSONObject();
                    request.put("rooms", rooms);
                    NetworkManager.deleteJson(getActivity(), request);

                    // Locally the sensor goes back to the no-room list and leaves the old room's
                    // sensor list.
                    Global_Value.sensors_not_in_room.add(currentSensor);

                    for (RoomInfo rI : Global_Value.roomInfos) {
                        if (rI.title.equals(selectedRoom)) {
                            rI.sensors.remove(currentSensor);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // add to new room
            else if (selectedRoom.equals(getActivity().getString(R.string.string_UI_none))) {
                JSONObject room = new JSONObject();
                try {
                    JSONArray targets = new JSONArray();
                    JSONObject target = new JSONObject();
                    target.put("dev", currentSensor.getDevice().uid);
                    target.put("ch", currentSensor.getChannel().chid);
                    if (Global_Value.GatewayVersionInt < 2) {
                        target.put("if", currentSensor.getInterface().uid);
                    } else {
                        target.put("home_id", currentSensor.getInterface().home_id);
                    }
                    targets.put(target);
                    room.put("title", roomSpinner.getSelectedItem().toString());
                    JSONArray rooms = new JSONArray();
                    rooms.put(room);
                    room.put("targets", targets);
                    JSONObject request = new JSONObject();
                    request.put("rooms", rooms);
                    // Additions go through setAllJsonUser and removals through deleteJson.
                    NetworkManager.setAllJsonUser(getActivity(), request);

                    Global_Value.sensors_not_in_room.remove(currentSensor);

                    for (RoomInfo rI : Global_Value.roomInfos) {
                        if (rI.title.equals(roomSpinner.getSelectedItem().toString())) {
                            rI.sensors.add(currentSensor);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // move to new room (delete from previous room and add to new one)
            else {
                // delete previous room
                JSONObject room1 = new JSONObject();
                try {
                    JSONArray targets = new JSONArray();
                    JSONObject target = new JSONObject();
                    target.put("dev", currentSensor.getDevice().uid);
                    target.put("ch", currentSensor.getChannel().chid);
                    if (Global_Value.GatewayVersionInt < 2) {
                        target.put("if", currentSensor.getInterface().uid);
                    } else {
                        target.put("home_id", currentSensor.getInterface().home_id);
                    }
                    targets.put(target);
                    room1.put("title", selectedRoom);
                    JSONArray rooms = new JSONArray();
                    rooms.put(room1);
                    room1.put("targets", targets);
                    JSONObject request = new JSONObject();
                    request.put("rooms", rooms);
                    NetworkManager.deleteJson(getActivity(), request);

                    Global_Value.sensors_not_in_room.remove(currentSensor);

                    for (RoomInfo rI : Global_Value.roomInfos) {
                        if (rI.title.equals(selectedRoom)) {
                            rI.sensors.remove(currentSensor);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //add to new room
                JSONObject room2 = new JSONObject();
                try {
                    JSONArray targets = new JSONArray();
                    JSONObject target = new JSONObject();
                    target.put("dev", currentSensor.getDevice().uid);
                    target.put("ch", currentSensor.getChannel().chid);
                    if (Global_Value.GatewayVersionInt < 2) {
                        target.put("if", currentSensor.getInterface().uid);
                    } else {
                        target.put("home_id", currentSensor.getInterface().home_id);
                    }
                    targets.put(target);
                    room2.put("title", roomSpinner.getSelectedItem().toString());
                    JSONArray rooms = new JSONArray();
                    rooms.put(room2);
                    room2.put("targets", targets);
                    JSONObject request = new JSONObject();
                    request.put("rooms", rooms);
                    NetworkManager.setAllJsonUser(getActivity(), request);

                    Global_Value.sensors_not_in_room.remove(currentSensor);

                    for (RoomInfo rI : Global_Value.roomInfos) {
                        if (rI.title.equals(roomSpinner.getSelectedItem().toString())) {
                            rI.sensors.add(currentSensor);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Sent only when the room changed. The receiving screen reads update 100.
            Bundle b = new Bundle();
            b.putInt("update", 100);
            Intent i = new Intent(RoomDetailFragment.ACTION_ROOM_DETAIL);
            i.putExtras(b);

            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
        }
    }

    /**
     * Wires the configuration editors: the read and write buttons, plus input clamps on the
     * parameter and size fields.
     */
    public void setupEditors() {

        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is requested without a parameter number.
                if (TextUtils.getTrimmedLength(paramEdit.getText()) == 0) return;

                HomeUtils.hideKeyboard(getActivity(), getView().getWindowToken());
                checkBatteryWarning();

                // Older gateways take the parameter as text, together with function type, uid and
                // chid. Newer ones go through setConfigParameter, and its result reaches the value
                // editor through the command 56 branch.
                if (Global_Value.GatewayVersionInt < 2) {
                    NetworkManager.requestConfig(
                            getActivity(), getCurrentSensor().getChannel().functype,
                            getCurrentSensor().getDevice().uid,
                            getCurrentSensor().getChannel().chid,
                            paramEdit.getText().toString());
                }
                else {
                    setConfigParameter(paramEdit.getText().toString());
                }
            }
        });

        paramEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                // Keeps the parameter within 1 to 255: 300 becomes 255 and 0 becomes 1. setText
                // fires this watcher again, which then finds the value in range and stops.
                if (paramEdit.getText().length() != 0 && Integer.parseInt(paramEdit.getText().toString()) > 255) {
                    paramEdit.setText("255");
                }
                if (paramEdit.getText().length() != 0 && Integer.parseInt(paramEdit.getText().toString()) <= 0) {
                    paramEdit.setText("1");
                }
            }
        });

        valueEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                // Parse failures are printed, and the typed text is kept.
                if (valueEdit.getText().length() != 0) {

                    try {
                        if (Integer.parseInt(valueEdit.getText().toString()) > Integer.MAX_VALUE) {
                            valueEdit.setText(Integer.MAX_VALUE + "");
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        sizeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                // Leaves only sizes 1, 2 and 4. A size of 5 or more becomes 4, 3 becomes 4, and 0
                // becomes 1.
                if (sizeEdit.getText().length() != 0 && Integer.parseInt(sizeEdit.getText().toString()) > 4) {
                    sizeEdit.setText("4");
                }
                if (sizeEdit.getText().length() != 0 && Integer.parseInt(sizeEdit.getText().toString()) == 3) {
                    sizeEdit.setText("4");
                }
                if (sizeEdit.getText().length() != 0 && Integer.parseInt(sizeEdit.getText().toString()) <= 0) {
                    sizeEdit.setText("1");
                }
            }
        });

        writeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both a parameter and a value are required.
                if (TextUtils.getTrimmedLength(paramEdit.getText()) == 0) return;
                if (TextUtils.getTrimmedLength(valueEdit.getText()) == 0) return;

                // -1 marks no usable value, so an unparsable or negative entry stops the write
                // below.
                int value = -1;

                if (!valueEdit.getText().toString().isEmpty()) {
                    try {
                        value = Integer.parseInt(valueEdit.getText().toString());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (value < 0) return;

                HomeUtils.hideKeyboard(getActivity(), getView().getWindowToken());

                if (Global_Value.GatewayVersionInt < 2) {

                    // Older gateways also need a size. Newer ones send -1 when the size field is
                    // empty.
                    if (TextUtils.getTrimmedLength(sizeEdit.getText()) == 0) return;
                    checkBatteryWarning();

                    NetworkManager.setConfig(
                            getActivity(),
                            getCurrentSensor(),
                            sizeEdit.getText().toString(),
                            paramEdit.getText().toString(),
                            valueEdit.getText().toString()
                    );
                }
                else {
                    try {
                        int param = Integer.parseInt(paramEdit.getText().toString());
                        int configValue = Integer.parseInt(valueEdit.getText().toString());
                        int size = -1;

                        if (TextUtils.getTrimmedLength(sizeEdit.getText()) != 0) {
                            size = Integer.parseInt(sizeEdit.getText().toString());
                        }

                        checkBatteryWarning();

                        NetworkManager.setConfiguration(getActivity(), getCurrentSensor().getDevice(),
                                param, size, configValue, getCurrentSensor().getInterface().home_id);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Delete flow: refused while the gateway is locked, otherwise a confirmation and then the
     * login password. Older gateways remove function type 47 directly and close, or start
     * failed-node removal for other types. Newer ones remove, exclude or delete depending on type
     * and protocol, then reload all devices and close one second later.
     */
    public void removeDevice() {

        if (Global_Value.gEnableLock == 1) {
            DialogHelper.showGatewayLockedDialog(getActivity());
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.string_builder_remove_device);


        builder.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.string_message_error_password);

                final EditText input = new EditText(getActivity());
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                builder.setView(input);

                builder.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The entry is compared with the password held by NetworkManager. A
                        // mismatch only shows a message.
                        if (!input.getText().toString().equals(NetworkManager.password)) {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogHelper.showMessageDialog(getActivity(),
                                            R.string.string_message_password_not_correct,
                                            "", -1, R.string.string_button_ok);
                                }
                            });
                        }
                        else {

                            if (Global_Value.GatewayVersionInt < 2) {

                                if (getCurrentSensor().getChannel().functype == 47) {
                                    NetworkManager.removeDevice(getActivity(), getCurrentSensor().getDevice().uid);
                                    dismiss();
                                } else {
                                    removeFailedNode();
                                }
                            }
                            else {
                                if (getCurrentSensor().getChannel().functype == 47) {
                                    NetworkManager.removeDevice(getActivity(), getCurrentSensor().getDevice().uid);
                                }
                                else if (getCurrentSensor().getInterface().protocol == 3 &&
                                        (getCurrentSensor().getChannel().functype == 24 ||
                                        getCurrentSensor().getChannel().functype == 41)) {
                                    NetworkManager.excludeDevice(getActivity(), getCurrentSensor().getDevice().uid, getCurrentSensor().getInterface().home_id);
                                }
                                else {
                                    NetworkManager.deleteDevice(getActivity(), getCurrentSensor().getDevice().uid, getCurrentSensor().getInterface().home_id);
                                }

                                // Reloads all devices and closes the dialog after one second.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        NetworkManager.getAllDevices(getActivity());
                                        dismiss();
                                    }
                                }, 1000);
                            }
                        }

                        HomeUtils.hideKeyboard(getActivity(), input.getWindowToken());
                    }
                });
                builder.setNegativeButton(R.string.string_button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });

        // A null listener just closes the confirmation.
        builder.setNegativeButton(R.string.string_button_cancel, null);
        builder.create().show();
    }

    /**
     * Shows the switch-all section when the channel has a nonzero switch_all value or the device
     * has a mode of 0 or more, and the device is not an excluded type. Older gateways use values
     * 16, 17, 18 and 255, and newer ones use 0, 1, 2 and 255, for the same four checkboxes.
     */
    public void setupSwitchAll() {

        if (((getCurrentSensor().getChannel().switch_all != 0) ||
                getCurrentSensor().getDevice().getZwaveInfo().allSwitch.mode >= 0) &&
                getCurrentSensor().getDevice().uid != 510 &&
                getCurrentSensor().getChannel().functype != 420 &&
                getCurrentSensor().getChannel().functype != 430 &&
                getCurrentSensor().getChannel().functype != 44) {

            allSwitchLayout.setVisibility(View.VISIBLE);


            if (Global_Value.GatewayVersionInt < 2)
                updateSwitchAllCheckboxes(getCurrentSensor().getChannel().switch_all);
            else
                updateSwitchAllMode(getCurrentSensor().getDevice().getZwaveInfo().allSwitch.mode);

            // Each listener acts only when its box becomes checked. It sends the mode, redraws the
            // boxes so only this one stays checked, and stores the value on the local model.
            excludeAllOnAllOffBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        sendSwitchMode(0);
                        if (Global_Value.GatewayVersionInt < 2) {
                            updateSwitchAllCheckboxes(16);
                            getCurrentSensor().getChannel().switch_all = 16;
                        }
                        else {
                            updateSwitchAllMode(0);
                            getCurrentSensor().getDevice().getZwaveInfo().allSwitch.mode = 0;
                        }
                    }
                }
            });

            excludeAllOnBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        sendSwitchMode(1);

                        if (Global_Value.GatewayVersionInt < 2) {
                            updateSwitchAllCheckboxes(17);
                            getCurrentSensor().getChannel().switch_all = 17;
                        }
                        else {
                            updateSwitchAllMode(1);
                            getCurrentSensor().getDevice().getZwaveInfo().allSwitch.mode = 1;
                        }
                    }
                }
            });

            excludeAllOffBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        sendSwitchMode(2);

                        if (Global_Value.GatewayVersionInt < 2) {
                            updateSwitchAllCheckboxes(18);
                            getCurrentSensor().getChannel().switch_all = 18;
                        }
                        else {
                            updateSwitchAllMode(2);
                            getCurrentSensor().getDevice().getZwaveInfo().allSwitch.mode = 2;
                        }
                    }
                }
            });

            includeAllOnAllOffBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        sendSwitchMode(255);

                        if (Global_Value.GatewayVersionInt < 2) {
                            updateSwitchAllCheckboxes(255);
                            getCurrentSensor().getChannel().switch_all = 255;
                        }
                        else {
                            updateSwitchAllMode(255);
                            getCurrentSensor().getDevice().getZwaveInfo().allSwitch.mode = 255;
                        }
                    }
                }
            });
        }
    }

    // Data Update Method
    public void refreshGroupNodes() {

        // Rebuilds deviceSensors from the cached group list of selectedGroup and shows its max
        // node count. When no group matches, the empty GroupList created here is used.
        GroupList groupList = new GroupList();
        for (int i = 0; i < getCurrentSensor().getDevice().getZwaveInfo().association.groupLists.size(); i++) {
            if (getCurrentSensor().getDevice().getZwaveInfo().association.groupLists.get(i).group_id == selectedGroup) {
                groupList = getCurrentSensor().getDevice().getZwaveInfo().association.groupLists.get(i);
                break;
            }
        }

        maxNodeText.setText("Max Node: " + String.valueOf(groupList.max_supported_nodes));
        deviceSensors.clear();

        for (Integer i : groupList.associated_node_id) {

            // Stored ids are offset by 256. Id 5 becomes uid 261 and is looked up among sensors
            // with the same home id, while id 1 becomes 257, the gateway tile. Unknown uids get a
            // bare placeholder sensor.
            int nodeId = 256 + i;
            Sensor s = null;

            if (nodeId != 257) {
                for (Sensor sensor : Global_Value.sensors) {
                    if (sensor.getInterface().home_id.equals(getCurrentSensor().getInterface().home_id) && sensor.getDevice().uid == nodeId) {
                        s = sensor;
                        break;
                    }
                }

                if (s == null) {
                    s = new Sensor(getActivity(), 0);
                    s.getDevice().uid = nodeId;
                }

                deviceSensors.add(s);
            }
            else {
                Channel c = new Channel(-2); //gateway channel
                s = new Sensor(getActivity(), c);
                deviceSensors.add(s);
            }
        }

        // Candidates follow the new member list so the add panel matches it.
        computeGroupCandidates();

        // The add adapter exists only after the panel has been opened once.
        if (addDeviceAdapter != null)
            addDeviceAdapter.updateSensors(getActivity(), availableSensors);
        deviceAdapter.notifyDataSetChanged();
    }

    public void refreshMultiGroupNodes() {

        // No multi-channel info means there is nothing to show.
        if (getCurrentSensor().getDevice().getZwaveInfo().multiChannelAssociation == null)
            return;

        // With no break, the last group whose id matches wins. When none matches, the empty Group
        // created here is used.
        Group group = new Group();
        for (int i = 0; i < getCurrentSensor().getDevice().getZwaveInfo().multiChannelAssociation.groups.size(); i++) {
            if (getCurrentSensor().getDevice().getZwaveInfo().multiChannelAssociation.groups.get(i).group_id == selectedMultiGroup) {
                group = getCurrentSensor().getDevice().getZwaveInfo().multiChannelAssociation.groups.get(i);
            }
        }

        multiMaxNodeText.setText("Max Node: " + String.valueOf(group.max_nodes_supported));
        multiDeviceSensors.clear();

        for (Endpoint endpoint : group.endpoints) {

            Sensor s = null;
            // Members here are a node plus an endpoint, so lookups also match chid against the
            // endpoint number.
            int nodeId = 256 + endpoint.node_id;
            int chid = endpoint.endpoint;

            if (nodeId != 257) {
                for (Sensor sensor : Global_Value.sensors) {
                    if (sensor.getInterface().home_id.equals(getCurrentSensor().getInterface().home_id) && sensor.getDevice().uid == nodeId
                            && sensor.getChannel().chid == chid) {
                        s = sensor;
                        break;
                    }
                }

                if (s == null) {
                    s = new Sensor(getActivity(), 0);
                    s.getDevice().uid = nodeId;
                    s.getChannel().chid = chid;
                }

                multiDeviceSensors.add(s);
            }
            else {
                Channel c = new Channel(-2); //gateway channel
                c.chid = chid;
                s = new Sensor(getActivity(), c);
                multiDeviceSensors.add(s);
            }
        }

        computeMultiGroupCandidates();
        multiDeviceAdapter.notifyDataSetChanged();

        if (multiAddDeviceAdapter != null)
            multiAddDeviceAdapter.updateSensors(getActivity(), availableMultiSensors);
    }

    /**
     * Older-gateway candidates: sensors on the same home id, except any whose device uid is
     * already in the group, which drops every channel of that device. The current device, function
     * types 420, 430, 1 and 44, and device uid 510 are also left out. Each sensor is added first
     * and then removed if any rule applies.
     */
    public void computeAvailableSensors() {
        availableSensors = new ArrayList<>();

        for (Sensor s : Global_Value.sensors) {

            if (!s.getInterface().home_id.equals(getCurrentSensor().getInterface().home_id))
                continue;

            availableSensors.add(s);

            for (Sensor s2 : deviceSensors) {
                if (s2.getDevice().uid == s.getDevice().uid) {
                    availableSensors.remove(s);
                    break;
                }
            }

            if (s.getDevice().uid == getCurrentSensor().getDevice().uid)
                availableSensors.remove(s);

            if (s.getChannel().functype == 420 ||
                    s.getChannel().functype == 430 ||
                    s.getChannel().functype == 1 ||
                    s.getChannel().functype == 44)
                availableSensors.remove(s);

            if (s.getDevice().uid == 510)
                availableSensors.remove(s);
        }
    }

    /**
     * Setup order matters. findViews must bind the views first, and later steps read
     * currentSensor, which must already be set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findViews();
        HomeUtils.applyDefaultBackground(getActivity(), backgroundLayout);
        hideRefreshButton();
        refreshHeader();
        initRoomSpinner();
        setupManualLink();
        setupChartClick();
        setupSwitchAll();
        setupEditors();
        setupButtons();
        applyViewStyles();
        initGroupViews();
        showDeviceInfo(); //顯示 關於裝置的 uid chid 之類的資訊
        // Runs last so that, for protocol 3, it overrides the visibility that earlier steps set.
        hideAssociationControls();
    }

    @Override
    public void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    /**
     * The receiver is registered only while the fragment is resumed, so answers that arrive while
     * it is paused are not applied to this screen.
     */
    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commandReceiver);
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter(sensorFilterAction);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commandReceiver, intentFilter);
    }

    /**
     * Multi-channel candidates on older gateways. A sensor must be on the same home id, must not
     * already be a member by isTheSameSensor, and must have its channel flagged for multi-channel
     * association. Gateway placeholders are skipped in the member check, and the current device
     * and the excluded types are left out.
     */
    public void computeAvailableMultiSensors() {

        availableMultiSensors = new ArrayList<>();

        for (Sensor s : Global_Value.sensors) {

            if (!s.getInterface().home_id.equals(getCurrentSensor().getInterface().home_id))
                continue;

            availableMultiSensors.add(s);

            for (Sensor s2 : multiDeviceSensors) {
                if (s2.getChannel().functype == -2) continue;

                if (s2.isTheSameSensor(s)) {
                    availableMultiSensors.remove(s);
                    break;
                }
            }

            if (s.getChannel().mutichannelassociation == 0) availableMultiSensors.remove(s);

            if (s.getDevice().uid == getCurrentSensor().getDevice().uid)
                availableMultiSensors.remove(s);

            if (s.getChannel().functype == 420 ||
                    s.getChannel().functype == 430 ||
                    s.getChannel().functype == 1 ||
                    s.getChannel().functype == 44)
                availableMultiSensors.remove(s);

            if (s.getDevice().uid == 510)
                availableMultiSensors.remove(s);
        }
    }

    /**
     * Newer-gateway multi-channel candidates. A sensor must be on the same home id, must not
     * already be a member, and its device must have at least one endpoint. The current device and
     * function type 1 are left out, and the result replaces availableMultiSensors.
     */
    public void computeMultiGroupCandidates() {

        availableMultiSensors = new ArrayList<>();
        ArrayList<Sensor> sensors = new ArrayList<>();

        for (Sensor s : Global_Value.sensors) {

            if (!s.getInterface().home_id.equals(getCurrentSensor().getInterface().home_id))
                continue;

            sensors.add(s);

            for (Sensor s2 : multiDeviceSensors) {
                if (s2.getChannel().functype == -2) continue;

                if (s2.isTheSameSensor(s)) {
                    sensors.remove(s);
                    break;
                }
            }

            if (s.getDevice().zwaveInfo.multiChannel.num_of_endpoints == 0)
                sensors.remove(s);

            if (s.getDevice().uid == getCurrentSensor().getDevice().uid) {
                sensors.remove(s);
            }

            if (s.getChannel().functype == 0x01)
                sensors.remove(s);
        }

        availableMultiSensors = sensors;
    }

    /**
     * Newer-gateway plain candidates: same home id, device uid not already in the group, not the
     * current device, and not function type 1.
     */
    public void computeGroupCandidates() {

        ArrayList<Sensor> sensors = new ArrayList<>();

        for (Sensor s : Global_Value.sensors) {

            if (!s.getInterface().home_id.equals(getCurrentSensor().getInterface().home_id))
                continue;

            sensors.add(s);

            for (Sensor s2 : deviceSensors) {
                if (s2.getDevice().uid == s.getDevice().uid) {
                    sensors.remove(s);
                    break;
                }
            }

            if (s.getDevice().uid == getCurrentSensor().getDevice().uid)
                sensors.remove(s);

            if (s.getChannel().functype == 0x01)
                sensors.remove(s);
        }

        availableSensors = sensors;
    }

    /**
     * Grid of the selected group's members. Every call builds a fresh tile and ignores the
     * recycled view. Gateway placeholders, with function type -2, take a separate branch.
     */
    public class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return deviceSensors.size();
        }

        @Override
        public Object getItem(int i) {
            return deviceSensors.get(i).getSensorView();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            if (deviceSensors.get(i).getChannel().functype == -2) {

                final Sensor item = deviceSensors.get(i);

                FrameLayout f = new Sensor(getActivity(), item).createNewSensorView();

                final LinearLayout background = (LinearLayout) f.findViewById(R.id.background);
                final ImageView deleteImg = (ImageView) f.findViewById(R.id.delete_img);

                background.setBackgroundResource(R.drawable.bg_item_w);
                background.getLayoutParams().height = HomeUtils.cachedHeight;

                // Drawing a gateway tile blocks the older-gateway add-gateway button until the
                // next full association answer.
                addBlocked = true;

                // On older gateways, the gateway tile in group 1 of a channel without
                // multi-channel association gets no delete button.
                if (getCurrentSensor().getChannel().mutichannelassociation == 0 &&
                        selectedGroup == 1 && Global_Value.GatewayVersionInt < 2)
                    return f;

                if (Global_Value.GatewayVersionInt < 2) {

                    // On older gateways the delete button appears only from gateway version 1.78
                    // on.
                    if (Global_Value.gGatewayVersion >= 1.78) {
                        deleteImg.setVisibility(View.VISIBLE);

                        deleteImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deviceSensors.remove(item);
                                availableSensors.add(item);
                                deviceAdapter.notifyDataSetChanged();

                                if (addDeviceAdapter != null)
                                    addDeviceAdapter.updateSensors(getActivity(), availableSensors);

                                NetworkManager.removeAssociation(getActivity(), getCurrentSensor().getDevice(),
                                        selectedGroup, item.getDevice().uid);
                                checkBatteryWarning();
                                scheduleGroupRefresh(getActivity());
                            }
                        });
                    }

                } else {
                    deleteImg.setVisibility(View.VISIBLE);

                    deleteImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NetworkManager.removeAssociationDevice(getActivity(), getCurrentSensor().getDevice(),
                                    selectedGroup, item.getDevice().uid, getCurrentSensor().getInterface().home_id);

                            // Rebuilds the member list without any entry that shares the removed
                            // uid and returns the removed sensor to the candidates. The device is
                            // then re-read after half a second.
                            ArrayList<Sensor> updated = new ArrayList<>();

                            for (Sensor s : deviceSensors) {
                                if (s.getDevice().uid == item.getDevice().uid) {
                                    availableSensors.add(item);
                                } else {
                                    updated.add(s);
                                }
                            }

                            deviceSensors = updated;

                            if (addDeviceAdapter != null)
                                addDeviceAdapter.updateSensors(getActivity(), availableSensors);

                            deviceAdapter.notifyDataSetChanged();

                            scheduleRefresh();
                        }
                    });
                }

                return f;
            }

            // Regular member tile: the status and interface icon are hidden and the delete button
            // is shown.
            final Sensor item = deviceSensors.get(i);
            FrameLayout f = new Sensor(getActivity(), item).createNewSensorView();

            final TextView status = (TextView) f.findViewById(R.id.device_status);
            final LinearLayout background = (LinearLayout) f.findViewById(R.id.background);
            final LinearLayout background2 = (LinearLayout) f.findViewById(R.id.background2);
            final ImageView interfaceImg = (ImageView) f.findViewById(R.id.interface_img);
            final ImageView deleteImg = (ImageView) f.findViewById(R.id.delete_img);

            background.setBackgroundResource(R.drawable.bg_item_w);
            background.getLayoutParams().height = HomeUtils.cachedHeight;
            background2.getLayoutParams().height = HomeUtils.cachedHeight;

            deleteImg.setVisibility(View.VISIBLE);

            interfaceImg.setVisibility(View.GONE);

            deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Older gateways update the lists locally, send the removal and schedule the
                    // two timed association requests. Newer ones send the removal first, then
                    // update locally and re-read the device.
                    if (Global_Value.GatewayVersionInt < 2) {

                        deviceSensors.remove(item);
                        availableSensors.add(item);
                        deviceAdapter.notifyDataSetChanged();
                        if (addDeviceAdapter != null)
                            addDeviceAdapter.updateSensors(getActivity(), availableSensors);

                        NetworkManager.removeAssociation(getActivity(), getCurrentSensor().getDevice(),
                                selectedGroup, item.getDevice().uid);
                        checkBatteryWarning();
                        scheduleGroupRefresh(getActivity());
                    } else {
                        NetworkManager.removeAssociationDevice(getActivity(), getCurrentSensor().getDevice(),
                                selectedGroup, item.getDevice().uid,
                                getCurrentSensor().getInterface().home_id);

                        ArrayList<Sensor> updated = new ArrayList<>();

                        for (Sensor s : deviceSensors) {
                            if (s.getDevice().uid == item.getDevice().uid) {
                                availableSensors.add(item);
                            } else {
                                updated.add(s);
                            }
                        }

                        deviceSensors = updated;

                        if (addDeviceAdapter != null)
                            addDeviceAdapter.updateSensors(getActivity(), availableSensors);

                        deviceAdapter.notifyDataSetChanged();

                        scheduleRefresh();
                    }
                }
            });

            status.setVisibility(View.INVISIBLE);

            return f;
        }
    }

    /**
     * Same structure for multi-channel members, where a member is a node plus an endpoint.
     */
    public class MultiDeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return multiDeviceSensors.size();
        }

        @Override
        public Object getItem(int i) {
            return multiDeviceSensors.get(i).getSensorView();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            if (multiDeviceSensors.get(i).getChannel().functype == -2) {

                final Sensor item = multiDeviceSensors.get(i);

                FrameLayout f = new Sensor(getActivity(), item).createNewSensorView();

                final LinearLayout background = (LinearLayout) f.findViewById(R.id.background);
                final ImageView deleteImg = (ImageView) f.findViewById(R.id.delete_img);

                background.setBackgroundResource(R.drawable.bg_item_w);
                background.getLayoutParams().height = HomeUtils.cachedHeight;

                // A gateway tile on endpoint 1 blocks the older-gateway multi add-gateway button.
                if (item.getChannel().chid == 1)
                    multiAddBlocked = true;

                // In group 1, a gateway tile on any endpoint other than 0 gets no delete button.
                if (selectedMultiGroup == 1 && item.getChannel().chid != 0)
                    return f;

                if (Global_Value.gGatewayVersion >= 1.78) {
                    deleteImg.setVisibility(View.VISIBLE);

                    deleteImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            multiDeviceSensors.remove(item);
                            availableMultiSensors.add(item);
                            multiDeviceAdapter.notifyDataSetChanged();

                            if (multiAddDeviceAdapter != null)
                                multiAddDeviceAdapter.updateSensors(getActivity(), availableMultiSensors);

                            checkBatteryWarning();

                            if (Global_Value.GatewayVersionInt < 2) {
                                NetworkManager.removeChannelAssociation(getActivity(), getCurrentSensor().getDevice(),
                                        selectedMultiGroup, item.getDevice().uid, item.getChannel().chid);
                                scheduleMultiGroupRefresh(getActivity());
                            } else {
                                NetworkManager.removeMultiChannelAssociation(getActivity(), getCurrentSensor().getDevice(),
                                        selectedMultiGroup, item.getDevice().uid, item.getChannel().chid,
                                        getCurrentSensor().getInterface().home_id);

                                scheduleRefresh();
                            }
                        }
                    });
                }

                return f;
            }

            final Sensor item = multiDeviceSensors.get(i);

            FrameLayout f = new Sensor(getActivity(), item).createNewSensorView();

            final TextView status = (TextView) f.findViewById(R.id.device_status);
            final LinearLayout background = (LinearLayout) f.findViewById(R.id.background);
            final LinearLayout background2 = (LinearLayout) f.findViewById(R.id.background2);
            final ImageView interfaceImg = (ImageView) f.findViewById(R.id.interface_img);
            final ImageView deleteImg = (ImageView) f.findViewById(R.id.delete_img);

            background.setBackgroundResource(R.drawable.bg_item_w);
            background.getLayoutParams().height = HomeUtils.cachedHeight;
            background2.getLayoutParams().height = HomeUtils.cachedHeight;

            deleteImg.setVisibility(View.VISIBLE);

            interfaceImg.setVisibility(View.GONE);

            deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    multiDeviceSensors.remove(item);
                    availableMultiSensors.add(item);
                    multiDeviceAdapter.notifyDataSetChanged();

                    if (multiAddDeviceAdapter != null)
                        multiAddDeviceAdapter.updateSensors(getActivity(), availableMultiSensors);

                    checkBatteryWarning();

                    if (Global_Value.GatewayVersionInt < 2) {
                        NetworkManager.removeChannelAssociation(getActivity(), getCurrentSensor().getDevice(),
                                selectedMultiGroup, item.getDevice().uid, item.getChannel().chid);
                        scheduleMultiGroupRefresh(getActivity());
                    } else {
                        NetworkManager.removeMultiChannelAssociation(getActivity(), getCurrentSensor().getDevice(),
                                selectedMultiGroup, item.getDevice().uid, item.getChannel().chid,
                                getCurrentSensor().getInterface().home_id);

                        scheduleRefresh();
                    }
                }
            });

            status.setVisibility(View.INVISIBLE);

            return f;
        }
    }

    /**
     * Grid of add candidates for the plain panel. Its list is swapped through updateSensors rather
     * than edited, so callers pass the new availableSensors after each change.
     */
    private class AddDeviceAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<Sensor> sensors;

        AddDeviceAdapter(Context context, ArrayList<Sensor> sensors) {
            this.context = context;
            this.sensors = sensors;
        }

        void updateSensors(Context context, ArrayList<Sensor> sensors) {
            this.context = context;
            this.sensors = sensors;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.sensors.size();
        }

        /**
         * Returns null, because callers work with positions into sensors instead.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            final ArrayList<Sensor> sensorList = sensors;
            // Each tile wraps its candidate in a new Sensor for its view. The list captured here
            // is the one the click handler filters.
            final Sensor item = new Sensor(context, sensors.get(i));

            View instance = item.getSensorView();
            LinearLayout background = (LinearLayout) instance.findViewById(R.id.background);

            background.getLayoutParams().height = HomeUtils.cachedHeight;

            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Older gateways: adds the first entry with this uid whose function type is
                    // not 0 and drops every entry with this uid from the candidates. It then sends
                    // the association for the uid and schedules the two timed association
                    // requests.
                    if (Global_Value.GatewayVersionInt < 2) {
                        ArrayList<Sensor> updated = new ArrayList<>();
                        for (Sensor s : sensorList) {
                            if (s.getDevice().uid != item.getDevice().uid)
                                continue;
                            if (s.getChannel().functype == 0) continue;
                            deviceSensors.add(s);

                            break;
                        }

                        for (Sensor s : sensorList) {
                            if (s.getDevice().uid == item.getDevice().uid) continue;
                            updated.add(s);
                        }

                        NetworkManager.setAssociation(context, getCurrentSensor().getDevice(),
                                selectedGroup, item.getDevice().uid);

                        // availableSensors is replaced, so the add adapter is handed the new list
                        // explicitly.
                        availableSensors = updated;

                        deviceAdapter.notifyDataSetChanged();
                        if (addDeviceAdapter != null)
                            addDeviceAdapter.updateSensors(getActivity(), availableSensors);

                        checkBatteryWarning();
                        scheduleGroupRefresh(getActivity());
                    } else {
                        NetworkManager.setAssociationDevice(getActivity(), getCurrentSensor().getDevice(),
                                selectedGroup, item.getDevice().uid, getCurrentSensor().getInterface().home_id);

                        ArrayList<Sensor> updated = new ArrayList<>();

                        // Newer gateways: moves each entry with the clicked uid into the members
                        // unless a member already has that uid, and keeps all other entries as
                        // candidates. The device is re-read afterwards.
                        for (Sensor s : availableSensors) {
                            if (s.getDevice().uid != item.getDevice().uid) {
                                updated.add(s);
                                continue;
                            }

                            // prevent duplicates
                            Boolean exists = false;
                            for (Sensor sensor : deviceSensors) {
                                if (sensor.getDevice().uid == s.getDevice().uid) {
                                    exists = true;
                                    break;
                                }
                            }

                            if (!exists)
                                deviceSensors.add(s);
                        }

                        availableSensors = updated;
                        deviceAdapter.notifyDataSetChanged();
                        if (addDeviceAdapter != null)
                            addDeviceAdapter.updateSensors(getActivity(), availableSensors);

                        checkBatteryWarning();
                        scheduleRefresh();
                    }
                }
            });

            return instance;
        }
    }

    /**
     * Candidate grid for the multi-channel panel, where a candidate is a node and channel pair.
     */
    private class MultiAddDeviceAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<Sensor> sensors;

        MultiAddDeviceAdapter(Context context, ArrayList<Sensor> sensors) {
            this.context = context;
            this.sensors = sensors;
        }

        void updateSensors(Context context, ArrayList<Sensor> sensors) {
            this.context = context;
            this.sensors = sensors;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.sensors.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            final ArrayList<Sensor> sensorList = sensors;
            final Sensor item = new Sensor(context, sensors.get(i));

            View instance = item.getSensorView();
            LinearLayout background = (LinearLayout) instance.findViewById(R.id.background);

            background.getLayoutParams().height = HomeUtils.cachedHeight;

            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<Sensor> updated = new ArrayList<>();
                    // Adds the tile's wrapper sensor to the members and removes only the entry
                    // with the same uid and chid, so other channels of that device stay available.
                    multiDeviceSensors.add(item);

                    for (Sensor s : sensorList) {
                        if (s.getDevice().uid == item.getDevice().uid && s.getChannel().chid == item.getChannel().chid)
                            continue;
                        updated.add(s);
                    }

                    availableMultiSensors = updated;
                    multiDeviceAdapter.notifyDataSetChanged();

                    if (multiAddDeviceAdapter != null)
                        multiAddDeviceAdapter.updateSensors(getActivity(), availableMultiSensors);

                    checkBatteryWarning();

                    if (Global_Value.GatewayVersionInt < 2) {
                        NetworkManager.setMultiAssociation(getActivity(), getCurrentSensor().getDevice(),
                                selectedMultiGroup, item.getDevice().uid, item.getChannel().chid);

                        scheduleMultiGroupRefresh(getActivity());
                    } else {
                        NetworkManager.setMultiChannelAssociation(getActivity(), getCurrentSensor().getDevice(),
                                selectedMultiGroup, item.getDevice().uid, item.getChannel().chid,
                                getCurrentSensor().getInterface().home_id);

                        scheduleRefresh();
                    }
                }
            });

            return instance;
        }
    }

    /**
     * Asks the gateway for this device again after half a second. Newer-gateway association edits
     * call it.
     */
    public void scheduleRefresh() {
        new CountDownTimer(500, 500) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                NetworkManager.getOneDevice(getActivity(), getCurrentSensor().getDevice().uid,
                        getCurrentSensor().getInterface().home_id);
            }
        }.start();
    }

    /**
     * Scales text, padding and margins through HomeUtils and sizes rows from
     * HomeUtils.cachedHeight. Association detail panels get seven rows, the switch mode detail
     * three, and each group row half a row. With a cached height of 120 pixels that gives 840, 360
     * and 60.
     */
    public void applyViewStyles() {
        HomeUtils.scaleLayoutPadding(getActivity(), headerLayout);
        HomeUtils.setFixedHeight(titleBar, HomeUtils.cachedHeight);

        HomeUtils.scaleTextSize(getActivity(), titleText);
        HomeUtils.scaleTextSize(getActivity(), previousText);
        HomeUtils.scaleTextSize(getActivity(), statusText);
        HomeUtils.scaleTextSize(getActivity(), deleteText);

        HomeUtils.scaleImagePadding(getActivity(), previousImage);
        HomeUtils.scaleImagePadding(getActivity(), deleteImage);
        HomeUtils.scaleImagePadding(getActivity(), iconImage);

        HomeUtils.scaleLayoutMargins(getActivity(), previousLandImage);
        HomeUtils.scaleLayoutMargins(getActivity(), deleteLandImage);
        HomeUtils.scaleLayoutMargins(getActivity(), refreshButton);
        HomeUtils.scaleLayoutMargins(getActivity(), clearButton);
        HomeUtils.scaleViewMargins(getActivity(), spinnerLayout);

        HomeUtils.scaleTextSize(getActivity(), paramText);
        HomeUtils.scaleTextSize(getActivity(), valueText);
        HomeUtils.scaleTextSize(getActivity(), sizeText);
        HomeUtils.scaleTextSize(getActivity(), readButton);
        HomeUtils.scaleTextSize(getActivity(), writeButton);
        HomeUtils.scaleTextSize(getActivity(), cloudText);
        HomeUtils.scaleTextSize(getActivity(), paramEdit);
        HomeUtils.scaleTextSize(getActivity(), valueEdit);
        HomeUtils.scaleTextSize(getActivity(), sizeEdit);

        HomeUtils.scaleViewMargins(getActivity(), readButton);
        HomeUtils.scaleViewMargins(getActivity(), writeButton);
        HomeUtils.scaleViewMargins(getActivity(), paramEdit);
        HomeUtils.scaleViewMargins(getActivity(), valueEdit);
        HomeUtils.scaleViewMargins(getActivity(), sizeEdit);

        HomeUtils.scaleViewMargins(getActivity(), allSwitchLayout);
        HomeUtils.scaleViewMargins(getActivity(), versionLayout);
        HomeUtils.setViewHeight(cloudLayout, HomeUtils.cachedHeight);

        HomeUtils.setViewHeight(switchModeLayout, HomeUtils.cachedHeight);

        HomeUtils.setViewHeight(switchModeDetailLayout, HomeUtils.cachedHeight * 3);
        HomeUtils.scaleViewMargins(getActivity(), switchModeButton);
        HomeUtils.scaleTextSize(getActivity(), switchModeText);
        HomeUtils.scaleTextSize(getActivity(), excludeAllOnAllOffBox);
        HomeUtils.scaleTextSize(getActivity(), excludeAllOnBox);
        HomeUtils.scaleTextSize(getActivity(), excludeAllOffBox);
        HomeUtils.scaleTextSize(getActivity(), includeAllOnAllOffBox);

        HomeUtils.scaleViewMargins(getActivity(), manualButton);
        HomeUtils.scaleViewMargins(getActivity(), associateLayout);
        HomeUtils.scaleViewMargins(getActivity(), multiAssociateLayout);

        HomeUtils.setViewHeight(associateRowLayout, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(multiAssociateRowLayout, HomeUtils.cachedHeight);


        HomeUtils.setViewHeight(associateDetailLayout, HomeUtils.cachedHeight * 7);
        HomeUtils.setViewHeight(multiAssociateDetailLayout, HomeUtils.cachedHeight * 7);


        HomeUtils.scaleTextSize(getActivity(), associateText);
        HomeUtils.scaleTextSize(getActivity(), multiAssociateText);

        HomeUtils.scaleViewMargins(getActivity(), associateButton);
        HomeUtils.scaleViewMargins(getActivity(), multiAssociateButton);
        HomeUtils.scaleViewMargins(getActivity(), cloudButton);

        HomeUtils.scaleViewMargins(getActivity(), associateItem1Layout);
        HomeUtils.scaleViewMargins(getActivity(), associateItem2Layout);
        HomeUtils.scaleViewMargins(getActivity(), associateItem3Layout);
        HomeUtils.scaleViewMargins(getActivity(), associateItem4Layout);
        HomeUtils.scaleViewMargins(getActivity(), multiAssociateItem1Layout);
        HomeUtils.scaleViewMargins(getActivity(), multiAssociateItem2Layout);
        HomeUtils.scaleViewMargins(getActivity(), multiAssociateItem3Layout);
        HomeUtils.scaleViewMargins(getActivity(), multiAssociateItem4Layout);

        HomeUtils.scaleViewMargins(getActivity(), group1Layout);
        HomeUtils.scaleViewMargins(getActivity(), group2Layout);
        HomeUtils.scaleViewMargins(getActivity(), group3Layout);
        HomeUtils.scaleViewMargins(getActivity(), group4Layout);
        HomeUtils.scaleViewMargins(getActivity(), group5Layout);
        HomeUtils.scaleViewMargins(getActivity(), group6Layout);
        HomeUtils.scaleViewMargins(getActivity(), group7Layout);
        HomeUtils.scaleViewMargins(getActivity(), group8Layout);
        HomeUtils.scaleViewMargins(getActivity(), group9Layout);
        HomeUtils.scaleViewMargins(getActivity(), group10Layout);
        HomeUtils.scaleViewMargins(getActivity(), group11Layout);
        HomeUtils.scaleViewMargins(getActivity(), group12Layout);
        HomeUtils.scaleViewMargins(getActivity(), multiGroup1Layout);
        HomeUtils.scaleViewMargins(getActivity(), multiGroup2Layout);
        HomeUtils.scaleViewMargins(getActivity(), multiGroup3Layout);
        HomeUtils.scaleViewMargins(getActivity(), multiGroup4Layout);
        HomeUtils.scaleViewMargins(getActivity(), multiGroup5Layout);
        HomeUtils.scaleViewMargins(getActivity(), multiGroup6Layout);
        HomeUtils.scaleViewMargins(getActivity(), multiGroup7Layout);
        HomeUtils.scaleViewMargins(getActivity(), multiGroup8Layout);
        HomeUtils.scaleViewMargins(getActivity(), multiGroup9Layout);
        HomeUtils.scaleViewMargins(getActivity(), multiGroup10Layout);
        HomeUtils.scaleViewMargins(getActivity(), multiGroup11Layout);
        HomeUtils.scaleViewMargins(getActivity(), multiGroup12Layout);

        HomeUtils.scaleViewMargins(getActivity(), addDeviceLayout);
        HomeUtils.scaleViewMargins(getActivity(), multiAddDeviceLayout);
        HomeUtils.scaleViewMargins(getActivity(), addGatewayLayout);
        HomeUtils.scaleViewMargins(getActivity(), multiAddGatewayLayout);

        HomeUtils.scaleTextSize(getActivity(), groupLabel1);
        HomeUtils.scaleTextSize(getActivity(), groupLabel2);
        HomeUtils.scaleTextSize(getActivity(), groupLabel3);
        HomeUtils.scaleTextSize(getActivity(), groupLabel4);
        HomeUtils.scaleTextSize(getActivity(), groupLabel5);
        HomeUtils.scaleTextSize(getActivity(), groupLabel6);
        HomeUtils.scaleTextSize(getActivity(), groupLabel7);
        HomeUtils.scaleTextSize(getActivity(), groupLabel8);
        HomeUtils.scaleTextSize(getActivity(), groupLabel9);
        HomeUtils.scaleTextSize(getActivity(), groupLabel10);
        HomeUtils.scaleTextSize(getActivity(), groupLabel11);
        HomeUtils.scaleTextSize(getActivity(), groupLabel12);

        HomeUtils.scaleTextSize(getActivity(), maxNodeText);
        HomeUtils.scaleTextSize(getActivity(), addDeviceText);

        // With this flag set, the gateway caption starts at size 10 before HomeUtils scales it,
        // and it is kept on one line.
        if (Global_Value.isJap) {
            addGatewayText.setTextSize(10);
        }

        addGatewayText.setSingleLine(true);

        HomeUtils.scaleTextSize(getActivity(), addGatewayText);

        HomeUtils.scaleTextSize(getActivity(), multiGroupLabel1);
        HomeUtils.scaleTextSize(getActivity(), multiGroupLabel2);
        HomeUtils.scaleTextSize(getActivity(), multiGroupLabel3);
        HomeUtils.scaleTextSize(getActivity(), multiGroupLabel4);
        HomeUtils.scaleTextSize(getActivity(), multiGroupLabel5);
        HomeUtils.scaleTextSize(getActivity(), multiGroupLabel6);
        HomeUtils.scaleTextSize(getActivity(), multiGroupLabel7);
        HomeUtils.scaleTextSize(getActivity(), multiGroupLabel8);
        HomeUtils.scaleTextSize(getActivity(), multiGroupLabel9);
        HomeUtils.scaleTextSize(getActivity(), multiGroupLabel10);
        HomeUtils.scaleTextSize(getActivity(), multiGroupLabel11);
        HomeUtils.scaleTextSize(getActivity(), multiGroupLabel12);

        HomeUtils.scaleTextSize(getActivity(), multiMaxNodeText);
        HomeUtils.scaleTextSize(getActivity(), multiAddDeviceText);

        if (Global_Value.isJap) {
            multiAddGatewayText.setTextSize(10);
        }

        HomeUtils.scaleTextSize(getActivity(), multiAddGatewayText);

        HomeUtils.setViewHeight(group1Layout, HomeUtils.cachedHeight / 2);
        HomeUtils.setViewHeight(group2Layout, HomeUtils.cachedHeight / 2);
        HomeUtils.setViewHeight(group3Layout, HomeUtils.cachedHeight / 2);
        HomeUtils.setViewHeight(group4Layout, HomeUtils.cachedHeight / 2);
        HomeUtils.setViewHeight(group5Layout, HomeUtils.cachedHeight / 2);
        HomeUtils.setViewHeight(group6Layout, HomeUtils.cachedHeight / 2);
        HomeUtils.setViewHeight(group7Layout, HomeUtils.cachedHeight / 2);
        HomeUtils.setViewHeight(group8Layout, HomeUtils.cachedHeight / 2);
        HomeUtils.setViewHeight(group9Layout, HomeUtils.cachedHeight / 2);
        HomeUtils.setViewHeight(group10Layout, HomeUtils.cachedHeight / 2);
        HomeUtils.setViewHeight(group11Layout, HomeUtils.cachedHeight / 2);
        HomeUtils.setViewHeight(group12Layout, HomeUtils.cachedHeight / 2);
        HomeUtils.setViewHeight(multiGroup1Layout, HomeUtils.cachedHeight / 2);
        HomeUtils.setViewHeight(multiGroup2Layout, HomeUtils.cachedHeight / 2);
        HomeUtils.setViewHeight(multiGroup3Layout, HomeUtils.cachedHeight / 2);
        HomeUtils.setViewHeight(multiGroup4Layout, HomeUtils.cachedHeight / 2);
        HomeUtils.setViewHeight(multiGroup5Layout, HomeUtils.cachedHeight / 2);
        HomeUtils.setViewHeight(multiGroup6Layout, HomeUtils.cachedHeight / 2);
        HomeUtils.setViewHeight(multiGroup7Layout, HomeUtils.cachedHeight / 2);
        HomeUtils.setViewHeight(multiGroup8Layout, HomeUtils.cachedHeight / 2);
        HomeUtils.setViewHeight(multiGroup9Layout, HomeUtils.cachedHeight / 2);
        HomeUtils.setViewHeight(multiGroup10Layout, HomeUtils.cachedHeight / 2);
        HomeUtils.setViewHeight(multiGroup11Layout, HomeUtils.cachedHeight / 2);
        HomeUtils.setViewHeight(multiGroup12Layout, HomeUtils.cachedHeight / 2);
        HomeUtils.setViewHeight(addDeviceLayout, HomeUtils.cachedHeight / 2);
        HomeUtils.setViewHeight(multiAddDeviceLayout, HomeUtils.cachedHeight / 2);
        HomeUtils.setViewHeight(addGatewayLayout, HomeUtils.cachedHeight / 2);
        HomeUtils.setViewHeight(multiAddGatewayLayout, HomeUtils.cachedHeight / 2);

        HomeUtils.scaleGridSpacing(getActivity(), deviceGrid);
        HomeUtils.scaleGridSpacing(getActivity(), multiDeviceGrid);
        HomeUtils.scaleGridSpacing(getActivity(), addDeviceGrid);
        HomeUtils.scaleGridSpacing(getActivity(), multiAddDeviceGrid);
    }

    public Sensor getCurrentSensor() {
        return currentSensor;
    }

    /**
     * Wires the refresh, clear, back and delete buttons, and the three expandable sections.
     */
    public void setupButtons() {
        // Spins about its center for 2 s. A repeat count of 1 plays it twice, 4 s in all.
        final Animation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(2000);
        rotate.setRepeatCount(1);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NetworkManager.requestSwitch(getActivity(), getCurrentSensor().getDevice().uid);
                refreshButton.startAnimation(rotate);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logListView.clearLogs();
                logListView.refreshLogs();
            }
        });

        // Leaving is refused while the gateway is locked. Otherwise pending name and room edits
        // are saved before the dialog closes.
        previousButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Global_Value.gEnableLock == 1) {
                    DialogHelper.showGatewayLockedDialog(getActivity());
                    return;
                }

                saveSensorRoom();
                dismiss();
            }
        });

        previousLandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Global_Value.gEnableLock == 1) {
                    DialogHelper.showGatewayLockedDialog(getActivity());
                    return;
                }

                saveSensorRoom();
                dismiss();
            }
        });

        // Deletion is disabled for function type 1 and for protocol 4 on any gateway. On older
        // gateways it is also disabled for types 420, 430 and 44 and for device uid 510. Disabled
        // buttons are dimmed and get no click listener.
        if ((Global_Value.GatewayVersionInt < 2 &&
                (getCurrentSensor().getChannel().functype == 420 ||
                        getCurrentSensor().getChannel().functype == 430 ||
                        getCurrentSensor().getChannel().functype == 44 ||
                        getCurrentSensor().getDevice().uid == 510)) ||
                getCurrentSensor().getChannel().functype == 1 ||
                getCurrentSensor().getInterface().protocol == 4) {

            // Image alpha 100 of 255 is about 0.39, which matches the text alpha below.
            deleteImage.setImageAlpha(100);
            deleteLandImage.setImageAlpha(100);

            deleteText.setAlpha(0.39f);
        } else {
            deleteButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeDevice();
                }
            });
            deleteLandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeDevice();
                }
            });
        }

        // The switch mode row only animates. The two association rows also fetch group data when
        // they open.
        setupExpandToggle(switchModeButton, switchModeDetailLayout, allSwitchLayout);
        setupExpandToggle(associateButton, associateDetailLayout, associateLayout);
        setupExpandToggle(multiAssociateButton, multiAssociateDetailLayout, multiAssociateLayout);
    }

    /**
     * Binds every view from the fragment layout. It must run before any other setup step. A few
     * ids come from the com.zenvivio.libm2m resources and the rest from the app's own R.
     */
    public void findViews() {
        ScrollView sv = (ScrollView) getView().findViewById(com.zenvivio.libm2m.R.id.scrollView);
        backgroundLayout = (LinearLayout) getView().findViewById(R.id.background);
        previousButtonLayout = (LinearLayout) getView().findViewById(R.id.bottom_previous);
        deleteButtonLayout = (LinearLayout) getView().findViewById(R.id.bottom_delete);
        headerLayout = (LinearLayout) getView().findViewById(R.id.title_bar2);
        infoDetailLayout = (LinearLayout) getView().findViewById(R.id.info_detail);
        barLayout = (LinearLayout) getView().findViewById(R.id.bar);
        barLandLayout = (LinearLayout) getView().findViewById(R.id.bar_land);
        previousLandButton = (LinearLayout) getView().findViewById(R.id.bottom_previous_land);
        deleteLandButton = (LinearLayout) getView().findViewById(R.id.bottom_delete_land);
        spinnerLayout = (FrameLayout) getView().findViewById(R.id.spinner_layout);
        previousImage = (ImageView) getView().findViewById(R.id.img_previous);
        deleteImage = (ImageView) getView().findViewById(R.id.img_delete);
        previousLandImage = (ImageView) getView().findViewById(R.id.img_previous_land);
        deleteLandImage = (ImageView) getView().findViewById(R.id.img_delete_land);
        previousText = (TextView) getView().findViewById(R.id.text_previous);
        deleteText = (TextView) getView().findViewById(R.id.text_delete);
        titleText = (TextView) getView().findViewById(R.id.sensor_title);
        titleBar = (FrameLayout) getView().findViewById(R.id.title_bar);
        statusText = (TextView) getView().findViewById(R.id.status);
        iconImage = (ImageView) getView().findViewById(com.zenvivio.libm2m.R.id.icon);
        refreshButton = (ImageView) getView().findViewById(R.id.btn_getswich);
        clearButton = (ImageView) getView().findViewById(R.id.btn_clear);
        logListView = (LoggerListView) getView().findViewById(R.id.listView);

        paramText = (TextView) getView().findViewById(R.id.text_param);
        valueText = (TextView) getView().findViewById(R.id.text_value);
        sizeText = (TextView) getView().findViewById(R.id.text_size);
        readButton = (TextView) getView().findViewById(R.id.text_read);
        writeButton = (TextView) getView().findViewById(R.id.text_write);
        cloudText = (TextView) getView().findViewById(R.id.text_cloud);
        paramEdit = (EditText) getView().findViewById(R.id.editText_param);
        valueEdit = (EditText) getView().findViewById(R.id.editText_value);
        sizeEdit = (EditText) getView().findViewById(R.id.editText_size);
        // Parameter and size accept digits only. The value field also accepts a sign.
        paramEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        sizeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

        // The read and write captions are drawn grey.
        readButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_grey));
        writeButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_grey));

        ImageView configButton = (ImageView) getView().findViewById(R.id.btn_config);
        manualButton = (ImageView) getView().findViewById(R.id.btn_config_manuel);
        allSwitchLayout = (LinearLayout) getView().findViewById(R.id.layout9);
        versionLayout = (LinearLayout) getView().findViewById(R.id.layout13);
        cloudLayout = (LinearLayout) getView().findViewById(R.id.layout_cloud);
        switchModeLayout = (LinearLayout) getView().findViewById(R.id.layout_switch_mode);
        switchModeDetailLayout = (LinearLayout) getView().findViewById(R.id.switch_mode_detail);
        switchModeButton = (ImageView) getView().findViewById(R.id.btn_switch_mode);
        switchModeText = (TextView) getView().findViewById(R.id.text_switch_mode);
        excludeAllOnAllOffBox = (CheckBox) getView().findViewById(R.id.exclude_all_on_all_off);
        excludeAllOnBox = (CheckBox) getView().findViewById(R.id.exclude_all_on);
        excludeAllOffBox = (CheckBox) getView().findViewById(R.id.exclude_all_off);
        includeAllOnAllOffBox = (CheckBox) getView().findViewById(R.id.include_all_on_all_off);


        switchLayout = (LinearLayout) getView().findViewById(R.id.layout5);



        roomSpinner = (Spinner) getView().findViewById(R.id.spinner);
        associateLayout = (LinearLayout) getView().findViewById(R.id.layout6);
        multiAssociateLayout = (LinearLayout) getView().findViewById(R.id.layout18);

        associateText = (TextView) getView().findViewById(R.id.text_associate);
        multiAssociateText = (TextView) getView().findViewById(R.id.text_multi_associate);

        associateRowLayout = (LinearLayout) getView().findViewById(R.id.layout_associate);
        multiAssociateRowLayout = (LinearLayout) getView().findViewById(R.id.layout_multi_associate);

        associateDetailLayout = (LinearLayout) getView().findViewById(R.id.associate_detail);
        multiAssociateDetailLayout = (LinearLayout) getView().findViewById(R.id.multi_associate_detail);

        associateButton = (ImageView) getView().findViewById(R.id.btn_associate);
        multiAssociateButton = (ImageView) getView().findViewById(R.id.btn_multi_associate);
        cloudButton = (ImageView) getView().findViewById(R.id.btn_cloud);

        associateItem1Layout = (LinearLayout) getView().findViewById(R.id.associate_detail_1_1);
        associateItem2Layout = (LinearLayout) getView().findViewById(R.id.associate_detail_1_2);
        associateItem3Layout = (LinearLayout) getView().findViewById(R.id.associate_detail_1_3);
        associateItem4Layout = (LinearLayout) getView().findViewById(R.id.associate_detail_1_4);

        multiAssociateItem1Layout = (LinearLayout) getView().findViewById(R.id.multi_associate_detail_1_1);
        multiAssociateItem2Layout = (LinearLayout) getView().findViewById(R.id.multi_associate_detail_1_2);
        multiAssociateItem3Layout = (LinearLayout) getView().findViewById(R.id.multi_associate_detail_1_3);
        multiAssociateItem4Layout = (LinearLayout) getView().findViewById(R.id.multi_associate_detail_1_4);

        group1Layout = (LinearLayout) getView().findViewById(R.id.layout_group1);
        group2Layout = (LinearLayout) getView().findViewById(R.id.layout_group2);
        group3Layout = (LinearLayout) getView().findViewById(R.id.layout_group3);
        group4Layout = (LinearLayout) getView().findViewById(R.id.layout_group4);
        group5Layout = (LinearLayout) getView().findViewById(R.id.layout_group5);
        group6Layout = (LinearLayout) getView().findViewById(R.id.layout_group6);
        group7Layout = (LinearLayout) getView().findViewById(R.id.layout_group7);
        group8Layout = (LinearLayout) getView().findViewById(R.id.layout_group8);
        group9Layout = (LinearLayout) getView().findViewById(R.id.layout_group9);
        group10Layout = (LinearLayout) getView().findViewById(R.id.layout_group10);
        group11Layout = (LinearLayout) getView().findViewById(R.id.layout_group11);
        group12Layout = (LinearLayout) getView().findViewById(R.id.layout_group12);
        multiGroup1Layout = (LinearLayout) getView().findViewById(R.id.layout_multi_group1);
        multiGroup2Layout = (LinearLayout) getView().findViewById(R.id.layout_multi_group2);
        multiGroup3Layout = (LinearLayout) getView().findViewById(R.id.layout_multi_group3);
        multiGroup4Layout = (LinearLayout) getView().findViewById(R.id.layout_multi_group4);
        multiGroup5Layout = (LinearLayout) getView().findViewById(R.id.layout_multi_group5);
        multiGroup6Layout = (LinearLayout) getView().findViewById(R.id.layout_multi_group6);
        multiGroup7Layout = (LinearLayout) getView().findViewById(R.id.layout_multi_group7);
        multiGroup8Layout = (LinearLayout) getView().findViewById(R.id.layout_multi_group8);
        multiGroup9Layout = (LinearLayout) getView().findViewById(R.id.layout_multi_group9);
        multiGroup10Layout = (LinearLayout) getView().findViewById(R.id.layout_multi_group10);
        multiGroup11Layout = (LinearLayout) getView().findViewById(R.id.layout_multi_group11);
        multiGroup12Layout = (LinearLayout) getView().findViewById(R.id.layout_multi_group12);

        addDeviceLayout = (LinearLayout) getView().findViewById(R.id.layout_add_device);
        multiAddDeviceLayout = (LinearLayout) getView().findViewById(R.id.layout_multi_add_device);
        addGatewayLayout = (LinearLayout) getView().findViewById(R.id.layout_add_gateway);
        multiAddGatewayLayout = (LinearLayout) getView().findViewById(R.id.layout_multi_add_gateway);
        addDeviceContainer = (LinearLayout) getView().findViewById(R.id.add_device_layout);
        multiAddDeviceContainer = (LinearLayout) getView().findViewById(R.id.multi_add_device_layout);

        groupLabel1 = (TextView) getView().findViewById(R.id.text_group1);
        groupLabel2 = (TextView) getView().findViewById(R.id.text_group2);
        groupLabel3 = (TextView) getView().findViewById(R.id.text_group3);
        groupLabel4 = (TextView) getView().findViewById(R.id.text_group4);
        groupLabel5 = (TextView) getView().findViewById(R.id.text_group5);
        groupLabel6 = (TextView) getView().findViewById(R.id.text_group6);
        groupLabel7 = (TextView) getView().findViewById(R.id.text_group7);
        groupLabel8 = (TextView) getView().findViewById(R.id.text_group8);
        groupLabel9 = (TextView) getView().findViewById(R.id.text_group9);
        groupLabel10 = (TextView) getView().findViewById(R.id.text_group10);
        groupLabel11 = (TextView) getView().findViewById(R.id.text_group11);
        groupLabel12 = (TextView) getView().findViewById(R.id.text_group12);
        maxNodeText = (TextView) getView().findViewById(R.id.text_maxnode);

        multiGroupLabel1 = (TextView) getView().findViewById(R.id.text_multi_group1);
        multiGroupLabel2 = (TextView) getView().findViewById(R.id.text_multi_group2);
        multiGroupLabel3 = (TextView) getView().findViewById(R.id.text_multi_group3);
        multiGroupLabel4 = (TextView) getView().findViewById(R.id.text_multi_group4);
        multiGroupLabel5 = (TextView) getView().findViewById(R.id.text_multi_group5);
        multiGroupLabel6 = (TextView) getView().findViewById(R.id.text_multi_group6);
        multiGroupLabel7 = (TextView) getView().findViewById(R.id.text_multi_group7);
        multiGroupLabel8 = (TextView) getView().findViewById(R.id.text_multi_group8);
        multiGroupLabel9 = (TextView) getView().findViewById(R.id.text_multi_group9);
        multiGroupLabel10 = (TextView) getView().findViewById(R.id.text_multi_group10);
        multiGroupLabel11 = (TextView) getView().findViewById(R.id.text_multi_group11);
        multiGroupLabel12 = (TextView) getView().findViewById(R.id.text_multi_group12);
        multiMaxNodeText = (TextView) getView().findViewById(R.id.text_multi_maxnode);

        addDeviceText = (TextView) getView().findViewById(R.id.text_add_device);
        multiAddDeviceText = (TextView) getView().findViewById(R.id.text_multi_add_device);
        addGatewayText = (TextView) getView().findViewById(R.id.text_add_gateway);
        multiAddGatewayText = (TextView) getView().findViewById(R.id.text_multi_add_gateway);

        deviceGrid = (GridView) getView().findViewById(R.id.device_grid);
        multiDeviceGrid = (GridView) getView().findViewById(R.id.multi_device_grid);
        addDeviceGrid = (GridView) getView().findViewById(R.id.add_device_grid);
        multiAddDeviceGrid = (GridView) getView().findViewById(R.id.multi_add_device_grid);
    }

    /**
     * Only devices with Manufacture_ID 316 get a manual button. Other devices hide it with
     * INVISIBLE, which keeps its space in the layout. The manual address is a base chosen by build
     * flags, followed by manufacturer, product and product type joined by underscores, such as
     * 316_2_3.
     */
    public void setupManualLink() {

        ZwaveInfo zwaveInfo = getCurrentSensor().getDevice().getZwaveInfo();

        if (getCurrentSensor().getDevice().Manufacture_ID == 316) {

            final String manuId = String.valueOf(getCurrentSensor().getDevice().Manufacture_ID);
            final String prodId = String.valueOf(getCurrentSensor().getDevice().Product_ID);
            final String prodType = String.valueOf(getCurrentSensor().getDevice().Product_type);

            String manuUrl = "http://manuals.example/brand_three_manual_";
            if (Global_Value.forAirLive) {
                manuUrl = "http://manuals.example/brand_one_manual_";
            } else if (Global_Value.forBluguard) {
                manuUrl = "http://manuals.example/brand_two_config_";
            }

            String url = "";
            if (Global_Value.GatewayVersionInt < 2) {
                url = manuUrl + manuId + "_" + prodId + "_" + prodType;
            } else {
                // Newer gateways rebuild each id from its two bytes as high × 256 + low.
                url = manuUrl +
                        ((zwaveInfo.manufacturer_id1 * 16 * 16 + zwaveInfo.manufacturer_id2)) + "_" +
                        ((zwaveInfo.product_id1 * 16 * 16 + zwaveInfo.product_id2)) + "_" +
                        ((zwaveInfo.product_type_id1 * 16 * 16 + zwaveInfo.product_type_id2));
            }

            // isPar01 devices use a fixed suffix instead of the ids, unless the branding flag is
            // set.
            if (getCurrentSensor().getDevice().isPar01 && !Global_Value.forBluguard)
                url = manuUrl + "par01";

            Log.e("devlog", "url: " + url);

            // Two forms are kept: the address wrapped in an embedded document viewer for the
            // in-app web dialog, and the raw address for an external browser.
            final String newUrl = "http://docs.google.com/gview?embedded=true&url=" + url;
            final String manualUrl = url;

            manualButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The branding flag decides which form is used. When it is unset, the wrapped
                    // address opens in WebDialogFragment. When it is set, the raw address goes to
                    // an ACTION_VIEW intent.
                    if (!Global_Value.forBluguard) {

                        Bundle b = new Bundle();
                        b.putString("url", newUrl);
                        WebDialogFragment dialogFragment = new WebDialogFragment();
                        dialogFragment.setArguments(b);
                        dialogFragment.show(getFragmentManager(), "web");
                    } else {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(manualUrl));
                        getActivity().startActivity(intent);
                    }
                }
            });

            // In debug mode a long press shows the wrapped address as a toast.
            if (Global_Value.DebugMode) {
                manualButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Toast.makeText(getActivity(), newUrl, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                });
            }
        } else {
            manualButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the version section on gateways older than 1.78 or for the module version string
     * checked here. The chart button opens the sensor's chart page, built from the gateway MAC,
     * device uid and chid, in an external viewer, and does nothing while the MAC is unknown.
     */
    public void setupChartClick() {

        if (Global_Value.gGatewayVersion < 1.78 || getCurrentSensor().getDevice().version.equals("iZBModule01")) {
            versionLayout.setVisibility(View.GONE);
        }

        cloudButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Global_Value.MAC == null) return;

                String chartUrl = "https://sensor-charts.example/gateway/sensorChart/" + Global_Value.MAC + "/" + getCurrentSensor().getDevice().uid + "/" + getCurrentSensor().getChannel().chid;
                Log.e("devlog", "chartUrl: " + chartUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(chartUrl));
                startActivity(intent);
            }
        });
    }

    // hide refresh button on gateway version 2 and later
    public void hideRefreshButton() {

        if (Global_Value.GatewayVersionInt >= 2) {
            refreshButton.setVisibility(View.GONE);
        }
    }

    /**
     * Resets all twelve captions to grey before one of them is highlighted in blue.
     */
    public void resetGroupLabelColors() {

        int defaultColor = ContextCompat.getColor(getActivity(), R.color.text_grey);
        groupLabel1.setTextColor(defaultColor);
        groupLabel2.setTextColor(defaultColor);
        groupLabel3.setTextColor(defaultColor);
        groupLabel4.setTextColor(defaultColor);
        groupLabel5.setTextColor(defaultColor);
        groupLabel6.setTextColor(defaultColor);
        groupLabel7.setTextColor(defaultColor);
        groupLabel8.setTextColor(defaultColor);
        groupLabel9.setTextColor(defaultColor);
        groupLabel10.setTextColor(defaultColor);
        groupLabel11.setTextColor(defaultColor);
        groupLabel12.setTextColor(defaultColor);
    }

    public void resetMultiGroupLabelColors() {

        int defaultColor = ContextCompat.getColor(getActivity(), R.color.text_grey);
        multiGroupLabel1.setTextColor(defaultColor);
        multiGroupLabel2.setTextColor(defaultColor);
        multiGroupLabel3.setTextColor(defaultColor);
        multiGroupLabel4.setTextColor(defaultColor);
        multiGroupLabel5.setTextColor(defaultColor);
        multiGroupLabel6.setTextColor(defaultColor);
        multiGroupLabel7.setTextColor(defaultColor);
        multiGroupLabel8.setTextColor(defaultColor);
        multiGroupLabel9.setTextColor(defaultColor);
        multiGroupLabel10.setTextColor(defaultColor);
        multiGroupLabel11.setTextColor(defaultColor);
        multiGroupLabel12.setTextColor(defaultColor);
    }

    /**
     * Older-gateway values: after all boxes are cleared, 16, 17, 18 and 255 each check one of the
     * four boxes. Any other value leaves all four unchecked.
     */
    public void updateSwitchAllCheckboxes(int val) {
        excludeAllOnAllOffBox.setChecked(false);
        excludeAllOnBox.setChecked(false);
        excludeAllOffBox.setChecked(false);
        includeAllOnAllOffBox.setChecked(false);

        CheckBox cb = null;

        switch (val) {
            case 16:
                cb = excludeAllOnAllOffBox;
                break;
            case 17:
                cb = excludeAllOnBox;
                break;
            case 18:
                cb = excludeAllOffBox;
                break;
            case 255:
                cb = includeAllOnAllOffBox;
                break;

            default:
                break;
        }

        if (cb != null)
            cb.setChecked(true);
    }

    /**
     * Newer-gateway modes 0, 1, 2 and 255 map to the same four boxes, and any other mode leaves
     * all of them unchecked. It also lowers ignoreSwitchChanges, which ends the quiet period the
     * command 56 branch started.
     */
    public void updateSwitchAllMode(int mode) {

        excludeAllOnAllOffBox.setChecked(false);
        excludeAllOnBox.setChecked(false);
        excludeAllOffBox.setChecked(false);
        includeAllOnAllOffBox.setChecked(false);

        CheckBox cb = null;

        switch (mode) {
            case 0: //exclude all on/off
                cb = excludeAllOnAllOffBox;
                break;
            case 1: //exclude all on
                cb = excludeAllOnBox;
                break;
            case 2: //exclude all off
                cb = excludeAllOffBox;
                break;
            case 255: //include all on/off
                cb = includeAllOnAllOffBox;
                break;

            default:
                break;
        }

        if (cb != null)
            cb.setChecked(true);

        ignoreSwitchChanges = false;
    }

    /**
     * Multi-channel twin of scheduleGroupRefresh: a quiet request after 1 s and a redrawing one
     * after 5 s.
     */
    public void scheduleMultiGroupRefresh(final Context context) {
        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                multiGroupRefreshing = true;
                NetworkManager.requestMultiAssociation(context, getCurrentSensor().getDevice(), selectedMultiGroup);
            }
        }.start();

        new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                multiGroupRefreshing = false;
                NetworkManager.requestMultiAssociation(context, getCurrentSensor().getDevice(), selectedMultiGroup);
            }
        }.start();
    }

    /**
     * Multi-channel twin of updateGroupSensors. The last array element carries maxnumber, and the
     * others carry uid and chid pairs.
     */
    public void updateMultiGroupSensors(Context context, JSONArray datas) {
        multiDeviceSensors.clear();

        try {

            for (int i = 0; i < datas.length(); i++) {
                JSONObject jsonObjData = datas.getJSONObject(i);
                Sensor s;

                if (i == datas.length() - 1) {
                    String maxNumber = jsonObjData.getString("maxnumber");
                    multiMaxNodeText.setText("Max Node: " + maxNumber);
                    break;
                }

                int uid = jsonObjData.getInt("uid");
                int chid = jsonObjData.getInt("chid");

                // only the first interface is looked up
                Iterator<Interface> iterator = Global_Value.interfaces.iterator();
                if (iterator.hasNext()) {
                    Interface I = iterator.next();
                    Sensor d = I.getSensor(getActivity(), I.uid, uid, chid);

                    if (uid == 257) {
                        Channel c = new Channel(-2); //gateway channel
                        c.chid = chid;
                        s = new Sensor(context, c);
                        multiDeviceSensors.add(s);
                    }
                    else if (d != null) {
                        s = d;

                        if (d.getChannel().functype == 0) {
                            s = I.getSensor(getActivity(), I.uid, uid);
                        }

                        multiDeviceSensors.add(s);
                    } else {
                        s = new Sensor(getActivity(), 0);
                        s.getDevice().uid = uid;
                        s.getChannel().chid = chid;

                        multiDeviceSensors.add(s);
                    }
                }
            }

            // Candidates are recomputed with computeAvailableMultiSensors. The grid redraws only
            // when this is not the quiet first answer of scheduleMultiGroupRefresh.
            computeAvailableMultiSensors();

            if (!multiGroupRefreshing) {
                multiAddBlocked = false;
                multiDeviceAdapter.notifyDataSetChanged();
                if (multiAddDeviceAdapter != null)
                    multiAddDeviceAdapter.updateSensors(getActivity(), availableMultiSensors);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Older-gateway group click for the multi-channel panel. It records the group and requests
     * that group's members.
     */
    public void bindMultiGroupClick(final TextView label, final int groupNum) {

        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetMultiGroupLabelColors();
                selectedMultiGroup = groupNum;

                label.setTextColor(Color.parseColor("#0068d9"));

                NetworkManager.requestMultiAssociation(getActivity(), getCurrentSensor().getDevice(), groupNum);

                checkBatteryWarning();
            }
        });
    }

    /**
     * Saves a channel name under a key built from the interface, device uid and chid; the
     * interface part is the uid on older gateways and the home id on newer ones. Entering the
     * default name removes the stored name on the gateway and locally. Any other name is stored
     * locally and sent. Both paths then tell all sensor observers to refresh their names.
     */
    public void renameSensor(final String newName) {
        String uidchid;
        if (Global_Value.GatewayVersionInt < 2) {
            uidchid = HomeUtils.formatVersion(currentSensor.getInterface().uid, currentSensor.getDevice().uid, currentSensor.getChannel().chid);
        } else {
            uidchid = HomeUtils.appendVersion(currentSensor.getInterface().home_id, currentSensor.getDevice().uid, currentSensor.getChannel().chid);
        }

        String t =  getCurrentSensor().getNameResId(getActivity());

        // && binds tighter than ||, so this is true for function type 35, or for isPan26 devices
        // outside the excluded uid and types. For example, a default name Name with chid 2 becomes
        // Name(2).
        boolean flag2 = getCurrentSensor().getChannel().functype == 35 || getCurrentSensor().getDevice().isPan26 && getCurrentSensor().getDevice().uid != 510 && getCurrentSensor().getChannel().functype != 420 && getCurrentSensor().getChannel().functype != 430 && getCurrentSensor().getChannel().functype != 44;
        if(flag2)
            t += "(" + getCurrentSensor().getChannel().chid +")";

        // Matching the default name means a reset, so the key is sent with an empty value for
        // deletion.
        if(newName.equals(t)) {//reset to default
            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject j = new JSONObject();
                j.put(uidchid, "");

                jsonObject.put("targetNames", j);
                NetworkManager.deleteJson(getActivity(), jsonObject);

            } catch (Exception e) {
                e.printStackTrace();
            }


            Global_Value.targetNames.remove(uidchid);
            Global_Value.sSensorObservable.changeAllSensorName(getActivity());
        }
        else {

            Global_Value.targetNames.put(uidchid, newName);
            Global_Value.sSensorObservable.changeAllSensorName(getActivity());

            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject j = new JSONObject();
                j.put(uidchid, newName);
                jsonObject.put("targetNames", j);
                NetworkManager.setAllJsonUser(getActivity(), jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Newer-gateway group click: requests the whole device again, highlights the caption and shows
     * the max node count from the cached group list straight away. The last matching group wins,
     * and an empty GroupList is used when none matches.
     */
    public void bindGroupMaxNodeClick(final TextView label, final int groupNum) {

        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int uid = getCurrentSensor().getDevice().uid;
                String homeId = getCurrentSensor().getInterface().home_id;

                NetworkManager.getOneDevice(getActivity(), uid, homeId);

                resetGroupLabelColors();
                selectedGroup = groupNum;

                label.setTextColor(Color.parseColor("#0068d9"));

                GroupList groupList = new GroupList();
                for (int i = 0; i < getCurrentSensor().getDevice().getZwaveInfo().association.groupLists.size(); i++) {
                    if (getCurrentSensor().getDevice().getZwaveInfo().association.groupLists.get(i).group_id == selectedGroup) {
                        groupList = getCurrentSensor().getDevice().getZwaveInfo().association.groupLists.get(i);
                    }
                }

                int max_supported_nodes = groupList.max_supported_nodes;
                maxNodeText.setText("Max Node: " + String.valueOf(max_supported_nodes));
            }
        });
    }

    /**
     * Multi-channel version of the same click. It reads the max node count from the cached
     * multi-channel groups.
     */
    public void bindMultiGroupMaxNodeClick(final TextView label, final int groupNum) {

        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int uid = getCurrentSensor().getDevice().uid;
                String homeId = getCurrentSensor().getInterface().home_id;

                NetworkManager.getOneDevice(getActivity(), uid, homeId);

                resetMultiGroupLabelColors();
                selectedMultiGroup = groupNum;

                label.setTextColor(Color.parseColor("#0068d9"));

                Group group = new Group();
                for (int i = 0; i < getCurrentSensor().getDevice().getZwaveInfo().multiChannelAssociation.groups.size(); i++) {
                    if (getCurrentSensor().getDevice().getZwaveInfo().multiChannelAssociation.groups.get(i).group_id == selectedMultiGroup) {
                        group = getCurrentSensor().getDevice().getZwaveInfo().multiChannelAssociation.groups.get(i);
                    }
                }

                int max_nodes_supported = group.max_nodes_supported;
                multiMaxNodeText.setText("Max Node: " + String.valueOf(max_nodes_supported));
            }
        });
    }

    /**
     * Protocol 3 interfaces get no switch or association sections.
     */
    public void hideAssociationControls() {

        if (getCurrentSensor().getInterface().protocol == 3) {

            switchLayout.setVisibility(View.GONE);
            associateLayout.setVisibility(View.GONE);
            multiAssociateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Parameter number last requested by setConfigParameter. The command 56 branch shows the
     * configuration with this number. It is 0 until a read is made.
     */
    private int configParameter = 0;

    /**
     * Per-channel minutes from commands 87 and 88, indexed by chid minus 1, with eight slots. The
     * copy array also takes raw values from command 89.
     */
    public int[]channelMinutes = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
    public int[]channelMinutesCopy = new int[]{0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Labels for those channels. The field stays null unless it is assigned elsewhere, and then
     * the receiver updates only the arrays.
     */
    public TextView[]channelLabels;
}
