/*
 * Stand-in for the home gateway's state and command handling (not the real device): what the app's
 * network.cgi and sdk.cgi requests read and change, plus the cloud and weather hosts it asks. Every
 * reply is computed from the in-memory state loaded from seed.json; writes change that state and
 * append events that jsongetevent reports.
 */
package gateway;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the gateway's devices, settings, config and user documents as JSON loaded from the seed,
 * answers network.cgi and sdk.cgi commands and the cloud and weather requests from them, and
 * appends numbered events that jsongetevent returns from a given sequence on. Every public method
 * is synchronized on the instance, so requests served on GatewayServer's pool threads change the
 * state one at a time. The test API hands out copies, and report, reportEvent, gatewayEvent,
 * setClock and restart act as the device side. The request log keeps its last 2000 lines and the
 * event log its last 200.
 */
public class GatewayState {

    private static final int EVENT_KEEP = 200, COMMAND_KEEP = 2000;

    private final JSONObject gateway, settings, config, userdata, media, cameraWifi, cloud, weather;
    private final JSONArray interfaces, pending, discovered;
    private final List<JSONObject> events = new ArrayList<>();
    private final List<String> commands = new ArrayList<>();
    private JSONObject backup;
    private int sequence = 0;
    private long clockOffset = 0;

    public GatewayState(String seedText) throws JSONException {
        JSONObject seed = new JSONObject(seedText);
        gateway = seed.getJSONObject("gateway");
        settings = seed.getJSONObject("settings");
        config = seed.getJSONObject("config");
        userdata = seed.getJSONObject("userdata");
        interfaces = seed.getJSONArray("interfaces");
        pending = seed.optJSONArray("pending_devices") != null ? seed.getJSONArray("pending_devices") : new JSONArray();
        discovered = seed.optJSONArray("onvif_discovered") != null ? seed.getJSONArray("onvif_discovered") : new JSONArray();
        media = seed.optJSONObject("media") != null ? seed.getJSONObject("media") : new JSONObject();
        cameraWifi = seed.optJSONObject("camera_wifi") != null ? seed.getJSONObject("camera_wifi") : new JSONObject();
        cloud = seed.optJSONObject("cloud") != null ? seed.getJSONObject("cloud") : new JSONObject();
        weather = seed.optJSONObject("weather") != null ? seed.getJSONObject("weather") : new JSONObject();
        for (int i = 0; i < interfaces.length(); i++) {
            JSONArray devs = interfaces.getJSONObject(i).getJSONArray("devices");
            for (int j = 0; j < devs.length(); j++) stampChannels(devs.getJSONObject(j));
        }
    }

    // ---------------------------------------------------------------- test API

    /** The requests received, in order (the last 2000): "network.cgi <decoded body>", "sdk.cgi <control json>", "GET <path>". */
    public synchronized List<String> commands() {
        return new ArrayList<>(commands);
    }

    /** The last sdk.cgi control object with this "cmd", or null. */
    public synchronized JSONObject lastControl(String cmd) {
        for (int i = commands.size() - 1; i >= 0; i--) {
            String c = commands.get(i);
            if (!c.startsWith("sdk.cgi ")) continue;
            try {
                JSONObject control = new JSONObject(c.substring(8));
                if (cmd.equals(control.optString("cmd"))) return control;
            } catch (JSONException e) {
                // not a control object
            }
        }
        return null;
    }

    /** A copy of a device channel, or null. */
    public synchronized JSONObject channel(int uid, int chid) {
        JSONObject[] d = findDevice(uid, null);
        JSONObject ch = d == null ? null : findChannel(d[1], chid);
        return ch == null ? null : copy(ch);
    }

    /** The channel's basicvalue, or -1 when the channel does not exist. */
    public synchronized int channelValue(int uid, int chid) {
        JSONObject ch = channel(uid, chid);
        return ch == null ? -1 : ch.optInt("basicvalue");
    }

    /** A copy of a device as get_all_device reports it, or null. */
    public synchronized JSONObject device(int uid) {
        JSONObject[] d = findDevice(uid, null);
        return d == null ? null : deviceOut(d[0], d[1]);
    }

    /** Copies of the events appended so far (oldest first, the last 200 kept). */
    public synchronized List<JSONObject> events() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : events) out.add(copy(e));
        return out;
    }

    /** A settings value as its getter reports it, or null. */
    public synchronized String setting(String key) {
        return settings.has(key) ? settings.optString(key) : null;
    }

    /** A copy of the document jsongetall returns. */
    public synchronized JSONObject config() {
        return copy(config);
    }

    /** A copy of the document jsongetuserdata returns. */
    public synchronized JSONObject userData() {
        return copy(userdata);
    }

    /**
     * A device reports a new channel state by itself (a sensor trips, a switch is pressed by hand):
     * the channel takes the values and a status event is appended.
     */
    public synchronized void report(int uid, int chid, int basicValue, int sensorValue) throws JSONException {
        JSONObject[] d = findDevice(uid, null);
        JSONObject ch = d == null ? null : findChannel(d[1], chid);
        if (ch == null) return;
        put(ch, "basicvalue", basicValue);
        put(ch, "sensorvalue", sensorValue);
        channelEvent(d[0], d[1], ch, statusCode(), null);
    }

    /**
     * A device sends an event of its own kind (a contact opens: 4102, closes: 4103, ...): the channel
     * takes the value and the event is appended with that code.
     */
    public synchronized void reportEvent(int uid, int chid, int code, int basicValue) throws JSONException {
        JSONObject[] d = findDevice(uid, null);
        JSONObject ch = d == null ? null : findChannel(d[1], chid);
        if (ch == null) return;
        put(ch, "basicvalue", basicValue);
        channelEvent(d[0], d[1], ch, code, null);
    }

    /** The gateway reports an event of its own (code, device, interface); fields add to or replace its keys. */
    public synchronized void gatewayEvent(int code, int uid, String homeId, JSONObject fields) throws JSONException {
        event(code, uid, 0, 0, 0, 0, 0, homeId, 0, null);
        JSONObject e = events.get(events.size() - 1);
        for (Iterator<String> it = fields != null ? fields.keys() : new JSONObject().keys(); it.hasNext(); ) {
            String k = it.next();
            e.put(k, fields.get(k));
        }
    }

    /** The gateway's clock is set to this time (seconds); it runs on from there. */
    public synchronized void setClock(long epochSeconds) {
        clockOffset = epochSeconds - System.currentTimeMillis() / 1000L;
    }

    /** The gateway restarts: its event log and sequence begin again, and the next event reply says so. */
    public synchronized void restart() throws JSONException {
        events.clear();
        sequence = 0;
        gateway.put("app_star", 1);
    }

    synchronized void record(String line) {
        commands.add(line);
        while (commands.size() > COMMAND_KEEP) commands.remove(0);
    }

    // ---------------------------------------------------------------- network.cgi

    /** Handles one network.cgi body ("command" or "command=value"); localIp is the address the request came in on. */
    public synchronized String network(String body, String localIp) throws JSONException {
        String name = body, value = null;
        int eq = body.indexOf('=');
        if (eq >= 0) {
            name = body.substring(0, eq);
            value = percentDecode(body.substring(eq + 1));
        }
        record("network.cgi " + (value == null ? name : name + "=" + value));
        if (value == null) return networkRead(name, localIp);
        switch (name) {
            case "jsongetevent":
                return eventsFrom(Integer.parseInt(value.trim()));
            case "jsonsetall": {
                JSONObject patch = new JSONObject(value);
                merge(config, patch);
                configChanged();
                return "jsonsetall OK";
            }
            case "jsondel":
                deleteFromConfig(new JSONObject(value));
                configChanged();
                return "jsondel OK";
            case "jsonrename": {
                JSONArray r = new JSONArray(value);
                JSONArray section = config.optJSONArray(r.getString(0));
                if (section != null) {
                    for (int i = 0; i < section.length(); i++) {
                        JSONObject o = section.optJSONObject(i);
                        if (o != null && r.getString(1).equals(o.optString("title"))) o.put("title", r.getString(2));
                    }
                }
                configChanged();
                return "jsonrename OK";
            }
            case "jsonsetuserdata": {
                JSONObject doc = new JSONObject(value);
                for (Iterator<String> it = doc.keys(); it.hasNext(); ) {
                    String k = it.next();
                    userdata.put(k, doc.get(k));
                }
                gateway.put("jsongetuserdata_number", gateway.optLong("jsongetuserdata_number") + 1);
                event(5004, 0, 0, 0, 0, 0, 0, "", 0, null);
                return userdata.toString();
            }
            case "doscene":
                return doScene(value);
            default:
                settings.put(settingKey(name, true), value);
                return name + " OK";
        }
    }

    private String networkRead(String name, String localIp) throws JSONException {
        switch (name) {
            case "jsongetall":
                return config.toString();
            case "jsongetuserdata":
                return userdata.toString();
            case "jsongetupdate":
                return updateInfo().toString();
            case "getswversion":
                return gateway.optString("swversion") + "<br>" + gateway.optString("build") + "<br>";
            case "getplatform":
                return gateway.optString("platform") + "<br>";
            case "getMAC":
                return "eth: " + gateway.optString("mac") + "<br>";
            case "getTUTKuuid":
                return gateway.optString("tutk_uuid") + "<br>";
            case "getip":
                return localIp + "<br>";
            case "getssidlist": {
                StringBuilder sb = new StringBuilder();
                JSONArray list = settings.optJSONArray("ssidlist");
                for (int i = 0; list != null && i < list.length(); i++) sb.append(list.getString(i)).append("<br>");
                return sb.append("getssidlist done").toString();
            }
            case "get_sunrise_time":
            case "get_sunset_time":
                return epochToday(settings.optString(settingKey(name, false))) + "<br>";
            case "checkupdate":
                return (newerFirmware() ? "1" : "0") + "<br>";
            case "update":
                if (newerFirmware()) gateway.put("update_progress", 0);
                return "update OK<br>";
            case "getupdatestatus": {
                // An update reports its progress at each read, in steps of 50%, then installs the new version.
                if (!gateway.has("update_progress")) return "<br>";
                int progress = gateway.getInt("update_progress") + 50;
                if (progress < 100) {
                    gateway.put("update_progress", progress);
                    return "Updating " + progress + "%<br>";
                }
                gateway.remove("update_progress");
                gateway.put("swversion", gateway.optString("latest_firmware"));
                return "<br>";
            }
            case "jsongetcheckbox":
            case "jsongetcheckbox2":
                return settings.optString(settingKey(name, false), "0") + "<br>";
            case "backupappconfig":
                backup = new JSONObject().put("config", copy(config)).put("userdata", copy(userdata));
                return "backupappconfig OK<br>";
            case "restoreappconfig":
                if (backup != null) {
                    replaceAll(config, backup.getJSONObject("config"));
                    replaceAll(userdata, backup.getJSONObject("userdata"));
                    configChanged();
                }
                return "restoreappconfig OK<br>";
            default:
                String key = settingKey(name, false);
                if ((name.startsWith("get") || name.startsWith("jsonget")) && settings.has(key))
                    return settings.optString(key) + "<br>";
                if (name.startsWith("get") || name.startsWith("jsonget")) return name + " doesn't exist";
                return name + " OK<br>";
        }
    }

    /** Reply to jsongetevent=<startId>: the events whose sequence is at least startId. */
    public synchronized String eventsFrom(int startId) throws JSONException {
        JSONArray log = new JSONArray();
        for (JSONObject e : events) if (e.getInt("sequence") >= startId) log.put(e);
        JSONObject r = new JSONObject();
        r.put("send.dat_ts", gateway.optLong("jsonsetall_number"));
        r.put("Now_timeStamp", System.currentTimeMillis() / 1000L + clockOffset);
        r.put("checkbox", settings.optInt("checkbox"));
        r.put("san", gateway.optLong("jsonsetall_number"));
        r.put("udn", gateway.optLong("jsongetuserdata_number"));
        r.put("gateway_app_star", gateway.optInt("app_star"));
        gateway.remove("app_star");
        r.put("eventLog", log);
        return r.toString();
    }

    private JSONObject updateInfo() throws JSONException {
        JSONObject r = new JSONObject();
        r.put("swversion", gateway.optString("swversion") + ":" + gateway.optString("build"));
        r.put("setastclock_lat", settings.optString("astclock_lat"));
        r.put("setastclock_lon", settings.optString("astclock_lon"));
        r.put("jsonsetcheckbox", settings.optInt("checkbox"));
        r.put("WifiMode", settings.optString("wifimode"));
        r.put("AP_SSID", settings.optString("apssid"));
        r.put("STA_SSID", settings.optString("stassid"));
        r.put("jsonsetall_number", gateway.optLong("jsonsetall_number"));
        r.put("jsongetuserdata_number", gateway.optLong("jsongetuserdata_number"));
        r.put("doscenemode", settings.optInt("doscenemode"));
        r.put("enableastclock", settings.optInt("enableastclock"));
        r.put("enablelock", settings.optInt("enablelock"));
        r.put("SU_PASSWORD", settings.optString("SUpwd"));
        r.put("eth:", gateway.optString("mac"));
        r.put("PLATFORM_MODEL", gateway.optString("platform"));
        r.put("use_buildin_siren", settings.optInt("buildinsiren"));
        r.put("get_sunrise_time", epochToday(settings.optString("sunrise_time")));
        r.put("get_sunset_time", epochToday(settings.optString("sunset_time")));
        r.put("TZ", settings.optInt("timezone"));
        r.put("CloudReportLevel", settings.optInt("CloudReportLevel"));
        r.put("Zenvivio_UUID", gateway.optString("zenvivio_uuid"));
        r.put("TUTK_UUID", gateway.optString("tutk_uuid"));
        return r;
    }

    /** "getX"/"jsongetX" and "setX="/"jsonsetX="/"set_X=" name the same setting X; other writes use their own name. */
    private static String settingKey(String name, boolean write) {
        String k = name;
        String prefix = write ? "set" : "get";
        if (k.startsWith("json" + prefix)) k = k.substring(7);
        else if (k.startsWith(prefix)) k = k.substring(3);
        if (k.startsWith("_")) k = k.substring(1);
        return k.isEmpty() ? name : k;
    }

    private boolean newerFirmware() {
        try {
            return Double.parseDouble(gateway.optString("latest_firmware", "0")) > Double.parseDouble(gateway.optString("swversion", "0"));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static long epochToday(String hhmm) {
        Calendar c = Calendar.getInstance();
        String[] p = hhmm.split(":");
        try {
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(p[0]));
            c.set(Calendar.MINUTE, p.length > 1 ? Integer.parseInt(p[1]) : 0);
        } catch (NumberFormatException e) {
            return 0;
        }
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000L;
    }

    private void configChanged() throws JSONException {
        gateway.put("jsonsetall_number", gateway.optLong("jsonsetall_number") + 1);
        event(5003, 0, 0, 0, 0, 0, 0, "", 0, null);
    }

    // ---------------------------------------------------------------- config document merge / delete

    /** jsonsetall: objects merge key by key; arrays of objects merge element by element, matched by identity. */
    private static void merge(JSONObject into, JSONObject patch) throws JSONException {
        for (Iterator<String> it = patch.keys(); it.hasNext(); ) {
            String k = it.next();
            Object pv = patch.get(k), cv = into.opt(k);
            if (pv == JSONObject.NULL) continue;
            if (pv instanceof JSONArray && cv instanceof JSONArray && holdsObjects((JSONArray) pv)) {
                JSONArray target = (JSONArray) cv;
                JSONArray items = (JSONArray) pv;
                for (int i = 0; i < items.length(); i++) {
                    Object p = items.get(i);
                    int at = indexOf(target, p);
                    if (at < 0) target.put(copyOf(p));
                    else if (p instanceof JSONObject && target.get(at) instanceof JSONObject) merge(target.getJSONObject(at), (JSONObject) p);
                    else target.put(at, copyOf(p));
                }
            } else if (pv instanceof JSONObject && cv instanceof JSONObject) {
                merge((JSONObject) cv, (JSONObject) pv);
            } else {
                into.put(k, copyOf(pv));
            }
        }
    }

    /** jsondel at the top: object sections lose the named keys; array sections lose or trim the matched elements. */
    private void deleteFromConfig(JSONObject pattern) throws JSONException {
        for (Iterator<String> it = pattern.keys(); it.hasNext(); ) {
            String k = it.next();
            Object pv = pattern.get(k), cv = config.opt(k);
            if (pv instanceof JSONObject && cv instanceof JSONObject) {
                for (Iterator<String> names = ((JSONObject) pv).keys(); names.hasNext(); ) ((JSONObject) cv).remove(names.next());
            } else if (pv instanceof JSONArray && cv instanceof JSONArray) {
                deleteItems((JSONArray) cv, (JSONArray) pv);
            }
        }
    }

    /** An element named only by its identity goes; one that names nested parts loses just those parts. */
    private static void deleteItems(JSONArray from, JSONArray patterns) throws JSONException {
        for (int i = 0; i < patterns.length(); i++) {
            Object p = patterns.get(i);
            int at = indexOf(from, p);
            if (at < 0) continue;
            Object e = from.get(at);
            if (p instanceof JSONObject && e instanceof JSONObject && namesParts((JSONObject) p)) deleteParts((JSONObject) e, (JSONObject) p);
            else from.remove(at);
        }
    }

    private static void deleteParts(JSONObject from, JSONObject pattern) throws JSONException {
        for (Iterator<String> it = pattern.keys(); it.hasNext(); ) {
            String k = it.next();
            Object pv = pattern.get(k), cv = from.opt(k);
            if (pv instanceof JSONArray && cv instanceof JSONArray) deleteItems((JSONArray) cv, (JSONArray) pv);
            else if (pv instanceof JSONObject && cv instanceof JSONObject && !k.equals("target")) deleteParts((JSONObject) cv, (JSONObject) pv);
        }
    }

    private static boolean namesParts(JSONObject p) {
        for (Iterator<String> it = p.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = p.opt(k);
            if (!k.equals("target") && (v instanceof JSONArray || v instanceof JSONObject)) return true;
        }
        return false;
    }

    private static boolean holdsObjects(JSONArray a) {
        for (int i = 0; i < a.length(); i++) if (a.opt(i) instanceof JSONObject) return true;
        return false;
    }

    private static int indexOf(JSONArray a, Object p) {
        for (int i = 0; i < a.length(); i++) if (sameItem(a.opt(i), p)) return i;
        return -1;
    }

    /** Identity of a document element: title, token or key; a camera's uid; a comp's or trigger's target; a room target. */
    private static boolean sameItem(Object e, Object p) {
        if (!(p instanceof JSONObject)) return String.valueOf(e).equals(String.valueOf(p));
        if (!(e instanceof JSONObject)) return false;
        JSONObject a = (JSONObject) e, b = (JSONObject) p;
        for (String key : new String[]{"title", "token", "key"})
            if (b.has(key)) return b.optString(key).equals(a.optString(key));
        if (b.has("target")) return sameTarget(a.optJSONObject("target"), b.optJSONObject("target"));
        if (b.has("dev")) return sameTarget(a, b);
        if (b.has("uid")) return b.optString("uid").equals(a.optString("uid"));
        return false;
    }

    private static boolean sameTarget(JSONObject a, JSONObject b) {
        if (a == null || b == null) return false;
        if (a.optInt("dev") != b.optInt("dev") || a.optInt("ch") != b.optInt("ch")) return false;
        if (b.has("home_id") && !b.optString("home_id").equals(a.optString("home_id"))) return false;
        return !b.has("if") || b.optInt("if") == a.optInt("if");
    }

    // ---------------------------------------------------------------- scenes

    private String doScene(String id) throws JSONException {
        JSONArray scenes = config.optJSONArray("scenes");
        JSONObject scene = null;
        for (int i = 0; scenes != null && i < scenes.length(); i++) {
            JSONObject s = scenes.getJSONObject(i);
            if (id.equals(s.optString("title")) || id.equals(s.optString("ID"))) {
                scene = s;
                break;
            }
        }
        if (scene == null) return "doscene failed<br>";
        JSONArray comps = scene.optJSONArray("comps");
        for (int i = 0; comps != null && i < comps.length(); i++) {
            JSONObject comp = comps.getJSONObject(i);
            JSONObject t = comp.getJSONObject("target");
            JSONObject[] d = findDevice(t.getInt("dev"), t.optString("home_id", null));
            JSONObject ch = d == null ? null : findChannel(d[1], t.getInt("ch"));
            if (ch == null) continue;
            long value = comp.optLong("value");
            if (ch.optInt("functype") == 41) {
                put(ch, "basicvalue", (int) (value & 0xff));
                put(ch, "zigbee_switch_color", value >>> 8);
            } else {
                put(ch, "basicvalue", (int) value);
            }
            channelEvent(d[0], d[1], ch, statusCode(), null);
        }
        if (scene.optJSONObject("buildinSiren") != null) {
            settings.put("siren_on", "1");
            event(5005, 0, 0, 1, scene.getJSONObject("buildinSiren").optInt("siren_type"), 0, 0, "", 0, null);
        }
        return "doscene OK<br>";
    }

    // ---------------------------------------------------------------- sdk.cgi

    /** Handles one sdk.cgi request body: json=<raw or percent-encoded JSON>[&rand=N]. */
    public synchronized String sdk(String body) throws JSONException {
        String json = body.startsWith("json=") ? body.substring(5) : body;
        json = json.replaceFirst("&rand=-?\\d+$", "");
        if (json.regionMatches(true, 0, "%7B", 0, 3)) json = percentDecode(json);
        JSONObject control;
        try {
            control = new JSONObject(json).getJSONObject("control");
        } catch (JSONException e) {
            record("sdk.cgi " + json);
            return "json doesn't exist";
        }
        record("sdk.cgi " + control);
        return sdkCommand(control).toString();
    }

    private JSONObject sdkCommand(JSONObject c) throws JSONException {
        String cmd = c.optString("cmd");
        int uid = c.optInt("uid", -1);
        String home = c.has("home_id") ? c.optString("home_id") : null;
        int chid = c.has("chid") ? c.optInt("chid") : -1;
        JSONObject reply = new JSONObject();
        JSONObject rc = new JSONObject().put("cmd", cmd).put("respcode", 100).put("respmsg", "OK");
        if (uid >= 0) rc.put("uid", uid);
        reply.put("control", rc);
        JSONObject[] d = uid >= 0 ? findDevice(uid, home) : null;
        JSONObject dev = d == null ? null : d[1];
        switch (cmd) {
            case "getinterface": {
                JSONArray out = new JSONArray();
                for (int i = 0; i < interfaces.length(); i++) {
                    JSONObject f = copy(interfaces.getJSONObject(i));
                    f.remove("devices");
                    out.put(f);
                }
                reply.put("iface", out);
                return reply;
            }
            case "get_all_device": {
                JSONArray out = new JSONArray();
                for (int i = 0; i < interfaces.length(); i++) {
                    JSONObject f = interfaces.getJSONObject(i);
                    JSONArray devs = f.getJSONArray("devices");
                    for (int j = 0; j < devs.length(); j++) out.put(deviceOut(f, devs.getJSONObject(j)));
                }
                return reply.put("device", out);
            }
            case "getdevice": {
                JSONArray out = new JSONArray();
                JSONObject f = home == null ? findInterface(uid) : null;
                if (f != null) {
                    JSONArray devs = f.getJSONArray("devices");
                    for (int j = 0; j < devs.length(); j++) out.put(deviceOut(f, devs.getJSONObject(j)));
                } else if (dev != null) {
                    out.put(deviceOut(d[0], dev));
                }
                return reply.put("device", out);
            }
            case "switch":
            case "all_switch_set": {
                if (dev == null) return fail(reply, "uid not found");
                Object v = c.opt("val");
                int val = v instanceof JSONArray ? ((JSONArray) v).optInt(0) : c.optInt("val");
                if (cmd.equals("all_switch_set") && v instanceof JSONArray) {
                    JSONObject zw = child(dev, "zwave_info");
                    child(zw, "allSwitch").put("mode", val);
                    event(5007, uid, 0, 0, 0, 0, 0, d[0].optString("home_id"), 0, null);
                    return reply;
                }
                List<JSONObject> chs = targets(dev, cmd.equals("all_switch_set") ? -1 : chid);
                if (chs.isEmpty()) return fail(reply, "chid not found");
                for (JSONObject ch : chs) {
                    put(ch, "basicvalue", val);
                    channelEvent(d[0], dev, ch, statusCode(), null);
                }
                return reply;
            }
            case "switch_color_set": {
                JSONObject ch = colourChannel(dev, chid);
                if (ch == null) return fail(reply, "uid not found");
                JSONArray val = c.getJSONArray("val");
                JSONObject sc = child(ch, "switch_color");
                JSONArray comps = sc.optJSONArray("comp_values") != null ? sc.getJSONArray("comp_values") : new JSONArray();
                for (int i = 1; i + 1 < val.length(); i += 2) {
                    JSONObject cv = new JSONObject().put("comp_id", val.getInt(i)).put("value", val.getInt(i + 1));
                    int at = -1;
                    for (int j = 0; j < comps.length(); j++) if (comps.getJSONObject(j).optInt("comp_id") == val.getInt(i)) at = j;
                    if (at < 0) comps.put(cv); else comps.put(at, cv);
                }
                sc.put("comp_values", comps);
                channelEvent(d[0], dev, ch, statusCode(), new JSONObject().put("switch_color", copy(sc)));
                return reply;
            }
            case "zigbee_switch_color_set": {
                JSONObject ch = colourChannel(dev, chid);
                if (ch == null) return fail(reply, "uid not found");
                put(ch, "zigbee_switch_color", c.optLong("val"));
                channelEvent(d[0], dev, ch, statusCode(), new JSONObject().put("zigbee_switch_color", c.optLong("val")));
                return reply;
            }
            case "thermostat_mode_set":
            case "thermostat_fan_mode_set":
            case "thermostat_setpoint_set": {
                if (dev == null) return fail(reply, "uid not found");
                JSONArray val = c.getJSONArray("val");
                JSONObject info = child(child(dev, "zwave_info"), "thermostatInfo");
                if (cmd.equals("thermostat_mode_set")) info.put("mode", val.getInt(0));
                else if (cmd.equals("thermostat_fan_mode_set")) info.put("fan_mode", val.getInt(0));
                else info.put("setpoint_value", (val.getInt(2) * 256 + val.getInt(3)) / 10);
                event(5007, uid, 0, 0, 0, 0, 0, d[0].optString("home_id"), dev.optInt("battery"), null);
                return reply;
            }
            case "thermostatmode":
            case "thermostatfan":
            case "thermostattemp": {
                int functype = cmd.equals("thermostatmode") ? 33 : cmd.equals("thermostatfan") ? 32 : 34;
                JSONObject ch = dev == null ? null : channelOfType(dev, functype);
                if (ch == null) return fail(reply, dev == null ? "uid not found" : "channel not found");
                put(ch, "basicvalue", functype == 34 ? c.optInt("temp") / 10 : c.optInt("val"));
                channelEvent(d[0], dev, ch, functype == 33 ? 4902 : functype == 32 ? 4901 : 4903, null);
                return reply;
            }
            case "setcurtain_logic":
            case "Setcontroltype":
            case "Setfunctiontype":
            case "setmainscene":
            case "settampernotify":
            case "setlowbattnotify": {
                JSONObject ch = dev == null ? null : findChannel(dev, chid);
                if (ch == null) return fail(reply, "uid not found");
                String field = cmd.equals("setcurtain_logic") ? "curtain_logic" : cmd.equals("Setcontroltype") ? "ctrltype"
                        : cmd.equals("Setfunctiontype") ? "functype" : cmd.equals("setmainscene") ? "mainscene"
                        : cmd.equals("settampernotify") ? "tampernotify" : "lowbattnotify";
                put(ch, field, c.optInt("val"));
                return reply;
            }
            case "config_pan27_key_type":
            case "config_pan27_curtain_time": {
                if (dev == null || chid < 1) return fail(reply, "uid not found");
                setIndexed(child(dev, "pan27_info"), cmd.endsWith("key_type") ? "key_type" : "curtain_sec", chid - 1, c.optInt("val"));
                event(5100, uid, chid, 0, 0, 0, 0, d[0].optString("home_id"), 0, null);
                return reply;
            }
            case "config_pan26_curtain_time": {
                JSONArray val = c.getJSONArray("val");
                JSONObject[] p = findDevice(1025 + val.getInt(0), null);
                if (p == null) return fail(reply, "uid not found");
                setIndexed(child(p[1], "pan27_info"), "curtain_sec", val.getInt(1) - 1, val.getInt(2));
                return reply;
            }
            case "config_pan26_modbus_addr": {
                // A master's slave address range [from, to].
                JSONArray val = c.getJSONArray("val");
                settings.put("modbus_slaves", val.optInt(0) + "-" + val.optInt(1));
                return reply;
            }
            case "config_pan27_modbus_addr": {
                // val [is_slave, address] goes to the PAN27 head device (uid 1025 or 257), which reports the change.
                JSONArray val = c.getJSONArray("val");
                JSONObject f = findInterfaceByHome("PAN27");
                JSONObject[] p = findDevice(1025, "PAN27");
                if (p == null || p[0] != f) p = findDevice(257, "PAN27");
                if (f == null || p == null || p[0] != f) return fail(reply, "home_id not found");
                child(p[1], "pan27_info").put("modbus_is_slave", val.optInt(0)).put("modbus_addr", val.optInt(1));
                event(5100, p[1].optInt("uid"), 0, 0, 0, 0, 0, "PAN27", 0, null);
                return reply;
            }
            case "getconfig":
            case "setconfig": {
                if (dev == null) return fail(reply, "uid not found");
                JSONObject store = child(dev, "config");
                JSONArray datas = c.optJSONArray("datas");
                JSONArray out = new JSONArray();
                for (int i = 0; datas != null && i < datas.length(); i++) {
                    JSONObject item = datas.getJSONObject(i);
                    String key = item.optString("key");
                    if (cmd.equals("setconfig")) store.put(key, item.optString("val"));
                    out.put(new JSONObject().put("key", key).put("val", store.optString(key, "0")));
                }
                rc.put("datas", out);
                return reply;
            }
            case "configuration_get":
            case "configuration_set": {
                if (dev == null) return fail(reply, "uid not found");
                JSONArray val = c.getJSONArray("val");
                JSONObject zw = child(dev, "zwave_info");
                JSONArray list = zw.optJSONArray("configurations") != null ? zw.getJSONArray("configurations") : new JSONArray();
                zw.put("configurations", list);
                if (cmd.equals("configuration_set")) {
                    int size = val.getInt(1);
                    long value = 0;
                    for (int i = 0; i < size; i++) value = value * 256 + val.getInt(2 + i);
                    JSONObject entry = new JSONObject().put("parameter", val.getInt(0)).put("size", size).put("value", value);
                    int at = -1;
                    for (int i = 0; i < list.length(); i++) if (list.getJSONObject(i).optInt("parameter") == val.getInt(0)) at = i;
                    if (at < 0) list.put(entry); else list.put(at, entry);
                }
                event(5007, uid, 0, 0, 0, 0, 0, d[0].optString("home_id"), 0, null);
                return reply;
            }
            case "getassociate":
            case "mutichgetassociate": {
                if (dev == null) return fail(reply, "uid not found");
                JSONObject group = assocGroup(dev, c.optInt("associategroup"), false);
                JSONArray out = new JSONArray();
                JSONArray nodes = group.getJSONArray("associated_node_id");
                JSONArray eps = group.optJSONArray("endpoints");
                for (int i = 0; i < nodes.length(); i++) out.put(new JSONObject().put("uid", nodes.getInt(i) + 256).put("chid", eps != null ? eps.optInt(i) : 0));
                out.put(new JSONObject().put("maxnumber", String.valueOf(group.optInt("max_nodes_supported", 5))));
                rc.put("datas", out);
                return reply;
            }
            case "setassociate":
            case "mutichsetassociate":
            case "removeassociate":
            case "mutichremoveassociate":
                if (dev == null) return fail(reply, "uid not found");
                associate(dev, c.optInt("associategroup"), c.optInt("assciateuid") - 256, cmd.startsWith("mutich") ? chid : 0,
                        !cmd.contains("remove"), cmd.startsWith("mutich"));
                return reply;
            case "association_set":
            case "association_remove":
            case "multi_channel_association_set":
            case "multi_channel_association_remove": {
                if (dev == null) return fail(reply, "uid not found");
                JSONArray val = c.getJSONArray("val");
                boolean multi = cmd.startsWith("multi");
                associate(dev, val.getInt(0), multi ? val.getInt(2) : val.getInt(1), multi ? val.optInt(3) : 0, cmd.endsWith("_set"), multi);
                event(5007, uid, 0, 0, 0, 0, 0, d[0].optString("home_id"), 0, null);
                return reply;
            }
            case "getgroupnumber": {
                if (dev == null) return fail(reply, "uid not found");
                int n = child(child(dev, "zwave_info"), "association").optInt("supported_groupings", 1);
                rc.put("datas", new JSONArray().put(new JSONObject().put("val", String.valueOf(n))));
                return reply;
            }
            case "usercodeget": {
                if (dev == null) return fail(reply, "uid not found");
                String code = child(dev, "usercodes").optString(String.valueOf(c.optInt("userID")), "");
                JSONArray out = new JSONArray();
                for (int i = 0; i < Math.max(4, code.length()); i++) out.put(new JSONObject().put("code", i < code.length() ? (int) code.charAt(i) : 0));
                rc.put("datas", out);
                return reply;
            }
            case "usercodeput":
            case "usercoderemove": {
                if (dev == null) return fail(reply, "uid not found");
                String user = String.valueOf(c.optInt("userID"));
                if (cmd.equals("usercodeput")) child(dev, "usercodes").put(user, c.optString("password"));
                else child(dev, "usercodes").remove(user);
                return reply;
            }
            case "user_code_set": {
                if (dev == null) return fail(reply, "uid not found");
                // [user id, status (0 available: the code is cleared, 1 occupied), code characters...]
                JSONArray val = c.getJSONArray("val");
                int user = val.getInt(0);
                boolean clear = val.optInt(1) == 0;
                StringBuilder code = new StringBuilder();
                for (int i = 2; !clear && i < val.length(); i++) code.append((char) val.getInt(i));
                if (clear) child(dev, "usercodes").remove(String.valueOf(user));
                else child(dev, "usercodes").put(String.valueOf(user), code.toString());
                JSONObject info = child(child(dev, "zwave_info"), "usercodeInfo");
                JSONArray users = info.optJSONArray("users") != null ? info.getJSONArray("users") : new JSONArray();
                for (int i = users.length() - 1; i >= 0; i--) if (users.getJSONObject(i).optInt("user_id") == user) users.remove(i);
                if (!clear) users.put(new JSONObject().put("user_id", user).put("usercode", code.toString()));
                info.put("users", users);
                event(5007, uid, 0, 0, 0, 0, 0, d[0].optString("home_id"), 0, null);
                return reply;
            }
            case "sunrise_trig_time_get":
            case "sunset_trig_time_get":
            case "sunrise_trig_time_set":
            case "sunset_trig_time_set": {
                String key = cmd.substring(0, cmd.indexOf("_time_") + 5) + "_" + chid;
                if (cmd.endsWith("_set")) settings.put(key, String.valueOf(c.optInt("val")));
                rc.put("chid", chid).put("datas", settings.optInt(key));
                return reply;
            }
            case "syssound":
                settings.put("syssound", String.valueOf(c.optInt("val")));
                return reply;
            case "snapshot": {
                if (dev == null) return fail(reply, "uid not found");
                if (c.optInt("nosave") != 1) {
                    JSONArray files = media.optJSONArray(String.valueOf(uid)) != null ? media.getJSONArray(String.valueOf(uid)) : new JSONArray();
                    files.put(System.currentTimeMillis() / 1000L + ".jpg");
                    media.put(String.valueOf(uid), files);
                }
                return reply;
            }
            case "wslist":
                return reply.put("device", copy(discovered));
            case "include": {
                for (int i = 0; i < pending.length(); i++) {
                    JSONObject p = pending.getJSONObject(i);
                    JSONObject f = findInterfaceByHome(p.optString("home_id"));
                    if (f == null || (home != null && !home.equals(f.optString("home_id")))) continue;
                    if (home == null && uid >= 0 && f.optInt("uid") != uid) continue;
                    if (p.has("dsk")) {
                        // a secure device: the gateway asks for its DSK first, set_zwave_dsk completes it
                        event(1007, p.getJSONObject("device").optInt("uid"), 0, 0, 0, 0, 0, f.optString("home_id"), 0, null);
                        break;
                    }
                    pending.remove(i);
                    addPending(f, p.getJSONObject("device"));
                    break;
                }
                return reply;
            }
            case "set_zwave_dsk": {
                for (int i = 0; i < pending.length(); i++) {
                    JSONObject p = pending.getJSONObject(i);
                    if (!p.has("dsk") || p.getJSONObject("device").optInt("uid") != uid) continue;
                    JSONObject f = findInterfaceByHome(p.optString("home_id"));
                    if (!p.optString("dsk").equals(c.optString("val"))) {
                        event(4208, uid, 0, 0, 0, 0, 0, f.optString("home_id"), 0, null);
                        return fail(reply, "wrong dsk");
                    }
                    pending.remove(i);
                    addPending(f, p.getJSONObject("device"));
                    return reply;
                }
                return fail(reply, "no device waits for a dsk");
            }
            case "adddevice": {
                JSONObject f = null;
                for (int i = 0; i < interfaces.length(); i++) if (interfaces.getJSONObject(i).optInt("protocol") == 11) f = interfaces.getJSONObject(i);
                if (f == null) return fail(reply, "no onvif interface");
                JSONArray devs = f.getJSONArray("devices");
                int next = f.optInt("uid") + 1;
                for (int i = 0; i < devs.length(); i++) next = Math.max(next, devs.getJSONObject(i).optInt("uid") + 1);
                String url = c.optString("url");
                JSONObject nd = new JSONObject().put("uid", next).put("url", url).put("onvif_info", new JSONObject().put("url", url))
                        .put("channel", new JSONArray().put(new JSONObject().put("chid", 0).put("functype", 47).put("name", "Camera")));
                stampChannels(nd);
                devs.put(nd);
                for (int i = discovered.length() - 1; i >= 0; i--) if (url.equals(discovered.getJSONObject(i).optString("url"))) discovered.remove(i);
                event(1002, next, 0, 0, 0, 0, 0, f.optString("home_id"), 0, null);
                return reply;
            }
            case "exclude":
            case "deldevice":
            case "removefailnode": {
                if (dev == null) return cmd.equals("exclude") ? reply : fail(reply, "uid not found");
                JSONArray devs = d[0].getJSONArray("devices");
                for (int i = devs.length() - 1; i >= 0; i--) if (devs.getJSONObject(i) == dev) devs.remove(i);
                event(1003, uid, 0, 0, 0, 0, 0, d[0].optString("home_id"), 0, null);
                return reply;
            }
            case "remove_all_device": {
                JSONObject f = findInterfaceByHome(home);
                if (f == null) return fail(reply, "home_id not found");
                f.put("devices", new JSONArray());
                event(1003, 0, 0, 0, 0, 0, 0, home, 0, null);
                return reply;
            }
            case "zigbee_cmd": {
                // A ZigBee door lock (cluster 0x0101): set (5), get (6), clear (7) or clear all (8)
                // PIN codes, kept in zigbee_info "usercodeInfos"; the lock then reports its
                // changed data.
                JSONArray val = c.optJSONArray("val");
                if (dev == null || val == null || val.optInt(2) != 0x0101) return reply;
                String p = c.optString("zigbee_payload");
                int command = val.optInt(6);
                JSONObject zb = child(dev, "zigbee_info");
                JSONArray codes = zb.optJSONArray("usercodeInfos") != null ? zb.getJSONArray("usercodeInfos") : new JSONArray();
                zb.put("usercodeInfos", codes);
                int user = p.length() >= 2 ? Integer.parseInt(p.substring(0, 2), 16) : 0;
                if (command == 5 || command == 7 || command == 8) {
                    for (int i = codes.length() - 1; i >= 0; i--) if (command == 8 || codes.getJSONObject(i).optInt("user_id") == user) codes.remove(i);
                }
                if (command == 5) {
                    int length = Integer.parseInt(p.substring(8, 10), 16);
                    StringBuilder code = new StringBuilder();
                    for (int i = 0; i < length; i++) code.append((char) Integer.parseInt(p.substring(10 + 2 * i, 12 + 2 * i), 16));
                    codes.put(new JSONObject().put("user_id", user).put("usercode", code.toString()));
                }
                event(5007, uid, 0, 0, 0, 0, 0, d[0].optString("home_id"), dev.optInt("battery"), null);
                return reply;
            }
            case "Setlastbeattime_utc": {
                if (dev == null) return fail(reply, "uid not found");
                JSONArray chs = dev.optJSONArray("channel");
                for (int i = 0; chs != null && i < chs.length(); i++) stamp(chs.getJSONObject(i), c.optLong("val") * 1000L);
                return reply;
            }
            case "getswitch": {
                if (dev == null) return fail(reply, "uid not found");
                JSONArray out = new JSONArray();
                JSONArray chs = dev.optJSONArray("channel");
                for (int i = 0; chs != null && i < chs.length(); i++)
                    out.put(new JSONObject().put("chid", chs.getJSONObject(i).optInt("chid")).put("val", chs.getJSONObject(i).optInt("basicvalue")));
                rc.put("datas", out);
                return reply;
            }
            default:
                return reply;
        }
    }

    private void addPending(JSONObject iface, JSONObject nd) throws JSONException {
        stampChannels(nd);
        iface.getJSONArray("devices").put(nd);
        event(1001, nd.optInt("uid"), 0, 0, 0, 0, 0, iface.optString("home_id"), 0, null);
        event(1002, nd.optInt("uid"), 0, 0, 0, 0, 0, iface.optString("home_id"), 0, null);
    }

    private static JSONObject fail(JSONObject reply, String msg) throws JSONException {
        reply.getJSONObject("control").put("respcode", 101).put("respmsg", msg);
        return reply;
    }

    // ---------------------------------------------------------------- devices

    private JSONObject findInterface(int uid) {
        for (int i = 0; i < interfaces.length(); i++) if (interfaces.optJSONObject(i).optInt("uid") == uid) return interfaces.optJSONObject(i);
        return null;
    }

    private JSONObject findInterfaceByHome(String home) {
        for (int i = 0; i < interfaces.length(); i++) if (interfaces.optJSONObject(i).optString("home_id").equals(home)) return interfaces.optJSONObject(i);
        return null;
    }

    /** {interface, device} for a device uid, on the interface with that home_id when one matches it. */
    private JSONObject[] findDevice(int uid, String home) {
        JSONObject[] any = null;
        for (int i = 0; i < interfaces.length(); i++) {
            JSONObject f = interfaces.optJSONObject(i);
            JSONArray devs = f.optJSONArray("devices");
            for (int j = 0; devs != null && j < devs.length(); j++) {
                if (devs.optJSONObject(j).optInt("uid") != uid) continue;
                JSONObject[] hit = {f, devs.optJSONObject(j)};
                if (home == null || home.equals(f.optString("home_id"))) return hit;
                if (any == null) any = hit;
            }
        }
        return any;
    }

    private static JSONObject findChannel(JSONObject dev, int chid) {
        JSONArray chs = dev.optJSONArray("channel");
        for (int i = 0; chs != null && i < chs.length(); i++) if (chs.optJSONObject(i).optInt("chid") == chid) return chs.optJSONObject(i);
        return null;
    }

    private static JSONObject channelOfType(JSONObject dev, int functype) {
        JSONArray chs = dev.optJSONArray("channel");
        for (int i = 0; chs != null && i < chs.length(); i++) if (chs.optJSONObject(i).optInt("functype") == functype) return chs.optJSONObject(i);
        return null;
    }

    private static JSONObject colourChannel(JSONObject dev, int chid) {
        if (dev == null) return null;
        JSONObject ch = chid >= 0 ? findChannel(dev, chid) : null;
        return ch != null ? ch : channelOfType(dev, 41);
    }

    /** The channels a switch command reaches: the named one, or every working channel for the root channel or none named. */
    private static List<JSONObject> targets(JSONObject dev, int chid) {
        List<JSONObject> out = new ArrayList<>();
        JSONObject ch = chid >= 0 ? findChannel(dev, chid) : null;
        if (ch != null && (ch.optInt("functype") != 0 || ch.optInt("ctrltype") != 0)) {
            out.add(ch);
            return out;
        }
        if (chid > 0) return out;
        JSONArray chs = dev.optJSONArray("channel");
        for (int i = 0; chs != null && i < chs.length(); i++) {
            JSONObject c = chs.optJSONObject(i);
            if (c.optInt("functype") != 0 || c.optInt("ctrltype") != 0) out.add(c);
        }
        return out;
    }

    private static JSONObject deviceOut(JSONObject iface, JSONObject dev) {
        JSONObject out = copy(dev);
        try {
            out.put("home_id", iface.optString("home_id"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static JSONObject assocGroup(JSONObject dev, int group, boolean multi) throws JSONException {
        JSONObject zw = child(dev, "zwave_info");
        JSONObject assoc = child(zw, multi ? "multiChannelAssociation" : "association");
        String listKey = multi ? "groups" : "groupLists";
        JSONArray groups = assoc.optJSONArray(listKey) != null ? assoc.getJSONArray(listKey) : new JSONArray();
        assoc.put(listKey, groups);
        for (int i = 0; i < groups.length(); i++) if (groups.getJSONObject(i).optInt("group_id") == group) return groups.getJSONObject(i);
        JSONObject g = new JSONObject().put("group_id", group).put(multi ? "max_nodes_supported" : "max_supported_nodes", 5);
        groups.put(g);
        if (assoc.optInt("supported_groupings") < group) assoc.put("supported_groupings", group);
        return fillGroup(g, multi);
    }

    private static JSONObject fillGroup(JSONObject g, boolean multi) throws JSONException {
        if (!g.has("associated_node_id")) g.put("associated_node_id", new JSONArray());
        if (multi && !g.has("endpoints")) g.put("endpoints", new JSONArray());
        return g;
    }

    /** Adds or removes node (uid-256) in a group; a multi-channel group keeps {node_id, endpoint} entries beside the node list. */
    private static void associate(JSONObject dev, int group, int node, int endpoint, boolean add, boolean multi) throws JSONException {
        JSONObject g = fillGroup(assocGroup(dev, group, multi), multi);
        JSONArray nodes = g.getJSONArray("associated_node_id");
        JSONArray eps = g.optJSONArray("endpoints");
        for (int i = nodes.length() - 1; i >= 0; i--) {
            if (nodes.getInt(i) == node && (!multi || eps.optJSONObject(i) == null || eps.getJSONObject(i).optInt("endpoint") == endpoint)) {
                nodes.remove(i);
                if (multi && i < eps.length()) eps.remove(i);
            }
        }
        if (add) {
            nodes.put(node);
            if (multi) eps.put(new JSONObject().put("node_id", node).put("endpoint", endpoint));
        }
    }

    // ---------------------------------------------------------------- events

    private int statusCode() {
        return gateway.optString("swversion").startsWith("1") ? 5002 : 5102;
    }

    private void channelEvent(JSONObject iface, JSONObject dev, JSONObject ch, int code, JSONObject extra) throws JSONException {
        stamp(ch, System.currentTimeMillis());
        JSONObject more = extra != null ? extra : new JSONObject();
        if (ch.has("meter") && !more.has("meter")) more.put("meter", copy(ch.getJSONObject("meter")));
        if (ch.has("switch_color") && !more.has("switch_color")) more.put("switch_color", copy(ch.getJSONObject("switch_color")));
        if (ch.has("zigbee_switch_color") && !more.has("zigbee_switch_color")) more.put("zigbee_switch_color", ch.optLong("zigbee_switch_color"));
        if (ch.has("Dim_ON_Value")) more.put("Dim_ON_Value", ch.optInt("Dim_ON_Value"));
        event(code, dev.optInt("uid"), ch.optInt("chid"), ch.optInt("functype"), ch.optInt("basicvalue"), ch.optInt("sensorvalue"),
                ch.optInt("sensorunit"), iface.optString("home_id"), dev.optInt("battery"), more);
    }

    private void event(int code, int uid, int chid, int functype, int basic, int sensor, int unit, String home, int battery, JSONObject extra) {
        try {
            JSONObject e = extra != null ? extra : new JSONObject();
            e.put("sequence", ++sequence).put("eventCode", code).put("timeStamp", System.currentTimeMillis() / 1000L + clockOffset)
                    .put("uid", uid).put("channelID", chid).put("funcType", functype).put("basicValue", basic)
                    .put("sensorValue", sensor).put("dataUnit", unit).put("home_id", home).put("battery", battery);
            events.add(e);
            while (events.size() > EVENT_KEEP) events.remove(0);
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static void stampChannels(JSONObject dev) throws JSONException {
        JSONArray chs = dev.optJSONArray("channel");
        for (int i = 0; chs != null && i < chs.length(); i++)
            if (!chs.getJSONObject(i).has("lastbeattime")) stamp(chs.getJSONObject(i), System.currentTimeMillis());
    }

    private static void stamp(JSONObject ch, long ms) throws JSONException {
        ch.put("lastbeattime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms)));
        ch.put("lastbeattime_utc", ms);
    }

    // ---------------------------------------------------------------- cloud and weather

    /**
     * GET /web/api/getskey.json: the session key, encrypted as the app decrypts it (Base64 of AES/ECB/PKCS5,
     * key = MD5 of the shared secret); the caller sets the returned session as a cookie.
     */
    public synchronized String cloudSkey(String session) throws Exception {
        record("GET /web/api/getskey.json");
        JSONArray sessions = cloud.optJSONArray("sessions") != null ? cloud.getJSONArray("sessions") : new JSONArray();
        cloud.put("sessions", sessions.put(session));
        java.nio.charset.Charset utf8 = java.nio.charset.StandardCharsets.UTF_8;
        javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(
                java.security.MessageDigest.getInstance("MD5").digest(cloud.optString("skey_secret").getBytes(utf8)), "AES"));
        String skey = java.util.Base64.getEncoder().encodeToString(aes.doFinal(cloud.optString("skey").getBytes(utf8)));
        return new JSONObject().put("result", new JSONObject().put("skey", skey)).toString();
    }

    /** GET /web/api/getactivationkey.json: the gateway's activation key for a known session and account. */
    public synchronized String cloudActivationKey(String gwid, String user, String mashedPw, String cookie) throws JSONException {
        record("GET /web/api/getactivationkey.json gwid=" + gwid + " usernm=" + user);
        JSONObject result = new JSONObject();
        JSONArray sessions = cloud.optJSONArray("sessions");
        boolean known = false;
        for (int i = 0; sessions != null && cookie != null && i < sessions.length(); i++) known |= cookie.contains(sessions.getString(i));
        JSONObject users = cloud.optJSONObject("users");
        if (!known) {
            result.put("error", "no session");
        } else if (users != null && users.length() > 0 && !mashedPw.equals(users.optString(user, null))) {
            result.put("error", "wrong account");
        } else if ((users == null || users.length() == 0) && !mashedPw.equals(cloud.optString("skey"))) {
            result.put("error", "wrong key");
        } else {
            JSONObject keys = child(cloud, "activation_keys");
            if (!keys.has(gwid)) keys.put(gwid, Integer.toHexString((gwid + "/" + user).hashCode()).toUpperCase(Locale.US));
            result.put("activationkey", keys.getString(gwid));
        }
        return new JSONObject().put("result", result).toString();
    }

    /** GET /data/2.5/weather: the seeded weather at the asked coordinates. */
    public synchronized String weather(String lat, String lon) throws JSONException {
        record("GET /data/2.5/weather lat=" + lat + " lon=" + lon);
        // Whatever the coordinates, the reply carries the same seeded weather; only coord echoes
        // the asked lat and lon, or 0 and 0 when they are not numbers.
        JSONObject w = copy(weather);
        String name = w.optString("name");
        w.remove("name");
        JSONObject coord = new JSONObject();
        try {
            coord.put("lat", Double.parseDouble(lat)).put("lon", Double.parseDouble(lon));
        } catch (NumberFormatException e) {
            coord.put("lat", 0).put("lon", 0);
        }
        return new JSONObject().put("coord", coord).put("weather", new JSONArray().put(w)).put("name", name).toString();
    }

    // ---------------------------------------------------------------- media and camera Wi-Fi

    /** The files saved for a camera uid, or null when the uid has none and is no camera. */
    public synchronized List<String> mediaFiles(String uid) {
        JSONArray files = media.optJSONArray(uid);
        if (files == null) {
            try {
                JSONObject[] d = findDevice(Integer.parseInt(uid), null);
                if (d == null || channelOfType(d[1], 47) == null) return null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        List<String> out = new ArrayList<>();
        for (int i = 0; files != null && i < files.length(); i++) out.add(files.optString(i));
        return out;
    }

    public synchronized boolean sdCard() {
        return "1".equals(settings.optString("sdcard"));
    }

    public synchronized boolean isCamera(int uid) {
        JSONObject[] d = findDevice(uid, null);
        return d != null && channelOfType(d[1], 47) != null;
    }

    public synchronized String cameraScan() {
        StringBuilder sb = new StringBuilder("var ssid_0=\"bssid signal ssid\";var signal_0=\"bssid\";var secret_0=\"bssid\";");
        JSONArray nets = cameraWifi.optJSONArray("networks");
        for (int i = 0; nets != null && i < nets.length(); i++) {
            JSONObject n = nets.optJSONObject(i);
            int k = i + 1;
            sb.append("var ssid_").append(k).append("=\"").append(n.optString("ssid")).append("\";")
                    .append("var signal_").append(k).append("=\"").append(n.optInt("signal")).append("\";")
                    .append("var secret_").append(k).append("=\"").append(n.optString("secret")).append("\";");
        }
        return sb.toString();
    }

    public synchronized String cameraWifiAttr() {
        return "var wifissid = \"" + cameraWifi.optString("ssid") + "\";var wifikeytype=\"3\";";
    }

    public synchronized void setCameraWifi(String ssid) throws JSONException {
        cameraWifi.put("ssid", ssid);
    }

    public synchronized String gatewayName() {
        return gateway.optString("name");
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject child(JSONObject o, String key) throws JSONException {
        if (o.optJSONObject(key) == null) o.put(key, new JSONObject());
        return o.getJSONObject(key);
    }

    private static void setIndexed(JSONObject o, String key, int index, int value) throws JSONException {
        JSONArray a = o.optJSONArray(key) != null ? o.getJSONArray(key) : new JSONArray();
        while (a.length() <= index) a.put(0);
        a.put(index, value);
        o.put(key, a);
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void replaceAll(JSONObject target, JSONObject source) throws JSONException {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = target.keys(); it.hasNext(); ) keys.add(it.next());
        for (String k : keys) target.remove(k);
        merge(target, copy(source));
    }

    static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray copy(JSONArray a) {
        try {
            return new JSONArray(a.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object copyOf(Object v) {
        if (v instanceof JSONObject) return copy((JSONObject) v);
        if (v instanceof JSONArray) return copy((JSONArray) v);
        return v;
    }

    /** %XX as UTF-8 bytes; '+' stays '+' (the app encodes with Uri.encode); a broken escape is kept as it is. */
    static String percentDecode(String s) {
        if (s.indexOf('%') < 0) return s;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else {
                byte[] b = String.valueOf(ch).getBytes(java.nio.charset.StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }
}
