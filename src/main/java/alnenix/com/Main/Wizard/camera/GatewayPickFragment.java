/*
 * Lets the user pick a stored gateway for the camera wizard, connect to it and send it the
 * wizard's camera. A chooser dialog lists the saved GatewayInfo entries, filtered by UID. Picking
 * one stores its credentials in NetworkManager and the saved current gateway, then starts a
 * CloudConnector. A LAN or P2P result sets NetworkManager's host and sends a one-camera JSON
 * payload. Completion arrives as a local broadcast on stepFourAction, received only between
 * onResume and onPause; command 0x10D publishes the gateway to Global_Value, cancels the connector
 * timeout and swaps in SetupDoneFragment.
 */
package alnenix.com.Main.Wizard.camera;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluguard.smarthome.R;

import app.network.CloudConnector;
import app.network.NetworkManager;

import alnenix.com.Main.Defined.CameraDevice;
import alnenix.com.Main.Defined.GatewayInfo;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.MainProgram.LoginActivity;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.DialogHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewayPickFragment extends Fragment {

    /**
     * Action string for the IntentFilter registered in onResume; a sender must use this exact
     * action through LocalBroadcastManager for commandReceiver to get the intent.
     */
    public static String stepFourAction="PAW01Step4Fragment";
    TextView doneButton;
    TextView bindingButton;
    AlertDialog gatewayDialog;
    /**
     * Gateway of the latest connection attempt, set in connectGateway and copied to
     * Global_Value.currentWizardGatewayInfo when command 0x10D arrives; it stays null until a
     * gateway is picked.
     */
    public GatewayInfo gatewayInfo;
    ProgressDialog progressDialog;
    /**
     * Replaced on each connection attempt; both onP2PFound and commandReceiver cancel the timeout
     * on whichever instance is current.
     */
    public CloudConnector connector;
    /**
     * The null check lets this run before any progress dialog has ever been shown; the field is
     * not cleared afterwards.
     */
    private void dismissProgress(){
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }
    /**
     * Credentials go into NetworkManager's static fields and the saved current gateway before the
     * connector is built, so they are in place whichever callback fires; an empty string is passed
     * for the second saved value.
     */
    private void connectGateway(GatewayInfo gatewayInfo ){
        showProgress("Connecting");
        this.gatewayInfo =gatewayInfo;
        NetworkManager.username=gatewayInfo.userName;
        NetworkManager.password=gatewayInfo.password;
        GatewayInfo.setCurrentGatewayInfo(getActivity(),gatewayInfo.uid,"",gatewayInfo.userName,gatewayInfo.password);
        CloudConnector.ConnectCallback callback= new CloudConnector.ConnectCallback() {
            @Override
            public void onAllFailed() {
                // The dismissal is posted with runOnUiThread because dialogs must be touched on
                // the UI thread and the callback may arrive on another thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                    }
                });
                // On total failure only the error dialog is shown, tagged "connect_error"; no
                // camera is registered and the wizard stays on this screen.
                DialogHelper.showConnectionDialog( getActivity() ,R.string.string_message_login_error, "connect_error", R.string.string_builder_information,R.string.string_button_ok,R.string.string_button_cancel);
            }

            @Override
            public void onLanFound(String address ) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                    }
                });
                // The LAN address becomes the host before registerCamera runs, so the camera
                // payload follows the host just found.
                NetworkManager.setHost(address);
                registerCamera();
            }

            @Override
            public void onP2PFound(String url ) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                    }
                });
                // The P2P path cancels the connector's timeout here; the LAN path once the
                // gateway answers (cmd 0x10D).
                connector.cancelTimeout();
                NetworkManager.setHost(url);
                registerCamera();
            }
        };
        // The connector is assigned before connect() starts, so onP2PFound's call to
        // connector.cancelTimeout() finds this instance rather than null or an older one.
        connector = new CloudConnector(callback ,gatewayInfo.userName,gatewayInfo.password,gatewayInfo.uid  );
        connector.connect( getActivity() );
    }

    /**
     * Any dialog still open is dismissed first, so the field tracks a single progress dialog; the
     * title is left empty.
     */
    private void showProgress(String message){
        dismissProgress();
        progressDialog= ProgressDialog.show(getActivity(),"",message);
    }
    private void bindClickListeners(){
        bindingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGatewayChooser();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The done button leaves the wizard without binding: it stops the camera's P2P
                // session, opens LoginActivity with request code 666 and finishes the host
                // activity.
                Global_Value.currentWizardCameraDevice.stopP2PCameraInThread();
                Intent intent=new Intent(getActivity(),LoginActivity.class);
                startActivityForResult(intent,666);
                getActivity().finish();
            }
        });
    }
    /**
     * Builds {"cameras":[{"uid":…,"password":…,"display":name}]} from
     * Global_Value.currentWizardCameraDevice and passes it to NetworkManager.setAllJson; a
     * JSONException is only printed, and then nothing is sent.
     */
    private void registerCamera( ){
        CameraDevice cameraDevice=Global_Value.currentWizardCameraDevice;
        try {
            JSONObject camera=new JSONObject();
            camera.put("uid", cameraDevice.uid);
            camera.put("password", cameraDevice.password);
            camera.put("display", cameraDevice.name );

            JSONArray cameras=new JSONArray();
            cameras.put(camera);
            JSONObject data=new JSONObject();
            data.put("cameras", cameras);
            NetworkManager.setAllJson(getActivity(), data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * An open chooser is dismissed first, so repeated taps on the binding button do not stack
     * dialogs.
     */
    private void showGatewayChooser(){
        if( gatewayDialog !=null && gatewayDialog.isShowing()){
            gatewayDialog.dismiss();
        }

        // The list is read once per dialog; every search builds its filtered adapter from this
        // same list.
        final ArrayList<GatewayInfo> list=GatewayInfo.getGatewayInfos(getActivity());
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        LayoutInflater inflater=LayoutInflater.from(getActivity());
        View dialogView=inflater.inflate(R.layout.view_gateway_chose,null);
        final TextView title=(TextView) dialogView.findViewById(R.id.text1);
        ImageView search_img=(ImageView) dialogView.findViewById(R.id.img_search);
        final EditText search_edit=(EditText) dialogView.findViewById(R.id.search_edit);
        final  LinearLayout search_layout=(LinearLayout) dialogView.findViewById(R.id.search_layout);
        HomeUtils.scaleTextSize(getActivity(),title);
        HomeUtils.scaleTextSize(getActivity(),search_edit);
        HomeUtils.scaleImagePadding(getActivity(),search_img);
        final GridView gridView=(GridView) dialogView.findViewById(R.id.grid);

        // A one-element array holds the adapter so the anonymous TextWatcher can replace it, since
        // captured locals must be final.
        final GatewayAdapter[] adapters=new GatewayAdapter[]{
                new GatewayAdapter(list,"")
        };
        gridView.setAdapter(adapters[0]);
        builder.setView(dialogView);
        gatewayDialog =builder.create();
        gatewayDialog.show();

        // a long press on the title swaps it for the search field
        title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                title.setVisibility(View.GONE);
                search_layout.setVisibility(View.VISIBLE);
                search_edit.requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(search_edit, 0);
                return true;
            }
        });
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The key is upper-cased but compared with uid.contains as is, so typing "ab"
                // gives "AB" and matches a uid such as "X1AB9"; clearing the field gives an empty
                // key and the full list again.
                String key=search_edit.getText().toString().toUpperCase();
                adapters[0] =new GatewayAdapter(list,key );
                gridView.setAdapter(adapters[0]);
            }
        });

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The P2P stop and listener binding happen here because the buttons found in onCreateView
        // already exist by this point.
        Global_Value.currentWizardCameraDevice.stopP2PCameraInThread();
        bindClickListeners();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root =inflater.inflate(R.layout.wizard_fragment_paw01_4,container,false);
        doneButton=(TextView)root.findViewById(R.id.btn_done);
        bindingButton=(TextView)root.findViewById(R.id.btn_binding);

        return root;
    }
    @Override
    public void onPause(){
        // Unregistering here pairs with the registration in onResume, so any command broadcast
        // while the fragment is paused is never handled.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commandReceiver);
        super.onPause();
    }
    @Override
    public void onResume(){
        super.onResume();
        IntentFilter filter = new IntentFilter(stepFourAction);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commandReceiver, filter);
    }
    private class GatewayAdapter extends BaseAdapter{
        private ArrayList<GatewayInfo> gateways;
        /**
         * An empty key keeps the caller's list instance; any other key copies only the gateways
         * whose uid contains it, in their original order.
         */
        public GatewayAdapter(ArrayList<GatewayInfo> gateways, String key){
            if (!key.isEmpty()){
                ArrayList<GatewayInfo> temp_gateways = new ArrayList<GatewayInfo>();
                for (GatewayInfo gateway : gateways){
                    if (gateway.uid.contains(key)){
                        temp_gateways.add(gateway);
                    }
                }
                this.gateways = temp_gateways;
            }
            else{
                this.gateways = gateways;
            }
        }
        @Override
        public int getCount() {
            return gateways.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Each call inflates a new row and ignores the recycled view; the row closes over its
            // own gateway for the click handler.
            final GatewayInfo gateway = gateways.get(i);
            String uid = gateway.uid;
            String name = gateway.gatewayName;
            view = LayoutInflater.from(getActivity()).inflate(R.layout.item_gateways, viewGroup, false);

            LinearLayout background = (LinearLayout)view.findViewById(R.id.background);
            ImageView image = (ImageView)view.findViewById(R.id.delete_img);
            TextView uidview = (TextView)view.findViewById(R.id.uid);
            TextView namview = (TextView)view.findViewById(R.id.name);
            HomeUtils.scaleViewHeight(getActivity(), background);
            HomeUtils.scaleImagePadding(getActivity(), image);
            HomeUtils.scaleTextSize(getActivity(), uidview);
            HomeUtils.scaleTextSize(getActivity(), namview);
            uidview.setText(uid);
            namview.setText(name);
            // The delete icon is hidden, so a row here can only be picked, not removed.
            image.setVisibility(View.INVISIBLE);

            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The connection starts before the chooser closes, and its progress dialog is
                    // opened by showProgress on the activity.
                    connectGateway(gateway);
                    if (gatewayDialog != null && gatewayDialog.isShowing()){
                        gatewayDialog.dismiss();
                    }
                }
            });

            return view;
        }
    }
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle data = intent.getExtras();
            // getInt gives 0 when "cmd" is absent, and any value other than 0x10D is ignored.
            int cmd = data.getInt("cmd");

            switch (cmd){
                case 0x10D:
                    Global_Value.currentWizardGatewayInfo=gatewayInfo;
                    connector.cancelTimeout();
                    // The transaction replaces android.R.id.content, the activity's root content
                    // view, with the final wizard screen.
                    getFragmentManager().beginTransaction().replace(android.R.id.content,new SetupDoneFragment(),"TAG").commit();
                    break;
            }
        }
    };
}
