/*
 * Spring bean that gives the downloads location by resolving the name "downloads" against the
 * configuration path on each call, with nothing cached.
 */
package com.talrotro.locations;

import com.jalvelio.common.config.ConfigPath;

import java.nio.file.Path;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DownloadsLocation {
    private final ConfigPath configPath;

    @Autowired
    public DownloadsLocation(ConfigPath configPath) {
        this.configPath = configPath;
    }

    public Path getValue() {
        return configPath.resolve("downloads");
    }

}
