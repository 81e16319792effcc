/*
 * Stand-in for the EZVIZ Open SDK entry point (a cloud camera service, not served by any
 * registry): makes players, and keeps the video level and PTZ movement asked of each camera
 * channel, as the cloud would. Levels other than 0-3 are refused.
 */
package com.videogo.openapi;

import com.videogo.exception.BaseException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EZOpenSDK {
    private static final EZOpenSDK instance = new EZOpenSDK();

    private final Map<String, Integer> videoLevels = new ConcurrentHashMap<>();
    private final Map<String, EZConstants.EZPTZCommand> movements = new ConcurrentHashMap<>();

    public static EZOpenSDK getInstance() {
        return instance;
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(deviceSerial, cameraNo);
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
        String key = deviceSerial + "/" + cameraNo;
        if (action == EZConstants.EZPTZAction.EZPTZActionSTART) {
            movements.put(key, command);
        } else {
            movements.remove(key);
        }
        return true;
    }
}
