/*
 * Shows and edits one curtain channel: a 0–99 level slider that sends positions to the gateway, an
 * event log, an icon chooser, expandable setting panels, and travel-time and mode controls
 * specific to PAN26 and PAN27 devices. onCreateView only looks up views, and onActivityCreated
 * then sizes the panels, binds the logger and icon, and wires the controls in a fixed order.
 * onResume and onPause add and remove two local broadcast receivers that push live level and
 * distance updates into the views. Leaving through either back control calls saveSensorRoom,
 * saveSettings and saveTargetType, unless the gateway is locked.
 */
package app.sensor.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurtainSensorFragment extends SensorDetailFragment {
	/**
	 * Also used as the broadcast action that commandReceiver2 listens for, so renaming it changes
	 * which broadcasts reach this screen.
	 */
	public static String TAG = "CurtainSensorFragment";
	private LinearLayout detailLayout;
    private FrameLayout detailFrame;
    private LinearLayout mainPanel;
    private LinearLayout curtainPanel;
    private LinearLayout eventPanel;
    private LinearLayout distancePanel;
    private LinearLayout curtainSettingPanel;
    private LinearLayout pan26Panel;
    private LinearLayout pan27HiddenPanel;
    private LinearLayout eventDetailLayout;
    private LinearLayout curtainSettingDetailLayout;    
    private LinearLayout curtainLogicLayout;
    private LinearLayout infoDetailLayout2;
    private LinearLayout configDetailLayout;    
    private LinearLayout pan26DetailLayout;
    private LinearLayout pan26DimmerLayout;
    private LinearLayout pan26CurtainUpLayout;
    private LinearLayout pan26CurtainDownLayout;    
    private LinearLayout eventLayout;
    private LinearLayout curtainSettingLayout;
    private LinearLayout infoLayout;
    private LinearLayout configLayout;
    private LinearLayout pan26Layout;
    private SeekBar levelBar = null;
    private TextView statusText3;
    private LoggerListView loggerList;
    private CheckBox curtainLogicCheckBox;
    private EditText titleEdit;
    private EditText distanceEdit;
    private ImageView iconView;
    private ImageView eventButton;
    private ImageView curtainSettingButton;
    private ImageView infoButton;
    private ImageView configButton;
    private ImageView pan26Button;
    private ImageView stopButton;
    private TextView barValueText; 
    private TextView roomText;
    private TextView eventText;
    private TextView infoText;
    private TextView configText;
    private TextView curtainSettingText;
    private TextView distanceText;
    private TextView pan26MessageText;
    private TextView pan26DimmerText;
    private TextView pan26CurtainUpText;
    private TextView pan26CurtainDownText;    
    private TextView pan26Text;
    private TextView confirmText;    
    /**
     * Last level shown on the slider, kept in 0..99 by setLevel; onStopTrackingTouch overwrites it
     * with the value it sends.
     */
    private int level;
    private ScrollView scrollView;
    /**
     * 儲存Icon圖片名稱，用來記錄是否有改變
     */
    private String savedIconName;
	/**
	 * Kept so the icon grid's click handlers can close the dialog that showIconChooser opened.
	 */
	private AlertDialog iconDialog;
	/**
	 * Selected PAN26 mode: 0, 1 or 2, set by the three PAN26 option rows and read by
	 * saveTargetType. It starts at 1, which matches the curtain-up row that setupPan26 highlights
	 * first.
	 */
	private int mode = 1;
    /**
     * Receives "curtain_event" broadcasts and applies them only when uid and chid match this
     * screen's channel, so updates for other channels are ignored.
     */
    private BroadcastReceiver levelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// A missing "value" extra yields -1, and that still passes through setLevel below.
        	int value = intent.getIntExtra("value", -1);
        	int uid = intent.getIntExtra("uid", 0);
        	int chid = intent.getIntExtra("chid", 0);
        	if(uid==getCurrentSensor().getDevice().uid && chid==getCurrentSensor().getChannel().chid){
        		// setLevel moves the slider and text and redraws the icon; the logger list is then
        		// rebound so the new event shows up.
        		setLevel(value);
				loggerList.setLogger(
						getCurrentSensor().getLogger());
				// Values above 99 show as "99%" (no space); anything else shows as the number
				// followed by " %", for example 42 gives "42 %".
				statusText3.setText(
						value>99?"99%":String.valueOf(value)+" %");
        	}
        }
    };   
    /**
     * Receives broadcasts sent with the TAG action; only command 56 is handled, and it reloads the
     * travel-time value into the distance box.
     */
    private BroadcastReceiver commandReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int cmd = intent.getIntExtra("cmd", 0);
            switch(cmd){
            case 56:
				try {
					// curtain_sec is indexed by chid-1 because channel ids start at 1; an
					// out-of-range chid or missing pan27Info throws and is caught below.
					int distance = getCurrentSensor().getDevice().pan27Info.curtain_sec[getCurrentSensor().getChannel().chid-1];			
					distanceEdit.setText(String.valueOf(distance));
					// Places the cursor after the last digit so typing continues at the end.
					distanceEdit.setSelection(distanceEdit.getText().toString().length());
				} catch (Exception e) {
					// Any failure is only printed; the distance box keeps its old text.
					e.printStackTrace();
				}
            }
        }
    };


	/**
	 * Pushes the icon choice to the gateway, but only if the icon tag differs from the name
	 * bindIcon recorded; otherwise nothing is sent.
	 */
	private void saveSettings() {
		// Update modified data
		String newIconName = (String) iconView.getTag();
		if (!newIconName.equals(savedIconName)) {
			// Every entry in the global sensor list that matches the current sensor gets the new
			// icon name, not just the first match.
			for (Sensor sensor : Global_Value.sensors) {	
				if (sensor.isTheSameSensor(getCurrentSensor())) {
					sensor.getTargetData().icon_name = newIconName;
			
				}
			}
			
			// Save to JSON
			try {
				// The whole user-data document is rebuilt from the global lists on each save, so
				// the payload sent below carries every sensor, scene, type and user, not just this
				// one.
				JSONObject setting = new JSONObject();
				JSONArray JtargetDatas = new JSONArray();
				String icon_name = "";
				for (int i=0;i<Global_Value.sensors.size();i++) {	
					// Sensors whose channel functype is 1 are left out of targetDatas.
					if(!(Global_Value.sensors.get(i).getChannel().functype == 1)){
						JSONObject tmp = new JSONObject();
						Sensor sensor = Global_Value.sensors.get(i);
						tmp.put("key", sensor.getTargetData().key);
						if(!sensor.getTargetData().icon_name.equals("")){
							// The stored name is cut to its first three underscore parts plus a
							// trailing underscore, e.g. "g_curtain_1_2" becomes "g_curtain_1_". A
							// name with fewer than three parts throws here, the catch below
							// swallows it, and nothing is sent.
							String[] res1 = sensor.getTargetData().icon_name.split("_");									
							icon_name = res1[0]+"_"+res1[1]+"_"+res1[2]+"_";
						}else{
							// Resetting here matters because icon_name is declared outside the
							// loop and would otherwise carry the previous sensor's value.
							icon_name = "";
						}
						tmp.put("icon_name", icon_name);
						JtargetDatas.put(tmp);
					}
				}
				setting.put("targetDatas", JtargetDatas);
				
				JSONArray JtargetScenes = new JSONArray();
				for (int i=0;i<Global_Value.sceneInfos.size();i++) {
					JSONObject tmp = new JSONObject();
					tmp.put("title", Global_Value.sceneInfos.get(i).title);
					JtargetScenes.put(tmp);
				}
				setting.put("targetScenes", JtargetScenes);
				// The targetTypes section is added only when GatewayVersionInt is at least 2.
				if(Global_Value.GatewayVersionInt>=2){
					JSONArray JTargetType = new JSONArray();
					for (int i=0;i<Global_Value.targetTypes.size();i++) {
						JSONObject tmp = new JSONObject();
						tmp.put("key", Global_Value.targetTypes.get(i).key);
						tmp.put("type", Global_Value.targetTypes.get(i).type);
						JTargetType.put(tmp);
					}
					setting.put("targetTypes", JTargetType);
				}
				
				// Each user becomes an object with account, password and three string arrays
				// copied in order from rooms, scenes and macros.
				JSONArray JtargetUsers = new JSONArray();
				for (int i=0;i<Global_Value.targetUsers.size();i++) {
					TargetUser user = Global_Value.targetUsers.get(i);
					JSONObject tmp = new JSONObject();
					tmp.put("account", user.account);
					tmp.put("password", user.password);
					JSONArray rooms = new JSONArray();
					for (String s : user.rooms){ 
						rooms.put(s);
					}
					tmp.put("rooms", rooms);
					JSONArray scenes = new JSONArray();
					for (String s : user.scenes){ 
						scenes.put(s);
					}
					tmp.put("scenes", scenes);
					JSONArray macros = new JSONArray();
					for (String s : user.macros){ 
						macros.put(s);
					}
					tmp.put("macros", macros);
					JtargetUsers.put(tmp);
				}
				setting.put("targetUsers", JtargetUsers);
				// Reached only if every step above succeeded; any exception skips the send.
				NetworkManager.setUserData(getActivity(), setting);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the current icon and records its name twice: as the view tag, which the chooser and
	 * updateIconImage change, and in savedIconName, which saveSettings compares against.
	 */
	private void bindIcon() {
        iconView.setImageResource(getCurrentSensor().getSensorView().getIconResource());
        iconView.setTag(getCurrentSensor().getTargetData().icon_name);
        savedIconName = getCurrentSensor().getTargetData().icon_name;
        iconView.setBackgroundResource(R.drawable.bg_edittext_gray);
        iconView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showIconChooser();
			}
		});
	}
	/**
	 * Reconfigures the screen for PAN27 devices. For uid 0x101 or any uid from 0x401 up, the level
	 * and setting panels are swapped for the travel-time box; other PAN27 uids only have those
	 * panels hidden. Non-PAN27 devices are left untouched.
	 */
	public void setupPan27(){
		
		if(getCurrentSensor().getInterface().home_id.equals("PAN27")
				&& (((getCurrentSensor().getDevice().uid == 0x101)||
					(getCurrentSensor().getDevice().uid >= 0x401)))){
			curtainSettingPanel.setVisibility(View.GONE);
			curtainPanel.setVisibility(View.GONE);
			pan27HiddenPanel.setVisibility(View.GONE);
			distancePanel.setVisibility(View.VISIBLE);
			
			// Fills the box from the device's per-channel travel times, using chid-1 as the index
			// because channel ids start at 1.
			int distance = getCurrentSensor().getDevice().pan27Info.curtain_sec[getCurrentSensor().getChannel().chid-1];			
			distanceEdit.setText(String.valueOf(distance));
			distanceEdit.setSelection(distanceEdit.getText().toString().length());
			
			// This replaces any confirm listener setupPan26 attached, because setupPan27 runs
			// after it in onActivityCreated.
			confirmText.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					if(distanceEdit.getText().toString().equals("") == false){						
						int size = Integer.parseInt(distanceEdit.getText().toString());
						// The box is clamped to 1..100 before sending, e.g. 150 becomes 100 and 0
						// becomes 1. An empty box sends nothing.
						if(size>100){
							distanceEdit.setText(String.valueOf(100));
							distanceEdit.setSelection(distanceEdit.getText().toString().length());
						}if(size<1){
							distanceEdit.setText(String.valueOf(1));
							distanceEdit.setSelection(distanceEdit.getText().toString().length());
						}
						// Only uids exactly 0x101 and 0x401 use setCurtainTime; higher uids such
						// as 0x402 use setPan26CurtainTime.
						if((getCurrentSensor().getDevice().uid == 0x101)||(getCurrentSensor().getDevice().uid == 0x401)){
							// The value is parsed again from the box text, so the clamped number
							// is what gets sent, not the raw input.
							NetworkManager.setCurtainTime(getActivity(), getCurrentSensor(), Integer.parseInt(distanceEdit.getText().toString()));
						}else{
							NetworkManager.setPan26CurtainTime(getActivity(), getCurrentSensor(), Integer.parseInt(distanceEdit.getText().toString()));
						}
					}
				}
			});
			
		}else if(getCurrentSensor().getInterface().home_id.equals("PAN27")){
			curtainSettingPanel.setVisibility(View.GONE);
			curtainPanel.setVisibility(View.GONE);
			pan27HiddenPanel.setVisibility(View.GONE);
		}
	}   
    /**
     * The logger gets a reference to the list view through registerView, and the list is filled
     * from the same logger.
     */
    private void bindLogger() {
		final EventLogger logger = getCurrentSensor().getLogger();
		logger.registerView(loggerList);		
		loggerList.setLogger(logger);
	}
    /**
     * Chooses what the stop button sends. PAN27 and PAN26 devices get 255; every other device gets
     * 103. For the second group the button stays as the layout defines it, unless the first check
     * below made it visible.
     */
    private void setupStopButton() {
        // Applies only when GatewayVersionInt is below 2, and the if has no braces, so only the
        // next line depends on it.
        if((getCurrentSensor().getInterface().home_id.equals("PAN27") ||
    			getCurrentSensor().getDevice().Manufacture_ID == 0x013C) && Global_Value.GatewayVersionInt < 2)
        stopButton.setVisibility(View.VISIBLE);
        if(getCurrentSensor().getInterface().home_id.equals("PAN27") ||
        		getCurrentSensor().getDevice().isPan26){
        	stopButton.setVisibility(View.VISIBLE);
        	stopButton.setOnClickListener(new View.OnClickListener(){
        		@Override
        		public void onClick(View v){    					
					if(Global_Value.GatewayVersionInt >= 2){
						if(getCurrentSensor().getDevice().isPan26){
							
						}	
					}
    				// Sent the same way for every gateway version; the version check above changes
    				// nothing.
    				NetworkManager.setChannelSwitch(getActivity(),
    				getCurrentSensor().getDevice(),
    				getCurrentSensor().getChannel(), 255, 
    				getCurrentSensor().getDevice().home_id );
    			}
    		});
        }else{
	        stopButton.setOnClickListener(new View.OnClickListener(){
	    		public void onClick(View v){
	    			NetworkManager.setChannelSwitch(getActivity(),
					getCurrentSensor().getDevice(),
					getCurrentSensor().getChannel(), 103, 
					getCurrentSensor().getDevice().home_id );
	    		}
	    	});
        }
    }
    private void setupCurtainLogic() {
    	// Called before setupListeners attaches the checkbox listener, so this initial setChecked
    	// does not send anything to the gateway.
    	curtainLogicCheckBox.setChecked(getCurrentSensor().getChannel().curtain_logic==1);
    }

	/**
	 * The bar runs 0..100 and maps to levels 0..99 through an offset of one: progress p means
	 * level p-1. Progress 0 is pushed back to 1, so the lowest level is 0 and the highest is 99.
	 */
	private void setupLevelBar() {
		levelBar.setMax(100);
		// Read here but drawn later, because the bar has to be laid out before setProgress is
		// applied.
		level = getCurrentSensor().getChannel().basicvalue;

		getView().getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				setLevel(level);
				// The listener removes itself, so the initial level is drawn only once, after the
				// first layout pass.
				getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		levelBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			// Only updates the text and icon while dragging; nothing goes to the gateway until the
			// finger lifts. setLevel(p-1) sets the progress back to the same p.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(seekBar.getProgress()<1){
    				seekBar.setProgress(1);
    			}
				setLevel(seekBar.getProgress()-1);
			}
			// Sends the released position, e.g. progress 51 sends level 50, then redraws with the
			// same value.
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(seekBar.getProgress()<1){
    				seekBar.setProgress(1);
    			}
				level = seekBar.getProgress()-1;
				
				NetworkManager.setChannelSwitch(getActivity(),
					getCurrentSensor().getDevice(),
					getCurrentSensor().getChannel(),
					level, 
					getCurrentSensor().getDevice().home_id );
				
				setLevel(level);
			}
		});
	}
	
	/**
	 * For PAN26 devices, shows the mode options and the curtain-logic row, and turns the distance
	 * box into a 1..120 setting that is sent as a switch value offset by 130.
	 */
	private void setupPan26(){
		if(getCurrentSensor().getDevice().isPan26){
			pan26Panel.setVisibility(View.VISIBLE);			
			curtainLogicLayout.setVisibility(View.VISIBLE);			
			// The curtain-up row is highlighted at start because mode starts at 1.
			pan26CurtainUpText.setBackgroundResource(R.drawable.bg_yellow);
			
			// The dimmer row is hidden, so mode 0 cannot be picked from this screen, although its
			// listener is still attached.
			pan26DimmerLayout.setVisibility(View.GONE);
			pan26DimmerLayout.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					// Each option row sets mode, clears all three highlights, then highlights
					// itself, so exactly one row looks selected. The choice reaches the gateway
					// only through saveTargetType when leaving.
					mode = 0;
					resetPan26Buttons();
					pan26DimmerText.setBackgroundResource(R.drawable.bg_yellow);
				}
			});
			pan26CurtainUpLayout.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					mode = 1;
					resetPan26Buttons();
					pan26CurtainUpText.setBackgroundResource(R.drawable.bg_yellow);
				}
			});
			pan26CurtainDownLayout.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					mode = 2;
					resetPan26Buttons();
					pan26CurtainDownText.setBackgroundResource(R.drawable.bg_yellow);
				}
			});
			
			distancePanel.setVisibility(View.VISIBLE);
			// The PAN26 box is prefilled from the channel's sensorvalue, not from pan27Info.
			distanceEdit.setText(String.valueOf(getCurrentSensor().getChannel().sensorvalue));
			distanceEdit.setSelection(distanceEdit.getText().toString().length());
			confirmText.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					if(distanceEdit.getText().toString().equals("") == false){						
						int size = Integer.parseInt(distanceEdit.getText().toString());
						// Clamps the box to 1..120 before sending, e.g. 200 becomes 120.
						if(size>120){
							distanceEdit.setText(String.valueOf(120));
							distanceEdit.setSelection(distanceEdit.getText().toString().length());
						}if(size<1){
							distanceEdit.setText(String.valueOf(1));
							distanceEdit.setSelection(distanceEdit.getText().toString().length());
						}
						if(Global_Value.GatewayVersionInt >= 2){
							// The sent value is the clamped number plus 130, e.g. 30 sends 160 and
							// 120 sends 250. Both branches send the same thing.
							NetworkManager.setChannelSwitch(getActivity(), getCurrentSensor().getDevice(), getCurrentSensor().getChannel(), Integer.parseInt(distanceEdit.getText().toString())+130, getCurrentSensor().getDevice().home_id);
						}else{
							NetworkManager.setChannelSwitch(getActivity(), getCurrentSensor().getDevice(), getCurrentSensor().getChannel(), Integer.parseInt(distanceEdit.getText().toString())+130, getCurrentSensor().getDevice().home_id);
						}
					}
					// Dims the confirm background for 200 ms, then restores full opacity, as click
					// feedback; this runs even when the box is empty.
					confirmText.getBackground().setAlpha(100);
					new CountDownTimer(200, 100) {
						public void onTick(long millisUntilFinished) {
						}
						public void onFinish() {
							confirmText.getBackground().setAlpha(255);
						}
					}.start();
					// Closes the soft keyboard after confirming.
					HomeUtils.hideKeyboard(getActivity(), distanceEdit.getWindowToken());
				}
			});
		}
		// Runs for every device, after the PAN26 branch as well.
		pan26Panel.setVisibility(View.GONE);
	}
    
    /**
	 * 因應裝置大小調整位置
	 */
    private void applyPanelSizes() {
        // Apply panel size
		HomeUtils.scaleLayoutPadding(getActivity(), detailLayout);
		// Apply panel size
		HomeUtils.scaleViewMargins(getActivity(), detailFrame);
        // Apply panel size
        HomeUtils.scaleViewMargins(getActivity(), mainPanel);
		// Apply panel size
        HomeUtils.scaleViewMargins(getActivity(), eventPanel);
		// Apply panel size
        HomeUtils.scaleViewMargins(getActivity(), curtainSettingPanel);
		// Apply panel size
        HomeUtils.scaleViewMargins(getActivity(), curtainPanel);
		// Apply panel size
        HomeUtils.scaleViewMargins(getActivity(), distancePanel);
		// Apply panel size
        HomeUtils.scaleViewMargins(getActivity(), pan26Panel);
        // Apply layout size
        HomeUtils.setViewHeight(detailFrame, HomeUtils.cachedHeight);
        // Apply layout size
        HomeUtils.setViewHeight(mainPanel, HomeUtils.cachedHeight);
        // Apply layout size
        HomeUtils.setViewHeight(eventLayout, HomeUtils.cachedHeight);
        // Apply layout size
        HomeUtils.setViewHeight(curtainSettingLayout, HomeUtils.cachedHeight);
        // Apply layout size
        HomeUtils.setViewHeight(eventDetailLayout, HomeUtils.cachedHeight*3);
		// Apply layout size
        HomeUtils.setViewHeight(curtainSettingDetailLayout, HomeUtils.cachedHeight*(!getCurrentSensor().getDevice().isPan26 ? 1 : 2));
        // Apply layout size
        HomeUtils.setViewHeight(infoLayout, HomeUtils.cachedHeight);
        // Apply layout size
        HomeUtils.setViewHeight(infoDetailLayout2, HomeUtils.cachedHeight*4);
        // Apply layout size
        HomeUtils.setViewHeight(configLayout, HomeUtils.cachedHeight);
		// Apply layout size
        HomeUtils.setViewHeight(pan26Layout, HomeUtils.cachedHeight);
        // Apply layout size
        HomeUtils.setViewHeight(configDetailLayout, HomeUtils.cachedHeight*4);
        // Apply layout size
        HomeUtils.setViewHeight(pan26DetailLayout, HomeUtils.cachedHeight*2);
        // Apply text size
        HomeUtils.scaleTextSize(getActivity(), barValueText);
		// Apply text size
        HomeUtils.scaleTextSize(getActivity(), roomText);
		// Apply text size
        HomeUtils.scaleTextSize(getActivity(), eventText);
		// Apply text size
        HomeUtils.scaleTextSize(getActivity(), infoText);
		// Apply text size
        HomeUtils.scaleTextSize(getActivity(), configText);
		// Apply text size
        HomeUtils.scaleTextSize(getActivity(), curtainSettingText);
		// Apply text size
        HomeUtils.scaleTextSize(getActivity(), confirmText);
		// Apply text size
        HomeUtils.scaleTextSize(getActivity(), distanceText);
		// Apply text size
        HomeUtils.scaleTextSize(getActivity(), pan26MessageText);
		// Apply text size
        HomeUtils.scaleTextSize(getActivity(), pan26DimmerText);
		// Apply text size
        HomeUtils.scaleTextSize(getActivity(), pan26CurtainUpText);
		// Apply text size
        HomeUtils.scaleTextSize(getActivity(), pan26CurtainDownText);
		// Apply text size
        HomeUtils.scaleTextSize(getActivity(), pan26Text);
        // Apply other sizes
        HomeUtils.scaleViewMargins(getActivity(), eventButton);
        // Apply other sizes
        HomeUtils.scaleViewMargins(getActivity(), curtainSettingButton);
        // Apply other sizes
        HomeUtils.scaleViewMargins(getActivity(), infoButton);
        // Apply other sizes
        HomeUtils.scaleViewMargins(getActivity(), configButton);
		// Apply other sizes
        HomeUtils.scaleViewMargins(getActivity(), pan26Button);
		// Apply other sizes
        HomeUtils.scaleViewMargins(getActivity(), titleEdit);
		// Apply other sizes
        HomeUtils.scaleViewMargins(getActivity(), distanceEdit);
		// Apply other sizes
        HomeUtils.scaleViewMargins(getActivity(), pan26DimmerLayout);
        // Apply other sizes
        HomeUtils.scaleViewHeight(getActivity(), distanceEdit);
		// Apply other sizes
        HomeUtils.scaleViewHeight(getActivity(), pan26DimmerLayout);
        // Apply other sizes
        HomeUtils.scaleViewHeight(getActivity(), pan26CurtainUpLayout);
        // Apply other sizes
        HomeUtils.scaleViewHeight(getActivity(), pan26CurtainDownLayout);
		// Apply other sizes
        HomeUtils.scaleViewHeight(getActivity(), confirmText);
    }
    /**
	 * 設定ListView收合時會呼叫到的OnClick事件
	 */
    private void setupListeners() {
    	// Links each header button to the content it shows or hides and to the panel whose
    	// background changes; each call keeps its own open or closed state.
    	setupExpandToggle(infoButton, infoDetailLayout2, curtainSettingPanel);
    	setupExpandToggle(eventButton, eventDetailLayout, eventPanel);
    	setupExpandToggle(curtainSettingButton, curtainSettingDetailLayout, distancePanel);
		setupExpandToggle(configButton, configDetailLayout, curtainPanel);
		setupExpandToggle(pan26Button, pan26DetailLayout, pan26Panel);		
		// Touches on the scroll view let it intercept again; touches on the logger list stop the
		// parent from intercepting, so the list can scroll inside the ScrollView. The listView
		// must be a descendant of the scroll view, or findViewById returns null.
		scrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View listView = v.findViewById(R.id.listView);
				listView.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		loggerList.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		// previousButtonLayout and previousLandButton behave the same way. While the gateway lock
		// flag is 1 a dialog is shown and the screen stays open with nothing saved.
		previousButtonLayout.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Gateway is locked, no update
				if(Global_Value.gEnableLock==1){
					DialogHelper.showGatewayLockedDialog(getActivity());
					return;
				}
				// saveSettings and saveTargetType may each send a full user-data document;
				// saveTargetType runs last, so its copy includes any target type it just added.
				saveSensorRoom();
				saveSettings();
				saveTargetType();
				dismiss();
			}
		});
		previousLandButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Gateway is locked, no update
				if(Global_Value.gEnableLock==1){
					DialogHelper.showGatewayLockedDialog(getActivity());
					return;
				}
				saveSensorRoom();
				saveSettings();
				saveTargetType();
				dismiss();
			}
		});
		// Each toggle writes curtain_logic as 1 or 0 on the shared channel object and sends it
		// right away, not on exit.
		curtainLogicCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				getCurrentSensor().getChannel().curtain_logic = isChecked ? 1 : 0;
				// Send to gateway
		        NetworkManager.setCurtainLogic(getActivity(), getCurrentSensor());
			}
		});
	}
    /**
	 * 點擊圖示換圖
	 */
	private void updateIconImage() {
		// Picks the stopped, up or down picture from the channel's stored basicvalue, not from the
		// level passed to setLevel. An empty icon tag (the default icon) selects the g_curtainNN
		// set; any other tag selects the g_curtain_1_N set.
		int stopImageId;
		int upImageId;
		int downImageId;
		if(iconView.getTag().equals("")){
			stopImageId = HomeUtils.getDrawableId(getActivity(), "g_curtain03", "icon_curtain");
			upImageId = HomeUtils.getDrawableId(getActivity(), "g_curtain02", "icon_curtain");
			downImageId = HomeUtils.getDrawableId(getActivity(), "g_curtain01", "icon_curtain");
		}else{
			stopImageId = HomeUtils.getDrawableId(getActivity(), "g_curtain_1_2", "icon_curtain");
			upImageId = HomeUtils.getDrawableId(getActivity(), "g_curtain_1_1", "icon_curtain");
			downImageId = HomeUtils.getDrawableId(getActivity(), "g_curtain_1_0", "icon_curtain");
		}
		int value = getCurrentSensor().getChannel().basicvalue;
		// Values above 100 are treated as 100, which lands in the last branch.
		if(value>100){
			value=100;
		}
		// At 0 a PAN26 channel with curtain_logic 0 shows the stopped picture; any other channel
		// shows the down picture. Values 1..98 show the up picture, e.g. 50. At 99 and above the
		// PAN26 logic-0 case shows down and every other case shows stopped.
		if(value==0){
			iconView.setImageResource( getCurrentSensor().getDevice().isPan26 && getCurrentSensor().getChannel().curtain_logic == 0 ? 
						stopImageId : downImageId);
		}else if(value<99){
			iconView.setImageResource(upImageId);
		}else{
			iconView.setImageResource(
					getCurrentSensor().getDevice().isPan26 && getCurrentSensor().getChannel().curtain_logic == 0 ? 
					downImageId : stopImageId);
		}
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only looks views up; anything that needs the current sensor or getView() is wired later
		// in onActivityCreated.
		View view = inflater.inflate(R.layout.sensor_fragment_curtain, container, false);
		// Initialize views in XML
		/*
		 * 初始化布局
		 */
		detailFrame = (FrameLayout) view.findViewById(R.id.layout1);
        mainPanel = (LinearLayout) view.findViewById(R.id.layout2);        
        eventPanel = (LinearLayout) view.findViewById(R.id.layout3);        
        curtainSettingPanel = (LinearLayout) view.findViewById(R.id.layout4);        
        curtainPanel = (LinearLayout) view.findViewById(R.id.layout5);        
        pan27HiddenPanel = (LinearLayout) view.findViewById(R.id.layout6);  
        distancePanel = (LinearLayout) view.findViewById(R.id.layout11);
        pan26Panel = (LinearLayout) view.findViewById(R.id.layout15);
        levelBar = (SeekBar) view.findViewById(R.id.Bar);        
        loggerList = (LoggerListView) view.findViewById(R.id.listView);
        barValueText = (TextView) view.findViewById(R.id.bar_value);
        roomText = (TextView) view.findViewById(R.id.text_room);
        eventText = (TextView) view.findViewById(R.id.text_event);
        infoText = (TextView) view.findViewById(R.id.text_info);
        configText = (TextView) view.findViewById(R.id.text_config);
        curtainSettingText = (TextView) view.findViewById(R.id.text_curtain_setting);
        detailLayout = (LinearLayout) view.findViewById(R.id.detail_layout);
        eventLayout = (LinearLayout) view.findViewById(R.id.layout_event);
        curtainSettingLayout = (LinearLayout) view.findViewById(R.id.layout_curtain_setting);
        infoLayout = (LinearLayout) view.findViewById(R.id.layout_info);
        configLayout = (LinearLayout) view.findViewById(R.id.layout_config);
        pan26Layout = (LinearLayout) view.findViewById(R.id.layout_pan26);
        eventDetailLayout = (LinearLayout) view.findViewById(R.id.event_detail);
        curtainSettingDetailLayout = (LinearLayout) view.findViewById(R.id.curtain_setting_detail);        
        curtainLogicLayout = (LinearLayout) view.findViewById(R.id.layout_curtain_logic);        
        infoDetailLayout2 = (LinearLayout) view.findViewById(R.id.info_detail);
        configDetailLayout = (LinearLayout) view.findViewById(R.id.config_detail);
        pan26DetailLayout = (LinearLayout) view.findViewById(R.id.pan26_detail);
        pan26DimmerLayout = (LinearLayout) view.findViewById(R.id.layout_pan26_dimmer);
        pan26CurtainUpLayout = (LinearLayout) view.findViewById(R.id.layout_pan26_curtain_up);
        pan26CurtainDownLayout = (LinearLayout) view.findViewById(R.id.layout_pan26_curtain_down);
        eventButton = (ImageView) view.findViewById(R.id.btn_event);
        curtainSettingButton = (ImageView) view.findViewById(R.id.btn_curtain_setting);
        infoButton = (ImageView) view.findViewById(R.id.btn_info);
        configButton = (ImageView) view.findViewById(R.id.btn_config);
        // These two ids come from a separate R class rather than this app's R.
        scrollView = (ScrollView) view.findViewById(com.zenvivio.libm2m.R.id.scrollView);
        statusText3 = (TextView) view.findViewById(R.id.status);
        distanceText = (TextView) view.findViewById(R.id.text_distance);
        pan26MessageText = (TextView) view.findViewById(R.id.text_pan26_message);
        pan26DimmerText = (TextView) view.findViewById(R.id.text_pan26_dimmer);
        pan26CurtainUpText = (TextView) view.findViewById(R.id.text_pan26_curtain_up);
        pan26CurtainDownText = (TextView) view.findViewById(R.id.text_pan26_curtain_down);        
        pan26Text = (TextView) view.findViewById(R.id.text_pan26);
        confirmText = (TextView) view.findViewById(R.id.btn_confirm);
        iconView = (ImageView) view.findViewById(com.zenvivio.libm2m.R.id.icon);
        stopButton = (ImageView) view.findViewById(R.id.btn_stop);
        pan26Button = (ImageView) view.findViewById(R.id.btn_pan26);
        titleEdit = (EditText) view.findViewById(R.id.sensor_title);
        distanceEdit = (EditText) view.findViewById(R.id.distance_edit);
        curtainLogicCheckBox = (CheckBox) view.findViewById(R.id.chb_curtain_logic);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		applyPanelSizes();
		bindLogger();
		bindIcon();
		setupLevelBar();
		setupCurtainLogic();
		setupListeners();
		setupStopButton();
		setupPan26();
		setupPan27();
	}
	@Override
    public void onResume() {
		super.onResume();
		// Receivers are registered only while the fragment is resumed, so broadcasts sent while it
		// is paused are not applied.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(levelReceiver,
				new IntentFilter("curtain_event"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commandReceiver2,
                new IntentFilter(TAG));
	}
    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(levelReceiver);
        // Both receivers are removed before super.onPause, matching their registration in
        // onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commandReceiver2);
        super.onPause();
    }
    
    
    /**
     * Each call makes its own one-element state array; the array lets the click listener change
     * the state even though captured locals must be final. State 0 is closed and every section
     * starts closed.
     */
    private void setupExpandToggle(
    		final ImageView button, final LinearLayout content, final LinearLayout panel) {
    	final int[] state = { 0 };
    	final Animation animCollapse = AnimationUtils.loadAnimation(getActivity(), R.anim.scale2);
    	final Animation animExpand = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
    	button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the config header closes the keyboard before toggling.
				if(button == configButton){
					HomeUtils.hideKeyboard(getActivity(), getView().getWindowToken());
				}
				
				// Closing: animExpand plays on the content, the panel background is cleared at
				// once, and the content becomes GONE when the animation ends.
				if (state[0] == 1) {
					// Set to collapse
					state[0] = 0;
					final Animation animation = animExpand;
					// Start animation
					content.startAnimation(animExpand);
		    		panel.setBackgroundResource(R.drawable.bg_none);
					// Wait animation finish then collapse
					animation.setAnimationListener(new AnimationListener() {
			            public void onAnimationStart(Animation animation) {}
			            public void onAnimationRepeat(Animation animation) {}
			            public void onAnimationEnd(Animation animation) {
			                content.setVisibility(View.GONE);
			            }
			        });
				}
				else {
					// Set to expand
					state[0] = 1;
					// Opening: the content is made INVISIBLE so it takes space during
					// animCollapse. It becomes VISIBLE and the panel gets its item background only
					// when the animation ends.
					final Animation animation = animCollapse;
					// Make content visible
					content.setVisibility(View.INVISIBLE);
					// Start animation
					content.startAnimation(animCollapse);
			        // Wait animation finish then show
					animation.setAnimationListener(new AnimationListener() {
			            public void onAnimationStart(Animation animation) {}
			            public void onAnimationRepeat(Animation animation) {}
			            public void onAnimationEnd(Animation animation) {
			                content.setVisibility(View.VISIBLE);
			    			panel.setBackgroundResource(R.drawable.bg_item_w);
			            }
			        });
				}
		        // The arrow shows g_listr when closed and g_listd when open, matching the new
		        // state.
		        button.setImageResource(state[0] == 0 ?
		        		R.drawable.g_listr : 
		        		R.drawable.g_listd);
			}
		});
	}
    
    /**
     * Clears all three highlights so the caller can highlight the chosen one alone.
     */
    private void resetPan26Buttons(){
		pan26DimmerText.setBackgroundResource(R.drawable.bg_edittext_gray);
		pan26CurtainUpText.setBackgroundResource(R.drawable.bg_edittext_gray);
		pan26CurtainDownText.setBackgroundResource(R.drawable.bg_edittext_gray);
	}
    /**
     * Mode 1 maps to type 26 but is never sent, so only modes 0 (type 24) and 2 (type 101) change
     * anything. Before gateway version 2 the type is sent as both control type and function type;
     * from version 2 on it is stored as a target type in the user data.
     */
    public void saveTargetType(){
    	int type = 0;
	    	switch(mode){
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
	    	if(mode != 1){
	    		if(Global_Value.GatewayVersionInt < 2){
    				NetworkManager.setControlType(getActivity(), getCurrentSensor().getDevice().uid, getCurrentSensor().getChannel().chid, type);
    				NetworkManager.setFunctionType(getActivity(), getCurrentSensor().getDevice().uid, getCurrentSensor().getChannel().chid, type);
	    		}else{
	    			TargetType inner_data = new TargetType();
					// The key is home_id, uid and chid joined by dots; for example uid 257 and
					// chid 3 give "<home_id>.257.3".
					inner_data.key = getCurrentSensor().getInterface().home_id+"."+String.format("%d.%d",getCurrentSensor().getDevice().uid ,getCurrentSensor().getChannel().chid);
					inner_data.type = type;
					// Appended without removing any earlier entry with the same key, so each save
					// in mode 0 or 2 adds another entry to the global list.
					Global_Value.targetTypes.add(inner_data);
					//json TargetType
					try {
						JSONObject setting = new JSONObject();
						//targetDatas
						JSONArray JtargetDatas = new JSONArray();
						String icon_name = "";
						for (int i=0;i<Global_Value.sensors.size();i++) {	
							// Same targetDatas rules as saveSettings: functype 1 is skipped, icon
							// names are cut to three parts plus an underscore, and a shorter name
							// aborts the whole send through the catch.
							if(!(Global_Value.sensors.get(i).getChannel().functype == 1)){
								JSONObject tmp = new JSONObject();
								Sensor sensor = Global_Value.sensors.get(i);
								tmp.put("key", sensor.getTargetData().key);
								if(!sensor.getTargetData().icon_name.equals("")){
									String[] res1 = sensor.getTargetData().icon_name.split("_");									
									icon_name = res1[0]+"_"+res1[1]+"_"+res1[2]+"_";
								}else{
									icon_name = "";
								}
								tmp.put("icon_name", icon_name);
								JtargetDatas.put(tmp);
							}
						}
						setting.put("targetDatas", JtargetDatas);
						//targetScenes
						JSONArray JtargetScenes = new JSONArray();
						for (int i=0;i<Global_Value.sceneInfos.size();i++) {
							JSONObject tmp = new JSONObject();
							tmp.put("title", Global_Value.sceneInfos.get(i).title);
							JtargetScenes.put(tmp);
						}
						setting.put("targetScenes", JtargetScenes);
						//targetTypes
						JSONArray JTargetType = new JSONArray();
						for (int i=0;i<Global_Value.targetTypes.size();i++) {
							JSONObject tmp = new JSONObject();
							tmp.put("key", Global_Value.targetTypes.get(i).key);
							tmp.put("type", Global_Value.targetTypes.get(i).type);
							JTargetType.put(tmp);
						}
						setting.put("targetTypes", JTargetType);
						//targetUsers
						JSONArray JtargetUsers = new JSONArray();
						for (int i=0;i<Global_Value.targetUsers.size();i++) {
							TargetUser user = Global_Value.targetUsers.get(i);
							JSONObject tmp = new JSONObject();
							tmp.put("account", user.account);
							tmp.put("password", user.password);
							JSONArray rooms = new JSONArray();
							for (String s : user.rooms){ 
								rooms.put(s);
							}
							tmp.put("rooms", rooms);
							JSONArray scenes = new JSONArray();
							for (String s : user.scenes){ 
								scenes.put(s);
							}
							tmp.put("scenes", scenes);
							JSONArray macros = new JSONArray();
							for (String s : user.macros){ 
								macros.put(s);
							}
							tmp.put("macros", macros);
							JtargetUsers.put(tmp);
						}
						setting.put("targetUsers", JtargetUsers);
						// Sends the whole rebuilt document; any exception above skips it and is
						// only printed.
						NetworkManager.setUserData(getActivity(), setting);
					} catch (Exception e) {
						e.printStackTrace();
					}
	    		}
	    	}
    	
    }
    public void setLevel(int level) {
    	// Inputs of 100 or more become 99. The bar gets display+1, so level 0 is progress 1 and
    	// level 99 is progress 100; for example 50 sets progress 51 and text "50 %".
    	int displayLevel = (level >= 100) ? 99 : level;
    	levelBar.setProgress(displayLevel+1);
    	barValueText.setText((displayLevel) + " %");
    	this.level = displayLevel;
    	// Redraws the icon from the channel value after every level change.
    	updateIconImage();    	
    }
    public void showIconChooser() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());		
		View dialogContentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_icon_choose, null);
        GridView iconGrid = (GridView) dialogContentView.findViewById(R.id.icon_grid);
        ArrayList<String> icons = new ArrayList<String>();
        // The loop runs only for i = 1, so the list holds a single name, "g_curtain_1_2".
        for(int i=1; i<1+1; ++i) icons.add("g_curtain_" + String.valueOf(i) + "_2");
		CurtainIconAdapter iconAdapter = new CurtainIconAdapter(getActivity(), icons);
        iconGrid.setAdapter(iconAdapter);
		dialogBuilder.setView(dialogContentView);
        // The dialog is stored so the adapter's click handlers can dismiss it.
        iconDialog = dialogBuilder.show();
	}
    /**
     * Grid adapter where position 0 is the default icon for the channel's functype and each later
     * position n shows icons[n-1].
     */
    class CurtainIconAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<String> icons;    	
    	public CurtainIconAdapter(Context context, ArrayList<String> icons) {
    		this.context = context;
    		this.icons = icons;
    	}
		@Override
		public int getCount() {
			// One more than the list size, to make room for the default entry at position 0.
			return icons.size() + 1;
		}
		@Override
		public Object getItem(int arg0) {
			// Rows are built only in getView, so no item object is returned.
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			View view;
			// A new row is inflated on every call; convertView is not reused.
			if (position == 0) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_room_icon, arg2, false);
				ImageView image = (ImageView) view.findViewById(R.id.Image);
		        if (image.getLayoutParams() != null)
		        	HomeUtils.scaleViewHeight(context, image);
		        // The default picture name comes from getIconName for this channel's functype.
		        image.setImageResource(HomeUtils.getDrawableId(
		        		context, 
		        		getIconName(context, getCurrentSensor().getChannel().functype),
		        		"icon_curtain"));
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						iconDialog.dismiss();
						iconView.setImageResource(HomeUtils.getDrawableId(
								context, 
								getIconName(context, getCurrentSensor().getChannel().functype),
								"icon_curtain"));
						// An empty tag marks the default icon; updateIconImage then uses the
						// g_curtainNN set, and saveSettings sends an empty icon_name.
						iconView.setTag("");
				        updateIconImage();
					}
				});
			}
			else {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_room_icon, arg2, false);
				ImageView image = (ImageView) view.findViewById(R.id.Image);
		        if (image.getLayoutParams() != null)
		        	HomeUtils.scaleViewHeight(context, image);
		        image.setImageResource(HomeUtils.getDrawableId(
		        		context, 
		        		icons.get(position - 1),
		        		"icon_curtain"));
				image.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						iconDialog.dismiss();
						iconView.setImageResource(
								HomeUtils.getDrawableId(context, icons.get(position - 1), "icon_curtain"));
						// The tag holds the full chosen name, e.g. "g_curtain_1_2"; saveSettings
						// later compares it with savedIconName and sends it cut to "g_curtain_1_".
						iconView.setTag(icons.get(position - 1));
				        updateIconImage();
					}
				});
			}
			return view;
		}
	}

}
