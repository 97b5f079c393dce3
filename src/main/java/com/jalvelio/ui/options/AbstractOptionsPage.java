package com.jalvelio.ui.options;

import com.jalvelio.ui.AsyncRequestService;

import javax.swing.JPanel;

/**
 * A page of the options dialog. The dialog loads it when it opens, and on OK has every page write
 * its controls into its models and check them before the settings are saved.
 */
public abstract class AbstractOptionsPage extends JPanel {

    /**
     * Runs the page's service calls off the event dispatch thread.
     */
    protected final AsyncRequestService asyncRequestService;

    /**
     * The dialog calls load and then enableControls right after making the page. On OK it calls
     * saveContentsToUiModel and then validateUiModel, page by page in list order.
     */
    public AbstractOptionsPage(AsyncRequestService asyncRequestService) {
        this.asyncRequestService = asyncRequestService;
    }

    /**
     * Writes the page's controls into its models.
     */
    protected abstract void saveContentsToUiModel();

    /**
     * Throws when the models hold what cannot be saved; the message tells the user why.
     */
    protected abstract void validateUiModel() throws Exception;

    /**
     * Fills the controls from the models.
     */
    public abstract void load();

    /**
     * Enables the controls once the page is loaded.
     */
    public abstract void enableControls();
}
