package com.jalvelio.cloud;

import com.jalvelio.settings.StringSetting;

/**
 * The settings that locate the storage platform. Addresses are base URLs such as
 * https://host:port; none is set by default.
 */
public final class StoragePlatform {

	/**
	 * The account server that answers the account's settings.
	 */
	public static final StringSetting ACCOUNT_SERVER_ADDRESS =
			new StringSetting("storage.platform.account.server.address", "");

	/**
	 * Comma-separated account servers tried in turn when the account server fails.
	 */
	public static final StringSetting SLAVE_ACCOUNT_SERVER_ADDRESS =
			new StringSetting("storage.platform.slave.account.server.address", "");

	/**
	 * The storage server, which also ends the remote-access tunnel.
	 */
	public static final StringSetting STORAGE_SERVER_ADDRESS =
			new StringSetting("storage.platform.storage.server.address", "");

	/**
	 * Only holds setting constants and is never instantiated.
	 */
	private StoragePlatform() {
	}
}
