/*
 * Stand-in for the TUTK Camera class, the Java side of the native IOTC/AV camera libraries, which
 * no registry serves. It simulates the cameras named by the system property tutk.devices, a comma
 * list of uid@host or uid@host:password (no camera when unset):
 * - SearchLAN() reports them, with their host as IP, after a short search window;
 * - connect(uid) reaches a listed uid (session info 2, connected) and times out for any other
 *   (session and channel info 6); start() with another password than the listed one is refused
 *   (channel info 5), otherwise the channel opens (channel info 2). A uid listed without a
 *   password accepts any password;
 * - startShow() delivers plain frames to receiveFrameData and once a second the frame statistics
 *   to receiveFrameInfo; Snapshot() returns the last frame;
 * - sendIOCtrl() answers device info (816 -> 817), supported streams (808 -> 809), audio format
 *   (810 -> 811), the Wi-Fi access point list (832 -> 833) and set Wi-Fi (834 -> 835).
 * The access points a camera sees come from the system property tutk.wifi, a comma list of ssid,
 * ssid:signal or ssid:signal:enctype (signal 0-100, default 100; enctype default 1, open; none
 * when unset). The network set with 834 is reported with status 4 (joined) from then on. Reply 833 is a little-endian int count followed by 36-byte
 * entries: ssid[32] (NUL padded), mode, enctype, signal (0-100), status.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Camera {
    private static final String TAG = "IOTCCamera";

    private static final int CONNECTION_STATE_NONE = 0;
    private static final int CONNECTION_STATE_CONNECTED = 2;
    private static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
    private static final int CONNECTION_STATE_TIMEOUT = 6;

    private static final long SEARCH_WINDOW_MS = 1000;
    private static final long CONNECT_TIMEOUT_MS = 5000;
    private static final int FRAMES_PER_SECOND = 5;
    private static final int FRAME_WIDTH = 640;
    private static final int FRAME_HEIGHT = 360;
    private static final int FRAME_COLOR = 0xFF303030;

    private static final int WIFI_MODE_INFRASTRUCTURE = 1;
    private static final int WIFI_ENCTYPE_NONE = 1;
    private static final int WIFI_STATUS_JOINED = 4;

    /** The 834 request each camera uid last accepted (the network it joined), across instances. */
    private static final Map<String, byte[]> joinedWifi = new ConcurrentHashMap<>();

    private final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, Integer> channelStates = new ConcurrentHashMap<>();
    private final Map<Integer, Thread> showThreads = new ConcurrentHashMap<>();
    private final Map<Integer, Bitmap> lastFrames = new ConcurrentHashMap<>();
    private ExecutorService commands;
    private volatile String uid;
    private volatile Device device;
    private volatile int sessionState = CONNECTION_STATE_NONE;
    /** Raised by disconnect so that work queued for an earlier session is dropped. */
    private volatile int generation = 0;

    private static class Device {
        final String uid;
        final String host;
        final String password;

        Device(String uid, String host, String password) {
            this.uid = uid;
            this.host = host;
            this.password = password;
        }
    }

    private static List<Device> listedDevices() {
        List<Device> devices = new ArrayList<>();
        String setting = System.getProperty("tutk.devices", "");
        for (String entry : setting.split(",")) {
            entry = entry.trim();
            int at = entry.indexOf('@');
            if (at <= 0) {
                continue;
            }
            String address = entry.substring(at + 1);
            int colon = address.indexOf(':');
            String host = colon < 0 ? address : address.substring(0, colon);
            String password = colon < 0 ? null : address.substring(colon + 1);
            devices.add(new Device(entry.substring(0, at), host, password));
        }
        return devices;
    }

    private static Device findDevice(String uid) {
        for (Device device : listedDevices()) {
            if (device.uid.equals(uid)) {
                return device;
            }
        }
        return null;
    }

    /** Waits for the search window, then reports every listed camera. */
    public static st_LanSearchInfo[] SearchLAN() {
        try {
            Thread.sleep(SEARCH_WINDOW_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        List<Device> devices = listedDevices();
        st_LanSearchInfo[] infos = new st_LanSearchInfo[devices.size()];
        for (int i = 0; i < infos.length; i++) {
            Device device = devices.get(i);
            infos[i] = new st_LanSearchInfo(device.uid.getBytes(StandardCharsets.US_ASCII),
                    device.host.getBytes(StandardCharsets.US_ASCII));
        }
        return infos;
    }

    public boolean registerIOTCListener(IRegisterIOTCListener listener) {
        if (listeners.contains(listener)) {
            return false;
        }
        return listeners.add(listener);
    }

    public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
        return listeners.remove(listener);
    }

    public boolean isSessionConnected() {
        return sessionState == CONNECTION_STATE_CONNECTED;
    }

    private synchronized void queue(final int forGeneration, final Runnable work) {
        if (commands == null) {
            commands = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, "IOTC-" + uid);
                thread.setDaemon(true);
                return thread;
            });
        }
        commands.execute(() -> {
            if (forGeneration == generation) {
                work.run();
            }
        });
    }

    /** A listed uid connects at once; any other uid times out after CONNECT_TIMEOUT_MS. */
    public void connect(final String uid) {
        this.uid = uid;
        final int current = generation;
        queue(current, () -> {
            device = findDevice(uid);
            if (device == null) {
                try {
                    Thread.sleep(CONNECT_TIMEOUT_MS);
                } catch (InterruptedException e) {
                    return;
                }
                if (current != generation) {
                    return;
                }
                sessionState = CONNECTION_STATE_TIMEOUT;
            } else {
                sessionState = CONNECTION_STATE_CONNECTED;
            }
            Log.d(TAG, uid + " session state " + sessionState);
            for (IRegisterIOTCListener listener : listeners) {
                listener.receiveSessionInfo(this, sessionState);
            }
        });
    }

    /** Opens AV channel avChannel once the session is up, checking the password. */
    public void start(final int avChannel, final String account, final String password) {
        // account is ignored and only the listed password is checked, whereas the TUTK library's
        // client start hands both account and password to the camera to check.
        queue(generation, () -> {
            int state;
            Device connected = device;
            if (sessionState != CONNECTION_STATE_CONNECTED || connected == null) {
                state = CONNECTION_STATE_TIMEOUT;
            } else if (connected.password != null && !connected.password.equals(password)) {
                state = CONNECTION_STATE_WRONG_PASSWORD;
            } else {
                state = CONNECTION_STATE_CONNECTED;
            }
            channelStates.put(avChannel, state);
            for (IRegisterIOTCListener listener : listeners) {
                listener.receiveChannelInfo(this, avChannel, state);
            }
        });
    }

    /** Requests on a channel that is not open get no reply, as with a camera that is not there. */
    public void sendIOCtrl(final int avChannel, final int type, final byte[] data) {
        queue(generation, () -> {
            Integer state = channelStates.get(avChannel);
            if (state == null || state != CONNECTION_STATE_CONNECTED) {
                return;
            }
            // The TUTK class passes any request type on to the camera and reports what the camera
            // answers; here only the types handled in answer get a reply, with a made-up payload,
            // and the reply type is always the request type plus one.
            byte[] reply = answer(type, data);
            if (reply == null) {
                Log.d(TAG, uid + " no reply to IO control " + type);
                return;
            }
            for (IRegisterIOTCListener listener : listeners) {
                listener.receiveIOCtrlData(this, avChannel, type + 1, reply);
            }
        });
    }

    private byte[] answer(int type, byte[] data) {
        ByteBuffer reply;
        switch (type) {
            case 816:
                // model[16], vendor[16], version, channel count, total and free storage (MB), 8
                // reserved bytes. The simulated camera has one channel and no memory card.
                reply = littleEndian(56);
                reply.put(paddedAscii("IPCAM", 16));
                reply.put(paddedAscii("stand-in", 16));
                reply.putInt(1);
                reply.putInt(1);
                reply.putInt(0);
                reply.putInt(0);
                return reply.array();
            case 808:
                // one stream: index 0 on channel 0
                reply = littleEndian(8);
                reply.putInt(1);
                reply.putShort((short) 0);
                reply.putShort((short) 0);
                return reply.array();
            case 810:
                // channel 0, no audio format
                reply = littleEndian(8);
                reply.putInt(0);
                reply.putInt(0);
                return reply.array();
            case 832:
                return wifiList();
            case 834:
                if (data == null || data.length < 66) {
                    return null;
                }
                joinedWifi.put(uid, data.clone());
                Log.d(TAG, uid + " joins Wi-Fi " + cString(data, 0, 32));
                // result 0 (done), 4 reserved bytes
                return littleEndian(8).putInt(0).array();
            default:
                return null;
        }
    }

    private byte[] wifiList() {
        List<byte[]> entries = new ArrayList<>();
        byte[] joinRequest = joinedWifi.get(uid);
        String joined = joinRequest == null ? null : cString(joinRequest, 0, 32);
        boolean joinedListed = false;
        for (String entry : System.getProperty("tutk.wifi", "").split(",")) {
            entry = entry.trim();
            if (entry.isEmpty()) {
                continue;
            }
            String[] parts = entry.split(":");
            int signal = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 100;
            int enctype = parts.length > 2 ? Integer.parseInt(parts[2].trim()) : WIFI_ENCTYPE_NONE;
            boolean isJoined = parts[0].equals(joined);
            joinedListed |= isJoined;
            entries.add(wifiEntry(parts[0], enctype, signal, isJoined));
        }
        if (joined != null && !joinedListed) {
            entries.add(wifiEntry(joined, joinRequest[65], 100, true));
        }
        ByteBuffer reply = littleEndian(4 + 36 * entries.size());
        reply.putInt(entries.size());
        for (byte[] entry : entries) {
            reply.put(entry);
        }
        return reply.array();
    }

    private static byte[] wifiEntry(String ssid, int enctype, int signal, boolean joined) {
        ByteBuffer entry = ByteBuffer.allocate(36);
        entry.put(paddedAscii(ssid, 32));
        entry.put((byte) WIFI_MODE_INFRASTRUCTURE);
        entry.put((byte) enctype);
        entry.put((byte) signal);
        entry.put((byte) (joined ? WIFI_STATUS_JOINED : 0));
        return entry.array();
    }

    private static ByteBuffer littleEndian(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] paddedAscii(String text, int size) {
        byte[] result = new byte[size];
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, result, 0, Math.min(bytes.length, size));
        return result;
    }

    private static String cString(byte[] data, int offset, int size) {
        int end = offset;
        while (end < offset + size && data[end] != 0) {
            end++;
        }
        return new String(data, offset, end - offset, StandardCharsets.UTF_8);
    }

    /**
     * Starts delivering frames on avChannel. The loop waits for the channel to open and ends with
     * stopShow or disconnect.
     */
    public void startShow(final int avChannel, boolean avNoClearBuf, boolean isSwDecode) {
        if (showThreads.containsKey(avChannel)) {
            return;
        }
        Thread thread = new Thread("IOTC-show-" + uid) {
            @Override
            public void run() {
                // Every frame is this one solid-colour bitmap, unlike the TUTK class, which
                // delivers frames decoded from the camera's video stream.
                Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
                frame.eraseColor(FRAME_COLOR);
                int frameCount = 0;
                int framesThisSecond = 0;
                long bytesThisSecond = 0;
                long secondStart = System.currentTimeMillis();
                while (showThreads.get(avChannel) == this) {
                    Integer state = channelStates.get(avChannel);
                    if (state != null && state == CONNECTION_STATE_CONNECTED) {
                        lastFrames.put(avChannel, frame);
                        frameCount++;
                        framesThisSecond++;
                        bytesThisSecond += frame.getByteCount();
                        for (IRegisterIOTCListener listener : listeners) {
                            listener.receiveFrameData(Camera.this, avChannel, frame);
                        }
                    }
                    long now = System.currentTimeMillis();
                    if (now - secondStart >= 1000) {
                        if (framesThisSecond > 0) {
                            for (IRegisterIOTCListener listener : listeners) {
                                listener.receiveFrameInfo(Camera.this, avChannel, bytesThisSecond * 8,
                                        framesThisSecond, 1, frameCount, 0);
                            }
                        }
                        framesThisSecond = 0;
                        bytesThisSecond = 0;
                        secondStart = now;
                    }
                    try {
                        Thread.sleep(1000 / FRAMES_PER_SECOND);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        thread.setDaemon(true);
        showThreads.put(avChannel, thread);
        thread.start();
    }

    public void stopShow(int avChannel) {
        Thread thread = showThreads.remove(avChannel);
        if (thread != null) {
            thread.interrupt();
        }
    }

    /** The last frame shown on avChannel, or null before the first one. */
    public Bitmap Snapshot(int avChannel) {
        Bitmap frame = lastFrames.get(avChannel);
        return frame == null ? null : Bitmap.createBitmap(frame);
    }

    /** Stops the frames, closes the channels and the session, and drops queued requests. */
    public void disconnect() {
        generation++;
        for (Integer channel : new ArrayList<>(showThreads.keySet())) {
            stopShow(channel);
        }
        channelStates.clear();
        sessionState = CONNECTION_STATE_NONE;
        device = null;
    }
}
