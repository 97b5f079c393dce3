package com.talrotro.telemetry;

/**
 * The account's Application Insights telemetry settings.
 */
public class ApplicationInsightsSettings {
}
