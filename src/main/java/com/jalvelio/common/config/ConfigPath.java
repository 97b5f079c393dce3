package com.jalvelio.common.config;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Directory holding configuration files.
 */
public interface ConfigPath {

    /**
     * The system property naming the config directory that both programs use.
     */
    String DIRECTORY_PROPERTY = "com.jalvelio.config.dir";

    /**
     * The config directory of the system property, by default .jalvelio in the user's home.
     */
    static Path fromSystemProperty() {
        return Paths.get(System.getProperty(DIRECTORY_PROPERTY,
                Paths.get(System.getProperty("user.home"), ".jalvelio").toString()));
    }

    Path get();

    /**
     * Resolves a name against the config directory.
     */
    default Path resolve(String path) {
        return get().resolve(path);
    }

}
