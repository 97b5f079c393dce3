/*
 * Builds KeyringConfig and CredentialsManager in a Spring context whose config directory is a
 * class-wide temp directory. Then it follows the keyring through creation on first start, a key
 * change that re-encrypts stored credentials, metadata backup and restore, falling back to
 * keyring.json.bak when keyring.json no longer decrypts, and a write that cannot complete. Both
 * tests share configDir, so whichever runs second sees the files the first left.
 */
package com.jalvelio.keyring;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jalvelio.common.CancellationToken;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.config.ConfigPath;
import com.jalvelio.common.databind.ObjectMapperFactory;
import com.jalvelio.common.file.FileService;
import com.jalvelio.common.meta.MetaDataItem;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.credentials.CredentialsManager;
import com.jalvelio.dto.credentials.CredentialsModel;
import com.jalvelio.dto.credentials.CredentialsType;
import com.jalvelio.dto.keyring.KeyModel;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrotro.meta.MetaDataUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The keyring as KeyringConfig gives it, in a context with the beans it takes from the service.
 */
class KeyringTest {

    @TempDir
    static Path configDir;

    @Configuration
    @Import({KeyringConfig.class, CredentialsManager.class})
    static class Service {
        @Bean
        ConfigPath configPath() {
            // ConfigPath is given as a lambda, so every call returns the temp directory.
            return () -> configDir;
        }

        @Bean
        FileService fileService() {
            return FileService.INSTANCE;
        }

        @Bean
        ObjectMapper objectMapper() {
            return new ObjectMapperFactory().createMapper();
        }

        @Bean
        StringResource stringResource() {
            return new StringResource();
        }

        @Bean
        TreePathFactory treePathFactory() {
            return new TreePathFactory(true);
        }

        @Bean
        MetaDataUtils metaDataUtils(FileService fileService, StringResource strRes, ConfigPath configPath) {
            return new MetaDataUtils(fileService, strRes, configPath);
        }
    }

    @Test
    void theFirstStartCreatesTheKeyringAChangedKeyReEncryptsTheCredentialsAndTheKeyringIsBackedUp() throws Exception {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Service.class)) {
            KeyringIO keyringIO = context.getBean(KeyringIO.class);
            // Creating the context creates the keyring. Its provider is local and its secret is 32
            // bytes once Base64-decoded.
            KeyModel created = keyringIO.getModel().get();
            assertEquals("local", created.getProvider());
            assertEquals(32, Base64.getDecoder().decode(created.getSecret()).length);
            // Read as ISO_8859_1, so any byte decodes. The secret's Base64 text must not appear in
            // the file.
            assertFalse(Files.readString(configDir.resolve("keyring.json"), StandardCharsets.ISO_8859_1).contains(created.getSecret()));

            UUID id = UUID.randomUUID();
            context.getBean(CredentialsManager.class).addOrReplaceCredentials(id, CredentialsType.ORACLE_RMAN, new CredentialsModel("sys", "secret"));
            Path credentials = configDir.resolve("credentials.json");
            byte[] stored = Files.readAllBytes(credentials);
            // The credentials file holds the password only in encrypted form.
            assertFalse(new String(stored, StandardCharsets.UTF_8).contains("secret"));

            KeyringWriter writer = context.getBean(KeyringWriter.class);
            // Writing the same key again leaves the credentials bytes unchanged.
            writer.writeSettingsKey(Base64.getDecoder().decode(created.getSecret()));
            assertArrayEquals(stored, Files.readAllBytes(credentials));
            byte[] changed = new byte[32];
            // A different 32-byte key replaces the secret, and the model reports its Base64 text.
            writer.writeSettingsKey(changed);
            String changedSecret = Base64.getEncoder().encodeToString(changed);
            assertEquals(changedSecret, keyringIO.getModel().get().getSecret());
            // A fresh manager reads the file under the new key and still recovers "secret", so the
            // credentials were re-encrypted rather than left under the old key.
            CredentialsManager reread = context.getAutowireCapableBeanFactory().createBean(CredentialsManager.class);
            assertEquals("secret", reread.getCredentialModel(id).get().getPassword());
            assertFalse(Files.readString(credentials).contains("secret"));

            KeyringService service = context.getBean(KeyringService.class);
            MetaDataItem backedUp = service.metaData(CancellationToken.DISABLED).get(0);
            assertEquals("keyring.json", backedUp.getPath().getName());
            // Both the file and its .bak copy are deleted, so only the restore can bring the
            // keyring back.
            Files.delete(configDir.resolve("keyring.json"));
            Files.delete(configDir.resolve("keyring.json.bak"));
            service.restoreMetaData(Map.of(backedUp.getPath(), backedUp.getContent()));
            assertArrayEquals(backedUp.getContent(), Files.readAllBytes(configDir.resolve("keyring.json")));
            assertEquals(changedSecret, keyringIO.getModel().get().getSecret());

            // A keyring changed on disk does not decrypt; the backup copy beside it is read instead.
            writer.writeSettingsKey(changed);
            byte[] keyring = Files.readAllBytes(configDir.resolve("keyring.json"));
            // Flips the lowest bit of the last byte, so the file no longer decrypts.
            keyring[keyring.length - 1] ^= 1;
            Files.write(configDir.resolve("keyring.json"), keyring);
            assertEquals(changedSecret, keyringIO.getModel().get().getSecret());
        }
    }

    @Test
    void aKeyThatCannotBeWrittenFailsTheWrite() throws Exception {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Service.class)) {
            Path backupCopy = configDir.resolve("keyring.json.bak");
            // Clears any file a previous run left, so the directory can be created at the backup
            // path.
            Files.deleteIfExists(backupCopy);
            // A directory where keyring.json.bak should be blocks writing the backup copy.
            Files.createDirectory(backupCopy);
            try {
                assertThrows(IllegalStateException.class, () -> context.getBean(KeyringWriter.class).writeSettingsKey(new byte[32]));
            } finally {
                // Removing the directory in finally keeps the shared configDir usable even if the
                // assert fails.
                Files.delete(backupCopy);
            }
        }
    }
}
