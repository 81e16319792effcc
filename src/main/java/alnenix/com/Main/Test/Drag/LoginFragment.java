/*
 * Shows the login screen's decoration and hosts GatewayBoardFragment in the R.id.detail container,
 * which lists the saved gateways. The lifecycle drives it. onCreateView binds the views.
 * onActivityCreated scales the icons, loads the gateways and attaches listeners. onResume
 * registers a local broadcast receiver and syncs the shared Global_Value.landScapeMode flag, and
 * onPause unregisters it, so broadcasts only arrive while the fragment is resumed. When
 * multi-login with direct login is enabled, it skips the screen and opens MainActivity with the
 * first saved gateway. Long-pressing the logo backs up or restores the stored gateway list through
 * a file in the app's private storage.
 */
package alnenix.com.Main.Test.Drag;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import android.support.v4.content.LocalBroadcastManager;

import app.macro.WebDialogFragment;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Defined.GatewayInfo;
import alnenix.com.Main.Defined.Global_Value;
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

public class LoginFragment extends android.app.Fragment {
    /**
     * Broadcast action this fragment listens for; other components send LocalBroadcastManager
     * intents with this action and an int "cmd" extra.
     */
    public static String ACTION = "LoginFragment";
    private LinearLayout backgroundLayout;
    private RelativeLayout logoLayoutLand, logoLayout;
    private ImageView guideView;
    private ImageView guideLandView;
    private ImageView logoView;
    private ImageView logoLandView;
    private ScrollingImageView scrollingImage;
    private LinearLayout emptyLayout;
    private LinearLayout emptyLayout2;
    private int selectedIndex = 0;
    private ProgressDialog progressDialog;
    /**
     * Replaced wholesale by loadGateways with the list read through GatewayInfo.getGatewayInfos;
     * starts empty so it is never null before that.
     */
    public ArrayList<GatewayInfo> gateways = new ArrayList<GatewayInfo>();
    private CountDownTimer connectTimer;

    /**
     * Dispatches on the "cmd" extra: 78 re-applies the orientation layout, 230 cancels the connect
     * timer, 229 dismisses the progress dialog. Any other value is ignored. The intent must carry
     * extras, since getExtras() is dereferenced directly.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int cmd = intent.getExtras().getInt("cmd");
            switch (cmd) {
                case 78:
                    updateLayoutForOrientation();
                    break;

                case 230:
                    stopConnectTimeout();
                    break;

                case 229:
                    deleteSelectedGateway();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_login_test, container, false);
        backgroundLayout = view.findViewById(R.id.background);
        logoLayoutLand = view.findViewById(R.id.logo_layout_land);
        emptyLayout = view.findViewById(R.id.empty_layout);
        emptyLayout2 = view.findViewById(R.id.empty_layout2);
        logoLayout = view.findViewById(R.id.logo_layout);
        guideView = view.findViewById(R.id.guide);
        guideLandView = view.findViewById(R.id.guide_land);
        logoView = view.findViewById(R.id.logo);
        logoLandView = view.findViewById(R.id.logo_land);
        scrollingImage = (ScrollingImageView) view.findViewById(R.id.scrollingImageView);
        return view;
    }


    /**
     * Runs after the views from onCreateView exist, so scaling, loading and listener setup can all
     * touch them; scaleLayouts reads layout params, so it must follow inflation.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        scaleLayouts();
        loadGateways();
        setupClickListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The board's add dialog started the QR scan.
        getFragmentManager().findFragmentById(R.id.detail).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Frees the native memory of each bitmap held by the scrolling background before the fragment
     * goes away; after this the ScrollingImageView must not draw those bitmaps again.
     */
    @Override
    public void onDestroy() {
        for (Bitmap bitmap : scrollingImage.bitmaps) {
            bitmap.recycle();
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * Matches the registration in onResume so the receiver is never left registered while the
     * fragment is paused.
     */
    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onPause();
    }

    @SuppressLint("WrongConstant")
    private void launchMainActivity(String gUid, String username, String password) {
        int rotation = ((WindowManager)getActivity().getSystemService("window")).getDefaultDisplay().getRotation();
        Global_Value.rotation = rotation;
        Intent intent = new Intent(getActivity(), MainActivity.class);
        Bundle args = new Bundle();
        args.putString("uid", gUid);
        args.putString("password", password);
        args.putString("username", username);
        intent.putExtras(args);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        getActivity().finish();
    }

    /**
     * Dismisses and forgets the dialog only when it is showing; calling it with no dialog or a
     * hidden one does nothing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * Puts a fresh GatewayBoardFragment into R.id.detail on every call, replacing any earlier one,
     * then applies the chosen background.
     */
    private void loadGateways() {
        getFragmentManager().beginTransaction().replace(R.id.detail, new GatewayBoardFragment()).commit();
        HomeUtils.applyBackground(getActivity(), backgroundLayout, true);
        gateways = GatewayInfo.getGatewayInfos(getActivity());

        // Direct login needs three things: multi-login builds, the direct-login preference set,
        // and at least one saved gateway. The first entry of the list is made current and
        // MainActivity is launched. With an empty list the login screen simply stays.
        if (Global_Value.MultiLogin) {
            if (AppPrefs.getDirLoginFlag(getActivity())) {
                if (gateways.size() > 0) {
                    GatewayInfo gInfo = gateways.get(0);
                    GatewayInfo.setCurrentGatewayInfo(getActivity(), gInfo.uid, gInfo.gatewayName, gInfo.userName, gInfo.password);
                    launchMainActivity(gInfo.uid, gInfo.userName, gInfo.password);
                }
            }
        }

        // Background order matters: the weather image is loaded first, then turning animation off
        // overrides it with an empty image and the static clear1_stop drawable. A background name
        // other than "bg_pic_0" finally re-applies the user's chosen background over both.
        if (Global_Value.UseWeather) {
            scrollingImage.cancelRedraw();
            scrollingImage.loadImage(getActivity(), "clear1");
        }

        if (!AppPrefs.isBackgroundAnimation(getActivity())) {
            scrollingImage.cancelRedraw();
            scrollingImage.loadImage(getActivity(), "");
            backgroundLayout.setBackgroundResource(R.drawable.clear1_stop);
        }

        if (!AppPrefs.getBackgroundName(getActivity()).equals("bg_pic_0")) {
            HomeUtils.applyBackground(getActivity(), backgroundLayout, true);
        }
    }

    /**
     * Portrait and landscape each have their own guide and logo view, so each pair gets identical
     * listeners; updateLayoutForOrientation decides which of each pair is visible.
     */
    private void setupClickListeners() {

        guideView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Picks the manual by build flag. forAirLive and the default each use a
                // DialogHelper manual. forSiSolar shows a WebDialogFragment loading a hosted PDF
                // through an online document viewer URL, passed in the "url" argument.
                if (Global_Value.forAirLive) {
                    DialogHelper.showUserManual(getActivity());
                } else if (Global_Value.forSiSolar) {
                    String googleDocUrl = "http://docs.google.com/gview?embedded=true&url=";
                    String pdfUrl = "https://vendor.example/iothome/PSC03_JP.pdf";
                    String manualUrl = googleDocUrl + pdfUrl;
                    Bundle args = new Bundle();
                    args.putString("url", manualUrl);
                    DialogFragment newFragment = new WebDialogFragment();
                    newFragment.setArguments(args);
                    newFragment.show(getFragmentManager(), "web");
                } else {
                    DialogHelper.showDefaultUserManual(getActivity());
                }
            }
        });

        // Same three-way manual choice as the portrait guide icon.
        guideLandView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Global_Value.forAirLive) {
                    DialogHelper.showUserManual(getActivity());
                } else if (Global_Value.forSiSolar) {
                    String googleDocUrl = "http://docs.google.com/gview?embedded=true&url=";
                    String pdfUrl = "https://vendor.example/iothome/PSC03_JP.pdf";
                    String manualUrl = googleDocUrl + pdfUrl;
                    Bundle args = new Bundle();
                    args.putString("url", manualUrl);
                    DialogFragment newFragment = new WebDialogFragment();
                    newFragment.setArguments(args);
                    newFragment.show(getFragmentManager(), "web");
                } else {
                    DialogHelper.showDefaultUserManual(getActivity());
                }
            }
        });

        // Returning true consumes the long press so no ordinary click also fires. The backup
        // dialog is offered only when multi-login is off.
        logoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!Global_Value.MultiLogin) {
                    showBackupDialog();
                }
                return true;
            }
        });

        // Landscape twin of the portrait logo's long-press handler.
        logoLandView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!Global_Value.MultiLogin) {
                    showBackupDialog();
                }
                return true;
            }
        });
    }

    private void deleteSelectedGateway() {
        // The board removes and saves the gateway it deletes on this same broadcast.
        dismissProgressDialog();
    }

    /**
     * Restore (positive) copies the backup file's text into the stored gateway info preference.
     * Backup (negative) writes that preference out to the file. Both directions use the same file
     * name as backupToFile and readBackupFile.
     */
    private void showBackupDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Backup Gateway List");

        alertDialogBuilder.setPositiveButton("Restore", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String data = readBackupFile();
                // readBackupFile returns null when the file cannot be opened, so a missing backup
                // stops here and leaves the stored gateway list untouched.
                if (data == null) {
                    Toast.makeText(getActivity(), "No backup file", Toast.LENGTH_SHORT).show();
                    return;
                }
                AppPrefs.setGatewayInfo(getActivity(), data);
                Toast.makeText(getActivity(), "Done", Toast.LENGTH_SHORT).show();
            }
        });
        alertDialogBuilder.setNegativeButton("Backup", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String data = AppPrefs.getGatewayInfo(getActivity());
                backupToFile(data);
                Toast.makeText(getActivity(), "Done", Toast.LENGTH_SHORT).show();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Cancels and clears the timer, so a second call, or a call when no timer was ever started, is
     * a no-op.
     */
    private void stopConnectTimeout() {
        Log.e("dev", "stopConnectTimeout");
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
    }

    /**
     * Landscape shows the landscape logo block and both spacer layouts and hides the portrait logo
     * block; portrait does the reverse. It reads the flag set in onResume, so it follows the
     * orientation seen at the last resume.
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
     * Overwrites the file each time (append is false), so the file holds only the latest backup.
     * IO errors are logged, not thrown, and the caller still shows its "Done" toast afterwards.
     */
    public void backupToFile(String strBody) {
        if (isExternalStorageMounted()) {

            // The list holds user names and passwords: the app's own storage keeps it from other apps.
            File path = getActivity().getFilesDir();

            File file = new File(path, "gatewaylist_backup.txt");

            try {
                // Makes sure the directory exists before the stream opens; mkdirs does nothing if
                // it is already there.
                path.mkdirs();


                OutputStream stream = new FileOutputStream(file, false);
                stream.write(strBody.getBytes());

                stream.close();
            } catch (IOException e) {
                Log.w("ExternalStorage", "Error writing " + file, e);
            }
        } else
            Toast.makeText(getActivity(), "no Storage", Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds the text by reading line by line and appending the platform line separator after
     * every line. For example, a file "a\nb" comes back as "a\nb\n" where the separator is "\n",
     * so a restored value always ends in a separator. On FileNotFoundException it returns null.
     */
    public String readBackupFile() {
        String strLine = null;
        File path = getActivity().getFilesDir();

        File file = new File(path, "gatewaylist_backup.txt");
        String data;
        FileInputStream is;
        try {
            is = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            while ((strLine = bufferedReader.readLine()) != null) {
                sb.append(strLine + System.getProperty("line.separator"));
            }
            is.close();
            data = sb.toString();
            bufferedReader.close();
            return data;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return strLine;
    }


    /**
     * Each icon's layout size is multiplied by the display density truncated to an int, then
     * passed through HomeUtils.scaleDimension. For example, width 40 at density 2.75 becomes 40 *
     * 2 = 80 before scaling. It runs once from onActivityCreated; calling it again would scale
     * sizes that are already scaled.
     */
    public void scaleLayouts() {

        ViewGroup.LayoutParams lp = guideView.getLayoutParams();
        lp.width = HomeUtils.scaleDimension(getActivity(), lp.width * (int) HomeUtils.getDensity(getActivity()));
        lp.height = HomeUtils.scaleDimension(getActivity(), lp.height * (int) HomeUtils.getDensity(getActivity()));
        guideView.setLayoutParams(lp);

        lp = guideLandView.getLayoutParams();
        lp.width = HomeUtils.scaleDimension(getActivity(), lp.width * (int) HomeUtils.getDensity(getActivity()));
        lp.height = HomeUtils.scaleDimension(getActivity(), lp.height * (int) HomeUtils.getDensity(getActivity()));
        guideLandView.setLayoutParams(lp);

        lp = logoView.getLayoutParams();
        lp.width = HomeUtils.scaleDimension(getActivity(), lp.width * (int) HomeUtils.getDensity(getActivity()));
        lp.height = HomeUtils.scaleDimension(getActivity(), lp.height * (int) HomeUtils.getDensity(getActivity()));
        logoView.setLayoutParams(lp);

        lp = logoLandView.getLayoutParams();
        lp.width = HomeUtils.scaleDimension(getActivity(), lp.width * (int) HomeUtils.getDensity(getActivity()));
        lp.height = HomeUtils.scaleDimension(getActivity(), lp.height * (int) HomeUtils.getDensity(getActivity()));
        logoLandView.setLayoutParams(lp);
    }

    /**
     * True only for the MEDIA_MOUNTED state; read-only media and every other state count as not
     * mounted.
     */
    public boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered on every resume and removed in onPause, so the receiver is active only while
        // the fragment is in the foreground.
        IntentFilter intentFilter = new IntentFilter(LoginFragment.ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);

        // Sets the process-wide landscape flag from the current configuration before the layout
        // update reads it.
        if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            Global_Value.landScapeMode = true;
        } else {
            Global_Value.landScapeMode = false;
        }

        updateLayoutForOrientation();
    }
}
