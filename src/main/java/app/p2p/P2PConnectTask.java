/*
 * start runs connect on a new thread: it initialises the tunnel agent, connects with the uid and a
 * 128-byte auth block, keeps the session in sid, reserves a free loopback port and maps it to port
 * 80 on the gateway. Both listener calls come from that worker thread, not the main thread. stop
 * may be called from any thread; sid and stopped are volatile so the worker sees it.
 */
package app.p2p;

import android.util.Log;

import com.tutk.IOTC.P2PTunnelAPIs;

import java.net.ServerSocket;
import java.nio.charset.Charset;

/**
 * Reaches a gateway by its TUTK uid: opens a P2P tunnel session to it, maps a free local port to
 * the gateway's web port, and reports "127.0.0.1:port" as the host to use, or that the tunnel could
 * not be made. The work runs on its own thread; stop() closes the session.
 */
public class P2PConnectTask {
    private static final String TAG = "P2PConnectTask";
    private static final int GATEWAY_WEB_PORT = 80;
    /** username and password each fill a 64-byte, NUL-padded field of the auth data. */
    private static final int AUTH_FIELD_SIZE = 64;

    public interface P2PConnectListener {
        void onTutkFailed();

        void onTutkConnected(String via);
    }

    private final P2PConnectListener listener;
    private final String username;
    private final String password;
    private final String uid;
    private final P2PTunnelAPIs tunnel = new P2PTunnelAPIs();
    /**
     * -1 means no open session; stop puts -1 back before disconnecting, so only the caller that
     * took the session closes it.
     */
    private volatile int sid = -1;
    private volatile boolean stopped = false;

    public P2PConnectTask(P2PConnectListener listener, String username, String password, String uid) {
        this.listener = listener;
        this.username = username;
        this.password = password;
        this.uid = uid;
    }

    public void start() {
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }, TAG).start();
    }

    public void stop() {
        stopped = true;
        int session = sid;
        sid = -1;
        if (session >= 0)
            tunnel.P2PTunnelAgent_Disconnect(session);
    }

    private void connect() {
        tunnel.P2PTunnelAgentInitialize(4);
        byte[] auth = authData();
        int[] errorFromDevice = new int[1];
        int session = tunnel.P2PTunnelAgent_Connect(uid, auth, auth.length, errorFromDevice);
        // A session that opened after stop was called is closed at once and reported as a failure.
        if (session < 0 || stopped) {
            Log.e(TAG, "connect " + uid + " failed: " + session + "/" + errorFromDevice[0]);
            if (session >= 0)
                tunnel.P2PTunnelAgent_Disconnect(session);
            listener.onTutkFailed();
            return;
        }
        sid = session;

        int localPort = freeLocalPort();
        if (localPort <= 0 || tunnel.P2PTunnelAgent_PortMapping(session, localPort, GATEWAY_WEB_PORT) < 0) {
            Log.e(TAG, "port mapping for " + uid + " failed");
            stop();
            listener.onTutkFailed();
            return;
        }
        listener.onTutkConnected("127.0.0.1:" + localPort);
    }

    private byte[] authData() {
        // Username from offset 0 and password from offset 64, each cut to 63 bytes so its field
        // ends in at least one zero byte; "admin" fills bytes 0 to 4 and leaves 5 to 63 zero. Null
        // counts as empty.
        byte[] auth = new byte[AUTH_FIELD_SIZE * 2];
        Charset utf8 = Charset.forName("UTF-8");
        byte[] user = username == null ? new byte[0] : username.getBytes(utf8);
        byte[] pwd = password == null ? new byte[0] : password.getBytes(utf8);
        System.arraycopy(user, 0, auth, 0, Math.min(user.length, AUTH_FIELD_SIZE - 1));
        System.arraycopy(pwd, 0, auth, AUTH_FIELD_SIZE, Math.min(pwd.length, AUTH_FIELD_SIZE - 1));
        return auth;
    }

    private static int freeLocalPort() {
        try {
            // Port 0 lets the system pick a free port; the socket is closed again so the port is
            // free for the mapping.
            ServerSocket socket = new ServerSocket(0);
            int port = socket.getLocalPort();
            socket.close();
            return port;
        } catch (Exception e) {
            return -1;
        }
    }
}
