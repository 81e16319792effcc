/*
 * Shows one camera as a full-screen dialog: it looks up a device by the index passed in the
 * arguments, places a PlayView in the monitor area, and wires snapshot, record, pan-tilt and
 * talkback buttons to the player and the SDK. The four media buttons act only while
 * playerView.playState is 3, and a status listener brightens them when the player reports that
 * state and dims them for any other. A local broadcast with cmd 78 re-lays the page for portrait
 * or landscape and closes both popups. Pan-tilt commands from an on-screen joystick are filtered
 * for repeats in setPtzState and sent from one background thread. Talkback opens a popup that
 * starts voice talk at once and stops it when the popup closes.
 */
package app.sensor.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.bluguard.smarthome.R;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Util.HomeUtils;

import app.macro.BaseDialogFragment;
import app.play.view.PlayView;
import com.camera.live.player.DeviceSdk;
import com.camera.live.player.util.AudioPlayUtil;
import com.camera.live.player.util.CameraInfoUtil;

import io.github.renvelio.virtual.joystick.android.JoystickView;

/**
 * 摄像头查看页面
 */

public class CameraFragment2 extends BaseDialogFragment{

    // 拍照、录像、云台、对讲按钮
    private ImageView btnSnapshot, btnRecord, btnPtz, btnTalk;
    /**
     * Pan-tilt popup; null whenever it is closed, which dismissPtzWindow and the popup's dismiss
     * listener both keep true.
     */
    private PopupWindow ptzWindow;
    /**
     * Talkback popup; null when closed, so hideTalkbackWindow can be called whether or not one is
     * showing.
     */
    private PopupWindow talkWindow;
    /**
     * Camera 0 of deviceInfo, set in loadDeviceInfo; supplies the serial and camera number for
     * pan-tilt commands, and voice talk is neither started nor stopped while it is null.
     */
    private EZCameraInfo cameraInfo = null;
    private AudioPlayUtil audioPlayUtil = null;
    /**
     * Owned by this fragment and shut down in onDestroy; commands already queued still run after
     * that, but no new ones are accepted.
     */
    private final ExecutorService ptzExecutor = Executors.newSingleThreadExecutor();
    /**
     * Last direction sent with START, or null after the joystick sends a STOP; setPtzState
     * compares against it to skip repeated STARTs.
     */
    private EZConstants.EZPTZCommand currentPtzCommand;
    /**
     * Last action passed to setPtzState; on release the joystick sends a STOP only while this is
     * START, so repeated zero-strength events send one STOP.
     */
    private EZConstants.EZPTZAction currentPtzAction;

    /**
     * Also the action of the local broadcasts the receiver listens for while registered.
     */
    public static String FRAGMENT_TAG = "EzvizCameraFragment";
    private String title;

     private PlayView playerView;// 播放控件
     /**
      * Taken from the player in createPlayer; capture, record and layout changes go through it.
      */
     private PlayView.CameraFunctionListener cameraFunctionListener;// 相当于回调接口

    // 底部栏的控件
    private LinearLayout bottomPreviousLayout, bottomDeleteLayout;
    private LinearLayout titleBar2;// 标题栏
    private LinearLayout bar, barLand;
    public LinearLayout bottomPreviousLandLayout, bottomDeleteLandLayout;// 横屏，上一步和删除布局
    private ImageView imgPrevious, imgDelete, imgPreviousLand, imgDeleteLand;
    private TextView textPrevious, textDelete;

    private FrameLayout titleBar;// 标题栏
    public ImageView icon;// 此传感器的图标
    public TextView status; // 状态文字
    protected TextView sensorTitle;// 传感器名称
    private LinearLayout background; // 背景
    private LinearLayout titleLayout, functionsLayout, detailLayout;// 标题、功能、详情布局
    private LinearLayout monitorLayout;

    /**
     * Looked up by position in loadDeviceInfo; its PTZ and talk capabilities decide which buttons
     * show and respond.
     */
    private EZDeviceInfo deviceInfo = null;// 设备信息

    /**
     * Gives the window no title, a transparent background, full width and height and no dimming,
     * so the dialog fills the screen like a page instead of floating over a darkened one.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉dialog默认的title
        dialog.setContentView(relativeLayout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialog;
    }

    /**
     * Only inflates the layout and caches views; styling, data and listeners are applied in
     * onActivityCreated once these fields are set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ez_fragment_camera, container, false);
        bottomPreviousLayout = (LinearLayout) view.findViewById(R.id.bottom_previous);
        bottomDeleteLayout = (LinearLayout) view.findViewById(R.id.bottom_delete);
        titleBar2 = (LinearLayout) view.findViewById(R.id.title_bar2);
        bar = (LinearLayout) view.findViewById(R.id.bar);
        barLand = (LinearLayout) view.findViewById(R.id.bar_land);
        bottomPreviousLandLayout = (LinearLayout) view.findViewById(R.id.bottom_previous_land);
        bottomDeleteLandLayout = (LinearLayout) view.findViewById(R.id.bottom_delete_land);
        imgPrevious = (ImageView) view.findViewById(R.id.img_previous);
        imgDelete = (ImageView) view.findViewById(R.id.img_delete);
        imgPreviousLand = (ImageView) view.findViewById(R.id.img_previous_land);
        imgDeleteLand = (ImageView) view.findViewById(R.id.img_delete_land);
        textPrevious = (TextView) view.findViewById(R.id.text_previous);
        textDelete = (TextView) view.findViewById(R.id.text_delete);
        sensorTitle = (TextView) view.findViewById(R.id.sensor_title);
        titleBar = (FrameLayout) view.findViewById(R.id.title_bar);
        status = (TextView) view.findViewById(R.id.status);
        icon = (ImageView) view.findViewById(com.zenvivio.libm2m.R.id.icon);
        background = (LinearLayout) view.findViewById(R.id.background);
        titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
        monitorLayout = (LinearLayout) view.findViewById(R.id.monitor_layout);
        functionsLayout = (LinearLayout) view.findViewById(R.id.layout_functions);
        detailLayout = (LinearLayout) view.findViewById(R.id.detail_layout);
        btnSnapshot = (ImageView) view.findViewById(R.id.btn_snapshot);
        btnRecord = (ImageView) view.findViewById(R.id.btn_record);
        btnPtz = (ImageView) view.findViewById(R.id.btn_ptz);
        btnTalk = (ImageView) view.findViewById(R.id.btn_talk);

        return view;
    }

    /**
     * Order matters: loadDeviceInfo sets title and deviceInfo, initTitleBar shows the title and
     * fetches audioPlayUtil, createPlayer needs both, and bindClickListeners and dimControls read
     * deviceInfo and playerView. Controls start dimmed until the player reports state 3.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViewStyles();// 设置布局风格
        loadDeviceInfo();
        initTitleBar();
        createPlayer();
        bindClickListeners();
        dimControls();
    }

    /**
     * Playback restarts on each resume, and the receiver registered here is removed in onPause, so
     * screen-mode broadcasts are handled only between the two.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (playerView != null) {
            playerView.play();
        }
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                receiver, new IntentFilter(FRAGMENT_TAG));
    }

    /**
     * Mirrors onResume: each time the page leaves the foreground the receiver is removed and
     * playback stopped.
     */
    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        if (playerView != null) {
            playerView.stop();
        }
        super.onPause();
    }

    /**
     * Sends command 73 to MainActivity through HomeUtils and shuts down the pan-tilt executor.
     */
    @Override
    public void onDestroy() {
        HomeUtils.sendCommandBroadcast(getActivity(), 73, "MainActivity");
        ptzExecutor.shutdown();
        super.onDestroy();
    }

    /**
     * Scales paddings, margins and text sizes of the title, bottom bar and detail views through
     * HomeUtils, and gives the title bar and function row the cached height.
     */
    private void setupViewStyles() {
        HomeUtils.scaleLayoutPadding(getActivity(), titleBar2);
        HomeUtils.setFixedHeight(titleBar, HomeUtils.cachedHeight);
        HomeUtils.setViewHeight(functionsLayout, HomeUtils.cachedHeight);
        HomeUtils.scaleTextSize(getActivity(), sensorTitle);
        HomeUtils.scaleTextSize(getActivity(), textPrevious);
        HomeUtils.scaleTextSize(getActivity(), status);
        HomeUtils.scaleTextSize(getActivity(), textDelete);
        HomeUtils.scaleImagePadding(getActivity(), imgPrevious);
        HomeUtils.scaleImagePadding(getActivity(), imgDelete);
        HomeUtils.scaleImagePadding(getActivity(), icon);
        HomeUtils.scaleLayoutMargins(getActivity(), imgPreviousLand);
        HomeUtils.scaleLayoutMargins(getActivity(), imgDeleteLand);
        HomeUtils.scaleLayoutMargins(getActivity(), functionsLayout);
        HomeUtils.scaleLayoutPadding(getActivity(), detailLayout);
    }

    /**
     * Requires arguments holding "title" and "position"; position selects the device from
     * Global_Value.ezDeviceInfos, and camera 0 of that device becomes cameraInfo.
     */
    private void loadDeviceInfo() {
        title = getArguments().getString("title");
        int index = getArguments().getInt("position");

        deviceInfo = Global_Value.ezDeviceInfos.get(index);
        cameraInfo = CameraInfoUtil.getCameraInfo(deviceInfo, 0);
        Log.e("dean", "mDeviceInfo.getDeviceType(): " + deviceInfo.getDeviceType());
        Log.e("dean", "mDeviceInfo.getDeviceSerial(): " + deviceInfo.getDeviceSerial());
        Log.e("dean", "mDeviceInfo.getDeviceName(): " + deviceInfo.getDeviceName());
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // Sends command 74 to MainActivity, the same command the back key sends in landscape, then
        // hides both button bars. audioPlayUtil is fetched here with the application context
        // because createPlayer hands it to the player next.
        HomeUtils.sendCommandBroadcast(getActivity(), 74, "MainActivity");

        bar.setVisibility(View.GONE);
        barLand.setVisibility(View.GONE);
        HomeUtils.applyDefaultBackground(getActivity(), background);
        sensorTitle.setText(title);

        audioPlayUtil = AudioPlayUtil.getInstance(getActivity().getApplication());
    }

    /**
     * The player goes into monitorLayout, which later also anchors both popups; its function
     * listener is kept so the buttons can reach capture, record and layout change.
     */
    private void createPlayer() {
        playerView = new PlayView(getActivity());
        playerView.setDeviceInfo(deviceInfo);// 设置摄像头的一些信息
        playerView.setAudioPlayUtil(audioPlayUtil);// 设置语音播放
        monitorLayout.addView(playerView);
        cameraFunctionListener = playerView.getCameraFunctionListener();
    }

    /**
     * Previous and delete, in both orientations, all just dismiss the dialog. The media buttons
     * check playerView.playState first, so taps outside state 3 are ignored even though the
     * buttons stay visible.
     */
    private void bindClickListeners() {
        // 返回
        bottomPreviousLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        bottomPreviousLandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        bottomDeleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        bottomDeleteLandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // 拍照
        btnSnapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a tap while the player is in any state other than 3 returns here
                // without calling the listener.
                if (playerView.playState != 3)
                    return;

                if (null != cameraFunctionListener) {
                    cameraFunctionListener.onCapture();
                }
            }
        });

        // 录像
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerView.playState != 3)
                    return;

                if (null != cameraFunctionListener) {
                    cameraFunctionListener.onRecord();
                }
            }
        });

        // ptz云台
        btnPtz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs both PTZ support and state 3; on a device without PTZ dimControls has also
                // hidden this button.
                if (!deviceInfo.isSupportPTZ() || playerView.playState != 3)
                    return;
                showPtzWindow(monitorLayout);
            }
        });

        // 语音对讲
        btnTalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Talk needs some talkback capability and state 3; if RECORD_AUDIO is not granted,
                // the permission is requested instead of opening the window.
                if (deviceInfo.isSupportTalk() == EZConstants.EZTalkbackCapability.EZTalkbackNoSupport ||
                        playerView.playState != 3)
                    return;
                if (hasRecordAudioPermission()) {
                    showTalkbackWindow(true);
                } else {
                    requestRecordPermission();
                }
            }
        });

        // 对于播放状态或者是录制来说，状态发生了改变时，我们需要做出对应的改变
        PlayView.PlayViewStatusListener statusListener = new PlayView.PlayViewStatusListener() {
            @Override
            public void onPlayStateChanged(int playState) {// 播放状态发生改变时
                // State 3 is the only one that restores full opacity; every other state dims the
                // buttons again.
                if (playState == 3) {
                    restoreControls();
                } else {
                    dimControls();
                }
            }

            @Override
            public void onRecordStateChanged(final boolean isRecording) {// 录制状态发生改变时
                // Posting to the UI thread lets this run whatever thread the player reports from,
                // since views may only be changed on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 根据录制状态切换录像按钮的图片
                        btnRecord.setImageResource(isRecording ? R.drawable.ez_record_b : R.drawable.ez_record_selector);
                    }
                });
            }
        };
        if (playerView != null) {
            playerView.setStatusListener(statusListener);
        }

        // 返回键：横屏时发送广播，否则dismiss掉对话框
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Every back event is consumed, both down and up, but only ACTION_DOWN acts, so
                // one press acts once. In landscape it sends command 74 instead of closing; in
                // portrait it dismisses the dialog.
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (Global_Value.landScapeMode) {
                            HomeUtils.sendCommandBroadcast(getActivity(), 74, "MainActivity");
                        } else {
                            dismiss();
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    //对于横竖屏修改过来的参数进行处理
    public void onScreenModeChanged() {
        // Runs on cmd 78. Landscape hides the detail and title areas so the player has the screen;
        // portrait shows them again. bar is hidden in both cases.
        if (Global_Value.landScapeMode) {
            bar.setVisibility(View.GONE);
            detailLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
        } else {
            bar.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            barLand.setVisibility(View.GONE);
        }

        // Lets the player resize itself to the new layout.
        if (cameraFunctionListener != null) {
            cameraFunctionListener.onLayoutChanged();
        }

        // Popups anchored to the old layout are closed, and voice talk is stopped with them.
        dismissPtzWindow();
        hideTalkbackWindow(true, true);// 关闭对讲窗口并停止语音对讲
    }

    /**
     * Alpha 100 of 255 draws the buttons at about 39% opacity. Buttons for capabilities the device
     * lacks are removed instead: PTZ when unsupported, talk when the capability is
     * EZTalkbackNoSupport. restoreControls only resets alpha, so removed buttons stay gone.
     */
    private void dimControls() {
        btnSnapshot.getDrawable().setAlpha(100);
        btnRecord.getDrawable().setAlpha(100);
        btnPtz.getDrawable().setAlpha(100);
        btnTalk.getDrawable().setAlpha(100);

        if (!deviceInfo.isSupportPTZ()) {
            btnPtz.setVisibility(View.GONE);
        }
        if (deviceInfo.isSupportTalk() == EZConstants.EZTalkbackCapability.EZTalkbackNoSupport) {
            btnTalk.setVisibility(View.GONE);
        }
    }

    /**
     * Runs when the player enters state 3; 255 is fully opaque.
     */
    private void restoreControls() {
        btnSnapshot.getDrawable().setAlpha(255);
        btnRecord.getDrawable().setAlpha(255);
        btnPtz.getDrawable().setAlpha(255);
        btnTalk.getDrawable().setAlpha(255);
    }

    /**
     * Checks RECORD_AUDIO at run time before voice talk uses the microphone.
     */
    private boolean hasRecordAudioPermission() {
        int result = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Playback is stopped and the paused UI shown before the system permission prompt; 100 is the
     * request code sent with RECORD_AUDIO.
     */
    private void requestRecordPermission() {
        // stop play before asking for the permission
        if (playerView != null) {
            playerView.stop();
            playerView.showPausedUi();
        }
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{android.Manifest.permission.RECORD_AUDIO}, 100);// 请求码
    }

    /**
     * Reads the int extra "cmd"; only 78 is handled, and a missing key reads as 0 and is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int command = intent.getExtras().getInt("cmd");
            if (command == 78) {
                onScreenModeChanged();
            }
        }
    };

    /**
     * Closes any open pan-tilt popup first, so a second tap replaces the popup instead of stacking
     * another.
     */
    private void showPtzWindow(View anchor) {
        dismissPtzWindow();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup ptzLayout = (ViewGroup) inflater.inflate(R.layout.realplay_ptz_wnd, null, true);

        ImageButton ptzCloseBtn = (ImageButton) ptzLayout.findViewById(R.id.ptz_close_btn);
        ptzCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPtzWindow();
            }
        });

        final JoystickView joystick = (JoystickView) ptzLayout.findViewById(R.id.joystick);
        joystick.setOnMoveListener(new JoystickView.OnMoveListener() {
            @Override
            public void onMove(int angle, int strength) {
                // Release: strength 0 while a START is active sends STOP for the current
                // direction, then clears it so the next push is sent fresh. Strength 1 to 30 falls
                // through both branches and does nothing.
                if (strength == 0 && currentPtzAction == EZConstants.EZPTZAction.EZPTZActionSTART) {
                    joystick.setBackgroundResource(R.drawable.ez_ptz_bg);
                    setPtzState(currentPtzCommand, EZConstants.EZPTZAction.EZPTZActionSTOP);
                    currentPtzCommand = null;
                } else if (strength > 30) {
                    // Example: angle 90 with strength 50 goes up; 135 and 225 go left because both
                    // bounds are inclusive there; 45, 315 and 0 reach the last branch and go
                    // right.
                    if (angle > 45 && angle < 135) { // up
                        joystick.setBackgroundResource(R.drawable.ez_ptz_up);
                        setPtzState(EZConstants.EZPTZCommand.EZPTZCommandUp,
                                EZConstants.EZPTZAction.EZPTZActionSTART);
                    } else if (angle >= 135 && angle <= 225) { // left
                        joystick.setBackgroundResource(R.drawable.ez_ptz_left);
                        setPtzState(EZConstants.EZPTZCommand.EZPTZCommandLeft,
                                EZConstants.EZPTZAction.EZPTZActionSTART);
                    } else if (angle > 225 && angle < 315) { // down
                        joystick.setBackgroundResource(R.drawable.ez_ptz_down);
                        setPtzState(EZConstants.EZPTZCommand.EZPTZCommandDown,
                                EZConstants.EZPTZAction.EZPTZActionSTART);
                    } else {
                        joystick.setBackgroundResource(R.drawable.ez_ptz_right);
                        setPtzState(EZConstants.EZPTZCommand.EZPTZCommandRight,
                                EZConstants.EZPTZAction.EZPTZActionSTART);
                    }
                }
            }
        });

        // Fixed 900-pixel height below the monitor area. Being focusable lets the back key close
        // it, and the background drawable together with outsideTouchable lets a touch outside
        // close it.
        ptzWindow = new PopupWindow(ptzLayout, ViewGroup.LayoutParams.MATCH_PARENT, 900, true);
        ptzWindow.setBackgroundDrawable(new BitmapDrawable());
        ptzWindow.setAnimationStyle(R.style.popwindowUpAnim);
        ptzWindow.setFocusable(true);
        ptzWindow.setOutsideTouchable(true);
        ptzWindow.showAsDropDown(anchor);
        // The field is cleared first, so the dismissPtzWindow call that follows finds nothing and
        // does not dismiss a second time.
        ptzWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ptzWindow = null;
                dismissPtzWindow();
            }
        });
        ptzWindow.update();
    }

    /**
     * Does nothing when no popup is open; otherwise closes it and clears the field.
     */
    private void dismissPtzWindow() {
        if (ptzWindow != null) {
            dismissWindow(ptzWindow);
            ptzWindow = null;
        }
    }

    /**
     * Skips dismissing once the activity is finishing, and drops any exception dismiss throws, so
     * closing a popup never raises an error to the caller.
     */
    private void dismissWindow(PopupWindow window) {
        if (window == null || getActivity().isFinishing()) {
            return;
        }

        try {
            window.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Records the action, then filters repeats: a START for the command already active returns
     * without sending. Example: holding the joystick up fires many onMove events; the first sends
     * Up START, the rest return here; release passes Up STOP, which differs in action and is sent.
     * Moving straight from up to left sends Left START as a new command.
     */
    private void setPtzState(final EZConstants.EZPTZCommand command,
                             final EZConstants.EZPTZAction action) {

        currentPtzAction = action;

        if (currentPtzCommand == command
                && action == EZConstants.EZPTZAction.EZPTZActionSTART) {
            return;
        } else {
            currentPtzCommand = command;
        }

        sendPtzCommand(command, action);
    }

    private void sendPtzCommand(final EZConstants.EZPTZCommand command,
                                final EZConstants.EZPTZAction action) {
        Log.e("dean", "send PTZ Command: " + command + " action: " + action);
        // Commands run one at a time on a single background thread, so they reach the SDK in the
        // order they were sent. The result is only logged.
        ptzExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays false when controlPTZ throws BaseException, so the log then shows false;
                // the last argument passed is a speed of 1.
                boolean ptzCtrl = false;

                try {
                    ptzCtrl = DeviceSdk.getInstance().controlPTZ(cameraInfo.getDeviceSerial(),
                            cameraInfo.getCameraNo(), command, action, 1);
                } catch (BaseException e) {
                    e.printStackTrace();
                }

                Log.e("dean", "controlPTZ ptzCtrl result: " + ptzCtrl);
            }
        });
    }

    /**
     * Needs deviceInfo; closes any earlier talkback popup without stopping talk, then builds a new
     * one and starts voice talk at once. animate chooses the slide-up style.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showTalkbackWindow(boolean animate) {
        if (deviceInfo == null) {
            return;
        }

        hideTalkbackWindow(false, false);

        LayoutInflater inflater = (LayoutInflater) getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup talkbackLayout = (ViewGroup) inflater.inflate(R.layout.realplay_talkback_wnd,
                null, true);
        talkbackLayout.setFocusable(true);
        talkbackLayout.setFocusableInTouchMode(true);
        talkbackLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back stops talk and closes the popup; returning false lets the key event carry
                // on to other handlers.
                if (keyCode == KeyEvent.KEYCODE_BACK) {  // 捕获back键
                    hideTalkbackWindow(true, false);
                    return false;
                }
                return false;
            }
        });

        ImageButton cameraCloseBtn = (ImageButton) talkbackLayout
                .findViewById(R.id.talkback_close_btn);
        cameraCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTalkbackWindow(true, true);
            }
        });

        // hint在屏幕中央显示的“按下说话"
        TextView hint = (TextView) talkbackLayout.findViewById(R.id.hint);

        ImageView controlBtn = (ImageView) talkbackLayout.findViewById(R.id.talkback_control_btn);//bottom中央的一个开关

        ImageView ringView = (ImageView) talkbackLayout.findViewById(R.id.ringView);
        // The ring image's drawable has to be an AnimationDrawable for this cast to succeed.
        final AnimationDrawable ringAnimation = (AnimationDrawable) ringView.getDrawable();//ringView的动画

        // 开始语音对讲
        startVoiceTalk();

        // Full duplex runs both ways at once, so the ring animates immediately and no press is
        // needed. Otherwise the user holds the control button: down sets the player's voice-talk
        // status on, up sets it off, and other events are not consumed.
        if (deviceInfo.isSupportTalk() == EZConstants.EZTalkbackCapability.EZTalkbackFullDuplex)   // 全双工对讲
        {
            ringView.setVisibility(View.VISIBLE);
            hint.setVisibility(View.GONE);
            ringAnimation.start();
        } else {
            hint.setVisibility(View.VISIBLE);
            controlBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ringView.setVisibility(View.VISIBLE);
                        // 录音
                        playerView.player.setVoiceTalkStatus(true);
                        ringAnimation.start();
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ringView.setVisibility(View.GONE);
                        // 停止录音
                        playerView.player.setVoiceTalkStatus(false);
                        ringAnimation.stop();
                        return true;
                    }

                    return false;
                }
            });
        }

        // 900 pixels by default; device types beginning with CS-DB1- get 235.
        int height = 900;
        if (deviceInfo.getDeviceType().startsWith("CS-DB1-")) {
            height = 235;
        }
        talkWindow = new PopupWindow(talkbackLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                height, true);
        if (animate) {
            talkWindow.setAnimationStyle(R.style.popwindowUpAnim);
        }
        talkWindow.setFocusable(true);
        talkWindow.setOutsideTouchable(true);
        talkWindow.showAsDropDown(monitorLayout);
        // Closing by any route, including an outside touch, stops voice talk through
        // hideTalkbackWindow.
        talkWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideTalkbackWindow(true, true);
            }
        });

        talkWindow.update();
    }

    /**
     * stopTalk ends voice talk; without it only the popup closes, which is how showTalkbackWindow
     * clears an old popup before opening a new one.
     */
    private void hideTalkbackWindow(boolean stopTalk, boolean isNeedUpdateUi) {
        if (talkWindow != null) {
            dismissWindow(talkWindow);
            talkWindow = null;
        }

        if (stopTalk) {
            // 停止所有的语音对讲
            stopVoiceTalk(isNeedUpdateUi);
        }
    }

    /**
     * Returns without action when cameraInfo or the player is missing.
     */
    private void stopVoiceTalk(boolean isNeedUpdateUI) {
        if (cameraInfo == null || playerView.player == null)
            return;

        // 停止语音对讲
        if (playerView.player != null) {
            playerView.player.stopVoiceTalk();
        }
    }

    /**
     * Live sound is closed before voice talk starts; nothing happens without cameraInfo or a
     * player.
     */
    private void startVoiceTalk() {
        if (cameraInfo == null)
            return;

        if (playerView.player != null) {
            playerView.player.closeSound();
            // 开始语音对讲
            playerView.player.startVoiceTalk();
        }
    }
}
