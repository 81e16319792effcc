/*
 * Pairs a Sensor built from the given one with an integer value and an optional packed color, and
 * builds an Android row view whose layout depends on the channel's functype. Callers construct a
 * SensorComps, then get its view through getSensorCompsView (cached) or createSensorCompsView
 * (always new). setValue keeps the stored value and the view's value in step. The static helpers
 * pack a 32-bit color and a one-byte dim level into one long and split it back. Two entries count
 * as the same by interface, device and channel identity, with the interface key chosen by
 * Global_Value.GatewayVersionInt.
 */
package alnenix.com.Main.Defined;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Util.ColorUtil;
import alnenix.com.Main.Util.HomeUtils;

public class SensorComps implements Cloneable {
    public Sensor sensor;
    /**
     * Scene value for this sensor; setValue mirrors it into the view, and
     * calculateZigBeeColorDimmerValue packs it as the dim byte.
     */
    int value;
    /**
     * Color part packed by calculateZigBeeColorDimmerValue; stays 0 unless the four-argument
     * constructor or the setter supplies it.
     */
    long zigbee_switch_color = 0;
    /**
     * Cached view, null until getSensorCompsView or createSensorCompsView builds it; clone copies
     * it only when present.
     */
    SensorCompsView sensorCompsView;

    /**
     * A null sensor is replaced with new Sensor(context, 0), so the sensor field is never null
     * after this constructor; every non-null functype builds a new Sensor from the given one with
     * the same arguments, and only 47 is changed afterwards.
     */
    public SensorComps(Context context, Sensor sensor, int value) {
        if (sensor == null) {
            this.sensor = new Sensor(context, 0);
        } else {
            if (sensor.getChannel().functype == 41)
                this.sensor = new Sensor(context, sensor, false, sensor.target_id);
            else if (sensor.getChannel().functype == 47) {
                this.sensor = new Sensor(context, sensor, false, sensor.target_id);
                // Protocol 11 is the value setInterfaceIcon matches as case 0xB, so this entry
                // shows that interface icon whatever the source sensor's protocol was.
                this.sensor.getInterface().protocol = 11;
            } else
                this.sensor = new Sensor(context, sensor, false, sensor.target_id);
        }
        this.value = value;
    }

    /**
     * Reads sensor.target_id directly, so sensor must be non-null here, and no functype-specific
     * handling is applied.
     */
    public SensorComps(Context context, Sensor sensor, int value, long zigbee_switch_color) {
        this.sensor = new Sensor(context, sensor, false, sensor.target_id);
        this.value = value;
        this.zigbee_switch_color = zigbee_switch_color;
    }

    /**
     * Pads the color to eight hex digits and the dim value to two, then parses the ten-digit
     * concatenation as one long: color 0x00FF8000 with value 200 (c8) gives 00ff8000c8, i.e.
     * 0x00FF8000C8. The split helpers below assume this layout, so the color must fit in 32 bits
     * and the value in 0 to 255.
     */
    public static long calculateZigBeeColorDimmerValue(SensorComps sensorComps) {
        String value = "";
        String dim = "";
        long zigbeeColorValue = 0;
        value = Long.toHexString(sensorComps.getZigbee_switch_color());
        while (value.length() < 8) value = "0" + value;
        dim = Integer.toHexString(sensorComps.getValue());
        while (dim.length() < 2) dim = "0" + dim;
        // Ten hex digits need at most 40 bits, which fits in a long.
        zigbeeColorValue = Long.valueOf(value + dim, 16).longValue();
        zigbeeColorValue = Long.valueOf(value + dim, 16).longValue();
        return zigbeeColorValue;
    }

    /**
     * Inverse of the dim part of calculateZigBeeColorDimmerValue: left-pads to ten hex digits and
     * reads the last two, so 0x00FF8000C8 yields c8 = 200, and 0x32 pads to 0000000032 and yields
     * 50.
     */
    public static int getDimValueFromSceneCompsVal(long value) {
        String dim_hex = "";
        dim_hex = Long.toHexString(value);
        while (dim_hex.length() < 10) dim_hex = "0" + dim_hex;
        return Integer.parseInt(dim_hex.substring(8, 10), 16);
    }

    /**
     * Inverse of the color part: pads to ten digits and parses the first eight, so 0x00FF8000C8
     * yields 0x00FF8000, and any value below 0x100 yields color 0.
     */
    public static long getColorValueFromSceneCompsVal(long value) {
        String color_hex = "";
        color_hex = Long.toHexString(value);
        while (color_hex.length() < 10) color_hex = "0" + color_hex;
        return Long.valueOf(color_hex.substring(0, 8), 16).longValue();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        SensorComps sensorComps = (SensorComps) super.clone();
        sensorComps.sensor = (Sensor) this.sensor.clone();
        if (sensorCompsView != null)
            sensorComps.sensorCompsView = (SensorCompsView) this.sensorCompsView.clone();
        return sensorComps;
    }

    /**
     * Always builds a fresh view from the current sensor and value and replaces the cached one, so
     * views handed out earlier no longer receive setValue updates.
     */
    public SensorCompsView createSensorCompsView(Context context) {
        sensorCompsView = new SensorCompsView(context, sensor, getValue());
        return sensorCompsView;
    }

    public Sensor getSensor() {
        return sensor;
    }

    /**
     * Builds the view lazily on the first call; later calls ignore context and return the cached
     * instance.
     */
    public SensorCompsView getSensorCompsView(Context context) {
        if (sensorCompsView == null)
            sensorCompsView = new SensorCompsView(context, sensor, getValue());
        return sensorCompsView;
    }

    public int getValue() {
        return value;
    }

    public long getZigbee_switch_color() {
        return zigbee_switch_color;
    }

    /**
     * Identity ignores value and color. Below gateway version 2 it compares the interface uid, and
     * from version 2 the interface home_id with equals. In both cases device uid and channel chid
     * must also match.
     */
    public boolean isTheSameSensorComps(SensorComps sensorComps) {
        if (Global_Value.GatewayVersionInt < 2)
            return sensorComps.sensor.getInterface().uid == sensor.getInterface().uid && sensorComps.sensor.getDevice().uid == sensor.getDevice().uid && sensorComps.sensor.getChannel().chid == sensor.getChannel().chid;
        else
            return sensorComps.sensor.getInterface().home_id.equals(sensor.getInterface().home_id) && sensorComps.sensor.getDevice().uid == sensor.getDevice().uid && sensorComps.sensor.getChannel().chid == sensor.getChannel().chid;
    }

    /**
     * Only the field changes; a view built earlier keeps the sensor it was created with until
     * createSensorCompsView is called again.
     */
    public void setSensor(Sensor sensor) {
        this.sensor = sensor;
    }

    /**
     * getSensorCompsView builds the view when none exists, so this call always ends with a view
     * holding the same value; the view only stores the number and redraws nothing.
     */
    public void setValue(Context context, int value) {
        this.value = value;
        if (getSensorCompsView(context) != null)
            getSensorCompsView(context).setValue(value);
    }

    public void setZigbee_switch_color(long zigbee_switch_color) {
        this.zigbee_switch_color = zigbee_switch_color;
    }

    /**
     * Row widget for one SensorComps; it keeps its own sensor reference and value from
     * construction, and initView chooses its layout once.
     */
    public class SensorCompsView extends FrameLayout implements Cloneable {
        Sensor sensor;
        /**
         * Widget references bound in initView; each layout branch binds only some of them, and the
         * rest stay null.
         */
        ImageView value_switch, icon, interface_img, signal_img, icon_center;
        CheckBox get_switch_chb;
        TextView title, status, value_text;
        SeekBar Bar = null;
        int value = 0;

        /**
         * initView runs inside the constructor and reads the sensor, which is why s is assigned
         * before it.
         */
        public SensorCompsView(Context context, Sensor s, int value) {
            super(context);
            sensor = s;
            this.value = value;
            initView(context);
        }

        /**
         * Chooses a layout by the channel's functype, inflates it without attaching, then binds
         * and scales the widgets that layout has. It then sets the interface and signal icons and
         * adds the layout as the only child. Branches are tested in order, so a functype matched
         * earlier never reaches a later branch, and any unlisted functype falls to the generic
         * item_sensorcomps layout.
         */
        private void initView(Context context) {
            View view;
            if (sensor.getChannel().functype == 26) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                // attachToRoot is false because the view is added with addView at the end, after
                // the interface and signal icons are set.
                view = layoutInflater.inflate(R.layout.item_sensorcomps_bar_curtain, this, false);
                icon = (ImageView) view.findViewById(R.id.device_icon);
                icon_center = (ImageView) view.findViewById(R.id.icon_center);
                title = (TextView) view.findViewById(com.zenvivio.libm2m.R.id.title);
                status = (TextView) view.findViewById(R.id.status);
                value_text = (TextView) view.findViewById(R.id.value);
                Bar = (SeekBar) view.findViewById(R.id.Bar);
                ImageView delete_img = (ImageView) view.findViewById(R.id.delete_img);
                ImageView stop_img = (ImageView) view.findViewById(R.id.btn_stop);

                HomeUtils.scaleViewSize(context, delete_img);
                HomeUtils.scaleImagePadding(context, icon);
                HomeUtils.scaleImagePadding(context, icon_center);
                HomeUtils.scaleImagePadding(context, stop_img);

                HomeUtils.scaleTextSize(context, title);
                HomeUtils.scaleTextSize(context, status);
                HomeUtils.scaleTextSize(context, value_text);
            } else if (sensor.getChannel().functype == 41) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                view = layoutInflater.inflate(R.layout.item_sensorcomps_zigbee_colordimmer, this, false);
                icon = (ImageView) view.findViewById(R.id.device_icon);
                icon_center = (ImageView) view.findViewById(R.id.icon_center);
                title = (TextView) view.findViewById(com.zenvivio.libm2m.R.id.title);
                // In this branch the local named delete_img holds the color_filter view and is
                // scaled by width only, while the view with id delete_img is img.
                ImageView delete_img = (ImageView) view.findViewById(R.id.color_filter);
                value_text = (TextView) view.findViewById(R.id.value);
                Bar = (SeekBar) view.findViewById(R.id.Bar);
                ImageView img = (ImageView) view.findViewById(R.id.delete_img);

                HomeUtils.scaleViewSize(context, img);
                HomeUtils.scaleViewWidth(context, delete_img);
                HomeUtils.scaleImagePadding(context, icon);
                HomeUtils.scaleImagePadding(context, icon_center);

                HomeUtils.scaleTextSize(context, title);
                HomeUtils.scaleTextSize(context, value_text);
                icon_center.setVisibility(View.VISIBLE);
                // ColorUtil.toRgb splits the channel's zigbee_switch_color into red, green and
                // blue for the dot's color; a basicvalue of 0 then overrides it with a fixed
                // color.
                int rgb[] = ColorUtil.toRgb(sensor.getChannel().zigbee_switch_color);
                int color = Color.rgb(rgb[0], rgb[1], rgb[2]);
                icon_center.setColorFilter(color);
                if (sensor.getChannel().basicvalue == 0)
                    icon_center.setColorFilter(Color.parseColor("#b8baba"));

            } else if (sensor.getChannel().functype == 25 || sensor.getChannel().functype == 1) {
                // Functypes 25 and 1 share the siren layout, which binds no status, value text or
                // seek bar.
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                view = layoutInflater.inflate(R.layout.item_sensorcomps_siren, this, false);
                icon = (ImageView) view.findViewById(R.id.device_icon);
                title = (TextView) view.findViewById(com.zenvivio.libm2m.R.id.title);
                ImageView delete_img = (ImageView) view.findViewById(R.id.delete_img);
                ImageView siren1_img = (ImageView) view.findViewById(R.id.siren1);
                ImageView siren2_img = (ImageView) view.findViewById(R.id.siren2);
                ImageView siren3_img = (ImageView) view.findViewById(R.id.siren3);
                ImageView siren4_img = (ImageView) view.findViewById(R.id.siren4);
                ImageView siren5_img = (ImageView) view.findViewById(R.id.siren5);
                ImageView siren6_img = (ImageView) view.findViewById(R.id.siren6);
                ImageView siren7_img = (ImageView) view.findViewById(R.id.siren_mute);

                HomeUtils.scaleImagePadding(context, icon);
                HomeUtils.scaleViewSize(context, delete_img);
                HomeUtils.scaleImagePadding(context, siren1_img);
                HomeUtils.scaleImagePadding(context, siren2_img);
                HomeUtils.scaleImagePadding(context, siren3_img);
                HomeUtils.scaleImagePadding(context, siren4_img);
                HomeUtils.scaleImagePadding(context, siren5_img);
                HomeUtils.scaleImagePadding(context, siren6_img);
                HomeUtils.scaleImagePadding(context, siren7_img);

                HomeUtils.scaleTextSize(context, title);
            } else if (sensor.getChannel().functype == 35 || sensor.getChannel().functype == 32 || sensor.getChannel().functype == 33
                    || sensor.getChannel().functype == 34 || sensor.getChannel().functype == 28 || sensor.getChannel().functype == 46
                    || sensor.getChannel().functype == -5 || sensor.getChannel().functype == -4 || sensor.getChannel().functype == 47
                    || sensor.getChannel().functype == -6) {
                // These functypes share the thermostat layout with the bg_item background; status
                // is bound, but no value text or seek bar.
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                view = layoutInflater.inflate(R.layout.item_sensorcomps_thermostat, this, false);
                icon = (ImageView) view.findViewById(R.id.device_icon);
                title = (TextView) view.findViewById(com.zenvivio.libm2m.R.id.title);
                status = (TextView) view.findViewById(R.id.status);
                ImageView delete_img = (ImageView) view.findViewById(R.id.delete_img);
                LinearLayout bg = (LinearLayout) view.findViewById(R.id.bg0);
                bg.setBackgroundResource(R.drawable.bg_item);

                HomeUtils.scaleViewSize(context, delete_img);

                HomeUtils.scaleImagePadding(context, icon);

                HomeUtils.scaleTextSize(context, title);
                HomeUtils.scaleTextSize(context, status);
            } else if (sensor.getChannel().functype == -3) {
                // Functype -3 reuses the thermostat layout with the default_item background, a
                // centered title, and the delete image and status hidden; status is still bound,
                // so setStatusText works but shows nothing.
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                view = layoutInflater.inflate(R.layout.item_sensorcomps_thermostat, this, false);
                icon = (ImageView) view.findViewById(R.id.device_icon);
                title = (TextView) view.findViewById(com.zenvivio.libm2m.R.id.title);
                status = (TextView) view.findViewById(R.id.status);
                ImageView delete_img = (ImageView) view.findViewById(R.id.delete_img);
                LinearLayout bg = (LinearLayout) view.findViewById(R.id.bg0);
                bg.setBackgroundResource(R.drawable.default_item);
                title.setGravity(Gravity.CENTER);
                delete_img.setVisibility(View.GONE);
                status.setVisibility(View.GONE);

                HomeUtils.scaleViewSize(context, delete_img);

                HomeUtils.scaleImagePadding(context, icon);

                HomeUtils.scaleTextSize(context, title);
            } else if (sensor.getChannel().functype == 24) {
                // Functype 24 uses the bar layout, binding the seek bar and value text like the
                // curtain branch, but with no stop button.
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                view = layoutInflater.inflate(R.layout.item_sensorcomps_bar, this, false);
                icon = (ImageView) view.findViewById(R.id.device_icon);
                icon_center = (ImageView) view.findViewById(R.id.icon_center);
                title = (TextView) view.findViewById(com.zenvivio.libm2m.R.id.title);
                status = (TextView) view.findViewById(R.id.status);
                value_text = (TextView) view.findViewById(R.id.value);
                Bar = (SeekBar) view.findViewById(R.id.Bar);
                ImageView img = (ImageView) view.findViewById(R.id.delete_img);

                HomeUtils.scaleViewSize(context, img);
                HomeUtils.scaleImagePadding(context, icon);
                HomeUtils.scaleImagePadding(context, icon_center);

                HomeUtils.scaleTextSize(context, title);
                HomeUtils.scaleTextSize(context, status);
                HomeUtils.scaleTextSize(context, value_text);

                if (sensor.getChannel().functype == 41) {
                    icon_center.setVisibility(View.VISIBLE);
                    int r = 0, g = 0, b = 0, cw = 0, ww = 0;
                    for (int i = 0; i < sensor.getChannel().switchColor.comp_values.size(); i++) {
                        if (sensor.getChannel().switchColor.comp_values.get(i).comp_id == 2)
                            r = sensor.getChannel().switchColor.comp_values.get(i).value;
                        if (sensor.getChannel().switchColor.comp_values.get(i).comp_id == 3)
                            g = sensor.getChannel().switchColor.comp_values.get(i).value;
                        if (sensor.getChannel().switchColor.comp_values.get(i).comp_id == 4)
                            b = sensor.getChannel().switchColor.comp_values.get(i).value;
                        if (sensor.getChannel().switchColor.comp_values.get(i).comp_id == 1)
                            cw = sensor.getChannel().switchColor.comp_values.get(i).value;
                        if (sensor.getChannel().switchColor.comp_values.get(i).comp_id == 0)
                            ww = sensor.getChannel().switchColor.comp_values.get(i).value;
                    }
                    int color = Color.rgb(r, g, b);
                    if (cw != 0 || ww != 0) {
                        color = Color.rgb(255, 255, 255);
                    }
                    icon_center.setColorFilter(color);
                    if (sensor.getChannel().basicvalue == 0)
                        icon_center.setColorFilter(Color.parseColor("#b8baba"));
                }
            } else {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                // Functype 0 keeps the switch image invisible and binds no checkbox. Other types
                // bind get_switch_chb and show it only if Global_Value.getSwitchFunc is true at
                // construction time.
                if (sensor.getChannel().functype == 0) {
                    view = layoutInflater.inflate(R.layout.item_sensorcomps, this, false);
                    value_switch = (ImageView) view.findViewById(R.id.switch1);
                    icon = (ImageView) view.findViewById(R.id.device_icon);
                    title = (TextView) view.findViewById(com.zenvivio.libm2m.R.id.title);
                    status = (TextView) view.findViewById(R.id.status);
                    ImageView delete_img = (ImageView) view.findViewById(R.id.delete_img);

                    value_switch.setVisibility(View.INVISIBLE);
                    HomeUtils.scaleViewSize(context, delete_img);
                    HomeUtils.scaleImagePadding(context, icon);
                    HomeUtils.scaleImagePadding(context, value_switch);

                    HomeUtils.scaleTextSize(context, title);
                    HomeUtils.scaleTextSize(context, status);
                } else {
                    view = layoutInflater.inflate(R.layout.item_sensorcomps, this, false);
                    value_switch = (ImageView) view.findViewById(R.id.switch1);
                    icon = (ImageView) view.findViewById(R.id.device_icon);
                    get_switch_chb = (CheckBox) view.findViewById(R.id.get_switch_chb);
                    title = (TextView) view.findViewById(com.zenvivio.libm2m.R.id.title);
                    status = (TextView) view.findViewById(R.id.status);
                    ImageView delete_img = (ImageView) view.findViewById(R.id.delete_img);
                    if (Global_Value.getSwitchFunc) get_switch_chb.setVisibility(View.VISIBLE);

                    HomeUtils.scaleViewSize(context, delete_img);
                    HomeUtils.scaleImagePadding(context, icon);
                    HomeUtils.scaleImagePadding(context, value_switch);

                    HomeUtils.scaleTextSize(context, title);
                    HomeUtils.scaleTextSize(context, status);
                }
            }
            /// add interface
            interface_img = (ImageView) view.findViewById(R.id.interface_img);
            // These lookups run for every branch, so every layout chosen above must contain
            // interface_img and signal_img.
            signal_img = (ImageView) view.findViewById(R.id.signal_img);
            HomeUtils.scaleViewSize(context, interface_img);
            HomeUtils.scaleViewSize(context, signal_img);
            // setImageAlpha takes 0 to 255, so 150 draws the interface icon partly transparent.
            interface_img.setImageAlpha(150);
            setInterfaceIcon(sensor);
            setSignalIcon(sensor);
            // Added only after all widgets are set up, as the single child of this FrameLayout.
            this.addView(view);
        }

        /**
         * super.clone is shallow, so the copy shares every widget reference with the original;
         * only the sensor is copied.
         */
        public Object clone() throws CloneNotSupportedException {
            SensorCompsView v = (SensorCompsView) super.clone();
            v.sensor = (Sensor) this.sensor.clone();
            return v;
        }

        public Sensor getSensor() {
            return sensor;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Picks the icon by protocol, with case 0x2 keeping the layout's image and any unlisted
         * protocol using the default image. It then hides the icon for the listed functypes or
         * device uid 510.
         */
        public void setInterfaceIcon(Sensor sensor) {
            switch (sensor.getInterface().protocol) {
                case 0x1:
                    interface_img.setImageResource(R.drawable.ic_zwave);
                    break;
                case 0x2:
                    // keeps the layout's image
                    break;
                case 0x3:
                    interface_img.setImageResource(R.drawable.ic_zigbee);
                    break;
                case 0x4:
                    interface_img.setImageResource(R.drawable.ic_pan27);
                    break;
                case 0xB:
                    interface_img.setImageResource(R.drawable.ic_onvif);
                    break;
                default:
                    interface_img.setImageResource(R.drawable.ic_ule);
            }

            if (sensor.getChannel().functype == 1 ||
                    sensor.getChannel().functype == 430 ||
                    sensor.getChannel().functype == 420 ||
                    sensor.getDevice().uid == 510 ||
                    sensor.getChannel().functype == 44 ||
                    sensor.getChannel().functype == 46 ||
                    sensor.getChannel().functype == -3 ||
                    sensor.getChannel().functype == -5 ||
                    sensor.getChannel().functype == 0 ||
                    sensor.getChannel().functype == -6
                ) {
                interface_img.setVisibility(GONE);
            }
            // Runs after the hiding step, so from gateway version 2 device uid 510 shows the icon
            // again. Nothing else here sets it visible, so a hidden icon stays hidden across
            // repeated calls.
            if (Global_Value.GatewayVersionInt >= 2) {
                if (sensor.getDevice().uid == 510)
                    interface_img.setVisibility(VISIBLE);
            }
        }

        /**
         * Visibility and image are decided separately. The icon is hidden for gateway version 2 or
         * later and for the listed functypes or device uid 510, but its image is still chosen from
         * response_time.
         */
        public void setSignalIcon(Sensor sensor) {
            if (Global_Value.GatewayVersionInt >= 2) {
                signal_img.setVisibility(GONE);
            }
            if (sensor.getChannel().functype == 47 ||
                    sensor.getChannel().functype == -3 ||
                    sensor.getChannel().functype == -5 ||
                    sensor.getChannel().functype == 0 ||
                    sensor.getChannel().functype == 28 ||
                    sensor.getDevice().uid == 510 ||
                    sensor.getChannel().functype == 1 ||
                    sensor.getChannel().functype == 46
                ) {
                signal_img.setVisibility(GONE);
            }
            // Buckets response_time inclusively: 1000 or less gives ic_signal_sf, up to 2000
            // ic_signal_f, up to 3000 ic_signal_m, and anything larger ic_signal_l, so 1500 gives
            // ic_signal_f; 0 also gives ic_signal_l.
            Long res_t = sensor.getChannel().response_time;
            if (res_t != 0) {
                if (res_t <= 1000) {
                    signal_img.setImageResource(R.drawable.ic_signal_sf);
                } else if (res_t <= 2000) {
                    signal_img.setImageResource(R.drawable.ic_signal_f);
                } else if (res_t <= 3000) {
                    signal_img.setImageResource(R.drawable.ic_signal_m);
                } else {
                    signal_img.setImageResource(R.drawable.ic_signal_l);
                }
            } else {
                signal_img.setImageResource(R.drawable.ic_signal_l);
            }
        }

        /**
         * status stays null in layouts that do not bind it (functype 41 and the siren types), so
         * call this only for the other layouts.
         */
        public void setStatusText(String t) {
            status.setText(t);
        }

        /**
         * Every layout branch binds title, so this works for any functype.
         */
        public void setTitle(String t) {
            title.setText(t);
        }

        /**
         * Stores the value only; no widget such as the seek bar is updated.
         */
        public void setValue(int v) {
            this.value = v;
        }
    }
}
