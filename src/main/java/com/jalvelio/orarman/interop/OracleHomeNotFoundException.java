/*
 * Raised by RmanInvoker when the configured oracle home is not a directory; it keeps that path and
 * a localized message built from a string-resource key.
 */
package com.jalvelio.orarman.interop;

import com.jalvelio.common.StringResource;

import java.nio.file.Path;

public class OracleHomeNotFoundException extends RmanInvokerException {

	private final Path oracleHome;

	OracleHomeNotFoundException(Path oracleHomePath, StringResource strRes) {
		super(strRes.format("orarman.oracle.home.not.found", oracleHomePath));
		oracleHome = oracleHomePath;
	}

	public Path getOracleHome() {
		return oracleHome;
	}

}
