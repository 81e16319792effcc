/*
 * Holds the connection and media settings for one camera device as a mutable, serializable value
 * object. Fluent setters fill it in, and each returns the same instance so calls can be chained.
 * The p2pType code, compared against the P2P_TYPE constants, decides whether the camera counts as
 * online and whether the link is direct TCP/UDP.
 */
package com.zenvivio.libm2m.common;

import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CameraInfo implements Cloneable,  Serializable{

    /**
     * Connection-type codes stored in p2pType. Offline is -1, and every code above 0 counts as
     * online.
     */
    public static final int P2P_TYPE_CONNECT = 0;
    public static final int P2P_TYPE_LAN = 1;
    public static final int P2P_TYPE_OFFLINE = -1;
    public static final int P2P_TYPE_RELAY 	= 8;
    public static final int P2P_TYPE_TCP 	= 2;
    public static final int P2P_TYPE_UDP 	= 4;
    private final String TAG = CameraInfo.class.getSimpleName();
    public String account = null;
    public int RTSP_PORT = 554;
    public int HTTP_PORT = -1;
    public int CMD_PORT = -1;
    public int audioChannel = 0;
    public int audioCodec = 0;
    public int audioFormat = 0;
    public int audioSampleRate = 8000;
    public String deviceID = null;
    public String name = null;
    public String password = null;
    public int errorCode = 0;
    public String rtsp_password = null;
    public String rtsp_user = null;
    public String sid = null;
    /**
     * Starts at -1, which is P2P_TYPE_OFFLINE, so a fresh instance reports not online.
     */
    public int p2pType = -1;
    public List<Integer> remotePorts = null;
    public boolean usedCmdService = true;
    public String userID = null;
    public String userToken = null;
    public String record_type = "mp4";

    /**
     * Object.clone makes a shallow copy, so the clone and the original share the same remotePorts
     * list instance.
     */
    @Override
    public CameraInfo clone() throws CloneNotSupportedException {
        return (CameraInfo) super.clone();
    }

    /**
     * LAN, TCP, UDP and RELAY all count as online. CONNECT (0) and OFFLINE (-1) do not.
     */
    public boolean isOnline() {
        return p2pType > 0;
    }

    public boolean isP2P() {
        return p2pType == P2P_TYPE_TCP || p2pType == P2P_TYPE_UDP;
    }

    public CameraInfo setCMDPort(int port) {
        this.CMD_PORT = port;
        return this;
    }

    public CameraInfo setDeviceID(String deviceID) {
        this.deviceID = deviceID;
        return this;
    }

    public CameraInfo setHttpPort(int port) {
        this.HTTP_PORT = port;
        return this;
    }

    public CameraInfo setIDPassword(String account, String password) {
        this.account = account;
        this.password = password;
        return this;
    }

    public CameraInfo setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Stores the caller's list reference itself, so later changes made through either reference
     * are seen by both.
     */
    public CameraInfo setPort(List<Integer> ports) {
        this.remotePorts = ports;
        return this;
    }

    /**
     * Appends to any ports already held rather than replacing them, creating the list on first
     * use. Duplicate ports are kept.
     */
    public CameraInfo setPort(int[] ports) {
        if (this.remotePorts == null) {
            this.remotePorts = new ArrayList();
        }
        for (int port : ports) {
            this.remotePorts.add(Integer.valueOf(port));
        }
        return this;
    }

    public CameraInfo setPushAudio(int audioCodec, int audioFormat, int audioSampleRate, int audioChannel) {
        this.audioCodec = audioCodec;
        this.audioFormat = audioFormat;
        this.audioSampleRate = audioSampleRate;
        this.audioChannel = audioChannel;
        return this;
    }

    /**
     * The password is stored already passed through Uri.encode, so rtsp_password holds the encoded
     * form and not the raw text.
     */
    public CameraInfo setRTSPUser(String user, String password) {
        this.rtsp_user = user;
        this.rtsp_password = Uri.encode(password);
        return this;
    }

    public CameraInfo setRecordType(String recordType) {
        record_type = recordType;
        return this;
    }

    public CameraInfo setSID(String sid) {
        this.sid = sid;
        return this;
    }

    public CameraInfo setUsedCmdService(boolean useCmdService) {
        this.usedCmdService = useCmdService;
        return this;
    }

    public CameraInfo setRTSPPoint(String rtspPoint) {

        RTSP_POINT = rtspPoint;
        return this;
    }

    public CameraInfo setRTSPPort(int PORT) {

        RTSP_PORT = PORT;
        return this;
    }

    public String RTSP_POINT = null;
}
