/*
 * Stand-in for the TUTK AV IO control definitions: builds the request payloads the app sends
 * through Camera.sendIOCtrl. Camera reads the set Wi-Fi payload back in the same layout.
 */
package com.tutk.avioctrldefine;

public class AVIOCTRLDEFs {

    /** Request 816: no fields, 4 reserved bytes. */
    public static class SMsgAVIoctrlDeviceInfoReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /** Requests 808 and 810: no fields, 4 reserved bytes. */
    public static class SMsgAVIoctrlGetSupportStreamReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /** Request 832: no fields, 4 reserved bytes. */
    public static class SMsgAVIoctrlListWifiApReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /**
     * Request 834: ssid[32], password[32], mode, enctype, 10 reserved bytes. Longer strings are
     * cut to 32 bytes.
     */
    public static class SMsgAVIoctrlSetWifiReq {
        public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
            byte[] result = new byte[76];
            System.arraycopy(ssid, 0, result, 0, Math.min(ssid.length, 32));
            System.arraycopy(password, 0, result, 32, Math.min(password.length, 32));
            result[64] = mode;
            result[65] = enctype;
            return result;
        }
    }
}
