package com.jalvelio.ui.files;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Hands links and files to the desktop of the UI's machine.
 */
@Component
public class FilesUiDesktopUtilities {

    private static final Logger LOGGER = LoggerFactory.getLogger(FilesUiDesktopUtilities.class);

    /**
     * Opens the link in the default browser; where the desktop has none, the failure is logged.
     */
    public void openInBrowser(URI uri) {
        // Checked first because Desktop.getDesktop throws where the platform has no desktop
        // support.
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            LOGGER.error("No browser to open {}", uri);
            return;
        }
        try {
            Desktop.getDesktop().browse(uri);
        } catch (IOException e) {
            // An I/O failure of the browser launch is logged, not rethrown.
            LOGGER.error("Could not open {}", uri, e);
        }
    }
}
