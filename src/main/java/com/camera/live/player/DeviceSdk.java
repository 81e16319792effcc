/*
 * getInstance just returns EZOpenSDK.getInstance(), so every caller shares the SDK's single
 * instance.
 */
package com.camera.live.player;

import com.videogo.openapi.EZOpenSDK;

/**
 * The one entry to the EZVIZ SDK for the player and the camera screen: players, video levels and
 * PTZ go through the instance returned here.
 */
public class DeviceSdk {

    public static EZOpenSDK getInstance() {
        return EZOpenSDK.getInstance();
    }
}
