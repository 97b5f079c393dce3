package com.jalvelio.service.authentication;

import com.jalvelio.dto.keyring.KeyModel;
import com.jalvelio.keyring.KeyringIO;
import com.jalvelio.security.SettingsProtectionService;

/**
 * Makes an AuthenticationService with the settings key the keyring holds at the time.
 */
public class AuthenticationServiceFactory {

    private final KeyringIO keyringIO;
    private final SettingsProtectionService settingsProtectionService;

    public AuthenticationServiceFactory(KeyringIO keyringIO, SettingsProtectionService settingsProtectionService) {
        this.keyringIO = keyringIO;
        this.settingsProtectionService = settingsProtectionService;
    }

    /**
     * @throws IllegalStateException when there is no readable keyring
     */
    public AuthenticationService create() {
        // The key is read from the keyring on each call, and the service keeps that string. A
        // service made before the key changes keeps the old key.
        String settingsKey = keyringIO.getModel().map(KeyModel::getSecret)
                .orElseThrow(() -> new IllegalStateException("No settings key in the keyring"));
        return new AuthenticationService(settingsProtectionService, settingsKey);
    }
}
