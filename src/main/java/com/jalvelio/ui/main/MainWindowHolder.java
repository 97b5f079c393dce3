package com.jalvelio.ui.main;

import javax.swing.JFrame;

/**
 * Holds the main window once it is shown, for the dialogs that need it as their parent. It is made
 * before the context, whose beans exist before the window does.
 */
public class MainWindowHolder {

    /**
     * Volatile, so that a window set on one thread is seen by dialogs that read it on another.
     */
    private volatile JFrame mainWindow;

    /**
     * Null until the window is shown.
     */
    public JFrame getMainWindow() {
        return mainWindow;
    }

    public void setMainWindow(JFrame mainWindow) {
        this.mainWindow = mainWindow;
    }
}
