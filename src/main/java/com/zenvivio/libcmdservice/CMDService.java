package com.zenvivio.libcmdservice;

/**
 * Settings shared by the command service's tasks.
 */
public class CMDService {
    /** Turns on the tasks' connection and reply logging. */
    public static boolean LOG_OUT = false;
}
