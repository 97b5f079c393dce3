/*
 * Runs rman with a script fed on standard input, sends its output lines to consumers, and turns a
 * nonzero exit code into RmanNonZeroExitCodeException. When oracleHome is empty, the plain name
 * rman is run and found via PATH. Otherwise <home>/bin/rman is run with ORACLE_HOME set in the
 * child environment. Both public entry points go through the private invokeRmanScript. One takes
 * consumers and a list of commands; the other writes stdout and stderr to two files.
 */
package com.jalvelio.orarman.interop;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.file.FileService;
import com.jalvelio.orarman.RmanDumpFileService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.codehaus.plexus.util.cli.CommandLineException;
import org.codehaus.plexus.util.cli.CommandLineUtils;
import org.codehaus.plexus.util.cli.Commandline;
import org.codehaus.plexus.util.cli.StreamConsumer;
import org.codehaus.plexus.util.cli.WriterStreamConsumer;

import static com.google.common.base.Preconditions.checkNotNull;

public class RmanInvoker {

	private static final String RMAN_BINARY_NAME = "rman";
	private final String oracleHome;
	private final StringResource strRes;
	private final FileService fileService;
	private final RmanDumpFileService rmanDumpFileService;

	public RmanInvoker(String oracleHome, StringResource strRes, FileService fileService, RmanDumpFileService rmanDumpFileService) {
		// pass an empty string for oracleHome to use PATH
		this.oracleHome = oracleHome == null ? "" : oracleHome;
		this.strRes = strRes;
		this.fileService = fileService;
		this.rmanDumpFileService = rmanDumpFileService;
	}

	/**
	 * Commands are joined with the platform line separator, so ("BACKUP DATABASE;", "EXIT;")
	 * become a two-line script; a null array gives an empty script.
	 */
	public void invokeRmanCommands(StreamConsumer stdOutConsumer, StreamConsumer stdErrConsumer, String... rmanCommands) throws RmanInvokerException {
		if(rmanCommands == null) {
			rmanCommands = new String[0];
		}

		String rmanScript = Stream.of(rmanCommands).collect(Collectors.joining(System.lineSeparator()));
		throwIfRmanFailed(invokeRmanScript(stdOutConsumer, stdErrConsumer, rmanScript));
	}

	/**
	 * Both files are opened through rmanDumpFileService and closed after rman exits. With
	 * additionalConsumer set, each line is written to its file first and then passed to that
	 * consumer. IOException from opening or closing is wrapped in RmanInvokerException.
	 */
	public void invokeRmanScript(Path stdOut, Path stdErr, String script, StreamConsumer additionalConsumer) throws RmanInvokerException {
		checkNotNull(stdOut, "stdOut can't be null");
		checkNotNull(stdErr, "stdErr can't be null");
		checkNotNull(script, "script can't be null");

		try(Writer wOut = rmanDumpFileService.newBufferedWriter(stdOut, StandardCharsets.UTF_8);
				Writer wErr = rmanDumpFileService.newBufferedWriter(stdErr, StandardCharsets.UTF_8)) {
			StreamConsumer err = new WriterStreamConsumer(wErr);
			StreamConsumer out = new WriterStreamConsumer(wOut);
			if (additionalConsumer != null) {
				err = new TeeStreamConsumer(err, additionalConsumer);
				out = new TeeStreamConsumer(out, additionalConsumer);
			}
			throwIfRmanFailed(invokeRmanScript(out, err, script));
		} catch (IOException e) {
			throw new RmanInvokerException(e);
		}
	}

	/**
	 * Null consumers are replaced by ones that discard lines. This returns the raw exit code for
	 * callers to check, and wraps a failure to launch in RmanInvokerException.
	 */
	private int invokeRmanScript(StreamConsumer stdOutConsumer, StreamConsumer stdErrConsumer, String rmanScript) throws RmanInvokerException {
		if(stdOutConsumer == null) {
			stdOutConsumer = nullConsumer();
		}
		if(stdErrConsumer == null) {
			stdErrConsumer = nullConsumer();
		}

		try {
			String rmanExecutable = getRmanExecPath();
			Commandline cmdLine = setupCommandline(rmanExecutable);
			// The script is encoded as UTF-8 and served as rman's standard input.
			InputStream stdIn = new ByteArrayInputStream(rmanScript.getBytes(StandardCharsets.UTF_8));
			return CommandLineUtils.executeCommandLine(cmdLine, stdIn, stdOutConsumer, stdErrConsumer);
		} catch(CommandLineException e) {
			throw new RmanInvokerException(e);
		}
	}

	private static void throwIfRmanFailed(int exitCode) throws RmanNonZeroExitCodeException {
		if(exitCode != 0) {
			throw new RmanNonZeroExitCodeException(exitCode);
		}
	}

	/**
	 * Example: oracleHome /u01/app/oracle gives the absolute path /u01/app/oracle/bin/rman; a path
	 * that is not a directory throws OracleHomeNotFoundException before anything is launched.
	 */
	private String getRmanExecPath() throws RmanInvokerException {
		if(oracleHome.isEmpty()) {
			return RMAN_BINARY_NAME;
		}

		Path oracleHomePath = Paths.get(oracleHome);
		if(!fileService.isDirectory(oracleHomePath)) {
			throw new OracleHomeNotFoundException(oracleHomePath, strRes);
		}

		return oracleHomePath.resolve("bin").resolve(RMAN_BINARY_NAME).toAbsolutePath().toString();
	}

	private StreamConsumer nullConsumer() {
		return line -> {};
	}

	/**
	 * ORACLE_HOME is added to the child environment only when a home is configured; otherwise the
	 * inherited environment stands.
	 */
	private Commandline setupCommandline(String rmanExecutable) {
		Commandline cmdLine = new Commandline(rmanExecutable);
		if(!oracleHome.isEmpty()) {
			cmdLine.addEnvironment("ORACLE_HOME", oracleHome);
		}
		return cmdLine;
	}

}
