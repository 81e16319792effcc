/*
 * Shows a live camera stream inside a layout view, with overlays for loading, failure and pause
 * states, a control panel, a quality menu, snapshots and local recording. setDeviceInfo picks the
 * camera, restores its cached video size and calls play(), which builds an EZPlayer bound to this
 * view's handler and surface. The player then posts messages to handleMessage, which advances the
 * loading percentage, switches to the playing UI, shows error tips, applies quality changes and
 * resizes the window to the reported video size. While playing, a one-second Timer posts message
 * 200, which refreshes the stream speed text and the recording clock. playState is 0 before any
 * play, 1 while starting, 2 after stop and 3 once playing, and zoom, fullscreen and the quality
 * menu only act in state 3.
 */
package app.play.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.camera.live.player.DeviceSdk;
import com.camera.live.player.SdkSetup;
import com.camera.live.player.util.AudioPlayUtil;
import com.camera.live.player.util.CameraInfoUtil;
import com.camera.live.player.util.DialogHelper;
import com.camera.live.player.util.VerifyCodeStore;

import com.bluguard.smarthome.R;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.exception.InnerException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDKListener;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZVideoQualityInfo;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LocalInfo;
import com.videogo.util.MediaScanner;
import com.videogo.util.SDCardUtil;
import com.videogo.util.Utils;
import com.videogo.widget.CustomRect;
import com.videogo.widget.CustomTouchListener;

import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Util.AppPrefs;
import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.Util.MediaStorage;
import alnenix.com.Main.view.MyLoadingView;

import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the surface callback so the player always gets the current holder, as the message
 * callback for both player events and its own timer ticks, and as the dialog callback that
 * receives a new verify code.
 */
public class PlayView extends LinearLayout implements SurfaceHolder.Callback, Handler.Callback , DialogHelper.DialogCallback {

    /**
     * Both methods are called synchronously from setPlayState and from the record start and stop
     * paths, on whichever thread made the change.
     */
    public interface PlayViewStatusListener {
        void onPlayStateChanged(int newState);
        void onRecordStateChanged(boolean isRecording);
    }

    /**
     * Exposed through getCameraFunctionListener so code outside this view can trigger a layout
     * refit, a snapshot or a record toggle.
     */
    public interface CameraFunctionListener {
        void onLayoutChanged();
        void onCapture();
        void onRecord();
    }

    // UI-related members
    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;
    private RelativeLayout playWindow;  // 视频窗口
    private LinearLayout controlPanelLayout;  // 功能按钮区
    private PlayControlView controlPanel;  // 底部功能按钮
    private RelativeLayout loadingLayout;      // 状态UI
    private MyLoadingView loadingView;        // 加载View
    private TextView loadingText;              //Loading提示
    private TextView tipText;                  //信息提示
    private LinearLayout privacyLayout;        // 关闭视频UI
    private ImageView playIcon;             // 视频暂停图标
    private PopupWindow qualityPopup; //清晰度弹窗
    private LinearLayout recordLayout;        //录像Ui
    private ImageView recordIcon;             //录像标志
    private TextView recordTimeText;           //录像时间

    // Core objects & resources
    private Context context;
    /**
     * Created in initPlayer with this view as callback, so messages run on the looper of the
     * thread that built the view; the player, the timer and the worker threads all report back
     * through it.
     */
    private Handler handler = null;
    /**
     * Replaced on every successful start in play(), which releases the previous instance first;
     * most actions return early while this is null.
     */
    public EZPlayer player = null;
    /**
     * Optional; a null value just skips the notifications.
     */
    private PlayViewStatusListener statusListener;

    // Playback state
    public int playState = 0;         // 视频状态
    private EZDeviceInfo deviceInfo = null;     //设备对象
    /**
     * Always the camera at index 0 of the device, chosen in setDeviceInfo.
     */
    private EZCameraInfo cameraInfo = null; //通道对象

    // Video dimensions
    private int videoWidth = 1920;   //视频宽
    /**
     * Both sizes start at 1920x1080, are overwritten from stored preferences in setDeviceInfo and
     * from message 134, and a zero in either one makes fitMonitorSize skip resizing.
     */
    private int videoHeight = 1080; //视频高度

    // Control panel listeners
    private PlayControlView.PlayControlListener controlListener;   //功能按钮监听
    private CameraFunctionListener cameraFunctionListener;      //多功能监听

    // Quality
    private View.OnClickListener qualityClickListener;      //选择清晰度
    /**
     * Holds the requested quality; setQualityMode sets it on success, resets it to FLUNET on
     * failure, and updateQualityText copies it into cameraInfo.
     */
    private EZConstants.EZVideoLevel videoLevel = EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED;

    // Zoom
    private float zoomScale = 1.0f;
    /**
     * zoomLevel 0 means no pinch is being tracked; zoomScale above is the last scale given to
     * setDisplayRegion, where 1.0 means the full picture.
     */
    private float zoomLevel = 0.0f;

    // Flow
    private long lastFlow = 0;
    /**
     * lastFlow is the cumulative stream byte count from the previous tick; pollCount counts timer
     * ticks up to 5 while the speed text is visible and is reset by onTimerTick and by capture or
     * record.
     */
    private int pollCount = 0;

    // Layout cache
    private int cachedWidth = 0;
    /**
     * The portrait window size is computed once and then reused; cachedWidth keeps -1 (match
     * parent), so after the first pass the "both zero" check fails and the cache wins.
     */
    private int cachedHeight = 0;

    // Timer
    private Timer timer = null;
    /**
     * Both are created by startTimer and cleared by cancelTimer; at most one timer runs at a time.
     */
    private TimerTask timerTask = null;

    // Recording
    private boolean recording = false;
    /**
     * Counts changes of the stream's on-screen clock seen while recording, not timer ticks, so a
     * stalled stream does not advance it.
     */
    private int recordSeconds = 0;
    /**
     * Last formatted on-screen time; a tick only counts a second when the new string differs from
     * this one.
     */
    private String lastOsdTime = null;
    private String recordFilePath = null;
    private AudioPlayUtil audioPlayUtil = null;

    // Misc
    private LocalInfo localInfo = null;

    /**
     * The context must be an Activity, because initPlayer and several UI paths cast it to one.
     */
    public PlayView(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * Records a pinch scale in zoomLevel, using 1.01 as the line between zoomed and not zoomed;
     * nothing else changes here.
     */
    private void applyZoom(float scale) {
        Log.e("robin","startZoom scale");
        if (player == null) {
            return;
        }
        // Example: zoomLevel 0 and scale 1.5 skip the reset and store 1.5; a later scale 0.8
        // crosses the line, so the level is cleared and then set to 0.8; a later scale 2.0 from
        // 1.5 stays on the same side and leaves 1.5.
        boolean wasZoomed = zoomLevel > 1.01;
        boolean isZoomed = scale > 1.01;
        if (zoomLevel != 0.0f && wasZoomed != isZoomed) {
            zoomLevel = 0.0f;
        }
        if (scale != 0.0f && (zoomLevel == 0.0f || wasZoomed != isZoomed)) {
            zoomLevel = scale;
        }
    }

    /**
     * Applies digital zoom by cropping the displayed picture to rect1 within rect2; a scale of 1.0
     * clears the crop only when a zoom was active.
     */
    private void applyDisplayRegion(float scale, CustomRect rect1, CustomRect rect2) {
        try {
            // Returning when the scale is already 1.0 avoids clearing the region again on every
            // touch event of an unzoomed view.
            if (scale == 1.0f) {
                if (zoomScale == scale) return;
                if (player != null) {
                    player.setDisplayRegion(false, null, null);
                }
            } else {
                // At an unchanged scale the rectangles can still move while panning, so the region
                // is resent before returning.
                if (zoomScale == scale) {
                    if (player != null) {
                        player.setDisplayRegion(true, rect1, rect2);
                    }
                    return;
                }
                if (player != null) {
                    player.setDisplayRegion(true, rect1, rect2);
                }
            }
        } catch (BaseException e) {
            e.printStackTrace();
        }
        // Reached even when setDisplayRegion throws, so the stored scale follows the gesture
        // regardless of the player's result.
        zoomScale = scale;
    }

    /**
     * Turns the cumulative byte counter into a per-tick speed; with one tick per second this reads
     * as KB per second.
     */
    private void showFlow(long currentFlow) {
        long delta = currentFlow - lastFlow;
        // A new player starts its counter again from a low value, and clamping keeps the first
        // reading at 0 instead of a negative speed.
        if (delta < 0) {
            delta = 0;
        }
        // Example: lastFlow 2,048,000 and currentFlow 2,150,400 give a delta of 102,400 bytes,
        // shown as "100.00 k/s " (the decimal separator follows the default locale).
        float speedKB = delta / 1024.0f;
        String formatted = String.format("%.2f k/s ", speedKB);
        controlPanel.flowText.setText(formatted);
        lastFlow = currentFlow;
    }

    /**
     * Inflates the whole player layout and keeps references to each overlay part; every later UI
     * method depends on these fields being set.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false and then added by addView below, so the layout params
        // come from this view's type.
        View view = inflater.inflate(R.layout.ez_play_view, (ViewGroup) this, false);
        controlPanelLayout = (LinearLayout) view.findViewById(R.id.control_panel_layout);
        playWindow = (RelativeLayout) view.findViewById(R.id.vg_play_window);
        surfaceView = (SurfaceView) view.findViewById(R.id.realplay_sv);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.realplay_loading_rl);
        tipText = (TextView) view.findViewById(R.id.realplay_tip_tv);
        playIcon = (ImageView) view.findViewById(R.id.realplay_play_iv);
        loadingText = (TextView) view.findViewById(R.id.realplay_loading);
        privacyLayout = (LinearLayout) view.findViewById(R.id.realplay_privacy_ly);
        ImageView pageIcon = (ImageView) view.findViewById(R.id.realplay_page_anim_iv);
        loadingView = (MyLoadingView) view.findViewById(R.id.spin);
        recordLayout = (LinearLayout) view.findViewById(R.id.realplay_record_ly);
        recordIcon = (ImageView) view.findViewById(R.id.realplay_record_iv);
        recordTimeText = (TextView) view.findViewById(R.id.realplay_record_tv);
        addView(view);
    }

    /**
     * Builds a popup listing the quality levels the camera reports, except the current one, and
     * places it just above the anchor button.
     */
    private void showQualityMenu(Context context, View anchorView) {
        if (player == null) {
            return;
        }
        // Only one menu exists at a time; any previous popup is dismissed first.
        dismissQualityMenu();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup menuViewGroup = (ViewGroup) inflater.inflate(R.layout.realplay_quality_items, null, true);
        Button btnLevel1 = (Button) menuViewGroup.findViewById(R.id.quality_super_hd_btn);
        btnLevel1.setOnClickListener(qualityClickListener);
        Button btnLevel2 = (Button) menuViewGroup.findViewById(R.id.quality_hd_btn);
        btnLevel2.setOnClickListener(qualityClickListener);
        Button btnLevel3 = (Button) menuViewGroup.findViewById(R.id.quality_balanced_btn);
        btnLevel3.setOnClickListener(qualityClickListener);
        Button btnLevel4 = (Button) menuViewGroup.findViewById(R.id.quality_flunet_btn);
        btnLevel4.setOnClickListener(qualityClickListener);
        // All four buttons start hidden, and the loop below reveals only the levels present in the
        // camera's list.
        btnLevel4.setVisibility(View.GONE);
        btnLevel3.setVisibility(View.GONE);
        btnLevel2.setVisibility(View.GONE);
        btnLevel1.setVisibility(View.GONE);

        Log.e("robin", "mCameraInfo.getVideoLevel().getVideoLevel(): " + cameraInfo.getVideoLevel().getVideoLevel());

        // only offer the levels other than the current one
        for (EZVideoQualityInfo qualityInfo : cameraInfo.getVideoQualityInfos()) {
            Log.e("robin", "qualityInfo.getVideoLevel(): " + qualityInfo.getVideoLevel());
            if (cameraInfo.getVideoLevel().getVideoLevel() == qualityInfo.getVideoLevel()) {
                continue;
            }
            // Level numbers map to buttons as 0 to fluent, 1 to balanced, 2 to HD and 3 to super
            // HD; any other number shows nothing.
            switch (qualityInfo.getVideoLevel()) {
                case 0:
                    btnLevel4.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    btnLevel3.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    btnLevel2.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    btnLevel1.setVisibility(View.VISIBLE);
                    break;
            }
        }
        // -2 is WRAP_CONTENT for both sizes, and focusable true lets a touch outside close the
        // popup.
        qualityPopup = new PopupWindow(menuViewGroup, -2, -2, true);
        qualityPopup.setBackgroundDrawable(new BitmapDrawable());
        // qualityPopup is nulled before dismissQualityMenu runs, so the popup is not dismissed a
        // second time from inside its own dismiss callback.
        qualityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                qualityPopup = null;
                dismissQualityMenu();
            }
        });
        try {
            // The content is measured with no limits so its height is known before it is shown.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            qualityPopup.getContentView().measure(widthSpec, heightSpec);
            int menuHeight = qualityPopup.getContentView().getMeasuredHeight();
            // showAsDropDown places the popup below the anchor; shifting up by anchor height plus
            // menu height puts its bottom edge on the anchor's top, e.g. 48 px and 200 px give an
            // offset of -248.
            int verticalOffset = -(anchorView.getHeight() + menuHeight);
            qualityPopup.showAsDropDown(anchorView, 0, verticalOffset);
        } catch (Exception e) {
            e.printStackTrace();
            dismissQualityMenu();
        }
    }

    /**
     * Handles the player's start event: state 3, sound and quality labels, then the playing UI,
     * which also starts the timer.
     */
    private void onPlaySuccess(Message msg) {
        setPlayState(3);
        updateSoundIcon();
        updateQualityText();
        showPlayingUi();
        if (player != null) {
            // Taking the byte count now as the baseline keeps the first speed reading from
            // including everything received during startup.
            lastFlow = player.getStreamFlow();
        }
    }

    /**
     * Any exception from dismiss is ignored, so callers can dismiss without checking the popup's
     * state.
     */
    private void dismissPopup(PopupWindow popup) {
        if (popup != null) {
            try {
                popup.dismiss();
            } catch (Exception e) {

            }
        }
    }

    /**
     * A null object leaves the code at 0, which falls through to the generic failure tip in
     * showErrorTip.
     */
    private void onPlayError(Object obj) {
        int errorCode = 0;
        if (obj != null) {
            ErrorInfo errorInfo = (ErrorInfo) obj;
            errorCode = errorInfo.errorCode;
            Log.e("robin", "errorCode: " + errorCode);
        }
        // Stopping first puts the state at 2, so the play icon or button restarts playback
        // afterwards.
        stop();
        showErrorTip(errorCode);
    }

    /**
     * The worker thread has already reset videoLevel to FLUNET, so refreshing the label shows that
     * level; arg1 is not read.
     */
    private void onQualityFailed(int arg1) {
        dismissQualityMenu();
        updateQualityText();
    }

    /**
     * The order matters: views must exist before the control panel is added to its container, the
     * surface view before the player setup takes its holder, and the control panel before
     * listeners are attached to it.
     */
    private void initialize(Context context) {
        this.context = context;
        initViews(context);
        createControlPanel(context);
        initPlayer(context);
        setupListeners(context);
    }

    /**
     * Does nothing without a camera; otherwise marks recording, notifies the listener and resets
     * the clock shown to 00:00.
     */
    private void startRecordUi(String path) {
        if (cameraInfo == null) return;
        recording = true;
        if (statusListener != null) {
            statusListener.onRecordStateChanged(true);
        }
        recordLayout.setVisibility(View.VISIBLE);
        recordTimeText.setText("00:00");
        recordSeconds = 0;
    }

    /**
     * Shows a loading percentage and, after 500 ms, nudges it up by a random 0 to 19 if no newer
     * step has arrived.
     */
    private void showLoading(final int progress) {
        // The tag records the latest step, so a delayed runnable from an older step sees a
        // different tag and does nothing.
        loadingText.setTag(Integer.valueOf(progress));
        loadingText.setText(progress + "%");
        handler.postDelayed(new Runnable() {
            public void run() {
                if (loadingText != null) {
                    Integer tag = (Integer) loadingText.getTag();
                    if (tag != null && tag.intValue() == progress) {
                        Random random = new Random();
                        // The two ints are added before the "%" is appended, e.g. progress 40 and
                        // a random 7 show "47%".
                        loadingText.setText(progress + random.nextInt(20) + "%");
                    }
                }
            }
        }, 500);
    }

    /**
     * Registers for surface events, creates the message handler and fills the shared LocalInfo
     * with screen size.
     */
    private void initPlayer(Context context) {
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // The handler must exist before play() hands it to the player, and before cancelTimer
        // removes messages from it.
        handler = new Handler(this);
        new SdkSetup();
        localInfo = LocalInfo.getInstance();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        localInfo.setScreenWidthHeight(dm.widthPixels, dm.heightPixels);
        // Stores 25 dp in pixels rounded up, e.g. a density of 3.0 gives 75.
        localInfo.setNavigationBarHeight((int) Math.ceil((double) (25.0f * getResources().getDisplayMetrics().density)));
    }

    /**
     * Maps a player error code to a tip; a non-empty tip shows the failure overlay, while a null
     * one shows the paused overlay with the play icon.
     */
    private void showErrorTip(int errorCode) {
        String errorMsg = null;
        switch (errorCode) {
            case 380045:
                errorMsg = context.getResources().getString(R.string.remoteplayback_over_link);
                break;
            case 120005:
            case 101011:
                break;
            case 400034:
                errorMsg = context.getResources().getString(R.string.realplay_fail_connect_device);
                break;
            case 400035:
            case 400036:
                // The stored verify code for this device is cleared, and the dialog asks for a new
                // one, which comes back through onVerifyCodeInput; no tip is set, so the paused UI
                // follows.
                VerifyCodeStore.getInstance().saveVerifyCode(cameraInfo.getDeviceSerial(), null);
                showBindDialog();
                break;
            case 400901:
                // This local copy shadows the field only inside this case; the camera's shared
                // flag is set to 0 before the tip is chosen.
                EZCameraInfo cameraInfo = this.cameraInfo;
                if (cameraInfo != null) {
                    cameraInfo.setIsShared(0);
                }
                errorMsg = context.getResources().getString(R.string.realplay_fail_device_not_exist);
                break;
            case 400903:
                errorMsg = "请在萤石客户端关闭终端绑定 Please close the terminal binding on the fluorite client";
                break;
            default:
                errorMsg = Utils.getErrorTip(context, R.string.realplay_play_fail, errorCode);
                break;
        }
        // TextUtils.isEmpty treats both null and "" as no message.
        if (!TextUtils.isEmpty(errorMsg)) {
            setRealPlayFailUI(errorMsg);
            return;
        } else {
            showPausedUi();
            return;
        }
    }

    /**
     * Wires touch gestures, control panel buttons, the play icon, the quality menu buttons, a
     * first-layout size fit and the listener exposed to the host.
     */
    private void setupListeners(final Context context) {
        // Every gesture is gated on playState 3 so nothing reacts while the stream is loading or
        // stopped.
        surfaceView.setOnTouchListener(new CustomTouchListener() {
            // Drag directions 0 to 3 are allowed only when the device reports pan and tilt
            // support; any other direction is refused.
            public boolean canDrag(int i) {
                if (playState != 3) {
                    return false;
                }
                if (player == null || deviceInfo == null) {
                    return false;
                }
                // The four checks cover directions 0, 1, 2 and 3; anything else returns false.
                if (i == 0 || 1 == i || 2 == i || 3 == i) {
                    return deviceInfo.isSupportPTZ();
                }
                return false;
            }

            public void onDrag(int i, float f, float f2) {
                EZPlayer eZPlayer = player;
            }

            public boolean canZoom(float f) {
                return playState == 3;
            }

            // Pinch values reach applyZoom only for devices that report zoom support.
            public void onZoom(float f) {
                if (player == null || deviceInfo == null) {
                    return;
                }
                if (deviceInfo.isSupportZoom()) {
                    applyZoom(f);
                }
            }

            public void onEnd(int i) {
                if (player == null || deviceInfo == null) {
                    return;
                }
                if (deviceInfo.isSupportZoom()) {
                    resetZoom();
                }
            }

            public void onSingleClick() {
            }

            public void onDoubleClick(MotionEvent motionEvent) {
            }

            // Devices that report zoom support return here, so the local display crop is used only
            // for the others.
            public void onZoomChange(float f, CustomRect customRect, CustomRect customRect2) {
                if (player != null && deviceInfo != null && deviceInfo.isSupportZoom()) {
                    return;
                }
                if (playState == 3) {
                    // A scale just above 1.0 is raised to 1.1, e.g. 1.05 becomes 1.1, so a slight
                    // pinch still gives a visible crop.
                    if (f > 1.0f && f < 1.1f) {
                        f = 1.1f;
                    }
                    applyDisplayRegion(f, customRect, customRect2);
                }
            }
        });
        // Each control panel action goes back to this view; play toggles, and fullscreen and
        // quality only act while playing.
        this.controlListener = new PlayControlView.PlayControlListener() {
            @Override
            public void onSoundClicked() {
                PlayView.this.toggleSound();
            }

            @Override
            public void onPlayClicked() {
                // Only state 2 starts playback; states 0, 1 and 3 all stop and show the paused UI,
                // so a tap while loading cancels the start.
                if (PlayView.this.playState != 2) {
                    PlayView.this.stop();
                    PlayView.this.showPausedUi();
                    return;
                }
                PlayView.this.play();
            }

            @Override
            public void onFullScreenClicked() {
                if (PlayView.this.playState != 3) {
                    return;
                }
                // Fullscreen is not handled here; the command goes to the host activity as a
                // broadcast.
                HomeUtils.sendCommandBroadcast(context, 71, "MainActivity");
            }

            @Override
            public void onQualityClicked() {
                if (PlayView.this.playState != 3) {
                    return;
                }
                if (PlayView.this.controlPanel != null) {
                    PlayView playView2 = PlayView.this;
                    playView2.showQualityMenu(context, playView2.controlPanel.qualityButton);
                }
            }
        };
        PlayControlView playControlView = this.controlPanel;
        if (playControlView != null) {
            playControlView.setListener(this.controlListener);
        }
        // The overlay play icon follows the same toggle rule as the panel's play button.
        this.playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PlayView.this.playState != 2) {
                    PlayView.this.stop();
                    PlayView.this.showPausedUi();
                    return;
                }
                PlayView.this.play();
            }
        });
        // Maps the tapped menu button's id to a level; an unknown id returns without changing
        // anything.
        this.qualityClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                EZConstants.EZVideoLevel eZVideoLevel;
                switch (view.getId()) {
                    case R.id.quality_balanced_btn:
                        eZVideoLevel = EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED;
                        break;
                    case R.id.quality_flunet_btn:
                        eZVideoLevel = EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET;
                        break;
                    case R.id.quality_hd_btn:
                        eZVideoLevel = EZConstants.EZVideoLevel.VIDEO_LEVEL_HD;
                        break;
                    case R.id.quality_super_hd_btn:
                        eZVideoLevel = EZConstants.EZVideoLevel.VIDEO_LEVEL_SUPERCLEAR;
                        break;
                    default:
                        return;
                }
                setQualityMode(eZVideoLevel);
            }
        };
        // Waits for the first layout so the play window has a real width, which the portrait
        // branch of fitMonitorSize needs.
        this.playWindow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                fitMonitorSize();
                // Removed after the first call so later layout passes do not resize again.
                playWindow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        this.cameraFunctionListener = new CameraFunctionListener() {
            public void onLayoutChanged() {
                if (controlPanel != null) {
                    PlayControlView playControlView = controlPanel;
                    // 8 is GONE and 0 is VISIBLE, so the panel is hidden in landscape and shown in
                    // portrait before the window is refit.
                    int i = Global_Value.landScapeMode ? 8 : 0;
                    playControlView.setVisibility(i);
                }
                fitMonitorSize();
            }

            public void onCapture() {
                capturePicture();
            }

            public void onRecord() {
                startRecord();
            }
        };
    }

    /**
     * Reads the stream counter only while the speed text is visible (0 is VISIBLE).
     */
    private void refreshFlow() {
        if (player != null && controlPanel != null && controlPanel.flowText.getVisibility() == 0) {
            long flow = player.getStreamFlow();
            showFlow(flow);
        }
    }

    /**
     * Must run after initViews, since it adds the panel to the inflated container.
     */
    private void createControlPanel(Context context) {
        this.controlPanel = new PlayControlView(context);
        this.controlPanelLayout.addView(this.controlPanel);
    }

    /**
     * Nulling the field makes a second call a no-op.
     */
    private void dismissQualityMenu() {
        if (qualityPopup != null) {
            dismissPopup(qualityPopup);
            qualityPopup = null;
        }
    }

    /**
     * Sizes the play window to the video's aspect ratio: in landscape it fits the whole screen,
     * and in portrait it fills the window's width with a height computed once and cached.
     */
    private void fitMonitorSize() {
        Resources resources = context.getResources();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Log.e("fitMonitorSize", "dm.heightPixels: " + displayMetrics.heightPixels);
        Log.e("fitMonitorSize", "dm.widthPixels: " + displayMetrics.widthPixels);
        // Skipping zero sizes avoids dividing by zero when no size has been stored or reported.
        if (videoHeight != 0 && videoWidth != 0) {
            Log.e("fitMonitorSize", "mVideoHeight: " + videoHeight);
            Log.e("fitMonitorSize", "mVideoWidth: " + videoWidth);
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // -1 is MATCH_PARENT, so a dimension not set below keeps filling the parent.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
                    int marginPixels = HomeUtils.scaleDimension(context, 2);
                    params.setMargins(marginPixels, marginPixels, marginPixels, marginPixels);
                    params.gravity = Gravity.CENTER;
                    // Landscape compares the video's height-to-width ratio with the screen's and
                    // fits to whichever side runs out first.
                    if (Global_Value.landScapeMode) {
                        float f2 = (videoHeight * 1.0f) / videoWidth;
                        // Example: a 2400x1080 screen has ratio 0.45 and a 1920x1080 video has
                        // 0.5625, which is larger, so the window gets height 1080 and width
                        // 1920*1080/1080 = 1920, leaving bars left and right.
                        if (f2 > (((displayMetrics.heightPixels * 1.0f) / displayMetrics.widthPixels))) {
                            Log.e("fitMonitorSize", "左右留邊");
                            // Integer math multiplies before dividing to keep precision, e.g.
                            // 1280*1080/720 = 1920.
                            params.width = (videoWidth * displayMetrics.heightPixels) / videoHeight;
                            params.height = displayMetrics.heightPixels;
                        } else {
                            Log.e("fitMonitorSize", "上下留邊");
                            params.height = (videoHeight * displayMetrics.widthPixels) / videoWidth;
                            params.width = displayMetrics.widthPixels;
                        }
                    } else if (cachedWidth == 0 && cachedHeight == 0) {
                        // Example: a 1080 px wide window and a 1920x1080 video give 1080*0.5625 =
                        // 607.5, truncated to 607.
                        float f = (videoHeight * 1.0f) / videoWidth;
                        params.height = (int) (playWindow.getWidth() * f);
                        // Once cached, later calls reuse this height even if the video size
                        // changes, as long as the view stays in portrait.
                        cachedHeight = params.height;
                        cachedWidth = params.width;
                    } else {
                        params.width = cachedWidth;
                        params.height = cachedHeight;
                    }
                    Log.e("fitMonitorSize", "params.width: " + params.width);
                    Log.e("fitMonitorSize", "params.height: " + params.height);
                    Log.e("fitMonitorSize", "PlayView.this.getHeight(): " + PlayView.this.getHeight());
                    playWindow.setLayoutParams(params);
                }
            });
        }
    }

    /**
     * Shows a failure toast and, if a recording was marked active, ends it.
     */
    private void onRecordFail() {
        HomeUtils.showToastResource(context, R.string.remoteplayback_record_fail);
        if (recording) {
            stopRecord();
        }
    }

    /**
     * Handles a successful quality change; the stream is restarted only if it was playing, so the
     * new level takes effect.
     */
    private void onRetryPlay() {
        dismissQualityMenu();
        updateQualityText();
        if (playState == 3) {
            stop();
            // Blocks the handler's thread for half a second between stop and play.
            SystemClock.sleep(500);
            play();
        }
    }

    /**
     * Toggles recording: a second call stops it, and a start needs usable external storage and a
     * device serial for the file name.
     */
    private void startRecord() {
        this.pollCount = 0;
        if (recording) {
            stopRecord();
            return;
        }
        if (!SDCardUtil.isSDCardUseable()) {
            HomeUtils.showToastResource(context, R.string.remoteplayback_SDCard_disable_use);
            return;
        }
        // The floor is 10*1024*1024 = 10,485,760 bytes of free space.
        if (SDCardUtil.getSDCardRemainSize() < 10 * 1024 * 1024) {
            HomeUtils.showToastResource(context, R.string.remoteplayback_record_fail_for_memory);
            return;
        }
        if (player != null) {
            // deviceInfo is dereferenced here, so it must be set before recording starts.
            String filePath = MediaStorage.newVideoPath(deviceInfo.getDeviceSerial());
            player.setStreamDownloadCallback(new EZOpenSDKListener.EZStreamDownloadCallback() {
                @Override
                public void onSuccess(String path) {
                    Log.e("robin", "EZStreamDownloadCallback onSuccess " + path);
                    HomeUtils.showToast(context, "saved to " + recordFilePath);
                }

                @Override
                public void onError(EZOpenSDKListener.EZStreamDownloadError er) {
                    Log.e("robin", "EZStreamDownloadCallback onError " + er.name());
                }
            });
            // The path is stored and the recording UI shown only when the player accepts the file;
            // a false result goes to onRecordFail.
            if (player.startLocalRecordWithFile(filePath)) {
                this.recordFilePath = filePath;
                if (this.audioPlayUtil != null) {
                    this.audioPlayUtil.setState(AudioPlayUtil.RECORD_SOUND);
                }
                startRecordUi(filePath);
                return;
            }
            onRecordFail();
        }
    }

    /**
     * Takes a frame off the UI thread, writes it as a file, adds it to the media index and shows a
     * toast with the path on the UI thread.
     */
    private void capturePicture() {
        this.pollCount = 0;
        if (!SDCardUtil.isSDCardUseable()) {
            HomeUtils.showToastResource(context, R.string.remoteplayback_SDCard_disable_use);
            return;
        }
        if (SDCardUtil.getSDCardRemainSize() < 10 * 1024 * 1024) {
            HomeUtils.showToastResource(context, R.string.remoteplayback_capture_fail_for_memory);
            return;
        }
        if (player != null) {
            // Capture, file write and media scan run on a new thread, so the UI thread is not held
            // by disk work.
            new Thread() {
                public void run() {
                    Bitmap bitmap;
                    bitmap = player.capturePicture();
                    if (bitmap != null) {
                        try {
                            if (audioPlayUtil != null) {
                                audioPlayUtil.setState(AudioPlayUtil.SNAPSHOT_SOUND);
                            }
                            String filePath = MediaStorage.newSnapshotPath(deviceInfo.getDeviceSerial());
                            // An empty path returns early, but the finally block below still
                            // recycles the bitmap.
                            if (TextUtils.isEmpty(filePath)) {
                                return;
                            }
                            CameraInfoUtil.saveBitmap(filePath, bitmap);
                            MediaScanner mediaScanner = new MediaScanner(context);
                            mediaScanner.scanFile(filePath, "jpg");
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    HomeUtils.showToast(context, context.getResources().getString(R.string.already_saved_to_volume) + filePath);
                                }
                            });
                        } catch (InnerException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs on every exit of the try block, including the early return, so
                            // each captured bitmap is released once.
                            bitmap.recycle();
                        }
                        // A null bitmap skips saving entirely, and no message is shown.
                        return;
                    }
                    super.run();
                }
            }.start();
        }
    }

    /**
     * The sound flag lives in the shared LocalInfo, so it persists beyond this view;
     * updateSoundIcon applies it to the player and the icon.
     */
    private void toggleSound() {
        localInfo.setSoundOpen(!localInfo.isSoundOpen());
        updateSoundIcon();
    }

    /**
     * Hides every overlay part except the privacy layout, which the other overlay methods hide.
     */
    private void hideLoading() {
        loadingLayout.setVisibility(View.INVISIBLE);
        tipText.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
    }

    /**
     * Switches to the loading overlay at the start of play(); the quality button is enabled only
     * when the device status is 1.
     */
    private void resetPlayUi() {
        long currentTimeMillis = System.currentTimeMillis();
        showLoadingUi();
        if (controlPanel != null) {
            controlPanel.playButton.setBackgroundResource(R.drawable.play_stop_selector);
        }
        if (cameraInfo == null || deviceInfo == null || controlPanel == null) {
            return;
        }
        if (deviceInfo.getStatus() == 1) {
            controlPanel.qualityButton.setEnabled(true);
        } else {
            controlPanel.qualityButton.setEnabled(false);
        }
    }

    /**
     * Does nothing without a player; otherwise opens or closes the audio and picks the matching
     * icon.
     */
    private void updateSoundIcon() {
        if (player != null) {
            if (localInfo.isSoundOpen()) {
                player.openSound();
                if (controlPanel == null) {
                    return;
                }
                controlPanel.soundButton.setBackgroundResource(R.drawable.ezopen_vertical_preview_sound_selector);
                return;
            }
            player.closeSound();
            if (controlPanel == null) {
                return;
            }
            controlPanel.soundButton.setBackgroundResource(R.drawable.ezopen_vertical_preview_sound_off_selector);
        }
    }

    /**
     * Clears the overlay, shows the speed text and starts the one-second timer, which runs only
     * while the playing UI is up.
     */
    private void showPlayingUi() {
        long currentTimeMillis = System.currentTimeMillis();
        hideLoading();
        loadingView.stopLoading();
        if (controlPanel != null) {
            controlPanel.flowText.setVisibility(View.VISIBLE);
            controlPanel.playButton.setBackgroundResource(R.drawable.play_stop_selector);
        }
        if (!(cameraInfo == null || deviceInfo == null || controlPanel == null)) {
            if (deviceInfo.getStatus() == 1) {
                controlPanel.qualityButton.setEnabled(true);
            } else {
                controlPanel.qualityButton.setEnabled(false);
            }
        }
        updateSoundIcon();
        startTimer();
    }

    /**
     * Shows the spinner and percentage text and hides the tip, play icon and privacy layout.
     */
    private void showLoadingUi() {
        loadingView.startLoading(false);
        loadingLayout.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.GONE);
        privacyLayout.setVisibility(View.GONE);
    }

    /**
     * Writes videoLevel into cameraInfo, so the next quality menu leaves out the current level,
     * then updates the button label and its enabled state.
     */
    private void updateQualityText() {
        if (cameraInfo == null || player == null || deviceInfo == null) {
            return;
        }
        cameraInfo.setVideoLevel(videoLevel.getVideoLevel());
        if (controlPanel == null) {
            return;
        }
        if (deviceInfo.getStatus() == 1) {
            controlPanel.qualityButton.setEnabled(true);
        } else {
            controlPanel.qualityButton.setEnabled(false);
        }
        // Levels are compared by number; a number matching none of the four shows "unknown".
        if (videoLevel.getVideoLevel() == EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET.getVideoLevel()) {
            controlPanel.qualityButton.setText(R.string.quality_flunet);
        } else if (videoLevel.getVideoLevel() == EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED.getVideoLevel()) {
            controlPanel.qualityButton.setText(R.string.quality_balanced);
        } else if (videoLevel.getVideoLevel() == EZConstants.EZVideoLevel.VIDEO_LEVEL_HD.getVideoLevel()) {
            controlPanel.qualityButton.setText(R.string.quality_hd);
        } else if (videoLevel.getVideoLevel() == EZConstants.EZVideoLevel.VIDEO_LEVEL_SUPERCLEAR.getVideoLevel()) {
            controlPanel.qualityButton.setText(R.string.quality_super_hd);
        } else {
            controlPanel.qualityButton.setText("unknown");
        }
    }

    /**
     * Posted to the UI thread because it can be reached from code that is not on it.
     */
    private void showBindDialog() {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                DialogHelper.create(context, PlayView.this).show();
            }
        });
    }

    /**
     * Sends the level change to the device on a worker thread and reports back through the
     * handler, 105 on success and 106 on failure.
     */
    private void setQualityMode(final EZConstants.EZVideoLevel mode) {
        if (player != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DeviceSdk.getInstance().setVideoLevel(cameraInfo.getDeviceSerial(), cameraInfo.getCameraNo(), mode.getVideoLevel());
                        // videoLevel is written on the worker thread, before the handler message
                        // is sent.
                        videoLevel = mode;
                        Message obtain = Message.obtain();
                        obtain.what = 105;
                        handler.sendMessage(obtain);
                    } catch (BaseException baseException) {
                        // On failure the level falls back to FLUNET, which onQualityFailed then
                        // shows as the label.
                        videoLevel = EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET;
                        baseException.printStackTrace();
                        Message obtain2 = Message.obtain();
                        obtain2.what = 106;
                        handler.sendMessage(obtain2);
                    }
                }
            }) {}.start();
        }
    }

    /**
     * Stops the timer and shows the failure tip with a play button, so the user can retry.
     */
    private void setRealPlayFailUI(String str) {
        long currentTimeMillis = System.currentTimeMillis();
        cancelTimer();
        setLoadingFail(str);
        loadingView.stopLoading();
        if (controlPanel != null) {
            controlPanel.playButton.setBackgroundResource(R.drawable.play_play_selector);
        }
        if (cameraInfo == null || deviceInfo == null || controlPanel == null) {
            return;
        }
        if (deviceInfo.getStatus() != 1 || player != null) {
            controlPanel.qualityButton.setEnabled(false);
        } else {
            controlPanel.qualityButton.setEnabled(true);
        }
    }

    /**
     * Restarts the one-second tick; the task runs on the Timer's own thread, so UI work is passed
     * to the handler as message 200.
     */
    private void startTimer() {
        // Cancelling first keeps two timers from posting ticks at the same time.
        cancelTimer();
        this.timer = new Timer();
        this.timerTask = new TimerTask() {
            public void run() {
                // pollCount stops at 5 and is reset to 0 when onTimerTick sees 5.
                if (controlPanel != null && controlPanel.flowText.getVisibility() == 0 && pollCount < 5) {
                    pollCount++;
                }
                // count recorded seconds by changes of the on-screen time
                if (player != null && recording) {
                    // The on-screen time comes from the stream, so recordSeconds follows the
                    // video's own clock.
                    Calendar osdTime = player.getOSDTime();
                    if (osdTime != null) {
                        String osd2Time = Utils.OSD2Time(osdTime);
                        // The count goes up only when the formatted time changes, so two ticks
                        // inside one stream second count once.
                        if (!TextUtils.equals(osd2Time, lastOsdTime)) {
                            recordSeconds++;
                            lastOsdTime = osd2Time;
                        }
                    }
                }
                // The tick runs off the UI thread; the message sends the UI update to the
                // handler's looper.
                if (handler != null) {
                    handler.sendEmptyMessage(200);
                }
            }
        };
        // The first tick fires at once, then every 1000 ms.
        this.timer.schedule(this.timerTask, 0, 1000);
    }

    /**
     * Does nothing unless a recording is active on a player, so it can be called freely from
     * stop().
     */
    private void stopRecord() {
        if (player != null && recording) {
            if (audioPlayUtil != null) {
                audioPlayUtil.setState(AudioPlayUtil.RECORD_SOUND);
            }
            player.stopLocalRecord();
            recordLayout.setVisibility(View.GONE);
            recording = false;
            if (statusListener != null) {
                statusListener.onRecordStateChanged(false);
            }
        }
    }

    /**
     * Removing queued 200 messages keeps a tick that was already posted from updating the UI after
     * a stop.
     */
    private void cancelTimer() {
        handler.removeMessages(200);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Only clears the tracked pinch level; the display region is left as it is.
     */
    private void resetZoom() {
        if (player == null) {
            return;
        }
        if (this.zoomLevel != 0.0f) {
            this.zoomLevel = 0.0f;
        }
    }

    /**
     * Runs on each timer message: wraps pollCount, updates the speed text and, while recording,
     * the clock.
     */
    private void onTimerTick() {
        if (this.pollCount == 5) {
            this.pollCount = 0;
        }
        refreshFlow();
        if (recording) {
            updateRecordTime();
        }
    }

    /**
     * Blinks the record icon each tick (4 is INVISIBLE, 0 is VISIBLE) and formats the seconds as
     * minutes:seconds.
     */
    private void updateRecordTime() {
        if (recordIcon.getVisibility() == 0) {
            recordIcon.setVisibility(4);
        } else {
            recordIcon.setVisibility(0);
        }
        int i = recordSeconds;
        // Hours are dropped, e.g. 3725 seconds becomes 125, shown as "02:05".
        int i2 = i % 3600;
        String formatted = String.format("%02d:%02d", new Object[]{
                Integer.valueOf(i2 / 60),
                Integer.valueOf(i2 % 60)
        });
        recordTimeText.setText(formatted);
    }

    /**
     * Handles player events and this view's own messages: 105 and 106 from setQualityMode and 200
     * from the timer; every branch returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Timer ticks are left out of the log because they arrive every second.
        if (msg.what != 200) {
            Log.e("robin", "handleMessage msg: " + msg);
        }
        // Steps 100, 125, 126 and 127 raise the loading text to 20, 40, 60 and 80 percent.
        switch (msg.what) {
            case 100:
                showLoading(20);
                break;
            case 102:
                onPlaySuccess(msg);
                break;
            case 103:
                onPlayError(msg.obj);
                break;
            case 105:
                onRetryPlay();
                break;
            case 106:
                onQualityFailed(msg.arg1);
                break;
            case 114:
                ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                onTimerTick();
                break;
            case 125:
                showLoading(40);
                break;
            case 126:
                showLoading(60);
                break;
            case 127:
                showLoading(80);
                break;
            // The player reports the video size as a "width:height" string, e.g. "1280:720".
            case 134:
                // video size arrives as "width:height"
                try {
                    // A missing part, a non-number or a null deviceInfo throws and is caught
                    // below, leaving the window as it was.
                    String[] split = ((String) msg.obj).split(":");
                    int wid = Integer.parseInt(split[0]);
                    int hgt = Integer.parseInt(split[1]);
                    videoWidth = wid;
                    videoHeight = hgt;

                    // The size is stored per device serial so setDeviceInfo can fit the window
                    // before the stream reports it again.
                    AppPrefs.setEzHeight(context,deviceInfo.getDeviceSerial(), videoHeight);
                    AppPrefs.setEzWidth(context,deviceInfo.getDeviceSerial(), videoWidth);
                    fitMonitorSize();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 200:
                onTimerTick();
                break;
            case 202:
                play();
                break;
        }
        return false;
    }

    public void setAudioPlayUtil(AudioPlayUtil audioPlayUtil2) {
        this.audioPlayUtil = audioPlayUtil2;
    }

    /**
     * Sets the device, loads its cached size and its first camera, then starts playback; a null
     * device just clears the field.
     */
    public void setDeviceInfo(EZDeviceInfo eZDeviceInfo) {
        this.deviceInfo = eZDeviceInfo;
        if (this.deviceInfo == null) {
            return;
        }
        // These preference values may be 0 for a device never played, which makes fitMonitorSize
        // skip resizing until message 134 arrives.
        videoHeight = AppPrefs.getEzHeight(context, deviceInfo.getDeviceSerial());
        videoWidth = AppPrefs.getEzWidth(context,deviceInfo.getDeviceSerial());
        // Only camera index 0 is used; a null result leaves play() showing the loading UI without
        // a player.
        this.cameraInfo = CameraInfoUtil.getCameraInfo(this.deviceInfo, 0);
        if (this.cameraInfo != null) {
            this.videoLevel = this.cameraInfo.getVideoLevel();
        }
        play();
    }

    /**
     * Shows the tip text over the loading area and hides the percentage, play icon and privacy
     * layout.
     */
    public void setLoadingFail(String str) {
        loadingLayout.setVisibility(View.VISIBLE);
        this.tipText.setVisibility(View.VISIBLE);
        this.tipText.setText(str);
        loadingText.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
        privacyLayout.setVisibility(View.GONE);
    }

    /**
     * Every state change goes through here, so the listener sees each transition in order.
     */
    public void setPlayState(int i) {
        this.playState = i;
        if (statusListener != null) {
            this.statusListener.onPlayStateChanged(i);
        }
    }

    public void setStatusListener(PlayViewStatusListener playViewStatusListener) {
        this.statusListener = playViewStatusListener;
    }

    /**
     * Stores the code for this device's serial and restarts only when a player exists; play()
     * itself ignores the call in states 1 and 3.
     */
    @Override
    public void onVerifyCodeInput(String str) {
        VerifyCodeStore.getInstance().saveVerifyCode(this.cameraInfo.getDeviceSerial(), str);
        if (player != null) {
            play();
        }
    }

    /**
     * Stops the timer and shows the play icon, with the play button ready to start again.
     */
    public void showPausedUi() {
        cancelTimer();
        showStoppedUi();
        loadingView.stopLoading();
        if (controlPanel != null) {
            controlPanel.playButton.setBackgroundResource(R.drawable.play_play_selector);
        }
        if (cameraInfo == null || deviceInfo == null || controlPanel == null) {
            return;
        }
        if (deviceInfo.getStatus() == 1) {
            controlPanel.qualityButton.setEnabled(true);
        } else {
            controlPanel.qualityButton.setEnabled(false);
        }
    }

    /**
     * Shows the overlay with only the play icon visible.
     */
    public void showStoppedUi() {
        loadingLayout.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
        playIcon.setVisibility(View.VISIBLE);
        privacyLayout.setVisibility(View.GONE);
    }

    /**
     * Passes the new holder to the player and keeps it for a player created later.
     */
    public void surfaceChanged(SurfaceHolder surfaceHolder2, int i, int i2, int i3) {
        if (this.player != null) {
            this.player.setSurfaceHold(surfaceHolder2);
        }
        this.surfaceHolder = surfaceHolder2;
    }

    /**
     * Starts playback when the surface appears in state 0, so a view that has never played begins
     * as soon as it can draw.
     */
    public void surfaceCreated(SurfaceHolder surfaceHolder2) {
        if (this.player != null) {
            this.player.setSurfaceHold(surfaceHolder2);
        }
        this.surfaceHolder = surfaceHolder2;
        if (this.playState == 0) {
            play();
        }
    }

    /**
     * The player gets null so it stops drawing to a surface that no longer exists.
     */
    public void surfaceDestroyed(SurfaceHolder surfaceHolder2) {
        if (this.player != null) {
            this.player.setSurfaceHold(null);
        }
        this.surfaceHolder = null;
    }

    /**
     * Starts the stream unless it is already starting or playing; without a network it shows the
     * failure tip and leaves the state unchanged.
     */
    public void play() {
        if (this.playState != 1 && this.playState != 3) {

            if (!ConnectionDetector.isNetworkAvailable(this.context)) {
                setRealPlayFailUI(this.context.getResources().getString(R.string.realplay_play_fail_becauseof_network));
            } else {
                // State 1 is set before the player exists, so a second call during startup is
                // ignored by the guard above.
                setPlayState(1);
                resetPlayUi();
                if (this.cameraInfo != null) {
                    if (this.player != null) {
                        // Releasing the old player before creating a new one keeps one instance
                        // per view.
                        this.player.release();
                    }
                    this.player = DeviceSdk.getInstance().createPlayer(this.cameraInfo.getDeviceSerial(), this.cameraInfo.getCameraNo());
                    // These early returns leave the state at 1 and skip showLoading(0), so the
                    // loading UI stays without a percentage.
                    if (this.player == null) {
                        return;
                    }
                    if (this.deviceInfo == null) {
                        return;
                    }
                    // The stored verify code, which may be null after a failed code, is given to
                    // the player before startRealPlay.
                    this.player.setPlayVerifyCode(VerifyCodeStore.getInstance().getVerifyCode(this.cameraInfo.getDeviceSerial()));
                    this.player.setHandler(this.handler);
                    this.player.setSurfaceHold(this.surfaceHolder);
                    this.player.startRealPlay();
                }
                // Also reached when cameraInfo is null; the loading text then shows 0% with no
                // player running.
                showLoading(0);
            }
        }
    }

    /**
     * Sets state 2 first, so listeners and the play toggle see the stop before the player is
     * touched.
     */
    public void stop() {
        setPlayState(2);
        cancelTimer();
        if (player != null) {
            // Recording is ended before the stream stops, so the file is closed while the player
            // is still running.
            stopRecord();
            player.stopRealPlay();
        }

        // The counter baseline is reset and the speed text reads "0.00 k/s " until the next start.
        lastFlow = 0;
        showFlow(0);
    }

    /**
     * Returns the listener built in setupListeners; it is set during construction and is not
     * replaced afterwards.
     */
    public CameraFunctionListener getCameraFunctionListener() {
        return this.cameraFunctionListener;
    }
}
