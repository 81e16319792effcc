package app.macro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.bluguard.smarthome.R;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.MacroInfo;
import alnenix.com.Main.Defined.ScheduleInfo;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.Defined.Trigger;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.DialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class MacroEditFragment extends BaseDialogFragment {

    private GridView ifGrid;
    private TriggerListAdapter ifAdapter;
    private GridView ifSubGrid;
    private SensorListAdapter ifSubAdapter;
    /**
     * Null means the macro has no date condition; the picker then offers the date entry as its
     * first item.
     */
    public ScheduleInfo mixSchedule;
    public ScheduleInfo originalMixSchedule;
    public LinearLayout dateLayout;
    public LinearLayout contentLayout;
    private LinearLayout headerLayout;
    private LinearLayout contentLayout2;
    private LinearLayout triggerLayout;
    private LinearLayout titleLayout;
    private LinearLayout emptyLayout2;


    private TextView durationText;


    private MacroInfo macroInfo;
    /**
     * Sensors that can still be picked as triggers; the picker reloads from this list.
     */
    private List<Sensor> availableSensors = new ArrayList<Sensor>();

    /**
     * Both are unboxed in the adapters, so they must be set before the grids draw.
     */
    private Boolean addMode;
    private Boolean editLocked;
    /**
     * Flags keyed "home_id.deviceUid.0". This must be set before a SensorListAdapter is built,
     * since both loads read it.
     */
    public Map<String, Boolean> sensorEnabled;


    /**
     * Reports no items, so getView is never called and its null return is never used.
     */
    class EmptyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }

    }

    /**
     * This adapter controls the sensor list, whose items can be added as triggers.
     *
     */
    class SensorListAdapter extends BaseAdapter {
        /**
         * The adapter keeps its own list, refilled on each load, so later changes to the list
         * passed in are not seen until reload.
         */
        private List<Sensor> sensors = new ArrayList<Sensor>();
        private Context context;

        SensorListAdapter(Context context, List<Sensor> sensors) {
            this.context = context;
            this.sensors.clear();
            for (Sensor s : sensors) {
                // keep a lock control on this pan26. when it is locked, don't add vs sensors.
                if (s.getDevice().isPan26 && (s.getChannel().functype == 0x1c) && (s.getChannel().chid != 0)) {
                    Boolean enabled;
                    String device_id = String.valueOf(s.getDevice().uid);
                    String channel_id = "0";
                    String key = s.getInterface().home_id + "." + device_id + "." + channel_id;
                    enabled = sensorEnabled.get(key);
                    if (enabled == null)
                        enabled = true;
                    if (!enabled)
                        this.sensors.add(s);
                } else {
                    this.sensors.add(s);
                }
            }

        }

        public void reload(Context context, List<Sensor> sensors) {
            this.context = context;
            this.sensors.clear();
            for (Sensor s : sensors) {
                // keep a lock control on this pan26. when it is locked, don't add vs sensors.
                if (s.getDevice().isPan26 && (s.getChannel().functype == 0x1c) && (s.getChannel().chid != 0)) {
                    Boolean enabled;
                    String device_id = String.valueOf(s.getDevice().uid);
                    String channel_id = "0";
                    String key = s.getInterface().home_id + "." + device_id + "." + channel_id;
                    enabled = sensorEnabled.get(key);
                    if (enabled == null)
                        enabled = true;
                    if (!enabled)
                        this.sensors.add(s);
                } else {
                    this.sensors.add(s);
                }
            }
            // recheck.
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            int count = 1;
            if (mixSchedule == null) {
                // With no schedule set, the date entry is always item 0. Suppose the gateway is
                // below version 2, a trigger already exists, and neither multiTriggerV1 nor
                // macroV1And is set. Then no sensors are offered and the count stays 1.
                if (!(((Global_Value.GatewayVersionInt < 2) && (macroInfo.triggers.size() > 0)) && (!Global_Value.multiTriggerV1) && (!Global_Value.macroV1And))) {
                    count += sensors.size();
                }
            } else {
                // With a schedule set the date entry is gone, so the count is the sensor count, or
                // 0 under the same older-gateway condition.
                count = ((Global_Value.GatewayVersionInt < 2) && (macroInfo.triggers.size() > 0) && (!Global_Value.multiTriggerV1) && (!Global_Value.macroV1And)) ? 0
                        : sensors.size();
            }
            // A locked edit drops the date entry and lists every sensor regardless of the limits
            // above. getView applies the same rule when offsetting positions.
            if (editLocked) {
                count = sensors.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // don't use this.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;

            // convertView is never reused; each call builds a fresh view.
            if ((mixSchedule == null && position == 0) && (!editLocked)) {// the first item is the date entry.
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                view = inflater.inflate(R.layout.item_sensor, parent, false);

                LinearLayout background = (LinearLayout) view.findViewById(R.id.background);
                ImageView icon = (ImageView) view.findViewById(R.id.device_icon);

                ImageView iconMsg = (ImageView) view.findViewById(R.id.interface_img);
                TextView sensorTitle = (TextView) view.findViewById(R.id.device_name);
                TextView sensorValue = (TextView) view.findViewById(R.id.device_status);

                iconMsg.setVisibility(View.GONE);

                icon.setImageResource(R.drawable.g_macro_date);

                sensorValue.setVisibility(View.GONE);
                sensorTitle.setText(R.string.string_UI_date);

                background.getLayoutParams().height = HomeUtils.cachedHeight;
                
                HomeUtils.scaleTextSize(getActivity(), sensorTitle);
                HomeUtils.scaleViewSize(getActivity(), icon);

                // clicking the date item creates a new schedule and shows its detail view.
                background.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Both schedules start empty. Once mixSchedule is non-null, getCount no
                        // longer reserves the date entry, so the picker is reloaded below to drop
                        // it.
                        mixSchedule = new ScheduleInfo();
                        originalMixSchedule = new ScheduleInfo();
                        dateLayout.setVisibility(View.VISIBLE);
                        View itemView = createDateDetailView();
                        contentLayout.addView(itemView);
                        refreshTriggerVisibility();
                        
                        if (ifSubAdapter != null) {
                            ifSubAdapter.reload(getActivity(), availableSensors);
                        }
                        // With an older gateway and a trigger already present, the picker closes
                        // and addMode is reset, so the next tap on the add tile opens it again.
                        if (Global_Value.GatewayVersionInt < 2 && macroInfo.triggers.size() > 0) {
                            ifSubGrid.setVisibility(View.GONE);
                            addMode = false;
                        }
                        
                    }
                });
            } else {
                // Positions shift by one only when the date entry occupies item 0, matching
                // getCount. With no schedule, unlocked and 3 sensors, positions 1 to 3 show
                // sensors 0 to 2.
                Sensor sensor = (mixSchedule == null && (!editLocked)) ? sensors.get(position - 1) : sensors.get(position);

                view = new Sensor(this.context, sensor).getSensorView();
                LinearLayout background = (LinearLayout) view.findViewById(R.id.background);
                background.getLayoutParams().height = HomeUtils.cachedHeight;
                ImageView icon = (ImageView) view.findViewById(R.id.device_icon);
                FrameLayout layout_icon = (FrameLayout) view.findViewById(R.id.right_layout);
                ImageView interfaceImg = (ImageView) view.findViewById(R.id.interface_img);
                
                // Channel 0 of this device type carries the shared flag. Its tile is highlighted
                // while the flag is true. Tapping the right icon flips the flag and reloads the
                // picker, so the device's other channels appear or disappear.
                if (sensor.getDevice().isPan26 && sensor.getChannel().functype == 0x1c && sensor.getChannel().chid == 0) {
                    Boolean enabled;

                    String device_id = String.valueOf(sensor.getDevice().uid);
                    String sensor_id = "0";
                    String key = sensor.getInterface().home_id + "." + device_id + "." + sensor_id;
                    enabled = sensorEnabled.get(key);
                    if (enabled == null)
                        enabled = true;

                    if (enabled) {
                        background.setBackgroundResource(R.drawable.bg_stack_test);
                    } else {
                        background.setBackgroundResource(R.drawable.bg_item);
                    }
                    layout_icon.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            String device_id = String.valueOf(sensor.getDevice().uid);
                            String channelID = "0";
                            Boolean enabled;

                            String key = sensor.getInterface().home_id + "." + device_id + "." + channelID;
                            enabled = sensorEnabled.get(key);
                            if (enabled == null)
                                enabled = true;

                            enabled = !enabled;

                            sensorEnabled.put(key, enabled);

                            if (ifSubAdapter != null) {
                                ifSubAdapter.reload(getActivity(), availableSensors);
                            }
                        }
                    });
                    
                    // The interface image shows only while the flag is false.
                    if(enabled){
                        interfaceImg.setVisibility(View.INVISIBLE);
                    }else{
                        interfaceImg.setVisibility(View.VISIBLE);
                    }
                }

                icon.setOnClickListener(null);

                background.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Trigger trigger = new Trigger();
                        // Initial op and threshold depend on the channel's function type. Types
                        // not listed keep the Trigger defaults, and type 0x1b on a gateway below
                        // version 2 keeps the default threshold.
                        switch (sensor.getChannel().functype) {
                            case 0x0b: {
                                trigger.dataunit = 1;
                                break;
                            }
                            case 0x24:
                            case 0x32: {
                                trigger.op = "=";
                                trigger.threshold = 10;
                                break;
                            }
                            case 0x0d:
                            case 0x0e:
                            case 0x30:
                            case 0x10:
                            case 0x11:
                            case 0x12:
                            case 0x14:
                            case 0x15: {
                                trigger.op = "!=";
                                break;
                            }
                            case 0x13: {
                                trigger.threshold = 200;
                                break;
                            }
                            case 0x2c: {
                                trigger.op = "=";
                                trigger.threshold = 11;
                                break;
                            }
                            case 0x2d: {
                                trigger.op = "=";
                                trigger.threshold = 0;
                                break;
                            }
                            case 0x1b: {
                                trigger.op = "=";
                                if(Global_Value.GatewayVersionInt >= 2){
                                	trigger.threshold = 1;
                                }
                                break;
                            }
                            case 0x1f: {
                                trigger.op = "=";
                                trigger.threshold = 0;
                                break;
                            }
                            // Set new time for Sunrise and Sunset.
                            case 0x1A4:
                            case 0x1AE:{
                            	// Gateways from version 2 store sunrise and sunset as their own
                            	// ops with threshold 0; older ones use "=" with threshold 1.
                            	if(Global_Value.GatewayVersionInt >= 2){
	                            	trigger.op = sensor.getChannel().functype == 0x1A4 ? "sunrise+":"sunset+" ;
	                            	trigger.threshold = 0;
                            	}else{
                            		trigger.op = "=";
	                                trigger.threshold = 1;
                            	}	
                                break;
                            }
                            default:
                                break;
                        }
                        trigger.setSensor(sensor);
                        macroInfo.triggers.add(trigger);

                        // The chosen sensor leaves the candidate list so it cannot be added twice.
                        availableSensors.remove(sensor);
                        
                        refreshTriggerVisibility();
                        ifAdapter = new TriggerListAdapter(context, macroInfo);
                        ifGrid.setAdapter(ifAdapter);

                        // Runs before the reload so the picker is filled from the rebuilt
                        // candidates.
                        buildTriggerCandidates();
                        if (ifSubAdapter != null) {
                            ifSubAdapter.reload(getActivity(), availableSensors);
                        }

                        // On an older gateway without multiTriggerV1, once a schedule is set the
                        // trigger list shows a single cell, so the picker closes.
                        if ((Global_Value.GatewayVersionInt < 2) && mixSchedule != null && (!Global_Value.multiTriggerV1)) {
                            ifSubGrid.setVisibility(View.GONE);
                            addMode = false;
                        }

                        // The add tile sits at index triggers.size(), so this scrolls to it.
                        ifGrid.setSelection(macroInfo.triggers.size());
                    }
                });
            }
            return view;
        }

    }

    class TriggerListAdapter extends BaseAdapter {
        private MacroInfo macro;
        private Context context;

        TriggerListAdapter(Context context, MacroInfo macro) {
            this.context = context;
            this.macro = macro;
        }

        @Override
        public int getCount() {
            int count = 1;

            // In this mode only one cell is shown: the add tile while there are no triggers,
            // otherwise the first trigger, since getView treats position triggers.size() as the
            // add tile. Elsewhere the count is the trigger count plus the add tile, e.g. 2
            // triggers give 3 cells.
            if ((Global_Value.GatewayVersionInt < 2) && (mixSchedule != null) && (!Global_Value.multiTriggerV1)) {
                count = 1;
            } else {
                count += macro.triggers.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;

            if (position == macro.triggers.size()) {
                LayoutInflater inflater = LayoutInflater.from(this.context);
                view = inflater.inflate(R.layout.item_sensor_add, parent, false);
                TextView text = (TextView) view.findViewById(R.id.plus);
                HomeUtils.scaleTextSize(context, text);
                HomeUtils.setViewHeight(view, HomeUtils.cachedHeight);
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        
                        if (ifSubAdapter != null) {
                            ifSubAdapter.reload(getActivity(), availableSensors);
                        }

                        // addMode is read before it is flipped: false opens the picker, true
                        // closes it and refreshes the sensor observers.
                        ifSubGrid.setVisibility(addMode ? View.GONE : View.VISIBLE);

                        if (!addMode) {
                            ifGrid.setSelection(macro.triggers.size());
                        }else{
                        	Global_Value.sSensorObservable.reFreshObserver();
                        }
                        addMode = !addMode;
                    }
                });

            } else {
                final Trigger trigger = macro.triggers.get(position);

                view = trigger.getTriggerView();
                LinearLayout background = (LinearLayout) view.findViewById(R.id.background);

                LinearLayout layout_all = (LinearLayout) view.findViewById(R.id.layout_and_or);
                LinearLayout or_layout = (LinearLayout) view.findViewById(R.id.layout_or);

                LinearLayout delete = (LinearLayout) view.findViewById(R.id.delete_img_layout);

                TextView status = (TextView) view.findViewById(R.id.status);
                TextView title = (TextView) view.findViewById(com.zenvivio.libm2m.R.id.title);

                ImageView icon = (ImageView) view.findViewById(R.id.device_icon);
                ImageView lockImg = (ImageView) view.findViewById(R.id.duration_img);

                TextView and = (TextView) view.findViewById(R.id.and);
                TextView or = (TextView) view.findViewById(R.id.or);
                TextView or2 = (TextView) view.findViewById(R.id.or2);

                ImageView splice_img = (ImageView) view.findViewById(com.zenvivio.libm2m.R.id.image);

                ImageView interfaceImg = (ImageView) view.findViewById(R.id.interface_img);

                trigger.setInterfaceIcon(trigger.getSensor(), interfaceImg);

                background.getLayoutParams().height = HomeUtils.cachedHeight;
                layout_all.getLayoutParams().height = HomeUtils.cachedHeight / 2;
                or2.setTextColor(Color.WHITE);

                // A trigger_timeout of 0 marks the "or" link as selected; any other value marks
                // "and".
                if (macro.trigger_timeout == 0) {
                    or.setTextColor(Color.WHITE);
                    and.setTextColor(a.b.g.a.a_2.a(getActivity(), R.color.text_grey));

                    splice_img.setImageResource(R.drawable.g_macro_renext);
                } else {
                    and.setTextColor(Color.WHITE);
                    or.setTextColor(a.b.g.a.a_2.a(getActivity(), R.color.text_grey));

                    splice_img.setImageResource(R.drawable.g_macro_next);
                }

                // Older gateways show the and/or row only with macroV1And. The separate "or" row
                // appears only on an older gateway with multiTriggerV1 and without macroV1And.
                if (Global_Value.GatewayVersionInt < 2 && !Global_Value.macroV1And) {
                    layout_all.setVisibility(View.GONE);
                }

                or_layout.setVisibility(((!Global_Value.multiTriggerV1) || (Global_Value.GatewayVersionInt >= 2) || Global_Value.macroV1And) ? View.GONE
                        : View.VISIBLE);

                if (trigger.duration > 0) {
                    lockImg.setVisibility(View.VISIBLE);
                } else {
                    lockImg.setVisibility(View.INVISIBLE);
                }

                Sensor sensor = trigger.getSensor();

                icon.setImageResource(sensor.getSensorView().getIconResource());

                // This applies to a pac01 on an older gateway with forSiSolar. The trigger's
                // sensor is swapped for the first entry in Global_Value.sensors with the same
                // interface uid, device uid and channel id; with no match the trigger keeps its
                // sensor. This changes the trigger itself, not just the view.
                if (Global_Value.forSiSolar && Global_Value.GatewayVersionInt < 2) {
                    if (sensor.getDevice().isPac01) {
                        for (Sensor inner : Global_Value.sensors) {
                            if (inner.getInterface().uid == sensor.getInterface().uid && inner.getDevice().uid == sensor.getDevice().uid
                                    && inner.getChannel().chid == sensor.getChannel().chid) {
                                trigger.setSensor(inner);
                                break;
                            }
                        }

                        icon.setImageResource(trigger.getSensor().getSensorView().getCustomIcon("on", "icon_meter"));

                    }
                }

                title.setText(trigger.getSensor().getSensorView().getTitle());
                // Set the new Title For Sunrise and Sunset.
                if ((trigger.getSensor().getChannel().functype == 0x1A4 || trigger.getSensor().getChannel().functype == 0x1AE)
                		&& Global_Value.GatewayVersionInt >= 2) {
                	
                	title.setText(trigger.getSensor().getSensorView().getTitle()+ " " + (trigger.getSensor().getChannel().functype == 0x1A4 ? Global_Value.sunriseTime:Global_Value.sunsetTime));
                }
                

                status.setText(trigger.getCurrentValue(context, trigger.getSensor(), trigger));
                status.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A locked edit ignores taps on the value.
                        if (editLocked) {
                            return;
                        }
                        trigger.showChooseDialog(getActivity(), trigger.getSensor().getChannel().functype, status, trigger, lockImg, editLocked, macro);
                        ifAdapter.notifyDataSetChanged();
                    }
                });
                delete.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getActivity().getString(R.string.string_builder_title_confirm_delete));
                        builder.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                macro.triggers.remove(trigger);
                                buildTriggerCandidates(); // Re-build the candidates.
                                // A new adapter is set after the trigger list changed, rather than
                                // only notifying the old one.
                                ifAdapter = new TriggerListAdapter(context, macro);
                                ifGrid.setAdapter(ifAdapter);
                                refreshTriggerVisibility();
                                if (ifSubAdapter != null) {
                                    ifSubAdapter.reload(getActivity(), availableSensors);
                                }

                                // With the last trigger gone, the duration line is rewritten with
                                // a trigger duration of 0. For example, a siren tone of 2 from the
                                // first sensor component and a macro duration of 30 give
                                // "...0S/...2/...30S". With no components the tone reads 0.
                                if (macro.triggers.size() == 0) {
                                    int sirentone = 0;
                                    int siren_duration = macro.duration;
                                    if (macro.sceneInfo.sensorComps.size() > 0) {
                                        sirentone = macro.sceneInfo.sensorComps.get(0).getValue();
                                    }
                                    if (durationText != null) {
                                        durationText.setText(getString(R.string.string_UI_home_security_trigger_duration) + "0S/" + getString(R.string.string_UI_home_security_siren_tone)
                                                + sirentone + "/" + getString(R.string.string_UI_home_security_duration) + siren_duration + "S");
                                    }
                                    ifAdapter.notifyDataSetChanged();
                                }
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.string_button_cancel, null);
                        builder.create().show();
                    }

                });

                and.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogHelper.showAndDialog(getActivity(), macro);
                        ifAdapter.notifyDataSetChanged();
                    }
                });
                
                
                or.setOnClickListener(new OnClickListener() {
                	@Override
                	public void onClick(View v) {
                		// Selecting "or" resets trigger_timeout to 0, which the redraw shows as
                		// the selected link.
                		macro.trigger_timeout = 0;
                		ifAdapter.notifyDataSetChanged();
                	}
                });
                
            }
            return view;
        }
    }

}
