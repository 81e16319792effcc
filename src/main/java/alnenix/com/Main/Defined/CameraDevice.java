/*
 * Keeps one peer-to-peer camera session. It holds the name, uid, account and password, owns a
 * MyCamera built from them, and passes the camera library's listener callbacks on to a
 * caller-supplied Handler as Messages whose Bundle carries the uid. start sets the handler,
 * registers this object as listener, connects and starts the session if none is open, then shows
 * the selected channel on a background thread. stopP2PCameraInThread undoes this and can restart
 * it. Every CameraSensorView created here is tracked: a frame arrival hides its loading overlay
 * and a stop shows it again.
 */
package alnenix.com.Main.Defined;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bluguard.smarthome.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;
import com.tutk.avioctrldefine.AVIOCTRLDEFs;

import alnenix.com.Main.MainProgram.MainActivity;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.view.MyLoadingView;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraDevice implements IRegisterIOTCListener {

	public static final String TAG = "CameraDevice";
	/**
	 * Bundle key put in every message sent to the handler, so a handler shared by several devices
	 * can tell which uid a message belongs to.
	 */
	public static final String UID = "uid";
	/**
	 * Message what for the stream statistics built in receiveFrameInfo.
	 */
	public static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;
	/**
	 * Message what sent once per decoded frame; its Bundle holds only the uid.
	 */
	private static final int RECEIVE_FRAME_DATA = 100;
	/**
	 * Static, so frame callbacks of all CameraDevice instances are serialized against each other,
	 * not just those of one device.
	 */
	private static final Object lockObj = new Object();
	/**
	 * Size of the last frame received, reported by receiveFrameInfo; both stay 0 until the first
	 * frame arrives.
	 */
	private int mVideoWidth;
	private int mVideoHeight;

	private Handler handler;
	private Bitmap snapshot;
	public String name = "";
	public String uid;
	public String account;
	public String password;
	/**
	 * Cleared when a show starts and when a snapshot request yields no frame, set by the first
	 * frame after that; reported to the handler as receivedCompleteFrame.
	 */
	private boolean received = false;
	/**
	 * Stays 0 in this class; it picks the channel for startShow, stopShow, snapshots and the
	 * channel filter in the callbacks.
	 */
	private int selectedChannel = 0;
	/**
	 * Holds only the most recently created view; mRegisteredCameraViews keeps every one.
	 */
	private CameraSensorView cameraSensorView;
	private ArrayList<CameraSensorView> mRegisteredCameraViews = new ArrayList<CameraSensorView>();
	/**
	 * Replaced by createCameraSensorView; receiveFrameData casts it to MainActivity, and the cast
	 * must succeed for overlays to be hidden.
	 */
	private Context ctx;
	private MyCamera camera;

	/**
	 * Creates an empty camera with the default "admin" account.
	 */
	public CameraDevice(Context ctx) {
		this(ctx, "", "", "admin", "");
	}

	/**
	 * Uses "admin" as the account name.
	 */
	public CameraDevice(Context ctx, String name, String uid, String password) {
		this(ctx, name, uid, "admin", password);
	}

	public CameraDevice(Context ctx, String name, String uid, String account,
			String password) {
		this.ctx = ctx;
		this.name = name;
		this.uid = uid;
		this.account = account;
		this.password = password;
		// The camera gets the values passed here; registerP2PCamera passes the uid, account and
		// password fields again when it connects and starts.
		camera = new MyCamera(ctx, name, uid, account, password);
	}

	private void addCameraViewToTrack(CameraSensorView cameraView) {
		mRegisteredCameraViews.add(cameraView);
	}

	/**
	 * Reads the display, password and uid keys of each array element; a missing key leaves the
	 * empty default. Elements with any of the three empty are dropped, and the account stays
	 * "admin". For example, {"display":"Hall","uid":"X","password":""} is skipped. If parsing
	 * fails, the stack trace is printed and the devices collected before the failing element are
	 * returned.
	 */
	public static ArrayList<CameraDevice> buildCameras(Context ctx, String json) {
		ArrayList<CameraDevice> cameras = new ArrayList<CameraDevice>();
		try {
			JSONArray jonCameras = new JSONArray(json);
			for (int i = 0; i < jonCameras.length(); i++) {
				CameraDevice mCamera = new CameraDevice(ctx);
				JSONObject jsonObj = (JSONObject) jonCameras.getJSONObject(i);
				if (jsonObj.has("display")) {
					mCamera.name = jsonObj.getString("display");
				}
				if (jsonObj.has("password")) {
					mCamera.password = jsonObj.getString("password");
				}
				if (jsonObj.has("uid")) {
					mCamera.uid = jsonObj.getString("uid");
				}
				if (!(mCamera.uid.isEmpty() || mCamera.password.isEmpty() || mCamera.name
						.isEmpty())) {
					cameras.add(mCamera);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cameras;
	}

	/**
	 * build cameras off some predefined values
	 */
	public static LinkedList<CameraDevice> buildCameras(Context ctx,
			LinkedList<CameraDeviceDTO> cameraInfos) {
		// Unlike the JSON variant, nothing is filtered: every DTO becomes a device with the
		// "admin" account.
		LinkedList<CameraDevice> cameras = new LinkedList<CameraDevice>();
		for (CameraDeviceDTO ci : cameraInfos) {
			cameras.add(new CameraDevice(ctx, ci.display, ci.uid, ci.password));
		}
		return cameras;
	}

	/**
	 * Also replaces ctx with the given context, which receiveFrameData later casts to
	 * MainActivity. Each call adds another tracked view, and this class never removes one.
	 */
	public CameraSensorView createCameraSensorView(Context context) {
		this.ctx = context;
		cameraSensorView = new CameraSensorView(context, this);
		addCameraViewToTrack(cameraSensorView);
		return cameraSensorView;
	}

	public MyCamera getCamera() {
		return camera;
	}

	/**
	 * Asks the camera for a frame on every call; when none is available, the previous snapshot is
	 * returned and received is cleared.
	 */
	public Bitmap getCurrentSnapShot() {
		if (camera == null) {
			return snapshot;
		}
		Bitmap bm = camera.Snapshot(selectedChannel);
		if (bm != null) {
			snapshot = Bitmap.createBitmap(bm);
		} else {
			received = false;
		}
		return snapshot;
	}

	public Handler getHandler() {
		return handler;
	}

	public int getSelectedChannel() {
		return selectedChannel;
	}

	/**
	 * Fetches from the camera only while no snapshot is cached; after the first non-null frame the
	 * cached bitmap is returned on every call.
	 */
	public Bitmap getSnapShot() {
		if (camera != null && snapshot == null) {
			Bitmap bm = camera.Snapshot(selectedChannel);
			if (bm != null) {
				snapshot = Bitmap.createBitmap(bm);
			} else {
				received = false;
			}
			return snapshot;
		}
		return snapshot;
	}

	@Override
	public void receiveChannelInfo(Camera arg0, int sessionChannel,
			int resultCode) {
		Log.e("dean", "receiveChannelInfo resultCode: " + resultCode);
		if (handler != null) {
			// Callbacks for other channels are dropped; what is the library's resultCode, so the
			// handler must keep it apart from this class's own what values.
			if (sessionChannel != selectedChannel) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putString(UID, uid);
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveFrameData(final Camera camera_, int sessionChannel,
			final Bitmap bmp) {
		synchronized (lockObj) {
			// Null bitmaps and frames from a camera whose uid differs from this device's uid are
			// ignored before any state changes.
			if (bmp == null
					|| !((MyCamera) camera_).getUID().equals(this.uid)) {
				return;
			}

			mVideoWidth = bmp.getWidth();
			mVideoHeight = bmp.getHeight();

			if (handler != null) {
				Bundle bundle = new Bundle();
				bundle.putString(UID, this.uid);
				Message msg = handler.obtainMessage();
				msg.what = RECEIVE_FRAME_DATA;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
			try {
				// If ctx is not a MainActivity, the cast throws and the empty catch ends the
				// method, so the overlays stay visible.
				final Activity activity = (MainActivity) this.ctx;
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// HideBlackScreen posts to the UI thread again, so this loop only queues
						// the hiding.
						for (CameraSensorView cameraView : mRegisteredCameraViews) {
							cameraView.HideBlackScreen();
						}
					}
				});
				// Only the first frame after a start or an empty snapshot flips received to true.
				if (!received) {
					received = true;
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
						}
					});
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera arg0, int arg1,
			byte[] arg2, int arg3, int arg4, byte[] arg5, boolean arg6, int arg7) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel,
			long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
		// Sends per-channel statistics plus the last frame size and the received flag; nothing is
		// sent while no handler is set.
		if (handler != null) {
			if (sessionChannel != selectedChannel) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", sessionChannel);
			bundle.putInt("frameRate", frameRate);
			bundle.putLong("bitRate", bitRate);
			bundle.putInt("onlineNm", onlineNm);
			bundle.putInt("frameCount", frameCount);
			bundle.putInt("mVideoWidth", mVideoWidth);
			bundle.putInt("mVideoHeight", mVideoHeight);
			bundle.putInt("incompleteFrameCount", incompleteFrameCount);
			bundle.putString(UID, this.uid);
			bundle.putBoolean("receivedCompleteFrame", received);
			Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveIOCtrlData(Camera arg0, int sessionChannel,
			int avIOCtrlMsgType, byte[] b) {
		// Unlike the other callbacks, control data is forwarded for every channel, with the
		// library's message type as what.
		if (handler != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", b);
			bundle.putString(UID, this.uid);
			Message msg = handler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	/**
	 * Only stops the session and shows the overlays; the context argument is not used.
	 */
	public void reconnectCamera(Context ctx) {
		reconnectCamera(ctx, false);
	}

	public void reconnectCamera(Context ctx, boolean forceRetry) {
		stopP2PCameraInThread(forceRetry);
	}

	/**
	 * Registers the listener on every call, but connects, starts channel 0 and sends the three
	 * info requests only when no session is open yet.
	 */
	public void registerP2PCamera() {
		camera.registerIOTCListener(this);
		if (!camera.isSessionConnected()) {
			camera.connect(uid);

			camera.start(0, account, password);
			camera.sendIOCtrl(0, 816,
					AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
			camera.sendIOCtrl(0, 808,
					AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
			camera.sendIOCtrl(0, 810,
					AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());

			camera.LastAudioMode = 1;
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * The handler is set before the listener is registered, so the first callbacks already find
	 * it.
	 */
	public void start(Handler handler) {
		this.setHandler(handler);
		registerP2PCamera();
		startP2PCameraInThread();
	}

	/**
	 * startShow runs on a new thread, while received is reset at once on the calling thread,
	 * possibly before the show begins.
	 */
	public void startP2PCameraInThread() {
		new Thread() {
			@Override
			public void run() {
				if (camera != null)
					camera.startShow(selectedChannel, true, true);
			}

		}.start();
		this.received = false;
	}

	public void stopP2PCameraInThread() {
		stopP2PCameraInThread(false);
	}

	/**
	 * Unregisters, stops the show and disconnects; with restartConnection it registers and starts
	 * again. The views show the overlay in both cases, until the next frame hides it.
	 */
	public void stopP2PCameraInThread(boolean restartConnection) {
		if (camera != null) {
			camera.unregisterIOTCListener(this);
			camera.stopShow(selectedChannel);
			camera.disconnect();
		}
		if (restartConnection) {
			registerP2PCamera();
			startP2PCameraInThread();
		}
		for (CameraSensorView cameraView : mRegisteredCameraViews) {
			cameraView.ShowBlackScreen();
		}
	}

	/**
	 * Stacks a live Monitor, a snapshot ImageView and a loading overlay with a spinner;
	 * displayMode starts at -1, so the first changeToMonitor or changeToSnapshot call always
	 * applies.
	 */
	public static class CameraSensorView extends RelativeLayout {
		public Monitor monitor = null;
		private ImageView snapshotImg;
		private RelativeLayout loadingLayout;
		private MyLoadingView spin;
		boolean initialised = false;
		private Context mContext;
		private CameraDevice mCameraDevice;
		private int displayMode = -1;
		public final static int SNAPSHOT_MODE = 0;
		public final static int MONITOR_MODE = 1;

		public CameraSensorView(final Context context,
				CameraDevice cameraDevice) {
			super(context);
			mContext = context;
			mCameraDevice = cameraDevice;
			initView(context);
		}

		private void initView(final Context context) {
			// Inflated without a parent, so the layout params are set here explicitly before the
			// view is added.
			View view = LayoutInflater.from(context).inflate(
					R.layout.view_camera_sensor_view, null);
			// initialise monitor view
			snapshotImg = (ImageView) view.findViewById(R.id.snapshotImg);
			loadingLayout = (RelativeLayout) view
					.findViewById(R.id.loadingLayout);
			spin = (MyLoadingView) view.findViewById(R.id.spin);
			monitor = (Monitor) view.findViewById(R.id.monitor);
			monitor.setZOrderMediaOverlay(false);
			monitor.setBackgroundColor(Color.BLACK);

			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			view.setLayoutParams(params);
			HomeUtils.scaleViewSize(context, spin);
			addView(view, params);
			initViewStep2(context);
		}

		/**
		 * mContext must be an Activity; the change is posted to its UI thread, so callers may run
		 * on any thread.
		 */
		public void HideBlackScreen() {
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					monitor.setBackground(null);
					loadingLayout.setVisibility(View.GONE);
					spin.stopLoading();
				}
			});
		}

		/**
		 * Equal only when both uid and name match; account and password are not compared.
		 */
		public Boolean IsSameCamera(CameraDevice camera) {
			return mCameraDevice.uid.equals(camera.uid)
					&& mCameraDevice.name.equals(camera.name);
		}

		public void ShowBlackScreen() {
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					monitor.setBackgroundColor(Color.BLACK);
					loadingLayout.setVisibility(View.VISIBLE);
					spin.startLoading();
				}
			});
		}

		/**
		 * Detaches any previous camera first, so re-attaching never leaves two bound.
		 */
		public void attachCamera() {
			// clear it before attaching a camera
			monitor.deattachCamera();
			monitor.setMaxZoom(3);
			if (mCameraDevice.getCamera() != null)
				monitor.attachCamera(mCameraDevice.getCamera(),
						mCameraDevice.getSelectedChannel());
			else {
				Log.e("CamereDevice", "null camera??");
			}
		}

		public void changeToMonitor() {
			if (displayMode != MONITOR_MODE) {
				displayMode = MONITOR_MODE;
				monitor.setVisibility(VISIBLE);
				snapshotImg.setVisibility(INVISIBLE);
				// The overlay is raised after the monitor so it stays on top until the first frame
				// hides it.
				monitor.bringToFront();
				loadingLayout.bringToFront();
				attachCamera();
			}
		}

		public void changeToSnapshot() {
			if (displayMode != SNAPSHOT_MODE) {
				displayMode = SNAPSHOT_MODE;
				deattachCamera();
				monitor.setVisibility(INVISIBLE);
				snapshotImg.setVisibility(VISIBLE);
				loadingLayout.setVisibility(GONE);
			}
			// getSnapShot takes the camera's last frame the first time and keeps it after that.
			Bitmap shot = mCameraDevice.getSnapShot();
			if (shot != null) {
				snapshotImg.setImageBitmap(shot);
			}
		}

		public void deattachCamera() {
			monitor.deattachCamera();
		}

		public CameraDevice getCameraDevice() {
			return mCameraDevice;
		}

		public void initViewStep2(final Context context) {
			// Guarded by initialised, so repeated calls do not add another click listener or reset
			// the overlay.
			if (initialised)
				return;
			snapshotImg.setBackgroundColor(Color.BLACK);
			// set to a scalable type
			snapshotImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
			monitor.bringToFront();
			loadingLayout.bringToFront();
			initialised = true;
			spin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps reconnect only while the spinner allows retries, and then with a forced
					// restart.
					if (!spin.retryEnabled) {
						return;
					}

					Log.e("dean", "reconnect");
					mCameraDevice.reconnectCamera(context, true);
				}
			});
			ShowBlackScreen();
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			// Leaving the window switches to snapshot mode, which also detaches the camera from
			// the monitor.
			changeToSnapshot();
		}
	}
}
