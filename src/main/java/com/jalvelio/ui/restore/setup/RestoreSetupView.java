package com.jalvelio.ui.restore.setup;

/**
 * The restore setup dialog as its controller drives it.
 */
interface RestoreSetupView {

    /**
     * Fills the dialog from the model and keeps the model for save.
     */
    void bind(RestoreSetupModel model);

    void display();

    void close();

    /**
     * Writes what the user chose into the bound model.
     */
    void save();

    void setRestoreEnabled(boolean enabled);

    /**
     * Reads the live choice, which may differ from the bound model until save.
     */
    boolean isOriginalTargetSelected();

    String getRestorePath();

    void error(String message);
}
