/*
 * Makes the email notifications page through a factory. getFactory fixes the EMAIL_PAGE id and a
 * title read from the string resources, and createPanel builds a fresh page on each call, handing
 * only the request service to the base page. Load, save, validate and enable are all inherited as
 * empty steps, so the dialog's OK stores nothing from this page.
 */
package com.jalvelio.ui.options.pages.email;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.RestService;
import com.jalvelio.ui.credentials.CredentialsUiFactory;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.options.AbstractOptionPageFactory;
import com.jalvelio.ui.options.AbstractOptionsPage;
import com.jalvelio.ui.options.OptionPageId;
import com.jalvelio.ui.options.OptionPanelFactory;
import com.jalvelio.ui.options.TitleOnlyOptionsPage;
import com.jalvelio.ui.options.models.EmailUiModel;
import com.jalvelio.ui.settings.UiEmailNotificationTlsVersionSetting;
import com.jalvelio.ui.settings.UiSettingsTransaction;

/**
 * The email notifications page. What it holds is not in this client, so it shows its title only.
 */
public class EmailPage extends TitleOnlyOptionsPage {

    /**
     * Private, so only createPanel below builds this page.
     */
    private EmailPage(AsyncRequestService asyncRequestService) {
        super(asyncRequestService);
    }

    public static OptionPanelFactory getFactory(final AsyncRequestService asyncRequestService,
                                                final RestService restService,
                                                final StringResource strRes,
                                                final EmailUiModel emailUiModel,
                                                final UiImages uiImages,
                                                final UiSettingsTransaction settings,
                                                final UiEmailNotificationTlsVersionSetting uiEmailNotificationTlsVersionSetting,
                                                final CredentialsUiFactory credentialsUiFactory) {
        // The title is looked up once, when getFactory runs, not for each page.
        return new AbstractOptionPageFactory(OptionPageId.EMAIL_PAGE, strRes.getString("ui.options.email.page.title")) {
            @Override
            public AbstractOptionsPage createPanel() {
                return new EmailPage(asyncRequestService);
            }
        };
    }
}
