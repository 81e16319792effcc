/*
 * Keeps the app's saved settings in one private SharedPreferences file named home_mate and exposes
 * a static setter and getter for each setting. Every call goes through getPreferences, which opens
 * the file once and caches it in a static field, so all methods share the same instance. Setters
 * use apply, which updates the in-memory values at once and writes to disk in the background, so a
 * getter called right after a setter already sees the new value. Many settings are per device: the
 * key joins a caller-supplied id or URL with a fixed key string. Getters return a default when a
 * key was never written.
 */
package alnenix.com.Main.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppPrefs {
    /**
     * Set on the first call to getPreferences and reused for the life of the process; later
     * Context arguments never reopen it.
     */
    private static SharedPreferences preferences;

    /**
     * Each constant is either a literal key or the fixed part of a composite key in the file;
     * changing a string leaves data saved under the old key unreachable.
     */
    private static final String PASSWORD = "PASSWORD";
    private static final String GATEWAYNAME = "GATEWAYNAME";
    private static final String ACCOUNT = "ACCOUNT";
    private static final String KEY_GATEWAYINFO = "KEY_GATEWAYINFO";
    private static final String KEY_BACKGROUND_NAME = "KEY_BACKGROUND_NAME";
    private static final String KEY_PAR01_MODE = "KEY_PAR01_MODE";
    private static final String KEY_PAR01_FAN = "KEY_PAR01_FAN";
    private static final String KEY_PAR01_TEMP = "KEY_PAR01_TEMP";
    private static final String KEY_THERMOSTAT_UNIT = "KEY_THERMOSTAT_UNIT";
    private static final String KEY_SENSOR_SETTING_INFO = "KEY_SENSOR_SETTING_INFO";
    private static final String KEY_SCROLLING_IMAGEVIEW = "KEY_SCROLLING_IMAGEVIEW";
    private static final String KEY_REMOTE_PANEL = "KEY_REMOTE_PANEL";
    private static final String KEY_ITEMHIGHT = "KEY_ITEMHIGHT";
    private static final String KEY_BACKGROUND_ANIMATION = "KEY_BACKGROUND_ANIMATION";
    private static final String KEY_SHOW_LOST_DEVICES = "KEY_SHOW_LOST_DEVICES";
    private static final String KEY_GATEWAY_OFFLINE_TIP = "KEY_GATEWAY_OFFLINE_TIP";
    private static final String KEY_JSONSETALL_NUM = "KEY_JSONSETALL_NUM";
    private static final String KEY_CAMERA_PREVIEW = "KEY_CAMERA_PREVIEW";
    private static final String KEY_PAN06_CURTAIN = "KEY_PAN06_CURTAIN";
    private static final String KEY_DIR_LOGIN = "KEY_DIR_LOGIN";
    private static final String KEY_YALE_USERCARDMAP = "KEY_YALE_USERCARDMAP";
    private static final String KEY_YALE_USERFINGERMAP = "KEY_YALE_USERFINGERMAP";
    private static final String KEY_UID = "KEY_UID";
    private static final String KEY_USERDATA_NUM = "KEY_USERDATA_NUM";
    private static final String KEY_INITIALIZED = "KEY_INITIALIZED";
    /**
     * These keys are public, so other classes can also read or write them through generic methods
     * such as setStringPref and getStringValue.
     */
    public static final String KEY_RTSP_SNAPSHOT = "KEY_RTSP_SNAPSHOT";
    public static final String KEY_EZ_LOGIN = "KEY_EZ_LOGIN";
    public static final String KEY_EZ_WIDTH = "KEY_EZ_WIDTH";
    public static final String KEY_EZ_HEIGHT = "KEY_EZ_HEIGHT";
    public static final String KEY_YALE_USERIDMAP = "KEY_YALE_USERIDMAP";
    public static final String KEY_BLU_CAMERA = "KEY_BLU_CAMERA";
    public static final String KEY_APP_VERSION = "KEY_APP_VERSION";
    public static final String KEY_SECURITY = "KEY_SECURITY";

    /**
     * Lazy init: the first caller's Context opens the file in MODE_PRIVATE, and every later call
     * returns the cached instance whatever context it passes.
     */
    private static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("home_mate", context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static void setAccount(Context context, String value) {
        getPreferences(context).edit().putString(ACCOUNT, value).apply();
    }

    public static void setPassword(Context context, String value) {
        getPreferences(context).edit().putString(PASSWORD, value).apply();
    }

    public static void setGatewayName(Context context, String value) {
        getPreferences(context).edit().putString(GATEWAYNAME, value).apply();
    }

    public static void setGatewayInfo(Context context, String value) {
        getPreferences(context).edit().putString(KEY_GATEWAYINFO, value).apply();
    }

    public static void setBackgroundName(Context context, String value) {
        getPreferences(context).edit().putString(KEY_BACKGROUND_NAME, value).apply();
    }

    public static void setScrollingImageView(Context context, String value) {
        getPreferences(context).edit().putString(KEY_SCROLLING_IMAGEVIEW, value).apply();
    }

    /**
     * The int id is placed before the key, so id 3 gives the key 3KEY_REMOTE_PANEL and each panel
     * id keeps its own value; getRemotePanel builds the key the same way and returns 0 for an id
     * never written.
     */
    public static void setRemotePanel(Context context, int id, int value) {
        getPreferences(context).edit().putInt(id + KEY_REMOTE_PANEL, value).apply();
    }

    public static void setItemHeight(Context context, int height) {
        getPreferences(context).edit().putInt(KEY_ITEMHIGHT, height).apply();
    }

    public static void setBackgroundAnimation(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(KEY_BACKGROUND_ANIMATION, value).apply();
    }

    public static void setShowLostDevices(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(KEY_SHOW_LOST_DEVICES, value).apply();
    }

    public static void setThermostatUnit(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(KEY_THERMOSTAT_UNIT, value).apply();
    }

    public static void setGatewayOfflineTip(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(KEY_GATEWAY_OFFLINE_TIP, value).apply();
    }

    /**
     * The per-id counter is stored as a long under the id followed by the key, e.g.
     * gw1KEY_JSONSETALL_NUM; getJsonSetAllNum returns 0 for an id never written.
     */
    public static void setJsonSetAllNum(Context context, String id, long num) {
        getPreferences(context).edit().putLong(id + KEY_JSONSETALL_NUM, num).apply();
    }

    public static void setCameraPreview(Context context, int position) {
        getPreferences(context).edit().putInt(KEY_CAMERA_PREVIEW, position).apply();
    }

    /**
     * PAR01 mode, fan and temperature are stored per device id under id plus a distinct suffix, so
     * the three values for one id do not overwrite each other.
     */
    public static void setPar01Mode(Context context, String id, int mode) {
        getPreferences(context).edit().putInt(id + KEY_PAR01_MODE, mode).apply();
    }

    public static void setPar01Fan(Context context, String id, int fan) {
        getPreferences(context).edit().putInt(id + KEY_PAR01_FAN, fan).apply();
    }

    public static void setPar01Temp(Context context, String id, int temp) {
        getPreferences(context).edit().putInt(id + KEY_PAR01_TEMP, temp).apply();
    }

    /**
     * Unlike the id-first keys, this key puts the fixed prefix first, then the id, then the index,
     * so id c7 with index 2 gives KEY_PAN06_CURTAINc72; isPan06Curtain must build the key in the
     * same order.
     */
    public static void setPan06Curtain(Context context, String id, int index, boolean state) {
        getPreferences(context).edit().putBoolean(KEY_PAN06_CURTAIN + id + index, state).apply();
    }

    /**
     * The Boolean is unboxed for putBoolean, so passing null throws NullPointerException.
     */
    public static void setDirLogin(Context context, Boolean isLogin) {
        getPreferences(context).edit().putBoolean(KEY_DIR_LOGIN, isLogin).apply();
    }

    /**
     * The value comes first and the id second in the parameter list, the reverse of the per-id
     * setters above; the key is the prefix with the id appended.
     */
    public static void setYaleUserCardMap(Context context, String userMap, String id) {
        getPreferences(context).edit().putString(KEY_YALE_USERCARDMAP + id, userMap).apply();
    }

    public static void setYaleUserIdMap(Context context, String userIdMap, String id) {
        getPreferences(context).edit().putString(KEY_YALE_USERIDMAP + id, userIdMap).apply();
    }

    public static void setYaleUserFingerMap(Context context, String userFingerMap, String id) {
        getPreferences(context).edit().putString(KEY_YALE_USERFINGERMAP + id, userFingerMap).apply();
    }

    public static void setUid(Context context, String uid) {
        getPreferences(context).edit().putString(KEY_UID, uid).apply();
    }

    /**
     * These generic setters write any caller key into the same file as the named settings; if a
     * key is reused with another type, the typed getter for it throws ClassCastException.
     */
    public static void setIntValue(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void setLongValue(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static void setStringPref(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Stored per id under id followed by KEY_USERDATA_NUM; getUserDataNum returns 0 when nothing
     * was saved for that id.
     */
    public static void setUserDataNum(Context context, String id, long num) {
        getPreferences(context).edit().putLong(id + KEY_USERDATA_NUM, num).apply();
    }

    /**
     * The whole RTSP URL is appended to the prefix to form the key, so each stream URL maps to
     * exactly one stored image path.
     */
    public static void setRtspSnapshot(Context context, String rtspUrl, String imgPath) {
        getPreferences(context).edit().putString(KEY_RTSP_SNAPSHOT + rtspUrl, imgPath).apply();
    }

    public static void setEzLogin(Context context, boolean value) {
        getPreferences(context).edit().putBoolean(KEY_EZ_LOGIN, value).apply();
    }

    /**
     * Width and height are kept per camera id; getEzWidth and getEzHeight return 1920 and 1080
     * when no value was stored for that id.
     */
    public static void setEzWidth(Context context, String id, int width) {
        getPreferences(context).edit().putInt(id + KEY_EZ_WIDTH, width).apply();
    }

    public static void setEzHeight(Context context, String id, int height) {
        getPreferences(context).edit().putInt(id + KEY_EZ_HEIGHT, height).apply();
    }

    public static void setSecurity(Context context, boolean security) {
        getPreferences(context).edit().putBoolean(KEY_SECURITY, security).apply();
    }

    /**
     * Returns an empty string when nothing was saved, so a stored empty value and a missing one
     * look the same to callers.
     */
    public static String getPassword(Context context) {
        return getPreferences(context).getString(PASSWORD, "");
    }

    public static String getGatewayName(Context context) {
        return getPreferences(context).getString(GATEWAYNAME, "");
    }

    public static String getAccount(Context context) {
        return getPreferences(context).getString(ACCOUNT, "");
    }

    public static String getGatewayInfo(Context context) {
        return getPreferences(context).getString(KEY_GATEWAYINFO, "");
    }

    /**
     * Unlike most string getters here, the fallback is the background name bg_pic_2 rather than an
     * empty string.
     */
    public static String getBackgroundName(Context context) {
        return getPreferences(context).getString(KEY_BACKGROUND_NAME, "bg_pic_2");
    }

    public static String getScrollingImageView(Context context) {
        return getPreferences(context).getString(KEY_SCROLLING_IMAGEVIEW, "");
    }

    public static int getRemotePanel(Context context, int id) {
        return getPreferences(context).getInt(id + KEY_REMOTE_PANEL, 0);
    }

    public static int getItemHeight(Context context) {
        return getPreferences(context).getInt(KEY_ITEMHIGHT, 0);
    }

    public static boolean isBackgroundAnimation(Context context) {
        return getPreferences(context).getBoolean(KEY_BACKGROUND_ANIMATION, false);
    }

    public static boolean isShowLostDevices(Context context) {
        return getPreferences(context).getBoolean(KEY_SHOW_LOST_DEVICES, false);
    }

    public static boolean isSensorSettingInfo(Context context) {
        return getPreferences(context).getBoolean(KEY_SENSOR_SETTING_INFO, false);
    }

    public static boolean isThermostatUnit(Context context) {
        return getPreferences(context).getBoolean(KEY_THERMOSTAT_UNIT, false);
    }

    public static boolean isGatewayOfflineTip(Context context) {
        return getPreferences(context).getBoolean(KEY_GATEWAY_OFFLINE_TIP, false);
    }

    public static long getJsonSetAllNum(Context context, String id) {
        return getPreferences(context).getLong(id + KEY_JSONSETALL_NUM, 0);
    }

    public static int getCameraPreview(Context context) {
        return getPreferences(context).getInt(KEY_CAMERA_PREVIEW, 0);
    }

    public static int getPar01Mode(Context context, String id) {
        return getPreferences(context).getInt(id + KEY_PAR01_MODE, 0);
    }

    public static int getPar01Fan(Context context, String id) {
        return getPreferences(context).getInt(id + KEY_PAR01_FAN, 0);
    }

    /**
     * Returns 16 rather than 0 for a device id with no stored temperature.
     */
    public static int getPar01Temp(Context context, String id) {
        return getPreferences(context).getInt(id + KEY_PAR01_TEMP, 16);
    }

    /**
     * The primitive result is boxed, so this never returns null.
     */
    public static Boolean getDirLoginFlag(Context context) {
        return getPreferences(context).getBoolean(KEY_DIR_LOGIN, false);
    }

    public static String getYaleUserCardMap(Context context, String id) {
        return getPreferences(context).getString(KEY_YALE_USERCARDMAP + id, "");
    }

    public static String getYaleUserIdMap(Context context, String id) {
        return getPreferences(context).getString(KEY_YALE_USERIDMAP + id, "");
    }

    public static String getYaleUserFingerMap(Context context, String id) {
        return getPreferences(context).getString(KEY_YALE_USERFINGERMAP + id, "");
    }

    public static String getUid(Context context) {
        return getPreferences(context).getString(KEY_UID, "");
    }

    /**
     * Returns a single space, not an empty string, when the key is absent, so an isEmpty check on
     * a missing key is false.
     */
    public static String getStringValue(Context context, String key) {
        return getPreferences(context).getString(key, " ");
    }

    /**
     * Returns -1 when the key is absent, which lets callers tell a missing value from a stored 0,
     * unless -1 itself was stored.
     */
    public static long getLongValue(Context context, String key) {
        return getPreferences(context).getLong(key, -1);
    }

    public static long getUserDataNum(Context context, String id) {
        return getPreferences(context).getLong(id + KEY_USERDATA_NUM, 0);
    }

    public static String getRtspSnapshot(Context context, String rtspUrl) {
        return getPreferences(context).getString(KEY_RTSP_SNAPSHOT + rtspUrl, "");
    }

    public static boolean isBluCamera(Context context) {
        return getPreferences(context).getBoolean(KEY_BLU_CAMERA, false);
    }

    public static boolean isEzLogin(Context context) {
        return getPreferences(context).getBoolean(KEY_EZ_LOGIN, false);
    }

    public static int getEzWidth(Context context, String id) {
        return getPreferences(context).getInt(id + KEY_EZ_WIDTH, 1920);
    }

    public static int getEzHeight(Context context, String id) {
        return getPreferences(context).getInt(id + KEY_EZ_HEIGHT, 1080);
    }

    public static boolean isSecurity(Context context) {
        return getPreferences(context).getBoolean(KEY_SECURITY, false);
    }

    public static void setBluCamera(Context context, boolean isBlu) {
        getPreferences(context).edit().putBoolean(KEY_BLU_CAMERA, isBlu).apply();
    }

    /**
     * Unboxed like setDirLogin, so a null argument throws NullPointerException.
     */
    public static void setInitialized(Context context, Boolean initialized) {
        getPreferences(context).edit().putBoolean(KEY_INITIALIZED, initialized).apply();
    }

    public static void setSensorSettingInfo(Context context, boolean isSetting) {
        getPreferences(context).edit().putBoolean(KEY_SENSOR_SETTING_INFO, isSetting).apply();
    }

    /**
     * Reads the prefix-id-index key written by setPan06Curtain; returns false for any curtain
     * never set.
     */
    public static boolean isPan06Curtain(Context context, String id, int index) {
        return getPreferences(context).getBoolean(KEY_PAN06_CURTAIN + id + index, false);
    }

    /**
     * Returns the string stored under KEY_APP_VERSION if present, otherwise the installed
     * package's versionName; no named setter writes that key, but setStringPref can because the
     * key is public.
     */
    public static String getAppVersion(Context context) {
        String version = "0";
        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            // Reached only after the package lookup succeeds; if getPackageInfo throws
            // NameNotFoundException, the stack trace is printed and "0" is returned even if a
            // stored version exists.
            version = getPreferences(context).getString(KEY_APP_VERSION, info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

}
