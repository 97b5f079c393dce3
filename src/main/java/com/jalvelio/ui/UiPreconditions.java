package com.jalvelio.ui;

import javax.swing.SwingUtilities;

/**
 * Checks that code runs on the thread it must: Swing components on the event dispatch thread,
 * blocking calls such as REST requests off it.
 */
public class UiPreconditions {

    public void checkUiThread() {
        // Throws rather than logs, so a Swing call from a worker thread fails at once.
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("Must run on the event dispatch thread");
        }
    }

    public void checkBackgroundThread() {
        // Guards blocking work such as REST requests, which would freeze the UI on the event
        // dispatch thread.
        if (SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("Must not run on the event dispatch thread");
        }
    }
}
