/*
 * Stand-in for the TUTK Monitor view, which shows the live video of an attached Camera channel.
 * It draws each frame the camera delivers onto its surface, scaled to fit and centred. Pinch zoom
 * is not simulated; the zoom limit is only kept.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class Monitor extends SurfaceView implements IRegisterIOTCListener, SurfaceHolder.Callback {
    private Camera camera;
    private int avChannel;
    private float maxZoom = 1.0f;
    private volatile boolean surfaceReady = false;

    public Monitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void attachCamera(Camera camera, int avChannel) {
        this.camera = camera;
        this.avChannel = avChannel;
        camera.registerIOTCListener(this);
    }

    public void deattachCamera() {
        if (camera != null) {
            camera.unregisterIOTCListener(this);
            camera = null;
        }
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
        if (avChannel != this.avChannel || !surfaceReady || bmp == null) {
            return;
        }
        SurfaceHolder holder = getHolder();
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            float scale = Math.min((float) canvas.getWidth() / bmp.getWidth(),
                    (float) canvas.getHeight() / bmp.getHeight());
            float width = bmp.getWidth() * scale;
            float height = bmp.getHeight() * scale;
            float left = (canvas.getWidth() - width) / 2;
            float top = (canvas.getHeight() - height) / 2;
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(bmp, null, new RectF(left, top, left + width, top + height), null);
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length,
            int frameType, byte[] frameInfo, boolean isIFrame, int codecId) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate,
            int onlineNm, int frameCount, int incompleteFrameCount) {
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
