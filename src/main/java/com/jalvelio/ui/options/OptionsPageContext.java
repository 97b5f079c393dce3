/*
 * Gathers the services, the settings transaction and the per-page UI models that the options pages
 * need, and builds each page's OptionPanelFactory on request by handing the right subset of them
 * to that page's static getFactory. All dependencies arrive through the package-private
 * constructor and are held for the object's life. Every factory built from one context therefore
 * shares the same settings transaction, event bus and model instances, and optionsModel wraps
 * those same models in a new OptionsUiModel. Presence methods decide from licences, model flags or
 * REST queries whether a page applies. The REST-backed ones, and advancedPage through its Exchange
 * probe, run uiPreconditions.checkBackgroundThread and then make a blocking request.
 */
package com.jalvelio.ui.options;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.feature.FeatureType;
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
import com.jalvelio.ui.options.models.OptionsUiModel;
import com.jalvelio.ui.options.models.RemoteAccessUiModel;
import com.jalvelio.ui.options.models.ScriptUiModel;
import com.jalvelio.ui.options.pages.AdvancedCommunicationsPage;
import com.jalvelio.ui.options.pages.ArchivingPage;
import com.jalvelio.ui.options.pages.BackupAccountPage;
import com.jalvelio.ui.options.pages.BackupSchedulePanel;
import com.jalvelio.ui.options.pages.BackupScheduleUiModel;
import com.jalvelio.ui.options.pages.ExclusionsPage;
import com.jalvelio.ui.options.pages.LoggingPage;
import com.jalvelio.ui.options.pages.PerformancePage;
import com.jalvelio.ui.options.pages.ScriptsPage;
import com.jalvelio.ui.options.pages.advanced.AdvancedPage;
import com.jalvelio.ui.options.pages.advanced.VolumeSnapshotUiFactory;
import com.jalvelio.ui.options.pages.email.EmailPage;
import com.jalvelio.ui.options.pages.insight.InsightPage;
import com.jalvelio.ui.options.pages.localcopy.LocalCopyPage;
import com.jalvelio.ui.options.pages.mobileAccess.MobileAccessPage;
import com.jalvelio.ui.options.pages.remote.RemoteAccessPage;
import com.jalvelio.ui.options.pages.remote.RemoteAccessPasswordContentViewFactory;
import com.jalvelio.ui.options.pages.wib.WindowsImageBackupPage;
import com.jalvelio.ui.progress.GenericTaskProgressView;
import com.jalvelio.ui.schedule.UiScheduleEditorFactory;
import com.jalvelio.ui.settings.UiEmailNotificationTlsVersionSetting;
import com.jalvelio.ui.settings.UiInstantDataServiceInstallFSRBackupSetting;
import com.jalvelio.ui.settings.UiPasswordSetting;
import com.jalvelio.ui.settings.UiSettingsTransaction;
import com.jalvelio.ui.settings.UiVssProviderIdSetting;
import com.jalvelio.ui.throttle.UiThrottleModel;
import com.jalvelio.ui.throttle.UiThrottlePage;
import com.google.common.eventbus.EventBus;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestClientException;

/**
 * A convenient wrapper for common options.
 **/
public class OptionsPageContext {
    //Access to strings
    private final StringResource strRes;
    //Precondition utils
    private final UiPreconditions uiPreconditions;
    //REST service
    private final RestService restService;
    //Async service
    private final AsyncRequestService asyncRequestService;
    //UiSettings transaction
    private final UiSettingsTransaction settings;
    //Global event bus
    private final EventBus eventBus;
    //UiModel relating to Archiving page
    private final ArchivingUiModel archivingModel;
    //UiModel relating to Exclusions page
    private final ExclusionsUiModel exclusionsModel;
    //UiModel relating to Advanced Page
    private final AdvancedPageUiModel advancedPageUiModel;
    //UiModel relating to Local Copy Page
    private final LocalCopyUiModel localCopyUiModel;
    //UiModel relating to Remote Access Page
    private final RemoteAccessUiModel remoteAccessUiModel;
    //UiModel relating to Insight Page
    private final InsightUiModel insightUiModel;
    //UiModel relating to Advanced Communications Page
    private final AdvancedCommunicationsUiModel advancedCommunicationsUiModel;
    //UiModel relating to Email Page
    private final EmailUiModel emailUiModel;
    //UiModel relating to Schedule Page
    private final BackupScheduleUiModel backupScheduleUiModel;
    //Provides the account info panel
    private final AccountInfoPanelFactory accountInfoPanelFactory;
    //Change password flow
    private final ChangePasswordFlow changePasswordFlow;
    //Provides access to UiImages.
    private final UiImages uiImages;
    //Editor for changing file locations
    private final ChangeFileLocationEditor changeFileLocationEditor;
    //Factory provider for working folders panel
    private final WorkingFoldersModelFactory workingFoldersModelFactory;
    //Progress controller attacher specifically for log deletion feature of the logging page
    private final GenericTaskProgressView.ControllerAttacher<Integer> logDeletionProgressControllerAttacher;
    //Progress controller attacher specifically for retrieve settings feature of BackupAccountPage
    private final GenericTaskProgressView.ControllerAttacher<Void> retrieveSettingsProgressControllerAttacher;
    //Provider for UiStyles.
    private final UiStyles uiStyles;
    //Schedule editor factory.
    private final UiScheduleEditorFactory scheduleEditorFactory;
    //Files chooser.
    private final FileChooserFactory fileChooserFactory;
    //VSS provider id setting
    private final UiVssProviderIdSetting uiVssProviderIdSetting;
    //Provides access to UiBrand model
    private final UiBrand uiBrand;
    //Password setting
    private final UiPasswordSetting uiPasswordSetting;
    //Factory for remote access password content view.
    private final RemoteAccessPasswordContentViewFactory remoteAccessPasswordContentViewFactory;
    /**
     * UiModel for the logging page, shared by loggingPage and optionsModel so both work on one
     * instance.
     */
    private final LoggingUIModel loggingUIModel;
    //UiModel for scripts page
    private final ScriptUiModel scriptUiModel;
    //UiModel for throttle page
    private final UiThrottleModel uiThrottleModel;
    //UiModel for account functions
    private final AccountUiModel accountUiModel;
    //Formatter used to format byte sizes.
    private final ByteSizeFormatter byteSizeFormatter;
    //Provides UIs for collecting credentials
    private final CredentialsUiFactory credentialsFactory;
    //Access to developer settings model
    private final UiDeveloperMode uiDeveloperMode;
    //UiModel for managing metered connection
    private final MeteredConnectionsUiModel meteredConnectionsUiModel;
    //UiModel for updating and retrieving mobile access data.
    private final MobileAccessUiModel mobileAccessUiModel;
    //Access to files UI desktop utilities
    private final FilesUiDesktopUtilities filesUiDesktopUtilities;
    //Setting for installing the instant data service for FSR backups
    private final UiInstantDataServiceInstallFSRBackupSetting uiInstantDataServiceInstallFSRBackupSetting;
    /**
     * TLS version setting for email notifications, handed only to the email page factory.
     */
    private final UiEmailNotificationTlsVersionSetting uiEmailNotificationTlsVersionSetting;

    /**
     * Only stores references; nothing is built or queried here, so the REST calls and page
     * construction happen later, when the page and presence methods are called. No argument is
     * null-checked, so a null only surfaces when a page method passes it on.
     */
    @SuppressWarnings("CheckReturnValue")
    OptionsPageContext(
            StringResource strRes,
            UiPreconditions uiPreconditions,
            RestService restService,
            AsyncRequestService asyncRequestService,
            UiSettingsTransaction settings,
            EventBus eventBus,
            ArchivingUiModel archivingModel,
            ExclusionsUiModel exclusionsModel,
            AdvancedPageUiModel advancedPageUiModel,
            LocalCopyUiModel localCopyUiModel,
            RemoteAccessUiModel remoteAccessUiModel,
            InsightUiModel insightUiModel,
            AdvancedCommunicationsUiModel advancedCommunicationsUiModel,
            EmailUiModel emailUiModel,
            BackupScheduleUiModel backupScheduleUiModel,
            AccountInfoPanelFactory accountInfoPanelFactory,
            ChangePasswordFlow changePasswordFlow,
            UiImages uiImages,
            ChangeFileLocationEditor changeFileLocationEditor,
            WorkingFoldersModelFactory workingFoldersModelFactory,
            GenericTaskProgressView
                    .ControllerAttacher<Integer> logDeletionProgressControllerAttacher,
            GenericTaskProgressView
                    .ControllerAttacher<Void> retrieveSettingsProgressControllerAttacher,
            UiStyles uiStyles,
            FileChooserFactory fileChooserFactory,
            UiScheduleEditorFactory scheduleEditorFactory,
            UiVssProviderIdSetting uiVssProviderIdSetting,
            UiBrand uiBrand,
            UiPasswordSetting uiPasswordSetting,
            RemoteAccessPasswordContentViewFactory remoteAccessPasswordContentViewFactory,
            LoggingUIModel loggingUIModel,
            ScriptUiModel scriptUiModel,
            UiThrottleModel uiThrottleModel,
            AccountUiModel accountUiModel,
            ByteSizeFormatter byteSizeFormatter,
            CredentialsUiFactory credentialsFactory,
            UiDeveloperMode uiDeveloperMode,
            MeteredConnectionsUiModel meteredConnectionsUiModel,
            MobileAccessUiModel mobileAccessUiModel,
            FilesUiDesktopUtilities filesUiDesktopUtilities,
            UiInstantDataServiceInstallFSRBackupSetting uiInstantDataServiceInstallFSRBackupSetting,
            UiEmailNotificationTlsVersionSetting uiEmailNotificationTlsVersionSetting) {
        this.strRes = strRes;
        this.uiPreconditions = uiPreconditions;
        this.restService = restService;
        this.asyncRequestService = asyncRequestService;
        this.settings = settings;
        this.eventBus = eventBus;
        this.archivingModel = archivingModel;
        this.exclusionsModel = exclusionsModel;
        this.advancedPageUiModel = advancedPageUiModel;
        this.localCopyUiModel = localCopyUiModel;
        this.remoteAccessUiModel = remoteAccessUiModel;
        this.insightUiModel = insightUiModel;
        this.backupScheduleUiModel = backupScheduleUiModel;
        this.advancedCommunicationsUiModel = advancedCommunicationsUiModel;
        this.emailUiModel = emailUiModel;
        this.accountInfoPanelFactory = accountInfoPanelFactory;
        this.changePasswordFlow = changePasswordFlow;
        this.uiImages = uiImages;
        this.changeFileLocationEditor = changeFileLocationEditor;
        this.workingFoldersModelFactory = workingFoldersModelFactory;
        this.logDeletionProgressControllerAttacher = logDeletionProgressControllerAttacher;
        this.retrieveSettingsProgressControllerAttacher = retrieveSettingsProgressControllerAttacher;
        this.uiStyles = uiStyles;
        this.fileChooserFactory = fileChooserFactory;
        this.scheduleEditorFactory = scheduleEditorFactory;
        this.uiVssProviderIdSetting = uiVssProviderIdSetting;
        this.uiBrand = uiBrand;
        this.uiPasswordSetting = uiPasswordSetting;
        this.remoteAccessPasswordContentViewFactory = remoteAccessPasswordContentViewFactory;
        this.loggingUIModel = loggingUIModel;
        this.scriptUiModel = scriptUiModel;
        this.uiThrottleModel = uiThrottleModel;
        this.accountUiModel = accountUiModel;
        this.byteSizeFormatter = byteSizeFormatter;
        this.credentialsFactory = credentialsFactory;
        this.uiDeveloperMode = uiDeveloperMode;
        this.meteredConnectionsUiModel = meteredConnectionsUiModel;
        this.mobileAccessUiModel = mobileAccessUiModel;
        this.filesUiDesktopUtilities = filesUiDesktopUtilities;
        this.uiInstantDataServiceInstallFSRBackupSetting = uiInstantDataServiceInstallFSRBackupSetting;
        this.uiEmailNotificationTlsVersionSetting = uiEmailNotificationTlsVersionSetting;
    }

    /**
     * Each call builds a new VolumeSnapshotUiFactory and asks workingFoldersModelFactory to create
     * again. Two calls therefore never share those two objects, though they share every model and
     * setting they wrap.
     */
    OptionPanelFactory advancedPage() {
        VolumeSnapshotUiFactory volumeSnapshotUiFactory = new VolumeSnapshotUiFactory(strRes, uiStyles, settings,
                uiVssProviderIdSetting, advancedPageUiModel, localCopyUiModel, uiDeveloperMode,
                asyncRequestService);
        // isExchangeRunning is evaluated while the argument list is built, so this method makes a
        // blocking REST request and runs the background-thread check. The page receives only the
        // boolean as it was at that moment; a failed query passes false.
        return AdvancedPage.getFactory(strRes,
                asyncRequestService,
                isExchangeRunning(),
                settings(),
                advancedPageUiModel,
                workingFoldersModelFactory.create(acceptor -> acceptor.acceptModel(settings())),
                uiInstantDataServiceInstallFSRBackupSetting,
                changeFileLocationEditor,
                byteSizeFormatter,
                volumeSnapshotUiFactory
        );
    }

    /**
     * Builds the factory regardless of support; whether Windows Image Backup applies is answered
     * separately by isWindowsImageBackupPagePresent.
     */
    OptionPanelFactory windowsImageBackupPage() {
        return WindowsImageBackupPage.getFactory(
                asyncRequestService,
                eventBus,
                restService,
                settings(),
                uiStyles,
                uiImages,
                strRes
        );
    }

    /**
     * Needs only the async service, the shared settings transaction and strings.
     */
    OptionPanelFactory performancePage() {
        return PerformancePage.getFactory(
                asyncRequestService,
                settings(),
                strRes
        );
    }

    /**
     * Receives the progress attacher typed for Void results used for retrieving settings, and the
     * same accountUiModel that isMobileAccessPagePresent and optionsModel read, so account changes
     * made here are seen by both.
     */
    OptionPanelFactory backupAccountPage() {
        return BackupAccountPage.getFactory(
                asyncRequestService,
                settings(),
                eventBus,
                accountInfoPanelFactory,
                changePasswordFlow,
                uiStyles,
                strRes,
                retrieveSettingsProgressControllerAttacher,
                uiBrand,
                uiPasswordSetting,
                accountUiModel
        );

    }

    /**
     * The schedule model passed here is the same instance optionsModel wraps.
     */
    OptionPanelFactory backupSchedulePage() {
        return BackupSchedulePanel.getFactory(
                asyncRequestService,
                strRes,
                settings(),
                scheduleEditorFactory,
                backupScheduleUiModel
        );
    }

    /**
     * Passes the exclusions model through its private accessor; it is the same field instance that
     * optionsModel uses.
     */
    OptionPanelFactory globalExclusionsPage() {
        return ExclusionsPage.getFactory(asyncRequestService,
                strRes,
                exclusionsModel());
    }

    /**
     * Shares credentialsFactory with the email page and the event bus with several other pages.
     */
    OptionPanelFactory advancedCommunicationsPage() {
        return AdvancedCommunicationsPage.getFactory(asyncRequestService,
                strRes,
                advancedCommunicationsUiModel(),
                settings(),
                eventBus,
                credentialsFactory,
                meteredConnectionsUiModel);
    }

    /**
     * The throttle model is also wrapped by optionsModel, so both see the same state.
     */
    OptionPanelFactory throttlingPage() {
        return UiThrottlePage.getFactory(asyncRequestService,
                strRes,
                uiThrottleModel);
    }

    /**
     * Shares fileChooserFactory with the scripts page; whether this page applies is decided by
     * isArchivingPagePresent.
     */
    OptionPanelFactory archivingPage() {
        return ArchivingPage.getFactory(asyncRequestService,
                strRes,
                archivingModel,
                fileChooserFactory);
    }

    /**
     * Gets the progress attacher typed for Integer results used for log deletion, and a newly
     * requested working folders model whose acceptor receives only the settings transaction.
     */
    OptionPanelFactory loggingPage() {
        return LoggingPage.getFactory(asyncRequestService,
                logDeletionProgressControllerAttacher,
                strRes,
                workingFoldersModelFactory.create(acceptor -> acceptor.acceptModel(settings())),
                changeFileLocationEditor,
                loggingUIModel);
    }

    /**
     * The Optional comes straight from LocalCopyPage.getFactory; this method adds no condition of
     * its own.
     */
    Optional<OptionPanelFactory> localCopyPage() {
        // These locals hold the same instances as the fields; the lambda below captures them, and
        // they are then passed on as separate arguments too.
        UiSettingsTransaction settings = settings();
        LocalCopyUiModel localCopyUiModel = localCopyUiModel();
        return LocalCopyPage.getFactory(asyncRequestService,
                strRes,
                workingFoldersModelFactory.create(acceptor -> {
                    // The acceptor is given two models in a fixed order, settings first and then
                    // the local copy model, unlike the advanced and logging pages, which pass
                    // settings alone.
                    acceptor.acceptModel(settings);
                    acceptor.acceptModel(localCopyUiModel);
                }),
                changeFileLocationEditor,
                settings,
                localCopyUiModel,
                advancedPageUiModel
        );
    }

    /**
     * Also receives advancedPageUiModel, which is shared with the advanced, local copy and volume
     * snapshot code.
     */
    OptionPanelFactory scriptsPage() {
        return ScriptsPage.getFactory(asyncRequestService,
                strRes,
                scriptUiModel,
                fileChooserFactory,
                advancedPageUiModel);
    }

    /**
     * Needs restService directly as well as the async service, together with the TLS version
     * setting and the credentials factory.
     */
    OptionPanelFactory emailPage() {
        return EmailPage.getFactory(asyncRequestService,
                restService,
                strRes,
                emailUiModel(),
                uiImages,
                settings(),
                uiEmailNotificationTlsVersionSetting,
                credentialsFactory
        );
    }

    /**
     * Like localCopyPage, returns whatever Optional RemoteAccessPage.getFactory produces,
     * unchanged.
     */
    Optional<OptionPanelFactory> remoteAccessPage() {
        return RemoteAccessPage.getFactory(
                asyncRequestService,
                strRes,
                remoteAccessUiModel(),
                uiStyles,
                uiImages,
                eventBus,
                remoteAccessPasswordContentViewFactory);
    }

    /**
     * Whether this page applies is answered separately by isInsightPagePresent.
     */
    OptionPanelFactory insightPage() {
        return InsightPage.getFactory(
                asyncRequestService,
                strRes,
                insightUiModel(),
                uiStyles,
                eventBus);
    }

    /**
     * Whether this page applies is answered separately by isMobileAccessPagePresent.
     */
    OptionPanelFactory mobileAccessPage() {
        return MobileAccessPage.getFactory(
                asyncRequestService,
                strRes,
                mobileAccessUiModel(),
                uiImages,
                filesUiDesktopUtilities);
    }

    /**
     * Makes a blocking GET and returns the server's Boolean. For example, a true reply gives true,
     * while a RestClientException is logged and gives false, so a failed query reads the same as
     * unsupported.
     */
    boolean isWindowsImageBackupPagePresent() {
        try {
            // The thread check sits inside the try, but only RestClientException is caught, so
            // anything else it or the request throws reaches the caller.
            uiPreconditions.checkBackgroundThread();
            // The path is relative, so RestService resolves it against whatever base it was
            // configured with.
            return restService.getForObject("wib/supported", Boolean.class);
        } catch (RestClientException ex) {
            LOGGER.error("Failed to query API to determine if Windows Image Backup is present", ex);
            return false;
        }
    }

    /**
     * True only if an account is loaded and one of its licences carries the mobile access feature
     * id. For example, licences with ids matching two other features give false, and an account
     * with no licences gives false because anyMatch on an empty stream is false.
     */
    boolean isMobileAccessPagePresent() {
        // getAccount is called twice, once to test presence and once to read it, so both calls are
        // expected to return the same account.
        if (accountUiModel.getAccount().isPresent()) {
            return accountUiModel
                    .getAccount()
                    .get()
                    .getLicences()
                    .stream()
                    .anyMatch(licence -> licence.getId() == FeatureType.MOBILE_ACCESS.getId());
        }
        // With no account loaded the page is treated as absent, without any REST call.
        return false;
    }

    /**
     * Same pattern as isWindowsImageBackupPagePresent: background-thread check, a blocking GET,
     * and false with an error logged on RestClientException. It is called only from advancedPage.
     */
    private boolean isExchangeRunning() {
        try {
            uiPreconditions.checkBackgroundThread();
            return restService.getForObject("exchange/running", Boolean.class);
        } catch (RestClientException ex) {
            LOGGER.error("Failed to query API to determine if Exchange is running", ex);
            return false;
        }
    }

    /**
     * The single transaction shared by most page factories, the working folders acceptors and
     * optionsModel. Edits made through any page land in this one object.
     */
    public UiSettingsTransaction settings() {
        return settings;
    }

    /**
     * Both flags must hold, and isLicensed is not consulted when isSupported is false. For
     * example, supported but unlicensed gives false, as does unsupported.
     */
    boolean isArchivingPagePresent() {
        return archivingModel.isSupported() && archivingModel.isLicensed();
    }

    /**
     * Unlike archiving, only the licence flag is checked here.
     */
    boolean isInsightPagePresent() {
        return insightUiModel.isLicensed();
    }

    /**
     * Private accessors return the fields unchanged; the page methods and optionsModel mix them
     * with direct field reads, and both refer to the same instance.
     */
    private ExclusionsUiModel exclusionsModel() {
        return exclusionsModel;
    }

    private LocalCopyUiModel localCopyUiModel() {
        return localCopyUiModel;
    }

    private RemoteAccessUiModel remoteAccessUiModel() {
        return remoteAccessUiModel;
    }

    private InsightUiModel insightUiModel() {
        return insightUiModel;
    }

    private EmailUiModel emailUiModel() {
        return emailUiModel;
    }

    private MobileAccessUiModel mobileAccessUiModel() {
        return mobileAccessUiModel;
    }

    /**
     * Exposes the brand model to this package; within this class it is passed only to the backup
     * account page.
     */
    UiBrand uiBrand() {
        return uiBrand;
    }

    /**
     * Public so callers outside the package can post to or subscribe on the same bus the pages
     * were given.
     */
    public EventBus eventBus() {
        return eventBus;
    }

    /**
     * Used only by the two REST probes to record failed queries before they fall back to false.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(OptionsPageContext.class);

    /**
     * Each call returns a new OptionsUiModel, but it wraps the same settings transaction and model
     * instances the page factories use. Two OptionsUiModel objects from one context therefore
     * observe shared state.
     */
    OptionsUiModel optionsModel() {
        return new OptionsUiModel(settings(),
                archivingModel,
                exclusionsModel(),
                localCopyUiModel(),
                remoteAccessUiModel(),
                insightUiModel(),
                advancedCommunicationsUiModel(),
                emailUiModel(),
                backupScheduleUiModel,
                advancedPageUiModel,
                loggingUIModel,
                scriptUiModel,
                uiThrottleModel,
                asyncRequestService,
                accountUiModel);
    }

    /**
     * Read by advancedCommunicationsPage and optionsModel, which both get this one instance.
     */
    private AdvancedCommunicationsUiModel advancedCommunicationsUiModel() {
        return advancedCommunicationsUiModel;
    }
}
