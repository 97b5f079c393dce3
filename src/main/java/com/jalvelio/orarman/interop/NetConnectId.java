package com.jalvelio.orarman.interop;

/**
 * Represents connection parameters for connecting to an Oracle server
 */
public class NetConnectId {
	private final String name;
	private final Type type;

	public enum Type {
		SID("jdbc:oracle:thin:@%s:%d:%s"),
		/**
		 * Example: host dbhost, port 1521, name orcl gives jdbc:oracle:thin:@//dbhost:1521/orcl.
		 */
		SERVICE_NAME("jdbc:oracle:thin:@//%s:%d/%s");

		private String jdbcConnectFormat;

		Type(String jdbcConnectFormat) {
			this.jdbcConnectFormat = jdbcConnectFormat;
		}

		public String getJdbcConnectFormat() {
			return jdbcConnectFormat;
		}
	}

	/**
	 * Constructor
	 *
	 * @param name either SID or SERVICE_NAME of the database
	 * @param type type of parameter defined by the <code>name</code> parameter, i.e. SID or SERVICE_NAME
	 */
	public NetConnectId(String name, Type type) {
		// The name is required and must be non-empty, and type must be set; otherwise
		// IllegalArgumentException is thrown.
		if(name == null || name.isEmpty()) {
			throw new IllegalArgumentException("name must be specified");
		}
		if(type == null) {
			throw new IllegalArgumentException("type must be specified");
		}

		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Type getType() {
		return type;
	}

	@Override
	public String toString() {
		return "NetConnectId{" +
				"name='" + name + '\'' +
				", type=" + type +
				'}';
	}
}
