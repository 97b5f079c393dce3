/*
 * Makes the scripts page of the options dialog. The factory from getFactory carries the
 * SCRIPTS_PAGE id and a title read from the string resources, and createPanel returns a new page
 * each time. The page inherits empty load, save, validate and enable steps, so it holds no state
 * and the dialog's OK stores nothing from it.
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
import com.jalvelio.ui.options.models.AdvancedPageUiModel;
import com.jalvelio.ui.options.models.ScriptUiModel;

/**
 * The scripts page. What it holds is not in this client, so it shows its title only.
 */
public class ScriptsPage extends TitleOnlyOptionsPage {

    /**
     * Private, so the factory is the only way to make a page.
     */
    private ScriptsPage(AsyncRequestService asyncRequestService) {
        super(asyncRequestService);
    }

    public static OptionPanelFactory getFactory(final AsyncRequestService asyncRequestService,
                                                final StringResource strRes,
                                                final ScriptUiModel scriptUiModel,
                                                final FileChooserFactory fileChooserFactory,
                                                final AdvancedPageUiModel advancedPageUiModel) {
        // The title is resolved when getFactory runs, not per page.
        return new AbstractOptionPageFactory(OptionPageId.SCRIPTS_PAGE, strRes.getString("ui.options.scripts.page.title")) {
            @Override
            public AbstractOptionsPage createPanel() {
                return new ScriptsPage(asyncRequestService);
            }
        };
    }
}
