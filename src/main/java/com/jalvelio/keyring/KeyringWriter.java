/*
 * Contract for persisting a settings key; EMPTY silently discards it.
 */
package com.jalvelio.keyring;

public interface KeyringWriter {
    KeyringWriter EMPTY = settingsKey -> {

    };

    void writeSettingsKey(byte[] settingsKey);
}
