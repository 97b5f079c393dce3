/*
 * An immutable pair of log mode and archiver strings, filled from one row by
 * TnsConnection.getLogModeInfo.
 */
package com.jalvelio.orarman.interop;

public class LogModeInfo {
	private final String logMode;
	private final String archiver;

	public LogModeInfo(String logMode, String archiver) {
		this.logMode = logMode;
		this.archiver = archiver;
	}

	public String getLogMode() {
		return logMode;
	}

	public String getArchiver() {
		return archiver;
	}
}
