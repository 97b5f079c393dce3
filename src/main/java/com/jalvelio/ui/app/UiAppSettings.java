package com.jalvelio.ui.app;

/**
 * The UI's own settings, kept apart from the service's; the UI keeps none of its own yet.
 */
public class UiAppSettings {
}
