/*
 * Shows one meter sensor with on and off buttons, and an icon chooser on the layout from
 * MeterSensorFragment. Each button click sends 255 or 0 through NetworkManager.setChannelSwitch
 * and redraws the status image right away. While the fragment is resumed, a local broadcast on
 * FRAGMENT_TAG brings the switch value and wattage, which update the image, text and logger list.
 * The lock state is computed once at activity creation and then blocks the off button.
 */
package app.sensor.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import app.network.NetworkManager;
import com.bluguard.smarthome.R;
import alnenix.com.Main.Defined.Global_Value;

import java.util.ArrayList;

public class Pac01Fragment extends MeterSensorFragment{
	public static String FRAGMENT_TAG = "Pac01Fragment";
	/**
	 * Boxed and unset until saveSensorConfig runs, so the off listeners would throw on unboxing if
	 * they ran first; onActivityCreated calls saveSensorConfig before initIconView for this
	 * reason.
	 */
	private Boolean locked ;
	private BroadcastReceiver dataReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras fall back to 0, so an empty intent shows the off image and 0 watts.
			int basicvalue = intent.getIntExtra("basicvalue", 0);
			int watt = intent.getIntExtra("watt", 0);
			currentValue = basicvalue;
			updateStatusImage(basicvalue, getCurrentSensor().getChannel().functype, true);
			updateStatusText(watt);
			listView.setLogger(getCurrentSensor().getLogger());
		}
	};
	/***
	 * 若設置為 locked/ Off按鈕會有半透明效果
	 */
	private void saveSensorConfig(){
		// Locked only when all three hold: for example, a locked device on a non-IP connection
		// with sisolar_remote_unlock equal to 0 is locked, while any nonzero unlock value leaves
		// it usable.
		locked = getCurrentSensor().getDevice().isPac01_lock && !Global_Value.IPmode && Global_Value.checkBoxInfo2.sisolar_remote_unlock == 0;
		if(locked){
			layoutBtnOff.setAlpha(0.6f);
		}
		// The lock icons depend only on the device flag, so they show even when IP mode or remote
		// unlock leaves the button usable.
		if(getCurrentSensor().getDevice().isPac01_lock){
			btn2.setImageResource(R.drawable.g_lock_on);
			btn1.setImageResource(R.drawable.g_lock_off);
		}
	}
	/***
	 * 設置 Button 代碼
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initIconView(){

		btn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				currentValue = 255;
				NetworkManager.setChannelSwitch(getActivity(), getCurrentSensor().getDevice(), getCurrentSensor().getChannel(), currentValue, getCurrentSensor().getDevice().home_id);
				updateStatusImage(currentValue, getCurrentSensor().getChannel().functype, false);
				
			}
		});
		// Returning false lets the click listener still run after the press highlight.
		btn2.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					layoutBtnOn.setAlpha(0.75f);
				if(event.getAction()== MotionEvent.ACTION_UP)
					layoutBtnOn.setAlpha(1.0f);
				return false;
			}
		});
		btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(locked)
					return;
				currentValue = 0;
				NetworkManager.setChannelSwitch(getActivity(), getCurrentSensor().getDevice(), getCurrentSensor().getChannel(), currentValue, getCurrentSensor().getDevice().home_id);
				updateStatusImage(currentValue, getCurrentSensor().getChannel().functype, false);
			}
		});
		btn1.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// a locked device consumes the touch so the off button stays inactive
				if(locked)
					return true;
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					layoutBtnOff.setAlpha(0.75f);
				if(event.getAction()== MotionEvent.ACTION_UP)
					layoutBtnOff.setAlpha(1.0f);
				return false;
			}
		});
	}

	private void setupCodeEditor(){

		final ArrayList<String> iconNames = new ArrayList<String>();
		// i runs from 9 to 15, giving seven names from g_meter_9_on to g_meter_15_on.
		for (int i = 9; i < 16; i++) {
			iconNames.add("g_meter_" + String.valueOf(i) + "_on");
		}
		relativeLayout.setBackgroundResource(R.drawable.bg_edittext_gray);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				showIconChooser(iconNames);
			}
		});
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        setupCodeEditor();
		saveSensorConfig();
		initIconView();
	}
	
	
	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataReceiver);
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Registered only between onResume and onPause, so broadcasts sent while paused are not
		// seen.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataReceiver, new IntentFilter(FRAGMENT_TAG));
	}
	
}
