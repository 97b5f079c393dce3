package com.jalvelio.ui.options;

import com.jalvelio.ui.AsyncRequestService;

/**
 * A page of the options dialog whose content is not in this client: it shows its title only, and
 * loads, writes and checks nothing.
 */
public abstract class TitleOnlyOptionsPage extends AbstractOptionsPage {

    protected TitleOnlyOptionsPage(AsyncRequestService asyncRequestService) {
        super(asyncRequestService);
    }

    /**
     * All four hooks are empty. The page has no controls, so there is nothing to copy, check, load
     * or enable.
     */
    @Override
    protected void saveContentsToUiModel() {
    }

    @Override
    protected void validateUiModel() {
    }

    @Override
    public void load() {
    }

    @Override
    public void enableControls() {
    }
}
