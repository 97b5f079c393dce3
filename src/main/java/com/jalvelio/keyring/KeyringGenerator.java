/*
 * Creates the default settings key: random key bytes from SecureKey.createRandom, driven by the
 * injected SecureRandom, are Base64-encoded and wrapped in a KeyModel with the local provider.
 */
package com.jalvelio.keyring;

import com.jalvelio.dto.keyring.KeyModel;
import com.jalvelio.security.SecureKey;

import java.security.SecureRandom;
import java.util.Base64;

public class KeyringGenerator {
    private final SecureRandom secureRandom;

    public KeyringGenerator(SecureRandom secureRandom) {
        this.secureRandom = secureRandom;
    }

    public KeyModel defaultKey() {
        // Encoding to Base64 lets the binary key be held as the string secret of KeyModel.
        String settingKeySecret = Base64.getEncoder().encodeToString(SecureKey.createRandom(secureRandom).getKey());
        return new KeyModel(KeyringMetaInfo.SETTINGS_KEY_PROVIDER, settingKeySecret);
    }
}
