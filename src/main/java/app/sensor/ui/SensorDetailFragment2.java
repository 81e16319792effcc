/*
 * Builds and drives the detail screen for one sensor channel, extending SensorDetailFragment with
 * collapsible event, info, config, security and pan26 sections. onCreateView only inflates the
 * layout and binds view fields; onActivityCreated then scales sizes, attaches the event log,
 * adapts the layout to the channel's functype, wires listeners and draws the icon, in that order.
 * Between onResume and onPause a local broadcast receiver takes "Event" intents, keeps only those
 * for the current device uid and channel chid, and rewrites the status texts and icons. Either
 * back control, unless Global_Value.gEnableLock is 1, saves the room, the chosen icon and any
 * changed per-channel minutes through NetworkManager and then dismisses. Sensors, scenes, target
 * types, users and the gateway version are read from the shared Global_Value state.
 */
package app.sensor.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.network.NetworkManager;
import com.bluguard.smarthome.R;
import alnenix.com.Main.Defined.EventLogger;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.Defined.TargetUser;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.DialogHelper;
import alnenix.com.Main.view.LoggerListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SensorDetailFragment2 extends SensorDetailFragment
{
    /**
     * Bound to the sensor's EventLogger in setupEventLogger; its touch listener in
     * setupClickListeners stops the outer scrollView from taking its scroll gestures.
     */
    private LoggerListView eventLogList;
    /**
     * Status text at R.id.status; the receiver writes it together with statusDetailText, while the
     * inherited statusText field is written separately.
     */
    private TextView statusText4;
    private RelativeLayout relativeLayout;
    /**
     * Selectable sensor icon. Its tag holds the chosen icon name, and "" stands for the default
     * icon picked at position 0 of the chooser. updateDoorStatus reads the tag to choose an image
     * set, and saveSensorIcon compares it with savedIconName.
     */
    private ImageView iconImage2;
    private EditText sensorTitleEdit;

    //Layers
    private LinearLayout detailLayout;
    private LinearLayout eventSectionLayout;
    private LinearLayout infoSectionLayout;
    private LinearLayout configSectionLayout;
    private LinearLayout securitySectionLayout;
    private LinearLayout pan26SectionLayout;
    private LinearLayout pan26SmartButtonLayout;
    private LinearLayout pan26SwitchLayout;
    private LinearLayout pan26DimmerLayout;
    private LinearLayout pan26CurtainLayout;
    private LinearLayout eventDetailLayout;
    private LinearLayout infoDetailLayout3;
    private LinearLayout configDetailLayout;
    private LinearLayout securityDetailLayout;
    private LinearLayout pan26DetailLayout;
    private LinearLayout eventsLayoutTop;
    private LinearLayout infoLayoutTop;
    private LinearLayout eventButtonLayoutTop;
    private LinearLayout infoButtonLayoutTop;
    private LinearLayout configLayoutTop;
    private LinearLayout securityLayoutTop;
    private LinearLayout securityContainer;
    private LinearLayout pan26Container;
    private LinearLayout pan26VisibleContainer;
    /**
     * Set by showIconChooser and dismissed from the IconAdapter click handlers. It stays null
     * until the chooser has been shown once.
     */
    private AlertDialog iconDialog;

    //Text
    private TextView roomText;
    private TextView eventText;
    private TextView infoText;
    private TextView nameText;
    private TextView statusDetailText;
    private TextView configText;
    private TextView securityText;
    private TextView pan26Text;
    private TextView pan26MessageText;
    private TextView pan26SmartButtonText;
    private TextView pan26SwitchText;
    private TextView pan26DimmerText;
    private TextView pan26CurtainText;

    /**
     * Checked means the channel's mainscene is 0. The listener writes 0 or 1 back and sends it
     * with setMainScene.
     */
    private CheckBox notifySecurityCheck;
    /**
     * Checked means lowbattnotify on the device's channel 0 is 0, whichever channel this screen
     * shows.
     */
    private CheckBox lowBatteryCheck;
    /**
     * Checked means tampernotify on the device's channel 0 is 0. The checkbox is hidden for
     * functypes 27 and 28.
     */
    private CheckBox tamperCheck;

    //Image
    private ImageView eventButton;
    private ImageView infoButton;
    private ImageView configButton;
    private ImageView securityButton;
    private ImageView pan26Button;


    private TextView btnOffText;
    private TextView btnOnText;
    private TextView btnBlinkText;

    private LinearLayout btnOffLayout;
    private LinearLayout btnOnLayout;
    private LinearLayout btnBlinkLayout;

    private ScrollView scrollView;

    /**
     * Baseline icon name set in refreshIconView as the stored icon_name plus "on". It stays null
     * when the stored name is empty; iconName.equals(null) is then false, so saveSensorIcon always
     * uploads in that case.
     */
    private String savedIconName;

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts that arrive while the
     * fragment is paused never touch these views.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            // Read from the current sensor on each broadcast, so every case below branches on the
            // channel as it is at that moment.
            int functype = getCurrentSensor().getChannel().functype;
            // Bundle.getInt returns 0 for a missing key, so an intent without event_code matches
            // no case and only resets the text colour.
            int event_code = intent.getExtras().getInt("event_code");
            int uid = intent.getExtras().getInt("uid");
            int chid = intent.getExtras().getInt("chid");
            // Events for other devices, or for other channels of the same device, are dropped
            // before any view is changed.
            if (uid != getCurrentSensor().getDevice().uid || chid != getCurrentSensor().getChannel().chid)
                return;

            // 44xx codes come from remote buttons; the last two digits are the button number
            if (event_code/100 == 44)
            {
                // Worked example: for 4403, 4403/100 is 44 and 4403%4400 is 3, so the
                // remote-button label with 3 appended goes to both status texts. No case below
                // covers 44xx codes, so the switch only resets the colour for them.
                String button = getString(R.string.sensor_status_remote_button) + event_code%4400;
                statusText4.setText(button);
                statusDetailText.setText(button);
            }

            // Resetting to grey before the switch keeps the red of an earlier 4001 event from
            // carrying over to later statuses.
            statusText.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.text_grey));
            switch (event_code)
            {
                // Only this case turns the text red. The next event of any code turns it grey
                // again.
                case 4001:
                    statusText.setText(R.string.event_tampered);
                    statusText.setTextColor(Color.RED);
                    break;
                // The blinking trigger animation runs only for functype 14. Other channels ignore
                // 4101.
                case 4101:
                    if (functype == 14)
                        flashPirTrigger();
                    break;
                // For functype 13 the fixed value 255 takes the non-zero branch of
                // updateDoorStatus, which means open. For functype 45 the intent's basicvalue
                // extra selects the lock state instead.
                case 4102:
                    if (functype == 13)
                        updateDoorStatus(255);
                    else if (functype == 45)
                    {
                        int basicvalue = intent.getExtras().getInt("basicvalue");
                        updateLockStatus(basicvalue);
                    }
                    break;
                // Mirror of 4102. Functype 13 passes 0, which is the closed branch of
                // updateDoorStatus, and functype 45 again uses the basicvalue extra.
                case 4103:
                    if (functype == 13) {
                        updateDoorStatus(0);
                    } else if (functype == 45) {
                        int basicvalue = intent.getExtras().getInt("basicvalue");
                        updateLockStatus(basicvalue);
                    }
                    break;
                // These codes only copy the sensor view's current status string into both status
                // texts. The icon is left unchanged.
                case 4104:
                case 4105:
                case 4106:
                case 4119:
                case 4127:
                case 4805:
                    statusText4.setText(getCurrentSensor().getSensorView().getStatus());
                    statusDetailText.setText(getCurrentSensor().getSensorView().getStatus());
                    break;
                // Shows the remote-panic label in both status texts for any functype.
                case 4122:
                    String remote = getString(R.string.sensor_status_remote_panic);
                    statusText4.setText(remote);
                    statusDetailText.setText(remote);
                    break;
                // Updates the lock status only for functype 45. On other channels this code only
                // resets the colour.
                case 4700:
                    if (functype == 45) {
                        int basicvalue = intent.getExtras().getInt("basicvalue");
                        updateLockStatus(basicvalue);
                    }
                    break;
                // These codes refresh the status strings like the group above and, for functype
                // 45, also redraw the lock state. The lock text written by updateLockStatus then
                // overwrites statusDetailText.
                case 4107:
                case 4801:
                case 4802:
                case 4803:
                case 5002:
                case 5102:
                    statusText4.setText(getCurrentSensor().getSensorView().getStatus());
                    statusDetailText.setText(getCurrentSensor().getSensorView().getStatus());

                    if (functype == 45) {
                        int basicvalue = intent.getExtras().getInt("basicvalue");
                        updateLockStatus(basicvalue);
                    }
                    break;
            }
        }
    };

    /**
     * Runs only when the icon tag differs from savedIconName. It first writes the new icon name
     * into every matching sensor in Global_Value.sensors, then rebuilds the whole user-data
     * document (target data, scenes, types and users) from the shared lists and uploads it with
     * NetworkManager.setUserData. The full document is sent every time, not just the changed
     * sensor.
     */
    private void saveSensorIcon()
    {
        String iconName = (String) iconImage2.getTag();
        if (!iconName.equals(savedIconName))
        {
            // More than one entry may match isTheSameSensor, and each match gets the new name.
            for (Sensor sensor : Global_Value.sensors)
            {
                if (sensor.isTheSameSensor(getCurrentSensor()))
                {
                    sensor.getTargetData().icon_name = iconName;
                }
            }

            try
            {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (int i=0;i<Global_Value.sensors.size();i++)
                {
                    // Channels with functype 1 are left out of targetDatas.
                    if (Global_Value.sensors.get(i).getChannel().functype != 1)
                    {
                        JSONObject data = new JSONObject();
                        Sensor sensor = Global_Value.sensors.get(i);
                        data.put("key", sensor.getTargetData().key);
                        String icon = "";
                        if (!sensor.getTargetData().icon_name.equals(""))
                        {
                            // Stored names keep only their first three underscore-separated parts
                            // plus a trailing underscore, so "g_doorwindow_2_on" becomes
                            // "g_doorwindow_2_". A name with fewer than three parts throws at
                            // separate[2], the catch below takes it, and nothing is uploaded.
                            String[] separate = sensor.getTargetData().icon_name.split("_");
                            icon = separate[0] + "_" + separate[1] + "_" + separate[2] + "_";
                        }
                        data.put("icon_name", icon);
                        jsonArray.put(data);
                    }
                }
                jsonObject.put("targetDatas", jsonArray);

                // Only each scene's title goes into targetScenes.
                jsonArray = new JSONArray();
                //targetScene
                for (int i=0;i<Global_Value.sceneInfos.size();i++)
                {
                    JSONObject data = new JSONObject();
                    data.put("title", Global_Value.sceneInfos.get(i).title);
                    jsonArray.put(data);
                }
                jsonObject.put("targetScenes", jsonArray);

                //targetType
                if (Global_Value.GatewayVersionInt >= 2)
                {
                    jsonArray = new JSONArray();
                    for (int i=0;i<Global_Value.targetTypes.size();i++)
                    {
                        JSONObject data = new JSONObject();
                        data.put("key", Global_Value.targetTypes.get(i).key);
                        data.put("type", Global_Value.targetTypes.get(i).type);
                        jsonArray.put(data);
                    }
                    jsonObject.put("targetTypes", jsonArray);
                }

                //user
                jsonArray = new JSONArray();
                for (int i=0;i<Global_Value.targetUsers.size();i++)
                {
                    JSONObject data = new JSONObject();
                    TargetUser user = Global_Value.targetUsers.get(i);
                    data.put("account", user.account);
                    data.put("password", user.password);

                    JSONArray array2 = new JSONArray();
                    for (String room : user.rooms)
                        array2.put(room);
                    data.put("rooms", array2);

                    array2 = new JSONArray();
                    for (String scene : user.scenes)
                        array2.put(scene);
                    data.put("scenes", array2);

                    array2 = new JSONArray();
                    for (String macro : user.macros)
                        array2.put(macro);
                    data.put("macros", array2);

                    jsonArray.put(data);
                }
                jsonObject.put("targetUsers", jsonArray);

                // Upload happens only if every step above succeeded.
                NetworkManager.setUserData(getActivity(), jsonObject);
            } catch (Exception e) {e.printStackTrace();}

        }
    }

    /**
     * Draws the current icon and tags it with the stored icon_name, then calls updateDoorStatus
     * with the channel's basicvalue so the image reflects both the icon choice and the current
     * state. For example, a stored name "g_doorwindow_2_" gives savedIconName "g_doorwindow_2_on".
     * Only functype 13 channels get a clickable icon area that opens the chooser.
     */
    private void refreshIconView()
    {
        iconImage2.setImageResource(getCurrentSensor().getSensorView().getIconResource());
        // The tag has to be set before updateDoorStatus below, because that method reads the tag
        // to decide between the default and the custom image set.
        iconImage2.setTag(getCurrentSensor().getTargetData().icon_name);

        updateDoorStatus(getCurrentSensor().getChannel().basicvalue);

        String iconName = getCurrentSensor().getTargetData().icon_name;
        if (!iconName.equals(""))
            savedIconName = iconName + "on";

        final ArrayList<String> iconList = new ArrayList<>();
        // The chooser lists this single name. The adapter adds the default icon in front of it, so
        // the grid shows two cells.
        iconList.add("g_doorwindow_2_on");

        if (getCurrentSensor().getChannel().functype == 13)
        {
            relativeLayout.setBackgroundResource(R.drawable.bg_edittext_gray);
            relativeLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showIconChooser(iconList);
                }
            });
        }
    }

    /**
     * Asks the gateway for the times of channels 1 to 8, one request per channel: sunrise times
     * for functype 420 and sunset times for anything else. The only caller, addSunriseSunsetView,
     * runs just for 420 and 430, so in practice the else branch serves 430.
     */
    private void sendTimerValues()
    {
        if (getCurrentSensor().getChannel().functype == 420)
        {
            for (int i=0;i<8;i++)
                NetworkManager.getSunriseTime(getActivity(), i+1);
        }
        else
        {
            for (int i=0;i<8;i++)
                NetworkManager.getSunsetTime(getActivity(), i+1);
        }
    }

    /**
     * pan26Container is always hidden here. The row of off/on/blink buttons is shown only for
     * pan26 devices on a non-zero chid. Each button sends a fixed value to the current channel and
     * device home_id, then flashes its own background.
     */
    private void bindControlButtons()
    {
        pan26Container.setVisibility(View.GONE);
        if (getCurrentSensor().getDevice().isPan26 && getCurrentSensor().getChannel().chid != 0)
            pan26VisibleContainer.setVisibility(View.VISIBLE);
        else
            pan26VisibleContainer.setVisibility(View.GONE);

        btnOffLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The off button sends 0.
                NetworkManager.setChannelSwitch(getActivity(), getCurrentSensor().getDevice(), getCurrentSensor().getChannel(), 0, getCurrentSensor().getDevice().home_id);
                flashBackground(btnOffLayout);
            }
        });

        btnOnLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The on button sends 100.
                NetworkManager.setChannelSwitch(getActivity(), getCurrentSensor().getDevice(), getCurrentSensor().getChannel(), 100, getCurrentSensor().getDevice().home_id);
                flashBackground(btnOnLayout);
            }
        });

        btnBlinkLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The blink button sends 107.
                NetworkManager.setChannelSwitch(getActivity(), getCurrentSensor().getDevice(), getCurrentSensor().getChannel(), 107, getCurrentSensor().getDevice().home_id);
                flashBackground(btnBlinkLayout);
            }
        });

    }

    /**
     * For functype 420 or 430, sends each of the eight channels whose edited value in
     * channelMinutesCopy differs from channelMinutes, as channel i+1 with the value times 60; an
     * edit to 5 is sent as 300. Unchanged channels send nothing, and any other functype sends
     * nothing at all.
     */
    private void sendDelayValues()
    {
        if (getCurrentSensor().getChannel().functype == 420)
        {
            for (int i=0;i<8;i++)
            {
                if (channelMinutesCopy[i] != channelMinutes[i])
                    NetworkManager.setSunriseTrigTime(getActivity(), i+1, channelMinutesCopy[i]*60);
            }
        }
        if (getCurrentSensor().getChannel().functype == 430)
        {
            for (int i=0;i<8;i++)
            {
                if (channelMinutesCopy[i] != channelMinutes[i])
                    NetworkManager.setSunsetTrigTime(getActivity(), i+1, channelMinutesCopy[i]*60);
            }
        }
    }

    /**
     * Builds the security section only when the gateway version is below 2 and the functype is one
     * of the nine listed; otherwise the container is hidden. The section height is a multiple of
     * HomeUtils.cachedHeight, one row per visible checkbox: three for 13 and 14, two for 27 and
     * for the remaining listed types, and one for 28.
     */
    private void setupSecurityOptions()
    {
        if (Global_Value.GatewayVersionInt < 2 &&
                (getCurrentSensor().getChannel().functype == 11 ||
                        getCurrentSensor().getChannel().functype == 12 ||
                        getCurrentSensor().getChannel().functype == 13 ||
                        getCurrentSensor().getChannel().functype == 14 ||
                        getCurrentSensor().getChannel().functype == 15 ||
                        getCurrentSensor().getChannel().functype == 17 ||
                        getCurrentSensor().getChannel().functype == 20 ||
                        getCurrentSensor().getChannel().functype == 27 ||
                        getCurrentSensor().getChannel().functype == 28))
        {
            // Pan26 devices keep the container at its layout default, but the checkboxes below are
            // still initialised and wired.
            if (!getCurrentSensor().getDevice().isPan26)
                securityContainer.setVisibility(View.VISIBLE);

            if (getCurrentSensor().getChannel().functype == 13  ||
                    getCurrentSensor().getChannel().functype == 14 ||
                    getCurrentSensor().getChannel().functype == 27)
            {
                HomeUtils.setViewHeight(securityDetailLayout, HomeUtils.cachedHeight * 3);
                securityText.setText(R.string.string_UI_set_security_notification);
                if (getCurrentSensor().getChannel().functype == 13 ||
                        getCurrentSensor().getChannel().functype == 14)
                {
                    notifySecurityCheck.setText(R.string.string_message_security_door);
                    // The initial checked state is set before the listener is attached, so filling
                    // in the current value does not send setMainScene.
                    if (getCurrentSensor().getChannel().mainscene == 0)
                        notifySecurityCheck.setChecked(true);
                    else
                        notifySecurityCheck.setChecked(false);

                    notifySecurityCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
                        {
                            // Inverse of the read above: checked stores 0 and unchecked stores 1,
                            // and that value is sent with the device uid and channel chid.
                            getCurrentSensor().getChannel().mainscene = isChecked?0:1;
                            NetworkManager.setMainScene(getActivity(), getCurrentSensor().getDevice().uid, getCurrentSensor().getChannel().mainscene, getCurrentSensor().getChannel().chid);
                        }
                    });

                }
                else
                {
                    // Functype 27 has no tamper row, so the height drops to two rows.
                    HomeUtils.setViewHeight(securityDetailLayout, HomeUtils.cachedHeight * 2);
                    tamperCheck.setVisibility(View.GONE);
                    notifySecurityCheck.setText(R.string.string_message_security_psr03);
                    if (getCurrentSensor().getChannel().mainscene == 0)
                        notifySecurityCheck.setChecked(true);
                    else
                        notifySecurityCheck.setChecked(false);

                    notifySecurityCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
                        {
                            getCurrentSensor().getChannel().mainscene = isChecked?0:1;
                            NetworkManager.setMainScene(getActivity(), getCurrentSensor().getDevice().uid, getCurrentSensor().getChannel().mainscene, getCurrentSensor().getChannel().chid);
                        }
                    });
                }
            }
            else
            {
                // Listed types other than 13, 14 and 27 show no security-notification checkbox.
                // Functype 28 also loses the tamper row and shrinks to a single row.
                HomeUtils.setViewHeight(securityDetailLayout, HomeUtils.cachedHeight * 2);
                if (getCurrentSensor().getChannel().functype == 28)
                {
                    HomeUtils.setViewHeight(securityDetailLayout, HomeUtils.cachedHeight * 1);
                    tamperCheck.setVisibility(View.GONE);
                }
                notifySecurityCheck.setVisibility(View.GONE);
                securityText.setText(R.string.string_UI_set_notification);
            }

            // The notification flags are read from and written to channels.get(0) of the device,
            // and the network calls below pass channel 0 as well.
            if (getCurrentSensor().getDevice().channels.get(0).lowbattnotify == 0)
                lowBatteryCheck.setChecked(true);
            else
                lowBatteryCheck.setChecked(false);

            if (getCurrentSensor().getDevice().channels.get(0).tampernotify == 0)
                tamperCheck.setChecked(true);
            else
                tamperCheck.setChecked(false);

            // Attached after both setChecked calls, so the initial state does not trigger
            // setLowBatteryNotify.
            lowBatteryCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
                {
                    if (isChecked)
                        getCurrentSensor().getDevice().channels.get(0).lowbattnotify = 0;
                    else
                        getCurrentSensor().getDevice().channels.get(0).lowbattnotify = 1;
                    NetworkManager.setLowBatteryNotify(getActivity(),
                            getCurrentSensor().getDevice().uid,
                            getCurrentSensor().getDevice().channels.get(0).lowbattnotify, 0);
                }
            });

            // Same 0 for checked and 1 for unchecked mapping as the low-battery box, sent through
            // setTamperNotify.
            tamperCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
                {
                    if (isChecked)
                        getCurrentSensor().getDevice().channels.get(0).tampernotify = 0;
                    else
                        getCurrentSensor().getDevice().channels.get(0).tampernotify = 1;
                    NetworkManager.setTamperNotify(getActivity(),
                            getCurrentSensor().getDevice().uid,
                            getCurrentSensor().getDevice().channels.get(0).tampernotify, 0);
                }
            });
        }
        else
            securityContainer.setVisibility(View.GONE);
    }

    /**
     * For functype 44 hides the info, config and security headers and gives the title field the
     * plain item background. Its functype never overlaps with hideSunriseControls, so at most one
     * of the two acts.
     */
    private void hideSecurityControls()
    {
        if (getCurrentSensor().getChannel().functype == 44)
        {
            infoLayoutTop.setVisibility(View.GONE);
            infoButtonLayoutTop.setVisibility(View.GONE);
            configLayoutTop.setVisibility(View.GONE);
            securityLayoutTop.setVisibility(View.GONE);

            sensorTitleEdit.setBackgroundResource(R.drawable.bg_item_w);
        }
    }

    /**
     * For functype 420 and 430 hides the same headers as hideSecurityControls, then appends the
     * eight-row sunrise/sunset view. That view also sends the requests for the current times.
     */
    private void hideSunriseControls()
    {
        if (getCurrentSensor().getChannel().functype == 420 ||
                getCurrentSensor().getChannel().functype == 430)
        {
            infoLayoutTop.setVisibility(View.GONE);
            infoButtonLayoutTop.setVisibility(View.GONE);
            configLayoutTop.setVisibility(View.GONE);
            securityLayoutTop.setVisibility(View.GONE);

            sensorTitleEdit.setBackgroundResource(R.drawable.bg_item_w);

            addSunriseSunsetView();
        }
    }

    /**
     * Pairs each arrow with its detail layout and the header it restyles. The security and pan26
     * toggles use securityContainer and pan26Container as their headers.
     */
    private void setupClickListeners()
    {
        setupExpandToggle(infoButton, infoDetailLayout3, infoButtonLayoutTop);
        setupExpandToggle(eventButton, eventDetailLayout, eventButtonLayoutTop);
        setupExpandToggle(configButton, configDetailLayout, configLayoutTop);
        setupExpandToggle(securityButton, securityDetailLayout, securityContainer);
        setupExpandToggle(pan26Button, pan26DetailLayout, pan26Container);
        previousButtonLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With the gateway locked, the dialog is shown and nothing is saved or dismissed.
                if (Global_Value.gEnableLock == 1)
                {
                    DialogHelper.showGatewayLockedDialog(getActivity());
                    return;
                }
                // Saves run before dismiss so they still have the current sensor and the edited
                // values. saveSensorRoom is inherited.
                saveSensorRoom();
                saveSensorIcon();
                sendDelayValues();
                dismiss();
            }
        });
        // Same save-then-dismiss sequence as previousButtonLayout, bound to the landscape back
        // control.
        previousLandButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (Global_Value.gEnableLock == 1)
                {
                    DialogHelper.showGatewayLockedDialog(getActivity());
                    return;
                }
                saveSensorRoom();
                saveSensorIcon();
                sendDelayValues();
                dismiss();
            }
        });


        // On any touch of the scroll view, the list's parent may intercept again, so the outer
        // view resumes scrolling. Returning false lets the touch continue to normal handling.
        scrollView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                View listView = v.findViewById(R.id.listView);
                listView.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // A touch that starts on the log list blocks the parent from intercepting, so the list
        // scrolls by itself. This undoes what the scrollView listener allows.
        eventLogList.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    /**
     * Inflates eight rows, one per channel, publishes their status labels as channelLabels index 0
     * to 7, and binds each label to open the minutes picker for channel index+1. Margins, heights
     * and text sizes are scaled like the rest of the screen before the view is appended to
     * detailLayout. The current times are requested last.
     */
    private void addSunriseSunsetView()
    {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.view_sunrisesunset, null);
        LinearLayout viewLayout1 = (LinearLayout) view.findViewById(R.id.layout1);
        LinearLayout viewLayout2 = (LinearLayout) view.findViewById(R.id.layout2);
        LinearLayout viewLayout3 = (LinearLayout) view.findViewById(R.id.layout3);
        LinearLayout viewLayout4 = (LinearLayout) view.findViewById(R.id.layout4);
        LinearLayout viewLayout5 = (LinearLayout) view.findViewById(R.id.layout5);
        LinearLayout viewLayout6 = (LinearLayout) view.findViewById(R.id.layout6);
        LinearLayout viewLayout7 = (LinearLayout) view.findViewById(R.id.layout7);
        LinearLayout viewLayout8 = (LinearLayout) view.findViewById(R.id.layout8);

        TextView titleText1 = (TextView) view.findViewById(R.id.text1);
        // Only text2 is resolved through the library R class written by full name; the other
        // titles use the app's R.
        TextView titleText2 = (TextView) view.findViewById(com.zenvivio.libm2m.R.id.text2);
        TextView titleText3 = (TextView) view.findViewById(R.id.text3);
        TextView titleText4 = (TextView) view.findViewById(R.id.text4);
        TextView titleText5 = (TextView) view.findViewById(R.id.text5);
        TextView titleText6 = (TextView) view.findViewById(R.id.text6);
        TextView titleText7 = (TextView) view.findViewById(R.id.text7);
        TextView titleText8 = (TextView) view.findViewById(R.id.text8);

        TextView statusText1 = (TextView) view.findViewById(R.id.status1);
        TextView statusText2 = (TextView) view.findViewById(R.id.status2);
        TextView statusText3 = (TextView) view.findViewById(R.id.status3);
        // This local statusText4 shadows the field of the same name and refers to row four of the
        // inflated view.
        TextView statusText4 = (TextView) view.findViewById(R.id.status4);
        TextView statusText5 = (TextView) view.findViewById(R.id.status5);
        TextView statusText6 = (TextView) view.findViewById(R.id.status6);
        TextView statusText7 = (TextView) view.findViewById(R.id.status7);
        TextView statusText8 = (TextView) view.findViewById(R.id.status8);

        // channelLabels is inherited, and index i of it belongs to channel i+1.
        channelLabels = new TextView[]{ statusText1, statusText2, statusText3, statusText4, statusText5, statusText6, statusText7, statusText8};
        bindStatusClick(statusText1, 0);
        bindStatusClick(statusText2, 1);
        bindStatusClick(statusText3, 2);
        bindStatusClick(statusText4, 3);
        bindStatusClick(statusText5, 4);
        bindStatusClick(statusText6, 5);
        bindStatusClick(statusText7, 6);
        bindStatusClick(statusText8, 7);

        HomeUtils.scaleViewMargins(getActivity(), viewLayout1);
        HomeUtils.scaleViewMargins(getActivity(), viewLayout2);
        HomeUtils.scaleViewMargins(getActivity(), viewLayout3);
        HomeUtils.scaleViewMargins(getActivity(), viewLayout4);
        HomeUtils.scaleViewMargins(getActivity(), viewLayout5);
        HomeUtils.scaleViewMargins(getActivity(), viewLayout6);
        HomeUtils.scaleViewMargins(getActivity(), viewLayout7);
        HomeUtils.scaleViewMargins(getActivity(), viewLayout8);

        HomeUtils.setViewHeight(viewLayout1, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(viewLayout2, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(viewLayout3, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(viewLayout4, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(viewLayout5, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(viewLayout6, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(viewLayout7, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(viewLayout8, HomeUtils.cachedHeight);

        HomeUtils.scaleTextSize(getActivity(), titleText1);
        HomeUtils.scaleTextSize(getActivity(), titleText2);
        HomeUtils.scaleTextSize(getActivity(), titleText3);
        HomeUtils.scaleTextSize(getActivity(), titleText4);
        HomeUtils.scaleTextSize(getActivity(), titleText5);
        HomeUtils.scaleTextSize(getActivity(), titleText6);
        HomeUtils.scaleTextSize(getActivity(), titleText7);
        HomeUtils.scaleTextSize(getActivity(), titleText8);

        HomeUtils.scaleTextSize(getActivity(), statusText1);
        HomeUtils.scaleTextSize(getActivity(), statusText2);
        HomeUtils.scaleTextSize(getActivity(), statusText3);
        HomeUtils.scaleTextSize(getActivity(), statusText4);
        HomeUtils.scaleTextSize(getActivity(), statusText5);
        HomeUtils.scaleTextSize(getActivity(), statusText6);
        HomeUtils.scaleTextSize(getActivity(), statusText7);
        HomeUtils.scaleTextSize(getActivity(), statusText8);

        detailLayout.addView(view);

        // Requested only after the rows exist, so replies have labels to fill.
        sendTimerValues();
    }

    /**
     * Blinks the PIR icon for 5 seconds at 500 ms ticks, about ten image swaps alternating on and
     * off, then settles on the off image and clears both status texts. The one-element array holds
     * the toggle flag because the anonymous timer can change an array element but not a captured
     * local.
     */
    private void flashPirTrigger()
    {
        final Boolean[] bool = {true};
        statusText.setText(R.string.event_trigger);
        new CountDownTimer(5 * 1000, 500)
        {
            public void onTick(long millisUntilFinished)
            {
                if (bool[0])
                    iconImage.setImageResource(R.drawable.g_pir_on);
                else
                    iconImage.setImageResource(R.drawable.g_pir_off);
                bool[0] = !bool[0];
            }
            public void onFinish()
            {
                iconImage.setImageResource(R.drawable.g_pir_off);
                statusText.setText("");
                statusDetailText.setText("");
            }
        }.start();
    }

    /**
     * Scales padding, margins, heights and text sizes to the device. Heights are multiples of
     * HomeUtils.cachedHeight: with a unit of 120, the event detail gets 360, the info and config
     * details 480 and the pan26 detail 240. securityDetailLayout is not sized here;
     * setupSecurityOptions does that later.
     */
    private void applyLayoutSizes()
    {
        HomeUtils.scaleLayoutPadding(getActivity(), detailLayout);
        HomeUtils.scaleViewMargins(getActivity(), eventsLayoutTop);
        HomeUtils.scaleViewMargins(getActivity(), infoLayoutTop);
        HomeUtils.scaleViewMargins(getActivity(), eventButtonLayoutTop);
        HomeUtils.scaleViewMargins(getActivity(), infoButtonLayoutTop);
        HomeUtils.scaleViewMargins(getActivity(), configLayoutTop);
        HomeUtils.scaleViewMargins(getActivity(), securityContainer);
        HomeUtils.scaleViewMargins(getActivity(), pan26Container);
        HomeUtils.scaleViewMargins(getActivity(), pan26VisibleContainer);

        HomeUtils.setViewHeight(eventsLayoutTop, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(infoLayoutTop, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(eventSectionLayout, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(eventDetailLayout, HomeUtils.cachedHeight * 3);
        HomeUtils.setViewHeight(infoSectionLayout, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(infoDetailLayout3, HomeUtils.cachedHeight * 4);
        HomeUtils.setViewHeight(configSectionLayout, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(configDetailLayout, HomeUtils.cachedHeight * 4);
        HomeUtils.setViewHeight(securitySectionLayout, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(pan26SectionLayout, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(pan26DetailLayout, HomeUtils.cachedHeight * 2);
        HomeUtils.setViewHeight(pan26VisibleContainer, HomeUtils.cachedHeight);

        HomeUtils.scaleTextSize(getActivity(), roomText);
        HomeUtils.scaleTextSize(getActivity(), eventText);
        HomeUtils.scaleTextSize(getActivity(), infoText);
        HomeUtils.scaleTextSize(getActivity(), nameText);
        HomeUtils.scaleTextSize(getActivity(), statusDetailText);
        HomeUtils.scaleTextSize(getActivity(), configText);
        HomeUtils.scaleTextSize(getActivity(), securityText);
        HomeUtils.scaleTextSize(getActivity(), pan26Text);
        HomeUtils.scaleTextSize(getActivity(), pan26MessageText);
        HomeUtils.scaleTextSize(getActivity(), pan26SmartButtonText);
        HomeUtils.scaleTextSize(getActivity(), pan26SwitchText);
        HomeUtils.scaleTextSize(getActivity(), pan26DimmerText);
        HomeUtils.scaleTextSize(getActivity(), pan26CurtainText);

        HomeUtils.scaleTextSize(getActivity(), notifySecurityCheck);
        HomeUtils.scaleTextSize(getActivity(), lowBatteryCheck);
        HomeUtils.scaleTextSize(getActivity(), tamperCheck);

        HomeUtils.scaleTextSize(getActivity(), btnOffText);
        HomeUtils.scaleTextSize(getActivity(), btnOnText);
        HomeUtils.scaleTextSize(getActivity(), btnBlinkText);

        HomeUtils.scaleViewMargins(getActivity(), eventButton);
        HomeUtils.scaleViewMargins(getActivity(), infoButton);
        HomeUtils.scaleViewMargins(getActivity(), configButton);
        HomeUtils.scaleViewMargins(getActivity(), securityButton);
        HomeUtils.scaleViewMargins(getActivity(), pan26Button);
        HomeUtils.scaleViewMargins(getActivity(), pan26SmartButtonLayout);
        HomeUtils.scaleViewMargins(getActivity(), pan26SwitchLayout);
        HomeUtils.scaleViewMargins(getActivity(), pan26DimmerLayout);
        HomeUtils.scaleViewMargins(getActivity(), pan26CurtainLayout);
        HomeUtils.scaleViewMargins(getActivity(), btnOffLayout);
        HomeUtils.scaleViewMargins(getActivity(), btnOnLayout);
        HomeUtils.scaleViewMargins(getActivity(), btnBlinkLayout);
        HomeUtils.scaleViewMargins(getActivity(), sensorTitleEdit);
        HomeUtils.scaleViewHeight(getActivity(), pan26SmartButtonLayout);
        HomeUtils.scaleViewHeight(getActivity(), pan26SwitchLayout);
        HomeUtils.scaleViewHeight(getActivity(), pan26DimmerLayout);
        HomeUtils.scaleViewHeight(getActivity(), pan26CurtainLayout);
        HomeUtils.scaleViewSize(getActivity(), iconImage2);
    }

    /**
     * Links the sensor's logger and the list in both directions: the logger gets the view and the
     * view gets the logger.
     */
    private void setupEventLogger()
    {
        EventLogger logger = getCurrentSensor().getLogger();
        logger.registerView(eventLogList);
        eventLogList.setLogger(logger);
    }

    /**
     * Gives the arrow a collapse/expand toggle. select[0] holds 0 for collapsed and 1 for expanded
     * and starts at 0 whatever the layout's initial visibility. Expanding makes the content
     * INVISIBLE, plays scale2, and only at the end shows it and gives the header the item
     * background. Collapsing clears the header background at once and sets the content GONE when
     * scale ends. The two animations are loaded once per toggle and get a new listener on each
     * click.
     */
    private void setupExpandToggle(final ImageView toggle, final LinearLayout content, final LinearLayout header)
    {
        final int[] select = {0};
        final Animation expandAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale2);
        final Animation collapseAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);

        toggle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Animation anim;
                if (toggle == configButton)
                    HomeUtils.hideKeyboard(getActivity(), getView().getWindowToken());
                if (select[0] == 1)
                {
                    select[0] = 0;
                    anim = collapseAnim;
                    content.startAnimation(anim);
                    header.setBackgroundResource(R.drawable.bg_none);
                    anim.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            content.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                else
                {
                    select[0] = 1;
                    content.setVisibility(View.INVISIBLE);
                    anim = expandAnim;
                    content.startAnimation(anim);
                    anim.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            content.setVisibility(View.VISIBLE);
                            header.setBackgroundResource(R.drawable.bg_item_w);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                }
                // g_listr marks the collapsed state and g_listd the expanded one.
                toggle.setImageResource(select[0] == 0 ? R.drawable.g_listr : R.drawable.g_listd);
            }
        });
    }

    /**
     * Highlights the pressed button for 100 ms, then restores bg_item. The Handler is created on
     * the calling thread, so the restore runs on that same thread.
     */
    private void flashBackground(final LinearLayout layout)
    {
        layout.setBackgroundResource(R.drawable.bg_yellow);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layout.setBackgroundResource(R.drawable.bg_item);
            }
        }, 100);
    }

    /**
     * Acts only for functype 13. A non-zero value means open and 0 means closed, and that drives
     * both status texts. The default icon (empty tag), or a notification with manual_lock of 0 or
     * more, uses the doorwindow_1 images; manual_lock then overrides them, 1 giving the locked
     * image and any other non-negative value the unlocked one. Otherwise the custom doorwindow_2
     * images are used. For example, value 255 with tag "g_doorwindow_2_on" and no notification
     * gives g_doorwindow_2_on.
     */
    private void updateDoorStatus(int value)
    {
        if (getCurrentSensor().getChannel().functype == 13)
        {
            int resId = value != 0 ? R.string.sensor_status_open : R.string.sensor_status_close;
            if (value != 0)
            {
                // && binds tighter than ||, so this is "empty tag" or "notification present with
                // manual_lock >= 0".
                if (iconImage2.getTag().equals("") || getCurrentSensor().getDevice().zwaveInfo.notification != null && getCurrentSensor().getDevice().zwaveInfo.notification.accessControl.manual_lock >= 0)
                {
                    iconImage.setImageResource(R.drawable.g_doorwindow_1_on);
                    if (getCurrentSensor().getDevice().zwaveInfo.notification != null && getCurrentSensor().getDevice().zwaveInfo.notification.accessControl.manual_lock >= 0) {
                        if (getCurrentSensor().getDevice().zwaveInfo.notification.accessControl.manual_lock == 1) {
                            iconImage.setImageResource(R.drawable.g_dooropenlock);
                        } else {
                            iconImage.setImageResource(R.drawable.g_dooropenunlock);
                        }
                    }
                }
                else
                    iconImage.setImageResource(R.drawable.g_doorwindow_2_on);
            }
            else
            {
                if (iconImage2.getTag().equals("") || getCurrentSensor().getDevice().zwaveInfo.notification != null && getCurrentSensor().getDevice().zwaveInfo.notification.accessControl.manual_lock >= 0)
                {
                    iconImage.setImageResource(R.drawable.g_doorwindow_1_off);
                    if (getCurrentSensor().getDevice().zwaveInfo.notification != null && getCurrentSensor().getDevice().zwaveInfo.notification.accessControl.manual_lock >= 0)
                    {
                        if (getCurrentSensor().getDevice().zwaveInfo.notification.accessControl.manual_lock == 1)
                        {
                            iconImage.setImageResource(R.drawable.g_doorlock);
                        }
                        else
                        {
                            iconImage.setImageResource(R.drawable.g_doorunlock);
                        }
                    }
                }
                else
                    iconImage.setImageResource(R.drawable.g_doorwindow_2_off);
            }

            statusText.setText(resId);
            statusDetailText.setText(resId);
        }
    }

    /**
     * Opens the signed-minutes picker for channel index+1, starting from
     * channelMinutesCopy[index]. sendDelayValues later compares that array with channelMinutes to
     * decide what to send.
     */
    private void bindStatusClick(final TextView statusText, final int index)
    {
        statusText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                DialogHelper.showSignedMinutesPickerDialog(getActivity(), statusText, index+1, channelMinutesCopy[index]);
            }
        });
    }

    /**
     * Maps a basicvalue to an icon and status text: 0 closed, 255 open, 2 closed joined with
     * unlock and 3 closed joined with lock, each pair separated by a slash. Any other value leaves
     * the icon and texts as they were.
     */
    private void updateLockStatus(int value)
    {
        String status1 = getString(R.string.sensor_status_open);
        String status2 = getString(R.string.sensor_status_close);
        String status3 = getString(R.string.sensor_status_doorlock_lock);
        String status4 = getString(R.string.sensor_status_doorlock_unlock);
        switch (value)
        {
            case 0:
                iconImage.setImageResource(R.drawable.g_doorwindow_1_off);
                statusText.setText(status2);
                statusDetailText.setText(status2);
                break;
            case 255:
                iconImage.setImageResource(R.drawable.g_doorwindow_1_on);
                statusText.setText(status1);
                statusDetailText.setText(status1);
                break;
            case 2:
                iconImage.setImageResource(R.drawable.g_doorunlock);
                statusText.setText(String.format("%s/%s", status2, status4));
                statusDetailText.setText(String.format("%s/%s", status2, status4));
                break;
            case 3:
                iconImage.setImageResource(R.drawable.g_doorlock);
                statusText.setText(String.format("%s/%s", status2, status3));
                statusDetailText.setText(String.format("%s/%s", status2, status3));
                break;
        }
    }

    /**
     * Shows a grid of icons from iconList behind the default entry and keeps the dialog in
     * iconDialog, so a tap in the adapter can close it.
     */
    public void showIconChooser(ArrayList<String> iconList)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View dialogViewtc = inflater.inflate(R.layout.dialog_icon_choose, null);
        GridView mGridView = (GridView) dialogViewtc.findViewById(R.id.icon_grid);

        IconAdapter iconAdapter = new IconAdapter(getActivity(), iconList);
        mGridView.setAdapter(iconAdapter);

        builder.setView(dialogViewtc);
        iconDialog = builder.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // The order below matters. Sizes are applied before setupSecurityOptions replaces the
        // security height, the sunrise view is added before listeners are wired, and
        // refreshIconView runs last because updateDoorStatus needs the icon tag it sets.
        super.onActivityCreated(savedInstanceState);
        applyLayoutSizes();
        setupEventLogger();
        hideSunriseControls();
        hideSecurityControls();
        setupSecurityOptions();
        setupClickListeners();
        bindControlButtons();
        refreshIconView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only looks up views here. Everything that depends on the current sensor is done in
        // onActivityCreated.
        View view = inflater.inflate(R.layout.sensor_fragment_default, container, false);

        eventsLayoutTop = view.findViewById(R.id.layout1);
        infoLayoutTop = view.findViewById(R.id.layout2);
        eventButtonLayoutTop = view.findViewById(R.id.layout3);
        infoButtonLayoutTop = view.findViewById(R.id.layout4);
        configLayoutTop = view.findViewById(R.id.layout5);
        securityLayoutTop = view.findViewById(R.id.layout6);
        securityContainer = view.findViewById(R.id.layout7);
        pan26Container = view.findViewById(R.id.layout15);
        pan26VisibleContainer = view.findViewById(R.id.layout17);

        // The scrollView touch listener also looks up this R.id.listView by id.
        eventLogList = view.findViewById(R.id.listView);

        roomText = view.findViewById(R.id.text_room);
        eventText = view.findViewById(R.id.text_event);
        infoText = view.findViewById(R.id.text_info);
        nameText = view.findViewById(R.id.text_name);
        statusDetailText = view.findViewById(R.id.text_status);
        configText = view.findViewById(R.id.text_config);
        securityText = view.findViewById(R.id.text_security);
        pan26Text = view.findViewById(R.id.text_pan26);
        pan26MessageText = view.findViewById(R.id.text_pan26_message);
        pan26SmartButtonText = view.findViewById(R.id.text_pan26_smart_button);
        pan26SwitchText = view.findViewById(R.id.text_pan26_switch);
        pan26DimmerText = view.findViewById(R.id.text_pan26_dimmer);
        pan26CurtainText = view.findViewById(R.id.text_pan26_curtain);

        btnOffText = view.findViewById(R.id.text_btn_off);
        btnOnText = view.findViewById(R.id.text_btn_on);
        btnBlinkText = view.findViewById(R.id.text_btn_blink);

        sensorTitleEdit = view.findViewById(R.id.sensor_title);

        detailLayout = (LinearLayout)view.findViewById(R.id.detail_layout);
        eventSectionLayout = view.findViewById(R.id.layout_event);
        infoSectionLayout = view.findViewById(R.id.layout_info);
        configSectionLayout = view.findViewById(R.id.layout_config);
        securitySectionLayout = view.findViewById(R.id.layout_security);
        pan26SectionLayout = view.findViewById(R.id.layout_pan26);
        pan26SmartButtonLayout = view.findViewById(R.id.layout_pan26_smart_button);
        pan26SwitchLayout = view.findViewById(R.id.layout_pan26_switch);
        pan26DimmerLayout = view.findViewById(R.id.layout_pan26_dimmer);
        pan26CurtainLayout = view.findViewById(R.id.layout_pan26_curtain);
        eventDetailLayout = view.findViewById(R.id.event_detail);
        infoDetailLayout3 = view.findViewById(R.id.info_detail);
        configDetailLayout = view.findViewById(R.id.config_detail);
        securityDetailLayout = view.findViewById(R.id.security_detail);
        pan26DetailLayout = view.findViewById(R.id.pan26_detail);

        btnOffLayout = view.findViewById(R.id.layout_btn_off);
        btnOnLayout = view.findViewById(R.id.layout_btn_on);
        btnBlinkLayout = view.findViewById(R.id.layout_btn_blink);

        relativeLayout = view.findViewById(R.id.relativeLayout);
        eventButton = view.findViewById(R.id.btn_event);
        infoButton = view.findViewById(R.id.btn_info);
        configButton = view.findViewById(R.id.btn_config);
        securityButton = view.findViewById(R.id.btn_security);
        pan26Button = view.findViewById(R.id.btn_pan26);
        // The icon and scroll view ids come from the library R class written by full name.
        iconImage2 = view.findViewById(com.zenvivio.libm2m.R.id.icon);

        scrollView = view.findViewById(com.zenvivio.libm2m.R.id.scrollView);
        statusText4 = view.findViewById(R.id.status);

        notifySecurityCheck = view.findViewById(R.id.checkbox1);
        lowBatteryCheck = view.findViewById(R.id.checkbox2);
        tamperCheck = view.findViewById(R.id.checkbox3);

        return view;
    }

    @Override
    public void onPause()
    {
        // Unregistered before super.onPause, so no broadcast reaches the views after the fragment
        // has paused.
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Listens only for local broadcasts with action "Event". Registration in onResume pairs
        // with the removal in onPause.
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(eventReceiver, new IntentFilter("Event"));
    }

    /**
     * Grid adapter for the icon chooser. Position 0 is the functype's default icon and positions 1
     * and up map to iconList[position-1], so a one-entry list gives a count of 2. A tap closes the
     * dialog, copies the image and tag to iconImage2 ("" for the default) and redraws the door
     * status.
     */
    class IconAdapter extends BaseAdapter
    {
        private Context context;
        private ArrayList<String> iconList;

        public IconAdapter(Context context, ArrayList<String> list)
        {
            this.context = context;
            iconList = list;
        }

        @Override
        public int getCount()
        {
            // The extra cell is the default icon at position 0.
            return iconList.size() + 1;
        }

        @Override
        public Object getItem(int position)
        {
            // Items are not exposed; getView reads iconList directly.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ImageView iconImage;
            if (position == 0)
            {
                // A new cell is inflated on every call, and convertView is never reused.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_room_icon, parent, false);
                iconImage = (ImageView) convertView.findViewById(R.id.Image);
                if (iconImage.getLayoutParams() != null)
                    HomeUtils.scaleViewHeight(context, iconImage);
                // The default image comes from getIconName for the channel's functype, turned into
                // a drawable id by HomeUtils.getDrawableId.
                iconImage.setImageResource(HomeUtils.getDrawableId(context, getIconName(context, getCurrentSensor().getChannel().functype), "icon_door"));
                iconImage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        iconDialog.dismiss();
                        iconImage2.setImageResource(HomeUtils.getDrawableId(context, getIconName(context, getCurrentSensor().getChannel().functype), "icon_door"));
                        // The empty tag marks the default choice. updateDoorStatus then uses the
                        // doorwindow_1 image set.
                        iconImage2.setTag("");
                        updateDoorStatus(getCurrentSensor().getChannel().basicvalue);

                    }
                });
            }
            else
            {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_room_icon, parent, false);
                iconImage = (ImageView) convertView.findViewById(R.id.Image);
                if (iconImage.getLayoutParams() != null)
                    HomeUtils.scaleViewHeight(context, iconImage);
                iconImage.setImageResource(HomeUtils.getDrawableId(context, iconList.get(position - 1), "icon_door"));
                iconImage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        iconDialog.dismiss();
                        iconImage2.setImageResource(HomeUtils.getDrawableId(context, iconList.get(position - 1), "icon_door"));
                        // The full chosen name becomes the tag. saveSensorIcon later shortens it
                        // to three parts when it uploads.
                        iconImage2.setTag(iconList.get(position - 1));
                        updateDoorStatus(getCurrentSensor().getChannel().basicvalue);

                    }
                });
            }

            return convertView;
        }
    }
}
