package com.jalvelio.ui.options.models;

import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.options.pages.BackupScheduleUiModel;
import com.jalvelio.ui.settings.UiSettingsTransaction;
import com.jalvelio.ui.throttle.UiThrottleModel;

import java.util.function.Consumer;

/**
 * What the options dialog saves on OK. Of its models only the settings transaction holds changes:
 * the other pages keep nothing of their own.
 */
public class OptionsUiModel {

    private final UiSettingsTransaction settings;
    private final AsyncRequestService asyncRequestService;

    /**
     * Of all these arguments, only the transaction and the request service are kept. No other page
     * model is saved.
     */
    public OptionsUiModel(UiSettingsTransaction settings, ArchivingUiModel archivingUiModel,
            ExclusionsUiModel exclusionsUiModel, LocalCopyUiModel localCopyUiModel,
            RemoteAccessUiModel remoteAccessUiModel, InsightUiModel insightUiModel,
            AdvancedCommunicationsUiModel advancedCommunicationsUiModel, EmailUiModel emailUiModel,
            BackupScheduleUiModel backupScheduleUiModel, AdvancedPageUiModel advancedPageUiModel,
            LoggingUIModel loggingUIModel, ScriptUiModel scriptUiModel, UiThrottleModel uiThrottleModel,
            AsyncRequestService asyncRequestService, AccountUiModel accountUiModel) {
        this.settings = settings;
        this.asyncRequestService = asyncRequestService;
    }

    /**
     * Stores the changed settings off the event dispatch thread, then calls one of the handlers on it.
     */
    public void save(Runnable onSaved, Consumer<Throwable> onFailure) {
        // Only the settings transaction is committed. Its commit runs through the request service,
        // off the event dispatch thread, and afterwards exactly one of onSaved or onFailure runs,
        // back on that thread.
        asyncRequestService.doCommand(settings::commit, onSaved, onFailure);
    }
}
