/*
 * Final wizard screen: it embeds a sensor view for the wizard's camera and offers three buttons.
 * Login saves the gateway from Global_Value.currentWizardGatewayInfo into AppPrefs, sets
 * loginFromWizard, then opens LoginActivity after a one-second delay. Exit opens LoginActivity at
 * once without saving anything. Monitor calls changeToMonitor on the embedded sensor view.
 */
package alnenix.com.Main.Wizard.camera;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Defined.CameraDevice;
import alnenix.com.Main.Defined.GatewayInfo;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.MainProgram.LoginActivity;
import alnenix.com.Main.Util.AppPrefs;

public class SetupDoneFragment extends android.app.Fragment {
    TextView loginButton;
    TextView exitButton;
    TextView monitorButton;
    CameraDevice.CameraSensorView sensorView;
    LinearLayout cameraViewLayout;
   /**
    * Starts LoginActivity with request code 666 and then finishes the host activity, which closes
    * the wizard.
    */
   private void openLoginAndFinish(){
       Intent intent=new Intent(getActivity(),LoginActivity.class);
       startActivityForResult(intent,666);
       getActivity().finish();
    }

    private void bindClickListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveGatewayAndWait();
            }

        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               openLoginAndFinish();
            }
        });
        monitorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sensorView.changeToMonitor();
            }
        });
    }
    /**
     * This depends on Global_Value.currentWizardGatewayInfo being set before this screen opens; it
     * reads uid, gateway name, user name and password in that order.
     */
    private void saveGatewayAndWait(){
        GatewayInfo gatewayInfo= Global_Value.currentWizardGatewayInfo;
        AppPrefs.setUid(getActivity(),gatewayInfo.uid);
        AppPrefs.setGatewayName(getActivity(),gatewayInfo.gatewayName);
        AppPrefs.setAccount(getActivity(),gatewayInfo.userName);
        AppPrefs.setPassword(getActivity(),gatewayInfo.password);
        Global_Value.loginFromWizard=true;
        // A single one-second interval means there is only one tick, which does nothing; onFinish
        // checks that the activity is still attached and not finishing, because it may be gone by
        // then.
        new CountDownTimer(1000,1000){

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (getActivity()==null || getActivity().isFinishing()) return;
                openLoginAndFinish();
            }
        }.start();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CameraDevice cameraDevice=Global_Value.currentWizardCameraDevice;
        // The sensor view is built here rather than in onCreateView, and it fills
        // cameraViewLayout, which onCreateView has already looked up.
        sensorView=cameraDevice.createCameraSensorView(getActivity());
        cameraViewLayout.addView(sensorView,new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        bindClickListeners();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root =inflater.inflate(R.layout.wizard_fragment_paw01_5,container,false);
        loginButton=(TextView)root.findViewById(R.id.btn_login);
        exitButton=(TextView)root.findViewById(R.id.btn_exit);
        // The monitor button's id comes from the library's R class, not the app's, so the app
        // layout must contain a view with that id.
        monitorButton=(TextView)root.findViewById(com.zenvivio.libm2m.R.id.text);
        cameraViewLayout=(LinearLayout)root.findViewById(R.id.monitor_layout);
        return root;
    }
}
