/*
 * Fixed list of VSS providers with lookup by id, built by Win32VssClient.getProviderModel.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.vss.VssProvider;
import com.jalvelio.vss.VssProviderModel;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

public class Win32VssProviderModel implements VssProviderModel {

	private final ImmutableList<VssProvider> providers;

	Win32VssProviderModel(ImmutableList<VssProvider> providers) {
		this.providers = providers;
	}

	/**
	 * Linear scan that returns the first provider whose id equals providerId; a null id or no
	 * match gives an empty Optional.
	 */
	@Override
	public Optional<VssProvider> findById(UUID providerId) {

		if (providerId == null) {
			return Optional.empty();
		}

		return this.providers.stream()
				.filter(p -> providerId.equals(p.getId()))
				.findFirst();
	}

	/**
	 * Returns the stored immutable list itself, so callers cannot modify it.
	 */
	@Override
	public Collection<VssProvider> getProviders() {
		return this.providers;
	}

	@Override
	public boolean isSupported() {
		return true;
	}
}
