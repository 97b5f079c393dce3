/*
 * Gives the options dialog a factory for the advanced communications page. getFactory fixes the
 * page's id and its title, and the dialog calls createPanel whenever it needs a page. The page
 * keeps only the request service, which it hands to its base class. Its load, save, validate and
 * enable steps are all inherited as empty, so opening the page or pressing OK leaves the settings
 * transaction as it was.
 */
package com.jalvelio.ui.options.pages;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.credentials.CredentialsUiFactory;
import com.jalvelio.ui.options.AbstractOptionPageFactory;
import com.jalvelio.ui.options.AbstractOptionsPage;
import com.jalvelio.ui.options.OptionPageId;
import com.jalvelio.ui.options.OptionPanelFactory;
import com.jalvelio.ui.options.TitleOnlyOptionsPage;
import com.jalvelio.ui.options.models.AdvancedCommunicationsUiModel;
import com.jalvelio.ui.options.models.MeteredConnectionsUiModel;
import com.jalvelio.ui.settings.UiSettingsTransaction;
import com.google.common.eventbus.EventBus;

/**
 * The advanced communications page. What it holds is not in this client, so it shows its title only.
 */
public class AdvancedCommunicationsPage extends TitleOnlyOptionsPage {

    /**
     * Private, so pages come only from the factory's createPanel.
     */
    private AdvancedCommunicationsPage(AsyncRequestService asyncRequestService) {
        super(asyncRequestService);
    }

    public static OptionPanelFactory getFactory(final AsyncRequestService asyncRequestService,
                                                final StringResource strRes,
                                                final AdvancedCommunicationsUiModel advancedCommunicationsUiModel,
                                                final UiSettingsTransaction settings,
                                                final EventBus eventBus,
                                                final CredentialsUiFactory credentialsUiFactory,
                                                final MeteredConnectionsUiModel meteredConnectionsUiModel) {
        // The title is looked up once, when getFactory runs, so every page made by this factory
        // carries the same string.
        return new AbstractOptionPageFactory(OptionPageId.ADVANCED_COMMUNICATIONS_PAGE, strRes.getString("ui.options.advanced.communications.page.title")) {
            @Override
            public AbstractOptionsPage createPanel() {
                return new AdvancedCommunicationsPage(asyncRequestService);
            }
        };
    }
}
