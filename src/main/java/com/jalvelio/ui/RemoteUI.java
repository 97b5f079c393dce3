package com.jalvelio.ui;

/**
 * Tells whether this UI drives a service on another machine: such a UI is started with the
 * session headers of its remote session in the SESSION_HEADERS environment variable.
 */
public final class RemoteUI {

    private RemoteUI() {
    }

    /**
     * Only presence counts, so a variable that is set but empty still gives true.
     */
    public static boolean isRemoteUI() {
        return System.getenv("SESSION_HEADERS") != null;
    }
}
