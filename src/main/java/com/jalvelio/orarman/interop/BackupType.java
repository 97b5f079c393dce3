/*
 * The two kinds of backup that BackupJobFile derives from its stored string.
 */
package com.jalvelio.orarman.interop;

public enum BackupType {
	COPY,
	BACKUP_SET
}
