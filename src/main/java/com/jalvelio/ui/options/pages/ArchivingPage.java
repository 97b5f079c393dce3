/*
 * Makes the archiving page through a factory whose createPanel builds a new page on each call,
 * with the id ARCHIVING_PAGE and a title read from the string resources; the page inherits steps
 * that load, save, check and enable nothing.
 */
package com.jalvelio.ui.options.pages;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.filechooser.FileChooserFactory;
import com.jalvelio.ui.options.AbstractOptionPageFactory;
import com.jalvelio.ui.options.AbstractOptionsPage;
import com.jalvelio.ui.options.OptionPageId;
import com.jalvelio.ui.options.OptionPanelFactory;
import com.jalvelio.ui.options.TitleOnlyOptionsPage;
import com.jalvelio.ui.options.models.ArchivingUiModel;

/**
 * The archiving page. What it holds is not in this client, so it shows its title only.
 */
public class ArchivingPage extends TitleOnlyOptionsPage {

    /**
     * Private, so only the factory below builds this page.
     */
    private ArchivingPage(AsyncRequestService asyncRequestService) {
        super(asyncRequestService);
    }

    public static OptionPanelFactory getFactory(final AsyncRequestService asyncRequestService,
                                                final StringResource strRes,
                                                final ArchivingUiModel archivingUiModel,
                                                final FileChooserFactory fileChooserFactory) {
        return new AbstractOptionPageFactory(OptionPageId.ARCHIVING_PAGE, strRes.getString("ui.options.archiving.page.title")) {
            @Override
            public AbstractOptionsPage createPanel() {
                // A new page for each call; the factory keeps no page of its own.
                return new ArchivingPage(asyncRequestService);
            }
        };
    }
}
