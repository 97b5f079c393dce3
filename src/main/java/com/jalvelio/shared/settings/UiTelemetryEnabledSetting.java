package com.jalvelio.shared.settings;

/**
 * The UI's telemetry setting, a bean of the UI's context; nothing in the UI reads it yet.
 */
public class UiTelemetryEnabledSetting {
}
