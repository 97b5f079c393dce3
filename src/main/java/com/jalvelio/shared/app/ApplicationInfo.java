package com.jalvelio.shared.app;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Build information of the running program.
 */
public class ApplicationInfo {

    private final String longClientVersion;

    public ApplicationInfo(String longClientVersion) {
        this.longClientVersion = longClientVersion;
    }

    /**
     * The build's own information, from version.properties beside this class (filled in by the
     * build).
     */
    public static ApplicationInfo read() {
        Properties properties = new Properties();
        // The name resolves against this class's package. If the file is missing the stream is
        // null, and Properties.load then throws NullPointerException.
        try (InputStream in = ApplicationInfo.class.getResourceAsStream("version.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // A file without a "version" key gives a null version.
        return new ApplicationInfo(properties.getProperty("version"));
    }

    /**
     * The full version of the client, as shown in titles.
     */
    public String getLongClientVersion() {
        return longClientVersion;
    }
}
