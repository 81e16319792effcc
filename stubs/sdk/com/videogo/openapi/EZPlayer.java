/*
 * Stand-in for the EZVIZ Open SDK player (a cloud camera service with native streaming, not
 * served by any registry), made by EZOpenSDK.createPlayer. It plays one device channel with plain
 * frames:
 * - startRealPlay posts to the handler 100 (started), 125, 126 and 127 (connecting steps), 102
 *   (playing) and 134 with the picture size as "width:height", then draws a frame on the surface
 *   FRAMES_PER_SECOND times a second (the display region, when set, picks the part shown);
 * - an encrypted device's stream (one with a verify code) fails instead after the connecting
 *   steps, with 103 and an ErrorInfo: 400035 without a verify code, 400036 with a wrong one;
 * - getStreamFlow counts the bytes of the frames played, getOSDTime is the time of the last one;
 * - capturePicture returns the current frame;
 * - local recording writes each frame as a JPEG to the file, one after the other, and reports the
 *   file to the download callback when it stops;
 * - sound and talk calls switch their state;
 * - release stops the stream and lets go of the handler and the surface.
 */
package com.videogo.openapi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.widget.CustomRect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

public class EZPlayer {
    private static final int MSG_PLAY_START = 100;
    private static final int MSG_PLAY_SUCCESS = 102;
    private static final int MSG_PLAY_FAIL = 103;
    private static final int ERROR_VERIFY_CODE_NEEDED = 400035;
    private static final int ERROR_VERIFY_CODE_WRONG = 400036;
    private static final int MSG_CONNECTION_STEP_1 = 125;
    private static final int MSG_CONNECTION_STEP_2 = 126;
    private static final int MSG_CONNECTION_STEP_3 = 127;
    private static final int MSG_VIDEO_SIZE = 134;
    private static final int FRAMES_PER_SECOND = 5;
    private static final int FRAME_WIDTH = 640;
    private static final int FRAME_HEIGHT = 360;
    private static final int FRAME_COLOR = 0xFF263238;

    private final String deviceSerial;
    private final int cameraNo;
    private volatile Handler handler;
    private volatile SurfaceHolder surfaceHolder;
    private String verifyCode;
    private final String deviceVerifyCode;
    private volatile Thread playThread;
    private volatile Bitmap frame;
    private volatile Calendar frameTime;
    private volatile long streamFlow = 0;
    private volatile CustomRect regionOriginal;
    private volatile CustomRect regionCurrent;
    private OutputStream recordStream;
    private String recordPath;
    private EZOpenSDKListener.EZStreamDownloadCallback downloadCallback;
    private boolean soundOpen = false;
    private boolean talking = false;
    private boolean talkPressed = false;

    EZPlayer(String deviceSerial, int cameraNo, String deviceVerifyCode) {
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
        this.deviceVerifyCode = deviceVerifyCode;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSurfaceHold(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    public void setPlayVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    private void post(int what, Object obj) {
        Handler target = handler;
        if (target != null) {
            target.obtainMessage(what, obj).sendToTarget();
        }
    }

    public boolean startRealPlay() {
        if (playThread != null) {
            return false;
        }
        Thread thread = new Thread("EZPlayer-" + deviceSerial + "-" + cameraNo) {
            @Override
            public void run() {
                post(MSG_PLAY_START, null);
                post(MSG_CONNECTION_STEP_1, null);
                post(MSG_CONNECTION_STEP_2, null);
                post(MSG_CONNECTION_STEP_3, null);
                if (deviceVerifyCode != null && !deviceVerifyCode.equals(verifyCode)) {
                    ErrorInfo error = new ErrorInfo();
                    error.errorCode = verifyCode == null ? ERROR_VERIFY_CODE_NEEDED : ERROR_VERIFY_CODE_WRONG;
                    playThread = null;
                    post(MSG_PLAY_FAIL, error);
                    return;
                }
                // Instead of decoding the camera's live video, as the SDK's player does, this stub
                // shows one flat-coloured 640 by 360 ARGB_8888 picture that never changes, so
                // stream flow grows by 640 * 360 * 4 = 921600 bytes with each frame drawn.
                Bitmap picture = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
                picture.eraseColor(FRAME_COLOR);
                frame = picture;
                post(MSG_PLAY_SUCCESS, null);
                post(MSG_VIDEO_SIZE, FRAME_WIDTH + ":" + FRAME_HEIGHT);
                while (playThread == this) {
                    frameTime = Calendar.getInstance();
                    streamFlow += picture.getByteCount();
                    draw(picture);
                    record(picture);
                    try {
                        Thread.sleep(1000 / FRAMES_PER_SECOND);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        playThread = thread;
        thread.start();
        return true;
    }

    public boolean stopRealPlay() {
        Thread thread = playThread;
        playThread = null;
        if (thread == null) {
            return false;
        }
        thread.interrupt();
        stopLocalRecord();
        frame = null;
        frameTime = null;
        return true;
    }

    public boolean release() {
        stopRealPlay();
        handler = null;
        surfaceHolder = null;
        return true;
    }

    private void draw(Bitmap picture) {
        SurfaceHolder holder = surfaceHolder;
        if (holder == null || holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            Rect source = null;
            CustomRect original = regionOriginal;
            CustomRect current = regionCurrent;
            if (original != null && current != null && current.width() > 0 && current.height() > 0) {
                // The part of the picture inside the original rectangle once it is enlarged to
                // the current one.
                source = new Rect(
                        (int) ((original.left - current.left) / current.width() * picture.getWidth()),
                        (int) ((original.top - current.top) / current.height() * picture.getHeight()),
                        (int) ((original.right - current.left) / current.width() * picture.getWidth()),
                        (int) ((original.bottom - current.top) / current.height() * picture.getHeight()));
            }
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(picture, source, new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    public long getStreamFlow() {
        return streamFlow;
    }

    public Calendar getOSDTime() {
        return frameTime;
    }

    public Bitmap capturePicture() {
        Bitmap current = frame;
        return current == null ? null : current.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** enable false shows the whole picture again; enabling needs both rectangles. */
    public boolean setDisplayRegion(boolean enable, CustomRect original, CustomRect current)
            throws BaseException {
        if (enable && (original == null || current == null)) {
            throw new BaseException("display region needs the original and the current rectangle");
        }
        regionOriginal = enable ? original : null;
        regionCurrent = enable ? current : null;
        return true;
    }

    public void setStreamDownloadCallback(EZOpenSDKListener.EZStreamDownloadCallback callback) {
        downloadCallback = callback;
    }

    /** Fails when nothing is playing, a recording runs already or the file cannot be made. */
    public synchronized boolean startLocalRecordWithFile(String path) {
        if (playThread == null || recordStream != null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try {
            recordStream = new FileOutputStream(file);
        } catch (IOException e) {
            return false;
        }
        recordPath = path;
        return true;
    }

    private synchronized void record(Bitmap picture) {
        if (recordStream == null) {
            return;
        }
        if (!picture.compress(Bitmap.CompressFormat.JPEG, 80, recordStream)) {
            closeRecord(false);
        }
    }

    public synchronized boolean stopLocalRecord() {
        if (recordStream == null) {
            return false;
        }
        closeRecord(true);
        return true;
    }

    private void closeRecord(boolean ok) {
        try {
            recordStream.close();
        } catch (IOException e) {
            ok = false;
        }
        recordStream = null;
        EZOpenSDKListener.EZStreamDownloadCallback callback = downloadCallback;
        if (callback != null) {
            if (ok) {
                callback.onSuccess(recordPath);
            } else {
                callback.onError(EZOpenSDKListener.EZStreamDownloadError.ERROR_WRITE_FILE);
            }
        }
    }

    /**
     * No audio is played here: openSound and closeSound only set a flag, while the SDK's player
     * turns the live stream's sound on and off.
     */
    public boolean openSound() {
        soundOpen = true;
        return true;
    }

    public boolean closeSound() {
        soundOpen = false;
        return true;
    }

    /**
     * No microphone or audio channel to the device is opened in this stub: the talk calls only
     * switch flags, while the SDK's player starts and stops two-way talk with the device.
     */
    public boolean startVoiceTalk() {
        talking = true;
        return true;
    }

    public boolean stopVoiceTalk() {
        talking = false;
        talkPressed = false;
        return true;
    }

    /** Push-to-talk: true while the talk button is held. */
    public void setVoiceTalkStatus(boolean pressed) {
        talkPressed = talking && pressed;
    }
}
