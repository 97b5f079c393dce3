package com.jalvelio.ui;

/**
 * Posted on the UI's event bus when the selections the UI shows no longer match the service's.
 */
public class InvalidateSelectionEvent {
}
