/*
 * Shows the saved gateways in a grid that ends with an add cell, and lets the user open, add,
 * edit, back up or restore entries, or search the local network for UIDs. Stored gateways load
 * into the shared gateways list, which GatewayAdapter renders; each edit saves the list back as
 * JSON and refreshes the grid through notifyDataSetChanged. A search runs two lookups, a camera
 * LAN broadcast and a client IP query. Each one sets its own done flag and calls showSearchResult,
 * which shows the merged, deduplicated UIDs only once both flags are set. Opening a gateway stores
 * it as current and starts MainActivity, while connectGateway opens a cloud session whose
 * callbacks, together with local broadcasts received while resumed, drive host setup, deletion and
 * layout changes.
 */
package app.macro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bluguard.smarthome.R;
import com.zenvivio.liborbwebiot.ZenvivioLANManager;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import alnenix.com.Main.Defined.GatewayInfo;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.RegisterDevice;
import alnenix.com.Main.MainProgram.MainActivity;
import alnenix.com.Main.Util.AppPrefs;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.DialogHelper;
import alnenix.com.Main.view.ScrollingImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GatewayListFragment extends Fragment {
    /**
     * Used as the local broadcast action in onResume, so a sender must use this exact string to
     * reach connectReceiver.
     */
    public static String TAG = "LoginFragment";
    /**
     * Created by connectGateway; clearLoginSession and the 230 broadcast both dereference it, so
     * they need connectGateway to have run first.
     */
    public app.network.CloudConnector cloudSession;

    /**
     * Rebound each time showGatewayDialog inflates a dialog, so search picks and scan results are
     * written into the most recently opened dialog.
     */
    private EditText uidEditText;
    private GridView gridView;
    private LinearLayout background;
    private ScrollingImageView scrollingImageView;

    private CountDownTimer searchTimer;
    private ProgressDialog searchDialog;
    private GatewayAdapter gatewayAdapter;
    private LinearLayout emptyLayout;
    private LinearLayout emptyLayout2;
    private RelativeLayout logoLayout;
    private RelativeLayout logoLayoutLand;
    private ImageView guideImage;
    private ImageView logoImage;
    private ImageView guideImageLand;
    private ImageView logoImageLand;

    /**
     * Stops a second search from starting while one is in progress; set by the search button and
     * cleared at the end of each showSearchResult call.
     */
    private Boolean searching = false;
    /**
     * Filled by both search lookups. removeDuplicateUids replaces this field with a new list, so
     * no reference to the old list stays current across a search.
     */
    ArrayList<String> foundUids = new ArrayList<String>();
    /**
     * lanDone is set by searchLanCameras and cloudDone by queryLanClients; the result dialog
     * appears only when both are true, after which both are reset to false.
     */
    private Boolean lanDone = false;
    private Boolean cloudDone = false;
    public ProgressDialog loadingDialog;
    /**
     * GatewayAdapter holds this same list object, so the code changes it in place (restore uses
     * clear and addAll rather than a new list) to keep the grid in step.
     */
    public ArrayList<GatewayInfo> gateways = new ArrayList<GatewayInfo>();
    /**
     * deleteGateway removes the entry at this position, so it must hold a valid index whenever a
     * delete is triggered.
     */
    public int selectedIndex = 0;
    /**
     * Filled by connectGateway; once it is non-null, getRegistrationId returns it without reading
     * preferences.
     */
    public String registrationId;
    /**
     * Starts on the thread that creates the fragment; initGatewayViews swaps it for a handler on a
     * background looper, so search work posted later runs off the UI thread.
     */
    private Handler handler = new Handler();

    public GatewayListFragment() {
    }

    /**
     * Posts a LAN client IP query to handler's thread and adds each key of the returned map as a
     * UID; a null or empty map adds nothing but still marks this half done. If the query throws,
     * cloudDone stays false and no result dialog appears for that search.
     */
    private void queryLanClients(final Context context) {
        handler.post(new Runnable() {
            public void run() {
                try {
                    ZenvivioLANManager lm = new ZenvivioLANManager();
                    HashMap<String, String> clients = lm.QueryClientIP(new String[]{null});
                    if (clients != null && !clients.isEmpty()) {
                        for (Map.Entry item : clients.entrySet()) {
                            foundUids.add(item.getKey().toString());
                        }
                    }
                    // This is the flag showSearchResult pairs with lanDone, even though the lookup
                    // is a LAN client query.
                    cloudDone = true;
                    showSearchResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Records the current display rotation in Global_Value, passes uid, username and password as
     * extras, and finishes the host activity, so Back does not return to this list.
     */
    @SuppressLint("WrongConstant")
    private void openMainActivity(String uid, String userName, String password) {
        Global_Value.rotation = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        Intent i = new Intent(getActivity(), MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("password", password);
        bundle.putString("username", userName);
        i.putExtras(bundle);
        startActivity(i);
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        getActivity().finish();
    }

    /**
     * Runs a blocking camera LAN search on the calling thread, which is the handler thread when
     * posted from the search button, then marks its half done.
     */
    private void searchLanCameras(Context context) {
        st_LanSearchInfo[] cams = Camera.SearchLAN();
        if (cams != null && cams.length > 0) {
            for (st_LanSearchInfo item : cams) {
                // trim removes leading and trailing characters at or below a space, which includes
                // NUL padding left in the byte array.
                foundUids.add(new String(item.UID).trim());
            }
        }
        lanDone = true;
        showSearchResult();
    }

    /**
     * Reads this app's own versionCode; a missing package becomes an unchecked exception rather
     * than a fallback value.
     */
    private static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Keeps the first occurrence of each UID and preserves order by comparing every UID against
     * those already kept, for example [A, B, A] becomes [A, B].
     */
    private void removeDuplicateUids() {
        ArrayList<String> _foundUids = new ArrayList<String>();
        for (String uid : foundUids) {
            Boolean isDuplicate = false;
            for (String uid2 : _foundUids) {
                if (uid.equals(uid2)) {
                    isDuplicate = true;
                    break;
                }
            }
            if (!isDuplicate)
                _foundUids.add(uid);
        }
        foundUids = _foundUids;
    }

    /**
     * Called by each search half. Both calls deduplicate, but only the one that finds both flags
     * true on the UI thread closes the progress dialog, resets the flags and shows either a toast
     * for no results or a single-choice list. searching is cleared on the calling thread right
     * after posting, before that UI runnable runs.
     */
    private void showSearchResult() {
        removeDuplicateUids();
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (lanDone && cloudDone) {
                    dismissSearchDialog();
                    lanDone = false;
                    cloudDone = false;
                    if (foundUids.size() == 0) {
                        Toast.makeText(getActivity(),
                                R.string.string_message_research, Toast.LENGTH_SHORT).show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.string_button_lan_search);
                        // -1 preselects no item. Tapping an item copies that UID into the UID
                        // field of the open gateway dialog and closes the chooser.
                        builder.setSingleChoiceItems(foundUids.toArray(new String[foundUids.size()]), -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which indexes the array built from foundUids when the chooser
                                // opened; it matches only while foundUids is unchanged during that
                                // time.
                                final String uid = foundUids.get(which);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uidEditText.setText(uid);
                                    }
                                });
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.string_button_cancel, null);
                        builder.create().show();
                    }
                }
            }
        });
        searching = false;
    }

    /**
     * Cancels the 5-second timer first, so its onFinish cannot fire after the search has already
     * closed the dialog.
     */
    private void dismissSearchDialog() {
        cancelSearchTimer();
        if (searchDialog != null && searchDialog.isShowing()) {
            searchDialog.dismiss();
            searchDialog = null;
        }
    }

    /**
     * Does nothing when no loading dialog is showing, so error and delete paths can call it
     * unconditionally.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Opens a private preference file named after MainActivity's simple class name;
     * getRegistrationId reads its values from here.
     */
    private SharedPreferences getPreferences() {
        return getActivity().getSharedPreferences(
                MainActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Returns a Configuration ORIENTATION constant, which onResume compares against landscape.
     */
    private int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * Moves handler onto a new background looper, applies the background, loads the saved gateways
     * into the grid, and may jump straight into the first gateway. The later steps settle the
     * background: weather mode loads "clear1", animation off clears the scrolling image and sets a
     * still drawable, and any chosen background other than "bg_pic_0" is applied last, so it takes
     * precedence over both.
     */
    private void initGatewayViews() {
        HandlerThread thread = new HandlerThread("CloudThread");
        thread.start();
        handler = new Handler(thread.getLooper());

        HomeUtils.applyBackground(getActivity(), background, true);

        gateways = GatewayInfo.getGatewayInfos(getActivity());
        gatewayAdapter = new GatewayAdapter(gateways);
        gridView.setAdapter(gatewayAdapter);

        // When multi-login and direct-login are both on, gateway 0 opens with no user input and
        // the activity finishes; an empty list falls through to the normal grid.
        if (Global_Value.MultiLogin && AppPrefs.getDirLoginFlag(getActivity())) {
            if (gateways.size() > 0) {
                GatewayInfo item = gateways.get(0);
                GatewayInfo.setCurrentGatewayInfo(getActivity(), item.uid, item.gatewayName, item.userName, item.password);
                openMainActivity(item.uid, item.userName, item.password);
            }
        }

        if (Global_Value.UseWeather) {
            scrollingImageView.cancelRedraw();
            scrollingImageView.loadImage(getActivity(), "clear1");
        }

        if (!AppPrefs.isBackgroundAnimation(getActivity())) {
            scrollingImageView.cancelRedraw();
            scrollingImageView.loadImage(getActivity(), "");
            background.setBackgroundResource(R.drawable.clear1_stop);
        }
        if (!AppPrefs.getBackgroundName(getActivity()).equals("bg_pic_0"))
            HomeUtils.applyBackground(getActivity(), background, true);
    }

    /**
     * The portrait and landscape guide icons pick a manual the same way: the first flag that is
     * true, in the order forAirLive, forSiSolar, forIBlink, decides, and the default manual is
     * shown otherwise. The logo long-press opens the backup dialog only when multi-login is off.
     */
    private void setClickListeners() {
        guideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Global_Value.forAirLive) {
                    DialogHelper.showUserManual(getActivity());
                } else if (Global_Value.forSiSolar) {
                    // Wraps the PDF address in an embedded document-viewer address and passes it
                    // as the url argument to a WebDialogFragment.
                    String url = "http://docs.google.com/gview?embedded=true&url=" + "https://vendor.example/manuals/PSC03_JP.pdf";
                    Bundle arguments = new Bundle();
                    arguments.putString("url", url);
                    DialogFragment newFragment = new WebDialogFragment();
                    newFragment.setArguments(arguments);
                    newFragment.show(getFragmentManager(), "web");
                } else if (Global_Value.forIBlink) {
                    DialogHelper.showUserManual3(getActivity());
                } else {
                    DialogHelper.showDefaultUserManual(getActivity());
                }
            }
        });
        guideImageLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Global_Value.forAirLive) {
                    DialogHelper.showUserManual(getActivity());
                } else if (Global_Value.forSiSolar) {
                    String url = "http://docs.google.com/gview?embedded=true&url=" + "https://vendor.example/manuals/PSC03_JP.pdf";
                    Bundle arguments = new Bundle();
                    arguments.putString("url", url);
                    DialogFragment newFragment = new WebDialogFragment();
                    newFragment.setArguments(arguments);
                    newFragment.show(getFragmentManager(), "web");
                } else if (Global_Value.forIBlink) {
                    DialogHelper.showUserManual3(getActivity());
                } else {
                    DialogHelper.showDefaultUserManual(getActivity());
                }
            }
        });
        // Returning true consumes the long press, so no ordinary click follows it, even when
        // multi-login is on and nothing is shown.
        logoImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!Global_Value.MultiLogin)
                    showBackupDialog();

                return true;
            }
        });
        logoImageLand.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!Global_Value.MultiLogin)
                    showBackupDialog();
                return true;
            }
        });
    }

    /**
     * Renders one cell per gateway followed by one add cell. With 2 gateways, getCount is 3:
     * positions 0 and 1 are gateways and position 2 is the add cell. Each call inflates a new view
     * rather than reusing the recycled one.
     */
    class GatewayAdapter extends BaseAdapter {
        private ArrayList<GatewayInfo> gateways;
        GatewayListFragment fragment;

        public GatewayAdapter(ArrayList<GatewayInfo> gateways) {
            this.gateways = gateways;
            this.fragment = GatewayListFragment.this;
        }

        @Override
        public int getCount() {
            // the last cell is the "add gateway" item
            return gateways.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            // Always null, so code that needs a gateway reads the gateways list by position.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A position equal to the list size is the trailing add cell. Its click opens an empty
            // dialog with index -1, which showGatewayDialog treats as adding a new entry.
            if (i == gateways.size()) {
                View addLayout = LayoutInflater.from(getActivity()).inflate(R.layout.item_add, viewGroup, false);
                TextView textView = (TextView) addLayout.findViewById(R.id.plus);
                HomeUtils.scaleTextSize(getActivity(), textView);
                HomeUtils.scaleViewHeight(getActivity(), addLayout);
                addLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showGatewayDialog(null, -1);
                    }
                });
                return addLayout;
            } else {
                final GatewayInfo item = gateways.get(i);
                View gatewayLayout = LayoutInflater.from(getActivity()).inflate(R.layout.item_gateway, viewGroup, false);
                LinearLayout background = (LinearLayout) gatewayLayout.findViewById(R.id.background);
                TextView nameText = (TextView) gatewayLayout.findViewById(R.id.name_text);
                TextView uidText = (TextView) gatewayLayout.findViewById(R.id.uid_text);
                ImageView editImage = (ImageView) gatewayLayout.findViewById(R.id.edit);
                HomeUtils.scaleTextSize(getActivity(), nameText);
                HomeUtils.scaleTextSize(getActivity(), uidText);
                HomeUtils.scaleLayoutPadding(getActivity(), background);
                HomeUtils.scaleViewHeight((Context) getActivity(), (View) background);
                HomeUtils.scaleViewSize(getActivity(), editImage);
                nameText.setText(item.gatewayName);
                uidText.setText(item.uid);
                // Tapping a row saves that gateway to AppPrefs and as the current gateway, then
                // opens MainActivity, which also finishes this activity.
                background.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppPrefs.setUid(getActivity(), item.uid);
                        AppPrefs.setGatewayName(getActivity(), item.gatewayName);
                        AppPrefs.setAccount(getActivity(), item.userName);
                        AppPrefs.setPassword(getActivity(), item.password);
                        GatewayInfo.setCurrentGatewayInfo(getActivity(), item.uid, item.gatewayName, item.userName, item.password);
                        openMainActivity(item.uid, item.userName, item.password);
                    }
                });
                // The edit icon gets a menu listener built from the adapter, the gateway and its
                // grid position.
                editImage.setOnClickListener(new GatewayMenuClickListener(this, item, i));
                return gatewayLayout;
            }

        }
    }

    /**
     * Removes the entry at selectedIndex, saves the list, disconnects the cloud session and clears
     * globals, then refreshes the grid. It is reached from the connect-error dialog and the 229
     * broadcast, and because it tears down cloudSession it needs connectGateway to have run.
     */
    private void deleteGateway() {
        gateways.remove(selectedIndex);
        GatewayInfo.getwayInfosToJsonAndSave(getActivity(), gateways);
        clearLoginSession();
        dismissLoadingDialog();
        gatewayAdapter.notifyDataSetChanged();
    }

    /**
     * Shown when every connection route fails. OK deletes the selected gateway, while Cancel only
     * ends the session, so both choices disconnect.
     */
    private void showConnectErrorDialog() {
        dismissLoadingDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.string_message_error_connect_gateway_delete);
        builder.setPositiveButton(getActivity().getString(R.string.string_button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteGateway();
            }
        });
        builder.setNegativeButton(getActivity().getString(R.string.string_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                clearLoginSession();
            }
        });
        builder.create().show();
    }

    /**
     * Restore replaces the saved gateway JSON with the backup file's text and rebuilds the list in
     * place. Backup writes the currently saved JSON to that file.
     */
    private void showBackupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Backup Gateway List");

        builder.setPositiveButton("Restore", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // readBackupFile returns null when the file is missing or cannot be read; in that
                // case the current list is left as it is.
                String backupStr = readBackupFile();
                if (backupStr == null) {
                    Toast.makeText(getActivity(), "No backup file", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The file text is stored as-is and parsed again by GatewayInfo.getGatewayInfos
                // when the list is reloaded.
                AppPrefs.setGatewayInfo(getActivity(), backupStr);
                gateways.clear();
                gateways.addAll(GatewayInfo.getGatewayInfos(getActivity()));
                Toast.makeText(getActivity(), "Done", Toast.LENGTH_SHORT).show();
                gatewayAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton("Backup", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String backupStr = AppPrefs.getGatewayInfo(getActivity());
                backupGateways(backupStr);
                Toast.makeText(getActivity(), "Done", Toast.LENGTH_SHORT).show();
            }
        });
        builder.create().show();
    }

    /**
     * Clears any earlier dialog and timer, then shows the progress dialog. It closes when both
     * lookups finish or when the 5-second timer expires, whichever comes first.
     */
    private void startLanSearch() {
        dismissSearchDialog();
        startSearchTimer();
        searchDialog = ProgressDialog.show(getActivity(), "", getString(R.string.string_message_lan_searching));
    }

    private void startSearchTimer() {
        cancelSearchTimer();
        // 5000 ms total with 1000 ms ticks; onTick is empty, so only expiry has any effect.
        searchTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                dismissSearchDialog();
            }
        }.start();
    }

    /**
     * Disconnects cloudSession and resets Global_Value. cloudSession must already have been
     * created by connectGateway.
     */
    private void clearLoginSession() {
        cloudSession.disconnect();
        Global_Value.Clear();
    }

    /**
     * Nulls the timer after cancelling it, so repeated calls do nothing.
     */
    private void cancelSearchTimer() {
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }
    }

    /**
     * Asks for write access to external storage only when it is not already granted, using request
     * code 100.
     */
    private void requestStoragePermission() {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }

    /**
     * Registered only between onResume and onPause, so broadcasts sent while paused are dropped.
     * 230 cancels the session timeout, 229 deletes the selected gateway and 78 reapplies the
     * orientation layout. Other codes, including the 0 that getInt returns when "cmd" is absent,
     * are ignored.
     */
    private BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            int cmd = bundle.getInt("cmd");
            // command codes broadcast with the TAG action
            switch (cmd) {
                case 230:
                    cloudSession.cancelTimeout();
                    break;
                case 229:
                    deleteGateway();
                    break;
                case 78:
                    updateLayoutForOrientation();
                    break;
            }
        }
    };

    /**
     * Landscape shows the landscape logo block and both spacer layouts. Portrait shows the
     * portrait logo block and hides both spacers.
     */
    public void updateLayoutForOrientation() {
        if (Global_Value.landScapeMode) {
            HomeUtils.getDensity(getActivity());
            logoLayoutLand.setVisibility(View.VISIBLE);
            logoLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout2.setVisibility(View.VISIBLE);
        } else {
            HomeUtils.getDensity(getActivity());
            logoLayoutLand.setVisibility(View.GONE);
            logoLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            emptyLayout2.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the static NetworkManager credentials, marks the gateway as current with an empty name,
     * caches the registration id and builds a RegisterDevice. A LAN hit sets the host and requests
     * all JSON. A peer-to-peer hit first cancels the session timeout and then does the same. If
     * every route fails, the error dialog is shown.
     */
    public void connectGateway(GatewayInfo gateway) {
        app.network.NetworkManager.username = gateway.userName;
        app.network.NetworkManager.password = gateway.password;
        GatewayInfo.setCurrentGatewayInfo(getActivity(), gateway.uid, "", gateway.userName, gateway.password);
        registrationId = getRegistrationId();
        Global_Value.mRegisteredDevice = new RegisterDevice(getActivity(), registrationId);
        app.network.CloudConnector.ConnectCallback callback = new app.network.CloudConnector.ConnectCallback() {
            @Override
            public void onLanFound(String jsonStr) {
                app.network.NetworkManager.setHost(jsonStr);
                app.network.NetworkManager.requestJsonAll(getActivity());
            }
            @Override
            public void onP2PFound(String jsonStr) {
                cloudSession.cancelTimeout();
                app.network.NetworkManager.setHost(jsonStr);
                app.network.NetworkManager.requestJsonAll(getActivity());
            }
            @Override
            public void onAllFailed() {
                showConnectErrorDialog();
            }
        };
        // Assigned before connect is called, so onP2PFound finds cloudSession set when it calls
        // cancelTimeout.
        cloudSession = new app.network.CloudConnector(callback, gateway.userName, gateway.password, gateway.uid);
        cloudSession.connect(getActivity());
    }

    /**
     * A null gateway with index -1 adds a new entry; otherwise the entry at gatewayIndex is
     * edited. The dialog also reopens itself after a validation failure, passing the typed values
     * back in as gateway so nothing the user entered is lost.
     */
    public void showGatewayDialog(final GatewayInfo gateway, final int gatewayIndex) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_gateway, null);
        final EditText nameText = (EditText) contentView.findViewById(R.id.editText_name);
        uidEditText = (EditText) contentView.findViewById(R.id.editText_uid);
        final EditText idText = (EditText) contentView.findViewById(R.id.editText_id);
        final EditText passwordText = (EditText) contentView.findViewById(R.id.editText_password);
        final Button resultButton = (Button) contentView.findViewById(R.id.button1);
        final Button searchButton = (Button) contentView.findViewById(R.id.button2);
        resultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentIntegrator holder = new IntentIntegrator(getActivity());
                holder.initiateScan(IntentIntegrator.QR_CODE_TYPES);
            }
        });
        // Ignored while a search is running. The flags and list are reset before either lookup
        // starts, so results from an earlier search cannot count toward this one.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searching) return;
                searching = true;
                startLanSearch();
                foundUids.clear();
                lanDone = false;
                cloudDone = false;
                // The new thread only calls queryLanClients, which posts to handler itself, so
                // both lookups end up queued on handler's looper and run one after another.
                handler.post(new Runnable() {
                    public void run() {
                        searchLanCameras(getActivity());
                    }
                });
                (new Thread(new Runnable() {
                    public void run() {
                        queryLanClients(getActivity());
                    }
                })).start();
            }
        });

        if (gateway != null) {
            nameText.setText(gateway.gatewayName);
            uidEditText.setText(gateway.uid);
            idText.setText(gateway.userName);
            passwordText.setText(gateway.password);
            // Focuses the first empty field, checked in the order name, UID, user ID, password.
            if (nameText.getText().toString().isEmpty())
                nameText.requestFocus();
            else if (uidEditText.getText().toString().isEmpty())
                uidEditText.requestFocus();
            else if (idText.getText().toString().isEmpty())
                idText.requestFocus();
            else if (passwordText.getText().toString().isEmpty())
                passwordText.requestFocus();
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setView(contentView);
        dialog.setPositiveButton(R.string.string_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GatewayInfo item = new GatewayInfo();
                item.uid = uidEditText.getText().toString();
                item.password = passwordText.getText().toString();
                item.userName = idText.getText().toString();
                item.gatewayName = nameText.getText().toString();
                // If any of the four fields is empty, nothing is saved; a toast is shown and the
                // dialog reopens with the typed values.
                if (uidEditText.getText().toString().isEmpty() ||
                        passwordText.getText().toString().isEmpty() ||
                        idText.getText().toString().isEmpty() ||
                        nameText.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(),
                            getString(R.string.string_message_cant_empty), Toast.LENGTH_SHORT).show();
                    showGatewayDialog(item, gatewayIndex);
                    return;
                }

                // Checks the new UID against every stored UID, including the entry being edited.
                boolean isExistUid = false;
                for (int i = 0; i < gateways.size(); i++) {
                    if (gateways.get(i).uid.equals(item.uid)) {
                        isExistUid = true;
                        break;
                    }
                }

                // A UID not already stored is appended when adding (index -1) or replaces the slot
                // when editing. An existing UID is accepted only when editing and the UID is
                // unchanged: editing slot 2 and keeping "X" replaces slot 2, but adding another
                // "X" shows the duplicate toast and reopens the dialog.
                if (!isExistUid) {
                    if (gatewayIndex == -1) {
                        gateways.add(item);
                    } else {
                        gateways.set(gatewayIndex, item);
                    }
                } else {
                    // gatewayIndex is tested first, so gateway.uid is read only when editing.
                    if (gatewayIndex != -1 && item.uid.equals(gateway.uid)) {
                        gateways.set(gatewayIndex, item);
                    } else {
                        Toast.makeText(getActivity(),
                                getString(R.string.string_message_duplicate_gateway_uid), Toast.LENGTH_SHORT).show();
                        showGatewayDialog(item, gatewayIndex);
                    }
                }

                // Saves the whole list as JSON and redraws the grid.
                GatewayInfo.getwayInfosToJsonAndSave(getActivity(), gateways);
                gatewayAdapter.notifyDataSetChanged();
                // Uses the password field's window token to hide the soft keyboard.
                HomeUtils.hideKeyboard(getActivity(), passwordText.getWindowToken());
            }
        });
        dialog.setNegativeButton(R.string.string_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HomeUtils.hideKeyboard(getActivity(), passwordText.getWindowToken());
            }
        });
        dialog.create().show();
    }

    /**
     * True only for the mounted state, so a read-only or missing volume returns false.
     */
    public boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Overwrites the fixed backup file in the app files directory with jsonStr, encoded in the
     * platform default charset, but only when external storage reports mounted. Write errors are
     * logged and not rethrown.
     */
    public void backupGateways(String jsonStr) {
        if (isExternalStorageMounted()) {
            // The list holds user names and passwords, so the file goes to the app's own
            // storage, which other apps cannot read.
            final File file = new File(getActivity().getFilesDir(), "gatewaylist_backup.txt");
            try {
                File dir = getActivity().getFilesDir();
                // mkdirs on an existing directory does nothing and returns false, which is ignored
                // here.
                dir.mkdirs();
                OutputStream os = new FileOutputStream(file, false);
                os.write(jsonStr.getBytes());
                os.close();
            } catch (IOException e) {
                Log.w("ExternalStorage", "Error writing " + file, e);
            }
        } else {
            Toast.makeText(getActivity(), "no Storage", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the backup file line by line and appends the system line separator after each line, so
     * the result always ends with a separator, and an empty file yields "" rather than null. A
     * missing or unreadable file yields null.
     */
    public String readBackupFile()
    {
        String jsonStr = null;
        final File file = new File(getActivity().getFilesDir(), "gatewaylist_backup.txt");

        try {
            FileInputStream inputStream = new FileInputStream(file);
            InputStreamReader in = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(in);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line + System.getProperty("line.separator"));
            }
            inputStream.close();
            jsonStr = builder.toString();

            bufferedReader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return jsonStr;
    }

    /**
     * For each of the four images, multiplies the layout width and height by the screen density
     * truncated to an int, then passes the result through scaleDimension. For example, density
     * 2.75 truncates to 2, so a width of 40 becomes 80 before scaling. Grid spacing is scaled
     * last.
     */
    public void resizeViews() {
        ViewGroup.LayoutParams params = guideImage.getLayoutParams();
        params.width = HomeUtils.scaleDimension(getActivity(), params.width * (int) HomeUtils.getDensity(getActivity()));
        params.height = HomeUtils.scaleDimension(getActivity(), params.height * (int) HomeUtils.getDensity(getActivity()));
        guideImage.setLayoutParams(params);

        params = guideImageLand.getLayoutParams();
        params.width = HomeUtils.scaleDimension(getActivity(), params.width * (int) HomeUtils.getDensity(getActivity()));
        params.height = HomeUtils.scaleDimension(getActivity(), params.height * (int) HomeUtils.getDensity(getActivity()));
        guideImageLand.setLayoutParams(params);

        params = logoImage.getLayoutParams();
        params.width = HomeUtils.scaleDimension(getActivity(), params.width * (int) HomeUtils.getDensity(getActivity()));
        params.height = HomeUtils.scaleDimension(getActivity(), params.height * (int) HomeUtils.getDensity(getActivity()));
        logoImage.setLayoutParams(params);

        params = logoImageLand.getLayoutParams();
        params.width = HomeUtils.scaleDimension(getActivity(), params.width * (int) HomeUtils.getDensity(getActivity()));
        params.height = HomeUtils.scaleDimension(getActivity(), params.height * (int) HomeUtils.getDensity(getActivity()));
        logoImageLand.setLayoutParams(params);

        HomeUtils.scaleGridSpacing(getActivity(), gridView);
    }

    /**
     * Returns the cached field if it is set. Otherwise it reads the stored id, which must be
     * non-empty, and a stored version int, which defaults to Integer.MIN_VALUE when absent and
     * must equal this app's current versionCode, so an id saved under another build comes back as
     * "".
     */
    public String getRegistrationId() {
        if (registrationId != null) {
            return registrationId;
        }
        final SharedPreferences prefs = getPreferences();
        // This local shadows the field, so nothing is cached here; connectGateway stores the
        // result.
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            return "";
        }
        int registeredVersion = prefs.getInt("", Integer.MIN_VALUE);
        int currentVersion = getVersionCode(getActivity());
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /**
     * Runs after onCreateView has bound the views. Sizes are fixed first, then data, background
     * and handler are set up, and click listeners are attached last.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        resizeViews();
        requestStoragePermission();
        initGatewayViews();
        setClickListeners();
    }

    /**
     * parseActivityResult returns non-null for a barcode scan result, and the scanned text goes
     * into the UID field of the dialog that started the scan.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult resultUID = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if(resultUID != null) {
            uidEditText.setText(resultUID.getContents());
        }
    }

    /**
     * Inflates the layout and binds every view field; resizeViews, initGatewayViews and
     * setClickListeners all rely on these bindings later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_multi, container, false);
        background = (LinearLayout) view.findViewById(R.id.background);

        logoLayoutLand = (RelativeLayout) view.findViewById(R.id.logo_layout_land);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        emptyLayout2 = (LinearLayout) view.findViewById(R.id.empty_layout2);
        logoLayout = (RelativeLayout) view.findViewById(R.id.logo_layout);
        guideImage = (ImageView) view.findViewById(R.id.guide);
        logoImage = (ImageView) view.findViewById(R.id.logo);
        guideImageLand = (ImageView) view.findViewById(R.id.guide_land);
        logoImageLand = (ImageView) view.findViewById(R.id.logo_land);
        gridView = (GridView) view.findViewById(R.id.grid);
        scrollingImageView = (ScrollingImageView) view.findViewById(R.id.scrollingImageView);

        return view;
    }

    /**
     * Recycles every bitmap held by the scrolling image view and then requests garbage collection,
     * so those bitmaps must not be drawn after this.
     */
    @Override
    public void onDestroy() {
        for (Bitmap bitmap : scrollingImageView.bitmaps) {
            bitmap.recycle();
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * Paired with the registration in onResume, so the receiver is active only while the fragment
     * is resumed.
     */
    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(connectReceiver);
        super.onPause();
    }

    /**
     * Registers the receiver under TAG, then recomputes the landscape flag from the current
     * configuration and reapplies the layout, so returning after a rotation shows the matching
     * variant.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intent = new IntentFilter(TAG);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(connectReceiver, intent);
        Global_Value.landScapeMode = getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
        updateLayoutForOrientation();
    }
}
