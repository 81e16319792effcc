/*
 * Fourth PSC05 step: tapping the label requests the device's SSID list, and the reply arrives as a
 * local "Wizard" broadcast with cmd 64. The parsed names are offered in a chooser, and a pick
 * opens a dialog for SSID, password and confirmation. Valid input starts ConfigWifiTask, which
 * sends the SSID, the password and station mode, then a commit request, and moves on to
 * Psc05DoneFragment. The receiver is live only between onResume and onPause, and it dismisses the
 * progress dialog once the reply is handled.
 */
package alnenix.com.Main.Wizard.psc05;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bluguard.smarthome.R;

import app.network.NetworkManager;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.DialogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Psc05WifiFragment extends Fragment {

    TextView ssidLabel;

    ProgressDialog progressDialog;

    /**
     * Splits the response on "<br>" and drops empty pieces and the "getssidlist done" marker;
     * "A<br>B<br>getssidlist done" yields [A, B].
     */
    private BroadcastReceiver ssidReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            int cmd = bundle != null ? bundle.getInt("cmd") : 0;

            if (cmd == 64) {
                // Reached only when cmd came from non-null extras, so bundle is set here.
                String response = bundle.getString("response");
                String[] ssids = response.split("<br>");
                ArrayList<String> list = new ArrayList<String>();
                for (String ssid : ssids) {
                    if (!ssid.equals("") && !ssid.equals("getssidlist done")) {
                        list.add(ssid);
                    }
                }

                ssids = list.toArray(new String[list.size()]);
                // When nothing remains after filtering, a no-list message replaces the chooser.
                if (ssids.length == 0) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    DialogHelper.showMessageDialog(getActivity(), R.string.wizard_no_ssid_list,
                            "", R.string.string_builder_information, R.string.string_button_ok);
                }
                else {
                    // The chooser is shown first, and the progress dialog is dismissed after it.
                    showSsidChooser(ssids);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

            }
        }
    };

    private void bindListeners() {

        ssidLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until a cmd 64 broadcast is handled; nothing here dismisses
                // it on a timer.
                progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.string_builder_loading));
                NetworkManager.requestSsidList(getActivity());
            }
        });

    }

    /**
     * The SSID field is prefilled with value. After any validation failure the dialog reopens with
     * the typed SSID, and its password fields start empty again.
     */
    private void showPasswordDialog(String value) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.dialog_modify_stmmode, null);

        final EditText ssidEdit = (EditText) layout.findViewById(R.id.editText_login);
        final EditText passwordEdit = (EditText) layout.findViewById(R.id.editText_password);
        final EditText confirmEdit = (EditText) layout.findViewById(R.id.editText_pwd_confirm);
        final ImageView eyeButton = (ImageView) layout.findViewById(R.id.eye);

        ssidEdit.setText(value);
        HomeUtils.scaleViewWidth(getActivity(), eyeButton);
        // A one-element array lets the anonymous listener flip the flag. Because it starts false,
        // the first tap shows both fields as plain text, and later taps alternate.
        final Boolean isPasswordHidden[] = {false};
        eyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPasswordHidden[0]) {
                    passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
                    confirmEdit.setTransformationMethod(new PasswordTransformationMethod());
                    eyeButton.setImageResource(R.drawable.ic_eye_slash);
                } else {
                    passwordEdit.setTransformationMethod(null);
                    confirmEdit.setTransformationMethod(null);
                    eyeButton.setImageResource(R.drawable.ic_eye);
                }
                // Puts the cursor back at the end of each field after the display mode changes.
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
                confirmEdit.setSelection(confirmEdit.getText().toString().length());
                isPasswordHidden[0] = !isPasswordHidden[0];
            }
        });

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setView(layout);

        alertDialog.setPositiveButton(R.string.string_button_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String ssid = ssidEdit.getText().toString();
                        String password = passwordEdit.getText().toString();
                        String confirm = confirmEdit.getText().toString();

                        // The checks run in order: empty SSID, SSID longer than 32 characters,
                        // then password not matching the confirmation. The first failure shows a
                        // toast and reopens the dialog. An empty password with an empty
                        // confirmation passes.
                        if (ssid.isEmpty()) {
                            Toast.makeText(getActivity(), R.string.string_message_please_input_ssid,
                                    Toast.LENGTH_SHORT).show();
                            showPasswordDialog(ssid);
                        }
                        else if (ssid.length() > 32) {
                            Toast.makeText(getActivity(), R.string.string_message_device_lenth,
                                    Toast.LENGTH_SHORT).show();
                            showPasswordDialog(ssid);
                        }
                        else if (!password.equals(confirm)) {
                            Toast.makeText(getActivity(), R.string.string_message_password_not_correct,
                                    Toast.LENGTH_SHORT).show();
                            showPasswordDialog(ssid);
                        }
                        else {
                            new ConfigWifiTask().execute(ssid, password);
                        }

                        // Runs after every branch, including the ones that reopen the dialog.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                getActivity().INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });

        alertDialog.setNegativeButton(R.string.string_button_cancel, null);

        final AlertDialog dialog = alertDialog.create();
        dialog.show();
        passwordEdit.requestFocus();
    }

    /**
     * URLEncoder turns spaces into '+', so '+' is then replaced with %20; "My Net" becomes
     * "My%20Net" and "a+b" becomes "a%2Bb". The fallback only replaces spaces.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value.replace(" ", "%20");
        }
    }

    private void showSsidChooser(final String[] ssids) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.string_builder_choose_ssid);
        // item indexes the same ssids array that the chooser displays.
        builder.setItems(ssids, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                Toast.makeText(getActivity(), ssids[item], Toast.LENGTH_SHORT).show();
                showPasswordDialog(ssids[item]);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wizard_fragment_psc05_4, container, false);
        ssidLabel = (TextView)view.findViewById(R.id.btn_next);
        return view;
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ssidReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("Wizard");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ssidReceiver, filter);
    }

    /**
     * Sends the SSID, the password and the station-mode request in that order on a background
     * thread. The commit request follows in onPostExecute, after all three have returned.
     */
    class ConfigWifiTask extends AsyncTask<String, Void, String> {

        String ssid;
        String password;
        /**
         * Its own dialog, separate from the fragment's progress dialog, shown in onPreExecute and
         * dismissed in onPostExecute.
         */
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String ... arguments) {
            ssid = arguments[0];
            password = arguments[1];

            String url = "http://" + NetworkManager.host+ "/network.cgi?setstassid=" + encodeQueryValue(ssid);
            url = url.replace(" ", "%20");
            NetworkManager.fetchUrl(getActivity(), url, 100, -1);

            url = "http://" + NetworkManager.host+ "/network.cgi?setstapwd=" + encodeQueryValue(password);
            url = url.replace(" ", "%20");
            NetworkManager.fetchUrl(getActivity(), url, 100, -1);

            url = "http://" + NetworkManager.host+ "/network.cgi?setwifimode=STA";
            url = url.replace(" ", "%20");
            NetworkManager.fetchUrl(getActivity(), url, 100, -1);

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // Commit is requested only after the SSID, password and mode requests have all been
            // sent.
            String url = "http://" + NetworkManager.host+ "/network.cgi?wificommit";
            url = url.replace(" ", "%20");
            NetworkManager.fetchUrl(getActivity(), url, 100, -1);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Not added to the back stack, so the done screen replaces this one outright.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new Psc05DoneFragment(), "TAG")
                    .commit();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "",
                    getString(R.string.string_builder_loading));
        }

    }

}
