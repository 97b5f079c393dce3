package com.jalvelio.cloud;

import java.util.UUID;

/**
 * What the client signs in to the storage platform with: the account id and the account's
 * encryption key.
 */
public class AccountCredentials {

	private final UUID accountId;
	/**
	 * Kept as given, as a String, for the object's whole life.
	 */
	private final String encryptionKey;

	public AccountCredentials(UUID accountId, String encryptionKey) {
		this.accountId = accountId;
		this.encryptionKey = encryptionKey;
	}

	public UUID getAccountId() {
		return accountId;
	}

	public String getEncryptionKey() {
		return encryptionKey;
	}
}
