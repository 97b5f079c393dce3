package com.jalvelio.shared.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * The key material of TLS connections to servers: the Java runtime's store of trusted certificate
 * authorities. It holds no client keys, so no client certificate is offered.
 */
public final class KeyStoreUtils {

    private KeyStoreUtils() {
    }

    /**
     * Loads the runtime's certificate store, lib/security/cacerts under java.home, or the store the
     * javax.net.ssl.trustStore system property names (with javax.net.ssl.trustStorePassword), as the
     * runtime's own TLS connections do.
     */
    public static KeyStore initKeyStore() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        String trustStore = System.getProperty("javax.net.ssl.trustStore");
        String password = System.getProperty("javax.net.ssl.trustStorePassword");
        try (InputStream in = Files.newInputStream(trustStore != null ? Path.of(trustStore)
                : Path.of(System.getProperty("java.home"), "lib", "security", "cacerts"))) {
            // Reading certificates needs no password.
            keyStore.load(in, password != null ? password.toCharArray() : null);
        }
        return keyStore;
    }

    public static KeyManager[] getKeyManagers(KeyStore keyStore) throws GeneralSecurityException {
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, new char[0]);
        return factory.getKeyManagers();
    }

    public static TrustManager[] getTrustManagers(KeyStore keyStore) throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        return factory.getTrustManagers();
    }
}
