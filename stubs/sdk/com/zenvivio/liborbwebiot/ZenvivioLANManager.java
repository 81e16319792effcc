/*
 * Stand-in for the Zenvivio LAN manager (native LAN discovery, not served by any registry).
 * QueryClientIP answers with the devices named by the system property zenvivio.devices
 * (id@host:port, comma separated; none when unset): device id -> "host:port", the address the
 * app then uses as gateway host.
 */
package com.zenvivio.liborbwebiot;

import java.util.HashMap;
import java.util.Map;

public class ZenvivioLANManager {

    /** Null or empty ids ask for every device; other ids limit the answer to those devices. */
    public HashMap<String, String> QueryClientIP(String... ids) {
        HashMap<String, String> all = new HashMap<>(ZenvivioDevices.addresses());
        HashMap<String, String> wanted = new HashMap<>();
        boolean filtered = false;
        if (ids != null) {
            for (String id : ids) {
                if (id != null && !id.isEmpty()) {
                    filtered = true;
                    if (all.containsKey(id)) {
                        wanted.put(id, all.get(id));
                    }
                }
            }
        }
        return filtered ? wanted : all;
    }
}
