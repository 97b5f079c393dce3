package com.talrotro.network.uwp;

/**
 * Thrown when the host cannot tell its network connection profile.
 */
public class HostInfoException extends Exception {

    /**
     * Carries only a message; the native error code is already turned into text in it.
     */
    public HostInfoException(String message) {
        super(message);
    }
}
