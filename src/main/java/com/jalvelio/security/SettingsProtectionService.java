/*
 * Encrypts and decrypts byte arrays under a text key, storing with each cipher text the nonce it
 * was made with. Encryption draws a fresh nonce from the shared SecureRandom and puts it first;
 * decryption reads it back from the first 12 bytes. Both derive the cipher the same way in cipher,
 * so only data written by getEncryptedData with the same key text decrypts.
 */
package com.jalvelio.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts settings data with a key text: AES-256 in GCM mode, its key the SHA-256 hash of the key
 * text. The encrypted data is a random 12-byte nonce followed by the cipher text and its 16-byte
 * tag, so it is at least 28 bytes long.
 */
public class SettingsProtectionService {

    private static final int NONCE_LENGTH = 12;
    /**
     * 128 bits, a 16-byte tag appended to the cipher text by GCM.
     */
    private static final int TAG_BITS = 128;

    private final SecureRandom secureRandom;

    public SettingsProtectionService(SecureRandom secureRandom) {
        this.secureRandom = secureRandom;
    }

    public byte[] getEncryptedData(String key, byte[] data) throws NoSuchAlgorithmException {
        byte[] nonce = new byte[NONCE_LENGTH];
        secureRandom.nextBytes(nonce);
        byte[] encrypted;
        try {
            // A missing algorithm is rethrown as is; any other security error becomes an unchecked
            // IllegalStateException.
            encrypted = cipher(Cipher.ENCRYPT_MODE, key, nonce).doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // For 5 bytes of data, encrypted is 21 bytes (5 plus the 16-byte tag), so result is 33
        // bytes with the nonce in bytes 0 to 11.
        byte[] result = Arrays.copyOf(nonce, NONCE_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, result, NONCE_LENGTH, encrypted.length);
        return result;
    }

    public byte[] getDecryptedData(String key, byte[] data) throws NoSuchAlgorithmException, CipherDecryptionException {
        try {
            // Data shorter than the nonce gives a negative length, which Cipher rejects with
            // IllegalArgumentException, caught below; a wrong key or changed byte fails the tag
            // check with AEADBadTagException, a GeneralSecurityException.
            return cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, NONCE_LENGTH))
                    .doFinal(data, NONCE_LENGTH, data.length - NONCE_LENGTH);
        } catch (NoSuchAlgorithmException e) {
            throw e;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CipherDecryptionException(e);
        }
    }

    private static Cipher cipher(int mode, String key, byte[] nonce) throws GeneralSecurityException {
        // SHA-256 always yields 32 bytes, so any key text, of any length, gives an AES-256 key.
        byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(TAG_BITS, nonce));
        return cipher;
    }
}
