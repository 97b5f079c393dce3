/*
 * Stores a new settings key in the keyring. The raw key is Base64-encoded and compared with the
 * secret currently on disk. If they differ, each CredentialsService re-encrypts its credentials
 * from the old secret to the new one, and only then is the model overwritten.
 */
package com.jalvelio.keyring;

import com.jalvelio.common.CredentialsService;
import com.jalvelio.dto.keyring.KeyModel;

import java.util.Base64;
import java.util.List;
import java.util.Optional;

public class KeyringWriterImpl implements KeyringWriter {
    private final List<CredentialsService> services;
    private final KeyringIO keyringIO;

    public KeyringWriterImpl(KeyringIO keyringIO, List<CredentialsService> services) {
        this.keyringIO = keyringIO;
        this.services = services;
    }

    @Override
    public void writeSettingsKey(byte[] settingsKey) {
        String key = Base64.getEncoder().encodeToString(settingsKey);

        // When no model can be read or decrypted, no re-encryption is attempted and the new key is
        // simply written.
        Optional<KeyModel> modelDisk = keyringIO.getModel();
        if(modelDisk.isPresent()){
            String secret = modelDisk.get().getSecret();
            if (!secret.equals(key)) {
                // the key changed, so re-encrypt the stored credentials with the new one
                services.forEach(e -> e.reEncryptCredentials(secret, key));
            }
        }

        keyringIO.writeModel(new KeyModel(KeyringMetaInfo.SETTINGS_KEY_PROVIDER, key));
    }
}
