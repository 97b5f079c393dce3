/*
 * Re-encrypts credentials, given the old key first and the new key second.
 */
package com.jalvelio.common;

public interface CredentialsService {

    void reEncryptCredentials(String oldKey, String newKey);

}
