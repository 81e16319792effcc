/*
 * Shows live RTSP camera views and keeps one saved still image for each camera URL.
 * RTSPCameraDevice holds a URL and a display name. getSnapShot either shows the still whose path
 * AppPrefs stores for that URL, or shows a placeholder and starts a separate RTSPCameraView to
 * capture one. RTSPCameraView wraps the media player: building it inflates the layout and starts
 * playback. The player's status callback posts each notify code to MyHandler, which updates the
 * busy/ready state, the surface visibility, the progress task and the playing flag. When a
 * listener is set and the ready code arrives, the handler saves the current frame as a JPEG and
 * records its path in AppPrefs, which is what later getSnapShot calls read.
 */
package alnenix.com.Main.Defined;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Util.AppPrefs;
import alnenix.com.Main.Util.PlayerSettings;
import alnenix.com.Main.Util.HomeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import veg.mediaplayer.sdk.M3U8;
import veg.mediaplayer.sdk.MediaPlayer;
import veg.mediaplayer.sdk.MediaPlayerConfig;

/**
 * Pairs a camera's connection URL with its display name and holds the shared live view, which is
 * set by createRTSPCameraView.
 */
public class RTSPCameraDevice {
    public RTSPCameraView rtspCameraView;
    public String url = "";
    public String name = "";
    private LinearLayout preview_layout = null;


    /**
     * The device's uid field is used as the RTSP connection URL.
     */
    public RTSPCameraDevice(Context context, CameraDevice device){
        this.url = device.uid;
        this.name = device.name;
    }

    public RTSPCameraDevice(Context context, String url, String name) {
        this.url = url;
        this.name = name;
    }

    /**
     * Each call builds a new view and replaces the stored one. The new view starts playing while
     * it is being constructed.
     */
    public RTSPCameraView createRTSPCameraView(Context context, RTSPCameraView.PlaySuccessListener listener){
        rtspCameraView = new RTSPCameraView(context, this, listener);
        return rtspCameraView;
    }

    /**
     * Creates the shared view lazily and with no listener, so that view never saves snapshots.
     */
    public RTSPCameraView getRtspCameraView(Context context){
        if(rtspCameraView != null)
            return rtspCameraView;
        else
            return createRTSPCameraView(context, null);
    }

    /**
     * AppPrefs keys the still path by url. saveBitmapToFile writes that path after a successful
     * capture, so a later call finds the file and shows the image instead of capturing again.
     */
    public void getSnapShot(Context context, LinearLayout view) {
        preview_layout = view;
        String snapShotUri = AppPrefs.getRtspSnapshot(context, url);
        File imgFile = new File(snapShotUri);
        // A stored path whose file no longer exists also takes the capture branch.
        if (imgFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            Resources resource = context.getResources();
            BitmapDrawable bitdrawable = new BitmapDrawable(resource, bitmap);
            ImageView imgview = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            imgview.setLayoutParams(lp);
            imgview.setImageDrawable(bitdrawable);
            // The image is appended after the layout's existing children, and the placeholder
            // child is hidden so that only the image shows.
            preview_layout.addView(imgview);
            ((LinearLayout)preview_layout.findViewById(R.id.preview_empty)).setVisibility(View.GONE);
        } else {
            ((LinearLayout)preview_layout.findViewById(R.id.preview_empty)).setVisibility(View.VISIBLE);
            TextView txtPreview = (TextView)preview_layout.findViewById(R.id.preview_text);
            txtPreview.setText(name);
            HomeUtils.scaleTextSize(context, txtPreview);
            // The listener must be non-null: the handler only captures and saves a frame when
            // playSuccessListener is set. It closes this snapshot player once the frame is saved.
            final RTSPCameraView[] snapshotView = new RTSPCameraView[1];
            snapshotView[0] = new RTSPCameraView(context, this, new RTSPCameraView.PlaySuccessListener() {
                @Override
                public void onSuccessGetSnapshot() {
                    snapshotView[0].stopPlay();
                }
            });
        }
    }

    /**
     * Plays one RTSP URL in an inflated player layout. Status codes from the player go through
     * handler and drive player_state, playing, the progress task and the surface visibility.
     */
    static public class RTSPCameraView extends LinearLayout {
        private static final String TAG = "ContentValues";

        private Context ctx;
        public String url;
        public String name;
        private MediaPlayer player = null;
        /**
         * startPlay uses this as a toggle. play sets it true, and the handler's close and error
         * branches set it back to false.
         */
        private Boolean playing = false;
        private Boolean is_record = false;
        private PlayerConnectType reconnect_type = PlayerConnectType.Normal;
        /**
         * Busy while a connection or a close is under way. The shutdown branch in the handler only
         * acts when the state is not Busy, so repeated close codes do not close the player again.
         */
        private PlayerStates player_state = PlayerStates.ReadyForUse;

        private enum PlayerStates {
            Busy,
            ReadyForUse
        };

        private enum PlayerConnectType {
            Normal,
            Reconnecting
        };

        public interface PlaySuccessListener {
            void onSuccessGetSnapshot();
        }

        /**
         * When non-null, the handler saves a frame on the ready code and then calls this listener.
         */
        public PlaySuccessListener playSuccessListener;

        private StatusProgressTask mProgressTask = null;

        /**
         * Copies the URL and name out of the device, so later changes to the device's fields do
         * not reach this view.
         */
        public RTSPCameraView(Context context, RTSPCameraDevice device, PlaySuccessListener listener) {
            super(context);
            ctx = context;
            this.url = device.url;
            this.name = device.name;
            playSuccessListener = listener;
            initView(context);
        }

        private void initView(Context context) {
            // The layout is inflated without a parent and then added with full-size params. The
            // surface is drawn on top with a transparent pixel format.
            View view = LayoutInflater.from(context).inflate(R.layout.view_rtsp_camera_view, null);
            player = (MediaPlayer) view.findViewById(R.id.playerView);
            player.getSurfaceView().setZOrderOnTop(true);
            player.getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(p);
            addView(view, p);

            // Playback starts as soon as the view is constructed, before it is attached to any
            // window.
            startPlay(url);


        }

        // Play
        public void startPlay(String uri) {

            // Acts as a toggle. Example: with playing false, a call closes the player and calls
            // play, which sets playing true; a second call only closes the player and clears
            // playing. Nothing happens when the URL is empty. The uri argument only sets the URL
            // checked here, because play builds a fresh config from the url field.
            PlayerSettings settings = PlayerSettings.getInstance(ctx);
            // load refreshes the shared settings instance; play then reads that same instance
            // without loading it again.
            settings.load();

            if ( player != null ) {
                player.getConfig().setConnectionUrl(uri);
                if(!player.getConfig().getConnectionUrl().isEmpty()){
                    player.Close();
                    if (playing) {
                        playing = false;
                    } else {
                        play();
                    }
                }
            }
        }

        /**
         * Closes the player and clears playing. A repeated call only closes the player again.
         */
        public void stopPlay() {
            if (player != null) {
                player.Close();

                if (playing) {
                    playing = false;
                }
            }

        }


        /**
         * Builds a new configuration from the settings and opens the player with it. The surface
         * stays invisible until the handler receives the ready code.
         */
        private void play() {
            PlayerSettings settings = PlayerSettings.getInstance(ctx);

            Boolean usePortrate = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
            // Portrait always passes the fixed value 1, while landscape uses the saved aspect
            // setting.
            int aspectRatio = usePortrate ? 1 : settings.aspectRatio;

            MediaPlayerConfig config = new MediaPlayerConfig();

            // Prelim setup
            player.setVisibility(View.INVISIBLE);

            // Configure configuration settings (order not significant)
            config.setConnectionUrl(url);
            config.setConnectionNetworkProtocol(settings.networkProtocol);
            config.setConnectionDetectionTime(settings.detectionTime);
            config.setConnectionBufferingTime(settings.bufferingTime);
            config.setDecodingType(settings.decodingType);
            config.setRendererType(settings.rendererType);
            config.setSynchroEnable(settings.synchroEnable);
            config.setSynchroNeedDropVideoFrames(settings.synchroDropFrames);
            config.setEnableColorVideo(settings.enableColorVideo);
            config.setEnableAspectRatio(aspectRatio);

            // Default settings applied
            config.setDataReceiveTimeout(30000);
            config.setNumberOfCPUCores( 0 );

            // With recording on, recording starts automatically into the folder from
            // getRecordPath. Otherwise the path is empty and the flags are zero.
            if(is_record){
                int flags = MediaPlayer.PlayerRecordFlags.forType(MediaPlayer.PlayerRecordFlags.PP_RECORD_AUTO_START);
                config.setRecordPath(getRecordPath());
                config.setRecordFlags(flags);
            }
            else{
                config.setRecordPath("");
                config.setRecordFlags(0);
            }
            // Both branches pass a split time and split size of zero.
            config.setRecordSplitTime(0);
            config.setRecordSplitSize(0);

            // Start playing

            player.Open(config, mediaPlayerCallback);

            config.setMode(MediaPlayer.PlayerModes.PP_MODE_RECORD);

            // This is set right after Open, before any status arrives. A later close or error code
            // clears it.
            playing = true;
        }

        /**
         * The handler is created while the view is built, so it is bound to the Looper of the
         * thread that constructs the view and handleMessage runs there, even when Status is called
         * from another thread.
         */
        public MyHandler handler = new MyHandler();

        private MediaPlayer.MediaPlayerCallback mediaPlayerCallback = new MediaPlayer.MediaPlayerCallback() {

            @Override
            public int OnReceiveData(ByteBuffer data, int length, long timestamp) {
                // Raw stream data is ignored.
                return 0;
            }

            @Override
            public int Status(int status) {
                // Codes with no matching enum value give null and are dropped here.
                MediaPlayer.PlayerNotifyCodes event = MediaPlayer.PlayerNotifyCodes.forValue(status);

                if ( handler == null || event == null ) return 0;

                Log.e(TAG, "Form Native Player status: " + status);

                // msg.obj carries the enum, which handleMessage casts back before switching on its
                // ordinal.
                Message msg = new Message();
                msg.obj = event;
                // Every status is queued in order, so a burst delivers each one.
                handler.sendMessage(msg);
                return 0;
            }
        };

        /**
         * Keeps the last response text and code from the player, and the current connecting label.
         */
        public class MyHandler extends Handler {
            String sText;
            String sCode;
            String strText = "Connecting";

            @Override
            public void handleMessage(Message msg) {
                // handled is never changed, so each playing = handled below sets playing to false.
                Boolean handled = false;

                // dispatch on the ordinal of the player's notify code
                switch ( ((MediaPlayer.PlayerNotifyCodes)msg.obj).ordinal() ) {
                    // Restarts the progress task with the label, marks the player busy and hides
                    // the surface. It then resets the reconnect mode, so the next connection shows
                    // the plain label.
                    case 16: {
                        // connecting
                        strText = reconnect_type == PlayerConnectType.Reconnecting ? "Reconnecting" : "Connecting";
                        startProgressTask(strText);
                        player_state = PlayerStates.Busy;
                        showStatusView();
                        reconnect_type = PlayerConnectType.Normal;
                        break;
                    }

                    case 2:
                        // PLP_BUILD_SUCCESSFUL
                        sText = player.getPropString(MediaPlayer.PlayerProperties.PP_PROPERTY_PLP_RESPONSE_TEXT);
                        sCode = player.getPropString(MediaPlayer.PlayerProperties.PP_PROPERTY_PLP_RESPONSE_CODE);
                        Log.i(TAG, "=Status PLP_BUILD_SUCCESSFUL: Response sText=" + sText + " sCode=" + sCode);
                        break;

                    // Marks the player busy without changing visibility or playing.
                    case 39:
                        player_state = PlayerStates.Busy;
                        break;

                    // This is the only branch that shows the player surface. With a listener set,
                    // it grabs the current frame, saves it, and then calls the listener, which in
                    // getSnapShot closes this player.
                    case 5: {
                        player_state = PlayerStates.ReadyForUse;
                        player.setVisibility(View.VISIBLE);

                        if(playSuccessListener != null){
                            MediaPlayer.VideoShot vs = player.getVideoShot(-1, -1);
                            saveBitmapToFile(getFrameAsBitmap(vs.getData(), vs.getWidth(), vs.getHeight()));
                            playSuccessListener.onSuccessGetSnapshot();
                        }

                        stopProgressTask();
                        break;
                    }

                    // Unlike the other close branches this one leaves the state Busy, so the
                    // shutdown branch below ignores further codes until another code resets the
                    // state.
                    case 7:
                        player_state = PlayerStates.Busy;
                        stopProgressTask();
                        showStatusView();
                        playing = handled;
                        break;

                    case 8:
                        player_state = PlayerStates.ReadyForUse;
                        stopProgressTask();
                        showStatusView();
                        System.gc();
                        playing = handled;
                        break;

                    // These codes all end the same way: ready state, progress stopped, surface
                    // hidden, playing false.
                    case 9:
                    case 18:
                    case 6:
                    case 10:
                    case 19:
                        player_state = PlayerStates.ReadyForUse;
                        stopProgressTask();
                        showStatusView();
                        playing = handled;
                        break;

                    case 3:
                        // PLP_BUILD_FAILED
                        sText = player.getPropString(MediaPlayer.PlayerProperties.PP_PROPERTY_PLP_RESPONSE_TEXT);
                        sCode = player.getPropString(MediaPlayer.PlayerProperties.PP_PROPERTY_PLP_RESPONSE_CODE);
                        Log.i(TAG, "=Status PLP_BUILD_FAILED: Response sText=" + sText + " sCode=" + sCode);
                        // After logging, a failed build resets the view the same way as the close
                        // codes above.
                        player_state = PlayerStates.ReadyForUse;
                        stopProgressTask();
                        showStatusView();
                        playing = handled;
                        break;

                    case 23: {
                        // CP_RECORD_STARTED
                        Log.v(TAG, "=handleMessage CP_RECORD_STARTED");
                        String fileName = player.RecordGetFileName(1);
                        Toast.makeText(ctx, "Record Started. File " + fileName, Toast.LENGTH_LONG).show();
                        break;
                    }

                    case 24: {
                        // CP_RECORD_STOPPED
                        Log.v(TAG, "=handleMessage CP_RECORD_STOPPED");
                        String fileName = player.RecordGetFileName(0);
                        Toast.makeText(ctx, "Record Stopped. File " + fileName, Toast.LENGTH_LONG).show();
                        break;
                    }

                    // Closes the player only when it is not busy. Example: a first code in
                    // ReadyForUse stops progress, closes, hides the surface and returns to
                    // ReadyForUse. The same code arriving while connecting (Busy) is ignored.
                    case 21:
                    case 34:
                    case 37:
                    case 46:
                    case 48: {
                        if(player_state != PlayerStates.Busy){
                            stopProgressTask();
                            player_state = PlayerStates.Busy;
                            player.Close();
                            showStatusView();
                            player_state = PlayerStates.ReadyForUse;
                            playing = handled;
                        }

                        break;
                    }

                    // Closes the player and leaves the state Busy, so a following code from the
                    // shutdown group is ignored.
                    case 20:
                        player.Close();
                        playing = handled;
                        player_state = PlayerStates.Busy;
                        break;

                    default:
                        break;
                }
            }

            /**
             * Each camera URL maps to its own file name, so a save replaces only that camera's
             * previous image. Returns null if the Pictures directory cannot be
             * created.
             */
            private File getOutputMediaFile(){
                File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).toString());

                // Create the storage directory if it does not exist
                if (! mediaStorageDir.exists()){
                    if (! mediaStorageDir.mkdirs()){
                        return null;
                    }
                }

                File mediaFile = null;
                // The name is the hex of the URL's hash code, so a hash of 255 gives tmpurlff.jpg.
                // Negative hashes print as eight hex digits because toHexString treats the int as
                // unsigned.
                mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                        "tmpurl" + Integer.toHexString(url.hashCode()) + ".jpg");


                return mediaFile;
            }

            /**
             * The buffer must hold width*height*4 bytes, which is 1,228,800 for 640x480.
             * copyPixelsFromBuffer throws if fewer bytes remain. The bytes are copied as they are,
             * with no conversion.
             */
            public Bitmap getFrameAsBitmap(ByteBuffer data, int width, int height) {
                Bitmap bitmap =  Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(data);
                return bitmap;
            }

            /**
             * Writes a JPEG at quality 90, asks the media scanner to index it, and stores its path
             * under url in AppPrefs for getSnapShot. Returns null only when no output file can be
             * made.
             */
            public File saveBitmapToFile(Bitmap bm){

                File pictureFile = getOutputMediaFile();
                if (pictureFile == null){
                    Log.e(TAG,
                            "Error creating media file, check storage permissions: ");
                    return null;
                }

                // A write failure only prints the stack trace, and the scan and the AppPrefs
                // update still run with that path.
                try {
                    FileOutputStream fos = new FileOutputStream(pictureFile);
                    bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The scan runs in the background, and its callback only logs the path and the
                // resulting Uri.
                MediaScannerConnection.scanFile(ctx, new String[]{pictureFile.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.e("ExternalStorage", "Scanned " + path + ":");
                                Log.e("ExternalStorage", "-> uri=" + uri);
                            }
                        });

                AppPrefs.setRtspSnapshot(ctx, url, pictureFile.toString());

                return pictureFile;
            };
        }

        /**
         * Hides only the player surface. The connect branch and every stop branch call it.
         */
        private void showStatusView() {
            player.setVisibility(View.INVISIBLE);
        }

        /**
         * Any running task is stopped first, so only one progress loop runs at a time.
         */
        private void startProgressTask(String strProgressText) {
            stopProgressTask();
            mProgressTask = new StatusProgressTask( strProgressText );
            M3U8.executeAsyncTask(mProgressTask, strProgressText);
        }

        /**
         * stopTask sets the loop's flag, and cancel(true) interrupts the sleeping thread, so the
         * loop exits at its next check. A cancelled task skips onPostExecute, so mProgressTask
         * keeps the old reference until it is replaced.
         */
        private void stopProgressTask() {
            if ( mProgressTask != null ) {
                mProgressTask.stopTask();
                mProgressTask.cancel(true);
            }
        }

        /**
         * Returns the path of the RecordsMediaPlayer folder under DCIM, creating it when needed,
         * or an empty string when the folder cannot be created.
         */
        public String getRecordPath() {
            File mediaStorageDir = null;
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM), "RecordsMediaPlayer");
            if (!mediaStorageDir.exists()){
                if (! mediaStorageDir.mkdirs()){
                    // When mkdirs fails, the folder may have been created in the meantime, and
                    // isDirectory treats that case as success.
                    if ( ! mediaStorageDir.isDirectory() ) {
                        Log.e(TAG, "<=getRecordPath() failed to create directory path=" + mediaStorageDir.getPath());
                        return "";
                    }
                }
            }
            return mediaStorageDir.getPath();
        }

        /**
         * Background loop that rebuilds a dotted label every 300 ms until it is stopped or
         * cancelled. The label is kept only in strProgressText.
         */
        private class StatusProgressTask extends AsyncTask<String, Void, Boolean> {
            String strProgressText;
            String strProgressTextSrc;
            Rect bounds = new Rect();
            boolean stop = false;

            public StatusProgressTask( String strProgressTextSrc )
            {
                stop = false;
                this.strProgressTextSrc = strProgressTextSrc;
            }

            @Override
            protected Boolean doInBackground(String... urlInfoArray)
            {
                try
                {
                    if ( stop ) return true;
                    strProgressText  = strProgressTextSrc + "...";
                    final Runnable r = new Runnable() {
                        public void run()
                        {
                            if(stop) return;
                            synchronized (this) {
                                this.notify();
                            }
                        }
                    };

                    // Starting at 4 resets the label on the first pass. Trace: i=4 gives the plain
                    // label and i=1; next comes "." with i=2, then ".." with i=3, then "..." with
                    // i=4, which resets the label to plain and i to 1 in the same pass.
                    int i = 4;

                    do
                    {
                        try
                        {
                            Thread.sleep(300);
                        }
                        catch (InterruptedException e)
                        {
                            // cancel(true) interrupts the sleep, and that interruption ends the
                            // loop.
                            stop = true;
                        }

                        if ( stop )   break;

                        if( i <= 3 )
                        {
                            strProgressText = strProgressTextSrc;
                            for ( int j = 0; j < i; j++ ) strProgressText += ".";
                        }

                        if ( stop )   break;

                        i++;
                        if ( i > 3 )
                        {
                            strProgressText = strProgressTextSrc;
                            i = 1;
                        }
                    } while ( !isCancelled() );
                }
                catch (Exception e)
                {
                }

                return true;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                super.onPostExecute(result);
                // Runs only when the loop ends without cancellation, that is through stopTask
                // alone.
                mProgressTask = null;
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            /**
             * Sets the flag the loop checks. It does not interrupt the sleep, so the loop can take
             * up to 300 ms to notice.
             */
            public void stopTask()
            {
                stop = true;
            }
        }
    }
}
