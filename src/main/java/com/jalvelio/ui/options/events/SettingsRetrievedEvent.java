package com.jalvelio.ui.options.events;

/**
 * Posted on the UI's event bus when the settings have been read anew from the service.
 */
public class SettingsRetrievedEvent {
}
