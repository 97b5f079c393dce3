package com.talrotro.volsnap.config.conversion;

/**
 * Converts a provider's stored configuration model from one version to the next.
 *
 * @param <M> the root of the provider's stored models
 */
public interface StoredModelVersionConverter<M> {
}
