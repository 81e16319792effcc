/*
 * Stand-in for the TUTK P2P tunnel agent (native libP2PTunnelAPIs, not served by any registry).
 * A session can be opened to a device named by the system property tutk.devices (uid@host or
 * uid@host:password, comma separated; see Camera): a listed uid connects when the password in the
 * 128-byte auth data (username in bytes 0-63, password in bytes 64-127, NUL padded) matches, or
 * always when none is listed; a wrong password is refused, any other uid times out. Port mapping
 * listens on 127.0.0.1:localPort and relays each connection to the device's host and remote
 * port, as the tunnel would, until the session is disconnected.
 */
package com.tutk.IOTC;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class P2PTunnelAPIs {
    private static final String TAG = "P2PTunnelAPIs";
    private static final int TUNNEL_ER_TIMEOUT = -30003;
    private static final int TUNNEL_ER_AUTH_FAILED = -30004;
    private static final int TUNNEL_ER_INVALID_SID = -30005;
    private static final int TUNNEL_ER_BIND_LOCAL = -30006;
    private static final long CONNECT_TIMEOUT_MS = 5000;
    private static final int AUTH_FIELD_SIZE = 64;

    private static final AtomicInteger nextSid = new AtomicInteger(0);
    private final Map<Integer, Session> sessions = new ConcurrentHashMap<>();

    private static class Session {
        final String host;
        final List<java.io.Closeable> openItems = new CopyOnWriteArrayList<>();
        final AtomicInteger mappings = new AtomicInteger(0);

        Session(String host) {
            this.host = host;
        }

        void close() {
            for (java.io.Closeable item : openItems) {
                try {
                    item.close();
                } catch (IOException e) {
                    // already closed
                }
            }
            openItems.clear();
        }
    }

    public int P2PTunnelAgentInitialize(int maxConnections) {
        return 0;
    }

    /** Returns the session id, or a negative error; errorFromDevice[0] gets the same error. */
    public int P2PTunnelAgent_Connect(String uid, byte[] authData, int authDataLength, int[] errorFromDevice) {
        String host = null;
        String password = null;
        boolean listed = false;
        for (String entry : System.getProperty("tutk.devices", "").split(",")) {
            entry = entry.trim();
            int at = entry.indexOf('@');
            if (at > 0 && entry.substring(0, at).equals(uid)) {
                String address = entry.substring(at + 1);
                int colon = address.indexOf(':');
                host = colon < 0 ? address : address.substring(0, colon);
                password = colon < 0 ? null : address.substring(colon + 1);
                listed = true;
                break;
            }
        }
        int result;
        if (!listed) {
            try {
                Thread.sleep(CONNECT_TIMEOUT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            result = TUNNEL_ER_TIMEOUT;
        } else if (password != null && !password.equals(authField(authData, authDataLength, AUTH_FIELD_SIZE))) {
            result = TUNNEL_ER_AUTH_FAILED;
        } else {
            result = nextSid.getAndIncrement();
            sessions.put(result, new Session(host));
        }
        if (errorFromDevice != null && errorFromDevice.length > 0) {
            errorFromDevice[0] = result < 0 ? result : 0;
        }
        return result;
    }

    private static String authField(byte[] data, int length, int offset) {
        if (data == null) {
            return "";
        }
        int end = offset;
        int limit = Math.min(Math.min(length, data.length), offset + AUTH_FIELD_SIZE);
        while (end < limit && data[end] != 0) {
            end++;
        }
        return end <= offset ? "" : new String(data, offset, end - offset, StandardCharsets.UTF_8);
    }

    /** Returns an index of the mapping (0 or more), or a negative error. */
    public int P2PTunnelAgent_PortMapping(int sid, int localPort, final int remotePort) {
        final Session session = sessions.get(sid);
        if (session == null) {
            return TUNNEL_ER_INVALID_SID;
        }
        final ServerSocket server;
        try {
            server = new ServerSocket(localPort, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            Log.e(TAG, "cannot listen on " + localPort + ": " + e.getMessage());
            return TUNNEL_ER_BIND_LOCAL;
        }
        session.openItems.add(server);
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket local = server.accept();
                    Socket remote = new Socket(session.host, remotePort);
                    session.openItems.add(local);
                    session.openItems.add(remote);
                    AtomicInteger openDirections = new AtomicInteger(2);
                    pump(local, remote, openDirections);
                    pump(remote, local, openDirections);
                } catch (IOException e) {
                    if (!server.isClosed()) {
                        Log.e(TAG, "relay to " + session.host + ":" + remotePort + " failed: " + e.getMessage());
                    }
                }
            }
        }, TAG + "-" + localPort);
        acceptor.setDaemon(true);
        acceptor.start();
        return session.mappings.getAndIncrement();
    }

    /**
     * Copies from one socket to the other until the sender finishes, then passes the end on. When
     * both directions have ended, or one fails, both sockets are closed.
     */
    private static void pump(final Socket from, final Socket to, final AtomicInteger openDirections) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[8192];
            boolean failed = false;
            try {
                InputStream in = from.getInputStream();
                OutputStream out = to.getOutputStream();
                int n;
                while ((n = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                    out.flush();
                }
                to.shutdownOutput();
            } catch (IOException e) {
                failed = true;
            }
            if (openDirections.decrementAndGet() == 0 || failed) {
                try {
                    from.close();
                    to.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }, TAG + "-relay");
        thread.setDaemon(true);
        thread.start();
    }

    public int P2PTunnelAgent_Disconnect(int sid) {
        Session session = sessions.remove(sid);
        if (session == null) {
            return TUNNEL_ER_INVALID_SID;
        }
        session.close();
        return 0;
    }
}
