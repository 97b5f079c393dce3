/*
 * Manages the Capita feature's stored configuration. getModelDisk loads the saved CapitaModel, or
 * an empty default when none exists. capitaDiscoveryService.buildModel then discovers base
 * modules, and each module's user server credentials are decrypted (on read) or encrypted (on
 * write) and passed through capitaOfflineHandler.detectOffline. Most public operations record each
 * step's outcome in a map of CapitaTask to Response and return it to the caller, though some
 * checks throw instead. The class holds no mutable state of its own, so every call reloads the
 * model from disk. The same model also feeds metadata backup, report template variables and
 * insight data-store records.
 */
package com.jalvelio.capita.services;

import com.jalvelio.capita.CapitaDuplicateServerNameException;
import com.jalvelio.capita.CapitaReportModel;
import com.jalvelio.capita.CapitaWhitespacePasswordException;
import com.jalvelio.capita.InvalidCapitaModelConfigurationException;
import com.jalvelio.capita.common.ServerName;
import com.jalvelio.capita.handlers.CapitaConfigurator;
import com.jalvelio.capita.handlers.CapitaInvalidLicenceException;
import com.jalvelio.capita.handlers.CapitaModelIO;
import com.jalvelio.capita.handlers.CapitaModuleFinder;
import com.jalvelio.capita.handlers.CapitaOfflineHandler;
import com.jalvelio.capita.handlers.CapitaTransferModelBuilder;
import com.jalvelio.capita.handlers.CapitaUtils;
import com.jalvelio.common.CancellationToken;
import com.jalvelio.common.StatusLevel;
import com.jalvelio.common.StatusText;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.feature.FeatureType;
import com.jalvelio.common.issue.IssueHandler;
import com.jalvelio.common.meta.MetaDataItem;
import com.jalvelio.common.meta.MetaDataService;
import com.jalvelio.common.request.Response;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.config.WindowsCondition;
import com.jalvelio.dto.AuthenticationModel;
import com.jalvelio.dto.capita.CapitaBaseDatabaseModel;
import com.jalvelio.dto.capita.CapitaBaseModuleModel;
import com.jalvelio.dto.capita.CapitaBaseServerModel;
import com.jalvelio.dto.capita.CapitaDatabaseRequestServerModel;
import com.jalvelio.dto.capita.CapitaDirectoryId;
import com.jalvelio.dto.capita.CapitaModel;
import com.jalvelio.dto.capita.CapitaModule;
import com.jalvelio.dto.capita.CapitaSqlServerModel;
import com.jalvelio.dto.capita.CapitaTask;
import com.jalvelio.dto.capita.CapitaTransferModel;
import com.jalvelio.dto.capita.CapitaUserDatabaseModel;
import com.jalvelio.dto.capita.CapitaUserDirectoryModel;
import com.jalvelio.dto.capita.CapitaUserModuleModel;
import com.jalvelio.dto.capita.CapitaUserServerModel;
import com.jalvelio.dto.capita.CapitaVerifyServerModel;
import com.jalvelio.dto.credentials.CredentialsModel;
import com.jalvelio.service.authentication.AuthenticationService;
import com.jalvelio.service.authentication.AuthenticationServiceFactory;
import com.jalvelio.service.insight.calculations.calculator.InsightFeatureCounts;
import com.jalvelio.service.insight.index.models.DataStoreFeatureRecord;
import com.jalvelio.service.insight.services.InsightFeatureService;
import com.jalvelio.service.report.ReportContextService;
import com.jalvelio.service.report.selection.ReportType;
import com.jalvelio.settings.SettingStore;
import com.jalvelio.vss.model.VssTreeModel;
import com.talrotro.meta.MetaDataUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Service;
import org.thymeleaf.context.Context;

/**
 * The bean exists only when WindowsCondition matches. One object serves three roles: metadata
 * backup and restore, report context, and insight feature records.
 */
@Service
@Conditional(WindowsCondition.class)
public class CapitaFeatureService implements MetaDataService, ReportContextService, InsightFeatureService {
    private static final Logger LOGGER = LoggerFactory.getLogger(CapitaFeatureService.class);
    private final CapitaConfigurator capitaConfigurator;
    private final CapitaModelIO capitaModelIO;
    private final CapitaTransferModelBuilder capitaTransferModelBuilder;
    private final CapitaSqlServerService capitaSqlServerService;
    private final StringResource strRes;
    private final CapitaDiscoveryService capitaDiscoveryService;
    private final CapitaOfflineHandler capitaOfflineHandler;
    private final CapitaModuleFinder capitaModuleFinder;
    private final CapitaValidationService capitaValidationService;
    /**
     * Consulted on every call, never cached. It decides whether the validated model may be built
     * and which modules get transfer models.
     */
    private final LicensedCheck licensedCheck;
    /**
     * Public entry points create a fresh AuthenticationService from this factory on each call
     * rather than sharing one instance.
     */
    private final AuthenticationServiceFactory authenticationServiceFactory;
    private final MetaDataUtils metaDataUtils;
    private final TreePathFactory treePathFactory;

    @Autowired
    public CapitaFeatureService(CapitaConfigurator capitaConfigurator,
                                CapitaModelIO capitaModelIO,
                                CapitaTransferModelBuilder capitaTransferModelBuilder,
                                CapitaSqlServerService capitaSqlServerService,
                                StringResource strRes,
                                CapitaDiscoveryService capitaDiscoveryService,
                                CapitaOfflineHandler capitaOfflineHandler,
                                CapitaModuleFinder capitaModuleFinder,
                                CapitaValidationService capitaValidationService,
                                LicensedCheck licensedCheck,
                                AuthenticationServiceFactory authenticationServiceFactory,
                                MetaDataUtils metaDataUtils,
                                TreePathFactory treePathFactory) {
        this.capitaConfigurator = capitaConfigurator;
        this.capitaModelIO = capitaModelIO;
        this.capitaTransferModelBuilder = capitaTransferModelBuilder;
        this.capitaSqlServerService = capitaSqlServerService;
        this.strRes = strRes;
        this.capitaDiscoveryService = capitaDiscoveryService;
        this.capitaOfflineHandler = capitaOfflineHandler;
        this.capitaModuleFinder = capitaModuleFinder;
        this.capitaValidationService = capitaValidationService;
        this.licensedCheck = licensedCheck;
        this.authenticationServiceFactory = authenticationServiceFactory;
        this.metaDataUtils = metaDataUtils;
        this.treePathFactory = treePathFactory;
    }

    @Override
    public int getId() {
        return FeatureType.CAPITA.getId();
    }

    @Override
    public void removeModel() throws IOException {
        capitaModelIO.removeModel();
    }

    /**
     * The returned map holds WRITE_JSON only when password injection, encryption and both path
     * validations succeed. An encryption failure leaves an AUTHENTICATION failure entry instead.
     */
    public Map<CapitaTask, Response> setModule(CapitaModule capitaModule, CapitaUserModuleModel moduleModel) {
        Map<CapitaTask, Response> tasks = new HashMap<>();
        setModule(capitaModule, moduleModel, authenticationServiceFactory.create(), tasks);
        return tasks;
    }

    /**
     * Only the path changes; every other field is copied from the stored model. If nothing is
     * stored, the result is a new default model holding just this path. The write outcome goes
     * under WRITE_JSON.
     */
    public Map<CapitaTask, Response> setPath(String path) {
        Map<CapitaTask, Response> tasks = new HashMap<>();
        CapitaModel modelDisk = getModelDisk(tasks);
        tasks.put(CapitaTask.WRITE_JSON, capitaModelIO.setModel(CapitaModel.builder(modelDisk).path(path).build()));
        return tasks;
    }

    /**
     * Only the requested module's credentials are decrypted before building. The transfer model
     * receives the current licence state, evaluated at this call.
     */
    public Map<CapitaTask, Response> getTransferModel(CapitaModule capitaModule) {
        Map<CapitaTask, Response> tasks = new HashMap<>();
        CapitaModel modelDisk = getModelDisk(tasks);
        tasks.put(CapitaTask.TRANSFER_MODEL, new Response.Success(
                capitaTransferModelBuilder.build(isLicenced(), getModule(capitaModule, modelDisk, tasks), capitaModule)));
        return tasks;
    }

    /**
     * Builds a transfer model per module and lets the configurator attach them to the decrypted
     * model. When unlicensed, only modules enabled in the stored model are built. When licensed,
     * SIMS, FMS and DISCOVER are always built, enabled or not. The Optional returned is whatever
     * capitaModuleFinder.anyModulePresent gives for the configured model.
     */
    public Optional<CapitaModel> getTransferModules() {
        boolean licensed = isLicenced();
        // IssueHandler.empty() is passed, so issues raised during discovery here go nowhere. The
        // licensed flag is written into the model before building, so the model and the builders
        // agree.
        CapitaModel model = CapitaModel.builder(getModel(IssueHandler.empty(), Instant.now()))
                .licensed(licensed)
                .build();
        Map<CapitaModule, CapitaTransferModel> transferModules = new HashMap<>();
        if (!licensed) {
            getEnabledModules().forEach(m -> transferModules.put(m, capitaTransferModelBuilder.build(false, model, m)));
        } else {
            transferModules.put(CapitaModule.SIMS, capitaTransferModelBuilder.build(true, model, CapitaModule.SIMS));
            transferModules.put(CapitaModule.FMS, capitaTransferModelBuilder.build(true, model, CapitaModule.FMS));
            transferModules.put(CapitaModule.DISCOVER, capitaTransferModelBuilder.build(true, model, CapitaModule.DISCOVER));
        }
        return capitaModuleFinder.anyModulePresent(capitaConfigurator.setTransferModules(model, transferModules));
    }

    /**
     * The licence check comes first, so an unlicensed call throws CapitaInvalidLicenceException
     * before any disk read or decryption.
     */
    CapitaModel getValidatedModel(IssueHandler issueHandler, Instant date) {
        if (!isLicenced()) {
            throw new CapitaInvalidLicenceException(strRes.getString("capita.invalid.license"));
        }
        CapitaModel model = getModel(issueHandler, date);
        // Enabled modules are taken from the decrypted model just built, not reloaded from disk,
        // so validation sees the same model that is returned.
        capitaValidationService.validateUserSettings(model, getEnabledModules(model));
        return model;
    }

    /**
     * Convenience overload that uses a freshly created AuthenticationService.
     */
    public CapitaModel getModel(IssueHandler issueHandler, Instant date) {
        return getModel(authenticationServiceFactory.create(), issueHandler, date);
    }

    /**
     * Chains the three modules: SIMS is decrypted into the disk model, FMS into that result, and
     * DISCOVER into that one. Each step must take the previous step's output, or an earlier
     * module's decrypted credentials would be lost. Load and discovery outcomes go into throwaway
     * maps, so callers see no task results.
     */
    public CapitaModel getModel(AuthenticationService authenticationService, IssueHandler issueHandler, Instant date) {
        CapitaAuthenticationService capitaAuthenticationService = new CapitaAuthenticationService(authenticationService, strRes);
        CapitaModel modelDisk = getModelDisk(new HashMap<>());
        Map<CapitaModule, CapitaBaseModuleModel> baseModules = capitaDiscoveryService.buildModel(
                modelDisk, issueHandler, new HashMap<>(), date);
        CapitaModel capitaModelSimsDecrypted = getCapitaModelWithCredentials(CapitaModule.SIMS,
                capitaAuthenticationService, modelDisk, Optional.ofNullable(baseModules.get(CapitaModule.SIMS)));
        CapitaModel capitaModelFmsDecrypted = getCapitaModelWithCredentials(CapitaModule.FMS,
                capitaAuthenticationService, capitaModelSimsDecrypted, Optional.ofNullable(baseModules.get(CapitaModule.FMS)));
        return getCapitaModelWithCredentials(CapitaModule.DISCOVER, capitaAuthenticationService,
                capitaModelFmsDecrypted, Optional.ofNullable(baseModules.get(CapitaModule.DISCOVER)));
    }

    /**
     * Both disk loading and discovery write their outcomes into the returned tasks map. The
     * databases set is filled only if credentials can be injected. detectCustomDatabases then
     * receives that set, which is empty when authentication failed. Its result is stored under
     * DATABASE_RETRIEVAL, replacing any earlier entry under that key.
     */
    public Map<CapitaTask, Response> getDatabases(CapitaDatabaseRequestServerModel server) {
        Map<CapitaTask, Response> tasks = new HashMap<>();
        CapitaModule capitaModule = server.getCapitaModule();
        CapitaAuthenticationService capitaAuthenticationService = new CapitaAuthenticationService(authenticationServiceFactory.create(), strRes);
        CapitaModel modelDisk = getModelDisk(tasks);
        Map<CapitaModule, CapitaBaseModuleModel> baseModules = capitaDiscoveryService.buildModel(modelDisk,
                IssueHandler.empty(), tasks, Instant.now());
        Set<CapitaBaseDatabaseModel> databases = new HashSet<>();
        getDatabasesList(capitaAuthenticationService, modelDisk, capitaModule, baseModules, server, tasks, databases);
        tasks.put(CapitaTask.DATABASE_RETRIEVAL,
                capitaOfflineHandler.detectCustomDatabases(modelDisk, capitaModule, databases, server));
        return tasks;
    }

    /**
     * The order matters. The duplicate-name check runs first and throws before any other work.
     * Dump path validation runs only when a dump path is present. The SQL connection test runs
     * last, and a password with surrounding whitespace makes it throw
     * CapitaWhitespacePasswordException after AUTHENTICATION has already been recorded.
     */
    public Map<CapitaTask, Response> checkServerConnection(CapitaVerifyServerModel server)
            throws CapitaDuplicateServerNameException, InvalidCapitaModelConfigurationException {
        Map<CapitaTask, Response> tasks = new HashMap<>();
        CapitaModule capitaModule = server.getCapitaModule();
        CapitaAuthenticationService capitaAuthenticationService = new CapitaAuthenticationService(authenticationServiceFactory.create(), strRes);
        CapitaModel capitaModel = getModelDisk(tasks);
        detectServerNameDuplication(server, capitaModel);
        server.getDumpPath().ifPresent(path -> tasks.put(CapitaTask.DUMP_LOCATION_VALIDATION,
                capitaValidationService.validatePath(path, true)));
        checkConnection(capitaAuthenticationService, capitaModel, capitaModule, server, tasks);
        return tasks;
    }

    /**
     * Only servers already configured for the same module are compared. The server whose id equals
     * the tested id is skipped, so re-verifying an edited server never clashes with its own saved
     * entry.
     */
    private void detectServerNameDuplication(CapitaVerifyServerModel serverToTest, CapitaModel model) {
        Map<CapitaModule, CapitaUserModuleModel> user = model.getUser();
        CapitaModule capitaModule = serverToTest.getCapitaModule();
        if (user.containsKey(capitaModule)) {
            Set<CapitaUserServerModel> servers = user.get(capitaModule).getServers();
            for (CapitaUserServerModel server : servers) {
                if (!Objects.equals(server.getId(), serverToTest.getId())) {
                    if (compareServerName(serverToTest, model, capitaModule, server)) {
                        throw new CapitaDuplicateServerNameException(serverToTest.getServer() + " already configured");
                    }
                }
            }
        }
    }

    /**
     * The saved server's name comes from its user entry when set. Otherwise it comes from the
     * stored base server with the same id. If neither yields a name,
     * InvalidCapitaModelConfigurationException is thrown. Names are compared as ServerName
     * objects, so whatever equality ServerName defines decides a duplicate.
     */
    private boolean compareServerName(CapitaVerifyServerModel serverToTest, CapitaModel model, CapitaModule capitaModule,
                                      CapitaUserServerModel server) {
        String serverName = server.getServer()
                .orElseGet(() -> Optional.ofNullable(model.getBase().get(capitaModule))
                        .flatMap(module -> CapitaUtils.getBaseServerModel(module.getServers(), server.getId())
                                .map(CapitaBaseServerModel::getServer))
                        .orElseThrow(() -> new InvalidCapitaModelConfigurationException(
                                "No base reference found for " + serverToTest.getServer())));
        return Objects.equals(new ServerName(serverName), new ServerName(serverToTest.getServer()));
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * The setting store is ignored. The feature counts as enabled when the stored model has at
     * least one enabled module.
     */
    @Override
    public boolean isEnabled(SettingStore store) {
        return isEnabled();
    }

    boolean isEnabled() {
        return !getEnabledModules().isEmpty();
    }

    /**
     * Yields at most one item. The list is empty when no model is stored or when serialising it
     * throws IOException, which is logged.
     */
    @Override
    public List<MetaDataItem> metaData(CancellationToken cancellationToken) {
        return capitaModelIO.getModel(new HashMap<>())
                .flatMap(this::getMetaDataItem)
                .map(Collections::singletonList)
                .orElse(Collections.emptyList());
    }

    private Optional<MetaDataItem> getMetaDataItem(CapitaModel model) {
        try {
            // The tree path "CapitaModel.json" must match the one used by restoreMetaData, or a
            // backup could not be restored.
            return Optional.of(new MetaDataItem(
                    treePathFactory.create("CapitaModel.json"),
                    capitaModelIO.toBytes(model)));
        } catch (IOException e) {
            LOGGER.error(strRes.format("json.failed.read.0", "CapitaModel.json"), e);
            return Optional.empty();
        }
    }

    @Override
    public void restoreMetaData(Map<TreePath, byte[]> metaData) {
        // Restore is handed the same fixed tree path as metaData, so the pair round-trips a single
        // file.
        metaDataUtils.restoreMeta(metaData, treePathFactory.create("CapitaModel.json"));
    }

    byte[] toBytes(CapitaModel model) throws IOException {
        return capitaModelIO.toBytes(model);
    }

    Set<CapitaModule> getEnabledModules() {
        // Reads the disk model on each call. Load outcomes are discarded in a throwaway map.
        return getEnabledModules(getModelDisk(new HashMap<>()));
    }

    Set<CapitaModule> getEnabledModules(CapitaModel modelDisk) {
        return this.capitaModuleFinder.findEnabledModules(modelDisk);
    }

    /**
     * Reads the model from the given config location rather than the default one. If no model is
     * found there, none of the four template variables is set, so the template must cope with
     * their absence.
     */
    @Override
    public void append(Context context, Path configLocation, StatusText statusText, boolean fsrEnabled, SettingStore settingStore, ReportType reportType) {
        statusText.set(StatusLevel.INFO, strRes.format("ui.selection.report.preparing.info", strRes.getString("ui.selection.report.capita")));
        capitaModelIO.getModel(new HashMap<>(), configLocation)
                .ifPresent(model -> {
                    context.setVariable("sims", createReportModel(model, CapitaModule.SIMS));
                    context.setVariable("simsDirectory", getSimsDirectory(model));
                    context.setVariable("fms", createReportModel(model, CapitaModule.FMS));
                    context.setVariable("discover", createReportModel(model, CapitaModule.DISCOVER));
                });
    }

    /**
     * Maps the display name of each selected SIMS directory to its configured path, falling back
     * to the directory's default path. Collectors.toMap throws IllegalStateException on duplicate
     * keys, so two selected directories sharing a display name would stop the report. A model
     * without SIMS falls back to a default-built module model.
     */
    private Map<String, String> getSimsDirectory(CapitaModel model) {
        return model
                .getUser()
                .getOrDefault(CapitaModule.SIMS, CapitaUserModuleModel.builder().build())
                .getDirectories()
                .entrySet()
                .stream()
                .filter(entry -> entry.getValue().isSelected())
                .collect(Collectors.toMap(
                        entry -> entry.getKey().getDisplayName(),
                        entry -> entry.getValue().getPath().orElse(entry.getKey().getDefaultPath())));
    }

    /**
     * Produces one report entry per user-configured server of the module, holding its resolved
     * name and its selected database names. A module absent from the user map falls back to a
     * default-built module model.
     */
    private List<CapitaReportModel> createReportModel(CapitaModel capitaModel, CapitaModule module) {
        Function<CapitaUserServerModel, List<String>> mapDatabases = server -> server.getDatabases()
                .stream()
                .map(CapitaUserDatabaseModel::getName)
                .collect(Collectors.toList());
        return capitaModel
                .getUser()
                .getOrDefault(module, CapitaUserModuleModel.builder().build())
                .getServers()
                .stream()
                .map(server -> new CapitaReportModel(
                        CapitaUtils.getServerName(server, module, capitaModel),
                        mapDatabases.apply(server)))
                .collect(Collectors.toList());
    }

    /**
     * When the IO layer returns no model, a default-built model stands in, so callers never handle
     * an absent model. IO outcomes are recorded in the given tasks map.
     */
    private CapitaModel getModelDisk(Map<CapitaTask, Response> tasks) {
        return capitaModelIO.getModel(tasks).orElse(CapitaModel.builder().build());
    }

    /**
     * If encryption fails, nothing is written and tasks holds only the load outcome and the
     * AUTHENTICATION failure.
     */
    private void setModule(CapitaModule capitaModule, CapitaUserModuleModel moduleModel,
                           AuthenticationService authenticationService, Map<CapitaTask, Response> tasks) {
        CapitaAuthenticationService capitaAuthenticationService = new CapitaAuthenticationService(authenticationService, strRes);
        CapitaModel modelDisk = getModelDisk(tasks);
        Optional<CapitaUserModuleModel> capitaUserModelWithEncryption =
                getUserModuleWithEncryption(modelDisk, capitaModule, moduleModel, capitaAuthenticationService, tasks);
        capitaUserModelWithEncryption.ifPresent(userModel ->
                setModuleToDisk(modelDisk, capitaModule, userModel, tasks));
    }

    /**
     * Discovery runs against the model as it was before this change. The encrypted module is then
     * applied and offline state detected. The && short-circuits, so directory paths are validated
     * only when dump paths pass. The JSON is written only when both validations return true.
     */
    private void setModuleToDisk(CapitaModel modelDisk, CapitaModule capitaModule,
                                 CapitaUserModuleModel userModuleModelEncryptedCredentials,
                                 Map<CapitaTask, Response> tasks) {
        Map<CapitaModule, CapitaBaseModuleModel> baseModules = capitaDiscoveryService.buildModel(modelDisk,
                IssueHandler.empty(), tasks, Instant.now());
        CapitaModel capitaModelWithEncryptedCredentials = capitaConfigurator.setModule(modelDisk, capitaModule,
                userModuleModelEncryptedCredentials);
        CapitaModel capitaModelWithOffline = capitaOfflineHandler.detectOffline(capitaModelWithEncryptedCredentials,
                capitaModule, Optional.ofNullable(baseModules.get(capitaModule)));
        if (capitaValidationService.validateDumpPaths(capitaModelWithOffline, capitaModule, tasks) &&
                capitaValidationService.validateDirPaths(capitaModelWithOffline, capitaModule, tasks)) {
            tasks.put(CapitaTask.WRITE_JSON, capitaModelIO.setModel(capitaModelWithOffline));
        }
    }

    /**
     * Decrypts only the given module. Other modules in the returned model keep their credentials
     * exactly as loaded from disk.
     */
    private CapitaModel getModule(CapitaModule capitaModule, AuthenticationService authenticationService,
                                  CapitaModel modelDisk, Map<CapitaTask, Response> tasks) {
        CapitaAuthenticationService capitaAuthenticationService = new CapitaAuthenticationService(authenticationService, strRes);
        Map<CapitaModule, CapitaBaseModuleModel> baseModules = capitaDiscoveryService.buildModel(modelDisk,
                IssueHandler.empty(), tasks, Instant.now());
        return getCapitaModelWithCredentials(capitaModule, capitaAuthenticationService, modelDisk,
                Optional.ofNullable(baseModules.get(capitaModule)));
    }

    /**
     * Offline detection runs in both branches. Credentials are decrypted and applied back through
     * the configurator only when the user map has an entry for this module.
     */
    private CapitaModel getCapitaModelWithCredentials(CapitaModule capitaModule,
                                                      CapitaAuthenticationService capitaAuthenticationService,
                                                      CapitaModel capitaModel,
                                                      Optional<CapitaBaseModuleModel> discoveredBase) {
        if (capitaModel.getUser().containsKey(capitaModule)) {
            CapitaUserModuleModel userModuleModelDecryptedCredentials = capitaAuthenticationService
                    .decryptionServersCredentials(capitaModel, capitaModule);
            CapitaModel capitaModelWithDecryptedCredentials = capitaConfigurator.setModule(
                    capitaModel, capitaModule, userModuleModelDecryptedCredentials);
            return capitaOfflineHandler.detectOffline(capitaModelWithDecryptedCredentials, capitaModule, discoveredBase);
        } else {
            return capitaOfflineHandler.detectOffline(capitaModel, capitaModule, discoveredBase);
        }
    }

    /**
     * The password is injected from the disk model before encryption, so encryption sees the
     * combined module. Any exception from either step is logged in full but reported under
     * AUTHENTICATION only as a generic message.
     */
    private Optional<CapitaUserModuleModel> getUserModuleWithEncryption(CapitaModel modelDisk, CapitaModule capitaModule,
                                                                         CapitaUserModuleModel moduleModel,
                                                                         CapitaAuthenticationService capitaAuthenticationService,
                                                                         Map<CapitaTask, Response> tasks) {
        try {
            CapitaUserModuleModel userModuleModelInjectedPassword = capitaAuthenticationService
                    .injectPassword(modelDisk, capitaModule, moduleModel);
            return Optional.of(
                    capitaAuthenticationService.encryptServersCredentials(userModuleModelInjectedPassword));
        } catch (Exception ex) {
            String message = strRes.getString("authentication.failed.encrypt");
            LOGGER.error(message, ex);
            tasks.put(CapitaTask.AUTHENTICATION, new Response.Failure(message));
            return Optional.empty();
        }
    }

    private CapitaModel getModule(CapitaModule capitaModule, CapitaModel modelDisk, Map<CapitaTask, Response> tasks) {
        return getModule(capitaModule, authenticationServiceFactory.create(), modelDisk, tasks);
    }

    /**
     * Without credentials, no listing is attempted and the databases set stays as passed in. The
     * AUTHENTICATION failure is already recorded in tasks.
     */
    private void getDatabasesList(CapitaAuthenticationService capitaAuthenticationService, CapitaModel modelDisk,
                                  CapitaModule capitaModule, Map<CapitaModule, CapitaBaseModuleModel> baseModules,
                                  CapitaDatabaseRequestServerModel server,
                                  Map<CapitaTask, Response> tasks, Set<CapitaBaseDatabaseModel> databases) {
        Optional<CredentialsModel> credentials = getCredentialsModel(
                capitaAuthenticationService, modelDisk, capitaModule, server, tasks);
        credentials.ifPresent(creds -> {
            Map<String, UUID> databaseNameReferences = createDatabaseNameReferences(modelDisk, capitaModule, baseModules, server);
            capitaSqlServerService.listDatabases(
                    new ServerName(server.getServer()), creds, tasks, databases, databaseNameReferences);
        });
    }

    /**
     * Gathers database name-to-id pairs for one server id from three sources in a fixed order:
     * discovered base, then disk base, then user configuration. Later puts overwrite earlier ones,
     * so the user entry wins. For example, if discovery gives "SIMS" id A and the user config
     * gives "SIMS" id B, the map holds B. Keys are exact, case-sensitive strings.
     */
    private Map<String, UUID> createDatabaseNameReferences(CapitaModel capitaModel, CapitaModule capitaModule,
                                                           Map<CapitaModule, CapitaBaseModuleModel> baseDiscovered,
                                                           CapitaDatabaseRequestServerModel requestServer) {
        UUID serverId = requestServer.getId();
        Map<String, UUID> referenceMap = new HashMap<>();
        if (baseDiscovered.containsKey(capitaModule)) {
            CapitaUtils.getBaseServerModel(baseDiscovered.get(capitaModule).getServers(), serverId)
                    .ifPresent(server -> server.getDatabases()
                            .forEach(database -> referenceMap.put(database.getName(), database.getId())));
        }
        Map<CapitaModule, CapitaBaseModuleModel> baseDisk = capitaModel.getBase();
        if (baseDisk.containsKey(capitaModule)) {
            CapitaUtils.getBaseServerModel(baseDisk.get(capitaModule).getServers(), serverId)
                    .ifPresent(server -> server.getDatabases()
                            .forEach(database -> referenceMap.put(database.getName(), database.getId())));
        }
        Map<CapitaModule, CapitaUserModuleModel> user = capitaModel.getUser();
        if (user.containsKey(capitaModule)) {
            CapitaUtils.getUserServerModel(user.get(capitaModule).getServers(), serverId)
                    .ifPresent(server -> server.getDatabases()
                            .forEach(database -> referenceMap.put(database.getName(), database.getId())));
        }
        return referenceMap;
    }

    /**
     * Credentials are resolved first; if none are available, only the AUTHENTICATION outcome is
     * recorded and no connection is attempted.
     */
    private void checkConnection(CapitaAuthenticationService capitaAuthenticationService, CapitaModel capitaModel,
                                 CapitaModule capitaModule, CapitaVerifyServerModel server, Map<CapitaTask, Response> tasks) {
        Optional<CredentialsModel> credentials = getCredentialsModel(
                capitaAuthenticationService, capitaModel, capitaModule, server, tasks);
        credentials.ifPresent(creds -> {
            // Leading or trailing whitespace in the password is rejected
            String password = creds.getPassword();
            // trim removes characters at or below U+0020 from both ends. For example, "pw " has
            // length 3 but trims to length 2, so it is rejected. The exception escapes the lambda
            // and the public method, leaving tasks partly filled.
            if (password.trim().length() != password.length()) {
                throw new CapitaWhitespacePasswordException(strRes.getString("capita.whitespace.password.unsupported"));
            }
            tasks.put(CapitaTask.SQL_CONNECTION,
                    capitaSqlServerService.verifyConnection(new ServerName(server.getServer()), creds));
        });
    }

    /**
     * Both the database-request and verify server models are passed here, so each is usable as a
     * CapitaSqlServerModel. AUTHENTICATION is marked successful whenever injection does not throw,
     * even if the returned credentials Optional is empty.
     */
    private Optional<CredentialsModel> getCredentialsModel(CapitaAuthenticationService capitaAuthenticationService,
                                                           CapitaModel capitaModel, CapitaModule capitaModule,
                                                           CapitaSqlServerModel server, Map<CapitaTask, Response> tasks) {
        try {
            AuthenticationModel authenticationModel = capitaAuthenticationService.injectPassword(capitaModel, capitaModule, server);
            tasks.put(CapitaTask.AUTHENTICATION, new Response.Success(strRes.getString("authentication.successful.decrypt")));
            return authenticationModel.getCredentials();
        } catch (Exception ex) {
            // The failure message names the server and is both recorded in tasks and logged with
            // the cause.
            String message = MessageFormat.format(strRes.getString("capita.authentication.failed.decrypt.0"), server.getServer());
            tasks.put(CapitaTask.AUTHENTICATION, new Response.Failure(message));
            LOGGER.error(message, ex);
            return Optional.empty();
        }
    }

    private boolean isLicenced() {
        return licensedCheck.check();
    }

    /**
     * Returns an empty list when getTransferModules yields nothing. For each module in enum order,
     * every database of each user-configured server is emitted as included. Discovered base
     * servers whose id no user server has are emitted as excluded. For example, with base servers
     * X and Y and user server X holding db1, the result is X/db1 included plus Y's databases
     * excluded. X's base databases are not repeated.
     */
    @Override
    public List<DataStoreFeatureRecord> getInsightFeatureInfo(InsightFeatureCounts insightFeatureCounts, VssTreeModel writerModel) {
        Optional<CapitaModel> transferModel = getTransferModules();
        if (!transferModel.isPresent()) {
            return Collections.emptyList();
        }
        CapitaModel capitaModel = transferModel.get();
        Map<CapitaModule, CapitaUserModuleModel> user = capitaModel.getUser();
        Map<CapitaModule, CapitaBaseModuleModel> base = capitaModel.getBase();

        List<DataStoreFeatureRecord> records = new ArrayList<>();

        for (CapitaModule module : CapitaModule.values()) {
            Set<CapitaBaseServerModel> baseServers = Optional.ofNullable(base.get(module))
                    .map(CapitaBaseModuleModel::getServers)
                    .orElseGet(Collections::emptySet);

            Set<CapitaUserServerModel> userServers = Optional.ofNullable(user.get(module))
                    .map(CapitaUserModuleModel::getServers)
                    .orElseGet(Collections::emptySet);

            List<DataStoreFeatureRecord> userRecords = userServers.stream()
                    .flatMap(userServer -> mapUserServerDatabases(module, baseServers, userServer))
                    .collect(Collectors.toList());
            records.addAll(userRecords);

            List<UUID> userServerIds = userServers.stream()
                    .map(CapitaUserServerModel::getId)
                    .collect(Collectors.toList());

            // Filtering on user server ids keeps a server that is both discovered and configured
            // from being listed twice.
            List<DataStoreFeatureRecord> baseRecords = baseServers.stream()
                    .filter(baseServer -> !userServerIds.contains(baseServer.getId()))
                    .flatMap(baseServer -> mapBaseServerDatabases(module, baseServer))
                    .collect(Collectors.toList());
            records.addAll(baseRecords);
        }
        return records;
    }

    /**
     * The server name comes from the user entry, else from the base server with the same id. If
     * neither gives a name, IllegalStateException is thrown, which aborts the whole insight list.
     */
    private Stream<? extends DataStoreFeatureRecord> mapUserServerDatabases(CapitaModule module, Set<CapitaBaseServerModel> baseServers,
                                                                            CapitaUserServerModel userServer) {
        String serverName = userServer.getServer()
                .orElseGet(() -> getBaseServerName(baseServers, userServer)
                        .orElseThrow(() -> new IllegalStateException("Capita server configuration corrupted")));
        return userServer.getDatabases().stream()
                .map(database -> createDataStoreRecord(module, serverName, database.getName(), true));
    }

    private Stream<DataStoreFeatureRecord> mapBaseServerDatabases(CapitaModule module, CapitaBaseServerModel baseServer) {
        return baseServer.getDatabases().stream()
                .map(database -> createDataStoreRecord(module, baseServer.getServer(), database.getName(), false));
    }

    /**
     * Every record is tagged with the Capita feature name, and the module's log message serves as
     * the component id.
     */
    private DataStoreFeatureRecord createDataStoreRecord(CapitaModule module, String serverName, String name, boolean included) {
        return new DataStoreFeatureRecord.Builder()
                .feature(FeatureType.CAPITA.getName())
                .server(serverName)
                .database(name)
                .included(included)
                .componentId(module.getLogMsg())
                .build();
    }

    /**
     * Matches on server id and takes the first hit. More than one base server with the same id
     * would not be distinguished.
     */
    private Optional<String> getBaseServerName(Set<CapitaBaseServerModel> baseServers, CapitaUserServerModel userServer) {
        return baseServers.stream()
                .filter(baseServer -> baseServer.getId().equals(userServer.getId()))
                .map(CapitaBaseServerModel::getServer)
                .findFirst();
    }

    /**
     * Single-method hook injected into this service, so the licence decision is supplied from
     * outside. Every licence check delegates to it.
     */
    public interface LicensedCheck {
        boolean check();
    }
}
