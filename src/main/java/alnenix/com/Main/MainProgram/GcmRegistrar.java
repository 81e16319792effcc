/*
 * Activity base class that registers the device with GCM and reports the token to the backend.
 * register checks Play services, creates the client and loads any cached id. It then always starts
 * RegisterTask, which on a background thread registers, calls sendRegistrationIdToBackend, then
 * storeRegistrationId. The backend step matches the token against Global_Value.registerDevices,
 * adds a new device and tells SettingFragment to refresh. It uploads the device record unless the
 * matched device already carries the current gateway name. The stored id is paired with the app
 * version, so after an upgrade getRegistrationId treats it as absent.
 */
package alnenix.com.Main.MainProgram;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesUtil;

import app.macro.SettingFragment;
import app.network.NetworkManager;

import android.support.v4.content.LocalBroadcastManager;

import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.RegisterDevice;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class GcmRegistrar extends FragmentActivity {
    public static String registrationId;

    private com.google.android.gms.gcm.GoogleCloudMessaging gcmClient;
    private AtomicInteger messageId = new AtomicInteger();

    /**
     * A static nested class holding an explicit reference to the activity. onPostExecute ignores
     * the returned status text.
     */
    private static class RegisterTask extends AsyncTask<String, Void, String> {
        private GcmRegistrar registrar;
        private RegisterTask(GcmRegistrar registrar) {
            this.registrar = registrar;
        }

        @Override
        protected String doInBackground(String... params) {
            String msg = "";
            try {
                // register blocks on the network and writes the static field first.
                // sendRegistrationIdToBackend reads that field, so this order must hold.
                registrationId = registrar.gcmClient.register("YOUR_GCM_SENDER_ID");
                msg = "Device registered, registration ID=" + registrationId;

                registrar.sendRegistrationIdToBackend();
                registrar.storeRegistrationId(registrar, registrationId);
            } catch(Exception ex) {
                ex.printStackTrace();
                msg = "Error :" + ex.getMessage();
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
        }
    }

    /**
     * Returns versionCode. A missing entry for the app's own package is rethrown as an unchecked
     * exception.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Writes the id and the current version under the keys getRegistrationId reads back. apply()
     * saves asynchronously.
     */
    private void storeRegistrationId(Context context, String registrationId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", registrationId);
        editor.putInt("", appVersion);
        editor.apply();
    }

    /**
     * The preference file is named after MainActivity's simple class name.
     */
    private SharedPreferences getGcmPreferences(Context context) {
        return getSharedPreferences(MainActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * A result of 0 means ConnectionResult.SUCCESS. A recoverable error shows Google's dialog with
     * request code 9000; any other error finishes the activity. Both error paths return false, so
     * no registration starts.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != 0) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    private void registerInBackground() {
        new RegisterTask(this).execute();
    }

    /**
     * Runs on the AsyncTask thread. Every device whose token equals the new id becomes
     * mRegisteredDevice, and the gateway name is overwritten when it differs. sameGateway is set
     * only when an existing entry already has the current gateway name.
     */
    private void sendRegistrationIdToBackend() {
        RegisterDevice device = new RegisterDevice(this, registrationId);
        boolean isContains = false;
        boolean sameGateway = false;
        for (int i = 0; i < Global_Value.registerDevices.size(); i++) {
            if (Global_Value.registerDevices.get(i).token.equals(registrationId)) {
                isContains = true;
                Global_Value.mRegisteredDevice = Global_Value.registerDevices.get(i);
                if (!Global_Value.mRegisteredDevice.gateway_name.equals(Global_Value.gatewayInfo.gatewayName)) {
                    Global_Value.mRegisteredDevice.gateway_name = Global_Value.gatewayInfo.gatewayName;
                } else {
                    sameGateway = true;
                }
            }
        }
        // A token not yet known is appended as a new RegisterDevice. A broadcast asks
        // SettingFragment to run UpdateUserInfo.
        if (!isContains) {
            Global_Value.registerDevices.add(device);
            Global_Value.mRegisteredDevice = device;
            Bundle bundle = new Bundle();
            bundle.putString("cmd", "UpdateUserInfo");
            Intent intent = new Intent(SettingFragment.ACTION_NAME);
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        // Skips the upload when the device is already registered under this gateway.
        if (sameGateway) return;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("app_id", Global_Value.mRegisteredDevice.app_id);
            jsonObject.put("password", Global_Value.mRegisteredDevice.password);
            jsonObject.put("gateway_name", Global_Value.mRegisteredDevice.gateway_name);
            jsonObject.put("platform", Global_Value.mRegisteredDevice.platform);
            jsonObject.put("ver", Global_Value.mRegisteredDevice.ver);
            jsonObject.put("username", Global_Value.mRegisteredDevice.username);
            jsonObject.put("email", Global_Value.mRegisteredDevice.email);
            jsonObject.put("token", Global_Value.mRegisteredDevice.token);
            jsonObject.put("update_ts", Global_Value.mRegisteredDevice.update_ts);
            jsonObject.put("disable_notifications", Global_Value.mRegisteredDevice.disable_notifications);

            // Payload shape is {"registeredDevices":[{...}]} with a single element: the current
            // device.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);

            JSONObject data = new JSONObject();
            data.put("registeredDevices", jsonArray);

            NetworkManager.setAllJsonUser(this, data);
        } catch (Exception e) {
            Log.e("sendRegistrationIdTo", "Error: " + e.getMessage());
        }
    }

    /**
     * Prefers the in-memory static id. Otherwise it returns the stored id, or "" when none is
     * stored or the stored version differs from the installed versionCode.
     */
    public String getRegistrationId() {
        if (registrationId != null) {
            return registrationId;
        }

        final SharedPreferences prefs = getGcmPreferences(this);
        // This local shadows the static field, so reading preferences does not overwrite it.
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            return "";
        }

        // Integer.MIN_VALUE as default ensures a missing stored version never equals a real
        // versionCode.
        int registeredVersion = prefs.getInt("", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(this);
        if (registeredVersion != currentVersion) {
            return "";
        }

        return registrationId;
    }


    /**
     * Registration runs even when a cached id was found, so a fresh token is requested on every
     * call. AsyncTask.execute must be invoked from the UI thread.
     */
    protected void register() {
        if (checkPlayServices()) {
            gcmClient = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(this);
            registrationId = getRegistrationId();

            registerInBackground();
        }
    }
}
