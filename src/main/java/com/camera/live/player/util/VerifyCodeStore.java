/*
 * One shared in-memory map from serial to code; both methods are synchronized, so player threads
 * can read and write it together, and nothing outlives the process.
 */
package com.camera.live.player.util;

import java.util.HashMap;

/**
 * The verify code (stream password) entered for each camera serial while the app runs. Saving
 * null forgets it.
 */
public class VerifyCodeStore {
    private static final VerifyCodeStore instance = new VerifyCodeStore();
    private final HashMap<String, String> codes = new HashMap<String, String>();

    public static VerifyCodeStore getInstance() {
        return instance;
    }

    public synchronized void saveVerifyCode(String serial, String code) {
        if (code == null)
            codes.remove(serial);
        else
            codes.put(serial, code);
    }

    public synchronized String getVerifyCode(String serial) {
        // null when no code was saved for the serial.
        return codes.get(serial);
    }
}
