/*
 * Locates Oracle environment settings and opens JDBC connections. A variable is read first from
 * the process environment. If that value is null or empty, it is read from the Windows registry
 * under HKLM\SOFTWARE\Oracle, or from /etc/environment on Linux. Other platforms, and lookups that
 * fail, yield an empty string. getConnection builds the JDBC URL from the connect id's type and
 * logs in as the given user with " as sysdba" appended.
 */
package com.jalvelio.orarman.interop;

import com.jalvelio.registry.win32.WindowsRegistryRoot;
import com.jalvelio.registry.win32.WindowsRegistryService;
import com.google.common.base.Strings;
import com.sun.jna.Platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Stack;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleInterop {

	private static final Logger LOGGER = LoggerFactory.getLogger(OracleInterop.class);

	private static final WindowsRegistryRoot REGISTRY_ROOT = WindowsRegistryRoot.HKLM;
	private static final String REGISTRY_PATH = "SOFTWARE\\Oracle";
	private static final String LINUX_ENV_FILE = "/etc/environment";
	public static final String AS_SYSDBA = " as sysdba";

	public static TnsConnection getConnection(TnsConnectionInfo connectionInfo) throws SQLException {
		NetAuthCredentials creds = connectionInfo.getNetAuthCredentials();
		NetConnectId netConnectId = creds.getNetConnectId();
		// Example: type SERVICE_NAME, host db1, port 1521 and name orcl give
		// jdbc:oracle:thin:@//db1:1521/orcl, while SID gives jdbc:oracle:thin:@db1:1521:orcl.
		String connectionString = String.format(netConnectId.getType().getJdbcConnectFormat(), connectionInfo.getHost(), connectionInfo.getPort(), netConnectId.getName());
		// A username of sys is sent as "sys as sysdba".
		Connection jdbcConnection = DriverManager.getConnection(connectionString, creds.getUsername() + AS_SYSDBA, creds.getPassword());
		return new TnsConnection(jdbcConnection);
	}

	public String findOracleHome() {
		return findEnv("ORACLE_HOME");
	}

	public static String findOracleSid() {
		return findEnv("ORACLE_SID");
	}

	private static String findEnv(String key) {
		String result = System.getenv(key);
		if(result == null || result.isEmpty()) {
			result = findEnvPlatformSpecific(key);
		}
		return result;
	}

	private static String findEnvPlatformSpecific(String key) {
		if(Platform.isWindows()) {
			return findEnvInRegistry(key);
		} else if(Platform.isLinux()) {
			return findEnvInEtcEnv(key);
		}

		return "";
	}

	private static String findEnvInRegistry(String valueName) {
		WindowsRegistryService registryService = new WindowsRegistryService();

		try {
			// Depth-first search with a stack. Each popped key is checked for the value, then its
			// subkeys are pushed, so the most recently pushed subkey is searched next. The first
			// key holding the value wins. Any exception is logged and an empty string is returned.
			Stack<String> stack = new Stack<>();
			stack.push(REGISTRY_PATH);
			while(!stack.isEmpty()) {
				String currentPath = stack.pop();
				if(registryService.valueExists(REGISTRY_ROOT, currentPath, valueName)) {
					return registryService.getStringValue(REGISTRY_ROOT, currentPath, valueName);
				}
				if(registryService.keyExists(REGISTRY_ROOT, currentPath)) {
					for(String s : registryService.getKeys(REGISTRY_ROOT, currentPath)) {
						stack.push(currentPath + "\\" + s);
					}
				}
			}
		} catch(Exception e) {
			LOGGER.error(String.format("Error searching registry for %s", valueName), e);
		}

		return "";
	}

	private static String findEnvInEtcEnv(String variable) {
		StringBuilder result = new StringBuilder();
		try(Stream<String> stream = Files.lines(Paths.get(LINUX_ENV_FILE))) {
			// Takes the first line containing KEY= and keeps the text between its first and second
			// '='. For example, ORACLE_HOME=/u01/app gives /u01/app. A line with nothing after '='
			// splits into one element, and the resulting index error is caught, logged and returns
			// "".
			stream
					.filter(line -> line.contains(variable + "="))
					.findFirst()
					.ifPresent(line -> result.append(line.split("=")[1]));
		} catch(IOException | ArrayIndexOutOfBoundsException e) {
			LOGGER.error("Error searching for {} in {}.", variable, LINUX_ENV_FILE, e);
		}

		return result.toString();
	}

	public boolean potentiallyInstalled() {
		// On Linux this is always true; elsewhere it is true only when a nonempty ORACLE_HOME is
		// found.
		return Platform.isLinux() || !Strings.isNullOrEmpty(findOracleHome());
	}
}
