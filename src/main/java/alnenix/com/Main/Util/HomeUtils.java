/*
 * Static helpers for the app's sensor, room, scene and camera lists, screen-relative sizing of
 * views, background and weather image choice, small file I/O, and local broadcasts to fragments
 * and the main activity. Several methods rebuild derived lists in Global_Value (scene-capable
 * sensors, ONVIF cameras, sensors outside any room, a camera JSON cache) from Global_Value.sensors
 * or sCameraDevices, so they give correct results only after those source lists are loaded. Most
 * scaling methods share one formula, value × screen diagonal in pixels × 3 / density / 2094, while
 * scaleDimension divides by density twice and its callers make up for this by multiplying by the
 * truncated integer density. Broadcasts go through LocalBroadcastManager with an action string
 * plus an int "cmd" or "update" extra. View, toast and icon updates that may start off the UI
 * thread cast the Context to Activity and post through runOnUiThread.
 */
package alnenix.com.Main.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.macro.DeviceFragment;
import app.macro.MainFragment;
import app.macro.SceneFragment;
import app.macro.SettingFragment;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Defined.CameraDevice;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.OnvifCameraModel;
import alnenix.com.Main.Defined.RoomInfo;
import alnenix.com.Main.Defined.SceneInfo;
import alnenix.com.Main.Defined.Sensor;
import alnenix.com.Main.Defined.SensorComps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; its two static fields are written only as side effects of
 * scaleGridSpacing and applyUpdateHeight.
 */
public class HomeUtils {
    /**
     * Last spacing in pixels computed by scaleGridSpacing, shared with any code that needs the
     * same grid gap; it stays 0 until that method first runs.
     */
    public static int gridSpacing=0;

    /**
     * Rebuilds Global_Value.sensors_can_add_to_scene by testing each sensor's channel functype
     * against every entry of SCENE_LEGAL_SENSOR, with two extra exclusions for functypes 28 and
     * 31.
     */
    public static void updateSceneSensors() {
        int type;
        // The list is cleared first so repeated calls replace the previous result rather than
        // appending to it.
        Global_Value.sensors_can_add_to_scene.clear();

        for (Sensor sensor : Global_Value.sensors) {
            // A sensor is added once per matching entry, so if SCENE_LEGAL_SENSOR held the same
            // type twice the sensor would appear twice in the result.
            for (Integer legalType : Global_Value.SCENE_LEGAL_SENSOR) {
                type = legalType;
                if (sensor.getChannel().functype == type) {
                    // Functype 28 is kept only when the device has isPan26 set and the channel id
                    // is not 0; functype 31 is dropped whenever the device has isPsk01 set; every
                    // other legal type is added unconditionally.
                    if ((sensor.getChannel().functype == 28) && (!sensor.getDevice().isPan26 || (sensor.getChannel().chid == 0))) {
                        //not pan26 or is the mother channel not add
                    } else if ((sensor.getChannel().functype == 31) && (sensor.getDevice().isPsk01)) {
                        //not psk01
                    } else {
                        Global_Value.sensors_can_add_to_scene.add(sensor);
                    }
                }
            }
        }
    }

    /**
     * The loop has no break, so if several scenes share a title the ID of the last one in
     * sceneInfos is returned.
     */
    public static int getSceneIdByTitle(String title) {
        //the returned id 0 means not such title exist
        int id = 0;
        for (SceneInfo s : Global_Value.sceneInfos) {
            if (s.title.equals(title))
                id = s.ID;
        }

        return id;

    }

    /**
     * Returns the first scene title whose ID matches; the lookup stops at that match.
     */
    public static String getSceneTitleById(Context context, int id) {
        String title = "";
        for (SceneInfo s : Global_Value.sceneInfos) {
            if (s.ID == id) {
                title = s.title;
                break;
            }
        }
        // An unmatched ID and a matched scene with an empty title both fall through to the same
        // localized placeholder string.
        return title.isEmpty() ? context.getResources().getString(R.string.string_UI_scene_in_macro) : title;
    }

    /**
     * Resolves a drawable resource ID by name at runtime, with the type choosing a fallback name
     * if the requested one does not exist; for example name "bg_pic_7" of type "background"
     * returns that drawable if present, otherwise bg_pic_2, and an unknown type falls back to
     * ic_room_57.
     */
    public static int getDrawableId(Context context, String name, String type) {
        int resId = 0;
        String string_resId;
        switch (type) {
            case "room":
                string_resId = "ic_room_6";
                break;
            case "siren":
                string_resId = "g_curtain03";
                break;
            case "icon_door":
                string_resId = "g_doorwindow_1";
                break;
            case "icon_curtain":
                string_resId = "g_curtain03";
                break;
            case "icon_meter":
                string_resId = "g_meter_switchon";
                break;
            case "wizard":
                string_resId = "ic_psc05";
                break;
            case "background":
                string_resId = "bg_pic_2";
                break;
            case "pan24":
                string_resId = "";
                break;

            default:
                string_resId = "ic_room_57";
                break;
        }
        // getIdentifier returns 0 when no drawable has this name in the app package, which
        // triggers the fallback below.
        resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (resId <= 0) {
            // If the fallback name is also absent the result stays 0, which setBackgroundResource
            // treats as removing the background.
            resId = context.getResources().getIdentifier(string_resId, "drawable", context.getPackageName());
        }
        return resId;
    }

    public static void clearBackground(LinearLayout ll, Boolean checkForUrmet) {
        ll.setBackgroundResource(0);
    }

    public static void applyDefaultBackground(Context context, LinearLayout ll) {
        applyBackground(context, ll, false);
    }

    /**
     * Picks the background for a layout in priority order: a user image file whose path is stored
     * under the preference key IMG_URI, then a named drawable preference, then a build-flag
     * default (bg_pic_13 for Urmet, cleared for SiSolar, bg_pic_2 otherwise).
     */
    public static void applyBackground(Context context, LinearLayout ll, Boolean for_login_page) {
        try {
            // A file that does not exist at the stored path skips straight to the named-drawable
            // branch below.
            File imgFile = new File(AppPrefs.getStringValue(context, "IMG_URI"));
            if (imgFile.exists()) {
                Bitmap bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                ll.setBackground(new BitmapDrawable(context.getResources(), bm));
            } else {
                // Any stored name other than the default bg_pic_2 is resolved through
                // getDrawableId, so a name with no matching drawable still ends up as bg_pic_2.
                if (!AppPrefs.getBackgroundName(context).equals("bg_pic_2")) {
                    int id = HomeUtils.getDrawableId(context, AppPrefs.getBackgroundName(context), "background");
                    ll.setBackgroundResource(id);
                    // bg_pic_0 is applied and then immediately cleared, leaving the layout with no
                    // background resource.
                    if (AppPrefs.getBackgroundName(context).equals("bg_pic_0"))
                        HomeUtils.clearBackground(ll, for_login_page);
                } else {
                    if (Global_Value.forUrmet) {
                        ll.setBackgroundResource(R.drawable.bg_pic_13);
                    } else {
                        // For SiSolar the default is rewritten in preferences to bg_pic_0 and the
                        // scrolling image "clear1", so later calls take the bg_pic_0 path above
                        // and also end with a cleared background.
                        if (Global_Value.forSiSolar){
                            AppPrefs.setScrollingImageView(context,"clear1");
                            AppPrefs.setBackgroundName(context,"bg_pic_0");
                            HomeUtils.clearBackground(ll,true);
                            return;
                        }
                        ll.setBackgroundResource(R.drawable.bg_pic_2);
                    }
                }

            }
        } catch (Exception e) {
            // Any exception thrown while reading the preference, the file or the resources ends in
            // the flag-dependent default rather than leaving the old background.
            if (Global_Value.forUrmet) {
                ll.setBackgroundResource(R.drawable.bg_pic_13);
            } else {
                ll.setBackgroundResource(R.drawable.bg_pic_2);
            }

        }
    }

    /**
     * Rescales the four margins by the screen diagonal; on a 1080x1920 screen with density 3 the
     * diagonal is about 2202.9, so a 30 px margin becomes 30 × 2202.9 × 3 / 3 / 2094 ≈ 31.56,
     * truncated to 31.
     */
    public static void scaleViewMargins(Context context, View view) {
        // The cast requires the view to sit in a LinearLayout; parameters of another class throw
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

        int left = layoutParams.leftMargin;
        int top = layoutParams.topMargin;
        int right = layoutParams.rightMargin;
        int bottom = layoutParams.bottomMargin;

        float density = getDisplayMetrics2(context).density;
        float height = getDisplayMetrics2(context).heightPixels;
        float width = getDisplayMetrics2(context).widthPixels;
        double diagonal_pixels = Math.pow(Math.pow(height, 2.0) + Math.pow(width, 2.0), 0.5);
        // The int cast truncates toward zero, so each call can lose up to one pixel, and calling
        // the method twice on the same view scales the margins twice.
        left = (int) ((left * diagonal_pixels * 3) / density / 2094);
        top = (int) ((top * diagonal_pixels * 3) / density / 2094);
        right = (int) ((right * diagonal_pixels * 3) / density / 2094);
        bottom = (int) ((bottom * diagonal_pixels * 3) / density / 2094);
        layoutParams.setMargins(left, top, right, bottom);
        view.setLayoutParams(layoutParams);

    }

    /**
     * Same computation and LinearLayout precondition as scaleViewMargins.
     */
    public static void scaleLayoutMargins(Context context, View view) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

        int left = layoutParams.leftMargin;
        int top = layoutParams.topMargin;
        int right = layoutParams.rightMargin;
        int bottom = layoutParams.bottomMargin;

        float density = getDisplayMetrics2(context).density;
        float height = getDisplayMetrics2(context).heightPixels;
        float width = getDisplayMetrics2(context).widthPixels;
        double diagonal_pixels = Math.pow(Math.pow(height, 2.0) + Math.pow(width, 2.0), 0.5);
        left = (int) ((left * diagonal_pixels * 3) / density / 2094);
        top = (int) ((top * diagonal_pixels * 3) / density / 2094);
        right = (int) ((right * diagonal_pixels * 3) / density / 2094);
        bottom = (int) ((bottom * diagonal_pixels * 3) / density / 2094);
        layoutParams.setMargins(left, top, right, bottom);
        view.setLayoutParams(layoutParams);

    }


    /**
     * Multiplies each margin by the integer part of density before scaleDimension, which divides
     * by density twice; with density 3 on a 1080x1920 screen, 30 becomes 90 and then 30 × 2202.9 /
     * 2094 × 3 / 3 ≈ 31, matching scaleViewMargins.
     */
    public static void scaleEditTextMargins(Context context, EditText editText) {
        // Truncating density to an int makes the multiply and the later divisions differ on
        // fractional densities; at 2.625 the multiplier is 2, so results come out smaller than
        // scaleViewMargins gives.
        int scale = (int) HomeUtils.getDensity(context);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) editText.getLayoutParams();

        int left = layoutParams.leftMargin * scale;
        int top = layoutParams.topMargin * scale;
        int right = layoutParams.rightMargin * scale;
        int bottom = layoutParams.bottomMargin * scale;

        left = scaleDimension(context, left);
        top = scaleDimension(context, top);
        right = scaleDimension(context, right);
        bottom = scaleDimension(context, bottom);

        layoutParams.setMargins(left, top, right, bottom);

    }


    /**
     * Decodes a raw resource in RGB_565, which stores 2 bytes per pixel instead of 4 and has no
     * alpha channel, so transparent areas of the image are not kept.
     */
    public static Bitmap decodeRawBitmap(Context context, int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeStream(context.getResources().openRawResource(id), null, options);
    }

    /**
     * Ratio of scaledDensity to density, which is the user's font-size setting; scaledDensity 3.45
     * over density 3 gives 1.15, and 1.0 means the default size.
     */
    public static float getFontScale(Context context) {
        Resources r = context.getResources();
        DisplayMetrics displayMetrics = r.getDisplayMetrics();
        return displayMetrics.scaledDensity / displayMetrics.density;
    }

    public static DisplayMetrics getDisplayMetrics2(Context context) {
        Resources r = context.getResources();
        DisplayMetrics displayMetrics = r.getDisplayMetrics();
        return displayMetrics;
    }

    public static float getDensity(Context context) {
        Resources r = context.getResources();
        DisplayMetrics displayMetrics = r.getDisplayMetrics();
        return displayMetrics.density;
    }

    /**
     * Scales the padding by scaleDimension and then multiplies by the truncated density; with
     * density 3 on 1080x1920, a padding of 30 gives 10 from scaleDimension and 30 after the
     * multiply.
     */
    public static void scaleLayoutPadding(Context context, LinearLayout linearLayout) {
        int left = linearLayout.getPaddingLeft();
        int top = linearLayout.getPaddingTop();
        int right = linearLayout.getPaddingRight();
        int bottom = linearLayout.getPaddingBottom();


        // Multiplying after scaleDimension loses more precision than multiplying before; the
        // fraction dropped inside scaleDimension is scaled up by the density factor.
        left = scaleDimension(context, left) * (int) getDensity(context);
        top = scaleDimension(context, top) * (int) getDensity(context);
        right = scaleDimension(context, right) * (int) getDensity(context);
        bottom = scaleDimension(context, bottom) * (int) getDensity(context);

        linearLayout.setPadding(left, top, right, bottom);


    }
    /**
     * Item height in pixels as last resolved by applyUpdateHeight, taken from preferences once a
     * positive value has been stored.
     */
    public static int cachedHeight;
    /**
     * The first positive height handed in is persisted and reused on every later call, so later
     * heights passed in are ignored while the stored value stays above 0.
     */
    public static void applyUpdateHeight(Context context, int height) {
        if (AppPrefs.getItemHeight(context) <= 0) {
            cachedHeight = height;
            AppPrefs.setItemHeight(context, height);
        } else {
            cachedHeight = AppPrefs.getItemHeight(context);
        }

        // When the global flag is set, three receivers are told to refresh: SettingFragment via a
        // "cmd" string extra, and the scene and device fragments via update code 100.
        if (Global_Value.ShouldUpdateHight)

        {
            Bundle bundle = new Bundle();
            bundle.putString("cmd", "UpdateHight");
            Intent intent = new Intent(SettingFragment.ACTION_NAME);
            intent.putExtras(bundle);

            android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            alnenix.com.Main.Util.HomeUtils.sendUpdateBroadcast(context, 100, SceneFragment.ACTION_SCENE);
            alnenix.com.Main.Util.HomeUtils.sendUpdateBroadcast(context, 100, DeviceFragment.actionName);
        }
    }

    /**
     * Splits a container's height into equal grid rows after subtracting spacing and padding; with
     * height 900, spacing 30 px, top padding 15 px, density 3 and 3 rows, that is 20 dp spacing
     * plus 10 dp padding, 90 px, giving (900 − 90) / 3 = 270.
     */
    public static int calcGridItemHeight(Context context, LinearLayout cc_record, GridView listView, int horicalItemCount) {
        // Spacing is counted once per gap, that is rows − 1 times, and converted to dp here and
        // back to px below.
        float verticalSpacing = listView.getVerticalSpacing() / HomeUtils.getDensity(context) * (horicalItemCount - 1);
        // Top padding is doubled to stand for both top and bottom.
        float verticalPadding = (listView.getPaddingTop()) / HomeUtils.getDensity(context) * 2;
        int height = cc_record.getHeight();


        int itemHeight = height - Math.round(alnenix.com.Main.Util.HomeUtils.dpToPx(verticalPadding + verticalSpacing, context));

        // A row count of 0 throws ArithmeticException at this integer division, and the container
        // must already be laid out for getHeight to be non-zero.
        return itemHeight / horicalItemCount;


    }

    /**
     * For example 10 dp at density 2.75 gives 27.5 px; the result is not rounded.
     */
    public static float dpToPx(float dp, Context context) {
        return dp * getDensity(context);
    }

    /**
     * Maps the current weather icon code to a background name, with day codes ending in "d" giving
     * the "1" variants and night codes ending in "n" the "2" variants; 01d, 02d and any unlisted
     * code keep "clear1".
     */
    public static String getWeatherBackground() {
        String background = "clear1";
        // If Global_Value.weather itself is null, the NullPointerException is caught here and the
        // default name is returned.
        try {
            if (Global_Value.weather.icon != null) {
                switch (Global_Value.weather.icon) {
                    case "01d":
                        break;
                    case "01n":
                        background = "clear2";
                        break;
                    case "02d":
                        break;
                    case "02n":
                        background = "clear2";
                        break;
                    case "03d":
                        background = "clearcloud1";
                        break;
                    case "03n":
                        background = "cloud2";
                        break;
                    case "04d":
                        background = "cloud1";
                        break;
                    case "04n":
                        background = "cloud2";
                        break;
                    case "09d":
                        background = "rain1";
                        break;
                    case "09n":
                        background = "rain2";
                        break;
                    case "10d":
                        background = "rain1";
                        break;
                    case "10n":
                        background = "rain2";
                        break;
                    case "11d":
                        background = "rain1";
                        break;
                    case "11n":
                        background = "rain2";
                        break;
                    case "13d":
                        background = "snow1";
                        break;
                    case "13n":
                        background = "snow2";
                        break;
                    case "50d":
                        background = "frog1";
                        break;
                    case "50n":
                        background = "frog2";
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return background;
    }

    /**
     * Mirrors getWeatherBackground with a "_stop" suffix on every name, so a new code added to one
     * table needs the same entry in the other to keep the two images paired.
     */
    public static String getWeatherStopBackground() {
        String background = "clear1_stop";
        try {
            if (Global_Value.weather.icon != null) {
                switch (Global_Value.weather.icon) {
                    case "01d":
                        break;
                    case "01n":
                        background = "clear2_stop";
                        break;
                    case "02d":
                        break;
                    case "02n":
                        background = "clear2_stop";
                        break;
                    case "03d":
                        background = "clearcloud1_stop";
                        break;
                    case "03n":
                        background = "cloud2_stop";
                        break;
                    case "04d":
                        background = "cloud1_stop";
                        break;
                    case "04n":
                        background = "cloud2_stop";
                        break;
                    case "09d":
                        background = "rain1_stop";
                        break;
                    case "09n":
                        background = "rain2_stop";
                        break;
                    case "10d":
                        background = "rain1_stop";
                        break;
                    case "10n":
                        background = "rain2_stop";
                        break;
                    case "11d":
                        background = "rain1_stop";
                        break;
                    case "11n":
                        background = "rain2_stop";
                        break;
                    case "13d":
                        background = "snow1_stop";
                        break;
                    case "13n":
                        background = "snow2_stop";
                        break;
                    case "50d":
                        background = "frog1_stop";
                        break;
                    case "50n":
                        background = "frog2_stop";
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return background;
    }

    /**
     * The receiver reads the int extra "update", unlike sendCommandBroadcast, which uses "cmd".
     */
    public static void sendUpdateBroadcast(Context context, int cmd_update, String actionName) {
        Bundle bundle = new Bundle();
        bundle.putInt("update", cmd_update);
        Intent broadcastIntent = new Intent(actionName);
        broadcastIntent.putExtras(bundle);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    /**
     * Splits an interface home_id of the form "IP:h port:p Data:d" into {"h", "p", "d"}; ids equal
     * to "system" or starting with "system-" produce three empty strings.
     */
    public static String[] parseSensorAddress(SensorComps currentObj) {
        String detail_tmp = currentObj.getSensor().getInterface().home_id;

        if (detail_tmp.equals("system")) {

            detail_tmp = "";
        } else {
            // Only the text before the first "-" is compared, so "system-anything" counts as a
            // system id, while a non-system id that contains a dash is kept as is.
            String[] parts = detail_tmp.split("-");

            if (parts[0].equals("system")) {

                detail_tmp = "";
            }
        }
        String[] ip_port_data = {"", "", ""};
        try {

            // Fields are separated by single spaces, so a value that contains a space would shift
            // into the next slot.
            String[] parts = detail_tmp.split(" ");

            // Parts beyond the third are ignored, and missing parts leave their slot as an empty
            // string.
            for (int i = 0; i < parts.length; i++) {
                if (i == 0) {
                    // replaceFirst removes the first occurrence of the prefix wherever it appears,
                    // not only at the start of the part.
                    ip_port_data[i] = parts[i].replaceFirst("IP:", "");
                } else if (i == 1) {
                    ip_port_data[i] = parts[i].replaceFirst("port:", "");
                } else if (i == 2) {
                    ip_port_data[i] = parts[i].replaceFirst("Data:", "");
                }
            }
        } catch (Exception e) {

        }
        return ip_port_data;
    }

    public static void ignoreMessage(Context context, String record) {
    }

    public static void refreshIpMode(Context context) {
        if (Global_Value.GatewayVersionInt >= 2) {
            // the current mode is only read here, it is not changed
            Global_Value.IPmode.booleanValue();
        }

    }

    /**
     * For example 1, 2, 3 gives "1.2.3".
     */
    public static String formatVersion(int major, int minor, int patch) {
        return String.format("%d.%d.%d", major, minor, patch);
    }

    public static String appendVersion(String versionString, int majorVersion, int minorVersion) {
        return versionString + "." + String.format("%d.%d", majorVersion, minorVersion);
    }

    /**
     * Rebuilds sOnvifCameraDevices from scratch, wrapping each sensor whose interface protocol is
     * 11 in a new OnvifCameraModel.
     */
    public static void updateOnvifCameras(Context context) {
        Global_Value.sOnvifCameraDevices.clear();
        for (Sensor sensor : Global_Value.sensors) {
            if (sensor.getInterface().protocol == 11) {
                Global_Value.sOnvifCameraDevices.add(new OnvifCameraModel(context, sensor));
            }
        }
    }

    /**
     * Serializes each camera's name, password and uid into a JSON array stored as a string in
     * mCameraRawCache, with the name under the key "display".
     */
    public static void cacheCameraDevices() {
        JSONArray cameraArray = new JSONArray();
        // The try wraps the whole loop, so a JSONException skips the remaining cameras while the
        // ones already added are still cached.
        try {
            for (CameraDevice cameraDevice : Global_Value.sCameraDevices) {
                JSONObject object = new JSONObject();
                object.put("display", cameraDevice.name);
                object.put("password", cameraDevice.password);
                object.put("uid", cameraDevice.uid);
                cameraArray.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always assigned, even after an error; an empty camera list caches "[]".
        Global_Value.mCameraRawCache = cameraArray.toString();
    }

    public static void resetState(Context context) {
    }

    public static void setGatewayModel(int typ) {
        // a gateway model of 2 is kept once set
        if (Global_Value.gatewayModel == 2) {
            return;
        } else {
            Global_Value.gatewayModel = typ;
        }
    }

    /**
     * The string is resolved on the calling thread before the toast itself is posted to the UI
     * thread.
     */
    public static void showToastResource(Context context, int toastId) {
        Resources resources = context.getResources();
        String text = resources.getString(toastId);
        showToast(context, text);
    }

    /**
     * Safe to call from a background thread because the toast is shown through runOnUiThread.
     */
    public static void showToast(Context context, String toastString) {
        // The context must be an Activity; any other Context throws ClassCastException here.
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, toastString, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Scales the explicit width and height with the shared diagonal formula; MATCH_PARENT and
     * WRAP_CONTENT are negative constants and would be multiplied like any other number, so this
     * is meant for views with fixed pixel sizes.
     */
    public static void scaleViewSize(Context context, View view) {

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();


        int width = layoutParams.width;
        int height = layoutParams.height;

        float density = getDisplayMetrics2(context).density;
        float heightp = getDisplayMetrics2(context).heightPixels;
        float widthp = getDisplayMetrics2(context).widthPixels;
        double diagonal_pixels = Math.pow(Math.pow(heightp, 2.0) + Math.pow(widthp, 2.0), 0.5);
        width = (int) ((width * diagonal_pixels * 3) / density / 2094);
        height = (int) ((height * diagonal_pixels * 3) / density / 2094);

        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);


    }

    /**
     * Height-only form of scaleViewSize with the same formula and the same fixed-size expectation.
     */
    public static void scaleViewHeight(Context context, View view) {

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();


        int height = layoutParams.height;

        float density = getDisplayMetrics2(context).density;
        float heightp = getDisplayMetrics2(context).heightPixels;
        float widthp = getDisplayMetrics2(context).widthPixels;
        double diagonal_pixels = Math.pow(Math.pow(heightp, 2.0) + Math.pow(widthp, 2.0), 0.5);
        height = (int) ((height * diagonal_pixels * 3) / density / 2094);

        layoutParams.height = height;
        view.setLayoutParams(layoutParams);


    }

    /**
     * Width-only form of scaleViewSize with the same formula and the same fixed-size expectation.
     */
    public static void scaleViewWidth(Context context, View view) {

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();


        int width = layoutParams.width;

        float density = getDisplayMetrics2(context).density;
        float heightp = getDisplayMetrics2(context).heightPixels;
        float widthp = getDisplayMetrics2(context).widthPixels;
        double diagonal_pixels = Math.pow(Math.pow(heightp, 2.0) + Math.pow(widthp, 2.0), 0.5);
        width = (int) ((width * diagonal_pixels * 3) / density / 2094);

        layoutParams.width = width;
        view.setLayoutParams(layoutParams);


    }

    /**
     * Scales the grid's vertical spacing and records the result in gridSpacing.
     */
    public static void scaleGridSpacing(Context context, GridView gridView) {
        float spacing = gridView.getVerticalSpacing();
        float density = getDisplayMetrics2(context).density;
        float heightp = getDisplayMetrics2(context).heightPixels;
        float widthp = getDisplayMetrics2(context).widthPixels;
        double diagonal_pixels = Math.pow(Math.pow(heightp, 2.0) + Math.pow(widthp, 2.0), 0.5);
        int scaledSpacing = (int) ((spacing * diagonal_pixels * 3) / density / 2094);

        // Horizontal spacing is set from the scaled vertical value, so any separate horizontal
        // spacing is replaced.
        gridView.setVerticalSpacing(scaledSpacing);
        gridView.setHorizontalSpacing(scaledSpacing);
        gridSpacing = scaledSpacing;
    }

    /**
     * Sends nothing unless connectSpeedTest is set; otherwise it passes the text to the
     * "MainActivity" receiver with command 265.
     */
    public static void sendSpeedTestMessage(Context context, String val) {
        if(Global_Value.connectSpeedTest==false)return;
        Bundle bundle = new Bundle();
        bundle.putInt("cmd", 265);
        bundle.putString("msg", val);

        Intent intent = new Intent("MainActivity");

        intent.putExtras(bundle);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    /**
     * Same as scaleTextSize but divides by the font scale twice, so a user font setting of 1.15
     * shrinks the size by 1.3225 before the platform scales it back up once.
     */
    public static void scaleCheckBoxText(Context context, CheckBox view)

    {
        float base_text_size = view.getTextSize();
        float density = getDisplayMetrics2(context).density;
        float heightp = getDisplayMetrics2(context).heightPixels;
        float widthp = getDisplayMetrics2(context).widthPixels;
        double diagonal_pixels = Math.pow(Math.pow(heightp, 2.0) + Math.pow(widthp, 2.0), 0.5);
        base_text_size = (float) ((base_text_size / density) * diagonal_pixels * 3 / density / 2094) / getFontScale(context) / getFontScale(context);
        view.setTextSize(base_text_size);
    }


    /**
     * Converts the current pixel size to dp, scales it by the diagonal and divides by the font
     * scale; 42 px at density 3 on 1080x1920 with font scale 1 gives 14 × 2202.9 × 3 / 3 / 2094 ≈
     * 14.73.
     */
    public static void scaleTextSize(Context context, TextView view) {

        float base_text_size = view.getTextSize();
        float density = getDisplayMetrics2(context).density;
        float heightp = getDisplayMetrics2(context).heightPixels;
        float widthp = getDisplayMetrics2(context).widthPixels;
        double diagonal_pixels = Math.pow(Math.pow(heightp, 2.0) + Math.pow(widthp, 2.0), 0.5);
        base_text_size = (float) ((base_text_size / density) * diagonal_pixels * 3 / density / 2094 / getFontScale(context));

        // setTextSize(float) takes sp, so the platform multiplies by scaledDensity again; the
        // 14.73 above is drawn at about 44 px.
        view.setTextSize(base_text_size);

    }

    /**
     * Same double division by the font scale as scaleCheckBoxText; with font scale 1.15, 14.73
     * becomes about 11.14 sp.
     */
    public static void scaleEditTextSize(Context context, EditText view) {

        float base_text_size = view.getTextSize();
        float density = getDisplayMetrics2(context).density;
        float heightp = getDisplayMetrics2(context).heightPixels;
        float widthp = getDisplayMetrics2(context).widthPixels;
        double diagonal_pixels = Math.pow(Math.pow(heightp, 2.0) + Math.pow(widthp, 2.0), 0.5);

        base_text_size = (float) ((base_text_size / density) * diagonal_pixels * 3 / density / 2094 / getFontScale(context) / getFontScale(context));

        view.setTextSize(base_text_size);

    }

    /**
     * Same formula as scaleViewMargins, but the view must have FrameLayout parameters or the cast
     * throws ClassCastException.
     */
    public static void scaleFrameMargins(Context context, FrameLayout view) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();

        int left = layoutParams.leftMargin;
        int top = layoutParams.topMargin;
        int right = layoutParams.rightMargin;
        int bottom = layoutParams.bottomMargin;

        float density = getDisplayMetrics2(context).density;
        float height = getDisplayMetrics2(context).heightPixels;
        float width = getDisplayMetrics2(context).widthPixels;
        double diagonal_pixels = Math.pow(Math.pow(height, 2.0) + Math.pow(width, 2.0), 0.5);
        left = (int) ((left * diagonal_pixels * 3) / density / 2094);
        top = (int) ((top * diagonal_pixels * 3) / density / 2094);
        right = (int) ((right * diagonal_pixels * 3) / density / 2094);
        bottom = (int) ((bottom * diagonal_pixels * 3) / density / 2094);
        layoutParams.setMargins(left, top, right, bottom);
        view.setLayoutParams(layoutParams);

    }

    /**
     * Same steps and truncated-density multiplier as scaleEditTextMargins, for a TextView inside a
     * LinearLayout.
     */
    public static void scaleTextMargins(Context context, TextView view) {
        int scale = (int) HomeUtils.getDensity(context);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

        int left = layoutParams.leftMargin * scale;
        int top = layoutParams.topMargin * scale;
        int right = layoutParams.rightMargin * scale;
        int bottom = layoutParams.bottomMargin * scale;

        left = scaleDimension(context, left);
        top = scaleDimension(context, top);
        right = scaleDimension(context, right);
        bottom = scaleDimension(context, bottom);

        layoutParams.setMargins(left, top, right, bottom);

    }

    /**
     * Replaces a file in the public Documents directory with the given text, and does nothing when
     * external storage is not mounted writable.
     */
    public static void writeDocumentFile(String data, String file_name) {
        if (isExternalStorageMounted()) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            File file_remove = new File(dir, file_name);
            // Deleting first means the append-mode stream below starts from an empty file, so the
            // result holds only this data.
            file_remove.delete();
            File file = new File(dir, file_name);

            try {
                // The directory is created before the stream opens, because FileOutputStream
                // throws when the parent is missing.
                dir.mkdirs();

                OutputStream out = new FileOutputStream(file, true);
                // getBytes uses the platform default charset, which readDocumentFile's
                // InputStreamReader also uses, so the two stay consistent.
                out.write(data.getBytes());
                out.close();

            } catch (IOException e) {
                Log.w("ExternalStorage", "Error writing " + file, e);
            }
        }
    }

    /**
     * Reads the whole file line by line; readLine strips line endings and each line is
     * re-terminated with the system separator, so "a\r\nb" comes back as "a\nb\n" on Android,
     * always with a trailing separator.
     */
    public static String readDocumentFile(String file_name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File file = new File(dir, file_name);
        String fileContent = "";
        try {
            FileInputStream fIn = new FileInputStream(file);
            InputStreamReader fIs = new InputStreamReader(fIn);
            BufferedReader bufferreader = new BufferedReader(fIs);
            StringBuilder stringBuilder = new StringBuilder();

            while ((fileContent = bufferreader.readLine()) != null) {
                stringBuilder.append(fileContent + System.getProperty("line.separator"));
            }
            fIn.close();
            fileContent = stringBuilder.toString();
            bufferreader.close();
        } catch (FileNotFoundException e) {
            // A missing file is only logged, and the method returns the empty string it started
            // with.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileContent;
    }

    /**
     * True only in the read-write MEDIA_MOUNTED state; read-only, removed or shared media all give
     * false.
     */
    public static boolean isExternalStorageMounted() {
        Boolean result = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            result = true;
        }
        return result;

    }

    /**
     * Maps a localized status string back to 1 (started), 2 (done) or 3 (failed), or 0 if none
     * match; because the match is on text, the status must come from the same locale as the
     * current resources.
     */
    public static int getSceneStatusCode(Context context, String status) {
        String start = context.getResources().getString(R.string.string_UI_scene_started);
        String done = context.getResources().getString(R.string.string_message_done);
        String failed = context.getResources().getString(R.string.string_UI_scene_failed);
        // Checks run in this order, so if two of the strings were identical in a translation, the
        // lower code wins.
        if (status.equals(start)) {
            return 1;
        }
        if (status.equals(done)) {
            return 2;
        }
        if (status.equals(failed)) {
            return 3;
        }
        return 0;
    }

    /**
     * Inverse of getSceneStatusCode; codes other than 1, 2 and 3 give an empty string.
     */
    public static String getSceneStatusText(Context context, int status) {
        String start = context.getResources().getString(R.string.string_UI_scene_started);
        String done = context.getResources().getString(R.string.string_message_done);
        String failed = context.getResources().getString(R.string.string_UI_scene_failed);
        switch (status) {
            case 1:
                return start;
            case 3:
                return failed;
            case 2:
                return done;
        }
        return "";
    }

    /**
     * Replaces the layout parameters entirely with MATCH_PARENT width, the given pixel height and
     * weight 1, dropping any margins; setViewHeight changes only the height.
     */
    public static void setFixedHeight(View view, int height) {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height, 1);
        view.setLayoutParams(param);
    }

    /**
     * Inverse of parseSensorAddress: strips spaces from each part and joins them with the IP:,
     * port: and Data: prefixes, returning an empty string when all three parts end up empty.
     */
    public static String buildGatewayAddress(String[] ip_port_data) {
        String detail_tmp = "IP:" + ip_port_data[0].replace(" ", "") + " port:" + ip_port_data[1].replace(" ", "") + " Data:" + ip_port_data[2].replace(" ", "");
        if (detail_tmp.equals("IP: port: Data:")) {
            detail_tmp = "";
        }
        return detail_tmp;
    }

    /**
     * Like sendSpeedTestMessage but with command 266, no message and no flag check.
     */
    public static void sendMainActivityRefresh(Context context) {
        Bundle bundle = new Bundle();
        bundle.putInt("cmd", 266);
        Intent intent = new Intent("MainActivity");
        intent.putExtras(bundle);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Generic form of the command broadcasts: any action name with an int "cmd" extra.
     */
    public static void sendCommandBroadcast(Context context, int cmd, String actionName) {
        Bundle bundle = new Bundle();
        bundle.putInt("cmd", cmd);

        Intent broadcast = new Intent(actionName);
        broadcast.putExtras(bundle);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
    }


    /**
     * Exceptions are caught and logged, so a stale window token or missing input service does not
     * reach the caller.
     */
    public static void hideKeyboard(Context context, IBinder windowToken) {
        try {
            InputMethodManager inputManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                // HIDE_NOT_ALWAYS leaves the keyboard up if it was opened with SHOW_FORCED.
                inputManager.hideSoftInputFromWindow(
                        windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // scales a pixel value by the screen diagonal against a 2094 px reference
    public static int scaleDimension(Context context, int sub) {
        // Each metric is re-read from the resources on every call, so the result follows the
        // current configuration, such as after a rotation.
        float density = getDisplayMetrics2(context).density;
        float height = getDisplayMetrics2(context).heightPixels;
        float width = getDisplayMetrics2(context).widthPixels;

        double diagonal_pixels = Math.pow(Math.pow(height, 2.0) + Math.pow(width, 2.0), 0.5);
        // Dividing by density twice means callers must first multiply by density; 30 px at density
        // 3 on 1080x1920 gives 10 × 2202.9 / 2094 × 3 / 3 ≈ 10.52, truncated to 10.
        sub = (int) ((sub / density) * diagonal_pixels / 2094 * 3 / density);
        return sub;

    }
    /**
     * Same steps as scaleLayoutPadding, applied to an ImageView's padding.
     */
    public static void scaleImagePadding(Context context, ImageView imageView) {
        int left = imageView.getPaddingLeft();
        int top = imageView.getPaddingTop();
        int right = imageView.getPaddingRight();
        int bottom = imageView.getPaddingBottom();


        left = scaleDimension(context, left) * (int) HomeUtils.getDensity(context);
        top = scaleDimension(context, top) * (int) HomeUtils.getDensity(context);
        right = scaleDimension(context, right) * (int) HomeUtils.getDensity(context);
        bottom = scaleDimension(context, bottom) * (int) HomeUtils.getDensity(context);

        imageView.setPadding(left, top, right, bottom);
    }
    /**
     * A non-empty value shows the cloud-on icon and marks MainFragment as initialized; an empty
     * value shows the cloud-off icon and leaves that flag alone.
     */
    public static void setCloudIcon(Context context,String val){
        if(!val.isEmpty()){
            // The context must be an Activity, and MainFragment.cloudIcon must already be set when
            // the posted Runnable runs.
            Activity activity=(Activity)context;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                   MainFragment.initialized=true;
                    MainFragment.cloudIcon.setImageResource(R.drawable.ic_cloud_on);

                }
            });
        }else {
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    MainFragment.cloudIcon.setImageResource(R.drawable.ic_cloud_off);

                }
            });
        }
    }
    /**
     * Changes only the height of the existing parameters, keeping width, margins and weight.
     */
    public static void setViewHeight(View view,int height){
        ViewGroup.LayoutParams layoutParams=view.getLayoutParams();
        layoutParams.height=height;
        view.setLayoutParams(layoutParams);
    }
    /**
     * Builds a new list of sensors that belong to no room and assigns it to
     * Global_Value.sensors_not_in_room.
     */
    public static void updateSensorsNotInRoom(){
       List< Sensor> sensors_not_in_room=new ArrayList<Sensor>();
        // Copying first leaves Global_Value.sensors untouched while matches are removed from the
        // copy.
        sensors_not_in_room.addAll(Global_Value.sensors);
        for (RoomInfo r : Global_Value.roomInfos) {
            for (Sensor cs : r.sensors) {
                for(Sensor s1 : Global_Value.sensors){
                    // Room entries are matched by isTheSameSensor rather than by identity, and the
                    // break stops at the first match, so each room entry removes at most one
                    // sensor.
                    if (cs.isTheSameSensor(s1)){
                        // remove(Object) uses equals and drops only the first equal element;
                        // removing a sensor already taken out by another room does nothing.
                        sensors_not_in_room.remove(s1);
                       break;
                    }
                }
            }
        }
        // The field is replaced by a new list rather than updated, so code still holding the old
        // list does not see the change.
        Global_Value.sensors_not_in_room=sensors_not_in_room;
    }
}
