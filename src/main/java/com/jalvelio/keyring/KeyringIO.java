package com.jalvelio.keyring;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.config.ConfigPath;
import com.jalvelio.common.file.FileService;
import com.jalvelio.dto.keyring.KeyModel;
import com.jalvelio.security.CipherDecryptionException;
import com.jalvelio.security.SettingsProtectionService;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.util.Optional;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keyring handling service
 * Responsibility:
 * <ul>
 *     <li>store & retrieve the key used to encrypt the settings</li>
 *     <li>access the keyring store</li>
 *     <li>fall back to the backup copy when the keyring store cannot be read or decrypted</li>
 * </ul>
 *
 * Concurrency:
 * Access to the keyring store is synchronized via {@code synchronized}
 */
public class KeyringIO {

    private static final Logger LOGGER = LoggerFactory.getLogger(KeyringIO.class);

    private final String key = "<keyring-protection-key>";
    private final ConfigPath configPath;
    private final FileService fileService;
    private final ObjectMapper objectMapper;
    private final String modelName;
    private final StringResource strRes;
    private final SettingsProtectionService settingsProtectionService;
    /**
     * Reads with fewer than 28 bytes are rejected as invalid, so a truncated or empty keyring file
     * counts as unreadable.
     */
    private final Predicate<byte[]> checkLength = data -> data.length >= 28;

    public KeyringIO(ConfigPath configPath, FileService fileService, ObjectMapper objectMapper, String modelName, StringResource strRes, SettingsProtectionService settingsProtectionService) {
        this.configPath = configPath;
        this.fileService = fileService;
        this.objectMapper = objectMapper;
        this.modelName = modelName;
        this.strRes = strRes;
        this.settingsProtectionService = settingsProtectionService;
    }

    /**
     * Prefers the keyring under the config directory and falls back to the bare model name, which
     * resolves against the working directory, when that file does not exist.
     */
    private Path getKeyringPath() {
        Path keyringPath = configPath.resolve(modelName);
        if (Files.exists(keyringPath)) {
            return keyringPath;
        }
        return Paths.get(modelName);
    }

    /**
     * Returns empty when nothing can be read, decrypted or mapped; callers cannot tell these cases
     * apart.
     */
    public synchronized Optional<KeyModel> getModel() {
        try {
            return getDecryptedBytes().flatMap(this::getKeyModel);
        } catch (NoSuchAlgorithmException | CipherDecryptionException ex) {
            LOGGER.error(strRes.format("json.failed.decrypt.0", modelName), ex);
            return Optional.empty();
        }
    }

    public Optional<KeyModel> getKeyModel(byte[] bytes) {
        try {
            return Optional.of(objectMapper.readValue(bytes, KeyModel.class));
        } catch (IOException ex) {
            LOGGER.error(strRes.format("json.failed.map.0", modelName), ex);
            return Optional.empty();
        }
    }

    /**
     * The keyring is always written under the config directory, whichever location it was read
     * from.
     */
    public synchronized void writeModel(KeyModel model) {
        final Path keyringPath = configPath.resolve(modelName);
        try {
            // The existing file is deleted before the new bytes are written, so a failure after
            // this point leaves only what writeCopy produced.
            fileService.deleteIfExists(keyringPath);
            byte[] bytes = objectMapper.writeValueAsBytes(model);
            bytes = settingsProtectionService.getEncryptedData(key, bytes);
            fileService.writeCopy(keyringPath, bytes);

            // remove the copy at the old location if it is not the file just written.
            try {
                final Path oldPath = Paths.get(modelName);

                // Canonical paths are compared so that a working directory equal to the config
                // directory does not delete the file just written.
                if (!keyringPath.toFile().getCanonicalPath().contentEquals(oldPath.toFile().getCanonicalPath())) {
                    fileService.deleteIfExists(oldPath);
                }
            } catch (IOException e) {
                // do nothing...this is just basic cleanup.
            }
        } catch (IOException | NoSuchAlgorithmException ex) {
            // Write failures are logged and thrown, so the caller does not take the key as
            // persisted.
            String message = strRes.format("json.failed.create.0", modelName);
            LOGGER.error(message, ex);
            throw new IllegalStateException(message, ex);
        }
    }

    /**
     * If the primary bytes fail to decrypt, the backup is tried once; a backup that also fails to
     * decrypt throws to getModel.
     */
    private synchronized Optional<byte[]> getDecryptedBytes() throws NoSuchAlgorithmException, CipherDecryptionException {
        Optional<byte[]> enc = getEncryptedBytes();
        if (enc.isPresent()) {
            try {
                return Optional.of(settingsProtectionService.getDecryptedData(key, enc.get()));
            } catch (CipherDecryptionException ex) {
                enc = getEncryptedBackupBytes();
                if (enc.isPresent()) {
                    return Optional.of(settingsProtectionService.getDecryptedData(key, enc.get()));
                } else {
                    return enc;
                }
            }
        } else {
            // No readable primary file means the backup is not consulted here;
            // readAllBytesWithBackup is relied on for that case.
            return enc;
        }
    }

    /**
     * Read bytes with backup file handling in case of I/O write failure(s)
     *
     * @return optionally the raw encrypted bytes read from file system.
     */
    synchronized Optional<byte[]> getEncryptedBytes() {
        Path keyringPath = getKeyringPath();
        try {
            return fileService.readAllBytesWithBackup(keyringPath, checkLength, strRes);
        } catch (IOException ex) {
            LOGGER.error(strRes.format("json.failed.bytes.0", modelName), ex);
            return Optional.empty();
        }
    }

    /**
     * Read errors on the backup are treated as no backup and are not logged.
     */
    private synchronized Optional<byte[]> getEncryptedBackupBytes() {
        Path keyringPath = getKeyringPath();
        try {
            return fileService.readAllBackupBytes(keyringPath, checkLength, strRes);
        } catch (IOException ex) {
            return Optional.empty();
        }
    }
}
