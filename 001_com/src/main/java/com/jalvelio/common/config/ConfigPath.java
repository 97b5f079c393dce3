package com.jalvelio.common.config;

import java.nio.file.Path;

/**
 * Directory holding configuration files.
 */
public interface ConfigPath {

    Path get();

    /**
     * Resolves a name against the config directory.
     */
    default Path resolve(String path) {
        return get().resolve(path);
    }

}
