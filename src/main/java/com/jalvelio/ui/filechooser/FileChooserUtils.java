package com.jalvelio.ui.filechooser;

import com.google.common.base.Strings;

import javax.swing.JFileChooser;

/**
 * Helpers for the file choosers of the UI.
 */
public final class FileChooserUtils {

    private FileChooserUtils() {
    }

    /**
     * Opens the chooser on the file of the path, in its folder; an empty path leaves the chooser as
     * it is.
     */
    public static void selectFile(JFileChooser chooser, String path) {
        if (Strings.isNullOrEmpty(path)) {
            return;
        }
        // The file object comes from the chooser's own view; with the proxy view an unknown path
        // still gives a placeholder, never null.
        chooser.setSelectedFile(chooser.getFileSystemView().createFileObject(path));
    }
}
