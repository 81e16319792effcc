/*
 * Stand-in for the EZVIZ Open SDK local settings holder (not served by any registry): the screen
 * metrics the app reports and whether live sound is on (on until switched off).
 */
package com.videogo.util;

public class LocalInfo {
    private static final LocalInfo instance = new LocalInfo();

    private int screenWidth;
    private int screenHeight;
    private int navigationBarHeight;
    private boolean soundOpen = true;

    public static LocalInfo getInstance() {
        return instance;
    }

    public void setScreenWidthHeight(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public void setNavigationBarHeight(int height) {
        navigationBarHeight = height;
    }

    public boolean isSoundOpen() {
        return soundOpen;
    }

    public void setSoundOpen(boolean open) {
        soundOpen = open;
    }
}
