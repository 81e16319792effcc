/*
 * Holds the integer event codes and a value object for one gateway event: time, uid, channel,
 * values, meter, colour and battery. getDate formats an event time in seconds as text, using the
 * gateway's time zone when that mode is enabled.
 */
package alnenix.com.Main.Defined;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Event 
{
	public static final String TAG = "Event";
	/**
	 * These are plain int constants, not an enum, so any int can be stored as a code. The numbers
	 * are grouped by range but are not contiguous.
	 */
	public static final int 
	FoundOneDevice = 1001,
			IncludedIntoNetwork = 1002,
			RemovedFromNetwork = 1003,
			ZwaveDsk = 1007,
			SystemDisarm = 1009,
			SystemArm = 1010,
			SystemPartialArm1 = 1011,
			SystemPartialArm2 = 1012,
			SystemPartialArm3 = 1013,
			SystemPartialArm4 = 1014,
			SystemPartialArm5 = 1015,
			SystemReset = 1020,
			PAN27_DEVICE_ADDED = 1040,
			PAN27_DEVICE_REMOVED =1041,
			TamperTrigger = 4001,
			LowBattery = 4002,
			BatteryReport = 4003,
			DoorLockStatusUpdate = 4700,
			DoorLockUpdate = 4702,
			DOORLOCK_KEYPAD_LOCKED = 4005,
			DOORLOCK_KEYPAD_UNLOCKED = 4006,
			DOORLOCK_RF_LOCKED = 4007,
			DOORLOCK_RF_UNLOCKED = 4008,
			DOORLOCK_MANUAL_LOCKED = 4009,
			DOORLOCK_MANUAL_UNLOCKED = 4010,
			DOORLOCK_AUTO_LOCKED = 4011,
			DOORLOCK_AUTO_UNLOCKED = 4012,
			DOORLOCK_CARD_LOCKED = 4013,
			DOORLOCK_CARD_UNLOCKED = 4014,
			DOORLOCK_ONE_TOUCH_LOCKED = 4015,
			DOORLOCK_ONE_TOUCH_UNLOCKED = 4016,
			DOORLOCK_FINGERPRINT_LOCKED = 4017,
			DOORLOCK_FINGERPRINT_UNLOCKED = 4018,
			DOORLOCK_LOCKED_REPORT_TO_GET_CMD = 4019,
			DOORLOCK_UNLOCKED_REPORT_TO_GET_CMD = 4020,
			DOORLOCK_USERCODE_AVAILABLE = 4030,
			DOORLOCK_USERCODE_OCCUPIED = 4031,
			DOORLOCK_USERCODE_RSV_BY_ADMIN = 4032,
			DOORLOCK_USERCODE_STATUS_NOT_AVAILABLE = 4033,
			DOORLOCK_SET_USERCODE_SUCCESS = 4034,
			DOORLOCK_SET_USERCODE_FAIL = 4035,
			DOORLOCK_CLEAR_ALL_USERCODE_SUCCESS = 4036,
			DOORLOCK_CLEAR_ALL_USERCODE_FAIL = 4037,
			DOORLOCK_CLEAR_USERCODE_SUCCESS = 4038,
			DOORLOCK_CLEAR_USERCODE_FAIL = 4039,
			PIRTrigger = 4101,
			DoorWindowOpen = 4102,
			DoorWindowClose = 4103,
			SmokeTrigger = 4104,
			COTrigger = 4105,
			CO2Trigger = 4106,
			FloodTrigger = 4107,
			GlassBreak = 4108,
			GPIOON = 4109,
			GPIOOFF = 4110,
			TemperatureOver = 4111,
			TemperatureBelow = 4112,
			IlluminationOver = 4113,
			IlluminationBelow = 4114,
			HumidityOver = 4115,
			HumidityBelow = 4116,
			TriggerOff = 4119,
			PowerOverload = 4120,
			MeterChanged = 4121,
			PanicTrigger = 4122,
			SonicTrigger = 4123,
			DongleAdded = 4124,

			GasTriggered = 4127,
			HeatTriggered = 4128,
			HeatTriggerOff = 4129,

			ThermostatFan = 4901,
			ThermostatMode = 4902,
			ThermostatTemperature = 4903,

			StatusUpdate = 5002,

			DataUpdate = 5003,

			UserDataUpdate = 5004,

			GatewaySirenOn = 5005,
			GatewaySirenOff = 5006,
			ZwaveInfoUpdate = 5007,
			Notification_type1 = 5008,
			Notification_type2 = 5009,
			Pan27InfoUpdate = 5100,
			StatusUpdateV2 = 5102,
			ZigbeeInfoUpdate = 5200,
			ZwaveError = 4208,
			ZwaveCarsh = 4209,
			RemoteTrigger = 4403,
			TemperatureReport = 4801,
			IlluminationReport = 4802,
			HumidityReport = 4803,
			MeterReport = 4804,
			CO2Report = 4805,
			VOCReport = 4806,
			UVupdate = 4807,
			PM2_5Report = 4808,
			GotControl = 5001;

	/**
	 * time is in seconds since the epoch, since getDate multiplies it by 1000 before building a
	 * Date.
	 */
	private long time;
	public long Scene_schedule_time = 0;
	private int uid,chid,code,seq,dataUnit;
	public int functype,basicvalue,sensorvalue;
	public int Dim_ON_Value;
	public int battery = 0;
	private String home_id ="";
	public SwitchColor switchColor;
	public Meter meter;
	public long zigbee_switch_color = 0;

	/**
	 * Only assigns its arguments. The order matters because many neighbouring parameters are ints
	 * and longs that the compiler cannot tell apart.
	 */
	public Event(long time, int uid, int chid, int functype, int basicvalue,
			int sensorvalue, int code, int seq, int dataUnit, Meter meter,SwitchColor switchColor,int Dim_ON_Value,String home_id,int battery, long color,long Scene_schedule_time) {
		super();
		this.time = time;
		this.uid = uid;
		this.chid = chid;
		this.functype = functype;
		this.basicvalue = basicvalue;
		this.sensorvalue = sensorvalue;
		this.code = code;
		this.seq = seq;
		this.dataUnit = dataUnit;
		this.meter = meter;
		this.switchColor = switchColor;
		this.Dim_ON_Value = Dim_ON_Value;
		this.home_id = home_id;
		this.battery = battery;
		this.zigbee_switch_color = color;
		this.Scene_schedule_time = Scene_schedule_time;
	}

	/**
	 * Output always has the 19-character form "yyyy/MM/dd HH:mm:ss". For example, timestamp 0 in
	 * UTC gives "1970/01/01 00:00:00". When gateway time mode is off or the zone string is null or
	 * empty, the device's default zone is used.
	 */
	public static String getDate(long timestamp)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		if (Global_Value.useGatewayTimeMode)
		{
			try
			{
				if (Global_Value.timezoneString!=null && !Global_Value.timezoneString.isEmpty())
				{
					// A zone string starting with "Indian" is replaced by the fixed offset
					// GMT+0530 instead of being looked up by name.
					if (Global_Value.timezoneString.startsWith("Indian")) {
						sdf.setTimeZone(TimeZone.getTimeZone("GMT+0530"));
					}
					else {
						sdf.setTimeZone(TimeZone.getTimeZone(Global_Value.timezoneString));
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The multiplication converts seconds to the milliseconds that Date expects.
		String string = sdf.format(new Date(timestamp*1000));
		return string;
	}

	public long getScene_schedule_time() {
		return Scene_schedule_time;
	}

	public String getHome_id() {
		return home_id;
	}

	public long getTime() {
		return time;
	}

	public int getUid() {
		return uid;
	}

	public int getChid() {
		return chid;
	}

	public int getDataUnit() {
		return dataUnit;
	}

	public int getCode() {
		return code;
	}

	public SwitchColor getSwitchColor() {
		return switchColor;
	}

	public int getBattery() {
		return battery;
	}

	public int getSeq() {
		return seq;
	}
}
