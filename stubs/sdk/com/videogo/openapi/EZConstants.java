/*
 * Stand-in for the EZVIZ Open SDK constants (the SDK is a cloud camera service with native
 * streaming libraries, not served by any registry): the enums the app uses.
 */
package com.videogo.openapi;

public class EZConstants {

    public enum EZVideoLevel {
        VIDEO_LEVEL_FLUNET(0),
        VIDEO_LEVEL_BALANCED(1),
        VIDEO_LEVEL_HD(2),
        VIDEO_LEVEL_SUPERCLEAR(3);

        private final int videoLevel;

        EZVideoLevel(int videoLevel) {
            this.videoLevel = videoLevel;
        }

        public int getVideoLevel() {
            return videoLevel;
        }
    }

    public enum EZPTZCommand {
        EZPTZCommandUp,
        EZPTZCommandLeft,
        EZPTZCommandDown,
        EZPTZCommandRight
    }

    public enum EZPTZAction {
        EZPTZActionSTART,
        EZPTZActionSTOP
    }

    /** Full duplex talks both ways at once; half duplex is push-to-talk. */
    public enum EZTalkbackCapability {
        EZTalkbackNoSupport,
        EZTalkbackFullDuplex,
        EZTalkbackHalfDuplex
    }
}
