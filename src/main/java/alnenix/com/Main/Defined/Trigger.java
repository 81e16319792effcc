/*
 * Models one sensor condition of a rule: a comparison operator, a threshold and a duration tied to
 * a Sensor, plus the inner TriggerView row that shows it. setSensor must run before getTriggerView
 * returns anything, because it builds the view, and the view's constructor reads the sensor back
 * through getSensor. showChooseDialog picks, by function ID, the operator and value lists and
 * hands them to a DialogHelper dialog. getCurrentValue turns the stored op and threshold back into
 * a label built from the same lists. The big value tables are static and shared by all instances,
 * while the CO2 and VOC tables are built lazily per instance.
 */
package alnenix.com.Main.Defined;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.DialogHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Trigger implements Cloneable{


    //sensor operation
    public String op = ">";
    public int duration = 0;
    public String field = "sensorvalue";
    /**
     * Encoded differently per function type, as getCurrentValue shows: divided by 10 for the
     * temperature, meter, valve, PM2.5 and key types, offset by 200 in steps of 50 for type 19,
     * and used as a direct array index for several others.
     */
    public int threshold = 0;
    private Sensor sensor = null;
    private TriggerView triggerView;
    /**
     * A LinkedHashMap keeps insertion order, so position i in keySet() is the entry for i °C;
     * getCurrentValue and showChooseDialog rely on that order.
     */
    private static Map<String, Integer> items = new LinkedHashMap<String, Integer>();
    private static ArrayList<String> meterArray;
    private static ArrayList<String> valveArray;
    private static ArrayList<String> pm2_5Array;
    static{
        for(int i = 0; i <=100; i++){
            // Integer arithmetic truncates the Fahrenheit value, e.g. i=37 gives 333/5=66, plus 32
            // = 98, so the key is "37°C/98°F".
            Integer fitem = (i*9)/5 + 32;
            items.put(String.format("%d°C/%d°F", i,fitem),i);

        }
        meterArray = new ArrayList<String>();
        // Meter and valve lists get 14951 entries each, from "0" to "14950" in steps of 1.
        int limit = 14950+1;
        for (int i = 0; i < limit; i++) {
            meterArray.add(i+" W");
        }
        valveArray = new ArrayList<String>();
        for (int i = 0; i < limit; i++) {
            valveArray.add(i+" Gal");
        }
        pm2_5Array = new ArrayList<String>();
        int pmLimit = 200+1;
        for (int i = 0; i < pmLimit; i++) {
            // 201 entries in steps of 5, from "0 μg/m3" to "1000 μg/m3".
            pm2_5Array.add(i*5+" μg/m3");
        }
    }

    public int dataunit=0;
    private ArrayList<String> mCo2Array;
    private ArrayList<String> mVOCArray;

    public Trigger(){

    }

    public Sensor getSensor() {
        return sensor;
    }

    public void setSensor(Sensor sensor) {
        this.sensor = sensor;
        // The sensor must be assigned first, because the TriggerView constructor reads it back
        // through getSensor() and uses it for the title and status visibility.
        triggerView = new TriggerView(sensor.ctx, this);
    }


    public void setInterfaceIcon(Sensor sensor, ImageView ivInterface) {

        // Chooses the badge from the interface protocol number; protocol 2 leaves whatever image
        // the view already had, and any unlisted protocol falls to the default icon.
        switch (sensor.getInterface().protocol) {
            case 1:
                ivInterface.setImageResource(R.drawable.ic_zwave);
                break;
            case 2:
                // no icon is set for this protocol
                break;
            case 3:
                ivInterface.setImageResource(R.drawable.ic_zigbee);
                break;
            case 4:
                ivInterface.setImageResource(R.drawable.ic_pan27);
                break;
            case 11:
                ivInterface.setImageResource(R.drawable.ic_onvif);
                break;
            default:
                ivInterface.setImageResource(R.drawable.ic_ule);

        }

        // After the icon is chosen, these function types, and device uid 510, hide the badge
        // entirely; GONE also frees its layout space.
        if (sensor.getChannel().functype == 1
        	|| sensor.getChannel().functype == 430
        	|| sensor.getChannel().functype == 420
        	|| sensor.getDevice().uid == 510
        	|| sensor.getChannel().functype == 44
            || sensor.getChannel().functype == 0 ) {
            ivInterface.setVisibility(View.GONE);

        }

    }

    private static String[] getSmartButtonDisplayArray(){
        // 104 slots: "0" to "102" in slots 0 to 102 and "Actuator" in slot 103; getCurrentValue
        // maps a threshold of -1 to "Actuator" instead of reading slot 103.
        String[] display_item = new String[104];
        for(int i = 0; i < 103; i++) {
            display_item[i] = String.valueOf(i);
        }
        display_item[103] = "Actuator";

        return display_item;
    }

    private static String[] getDoorlockDisplayArray(Context context){
        String titleUser = context.getResources().getString(R.string.string_UI_user);
        String lock = context.getResources().getString(R.string.sensor_status_doorlock_lock);
        String unlock = context.getResources().getString(R.string.sensor_status_doorlock_unlock);
        ArrayList<String> items = new ArrayList<String>();
        items.add(lock);
        items.add(unlock);
        int user_limit = 30;
        // The list holds 32 labels in all: lock at 0, unlock at 1, then users 1 to 30 at indexes 2
        // to 31.
        for(int i=0; i < user_limit; i++){
            int id = i+1;
            items.add(titleUser+" "+id+" "+unlock);
        }

        return items.toArray(new String[items.size()]);
    }
    private static String[] getDoorlockPac01DisplayArray(Context context){
        String lock = context.getResources().getString(R.string.sensor_status_doorlock_lock);
        String unlock = context.getResources().getString(R.string.sensor_status_doorlock_unlock);
        ArrayList<String> items = new ArrayList<String>();
        items.add(lock);
        items.add(unlock);
        return items.toArray(new String[items.size()]);
    }

    private List<String> getValveArray() {
        return valveArray;
    }

    private List<String> getMeterArray() {
        return meterArray;
    }

    private List<String> getPm2_5Value() {
        return pm2_5Array;
    }

    private static String[] getSceneStatusDisplayArray(Context context){
        ArrayList<String> items = new ArrayList<String>();
        items.add(context.getResources().getString(R.string.string_UI_scene_started));
        items.add(context.getResources().getString(R.string.string_message_done));
        items.add(context.getResources().getString(R.string.string_UI_scene_failed));
        return items.toArray(new String[items.size()]);
    }

    private static String[] getSceneStatusTitleArray(){
        ArrayList<String> items = new ArrayList<String>();

        // Titles follow the order of Global_Value.sceneInfos, so a picked index lines up with that
        // list.
        for(SceneInfo si : Global_Value.sceneInfos)
            items.add(si.title);

        return items.toArray(new String[items.size()]);
    }

    /**
     * Only opens a dialog; the chosen op and threshold are written by DialogHelper. An operator
     * array of null makes the picker show values only, and several branches preset trigger.op or
     * threshold first so the saved condition has a fixed operator. Unknown IDs do nothing.
     */
    public void showChooseDialog(final Context context, final int functionID, final TextView tvStatus, final Trigger trigger, final ImageView imageView, final Boolean addSensor,final MacroInfo macroInfo) {
    	switch (functionID) {
    	case 51:
    		DialogHelper.showTriggerPicker(context, functionID, tvStatus,trigger,new String[] {
                    ">",
                    "<",
                    "=",
                    ">=",
                    "<="
            },getPm2_5Value().toArray(new String[getPm2_5Value().size()]),imageView, addSensor,macroInfo);
    		break;
    	case 11:
    	    // The picker values are the map keys in Celsius order, so index i means i °C.
    	    Set<String> keys = items.keySet();
    	    String[] temperatures = keys.toArray(new String[keys.size()]);
    	    DialogHelper.showTriggerPicker(context, functionID, tvStatus, trigger, new String[]{">", "<"}, temperatures, imageView, addSensor, macroInfo);
    	    break;
    	case 12:
    	case 15:
    	    String[] total_light = {">", "<"};
    	    ArrayList<String> lightItems = new ArrayList<String>();
    	    // Percent mode gives 101 entries, 0 to 100 %. Lux mode, used for isPst07 devices or
    	    // protocol 3, gives 106 entries.
    	    if (!trigger.getSensor().getDevice().isPst07 && trigger.getSensor().getInterface().protocol != 3) {
    	        for (int i = 0; i <= 100; i++) {
    	            lightItems.add(String.valueOf(i) + " %");
    	        }
    	    } else {
    	        for (int i = 0; i < 11; i++) {
    	            lightItems.add(String.valueOf(i * 50) + " lx");
    	        }
    	        // After 0 to 500 lx in steps of 50, this adds 600 to 10000 lx in steps of 100
    	        // (94*100+600=10000).
    	        for (int i = 0; i < 95; i++) {
    	            lightItems.add(String.valueOf(i * 100 + 600) + " lx");
    	        }
    	    }
    	    DialogHelper.showTriggerPicker(context, functionID, tvStatus, trigger, total_light, lightItems.toArray(new String[lightItems.size()]), imageView, addSensor, macroInfo);
    	    break;
    	case 14:
    	case 16:
    	case 17:
    	case 18:
    	case 20:
    	case 21:
    	case 48:
            // Event-style types have no operator choice: the condition is fixed to "!= 0" and the
            // picker shows a single label.
            trigger.op = "!=";
            trigger.threshold = 0;
            DialogHelper.showTriggerPicker(context, functionID, tvStatus,trigger, null, new String[]{
                    context.getResources().getString(R.string.sensor_status_trigger)},imageView, addSensor,macroInfo);
            break;
        case 13:
            trigger.threshold = 0;
            DialogHelper.showTriggerPicker(context, functionID, tvStatus,trigger, new String[]{
                    context.getString(R.string.sensor_status_open),
                    context.getString(R.string.sensor_status_close)},null, imageView, addSensor,macroInfo);
            break;

    	case 420:
    	case 430:
            ArrayList<String> items = new ArrayList<String>();

            // With GatewayVersionInt of 2 or more, the offset is a "+" or "-" choice with 0 to 120
            // steps; older gateways get a fixed "=" with values 1 to 8.
            if(Global_Value.GatewayVersionInt >= 2) {
                String[] arrItems = {"+", "-"};

                for (int i = 0; i <= 120; i++) {
                    items.add(String.valueOf(i));
                }
                DialogHelper.showTriggerPicker(context, functionID, tvStatus, trigger, arrItems, items.toArray(new String[items.size()]), imageView, addSensor, macroInfo);
            }
            else {
                trigger.op = "=";

                for (int i = 0; i < 8; i++) {
                    items.add(String.valueOf(i + 1));
                }

                DialogHelper.showTriggerPicker(context, functionID, tvStatus, trigger, null, items.toArray(new String[items.size()]), imageView, addSensor,macroInfo);
            }
            break;
    	case 40:
    		DialogHelper.showTriggerPicker(context, functionID, tvStatus, trigger, new String[] {
            ">",
            "<",
            "="},new String[] {
            "1 UVI",
            "2 UVI",
            "3 UVI",
            "4 UVI",
            "5 UVI",
            "6 UVI",
            "7 UVI",
            "8 UVI",
            "9 UVI",
            "10 UVI",
            "11 UVI"
    },imageView, addSensor,macroInfo);
    		break;
    	case -4:
    	case 22:
    	case 29:
    		String[] total_items = {
                    ">",
                    "<",
                    "=",
                    ">=",
                    "<="
            };
            DialogHelper.showTriggerPicker(context, functionID, tvStatus, trigger, total_items, getMeterArray().toArray(new String[getMeterArray().size()]),imageView,addSensor,macroInfo);
            break;
    	case 36:
    		String[] total_valve = {
                   ">",
                   "<",
                   "=",
                   ">=",
                   "<="
            };
          DialogHelper.showTriggerPicker(context, functionID, tvStatus,trigger,total_valve, getValveArray().toArray(new String[getValveArray().size()]), imageView, addSensor,macroInfo);

          break;
      	
    	case 19:
    	case 37:
            String[] total_items3 = {
                    ">",
                    "<"
            };
            // The same branch serves both types; type 37 swaps in the VOC list, and both lists are
            // cached on this instance.
            List<String> mCO2Items = getCO2Array();
            if(functionID == 37)
                mCO2Items = getVOCArray();
            List<String> items3 = mCO2Items;

            DialogHelper.showTriggerPicker(context, functionID, tvStatus, trigger, total_items3, items3.toArray(new String[items3.size()]), imageView,addSensor,macroInfo);

            break;
        case 27:
            String[] total_remote = new String[] {
                context.getResources().getString(R.string.sensor_status_remote_panic),
                "Button 1",
                "Button 2",
                "Button 3",
                "Button 4",
                "Button 5",
                "Button 6",
                "Button 7",
                "Button 8",
                "Button 9"
            };
            // Remote entries are matched exactly, so op is forced to "=" and threshold doubles as
            // the index into this array, as getCurrentValue reads it back.
            trigger.op = "=";

            DialogHelper.showTriggerPicker(context, functionID, tvStatus,trigger, null, total_remote, imageView, addSensor,macroInfo);

            break;

        case 28:
            String[] total_smart_button  = new String[] {
                    "=",
                    ">",
                    "<"
            };

            DialogHelper.showTriggerPicker(context, functionID, tvStatus,trigger, total_smart_button, getSmartButtonDisplayArray(), imageView, addSensor,macroInfo);

            break;
        case 45:
            String lock = context.getString(R.string.sensor_status_close)+"/"+context.getString(R.string.sensor_status_doorlock_lock);
            String security = context.getString(R.string.sensor_status_close)+"/"+context.getString(R.string.sensor_status_doorlock_unlock);
            String[] door_lock = {
                context.getString(R.string.sensor_status_close),
                context.getString(R.string.sensor_status_open),
                security,
                lock,
             };
            DialogHelper.showTriggerPicker(context, functionID, tvStatus,trigger, null, door_lock, imageView, addSensor,macroInfo);

            break;
        case 31:
            trigger.op = "=";
            String [] strItem = getDoorlockDisplayArray(context);
            // The two-entry lock/unlock list replaces the 32-entry list only when both
            // Global_Value.forSiSolar and the device's isPac01_lock are set.
            if(Global_Value.forSiSolar && trigger.getSensor().getDevice().isPac01_lock){
                strItem =getDoorlockPac01DisplayArray(context);
            }
            DialogHelper.showTriggerPicker(context, functionID, tvStatus,trigger, null,strItem ,imageView, addSensor,macroInfo);

            break;
        case 44:
            trigger.op = "=";
            String[] scene_titles = getSceneStatusTitleArray();
            String[] scene_status = getSceneStatusDisplayArray(context);
            // Any exception thrown while opening the scene picker is caught and dropped, so the
            // dialog simply does not appear.
            try {
                DialogHelper.showTriggerPicker(context, functionID, tvStatus, trigger, scene_titles, scene_status, imageView, addSensor,macroInfo);
            }
            catch(Exception e){}
            break;
        case 50:
            trigger.op = "=";

            ArrayList<String> dialog_title = new ArrayList<>();
            // Builds "Key 1" to "Key 12"; this type uses showTriggerThresholdDialog with key
            // titles and four press states instead of the operator/value picker.
            for(int i = 0; i < 12; i++)
                dialog_title.add("Key "+(i+1));

            ArrayList<String> content2 = new ArrayList<String>();
            content2.add("Pressed 1 time");
            content2.add("Pressed 2 time");
            content2.add("Held Down");
            content2.add("Released");

            DialogHelper.showTriggerThresholdDialog(context, tvStatus, trigger, dialog_title, content2, imageView);
            break;
    	default:
    		break;
    	}
    }
    private ArrayList<String> getCO2Array() {
        // Built on first use and then reused; a clone shares the same list object with its source.
        if (mCo2Array != null) return mCo2Array;
        mCo2Array = new ArrayList<>();
        int limit = 36+1;
        for (int i = 0; i < limit; i++) {
            // 37 entries, 200 to 2000 ppm in steps of 50.
            mCo2Array.add(i*50+200+" ppm");
        }
        return mCo2Array;
    }
    private ArrayList<String> getVOCArray() {
        if (mVOCArray != null) return mVOCArray;
        mVOCArray = new ArrayList<>();
        int limit = 40+1;
        for (int i = 0; i < limit; i++) {
            // 41 entries, 0 to 4000 ppb in steps of 100.
            mVOCArray.add(100*i + 0 + " ppb");
        }
        return mVOCArray;
    }

    /**
     * Reads the function type from the passed sensor's channel and rebuilds the same lists the
     * picker uses, indexing them with the stored threshold. Most types return "op value"; event,
     * remote, door and offset types return a label only. An unknown type gives "". A threshold
     * outside a list's range throws ArrayIndexOutOfBoundsException.
     */
    public String getCurrentValue(Context context, Sensor sensor, Trigger trigger) {
        String strReturn = "";
        int functype = sensor.getChannel().functype;

        switch(functype){
        case 11:
            Set<String> key = items.keySet();
            String[] temp = key.toArray(new String[key.size()]);

            // Threshold is ten times the Celsius index, e.g. 250 gives index 25, so the label is
            // "> 25°C/77°F".
            strReturn = trigger.op+ " " +temp[trigger.threshold/10];
            break;
        case 15:
            strReturn = trigger.op+ " " +trigger.threshold+ " %";
            break;
        case 19:
        case 37:

            List<String> mCO2Items = getCO2Array();
            if(functype == 37)
                mCO2Items = getVOCArray();

            String[] co2Values = mCO2Items.toArray(new String[mCO2Items.size()]);
        	if(functype == 19){

                // Threshold 1000 gives (1000-200)/50 = 16, the label "1000 ppm". Any result below
                // 0, such as 150, which gives -1, falls back to the first entry.
                if(((trigger.threshold-200)/50) < 0)strReturn = trigger.op+ " " + co2Values[0];
                else strReturn = trigger.op+ " " + co2Values[(trigger.threshold-200)/50];

            }else{
                // VOC thresholds index in steps of 100, e.g. 2500 gives index 25, "2500 ppb".
                if(trigger.threshold/100 <0){ strReturn = trigger.op+ " " + co2Values[0];}
                else{strReturn = trigger.op+ " " + co2Values[trigger.threshold/100];}
            }

            break;

        case 27:
            String[] rem_items = new String[] {
                    context.getResources().getString(R.string.sensor_status_remote_panic),
                    "Button 1",
                    "Button 2",
                    "Button 3",
                    "Button 4",
                    "Button 5",
                    "Button 6",
                    "Button 7",
                    "Button 8",
                    "Button 9"
            };
            // No operator is shown; index 0 is the panic label and 1 to 9 are the buttons.
            strReturn = rem_items[trigger.threshold];
            break;
        case 28:
            String[] sb_items = getSmartButtonDisplayArray();
            // -1 is the marker for the actuator entry; any other value is used directly as the
            // index, so 0 to 102 print as themselves.
            strReturn = trigger.op+ " " + ((trigger.threshold == -1) ? "Actuator" : sb_items[trigger.threshold]);
            break;
        case 12:
            if(sensor.getDevice().isPst07 || sensor.getInterface().protocol == 3) {
                strReturn = trigger.op + " " + trigger.threshold + " lx";
            }else{
                strReturn = trigger.op + " " + trigger.threshold + " %";
            }
            break;
        case 13:
            // Only op decides the label: "=" selects close, any other op selects open, and
            // threshold is ignored.
            strReturn = (new String[] {
                    context.getString(R.string.sensor_status_open),
                    context.getString(R.string.sensor_status_close)})[(trigger.op.equals("=") ? 1 : 0)];
            break;
        case 14:
        case 16:
        case 17:
        case 18:
        case 20:
        case 21:
        case 48:
            return  context.getResources().getString(R.string.sensor_status_trigger);
        case 36:
            Log.e("morgan", "trigger.threshold: "+trigger.threshold);
        	String[] total_valve = getValveArray().toArray(new String[getValveArray().size()]);
            // Same tenfold scaling as the meter case below, e.g. 1500 gives index 150, "150 Gal".
            strReturn = trigger.op+ " " +total_valve[trigger.threshold/10];
            break;
        case -4:
        case 22:
        case 29:
        	String[] total_meter = getMeterArray().toArray(new String[getMeterArray().size()]);
            // Threshold 1500 gives index 150, so the label is "op 150 W".
            strReturn = trigger.op+ " " +total_meter[trigger.threshold/10];
            break;
        case 40:
            strReturn = (new String[] {
                    "1 UVI",
                    "2 UVI",
                    "3 UVI",
                    "4 UVI",
                    "5 UVI",
                    "6 UVI",
                    "7 UVI",
                    "8 UVI",
                    "9 UVI",
                    "10 UVI",
                    "11 UVI"})[trigger.threshold];
            break;

        case 420:
		case 430:
            ArrayList<String> offsetItems = new ArrayList<String>();
		    if(Global_Value.GatewayVersionInt >= 2) {
                // the op holds "sunrise+" / "sunset+" for a positive offset
                String unit = "+";
                // The sign is "+" only when op is exactly "sunrise+" for type 420 or "sunset+" for
                // type 430; any other op string shows "-".
                if (functype == 420 ? !trigger.op.equals("sunrise+") : !trigger.op.equals("sunset+"))
                    unit = "-";

                for (int i = 0; i <= 120; i++) {
                    offsetItems.add(String.valueOf(i));
                }

                // Threshold indexes 0 to 120 directly, e.g. threshold 30 with "sunrise+" on type
                // 420 gives "+ 30 " followed by the minute label.
                return unit + " " + offsetItems.toArray(new String[offsetItems.size()])[trigger.threshold] + " " + context.getResources().getString(R.string.string_UI_minute);
            }

            for(int i = 0; i < 8; i++){
                offsetItems.add(String.valueOf(i+1));
            }

        	String total_hours[] = offsetItems.toArray(new String[offsetItems.size()]);
            // The older list starts at 1, so threshold 1 maps to index 0; threshold 0 would fall
            // outside the array.
            return (total_hours[trigger.threshold-1]);
        case 51:
            // No lookup table here: threshold 350 prints as "op 35 μg/m3".
            strReturn = trigger.op+ " " +(trigger.threshold/10)+" μg/m3";
            break;
        case 31:

            if(Global_Value.forSiSolar && trigger.getSensor().getDevice().isPac01_lock){
                String[] pac01Items = getDoorlockPac01DisplayArray(context);
                strReturn = pac01Items[trigger.threshold];
                break;
            }

            String[] total_items2 =  getDoorlockDisplayArray(context);
            // Thresholds 0 and 1 pick lock and unlock directly. From 10 up, threshold/10 + 1 picks
            // the user entry, e.g. 10 gives index 2 ("user 1"), 300 gives index 31 ("user 30").
            if( trigger.threshold < 10){
                strReturn = total_items2[trigger.threshold];
            }else {
                strReturn = total_items2[(trigger.threshold / 10) + 1];
            }

            break;
        case 44:
            strReturn = String.valueOf(trigger.threshold);
            break;
        case 45:
            String lock = context.getString(R.string.sensor_status_close)+"/"+context.getString(R.string.sensor_status_doorlock_lock);
            String security = context.getString(R.string.sensor_status_close)+"/"+context.getString(R.string.sensor_status_doorlock_unlock);
            String[] door_lock = {
                    context.getString(R.string.sensor_status_close),
                    context.getString(R.string.sensor_status_open),
                    security,
                    lock
            };
            // 255 is shown as open
            strReturn = door_lock[trigger.threshold == 255 ? 1 : trigger.threshold];
            break;
        case 50:
            // Key numbers are stored times ten, e.g. threshold 30 gives "Key 3".
            strReturn = "Key " + (trigger.threshold/10);
            break;
        default:
        	strReturn = "";
        }

		return strReturn;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        // Object.clone makes a shallow copy, so the copy shares sensor, triggerView and the cached
        // CO2/VOC lists, and that TriggerView still points at the source trigger.
        return (Trigger)super.clone();
    }

    public TriggerView getTriggerView() {
        return triggerView;


    }
    public class TriggerView extends FrameLayout implements Cloneable{
        public Trigger trigger;
        public Sensor sensor;
        TextView status;
        /**
         * initView reads sensor fields, so trigger must already have its sensor set;
         * Trigger.setSensor takes care of this order.
         */
        public TriggerView(Context context, Trigger trigger) {
            super(context);
            this.trigger = trigger;
            this.sensor = trigger.getSensor();
            initView(context);
        }

        private void initView(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without attaching, so the row's own layout params are kept; it is added as
            // the only child at the end of initView.
            View view = inflater.inflate(R.layout.item_sensor_if, this, false);

            ImageView ivIcon = (ImageView)view.findViewById(R.id.device_icon);
            TextView tvTitle = (TextView)view.findViewById(com.zenvivio.libm2m.R.id.title);
            ImageView ivDel = (ImageView)view.findViewById(R.id.delete_img);
            TextView tvAnd = (TextView)view.findViewById(R.id.and);
            TextView tvOr = (TextView)view.findViewById(R.id.or);
            status = (TextView)view.findViewById(R.id.status);
            ImageView ivImage = (ImageView)view.findViewById(com.zenvivio.libm2m.R.id.image);
            ImageView ivDur = (ImageView)view.findViewById(R.id.duration_img);
            ImageView ivInterface = (ImageView)view.findViewById(R.id.interface_img);

            tvTitle.setText(sensor.getSensorView().getTitle());

            if(ivDur.getLayoutParams() != null)
                HomeUtils.scaleViewWidth(context, ivDur);

            // INVISIBLE hides the status text for function type 0 but keeps its space, so the
            // row's layout does not shift.
            if(sensor.getChannel().functype == 0) {
                status.setVisibility(INVISIBLE);
            }
            HomeUtils.scaleImagePadding(context, ivIcon);
            HomeUtils.scaleViewSize(context, ivDel);
            HomeUtils.scaleViewSize(context, ivImage);

            HomeUtils.scaleTextSize(context, tvTitle);
            HomeUtils.scaleTextSize(context, tvAnd);
            HomeUtils.scaleTextSize(context, tvOr);
            HomeUtils.scaleTextSize(context, status);
            HomeUtils.scaleViewSize(context, ivInterface);



            // The interface badge is drawn at 150 of 255 opacity, so it looks faded next to the
            // main icon.
            ivInterface.setImageAlpha(150);

            this.addView(view);
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return (TriggerView)super.clone();
        }
    }
}
