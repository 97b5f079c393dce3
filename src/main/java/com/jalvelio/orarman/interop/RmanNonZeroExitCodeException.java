/*
 * Rman ran but exited nonzero; for example, exit code 1 gives the message "RMAN returned exit code
 * 1".
 */
package com.jalvelio.orarman.interop;

public class RmanNonZeroExitCodeException extends RmanInvokerException {

	private final int exitCode;

	RmanNonZeroExitCodeException(int exitCode) {
		super("RMAN returned exit code " + exitCode);
		this.exitCode = exitCode;
	}

	public int getExitCode() {
		return exitCode;
	}

}
