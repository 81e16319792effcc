/*
 * Detail screen for a siren channel: seven image buttons pick a siren or mute, the choice is sent
 * over the network, and the header icon and status text show alarm on or off. Views are looked up
 * in onCreateView, then onActivityCreated sizes them, attaches the event log, hides sections by
 * the channel's functype and binds click handlers, so the other methods assume onCreateView has
 * run. SirenClickListener instances call back into resetIcons, setSirenIcon, sendSirenSelection
 * and updateAlarmStatus and write selectedSiren. While the fragment is resumed, a local broadcast
 * receiver refreshes the alarm status for the matching device and channel.
 */
package app.sensor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Defined.Channel;
import alnenix.com.Main.Defined.EventLogger;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.LoggerListView;
import app.network.NetworkManager;

import java.util.LinkedList;

public class SirenSensorFragment extends SensorDetailFragment {
	/**
	 * Buttons 0 to 6, filled from sirenIds in onCreateView; index 6 is the siren_mute view.
	 */
	private ImageView[] sirenButtons = new ImageView[7];
	private LinearLayout roomRow, sensorRow, eventHeader, infoHeader, configHeader, sensorRow2, notificationHeader;
	private LinearLayout statusLayout,detailLayout,eventLayout,infoLayout,configLayout,notificationLayout;
	private LinearLayout eventDetail,infoDetail,configDetail,notificationDetail;
	private TextView roomLabel,eventLabel,infoLabel,configLabel,notificationLabel;
	private EditText titleEdit;
	
	private LoggerListView eventLogList;
	private ScrollView scrollView;
	private ImageView eventButton,infoButton,configButton,notificationButton;
	
	private CheckBox tamperCheckBox; // tamper notify
	
	/**
	 * whiteIcons, redIcons and sirenIds are parallel: entry i belongs to button i, so all three
	 * must keep seven entries in the same order.
	 */
	final int whiteIcons[] = new int[] {
			R.drawable.ic_siren_1_white, R.drawable.ic_siren_2_white, R.drawable.ic_siren_3_white,
			R.drawable.ic_siren_4_white, R.drawable.ic_siren_5_white, R.drawable.ic_siren_6_white, R.drawable.ic_siren_mute_white
	};
	final int redIcons[] = new int[] {
			R.drawable.ic_siren_1_red, R.drawable.ic_siren_2_red, R.drawable.ic_siren_3_red,
			R.drawable.ic_siren_4_red, R.drawable.ic_siren_5_red, R.drawable.ic_siren_6_red, R.drawable.ic_siren_mute_red
	};
	
	private final int sirenIds[] = new int[] {
			R.id.siren1, R.id.siren2, R.id.siren3, R.id.siren4, R.id.siren5, R.id.siren6, R.id.siren_mute
	};
	
	/**
	 * Index of the selected button, or -1 for none; sendSirenSelection sends it plus one, so -1
	 * becomes 0 and button 2 becomes 3.
	 */
	int selectedSiren = -1;
	
	/**
	 * For functype 1 the title background turns white and most rows and sections are hidden; the
	 * event section also goes when the gateway version is below 2. Any other functype gets the
	 * tamper checkbox set up instead.
	 */
	private void applyFunctionLayout() {
		if (getCurrentSensor().getChannel().functype == 1) {
			titleEdit.setBackgroundColor(Color.WHITE);
			notificationHeader.setVisibility(View.GONE);
			configHeader.setVisibility(View.GONE);
			sensorRow2.setVisibility(View.GONE);
			sensorRow.setVisibility(View.GONE);

			infoHeader.setVisibility(View.GONE);
			statusLayout.setVisibility(View.GONE);
			if(Global_Value.GatewayVersionInt<2) {
				eventHeader.setVisibility(View.GONE);
			}

		} else { // tamper function
			setupTamperCheck();
		}
	}
	
	private void bindClicks() {
		
		for (int i=0; i<7; i++) {
			// Each button gets its own listener holding its index, which is how a click knows
			// which icon and value to use.
			sirenButtons[i].setOnClickListener(new SirenClickListener(this, i));
		}

		setupExpandToggle(infoButton,infoDetail, infoHeader);
		setupExpandToggle(eventButton,eventDetail, eventHeader);

		setupExpandToggle(configButton,configDetail, configHeader);
		setupExpandToggle(notificationButton,notificationDetail, notificationHeader);
		
		// Touching the outer scroll view lets the list's parent intercept touches again, while
		// touching the event log asks its parent not to intercept, so the log scrolls inside the
		// page; both return false so normal handling continues.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    v.findViewById(R.id.listView).getParent().requestDisallowInterceptTouchEvent(false);
		            return false;
			}

		});
		
		eventLogList.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
		});
		
	}
	
	/**
	 * Paints all seven buttons white, done before a clicked button is turned red.
	 */
	final void resetIcons() {
		for (int i=0; i<7; i++) {
			setSirenIcon(i, whiteIcons);
		}
	}
	
	/**
	 * Scales margins, paddings and text sizes to the screen for the buttons, rows, headers and
	 * labels.
	 */
	private void applyLayoutSizes( ) {
		for (int i=0; i<7; i++) {
			HomeUtils.scaleViewMargins(getActivity(), sirenButtons[i]);
		}
		HomeUtils.scaleImagePadding(getActivity(), (ImageView) getView().findViewById(com.zenvivio.libm2m.R.id.icon));
						
		HomeUtils.scaleLayoutPadding(getActivity(), detailLayout);

		HomeUtils.scaleViewMargins(getActivity(), roomRow);
		HomeUtils.scaleViewMargins(getActivity(), sensorRow);

		HomeUtils.scaleViewMargins(getActivity(), this.eventHeader);
		HomeUtils.scaleViewMargins(getActivity(), infoHeader);
		HomeUtils.scaleViewMargins(getActivity(), configHeader);
		HomeUtils.scaleViewMargins(getActivity(), notificationHeader);
						
		// Heights are multiples of HomeUtils.cachedHeight: one unit for each row, three for the
		// event detail, four for the info and config details, one for the notification detail.
		HomeUtils.setViewHeight(roomRow, HomeUtils.cachedHeight);
		HomeUtils.setViewHeight(sensorRow, HomeUtils.cachedHeight);
		HomeUtils.setViewHeight(eventLayout, HomeUtils.cachedHeight);
		HomeUtils.setViewHeight(eventDetail,HomeUtils.cachedHeight*3);
		
		HomeUtils.setViewHeight(infoLayout, HomeUtils.cachedHeight);
		HomeUtils.setViewHeight(infoDetail,HomeUtils.cachedHeight*4);
		
		HomeUtils.setViewHeight(configLayout, HomeUtils.cachedHeight);
		HomeUtils.setViewHeight(configDetail,HomeUtils.cachedHeight*4);
		
		HomeUtils.setViewHeight(notificationLayout, HomeUtils.cachedHeight);
		HomeUtils.setViewHeight(notificationDetail,HomeUtils.cachedHeight);
		
		HomeUtils.scaleTextSize(getActivity(), roomLabel);
		HomeUtils.scaleTextSize(getActivity(), eventLabel);
		HomeUtils.scaleTextSize(getActivity(), infoLabel);
		HomeUtils.scaleTextSize(getActivity(), configLabel);
		HomeUtils.scaleTextSize(getActivity(), notificationLabel);
		
		HomeUtils.scaleTextSize((Context) getActivity(), (TextView) tamperCheckBox);
		
		
		HomeUtils.scaleViewMargins(getActivity(), eventButton);
		HomeUtils.scaleViewMargins(getActivity(), infoButton);
		HomeUtils.scaleViewMargins(getActivity(), configButton);
		HomeUtils.scaleViewMargins(getActivity(), notificationButton);
		
		
	}
	
	/**
	 * Links logger and list both ways: the logger registers the view and the list keeps the
	 * logger.
	 */
	private void registerLogger() {
		EventLogger logger = getCurrentSensor().getLogger();
		logger.registerView(eventLogList);
		eventLogList.setLogger(logger);
	}	
	
	/**
	 * Sets button btn to resources[btn], so the array passed picks the colour. Any exception, such
	 * as an index outside 0 to 6 or a null activity after detach, is only printed.
	 */
	void setSirenIcon(int btn, int[] resources) {
		try {
			sirenButtons[btn].setImageDrawable(getActivity().getResources().getDrawable(resources[btn]));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// expand/collapse toggle for a detail section
	private void setupExpandToggle( ImageView button, final LinearLayout detail,final LinearLayout header) {
		// One-element array so the anonymous listener can change it: 0 means collapsed, 1
		// expanded, so the first click always expands.
		final int[] knob = new int[] { 0 };
		// Both animations are loaded once per section and reused on every click.
		final Animation expand = AnimationUtils.loadAnimation(getActivity(), R.anim.scale2);
		final Animation contract = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clicking the config toggle hides the soft keyboard first.
				if (button == configButton) {
					HomeUtils.hideKeyboard(getActivity(), getView().getWindowToken());
				}

				// Collapse: the header background is cleared at once, but the detail is only set
				// GONE when the contract animation ends.
				if (knob[0] == 1) {
					knob[0] = 0;
					detail.startAnimation(contract);
					header.setBackgroundResource(R.drawable.bg_none);
					
					contract.setAnimationListener(new Animation.AnimationListener() {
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
					// Expand: the detail keeps its space as INVISIBLE during the animation and
					// becomes VISIBLE, with the item header background, only when it ends.
					knob[0] = 1;
					detail.setVisibility(View.INVISIBLE);
					detail.startAnimation(expand);
					
					expand.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									detail.setVisibility(View.VISIBLE);
									header.setBackgroundResource(R.drawable.bg_item_w);
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}
					});
				}
				
				// The arrow follows the new state: g_listr when collapsed, g_listd when expanded.
				button.setImageResource(knob[0] == 0 ? R.drawable.g_listr : R.drawable.g_listd);
			}
		});
	}
	
	public void setupTamperCheck() {
		// Only gateways below version 2 use the checkbox; newer ones hide the notification section
		// instead.
		if(Global_Value.GatewayVersionInt<2) {
			LinkedList<Channel> channelLis = this.getCurrentSensor().getDevice().channels;
			// Checked maps to tampernotify 0 on the device's first channel, unchecked to 1.
			tamperCheckBox.setChecked(channelLis.get(0).tampernotify == 0);

			tamperCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					if (isChecked) {
						getCurrentSensor().getDevice().channels.get(0).tampernotify = 0;
					} else {
						getCurrentSensor().getDevice().channels.get(0).tampernotify = 1;
					}

					// The new value is written to the local channel first, then sent with the
					// device uid.
					NetworkManager.setTamperNotify(getActivity(), getCurrentSensor().getDevice().uid, getCurrentSensor().getDevice().channels.get(0).tampernotify, 0);
				}
			});
		}else{
			this.notificationHeader.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends selectedSiren plus one: a channel switch when functype is not 1, or a system sound for
	 * the device's home_id when it is 1. Example: button 3 selected sends 4; the mute button sends
	 * 0.
	 */
	public void sendSirenSelection() {
		int selection = selectedSiren + 1;
		if (getCurrentSensor().getChannel().functype != 1) {
			NetworkManager.setChannelSwitch(getActivity(), getCurrentSensor().getDevice(), getCurrentSensor().getChannel(), selection, getCurrentSensor().getDevice().home_id);
		}else {
			NetworkManager.setSystemSound(getActivity(), getCurrentSensor().getDevice().home_id, selection);
		}

	}

	public void updateAlarmStatus(Context context, int status) {
		// Status 0 shows alarm off text; any other value, including 5 and 6, shows alarm on.
		String statusString = context.getResources().getString(status == 0 ? R.string.sensor_status_alarm_off : R.string.sensor_status_alarm_on);
		statusText.setText(statusString);
		
		final int[]  siren_animations = {
				R.drawable.g_siren_on01, R.drawable.g_siren_on02
		};
		
		// A new looping two-frame animation, 100 ms per frame, is built on each call.
		AnimationDrawable siren_on_animation = new AnimationDrawable();
		siren_on_animation.addFrame(context.getResources().getDrawable(siren_animations[0]), 100);
		siren_on_animation.addFrame(context.getResources().getDrawable(siren_animations[1]), 100);

		siren_on_animation.setOneShot(false);

		try {
			// 0, 5 and 6 show the static siren icon; other values show the blinking animation.
			// SirenClickListener only passes 0 or 255.
			if (status == 0 || status == 5 || status == 6 ) // static siren icon for 0, 5 and 6
			{
				siren_on_animation.stop();
				iconImage.setImageDrawable(null);
				iconImage.setImageResource(R.drawable.g_siren_on);
			} else {
				if (!siren_on_animation.isRunning()) {
					iconImage.setImageResource(0);
					iconImage.setImageDrawable(siren_on_animation);
					siren_on_animation.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only intents whose uid and chid match this fragment's device and channel update the screen;
	 * missing ids read as 0, and basicvalue becomes the status.
	 */
	private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			int value = extras.getInt("basicvalue");
			int uid = intent.getIntExtra("uid", 0);
			int chid = intent.getIntExtra("chid", 0);
			if (uid == getCurrentSensor().getDevice().uid && chid == getCurrentSensor().getChannel().chid) {
				Resources resources = getActivity().getResources();
				String text = resources.getString(value != 0 ? R.string.sensor_status_alarm_on : R.string.sensor_status_alarm_off);
				updateAlarmStatus(context, value);
				statusText.setText(text);	
			}
		}
	};
	
	/**
	 * Action the receiver listens for; broadcasts must carry it to reach this screen.
	 */
	public static String ACTION_SIREN_STATUS = "SirenSensorFragment";
	
	/**
	 * Runs after onCreateView, so the view fields are bound: sizes first, then the logger, the
	 * functype layout, the initial status from the channel's basicvalue and finally the click
	 * handlers.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		applyLayoutSizes();
		registerLogger();
		
		applyFunctionLayout();
		updateAlarmStatus(getActivity(), getCurrentSensor().getChannel().basicvalue);
		bindClicks();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the siren layout and stores every view the other methods use; the fields stay
		// null until this runs.
		View view = inflater.inflate(R.layout.sensor_fragment_siren, container, false);
		
		roomRow = view.findViewById(R.id.layout1);
		sensorRow = view.findViewById(R.id.layout2);
		eventHeader = (LinearLayout) view.findViewById(R.id.layout3);
		infoHeader = (LinearLayout) view.findViewById(R.id.layout4);
		configHeader = (LinearLayout) view.findViewById(R.id.layout5);
		sensorRow2 = (LinearLayout) view.findViewById(R.id.layout6);
		notificationHeader = (LinearLayout) view.findViewById(R.id.layout8);
		statusLayout=(LinearLayout) view.findViewById(R.id.layout13);
		eventLogList = (LoggerListView) view.findViewById(R.id.listView);
		
		roomLabel = (TextView) view.findViewById(R.id.text_room);
		eventLabel = (TextView) view.findViewById(R.id.text_event);
		infoLabel = (TextView) view.findViewById(R.id.text_info);
		configLabel = (TextView) view.findViewById(R.id.text_config);
		notificationLabel = (TextView) view.findViewById(R.id.text_notification);
		
		titleEdit = (EditText) view.findViewById(R.id.sensor_title);
		
		detailLayout = (LinearLayout) view.findViewById(R.id.detail_layout);
		eventLayout = (LinearLayout) view.findViewById(R.id.layout_event);
		infoLayout = (LinearLayout) view.findViewById(R.id.layout_info);
		configLayout = (LinearLayout) view.findViewById(R.id.layout_config);
		notificationLayout = (LinearLayout) view.findViewById(R.id.layout_notification);
		
		eventDetail = (LinearLayout) view.findViewById(R.id.event_detail);
		infoDetail = (LinearLayout) view.findViewById(R.id.info_detail);
		notificationDetail = (LinearLayout) view.findViewById(R.id.notification_detail);
		configDetail = (LinearLayout) view.findViewById(R.id.config_detail);
		
		eventButton = (ImageView) view.findViewById(R.id.btn_event);
		infoButton = (ImageView) view.findViewById(R.id.btn_info);
		configButton = (ImageView) view.findViewById(R.id.btn_config);
		notificationButton = (ImageView) view.findViewById(R.id.btn_notification);
		
		tamperCheckBox = (CheckBox) view.findViewById(com.zenvivio.libm2m.R.id.checkbox);
		
		// Fills sirenButtons in sirenIds order, so button i matches icon i.
		for (int i=0; i<7; i++) {
			sirenButtons[i] = (ImageView) view.findViewById(sirenIds[i]);
		}
		scrollView=(ScrollView) view.findViewById(com.zenvivio.libm2m.R.id.scrollView);
		
		return view;
	}

	@Override
	public void onPause() {
		// Unregistered on pause, so status broadcasts are ignored while the screen is not resumed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered again on each resume to pair with the unregister in onPause.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, new IntentFilter(ACTION_SIREN_STATUS));
	}
}
