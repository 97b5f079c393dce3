/*
 * Makes the backup account page for the options dialog. getFactory returns a factory tied to
 * BACKUP_ACCOUNT_PAGE and to a title read from the string resources. Its createPanel builds a
 * fresh page from the request service on each call. Because the page inherits empty load, save,
 * validate and enable steps, the dialog's OK commits nothing from it and opening it reads nothing
 * from the service.
 */
package com.jalvelio.ui.options.pages;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.account.AccountInfoPanelFactory;
import com.jalvelio.ui.account.ChangePasswordFlow;
import com.jalvelio.ui.model.UiBrand;
import com.jalvelio.ui.model.UiStyles;
import com.jalvelio.ui.options.AbstractOptionPageFactory;
import com.jalvelio.ui.options.AbstractOptionsPage;
import com.jalvelio.ui.options.OptionPageId;
import com.jalvelio.ui.options.OptionPanelFactory;
import com.jalvelio.ui.options.TitleOnlyOptionsPage;
import com.jalvelio.ui.options.models.AccountUiModel;
import com.jalvelio.ui.progress.GenericTaskProgressView;
import com.jalvelio.ui.settings.UiPasswordSetting;
import com.jalvelio.ui.settings.UiSettingsTransaction;
import com.google.common.eventbus.EventBus;

/**
 * The backup account page. What it holds is not in this client, so it shows its title only.
 */
public class BackupAccountPage extends TitleOnlyOptionsPage {

    /**
     * Private: pages are built only by createPanel, which passes the request service on to the
     * base page.
     */
    private BackupAccountPage(AsyncRequestService asyncRequestService) {
        super(asyncRequestService);
    }

    public static OptionPanelFactory getFactory(final AsyncRequestService asyncRequestService,
                                                final UiSettingsTransaction settings,
                                                final EventBus eventBus,
                                                final AccountInfoPanelFactory accountInfoPanelFactory,
                                                final ChangePasswordFlow changePasswordFlow,
                                                final UiStyles uiStyles,
                                                final StringResource strRes,
                                                final GenericTaskProgressView.ControllerAttacher<Void> retrieveSettingsProgressControllerAttacher,
                                                final UiBrand uiBrand,
                                                final UiPasswordSetting uiPasswordSetting,
                                                final AccountUiModel accountUiModel) {
        // The title string is read when getFactory runs, not when a page is made, so each page of
        // one factory gets the same title.
        return new AbstractOptionPageFactory(OptionPageId.BACKUP_ACCOUNT_PAGE, strRes.getString("ui.options.backup.account.page.title")) {
            @Override
            public AbstractOptionsPage createPanel() {
                return new BackupAccountPage(asyncRequestService);
            }
        };
    }
}
