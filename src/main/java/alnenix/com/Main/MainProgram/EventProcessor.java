/*
 * Turns gateway event broadcasts into app actions. A local receiver on the "EventReceiver" action
 * takes cmd 11, which carries one "eventLog" object, or cmd 12, which carries an "eventLog" array
 * plus gateway status fields. parseEvent builds Event objects from either, and handleEvents acts
 * on those whose sequence exceeds Global_Value.currentSeq, picking dialogs and NetworkManager
 * requests by event code. Many of those requests run after CountDownTimer delays, and several
 * branches share pendingTimer as a debounce. State is shared through static fields of Global_Value
 * and DialogHelper, and IsInitialized and firsteventEndFlag only switch on after the first batch
 * has been handled.
 */
package alnenix.com.Main.MainProgram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import app.macro.DeviceFragment;
import app.macro.MacroFragment;
import app.macro.MainFragment;
import app.macro.SceneFragment;
import app.macro.SettingFragment;
import app.network.NetworkManager;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Defined.Event;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.Meter;
import alnenix.com.Main.Defined.SwitchColor;
import alnenix.com.Main.Util.AppPrefs;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.DialogHelper;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventProcessor {
	/**
	 * Used by handleEvents, broadcastMessage and the timer callbacks. The constructor sets it
	 * before registering the receiver, so onReceive never sees it unset.
	 */
	public Context appContext;

	private BroadcastReceiver eventReceiver;

	/**
	 * Default Meter and SwitchColor objects. The same two objects are passed to every Event that
	 * carries no meter or colour data of its own.
	 */
	private Meter meter = new Meter();
	private SwitchColor switchColor = new SwitchColor();

	/**
	 * Set by code 0x03e9, or when the inclusion timer closes activeDialog2. The 2-second timer
	 * reads it and clears it, and uses it to decide whether to call saveData on gateways below
	 * version 2.
	 */
	private Boolean included = false;
	/**
	 * Blocks repeated device-list requests from inclusion timers that finish within one second of
	 * each other. A 1-second timer clears it again.
	 */
	private Boolean includeBusy = false;

	/**
	 * Debounce timer shared by codes 5003, 1040 and 1041 and by the data-timestamp check in
	 * parseEventResponse. Starting any of them cancels whichever is pending, so only the latest
	 * request fires, 2 seconds after it was made.
	 */
	private CountDownTimer pendingTimer;

	public EventProcessor(final Context appContext) {
		eventReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle args = intent.getExtras();
				// The cmd value chooses the parser. Any other value returns at once, so none of
				// the counters or flags in handleEvents change.
				int cmd = args.getInt("cmd");
				LinkedList<Event> newEvents = null;
				switch (cmd) {
				case 11:
					String eventMessage = args.getString("message");
					newEvents = parseEventMessage(context, eventMessage);
					break;
				case 12:
					String eventResponse = args.getString("response");
					newEvents = parseEventResponse(context, eventResponse);
					break;
				default:
					return;
				}
				// Both parsers catch their own errors and return a list that may be empty but is
				// never null.
				handleEvents(newEvents);
			}
		};
		this.appContext = appContext;

		registerReceiver(appContext);
	}

	/**
	 * Parses a single event object into a list of at most one Event. Any JSON error is printed and
	 * leaves the list empty, and refreshIpMode runs in every case.
	 */
	private LinkedList<Event> parseEventMessage(Context context, String eventMessage) {
		LinkedList<Event> list = new LinkedList<>();
		try {
			JSONObject jsonObj = new JSONObject(eventMessage);
			// check update time for message
			if (jsonObj.has("send.dat_ts")) {
				long updateTime = jsonObj.getLong("send.dat_ts");
				// Storing the stamp here means a later cmd 12 response with the same or an older
				// send.dat_ts will not start the refresh timer in parseEventResponse.
				Global_Value.dataUpdateTimeStamp = updateTime;
			}
			if (jsonObj.has("eventLog")) {
				JSONObject eventObj = jsonObj.getJSONObject("eventLog");
				parseEvent(eventObj, list);
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		HomeUtils.refreshIpMode(context);
		return list;
	}

	/**
	 * While gSceneDoFlag is 1, each call posts progress such as "3/5". On the first call after the
	 * flag changes to any other value, it posts the result once, for example "Success 5/5", or
	 * "failed 2/5" when gSceneSucessFlag is 0.
	 */
	private void updateSceneStatus() {
		if (Global_Value.gSceneDoFlag == 1) {
			broadcastMessage(Global_Value.gSuccessDevice+"/"+Global_Value.gTotalDevice);
		}

		if (Global_Value.gSceneDoFlag != Global_Value.gSceneDoLastFlag) {
			if (Global_Value.gSceneDoFlag != 1) {
				broadcastMessage((Global_Value.gSceneSucessFlag == 0 ? "failed " : "Success ") + Global_Value.gSuccessDevice+"/"+Global_Value.gTotalDevice);
			}
		}
		// Recorded on every call, so the final result is posted only on the call where the flag
		// changes.
		Global_Value.gSceneDoLastFlag = Global_Value.gSceneDoFlag;
	}

	/**
	 * Sends the scene countdown as update 257 to the scene screen. It is skipped until the first
	 * batch has been handled.
	 */
	private void broadcastSceneTime(Context context, long timeTarget) {
		if (Global_Value.IsInitialized) {
			Bundle args = new Bundle();
			args.putInt("update", 257);
			args.putLong("Scene_schedule_time", timeTarget);
			Intent intent = new Intent(SceneFragment.ACTION_SCENE);
			intent.putExtras(args);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}
	/**
	 * Posts a text message to MainActivity as cmd 27.
	 */
	private void broadcastMessage(String details){
		Bundle args = new Bundle();
		args.putInt("cmd", 27);
		args.putString("msg", details);
		args.putInt("length", 0);
		Intent intent = new Intent("MainActivity");
		intent.putExtras(args);

		LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
	}

	private void handleEvents(LinkedList<Event> newEvents) {
		for (Event event : newEvents) {
			int seq = event.getSeq();

			// The comparison uses currentSeq as it stood before the batch, since it is updated
			// only after the loop. With currentSeq 10 and sequences 9, 11 and 12, only 11 and 12
			// are shown and acted on.
			if (seq > Global_Value.currentSeq) {
				Global_Value.sSensorObservable.showEventOnSensorFragmentAndWriteEventToLogger(appContext, event);

				// Every code branch also needs currentSeq to be non-zero. A batch handled while
				// currentSeq is 0, whether the first one or one after a gateway restart reset, is
				// only shown and logged.
				if (Global_Value.currentSeq != 0 && event.getCode() == 0x03e9) {

					// If DialogHelper.activeDialog2 is open, its abort timer is stopped and the
					// dialog is replaced by the configuring dialog.
					if (DialogHelper.activeDialog2 != null) {
						if (DialogHelper.abortTimer2 != null) {
							DialogHelper.abortTimer2.cancel();
						}
						DialogHelper.activeDialog2.dismiss();
						DialogHelper.activeDialog2 = null;

						DialogHelper.showConfiguringDialog(appContext);
					}

					included = true;
				} else if (Global_Value.currentSeq != 0 && event.getCode() == 0x03ea) {
					// saveData uses the uid of the current interface, but setSecurityMode and
					// abortCommand always use the interface at index 0.
					int uid = Global_Value.interfaces.get(Global_Value.currentIface).uid;
					if (Global_Value.GatewayVersionInt < 2) {
						NetworkManager.saveData(appContext, uid);
						Log.e("dean", "DoSecurity8");
						NetworkManager.setSecurityMode(appContext, Global_Value.interfaces.get(0).uid, 0,
								event.getHome_id());
					}

					Log.e("dean", "DoAbort9");
					NetworkManager.abortCommand(appContext, Global_Value.interfaces.get(0).uid,
							event.getHome_id());

					// The event's uid and home id are copied into the current_* globals for code
					// that reads them later.
					Global_Value.checkTargetNameFlag = true;
					Global_Value.checkUserDataFlag = true;
					Global_Value.current_uid = event.getUid();
					Global_Value.current_uid_for_type = event.getUid();
					Global_Value.current_homeid = event.getHome_id();
					Global_Value.current_homeid_for_type = event.getHome_id();

					// After 2 seconds this closes any open dialogs and shows the included toast.
					// If it closes activeDialog2, it sets included first, so saveData runs even
					// when no 0x03e9 event arrived.
					new CountDownTimer(2000, 1000) {

						@Override
						public void onTick(long millisUntilFinished) {

						}

						@Override
						public void onFinish() {
							if (DialogHelper.alertDialog != null && DialogHelper.alertDialog.isShowing()) {
								DialogHelper.alertDialog.dismiss();
							}

							if (DialogHelper.activeDialog2 != null) {
								DialogHelper.activeDialog2.dismiss();
								DialogHelper.activeDialog2 = null;
								included = true;
							}
							if (DialogHelper.abortTimer2 != null) {
								DialogHelper.abortTimer2.cancel();
							}
							if (included) {
								included = false;
								if (Global_Value.GatewayVersionInt < 2) {
									NetworkManager.saveData(appContext, Global_Value.interfaces.get(Global_Value.currentIface).uid);
								}
							}
							Toast.makeText(appContext, R.string.string_message_included,
									Toast.LENGTH_LONG).show();

							if (!includeBusy) {
								includeBusy = true;
								// This branch checks gGatewayVersion, which is a different field
								// from the GatewayVersionInt tested elsewhere in this class.
								if (Global_Value.gGatewayVersion < 2) {
									NetworkManager.getInterface(appContext, 0);
								} else {
									NetworkManager.getAllDevices(appContext);
								}

								new CountDownTimer(1000, 1000) {

									@Override
									public void onTick(long millisUntilFinished) {

									}

									@Override
									public void onFinish() {
										includeBusy = false;

									}
								}.start();
							}
						}
					}.start();
				} else if (Global_Value.currentSeq != 0 && event.getCode() == 0x03eb) {//exclude done event
					// Exclusion handling clears RemoveFailNodeFlag, closes the dialog and stops
					// its refresh timer. It then aborts the command and reloads the device list,
					// using the call that matches the gateway version.
					Global_Value.RemoveFailNodeFlag = false;
					Toast.makeText(appContext, R.string.string_message_excluded,
							Toast.LENGTH_LONG).show();
					if (DialogHelper.activeDialog2 != null && DialogHelper.activeDialog2.isShowing()) {
						DialogHelper.activeDialog2.dismiss();
						DialogHelper.activeDialog2 = null;
					}
					if (DialogHelper.refreshTimer != null)
						DialogHelper.refreshTimer.cancel();

					Log.e("dean", "DoAbort10");
					NetworkManager.abortCommand(appContext, Global_Value.interfaces.get(0).uid,
							event.getHome_id());

					if (Global_Value.GatewayVersionInt >= 2)
						NetworkManager.getAllDevices(appContext);
					else
						NetworkManager.getInterface(appContext,0);

				} else if (Global_Value.currentSeq != 0 && event.getCode() == 5004) {
					// Waits 500 ms. When userFunc is set it reloads devices, otherwise it requests
					// user data. Gateways below version 2 also request checkbox data.
					new CountDownTimer(500, 100) {

						@Override
						public void onTick(long l) {

						}

						@Override
						public void onFinish() {
							if (Global_Value.userFunc) {
								if (Global_Value.GatewayVersionInt >= 2) {
									NetworkManager.getAllDevices(appContext);
								} else{
                                    NetworkManager.getInterface(appContext,0);
                                }

							} else {
								NetworkManager.requestUserData(appContext);
							}
                            if (Global_Value.GatewayVersionInt < 2)
                                NetworkManager.requestCheckBox2(appContext);

						}
					}.start();

				} else if (Global_Value.currentSeq != 0 && event.getCode() == 5003) {
					// A burst of 5003 events gives one refresh. Events at 0 s and 1.5 s lead to
					// one requestJsonAllRefresh and requestEnableLock call at 3.5 s.
					if (pendingTimer != null) {
						pendingTimer.cancel();
					}
					pendingTimer = new CountDownTimer(2000, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
						}

						@Override
						public void onFinish() {
							NetworkManager.requestJsonAllRefresh(appContext);
							NetworkManager.requestEnableLock(appContext);
						}
					}.start();

				} else if (Global_Value.currentSeq != 0 && event.getCode() == 5100) {
					// Codes 5100, 5200 and 5007 each reload only the device named by the event's
					// uid and home id.
					int uid = event.getUid();
					String home_id = event.getHome_id();

					NetworkManager.getOneDevice(appContext, uid, home_id);
				} else if (Global_Value.currentSeq != 0 && event.getCode() == 5200) {
					int uid = event.getUid();
					String home_id = event.getHome_id();

					NetworkManager.getOneDevice(appContext, uid, home_id);
				} else if (Global_Value.currentSeq != 0 && event.getCode() == 1007) {
					int uid = event.getUid();
					String home_id = event.getHome_id();
					// The DSK dialog is shown only while activeDialog2 is on screen; otherwise the
					// event has no effect.
					if (DialogHelper.activeDialog2 != null && DialogHelper.activeDialog2.isShowing()) {
						DialogHelper.showDskDialog(appContext, uid, home_id);
					}
				}  else if (Global_Value.currentSeq != 0 && event.getCode() == 4208) {
					String home_id = event.getHome_id();

					// Closes the open activeDialog2 before showing the Z-Wave error dialog, so the
					// two are not on screen together.
					if (DialogHelper.activeDialog2 != null && DialogHelper.activeDialog2.isShowing()) {
						DialogHelper.activeDialog2.dismiss();
						DialogHelper.activeDialog2 = null;
					}
					DialogHelper.showZwaveErrorDialog(appContext);
				} else if (Global_Value.currentSeq != 0 && event.getCode() == 4209) {
					if (DialogHelper.infoDialog != null && DialogHelper.infoDialog.isShowing()) {
						// The error already shows: only this event is passed over, and the rest
						// of the batch is handled.
					} else {
						DialogHelper.showZwaveErrorDialog(appContext);
					}
				} else if (Global_Value.currentSeq != 0 && (event.getCode() == 1040 || event.getCode() == 1041)) {

					// Uses the same pendingTimer as code 5003, so a 1040 or 1041 event cancels a
					// pending 5003 refresh, and the reverse.
					if (pendingTimer != null) {
						pendingTimer.cancel();
					}
					pendingTimer = new CountDownTimer(2000, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
						}

						@Override
						public void onFinish() {
							if (Global_Value.gGatewayVersion < 2) {
								NetworkManager.getInterface(appContext, 0);
							} else {
								NetworkManager.getAllDevices(appContext);
							}
						}
					}.start();
				} else if (Global_Value.currentSeq != 0 && event.getCode() == 4124) {
					// Always asks for interface 0, whatever the gateway version.
					NetworkManager.getInterface(appContext, 0);
				} else if (Global_Value.currentSeq != 0 && event.getCode() == 5007) {
					NetworkManager.getOneDevice(appContext, event.getUid(), event.getHome_id());
				}
			}
		}

		if (!newEvents.isEmpty()) {
			// currentSeq becomes the sequence of the last event in the list, not the highest one,
			// and the list order decides it.
			Global_Value.currentSeq = newEvents.getLast().getSeq();

			long newTime = newEvents.getLast().getTime();
			long newTimeScene = newEvents.getLast().getScene_schedule_time();

			// The padding and the leading "1" are added only when the event time is above
			// 1,000,000.
			Boolean flag = newTime > 1000000 ? true : false;
			try {
				// bring the event time and the scene schedule time into the same form and broadcast their difference
				String tempstr = String.valueOf(newTime);

				// Drops the first four digits of the event time. For 3000012345 this gives
				// "012345", then "1012345", then 1012345000. A scene time of 12400000 is padded to
				// "012400000", then becomes 1012400000, so the broadcast difference is 55000.
				String newTimeStr2 = tempstr.substring(4, tempstr.length());
				if (flag) {
					while (newTimeStr2.length() < 6) {
						newTimeStr2 = "0" + newTimeStr2;
					}
					newTimeStr2 = "1" + newTimeStr2;

				}
				long tempInt2 = Long.parseLong(newTimeStr2) * 1000;

				String tempstr2 = String.valueOf(newTimeScene);

				if (flag) {
					while (tempstr2.length() < 9) {
						tempstr2 = "0" + tempstr2;
					}
					tempstr2 = "1" + tempstr2;

				}
				long TimeSceneTemp = Long.parseLong(tempstr2);

				long timeTarget = TimeSceneTemp - tempInt2;

				broadcastSceneTime(appContext, timeTarget);

			} catch (Exception e) {

			}
		}

		// Once initialized, each batch sends MainActivity cmd 10. The first batch instead records
		// eventSolveTime_end, notifies MainFragment, syncs the cloud and refreshes the main
		// activity.
		if (Global_Value.IsInitialized) {
			Bundle args = new Bundle();
			args.putInt("cmd", 10);
			Intent intent = new Intent("MainActivity");
			intent.putExtras(args);
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
		} else {

			Global_Value.eventSolveTime_end = System.currentTimeMillis();

            HomeUtils.sendCommandBroadcast(appContext, 0x0a, MainFragment.actionName);

			NetworkManager.syncCloud(appContext);

			HomeUtils.sendMainActivityRefresh(appContext);
		}
		

		// These are set after the branch above, so the first batch takes the first-time path.
		// firsteventEndFlag also turns on the timestamp comparison in parseEventResponse.
		Global_Value.firsteventEndFlag = true;
		Global_Value.IsInitialized = true;

		newEvents.clear();

		// Starting from 0, the counter passes 250 on the 252nd batch, and then resets. It resets
		// even when coordinates are missing or weather is off, in which case no request is sent.
		if (Global_Value.getWeathercount <= 250) {
			Global_Value.getWeathercount++;
		} else {
			Global_Value.getWeathercount = 0;

			// Do update weather
			if (!Global_Value.longitude.isEmpty() && !Global_Value.latitude.isEmpty()) {
				if(Global_Value.UseWeather) {
					NetworkManager.requestWeather(appContext);
				}
			}
		}

		// Works the same way with a limit of 300, so the cloud sync runs on every 302nd batch
		// counted from 0.
		if (Global_Value.cloudCount <= 300) {
			Global_Value.cloudCount++;
		} else {
			Global_Value.cloudCount = 0;

			NetworkManager.syncCloud(appContext);
		}

	}

	/**
	 * Builds one Event and appends it to the list. timeStamp, uid, channelID, funcType,
	 * basicValue, sensorValue, eventCode, sequence and dataUnit are required, and if any is
	 * missing the event is dropped. For eventCode 4804 the meter object is checked before funcType
	 * 0x29.
	 */
	private void parseEvent(JSONObject event, LinkedList<Event> currentEvents) {
		try {
			int eventCode = event.getInt("eventCode");
			int funcType = event.getInt("funcType");

			int nowbattery = 0;
			String home_id = "";
			long Scene_schedule_time = 0;

			// These optional fields share one try, so a bad battery value leaves home_id and
			// Scene_schedule_time at their defaults as well.
			try {
				if (event.has("battery")) {
					nowbattery = event.getInt("battery");
				}
				if (event.has("home_id")) {
					home_id = event.getString("home_id");
				}
				if (event.has("Scene_schedule_time")) {
					Scene_schedule_time = event.getLong("Scene_schedule_time");
				}

			} catch (Exception E) {
				E.printStackTrace();
			}

			// Gateways below version 2 get an empty home_id and a zigbee colour of 0. For them,
			// funcType 0x29 requires "switch_color", while newer gateways fall back to a default
			// SwitchColor.
			if (Global_Value.GatewayVersionInt < 2) {

				// Defaults to 99 when the event has no Dim_ON_Value.
				int dimOnValue = 99;
				if (event.has("Dim_ON_Value")) {
					dimOnValue = event.getInt("Dim_ON_Value");
				}

				if (eventCode == 4804) {
					JSONObject meterStartObj = event.getJSONObject("meter");
					Meter meterNow = new Meter(meterStartObj);
					Event eventNow = new Event(event.getLong("timeStamp"), event.getInt("uid"),
							event.getInt("channelID"), event.getInt("funcType"), event.getInt("basicValue"),
							event.getInt("sensorValue"), event.getInt("eventCode"), event.getInt("sequence"),
							event.getInt("dataUnit"), meterNow, switchColor, dimOnValue, "", nowbattery, 0,
							Scene_schedule_time);
					currentEvents.add(eventNow);
				} else if (funcType == 0x29) {
					JSONObject meterStartObj = event.getJSONObject("switch_color");
					SwitchColor switchColorNow = new SwitchColor(meterStartObj);
					Event eventNow = new Event(event.getLong("timeStamp"), event.getInt("uid"),
							event.getInt("channelID"), event.getInt("funcType"), event.getInt("basicValue"),
							event.getInt("sensorValue"), event.getInt("eventCode"), event.getInt("sequence"),
							event.getInt("dataUnit"), meter, switchColorNow, dimOnValue, "", nowbattery, 0,
							Scene_schedule_time);
					currentEvents.add(eventNow);
				} else {
					Event eventNow = new Event(event.getLong("timeStamp"), event.getInt("uid"),
							event.getInt("channelID"), event.getInt("funcType"), event.getInt("basicValue"),
							event.getInt("sensorValue"), event.getInt("eventCode"), event.getInt("sequence"),
							event.getInt("dataUnit"), meter, switchColor, dimOnValue, "", nowbattery, 0,
							Scene_schedule_time);
					currentEvents.add(eventNow);
				}

			} else {
				int dimOnValue = 99;
				if (event.has("Dim_ON_Value")) {
					dimOnValue = event.getInt("Dim_ON_Value");
				}

				if (eventCode == 4804) {
					JSONObject meterStartObj = event.getJSONObject("meter");
					Meter meterNow = new Meter(meterStartObj);
					Event eventNow = new Event(event.getLong("timeStamp"), event.getInt("uid"),
							event.getInt("channelID"), event.getInt("funcType"), event.getInt("basicValue"),
							event.getInt("sensorValue"), event.getInt("eventCode"), event.getInt("sequence"),
							event.getInt("dataUnit"), meterNow, switchColor, dimOnValue, home_id, nowbattery, 0,
							Scene_schedule_time);
					currentEvents.add(eventNow);
				} else if (funcType == 0x29) {
					SwitchColor switchColorNow = new SwitchColor();
					if (event.has("switch_color")) {
						JSONObject meterStartObj = event.getJSONObject("switch_color");
						switchColorNow = new SwitchColor(meterStartObj);
					}

					long Zigbeecolor = 0;
					if (event.has("zigbee_switch_color")) {
						Zigbeecolor = event.getLong("zigbee_switch_color");
					}

					Event eventNow = new Event(event.getLong("timeStamp"), event.getInt("uid"),
							event.getInt("channelID"), event.getInt("funcType"), event.getInt("basicValue"),
							event.getInt("sensorValue"), event.getInt("eventCode"), event.getInt("sequence"),
							event.getInt("dataUnit"), meter, switchColorNow, dimOnValue, home_id, nowbattery,
							Zigbeecolor, Scene_schedule_time);
					currentEvents.add(eventNow);

				} else {
					Event eventNow = new Event(event.getLong("timeStamp"), event.getInt("uid"),
							event.getInt("channelID"), event.getInt("funcType"), event.getInt("basicValue"),
							event.getInt("sensorValue"), event.getInt("eventCode"), event.getInt("sequence"),
							event.getInt("dataUnit"), meter, switchColor, dimOnValue, home_id, nowbattery, 0,
							Scene_schedule_time);

					currentEvents.add(eventNow);
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				// Logs the sequence of the dropped event. If the sequence is also missing, that
				// second failure is only printed.
				Log.e("dean", "object.getInt(\"sequence\"): " + event.getInt("sequence"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}



	/**
	 * Reads the status fields first, then the events. "eventLog" and "send.dat_ts" are required.
	 * If either is missing, none of the steps after the failure run, and the list comes back
	 * empty.
	 */
	private LinkedList<Event> parseEventResponse(final Context context, String eventResponse) {
		LinkedList<Event> list = new LinkedList<>();
		try {
			JSONObject jsonObj = new JSONObject(eventResponse);
			JSONArray eventArray = jsonObj.getJSONArray("eventLog");
			int len = eventArray.length();
			long updateTime = jsonObj.getLong("send.dat_ts");

			if (jsonObj.has("Now_timeStamp")) {// for refresh current time
				// When Now_timeStamp is present, send.dat_ts is also stored as gJsonsetallNum.
				// Positive values are saved per gateway uid.
				Global_Value.NowTimeStamp = jsonObj.getLong("Now_timeStamp");

				Global_Value.gJsonsetallNum = jsonObj.getLong("send.dat_ts");
				if (Global_Value.gJsonsetallNum > 0) {
					AppPrefs.setJsonSetAllNum(context, Global_Value.gatewayInfo.uid, Global_Value.gJsonsetallNum);
				}

				broadcastNowTime(context, Global_Value.NowTimeStamp);
			}

			if (jsonObj.has("checkbox")) {

				int dot = jsonObj.getInt("checkbox");
				// A new checkbox value is applied only if it differs from the stored one and the
				// app did not just set it. The flag is cleared here, so only the first value after
				// the app sets it is ignored.
				if (dot != Global_Value.checkbox && !Global_Value.setCheckBoxFlag) {
					Global_Value.checkbox = dot;

					applyCheckBox(context);
				}
				if (Global_Value.setCheckBoxFlag)
					Global_Value.setCheckBoxFlag = false;

			}
			if (jsonObj.has("san")) {
				int NowTime = jsonObj.getInt("san");

				// "san" and "udn" replace the stored counters whenever they differ, but only
				// positive values are saved to preferences.
				if (Global_Value.gJsonsetallNum != NowTime) {

					Global_Value.gJsonsetallNum = NowTime;

					if (Global_Value.gJsonsetallNum > 0)
						AppPrefs.setJsonSetAllNum(context, Global_Value.gatewayInfo.uid, Global_Value.gJsonsetallNum);
				}

			}
            if (jsonObj.has("udn")) {
                int NowTime = jsonObj.getInt("udn");

                if (Global_Value.gUserdataNum != NowTime) {

                    Global_Value.gUserdataNum = NowTime;

                    if (Global_Value.gUserdataNum > 0)
                        AppPrefs.setUserDataNum(context, Global_Value.gatewayInfo.uid, Global_Value.gUserdataNum);
                }

            }

			// Scene progress and restart fields are read only from gateways below version 2.
			if (Global_Value.GatewayVersionInt < 2) {

				if (jsonObj.has("scene_exec_check_enable")) {
					Global_Value.gSceneDoFlag = jsonObj.getInt("scene_exec_check_enable");
				}
				if (jsonObj.has("scene_success")) {
					Global_Value.gSceneSucessFlag = jsonObj.getInt("scene_success");
				}
				if (jsonObj.has("scene_device_number_total")) {
					Global_Value.gTotalDevice = jsonObj.getInt("scene_device_number_total");
				}
				if (jsonObj.has("scene_device_success_number")) {
					Global_Value.gSuccessDevice = jsonObj.getInt("scene_device_success_number");
				}
				if (jsonObj.has("gateway_app_star")) {
					Global_Value.gAppRestart = jsonObj.getInt("gateway_app_star");
				}

			}

			// gAppRestart changing from 0 to 1 resets currentSeq to 0, so the next batch is only
			// shown and logged. gAppLastRestart is not reset here, so the reset happens once.
			if (Global_Value.gAppRestart == 1 && Global_Value.gAppLastRestart == 0) {
				Global_Value.currentSeq = 0;
				Global_Value.gAppLastRestart = 1;
			}

            // Sent with every response: 101 when gAppRestart is 0, and 102 otherwise.
            int restart_status = Global_Value.gAppRestart == 0? 101: 102;
            HomeUtils.sendCommandBroadcast(context, restart_status, MainFragment.actionName);

			updateSceneStatus();
			// Before the first batch is handled, the timestamp is only recorded. After that, a
			// newer timestamp starts the shared 2-second refresh on gateways below version 2 and
			// stores the new value.
			if (Global_Value.firsteventEndFlag) {
				if (updateTime > Global_Value.dataUpdateTimeStamp) {
                    if(Global_Value.GatewayVersionInt < 2) {
                        if (pendingTimer != null) {
                            pendingTimer.cancel();
                        }
                        pendingTimer = new CountDownTimer(2000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                NetworkManager.requestJsonAllRefresh(context);
                                NetworkManager.requestEnableLock(context);
                            }
                        }.start();
                    }
					Global_Value.dataUpdateTimeStamp = updateTime;
				}
			} else {
                if(Global_Value.GatewayVersionInt < 2) {
                    if (Global_Value.IsDataUpdateByMe) {

                        Global_Value.IsDataUpdateByMe = false;

                    }
                }
				Global_Value.dataUpdateTimeStamp = updateTime;

			}

			// Events are parsed after the status fields. parseEvent catches its own errors, so one
			// bad event does not stop the rest.
			for (int i = 0; i < len; i++) {

				JSONObject event = eventArray.getJSONObject(i);
				parseEvent(event, list);

			}
		} catch (Exception ex) {
			Log.e("dean", "eventResponse: " + eventResponse);
			ex.printStackTrace();
		}
		HomeUtils.refreshIpMode(context);

		return list;
	}

	/**
	 * Formats the time once and sends it as update 60 to the device, scene and macro screens, and
	 * as UPDATE_NOWTIME to settings. Nothing is sent until the first batch has been handled.
	 */
	private void broadcastNowTime(final Context context, long timeStamp) {
		if (Global_Value.IsInitialized) {
			String TimeString = Event.getDate(timeStamp);
            Bundle args = new Bundle();
            args.putInt("update", 60);
            args.putString("TimeString", TimeString);
            Intent intent = new Intent(DeviceFragment.actionName);
            intent.putExtras(args);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            Intent intent2 = new Intent(SceneFragment.ACTION_SCENE);// scene
            intent2.putExtras(args);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);

            Intent intent4 = new Intent(MacroFragment.updateAction);// pro
            intent4.putExtras(args);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent4);

            Bundle args2 = new Bundle();
            args2.putString("cmd", "UPDATE_NOWTIME");
            args2.putString("TimeString", TimeString);
            Intent intent3 = new Intent(SettingFragment.ACTION_NAME);
            intent3.putExtras(args2);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent3);
		}
	}

	private void applyCheckBox(final Context context) {
		// Splits checkbox into eight flags by subtracting powers of two from the highest down. For
		// 21 = 16 + 4 + 1, segs[4], segs[2] and segs[0] become 1.
		int[] segs = { 0, 0, 0, 0, 0, 0, 0, 0 };

		int valuedot = Global_Value.checkbox;

		for (int i = segs.length - 1; i > -1; i--) {
			if (valuedot >= Math.pow(2, i)) {
				segs[i] = 1;
				valuedot -= Math.pow(2, i);

			}
		}

		// Each changed flag is stored in checkBoxInfo. Flags 1, 5 and 7 are only stored, while the
		// others also trigger a refresh or a broadcast.
		if (segs[0] != Global_Value.checkBoxInfo.show_macro_scene) {

			Global_Value.checkBoxInfo.show_macro_scene = segs[0];

			NetworkManager.requestJsonAllRefresh(context);
		}

		if (segs[1] != Global_Value.checkBoxInfo.clear_all) {

			Global_Value.checkBoxInfo.clear_all = segs[1];

		}

		if (segs[2] != Global_Value.checkBoxInfo.pro_macro) {

			Global_Value.checkBoxInfo.pro_macro = segs[2];

			HomeUtils.sendUpdateBroadcast(context, 100, MacroFragment.updateAction);
		}

		if (segs[3] != Global_Value.checkBoxInfo.pro_room) {

			Global_Value.checkBoxInfo.pro_room = segs[3];

			HomeUtils.sendUpdateBroadcast(context, 1, DeviceFragment.actionName);
		}

		if (segs[4] != Global_Value.checkBoxInfo.pro_scene) {

			Global_Value.checkBoxInfo.pro_scene = segs[4];

			HomeUtils.sendUpdateBroadcast(context, 1, SceneFragment.ACTION_SCENE);
		}

		if (segs[5] != Global_Value.checkBoxInfo.pro_schedule) {

			Global_Value.checkBoxInfo.pro_schedule = segs[5];

		}

		if (segs[6] != Global_Value.checkBoxInfo.siren) {

			Global_Value.checkBoxInfo.siren = segs[6];

			// A new change to flag 6 cancels the siren timer still pending, so getInterface runs
			// once, 2 seconds after the last change.
			if (Global_Value.showGatewaySirenTimer != null) {
				Global_Value.showGatewaySirenTimer.cancel();
			}
			Global_Value.showGatewaySirenTimer = new CountDownTimer(2000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
                    NetworkManager.getInterface(context, 0);

				}
			}.start();

		}

		if (segs[7] != Global_Value.checkBoxInfo.user_lock) {

			Global_Value.checkBoxInfo.user_lock = segs[7];

		}

		// Settings is told to reload its checkboxes on every call, even when no flag changed.
		Bundle args = new Bundle();
		args.putString("cmd", "updateCheckBox");
		Intent intent = new Intent(SettingFragment.ACTION_NAME);
		intent.putExtras(args);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

	}

	/**
	 * Called by the constructor. unregisterReceiver removes the same receiver object.
	 */
	public void registerReceiver(final Context context) {
		IntentFilter filter = new IntentFilter("EventReceiver");
		LocalBroadcastManager.getInstance(context).registerReceiver(eventReceiver, filter);
	}

	public void unregisterReceiver(final Context context) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(eventReceiver);
	}

}
