/*
 * Immutable holder for one VSS provider's id, type, name and version, filled from the provider
 * enumeration in Win32VssClient.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.vss.VssProvider;
import com.jalvelio.vsstypes.VssProviderType;

import java.util.UUID;

public class Win32VssProvider implements VssProvider {

	private final UUID id;
	private final VssProviderType type;
	private final String name;
	private final String version;

	/**
	 * No argument is checked; null values pass straight through to the getters.
	 */
	Win32VssProvider(UUID id, VssProviderType type, String name, String version) {

		this.id = id;
		this.type = type;
		this.name = name;
		this.version = version;
	}

	@Override
	public UUID getId() {
		return this.id;
	}

	public VssProviderType getType() {
		return this.type;
	}

	@Override
	public String getName() {
		return this.name;
	}

	public String getVersion() {
		return this.version;
	}
}
