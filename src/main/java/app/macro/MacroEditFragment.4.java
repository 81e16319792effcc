package app.macro;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.Interface;
import alnenix.com.Main.Defined.MacroInfo;
import alnenix.com.Main.Defined.ScheduleInfo;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.Defined.SensorComps;
import alnenix.com.Main.Defined.Trigger;
import alnenix.com.Main.Util.HomeUtils;
import app.network.NetworkManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class MacroEditFragment extends BaseDialogFragment{
    private LinearLayout triggerLayout;

    private LinearLayout headerLayoutBar;
    private LinearLayout backgroundLayout;
    private EditText titleEdit;
    private LinearLayout buttonLayout;
    private LinearLayout emptyLayout;
    private LinearLayout deleteLandLayout;
    private LinearLayout titleLayout;

    private int selectedIndex;
    private ImageView iconView;
    public ScheduleInfo mixSchedule, dateSchedule, originalMixSchedule, originalDateSchedule;
    private MacroInfo macroInfo, originalMacro;
    private Boolean changed;


    public void renameMacro(){
        final String newTitle = titleEdit.getText().toString();
        if(!newTitle.equals(originalMacro.title)) {
            // The rename waits 500 ms so the edit requests sent just before it are not overtaken.
            // The update broadcast at the end goes out after this first delay, before the nested
            // timer has relinked the mix schedule.
            new CountDownTimer(500, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put("macros");
                    jsonArray.put(originalMacro.title);
                    jsonArray.put(newTitle);
                    macroInfo.title = newTitle;
                    NetworkManager.renameJson(getActivity(), jsonArray);

                    if (mixSchedule != null) {

                        JSONArray ja = new JSONArray();
                            ja.put("schedules");
                            ja.put("!@_mix_" + originalMacro.title);
                            ja.put("!@_mix_" + newTitle);
                             mixSchedule.title = newTitle;
                        NetworkManager.renameJson(getActivity(), ja);
                    }
                    if (dateSchedule != null) {
                        JSONArray ja = new JSONArray();
                            ja.put("schedules");
                            ja.put("!@_date_" + originalMacro.title);
                            ja.put("!@_date_" + newTitle);
                             dateSchedule.title = newTitle;
                        NetworkManager.renameJson(getActivity(), ja);
                    }

                    // A second 500 ms gap lets the schedule renames land first. Only then is the
                    // mix schedule pointed at the new macro title, because it refers to its macro
                    // by name. The date schedule needs no relink, since its macro is stored
                    // inline.
                    new CountDownTimer(500, 500) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            if (mixSchedule != null) {
                                try {
                                    JSONObject scheduleO = new JSONObject();
                                    scheduleO.put("macro", newTitle);
                                    scheduleO.put("title", "!@_mix_" + newTitle);

                                    JSONArray sA = new JSONArray();
                                    sA.put(scheduleO);

                                    JSONObject jO = new JSONObject();
                                    jO.put("schedules", sA);
                                    NetworkManager.setAllJsonUser(getActivity(), jO);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.start();

                    HomeUtils.sendUpdateBroadcast(getActivity(), 100, MacroFragment.updateAction);
                }
            }.start();

        }
    }

    /**
     * The icon tag must be a non-null String. changed is set only when the tag differs from the
     * original icon name.
     */
    public void putIcon(JSONObject jsonObject){
        String s = (String) iconView.getTag();
        if(!s.equals(originalMacro.iconName)){
            try{
                macroInfo.iconName = s;
                jsonObject.put("icon_name", macroInfo.iconName);
                changed = true;
            }catch (Exception e){
                Log.e("SetIcon", "Error: " + e.getMessage());
            }
        }
    }

    /**
     * The three cleanup calls run before any JSON is built, so the comps that get sent are already
     * deduplicated and have their interfaces rebuilt. A selectedIndex of -1 means a new macro. Any
     * other value edits an existing one.
     */
    public void save(){
        removeDuplicateComps();
        syncInterfaces();
        removeSensorComp();
        // A new macro is sent whole, followed by each schedule whole. An existing macro and its
        // schedules are sent only as deltas.
        if(selectedIndex == -1){
            macroInfo.title = titleEdit.getText().toString();
            macroInfo.iconName = (String) iconView.getTag();
            //Save as new
            try {
                List<SensorComps> sensorComps = macroInfo.sceneInfo.sensorComps;
                    //create sensorComps jsonArray
                    JSONArray sceneArray = new JSONArray();
                        for(int i = 0; i < sensorComps.size(); i++){
                            // Comps with functype 1 are never sent in a scene.
                            if(sensorComps.get(i).sensor.getChannel().functype != 1) {
                                JSONObject sensO = new JSONObject();
                                    sensO.put("dev", sensorComps.get(i).sensor.getDevice().uid);
                                    sensO.put("ch", sensorComps.get(i).sensor.getChannel().chid);
                                    // Before gateway version 2 each comp also needs its interface
                                    // uid. The home_id key is sent for every version.
                                    if(Global_Value.GatewayVersionInt < 2){
                                        sensO.put("if", sensorComps.get(i).sensor.getInterface().uid);
                                    }
                                    sensO.put("home_id", sensorComps.get(i).sensor.getInterface().home_id);
                                    assignTargetId(sensorComps.get(i));
                                        sensO.put("target_id", sensorComps.get(i).sensor.target_id);
                                JSONObject strO = new JSONObject();
                                    strO.put("target", sensO);
                                // Functype 41 comps send a value computed by
                                // calculateZigBeeColorDimmerValue instead of their raw value.
                                if(sensorComps.get(i).sensor.getChannel().functype == 41){
                                    strO.put("value", SensorComps.calculateZigBeeColorDimmerValue(sensorComps.get(i)));
                                }else {
                                    strO.put("value", sensorComps.get(i).getValue());
                                }
                                sceneArray.put(strO);
                            }
                        }
                    JSONObject scheme = new JSONObject();
                        JSONObject jo = new JSONObject();
                        if(macroInfo.sceneInfo.buildinSiren != null ){
                            JSONObject JBuildinSiren = new JSONObject();
                                JBuildinSiren.put("siren_type", macroInfo.sceneInfo.buildinSiren.siren_type);
                            jo.put("buildinSiren", JBuildinSiren);
                        }
                        jo.put("comps", sceneArray);
                        scheme.put("scene", jo);

                    int enabled = 0;
                    // While either schedule exists the macro is stored disabled, so only the
                    // schedules switch it on. With no schedule, the macro's own enabled flag is
                    // used.
                    if(mixSchedule != null || dateSchedule != null){
                        enabled = 0;
                    }else{
                        enabled = macroInfo.enabled;
                    }

                    scheme.put("enabled", enabled);
                    scheme.put("title", macroInfo.title);
                    scheme.put("duration", macroInfo.duration);
                    scheme.put("invisible", macroInfo.invisible);
                    scheme.put("duration_type", macroInfo.duration_type);
                    if(Global_Value.GatewayVersionInt >= 2 || Global_Value.macroV1And) {
                        scheme.put("trigger_timeout", macroInfo.trigger_timeout);
                    }
                    scheme.put("icon_name", macroInfo.iconName);
                    //add enabled_notifications to new macro
                    JSONArray enableArray = new JSONArray();
                    // The notifications field is written only when there is exactly one entry.
                    // "pns" is kept as is, any other single value becomes an empty string, and
                    // with zero or several entries the key is left out.
                    if(macroInfo.enabled_notifications.size() == 1){
                        if(macroInfo.enabled_notifications.get(0).equals("pns")){
                            enableArray.put("pns");
                        }else{
                            enableArray.put("");
                        }
                        scheme.put("enabled_notifications", enableArray);
                    }
                    //add triggers to macro
                    JSONArray array2 = new JSONArray();
                    for (Trigger t : macroInfo.triggers) {
                        JSONObject target_obj = new JSONObject();
                        // Triggers without a sensor are dropped. The "triggers" key is only added
                        // when at least one trigger remains.
                        if(t.getSensor()!=null){
                            target_obj.put("ch", t.getSensor().getChannel().chid);
                            target_obj.put("dev", t.getSensor().getDevice().uid);
                            if(Global_Value.GatewayVersionInt < 2){
                                target_obj.put("if", t.getSensor().getInterface().uid);
                            }else{
                                target_obj.put("home_id", t.getSensor().getInterface().home_id);
                            }
                            JSONObject jot = new JSONObject();
                            jot.put("target", target_obj);
                            jot.put("dataunit", t.dataunit);
                            jot.put("duration", t.duration);
                            jot.put("field", t.field);
                            jot.put("op", t.op);
                            jot.put("threshold", t.threshold);
                            array2.put(jot);
                        }
                    }
                if(array2.length() > 0){
                    scheme.put("triggers", array2);
                }
                JSONArray ultimate = new JSONArray();
                ultimate.put(scheme);
                JSONObject aa = new JSONObject();
                    aa.put("macros", ultimate);
                NetworkManager.setAllJsonUser(getActivity(), aa);
                // The macro joins the local list only if every JSON step above succeeded. A
                // JSONException skips this add.
                Global_Value.macroInfos.add(macroInfo);
                // Each request is followed by a 500 ms pause to space out consecutive requests.
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(mixSchedule != null) {
                mixSchedule.title = "!@_mix_" + macroInfo.title;
                mixSchedule.macroInfo.title = macroInfo.title;
                //Save scheduleInfos
                try {
                    JSONObject scheduleO = new JSONObject();
                        scheduleO.put("start_month", mixSchedule.start_month);
                        scheduleO.put("start_day", mixSchedule.start_day);
                        scheduleO.put("start_hour", mixSchedule.start_hour);
                        scheduleO.put("start_minute", mixSchedule.start_minute);
                        scheduleO.put("end_month", mixSchedule.end_month);
                        scheduleO.put("end_day", mixSchedule.end_day);
                        scheduleO.put("end_hour", mixSchedule.end_hour);
                        scheduleO.put("end_minute", mixSchedule.end_minute);
                        // Companion schedules are always stored with repeat_type 2.
                        scheduleO.put("repeat_type", 2);
                        scheduleO.put("weekdays", mixSchedule.weekdays);
                        scheduleO.put("macro", macroInfo.title);
                        scheduleO.put("title", mixSchedule.title);
                        // The mix schedule is disabled when the macro has no triggers. The date
                        // schedule below follows the opposite rule and is disabled when triggers
                        // exist.
                        if(macroInfo.triggers.size() == 0){
                            scheduleO.put("enabled", 0);
                        }

                    JSONArray jA = new JSONArray();
                        jA.put(scheduleO);
                    JSONObject jO = new JSONObject();
                        jO.put("schedules", jA);
                    NetworkManager.setAllJsonUser(getActivity(), jO);
                    Global_Value.scheduleInfos.add(mixSchedule);
                    Thread.sleep(500);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            if(dateSchedule != null) {
                dateSchedule.title = "!@_date_" + macroInfo.title;
                String oldMacroName = dateSchedule.macroInfo.title;
                dateSchedule.setMacroInfo(macroInfo);
                // The inline copy of the macro is sent with an empty title (see line 321), so it
                // is not stored as a named macro.
                dateSchedule.macroInfo.title = "";
                //Save scheduleInfos
                try {
                    JSONObject scheduleO = new JSONObject();
                        scheduleO.put("start_month", dateSchedule.start_month);
                        scheduleO.put("start_day", dateSchedule.start_day);
                        scheduleO.put("start_hour", dateSchedule.start_hour);
                        scheduleO.put("start_minute", dateSchedule.start_minute);
                        scheduleO.put("end_month", dateSchedule.end_month);
                        scheduleO.put("end_day", dateSchedule.end_day);
                        scheduleO.put("end_hour", dateSchedule.end_hour);
                        scheduleO.put("end_minute", dateSchedule.end_minute);
                        scheduleO.put("repeat_type", 2);
                        scheduleO.put("weekdays", dateSchedule.weekdays);
                        // The date schedule is disabled whenever the macro has triggers. This
                        // mirrors the macro-to-schedule coupling in the edit path.
                        if(macroInfo.triggers.size() > 0) {
                            scheduleO.put("enabled", 0);
                        }
                    List<SensorComps> sensorComps = macroInfo.sceneInfo.sensorComps;
                    //create sensorComps jsonArray
                    JSONArray sceneArray = new JSONArray();
                    for(int i = 0; i < sensorComps.size(); i++){
                        if(sensorComps.get(i).sensor.getChannel().functype != 1) {
                            JSONObject sensO = new JSONObject();
                            sensO.put("dev", sensorComps.get(i).sensor.getDevice().uid);
                            sensO.put("ch", sensorComps.get(i).sensor.getChannel().chid);
                            if(Global_Value.GatewayVersionInt < 2){
                                sensO.put("if", sensorComps.get(i).sensor.getInterface().uid);
                            }
                            sensO.put("home_id", sensorComps.get(i).sensor.getInterface().home_id);
                            assignTargetId(sensorComps.get(i));
                            sensO.put("target_id", sensorComps.get(i).sensor.target_id);
                            JSONObject strO = new JSONObject();
                            strO.put("target", sensO);
                            if(sensorComps.get(i).sensor.getChannel().functype == 41){
                                strO.put("value", SensorComps.calculateZigBeeColorDimmerValue(sensorComps.get(i)));
                            }else {
                                strO.put("value", sensorComps.get(i).getValue());
                            }

                            sceneArray.put(strO);
                        }
                    }
                    JSONObject jo = new JSONObject();
                    JSONObject scheme = new JSONObject();
                    scheme.put("comps", sceneArray);
                    jo.put("scene", scheme);
                    // Here "scheme" is the scene object, so the siren sits inside the scene. This
                    // matches the new-macro path, where the scene object is named "jo".
                    if(macroInfo.sceneInfo.buildinSiren != null ){
                        JSONObject JBuildinSiren = new JSONObject();
                        JBuildinSiren.put("siren_type", macroInfo.sceneInfo.buildinSiren.siren_type);
                        scheme.put("buildinSiren", JBuildinSiren);
                    }
                    jo.put("title", "");
                    if(Global_Value.GatewayVersionInt >= 2 || Global_Value.macroV1And) {
                        jo.put("trigger_timeout", macroInfo.trigger_timeout);
                    }
                    scheduleO.put("macro", jo);
                    scheduleO.put("title", dateSchedule.title);

                    JSONArray jA = new JSONArray();
                    jA.put(scheduleO);

                    JSONObject jO = new JSONObject();
                    jO.put("schedules", jA);
                    NetworkManager.setAllJsonUser(getActivity(), jO);
                    Global_Value.scheduleInfos.add(dateSchedule);
                    Thread.sleep(500);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }else {
            {
                try {
                    sendMacro();
                    JSONObject jsonObject = new JSONObject();
                    saveInvisible(jsonObject);
                    putDurationType(jsonObject);
                    putIcon(jsonObject);
                    putTriggers(jsonObject);
                    addSceneChanges(jsonObject);
                    putNotifications(jsonObject);
                    putChangedFields(jsonObject);
                    // Every put* helper above sets changed when it adds a field. No macro request
                    // is sent if none of them did.
                    if (changed) {
                        changed = false;
                        // The delta is keyed by the original title, not the edited one. The server
                        // only learns the new name later, in renameMacro.
                        jsonObject.put("title", originalMacro.title);
                        JSONArray jsonArray = new JSONArray();
                            jsonArray.put(jsonObject);
                        JSONObject jO = new JSONObject();
                            jO.put("macros", jsonArray);
                        NetworkManager.setAllJsonUser(getActivity(), jO);
                        Thread.sleep(500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            boolean changeMacro = false;
            // Every local entry with the original title is replaced, not only the first. If none
            // matches, the macro is appended.
            for(int i = 0; i < Global_Value.macroInfos.size(); i++){
                if(Global_Value.macroInfos.get(i).title.equals(originalMacro.title)){
                    Global_Value.macroInfos.set(i, macroInfo); changeMacro = true;
                }
            }
            if(!changeMacro){
                Global_Value.macroInfos.add(macroInfo);
            }

            if(mixSchedule != null) {
                mixSchedule.title = "!@_mix_" + originalMacro.title;
                mixSchedule.macroInfo.title = originalMacro.title;
                //Save mixSchedule
                try {
                    JSONObject scheduleO = new JSONObject();
                    putScheduleChanges(scheduleO, mixSchedule, originalMixSchedule);
                    // A mix schedule with no triggers is forced off, but only when it is currently
                    // on. This keeps the delta empty otherwise.
                    if (macroInfo.triggers.size() == 0 && mixSchedule.enabled != 0) {
                        scheduleO.put("enabled", 0);
                    }
                    // Macro and title are added only after this check, so they never make an
                    // otherwise empty delta worth sending.
                    if(scheduleO.length() > 0) {
                        scheduleO.put("macro", macroInfo.title);
                        scheduleO.put("title", mixSchedule.title);

                        JSONArray jA = new JSONArray();
                            jA.put(scheduleO);
                        JSONObject jO = new JSONObject();
                            jO.put("schedules", jA);
                        NetworkManager.setAllJsonUser(getActivity(), jO);
                        Thread.sleep(500);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The local schedule is matched by its prefixed title. Only the first match is
                // replaced, and it is appended if there is none.
                boolean changeSchedule = false;
                for(int i = 0; i < Global_Value.scheduleInfos.size(); i++){
                    if(Global_Value.scheduleInfos.get(i).title.equals(mixSchedule.title)){
                        Global_Value.scheduleInfos.set(i, mixSchedule); changeSchedule = true; break;
                    }
                }
                if(!changeSchedule){
                    Global_Value.scheduleInfos.add(mixSchedule);
                }
            }else{
                // The mix schedule was removed in this edit but still exists under the old name,
                // so it is deleted on the server and locally.
                for(ScheduleInfo scheduleInfo: Global_Value.scheduleInfos){
                    if(scheduleInfo.title.equals("!@_mix_" + originalMacro.title)){
                        try {
                            JSONObject o = new JSONObject();
                            o.put("title", scheduleInfo.title);
                            JSONArray jA = new JSONArray();
                            jA.put(o);
                            JSONObject oO = new JSONObject();
                            oO.put("schedules", jA);
                            NetworkManager.deleteJson(getActivity(), oO);
                            Thread.sleep(500);
                        }catch (Exception e){e.printStackTrace();}
                        // Breaking straight after the remove keeps the for-each loop from going on
                        // over a list it just changed.
                        Global_Value.scheduleInfos.remove(scheduleInfo); break;
                    }
                }
            }
            if(dateSchedule != null) {
                dateSchedule.title = "!@_date_" + originalMacro.title;
                String oldMacroName = dateSchedule.macroInfo.title;
                dateSchedule.setMacroInfo(macroInfo);
                dateSchedule.macroInfo.title = "";
                try {
                    sendSchedule();
                    JSONObject ja = new JSONObject();
                    putScheduleChanges(ja, dateSchedule, originalDateSchedule);
                    JSONObject jo = new JSONObject();
                    // A new date schedule gets the full macro JSON. An existing one gets only
                    // scene changes and trigger_timeout.
                    if (originalDateSchedule == null) {
                        changed = true;
                        putMacroJson(ja, jo);
                    }else{
                        addSceneChanges(jo);
                        if(Global_Value.GatewayVersionInt >= 2 || Global_Value.macroV1And) {
                            if(macroInfo.trigger_timeout != originalMacro.trigger_timeout) {
                                changed = true;
                                jo.put("trigger_timeout", macroInfo.trigger_timeout);
                            }
                        }
                    }
                    // changed was cleared after the macro request, so here it normally reflects
                    // only what the date-schedule block added.
                    if (changed) {
                        changed = false;
                        jo.put("title", dateSchedule.macroInfo.title);
                        ja.put("macro", jo);
                    }
                    if (macroInfo.triggers.size() > 0 && dateSchedule.enabled != 0) {
                        ja.put("enabled", 0);
                    }

                    // An empty delta means nothing changed in this date schedule, so no request is
                    // made.
                    if(ja.length() > 0) {
                        ja.put("title", dateSchedule.title);
                        JSONArray jA = new JSONArray();
                            jA.put(ja);
                        JSONObject jO = new JSONObject();
                            jO.put("schedules", jA);

                        NetworkManager.setAllJsonUser(getActivity(), jO);
                        Thread.sleep(500);
                    }

                }catch (Exception e){e.printStackTrace();}

                boolean changeSchedule = false;
                for(int i = 0; i < Global_Value.scheduleInfos.size(); i++){
                    if(Global_Value.scheduleInfos.get(i).title.equals(dateSchedule.title)){
                        Global_Value.scheduleInfos.set(i, dateSchedule); changeSchedule = true; break;
                    }
                }
                if(!changeSchedule){
                    Global_Value.scheduleInfos.add(dateSchedule);
                }
            }else{
                for(ScheduleInfo scheduleInfo: Global_Value.scheduleInfos){
                    if(scheduleInfo.title.equals("!@_date_" + originalMacro.title)){
                        try {
                            JSONObject o = new JSONObject();
                            o.put("title", scheduleInfo.title);
                            JSONArray jA = new JSONArray();
                                jA.put(o);
                            JSONObject oO = new JSONObject();
                                oO.put("schedules", jA);
                            NetworkManager.deleteJson(getActivity(), oO);
                            Thread.sleep(500);
                        }catch (Exception e){e.printStackTrace();}
                        Global_Value.scheduleInfos.remove(scheduleInfo); break;
                    }
                }
            }
            // Rename runs last, so every request above still finds the macro and its schedules
            // under their old titles. After that, renameMacro moves all three to the new name.
            renameMacro();
        }
        // The macro list is told to refresh after either save path.
        HomeUtils.sendUpdateBroadcast(getActivity(), 100, MacroFragment.updateAction);
    }

    public void putChangedFields(JSONObject ja){
        try {
            // A macro with a mix schedule must be stored disabled (same rule as a new macro). A
            // still-enabled macro counts as a change.
            if(mixSchedule != null && macroInfo.enabled != 0) {
                ja.put("enabled", 0);
                changed = true;
            }
            // trigger_timeout is only sent to gateway version 2 or later, or when macroV1And is
            // set. The same gate applies at every other place that sends it.
            if((Global_Value.GatewayVersionInt >= 2 || Global_Value.macroV1And)) {
                if (macroInfo.trigger_timeout != originalMacro.trigger_timeout) {
                    ja.put("trigger_timeout", macroInfo.trigger_timeout);
                    changed = true;
                }
            }
            if (macroInfo.duration != originalMacro.duration) {
                ja.put("duration", macroInfo.duration);
                changed = true;
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * For gateways before version 2, this gives every comp except functype 35 a new Interface. The
     * interface is built from its home_id, its protocol and the comp's position in the list.
     * Example: the third comp gets index 2. save() calls this after removeDuplicateComps, so the
     * indexes follow the deduplicated list.
     */
    public void syncInterfaces(){
        //only gateways before version 2 need the comps' interfaces rebuilt
        if(Global_Value.GatewayVersionInt >= 2){
            return;
        }
        for(int i = 0; i < macroInfo.sceneInfo.sensorComps.size(); i++){
            Sensor sensor = macroInfo.sceneInfo.sensorComps.get(i).getSensor();
            if(macroInfo.sceneInfo.sensorComps.get(i).getSensor().getChannel().functype != 35){
                macroInfo.sceneInfo.sensorComps.get(i).getSensor().setInterface(new Interface(sensor.getInterface().home_id,sensor.getInterface().protocol, i));
            }
        }
    }

    /**
     * Only triggers with no identical original are sent. Identical means the same sensor and equal
     * duration, threshold, op, dataunit and field. An original trigger that no longer appears
     * produces nothing here.
     */
    public void putTriggers(JSONObject jsonObject){
        ArrayList<Trigger> removeTrigger = new ArrayList<>();
        for(Trigger newTrigger : macroInfo.triggers){
            boolean remove = false;
            for(Trigger originalTrigger : originalMacro.triggers){
                // op and field are compared with equals, so both must be non-null on each new
                // trigger.
                if(newTrigger.getSensor().isTheSameSensor(originalTrigger.getSensor())
                        && newTrigger.duration == originalTrigger.duration
                        && newTrigger.threshold == originalTrigger.threshold
                        && newTrigger.op.equals(originalTrigger.op)
                        && newTrigger.dataunit == originalTrigger.dataunit
                        && newTrigger.field.equals(originalTrigger.field)){
                    remove = true;
                    break;
                }
            }
            if(!remove){
                removeTrigger.add(newTrigger);
            }
        }
        if(removeTrigger.size() > 0){
            try{
                JSONArray array2 = new JSONArray();
                for (Trigger t : removeTrigger) {
                    JSONObject target_obj = new JSONObject();
                        JSONObject jot = new JSONObject();
                        if(t.getSensor()!=null){
                            target_obj.put("ch", t.getSensor().getChannel().chid);
                            target_obj.put("dev", t.getSensor().getDevice().uid);
                            // Gateways before version 2 address the trigger sensor by interface
                            // uid. Later versions use home_id instead.
                            if(Global_Value.GatewayVersionInt < 2){
                                target_obj.put("if", t.getSensor().getInterface().uid);
                            }else{
                                target_obj.put("home_id", t.getSensor().getInterface().home_id);
                            }

                            jot.put("target", target_obj);
                            jot.put("duration", t.duration);
                            jot.put("op", t.op);
                            jot.put("threshold", t.threshold);
                            jot.put("dataunit", t.dataunit);
                            jot.put("field", t.field);
                            array2.put(jot);
                        }
                }
                if(array2.length() > 0) {
                    jsonObject.put("triggers", array2);
                    changed = true;
                }

            }catch(JSONException j){j.printStackTrace();}
        }
    }



}
