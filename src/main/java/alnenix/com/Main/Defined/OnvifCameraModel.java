/*
 * Polls one camera sensor's snapshot every 250 ms while its position matches the scene camera
 * being shown, and draws each frame in monitor_view. onvifSnapshotStart builds a callback listener
 * and starts a self-repeating Handler task, which sends the first request once the camera is
 * shown. After that, the done and fail callbacks each send the next request 250 ms later, as long
 * as started is still true. On done the frame is downloaded from the host's media path; on fail
 * the view is hidden.
 */
package alnenix.com.Main.Defined;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import app.network.NetworkManager;
import app.sensor.ui.OnvifFragment;

import java.util.ArrayList;

public class OnvifCameraModel {

    /**
     * Created with no Looper argument, so it posts to the thread that constructs this model, and
     * the polling loop runs there.
     */
    public Handler handler = new Handler();
    public OnvifFragment.Callback listener;
    public int mPosition = 0;
    public Sensor sensor;
    /**
     * Prevents a second request chain: it is true from the first request while the camera is
     * shown, until the poller sees the camera hidden.
     */
    private boolean started = false;
    public ImageView monitor_view;

    /**
     * mcontext is not stored; UI work uses the context passed to onvifSnapshotStart instead.
     */
    public OnvifCameraModel(Context mcontext , Sensor msensor) {
        this.sensor = msensor;
    }

    private void getOnvifCurrentFrame(){
        // The file name carries the device uid, so each camera reads its own snapshot from the
        // same host.
        String strUrl = "http://" + NetworkManager.host + "/media/snapshot_" + sensor.getDevice().uid + ".jpg";

        NetworkManager.downloadBitmap(listener, strUrl);

    }
    /**
     * context must be an Activity, because the callbacks cast it to reach the UI thread. Removing
     * pending callbacks first ends any loop left by an earlier call, so only one poller runs at a
     * time.
     */
    public void onvifSnapshotStart(Context context) {
        listener = new OnvifFragment.Callback() {
            @Override
            public void onGetListSuccess(ArrayList<String> images) {
            }

            @Override
            public void onGetSSidListSuccess(ArrayList<WifiInfo> benvSSid) {

            }

            @Override
            public void onGetInfoSuccess(String info) {

            }

            @Override
            public void onUseSdCard() {

            }

            @Override
            public void onSceneNoSaveDone() {
                // The next requestSnapshot is sent 250 ms after this, and only while started is still
                // set, so hiding the camera ends the chain.
                getOnvifCurrentFrame();
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new CountDownTimer(250, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                if (started) {
                                    NetworkManager.requestSnapshot(sensor.getDevice().uid, listener);
                                }
                            }
                        }.start();
                    }
                });
            }

            @Override
            public void onSceneNoSaveFail() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After a failed snapshot the view stays hidden until a non-null bitmap
                        // arrives.
                        if (monitor_view != null)
                            monitor_view.setVisibility(View.INVISIBLE);
                        new CountDownTimer(250, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                if (started) {
                                    NetworkManager.requestSnapshot(sensor.getDevice().uid, listener);
                                }
                            }
                        }.start();
                    }
                });
            }

            @Override
            public void onLoadPathFail() {

            }

            @Override
            public void onJpgDownLoadSuccess(Bitmap bitmap) {
                if (monitor_view != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null bitmap is ignored, leaving the view's image and visibility
                            // unchanged.
                            if(bitmap != null) {
                                monitor_view.setVisibility(View.VISIBLE);
                                monitor_view.setImageBitmap(bitmap);
                            }
                        }
                    });
                }

            }

        };

        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // started flips true only once per showing, so requestSnapshot is issued once here. Later
                // calls come from the callbacks.
                if (OnvifCameraModel.this.mPosition == Global_Value.currentSceneCameraPosition && Global_Value.sceneCameraShowing) {
                    if (!started) {
                        started = true;
                        NetworkManager.requestSnapshot(sensor.getDevice().uid, listener);
                    }
                } else {
                    started = false;
                }
                // The task reschedules itself with no stop condition of its own; only a later
                // removeCallbacksAndMessages on this handler ends it.
                handler.postDelayed(this, 250);
            }
        });
    }
    public void setPosition(int pos) {
        mPosition = pos;
    }
}
