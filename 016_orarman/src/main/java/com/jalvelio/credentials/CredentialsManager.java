package com.jalvelio.credentials;

import com.jalvelio.common.config.ConfigPath;
import com.jalvelio.common.file.FileService;
import com.jalvelio.dto.credentials.CredentialsModel;
import com.jalvelio.dto.credentials.CredentialsType;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The credentials features keep for the servers they log in to, each under its own id, as JSON in
 * credentials.json in the config directory. The file is read on first use; every change rewrites
 * the whole file.
 */
@Component
public class CredentialsManager {

    private static final String MODEL_NAME = "credentials.json";

    private final ConfigPath configPath;
    private final FileService fileService;
    private final ObjectMapper objectMapper;

    private Map<UUID, Entry> entries;

    @Autowired
    public CredentialsManager(ConfigPath configPath, FileService fileService, ObjectMapper objectMapper) {
        this.configPath = configPath;
        this.fileService = fileService;
        this.objectMapper = objectMapper;
    }

    /**
     * The credentials stored under the id, empty when there are none.
     *
     * @throws UncheckedIOException when the credentials file cannot be read or parsed
     */
    public synchronized Optional<CredentialsModel> getCredentialModel(UUID id) {
        try {
            return Optional.ofNullable(entries().get(id)).map(Entry::getCredentials);
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to read " + location(), e);
        }
    }

    public synchronized void addOrReplaceCredentials(UUID id, CredentialsType type, CredentialsModel credentials) throws IOException {
        Map<UUID, Entry> changed = new LinkedHashMap<>(entries());
        changed.put(id, new Entry(type, credentials));
        save(changed);
    }

    /**
     * Removes the credentials stored under the id; nothing happens when there are none.
     */
    public synchronized void removeCredentialModel(UUID id) throws IOException {
        Map<UUID, Entry> changed = new LinkedHashMap<>(entries());
        if (changed.remove(id) != null) {
            save(changed);
        }
    }

    private Map<UUID, Entry> entries() throws IOException {
        if (entries == null) {
            entries = fileService.exists(location())
                    ? objectMapper.readValue(fileService.readAllBytes(location()), new TypeReference<LinkedHashMap<UUID, Entry>>() {})
                    : new LinkedHashMap<>();
        }
        return entries;
    }

    private void save(Map<UUID, Entry> changed) throws IOException {
        fileService.write(location(), objectMapper.writeValueAsBytes(changed));
        entries = changed;
    }

    private Path location() {
        return configPath.resolve(MODEL_NAME);
    }

    /**
     * The credentials of one id with the kind of server they are for.
     */
    static class Entry {

        private final CredentialsType type;
        private final CredentialsModel credentials;

        @JsonCreator
        Entry(@JsonProperty("type") CredentialsType type, @JsonProperty("credentials") CredentialsModel credentials) {
            this.type = type;
            this.credentials = credentials;
        }

        public CredentialsType getType() {
            return type;
        }

        public CredentialsModel getCredentials() {
            return credentials;
        }
    }
}
