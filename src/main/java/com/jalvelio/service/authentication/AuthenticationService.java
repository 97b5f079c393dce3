/*
 * Wraps SettingsProtectionService with one settings key fixed at construction. Encrypt turns UTF-8
 * text into the Base64 of its encrypted bytes, and decrypt reverses both steps. A changed keyring
 * needs a new instance from AuthenticationServiceFactory.
 */
package com.jalvelio.service.authentication;

import com.jalvelio.security.CipherDecryptionException;
import com.jalvelio.security.SettingsProtectionService;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Encrypts the passwords kept in settings files with the settings key of the keyring, as Base64
 * text.
 */
public class AuthenticationService {

    private final SettingsProtectionService settingsProtectionService;
    private final String settingsKey;

    public AuthenticationService(SettingsProtectionService settingsProtectionService, String settingsKey) {
        this.settingsProtectionService = settingsProtectionService;
        this.settingsKey = settingsKey;
    }

    public String encrypt(String text) {
        try {
            return Base64.getEncoder().encodeToString(
                    settingsProtectionService.getEncryptedData(settingsKey, text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm is a fault of the runtime, not of the input, so it becomes
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @throws IllegalArgumentException when the text was not encrypted with the settings key
     */
    public String decrypt(String encrypted) {
        try {
            // Text that is not Base64 fails in decode with IllegalArgumentException before
            // decryption is tried, the same type as a wrong key.
            return new String(settingsProtectionService.getDecryptedData(settingsKey, Base64.getDecoder().decode(encrypted)),
                    StandardCharsets.UTF_8);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (CipherDecryptionException e) {
            // The cause is kept so the cipher's error stays visible.
            throw new IllegalArgumentException("The text was not encrypted with the settings key", e);
        }
    }
}
