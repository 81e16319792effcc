package app.network;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.widget.Toast;

import com.zenvivio.liborbwebiot.ZenvivioLANManager;
import com.zenvivio.liborbwebiot.ZenvivioP2PManager;
import com.zenvivio.m2m.P2PManager;

import app.p2p.P2PConnectTask;

import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.view.P2pStatusDialog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Races three ways of reaching the device identified by uid (the TUTK task, LAN discovery and a
 * P2P tunnel) and reports the first success through ConnectCallback; failure is reported once all
 * three have failed or the 25-second timer expires.
 */
public class CloudConnector implements P2PConnectTask.P2PConnectListener{

    /**
     * onLanFound receives a LAN address or the uid itself, onP2PFound receives a "host:port"
     * endpoint, and onAllFailed fires from notifyIfAllFailed or from the timeout.
     */
    public interface ConnectCallback {
        void onLanFound(String ip);
        void onP2PFound(String via);
        void onAllFailed();
    }

    /**
     * Singleton shared with the rest of the app; disconnect releases every P2P manager it holds,
     * not only the one created here.
     */
    private ZenvivioP2PManager p2pManager = ZenvivioP2PManager.getInstance();
    /**
     * Refilled with 80 and 9001 on each connectP2P call and handed to the P2P manager; the success
     * handler then looks up port 80 in the same list.
     */
    private List<Integer> ports = new ArrayList<>();
    /**
     * Runs queryLan's work on the background looper created in the constructor.
     */
    private Handler workerHandler;

    private ConnectCallback listener;
    private P2PConnectTask attempt;
    private CountDownTimer timeoutTimer;
    private String uid, username, password;

    /**
     * Set by whichever path succeeds first so that later successes skip the callback; connect
     * resets it, along with the three failure flags.
     */
    private Boolean connected = false;
    private Boolean tutkFailed = false;
    private Boolean lanFailed = false;
    private Boolean p2pFailed = false;
    /**
     * Set only by the timer so that notifyIfAllFailed does not report a second onAllFailed;
     * connect leaves it alone and disconnect clears it.
     */
    private Boolean timedOut = false;
    private Long tutkStartTime;
    private Long p2pStartTime;


    public CloudConnector(ConnectCallback listener, String username, String password, String uid) {
        this.listener = listener;

        this.username = username;
        this.password = password;
        this.uid = uid;

        // The thread must be started before its looper can back the Handler.
        HandlerThread worker = new HandlerThread("CloudThread");
        worker.start();
        workerHandler = new Handler(worker.getLooper());
    }


// Resolves the rendezvous server's IPv4 address and opens an Zenvivio P2P tunnel to the device.
private void connectP2P(Context context, String userToken, String password)
{

    // Starting with an empty array means a failed lookup skips the loop and leaves the server
    // address at its initial value.
    InetAddress[] add = new InetAddress[0];
    try {
        add = InetAddress.getAllByName("rdz.orbwebsys.com");
    } catch (UnknownHostException e) {
        e.printStackTrace();
    }
    String rdzServerIP = "";
    Log.e("CloudConnector", "add.length: "+add.length);
    // Takes the first IPv4 entry and ignores IPv6 results.
    for (InetAddress d:add)
    {

        if (d instanceof Inet4Address) {

            Log.e("CloudConnector", "d.getHostAddress(): "+d.getHostAddress());

            rdzServerIP = d.getHostAddress();
            break;

        }
    }
    Log.e("CloudConnector", "rdzAddress: "+rdzServerIP);

    // Read in onConnect to store the elapsed tunnel setup time in Global_Value.orbOidTime.
    p2pStartTime = System.currentTimeMillis();

    ports.clear();
    ports.add(80);
    ports.add(9001);
    final Boolean []findConnection = {false};
    p2pManager.CreateP2PManagerFromID(context,uid, P2PManager.P2PTYPE_SPEED_HIGH,rdzServerIP, ports, new ZenvivioP2PManager.P2P_OnConnectionReadyListener() {
        @Override
        public void onConnect(int errorCode, P2PManager p2PManager) {
            findConnection[0] = true;
            Global_Value.orbOidTime = System.currentTimeMillis() - p2pStartTime;
            // A nonzero code marks this path failed and may trigger onAllFailed if LAN and TUTK
            // have already failed.
            if (errorCode!=0){
                if (waitDialog!=null){
                    waitDialog.setZenvivioFailed();
                }

                p2pFailed = true;
                Log.e("CloudConnector", "errorcode: " + errorCode);
                if (Global_Value.connectSpeedTest){
                    Toast.makeText(context, "errorcode: " + errorCode, Toast.LENGTH_SHORT).show();
                }
                notifyIfAllFailed();
                return;
            }

            for (int port : ports){
                if (port==80){
                    // The web port is tunnelled; report its local endpoint.
                    if (!connected) {
                        // p2pType records which path won: 1 for TUTK, 2 for LAN, 3 for Zenvivio P2P.
                        Global_Value.p2pType = 3;
                        String via = "127.0.0.1:" + p2PManager.getLocalPort(port);
                        listener.onP2PFound(via);
                    }
                    break;
                }
            }

            // Set even when another path already won, so the flag stays true either way.
            connected = true;
        }
    }, new P2PManager.P2P_OnConnectionLostListener() {
        @Override
        public void onConnectionLost(String sid, int errorCode) {
            // Loss of the tunnel is only logged and not reported to the listener.
            Log.e("CloudConnector", "onConnectionLost sid: "+sid+" type: "+errorCode);



        }
    },userToken,password);

}

    /**
     * Called on its own thread from connect; if construction or start throws, tutkFailed is never
     * set and only the timeout can end the attempt.
     */
    private void startAttempt(String uid, String username, String password) {
        try {
            HostUtil.hostName = uid;

            tutkStartTime = System.currentTimeMillis();
            attempt = new P2PConnectTask(this, username, password, uid);
            attempt.start();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    private void notifyIfAllFailed() {
        // All three flags are required: with LAN and TUTK failed but P2P still pending, nothing is
        // reported and the timer decides.
        if (lanFailed && tutkFailed && p2pFailed && !timedOut) {
            listener.onAllFailed();
        }
    }

    /**
     * connect calls this on a new thread, but the lookup itself runs on workerHandler's looper.
     */
    private void queryLan() {
        Long lanStartTime = System.currentTimeMillis();
        workerHandler.post(() -> {
            try {
                ZenvivioLANManager lanManager = new ZenvivioLANManager();
                // Returns a map from client id to IP, and the entry whose key equals uid is the
                // device.
                HashMap<String, String> oidIps = lanManager.QueryClientIP("");
                Boolean matched = false;
                if (oidIps != null && !oidIps.isEmpty()) {
                    for (Map.Entry<String, String> entry : oidIps.entrySet()) {
                        if (uid.equals(entry.getKey())) {
                            matched = true;
                            if (!connected) {
                                Global_Value.p2pType = 2;
                                connected = true;
                                listener.onLanFound(entry.getValue());
                            }
                            break;
                        }
                    }
                }

                // Also covers a null or empty map.
                if (!matched){
                    Log.e("CloudConnector", "zenvivio lan fail!!!!!!!");
                    if (waitDialog!=null){
                        waitDialog.setZenvivioLanFailed();
                    }
                    lanFailed = true;
                    notifyIfAllFailed();
                }

                // Recorded only when the query does not throw.
                Global_Value.orbLanTime = System.currentTimeMillis()-lanStartTime;

            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * Called back by P2PConnectTask when the TUTK path gives up.
     */
    @Override
    public void onTutkFailed() {
        tutkFailed = true;
        Log.e("CloudConnector", "tutk fail!!!!!!!");
        if (waitDialog!=null){
            waitDialog.setTutkFailed();
        }
        notifyIfAllFailed();
    }

    /**
     * Stays null unless showWaitDialog ran with Global_Value.p2pStatus on; each failure path
     * checks for null before updating it.
     */
    public P2pStatusDialog waitDialog;

    public void showWaitDialog(Context context) {
        if (!Global_Value.p2pStatus){
            return;
        }

        waitDialog = new P2pStatusDialog(context);
        waitDialog.show();
    }

    @Override
    public void onTutkConnected(String via) {
        // The elapsed time is stored even when another path has already connected.
        Global_Value.tutkTime = System.currentTimeMillis() - tutkStartTime;

        if (!connected) {
            connected = true;
            Global_Value.p2pType = 1;
            listener.onP2PFound(via);
        }
    }



    /**
     * Each call replaces any running timer; onFinish does not check connected, so the caller must
     * call cancelTimeout after a success or onAllFailed will still fire after 25 seconds.
     */
    public void startTimeout() {
        cancelTimeout();
        timeoutTimer = new CountDownTimer(25000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                timedOut = true;
                listener.onAllFailed();
            }
        }.start();
    }

    /**
     * Resets the round's flags and starts the timeout before any path can report.
     */
    public void connect(Context context) {
        connected = false;
        tutkFailed = false;
        lanFailed = false;
        p2pFailed = false;

        Global_Value.startTime = System.currentTimeMillis();
        startTimeout();

        // When HostUtil.isSingleLabel rejects the uid, the uid itself is reported as the LAN
        // address with no race, and the timer started above keeps running.
        if (!HostUtil.isSingleLabel(uid)) {
            if (!connected) {
                connected = true;
                listener.onLanFound(uid);
            }
        } else {
            // Race TUTK, LAN discovery and Zenvivio P2P; the first to succeed wins.
            new Thread(() -> startAttempt(uid, username, password)).start();
            new Thread(this::queryLan).start();
            new Thread(() -> connectP2P(context, username, password)).start();
        }
    }

    /**
     * Stops the TUTK task and releases the P2P managers; a LAN query already posted is not
     * stopped, and the timer is left for cancelTimeout.
     */
    public void disconnect() {
        timedOut = false;

        Log.e("CloudConnector", "stopConnect1");
        if (attempt != null) {
            attempt.stop();
        }

        Log.e("CloudConnector", "stopConnect2");

        if (p2pManager != null) {
            p2pManager.ReleaseAllP2PManager();
        }
        Log.e("CloudConnector", "stopConnect3");
    }

    /**
     * Safe to call repeatedly, since the field is cleared after cancelling.
     */
    public void cancelTimeout() {
        if (timeoutTimer != null) { timeoutTimer.cancel(); timeoutTimer = null; }
    }
}
