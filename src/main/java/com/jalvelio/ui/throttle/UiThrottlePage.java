/*
 * Supplies the throttling options page through a factory that the options dialog asks for panels.
 * Each createPanel call makes a new page that shows only its title. The constructor is private, so
 * pages come only from the factory.
 */
package com.jalvelio.ui.throttle;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.options.AbstractOptionPageFactory;
import com.jalvelio.ui.options.AbstractOptionsPage;
import com.jalvelio.ui.options.OptionPageId;
import com.jalvelio.ui.options.OptionPanelFactory;
import com.jalvelio.ui.options.TitleOnlyOptionsPage;

/**
 * The throttling page. What it holds is not in this client, so it shows its title only.
 */
public class UiThrottlePage extends TitleOnlyOptionsPage {

    private UiThrottlePage(AsyncRequestService asyncRequestService) {
        super(asyncRequestService);
    }

    public static OptionPanelFactory getFactory(final AsyncRequestService asyncRequestService,
                                                final StringResource strRes,
                                                final UiThrottleModel uiThrottleModel) {
        // The page title is looked up once, when the factory is made, and is registered under the
        // THROTTLING_PAGE id.
        return new AbstractOptionPageFactory(OptionPageId.THROTTLING_PAGE, strRes.getString("ui.options.throttling.page.title")) {
            @Override
            public AbstractOptionsPage createPanel() {
                return new UiThrottlePage(asyncRequestService);
            }
        };
    }
}
