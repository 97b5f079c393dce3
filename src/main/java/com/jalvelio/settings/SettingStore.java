package com.jalvelio.settings;

import com.jalvelio.common.config.ConfigPath;
import com.jalvelio.common.file.FileService;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The service's settings: string values by key, kept as one JSON object in settings.json in the
 * config directory. The file is read on first use; every change rewrites the whole file.
 */
@Component
public class SettingStore {

    private static final String MODEL_NAME = "settings.json";

    private final ConfigPath configPath;
    private final FileService fileService;
    private final ObjectMapper objectMapper;

    /**
     * Null until the first read. After that it is only replaced by setString and never changed in
     * place. Later edits to the file by anything else are not seen.
     */
    private Map<String, String> values;

    @Autowired
    public SettingStore(ConfigPath configPath, FileService fileService, ObjectMapper objectMapper) {
        this.configPath = configPath;
        this.fileService = fileService;
        this.objectMapper = objectMapper;
    }

    /**
     * The stored value of the key, empty when the key was never set.
     *
     * @throws UncheckedIOException when the settings file cannot be read or parsed
     */
    public synchronized Optional<String> getString(String key) {
        return Optional.ofNullable(values().get(key));
    }

    /**
     * All stored values by key, as a copy.
     *
     * @throws UncheckedIOException when the settings file cannot be read or parsed
     */
    public synchronized Map<String, String> getAll() {
        // A copy, so callers cannot change the cached map.
        return new TreeMap<>(values());
    }

    /**
     * Stores the value of the key and writes the file; a null value removes the key.
     */
    public synchronized void setString(String key, String value) throws IOException {
        // Works on a copy so that a failed write leaves the cache unchanged.
        Map<String, String> changed = new TreeMap<>(values());
        if (value == null) {
            changed.remove(key);
        } else {
            changed.put(key, value);
        }
        // The file is written before the cache is swapped, so after a failure the file and memory
        // still agree on the old values.
        fileService.write(location(), objectMapper.writeValueAsBytes(changed));
        values = changed;
    }

    private Map<String, String> values() {
        // A failed load leaves values null, so the next call tries the file again.
        if (values == null) {
            try {
                values = load();
            } catch (IOException e) {
                throw new UncheckedIOException("Failed to read " + location(), e);
            }
        }
        return values;
    }

    private Map<String, String> load() throws IOException {
        // No file yet means no settings, not an error.
        if (!fileService.exists(location())) {
            return new TreeMap<>();
        }
        byte[] bytes = fileService.readAllBytes(location());
        // An empty file holds no settings; Jackson cannot parse zero bytes as an object.
        if (bytes.length == 0) {
            return new TreeMap<>();
        }
        // The file must hold one JSON object of string values. Any other shape fails here as an
        // IOException, which values() wraps as unchecked.
        return objectMapper.readValue(bytes, new TypeReference<TreeMap<String, String>>() {});
    }

    private Path location() {
        return configPath.resolve(MODEL_NAME);
    }
}
