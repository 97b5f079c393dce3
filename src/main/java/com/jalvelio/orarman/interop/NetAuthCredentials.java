package com.jalvelio.orarman.interop;

/**
 * Represents authentication credentials and connection parameters for connecting to an Oracle server
 */
public class NetAuthCredentials {
	private final String username;
	private final String password;
	private final NetConnectId netConnectId;

	/**
	 * Constructor.
	 *
	 * @param username user name
	 * @param password password
	 * @param netConnectId connection parameters for connecting to an Oracle server
	 */
	public NetAuthCredentials(String username, String password, NetConnectId netConnectId) {
		// Null or empty username and password are rejected, so the getters never return null or
		// empty.
		if(username == null || username.isEmpty()) {
			throw new IllegalArgumentException("username must be specified");
		}
		if(password == null || password.isEmpty()) {
			throw new IllegalArgumentException("password must be specified");
		}
		if(netConnectId == null) {
			throw new IllegalArgumentException("netConnectId must be specified");
		}

		this.username = username;
		this.password = password;
		this.netConnectId = netConnectId;
	}

	public String getUsername() {
		// OracleInterop appends " as sysdba" to this when connecting, so it should hold the bare
		// user name.
		return username;
	}

	public String getPassword() {
		return password;
	}

	public NetConnectId getNetConnectId() {
		return netConnectId;
	}

	@Override
	public String toString() {
		// The password is masked so that instances can be logged through toString.
		return "NetAuthCredentials{" +
				"username='" + username + '\'' +
				", password=****" +
				", netConnectId=" + netConnectId +
				'}';
	}
}
