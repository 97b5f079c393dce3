/*
 * Backs up Oracle databases through RMAN and manages the per-server, per-database settings that
 * drive those backups. Impl reads the on-disk settings through settings() on every call, changes
 * that object and writes it back whole through the setting store. Credentials live apart in the
 * credentials manager, keyed by a random UUID stored on each database entry. Adding or editing a
 * database opens a TNS connection to read the instance name, archive-log mode and tablespaces,
 * then runs a short RMAN script, and only then stores credentials and settings. Selection edits go
 * through a layered selection editor on the user layer, and each dump request builds its own
 * SelectionDumper.
 */
package com.jalvelio.orarman;

import com.jalvelio.backup.BackupDate;
import com.jalvelio.backup.BackupInfo;
import com.jalvelio.common.CancellationToken;
import com.jalvelio.common.FileRedirectTracker;
import com.jalvelio.common.Flag;
import com.jalvelio.common.StatusLevel;
import com.jalvelio.common.StatusText;
import com.jalvelio.common.StringResource;
import com.jalvelio.common.feature.FeatureType;
import com.jalvelio.common.feature.IdentifiableFeature;
import com.jalvelio.common.feature.MutableFeatureService;
import com.jalvelio.common.feature.SelectableFeatureService;
import com.jalvelio.common.file.FileService;
import com.jalvelio.common.issue.IssueHandler;
import com.jalvelio.common.meta.MetaDataItem;
import com.jalvelio.common.meta.MetaDataService;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.common.treepath.TreePathFactory;
import com.jalvelio.credentials.CredentialsManager;
import com.jalvelio.disk.StorageSystem;
import com.jalvelio.dto.credentials.CredentialsModel;
import com.jalvelio.dto.credentials.CredentialsType;
import com.jalvelio.dto.orarman.OracleRmanConnectionType;
import com.jalvelio.dto.orarman.OracleRmanDatabase;
import com.jalvelio.dto.orarman.OracleRmanModel;
import com.jalvelio.dump.Dump;
import com.jalvelio.dump.DumpService;
import com.jalvelio.orarman.backup.DumpContext;
import com.jalvelio.orarman.backup.SelectionDumper;
import com.jalvelio.orarman.interop.NetAuthCredentials;
import com.jalvelio.orarman.interop.NetConnectId;
import com.jalvelio.orarman.interop.OracleInterop;
import com.jalvelio.orarman.interop.RmanInvoker;
import com.jalvelio.orarman.interop.RmanInvokerException;
import com.jalvelio.orarman.interop.RmanNonZeroExitCodeException;
import com.jalvelio.orarman.interop.TableSpaceListItem;
import com.jalvelio.orarman.interop.TnsConnection;
import com.jalvelio.orarman.interop.TnsConnectionInfo;
import com.jalvelio.orarman.settings.OracleReportModelConsolidator;
import com.jalvelio.orarman.settings.OracleRmanDiscoveredServer;
import com.jalvelio.orarman.settings.OracleRmanDiscoveryService;
import com.jalvelio.orarman.settings.OracleRmanOnDiskSettings;
import com.jalvelio.orarman.settings.OracleRmanOnDiskSettingsHolder;
import com.jalvelio.orarman.settings.OracleRmanReportModelProvider;
import com.jalvelio.orarman.settings.OracleRmanSettingStore;
import com.jalvelio.orarman.settings.OracleRmanSettingsBuilder;
import com.jalvelio.orarman.settings.SettingsHelper;
import com.jalvelio.selection.Authority;
import com.jalvelio.selection.InclusionResult;
import com.jalvelio.selection.SelectionIO;
import com.jalvelio.selection.SelectionNode;
import com.jalvelio.selection.basic.BasicLayeredSelectionModelEditor;
import com.jalvelio.selection.basic.BasicSelectionModel;
import com.jalvelio.service.insight.calculations.calculator.InsightFeatureCounts;
import com.jalvelio.service.insight.index.models.DataStoreFeatureRecord;
import com.jalvelio.service.insight.services.InsightFeatureService;
import com.jalvelio.service.report.ReportContextService;
import com.jalvelio.service.report.selection.ReportType;
import com.jalvelio.settings.SettingStore;
import com.jalvelio.vss.model.VssTreeModel;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.talrotro.meta.MetaDataUtils;
import com.talrotro.telemetry.TelemetrySession;
import com.sun.jna.Platform;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;
import org.thymeleaf.context.Context;

/**
 * Allow user to back up an Oracle database by invoking the RMAN executable.
 */
public interface OracleRmanService extends
    IdentifiableFeature,
    DumpService,
    SelectableFeatureService,
    MutableFeatureService,
    MetaDataService,
    ReportContextService,
    InsightFeatureService {
  /**
   * List the discovered servers.
   *
   * @return list of available servers
   */
  List<OracleRmanDiscoveredServer> getDiscoveredServers();

  /**
   * Looks up both ids in the saved settings and opens a connection with the stored credentials;
   * the caller owns the returned connection and must close it.
   */
  TnsConnection connection(String serverId, String databaseId) throws SQLException;

  /**
   * Runs a fixed RMAN script (show all, report schema, list backup summary) against a configured
   * database and returns every line RMAN printed.
   */
  List<String> rmanTest(String serverId, String databaseId);

  /**
   * Connects to a configured database, returns the server banner and closes the connection again.
   */
  String netConnectionTest(String serverId, String databaseId) throws SQLException;

  /**
   * Servers as saved in settings, as opposed to getDiscoveredServers, which asks the discovery
   * service.
   */
  List<OracleRmanOnDiskSettings.Server> getConfiguredServers();

  /**
   * Refreshes the status of each database on the server by connecting to it, and saves the result
   * before returning it.
   */
  List<OracleRmanOnDiskSettings.Database> getDatabases(String serverId);

  /**
   * Validates a new database by connecting and running RMAN before anything is stored; a missing
   * password is rejected.
   */
  OracleRmanOnDiskSettings.Database addDatabase(String serverId,
      String username,
      Optional<String> password,
      OracleRmanConnectionType connectionType,
      String connectionName,
      String oracleHome,
      String outputPath,
      OptionalInt port) throws IOException, SQLException;

  /**
   * Replaces an existing database entry, keeping its name and credentials id; the password may be
   * omitted when stored credentials exist.
   */
  OracleRmanOnDiskSettings.Database editDatabase(String serverId,
      String databaseId,
      String username,
      Optional<String> password,
      OracleRmanConnectionType connectionType,
      String connectionName,
      String oracleHome,
      String outputPath,
      OptionalInt port) throws IOException, SQLException;

  /**
   * Builds the model that carries the selection to other components, or empty when nothing is
   * installed or selected.
   */
  Optional<OracleRmanModel> getTransferModel();

  @Service
  @Order(4)
  class Impl implements OracleRmanService {
    /**
     * When this flag is set, isEnabled reports false before any installation check or settings
     * read happens.
     */
    private static final Flag DISABLE_PROPERTY = Flag.withKey("com.jalvelio.orarman.disable");
    private final Logger LOGGER = LoggerFactory.getLogger(OracleRmanService.class);

    private final StringResource strRes;
    /**
     * Settings store, builder and discovery service come through Providers, so each use calls
     * get() instead of holding one instance fixed at construction.
     */
    private final Provider<OracleRmanSettingStore> settingsStore;
    private final TreePathFactory treePathFactory;
    private final FileService fileService;
    private final Provider<OracleRmanSettingsBuilder> settingsBuilder;
    private final Provider<OracleRmanDiscoveryService> discoveryService;
    private final CredentialsManager credentialsManager;
    private final SettingsHelper settingsHelper;
    private final MetaDataUtils metaDataUtils;
    /**
     * Used here only for potentiallyInstalled; connections are opened through the static
     * OracleInterop.getConnection.
     */
    private final OracleInterop oracleInterop;
    private final OracleRmanReportModelProvider oracleRmanReportModelProvider;

    @Autowired
    public Impl(StringResource strRes,
        Provider<OracleRmanSettingStore> settingsStore,
        TreePathFactory treePathFactory,
        FileService fileService,
        Provider<OracleRmanSettingsBuilder> settingsBuilder,
        Provider<OracleRmanDiscoveryService> discoveryService,
        CredentialsManager credentialsManager,
        SettingsHelper settingsHelper,
        MetaDataUtils metaDataUtils,
        OracleInterop oracleInterop,
        OracleRmanReportModelProvider oracleRmanReportModelProvider) {
      this.strRes = strRes;
      this.settingsStore = settingsStore;
      this.treePathFactory = treePathFactory;
      this.fileService = fileService;
      this.settingsBuilder = settingsBuilder;
      this.discoveryService = discoveryService;
      this.credentialsManager = credentialsManager;
      this.settingsHelper = settingsHelper;
      this.metaDataUtils = metaDataUtils;
      this.oracleInterop = oracleInterop;
      this.oracleRmanReportModelProvider = oracleRmanReportModelProvider;
    }

    /**
     * Runs once after Spring has injected the constructor arguments, and only logs that the
     * feature is starting.
     */
    @PostConstruct
    public void init() {
      LOGGER.info(strRes.getString("orarman.service.startup.initializing"));
    }


    /**
     * The feature id comes from FeatureType, so it stays in step with getInternalName.
     */
    public int getId() {
      return FeatureType.ORACLE_RMAN.getId();
    }

    @Override
    public String getInternalName() {
      return FeatureType.ORACLE_RMAN.getName();
    }

    /**
     * JNA's Platform check limits the feature to Windows and Linux; isEmpty treats any other
     * platform as empty.
     */
    public boolean isSupported() {
      return Platform.isWindows() || Platform.isLinux();
    }

    /**
     * The given store is not consulted; the decision rests on this feature's own saved settings.
     */
    @Override
    public boolean isEnabled(SettingStore store) {
      return isEnabled();
    }

    /**
     * Checks run cheapest first: the disable flag short-circuits before the installation probe,
     * and isEmpty, which may read the settings file, runs last.
     */
    private boolean isEnabled() {
      if (DISABLE_PROPERTY.isEnabled()) {
        return false;
      }
      return oracleInterop.potentiallyInstalled() && !isEmpty();
    }

    /**
     * Publishes the raw settings content as one item under the model-name path. A missing settings
     * file gives an empty list; a read failure is logged and also gives an empty list rather than
     * failing the caller.
     */
    @Override
    public List<MetaDataItem> metaData(CancellationToken cancellationToken) {
      try {
        return settingsStore.get().load()
            .map(holder -> new MetaDataItem(
                treePathFactory.create(OracleRmanMetaInfo.MODEL_NAME),
                holder.getContent()))
            .map(Collections::singletonList)
            .orElse(Collections.emptyList());
      } catch (IOException e) {
        LOGGER.error(strRes.format("json.failed.read.0", OracleRmanMetaInfo.MODEL_NAME), e);
      }
      return Collections.emptyList();
    }

    @Override
    public void restoreMetaData(Map<TreePath, byte[]> metaData) {
      // Writes the saved bytes back under the same model-name path that metaData uses, so the two
      // stay symmetric.
      metaDataUtils.restoreMeta(metaData, treePathFactory.create(OracleRmanMetaInfo.MODEL_NAME));
    }

    @Override
    public boolean isEmpty(SettingStore store) {
      return isEmpty();
    }

    private boolean isEmpty() {
      // An unsupported platform counts as empty, so dump and insight logic stays off there even if
      // settings exist. So does an unreadable settings file, as the dump cannot read it either.
      try {
        // The || short-circuits, so on an unsupported platform the settings are never read.
        return !isSupported() || !settingsHelper.loadSelectionModel(settings()).hasInclusionRoots();
      } catch (UncheckedIOException e) {
        return true;
      }
    }

    /**
     * Unlike isEmpty, this neither checks the platform nor catches a settings read failure, so an
     * unreadable file propagates to the caller.
     */
    @Override
    public boolean isReady(StringResource strRes, SettingStore store, IssueHandler issueHandler) {
      return settingsHelper.loadSelectionModel(settings()).hasInclusionRoots();
    }

    /**
     * Packs the request's arguments into a DumpContext and hands the work to a SelectionDumper
     * that reads the current settings and credentials itself.
     */
    @Override
    public Dump dump(StringResource strRes,
        SettingStore store,
        StorageSystem storageSystem,
        CancellationToken cancellationToken,
        TelemetrySession telemetrySession,
        IssueHandler issueHandler,
        Set<MetaDataItem> metaDataItemSet,
        BackupDate currentBackupDate,
        Optional<BackupInfo> lastBackupInfo,
        Map<String, String> paramsMap,
        FileRedirectTracker fileRedirectTracker) {
      LOGGER.info(strRes.getString("orarman.service.dump.requested"));
      DumpContext dumpContext = new DumpContext(
          strRes, store, storageSystem, cancellationToken, issueHandler, metaDataItemSet,
          currentBackupDate, lastBackupInfo, paramsMap, treePathFactory, fileService);
      // A new dumper is built for every request, with a store fetched from the provider at that
      // moment, so no dump state carries over between runs.
      return new SelectionDumper(dumpContext,
          settingsStore.get(),
          credentialsManager,
          settingsHelper).dump();
    }

    @Override
    public String status(StringResource strRes) {
      return strRes.getString("orarman.dump.status");
    }

    @Override
    public List<OracleRmanDiscoveredServer> getDiscoveredServers() {
      // Delegates to the discovery service; these servers need not be in the saved settings.
      return discoveryService.get().getServers();
    }

    @Override
    public List<OracleRmanOnDiskSettings.Server> getConfiguredServers() {
      return settings().getServers();
    }

    /**
     * The server is matched by comparing the TreePath of the given id with that of each saved
     * host, so the id is expected to be the host name. Each database is refreshed through
     * updateDatabase, which opens a live connection, and the settings are saved even though the
     * caller only asked to read. An unknown server returns an empty list without saving.
     */
    @Override
    public List<OracleRmanOnDiskSettings.Database> getDatabases(String serverId) {
      TreePath serverPath = treePathFactory.create(serverId);
      OracleRmanOnDiskSettings settings = settings();
      for (OracleRmanOnDiskSettings.Server server : settings.getServers()) {
        if (serverPath.equals(treePathFactory.create(server.getHost()))) {
          List<OracleRmanOnDiskSettings.Database> updatedDatabases =
              server.getDatabases().stream()
                  .map(database -> updateDatabase(server, database))
                  .collect(Collectors.toList());
          // The server object belongs to the loaded settings, so refilling its list in place is
          // what makes the following save persist the refreshed entries.
          updateServerDatabases(server, updatedDatabases);
          updateSettings(settings);
          return updatedDatabases;
        }
      }
      return Collections.emptyList();
    }

    /**
     * getOrAddServerById may add a new server to the in-memory settings, but that only reaches
     * disk through the final updateSettings, so any earlier failure (duplicate, connection, RMAN
     * test) leaves the saved settings untouched.
     */
    @Override
    public OracleRmanOnDiskSettings.Database addDatabase(String serverId,
        String username,
        Optional<String> password,
        OracleRmanConnectionType connectionType,
        String connectionName,
        String oracleHome,
        String outputPath,
        OptionalInt port) {
      OracleRmanOnDiskSettings settings = settings();
      OracleRmanOnDiskSettings.Server server = settingsHelper.getOrAddServerById(settings, serverId);
      // An absent password throws at once, before any connection is attempted.
      String pwd = password.orElseThrow(OracleRmanPasswordRequiredException::new);
      // SilentTnsConnection turns each SQLException into a step-specific runtime exception, and
      // try-with-resources closes the connection on every exit, including the duplicate throw
      // below.
      try (SilentTnsConnection connection = connect(
          server.getHost(), port, username, pwd, connectionName, connectionType)) {
        // The instance name reported by the server becomes the database's name, which is both its
        // id in settings and its element in selection paths.
        String name = connection.getInstanceName();
        boolean archiveLogMode = connection.isArchiveLogMode();
        List<OracleRmanOnDiskSettings.TableSpace> tableSpaces = connection.getTableSpaces();

        // The duplicate check can only run after connecting, because the name comes from the
        // server; two entries that resolve to the same instance on one server are refused.
        if (settingsHelper.findDatabaseById(server, name).isPresent()) {
          throw new OracleRmanDatabaseAlreadyExistsException();
        }

        // RMAN runs before credentials are stored; a failure throws OracleRmanTestException and
        // leaves neither credentials nor settings changed.
        rmanTest(oracleHome, username, pwd, settingsHelper.netConnectId(connectionType, connectionName));

        // A fresh UUID per database keys its credentials, so removing or editing one entry cannot
        // touch another's password.
        UUID credentialsId = UUID.randomUUID();
        updateCredentials(username, pwd, credentialsId);

        // The two nulls are the output POSIX owner and mode, which a new entry starts without;
        // editDatabase carries the old values forward instead.
        OracleRmanOnDiskSettings.Database database = new OracleRmanOnDiskSettings.Database(
            name, credentialsId, connectionType, connectionName,
            oracleHome, outputPath, null, null, port, getArchiveLogModeError(archiveLogMode), tableSpaces);
        server.getDatabases().add(database);
        updateSettings(settings);
        return database;
      }
    }

    /**
     * For example, false yields ARCHIVE_LOG_MODE_REQUIRED; true yields empty, which clears any
     * earlier error when passed to database.error.
     */
    private Optional<OracleRmanDatabase.Error> getArchiveLogModeError(boolean archiveLogMode) {
      return !archiveLogMode ? Optional.of(OracleRmanDatabase.Error.ARCHIVE_LOG_MODE_REQUIRED) : Optional.empty();
    }

    /**
     * Clearing and refilling keeps the same list instance that the settings object already holds.
     */
    private void updateServerDatabases(
        OracleRmanOnDiskSettings.Server server,
        List<OracleRmanOnDiskSettings.Database> updatedDatabases) {
      server.getDatabases().clear();
      server.getDatabases().addAll(updatedDatabases);
    }

    /**
     * Wraps the checked IOException so callers declared without throws clauses can still report a
     * failed save.
     */
    private void updateSettings(OracleRmanOnDiskSettings settings) {
      try {
        settingsStore.get().save(settings);
      } catch (IOException ex) {
        throw new OracleRmanSettingsUpdateException(ex);
      }
    }

    /**
     * addOrReplaceCredentials lets editDatabase reuse the existing id, overwriting the stored
     * username and password.
     */
    private void updateCredentials(String username, String pwd, UUID credentialsId) {
      try {
        credentialsManager.addOrReplaceCredentials(
            credentialsId, CredentialsType.ORACLE_RMAN, new CredentialsModel(username, pwd));
      } catch (IOException ex) {
        throw new OracleRmanCredentialsUpdateException(ex);
      }
    }

    /**
     * Name, credentials id and output POSIX owner and mode are kept from the old entry; everything
     * else comes from the arguments. No duplicate check is needed because the name cannot change.
     */
    @Override
    public OracleRmanOnDiskSettings.Database editDatabase(String serverId,
        String databaseId,
        String username,
        Optional<String> password,
        OracleRmanConnectionType connectionType,
        String connectionName,
        String oracleHome,
        String outputPath, OptionalInt port) {
      OracleRmanOnDiskSettings settings = settings();
      OracleRmanOnDiskSettings.Server server = settingsHelper.findServerById(settings, serverId)
          .orElseThrow(OracleRmanServerNotFoundException::new);
      OracleRmanOnDiskSettings.Database oldDb = settingsHelper.findDatabaseById(server, databaseId)
          .orElseThrow(OracleRmanDatabaseNotFoundException::new);
      UUID credentialsId = oldDb.getCredentialsId();
      Optional<CredentialsModel> oldModel = credentialsManager.getCredentialModel(credentialsId);
      String pwd;
      // Three cases: a supplied password is used as given; an omitted one falls back to the stored
      // password; an omitted one with nothing stored throws.
      if (oldModel.isPresent()) {
        pwd = password.orElseGet(() -> oldModel.get().getPassword());
      } else {
        pwd = password.orElseThrow(OracleRmanPasswordRequiredException::new);
      }
      // A blank password is rejected too, whether it was supplied or came from stored credentials.
      if (Strings.isNullOrEmpty(pwd)) {
        throw new OracleRmanPasswordRequiredException();
      }
      try (SilentTnsConnection connection = connect(
          server.getHost(), port, username, pwd, connectionName, connectionType)) {
        boolean archiveLogMode = connection.isArchiveLogMode();
        List<OracleRmanOnDiskSettings.TableSpace> tableSpaces = connection.getTableSpaces();
        rmanTest(oracleHome, username, pwd, settingsHelper.netConnectId(connectionType, connectionName));
        OracleRmanOnDiskSettings.Database newDb = new OracleRmanOnDiskSettings.Database(
            oldDb.getName(), credentialsId, connectionType, connectionName,
            oracleHome, outputPath, oldDb.getOutputPosixOwner(), oldDb.getOutputPosixMode(), port,
            getArchiveLogModeError(archiveLogMode), tableSpaces);
        // Entries are matched by equals against the loaded entry, so any entry equal to oldDb is
        // replaced by the new one.
        server.getDatabases().replaceAll(db -> {
          if (db.equals(oldDb)) {
            return newDb;
          }
          return db;
        });
        // Credentials are written before the settings, and both only after the connection and RMAN
        // checks have passed.
        updateCredentials(username, pwd, credentialsId);
        updateSettings(settings);
        return newDb;
      }
    }

    /**
     * Connects with the stored credentials and sets the database's error and tablespaces from the
     * live server. Missing credentials give CREDENTIALS_REQUIRED without connecting; any
     * SQLException gives OFFLINE and leaves the tablespaces as they were, so a single unreachable
     * database does not stop getDatabases.
     */
    private OracleRmanOnDiskSettings.Database updateDatabase(
        OracleRmanOnDiskSettings.Server server, OracleRmanOnDiskSettings.Database database) {
      Optional<CredentialsModel> credentialModel =
          credentialsManager.getCredentialModel(database.getCredentialsId());
      if (!credentialModel.isPresent()) {
        return database.error(Optional.of(OracleRmanDatabase.Error.CREDENTIALS_REQUIRED));
      }
      CredentialsModel credentials = credentialModel.get();
      // Uses the overload that throws SQLException, so the failure is caught below as OFFLINE
      // instead of becoming OracleRmanConnectionException as it would through connect.
      try (TnsConnection connection = connection(server.getHost(),
          database.getPort(),
          credentials.getUsername(),
          credentials.getPassword(),
          database.getConnectionName(),
          database.getConnectionType())) {
        boolean archiveLogMode = connection.isArchiveLogMode();
        List<OracleRmanOnDiskSettings.TableSpace> tableSpaces = Lists.newArrayList();
        // Same conversion as SilentTnsConnection.getTableSpaces, but a failure here counts as
        // OFFLINE rather than a separate exception.
        for (TableSpaceListItem item : connection.getTableSpaceList()) {
          tableSpaces.add(new OracleRmanOnDiskSettings.TableSpace(
              item.getName(), item.getStatus(), item.getContents(), item.getAllocType(), item.isLogging()));
        }
        return database.error(getArchiveLogModeError(archiveLogMode)).tableSpaces(tableSpaces);
      } catch (SQLException ex) {
        return database.error(Optional.of(OracleRmanDatabase.Error.OFFLINE));
      }

    }

    @Override
    public TnsConnection connection(String serverId, String databaseId) throws SQLException {
      OracleRmanOnDiskSettings settings = settings();
      OracleRmanOnDiskSettings.Server server = settingsHelper.findServerById(settings, serverId)
          .orElseThrow(OracleRmanServerNotFoundException::new);
      OracleRmanOnDiskSettings.Database database = settingsHelper.findDatabaseById(server, databaseId)
          .orElseThrow(OracleRmanDatabaseNotFoundException::new);
      return connection(server, database);
    }

    @Override
    public List<String> rmanTest(String serverId, String databaseId) {
      OracleRmanOnDiskSettings settings = settings();
      OracleRmanOnDiskSettings.Server server = settingsHelper.findServerById(settings, serverId)
          .orElseThrow(OracleRmanServerNotFoundException::new);
      OracleRmanOnDiskSettings.Database database = settingsHelper.findDatabaseById(server, databaseId)
          .orElseThrow(OracleRmanDatabaseNotFoundException::new);
      CredentialsModel credentialsModel = credentialsManager.getCredentialModel(database.getCredentialsId())
          .orElseThrow(OracleRmanCredentialsRequiredException::new);
      return rmanTest(
          database.getOracleHome(),
          credentialsModel.getUsername(),
          credentialsModel.getPassword(),
          settingsHelper.netConnectIdFromDatabase(database));
    }

    private List<String> rmanTest(
        String oracleHome,
        String username,
        String password,
        NetConnectId connectId) {
      // Both output callbacks append to this one list, and the synchronized wrapper guards those
      // appends; lines keep the order in which they arrive.
      List<String> result = Collections.synchronizedList(new LinkedList<>());
      try {
        RmanDumpFileService rmanDumpFileService = RmanDumpFileServiceBuilder
            .newBuilder()
            .setFileService(fileService)
            .setOracleHome(oracleHome)
            .build();
        RmanInvoker
            rmanInvoker = new RmanInvoker(oracleHome, strRes, fileService, rmanDumpFileService);
        // The first command connects with username, password and the connect id's name joined as
        // user/password@name, for example connect target u/p@SVC; the remaining three only report
        // settings, schema and backups.
        rmanInvoker.invokeRmanCommands(
            result::add,
            result::add,
            String.format("connect target %s/%s@%s", username, password, connectId.getName()),
            "show all;",
            "report schema;",
            "list backup summary;");
        LOGGER.info(strRes.getString("orarman.service.credentials.test.passed"));
        // Each collected line is logged with an RMAN: prefix, at debug level on success.
        result.stream().map(s -> "RMAN: " + s).forEach(LOGGER::debug);
        return result;
      } catch (RmanNonZeroExitCodeException ex) {
        LOGGER.error(strRes.format("orarman.service.credentials.test.failed.0", ex.getExitCode()));
        result.stream().map(s -> "RMAN: " + s).forEach(LOGGER::error);
        throw new OracleRmanTestException(ex);
      } catch (RmanInvokerException | IOException ex) {
        throw new OracleRmanTestException(ex);
      }
    }

    @Override
    public String netConnectionTest(String serverId, String databaseId) throws SQLException {
      // try-with-resources closes the connection after reading the banner, also when reading it
      // fails.
      try (TnsConnection connection = connection(serverId, databaseId)) {
        return connection.getBanner();
      }
    }

    /**
     * Opens a connection from unsaved values and wraps it so add and edit get runtime exceptions
     * instead of checked SQLExceptions.
     */
    private SilentTnsConnection connect(
        String host, OptionalInt port, String username, String password, String connectionName,
        OracleRmanConnectionType connectionType) {
      try {
        return new SilentTnsConnection(
            connection(host, port, username, password, connectionName, connectionType));
      } catch (SQLException ex) {
        throw new OracleRmanConnectionException(ex);
      }
    }

    /**
     * Builds the connection from saved settings: stored credentials (missing ones throw
     * OracleRmanPasswordRequiredException), the saved port or DEFAULT_ORACLE_PORT, and the connect
     * id derived from the database entry.
     */
    private TnsConnection connection(OracleRmanOnDiskSettings.Server server,
        OracleRmanOnDiskSettings.Database database) throws SQLException {
      CredentialsModel credentialModel = credentialsManager.getCredentialModel(database.getCredentialsId())
          .orElseThrow(OracleRmanPasswordRequiredException::new);
      return OracleInterop.getConnection(
          new TnsConnectionInfo(server.getHost(), database.getPort().orElse(OracleRmanSettingsBuilder.DEFAULT_ORACLE_PORT),
              new NetAuthCredentials(
                  credentialModel.getUsername(),
                  credentialModel.getPassword(), settingsHelper.netConnectIdFromDatabase(database))));
    }

    /**
     * Variant for values not yet saved; the connect id is derived from the connection type and
     * name, and an empty port falls back to DEFAULT_ORACLE_PORT.
     */
    private TnsConnection connection(String host,
        OptionalInt port,
        String username,
        String password,
        String connectionName,
        OracleRmanConnectionType connectionType) throws SQLException {
      return OracleInterop.getConnection(
          new TnsConnectionInfo(host, port.orElse(OracleRmanSettingsBuilder.DEFAULT_ORACLE_PORT),
              new NetAuthCredentials(username, password,
                  settingsHelper.netConnectId(connectionType, connectionName))));
    }

    /**
     * Never returns null. A missing settings file yields default settings; an unreadable one
     * throws, so that no caller saves defaults over it.
     */
    private OracleRmanOnDiskSettings settings() {
      try {
        Optional<OracleRmanOnDiskSettingsHolder> loaded =
            settingsStore.get().load();
        if (loaded.isPresent()) {
          return loaded.get().getSettings();
        }
      } catch (IOException e) {
        LOGGER.error(strRes.getString("orarman.service.failed.loading.settings"), e);
        throw new UncheckedIOException(e);
      }
      // Defaults are built fresh and not saved here; they only reach disk when a caller edits and
      // saves them.
      return settingsBuilder.get().setDefaults().build();
    }

    /**
     * Reports version 1 and licensed as true with the raw selection model from settings; present
     * when Oracle may be installed or the selection has inclusion roots.
     */
    @Override
    public Optional<OracleRmanModel> getTransferModel() {
      OracleRmanOnDiskSettings settings = settings();
      if (oracleInterop.potentiallyInstalled() ||
          settingsHelper.loadSelectionModel(settings()).hasInclusionRoots()) {
        return Optional.of(OracleRmanModel.builder()
            .version(1)
            .licensed(true)
            .selectionModel(settings.getSelectionModel())
            .build());
      } else {
        return Optional.empty();
      }
    }

    /**
     * Sets an info status, then exposes the report model to the template as oracleSelection, or
     * null when the provider returns none.
     */
    @Override
    public void append(Context context,
        Path configLocation,
        StatusText statusText,
        boolean fsrEnabled,
        SettingStore settingStore,
        ReportType reportType) {
      statusText.set(StatusLevel.INFO, strRes.format(
          "ui.selection.report.preparing.info",
          strRes.getString("ui.selection.report.oracle")));
      Optional<OracleReportModelConsolidator> rmanReportModel =
          oracleRmanReportModelProvider.createRmanReportModel(configLocation, fsrEnabled, settingStore);
      context.setVariable("oracleSelection", rmanReportModel.orElse(null));
    }

    @Override
    public void rememberNode(TreePath treePath) {
      // Node and item remembering, item operations and clear are not offered by this feature and
      // always throw.
      throw new UnsupportedOperationException("remember node unsupported");
    }

    @Override
    public void rememberItem(TreePath treePath) {
      throw new UnsupportedOperationException("remember item unsupported");
    }

    /**
     * Removes the server, database or tablespace named by the path, clears its user-layer
     * selection, and saves both changes in one write.
     */
    @Override
    public void forgetNode(TreePath path) throws IOException {
      edit(settings -> {
        forgetByPath(settings, path);
        BasicLayeredSelectionModelEditor editor =
            settingsHelper.loadSelectionModelEditor(settings);
        editor.getLayerEditor(Authority.User).clearNode(path);
        settings.setSelectionModel(SelectionIO.save(editor.build()));
        return settings;
      });
    }

    private void forgetByPath(OracleRmanOnDiskSettings settings, TreePath path) {
      // The path depth picks the level: one element is a server, two a database (host/NAME), three
      // a tablespace. Any other depth is logged only, but the selection is still cleared and the
      // settings saved.
      switch (path.getElementCount()) {
        case 1:
          forgetServer(settings, path);
          break;
        case 2:
          forgetDatabase(settings, path);
          break;
        case 3:
          forgetTableSpace(settings, path);
          break;
        default:
          LOGGER.error("Invalid path: " + path.getDisplayPath(File.separator));
          break;
      }
    }

    /**
     * Removes every server whose host gives a path equal to the given one.
     */
    private void forgetServer(OracleRmanOnDiskSettings settings, TreePath serverPath) {
      settings.getServers().removeIf(
          server -> serverPath.equals(treePathFactory.create(server.getHost())));
    }

    /**
     * A database path is server path plus database name; the matching entry is removed through the
     * iterator, which avoids a ConcurrentModificationException, and its credentials are deleted as
     * well.
     */
    private void forgetDatabase(OracleRmanOnDiskSettings settings, TreePath databasePath) {
      for (OracleRmanOnDiskSettings.Server server : settings.getServers()) {
        TreePath serverPath = treePathFactory.create(server.getHost());
        if (serverPath.isParentOf(databasePath)) {
          Iterator<OracleRmanOnDiskSettings.Database> iterator = server.getDatabases().iterator();
          while (iterator.hasNext()) {
            OracleRmanOnDiskSettings.Database database = iterator.next();
            if (!databasePath.equals(serverPath.append(database.getName()))) {
              continue;
            }
            iterator.remove();
            try {
              credentialsManager.removeCredentialModel(database.getCredentialsId());
            } catch (IOException ex) {
              LOGGER.warn("Could not remove credential for database: " + database.getName(), ex);
            }
          }
        }
      }
    }

    private void forgetTableSpace(OracleRmanOnDiskSettings settings, TreePath tableSpacePath) {
      for (OracleRmanOnDiskSettings.Server server : settings.getServers()) {
        TreePath serverPath = treePathFactory.create(server.getHost());
        // The ancestor test picks the server and the parent test picks the database, so only the
        // tablespace named by the last element is removed.
        if (serverPath.isAncestorOf(tableSpacePath)) {
          for (OracleRmanOnDiskSettings.Database database : server.getDatabases()) {
            TreePath databasePath = serverPath.append(database.getName());
            if (databasePath.isParentOf(tableSpacePath)) {
              database.getTableSpaces().removeIf(
                  tableSpace -> tableSpacePath.equals(databasePath.append(tableSpace.getName())));
            }
          }
        }
      }
    }

    @Override
    public void forgetItem(TreePath treePath) {
      throw new UnsupportedOperationException("forget item unsupported");
    }

    @Override
    public void includeNode(TreePath path, OptionalLong filterId) throws IOException {
      // Include, exclude, remove and clear all act on the user layer of the selection model, and
      // each saves the settings afterwards.
      selectionEdit(editor -> editor.getLayerEditor(Authority.User).includeNode(path));
    }

    @Override
    public void excludeNode(TreePath path, OptionalLong filterId) throws IOException {
      selectionEdit(editor -> editor.getLayerEditor(Authority.User).excludeNode(path));
    }

    @Override
    public void removeNode(TreePath path, OptionalLong filterId) throws IOException {
      selectionEdit(editor -> editor.getLayerEditor(Authority.User).removeNode(path));
    }

    @Override
    public void clearNode(TreePath path) throws IOException {
      selectionEdit(editor -> editor.getLayerEditor(Authority.User).clearNode(path));
    }

    /**
     * Loads an editor from the current settings, applies the change, serializes the built model
     * back into settings and saves.
     */
    private void selectionEdit(Consumer<BasicLayeredSelectionModelEditor> edit) throws IOException {
      edit(settings -> {
        BasicLayeredSelectionModelEditor editor = settingsHelper.loadSelectionModelEditor(settings);
        edit.accept(editor);
        settings.setSelectionModel(SelectionIO.save(editor.build()));
        return settings;
      });
    }

    /**
     * Read-modify-write over the whole settings object: a missing file starts from defaults, and
     * an unreadable one throws from settings() before the function runs, so nothing is saved over
     * it.
     */
    private void edit(Function<OracleRmanOnDiskSettings, OracleRmanOnDiskSettings> edit)
        throws IOException {
      OracleRmanOnDiskSettings input = settings();
      OracleRmanOnDiskSettings output = edit.apply(input);
      settingsStore.get().save(output);
    }

    @Override
    public void clear() {
      throw new UnsupportedOperationException("clear unsupported");
    }

    @Override
    public void includeItem(TreePath path) {
      throw new UnsupportedOperationException("include item unsupported");
    }

    @Override
    public void excludeItem(TreePath path) {
      throw new UnsupportedOperationException("exclude item unsupported");
    }

    @Override
    public void removeItem(TreePath path) {
      throw new UnsupportedOperationException("remove item unsupported");
    }

    /**
     * Returns nothing when the feature is disabled. Otherwise emits one record per configured
     * tablespace with its inclusion flag, then one record per discovered database not yet
     * configured, with no tablespace or flag.
     */
    @Override
    public List<DataStoreFeatureRecord> getInsightFeatureInfo(
        InsightFeatureCounts insightFeatureCounts, VssTreeModel writerModel) {
      if (!isEnabled()) {
        return Collections.emptyList();
      }
      BasicSelectionModel selectionModel = settingsHelper.loadSelectionModel(settings());
      List<DataStoreFeatureRecord> records = getConfiguredServers().stream().flatMap(
          server -> server.getDatabases().stream().flatMap(
              database -> database.getTableSpaces().stream().map(
                  tableSpace -> createDataStoreRecord(server.getHost(),
                      database.getName(), tableSpace.getName(), selectionModel))))
          .collect(Collectors.toList());
      // Configured databases are keyed by host and name; discovered ones are compared by host and
      // connection name. For example, configured (db1, ORCL) hides a discovered db1 entry with
      // connection name ORCL, while one named TEST is still listed.
      Set<TreePath> configuredDatabases = getConfiguredServers().stream().flatMap(
          server -> server.getDatabases().stream().map(
              database -> treePathFactory.create(server.getHost(), database.getName())))
          .collect(Collectors.toSet());
      List<DataStoreFeatureRecord> discoveredRecords = getDiscoveredServers().stream().flatMap(
          server -> server.getDatabases().stream().filter(
              database -> !configuredDatabases.contains(
                  treePathFactory.create(server.getHost(), database.getConnectionName()))).map(
              database -> createDataStoreRecord(server.getHost(), database.getConnectionName())))
          .collect(Collectors.toList());
      records.addAll(discoveredRecords);
      return records;
    }

    /**
     * A tablespace counts as included for any inclusion result other than No.
     */
    private DataStoreFeatureRecord createDataStoreRecord(
        String serverName, String databaseName, String tableSpace, BasicSelectionModel selectionModel) {
      TreePath path = treePathFactory.create(serverName, databaseName, tableSpace);
      return new DataStoreFeatureRecord.Builder()
          .feature(FeatureType.ORACLE_RMAN.getName())
          .server(serverName)
          .database(databaseName)
          .tableSpace(tableSpace)
          .included(selectionModel.isIncluded(new SelectionNode(path)) != InclusionResult.No)
          .componentId(path.getDisplayPath(File.separator))
          .build();
    }

    /**
     * Used for discovered databases, which have no tablespaces and no selection state, so the
     * included flag is left unset.
     */
    private DataStoreFeatureRecord createDataStoreRecord(String serverName, String databaseName) {
      TreePath path = treePathFactory.create(serverName, databaseName);
      return new DataStoreFeatureRecord.Builder()
          .feature(FeatureType.ORACLE_RMAN.getName())
          .server(serverName)
          .database(databaseName)
          .componentId(path.getDisplayPath(File.separator))
          .build();
    }

    /**
     * Wraps a connection so each step of add and edit fails with its own runtime exception (SID,
     * log mode, tablespaces), letting callers tell which step broke; close never throws.
     */
    private class SilentTnsConnection implements AutoCloseable {
      private final TnsConnection connection;

      SilentTnsConnection(TnsConnection connection) {
        this.connection = connection;
      }

      String getInstanceName() {
        try {
          return connection.getInstanceName();
        } catch (SQLException ex) {
          throw new OracleRmanSidResolveException(ex);
        }
      }

      boolean isArchiveLogMode() {
        try {
          return connection.isArchiveLogMode();
        } catch (SQLException ex) {
          throw new OracleRmanLogModeResolveException(ex);
        }
      }

      List<OracleRmanOnDiskSettings.TableSpace> getTableSpaces() {
        try {
          List<OracleRmanOnDiskSettings.TableSpace> tableSpaces = Lists.newArrayList();
          for (TableSpaceListItem item : connection.getTableSpaceList()) {
            tableSpaces.add(new OracleRmanOnDiskSettings.TableSpace(
                item.getName(), item.getStatus(), item.getContents(), item.getAllocType(), item.isLogging()));
          }
          return tableSpaces;
        } catch (SQLException ex) {
          throw new OracleRmanTableSpacesResolveException(ex);
        }
      }

      /**
       * A failure on close is only logged at debug, so it cannot hide the exception that ended the
       * try block.
       */
      @Override
      public void close() {
        try {
          if (connection != null) {
            connection.close();
          }
        } catch (SQLException ex) {
          LOGGER.debug("Could not close connection", ex);
        }
      }
    }
  }

}
