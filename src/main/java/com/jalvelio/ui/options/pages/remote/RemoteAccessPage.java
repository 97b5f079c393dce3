/*
 * Registers the remote access options page: getFactory wraps a factory in an always-present
 * Optional. The factory is keyed by REMOTE_ACCESS_PAGE with a title read from the string
 * resources, and each createPanel call builds a new title-only page holding the shared
 * AsyncRequestService.
 */
package com.jalvelio.ui.options.pages.remote;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.model.UiStyles;
import com.jalvelio.ui.options.AbstractOptionPageFactory;
import com.jalvelio.ui.options.AbstractOptionsPage;
import com.jalvelio.ui.options.OptionPageId;
import com.jalvelio.ui.options.OptionPanelFactory;
import com.jalvelio.ui.options.TitleOnlyOptionsPage;
import com.jalvelio.ui.options.models.RemoteAccessUiModel;
import com.google.common.eventbus.EventBus;

import java.util.Optional;

/**
 * The remote access page. What it holds is not in this client, so it shows its title only.
 */
public class RemoteAccessPage extends TitleOnlyOptionsPage {

    /**
     * Private, so the factory is the only way to build the page.
     */
    private RemoteAccessPage(AsyncRequestService asyncRequestService) {
        super(asyncRequestService);
    }

    public static Optional<OptionPanelFactory> getFactory(final AsyncRequestService asyncRequestService,
                                                          final StringResource strRes,
                                                          final RemoteAccessUiModel remoteAccessUiModel,
                                                          final UiStyles uiStyles,
                                                          final UiImages uiImages,
                                                          final EventBus eventBus,
                                                          final RemoteAccessPasswordContentViewFactory remoteAccessPasswordContentViewFactory) {
        // The title string is resolved once here, so all panels from this factory show the same
        // text.
        return Optional.of(new AbstractOptionPageFactory(OptionPageId.REMOTE_ACCESS_PAGE, strRes.getString("ui.options.remote.access.page.title")) {
            @Override
            public AbstractOptionsPage createPanel() {
                // Each call returns a new instance, so opening the page twice gives two separate
                // panels.
                return new RemoteAccessPage(asyncRequestService);
            }
        });
    }
}
