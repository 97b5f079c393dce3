package com.jalvelio.network.ssl;

/**
 * A remote-access tunnel connection could not be opened or was lost.
 */
public class RemoteTunnelException extends Exception {

    public RemoteTunnelException(String message) {
        super(message);
    }

    /**
     * The cause carries the underlying failure, such as a proxy or TLS setup error.
     */
    public RemoteTunnelException(String message, Throwable cause) {
        super(message, cause);
    }
}
