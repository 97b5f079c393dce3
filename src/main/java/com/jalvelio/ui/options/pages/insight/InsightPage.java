/*
 * Registers the insight options page: getFactory hands back a factory carrying the page id and a
 * title read from the string resources, and each createPanel call on it builds a new title-only
 * page holding the given AsyncRequestService.
 */
package com.jalvelio.ui.options.pages.insight;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.model.UiStyles;
import com.jalvelio.ui.options.AbstractOptionPageFactory;
import com.jalvelio.ui.options.AbstractOptionsPage;
import com.jalvelio.ui.options.OptionPageId;
import com.jalvelio.ui.options.OptionPanelFactory;
import com.jalvelio.ui.options.TitleOnlyOptionsPage;
import com.jalvelio.ui.options.models.InsightUiModel;
import com.google.common.eventbus.EventBus;

/**
 * The insight page. What it holds is not in this client, so it shows its title only.
 */
public class InsightPage extends TitleOnlyOptionsPage {

    /**
     * Private, so pages are made only through the factory's createPanel.
     */
    private InsightPage(AsyncRequestService asyncRequestService) {
        super(asyncRequestService);
    }

    public static OptionPanelFactory getFactory(final AsyncRequestService asyncRequestService,
                                                final StringResource strRes,
                                                final InsightUiModel insightUiModel,
                                                final UiStyles uiStyles,
                                                final EventBus eventBus) {
        // The title is looked up once, when the factory is made, not each time a panel is created.
        return new AbstractOptionPageFactory(OptionPageId.INSIGHT_PAGE, strRes.getString("ui.options.insight.page.title")) {
            @Override
            public AbstractOptionsPage createPanel() {
                return new InsightPage(asyncRequestService);
            }
        };
    }
}
