/*
 * Carries an account's previous and current state: account id, encryption key, account server
 * address, integer licences and optional telemetry settings. The constructor takes all ten values,
 * old then new, into final fields, and each getter returns the stored reference as it is. Nothing
 * is checked here, so nulls, empty sets or identical old and new values pass through unchanged.
 */
package com.jalvelio.common;

import com.talrotro.telemetry.ApplicationInsightsSettings;

import java.util.Optional;
import java.util.Set;

public class AccountChangedEvent {

    /**
     * Each old field has a new field below with the same type, and getters come in matching pairs.
     */
    private final String oldAccountId;
    private final String oldEncryptionKey;
    private final String oldAccountServerAddress;
    private final Set<Integer> oldLicenses;
    /**
     * An empty Optional means no telemetry settings on that side.
     */
    private final Optional<ApplicationInsightsSettings> oldAppInsightsSettings;

    private final String newAccountId;
    private final String newEncryptionKey;
    private final String newAccountServerAddress;
    private final Set<Integer> newLicenses;
    private final Optional<ApplicationInsightsSettings> newAppInsightsSettings;

    /**
     * Five parameters are Strings, so swapping two of them, such as an id and a server address,
     * still compiles.
     */
    public AccountChangedEvent(
            String oldAccountId,
            String oldEncryptionKey,
            String oldAccountServerAddress,
            Set<Integer> oldLicenses,
            Optional<ApplicationInsightsSettings> oldAppInsightsSettings,
            String newAccountId,
            String newEncryptionKey,
            String newAccountServerAddress,
            Set<Integer> newLicenses,
            Optional<ApplicationInsightsSettings> newAppInsightsSettings) {
        this.oldAccountId = oldAccountId;
        this.oldEncryptionKey = oldEncryptionKey;
        this.oldAccountServerAddress = oldAccountServerAddress;
        this.oldLicenses = oldLicenses;
        this.oldAppInsightsSettings = oldAppInsightsSettings;
        this.newAccountId = newAccountId;
        this.newEncryptionKey = newEncryptionKey;
        this.newAccountServerAddress = newAccountServerAddress;
        this.newLicenses = newLicenses;
        this.newAppInsightsSettings = newAppInsightsSettings;
    }

    public String getOldAccountId() {
        return oldAccountId;
    }

    public String getOldEncryptionKey() {
        return oldEncryptionKey;
    }

    public String getOldAccountServerAddress() {
        return oldAccountServerAddress;
    }

    public Set<Integer> getOldLicenses() {
        return oldLicenses;
    }

    public String getNewAccountId() {
        return newAccountId;
    }

    public String getNewEncryptionKey() {
        return newEncryptionKey;
    }

    public String getNewAccountServerAddress() {
        return newAccountServerAddress;
    }

    public Set<Integer> getNewLicenses() {
        return newLicenses;
    }

    public Optional<ApplicationInsightsSettings> getOldAppInsightsSettings() {
        return oldAppInsightsSettings;
    }

    public Optional<ApplicationInsightsSettings> getNewAppInsightsSettings() {
        return newAppInsightsSettings;
    }
}
