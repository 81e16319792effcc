/*
 * Stand-in for the EZVIZ Open SDK checked exception (not served by any registry).
 */
package com.videogo.exception;

public class BaseException extends Exception {
    public BaseException(String message) {
        super(message);
    }
}
