/*
 * Assembles an OptionsPageContext by looking up each collaborator in the bean factory when build
 * runs, not when this builder is made. The only object created here is a new UiSettingsTransaction
 * that wraps the RestService bean. OptionsDialog.show calls build on each opening, so each dialog
 * gets a fresh transaction while the looked-up beans are whatever the factory returns at that
 * moment. Apart from the two null arguments, every argument comes from the bean factory.
 */
package com.jalvelio.ui.options;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.format.ByteSizeFormatter;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.RestService;
import com.jalvelio.ui.UiPreconditions;
import com.jalvelio.ui.account.AccountInfoPanelFactory;
import com.jalvelio.ui.account.ChangePasswordFlow;
import com.jalvelio.ui.app.UiDeveloperMode;
import com.jalvelio.ui.credentials.CredentialsUiFactory;
import com.jalvelio.ui.filechooser.FileChooserFactory;
import com.jalvelio.ui.files.FilesUiDesktopUtilities;
import com.jalvelio.ui.folders.ChangeFileLocationEditor;
import com.jalvelio.ui.folders.WorkingFoldersModelFactory;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.model.UiBrand;
import com.jalvelio.ui.model.UiStyles;
import com.jalvelio.ui.options.models.AccountUiModel;
import com.jalvelio.ui.options.models.AdvancedCommunicationsUiModel;
import com.jalvelio.ui.options.models.AdvancedPageUiModel;
import com.jalvelio.ui.options.models.ArchivingUiModel;
import com.jalvelio.ui.options.models.EmailUiModel;
import com.jalvelio.ui.options.models.ExclusionsUiModel;
import com.jalvelio.ui.options.models.InsightUiModel;
import com.jalvelio.ui.options.models.LocalCopyUiModel;
import com.jalvelio.ui.options.models.LoggingUIModel;
import com.jalvelio.ui.options.models.MeteredConnectionsUiModel;
import com.jalvelio.ui.options.models.MobileAccessUiModel;
import com.jalvelio.ui.options.models.RemoteAccessUiModel;
import com.jalvelio.ui.options.models.ScriptUiModel;
import com.jalvelio.ui.options.pages.BackupScheduleUiModel;
import com.jalvelio.ui.options.pages.remote.RemoteAccessPasswordContentViewFactory;
import com.jalvelio.ui.schedule.UiScheduleEditorFactory;
import com.jalvelio.ui.settings.UiEmailNotificationTlsVersionSetting;
import com.jalvelio.ui.settings.UiInstantDataServiceInstallFSRBackupSetting;
import com.jalvelio.ui.settings.UiPasswordSetting;
import com.jalvelio.ui.settings.UiSettingsTransaction;
import com.jalvelio.ui.settings.UiVssProviderIdSetting;
import com.jalvelio.ui.throttle.UiThrottleModel;
import com.google.common.eventbus.EventBus;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Builds the context of one opening of the options dialog from the UI's beans, with a settings
 * transaction of its own.
 */
@Component
public class OptionsPageContextBuilder {

    /**
     * The factory is kept instead of the beans themselves, so every lookup waits for a call to
     * build. A bean of a requested type that the context lacks makes build throw, not this
     * constructor.
     */
    private final BeanFactory beans;

    /**
     * Spring injects the factory that made this bean, so build can reach any bean of the same
     * context.
     */
    @Autowired
    public OptionsPageContextBuilder(BeanFactory beans) {
        this.beans = beans;
    }

    /**
     * No page of this client shows the progress of a task it starts, so the progress attachers of
     * the logging and backup account pages are null.
     */
    public OptionsPageContext build() {
        // The arguments are positional and follow the order of OptionsPageContext's constructor,
        // so adding a collaborator means inserting it at the matching place. The RestService bean
        // is requested twice: once passed directly, and once wrapped in the new transaction. The
        // two nulls stand where the progress attachers go, and the page code receives them as
        // null.
        return new OptionsPageContext(
                beans.getBean(StringResource.class),
                beans.getBean(UiPreconditions.class),
                beans.getBean(RestService.class),
                beans.getBean(AsyncRequestService.class),
                new UiSettingsTransaction(beans.getBean(RestService.class)),
                beans.getBean(EventBus.class),
                beans.getBean(ArchivingUiModel.class),
                beans.getBean(ExclusionsUiModel.class),
                beans.getBean(AdvancedPageUiModel.class),
                beans.getBean(LocalCopyUiModel.class),
                beans.getBean(RemoteAccessUiModel.class),
                beans.getBean(InsightUiModel.class),
                beans.getBean(AdvancedCommunicationsUiModel.class),
                beans.getBean(EmailUiModel.class),
                beans.getBean(BackupScheduleUiModel.class),
                beans.getBean(AccountInfoPanelFactory.class),
                beans.getBean(ChangePasswordFlow.class),
                beans.getBean(UiImages.class),
                beans.getBean(ChangeFileLocationEditor.class),
                beans.getBean(WorkingFoldersModelFactory.class),
                null,
                null,
                beans.getBean(UiStyles.class),
                beans.getBean(FileChooserFactory.class),
                beans.getBean(UiScheduleEditorFactory.class),
                beans.getBean(UiVssProviderIdSetting.class),
                beans.getBean(UiBrand.class),
                beans.getBean(UiPasswordSetting.class),
                beans.getBean(RemoteAccessPasswordContentViewFactory.class),
                beans.getBean(LoggingUIModel.class),
                beans.getBean(ScriptUiModel.class),
                beans.getBean(UiThrottleModel.class),
                beans.getBean(AccountUiModel.class),
                beans.getBean(ByteSizeFormatter.class),
                beans.getBean(CredentialsUiFactory.class),
                beans.getBean(UiDeveloperMode.class),
                beans.getBean(MeteredConnectionsUiModel.class),
                beans.getBean(MobileAccessUiModel.class),
                beans.getBean(FilesUiDesktopUtilities.class),
                beans.getBean(UiInstantDataServiceInstallFSRBackupSetting.class),
                beans.getBean(UiEmailNotificationTlsVersionSetting.class));
    }
}
