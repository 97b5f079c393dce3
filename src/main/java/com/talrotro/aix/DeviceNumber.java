package com.talrotro.aix;

/**
 * The major and minor number of a device.
 */
public class DeviceNumber {

	private final int major;
	private final int minor;

	/**
	 * Both numbers are stored as given, with no range or sign check.
	 */
	public DeviceNumber(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}
}
