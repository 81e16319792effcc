/*
 * Stand-in for the EZVIZ Open SDK bean describing one video quality a camera offers (not served
 * by any registry).
 */
package com.videogo.openapi.bean;

public class EZVideoQualityInfo {
    private int videoLevel;

    public EZVideoQualityInfo(int videoLevel) {
        this.videoLevel = videoLevel;
    }

    public int getVideoLevel() {
        return videoLevel;
    }
}
