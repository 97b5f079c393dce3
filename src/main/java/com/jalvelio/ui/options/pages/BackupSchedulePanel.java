/*
 * Makes the backup schedule page. getFactory gives a factory with the BACKUP_SCHEDULE_PAGE id and
 * a title from the string resources, and each createPanel call returns a new page. That page has
 * inherited load, save, check and enable steps that all do nothing.
 */
package com.jalvelio.ui.options.pages;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.options.AbstractOptionPageFactory;
import com.jalvelio.ui.options.AbstractOptionsPage;
import com.jalvelio.ui.options.OptionPageId;
import com.jalvelio.ui.options.OptionPanelFactory;
import com.jalvelio.ui.options.TitleOnlyOptionsPage;
import com.jalvelio.ui.schedule.UiScheduleEditorFactory;
import com.jalvelio.ui.settings.UiSettingsTransaction;

/**
 * The backup schedule page. What it holds is not in this client, so it shows its title only.
 */
public class BackupSchedulePanel extends TitleOnlyOptionsPage {

    /**
     * Private, so the factory is the only way to get a page.
     */
    private BackupSchedulePanel(AsyncRequestService asyncRequestService) {
        super(asyncRequestService);
    }

    public static OptionPanelFactory getFactory(final AsyncRequestService asyncRequestService,
                                                final StringResource strRes,
                                                final UiSettingsTransaction settings,
                                                final UiScheduleEditorFactory scheduleEditorFactory,
                                                final BackupScheduleUiModel backupScheduleUiModel) {
        // The title is read once, as getFactory runs.
        return new AbstractOptionPageFactory(OptionPageId.BACKUP_SCHEDULE_PAGE, strRes.getString("ui.options.backup.schedule.page.title")) {
            @Override
            public AbstractOptionsPage createPanel() {
                return new BackupSchedulePanel(asyncRequestService);
            }
        };
    }
}
