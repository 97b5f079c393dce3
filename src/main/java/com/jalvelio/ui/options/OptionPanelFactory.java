package com.jalvelio.ui.options;

/**
 * Makes one page of the options dialog.
 */
public interface OptionPanelFactory {

    /**
     * Named in the log when making the page fails.
     */
    OptionPageId getId();

    /**
     * The page's title in the dialog's list of pages.
     */
    String getTitle();

    /**
     * A new page; called on the event dispatch thread.
     */
    AbstractOptionsPage createPanel() throws Exception;
}
