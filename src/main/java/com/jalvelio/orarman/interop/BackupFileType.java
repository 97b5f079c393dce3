package com.jalvelio.orarman.interop;

public enum BackupFileType {
	PIECE,
	DATAFILE,
	CONTROLFILE,
	ARCHIVED_LOG,
	SPFILE,
	UNKNOWN;

	/**
	 * @param value database representation of a backup type, e.g. "Control File", "ARCHIVED LOG", etc.
	 * @return appropriate BackupFileType, or BackupFileType.UNKNOWN if the value passed cannot be interpreted
	 */
	public static BackupFileType valueOfDbString(String value) {
		// Upper-cases the value and turns spaces into underscores, e.g. "archived log" becomes
		// ARCHIVED_LOG. A null or unmatched value yields UNKNOWN.
		try {
			return valueOf(value.toUpperCase().replace(" ", "_"));
		} catch(NullPointerException | IllegalArgumentException e) {
			return UNKNOWN;
		}
	}
}
