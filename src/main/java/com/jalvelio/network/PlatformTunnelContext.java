/*
 * Mutable holder of the tunnel's settings. The client version and user agent are fixed at
 * construction. Credentials, server addresses, the local web server address, licensing and
 * remote-access values are filled in later by setters. PlatformTunnelDataProcessor reads the local
 * web server address when it is built. It reads the account id, remote access check and long
 * client version while validating requests.
 */
package com.jalvelio.network;

import com.jalvelio.cloud.AccountCredentials;
import com.jalvelio.cloud.ClientUserAgent;
import com.jalvelio.shared.web.WebServerAddress;

import java.net.URI;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class PlatformTunnelContext {

    private final String longClientVersion;
    private final ClientUserAgent userAgent;

    private AccountCredentials credentials;
    private String accountServerAddress;
    private URI storageServerURI;
    private boolean tunnelLicensed;
    private WebServerAddress localWebServerAddress;
    private RemoteAccessCheck remoteAccessCheck;
    private boolean restartRequired;
    private boolean tunnelDisabledBySS;
    private boolean proxyEnabled;

    PlatformTunnelContext(@Nonnull String longClientVersion, @Nonnull ClientUserAgent userAgent){
        this.longClientVersion = longClientVersion;
        this.userAgent = userAgent;
    }

    /**
     * True only when credentials exist with both an account id and an encryption key and both
     * server locations are set. Any missing piece yields false.
     */
    boolean isAccountConfigured() {
        return credentials != null
                && credentials.getAccountId() != null
                && credentials.getEncryptionKey() != null
                && accountServerAddress != null
                && storageServerURI != null;
    }

    @Nullable
    AccountCredentials getCredentials() {
        return credentials;
    }

    void setCredentials(@Nullable AccountCredentials credentials) {
        this.credentials = credentials;
    }

    @Nullable
    String getAccountId() {
        // Returns the UUID in string form, or null when there are no credentials or no id. The
        // processor compares this string exactly with the account name decoded from Basic
        // credentials.
        UUID accountId = null != credentials ? credentials.getAccountId() : null;
        return null != accountId ? accountId.toString() : null;
    }

    @Nullable
    String getEncryptionKey() {
        return null != credentials ? credentials.getEncryptionKey() : null;
    }

    @Nullable
    WebServerAddress getLocalWebServerAddress() {
        return localWebServerAddress;
    }

    void setLocalWebServerAddress(@Nullable WebServerAddress localWebServerAddress) {
        this.localWebServerAddress = localWebServerAddress;
    }

    /**
     * Running is inferred only from an address having been set; setting it to null reports the
     * server as stopped.
     */
    boolean isLocalWebServerRunning() {
        return localWebServerAddress != null;
    }

    @Nonnull
    ClientUserAgent getUserAgent() {
        return userAgent;
    }

    boolean isTunnelDisabled() {
        // Only the DENY_ALL access check counts as disabled. tunnelDisabledBySS and tunnelLicensed
        // are separate flags not consulted here.
        return remoteAccessCheck == RemoteAccessCheck.DENY_ALL;
    }

    boolean isTunnelLicensed() {
        return tunnelLicensed;
    }

    void setTunnelLicensed(boolean tunnelLicensed) {
        this.tunnelLicensed = tunnelLicensed;
    }

    public boolean isTunnelDisabledBySS() {
        return tunnelDisabledBySS;
    }

    public void setTunnelDisabledBySS(boolean tunnelDisabledBySS) {
        this.tunnelDisabledBySS = tunnelDisabledBySS;
    }

    @Nonnull
    RemoteAccessCheck getRemoteAccessCheck() {
        // The field has no default, so setRemoteAccessCheck must run before any request is
        // validated. The processor calls check on the value returned here.
        return remoteAccessCheck;
    }

    void setRemoteAccessCheck(@Nonnull RemoteAccessCheck remoteAccessCheck) {
        this.remoteAccessCheck = remoteAccessCheck;
    }

    @Nonnull String getLongClientVersion() {
        return this.longClientVersion;
    }

    @Nullable
    URI getStorageServerURI() {
        return storageServerURI;
    }

    void setStorageServerURI(@Nullable URI uri)  {
        this.storageServerURI = uri;
    }

    boolean isRestartRequired() {
        return restartRequired;
    }

    void setRestartRequired(boolean restart) {
        this.restartRequired = restart;
    }

    @Nullable
    String getAccountServerAddress() {
        return accountServerAddress;
    }

    void setAccountServerAddress(@Nullable String accountServerAddress) {
        this.accountServerAddress = accountServerAddress;
    }

    public void setProxyEnabled(boolean enabled) {
        this.proxyEnabled = enabled;
    }

    public boolean isProxyEnabled() {
        return proxyEnabled;
    }
}
