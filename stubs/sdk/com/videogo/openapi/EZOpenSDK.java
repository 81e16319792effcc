/*
 * Stand-in for the EZVIZ Open SDK entry point (a cloud camera service, not served by any
 * registry): lists the devices it holds, makes players, and keeps the video level and PTZ movement
 * asked of each camera channel, as the cloud would. Levels other than 0-3 are refused. It holds no
 * account: the devices are the ones the system property ezviz.devices names, a comma list of
 * serial:name or serial:name:verifyCode (a device with a verify code encrypts its stream; none when
 * unset).
 */
package com.videogo.openapi;

import com.videogo.exception.BaseException;

import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EZOpenSDK {
    private static final EZOpenSDK instance = new EZOpenSDK();

    private final Map<String, Integer> videoLevels = new ConcurrentHashMap<>();
    private final Map<String, EZConstants.EZPTZCommand> movements = new ConcurrentHashMap<>();

    public static EZOpenSDK getInstance() {
        return instance;
    }

    private static List<String[]> heldDevices() {
        List<String[]> devices = new ArrayList<>();
        for (String entry : System.getProperty("ezviz.devices", "").split(",")) {
            String[] parts = entry.trim().split(":");
            if (parts.length >= 2 && !parts[0].isEmpty()) {
                devices.add(parts);
            }
        }
        return devices;
    }

    /** One page (from 0) of the held devices. */
    public List<EZDeviceInfo> getDeviceList(int pageIndex, int pageSize) throws BaseException {
        if (pageIndex < 0 || pageSize <= 0) {
            throw new BaseException("no page " + pageIndex + " of size " + pageSize);
        }
        List<String[]> held = heldDevices();
        List<EZDeviceInfo> page = new ArrayList<>();
        for (int i = pageIndex * pageSize; i < held.size() && page.size() < pageSize; i++) {
            String serial = held.get(i)[0];
            Integer level = videoLevels.get(serial + "/0");
            page.add(new EZDeviceInfo(serial, held.get(i)[1],
                    level != null ? level : EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED.getVideoLevel()));
        }
        return page;
    }

    /** The player needs the device's verify code when the device has one. */
    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        String verifyCode = null;
        for (String[] device : heldDevices()) {
            if (device[0].equals(deviceSerial) && device.length > 2) {
                verifyCode = device[2];
            }
        }
        return new EZPlayer(deviceSerial, cameraNo, verifyCode);
    }

    public boolean setVideoLevel(String deviceSerial, int cameraNo, int videoLevel) throws BaseException {
        if (videoLevel < EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET.getVideoLevel()
                || videoLevel > EZConstants.EZVideoLevel.VIDEO_LEVEL_SUPERCLEAR.getVideoLevel()) {
            throw new BaseException("no video level " + videoLevel);
        }
        videoLevels.put(deviceSerial + "/" + cameraNo, videoLevel);
        return true;
    }

    /** START begins moving the camera in the command's direction, STOP ends it. */
    public boolean controlPTZ(String deviceSerial, int cameraNo, EZConstants.EZPTZCommand command,
            EZConstants.EZPTZAction action, int speed) throws BaseException {
        // speed is never read in this stub, unlike the EZVIZ SDK, which passes it on to set how
        // fast the camera turns.
        String key = deviceSerial + "/" + cameraNo;
        if (action == EZConstants.EZPTZAction.EZPTZActionSTART) {
            movements.put(key, command);
        } else {
            movements.remove(key);
        }
        return true;
    }
}
