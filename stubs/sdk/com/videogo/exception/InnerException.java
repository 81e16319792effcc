/*
 * Stand-in for the EZVIZ Open SDK checked exception for local failures such as file work (not
 * served by any registry).
 */
package com.videogo.exception;

public class InnerException extends Exception {
    public InnerException(String message) {
        super(message);
    }
}
