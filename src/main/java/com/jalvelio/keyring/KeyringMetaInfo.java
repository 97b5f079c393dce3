/*
 * Constants shared by the keyring classes: file name and provider tag.
 */
package com.jalvelio.keyring;

public interface KeyringMetaInfo {
    String MODEL_NAME = "keyring.json";
    String SETTINGS_KEY_PROVIDER = "local";
}
