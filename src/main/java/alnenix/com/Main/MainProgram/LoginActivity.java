/*
 * Entry activity that hosts the login screen and prepares the process. onCreate registers a
 * receiver that kills the process on ACTION_CLOSE_SYSTEM_DIALOGS. It applies the saved language,
 * puts one of three fragments into the content view, starts the GCM token fetch and reinitializes
 * the IOTC and AV libraries. onResume recreates the shared HttpClient executor, reapplies the
 * language and opens MainActivity once the app is initialized. Orientation changes and a granted
 * storage permission are passed to LoginFragment as local broadcasts carrying an int "cmd" extra.
 * The back key opens an exit confirmation dialog.
 */
package alnenix.com.Main.MainProgram;

import android.support.v4.content.LocalBroadcastManager;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;

import app.macro.GatewayListFragment;
import app.macro.LoginFragment;
import app.network.HttpClient;

import com.bluguard.smarthome.R;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;

import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.GCM.GcmNotificationService;
import alnenix.com.Main.view.DialogHelper;

import java.util.Locale;
import java.util.concurrent.Executors;

public class LoginActivity extends Activity {
    /**
     * The system sends this broadcast when the user presses home or opens recent apps. Killing the
     * process ends it at once, without onDestroy running.
     */
    public BroadcastReceiver closeDialogReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String action = arg1.getAction();
            if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    };

    /**
     * Reads "lang" and "region" from the "home_mate" preferences; "default-lang" maps to English.
     * An empty region gives a language-only locale. The JVM default locale and the resource
     * configuration are both updated, so this must run before views are inflated.
     */
    private void applyLanguage() {
        SharedPreferences preferences= getSharedPreferences("home_mate", MODE_PRIVATE);
        String lang = preferences.getString("lang", "default-lang");
        if(lang == null) {
            return;
        }
        Locale locale;
        if(lang.equals("default-lang")) {
            locale = new Locale("en", preferences.getString("region", ""));
        } else {
            locale = new Locale(lang, preferences.getString("region", ""));
        }

        Configuration config = new Configuration();
        Locale.setDefault(locale);
        config.locale = locale;
        Resources resources = getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = getFragmentManager();
        // Forwards every result, whatever its request code, to the fragment currently in the
        // content container.
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Orientations other than landscape and portrait leave landScapeMode unchanged. The
        // broadcast below is sent in every case.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            Global_Value.landScapeMode = true;
        }
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            Global_Value.landScapeMode = false;
        }

        Intent intent = new Intent(LoginFragment.filterAction);
        Bundle bundle = new Bundle();
        // LoginFragment's receiver on filterAction handles code 78 after an orientation change.
        bundle.putInt("cmd", 78);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        applyLanguage();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        FragmentTransaction transaction = null;
        // DragTest takes precedence. Otherwise MultiLogin selects the gateway list, and the plain
        // LoginFragment is used last.
        if (Global_Value.DragTest) {
            transaction = getFragmentManager().beginTransaction();
            transaction.replace(android.R.id.content, new alnenix.com.Main.Test.Drag.LoginFragment()).commit();
        } else {
            // call fragment according to the application mode
            if (Global_Value.MultiLogin) {
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(android.R.id.content, new GatewayListFragment()).commit();
            } else {
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(android.R.id.content, new LoginFragment()).commit();
            }
        }

        // Returns at once; the token arrives later in GcmNotificationService.registrationId.
        GcmNotificationService.registerGcm(this);
        // Deinitializing first means the following initialize starts clean even if an earlier
        // instance left the library initialized.
        IOTCAPIs.IOTC_DeInitialize();
        AVAPIs.avInitialize(64); // max 64 clients
        // The argument falls between 10000 and 19999. For example, a time ending in ...4321 ms
        // gives 4321 + 10000 = 14321.
        IOTCAPIs.IOTC_Initialize2((int)(System.currentTimeMillis() % 10000 + 10000));
    }

    @Override
    public void onDestroy() {
        if(closeDialogReceiver != null) {
            unregisterReceiver(closeDialogReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is not called and false is returned. Whether the app exits is left to the
        // "login-back" dialog.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            DialogHelper.showConnectionDialog(this, R.string.string_message_exit, "login-back",
                    R.string.string_builder_information, R.string.string_button_ok, R.string.string_button_cancel);
        }
        return false;
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int grantResults[]) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 100 is handled; permissions and grantResults are parallel arrays. A granted
        // WRITE_EXTERNAL_STORAGE sends code 242 to LoginFragment; denials and other permissions
        // are ignored.
        switch (requestCode) {
            case 100: {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(LoginFragment.filterAction);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("cmd", 242);
                                    intent.putExtras(bundle);
                                    LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(intent);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume puts a new cached pool into the static HttpClient.executor, and later
        // requests use it.
        HttpClient.executor = Executors.newCachedThreadPool();
        applyLanguage();

        // MainActivity is started with a fade, and this activity is not finished, so it stays in
        // the back stack.
        if(Global_Value.IsInitialized) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        // forUrmet pins reverse landscape, overriding the unspecified orientation set in onCreate,
        // and sets the landscape flag directly.
        if(Global_Value.forUrmet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            Global_Value.landScapeMode = true;
        }
    }
}
