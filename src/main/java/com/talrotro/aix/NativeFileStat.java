/*
 * Immutable snapshot of file status values handed over by the native stat call, which constructs
 * it within this package. Getters return the stored values as-is, except the device getters, which
 * pair major and minor numbers into a DeviceNumber on each call. The six type booleans are stored
 * separately from mode, so nothing here checks that they agree with each other or with the mode
 * bits.
 */
package com.talrotro.aix;

import com.google.common.base.Strings;

import java.util.Optional;

public class NativeFileStat {

	private final long    ctime;
	private final long    mtime;
	private final long    atime;
	private final long    size;
	private final int     uid;
	private final int     gid;
	private final int     mode;
	private final long    linkCount;
	private final long    inodeNumber;
	private final int     deviceMajor;
	private final int     deviceMinor;
	private final int     rDeviceMajor;
	private final int     rDeviceMinor;
	private final boolean blockDevice;
	private final boolean characterDevice;
	private final boolean fifo;
	private final boolean regularFile;
	private final boolean directory;
	private final boolean symbolicLink;

	/**
	 * Package-private, so only code in this package creates instances; the constructor copies its
	 * arguments without validation.
	 */
	NativeFileStat(long ctime, long mtime, long atime, long size, int uid, int gid, int mode, long linkCount, long inodeNumber, int deviceMajor, int deviceMinor,
	               int rDeviceMajor, int rDeviceMinor, boolean blockDevice, boolean characterDevice, boolean fifo, boolean regularFile, boolean directory,
	               boolean symbolicLink) {
		this.ctime           = ctime;
		this.mtime           = mtime;
		this.atime           = atime;
		this.size            = size;
		this.uid             = uid;
		this.gid             = gid;
		this.mode            = mode;
		this.linkCount       = linkCount;
		this.inodeNumber     = inodeNumber;
		this.deviceMajor     = deviceMajor;
		this.deviceMinor     = deviceMinor;
		this.rDeviceMajor    = rDeviceMajor;
		this.rDeviceMinor    = rDeviceMinor;
		this.blockDevice     = blockDevice;
		this.characterDevice = characterDevice;
		this.fifo            = fifo;
		this.regularFile     = regularFile;
		this.directory       = directory;
		this.symbolicLink    = symbolicLink;
	}

	public long getStatusChangeTime() {
		return ctime;
	}

	public long getLastModifiedTime() {
		return mtime;
	}

	public long getLastAccessedTime() {
		return atime;
	}

	public long getSize() {
		return size;
	}

	public int getUid() {
		return uid;
	}

	public int getGid() {
		return gid;
	}

	public int getMode() {
		return mode;
	}

	public long getLinkCount() {
		return linkCount;
	}

	public long getInodeNumber() {
		return inodeNumber;
	}

	/**
	 * A new DeviceNumber is built on each call from the stored major and minor numbers of the
	 * device holding the file.
	 */
	public DeviceNumber getDeviceNumber() {
		return new DeviceNumber(deviceMajor, deviceMinor);
	}

	/**
	 * Returns empty unless the entry is a block or character device, even if the stored rDevice
	 * numbers are nonzero. Otherwise it returns the device the special file refers to.
	 */
	public Optional<DeviceNumber> getRDeviceNumber() {
		if (!isBlockDevice() && !isCharacterDevice()) {
			return Optional.empty();
		}
		return Optional.of(new DeviceNumber(rDeviceMajor, rDeviceMinor));
	}

	public boolean isBlockDevice() {
		return blockDevice;
	}

	public boolean isCharacterDevice() {
		return characterDevice;
	}

	public boolean isFifo() {
		return fifo;
	}

	public boolean isRegularFile() {
		return regularFile;
	}

	public boolean isDirectory() {
		return directory;
	}

	public boolean isSymbolicLink() {
		return symbolicLink;
	}

	@Override
	public String toString() {
		// Mode is printed in octal, left-padded to at least three digits. For example, mode 420
		// becomes "644" and prints as mode=0644, while 7 becomes "007" and prints as mode=0007.
		// rDeviceNumber is printed for every file type, unlike getRDeviceNumber.
		return "NativeFileStat{" +
				       "ctime=" + ctime +
				       ", mtime=" + mtime +
				       ", atime=" + atime +
				       ", size=" + size +
				       ", uid=" + uid +
				       ", gid=" + gid +
				       ", mode=0" + Strings.padStart(Integer.toOctalString(mode), 3, '0') +
				       ", linkCount=" + linkCount +
				       ", inodeNumber=" + inodeNumber +
				       ", deviceNumber=" + deviceMajor + ":" + deviceMinor +
				       ", rDeviceNumber=" + rDeviceMajor + ":" + rDeviceMinor +
				       ", blockDevice=" + blockDevice +
				       ", characterDevice=" + characterDevice +
				       ", fifo=" + fifo +
				       ", regularFile=" + regularFile +
				       ", directory=" + directory +
				       ", symbolicLink=" + symbolicLink +
				       '}';
	}
}
