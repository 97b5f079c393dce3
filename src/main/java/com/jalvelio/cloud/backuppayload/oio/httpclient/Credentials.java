package com.jalvelio.cloud.backuppayload.oio.httpclient;

/**
 * The user name and password a proxy asks for.
 */
public interface Credentials {
    String username();

    /**
     * A char array, so the holder can overwrite it after use.
     */
    char[] password();
}
