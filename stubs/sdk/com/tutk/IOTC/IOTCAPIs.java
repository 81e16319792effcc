/*
 * Stand-in for the TUTK IOTC platform library (native libIOTCAPIs), which no registry serves.
 * Only the initialise calls the app makes; there is no native platform to set up, so they
 * succeed. The cameras themselves are simulated by Camera, from the tutk.devices system property.
 */
package com.tutk.IOTC;

public class IOTCAPIs {
    public static final int IOTC_ER_NoERROR = 0;

    /**
     * udpPort is ignored in this stub, unlike the TUTK library, which binds its UDP socket to that
     * port (0 picks any port).
     */
    public static int IOTC_Initialize2(int udpPort) {
        return IOTC_ER_NoERROR;
    }

    public static int IOTC_DeInitialize() {
        return IOTC_ER_NoERROR;
    }
}
