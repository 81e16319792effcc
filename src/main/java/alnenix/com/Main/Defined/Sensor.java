/*
 * Turns one channel of one device on one interface into a dashboard tile: a title, a status
 * string, an icon resource id and an optional SensorView that shows them. Construction first
 * rewrites the function type from device flags. It then either binds a fixed device for the
 * gateway, switch-all, timer and interval entries, or computes status and icon and, when
 * setLostTimer is set, applies stored custom icons, battery and lost badges and registers with
 * Global_Value.sSensorObservable. At runtime getEvent highlights the tile, shows the event text
 * and recomputes status and icon. Global_Value flags such as GatewayVersionInt, forSiSolar and
 * DeviceMovingMode steer branches throughout.
 */
package alnenix.com.Main.Defined;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.sensor.ui.ActionNames;
import app.sensor.ui.ColorDimmerFragment;
import app.sensor.ui.CurtainSensorFragment;
import app.sensor.ui.DimmerFragment;
import app.sensor.ui.MeterSensorFragment;
import app.sensor.ui.OnvifFragment;
import app.sensor.ui.Pac01Fragment;
import app.sensor.ui.Pan24Fragment;
import app.sensor.ui.RemoteControlFragment;
import app.sensor.ui.SensorDetailFragment;
import app.sensor.ui.SensorDetailFragment2;
import app.sensor.ui.SirenSensorFragment;
import app.sensor.ui.ThermostatFragment;
import app.sensor.ui.ThermostatFragment2;
import app.sensor.ui.ThermostatFragment3;
import app.sensor.ui.ThermostatFragment4;
import app.sensor.ui.ThermostatFragment5;
import app.network.NetworkManager;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Util.AppPrefs;
import alnenix.com.Main.Util.ColorUtil;
import alnenix.com.Main.Util.HomeUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * The class-wide suppression covers every String.format call made without a Locale, so decimal
 * separators in status text follow the device's default locale; for example 21.5 degrees can
 * render as "21,5 °C" on a German-locale phone.
 */
@SuppressLint("DefaultLocale")
public class Sensor implements Observer, Cloneable {
    //Function Type
    public static final int Unknow = 0;
    /**
     * Function-type codes compared against channel.functype. They come from the channel, except
     * that CustomizeFunctionType may rewrite a channel to SunRise, SunSet, Tcp, Pan24 or
     * ValveSwitch before any view or status code reads it.
     */
    public static final int GatewaySiren = 1;
    public static final int Temperature = 11;
    public static final int Illumination = 12;
    public static final int DoorWindow = 13;
    public static final int PIR = 14;
    public static final int Humidity = 15;
    public static final int GPIO = 16;
    public static final int Smoke = 17;
    public static final int CO = 18;
    public static final int CO2 = 19;
    public static final int Flood = 20;
    public static final int Glass = 21;
    public static final int MeterSwitch = 22;
    public static final int Switch = 23;
    public static final int Dimmer = 24;
    public static final int Siren = 25;
    public static final int Curtain = 26;
    public static final int Remote = 27;
    public static final int SmartButton = 28;
    public static final int MeterSensor = 29;
    public static final int DoorLock = 31;
    public static final int ThermostatFan = 32;
    public static final int ThermostatMode = 33;
    public static final int ThermostatTemperature = 34;
    public static final int RemoteControl = 35;
    public static final int ValveSwitch = 36;
    public static final int TVOC = 37;
    public static final int UVsensor = 40;
    public static final int ColorDimmer = 41;
    public static final int ThermostatV2 = 42;
    public static final int SceneStatus = 44;
    public static final int DoorLockSensor = 45;
    public static final int Timer = 46;
    public static final int OnvifCamera = 47;
    public static final int Gas = 48;
    public static final int Curtain_invisible = 101;
    public static final int Keypad = 50;
    /**
     * CustomizeFunctionType maps incoming codes 42 and 43 to these two values on gateways below
     * version 2, so on those gateways a channel with code 42 never reaches the ThermostatV2
     * branches.
     */
    public static final int SunRise = 420;
    public static final int SunSet = 430;
    public static final int Repeater = 100;
    public static final int Pan26SwitchAll = -3;
    /**
     * Several switches in this class test the literal -4 instead of this constant; both name the
     * same value, so a change to this constant must also change those literals.
     */
    public static final int Pan24 = -4;
    public static final int Interval = -5;
    public static final int Tcp = -6;
    public static final int Gateway = -2;
    public static final int Pm2_5 = 51;

    /**
     * ChangeCustomIcon compares the chosen icon name with this same literal, and a match on a
     * device with isPac01 under forSiSolar turns the channel into a DoorLock.
     */
    public static final String par01_lock_name = "g_meter_12_";
    /**
     * Unit codes compared against channel.sensorunit and Event.getDataUnit(). getUnit has no case
     * for Celsius, Fahrenheit or uv, so those three codes add no suffix. Power and Percentage both
     * render as " %".
     */
    private static final int Voltage = 6;
    private static final int Watt = 5;
    private static final int Current = 7;
    private static final int Power = 8;
    private static final int Kilowatt = 9;
    private static final int ppm = 10;
    private static final int ppb = 11;
    private static final int uv = 12;
    private static final int mpcm = 13;
    private static final int Lux = 4;
    private static final int Percentage = 3;
    private static final int Celsius = 1;
    private static final int Fahrenheit = 2;


    /**
     * The device, interface and channel objects are shared with any Sensor built from this one
     * through the copy constructors. clone() copies the interface and the channel but keeps the
     * same Device.
     */
    protected Channel channel;
    protected Device device;
    protected Context ctx;
    /**
     * Built lazily by getSensorView, or eagerly in the constructor under forSiSolar. Most set*View
     * methods dereference it with no null check, so they may run only once the view exists;
     * setSensorView is reached only from createSensorView.
     */
    public SensorView sensorView;
    /**
     * Set by CheckLost and CheckLowBattery. isLost also dims the frames of the fan and siren
     * animations to alpha 50.
     */
    public boolean isLost = false;
    public boolean isLowBattery = false;
    /**
     * Stored from the constructor argument, but observer registration in the constructor depends
     * on setLostTimer, not on this flag.
     */
    public boolean shouldInObserver = true;
    /**
     * -1 whenever a constructor without a target_id argument is used.
     */
    public int target_id = -1;
    /**
     * Last status string computed for this sensor; it stays "" for types whose branch never
     * assigns it, such as Timer, PIR or Repeater.
     */
    private String status = "";
    /**
     * Prefix of the user-chosen icon. Empty means the built-in default icons. A suffix is appended
     * on lookup: "on"/"off" for switches and doors, "0"/"1"/"2" for curtains, so "g_x_" becomes
     * "g_x_on".
     */
    private String iconName = "";
    /**
     * Drawable id for the current state, 0 until setTitleAndStatusAndIconRes or ChangeCustomIcon
     * assigns one.
     */
    private int IconResId = 0;
    private Interface currentInterface;
    private TargetData targetData;
    /**
     * One pending revert timer, shared by responseCheck and setSirenAnimation. Each cancels the
     * old timer before creating a new one, so at most one revert is pending per sensor.
     */
    private CountDownTimer WaitingEventTimer;
    protected EventLogger logger;
    /**
     * Flips on every PIR animation tick to alternate the on and off images. It is not reset
     * between runs, so a new run can start on either image.
     */
    private boolean isRunning;
    /**
     * Each timer is cancelled before being replaced (lostTimer through stopLostTimer), so a later
     * call restarts the countdown instead of running two in parallel.
     */
    private CountDownTimer pirAnimationTimer;
    private CountDownTimer lostTimer;
    private CountDownTimer alertBgTimer;


    /**
     * Builds a bare sensor of one function type on a default interface and a blank device, without
     * lost timer or observer registration, so only title, status and icon are computed.
     */
    public Sensor(Context ctx, int functype) {
        this(ctx, new Interface(), new Channel(functype), new Device(), false, false);
    }

    /**
     * Wraps an existing channel on a default interface and a blank device, without lost checks,
     * logger or observer registration.
     */
    public Sensor(Context ctx, Channel channel) {
        this(ctx, new Interface(), channel, new Device(), false, false);
    }

    /**
     * Wraps a channel and device with lost checks, logger and observer registration enabled.
     */
    public Sensor(Context ctx, Channel channel, Device device) {
        this(ctx, new Interface(1), channel, device, true, true);
    }

    public Sensor(Context ctx, Interface currentInterface, Channel channel, Device device) {
        this(ctx, currentInterface, channel, device, true, true);
    }

    public Sensor(Context ctx, Interface currentInterface, Channel channel, Device device, int target_id) {
        this(ctx, currentInterface, channel, device, true, true, target_id);
    }

    /**
     * The new sensor takes the same Interface, Channel and Device objects from s, so a
     * function-type rewrite in CustomizeFunctionType is seen by both sensors. Lost checks are
     * enabled here, but observer registration follows setLostTimer.
     */
    public Sensor(Context ctx, Sensor s) {
        this(ctx, s.getInterface(), s.getChannel(), s.getDevice(), true, false);
    }

    /**
     * Same sharing as above; setLostTimer decides whether custom icons, badges, logger and
     * observer registration are applied.
     */
    public Sensor(Context ctx, Sensor s, boolean setLostTimer) {
        this(ctx, s.getInterface(), s.getChannel(), s.getDevice(), setLostTimer, true);
    }

    public Sensor(Context ctx, Sensor s, boolean setLostTimer, int target_id) {
        this(ctx, s.getInterface(), s.getChannel(), s.getDevice(), setLostTimer, true, target_id);
    }

    public Sensor(Context ctx, Sensor s, boolean setLostTimer, boolean shouldInObserver) {
        this(ctx, s.getInterface(), s.getChannel(), s.getDevice(), setLostTimer, shouldInObserver);
    }

    /**
     * Delegates with target_id -1.
     */
    public Sensor(Context ctx, Interface currentInterface, Channel channel, Device device, boolean setLostTimer, boolean shouldInObserver) {
        this(ctx, currentInterface, channel, device, setLostTimer, shouldInObserver, -1);
    }

    /**
     * Full constructor; every other constructor ends here. Fields are set before
     * CustomizeFunctionType because the rewrite reads the device and channel, and the rewrite runs
     * before any view or status code because they all switch on channel.functype.
     */
    public Sensor(Context ctx, Interface currentInterface, Channel channel, Device device, boolean setLostTimer, boolean shouldInObserver, int target_id) {
        this.ctx = ctx;
        this.channel = channel;
        this.device = device;
        this.currentInterface = currentInterface;
        this.shouldInObserver = shouldInObserver;
        targetData = new TargetData(this);
        this.target_id = target_id;
        // For example, a device with uid 507 becomes Tcp here, and an isPab04 device becomes
        // ValveSwitch, before the first view or status is drawn.
        CustomizeFunctionType();
        oppositePan26Function();
        // Under forSiSolar the view is built now, so its fill and badges run before the switch
        // below. Otherwise the view waits for the first getSensorView call.
        if (Global_Value.forSiSolar)
            createSensorView();
        // Pseudo-sensors (Gateway, Pan26SwitchAll, Timer, Interval) replace the passed device with
        // a fixed one and never register as observers or get a logger.
        switch (channel.functype) {
            // The caller's device is discarded. The gateway entry always carries device uid 257.
            case Gateway:
                this.device = new Device();
                this.device.uid = 257;
                break;
            // This writes uid 256 into the shared Interface object, so every sensor that holds the
            // same interface sees the change.
            case Pan26SwitchAll:
                getInterface().uid = 256;
                this.device = new Device(Pan26SwitchAll);
                break;
            // From gateway version 2 on, timers and intervals belong to the "system" home_id,
            // which feeds home_id-based matching such as isTheSameSensor.
            case Timer:
                this.device = new Device();
                this.device.uid = 512;
                if (Global_Value.GatewayVersionInt>=2)
                    getInterface().home_id = "system";
                break;
            case Interval:
                this.device = new Device();
                this.device.uid = 505;
                if (Global_Value.GatewayVersionInt>=2)
                    getInterface().home_id = "system";
                break;
            default:
                // Real devices compute status and icon first, so
                // findTargetDataAndCheckLowbatteryAndLost can override the icon with a custom one.
                setTitleAndStatusAndIconRes(ctx);
                if (setLostTimer) {
                    findTargetDataAndCheckLowbatteryAndLost();
                    // The logger key joins home_id, device uid, chid and functype with
                    // underscores; home "h1", device 5, chid 2 and Switch give "h1_5_2_23".
                    // Without setLostTimer the logger stays null, so receiveEventAndRecordToLogger
                    // needs a sensor built with setLostTimer true.
                    logger = new EventLogger(ctx, getInterface().home_id + "_" + this.device.uid + "_" + this.channel.chid + "_" + this.channel.functype);
                }
                if (setLostTimer)
                    Global_Value.sSensorObservable.addObserver(this);
                // The return skips the trailing setTitleAndStatusAndIconRes, which has already run
                // for this path.
                return;
        }
        // Pseudo-sensors compute their icon only after their fixed device is in place.
        setTitleAndStatusAndIconRes(ctx);
    }

    /**
     * Builds a function-type sensor on the "system" interface for a given device, without lost
     * checks or observer registration.
     */
    public Sensor(Context ctx, int functype, Device device) {
        this(ctx, new Interface("system"), new Channel(functype), device, false, false);

    }

    public Sensor(Context ctx, int functype, Device device, Interface current_interface) {
        this(ctx, current_interface, new Channel(functype), device, false, false);

    }

    /**
     * Builds a GatewaySiren channel for the given interface and device, with lost checks and
     * observer registration.
     */
    public Sensor(Context ctx, Interface currentInterface, Device device) {
        this(ctx, currentInterface, new Channel(GatewaySiren, 0), device, true, true);
    }

    /**
     * Marks low battery only when device.battery equals Global_Value.lowBatteryVal exactly. It
     * never clears isLowBattery; CheckLost reads the flag later to restore the badge. It
     * dereferences sensorView and is called only after a null check.
     */
    private void CheckLowBattery() {
        if (Global_Value.GatewayVersionInt < 2) {
            // Before gateway version 2, device uid 510 and the SunRise, SunSet, Repeater,
            // SceneStatus and OnvifCamera types (the literals 420, 430, 100, 44, 47) are exempt.
            if (getDevice().battery == Global_Value.lowBatteryVal && getDevice().uid != 510 && getChannel().functype != 420 && getChannel().functype != 430 && getChannel().functype != 100 && getChannel().functype != 44 && getChannel().functype!=47) {
                isLowBattery = true;
                sensorView.lowbattery.setVisibility(View.VISIBLE);
                sensorView.icon.setImageAlpha(50);
            }
        } else {
            // From gateway version 2 on, no type is exempt.
            if (getDevice().battery == Global_Value.lowBatteryVal) {
                isLowBattery = true;
                sensorView.lowbattery.setVisibility(View.VISIBLE);
                sensorView.icon.setImageAlpha(50);
            }
        }
    }

    /**
     * The rules apply in order, and a later match overwrites an earlier one. A device with both
     * isPan24 and isPab04 ends as ValveSwitch, and a uid-507 device flagged isPan24 ends as -4
     * rather than Tcp.
     */
    private void CustomizeFunctionType() {

        // On gateways below version 2, raw 42 means SunRise (420) and raw 43 means SunSet (430).
        if (Global_Value.GatewayVersionInt < 2 && getChannel().functype == 42) {
            getChannel().functype = SunRise;
        }
        if (Global_Value.GatewayVersionInt < 2 && getChannel().functype == 43) {
            getChannel().functype = SunSet;
        }
        if (getDevice().uid == 507)
            getChannel().functype = -6;
        // Device uid 510 and SceneStatus (44) channels keep their type even on Pan24 or Pab04
        // devices.
        if (getDevice().isPan24 && getDevice().uid != 510 && getChannel().functype != 44)
            getChannel().functype = -4;
        if (getDevice().isPab04 && getDevice().uid != 510 && getChannel().functype != 44)
            getChannel().functype = ValveSwitch;
    }

    /**
     * Shows sensorvalue as an integer followed by getUnit; UVsensor has no function-type override,
     * so the suffix comes from the unit code alone, and unit code 4 with value 7 shows "7 lx".
     */
    private void SetUVSensorView(Context ctx) {
        sensorView.icon.setImageResource(R.drawable.g_uv);
        sensorView.setImageResourceId(R.drawable.g_uv);
        sensorView.status.setText(String.format("%d%s", getChannel().sensorvalue, getUnit(getChannel().functype, getChannel().sensorunit)));
    }

    //sensor view
    private void createSensorView() {
        // The view is filled first, then stored custom icons and the battery and lost badges are
        // applied, because those steps draw onto the view.
        sensorView = new SensorView(ctx, this);
        setSensorView();
        findTargetDataAndCheckLowbatteryAndLost();
    }

    private void setSensorViewV2() {

    }

    /**
     * Finds this sensor's stored TargetData in Global_Value.targetDatas and applies its custom
     * icon, then runs the battery and lost checks if a view exists.
     */
    private void findTargetDataAndCheckLowbatteryAndLost() {
        try {
            for (TargetData targetData : Global_Value.targetDatas) {
                // Keys have three dot-separated parts. Before gateway version 2 the first part is
                // the numeric interface uid; from version 2 on it is the home_id string.
                // "home1.12.3" matches home_id "home1", device uid 12 and chid 3.
                String[] keys = targetData.key.split("\\.");
                // A key with fewer than three parts or a non-numeric part throws, and the catch
                // below ends the whole loop, so later entries are not examined.
                if (Global_Value.GatewayVersionInt < 2) {
                    int interface_uid = Integer.valueOf(keys[0]);
                    int device_uid = Integer.valueOf(keys[1]);
                    int channel_id = Integer.valueOf(keys[2]);

                    // On a match the key and icon name are copied into this sensor's own
                    // TargetData; if several entries match, the last one wins.
                    if (getInterface().uid == interface_uid && getDevice().uid == device_uid && getChannel().chid == channel_id) {
                        getTargetData().key = targetData.key;
                        getTargetData().icon_name = targetData.icon_name;
                        ChangeCustomIcon(ctx, targetData.icon_name);
                    }
                } else {
                    String interface_uid = keys[0];
                    int device_uid = Integer.valueOf(keys[1]);
                    int channel_id = Integer.valueOf(keys[2]);
                    if (getInterface().home_id.equals(interface_uid) && getDevice().uid == device_uid && getChannel().chid == channel_id) {
                        getTargetData().key = targetData.key;
                        getTargetData().icon_name = targetData.icon_name;
                        ChangeCustomIcon(ctx, targetData.icon_name);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the badges need the view. When the constructor runs this before a view exists,
        // createSensorView repeats it once the view is built.
        if (sensorView != null) {
            CheckLowBattery();
            CheckLost();
        }
    }

    /**
     * Resolves a drawable for one icon state without touching the view. With a custom iconName it
     * looks up iconName plus on_off, so "g_x_" with "on" gives "g_x_on". Otherwise it uses the
     * built-in names of getDefaultIconName.
     */
    private int getCustomIconResId(Context ctx, String on_off, String icon_path) {

        // Curtains map "0" to closed and "1" to half-open; any other value, including "2", gives
        // open.
        if (iconName.equals("")) {
            if (getChannel().functype == Curtain) {
                switch (on_off) {
                    case "0":
                        return HomeUtils.getDrawableId(ctx, getDefaultIconName(getChannel().functype, "0"), "icon_curtain");
                    case "1":
                        return HomeUtils.getDrawableId(ctx, getDefaultIconName(getChannel().functype, "1"), "icon_curtain");
                    default:
                        return HomeUtils.getDrawableId(ctx, getDefaultIconName(getChannel().functype, "2"), "icon_curtain");
                }
            } else {
                // Device uid 510 always uses the all-socket pair regardless of its type.
                if (getDevice().uid == 510) {
                    if (on_off.equals("on"))
                        return HomeUtils.getDrawableId(ctx, "g_allsocket_onoff_02", "icon_meter");
                    else
                        return HomeUtils.getDrawableId(ctx, "g_allsocket_onoff_01", "icon_meter");
                } else {
                    if (on_off.equals("on"))
                        return HomeUtils.getDrawableId(ctx, getDefaultIconName(getChannel().functype, "2"), "icon_meter");
                    else
                        return HomeUtils.getDrawableId(ctx, getDefaultIconName(getChannel().functype, "0"), "icon_meter");
                }
            }
        } else {

            // The custom name is used as given; the lookup folder comes from the caller, such as
            // "icon_door" or "icon_meter".
            String icon_name = iconName + on_off;
            return HomeUtils.getDrawableId(ctx, icon_name, icon_path);
        }

    }

    /**
     * Built-in icon base names per type: "2" selects the on, locked or open image, and any other
     * value selects the off one. Curtains have three states. Types not listed return "".
     * SensorView.getDefaultIconName holds the same table.
     */
    private String getDefaultIconName(int functype, String on_off) {
        String icon_name = "";
        switch (functype) {
            case Curtain:
                switch (on_off) {

                    case "1":  //50%
                        icon_name = "g_curtain02";
                        break;
                    case "0": //close
                        icon_name = "g_curtain01";
                        break;
                    default: //open
                        icon_name = "g_curtain03";
                        break;
                }
                break;
            case DoorLock:
                if (on_off.equals("2"))
                    icon_name = "g_doorlock";
                else
                    icon_name = "g_doorunlock";
                break;
            case MeterSwitch:
                if (on_off.equals("2"))
                    icon_name = "g_meter_switchon";
                else
                    icon_name = "g_meter_switchoff";
                break;

            case Switch:
                if (on_off.equals("2"))
                    icon_name = "g_socket_onoff_02";
                else
                    icon_name = "g_socket_onoff_01";
                break;
            case -4:
                if (on_off.equals("2")) {
                    icon_name = "ic_pan24_on";
                } else
                    icon_name = "ic_pan24_off";
                break;
            case DoorWindow:
                if (on_off.equals("2")) {
                    icon_name = "g_doorwindow_1_on";
                } else
                    icon_name = "g_doorwindow_1_off";
                break;
        }
        return icon_name;
    }

    /**
     * Chooses the detail fragment for a sensor by function type and device flags, attaches the
     * sensor and stores whichOn as the "page" argument. Types not listed get
     * SensorDetailFragment2.
     */
    public static SensorDetailFragment getSensorFragment(Sensor sensor, int whichOn) {
        SensorDetailFragment mFragment;

        switch (sensor.getChannel().functype) {
            case Siren:
                mFragment = new SirenSensorFragment();
                break;
            case Dimmer:
                mFragment = new DimmerFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("dimmer_value", sensor.getChannel().basicvalue);
                mFragment.setArguments(bundle);
                break;
            case Curtain:
                mFragment = new CurtainSensorFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putInt("currtain_value", sensor.getChannel().basicvalue);
                mFragment.setArguments(bundle2);
                break;
            case ColorDimmer:
                mFragment = new ColorDimmerFragment();
                break;
            // The device flags are tested in order and the first true one wins. This branch tests
            // isZXT120 before isZXT600; the thermostat component types below test them the other
            // way round.
            case ThermostatV2:
                if (sensor.getDevice().isPar01)
                    mFragment = new ThermostatFragment3();
                else if (sensor.getDevice().isZXT120)
                    mFragment = new ThermostatFragment4();
                else if (sensor.getDevice().isZXT600)
                    mFragment = new ThermostatFragment5();
                else if (sensor.getDevice().isPac03)
                    mFragment = new ThermostatFragment2();
                else
                    mFragment = new ThermostatFragment();
                break;
            case RemoteControl:
                mFragment = new RemoteControlFragment();
                break;
            case ThermostatMode:
            case ThermostatFan:
            case ThermostatTemperature:
                if (sensor.getDevice().isPar01)
                    mFragment = new ThermostatFragment3();
                else if (sensor.getDevice().isZXT600)
                    mFragment = new ThermostatFragment5();
                else if (sensor.getDevice().isZXT120)
                    mFragment = new ThermostatFragment4();
                else if (sensor.getDevice().isPac03)
                    mFragment = new ThermostatFragment2();
                else
                    mFragment = new ThermostatFragment();
                break;
            case DoorLock:
                if (sensor.getDevice().isPac01 && Global_Value.forSiSolar)
                    mFragment = new Pac01Fragment();
                else
                    mFragment = new ActionNames();
                break;
            case -4:
                mFragment = new Pan24Fragment();
                break;

            case MeterSwitch:
            case Switch:
            case ValveSwitch:
            case MeterSensor:
                if (sensor.getDevice().isPac01 && Global_Value.forSiSolar)
                    mFragment = new Pac01Fragment();
                else
                    mFragment = new MeterSensorFragment();
                break;
            case GatewaySiren:
                mFragment = new SirenSensorFragment();
                break;
            case OnvifCamera:
                mFragment = new OnvifFragment();
                break;
            case Keypad:
                mFragment = new ActionNames();
                break;
            default:
                mFragment = new SensorDetailFragment2();
        }

        // The bundle here holds only "page", and setArguments replaces any bundle set in the
        // switch above.
        mFragment.setCurrentSensor(sensor);
        Bundle bundle = new Bundle();
        bundle.putInt("page", whichOn);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    /**
     * Builds a unit suffix in two passes. The unit code gives a first suffix, then certain
     * function types replace it. MeterSwitch with unit Voltage yields " W", not " V", and Humidity
     * always yields " %". Every suffix starts with a space so it can follow a number directly.
     */
    public static String getUnit(int functype, int sensor_unit) {
        String status = "";
        switch (sensor_unit) {
            case Watt:
                status += " W";
                break;
            case Voltage:
                status += " V";
                break;
            case Current:
                status += " mA";
                break;
            case Power:
                status += " %";
                break;
            case Kilowatt:
                status += " kWh";
                break;
            case ppm:
                status += " ppm";
                break;
            case ppb:
                status += " ppb";
                break;
            case mpcm:
                status += " μg/m3";
                break;
            case Lux:
                status += " lx";
                break;
            case Percentage:
                status += " %";
                break;
            default:
                status += "";
        }

        // Types without a case here keep the unit-code suffix, which is "" for codes without a
        // case above.
        switch (functype) {
            case MeterSensor:
            case Pan24:
            case MeterSwitch:
                status = " W";
                break;
            case CO2:
                status = " ppm";
                break;
            case Humidity:
                status = " %";
                break;
            case TVOC:
                status = " ppb";
                break;
            case Curtain:
                status = " %";
                break;
        }
        return status;
    }

    /**
     * Formats the value text for an event row. Most types read the Event, but MeterSensor,
     * MeterSwitch and ValveSwitch read the sensor's current channel instead. Types not listed show
     * the raw sensorvalue.
     */
    public static String getValue(Context ctx, Sensor sensor, Event event) {
        String status = "";

        int functype = sensor.getChannel().functype;

        float value = 0;


        switch (functype) {
            // Pan24 shows current when the event's data unit is Current (7) and watts otherwise,
            // both stored in tenths; watt 1234 gives "123.4".
            case -4:
                if (event.getDataUnit() != Current) {
                    value = event.meter.watt;
                } else {
                    value = event.meter.current;
                }
                status = String.valueOf(value / (float) 10);
                break;
            case MeterSensor:
            case MeterSwitch:
                // Gateways below version 2 carry the meter reading in sensorvalue; later ones
                // carry it in meter.watt. Both are tenths.
                if (Global_Value.GatewayVersionInt < 2) {
                    status = String.valueOf(sensor.getChannel().sensorvalue / (float) 10);
                } else {
                    status = String.valueOf(sensor.getChannel().meter.watt / (float) 10);
                }
                break;
            case ColorDimmer:
                break;
            case ValveSwitch:
                value = sensor.getChannel().meter.watt;
                status = String.valueOf(value / (float) 10);
                break;
            // Curtain levels of 100 and above are shown as 99, so 100 and 255 both read "99".
            case Curtain:
                if (event.basicvalue >= 100)
                    status = String.valueOf(99);
                else
                    status = String.valueOf(event.basicvalue);
                break;
            // Smart-button values above 100 are capped at 100.
            case SmartButton:
                if (event.basicvalue > 100)
                    status = String.valueOf(100);
                else
                    status = String.valueOf(event.basicvalue);
                break;
            case ThermostatFan:
                // The codes are named as on the tile. Fan codes outside 0..3 leave the text empty.
                switch (event.sensorvalue) {
                    case 0:
                        status = "Auto/Auto Low";
                        break;
                    case 1:
                        status = "Low";
                        break;
                    case 2:
                        status = "Auto High";
                        break;
                    case 3:
                        status = "High";
                        break;
                }
                break;
            // Only codes 0 to 3 produce text here, and other codes give "". The tile in
            // setTitleAndStatusAndIconRes maps more codes.
            case ThermostatMode:
                switch (event.sensorvalue) {

                    case 0:
                        status = "OFF";
                        break;
                    case 2:
                        status = "Cool";
                        break;
                    case 1:
                        status = "Heat";
                        break;
                    case 3:
                        status = "Auto";
                        break;
                }
                break;
            // Without a data unit the raw number is shown unscaled. With any unit, non-Celsius is
            // taken as Fahrenheit tenths: unit 2 with 725 gives 72.5 °F, which is 22.5 °C.
            case ThermostatTemperature:
                status = String.valueOf(event.sensorvalue);
                if (event.getDataUnit() != 0) {

                    float cpower = 0;
                    float fpower = 0;
                    if (event.getDataUnit() != Celsius) {
                        fpower = ((float) event.sensorvalue) / 10;
                        cpower = (fpower - 32) * 5 / 9;
                    } else {
                        cpower = ((float) event.sensorvalue) / 10;
                        fpower = (cpower) * 9 / 5 + 32;
                    }
                    status = String.format("%.1f °C/ %.1f °F", cpower, fpower);
                }

                break;
            // Unlike ThermostatTemperature, Temperature always converts, and unit 0 counts as
            // Fahrenheit here. Celsius 215 gives "21.5 °C/ 70.7 °F".
            case Temperature: {
                float cpower = 0;
                float fpower = 0;
                if (event.getDataUnit() != Celsius) {
                    fpower = (float) event.sensorvalue / 10;
                    cpower = ((fpower - 32) * 5) / 9;
                } else {
                    cpower = (float) event.sensorvalue / 10;
                    fpower = ((float) 9 * cpower) / 5 + 32;
                }
                status = String.format("%.1f °C/ %.1f °F", cpower, fpower);
                break;
            }
            case SunRise:
            case SunSet:
                status = String.valueOf(event.basicvalue);
                break;
            // Only values 0 to 99 read as unlocked, so 255 and negative values read as locked.
            case DoorLock:
                status = ctx.getResources().getString(R.string.sensor_status_doorlock_lock);
                if (event.basicvalue >= 0 && event.basicvalue <= 99) {
                    status = ctx.getResources().getString(R.string.sensor_status_doorlock_unlock);
                }
                break;
            case Switch:
                status = event.basicvalue != 0 ? ctx.getResources().getString(R.string.sensor_status_on) : ctx.getResources().getString(R.string.sensor_status_off);
                break;
            // Gas shows the trigger text for 0xff, and the "off" trigger text otherwise.
            case Gas:
                status = event.basicvalue == 0xff ? ctx.getString(R.string.event_trigger) : ctx.getString(R.string.event_trigger_off);
                break;
            // Any nonzero value means alarm here, while the tile in setTitleAndStatusAndIconRes
            // requires exactly 0xff for smoke.
            case Smoke:
            case Flood:
                status = event.basicvalue != 0 ? ctx.getString(R.string.sensor_status_alarm_on) : ctx.getString(R.string.sensor_status_alarm_off);
                break;
            // PM2.5 arrives in tenths, so 356 gives "35.6".
            case Pm2_5:
                status = String.valueOf(event.sensorvalue / (float) 10);
                break;
            default:
                status = String.valueOf(event.sensorvalue);
                break;
        }

        return status;
    }

    private void oppositePan26Function() {
    }

    /**
     * Each view setter writes the same drawable to the ImageView and to setImageResourceId, so
     * getIconResource reports the image that is shown.
     */
    private void setCO2View() {
        sensorView.icon.setImageResource(R.drawable.g_smoke_co2);
        sensorView.setImageResourceId(R.drawable.g_smoke_co2);
        sensorView.status.setText(String.format("%d%s", getChannel().sensorvalue, getUnit(getChannel().functype, getChannel().sensorunit)));
    }

    private void setCOView() {
        sensorView.icon.setImageResource(R.drawable.g_smoke_co);
        sensorView.setImageResourceId(R.drawable.g_smoke_co);
        // TextView.setText(int) resolves the string resource. Only exactly 0xff shows the
        // triggered text.
        sensorView.status.setText(channel.basicvalue == 0xff ? R.string.event_trigger : R.string.sensor_status_trigger_off);
    }

    private void setFloodView() {
        int basicvalue = channel.basicvalue;
        sensorView.icon.setImageResource(R.drawable.g_flood);
        sensorView.setImageResourceId(R.drawable.g_flood);
        // Any nonzero value shows alarm on for the flood tile.
        sensorView.status.setText(basicvalue != 0 ? R.string.sensor_status_alarm_on : R.string.sensor_status_alarm_off);
    }

    private void setGPIOView() {
        sensorView.icon.setImageResource(R.drawable.g_gpio);
        sensorView.setImageResourceId(R.drawable.g_gpio);
        sensorView.status.setText(channel.basicvalue == 0xff ? R.string.sensor_status_on : R.string.sensor_status_off);
    }

    //functype = 48
    private void setGasSensorView() {
        // Gas shows the triggered text only for exactly 0xff.
        int basicvalue = channel.basicvalue;
        sensorView.icon.setImageResource(R.drawable.g_smoke_gas);
        sensorView.setImageResourceId(R.drawable.g_smoke_gas);
        sensorView.status.setText(basicvalue == 0xff ? R.string.event_trigger : R.string.sensor_status_trigger_off);
    }

    /**
     * INVISIBLE keeps the status line's space in the layout; the other pseudo-sensor tiles use
     * GONE. changeSensorName later overwrites the title set here.
     */
    private void setGateWayView(Context ctx) {
        sensorView.setTitle(ctx.getResources().getString(R.string.sensor_name_gateway));
        sensorView.icon.setImageResource(R.drawable.g_gateway);
        sensorView.status.setVisibility(View.INVISIBLE);
    }

    private void setGlassView() {
        sensorView.icon.setImageResource(R.drawable.g_glassbreak);
        sensorView.setImageResourceId(R.drawable.g_glassbreak);
        sensorView.status.setText(channel.basicvalue == 0xff ? R.string.sensor_status_trigger : R.string.sensor_status_trigger_off);
    }

    /**
     * The suffix is always " %" because getUnit overrides it for Humidity; 55 gives "55 %".
     */
    private void setHumidityView() {
        int sensorvalue = channel.sensorvalue;
        String unit = getUnit(getChannel().functype, getChannel().sensorunit);

        sensorView.icon.setImageResource(R.drawable.g_hunidity);
        sensorView.setImageResourceId(R.drawable.g_hunidity);
        sensorView.status.setText(String.format("%d%s", sensorvalue, unit));
    }

    private void setIlluminationView() {
        int sensorvalue = channel.sensorvalue;
        String unit = getUnit(getChannel().functype, getChannel().sensorunit);

        sensorView.icon.setImageResource(R.drawable.g_illumination);
        sensorView.setImageResourceId(R.drawable.g_illumination);
        sensorView.status.setText(String.format("%d%s", sensorvalue, unit));
    }

    /**
     * Interval tiles have no status line.
     */
    private void setModeView(Context ctx) {
        sensorView.setTitle(ctx.getResources().getString(R.string.sensor_name_mode));
        sensorView.status.setVisibility(View.GONE);
        sensorView.icon.setImageResource(R.drawable.g_scene_mode);
        sensorView.setImageResourceId(R.drawable.g_scene_mode);
    }

    private void setOnvifCameraView() {
        sensorView.status.setVisibility(View.GONE);
        sensorView.icon.setImageResource(R.drawable.g_camera);
        sensorView.setImageResourceId(R.drawable.g_camera);
    }

    /**
     * PIR tiles start with the off image; startAnimator alternates on and off images after events.
     */
    private void setPIRView() {
        sensorView.icon.setImageResource(R.drawable.g_pir_off);
        sensorView.setImageResourceId(R.drawable.g_pir_off);
    }

    /**
     * Unlike most setters this one tolerates a missing view.
     */
    private void setPan26SwitchAllView(Context ctx) {
        if (sensorView == null) {
            return;
        }
        sensorView.setTitle(ctx.getResources().getString(R.string.sensor_name_pan26_switchall));
        sensorView.status.setVisibility(View.GONE);
        sensorView.icon.setImageResource(R.drawable.g_smartbutton);
        sensorView.setImageResourceId(R.drawable.g_smartbutton);
    }

    private void setPm2_5View() {
        sensorView.icon.setImageResource(R.drawable.g_pm2_5);
        sensorView.setImageResourceId(R.drawable.g_pm2_5);
        // Tenths plus unit: 356 with unit code 13 gives "35.6 μg/m3".
        sensorView.status.setText(channel.sensorvalue / (float) 10 + getUnit(getChannel().functype, getChannel().sensorunit));
    }

    private void setRemoteControlView() {
        sensorView.icon.setImageResource(R.drawable.g_mcontrol);
        sensorView.setImageResourceId(R.drawable.g_mcontrol);
        sensorView.status.setVisibility(View.INVISIBLE);
    }

    /**
     * The button label and number are joined with no separator, so a label "Button " with value 3
     * gives "Button 3".
     */
    private void setRemoteView(Context ctx) {
        int sensorvalue = channel.sensorvalue;
        String str = ctx.getString(R.string.sensor_status_remote_button);

        sensorView.icon.setImageResource(R.drawable.g_remote);
        sensorView.setImageResourceId(R.drawable.g_remote);
        sensorView.status.setText(String.format("%s%d", str, sensorvalue));
    }

    /**
     * Repeaters show an empty status.
     */
    private void setRepeaterView() {

        sensorView.icon.setImageResource(R.drawable.g_repeater);
        sensorView.setImageResourceId(R.drawable.g_repeater);
        sensorView.status.setText("");

    }

    /**
     * The status shows the raw basicvalue.
     */
    private void setSceneStatusView(Context ctx) {
        sensorView.icon.setImageResource(R.drawable.g_scene_status);
        sensorView.setImageResourceId(R.drawable.g_scene_status);
        sensorView.setTitle(ctx.getResources().getString(R.string.sensor_name_scene_status));
        sensorView.status.setText(String.valueOf(getChannel().basicvalue));

    }

    /**
     * Fills a freshly built view by function type; it requires sensorView to exist. After the
     * type-specific fill it sets the protocol badge and then the title. Because changeSensorName
     * runs last, its title replaces any title set by a type setter.
     */
    private void setSensorView() {
        switch (channel.functype) {
            case Timer:
                setTimerView(ctx);
                break;
            case Gateway:
                setGateWayView(ctx);
                break;
            case Pan26SwitchAll:
                setPan26SwitchAllView(ctx);
                break;
            case Interval:
                setModeView(ctx);
                break;
            case Tcp:
                setTcpView();
                break;
            case GatewaySiren:
                setInnerSirenView(ctx);
                break;
            case DoorWindow:
                setDoorWindowView();
                break;
            case SmartButton:
                setSmartButtonView();
                break;
            case PIR:
                setPIRView();
                break;
            case Temperature:
                setTemperatureView();
                break;
            case Humidity:
                setHumidityView();
                break;
            case Illumination:
                setIlluminationView();
                break;
            case MeterSensor:
                setMeterSensorView(ctx);
                break;
            case RemoteControl:
                setRemoteControlView();
                break;
            case Siren:
                setSirenView(ctx);
                break;
            case MeterSwitch:
                setMeterSwitchView(ctx);
                break;
            // Protocol 1 reads a list of color components: ids 0 and 1 are the white channels and
            // ids 2, 3 and 4 are red, green and blue. A later entry with the same id overwrites an
            // earlier one. Other protocols decode zigbee_switch_color through ColorUtil.toRgb and
            // have no white components.
            case ColorDimmer: {
                int color = Color.WHITE;
                int r = 0;
                int g = 0;
                int b = 0;
                int warmWhite = 0;
                int coldWhite = 0;
                if (getInterface().protocol == 1) {
                    for (int i = 0; i < getChannel().switchColor.comp_values.size(); i++) {
                        if (getChannel().switchColor.comp_values.get(i).comp_id == 0)
                            warmWhite = getChannel().switchColor.comp_values.get(i).value;
                        if (getChannel().switchColor.comp_values.get(i).comp_id == 1)
                            coldWhite = getChannel().switchColor.comp_values.get(i).value;
                        if (getChannel().switchColor.comp_values.get(i).comp_id == 2)
                            r = getChannel().switchColor.comp_values.get(i).value;
                        if (getChannel().switchColor.comp_values.get(i).comp_id == 3)
                            g = getChannel().switchColor.comp_values.get(i).value;
                        if (getChannel().switchColor.comp_values.get(i).comp_id == 4)
                            b = getChannel().switchColor.comp_values.get(i).value;
                    }
                    color = Color.rgb(r, g, b);
                } else {
                    int[] rgb = ColorUtil.toRgb(getChannel().zigbee_switch_color);
                    r = rgb[0];
                    g = rgb[1];
                    b = rgb[2];
                    warmWhite = 0;
                    coldWhite = 0;
                    color = Color.rgb(r, g, b);
                }
                // Any nonzero white component overrides RGB, so components {2:255, 0:10} give a
                // white center icon, not red.
                if (coldWhite != 0 || warmWhite != 0) {
                    color = Color.WHITE;
                }
                setColorDimmerView(ctx, color);
                break;
            }
            case Switch:
                // Switch channels on isPan06_curtain devices draw a curtain tile whose state comes
                // from preferences, not from the channel.
                if (getDevice().isPan06_curtain) {
                    setPan06CurtainView(ctx);
                } else
                    setSwitchView(ctx);
                break;
            case Dimmer:
                setDimmerView(ctx);
                break;
            case Curtain:
                setCurtainView(ctx);
                break;
            case DoorLock:
                setDoorLockView(ctx);
                break;
            case ThermostatMode:
                setThermostatModeView(ctx);
                break;
            case ThermostatFan:
                setThermostatFanView();
                break;
            case ThermostatTemperature:
                setThermostatTemperatureView(channel.sensorvalue, channel.sensorunit);
                break;
            case ThermostatV2:
                setThermostatV2View();
                break;
            case Smoke:
                setSmokeView();
                break;
            case Flood:
                setFloodView();
                break;
            case GPIO:
                setGPIOView();
                break;
            case Repeater:
                setRepeaterView();
                break;
            case SunRise:
                setSunRiseView();
                break;
            case SunSet:
                setSunSetView();
                break;
            case Keypad:
                setKeypadView();
                break;
            case Remote:
                setRemoteView(ctx);
                break;
            case Glass:
                setGlassView();
                break;
            case TVOC:
                setVOCView();
                break;
            case CO:
                setCOView();
                break;
            case CO2:
                setCO2View();
                break;
            case SceneStatus:
                setSceneStatusView(ctx);
                break;
            case DoorLockSensor:
                setDoorLockSensorView(this.ctx);
                break;
            case OnvifCamera:
                setOnvifCameraView();
                break;
            case Gas:
                setGasSensorView();
                break;
            case UVsensor:
                SetUVSensorView(ctx);
                break;
            case ValveSwitch:
                setValveSwitchView(ctx);
                break;
            case Pm2_5:
                setPm2_5View();
                break;
            case -4:
                setPan24View();
                break;
            default:
                setUnknownView();
                break;
        }

        // Pseudo-sensors and uid 510 hide the protocol badge inside setInterfaceIcon.
        sensorView.setInterfaceIcon(this);
        changeSensorName(ctx);
    }

    /**
     * The status shows the raw basicvalue, so 3 shows "3".
     */
    private void setSmartButtonView() {
        int behavior = channel.basicvalue;
        sensorView.icon.setImageResource(R.drawable.g_smartbutton);
        sensorView.setImageResourceId(R.drawable.g_smartbutton);
        sensorView.status.setText(String.valueOf(behavior));
    }

    private void setSmokeView() {
        sensorView.icon.setImageResource(R.drawable.g_smoke01);
        sensorView.setImageResourceId(R.drawable.g_smoke01);
        int basicvalue = channel.basicvalue;
        // Only exactly 0xff shows alarm on for smoke, unlike the flood tile.
        sensorView.status.setText(basicvalue == 0xff ? R.string.sensor_status_alarm_on : R.string.sensor_status_alarm_off);
    }

    /**
     * Stores the status even when it is null, but writes the view only for a non-null status on an
     * existing view. The red check compares against the localized strings, so it works in any
     * language; every other text is drawn grey.
     */
    private void setStatus(String status) {
        this.status = status;
        if (this.sensorView != null && status != null) {
            this.sensorView.status.setText(status);
            if (status.equals(ctx.getResources().getString(R.string.event_tampered)) || status.equals(ctx.getResources().getString(R.string.event_power_overload)))
                sensorView.status.setTextColor(Color.parseColor("#ff0000"));
            else
                sensorView.status.setTextColor(Color.parseColor("#757475"));

        }
    }

    /**
     * From gateway version 2 on, Global_Value.sunriseTime replaces the basicvalue text on the
     * status line.
     */
    private void setSunRiseView() {
        sensorView.icon.setImageResource(R.drawable.g_sunrise);
        sensorView.setImageResourceId(R.drawable.g_sunrise);
        sensorView.status.setText(String.valueOf(getChannel().basicvalue));
        if (Global_Value.GatewayVersionInt >= 2)
            sensorView.status.setText(Global_Value.sunriseTime);
    }

    private void setSunSetView() {
        sensorView.icon.setImageResource(R.drawable.g_sunset);
        sensorView.setImageResourceId(R.drawable.g_sunset);
        sensorView.status.setText(String.valueOf(getChannel().basicvalue));
        if (Global_Value.GatewayVersionInt >= 2)
            sensorView.status.setText(Global_Value.sunsetTime);
    }

    /**
     * TCP tiles have no status line.
     */
    private void setTcpView() {
        sensorView.icon.setImageResource(R.drawable.ic_tcp);
        sensorView.setImageResourceId(R.drawable.ic_tcp);
        sensorView.status.setVisibility(View.GONE);
    }

    /**
     * Any unit other than Celsius is taken as Fahrenheit tenths: unit 2 with 770 gives "25.0 °C/
     * 77.0 °F".
     */
    private void setTemperatureView() {
        sensorView.icon.setImageResource(R.drawable.g_tepermature);
        sensorView.setImageResourceId(R.drawable.g_tepermature);
        int unit = channel.sensorunit;
        float sensorvalue = channel.sensorvalue;
        float fpower = 0;
        float cpower = 0;

        if (unit != Celsius) {
            fpower = sensorvalue / 10;
            cpower = ((fpower - 32) * 5) / 9;
        } else {
            cpower = sensorvalue / 10;
            fpower = 9 * cpower / 5 + 32;
        }
        String status = String.format("%.1f °C/ %.1f °F", cpower, fpower);
        sensorView.status.setText(status);
    }

    /**
     * The status line shows the combined fan, mode and setpoint text from getThermostatV2Status.
     */
    private void setThermostatV2View() {
        sensorView.icon.setImageResource(R.drawable.g_thermostat);
        sensorView.setImageResourceId(R.drawable.g_thermostat);
        sensorView.status.setText(getThermostatV2Status());
    }

    /**
     * The suffix is " ppb" for TVOC, so 120 gives "120 ppb".
     */
    private void setVOCView() {
        sensorView.icon.setImageResource(R.drawable.g_smoke_voc);
        sensorView.setImageResourceId(R.drawable.g_smoke_voc);
        sensorView.status.setText(String.format("%d%s", getChannel().sensorvalue, getUnit(getChannel().functype, getChannel().sensorunit)));
    }

    /**
     * Blinks the PIR icon after an event, but only once Global_Value.firsteventEndFlag is set, so
     * events replayed before that flag do not animate.
     */
    private void startAnimator() {
        if (Global_Value.firsteventEndFlag && channel.functype == PIR) {
            if (sensorView != null) {
                // Any running blink is cancelled first, so a second event restarts the five
                // seconds instead of stacking two timers on one icon.
                if (pirAnimationTimer != null)
                    pirAnimationTimer.cancel();

                // A 5000 ms run with 500 ms ticks gives about ten ticks, each flipping between the
                // on and off images.
                pirAnimationTimer = new CountDownTimer(5000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isRunning)
                            sensorView.icon.setImageResource(R.drawable.g_pir_on);
                        else
                            sensorView.icon.setImageResource(R.drawable.g_pir_off);

                        isRunning = !isRunning;
                    }

                    @Override
                    public void onFinish() {
                        // When it ends, the icon returns to off, and a status still showing the
                        // triggered text is cleared; any other status text is kept.
                        sensorView.icon.setImageResource(R.drawable.g_pir_off);
                        sensorView.icon.setTag(null);
                        if (sensorView.status.getText().toString().equals(ctx.getResources().getString(R.string.event_trigger)))
                            sensorView.status.setText("");
                    }
                }.start();
            }
        }
    }

    /**
     * getEvent calls this, so an event that arrives within the three seconds of lostCountDown
     * stops the device from being marked lost.
     */
    private void stopLostTimer() {
        if (lostTimer != null)
            lostTimer.cancel();
    }

    /**
     * Unlike most setters this one tolerates a missing view.
     */
    private void setTimerView(Context ctx) {
        if (sensorView == null) {
            return;
        }
        sensorView.setTitle(ctx.getResources().getString(R.string.sensor_name_timer));
        sensorView.status.setVisibility(View.GONE);
        sensorView.icon.setImageResource(R.drawable.g_timer);
        sensorView.setImageResourceId(R.drawable.g_timer);
    }

    /**
     * Computes the status string and IconResId from the channel without drawing on the view,
     * except for the title through changeSensorName, so it is safe to call before a view exists.
     * Branches that do not assign status keep the previous value.
     */
    private void setTitleAndStatusAndIconRes(Context ctx) {
        int value;
        int onesource;
        int offesource;
        switch (channel.functype) {
            case Timer:
                IconResId = R.drawable.g_timer;
                break;
            case Tcp:
                IconResId = R.drawable.ic_tcp;
                break;
            case Pan26SwitchAll:
                IconResId = R.drawable.g_smartbutton;
                break;
            case Interval:
                IconResId = R.drawable.g_scene_mode;
                break;

            case Gateway:
                IconResId = R.drawable.g_gateway;
                break;
            // The siren icon is fixed; only the text depends on basicvalue, where any nonzero
            // value means alarm on.
            case GatewaySiren:
                IconResId = R.drawable.g_siren_on;
                status = ctx.getResources().getString(R.string.sensor_status_alarm_off);
                if (channel.basicvalue != 0)
                    status = ctx.getResources().getString(R.string.sensor_status_alarm_on);
                break;
            case PIR:
                IconResId = R.drawable.g_pir_off;
                break;
            // Door contacts use the custom or default "on"/"off" icon pair from the "icon_door"
            // folder; exactly 0xff means open.
            case DoorWindow:
                onesource = getCustomIconResId(ctx, "on", "icon_door");
                offesource = getCustomIconResId(ctx, "off", "icon_door");

                value = channel.basicvalue;
                status = ctx.getResources().getString(value == 0xff ? R.string.sensor_status_open : R.string.sensor_status_close);
                IconResId = value == 0xff ? onesource : offesource;
                // When the device reports a manual_lock value of 0 or more, lock-state images
                // replace the contact icons: manual_lock 1 gives the locked images, and any other
                // value gives the unlocked ones.
                if (getDevice().zwaveInfo.notification != null && getDevice().zwaveInfo.notification.accessControl.manual_lock >= 0) {
                    int manual_lock = getDevice().zwaveInfo.notification.accessControl.manual_lock;
                    if (value == 0xff)
                        IconResId = manual_lock == 1 ? R.drawable.g_dooropenlock : R.drawable.g_dooropenunlock;
                    else
                        IconResId = manual_lock == 1 ? R.drawable.g_doorlock : R.drawable.g_doorunlock;
                }
                break;
            // Keypad text comes from getKeypadStatus, for example 42 gives "Key 4 Held Down".
            case Keypad:
                status = getKeypadStatus(channel.basicvalue);
                IconResId = R.drawable.g_keypad;
                break;
            case SmartButton:
                status = String.valueOf(channel.basicvalue);
                IconResId = R.drawable.g_smartbutton;
                break;
            case SunRise:
                IconResId = R.drawable.g_sunrise;
                status = String.valueOf(getChannel().basicvalue);
                break;
            case SunSet:
                IconResId = R.drawable.g_sunset;
                status = String.valueOf(getChannel().basicvalue);
                break;
            case Repeater:
                IconResId = R.drawable.g_repeater;
                break;
            // Any unit other than Celsius counts as Fahrenheit here, so unit 0 with 250 gives
            // "-3.9 °C/ 25.0 °F".
            case Temperature: {
                IconResId = R.drawable.g_tepermature;
                float fpower;
                float cpower;
                if (channel.sensorunit != Celsius) {
                    fpower = channel.sensorvalue / (float) 10;
                    cpower = ((fpower - 32) * 5) / 9;
                } else {
                    cpower = channel.sensorvalue / (float) 10;
                    fpower = 9 * cpower / 5 + 32;
                }
                status = String.format("%.1f °C/ %.1f °F", cpower, fpower);
                break;
            }
            // Humidity always gets " %", so 55 gives "55 %". Illumination takes the unit code's
            // suffix.
            case Humidity:
                status = channel.sensorvalue + getUnit(getChannel().functype, getChannel().sensorunit);
                IconResId = R.drawable.g_hunidity;
                break;
            case Illumination:
                status = channel.sensorvalue + getUnit(getChannel().functype, getChannel().sensorunit);
                IconResId = R.drawable.g_illumination;
                break;
            case Glass:
                status = ctx.getString((channel.basicvalue == 0xff) ? R.string.sensor_status_trigger : R.string.sensor_status_trigger_off);
                IconResId = R.drawable.g_glassbreak;
                break;
            case Smoke:
                status = ctx.getString((channel.basicvalue == 0xff) ? R.string.sensor_status_alarm_on : R.string.sensor_status_alarm_off);
                IconResId = R.drawable.g_smoke01;
                break;
            case GPIO:
                status = ctx.getResources().getString(channel.basicvalue == 0xff ? R.string.sensor_status_on : R.string.sensor_status_off);
                IconResId = R.drawable.g_gpio;
                break;
            case Flood:
                status = ctx.getString((channel.basicvalue == 0xff) ? R.string.sensor_status_alarm_on : R.string.sensor_status_alarm_off);
                IconResId = R.drawable.g_flood;
                break;
            case CO:
                status = ctx.getString((channel.basicvalue == 0xff) ? R.string.event_trigger : R.string.sensor_status_trigger_off);
                IconResId = R.drawable.g_smoke_co;
                break;
            case TVOC:
                status = String.valueOf(getChannel().sensorvalue) + getUnit(getChannel().functype, getChannel().sensorunit);
                IconResId = R.drawable.g_smoke_voc;
                break;
            case CO2:
                status = String.valueOf(getChannel().sensorvalue) + getUnit(getChannel().functype, getChannel().sensorunit);
                IconResId = R.drawable.g_smoke_co2;
                break;
            case UVsensor:
                status = String.valueOf(getChannel().sensorvalue) + getUnit(getChannel().functype, getChannel().sensorunit);
                IconResId = R.drawable.g_uv;
                break;
            case Pm2_5:
                status = String.valueOf(getChannel().sensorvalue / (float) 10) + getUnit(getChannel().functype, getChannel().sensorunit);
                IconResId = R.drawable.g_pm2_5;
                break;
            case Remote:
                String str = ctx.getString(R.string.sensor_status_remote_button);
                status = str + String.valueOf(channel.sensorvalue);
                IconResId = R.drawable.g_remote;
                break;
            case SceneStatus:
                status = String.valueOf(getChannel().basicvalue);
                IconResId = R.drawable.g_scene_status;
                break;
            // Values 0, 0xff, 3 and 2 are the only states handled. Any other value leaves status
            // and IconResId as they were.
            case DoorLockSensor: {
                value = channel.basicvalue;
                String datoon = ctx.getResources().getString(R.string.sensor_status_open);
                String datooff = ctx.getResources().getString(R.string.sensor_status_close);
                String doorlockon = ctx.getResources().getString(R.string.sensor_status_doorlock_lock);
                String doorlockoff = ctx.getResources().getString(R.string.sensor_status_doorlock_unlock);
                if (value == 0) {
                    status = datooff;
                    IconResId = R.drawable.g_doorwindow_1_off;
                } else if (value == 0xff) {
                    status = datoon;
                    IconResId = R.drawable.g_doorwindow_1_on;
                } else if (value == 3) {
                    status = String.format("%s/%s", datooff, doorlockon);
                    IconResId = R.drawable.g_doorlock;
                } else if (value == 2) {
                    status = String.format("%s/%s", datooff, doorlockoff);
                    IconResId = R.drawable.g_doorunlock;
                }
                break;
            }
            // Brightness is clamped to 99, then 0 selects the first icon, 1 to 98 the second and
            // 99 the third; 150 shows "99 %" with the third icon.
            case ColorDimmer:
                IconResId = R.drawable.g_lighting_rgbw01;
                value = getChannel().basicvalue;
                if (value >= 100)
                    value = 99;
                if (value > 0 && value < 99)
                    IconResId = R.drawable.g_lighting_rgbw02;
                else if (value == 99)
                    IconResId = R.drawable.g_lighting_rgbw03;
                status = String.valueOf(value) + " %";
                break;
            // The icon is the "off" variant for values up to 99 and the "on" variant above. The
            // text is "unknown" unless the value is exactly 0 (unlocked) or 255 (locked).
            case DoorLock:
                onesource = getCustomIconResId(ctx, "on", "icon_meter");
                offesource = getCustomIconResId(ctx, "off", "icon_meter");
                value = channel.basicvalue;
                if (value <= 99)
                    IconResId = offesource;
                else
                    IconResId = onesource;

                status = ctx.getResources().getString(R.string.sensor_status_doorlock_unknown);
                if (value == 0) {
                    String user = ctx.getResources().getString(R.string.string_UI_user);
                    status = ctx.getResources().getString(R.string.sensor_status_doorlock_unlock);

                    // A sensorvalue above 10 that ends in digit 1 names the user in the tens, so
                    // 31 gives the user label, "3" and the unlocked text.
                    if (getChannel().sensorvalue % 10 == 1 && getChannel().sensorvalue > 10) {
                        status = String.format("%s %d %s", user, getChannel().sensorvalue / 10, status);
                    }

                }
                if (value == 255) {
                    status = ctx.getResources().getString(R.string.sensor_status_doorlock_lock);
                }
                break;
            // Only exactly 0xff shows alarm on for a Z-Wave siren.
            case Siren:
                value = channel.basicvalue;
                IconResId = R.drawable.g_siren_on;
                status = ctx.getResources().getString(value == 0xff ? R.string.sensor_status_alarm_on : R.string.sensor_status_alarm_off);
                break;
            // Fan codes outside 0 to 3 keep "OFF".
            case ThermostatFan:
                IconResId = R.drawable.g_thermostat;
                status = "OFF";
                switch (channel.sensorvalue) {

                    case 1:
                        status = "Low";
                        break;
                    case 2:
                        status = "Auto High";
                        break;
                    case 3:
                        status = "High";
                        break;
                    case 0:
                        status = "Auto/Auto Low";
                        break;
                }
                break;
            // Codes 0, 1, 2, 3, 6 and 8 each pick a localized string; any other code keeps the off
            // string.
            case ThermostatMode: {
                String off = ctx.getResources().getString(R.string.sensor_status_off);
                String cool = ctx.getResources().getString(R.string.string_UI_Cool);
                String heat = ctx.getResources().getString(R.string.string_UI_Auto);
                String auto = ctx.getResources().getString(R.string.string_UI_Heat);
                String fan = ctx.getResources().getString(R.string.string_UI_Fan);
                String dry = ctx.getResources().getString(R.string.string_UI_Dry);
                IconResId = R.drawable.g_thermostat;
                status = off;
                switch (channel.sensorvalue) {
                    case 3:
                        status = heat;
                        break;
                    case 2:
                        status = cool;
                        break;
                    case 1:
                        status = auto;
                        break;
                    case 8:
                        status = dry;
                        break;
                    case 6:
                        status = fan;
                        break;
                    case 0:
                        status = off;
                        break;
                }
                break;
            }
            // Any unit other than Fahrenheit counts as Celsius tenths here, so unit 0 with 250
            // gives "25.0 °C/ 77.0 °F", the opposite default to Temperature.
            case ThermostatTemperature: {
                IconResId = R.drawable.g_thermostat;
                int tempvalue = channel.sensorvalue;
                float caltemp;
                float ftemp;
                if (getChannel().sensorunit != Fahrenheit) {
                    caltemp = tempvalue / (float) 10;
                    ftemp = 9 * caltemp / 5 + 32;
                } else {
                    ftemp = tempvalue / (float) 10;
                    caltemp = (ftemp - 32) * 5 / 9;
                }
                status = String.format("%.1f °C/ %.1f °F", caltemp, ftemp);
                break;
            }
            case ThermostatV2:
                IconResId = R.drawable.g_thermostat;
                status = getThermostatV2Status();
                break;
            // The reading is in tenths and carries a " W" suffix: meter.watt 15 gives "1.5 W".
            case MeterSwitch: {
                onesource = getCustomIconResId(ctx, "on", "icon_meter");
                offesource = getCustomIconResId(ctx, "off", "icon_meter");
                float basevalue = (Global_Value.GatewayVersionInt < 2) ? channel.sensorvalue : channel.meter.watt;

                status = String.format("%s%s", basevalue / (float) 10, getUnit(getChannel().functype, getChannel().sensorunit));
                IconResId = onesource;
                // The "off" icon needs both basicvalue other than 0xff and a reading below 20 (2.0
                // W). Watt 35 with basicvalue 0 still shows "on".
                if (channel.basicvalue != 0xff && basevalue < 20) {
                    IconResId = offesource;
                }
                break;
            }
            // Pan24 is on for any positive basicvalue; the status shows watts in tenths with " W".
            case Pan24:
                IconResId = R.drawable.ic_pan24_off;
                if (getChannel().basicvalue > 0)
                    IconResId = R.drawable.ic_pan24_on;
                status = String.format("%s%s", getChannel().meter.watt / (float) 10, getUnit(getChannel().functype, getChannel().sensorunit));
                break;
            // Only 0 counts as off. Devices flagged isPac01_lock show locked and unlocked texts
            // instead of on and off.
            case Switch: {
                onesource = getCustomIconResId(ctx, "on", "icon_meter");
                offesource = getCustomIconResId(ctx, "off", "icon_meter");
                value = channel.basicvalue;
                IconResId = (value == 0) ? offesource : onesource;
                status = ctx.getResources().getString(R.string.sensor_status_on);
                String status_off = ctx.getResources().getString(R.string.sensor_status_off);
                if (getDevice().isPac01_lock) {
                    status = ctx.getResources().getString(R.string.sensor_status_doorlock_lock);
                    status_off = ctx.getResources().getString(R.string.sensor_status_doorlock_unlock);
                }
                if (value == 0)
                    status = status_off;
                break;
            }
            // The icon is off at 0, full at 99 or more, and middle otherwise. The text is not
            // clamped, so 100 shows "100 %".
            case Dimmer:
                value = channel.basicvalue;
                status = String.valueOf(value) + " %";
                if (value == 0)
                    IconResId = R.drawable.g_lighting_dimmer01;
                else if (value >= 99)
                    IconResId = R.drawable.g_lighting_dimmer03;
                else
                    IconResId = R.drawable.g_lighting_dimmer02;
                break;
            // Levels above 100 are clamped to 100. Then 0 means closed, 1 to 98 half and 99 or
            // more open; 120 shows "100 %" with the open icon.
            case Curtain: {
                onesource = getCustomIconResId(ctx, "2", "icon_curtain");
                int halfsource = getCustomIconResId(ctx, "1", "icon_curtain");
                offesource = getCustomIconResId(ctx, "0", "icon_curtain");
                value = channel.basicvalue > 100 ? 100 : channel.basicvalue;
                // On isPan26 devices with curtain_logic 0 the closed and open icons are swapped;
                // the half icon is unaffected.
                if (value == 0)
                    IconResId = (getDevice().isPan26 && getChannel().curtain_logic == 0) ? onesource : offesource;
                else if (value < 99)
                    IconResId = halfsource;
                else
                    IconResId = (getDevice().isPan26 && getChannel().curtain_logic == 0) ? offesource : onesource;
                status = String.valueOf(value) + " %";
                break;
            }
            // The meter icon turns on for any positive reading, with the reading taken from
            // sensorvalue or meter.watt depending on gateway version.
            case MeterSensor:
                IconResId = R.drawable.g_meter_off;
                if (Global_Value.GatewayVersionInt < 2) {
                    status = String.valueOf(channel.sensorvalue / (float) 10);
                    if (getChannel().sensorvalue > 0)
                        IconResId = R.drawable.g_meter_on;
                } else {
                    status = String.valueOf(channel.meter.watt / (float) 10);
                    if (getChannel().meter.watt > 0)
                        IconResId = R.drawable.g_meter_on;
                }
                break;
            case RemoteControl:
                IconResId = R.drawable.g_mcontrol;
                break;
            case Gas:
                value = channel.basicvalue;
                status = ctx.getResources().getString(value == 0xff ? R.string.event_trigger : R.string.sensor_status_trigger_off);
                IconResId = R.drawable.g_smoke_gas;
                break;
            case OnvifCamera:
                IconResId = R.drawable.g_camera;
                break;
            // The valve shows on, in icon and text, only for exactly 0xff.
            case ValveSwitch:
                IconResId = R.drawable.g_valveswitchoff;
                if (channel.basicvalue == 0xff) {
                    IconResId = R.drawable.g_valveswitchon;
                }
                status = ctx.getResources().getString(channel.basicvalue == 0xff ? R.string.sensor_status_on : R.string.sensor_status_off);
                break;

            // Unmapped types get the unknown icon and keep their previous status.
            default:
                IconResId = R.drawable.g_unknown;
                break;
        }
        // The title is refreshed on every recompute, so a target name stored later shows up at the
        // next event.
        changeSensorName(ctx);
        if (sensorView != null) {
            setSensorViewV2();
        }
    }

    /**
     * Unlike most setters this one tolerates a missing view.
     */
    private void setUnknownView() {
        if (sensorView == null) {
            return;
        }
        sensorView.status.setVisibility(View.GONE);
        sensorView.icon.setImageResource(R.drawable.g_unknown);
        sensorView.setImageResourceId(R.drawable.g_unknown);
    }

    /**
     * Applies a stored icon prefix, or restores the built-in icons when the name is empty, for
     * MeterSwitch, Switch, DoorLock, Curtain and DoorWindow. It updates IconResId and, if a view
     * exists, the image too. Other types return without storing the name.
     */
    public void ChangeCustomIcon(Context ctx, String source_name) {
        if (!source_name.equals("")) {
            // Meter switches use the same rule as setTitleAndStatusAndIconRes: on at 0xff,
            // otherwise off below a reading of 20, otherwise on.
            if (getChannel().functype == MeterSwitch) {
                int onesource = HomeUtils.getDrawableId(ctx, source_name + "on", "icon_meter");
                int offesource = HomeUtils.getDrawableId(ctx, source_name + "off", "icon_meter");

                // The reading comes from sensorvalue below gateway version 2 and from meter.watt
                // from version 2 on.
                int basevalue = (Global_Value.GatewayVersionInt < 2) ? channel.sensorvalue : channel.meter.watt;
                if (channel.basicvalue == 0xff) {
                    if (sensorView != null) {
                        sensorView.icon.setImageResource(onesource);
                        sensorView.setImageResourceId(onesource);
                    }
                    IconResId = onesource;
                } else if (basevalue < 20) {
                    if (sensorView != null) {
                        sensorView.icon.setImageResource(offesource);
                        sensorView.setImageResourceId(offesource);
                    }
                    IconResId = offesource;
                } else {
                    if (sensorView != null) {
                        sensorView.icon.setImageResource(onesource);
                        sensorView.setImageResourceId(onesource);
                    }
                    IconResId = onesource;
                }
                // setFanAnimation may replace the static image with a looping animation, and
                // because it passes reverse true, it also cancels any pending revert.
                if (sensorView != null) {
                    sensorView.iconName = source_name;
                    sensorView.sensor.iconName = source_name;
                    setFanAnimation(ctx, channel.basicvalue > 0, true);
                }

            } else if (getChannel().functype == Switch || getChannel().functype == DoorLock) {
                // The Pac01 lock flag is recomputed on every call, and a match turns the shared
                // channel into a DoorLock for good. Picking another name clears the flag but
                // leaves the type as DoorLock.
                getDevice().isPac01_lock = source_name.equals("g_meter_12_") && getDevice().isPac01 && Global_Value.forSiSolar;
                if (getDevice().isPac01_lock) {
                    getChannel().functype = DoorLock;
                }

                int onesource = HomeUtils.getDrawableId(ctx, source_name + "on", "icon_meter");
                int offesource = HomeUtils.getDrawableId(ctx, source_name + "off", "icon_meter");

                if (channel.basicvalue == 0xff) {
                    if (sensorView != null) {
                        sensorView.icon.setImageResource(onesource);
                        sensorView.setImageResourceId(onesource);
                    }
                    IconResId = onesource;
                } else {
                    if (sensorView != null) {
                        sensorView.icon.setImageResource(offesource);
                        sensorView.setImageResourceId(offesource);
                    }
                    IconResId = offesource;
                }
                if (sensorView != null) {
                    sensorView.iconName = source_name;
                    sensorView.sensor.iconName = source_name;
                    setFanAnimation(ctx, channel.basicvalue > 0, true);
                }
            } else if (getChannel().functype == Curtain) {
                // The curtain branch stores iconName itself; the same value is stored again at the
                // end of the method.
                if (sensorView != null) {
                    sensorView.iconName = source_name;
                    sensorView.sensor.iconName = source_name;
                }
                iconName = source_name;
                int onesource = HomeUtils.getDrawableId(ctx, source_name + "2", "icon_curtain");
                int halfsource = HomeUtils.getDrawableId(ctx, source_name + "1", "icon_curtain");
                int offesource = HomeUtils.getDrawableId(ctx, source_name + "0", "icon_curtain");
                // Same thresholds as setTitleAndStatusAndIconRes: above 100 clamps to 100, 0 is
                // closed, 1 to 98 half, otherwise open, with isPan26 logic 0 swapping closed and
                // open.
                int value = channel.basicvalue > 100 ? 100 : channel.basicvalue;
                if (value == 0) {
                    onesource = (getDevice().isPan26 && getChannel().curtain_logic == 0) ? onesource : offesource;
                    if (sensorView != null) {
                        sensorView.icon.setImageResource(onesource);
                        sensorView.setImageResourceId(onesource);
                    }
                    IconResId = onesource;
                } else if (value < 99) {
                    if (sensorView != null) {
                        sensorView.icon.setImageResource(halfsource);
                        sensorView.setImageResourceId(halfsource);
                    }
                    IconResId = halfsource;
                } else {
                    onesource = (getDevice().isPan26 && getChannel().curtain_logic == 0) ? offesource : onesource;
                    if (sensorView != null) {
                        sensorView.icon.setImageResource(onesource);
                        sensorView.setImageResourceId(onesource);
                    }
                    IconResId = onesource;
                }
            } else if (getChannel().functype == DoorWindow) {
                // Door contacts look up name + "on" and name + "off" in the "icon_door" folder;
                // exactly 0xff means open.
                int onesource = HomeUtils.getDrawableId(ctx, source_name + "on", "icon_door");
                int offesource = HomeUtils.getDrawableId(ctx, source_name + "off", "icon_door");
                if (channel.basicvalue == 0xff) {
                    if (sensorView != null) {
                        sensorView.icon.setImageResource(onesource);
                        sensorView.setImageResourceId(onesource);
                    }
                    IconResId = onesource;
                } else {
                    if (sensorView != null) {
                        sensorView.icon.setImageResource(offesource);
                        sensorView.setImageResourceId(offesource);
                    }
                    IconResId = offesource;
                }
                if (sensorView != null) {
                    sensorView.iconName = source_name;
                    sensorView.sensor.iconName = source_name;
                }
            } else {
                // Unhandled types leave iconName unchanged.
                return;
            }
        } else {
            // Empty name: the built-in icons are restored. The animation is stopped first, and its
            // off image is then overwritten by the default icon below.
            if (getChannel().functype == MeterSwitch) {
                if (sensorView != null) {
                    setFanAnimation(ctx, false, true);
                }
                int onesource = HomeUtils.getDrawableId(ctx, getDefaultIconName(getChannel().functype, "2"), "icon_meter");
                // Passing "1" to getDefaultIconName selects the off variant, since only "2" means
                // on for non-curtain types.
                int offesource = HomeUtils.getDrawableId(ctx, getDefaultIconName(getChannel().functype, "1"), "icon_meter");
                float basevalue = (Global_Value.GatewayVersionInt < 2) ? channel.sensorvalue : channel.meter.watt;
                if (channel.basicvalue == 0xff) {
                    if (sensorView != null) {
                        sensorView.icon.setImageResource(onesource);
                        sensorView.setImageResourceId(onesource);
                    }
                    IconResId = onesource;
                } else if (basevalue < 20) {
                    if (sensorView != null) {
                        sensorView.icon.setImageResource(offesource);
                        sensorView.setImageResourceId(offesource);
                    }
                    IconResId = offesource;
                } else {
                    if (sensorView != null) {
                        sensorView.icon.setImageResource(onesource);
                        sensorView.setImageResourceId(onesource);
                    }
                    IconResId = onesource;
                }
                if (sensorView != null) {
                    sensorView.iconName = source_name;
                }
            } else if (getChannel().functype == Switch) {
                // Clearing the custom icon also clears the Pac01 lock flag, so on and off texts
                // return at the next recompute.
                getDevice().isPac01_lock = false;
                if (sensorView != null) {
                    setFanAnimation(ctx, false, true);
                }
                int onesource = HomeUtils.getDrawableId(ctx, getDefaultIconName(getChannel().functype, "2"), "icon_meter");
                int offesource = HomeUtils.getDrawableId(ctx, getDefaultIconName(getChannel().functype, "1"), "icon_meter");

                // Device uid 510 keeps the all-socket pair even when defaults are restored.
                if (getDevice().uid == 510) {
                    onesource = HomeUtils.getDrawableId(ctx, "g_allsocket_onoff_02", "icon_meter");
                    offesource = HomeUtils.getDrawableId(ctx, "g_allsocket_onoff_01", "icon_meter");

                }

                if (channel.basicvalue == 0xff) {
                    if (sensorView != null) {
                        sensorView.icon.setImageResource(onesource);
                        sensorView.setImageResourceId(onesource);
                    }
                    IconResId = onesource;
                } else {
                    if (sensorView != null) {
                        sensorView.icon.setImageResource(offesource);
                        sensorView.setImageResourceId(offesource);
                    }
                    IconResId = offesource;
                }
                if (sensorView != null) {
                    sensorView.iconName = source_name;
                }
            } else if (getChannel().functype == Curtain) {
                int onesource = HomeUtils.getDrawableId(ctx, getDefaultIconName(getChannel().functype, "2"), "icon_curtain");
                int halfsource = HomeUtils.getDrawableId(ctx, getDefaultIconName(getChannel().functype, "1"), "icon_curtain");
                int offesource = HomeUtils.getDrawableId(ctx, getDefaultIconName(getChannel().functype, "0"), "icon_curtain");

                int value = channel.basicvalue > 100 ? 100 : channel.basicvalue;
                if (value == 0) {
                    onesource = (getDevice().isPan26 && getChannel().curtain_logic == 0) ? onesource : offesource;
                    if (sensorView != null) {
                        sensorView.icon.setImageResource(onesource);
                        sensorView.setImageResourceId(onesource);
                    }
                    IconResId = onesource;
                } else if (value < 99) {
                    if (sensorView != null) {
                        sensorView.icon.setImageResource(halfsource);
                        sensorView.setImageResourceId(halfsource);
                    }
                    IconResId = halfsource;
                } else {
                    onesource = (getDevice().isPan26 && getChannel().curtain_logic == 0) ? offesource : onesource;
                    if (sensorView != null) {
                        sensorView.icon.setImageResource(onesource);
                        sensorView.setImageResourceId(onesource);
                    }
                    IconResId = onesource;
                }
                if (sensorView != null) {
                    sensorView.iconName = source_name;
                }
            } else if (getChannel().functype == DoorWindow) {
                int onesource = HomeUtils.getDrawableId(ctx, getDefaultIconName(getChannel().functype, "2"), "icon_door");
                int offesource = HomeUtils.getDrawableId(ctx, getDefaultIconName(getChannel().functype, "1"), "icon_door");
                if (channel.basicvalue == 0xff) {
                    if (sensorView != null) {
                        sensorView.icon.setImageResource(onesource);
                        sensorView.setImageResourceId(onesource);
                    }
                    IconResId = onesource;
                } else {
                    if (sensorView != null) {
                        sensorView.icon.setImageResource(offesource);
                        sensorView.setImageResourceId(offesource);
                    }
                    IconResId = offesource;
                }
                if (sensorView != null) {
                    sensorView.iconName = source_name;
                }
            } else {
                // Unhandled types leave iconName unchanged.
                return;
            }

        }
        // Stores the name for the four handled types, so an empty source_name resets iconName to
        // defaults for later lookups.
        iconName = source_name;
    }

    /**
     * Marks the tile lost when the device's newest heartbeat is at least 24 hours old. It returns
     * early when the preference hides lost devices, and it requires sensorView.
     */
    @SuppressLint("SimpleDateFormat")
    public void CheckLost() {
        if (!AppPrefs.isShowLostDevices(ctx))
            return;
        try {
            // Heartbeat strings are parsed in the device's default time zone, the same zone
            // lostCountDown uses to build its forced value.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Long lastBeat = 0L;
            Long minTime = format.parse("2000-01-01 00:00:00").getTime();
            // Takes the newest beat over all channels of the device, and for each channel the
            // later of the parsed string and lastbeattime_utc, so one fresh channel keeps the
            // whole device present.
            for (int i = 0; i < getDevice().getChannels().size(); i++) {
                Channel ch = (Channel) getDevice().getChannels().get(i);
                Long beatTime = format.parse(ch.lastbeattime).getTime();
                if (ch.lastbeattime_utc != null && ch.lastbeattime_utc > beatTime)
                    beatTime = ch.lastbeattime_utc;
                if (beatTime > lastBeat)
                    lastBeat = beatTime;
            }
            // A beat 25 hours old gives 90000000 ms elapsed, which passes the 86400000 ms (24 h)
            // threshold.
            long elapsed = System.currentTimeMillis() - lastBeat;
            boolean lost;
            // Requiring lastBeat to be after 2000-01-01 00:00:00 makes a device with no parsed
            // beat (lastBeat 0) never count as lost. The value 00:00:01 written by lostCountDown
            // passes this test.
            if (Global_Value.GatewayVersionInt < 2) {
                lost = elapsed >= 86400000L && getChannel().functype != Smoke && getChannel().functype != GatewaySiren
                        && getDevice().uid != 510 && getChannel().functype != SunRise && getChannel().functype != SunSet
                        && getChannel().functype != SceneStatus && getChannel().functype != OnvifCamera && lastBeat > minTime;
            } else {
                // From gateway version 2 on, the PAN27 interface and the "iZBModule01" device
                // version are exempt, instead of uid 510 and the sun and scene types.
                lost = elapsed >= 86400000L && getChannel().functype != Smoke && getChannel().functype != OnvifCamera
                        && getChannel().functype != GatewaySiren && !getInterface().home_id.equals("PAN27") && lastBeat > minTime
                        && !getDevice().version.equals("iZBModule01");
            }
            // A lost tile hides the low-battery badge, shows the lost badge and dims both icons to
            // alpha 50 out of 255.
            if (lost) {
                sensorView.lowbattery.setVisibility(View.GONE);
                sensorView.lostImg.setVisibility(View.VISIBLE);
                sensorView.icon.setImageAlpha(50);
                sensorView.icon_center.setImageAlpha(50);
                isLost = true;
                return;
            }
            // Recovery restores full alpha and shows the low-battery badge again if that flag is
            // still set.
            isLost = false;
            sensorView.lostImg.setVisibility(View.GONE);
            sensorView.icon.setImageAlpha(255);
            sensorView.icon_center.setImageAlpha(255);
            if (isLowBattery) {
                sensorView.lowbattery.setVisibility(View.VISIBLE);
                sensorView.icon.setImageAlpha(50);
            }
        } catch (ParseException e) {
            // An unparseable heartbeat string clears the lost flag and alpha, but leaves the lost
            // badge as it was.
            sensorView.icon.setImageAlpha(255);
            sensorView.icon_center.setImageAlpha(255);
            isLost = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Highlights the tile background when an event arrives. getEvent calls it only in
     * DeviceMovingMode 0, and it does nothing until firsteventEndFlag is set, without a view, or
     * for Pan24.
     */
    public void alertBG(Context ctx, int func) {
        if (Global_Value.firsteventEndFlag && sensorView != null && getChannel().functype != Pan24) {
            CountDownTimer tmptimer;
            // Channel 0 of a Pan26 device flashes the second background layer for five seconds and
            // returns, so the main background is untouched.
            boolean isPan26 = getDevice().isPan26 && getChannel().chid == 0;
            if (isPan26) {
                sensorView.background2.setBackgroundResource(R.drawable.bg_item_w);
                if (alertBgTimer != null)
                    alertBgTimer.cancel();
                CountDownTimer timer = new CountDownTimer(5000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        sensorView.background2.setBackgroundResource(0);
                    }
                };
                // onTick is empty; only onFinish matters, so the timers in this method act as
                // plain five-second delays.
                alertBgTimer = timer.start();
                return;
            }
            // Every path below starts from the highlighted background.
            sensorView.background.setBackgroundResource(R.drawable.bg_item_w);
            // Switch-like types show their state, not a flash. With basicvalue 0 the normal
            // background returns at once; with any other value the highlight stays. Either way a
            // pending timer is cancelled.
            if (getChannel().functype == MeterSwitch || getChannel().functype == Dimmer || getChannel().functype == ColorDimmer || getChannel().functype == Curtain || getChannel().functype == Switch || getChannel().functype == ValveSwitch || getChannel().functype == Siren || (getChannel().functype == GatewaySiren)) {
                // For a siren with func 4001 only, the highlight is held for five seconds and then
                // cleared if the siren is off by then.
                if (getChannel().functype == Siren && func == 4001) {
                    if (alertBgTimer != null)
                        alertBgTimer.cancel();
                    tmptimer = new CountDownTimer(5000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            if (getChannel().basicvalue == 0)
                                sensorView.background.setBackgroundResource(R.drawable.bg_item);
                        }
                    };
                } else {
                    if (getChannel().basicvalue == 0) {
                        if (alertBgTimer != null)
                            alertBgTimer.cancel();
                        sensorView.background.setBackgroundResource(R.drawable.bg_item);
                    } else {
                        if (alertBgTimer != null)
                            alertBgTimer.cancel();
                    }
                    return;
                }
            } else if (getChannel().functype == DoorLock) {
                // Door locks cancel any pending timer and keep the highlight, for 255 and for any
                // other value alike.
                if (getChannel().basicvalue == 255) {
                    if (alertBgTimer != null)
                        alertBgTimer.cancel();
                    return;
                } else {
                    if (alertBgTimer != null)
                        alertBgTimer.cancel();
                    sensorView.background.setBackgroundResource(R.drawable.bg_item_w);
                    return;
                }
            } else {
                // All other types, such as sensors, flash for five seconds and then revert, and a
                // new event restarts the five seconds.
                if (alertBgTimer != null)
                    alertBgTimer.cancel();
                tmptimer = new CountDownTimer(5000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        sensorView.background.setBackgroundResource(R.drawable.bg_item);
                    }
                };
            }
            // Only the 4001 siren path and the default path reach this line; the other paths
            // return earlier.
            alertBgTimer = tmptimer.start();
        }
    }

    /**
     * Sets channel.name and the view title. The default name comes from getNameResId. A
     * user-defined name in Global_Value.targetNames then replaces it, and any exception leaves the
     * title as it was.
     */
    public void changeSensorName(Context ctx) {
        try {
            if (getInterface().home_id.equals("PAN27") && (getChannel().functype == Curtain || getChannel().functype == Dimmer || getChannel().functype == Switch)) {
                //PAN27 names are taken from the target names below
            } else {
                // Pan26 channels, apart from uid 510 and the sun and scene types, get their
                // channel id appended, so the default name for channel 2 becomes "name(2)", the
                // same format as RemoteControl.
                Boolean pan26 = getDevice().isPan26 && getDevice().uid != 510 && getChannel().functype != SunRise && getChannel().functype != SunSet && getChannel().functype != SceneStatus;
                if (getChannel().functype == RemoteControl || pan26) {
                    channel.name = String.format("%s(%s)", getNameResId(ctx), getChannel().chid);
                } else {
                    channel.name = String.format("%s", getNameResId(ctx));
                }
            }
            // Keys are "interface.device.chid". When several keys match, the last one in the map's
            // iteration order wins.
            for (String tmpkey : Global_Value.targetNames.keySet()) {
                String[] keys = tmpkey.split("\\.");
                // Both branches compare only device uid and chid, so the interface part of the key
                // is not checked for ordinary channels.
                if (Global_Value.GatewayVersionInt < 2) {
                    if (getDevice().uid == Integer.valueOf(keys[1]) && getChannel().chid == Integer.valueOf(keys[2])) {
                        channel.name = Global_Value.targetNames.get(tmpkey);
                    }
                } else {
                    if (getDevice().uid == Integer.valueOf(keys[1]) && getChannel().chid == Integer.valueOf(keys[2])) {
                        channel.name = Global_Value.targetNames.get(tmpkey);
                    }
                }


                // Onvif camera channels other than 0 match on interface and device only, so every
                // channel of that camera takes the same stored name.
                if (getChannel().functype == OnvifCamera && getChannel().chid != 0) {
                    if (Global_Value.GatewayVersionInt < 2) {
                        if (getInterface().uid == Integer.valueOf(keys[0]) && getDevice().uid == Integer.valueOf(keys[1])) {
                            channel.name = Global_Value.targetNames.get(tmpkey);
                        }
                    } else {
                        if (getInterface().home_id.equals(keys[0]) && getDevice().uid == Integer.valueOf(keys[1])) {
                            channel.name = Global_Value.targetNames.get(tmpkey);
                        }
                    }
                }
            }
            // Without a view only channel.name changes.
            if (sensorView != null) {
                sensorView.setTitle(channel.name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * super.clone copies every field as a reference, then the interface and channel are replaced
     * by their own clones. The device, view, timers, TargetData and logger remain shared with the
     * original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Sensor result = (Sensor) super.clone();
        result.currentInterface = (Interface) currentInterface.clone();
        result.channel = (Channel) channel.clone();
        return result;
    }

    /**
     * Builds a second Sensor over the same interface, channel and device with setLostTimer true,
     * so it gets custom icons, badges and a logger. It is then removed from the observable the
     * constructor joined, and only its new view is returned.
     */
    public SensorView createNewSensorView() {
        Sensor sensor = new Sensor(ctx, Sensor.this, true);
        Global_Value.sSensorObservable.removeObserver(sensor);
        return sensor.getSensorView();
    }

    public Channel getChannel() {
        return channel;
    }

    public Device getDevice() {
        return device;
    }

    /**
     * Handles an incoming event for this tile. Pan06 curtain devices are skipped, because their
     * state comes from preferences.
     */
    public void getEvent(Context ctx, String status, int value) {
        if (getDevice().isPan06_curtain)
            return;
        // The background highlight is skipped while DeviceMovingMode is nonzero.
        if (Global_Value.DeviceMovingMode == 0)
            alertBG(ctx, value);
        // The event text goes onto the view first. The recompute next updates only the status
        // field and IconResId, so the shown text stays the event's while the field may be
        // replaced.
        setStatus(status);
        // This recompute does not redraw the view's icon; only the title is written to the view.
        setTitleAndStatusAndIconRes(ctx);
        // The lost countdown is cancelled last, so an event during the three-second lostCountDown
        // window keeps the device present.
        startAnimator();
        stopLostTimer();
    }

    public String getIconName() {
        return iconName;
    }

    public int getIconResId() {
        return IconResId;
    }

    public Interface getInterface() {
        return currentInterface;
    }

    /**
     * Decodes keypad values. 0 is disarmed, 255 is armed, and values 1 to 9 or below give "".
     * Otherwise the tens are the key and the last digit the action: 42 gives "Key 4 Held Down".
     * Last digits 4 to 9 leave the action empty, as in "Key 4 ".
     */
    public String getKeypadStatus(int value) {
        String status = "";
        if (value == 0)
            return "System disarmed";
        if (value == 255)
            return "System armed";
        if (value < 10)
            return "";

        int key = value / 10;
        value = value % 10;
        switch (value) {
            case 0:
                status = "Pressed 1 time";
                break;
            case 1:
                status = "Released";
                break;
            case 2:
                status = "Held Down";
                break;
            case 3:
                status = "Pressed 2 time";
                break;
        }
        status = "Key " + key + " " + status;
        return status;
    }

    public EventLogger getLogger() {
        return logger;
    }

    /**
     * Returns the default display name itself, not a resource id, chosen by function type;
     * unlisted types get the unknown name.
     */
    public String getNameResId(Context ctx) {

        switch (channel.functype) {
            case Interval:
                return ctx.getResources().getString(R.string.sensor_name_mode);
            case Gateway:
                return ctx.getResources().getString(R.string.sensor_name_gateway);
            case Tcp:
                return "TCP";
            case Pan26SwitchAll:
                return ctx.getResources().getString(R.string.sensor_name_pan26_switchall);
            case MeterSwitch:
                return ctx.getResources().getString(R.string.sensor_name_meterswitch);
            case MeterSensor:
                return ctx.getResources().getString(R.string.sensor_name_meter);
            case Temperature:
                return ctx.getResources().getString(R.string.sensor_name_temperature);
            case Illumination:
                return ctx.getResources().getString(R.string.sensor_name_illumination);
            case GPIO:
                return ctx.getResources().getString(R.string.sensor_name_gpio);
            case Smoke:
                return ctx.getResources().getString(R.string.sensor_name_smoke);
            case CO:
                return ctx.getResources().getString(R.string.sensor_name_co);
            case CO2:
                return ctx.getResources().getString(R.string.sensor_name_co2);
            case Humidity:
                return ctx.getResources().getString(R.string.sensor_name_humidity);
            case Flood:
                return ctx.getResources().getString(R.string.sensor_name_flood);
            case Glass:
                return ctx.getResources().getString(R.string.sensor_name_glassbreak);
            case Pm2_5:
                return ctx.getResources().getString(R.string.sensor_name_pm2_5);
            case Gas:
                return ctx.getResources().getString(R.string.sensor_name_gas);
            case TVOC:
                return ctx.getResources().getString(R.string.sensor_name_voc);
            case UVsensor:
                return ctx.getResources().getString(R.string.sensor_name_uvsensor);
            case PIR:
                return ctx.getResources().getString(R.string.sensor_name_pir);
            case DoorWindow:
                return ctx.getResources().getString(R.string.sensor_name_door);
            case OnvifCamera:
                return ctx.getResources().getString(R.string.sensor_name_camera);
            case Remote:
                return ctx.getResources().getString(R.string.sensor_name_remote);
            case SmartButton:
                return ctx.getResources().getString(R.string.sensor_name_smartbutton);
            case Dimmer:
                return ctx.getResources().getString(R.string.sensor_name_dimmer);
            case Switch:
                // Device uid 510 gets the switch-all name, with the home_id in parentheses when
                // more than one interface in Global_Value.interfaces uses protocol 1; two such
                // interfaces with home "h1" give "name(h1)".
                if (getDevice().uid == 510) {
                    int count = 0;
                    for (Interface anInterface : Global_Value.interfaces) {
                        if (anInterface.protocol == 1) {
                            count++;
                        }
                    }
                    String temp = ctx.getResources().getString(R.string.sensor_name_switch_all);
                    if (count > 1) {
                        temp += "(" + getInterface().home_id + ")";
                    }
                    return temp;

                } else if (getDevice().isPan06_curtain) {
                    return ctx.getResources().getString(R.string.sensor_name_curtain);
                } else {
                    return ctx.getResources().getString(R.string.sensor_name_switch);
                }
            case ValveSwitch:
                return ctx.getResources().getString(R.string.sensor_name_valveswitch);
            case Siren:
                return ctx.getResources().getString(R.string.sensor_name_siren);
            case GatewaySiren:
                return ctx.getResources().getString(R.string.sensor_name_gateway_siren);
            case DoorLockSensor:
                return ctx.getResources().getString(R.string.sensor_name_door_lock_sensor);
            case Curtain:
                return ctx.getResources().getString(R.string.sensor_name_curtain);
            case DoorLock:
                return getDevice().isPsk01 ? ctx.getResources().getString(R.string.sensor_name_keypad) : ctx.getResources().getString(R.string.sensor_name_doorlock);
            case ThermostatFan:
                return ctx.getResources().getString(R.string.sensor_name_thermostatfan);
            case ThermostatMode:
                return ctx.getResources().getString(R.string.sensor_name_thermostatmode);
            case ThermostatTemperature:
                return ctx.getResources().getString(R.string.sensor_name_thermostattemperature);
            case ThermostatV2:
                String name = ctx.getResources().getString(R.string.sensor_name_thermostat);
                // All six Z-Wave identifier bytes must equal the listed values before a fixed
                // model label replaces the thermostat name; any other device keeps the localized
                // name.
                if (getDevice().getZwaveInfo().manufacturer_id1 == 0x52 && getDevice().getZwaveInfo().manufacturer_id2 == 0x54 && getDevice().getZwaveInfo().product_id1 == 0x83 && getDevice().getZwaveInfo().product_id2 == 0x77 && getDevice().getZwaveInfo().product_type_id1 == 0x1 && getDevice().getZwaveInfo().product_type_id2 == 0x01)
                    name = "ZXT-120";
                else if (getDevice().getZwaveInfo().manufacturer_id1 == 0x52 && getDevice().getZwaveInfo().manufacturer_id2 == 0x54 && getDevice().getZwaveInfo().product_id1 == 0x84 && getDevice().getZwaveInfo().product_id2 == 0x90 && getDevice().getZwaveInfo().product_type_id1 == 0x1 && getDevice().getZwaveInfo().product_type_id2 == 0x00)
                    name = "ZXT-600";
                return name;
            case SceneStatus:
                return ctx.getResources().getString(R.string.sensor_name_scene_status);
            case SunRise:
                // From gateway version 2 on, the localized sunrise name is used. Older gateways
                // show the time in sensorvalue, read as seconds since the epoch and formatted
                // HH:mm in the default time zone, so 3600 gives "01:00" in UTC.
                if (Global_Value.GatewayVersionInt >= 2) {
                    return ctx.getResources().getString(R.string.sensor_name_sunrise);
                } else {
                    long sensorvalue = getChannel().sensorvalue;
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    return sdf.format(new Date(sensorvalue * 1000L));
                }
            case SunSet:
                if (Global_Value.GatewayVersionInt >= 2) {
                    return ctx.getResources().getString(R.string.sensor_name_sunset);
                } else {
                    long sensorvalue = getChannel().sensorvalue;
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    return sdf.format(new Date(sensorvalue * 1000L));
                }

            case Keypad:
                return ctx.getResources().getString(R.string.sensor_name_keypad);
            case Timer:
                return ctx.getResources().getString(R.string.sensor_name_timer);
            case -4:
                return ctx.getResources().getString(R.string.sensor_name_pan24);
            case Repeater:
                return ctx.getResources().getString(R.string.sensor_name_repeater);
            case RemoteControl:
                return ctx.getResources().getString(R.string.sensor_name_remotecontrol);
            case ColorDimmer:
                return ctx.getResources().getString(R.string.sensor_name_color_dimmer);
            default:
                return ctx.getResources().getString(R.string.sensor_name_unknown);
        }

    }

    /**
     * The view is created on first request, so callers can use the result directly.
     */
    public SensorView getSensorView() {
        if (sensorView == null)
            createSensorView();
        return sensorView;
    }

    public String getStatus() {
        return status;
    }

    public TargetData getTargetData() {
        return targetData;
    }

    /**
     * Joins fan label, mode label and setpoint with spaces. Fan codes outside 0 to 3 and mode
     * codes outside 0 to 13 add an empty word, leaving a double space.
     */
    public String getThermostatV2Status() {
        String status = "";
        String fan = "";
        String mode = "";
        ThermostatInfo info = getDevice().getZwaveInfo().thermostatInfo;
        switch (info.fan_mode) {
            case 0:
                fan = "ALow";
                break;
            case 1:
                fan = "Low";
                break;
            case 2:
                fan = "Ahigh";
                break;
            case 3:
                fan = "High";
                break;
        }
        switch (info.mode) {
            case 0:
                mode = "Off";
                break;
            case 1:
                mode = "Heat";
                break;
            case 2:
                mode = "Cool";
                break;
            case 3:
                mode = "Auto";
                break;
            case 4:
                mode = "Auxiliary";
                break;
            case 5:
                mode = "Resume(On)";
                break;
            case 6:
                mode = "Fan";
                break;
            case 7:
                mode = "Furnace";
                break;
            case 8:
                mode = "Dry";
                break;
            case 9:
                mode = "Moist";
                break;
            case 10:
                mode = "Auto Changeover";
                break;
            case 11:
                mode = "Energy Heat";
                break;
            case 12:
                mode = "Energy Cool";
                break;
            case 13:
                mode = "AWAY";
                break;
        }

        int temp;
        float craftens;
        float carator;
        // Unlike the channel temperatures, the setpoint is not divided by 10; it is used as a
        // whole degree.
        temp = info.setpoint_value;
        carator = temp;
        // With the Fahrenheit unit, 72 becomes 22.2 °C; otherwise it is Celsius, and 22 becomes
        // 71.6 °F. carator ends as the Celsius value and craftens as the Fahrenheit value.
        if (getChannel().sensorunit == Fahrenheit) {
            craftens = carator;

            carator = (((craftens - 32) * 5) / 9);
        } else {
            craftens = 9 * carator / 5 + 32;
        }

        // Setpoint 72 (Fahrenheit), fan 3 and mode 2 give "High Cool 22.2 °C/ 72.0 °F".
        status = String.format("%s %s %s", fan, mode, String.format("%.1f °C/ %.1f °F", carator, craftens));
        return status;


    }

    /**
     * Same decoding as getThermostatV2Status, but it returns only the part matching this channel's
     * type, fan, mode or temperature, and "" for any other type. Fan labels match the tile's
     * wording.
     */
    public String getThermostatV2Status2() {
        String status = "";
        String fan = "";
        int temp = 0;
        String type = "";
        ThermostatInfo info = getDevice().getZwaveInfo().thermostatInfo;
        switch (info.fan_mode) {
            case 1:
                fan = "Low";
                break;
            case 2:
                fan = "Auto High";
                break;
            case 3:
                fan = "High";
                break;
            case 0:
                fan = "Auto/Auto Low";
                break;
        }
        switch (info.mode) {
            case 0:
                type = "Off";
                break;
            case 1:
                type = "Heat";
                break;
            case 2:
                type = "Cool";
                break;
            case 3:
                type = "Auto";
                break;
            case 4:
                type = "Auxiliary";
                break;
            case 5:
                type = "Resume(On)";
                break;
            case 6:
                type = "Fan";
                break;
            case 7:
                type = "Furnace";
                break;
            case 8:
                type = "Dry";
                break;
            case 9:
                type = "Moist";
                break;
            case 10:
                type = "Auto Changeover";
                break;
            case 11:
                type = "Energy Heat";
                break;
            case 12:
                type = "Energy Cool";
                break;
            case 13:
                type = "AWAY";
                break;
        }

        float craftens;
        float carator;
        temp = info.setpoint_value;
        carator = temp;

        if (getChannel().sensorunit == Fahrenheit) {
            craftens = carator;

            carator = (((craftens - 32) * 5) / 9);


        } else {
            craftens = 9 * carator / 5 + 32;

        }

        // Only the three thermostat component types produce text.
        switch (getChannel().functype) {
            case ThermostatFan:
                status = fan;
                break;
            case ThermostatMode:
                status = type;
                break;
            case ThermostatTemperature:
                status = String.format("%.1f °C/ %.1f °F", carator, craftens);
                break;
            default:
                status = "";
                break;
        }

        return status;
    }

    /**
     * Compares identity by interface uid, device uid and channel id; the function type is never
     * compared.
     */
    public boolean isTheSameSensor(Sensor sensor) {
        // With multiComps the home_id is ignored, so equal uids on different homes count as the
        // same sensor.
        if (Global_Value.multiComps) {
            if (sensor.getInterface().uid != this.currentInterface.uid || sensor.getDevice().uid != device.uid || sensor.getChannel().chid != channel.chid) {
                return false;
            }
            return true;
        }
        // Otherwise the home_id strings must also be equal.
        if (sensor.getInterface().home_id.equals(this.currentInterface.home_id) && sensor.getInterface().uid == this.currentInterface.uid && sensor.getDevice().uid == device.uid && sensor.getChannel().chid == channel.chid)
            return true;
        return false;
    }

    /**
     * Only under forSiSolar. After three seconds without an event, it writes a heartbeat of
     * 2000-01-01 00:00:01 into the channel, reports it and runs CheckLost, which then marks the
     * tile lost. getEvent cancels the timer through stopLostTimer.
     */
    public void lostCountDown(final Context ctx) {
        if (!Global_Value.forSiSolar)
            return;
        this.lostTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                try {
                    // One second after CheckLost's 2000-01-01 00:00:00 floor, so the forced beat
                    // passes the lastBeat > minTime test while its age is far over 24 hours.
                    String lastbeattime = "2000-01-01 00:00:01";
                    long lastbeattime_utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(lastbeattime).getTime();
                    getChannel().lastbeattime_utc = lastbeattime_utc;
                    getChannel().lastbeattime = lastbeattime;

                    // NetworkManager receives seconds, so the millisecond value is divided by
                    // 1000.
                    NetworkManager.setLastBeatTime(ctx, Sensor.this, lastbeattime_utc / 1000L);
                    // Any exception in this block is swallowed, and the tile then keeps its
                    // previous lost state.
                    CheckLost();
                } catch (Exception e) {

                }
            }
        }.start();
    }

    /**
     * Requires the logger, which exists only for sensors constructed with setLostTimer true.
     */
    public void receiveEventAndRecordToLogger(Event event, String status) {
        logger.writeToLogsAndStorageToFile(event, status);
    }

    /**
     * Tracks an optimistic UI change. reverse true means the state is confirmed and cancels any
     * pending revert; reverse false schedules one. Under forSiSolar it does nothing.
     */
    public void responseCheck(final Context ctx, final Boolean IsOn, Boolean reverse, final Boolean fanAnimation) {
        if (Global_Value.forSiSolar)
            return;
        // Both paths drop the old timer first, so a new command replaces an older pending revert
        // instead of letting two fire.
        if (reverse) {
            if (WaitingEventTimer != null) {
                WaitingEventTimer.cancel();
                WaitingEventTimer = null;
            }
        } else {
            if (WaitingEventTimer != null) {
                WaitingEventTimer.cancel();
                WaitingEventTimer = null;
            }
            // revert the state if no event confirms it within 5 seconds
            WaitingEventTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // The revert writes the opposite of the commanded state: a switch-on (IsOn
                    // true) that no event confirms goes back to basicvalue 0 with the normal
                    // background.
                    getChannel().basicvalue = IsOn ? 0 : 255;
                    // The fan redraw passes reverse true, so the revert does not schedule another
                    // revert.
                    if (fanAnimation)
                        setFanAnimation(ctx, !IsOn, true);
                    // sensorView is dereferenced here, so a revert must only be scheduled on a
                    // sensor that has a view.
                    sensorView.background.setBackgroundResource(!IsOn ? R.drawable.bg_item_w : R.drawable.bg_item);
                }
            }.start();
        }
    }

    /**
     * Draws the color dimmer tile: brightness icon and text, a background by on or off state, and
     * a center icon tinted with the computed color.
     */
    public void setColorDimmerView(Context ctx, int color) {
        //setDefaultIcon
        if (getTargetData().icon_name.equals("")) {
            // Default ids are set only when no custom icon is stored; the images drawn below are
            // fixed rgbw drawables in either case.
            this.sensorView.defaultresIdOn = HomeUtils.getDrawableId(ctx, "g_lighting_rgbw03", "icon_meter");
            this.sensorView.defaultresIdOff = HomeUtils.getDrawableId(ctx, "g_lighting_rgbw01", "icon_meter");
        }
        int value;
        sensorView.icon.setImageResource(R.drawable.g_lighting_rgbw01);
        sensorView.setImageResourceId(R.drawable.g_lighting_rgbw01);
        value = getChannel().basicvalue;
        // Brightness is clamped to 99. 0 keeps the first image, 1 to 98 shows the second and 99
        // the third; 150 shows "99 %".
        if (value >= 100)
            value = 99;
        if (value > 0 && value < 99) {
            sensorView.icon.setImageResource(R.drawable.g_lighting_rgbw02);
            sensorView.setImageResourceId(R.drawable.g_lighting_rgbw02);
        } else if (value == 99) {
            sensorView.icon.setImageResource(R.drawable.g_lighting_rgbw03);
            sensorView.setImageResourceId(R.drawable.g_lighting_rgbw03);
        }
        sensorView.status.setText(String.valueOf(value) + " %");
        // The background uses the unclamped basicvalue, where any nonzero value highlights.
        if (Global_Value.DeviceMovingMode == 0)
            sensorView.background.setBackgroundResource(getChannel().basicvalue != 0 ? R.drawable.bg_item_w : R.drawable.bg_item);
        sensorView.icon_center.setVisibility(View.VISIBLE);
        //prepare the icon color
        if (value == 0) {
            // An off dimmer tints the center icon a fixed grey instead of its last color.
            sensorView.icon_center.setColorFilter(Color.parseColor("#b8baba"));
        } else {
            sensorView.icon_center.setColorFilter(color);
        }

        // Drawing from the channel's confirmed value cancels any pending revert.
        responseCheck(ctx, channel.basicvalue > 0, true, false);
    }

    public void setCurtainView(Context ctx) {
        // Default ids are set only when no custom icon is stored.
        if (getTargetData().icon_name.equals("")) {
            sensorView.defaultresIdOn = HomeUtils.getDrawableId(ctx, "g_curtain03", "icon_meter");
            sensorView.defaultresIdMiddle = HomeUtils.getDrawableId(ctx, "g_curtain02", "icon_meter");
            sensorView.defaultresIdOff = HomeUtils.getDrawableId(ctx, "g_curtain01", "icon_meter");
        }
        // The icons come from SensorView.getCustomIcon, which uses the sensor's iconName or the
        // built-in curtain images.
        int onesource = sensorView.getCustomIcon("2", "icon_curtain");
        int halfsource = sensorView.getCustomIcon("1", "icon_curtain");
        int offesource = sensorView.getCustomIcon("0", "icon_curtain");

        // Same thresholds as the status path: above 100 clamps to 100, 0 is closed, 1 to 98 half,
        // otherwise open.
        int value = channel.basicvalue > 100 ? 100 : channel.basicvalue;

        // On isPan26 devices with curtain_logic 0 the closed and open icons are swapped.
        if (value == 0) {
            onesource = (getDevice().isPan26 && getChannel().curtain_logic == 0) ? onesource : offesource;
            sensorView.icon.setImageResource(onesource);
            sensorView.setImageResourceId(onesource);
        } else if (value < 99) {
            sensorView.icon.setImageResource(halfsource);
            sensorView.setImageResourceId(halfsource);
        } else {
            onesource = (getDevice().isPan26 && getChannel().curtain_logic == 0) ? offesource : onesource;
            sensorView.icon.setImageResource(onesource);
            sensorView.setImageResourceId(onesource);
        }

        // "%%" prints a literal percent sign, so 45 gives "45 %".
        sensorView.status.setText(String.format("%d %%", value));
        if (Global_Value.DeviceMovingMode == 0)
            sensorView.background.setBackgroundResource(getChannel().basicvalue != 0 ? R.drawable.bg_item_w : R.drawable.bg_item);
        // Drawing from the confirmed value cancels any pending revert.
        responseCheck(ctx, channel.basicvalue > 0, true, false);
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * Same icon thresholds as the status path: 0, 99 or more, or in between. The text is not
     * clamped.
     */
    public void setDimmerView(Context ctx) {
        if (getTargetData().icon_name.equals("")) {
            this.sensorView.defaultresIdOn = HomeUtils.getDrawableId(ctx, "g_lighting_dimmer03", "icon_meter");
            this.sensorView.defaultresIdOff = HomeUtils.getDrawableId(ctx, "g_lighting_dimmer01", "icon_meter");
        }
        int value = channel.basicvalue;
        sensorView.status.setText(String.format("%d %%", value));
        if (value == 0)
            sensorView.icon.setImageResource(R.drawable.g_lighting_dimmer01);
        else if (value >= 99)
            sensorView.icon.setImageResource(R.drawable.g_lighting_dimmer03);
        else
            sensorView.icon.setImageResource(R.drawable.g_lighting_dimmer02);

        // The stored id repeats the same three-way choice so getIconResource matches the image
        // shown.
        sensorView.setImageResourceId(value == 0 ? R.drawable.g_lighting_dimmer01 : value >= 99 ? R.drawable.g_lighting_dimmer03 : R.drawable.g_lighting_dimmer02);
        if (Global_Value.DeviceMovingMode == 0)
            sensorView.background.setBackgroundResource(getChannel().basicvalue != 0 ? R.drawable.bg_item_w : R.drawable.bg_item);

        // Drawing from the confirmed value cancels any pending revert.
        responseCheck(ctx, channel.basicvalue > 0, true, false);
    }

    /**
     * Same four states as the status path: 0 closed, 0xff open, 3 closed and locked, 2 closed and
     * unlocked. Any other value leaves the view unchanged.
     */
    public void setDoorLockSensorView(Context ctx) {
        int value = channel.basicvalue;
        String tutch = ctx.getResources().getString(R.string.sensor_status_open);
        String untutch = ctx.getResources().getString(R.string.sensor_status_close);
        String doorlockon = ctx.getResources().getString(R.string.sensor_status_doorlock_lock);
        String doorlockoff = ctx.getResources().getString(R.string.sensor_status_doorlock_unlock);
        if (value == 0) {
            sensorView.icon.setImageResource(R.drawable.g_doorwindow_1_off);
            sensorView.setImageResourceId(R.drawable.g_doorwindow_1_off);
            sensorView.status.setText(untutch);

        } else if (value == 0xff) {
            sensorView.icon.setImageResource(R.drawable.g_doorwindow_1_on);
            sensorView.setImageResourceId(R.drawable.g_doorwindow_1_on);
            sensorView.status.setText(tutch);
        } else if (value == 3) {
            sensorView.icon.setImageResource(R.drawable.g_doorlock);
            sensorView.setImageResourceId(R.drawable.g_doorlock);
            sensorView.status.setText(String.format("%s/%s", untutch, doorlockon));
        } else if (value == 2) {
            sensorView.icon.setImageResource(R.drawable.g_doorunlock);
            sensorView.setImageResourceId(R.drawable.g_doorunlock);
            sensorView.status.setText(String.format("%s/%s", untutch, doorlockoff));

        }
    }

    /**
     * Uses the same icon and text rules as the DoorLock branch of setTitleAndStatusAndIconRes.
     */
    public void setDoorLockView(Context ctx) {
        if (getTargetData().icon_name.equals("")) {
            this.sensorView.defaultresIdOn = HomeUtils.getDrawableId(ctx, "g_doorlock", "icon_meter");
            this.sensorView.defaultresIdOff = HomeUtils.getDrawableId(ctx, "g_doorunlock", "icon_meter");
        }
        // "on" and "off" resolve through the custom prefix or the default lock images.
        int onesource = sensorView.getCustomIcon("on", "icon_meter");
        int offesource = sensorView.getCustomIcon("off", "icon_meter");
        int value = channel.basicvalue;
        // Values up to 99 show the "off" icon and higher values the "on" one.
        sensorView.icon.setImageResource(value <= 99 ? offesource : onesource);
        sensorView.setImageResourceId(value <= 99 ? offesource : onesource);
        // Only 0 and 255 get specific texts; other values show the unknown text.
        String status = ctx.getResources().getString(R.string.sensor_status_doorlock_unknown);
        if (value == 0) {
            String user = ctx.getResources().getString(R.string.string_UI_user);
            status = ctx.getResources().getString(R.string.sensor_status_doorlock_unlock);

            if (getChannel().sensorvalue % 10 == 1 && getChannel().sensorvalue > 10) {
                status = String.format("%s %d %s", user, getChannel().sensorvalue / 10, status);
            }

        }
        if (value == 255) {
            status = ctx.getResources().getString(R.string.sensor_status_doorlock_lock);
        }
        sensorView.status.setText(status);
        // Unlike switches, a nonzero value gives the normal background and 0 gives the highlight.
        if (Global_Value.DeviceMovingMode == 0)
            sensorView.background.setBackgroundResource(getChannel().basicvalue != 0 ? R.drawable.bg_item : R.drawable.bg_item_w);
    }

    /**
     * Uses the same icon rules as the DoorWindow branch of setTitleAndStatusAndIconRes; exactly
     * 0xff means open.
     */
    public void setDoorWindowView() {
        if (getTargetData().icon_name.equals("")) {
            this.sensorView.defaultresIdOn = HomeUtils.getDrawableId(ctx, "g_doorwindow_1_on", "icon_door");
            this.sensorView.defaultresIdOff = HomeUtils.getDrawableId(ctx, "g_doorwindow_1_off", "icon_door");
        }
        int onesource = sensorView.getCustomIcon("on", "icon_door");
        int offesource = sensorView.getCustomIcon("off", "icon_door");


        int value = channel.basicvalue;

        sensorView.status.setText(value == 0xff ? R.string.sensor_status_open : R.string.sensor_status_close);
        sensorView.icon.setImageResource(value == 0xff ? onesource : offesource);
        sensorView.setImageResourceId(value == 0xff ? onesource : offesource);
        // A reported manual_lock of 0 or more replaces the contact icons with lock-state images,
        // as in the status path.
        if (getDevice().zwaveInfo.notification != null && getDevice().zwaveInfo.notification.accessControl.manual_lock >= 0) {
            if (value == 0xff) {
                sensorView.icon.setImageResource(getDevice().zwaveInfo.notification.accessControl.manual_lock == 1 ? R.drawable.g_dooropenlock : R.drawable.g_dooropenunlock);
                sensorView.setImageResourceId(getDevice().zwaveInfo.notification.accessControl.manual_lock == 1 ? R.drawable.g_dooropenlock : R.drawable.g_dooropenunlock);
            } else {
                sensorView.icon.setImageResource(getDevice().zwaveInfo.notification.accessControl.manual_lock == 1 ? R.drawable.g_doorlock : R.drawable.g_doorunlock);
                sensorView.setImageResourceId(getDevice().zwaveInfo.notification.accessControl.manual_lock == 1 ? R.drawable.g_doorlock : R.drawable.g_doorunlock);
            }
        }
    }

    /**
     * Draws a switch-type icon in its on or off state, then hands isOn and reverse to
     * responseCheck. It needs sensorView.
     */
    public void setFanAnimation(Context ctx, Boolean isOn, Boolean reverse) {
        //1.判斷是不是特殊狀況需要做動畫
        if (getTargetData().icon_name.equals("g_meter_7_") || getTargetData().icon_name.equals("g_meter_8_")) {
            // For these two icon names, three frames named with suffix "0", "1" and "2" form a
            // loop of 50 ms per frame, 150 ms per cycle.
            AnimationDrawable cardAnimation = new AnimationDrawable();
            cardAnimation.addFrame(ctx.getResources().getDrawable(HomeUtils.getDrawableId(ctx, getTargetData().icon_name + "0", "icon_meter")), 50);
            cardAnimation.addFrame(ctx.getResources().getDrawable(HomeUtils.getDrawableId(ctx, getTargetData().icon_name + "1", "icon_meter")), 50);
            cardAnimation.addFrame(ctx.getResources().getDrawable(HomeUtils.getDrawableId(ctx, getTargetData().icon_name + "2", "icon_meter")), 50);
            // setOneShot(false) makes the animation loop until stopped.
            cardAnimation.setOneShot(false);
            // A lost tile plays the animation at alpha 50.
            if (isLost)
                cardAnimation.setAlpha(50);
            // Clearing the resource before setting the drawable keeps the previous static image
            // from staying.
            if (isOn) {
                sensorView.icon.setImageResource(0);
                sensorView.icon.setImageDrawable(cardAnimation);
                cardAnimation.start();
            } else {
                // Off shows the static name + "off" image in place of the animation.
                cardAnimation.stop();
                sensorView.icon.setImageDrawable(null);
                sensorView.icon.setImageResource(HomeUtils.getDrawableId(ctx, getTargetData().icon_name + "off", "icon_meter"));
            }
        } else {
            // All other names show the static "on" or "off" icon from getCustomIcon.
            sensorView.icon.setImageDrawable(null);
            sensorView.icon.setImageResource(sensorView.getCustomIcon(isOn ? "on" : "off", "icon_meter"));
        }
        // Every redraw goes through responseCheck, so callers passing reverse true also cancel a
        // pending revert.
        responseCheck(ctx, isOn, reverse, true);
    }

    /**
     * Unlike setSirenView, the background here is set even when DeviceMovingMode is nonzero.
     */
    public void setInnerSirenView(Context ctx) {
        int value = channel.basicvalue;
        sensorView.icon.setImageResource(R.drawable.g_siren_on);
        sensorView.setImageResourceId(R.drawable.g_siren_on);
        sensorView.status.setText(value != 0 ? R.string.sensor_status_alarm_on : R.string.sensor_status_alarm_off);
        sensorView.background.setBackgroundResource(getChannel().basicvalue != 0 ? R.drawable.bg_item_w : R.drawable.bg_item);
        // reverse true, so drawing the gateway siren cancels any pending revert.
        setSirenAnimation(ctx, value, true);
    }

    public void setInterface(Interface current_interface) {
        this.currentInterface = current_interface;
    }

    /**
     * The status shows getKeypadStatus, such as "System armed" for 255.
     */
    public void setKeypadView() {
        int value = channel.basicvalue;

        sensorView.icon.setImageResource(R.drawable.g_keypad);
        sensorView.setImageResourceId(R.drawable.g_keypad);
        sensorView.status.setText(String.valueOf(getKeypadStatus(value)));
    }

    /**
     * Same rule as the MeterSensor branch of setTitleAndStatusAndIconRes: tenths plus " W", and
     * the on icon for any positive reading.
     */
    public void setMeterSensorView(Context ctx) {
        if (getTargetData().icon_name.equals("")) {
            this.sensorView.defaultresIdOn = HomeUtils.getDrawableId(ctx, "g_meter_on", "icon_meter");
            this.sensorView.defaultresIdOff = HomeUtils.getDrawableId(ctx, "g_meter_off", "icon_meter");
        }
        float value = 0;
        sensorView.icon.setImageResource(R.drawable.g_meter_off);
        sensorView.setImageResourceId(R.drawable.g_meter_off);
        String status = "";
        // Older gateways carry the reading in sensorvalue, later ones in meter.watt.
        if (Global_Value.GatewayVersionInt < 2) {
            value = channel.sensorvalue;

            status = String.valueOf(value / (float) 10);
            if (getChannel().sensorvalue > 0) {
                sensorView.icon.setImageResource(R.drawable.g_meter_on);
                sensorView.setImageResourceId(R.drawable.g_meter_on);
            }
        } else {
            value = channel.meter.watt;
            status = String.valueOf(value / (float) 10);
            if (getChannel().meter.watt > 0) {
                sensorView.icon.setImageResource(R.drawable.g_meter_on);
                sensorView.setImageResourceId(R.drawable.g_meter_on);
            }
        }

        // Watt 1234 gives "123.4 W".
        status = String.format("%s%s", status, getUnit(getChannel().functype, getChannel().sensorunit));
        sensorView.status.setText(status);
    }

    /**
     * Draws the metered switch: reading in tenths with " W", an icon by state, the fan animation,
     * then the background.
     */
    public void setMeterSwitchView(Context ctx) {
        if (getTargetData().icon_name.equals("")) {
            sensorView.defaultresIdOn = HomeUtils.getDrawableId(ctx, "g_meter_switchon", "icon_meter");
            sensorView.defaultresIdOff = HomeUtils.getDrawableId(ctx, "g_meter_switchoff", "icon_meter");
        }
        int onesource = sensorView.getCustomIcon("on", "icon_meter");
        int offesource = sensorView.getCustomIcon("off", "icon_meter");
        sensorView.icon.setImageResource(offesource);
        sensorView.setImageResourceId(offesource);

        // The reading is sensorvalue below gateway version 2 and meter.watt from version 2 on.
        float value = (Global_Value.GatewayVersionInt < 2) ? channel.sensorvalue : channel.meter.watt;
        String status = String.format("%s%s", value / (float) 10, getUnit(getChannel().functype, getChannel().sensorunit));
        sensorView.status.setText(status);
        // On at basicvalue 255 or a reading of at least 20 (2.0 W), the complement of the off rule
        // in setTitleAndStatusAndIconRes.
        if (channel.basicvalue == 255 || value >= 20) {
            sensorView.icon.setImageResource(onesource);
            sensorView.setImageResourceId(onesource);
        } else {
            sensorView.icon.setImageResource(offesource);
            sensorView.setImageResourceId(offesource);
        }
        sensorView.status.setText(status);
        // setFanAnimation then redraws the icon from basicvalue > 0 and cancels any pending
        // revert, so the image shown follows the on or off state while the stored resource id
        // keeps the reading rule.
        setFanAnimation(ctx, channel.basicvalue > 0, true);
        if (Global_Value.DeviceMovingMode == 0)
            sensorView.background.setBackgroundResource(getChannel().basicvalue != 0 ? R.drawable.bg_item_w : R.drawable.bg_item);
    }

    /**
     * The open state is read from preferences keyed by the gateway uid and this device uid, not
     * from the channel; getEvent skips these devices.
     */
    public void setPan06CurtainView(Context ctx) {
        // Not open shows the g_curtain03 image with the closed text; open shows g_curtain01 with
        // the open text.
        boolean isOpen = AppPrefs.isPan06Curtain(ctx, Global_Value.gatewayInfo.uid, getDevice().uid);

        int onesource = HomeUtils.getDrawableId(ctx, "g_curtain03", "icon_meter");
        int offesource = HomeUtils.getDrawableId(ctx, "g_curtain01", "icon_meter");
        String opensource = ctx.getResources().getString(R.string.sensor_status_open);
        String closesource = ctx.getResources().getString(R.string.sensor_status_close);
        if (!isOpen) {
            sensorView.icon.setImageResource(onesource);
            sensorView.setImageResourceId(onesource);
            sensorView.status.setText(closesource);
        } else {
            sensorView.icon.setImageResource(offesource);
            sensorView.setImageResourceId(offesource);
            sensorView.status.setText(opensource);
        }

        // In DeviceMovingMode 0 an open curtain highlights the background.
        if (Global_Value.DeviceMovingMode == 0) {
            if (isOpen) {
                Log.e("robin", "setPan06CurtainView set light on");
                sensorView.background.setBackgroundResource(R.drawable.bg_item_w);
            } else {
                Log.e("robin", "setPan06CurtainView set light off");

                sensorView.background.setBackgroundResource(R.drawable.bg_item);
            }
        }


    }

    /**
     * Any positive basicvalue shows the on icon; the status shows meter.watt in tenths with " W".
     */
    public void setPan24View() {
        sensorView.icon.setImageResource(R.drawable.ic_pan24_off);
        sensorView.setImageResourceId(R.drawable.ic_pan24_off);
        if (getChannel().basicvalue > 0) {
            sensorView.icon.setImageResource(R.drawable.ic_pan24_on);
            sensorView.setImageResourceId(R.drawable.ic_pan24_on);
        }
        sensorView.status.setText(String.format("%s%s", getChannel().meter.watt / (float) 10, getUnit(getChannel().functype, getChannel().sensorunit)));
        if (Global_Value.DeviceMovingMode == 0)
            sensorView.background.setBackgroundResource(getChannel().basicvalue != 0 ? R.drawable.bg_item_w : R.drawable.bg_item);
    }

    /**
     * Shows the siren state and, with reverse false, schedules a five-second revert like
     * responseCheck. A new AnimationDrawable is built on every call.
     */
    public void setSirenAnimation(final Context ctx, final int basicvalue, Boolean reverse) {
        // Any nonzero value shows alarm on, including 5 and 6, which still draw the static image
        // below.
        sensorView.status.setText(basicvalue != 0 ? R.string.sensor_status_alarm_on : R.string.sensor_status_alarm_off);
        AnimationDrawable cardAnimation = new AnimationDrawable();
        cardAnimation.addFrame(ctx.getResources().getDrawable(R.drawable.g_siren_on01), 100);
        cardAnimation.addFrame(ctx.getResources().getDrawable(R.drawable.g_siren_on02), 100);
        cardAnimation.setOneShot(false);
        if (isLost)
            cardAnimation.setAlpha(50);
        // Values 0, 5 and 6 show the static siren image; every other value shows the two-frame
        // loop at 100 ms per frame.
        if (basicvalue != 0 && basicvalue != 5 && basicvalue != 6) {
            if (!cardAnimation.isRunning()) {
                sensorView.icon.setImageResource(0);
                sensorView.icon.setImageDrawable(cardAnimation);
                cardAnimation.start();
            }
        } else {
            // The static image set by resource id replaces the stopped animation drawable.
            cardAnimation.stop();
            sensorView.icon.setImageDrawable(cardAnimation);
            sensorView.icon.setImageResource(R.drawable.g_siren_on);

        }
        // Both paths drop the previous revert timer, so only the latest command can revert.
        if (reverse) {
            if (WaitingEventTimer != null) {
                WaitingEventTimer.cancel();
                WaitingEventTimer = null;
            }
        } else {

            if (WaitingEventTimer != null) {
                WaitingEventTimer.cancel();
                WaitingEventTimer = null;
            }
            WaitingEventTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // The revert writes the opposite of the commanded value: commanded 255 becomes
                    // 0 and anything else becomes 255.
                    getChannel().basicvalue = basicvalue != 0 ? 0 : 255;
                    // The redraw passes reverse true, so the revert does not schedule another
                    // revert.
                    setSirenAnimation(ctx, getChannel().basicvalue, true);
                    sensorView.background.setBackgroundResource(basicvalue == 0 ? R.drawable.bg_item_w : R.drawable.bg_item);
                }
            }.start();
        }

    }

    /**
     * setSirenAnimation runs with reverse true, so drawing the siren cancels any pending revert;
     * the background follows DeviceMovingMode.
     */
    public void setSirenView(Context ctx) {

        int value = channel.basicvalue;
        sensorView.icon.setImageResource(R.drawable.g_siren_on);
        sensorView.setImageResourceId(R.drawable.g_siren_on);
        sensorView.status.setText(value != 0 ? R.string.sensor_status_alarm_on : R.string.sensor_status_alarm_off);
        setSirenAnimation(ctx, value, true);
        if (Global_Value.DeviceMovingMode == 0)
            sensorView.background.setBackgroundResource(getChannel().basicvalue != 0 ? R.drawable.bg_item_w : R.drawable.bg_item);
    }

    /**
     * Draws an on/off switch tile. Device uid 510 always uses the all-socket defaults. Pac01 locks
     * show locked and unlocked texts. The icon is finally redrawn by setFanAnimation.
     */
    public void setSwitchView(Context ctx) {
        if (getTargetData().icon_name.equals("")) {
            sensorView.defaultresIdOn = HomeUtils.getDrawableId(ctx, "g_socket_onoff_02", "icon_meter");
            sensorView.defaultresIdOff = HomeUtils.getDrawableId(ctx, "g_socket_onoff_01", "icon_meter");
        }
        // This check comes after the custom-icon check, so uid 510 overrides the defaults even
        // when a custom icon is stored.
        if (getDevice().uid == 510) {
            sensorView.defaultresIdOn = HomeUtils.getDrawableId(ctx, "g_allsocket_onoff_02", "icon_meter");
            sensorView.defaultresIdOff = HomeUtils.getDrawableId(ctx, "g_allsocket_onoff_01", "icon_meter");
        }
        // Custom prefixes win over these defaults inside getCustomIcon; uid 510 uses the
        // all-socket images only when no prefix is set.
        int onesource = sensorView.getCustomIcon("on", "icon_meter");
        int offesource = sensorView.getCustomIcon("off", "icon_meter");

        sensorView.icon.setImageResource(offesource);
        sensorView.setImageResourceId(offesource);

        int value = channel.basicvalue;
        sensorView.icon.setImageResource(value == 0 ? offesource : onesource);
        sensorView.setImageResourceId(value == 0 ? offesource : onesource);
        String status = ctx.getResources().getString(R.string.sensor_status_on);
        String status_off = ctx.getResources().getString(R.string.sensor_status_off);
        if (getDevice().isPac01_lock) {
            status = ctx.getResources().getString(R.string.sensor_status_doorlock_lock);
            status_off = ctx.getResources().getString(R.string.sensor_status_doorlock_unlock);
        }
        if (value == 0)
            status = status_off;
        sensorView.status.setText(status);

        if (Global_Value.DeviceMovingMode == 0)
            sensorView.background.setBackgroundResource(getChannel().basicvalue != 0 ? R.drawable.bg_item_w : R.drawable.bg_item);
        // It runs last, so its icon choice and its cancelling of a pending revert take effect
        // after the status and background are set.
        setFanAnimation(ctx, channel.basicvalue > 0, true);
    }

    /**
     * Shows the fan label for codes 0 to 3 and stores it as the status.
     */
    @SuppressLint("SetTextI18n")
    public void setThermostatFanView() {
        String status = "OFF";
        sensorView.icon.setImageResource(R.drawable.g_thermostat);
        sensorView.setImageResourceId(R.drawable.g_thermostat);
        // "OFF" is shown first and stays for codes outside 0 to 3.
        sensorView.status.setText(status);
        switch (channel.sensorvalue) {

            case 1:
                status = "Low";
                break;
            case 2:
                status = "Auto High";
                break;
            case 3:
                status = "High";
                break;
            case 0:
                status = "Auto/Auto Low";
                break;

            // Unknown codes return early without updating the status field.
            default:
                return;
        }
        // Only a recognised code updates the status field.
        this.status = status;
        sensorView.status.setText(status);
    }

    /**
     * Codes 0, 1, 2, 3, 6 and 8 each pick a localized string and store it as the status.
     */
    public void setThermostatModeView(Context ctx) {
        String off = ctx.getResources().getString(R.string.sensor_status_off);
        String cool = ctx.getResources().getString(R.string.string_UI_Cool);
        String heat = ctx.getResources().getString(R.string.string_UI_Auto);
        String auto = ctx.getResources().getString(R.string.string_UI_Heat);
        String fan = ctx.getResources().getString(R.string.string_UI_Fan);
        String dry = ctx.getResources().getString(R.string.string_UI_Dry);

        String status = off;
        sensorView.icon.setImageResource(R.drawable.g_thermostat);
        sensorView.setImageResourceId(R.drawable.g_thermostat);
        // The off text is shown first and stays for unknown codes.
        sensorView.status.setText(status);
        switch (channel.sensorvalue) {

            case 3:
                status = heat;
                break;
            case 2:
                status = cool;
                break;
            case 1:
                status = auto;
                break;
            case 6:
                status = fan;
                break;
            case 8:
                status = dry;
                break;
            case 0:
                status = off;
                break;
            // Unknown codes return early without updating the status field.
            default:
                return;
        }
        this.status = status;
        sensorView.status.setText(status);
    }

    /**
     * Takes the raw value in tenths. The Fahrenheit unit is converted to Celsius, and any other
     * unit counts as Celsius. The result is stored as the status.
     */
    public void setThermostatTemperatureView(float sensorvalue, int sensorunit) {

        sensorView.icon.setImageResource(R.drawable.g_thermostat);
        sensorView.setImageResourceId(R.drawable.g_thermostat);
        float craftens;
        float carator;
        // carator holds the value first and ends as Celsius; craftens ends as Fahrenheit.
        carator = sensorvalue / 10;
        // Unit 1 with 225 gives "22.5 °C/ 72.5 °F"; unit 2 with 725 gives "22.5 °C/ 72.5 °F".
        if (sensorunit == Fahrenheit) {
            craftens = carator;

            carator = (((craftens - 32) * 5) / 9);
        } else {
            craftens = 9 * carator / 5 + 32;
        }
        status = String.format("%.1f °C/ %.1f °F", carator, craftens);
        sensorView.status.setText(status);
    }

    /**
     * Exactly 0xff shows the on icon and text. Pab04 devices replace the text with a volume
     * reading.
     */
    public void setValveSwitchView(Context ctx) {
        if (getTargetData().icon_name.equals("")) {
            sensorView.defaultresIdOn = HomeUtils.getDrawableId(ctx, "g_valveswitchon", "icon_meter");
            sensorView.defaultresIdOff = HomeUtils.getDrawableId(ctx, "g_valveswitchoff", "icon_meter");
        }

        sensorView.icon.setImageResource(channel.basicvalue == 0xff ? R.drawable.g_valveswitchon : R.drawable.g_valveswitchoff);
        sensorView.setImageResourceId(channel.basicvalue != 0xff ? R.drawable.g_valveswitchoff : R.drawable.g_valveswitchon);
        sensorView.status.setText(channel.basicvalue == 0xff ? R.string.sensor_status_on : R.string.sensor_status_off);
        // meter.watt is shown in tenths with " Gal", so 125 gives "12.5 Gal".
        if (getDevice().isPab04) {
            sensorView.status.setText(String.valueOf(getChannel().meter.watt / (float) 10) + " Gal");
        }

        if (Global_Value.DeviceMovingMode == 0) {
            sensorView.background.setBackgroundResource(getChannel().basicvalue != 0 ? R.drawable.bg_item_w : R.drawable.bg_item);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
    }

    /**
     * Tile widget for one Sensor, inflated from R.layout.item_sensor. As an inner class it can
     * reach the outer sensor's ctx, and the outer class writes its fields directly.
     */
    public class SensorView extends FrameLayout {


        /**
         * Not read or written elsewhere in this class.
         */
        public int color;
        //for draw sensor img resource id
        public int defaultresIdOn;
        /**
         * Default drawable ids written by the outer set*View methods when no custom icon is
         * stored.
         */
        public int defaultresIdOff;
        public int defaultresIdMiddle;
        public ImageView icon_center;
        public TextView status;
        public ImageView lostImg;

        public ImageView interface_img;
        public ImageView sort_img;
        /**
         * Mirrors the outer iconName for display; getCustomIcon reads sensor.iconName, not this
         * field.
         */
        String iconName = "";
        /**
         * The sensor is assigned after initView, so initView must not use it.
         */
        Sensor sensor;
        LinearLayout background;
        LinearLayout background2;
        /**
         * Last id passed to setImageResourceId and returned by getIconResource. Animations drawn
         * directly on the ImageView do not update it.
         */
        int resId;
        ImageView icon;
        RelativeLayout icon_layout;
        TextView title;
        ImageView lowbattery;


        /**
         * initView runs before the sensor is stored, so no view setup may depend on the sensor.
         */
        public SensorView(Context ctx, Sensor sensor) {
            super(ctx);
            initView(ctx);
            this.sensor = sensor;
        }

        /**
         * Inflates the item layout, looks up its children, scales icon sizes, paddings and text
         * sizes for the screen, then adds the result as this FrameLayout's only child.
         */
        private void initView(Context ctx) {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            // attachToRoot false with an explicit addView at the end lets the scaling below run on
            // the detached tree first.
            View view = inflater.inflate(R.layout.item_sensor, this, false);
            background = (LinearLayout) view.findViewById(R.id.background);
            background2 = (LinearLayout) view.findViewById(R.id.background2);
            icon_layout = (RelativeLayout) view.findViewById(R.id.icon_layout);
            icon = (ImageView) view.findViewById(R.id.device_icon);
            title = (TextView) view.findViewById(R.id.device_name);
            status = (TextView) view.findViewById(R.id.device_status);
            lowbattery = (ImageView) view.findViewById(R.id.low_battery);
            lostImg = (ImageView) view.findViewById(R.id.lost);
            interface_img = (ImageView) view.findViewById(R.id.interface_img);
            icon_center = (ImageView) view.findViewById(R.id.icon_center);
            sort_img = view.findViewById(R.id.sort_img);
            ImageView delete_img = view.findViewById(R.id.delete_img);
            TextView num = view.findViewById(R.id.num);
            HomeUtils.scaleViewSize(ctx, delete_img);
            HomeUtils.scaleViewSize(ctx, icon);
            HomeUtils.scaleViewSize(ctx, icon_center);
            HomeUtils.scaleViewSize(ctx, interface_img);
            HomeUtils.scaleViewSize(ctx, sort_img);
            // Density is truncated to an int before multiplying, so a density of 2.75 scales each
            // padding by 2.
            int this_padding_x = HomeUtils.scaleDimension(ctx, icon_layout.getPaddingLeft()) * (int) HomeUtils.getDensity(ctx);
            int this_padding_y = HomeUtils.scaleDimension(ctx, icon_layout.getPaddingTop()) * (int) HomeUtils.getDensity(ctx);
            icon_layout.setPadding(this_padding_x, this_padding_y, HomeUtils.scaleDimension(ctx, icon_layout.getPaddingRight()) * (int) HomeUtils.getDensity(ctx), HomeUtils.scaleDimension(ctx, icon_layout.getPaddingBottom()) * (int) HomeUtils.getDensity(ctx));
            HomeUtils.scaleImagePadding(ctx, lowbattery);
            HomeUtils.scaleImagePadding(ctx, lostImg);
            // getTextSize returns pixels while setTextSize(float) takes sp. Under forUrmet the
            // title size starts from a fixed 13 instead of the layout's size.
            title.setTextSize(HomeUtils.scaleDimension(ctx, Global_Value.forUrmet?13:(int) title.getTextSize()) / HomeUtils.getFontScale(ctx));
            num.setTextSize(HomeUtils.scaleDimension(ctx, (int) (num.getTextSize() / HomeUtils.getFontScale(ctx))));
            status.setTextSize(HomeUtils.scaleDimension(ctx, (int) status.getTextSize()) / HomeUtils.getFontScale(ctx));
            // The protocol badge is drawn at alpha 150 out of 255.
            interface_img.setImageAlpha(150);
            // The inflated tree becomes this FrameLayout's single child.
            addView(view);
        }

        /**
         * Resolves the drawable for one state. With the sensor's custom prefix it appends on_off
         * and looks it up in icon_path. Otherwise it uses the built-in images, which are always
         * looked up in "icon_meter".
         */
        public int getCustomIcon(String on_off, String icon_path) {
            // Curtains and other types take the same lookup when a prefix is set.
            if (!sensor.iconName.equals("")) {
                String icon_name = sensor.iconName;
                if (sensor.getChannel().functype == Curtain) {
                    icon_name += on_off;
                    return HomeUtils.getDrawableId(ctx, icon_name, icon_path);
                }
                icon_name += on_off;
                return HomeUtils.getDrawableId(ctx, icon_name, icon_path);
            } else {
                // Without a prefix curtains map "0" to closed and "1" to half; any other value
                // gives open.
                if (sensor.getChannel().functype == Curtain) {
                    switch (on_off) {
                        case "0":
                            return getDefaultresIdOff(ctx, sensor.getChannel().functype);
                        case "1":
                            return getDefaultresIdMiddle(ctx, sensor.getChannel().functype);
                        default:
                            return getDefaultresIdOn(ctx, sensor.getChannel().functype);
                    }
                } else {
                    // Device uid 510 uses the all-socket pair; only "on" gives the on image.
                    if (sensor.getDevice().uid == 510) {
                        if (on_off.equals("on"))
                            return HomeUtils.getDrawableId(ctx, "g_allsocket_onoff_02", "icon_meter");
                        else
                            return HomeUtils.getDrawableId(ctx, "g_allsocket_onoff_01", "icon_meter");
                    } else {
                        if (on_off.equals("on"))
                            return getDefaultresIdOn(ctx, sensor.getChannel().functype);

                        else
                            return getDefaultresIdOff(ctx, sensor.getChannel().functype);
                    }

                }
            }
        }

        /**
         * Same table as the outer getDefaultIconName: "2" selects on, locked or open, curtains
         * have three states, and unlisted types return "".
         */
        public String getDefaultIconName(int functype, String on_off) {
            String icon_name = "";
            switch (functype) {
                case Curtain:
                    switch (on_off) {
                        case "0": //close
                            icon_name = "g_curtain01";
                            break;
                        case "1":  //50%
                            icon_name = "g_curtain02";
                            break;
                        default: //open
                            icon_name = "g_curtain03";
                            break;
                    }
                    break;
                case DoorLock:
                    if (on_off.equals("2"))
                        icon_name = "g_doorlock";
                    else
                        icon_name = "g_doorunlock";
                    break;
                case MeterSwitch:
                    if (on_off.equals("2"))
                        icon_name = "g_meter_switchon";
                    else
                        icon_name = "g_meter_switchoff";
                    break;

                case Switch:
                    if (on_off.equals("2"))
                        icon_name = "g_socket_onoff_02";
                    else
                        icon_name = "g_socket_onoff_01";
                    break;
                case -4:
                    if (on_off.equals("2")) {
                        icon_name = "ic_pan24_on";
                    } else
                        icon_name = "ic_pan24_off";
                    break;
                case DoorWindow:
                    if (on_off.equals("2")) {
                        icon_name = "g_doorwindow_1_on";
                    } else
                        icon_name = "g_doorwindow_1_off";
                    break;
            }
            return icon_name;
        }

        /**
         * "1" is the half state only for curtains; for other types it resolves to the off image.
         */
        public int getDefaultresIdMiddle(Context ctx, int functype) {
            return HomeUtils.getDrawableId(ctx, getDefaultIconName(functype, "1"), "icon_meter");
        }

        public int getDefaultresIdOff(Context ctx, int functype) {
            return HomeUtils.getDrawableId(ctx, getDefaultIconName(functype, "0"), "icon_meter");
        }

        public int getDefaultresIdOn(Context ctx, int functype) {
            return HomeUtils.getDrawableId(ctx, getDefaultIconName(functype, "2"), "icon_meter");
        }

        public ImageView getIcon() {
            return icon;
        }

        /**
         * Returns the last id stored with setImageResourceId, which may differ from an animation
         * currently shown.
         */
        public int getIconResource() {
            return resId;
        }

        public String getStatus() {
            return status.getText().toString();
        }

        public String getTitle() {
            return title.getText().toString();
        }

        /**
         * Only the stored id changes; the ImageView is not redrawn.
         */
        public void setImageResourceId(int resId) {
            this.resId = resId;
        }

        /**
         * Picks the protocol badge image and hides it for pseudo-sensors.
         */
        public void setInterfaceIcon(Sensor sensor) {

            // Protocol 1 shows Z-Wave, 3 Zigbee, 4 PAN27 and 11 Onvif. Unlisted protocols fall
            // back to Z-Wave, while protocol 2 leaves the image unchanged.
            switch (sensor.getInterface().protocol) {
                case 1:
                    interface_img.setImageResource(R.drawable.ic_zwave);
                    break;
                case 2:
                    break;
                case 3:
                    interface_img.setImageResource(R.drawable.ic_zigbee);
                    break;
                case 4:
                    interface_img.setImageResource(R.drawable.ic_pan27);
                    break;
                case 11:
                    interface_img.setImageResource(R.drawable.ic_onvif);
                    break;
                default:
                    interface_img.setImageResource(R.drawable.ic_zwave);
                    break;
            }
            // Gateway entries, sun, scene, timer, interval, switch-all, Unknow, Tcp (-6) and
            // device uid 510 hide the badge; this method never makes it visible for other types.
            if (sensor.getChannel().functype == Gateway || sensor.getChannel().functype == GatewaySiren || sensor.getChannel().functype == SunSet || sensor.getChannel().functype == SunRise || sensor.getDevice().uid == 510 || sensor.getChannel().functype == SceneStatus || sensor.getChannel().functype == Timer || sensor.getChannel().functype == Pan26SwitchAll || sensor.getChannel().functype == Interval || sensor.getChannel().functype == Unknow || sensor.getChannel().functype == -6)
                interface_img.setVisibility(View.GONE);
            // From gateway version 2 on, device uid 510 shows its badge again after the hide
            // above.
            if (Global_Value.GatewayVersionInt >= 2) {
                if (sensor.getDevice().uid == 510)
                    interface_img.setVisibility(View.VISIBLE);
            }
        }

        public void setStatus(String status) {
            this.status.setText(status);
        }

        public void setTitle(String title) {
            this.title.setText(title);
        }

    }

}
