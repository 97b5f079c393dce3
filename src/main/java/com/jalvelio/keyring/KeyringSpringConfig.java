package com.jalvelio.keyring;

import com.jalvelio.common.CredentialsService;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.config.ConfigPath;
import com.jalvelio.common.file.FileService;
import com.jalvelio.security.SettingsProtectionService;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.security.SecureRandom;
import java.util.stream.Collectors;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The keyring's beans. The service's first start creates keyring.json with a new random settings
 * key.
 */
@Configuration
public class KeyringSpringConfig {

    @Bean
    SettingsProtectionService settingsProtectionService() {
        return new SettingsProtectionService(new SecureRandom());
    }

    @Bean
    KeyringIO keyringIO(ConfigPath configPath, FileService fileService, ObjectMapper objectMapper, StringResource strRes,
                        SettingsProtectionService settingsProtectionService) {
        // KeyringIO looks up this name under the config directory first and then against the
        // working directory.
        return new KeyringIO(configPath, fileService, objectMapper, KeyringMetaInfo.MODEL_NAME, strRes, settingsProtectionService);
    }

    @Bean
    KeyringGenerator keyringGenerator() {
        return new KeyringGenerator(new SecureRandom());
    }

    /**
     * Writes a new settings key when there is no readable keyring.
     */
    @Bean
    KeyringWriter keyringWriter(KeyringIO keyringIO, KeyringGenerator keyringGenerator, ObjectProvider<CredentialsService> credentialsServices) {
        // Credential services are collected in provider order before the keyring is checked.
        KeyringWriter keyringWriter = new KeyringWriterImpl(keyringIO, credentialsServices.orderedStream().collect(Collectors.toList()));
        // This runs while the bean is built, so a missing or unreadable keyring is replaced at
        // startup, before any bean that takes the KeyringWriter can use it.
        if (!keyringIO.getModel().isPresent()) {
            // With no keyring there are no credentials to re-encrypt: the new key is written as it is.
            keyringIO.writeModel(keyringGenerator.defaultKey());
        }
        return keyringWriter;
    }
}
