/*
 * Stand-in for the TUTK AV library (native libAVAPIs), which no registry serves. Only the
 * initialise call the app makes: there is nothing native to set up, so it succeeds and reports
 * the channel count asked for.
 */
package com.tutk.IOTC;

public class AVAPIs {
    public static int avInitialize(int maxChannelNum) {
        return maxChannelNum;
    }
}
