package com.jalvelio.ui.app;

/**
 * Stores the UI's own settings; the UI keeps none of its own yet.
 */
public class UiAppSettingsPersistence {
}
