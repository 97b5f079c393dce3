package com.jalvelio.ui;

import com.microsoft.applicationinsights.TelemetryClient;
import com.talrotro.telemetry.TelemetryOperations;

import org.springframework.stereotype.Component;

/**
 * The UI's telemetry: events go to Application Insights, whose client sends nothing while it has
 * no instrumentation key.
 */
@Component
public class UiTelemetryOperations implements TelemetryOperations {

    /**
     * One client per instance, created with the bean.
     */
    private final TelemetryClient client = new TelemetryClient();

    @Override
    public void trackEvent(String name) {
        // Sends only the event name, with no properties or measurements.
        client.trackEvent(name);
    }
}
