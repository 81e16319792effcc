/*
 * The constructor calls DeviceSdk.getInstance and drops the result; the object keeps no state.
 */
package com.camera.live.player;

/**
 * Made by each player before it reads the SDK's LocalInfo: it brings the SDK instance up, and the
 * SDK sets up its local settings with it.
 */
public class SdkSetup {

    public SdkSetup() {
        DeviceSdk.getInstance();
    }
}
