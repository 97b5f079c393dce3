package com.jalvelio.cloud.backuppayload.oio.httpclient;

import java.io.IOException;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * A proxy did not open the tunnel; the status it answered, when it answered one.
 */
public class ProxyFailedException extends IOException {

    /**
     * Null when the proxy sent no status line that could be parsed, and after deserializing.
     */
    private final transient HttpResponseStatus status;

    public ProxyFailedException(String message, @Nullable HttpResponseStatus status) {
        super(message);
        this.status = status;
    }

    public Optional<HttpResponseStatus> getStatus() {
        return Optional.ofNullable(status);
    }
}
