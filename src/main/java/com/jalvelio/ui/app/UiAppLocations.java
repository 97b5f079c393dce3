package com.jalvelio.ui.app;

import java.io.File;
import java.nio.file.Path;

/**
 * Where the UI finds its files: the config directory it shares with the local service.
 */
public class UiAppLocations {

    private final File configDir;

    public UiAppLocations(File configDir) {
        this.configDir = configDir;
    }

    public File getConfigDir() {
        return configDir;
    }

    /**
     * The file where the local service writes the address of its web server.
     */
    public Path getWebServerAddressPath() {
        // Resolved on each call: config dir /x/.jalvelio gives /x/.jalvelio/webserver.json.
        return configDir.toPath().resolve("webserver.json");
    }
}
