/*
 * Makes the performance page through a factory that fixes its PERFORMANCE_PAGE id and title and
 * builds a new page on each createPanel call; the page's inherited steps load, save, check and
 * enable nothing.
 */
package com.jalvelio.ui.options.pages;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.options.AbstractOptionPageFactory;
import com.jalvelio.ui.options.AbstractOptionsPage;
import com.jalvelio.ui.options.OptionPageId;
import com.jalvelio.ui.options.OptionPanelFactory;
import com.jalvelio.ui.options.TitleOnlyOptionsPage;
import com.jalvelio.ui.settings.UiSettingsTransaction;

/**
 * The performance page. What it holds is not in this client, so it shows its title only.
 */
public class PerformancePage extends TitleOnlyOptionsPage {

    /**
     * Private: only the factory builds pages.
     */
    private PerformancePage(AsyncRequestService asyncRequestService) {
        super(asyncRequestService);
    }

    public static OptionPanelFactory getFactory(final AsyncRequestService asyncRequestService,
                                                final UiSettingsTransaction settings,
                                                final StringResource strRes) {
        // The title is read once, when getFactory runs, and shared by every page of the factory.
        return new AbstractOptionPageFactory(OptionPageId.PERFORMANCE_PAGE, strRes.getString("ui.options.performance.page.title")) {
            @Override
            public AbstractOptionsPage createPanel() {
                return new PerformancePage(asyncRequestService);
            }
        };
    }
}
