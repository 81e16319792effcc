/*
 * Stand-in for the EZVIZ Open SDK bean for one camera channel of a cloud device (not served by
 * any registry). Only the members the app uses.
 */
package com.videogo.openapi.bean;

import com.videogo.openapi.EZConstants;

import java.util.ArrayList;
import java.util.List;

public class EZCameraInfo {
    private String deviceSerial = "";
    private int cameraNo;
    private int isShared;
    private EZConstants.EZVideoLevel videoLevel = EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET;
    private List<EZVideoQualityInfo> videoQualityInfos = new ArrayList<>();

    /** A channel that offers the fluent, balanced and HD levels, showing the given one. */
    public EZCameraInfo(String deviceSerial, int cameraNo, int videoLevel) {
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
        setVideoLevel(videoLevel);
        // Every channel here offers the same three levels, 0 to 2, whatever the device; the SDK's
        // bean lists the qualities that the cloud reports for the camera.
        for (int level = 0; level <= 2; level++) {
            videoQualityInfos.add(new EZVideoQualityInfo(level));
        }
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public int getCameraNo() {
        return cameraNo;
    }

    public void setIsShared(int isShared) {
        this.isShared = isShared;
    }

    public EZConstants.EZVideoLevel getVideoLevel() {
        return videoLevel;
    }

    /** An unknown level leaves the current one. */
    public void setVideoLevel(int level) {
        for (EZConstants.EZVideoLevel value : EZConstants.EZVideoLevel.values()) {
            if (value.getVideoLevel() == level) {
                videoLevel = value;
            }
        }
    }

    public List<EZVideoQualityInfo> getVideoQualityInfos() {
        return videoQualityInfos;
    }
}
