/*
 * Makes the logging page of the options dialog. getFactory returns a factory with the LOGGING_PAGE
 * id and a title from the string resources, and createPanel builds a new page from the request
 * service on each call. The page inherits load, save, validate and enable steps that do nothing,
 * so the dialog's OK writes nothing from it.
 */
package com.jalvelio.ui.options.pages;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.folders.ChangeFileLocationEditor;
import com.jalvelio.ui.folders.WorkingFoldersModel;
import com.jalvelio.ui.options.AbstractOptionPageFactory;
import com.jalvelio.ui.options.AbstractOptionsPage;
import com.jalvelio.ui.options.OptionPageId;
import com.jalvelio.ui.options.OptionPanelFactory;
import com.jalvelio.ui.options.TitleOnlyOptionsPage;
import com.jalvelio.ui.options.models.LoggingUIModel;
import com.jalvelio.ui.progress.GenericTaskProgressView;

/**
 * The logging page. What it holds is not in this client, so it shows its title only.
 */
public class LoggingPage extends TitleOnlyOptionsPage {

    /**
     * Private, so pages come only from createPanel.
     */
    private LoggingPage(AsyncRequestService asyncRequestService) {
        super(asyncRequestService);
    }

    public static OptionPanelFactory getFactory(final AsyncRequestService asyncRequestService,
                                                final GenericTaskProgressView.ControllerAttacher<Integer> logDeletionProgressControllerAttacher,
                                                final StringResource strRes,
                                                final WorkingFoldersModel workingFoldersModel,
                                                final ChangeFileLocationEditor changeFileLocationEditor,
                                                final LoggingUIModel loggingUIModel) {
        // The title string is looked up here, once per factory, not once per page.
        return new AbstractOptionPageFactory(OptionPageId.LOGGING_PAGE, strRes.getString("ui.options.logging.page.title")) {
            @Override
            public AbstractOptionsPage createPanel() {
                return new LoggingPage(asyncRequestService);
            }
        };
    }
}
