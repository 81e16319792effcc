/*
 * Part of the stand-in for the Zenvivio P2P/LAN library (native, not served by any registry):
 * reads the devices the stand-in "finds" from the system property zenvivio.devices, a comma list
 * of id@host:port (or id@host for port 80). None when unset.
 */
package com.zenvivio.liborbwebiot;

import java.util.LinkedHashMap;

class ZenvivioDevices {
    /** Device id -> "host:port" (or "host"), in the order of the setting. */
    static LinkedHashMap<String, String> addresses() {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        for (String entry : System.getProperty("zenvivio.devices", "").split(",")) {
            entry = entry.trim();
            int at = entry.indexOf('@');
            if (at > 0 && at < entry.length() - 1) {
                result.put(entry.substring(0, at), entry.substring(at + 1));
            }
        }
        return result;
    }
}
