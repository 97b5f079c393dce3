/*
 * Registers the local copy options page through an Optional factory that is always present here.
 * The factory holds the page id and a title read from the string resources, and each createPanel
 * call builds a new title-only page around the given AsyncRequestService.
 */
package com.jalvelio.ui.options.pages.localcopy;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.folders.ChangeFileLocationEditor;
import com.jalvelio.ui.folders.WorkingFoldersModel;
import com.jalvelio.ui.options.AbstractOptionPageFactory;
import com.jalvelio.ui.options.AbstractOptionsPage;
import com.jalvelio.ui.options.OptionPageId;
import com.jalvelio.ui.options.OptionPanelFactory;
import com.jalvelio.ui.options.TitleOnlyOptionsPage;
import com.jalvelio.ui.options.models.AdvancedPageUiModel;
import com.jalvelio.ui.options.models.LocalCopyUiModel;
import com.jalvelio.ui.settings.UiSettingsTransaction;

import java.util.Optional;

/**
 * The local copy page. What it holds is not in this client, so it shows its title only.
 */
public class LocalCopyPage extends TitleOnlyOptionsPage {

    /**
     * Private, so a page exists only through the factory below.
     */
    private LocalCopyPage(AsyncRequestService asyncRequestService) {
        super(asyncRequestService);
    }

    public static Optional<OptionPanelFactory> getFactory(final AsyncRequestService asyncRequestService,
                                                          final StringResource strRes,
                                                          final WorkingFoldersModel workingFoldersModel,
                                                          final ChangeFileLocationEditor changeFileLocationEditor,
                                                          final UiSettingsTransaction settings,
                                                          final LocalCopyUiModel localCopyUiModel,
                                                          final AdvancedPageUiModel advancedPageUiModel) {
        // Optional.of never yields empty, so a caller always gets this page's factory; the title
        // is resolved here, once per getFactory call, and every panel from this factory shares it.
        return Optional.of(new AbstractOptionPageFactory(OptionPageId.LOCAL_COPY_PAGE, strRes.getString("ui.options.local.copy.page.title")) {
            @Override
            public AbstractOptionsPage createPanel() {
                // A fresh page per call; no page instance is cached or reused.
                return new LocalCopyPage(asyncRequestService);
            }
        });
    }
}
