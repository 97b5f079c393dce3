package com.jalvelio.ui.dialog;

import java.awt.Component;

/**
 * What a {@link UiDialog} shows, and what its OK does.
 */
public interface UiDialogContentView {

    String getTitle();

    /**
     * Placed in the centre, above the buttons.
     */
    Component getUI();

    /**
     * The dialog's OK; the dialog closes when this answers true.
     */
    boolean commit();
}
