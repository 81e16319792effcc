/*
 * One lazily made instance loads two MediaActionSound sounds and plays one of them for each
 * setState call.
 */
package com.camera.live.player.util;

import android.app.Application;
import android.media.MediaActionSound;

/**
 * Plays the system's camera sounds for the player: a shutter click for a snapshot, the
 * record-start tone for a recording.
 */
public class AudioPlayUtil {
    public static final int RECORD_SOUND = 1;
    public static final int SNAPSHOT_SOUND = 2;

    private static AudioPlayUtil instance;
    private final MediaActionSound sound = new MediaActionSound();

    private AudioPlayUtil() {
        // Loading both here means a play need not load its sound on first use.
        sound.load(MediaActionSound.SHUTTER_CLICK);
        sound.load(MediaActionSound.START_VIDEO_RECORDING);
    }

    /**
     * synchronized, so two threads asking at once still get the same instance.
     */
    public static synchronized AudioPlayUtil getInstance(Application application) {
        if (instance == null)
            instance = new AudioPlayUtil();
        return instance;
    }

    /**
     * Only SNAPSHOT_SOUND and RECORD_SOUND play anything; other values are ignored.
     */
    public void setState(int state) {
        if (state == SNAPSHOT_SOUND)
            sound.play(MediaActionSound.SHUTTER_CLICK);
        else if (state == RECORD_SOUND)
            sound.play(MediaActionSound.START_VIDEO_RECORDING);
    }
}
