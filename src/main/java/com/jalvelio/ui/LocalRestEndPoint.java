package com.jalvelio.ui;

import com.jalvelio.shared.web.WebServerAddress;
import com.jalvelio.shared.web.WebServerAddressPersistence;
import com.jalvelio.ui.rest.RestEndPoint;

import java.io.IOException;

import org.springframework.web.client.ResourceAccessException;

/**
 * The local service, at the address it wrote to webserver.json. The address is read on first use
 * and kept until {@link #resetBaseUri()}, which the watcher of that file calls when it changes.
 */
public class LocalRestEndPoint implements RestEndPoint {

    private final WebServerAddressPersistence webServerAddressPersistence;

    /**
     * Volatile, so a reset made on the watcher's thread is seen by the next call on any other
     * thread.
     */
    private volatile String baseUri;

    public LocalRestEndPoint(WebServerAddressPersistence webServerAddressPersistence) {
        this.webServerAddressPersistence = webServerAddressPersistence;
    }

    /**
     * @throws ResourceAccessException when the address cannot be read, or the service has not
     *                                 written it yet
     */
    @Override
    public String getBaseUri() {
        // Read once into a local, so a reset between the null check and the return cannot make
        // this return null.
        String uri = baseUri;
        if (uri == null) {
            WebServerAddress address;
            try {
                address = webServerAddressPersistence.read()
                        .orElseThrow(() -> new ResourceAccessException("The local service has not written its address"));
            } catch (IOException e) {
                throw new ResourceAccessException("Could not read the address of the local service", e);
            }
            uri = "http://" + address.getHost() + ":" + address.getPort();
            baseUri = uri;
        }
        return uri;
    }

    @Override
    public void resetBaseUri() {
        baseUri = null;
    }

    @Override
    public boolean isRemote() {
        return false;
    }
}
