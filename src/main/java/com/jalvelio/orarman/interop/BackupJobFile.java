/*
 * Holds one backup file row. Fields are package-private so TnsConnection fills them directly, and
 * the getters turn the raw database strings into enums or an Optional.
 */
package com.jalvelio.orarman.interop;

import java.util.Optional;

public class BackupJobFile {

	long pKey;
	String backupType;
	String fileType;
	String filePath;
	String tag;
	String tablespaceName;

	public long getPKey() {
		return pKey;
	}

	public BackupType getBackupType() {
		// Only the exact string COPY maps to COPY; null or any other value gives BACKUP_SET.
		return "COPY".equals(backupType) ? BackupType.COPY : BackupType.BACKUP_SET;
	}

	public BackupFileType getFileType() {
		return BackupFileType.valueOfDbString(fileType);
	}

	public String getFilePath() {
		return filePath;
	}

	public String getTag() {
		return tag;
	}

	public Optional<String> getTablespaceName() {
		// Null and an empty string both give an empty Optional.
		return tablespaceName == null || tablespaceName.isEmpty() ? Optional.empty() : Optional.ofNullable(tablespaceName);
	}

	@Override
	public String toString() {
		return "BackupJobFile{"
				+ "pKey=" + pKey
				+ ", backupType='" + backupType + '\''
				+ ", fileType='" + fileType + '\''
				+ ", filePath='" + filePath + '\''
				+ ", tag='" + tag + '\''
				+ ", tablespaceName='" + tablespaceName + '\''
				+ '}';
	}
}
