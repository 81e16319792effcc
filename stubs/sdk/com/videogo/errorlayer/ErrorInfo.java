/*
 * Stand-in for the EZVIZ Open SDK error record sent with failure messages (not served by any
 * registry).
 */
package com.videogo.errorlayer;

public class ErrorInfo {
    public int errorCode;
}
