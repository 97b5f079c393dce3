/*
 * Runs one RMAN backup for a single database and records the outcome in a DumpResultImpl. dump()
 * checks for cancellation and archive-log mode, makes sure the dump folder exists, renders the
 * backup script from a template and runs it, then reads the job details and backed-up files back
 * over the same TNS connection using the command ID given to the script. Any step can stop the run
 * with a DumpException, which is logged as an issue and marks the result failed. The DumpSource
 * connection is closed when dump() ends, whether it succeeded or not.
 */
package com.jalvelio.orarman.backup;

import static com.jalvelio.common.issue.Issue.error;

import com.jalvelio.common.issue.Issue;
import com.jalvelio.orarman.interop.BackupJobDetails;
import com.jalvelio.orarman.interop.BackupJobFile;
import com.jalvelio.orarman.interop.CommandId;
import com.jalvelio.orarman.interop.NetAuthCredentials;
import com.jalvelio.orarman.interop.RmanInvoker;
import com.jalvelio.orarman.interop.RmanInvokerException;
import com.jalvelio.orarman.interop.RmanNonZeroExitCodeException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Dumper {
	private static final Logger LOGGER = LoggerFactory.getLogger(Dumper.class);
	
	private static final String RMAN_STD_ERR_FILENAME = "rman.err";
	private static final String RMAN_STD_OUT_FILENAME = "rman.out";
	private static final String RMAN_SCRIPT_NAME = "talrotro-generated.rman";
	private static final String SYSTEM_TABLESPACE = "SYSTEM";
	private static final String TEMP_TABLESPACE = "TEMP";

	private final DumpSource source;
	private final DumpContext context;
	/**
	 * Built in the constructor with a command ID taken from the current backup date string; the
	 * same ID goes into the script arguments and later finds the job's details.
	 */
	private final DumpResultImpl result;
	private final RmanOutputLogger outputLogger;

	public Dumper(DumpSource source, DumpContext context) {
		this.source = source;
		this.context = context;
		result = new DumpResultImpl(source.getDumpRoot(), source.getServerName(), source.getDatabaseName(),
				new CommandId(context.getCurrentBackupDate().asString()));
		outputLogger = new RmanOutputLogger(LOGGER, context.getStrRes());
	}
	
	/**
	 * updateResult reads back what the RMAN run produced, so it only runs if doDump finished
	 * without throwing; the result is returned in both outcomes.
	 */
	public DumpResultImpl dump() {
		try {
			result.started();
			checks();
			doDump();
			updateResult();
		} catch (DumpException exception) {
			exception.getIssue().log(context.getIssueHandler(), context.getStrRes(), LOGGER, exception.getCause());
		    result.failed();
		} finally {
			// Closes the connection that SelectionDumper opened and handed over, on success and on
			// failure alike.
			closeDbConnection();
		}

		return result;
	}

	private void closeDbConnection() {
		try {
			source.getTnsConnection().close();
		} catch (SQLException e) {
			LOGGER.error(resStr("orarman.dumper.error.closing.db"), e);
		}
	}

	private void checks() throws DumpException {
		checkCancellationToken();
		try {
			// A database not in archive-log mode stops the run before any folder or script is
			// made; an SQL failure here is reported as a connection error.
			if (!source.getTnsConnection().isArchiveLogMode()) {
				throw new DumpException(error("orarman.dumper.db.0.archive.mode", source.getDatabaseName()));
			}
		} catch (SQLException e) {
			throw new DumpException(error("orarman.dumper.error.connecting.instance"), e);
		}
	}
	
	/**
	 * Each file the run writes beside the backup is recorded, so OracleRmanDump includes it in the
	 * file selection even when the dump fails.
	 */
	private Path resolveAndRegisterRmanPath(String fileName) {
		Path path = result.getQualifiedDumpPath().resolve(fileName);
		result.getAuxiliaryFilePaths().add(path);
		return path;
	}

	private void doDump() throws DumpException {
		LOGGER.info(resStr("orarman.service.dumpsession.started", result.getCommandId()));
		prepDumpLocations();

		runRmanScript(generateRmanScript());
	}

	private void updateResult() throws DumpException {
		// Details come first because the file lookup uses their session key and the completion log
		// reads both; the closer is set last, so it exists only when every earlier step succeeded.
		setBackupJobDetails();
		setBackupJobFiles();
		logCompletionDetails();
		setResultCloser();
	}

	private void setResultCloser() {
		result.setCloser(new DumpCloser(source, context));
	}

	private void logCompletionDetails() {
		BackupJobDetails backupJobDetails = result.getBackupJobDetails();
		LOGGER.info(resStr("orarman.dumper.dump.process.completed", backupJobDetails.getStatus(), backupJobDetails.getSessionKey()));
		DumpFileDescriber dumpFileDescriber = new DumpFileDescriber(context.getStrRes());
		for(BackupJobFile file : result.getBackupJobFiles()) {
			LOGGER.info(resStr("orarman.dumper.dumped.artifact.to", dumpFileDescriber.describe(file), file.getFilePath()));
		}
	}

	private void setBackupJobDetails() throws DumpException {
		try {
			result.setBackupJobDetails(source.getTnsConnection().getBackupJobDetails(result.getCommandId()));
		} catch (SQLException e) {
			throw new DumpException(error("orarman.dumper.error.backupjobdetails"), e);
		}
	}

	private void setBackupJobFiles() throws DumpException {
		try {
			result.getBackupJobFiles().addAll(source.getTnsConnection().getFilesInBackup(result.getBackupJobDetails().getSessionKey()));
		} catch (SQLException e) {
			throw new DumpException(error("orarman.dumper.error.backupjobdetails"), e);
		}
	}

	private void prepDumpLocations() throws DumpException {
		LOGGER.info(context.getStrRes().format("orarman.dumper.preparing.dump.location", result.getQualifiedDumpPath()));
		checkCancellationToken();
		// An existing folder is used as is; otherwise it is created through the RMAN dump file
		// service, which SelectionDumper built with the database's POSIX owner and mode.
		if (context.getFileService().isDirectory(result.getQualifiedDumpPath())) {
			return;
		}
		try {
			source.getRmanDumpFileService().createDirectories(result.getQualifiedDumpPath());
		} catch (IOException ex) {
			Issue issue = error("orarman.dumper.could.not.create.dump.location.0", result.getQualifiedDumpPath().toString());
			throw new DumpException(issue, ex);
		}
	}
	
	private String generateRmanScript() throws DumpException {
		checkCancellationToken();
		// The absolute folder with a trailing separator, such as "/data/dump/" for "/data/dump".
		String dataDumpPath = result.getQualifiedDumpPath().toAbsolutePath() + File.separator;
		NetAuthCredentials creds = source.getNetAuthCredentials();
		// SYSTEM travels as its own flag and is dropped from the list along with TEMP: SYSTEM,
		// USERS, TEMP, DATA gives includeSystemTablespace true and tablespaces "USERS,DATA", while
		// SYSTEM and TEMP alone give "" and includeTablespaces false.
		boolean backupSystemTablespace = source.getTablespacesToBackup().contains(SYSTEM_TABLESPACE);
		String tablespaces = source.getTablespacesToBackup().stream()
				.filter(name -> !SYSTEM_TABLESPACE.equals(name) && !TEMP_TABLESPACE.equals(name))
				.collect(Collectors.joining(","));
		// These arguments carry a masked password and are used only for the copy of the script
		// written to disk.
		final TemplateArgs argsSafe = TemplateArgs.newBuilder()
				.add("useNetAuth", true)
				.add("username", creds.getUsername())
				.add("password", "********")
				.add("sid", creds.getNetConnectId().getName())
				.add("commandId", result.getCommandId().toString())
				.add("dumpPath", dataDumpPath)
				.add("includeSystemTablespace", backupSystemTablespace)
				.add("includeTablespaces", !tablespaces.trim().isEmpty())
				.add("tablespaces", tablespaces)
				.build();
		// Copies every masked argument and replaces only the password with the real one.
		final TemplateArgs argsUnsafe = TemplateArgs.newBuilder()
				.addAll(argsSafe)
				.add("password", creds.getPassword())
				.build();
		TemplateProcessor.TemplateResolver resolver = new ScriptTemplateResolver(context.getFileService());
		final TemplateProcessor processorUnsafe = new TemplateProcessor(argsUnsafe, resolver, source.getRmanDumpFileService());
		final TemplateProcessor processorSafe = new TemplateProcessor(argsSafe, resolver, source.getRmanDumpFileService());
		// Registered before rendering, so the script path is listed among the auxiliary files even
		// if the template fails.
		Path scriptPath = resolveAndRegisterRmanPath(RMAN_SCRIPT_NAME);
		String scriptPathAbs = scriptPath.toAbsolutePath().toString();
		LOGGER.info(resStr("orarman.dumper.generating.backup.script", scriptPathAbs));
		try {
			// The masked text is written to scriptPath; the text with the real password is only
			// returned and passed to runRmanScript.
			processorSafe.processTemplate(RmanScripts.DUMP_SCRIPT_RESOURCE, scriptPath);
			return processorUnsafe.processTemplate(RmanScripts.DUMP_SCRIPT_RESOURCE);
		} catch (TemplateFailedException ex) {
			throw new DumpException(error("orarman.dumper.error.generating.script"), ex);
		}
    }
	
	private void runRmanScript(String script) throws DumpException {
		checkCancellationToken();
		LOGGER.info(resStr("orarman.dumper.invoking.rman.backup.script"));
		RmanInvoker rmanInvoker = new RmanInvoker(source.getOracleHome().toString(), context.getStrRes(), context.getFileService(), source.getRmanDumpFileService());
		try {
			// Both output paths are registered before RMAN starts, so they are listed even when
			// RMAN fails.
			Path stdOutPath = resolveAndRegisterRmanPath(RMAN_STD_OUT_FILENAME);
			Path stdErrPath = resolveAndRegisterRmanPath(RMAN_STD_ERR_FILENAME);
			rmanInvoker.invokeRmanScript(stdOutPath,  stdErrPath, script, outputLogger::logOutput);
		} catch (RmanNonZeroExitCodeException e) {
			throw new DumpException(error("orarman.dumper.rman.exit.code.output", Integer.toString(e.getExitCode()), result.getQualifiedDumpPath().toString()), e);	
		} catch (RmanInvokerException e) {
			throw new DumpException(error("orarman.dumper.rman.failed", e.getMessage()), e);	
		}
	}

	/**
	 * Called before the checks, folder preparation, script generation and RMAN run, so a
	 * cancellation is noticed between those steps.
	 */
	private void checkCancellationToken() {
		context.getCancellationToken().check();
	}
	
	private String resStr(String key, Object... args) {
		return context.getStrRes().format(key, args);
	}
}
