/*
 * The getters read the Provider registered under the handle, such as HOST_PROVIDER, not a provider
 * installed with VSS.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.vsstypes.VssProviderType;

import java.util.UUID;

/**
 * Stand-in for the provider properties (VSS_PROVIDER_PROP) that a provider query hands out. The
 * stand-in host has one provider, the software provider that copies volume folders.
 */
public class VssProviderProperties implements AutoCloseable {

    static final class Provider {
        final UUID id;
        final VssProviderType type;
        final String name;
        final String version;

        Provider(UUID id, VssProviderType type, String name, String version) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.version = version;
        }
    }

    static final Provider HOST_PROVIDER = new Provider(UUID.fromString("6c5a1f0e-2f4b-4d0e-9a57-3a2c1e8b7d41"),
        VssProviderType.VSS_PROV_SOFTWARE, "Folder copy shadow copy provider", "1.0");

    private final long handle;
    private final Provider provider;

    public VssProviderProperties(long handle) {
        this.handle = handle;
        this.provider = Win32Services.lookup(handle);
    }

    public UUID getProviderId() {
        return provider.id;
    }

    public VssProviderType getProviderType() {
        return provider.type;
    }

    public String getProviderName() {
        return provider.name;
    }

    public String getProviderVersion() {
        return provider.version;
    }

    @Override
    public void close() {
        Win32Services.INSTANCE.releaseComObject(handle);
    }
}
