/*
 * Reads one INI file with ini4j into a single flat key-to-value map and answers lookups for the
 * CapitaInfo keys, each wrapped in an Optional. load must run before the getters; until then, or
 * when the file lacks a key, that getter returns an empty Optional.
 */
package com.jalvelio.capita.handlers;

import com.google.common.collect.Maps;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Optional;

import org.ini4j.Profile;
import org.ini4j.Wini;

import static com.jalvelio.capita.handlers.CapitaInfo.*;

public class SIMSIniParser {
    private final Map<String, String> properties = Maps.newHashMap();

    public void load(File file) throws IOException {
        // Clearing first keeps keys from a previously loaded file out of the result, and leaves
        // the map empty if reading the new file throws.
        properties.clear();
        Wini iniFile = new Wini(file);
        // All sections are flattened into one map; later keys overwrite earlier ones.
        for (Map.Entry<String, Profile.Section> section : iniFile.entrySet()) {
            for (Map.Entry<String, String> entry : section.getValue().entrySet()) {
                properties.put(entry.getKey(), entry.getValue());
            }
        }
    }

    Optional<String> getProperty(String property) {
        // A key not in the map comes back as an empty Optional rather than null.
        return Optional.ofNullable(properties.get(property));
    }

    public Optional<String> getSIMS_SharedDirectory() {
        return getProperty(SIMS_SHARED_DIRECTORY_KEY);
    }

    public Optional<String> getServerName() {
        return getProperty(SIMS_SERVER_NAME_KEY);
    }

    public Optional<String> getDatabaseName() {
        return getProperty(SIMS_DB_NAME_KEY);
    }

    public Optional<String> getRedirectPath() {
        return getProperty(REDIRECT_PATH_KEY);
    }

    public Optional<String> getSIMS_DotNetDirectory() {
        return getProperty(SIMS_DOT_NET_DIRECTORY);
    }

    public Optional<String> getSimsDB_Attach() {
        return getProperty(SIMS_DB_ATTACH_KEY);
    }

    public Optional<String> getFMS_ConnectDirectory() {
        return getProperty(FMS_CONNECT_Directory);
    }

    public Optional<String> getFMS_DB_Attach() {
        return getProperty(FMS_DB_ATTACH_KEY);
    }
}
