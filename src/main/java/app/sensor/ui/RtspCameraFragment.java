/*
 * Shows one RTSP camera from the shared camera list as a full-screen dialog, with a title, the
 * camera's host as a status line, and a back and a delete button. It duplicates the buttons in a
 * portrait bar and a landscape bar, and shows only the bar that matches the global landscape flag.
 * The view widgets are bound in onCreateView, then wired up in onActivityCreated, where the camera
 * is picked by the "position" argument and its live view is added. Playback stops on pause and a
 * new camera view replaces the old one on resume. Delete sends a removal request, drops the camera
 * from the shared list and broadcasts updates to the device and scene screens.
 */
package app.sensor.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bluguard.smarthome.R;

import app.macro.BaseDialogFragment;
import app.macro.DeviceFragment;
import app.macro.SceneFragment;
import app.network.NetworkManager;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.RTSPCameraDevice;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.DialogHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class RtspCameraFragment extends BaseDialogFragment
{
    /**
     * Also serves as the broadcast action that the receiver listens for, while the fragment is
     * between onResume and onPause.
     */
    public static String tag = "RtspCameraFragment";

    private LinearLayout                background;
    private LinearLayout                bottomPrevious, bottomDelete;

    public LinearLayout                 bottomPreviousLand, bottomDeleteLand;
    private LinearLayout                portraitBar;
    private LinearLayout                landscapeBar;
    private LinearLayout                titleBarSecondary;
    private FrameLayout                 titleBar;

    private ImageView previousImage, deleteImage, previousImageLand, deleteImageLand;

    private RTSPCameraDevice            camera;

    /**
     * The live view currently inside monitorLayout. It is replaced on each resume that follows a
     * pause, so it must not be cached elsewhere.
     */
    private RTSPCameraDevice.RTSPCameraView cameraView;
    /**
     * Set by onPause and cleared at the end of onResume, so onResume can tell a return from pause
     * apart from the first resume after creation.
     */
    private boolean paused = false;

    /**
     * Registered only while resumed, so layout-mode broadcasts sent while paused are missed. The
     * cmd value is read from the intent extras, and every other value is ignored.
     */
    private BroadcastReceiver           receiver                = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int cmd = intent.getExtras().getInt("cmd");

            switch (cmd)
            {
                // layout mode changed
                case 78:
                    updateLayoutMode();
                    break;
            }
        }
    };
    protected TextView sensorTitle;
    private TextView previousText, deleteText;
    public TextView status;
    public ImageView icon;

    /**
     * Must run after onCreateView has bound the widgets, because every call here receives one of
     * those fields. The title bar height comes from the height that HomeUtils has cached.
     */
    private void applyViewStyles()
    {

        HomeUtils.scaleLayoutPadding(getActivity(),titleBarSecondary);
        HomeUtils.setViewHeight(titleBar,HomeUtils.cachedHeight);

        HomeUtils.scaleTextSize(getActivity(),sensorTitle);
        HomeUtils.scaleTextSize(getActivity(),previousText);
        HomeUtils.scaleTextSize(getActivity(),status);
        HomeUtils.scaleTextSize(getActivity(),deleteText);


        HomeUtils.scaleImagePadding(getActivity(),previousImage);
        HomeUtils.scaleImagePadding(getActivity(),deleteImage);
        HomeUtils.scaleImagePadding(getActivity(),icon);


        HomeUtils.scaleLayoutMargins(getActivity(),previousImageLand);
        HomeUtils.scaleLayoutMargins(getActivity(),deleteImageLand);


    }


    /**
     * Exactly one of the two button bars is visible after each call, chosen from the current
     * global landscape flag.
     */
    public void updateLayoutMode()
    {
        if(Global_Value.landScapeMode)
        {
            portraitBar.setVisibility(View.GONE);
            landscapeBar.setVisibility(View.VISIBLE);
        }
        else
        {
            portraitBar.setVisibility(View.VISIBLE);
            landscapeBar.setVisibility(View.GONE);
        }
    }

    /**
     * Runs just before dismiss on both back buttons, and only when the gateway is not locked. Its
     * body is empty, so a back press only closes the dialog unless a subclass overrides this.
     */
    public void onPreviousAction()
    {

    }

    LinearLayout monitorLayout;

    /**
     * Must run after layout, because portrait mode reads the measured width. In portrait the
     * height is fixed to width/1.78, so a width of 1280 gives (int)719.1 = 719. In landscape the
     * height stays MATCH_PARENT and a layout weight of 1.075 is set instead.
     */
    public void adjustMonitorLayout()
    {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        if (Global_Value.landScapeMode)
        {
            lp.weight = 1.075f;
        }
        else
        {
            int height = (int) (monitorLayout.getWidth() / 1.78f);
            lp.height = height;
        }

        monitorLayout.setLayoutParams(lp);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        applyViewStyles();

        // Only switches to the landscape bar. In portrait the visibility is left as the inflated
        // layout defines it.
        if(Global_Value.landScapeMode)
        {
            portraitBar.setVisibility(View.GONE);
            landscapeBar.setVisibility(View.VISIBLE);
        }

        HomeUtils.applyDefaultBackground(getActivity(),background);

        // The index must be valid for the shared camera list, or get throws. Bundle.getInt returns
        // 0 when the key is absent.
        int deviceIndex = getArguments().getInt("position");

        camera = Global_Value.sRTSPCameraDevices.get(deviceIndex);
        cameraView = camera.createRTSPCameraView(getActivity(), null);

        monitorLayout.addView(cameraView);

        String url = camera.url;

        // Keeps the part after the first "@", so "user:pw@host:554/live" shows "host:554/live".
        // With no "@", list[1] throws, the exception is caught, and the full URL is shown. With
        // more than one "@", only the second segment is kept.
        try{
            String[] list = url.split("@");
            url = list[1];
        }
        catch (Exception e){
            e.printStackTrace();
        }

        status.setText(url);

        String deviceName = getArguments().getString("title");

        sensorTitle.setText(deviceName);

        // The width is zero until the first layout pass, so the resize waits for it. The listener
        // removes itself so the resize happens once, not on every later layout.
        monitorLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout () {
                adjustMonitorLayout();

                monitorLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        bottomPrevious.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // While the gateway is locked, the dialog stays open and only the lock warning is
                // shown.
                if (Global_Value.gEnableLock == 1)
                {
                    DialogHelper.showGatewayLockedDialog(getActivity());
                    return;
                }

                onPreviousAction();

                dismiss();
            }
        });

        bottomPreviousLand.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if (Global_Value.gEnableLock == 1)
                {
                    DialogHelper.showGatewayLockedDialog(getActivity());
                    return;
                }

                onPreviousAction();

                dismiss();
            }
        });

        // The delete handlers in both bars follow the same steps, so a change to one should be
        // mirrored in the other.
        bottomDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if (Global_Value.gEnableLock == 1)
                {
                    DialogHelper.showGatewayLockedDialog(getActivity());
                    return;
                }

                try
                {
                    // The request body has the form {"cameras":[{"uid":<camera url>}]}, so the
                    // camera URL serves as its id.
                    JSONObject camObj = new JSONObject();
                    camObj.put("uid", camera.url);

                    JSONArray cams= new JSONArray();
                    cams.put(camObj);

                    JSONObject req= new JSONObject();
                    req.put("cameras", cams);

                    NetworkManager.deleteJson(getActivity(), req);

                    int deleteIndex = -1;
                    // Finds the first shared-list entry whose URL equals this camera's URL. The
                    // removal happens after the loop, so the list is not changed while it is being
                    // iterated. When no entry matches, the index stays at -1 and nothing is
                    // removed.
                    for(RTSPCameraDevice cameraDevice : Global_Value.sRTSPCameraDevices) {
                        if(cameraDevice.url.equals(camera.url)) {
                            deleteIndex = Global_Value.sRTSPCameraDevices.indexOf(cameraDevice);
                            break;
                        }
                    }

                    if (deleteIndex > -1)
                        Global_Value.sRTSPCameraDevices.remove(deleteIndex);

                    // The device and scene screens are told to refresh after the shared list has
                    // been changed, so they read the list without the camera.
                    HomeUtils.sendUpdateBroadcast(getActivity(), 100, DeviceFragment.actionName);
                    HomeUtils.sendUpdateBroadcast(getActivity(), 101, SceneFragment.ACTION_SCENE);
                }
                catch(Exception e)
                {
                    // Any failure while building the request, sending it or changing the list is
                    // only logged. The dialog is still dismissed below.
                    Log.e("deleteImg", "Error: " + e.getMessage());
                }

              dismiss();
            }
        });

        bottomDeleteLand.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if (Global_Value.gEnableLock == 1)
                {
                    DialogHelper.showGatewayLockedDialog(getActivity());
                    return;
                }

                try
                {
                    JSONObject camObj = new JSONObject();
                    camObj.put("uid", camera.url);

                    JSONArray cams= new JSONArray();
                    cams.put(camObj);

                    JSONObject req= new JSONObject();
                    req.put("cameras", cams);

                    NetworkManager.deleteJson(getActivity(), req);

                    int deleteIndex = -1;
                    for(RTSPCameraDevice cameraDevice : Global_Value.sRTSPCameraDevices) {
                        if(cameraDevice.url.equals(camera.url)) {
                            deleteIndex = Global_Value.sRTSPCameraDevices.indexOf(cameraDevice);
                            break;
                        }
                    }

                    if (deleteIndex > -1)
                        Global_Value.sRTSPCameraDevices.remove(deleteIndex);

                    HomeUtils.sendUpdateBroadcast(getActivity(), 100, DeviceFragment.actionName);
                    HomeUtils.sendUpdateBroadcast(getActivity(), 101, SceneFragment.ACTION_SCENE);
                }
                catch(Exception e)
                {
                    Log.e("deleteImg", "Error: " + e.getMessage());
                }

                dismiss();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // An empty placeholder layout, filled to the window size. The dialog window is
        // transparent, full screen, untitled and not dimmed.
        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Binds every widget field that applyViewStyles, updateLayoutMode and the click handlers
        // use, so it has to run before onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_rtsp_camera, container, false);

        bottomPrevious = (LinearLayout) view.findViewById(R.id.bottom_previous);
        bottomDelete = (LinearLayout) view.findViewById(R.id.bottom_delete);

        titleBarSecondary = view.findViewById(R.id.title_bar2);
        portraitBar = view.findViewById(R.id.bar);
        landscapeBar = view.findViewById(R.id.bar_land);

        bottomPreviousLand = (LinearLayout) view.findViewById(R.id.bottom_previous_land);
        bottomDeleteLand = (LinearLayout) view.findViewById(R.id.bottom_delete_land);

        previousImage = view.findViewById(R.id.img_previous);
        deleteImage = view.findViewById(R.id.img_delete);


        previousImageLand = (ImageView) view.findViewById(R.id.img_previous_land);
        deleteImageLand = (ImageView) view.findViewById(R.id.img_delete_land);

        previousText = view.findViewById(R.id.text_previous);
        deleteText = view.findViewById(R.id.text_delete);


        sensorTitle =view.findViewById(R.id.sensor_title);

        titleBar = view.findViewById(R.id.title_bar);


        status = view.findViewById(R.id.status);

        icon = view.findViewById(com.zenvivio.libm2m.R.id.icon);
        background =  view.findViewById(R.id.background);

        ScrollView scrollView = view.findViewById(com.zenvivio.libm2m.R.id.scrollView);

        // Holds the camera view and is resized by adjustMonitorLayout.
        monitorLayout = (LinearLayout) view.findViewById(R.id.monitor_layout);




        return view;
    }

    @Override
    public void onDestroy()
    {
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        // Unregisters the receiver first so no layout broadcast reaches views while paused.
        // Stopping playback here is why onResume builds a new view instead of reusing this one.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);

        if(cameraView != null)
            cameraView.stopPlay();
        paused = true;

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Registered with the tag as its action, pairing with the unregister in onPause.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(tag));

        // After a pause, a fresh view from the camera replaces the stopped one. The first resume
        // keeps the view onActivityCreated added.
        if(cameraView != null && paused)
        {
            monitorLayout.removeView(cameraView);
            cameraView = camera.createRTSPCameraView(getActivity(), null);
            monitorLayout.addView(cameraView);
        }
        // Cleared even on the first resume, so a later resume swaps the view only if another pause
        // happened in between.
        paused = false;
    }
}
