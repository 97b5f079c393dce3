/*
 * Wraps a JDBC connection from OracleInterop.getConnection and runs fixed queries against
 * dictionary views, mapping results into value objects. Each method opens and closes its own
 * statement and result set, while the connection stays open until close. Single-value queries read
 * only the first row. getBackupJobDetails and getFilesInBackup work as a pair: the session key
 * from the first is passed to the second.
 */
package com.jalvelio.orarman.interop;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class TnsConnection implements AutoCloseable {

	private static final String TEMPORARY = "TEMPORARY";
	private static final String LOGGING = "LOGGING";
	private static final String ARCHIVELOG = "ARCHIVELOG";

	private final Connection connection;

	TnsConnection(Connection connection) {
		this.connection = connection;
	}

	public String getBanner() throws SQLException {
		try(Statement stmt = connection.createStatement();
				ResultSet rset = stmt.executeQuery("select BANNER from SYS.V_$VERSION")) {
			rset.next();
			return rset.getString(1);
		}
	}

	public String getInstanceName() throws SQLException {
		try(Statement stmt = connection.createStatement();
				ResultSet rset = stmt.executeQuery("select sys_context('userenv','instance_name') from dual")) {
			rset.next();
			return rset.getString(1);
		}
	}

	/**
	 * Tablespaces whose contents are TEMPORARY, in any case, are skipped. The logging flag is true
	 * only for LOGGING, so NOLOGGING or null gives false.
	 */
	public List<TableSpaceListItem> getTableSpaceList() throws SQLException {
		List<TableSpaceListItem> result = new ArrayList<>();
		try(Statement stmt = connection.createStatement();
				ResultSet rset = stmt.executeQuery("select tablespace_name, status, contents, allocation_type, logging from dba_tablespaces")) {
			while(rset.next()) {
				String name = rset.getString(1);
				String status = rset.getString(2);
				String contents = rset.getString(3);
				String allocationType = rset.getString(4);
				String logging = rset.getString(5);
				if(TEMPORARY.equalsIgnoreCase(contents)) {
					continue;
				}
				result.add(new TableSpaceListItem(name, status, contents, allocationType, LOGGING.equalsIgnoreCase(logging)));
			}
		}
		return result;
	}

	public LogModeInfo getLogModeInfo() throws SQLException {
		try(Statement stmt = connection.createStatement();
				ResultSet rset = stmt.executeQuery("SELECT LOG_MODE, ARCHIVER FROM V$INSTANCE,V$DATABASE")) {
			rset.next();
			return new LogModeInfo(rset.getString(1), rset.getString(2));
		}
	}

	public boolean isArchiveLogMode() throws SQLException {
		LogModeInfo logModeInfo = getLogModeInfo();
		// ARCHIVELOG in any case gives true; NOARCHIVELOG or null gives false.
		return ARCHIVELOG.equalsIgnoreCase(logModeInfo.getLogMode());
	}

	public String getFastRecoveryAreaPath() throws SQLException {
		try(Statement stmt = connection.createStatement();
				ResultSet rset = stmt.executeQuery("select name from v$recovery_file_dest")) {
			rset.next();
			return rset.getString(1);
		}
	}

	public BackupJobDetails getBackupJobDetails(CommandId commandId) throws SQLException {
		BackupJobDetails result = new BackupJobDetails();

		String sqlQuery = "select session_key, session_recid, session_stamp, start_time, end_time, status, elapsed_seconds from SYS.V_$RMAN_BACKUP_JOB_DETAILS where command_id = ?";
		try(PreparedStatement stmt = connection.prepareStatement(sqlQuery)) {
			// The command id is matched through its toString text, prefix plus uid; String.valueOf
			// turns a null id into "null".
			stmt.setString(1, String.valueOf(commandId));
			try(ResultSet rset = stmt.executeQuery()) {
				rset.next();
				result.sessionKey = rset.getString(1);
				result.sessionRecId = rset.getString(2);
				result.sessionStamp = rset.getString(3);
				result.startTime = rset.getString(4);
				result.endTime = rset.getString(5);
				result.status = rset.getString(6);
				// BackupJobDetails fields are assigned directly; elapsed time is read as a double.
				result.elapsedSeconds = rset.getDouble(7);
			}
		}

		return result;
	}

	public List<BackupJobFile> getFilesInBackup(String sessionKey) throws SQLException {
		// Collects files from the session's datafile, controlfile, spfile and archived-log
		// backups. It keeps only rows with a file name, a tag matching TALROTRO_%, and status
		// AVAILABLE, ordered by PKEY. UNION drops duplicate keys across the sub-queries.
		String sqlQuery = "select PKEY, BACKUP_TYPE, FILE_TYPE, FNAME, TAG, DF_TABLESPACE from SYS.V_$BACKUP_FILES where PKEY in ( "
				+ "select BTYPE_KEY from V$BACKUP_DATAFILE_DETAILS where SESSION_KEY = ? "
				+ "union "
				+ "select BTYPE_KEY from V$BACKUP_CONTROLFILE_DETAILS where SESSION_KEY = ? "
				+ "union "
				+ "select BS_KEY from V$BACKUP_SPFILE_DETAILS where SESSION_KEY = ? "
				+ "union "
				+ "select BTYPE_KEY from V$BACKUP_ARCHIVELOG_DETAILS where SESSION_KEY = ? "
				+ ") and FNAME is not null "
				+ "and TAG like 'TALROTRO_%' "
				+ "and STATUS = 'AVAILABLE' "
				+ "order by PKEY";

		List<BackupJobFile> result = new ArrayList<>();
		try(PreparedStatement stmt = connection.prepareStatement(sqlQuery)) {
			// the same session key is bound to each of the four sub-queries
			for(int i = 1; i <= 4; i++) {
				stmt.setString(i, sessionKey);
			}
			try(ResultSet rset = stmt.executeQuery()) {
				while(rset.next()) {
					BackupJobFile f = new BackupJobFile();
					// PKEY is read as an int and widened into the long field.
					f.pKey = rset.getInt(1);
					f.backupType = rset.getString(2);
					f.fileType = rset.getString(3);
					f.filePath = rset.getString(4);
					f.tag = rset.getString(5);
					f.tablespaceName = rset.getString(6);
					result.add(f);
				}
			}
		}

		return result;
	}

	@Override
	public void close() throws SQLException {
		// Closing releases the underlying JDBC connection, so try-with-resources ends every use.
		connection.close();
	}

}
