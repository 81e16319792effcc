/*
 * Decodes one fixed-size access point entry into final fields and turns the encryption code into a
 * label.
 */
package alnenix.com.Main.Defined;

import java.nio.charset.Charset;

/**
 * One access point in a TUTK camera's Wi-Fi list reply: a 36-byte entry of a 32-byte SSID padded
 * with zeros, then one byte each for mode, encryption type, signal (percent) and status.
 */
public class CameraWifiInfo {
    private final String ssid;
    private final int mode, enctype, signal, status;

    /**
     * raw must hold at least 36 bytes, or reading index 35 throws; a 32-byte SSID with no zero
     * byte is taken whole.
     */
    public CameraWifiInfo(byte[] raw) {
        int len = 0;
        while (len < 32 && raw[len] != 0)
            len++;
        ssid = new String(raw, 0, len, Charset.forName("UTF-8"));
        // Masking with 0xff reads each byte as 0 to 255, so a signal byte of 0xC8 gives 200 rather
        // than -56.
        mode = raw[32] & 0xff;
        enctype = raw[33] & 0xff;
        signal = raw[34] & 0xff;
        status = raw[35] & 0xff;
    }

    public String getSsid() {
        return ssid;
    }

    public int getMode() {
        return mode;
    }

    public int getEnctype() {
        return enctype;
    }

    public int getSignal() {
        return signal;
    }

    public int getStatus() {
        return status;
    }

    public String getEnctypeString() {
        // Codes outside 1 to 6, including 0, fall to "Unknown".
        switch (enctype) {
            case 1:
                return "None";
            case 2:
                return "WEP";
            case 3:
                return "WPA TKIP";
            case 4:
                return "WPA AES";
            case 5:
                return "WPA2 TKIP";
            case 6:
                return "WPA2 AES";
            default:
                return "Unknown";
        }
    }
}
