package com.jalvelio.credentials;

import com.jalvelio.common.CredentialsService;
import com.jalvelio.common.config.ConfigPath;
import com.jalvelio.common.file.FileService;
import com.jalvelio.dto.credentials.CredentialsModel;
import com.jalvelio.dto.credentials.CredentialsType;
import com.jalvelio.keyring.KeyringIO;
import com.jalvelio.security.SettingsProtectionService;
import com.jalvelio.service.authentication.AuthenticationService;
import com.jalvelio.service.authentication.AuthenticationServiceFactory;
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
 * credentials.json in the config directory, their passwords encrypted with the keyring's settings
 * key. The file is read on first use; every change rewrites the whole file.
 */
@Component
public class CredentialsManager implements CredentialsService {

    private static final String MODEL_NAME = "credentials.json";

    private final ConfigPath configPath;
    private final FileService fileService;
    private final ObjectMapper objectMapper;
    private final SettingsProtectionService settingsProtectionService;
    private final AuthenticationServiceFactory authenticationServiceFactory;

    /**
     * Holds the decrypted entries and stays null until first use. It is replaced only after a save
     * has written the file, so a failed write leaves it unchanged. The file is never read again
     * once loaded.
     */
    private Map<UUID, Entry> entries;

    @Autowired
    public CredentialsManager(ConfigPath configPath, FileService fileService, ObjectMapper objectMapper, KeyringIO keyringIO,
                              SettingsProtectionService settingsProtectionService) {
        this.configPath = configPath;
        this.fileService = fileService;
        this.objectMapper = objectMapper;
        this.settingsProtectionService = settingsProtectionService;
        this.authenticationServiceFactory = new AuthenticationServiceFactory(keyringIO, settingsProtectionService);
    }

    /**
     * The credentials stored under the id, empty when there are none.
     *
     * @throws UncheckedIOException when the credentials file cannot be read or parsed
     * @throws IllegalArgumentException when a stored password was not encrypted with the settings key
     */
    public synchronized Optional<CredentialsModel> getCredentialModel(UUID id) {
        try {
            return Optional.ofNullable(entries().get(id)).map(Entry::getCredentials);
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to read " + location(), e);
        }
    }

    /**
     * The password must be plain text, since save encrypts every entry. The change is made on a
     * copy so the cache changes only after the write. A replaced id keeps its place in the order.
     */
    public synchronized void addOrReplaceCredentials(UUID id, CredentialsType type, CredentialsModel credentials) throws IOException {
        Map<UUID, Entry> changed = new LinkedHashMap<>(entries());
        changed.put(id, new Entry(type, credentials));
        save(changed, authenticationServiceFactory.create());
    }

    /**
     * Removes the credentials stored under the id; nothing happens when there are none.
     */
    public synchronized void removeCredentialModel(UUID id) throws IOException {
        Map<UUID, Entry> changed = new LinkedHashMap<>(entries());
        // Saving only on a real removal means an unknown id neither rewrites nor creates the file.
        if (changed.remove(id) != null) {
            save(changed, authenticationServiceFactory.create());
        }
    }

    /**
     * Rewrites the stored passwords from the old settings key to the new one; called while the
     * keyring still holds the old key.
     */
    @Override
    public synchronized void reEncryptCredentials(String oldKey, String newKey) {
        try {
            // Without a file there is nothing to re-encrypt and the cache is left as it is.
            // Otherwise the cache becomes the entries decrypted with the old key.
            if (fileService.exists(location())) {
                save(read(new AuthenticationService(settingsProtectionService, oldKey)),
                        new AuthenticationService(settingsProtectionService, newKey));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to re-encrypt " + location(), e);
        }
    }

    private Map<UUID, Entry> entries() throws IOException {
        if (entries == null) {
            // A missing file counts as no credentials; the first save creates it.
            entries = fileService.exists(location()) ? read(authenticationServiceFactory.create()) : new LinkedHashMap<>();
        }
        return entries;
    }

    private Map<UUID, Entry> read(AuthenticationService authenticationService) throws IOException {
        // A LinkedHashMap keeps the entries in the file's order.
        Map<UUID, Entry> stored = objectMapper.readValue(fileService.readAllBytes(location()), new TypeReference<LinkedHashMap<UUID, Entry>>() {});
        // Every password is decrypted in place; one that fails to decrypt fails the whole read.
        stored.replaceAll((id, entry) -> entry.withPassword(authenticationService.decrypt(entry.getCredentials().getPassword())));
        return stored;
    }

    private void save(Map<UUID, Entry> changed, AuthenticationService authenticationService) throws IOException {
        // Encrypting a copy leaves plain passwords in the map that becomes the cache.
        Map<UUID, Entry> stored = new LinkedHashMap<>(changed);
        stored.replaceAll((id, entry) -> entry.withPassword(authenticationService.encrypt(entry.getCredentials().getPassword())));
        fileService.write(location(), objectMapper.writeValueAsBytes(stored));
        // This runs only after the write returns.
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

        /**
         * These property names are the keys in credentials.json; renaming them stops existing
         * files from reading.
         */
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

        /**
         * Builds a new entry from the type, the username and this password; this entry is left
         * unchanged.
         */
        Entry withPassword(String password) {
            return new Entry(type, new CredentialsModel(credentials.getUsername(), password));
        }
    }
}
