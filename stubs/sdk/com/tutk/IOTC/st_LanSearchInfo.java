/*
 * Stand-in for the TUTK LAN search record: one device answering Camera.SearchLAN(), with its UID
 * and IP address as bytes (the app trims them into Strings).
 */
package com.tutk.IOTC;

public class st_LanSearchInfo {
    public byte[] UID;
    public byte[] IP;

    public st_LanSearchInfo(byte[] uid, byte[] ip) {
        UID = uid;
        IP = ip;
    }
}
