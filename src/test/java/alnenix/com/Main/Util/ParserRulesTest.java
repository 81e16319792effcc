/*
 * Checks how the app's parser and helper classes turn gateway replies into the shared Global_Value
 * model, without a running server. Before each test, the globals are reset and a GatewayState is
 * built from the seed file. Replies that state produces for network.cgi and control requests are
 * passed straight to ConfigJsonParser.handleResponse with the command code of the matching
 * request. Order matters: loadDevices builds interfaces and sensors first, and the configuration,
 * event and naming tests then look up Sensors by uid and channel. Other tests call ColorUtil,
 * CryptoUtil, CameraWifiInfo and the scene editor directly.
 */
package alnenix.com.Main.Util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.widget.TextView;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import alnenix.com.Main.Defined.*;
import alnenix.com.Main.MainProgram.EventProcessor;
import app.macro.SceneDetailFragment;
import app.network.HttpClient;
import app.network.NetworkManager;
import gateway.GatewayServer;
import gateway.GatewayState;

/**
 * The parsing and conversion rules the jobs rest on: the gateway stand-in's replies to the requests the
 * app sends, handed to ConfigJsonParser.handleResponse as HttpClient hands them. Follow-up requests the
 * parser sends find no gateway, so each step is the test's own.
 */
@RunWith(RobolectricTestRunner.class)
public class ParserRulesTest {
    private static final String IP = "127.0.0.1";
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt for every test. A test that needs a changed seed replaces it before loading devices.
     */
    private GatewayState gw;
    /**
     * Set only by the event test, so exit unregisters its receiver only when one was created.
     */
    private EventProcessor events;

    @Before
    public void freshApp() throws Exception {
        // what MainActivity.onCreate resets before it signs in
        Global_Value.Clear();
        Global_Value.sSensorObservable = new SensorObservable();
        // HttpClient.executor is static and outlives a test. If it was shut down, a new pool is
        // installed so replies and follow-ups can still run.
        if (HttpClient.executor.isShutdown()) {
            HttpClient.executor = Executors.newCachedThreadPool();
        }
        // The socket takes a free port and closes at the end of the block, so the host names a
        // local port with nothing listening.
        try (ServerSocket free = new ServerSocket(0)) {
            NetworkManager.host = IP + ":" + free.getLocalPort();
        }
        gw = gateway("");
    }

    @After
    public void exit() {
        if (events != null) {
            events.unregisterReceiver(ctx);
        }
    }

    /** The stand-in on the seed, with one text of it replaced when given ("a=>b"). */
    private static GatewayState gateway(String change) throws Exception {
        String seed = new String(Files.readAllBytes(Paths.get(GatewayServer.DEFAULT_SEED)), StandardCharsets.UTF_8);
        // The text before "=>" is replaced by the text after it at every place in the seed. The
        // argument must contain "=>", or the second split element is missing.
        return new GatewayState(change.isEmpty() ? seed : seed.replace(change.split("=>")[0], change.split("=>")[1]));
    }

    private void reply(String response, int cmd, int uid) {
        ConfigJsonParser.handleResponse(response, cmd, ctx, uid, "");
    }

    private String sdk(String cmd, int uid) throws Exception {
        JSONObject control = new JSONObject().put("cmd", cmd);
        // A negative uid leaves uid out. For example, sdk("get_all_device", -1) sends
        // json={"control":{"cmd":"get_all_device"}}.
        return gw.sdk("json=" + new JSONObject().put("control", uid >= 0 ? control.put("uid", uid) : control));
    }

    /** Version, interfaces and devices as the sign-in asks for them; then the sensors as cmd 202 builds them. */
    private void loadDevices() throws Exception {
        reply(gw.network("getswversion", IP), 2, -1);
        reply(sdk("getinterface", 0), 6, -1);
        // The branch follows the version parsed from the first reply. At 2 or more, one reply
        // carries every device; below 2, each interface is asked in turn with its own uid.
        if (Global_Value.GatewayVersionInt >= 2) {
            reply(sdk("get_all_device", -1), 93, -1);
        } else {
            for (Interface f : Global_Value.interfaces) {
                reply(sdk("getdevice", f.uid), 8, f.uid);
            }
        }
        // Builds Global_Value.sensors from the interfaces' devices; the tests look sensors up
        // here.
        ConfigJsonParser.updateSensors(ctx, Global_Value.interfaces, false);
    }

    /** The jsongetall reply, parsed on the parser's own thread. */
    private void loadConfig() throws Exception {
        reply(gw.network("jsongetall", IP), 0, -1);
        // Waits for schedules to appear, so the parser's background work is finished before
        // anything is checked.
        await(() -> !Global_Value.scheduleInfos.isEmpty());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Waits at most 250 × 20 ms, or 5 s. It never fails on timeout: it idles the main looper
        // anyway and leaves failure to the assertions.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    private static Sensor sensor(int uid, int chid) {
        // Returns the first sensor with this device uid and channel, or null.
        for (Sensor s : Global_Value.sensors) {
            if (s.getDevice().uid == uid && s.getChannel().chid == chid) return s;
        }
        return null;
    }

    /**
     * Channel ids in Global_Value.sensors order, so the list comparisons also check the order.
     */
    private static List<Integer> chids(int uid) {
        List<Integer> out = new ArrayList<>();
        for (Sensor s : Global_Value.sensors) {
            if (s.getDevice().uid == uid) out.add(s.getChannel().chid);
        }
        return out;
    }

    @Test
    public void allDevicesGoToTheirInterfaceByHomeIdAndEachFunctionalChannelIsASensor() throws Exception {
        loadDevices();
        assertEquals(2, Global_Value.GatewayVersionInt);
        assertEquals(255, Global_Value.lowBatteryVal);
        Interface zigbee = Global_Value.interfaces.get(3);
        assertEquals("ZB00A1B2", zigbee.devices.get(0).home_id);
        assertEquals(2, zigbee.devices.size());
        // The home id decides the interface: the second interface gets no devices, and the
        // ZB00A1B2 devices go to the fourth.
        assertEquals(0, Global_Value.interfaces.get(1).devices.size());
        // PAN26: channel 0 has no function; channel 7 (a curtain) is listed on this version
        assertEquals(List.of(1, 2, 5, 6, 7), chids(268));
        assertEquals(42, sensor(262, 0).getChannel().functype);
    }

    @Test
    public void anOlderGatewayIsAskedPerInterfaceAndHidesPan26CurtainSevenAndReadsType42AsSunrise() throws Exception {
        // With version 1.9, GatewayVersionInt falls below 2, so devices are fetched per interface
        // and carry an empty home id.
        gw = gateway("\"swversion\": \"2.1\"=>\"swversion\": \"1.9\"");
        loadDevices();
        assertEquals(238, Global_Value.lowBatteryVal);
        assertEquals(20, Global_Value.interfaces.get(0).devices.size());
        assertEquals("", Global_Value.interfaces.get(0).devices.get(0).home_id);
        assertEquals(List.of(1, 2, 5, 6), chids(268));
        assertEquals(Sensor.SunRise, sensor(262, 0).getChannel().functype);
    }

    private static String comp(int dev, String home, long value) {
        // One scene comp on channel 0. For example, comp(999, "E1A2B3C4", 0) names a device uid
        // with no sensor.
        return "{\"target\":{\"dev\":" + dev + ",\"ch\":0,\"home_id\":\"" + home + "\"},\"value\":" + value + "}";
    }

    private static <T> T titled(List<T> list, String title) throws Exception {
        for (T t : list) {
            // Reads the public title field by reflection. A type without one throws; no match
            // gives null.
            if (title.equals(t.getClass().getField("title").get(t))) return t;
        }
        return null;
    }

    @Test
    public void jsongetallPutsTheSensorsInRoomsAndScenesAndRenumbersADuplicateSceneId() throws Exception {
        loadDevices();
        // The Porch comp value is (0x00FF00 << 8) | 50 = 0xFF0000 | 0x32 = 16711730. Porch's ID 1
        // is the same as the seed's Evening scene's.
        gw.network("jsonsetall={\"scenes\":[{\"title\":\"Porch\",\"ID\":1,\"comps\":[" + comp(1281, "ZB00A1B2", (0x00FF00L << 8) | 50)
                + "," + comp(999, "E1A2B3C4", 0) + "]}]}", IP);
        loadConfig();
        RoomInfo room = Global_Value.roomInfos.get(0);
        assertEquals(4, room.sensors.size());
        assertSame(sensor(1281, 0), room.sensors.get(3));
        SceneInfo evening = titled(Global_Value.sceneInfos, "Evening"), porch = titled(Global_Value.sceneInfos, "Porch");
        assertSame(sensor(260, 0).getChannel(), evening.sensorComps.get(1).sensor.getChannel());
        assertEquals(40, evening.sensorComps.get(1).getValue());
        // Evening keeps ID 1 and the incoming Porch is moved to 2, so no two scenes share an id.
        assertEquals(1, evening.ID);
        assertEquals(2, porch.ID);
        // a colour comp packs the colour above its dim byte
        assertEquals(50, porch.sensorComps.get(0).getValue());
        assertEquals(0x00FF00L, porch.sensorComps.get(0).getZigbee_switch_color());
        // a comp whose device is gone stays, with its ids (nothing is deleted here)
        assertEquals(999, porch.sensorComps.get(1).sensor.getDevice().uid);
    }

    @Test
    public void macrosBindTheirTriggerSensorsAndOnlyTheSchedulesOfExistingMacrosStay() throws Exception {
        loadDevices();
        // Three schedules: one for the new macro, one naming a missing macro, and one naming no
        // macro. Only schedules whose macro exists are kept.
        gw.network("jsonsetall={\"macros\":[{\"title\":\"Wake_Up\",\"scene\":{\"title\":\"\",\"comps\":[]},\"triggers\":[]}],"
                + "\"schedules\":[{\"title\":\"!@_date_Wake_Up\",\"macro\":\"Wake_Up\"},{\"title\":\"!@_mix_Gone\",\"macro\":\"Gone\"},"
                + "{\"title\":\"Plain\"}]}", IP);
        loadConfig();
        MacroInfo night = titled(Global_Value.macroInfos, "Night Alarm");
        assertSame(sensor(266, 0), night.triggers.get(0).getSensor());
        assertEquals(3, night.sceneInfo.sensorComps.get(0).getValue());
        List<String> kept = new ArrayList<>();
        for (ScheduleInfo s : Global_Value.scheduleInfos) kept.add(s.title);
        // The seed's Night Alarm schedule comes first, and the kept schedule is linked to that
        // exact MacroInfo object.
        assertEquals(List.of("!@_mix_Night Alarm", "!@_date_Wake_Up"), kept);
        assertSame(night, Global_Value.scheduleInfos.get(0).macroInfo);
    }

    @Test
    public void eventRepliesSetTheChannelsOnceAndColourByRadio() throws Exception {
        loadDevices();
        // Created before the events are read and unregistered in exit, so its receiver does not
        // leak into later tests.
        events = new EventProcessor(ctx);
        // Three changes: a level of 40 on uid 260, a radio colour of 65280 on uid 1281, and a
        // colour on uid 275 whose components include 200.
        gw.report(260, 0, 40, 0);
        gw.sdk("json={\"control\":{\"cmd\":\"zigbee_switch_color_set\",\"uid\":1281,\"chid\":0,\"val\":65280}}");
        gw.sdk("json={\"control\":{\"cmd\":\"switch_color_set\",\"uid\":275,\"chid\":0,\"val\":[1,2,200]}}");
        // Asks for events after sequence 1; the three changes above give sequences up to 3.
        String batch = gw.network("jsongetevent=1", IP);
        reply(batch, 12, -1);
        ShadowLooper.idleMainLooper();
        assertEquals(3, Global_Value.currentSeq);
        assertEquals(40, sensor(260, 0).getChannel().basicvalue);
        assertEquals(65280, sensor(1281, 0).getChannel().zigbee_switch_color);
        assertEquals(200, sensor(275, 0).getChannel().switchColor.comp_values.get(2).value);
        // A colour set on uid 275 fills its component list and leaves the other radio's packed
        // colour at 0.
        assertEquals(0, sensor(275, 0).getChannel().zigbee_switch_color);
        // the same batch again is not applied twice
        sensor(260, 0).getChannel().basicvalue = 0;
        reply(batch, 12, -1);
        ShadowLooper.idleMainLooper();
        assertEquals(0, sensor(260, 0).getChannel().basicvalue);
    }

    @Test
    public void aFanEventIsLoggedUnderTheTilesName() throws Exception {
        loadDevices();
        String[] names = {"Auto/Auto Low", "Low", "Auto High", "High"};
        for (int code = 0; code < names.length; code++) {
            // Only the fan code varies; the name must match the tile's label for codes 0 to 3.
            Event fan = new Event(0, 291, 1, Sensor.ThermostatFan, 0, code, 0, 0, 0, null, null, 0, "", 0, 0, 0);
            assertEquals(names[code], Sensor.getValue(ctx, sensor(291, 1), fan));
        }
    }

    @Test
    public void colourIsPackedAsRgbAndReadBackWithoutTheBitsAbove() {
        // Packing: 255 << 16 | 128 << 8 | 1 = 0xFF0000 + 0x8000 + 0x01 = 0xFF8001.
        assertEquals(0xFF8001L, ColorUtil.rgbToZigbeeColor(255, 128, 1));
        // 0x3FF8001 has bits above the 24 colour bits set. Reading back must mask them off and
        // still give 255, 128, 1.
        assertArrayEquals(new int[]{255, 128, 1}, ColorUtil.toRgb(0x3FF8001L));
    }

    @Test
    public void theCloudSessionKeyDecryptsWithTheAppsKey() throws Exception {
        // The session key comes out of the cloud reply's result object for session "s1", and is
        // decrypted with the app's key.
        String skey = new JSONObject(gw.cloudSkey("s1")).getJSONObject("result").getString("skey");
        assertEquals("skey-stand-in", CryptoUtil.decrypt("111111", skey));
    }

    @Test
    public void aThirtyTwoByteSsidFillsItsFieldAndTheFourBytesAfterAreRead() {
        // Thirty-six bytes: thirty-two SSID bytes with no terminator, then the encryption bytes
        // and a signal byte. The last byte stays 0.
        byte[] raw = new byte[36];
        byte[] ssid = "ABCDEFGHIJKLMNOPQRSTUVWXYZ012345".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(ssid, 0, raw, 0, 32);
        raw[32] = 1;
        raw[33] = 6;
        // (byte) 200 is stored as -56, so a signal of 200 shows the byte is read unsigned.
        raw[34] = (byte) 200;
        CameraWifiInfo info = new CameraWifiInfo(raw);
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZ012345", info.getSsid());
        assertEquals("WPA2 AES", info.getEnctypeString());
        assertEquals(200, info.getSignal());
    }

    @Test
    public void theRemotesKeysAreNamedByTheSceneEditor() {
        TextView text = new TextView(ctx);
        // The fragment is never attached; setRemoteKeyText writes the key's name into the given
        // TextView.
        SceneDetailFragment editor = new SceneDetailFragment();
        int[] keys = {RemoteKey.POWER, RemoteKey.CH_DOWN, RemoteKey.VOL_UP, RemoteKey.ENTER, RemoteKey.REW, RemoteKey.FF,
                RemoteKey.HDMI1, RemoteKey.HDMI4, RemoteKey.DIGIT_ZERO, RemoteKey.DIGIT_NINE, RemoteKey.MUTE, RemoteKey.TV_VCR};
        String[] names = {"power", "ch_down", "vol_up", "enter", "rewind", "fast forward", "HDMI1", "HDMI4", "0", "9", "mute", "TV VCR"};
        for (int i = 0; i < keys.length; i++) {
            editor.setRemoteKeyText(text, keys[i]);
            assertEquals(names[i], text.getText().toString());
        }
    }
}
