package com.jalvelio.orarman.interop;

/**
 * One RMAN backup job as SYS.V_$RMAN_BACKUP_JOB_DETAILS records it. Fields are package-private so
 * TnsConnection can fill them straight from a result set.
 */
public class BackupJobDetails {

	String sessionKey;
	String sessionRecId;
	String sessionStamp;
	String startTime;
	String endTime;
	String status;
	/**
	 * Stays 0.0 when not filled. Unfilled String fields stay null and print as "null" in toString.
	 */
	double elapsedSeconds;

	public String getSessionKey() {
		return sessionKey;
	}

	public String getStatus() {
		return status;
	}

	@Override
	public String toString() {
		return "BackupJobDetails{"
				+ "sessionKey='" + sessionKey + '\''
				+ ", sessionRecId='" + sessionRecId + '\''
				+ ", sessionStamp='" + sessionStamp + '\''
				+ ", startTime='" + startTime + '\''
				+ ", endTime='" + endTime + '\''
				+ ", status='" + status + '\''
				+ ", elapsedSeconds=" + elapsedSeconds
				+ '}';
	}
}
