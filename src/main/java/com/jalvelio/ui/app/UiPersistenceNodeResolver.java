package com.jalvelio.ui.app;

/**
 * Finds where the UI's own settings are stored; the UI keeps none of its own yet.
 */
public class UiPersistenceNodeResolver {
}
