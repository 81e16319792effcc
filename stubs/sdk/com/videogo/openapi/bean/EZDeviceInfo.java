/*
 * Stand-in for the EZVIZ Open SDK bean for one cloud camera device (not served by any registry).
 * Only the members the app uses.
 */
package com.videogo.openapi.bean;

import com.videogo.openapi.EZConstants;

import java.util.ArrayList;
import java.util.List;

public class EZDeviceInfo {
    private String deviceSerial = "";
    private String deviceName = "";
    private String deviceType = "";
    private int status;
    private boolean supportPTZ;
    private boolean supportZoom;
    private EZConstants.EZTalkbackCapability supportTalk = EZConstants.EZTalkbackCapability.EZTalkbackNoSupport;
    private List<EZCameraInfo> cameraInfoList = new ArrayList<>();

    /**
     * A device the stand-in SDK holds: online, one camera channel, pan and tilt, push-to-talk, no
     * optical zoom (the picture is enlarged instead).
     */
    public EZDeviceInfo(String deviceSerial, String deviceName, int videoLevel) {
        this.deviceSerial = deviceSerial;
        this.deviceName = deviceName;
        // Every device made here reports this fixed type, online status, pan and tilt, and
        // half-duplex talk. The SDK's bean carries whatever the cloud reports for the actual
        // device.
        this.deviceType = "CS-C6-stand-in";
        this.status = 1;
        this.supportPTZ = true;
        this.supportTalk = EZConstants.EZTalkbackCapability.EZTalkbackHalfDuplex;
        cameraInfoList.add(new EZCameraInfo(deviceSerial, 0, videoLevel));
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /** 1 is online. */
    public int getStatus() {
        return status;
    }

    public boolean isSupportPTZ() {
        return supportPTZ;
    }

    public boolean isSupportZoom() {
        return supportZoom;
    }

    public EZConstants.EZTalkbackCapability isSupportTalk() {
        return supportTalk;
    }

    /** The device's camera channels. */
    public List<EZCameraInfo> getCameraInfoList() {
        return cameraInfoList;
    }
}
