/*
 * Stand-in for the Zenvivio P2P manager (a native relay-server tunnel, not served by any
 * registry). CreateP2PManagerFromID reports, on a new thread, a connection for a device named by
 * the system property zenvivio.devices (id@host:port, comma separated): its getLocalPort(80) is
 * that port, so the app reaches the gateway at 127.0.0.1:port. Any other id gets a non-zero error
 * code. The rendezvous server and the other tunnelled ports are not simulated.
 */
package com.zenvivio.liborbwebiot;

import android.content.Context;
import android.util.Log;

import com.zenvivio.m2m.P2PManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZenvivioP2PManager {
    private static final int ERROR_DEVICE_NOT_FOUND = -1;
    private static final ZenvivioP2PManager instance = new ZenvivioP2PManager();

    private final List<P2PManager> managers = new CopyOnWriteArrayList<>();

    public interface P2P_OnConnectionReadyListener {
        void onConnect(int errorCode, P2PManager manager);
    }

    public static ZenvivioP2PManager getInstance() {
        return instance;
    }

    public static void olog(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void CreateP2PManagerFromID(Context context, final String id, int speedType,
            String rdzServerIP, List<Integer> ports, final P2P_OnConnectionReadyListener readyListener,
            P2PManager.P2P_OnConnectionLostListener lostListener, String userToken, String password) {
        new Thread(() -> {
            String address = ZenvivioDevices.addresses().get(id);
            if (address == null) {
                olog("ZenvivioP2PManager", "unknown device " + id);
                readyListener.onConnect(ERROR_DEVICE_NOT_FOUND, null);
                return;
            }
            int colon = address.lastIndexOf(':');
            int webPort = colon < 0 ? 80 : Integer.parseInt(address.substring(colon + 1));
            P2PManager manager = new P2PManager(webPort);
            managers.add(manager);
            readyListener.onConnect(0, manager);
        }, "P2P-" + id).start();
    }

    public void ReleaseAllP2PManager() {
        for (P2PManager manager : managers) {
            manager.release();
        }
        managers.clear();
    }
}
