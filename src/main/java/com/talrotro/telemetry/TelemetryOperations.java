package com.talrotro.telemetry;

/**
 * Tracks what the user does, as named events.
 */
public interface TelemetryOperations {

    /**
     * The name is all that is passed; no properties or measurements go with it.
     */
    void trackEvent(String name);
}
