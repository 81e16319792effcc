/*
 * Stand-in for the VXG RTSP media player view (a native renderer, not served by any registry).
 * Open reports through the callback, by notify code value, what it does on a worker thread:
 * connect starting and build starting; then it reaches the stream's host (for rtsp:// it sends
 * OPTIONS and needs a 2xx answer, whose code and text become the response properties; other URLs
 * need a TCP connection), and reports connect failed and build failed, or connect and build
 * successful, first frame and play successful. While open it draws a plain frame on its surface
 * FRAMES_PER_SECOND times a second, hands each frame to OnReceiveData, and, when the record flags
 * ask for auto start with a record path, writes the frames as JPEGs to a file there (record
 * started / stopped). getVideoShot returns the current frame. Close stops and reports close
 * starting and close successful.
 */
package veg.mediaplayer.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaPlayer extends FrameLayout {
    private static final int FRAMES_PER_SECOND = 5;
    private static final int FRAME_WIDTH = 640;
    private static final int FRAME_HEIGHT = 360;
    private static final int FRAME_COLOR = 0xFF37474F;

    /** In the order the app reads them by ordinal; value is what Status receives. */
    public enum PlayerNotifyCodes {
        PLP_TRIAL_VERSION(-999),
        PLP_BUILD_STARTING(1),
        PLP_BUILD_SUCCESSFUL(2),
        PLP_BUILD_FAILED(3),
        PLP_PLAY_STARTING(4),
        PLP_PLAY_SUCCESSFUL(5),
        PLP_PLAY_FAILED(6),
        PLP_CLOSE_STARTING(7),
        PLP_CLOSE_SUCCESSFUL(8),
        PLP_CLOSE_FAILED(9),
        PLP_ERROR(10),
        PLP_EOS(12),
        PLP_PLAY_PLAY(14),
        PLP_PLAY_PAUSE(15),
        PLP_PLAY_STOP(16),
        PLP_SEEK_COMPLETED(17),
        CP_CONNECT_STARTING(101),
        CP_CONNECT_SUCCESSFUL(102),
        CP_CONNECT_FAILED(103),
        CP_INTERRUPTED(104),
        CP_ERROR_DISCONNECTED(105),
        CP_STOPPED(106),
        CP_INIT_FAILED(107),
        CP_RECORD_STARTED(108),
        CP_RECORD_STOPPED(109),
        CP_RECORD_CLOSED(110),
        CP_BUFFER_FILLED(111),
        CP_ERROR_NODATA_TIMEOUT(112),
        CP_SOURCE_AUDIO_DISCONTINUITY(113),
        CP_SOURCE_VIDEO_DISCONTINUITY(114),
        CP_START_BUFFERING(115),
        CP_STOP_BUFFERING(116),
        CP_DISCONNECT_SUCCESSFUL(117),
        VDP_STOPPED(201),
        VDP_INIT_FAILED(202),
        VDP_CRASH(206),
        VRP_STOPPED(300),
        VRP_INIT_FAILED(301),
        VRP_NEED_SURFACE(302),
        VRP_FIRSTFRAME(305),
        VRP_LASTFRAME(306),
        VRP_FFRAME_APAUSE(308),
        VRP_SURFACE_ACQUIRE(309),
        VRP_SURFACE_LOST(310),
        ADP_STOPPED(400),
        ADP_INIT_FAILED(401),
        ARP_STOPPED(500),
        ARP_INIT_FAILED(501),
        ARP_LASTFRAME(502);

        private final int value;

        PlayerNotifyCodes(int value) {
            this.value = value;
        }

        /** null for a value no code has. */
        public static PlayerNotifyCodes forValue(int value) {
            for (PlayerNotifyCodes code : values()) {
                if (code.value == value) {
                    return code;
                }
            }
            return null;
        }
    }

    public enum PlayerProperties {
        PP_PROPERTY_PLP_RESPONSE_TEXT,
        PP_PROPERTY_PLP_RESPONSE_CODE
    }

    public enum PlayerRecordFlags {
        PP_RECORD_AUTO_START(1);

        private final int value;

        PlayerRecordFlags(int value) {
            this.value = value;
        }

        public static int forType(PlayerRecordFlags flag) {
            return flag.value;
        }
    }

    public enum PlayerModes {
        PP_MODE_RECORD
    }

    public interface MediaPlayerCallback {
        int Status(int status);

        int OnReceiveData(ByteBuffer buffer, int size, long pts);
    }

    public static class VideoShot {
        private final ByteBuffer data;
        private final int width;
        private final int height;

        VideoShot(ByteBuffer data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }

        /** ARGB_8888 pixels, width * height * 4 bytes from position 0. */
        public ByteBuffer getData() {
            return data;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private final SurfaceView surfaceView;
    private MediaPlayerConfig config = new MediaPlayerConfig();
    private volatile MediaPlayerCallback callback;
    private volatile Thread playThread;
    private volatile Bitmap frame;
    private volatile String responseText = "";
    private volatile String responseCode = "";
    private OutputStream recordStream;
    private String recordFileName = "";
    private String lastRecordFileName = "";

    public MediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public MediaPlayerConfig getConfig() {
        return config;
    }

    public String getPropString(PlayerProperties property) {
        return property == PlayerProperties.PP_PROPERTY_PLP_RESPONSE_CODE ? responseCode : responseText;
    }

    private void report(MediaPlayerCallback target, PlayerNotifyCodes code) {
        if (target != null) {
            target.Status(code.value);
        }
    }

    public void Open(MediaPlayerConfig newConfig, final MediaPlayerCallback newCallback) {
        Close();
        config = newConfig;
        callback = newCallback;
        final String url = newConfig.getConnectionUrl();
        final int timeout = newConfig.getDataReceiveTimeout();
        Thread thread = new Thread("VXG-" + url) {
            @Override
            public void run() {
                report(newCallback, PlayerNotifyCodes.CP_CONNECT_STARTING);
                report(newCallback, PlayerNotifyCodes.PLP_BUILD_STARTING);
                boolean reached = reach(url, timeout);
                if (playThread != this) {
                    return;
                }
                if (!reached) {
                    report(newCallback, PlayerNotifyCodes.CP_CONNECT_FAILED);
                    report(newCallback, PlayerNotifyCodes.PLP_BUILD_FAILED);
                    playThread = null;
                    return;
                }
                report(newCallback, PlayerNotifyCodes.CP_CONNECT_SUCCESSFUL);
                report(newCallback, PlayerNotifyCodes.PLP_BUILD_SUCCESSFUL);
                report(newCallback, PlayerNotifyCodes.PLP_PLAY_STARTING);
                // The picture is one fixed colour that never comes from the stream, unlike the VXG
                // player, which decodes and shows the stream's video; OnReceiveData and any
                // recording here carry only this plain frame.
                Bitmap picture = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
                picture.eraseColor(FRAME_COLOR);
                frame = picture;
                report(newCallback, PlayerNotifyCodes.VRP_FIRSTFRAME);
                report(newCallback, PlayerNotifyCodes.PLP_PLAY_SUCCESSFUL);
                startRecordIfAsked(newCallback);
                long start = System.currentTimeMillis();
                while (playThread == this) {
                    draw(picture);
                    ByteBuffer pixels = pixelsOf(picture);
                    newCallback.OnReceiveData(pixels, pixels.capacity(), System.currentTimeMillis() - start);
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
    }

    /** rtsp:// gets an OPTIONS request; any other URL only a TCP connection. */
    private boolean reach(String url, int timeout) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.US);
        int port = uri.getPort();
        if (port < 0) {
            port = scheme.equals("rtsp") ? 554 : scheme.equals("https") ? 443 : 80;
        }
        if (uri.getHost() == null) {
            responseText = "no host in " + url;
            responseCode = "";
            return false;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(uri.getHost(), port), timeout);
            if (!scheme.equals("rtsp")) {
                responseText = "";
                responseCode = "";
                return true;
            }
            socket.setSoTimeout(timeout);
            // Only OPTIONS is sent, and the socket closes after the status line, unlike the VXG
            // player, which must go on to set up and play an RTSP session to get any media.
            String request = "OPTIONS " + url + " RTSP/1.0\r\nCSeq: 1\r\n\r\n";
            socket.getOutputStream().write(request.getBytes(StandardCharsets.US_ASCII));
            String statusLine = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                    StandardCharsets.US_ASCII)).readLine();
            String[] parts = statusLine == null ? new String[0] : statusLine.split(" ", 3);
            if (parts.length < 2 || !parts[0].startsWith("RTSP/")) {
                responseText = "not an RTSP answer: " + statusLine;
                responseCode = "";
                return false;
            }
            responseCode = parts[1];
            responseText = parts.length > 2 ? parts[2] : "";
            return responseCode.startsWith("2");
        } catch (IOException e) {
            responseText = String.valueOf(e.getMessage());
            responseCode = "";
            return false;
        }
    }

    private static ByteBuffer pixelsOf(Bitmap picture) {
        ByteBuffer pixels = ByteBuffer.allocate(picture.getByteCount());
        picture.copyPixelsToBuffer(pixels);
        pixels.rewind();
        return pixels;
    }

    private void draw(Bitmap picture) {
        SurfaceHolder holder = surfaceView.getHolder();
        if (holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawBitmap(picture, null, new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    private synchronized void startRecordIfAsked(MediaPlayerCallback target) {
        int autoStart = PlayerRecordFlags.forType(PlayerRecordFlags.PP_RECORD_AUTO_START);
        String directory = config.getRecordPath();
        if ((config.getRecordFlags() & autoStart) == 0 || directory == null || directory.isEmpty()) {
            return;
        }
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(directory, "record_" + name + ".mjpg");
        try {
            recordStream = new FileOutputStream(file);
        } catch (IOException e) {
            return;
        }
        recordFileName = file.getPath();
        report(target, PlayerNotifyCodes.CP_RECORD_STARTED);
    }

    private synchronized void record(Bitmap picture) {
        if (recordStream != null) {
            picture.compress(Bitmap.CompressFormat.JPEG, 80, recordStream);
        }
    }

    private synchronized boolean stopRecord() {
        if (recordStream == null) {
            return false;
        }
        try {
            recordStream.close();
        } catch (IOException e) {
            // the frames written so far stay in the file
        }
        recordStream = null;
        lastRecordFileName = recordFileName;
        recordFileName = "";
        return true;
    }

    /** 1 gives the file being written, 0 the last one closed; "" when there is none. */
    public String RecordGetFileName(int param) {
        return param == 1 ? recordFileName : lastRecordFileName;
    }

    /** The current frame, scaled when width and height are positive; null when nothing plays. */
    public VideoShot getVideoShot(int width, int height) {
        Bitmap picture = frame;
        if (picture == null) {
            return null;
        }
        if (width > 0 && height > 0) {
            picture = Bitmap.createScaledBitmap(picture, width, height, true);
        }
        return new VideoShot(pixelsOf(picture), picture.getWidth(), picture.getHeight());
    }

    /** Does nothing when nothing is open. */
    public void Close() {
        Thread thread = playThread;
        playThread = null;
        if (thread == null) {
            return;
        }
        thread.interrupt();
        MediaPlayerCallback target = callback;
        report(target, PlayerNotifyCodes.PLP_CLOSE_STARTING);
        if (stopRecord()) {
            report(target, PlayerNotifyCodes.CP_RECORD_STOPPED);
        }
        frame = null;
        report(target, PlayerNotifyCodes.PLP_CLOSE_SUCCESSFUL);
    }
}
