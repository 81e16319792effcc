/*
 * Builds every request the app sends to the home gateway and to a few outside HTTP services, and
 * hands each one to a sender along with an integer cmd tag, and often a uid, that the reply
 * handlers use to tell replies apart. Gateway requests target the static host in one of two forms:
 * query words on network.cgi, or sdk.cgi requests whose json parameter holds a {"control":{...}}
 * object with a cmd string, a device uid and extra fields. Most requests go through the shared
 * HttpClient via fetchUrl or sendCgiRequest. sendHttpRequest, fetchAsync and downloadBitmap
 * instead run on the shared cached thread pool and pass the reply text to ConfigJsonParser, or the
 * decoded bitmap to a callback. setHost must run before any gateway call. For the cloud log-in,
 * requestSKey must come before requestActivationKey so that the cookie it stores can be sent back.
 */
package app.network;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import android.support.v4.content.LocalBroadcastManager;

import app.macro.SettingFragment;
import app.sensor.ui.OnvifFragment;

import alnenix.com.Main.Defined.Channel;
import alnenix.com.Main.Defined.Device;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.Util.ColorUtil;
import alnenix.com.Main.Util.ConfigJsonParser;
import alnenix.com.Main.Util.GatewayTask;
import alnenix.com.Main.Util.HomeUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {

    public static String host;

    /**
     * Page name for the query-word style of gateway settings. Some methods write "network.cgi"
     * literally instead; both forms build exactly the same URL, so a change here does not reach
     * those methods.
     */
    private static String cgiPage = "network.cgi";

    /**
     * Shared cached pool that runs sendHttpRequest, fetchAsync, downloadBitmap,
     * checkInternetConnection and runInBackground. It creates a thread for each task that finds no
     * idle one, so tasks submitted one after another run concurrently and can finish in any order.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    // HELPER CLASS

    private static HttpClient helper = new HttpClient();

    /**
     * Running number used only in log lines, so that a request's "URL: (n)" entry can be paired
     * with its "Response: ...(n)" entry. Requests tagged 12 are not counted, and in fetchAsync
     * neither are requests tagged 255.
     */
    private static int requestCounter = 0;

    /**
     * Together with password, forms the "user:password" pair that fetchAsync and downloadBitmap
     * send as HTTP Basic authorisation. Both fields are read inside the pool task when it runs, so
     * a change made after queuing still applies. Unset fields are sent as the text "null".
     */
    public static String username;
    public static String password;

    public static String userInfo = "";
    public static String userNote = "";

    /** The gateway's Zenvivio and TUTK UIDs read by the setup wizard (cmd 256); the login screen fills them in. */
    public static String ssidName = "";
    public static String ssidPassword = "";
    /** The same ids under other names; cmd 256 fills ssidPassword and ssidName. */
    public static String tutkUuid = "";
    public static String zenvivioUuid = "";

    /**
     * Session cookie taken from the set-cookie header of a cmd 79 reply and sent back only on cmd
     * 80 requests. It stays null until such a reply arrives, and cmd 80 requests sent before then
     * go without a cookie.
     */
    private static String cookie;

    /**
     * Asks the gateway for its socket port. The reply is told apart from others by cmd 98, next to
     * requestSocketAddr, which uses cmd 97.
     */
    public static void requestSocketPort(Context context) {
        sendCgiRequest(context, "http://" + host + "/" + "network.cgi?" + "getsocketport", 98);
    }

    /**
     * Reads the station password with getstapwd; the reply is routed by cmd 274. The Log.e call
     * prints the full request URL.
     */
    public static void requestStaPassword(Context context) {
        String url = "http://" + host + "/" + "network.cgi";
        try {
            url += "?getstapwd";
            Log.e("url", url);
            sendCgiRequest(context, url, 274);//getstapwd

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads whether the astronomical clock is enabled, under cmd 90. setEnableAstClock writes the
     * same setting with enableastclock and tags its reply 100 instead.
     */
    public static void requestEnableAstClock(Context context) {
        String url = "http://" + host + "/" + "network.cgi";
        try {
            url += "?getenableastclock";
            sendCgiRequest(context, url, 90);//getenableastclock
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends two separate requests, sunrise tagged 240 and then sunset tagged 241, so that each
     * reply can be stored on its own.
     */
    public static void requestSunTimes(Context context) {
        String url = "http://" + host + "/" + "network.cgi";
        try {
            url += "?get_sunrise_time";
            sendCgiRequest(context, url, 240);
            // url has to be rebuilt from scratch here. Appending to the sunrise URL would add a
            // second '?' and merge both query words into one wrong request.
            url = "http://" + host + "/" + "network.cgi";
            url += "?get_sunset_time";
            sendCgiRequest(context, url, 241);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the TUTK uuid from the gateway; the reply is tagged 86.
     */
    public static void requestTutkUuid(Context context) {
        String url = "http://" + host + "/" + "network.cgi";
        try {
            url += "?getTUTKuuid";
            sendCgiRequest(context, url, 86);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Time zone query tagged 15. requestNtpAndTimezone sends the same query with the same tag, so
     * both calls reach the same reply handling.
     */
    public static void requestTimezone(Context context) {
        try {
            sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "gettimezone", 15);
        } catch (Exception e) {
            Log.e("Network Manager", "Exception: " + e.getMessage());
        }
    }

    /**
     * Asks for the current weather at Global_Value.latitude and Global_Value.longitude. It goes
     * through sendHttpRequest rather than the gateway client, and the reply is handled as cmd 228.
     * The service host can be replaced through the smarthome.weather.host system property.
     */
    public static void requestWeather(Context context) {
        String tmp = "";
        tmp = "http://" + System.getProperty("smarthome.weather.host", "api.openweathermap.org") + "/data/2.5/weather?lat="+ Global_Value.latitude+"&lon="+Global_Value.longitude+"&appid=YOUR_OPENWEATHERMAP_APP_ID";
        sendHttpRequest(context, tmp, 228, -1);
    }


    /**
     * Wi-Fi mode query, tagged 16. requestGatewaySettings sends it first among its requests.
     */
    public static void requestWifiMode(Context context) {
        try {
            sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "getwifimode", 16);
        } catch (Exception e) {
            Log.e("Network Manager", "Exception: " + e.getMessage());
        }
    }

    /**
     * Stores the start times in Global_Value and posts a speed-test message before jsongetupdate
     * leaves, so that those times mark the start of this request. The reply is tagged 250.
     * requestFirmwareUpdateRefresh sends the same query tagged 256 without any timing, and
     * refreshUpdate tags it 251 and records times but posts no message.
     */
    public static void requestFirmwareUpdate(Context context) {
        Global_Value.getdataTime_start = System.currentTimeMillis();
        Global_Value.getswversionRequestTime_start = System.currentTimeMillis();
        HomeUtils.sendSpeedTestMessage(context,"jsongetupdate");
        sendCgiRequest(context, "http://" + host + "/" + "network.cgi?" + "jsongetupdate", 250);
    }

    /**
     * Sends the same jsongetupdate query as requestFirmwareUpdate, but tagged 256 and with no
     * start time recorded.
     */
    public static void requestFirmwareUpdateRefresh(Context context) {
        sendCgiRequest(context, "http://" + host + "/" + "network.cgi?" + "jsongetupdate", 256);
    }


    /**
     * Records the user-data start time and posts a speed-test message, then sends jsongetuserdata
     * tagged 40. setUserData writes the same data with jsonsetuserdata and tag 39.
     */
    public static void requestUserData(Context context) {
        Global_Value.userdataRequestTime_start = System.currentTimeMillis();
        HomeUtils.sendSpeedTestMessage(context,"jsongetuserdata");
        try {
            sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "jsongetuserdata", 40);
        } catch (Exception e) {
            Log.e("Network Manager", "Exception: " + e.getMessage());
        }
    }

    /**
     * Sends the reboot query tagged 18. restoreAppConfig (20) and backupAppConfig (19) send their
     * single query words in the same way.
     */
    public static void reboot(Context context) {
        try {
            sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "reboot", 18);
        } catch (Exception e) {
            Log.e("Network Manager", "Exception: " + e.getMessage());
        }
    }

    public static void restoreAppConfig(Context context) {
        try {
            sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "restoreappconfig", 20);
        } catch (Exception e) {
            Log.e("Network Manager", "Exception: " + e.getMessage());
        }
    }

    /**
     * Runs a new GatewayTask on a pool thread instead of the caller's thread. Any exception it
     * throws is only printed, so the caller gets no sign of failure and the method returns at
     * once.
     */
    public static void runInBackground(final Context context){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                GatewayTask gTask = new GatewayTask();
                try {
                    gTask.execute(context);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Tests internet reachability on a pool thread by opening a TCP connection with a 1500 ms
     * timeout. It stores the result in Global_Value.isNetworkAvailable and broadcasts the outcome.
     * The method returns before the probe ends, so the flag still holds the previous result right
     * after the call.
     */
    public static void checkInternetConnection(final Context context){
        // A one-element array, because the anonymous Runnable can only capture effectively final
        // locals. It starts false, so any connect failure counts as unreachable.
        final boolean[] reachable = {false};
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket sock = new Socket();
                    String[] probe = System.getProperty("smarthome.internet.host", "8.8.8.8:53").split(":");
                    SocketAddress socketAddress = new InetSocketAddress(probe[0], Integer.parseInt(probe[1]));
                    sock.connect(socketAddress, 1500);
                    sock.close();
                    reachable[0] = true;
                } catch (IOException e) {
                    // Only IOException lands here, which covers refused, unreachable and timed-out
                    // connections; reachable then stays false.
                    e.printStackTrace();
                }

                Global_Value.isNetworkAvailable = reachable[0];
                // When the probe fails, two local broadcasts go out: cmd 275 to the "MainActivity"
                // action and the string cmd "EZVIZ_LOGIN" to SettingFragment.ACTION_NAME.
                // LocalBroadcastManager delivers them only to receivers inside this app.
                if (!reachable[0]) {
                    Bundle data = new Bundle();
                    data.putInt("cmd", 275);
                    Intent intent = new Intent("MainActivity");
                    intent.putExtras(data);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    Bundle data2 = new Bundle();
                    data2.putString("cmd", "EZVIZ_LOGIN");
                    Intent intent2 = new Intent(SettingFragment.ACTION_NAME);
                    intent2.putExtras(data2);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
                }

                // Fires only when the probe succeeded and Global_Value.ezvizHasLogin is set, so a
                // failed probe never leads to the cmd 280 broadcast.
                if (Global_Value.ezvizHasLogin && reachable[0]) {
                    HomeUtils.sendCommandBroadcast(context, 280, "MainActivity");
                }
            }
        });
    }

    /** The gateway's host name (cmd 272, which refreshes the settings tab). */
    public static void requestHostName(Context context) {
        sendCgiRequest(context, "http://" + host + "/" + "network.cgi?" + "gethostname", 272);
    }

    /**
     * Wi-Fi list for node 768. buildUidControl yields the encoded
     * {"control":{"cmd":"wslist","uid":768}}, and the reply is tagged 243 with uid 768.
     * requestWifiDiscovery does the same with wsdiscovery and tag 244.
     */
    public static void requestWifiList(Context context) {
        String params = buildUidControl("wslist", 768);
            fetchUrl(context, "http://" + host + "/" + "sdk.cgi?" + "json=" + params, 243, 768);
    }

    /**
     * Security mode query tagged 271. setSecurityMode writes this value, but uses this page only
     * on gateways of version 2 or later.
     */
    public static void requestSecurityMode(Context context) {
        sendCgiRequest(context, "http://" + host + "/" + "network.cgi?" + "get_security_mode", 271);
    }

    /**
     * Sends a fixed switch-off command. uid 1280, channel 0, value 0 and home_id "PAN27" are all
     * constants, so every call targets the same node whatever the caller; the reply is tagged 264.
     */
    public static void setSwitchOff(Context context) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();

        try {
            control.put("cmd", "switch");
            control.put("uid", 1280);
            control.put("chid", 0);
            control.put("val", 0);
            control.put("home_id", "PAN27");
            json.put("control", control);

            // Uri.encode percent-encodes the whole JSON text, braces and quotes included, so it
            // travels as a single query value after "json=".
            String params = "json=" + Uri.encode(json.toString());
            String url = "http://" + host + "/" + "sdk.cgi?" + params;

            fetchUrl(context, url, 264, -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends resethw to uid 256 with value 0; the reply is tagged 215.
     */
    public static void resetHardware(Context context) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();

        try {
            control.put("cmd", "resethw");
            control.put("uid", 256);
            control.put("val", 0);
            json.put("control", control);

            String params = "json=" + Uri.encode(json.toString());
            String url = "http://" + host + "/" + "sdk.cgi?" + params;

            fetchUrl(context, url, 215, -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as requestWifiList, with wsdiscovery instead of wslist and tag 244, still
     * addressed to node 768.
     */
    public static void requestWifiDiscovery(Context context) {
        String params = buildUidControl("wsdiscovery", 768);

        fetchUrl(context, "http://" + host + "/" + "sdk.cgi?" + "json=" + params, 244, 768);
    }

    /**
     * Builds {"control":{"cmd":cmd,"uid":uid}} and returns it percent-encoded, ready to follow
     * "json=". A negative uid leaves the uid key out: getAllDevices passes -1 and gets just
     * {"control":{"cmd":"get_all_device"}}, while getInterface passes 0 and keeps "uid":0.
     */
    private static String buildUidControl(String cmd, int uid) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();

        try {
            control.put("cmd", cmd);
            if (uid >= 0) control.put("uid", uid);
            json.put("control", control);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also reached after a JSON error, which is only printed; whatever had been built is still
        // encoded and returned.
        return Uri.encode(json.toString());
    }

    /**
     * Like buildUidControl, but uid and chid are always written, negative or not. getSunriseTime
     * and getSunsetTime use it with uid 256.
     */
    private static String buildChannelControl(String cmd, int uid, int chid) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();

        try {
            control.put("cmd", cmd);
            control.put("uid", uid);
            control.put("chid", chid);
            json.put("control", control);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Uri.encode(json.toString());
    }

    /**
     * home_id is always written, even when empty, while uid follows the same rule as in
     * buildUidControl: a negative uid leaves the key out.
     */
    private static String buildHomeControl(String cmd, int uid, String homeId) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();

        try {
            control.put("cmd", cmd);
            if (uid >= 0) control.put("uid", uid);
            control.put("home_id", homeId);
            json.put("control", control);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Uri.encode(json.toString());
    }

    /**
     * Fetches one entry of the /media/mmcblk0p1/DICM folder by index through fetchAsync with cmd
     * 248 and uid 768; index 3 asks for ".../DICM/3". The parsed reply goes to callback, not to a
     * broadcast.
     */
    public static void fetchMediaFile(int index, OnvifFragment.Callback callback){
        String base = "http://" + host + "/media/mmcblk0p1/DICM";
        fetchAsync(base+ "/" +index, 248, 768, callback);
    }


    /**
     * backupappconfig query tagged 19, the counterpart of restoreAppConfig's 20.
     */
    public static void backupAppConfig(Context context) {
        try {
            sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "backupappconfig", 19);
        } catch (Exception e) {
            Log.e("Network Manager", "Exception: " + e.getMessage());
        }
    }

    /**
     * Longitude and latitude go as two requests, both tagged 100, so their replies cannot be told
     * apart by tag. The floats appear in Java's default text form, for example 121.5f becomes
     * "121.5".
     */
    public static void setAstClockLocation(Context context, float longitude, float latitude) {
        String url = "http://" + host + "/" + "network.cgi";
        try {
            url += "?setastclock_lon=" + longitude;
            sendCgiRequest(context, url, 100);
            // The URL is rebuilt before the second request so that it carries only the latitude.
            url = "http://" + host + "/" + "network.cgi";
            url += "?setastclock_lat=" + latitude;
            sendCgiRequest(context, url, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends savedata for the given uid; the reply is tagged 21. Here the JSON text goes into the
     * URL without percent-encoding, unlike the methods that pass it through Uri.encode.
     */
    public static void saveData(Context context, int uid) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();

        try {
            control.put("cmd", "savedata");
            control.put("uid", uid);
            json.put("control", control);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            sendCgiRequest(context, "http://" + host + "/" + "sdk.cgi?json=" + json.toString(), 21);
        } catch (Exception e) {
            Log.e("Network Manager", "Exception: " + e.getMessage());
        }
    }


    /**
     * Sends usercodeget for userId on device uid. uid is also passed to fetchUrl, so the cmd 208
     * reply is tied to that device. removeUserCode (210) and putUserCode (209) follow the same
     * pattern.
     */
    public static void requestUserCodeGet(Context context, int uid, int userId) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();

        try {
            control.put("cmd", "usercodeget");
            control.put("uid", uid);
            control.put("userID", userId);
            json.put("control", control);

            String params = "json=" + Uri.encode(json.toString());
            String url = "http://" + host + "/" + "sdk.cgi?" + params;

            fetchUrl(context, url, 208, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends Setcontroltype for one channel of uid; the reply is tagged 100 with no uid.
     * setFunctionType has the same shape but uses Setfunctiontype.
     */
    public static void setControlType(Context context, int uid, int chid, int val) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();

        try {
            control.put("cmd", "Setcontroltype");
            control.put("uid", uid);
            control.put("chid", chid);
            control.put("val", val);
            json.put("control", control);

            String params = "json=" + Uri.encode(json.toString());
            String url = "http://" + host + "/" + "sdk.cgi?" + params;

            fetchUrl(context, url, 100, -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends getconfig for one key, packed as a one-element datas array. chid is added only when
     * functype is 35; for any other type the request addresses the whole device. The reply is
     * tagged 37, the same tag that sendChannelCommand uses for commands other than setconfig.
     */
    public static void requestConfig(Context context, int functype, int uid, int chid, String key) {
        String url = "http://" + host + "/" + "sdk.cgi";
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "getconfig");
            control.put("uid", uid);
            if (functype == 35) {
                control.put("chid", chid);
            }
            JSONArray datas = new JSONArray();
            JSONObject setconfig = new JSONObject();
            setconfig.put("key", key);
            datas.put(setconfig);
            control.put("datas", datas);
            json.put("control", control);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The random rand value makes each URL unique, so two identical commands never share a
        // URL. Math.abs keeps it non-negative except when nextInt returns Integer.MIN_VALUE, whose
        // absolute value is itself.
        url += "?json=" + json.toString() + "&rand=" + Math.abs(new Random().nextInt());
        fetchUrl(context, url, 37, -1);
    }

    /**
     * Splits on gateway version. Below 2, it sends an sdk.cgi zwnosecure command with uid, the
     * mode as val and home_id when that is non-empty. From 2 on, it sends set_security_mode=mode
     * on network.cgi, and uid and home_id are not used. Both replies are tagged 24.
     */
    public static void setSecurityMode(Context context, int uid, int mode, String home_id) {
        if (Global_Value.GatewayVersionInt < 2) {
            JSONObject json = new JSONObject();
            JSONObject control = new JSONObject();
            try {
                control.put("cmd", "zwnosecure");
                control.put("uid", uid);
                control.put("val", mode);
                // home_id must be non-null because equals is called on it; an empty string leaves
                // the key out.
                if (!home_id.equals("")) {
                    control.put("home_id", home_id);
                }
                json.put("control", control);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                sendCgiRequest(context, "http://" + host + "/" + "sdk.cgi?json=" + json.toString(), 24);
            } catch (Exception e) {
                Log.e("Network Manager", "Exception: " + e.getMessage());
            }
        } else {
            sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "set_security_mode=" + mode, 24);
        }
    }

    /**
     * Sends zigbee_cmd to uid on home_id with a fixed ten-value val array and no zigbee_payload;
     * the reply is tagged 221.
     */
    public static void sendZigbeeDefault(Context context, int uid, String home_id) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "zigbee_cmd");
            control.put("uid", uid);
            control.put("home_id", home_id);
            JSONArray val = new JSONArray();
            val.put(0x01);
            val.put(0x0104);
            val.put(0x0101);
            val.put(0x01);
            val.put(0x01);
            val.put(0x1d00);
            val.put(0x08);
            val.put(0x01);
            val.put(0x00);
            val.put(0xffff);
            control.put("val", val);
            json.put("control", control);

            String params = "json=" + Uri.encode(json.toString());

            String url_cmd = "http://" + host + "/sdk.cgi?" + params;
            fetchUrl(context, url_cmd, 221, -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same command shape as sendZigbeeDefault, with its own fixed val array plus a zigbee_payload
     * built from btn_id; the reply is also tagged 221.
     */
    public static void sendZigbeePayload(Context context, int uid, String home_id, int btn_id) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "zigbee_cmd");
            control.put("uid", uid);
            control.put("home_id", home_id);
            JSONArray val = new JSONArray();
            val.put(0x01);
            val.put(0x0104);
            val.put(0x0101);
            val.put(0x01);
            val.put(0x01);
            val.put(0x1d00);
            val.put(0x07);
            val.put(0x01);
            val.put(0x00);
            val.put(0xffff);
            control.put("val", val);
            // btn_id is turned into hex, padded to two digits and upper-cased, then "0001" is
            // appended. btn_id 10 gives "a", then "0A", then "0A0001". Values above 255 keep all
            // their digits: 256 gives "1000001".
            String button_id = Integer.toHexString(btn_id);
            if (button_id.length() < 2) {
                button_id = "0"+button_id;
            }
            control.put("zigbee_payload", button_id.toUpperCase() + "0001");
            json.put("control", control);

            String params = "json=" + Uri.encode(json.toString());
            String url = "http://" + host + "/sdk.cgi?" + params;
            fetchUrl(context, url, 221, -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The six code digits go, in order, as the val array, so 1,2,3,4,5,6 becomes [1,2,3,4,5,6].
     * The digits are not range-checked. The reply is tagged 214, the same as setUserCodeList.
     */
    public static void setUserCode(Context context, int uid, String home_id,int dig1, int dig2, int dig3, int dig4, int dig5, int dig6) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "user_code_set");
            JSONArray code = new JSONArray();
            code.put(dig1);
            code.put(dig2);
            code.put(dig3);
            code.put(dig4);
            code.put(dig5);
            code.put(dig6);
            control.put("val", code);
            control.put("uid", uid);
            control.put("home_id", home_id);
            json.put("control", control);

            String params = "json=" + Uri.encode(json.toString());

            String url = "http://" + host + "/sdk.cgi?" + params;
            fetchUrl(context, url, 214, -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a zigbee_cmd with its own fixed val array and a payload made from type, btn_id and
     * val; the reply is tagged 221.
     */
    public static void sendZigbeeCommand(Context context, int uid, String home_id, int type, int btn_id, String val) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "zigbee_cmd");
            control.put("uid", uid);
            control.put("home_id", home_id);
            JSONArray value = new JSONArray();
            value.put(0x01);
            value.put(0x0104);
            value.put(0x0101);
            value.put(0x01);
            value.put(0x01);
            value.put(0x1d00);
            value.put(0x05);
            value.put(0x01);
            value.put(0x00);
            value.put(0xffff);
            control.put("val", value);

            String button_id = Integer.toHexString(type);
            if (button_id.length() < 2) {
                button_id = "0"+button_id;
            }
            String btn = button_id.toUpperCase();
            // The payload is type as two-digit upper-case hex, then "0001000", then btn_id in
            // lower-case hex without padding, then val as given. Type 3, btn_id 2 and val "01"
            // give "03"+"0001000"+"2"+"01" = "030001000201". A btn_id of 16 or more gives two hex
            // digits and makes the payload one character longer.
            btn = btn + "0001000" + Integer.toHexString(btn_id) + val;
            control.put("zigbee_payload", btn);
            json.put("control", control);

            String params = "json=" + Uri.encode(json.toString());
            String url = "http://" + host + "/sdk.cgi?" + params;
            fetchUrl(context, url, 221, -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * val is nodeId, then cmdId, then the values in list order: nodeId 5, cmdId 1 and values [7,8]
     * give [5,1,7,8]. An empty list sends only the first two entries, and values must not be null.
     */
    public static void setUserCodeList(Context context, int uid, String home_id, int nodeId, int cmdId, ArrayList<Integer> values) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "user_code_set");
            JSONArray vals = new JSONArray();
            vals.put(nodeId);
            vals.put(cmdId);
            for (int i = 0; i < values.size(); i++) {
                vals.put(values.get(i));
            }
            control.put("val", vals);
            control.put("uid", uid);
            control.put("home_id", home_id);
            json.put("control", control);

            String params = "json=" + Uri.encode(json.toString());
            String url = "http://" + host + "/sdk.cgi?" + params;
            fetchUrl(context, url, 214, -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the include command; home_id and dsk are added only when non-empty, and both must be
     * non-null because equals is called on them. The JSON goes into the URL unencoded, and the
     * reply is tagged 22.
     */
    public static void includeDevice(Context context, int uid, String home_id, String dsk) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "include");
            control.put("uid", uid);
            if (!home_id.equals("")) {
                control.put("home_id", home_id);
            }
            if (!dsk.equals("")) {
                control.put("dsk", dsk);
            }
            json.put("control", control);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            sendCgiRequest(context, "http://" + host + "/" + "sdk.cgi?json=" + json.toString(), 22);
        } catch (Exception e) {
            Log.e("Network Manager", "Exception: " + e.getMessage());
        }
    }

    /**
     * Reads one association group of device with getassociate, tagged 42 with the device uid so
     * that the reply is matched to it.
     */
    public static void requestAssociation(Context context, Device device, int group) {
        String url = "http://" + host + "/" + "sdk.cgi";
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "getassociate");
            control.put("uid", device.uid);
            control.put("associategroup", group);
            json.put("control", control);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url += "?json=" + json.toString() + "&rand=" + Math.abs(new Random().nextInt());
        fetchUrl(context, url, 42, device.uid);
    }

    /**
     * Sends removeassociate with the member uid under the assciateuid key; the reply is tagged 100
     * with device.uid.
     */
    public static void removeAssociation(Context context, Device device, int group, int assoc_uid) {
        String url = "http://" + host + "/" + "sdk.cgi";
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "removeassociate");
            control.put("uid", device.uid);
            control.put("associategroup", group);
            control.put("assciateuid", assoc_uid);
            json.put("control", control);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url += "?json=" + json.toString() + "&rand=" + Math.abs(new Random().nextInt());
        fetchUrl(context, url, 100, device.uid);
    }

    /**
     * Channel form of removeAssociation: same keys plus chid, sent as mutichremoveassociate.
     */
    public static void removeChannelAssociation(Context context, Device device, int group, int assoc_uid, int chid) {
        String url = "http://" + host + "/" + "sdk.cgi";
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "mutichremoveassociate");
            control.put("uid", device.uid);
            control.put("associategroup", group);
            control.put("assciateuid", assoc_uid);
            control.put("chid", chid);
            json.put("control", control);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url += "?json=" + json.toString() + "&rand=" + Math.abs(new Random().nextInt());
        fetchUrl(context, url, 100, device.uid);
    }

    /**
     * Sends multi_channel_association_remove with val [group, 0, member node, chid], tagged 58
     * like removeAssociationDevice.
     */
    public static void removeMultiChannelAssociation(Context context, Device device, int group, int assoc_uid, int chid, String home_id) {
        String url = "http://" + host + "/" + "sdk.cgi";
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "multi_channel_association_remove");
            control.put("uid", device.uid);
            JSONArray val = new JSONArray();
            val.put(group);
            val.put(0);
            // The member node is the uid minus 256, so a member uid of 261 becomes node 5.
            val.put(assoc_uid - 256);
            val.put(chid);
            control.put("val", val);
            control.put("home_id", home_id);
            json.put("control", control);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url += "?json=" + json.toString() + "&rand=" + Math.abs(new Random().nextInt());
        fetchUrl(context, url, 58, device.uid);
    }

    /**
     * Sends association_remove with val [group, assoc_uid - 256]; group 1 and member uid 258 give
     * [1,2]. The reply is tagged 58.
     */
    public static void removeAssociationDevice(Context context, Device device, int group, int assoc_uid, String home_id) {
        String url = "http://" + host + "/" + "sdk.cgi";
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "association_remove");
            control.put("uid", device.uid);
            JSONArray val = new JSONArray();
            val.put(group);
            val.put(assoc_uid - 256);
            control.put("val", val);
            control.put("home_id", home_id);
            json.put("control", control);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url += "?json=" + json.toString() + "&rand=" + Math.abs(new Random().nextInt());
        fetchUrl(context, url, 58, device.uid);
    }

    /**
     * Reads one configuration parameter with configuration_get, tagged 54 with the device uid.
     * setConfiguration writes it and tags its reply 55.
     */
    public static void requestConfiguration(Context context, Device device, int param, String home_id) {
        String url = "http://" + host + "/" + "sdk.cgi";
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "configuration_get");
            control.put("uid", device.uid);
            JSONArray val = new JSONArray();
            val.put(param);
            control.put("val", val);
            control.put("home_id", home_id);
            json.put("control", control);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url += "?json=" + json.toString() + "&rand=" + Math.abs(new Random().nextInt());
        fetchUrl(context, url, 54, device.uid);
    }

    /**
     * Sets one channel's switch value; home_id is added only when non-empty and must be non-null.
     * The reply is tagged 100 and is not tied to a uid.
     */
    public static void setChannelSwitch(Context context, Device device, Channel channel, int val, String home_id) {
        String url = "http://" + host + "/" + "sdk.cgi";
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "switch");
            control.put("uid", device.uid);
            control.put("chid", channel.chid);
            control.put("val", val);
            if (!home_id.equals("")) {
                control.put("home_id", home_id);
            }
            json.put("control", control);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url += "?json=" + json.toString() + "&rand=" + Math.abs(new Random().nextInt());
        fetchUrl(context, url, 100, -1);
    }

    /**
     * Sends one config key on a channel. For cmd "setconfig" it also sends the value as text with
     * a size, and the reply is tagged 38. Any other cmd sends only the key and is tagged 37,
     * matching requestConfig.
     */
    public static void sendChannelCommand(Context context, Device device, Channel channel, int val, String home_id,String cmd, String key) {
        String url = "http://" + host + "/" + "sdk.cgi";
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        int payload=0;

        try{
            control.put("cmd", cmd);
            control.put("uid", device.uid);
            control.put("chid", channel.chid);
            JSONArray datas = new JSONArray();
            JSONObject setconfig = new JSONObject();
            setconfig.put("key", key);
            if(cmd.equals("setconfig")) {
                payload=38;
                setconfig.put("val", String.valueOf(val));
                // Size "1" covers values up to 255 and anything larger gets "2": val 200 gives
                // "1", val 300 gives "2". Values above 65535 still get "2".
                if(val <= 255){
                    setconfig.put("size", "1");
                } else {
                    setconfig.put("size", "2");
                }
            } else {
                payload=37;
            }
            datas.put(setconfig);
            control.put("datas", datas);
            json.put("control", control);
        } catch (JSONException e) {
                e.printStackTrace();
        }
        url += "?json=" + json.toString() + "&rand=" + Math.abs(new Random().nextInt());
        fetchUrl(context, url, payload, -1);
    }


    /**
     * Sends the channel's stored curtain_logic value with its uid, chid and home_id. The Channel
     * object must therefore hold the new setting before this is called.
     */
    public static void setCurtainLogic(Context context, Sensor sensor) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "setcurtain_logic");
            control.put("uid", sensor.getDevice().uid);
            control.put("home_id", sensor.getInterface().home_id);
            control.put("chid", sensor.getChannel().chid);
            control.put("val", sensor.getChannel().curtain_logic);
            json.put("control", control);
            String params = "json=" + Uri.encode(json.toString());

            String url_cmd = "http://" + host + "/sdk.cgi?" + params;

            fetchUrl(context, url_cmd, 100, -1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends config_pan27_curtain_time for the sensor's channel; the reply is tagged 217, the same
     * as setPan26CurtainTime.
     */
    public static void setCurtainTime(Context context, Sensor sensor, int time) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "config_pan27_curtain_time");
            control.put("uid", sensor.getDevice().uid);
            control.put("chid", sensor.getChannel().chid);
            control.put("val", time);
            control.put("home_id", sensor.getInterface().home_id);
            json.put("control", control);
            String params = "json=" + Uri.encode(json.toString());
            String url_cmd = "http://" + host + "/sdk.cgi?" + params;
            fetchUrl(context, url_cmd, 217, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * val is sent as [mode_flag, 34, high byte, low byte] of degree*10; the reply is tagged 100.
     */
    public static void setThermostatSetpoint(Context context, Sensor sensor, int mode_flag, int degree) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();

        try {
            control.put("cmd", "thermostat_setpoint_set");
            control.put("uid", sensor.getDevice().uid);
            JSONArray vals = new JSONArray();

            vals.put(mode_flag);

            // degree is sent in tenths, split into high and low byte
            int k = degree*10;

            vals.put(34); //0x22

            // Worked values: degree 25 gives 250, so the bytes are 0 and 250; degree 30 gives 300,
            // so they are 1 and 44. A negative degree yields its two's-complement bytes: -5 gives
            // -50, so 255 and 206.
            vals.put((k >> 8) & 0xff);//high byte
            vals.put(k & 0xff);//low byte
            control.put("val", vals);
            control.put("home_id", sensor.getInterface().home_id);
            json.put("control", control);

            String params = "json=" + Uri.encode(json.toString());
            String url_cmd = "http://" + host + "/" + "sdk.cgi?" + params;

            fetchUrl(context, url_cmd, 100, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends Setlastbeattime_utc with the time as val. The request goes through sendCgiWithTag with
     * cmd 270, the device uid and the interface home_id.
     */
    public static void setLastBeatTime(Context context, Sensor sensor, long last_beat_time) {
        String url = "http://" + host + "/" + "sdk.cgi";
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();

        try {
            control.put("cmd", "Setlastbeattime_utc");
            control.put("uid", sensor.getDevice().uid);
            control.put("val", last_beat_time);
            json.put("control", control);
            // '%' is removed from the JSON text, which is not otherwise encoded. If building the
            // JSON fails, url stays without a query and the request still goes out.
            url += "?json=" + json.toString().replace("%", "") ;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            helper.sendCgiWithTag(context, url, 270, sensor.getDevice().uid, sensor.getInterface().home_id);
        } catch (Exception e) {
            Log.e("Network Manager", "Exception: " + e.getMessage());
        }
    }

    /**
     * Sends setconfig with key, value and size, all as strings. chid is sent only when the
     * sensor's channel has functype 35, the same rule requestConfig uses. The reply is tagged 38.
     */
    public static void setConfig(Context context, Sensor sensor, String size, String configParam, String val) {
        String url = "http://" + host + "/" + "sdk.cgi";
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "setconfig");
            control.put("uid", sensor.getDevice().uid);
            if (sensor.getChannel().functype == 35) {
                control.put("chid", sensor.getChannel().chid);
            }
            JSONArray datas = new JSONArray();
            JSONObject setconfig = new JSONObject();
            setconfig.put("key", configParam);
            setconfig.put("val", val);
            setconfig.put("size", size);
            datas.put(setconfig);
            control.put("datas", datas);
            json.put("control", control);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url += "?json=" + json.toString() + "&rand=" + Math.abs(new Random().nextInt());
        fetchUrl(context, url, 38, -1);
    }

    /**
     * Runs a scene by id; '%' is removed before encoding, and the reply is tagged 100.
     */
    public static void doScene(Context context, String scene_id) {
        String url = "http://" + host + "/" + "network.cgi";
        try {
            scene_id=scene_id.replace("%","");
            // The second argument of Uri.encode lists characters to leave unencoded. Every
            // character of "UTF-8" is already unreserved, so this encodes exactly as
            // Uri.encode(scene_id) would.
            url += "?doscene=" + Uri.encode(scene_id, "UTF-8");
            Log.e("url", url);
            fetchUrl(context, url, 100, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends syssound for home_id; the control object has no uid, and the reply is tagged 100.
     */
    public static void setSystemSound(Context context, String home_id, int val) {
        JSONObject json2 = new JSONObject();
        JSONObject control = new JSONObject();

        try {
            control.put("cmd", "syssound");
            control.put("val", val);
            control.put("home_id", home_id);
            json2.put("control", control);
            String params = "json=" + Uri.encode(json2.toString());
            String url_cmd = "http://" + host + "/" + "sdk.cgi?" + params;
            fetchUrl(context, url_cmd, 100, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Public entry to the shared client. uid travels with cmd so that the reply handler can tell
     * which device a reply belongs to; sendCgiRequest is the same call with uid fixed at -1.
     */
    public static void fetchUrl(Context context, String url, int cmd, int uid){
        helper.sendCgi (context, url, cmd, uid);
    }

    public static void sendDeviceCommand(Context context, String cmd, int val, Device device, int functype) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", cmd);
            control.put("uid", device.uid);
            // For functype 34 the value goes as temp in tenths with unit 1, so val 22 becomes temp
            // 220. For any other functype it goes unchanged as val.
            if (functype == 34) {
                control.put("unit", 1);
                control.put("temp", val*10);
            } else {
                control.put("val", val);
            }
            json.put("control", control);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "http://" + host + "/" + "sdk.cgi";
        // Unlike most methods that add rand, this one percent-encodes the JSON before appending
        // it.
        url += "?json=" + Uri.encode(json.toString()) + "&rand=" + Math.abs(new Random().nextInt());
        fetchUrl(context, url, 100, -1);
    }

    /**
     * Runs four steps in order: user name, password, commit, then pppoeenable=1. Each step has its
     * own try, so one failing step does not stop the rest. The parameters shadow the static
     * username and password fields, which this method leaves unchanged.
     */
    public static void setPppoeCredentials(Context context, String username, String password) {
        try {
            sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "setpppoeusername=" + Uri.encode(username), 100);
        } catch (Exception e) {
            Log.e("setpppoeusername", "Exception: " + e.getMessage());
        }

        try {
            sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "setpppoepassword=" + Uri.encode(password), 100);
        } catch (Exception e) {
            Log.e("setpppoepassword", "Exception: " + e.getMessage());
        }

        try {
            String url;

            url = "http://" + host + "/" + cgiPage + "?" + "pppoecommit";
            sendCgiRequest(context, url, 100);
        } catch (Exception e) {
            Log.e("setpppoepassword", "Exception: " + e.getMessage());
        }

        try {
            String url;

            url = "http://" + host + "/" + cgiPage + "?" + "pppoeenable=1";
            sendCgiRequest(context, url, 100);
        } catch (Exception e) {
            Log.e("pppoeenable", "Exception: " + e.getMessage());
        }

    }

    /**
     * The cloud log-in: asks for the activation key of gateway gwid with the user name and the
     * key from getskey (cmd 80).
     */
    public static void login(Context context, String gwid, String usernm, String key) {
        requestActivationKey(context, gwid, usernm, key);
    }

    /**
     * Cloud activation-key request; the cloud host comes from the smarthome.cloud.host system
     * property. All three values are percent-encoded. It is sent as cmd 80, so sendHttpRequest
     * attaches the cookie from an earlier cmd 79 reply (requestSKey) and logs the URL without its
     * query.
     */
    public static void requestActivationKey(Context context, String gw_mac, String usernm, String mashedpw) {
        try {
            String addr;
            addr = "http://" + System.getProperty("smarthome.cloud.host", "cloud.example") + "/web/api/getactivationkey.json?gwid=" + Uri.encode(gw_mac) + "&usernm=" + Uri.encode(usernm) + "&mashedpw=" + Uri.encode(mashedpw);
            sendHttpRequest(context, addr, 80, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the NTP server, sync time and time zone, then commits. Gateways of version 2 or later
     * stop after the commit; older ones also get setDST and setsavingtime. The three strings are
     * inserted unencoded, so they must already be valid inside a query.
     */
    public static void setNtpAndTimezone(Context context, String ntpServer, String syncTime, String timezone, int dst, int[] saving) {
        try {
            sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "setntpserver=" + ntpServer, 100);
        } catch (Exception e) {
            Log.e("Network Manager", "setntpserver Exception: " + e.getMessage());
        }

        try {
            sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "setntpsynctime=" + syncTime, 100);
        } catch (Exception e) {
            Log.e("Network Manager", "setntpsynctime Exception: " + e.getMessage());
        }

        try {
            sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "settimezone=" + timezone, 100);
        } catch (Exception e) {
            Log.e("Network Manager", "settimezone Exception: " + e.getMessage());
        }

        try {
            // The 200 ms sleep runs on the calling thread and blocks it. If the sleep is
            // interrupted, the commit is skipped, because both sit in the same try.
            Thread.sleep(200);
            sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "ntpcommit", 100);
        } catch (Exception e) {
            Log.e("Network Manager", "ntpcommit Exception: " + e.getMessage());
        }

        // From version 2 on, DST and saving time are left out; requestNtpAndTimezone applies the
        // same cut when reading.
        if (Global_Value.GatewayVersionInt >= 2) {
            return;
        }

        try {
            sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "setDST=" + dst, 100);
        } catch (Exception e) {
            Log.e("Network Manager", "setDST Exception: " + e.getMessage());
        }

        // saving must hold at least six entries, in the order start month, start day, start hour,
        // end month, end day, end hour. With fewer entries, filling stops at the first missing
        // index and the partly filled object is still sent.
        JSONObject saving_val = new JSONObject();

        try {
            saving_val.put("startmonth", saving[0]);
            saving_val.put("startday", saving[1]);
            saving_val.put("starthour", saving[2]);
            saving_val.put("endmonth", saving[3]);
            saving_val.put("endday", saving[4]);
            saving_val.put("endhour", saving[5]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "setsavingtime=" + Uri.encode(saving_val.toString()), 100);
        } catch (Exception e) {
            Log.e("Network Manager", "setsavingtime Exception: " + e.getMessage());
        }
    }

    public static void renameJson(Context context, JSONArray val) {
        try {
            // IsDataUpdateByMe is set before the send, and HomeUtils.resetState runs afterwards
            // whether or not the send threw. '%' is stripped before encoding, and the reply is
            // tagged 53.
            Global_Value.IsDataUpdateByMe = true;
            Log.e("JsonRename", "val: " + val.toString());
            sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "jsonrename=" + Uri.encode(val.toString().replace("%",""), "UTF-8"), 53);
        } catch (Exception e) {
            Log.e("Network Manager", "Exception: " + e.getMessage());
        }
        HomeUtils.resetState(context);
    }

    /**
     * Same pattern as renameJson with jsonsetall, tagged 269. setAllJsonUser (9) and
     * setAllJsonRemote (26) send the same query under other tags.
     */
    public static void setAllJson(Context context, JSONObject val) {
        try {
            Global_Value.IsDataUpdateByMe = true;
            Log.e("JsonSetAll", "val: " + val.toString());
            sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "jsonsetall=" + Uri.encode(val.toString().replace("%",""), "UTF-8"), 269);
        } catch (Exception e) {
            Log.e("Network Manager", "Exception: " + e.getMessage());
        }

        HomeUtils.resetState(context);
    }


    /**
     * Lists the /media/mmcblk0p1 folder through fetchAsync with cmd 249. If that path returns 404,
     * fetchAsync calls callback.onLoadPathFail.
     */
    public static void fetchMediaRoot(OnvifFragment.Callback callback){
        String base = "http://" + host + "/media/mmcblk0p1";
        fetchAsync(base, 249, 768, callback);
    }

    public static void downloadBitmap(final OnvifFragment.Callback callback, final String url) {
        // One-element arrays so that the anonymous Runnable can fill locals it captured as final;
        // none of them is read after the method returns.
        final InputStream[] is = {null};
        final Bitmap[] bitmap = {null};
        final int[] resCode = {-1};
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL targetUrl = new URL(url);
                    connection = (HttpURLConnection) targetUrl.openConnection();
                    connection.setDoInput(true);
                    String usernameAndPassword = username + ":" + password;
                    connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(usernameAndPassword.getBytes(), Base64.NO_WRAP));
                    connection.connect();

                    // Only a 200 reply is read. Any other status, or any exception, ends the task
                    // without calling the callback.
                    resCode[0] = connection.getResponseCode();
                    if (resCode[0] == HttpURLConnection.HTTP_OK) {
                        is[0] = connection.getInputStream();
                        // BitmapFactory.decodeStream returns null for a body it cannot decode, and
                        // that null is still passed to onJpgDownLoadSuccess.
                        bitmap[0] = BitmapFactory.decodeStream(is[0]);
                        is[0].close();
                        if (callback != null) {
                            callback.onJpgDownLoadSuccess(bitmap[0]);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }


    public static void fetchAsync(final String url, final int cmd, final int uid, final OnvifFragment.Callback callback){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // Requests tagged 12 or 255 neither increase requestCounter nor write a URL
                    // log line.
                    if(cmd != 12 && cmd != 255) { //do not print jsongetevent or snapshot
                        requestCounter++;
                        Log.e("Network Manager", "URL: (" + requestCounter + ")" + url);
                    }
                    int reqCounter = requestCounter;
                    URL targetUrl = new URL(url);
                    connection = (HttpURLConnection) targetUrl.openConnection();
                    // These timeouts are 100 s to read and 150 s to connect, far longer than
                    // sendHttpRequest's 10 s and 15 s, so a stalled device holds a pool thread for
                    // a long time.
                    connection.setReadTimeout(100000 /* milliseconds */);
                    connection.setConnectTimeout(150000 /* milliseconds */);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-type", "text/html");
                    connection.setRequestProperty("Accept-Charset", "utf-8");
                    connection.setRequestProperty("contentType", "utf-8");
                    String usernameAndPassword = username + ":" + password;
                    connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(usernameAndPassword.getBytes(), Base64.NO_WRAP));
                    connection.connect();

                    InputStream inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuffer buffer = new StringBuffer();
                    String inputLine = "";
                    // Lines are joined without separators, so a reply spread over several lines
                    // reaches the parser as a single line.
                    while ((inputLine = reader.readLine()) != null) {
                        buffer.append(inputLine);
                    }
                    reader.close();
                    inputStream.close();

                    byte[] res = buffer.toString().getBytes("UTF-8");
                    String response = new String(res, "UTF-8");
                    ConfigJsonParser.dispatchResponse(response, cmd, uid, callback);
                } catch (FileNotFoundException e) {
                    // HttpURLConnection throws FileNotFoundException from getInputStream on a 404.
                    // Only cmd 249 reports this to callback; for any other cmd it is dropped
                    // silently. A null callback with cmd 249 would throw here.
                    if(cmd == 249) callback.onLoadPathFail();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Queries the device at the given ip, not host, through getwifiattr.cgi; the reply is handled
     * as cmd 263 with uid 768. scanWifi does the same with scanwifi.cgi and cmd 262.
     */
    public static void getWifiAttributes(String ip, OnvifFragment.Callback callback){
        String url = "http://" + ip + "/cgi-bin/getwifiattr.cgi";
        fetchAsync(url, 263, 768, callback);
    }

    /**
     * Only ssid and password are percent-encoded; the other parameters are fixed. It uses cmd 100
     * and a null callback, so the reply is only parsed.
     */
    public static void setWifiAttributes(String ip, String ssid, String password){
        String url = "http://" + ip + "/cgi-bin/setwifiattr.cgi?cmd=setwifiattr&-ssid=";
        url += Uri.encode(ssid);
        url += "&-wktype=3&-wepid=0&-enable=1&-key=";
        url += Uri.encode(password);
        fetchAsync(url, 100, -1, null);
    }

    /**
     * Sends a snapshot with nosave 1 through fetchAsync as cmd 255, which that method leaves out
     * of the log, and passes the result to callback. requestSnapshotNoSave sends the same JSON
     * through the gateway client instead; takeSnapshot omits nosave and uses cmd 245.
     */
    public static void requestSnapshot(int uid, OnvifFragment.Callback callback) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "snapshot");
            control.put("uid", uid);
            control.put("nosave", 1);
            json.put("control", control);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "http://" + host + "/" + "sdk.cgi?json=" + Uri.encode(json.toString());
        fetchAsync(url, 255, uid, callback);
    }

    /**
     * checkUpdate (3) and checkUpdateStatus (276) send the same checkupdate query and differ only
     * in tag.
     */
    public static void checkUpdate(Context context) {
        sendCgiRequest(context, "http://" + host + "/" + "network.cgi?" + "checkupdate", 3);
    }

    /**
     * Reads the group count of uid with getgroupnumber; the reply is tagged 44 with uid.
     */
    public static void getGroupNumber(Context context, int uid) {
        String url = "http://" + host + "/sdk.cgi";
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "getgroupnumber");

            control.put("uid", uid);
            json.put("control", control);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url += "?json=" + json.toString() + "&rand=" + Math.abs(new Random().nextInt());
        fetchUrl(context, url, 44, uid);
    }

    /**
     * Sends usercoderemove for userid on uid; the reply is tagged 210 with uid, the same tag
     * setZwaveDsk uses.
     */
    public static void removeUserCode(Context context, int uid, int userid) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "usercoderemove");
            control.put("uid", uid);
            control.put("userID", userid);
            json.put("control", control);

            String params = "json=" + Uri.encode(json.toString());
            String url = "http://" + host + "/" + "sdk.cgi?" + params;

            fetchUrl(context,url,210, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setFunctionType(Context context, int uid, int chid, int val) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();

        try {
            control.put("cmd", "Setfunctiontype");
            control.put("uid", uid);
            control.put("chid", chid);
            control.put("val", val);
            json.put("control", control);

            String params = "json=" + Uri.encode(json.toString());
            String url = "http://" + host + "/" + "sdk.cgi?" + params;

            fetchUrl(context, url, 100, -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The password goes inside the JSON, which is percent-encoded as a whole; the reply is tagged
     * 209 with uid.
     */
    public static void putUserCode(Context context, int uid, int userid, String password) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "usercodeput");
            control.put("uid", uid);
            control.put("userID", userid);
            control.put("password", password);
            json.put("control", control);

            String params = "json=" + Uri.encode(json.toString());
            String url = "http://" + host + "/" + "sdk.cgi?" + params;
            fetchUrl(context, url, 209, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends deldevice. '%' is stripped and the JSON is not otherwise encoded. It goes through
     * sendCgiWithTag with cmd 253, 256 in the uid slot and home_id, so the deleted device's own
     * uid appears only inside the JSON.
     */
    public static void deleteDevice(Context context, int uid, String home_id) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "deldevice");
            control.put("uid", uid);
            control.put("home_id", home_id);
            json.put("control", control);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            helper.sendCgiWithTag(context, "http://" + host + "/" + "sdk.cgi?json=" + json.toString().replace("%", ""), 253, 256, home_id);
        } catch (Exception e) {
            Log.e("Network Manager", "Exception: " + e.getMessage());
        }
    }

    /**
     * Sends its own fixed val array, with the padded btn_id followed by "00" as the payload:
     * btn_id 1 gives "0100". The reply is tagged 100.
     */
    public static void sendZigbeeOff(Context context, int uid, String home_id, int btn_id) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "zigbee_cmd");
            control.put("uid", uid);
            control.put("home_id", home_id);
            JSONArray val = new JSONArray();
            val.put(0x01);
            val.put(0x0104);
            val.put(0x0101);
            val.put(0x01);
            val.put(0x01);
            val.put(0x1d00);
            val.put(0x06);
            val.put(0x01);
            val.put(0x00);
            val.put(0xffff);
            control.put("val", val);
            String button_id = Integer.toHexString(btn_id);
            if (button_id.length() < 2) {
                button_id = "0"+button_id;
            }
            control.put("zigbee_payload", button_id.toUpperCase() + "00");
            json.put("control", control);

            String params = "json=" + Uri.encode(json.toString());
            String url = "http://" + host + "/sdk.cgi?" + params;
            fetchUrl(context, url, 100, -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends set_zwave_dsk with dsk as val; the reply is tagged 210 with uid.
     */
    public static void setZwaveDsk(Context context, int uid, String dsk, String home_id) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "set_zwave_dsk");
            control.put("uid", uid);
            control.put("home_id", home_id);
            control.put("val", dsk);
            json.put("control", control);

            String params = "json=" + Uri.encode(json.toString());
            String url = "http://" + host + "/sdk.cgi?" + params;
            fetchUrl(context, url, 210, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Multi-channel read of one association group; the reply is tagged 43 with the device uid.
     */
    public static void requestMultiAssociation(Context context, Device device, int group) {
        String url = "http://" + host + "/" + "sdk.cgi";
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "mutichgetassociate");
            control.put("uid", device.uid);
            control.put("associategroup", group);
            json.put("control", control);

        } catch (Exception e) {
            e.printStackTrace();
        }
        url += "?json=" + json.toString() + "&rand=" + Math.abs(new Random().nextInt());
        fetchUrl(context, url, 43, device.uid);
    }

    /**
     * Sends setassociate, tagged 45 with the device uid. setMultiAssociation sends
     * mutichsetassociate with an added chid under the same tag.
     */
    public static void setAssociation(Context context, Device device, int group, int uid) {
        String url = "http://" + host + "/" + "sdk.cgi";
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "setassociate");
            control.put("uid", device.uid);
            control.put("associategroup", group);
            control.put("assciateuid", uid);
            json.put("control", control);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url += "?json=" + json.toString() + "&rand=" + Math.abs(new Random().nextInt());
        fetchUrl(context, url, 45, device.uid);
    }

    public static void setMultiAssociation(Context context, Device device, int group, int uid, int chid) {
        String url = "http://" + host + "/" + "sdk.cgi";
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "mutichsetassociate");
            control.put("uid", device.uid);
            control.put("associategroup", group);
            control.put("assciateuid", uid);
            control.put("chid", chid);
            json.put("control", control);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url += "?json=" + json.toString() + "&rand=" + Math.abs(new Random().nextInt());
        fetchUrl(context, url, 45, device.uid);
    }

    /**
     * val is [group, 0, uid - 256, chid]: group 2, member uid 259 and channel 1 give [2,0,3,1].
     * The reply is tagged 57, the same as setAssociationDevice.
     */
    public static void setMultiChannelAssociation(Context context, Device device,  int group, int uid, int chid, String home_id) {
        String url = "http://" + host + "/" + "sdk.cgi";
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "multi_channel_association_set");
            control.put("uid", device.uid);
            JSONArray val = new JSONArray();
            val.put(group);
            val.put(0);
            val.put(uid - 256);
            val.put(chid);
            control.put("val", val);
            control.put("home_id", home_id);
            json.put("control", control);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url += "?json=" + json.toString() + "&rand=" + Math.abs(new Random().nextInt());
        fetchUrl(context, url, 57, device.uid);
    }

    /**
     * val is [group, uid - 256], so group 1 with member uid 260 gives [1,4]. The reply is tagged
     * 57.
     */
    public static void setAssociationDevice(Context context, Device device,  int group, int uid, String home_id) {
        String url = "http://" + host + "/" + "sdk.cgi";
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "association_set");
            control.put("uid", device.uid);
            JSONArray val = new JSONArray();
            val.put(group);
            val.put(uid - 256);
            control.put("val", val);
            control.put("home_id", home_id);
            json.put("control", control);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url += "?json=" + json.toString() + "&rand=" + Math.abs(new Random().nextInt());
        fetchUrl(context, url, 57, device.uid);
    }

    /**
     * Sends config_pan27_key_type for the sensor's channel with its home_id; the reply is tagged
     * 100.
     */
    public static void setKeyType(Context context, Sensor sensor, int key_type) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "config_pan27_key_type");
            control.put("uid", sensor.getDevice().uid);
            control.put("chid", sensor.getChannel().chid);
            control.put("val", key_type);
            control.put("home_id", sensor.getInterface().home_id);
            json.put("control", control);
            String params = "json=" + Uri.encode(json.toString());

            String url_cmd = "http://" + host + "/sdk.cgi?" + params;
            fetchUrl(context, url_cmd, 100, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * wifiMode is lower-cased into the query word, so "STA" gives getstassid. It must be non-null,
     * and the reply is tagged 17.
     */
    public static void getSsid(Context context, String wifiMode) {
        String mode = wifiMode.toLowerCase();
        try {
            sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "get" + mode + "ssid", 17);
        } catch (Exception e) {
            Log.e("Network Manager", "Exception: " + e.getMessage());
        }
    }

    /**
     * Private shorthand for helper.sendCgi with uid -1, used for requests whose replies are not
     * tied to a device.
     */
    private static void sendCgiRequest(Context context, String url, int cmd) {
        helper.sendCgi(context, url, cmd, -1);
    }

    /**
     * Runs a GET on a pool thread for requests that do not go through the gateway client, such as
     * the cloud and weather requests. It passes the text to ConfigJsonParser.handleResponse with
     * cmd, context, uid and an empty string. Any failure, including a status of 400 or above
     * (which makes getInputStream throw), is only printed, and no reply is handled.
     */
    public static void sendHttpRequest(final Context context, final String url, final int cmd, final int uid) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // Requests tagged 12 are neither counted nor logged.
                    if(cmd != 12) { //do not print jsongetevent
                        requestCounter++;
                        // the activation key request carries the user's credentials in its query
                        String logUrl = cmd == 80 ? url.split("\\?", 2)[0] : url;
                        Log.e("Network Manager", "URL: (" + requestCounter + ")" + logUrl);
                    }
                    // Read right after the increment, so the response log line shows the same
                    // number as its URL line unless another request increments the counter in
                    // between.
                    int reqCounter = requestCounter;
                    URL targetUrl = new URL(url);
                    connection = (HttpURLConnection) targetUrl.openConnection();
                    connection.setReadTimeout(10000);
                    connection.setConnectTimeout(15000);
                    connection.setRequestMethod("GET");

                    // Only the cmd 80 activation-key request carries the stored cookie, and only
                    // once one exists.
                    if(cmd == 80 && cookie!=null) connection.setRequestProperty("cookie", cookie);

                    //http header
                    connection.setRequestProperty("Content-type", "text/html");
                    connection.setRequestProperty("Accept-Charset", "utf-8");
                    connection.setRequestProperty("contentType", "utf-8");
                    connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString("admin:admin".getBytes(), Base64.NO_WRAP));
                    connection.connect();

                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuffer buffer = new StringBuffer();
                    String inputLine = "";
                    while ((inputLine = reader.readLine()) != null) {
                        buffer.append(inputLine);
                    }
                    reader.close();
                    in.close();

                    byte[] res = buffer.toString().getBytes("UTF-8");
                    String response = new String(res, "UTF-8");
                    // Replies tagged 12 are left out of the log, just as their URLs are.
                    if (cmd != 12) {
                        Log.e("Network Manager", "cmd: " + cmd + " uid: " + uid + " Response: " + response + "(" + reqCounter + ")");
                    }

                    // keep the session cookie returned by the key request
                    String headerName = connection.getHeaderField("set-cookie");
                    // Only a cmd 79 reply updates cookie, keeping the text before the first ';':
                    // "a=1; Path=/" gives "a=1". Each later cmd 79 reply replaces the stored
                    // value.
                    if (headerName != null && cmd == 79){
                        cookie = headerName.substring(0, headerName.indexOf(";"));
                    }

                    // Called only after the body has been read in full; an exception before this
                    // point means no reply handling for this cmd.
                    ConfigJsonParser.handleResponse(response, cmd, context, uid, "");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Splits on gateway version: include below 2, adddevice from 2 on. uid is fixed at 768, and
     * url, user name and password go into the JSON, which is not percent-encoded. The reply is
     * tagged 100.
     */
    public static void addDevice(Context context, String add_dev_url, String add_dev_username, String add_dev_password) {
        String add_dev_method = Global_Value.GatewayVersionInt < 2 ? "include" : "adddevice";
        JSONObject control = new JSONObject();
        JSONObject json2 = new JSONObject();

        try {
            control.put("cmd", add_dev_method);
            control.put("uid", 768);
            control.put("url", add_dev_url);
            control.put("userID", add_dev_username);
            control.put("password", add_dev_password);
            json2.put("control", control);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            sendCgiRequest(context, "http://" + host + "/" + "sdk.cgi?json=" + json2.toString(), 100);
        } catch (Exception e) {
            Log.e("Network Manager", "Exception: " + e.getMessage());
        }
    }

    /**
     * Same pattern as renameJson with jsondel, tagged 13: it sets IsDataUpdateByMe, strips '%',
     * and always calls resetState afterwards.
     */
    public static void deleteJson(Context context, JSONObject val) {
        try {
            Global_Value.IsDataUpdateByMe = true;
            Log.e("JsonDelete", "val: " + val.toString());
            sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "jsondel=" + Uri.encode(val.toString().replace("%",""), "UTF-8"), 13);
        } catch (Exception e) {
            Log.e("Network Manager", "Exception: " + e.getMessage());
        }
        HomeUtils.resetState(context);
    }

    public static void setHost(String _host) {
        if (_host.startsWith("http://")) {
            NetworkManager.host = _host.substring(7, _host.length());
        } else {
            NetworkManager.host = _host;
        }
    }

    public static void scanWifi(String ip, OnvifFragment.Callback callback){
        String url = "http://" + ip + "/cgi-bin/scanwifi.cgi";
        fetchAsync(url, 262, 768, callback);
    }

    public static void checkUpdateStatus(Context context) {
        sendCgiRequest(context, "http://" + host + "/" + "network.cgi?checkupdate", 276);
    }

    /**
     * Records the start time and posts a speed-test message, then sends getdevice tagged 8 with
     * uid. A negative uid is dropped from the JSON by buildUidControl.
     */
    public static void getDevice(Context context, int uid) {
        Global_Value.getDeviceRequestTime_start = System.currentTimeMillis();
        HomeUtils.sendSpeedTestMessage(context,"getdevice");
        String params = buildUidControl("getdevice", uid);

        fetchUrl(context, "http://" + host + "/" + "sdk.cgi?" + "json=" + params, 8, uid);
    }

    /**
     * uid is fixed at 1024 and val is [sensor uid - 1025, chid, time]: sensor uid 1027, channel 1
     * and time 60 give [2,1,60]. The reply is tagged 217.
     */
    public static void setPan26CurtainTime(Context context, Sensor sensor, int time) {
        JSONObject root2 = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "config_pan26_curtain_time");
            control.put("uid", 1024);

            JSONArray valArray = new JSONArray();
            valArray.put(sensor.getDevice().uid - 1025);
            valArray.put(sensor.getChannel().chid);
            valArray.put(time);
            control.put("val", valArray);
            root2.put("control", control);
            String params = "json=" + Uri.encode(root2.toString());
            String url_cmd = "http://" + host + "/sdk.cgi?" + params;
            fetchUrl(context, url_cmd, 217, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key is inserted into the URL unencoded; the reply is tagged 84.
     */
    public static void setActivationKey(Context context, String activationKey) {
        try {
            String addr;
            addr = "http://" + host + "/" + "network.cgi?setActivationKey=" + activationKey;
            fetchUrl(context, addr, 84, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same jsondel query as deleteJson but tagged 229. It does not set IsDataUpdateByMe,
     * yet still calls resetState.
     */
    public static void deleteJsonRelay(Context context, JSONObject val) {
        try {
            Log.e("JsonDeleteR", "val: " + val.toString());
            sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "jsondel=" + Uri.encode(val.toString().replace("%",""), "UTF-8"), 229);
        } catch (Exception e) {
            Log.e("Network Manager", "Exception: " + e.getMessage());
        }
        HomeUtils.resetState(context);
    }

    /**
     * Sends jsongetupdate tagged 251 after recording the same start times as
     * requestFirmwareUpdate, without posting a speed-test message.
     */
    public static void refreshUpdate(Context context) {
        Global_Value.getdataTime_start = System.currentTimeMillis();
        Global_Value.getswversionRequestTime_start = System.currentTimeMillis();
        sendCgiRequest(context, "http://" + host + "/" + "network.cgi?" + "jsongetupdate", 251);
    }

    /**
     * Asks for events starting at getEventStartId, sent as decimal text. It is tagged 12, the tag
     * that the logging in sendHttpRequest and fetchAsync leaves out.
     */
    public static void requestEvent(Context context, int getEventStartId ) {
        try {
            sendCgiRequest(context, "http://" + host + "/" + "network.cgi?" + "jsongetevent=" +String.valueOf(getEventStartId), 12);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the sunrise trigger time for one channel of uid 256; the reply is tagged 100.
     */
    public static void setSunriseTrigTime(Context context, int chid, int val) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();

        try {
            control.put("cmd", "sunrise_trig_time_set");
            control.put("uid", 256);
            control.put("chid", chid);
            control.put("val", val);
            json.put("control", control);
            String params = "json=" + Uri.encode(json.toString());
            String url_cmd = "http://" + host + "/sdk.cgi?" + params;
            fetchUrl(context, url_cmd, 100, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * url is completed inside the try, so if building the JSON fails, the bare sdk.cgi URL is
     * still fetched. setSimpleAv and setLowBatteryNotify are built the same way.
     */
    public static void setMainScene(Context context, int uid, int val, int chid) {
        String url = "http://" + host + "/" + "sdk.cgi";
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "setmainscene");
            control.put("uid", uid);
            control.put("val", val);
            control.put("chid", chid);
            json.put("control", control);
            url += "?json=" + json.toString() + "&rand=" + Math.abs(new Random().nextInt());
        } catch (Exception e) {
            e.printStackTrace();
        }
        fetchUrl(context, url, 100, -1);
    }

    /**
     * Sends abort for uid, with home_id only when non-empty; the reply is tagged 25.
     */
    public static void abortCommand(Context context, int uid, String home_id) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "abort");
            control.put("uid", uid);
            if (!home_id.equals("")) {
                control.put("home_id", home_id);
            }
            json.put("control", control);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            sendCgiRequest(context, "http://" + host + "/" + "sdk.cgi?json=" + json.toString(), 25);
        } catch (Exception e) {
            Log.e("Network Manager", "Exception: " + e.getMessage());
        }
    }

    /**
     * Sends one colour component, component 0, with ww as given and no clamping. device.home_id
     * must be non-null because isEmpty is called on it.
     */
    public static void setSwitchColor(Context context, Device device, int ww) {
        String url = "http://" + host + "/" + "sdk.cgi";
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "switch_color_set");
            control.put("uid", device.uid);
            if (!device.home_id.isEmpty()) {
                control.put("home_id", device.home_id);
            }

            JSONArray colorArray = new JSONArray();
            int warmWhite = ww;
            colorArray.put(0x01);//size =1
            colorArray.put(0x00);//warm white
            colorArray.put(warmWhite);
            control.put("val", colorArray);

            json.put("control", control);

        } catch (Exception e) {
            e.printStackTrace();
        }
        url += "?json=" + json.toString() + "&rand=" + Math.abs(new Random().nextInt());

        fetchUrl(context, url, 100, -1);
    }

    /**
     * Sends five component pairs, with warm and cold white forced to 0 and then r, g and b as
     * given; the channel values are not clamped.
     */
    public static void setRgbColor(Context context, Device device, int r, int g, int b) {
        String url = "http://" + host + "/" + "sdk.cgi";
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "switch_color_set");
            control.put("uid", device.uid);
            if (!device.home_id.isEmpty()) {
                control.put("home_id", device.home_id);
            }

            JSONArray colorArray = new JSONArray();
            int red = r;
            int green = g;
            int blue = b;
            colorArray.put(0x05);//size =5
            colorArray.put(0x00);//warm white
            colorArray.put(0x00);
            colorArray.put(0x01);//cold white
            colorArray.put(0x00);
            colorArray.put(0x02);//red
            colorArray.put(red);
            colorArray.put(0x03);//green
            colorArray.put(green);
            colorArray.put(0x04);//blue
            colorArray.put(blue);

            control.put("val", colorArray);

            json.put("control", control);

        } catch (Exception e) {
            e.printStackTrace();
        }
        url += "?json=" + json.toString() + "&rand=" + Math.abs(new Random().nextInt());

        fetchUrl(context, url, 100, -1);
    }

    /**
     * Sends all_switch_set with chid and a plain val. setAllSwitchList sends val as a one-element
     * array without chid.
     */
    public static void setAllSwitch(Context context, Sensor sensor, int val) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "all_switch_set");
            control.put("uid", sensor.getDevice().uid);
            control.put("chid", sensor.getChannel().chid);
            control.put("val", val);
            json.put("control", control);

            String params = "json=" + Uri.encode(json.toString());
            String url = "http://" + host + "/sdk.cgi?" + params;
            fetchUrl(context, url, 100, -1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The password is percent-encoded and the reply is tagged 232; requestSuPassword reads it back
     * under cmd 231.
     */
    public static void setSuPassword(Context context, String password) {
        String url = "http://" + host + "/" + "network.cgi" + "?setSUpwd=" + Uri.encode(password);
        sendCgiRequest(context, url, 232);
    }

    /**
     * Sends the same jsonsetall query as setAllJson, tagged 9, and also resets state afterwards.
     */
    public static void setAllJsonUser(Context context, JSONObject val) {
        try {
            Global_Value.IsDataUpdateByMe = true;
            Log.e("JsonSetAll", "val: " + val.toString());
            sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "jsonsetall=" + Uri.encode(val.toString().replace("%",""), "UTF-8"), 9);
        } catch (Exception e) {
            Log.e("Network Manager", "Exception: " + e.getMessage());
        }
        HomeUtils.resetState(context);
    }

    /**
     * Sends pppoeenable=0 and then commits, the reverse of setPppoeCredentials, where the commit
     * comes before pppoeenable=1.
     */
    public static void disablePppoe(Context context) {
        try {
            String url;
            url = "http://" + host + "/" + cgiPage + "?" + "pppoeenable=0";
            sendCgiRequest(context, url, 100);
        } catch (Exception e) {
            Log.e("pppoeenable", "Exception: " + e.getMessage());
        }
        try {
            String url;
            url = "http://" + host + "/" + cgiPage + "?" + "pppoecommit";
            sendCgiRequest(context, url, 100);
        } catch (Exception e) {
            Log.e("pppoecommit", "Exception: " + e.getMessage());
        }

    }

    /**
     * Records the start time and posts a speed-test message. Because the request goes through
     * sendCgiRequest, the reply is tagged 6 with uid -1 even though uid is inside the JSON.
     */
    public static void getInterface(Context context, int uid) {
        Global_Value.getInterfaceRequestTime_start = System.currentTimeMillis();
        HomeUtils.sendSpeedTestMessage(context,"getinterface");
        sendCgiRequest(context, "http://" + host + "/" + "sdk.cgi?" + "json=" + buildUidControl("getinterface", uid), 6);
    }

    public static void setSunsetTrigTime(Context context, int chid, int val) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();

        try {
            control.put("cmd", "sunset_trig_time_set");
            control.put("uid", 256);
            control.put("chid", chid);
            control.put("val", val);
            json.put("control", control);
            String params = "json=" + Uri.encode(json.toString());
            String url_cmd = "http://" + host + "/sdk.cgi?" + params;
            fetchUrl(context, url_cmd, 100, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends simpleAVcontrol for uid and chid; the reply is tagged 100.
     */
    public static void setSimpleAv(Context context, int uid, int val, int chid) {
        String url = "http://" + host + "/" + "sdk.cgi";
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "simpleAVcontrol");
            control.put("uid", uid);
            control.put("val", val);
            control.put("chid", chid);
            json.put("control", control);
            url += "?json=" + json.toString() + "&rand=" + Math.abs(new Random().nextInt());
        } catch (Exception e) {
            e.printStackTrace();
        }
        fetchUrl(context, url, 100, -1);
    }

    /**
     * Sends exclude for uid, with home_id only when non-empty; the JSON is unencoded and the reply
     * is tagged 23.
     */
    public static void excludeDevice(Context context, int uid, String home_id) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "exclude");
            control.put("uid", uid);
            if (!home_id.equals("")) {
                control.put("home_id", home_id);
            }
            json.put("control", control);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            sendCgiRequest(context, "http://" + host + "/" + "sdk.cgi?json=" + json.toString(), 23);
        } catch (Exception e) {
            Log.e("Network Manager", "Exception: " + e.getMessage());
        }
    }

    /**
     * Sends all_switch_set for the whole device with val wrapped in a one-element array and no
     * chid.
     */
    public static void setAllSwitchList(Context context, Sensor sensor, int val) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "all_switch_set");
            control.put("uid", sensor.getDevice().uid);

            JSONArray val_array = new JSONArray();
            val_array.put(val);
            control.put("val", val_array);
            json.put("control", control);

            String params = "json=" + Uri.encode(json.toString());
            String url = "http://" + host + "/sdk.cgi?" + params;
            fetchUrl(context, url, 100, -1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends two commands: remove_all_device (tagged 100), then zwave_set_default (tagged 216)
     * after a 300 ms sleep on the calling thread. An interrupted sleep skips the second command,
     * because both sit in the same try.
     */
    public static void removeAllDevices(Context context, String home_id) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "remove_all_device");
            control.put("home_id", home_id);
            json.put("control", control);

            String params = "json=" + Uri.encode(json.toString());
            String url = "http://" + host + "/" + "sdk.cgi?" + params;
            fetchUrl(context, url, 100, -1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject json2 = new JSONObject();
        JSONObject control2 = new JSONObject();
        try {

            control2.put("cmd", "zwave_set_default");
            control2.put("home_id", home_id);
            json2.put("control", control2);

            Thread.sleep(300);
            String params = "json=" + Uri.encode(json2.toString());
            String url = "http://" + host + "/" + "sdk.cgi?" + params;
            fetchUrl(context, url, 216, -1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends jsonsetuserdata, tagged 39. Unlike the jsonsetall methods, it does not strip '%'
     * before encoding.
     */
    public static void setUserData(Context context, JSONObject val) {
        try {
            Global_Value.IsDataUpdateByMe = true;
            sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "jsonsetuserdata=" + Uri.encode(val.toString()), 39);
        } catch (Exception e) {
            Log.e("Network Manager", "Exception: " + e.getMessage());
        }
        HomeUtils.resetState(context);
    }

    /**
     * Starts the update with the update query, tagged 4; requestUpdateStatus reads the progress
     * under cmd 5.
     */
    public static void requestUpdate(Context context) {
        sendCgiRequest(context, "http://" + host + "/" + "network.cgi?update", 4);
    }

    /**
     * Sends sunrise_trig_time_get for chid on uid 256. chid is passed in fetchUrl's uid slot, so
     * the cmd 87 reply is matched by channel; getSunsetTime does the same with cmd 88.
     */
    public static void getSunriseTime(Context context, int chid) {
        String params = buildChannelControl("sunrise_trig_time_get", 256, chid);
        fetchUrl(context, "http://" + host + "/" + "sdk.cgi?"+ "json=" + params, 87, chid);
    }

    /**
     * uid is fixed at 1024 and val is [val1, val2]; the reply is tagged 212. setPan27ModbusAddr
     * sends no uid, a fixed home_id "PAN27" and the same tag.
     */
    public static void setPan26ModbusAddr(Context context, int val1, int val2) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "config_pan26_modbus_addr");
            control.put("uid", 1024);
            JSONArray valArray = new JSONArray();
            valArray.put(val1);
            valArray.put(val2);
            control.put("val", valArray);
            json.put("control", control);

            String params = "json=" + Uri.encode(json.toString());
            String url_cmd = "http://" + host + "/sdk.cgi?" + params;
            fetchUrl(context, url_cmd, 212, -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends settampernotify for uid and chid with val; the reply is tagged 100.
     */
    public static void setTamperNotify(Context context, int uid, int val, int chid) {
        String url = "http://" + host + "/" + "sdk.cgi";
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "settampernotify");
            control.put("uid", uid);
            control.put("val", val);
            control.put("chid", chid);
            json.put("control", control);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url += "?json=" + json.toString() + "&rand=" + Math.abs(new Random().nextInt());
        fetchUrl(context, url, 100, -1);
    }

    /**
     * Sends zigbee_cmd with its own fixed val array and the fixed payload "2100"; the reply is
     * tagged 100.
     */
    public static void sendZigbeePowerCommand(Context context, int uid, String home_id) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "zigbee_cmd");
            control.put("uid", uid);
            control.put("home_id", home_id);
            JSONArray val = new JSONArray();
            val.put(0x01);
            val.put(0x0104);
            val.put(0x0001);
            val.put(0x01);
            val.put(0x01);
            val.put(0x1d00);
            val.put(0x00);
            val.put(0x00);
            val.put(0x00);
            val.put(0xffff);
            control.put("val", val);
            control.put("zigbee_payload", "2100");
            json.put("control", control);

            String params = "json=" + Uri.encode(json.toString());
            String url = "http://" + host + "/sdk.cgi?" + params;
            fetchUrl(context, url, 100, -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends thermostat_fan_mode_set with the mode wrapped in a one-element array, plus the
     * sensor's home_id.
     */
    public static void setThermostatFanMode(Context context, Sensor sensor, int mode) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "thermostat_fan_mode_set");
            control.put("uid", sensor.getDevice().uid);
            JSONArray vals = new JSONArray();
            vals.put(mode);
            control.put("val", vals);
            control.put("home_id", sensor.getInterface().home_id);
            json.put("control", control);

            String params = "json=" + Uri.encode(json.toString());
            String url_cmd = "http://" + host + "/" + "sdk.cgi?" + params;
            fetchUrl(context, url_cmd, 100, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The name is percent-encoded and the reply is tagged 273; requestHostName reads it under cmd
     * 272.
     */
    public static void setHostName(Context context, String name) {
        sendCgiRequest(context, "http://" + host + "/" + "network.cgi?" + "sethostname=" + Uri.encode(name), 273);
    }

    /**
     * Sets IsDataUpdateByMe but, unlike setAllJson, does not call HomeUtils.resetState afterwards.
     * The reply is tagged 26.
     */
    public static void setAllJsonRemote(Context context, JSONObject val) {
        try {
            Global_Value.IsDataUpdateByMe = true;
            Log.e("JsonSetAll", "val: " + val.toString());
            sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "jsonsetall=" + Uri.encode(val.toString().replace("%",""), "UTF-8"), 26);
        } catch (Exception e) {
            Log.e("Network Manager", "Exception: " + e.getMessage());
        }
    }

    public static void setPan27ModbusAddr(Context context, int val1, int val2) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "config_pan27_modbus_addr");
            JSONArray valArray = new JSONArray();
            valArray.put(val1);
            valArray.put(val2);
            control.put("val", valArray);
            control.put("home_id", "PAN27");
            json.put("control", control);

            String params = "json=" + Uri.encode(json.toString());
            String url_cmd = "http://" + host + "/sdk.cgi?" + params;
            fetchUrl(context, url_cmd, 212, -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends setlowbattnotify for uid and chid; the reply is tagged 100.
     */
    public static void setLowBatteryNotify(Context context, int uid, int val, int chid) {
        String url = "http://" + host + "/" + "sdk.cgi";
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "setlowbattnotify");
            control.put("uid", uid);
            control.put("val", val);
            control.put("chid", chid);
            json.put("control", control);
            url += "?json=" + json.toString() + "&rand=" + Math.abs(new Random().nextInt());
        } catch (Exception e) {
            e.printStackTrace();
        }
        fetchUrl(context, url, 100, -1);
    }

    /**
     * The parameter val is the node uid. home_id is added only on gateways of version 2 or later,
     * and '%' is stripped from the unencoded JSON.
     */
    public static void deleteReturnRoute(Context context, int val, String home_id)  {

        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();

        try {
            control.put("cmd", "delete_return_route");
            control.put("uid", val);
            if (Global_Value.GatewayVersionInt >= 2) {
                control.put("home_id", home_id);
            }
            json.put("control", control);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            sendCgiRequest(context, "http://" + host + "/" + "sdk.cgi?json=" + json.toString().replace("%", ""), 100);
        } catch (Exception e) {
            Log.e("Network Manager", "Exception: " + e.getMessage());
        }
    }

    /**
     * Same as setSwitchColor except that the single component is 1 rather than 0, with ww as its
     * value.
     */
    public static void setColorSwitch(Context context, Device device, int ww) {
        String url = "http://" + host + "/" + "sdk.cgi";
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "switch_color_set");
            control.put("uid", device.uid);
            if (!device.home_id.isEmpty()) {
                control.put("home_id", device.home_id);
            }

            JSONArray colorArray = new JSONArray();
            int warmWhite = ww;
            colorArray.put(0x01);//size =1
            colorArray.put(0x01);//cold white
            colorArray.put(warmWhite);
            control.put("val", colorArray);

            json.put("control", control);

        } catch (Exception e) {
            e.printStackTrace();
        }
        url += "?json=" + json.toString() + "&rand=" + Math.abs(new Random().nextInt());

        fetchUrl(context, url, 100, -1);
    }

    /**
     * ColorUtil.rgbToZigbeeColor turns r, g and b into one long that goes as val. home_id is
     * always written, even when empty.
     */
    public static void setZigbeeColor(Context context, Device device, int r, int g, int b) {

        Log.e("DevLog", "SetZigbeeColorDimmerColor R: " + r + " G: " + g + " B: " + b);
        long val = ColorUtil.rgbToZigbeeColor(r,g,b);
        Log.e("DevLog", "val: " + val);
        JSONObject json2 = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "zigbee_switch_color_set");
            control.put("uid", device.uid);
            control.put("home_id", device.home_id);
            control.put("val", val);
            json2.put("control", control);

            String params = "json=" + Uri.encode(json2.toString());
            String url_cmd = "http://" + host + "/sdk.cgi?" + params;
            fetchUrl(context, url_cmd, 100, -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends configuration_set with val [param, size, value bytes high to low], tagged 55 with the
     * device uid. A negative size asks for automatic sizing.
     */
    public static void setConfiguration(Context context, Device device, int param, int size, int val, String home_id) {
        String url = "http://" + host + "/" + "sdk.cgi";
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "configuration_set");
            control.put("uid", device.uid);
            JSONArray valArray = new JSONArray();
            valArray.put(param);
            // Automatic sizing uses 1 byte up to 127, 2 bytes up to 32767 and 4 bytes above that;
            // val 300 gives size 2.
            if(size < 0){
                size = 1;
                if(val>127) size = 2;
                if(val>32767) size = 4;
            }
            valArray.put(size);
            // The hex text is left-padded to size*2 digits: val 300 gives "12c", which becomes
            // "012c".
            String value = Integer.toHexString(val);
            while(value.length() < (size*2)){
                value = "0" + value;
            }
            ArrayList<String> pieces = new ArrayList<>();
            // Takes size pairs from the left, so "012c" yields "01" and "2c", and val becomes
            // [param, 2, 1, 44]. An explicit size must leave room for all hex digits, because only
            // the first size pairs are kept.
            for(int i=0; i<size; i++) {
                pieces.add(value.substring(0, 2));
                value = value.substring(2);
            }

            for(String p: pieces){
                int piece = Integer.parseInt(p, 16);
                valArray.put(piece);
            }
            control.put("val", valArray);
            control.put("home_id", home_id);
            json.put("control", control);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url += "?json=" + json.toString() + "&rand=" + Math.abs(new Random().nextInt());

        fetchUrl(context, url, 55, device.uid);
    }

    /**
     * Records the start time, posts a speed-test message, and sends get_all_device with no uid
     * key; the reply is tagged 93.
     */
    public static void getAllDevices(Context context) {
        Global_Value.getDeviceRequestTime_start = System.currentTimeMillis();
        HomeUtils.sendSpeedTestMessage(context,"get_all_device");
        fetchUrl(context, "http://" + host + "/" + "sdk.cgi?" + "json=" + buildUidControl("get_all_device", -1), 93, -1);
    }

    public static void getSunsetTime(Context context, int chid) {
        String params = buildChannelControl("sunset_trig_time_get", 256, chid);
        fetchUrl(context, "http://" + host + "/" + "sdk.cgi?"+ "json=" + params, 88, chid);
    }

    /**
     * Sends its own fixed val array with the payload "0000"; the reply is tagged 100.
     */
    public static void sendZigbeeLockCommand(Context context, int uid, String home_id) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "zigbee_cmd");
            control.put("uid", uid);
            control.put("home_id", home_id);
            JSONArray val = new JSONArray();
            val.put(0x01);
            val.put(0x0104);
            val.put(0x0101);
            val.put(0x01);
            val.put(0x01);
            val.put(0x1d00);
            val.put(0x00);
            val.put(0x00);
            val.put(0x00);
            val.put(0xffff);
            control.put("val", val);
            control.put("zigbee_payload", "0000");
            json.put("control", control);

            String params = "json=" + Uri.encode(json.toString());
            String url = "http://" + host + "/sdk.cgi?" + params;
            fetchUrl(context, url, 100, -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends thermostat_mode_set with the mode wrapped in a one-element array, plus the sensor's
     * home_id.
     */
    public static void setThermostatMode(Context context, Sensor sensor, int mode) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "thermostat_mode_set");
            control.put("uid", sensor.getDevice().uid);
            JSONArray vals = new JSONArray();
            vals.put(mode);
            control.put("val", vals);
            control.put("home_id", sensor.getInterface().home_id);
            json.put("control", control);

            String params = "json=" + Uri.encode(json.toString());
            String url_cmd = "http://" + host + "/" + "sdk.cgi?" + params;
            fetchUrl(context, url_cmd, 100, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void doNothing(Context context) {

    }

    /**
     * Sends getswitch for uid, but the reply is tagged 100 with uid -1, so it is not tied to that
     * device.
     */
    public static void requestSwitch(Context context, int uid) {
        String url = "http://" + host + "/" + "sdk.cgi";
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "getswitch");
            control.put("uid", uid);
            json.put("control", control);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        url += "?json=" + json.toString() + "&rand=" + Math.abs(new Random().nextInt());
        fetchUrl(context, url, 100, -1);
    }

    /**
     * Unlike getDevice, this always includes home_id and is tagged 56 with uid.
     */
    public static void getOneDevice(Context context, int uid, String home_id) {
        Log.e("DevLog", "GetOneDevice");
        fetchUrl(context, "http://" + host + "/" + "sdk.cgi?" + "json=" + buildHomeControl("getdevice", uid, home_id), 56, uid);
    }

    /**
     * Records the siren request start time, then sends getbuildinsiren tagged 95.
     */
    public static void requestBuildinSiren(Context context) {
        Global_Value.getBuildinSirenRequestTime_start = System.currentTimeMillis();
        sendCgiRequest(context, "http://" + host + "/" + "network.cgi?" + "getbuildinsiren", 95);
    }

    /**
     * Sends snapshot without nosave through the gateway client; the reply is tagged 245 with uid.
     */
    public static void takeSnapshot(Context context, int uid) {
        fetchUrl(context, "http://" + host + "/" + "sdk.cgi?" + "json=" + buildUidControl("snapshot", uid), 245, uid);
    }

    /**
     * Sends jsongetcheckbox through fetchUrl, tagged 220; setCheckBox writes it.
     */
    public static void requestCheckBox(Context context) {
        String url = "http://" + host + "/" + "network.cgi";
        try {
            url += "?jsongetcheckbox";
            fetchUrl(context, url, 220, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same JSON as requestSnapshot, but through the gateway client rather than
     * fetchAsync, so the reply tagged 255 reaches the context-based handling instead of a
     * callback.
     */
    public static void requestSnapshotNoSave(Context context, int uid) {
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "snapshot");
            control.put("uid", uid);
            control.put("nosave", 1);
            json.put("control", control);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "http://" + host + "/" + "sdk.cgi?json=" + Uri.encode(json.toString());
        fetchUrl(context, url, 255, uid);
    }

    public static void requestCheckBox2(Context context) {
        // Nothing is sent unless Global_Value.forSiSolar is set.
        if (!Global_Value.forSiSolar) {
            return;
        }
        String url = "http://" + host + "/" + "network.cgi";
        try {
            url += "?jsongetcheckbox2";
            fetchUrl(context, url, 236, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends removefailnode for uid; the reply is tagged 100.
     */
    public static void removeFailedNode(Context context, int uid) {
        String url = "http://" + host + "/" + "sdk.cgi";
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", "removefailnode");
            control.put("uid", uid);
            json.put("control", control);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        url += "?json=" + json.toString() + "&rand=" + Math.abs(new Random().nextInt());
        fetchUrl(context, url, 100, -1);
    }


    /**
     * Reads the scene mode under cmd 218; setDoSceneMode writes it as a number under cmd 219.
     */
    public static void requestDoSceneMode(Context context) {
        sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "getdoscenemode", 218);
    }

    /**
     * Sends jsonsetcheckbox tagged 76, then sets Global_Value.setCheckBoxFlag, even when the send
     * threw. setCheckBox2 tags its reply 100 and sets no flag.
     */
    public static void setCheckBox(Context context, int val) {
        String url = "http://" + host + "/" + "network.cgi";
        try {
            url += "?jsonsetcheckbox=" + Uri.encode(String.valueOf(val), "UTF-8");
            sendCgiRequest(context, url, 76);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //set check box flag
        Global_Value.setCheckBoxFlag = true;
    }

    /**
     * Reads the lock setting under cmd 234; setEnableLock writes it under cmd 235.
     */
    public static void requestEnableLock(Context context) {
        String url = "http://" + host + "/" + "network.cgi";
        String message = "getenablelock";
        message = url + "?" + message;
        sendCgiRequest(context,message, 234);
    }

    public static void setCheckBox2(Context context, int val) {
        String url = "http://" + host + "/" + "network.cgi";
        try {
            url += "?jsonsetcheckbox2=" + Uri.encode(String.valueOf(val), "UTF-8");
            sendCgiRequest(context, url, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads update progress under cmd 5, after requestUpdate has started the update under cmd 4.
     */
    public static void requestUpdateStatus(Context context) {
        String url = "http://" + host + "/" + "network.cgi";
        String message = "getupdatestatus";
        message = url + "?" + message;
        sendCgiRequest(context,message, 5);
    }

    public static void setDoSceneMode(Context context, int scene_mode) {
        sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "doscenemode=" + scene_mode, 219);
    }

    /**
     * Records the same start times as requestFirmwareUpdate and posts a speed-test message, then
     * sends getswversion tagged 2.
     */
    public static void requestSwVersion(Context context) {
        Global_Value.getdataTime_start = System.currentTimeMillis();
        Global_Value.getswversionRequestTime_start = System.currentTimeMillis();
        HomeUtils.sendSpeedTestMessage(context,"getswversion");
        sendCgiRequest(context, "http://" + host + "/" + "network.cgi?" + "getswversion", 2);
    }

    public static void setEnableLock(Context context, int val) {

        String message = "enablelock=" + val;
        sendCgiRequest(context, "http://" + host + "/" + "network.cgi?" + message, 235);
    }

    /**
     * Reads the gateway IP; the reply is tagged 83.
     */
    public static void requestIp(Context context) {
        String url = "http://" + host + "/" + "network.cgi";

        try {
            url += "?getip";
            sendCgiRequest(context, url, 83);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the astronomical clock flag as a number; the reply is tagged 100, not 90 like the
     * read.
     */
    public static void setEnableAstClock(Context context, int val) {
        String url = "http://" + host + "/" + "network.cgi";
        try {
            url += "?enableastclock=" + val;
            sendCgiRequest(context, url, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends two requests, longitude tagged 91 and then latitude tagged 92. The URL is rebuilt
     * before the second so that it carries only getastclock_lat.
     */
    public static void requestAstClockLonLat(Context context) {
        String url = "http://" + host + "/" + "network.cgi";
        try {
            url += "?getastclock_lon";
            sendCgiRequest(context, url, 91);
            url = "http://" + host + "/" + "network.cgi";
            url += "?getastclock_lat";
            sendCgiRequest(context, url, 92);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits on gateway version: exclude below 2, deldevice from 2 on. Only uid is sent, with no
     * home_id, and the reply is tagged 100.
     */
    public static void removeDevice(Context context, int uid) {
        String remove_dev_method = Global_Value.GatewayVersionInt < 2 ? "exclude" : "deldevice";
        JSONObject json = new JSONObject();
        JSONObject control = new JSONObject();
        try {
            control.put("cmd", remove_dev_method);
            control.put("uid", uid);
            json.put("control", control);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            sendCgiRequest(context, "http://" + host + "/" + "sdk.cgi?json=" + json.toString(), 100);
        } catch (Exception e) {
            Log.e("Network Manager", "Exception: " + e.getMessage());
        }
    }

    /**
     * For gateways without jsongetupdate: asks one by one for the settings that its reply carries
     * (Wi-Fi mode, location, astronomical clock, scene mode, lock, MAC, time zone, sun times), then
     * goes on with the interfaces as the jsongetupdate reply does.
     */
    public static void requestGatewaySettings(Context context) {
        requestWifiMode(context);
        requestAstClockLonLat(context);
        requestEnableAstClock(context);
        requestDoSceneMode(context);
        requestEnableLock(context);
        requestMac(context);
        requestTimezone(context);
        requestSunTimes(context);
        // getInterface gets uid 0, which buildUidControl keeps because only negative values are
        // dropped.
        getInterface(context, 0);
    }

    /**
     * Asks the gateway for its cloud authorisation code (cmd 259); the reply sets the cloud icon.
     */
    public static void syncCloud(Context context) {
        sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "getauthcode", 259);
    }

    public static void requestMac(Context context) {

        String message = "getMAC";

        sendCgiRequest(context, "http://" + host + "/" + "network.cgi?" + message, 203);
    }


    /**
     * Sends the level as decimal text; the reply is tagged 282.
     */
    public static void setCloudReportLevel(Context context, int level) {
        sendCgiRequest(context, "http://" + host + "/" + "network.cgi?" + "setCloudReportLevel=" + level, 282);
    }

    /**
     * Mirrors setNtpAndTimezone for reading. The NTP server (34), sync time (35) and time zone
     * (15) are always requested; DST (62) and saving time (63) only for gateways below version 2.
     */
    public static void requestNtpAndTimezone(Context context) {
        try {
            sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "getntpserver", 34);
        } catch (Exception e) {
            Log.e("Network Manager", "getntpserver Exception: " + e.getMessage());
        }

        try {
            sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "getntpsynctime", 35);
        } catch (Exception e) {
            Log.e("Network Manager", "getntpsynctime Exception: " + e.getMessage());
        }

        try {
            sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "gettimezone", 15);
        } catch (Exception e) {
            Log.e("Network Manager", "gettimezone Exception: " + e.getMessage());
        }
        if (Global_Value.GatewayVersionInt >= 2) {
            return;
        }

        try {
            sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "getDST", 62);
        } catch (Exception e) {
            Log.e("Network Manager", "getDST Exception: " + e.getMessage());
        }

        try {
            sendCgiRequest(context, "http://" + host + "/" + cgiPage + "?" + "getsavingtime", 63);
        } catch (Exception e) {
            Log.e("Network Manager", "getsavingtime Exception: " + e.getMessage());
        }
    }

    /**
     * Reads the gateway platform; the reply is tagged 7.
     */
    public static void requestPlatform(Context context) {
        sendCgiRequest(context, "http://" + host + "/" + "network.cgi?" + "getplatform", 7);
    }

    /**
     * Sends jsongetall tagged 230. requestJsonAllRefresh sends the same query tagged 0 and records
     * a start time first.
     */
    public static void requestJsonAll(Context context) {
        sendCgiRequest(context, "http://" + host + "/" + "network.cgi?" + "jsongetall", 230);
    }

    /**
     * Sends getskey through sendHttpRequest as cmd 79, so the set-cookie header of its reply is
     * stored in cookie for the following activation-key request.
     */
    public static void requestSKey(Context context) {
        try {
            sendHttpRequest(context, "http://" + System.getProperty("smarthome.cloud.host", "cloud.example") + "/web/api/getskey.json", 79, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the SSID list under cmd 64; the full URL is also written to the log.
     */
    public static void requestSsidList(Context context) {
        String url = "http://" + host + "/" + "network.cgi";

        try {
            url += "?getssidlist";
            Log.e("url", url);
            sendCgiRequest(context, url, 64);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the SU password under cmd 231; setSuPassword writes it under cmd 232.
     */
    public static void requestSuPassword(Context context) {
        sendCgiRequest(context, "http://" + host + "/" + "network.cgi?" + "getSUpwd", 231);
    }

    /**
     * Records the jsongetall start time and posts a speed-test message before the request, which
     * is tagged 0.
     */
    public static void requestJsonAllRefresh(Context context) {
        Global_Value.jsongetallRequestTime_start = System.currentTimeMillis();
        HomeUtils.sendSpeedTestMessage(context,"jsongetall");

        sendCgiRequest(context, "http://" + host + "/" + "network.cgi?" + "jsongetall", 0);
    }

    /**
     * Reads the socket address under cmd 97; requestSocketPort uses cmd 98 for the port.
     */
    public static void requestSocketAddr(Context context) {
        sendCgiRequest(context, "http://" + host + "/" + "network.cgi?" + "getsocketaddr", 97);
    }

}
