/*
 * onCreateView finds the views; onActivityCreated looks up the CameraDevice, adds its sensor view
 * to the monitor area in monitor mode and wires the previous button; onResume and onPause attach
 * and detach the camera and this screen's handler. onActivityCreated runs before onResume, so
 * sensorView and cameraDevice are set by the time onResume uses them.
 */
package app.sensor.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bluguard.smarthome.R;

import app.macro.FullScreenFragment;

import alnenix.com.Main.Defined.CameraDevice;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Util.HomeUtils;

/**
 * Live view of one TUTK camera, full screen over the main page. "position" indexes
 * Global_Value.sCameraDevices and "title" names it. The screen shows the stream while it is
 * resumed; Back or the previous button closes it.
 */
public class CameraFragment extends FullScreenFragment {
    /**
     * Message code the handler answers with a wrong-password toast; every other code is ignored.
     */
    private static final int WRONG_PASSWORD = 5;

    private LinearLayout background;
    private LinearLayout monitorLayout;
    private LinearLayout previousLayout;
    private TextView titleText;
    private CameraDevice cameraDevice;
    private CameraDevice.CameraSensorView sensorView;

    /**
     * A Handler made without a Looper uses the looper of the thread that creates the fragment.
     */
    private final Handler cameraHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // getActivity() is null once the fragment is detached, so a late message shows no
            // toast instead of failing.
            if (msg.what == WRONG_PASSWORD && getActivity() != null) {
                Toast.makeText(getActivity(), R.string.string_message_wrong_password, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        background = (LinearLayout) view.findViewById(R.id.background);
        monitorLayout = (LinearLayout) view.findViewById(R.id.monitor_layout);
        previousLayout = (LinearLayout) view.findViewById(R.id.bottom_previous);
        titleText = (TextView) view.findViewById(R.id.sensor_title);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HomeUtils.applyDefaultBackground(getActivity(), background);
        HomeUtils.scaleTextSize(getActivity(), titleText);
        titleText.setText(getArguments().getString("title"));

        cameraDevice = Global_Value.sCameraDevices.get(getArguments().getInt("position"));
        sensorView = cameraDevice.createCameraSensorView(getActivity());
        monitorLayout.addView(sensorView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        sensorView.changeToMonitor();

        previousLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing pops the top back-stack entry rather than removing this fragment
                // directly.
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Connects the camera again with this screen's handler, so the connection's end (a wrong
     * password) shows here even when the device tab had already connected it.
     */
    @Override
    public void onResume() {
        super.onResume();
        sensorView.attachCamera();
        // The handler is set before the reconnect so a wrong-password message from this new
        // attempt reaches this screen.
        cameraDevice.setHandler(cameraHandler);
        cameraDevice.reconnectCamera(getActivity(), true);
    }

    /** The stream keeps running for the device tab's preview; only this screen lets go of it. */
    @Override
    public void onPause() {
        // The handler is cleared first, so nothing posts to this screen while it is leaving.
        cameraDevice.setHandler(null);
        sensorView.deattachCamera();
        super.onPause();
    }
}
