package com.jalvelio.ui.filechooser;

import javax.swing.JFileChooser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Makes the file choosers of the UI. They browse the file system of the service's machine, not
 * the UI's, through the service's "browse" calls.
 */
@Component
public class FileChooserFactory {

    private final ProxyFileSystemView fileSystemView;

    /**
     * Takes the primary file system view, which keeps the event thread dispatching while it waits
     * for the service.
     */
    @Autowired
    public FileChooserFactory(ProxyFileSystemView fileSystemView) {
        this.fileSystemView = fileSystemView;
    }

    /**
     * Each call makes a new chooser; its first directory comes from the view's default directory,
     * which is a REST call.
     */
    public JFileChooser createFileChooser() {
        // All choosers share one view, and so one parent cache.
        return new JFileChooser(fileSystemView);
    }
}
