/*
 * Lists the remote's key codes as int constants, plus the two learning config keys as strings. No
 * two key constants share a value: codes 1 to 40 are all used except 34, and the rest are 103,
 * 241, 244, 283 to 285, 404 and 407 to 410. LEARN_KEY "25" and STATUS "26" are config keys, not
 * key codes, even though REC and SMT carry the same numbers. Keep that apart when adding keys or
 * config entries.
 */
package alnenix.com.Main.Defined;

/**
 * IR key codes of the remote control device, as SceneDetailFragment.setRemoteKeyText names them,
 * and the two configuration keys used to learn a key.
 */
public class RemoteKey {
    public static final int MUTE = 1;
    public static final int VOL_DOWN = 2;
    public static final int VOL_UP = 3;
    public static final int CH_UP = 4;
    public static final int CH_DOWN = 5;
    public static final int DIGIT_ZERO = 6;
    public static final int DIGIT_ONE = 7;
    public static final int DIGIT_TWO = 8;
    public static final int DIGIT_THREE = 9;
    public static final int DIGIT_FOUR = 10;
    public static final int DIGIT_FIVE = 11;
    public static final int DIGIT_SIX = 12;
    public static final int DIGIT_SEVEN = 13;
    public static final int DIGIT_EIGHT = 14;
    public static final int DIGIT_NINE = 15;
    public static final int PREV_CHAN = 16;
    public static final int INFO = 17;
    /**
     * Code 18, between INFO and PLAY, is taken by HOLD further down.
     */
    public static final int PLAY = 19;
    public static final int STOP = 20;
    public static final int PAUSE = 21;
    public static final int FF = 22;
    public static final int REW = 23;
    /**
     * The neighbouring codes 24, 26 and 27 go to EP_RD, SMT and BR_DOWN further down.
     */
    public static final int REC = 25;
    public static final int GUIDE = 28;
    public static final int MENU = 29;
    public static final int ARROW_UP = 30;
    public static final int ARROW_LEFT = 32;
    public static final int ARROW_RIGHT = 33;
    public static final int ARROW_DOWN = 35;
    public static final int MENU_OK = 36;
    public static final int QUIT = 37;
    public static final int TV_VCR = 38;
    public static final int POWER = 39;
    public static final int ENTER = 40;
    public static final int SUBTITLE = 103;
    public static final int PIP = 241;
    public static final int TOGGLE = 244;
    public static final int CHAP_UP = 283;
    public static final int CHAP_DOWN = 284;
    public static final int SLEEP = 285;
    public static final int STANDBY = 404;
    public static final int HDMI1 = 407;
    public static final int HDMI2 = 408;
    public static final int HDMI3 = 409;
    public static final int HDMI4 = 410;
    // Keys the display table does not list; they take the free codes.
    public static final int HOLD = 18;
    public static final int EP_RD = 24;
    public static final int SMT = 26;
    public static final int BR_DOWN = 27;
    public static final int BR_UP = 31;

    /** setconfig key that stores the learned key code (the same key the thermostats learn with). */
    public static final String LEARN_KEY = "25";
    /** config key whose value "1" reports a key as learned (ConfigJsonParser, cmd 37). */
    public static final String STATUS = "26";
}
