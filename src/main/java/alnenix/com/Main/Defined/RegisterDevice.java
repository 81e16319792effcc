/*
 * Holds the fields of one device registration. The fields are either filled for this install from
 * a token, the shared gateway name, the current time and the app version, or read back from a JSON
 * object.
 */
package alnenix.com.Main.Defined;

import android.content.Context;

import alnenix.com.Main.Util.AppPrefs;

import java.util.Date;

import org.json.JSONObject;

public class RegisterDevice {
    public String app_id = "default";
    public int disable_notifications = 55688;
    public String email = "";
    public String gateway_name;
    public String password ="";
    public String platform = "default";
    public String token = "default";
    public long update_ts = 55688;
    public String username = "";
    public String ver;

    public RegisterDevice(Context context, String token)  {
        app_id = "com.example.newAlneNix";
        disable_notifications = 0;
        email = "";
        // Reads the shared gateway info, which must already be set when this constructor runs.
        gateway_name = Global_Value.gatewayInfo.gatewayName;
        password = "";
        platform = "android";
        this.token = token;
        // Epoch seconds, with integer division truncating the milliseconds: 5,000,999 ms gives
        // 5,000.
        update_ts =  (new Date().getTime()) / 1000L;
        username = "";
        ver = AppPrefs.getAppVersion(context);
    }

    /**
     * Absent keys keep their field defaults. If a present key has the wrong type, its getter
     * throws and the exception is printed; that field and all later ones keep their defaults,
     * while the fields read before it keep their values.
     */
    public RegisterDevice(JSONObject jsonObject) {
        // Here ver starts as "default", while the token constructor takes it from AppPrefs.
        ver = "default";
        try {
            if(jsonObject.has("app_id")) app_id = jsonObject.getString("app_id");
            if(jsonObject.has("disable_notifications")) disable_notifications = jsonObject.getInt("disable_notifications");
            if(jsonObject.has("email")) email = jsonObject.getString("email");
            if(jsonObject.has("gateway_name")) gateway_name = jsonObject.getString("gateway_name");
            if(jsonObject.has("password")) password = jsonObject.getString("password");
            if(jsonObject.has("platform")) platform = jsonObject.getString("platform");
            if(jsonObject.has("token")) token = jsonObject.getString("token");
            if(jsonObject.has("update_ts")) update_ts = jsonObject.getLong("update_ts");
            if(jsonObject.has("username")) username = jsonObject.getString("username");
            if(jsonObject.has("ver")) ver = jsonObject.getString("ver");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
