/*
 * Stand-in for the Zenvivio m2m P2P connection (a native tunnel, not served by any registry).
 * Created by ZenvivioP2PManager for a device named in zenvivio.devices; it maps the device's web
 * port 80 to that device's port on this machine. Other ports are not tunnelled (-1), nor is any
 * port once the connection is released.
 */
package com.zenvivio.m2m;

public class P2PManager {
    public static int P2PTYPE_SPEED_HIGH = 1;

    private final int webLocalPort;
    private volatile boolean released = false;

    public interface P2P_OnConnectionLostListener {
        void onConnectionLost(String sid, int errorCode);
    }

    public P2PManager(int webLocalPort) {
        this.webLocalPort = webLocalPort;
    }

    public int getLocalPort(int remotePort) {
        if (released || remotePort != 80) {
            return -1;
        }
        return webLocalPort;
    }

    public void release() {
        released = true;
    }
}
