/*
 * Shows and controls one dimmer channel: a 0–99 level on a SeekBar whose progress is one higher,
 * plus a status line, event log and collapsible sections. onCreateView caches the views;
 * onActivityCreated then styles them and wires the logger, bar, listeners and device-specific
 * sections. Dragging the bar updates the label and icon through updateDimmerLevel and sends the
 * level to the device only on release, and local broadcasts update the same views while resumed.
 * Leaving through the previous buttons saves the room and, for a non-zero PAN26 mode, uploads the
 * target type config before dismissing.
 */
package app.sensor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.network.NetworkManager;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Defined.EventLogger;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.Defined.TargetType;
import alnenix.com.Main.Defined.TargetUser;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.DialogHelper;
import alnenix.com.Main.view.LoggerListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getCurrentSensor, dismiss, saveSensorRoom, statusText and the two previous buttons are not
 * declared here and come from SensorDetailFragment.
 */
public class DimmerFragment extends SensorDetailFragment {


	/**
	 * Handles "DimmerSensorFragment_event" broadcasts; event code 4120 is acted on for any device,
	 * while level updates apply only when the extras' uid and chid match this fragment's device
	 * and channel.
	 */
	private BroadcastReceiver eventReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {

            // Reads -1 when the extra is absent; a resulting progress of 0 is raised back to 1 by
            // the bar listener.
            int basicvalue = intent.getIntExtra("value", -1);
            int uid = intent.getIntExtra("uid", 0);
            int chid = intent.getIntExtra("chid", 0);
            Bundle bundleData = intent.getExtras();
            // getInt gives 0 when "event_code" is absent, so such intents fall through to the
            // uid/chid check.
            int event_code = bundleData.getInt("event_code");

            // Resetting to grey on every broadcast means the red overload colour lasts only until
            // the next one.
            statusText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.text_grey));

            // power overload event
            if (event_code == 4120)
            {
                // For code 4120 the log and status text are refreshed, but the bar and stored
                // level are left unchanged.
                loggerList.setLogger(getCurrentSensor().getLogger());
                String message = context.getResources().getString(R.string.event_power_overload);
                statusText9.setText(message);
                statusText.setTextColor(Color.RED);
            }
            else if(uid == getCurrentSensor().getDevice().uid && chid == getCurrentSensor().getChannel().chid)
            {

                // Progress is level plus one, e.g. value 40 gives progress 41; a progress change
                // also runs onProgressChanged, which calls updateDimmerLevel to refresh
                // dimmerLevel and the icon, but never sends anything to the network.
                dimmerBar.setProgress(basicvalue + 1);
                barValue.setText(basicvalue+" %");
                loggerList.setLogger(getCurrentSensor().getLogger());
                statusText9.setText(basicvalue+" %");
            }
		}
	};
	

    private FrameLayout headerLayout2;
    private LinearLayout barLayout3;
    private LinearLayout eventContainer;
    private LinearLayout infoContainer;
    private LinearLayout configContainer;
    private LinearLayout extraLayout;
    private LinearLayout pan26Container;

    private ImageView icon;
    private SeekBar dimmerBar = null;
    private LoggerListView loggerList;
    private TextView barValue;

    private TextView statusText9;
	private TextView roomText;

    private LinearLayout detailLayout;
    private LinearLayout eventRow;
    private LinearLayout infoRow;
    private LinearLayout configRow;
    private LinearLayout pan26Row;
    private LinearLayout eventDetail;
    private LinearLayout infoDetail;
    private LinearLayout configDetail;
    private LinearLayout pan26Detail;

    private ImageView eventButton;
    private ImageView infoButton;
    private ImageView configButton;
    private ImageView pan26Button;

    private TextView eventText;
    private TextView infoText;
    private TextView configText;
    private TextView pan26Text;
    private TextView pan26MessageText;
    private TextView pan26DimmerText;
    private TextView curtainUpText;
    private TextView curtainDownText;
    private LinearLayout pan26DimmerLayout;
    private LinearLayout curtainUpLayout;
    private LinearLayout curtainDownLayout;
    private ScrollView scrollView;
	

    /**
     * Current level 0–99, one less than the bar progress; read from the channel at setup, kept by
     * updateDimmerLevel, and set on release just before it is sent.
     */
    private int dimmerLevel;
    /**
     * Selected PAN26 mode: 0 for the dimmer selector, 1 for curtain up, 2 for curtain down; set by
     * the selectors in setupPan26Controls and mapped to a target type in uploadTargetConfig, which
     * uploads nothing while it stays 0.
     */
    private int pan26Mode = 0;

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // These run after onCreateView, so the cached view fields are set; setupDimmerBar also
        // needs getView() to return the inflated root.
        applyViewStyles2();
        registerLogger();
        setupDimmerBar();
        setupClickListeners();
        hidePan27Sections();
        setupPan26Controls();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.sensor_fragment_dimmer, container, false);
        headerLayout2 = (FrameLayout) rootView.findViewById(R.id.layout1);
        barLayout3 = (LinearLayout) rootView.findViewById(R.id.layout2);
        eventContainer = (LinearLayout) rootView.findViewById(R.id.layout3);
        infoContainer = (LinearLayout) rootView.findViewById(R.id.layout4);
        configContainer = (LinearLayout) rootView.findViewById(R.id.layout5);
        extraLayout = (LinearLayout) rootView.findViewById(R.id.layout6);
        pan26Container = (LinearLayout) rootView.findViewById(R.id.layout15);
        dimmerBar = (SeekBar) rootView.findViewById(R.id.Bar);
        loggerList = (LoggerListView) rootView.findViewById(R.id.listView);
        barValue = (TextView) rootView.findViewById(R.id.bar_value);
        roomText = (TextView) rootView.findViewById(R.id.text_room);
        eventText = (TextView) rootView.findViewById(R.id.text_event);
        infoText = (TextView) rootView.findViewById(R.id.text_info);
        configText = (TextView) rootView.findViewById(R.id.text_config);
        pan26Text = (TextView) rootView.findViewById(R.id.text_pan26);
        pan26MessageText = (TextView) rootView.findViewById(R.id.text_pan26_message);
        pan26DimmerText = (TextView) rootView.findViewById(R.id.text_pan26_dimmer);
        curtainUpText = (TextView) rootView.findViewById(R.id.text_pan26_curtain_up);
        curtainDownText = (TextView) rootView.findViewById(R.id.text_pan26_curtain_down);
        detailLayout = (LinearLayout) rootView.findViewById(R.id.detail_layout);
        eventRow = (LinearLayout) rootView.findViewById(R.id.layout_event);
        infoRow = (LinearLayout) rootView.findViewById(R.id.layout_info);
        configRow = (LinearLayout) rootView.findViewById(R.id.layout_config);
        pan26Row = (LinearLayout) rootView.findViewById(R.id.layout_pan26);
        eventDetail = (LinearLayout) rootView.findViewById(R.id.event_detail);
        infoDetail = (LinearLayout) rootView.findViewById(R.id.info_detail);
        configDetail = (LinearLayout) rootView.findViewById(R.id.config_detail);
        pan26Detail = (LinearLayout) rootView.findViewById(R.id.pan26_detail);
        pan26DimmerLayout = (LinearLayout) rootView.findViewById(R.id.layout_pan26_dimmer);
        curtainUpLayout = (LinearLayout) rootView.findViewById(R.id.layout_pan26_curtain_up);
        curtainDownLayout = (LinearLayout) rootView.findViewById(R.id.layout_pan26_curtain_down);
        eventButton = (ImageView) rootView.findViewById(R.id.btn_event);
        infoButton = (ImageView) rootView.findViewById(R.id.btn_info);
        configButton = (ImageView) rootView.findViewById(R.id.btn_config);
        pan26Button = (ImageView) rootView.findViewById(R.id.btn_pan26);
        // The scroll view and icon are looked up with IDs from the library's R class rather than
        // the app's.
        scrollView = (ScrollView) rootView.findViewById(com.zenvivio.libm2m.R.id.scrollView);
        statusText9 = (TextView) rootView.findViewById(R.id.status);
        icon = (ImageView) rootView.findViewById(com.zenvivio.libm2m.R.id.icon);
		return rootView;
	}
	
    private void setupPan26Controls() {
        // The PAN26 container starts hidden in both branches; only PAN26 devices get the selector
        // listeners, with the dimmer selector highlighted to match pan26Mode's initial 0.
        if (getCurrentSensor().getDevice().isPan26) {
            pan26Container.setVisibility(View.GONE);
            pan26DimmerText.setBackgroundResource(R.drawable.bg_yellow);
            pan26DimmerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pan26Mode = 0;
                    // Each selector clears all three highlights before marking itself, so only the
                    // chosen mode stays yellow.
                    resetModeHighlights();
                    pan26DimmerText.setBackgroundResource(R.drawable.bg_yellow);
                }
            });
            curtainUpLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pan26Mode = 1;
                    resetModeHighlights();
                    curtainUpText.setBackgroundResource(R.drawable.bg_yellow);
                }
            });
            curtainDownLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pan26Mode = 2;
                    resetModeHighlights();
                    curtainDownText.setBackgroundResource(R.drawable.bg_yellow);
                }
            });
        } else {
            pan26Container.setVisibility(View.GONE);
        }
	}

    private void hidePan27Sections() {
        // Devices on a "PAN27" interface lose the info, config and extra sections; the event
        // section stays.
        if (getCurrentSensor().getInterface().home_id.equals("PAN27")) {
            infoContainer.setVisibility(View.GONE);
            configContainer.setVisibility(View.GONE);
            extraLayout.setVisibility(View.GONE);
        }
    }

    private void resetModeHighlights() {
        pan26DimmerText.setBackgroundResource(R.drawable.bg_edittext_gray);
        curtainUpText.setBackgroundResource(R.drawable.bg_edittext_gray);
        curtainDownText.setBackgroundResource(R.drawable.bg_edittext_gray);
    }

    private void setupClickListeners() {
        setupExpandToggle(infoButton, infoDetail, infoContainer);
        setupExpandToggle(eventButton, eventDetail, eventContainer);
        setupExpandToggle(configButton, configDetail, configContainer);
        setupExpandToggle(pan26Button, pan26Detail, pan26Container);

        // The scroll view lets the log list's parent intercept again, while the log list stops its
        // parent from intercepting so the list can scroll inside the ScrollView; both return false
        // so normal touch handling still runs.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.findViewById(R.id.listView).getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        loggerList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // With the gateway lock flag at 1 only the locked dialog appears, and nothing is saved,
        // uploaded or dismissed.
        previousButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Global_Value.gEnableLock ==1) {
                    DialogHelper.showGatewayLockedDialog(getActivity());
                    return;
                }
                saveSensorRoom();
                // uploadTargetConfig reads getActivity() and getCurrentSensor(), so it runs before
                // dismiss().
                uploadTargetConfig();
                dismiss();
            }
        });

        previousLandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Global_Value.gEnableLock ==1) {
                    DialogHelper.showGatewayLockedDialog(getActivity());
                    return;
                }
                // Same sequence as the portrait handler above, for the landscape button.
                saveSensorRoom();
                uploadTargetConfig();
                dismiss();
            }
        });
    }

    private void applyViewStyles2() {
        HomeUtils.scaleLayoutPadding(getActivity(), detailLayout);
        HomeUtils.scaleViewMargins(getActivity(), headerLayout2);
        HomeUtils.scaleViewMargins(getActivity(), barLayout3);
        HomeUtils.scaleViewMargins(getActivity(), eventContainer);
        HomeUtils.scaleViewMargins(getActivity(), infoContainer);
        HomeUtils.scaleViewMargins(getActivity(), configContainer);
        HomeUtils.scaleViewMargins(getActivity(), pan26Container);
        // Heights are multiples of HomeUtils.cachedHeight: headers and rows one unit, event detail
        // three, info and config detail four, PAN26 detail two; e.g. with cachedHeight 120 the
        // info detail is 480.
        HomeUtils.setViewHeight(headerLayout2, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(barLayout3, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(eventRow, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(eventDetail, HomeUtils.cachedHeight * 3);
        HomeUtils.setViewHeight(infoRow, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(infoDetail, HomeUtils.cachedHeight * 4);
        HomeUtils.setViewHeight(configRow, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(pan26Row, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(configDetail, HomeUtils.cachedHeight * 4);
        HomeUtils.setViewHeight(pan26Detail, HomeUtils.cachedHeight * 2);
        HomeUtils.scaleTextSize(getActivity(), barValue);
        HomeUtils.scaleTextSize(getActivity(), roomText);
        HomeUtils.scaleTextSize(getActivity(), eventText);
        HomeUtils.scaleTextSize(getActivity(), infoText);
        HomeUtils.scaleTextSize(getActivity(), configText);
        HomeUtils.scaleTextSize(getActivity(), pan26Text);
        HomeUtils.scaleTextSize(getActivity(), pan26MessageText);
        HomeUtils.scaleTextSize(getActivity(), pan26DimmerText);
        HomeUtils.scaleTextSize(getActivity(), curtainUpText);
        HomeUtils.scaleTextSize(getActivity(), curtainDownText);
        HomeUtils.scaleViewMargins(getActivity(), eventButton);
        HomeUtils.scaleViewMargins(getActivity(), infoButton);
        HomeUtils.scaleViewMargins(getActivity(), configButton);
        HomeUtils.scaleViewMargins(getActivity(), pan26Button);
        HomeUtils.scaleViewMargins(getActivity(), pan26DimmerLayout);
        HomeUtils.scaleViewMargins(getActivity(), curtainUpLayout);
        HomeUtils.scaleViewMargins(getActivity(), curtainDownLayout);
        HomeUtils.scaleViewHeight(getActivity(), pan26DimmerLayout);
        HomeUtils.scaleViewHeight(getActivity(), curtainUpLayout);
        HomeUtils.scaleViewHeight(getActivity(), curtainDownLayout);
	}
	
	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(eventReceiver);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The action string must match what senders broadcast; registering here pairs with the
		// unregistration in onPause so events arrive only while resumed.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(eventReceiver, new IntentFilter("DimmerSensorFragment_event") );
	}

    private void registerLogger() {
        // The list is both registered with the sensor's EventLogger and given it as its data
        // source; the receiver rebinds the same logger after each event.
        EventLogger event = getCurrentSensor().getLogger();
        event.registerView(loggerList);
        loggerList.setLogger(event);
	}

	private void setupDimmerBar() {
		// Max 100 with progress = level + 1 yields levels 0–99; a progress of 0 is never kept
		// because the listener raises it to 1.
		dimmerBar.setMax(100);
		dimmerLevel = getCurrentSensor().getChannel().basicvalue;
		// The stored level is applied after the first layout pass, and the listener removes itself
		// so this runs once; the removal method used is deprecated, hence the suppression.
		getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {			
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				updateDimmerLevel(dimmerLevel);
				getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		
		
        dimmerBar.setOnSeekBarChangeListener(
            new SeekBar.OnSeekBarChangeListener() {

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Raising the progress to 1 re-enters this callback with progress 1, so the
                    // label and icon end at level 0.
                    if (seekBar.getProgress() < 1) {
                        seekBar.setProgress(1);
                    }
                    updateDimmerLevel(seekBar.getProgress() - 1);

                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (seekBar.getProgress() < 1) {
                        seekBar.setProgress(1);
                    }
                    // Only release sends to the device: letting go at progress 50 sends level 49
                    // with the device's home_id, while drag steps before that only update the
                    // views.
                    dimmerLevel = seekBar.getProgress() - 1;
                    NetworkManager.setChannelSwitch(getActivity(), getCurrentSensor().getDevice(), getCurrentSensor().getChannel(), dimmerLevel, getCurrentSensor().getDevice().home_id);
                    updateDimmerLevel(dimmerLevel);
                }
            }
        );
	}

    private void setupExpandToggle(ImageView button, LinearLayout detail, LinearLayout container) {
        // A one-element array lets the anonymous listener change the flag; each toggle keeps its
        // own state, starting collapsed, and reuses the two animations loaded once here.
        int[] isShowing = {0};
        final Animation show = AnimationUtils.loadAnimation(getActivity(), R.anim.scale2);
        final Animation hide = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the config toggle hides the soft keyboard, using the fragment view's window
                // token.
                if (button == configButton) {
                    HomeUtils.hideKeyboard(getActivity(), getView().getWindowToken());
                }

                // Collapsing clears the background at once and sets GONE after the hide animation;
                // expanding keeps the detail INVISIBLE during the show animation, then makes it
                // VISIBLE with the item background.
                if (isShowing[0] == 1) {
                    isShowing[0] = 0;
                    detail.startAnimation(hide);
                    container.setBackgroundResource(R.drawable.bg_none);
                    hide.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            detail.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                } else {
                    isShowing[0] = 1;
                    detail.setVisibility(View.INVISIBLE);
                    detail.startAnimation(show);
                    show.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            detail.setVisibility(View.VISIBLE);
                            container.setBackgroundResource(R.drawable.bg_item_w);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }
                // The arrow reflects the new state: g_listr when collapsed, g_listd when expanded.
                if (isShowing[0] == 0) {
                    button.setImageResource(R.drawable.g_listr);
                } else {
                    button.setImageResource(R.drawable.g_listd);
                }
            }
        });
    }

	public void uploadTargetConfig() {
        // map the selected PAN26 mode to its target type
        int type = 0;
        // Modes 0, 1 and 2 map to types 24, 26 and 101; any other mode leaves type 0.
        switch(pan26Mode) {
            case 0:
                type = 24;
                break;
            case 1:
                type = 26;
                break;
            case 2:
                type = 101;
                break;
        }

        // Mode 0 uploads nothing; gateways below version 2 get the type through two direct calls,
        // newer ones get the whole configuration as one JSON object.
        if (pan26Mode != 0) {
            if (Global_Value.GatewayVersionInt < 2) {
                NetworkManager.setControlType(getActivity(), getCurrentSensor().getDevice().uid, getCurrentSensor().getChannel().chid, type);
                NetworkManager.setFunctionType(getActivity(), getCurrentSensor().getDevice().uid, getCurrentSensor().getChannel().chid, type);
            } else {

                TargetType targetType = new TargetType();
                // The key is home_id.uid.chid, e.g. home_id "H1", uid 5, chid 2 gives "H1.5.2";
                // the entry is appended to the shared targetTypes list, which is then sent in full
                // below.
                targetType.key = getCurrentSensor().getInterface().home_id + "." + (String.format("%d.%d", getCurrentSensor().getDevice().uid, getCurrentSensor().getChannel().chid));
                targetType.type = type;
                Global_Value.targetTypes.add(targetType);

                try {
                    JSONObject AllJson = new JSONObject();

                    JSONArray targetDatasJsonObject = new JSONArray();
                    for (int i = 0; i < Global_Value.sensors.size(); i++) {
                        // Sensors whose channel functype is 1 are left out of targetDatas.
                        if(Global_Value.sensors.get(i).getChannel().functype == 1)
                            continue;

                        JSONObject j = new JSONObject();
                        Sensor sensor = Global_Value.sensors.get(i);
                        j.put("key",sensor.getTargetData().key);
                        String _icon_name = "";
                        if (!sensor.getTargetData().icon_name.equals("")){
                            // Keeps the first three underscore-separated parts plus a trailing
                            // underscore, e.g. "a_b_c_d" becomes "a_b_c_"; a name with fewer than
                            // three parts throws, and the catch below then skips the upload.
                            String is [] = sensor.getTargetData().icon_name.split("_");
                            _icon_name = is[0] + "_" + is[1] + "_" + is[2] + "_";
                        }

                        j.put("icon_name",_icon_name);
                        targetDatasJsonObject.put(j);
                    }
                    AllJson.put("targetDatas", targetDatasJsonObject);

                    JSONArray targetScenesJsonObject = new JSONArray();
                    for (int i = 0; i < Global_Value.sceneInfos.size(); i++) {
                        JSONObject j = new JSONObject();
                        j.put("title",Global_Value.sceneInfos.get(i).title);
                        targetScenesJsonObject.put(j);
                    }
                    AllJson.put("targetScenes", targetScenesJsonObject);

                    JSONArray targetTypesJsonObject = new JSONArray();
                    for (int i = 0; i < Global_Value.targetTypes.size(); i++) {
                        JSONObject j = new JSONObject();
                        j.put("key",Global_Value.targetTypes.get(i).key);
                        j.put("type",Global_Value.targetTypes.get(i).type);
                        targetTypesJsonObject.put(j);
                    }
                    AllJson.put("targetTypes", targetTypesJsonObject);

                    JSONArray targetUsersJsonObject = new JSONArray();
                    for (int i = 0; i < Global_Value.targetUsers.size(); i++) {
                        // Each user is written with account, password and string arrays of rooms,
                        // scenes and macros.
                        TargetUser targetUser = Global_Value.targetUsers.get(i);
                        JSONObject j = new JSONObject();
                        j.put( "account", targetUser.account);
                        j.put( "password", targetUser.password);

                        JSONArray u = new JSONArray();
                        for (String s : targetUser.rooms)
                            u.put(s);
                        j.put( "rooms", u);

                        u = new JSONArray();
                        for (String s : targetUser.scenes)
                            u.put(s);
                        j.put( "scenes", u);

                        u = new JSONArray();
                        for (String s : targetUser.macros)
                            u.put(s);
                        j.put( "macros", u);

                        targetUsersJsonObject.put(j);
                    }
                    AllJson.put("targetUsers", targetUsersJsonObject);

                    // Reached only if every section serialized without an exception; otherwise the
                    // stack trace is printed and nothing is sent, though the new targetTypes entry
                    // stays in the list.
                    NetworkManager.setAllJson(getActivity(), AllJson);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
	}

    public void updateDimmerLevel(int level){

		// Only the upper bound is clamped: 150 becomes 99, giving progress 100 and the full-level
		// icon.
		if(level>99) level=99;

        // Setting the progress can trigger onProgressChanged, which calls this method again with
        // the same level.
        dimmerBar.setProgress(level + 1);
        barValue.setText(level+" %");

        dimmerLevel = level;

        // Level 0 shows dimmer01, 99 shows dimmer03, and levels 1–98 show dimmer02.
        if (level == 0) {
            icon.setImageResource(R.drawable.g_lighting_dimmer01);
        } else if (level >= 99) {
            icon.setImageResource(R.drawable.g_lighting_dimmer03);
        } else {
            icon.setImageResource(R.drawable.g_lighting_dimmer02);
        }
    }
}
