package com.jalvelio.network.ssl;

import java.nio.ByteBuffer;

/**
 * Receives the decrypted bytes of a tunnel connection.
 */
public interface SSLResponseProcessor {
    /**
     * Receives each chunk of decrypted tunnel data. It is called only once it has been registered
     * through SSLProvider.setResponseProcessor.
     */
    void onDataReceive(ByteBuffer decrypted);
}
