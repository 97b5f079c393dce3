/*
 * Unchecked exception carrying a C errno. throwIf builds its message from strerror_r for the last
 * native error, using "Unknown error" when that lookup returns nonzero.
 */
package com.talrotro.aix;

import com.sun.jna.Native;

public class LibCException extends RuntimeException {
	private final int errno;

	public LibCException(int errno) {
		this.errno = errno;
	}

	public LibCException(int errno, String message) {
		super(message);
		this.errno = errno;
	}

	public int getErrno() {
		return errno;
	}

	public static void throwIf(boolean failure) {
		if (failure) {
			byte[] buf   = new byte[256];
			// Read the saved error before any other native call can overwrite it.
			int    errno = Native.getLastError();
			int    r     = LibC.INSTANCE.strerror_r(errno, buf, buf.length);
			if (r == 0) {
				throw new LibCException(errno, "[" + errno + "] " + Native.toString(buf));
			}
			else {
				throw new LibCException(errno, "[" + errno + "] Unknown error");
			}
		}
	}
}
