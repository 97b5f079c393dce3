/*
 * Runs an RMAN backup for every configured database that has at least one selected tablespace and
 * collects the results into an OracleRmanDump. Settings are loaded from the store, then for each
 * server and database createDumper yields a real Dumper, a producer of a failed result, or
 * nothing; each producer runs at once, so databases are dumped one after another in settings
 * order. A database that cannot be prepared still yields a failed result at its dump path, which
 * OracleRmanDump includes in its offline selection, while one with nothing selected yields none.
 * The raw settings content is also stored as a metadata item.
 */
package com.jalvelio.orarman.backup;

import com.jalvelio.common.issue.Issue;
import com.jalvelio.common.meta.MetaDataItem;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.credentials.CredentialsManager;
import com.jalvelio.dto.credentials.CredentialsModel;
import com.jalvelio.orarman.OracleRmanMetaInfo;
import com.jalvelio.orarman.RmanDumpFileService;
import com.jalvelio.orarman.RmanDumpFileServiceBuilder;
import com.jalvelio.orarman.interop.NetAuthCredentials;
import com.jalvelio.orarman.interop.OracleInterop;
import com.jalvelio.orarman.interop.TableSpaceListItem;
import com.jalvelio.orarman.interop.TnsConnection;
import com.jalvelio.orarman.interop.TnsConnectionInfo;
import com.jalvelio.orarman.settings.OracleRmanOnDiskSettings;
import com.jalvelio.orarman.settings.OracleRmanOnDiskSettingsHolder;
import com.jalvelio.orarman.settings.OracleRmanSettingStore;
import com.jalvelio.orarman.settings.OracleRmanSettingsBuilder;
import com.jalvelio.orarman.settings.SettingsHelper;
import com.jalvelio.selection.InclusionResult;
import com.jalvelio.selection.SelectionModel;
import com.jalvelio.selection.SelectionNode;
import com.jalvelio.selection.basic.BasicSelectionModel;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectionDumper {
	private final Logger LOGGER = LoggerFactory.getLogger(SelectionDumper.class);
	
	private final DumpContext dumpContext;
	private final OracleRmanSettingStore settingsStore;
	private final CredentialsManager credentialsManager;
	private final SettingsHelper settingsHelper;

	public SelectionDumper(DumpContext dumpContext,
						   OracleRmanSettingStore settingsStore,
						   CredentialsManager credentialsManager,
						   SettingsHelper settingsHelper) {
		this.dumpContext = dumpContext;
		this.settingsStore = settingsStore;
		this.credentialsManager = credentialsManager;
		this.settingsHelper = settingsHelper;
	}
	
	public OracleRmanDump dump() {
		// All dumping is done before this returns; the OracleRmanDump only wraps the finished
		// results.
		return new OracleRmanDump(dumpContext, dumpSelection());
	}
	
	/**
	 * Lets createDumper return either a real Dumper or a ready-made failed result through one
	 * type.
	 */
	private interface DumpProducer {
		DumpResult dump();
	}
	
	private List<DumpResult> dumpSelection() {
		List<DumpResult> dumpResults = new LinkedList<>();
		try {
			Optional<OracleRmanOnDiskSettingsHolder> settingsHolder = settingsStore.load();
			if (settingsHolder.isPresent()) {
				OracleRmanOnDiskSettingsHolder holder = settingsHolder.get();
				OracleRmanOnDiskSettings settings = holder.getSettings();
				BasicSelectionModel model = settingsHelper.loadSelectionModel(settings);
				for(OracleRmanOnDiskSettings.Server server : settings.getServers()) {
					for(OracleRmanOnDiskSettings.Database database : server.getDatabases()) {
						Optional<DumpProducer> dumper = createDumper(dumpContext, server, database, model);
						// An empty Optional adds nothing; otherwise the producer runs here and its
						// result is appended.
						dumper.map(DumpProducer::dump).ifPresent(dumpResults::add);
					}
				}
				dumpContext.getMetaDataItemSet().add(new MetaDataItem(dumpContext.getTreePathFactory().create(OracleRmanMetaInfo.MODEL_NAME), holder.getContent()));
			} else {
				// With no saved settings nothing is dumped and the empty list is returned.
				LOGGER.error(dumpContext.getStrRes().getString("orarman.service.feature.not.configured"));
			}
		} catch (IOException e) {
			// A load failure is logged rather than thrown, and the list is returned as it stands.
			LOGGER.error(dumpContext.getStrRes().getString("orarman.service.failed.loading.settings"), e);
		}
		return dumpResults;
	}

	private Optional<DumpProducer> createDumper(
			DumpContext dumpContext,
			OracleRmanOnDiskSettings.Server server,
			OracleRmanOnDiskSettings.Database database,
			SelectionModel selectionModel) {

		// Worked out before anything can fail, so every failed result below can report where this
		// database's dump would go.
		DumpPath dumpPath = new DumpPath(Paths.get(database.getOutputPath()));
		Path qualifiedDumpPath = dumpPath.resolveQualifiedDumpPath(server.getHost(), database.getName());

		Optional<CredentialsModel> credentialsOptional = credentialsManager.getCredentialModel(database.getCredentialsId());
		if (!credentialsOptional.isPresent()) {
			Issue.error("orarman.missing.credentials.creating.dumper", server.getHost(), database.getName())
					.log(dumpContext.getIssueHandler(), dumpContext.getStrRes(), LOGGER);
			// No connection has been opened yet, so nothing needs closing.
			return Optional.of(() -> DumpResult.failed(qualifiedDumpPath));
		}

		CredentialsModel credentials = credentialsOptional.get();
		NetAuthCredentials netAuth = new NetAuthCredentials(
				credentials.getUsername(),
				credentials.getPassword(),
				settingsHelper.netConnectIdFromDatabase(database));
		TnsConnectionInfo tnsConnectionInfo = new TnsConnectionInfo(
				server.getHost(),
				database.getPort().orElse(OracleRmanSettingsBuilder.DEFAULT_ORACLE_PORT),
				netAuth);
		TnsConnection connection = null;
		List<String> tablespacesToBackup;
		RmanDumpFileService rmanDumpFileService;
		try {
			connection = OracleInterop.getConnection(tnsConnectionInfo);
			
			// Keeps a tablespace unless the selection model answers No for its host, database and
			// tablespace node; any other answer keeps it.
			tablespacesToBackup =
					connection.getTableSpaceList().stream()
							.filter(tableSpace -> {
								TreePath tableSpacePath = dumpContext.getTreePathFactory().create(
										// host name
										server.getHost(),
										// database name
										database.getName(),
										// tablespace name
										tableSpace.getName());
								// since we haven't reached the file level we can only make a determination based
								// on the node we currently have
								return selectionModel.isIncluded(new SelectionNode(tableSpacePath)) != InclusionResult.No;
							})
							.map(TableSpaceListItem::getName)
							.collect(Collectors.toList());
			
			// The owner and mode from the settings go into this file service, which Dumper uses to
			// create the dump folder and write the script.
			rmanDumpFileService = RmanDumpFileServiceBuilder.newBuilder()
					.setFileService(dumpContext.getFileService())
					.setOracleHome(database.getOracleHome())
					.setPosixOwner(database.getOutputPosixOwner())
					.setPosixMode(database.getOutputPosixMode())
					.build();
		} catch (SQLException | IOException ex) {
			Issue.error("orarman.service.error.creating.dumper", server.getHost(), database.getName())
					.log(dumpContext.getIssueHandler(), dumpContext.getStrRes(), LOGGER, ex);
			// The connection may already be open if the tablespace query or the file service build
			// failed, so it is closed before a failed result is returned.
			closeConnection(connection);
			return Optional.of(() -> DumpResult.failed(qualifiedDumpPath));
		}

		// No Dumper is created to close the connection opened above, so it is closed here.
		if (tablespacesToBackup.isEmpty()) {
			closeConnection(connection);
			// Unlike the failure paths above, this database adds no result at all.
			return Optional.empty();
		}
		
		DumpSource dumpSource = new DumpSource(
				server.getHost(),
				database.getName(),
				tnsConnectionInfo.getNetAuthCredentials(),
					connection,
					Paths.get(database.getOracleHome()),
					Paths.get(database.getOutputPath()),
					rmanDumpFileService,
				tablespacesToBackup);
		// From here the Dumper owns the connection and closes it when its dump ends.
		Dumper dumper = new Dumper(dumpSource, dumpContext);
		return Optional.of(dumper::dump);
	}

	/**
	 * A connection that was not opened is skipped, and a failure while closing is only logged.
	 */
	private void closeConnection(TnsConnection connection) {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			LOGGER.error(dumpContext.getStrRes().getString("orarman.dumper.error.closing.db"), e);
		}
	}
}
