/*
 * Spring configuration for the desktop UI: it imports feature configurations, scans its own
 * package, enables scheduled methods and declares shared beans. Objects created before the context
 * starts arrive bundled in ProvidedContext and are republished as beans, so other components
 * inject them like any other bean. The REST wiring forms a chain: command-line arguments pick a
 * fixed endpoint or one built over the persisted web server address. A file watcher on that same
 * address path resets the endpoint, and the RestTemplate is built over the chosen endpoint.
 */
package com.jalvelio.ui;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.databind.ObjectMapperFactory;
import com.jalvelio.common.file.FileService;
import com.jalvelio.common.format.ByteSizeFormatter;
import com.jalvelio.common.format.ByteSpeedFormatter;
import com.jalvelio.common.format.CoarseElapsedTimeFormatter;
import com.jalvelio.common.format.CompactElapsedTimeFormatter;
import com.jalvelio.common.format.ElapsedTimeFormatter;
import com.jalvelio.common.format.ElapsedTimeFormatters;
import com.jalvelio.common.format.FileCountFormatter;
import com.jalvelio.common.format.FileSpeedFormatter;
import com.jalvelio.common.format.FormatConfig;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.common.treepath.TreePathStyle;
import com.jalvelio.mapper.throttle.ThrottleMapperConfig;
import com.jalvelio.shared.app.ApplicationInfo;
import com.jalvelio.shared.settings.UiTelemetryEnabledSetting;
import com.jalvelio.shared.system.SystemServiceConfig;
import com.jalvelio.shared.web.WebServerAddressPersistence;
import com.jalvelio.ui.app.UiAppArguments;
import com.jalvelio.ui.app.UiAppLocations;
import com.jalvelio.ui.app.UiAppSettings;
import com.jalvelio.ui.app.UiAppSettingsPersistence;
import com.jalvelio.ui.app.UiPersistenceNodeResolver;
import com.jalvelio.ui.folders.WorkingFoldersConfig;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.logging.LoggingConfig;
import com.jalvelio.ui.main.MainWindowHolder;
import com.jalvelio.ui.model.RemoteServiceModel;
import com.jalvelio.ui.rest.AuthTemplateInterceptor;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.rest.RestTemplateFactory;
import com.jalvelio.ui.restore.setup.RestoreSetupConfig;
import com.jalvelio.ui.settings.UiSettingsConfig;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.google.common.eventbus.EventBus;

import java.time.Duration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ComponentScans;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.concurrent.ConcurrentTaskScheduler;
import org.springframework.web.client.RestTemplate;

@Configuration
@ComponentScans({@ComponentScan, @ComponentScan(lazyInit = true)})
@EnableScheduling
@Import({
        UiSettingsConfig.class,
        WorkingFoldersConfig.class,
        ThrottleMapperConfig.class,
        RestoreSetupConfig.class,
        LoggingConfig.class,
        FormatConfig.class,
        SystemServiceConfig.class
})
public class UiConfig {

    // Supplies the command line through the commandLineArguments property read in arguments().
    private final Environment env;
    private final ProvidedContext context;

    // Holds instances built outside the Spring context; bean methods below return these fields
    // unchanged, so the context shares those exact objects instead of constructing new ones.
    public static class ProvidedContext {

        private final StringResource strRes;
        private final FileService fileService;
        private final UiAppLocations uiAppLocations;
        private final ApplicationInfo applicationInfo;
        private final UiPersistenceNodeResolver uiPersistenceNodeResolver;
        private final UiAppSettingsPersistence uiAppSettingsPersistence;
        private final UiAppSettings uiSettings;
        private final UiImages uiImages;
        private final MainWindowHolder mainWindowHolder;

        public ProvidedContext(StringResource strRes, FileService fileService, UiAppLocations uiAppLocations, ApplicationInfo applicationInfo,
                UiPersistenceNodeResolver uiPersistenceNodeResolver, UiAppSettingsPersistence uiAppSettingsPersistence, UiAppSettings uiSettings,
                UiImages uiImages, MainWindowHolder mainWindowHolder) {
            this.strRes = strRes;
            this.fileService = fileService;
            this.uiAppLocations = uiAppLocations;
            this.applicationInfo = applicationInfo;
            this.uiPersistenceNodeResolver = uiPersistenceNodeResolver;
            this.uiAppSettingsPersistence = uiAppSettingsPersistence;
            this.uiSettings = uiSettings;
            this.uiImages = uiImages;
            this.mainWindowHolder = mainWindowHolder;
        }
    }

    // Spring resolves both parameters from the context, so a ProvidedContext bean must be
    // registered there before this configuration is instantiated.
    @Autowired
    UiConfig(Environment env, ProvidedContext context) {

        this.env = env;
        this.context = context;
    }

    @Bean
    public TaskScheduler taskScheduler() {
        return new ConcurrentTaskScheduler();
    }

    @Bean
    StringResource stringResource() {
        return context.strRes;
    }

    @Bean
    UiAppLocations uiAppLocations() {
        return context.uiAppLocations;
    }

    @Bean
    FileService fileService() {
        return context.fileService;
    }

    @Bean
    ApplicationInfo applicationInfo() {
        return context.applicationInfo;
    }

    @Bean
    UiPersistenceNodeResolver uiPersistenceNodeResolver() {
        return context.uiPersistenceNodeResolver;
    }

    @Bean
    UiAppSettingsPersistence uiAppSettingsPersistence() {
        return context.uiAppSettingsPersistence;
    }

    @Bean
    UiAppSettings uiSettings() {
        return context.uiSettings;
    }

    @Bean
    UiImages uiImages() {
        return context.uiImages;
    }

    @Bean
    UiTelemetryEnabledSetting uiTelemetryEnabledSetting() {
        // Unlike its neighbours, this bean is created here rather than taken from ProvidedContext.
        return new UiTelemetryEnabledSetting();
    }

    @Bean
    MainWindowHolder mainWindowHolder() {
        return context.mainWindowHolder;
    }

    @Bean
    UiAppArguments arguments() {
        // Spring proxies @Configuration classes, so the direct call to arguments() in restEndPoint
        // returns this same singleton instead of parsing again.
        return UiAppArguments.parse(Lists.newArrayList(env.getProperty("commandLineArguments")));
    }
    @Bean
    WebServerAddressPersistence webServerAddressPersistence(ObjectMapper objectMapper, FileService fileService, UiAppLocations uiAppLocations) {
        // The path is passed as a method reference, so looking it up is left to the persistence
        // object rather than done once here.
        return new WebServerAddressPersistence(objectMapper, fileService, uiAppLocations::getWebServerAddressPath);
    }

    @Bean
    FileWatcher serviceAddressWatcher(FileService fileService, RestEndPoint restEndPoint, UiAppLocations uiAppLocations) {
        // Watches the same address path the persistence object uses and calls resetBaseUri() on
        // the endpoint when the watcher reports that path; start() here makes watching begin as
        // soon as the bean is created.
        return new FileWatcher(fileService, Duration.ofSeconds(5))
                .watch(uiAppLocations.getWebServerAddressPath(), path -> restEndPoint.resetBaseUri())
                .start();
    }

    @Bean
    RestEndPoint restEndPoint(WebServerAddressPersistence webServerAddressPersistence) {
        // A service URL on the command line yields a fixed endpoint and the persisted address goes
        // unused; without one, a LocalRestEndPoint is built over webServerAddressPersistence.
        return arguments().getServiceUrl()
                .map(RestEndPoint::fixed)
                .orElseGet(() -> new LocalRestEndPoint(webServerAddressPersistence));
    }

    @Bean
    RestTemplate restTemplate(AuthTemplateInterceptor authTemplateInterceptor, RestEndPoint restEndPoint, ObjectMapper objectMapper) {
        // The same ObjectMapper bean is also used by the address persistence, so REST calls and
        // the address file share one JSON configuration.
        return new RestTemplateFactory().create(restEndPoint, objectMapper, authTemplateInterceptor);
    }

    @Bean
    UiPreconditions uiPreconditions() {
        return new UiPreconditions();
    }

    @Bean
    AsyncRequestService asyncRequestService() {
        return new AsyncRequestService();
    }

    @Bean
    ObjectMapper objectMapper() {
        return new ObjectMapperFactory().createMapper();
    }

    @Bean
    ByteSpeedFormatter byteSpeedFormatter(ByteSizeFormatter byteSizeFormatter) {
        return new ByteSpeedFormatter(byteSizeFormatter);
    }

    @Bean
    ElapsedTimeFormatter elapsedTimeFormatter() {
        return new ElapsedTimeFormatter();
    }

    @Bean
    CompactElapsedTimeFormatter compactElapsedTimeFormatter() {
        return new CompactElapsedTimeFormatter();
    }

    @Bean
    ElapsedTimeFormatters elapsedTimeFormatters(ElapsedTimeFormatter elapsedTimeFormatter, CoarseElapsedTimeFormatter coarseElapsedTimeFormatter,
            CompactElapsedTimeFormatter compactElapsedTimeFormatter) {
        return new ElapsedTimeFormatters(elapsedTimeFormatter, coarseElapsedTimeFormatter, compactElapsedTimeFormatter);
    }

    @Bean
    FileCountFormatter fileCountFormatter() {
        return new FileCountFormatter();
    }

    @Bean
    FileSpeedFormatter fileSpeedFormatter() {
        return new FileSpeedFormatter();
    }

    @Bean
    EventBus eventBus() {
        // Guava's EventBus delivers each posted event synchronously on the posting thread, and
        // this single bean is shared by every component that injects it.
        return new EventBus();
    }

    @Bean
    TreePathStyle treePathStyle(RemoteServiceModel remoteServiceModel) {
        // Reads the remote service's operating system once, when the bean is created, so the style
        // and the TreePathFactory built from it stay fixed for the context's lifetime.
        return remoteServiceModel.getWebInfo().getOs().getTreePathStyle();
    }

    @Bean
    TreePathFactory treePathFactory(TreePathStyle style) {
        // Only the style's case sensitivity is passed to the factory.
        return new TreePathFactory(style.isCaseSensitive());
    }
}
